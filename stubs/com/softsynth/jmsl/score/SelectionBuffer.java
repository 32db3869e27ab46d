// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.awt.Color;
import java.util.Vector;

/** The selected notes, in order. */
public class SelectionBuffer extends Vector {
    private final Score score;
    private Color color = Color.blue;

    public SelectionBuffer(Score score) { this.score = score; }

    public void deselectAndClear() {
        for (int i = 0; i < size(); i++) {
            ((Note) elementAt(i)).setSelected(false);
        }
        removeAllElements();
    }

    public void setColorOfSelectedNotes(Color c) { color = c; }

    public Color getColorOfSelectedNotes() { return color; }
}
