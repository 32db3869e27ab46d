// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transforms;

import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NotePropertiesTransform;

/** Shows or hides each note. */
public class NoteVisibleTransform extends NotePropertiesTransform {
    private final boolean visible;

    public NoteVisibleTransform(boolean visible) { this.visible = visible; }

    public void operate(Note note) { note.visible = visible; }
}
