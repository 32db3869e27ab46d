// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transforms;

import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NotePropertiesTransform;

/** Sets the notehead shape (the first for open notes, half or longer; the second, if given, for filled ones). */
public class NoteHeadTransform extends NotePropertiesTransform {
    private final int[] shapes;

    public NoteHeadTransform(int... shapes) { this.shapes = shapes; }

    public void operate(Note note) {
        note.noteheadType = shapes[note.getDurationData() >= 2 || shapes.length == 1 ? 0 : 1];
    }
}
