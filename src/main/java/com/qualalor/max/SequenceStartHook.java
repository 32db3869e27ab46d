package com.qualalor.max;

import com.softsynth.jmsl.Playable;

public class SequenceStartHook implements Playable {
    public SequenceStartHook(MaxScore maxScore) { }

    public double play(double time, Object parent) { return time; }
}
