// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.util;

import com.softsynth.jmsl.score.Score;
import java.io.File;
import java.io.IOException;

/** Writes a LilyPond file of a score. */
public class LilyPondWriter {
    private final Score score;
    private final File file;

    public LilyPondWriter(Score score, File file) {
        this.score = score;
        this.file = file;
    }

    public void write() throws IOException { }

    public boolean durationErrorsInScore() { return false; }

    public boolean unbalancedRepeatsErrorsInScore() { return false; }
}
