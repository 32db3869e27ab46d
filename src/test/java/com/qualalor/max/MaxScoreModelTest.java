/*
 * Covers MaxScore's score model: saving and loading score files, score texts, measures, plug-in
 * transforms, location and XML queries, and the orchestra. Tests send message lines and read back
 * replies from outlet 1 through ask. ask clears the recorded output first, so each reply stands
 * alone. Four public static nested classes serve as plug-ins; scanForPlugins finds them, and the
 * exec commands run them by class name. dumpScore's XML is the common oracle: pitches parses it,
 * and several tests compare or search it.
 */
package com.qualalor.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cycling74.max.Atom;
import com.softsynth.jmsl.JMSL;
import com.softsynth.jmsl.score.BinaryCopyBufferTransform;
import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NotePropertiesTransform;
import com.softsynth.jmsl.score.Score;
import com.softsynth.jmsl.score.ScoreOperator;
import com.softsynth.jmsl.score.UnaryCopyBufferTransform;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Score files, texts, measures, plug-ins, queries and dumps, orchestra. */
public class MaxScoreModelTest extends MaxScoreTestSupport {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reverses the selected notes in place; the plug-in test applies it to three notes and then
     * undoes it.
     */
    public static class Reverse extends UnaryCopyBufferTransform {
        public void operate(Vector notes) { Collections.reverse(notes); }
    }

    /**
     * Puts the second buffer's notes ahead of the first's. With aux1 = 60 62 64 and aux2 = 60, the
     * result is 60 60 62 64.
     */
    public static class Join extends BinaryCopyBufferTransform {
        public void operate(Vector a, Vector b, Vector result) {
            result.addAll(b);
            result.addAll(a);
        }
    }

    public static class Count extends ScoreOperator {
        /**
         * Sets the title to "m" followed by s.size(). The plug-in test expects "m1" for its score
         * and looks for "counted" among the posts.
         */
        public void operate(Score s) { s.setName("m" + s.size()); }

        public String getResultString() { return "counted"; }
    }

    public static class Dots extends NotePropertiesTransform {
        /**
         * Gives every selected note two dots; the plug-in test reads this back as dots="2".
         */
        public void operate(Note n) { n.setNumDots(2); }
    }

    /** What came out of outlet 1 since the last clear, a list a line, atoms joined by spaces. */
    private String replies() {
        StringBuilder b = new StringBuilder();
        for (Atom[] a : out(1)) {
            for (Atom x : a) {
                // Prefixes every atom with a space; the replace and trim below then strip the
                // space at each line start.
                b.append(' ').append(x);
            }
            b.append('\n');
        }
        // For example, lists [1 2] and [3] build " 1 2\n 3\n", which becomes "1 2\n3".
        return b.toString().replace("\n ", "\n").trim();
    }

    private String ask(String line) {
        // Clearing first keeps earlier output and posts out of the reply and out of later checks
        // of posts.
        clear();
        send(line);
        return replies();
    }

    private void has(String text, String... parts) {
        for (String p : parts) {
            assertTrue(p + " in " + text, text.contains(p));
        }
    }

    /** The pitch of each note (not interval) of the score in order. */
    private String pitches() {
        // Takes the second field of each note's data attribute, which is the pitch. Interval
        // elements start with "<interval", so they never match.
        Matcher m = Pattern.compile("<note data=\"\\S+ (\\S+)").matcher(ask("dumpScore"));
        String s = "";
        while (m.find()) {
            s += m.group(1) + " ";
        }
        return s.trim();
    }

    /** Job 3: a saved score loads, unlicensed, with all it had. */
    @Test
    public void saveThenLoadRoundTrip() {
        scoreWith(2, 640, 480);
        // Quoted, with &, < and >, so the check after loading shows these characters survive the
        // XML file unchanged.
        send("setTitle \"A & <B>\"");
        send("addMeasure 3 4");
        send("setCurrentMeasure 1");
        send("setCurrentStaff 1");
        send("addNote 1.5 64 0.25 0.5");
        // Adds an interval 4 above pitch 64, which the dump shows as 68.
        send("addInterval 4");
        send("addRenderedMessageToStaff 1 1 2.5 -1 hi");
        send("setInstrumentTransposition 1 2.5");
        // Arguments are instrument, measure and staff, as the orchestra test shows.
        send("setInstrument 0 1 1");
        String dump = ask("dumpScore");
        File f = new File(tmp.getRoot(), "s.xml");
        send("saveScore " + f);
        JMSL.setLicensed(false);
        // A fresh, unlicensed object loads the file, so everything compared afterwards comes from
        // the file alone.
        max = new MaxScore();
        send("loadScore " + f);
        assertEquals(dump, ask("dumpScore"));
        assertEquals("2", ask("getNumStaves"));
        assertEquals("1 3 4", ask("getTimeSignature 1"));
        assertEquals("A & <B>", ask("getTitle"));
        assertEquals("1 2.5", ask("getInstrumentTransposition 1"));
        // A duration of 1.5 beats is written with one dot.
        has(ask("getNoteInfo 1 1 0 0"), "<note data=\"1.5 64.0 0.25 0.5\"", " dots=\"1\"");
        has(ask("getStaffInfo 1 1"), "instrumentIndex=\"0\" insIndexSetByHand=\"true\"");
        has(dump, "<interval data=\"1.5 68.0", "RenderedMessageBean\" message=\"hi\"", "xoffset=\"2.5\" yoffset=\"-1.0\"");
    }

