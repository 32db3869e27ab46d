// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.justify;

/** Spacing of notes in a measure: 0 equal, 1 proportional to duration. */
public class Justifier {
    private static double durationalSpacingBase = 0.5;

    public static double getDurationalSpacingBase() { return durationalSpacingBase; }

    public static void setDurationalSpacingBase(double b) { durationalSpacingBase = b; }
}
