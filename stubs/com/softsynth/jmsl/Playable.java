// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl;

/** Something run at a time: start and stop hooks, instruments. Returns when it is done. */
public interface Playable {
    double play(double time, Object parent);
}
