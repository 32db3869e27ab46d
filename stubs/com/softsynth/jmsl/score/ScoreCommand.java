// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** An undoable edit of a score. */
public abstract class ScoreCommand {
    protected Score score;

    public void setScore(Score s) { score = s; }

    public Score getScore() { return score; }

    public abstract void execute();

    public abstract void undo();
}
