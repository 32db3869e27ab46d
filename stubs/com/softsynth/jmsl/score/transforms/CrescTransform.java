// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transforms;

import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NotePropertiesTransform;

/** Sets a crescendo (true) or decrescendo (false) out of each note. */
public class CrescTransform extends NotePropertiesTransform {
    private final boolean cresc;

    public CrescTransform(boolean cresc) { this.cresc = cresc; }

    public void operate(Note note) {
        note.setCrescOut(cresc);
        note.setDecrescOut(!cresc);
    }
}
