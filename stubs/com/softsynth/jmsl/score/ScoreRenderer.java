// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import com.softsynth.jmsl.score.util.RenderedMessageBean;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Draws a page that the layout manager placed, in plain shapes at the drawing anchors. Glyphs
 * (clefs, accidentals, heads, rests) go to the score's glyph renderers when it has any; ties,
 * slurs, hairpins and beams go to its curve renderer when it has one.
 */
class ScoreRenderer {
    private final Score score;
    private final Graphics g;
    private final double z, gap;
    private Color color;

    ScoreRenderer(Score score, Graphics g, double zoom) {
        this.score = score;
        this.g = g;
        z = zoom;
        gap = ScoreLayoutManager.GAP * zoom;
    }

    void draw(Vector page, Vector starts, ScoreCanvas c) {
        if (g == null) {
            return;
        }
        g.setPaintMode();
        g.clearRect(0, 0, c.getWidth(), c.getHeight());
        color = g.getColor();
        if (score.titleVisible && !page.isEmpty() && ((Measure) page.get(0)).getMeasureIndex() == 0) {
            double w = c.getWidth();
            color(Color.black);
            text(score.getName(), w / 2 - 4 * gap, 3 * gap);
            text(score.getSubtitle(), w / 2 - 4 * gap, 5 * gap);
            text(score.getComposer(), w - 12 * gap, 7 * gap);
        }
        for (int i = 0; i < page.size() && score.getNumStaves() > 0; i++) {
            measure((Measure) page.get(i), starts.contains(page.get(i)), i + 1 == page.size() || starts.contains(page.get(i + 1)), page);
        }
    }

    private void measure(Measure m, boolean start, boolean end, Vector page) {
        double x = m.drawingAnchor.getX(), x2 = x + m.getWidth() * z;
        int mi = m.getMeasureIndex();
        Measure prev = score.getMeasure(mi - 1), next = score.getMeasure(mi + 1);
        double top = m.getStaff(0).drawingAnchor.getY(), low = m.getStaff(m.size() - 1).drawingAnchor.getY() + 4 * gap;
        color(Color.black);
        if (score.measureNumbersVisible && (start || score.drawAllMeasureNumbers)) {
            text(String.valueOf(mi + score.measureNumberOffset), x, top - gap);
        }
        if (score.tempoVisible && (prev == null || prev.getTempo().getTempo() != m.getTempo().getTempo())) {
            text("q = " + m.getTempo().getTempo(), x + 4 * gap, top - 2 * gap);
        }
        if (score.sectionBracketsVisible && mi == score.getSectionStart()) {
            bracket(x, top, low, gap);
        }
        if (score.sectionBracketsVisible && mi == score.getSectionEnd()) {
            bracket(x2, top, low, -gap);
        }
        text(m.measureText, x + m.measureTextX * z, m.drawingAnchor.getY() + m.measureTextY * z);
        messages(m.getUserBeans(), m.drawingAnchor);
        for (int s = 0; s < m.size(); s++) {
            Staff st = m.getStaff(s);
            double y = st.drawingAnchor.getY(), y4 = y + 4 * gap, cx = x + gap;
            color(Color.black);
            if (st.staffLinesVisible) {
                for (int k = 0; k < 5; k++) {
                    line(x, y + k * gap, x2, y + k * gap);
                }
            }
            if (m.barType != Measure.BAR_NONE) {
                line(x2, y, x2, y4);
            }
            if (m.barType == Measure.BAR_DOUBLE) {
                line(x2 - gap / 2, y, x2 - gap / 2, y4);
            }
            if (m.barType == Measure.BAR_PERIOD_DOUBLE) {
                g.fillRect((int) (x2 - gap / 2), (int) y, (int) (gap / 2), (int) (4 * gap));
            }
            if (m.repeatStart) {
                repeat(x, y, gap);
            }
            if (m.repeatEnd) {
                repeat(x2, y, -gap);
                text(m.numRepeats > 0 ? m.numRepeats + "x" : null, x2 - 2 * gap, y - gap);
            }
            if (start && score.staffNumbersVisible) {
                text(String.valueOf(s + 1), x - 2 * gap, y + 3 * gap);
            }
            if (start && score.instrumentNamesVisible && st.getInstrument() != null) {
                text(st.getInstrument().getName(), 2 * z, y - gap / 2);
            }
            if (ScoreLayoutManager.showsClef(m, s)) {
                glyphText("clef", st.getClef().getName(), cx, y + 3 * gap);
                cx += 3 * gap;
            }
            int keys = ScoreLayoutManager.showsKey(m, s) ? st.getKeySignature().getNumAccidentals() : 0;
            for (int k = 0; k < keys; k++, cx += gap) {
                glyphText("key", st.getKeySignature().getKeySignatureType() == 1 ? "b" : "#", cx, y + 2 * gap);
            }
            if (ScoreLayoutManager.showsTimeSig(m)) {
                text(String.valueOf(m.getTimeSig().getNumerator()), cx, y + 2 * gap);
                text(String.valueOf(m.getTimeSig().getDenominator()), cx, y4);
            }
            if (end && score.drawCourtesyClefs && next != null && next.getStaff(s).getClef() != st.getClef()) {
                glyphText("clef", next.getStaff(s).getClef().getName(), x2 - 3 * gap, y + gap);
            }
            if (score.highlightSelectedStaff && st == score.getSelectedStaff()) {
                color(score.getSelectionBuffer().getColorOfSelectedNotes());
                g.drawRect((int) x, (int) (y - gap), (int) (x2 - x), (int) (6 * gap));
            }
            messages(st.getUserBeans(), st.drawingAnchor);
            for (int t = 0; t < st.size(); t++) {
                for (int i = 0; i < st.getTrack(t).size(); i++) {
                    note(st.getTrack(t).getNote(i), y, page);
                }
            }
        }
    }

