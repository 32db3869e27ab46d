/*
 * Tests MaxScore's playback, sequence dumps, time base, and the capture-and-transcribe path.
 * Playback sends rows out of outlet 2 on a clock. await polls that outlet with a five-second limit
 * and then sends stop, so rows arriving later cannot upset the counts. Capture tests feed timed
 * events, transcribe them into notes, and check the result with sequenceDump, which sends
 * beat-based rows instead of timed ones. halt runs before the support class's own @After, because
 * JUnit 4 runs subclass @After methods first. So playback stops and the default beat division
 * schemes come back while the object is still attached.
 */
package com.qualalor.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cycling74.max.Atom;
import com.cycling74.max.MaxHost;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** Jobs 18, 19, 20 and 23: playing, sequence dump, time base, capture and transcription. */
public class MaxScorePlayTest extends MaxScoreTestSupport {
    @After
    public void halt() {
        if (max != null) {
            MaxHost.send(max, "stop");
            MaxHost.send(max, "beatDivisionSchemeListDefaultSetup");
        }
    }

    private List<Atom[]> await(int n) throws InterruptedException {
        // Polls every 5 ms until n rows have arrived or 5 seconds have passed. The test then
        // checks the count, so a timeout fails the test instead of hanging it.
        for (long end = System.currentTimeMillis() + 5000; out(2).size() < n && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        send("stop");
        return out(2);
    }

    private static float at(List<Atom[]> rows, int row, int k) {
        // The number in column k of the given row, as a float.
        return rows.get(row)[k].getFloat();
    }

    private void notes(String... notes) {
        for (String n : notes) {
            send("addNote " + n);
        }
    }

    /** Job 18: start plays each staff's notes through its instrument: index, Max time, pitch (transposed), amplitude, hold in s. */
    @Test
    public void startPlaysNotesThroughTheInstruments() throws Exception {
        scoreWith(2, 640, 480);
        // At 600 beats a minute one beat lasts 0.1 s, so a hold of 0.8 beats is 0.08 s and a
        // 1-beat onset comes 100 ms later.
        send("setTempo 0 600");
        notes("1 60 0.5 0.8", "2 62 0.25 1");
        send("setCurrentStaff 1");
        notes("4 48 0.5 2");
        // Staff 1's pitch 48 plays as 48 + 12 = 60 through instrument 1.
        send("setInstrumentTransposition 1 12");
        send("start");
        List<Atom[]> rows = await(3);
        assertEquals(3, rows.size());
        float t0 = at(rows, 0, 1);
        // Both onsets at beat 0 share the same Max time t0, so that time is read from the row
        // instead of being fixed.
        assertEquals("0.0 " + t0 + " 60.0 0.5 0.08", MaxHost.format(rows.get(0)));
        assertEquals("1.0 " + t0 + " 60.0 0.5 0.2", MaxHost.format(rows.get(1)));
        assertEquals(100, at(rows, 2, 1) - t0, 0.01);
        // Drops the instrument and time columns; the 1-beat hold becomes 0.1 s.
        assertEquals("62.0 0.25 0.1", MaxHost.format(rows.get(2)).replaceFirst("^\\S+ \\S+ ", ""));
    }

    /** Job 18: playSection plays the section's measures and, looping, starts over a section later until stopped. */
    @Test
    public void loopedSectionRepeatsUntilStopped() throws Exception {
        scoreWith(1, 640, 480);
        send("setTempo 0 600");
        notes("4 60 0.5 1", "2 67 0.5 1");
        // Plays measure 1 alone, which holds only the 67.
        send("setSection 1 1");
        send("setLoopingPlayback 1");
        send("playSection");
        List<Atom[]> rows = await(2);
        int n = rows.size();
        assertEquals(67, at(rows, 0, 2), 0);
        assertEquals(67, at(rows, 1, 2), 0);
        // Each repeat starts one 4/4 measure later: 4 beats × 100 ms = 400 ms.
        assertEquals(400, at(rows, 1, 1) - at(rows, 0, 1), 0.01);
        Thread.sleep(500);
        // After await's stop, no further rows arrive.
        assertEquals(n, out(2).size());
    }

    /** Job 19: sequenceDump sends beat times from the start with the tempo and the note data; then times are Max's again. */
    @Test
    public void sequenceDumpSendsBeatsWithTempo() throws Exception {
        scoreWith(1, 640, 480);
        send("setTempo 0 120");
        notes("1.5 60 0.5 1", "0.5 62 0.25 0.5");
        send("sequenceDump");
        assertEquals("0.0 0.0 120.0 1.5 60.0 0.5 1.0", MaxHost.format(out(2).get(0)));
        // Beats count from the start, so the second note sits at 1.5 after the first note's 1.5
        // beats.
        assertEquals("0.0 1.5 120.0 0.5 62.0 0.25 0.5", last(2));
        send("sequenceDump");
        assertEquals(4, out(2).size());
        send("start");
        // The earlier four dump rows are still recorded, so the fifth row is the first played one;
        // it has five fields, with Max time instead of beat and tempo.
        assertEquals(5, await(5).get(4).length);
    }

    /** Job 20: advance, real time, now (real time plus advance) and the licence type. */
    @Test
    public void timeBaseAndLicenceType() {
        max = new MaxScore();
        send("getJMSLLicenseType");
        assertEquals("\"\" unlicensed", last(1));
        com.softsynth.jmsl.JMSL.setLicensed(true);
        send("getJMSLLicenseType");
        assertEquals("\"\" licensed", last(1));
        send("setJMSLAdvanceTime 0.25");
        send("getJMSLAdvanceTime");
        assertEquals("\"\" 0.25", last(1));
        send("getJMSLRealTime");
        send("getJMSLNow");
        // Rows 3 and 4 of outlet 1 are the real time and now; now runs ahead by the 0.25 s
        // advance.
        assertEquals(0.25, at(out(1), 4, 1) - at(out(1), 3, 1), 0.05);
        // Puts the advance back to 0.1.
        send("setJMSLAdvanceTime 0.1");
    }

    /**
     * Job 23: captured events (a note-off ends the note of its pitch, a note with none holds to the
     * next onset, five numbers give the hold) shifted to zero become notes and a closing rest, one
     * outlet 3 message each; the notes play back with their beats and data.
     */
    @Test
    public void capturedNotesAreTranscribed() throws Exception {
        scoreWith(1, 640, 480);
        send("startCapture");
        send("capture 2 0 60 100");
        send("capture 3 0 60 0");
        send("capture 3 0 64 90");
        // Five numbers give the hold, here 0.25.
        send("capture 3.5 0 67 80 0.25");
        send("capture 1 2");
        send("stopCapture");
        // Sent after stopCapture, so this event is left out of the transcription.
        send("capture 4 0 72 100");
        assertEquals(3, posts.size());
        send("printCapture");
        assertEquals(9, posts.size());
        send("shiftCapturedTimeStampsToZero 1");
        // The shift moves onsets 2, 3 and 3.5 to 0, 1 and 1.5, which the dump rows show at tempo
        // 60.
        send("transcribe");
        assertEquals(4, out(3).size());
        // Three notes and the closing rest give four messages on outlet 3.
        assertEquals("\"\" 0 0 0 3", last(3));
        send("sequenceDump");
        assertEquals("0.0 0.0 60.0 1.0 60.0 100.0 1.0", MaxHost.format(out(2).get(0)));
        // Pitch 64 has no note-off, so it holds to the next onset: 1.5 − 1 = 0.5.
        assertEquals("0.0 1.0 60.0 0.5 64.0 90.0 0.5", MaxHost.format(out(2).get(1)));
        assertEquals("0.0 1.5 60.0 0.25 67.0 80.0 0.25", last(2));
    }

    /**
     * Job 23: onsets round to the finest scheme (here halves); the last note, extended, runs to
     * its bar line, tied over the one before; no scheme, or a wrong one, adds nothing.
     */
    @Test
    public void beatDivisionSchemesAndLastHold() throws Exception {
        scoreWith(1, 640, 480);
        send("addMeasure 4 4");
        send("startCapture");
        send("capture 0.2 0 60 100");
        // With half-beat divisions, onsets 0.2 and 3.7 round to 0 and 3.5.
        send("capture 3.7 0 62 100 1");
        send("clearBeatDivisionSchemeList");
        send("transcribe");
        // With the scheme list cleared, transcribe sends nothing.
        assertTrue(out(3).isEmpty());
        for (String bad : new String[] {"addBinaryBeatDivisionScheme 1 3", "addTupletBeatDivisionScheme 1 4 1",
                "addTupletBeatDivisionScheme 1 3 4"}) {
            // Each bad scheme makes the object throw; MaxHost.send returns that as text.
            assertTrue(MaxHost.send(max, bad).contains("RuntimeException"));
        }
        send("addBinaryBeatDivisionScheme 1 2");
        send("addTupletBeatDivisionScheme 2 3 2");
        send("extendHoldTimeOfLastNote 1");
        send("transcribe");
        send("sequenceDump");
        assertEquals(3, out(3).size());
        // The first note holds to the next onset at 3.5.
        assertEquals("0.0 0.0 60.0 3.5 60.0 100.0 3.5", MaxHost.format(out(2).get(0)));
        assertEquals("0.0 3.5 60.0 0.5 62.0 100.0 0.5", MaxHost.format(out(2).get(1)));
        // Extended, the last note runs from 3.5 to the bar line at the end of the second measure.
        // It is split as 0.5 beat in measure 0 and 4 beats from beat 4.
        assertEquals("0.0 4.0 60.0 4.0 62.0 100.0 4.0", last(2));
    }
}
