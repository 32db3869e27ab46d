// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transcribe;

import com.softsynth.jmsl.MusicShape;
import com.softsynth.jmsl.score.Score;
import java.util.Vector;

/** Writes a shape of timed events into a score as notes. */
public class Transcriber {
    private Score score;
    private MusicShape source;
    private Vector tempoTimeSignatures = new Vector();
    private boolean extendLastHoldTime;
    private final Vector listeners = new Vector();

    public void setScore(Score s) { score = s; }

    public void setSourceMusicShape(MusicShape ms) { source = ms; }

    public void setTempoTimeSignatures(Vector v) { tempoTimeSignatures = v; }

    public void setExtendLastHoldTime(boolean b) { extendLastHoldTime = b; }

    public void addTranscriberListener(TranscriberListener l) { listeners.add(l); }

    public void transcribe() throws SearchPathListExpansionException, ElementMissedException { }
}
