// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.awt.Color;
import java.util.Vector;

/**
 * The selected notes, in order. Each change keeps the score's selected measure and staff with the
 * first note and tells the edit manager's listeners.
 */
public class SelectionBuffer extends Vector {
    private final Score score;
    private Color color = Color.blue;
    /** While true, changes tell no one (the edit manager tells once when it is done). */
    boolean quiet;

    public SelectionBuffer(Score score) { this.score = score; }

    /** Adding a note selects it. */
    public synchronized void addElement(Object note) {
        ((Note) note).setSelected(true);
        super.addElement(note);
        changed();
    }

    public synchronized void removeAllElements() {
        super.removeAllElements();
        changed();
    }

    public void deselectAndClear() {
        for (int i = 0; i < size(); i++) {
            ((Note) elementAt(i)).setSelected(false);
        }
        removeAllElements();
    }

    void changed() {
        if (quiet) {
            return;
        }
        if (!isEmpty()) {
            score.setSelectedStaff(((Note) elementAt(0)).getTrack().getStaff());
        }
        score.getEditManager().selectionChanged();
    }

    public void setColorOfSelectedNotes(Color c) { color = c; }

    public Color getColorOfSelectedNotes() { return color; }
}
