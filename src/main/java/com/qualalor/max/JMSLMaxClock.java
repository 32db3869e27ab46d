package com.qualalor.max;

import com.softsynth.jmsl.MusicClock;

public class JMSLMaxClock extends MusicClock {
}
