// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.util;

/** Numerator over denominator. */
public class TimeSignature {
    private int numerator;
    private int denominator;

    public TimeSignature(int numerator, int denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public int getNumerator() { return numerator; }

    public int getDenominator() { return denominator; }

    /** Length of a measure in beats (quarter notes). */
    public double getBeats() { return numerator * 4.0 / denominator; }
}