    /** A file without an orchestra gets an empty one; a missing file leaves the score as it was. */
    @Test
    public void loadWithoutOrchestraOrFile() throws Exception {
        File f = tmp.newFile("bare.xml");
        Files.write(f.toPath(), ("<score name=\"x\" width=\"300\" height=\"200\" staves=\"1\"><measure numerator=\"2\""
                + " denominator=\"4\" tempo=\"120\"><staff clef=\"bass\" keyType=\"1\" accidentals=\"3\"/></measure></score>")
                .getBytes("UTF-8"));
        max = new MaxScore();
        send("loadScore " + f);
        // Loading a file that does not exist runs last; the checks below still see the bare file's
        // score.
        send("loadScore " + new File(tmp.getRoot(), "none.xml"));
        // The file has no orchestra element, so the score gets an empty orchestra.
        assertEquals("0", ask("getOrchestraSize"));
        assertEquals("0 2 4", ask("getTimeSignature 0"));
        has(ask("getStaffInfo 0 0"), "clef=\"bass\" keyType=\"1\" accidentals=\"3\"");
    }

    /** An instrument added after a load is numbered by its orchestra position. */
    @Test
    public void instrumentAddedAfterLoadTakesTheNextIndex() {
        scoreWith(2, 640, 480);
        File f = new File(tmp.getRoot(), "o.xml");
        send("saveScore " + f);
        send("loadScore " + f);
        send("addNewMaxScoreInstrumentToOrchestra");
        // Two staves give two instruments, numbered 0 and 1, so the added one takes index 2, and
        // its name is also its number.
        assertEquals("2 2", ask("getInstrumentName 2"));
    }

    /** A loaded score's staves play the instruments saved for them, not renumbered by position. */
    @Test
    public void loadedStavesKeepTheirInstruments() {
        scoreWith(2, 640, 480);
        send("setCurrentStaff 1");
        send("addNote 1 48 0.5 0.8");
        // Inserting staff 0 moves the note's staff down to index 2; the save keeps the instrument
        // it had.
        send("insertStaff 0");
        File f = new File(tmp.getRoot(), "i.xml");
        send("saveScore " + f);
        send("loadScore " + f);
        clear();
        send("sequenceDump");
        // The first field is instrument 1, the one saved for the staff, not 2 from its new
        // position.
        assertEquals("1.0 0.0 60.0 1.0 48.0 0.5 0.8", last(2));
    }

    /** Job 7: score texts are kept and reported; the title's visibility is kept. */
    @Test
    public void scoreTexts() {
        scoreWith(1, 400, 300);
        send("setTitle Song");
        send("setSubtitle Sub");
        // setTitle also reports the title out of outlet 0.
        assertEquals("\"\" Song", com.cycling74.max.MaxHost.format(out(0).get(0)));
        send("setComposer Me");
        send("setCopyright \"(c) us\"");
        assertEquals("Song Sub Me (c) us",
                ask("getTitle") + " " + ask("getSubtitle") + " " + ask("getComposer") + " " + ask("getCopyright"));
        send("setTitleVisible 1");
        has(ask("dumpScore"), "titleVisible=\"true\"");
    }

