// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.util.Vector;

/** Selection, clipboard, measure and staff editing, and the undo history of a score. */
public class EditManager {
    private static boolean autoBeam;
    /** Copies of the notes last copied or cut, shared by every score. */
    private static final Vector clipboard = new Vector();
    private final Score score;
    private EditStateProvider editStateProvider;
    private final Vector selectionListeners = new Vector();
    private final Vector done = new Vector(), undone = new Vector();

    public EditManager(Score score) { this.score = score; }

    public static void setAutoBeam(boolean b) { autoBeam = b; }

    public static boolean getAutoBeam() { return autoBeam; }

    public void setEditStateProvider(EditStateProvider p) { editStateProvider = p; }

    public EditStateProvider getEditStateProvider() { return editStateProvider; }

    public void addSelectionBufferListener(SelectionBufferListener l) { selectionListeners.add(l); }

    void selectionChanged() {
        for (int i = 0; i < selectionListeners.size(); i++) {
            ((SelectionBufferListener) selectionListeners.get(i)).selectionBufferNotify(score);
        }
    }

    // ---- history ----

    /** Runs a fresh copy of the command on this score and keeps it for undo. */
    public void executeScoreCommand(ScoreCommand c) {
        c = c.copy();
        c.setScore(score);
        c.execute();
        done.add(c);
        undone.clear();
        redraw();
    }

    /** Redraws the score after an edit, when the provider allows rendering (with none, always). */
    private void redraw() {
        if (editStateProvider == null || editStateProvider.isRenderAllowed()) {
            score.render();
        }
    }

    public void undo() {
        if (!done.isEmpty()) {
            ScoreCommand c = (ScoreCommand) done.remove(done.size() - 1);
            c.undo();
            undone.add(c);
            score.getSelectionBuffer().deselectAndClear();
            redraw();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            ScoreCommand c = (ScoreCommand) undone.remove(undone.size() - 1);
            c.redo();
            done.add(c);
            score.getSelectionBuffer().deselectAndClear();
            redraw();
        }
    }

    // ---- selection ----

    /** Makes these notes the selection (or adds them), telling the listeners once. */
    void select(Vector notes, boolean add) {
        SelectionBuffer b = score.getSelectionBuffer();
        b.quiet = true;
        if (!add) {
            b.deselectAndClear();
        }
        for (int i = 0; i < notes.size(); i++) {
            Note n = (Note) notes.get(i);
            if (!b.contains(n)) {
                b.addElement(n);
            }
        }
        b.quiet = false;
        b.changed();
    }

    /** The notes of measures m0..m1, staves s0..s1, tracks t0..t1, events e0..e1 (maxima out; events -1 -1: all). */
    private Vector range(int m0, int m1, int s0, int s1, int t0, int t1, int e0, int e1) {
        Vector v = new Vector();
        for (int m = Math.max(m0, 0); m < Math.min(m1, score.size()); m++) {
            Measure measure = score.getMeasure(m);
            for (int s = Math.max(s0, 0); s < Math.min(s1, measure.size()); s++) {
                for (int t = Math.max(t0, 0); t < Math.min(t1, measure.getStaff(s).size()); t++) {
                    Track track = measure.getStaff(s).getTrack(t);
                    for (int e = 0; e < track.size(); e++) {
                        if (e0 == -1 && e1 == -1 || e >= e0 && e < e1) {
                            v.add(track.getNote(e));
                        }
                    }
                }
            }
        }
        return v;
    }

    public void selectAll() { selectStaves(0, score.getNumStaves()); }

    public void selectAllNotesInRange(int m0, int m1, int s0, int s1, int t0, int t1) {
        selectAllNotesInRange(m0, m1, s0, s1, t0, t1, -1, -1);
    }

    public void selectAllNotesInRange(int m0, int m1, int s0, int s1, int t0, int t1, int e0, int e1) {
        select(range(m0, m1, s0, s1, t0, t1, e0, e1), false);
    }

    public void selectStaff(int staff) { selectStaves(staff, staff + 1); }

    private void selectStaves(int s0, int s1) {
        selectAllNotesInRange(0, score.size(), s0, s1, 0, score.getNumTracksPerStaff());
    }

    /** Selects the notes from n1 to n2 in time, on the staves and tracks from n1's to n2's. */
    public void selectExtendedRange(Note n1, Note n2, boolean add) {
        double a = Math.min(when(n1), when(n2)), z = Math.max(when(n1), when(n2));
        Vector v = range(0, score.size(), Math.min(n1.getStaffIndex(), n2.getStaffIndex()),
                Math.max(n1.getStaffIndex(), n2.getStaffIndex()) + 1, Math.min(trackOf(n1), trackOf(n2)),
                Math.max(trackOf(n1), trackOf(n2)) + 1, -1, -1);
        for (int i = v.size() - 1; i >= 0; i--) {
            double w = when((Note) v.get(i));
            if (w < a || w > z) {
                v.remove(i);
            }
        }
        select(v, add);
    }

    private static int trackOf(Note n) { return n.getTrack().getTrackIndex(); }

    /** Where the note starts: its measure index, then beats into the measure after the point. */
    private static double when(Note n) {
        Note h = n.getHandle();
        double t = h.getMeasureIndex() * 1e6;
        for (int i = 0; i < h.getNoteIndex(); i++) {
            t += h.getTrack().getNote(i).getDurationData();
        }
        return t;
    }

    // ---- clipboard ----

