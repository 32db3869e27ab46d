// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** Deletes a staff from every measure. */
public class DeleteStaffCommand extends ScoreCommand {
    private final int staffIndex;
    private Staff[] deleted;

    public DeleteStaffCommand(Score score, int staffIndex) {
        setScore(score);
        this.staffIndex = staffIndex;
    }

    public void execute() {
        score.getSelectionBuffer().deselectAndClear();
        deleted = score.deleteStaff(staffIndex);
    }

    public void undo() { score.insertStaff(staffIndex, deleted); }

    public void redo() { score.deleteStaff(staffIndex); }
}
