// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transforms;

import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NotePropertiesTransform;

/** Sets the notehead shape (the first for open notes, the second for filled ones). */
public class NoteHeadTransform extends NotePropertiesTransform {
    public NoteHeadTransform(int... shapes) { }

    public void operate(Note note) { }
}
