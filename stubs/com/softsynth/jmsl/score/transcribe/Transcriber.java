// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transcribe;

import com.softsynth.jmsl.MusicShape;
import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NoteFactory;
import com.softsynth.jmsl.score.Score;
import com.softsynth.jmsl.score.Track;
import java.util.Vector;

/**
 * Writes a shape of timed events (onset in s, pitch, amplitude, hold in s) into a score as notes,
 * from its current measure, staff and track, over the measures that the tempo and time signature
 * holders describe (one per measure).
 */
public class Transcriber {
    private Score score;
    private MusicShape source;
    private Vector tempoTimeSignatures = new Vector();
    private boolean extendLastHoldTime;
    private final Vector listeners = new Vector();
    private double[] barBeats, barSecs;
    private Vector lastNotes = new Vector();

    public void setScore(Score s) { score = s; }

    public void setSourceMusicShape(MusicShape ms) { source = ms; }

    public void setTempoTimeSignatures(Vector v) { tempoTimeSignatures = v; }

    public void setExtendLastHoldTime(boolean b) { extendLastHoldTime = b; }

    public void addTranscriberListener(TranscriberListener l) { listeners.add(l); }

    /**
     * Onsets and ends are rounded to the finest subdivision of the beat division schemes. A note
     * lasts until the next later onset, unless it sounds for less than half of that time: then it
     * keeps its hold and a rest fills the gap; the last note is followed by a rest to its bar line,
     * or with extend-last-hold on, sounds to it. Elements with the same onset make a chord; a note
     * over a bar line is split and tied. Elements past the last measure go to the listeners as a
     * carried-over shape, times from that bar line.
     */
    public void transcribe() throws SearchPathListExpansionException, ElementMissedException {
        double step = BeatDivisionSchemeList.finestDivision();
        if (step <= 0) {
            throw new SearchPathListExpansionException("no beat division scheme");
        }
        int n = tempoTimeSignatures.size();
        barBeats = new double[n + 1];
        barSecs = new double[n + 1];
        for (int i = 0; i < n; i++) {
            TempoTimeSignatureHolder h = (TempoTimeSignatureHolder) tempoTimeSignatures.get(i);
            barBeats[i + 1] = barBeats[i] + h.getTimeSignature().getBeats();
            barSecs[i + 1] = barSecs[i] + h.getTimeSignature().getBeats() * h.getTempo().getTimeStretch();
        }
        if (n == 0) {
            carryOver(0);
            return;
        }
        double pos = 0, prevOn = -1;
        for (int k = 0; k < source.size(); k++) {
            double[] e = source.get(k);
            double on = round(beats(e[0]), step);
            if (e[0] < 0 || on < prevOn) {
                throw new ElementMissedException("element " + k + " at " + e[0] + " s is before the start or the element before it");
            }
            if (on == prevOn) {
                for (int i = 0; i < lastNotes.size(); i++) {
                    Note note = (Note) lastNotes.get(i);
                    note.addInterval((float) (e[1] - note.getPitchData()));
                }
                continue;
            }
            if (on >= barBeats[n]) {
                put(pos, barBeats[n] - pos, null);
                carryOver(k);
                return;
            }
            prevOn = on;
            int next = k + 1;
            while (next < source.size() && round(beats(source.get(next, 0)), step) <= on) {
                next++;
            }
            double hold = beats(e[0] + e[3]) - beats(e[0]);
            double len = Math.max(step, round(on + hold, step) - on);
            if (next < source.size() && len * 2 >= round(beats(source.get(next, 0)), step) - on) {
                len = round(beats(source.get(next, 0)), step) - on;
            } else if (next == source.size() && extendLastHoldTime) {
                len = hold = barAfter(on + len - 1e-9) - on;
            }
            put(pos, on - pos, null);
            put(on, len, new double[] {0, e[1], e[2], hold});
            pos = Math.min(on + len, barBeats[n]);
        }
        put(pos, barAfter(pos - 1e-9) - pos, null);
    }

    private static double round(double beats, double step) {
        return Math.round(beats / step) * step;
    }

    /** Beats from the first measure's start of a time in seconds from there. */
    private double beats(double secs) {
        int m = 0;
        while (m < barSecs.length - 2 && secs >= barSecs[m + 1]) {
            m++;
        }
        double span = barSecs[m + 1] - barSecs[m];
        return barBeats[m] + (span > 0 ? (secs - barSecs[m]) * (barBeats[m + 1] - barBeats[m]) / span : 0);
    }

    /** The first bar line after beat b (b itself when it is past the last). */
    private double barAfter(double b) {
        for (int i = 0; i < barBeats.length; i++) {
            if (barBeats[i] > b) {
                return barBeats[i];
            }
        }
        return b;
    }

    /** Writes a note of this data (a rest when null) at beat at, split and tied at bar lines, up to the last measure. */
    private void put(double at, double len, double[] data) {
        if (data != null) {
            lastNotes = new Vector();
        }
        for (int m = 0; m + 1 < barBeats.length && len > 1e-9; m++) {
            if (at >= barBeats[m + 1] - 1e-9) {
                continue;
            }
            double part = Math.min(len, barBeats[m + 1] - at);
            Note note = NoteFactory.makeNote(part);
            if (data == null) {
                note.setRest(true);
            } else {
                note.setData(new double[] {part, data[1], data[2], len > part ? part : Math.max(0, data[3])});
                data[3] -= part;
                note.setTiedOut(len > part + 1e-9 && m + 2 < barBeats.length);
                lastNotes.add(note);
            }
            Track track = score.getMeasure(score.getCurrentMeasureNumber() + m).getStaff(score.getCurrentStaffNumber())
                    .getTrack(score.getCurrentTrackNumber());
            track.addNote(note);
            for (int i = 0; i < listeners.size(); i++) {
                ((TranscriberListener) listeners.get(i)).noteAdded(score, note);
            }
            at += part;
            len -= part;
        }
    }

    /** Hands the elements from index k on to the listeners, times from the last bar line. */
    private void carryOver(int k) {
        MusicShape rest = new MusicShape(source.getDimensionNameSpace());
        for (int i = k; i < source.size(); i++) {
            rest.add(source.get(i));
            rest.get(rest.size() - 1)[0] -= barSecs[barSecs.length - 1];
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((TranscriberListener) listeners.get(i)).notifyCarriedOverMusicShape(score,
                    score.getCurrentMeasureNumber() + barBeats.length - 1, rest);
        }
    }
}
