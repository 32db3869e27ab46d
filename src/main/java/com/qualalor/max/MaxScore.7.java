package com.qualalor.max;

import com.cycling74.max.Atom;
import com.cycling74.max.MaxObject;
import com.softsynth.jmsl.MusicShape;
import com.softsynth.jmsl.ParallelCollection;
import com.softsynth.jmsl.score.EditStateProvider;
import com.softsynth.jmsl.score.Measure;
import com.softsynth.jmsl.score.MusicCurveRenderer;
import com.softsynth.jmsl.score.MusicGlyphRendererProxyListener;
import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.Orchestra;
import com.softsynth.jmsl.score.Score;
import com.softsynth.jmsl.score.ScoreLayoutListener;
import com.softsynth.jmsl.score.SelectionBufferListener;
import com.softsynth.jmsl.score.Staff;
import com.softsynth.jmsl.score.Tempo;
import com.softsynth.jmsl.score.Track;
import com.softsynth.jmsl.score.justify.Justifier;
import com.softsynth.jmsl.score.transcribe.BeatDivisionScheme;
import com.softsynth.jmsl.score.transcribe.BeatDivisionSchemeList;
import com.softsynth.jmsl.score.transcribe.ElementMissedException;
import com.softsynth.jmsl.score.transcribe.SearchPathListExpansionException;
import com.softsynth.jmsl.score.transcribe.TempoTimeSignatureHolder;
import com.softsynth.jmsl.score.transcribe.Transcriber;
import com.softsynth.jmsl.score.transcribe.TranscriberListener;
import com.softsynth.jmsl.score.transforms.RestToggleTransform;
import com.softsynth.jmsl.score.transforms.StemInfoOverrideTransform;
import com.softsynth.jmsl.util.TimeSignature;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Vector;

public class MaxScore extends MaxObject implements TranscriberListener, EditStateProvider, MusicGlyphRendererProxyListener, MusicCurveRenderer, ScoreLayoutListener, SelectionBufferListener {

	static String scoreName;
  private Score score;
  private double maxClockOrigin = 0;

  private Orchestra orchestra;
	private RestToggleTransform restToggle;

  private boolean enabled = true;
  private boolean modified = false;

  StemInfoOverrideTransform stemOverride = new StemInfoOverrideTransform(-1);

	// Music shapes
	private ParallelCollection capturedShapes;

  private boolean recordingInput = false;
  private boolean bufferNotified = false;

  public void printCapture() {
    post(lookupStrings[260]);
    for (int i = 0; i < capturedShapes.size(); i++) {
      MusicShape ms = (MusicShape) capturedShapes.get(i);
      // Empty slots in the collection are skipped, but the printed index still counts them.
      if (ms == null) {
        continue;
      }
      post(lookupStrings[257] + i + lookupStrings[259] + ms.getName() + ")");
      for (int j = 0; j < ms.size(); j++) {
        double[] pt = ms.get(j);
        String ptString = "";
        for (int k = 0; k < pt.length; k++) {
          ptString += pt[k];
          // The separator goes between values, never after the last one.
          if (k < pt.length - 1) {
            ptString += lookupStrings[62];
          }
        }
        post(j + lookupStrings[258] + ptString);
      }
    }
  }

  /**
   * Sets the flag that transcribe reads to decide whether captured times are shifted so the
   * earliest one becomes zero.
   */
  public void shiftCapturedTimeStampsToZero(boolean enable) {
    recordingInput = enable;
  }

	/**
	 * Sets the flag that transcribe hands to setExtendLastHoldTime.
	 */
	public void extendHoldTimeOfLastNote(boolean notify) {
		bufferNotified = notify;
	}

