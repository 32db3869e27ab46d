// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import com.softsynth.jmsl.Instrument;
import java.awt.geom.Point2D;
import java.io.PrintWriter;
import java.util.Vector;

/** One staff of a measure: its tracks, clef, key signature, instrument and spacing. */
public class Staff {
    public static final int NUM_TRACKS = 4;

    private final Vector tracks = new Vector();
    private Measure measure;
    public Clef clef = Clef.TREBLE_CLEF;
    public KeySignature keySignature = new KeySignature();
    public int instrumentIndex;
    public boolean insIndexSetByHand;
    public Instrument instrument;
    public double spaceAbove = 40, spaceBelow = 40;
    public boolean staffLinesVisible = true;
    public Vector userBeans = new Vector();
    public Point2D drawingAnchor = new Point2D.Double();

    public Staff(Measure measure) {
        this.measure = measure;
        for (int i = 0; i < NUM_TRACKS; i++) {
            tracks.add(new Track(this));
        }
    }

    public Measure getMeasure() { return measure; }

    void setMeasure(Measure m) { measure = m; }

    public int getStaffIndex() { return measure.indexOf(this); }

    /** Number of tracks. */
    public int size() { return tracks.size(); }

    public int indexOf(Track t) { return tracks.indexOf(t); }

    /** The track at index, or null past the end. */
    public Track getTrack(int index) { return index >= 0 && index < tracks.size() ? (Track) tracks.get(index) : null; }

    public Clef getClef() { return clef; }

    public void setClef(Clef clef) { this.clef = clef; }

    public KeySignature getKeySignature() { return keySignature; }

    public void setKeySignature(KeySignature k) { keySignature = k; }

    public int getInstrumentIndex() { return instrumentIndex; }

    public void setInstrumentIndex(int i) { instrumentIndex = i; }

    public boolean getInsIndexSetByHand() { return insIndexSetByHand; }

    public void setInsIndexSetByHand(boolean b) { insIndexSetByHand = b; }

    public Instrument getInstrument() { return instrument; }

    public void setInstrument(Instrument ins) { instrument = ins; }

    public double getSpaceAbove() { return spaceAbove; }

    public void setSpaceAbove(double s) { spaceAbove = s; }

    public double getSpaceBelow() { return spaceBelow; }

    public void setSpaceBelow(double s) { spaceBelow = s; }

    public void addUserBean(Object bean) { userBeans.add(bean); }

    public Vector getUserBeans() { return userBeans; }

    public Point2D getDrawingAnchor() { return drawingAnchor; }

    public void writeStaffPropertiesXML(PrintWriter pw) { ScoreXML.openStaff(pw, this); }

    public void closeStaffPropertiesXML(PrintWriter pw) { ScoreXML.closeStaff(pw); }
}
