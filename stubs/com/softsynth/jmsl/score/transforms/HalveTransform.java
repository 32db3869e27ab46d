// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transforms;

import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NoteFactory;
import com.softsynth.jmsl.score.NotePropertiesTransform;

/** Halves each duration. */
public class HalveTransform extends NotePropertiesTransform {
    public void operate(Note note) {
        note.setDurationData((float) (note.getDurationData() / 2));
        NoteFactory.update(note);
    }
}
