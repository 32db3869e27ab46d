/*
 * Exercises the editing messages and checks the score through the replies on outlet 1 and the text
 * of dumpScore. ask turns one clear-and-send exchange into text. layout reduces dumpScore to
 * measures, staves and pitches. selected lists note positions as measure.staff.track.note. With
 * these, each assert reads as a compact picture of the score. notes adds notes with the given
 * duration through addNote.
 */
package com.qualalor.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cycling74.max.Atom;
import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.Score;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** Staves, note entry, selection, note properties, transforms, clipboard and history. */
public class MaxScoreEditTest extends MaxScoreTestSupport {
    /** Outlet 1 since the last clear, a list a line, atoms joined by spaces. */
    private String ask(String line) {
        clear();
        send(line);
        StringBuilder b = new StringBuilder();
        for (Atom[] a : out(1)) {
            String l = "";
            for (Atom x : a) {
                // Empty atoms are dropped and the rest are joined with single spaces, so a reply
                // led by an empty atom reads as plain values.
                l += x.toString().isEmpty() ? "" : " " + x;
            }
            // A list whose atoms were all empty leaves no line.
            b.append(l.isEmpty() ? "" : l.trim() + "\n");
        }
        return b.toString().trim();
    }

    private void has(String text, String... parts) {
        for (String p : parts) {
            assertTrue(p + " in " + text, text.contains(p));
        }
    }

    /** Each measure as |, each staff as :, each note as its pitch. */
    private String layout() {
        // Matches each measure and staff tag, and for a note tag also its pitch, the whole-number
        // part of the second data value. Interval and grace tags do not match.
        Matcher m = Pattern.compile("<(measure|staff|note data=\"\\S+ (\\d+))").matcher(ask("dumpScore"));
        StringBuilder b = new StringBuilder();
        while (m.find()) {
            // For example, one measure whose single staff holds notes 60 and 62 gives "| : 60 62".
            b.append(m.group(2) != null ? " " + m.group(2) : m.group(1).equals("measure") ? " |" : " :");
        }
        return b.toString().trim();
    }

    /** measure.staff.track.note of each selected note. */
    private String selected() {
        // Joins each position's four indexes with dots and all positions with spaces, so "0 0 0 1"
        // becomes 0.0.0.1.
        return ask("getNotePosition").replaceAll("(\\d+) (\\d+) (\\d+) (\\d+)", "$1.$2.$3.$4").replace("\n", " ");
    }

    private void notes(double dur, int... pitches) {
        for (int p : pitches) {
            // Amplitude is fixed at 0.5 and hold is equal to duration.
            send("addNote " + dur + " " + p + " 0.5 " + dur);
        }
    }

    /** Job 9: staves in and out (with and without index), clef, key, lines, spacing. */
    @Test
    public void staves() {
        scoreWith(2, 640, 480);
        send("setCurrentStaff 1");
        notes(1, 67);
        send("insertStaff 1");
        send("insertStaff");
        assertEquals("4", ask("getNumStaves"));
        // Both inserts land before the staff that holds 67, so it ends up on the last of four
        // staves.
        assertEquals("| : : : : 67", layout());
        send("deleteStaff 1");
        send("deleteStaff");
        // Two deletions leave two staves, with 67 on the second.
        assertEquals("| : : 67", layout());
        send("setClef 0 0 \"\"");
        send("setClef 0 1 bass");
        // The name bass is posted back, and the staff info below still reports treble for staff 1.
        assertEquals("bass", posts.get(posts.size() - 1));
        send("setKeySignature 0 1 3 \"\"");
        send("setStaffLineVisible 0 1 0");
        // keyType 1 with 3 accidentals is what setKeySignature 0 1 3 stored.
        has(ask("getStaffInfo 0 1"), "clef=\"treble\"", "keyType=\"1\"", "accidentals=\"3\"",
                "staffLinesVisible=\"false\"");
        send("setLedgerLinesVisible 1 0");
        // The dump records hidden ledger lines by the index of their staff.
        has(ask("dumpScore"), "ledgerLinesHidden=\"1\"");
        send("setStaffSpacingAbove 1 55");
        send("setStaffSpacingBelow 1 66");
        // The reply gives the staff index, then the spacing above and below.
        assertEquals("1 55.0 66.0", ask("getStaffSpacing 1"));
    }

