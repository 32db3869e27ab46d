// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** Beats per minute. */
public class Tempo {
    private double bpm;

    public Tempo(double bpm) { this.bpm = bpm; }

    public double getTempo() { return bpm; }

    /** Seconds per beat. */
    public double getTimeStretch() { return 60.0 / bpm; }
}
