// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * A canvas that hands mouse and keys to its score: a press on a drawn note selects it, a drag
 * selects the notes in its box, a click on a staff away from the notes enters a note there as the
 * edit state provider says, and a key with a score command runs it on the selection.
 */
public class ScoreCanvasAdapter implements ScoreCanvas {
    private static final int[] STEPS = {0, 2, 4, 5, 7, 9, 11}, DIATONIC = {0, 0, 1, 1, 2, 3, 3, 4, 4, 5, 5, 6};
    protected Score score;
    protected int width, height;
    private int pressX, pressY;
    private boolean onNote;

    public void setScore(Score s) { score = s; }

    public Score getScore() { return score; }

    public Graphics getGraphics() { return null; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void handleMousePressed(MouseEvent e) {
        pressX = e.getX();
        pressY = e.getY();
        Note hit = null;
        double best = ScoreLayoutManager.GAP * score.getScoreLayoutManager().getZoom();
        Vector notes = drawnNotes();
        for (int i = 0; i < notes.size(); i++) {
            Note n = (Note) notes.get(i);
            double d = n.drawingAnchor.distance(pressX, pressY);
            if (d < best) {
                best = d;
                hit = n;
            }
        }
        onNote = hit != null;
        Vector v = new Vector();
        if (onNote) {
            v.add(hit);
        }
        if (onNote || !e.isShiftDown()) {
            score.getEditManager().select(v, e.isShiftDown());
            score.render();
        }
    }

    /** Selects the notes whose heads lie in the box from the press to here, and shows the box. */
    public void handleMouseDrag(int x, int y, MouseEvent e) {
        Vector notes = drawnNotes(), v = new Vector();
        for (int i = 0; i < notes.size(); i++) {
            Note n = (Note) notes.get(i);
            double nx = n.drawingAnchor.getX(), ny = n.drawingAnchor.getY();
            if (nx >= Math.min(x, pressX) && nx <= Math.max(x, pressX) && ny >= Math.min(y, pressY) && ny <= Math.max(y, pressY)) {
                v.add(n);
            }
        }
        score.getEditManager().select(v, e.isShiftDown());
        score.render();
        Graphics g = getGraphics();
        if (g != null && score.isRenderAllowed()) {
            g.setXORMode(Color.white);
            g.drawRect(Math.min(x, pressX), Math.min(y, pressY), Math.abs(x - pressX), Math.abs(y - pressY));
            g.setPaintMode();
        }
    }

    /** The press and click do the work. */
    public void handleMouseReleased(MouseEvent e) { }

    /** A click away from the notes enters a note or rest on the nearest staff of the measure clicked. */
    public void handleMouseClick(MouseEvent e) {
        EditStateProvider p = score.getEditManager().getEditStateProvider();
        double gap = ScoreLayoutManager.GAP * score.getScoreLayoutManager().getZoom(), best = 6 * gap;
        Staff staff = null;
        Vector page = score.getScoreLayoutManager().getMeasures();
        for (int i = 0; !onNote && p != null && i < page.size(); i++) {
            Measure m = (Measure) page.get(i);
            for (int s = 0; s < m.size(); s++) {
                double x = m.getStaff(s).drawingAnchor.getX(), d = Math.abs(e.getY() - m.getStaff(s).drawingAnchor.getY() - 2 * gap);
                if (e.getX() >= x && e.getX() < x + m.getWidth() * score.getScoreLayoutManager().getZoom() && d < best) {
                    best = d;
                    staff = m.getStaff(s);
                }
            }
        }
        if (staff == null) {
            return;
        }
        int middle = staff.getClef().getMiddlePitch();
        int step = Math.floorDiv(middle, 12) * 7 + DIATONIC[Math.floorMod(middle, 12)] + (int) Math.round((staff.drawingAnchor.getY() + 2 * gap - e.getY()) / (gap / 2));
        Note n = NoteFactory.makeNote(4.0 / p.getDuration() * (2 - Math.pow(2, -p.getDots())));
        n.setPitchData(Math.floorDiv(step, 7) * 12 + STEPS[Math.floorMod(step, 7)] + p.getAccidental());
        n.setRest(!p.getNoteElseRest());
        n.tuplet = p.getTuplet();
        Track t = staff.getTrack(p.getActiveTrackIndex());
        int at = 0;
        while (at < t.size() && t.getNote(at).drawingAnchor.getX() < e.getX()) {
            at++;
        }
        score.getEditManager().executeScoreCommand(new Entry(t, n, at));
        score.render();
    }

    /** Runs the score command of the key, if any, on the selection. */
    public void keyPressed(KeyEvent e) {
        ScoreCommand c = ScoreCommandCenter.getScoreCommand(e.getKeyCode());
        if (c != null) {
            score.getEditManager().executeScoreCommand(c);
            score.render();
        }
    }

    /** The notes and chord intervals on the page drawn last. */
    private Vector drawnNotes() {
        Vector v = new Vector(), page = score.getScoreLayoutManager().getMeasures();
        for (int i = 0; i < page.size(); i++) {
            Measure m = (Measure) page.get(i);
            for (int s = 0; s < m.size(); s++) {
                for (int t = 0; t < m.getStaff(s).size(); t++) {
                    Track track = m.getStaff(s).getTrack(t);
                    for (int k = 0; k < track.size(); k++) {
                        v.add(track.getNote(k));
                        v.addAll(track.getNote(k).getIntervals());
                    }
                }
            }
        }
        return v;
    }

    /** Puts a note into a track at an index. */
    private static class Entry extends ScoreCommand {
        private final Track track;
        private final Note note;
        private final int index;

        Entry(Track track, Note note, int index) {
            this.track = track;
            this.note = note;
            this.index = index;
        }

        public void execute() {
            save(track);
            track.insertNote(note, index);
        }
    }
}
