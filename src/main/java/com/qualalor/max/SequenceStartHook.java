/*
 * Fires once when the score collection starts. It turns on sequence dumping, stores the start time
 * as the beat offset, and then unregisters itself.
 */
package com.qualalor.max;

import com.softsynth.jmsl.Playable;
import com.softsynth.jmsl.score.ScoreCollection;

/**
 * Start playable of sequenceDump: switches sendToMax to beat times counted from this start, with
 * the tempo, then takes itself off the score collection.
 */
public class SequenceStartHook implements Playable {
    private final MaxScore maxScore;

    public SequenceStartHook(MaxScore maxScore) {
        this.maxScore = maxScore;
    }

    public double play(double time, Object parent) {
        MaxScore.setSequenceDumping(maxScore, true);
        MaxScore.setBeatOffset(maxScore, time);
        ((ScoreCollection) parent).removeStartPlayable(this);
        // Returning the given time adds no delay before the score plays.
        return time;
    }
}
