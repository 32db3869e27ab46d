package com.qualalor.max;

import com.softsynth.jmsl.Instrument;

public class MaxScoreInstrument extends Instrument {
    public static void resetInstrumentIndex() { }

    public int getInsIndex() { return 0; }

    public void setMaxScore(MaxScore maxScore) { }

    public void setTransposition(double transposition) { }

    public double getTransposition() { return 0; }
}
