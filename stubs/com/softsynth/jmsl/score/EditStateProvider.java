// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** What a mouse click enters: the editor's entry settings. */
public interface EditStateProvider {
    boolean isRenderAllowed();
    int getEditMode();
    int getDots();
    int getAccidental();
    int getTuplet();
    int getDuration();
    boolean getNoteElseRest();
    int getActiveTrackIndex();
}
