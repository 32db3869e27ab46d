// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** Deletes a staff from every measure. */
public class DeleteStaffCommand extends ScoreCommand {
    private final int staffIndex;
    private Staff[] deleted;
    private boolean ledgerLinesHidden;

    public DeleteStaffCommand(Score score, int staffIndex) {
        setScore(score);
        this.staffIndex = staffIndex;
    }

    public void execute() {
        score.getSelectionBuffer().deselectAndClear();
        ledgerLinesHidden = score.ledgerLinesHidden.contains(Integer.valueOf(staffIndex));
        deleted = score.deleteStaff(staffIndex);
    }

    /** Puts the staves back, with the staff's hidden ledger lines. */
    public void undo() {
        score.insertStaff(staffIndex, deleted);
        score.setLedgerLinesVisible(staffIndex, !ledgerLinesHidden);
    }

    public void redo() { score.deleteStaff(staffIndex); }
}