    /** Inserting or deleting a staff leaves each other staff its instrument and its hidden ledger lines. */
    @Test
    public void stavesKeepInstrumentsAndLedgerLines() {
        scoreWith(2, 640, 480);
        send("setCurrentStaff 1");
        notes(1, 60);
        send("setLedgerLinesVisible 1 0");
        send("insertStaff 0");
        send("sequenceDump");
        // The note's sequence entry keeps the same start after the insert, so its staff kept its
        // instrument.
        assertTrue(last(2).startsWith("1.0 0.0 60.0 1.0 60.0"));
        // The hidden-ledger flag moved with its staff from index 1 to 2.
        has(ask("dumpScore"), "ledgerLinesHidden=\"2\"");
        send("deleteStaff 1");
        // Deleting staff 1 moves the flagged staff back to index 1.
        has(ask("dumpScore"), "ledgerLinesHidden=\"1\"");
        send("deleteStaff 1");
        send("undo");
        // Undoing the second deletion brings that staff back and leaves the flag on staff 1.
        has(ask("dumpScore"), "ledgerLinesHidden=\"1\"");
    }

    /** Job 10: notes added and inserted, their data, chords, grace notes, texts, beams. */
    @Test
    public void noteEntry() {
        scoreWith(1, 640, 480);
        send("setHoldScaler 0.5");
        notes(1, 60);
        send("setNoteDimension pitch 66");
        // setNoteDimension changes the last added note: the pitch by name, the amplitude by index
        // 2.
        send("setNoteDimension 2 0.25");
        send("setAutoBeam 1");
        send("insertNote 0 0 0 0 0.5 67 0.5 0.25");
        send("insertNote 0 0 0 1 0.5 69 0.5 0.25");
        // Inserting at positions 0 and 1 pushes the original note to index 2.
        assertEquals("| : 67 69 66", layout());
        // Auto beam joins the two inserted half-beat notes, so the first one has beamedOut true.
        has(ask("getNoteInfo 0 0 0 0"), "data=\"0.5 67.0 0.5 0.25\"", "beamedOut=\"true\"");
        has(ask("getNoteInfo 0 0 0 2"), "data=\"1.0 66.0 0.25 1.0\"");
        send("addInterval 4");
        send("addGraceNote 0.25 0 0.2 0.6 false false false true false 1");
        send("setText hello 3 4");
        send("setTextOffset 5 6");
        String info = ask("getSelectedNoteInfo");
        // addInterval 4 adds 73 to the selected note 69, and the grace note's data reads 0.25 73.0
        // 0.6.
        has(info, "<interval data=\"0.5 73.0", "text=\"hello\" textOffsetX=\"5\" textOffsetY=\"6\"",
                "<grace data=\"0.25 73.0 0.6", "tiedOut=\"true\"");
        send("removeGraceNotes");
        assertTrue(!ask("getSelectedNoteInfo").contains("<grace"));
        // Removing grace notes leaves the interval; the reply is the note position followed by the
        // count, 1.
        assertEquals("0 0 0 1 1", ask("getNumIntervals 0 0 0 1"));
    }

