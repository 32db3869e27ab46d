package com.qualalor.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MaxScoreStartTest extends MaxScoreTestSupport {
    /** Job 1: unlicensed, the object starts but posts the licence message and makes no score. */
    @Test
    public void startsUnlicensedAndRefusesANewScore() {
        max = new MaxScore();
        assertEquals(1, posts.size());
        send("newScore 2 640 480");
        assertTrue(out(0).isEmpty());
        send("getNumMeasures");
        assertTrue(out(1).isEmpty());
    }

    /** Job 2: a licensed new score reports its canvas size out of outlet 0. */
    @Test
    public void newScoreReportsCanvasSize() {
        max = new MaxScore();
        org.junit.Assert.assertEquals(1, posts.size());
        com.softsynth.jmsl.JMSL.setLicensed(true);
        send("newScore 2 640 480");
        boolean width = false, height = false;
        for (com.cycling74.max.Atom[] a : out(0)) {
            width |= a.length == 2 && a[1].isInt() && a[1].getInt() == 640;
            height |= a.length == 2 && a[1].isInt() && a[1].getInt() == 480;
        }
        assertTrue(width && height);
        send("getNumStaves");
        assertEquals("\"\" 2", last(1));
    }
}
