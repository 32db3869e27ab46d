package com.qualalor.max;

import com.cycling74.max.Atom;
import com.cycling74.max.MaxClock;
import com.cycling74.max.MaxObject;
import com.softsynth.jmsl.DimensionNameSpace;
import com.softsynth.jmsl.MusicShape;
import com.softsynth.jmsl.ParallelCollection;
import com.softsynth.jmsl.score.EditStateProvider;
import com.softsynth.jmsl.score.Measure;
import com.softsynth.jmsl.score.MusicCurveRenderer;
import com.softsynth.jmsl.score.MusicGlyphRendererProxyListener;
import com.softsynth.jmsl.score.NotePropertiesTransform;
import com.softsynth.jmsl.score.NotePropertiesTransformCommand;
import com.softsynth.jmsl.score.Score;
import com.softsynth.jmsl.score.ScoreCanvasAdapter;
import com.softsynth.jmsl.score.ScoreLayoutListener;
import com.softsynth.jmsl.score.SelectionBufferListener;
import com.softsynth.jmsl.score.transcribe.TranscriberListener;
import com.softsynth.jmsl.score.transforms.DurationTransform;
import com.softsynth.jmsl.score.transforms.NoteHeadTransform;
import com.softsynth.jmsl.score.transforms.NoteVisibleTransform;
import com.softsynth.jmsl.score.transforms.TranspositionTransform;
import com.softsynth.jmsl.score.transforms.TupletTransform;

import java.awt.Canvas;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

/** Max wrapper for Score.
 * Allows Score to be manipulated wtihin Max.
 */
public class MaxScore extends MaxObject implements TranscriberListener, EditStateProvider, MusicGlyphRendererProxyListener, MusicCurveRenderer, ScoreLayoutListener, SelectionBufferListener {

    /**
     * The Score this MaxObject wraps
     */
    private Score score;

    /**
     * Static, so it is shared by every MaxScore in the JVM.
     */
    static String scoreName;

    private double maxClockOrigin = 0.0;
    private double realTimeOrigin = 0.0;
    private boolean renderAllowed = true;
    private boolean enabled = true;
    private boolean modified = false;
    private boolean debug = false;
    private boolean autoRender = true;
    private boolean editMode = false; // if true, render times are reported

    boolean dragging = false;
    boolean renderCurves = false;
    boolean glyphProxyAttached = false;
    boolean ctrlDown = false;

    private  ParallelCollection capturedShapes;
    private double captureStartTime;
    private boolean capturing = false;

    /** Transform the pitch of notes in the score */
    public void transpositionTransform(double amt) {
        if (score != null) {
            NotePropertiesTransform transform = new TranspositionTransform(amt);
            applyTransform(transform);
        }
    }

    public void tupletTransform(int totalTuplets) {
        if (score != null) {
            NotePropertiesTransform transform = new TupletTransform(totalTuplets);
            applyTransform(transform);
        }
    }

    public void setNoteVisible(boolean state) {
        if (score!=null) {
            if(score.getSelectionBuffer().isEmpty()) {
                post(strings[2]);
                return;
            }
            NotePropertiesTransform transform = new NoteVisibleTransform(state);
            applyTransform(transform);
        }
    }

    public void noteheadTransform(String shape) {
        if (score != null)  {
            NotePropertiesTransform transform = null;
            // The shape name is checked before the selection, so an unknown name is reported even
            // when nothing is selected.
            if (shape.equalsIgnoreCase(strings[140])) transform = new NoteHeadTransform(0, 1);
            else if (shape.equalsIgnoreCase(strings[134])) transform = new NoteHeadTransform(2, 3);
            else if (shape.equalsIgnoreCase(strings[137])) transform = new NoteHeadTransform(6, 5);
            else if (shape.equalsIgnoreCase(strings[136])) transform = new NoteHeadTransform(8, 7);
            else if (shape.equalsIgnoreCase(strings[133])) transform = new NoteHeadTransform(10, 9);
            else if (shape.equalsIgnoreCase(strings[139])) transform = new NoteHeadTransform(4);
            else if (shape.equalsIgnoreCase(strings[135])) transform = new NoteHeadTransform(12);

            if (transform == null) {
                post(strings[138] + shape);
                return;
            }
            if(score.getSelectionBuffer().isEmpty()) {
                post(strings[2]);
                return;
            }

            applyTransform(transform);
            renderScore();
        }
    }

