// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.util;

import com.softsynth.jmsl.score.Score;

/** Plays a whole score at once, with no waiting, in beats from 0. */
public class HyperTimePlayback {
    private Score score;

    public void setScore(Score s) { score = s; }

    public void playScoreAtHyperSpeed() { score.getScoreCollection().play(0, 0, score.size() - 1, null); }
}
