// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import com.softsynth.jmsl.Instrument;
import com.softsynth.jmsl.Playable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/** The score as a playable collection: its start and stop playables and behaviour. */
public class ScoreCollection {
    private final Score score;
    private final Vector startPlayables = new Vector();
    private final Vector stopPlayables = new Vector();
    private final ScoreCollectionBehavior behavior = new ScoreCollectionBehavior();

    /** A note due to play: its time, seconds per beat, measure index and the instrument of its staff. */
    public static class Event {
        public final double time, stretch;
        public final Note note;
        public final int measure;
        public final Instrument instrument;

        Event(double time, double stretch, Note note, int measure, Instrument instrument) {
            this.time = time;
            this.stretch = stretch;
            this.note = note;
            this.measure = measure;
            this.instrument = instrument;
        }
    }

    public ScoreCollection(Score score) { this.score = score; }

    public void addStartPlayable(Playable p) { startPlayables.add(p); }

    public void removeStartPlayable(Playable p) { startPlayables.remove(p); }

    public void addStopPlayable(Playable p) { stopPlayables.add(p); }

    public void removeStopPlayable(Playable p) { stopPlayables.remove(p); }

    public Object getBehavior() { return behavior; }

    /** Length of a measure by its time signature, in seconds by its tempo, or in beats. */
    private static double length(Measure m, boolean inBeats) {
        return m.getTimeSig().getBeats() * (inBeats ? 1 : m.getTempo().getTimeStretch());
    }

    /**
     * The notes (not rests; chords with their intervals) of measures from..to in time order, the
     * first measure starting at time; a measure starts where the one before ends, a note where
     * the notes before it in its track end. Times in seconds, or in beats when inBeats.
     */
    public Vector events(double time, int from, int to, boolean inBeats) {
        Vector events = new Vector();
        for (int i = from; i <= to && i < score.size(); i++) {
            Measure m = score.getMeasure(i);
            double stretch = m.getTempo().getTimeStretch();
            for (int s = 0; s < m.size(); s++) {
                Staff staff = m.getStaff(s);
                for (int k = 0; k < staff.size(); k++) {
                    double t = time;
                    Track track = staff.getTrack(k);
                    for (int n = 0; n < track.size(); n++) {
                        Note note = track.getNote(n);
                        if (!note.isRest() && staff.getInstrument() != null) {
                            events.add(new Event(t, stretch, note, i, staff.getInstrument()));
                            for (int v = 0; v < note.getIntervals().size(); v++) {
                                events.add(new Event(t, stretch, (Note) note.getIntervals().get(v), i, staff.getInstrument()));
                            }
                        }
                        t += note.getDurationData() * (inBeats ? 1 : stretch);
                    }
                }
            }
            time += length(m, inBeats);
        }
        Collections.sort(events, new Comparator() {
            public int compare(Object a, Object b) { return Double.compare(((Event) a).time, ((Event) b).time); }
        });
        return events;
    }

    /**
     * Plays measures from..to from time: runs the start playables, plays each note through its
     * staff's instrument with its time, the time stretch and its data, then runs the stop
     * playables at the end. With a panel it waits in real time for each note (seconds); without
     * one it plays all at once, times in beats. Answers the end time.
     */
    public double play(double time, int from, int to, ScoreControlPanel panel) {
        Object[] starts = startPlayables.toArray();
        for (int i = 0; i < starts.length; i++) {
            ((Playable) starts[i]).play(time, this);
        }
        double end = time;
        for (int i = from; i <= to && i < score.size(); i++) {
            end += length(score.getMeasure(i), panel == null);
        }
        Vector events = events(time, from, to, panel == null);
        boolean on = true;
        for (int i = 0; on && i < events.size(); i++) {
            Event e = (Event) events.get(i);
            on = panel == null || panel.due(e.time, e);
            if (on) {
                e.instrument.play(e.time, e.stretch, e.note.getData());
            }
        }
        if (on && panel != null) {
            panel.due(end, null);
        }
        Object[] stops = stopPlayables.toArray();
        for (int i = 0; i < stops.length; i++) {
            ((Playable) stops[i]).play(end, this);
        }
        return end;
    }
}
