package com.qualalor.max;

import com.softsynth.jmsl.MusicShape;

public class HoldTimeCalculator {
    public void calculateHoldTimes(MusicShape ms) { }
}
