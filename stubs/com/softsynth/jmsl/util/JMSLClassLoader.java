// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.util;

/** Loads classes by name, from the browsed paths too. */
public class JMSLClassLoader {
    public static Class load(String className) throws ClassNotFoundException { return Class.forName(className); }
}
