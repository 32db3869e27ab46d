// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.util.Vector;

/** Changes the notes of a copy buffer. */
public abstract class UnaryCopyBufferTransform {
    public abstract void operate(Vector copyBuffer);
}
