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

    public void execute() {
        score.insertStaff(staffIndex);
        inserted = staves(staffIndex);
    }

    public void undo() { score.deleteStaff(staffIndex); }

    public void redo() { insertStaves(inserted, staffIndex); }
}
