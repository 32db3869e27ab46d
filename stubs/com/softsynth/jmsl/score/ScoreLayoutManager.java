// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.util.Vector;

/** Lays measures out in systems on pages and draws the score. */
public class ScoreLayoutManager {
    private final Score score;
    private int width, height;
    private double zoom = 1.0;
    private boolean wrap = true;
    private Vector measures = new Vector();

    public ScoreLayoutManager(Score score) { this.score = score; }

    public void setWidth(int w) { width = w; }

    public void setHeight(int h) { height = h; }

    public void setZoom(double z) { zoom = z; }

    public double getZoom() { return zoom; }

    public void setWrap(boolean b) { wrap = b; }

    public void calcDrawableDimensions() { }

    /** The measures on the page drawn last. */
    public Vector getMeasures() { return measures; }

    /** Draws the page starting at measure start (-1: the current page); answers its number of measures. */
    public int render(int start) { return 0; }

    /** Recomputes a measure's width from its notes, unless it was set by hand. */
    public static void realign(Measure m) { }
}
