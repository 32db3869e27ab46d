// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.util.Vector;

/** Selection, clipboard, measure and staff editing, and the undo history of a score. */
public class EditManager {
    private static boolean autoBeam;
    private final Score score;
    private EditStateProvider editStateProvider;
    private final Vector selectionListeners = new Vector();

    public EditManager(Score score) { this.score = score; }

    public static void setAutoBeam(boolean b) { autoBeam = b; }

    public static boolean getAutoBeam() { return autoBeam; }

    public void setEditStateProvider(EditStateProvider p) { editStateProvider = p; }

    public EditStateProvider getEditStateProvider() { return editStateProvider; }

    public void addSelectionBufferListener(SelectionBufferListener l) { selectionListeners.add(l); }

    public void executeScoreCommand(ScoreCommand c) { }

    public void undo() { }

    public void redo() { }

    public void selectAll() { }

    public void selectAllNotesInRange(int m0, int m1, int s0, int s1, int t0, int t1) { }

    public void selectAllNotesInRange(int m0, int m1, int s0, int s1, int t0, int t1, int e0, int e1) { }

    public void selectExtendedRange(Note n1, Note n2, boolean add) { }

    public void selectStaff(int staff) { }

    public void copy() { }

    public void copy(Vector buffer) { }

    public void cut() { }

    public void paste() { }

    public void freeflowPaste() { }

    public void insertMeasure() { }

    public void deleteMeasure() { }

    public void insertNewStaff() { }

    public void deleteStaff() { }
}
