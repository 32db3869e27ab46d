// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.util;

import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.Track;

/** Beams a track's short notes: those shorter than a beat, one beat at a time. */
public class AutoBeamer {
    private final Track track;

    public AutoBeamer(Track track) { this.track = track; }

    public void autobeam() {
        for (int i = 0; i < track.size(); i++) {
            track.getNote(i).setBeamedOut(beams(track.getNote(i)));
        }
    }

    /** Whether the note (an interval: its chord) and the next in its track are short notes in one beat. */
    public static boolean beams(Note note) {
        Note n = note.getHandle();
        Track t = n.getTrack();
        int i = t.indexOf(n);
        Note next = t.getNote(i + 1);
        double start = 0;
        for (int k = 0; k < i; k++) {
            start += t.getNote(k).getDurationData();
        }
        double end = start + n.getDurationData() + (next == null ? 0 : next.getDurationData());
        return next != null && !n.isRest() && !next.isRest() && n.getDurationData() < 1 && next.getDurationData() < 1
                && end <= Math.floor(start + 1e-9) + 1 + 1e-9;
    }
}