    private void bracket(double x, double top, double low, double d) {
        line(x, top - gap, x, low + gap);
        line(x, top - gap, x + d, top - gap);
        line(x, low + gap, x + d, low + gap);
    }

    private void repeat(double x, double y, double d) {
        line(x + d / 4, y, x + d / 4, y + 4 * gap);
        g.fillOval((int) (x + d / 2), (int) (y + 1.3 * gap), 3, 3);
        g.fillOval((int) (x + d / 2), (int) (y + 2.3 * gap), 3, 3);
    }

    private void note(Note n, double top, Vector page) {
        if (!n.visible) {
            return;
        }
        Point2D a = n.drawingAnchor;
        double x = a.getX(), y = a.getY(), low = top + 4 * gap;
        color(n.selected ? score.getSelectionBuffer().getColorOfSelectedNotes() : n.noteheadColor);
        if (n.isRest()) {
            if (!glyph("rest", x, y)) {
                g.fillRect((int) (x - gap / 2), (int) (y - gap / 2), (int) gap, (int) (gap / 2));
            }
        } else {
            double hi = y, lo = y;
            head(n, top);
            for (int k = 0; k < n.getIntervals().size(); k++) {
                Note iv = (Note) n.getIntervals().get(k);
                head(iv, top);
                hi = Math.min(hi, iv.drawingAnchor.getY());
                lo = Math.max(lo, iv.drawingAnchor.getY());
            }
            if (n.stemVisible && n.getDurationData() < 4) {
                line(stemX(n), up(n) ? lo : hi, stemX(n), stemEnd(n, hi, lo));
            }
        }
        for (int k = 0; k < n.dots; k++) {
            g.fillOval((int) (x + gap * (1.2 + 0.6 * k)), (int) (y - 1), 3, 3);
        }
        for (int k = 0; k < n.marks.size(); k++) {
            text(String.valueOf(n.marks.get(k)), x - gap / 2, top - gap * (1 + 1.5 * k));
        }
        if (n.dynamic >= 0) {
            text(String.valueOf(n.dynamic), x - gap / 2, low + 3 * gap);
        }
        if (n.text != null) {
            text(n.text, x + n.textOffsetX * z, low + (5 + 2 * n.lyricLevel) * gap + n.textOffsetY * z);
        }
        if (n.ottavaAlta) {
            text("8va", x, top - 3 * gap);
        }
        if (n.ottavaBassa) {
            text("8vb", x, low + 4 * gap);
        }
        Note to = n.nextNote();
        boolean drawn = to != null && page.contains(to.getTrack().getStaff().getMeasure());
        double x2 = drawn ? to.drawingAnchor.getX() : x + 4 * gap, y2 = drawn ? to.drawingAnchor.getY() : y;
        if (n.ottavaAlta || n.ottavaBassa) {
            double oy = n.ottavaAlta ? top - 3.5 * gap : low + 3.5 * gap;
            line(x + 3 * gap, oy, x2, oy);
        }
        if (n.glissOut) {
            line(x + gap / 2, y, x2 - gap / 2, y2);
        }
        if (n.tiedOut && !curve("tie", n, to, x, y, x2, y2)) {
            g.drawArc((int) x, (int) (y + gap / 2), (int) (x2 - x), (int) gap, 180, 180);
        }
        if (n.slurredOut && !curve("slur", n, to, x, y, x2, y2)) {
            g.drawArc((int) x, (int) (Math.min(y, y2) - 2 * gap), (int) (x2 - x), (int) (2 * gap), 0, 180);
        }
        if ((n.crescOut || n.decrescOut) && !curve("hairpin", n, to, x, low + 2 * gap, x2, low + 2 * gap)) {
            double open = n.crescOut ? x2 : x, shut = n.crescOut ? x : x2;
            line(shut, low + 2 * gap, open, low + 1.5 * gap);
            line(shut, low + 2 * gap, open, low + 2.5 * gap);
        }
        if (n.beamedOut && !n.isRest() && drawn && !curve("beam", n, to, stemX(n), stemEnd(n, y, y), x2 + stemX(n) - x, stemEnd(n, y2, y2))) {
            double d = up(n) ? gap / 2 : -gap / 2;
            g.fillPolygon(new int[] {(int) stemX(n), (int) (x2 + stemX(n) - x), (int) (x2 + stemX(n) - x), (int) stemX(n)},
                    new int[] {(int) stemEnd(n, y, y), (int) stemEnd(n, y2, y2), (int) (stemEnd(n, y2, y2) + d), (int) (stemEnd(n, y, y) + d)}, 4);
        }
        messages(n.getUserBeans(), a);
    }

