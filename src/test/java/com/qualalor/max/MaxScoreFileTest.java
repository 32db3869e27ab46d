/*
 * Checks MaxScore's file commands end to end: export to MusicXML, LilyPond and MIDI, MIDI import,
 * and print. Each test builds a score by sending Max message lines through the support class, then
 * writes or reads files in a temporary folder. It checks the result three ways: the file's text,
 * the MIDI sequence read back with javax.sound.midi, or what the object sends out of its outlets.
 * twoMeasures is the shared export fixture. The transcription tests write a MIDI file with one
 * object, then load it into a fresh unlicensed MaxScore, so only the file carries the score
 * across.
 */
package com.qualalor.max;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cycling74.max.MaxHost;
import com.softsynth.jmsl.JMSL;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 4, 5 and 6: export, MIDI import and print. */
public class MaxScoreFileTest extends MaxScoreTestSupport {
    /**
     * JUnit makes this folder before each test and deletes it afterwards, so short names such as
     * "a" or "c.mid" cannot clash between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Gives an absolute path, so the message line hands MaxScore a full path whatever the working
     * directory is.
     */
    private String file(String name) {
        return new File(tmp.getRoot(), name).getAbsolutePath();
    }

    private String read(String name) throws Exception {
        // Reads the whole file as UTF-8 text so the tests can check for fragments with contains.
        return new String(Files.readAllBytes(new File(file(name)).toPath()), "UTF-8");
    }

    /** A score of two measures: C#4 quarter and G4 dotted half, then E4 alone; tempo 120, a lone repeat end. */
    private void twoMeasures() {
        scoreWith(1, 640, 480);
        send("setTempo 0 120");
        // The arguments are duration in beats, pitch, amplitude and hold. 1 + 3 beats fill the
        // first 4/4 measure, so the note with pitch 64 falls into the second measure.
        send("addNote 1 61 0.5 1");
        send("addNote 3 67 0.5 2");
        send("addNote 1 64 0.5 1");
        // Marks a repeat end on measure 0; in LilyPond it shows as the ":|." bar between g'2. and
        // e'4.
        send("setRepeatEnd 0 1");
    }

    /** Job 4: MusicXML and LilyPond files of the notes, under the name as given; the LilyPond warnings are blank and not posted. */
    @Test
    public void savesMusicXmlAndLilyPond() throws Exception {
        twoMeasures();
        send("saveMusicXML " + file("a"));
        String xml = read("a");
        assertTrue(xml.contains("<beats>4</beats><beat-type>4</beat-type>"));
        // At 480 divisions a quarter, the C# quarter is 480 and the sharp appears as alter 1; the
        // G dotted half is 3 × 480 = 1440.
        assertTrue(xml.contains("<step>C</step><alter>1</alter><octave>4</octave></pitch><duration>480</duration>"));
        assertTrue(xml.contains("<step>G</step><octave>4</octave></pitch><duration>1440</duration>"));
        // Clears the posts so that, after saveLilyPond, the list holds only the path it posts.
        clear();
        send("saveLilyPond " + file("b.ly"));
        assertEquals(Arrays.asList(file("b.ly")), posts);
        assertTrue(read("b.ly").contains("\\tempo 4 = 120 cis'4 g'2. \\bar \":|.\" e'4"));
    }

    /** Job 4: a standard MIDI file, one track per staff; notes go to Max again once it has been played through. */
    @Test
    public void writesMidiFile() throws Exception {
        twoMeasures();
        send("writeMIDIFile " + file("c.mid"));
        // Writing the file plays the sequence through without sending anything out of outlet 2.
        assertTrue(out(2).isEmpty());
        Sequence seq = MidiSystem.getSequence(new File(file("c.mid")));
        assertEquals(1, seq.getTracks().length);
        // Sized for exactly three NOTE_ON messages; a fourth would overflow the array and fail the
        // test.
        int[] on = new int[3];
        int n = 0;
        for (int i = 0; i < seq.getTracks()[0].size(); i++) {
            MidiEvent e = seq.getTracks()[0].get(i);
            if (e.getMessage() instanceof ShortMessage && ((ShortMessage) e.getMessage()).getCommand() == ShortMessage.NOTE_ON) {
                on[n++] = ((ShortMessage) e.getMessage()).getData1();
            }
        }
        assertArrayEquals(new int[] {61, 67, 64}, on);
        // Once the file is written, sequenceDump again sends one row per note.
        send("sequenceDump");
        assertEquals(3, out(2).size());
    }

    /**
     * Job 5: unlicensed, a MIDI file becomes a new score, a staff per track, with its tempo and
     * notes; a track's last note keeps its hold (a rest fills its measure).
     */
    @Test
    public void transcribesMidiFile() throws Exception {
        scoreWith(2, 640, 480);
        send("setTempo 0 90");
        send("addNote 2 60 0.5 1.5");
        send("addNote 2 64 0.5 1.5");
        send("setCurrentStaff 1");
        send("addNote 4 48 0.5 3");
        send("writeMIDIFile " + file("d.mid"));
        JMSL.setLicensed(false);
        max = new MaxScore();
        clear();
        send("transcribeMIDIFile " + file("d.mid"));
        // The reply on outlet 1 ends in 1 once the transcription is done.
        assertEquals("\"\" 1", last(1));
        send("getNumStaves");
        assertEquals("\"\" 2", last(1));
        send("sequenceDump");
        assertEquals(3, out(2).size());
        // Rows read instrument, beat, tempo, duration, pitch, amplitude, hold; the MIDI round trip
        // turns amplitude 0.5 into 0.503937.
        assertEquals("0.0 0.0 90.0 2.0 60.0 0.503937 1.5", MaxHost.format(out(2).get(0)));
        assertEquals("1.0 0.0 90.0 3.0 48.0 0.503937 3.0", MaxHost.format(out(2).get(1)));
        // The staff 0 note at beat 2 comes last because rows are ordered by beat, after the staff
        // 1 note at beat 0.
        assertEquals("0.0 2.0 90.0 1.5 64.0 0.503937 1.5", last(2));
    }

    /** A transcribed score is joined to the object as a new one is: selection changes and layouts are reported. */
    @Test
    public void transcribedScoreReportsSelectionAndLayout() {
        twoMeasures();
        send("writeMIDIFile " + file("e.mid"));
        JMSL.setLicensed(false);
        max = new MaxScore();
        send("transcribeMIDIFile " + file("e.mid"));
        // Turns on selection reports before clear, so that only the reply to selectNote is left on
        // outlet 1.
        send("notifySelectionBuffer 1");
        clear();
        send("selectNote 0 0 0 1");
        assertEquals("\"\" 0 0 0 1", last(1));
        send("setZoom 1.5");
        // Layout changes go out of outlet 0, which shows the transcribed score is joined to this
        // object's outlets.
        assertEquals("\"\" 2 0 1 1.5", last(0));
    }

    /** Job 6: print reads a system property under a hidden (empty) key, which throws. */
    @Test
    public void printThrowsOnTheHiddenPropertyKey() {
        scoreWith(1, 640, 480);
        assertTrue(MaxHost.send(max, "print").contains("IllegalArgumentException"));
    }
}
