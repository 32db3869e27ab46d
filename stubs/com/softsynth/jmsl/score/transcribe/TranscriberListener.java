// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transcribe;

import com.softsynth.jmsl.MusicShape;
import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.Score;

/** Hears each note a transcription adds, and what did not fit. */
public interface TranscriberListener {
    void noteAdded(Score s, Note note);

    void notifyCarriedOverMusicShape(Score score, int index, MusicShape shape);
}