    /** Job 11: every way of selecting; changes report the location and positions. */
    @Test
    public void selection() {
        scoreWith(2, 640, 480);
        notes(2, 60, 62, 64);
        send("setCurrentStaff 1");
        send("setCurrentMeasure 0");
        notes(4, 48);
        // Selecting a note answers with three lists, the last of which is the note's position.
        assertEquals("0 1\n0 0\n0 0 0 1", ask("selectNote 0 0 0 1"));
        send("notifySelectionBuffer 0");
        // With notifications of the selection buffer off, selectNextNote answers nothing. It still
        // moves on to 64, the first note of measure 1, because the 2-beat notes fill measure 0.
        assertEquals("", ask("selectNextNote"));
        assertEquals("1.0.0.0", selected());
        send("selectPreviousNote");
        send("addNoteToSelection 0 1 0 0");
        // addNoteToSelection appends, so positions are listed in the order they were selected.
        assertEquals("0.0.0.1 0.1.0.0", selected());
        send("selectNote 0 0 0 0");
        send("addInterval 7");
        send("selectNote 0 0 0 1");
        send("addIntervalToSelection 0 0 0 0 0");
        assertEquals("0.0.0.1 0.0.0.0", selected());
        send("clearSelection");
        send("addIntervalToSelection 0 0 0 0 0");
        send("selectPreviousInterval");
        has(ask("getSelectedNoteInfo"), "<note data=\"2.0 60.0");
        send("selectNextInterval");
        has(ask("getSelectedNoteInfo"), "<interval data=\"2.0 67.0");
        send("selectAll");
        // selectAll lists positions ordered by measure, then staff, then note.
        assertEquals("0.0.0.0 0.0.0.1 0.1.0.0 1.0.0.0", selected());
        send("selectAllNotesInMeasure 1");
        assertEquals("1.0.0.0", selected());
        send("selectAllNotesInStaff 1");
        assertEquals("0.1.0.0", selected());
        send("selectAllNotesInMeasureStaff 0 0");
        assertEquals("0.0.0.0 0.0.0.1", selected());
        send("selectAllNotesInMeasureStaffTrack 0 1 0");
        assertEquals("0.1.0.0", selected());
        send("selectAllNotesInRange 0 2 0 1 0 1");
        // The ranges cover measures 0 to 2, staves 0 to 1 and tracks 0 to 1 with the maxima
        // excluded, so only staff 0 is taken, in both measures.
        assertEquals("0.0.0.0 0.0.0.1 1.0.0.0", selected());
        send("select 0 0 0 0 1 0 0 0 0");
        assertEquals("0.0.0.0 0.0.0.1 1.0.0.0", selected());
        send("select 0 1 0 0 0 1 0 0 1");
        // A final argument of 1 adds to the current selection, while the next call with 0 replaces
        // it.
        assertEquals("0.0.0.0 0.0.0.1 1.0.0.0 0.1.0.0", selected());
        send("select 0 0 1 0 0 0 1 0 0");
        assertEquals("0.0.0.1", selected());
        send("clearSelection");
        assertEquals("", selected());
    }

    /** Job 12: each property setter on the selection. */
    @Test
    public void noteProperties() {
        scoreWith(1, 640, 480);
        notes(1, 60, 62);
        send("selectNote 0 0 0 1");
        for (String m : new String[] {"setPrevBeamedOut 1", "setTiedOut 1", "setGlissOut 1", "setSlurredOut 1",
                "setCrescOut 1", "setDecrescOut 1", "set8va 1", "set8vbOut 1", "setAccPref \"\"",
                "setAltEnharmonicSpelling 1", "setMark nosuch", "setMark 5", "setDynamic \"\"", "setPitch 65", "setDuration 0.5",
                "setAmplitude 0.7", "setHold 0.3", "setNoteheadColor 255 0 0", "setSelectionBufferNoteColor 0 0 255",
                "setNumDots 2"}) {
            send(m);
        }
        // Amplitude and hold come back widened from float, so 0.7 reads 0.699999988079071. setMark
        // nosuch left the marks at 5.
        has(ask("getSelectedNoteInfo"), "data=\"0.5 65.0 0.699999988079071 0.30000001192092896\"", "marks=\"5\"",
                "dots=\"2\"", "tiedOut=\"true\"", "slurredOut=\"true\"", "crescOut=\"true\"", "decrescOut=\"true\"",
                "glissOut=\"true\"", "ottavaAlta=\"true\"", "ottavaBassa=\"true\"", "dynamic=\"0\"", "accPref=\"1\"",
                "altEnharmonicSpelling=\"true\"", "noteheadColor=\"#ff0000\"");
        // setPrevBeamedOut sets the beam flag on the note before the selected one.
        has(ask("getNoteInfo 0 0 0 0"), "beamedOut=\"true\"");
        assertEquals("-3", ask("getNoteLevel"));
    }