    public void durationTransform(String duration) {
        if (score != null)  {
            int whichDuration = -1;
            // This is a little clunky. Is there a better way?
            if (duration.equalsIgnoreCase(strings[273])) whichDuration = 0;
            else if (duration.equalsIgnoreCase(strings[272])) whichDuration = 1;
            else if (duration.equalsIgnoreCase(strings[270])) whichDuration = 2;
            else if (duration.equalsIgnoreCase(strings[274])) whichDuration = 3;
            else if (duration.equalsIgnoreCase(strings[268])) whichDuration = 4;
            else if (duration.equalsIgnoreCase(strings[267])) whichDuration = 5;
            else if (duration.equalsIgnoreCase(strings[275])) whichDuration = 6;
            else if (duration.equalsIgnoreCase(strings[271])) whichDuration = 7;
            else if (duration.equalsIgnoreCase(strings[269])) whichDuration = 8;

            // Unlike notehead and visibility changes, this runs without checking for a selection.
            if (whichDuration != -1) applyTransform(new DurationTransform(whichDuration));
            else post(strings[266] + duration);
        }
    }

    // Generic transformation method for notes in score.
    private void applyTransform(NotePropertiesTransform transform) {
        NotePropertiesTransformCommand command = new NotePropertiesTransformCommand(transform);
            command.setScore(score);
            // Changes go through the score's edit manager as a command rather than altering notes
            // directly. Callers must ensure score is non-null.
            score.getEditManager().executeScoreCommand(command);
            renderScore();
    }

    public void setColor(int r, int g, int b) {
        outlet(0, new Atom[] {Atom.newAtom(strings[109]), Atom.newAtom(r), Atom.newAtom(g), Atom.newAtom(b)});
    }

    public void setPaintMode() {
        outlet(0, new Atom[] {Atom.newAtom(strings[127]), Atom.newAtom(strings[128])});
    }

    public void setXORMode() {
        outlet(0, new Atom[] {Atom.newAtom(strings[127]), Atom.newAtom(strings[256])});
    }

    void drawLine(double x1, double x2, double y1, double y2) {
        outlet(0, new Atom []{Atom.newAtom(strings[293]), Atom.newAtom(x1), Atom.newAtom(x2), Atom.newAtom(y1), Atom.newAtom(y2)});
    }

    void sendPoints(int[] xinc, int[] yinc, int numPoints) {
        // One tag atom followed by an x,y pair per point, so 3 points give 7 atoms. numPoints must
        // not exceed the length of either array; 0 sends only the tag.
        Atom xyAtoms [] = new Atom[numPoints*2 +1];
        xyAtoms[0] = Atom.newAtom(strings[107]);
        for (int i=0; i < numPoints; i++) {
            int x = xinc[i];
            int y = yinc[i];
            xyAtoms[1+ 2*i] = Atom.newAtom(x);
            xyAtoms[1+ 2*i+1] = Atom.newAtom(y);
        }

        outlet(0, xyAtoms);
    }

    public void drawRect(double x1, double x2, double y1, double y2) {
        outlet(0, new Atom[] {Atom.newAtom(strings[131]), Atom.newAtom(x1), Atom.newAtom(x2), Atom.newAtom(y1), Atom.newAtom(y2)} );
    }

    public void fillRect(double x1, double x2, double y1, double y2) {
        outlet(0, new Atom[] {Atom.newAtom(strings[220]), Atom.newAtom(x1), Atom.newAtom(x2), Atom.newAtom(y1), Atom.newAtom(y2)} );
    }

    public void drawString(String str, double x, double y) {
        outlet(0, new Atom[] {Atom.newAtom(strings[308]), Atom.newAtom(x), Atom.newAtom(y), Atom.newAtom(str)} );
    }

