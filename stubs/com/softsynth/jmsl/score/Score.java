// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import com.softsynth.jmsl.DimensionNameSpace;
import com.softsynth.jmsl.Instrument;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * A score: measures of staves of tracks of notes, its orchestra, texts, layout and display
 * settings, the current and selected place, and the parts that edit, draw and play it.
 */
public class Score {
    /** Copy buffers shared by every score. */
    public static Vector auxCopyBuffer1 = new Vector();
    public static Vector auxCopyBuffer2 = new Vector();
    private static boolean sharedCanvas = true;
    private static double renderDelay;

    private final Vector measures = new Vector();
    private int numStaves;
    private String name, subtitle = "", composer = "", copyright = "";
    private Orchestra orchestra;
    private ScoreCanvas canvas;
    private int layoutWidth, layoutHeight;
    private final ScoreLayoutManager layoutManager = new ScoreLayoutManager(this);
    private final EditManager editManager = new EditManager(this);
    private final SelectionBuffer selectionBuffer = new SelectionBuffer(this);
    private final ScoreCollection scoreCollection = new ScoreCollection(this);
    private ScoreControlPanel controlPanel;
    private final Vector userBeans = new Vector();
    private final Vector layoutListeners = new Vector();
    private final Vector glyphRenderers = new Vector();
    private MusicCurveRenderer curveRenderer;
    private int currentMeasure, currentStaff, currentTrack;
    private Measure selectedMeasure;
    private Staff selectedStaff;
    private int sectionStart, sectionEnd = -1;
    private boolean renderAllowed = true, turnPages;
    public double leftMargin = 20, rightMargin = 20, topMargin = 40, topMarginOfFirstPage = 100, bottomMargin = 40;
    public int measureNumberOffset = 1;
    public boolean titleVisible = true, instrumentNamesVisible = true, sectionBracketsVisible, highlightSelectedStaff,
            timeSignaturesVisible = true, keySignaturesVisible = true, tempoVisible = true, staffNumbersVisible,
            measureNumbersVisible = true, drawAllMeasureNumbers, clefsVisible = true, drawCourtesyClefs = true;
    /** Staves whose ledger lines are hidden. */
    public final Vector ledgerLinesHidden = new Vector();

    public Score(int numStaves, int width, int height, String name, ScoreCanvas canvas) {
        this.numStaves = numStaves;
        this.name = name;
        layoutWidth = width;
        layoutHeight = height;
        layoutManager.setWidth(width);
        layoutManager.setHeight(height);
        setScoreCanvas(canvas);
    }

    // ---- canvas and drawing ----

    public static void useSharedCanvas(boolean b) { sharedCanvas = b; }

    public static void setRenderDelay(double d) { renderDelay = d; }

    public static double getRenderDelay() { return renderDelay; }

    public ScoreCanvas getScoreCanvas() { return canvas; }

    public void setScoreCanvas(ScoreCanvas c) {
        canvas = c;
        if (c instanceof ScoreCanvasAdapter) {
            ((ScoreCanvasAdapter) c).setScore(this);
        }
    }

    /** Makes the canvas this score's own. */
    public void ownCanvas() { setScoreCanvas(canvas); }

    public int getLayoutWidth() { return layoutWidth; }

    public void setLayoutWidth(int w) { layoutWidth = w; }

    public int getLayoutHeight() { return layoutHeight; }

    public void setLayoutHeight(int h) { layoutHeight = h; }

    public ScoreLayoutManager getScoreLayoutManager() { return layoutManager; }

    public void setRenderAllowed(boolean b) { renderAllowed = b; }

    public boolean isRenderAllowed() { return renderAllowed; }

    /** Draws the current page; answers how many measures it holds. */
    public int render() { return renderAllowed ? layoutManager.render(-1) : 0; }

    /** Draws the page that starts at measure m. */
    public void render(int m) {
        if (renderAllowed) {
            layoutManager.render(m);
        }
    }

    public void addScoreLayoutListener(ScoreLayoutListener l) { layoutListeners.add(l); }

    public Vector getScoreLayoutListeners() { return layoutListeners; }

    public Vector getMusicGlyphRenderers() { return glyphRenderers; }

    public void addMusicGlyphRenderer(Object r) { glyphRenderers.add(r); }

    public void setMusicCurveRenderer(MusicCurveRenderer r) { curveRenderer = r; }

    public MusicCurveRenderer getMusicCurveRenderer() { return curveRenderer; }

    // ---- measures and staves ----

    public int size() { return measures.size(); }

    /** The measure at index, or null past the end. */
    public Measure getMeasure(int index) { return index >= 0 && index < measures.size() ? (Measure) measures.get(index) : null; }

    public int indexOf(Measure m) { return measures.indexOf(m); }

    public Measure addMeasure() {
        Measure last = getMeasure(size() - 1);
        return last == null ? addMeasure(4, 4) : addMeasure(last.getTimeSig().getNumerator(), last.getTimeSig().getDenominator());
    }

