/*
 * Base class that drives a MaxScore through MaxHost.send, the way Max sends it message lines. It
 * records everything the object posts or sends out of its four outlets. record installs a listener
 * on MaxObject before each test and adds posts and atom lists to plain lists. Tests then read
 * these lists through out, last and clear. After each test, stopRecording sets the licence back to
 * unlicensed and detaches the listener, so neither carries into the next test.
 */
package com.qualalor.max;

import com.cycling74.max.Atom;
import com.cycling74.max.MaxHost;
import com.cycling74.max.MaxObject;
import com.softsynth.jmsl.JMSL;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;

/**
 * Drives a MaxScore as Max does, through the host stand-in, and records what it posts and sends
 * out of each outlet.
 */
public abstract class MaxScoreTestSupport {
    /**
     * Posted text in order; clear empties it.
     */
    protected final List<String> posts = new ArrayList<String>();
    /**
     * One list per outlet, indexed 0 to 3; record fills it before each test.
     */
    protected final List<List<Atom[]>> outlets = new ArrayList<List<Atom[]>>();
    protected MaxScore max;

    @Before
    public void record() {
        for (int i = 0; i < 4; i++) {
            outlets.add(new ArrayList<Atom[]>());
        }
        // The listener is a single static field, so each test's record replaces the previous
        // test's listener.
        MaxObject.listener = new MaxObject.Listener() {
            public void post(String text) {
                posts.add(text);
            }

            public void outlet(int outlet, Atom[] atoms) {
                // An outlet number outside 0–3 throws here and fails the test.
                outlets.get(outlet).add(atoms);
            }
        };
    }

    @After
    public void stopRecording() {
        JMSL.setLicensed(false);
        MaxObject.listener = null;
    }

    /** Creates the object as Max does, then (licensed by this test's own call) a new score. */
    protected MaxScore scoreWith(int staves, int width, int height) {
        // Constructed unlicensed, so construction posts the licence message; licensing only
        // afterwards lets newScore build the score.
        max = new MaxScore();
        JMSL.setLicensed(true);
        send("newScore " + staves + " " + width + " " + height);
        // Drops newScore's output so tests see only what follows.
        clear();
        return max;
    }

    /** Sends one Max message line; fails on an unknown message or an exception it throws. */
    protected void send(String line) {
        String error = MaxHost.send(max, line);
        // MaxHost.send returns null on success and otherwise an error text, which becomes an
        // AssertionError naming the line.
        if (error != null) {
            throw new AssertionError(line + ": " + error);
        }
    }

    protected void clear() {
        posts.clear();
        for (List<Atom[]> l : outlets) {
            l.clear();
        }
    }

    protected List<Atom[]> out(int outlet) {
        return outlets.get(outlet);
    }

    /** The last list sent out of the outlet, as text. */
    protected String last(int outlet) {
        List<Atom[]> l = outlets.get(outlet);
        // Returns null when nothing has been sent out of that outlet.
        return l.isEmpty() ? null : MaxHost.format(l.get(l.size() - 1));
    }
}
