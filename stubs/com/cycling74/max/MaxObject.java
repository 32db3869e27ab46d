// Stand-in for Max: com.cycling74.max.MaxObject from Max's mxj Java API, only what this project uses.
package com.cycling74.max;

/**
 * Base class of an mxj object. What the object posts and sends out of its outlets goes to
 * {@link #listener}; with no listener it is printed to System.out as "post: text" and
 * "outlet 1: tag 3 4.5".
 */
public class MaxObject {

    /** Receives what objects post to the Max window and send out of their outlets. */
    public interface Listener {
        void post(String text);

        /** atoms is a copy the listener may keep. */
        void outlet(int outlet, Atom[] atoms);
    }

    /** Where post and outlet output goes; null prints to System.out. Tests may set it to record. */
    public static volatile Listener listener;

    private int numOutlets = 1;

    private static Listener current() {
        Listener l = listener;
        return l != null ? l : MaxHost.printer(System.out);
    }

    /** Shows text in the Max window. */
    public static void post(String text) {
        current().post(text);
    }

    public final boolean outlet(int outlet, Atom atom) {
        return outlet(outlet, new Atom[] { atom });
    }

    public final boolean outlet(int outlet, Atom[] atoms) {
        current().outlet(outlet, atoms.clone());
        // Always true here, and the outlet number is never checked against getNumOutlets(); in mxj
        // the returned boolean reports whether the output was sent.
        return true;
    }

    /** Records the number of outlets; the types (Max's DataTypes) are not checked. */
    protected void declareOutlets(int[] types) {
        numOutlets = types.length;
    }

    public int getNumOutlets() {
        return numOutlets;
    }
}
