// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** How the score collection plays: whether it loops. */
public class ScoreCollectionBehavior {
    private boolean loop;

    public void setLoopFlag(boolean b) { loop = b; }

    public boolean getLoopFlag() { return loop; }
}
