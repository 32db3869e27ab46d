// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transforms;

import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NotePropertiesTransform;

/** Toggles a glissando out of each note. */
public class GlissTransform extends NotePropertiesTransform {
    public void operate(Note note) { note.setGlissOut(!note.glissOut); }
}
