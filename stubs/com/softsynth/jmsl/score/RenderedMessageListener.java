// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import com.softsynth.jmsl.score.util.RenderedMessageBean;

/** A user bean of a score that hears each rendered message drawn, at the place it is drawn. */
public interface RenderedMessageListener {
    void notifyRenderedMessage(RenderedMessageBean bean, double x, double y);
}
