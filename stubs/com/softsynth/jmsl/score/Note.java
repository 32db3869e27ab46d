// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * A note or rest: its data array (duration in beats, pitch, amplitude, hold) and every notation
 * property that the editor sets. A chord is a note with intervals; each interval knows its handle.
 */
public class Note {
    /** Quarter-note durations that DurationTransform indexes. */
    public static final double[] DURATIONS = {4, 3, 2, 1.5, 1, 0.75, 0.5, 0.25, 0.125};

    public double[] data;
    public boolean rest;
    public int dots;
    public int tuplet;
    public boolean tiedOut, beamedOut, slurredOut, crescOut, decrescOut, glissOut;
    public boolean ottavaAlta, ottavaBassa;
    public Vector marks = new Vector();
    public int dynamic = -1;
    public int accPref;
    public boolean altEnharmonicSpelling;
    public Color noteheadColor = Color.black;
    public boolean visible = true, noteheadVisible = true, stemVisible = true;
    public int stemDirection = -1;
    public int noteheadType;
    public int lyricLevel;
    public String text;
    public int textOffsetX, textOffsetY;
    public Vector userBeans = new Vector();
    public Vector intervals = new Vector();
    public Vector graceNotes = new Vector();
    public Note handle;
    public transient boolean selected;
    public Track track;
    public Point2D drawingAnchor = new Point2D.Double();

    public Note(double[] data) { this.data = data; }

    public double[] getData() { return data; }

    public void setData(double[] data) { this.data = data; }

    public double getDurationData() { return data[0]; }

    public double getPitchData() { return data[1]; }

    public void setDurationData(float v) { data[0] = v; }

    public void setPitchData(float v) { data[1] = v; }

    public void setVelData(float v) { data[2] = v; }

    public void setHoldData(float v) { data[3] = v; }

    public boolean isRest() { return rest; }

    public void setRest(boolean rest) { this.rest = rest; }

    public void setNumDots(int dots) { this.dots = dots; }

    public void setTiedOut(boolean b) { tiedOut = b; }

    public void setBeamedOut(boolean b) { beamedOut = b; }

    public void setSlurredOut(boolean b) { slurredOut = b; }

    public void setCrescOut(boolean b) { crescOut = b; }

    public void setDecrescOut(boolean b) { decrescOut = b; }

    public void setGlissOut(boolean b) { glissOut = b; }

    public void set8va(boolean b) { ottavaAlta = b; }

    public void set8vb(boolean b) { ottavaBassa = b; }

    public void addMark(int mark) { marks.add(Integer.valueOf(mark)); }

    public void setDynamic(int level) { dynamic = level; }

    public void setAccPref(int pref) { accPref = pref; }

    public void setAltEnharmonicSpelling(boolean b) { altEnharmonicSpelling = b; }

    public void setNoteheadColor(Color c) { noteheadColor = c; }

    public void setText(String text) { this.text = text; }

    public void setTextOffsetX(int x) { textOffsetX = x; }

    public void setTextOffsetY(int y) { textOffsetY = y; }

    public void setSelected(boolean b) { selected = b; }

    public void addUserBean(Object bean) { userBeans.add(bean); }

    public Vector getUserBeans() { return userBeans; }

    public Point2D getDrawingAnchor() { return drawingAnchor; }

    // ---- chords ----

    public Vector getIntervals() { return intervals; }

    public boolean isChord() { return intervals.size() > 0; }

    public boolean isInterval() { return handle != null; }

    /** The chord root of an interval; a note that is no interval is its own handle. */
    public Note getHandle() { return handle != null ? handle : this; }

    /** Adds an interval (a note pitch semitones above this one) and returns it. */
    public Note addInterval(float semitones) {
        Note n = new Note((double[]) data.clone());
        n.data[1] = data[1] + semitones;
        NoteFactory.update(n);
        n.handle = this;
        n.track = track;
        intervals.add(n);
        return n;
    }

