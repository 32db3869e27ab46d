// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** Ties between notes. */
public class TieManager {
    /** Removes ties that lead to no note of the same pitch. */
    public static void pruneTies(Score score) { }
}