	/**
	 * Clipping is switched off for the whole transcription, so every early return has to switch it
	 * back on before leaving.
	 */
	public void transcribe() {
	  MusicShape.setClippingEnabled(false);
	  if(capturedShapes == null || capturedShapes.size() == 0) {
	    post(lookupStrings[75]);
			MusicShape.setClippingEnabled(true);
	    return;
	  }
		// A value of -1 means no current measure or staff is set, so there is no place to write
		// notes.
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
		trans.setExtendLastHoldTime(bufferNotified);
		trans.setScore(score);
		trans.addTranscriberListener(this);

    double earliestTimeStamp = Double.MAX_VALUE;

    Vector tsHolder = new Vector();
    // Collects tempo and time signature from the current measure to the end of the score, one
    // holder per measure, in measure order.
    for(int i = curMeasure;i<score.size();i++) {
      Measure m = score.getMeasure(i);

			// Get current time sigs and tempos if any
			TimeSignature ts = m.getTimeSig();
			Tempo t = m.getTempo();
			tsHolder.addElement(new TempoTimeSignatureHolder(t,ts));
    }
    trans.setTempoTimeSignatures(tsHolder);

    for(int i=0;i<capturedShapes.size();i++) {
      // Takes the smallest dimension-0 value of the first element across all captured shapes; the
      // shift below uses this value.
      earliestTimeStamp = Math.min(earliestTimeStamp,((MusicShape)capturedShapes.get(i)).get(0, 0));
    }

    for(int i=0;i<capturedShapes.size();i++) {
      // Works on a clone, so hold-time calculation and the time shift leave the captured shapes
      // unchanged and transcribe can run again on the same input.
      MusicShape ms = (MusicShape)(((MusicShape)capturedShapes.get(i)).clone());
      new HoldTimeCalculator().calculateHoldTimes(ms);
      if (recordingInput) {
        // Shifts dimension 0 of every element by minus the earliest start, so starts of 2.5 and
        // 3.0 become 0.0 and 0.5; the same offset is used for every shape, which keeps the parts
        // aligned.
        ms.transpose(-earliestTimeStamp,0,ms.size()-1,0);
      }
      // Each shape starts over at the same measure, so all shapes begin together on consecutive
      // staves.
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
				// The staff advances even when transcription threw, so one failing shape does not
				// shift the following shapes onto the wrong staves.
				++curStaff;
			} else{
       System.out.println(lookupStrings[76] + curStaff + lookupStrings[73] + i);
      }
		}

