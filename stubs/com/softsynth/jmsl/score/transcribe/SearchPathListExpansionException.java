// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.transcribe;

/** No division scheme fits the elements of a beat. */
public class SearchPathListExpansionException extends Exception {
    public SearchPathListExpansionException(String s) { super(s); }
}