    public void copy() { copy(clipboard); }

    /** Fills the buffer with copies of the selected notes (of a selected interval: its chord). */
    public void copy(Vector buffer) {
        Vector notes = new Vector();
        for (int i = 0; i < score.getSelectionBuffer().size(); i++) {
            Note n = ((Note) score.getSelectionBuffer().get(i)).getHandle();
            if (!notes.contains(n)) {
                notes.add(n);
            }
        }
        buffer.removeAllElements();
        for (int i = 0; i < notes.size(); i++) {
            buffer.add(((Note) notes.get(i)).copy());
        }
    }

    public void cut() {
        copy();
        executeScoreCommand(new DeleteCommand());
    }

    public void paste() { executeScoreCommand(new Paste(false)); }

    public void freeflowPaste() { executeScoreCommand(new Paste(true)); }

    /**
     * Puts copies of the clipboard notes in at the first selected note, replacing it and the notes
     * after it (flow: after it, moving the others on), or at the start of the selected staff's
     * current track; notes past a full measure flow on into the next, added if need be.
     */
    private class Paste extends ScoreCommand {
        private final boolean flow;
        private final Vector added = new Vector();

        Paste(boolean flow) { this.flow = flow; }

        public void execute() {
            SelectionBuffer sel = score.getSelectionBuffer();
            Note at = sel.isEmpty() ? null : ((Note) sel.get(0)).getHandle();
            Track t = at != null ? at.getTrack() : score.getSelectedStaff() == null ? null
                    : score.getSelectedStaff().getTrack(score.getCurrentTrackNumber());
            if (t == null || clipboard.isEmpty()) {
                return;
            }
            int s = t.getStaff().getStaffIndex(), k = t.getTrackIndex();
            int m0 = t.getStaff().getMeasure().getMeasureIndex();
            for (int m = m0; m < score.size(); m++) {
                save(lane(m, s, k));
            }
            int i = at == null ? 0 : t.indexOf(at) + (flow ? 1 : 0);
            Note old = at != null ? at : t.getNote(0);
            for (int n = 0; !flow && n < clipboard.size() && old != null; n++) {
                Note next = old.nextNote();
                old.getTrack().removeNote(old);
                old = next;
            }
            Vector pasted = new Vector();
            for (int n = 0; n < clipboard.size(); n++) {
                pasted.add(((Note) clipboard.get(n)).copy());
                t.insertNote((Note) pasted.lastElement(), i + n);
            }
            for (int m = m0; m < score.size(); m++) {
                Track tr = lane(m, s, k);
                while (tr.size() > 1 && tr.getDuration() > score.getMeasure(m).getTimeSig().getBeats() + 1e-9) {
                    if (m + 1 == score.size()) {
                        added.add(score.addMeasure());
                    }
                    Note last = tr.getNote(tr.size() - 1);
                    tr.removeNote(last);
                    lane(m + 1, s, k).insertNote(last, 0);
                }
            }
            select(pasted, false);
        }

        private Track lane(int m, int s, int k) { return score.getMeasure(m).getStaff(s).getTrack(k); }

        public void undo() {
            boolean present = !added.isEmpty() && score.indexOf((Measure) added.get(0)) >= 0;
            for (int i = 0; i < added.size(); i++) {
                if (present) {
                    score.removeMeasure(score.indexOf((Measure) added.get(i)));
                } else {
                    score.insertMeasure((Measure) added.get(i), score.size());
                }
            }
            super.undo();
        }
    }

    // ---- measures and staves ----

    /** Inserts a measure like the selected one before it. */
    public void insertMeasure() {
        Measure sel = score.getSelectedMeasure();
        if (sel != null) {
            Measure m = new Measure(score, score.getNumStaves());
            m.setTimeSig(sel.getTimeSig().getNumerator(), sel.getTimeSig().getDenominator());
            m.setTempo(sel.getTempo().getTempo());
            executeScoreCommand(new MeasureEdit(m, score.indexOf(sel), false));
        }
    }

    public void deleteMeasure() {
        Measure sel = score.getSelectedMeasure();
        if (sel != null) {
            score.getSelectionBuffer().deselectAndClear();
            executeScoreCommand(new MeasureEdit(sel, score.indexOf(sel), true));
        }
    }

    /** Takes measure m out at index (present) or puts it in; undo does the other. */
    private class MeasureEdit extends ScoreCommand {
        private final Measure m;
        private final int index;
        private boolean present;

        MeasureEdit(Measure m, int index, boolean present) {
            this.m = m;
            this.index = index;
            this.present = present;
        }

        public void execute() {
            toggle();
            for (int s = 0; s < m.size(); s++) {
                save(m.getStaff(s));
            }
        }

        /** Putting a measure in gives its staves the clefs of the one before; the swap puts theirs back. */
        public void undo() {
            toggle();
            super.undo();
        }

        private void toggle() {
            if (present) {
                score.removeMeasure(index);
            } else {
                score.insertMeasure(m, index);
            }
            present = !present;
        }
    }

    public void insertNewStaff() {
        if (score.getSelectedStaff() != null) {
            executeScoreCommand(new InsertStaffCommand(score, score.getSelectedStaff().getStaffIndex()));
        }
    }

    public void deleteStaff() {
        if (score.getSelectedStaff() != null) {
            executeScoreCommand(new DeleteStaffCommand(score, score.getSelectedStaff().getStaffIndex()));
        }
    }
}
