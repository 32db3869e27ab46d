// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transforms;

import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NotePropertiesTransform;

/** Sets the stem direction: 1 up, 2 down, 0 automatic, -1 none. */
public class StemInfoOverrideTransform extends NotePropertiesTransform {
    private final int direction;

    public StemInfoOverrideTransform(int direction) { this.direction = direction; }

    public void operate(Note note) { note.stemDirection = direction; }
}
