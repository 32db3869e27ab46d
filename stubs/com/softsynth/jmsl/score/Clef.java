// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** A clef: its name and the pitch of its middle staff line. */
public class Clef {
    public static final Clef TREBLE_CLEF = new Clef("treble", 71);
    public static final Clef ALTO_CLEF = new Clef("alto", 60);
    public static final Clef TENOR_CLEF = new Clef("tenor", 57);
    public static final Clef BASS_CLEF = new Clef("bass", 50);
    public static final Clef PERCUSSION_CLEF = new Clef("percussion", 71);
    public static final Clef[] ALL = {TREBLE_CLEF, ALTO_CLEF, TENOR_CLEF, BASS_CLEF, PERCUSSION_CLEF};

    private final String name;
    private final int middlePitch;

    private Clef(String name, int middlePitch) {
        this.name = name;
        this.middlePitch = middlePitch;
    }

    public String getName() { return name; }

    public int getMiddlePitch() { return middlePitch; }

    public static Clef forName(String name) {
        for (int i = 0; i < ALL.length; i++) {
            if (ALL[i].name.equals(name)) {
                return ALL[i];
            }
        }
        return TREBLE_CLEF;
    }
}
