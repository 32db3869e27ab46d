// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.util.classbrowser;

import com.softsynth.jmsl.util.JMSLClassLoader;
import java.lang.reflect.Modifier;
import java.util.Vector;

/** Keeps the names of the concrete classes of its base type. */
public class ClassFinder implements ClassListener {
    private static boolean verbose;
    private final Class base;
    private final Vector found = new Vector();

    public ClassFinder(String baseClassName) throws ClassNotFoundException { base = JMSLClassLoader.load(baseClassName); }

    public static void setVerbose(boolean b) { verbose = b; }

    public void classFound(String className) {
        try {
            Class c = JMSLClassLoader.load(className);
            if (c != base && base.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())
                    && !found.contains(className)) {
                found.add(className);
                if (verbose) {
                    System.out.println(base.getName() + ": " + className);
                }
            }
        } catch (ClassNotFoundException | LinkageError e) {
            // a class that cannot be loaded is no plug-in
        }
    }

    public Vector getFoundClasses() { return found; }
}
