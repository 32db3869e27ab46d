// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** Deletes a staff from every measure. */
public class DeleteStaffCommand extends ScoreCommand {
    private final int staffIndex;

    public DeleteStaffCommand(Score score, int staffIndex) {
        setScore(score);
        this.staffIndex = staffIndex;
    }

    public void execute() { }

    public void undo() { }
}
