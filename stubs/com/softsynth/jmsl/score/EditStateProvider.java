// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/**
 * What a mouse click enters: the editor's entry settings. The duration is a note value (1 whole,
 * 2 half, 4 quarter...), the accidental is in semitones, the tuplet a count (0 none).
 */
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