    /** Job 13: each transform of the selection, through the edit manager's commands. */
    @Test
    public void transforms() {
        scoreWith(1, 640, 480);
        notes(1, 60, 61);
        send("selectNote 0 0 0 0");
        for (String m : new String[] {"transpositionTransform 2", "tupletTransform 3", "setNoteVisible 0",
                "noteStemVisibilityTransform 0", "noteheadVisibilityTransform 0", "GlissandoTransform",
                "lyricLevelTransform", "beamTransform", "autoBeamTransform",
                "ottavaAltaTransform", "ottavaBassaTransform", "slurTransform", "crescTransform", "decrescTransform",
                "overrideStemDirection \"\"", "noteheadTransform \"\"", "durationTransform \"\""}) {
            send(m);
        }
        // Transposition by 2 raised pitch 60 to 62.
        has(ask("getSelectedNoteInfo"), "data=\"4.0 62.0", "rest=\"false\"", "tuplet=\"3\"",
                "beamedOut=\"false\"", "slurredOut=\"true\"", "crescOut=\"false\"", "decrescOut=\"true\"",
                "glissOut=\"true\"", "ottavaAlta=\"true\"", "ottavaBassa=\"true\"", "visible=\"false\"",
                "noteheadVisible=\"false\"", "stemVisible=\"false\"", "stemDirection=\"2\"", "noteheadType=\"1\"",
                "lyricLevel=\"1\"");
        // The rest toggle is made only by a start that goes on past the licence check.
        try {
            send("restToggleTransform");
            // IllegalStateException is not caught below, so the test fails if the send returns
            // normally. A failure inside send arrives as an AssertionError.
            throw new IllegalStateException();
        } catch (AssertionError e) {
            has(e.getMessage(), "NullPointerException");
        }
        send("noteheadTransform round");
        // A named notehead is posted back.
        assertEquals("round", posts.get(posts.size() - 1));
    }

    /** A selected chord transposes whole, an interval selected itself moving once; undo puts the intervals back. */
    @Test
    public void chordsTransposeWhole() {
        scoreWith(1, 640, 480);
        notes(1, 60);
        send("addInterval 4");
        notes(1, 62);
        send("selectAll");
        send("transpositionTransform 12");
        // Transposing the whole chord by 12 moves the note and its interval together: 60 and 64
        // become 72 and 76, and 62 becomes 74.
        has(ask("dumpScore"), "<note data=\"1.0 72.0", "<interval data=\"1.0 76.0", "<note data=\"1.0 74.0");
        send("addIntervalToSelection 0 0 0 0 0");
        send("transpositionTransform 1");
        // With the interval also selected, the chord still moves once: 72 to 73 and 76 to 77.
        has(ask("dumpScore"), "<note data=\"1.0 73.0", "<interval data=\"1.0 77.0");
        send("undo");
        // One undo puts the interval back from 77 to 76.
        has(ask("dumpScore"), "<interval data=\"1.0 76.0");
    }

    /** Job 14: delete, copy, cut, paste, freeflow paste, the aux buffers, undo and redo. */
    @Test
    public void clipboardAndHistory() {
        scoreWith(1, 640, 480);
        notes(1, 60, 62, 64, 65);
        send("selectNote 0 0 0 0");
        send("copy");
        send("selectNote 0 0 0 2");
        send("paste");
        // Pasting over note 2 replaces it, so 64 becomes 60 and the measure keeps its length.
        assertEquals("| : 60 62 60 65", layout());
        send("freeflowPaste");
        // freeflowPaste inserts instead, pushing 65 across the barline into a new measure.
        assertEquals("| : 60 62 60 60 | : 65", layout());
        send("undo");
        assertEquals("| : 60 62 60 65", layout());
        send("redo");
        assertEquals("| : 60 62 60 60 | : 65", layout());
        send("selectNote 0 0 0 1");
        send("cut");
        send("selectNote 0 0 0 0");
        send("delete");
        // cut removes 62 and delete removes the first 60, which leaves two notes in measure 0.
        assertEquals("| : 60 60 | : 65", layout());
        send("undo");
        send("undo");
        send("selectNote 1 0 0 0");
        send("paste");
        // Two undos restore both notes, and pasting over 65 shows that cut put 62 on the
        // clipboard.
        assertEquals("| : 60 62 60 60 | : 62", layout());
        send("selectNote 0 0 0 3");
        send("copyToAux1");
        send("selectAllNotesInMeasure 1");
        send("copyToAux2");
        assertEquals(60.0, ((Note) Score.auxCopyBuffer1.get(0)).getPitchData(), 0);
        assertEquals(62.0, ((Note) Score.auxCopyBuffer2.get(0)).getPitchData(), 0);
    }