    public void drawArc(double x, double y, double width, double height, double startAngle, double arc) {
        // Converts the origin-plus-size box to two corner points, shifts the start angle by 90
        // degrees and negates the sweep. For example, x=10, y=20, width=30, height=40, start 0 and
        // arc 90 are sent as 10 20 40 60 90 -90.
        outlet(0, new Atom[] {Atom.newAtom(strings[287]), Atom.newAtom(x), Atom.newAtom(y), Atom.newAtom(x+width), Atom.newAtom(y+height), Atom.newAtom(startAngle + 90.0),  Atom.newAtom(-arc)} );
    }

    public void fillArc(double x, double y, double width, double height, double startAngle, double arc) {
        System.out.println(strings[277]);
    }

    public void setRenderDelay(double delay) {
        // A static setting, so it applies to every Score rather than to this instance.
        Score.setRenderDelay(delay);
    }

    public void getRenderDelay() {
        outlet(1, new Atom[] {Atom.newAtom(strings[69]), Atom.newAtom(Score.getRenderDelay())} );
    }

    private void renderScore() {
        // Rendering is skipped without a score or while renderAllowed is false. Timing is posted
        // only when editMode is set.
        if ((score != null) && renderAllowed) {
            long time1 = System.currentTimeMillis();
            score.render();
            long time2 = System.currentTimeMillis();
            if (editMode) post(strings[119] + (time2-time1) + strings[120]);
        }
    }

    public void setReportRenderTime(boolean tf) {
        editMode = tf;
    }

    public void notifyScoreLayout(Score score, int measureFrom, int measureTo) {
        sendLayout(score, measureFrom, measureTo);
    }

    private void sendLayout(Score score, int measureFrom, int measureTo) {
        // Layout message: tag, total measures, from, to, zoom.
        outlet(0, new Atom[] {Atom.newAtom(strings[315]), Atom.newAtom(score.size()), Atom.newAtom(measureFrom), Atom.newAtom(measureTo), Atom.newAtom(score.getScoreLayoutManager().getZoom())});
    }

    public void getLayout() {
        reportLayout();
    }

    private void reportLayout() {
        score.size();
        Vector measures = score.getScoreLayoutManager().getMeasures();
        int measureFrom = -1, measureTo = -1;

        if (measures != null) {
            if (measures.size() > 0) {
                measureFrom = ((Measure)measures.elementAt(0)).getMeasureIndex();
                // measureTo carries the number of laid-out measures. Both values stay -1 when
                // nothing is laid out.
                measureTo = measures.size();
            }
        }

        sendLayout(score, measureFrom, measureTo);
    }

    public void render(int measureIndex) {
        if ((score != null) && renderAllowed) {
            score.render(measureIndex);
            reportLayout();
        }
    }

    public void nextPage() {
        if (score != null) {
            int n = score.render();
            // render() redraws the current page and returns how many measures it holds, so the
            // next page starts that many measures on. For example, first index 8 with 4 measures
            // gives 12. Going past the last measure only posts a message and stays put.
            int nextIndex = ((Measure)score.getScoreLayoutManager().getMeasures().elementAt(0)).getMeasureIndex() + n;
            if (nextIndex >= score.size()) {
                post(strings[205]);
                return;
            }
            render(nextIndex);

        }
    }

    public void previousPage() {
        if (score != null) {
            int n = score.render();
            // Steps back by the current page's measure count, which may differ from the previous
            // page's. A negative result is clamped by rendering from measure 0.
            int prevIndex = ((Measure)score.getScoreLayoutManager().getMeasures().elementAt(0)).getMeasureIndex() - n;
            if (prevIndex < 0) {
                post(strings[294]);
                render(0);
                return;
            }
            render(prevIndex);
        }
    }

    public void mouseDragged(int x, int y) {
        if (score != null) {
            dragging = true;
            MouseEvent evt = mouseEvent(x,y);
            ((ScoreCanvasAdapter)score.getScoreCanvas()).handleMouseDrag(x, y, evt);
        }
    }

