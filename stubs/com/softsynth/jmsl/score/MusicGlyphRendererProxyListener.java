// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** Hears each glyph drawn, as one line of text. */
public interface MusicGlyphRendererProxyListener {
    void notifyRenderMusicGlyph(String s);
}