    public Measure addMeasure(int numerator, int denominator) {
        Measure m = new Measure(this, numStaves);
        m.setTimeSig(numerator, denominator);
        Measure last = getMeasure(size() - 1);
        if (last != null) {
            m.setTempo(last.getTempo().getTempo());
        }
        insertMeasure(m, size());
        return m;
    }

    /** Inserts m at index; its staves take the clefs, keys and instruments of the measure before. */
    public void insertMeasure(Measure m, int index) {
        m.setScore(this);
        Measure model = getMeasure(index > 0 ? index - 1 : 0);
        measures.insertElementAt(m, index);
        for (int s = 0; model != null && s < m.size() && s < model.size(); s++) {
            Staff from = model.getStaff(s), to = m.getStaff(s);
            to.setClef(from.getClef());
            to.setKeySignature(from.getKeySignature());
            to.setInstrumentIndex(from.getInstrumentIndex());
            to.setInstrument(from.getInstrument());
            to.spaceAbove = from.spaceAbove;
            to.spaceBelow = from.spaceBelow;
        }
        if (selectedMeasure == null) {
            selectedMeasure = m;
            selectedStaff = m.getStaff(0);
        }
    }

    public Measure removeMeasure(int index) {
        Measure m = (Measure) measures.remove(index);
        if (m == selectedMeasure) {
            setSelectedMeasure(getMeasure(Math.min(index, size() - 1)));
        }
        currentMeasure = Math.min(currentMeasure, Math.max(0, size() - 1));
        return m;
    }

    public int getNumStaves() { return numStaves; }

    public int getNumTracksPerStaff() { return Staff.NUM_TRACKS; }

    /**
     * Puts these staves in at index of every measure (a new staff where there is none, playing the
     * orchestra's instrument at its index); the other staves keep their instruments and ledger lines.
     */
    public void insertStaff(int index, Staff[] staves) {
        for (int i = 0; i < size(); i++) {
            Staff staff = i < staves.length ? staves[i] : new Staff(getMeasure(i));
            if (staff.getInstrument() == null) {
                giveInstrument(staff);
            }
            getMeasure(i).insertStaff(staff, index);
        }
        numStaves++;
        shiftLedgerLinesHidden(index, 1);
    }

    /** Removes the staff at index from every measure; answers the removed staves. */
    public Staff[] deleteStaff(int index) {
        Staff[] removed = new Staff[size()];
        for (int i = 0; i < size(); i++) {
            removed[i] = getMeasure(i).removeStaff(index);
        }
        numStaves--;
        shiftLedgerLinesHidden(index, -1);
        currentStaff = Math.min(currentStaff, Math.max(0, numStaves - 1));
        if (selectedMeasure != null) {
            selectedStaff = selectedMeasure.getStaff(Math.min(index, numStaves - 1));
        }
        return removed;
    }

    /** Moves the hidden-ledger staff numbers from index on by step; a deleted staff's (step -1) goes. */
    private void shiftLedgerLinesHidden(int index, int step) {
        for (int i = ledgerLinesHidden.size() - 1; i >= 0; i--) {
            int s = ((Integer) ledgerLinesHidden.get(i)).intValue();
            if (step < 0 && s == index) {
                ledgerLinesHidden.remove(i);
            } else if (s >= index) {
                ledgerLinesHidden.set(i, Integer.valueOf(s + step));
            }
        }
    }

    public void setStaffLineVisible(int measureIndex, int staffIndex, boolean visible) {
        getMeasure(measureIndex).getStaff(staffIndex).staffLinesVisible = visible;
    }

    public void setLedgerLinesVisible(int staffIndex, boolean visible) {
        Integer key = Integer.valueOf(staffIndex);
        ledgerLinesHidden.remove(key);
        if (!visible) {
            ledgerLinesHidden.add(key);
        }
    }

    // ---- orchestra ----

    public Orchestra getOrchestra() { return orchestra; }

    public void setOrchestra(Orchestra o) {
        orchestra = o;
        setInstruments();
    }

    /** Gives each staff the orchestra's instrument at the staff's instrument index. */
    public void setInstruments() {
        for (int i = 0; i < size(); i++) {
            for (int s = 0; s < getMeasure(i).size(); s++) {
                Staff staff = getMeasure(i).getStaff(s);
                if (!staff.getInsIndexSetByHand() && i == 0) {
                    staff.setInstrumentIndex(s);
                } else if (!staff.getInsIndexSetByHand()) {
                    staff.setInstrumentIndex(getMeasure(i - 1).getStaff(s).getInstrumentIndex());
                }
                giveInstrument(staff);
            }
        }
    }

    /** Gives the staff the orchestra's instrument at the staff's instrument index. */
    void giveInstrument(Staff staff) {
        staff.setInstrument(orchestra == null ? null : orchestra.getInstrument(staff.getInstrumentIndex()));
    }

    // ---- notes ----

