// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transcribe;

import com.softsynth.jmsl.score.Tempo;
import com.softsynth.jmsl.util.TimeSignature;

/** The tempo and time signature of one measure. */
public class TempoTimeSignatureHolder {
    private final Tempo tempo;
    private final TimeSignature timeSignature;

    public TempoTimeSignatureHolder(Tempo tempo, TimeSignature timeSignature) {
        this.tempo = tempo;
        this.timeSignature = timeSignature;
    }

    public Tempo getTempo() { return tempo; }

    public TimeSignature getTimeSignature() { return timeSignature; }
}