    /** Stems: 1 up, 2 down, otherwise up below the middle line. */
    private boolean up(Note n) { return n.stemDirection == 1 || n.stemDirection != 2 && n.getLevel() < 0; }

    private double stemX(Note n) { return n.drawingAnchor.getX() + (up(n) ? gap * 0.6 : -gap * 0.6); }

    private double stemEnd(Note n, double hi, double lo) { return up(n) ? hi - 3.5 * gap : lo + 3.5 * gap; }

    /** A head with its ledger lines (unless hidden for the staff) and accidental. */
    private void head(Note n, double top) {
        double x = n.drawingAnchor.getX(), y = n.drawingAnchor.getY();
        int level = n.getLevel();
        if (!score.ledgerLinesHidden.contains(Integer.valueOf(n.getStaffIndex()))) {
            for (int l = 6; l <= Math.abs(level); l += 2) {
                double ly = top + 2 * gap - Math.signum(level) * l * gap / 2;
                line(x - gap, ly, x + gap, ly);
            }
        }
        int pc = (int) Math.round(n.getPitchData()) % 12;
        if ((pc == 1 || pc == 3 || pc == 6 || pc == 8 || pc == 10)) {
            glyphText("accidental", n.altEnharmonicSpelling ? "b" : "#", x - 2 * gap, y + gap / 2);
        }
        if (!n.noteheadVisible || glyph("notehead", x, y)) {
            return;
        }
        int w = (int) (1.2 * gap), h = (int) gap, hx = (int) (x - w / 2), hy = (int) (y - h / 2);
        if (n.noteheadType > 1) {
            g.drawPolygon(new int[] {hx, hx + w / 2, hx + w, hx + w / 2}, new int[] {hy + h / 2, hy, hy + h / 2, hy + h}, 4);
        } else if (n.getDurationData() < 2) {
            g.fillOval(hx, hy, w, h);
        } else {
            g.drawOval(hx, hy, w, h);
        }
    }

    /** Rendered messages among beans: drawn at the anchor plus their offsets, and told to the score's listeners. */
    private void messages(Vector beans, Point2D a) {
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i) instanceof RenderedMessageBean) {
                RenderedMessageBean b = (RenderedMessageBean) beans.get(i);
                double x = a.getX() + b.getXoffset() * z, y = a.getY() + b.getYoffset() * z;
                color(Color.black);
                text(b.getMessage(), x, y);
                for (int k = 0; k < score.getUserBeans().size(); k++) {
                    if (score.getUserBeans().get(k) instanceof RenderedMessageListener) {
                        ((RenderedMessageListener) score.getUserBeans().get(k)).notifyRenderedMessage(b, x, y);
                    }
                }
            }
        }
    }

    /** Hands a curve to the score's curve renderer: kind, and its ends and notes in the table. */
    private boolean curve(String kind, Note n1, Note n2, double x1, double y1, double x2, double y2) {
        MusicCurveRenderer r = score.getMusicCurveRenderer();
        if (r == null) {
            return false;
        }
        Hashtable h = new Hashtable();
        h.put("x", Double.valueOf(x1));
        h.put("y", Double.valueOf(y1));
        h.put("x2", Double.valueOf(x2));
        h.put("y2", Double.valueOf(y2));
        h.put("note1", n1);
        h.put("note2", n2 != null ? n2 : n1);
        r.draw(g, kind, h);
        return true;
    }

    /** Hands a glyph to the score's glyph renderers as "glyph name x y"; false when it has none. */
    private boolean glyph(String name, double x, double y) {
        Vector r = score.getMusicGlyphRenderers();
        for (int i = 0; i < r.size(); i++) {
            if (r.get(i) instanceof MusicGlyphRendererProxy) {
                ((MusicGlyphRendererProxy) r.get(i)).renderGlyph("glyph " + name + " " + x + " " + y);
            }
        }
        return !r.isEmpty();
    }

    private void glyphText(String name, String s, double x, double y) {
        if (!glyph(name, x, y)) {
            text(s, x, y);
        }
    }

    private void color(Color c) {
        if (!c.equals(color)) {
            color = c;
            g.setColor(c);
        }
    }

    private void line(double x1, double y1, double x2, double y2) { g.drawLine((int) x1, (int) y1, (int) x2, (int) y2); }

    private void text(String s, double x, double y) {
        if (s != null && s.length() > 0) {
            g.drawString(s, (int) x, (int) y);
        }
    }
}
