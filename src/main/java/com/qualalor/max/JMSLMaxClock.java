/*
 * Runs the music clock on Max's scheduler by turning Max's milliseconds into seconds and back, so
 * 1500 ms reads as 1.5 s.
 */
package com.qualalor.max;

import com.cycling74.max.MaxClock;
import com.softsynth.jmsl.MusicClock;

/** The library's clock on Max's scheduler: time in seconds, native time in Max's milliseconds. */
public class JMSLMaxClock extends MusicClock {
    public double getTime() {
        return MaxClock.getTime() / 1000.0;
    }

    public float timeToNative(double t) {
        return (float) (t * 1000.0);
    }
}
