package com.qualalor.max;

import com.cycling74.max.Atom;
import com.cycling74.max.MaxObject;
import com.softsynth.jmsl.Instrument;
import com.softsynth.jmsl.score.BinaryCopyBufferTransform;
import com.softsynth.jmsl.score.BinaryCopyBufferTransformCommand;
import com.softsynth.jmsl.score.EditStateProvider;
import com.softsynth.jmsl.score.Measure;
import com.softsynth.jmsl.score.MusicCurveRenderer;
import com.softsynth.jmsl.score.MusicGlyphRendererProxyListener;
import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NotePropertiesTransform;
import com.softsynth.jmsl.score.NotePropertiesTransformCommand;
import com.softsynth.jmsl.score.Orchestra;
import com.softsynth.jmsl.score.Score;
import com.softsynth.jmsl.score.ScoreLayoutListener;
import com.softsynth.jmsl.score.ScoreOperator;
import com.softsynth.jmsl.score.SelectionBufferListener;
import com.softsynth.jmsl.score.Staff;
import com.softsynth.jmsl.score.Track;
import com.softsynth.jmsl.score.UnaryCopyBufferTransform;
import com.softsynth.jmsl.score.UnaryCopyBufferTransformCommand;
import com.softsynth.jmsl.score.transcribe.TranscriberListener;
import com.softsynth.jmsl.score.transforms.StemInfoOverrideTransform;
import com.softsynth.jmsl.util.JMSLClassLoader;
import com.softsynth.jmsl.util.classbrowser.ClassBrowser;
import com.softsynth.jmsl.util.classbrowser.ClassFinder;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class MaxScore
        extends MaxObject
        implements TranscriberListener, EditStateProvider,
        MusicGlyphRendererProxyListener, MusicCurveRenderer,
        ScoreLayoutListener,
        SelectionBufferListener {

    /**
     * Static, so the value is shared by every MaxScore instance.
     */
    static String scoreName;
    private Score score;
    private double maxClockOrigin = 0;
    private double realTimeOrigin = 0;
    private Orchestra orchestra;

    private boolean renderAllowed = true;

    private boolean enabled = true;

    private boolean modified = false;

    private boolean debug = false;

    private boolean dirty = false;

    StemInfoOverrideTransform stemOverride = new StemInfoOverrideTransform(-1);

    private int dots = 0;

    private int accidental = 0;

    private int currentVoice = 0;

    private int displayMode = 2;

    private boolean autoLayout = true;

    /**
     * Sends the drawing anchor and location of every selected note out of
     * outlet 1.
     */
    public void getNoteAnchor() {
        if (score != null) {
            if (!score.getSelectionBuffer().isEmpty()) {
                Enumeration it = score.getSelectionBuffer().elements();
                while (it.hasMoreElements()) {
                    Note n = (Note) it.nextElement();
                    Point2D pt = n.getDrawingAnchor();
                    int bar = n.getMeasureIndex();
                    int staff = n.getStaffIndex();
                    int track = n.getTrack().getTrackIndex();
                    int event = n.getNoteIndex();
                    // A note that is not an interval reports -1. An interval reports its position
                    // in its handle's interval list.
                    int intervalIndex = -1; // default for no-chord note
                    if (n.isInterval()) {
                        intervalIndex = n.getHandle().getIntervals().indexOf(n);
                    }
                    // Atom order is tag, x, y, bar, staff, track, event, interval index. Receivers
                    // depend on these positions.
                    outlet(1, new Atom[]{Atom.newAtom(lookupStrings[54]),
                        Atom.newAtom(pt.getX()), Atom.newAtom(pt.getY()), Atom.newAtom(bar),
                        Atom.newAtom(staff), Atom.newAtom(track),
                        Atom.newAtom(event), Atom.newAtom(intervalIndex)});
                }
            } else {
                post(lookupStrings[14]);
            }
        }
    }

    /**
     * Sends the measure, staff, track and note index of every selected note
     * out of outlet 1.
     */
    public void getNotePosition() {
        if (score != null) {
            if (!score.getSelectionBuffer().isEmpty()) {
                Enumeration it = score.getSelectionBuffer().elements();
                while (it.hasMoreElements()) {
                    Note n = (Note) it.nextElement();
                    int note = n.getNoteIndex();
                    int bar = n.getMeasureIndex();
                    int staff = n.getStaffIndex();
                    int track = n.getTrack().getTrackIndex();
                    outlet(1, new Atom[]{Atom.newAtom(lookupStrings[221]),
                        Atom.newAtom(bar), Atom.newAtom(staff), Atom.newAtom(track),
                        Atom.newAtom(note)});
                }
            } else {
                post(lookupStrings[14]);
            }
        }
    }

    public void getSelectedNoteInfo() {
        if (score != null) {
            try {
                ByteArrayOutputStream ba = new ByteArrayOutputStream();
                PrintWriter pw = new PrintWriter(ba);
                // The opening and closing words bracket the XML lines so the receiver can tell
                // where the block starts and ends.
                sendWords(1, lookupStrings[252]);

                Enumeration it = score.getSelectionBuffer().elements();
                while (it.hasMoreElements()) {
                    Note n = (Note) it.nextElement();
                    n.writeXML(pw);
                }

                // Closing flushes the PrintWriter into the byte buffer. Reading the buffer before
                // this could lose buffered XML.
                pw.close();
                sendLines(ba);
                sendWords(1, lookupStrings[253]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void printNoteXml(Note n) {
        try {
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            PrintWriter pw = new PrintWriter(ba);
            sendWords(1, lookupStrings[97]);
            n.writeXML(pw, false);
            pw.close();
            sendLines(ba);
            sendWords(1, lookupStrings[96]);
        } catch (IOException e) {
            post(lookupStrings[98] + e);
            e.printStackTrace();
        }
    }

    // Looks up a note, posting a message for the first level that can't be found
    private Note findNote(int bar, int staff, int track, int note) {
        if (score != null) {
            Measure m = score.getMeasure(bar);
            if (m != null) {
                Staff s = m.getStaff(staff);
                if (s != null) {
                    Track t = s.getTrack(track);
                    if (t != null) {
                        // The note index must be below the track size.
                        if (t.size() > note) {
                            return t.getNote(note);
                        } else {
                            post(lookupStrings[41] + note);
                        }
                    } else {
                        post(lookupStrings[40] + track);
                    }
                } else {
                    post(lookupStrings[39] + staff);
                }
            } else {
                post(lookupStrings[42] + bar);
            }
        }
        return null;
    }

    public void getNoteInfo(int bar, int staff, int track, int note) {
        Note n = findNote(bar, staff, track, note);
        if (n != null) {
            printNoteXml(n);
        }
    }
    
    public void isChord(int bar, int staff, int track, int note) {
        Note n = findNote(bar, staff, track, note);
        if (n != null) {
            String isChord = lookupStrings[217];
            // A note that is not a chord reports 0 notes.
            int numNotes = 0;
            if (n.isChord()) {
                isChord = lookupStrings[219];
                numNotes = n.getIntervals().size();
            }
            outlet(1, new Atom[]{Atom.newAtom(lookupStrings[218]),
                Atom.newAtom(bar), Atom.newAtom(staff), Atom.newAtom(track),
                Atom.newAtom(note), Atom.newAtom(isChord), Atom.newAtom(numNotes)});
        }
    }

    public void getIntervalInfo(int bar, int staff, int track, int note, int intervalIndex) {
        Note n = findNote(bar, staff, track, note);
        if (n != null) {
            if (n.isChord()) {
                Vector v = n.getIntervals();
                if (intervalIndex < v.size()) {
                    // Replaces n with the interval note, so the XML sent describes that interval
                    // and not the chord's main note.
                    n = (Note) v.elementAt(intervalIndex);
                    if (n != null) {
                        printNoteXml(n);
                    } else {
                        post(lookupStrings[23]);
                    }
                } else {
                    post(lookupStrings[21] + intervalIndex);
                }
            } else {
                post(lookupStrings[22]);
            }
        }
    }

    public void getCurrentLocation() {
        if (score != null) {
            int measureNumber = score.getCurrentMeasureNumber();
            int staffNumber = score.getCurrentStaffNumber();
            outlet(1, new Atom[]{Atom.newAtom(lookupStrings[86]),
                Atom.newAtom(measureNumber), Atom.newAtom(staffNumber)});
        }
    }

    public void getSelectedLocation() {
        if (score != null) {
            // Reports -1 -1 unless both a measure and a staff are selected.
            int measureNumber = -1;
            int staffNumber = -1;
            if (score.getSelectedMeasure() != null && score.getSelectedStaff() != null) {
                measureNumber =
                        score.getSelectedMeasure().getMeasureIndex();
                staffNumber =
                        score.getSelectedStaff().getStaffIndex();
            }
            outlet(1, new Atom[]{Atom.newAtom(lookupStrings[211]), Atom.newAtom(measureNumber), Atom.newAtom(staffNumber)});
        }
    }

    private boolean isNumber(String s) {
        boolean isNum = true;
        try {
            // The parsed value is discarded; only whether parsing throws matters. Surrounding
            // whitespace is trimmed before parsing.
            Double d = new Double(s);
        } catch (NumberFormatException e) {
            isNum = false;
        }
        return isNum;
    }       // isNumber

    // Splits the phrase on spaces and sends the words as one list, numbers as doubles
    private void sendWords(int outlet, String phrase) {
        // StringTokenizer skips empty tokens, so repeated spaces never produce empty atoms. The
        // array is sized before any token is consumed.
        StringTokenizer st = new StringTokenizer(phrase, " ");
        Atom atomArray[] = new Atom[st.countTokens()];
        int loc = 0;
        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            // Every token that Double accepts becomes a float atom, including "1e3", "NaN" and
            // "Infinity". For example, "bar 3 x" sends bar, 3.0, x.
            if (isNumber(tok)) {
                double d = new Double(tok).doubleValue();
                atomArray[loc++] = Atom.newAtom(d);
            } else {
                atomArray[loc++] = Atom.newAtom(tok);
            }
        }
        outlet(outlet, atomArray);
    }

    // getStaffInfo bar staff
    public void getStaffInfo(int bar, int staff) {
        if (score != null) {
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            PrintWriter pw = new PrintWriter(ba);

            // The header and footer both carry bar and staff so the receiver can match them.
            sendWords(1, lookupStrings[45] + bar + " " + staff);
            Measure m = score.getMeasure(bar);
            Staff s = m.getStaff(staff);
            s.writeStaffPropertiesXML(pw);
            s.closeStaffPropertiesXML(pw);
            pw.close();
            sendLines(ba);
            sendWords(1, lookupStrings[46] + bar + " " + staff);
        }
    }

    /**
     * getMeasureInfo
     *
     * @param bar
     */
    public void getMeasureInfo(int bar) {
        if (score != null) {
            Measure m = score.getMeasure(bar);

            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            PrintWriter pw = new PrintWriter(ba);

            sendWords(1, lookupStrings[57] + bar);
            m.writeMeasurePropertiesXML(pw);
            m.closeMeasurePropertiesXML(pw);
            pw.close();
            sendLines(ba);
            sendWords(1, lookupStrings[56] + bar);
        }
    }

    // Sends each line of the buffer out of outlet 1
    private void sendLines(ByteArrayOutputStream b) {
        // Decodes with the platform default charset, the same one the PrintWriter used to encode.
        // Each line goes out as a single symbol atom.
        BufferedReader br = new BufferedReader(new InputStreamReader(
                new ByteArrayInputStream(b.toByteArray())));
        try {
            String s = br.readLine();
            while (s != null) {

                outlet(1, new Atom[]{Atom.newAtom(s)});

                s = br.readLine();
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void scanForPlugins() {
        ClassBrowser browser = new ClassBrowser();
        browser.addSearchPath(lookupStrings[32]);
        try {
            ClassFinder unaryCopyBufferTransformFinder =
                    new ClassFinder(UnaryCopyBufferTransform.class.getName());
            ClassFinder binaryCopyBufferTransformFinder =
                    new ClassFinder(BinaryCopyBufferTransform.class.getName());
            ClassFinder notePropertiesTransformFinder =
                    new ClassFinder(NotePropertiesTransform.class.getName());
            ClassFinder scoreOperatorFinder =
                    new ClassFinder(ScoreOperator.class.getName());
            ClassFinder instrumentFinder =
                    new ClassFinder(Instrument.class.getName());
            // Listeners must be registered before browse(). Each finder collects only classes of
            // its own base type.
            browser.addClassListener(unaryCopyBufferTransformFinder);
            browser.addClassListener(binaryCopyBufferTransformFinder);
            browser.addClassListener(notePropertiesTransformFinder);
            browser.addClassListener(scoreOperatorFinder);
            browser.addClassListener(instrumentFinder);
            browser.browse();

            Vector uctv = unaryCopyBufferTransformFinder.getFoundClasses();
            Vector bctv = binaryCopyBufferTransformFinder.getFoundClasses();
            Vector nptv = notePropertiesTransformFinder.getFoundClasses();
            Vector spov = scoreOperatorFinder.getFoundClasses();

            // Each found class goes out as three atoms: a common tag, a category word and the
            // class name.
            for (Enumeration e = uctv.elements(); e.hasMoreElements();) {
                String curClass = (String) e.nextElement();
                outlet(1, new Atom[]{Atom.newAtom(lookupStrings[35]),
                    Atom.newAtom(lookupStrings[33]),
                    Atom.newAtom(curClass)});

            }
            for (Enumeration e = bctv.elements(); e.hasMoreElements();) {
                String curClass = (String) e.nextElement();
                outlet(1, new Atom[]{Atom.newAtom(lookupStrings[35]),
                    Atom.newAtom(lookupStrings[36]),
                    Atom.newAtom(curClass)});

            }
            for (Enumeration e = nptv.elements(); e.hasMoreElements();) {
                String curClass = (String) e.nextElement();
                outlet(1, new Atom[]{Atom.newAtom(lookupStrings[35]),
                    Atom.newAtom(lookupStrings[31]),
                    Atom.newAtom(curClass)});
            }
            for (Enumeration e = spov.elements(); e.hasMoreElements();) {
                String curClass = (String) e.nextElement();
                outlet(1, new Atom[]{Atom.newAtom(lookupStrings[35]),
                    Atom.newAtom(lookupStrings[34]),
                    Atom.newAtom(curClass)});
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }    // scanForPlugins

    public void execUnaryCopyBufferTransform(String className) {
        try {
            UnaryCopyBufferTransform t =
                    (UnaryCopyBufferTransform) JMSLClassLoader.load(className).newInstance();
            UnaryCopyBufferTransformCommand c =
                    new UnaryCopyBufferTransformCommand(t);
            // The command needs the score before it runs. It executes through the edit manager.
            c.setScore(score);
            score.getEditManager().executeScoreCommand(c);
        } catch (Exception e) {
            post(lookupStrings[89] + className +
                    lookupStrings[37] + e);
            e.printStackTrace();
        }
    }

    public void execBinaryCopyBufferTransform(String className) {
        try {
            BinaryCopyBufferTransform t =
                    (BinaryCopyBufferTransform) JMSLClassLoader.load(className).newInstance();
            BinaryCopyBufferTransformCommand c =
                    new BinaryCopyBufferTransformCommand(t);
            c.setScore(score);
            score.getEditManager().executeScoreCommand(c);
        } catch (Exception e) {
            post(lookupStrings[38] + className +
                    lookupStrings[37] + e);
            e.printStackTrace();
        }
    }

    public void execScoreOperator(String className) {
        try {
            ScoreOperator t =
                    (ScoreOperator) JMSLClassLoader.load(className).newInstance();
            // Runs operate directly on the score rather than through the edit manager. The score
            // is re-rendered afterwards.
            t.operate(score);
            renderScore();
            // A result string is posted only when the operator supplies one.
            if (t.getResultString() != null) {
                post(lookupStrings[310]);
                post(t.getResultString());
            }
        } catch (Exception e) {
            post(lookupStrings[311] + className +
                    lookupStrings[37] + e);
            e.printStackTrace();
        }
    }

    public void execNotePropertiesTransform(String className) {
        if (debug) {
            post(lookupStrings[114] + className + ")");
        }
        try {
            Class clazz = JMSLClassLoader.load(className);
            if (clazz == null) {
                post(lookupStrings[113]);
            }
            Object object = clazz.newInstance();
            if (object == null) {
                post(lookupStrings[111]);
            }
            NotePropertiesTransform t = (NotePropertiesTransform) object;
            if (t == null) {
                post(lookupStrings[115]);
            }
            NotePropertiesTransformCommand c = new NotePropertiesTransformCommand(t);
            c.setScore(score);
            // Executes through the edit manager and then re-renders so the changed note properties
            // appear.
            score.getEditManager().executeScoreCommand(c);
            renderScore();
        } catch (Exception e) {
            post(lookupStrings[116] + className +
                    lookupStrings[112] + e);
            e.printStackTrace();
        }
    }

    /**
     * Requires a score; there is no null check.
     */
    public void undo() {
        score.getEditManager().undo();
    }

    public void redo() {
        score.getEditManager().redo();
    }


    // Mouse-EditState interface methods
    public boolean isRenderAllowed() {
        return renderAllowed;
    }

    /**
     * The flag is kept locally and also passed to the score when one exists. Turning rendering
     * back on re-renders at once, so changes made while it was off become visible.
     */
    public void setRenderAllowed(boolean subR) {
        renderAllowed = subR;
        if (score != null) {
            score.setRenderAllowed(subR);
        }
        if (subR) {
            renderScore();
        }
    }

    /**
     * Always reports mode 0.
     */
    public int getEditMode() {
        return 0;
    }

    public void setNumDotsForMouseEntry(int num_dots) {
        dots = num_dots;
    }

    public int getDots() {
        return dots;
    }

    public int getAccidental() {
        return accidental;
    }

    public void setAccidentalForMouseEntry(int _accidental) {
        accidental = _accidental;
    }

    /**
     * The tuplet value is stored in currentVoice, and getTuplet reads it back from there.
     */
    public void setTupletForMouseEntry(int tuplet) {
        currentVoice = tuplet;
    }

    public int getTuplet() {
        return currentVoice;
    }

    /**
     * The duration is stored in displayMode, which starts at 2. getDuration reads the same field.
     */
    public void setDurationForMouseEntry(int noteToEnter) {
        displayMode = noteToEnter;
    }

    public int getDuration() {
        return displayMode;
    }

    /**
     * The note-or-rest choice is stored in autoLayout, which starts true, so entry defaults to
     * notes.
     */
    public void setNoteElseRestForMouseEntry(boolean _autoLayout) {
        autoLayout = _autoLayout;
    }

    public boolean getNoteElseRest() {
        return autoLayout;
    }

    /**
     * Requires a score; the track number is kept by the score, not by this object.
     */
    public void setActiveTrackIndexForMouseEntry(int track) {
        score.setCurrentTrackNumber(track);
    }

    public int getActiveTrackIndex() {
        return score.getCurrentTrackNumber();
    }

    // MusicGlyphRendererProxyListener interface
    // Checks the leading word, then sends the remaining words out of outlet 0
    public void notifyRenderMusicGlyph(String s) {
        StringTokenizer st = new StringTokenizer(s, " ");
        // The first token is a header that is checked and dropped, so the array holds one slot
        // fewer than the token count. For "tag 12.5 80 x", three atoms go out: 12.5, 80.0, x.
        Atom atomArray[] = new Atom[st.countTokens() - 1];
        String xml = st.nextToken();
        // The header must match lookupStrings[255], ignoring case. Anything else throws instead of
        // sending a partial message.
        if (!xml.equalsIgnoreCase(lookupStrings[255])) {
            throw new RuntimeException(lookupStrings[254]);
        }
        int loc = 0;
        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            // Numeric tokens go out as doubles, so "80" arrives as 80.0.
            if (isNumeric(tok)) {
                atomArray[loc] = Atom.newAtom(new Double(tok).doubleValue());
            } else {
                atomArray[loc] = Atom.newAtom(tok);
            }
            loc++;
        }
        outlet(0, atomArray);
    }
} // MaxScore
