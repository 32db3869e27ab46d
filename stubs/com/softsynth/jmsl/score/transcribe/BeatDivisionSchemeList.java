// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transcribe;

import java.util.Vector;

/** The beat division schemes that transcription may use. */
public class BeatDivisionSchemeList {
    private static final Vector schemes = new Vector();

    public static void defaultSetup() { }

    public static void removeAllBeatDivisionSchemes() { schemes.removeAllElements(); }

    public static void addBeatDivisionScheme(BeatDivisionScheme s) { schemes.add(s); }

    public static Vector getBeatDivisionSchemes() { return schemes; }
}
