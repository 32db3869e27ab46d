// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transforms;

import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NoteFactory;
import com.softsynth.jmsl.score.NotePropertiesTransform;

/** Sets each duration to Note.DURATIONS[index]. */
public class DurationTransform extends NotePropertiesTransform {
    private final int index;

    public DurationTransform(int index) { this.index = index; }

    public void operate(Note note) {
        note.setDurationData((float) Note.DURATIONS[index]);
        NoteFactory.update(note);
    }
}
