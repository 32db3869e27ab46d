// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.util;

import com.softsynth.jmsl.score.Clef;
import com.softsynth.jmsl.score.Measure;
import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.Score;
import com.softsynth.jmsl.score.Staff;
import com.softsynth.jmsl.score.Track;
import java.io.PrintWriter;
import java.util.Arrays;

/** Writes a MusicXML partwise document of a score: a part per staff, a voice per track. */
public class MusicXMLWriter {
    private static final int DIVISIONS = 480;
    private static final String[][] CLEFS = {{"G", "2"}, {"C", "3"}, {"C", "4"}, {"F", "4"}, {"percussion", "3"}};
    private final Score score;
    private final PrintWriter writer;

    public MusicXMLWriter(Score score, PrintWriter writer) {
        this.score = score;
        this.writer = writer;
    }

    public void write() {
        PrintWriter w = writer;
        w.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        w.println("<!DOCTYPE score-partwise PUBLIC \"-//Recordare//DTD MusicXML 3.1 Partwise//EN\" \"http://www.musicxml.org/dtds/partwise.dtd\">");
        w.println("<score-partwise version=\"3.1\">");
        w.println("<work><work-title>" + escape(score.getName()) + "</work-title></work>");
        w.println("<part-list>");
        for (int s = 0; s < score.getNumStaves(); s++) {
            Staff staff = score.getMeasure(0).getStaff(s);
            String name = staff.getInstrument() == null ? "Staff " + (s + 1) : staff.getInstrument().getName();
            w.println("<score-part id=\"P" + (s + 1) + "\"><part-name>" + escape(name) + "</part-name></score-part>");
        }
        w.println("</part-list>");
        for (int s = 0; s < score.getNumStaves(); s++) {
            w.println("<part id=\"P" + (s + 1) + "\">");
            for (int i = 0; i < score.size(); i++) {
                Measure m = score.getMeasure(i);
                Staff staff = m.getStaff(s);
                int fifths = staff.getKeySignature().getNumAccidentals() * (staff.getKeySignature().getKeySignatureType() == 1 ? -1 : 1);
                String[] clef = CLEFS[Math.max(0, Arrays.asList(Clef.ALL).indexOf(staff.getClef()))];
                w.println("<measure number=\"" + (i + 1) + "\"><attributes><divisions>" + DIVISIONS + "</divisions><key><fifths>"
                        + fifths + "</fifths></key><time><beats>" + m.getTimeSig().getNumerator() + "</beats><beat-type>"
                        + m.getTimeSig().getDenominator() + "</beat-type></time><clef><sign>" + clef[0] + "</sign><line>"
                        + clef[1] + "</line></clef></attributes>");
                long written = 0;
                for (int k = 0; k < staff.size(); k++) {
                    Track track = staff.getTrack(k);
                    if (written > 0 && track.size() > 0) {
                        w.println("<backup><duration>" + written + "</duration></backup>");
                    }
                    written = 0;
                    for (int n = 0; n < track.size(); n++) {
                        Note note = track.getNote(n);
                        written += note(note, k, false);
                        for (int v = 0; v < note.getIntervals().size(); v++) {
                            note((Note) note.getIntervals().get(v), k, true);
                        }
                    }
                    if (k == 0 && track.size() == 0) {
                        written = Math.round(m.getTimeSig().getBeats() * DIVISIONS);
                        w.println("<note><rest measure=\"yes\"/><duration>" + written + "</duration><voice>1</voice></note>");
                    }
                }
                w.println("</measure>");
            }
            w.println("</part>");
        }
        w.println("</score-partwise>");
        w.flush();
    }

    /** Writes a note of voice k (its handle's duration and ties); answers its duration in divisions. */
    private long note(Note note, int k, boolean chord) {
        Note handle = note.getHandle();
        long duration = Math.round(handle.getDurationData() * DIVISIONS);
        StringBuilder b = new StringBuilder("<note>").append(chord ? "<chord/>" : "");
        if (handle.isRest()) {
            b.append("<rest/>");
        } else {
            int p = (int) Math.round(note.getPitchData());
            int alter = "010100101010".charAt(Math.floorMod(p, 12)) - '0';
            b.append("<pitch><step>").append("CCDDEFFGGAAB".charAt(Math.floorMod(p, 12))).append("</step>")
                    .append(alter == 0 ? "" : "<alter>1</alter>").append("<octave>").append(Math.floorDiv(p, 12) - 1)
                    .append("</octave></pitch>");
        }
        b.append("<duration>").append(duration).append("</duration>");
        Note before = handle.prevNote();
        b.append(before != null && before.tiedOut ? "<tie type=\"stop\"/>" : "").append(handle.tiedOut ? "<tie type=\"start\"/>" : "");
        writer.println(b.append("<voice>").append(k + 1).append("</voice></note>"));
        return duration;
    }

    private static String escape(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
