// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transforms;

import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NoteFactory;
import com.softsynth.jmsl.score.NotePropertiesTransform;

/** Adds a dot to each note, lengthening it: k dots make a value 2 - 2^-k times its plain length. */
public class DotTransform extends NotePropertiesTransform {
    public void operate(Note note) {
        double k = note.dots;
        note.setDurationData((float) (note.getDurationData() * (2 - Math.pow(2, -k - 1)) / (2 - Math.pow(2, -k))));
        note.setNumDots(note.dots + 1);
        NoteFactory.update(note);
    }
}
