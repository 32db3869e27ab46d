// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.util.Vector;

/** A glyph renderer that hands each glyph drawn to its listeners as one line of text. */
public class MusicGlyphRendererProxy {
    private final Vector listeners = new Vector();

    public void addMusicGlyphRendererProxyListener(MusicGlyphRendererProxyListener l) { listeners.add(l); }

    public void renderGlyph(String line) {
        for (int i = 0; i < listeners.size(); i++) {
            ((MusicGlyphRendererProxyListener) listeners.get(i)).notifyRenderMusicGlyph(line);
        }
    }
}
