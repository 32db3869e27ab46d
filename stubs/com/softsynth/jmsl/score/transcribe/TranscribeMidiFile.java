// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transcribe;

import com.softsynth.jmsl.score.Score;
import com.softsynth.jmsl.score.ScoreCanvas;
import java.io.IOException;

/** Reads a standard MIDI file into a new score. */
public class TranscribeMidiFile {
    private final String fileName;
    private ScoreCanvas canvas;

    public TranscribeMidiFile(String fileName) { this.fileName = fileName; }

    public void setScoreCanvas(ScoreCanvas c) { canvas = c; }

    public Score transcribe() throws IOException { return null; }
}
