package com.qualalor.max;

import com.cycling74.max.Atom;
import com.cycling74.max.MaxObject;
import com.softsynth.jmsl.score.DeleteCommand;
import com.softsynth.jmsl.score.EditStateProvider;
import com.softsynth.jmsl.score.MusicCurveRenderer;
import com.softsynth.jmsl.score.MusicGlyphRendererProxyListener;
import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NoteFactory;
import com.softsynth.jmsl.score.Score;
import com.softsynth.jmsl.score.ScoreLayoutListener;
import com.softsynth.jmsl.score.SelectionBufferListener;
import com.softsynth.jmsl.score.transcribe.TranscriberListener;
import com.softsynth.jmsl.score.transforms.AutoBeamTransform;
import com.softsynth.jmsl.score.transforms.BeamTransform;
import com.softsynth.jmsl.score.transforms.CrescTransform;
import com.softsynth.jmsl.score.transforms.GlissTransform;
import com.softsynth.jmsl.score.transforms.LyricLevelTransform;
import com.softsynth.jmsl.score.transforms.NoteheadVisibleTransform;
import com.softsynth.jmsl.score.transforms.OctavaTransform;
import com.softsynth.jmsl.score.transforms.RestToggleTransform;
import com.softsynth.jmsl.score.transforms.SlurTransform;
import com.softsynth.jmsl.score.transforms.StemInfoOverrideTransform;
import com.softsynth.jmsl.score.transforms.StemVisibilityTransform;
import java.awt.Color;
import java.util.Enumeration;

/**
 * A Max external wrapping a JMSL Score. Most edit methods act on every Note in the score's
 * selection buffer. They do nothing when there is no score, and post a message when the selection
 * is empty.
 */
