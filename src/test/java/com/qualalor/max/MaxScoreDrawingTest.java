/*
 * Drives a MaxScore through its messages and checks the drawing lists it sends out of outlet 0 and
 * the replies it sends on outlet 1. Each test builds a fresh score with scoreWith and calls clear
 * before the message under test, so the asserts see only what that message caused. The helpers
 * format outlet lists as strings, read anchors and simulate clicks, so expected drawing lines are
 * built from positions the score itself reports.
 */
package com.qualalor.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cycling74.max.Atom;
import com.cycling74.max.MaxHost;
import com.softsynth.jmsl.JMSL;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class MaxScoreDrawingTest extends MaxScoreTestSupport {
    /** What went out of outlet 0, one list a line. */
    private List<String> drawn() {
        List<String> l = new ArrayList<String>();
        // Each Atom list becomes one string, so the asserts can match whole drawing messages.
        for (Atom[] a : out(0)) {
            l.add(MaxHost.format(a));
        }
        return l;
    }

    /** The x, y of getDrawingAnchor with these indexes. */
    private double[] anchor(String where) {
        send("getDrawingAnchor " + where);
        // Takes the last list on outlet 1; its final two atoms are the anchor's x and y.
        Atom[] a = out(1).get(out(1).size() - 1);
        return new double[] {a[a.length - 2].getFloat(), a[a.length - 1].getFloat()};
    }

    private void click(double x, double y) {
        // Coordinates are cut down to int, so a fractional anchor is clicked at the whole pixel
        // below its value.
        send("mousePressed " + (int) x + " " + (int) y);
        send("mouseReleased " + (int) x + " " + (int) y);
    }

    /** Job 21: the page is drawn out of outlet 0 within the margins, scaled by the zoom, and only while rendering is allowed. */
    @Test
    public void drawsThePageInMax() {
        scoreWith(1, 640, 480);
        send("setScoreLeftMargin 30");
        send("setScoreTopMarginOfFirstPage 50");
        send("setStaffSpacingAbove 0 10");
        send("setMeasureWidth 0 200");
        send("setMeasureNumberOffset 5");
        clear();
        send("render 0");
        List<String> d = drawn();
        // The top margin of 50 plus the spacing above of 10 put the top staff line at y 60, and
        // the left margin of 30 plus the width of 200 make the lines run from x 30 to 230. The
        // fifth line at 92 gives 8 units between lines.
        assertTrue(d.contains("\"\" 30.0 60.0 230.0 60.0") && d.contains("\"\" 30.0 92.0 230.0 92.0"));
        assertTrue(d.contains("\"\" 30.0 52.0 \"5\""));
        // In the layout line, one measure with measures 0 to 0 shown at zoom 1.0 goes out with the
        // render.
        assertTrue(d.contains("\"\" 1 0 0 1.0"));
        send("showMeasureNumbers 0");
        clear();
        send("setZoom 2");
        d = drawn();
        // setZoom redraws on its own, and zoom 2 doubles every coordinate: 30 becomes 60, 230
        // becomes 460, y 60 becomes 120, and the layout line reports 2.0.
        assertTrue(d.contains("\"\" 60.0 120.0 460.0 120.0") && d.contains("\"\" 1 0 0 2.0"));
        // Measure numbers are now off, so the number text is missing from the zoomed redraw.
        assertFalse(d.toString().contains("\"5\""));
        send("setRenderAllowed 0");
        clear();
        send("addNote 1 60 0.5 0.8");
        send("render 0");
        // While rendering is disallowed, neither the edit nor an explicit render sends anything
        // out of outlet 0.
        assertTrue(out(0).isEmpty());
        send("setRenderDelay 0.25");
        send("getRenderDelay");
        assertEquals("\"\" 0.25", last(1));
        send("setRenderDelay 0");
    }

    /** Edits that the edit manager carries out redraw the page in Max. */
    @Test
    public void editsRedraw() {
        scoreWith(1, 640, 480);
        send("addNote 1 60 0.5 0.8");
        send("selectNote 0 0 0 0");
        send("copy");
        clear();
        send("paste");
        // Paste and undo each trigger a redraw, which ends with the layout line.
        assertEquals("\"\" 1 0 0 1.0", last(0));
        clear();
        send("undo");
        assertEquals("\"\" 1 0 0 1.0", last(0));
    }

    /** A key change inside a system is drawn, and its measure's left margin counts it. */
    @Test
    public void drawsKeyChangesInASystem() {
        scoreWith(1, 640, 480);
        send("addMeasure 4 4");
        send("addMeasure 4 4");
        clear();
        send("setKeySignature 1 0 2 \"\"");
        // Splitting on " b," counts how often it occurs; an array of length 3 means two
        // occurrences.
        assertEquals(2, drawn().toString().split(" b,").length - 1);
        send("getLeftMargin 1");
        // The reply gives the measure index and then its left margin, which is 24.0 once the key
        // change is included.
        assertEquals("\"\" 1 24.0", last(1));
    }

    /** Pages: next and previous step by the page's measures, stop at either end; without wrap one system holds them all. */
    @Test
    public void turnsPages() {
        scoreWith(1, 200, 300);
        send("addMeasure 4 4");
        send("addMeasure 4 4");
        send("getLayout");
        // The layout reads measure count, first and last measure on the page, then zoom. At width
        // 200 each page holds one of the three measures.
        assertEquals("\"\" 3 0 0 1.0", last(0));
        send("nextPage");
        send("nextPage");
        clear();
        send("nextPage");
        // Past the last page, nextPage changes nothing and adds a single entry to posts.
        assertEquals(1, posts.size());
        send("getLayout");
        assertEquals("\"\" 3 2 2 1.0", last(0));
        send("previousPage");
        send("previousPage");
        send("previousPage");
        send("getLayout");
        assertEquals("\"\" 3 0 0 1.0", last(0));
        send("setWrap 0");
        send("getLayout");
        // With wrap off, one page spans measures 0 to 2.
        assertEquals("\"\" 3 0 2 1.0", last(0));
    }

    /** Staff lines and ledger lines can be hidden; notes are spaced by the durational spacing base; a hand-set width stays. */
    @Test
    public void spacingAndHiddenLines() {
        scoreWith(1, 640, 480);
        try {
            send("setDurationalSpacingBase 1");
            send("addNote 2 60 0.5 0.8");
            send("addNote 1 62 0.5 0.8");
            send("addNote 1 64 0.5 0.8");
            double a = anchor("0 0 0 0")[0], b = anchor("0 0 0 1")[0], c = anchor("0 0 0 2")[0];
            // With spacing base 1, the 2-beat note takes twice the width of a 1-beat note, so b -
            // a equals 2 times (c - b) within one unit.
            assertEquals(b - a, 2 * (c - b), 1);
            send("setDurationalSpacingBase 0");
            send("setDurationalSpacingBase 2");
            send("getDurationalSpacingBase");
            // Base 0 is accepted and base 2 is not, so the getter still reports 0.0.
            assertEquals("\"\" 0.0", last(1));
            send("render 0");
            a = anchor("0 0 0 0")[0];
            b = anchor("0 0 0 1")[0];
            c = anchor("0 0 0 2")[0];
            // At base 0 the width ignores duration, so the 2-beat note and the 1-beat note get
            // equal gaps.
            assertEquals(b - a, c - b, 1);
        } finally {
            // finally puts base 0.5 back whether or not the checks above pass.
            send("setDurationalSpacingBase 0.5");
        }
        double[] staff = anchor("0 0"), note = anchor("0 0 0 0");
        // Pitch 60 on this staff has a ledger line through its notehead, which is expected 8 units
        // to either side of the note's anchor.
        String ledger = "\"\" " + (note[0] - 8) + " " + note[1] + " " + (note[0] + 8) + " " + note[1];
        assertTrue(drawn().contains(ledger));
        send("setMeasureWidth 0 300");
        send("realignMeasure 0");
        send("getMeasureWidth 0");
        // The hand-set width survives realignMeasure; the reply gives the measure index and then
        // the width.
        assertEquals("0.0 300.0", last(1));
        send("setLedgerLinesVisible 0 0");
        clear();
        send("setStaffLineVisible 0 0 0");
        String top = "\"\" " + staff[0] + " " + staff[1] + " " + (staff[0] + 300) + " " + staff[1];
        assertFalse(drawn().contains(ledger) || drawn().contains(top));
        send("setStaffLineVisible 0 0 1");
        assertTrue(drawn().contains(top));
    }

    /** Job 22: a press on a drawn note selects it, a key runs its command on it, a click on the staff enters a rest there. */
    @Test
    public void editsWithMouseAndKeys() {
        // Builds one MaxScore while the licence flag is set and ignores any
        // IllegalArgumentException. The flag is cleared before the score under test is made.
        JMSL.setLicensed(true);
        try {
            new MaxScore();
        } catch (IllegalArgumentException e) {
        }
        JMSL.setLicensed(false);
        scoreWith(1, 640, 480);
        send("addNote 1 60 0.5 0.8");
        send("addNote 1 62 0.5 0.8");
        send("clearSelection");
        double[] n = anchor("0 0 0 1"), staff = anchor("0 0");
        clear();
        click(n[0], n[1]);
        send("getNotePosition");
        // A press on the second note's anchor selects exactly that note.
        assertEquals("\"\" 0 0 0 1", last(1));
        send("handleKeyCode 100");
        send("getSelectedNoteInfo");
        // After key code 100, the selected note's data starts 2.0 62.0. The info line is the
        // third-last list on outlet 1.
        assertTrue(MaxHost.format(out(1).get(out(1).size() - 3)).contains("data=\\\"2.0 62.0"));
        send("setDurationForMouseEntry 8");
        send("setNoteElseRestForMouseEntry 0");
        // A click 20 units right of the second note, on the staff's anchor line, enters a third
        // event: a rest whose data the assert below reads as 0.5 long.
        click(n[0] + 20, staff[1]);
        send("getNumNotes 0 0 0");
        assertEquals("\"\" 0 0 0 3", last(1));
        send("getNoteInfo 0 0 0 2");
        String info = MaxHost.format(out(1).get(out(1).size() - 3));
        assertTrue(info.contains("data=\\\"0.5 77.0") && info.contains("rest=\\\"true"));
        // Undo removes the entered rest, which leaves two notes.
        send("undo");
        send("getNumNotes 0 0 0");
        assertEquals("\"\" 0 0 0 2", last(1));
    }

    /** A drag selects the notes in its box; with shift a press adds a note; a press away from notes clears. */
    @Test
    public void dragAndShiftSelect() {
        scoreWith(1, 640, 480);
        for (int i = 0; i < 3; i++) {
            send("addNote 1 " + (60 + 2 * i) + " 0.5 0.8");
        }
        double[] a = anchor("0 0 0 0"), b = anchor("0 0 0 1"), c = anchor("0 0 0 2");
        // The box runs from left of the first note to right of the second and covers the y span
        // between them. Pitch 62 sits higher, so b[1] is the smaller y, and only notes 0 and 1
        // fall inside.
        send("mousePressed " + (int) (a[0] - 5) + " " + (int) (b[1] - 5));
        send("mouseDragged " + (int) (b[0] + 5) + " " + (int) (a[1] + 5));
        send("mouseReleased " + (int) (b[0] + 5) + " " + (int) (a[1] + 5));
        clear();
        send("getNotePosition");
        // Two position lists on outlet 1 mean two notes are selected.
        assertEquals(2, out(1).size());
        send("shiftKeyDown 1");
        click(c[0], c[1]);
        clear();
        send("getNotePosition");
        assertEquals("\"\" 0 0 0 2", last(1));
        // With shift held, the third note joins the selection, which now reports three positions
        // ending with it.
        assertEquals(3, out(1).size());
        send("shiftKeyDown 0");
        // With shift released, a press 100 units below the first note hits nothing, so the
        // selection is cleared.
        click(a[0], a[1] + 100);
        clear();
        send("getNotePosition");
        assertTrue(out(1).isEmpty());
    }

    /** Job 24: a rendered message on a staff is drawn at its anchor plus its offsets and reported, until removed. */
    @Test
    public void reportsRenderedMessages() {
        scoreWith(1, 640, 480);
        double[] s = anchor("0 0");
        send("addRenderedMessageToStaff 0 0 3 -4 hi");
        clear();
        send("render 0");
        // Each message yields two lines: the listener's report led by the name 0-0, and the string
        // drawn at the staff anchor moved by 3 and -4.
        assertTrue(drawn().contains("0-0 " + (s[0] + 3) + " " + (s[1] - 4) + " hi"));
        assertTrue(drawn().contains("\"\" " + (s[0] + 3) + " " + (s[1] - 4) + " hi"));
        send("removeAllRenderedMessagesFromStaff 0 0");
        clear();
        send("render 0");
        assertFalse(drawn().toString().contains("hi"));
    }

    /** Job 25: no music font has the hidden names; curves go to MaxScore.draw, which posts kinds it does not know; glyph lines are refused. */
    @Test
    public void forwardsFontsCurvesAndGlyphs() {
        scoreWith(1, 640, 480);
        send("getInstalledMusicFonts");
        assertEquals("\"\"", last(0));
        send("addNote 1 60 0.5 0.8");
        send("addNote 1 60 0.5 0.8");
        send("selectNote 0 0 0 0");
        send("setTiedOut 1");
        String tie = " 270.0 -180.0";
        // Ties are drawn as arcs, and the test spots one by its last two atoms: start 270 and
        // sweep -180.
        assertTrue(drawn().stream().anyMatch(l -> l.endsWith(tie)));
        send("handleMusicCurveRendering 1");
        clear();
        send("render 0");
        // With curve handling on, the tie goes to MaxScore.draw, which posts its kind, so no arc
        // is drawn for it.
        assertTrue(posts.contains("tie") && drawn().stream().noneMatch(l -> l.endsWith(tie)));
        send("handleMusicCurveRendering 0");
        send("useMusicGlyphRendererProxy 1");
        // MaxHost.send returns the failure text, which shows the refused glyph rendering as a
        // RuntimeException.
        assertTrue(MaxHost.send(max, "render 0").contains("RuntimeException"));
        send("useMusicGlyphRendererProxy 0");
        // A final render with the proxy off must complete normally.
        send("render 0");
    }
}
