// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** Makes notes and keeps their notation in step with their data. */
public class NoteFactory {
    private static double holdScaler = 0.8;

    public static void setHoldScaler(double s) { holdScaler = s; }

    public static double getHoldScaler() { return holdScaler; }

    /** Rounds a duration to the precision notes keep. */
    public static double truncPrecision(float d) { return Math.round(d * 1000.0) / 1000.0; }

    /** A note of this duration in beats, pitch 60, amplitude 0.5, hold by the hold scaler. */
    public static Note makeNote(double duration) {
        return new Note(new double[] {duration, 60, 0.5, duration * holdScaler});
    }

    /** Brings a note's notation in line with its data after a pitch or duration change. */
    public static void update(Note n) { }
}
