// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.io.IOException;

/** Reads a score written by Score.writeXML. */
public class ScoreXMLLoader {
    private ScoreCanvas canvas;

    public void setMaxScoreCanvas(ScoreCanvas c) { canvas = c; }

    public Score loadXML(String fileName) throws IOException { return null; }
}
