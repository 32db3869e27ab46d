// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl;

/** A plain clock on the system's time, in seconds, with an advance. */
public class MusicClock {
    private final long origin = System.nanoTime();
    private double advance;

    public double getTime() { return (System.nanoTime() - origin) / 1e9; }

    public double getAdvance() { return advance; }

    public void setAdvance(double advance) { this.advance = advance; }

    /** Time in this clock's native unit (milliseconds). */
    public float timeToNative(double t) { return (float) (t * 1000.0); }
}
