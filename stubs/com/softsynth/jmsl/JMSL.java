// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl;

/** Library-wide settings: licence, clock and view factory. */
public class JMSL {
    private static boolean licensed = false;
    public static MusicClock clock = new MusicClock();
    private static Object viewFactory;

    /** Unlicensed unless a test licenses it with its own call. */
    public static boolean isLicensed() { return licensed; }

    public static void setLicensed(boolean b) { licensed = b; }

    public static String getLicenseType() { return licensed ? "licensed" : "unlicensed"; }

    public static void setViewFactory(Object factory) { viewFactory = factory; }

    /** Seconds on the clock. */
    public static double realTime() { return clock.getTime(); }

    /** Real time plus the clock's advance. */
    public static double now() { return realTime() + clock.getAdvance(); }
}