    /** Adds a note with this data to the current track, moving on to the next measure when it is full. */
    public Note addNote(DimensionNameSpace dns, double[] data) {
        Note note = NoteFactory.makeNote(data[0]);
        note.setData(data);
        Measure m = getMeasure(currentMeasure);
        Track t = m.getStaff(currentStaff).getTrack(currentTrack);
        if (t.getDuration() + 1e-9 >= m.getTimeSig().getBeats()) {
            if (currentMeasure + 1 >= size()) {
                addMeasure();
            }
            currentMeasure++;
            t = getMeasure(currentMeasure).getStaff(currentStaff).getTrack(currentTrack);
        }
        t.addNote(note);
        return note;
    }

    public Note addNote(float duration, float pitch, float amplitude, float hold) {
        return addNote(DimensionNameSpace.standard(), new double[] {duration, pitch, amplitude, hold});
    }

    // ---- current and selected place ----

    public int getCurrentMeasureNumber() { return currentMeasure; }

    public void setCurrentMeasureNumber(int m) { currentMeasure = m; }

    public int getCurrentStaffNumber() { return currentStaff; }

    public void setCurrentStaffNumber(int s) { currentStaff = s; }

    public int getCurrentTrackNumber() { return currentTrack; }

    public void setCurrentTrackNumber(int t) { currentTrack = t; }

    public Measure getSelectedMeasure() { return selectedMeasure; }

    public void setSelectedMeasure(Measure m) {
        selectedMeasure = m;
        if (m != null) {
            int s = selectedStaff == null ? 0 : Math.max(0, selectedStaff.getStaffIndex());
            selectedStaff = m.getStaff(s);
        }
    }

    public Staff getSelectedStaff() { return selectedStaff; }

    public void setSelectedStaff(Staff s) {
        selectedStaff = s;
        if (s != null) {
            selectedMeasure = s.getMeasure();
        }
    }

    public SelectionBuffer getSelectionBuffer() { return selectionBuffer; }

    public EditManager getEditManager() { return editManager; }

    // ---- playing ----

    public ScoreCollection getScoreCollection() { return scoreCollection; }

    public ScoreControlPanel getControlPanel() {
        if (controlPanel == null) {
            controlPanel = new ScoreControlPanel(this);
        }
        return controlPanel;
    }

    public int getSectionStart() { return sectionStart; }

    public void setSectionStart(int m) { sectionStart = m; }

    public int getSectionEnd() { return sectionEnd < 0 ? size() - 1 : sectionEnd; }

    public void setSectionEnd(int m) { sectionEnd = m; }

    public void setNoteFlash(boolean b) { getControlPanel().setNoteFlash(b); }

    public void setTurnPages(boolean b) { turnPages = b; }

    public boolean getTurnPages() { return turnPages; }

    // ---- texts ----

    public String getName() { return name; }

    public void setName(String n) { name = n; }

    public String getSubtitle() { return subtitle; }

    public void setScoreSubtitle(String s) { subtitle = s; }

    public String getComposer() { return composer; }

    public void setComposer(String c) { composer = c; }

    public String getCopyright() { return copyright; }

    public void setCopyright(String c) { copyright = c; }

    public void addUserBean(Object bean) { userBeans.add(bean); }

    public Vector getUserBeans() { return userBeans; }

    // ---- margins and display settings ----

    public double getLeftMargin() { return leftMargin; }

    public void setLeftMargin(double m) { leftMargin = m; }

    public double getRightMargin() { return rightMargin; }

    public void setRightMargin(double m) { rightMargin = m; }

    public double getTopMargin() { return topMargin; }

    public void setTopMargin(double m) { topMargin = m; }

    public double getTopMarginOfFirstPage() { return topMarginOfFirstPage; }

    public void setTopMarginOfFirstPage(double m) { topMarginOfFirstPage = m; }

    public double getBottomMargin() { return bottomMargin; }

    public void setBottomMargin(double m) { bottomMargin = m; }

    public void setMeasureNumberOffset(int o) { measureNumberOffset = o; }

    public void setTitleVisible(boolean b) { titleVisible = b; }

    public void setInstrumentNamesVisible(boolean b) { instrumentNamesVisible = b; }

    public void setSectionBracketsVisible(boolean b) { sectionBracketsVisible = b; }

    public void setHighlightSelectedStaff(boolean b) { highlightSelectedStaff = b; }

    public void setTimeSignaturesVisible(boolean b) { timeSignaturesVisible = b; }

    public void setKeySignaturesVisible(boolean b) { keySignaturesVisible = b; }

    public void setTempoVisible(boolean b) { tempoVisible = b; }

    public void setStaffNumbersVisible(boolean b) { staffNumbersVisible = b; }

    public void setMeasureNumbersVisible(boolean b) { measureNumbersVisible = b; }

    public void setDrawAllMeasureNumbers(boolean b) { drawAllMeasureNumbers = b; }

    public void setClefsVisible(boolean b) { clefsVisible = b; }

    public void setDrawCourtesyClefs(boolean b) { drawCourtesyClefs = b; }

    // ---- files ----

    public void writeXML(PrintWriter pw) throws IOException { ScoreXML.writeScore(pw, this); }
}
