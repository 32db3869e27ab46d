package com.qualalor.max;

import com.cycling74.max.Atom;
import com.cycling74.max.MaxObject;
import com.softsynth.jmsl.score.EditStateProvider;
import com.softsynth.jmsl.score.Measure;
import com.softsynth.jmsl.score.MusicCurveRenderer;
import com.softsynth.jmsl.score.MusicGlyphRendererProxyListener;
import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.Orchestra;
import com.softsynth.jmsl.score.Score;
import com.softsynth.jmsl.score.ScoreLayoutListener;
import com.softsynth.jmsl.score.SelectionBufferListener;
import com.softsynth.jmsl.score.Staff;
import com.softsynth.jmsl.score.transcribe.TranscriberListener;
import com.softsynth.jmsl.score.transforms.RestToggleTransform;
import com.softsynth.jmsl.score.util.RenderedMessageBean;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * MaxScore is the principal class that handles the Max interaction with the JMSL score system.
 */
public class MaxScore extends MaxObject implements TranscriberListener, EditStateProvider,
        MusicGlyphRendererProxyListener, MusicCurveRenderer, ScoreLayoutListener, SelectionBufferListener {
    static String scoreName;
    private Score score;
    private Orchestra orchestra;
    private RestToggleTransform restToggle;
    private boolean enabled = true;
    private boolean modified = false;
    private boolean autoRender = true;
    private boolean dirty = false;

    private double beatOffset;
    boolean glyphProxyAttached = false;
    private boolean notifyOnSelection = true;

    /**
     * Builds an array of strings from the given message and the selection data:
     * the location (measure, staff, track, note) of the start note and of the end note,
     * followed by duration, position, size and class name.
     *
     * @param msg  message placed at the top of the array
     * @param data selection data
     * @return array of strings with location info and music object details
     */
    private String[] packNoteInfo(String msg, Hashtable data) {
        // Every key read here must be in the table with the expected type. A missing numeric entry
        // throws NullPointerException when unboxed, and a value that is not a Double throws
        // ClassCastException.
        String duration = new String("" + ((Double) data.get(lookupStrings[81])).doubleValue());
        String x0 = new String("" + ((Double) data.get("x")).doubleValue());
        String y0 = new String("" + ((Double) data.get("y")).doubleValue());
        String theWidth = new String("" + ((Double) data.get(lookupStrings[80])).doubleValue());
        String theHeight = new String("" + ((Double) data.get(lookupStrings[83])).doubleValue());
        String className = (String) data.get(lookupStrings[82]);

        //get Note info from data hash table
        Note startNote = (Note) data.get(lookupStrings[84]);
        // The start note must be attached to a track, staff and measure, or the getter chain
        // throws NullPointerException. The end note below has the same requirement.
        String noteIndex = new String("" + startNote.getNoteIndex());
        String trackIndex = new String("" + startNote.getTrack().getTrackIndex());
        String staffIndex = new String("" + startNote.getTrack().getStaff().getStaffIndex());
        String measureIndex = new String("" + startNote.getTrack().getStaff().getMeasure().getMeasureIndex());

        Note endNote = (Note) data.get(lookupStrings[79]);
        String noteIndex2 = new String("" + endNote.getNoteIndex());
        String trackIndex2 = new String("" + endNote.getTrack().getTrackIndex());
        String staffIndex2 = new String("" + endNote.getTrack().getStaff().getStaffIndex());
        String measureIndex2 = new String("" + endNote.getTrack().getStaff().getMeasure().getMeasureIndex());

        // The layout is fixed: slot 0 is the message, slots 1-4 locate the start note, slots 5-8
        // locate the end note, and slots 9-14 hold the numeric details and the class name.
        String[] atoms = new String[15];
        atoms[0] = msg;
        atoms[1] = measureIndex;
        atoms[2] = staffIndex;
        atoms[3] = trackIndex;
        atoms[4] = noteIndex;
        atoms[5] = measureIndex2;
        atoms[6] = staffIndex2;
        atoms[7] = trackIndex2;
        atoms[8] = noteIndex2;
        atoms[9] = duration;
        atoms[10] = x0;
        atoms[11] = y0;
        atoms[12] = theWidth;
        atoms[13] = theHeight;
        atoms[14] = className;
        return atoms;
    }

    /**
     * Adds a new instrument to the orchestra
     */
    public void addNewMaxScoreInstrumentToOrchestra() {
        if (score != null) {
            // Create a new instrument
            MaxScoreInstrument ins = new MaxScoreInstrument();
            ins.setMaxScore(this);
            // and add it to the orchestra
            ins.setName(lookupStrings[30] + ins.getInsIndex());
            orchestra.addInstrument(ins);
        }
    }

    /**
     * Set a different instrument for a measure/staff and the following measures.
     */
    public void setInstrument(int insIndex, int measureIndex, int staffIndex) {
        // All three indexes must be below their counts, or nothing is changed or rendered.
        if ((score != null) && (insIndex < score.getOrchestra().size())
                && (measureIndex < score.size()) && (staffIndex < score.getNumStaves())) {
            // set instrument for the given Staff
            score.getMeasure(measureIndex).getStaff(staffIndex)
                    .setInstrumentIndex(insIndex);
            // Tell the Staff that it is locked down.
            score.getMeasure(measureIndex).getStaff(staffIndex)
                    .setInsIndexSetByHand(true);
            // Set instruments for following measures,
            // stopping at the first staff that was set by hand.
            int num = score.size();
            // The new index spreads forward only until a staff marked as set by hand. That staff
            // and every later one keep their own instrument. Because the target staff was just
            // marked, a later call on an earlier measure stops at this one.
            for (int i = measureIndex + 1; i < num; i++) {
                Staff staff = score.getMeasure(i).getStaff(staffIndex);
                if (staff.getInsIndexSetByHand()) {
                    break;
                }
                staff.setInstrumentIndex(insIndex);
            }
            // Instruments are applied from the staff indexes before rendering, so the redrawn
            // score shows the change.
            score.setInstruments();
            score.render();
        }
    }

    /**
     * Prints info about orchestra and its instruments
     */
    public void dumpOrchestra() {
        if (score != null) {
            // for each instrument
            for (int i = 0; i < score.getOrchestra().size(); i++) {
                // show instr properties
                dumpInstrumentInfo(i);
            }
        }
    }

    /**
     * Sends the orchestra size out of outlet 1
     */
    public void getOrchestraSize() {
        if (score != null) {
            Atom[] ia = new Atom[2];
            ia[0] = Atom.newAtom(lookupStrings[43]);
            ia[1] = Atom.newAtom(score.getOrchestra().size());
            outlet(1, ia);
        }
    }

    /**
     * Sends the instrument index and instrument name out of outlet 1
     *
     * @param insIndex instrument index
     */
    public void getInstrumentName(int insIndex) {
        if ((score != null) && insIndex < score.getOrchestra().size()) {
            Atom[] ia = new Atom[3];
            ia[0] = Atom.newAtom(lookupStrings[214]);
            ia[1] = Atom.newAtom(insIndex);
            ia[2] = Atom.newAtom(score.getOrchestra().getInstrument(insIndex).getName() );
            outlet(1, ia);
        }
    }

    /**
     * Sets the name of an instrument
     *
     * @param insIndex instrument index
     * @param insName instrument name
     */
    public void setInstrumentName(int insIndex, String insName) {
        if ((score != null) && insIndex < score.getOrchestra().size()) {
            score.getOrchestra().getInstrument(insIndex).setName(insName);
            renderScore();
        }
    }

    /**
     * Sends the instrument index and its transposition value out of outlet 1
     *
     * @param insIndex instrument index
     */
    public void getInstrumentTransposition(int insIndex) {

        // The instrument at insIndex must be a MaxScoreInstrument, or the cast throws
        // ClassCastException.
        if (orchestra != null) {
            float transposeValue = (float) ((MaxScoreInstrument) orchestra
                    .getInstrument(insIndex)).getTransposition();
            Atom[] ia = new Atom[3];
            ia[0] = Atom.newAtom(lookupStrings[295]);
            ia[1] = Atom.newAtom(insIndex);
            ia[2] = Atom.newAtom(transposeValue);
            outlet(1, ia);
        }
    }

    /**
     * Adds a rendered message bean to each of the selected notes
     *
     * @param xOffset x offset
     * @param yOffset y offset
     * @param userId  message text
     */
    public void addRenderedMessageToSelectedNotes(double xOffset, double yOffset, String userId) {
        if (score == null) {
            return;
        }
        // An empty selection adds nothing. Every selected element must be a Note.
        if (!score.getSelectionBuffer().isEmpty()) {
            Enumeration e = score.getSelectionBuffer().elements();
            while (e.hasMoreElements()) {
                Note note = (Note) e.nextElement();
                // Each note gets its own bean, so later removal from one note leaves the others
                // untouched.
                RenderedMessageBean bean = new RenderedMessageBean();
                bean.setMessage(userId);
                bean.setName(lookupStrings[164]);
                bean.setXoffset(xOffset);
                bean.setYoffset(yOffset);
                note.addUserBean(bean);
            }
        }
    }

    /**
     * Removes all rendered message beans from the selected notes
     */
    public void removeAllRenderedMessagesFromSelectedNotes() {
        if (score == null) {
            return;
        }
        if (!score.getSelectionBuffer().isEmpty()) {
            Enumeration e = score.getSelectionBuffer().elements();
            while (e.hasMoreElements()) {
                removeRenderedMessages((Note) e.nextElement());
            }
        }
    }

    /**
     * Convenience method to remove all rendered message beans from a Note
     * @param thisNote JMSL Note
     */
    private void removeRenderedMessages(Note thisNote) {
        Vector vector = thisNote.getUserBeans();
        removeRenderedBeans(vector);
    }

    /**
     * Removes every RenderedMessageBean from the vector of user beans
     * @param vector vector of user beans
     */
    private void removeRenderedBeans(Vector vector) {
        // copy the elements first, then remove from the vector
        Object objects[] = new Object[vector.size()];
        // Removing from a Vector while enumerating it shifts later elements down, and the
        // enumeration would skip some. Working from a snapshot visits every element once.
        int i = 0;
        // The loop has an empty body and only fills the snapshot. When it ends, i equals the
        // vector size.
        for (Enumeration e = vector.elements(); e.hasMoreElements(); objects[i++] = e.nextElement()) ;
        for (int j = 0; j < objects.length; j++) {
            if (objects[j] instanceof RenderedMessageBean) {
                // remove(Object) drops the first equal entry. A bean present twice appears twice
                // in the snapshot, so both copies are removed.
                vector.remove(objects[j]);
            }
        }
    }

    /**
     * Adds a rendered message bean to the specified note
     *
     * @param measureIndex: Int,
     * @param staffIndex:   Int,
     * @param trackIndex:   Int,
     * @param noteIndex:    Int,
     */
    public void addRenderedMessageToNote(int measureIndex, int staffIndex, int trackIndex, int noteIndex, double xOffset, double yOffset, String userId) {
        // If findNote finds no note and returns null, the call does nothing.
        Note note = findNote(measureIndex, staffIndex, trackIndex, noteIndex);
        if (note != null) {
            RenderedMessageBean bean = new RenderedMessageBean();
            bean.setMessage(userId);
            // The name encodes the location. For example, measure 2, staff 0, track 1, note 3
            // gives the prefix followed by "2-0-1-3".
            bean.setName(lookupStrings[71] + measureIndex + "-" + staffIndex + "-" + trackIndex
                    + "-" + noteIndex);
            bean.setXoffset(xOffset);
            bean.setYoffset(yOffset);
            note.addUserBean(bean);
        }
    }

    /**
     * Removes all rendered message beans from the specified note
     *
     * @param measureIndex: Int,
     * @param staffIndex:   Int,
     * @param trackIndex:   Int,
     * @param noteIndex:    Int,
     */
    public void removeAllRenderedMessagesFromNote(int measureIndex, int staffIndex, int trackIndex, int noteIndex) {
        Note note = findNote(measureIndex, staffIndex, trackIndex, noteIndex);
        if (note != null) {
            removeRenderedMessages(note);
        }
    }

    /**
     * Adds a rendered message bean to the specified measure
     * <p/>
     * measureIndex is checked against the score size
     * @param measureIndex measure index in JMSL Score
     * @param xOffset offset along x axis
     * @param yOffset offset along y axis
     * @param userId message text
     */
    public void addRenderedMessageToMeasure(int measureIndex, double xOffset, double yOffset, String userId) {
        // Only the upper bound of measureIndex is tested before the lookup.
        if ((score != null) && measureIndex < score.size()) {
            Measure measure = score.getMeasure(measureIndex);
            RenderedMessageBean bean = new RenderedMessageBean();
            bean.setMessage(userId);
            bean.setName(lookupStrings[207] + measureIndex);
            bean.setXoffset(xOffset);
            bean.setYoffset(yOffset);
            measure.addUserBean(bean);
        }
    }

    /**
     * Removes all rendered message beans from the specified measure
     *
     * @param measureIndex measure index in JMSL Score
     */
    public void removeAllRenderedMessagesFromMeasure(int measureIndex) {
        // Only RenderedMessageBean entries are removed; other user beans on the measure stay.
        if ((score != null) && measureIndex < score.size()) {
            Measure measure = score.getMeasure(measureIndex);
            removeRenderedBeans(measure.getUserBeans());
        }
    }

    /**
     * Adds a rendered message bean to the specified staff
     * <p/>
     * measureIndex and staffIndex are checked against the score size
     * @param measureIndex measure index in JMSL Score
     * @param staffIndex staff index in measure
     */
    public void addRenderedMessageToStaff(int measureIndex, int staffIndex, double xOffset, double yOffset, String userId) {
        if ((score != null) && measureIndex < score.size() && staffIndex < score.getNumStaves()) {
            Staff staff = score.getMeasure(measureIndex).getStaff(staffIndex);
            RenderedMessageBean bean = new RenderedMessageBean();
            bean.setMessage(userId);
            bean.setName(lookupStrings[101] + measureIndex + "-" + staffIndex);
            bean.setXoffset(xOffset);
            bean.setYoffset(yOffset);
            staff.addUserBean(bean);
        }
    }

    /**
     * Removes all rendered message beans from the specified staff
     *
     * @param measureIndex measure index in JMSL Score
     * @param staffIndex staff index in measure
     */
    public void removeAllRenderedMessagesFromStaff(int measureIndex, int staffIndex) {
        if ((score != null) && measureIndex < score.size() && staffIndex < score.getNumStaves()) {
            Staff staff = score.getMeasure(measureIndex).getStaff(staffIndex);
            removeRenderedBeans(staff.getUserBeans());
        }
    }

    /**
     * Prints a fixed message to standard output
     */
    public static void main(String args[]) {
        System.out.println(lookupStrings[284]);
    }

    /**
     * When false, selection changes still reach selectionBufferNotify but send nothing.
     */
    public void notifySelectionBuffer(boolean b) {
        notifyOnSelection = b;
    }


    public void selectionBufferNotify(Score s) {
        if (notifyOnSelection) {
            // The selected location is reported before the note position.
            this.getSelectedLocation();
            getNotePosition();
        }
    }

    /**
     * These static helpers read or write private fields of the instance passed in, which must not
     * be null.
     */
    static void setZoom2(MaxScore msc, double z) {
        msc.beatOffset = z;
    }
    static void setSuppressed(MaxScore msc, boolean s) {
        msc.dirty = s;
    }
    static void forwardInstrumentName(MaxScore re, int insIndex, String chordName) {
        re.sendWords(insIndex, chordName);
    }
    static Score getScore(MaxScore valObj) {
        return valObj.score;
    }
    static void setAutoRender(MaxScore caller, boolean b)
    {
        caller.autoRender = b;
    }
    /**
     * Only a one-character string is changed here. Longer strings come back as their characters
     * unchanged.
     */
    private static char[] ToXorChars(String s) {
        char[] lookupChars = s.toCharArray();
        // a single character gets the same key as the fifth position
        if (lookupChars.length == 1) {
            lookupChars[0] ^= '{';
        }
        return lookupChars;
    }
    private static String FromXorChars(char[] lookupChars)
    {
        // The array is changed in place and the key repeats every 5 positions. Position 0 uses
        // 'Z', 1 uses 'I', 2 uses '\004', 3 uses 'G' and 4 uses '{'. For example, index 7 uses the
        // key for 7 % 5 = 2. Applying the same XOR twice restores the input, so the step is its
        // own inverse.
        for(int i = 0; i < lookupChars.length; i++)
            lookupChars[i] ^= i % 5 != 2 ? i % 5 != 3 ? i % 5 != 1 ? i % 5 != 0 ? '{' : 'Z' : 'I' : 'G' : '\004';
        // Interning makes equal results share one String instance.
        return (new String(lookupChars)).intern();
    }
}
