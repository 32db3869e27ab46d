/*
 * Exposes a JMSL Score to a Max patch. Each public method is a message the patch can send, and
 * most of them check that a score exists, change it through Score, its EditManager or its
 * selection buffer, and then call renderScore. Results leave through four outlets. Outlet 0
 * carries drawing, size and layout messages. Outlet 1 answers queries, often as XML lines framed
 * by start and end word lists from sendWords. Outlet 2 carries note events from sendToMax, and
 * outlet 3 reports added notes. A score must first be made by newScore, loadScore or
 * transcribeMIDIFile, each of which replaces the score field and registers this object as listener
 * and edit-state provider. Real-time capture runs startCapture, capture messages, stopCapture,
 * then transcribe.
 */
package com.qualalor.max;
import com.cycling74.max.MaxObject;
import com.softsynth.jmsl.ParallelCollection;
import com.softsynth.jmsl.score.EditStateProvider;
import com.softsynth.jmsl.score.MusicCurveRenderer;
import com.softsynth.jmsl.score.MusicGlyphRendererProxyListener;
import com.softsynth.jmsl.score.Orchestra;
import com.softsynth.jmsl.score.Score;
import com.softsynth.jmsl.score.ScoreLayoutListener;
import com.softsynth.jmsl.score.SelectionBufferListener;
import com.softsynth.jmsl.score.transcribe.TranscriberListener;
import com.softsynth.jmsl.score.transforms.RestToggleTransform;
import com.softsynth.jmsl.score.transforms.StemInfoOverrideTransform;
import java.util.Vector;
import com.cycling74.max.Atom;
import com.cycling74.max.MaxClock;
import com.didkovsky.portview.swing.ViewFactorySwing;
import com.softsynth.jmsl.DimensionNameSpace;
import com.softsynth.jmsl.Instrument;
import com.softsynth.jmsl.JMSL;
import com.softsynth.jmsl.score.NotePropertiesTransformCommand;
import com.softsynth.jmsl.score.ScoreCollectionBehavior;
import com.softsynth.jmsl.score.ScoreCommandCenter;
import com.softsynth.jmsl.score.TieManager;
import com.softsynth.jmsl.score.transcribe.BeatDivisionSchemeList;
import com.softsynth.jmsl.score.transforms.DotTransform;
import com.softsynth.jmsl.score.transforms.DoubleTransform;
import com.softsynth.jmsl.score.transforms.HalveTransform;
import com.softsynth.jmsl.score.transforms.TranspositionTransform;
import com.softsynth.jmsl.score.transforms.TupletTransform;
import com.softsynth.jmsl.score.util.HyperTimePlayback;
import com.softsynth.jmsl.util.classbrowser.ClassFinder;
import java.awt.FontFormatException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import com.softsynth.jmsl.MusicShape;
import com.softsynth.jmsl.score.Clef;
import com.softsynth.jmsl.score.DeleteStaffCommand;
import com.softsynth.jmsl.score.EditManager;
import com.softsynth.jmsl.score.InsertStaffCommand;
import com.softsynth.jmsl.score.KeySignature;
import com.softsynth.jmsl.score.Measure;
import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NoteFactory;
import com.softsynth.jmsl.score.ScorePrinter;
import com.softsynth.jmsl.score.ScoreXMLLoader;
import com.softsynth.jmsl.score.Staff;
import com.softsynth.jmsl.score.Track;
import com.softsynth.jmsl.score.midi.WriteScoreMidiFile;
import com.softsynth.jmsl.score.transcribe.TranscribeMidiFile;
import com.softsynth.jmsl.score.util.AutoBeamer;
import com.softsynth.jmsl.score.util.LilyPondWriter;
import com.softsynth.jmsl.score.util.MusicXMLWriter;
import com.softsynth.jmsl.util.FilenameTool;
import com.softsynth.jmsl.util.TimeSignature;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Enumeration;
import com.softsynth.jmsl.score.DeleteCommand;
import com.softsynth.jmsl.score.transforms.AutoBeamTransform;
import com.softsynth.jmsl.score.transforms.BeamTransform;
import com.softsynth.jmsl.score.transforms.CrescTransform;
import com.softsynth.jmsl.score.transforms.GlissTransform;
import com.softsynth.jmsl.score.transforms.LyricLevelTransform;
import com.softsynth.jmsl.score.transforms.NoteheadVisibleTransform;
import com.softsynth.jmsl.score.transforms.OctavaTransform;
import com.softsynth.jmsl.score.transforms.SlurTransform;
import com.softsynth.jmsl.score.transforms.StemVisibilityTransform;
import java.awt.Color;
import com.softsynth.jmsl.score.NotePropertiesTransform;
import com.softsynth.jmsl.score.ScoreCanvasAdapter;
import com.softsynth.jmsl.score.transforms.DurationTransform;
import com.softsynth.jmsl.score.transforms.NoteHeadTransform;
import com.softsynth.jmsl.score.transforms.NoteVisibleTransform;
import java.awt.Canvas;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import com.softsynth.jmsl.score.Tempo;
import com.softsynth.jmsl.score.justify.Justifier;
import com.softsynth.jmsl.score.transcribe.BeatDivisionScheme;
import com.softsynth.jmsl.score.transcribe.ElementMissedException;
import com.softsynth.jmsl.score.transcribe.SearchPathListExpansionException;
import com.softsynth.jmsl.score.transcribe.TempoTimeSignatureHolder;
import com.softsynth.jmsl.score.transcribe.Transcriber;
import java.awt.geom.Point2D;
import com.softsynth.jmsl.score.BinaryCopyBufferTransform;
import com.softsynth.jmsl.score.BinaryCopyBufferTransformCommand;
import com.softsynth.jmsl.score.ScoreOperator;
import com.softsynth.jmsl.score.UnaryCopyBufferTransform;
import com.softsynth.jmsl.score.UnaryCopyBufferTransformCommand;
import com.softsynth.jmsl.util.JMSLClassLoader;
import com.softsynth.jmsl.util.classbrowser.ClassBrowser;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import com.softsynth.jmsl.score.MusicGlyphRendererProxy;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.util.Hashtable;
import com.softsynth.jmsl.score.util.RenderedMessageBean;

/**
 * A Max object wrapping a JMSL score.
 */
