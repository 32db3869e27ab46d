// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.util;

import com.softsynth.jmsl.score.Track;

/** Beams a track's short notes. */
public class AutoBeamer {
    private final Track track;

    public AutoBeamer(Track track) { this.track = track; }

    public void autobeam() { }
}
