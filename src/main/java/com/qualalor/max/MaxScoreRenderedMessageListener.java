/*
 * Reports each rendered message to Max as one line of words: the name, x, y, then the text, for
 * example "0-0 33.0 46.0 hi". Messages are dropped while no MaxScore is set.
 */
package com.qualalor.max;

import com.softsynth.jmsl.score.RenderedMessageListener;
import com.softsynth.jmsl.score.util.RenderedMessageBean;

/**
 * The score's user bean that hears each rendered message as it is drawn and sends its name,
 * position and text out of outlet 0. A loaded score makes it with the no-argument constructor,
 * and MaxScore then hands it the object.
 */
public class MaxScoreRenderedMessageListener implements RenderedMessageListener {
    private MaxScore maxScore;

    /**
     * Leaves maxScore null, so notifications do nothing until setMaxScore is called.
     */
    public MaxScoreRenderedMessageListener() {
    }

    public MaxScoreRenderedMessageListener(MaxScore maxScore) {
        this.maxScore = maxScore;
    }

    public void setMaxScore(MaxScore maxScore) {
        this.maxScore = maxScore;
    }

    public void notifyRenderedMessage(RenderedMessageBean bean, double x, double y) {
        if (maxScore != null) {
            MaxScore.sendWords(maxScore, 0, bean.getName() + " " + x + " " + y + " " + bean.getMessage());
        }
    }
}
