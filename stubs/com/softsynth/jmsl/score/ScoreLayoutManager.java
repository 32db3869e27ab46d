// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import com.softsynth.jmsl.score.justify.Justifier;
import java.util.Vector;

/**
 * Lays measures out left to right in systems on pages, then has the page drawn. Widths and margins
 * are in units; positions (the drawing anchors) are canvas pixels, units times the zoom. Staff
 * lines are GAP units apart.
 */
public class ScoreLayoutManager {
    static final double GAP = 8;
    private final Score score;
    private int width, height, first;
    private double zoom = 1.0, right, bottom;
    private boolean wrap = true;
    private Vector measures = new Vector();
    /** The measures that begin a system on the page drawn last. */
    private final Vector starts = new Vector();

    public ScoreLayoutManager(Score score) { this.score = score; }

    public void setWidth(int w) { width = w; }

    public void setHeight(int h) { height = h; }

    public void setZoom(double z) { zoom = z; }

    public double getZoom() { return zoom; }

    public void setWrap(boolean b) { wrap = b; }

    /** The right and bottom edges of the area within the margins. */
    public void calcDrawableDimensions() {
        right = width - score.getRightMargin() * zoom;
        bottom = height - score.getBottomMargin() * zoom;
    }

    /** The measures on the page drawn last. */
    public Vector getMeasures() { return measures; }

    /** Draws the page starting at measure start (-1: the current page); answers its number of measures. */
    public int render(int start) {
        first = Math.max(0, Math.min(start >= 0 ? start : first, score.size() - 1));
        calcDrawableDimensions();
        Vector page = new Vector();
        starts.removeAllElements();
        double z = zoom, y = (first == 0 ? score.getTopMarginOfFirstPage() : score.getTopMargin()) * z;
        double h = systemHeight() * z;
        for (int i = first; i < score.size() && (page.isEmpty() || y + h <= bottom); y += h) {
            double x = score.getLeftMargin() * z;
            starts.add(score.getMeasure(i));
            for (boolean begin = true; i < score.size(); i++, begin = false) {
                Measure m = score.getMeasure(i);
                realign(m);
                if (!begin && wrap && x + m.getWidth() * z > right) {
                    break;
                }
                place(m, x, y);
                page.add(m);
                x += m.getWidth() * z;
            }
        }
        measures = page;
        ScoreCanvas c = score.getScoreCanvas();
        new ScoreRenderer(score, c == null ? null : c.getGraphics(), z).draw(page, starts, c);
        for (int i = 0; i < score.getScoreLayoutListeners().size(); i++) {
            ((ScoreLayoutListener) score.getScoreLayoutListeners().get(i)).notifyScoreLayout(score, first, first + page.size() - 1);
        }
        return page.size();
    }

    /** Height of one system: each staff with its spacing (measure 0's) above and below. */
    private double systemHeight() {
        double h = 0;
        for (int s = 0; score.size() > 0 && s < score.getNumStaves(); s++) {
            h += spacing(s).getSpaceAbove() + 4 * GAP + spacing(s).getSpaceBelow();
        }
        return h;
    }

    private Staff spacing(int s) { return score.getMeasure(0).getStaff(s); }

    /** Sets the anchors of m, its staves (top line) and its notes (head) for a measure at x, y. */
    private void place(Measure m, double x, double y) {
        double z = zoom, b = Justifier.getDurationalSpacingBase(), units = units(m);
        m.drawingAnchor.setLocation(x, y);
        for (int s = 0; s < m.size(); s++) {
            y += spacing(s).getSpaceAbove() * z;
            m.getStaff(s).drawingAnchor.setLocation(x, y);
            for (int t = 0; t < m.getStaff(s).size(); t++) {
                Track track = m.getStaff(s).getTrack(t);
                double at = 0;
                for (int i = 0; i < track.size(); i++) {
                    Note n = track.getNote(i);
                    double nx = x + (m.getLeftMargin() + GAP / 2 + (m.getNoteAreaWidth() - GAP) * at / units) * z;
                    n.drawingAnchor.setLocation(nx, n.isRest() ? y + 2 * GAP * z : levelY(y, n.getLevel()));
                    for (int k = 0; k < n.getIntervals().size(); k++) {
                        Note iv = (Note) n.getIntervals().get(k);
                        iv.drawingAnchor.setLocation(nx, levelY(y, iv.getLevel()));
                    }
                    at += 1 - b + b * n.getDurationData();
                }
            }
            y += (4 * GAP + spacing(s).getSpaceBelow()) * z;
        }
    }

    /** The y of a staff position (steps above the middle line) on a staff whose top line is at top. */
    private double levelY(double top, int level) { return top + (2 * GAP - level * GAP / 2) * zoom; }

    /** Spacing units of a measure: per note 1 - base + base * duration, the fullest track, at least a full rest. */
    private static double units(Measure m) {
        double b = Justifier.getDurationalSpacingBase(), u = 1 - b + b * m.getTimeSig().getBeats();
        for (int s = 0; s < m.size(); s++) {
            for (int t = 0; t < m.getStaff(s).size(); t++) {
                double v = 0;
                for (int i = 0; i < m.getStaff(s).getTrack(t).size(); i++) {
                    v += 1 - b + b * m.getStaff(s).getTrack(t).getNote(i).getDurationData();
                }
                u = Math.max(u, v);
            }
        }
        return u;
    }

    /** Whether staff s of m shows its clef: at the start of a system, or where it changes. */
    static boolean showsClef(Measure m, int s) {
        Measure prev = m.getScore().getMeasure(m.getMeasureIndex() - 1);
        return m.getScore().clefsVisible && (startsSystem(m) || prev.getStaff(s).getClef() != m.getStaff(s).getClef());
    }

    /** Whether staff s of m shows its key: at the start of a system, or where it differs from the measure before. */
    static boolean showsKey(Measure m, int s) {
        Measure prev = m.getScore().getMeasure(m.getMeasureIndex() - 1);
        KeySignature k = m.getStaff(s).getKeySignature();
        return m.getScore().keySignaturesVisible && (startsSystem(m) || prev.getStaff(s).getKeySignature().getNumAccidentals()
                != k.getNumAccidentals() || prev.getStaff(s).getKeySignature().getKeySignatureType() != k.getKeySignatureType());
    }

    /** Whether m shows its time signature: in the first measure, or where it changes. */
    static boolean showsTimeSig(Measure m) {
        Measure prev = m.getScore().getMeasure(m.getMeasureIndex() - 1);
        return m.getScore().timeSignaturesVisible && (prev == null || prev.getTimeSig().getNumerator() != m.getTimeSig().getNumerator()
                || prev.getTimeSig().getDenominator() != m.getTimeSig().getDenominator());
    }

    static boolean startsSystem(Measure m) {
        return m.getMeasureIndex() == 0 || m.getScore().getScoreLayoutManager().starts.contains(m);
    }

    /**
     * Recomputes the left margin (room for clef, key and time signature) and, unless it was set by
     * hand, the width: the margin, then 4 GAP per spacing unit of the notes, and GAP after them.
     */
    public static void realign(Measure m) {
        double left = GAP;
        for (int i = 0; i < m.size(); i++) {
            int keys = showsKey(m, i) ? m.getStaff(i).getKeySignature().getNumAccidentals() : 0;
            left = Math.max(left, GAP + (showsClef(m, i) ? 3 * GAP : 0) + keys * GAP);
        }
        m.leftMargin = left + (showsTimeSig(m) ? 3 * GAP : 0);
        if (!m.widthSetByHand) {
            m.width = m.leftMargin + 4 * GAP * units(m) + GAP;
        }
    }
}
