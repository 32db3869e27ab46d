// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** Runs a NotePropertiesTransform on every selected note. */
public class NotePropertiesTransformCommand extends ScoreCommand {
    private final NotePropertiesTransform transform;

    public NotePropertiesTransformCommand(NotePropertiesTransform transform) { this.transform = transform; }

    public void execute() { }

    public void undo() { }
}
