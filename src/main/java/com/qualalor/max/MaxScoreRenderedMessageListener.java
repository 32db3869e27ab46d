package com.qualalor.max;

public class MaxScoreRenderedMessageListener {
    static int controlFlag = 0;

    public MaxScoreRenderedMessageListener() { }

    public MaxScoreRenderedMessageListener(MaxScore maxScore) { }

    public void setMaxScore(MaxScore maxScore) { }
}
