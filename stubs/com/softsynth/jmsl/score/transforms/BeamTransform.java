// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transforms;

import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NotePropertiesTransform;

/** Toggles the beam out of each note. */
public class BeamTransform extends NotePropertiesTransform {
    public void operate(Note note) { note.setBeamedOut(!note.beamedOut); }
}
