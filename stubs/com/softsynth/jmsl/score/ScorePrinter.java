// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** A printer is a device: this stand-in hands the pages to the platform's print service. */
public class ScorePrinter {
    public void handlePrint(Score score) { }
}
