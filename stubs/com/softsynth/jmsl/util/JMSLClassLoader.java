// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

/** Loads classes by name, from the class path or from the folders and jars a ClassBrowser walked. */
public class JMSLClassLoader {
    private static final Vector paths = new Vector();
    private static ClassLoader loader;

    /** Adds a folder (the root of a class's package folders) or a jar to look in. */
    public static synchronized void addPath(File path) {
        try {
            URL url = path.toURI().toURL();
            if (!paths.contains(url)) {
                paths.add(url);
                loader = null;
            }
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The class of this name, not yet initialized. */
    public static synchronized Class load(String className) throws ClassNotFoundException {
        if (loader == null) {
            loader = new URLClassLoader((URL[]) paths.toArray(new URL[0]), JMSLClassLoader.class.getClassLoader());
        }
        return Class.forName(className, false, loader);
    }
}
