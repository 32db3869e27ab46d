// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.util.classbrowser;

import java.util.Vector;

/** Keeps the names of the concrete classes of its base type. */
public class ClassFinder implements ClassListener {
    private static boolean verbose;
    private final Class base;
    private final Vector found = new Vector();

    public ClassFinder(String baseClassName) throws ClassNotFoundException { base = Class.forName(baseClassName); }

    public static void setVerbose(boolean b) { verbose = b; }

    public void classFound(String className) { }

    public Vector getFoundClasses() { return found; }
}
