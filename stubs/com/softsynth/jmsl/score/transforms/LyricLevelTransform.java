// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transforms;

import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NotePropertiesTransform;

/** Moves each note's text to the next lyric level. */
public class LyricLevelTransform extends NotePropertiesTransform {
    public void operate(Note note) { note.lyricLevel++; }
}
