// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transforms;

import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NoteFactory;
import com.softsynth.jmsl.score.NotePropertiesTransform;

/** Moves each pitch by amount semitones; a chord's intervals move with it, unless selected themselves. */
public class TranspositionTransform extends NotePropertiesTransform {
    private final double amount;

    public TranspositionTransform(double amount) { this.amount = amount; }

    public void operate(Note note) {
        note.setPitchData((float) (note.getPitchData() + amount));
        NoteFactory.update(note);
        for (int i = 0; i < note.getIntervals().size(); i++) {
            Note interval = (Note) note.getIntervals().get(i);
            if (!interval.selected) {
                interval.setPitchData((float) (interval.getPitchData() + amount));
            }
        }
    }
}
