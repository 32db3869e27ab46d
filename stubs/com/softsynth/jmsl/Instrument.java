// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl;

/** Plays note data; this stand-in has no sound device and only keeps the time. */
public class Instrument {
    private String name = "Instrument";
    private DimensionNameSpace nameSpace = DimensionNameSpace.standard();
    private Object musicDevice = new Object();

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public DimensionNameSpace getDimensionNameSpace() { return nameSpace; }

    public void setDimensionNameSpace(DimensionNameSpace nameSpace) { this.nameSpace = nameSpace; }

    public Object getMusicDevice() { return musicDevice; }

    public String getMixerClassName() { return "none"; }

    /** Plays data at time; answers when the note ends (duration times the time stretch). */
    public double play(double time, double timeStretch, double[] data) {
        return time + data[0] * timeStretch;
    }
}
