// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.util.Vector;

/** Deletes the selected notes (a selected interval from its chord). */
public class DeleteCommand extends ScoreCommand {
    public void execute() {
        Vector sel = score.getSelectionBuffer();
        for (int i = 0; i < sel.size(); i++) {
            Note n = (Note) sel.get(i);
            if (n.isInterval()) {
                save(n.getHandle().getIntervals());
                n.getHandle().getIntervals().remove(n);
            } else {
                save(n.getTrack());
                n.getTrack().removeNote(n);
            }
        }
        score.getSelectionBuffer().deselectAndClear();
    }
}
