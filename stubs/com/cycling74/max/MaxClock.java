// Stand-in for Max: com.cycling74.max.MaxClock from Max's mxj Java API, only getTime().
package com.cycling74.max;

/** Max's scheduler time. */
public class MaxClock {
    /**
     * Zero when this class is loaded, whereas Max counts its scheduler time from when Max started.
     */
    private static final long ORIGIN = System.nanoTime();

    /** Milliseconds since this class was loaded, as Max's scheduler counts them. */
    public static double getTime() {
        return (System.nanoTime() - ORIGIN) / 1e6;
    }
}
