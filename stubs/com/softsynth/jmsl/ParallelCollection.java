// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl;

import java.util.Vector;

/** A collection of things that play side by side. */
public class ParallelCollection {
    private final Vector children = new Vector();

    public void add(Object child) { children.add(child); }

    public Object get(int index) { return children.get(index); }

    public int size() { return children.size(); }
}
