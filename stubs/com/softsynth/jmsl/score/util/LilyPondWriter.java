// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.util;

import com.softsynth.jmsl.score.Measure;
import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.Score;
import com.softsynth.jmsl.score.Staff;
import com.softsynth.jmsl.score.Track;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/** Writes a LilyPond file of a score: a staff per staff, a voice per track that holds notes. */
public class LilyPondWriter {
    private static final String[] NAMES = {"c", "cis", "d", "dis", "e", "f", "fis", "g", "gis", "a", "ais", "b"};
    private static final String[] KEYS = {"ces", "ges", "des", "aes", "ees", "bes", "f", "c", "g", "d", "a", "e", "b", "fis", "cis"};
    private final Score score;
    private final File file;

    public LilyPondWriter(Score score, File file) {
        this.score = score;
        this.file = file;
    }

    public void write() throws IOException {
        PrintWriter w = new PrintWriter(new FileWriter(file));
        w.println("\\version \"2.18.2\"");
        w.println("\\header { title = \"" + String.valueOf(score.getName()).replace("\"", "\\\"") + "\" }");
        w.println("\\score { <<");
        for (int s = 0; s < score.getNumStaves(); s++) {
            w.println("\\new Staff <<");
            for (int k = 0; k < Staff.NUM_TRACKS; k++) {
                boolean used = k == 0;
                for (int i = 0; i < score.size(); i++) {
                    used |= score.getMeasure(i).getStaff(s).getTrack(k).size() > 0;
                }
                if (used) {
                    w.print("\\new Voice {");
                    for (int i = 0; i < score.size(); i++) {
                        w.print(measure(score.getMeasure(i), score.getMeasure(i - 1), s, k));
                    }
                    w.println(" }");
                }
            }
            w.println(">>");
        }
        w.println(">> }");
        w.close();
    }

    private static String measure(Measure m, Measure before, int s, int k) {
        Staff staff = m.getStaff(s), was = before == null ? null : before.getStaff(s);
        StringBuilder b = new StringBuilder();
        if (was == null || was.getClef() != staff.getClef()) {
            b.append(" \\clef ").append(staff.getClef().getName());
        }
        if (was == null || fifths(was) != fifths(staff)) {
            b.append(" \\key ").append(KEYS[Math.max(0, Math.min(14, fifths(staff) + 7))]).append(" \\major");
        }
        if (before == null || before.getTimeSig().getBeats() != m.getTimeSig().getBeats()
                || before.getTimeSig().getDenominator() != m.getTimeSig().getDenominator()) {
            b.append(" \\time ").append(m.getTimeSig().getNumerator()).append('/').append(m.getTimeSig().getDenominator());
        }
        if (s == 0 && k == 0 && (before == null || before.getTempo().getTempo() != m.getTempo().getTempo())) {
            b.append(" \\tempo 4 = ").append(Math.round(m.getTempo().getTempo()));
        }
        b.append(m.repeatStart ? " \\bar \".|:\"" : "");
        Track track = staff.getTrack(k);
        for (int n = 0; n < track.size(); n++) {
            Note note = track.getNote(n);
            String pitches = pitch(note);
            for (int v = 0; v < note.getIntervals().size(); v++) {
                pitches += " " + pitch((Note) note.getIntervals().get(v));
            }
            b.append(' ').append(note.isRest() ? "r" : note.isChord() ? "<" + pitches + ">" : pitches)
                    .append(duration(note.getDurationData())).append(note.tiedOut ? "~" : "");
        }
        if (track.size() == 0) {
            b.append(k == 0 ? " r1*" : " s1*").append(m.getTimeSig().getNumerator()).append('/').append(m.getTimeSig().getDenominator());
        }
        String[] bars = {" |", " \\bar \"\"", " \\bar \"||\"", " \\bar \"|.\""};
        return b.append(m.repeatEnd ? " \\bar \":|.\"" : bars[m.barType]).toString();
    }

    /** Sharps (positive) or flats (negative) of the staff's key signature. */
    private static int fifths(Staff staff) {
        return staff.getKeySignature().getNumAccidentals() * (staff.getKeySignature().getKeySignatureType() == 1 ? -1 : 1);
    }

    private static String pitch(Note note) {
        int p = (int) Math.round(note.getPitchData()), octave = Math.floorDiv(p, 12) - 4;
        String marks = octave > 0 ? "''''''''''".substring(0, Math.min(10, octave)) : ",,,,,,,,,,".substring(0, Math.min(10, -octave));
        return NAMES[Math.floorMod(p, 12)] + marks;
    }

    /** A duration in beats: a plain or dotted length, else a quarter scaled by a fraction. */
    private static String duration(double beats) {
        for (int d = 1; d <= 64; d *= 2) {
            for (int dots = 0; dots < 3; dots++) {
                if (Math.abs(4.0 / d * (2 - Math.pow(0.5, dots)) - beats) < 1e-6) {
                    return d + "..".substring(0, dots);
                }
            }
        }
        long n = Math.round(beats * 960), g = java.math.BigInteger.valueOf(n).gcd(java.math.BigInteger.valueOf(960)).longValue();
        return "4*" + n / Math.max(1, g) + "/" + 960 / Math.max(1, g);
    }

    /** True when a track of a measure holds notes that do not fill its time signature. */
    public boolean durationErrorsInScore() {
        for (int i = 0; i < score.size(); i++) {
            Measure m = score.getMeasure(i);
            for (int s = 0; s < m.size(); s++) {
                for (int k = 0; k < m.getStaff(s).size(); k++) {
                    Track t = m.getStaff(s).getTrack(k);
                    if (t.size() > 0 && Math.abs(t.getDuration() - m.getTimeSig().getBeats()) > 1e-6) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** True when repeat starts and ends do not pair: an end with no open start, a start in an open repeat, or one left open. */
    public boolean unbalancedRepeatsErrorsInScore() {
        boolean open = false;
        for (int i = 0; i < score.size(); i++) {
            Measure m = score.getMeasure(i);
            if (m.repeatStart && open || m.repeatEnd && !open && !m.repeatStart) {
                return true;
            }
            open = (open || m.repeatStart) && !m.repeatEnd;
        }
        return open;
    }
}
