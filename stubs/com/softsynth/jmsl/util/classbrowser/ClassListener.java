// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.util.classbrowser;

/** Hears each class a ClassBrowser finds. */
public interface ClassListener {
    void classFound(String className);
}
