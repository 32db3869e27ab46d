// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** Hears each change of the selection. */
public interface SelectionBufferListener {
    void selectionBufferNotify(Score s);
}