    public void mousePressed(int x, int y) {
        if (score != null) {
            // Cleared here so a drag from an earlier gesture cannot suppress this click.
            dragging = false;
            MouseEvent evt = mouseEvent(x,y);
            ((ScoreCanvasAdapter)score.getScoreCanvas()).handleMousePressed(evt);

        }
    }

    public void mouseReleased(int x, int y) {
        if (score !=null) {
            MouseEvent evt = mouseEvent(x,y);
            // A release counts as a click only when no drag happened since the press. The release
            // itself is always forwarded.
            if (!dragging) {
                ((ScoreCanvasAdapter)score.getScoreCanvas()).handleMouseReleased(evt);
                ((ScoreCanvasAdapter)score.getScoreCanvas()).handleMouseClick(evt);
            }
            else {
                ((ScoreCanvasAdapter)score.getScoreCanvas()).handleMouseReleased(evt);
            }
            dragging = false;
        }
    }

    public void mouseRightButtonDown(int val) {
        // Only 1 sets the flag; any other value clears it. The same applies to the two key toggles
        // below.
        renderCurves = (val == 1);
    }

    public void shiftKeyDown(int val) {
        glyphProxyAttached = (val == 1);
    }

    public void ctrlKeyDown(int val) {
        ctrlDown = (val == 1);
    }

    public void handleKeyCode(int code) {
        // Built before the null check, so the event is created even without a score.
        KeyEvent evt = keyEvent(toKeyCode(code));
        if (score != null)
            ((ScoreCanvasAdapter)score.getScoreCanvas()).keyPressed(evt);
    }

    // Convert incoming key codes to KeyEvent virtual codes
    private int toKeyCode(int code) {
        // Upper-case letters and digits pass through because their virtual key codes equal their
        // character codes. Selected lower-case letters map to the upper-case key, for example 97
        // to VK_A (65). Any other code is returned unchanged.
        if (code >= 65 && code <= 90) return code; // A-Z
        else if (code >= 48 && code <= 57) return code; // 0-9
        else {
            switch(code) {
                   case 1: return KeyEvent.VK_HOME;
                   case 11: return KeyEvent.VK_PAGE_UP;
                   case 12: return KeyEvent.VK_PAGE_DOWN;
                    case 28: return KeyEvent.VK_LEFT;
                    case 29: return KeyEvent.VK_RIGHT;
                    case 30: return KeyEvent.VK_UP;
                    case 31: return KeyEvent.VK_DOWN;
                    case 32: return KeyEvent.VK_SPACE;
                    case 46: return KeyEvent.VK_PERIOD;
                    // lower case letters map to their upper case key
                    case 97: return KeyEvent.VK_A;
                    case 99: return KeyEvent.VK_C;
                    case 100: return KeyEvent.VK_D;
                    case 104: return KeyEvent.VK_H;
                    case 105: return KeyEvent.VK_I;
                    case 106: return KeyEvent.VK_J;
                    case 107: return KeyEvent.VK_K;
                    case 108: return KeyEvent.VK_L;
                    case 111: return KeyEvent.VK_O;
                    case 114: return KeyEvent.VK_R;
                    case 117: return KeyEvent.VK_U;
                    case 118: return KeyEvent.VK_V;
                    case 120: return KeyEvent.VK_X;
                    case 121: return KeyEvent.VK_Y;
                    case 122: return KeyEvent.VK_Z;
                }
            }
        return code;
    }

    private int modifierFlags() {
        // Maps the Max-side toggles onto AWT masks. The right-button flag becomes BUTTON3, shift
        // sets both the old and the extended shift masks so either style of test sees it, and ctrl
        // is sent as BUTTON2.
        return (renderCurves ? InputEvent.BUTTON3_MASK : 0) |
                        (glyphProxyAttached ? InputEvent.SHIFT_DOWN_MASK | InputEvent.SHIFT_MASK : 0) |
                        (ctrlDown ? InputEvent.BUTTON2_MASK : 0);
    }

