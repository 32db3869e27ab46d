// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.util;

import com.softsynth.jmsl.score.Score;
import java.io.PrintWriter;

/** Writes a MusicXML partwise document of a score. */
public class MusicXMLWriter {
    private final Score score;
    private final PrintWriter writer;

    public MusicXMLWriter(Score score, PrintWriter writer) {
        this.score = score;
        this.writer = writer;
    }

    public void write() { }
}
