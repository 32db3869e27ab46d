// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.util.Hashtable;

/** Score commands by key code. */
public class ScoreCommandCenter {
    private static final Hashtable commands = new Hashtable();

    public static void addScoreCommand(ScoreCommand c, int keyCode) { commands.put(Integer.valueOf(keyCode), c); }

    public static ScoreCommand getScoreCommand(int keyCode) { return (ScoreCommand) commands.get(Integer.valueOf(keyCode)); }
}
