/*
 * Ends a sequence dump when the collection stops. It turns dumping off and unregisters both itself
 * and its paired start hook, so the next play is an ordinary one.
 */
package com.qualalor.max;

import com.softsynth.jmsl.Playable;
import com.softsynth.jmsl.score.ScoreCollection;

/**
 * Stop playable of sequenceDump: switches sendToMax back to Max times and takes both hooks off
 * the score collection.
 */
public class SequenceStopHook implements Playable {
    private final MaxScore maxScore;
    private final SequenceStartHook startHook;

    public SequenceStopHook(MaxScore maxScore, SequenceStartHook startHook) {
        this.maxScore = maxScore;
        // Kept so that the stop can remove the start hook as well, although the start hook may
        // already have removed itself when it fired.
        this.startHook = startHook;
    }

    public double play(double time, Object parent) {
        MaxScore.setSequenceDumping(maxScore, false);
        ((ScoreCollection) parent).removeStartPlayable(startHook);
        ((ScoreCollection) parent).removeStopPlayable(this);
        return time;
    }
}
