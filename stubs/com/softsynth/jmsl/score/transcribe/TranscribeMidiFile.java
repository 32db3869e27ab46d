// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transcribe;

import com.softsynth.jmsl.MusicShape;
import com.softsynth.jmsl.score.Measure;
import com.softsynth.jmsl.score.Score;
import com.softsynth.jmsl.score.ScoreCanvas;
import java.io.File;
import java.io.IOException;
import java.util.TreeMap;
import java.util.Vector;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Reads a standard MIDI file into a new score: measures by its time signature and tempo events,
 * one staff per track that holds notes, written by the Transcriber.
 */
public class TranscribeMidiFile {
    private final String fileName;
    private ScoreCanvas canvas;

    public TranscribeMidiFile(String fileName) { this.fileName = fileName; }

    public void setScoreCanvas(ScoreCanvas c) { canvas = c; }

    public Score transcribe() throws IOException {
        Sequence seq;
        try {
            seq = MidiSystem.getSequence(new File(fileName));
        } catch (InvalidMidiDataException e) {
            throw new IOException(e);
        }
        int ppq = seq.getResolution();
        TreeMap tempos = new TreeMap(), signatures = new TreeMap();
        tempos.put(Long.valueOf(0), Double.valueOf(120));
        signatures.put(Long.valueOf(0), new int[] {4, 4});
        Vector parts = new Vector();   // per track with notes: its notes as {on tick, pitch, velocity, off tick}
        long end = 0;
        for (int t = 0; t < seq.getTracks().length; t++) {
            Track track = seq.getTracks()[t];
            Vector notes = new Vector();
            TreeMap sounding = new TreeMap();
            for (int i = 0; i < track.size(); i++) {
                MidiEvent ev = track.get(i);
                Long tick = Long.valueOf(ev.getTick());
                if (ev.getMessage() instanceof MetaMessage) {
                    MetaMessage mm = (MetaMessage) ev.getMessage();
                    byte[] d = mm.getData();
                    if (mm.getType() == 0x51) {
                        int mpq = ((d[0] & 0xff) << 16) | ((d[1] & 0xff) << 8) | (d[2] & 0xff);   // microseconds per beat
                        tempos.put(tick, Double.valueOf(Math.round(60e9 / mpq) / 1000.0));
                    } else if (mm.getType() == 0x58) {
                        signatures.put(tick, new int[] {d[0], 1 << d[1]});
                    }
                } else if (ev.getMessage() instanceof ShortMessage) {
                    ShortMessage sm = (ShortMessage) ev.getMessage();
                    if (sm.getCommand() == ShortMessage.NOTE_ON || sm.getCommand() == ShortMessage.NOTE_OFF) {
                        Integer key = Integer.valueOf(sm.getChannel() * 128 + sm.getData1());
                        long[] open = (long[]) sounding.remove(key);
                        if (open != null) {
                            open[3] = ev.getTick();
                            end = Math.max(end, open[3]);
                        }
                        if (sm.getCommand() == ShortMessage.NOTE_ON && sm.getData2() > 0) {
                            open = new long[] {ev.getTick(), sm.getData1(), sm.getData2(), ev.getTick()};
                            sounding.put(key, open);
                            notes.add(open);
                            end = Math.max(end, open[0] + 1);
                        }
                    }
                }
            }
            if (notes.size() > 0) {
                parts.add(notes);
            }
        }
        Score score = new Score(Math.max(1, parts.size()), 640, 480, new File(fileName).getName(), canvas);
        Vector holders = new Vector();
        Vector startTicks = new Vector();
        for (long tick = 0; tick < end || score.size() == 0; ) {
            int[] sig = (int[]) signatures.floorEntry(Long.valueOf(tick)).getValue();
            Measure m = score.addMeasure(sig[0], sig[1]);
            m.setTempo(((Double) tempos.floorEntry(Long.valueOf(tick)).getValue()).doubleValue());
            holders.add(new TempoTimeSignatureHolder(m.getTempo(), m.getTimeSig()));
            startTicks.add(Long.valueOf(tick));
            tick += Math.round(m.getTimeSig().getBeats() * ppq);
        }
        Transcriber transcriber = new Transcriber();
        transcriber.setScore(score);
        transcriber.setTempoTimeSignatures(holders);
        for (int p = 0; p < parts.size(); p++) {
            MusicShape shape = new MusicShape(4);
            Vector notes = (Vector) parts.get(p);
            for (int i = 0; i < notes.size(); i++) {
                long[] n = (long[]) notes.get(i);
                double on = seconds(score, startTicks, n[0], ppq);
                shape.add(new double[] {on, n[1], n[2] / 127.0, seconds(score, startTicks, n[3], ppq) - on});
            }
            score.setCurrentMeasureNumber(0);
            score.setCurrentStaffNumber(p);
            transcriber.setSourceMusicShape(shape);
            try {
                transcriber.transcribe();
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        score.setCurrentStaffNumber(0);
        return score;
    }

    /** Seconds from the start of a tick, by the tempo of the measure holding it. */
    private static double seconds(Score score, Vector startTicks, long tick, int ppq) {
        double secs = 0;
        for (int i = 0; i < score.size(); i++) {
            long from = ((Long) startTicks.get(i)).longValue();
            long to = i + 1 < score.size() ? ((Long) startTicks.get(i + 1)).longValue() : Long.MAX_VALUE;
            secs += (Math.min(tick, to) - from) * score.getMeasure(i).getTempo().getTimeStretch() / ppq;
            if (tick <= to) {
                break;
            }
        }
        return secs;
    }
}