    private KeyEvent keyEvent(int code) {
        // The key char is the mapped code cast to char, and a throwaway Canvas is the event
        // source.
        return new KeyEvent(new Canvas(), -1, System.currentTimeMillis(), modifierFlags(), code, (char)code);
    }

    private MouseEvent mouseEvent(int x, int y) {
        int flags = modifierFlags();
        // Always a single click with no popup trigger.
        return new MouseEvent(new Canvas(), -1, System.currentTimeMillis(), flags, x, y, 1, false );
        }

    public void capture(Atom[] args) {
        // 3 numbers are stamped now, 4 take an explicit time first, and 5 add a pressure last. Any
        // other count or a non-numeric atom is only reported.
        if (args.length == 3 && isNumeric(args[0]) && isNumeric(args[1]) && isNumeric(args[2]))  {
                // An instrument index and two values -- recorded at the current capture time
                recordAtNow(atomToInt(args[0]), atomToFloat(args[1]), atomToFloat(args[2]));
        }
        else if (args.length == 4 && isNumeric(args[0]) && isNumeric(args[1])
           && isNumeric(args[2]) && isNumeric(args[3])) {
            recordAt(atomToFloat(args[0]), atomToInt(args[1]), atomToFloat(args[2]), atomToFloat(args[3]));
        }
        else if (args.length == 5 && isNumeric(args[0]) && isNumeric(args[1])
           && isNumeric(args[2]) && isNumeric(args[3]) && isNumeric(args[4])) {
               recordShape(atomToFloat(args[0]), atomToInt(args[1]), atomToFloat(args[2]), atomToFloat(args[3]), atomToFloat(args[4]));
        }
        else {
            post(strings[78]);
        }
    }

    private void recordAtNow(int instID, double intensity, double elapsedTime) {
        double time = MaxClock.getTime(); // in ms
        // MaxClock reports milliseconds, so the stamp becomes seconds since capture started. For
        // example, start 1000 ms and now 3500 ms give 2.5 s.
        double timeInSec = (time - captureStartTime)/1000.0; // In sec
        recordAt(timeInSec, instID, intensity, elapsedTime);
    }

    private void recordAt(double timeStamp, int instID, double intensity, double elapsedTime) {
        // Calls without a pressure value always record -1.0 in the pressure dimension.
        recordShape(timeStamp, instID, intensity, elapsedTime, -1.0);
    }

    private void recordShape(double timeStamp, int instID, double intensity, double elapsedTime, double pressure) {
        if (capturedShapes != null && capturing) {
            // add shapes until there is one for this instrument
            while (instID >= capturedShapes.size()) {
                int size = capturedShapes.size();
                if (size < score.getOrchestra().size()) {
                    DimensionNameSpace ns = score.getOrchestra().getInstrument(size).getDimensionNameSpace();
                    capturedShapes.add(new MusicShape(ns));
                     continue;
                }
                // else add a plain shape
                capturedShapes.add(new MusicShape(5));
            }
            MusicShape ms = (MusicShape)capturedShapes.get(instID);
            if (ms != null && capturing) {
                // Fills dimensions 0 to 4 in place: time, intensity, elapsed time, pressure, then
                // 0.0.
                double[] tuple = MusicShape.getDefaultArray(ms);
                tuple[0] = timeStamp;
                tuple[1] = intensity;
                tuple[2] = elapsedTime;
                tuple[3] = pressure;
                tuple[4] = 0.0;
                ms.add(tuple);
            }
        }
    }

    /** Start capturing real-time events as MusicShapes. */
    public void startCapture() {
        // Ignored while already capturing, so the start time and earlier shapes survive a repeated
        // start. Each real start discards the previous collection.
        if (!capturing) {
            post(strings[159]);
            captureStartTime = MaxClock.getTime();
            capturedShapes = new ParallelCollection();
            capturing = true;
        }
    }

    /** Stop capturing real-time events */
    public void stopCapture() {
        // The captured shapes are kept after stopping, and later records are dropped until the
        // next start.
        if (capturing) {
            post(strings[132]);
            capturing = false;
        }
    }

}
