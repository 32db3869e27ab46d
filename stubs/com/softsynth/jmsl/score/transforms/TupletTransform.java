// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transforms;

import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NotePropertiesTransform;

/** Makes each note part of a tuplet of count (0: none). */
public class TupletTransform extends NotePropertiesTransform {
    private final int count;

    public TupletTransform(int count) { this.count = count; }

    public void operate(Note note) { note.tuplet = count; }
}
