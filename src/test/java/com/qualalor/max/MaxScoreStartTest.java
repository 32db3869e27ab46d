/*
 * Covers how a MaxScore starts up: unlicensed and licensed construction, main's banner, and the
 * first licensed newScore. The licence is a shared JMSL setting, so each test sets it at a chosen
 * moment between construction and messages. The support class sets it back to unlicensed after
 * every test.
 */
package com.qualalor.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MaxScoreStartTest extends MaxScoreTestSupport {
    /** Job 1: unlicensed, the object starts but posts the licence message and makes no score. */
    @Test
    public void startsUnlicensedAndRefusesANewScore() {
        max = new MaxScore();
        // The single post at construction is the licence message.
        assertEquals(1, posts.size());
        send("newScore 2 640 480");
        send("getLayout");
        // Neither a layout nor a measure count comes back, since no score was made.
        assertTrue(out(0).isEmpty());
        send("getNumMeasures");
        assertTrue(out(1).isEmpty());
    }

    /** Job 1, licensed: the start sets up the clock and outlets, then stops at a hidden property key. */
    @Test
    public void licensedStartInstallsMaxClockThenStopsAtHiddenKey() {
        // Keeps the current clock so the finally block can put it back, whether construction
        // throws or not.
        com.softsynth.jmsl.MusicClock clock = com.softsynth.jmsl.JMSL.clock;
        com.softsynth.jmsl.JMSL.setLicensed(true);
        try {
            new MaxScore();
            org.junit.Assert.fail();
        } catch (IllegalArgumentException e) {
            // The exception comes after the clock is set, so the JMSLMaxClock is already
            // installed.
            assertTrue(com.softsynth.jmsl.JMSL.clock instanceof JMSLMaxClock);
        } finally {
            com.softsynth.jmsl.JMSL.clock = clock;
        }
    }

    /** Job 26: main prints the banner (hidden, so blank). */
    @Test
    public void mainPrintsTheBanner() throws ClassNotFoundException {
        // Loads the class before the redirect, so only what main prints ends up in o.
        Class.forName(MaxScore.class.getName());
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(o));
        try {
            MaxScore.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Exactly one line separator, and nothing else, is printed.
        assertEquals(System.lineSeparator(), o.toString());
    }

    /** Job 2: a licensed new score reports its canvas size out of outlet 0. */
    @Test
    public void newScoreReportsCanvasSize() {
        max = new MaxScore();
        org.junit.Assert.assertEquals(1, posts.size());
        // Licensing after construction leaves the one licence post in place and lets newScore make
        // a score.
        com.softsynth.jmsl.JMSL.setLicensed(true);
        send("newScore 2 640 480");
        boolean width = false, height = false;
        // Width and height may come in any order on outlet 0, so each is looked for as a two-atom
        // list whose second atom is that integer.
        for (com.cycling74.max.Atom[] a : out(0)) {
            width |= a.length == 2 && a[1].isInt() && a[1].getInt() == 640;
            height |= a.length == 2 && a[1].isInt() && a[1].getInt() == 480;
        }
        assertTrue(width && height);
        send("getNumStaves");
        assertEquals("\"\" 2", last(1));
    }
}
