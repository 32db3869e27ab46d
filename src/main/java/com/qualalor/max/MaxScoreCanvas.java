/*
 * Gives the score a drawing surface that AWT never paints. build sizes the canvas and creates one
 * Graphics whose calls are forwarded to the owning MaxScore, and getGraphics hands that Graphics
 * out only after notifyReady. setMaxScore must be called before anything draws, because every
 * forwarded call goes through that reference. Shapes are reduced to the few kinds of message
 * MaxScore sends: rectangles, lines, arcs, point lists and strings.
 */
package com.qualalor.max;

import com.softsynth.jmsl.score.ScoreCanvasAdapter;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;

/**
 * The canvas of each score. Once it is ready, its Graphics turns each drawing call into the
 * drawing messages MaxScore sends out of outlet 0 for Max's lcd. Mouse and keys reach the score
 * through the adapter's handlers.
 */
public class MaxScoreCanvas extends ScoreCanvasAdapter {
    /**
     * Receives every forwarded drawing call; it is null until setMaxScore is called.
     */
    private MaxScore maxScore;
    /**
     * Created by build, and getGraphics then returns this same instance on every call.
     */
    private Graphics graphics;
    /**
     * Set to true only by notifyReady; nothing in this class sets it back to false.
     */
    private boolean ready = false;

    public void setMaxScore(MaxScore maxScore) {
        this.maxScore = maxScore;
    }

    public void build(int width, int height) {
        setSize(width, height);
        // A new MaxGraphics starts with black as its color and no font, so calling build again
        // loses the earlier color.
        graphics = new MaxGraphics();
    }

    public void setCanvasSize(int width, int height) {
        // Resizes without creating a new Graphics, so the current color and font carry over.
        setSize(width, height);
    }

    public void notifyReady() {
        ready = true;
    }

    /** No Graphics, so nothing is drawn, until the canvas is ready. */
    public Graphics getGraphics() {
        return ready ? graphics : null;
    }

    /** Corners go out as left, top, right, bottom; the calls that Max's lcd has no message for do nothing. */
    private class MaxGraphics extends Graphics {
        private Color color = Color.black;
        private Font font;

        /**
         * create returns the same object, so a color set through a "copy" also changes the one the
         * score keeps drawing with.
         */
        public Graphics create() { return this; }
        /**
         * Translation is dropped, so coordinates reach Max exactly as the score computed them.
         */
        public void translate(int x, int y) { }
        public Color getColor() { return color; }
        public void setColor(Color c) {
            color = c;
            // The color is kept here for getColor and clearRect, and it is also sent to Max as its
            // red, green and blue components.
            maxScore.setColor(c.getRed(), c.getGreen(), c.getBlue());
        }
        public void setPaintMode() { maxScore.setPaintMode(); }
        /**
         * MaxScore gets only the switch to XOR mode; the color argument is not passed on.
         */
        public void setXORMode(Color c) { maxScore.setXORMode(); }
        public Font getFont() { return font; }
        public void setFont(Font f) { font = f; }
        public FontMetrics getFontMetrics(Font f) { return null; }
        public Rectangle getClipBounds() { return null; }
        public void clipRect(int x, int y, int w, int h) { }
        public void setClip(int x, int y, int w, int h) { }
        public Shape getClip() { return null; }
        public void setClip(Shape clip) { }
        public void copyArea(int x, int y, int w, int h, int dx, int dy) { }
        public void drawLine(int x1, int y1, int x2, int y2) { maxScore.drawLine(x1, y1, x2, y2); }
        /**
         * Width and height are turned into the far corner, so drawRect(10, 20, 30, 40) sends 10,
         * 20, 40, 60.
         */
        public void drawRect(int x, int y, int w, int h) { maxScore.drawRect(x, y, x + w, y + h); }
        public void fillRect(int x, int y, int w, int h) { maxScore.fillRect(x, y, x + w, y + h); }
        public void clearRect(int x, int y, int w, int h) {
            // Paints white and then restores the earlier color, so Max receives a color message
            // before the fill and another one after it.
            Color c = color;
            setColor(Color.white);
            fillRect(x, y, w, h);
            setColor(c);
        }
        /**
         * The corner sizes are ignored, so a plain rectangle is drawn over the same box.
         */
        public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { drawRect(x, y, w, h); }
        public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { fillRect(x, y, w, h); }
        /**
         * An oval is sent as a full arc from 0 through 360 degrees over the same bounding box.
         */
        public void drawOval(int x, int y, int w, int h) { drawArc(x, y, w, h, 0, 360); }
        public void fillOval(int x, int y, int w, int h) { fillArc(x, y, w, h, 0, 360); }
        public void drawArc(int x, int y, int w, int h, int start, int arc) { maxScore.drawArc(x, y, w, h, start, arc); }
        public void fillArc(int x, int y, int w, int h, int start, int arc) { maxScore.fillArc(x, y, w, h, start, arc); }
        /**
         * Polylines and polygons, whether filled or not, all go out as the same point list
         * together with the count n.
         */
        public void drawPolyline(int[] xs, int[] ys, int n) { maxScore.sendPoints(xs, ys, n); }
        public void drawPolygon(int[] xs, int[] ys, int n) { maxScore.sendPoints(xs, ys, n); }
        public void fillPolygon(int[] xs, int[] ys, int n) { maxScore.sendPoints(xs, ys, n); }
        public void drawString(String s, int x, int y) { maxScore.drawString(s, x, y); }
        public void drawString(AttributedCharacterIterator it, int x, int y) { }
        /**
         * No image is ever drawn; every drawImage overload returns false.
         */
        public boolean drawImage(Image i, int x, int y, ImageObserver o) { return false; }
        public boolean drawImage(Image i, int x, int y, int w, int h, ImageObserver o) { return false; }
        public boolean drawImage(Image i, int x, int y, Color c, ImageObserver o) { return false; }
        public boolean drawImage(Image i, int x, int y, int w, int h, Color c, ImageObserver o) { return false; }
        public boolean drawImage(Image i, int x1, int y1, int x2, int y2, int sx1, int sy1, int sx2, int sy2, ImageObserver o) { return false; }
        public boolean drawImage(Image i, int x1, int y1, int x2, int y2, int sx1, int sy1, int sx2, int sy2, Color c, ImageObserver o) { return false; }
        public void dispose() { }
    }
}
