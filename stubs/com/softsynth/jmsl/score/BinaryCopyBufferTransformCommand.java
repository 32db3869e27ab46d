// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** Runs a BinaryCopyBufferTransform on the two auxiliary copy buffers. */
public class BinaryCopyBufferTransformCommand extends ScoreCommand {
    private final BinaryCopyBufferTransform transform;

    public BinaryCopyBufferTransformCommand(BinaryCopyBufferTransform transform) { this.transform = transform; }

    public void execute() { }

    public void undo() { }
}
