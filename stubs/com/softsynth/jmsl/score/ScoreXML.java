// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.io.PrintWriter;

/** The stand-in's own plain XML format for scores, measures, staves and notes. */
public class ScoreXML {
    public static Note copyNote(Note n) { return n; }

    public static void writeNote(PrintWriter pw, Note n, boolean withIntervals) { }

    public static void openStaff(PrintWriter pw, Staff s) { }

    public static void closeStaff(PrintWriter pw) { }

    public static void writeMeasure(PrintWriter pw, Measure m) { }

    public static void openMeasure(PrintWriter pw, Measure m) { }

    public static void closeMeasure(PrintWriter pw) { }

    public static void writeScore(PrintWriter pw, Score s) { }
}
