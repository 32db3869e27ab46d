// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.midi;

import com.softsynth.jmsl.score.Score;
import java.io.IOException;

/** Writes a score as a standard MIDI file. */
public class WriteScoreMidiFile {
    private Score score;

    public void setScore(Score s) { score = s; }

    public void write(String fileName) throws IOException { }
}
