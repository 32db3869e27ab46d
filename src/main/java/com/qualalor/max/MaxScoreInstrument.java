/*
 * Plays score notes by sending a transposed copy of each note's data to MaxScore together with the
 * instrument's index, and then lets the base class work out the return time. Indexes come from one
 * static counter shared by all instances, so resetInstrumentIndex and setInsIndex decide how
 * instruments built afterwards are numbered.
 */
package com.qualalor.max;

import com.softsynth.jmsl.Instrument;

/**
 * An instrument of the score's orchestra that sends each note it plays to Max through
 * MaxScore.sendToMax, with its index and its transposition added to the pitch.
 */
public class MaxScoreInstrument extends Instrument {
    private static int instrumentCount = 0;
    /**
     * Each new instance takes the current count and advances it, so instruments built after a
     * reset are numbered 0, 1, 2 and so on.
     */
    private int insIndex = instrumentCount++;
    private MaxScore maxScore;
    private double transposition;

    /** The next new instrument takes index 0 again. */
    public static void resetInstrumentIndex() {
        instrumentCount = 0;
    }

    public int getInsIndex() {
        return insIndex;
    }

    /** Restores the index a saved instrument had; the next new instrument takes the one after it. */
    public void setInsIndex(int insIndex) {
        this.insIndex = insIndex;
        instrumentCount = insIndex + 1;
    }

    public void setMaxScore(MaxScore maxScore) {
        this.maxScore = maxScore;
    }

    public void setTransposition(double transposition) {
        this.transposition = transposition;
    }

    public double getTransposition() {
        return transposition;
    }

    /** Hands the note to Max with the pitch transposed; answers when the note ends. */
    public double play(double time, double timeStretch, double[] data) {
        if (maxScore != null) {
            // The copy keeps the transposition out of the score's own note data, which super.play
            // still receives untransposed. With a transposition of 2, pitch 60 goes to Max as 62.
            double[] sent = data.clone();
            sent[1] += transposition;
            maxScore.sendToMax(time, timeStretch, sent, insIndex);
        }
        return super.play(time, timeStretch, data);
    }
}
