// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** Starts and stops the playing of a score. */
public class ScoreControlPanel {
    private final Score score;

    public ScoreControlPanel(Score score) { this.score = score; }

    public void launch(double time, int fromMeasure, int toMeasure, boolean wait) { }

    public void launchSection(double time, boolean wait) { }

    public void finish() { }

    public void setLoop(boolean b) { }

    public void setNoteFlash(boolean b) { }
}
