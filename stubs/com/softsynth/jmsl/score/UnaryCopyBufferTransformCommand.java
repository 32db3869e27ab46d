// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Runs a UnaryCopyBufferTransform on copies of the selected notes (in score order) and puts the
 * transformed notes in their places: the i-th in the place of the i-th selected note, any extra
 * ones after the last. Undo puts the selected notes back.
 */
public class UnaryCopyBufferTransformCommand extends ScoreCommand {
    private final UnaryCopyBufferTransform transform;
    private Vector originals, results;
    private Track[] tracks;
    private int[] indexes;

    public UnaryCopyBufferTransformCommand(UnaryCopyBufferTransform transform) { this.transform = transform; }

    public void execute() {
        if (results == null) {
            originals = selectedNotes(score);
            tracks = new Track[originals.size()];
            indexes = new int[originals.size()];
            results = new Vector();
            for (int i = 0; i < originals.size(); i++) {
                Note n = (Note) originals.get(i);
                tracks[i] = n.getTrack();
                indexes[i] = n.getNoteIndex();
                results.add(n.copy());
            }
            transform.operate(results);
        }
        replace(originals, results);
    }

    public void undo() { replace(results, originals); }

    public void redo() { execute(); }

    private void replace(Vector out, Vector in) {
        if (tracks.length == 0) {
            return;
        }
        for (int i = 0; i < out.size(); i++) {
            Note n = (Note) out.get(i);
            n.getTrack().removeNote(n);
        }
        for (int i = 0; i < in.size(); i++) {
            int k = Math.min(i, tracks.length - 1);
            tracks[k].insertNote((Note) in.get(i), indexes[k] + i - k);
        }
        score.getEditManager().select(in, false);
    }

    /** The selected notes (chord roots for selected intervals) in score order. */
    static Vector selectedNotes(Score score) {
        Vector v = new Vector();
        for (Enumeration e = score.getSelectionBuffer().elements(); e.hasMoreElements();) {
            Note n = ((Note) e.nextElement()).getHandle();
            if (n.getTrack() != null && n.getNoteIndex() >= 0 && !v.contains(n)) {
                v.add(n);
            }
        }
        Collections.sort(v, Comparator.comparingInt(Note::getMeasureIndex).thenComparingInt(Note::getStaffIndex)
                .thenComparingInt((Note n) -> n.getTrack().getTrackIndex()).thenComparingInt(Note::getNoteIndex));
        return v;
    }
}