    /** Job 8: measures are added, inserted, deleted and keep what is set on them. */
    @Test
    public void measures() {
        scoreWith(1, 640, 480);
        send("addMeasure 3 4");
        send("insertMeasure 0");
        send("insertMeasure");
        // One starting measure, plus one added and two inserted, makes 4; the second insertMeasure
        // has no index.
        assertEquals("4", ask("getNumMeasures"));
        send("deleteMeasure 0");
        send("deleteMeasure");
        assertEquals("2", ask("getNumMeasures"));
        send("setTimeSignature 1 6 8");
        send("setTempo 1 90");
        send("setBarNone 1");
        send("setPeriodDoubleBar 1");
        send("setSingleBar 1");
        // Of the four bar-type calls only this last one shows in the info, as barType 2.
        send("setDoubleBar 1");
        send("setRepeatStart 1 1");
        send("setRepeatEnd 1 1");
        send("setNumRepeats 1 3");
        send("setMeasureWidth 1 300");
        send("realignMeasure 1");
        send("setMeasureText 1 Intro");
        send("setMeasureTextLocation 1 5 -7");
        send("setMeasureNumberOffset 4");
        has(ask("getMeasureInfo 1"), "numerator=\"6\" denominator=\"8\" tempo=\"90.0\" barType=\"2\" repeatStart=\"true\""
                + " repeatEnd=\"true\" numRepeats=\"2\" width=\"300.0\" widthSetByHand=\"true\" measureText=\"Intro\""
                + " measureTextX=\"5\" measureTextY=\"-7\"");
        assertEquals("1 6 8", ask("getTimeSignature 1"));
        assertEquals("1.0 300.0", ask("getMeasureWidth 1"));
        String[] left = ask("getLeftMargin 1").split(" "), area = ask("getNoteAreaWidth 1").split(" ");
        // The left margin and the note area together make up the whole measure width of 300.
        assertEquals(300, Double.parseDouble(left[1]) + Double.parseDouble(area[1]), 1e-6);
        has(ask("dumpScore"), "measureNumberOffset=\"4\"");
    }

    /** Job 15: plug-in classes are found by a scan and run by name, undoably. */
    @Test
    public void plugins() {
        scoreWith(1, 640, 480);
        for (int p = 60; p < 66; p += 2) {
            send("addNote 1 " + p + " 0.5 0.5");
        }
        // The scan's reply must name all four nested classes.
        String found = ask("scanForPlugins");
        for (Class c : new Class[] {Reverse.class, Join.class, Count.class, Dots.class}) {
            has(found, c.getName());
        }
        send("selectNote 0 0 0 0");
        send("addNoteToSelection 0 0 0 1");
        send("addNoteToSelection 0 0 0 2");
        send("execUnaryCopyBufferTransform " + Reverse.class.getName());
        // Only the three selected notes are reversed, so 60 62 64 becomes 64 62 60.
        assertEquals("64.0 62.0 60.0", pitches());
        send("undo");
        assertEquals("60.0 62.0 64.0", pitches());
        send("selectAll");
        send("copyToAux1");
        send("selectNote 0 0 0 0");
        send("copyToAux2");
        send("selectNote 0 0 0 1");
        send("execBinaryCopyBufferTransform " + Join.class.getName());
        // The Join result, 60 60 62 64, goes in ahead of the selected second note; the original
        // 60, 62 and 64 stay around it.
        assertEquals("60.0 60.0 60.0 62.0 64.0 62.0 64.0", pitches());
        send("setDebug 1");
        send("execNotePropertiesTransform " + Dots.class.getName());
        // With debug on, running the transform posts text that includes the class name followed by
        // ")".
        has(posts.toString(), Dots.class.getName() + ")");
        has(ask("getSelectedNoteInfo"), "dots=\"2\"");
        send("execScoreOperator " + Count.class.getName());
        has(posts.toString(), "counted");
        assertEquals("m1", ask("getTitle"));
    }

    /** Job 16: the place, count and XML queries report the score's own values. */
    @Test
    public void queriesAndDumps() {
        scoreWith(2, 640, 480);
        send("setCurrentStaff 1");
        send("setCurrentTrack 2");
        send("addNote 2 67 0.5 1");
        send("addInterval 3");
        assertEquals("0 1", ask("getCurrentLocation"));
        // Replies repeat the queried place before the value: here measure 0 and staff 1, with 4
        // tracks.
        assertEquals("0 1 4", ask("getNumTracks 0 1"));
        assertEquals("0 1 2 1", ask("getNumNotes 0 1 2"));
        assertEquals("0 1 2 0 1", ask("getNumIntervals 0 1 2 0"));
        // The double space marks an atom with no text between the place and the chord flag.
        assertEquals("0 1 2 0  1", ask("isChord 0 1 2 0"));
        assertEquals("0 1 2 0", ask("getNotePosition"));
        assertTrue(ask("getNoteAnchor").endsWith(" 0 1 2 0 0"));
        // The interval just added is the selection, so the selected note info is the interval, 67
        // + 3 = 70.
        has(ask("getSelectedNoteInfo"), "<interval data=\"2.0 70.0 0.5 1.0\"");
        has(ask("getIntervalInfo 0 1 2 0 0"), "<interval data=\"2.0 70.0 0.5 1.0\"");
        String note = ask("getNoteInfo 0 1 2 0");
        has(note, "<note data=\"2.0 67.0 0.5 1.0\"");
        // Note info leaves out the note's intervals.
        assertTrue(!note.contains("interval"));
        // Staff and measure info arrive wrapped in lines that give their place, before and after
        // the XML.
        has(ask("getStaffInfo 0 1"), "0.0 1.0\n<staff clef=", "</staff>\n0.0 1.0");
        has(ask("getMeasureInfo 0"), "0.0\n<measure ", "</measure>\n0.0");
        has(ask("dumpScore 0 1"), "0.0 1.0\n<measure ", "<track index=\"2\">", "</measure>\n0.0 1.0");
        assertEquals("0 1", ask("getSelectedLocation"));
        send("setCurrentStaff 0");
        // Moves the current place back to the selected staff 1 after staff 0 was set.
        send("setCurrentMeasureStaffToSelectedMeasureStaff");
        assertEquals("0 1", ask("getCurrentLocation"));
        assertTrue(ask("getDrawingAnchor 0 1 2 0").startsWith("0 1 2 0 "));
        // Fewer place arguments give a shorter anchor: measure and staff give 4 numbers, measure
        // alone gives 3.
        assertEquals(4, ask("getDrawingAnchor 0 1").split(" ").length);
        assertEquals(3, ask("getDrawingAnchor 0").split(" ").length);
    }