    /** Range bounds: maxima are excluded, events -1 -1 mean all, indexes past the score select nothing. */
    @Test
    public void rangeBounds() {
        scoreWith(1, 640, 480);
        notes(0.5, 60, 62, 64, 65);
        send("selectAllNotesInRange 0 1 0 1 0 1 1 3");
        // Events 1 to 3, with 3 excluded, select notes 1 and 2.
        assertEquals("0.0.0.1 0.0.0.2", selected());
        send("selectAllNotesInRange 0 1 0 1 0 1 -1 -1");
        assertEquals("0.0.0.0 0.0.0.1 0.0.0.2 0.0.0.3", selected());
        send("selectAllNotesInRange 0 9 0 9 1 9");
        // Tracks 1 to 9 exist on no staff, so nothing is selected.
        assertEquals("", selected());
        send("selectAllNotesInMeasure 3");
        assertEquals("", selected());
    }

    /** Auto beams join short notes within one beat; ties stay only into a note or interval of the same pitch. */
    @Test
    public void beamsAndTies() {
        scoreWith(1, 640, 480);
        send("setAutoBeam 1");
        for (String n : new String[] {"0.5 60", "0.5 62", "0.5 64", "0.25 64", "0.25 67", "1 67"}) {
            send("addNote " + n + " 0.5 0.5");
        }
        send("setAutoBeam 0");
        String beams = "";
        for (int i = 0; i < 6; i++) {
            beams += ask("getNoteInfo 0 0 0 " + i).contains("beamedOut=\"true\"") ? "b" : "-";
        }
        // Reading b-bb--: the first two eighths share beat 1, and the third eighth and the two
        // sixteenths fill beat 2. Each flag marks a note that beams to the next one.
        assertEquals("b-bb--", beams);
        send("selectNote 0 0 0 1");
        send("addInterval -2");
        send("selectAll");
        send("setTiedOut 1");
        send("pruneTies");
        String ties = "";
        for (int i = 0; i < 6; i++) {
            ties += ask("getNoteInfo 0 0 0 " + i).contains("tiedOut=\"true\"") ? "t" : "-";
        }
        // Reading t-t-t-: 60 ties into the interval 60 on 62, 64 into 64, and 67 into 67. The
        // other ties and the last note's tie are pruned.
        assertEquals("t-t-t-", ties);
    }

    /** Undo and redo put back exactly what each command changed; a new command ends the redo. */
    @Test
    public void undoRestores() {
        scoreWith(2, 640, 480);
        notes(4, 60, 62);
        send("setKeySignature 1 0 2 \"\"");
        send("deleteMeasure 1");
        send("undo");
        // Undoing the measure deletion brings back measure 1 with its key of two accidentals.
        has(ask("getStaffInfo 1 0"), "accidentals=\"2\"");
        send("insertMeasure 1");
        // Inserting at 1 adds an empty measure between the two.
        assertEquals("| : 60 : | : : | : 62 :", layout());
        send("undo");
        send("selectNote 0 0 0 0");
        send("addInterval 3");
        send("selectNote 0 0 0 0");
        send("addIntervalToSelection 0 0 0 0 0");
        send("delete");
        send("selectNote 1 0 0 0");
        send("transpositionTransform 5");
        send("deleteStaff 0");
        // Deleting staff 0 together with its notes leaves only the empty second staff in each
        // measure.
        assertEquals("| : | :", layout());
        send("undo");
        send("undo");
        send("undo");
        assertEquals("| : 60 : | : 62 :", layout());
        // Three undos reverse the staff deletion, the transposition and the delete, and the
        // interval count of 1 shows the interval is back.
        assertEquals("0 0 0 0 1", ask("getNumIntervals 0 0 0 0"));
        send("redo");
        send("selectNote 1 0 0 0");
        send("transpositionTransform 1");
        send("redo");
        // Redo repeats the delete of 60 and its interval. Transposing 62 by 1 then ends the redo
        // chain, so the second redo leaves 63 in place.
        assertEquals("| : : | : 63 :", layout());
        send("undo");
        send("undo");
        // Two undos revert the transposition and the redone delete.
        assertEquals("| : 60 : | : 62 :", layout());
    }
}
