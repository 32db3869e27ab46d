// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.util.classbrowser;

import java.io.IOException;
import java.util.Vector;

/** Walks search paths (folders or jars) and hands each class found to its listeners. */
public class ClassBrowser {
    private final Vector paths = new Vector();
    private final Vector listeners = new Vector();

    public void addSearchPath(String path) { paths.add(path); }

    public void addClassListener(ClassListener l) { listeners.add(l); }

    public void browse() throws IOException { }
}
