// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transforms;

import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NotePropertiesTransform;
import com.softsynth.jmsl.score.util.AutoBeamer;

/** Beams the selected notes as the auto beamer would. */
public class AutoBeamTransform extends NotePropertiesTransform {
    public void operate(Note note) { note.setBeamedOut(AutoBeamer.beams(note)); }
}
