// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.midi;

import com.softsynth.jmsl.score.Measure;
import com.softsynth.jmsl.score.Score;
import com.softsynth.jmsl.score.ScoreCollection;
import com.softsynth.jmsl.score.util.HyperTimePlayback;
import java.io.File;
import java.io.IOException;
import java.util.Vector;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/** Writes a score as a standard MIDI file: one track per staff, tempo and time signature events in the first. */
public class WriteScoreMidiFile {
    static final int PPQ = 480;
    private Score score;

    public void setScore(Score s) { score = s; }

    /** Writes the file, then plays the score at hyper speed so that its start and stop playables run. */
    public void write(String fileName) throws IOException {
        try {
            Sequence seq = new Sequence(Sequence.PPQ, PPQ);
            for (int s = 0; s < score.getNumStaves(); s++) {
                seq.createTrack();
            }
            Track first = seq.getTracks()[0];
            double beat = 0;
            for (int i = 0; i < score.size(); i++) {
                Measure m = score.getMeasure(i), before = score.getMeasure(i - 1);
                long tick = Math.round(beat * PPQ);
                if (before == null || before.getTempo().getTempo() != m.getTempo().getTempo()) {
                    int mpq = (int) Math.round(60e6 / m.getTempo().getTempo());
                    first.add(event(new MetaMessage(0x51, new byte[] {(byte) (mpq >> 16), (byte) (mpq >> 8), (byte) mpq}, 3), tick));
                }
                if (before == null || before.getTimeSig().getBeats() != m.getTimeSig().getBeats()
                        || before.getTimeSig().getDenominator() != m.getTimeSig().getDenominator()) {
                    int log2 = Integer.numberOfTrailingZeros(m.getTimeSig().getDenominator());
                    first.add(event(new MetaMessage(0x58, new byte[] {(byte) m.getTimeSig().getNumerator(), (byte) log2, 24, 8}, 4), tick));
                }
                beat += m.getTimeSig().getBeats();
            }
            Vector events = score.getScoreCollection().events(0, 0, score.size() - 1, true);
            for (int i = 0; i < events.size(); i++) {
                ScoreCollection.Event e = (ScoreCollection.Event) events.get(i);
                double[] d = e.note.getData();
                int staff = e.note.getStaffIndex(), pitch = clip(d[1], 0), velocity = clip(d[2] * 127, 1);
                long on = Math.round(e.time * PPQ), off = on + Math.max(1, Math.round(d[3] * PPQ));
                seq.getTracks()[staff].add(event(new ShortMessage(ShortMessage.NOTE_ON, staff % 16, pitch, velocity), on));
                seq.getTracks()[staff].add(event(new ShortMessage(ShortMessage.NOTE_OFF, staff % 16, pitch, 0), off));
            }
            MidiSystem.write(seq, 1, new File(fileName));
        } catch (InvalidMidiDataException e) {
            throw new IOException(e);
        }
        HyperTimePlayback playback = new HyperTimePlayback();
        playback.setScore(score);
        playback.playScoreAtHyperSpeed();
    }

    private static int clip(double v, int low) { return (int) Math.max(low, Math.min(127, Math.round(v))); }

    private static MidiEvent event(MidiMessage m, long tick) { return new MidiEvent(m, tick); }
}
