// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl;

import java.util.Vector;

/** A list of double arrays over a dimension name space. */
public class MusicShape implements Cloneable {
    private static boolean clippingEnabled = true;
    private Vector elements = new Vector();
    private DimensionNameSpace nameSpace;
    private String name = "MusicShape";

    public MusicShape(int dimensions) {
        nameSpace = new DimensionNameSpace();
        for (int i = 0; i < dimensions; i++) {
            nameSpace.setDimensionName(i, "dim" + i);
        }
    }

    public MusicShape(DimensionNameSpace nameSpace) { this.nameSpace = nameSpace; }

    public static void setClippingEnabled(boolean b) { clippingEnabled = b; }

    public static double[] getDefaultArray(DimensionNameSpace dns) {
        double[] a = new double[Math.max(dns.dimension(), 4)];
        for (int i = 0; i < dns.dimension(); i++) {
            a[i] = dns.getDefault(i);
        }
        return a;
    }

    public static double[] getDefaultArray(MusicShape ms) {
        double[] a = getDefaultArray(ms.nameSpace);
        return a.length >= 5 ? a : java.util.Arrays.copyOf(a, 5);
    }

    public DimensionNameSpace getDimensionNameSpace() { return nameSpace; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public void add(double[] data) { elements.add(data.clone()); }

    public double[] get(int index) { return (double[]) elements.get(index); }

    public double get(int index, int dim) { return get(index)[dim]; }

    public void set(int index, int dim, double value) { get(index)[dim] = value; }

    public void remove(int index) { elements.remove(index); }

    public int size() { return elements.size(); }

    /** Adds amount to dimension dim of the elements from start to end, clipped to its limits when clipping is on. */
    public void transpose(double amount, int start, int end, int dim) {
        for (int i = start; i <= end; i++) {
            double v = get(i)[dim] + amount;
            if (clippingEnabled && dim < nameSpace.dimension()) {
                v = Math.max(nameSpace.getLowLimit(dim), Math.min(nameSpace.getHighLimit(dim), v));
            }
            get(i)[dim] = v;
        }
    }

    public Object clone() {
        MusicShape c = new MusicShape(nameSpace);
        c.name = name;
        for (int i = 0; i < size(); i++) {
            c.elements.add(get(i).clone());
        }
        return c;
    }
}
