// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** Hears the first and last measure of each drawing. */
public interface ScoreLayoutListener {
    void notifyScoreLayout(Score score, int measureFrom, int measureTo);
}
