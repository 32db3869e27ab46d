// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** Works on a whole score. */
public abstract class ScoreOperator {
    public abstract void operate(Score score);

    public String getResultString() { return null; }
}
