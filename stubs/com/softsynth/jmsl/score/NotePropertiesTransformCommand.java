// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.util.Vector;

/** Runs a NotePropertiesTransform on every selected note (saving its intervals too, which it may change). */
public class NotePropertiesTransformCommand extends ScoreCommand {
    private final NotePropertiesTransform transform;

    public NotePropertiesTransformCommand(NotePropertiesTransform transform) { this.transform = transform; }

    public void execute() {
        Vector sel = score.getSelectionBuffer();
        for (int i = 0; i < sel.size(); i++) {
            save(sel.get(i));
            Vector intervals = ((Note) sel.get(i)).getIntervals();
            for (int k = 0; k < intervals.size(); k++) {
                save(intervals.get(k));
            }
            transform.operate((Note) sel.get(i));
        }
    }
}
