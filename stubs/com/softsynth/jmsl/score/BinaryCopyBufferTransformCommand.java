// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.util.Vector;

/**
 * Runs a BinaryCopyBufferTransform on copies of the two auxiliary copy buffers and pastes the
 * result before the first selected note (or at the end of the current track when nothing is
 * selected), selecting it. Undo takes the pasted notes out again.
 */
public class BinaryCopyBufferTransformCommand extends ScoreCommand {
    private final BinaryCopyBufferTransform transform;
    private Vector results;
    private Track track;
    private int index;

    public BinaryCopyBufferTransformCommand(BinaryCopyBufferTransform transform) { this.transform = transform; }

    public void execute() {
        if (results == null) {
            results = new Vector();
            transform.operate(copies(Score.auxCopyBuffer1), copies(Score.auxCopyBuffer2), results);
            Vector selected = UnaryCopyBufferTransformCommand.selectedNotes(score);
            if (selected.isEmpty()) {
                track = score.getMeasure(score.getCurrentMeasureNumber()).getStaff(score.getCurrentStaffNumber())
                        .getTrack(score.getCurrentTrackNumber());
                index = track.size();
            } else {
                track = ((Note) selected.get(0)).getTrack();
                index = ((Note) selected.get(0)).getNoteIndex();
            }
        }
        for (int i = 0; i < results.size(); i++) {
            track.insertNote((Note) results.get(i), index + i);
        }
        score.getEditManager().select(results, false);
    }

    public void undo() {
        for (int i = 0; i < results.size(); i++) {
            track.removeNote((Note) results.get(i));
        }
        score.getSelectionBuffer().deselectAndClear();
    }

    public void redo() { execute(); }

    private static Vector copies(Vector buffer) {
        Vector v = new Vector();
        for (int i = 0; i < buffer.size(); i++) {
            if (buffer.get(i) instanceof Note) {
                v.add(((Note) buffer.get(i)).copy());
            }
        }
        return v;
    }
}
