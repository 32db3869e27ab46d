// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** Number of accidentals and their type (0 sharps, 1 flats). */
public class KeySignature {
    private int type;
    private int numAccidentals;

    public void setKeySignatureType(int type) { this.type = type; }

    public int getKeySignatureType() { return type; }

    public void setNumAccidentals(int n) { numAccidentals = n; }

    public int getNumAccidentals() { return numAccidentals; }
}
