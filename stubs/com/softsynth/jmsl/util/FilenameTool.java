// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.util;

/** File name helpers. */
public class FilenameTool {
    /** Appends the extension unless the name already ends with it. */
    public static String appendIfNeeded(String name, String extension) {
        return name.toLowerCase().endsWith(extension.toLowerCase()) ? name : name + extension;
    }
}
