// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import com.softsynth.jmsl.Instrument;
import java.util.Vector;

/** The score's instruments, by index. */
public class Orchestra {
    private final Vector instruments = new Vector();

    public void addInstrument(Instrument ins) { instruments.add(ins); }

    /** The instrument at index, or null past the end. */
    public Instrument getInstrument(int index) {
        return index >= 0 && index < instruments.size() ? (Instrument) instruments.get(index) : null;
    }

    public int size() { return instruments.size(); }
}
