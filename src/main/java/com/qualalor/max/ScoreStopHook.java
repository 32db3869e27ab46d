/*
 * Fires once as a stop playable. It turns sending to Max back on and then unregisters itself, so
 * later stops of the collection do not run it again.
 */
package com.qualalor.max;

import com.softsynth.jmsl.Playable;
import com.softsynth.jmsl.score.ScoreCollection;

/**
 * Stop playable of writeMIDIFile: once the score has been played through for the file, turns
 * sending notes to Max back on and takes itself off the score collection.
 */
public class ScoreStopHook implements Playable {
    private final MaxScore maxScore;

    public ScoreStopHook(MaxScore maxScore) {
        this.maxScore = maxScore;
    }

    public double play(double time, Object parent) {
        MaxScore.setSendingToMax(maxScore, true);
        ((ScoreCollection) parent).removeStopPlayable(this);
        // Returning the given time adds no delay.
        return time;
    }
}
