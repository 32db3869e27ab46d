package com.qualalor.max;

import com.softsynth.jmsl.Playable;

public class ScoreStopHook implements Playable {
    public ScoreStopHook(MaxScore maxScore) { }

    public double play(double time, Object parent) { return time; }
}
