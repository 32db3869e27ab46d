// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transforms;

import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NoteFactory;
import com.softsynth.jmsl.score.NotePropertiesTransform;

/** Moves each pitch by amount semitones. */
public class TranspositionTransform extends NotePropertiesTransform {
    private final double amount;

    public TranspositionTransform(double amount) { this.amount = amount; }

    public void operate(Note note) {
        note.setPitchData((float) (note.getPitchData() + amount));
        NoteFactory.update(note);
    }
}
