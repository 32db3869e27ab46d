// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** Deletes the selected notes. */
public class DeleteCommand extends ScoreCommand {
    public void execute() { }

    public void undo() { }
}