    // Renders once after all shapes are in, not once per shape.
    renderScore();
		MusicShape.setClippingEnabled(true);
	}

  /**
   * These are static calls on BeatDivisionSchemeList and do not depend on this object's score.
   */
  public void clearBeatDivisionSchemeList() {
    BeatDivisionSchemeList.removeAllBeatDivisionSchemes();
  }

  public void beatDivisionSchemeListDefaultSetup() {
    BeatDivisionSchemeList.defaultSetup();
  }

  private void addDivisionScheme(double span, int subdivisions, int minRequired, double minTimeSpan, boolean conformToBeat) {
    BeatDivisionScheme scheme = new BeatDivisionScheme();
    scheme.setTimeSpan(span);
    scheme.setMinTimeSpan(minTimeSpan);
    scheme.setMinRequired(minRequired);
    scheme.setNumberOfDivisions(subdivisions);
    scheme.setConformToBeat(conformToBeat);
    BeatDivisionSchemeList.addBeatDivisionScheme(scheme);
  }

  public void addBinaryBeatDivisionScheme(double span, int subdivisions) {
    if (!isValidBeatDivision(subdivisions)) {
      throw new RuntimeException(lookupStrings[17] + subdivisions);
    }
    // Minimum time span is one subdivision, so span 1.0 with 4 subdivisions gives 0.25; the scheme
    // conforms to the beat.
    addDivisionScheme(span,subdivisions,0,span/subdivisions,true);
  }

  /**
   * Tuplet divisions must not be 2, 4, 8 or 16, and minRequired may not exceed divisions; the
   * scheme uses the whole span as its minimum and does not conform to the beat.
   */
  public void addTupletBeatDivisionScheme(double span, int divisions, int minRequired) {
    if (isValidBeatDivision(divisions)) {
      throw new RuntimeException(lookupStrings[210] + divisions);
    }
    if (minRequired > divisions) {
      throw new RuntimeException(lookupStrings[209] + minRequired + lookupStrings[208] + divisions);
    }
    addDivisionScheme(span,divisions,0,span,false);
  }

  /**
   * Only 2, 4, 8 and 16 count as binary divisions.
   */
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
    Atom[] a = {Atom.newAtom(lookupStrings[313]),Atom.newAtom(m),Atom.newAtom(st),Atom.newAtom(tr),Atom.newAtom(index)};
    outlet(3,a);
	}

  public void notifyCarriedOverMusicShape(Score score, int index, MusicShape shape) {
  }

  public void setCurrentMeasureStaffToSelectedMeasureStaff() {
		if(score != null) {
      // Needs a selected measure and staff to exist whenever a score is present.
      score.setCurrentMeasureNumber(score.getSelectedMeasure().getMeasureIndex());
      score.setCurrentStaffNumber(score.getSelectedStaff().getStaffIndex());
		}
	}

	/**
	 * The show and set methods below do nothing without a score, and they re-render after each
	 * change.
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
		if (score != null) {
			// Spacing is set and read on measure 0's staff only; the staff index is not
			// range-checked.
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
			String s = "" + score.getMeasure(0).getStaff(staffIndex).getSpaceAbove() + " " + score.getMeasure(0).getStaff(staffIndex).getSpaceBelow();
			// Outlet 1 gets the tag, the staff index, the space above, then the space below.
			Atom[] a = new Atom[] {Atom.newAtom(lookupStrings[312]), Atom.newAtom(staffIndex), Atom.newAtom(score
					.getMeasure(0).getStaff(staffIndex).getSpaceAbove()), Atom.newAtom(score.getMeasure(0).getStaff(staffIndex)
					.getSpaceBelow())};
			outlet(1, a);
		}
	}

	public void setMeasureWidth(int measure, int width) {
		if (score != null) {
			score.getMeasure(measure).setWidth(width);
			// Marks the width as hand-set, along with the new value.
			score.getMeasure(measure).setWidthSetByHand(true);
			renderScore();
		}
	}

	public void setMeasureText(int measure, String txt) {
		if (score != null) {
			// A measure index at or past the score size is ignored without a message.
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
			sendWords(1, lookupStrings[304] + score.getScoreLayoutManager().getZoom());
		}
	}

	public void getMeasureWidth(int measure) {
		if (score != null) {
			sendWords(1, lookupStrings[296] + measure + " " + score.getMeasure(measure).getWidth());
		}
	}

	public void realignMeasure(int measure) {
		if (score != null) {
			score.getMeasure(measure).realign();
			renderScore();
		}
	}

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
			Atom[] a = {Atom.newAtom(lookupStrings[278]), Atom.newAtom(score.getTopMargin())};
			outlet(1, a);
		}
	}

	public void getScoreBottomMargin() {
		if (score != null) {
			Atom[] a = {Atom.newAtom(lookupStrings[262]), Atom.newAtom(score.getBottomMargin())};
			outlet(1, a);
		}
	}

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

	public void getDrawingAnchor(Atom[] argv) {
		if (score != null) {
			// The argument count picks the anchor: four ints give a note, two give a staff, one
			// gives a measure; any other shape of input only posts a message.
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

	private void reportNoteAnchor(int measureIndex, int staffIndex, int partIndex, int noteIndex) {
		Note note = findNote(measureIndex, staffIndex, partIndex, noteIndex);
		// Nothing is sent when no such note is found.
		if (note == null) {
			return;
		}
		Point2D a = note.getDrawingAnchor();
		Atom[] atoms = {Atom.newAtom(lookupStrings[110]), Atom.newAtom(measureIndex), Atom.newAtom(staffIndex), Atom.newAtom(partIndex),
				Atom.newAtom(noteIndex), Atom.newAtom(a.getX()), Atom.newAtom(a.getY())};
		outlet(1, atoms);
	}

	private void reportStaffAnchor(int measureIndex, int staffIndex) {
		// Indices at or past the measure or staff count are ignored without output.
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

	public void setDurationalSpacingBase(double base) {
		// Only values from 0.0 to 1.0 inclusive are accepted; anything else leaves the base
		// unchanged and prints an error.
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

	public void getNoteLevel() {
		if (score != null) {
			// Sends one message per selected note; an empty selection posts a message instead.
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

}
