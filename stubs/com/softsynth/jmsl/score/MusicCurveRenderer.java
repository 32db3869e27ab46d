// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.awt.Graphics;
import java.util.Hashtable;

/** Draws ties, slurs, hairpins and beams in place of the score: kind and its values. */
public interface MusicCurveRenderer {
    void draw(Graphics g, String kind, Hashtable table);
}