    /** Adds a grace note before this one: its duration, amplitude (level), hold (release), tie and dots. */
    public Note addGraceNote(double duration, double attack, double release, double level, boolean onset,
            boolean graceType, boolean fermata, boolean tie, boolean tremolo, int dots) {
        Note g = new Note(new double[] {duration, getPitchData(), level, release});
        g.track = track;
        g.tiedOut = tie;
        g.dots = dots;
        graceNotes.add(g);
        return g;
    }

    public void removeAllGraceNotes() { graceNotes.removeAllElements(); }

    // ---- place in the score ----

    public Track getTrack() { return track; }

    /** Index in the track (an interval answers its handle's). */
    public int getNoteIndex() { return getHandle().track == null ? -1 : getHandle().track.indexOf(getHandle()); }

    public int getStaffIndex() { return track.getStaff().getStaffIndex(); }

    public int getMeasureIndex() { return track.getStaff().getMeasure().getMeasureIndex(); }

    /** Staff position counted in steps (lines and spaces) above the middle line of the clef. */
    public int getLevel() {
        Clef clef = track == null ? Clef.TREBLE_CLEF : track.getStaff().getClef();
        return diatonic(getPitchData()) - diatonic(clef.getMiddlePitch());
    }

    private static int diatonic(double pitch) {
        int p = (int) Math.round(pitch);
        int[] step = {0, 0, 1, 1, 2, 3, 3, 4, 4, 5, 5, 6};
        return Math.floorDiv(p, 12) * 7 + step[Math.floorMod(p, 12)];
    }

    /** The next note in this track, or the first of the same track in the following measures. */
    public Note nextNote() {
        Note n = getHandle();
        int i = n.getNoteIndex();
        if (i + 1 < n.track.size()) {
            return n.track.getNote(i + 1);
        }
        Score score = n.track.getStaff().getMeasure().getScore();
        for (int m = n.getMeasureIndex() + 1; m < score.size(); m++) {
            Track t = score.getMeasure(m).getStaff(n.getStaffIndex()).getTrack(n.track.getTrackIndex());
            if (t.size() > 0) {
                return t.getNote(0);
            }
        }
        return null;
    }

    /** The previous note in this track, or the last of the same track in the measures before. */
    public Note prevNote() {
        Note n = getHandle();
        int i = n.getNoteIndex();
        if (i > 0) {
            return n.track.getNote(i - 1);
        }
        Score score = n.track.getStaff().getMeasure().getScore();
        for (int m = n.getMeasureIndex() - 1; m >= 0; m--) {
            Track t = score.getMeasure(m).getStaff(n.getStaffIndex()).getTrack(n.track.getTrackIndex());
            if (t.size() > 0) {
                return t.getNote(t.size() - 1);
            }
        }
        return null;
    }

    /** A copy with every property, intervals and grace notes but its place in the score. */
    public Note copy() {
        Note c = new Note((double[]) data.clone());
        java.lang.reflect.Field[] f = ScoreXML.fields(Note.class);
        try {
            for (int i = 0; i < f.length; i++) {
                f[i].set(c, f[i].get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        c.marks.addAll(marks);
        c.userBeans.addAll(userBeans);
        for (int i = 0; i < intervals.size(); i++) {
            Note n = ((Note) intervals.get(i)).copy();
            n.handle = c;
            c.intervals.add(n);
        }
        for (int i = 0; i < graceNotes.size(); i++) {
            c.graceNotes.add(((Note) graceNotes.get(i)).copy());
        }
        return c;
    }

    // ---- XML ----

    public void writeXML(PrintWriter pw) throws IOException { writeXML(pw, true); }

    /** Writes this note; with intervals true its intervals and grace notes too. */
    public void writeXML(PrintWriter pw, boolean withIntervals) throws IOException {
        ScoreXML.writeNote(pw, this, withIntervals);
    }
}
