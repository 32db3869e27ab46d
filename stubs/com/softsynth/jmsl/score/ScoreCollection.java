// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.util.Vector;

/** The score as a playable collection: its start and stop playables and behaviour. */
public class ScoreCollection {
    private final Score score;
    private final Vector startPlayables = new Vector();
    private final Vector stopPlayables = new Vector();
    private final ScoreCollectionBehavior behavior = new ScoreCollectionBehavior();

    public ScoreCollection(Score score) { this.score = score; }

    public void addStartPlayable(com.softsynth.jmsl.Playable p) { startPlayables.add(p); }

    public void removeStartPlayable(com.softsynth.jmsl.Playable p) { startPlayables.remove(p); }

    public void addStopPlayable(com.softsynth.jmsl.Playable p) { stopPlayables.add(p); }

    public void removeStopPlayable(com.softsynth.jmsl.Playable p) { stopPlayables.remove(p); }

    public Vector getStartPlayables() { return startPlayables; }

    public Vector getStopPlayables() { return stopPlayables; }

    public Object getBehavior() { return behavior; }
}
