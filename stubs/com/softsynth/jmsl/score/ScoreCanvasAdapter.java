// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/** A canvas that hands mouse and keys to its score. */
public class ScoreCanvasAdapter implements ScoreCanvas {
    protected Score score;
    protected int width, height;

    public void setScore(Score s) { score = s; }

    public Score getScore() { return score; }

    public Graphics getGraphics() { return null; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void handleMousePressed(MouseEvent e) { }

    public void handleMouseDrag(int x, int y, MouseEvent e) { }

    public void handleMouseReleased(MouseEvent e) { }

    public void handleMouseClick(MouseEvent e) { }

    public void keyPressed(KeyEvent e) { }
}
