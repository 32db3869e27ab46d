// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transforms;

import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NotePropertiesTransform;

/** Sets each duration to Note.DURATIONS[index]. */
public class DurationTransform extends NotePropertiesTransform {
    public DurationTransform(int index) { }

    public void operate(Note note) { }
}
