// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import com.softsynth.jmsl.util.TimeSignature;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/** One measure: a staff per staff of the score, time signature, tempo, bar lines, repeats, width. */
public class Measure {
    public static final int BAR_SINGLE = 0, BAR_NONE = 1, BAR_DOUBLE = 2, BAR_PERIOD_DOUBLE = 3;

    private final Vector staves = new Vector();
    private Score score;
    public TimeSignature timeSig = new TimeSignature(4, 4);
    public Tempo tempo = new Tempo(60);
    public int barType = BAR_SINGLE;
    public boolean repeatStart, repeatEnd;
    public int numRepeats;
    public double width = 200;
    public boolean widthSetByHand;
    public String measureText = "";
    public int measureTextX, measureTextY;
    public double leftMargin = 20;
    public Vector userBeans = new Vector();
    public Point2D drawingAnchor = new Point2D.Double();

    public Measure(Score score, int numStaves) {
        this.score = score;
        for (int i = 0; i < numStaves; i++) {
            staves.add(new Staff(this));
        }
    }

    public Score getScore() { return score; }

    void setScore(Score s) { score = s; }

    public int getMeasureIndex() { return score.indexOf(this); }

    public int size() { return staves.size(); }

    public int indexOf(Staff s) { return staves.indexOf(s); }

    /** The staff at index, or null past the end. */
    public Staff getStaff(int index) { return index >= 0 && index < staves.size() ? (Staff) staves.get(index) : null; }

    public void insertStaff(Staff s, int index) {
        s.setMeasure(this);
        staves.insertElementAt(s, index);
    }

    public Staff removeStaff(int index) { return (Staff) staves.remove(index); }

    public TimeSignature getTimeSig() { return timeSig; }

    public void setTimeSig(int numerator, int denominator) { timeSig = new TimeSignature(numerator, denominator); }

    public Tempo getTempo() { return tempo; }

    public void setTempo(double bpm) { tempo = new Tempo(bpm); }

    public void setSingleBar() { barType = BAR_SINGLE; }

    public void setBarNone(boolean b) { barType = b ? BAR_NONE : BAR_SINGLE; }

    public void setDoubleBar(boolean b) { barType = b ? BAR_DOUBLE : BAR_SINGLE; }

    public void setPeriodDoubleBar(boolean b) { barType = b ? BAR_PERIOD_DOUBLE : BAR_SINGLE; }

    public void setRepeatStart(boolean b) { repeatStart = b; }

    public void setRepeatEnd(boolean b) { repeatEnd = b; }

    public void setNumRepeats(int n) { numRepeats = n; }

    public double getWidth() { return width; }

    public void setWidth(double w) { width = w; }

    public void setWidthSetByHand(boolean b) { widthSetByHand = b; }

    public void setMeasureText(String t) { measureText = t; }

    public void setMeasureTextX(int x) { measureTextX = x; }

    public void setMeasureTextY(int y) { measureTextY = y; }

    /** Room before the first note: clef, key and time signature. */
    public double getLeftMargin() { return leftMargin; }

    public double getNoteAreaWidth() { return width - leftMargin; }

    /** Recomputes the width from the notes, unless it was set by hand. */
    public void realign() { ScoreLayoutManager.realign(this); }

    public void addUserBean(Object bean) { userBeans.add(bean); }

    public Vector getUserBeans() { return userBeans; }

    public Point2D getDrawingAnchor() { return drawingAnchor; }

    public void writeXML(PrintWriter pw) throws IOException { ScoreXML.writeMeasure(pw, this); }

    public void writeMeasurePropertiesXML(PrintWriter pw) { ScoreXML.openMeasure(pw, this); }

    public void closeMeasurePropertiesXML(PrintWriter pw) { ScoreXML.closeMeasure(pw); }
}
