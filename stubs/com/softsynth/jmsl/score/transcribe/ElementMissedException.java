// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transcribe;

/** An element of the source shape that could not be placed. */
public class ElementMissedException extends Exception {
    public ElementMissedException(String s) { super(s); }
}
