// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transcribe;

/** How a span of beats may be divided. */
public class BeatDivisionScheme {
    private double timeSpan, minTimeSpan;
    private int minRequired, numberOfDivisions;
    private boolean conformToBeat;

    public void setTimeSpan(double t) { timeSpan = t; }

    public double getTimeSpan() { return timeSpan; }

    public void setMinTimeSpan(double t) { minTimeSpan = t; }

    public void setMinRequired(int n) { minRequired = n; }

    public void setNumberOfDivisions(int n) { numberOfDivisions = n; }

    public int getNumberOfDivisions() { return numberOfDivisions; }

    public void setConformToBeat(boolean b) { conformToBeat = b; }
}
