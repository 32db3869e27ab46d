// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** Changes a property of a note. */
public abstract class NotePropertiesTransform {
    public abstract void operate(Note note);
}
