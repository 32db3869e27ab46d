// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transforms;

import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NotePropertiesTransform;

/** Shows or hides each stem. */
public class StemVisibilityTransform extends NotePropertiesTransform {
    private final boolean visible;

    public StemVisibilityTransform(boolean visible) { this.visible = visible; }

    public void operate(Note note) { note.stemVisible = visible; }
}
