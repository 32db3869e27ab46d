// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** Runs a UnaryCopyBufferTransform on the copy of the selection. */
public class UnaryCopyBufferTransformCommand extends ScoreCommand {
    private final UnaryCopyBufferTransform transform;

    public UnaryCopyBufferTransformCommand(UnaryCopyBufferTransform transform) { this.transform = transform; }

    public void execute() { }

    public void undo() { }
}
