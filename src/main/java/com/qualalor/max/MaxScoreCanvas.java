package com.qualalor.max;

import com.softsynth.jmsl.score.ScoreCanvasAdapter;

public class MaxScoreCanvas extends ScoreCanvasAdapter {
    public void setMaxScore(MaxScore maxScore) { }

    public void build(int width, int height) { }

    public void setCanvasSize(int width, int height) { }

    public void notifyReady() { }
}
