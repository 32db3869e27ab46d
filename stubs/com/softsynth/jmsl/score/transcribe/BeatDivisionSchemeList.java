// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transcribe;

import java.util.Vector;

/** The beat division schemes that transcription may use; it starts with the default setup. */
public class BeatDivisionSchemeList {
    private static final Vector schemes = new Vector();

    static {
        defaultSetup();
    }

    /** A beat in four and a beat in three. */
    public static void defaultSetup() {
        removeAllBeatDivisionSchemes();
        for (int d = 4; d >= 3; d--) {
            BeatDivisionScheme s = new BeatDivisionScheme();
            s.setTimeSpan(1);
            s.setNumberOfDivisions(d);
            addBeatDivisionScheme(s);
        }
    }

    public static void removeAllBeatDivisionSchemes() { schemes.removeAllElements(); }

    public static void addBeatDivisionScheme(BeatDivisionScheme s) { schemes.add(s); }

    /** The finest subdivision among the schemes, in beats; 0 when there is none. */
    static double finestDivision() {
        double finest = 0;
        for (int i = 0; i < schemes.size(); i++) {
            BeatDivisionScheme s = (BeatDivisionScheme) schemes.get(i);
            double d = s.getTimeSpan() / s.getNumberOfDivisions();
            finest = finest == 0 || d < finest ? d : finest;
        }
        return finest;
    }
}
