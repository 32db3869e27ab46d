/*
 * Turns captured note-on and note-off events into events with durations, in two passes over the
 * same shape. The first pass matches and drops each note-off, and it only matches events whose
 * hold is still -1. The second pass gives every event still open a hold that reaches to the next
 * later start.
 */
package com.qualalor.max;

import com.softsynth.jmsl.MusicShape;

/**
 * Fills the unknown hold times (-1 in dimension 3) of captured events, whose elements are
 * [time in s, pitch, velocity, hold in s, 0].
 */
public class HoldTimeCalculator {
    /**
     * A note-off (velocity 0) ends the latest sounding event of its pitch before it and is then
     * removed; an event with no note-off holds until the next later event starts (the last one: 0).
     */
    public void calculateHoldTimes(MusicShape ms) {
        for (int i = 0; i < ms.size(); i++) {
            if (ms.get(i, 2) == 0) {
                for (int j = i - 1; j >= 0; j--) {
                    if (ms.get(j, 1) == ms.get(i, 1) && ms.get(j, 3) == -1) {
                        ms.set(j, 3, ms.get(i, 0) - ms.get(j, 0));
                        break;
                    }
                }
                // Decrementing i makes the loop look again at the slot that the removal shifted
                // the next event into. A note-off with no open match is still removed.
                ms.remove(i--);
            }
        }
        for (int i = 0; i < ms.size(); i++) {
            int next = i + 1;
            // Events with an equal start are skipped, so a chord's notes all hold until the next
            // later onset. For example, starts 0, 0 and 1.5 give holds 1.5, 1.5 and 0.
            while (next < ms.size() && ms.get(next, 0) <= ms.get(i, 0)) {
                next++;
            }
            if (ms.get(i, 3) == -1) {
                ms.set(i, 3, next < ms.size() ? ms.get(next, 0) - ms.get(i, 0) : 0);
            }
        }
    }
}
