// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.awt.Graphics;

/** What a score draws on. */
public interface ScoreCanvas {
    Graphics getGraphics();

    int getWidth();

    int getHeight();
}
