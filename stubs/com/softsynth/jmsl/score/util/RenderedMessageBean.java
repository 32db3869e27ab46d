// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score.util;

/** A message drawn at its owner's anchor plus its offsets. */
public class RenderedMessageBean {
    private String name = "", message = "";
    private double xoffset, yoffset;

    public void setName(String n) { name = n; }

    public String getName() { return name; }

    public void setMessage(String m) { message = m; }

    public String getMessage() { return message; }

    public void setXoffset(double x) { xoffset = x; }

    public double getXoffset() { return xoffset; }

    public void setYoffset(double y) { yoffset = y; }

    public double getYoffset() { return yoffset; }
}
