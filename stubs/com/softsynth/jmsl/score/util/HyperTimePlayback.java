// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.util;

import com.softsynth.jmsl.score.Score;

/** Plays a whole score at once, with no waiting. */
public class HyperTimePlayback {
    private Score score;

    public void setScore(Score s) { score = s; }

    public void playScoreAtHyperSpeed() { }
}
