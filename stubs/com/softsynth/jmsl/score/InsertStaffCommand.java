// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** Inserts a staff into every measure. */
public class InsertStaffCommand extends ScoreCommand {
    private final int staffIndex;
    private Staff[] inserted;

    public InsertStaffCommand(Score score, int staffIndex) {
        setScore(score);
        this.staffIndex = staffIndex;
    }

    public void execute() { score.insertStaff(staffIndex, new Staff[0]); }

    public void undo() { inserted = score.deleteStaff(staffIndex); }

    public void redo() { score.insertStaff(staffIndex, inserted); }
}
