// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** Makes notes and keeps their notation in step with their data. */
public class NoteFactory {
    private static double holdScaler = 0.8;

    public static void setHoldScaler(double s) { holdScaler = s; }

    /** Rounds a duration to the precision notes keep. */
    public static double truncPrecision(float d) { return Math.round(d * 1000.0) / 1000.0; }

    /** A note of this duration in beats, pitch 60, amplitude 0.5, hold by the hold scaler. */
    public static Note makeNote(double duration) {
        Note n = new Note(new double[] {duration, 60, 0.5, duration * holdScaler});
        update(n);
        return n;
    }

    /**
     * Brings a note's notation in line with its data after a pitch or duration change: its
     * intervals take its duration, and its dots are those that make the duration a dotted power
     * of two (left as they are for other durations, such as tuplets).
     */
    public static void update(Note n) {
        double d = n.getDurationData();
        for (int i = 0; i < n.intervals.size(); i++) {
            ((Note) n.intervals.get(i)).data[0] = d;
        }
        for (int dots = 0; dots < 3; dots++) {
            double base = Math.log(d / (2 - Math.pow(2, -dots))) / Math.log(2);
            if (Math.abs(base - Math.rint(base)) < 1e-9) {
                n.setNumDots(dots);
                return;
            }
        }
    }
}
