// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transforms;

import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NotePropertiesTransform;

/** Toggles an ottava alta (true) or bassa (false) line. */
public class OctavaTransform extends NotePropertiesTransform {
    private final boolean alta;

    public OctavaTransform(boolean alta) { this.alta = alta; }

    public void operate(Note note) {
        if (alta) {
            note.set8va(!note.ottavaAlta);
        } else {
            note.set8vb(!note.ottavaBassa);
        }
    }
}
