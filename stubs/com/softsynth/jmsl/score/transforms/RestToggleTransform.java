// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transforms;

import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NotePropertiesTransform;

/** Turns notes into rests and rests into notes. */
public class RestToggleTransform extends NotePropertiesTransform {
    public void operate(Note note) { note.setRest(!note.isRest()); }
}
