// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.util.Vector;

/** Makes a copy buffer from two. */
public abstract class BinaryCopyBufferTransform {
    public abstract void operate(Vector buffer1, Vector buffer2, Vector result);
}
