// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transforms;

import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NotePropertiesTransform;

/** Shows or hides each notehead. */
public class NoteheadVisibleTransform extends NotePropertiesTransform {
    private final boolean visible;

    public NoteheadVisibleTransform(boolean visible) { this.visible = visible; }

    public void operate(Note note) { note.noteheadVisible = visible; }
}