    /** Job 17: instruments are added, named, transposed, given dimensions and set on staves. */
    @Test
    public void orchestra() {
        scoreWith(2, 640, 480);
        send("addNewMaxScoreInstrumentToOrchestra");
        // Two staves gave two instruments; the added one makes three.
        assertEquals("3", ask("getOrchestraSize"));
        assertEquals("3", ask("getNumInstruments"));
        send("setInstrumentName 2 Viola");
        assertEquals("2 Viola", ask("getInstrumentName 2"));
        send("setInstrumentTransposition 2 -3");
        assertEquals("2 -3.0", ask("getInstrumentTransposition 2"));
        // Instrument 2 gets dimension 4, named bow; the dump below lists the last number, 7,
        // before 1 and 10.
        send("setInstrumentDimension 2 4 bow 1 10 7");
        send("addMeasure 4 4");
        send("setInstrument 2 1 0");
        has(ask("getStaffInfo 1 0"), "instrumentIndex=\"2\" insIndexSetByHand=\"true\"");
        send("setCurrentMeasure 1");
        send("addNote 1 60 0.5 0.5");
        send("setNoteDimension bow 3");
        // The note's bow value 3 becomes a fifth data field.
        has(ask("getNoteInfo 1 0 0 0"), "data=\"1.0 60.0 0.5 0.5 3.0\"");
        has(ask("dumpInstrumentInfo 2"), "Viola", "4\tbow\t7.0\t1.0\t10.0");
        // Four pieces mean three "\tduration\t" markers, one for each instrument.
        assertEquals(4, ask("dumpOrchestra").split("\tduration\t").length);
    }

    /** A hand-set instrument stops a later setInstrument from spreading; bad indexes change nothing. */
    @Test
    public void setInstrumentSpreadsUpToAHandSetStaff() {
        scoreWith(1, 640, 480);
        send("addNewMaxScoreInstrumentToOrchestra");
        send("addMeasure 4 4");
        send("addMeasure 4 4");
        // Hand-sets instrument 1 on measure 2 of staff 0.
        send("setInstrument 1 2 0");
        // Instrument 0 starts at measure 0 and spreads forward, stopping at the hand-set measure
        // 2.
        send("setInstrument 0 0 0");
        // Instrument 5 and, on the next line, measure 3 do not exist, so neither call changes
        // anything.
        send("setInstrument 5 1 0");
        send("setInstrument 1 3 0");
        Matcher m = Pattern.compile("instrumentIndex=\"(\\d)\"").matcher(ask("dumpScore"));
        String idx = "";
        while (m.find()) {
            idx += m.group(1);
        }
        // The dump's three staves read instrument 0, 0 and then 1.
        assertEquals("001", idx);
    }

    /** Missing places are posted level by level, and nothing is replied. */
    @Test
    public void queriesOfMissingPlacesPost() {
        scoreWith(1, 640, 480);
        send("addNote 1 60 0.5 0.5");
        for (String q : new String[] {"getNoteInfo 5 0 0 0", "getNoteInfo 0 5 0 0", "getNoteInfo 0 0 5 0",
                "getNoteInfo 0 0 0 5", "isChord 0 0 0 5", "getTimeSignature 5", "getDrawingAnchor 5"}) {
            assertEquals(q, "", ask(q));
            // Note-address queries post the missing index 5; measure-only queries post nothing.
            assertEquals(q, q.contains(" 5 ") || q.endsWith("0 5") ? "[5]" : "[]", posts.toString());
        }
        // The note exists but has no interval 0, which costs one post.
        assertEquals("", ask("getIntervalInfo 0 0 0 0 0"));
        assertEquals(1, posts.size());
        // dumpScore for the missing measure 1, staff 2 still gives the two place lines with
        // nothing between them, and posts 1 and 2.
        assertEquals("1.0 2.0\n1.0 2.0", ask("dumpScore 1 2"));
        assertEquals("[1, 2]", posts.toString());
    }
}
