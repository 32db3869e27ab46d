// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl;

import java.util.Vector;

/** Named dimensions with limits and defaults. */
public class DimensionNameSpace {
    private final Vector names = new Vector();
    private final Vector lows = new Vector();
    private final Vector highs = new Vector();
    private final Vector defaults = new Vector();

    /** An instrument's usual four: duration, pitch, amplitude, hold. */
    public static DimensionNameSpace standard() {
        DimensionNameSpace d = new DimensionNameSpace();
        d.setDimensionName(0, "duration");
        d.setLimits(0, 0, 100);
        d.setDefault(0, 1);
        d.setDimensionName(1, "pitch");
        d.setLimits(1, 0, 127);
        d.setDefault(1, 60);
        d.setDimensionName(2, "amplitude");
        d.setLimits(2, 0, 1);
        d.setDefault(2, 0.5);
        d.setDimensionName(3, "hold");
        d.setLimits(3, 0, 100);
        d.setDefault(3, 0.8);
        return d;
    }

    public int dimension() { return names.size(); }

    private void grow(int dim) {
        while (names.size() <= dim) {
            names.add("dim" + names.size());
            lows.add(Double.valueOf(0));
            highs.add(Double.valueOf(1));
            defaults.add(Double.valueOf(0));
        }
    }

    public void setDimensionName(int dim, String name) { grow(dim); names.set(dim, name); }

    public String getDimensionName(int dim) { return (String) names.get(dim); }

    /** Index of a named dimension, -1 when there is none. */
    public int getDimension(String name) { return names.indexOf(name); }

    public void setLimits(int dim, double low, double high) {
        grow(dim);
        lows.set(dim, Double.valueOf(low));
        highs.set(dim, Double.valueOf(high));
    }

    public double getLowLimit(int dim) { return ((Double) lows.get(dim)).doubleValue(); }

    public double getHighLimit(int dim) { return ((Double) highs.get(dim)).doubleValue(); }

    public void setDefault(int dim, double value) { grow(dim); defaults.set(dim, Double.valueOf(value)); }

    public double getDefault(int dim) { return ((Double) defaults.get(dim)).doubleValue(); }
}