public class MaxScore extends MaxObject implements TranscriberListener, EditStateProvider,
        MusicGlyphRendererProxyListener, MusicCurveRenderer, ScoreLayoutListener, SelectionBufferListener {
    /**
     * Text printed to standard output once when the class loads; the static initializer takes it
     * from the lookup table.
     */
    static String banner;
    /**
     * The single score this object drives. It stays null until newScore, loadScore or
     * transcribeMIDIFile succeeds, and nearly every public method does nothing while it is null.
     */
    private Score score;
    /**
     * Used only when debugLogging is set. toNativeTime then maps a JMSL time t to (t -
     * realTimeOrigin) * 1000 + maxClockOrigin, so initTimeBase records both origins together.
     */
    private double maxClockOrigin = 0.0;
    private double realTimeOrigin = 0.0;
    /**
     * Orchestra shared with the score. createInstruments and loadScore replace it, and several
     * methods index it directly as MaxScoreInstruments.
     */
    private Orchestra orchestra;
    /**
     * A single RestToggleTransform, made in initialize and reused by every restToggleTransform
     * call.
     */
    private RestToggleTransform restToggle;
    /**
     * Static counter appended to the default score name and incremented by each createScore, so
     * scores made by any instance in one JVM get distinct names.
     */
    private static int scoreCount;
    public static final int MAXSCORE_BUILD = 20111228;
    /**
     * Gates renderScore and render(int). setRenderAllowed keeps this field and the score's own
     * flag in step.
     */
    private boolean renderAllowed = true;
    /**
     * Copied to the control panel by applyPlaybackOptions before each launch, and to the score at
     * once by setNoteFlash.
     */
    private boolean noteFlash = true;
    /**
     * Read only by applyPlaybackOptions, so a change takes effect at the next start or
     * playSection.
     */
    private boolean turnPagesDuringPlayback = true;
    /**
     * When true, updateMusicCurveRenderer installs this object as the score's MusicCurveRenderer,
     * so curve data arrives in draw.
     */
    private boolean musicCurveRendering = false;
    /**
     * Adds extra messages in execNotePropertiesTransform.
     */
    private boolean debug = false;
    /**
     * When false, sendToMax drops every event. writeMIDIFile clears it for the export, and the
     * static setSendingToMax lets other classes in the package set it again.
     */
    private boolean sendingToMax = true;
    /**
     * When set, renderScore posts how many milliseconds score.render took.
     */
    private boolean reportRenderTime = false;
    /**
     * Switches sendToMax to the dump layout; only the static setSequenceDumping changes it.
     */
    private boolean sequenceDumping = false;
    // stem direction overrides
    StemInfoOverrideTransform stemUpOverride = new StemInfoOverrideTransform(1);
    StemInfoOverrideTransform stemDownOverride = new StemInfoOverrideTransform(2);
    StemInfoOverrideTransform stemAutoOverride = new StemInfoOverrideTransform(0);
    /**
     * The instance built with -1 is applied for any direction word that matches none of the three.
     */
    StemInfoOverrideTransform stemOverride = new StemInfoOverrideTransform(-1);

    /**
     * Chooses the timing path. When true, initTimeBase records clock origins and keeps the
     * existing JMSL clock. When false, it installs JMSLMaxClock and toNativeTime defers to that
     * clock.
     */
    private static boolean debugLogging;
    /**
     * Loop setting. setLoopingPlayback applies it to the score collection's behavior at once, and
     * applyPlaybackOptions copies it to the control panel at the next launch.
     */
    boolean loopingPlayback = false;
    /**
     * Subtracted from each event time in sendToMax while sequence dumping; set through the static
     * setBeatOffset.
     */
    private double beatOffset;
    private Vector pendingMessages = new Vector();
    /**
     * Set by mouseDragged and cleared by mousePressed and mouseReleased, so mouseReleased can tell
     * a click from the end of a drag.
     */
    boolean dragging = false;
    /**
     * Modifier states set from Max messages, where the value 1 means down and anything else means
     * up. modifierFlags folds them into the synthetic mouse and key events.
     */
    boolean rightButtonDown = false;
    boolean shiftDown = false;
    boolean ctrlDown = false;

    /**
     * One MusicShape per instrument index. startCapture creates it afresh, recordShape grows it on
     * demand, and transcribe and printCapture read it.
     */
    private ParallelCollection capturedShapes;
    /**
     * Max clock time in milliseconds when capture began. recordAtNow turns later times into
     * seconds after this point.
     */
    private double captureStartTime;
    /**
     * recordShape ignores input unless this is true; startCapture sets it and stopCapture clears
     * it.
     */
    private boolean capturing = false;
    /**
     * When set, transcribe shifts every shape so that the earliest first time stamp across all
     * shapes becomes 0.
     */
    private boolean shiftTimeStampsToZero = false;
    private boolean extendLastHoldTime = false;

    /**
     * Mouse-entry settings. The setters here store them, and the score editor reads them back
     * through getDots, getAccidental, getTuplet, getDuration and getNoteElseRest.
     */
    private int dots = 0;
    private int accidental = 0;
    private int tuplet = 0;
    private int duration = 2;
    private boolean noteElseRest = true;
    // assigned in the static initializer
    private static final String[] musicFontNames;
    /**
     * Rebuilt by each getInstalledMusicFonts call. isMusicFontFound reports whether it ended up
     * non-empty.
     */
    private Vector installedMusicFonts = new Vector();
    /**
     * When true, each selection-buffer change makes selectionBufferNotify send the selected
     * location and the selected note positions to outlet 1.
     */
    private boolean notifyOnSelection = true;

    public static int buildCounter;

    /**
     * Table of message texts, keys and command words, addressed by index throughout the class.
     * Static initializers run in source order, so this table is built by decode before the static
     * block below reads entry 284.
     */
    private static String[] lookupStrings = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};


   public static int instanceCount;

   /**
    * Runs once per class load, after lookupStrings is filled, because static initializers run in
    * source order.
    */
   static
   {
      // banner and main read the same table entry.
      banner = lookupStrings[284];
      System.out.println(banner);
      // Default score names start at 1.
      scoreCount = 1;
      debugLogging = false;
      // Four names built through the same decode path as the lookup table.
      musicFontNames = new String[] { decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")) };
   }

   /**
    * Max calls this constructor when the object is created in a patch; all setup happens in
    * initialize.
    */
   public MaxScore()
   {
      super();
      initialize();
   }

   /**
    * Without a JMSL license it only posts a message, so no outlets are declared and no key
    * commands are registered. Otherwise it sets JMSL-wide options, the clock, beat division
    * schemes and key bindings, then declares four outlets.
    */
   private void initialize()
   {
      if ( !JMSL.isLicensed() )
      {
         post(lookupStrings[59]);
         return;
      }

      // These are static JMSL settings, so they apply to every MaxScore in the same JVM, and each
      // new instance sets them again.
      ClassFinder.setVerbose(false);
      JMSL.setViewFactory(new ViewFactorySwing());
      Score.useSharedCanvas(false);
      // Sets JMSL's clock advance to 0.1; setJMSLAdvanceTime can change it later and
      // getJMSLAdvanceTime reports it.
      JMSL.clock.setAdvance(.1);

      // Chooses between installing JMSLMaxClock and recording debug clock origins, depending on
      // debugLogging.
      initTimeBase();

      createRestToggle();
      // Loads the default beat division schemes into the global list that transcribe uses.
      // clearBeatDivisionSchemeList and the add methods change the same list later.
      BeatDivisionSchemeList.defaultSetup();

      registerScoreCommands();
      // Declares four outlets, all with the same type value, numbered 0 to 3 in the order the
      // outlet calls use.
      declareOutlets(new int[]{ 15, 15, 15, 15 });
      post(lookupStrings[58]);
      // Posts system property values whose keys come from the lookup table.
      post(System.getProperty(lookupStrings[60]));
      post(lookupStrings[63] + System.getProperty(lookupStrings[61]) + lookupStrings[62] + System.getProperty(lookupStrings[64]));
   }

   /**
    * Binds key codes to note-property commands in JMSL's shared ScoreCommandCenter. Digits 0, 3,
    * 5, 7 and 9 apply TupletTransform with that number. I/K, U/J and O/L transpose by plus or
    * minus 0.5, 1 and 12. H halves, D doubles, period adds a dot and R toggles rests.
    */
   private void registerScoreCommands()
   {
      ScoreCommandCenter.addScoreCommand(new NotePropertiesTransformCommand(new TupletTransform(0)), KeyEvent.VK_0);
      ScoreCommandCenter.addScoreCommand(new NotePropertiesTransformCommand(new TupletTransform(3)), KeyEvent.VK_3);
      ScoreCommandCenter.addScoreCommand(new NotePropertiesTransformCommand(new TupletTransform(5)), KeyEvent.VK_5);
      ScoreCommandCenter.addScoreCommand(new NotePropertiesTransformCommand(new TupletTransform(7)), KeyEvent.VK_7);
      ScoreCommandCenter.addScoreCommand(new NotePropertiesTransformCommand(new TupletTransform(9)), KeyEvent.VK_9);
      ScoreCommandCenter.addScoreCommand(new NotePropertiesTransformCommand(new TranspositionTransform(.5)), KeyEvent.VK_I);
      ScoreCommandCenter.addScoreCommand(new NotePropertiesTransformCommand(new TranspositionTransform(-.5)), KeyEvent.VK_K);
      ScoreCommandCenter.addScoreCommand(new NotePropertiesTransformCommand(new TranspositionTransform(1.0)), KeyEvent.VK_U);
      ScoreCommandCenter.addScoreCommand(new NotePropertiesTransformCommand(new TranspositionTransform(-1.0)), KeyEvent.VK_J);
      ScoreCommandCenter.addScoreCommand(new NotePropertiesTransformCommand(new TranspositionTransform(12.0)), KeyEvent.VK_O);
      ScoreCommandCenter.addScoreCommand(new NotePropertiesTransformCommand(new TranspositionTransform(-12.0)), KeyEvent.VK_L);
      ScoreCommandCenter.addScoreCommand(new NotePropertiesTransformCommand(new HalveTransform()), KeyEvent.VK_H);
      ScoreCommandCenter.addScoreCommand(new NotePropertiesTransformCommand(new DoubleTransform()), KeyEvent.VK_D);
      ScoreCommandCenter.addScoreCommand(new NotePropertiesTransformCommand(new DotTransform()), KeyEvent.VK_PERIOD);
      ScoreCommandCenter.addScoreCommand(new NotePropertiesTransformCommand(new RestToggleTransform()), KeyEvent.VK_R);
   }

   /**
    * True only for int or float atoms. A symbol that merely looks like a number is not counted;
    * the String overload further down parses text instead.
    */
   private boolean isNumeric(Atom atom)
   {
      if ( (atom.isFloat()) || (atom.isInt()) )
      {
         return true;
      }
      return false;
   }

   /**
    * Int atoms are widened to float and anything else is read with getFloat, so callers check
    * isNumeric first.
    */
   private float atomToFloat(Atom atom)
   {
      if ( atom.isInt() )
      {
         return atom.getInt();
      }
      return atom.getFloat();
   }

   /**
    * Float atoms truncate toward zero, so 3.9 gives 3 and -3.9 gives -3. Any other atom is parsed
    * as a decimal string and throws NumberFormatException when it is not one.
    */
   private int atomToInt(Atom atom)
   {
      if ( atom.isInt() )
      {
         return atom.getInt();
      }
      if ( atom.isFloat() )
      {
         return (int) atom.getFloat();
      }
      return Integer.valueOf(atom.getString()).intValue();
   }

   private void createRestToggle()
   {
      restToggle = new RestToggleTransform();
   }

   public void setDebug(boolean debug)
   {
      this.debug = debug;
   }

   /**
    * Accepts exactly three int atoms (instruments, width, height), which allow rendering. It also
    * accepts those three plus a fourth atom read with toBoolean as the render flag. Any other
    * argument list is ignored without a message.
    */
   public void newScore(Atom[] atoms)
   {
      if ( (atoms.length == 3) && (atoms[0].isInt()) && (atoms[1].isInt()) && (atoms[2].isInt()) )
      {
         createDefaultScore(atomToInt(atoms[0]), atomToInt(atoms[1]), atomToInt(atoms[2]));
      }
      if ( (atoms.length == 4) && (atoms[0].isInt()) && (atoms[1].isInt()) && (atoms[2].isInt()) )
      {
         createScore(atomToInt(atoms[0]), atomToInt(atoms[1]), atomToInt(atoms[2]), atoms[3].toBoolean());
      }
   }

   /**
    * Default form: rendering is allowed from the start.
    */
   private void createDefaultScore(int numInstruments, int width, int height)
   {
      createScore(numInstruments, width, height, true);
   }

   /**
    * Builds the canvas first, because the Score constructor takes it. It then adds one measure,
    * the listeners, the rendered-message bean, font and curve settings, and an orchestra of
    * numInstruments MaxScoreInstruments. Finally it reports the size, marks the canvas ready,
    * draws, and sends the score name.
    */
   private void createScore(int numInstruments, int width, int height, boolean renderAllowed)
   {
      // Without a license the message goes to the Max window, standard output and standard error,
      // and no score is made.
      if ( !JMSL.isLicensed() )
      {
         String string = lookupStrings[91];
         post(string);
         System.out.println(string);
         System.err.println(string);
         return;
      }
      post(lookupStrings[90] + numInstruments + lookupStrings[62] + width + lookupStrings[62] + height + lookupStrings[93]
            + renderAllowed);

      // The canvas needs its MaxScore and its size before the Score is built on it.
      MaxScoreCanvas canvas = new MaxScoreCanvas();
      canvas.setMaxScore(this);
      canvas.build(width, height);
      // The name is a fixed prefix followed by scoreCount, which then increases; the first score
      // in a session gets the prefix followed by 1.
      score = new Score(numInstruments, width, height, lookupStrings[94] + scoreCount++, canvas);
      // Called after score is assigned, so the score's own render flag is set too. When rendering
      // is allowed, this also renders once.
      setRenderAllowed(renderAllowed);
      // A new score starts with a single measure.
      score.addMeasure();
      // Registers this object for layout, selection-buffer and edit-state callbacks.
      // notifyScoreLayout, selectionBufferNotify and the mouse-entry getters answer them.
      score.addScoreLayoutListener(this);
      score.getEditManager().addSelectionBufferListener(this);
      score.getEditManager().setEditStateProvider(this);
      score.setInstrumentNamesVisible(false);
      score.setDrawCourtesyClefs(false);

      // The bean holds a reference back to this object; loadScore re-points such beans after
      // reading a file.
      score.addUserBean(new MaxScoreRenderedMessageListener(this));

      score.setTitleVisible(false);

      // Must follow the score assignment, because useMusicGlyphRendererProxy returns early without
      // a score.
      loadMusicFont();

      updateMusicCurveRenderer();
      // Replaces the orchestra field and attaches the new orchestra to the score.
      createInstruments(numInstruments);

      // The width and height of the canvas as built go to outlet 0 before notifyReady and the
      // first render.
      outlet(0, new Atom[] { Atom.newAtom(lookupStrings[80]), Atom.newAtom(width) });
      outlet(0, new Atom[] { Atom.newAtom(lookupStrings[83]), Atom.newAtom(height) });

      canvas.notifyReady();
      renderScore();

      // Reports the score name on outlet 0; loadScore sends the same tag on outlet 1.
      outlet(0, new Atom[] { Atom.newAtom(lookupStrings[92]), Atom.newAtom(score.getName()) });
   }

   /**
    * Switches to the glyph proxy only when one of the named music fonts is installed; checking the
    * fonts also sends their list out of outlet 0. A font error skips the switch and leaves the
    * renderers as they were.
    */
   private void loadMusicFont()
   {
      try
      {
         useMusicGlyphRendererProxy(isMusicFontFound());
      } catch ( FontFormatException e )
      {
      } catch ( IOException e )
      {
      }
   }

   /**
    * Debug path example: with realTimeOrigin 10.0 and maxClockOrigin 5000, t = 12.5 gives 2.5 *
    * 1000 + 5000 = 7500. Otherwise the current JMSL clock converts the time.
    */
   private float toNativeTime(double t)
   {
      if ( debugLogging )
      {
         return (float) ((t - realTimeOrigin) * 1000.0 + maxClockOrigin);
      }
      return JMSL.clock.timeToNative(t);
   }

   /**
    * Replaces the JMSL clock for the whole JVM, so every instance's initialize installs a fresh
    * one.
    */
   private void installMaxClock()
   {
      System.out.println(lookupStrings[95]);
      JMSL.clock = new JMSLMaxClock();
   }

   /**
    * Either records both clock origins and posts them with the current advance, or installs
    * JMSLMaxClock. The two branches are exclusive.
    */
   private void initTimeBase()
   {
      if ( debugLogging )
      {
         maxClockOrigin = MaxClock.getTime();
         realTimeOrigin = JMSL.realTime();
         post(lookupStrings[25] + maxClockOrigin + lookupStrings[26] + realTimeOrigin + lookupStrings[24] + JMSL.clock.getAdvance());
         return;
      }

      installMaxClock();
   }

   /**
    * Changes the JMSL clock shared by every instance.
    */
   public void setJMSLAdvanceTime(double advance)
   {
      JMSL.clock.setAdvance(advance);
   }

   /**
    * The query methods below each answer on outlet 1 with a tag atom followed by the value.
    */
   public void getJMSLAdvanceTime()
   {
      outlet(1, new Atom[] { Atom.newAtom(lookupStrings[70]), Atom.newAtom(JMSL.clock.getAdvance()) });
   }

   public void getJMSLRealTime()
   {
      outlet(1, new Atom[] { Atom.newAtom(lookupStrings[276]), Atom.newAtom(JMSL.realTime()) });
   }

   public void getJMSLNow()
   {
      outlet(1, new Atom[] { Atom.newAtom(lookupStrings[87]), Atom.newAtom(JMSL.now()) });
   }

   public void getJMSLLicenseType()
   {
      outlet(1, new Atom[] { Atom.newAtom(lookupStrings[263]), Atom.newAtom(JMSL.getLicenseType()) });
   }

   /**
    * Synchronized on this object, so concurrent callers send one event at a time. Nothing is sent
    * while sendingToMax is false. The sequenceDumping field selects one of two list layouts, and
    * the list leaves through outlet 2.
    */
   public synchronized void sendToMax(double time, double timeStretch, double[] data, int instrument)
   {
      if ( !sendingToMax )
      {
         return;
      }

      float[] sendBuffer = null;
      if ( sequenceDumping )
      {
         // Dump layout: instrument, time minus beatOffset, 60 / timeStretch, then every data
         // value. For example, timeStretch 0.5 puts 120 in the third slot.
         sendBuffer = new float[data.length + 3];
         sendBuffer[0] = instrument;
         sendBuffer[1] = (float) (time - beatOffset);
         sendBuffer[2] = (float) (60.0 / timeStretch);
         int i = 0;
         while ( i < data.length )
         {
            sendBuffer[3 + i] = (float) data[i];

            i++;
         }
      }
      else
      {
         // Live layout: data[0] is replaced by the native send time, and the remaining data values
         // follow. For example, data {0, 60, 100, 0.5} with timeStretch 2 gives {instrument,
         // native time, 60, 100, 1.0}.
         sendBuffer = new float[data.length + 1];
         sendBuffer[0] = instrument;
         sendBuffer[1] = toNativeTime(time);
         int j = 1;
         while ( j < data.length )
         {
            sendBuffer[j + 1] = (float) data[j];
            // Only the value taken from data[3] is scaled by timeStretch.
            if ( j == 3 )
            {
               sendBuffer[j + 1] = (float) (sendBuffer[j + 1] * timeStretch);
            }

            j++;
         }
      }
      outlet(2, Atom.newAtom(sendBuffer));
   }

   /**
    * Resets MaxScoreInstrument's shared index counter before making the new instruments. Each
    * instrument gets a fixed prefix plus its position 0 to numInstruments-1 as its name.
    */
   private void createInstruments(int numInstruments)
   {
      orchestra = new Orchestra();
      MaxScoreInstrument.resetInstrumentIndex();

      int i = 0;
      while ( i < numInstruments )
      {
         MaxScoreInstrument p = new MaxScoreInstrument();
         p.setMaxScore(this);
         p.setName(lookupStrings[30] + i);
         orchestra.addInstrument(p);

         i++;
      }

      // The score uses this orchestra from here on; the orchestra field and the score refer to the
      // same object.
      score.setOrchestra(orchestra);
   }

   /**
    * Sets the name, limits and default of one dimension. It requires an existing orchestra whose
    * instrument at instNum is a MaxScoreInstrument.
    */
   public void setInstrumentDimension(int instNum, int dim, String name, int range, float min, float default_)
   {
      DimensionNameSpace dns = ((MaxScoreInstrument) orchestra.getInstrument(instNum)).getDimensionNameSpace();
      dns.setDimensionName(dim, name);
      dns.setLimits(dim, range, min);
      dns.setDefault(dim, default_);
   }

   /**
    * Requires an orchestra whose instrument at inst is a MaxScoreInstrument;
    * getInstrumentTransposition reads the value back.
    */
   public void setInstrumentTransposition(int inst, float transposition)
   {
      ((MaxScoreInstrument) orchestra.getInstrument(inst)).setTransposition(transposition);
   }

   /**
    * Only sends a single-word message on outlet 0.
    */
   public void openWindow()
   {
      outlet(0, new Atom[] { Atom.newAtom(lookupStrings[103]) });
   }

   /**
    * The flag is stored even without a score, so applyPlaybackOptions uses it once a score exists.
    */
   public void setLoopingPlayback(boolean loop)
   {
      loopingPlayback = loop;
      if ( score != null )
      {
         ((ScoreCollectionBehavior) score.getScoreCollection().getBehavior()).setLoopFlag(loop);
      }
   }

   public void setMeasureNumberOffset(int offset)
   {
      if ( score != null )
      {
         score.setMeasureNumberOffset(offset);
         renderScore();
      }
   }

   /**
    * Finishes playback through the score's control panel.
    */
   public void stop()
   {
      if ( score != null )
      {
         score.getControlPanel().finish();
      }
   }

   /**
    * Starts at JMSL.now(); the overload below takes an explicit start time.
    */
   public void start()
   {
      if ( score != null )
      {
         startPlayback(JMSL.now());
      }
   }

   public void start(double t)
   {
      if ( score != null )
      {
         startPlayback(t);
      }
   }

   /**
    * Finishes any running playback, applies the stored options, then launches measures 0 through
    * size()-1 at time t.
    */
   private void startPlayback(double t)
   {
      System.out.println(lookupStrings[222] + t);
      score.getControlPanel().finish();
      applyPlaybackOptions();
      score.getControlPanel().launch(t, 0, score.size() - 1, false);
   }

   /**
    * Plays the range set by setSection. Unlike start, it does not finish a running playback first.
    */
   public void playSection()
   {
      if ( score != null )
      {
         applyPlaybackOptions();
         score.getControlPanel().launchSection(JMSL.now(), false);
      }
   }

   public void playSection(double t)
   {
      if ( score != null )
      {
         applyPlaybackOptions();
         score.getControlPanel().launchSection(t, false);
      }
   }

   /**
    * Copies note flash, page turning and looping to the score and its control panel; both start
    * paths call it before launching.
    */
   private void applyPlaybackOptions()
   {
      score.getControlPanel().setNoteFlash(noteFlash);
      score.setTurnPages(turnPagesDuringPlayback);
      score.getControlPanel().setLoop(loopingPlayback);
   }

   /**
    * Stores the bounds that playSection uses and redraws.
    */
   public void setSection(int start, int end)
   {
      if ( score != null )
      {
         score.setSectionStart(start);
         score.setSectionEnd(end);
         renderScore();
      }
   }

   /**
    * The three setters below post the new value before changing the score's current position.
    */
   public void setCurrentMeasure(int measure)
   {
      if ( score != null )
      {
         post(lookupStrings[161] + measure);
         score.setCurrentMeasureNumber(measure);
      }
   }

   public void setCurrentStaff(int staff)
   {
      if ( score != null )
      {
         post(lookupStrings[251] + staff);
         score.setCurrentStaffNumber(staff);
      }
   }

   public void setCurrentTrack(int track)
   {
      if ( score != null )
      {
         post(lookupStrings[66] + track);
         score.setCurrentTrackNumber(track);
      }
   }

   public void setComposer(String composer)
   {
      if ( score != null )
      {
         score.setComposer(composer);
      }
   }

   public void setCopyright(String copyright)
   {
      if ( score != null )
      {
         score.setCopyright(copyright);
      }
   }

   /**
    * After the rename, the name is sent on outlet 0 so the patch can show it.
    */
   public void setTitle(String title)
   {
      if ( score != null )
      {
         score.setName(title);
         outlet(0, new Atom[] { Atom.newAtom(lookupStrings[108]), Atom.newAtom(score.getName()) });
      }
   }

   public void setSubtitle(String subtitle)
   {
      if ( score != null )
      {
         score.setScoreSubtitle(subtitle);
         outlet(0, new Atom[] { Atom.newAtom(lookupStrings[20]), Atom.newAtom(score.getSubtitle()) });
      }
   }

   public void getTitle()
   {
      if ( score != null )
      {
         outlet(1, new Atom[] { Atom.newAtom(lookupStrings[130]), Atom.newAtom(score.getName()) });
      }
   }

   public void getSubtitle()
   {
      if ( score != null )
      {
         outlet(1, new Atom[] { Atom.newAtom(lookupStrings[303]), Atom.newAtom(score.getSubtitle()) });
      }
   }

   public void getComposer()
   {
      if ( score != null )
      {
         outlet(1, new Atom[] { Atom.newAtom(lookupStrings[104]), Atom.newAtom(score.getComposer()) });
      }
   }

   public void getCopyright()
   {
      if ( score != null )
      {
         outlet(1, new Atom[] { Atom.newAtom(lookupStrings[309]), Atom.newAtom(score.getCopyright()) });
      }
   }

   /**
    * The field keeps the value even without a score, so applyPlaybackOptions applies it later.
    */
   public void setNoteFlash(boolean b)
   {
      noteFlash = b;
      if ( score != null )
      {
         score.setNoteFlash(noteFlash);
      }
   }

   /**
    * No effect until the next launch, through applyPlaybackOptions.
    */
   public void setTurnPagesDuringPlayback(boolean b)
   {
      turnPagesDuringPlayback = b;
   }

   /**
    * Zoom is stored in the layout manager, and sendLayout reports it with every layout message.
    */
   public void setZoom(double zoom)
   {
      if ( score != null )
      {
         score.getScoreLayoutManager().setZoom(zoom);
         renderScore();
      }
   }

   public void pruneTies()
   {
      if ( score != null )
      {
         TieManager.pruneTies(score);
         renderScore();
      }
   }

   public void setWrap(boolean b)
   {
      if ( score != null )
      {
         score.getScoreLayoutManager().setWrap(b);
         renderScore();
      }
   }

   /**
    * Resizes the existing canvas, which must be a MaxScoreCanvas, and hands it back to the score.
    * It updates the score and layout-manager sizes before calcDrawableDimensions recomputes the
    * drawable area. It then reports the size, marks the canvas ready and redraws, in the same
    * order as createScore.
    */
   public void setScoreSize(int width, int height)
   {
      if ( score != null )
      {
         MaxScoreCanvas sc = (MaxScoreCanvas) score.getScoreCanvas();
         sc.setCanvasSize(width, height);
         score.setScoreCanvas(sc);
         score.setLayoutWidth(width);
         score.setLayoutHeight(height);
         score.getScoreLayoutManager().setWidth(width);
         score.getScoreLayoutManager().setHeight(height);
         score.getScoreLayoutManager().calcDrawableDimensions();
         score.ownCanvas();
         outlet(0, new Atom[] { Atom.newAtom(lookupStrings[80]), Atom.newAtom(width) });
         outlet(0, new Atom[] { Atom.newAtom(lookupStrings[83]), Atom.newAtom(height) });
         sc.notifyReady();
         renderScore();
      }
   }

   /**
    * Writes the report into a buffer, then sends it line by line between a start and an end word
    * list, which are sent even without a score. Each dimension line holds index, name, default,
    * low limit and high limit, separated by tabs.
    */
   public void dumpInstrumentInfo(int num)
   {
      ByteArrayOutputStream boas = new ByteArrayOutputStream();
      PrintWriter p = new PrintWriter(boas);

      sendWords(1, lookupStrings[142]);

      if ( (score != null) && (score.getOrchestra() != null) )
      {
         Instrument instrument = score.getOrchestra().getInstrument(num);
         if ( instrument != null )
         {
            p.println(lookupStrings[144] + instrument.getName());
            p.println(lookupStrings[141] + num);
            p.println(lookupStrings[147] + instrument.getMusicDevice().getClass());
            p.println(lookupStrings[146] + instrument.getMixerClassName());
            p.println(lookupStrings[145] + instrument.getClass());

            DimensionNameSpace dimensionNameSpace = instrument.getDimensionNameSpace();
            int i = 0;
            // One line per dimension, from 0 to dimension()-1.
            while ( i < dimensionNameSpace.dimension() )
            {
               p.println(i + "\t" + dimensionNameSpace.getDimensionName(i) + "\t" + dimensionNameSpace.getDefault(i) + "\t"
                     + dimensionNameSpace.getLowLimit(i) + "\t" + dimensionNameSpace.getHighLimit(i));

               i++;
            }
         }
         else
         {
            p.println(lookupStrings[149] + num + lookupStrings[148]);
         }
      }
      else
      {
         p.println(lookupStrings[143]);
      }

      p.close();
      sendLines(boas);

      sendWords(1, lookupStrings[150]);
   }

   /**
    * Attaches a start hook and a stop hook, both built around this object, to the score
    * collection, then has HyperTimePlayback play the score. sendToMax picks its dump layout from
    * sequenceDumping, which only the static setSequenceDumping changes.
    */
   public void sequenceDump()
   {
      if ( score != null )
      {
         SequenceStartHook startHook = new SequenceStartHook(this);
         SequenceStopHook stopHook = new SequenceStopHook(this, startHook);
         HyperTimePlayback hyperTimePlayback = new HyperTimePlayback();
         score.getScoreCollection().addStartPlayable(startHook);
         score.getScoreCollection().addStopPlayable(stopHook);
         hyperTimePlayback.setScore(score);
         hyperTimePlayback.playScoreAtHyperSpeed();
      }
   }

   /**
    * Sends the whole score as XML lines on outlet 1, framed by start and end word lists.
    */
   public void dumpScore()
   {
      if (score == null)
         return;
      ByteArrayOutputStream boas = new ByteArrayOutputStream();
      PrintWriter p = new PrintWriter(boas);

      try
      {
         sendWords(1, lookupStrings[18]);
         score.writeXML(p);
         p.close();
         sendLines(boas);
         sendWords(1, lookupStrings[19]);
      } catch ( IOException e )
      {
         e.printStackTrace();
      }
   }


	/**
	 * Sends a start marker, then the XML of measures measureStart to measureStart + measureCount -
	 * 1, then an end marker. Indexes below 0 or at or past score.size() are reported and skipped,
	 * so the end marker is always sent.
	 */
	public void dumpScore(int measureStart, int measureCount) {
		if (score != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintWriter writer = new PrintWriter(baos);
			sendWords(1, lookupStrings[280] + measureStart + " " + measureCount);
			// For measureStart 2 and measureCount 3 the loop writes measures 2, 3 and 4.
			for (int i = 0; i < measureCount; i++) {
				int m = i + measureStart;
				if (m >= 0 && m < score.size()) {
					Measure measure = score.getMeasure(m);
					try {
						measure.writeXML(writer);
					} catch (IOException e) {
						post(lookupStrings[279] + e);
					}
				} else {
					post(lookupStrings[282] + m);
				}
			}
			writer.close();
			sendLines(baos);
			sendWords(1, lookupStrings[281] + measureStart + " "
					+ measureCount);
		}
	}

	/**
	 * A bare file name with no directory part is placed in the directory named by a system
	 * property taken from the lookup table. A name with any directory part, relative or absolute,
	 * is used as given. For example, "a.xml" moves into that directory while "dir/a.xml" stays
	 * unchanged.
	 */
	private File resolveFile(String filename) {
		File file = new File(filename);
		if (file.getParentFile() == null) {
			File userDirectory = new File(System.getProperty(lookupStrings[29]));
			file = new File(userDirectory, filename);
		}
		return file;
	}

	/**
	 * FilenameTool.appendIfNeeded adds the extension before the path is resolved.
	 */
	private File resolveFileWithExtension(String filename, String extension) {
		return resolveFile(FilenameTool.appendIfNeeded(filename, extension));
	}

	/**
	 * Writes the score XML to the resolved file. The finally block closes the writer again after
	 * the close in the try, which PrintWriter allows. The IOException catch covers score.writeXML.
	 */
	public void saveScore(String filename) {
		if (score == null)
			return;
		File scoreFile = resolveFileWithExtension(filename, lookupStrings[0]);
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new BufferedOutputStream(
					new FileOutputStream(scoreFile)));
			score.writeXML(writer);
			writer.close();
			post(lookupStrings[1] + scoreFile.getAbsolutePath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null)
				writer.close();
		}
	}

	/**
	 * Loads an XML score into a MaxScoreCanvas that is first built at 640 by 480 and then resized
	 * to the loaded layout. It re-links instruments and beans stored in the file to this object,
	 * adds an empty orchestra when the file has none, reattaches listeners and redraws. A
	 * NullPointerException during loading is posted as well as printed.
	 */
	public void loadScore(String filename) {
		File file = resolveFile(filename);
		String correctedFileName = file.getAbsolutePath();
		try {
			post(lookupStrings[247] + correctedFileName);
			ScoreXMLLoader loader = new ScoreXMLLoader();
			MaxScoreCanvas sc = new MaxScoreCanvas();
			sc.setMaxScore(this);
			sc.build(640, 480);
			loader.setMaxScoreCanvas(sc);
			// The score field is replaced only when loadXML returns. If loading throws, the
			// previous score stays.
			score = loader.loadXML(correctedFileName);
			score.getEditManager().setEditStateProvider(this);
			// The canvas takes the layout size stored in the file, and that size is sent to Max
			// before notifyReady.
			sc.setCanvasSize(score.getLayoutWidth(),score.getLayoutHeight());
			outlet(0, new Atom[] {Atom.newAtom(lookupStrings[80]), Atom.newAtom(score.getLayoutWidth())});
			outlet(0, new Atom[] {Atom.newAtom(lookupStrings[83]), Atom.newAtom(score.getLayoutHeight())});
			sc.notifyReady();

			// scan for beans of interest
			orchestra = score.getOrchestra();
			// Each MaxScoreInstrument read from the file gets this object back as its owner; other
			// instrument types are left alone.
			if (orchestra != null) {
				for (int i = 0; i < orchestra.size(); i++) {
					Instrument instrument = orchestra.getInstrument(i);
					if (instrument instanceof MaxScoreInstrument) {
						((MaxScoreInstrument) instrument)
								.setMaxScore(this);
					}
				}
				post(lookupStrings[245]
						+ orchestra.size());
			} else {
				orchestra = new Orchestra();
				score.setOrchestra(orchestra);
				post(lookupStrings[249]
						+ orchestra.size());
			}

			// MaxScoreRenderedMessageListener beans saved with the score are re-pointed to this
			// object. Unlike createScore, no bean is added when the file has none.
			for (int i = 0; i < score.getUserBeans().size(); i++) {
				Object bean = score.getUserBeans().elementAt(i);
				if (bean instanceof MaxScoreRenderedMessageListener) {
					((MaxScoreRenderedMessageListener) bean)
							.setMaxScore(this);
					System.out.println(lookupStrings[248]);
				}
			}

			// Runs after the score is replaced, so the glyph renderer choice applies to the loaded
			// score.
			loadMusicFont();
			score.addScoreLayoutListener(this);
			score.getEditManager().addSelectionBufferListener(this);
			renderScore();
			
			// The name goes to outlet 1 here, while createScore sends it on outlet 0.
			outlet(1, new Atom[] { Atom.newAtom(lookupStrings[92]),
					Atom.newAtom(score.getName()) });


		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			post(lookupStrings[246] + e);
			e.printStackTrace();
		}
	}

	public void writeMIDIFile(String filename) {
		// Notes stop going to Max for the export. The stop hook sends them again once the score has
		// been played through for the file; here they are turned back on only if the export throws.
		sendingToMax = false;
		// The path resolves like the other file commands; no extension is appended.
		File file = resolveFile(filename);
		String correctedFileName = file.getAbsolutePath();
		try {
			post(lookupStrings[28] + correctedFileName);
			// A new stop hook is added to the score collection on each call.
			ScoreStopHook hook = new ScoreStopHook(this);
			score.getScoreCollection().addStopPlayable(hook);
			WriteScoreMidiFile writeMidi = new WriteScoreMidiFile();
			writeMidi.setScore(score);
			writeMidi.write(correctedFileName);
		} catch (Exception e) {
			// Without a score, the NullPointerException lands here as well, and sending is turned
			// back on.
			e.printStackTrace();
			sendingToMax = true;
		}

	}

	/**
	 * TranscribeMidiFile builds a new score on a fresh canvas. The canvas is linked and built only
	 * afterwards, because its size comes from the transcribed layout. An orchestra with one
	 * instrument per staff replaces the old one. After rendering, the measure count goes to outlet
	 * 1, and the score is finally resized to 1024 by 800.
	 */
	public void transcribeMIDIFile(String filename) {
		File file = resolveFile(filename);
		String correctedFileName = file.getAbsolutePath();
		try {
			post(lookupStrings[215] + correctedFileName);
			MaxScoreCanvas sc = new MaxScoreCanvas();
			TranscribeMidiFile transcriber = new TranscribeMidiFile(
					correctedFileName);
			transcriber.setScoreCanvas(sc);

			score = transcriber.transcribe();
			sc.setMaxScore(this);
			sc.build(score.getLayoutWidth(), score.getLayoutHeight());
			score.getEditManager().setEditStateProvider(this);
			score.addScoreLayoutListener(this);
			score.getEditManager().addSelectionBufferListener(this);
			score.addUserBean(new MaxScoreRenderedMessageListener(this));

			// Replaces the orchestra field and attaches one MaxScoreInstrument per staff of the
			// transcribed score.
			createInstruments(score.getNumStaves());
			sc.setCanvasSize(score.getLayoutWidth(), score.getLayoutHeight());
			sc.notifyReady();
			
			renderScore();
			outlet(1, new Atom[] { Atom.newAtom(lookupStrings[216]),
					Atom.newAtom(score.size()) });

			this.setScoreSize(1024, 800);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the same extension entry as saveScore. Without a score it only posts a message. A file
	 * that cannot be opened is printed and the method returns.
	 */
	public void saveMusicXML(String filename) {
		if (score != null) {
			File file = resolveFileWithExtension(filename, lookupStrings[0]);
			try {
				PrintWriter writer = new PrintWriter(new BufferedOutputStream(
						new FileOutputStream(file)));
				MusicXMLWriter xmlWriter = new MusicXMLWriter(score, writer);
				xmlWriter.write();
				writer.close();
				post(lookupStrings[118] + file.getAbsolutePath());
				return;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}
		}
		post(lookupStrings[117]);
	}

	/**
	 * Writes a LilyPond file. Duration errors and unbalanced-repeat errors found by the writer are
	 * joined into one posted message.
	 */
	public void saveLilyPond(String filename) {
		if (score != null) {
			File file = resolveFileWithExtension(filename, lookupStrings[154]);
			     String title = file.getName();
			     // The title is the file name up to its first dot, so "piece.v2.ly" gives "piece";
			     // title and parent path are only printed.
			     if( title.indexOf( "." ) != -1 ) {
			         title = title.substring( 0,title.indexOf( "." ) );
			     }
			     String authorString = file.getParentFile().getAbsolutePath();
			     System.out.println(lookupStrings[152] + title + lookupStrings[156] + authorString);
			try {
				LilyPondWriter writer = new LilyPondWriter(score, file);
				writer.write();
				post(lookupStrings[157] + file.getAbsolutePath());
				String errorString = "";
				if (writer.durationErrorsInScore()) {
					errorString = lookupStrings[153];
				}
				if (writer.unbalancedRepeatsErrorsInScore()) {
					errorString += lookupStrings[155];
				}
				// Posted only if at least one of the two checks added text.
				if (errorString.length() > 0) {
					post(errorString);
				}
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		post(lookupStrings[117]);
	}

	/**
	 * Prints through ScorePrinter unless the system property value contains a lookup-table word,
	 * in which case it only posts that value.
	 */
	public void print() {
		String hf = System.getProperty(lookupStrings[60]);
		if (hf.indexOf(lookupStrings[162]) == -1) {
			ScorePrinter printer = new ScorePrinter();
			printer.handlePrint(score);
		} else {
			post(lookupStrings[163] + hf);
		}
	}

	/**
	 * Selects the measure at index, then has EditManager delete the selected measure. The message
	 * is posted even when no score exists.
	 */
	public void deleteMeasure(int index) {
		post(lookupStrings[16] + index);
		if (score != null) {
			score.setSelectedMeasure(score.getMeasure(index));
			score.getEditManager().deleteMeasure();
			renderScore();
		}
	}

	/**
	 * Acts on whichever measure is already selected.
	 */
	public void deleteMeasure() {
		post(lookupStrings[55]);
		if (score != null) {
			score.getEditManager().deleteMeasure();
			renderScore();
		}
	}

	/**
	 * Selects the measure at index, then has EditManager insert at the selection.
	 */
	public void insertMeasure(int index) {
		post(lookupStrings[129] + index);
		if (score != null) {
			score.setSelectedMeasure(score.getMeasure(index));
			score.getEditManager().insertMeasure();
			renderScore();
		}
	}

	public void insertMeasure() {
		post(lookupStrings[88]);
		if (score != null) {
			score.getEditManager().insertMeasure();
			renderScore();
		}
	}

	/**
	 * Appends a measure with the given time signature after the last one.
	 */
	public void addMeasure(int numerator, int denominator) {
		post(lookupStrings[106] + numerator + "/" + denominator);
		if (score != null) {
			score.addMeasure(numerator, denominator);
			renderScore();
		}
	}

	/**
	 * The measure setters below require a valid index and redraw after each change.
	 */
	public void setTimeSignature(int index, int numerator, int denominator) {
		if (score != null) {
			score.getMeasure(index).setTimeSig(numerator, denominator);
			renderScore();
		}
	}

	public void setTempo(int index, int tempo) {
		if (score != null) {
			score.getMeasure(index).setTempo(tempo);
			renderScore();
		}
	}

	public void setSingleBar(int index) {
		if (score != null) {
			score.getMeasure(index).setSingleBar();
			renderScore();
		}
	}

	public void setBarNone(int index) {
		if (score != null) {
			score.getMeasure(index).setBarNone(true);
			renderScore();
		}
	}

	public void setDoubleBar(int index) {
		if (score != null) {
			score.getMeasure(index).setDoubleBar(true);
			renderScore();
		}
	}

	public void setPeriodDoubleBar(int index) {
		if (score != null) {
			score.getMeasure(index).setPeriodDoubleBar(true);
			renderScore();
		}
	}

	public void setRepeatStart(int index, boolean start) {
		if (score != null) {
			score.getMeasure(index).setRepeatStart(start);
			renderScore();
		}
	}

	public void setRepeatEnd(int index, boolean end) {
		if (score != null) {
			score.getMeasure(index).setRepeatEnd(end);
			renderScore();
		}
	}
	
	/**
	 * Stores numTimes - 1, so a request for 2 stores 1.
	 */
	public void setNumRepeats(int index, int numTimes) {
		if (score != null) {
			score.getMeasure(index).setNumRepeats(numTimes-1);
			renderScore();
		}
	}

	/**
	 * Out-of-range indexes are ignored without a message. The reply is the tag, the measure index,
	 * the numerator and the denominator.
	 */
	public void getTimeSignature(int measureIndex) {
		if (score != null && measureIndex >= 0 && measureIndex < score.size()) {
			TimeSignature timeSig = score.getMeasure(measureIndex)
					.getTimeSig();
			int num = timeSig.getNumerator();
			int denom = timeSig.getDenominator();
			outlet(1, new Atom[] { Atom.newAtom(lookupStrings[289]),
					Atom.newAtom(measureIndex), Atom.newAtom(num),
					Atom.newAtom(denom) });
		}
	}

	/**
	 * Same bounds check as getTimeSignature; the reply carries the index and the margin.
	 */
	public void getLeftMargin(int measureIndex) {
		if (score != null && measureIndex >= 0 && measureIndex < score.size()) {
			double xStart = score.getMeasure(measureIndex).getLeftMargin();
			outlet(1, new Atom[] { Atom.newAtom(lookupStrings[265]),
					Atom.newAtom(measureIndex), Atom.newAtom(xStart) });
		}
	}

	public void getNoteAreaWidth(int measureIndex) {
		if (score != null && measureIndex >= 0 && measureIndex < score.size()) {
			double noteAreaWidth = score.getMeasure(measureIndex)
					.getNoteAreaWidth();
			outlet(1, new Atom[] { Atom.newAtom(lookupStrings[160]),
					Atom.newAtom(measureIndex), Atom.newAtom(noteAreaWidth) });
		}
	}

	/**
	 * The three setters below change display flags and redraw.
	 */
	public void setStaffLineVisible(int measureIndex, int staffIndex,
			boolean visible) {
		if (score != null) {
			score.setStaffLineVisible(measureIndex, staffIndex, visible);
			renderScore();
		}
	}

	public void setLedgerLinesVisible(int staffIndex, boolean visible) {
		if (score != null) {
			score.setLedgerLinesVisible(staffIndex, visible);
			renderScore();
		}
	}

	public void setTitleVisible(boolean visible) {
		if (score != null) {
			score.setTitleVisible(visible);
			renderScore();
		}
	}

	/**
	 * Deletion by index goes through a DeleteStaffCommand executed by EditManager. The no-argument
	 * form below deletes the selected staff.
	 */
	public void deleteStaff(int staffIndex) {
		if (score != null) {
			DeleteStaffCommand dst = new DeleteStaffCommand(score, staffIndex);
			score.getEditManager().executeScoreCommand(dst);
			renderScore();
		}
	}

	public void deleteStaff() {
		if (score != null) {
			score.getEditManager().deleteStaff();
			renderScore();
		}
	}

	/**
	 * Insertion by index goes through an InsertStaffCommand executed by EditManager. The
	 * no-argument form inserts at the current position.
	 */
	public void insertStaff(int staffIndex) {
		if (score != null) {
			InsertStaffCommand istc = new InsertStaffCommand(score, staffIndex);
			score.getEditManager().executeScoreCommand(istc);
			renderScore();
		}
	}

	public void insertStaff() {
		if (score != null) {
			score.getEditManager().insertNewStaff();
			renderScore();
		}
	}

	/**
	 * Matches five clef words, ignoring case. An unknown word is posted and the staff keeps its
	 * clef.
	 */
	public void setClef(int measureIndex, int staffIndex, String clef) {
		if (score != null) {
			Clef theClef = null;
			if (clef.equalsIgnoreCase(lookupStrings[125])) {
				theClef = Clef.TREBLE_CLEF;
			} else if (clef.equalsIgnoreCase(lookupStrings[124])) {
				theClef = Clef.ALTO_CLEF;
			} else if (clef.equalsIgnoreCase(lookupStrings[123])) {
				theClef = Clef.TENOR_CLEF;
			} else if (clef.equalsIgnoreCase(lookupStrings[126])) {
				theClef = Clef.BASS_CLEF;
			} else if (clef.equalsIgnoreCase(lookupStrings[121])) {
				theClef = Clef.PERCUSSION_CLEF;
			} else {
				post(lookupStrings[122] + clef);
			}
			if (theClef != null) {
				score.getMeasure(measureIndex).getStaff(staffIndex)
						.setClef(theClef);
				renderScore();
			}
		}
	}

	/**
	 * Two type words select key signature type 0 or 1. An unknown word posts an error and leaves
	 * the staff unchanged.
	 */
	public void setKeySignature(int measureIndex, int staffIndex,
			int numAccidentals, String type) {
		if (score != null) {
			Staff staff = score.getMeasure(measureIndex).getStaff(staffIndex);
			KeySignature keySig = new KeySignature();
			boolean error = true;
			if (type.equalsIgnoreCase(lookupStrings[299])) {
				keySig.setKeySignatureType(0);
				error = false;
			}
			if (type.equalsIgnoreCase(lookupStrings[298])) {
				keySig.setKeySignatureType(1);
				error = false;
			}
			if (error) {
				post(lookupStrings[297] + type + lookupStrings[300]);
			} else {
				keySig.setNumAccidentals(numAccidentals);
				staff.setKeySignature(keySig);
				renderScore();
			}
		}
	}

	/**
	 * A static EditManager setting, shared by all scores; addNote and insertNote read it to decide
	 * whether to auto-beam.
	 */
	public void setAutoBeam(boolean b) {
		EditManager.setAutoBeam(b);
	}

	/**
	 * A static NoteFactory setting, so it applies to every score.
	 */
	public void setHoldScaler(double holdScale) {
		NoteFactory.setHoldScaler(holdScale);
	}

	/**
	 * Adds a note to the current staff, using the dimensions of the staff's
	 * instrument when it has one.
	 **/
	public void addNote(float duration, float mapX, float mapY, float velocity) {
		// The target is the score's current measure and staff. With an instrument, its default
		// array is used, fillData overwrites slots 0 to 3, and the remaining dimensions keep their
		// defaults. The new note becomes the only selection.
		if (score != null) {
			Instrument instrument = score
					.getMeasure(score.getCurrentMeasureNumber())
					.getStaff(score.getCurrentStaffNumber()).getInstrument();
			Note note;
			if (instrument != null) {
				DimensionNameSpace dimensionNameSpace = instrument
						.getDimensionNameSpace();
				double[] defaultArray = MusicShape
						.getDefaultArray(dimensionNameSpace);
				fillData(duration, mapX, mapY, velocity, defaultArray);
				note = score.addNote(dimensionNameSpace, defaultArray);
			} else {
				note = score.addNote(duration, mapX, mapY, velocity);
			}
			selectExclusively(note);
			// Auto-beaming covers the whole track that received the note.
			if (EditManager.getAutoBeam()) {
				Track track = note.getTrack();
				AutoBeamer autoBeamer = new AutoBeamer(track);
				autoBeamer.autobeam();
			}
			renderScore();
		}
	}

	/**
	 * Needs exactly two atoms. A symbol first atom names the dimension and an int first atom gives
	 * its index. Any other pairing, such as a float first atom, is ignored without a message.
	 */
	public void setNoteDimension(Atom[] args) {
		if (args.length != 2) {
			post(lookupStrings[261]);
			return;
		}
		Atom dimension = args[0];
		Atom value = args[1];
		if (dimension.isString() && isNumeric(value)) {
			setNoteDataByDimension(dimension.getString(), atomToFloat(value));
		} else if (dimension.isInt() && isNumeric(value)) {
			setNoteDataByIndex(atomToInt(dimension), atomToFloat(value));
		}
	}

	/**
	 * Changes every selected note whose staff has an instrument. The index must lie inside each
	 * note's data array, and an out-of-range index is posted per note. No render is done.
	 */
	private void setNoteDataByIndex(int id, float fvalue) {
		post(lookupStrings[290] + id + lookupStrings[53]
				+ fvalue);
		if (score != null) {
			if (!score.getSelectionBuffer().isEmpty()) {
				for (Enumeration notes = score.getSelectionBuffer().elements(); notes
						.hasMoreElements();) {
					Note note = (Note) notes.nextElement();
					Instrument instrument = note.getTrack().getStaff()
							.getInstrument();
					if (instrument != null) {
						double[] data = note.getData();
						// The index must fall within the note's data array.
						if (id >= 0 && id < data.length) {
							data[id] = fvalue;
						} else {
							post(lookupStrings[292] + id + lookupStrings[291]);
						}
					} else {
						post(lookupStrings[52]);
					}
				}
			}
		}
	}

	/**
	 * Resolves the name against each note's own instrument, so notes on different instruments may
	 * use different slots. getDimension returns -1 for an unknown name, which is posted. No render
	 * is done.
	 */
	private void setNoteDataByDimension(String dimension, float fvalue) {
		post(lookupStrings[51] + dimension + lookupStrings[53]
				+ fvalue);
		if (score != null) {
			if (!score.getSelectionBuffer().isEmpty()) {
				for (Enumeration notes = score.getSelectionBuffer().elements(); notes
						.hasMoreElements();) {
					Note note = (Note) notes.nextElement();
					Instrument instrument = note.getTrack().getStaff()
							.getInstrument();
					if (instrument != null) {
						DimensionNameSpace dimensionNameSpace = instrument
								.getDimensionNameSpace();
						int id = dimensionNameSpace.getDimension(dimension);
						if (id != -1) {
							double[] data = note.getData();
							data[id] = fvalue;
						} else {
							post(lookupStrings[50] + dimension);
						}
					} else {
						post(lookupStrings[52]);
					}
				}

			}
		}
	}



    /**
     * Insert a note. 
     * 
     * @param	measure	index
     * @param	staff number
     * @param	track number
     * @param	element number index for the note
     * @param	dim0	
     * @param	dim1
     * @param	dim2
     * @param	dim3
     */
    public void insertNote(int measure, int staff, int track, int index, float dim0, float dim1, float dim2, float dim3) {
        
    	// Builds the note from dim0 through NoteFactory and fills data slots 0 to 3. It inserts
    	// the note at index in the given measure, staff and track, selects it alone, and
    	// auto-beams that track if the setting is on. Without an instrument, a plain four-slot
    	// array is used.
    	if  (score != null) {
        	// The duration passes through NoteFactory.truncPrecision before the note is made.
        	Note newNote = NoteFactory.makeNote(NoteFactory.truncPrecision(dim0));
        	Instrument instrument = score.getMeasure(score.getCurrentMeasureNumber()).getStaff(score.getCurrentStaffNumber()).getInstrument();
        	double [] data = (instrument != null) ? MusicShape.getDefaultArray(instrument.getDimensionNameSpace()) : new double [4];
            
        	fillData(dim0, dim1, dim2, dim3, data);
        	
        	newNote.setData(data);
        	Track insertTrack = score.getMeasure(measure).getStaff(staff).getTrack(track);
        	insertTrack.insertNote(newNote, index);
        	selectExclusively(newNote);
        	if (EditManager.getAutoBeam()) {
    			AutoBeamer autoBeamer = new AutoBeamer(insertTrack);
    			autoBeamer.autobeam();
    		}
            renderScore();
        }
    }

    /**
     * Deslect all present selection set and add a passed note.
     * @param note
     */
    private void selectExclusively(Note selNote) {
        // The buffer is emptied, then the note is marked and added, so it ends as the buffer's only
        // element, selected even if it was in the buffer before.
        score.getSelectionBuffer().deselectAndClear();			
        selNote.setSelected(true);	
        score.getSelectionBuffer().addElement(selNote);
    }

    /**
     * Add note to selection set.
     * @param note
     */
    private void addToSelection(Note selNote) {
        selNote.setSelected(true);			
        score.getSelectionBuffer().addElement(selNote);
    }

    /**
     * Set text and text offset for selected notes.
     * @param text
     * @param offsetX
     * @param offsetY
     */
    public void setText(String text, int offsetX, int offsetY) {
    	// Sets text and offset on every selected note and renders once. An empty selection only
    	// posts a message.
    	if (score != null) {
    		if (!score.getSelectionBuffer().isEmpty()) {
    			Enumeration enumer = score.getSelectionBuffer().elements();
    			while (enumer.hasMoreElements()) {
    				Note note = (Note)enumer.nextElement();
    				note.setText(text);
    				note.setTextOffsetX(offsetX);
    				note.setTextOffsetY(offsetY);
    			}
    			renderScore();
    			return;
    		}
    		post(lookupStrings[14]);
    	}
    }

    /**
     * Set text offset for selected notes.
     * @param offsetX
     * @param offsetY
     */
    public void setTextOffset(int offsetX, int offsetY) {
    	// Same loop as setText, without changing the text.
    	if (score != null) {
    		if (!score.getSelectionBuffer().isEmpty()) {
    			Enumeration enumer = score.getSelectionBuffer().elements();
    			while (enumer.hasMoreElements()) {
    				Note note = (Note)enumer.nextElement();
    				note.setTextOffsetX(offsetX);
    				note.setTextOffsetY(offsetY);
    			}
    			renderScore();
    			return;
    		}
    		post(lookupStrings[14]);
    	}
    }

    /**
     * Use data for new note.
     * @param dim0
     * @param dim1
     * @param dim2
     * @param dim3
     * @param data
     */
    private void fillData(float dim0, float dim1, float dim2, float dim3,  double [] data){
    	// The array must have at least four slots; slots past 3 keep their values.
    	data[0] = dim0;
    	data[1] = dim1;
    	data[2] = dim2;
    	data[3] = dim3;		
    }

    /**
     * Select a note.
     * @param measure
     * @param staff
     * @param track
     * @param index
     */
    public void selectNote(int measure, int staff, int track, int index) {
       
    	// Walks measure, staff, track and note. It stops without a message at the first level that
    	// returns null, and otherwise makes the note the only selection.
    	if (score != null) {
        	if (score.getMeasure(measure) != null) {
        		Staff selectedStaff = score.getMeasure(measure).getStaff(staff);
        		if (selectedStaff != null) {

        			Track selectedTrack = selectedStaff.getTrack(track);
        			if (selectedTrack != null) {

        				Note selNote = selectedTrack.getNote(index);
        				if (selNote != null) {
        				   	selectExclusively(selNote); 
                			renderScore();
        				}
        			}
        		}
        	}
        }
    }

	/**
     * Add a note to the selection set.
     * @param measure
     * @param staff
     * @param track
     * @param index
     */
    public void addNoteToSelection(int measure, int staff, int track, int index) {
       
    	// Same walk as selectNote, but the note joins the current selection.
    	if (score != null) {
        	if (score.getMeasure(measure) != null) {
        		Staff selectedStaff = score.getMeasure(measure).getStaff(staff);
        		if (selectedStaff != null) {

        			Track selectedTrack = selectedStaff.getTrack(track);
        			if (selectedTrack != null) {

        				Note selNote = selectedTrack.getNote(index);
        				if (selNote != null) {
        				   	addToSelection(selNote); 
                			renderScore();
        				}
        			}
        		}
        	}
        }
    }

    /**
     * Add an interval of a chord to the selection set.
     * @param measure
     * @param staff
     * @param track
     * @param index
     * @param interval
     */
    public void addIntervalToSelection(int measure, int staff, int track, int index, int interval) {
       
    	// Requires the note at index to be a chord. interval indexes its interval list and is
    	// bounds-checked before use.
    	if (score != null) {
        	if (score.getMeasure(measure) != null) {
        		Staff selectedStaff = score.getMeasure(measure).getStaff(staff);
        		if (selectedStaff != null) {

        			Track selectedTrack = selectedStaff.getTrack(track);
        			if (selectedTrack != null) {

        				Note selNote = selectedTrack.getNote(index);
        				if (selNote != null && selNote.isChord()) {
        					// interval counts from 0 in the chord's interval list; values below 0
        					// or at or past its size are ignored.
        					if (interval >= 0 && selNote.getIntervals().size() > interval) {
        						addToSelection((Note)selNote.getIntervals().elementAt(interval)); 
        						renderScore();
        					}
        				}
        			}
        		}
        	}
        }
    }

    /**
     * Get first note for selection set, if possible.
     *
     */
    public void selectPreviousNote() {
        // Moves from the first element of the selection to its prevNote. It posts one message at
        // the start of the music and another when nothing is selected.
        if (score != null && !score.getSelectionBuffer().isEmpty()) {
        	Note prev = ((Note)score.getSelectionBuffer().elementAt(0)).prevNote();
        	if (prev != null) {
        		selectExclusively(prev);
        		renderScore();
        		return;
        	}
        	post(lookupStrings[283]);
        	return;
        }
        post(lookupStrings[14]);
    }

    /**
     * Get the last note for present selection set, if possible. 
     *
     */
    public void selectNextNote() {
        // Moves from the first selected element to its nextNote. It posts a message at the end of
        // the music or when nothing is selected.
        if (score != null && !score.getSelectionBuffer().isEmpty()) {
        	Note next = ((Note)score.getSelectionBuffer().elementAt(0)).nextNote();
        	if (next != null) {
        		selectExclusively(next);
        		renderScore();
        		return;
        	}
        	post(lookupStrings[49]);
        	return;
        }
        post(lookupStrings[14]);
    }
    
    /**
     * Get the next interval for present selection set, if possible. 
     *
     */
    public void selectNextInterval() {
        // Steps within a chord. A selected chord base moves to interval 0, and interval i moves to
        // interval i+1. For intervals [a, b, c], b goes to c, while c (index 2 = size-1) posts a
        // message. A plain note posts a different message.
        if (score != null && !score.getSelectionBuffer().isEmpty()) {
        	Note firstNote = (Note)score.getSelectionBuffer().elementAt(0);
        	if (firstNote.isChord()) {
        		selectExclusively((Note)firstNote.getIntervals().elementAt(0)); 
        		renderScore();
        		return;
        	}
        	if (firstNote.isInterval()) {
        		int index = intervalIndex(firstNote);
        		if (index == firstNote.getHandle().getIntervals().size() - 1) {
        			post(lookupStrings[250]);
        			return;
        		}
        		selectExclusively((Note)firstNote.getHandle().getIntervals().elementAt(index + 1));
        		renderScore();
        		return;
        	}
        	post(lookupStrings[212]);
        	return;
        }
        post(lookupStrings[14]);
    }

    /**
     * Get the previous interval for present selection set, if possible. 
     *
     */
    public void selectPreviousInterval() {
        // Steps back within a chord. Interval 0 returns to the chord's base note through
        // getHandle, and interval i goes to interval i-1. A selected chord base posts a message,
        // because nothing lies before it.
        if (score != null && !score.getSelectionBuffer().isEmpty()) {
        	Note firstNote = (Note)score.getSelectionBuffer().elementAt(0);
        	Note nextNote = null;
        	if (firstNote.isChord()) {
        		post(lookupStrings[213]);
        		return;
        	}
        	if (firstNote.isInterval()) {
        		int index = intervalIndex(firstNote);
        		if (index == 0) {
        			nextNote = firstNote.getHandle(); 
        		} else {
        			nextNote = (Note)firstNote.getHandle().getIntervals().elementAt(index - 1);
        		}
        	} else {
        		post(lookupStrings[212]);
        		return;
        	}
        	if (nextNote != null) {
        		selectExclusively(nextNote);
        		renderScore();
        		return;
        	}
        	return;
        }
        post(lookupStrings[14]);
    }
    
    
    /**
     * Select notes from one position to another
     * @param measure1
     * @param staff1
     * @param chord1
     * @param track1
     * @param measure2
     * @param staff2
     * @param chord2
     * @param track2
     * @param addToSel
     */
    public void select(int measure1, int staff1, int chord1, int track1, int measure2, int staff2, int chord2, int track2, boolean addToSel) {
      	// The third and fourth arguments are handed to findNote as note index and track, so chord1
      	// is the note index. findNote posts the missing level; when both notes exist, EditManager
      	// selects the range between them.
      	Note note1 = findNote(measure1, staff1, track1, chord1);
    	if (note1 != null) {
        	Note note2 = findNote(measure2, staff2, track2, chord2);
        	if (note2 != null) {
        		score.getEditManager().selectExtendedRange(note1, note2, addToSel);
        		renderScore();
        	}
    	}
     }

    /**
     * Index of an interval in chord
     * @param firstNote
     * @return
     */
    private int intervalIndex(Note firstNote) {
        // Position of the note in its handle's interval list, or -1 when it is not in the list.
        Note handle = firstNote.getHandle();
        Vector intervals = handle.getIntervals();
 		return intervals.indexOf(firstNote);
    }

    /**
     * Clear the selection set, present selection.
     *
     */
    public void clearSelection() {
        if (score != null) {
	    	score.getSelectionBuffer().deselectAndClear();			
	    	renderScore();
        }    
    }
    
    /**
     * Select all notes in current score.
     *
     */
    public void selectAll() {
        if (score != null) {
	            score.getEditManager().selectAll();
        		renderScore();
	    }    
    }

    /**
     * Select all notes in a measure.
     * @param measure
     */
    public void selectAllNotesInMeasure(int measure) {
        // Ranges are passed as a start and an end one past the last, so measure 4 becomes 4 to 5.
        // Every staff and every track is covered.
        if (score != null) {
        	score.getEditManager().selectAllNotesInRange(measure,measure + 1,0, score.getNumStaves(), 0, score.getNumTracksPerStaff());
        	renderScore();
        }
    }

    /**
     * Select all notes in staff.
     * @param staff
     */
    public void selectAllNotesInStaff(int staff) {
        if (score != null) {
        	score.getEditManager().selectStaff(staff);
        	renderScore();
        }
    }

    /**
     * Select all notes in measure and staff.
     * @param measure
     * @param staff
     */
    public void selectAllNotesInMeasureStaff(int measure, int staff) {
        if (score != null) {
        	score.getEditManager().selectAllNotesInRange(measure,measure + 1,staff, staff + 1, 0, score.getNumTracksPerStaff());
        	renderScore();
        }
    }

    /**
     * Select all notes in a measure,  staff and track.
     * @param measure
     * @param staff
     * @param track
     */
    public void selectAllNotesInMeasureStaffTrack(int measure, int staff, int track) {
        if (score != null) {
        	score.getEditManager().selectAllNotesInRange(measure,measure + 1,staff, staff + 1, track, track + 1);
        	renderScore();
        }
    }

    /**
     * Select all notes between measures, staves and tracks.
     * Takes six integers (measure, staff and track ranges) or eight
     * (additionally an event range).
     * @param atoms
     */
    public void selectAllNotesInRange(Atom [] atoms) {
    	// Every atom must be an int. Six ints give measure, staff and track ranges, and eight add
    	// an event range. Any other count, or any non-int atom, is ignored without a message.
    	boolean isInt = true;
    	int i = 0;

		while (i < atoms.length) {
			isInt = isInt && atoms[i].isInt();
			i ++;
		}
		
    	if (atoms.length == 6 && isInt) {
    		selectRange(atoms[0].toInt(),atoms[1].toInt(),atoms[2].toInt(),atoms[3].toInt(),atoms[4].toInt(), atoms[5].toInt());       	
    		return;
    	}
    	if (atoms.length == 8 && isInt) {
    		selectRangeWithTracks(atoms[0].toInt(),atoms[1].toInt(),atoms[2].toInt(),atoms[3].toInt(),atoms[4].toInt(), atoms[5].toInt(), atoms[6].toInt(), atoms[7].toInt());       	
    	}
    }

    /**
     * Select all events within a measure, staff and track range.
     * @param measureMin
     * @param measureMax
     * @param staffMin
     * @param staffMax
     * @param trackMin
     * @param trackMax
     */
	private void selectRange(int measureMin, int measureMax, int staffMin, int staffMax, int trackMin, int trackMax) {
		// -1 for both event bounds stands for no event limit in the shared call below.
		selectRangeWithTracks(measureMin, measureMax, staffMin, staffMax, trackMin, trackMax, -1, -1);
	}

   /**
     * Select all events within a measure, staff, track and event range.
     * @param measureMin
     * @param measureMax
     * @param staffMin
     * @param staffMax
     * @param trackMin
     * @param trackMax
     * @param eventMin
     * @param eventMax
     */
	private void selectRangeWithTracks(int measureMin, int measureMax, int staffMin, int staffMax, int trackMin, int trackMax, int eventMin, int eventMax) {
        if (score != null){
        	
        	// The event bounds are printed before the range is selected.
        	System.out.println(lookupStrings[286] + eventMin + lookupStrings[285] + eventMax);
        	
        	score.getEditManager().selectAllNotesInRange(measureMin,measureMax,staffMin, staffMax, trackMin, trackMax, eventMin, eventMax);
        	renderScore();
        }		
	}

    /**
     * Add an interval to each selected note and select the new intervals.
     * @param addedInterval
     */
	public void addInterval(float addedInterval) {
     	// Rests are skipped. For a selected interval, the new interval is added to the chord's
     	// handle note. The notes returned by addInterval then replace the selection, so two
     	// selected notes with an interval of 4 end with the two new intervals selected.
     	if (score == null || score.getSelectionBuffer().isEmpty()) {
    		post(lookupStrings[14]);
    		return;
     	}

     	Vector newNoteList = new Vector();
		Enumeration enumer = score.getSelectionBuffer().elements();
		while (enumer.hasMoreElements()) {
			Note note = (Note)enumer.nextElement();
			if (note.isRest()) continue;
			if (note.isInterval()) {
				note = note.getHandle().addInterval(addedInterval);
			} else {
				note = note.addInterval(addedInterval);
			}
			newNoteList.addElement(note);
		}
		score.getSelectionBuffer().deselectAndClear();	
		enumer = newNoteList.elements();
	
		while (enumer.hasMoreElements()) {
			addToSelection((Note)enumer.nextElement());
		}
		renderScore();
	}
	
	/**
	 * Set beamedOut property for selected notes.
	 * @param out
	 */
	public void setBeamedOut(boolean out) {
    	// The same pattern repeats in the setters below: an empty selection posts a message,
    	// otherwise every selected note is changed and one render follows.
    	if (score == null || score.getSelectionBuffer().isEmpty()) {
    		post(lookupStrings[65]);
    		return;
    	}
    	Enumeration enumer = score.getSelectionBuffer().elements();
    		while (enumer.hasMoreElements()) {
    			((Note)enumer.nextElement()).setBeamedOut(out);
    		}
    		renderScore();
	}
	
	/**
	 * Set beamedOut property for previous to selected notes.
	 * @param out
	 */
	public void setPrevBeamedOut(boolean out) {
    	// Changes the note before each selected note; selected notes with no previous note are
    	// skipped.
    	if (score == null || score.getSelectionBuffer().isEmpty()) {
    		post(lookupStrings[65]);
    		return;
    	}
    	Enumeration enumer = score.getSelectionBuffer().elements();
    	while (enumer.hasMoreElements()) {
    		Note prevNote = ((Note)enumer.nextElement()).prevNote();
    		if (prevNote != null) {
    			prevNote.setBeamedOut(out);
    		}
    	}
    	renderScore();
	}
	
	/**
	 * Set tiedOut property for selected notes.
	 * @param out
	 */
	public void setTiedOut(boolean out) {
    	// Rests are skipped here and in setGlissOut; the dots, slur and hairpin setters below also
    	// change rests.
    	if (score == null || score.getSelectionBuffer().isEmpty()) {
    		post(lookupStrings[9]);
    		return;
    	}

    	Enumeration enumer = score.getSelectionBuffer().elements();
    		while (enumer.hasMoreElements()) {
    			Note note = (Note)enumer.nextElement();
    			if (!note.isRest()) {
    				note.setTiedOut(out);
    			}
    		}
    		renderScore();
	}
	
	/**
	 * Set glissOut property for selected notes.
	 * @param out
	 */
	public void setGlissOut(boolean out) {
    	if (score == null || score.getSelectionBuffer().isEmpty()) {
    		post(lookupStrings[9]);
    		return;
    	}

    	Enumeration enumer = score.getSelectionBuffer().elements();
    		while (enumer.hasMoreElements()) {
    			Note note = (Note)enumer.nextElement();
    			if (!note.isRest()) {
    				note.setGlissOut(out);
    			}
    		}
    		renderScore();
	}
	
	/**
	 * Set dots for selected notes.
	 * @param numDots
	 */
	public void setNumDots(int numDots) {
    	if (score == null || score.getSelectionBuffer().isEmpty()) {
    		post(lookupStrings[9]);
    		return;
    	}

    	Enumeration enumer = score.getSelectionBuffer().elements();
    		while (enumer.hasMoreElements()) {
    			((Note)enumer.nextElement()).setNumDots(numDots);
    		}
    		renderScore();
	}
	
	/**
	 * Set slurOut property for selected notes.
	 * @param out
	 */
	public void setSlurredOut(boolean out) {
    	if (score == null || score.getSelectionBuffer().isEmpty()) {
    		post(lookupStrings[9]);
    		return;
    	}

    	Enumeration enumer = score.getSelectionBuffer().elements();
    		while (enumer.hasMoreElements()) {
    			((Note)enumer.nextElement()).setSlurredOut(out);
    		}
    		renderScore();
	}
	
	/**
	 * Set crescOut property for selected notes.
	 * @param out
	 */
	public void setCrescOut(boolean out) {
    	if (score == null || score.getSelectionBuffer().isEmpty()) {
    		post(lookupStrings[9]);
    		return;
    	}

    	Enumeration enumer = score.getSelectionBuffer().elements();
    		while (enumer.hasMoreElements()) {
    			((Note)enumer.nextElement()).setCrescOut(out);
    		}
    		renderScore();
	}
	
	/**
	 * Set decrescOut property for selected notes.
	 * @param out
	 */
	public void setDecrescOut(boolean out) {
    	if (score == null || score.getSelectionBuffer().isEmpty()) {
    		post(lookupStrings[9]);
    		return;
    	}

    	Enumeration enumer = score.getSelectionBuffer().elements();
    		while (enumer.hasMoreElements()) {
    			((Note)enumer.nextElement()).setDecrescOut(out);
    		}
    		renderScore();
	}
	
    /**
     * Set 8va property for selected notes.
     * @param eightva
     */
    public void set8va(boolean eightva) {
    	if (score == null || score.getSelectionBuffer().isEmpty()) {
    		post(lookupStrings[9]);
    		return;
    	}

    	Enumeration enumer = score.getSelectionBuffer().elements();
    		while (enumer.hasMoreElements()) {
    			((Note)enumer.nextElement()).set8va(eightva);
    		}
    		renderScore();
    }

    /**
     * Set 8vb property for selected notes.
     * @param eightvb
     */
    public void set8vb(boolean eightvb) {
    	if (score == null || score.getSelectionBuffer().isEmpty()) {
    		post(lookupStrings[9]);
    		return;
    	}

    	Enumeration enumer = score.getSelectionBuffer().elements();
    		while (enumer.hasMoreElements()) {
    			((Note)enumer.nextElement()).set8vb(eightvb);
    		}
    		renderScore();
    }
    
    /**
     * Set 8vbOut property for selected notes.
     * @param eightvbOut
     */
    public void set8vbOut(boolean eightvbOut) {
    	// Prints a fixed message, then does the same as set8vb.
    	System.out.println(lookupStrings[27]);
    	set8vb(eightvbOut);
    }
	


    /**
     * Two preference words map to 1 and 0. Other words leave the notes unchanged, but a render
     * still happens.
     */
    public void setAccPref(String preference)
    {

        if (score != null && !score.getSelectionBuffer().isEmpty())
        {
            for (Enumeration e = score.getSelectionBuffer().elements(); e
                    .hasMoreElements();)
            {
                Note n = (Note) e.nextElement();

                if (preference.equalsIgnoreCase(lookupStrings[302]))
                    n.setAccPref(1);
                else if (preference.equalsIgnoreCase(lookupStrings[301]))
                    n.setAccPref(0);
            }
            renderScore();
        }
        else
            post(lookupStrings[9]);
    }

    public void setAltEnharmonicSpelling(boolean spelling)
    {
        if (score != null && !score.getSelectionBuffer().isEmpty())
        {
            for (Enumeration e = score.getSelectionBuffer().elements(); e
                    .hasMoreElements();)
            {
                Note n = (Note) e.nextElement();
                n.setAltEnharmonicSpelling(spelling);
            }
            renderScore();
        }
        else
            post(lookupStrings[9]);
    }

    /**
     * A symbol names the mark and an int gives its code directly. Other atom types are ignored.
     */
    public void setMark(Atom[] args)
    {
        if (args[0].isString())
        {
            applyMarkByName(args[0].getString());
        }
        else if (args[0].isInt())
        {
            applyMark(atomToInt(args[0]));
        }

    }

    /**
     * Rests are skipped and marks are added to every other selected note.
     */
    private void applyMark(int mark)
    {
        if (score != null && !score.getSelectionBuffer().isEmpty())
        {
            for (Enumeration e = score.getSelectionBuffer().elements(); e
                    .hasMoreElements();)
            {
                Note note = (Note) e.nextElement();

                if (!note.isRest())
                {
                    note.addMark(mark);
                }
            }
            renderScore();
        }
        else
            post(lookupStrings[9]);
    }

    // maps a mark name to its numeric mark code
    private void applyMarkByName(String markName)
    {
        if (score != null && !score.getSelectionBuffer().isEmpty())
        {
            // An unrecognized name is posted as a message and adds no mark.
            int mark = 0;

            if (markName.equalsIgnoreCase(lookupStrings[228]))
            {
                mark = 0;
            }

            else if (markName.equalsIgnoreCase(lookupStrings[224]))
            {
                mark = 1;
            }

            else if (markName.equalsIgnoreCase(lookupStrings[225]))
            {
                mark = 2;
            }

            else if (markName.equalsIgnoreCase(lookupStrings[236]))
            {
                mark = 3;
            }

            else if (markName.equalsIgnoreCase(lookupStrings[229]))
            {
                mark = 4;
            }

            else if (markName.equalsIgnoreCase(lookupStrings[240]))
            {
                mark = 5;
            }

            else if (markName.equalsIgnoreCase(lookupStrings[235]))
            {
                mark = 6;
            }

            else if (markName.equalsIgnoreCase(lookupStrings[241]))
            {
                mark = 7;
            }

            else if (markName.equalsIgnoreCase(lookupStrings[239]))
            {
                mark = 9;
            }

            else if (markName.equalsIgnoreCase(lookupStrings[234]))
            {
                mark = 10;
            }

            else if (markName.equalsIgnoreCase(lookupStrings[232]))
            {
                mark = 11;
            }

            else if (markName.equalsIgnoreCase(lookupStrings[231]))
            {
                mark = 12;
            }

            else if (markName.equalsIgnoreCase(lookupStrings[243]))
            {
                mark = 13;
            }

            else if (markName.equalsIgnoreCase(lookupStrings[230]))
            {
                mark = 14;
            }

            else if (markName.equalsIgnoreCase(lookupStrings[227]))
            {
                mark = 15;
            }

            else if (markName.equalsIgnoreCase(lookupStrings[242]))
            {
                mark = 8;
            }
            else if (markName.equalsIgnoreCase(lookupStrings[223]))
                mark = 19;
            else if (markName.equalsIgnoreCase(lookupStrings[226]))
                mark = 16;
            else if (markName.equalsIgnoreCase(lookupStrings[237]))
                mark = 17;
            else if (markName.equalsIgnoreCase(lookupStrings[238]))
                mark = 18;
            else if (markName.equalsIgnoreCase(lookupStrings[223]))
                mark = 19;
            else {
                post(lookupStrings[233] + markName);
                return;
            }

            // Unlike applyMark, rests receive the mark as well.
            for (Enumeration e = score.getSelectionBuffer().elements(); e
                    .hasMoreElements();)
            {
                Note note = (Note) e.nextElement();

                note.addMark(mark);
            }
            renderScore();
        }
        else
            post(lookupStrings[9]);

    }

    /**
     * Nine level words map to 0 through 8 in the order tested. The chosen level is applied to
     * every selected note.
     */
    public void setDynamic(String levelName)
    {
        if (score != null && !score.getSelectionBuffer().isEmpty())
        {
            int level = 0;

            if (levelName.equalsIgnoreCase(lookupStrings[10]))
            {
                level = 0;
            }
            else if (levelName.equalsIgnoreCase(lookupStrings[13]))
            {
                level = 1;
            }
            else if (levelName.equalsIgnoreCase(lookupStrings[6]))
            {
                level = 2;
            }
            else if (levelName.equalsIgnoreCase(lookupStrings[11]))
            {
                level = 3;
            }
            else if (levelName.equalsIgnoreCase(lookupStrings[7]))
            {
                level = 4;
            }
            else if (levelName.equalsIgnoreCase(lookupStrings[8]))
            {
                level = 5;
            }
            else if (levelName.equalsIgnoreCase(lookupStrings[12]))
            {
                level = 6;
            }
            else if (levelName.equalsIgnoreCase(lookupStrings[4]))
            {
                level = 7;
            }
            else if (levelName.equalsIgnoreCase(lookupStrings[5]))
            {
                level = 8;
            }

            else
                post(lookupStrings[3] + levelName);

            for (Enumeration e = score.getSelectionBuffer().elements(); e
                    .hasMoreElements();)
            {
                Note note = (Note) e.nextElement();
                note.setDynamic(level);
            }
            renderScore();
        }
        else
            post(lookupStrings[9]);
    }

    /**
     * Each note goes through NoteFactory.update after its data changes, and one render follows the
     * loop.
     */
    public void setPitch(float value)
    {

        if (score != null && !score.getSelectionBuffer().isEmpty())
        {
            for (Enumeration e = score.getSelectionBuffer().elements(); e
                    .hasMoreElements();)
            {
                Note note = (Note) e.nextElement();
                note.setPitchData(value);
                NoteFactory.update(note);

            }
            renderScore();
        }
        else
            post(lookupStrings[9]);
    }

    /**
     * Same as setPitch, for the duration data.
     */
    public void setDuration(float value)
    {

        if (score != null && !score.getSelectionBuffer().isEmpty())
        {
            for (Enumeration e = score.getSelectionBuffer().elements(); e
                    .hasMoreElements();)
            {

                Note note = (Note) e.nextElement();

                note.setDurationData(value);
                NoteFactory.update(note);
            }
            renderScore();
        }
        else
            post(lookupStrings[9]);
    }

    /**
     * Changes the velocity data of every selected note.
     */
    public void setAmplitude(float value)
    {

        if (score != null && !score.getSelectionBuffer().isEmpty())
        {
            for (Enumeration e = score.getSelectionBuffer().elements(); e
                    .hasMoreElements();)
            {

                Note note = (Note) e.nextElement();

                note.setVelData(value);
                // Does not render
            }

        }
        else
            post(lookupStrings[9]);
    }

    /**
     * Changes the hold data of every selected note.
     */
    public void setHold(float hold)
    {

        if (score != null && !score.getSelectionBuffer().isEmpty())
        {
            for (Enumeration e = score.getSelectionBuffer().elements(); e
                    .hasMoreElements();)
            {
                Note note = (Note) e.nextElement();

                note.setHoldData(hold);
                // Does not render
            }

        }
        else
            post(lookupStrings[9]);
    }

    /**
     * Color rejects components outside 0 to 255 with IllegalArgumentException. score.render is
     * called directly, so renderAllowed and render timing are not consulted.
     */
    public void setSelectionBufferNoteColor(int red, int green, int blue)
    {
        if (score != null)
        {
            Color color = new Color(red, green, blue);
            score.getSelectionBuffer().setColorOfSelectedNotes(color);
            score.render();
        }
    }

    /**
     * Rests are skipped; only notes with noteheads get the color.
     */
    public void setNoteheadColor(int red, int green, int blue)
    {
        if (score != null && !score.getSelectionBuffer().isEmpty())
        {
            Color color = new Color(red, green, blue);

            for (Enumeration e = score.getSelectionBuffer().elements(); e
                    .hasMoreElements();)
            {
                Note note = (Note) e.nextElement();
                if (!note.isRest())
                    note.setNoteheadColor(color);
            }
            renderScore();
        }
        else
            post(lookupStrings[9]);
    }

    /**
     * Runs a DeleteCommand on the current selection through EditManager, then calls score.render
     * directly, bypassing renderScore.
     */
    public void delete()
    {
        if (score != null)
        {
            DeleteCommand del = new DeleteCommand();
            del.setScore(score);
            score.getEditManager().executeScoreCommand(del);
            score.render();
        }
    }

    /**
     * None of the clipboard methods below render.
     */
    public void copy()
    {
        if (score != null)
        {
            score.getEditManager().copy();
        }
    }

    public void copyToAux1()
    {
        if (score != null)
        {
            // Score.auxCopyBuffer1 is a static field, so this buffer is shared by every score in
            // the JVM; auxCopyBuffer2 below works the same way.
            score.getEditManager().copy(Score.auxCopyBuffer1);
        }
    }

    public void copyToAux2()
    {
        if (score != null)
        {
            score.getEditManager().copy(Score.auxCopyBuffer2);
        }
    }

    public void cut()
    {
        if (score != null)
        {
            score.getEditManager().cut();
        }
    }

    public void paste()
    {
        if (score != null)
        {
            score.getEditManager().paste();
        }
    }

    public void freeflowPaste()
    {
        if (score != null)
        {
            score.getEditManager().freeflowPaste();
        }
    }

    /**
     * Adds a grace note with the given settings to each selected note that is not a rest.
     */
    public void addGraceNote(double duration, double attack, double release,
            double level, boolean onset, boolean graceType, boolean fermata,
            boolean tie, boolean tremolo, int dots)
    {
        if (score != null)
        {
            if (score.getSelectionBuffer().isEmpty())
                post(lookupStrings[2]);
            else
            {
                for (Enumeration e = score.getSelectionBuffer().elements(); e
                        .hasMoreElements();)
                {
                    Note note = (Note) e.nextElement();
                    if (!note.isRest())
                        note.addGraceNote(duration, attack, release, level,
                                onset, graceType, fermata, tie, tremolo, dots);
                }
                renderScore();
            }
        }
    }

    /**
     * Removes every grace note from each selected note, rests included.
     */
    public void removeGraceNotes()
    {
        if (score != null)
        {
            if (score.getSelectionBuffer().isEmpty())
                post(lookupStrings[2]);
            else
            {
                for (Enumeration e = score.getSelectionBuffer().elements(); e
                        .hasMoreElements();)
                {
                    Note note = (Note) e.nextElement();
                    note.removeAllGraceNotes();
                }
                renderScore();
            }
        }
    }

    /**
     * Each transform method below posts a message for an empty selection and otherwise passes a
     * transform to applyTransform, which renders.
     */
    public void noteStemVisibilityTransform(boolean flag)
    {
        if (score != null)
        {
            if (score.getSelectionBuffer().isEmpty())
                post(lookupStrings[2]);
            else
                applyTransform(new StemVisibilityTransform(flag));
        }
    }

    public void noteheadVisibilityTransform(boolean flag)
    {
        if (score != null)
        {
            if (score.getSelectionBuffer().isEmpty())
                post(lookupStrings[2]);
            else
                applyTransform(new NoteheadVisibleTransform(flag));
        }
    }

    public void GlissandoTransform()
    {
        if (score != null)
        {
            if (score.getSelectionBuffer().isEmpty())
                post(lookupStrings[2]);
            else
                applyTransform(new GlissTransform());
        }

    }

    public void lyricLevelTransform()
    {
        if (score != null)
        {
            if (score.getSelectionBuffer().isEmpty())
                post(lookupStrings[2]);
            else
                applyTransform(new LyricLevelTransform());
        }
    }

    /**
     * The message is posted even when no score exists.
     */
    public void beamTransform()
    {
        post(lookupStrings[48]);
        if (score != null)
        {
            if (score.getSelectionBuffer().isEmpty())
                post(lookupStrings[2]);
            else
                applyTransform(new BeamTransform());
        }
    }

    /**
     * Reuses the shared restToggle instance rather than making a new transform.
     */
    public void restToggleTransform()
    {
        if (score != null)
        {
            if (score.getSelectionBuffer().isEmpty())
                post(lookupStrings[2]);
            else
                applyTransform(restToggle);
        }

    }

    public void autoBeamTransform()
    {
        if (score != null)
        {
            if (score.getSelectionBuffer().isEmpty())
                post(lookupStrings[2]);
            else
                applyTransform(new AutoBeamTransform());
        }
    }

    public void ottavaAltaTransform()
    {
        if (score != null)
        {
            if (score.getSelectionBuffer().isEmpty())
                post(lookupStrings[2]);
            else
                applyTransform(new OctavaTransform(true));
        }
    }

    public void ottavaBassaTransform()
    {
        if (score != null)
        {
            if (score.getSelectionBuffer().isEmpty())
                post(lookupStrings[2]);
            else
                applyTransform(new OctavaTransform(false));
        }
    }

    public void slurTransform()
    {
        if (score != null)
        {
            if (score.getSelectionBuffer().isEmpty())
                post(lookupStrings[2]);
            else
                applyTransform(new SlurTransform());
        }
    }

    public void crescTransform()
    {
        if (score != null)
        {
            if (score.getSelectionBuffer().isEmpty())
                post(lookupStrings[2]);
            else
                applyTransform(new CrescTransform(true));
        }
    }

    public void decrescTransform()
    {
        if (score != null)
        {
            if (score.getSelectionBuffer().isEmpty())
                post(lookupStrings[2]);
            else
                applyTransform(new CrescTransform(false));
        }
    }

    /**
     * Picks one of the shared stem transforms by direction word, ignoring case; any other word
     * applies the -1 instance.
     */
    public void overrideStemDirection(String direction)
    {
        if (score != null && !score.getSelectionBuffer().isEmpty())
        {
            if (direction.equalsIgnoreCase(lookupStrings[307]))
            {
                applyTransform(stemDownOverride);
            }

            else if (direction.equalsIgnoreCase(lookupStrings[305]))
            {
                applyTransform(stemUpOverride);
            }

            else if (direction.equalsIgnoreCase(lookupStrings[306]))
            {
                applyTransform(stemAutoOverride);
            }
            else
                applyTransform(stemOverride);
        }
        else
            post(lookupStrings[9]);
    }



    /** Transform the pitch of notes in the score */
    public void transpositionTransform(double amt) {
        // Unlike most transform methods, there is no empty-selection check here.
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
                post(lookupStrings[2]);
                return;
            }
            NotePropertiesTransform transform = new NoteVisibleTransform(state);
            applyTransform(transform);
        }
    }

    /**
     * Seven shape words each pick a NoteHeadTransform built from fixed arguments. An unknown word
     * is posted before the selection is checked. applyTransform renders, and a second render
     * follows.
     */
    public void noteheadTransform(String shape) {
        if (score != null)  {
            NotePropertiesTransform transform = null;
            if (shape.equalsIgnoreCase(lookupStrings[140])) transform = new NoteHeadTransform(0, 1);
            else if (shape.equalsIgnoreCase(lookupStrings[134])) transform = new NoteHeadTransform(2, 3);
            else if (shape.equalsIgnoreCase(lookupStrings[137])) transform = new NoteHeadTransform(6, 5);
            else if (shape.equalsIgnoreCase(lookupStrings[136])) transform = new NoteHeadTransform(8, 7);
            else if (shape.equalsIgnoreCase(lookupStrings[133])) transform = new NoteHeadTransform(10, 9);
            else if (shape.equalsIgnoreCase(lookupStrings[139])) transform = new NoteHeadTransform(4);
            else if (shape.equalsIgnoreCase(lookupStrings[135])) transform = new NoteHeadTransform(12);

            if (transform == null) {
                post(lookupStrings[138] + shape);
                return;
            }
            if(score.getSelectionBuffer().isEmpty()) {
                post(lookupStrings[2]);
                return;
            }

            applyTransform(transform);
            renderScore();
        }
    }

    /**
     * Nine duration words map to DurationTransform indexes 0 to 8; an unknown word is posted.
     */
    public void durationTransform(String duration) {
        if (score != null)  {
            int whichDuration = -1;
            // This is a little clunky. Is there a better way?
            if (duration.equalsIgnoreCase(lookupStrings[273])) whichDuration = 0;
            else if (duration.equalsIgnoreCase(lookupStrings[272])) whichDuration = 1;
            else if (duration.equalsIgnoreCase(lookupStrings[270])) whichDuration = 2;
            else if (duration.equalsIgnoreCase(lookupStrings[274])) whichDuration = 3;
            else if (duration.equalsIgnoreCase(lookupStrings[268])) whichDuration = 4;
            else if (duration.equalsIgnoreCase(lookupStrings[267])) whichDuration = 5;
            else if (duration.equalsIgnoreCase(lookupStrings[275])) whichDuration = 6;
            else if (duration.equalsIgnoreCase(lookupStrings[271])) whichDuration = 7;
            else if (duration.equalsIgnoreCase(lookupStrings[269])) whichDuration = 8;

            if (whichDuration != -1) applyTransform(new DurationTransform(whichDuration));
            else post(lookupStrings[266] + duration);
        }
    }

    // Generic transformation method for notes in score.
    private void applyTransform(NotePropertiesTransform transform) {
        // Wraps the transform in a command, executes it through EditManager and renders. It
        // requires a non-null score.
        NotePropertiesTransformCommand command = new NotePropertiesTransformCommand(transform);
            command.setScore(score);
            score.getEditManager().executeScoreCommand(command);
            renderScore();
    }

    /**
     * The drawing methods below each send a tag atom followed by their values on outlet 0.
     */
    public void setColor(int r, int g, int b) {
        outlet(0, new Atom[] {Atom.newAtom(lookupStrings[109]), Atom.newAtom(r), Atom.newAtom(g), Atom.newAtom(b)});
    }

    public void setPaintMode() {
        outlet(0, new Atom[] {Atom.newAtom(lookupStrings[127]), Atom.newAtom(lookupStrings[128])});
    }

    public void setXORMode() {
        outlet(0, new Atom[] {Atom.newAtom(lookupStrings[127]), Atom.newAtom(lookupStrings[256])});
    }

    void drawLine(double x1, double x2, double y1, double y2) {
        outlet(0, new Atom []{Atom.newAtom(lookupStrings[293]), Atom.newAtom(x1), Atom.newAtom(x2), Atom.newAtom(y1), Atom.newAtom(y2)});
    }

    /**
     * The list is the tag followed by x and y pairs, so three points give 7 atoms: tag, x0, y0,
     * x1, y1, x2, y2.
     */
    void sendPoints(int[] xinc, int[] yinc, int numPoints) {
        Atom xyAtoms [] = new Atom[numPoints*2 +1];
        xyAtoms[0] = Atom.newAtom(lookupStrings[107]);
        for (int i=0; i < numPoints; i++) {
            int x = xinc[i];
            int y = yinc[i];
            xyAtoms[1+ 2*i] = Atom.newAtom(x);
            xyAtoms[1+ 2*i+1] = Atom.newAtom(y);
        }

        outlet(0, xyAtoms);
    }

    public void drawRect(double x1, double x2, double y1, double y2) {
        outlet(0, new Atom[] {Atom.newAtom(lookupStrings[131]), Atom.newAtom(x1), Atom.newAtom(x2), Atom.newAtom(y1), Atom.newAtom(y2)} );
    }

    public void fillRect(double x1, double x2, double y1, double y2) {
        outlet(0, new Atom[] {Atom.newAtom(lookupStrings[220]), Atom.newAtom(x1), Atom.newAtom(x2), Atom.newAtom(y1), Atom.newAtom(y2)} );
    }

    public void drawString(String str, double x, double y) {
        outlet(0, new Atom[] {Atom.newAtom(lookupStrings[308]), Atom.newAtom(x), Atom.newAtom(y), Atom.newAtom(str)} );
    }

    public void drawArc(double x, double y, double width, double height, double startAngle, double arc) {
        // Sends the corners of the bounding box, the start angle plus 90 and the negated arc. For
        // example, x 10, y 20, width 30, height 40, start 0 and arc 90 send 10 20 40 60 90 -90.
        outlet(0, new Atom[] {Atom.newAtom(lookupStrings[287]), Atom.newAtom(x), Atom.newAtom(y), Atom.newAtom(x+width), Atom.newAtom(y+height), Atom.newAtom(startAngle + 90.0),  Atom.newAtom(-arc)} );
    }

    /**
     * Only prints a message; nothing goes to Max.
     */
    public void fillArc(double x, double y, double width, double height, double startAngle, double arc) {
        System.out.println(lookupStrings[277]);
    }

    /**
     * A static Score setting, shared by every score.
     */
    public void setRenderDelay(double delay) {
        Score.setRenderDelay(delay);
    }

    public void getRenderDelay() {
        outlet(1, new Atom[] {Atom.newAtom(lookupStrings[69]), Atom.newAtom(Score.getRenderDelay())} );
    }

    private void renderScore() {
        // Rendering is skipped without a score or while renderAllowed is false. Timing is posted
        // only when reportRenderTime is set.
        if ((score != null) && renderAllowed) {
            long time1 = System.currentTimeMillis();
            score.render();
            long time2 = System.currentTimeMillis();
            if (reportRenderTime) post(lookupStrings[119] + (time2-time1) + lookupStrings[120]);
        }
    }

    public void setReportRenderTime(boolean tf) {
        reportRenderTime = tf;
    }

    /**
     * Layout listener callback; the range comes straight from the score.
     */
    public void notifyScoreLayout(Score score, int measureFrom, int measureTo) {
        sendLayout(score, measureFrom, measureTo);
    }

    /**
     * The outlet 0 message carries measure count, first and last laid-out measure, and zoom.
     */
    private void sendLayout(Score score, int measureFrom, int measureTo) {
        outlet(0, new Atom[] {Atom.newAtom(lookupStrings[315]), Atom.newAtom(score.size()), Atom.newAtom(measureFrom), Atom.newAtom(measureTo), Atom.newAtom(score.getScoreLayoutManager().getZoom())});
    }

    public void getLayout() {
        if (score != null)
            reportLayout();
    }

    private void reportLayout() {
        Vector measures = score.getScoreLayoutManager().getMeasures();
        int measureFrom = -1, measureTo = -1;

        if (measures != null) {
            if (measures.size() > 0) {
                // For example, a first laid-out measure of 8 with 4 measures laid out gives 8 and
                // 11.
                measureFrom = ((Measure)measures.elementAt(0)).getMeasureIndex();
                // measureTo is the index of the last laid-out measure. Both values stay -1 when
                // nothing is laid out.
                measureTo = measureFrom + measures.size() - 1;
            }
        }

        sendLayout(score, measureFrom, measureTo);
    }

    /**
     * Draws from the given measure and then reports the resulting layout.
     */
    public void render(int measureIndex) {
        if ((score != null) && renderAllowed) {
            score.render(measureIndex);
            reportLayout();
        }
    }

    /**
     * score.render() returns n, which is used as the page length. With the first shown measure at
     * 8 and n = 4, drawing starts at 12, or a message is posted when 12 >= size().
     */
    public void nextPage() {
        if (score != null) {
            int n = score.render();
            int nextIndex = ((Measure)score.getScoreLayoutManager().getMeasures().elementAt(0)).getMeasureIndex() + n;
            if (nextIndex >= score.size()) {
                post(lookupStrings[205]);
                return;
            }
            render(nextIndex);

        }
    }

    /**
     * Steps back by the length of the current page. A first shown measure of 8 with n = 4 gives 4.
     * A result below 0 posts a message and draws from measure 0.
     */
    public void previousPage() {
        if (score != null) {
            int n = score.render();
            int prevIndex = ((Measure)score.getScoreLayoutManager().getMeasures().elementAt(0)).getMeasureIndex() - n;
            if (prevIndex < 0) {
                post(lookupStrings[294]);
                render(0);
                return;
            }
            render(prevIndex);
        }
    }

    /**
     * Mouse positions from Max are wrapped in synthetic MouseEvents carrying the current modifiers
     * and forwarded to the score canvas.
     */
    public void mouseDragged(int x, int y) {
        if (score != null) {
            dragging = true;
            MouseEvent evt = mouseEvent(x,y);
            ((ScoreCanvasAdapter)score.getScoreCanvas()).handleMouseDrag(x, y, evt);
        }
    }

    public void mousePressed(int x, int y) {
        if (score != null) {
            dragging = false;
            MouseEvent evt = mouseEvent(x,y);
            ((ScoreCanvasAdapter)score.getScoreCanvas()).handleMousePressed(evt);

        }
    }

    /**
     * Without a drag since the press, the release is also delivered as a click; after a drag, only
     * the release is sent.
     */
    public void mouseReleased(int x, int y) {
        if (score !=null) {
            MouseEvent evt = mouseEvent(x,y);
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
        rightButtonDown = (val == 1);
    }

    public void shiftKeyDown(int val) {
        shiftDown = (val == 1);
    }

    public void ctrlKeyDown(int val) {
        ctrlDown = (val == 1);
    }

    /**
     * Converts the Max key code, builds a KeyEvent with the current modifiers, and passes it to
     * the canvas's keyPressed. With no score, nothing is forwarded.
     */
    public void handleKeyCode(int code) {
        KeyEvent evt = keyEvent(toKeyCode(code));
        if (score != null)
            ((ScoreCanvasAdapter)score.getScoreCanvas()).keyPressed(evt);
    }

    // Convert incoming key codes to KeyEvent virtual codes
    private int toKeyCode(int code) {
        if (code >= KeyEvent.VK_A && code <= KeyEvent.VK_Z) return code;
        else if (code >= KeyEvent.VK_0 && code <= KeyEvent.VK_9) return code;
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

    /**
     * Right button maps to BUTTON3_MASK and shift to both shift masks. Ctrl maps to BUTTON2_MASK,
     * which in the old InputEvent masks has the same value as ALT_MASK.
     */
    private int modifierFlags() {
        return (rightButtonDown ? InputEvent.BUTTON3_MASK : 0) |
                        (shiftDown ? InputEvent.SHIFT_DOWN_MASK | InputEvent.SHIFT_MASK : 0) |
                        (ctrlDown ? InputEvent.BUTTON2_MASK : 0);
    }

    /**
     * Event id -1, a new Canvas as source, and the key char taken from the code itself.
     */
    private KeyEvent keyEvent(int code) {
        return new KeyEvent(new Canvas(), -1, System.currentTimeMillis(), modifierFlags(), code, (char)code);
    }

    /**
     * Single click, not a popup trigger.
     */
    private MouseEvent mouseEvent(int x, int y) {
        int flags = modifierFlags();
        return new MouseEvent(new Canvas(), -1, System.currentTimeMillis(), flags, x, y, 1, false );
        }

    public void capture(Atom[] args) {
        if (args.length == 3 && isNumeric(args[0]) && isNumeric(args[1]) && isNumeric(args[2]))  {
                // An instrument index and two values -- recorded at the current capture time
                recordAtNow(atomToInt(args[0]), atomToFloat(args[1]), atomToFloat(args[2]));
        }
        else if (args.length == 4 && isNumeric(args[0]) && isNumeric(args[1])
           && isNumeric(args[2]) && isNumeric(args[3])) {
            // Four numbers are time stamp, instrument, intensity and elapsed time.
            recordAt(atomToFloat(args[0]), atomToInt(args[1]), atomToFloat(args[2]), atomToFloat(args[3]));
        }
        else if (args.length == 5 && isNumeric(args[0]) && isNumeric(args[1])
           && isNumeric(args[2]) && isNumeric(args[3]) && isNumeric(args[4])) {
               // Five numbers add a pressure value to the four-number form.
               recordShape(atomToFloat(args[0]), atomToInt(args[1]), atomToFloat(args[2]), atomToFloat(args[3]), atomToFloat(args[4]));
        }
        else {
            post(lookupStrings[78]);
        }
    }

    /**
     * MaxClock time is in milliseconds, so a start at 1000 and a call at 3500 record the time
     * stamp 2.5.
     */
    private void recordAtNow(int instID, double intensity, double elapsedTime) {
        double time = MaxClock.getTime(); // in ms
        double timeInSec = (time - captureStartTime)/1000.0; // In sec
        recordAt(timeInSec, instID, intensity, elapsedTime);
    }

    /**
     * Pressure -1.0 fills the pressure slot when none is given.
     */
    private void recordAt(double timeStamp, int instID, double intensity, double elapsedTime) {
        recordShape(timeStamp, instID, intensity, elapsedTime, -1.0);
    }

    /**
     * Points are kept only while capturing. The collection grows until it has a shape at instID:
     * positions covered by the orchestra get that instrument's dimensions, and later ones get a
     * plain five-dimension shape. With two instruments and instID 3, shapes 0 and 1 follow the
     * instruments and 2 and 3 are plain.
     */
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
                // Point layout: time stamp, intensity, elapsed time, pressure, then 0 in slot 4.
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
        // A repeated start while capturing is ignored. Otherwise the previous capture is discarded
        // and the start time is reset.
        if (!capturing) {
            post(lookupStrings[159]);
            captureStartTime = MaxClock.getTime();
            capturedShapes = new ParallelCollection();
            capturing = true;
        }
    }

    /** Stop capturing real-time events */
    public void stopCapture() {
        if (capturing) {
            post(lookupStrings[132]);
            capturing = false;
        }
    }



  /**
   * Posts a header for each captured shape and one line per point with its values joined by a
   * separator. It requires startCapture to have run, since capturedShapes starts null.
   */
  public void printCapture() {
    post(lookupStrings[260]);
    for (int i = 0; i < capturedShapes.size(); i++) {
      MusicShape ms = (MusicShape) capturedShapes.get(i);
      if (ms == null) {
        continue;
      }
      post(lookupStrings[257] + i + lookupStrings[259] + ms.getName() + ")");
      for (int j = 0; j < ms.size(); j++) {
        double[] pt = ms.get(j);
        String ptString = "";
        for (int k = 0; k < pt.length; k++) {
          ptString += pt[k];
          if (k < pt.length - 1) {
            ptString += lookupStrings[62];
          }
        }
        post(j + lookupStrings[258] + ptString);
      }
    }
  }

  public void shiftCapturedTimeStampsToZero(boolean enable) {
    shiftTimeStampsToZero = enable;
  }

	public void extendHoldTimeOfLastNote(boolean extend) {
		extendLastHoldTime = extend;
	}

	/**
	 * Turns the captured shapes into notes, starting at the current measure. Shape i goes to the
	 * current staff plus i, and shapes beyond the last staff are skipped with a message.
	 * MusicShape clipping is off during the work and turned back on before every return.
	 */
	public void transcribe() {
	  MusicShape.setClippingEnabled(false);
	  if(capturedShapes == null || capturedShapes.size() == 0) {
	    post(lookupStrings[75]);
			MusicShape.setClippingEnabled(true);
	    return;
	  }
		// A current measure and staff must be set; without them three messages are posted.
		if (score.getCurrentMeasureNumber() == -1 || score.getCurrentStaffNumber() == -1) {
			post(lookupStrings[74]);
      post(lookupStrings[72]);
      post(lookupStrings[77]);
			MusicShape.setClippingEnabled(true);
			return;
		}

  	int curMeasure = score.getCurrentMeasureNumber();
  	int curStaff = score.getCurrentStaffNumber();

		Transcriber trans = new Transcriber();
		trans.setExtendLastHoldTime(extendLastHoldTime);
		trans.setScore(score);
		trans.addTranscriberListener(this);

    double earliestTimeStamp = Double.MAX_VALUE;

    Vector tsHolder = new Vector();
    // Collects the tempo and time signature of every measure from the current one to the end, for
    // the Transcriber.
    for(int i = curMeasure;i<score.size();i++) {
      Measure m = score.getMeasure(i);

			// Get current time sigs and tempos if any
			TimeSignature ts = m.getTimeSig();
			Tempo t = m.getTempo();
			tsHolder.addElement(new TempoTimeSignatureHolder(t,ts));
    }
    trans.setTempoTimeSignatures(tsHolder);

    for(int i=0;i<capturedShapes.size();i++) {
      // Uses the first time stamp of each shape. Shapes starting at 2.0 and 1.5 give 1.5.
      earliestTimeStamp = Math.min(earliestTimeStamp,((MusicShape)capturedShapes.get(i)).get(0, 0));
    }

    for(int i=0;i<capturedShapes.size();i++) {
      // Works on a clone, so the captured data stays unchanged and transcribe can run again.
      MusicShape ms = (MusicShape)(((MusicShape)capturedShapes.get(i)).clone());
      new HoldTimeCalculator().calculateHoldTimes(ms);
      if (shiftTimeStampsToZero) {
        // Shifts dimension 0 over elements 0 to size-1 by -earliestTimeStamp, so a shape starting
        // at 2.0 starts at 0.5 when the earliest is 1.5.
        ms.transpose(-earliestTimeStamp,0,ms.size()-1,0);
      }
      // Every shape starts from the same measure, because transcription can move the current
      // measure.
      score.setCurrentMeasureNumber(curMeasure);
      // Don't add a note to anything beyond the score staffs
			if(curStaff < score.getNumStaves()){
			  score.setCurrentStaffNumber(curStaff);
				try {
					trans.setSourceMusicShape(ms);
					trans.transcribe();
				} catch (SearchPathListExpansionException e) {
          e.printStackTrace();
				} catch (ElementMissedException e) {
          e.printStackTrace();
        }
				// The staff advances only after a shape was placed, so the next shape goes one
				// staff lower.
				++curStaff;
			} else{
       System.out.println(lookupStrings[76] + curStaff + lookupStrings[73] + i);
      }
		}

    renderScore();
		MusicShape.setClippingEnabled(true);
	}

  public void clearBeatDivisionSchemeList() {
    BeatDivisionSchemeList.removeAllBeatDivisionSchemes();
  }

  public void beatDivisionSchemeListDefaultSetup() {
    BeatDivisionSchemeList.defaultSetup();
  }

  /**
   * Builds one scheme from the given values and appends it to the global BeatDivisionSchemeList.
   */
  private void addDivisionScheme(double span, int subdivisions, int minRequired, double minTimeSpan, boolean conformToBeat) {
    BeatDivisionScheme scheme = new BeatDivisionScheme();
    scheme.setTimeSpan(span);
    scheme.setMinTimeSpan(minTimeSpan);
    scheme.setMinRequired(minRequired);
    scheme.setNumberOfDivisions(subdivisions);
    scheme.setConformToBeat(conformToBeat);
    BeatDivisionSchemeList.addBeatDivisionScheme(scheme);
  }

  /**
   * Only 2, 4, 8 or 16 are allowed; anything else throws. The minimum time span is span /
   * subdivisions, so span 1.0 with 4 gives 0.25. No minimum count is required, and the scheme
   * conforms to the beat.
   */
  public void addBinaryBeatDivisionScheme(double span, int subdivisions) {
    if (!isValidBeatDivision(subdivisions)) {
      throw new RuntimeException(lookupStrings[17] + subdivisions);
    }
    addDivisionScheme(span,subdivisions,0,span/subdivisions,true);
  }

  /**
   * The reverse of the binary rule: 2, 4, 8 and 16 throw, and minRequired may not exceed
   * divisions. The minimum time span is the whole span and the scheme does not conform to the
   * beat, so divisions 3 is accepted and 4 throws.
   */
  public void addTupletBeatDivisionScheme(double span, int divisions, int minRequired) {
    if (isValidBeatDivision(divisions)) {
      throw new RuntimeException(lookupStrings[210] + divisions);
    }
    if (minRequired > divisions) {
      throw new RuntimeException(lookupStrings[209] + minRequired + lookupStrings[208] + divisions);
    }
    addDivisionScheme(span,divisions,minRequired,span,false);
  }

  private boolean isValidBeatDivision(int d) {
    if (d == 2 || d == 4 || d == 8 || d == 16) return true;
    return false;
  }

	/**
	 * Sends the measure, staff, track and note index of a newly added note out of outlet 3.
	 *
	 * @param note The newly added Note
	 */
	public void noteAdded(Score s,Note note) {
		int index =  note.getNoteIndex();
		int m = note.getMeasureIndex();
		int st = note.getStaffIndex();
		int tr = note.getTrack().getTrackIndex();
    // The tag, measure, staff, track and note index go to outlet 3.
    Atom[] a = {Atom.newAtom(lookupStrings[313]),Atom.newAtom(m),Atom.newAtom(st),Atom.newAtom(tr),Atom.newAtom(index)};
    outlet(3,a);
	}

  public void notifyCarriedOverMusicShape(Score score, int index, MusicShape shape) {
  }

  /**
   * Requires a selected measure and staff; both are copied into the current position.
   */
  public void setCurrentMeasureStaffToSelectedMeasureStaff() {
		if(score != null) {
      score.setCurrentMeasureNumber(score.getSelectedMeasure().getMeasureIndex());
      score.setCurrentStaffNumber(score.getSelectedStaff().getStaffIndex());
		}
	}

	/**
	 * The display toggles below set a score flag and redraw.
	 */
	public void showInstruments(boolean b) {
		if (score != null) {
			score.setInstrumentNamesVisible(b);
      renderScore();
		}
	}

	public void showSectionBrackets(boolean b) {
		if (score != null) {
			score.setSectionBracketsVisible(b);
      renderScore();
		}
	}

	public void highlightSelectedStaff(boolean b) {
		if (score != null) {
			score.setHighlightSelectedStaff(b);
      renderScore();
		}
	}

	public void showTimeSignatures(boolean b) {
		if (score != null) {
			score.setTimeSignaturesVisible(b);
      renderScore();
		}
	}

	public void showKeySignatures(boolean b) {
		if (score != null) {
			score.setKeySignaturesVisible(b);
      renderScore();
		}
	}

	public void showTempo(boolean b) {
		if (score != null) {
			score.setTempoVisible(b);
      renderScore();
		}
	}

	/**
	 * Set the spacing above a specified staff
	 */
	public void setStaffSpacingAbove(int staffIndex, int spaceAbove) {
		// Spacing is stored on the staff of measure 0 only, and getStaffSpacing reads it from the
		// same place.
		if (score != null) {
			score.getMeasure(0).getStaff(staffIndex).setSpaceAbove(spaceAbove);
			renderScore();
		}
	}

	/**
	 * Set the spacing below a specified staff
	 */
	public void setStaffSpacingBelow(int staffIndex, int spaceBelow) {
		if (score != null) {
			score.getMeasure(0).getStaff(staffIndex).setSpaceBelow(spaceBelow);
			renderScore();
		}
	}

	/**
	 * Query the top and bottom spacing for a staff
	 */
	public void getStaffSpacing(int staffIndex) {
		if (score != null) {
			Atom[] a = new Atom[] {Atom.newAtom(lookupStrings[312]), Atom.newAtom(staffIndex), Atom.newAtom(score
					.getMeasure(0).getStaff(staffIndex).getSpaceAbove()), Atom.newAtom(score.getMeasure(0).getStaff(staffIndex)
					.getSpaceBelow())};
			outlet(1, a);
		}
	}

	/**
	 * Marking the width as set by hand is done together with the width, in the same call.
	 */
	public void setMeasureWidth(int measure, int width) {
		if (score != null) {
			score.getMeasure(measure).setWidth(width);
			score.getMeasure(measure).setWidthSetByHand(true);
			renderScore();
		}
	}

	/**
	 * Only the upper bound of the index is checked.
	 */
	public void setMeasureText(int measure, String txt) {
		if (score != null) {
			if (measure < score.size()) {
        score.getMeasure(measure).setMeasureText(txt);
        renderScore();
      }
		}
	}

	public void setMeasureTextLocation(int measure, int x, int y) {
		if (score != null) {
			if (measure < score.size()) {
        score.getMeasure(measure).setMeasureTextX(x);
        score.getMeasure(measure).setMeasureTextY(y);
        renderScore();
      }
		}
	}

	public void getZoom() {
		if (score != null) {
			// Sent through sendWords, so the zoom arrives as a number atom after the tag.
			sendWords(1, lookupStrings[304] + score.getScoreLayoutManager().getZoom());
		}
	}

	public void getMeasureWidth(int measure) {
		if (score != null) {
			sendWords(1, lookupStrings[296] + measure + " " + score.getMeasure(measure).getWidth());
		}
	}

	/**
	 * Realigns one measure and redraws.
	 */
	public void realignMeasure(int measure) {
		if (score != null) {
			score.getMeasure(measure).realign();
			renderScore();
		}
	}

	/**
	 * The margin getters below answer on outlet 1 with a tag and the value.
	 */
	public void getScoreLeftMargin() {
		if (score != null) {
			Atom[] a = {Atom.newAtom(lookupStrings[314]), Atom.newAtom(score.getLeftMargin())};
			outlet(1, a);
		}
	}

	public void getScoreRightMargin() {
		if (score != null) {
			Atom[] a = {Atom.newAtom(lookupStrings[206]), Atom.newAtom(score.getRightMargin())};
			outlet(1, a);
		}
	}

	public void getScoreTopMargin() {
		if (score != null) {
			Atom[] a = {Atom.newAtom(lookupStrings[44]), Atom.newAtom(score.getTopMargin())};
			outlet(1, a);
		}
	}

	public void getScoreTopMarginOfFirstPage() {
		if (score != null) {
			Atom[] a = {Atom.newAtom(lookupStrings[278]), Atom.newAtom(score.getTopMarginOfFirstPage())};
			outlet(1, a);
		}
	}

	public void getScoreBottomMargin() {
		if (score != null) {
			Atom[] a = {Atom.newAtom(lookupStrings[262]), Atom.newAtom(score.getBottomMargin())};
			outlet(1, a);
		}
	}

	/**
	 * The margin setters below change the score and redraw.
	 */
	public void setScoreLeftMargin(double margin) {
		if (score != null) {
			score.setLeftMargin(margin);
			renderScore();
		}
	}

	public void setScoreRightMargin(double margin) {
		if (score != null) {
			score.setRightMargin(margin);
			renderScore();
		}
	}

	public void setScoreTopMargin(double margin) {
		if (score != null) {
			score.setTopMargin(margin);
			renderScore();
		}
	}

	public void setScoreTopMarginOfFirstPage(double margin) {
		if (score != null) {
			score.setTopMarginOfFirstPage(margin);
			renderScore();
		}
	}

	public void setScoreBottomMargin(double margin) {
		if (score != null) {
			score.setBottomMargin(margin);
			renderScore();
		}
	}

	public void showStaffNumbers(boolean b) {
		if (score != null) {
			score.setStaffNumbersVisible(b);
			renderScore();
		}
	}

	public void showMeasureNumbers(boolean b) {
		if (score != null) {
			score.setMeasureNumbersVisible(b);
			renderScore();
		}
	}

	public void drawAllMeasureNumbers(boolean b) {
		if (score != null) {
			score.setDrawAllMeasureNumbers(b);
			renderScore();
		}
	}

	public void showClefs(boolean b) {
		if (score != null) {
			score.setClefsVisible(b);
			renderScore();
		}
	}

	public void showCourtesyClefs(boolean b) {
		if (score != null) {
			score.setDrawCourtesyClefs(b);
			renderScore();
		}
	}

	/**
	 * Four ints address a note, two a staff and one a measure. All three replies use the same tag
	 * and differ in length: 7, 5 or 4 atoms. Anything else posts a message.
	 */
	public void getDrawingAnchor(Atom[] argv) {
		if (score != null) {
			if (argv.length == 4 && argv[0].isInt() && argv[1].isInt() && argv[2].isInt() && argv[3].isInt()) {
				reportNoteAnchor(atomToInt(argv[0]), atomToInt(argv[1]), atomToInt(argv[2]), atomToInt(argv[3]));
				return;
			}
			if (argv.length == 2 && argv[0].isInt() && argv[1].isInt()) {
				reportStaffAnchor(atomToInt(argv[0]), atomToInt(argv[1]));
				return;
			}
			if (argv.length == 1 && argv[0].isInt()) {
				reportMeasureAnchor(atomToInt(argv[0]));
				return;
			}
			post(lookupStrings[264]);
		}
	}

	/**
	 * findNote posts the missing level; a missing note sends nothing.
	 */
	private void reportNoteAnchor(int measureIndex, int staffIndex, int partIndex, int noteIndex) {
		Note note = findNote(measureIndex, staffIndex, partIndex, noteIndex);
		if (note == null) {
			return;
		}
		Point2D a = note.getDrawingAnchor();
		Atom[] atoms = {Atom.newAtom(lookupStrings[110]), Atom.newAtom(measureIndex), Atom.newAtom(staffIndex), Atom.newAtom(partIndex),
				Atom.newAtom(noteIndex), Atom.newAtom(a.getX()), Atom.newAtom(a.getY())};
		outlet(1, atoms);
	}

	/**
	 * Only upper bounds are checked against measure and staff counts.
	 */
	private void reportStaffAnchor(int measureIndex, int staffIndex) {
		if (score == null || measureIndex >= score.size() || staffIndex >= score.getNumStaves()) {
			return;
		}
		Staff staff = score.getMeasure(measureIndex).getStaff(staffIndex);
		Point2D a = staff.getDrawingAnchor();
		Atom[] atoms = {Atom.newAtom(lookupStrings[110]), Atom.newAtom(measureIndex), Atom.newAtom(staffIndex), Atom.newAtom(a.getX()),
				Atom.newAtom(a.getY())};
		outlet(1, atoms);
	}

	private void reportMeasureAnchor(int measureIndex) {
		if (score == null || measureIndex >= score.size()) {
			return;
		}
		Point2D a = score.getMeasure(measureIndex).getDrawingAnchor();
		Atom[] atoms = {Atom.newAtom(lookupStrings[110]), Atom.newAtom(measureIndex), Atom.newAtom(a.getX()), Atom.newAtom(a.getY())};
		outlet(1, atoms);
	}

	public void getDurationalSpacingBase() {
		double base = Justifier.getDurationalSpacingBase();
		outlet(1, new Atom[] {Atom.newAtom(lookupStrings[100]), Atom.newAtom(base)});
	}

	/**
	 * Accepts values from 0.0 to 1.0 inclusive. Other values leave the setting and print an error
	 * to standard error.
	 */
	public void setDurationalSpacingBase(double base) {
		if (base >= 0.0 && base <= 1.0) {
			Justifier.setDurationalSpacingBase(base);
			return;
		}
		System.err.println(lookupStrings[85]);
	}

	public void getNumMeasures() {
		if (score != null) {
			Atom[] a = {Atom.newAtom(lookupStrings[244]), Atom.newAtom(score.size())};
			outlet(1, a);
		}
	}

	public void getNumStaves() {
		if (score != null) {
			Atom[] a = {Atom.newAtom(lookupStrings[151]), Atom.newAtom(score.getNumStaves())};
			outlet(1, a);
		}
	}

	public void getNumInstruments() {
		if (score != null) {
			Atom[] a = {Atom.newAtom(lookupStrings[105]), Atom.newAtom(score.getOrchestra().size())};
			outlet(1, a);
		}
	}

	/**
	 * The track count is the staff's size, sent with the measure and staff indexes.
	 */
	public void getNumTracks(int m, int st) {
		if (score != null) {
			Staff staff = score.getMeasure(m).getStaff(st);
			Atom[] a = {Atom.newAtom(lookupStrings[158]), Atom.newAtom(m), Atom.newAtom(st), Atom.newAtom(staff.size())};
			outlet(1, a);
		}
	}

	public void getNumNotes(int m, int st, int part) {
		if (score != null) {
			Track track = score.getMeasure(m).getStaff(st).getTrack(part);
			Atom[] a = {Atom.newAtom(lookupStrings[288]), Atom.newAtom(m), Atom.newAtom(st), Atom.newAtom(part), Atom.newAtom(track.size())};
			outlet(1, a);
		}
	}

	public void getNumIntervals(int m, int st, int part, int index) {
		if (score != null) {
			Note n = score.getMeasure(m).getStaff(st).getTrack(part).getNote(index);
			Atom[] a = {Atom.newAtom(lookupStrings[99]), Atom.newAtom(m), Atom.newAtom(st), Atom.newAtom(part), Atom.newAtom(index),
					Atom.newAtom(n.getIntervals().size())};
			outlet(1, a);
		}
	}

	/**
	 * Sends one message per selected note, in selection-buffer order.
	 */
	public void getNoteLevel() {
		if (score != null) {
			if (!score.getSelectionBuffer().isEmpty()) {
				for (Enumeration e = score.getSelectionBuffer().elements() ; e.hasMoreElements() ;) {
					Note n = (Note) e.nextElement();
					int l = n.getLevel();
					Atom[] a = {Atom.newAtom(lookupStrings[15]), Atom.newAtom(l)};
					outlet(1, a);
				}
			} else {
				post(lookupStrings[14]);
			}
		}
	}



    /**
     * Sends the drawing anchor and location of every selected note out of
     * outlet 1.
     */
    public void getNoteAnchor() {
        if (score != null) {
            if (!score.getSelectionBuffer().isEmpty()) {
                Enumeration it = score.getSelectionBuffer().elements();
                while (it.hasMoreElements()) {
                    Note n = (Note) it.nextElement();
                    Point2D pt = n.getDrawingAnchor();
                    int bar = n.getMeasureIndex();
                    int staff = n.getStaffIndex();
                    int track = n.getTrack().getTrackIndex();
                    int event = n.getNoteIndex();
                    int intervalIndex = -1; // default for no-chord note
                    if (n.isInterval()) {
                        intervalIndex = n.getHandle().getIntervals().indexOf(n);
                    }
                    outlet(1, new Atom[]{Atom.newAtom(lookupStrings[54]),
                        Atom.newAtom(pt.getX()), Atom.newAtom(pt.getY()), Atom.newAtom(bar),
                        Atom.newAtom(staff), Atom.newAtom(track),
                        Atom.newAtom(event), Atom.newAtom(intervalIndex)});
                }
            } else {
                post(lookupStrings[14]);
            }
        }
    }

    /**
     * Sends the measure, staff, track and note index of every selected note
     * out of outlet 1.
     */
    public void getNotePosition() {
        if (score != null) {
            if (!score.getSelectionBuffer().isEmpty()) {
                Enumeration it = score.getSelectionBuffer().elements();
                while (it.hasMoreElements()) {
                    Note n = (Note) it.nextElement();
                    int note = n.getNoteIndex();
                    int bar = n.getMeasureIndex();
                    int staff = n.getStaffIndex();
                    int track = n.getTrack().getTrackIndex();
                    outlet(1, new Atom[]{Atom.newAtom(lookupStrings[221]),
                        Atom.newAtom(bar), Atom.newAtom(staff), Atom.newAtom(track),
                        Atom.newAtom(note)});
                }
            } else {
                post(lookupStrings[14]);
            }
        }
    }

    /**
     * Each selected note's XML is sent between two word lists. With an empty selection, only the
     * two lists go out.
     */
    public void getSelectedNoteInfo() {
        if (score != null) {
            try {
                ByteArrayOutputStream ba = new ByteArrayOutputStream();
                PrintWriter pw = new PrintWriter(ba);
                sendWords(1, lookupStrings[252]);

                Enumeration it = score.getSelectionBuffer().elements();
                while (it.hasMoreElements()) {
                    Note n = (Note) it.nextElement();
                    n.writeXML(pw);
                }

                pw.close();
                sendLines(ba);
                sendWords(1, lookupStrings[253]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes one note's XML through the two-argument writeXML between start and end word lists. A
     * write failure is posted and printed.
     */
    private void printNoteXml(Note n) {
        try {
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            PrintWriter pw = new PrintWriter(ba);
            sendWords(1, lookupStrings[97]);
            n.writeXML(pw, false);
            pw.close();
            sendLines(ba);
            sendWords(1, lookupStrings[96]);
        } catch (IOException e) {
            post(lookupStrings[98] + e);
            e.printStackTrace();
        }
    }

    // Looks up a note, posting a message for the first level that can't be found
    private Note findNote(int bar, int staff, int track, int note) {
        // Only the upper bound of the note index is checked before getNote is called.
        if (score != null) {
            Measure m = score.getMeasure(bar);
            if (m != null) {
                Staff s = m.getStaff(staff);
                if (s != null) {
                    Track t = s.getTrack(track);
                    if (t != null) {
                        if (t.size() > note) {
                            return t.getNote(note);
                        } else {
                            post(lookupStrings[41] + note);
                        }
                    } else {
                        post(lookupStrings[40] + track);
                    }
                } else {
                    post(lookupStrings[39] + staff);
                }
            } else {
                post(lookupStrings[42] + bar);
            }
        }
        return null;
    }

    public void getNoteInfo(int bar, int staff, int track, int note) {
        Note n = findNote(bar, staff, track, note);
        if (n != null) {
            printNoteXml(n);
        }
    }
    
    /**
     * Replies with one of two words and the interval count, which is 0 when the note is not a
     * chord.
     */
    public void isChord(int bar, int staff, int track, int note) {
        Note n = findNote(bar, staff, track, note);
        if (n != null) {
            String isChord = lookupStrings[217];
            int numNotes = 0;
            if (n.isChord()) {
                isChord = lookupStrings[219];
                numNotes = n.getIntervals().size();
            }
            outlet(1, new Atom[]{Atom.newAtom(lookupStrings[218]),
                Atom.newAtom(bar), Atom.newAtom(staff), Atom.newAtom(track),
                Atom.newAtom(note), Atom.newAtom(isChord), Atom.newAtom(numNotes)});
        }
    }

    /**
     * The interval must exist in the chord's list; otherwise one of three messages is posted.
     */
    public void getIntervalInfo(int bar, int staff, int track, int note, int intervalIndex) {
        Note n = findNote(bar, staff, track, note);
        if (n != null) {
            if (n.isChord()) {
                Vector v = n.getIntervals();
                if (intervalIndex >= 0 && intervalIndex < v.size()) {
                    n = (Note) v.elementAt(intervalIndex);
                    if (n != null) {
                        printNoteXml(n);
                    } else {
                        post(lookupStrings[23]);
                    }
                } else {
                    post(lookupStrings[21] + intervalIndex);
                }
            } else {
                post(lookupStrings[22]);
            }
        }
    }

    public void getCurrentLocation() {
        if (score != null) {
            int measureNumber = score.getCurrentMeasureNumber();
            int staffNumber = score.getCurrentStaffNumber();
            outlet(1, new Atom[]{Atom.newAtom(lookupStrings[86]),
                Atom.newAtom(measureNumber), Atom.newAtom(staffNumber)});
        }
    }

    /**
     * Both values stay -1 unless a measure and a staff are selected.
     */
    public void getSelectedLocation() {
        if (score != null) {
            int measureNumber = -1;
            int staffNumber = -1;
            if (score.getSelectedMeasure() != null && score.getSelectedStaff() != null) {
                measureNumber =
                        score.getSelectedMeasure().getMeasureIndex();
                staffNumber =
                        score.getSelectedStaff().getStaffIndex();
            }
            outlet(1, new Atom[]{Atom.newAtom(lookupStrings[211]), Atom.newAtom(measureNumber), Atom.newAtom(staffNumber)});
        }
    }

    /**
     * Accepts whatever Double's string constructor parses, so "1e3", "NaN" and " 5 " all count as
     * numbers.
     */
    private boolean isNumber(String s) {
        boolean isNum = true;
        try {
            new Double(s);
        } catch (NumberFormatException e) {
            isNum = false;
        }
        return isNum;
    }       // isNumber

    // Splits the phrase on spaces and sends the words as one list, numbers as doubles
    private void sendWords(int outlet, String phrase) {
        // For example, the phrase "count 3 x" becomes the symbol count, 3.0 and the symbol x. An
        // empty phrase sends an empty list.
        StringTokenizer st = new StringTokenizer(phrase, " ");
        Atom atomArray[] = new Atom[st.countTokens()];
        int loc = 0;
        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            if (isNumber(tok)) {
                double d = new Double(tok).doubleValue();
                atomArray[loc++] = Atom.newAtom(d);
            } else {
                atomArray[loc++] = Atom.newAtom(tok);
            }
        }
        outlet(outlet, atomArray);
    }

    // getStaffInfo bar staff
    public void getStaffInfo(int bar, int staff) {
        // Sends the staff's property XML between start and end word lists that both carry bar and
        // staff.
        if (score != null) {
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            PrintWriter pw = new PrintWriter(ba);

            sendWords(1, lookupStrings[45] + bar + " " + staff);
            Measure m = score.getMeasure(bar);
            Staff s = m.getStaff(staff);
            s.writeStaffPropertiesXML(pw);
            s.closeStaffPropertiesXML(pw);
            pw.close();
            sendLines(ba);
            sendWords(1, lookupStrings[46] + bar + " " + staff);
        }
    }

    /**
     * getMeasureInfo
     *
     * @param bar
     */
    public void getMeasureInfo(int bar) {
        // Sends the measure's property XML between start and end word lists that both carry the
        // bar.
        if (score != null) {
            Measure m = score.getMeasure(bar);

            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            PrintWriter pw = new PrintWriter(ba);

            sendWords(1, lookupStrings[57] + bar);
            m.writeMeasurePropertiesXML(pw);
            m.closeMeasurePropertiesXML(pw);
            pw.close();
            sendLines(ba);
            sendWords(1, lookupStrings[56] + bar);
        }
    }

    // Sends each line of the buffer out of outlet 1
    private void sendLines(ByteArrayOutputStream b) {
        // Each line goes out as one symbol atom. The PrintWriter and the InputStreamReader both
        // use the platform default charset, so the text decodes as it was written.
        BufferedReader br = new BufferedReader(new InputStreamReader(
                new ByteArrayInputStream(b.toByteArray())));
        try {
            String s = br.readLine();
            while (s != null) {

                outlet(1, new Atom[]{Atom.newAtom(s)});

                s = br.readLine();
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Browses a search path from the lookup table for subclasses of five JMSL types. It reports
     * the classes found for four of them on outlet 1 as a tag, a kind word and the class name.
     */
    public void scanForPlugins() {
        ClassBrowser browser = new ClassBrowser();
        browser.addSearchPath(lookupStrings[32]);
        try {
            ClassFinder unaryCopyBufferTransformFinder =
                    new ClassFinder(UnaryCopyBufferTransform.class.getName());
            ClassFinder binaryCopyBufferTransformFinder =
                    new ClassFinder(BinaryCopyBufferTransform.class.getName());
            ClassFinder notePropertiesTransformFinder =
                    new ClassFinder(NotePropertiesTransform.class.getName());
            ClassFinder scoreOperatorFinder =
                    new ClassFinder(ScoreOperator.class.getName());
            ClassFinder instrumentFinder =
                    new ClassFinder(Instrument.class.getName());
            browser.addClassListener(unaryCopyBufferTransformFinder);
            browser.addClassListener(binaryCopyBufferTransformFinder);
            browser.addClassListener(notePropertiesTransformFinder);
            browser.addClassListener(scoreOperatorFinder);
            browser.addClassListener(instrumentFinder);
            browser.browse();

            Vector uctv = unaryCopyBufferTransformFinder.getFoundClasses();
            Vector bctv = binaryCopyBufferTransformFinder.getFoundClasses();
            Vector nptv = notePropertiesTransformFinder.getFoundClasses();
            Vector spov = scoreOperatorFinder.getFoundClasses();

            for (Enumeration e = uctv.elements(); e.hasMoreElements();) {
                String curClass = (String) e.nextElement();
                outlet(1, new Atom[]{Atom.newAtom(lookupStrings[35]),
                    Atom.newAtom(lookupStrings[33]),
                    Atom.newAtom(curClass)});

            }
            for (Enumeration e = bctv.elements(); e.hasMoreElements();) {
                String curClass = (String) e.nextElement();
                outlet(1, new Atom[]{Atom.newAtom(lookupStrings[35]),
                    Atom.newAtom(lookupStrings[36]),
                    Atom.newAtom(curClass)});

            }
            for (Enumeration e = nptv.elements(); e.hasMoreElements();) {
                String curClass = (String) e.nextElement();
                outlet(1, new Atom[]{Atom.newAtom(lookupStrings[35]),
                    Atom.newAtom(lookupStrings[31]),
                    Atom.newAtom(curClass)});
            }
            for (Enumeration e = spov.elements(); e.hasMoreElements();) {
                String curClass = (String) e.nextElement();
                outlet(1, new Atom[]{Atom.newAtom(lookupStrings[35]),
                    Atom.newAtom(lookupStrings[34]),
                    Atom.newAtom(curClass)});
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }    // scanForPlugins

    /**
     * Loads the named class, makes it with its no-argument constructor, and runs it as a command
     * on the score. Any failure, including a missing class or score, is posted with the class
     * name.
     */
    public void execUnaryCopyBufferTransform(String className) {
        try {
            UnaryCopyBufferTransform t =
                    (UnaryCopyBufferTransform) JMSLClassLoader.load(className).newInstance();
            UnaryCopyBufferTransformCommand c =
                    new UnaryCopyBufferTransformCommand(t);
            c.setScore(score);
            score.getEditManager().executeScoreCommand(c);
        } catch (Exception e) {
            post(lookupStrings[89] + className +
                    lookupStrings[37] + e);
            e.printStackTrace();
        }
    }

    public void execBinaryCopyBufferTransform(String className) {
        try {
            BinaryCopyBufferTransform t =
                    (BinaryCopyBufferTransform) JMSLClassLoader.load(className).newInstance();
            BinaryCopyBufferTransformCommand c =
                    new BinaryCopyBufferTransformCommand(t);
            c.setScore(score);
            score.getEditManager().executeScoreCommand(c);
        } catch (Exception e) {
            post(lookupStrings[38] + className +
                    lookupStrings[37] + e);
            e.printStackTrace();
        }
    }

    /**
     * Runs the operator on the score directly rather than as a command, redraws, and posts the
     * operator's result text when it has any.
     */
    public void execScoreOperator(String className) {
        try {
            ScoreOperator t =
                    (ScoreOperator) JMSLClassLoader.load(className).newInstance();
            t.operate(score);
            renderScore();
            if (t.getResultString() != null) {
                post(lookupStrings[310]);
                post(t.getResultString());
            }
        } catch (Exception e) {
            post(lookupStrings[311] + className +
                    lookupStrings[37] + e);
            e.printStackTrace();
        }
    }

    /**
     * Same loading path as the copy-buffer transforms, then the transform runs as a
     * NotePropertiesTransformCommand followed by a render. Failures are posted with the class
     * name.
     */
    public void execNotePropertiesTransform(String className) {
        if (debug) {
            post(lookupStrings[114] + className + ")");
        }
        try {
            Class clazz = JMSLClassLoader.load(className);
            if (clazz == null) {
                post(lookupStrings[113]);
            }
            Object object = clazz.newInstance();
            if (object == null) {
                post(lookupStrings[111]);
            }
            NotePropertiesTransform t = (NotePropertiesTransform) object;
            if (t == null) {
                post(lookupStrings[115]);
            }
            NotePropertiesTransformCommand c = new NotePropertiesTransformCommand(t);
            c.setScore(score);
            score.getEditManager().executeScoreCommand(c);
            renderScore();
        } catch (Exception e) {
            post(lookupStrings[116] + className +
                    lookupStrings[112] + e);
            e.printStackTrace();
        }
    }

    /**
     * Neither undo nor redo renders, and both require a score.
     */
    public void undo() {
        score.getEditManager().undo();
    }

    public void redo() {
        score.getEditManager().redo();
    }


    // Mouse-EditState interface methods
    public boolean isRenderAllowed() {
        return renderAllowed;
    }

    /**
     * Keeps the field and the score's own flag in step. Turning rendering back on draws at once.
     */
    public void setRenderAllowed(boolean subR) {
        renderAllowed = subR;
        if (score != null) {
            score.setRenderAllowed(subR);
        }
        if (subR) {
            renderScore();
        }
    }

    /**
     * Always reports edit mode 0 to the editor.
     */
    public int getEditMode() {
        return 0;
    }

    public void setNumDotsForMouseEntry(int num_dots) {
        dots = num_dots;
    }

    public int getDots() {
        return dots;
    }

    public int getAccidental() {
        return accidental;
    }

    public void setAccidentalForMouseEntry(int accidental) {
        this.accidental = accidental;
    }

    public void setTupletForMouseEntry(int tuplet) {
        this.tuplet = tuplet;
    }

    public int getTuplet() {
        return tuplet;
    }

    /**
     * The duration starts at 2.
     */
    public void setDurationForMouseEntry(int noteToEnter) {
        duration = noteToEnter;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * The note-or-rest choice starts true, so entry defaults to notes.
     */
    public void setNoteElseRestForMouseEntry(boolean noteElseRest) {
        this.noteElseRest = noteElseRest;
    }

    public boolean getNoteElseRest() {
        return noteElseRest;
    }

    /**
     * Both track accessors require an existing score.
     */
    public void setActiveTrackIndexForMouseEntry(int track) {
        score.setCurrentTrackNumber(track);
    }

    public int getActiveTrackIndex() {
        return score.getCurrentTrackNumber();
    }

    // MusicGlyphRendererProxyListener interface
    // Checks the leading word, then sends the remaining words out of outlet 0
    public void notifyRenderMusicGlyph(String s) {
        StringTokenizer st = new StringTokenizer(s, " ");
        // The array holds one atom per word after the header. The header must match a lookup-table
        // word, or the call throws. Numbers become double atoms, so a header followed by "3 note
        // 1.5" sends 3.0, note and 1.5.
        Atom atomArray[] = new Atom[st.countTokens() - 1];
        String header = st.nextToken();
        if (!header.equalsIgnoreCase(lookupStrings[255])) {
            throw new RuntimeException(lookupStrings[254]);
        }
        int loc = 0;
        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            if (isNumeric(tok)) {
                atomArray[loc] = Atom.newAtom(new Double(tok).doubleValue());
            } else {
                atomArray[loc] = Atom.newAtom(tok);
            }
            loc++;
        }
        outlet(0, atomArray);
    }

	private double savedValue = 0.0;
	StemInfoOverrideTransform stemInfoOverrideTransform = new StemInfoOverrideTransform(-1);


	/**
	 * The renderer list is always emptied first, so passing false leaves the score without these
	 * renderers.
	 */
	public void useMusicGlyphRendererProxy(boolean useIt) {
		// replace the score's glyph renderers, optionally with a proxy that reports to this object
		post(lookupStrings[68] + useIt + ")");
		if(score==null) {
			post(lookupStrings[67] + useIt + ")");
			return;
		}
		score.getMusicGlyphRenderers().removeAllElements();
		if(useIt) {
			MusicGlyphRendererProxy mgrp = new MusicGlyphRendererProxy();
			mgrp.addMusicGlyphRendererProxyListener(this);
			score.addMusicGlyphRenderer(mgrp);
		}
	}

	/**
	 * Rebuilding the font list also sends it out of outlet 0.
	 */
	public boolean isMusicFontFound() throws FontFormatException, IOException{

		getInstalledMusicFonts();

		if(installedMusicFonts.size()>0){
			return true;
		}

		return false;

	}


	/** Collect the music fonts installed on this system and send their names to Max.
	 */
	public void getInstalledMusicFonts(){
		installedMusicFonts = new Vector();
		Font[] allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();

		for(int i=0; i<allFonts.length; i++){

			String s = allFonts[i].getFontName();

			if( isMusicFont(s) ){

				installedMusicFonts.addElement(s);

			}
		}

		Atom[] a = new Atom[installedMusicFonts.size()+1];
		a[0] = Atom.newAtom(lookupStrings[102]);

		for(int i=0; i<installedMusicFonts.size(); i++){
			a[i+1] = Atom.newAtom( (String)installedMusicFonts.elementAt(i) );
		}

		outlet(0, a);			

	}

	private boolean isMusicFont(String s){
		boolean test = false;

		for(int i=0; i<musicFontNames.length; i++){

			if( s.equalsIgnoreCase(musicFontNames[i]) ){
				test = true;
				break;
			}

		}

		return test;
	}

	public void handleMusicCurveRendering(boolean useIt) {
		musicCurveRendering = useIt;
		updateMusicCurveRenderer();

	}

	/**
	 * Without a score it only prints a message, and the flag takes effect when createScore calls
	 * this again.
	 */
	private void updateMusicCurveRenderer() {
		if(score!=null) {
			if(musicCurveRendering) {
				score.setMusicCurveRenderer(this);
			}
			else {
				score.setMusicCurveRenderer(null);
			}			
		}
		else System.out.println(lookupStrings[47]);
	}

	// true if the string parses as a number
	private boolean isNumeric(String s)
	{
		boolean b = true;
		try
		{
			new Double(s).doubleValue();
		}
		catch(NumberFormatException e)
		{
			b = false;
		}
		return b;
	}
	
	/** forward a list of strings to Max, convert numbers */
	private void outletStrings(String[] s) {
		// send out each element of the string
		Atom[] a = new Atom[s.length];
		// For example, {"type", "2", "1.5"} becomes the symbol type, 2.0 and 1.5.
		for(int i=0; i<a.length; i++) {
			String str = s[i];
			if(isNumeric(str)) {
				a[i] = Atom.newAtom(new Double(str).doubleValue());
			}
			else a[i] = Atom.newAtom(str);
		}
		outlet(0, a);
	}
	
	/**
	 * Curve-renderer callback. It chooses a branch by the curve type word, reads values from the
	 * table under lookup-table keys, turns them into strings, and lets outletStrings send them to
	 * outlet 0 with numbers restored. An unknown type is posted. Each branch reads only its own
	 * keys.
	 */
	public void draw(Graphics g, String s, Hashtable h) {

		if (s.equalsIgnoreCase(lookupStrings[183])) {
			// Staff-based curve: type, measure, staff, rb, x, y, tempo, accStyle, multi, clef. rb
			// is the table value truncated to an int.
			String x = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[81])).doubleValue()))).toString();
			String y = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[174])).doubleValue()))).toString();
			String tempo = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[199])).doubleValue()))).toString();
			String accStyle = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[165])).doubleValue()))).toString();
			String multi = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[189])).doubleValue()))).toString();
			String rb = (new StringBuilder(String.valueOf((  ((Double)h.get(lookupStrings[188])).intValue()  ) ))).toString();
			Staff st = (Staff)h.get(lookupStrings[185]);

			String staffIndex = (new StringBuilder(String.valueOf(st.getStaffIndex()))).toString();
			String measNum = (new StringBuilder(String.valueOf(st.getMeasure().getMeasureIndex()))).toString();
			String clef = (String)h.get(lookupStrings[168]);
			String outStr[] = {
					s,measNum,staffIndex,rb,x,y,tempo,accStyle,multi,clef};
			outletStrings(outStr);
			return;
		}

		if (s.equalsIgnoreCase(lookupStrings[203])) {
			// Single-note curve: type, measure, staff, track and note of n1, an integer label,
			// then x, y, tempo, accStyle and multi.
			String x = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[81])).doubleValue()))).toString();
			String y = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[174])).doubleValue()))).toString();
			String tempo = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[199])).doubleValue()))).toString();
			String accStyle = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[165])).doubleValue()))).toString();
			String multi = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[189])).doubleValue()))).toString();
			String label = (new StringBuilder(String.valueOf((  ((Double)h.get(lookupStrings[166])).intValue()  )))).toString();
			Note n1 = (Note)h.get(lookupStrings[192]);
			String noteIndex = (new StringBuilder(String.valueOf(n1.getNoteIndex()))).toString();
			String trackIndex = (new StringBuilder(String.valueOf(n1.getTrack().getTrackIndex()))).toString();
			String staffIndex = (new StringBuilder(String.valueOf(n1.getTrack().getStaff().getStaffIndex()))).toString();
			String measNum = (new StringBuilder(String.valueOf(n1.getTrack().getStaff().getMeasure().getMeasureIndex()))).toString();
			String outStr[] = {
					s, measNum, staffIndex, trackIndex, noteIndex, label, x, y, tempo,accStyle,multi};
			outletStrings(outStr);
			return;
		}
        if (s.equalsIgnoreCase(lookupStrings[170]) || s.equalsIgnoreCase(lookupStrings[195])) {
            // Two type words share packNoteInfo's fifteen-field layout.
            outletStrings(packNoteInfo(s,h));
            return;
        }
        if (s.equalsIgnoreCase(lookupStrings[200])) {
			// Sends location of n1, then x and the values under "x" and "y" as y1 and y2, two more
			// values as pitch1 and pitch2, and the type text.
			String x = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[81])).doubleValue()))).toString();
			String y1 = (new StringBuilder(String.valueOf(((Double)h.get("x")).doubleValue()))).toString();
			String y2 = (new StringBuilder(String.valueOf(((Double)h.get("y")).doubleValue()))).toString();
			String pitch1 = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[80])).doubleValue()))).toString();
			String pitch2 = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[83])).doubleValue()))).toString();
			String type = (String)h.get(lookupStrings[82]);
			Note n1 = (Note)h.get(lookupStrings[192]);
			String noteIndex = (new StringBuilder(String.valueOf(n1.getNoteIndex()))).toString();
			String trackIndex = (new StringBuilder(String.valueOf(n1.getTrack().getTrackIndex()))).toString();
			String staffIndex = (new StringBuilder(String.valueOf(n1.getTrack().getStaff().getStaffIndex()))).toString();
			String measNum = (new StringBuilder(String.valueOf(n1.getTrack().getStaff().getMeasure().getMeasureIndex()))).toString();
			String outStr[] = {
					s, measNum, staffIndex, trackIndex, noteIndex, x, y1, y2, pitch1, pitch2, type};
			outletStrings(outStr);
			return;
		}

        if (s.equalsIgnoreCase(lookupStrings[178])) {
			// Like the previous branch but with a single pitch value.
			String x = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[81])).doubleValue()))).toString();
			String y1 = (new StringBuilder(String.valueOf(((Double)h.get("x")).doubleValue()))).toString();
			String y2 = (new StringBuilder(String.valueOf(((Double)h.get("y")).doubleValue()))).toString();
			String pitch1 = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[83])).doubleValue()))).toString();
			String type = (String)h.get(lookupStrings[82]);
			Note n1 = (Note)h.get(lookupStrings[192]);
			String noteIndex = (new StringBuilder(String.valueOf(n1.getNoteIndex()))).toString();
			String trackIndex = (new StringBuilder(String.valueOf(n1.getTrack().getTrackIndex()))).toString();
			String staffIndex = (new StringBuilder(String.valueOf(n1.getTrack().getStaff().getStaffIndex()))).toString();
			String measNum = (new StringBuilder(String.valueOf(n1.getTrack().getStaff().getMeasure().getMeasureIndex()))).toString();
			String outStr[] = {
					s, measNum, staffIndex, trackIndex, noteIndex, x, y1, y2, pitch1, type};
			outletStrings(outStr);
			return;
		}

		if (s.equalsIgnoreCase(lookupStrings[176]) || s.equalsIgnoreCase(lookupStrings[179])) {
			// Two-note curve: both note locations, then x, y1, pitch1, y2 and two flags rendered
			// as true or false text. The value stored under "y" is sent as pitch1.
			String x = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[81])).doubleValue()))).toString();
			String y1 = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[174])).doubleValue()))).toString();
			String y2 = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[165])).doubleValue()))).toString();
			String pitch1 = (new StringBuilder(String.valueOf(((Double)h.get("y")).doubleValue()))).toString();
			String tied = (new StringBuilder(String.valueOf(((Boolean)h.get(lookupStrings[171])).booleanValue()))).toString();
			String cue = (new StringBuilder(String.valueOf(((Boolean)h.get(lookupStrings[186])).booleanValue()))).toString();
			Note n1 = (Note)h.get(lookupStrings[84]);
			String noteIndex1 = (new StringBuilder(String.valueOf(n1.getNoteIndex()))).toString();
			String trackIndex1 = (new StringBuilder(String.valueOf(n1.getTrack().getTrackIndex()))).toString();
			String staffIndex1 = (new StringBuilder(String.valueOf(n1.getTrack().getStaff().getStaffIndex()))).toString();
			String measNum1 = (new StringBuilder(String.valueOf(n1.getTrack().getStaff().getMeasure().getMeasureIndex()))).toString();
			Note n2 = (Note)h.get(lookupStrings[79]);
			String noteIndex2 = (new StringBuilder(String.valueOf(n2.getNoteIndex()))).toString();
			String trackIndex2 = (new StringBuilder(String.valueOf(n2.getTrack().getTrackIndex()))).toString();
			String staffIndex2 = (new StringBuilder(String.valueOf(n2.getTrack().getStaff().getStaffIndex()))).toString();
			String measNum2 = (new StringBuilder(String.valueOf(n2.getTrack().getStaff().getMeasure().getMeasureIndex()))).toString();
			String outStr[] = {
					s, measNum1, staffIndex1, trackIndex1, noteIndex1, measNum2, staffIndex2, trackIndex2, noteIndex2, x, y1, pitch1, y2, tied, cue};
			outletStrings(outStr);
			return;
		}

		if (s.equalsIgnoreCase(lookupStrings[172])) {
			// Measure curve: the type, measure index, x, the value under "x" as y, then width,
			// scale factor and tempo.
			String x = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[81])).doubleValue()))).toString();
			String y = (new StringBuilder(String.valueOf(((Double)h.get("x")).doubleValue()))).toString();
			Measure m = (Measure)h.get(lookupStrings[187]);
			String measCount = (new StringBuilder(String.valueOf(m.getMeasureIndex()))).toString();
			String measWidth = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[193])).doubleValue()))).toString();
			String scaleFactor = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[184])).doubleValue()))).toString();
			String tempo = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[181])).doubleValue()))).toString();
			String outStr[] = {s,measCount,x,y,measWidth,scaleFactor,tempo};
			outletStrings(outStr);
			return;
		}
		if (s.equalsIgnoreCase(lookupStrings[175])) {
			// Staff curve: the type, measure and staff, x, the values under "x" and "y", and a
			// scale factor.
			String x = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[81])).doubleValue()))).toString();
			String y = (new StringBuilder(String.valueOf(((Double)h.get("x")).doubleValue()))).toString();
			String z = (new StringBuilder(String.valueOf(((Double)h.get("y")).doubleValue()))).toString();
			Staff st = (Staff)h.get(lookupStrings[185]);
			String measNum = (new StringBuilder(String.valueOf(st.getMeasure().getMeasureIndex()))).toString();
			String staffIndex = (new StringBuilder(String.valueOf(st.getStaffIndex()))).toString();
			String scaleFactor = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[194])).doubleValue()))).toString();
			String outStr[] = {s,measNum,staffIndex,x,y,z,scaleFactor};
			outletStrings(outStr);
			return;
		}

		if (s.equalsIgnoreCase(lookupStrings[190])) {
			// Two-note curve: both note locations, then x, y, tempo, accStyle and multi.
			String x = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[81])).doubleValue()))).toString();
			String y = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[174])).doubleValue()))).toString();
			String tempo = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[199])).doubleValue()))).toString();
			String accStyle = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[165])).doubleValue()))).toString();
			String multi = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[189])).doubleValue()))).toString();
			Note n1 = (Note)h.get(lookupStrings[84]);
			String noteIndex1 = (new StringBuilder(String.valueOf(n1.getNoteIndex()))).toString();
			String trackIndex1 = (new StringBuilder(String.valueOf(n1.getTrack().getTrackIndex()))).toString();
			String staffIndex1 = (new StringBuilder(String.valueOf(n1.getTrack().getStaff().getStaffIndex()))).toString();
			String measNum1 = (new StringBuilder(String.valueOf(n1.getTrack().getStaff().getMeasure().getMeasureIndex()))).toString();
			Note n2 = (Note)h.get(lookupStrings[79]);
			String noteIndex2 = (new StringBuilder(String.valueOf(n2.getNoteIndex()))).toString();
			String trackIndex2 = (new StringBuilder(String.valueOf(n2.getTrack().getTrackIndex()))).toString();
			String staffIndex2 = (new StringBuilder(String.valueOf(n2.getTrack().getStaff().getStaffIndex()))).toString();
			String measNum2 = (new StringBuilder(String.valueOf(n2.getTrack().getStaff().getMeasure().getMeasureIndex()))).toString();
			String outStr[] = {
					s, measNum1, staffIndex1, trackIndex1, noteIndex1, measNum2, staffIndex2, trackIndex2, noteIndex2, x, y, tempo, accStyle, multi};
			outletStrings(outStr);
			return;
		}

		if (s.equalsIgnoreCase(lookupStrings[201])) {
			// Two-note curve with fourteen values from the table. lpos2 is sent before type and
			// lpos1 after it.
			String x = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[81])).doubleValue()))).toString();
			String y = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[174])).doubleValue()))).toString();
			String z = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[165])).doubleValue()))).toString();
			String pitch1 = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[173])).doubleValue()))).toString();
			String pitch2 = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[204])).doubleValue()))).toString();
			String scaleFactor = (new StringBuilder(String.valueOf(((Double)h.get("y")).doubleValue()))).toString();
			String lpos1 = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[197])).doubleValue()))).toString();
			String lpos2 = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[198])).doubleValue()))).toString();
			String type = (String)h.get(lookupStrings[167]);
			Note n1 = (Note)h.get(lookupStrings[180]);
			String noteIndex1 = (new StringBuilder(String.valueOf(n1.getNoteIndex()))).toString();
			String trackIndex1 = (new StringBuilder(String.valueOf(n1.getTrack().getTrackIndex()))).toString();
			String staffIndex1 = (new StringBuilder(String.valueOf(n1.getTrack().getStaff().getStaffIndex()))).toString();
			String measNum1 = (new StringBuilder(String.valueOf(n1.getTrack().getStaff().getMeasure().getMeasureIndex()))).toString();
			Note n2 = (Note)h.get(lookupStrings[202]);
			String noteIndex2 = (new StringBuilder(String.valueOf(n2.getNoteIndex()))).toString();
			String trackIndex2 = (new StringBuilder(String.valueOf(n2.getTrack().getTrackIndex()))).toString();
			String staffIndex2 = (new StringBuilder(String.valueOf(n2.getTrack().getStaff().getStaffIndex()))).toString();
			String measNum2 = (new StringBuilder(String.valueOf(n2.getTrack().getStaff().getMeasure().getMeasureIndex()))).toString();
			String outStr[] = {
					s, measNum1, staffIndex1, trackIndex1, noteIndex1, measNum2, staffIndex2, trackIndex2, noteIndex2, x, y, z, pitch1, pitch2, scaleFactor, lpos2, type, lpos1};
			outletStrings(outStr);
			return;
		}

        if (s.equalsIgnoreCase(lookupStrings[191])) {
			// Text curves: this branch and the two below send the type, a layer value, the values
			// under "x" and "y", and one text value.
			String layer = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[81])).doubleValue()))).toString();
			String x = (new StringBuilder(String.valueOf(((Double)h.get("x")).doubleValue()))).toString();
			String y = (new StringBuilder(String.valueOf(((Double)h.get("y")).doubleValue()))).toString();
			String tabLabel = (String)h.get(lookupStrings[108]);
			String outStr[] = {s,layer,x,y,tabLabel};
			outletStrings(outStr);
			return;
		}

		if (s.equalsIgnoreCase(lookupStrings[169])) {
			String layer = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[81])).doubleValue()))).toString();
			String x = (new StringBuilder(String.valueOf(((Double)h.get("x")).doubleValue()))).toString();
			String y = (new StringBuilder(String.valueOf(((Double)h.get("y")).doubleValue()))).toString();
			String constructionText = (String)h.get(lookupStrings[20]);
			String outStr[] = {s,layer,x,y,constructionText};
			outletStrings(outStr);
			return;
		}
		if (s.equalsIgnoreCase(lookupStrings[182])) {
			String layer = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[81])).doubleValue()))).toString();
			String x = (new StringBuilder(String.valueOf(((Double)h.get("x")).doubleValue()))).toString();
			String y = (new StringBuilder(String.valueOf(((Double)h.get("y")).doubleValue()))).toString();
			String boundingRectText = (String)h.get(lookupStrings[196]);
			String outStr[] = {s,layer,x,y,boundingRectText};
			outletStrings(outStr);
			return;
		}
		post(lookupStrings[177] + s);
	}
		


    /**
     * Builds an array of strings from the given message and the selection data:
     * the location (measure, staff, track, note) of the start note and of the end note,
     * followed by duration, position, size and class name.
     *
     * @param msg  message placed at the top of the array
     * @param data selection data
     * @return array of strings with location info and music object details
     */
    private String[] packNoteInfo(String msg, Hashtable data) {
        // Values under "x" and "y" become x0 and y0. Both notes must be present in the table.
        String duration = "" + ((Double) data.get(lookupStrings[81])).doubleValue();
        String x0 = "" + ((Double) data.get("x")).doubleValue();
        String y0 = "" + ((Double) data.get("y")).doubleValue();
        String theWidth = "" + ((Double) data.get(lookupStrings[80])).doubleValue();
        String theHeight = "" + ((Double) data.get(lookupStrings[83])).doubleValue();
        String className = (String) data.get(lookupStrings[82]);

        //get Note info from data hash table
        Note startNote = (Note) data.get(lookupStrings[84]);
        String noteIndex = "" + startNote.getNoteIndex();
        String trackIndex = "" + startNote.getTrack().getTrackIndex();
        String staffIndex = "" + startNote.getTrack().getStaff().getStaffIndex();
        String measureIndex = "" + startNote.getTrack().getStaff().getMeasure().getMeasureIndex();

        Note endNote = (Note) data.get(lookupStrings[79]);
        String noteIndex2 = "" + endNote.getNoteIndex();
        String trackIndex2 = "" + endNote.getTrack().getTrackIndex();
        String staffIndex2 = "" + endNote.getTrack().getStaff().getStaffIndex();
        String measureIndex2 = "" + endNote.getTrack().getStaff().getMeasure().getMeasureIndex();

        // Fixed fifteen-slot layout: message, start note location, end note location, duration,
        // x0, y0, width, height, class name.
        String[] atoms = new String[15];
        atoms[0] = msg;
        atoms[1] = measureIndex;
        atoms[2] = staffIndex;
        atoms[3] = trackIndex;
        atoms[4] = noteIndex;
        atoms[5] = measureIndex2;
        atoms[6] = staffIndex2;
        atoms[7] = trackIndex2;
        atoms[8] = noteIndex2;
        atoms[9] = duration;
        atoms[10] = x0;
        atoms[11] = y0;
        atoms[12] = theWidth;
        atoms[13] = theHeight;
        atoms[14] = className;
        return atoms;
    }

    /**
     * Adds a new instrument to the orchestra
     */
    public void addNewMaxScoreInstrumentToOrchestra() {
        // The name uses the instrument's own index, and the instrument goes into the orchestra
        // field, which is the same orchestra as the score's.
        if (score != null) {
            // Create a new instrument
            MaxScoreInstrument ins = new MaxScoreInstrument();
            ins.setMaxScore(this);
            // and add it to the orchestra
            ins.setName(lookupStrings[30] + ins.getInsIndex());
            orchestra.addInstrument(ins);
        }
    }

    /**
     * Set a different instrument for a measure/staff and the following measures.
     */
    public void setInstrument(int insIndex, int measureIndex, int staffIndex) {
        if ((score != null) && (insIndex < score.getOrchestra().size())
                && (measureIndex < score.size()) && (staffIndex < score.getNumStaves())) {
            // set instrument for the given Staff
            score.getMeasure(measureIndex).getStaff(staffIndex)
                    .setInstrumentIndex(insIndex);
            // Tell the Staff that it is locked down.
            score.getMeasure(measureIndex).getStaff(staffIndex)
                    .setInsIndexSetByHand(true);
            // Set instruments for following measures,
            // stopping at the first staff that was set by hand.
            int num = score.size();
            // For example, instrument 2 set at measure 3, with measure 6 already set by hand,
            // changes measures 3, 4 and 5 and leaves measure 6 onward unchanged.
            for (int i = measureIndex + 1; i < num; i++) {
                Staff staff = score.getMeasure(i).getStaff(staffIndex);
                if (staff.getInsIndexSetByHand()) {
                    break;
                }
                staff.setInstrumentIndex(insIndex);
            }
            // The score reapplies staff instrument indexes, then draws through score.render
            // directly.
            score.setInstruments();
            score.render();
        }
    }

    /**
     * Prints info about orchestra and its instruments
     */
    public void dumpOrchestra() {
        if (score != null) {
            // for each instrument
            for (int i = 0; i < score.getOrchestra().size(); i++) {
                // show instr properties
                dumpInstrumentInfo(i);
            }
        }
    }

    /**
     * Sends the orchestra size out of outlet 1
     */
    public void getOrchestraSize() {
        if (score != null) {
            Atom[] ia = new Atom[2];
            ia[0] = Atom.newAtom(lookupStrings[43]);
            ia[1] = Atom.newAtom(score.getOrchestra().size());
            outlet(1, ia);
        }
    }

    /**
     * Sends the instrument index and instrument name out of outlet 1
     *
     * @param insIndex instrument index
     */
    public void getInstrumentName(int insIndex) {
        // Only the upper bound of the index is checked before the name is sent.
        if ((score != null) && insIndex < score.getOrchestra().size()) {
            Atom[] ia = new Atom[3];
            ia[0] = Atom.newAtom(lookupStrings[214]);
            ia[1] = Atom.newAtom(insIndex);
            ia[2] = Atom.newAtom(score.getOrchestra().getInstrument(insIndex).getName() );
            outlet(1, ia);
        }
    }

    /**
     * Sets the name of an instrument
     *
     * @param insIndex instrument index
     * @param insName instrument name
     */
    public void setInstrumentName(int insIndex, String insName) {
        // The new name appears in the score once names are shown, so a render follows.
        if ((score != null) && insIndex < score.getOrchestra().size()) {
            score.getOrchestra().getInstrument(insIndex).setName(insName);
            renderScore();
        }
    }

    /**
     * Sends the instrument index and its transposition value out of outlet 1
     *
     * @param insIndex instrument index
     */
    public void getInstrumentTransposition(int insIndex) {

        // Requires the instrument at insIndex to be a MaxScoreInstrument.
        if (orchestra != null) {
            float transposeValue = (float) ((MaxScoreInstrument) orchestra
                    .getInstrument(insIndex)).getTransposition();
            Atom[] ia = new Atom[3];
            ia[0] = Atom.newAtom(lookupStrings[295]);
            ia[1] = Atom.newAtom(insIndex);
            ia[2] = Atom.newAtom(transposeValue);
            outlet(1, ia);
        }
    }

    /**
     * Adds a rendered message bean to each of the selected notes
     *
     * @param xOffset x offset
     * @param yOffset y offset
     * @param userId  message text
     */
    public void addRenderedMessageToSelectedNotes(double xOffset, double yOffset, String userId) {
        // Every bean gets the same fixed name, unlike the per-location names used for notes,
        // measures and staves. No render is done.
        if (score == null) {
            return;
        }
        if (!score.getSelectionBuffer().isEmpty()) {
            Enumeration e = score.getSelectionBuffer().elements();
            while (e.hasMoreElements()) {
                Note note = (Note) e.nextElement();
                RenderedMessageBean bean = new RenderedMessageBean();
                bean.setMessage(userId);
                bean.setName(lookupStrings[164]);
                bean.setXoffset(xOffset);
                bean.setYoffset(yOffset);
                note.addUserBean(bean);
            }
        }
    }

    /**
     * Removes all rendered message beans from the selected notes
     */
    public void removeAllRenderedMessagesFromSelectedNotes() {
        if (score == null) {
            return;
        }
        if (!score.getSelectionBuffer().isEmpty()) {
            Enumeration e = score.getSelectionBuffer().elements();
            while (e.hasMoreElements()) {
                removeRenderedMessages((Note) e.nextElement());
            }
        }
    }

    /**
     * Convenience method to remove all rendered message beans from a Note
     * @param thisNote JMSL Note
     */
    private void removeRenderedMessages(Note thisNote) {
        // Removes only RenderedMessageBeans from the note's user beans; other beans stay.
        Vector vector = thisNote.getUserBeans();
        removeRenderedBeans(vector);
    }

    /**
     * Removes every RenderedMessageBean from the vector of user beans
     * @param vector vector of user beans
     */
    private void removeRenderedBeans(Vector vector) {
        // copy the elements first, then remove from the vector
        Object objects[] = new Object[vector.size()];
        int i = 0;
        // The loop body is empty; the update clause copies each element into the array.
        for (Enumeration e = vector.elements(); e.hasMoreElements(); objects[i++] = e.nextElement()) ;
        for (int j = 0; j < objects.length; j++) {
            if (objects[j] instanceof RenderedMessageBean) {
                vector.remove(objects[j]);
            }
        }
    }

    /**
     * Adds a rendered message bean to the specified note
     *
     * @param measureIndex: Int,
     * @param staffIndex:   Int,
     * @param trackIndex:   Int,
     * @param noteIndex:    Int,
     */
    public void addRenderedMessageToNote(int measureIndex, int staffIndex, int trackIndex, int noteIndex, double xOffset, double yOffset, String userId) {
        // The bean name is a prefix followed by the location, so indexes 2, 0, 1 and 5 give the
        // prefix followed by 2-0-1-5.
        Note note = findNote(measureIndex, staffIndex, trackIndex, noteIndex);
        if (note != null) {
            RenderedMessageBean bean = new RenderedMessageBean();
            bean.setMessage(userId);
            bean.setName(lookupStrings[71] + measureIndex + "-" + staffIndex + "-" + trackIndex
                    + "-" + noteIndex);
            bean.setXoffset(xOffset);
            bean.setYoffset(yOffset);
            note.addUserBean(bean);
        }
    }

    /**
     * Removes all rendered message beans from the specified note
     *
     * @param measureIndex: Int,
     * @param staffIndex:   Int,
     * @param trackIndex:   Int,
     * @param noteIndex:    Int,
     */
    public void removeAllRenderedMessagesFromNote(int measureIndex, int staffIndex, int trackIndex, int noteIndex) {
        Note note = findNote(measureIndex, staffIndex, trackIndex, noteIndex);
        if (note != null) {
            removeRenderedMessages(note);
        }
    }

    /**
     * Adds a rendered message bean to the specified measure
     * <p/>
     * measureIndex is checked against the score size
     * @param measureIndex measure index in JMSL Score
     * @param xOffset offset along x axis
     * @param yOffset offset along y axis
     * @param userId message text
     */
    public void addRenderedMessageToMeasure(int measureIndex, double xOffset, double yOffset, String userId) {
        // Only the upper bound of the index is checked. The name is a prefix plus the measure
        // index.
        if ((score != null) && measureIndex < score.size()) {
            Measure measure = score.getMeasure(measureIndex);
            RenderedMessageBean bean = new RenderedMessageBean();
            bean.setMessage(userId);
            bean.setName(lookupStrings[207] + measureIndex);
            bean.setXoffset(xOffset);
            bean.setYoffset(yOffset);
            measure.addUserBean(bean);
        }
    }

    /**
     * Removes all rendered message beans from the specified measure
     *
     * @param measureIndex measure index in JMSL Score
     */
    public void removeAllRenderedMessagesFromMeasure(int measureIndex) {
        if ((score != null) && measureIndex < score.size()) {
            Measure measure = score.getMeasure(measureIndex);
            removeRenderedBeans(measure.getUserBeans());
        }
    }

    /**
     * Adds a rendered message bean to the specified staff
     * <p/>
     * measureIndex and staffIndex are checked against the score size
     * @param measureIndex measure index in JMSL Score
     * @param staffIndex staff index in measure
     */
    public void addRenderedMessageToStaff(int measureIndex, int staffIndex, double xOffset, double yOffset, String userId) {
        // Upper bounds are checked for both indexes. The name is a prefix plus measure and staff
        // joined by a dash.
        if ((score != null) && measureIndex < score.size() && staffIndex < score.getNumStaves()) {
            Staff staff = score.getMeasure(measureIndex).getStaff(staffIndex);
            RenderedMessageBean bean = new RenderedMessageBean();
            bean.setMessage(userId);
            bean.setName(lookupStrings[101] + measureIndex + "-" + staffIndex);
            bean.setXoffset(xOffset);
            bean.setYoffset(yOffset);
            staff.addUserBean(bean);
        }
    }

    /**
     * Removes all rendered message beans from the specified staff
     *
     * @param measureIndex measure index in JMSL Score
     * @param staffIndex staff index in measure
     */
    public void removeAllRenderedMessagesFromStaff(int measureIndex, int staffIndex) {
        if ((score != null) && measureIndex < score.size() && staffIndex < score.getNumStaves()) {
            Staff staff = score.getMeasure(measureIndex).getStaff(staffIndex);
            removeRenderedBeans(staff.getUserBeans());
        }
    }

    /**
     * Prints a fixed message to standard output
     */
    public static void main(String args[]) {
        System.out.println(lookupStrings[284]);
    }

    public void notifySelectionBuffer(boolean b) {
        notifyOnSelection = b;
    }


    /**
     * Selection-buffer listener callback. When enabled, it sends the selected location and then
     * one position message per selected note.
     */
    public void selectionBufferNotify(Score s) {
        if (notifyOnSelection) {
            this.getSelectedLocation();
            getNotePosition();
        }
    }

    /**
     * Package-level static accessors: they let other classes in this package reach private state
     * of a given instance.
     */
    static void setBeatOffset(MaxScore maxScore, double beatOffset) {
        maxScore.beatOffset = beatOffset;
    }
    static void setSequenceDumping(MaxScore maxScore, boolean dumping) {
        maxScore.sequenceDumping = dumping;
    }
    static void sendWords(MaxScore maxScore, int outlet, String phrase) {
        maxScore.sendWords(outlet, phrase);
    }
    static Score getScore(MaxScore maxScore) {
        return maxScore.score;
    }
    static void setSendingToMax(MaxScore maxScore, boolean sending)
    {
        maxScore.sendingToMax = sending;
    }
    /**
     * The array returned is the one decode changes in place. A one-character string is XORed with
     * '{' here before decode applies its own key.
     */
    private static char[] toChars(String s) {
        char[] lookupChars = s.toCharArray();
        // a single character gets the same key as the fifth position
        if (lookupChars.length == 1) {
            lookupChars[0] ^= '{';
        }
        return lookupChars;
    }
    /**
     * XORs each character in place with a key picked by its index modulo 5, then returns the
     * interned string. Index 0 uses 'Z', 1 'I', 2 '\004', 3 'G' and 4 '{'.
     */
    private static String decode(char[] lookupChars)
    {
        for(int i = 0; i < lookupChars.length; i++)
            lookupChars[i] ^= i % 5 != 2 ? i % 5 != 3 ? i % 5 != 1 ? i % 5 != 0 ? '{' : 'Z' : 'I' : 'G' : '\004';
        return (new String(lookupChars)).intern();
    }
}