public class MaxScore extends MaxObject implements TranscriberListener, EditStateProvider,
        MusicGlyphRendererProxyListener, MusicCurveRenderer, ScoreLayoutListener, SelectionBufferListener
{
    /**
     * Static, so this one value is shared by every MaxScore instance in the running Java VM.
     */
    static String scoreName;
    private Score score;
    private double maxClockOrigin = 0.0;

    private RestToggleTransform restToggle;
    private boolean enabled = true;
    private boolean modified = false;

    /**
     * These four transforms are created once per object and reused on every call, so each keeps
     * its constructor argument for its whole life.
     */
    StemInfoOverrideTransform stemUpOverride = new StemInfoOverrideTransform(1);
    StemInfoOverrideTransform stemDownOverride = new StemInfoOverrideTransform(2);
    StemInfoOverrideTransform stemAutoOverride = new StemInfoOverrideTransform(0);
    StemInfoOverrideTransform stemOverride = new StemInfoOverrideTransform(-1);

    public void setAccPref(String preference)
    {

        if (score != null && !score.getSelectionBuffer().isEmpty())
        {
            for (Enumeration e = score.getSelectionBuffer().elements(); e
                    .hasMoreElements();)
            {
                // Selection buffer elements are cast to Note. Any other element type would throw
                // ClassCastException.
                Note n = (Note) e.nextElement();

                // The two names map to preference codes 1 and 0. Any other name leaves the notes
                // unchanged, but the score is still re-rendered.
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

    public void setMark(Atom[] args)
    {
        // args must hold at least one atom, or this throws ArrayIndexOutOfBoundsException. Float
        // atoms match neither branch and are ignored without a message.
        if (args[0].isString())
        {
            applyMarkByName(args[0].getString());
        }
        else if (args[0].isInt())
        {
            applyMark(atomToInt(args[0]));
        }

    }

    private void applyMark(int mark)
    {
        if (score != null && !score.getSelectionBuffer().isEmpty())
        {
            for (Enumeration e = score.getSelectionBuffer().elements(); e
                    .hasMoreElements();)
            {
                Note note = (Note) e.nextElement();

                // Rests are skipped, so a numeric mark lands only on pitched notes in the
                // selection.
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
            // An unrecognized name is posted as a message but still falls through to the loop
            // below, so mark code 0 is then added to every selected note.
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
            else
                post(lookupStrings[233] + markName);

            for (Enumeration e = score.getSelectionBuffer().elements(); e
                    .hasMoreElements();)
            {
                // Unlike applyMark, this loop does not skip rests, so named marks are added to
                // rests as well.
                Note note = (Note) e.nextElement();

                note.addMark(mark);
            }
            renderScore();
        }
        else
            post(lookupStrings[9]);

    }

    public void setDynamic(String levelName)
    {
        if (score != null && !score.getSelectionBuffer().isEmpty())
        {
            // As with marks, an unknown level name is posted but level 0 is still applied to every
            // selected note.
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

    public void setPitch(float value)
    {

        if (score != null && !score.getSelectionBuffer().isEmpty())
        {
            for (Enumeration e = score.getSelectionBuffer().elements(); e
                    .hasMoreElements();)
            {
                Note note = (Note) e.nextElement();
                // Each note is updated right after its pitch changes and before renderScore, so
                // the redraw sees the new value.
                note.setPitchData(value);
                NoteFactory.update(note);

            }
            renderScore();
        }
        else
            post(lookupStrings[9]);
    }

    public void setDuration(float value)
    {

        if (score != null && !score.getSelectionBuffer().isEmpty())
        {
            for (Enumeration e = score.getSelectionBuffer().elements(); e
                    .hasMoreElements();)
            {

                Note note = (Note) e.nextElement();

                // Duration is handled the same way as pitch: update each note first, then render
                // once after the loop.
                note.setDurationData(value);
                NoteFactory.update(note);
            }
            renderScore();
        }
        else
            post(lookupStrings[9]);
    }

    public void setAmplitude(float value)
    {

        if (score != null && !score.getSelectionBuffer().isEmpty())
        {
            for (Enumeration e = score.getSelectionBuffer().elements(); e
                    .hasMoreElements();)
            {

                Note note = (Note) e.nextElement();

                // Velocity data changes without a redraw; the notation is left as it was.
                note.setVelData(value);
                // Does not render
            }

        }
        else
            post(lookupStrings[9]);
    }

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

    public void setSelectionBufferNoteColor(int red, int green, int blue)
    {
        if (score != null)
        {
            // java.awt.Color throws IllegalArgumentException if any component is outside 0..255.
            Color color = new Color(red, green, blue);
            // Unlike the other setters, this runs even when the selection is empty and posts
            // nothing. It also calls score.render() directly instead of renderScore().
            score.getSelectionBuffer().setColorOfSelectedNotes(color);
            score.render();
        }
    }

    public void setNoteheadColor(int red, int green, int blue)
    {
        if (score != null && !score.getSelectionBuffer().isEmpty())
        {
            Color color = new Color(red, green, blue);

            for (Enumeration e = score.getSelectionBuffer().elements(); e
                    .hasMoreElements();)
            {
                Note note = (Note) e.nextElement();
                // Rests keep their colour; only pitched notes in the selection are recoloured.
                if (!note.isRest())
                    note.setNoteheadColor(color);
            }
            renderScore();
        }
        else
            post(lookupStrings[9]);
    }

    public void delete()
    {
        if (score != null)
        {
            // Deletion goes through the edit manager as a score command, not by removing notes
            // here. The score is then re-rendered.
            DeleteCommand del = new DeleteCommand();
            del.setScore(score);
            score.getEditManager().executeScoreCommand(del);
            score.render();
        }
    }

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
            // Score.auxCopyBuffer1 is reached through the class, so it is static and shared by
            // every MaxScore instance.
            score.getEditManager().copy(Score.auxCopyBuffer1);
        }
    }

    public void copyToAux2()
    {
        if (score != null)
        {
            // Score.auxCopyBuffer2 is likewise static and shared across instances.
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
                    // Grace notes are attached only to non-rest notes. A null score returns
                    // silently, while an empty selection posts a different message from the one
                    // used by the setters.
                    if (!note.isRest())
                        note.addGraceNote(duration, attack, release, level,
                                onset, graceType, fermata, tie, tremolo, dots);
                }
                renderScore();
            }
        }
    }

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
                    // Grace notes are removed from every selected element, rests included.
                    note.removeAllGraceNotes();
                }
                renderScore();
            }
        }
    }

    public void noteStemVisibilityTransform(boolean flag)
    {
        // The transform methods share one pattern. A null score is ignored silently, an empty
        // selection posts a message, and otherwise one transform is applied to the selection.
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

    public void beamTransform()
    {
        // This message is posted on every call, before the null and selection checks.
        post(lookupStrings[48]);
        if (score != null)
        {
            if (score.getSelectionBuffer().isEmpty())
                post(lookupStrings[2]);
            else
                applyTransform(new BeamTransform());
        }
    }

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

    public void overrideStemDirection(String direction)
    {
        // Null score and empty selection share one message here, unlike the transform methods
        // above, which stay silent when there is no score.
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

}
