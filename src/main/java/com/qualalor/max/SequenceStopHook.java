package com.qualalor.max;

import com.softsynth.jmsl.Playable;

public class SequenceStopHook implements Playable {
    public SequenceStopHook(MaxScore maxScore, SequenceStartHook startHook) { }

    public double play(double time, Object parent) { return time; }
}
