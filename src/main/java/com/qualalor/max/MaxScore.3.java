package com.qualalor.max;

import com.cycling74.max.Atom;
import com.cycling74.max.MaxObject;
import com.softsynth.jmsl.DimensionNameSpace;
import com.softsynth.jmsl.Instrument;
import com.softsynth.jmsl.MusicShape;
import com.softsynth.jmsl.score.Clef;
import com.softsynth.jmsl.score.DeleteStaffCommand;
import com.softsynth.jmsl.score.EditManager;
import com.softsynth.jmsl.score.EditStateProvider;
import com.softsynth.jmsl.score.InsertStaffCommand;
import com.softsynth.jmsl.score.KeySignature;
import com.softsynth.jmsl.score.Measure;
import com.softsynth.jmsl.score.MusicCurveRenderer;
import com.softsynth.jmsl.score.MusicGlyphRendererProxyListener;
import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NoteFactory;
import com.softsynth.jmsl.score.Orchestra;
import com.softsynth.jmsl.score.Score;
import com.softsynth.jmsl.score.ScoreLayoutListener;
import com.softsynth.jmsl.score.ScorePrinter;
import com.softsynth.jmsl.score.ScoreXMLLoader;
import com.softsynth.jmsl.score.SelectionBufferListener;
import com.softsynth.jmsl.score.Staff;
import com.softsynth.jmsl.score.Track;
import com.softsynth.jmsl.score.midi.WriteScoreMidiFile;
import com.softsynth.jmsl.score.transcribe.TranscribeMidiFile;
import com.softsynth.jmsl.score.transcribe.TranscriberListener;
import com.softsynth.jmsl.score.util.AutoBeamer;
import com.softsynth.jmsl.score.util.LilyPondWriter;
import com.softsynth.jmsl.score.util.MusicXMLWriter;
import com.softsynth.jmsl.util.FilenameTool;
import com.softsynth.jmsl.util.TimeSignature;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

/**
 * Max external that owns one JMSL Score and exposes editing, file import/export and query
 * messages; query replies go to outlet 1, and layout size after a load goes to outlet 0. Every
 * editing message does nothing while no score is loaded.
 */
public class MaxScore extends MaxObject implements TranscriberListener,
		EditStateProvider, MusicGlyphRendererProxyListener,
		MusicCurveRenderer, ScoreLayoutListener,
		SelectionBufferListener {
	private Score score;
	private double maxClockOrigin = 0.0;
	private double realTimeOrigin = 0.0;
	private boolean enabled = true;
	private boolean modified = false;
	private boolean autoRender = true;
	private boolean dirty = false;
 
	private static int scoreCount;
	static String scoreName;
	private Orchestra orchestra;

	/**
	 * Sends a start marker, then the XML of measures measureStart to measureStart + measureCount -
	 * 1, then an end marker. Indexes at or past score.size() are reported and skipped, so the end
	 * marker is always sent.
	 */
	public void dumpScore(int measureStart, int measureCount) {
		if (score != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintWriter writer = new PrintWriter(baos);
			sendWords(1, lookupStrings[280] + measureStart + " " + measureCount);
			for (int i = 0; i < measureCount; i++) {
				int m = i + measureStart;
				if (m < score.size()) {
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
			// The PrintWriter buffers internally, so it must be closed (flushed) before baos is
			// read, or the tail of the XML would be lost.
			writer.close();
			sendLines(baos);
			sendWords(1, lookupStrings[281] + measureStart + " "
					+ measureCount);
		}
	}

	/**
	 * A bare name with no parent directory is resolved against the directory given by a system
	 * property; any path with a directory part is used as given.
	 */
	private File resolveFile(String filename) {
		File file = new File(filename);
		if (file.getParentFile() == null) {
			File userDirectory = new File(System.getProperty(lookupStrings[29]));
			file = new File(userDirectory, filename);
		}
		return file;
	}

	private File resolveFileWithExtension(String filename, String extension) {
		return resolveFile(FilenameTool.appendIfNeeded(filename, extension));
	}

	public void saveScore(String filename) {
		File scoreFile = resolveFileWithExtension(filename, lookupStrings[0]);
		try {
			PrintWriter writer = new PrintWriter(new BufferedOutputStream(
					new FileOutputStream(scoreFile)));
			score.writeXML(writer);
			writer.close();
			post(lookupStrings[1] + scoreFile.getAbsolutePath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The canvas has to be built and handed to the loader before loadXML, and the edit state
	 * provider and layout listeners are attached only after the new score exists. Any
	 * NullPointerException during loading is reported rather than thrown.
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
			score = loader.loadXML(correctedFileName);
			score.getEditManager().setEditStateProvider(this);
			// The canvas is resized to the loaded layout, and the same width and height go out of
			// outlet 0 before the canvas is told it is ready.
			sc.setCanvasSize(score.getLayoutWidth(),score.getLayoutHeight());
			outlet(0, new Atom[] {Atom.newAtom(lookupStrings[80]), Atom.newAtom(score.getLayoutWidth())});
			outlet(0, new Atom[] {Atom.newAtom(lookupStrings[83]), Atom.newAtom(score.getLayoutHeight())});
			sc.notifyReady();

			// scan for beans of interest
			orchestra = score.getOrchestra();
			// Loaded instruments of type MaxScoreInstrument get a back-reference to this object.
			// If the file had no orchestra, an empty one is attached, so later code can rely on a
			// non-null orchestra.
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

			for (int i = 0; i < score.getUserBeans().size(); i++) {
				Object bean = score.getUserBeans().elementAt(i);
				if (bean instanceof MaxScoreRenderedMessageListener) {
					((MaxScoreRenderedMessageListener) bean)
							.setMaxScore(this);
					System.out.println(lookupStrings[248]);
				}
			}

			// The font is loaded before the first render.
			loadMusicFont();
			score.addScoreLayoutListener(this);
			score.getEditManager().addSelectionBufferListener(this);
			renderScore();
			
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
		// Rendering is switched off for the export. Here it is restored only if the export throws;
		// on success it stays off.
		autoRender = false;
		File file = resolveFile(filename);
		String correctedFileName = file.getAbsolutePath();
		try {
			post(lookupStrings[28] + correctedFileName);
			// The stop hook is registered on the score collection before the write starts.
			ScoreStopHook hook = new ScoreStopHook(this);
			score.getScoreCollection().addStopPlayable(hook);
			WriteScoreMidiFile writeMidi = new WriteScoreMidiFile();
			writeMidi.setScore(score);
			writeMidi.write(correctedFileName);
		} catch (Exception e) {
			e.printStackTrace();
			autoRender = true;
		}

	}

	/**
	 * The transcriber receives the canvas before transcribing, but the canvas can only be built
	 * afterwards because its size comes from the transcribed score.
	 */
	public void transcribeMIDIFile(String filename) {
		File file = resolveFile(filename);
		String correctedFileName = file.getAbsolutePath();
		try {
			post(lookupStrings[215] + correctedFileName);
			MaxScoreCanvas sc = new MaxScoreCanvas();
			TranscribeMidiFile writeMidi = new TranscribeMidiFile(
					correctedFileName);
			writeMidi.setScoreCanvas(sc);

			score = writeMidi.transcribe();
			sc.setMaxScore(this);
			sc.build(score.getLayoutWidth(), score.getLayoutHeight());
			score.getEditManager().setEditStateProvider(this);

			// One instrument is created per staff of the transcribed score.
			createInstruments(score.getNumStaves());
			sc.setCanvasSize(score.getLayoutWidth(), score.getLayoutHeight());
			sc.notifyReady();
			
			renderScore();
			outlet(1, new Atom[] { Atom.newAtom(lookupStrings[216]),
					Atom.newAtom(score.size()) });

			// The size is set after rendering, so it replaces the layout size used to build the
			// canvas.
			this.setScoreSize(1024, 800);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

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

	public void saveLilyPond(String filename) {
		if (score != null) {
			File file = resolveFileWithExtension(filename, lookupStrings[154]);
			     // The title is the file name up to its first dot, e.g. "song.v2.ly" becomes
			     // "song". Title and author are only printed and are not passed to the writer.
			     String title = file.getName();
			     if( title.indexOf( "." ) != -1 ) {
			         title = title.substring( 0,title.indexOf( "." ) );
			     }
			     // resolveFile always yields a file with a parent directory, so getParentFile is
			     // non-null here.
			     String authorString = file.getParentFile().getAbsolutePath();
			     System.out.println(lookupStrings[152] + title + lookupStrings[156] + authorString);
			try {
				LilyPondWriter writer = new LilyPondWriter(score, file);
				writer.write();
				post(lookupStrings[157] + file.getAbsolutePath());
				// Both warnings can apply, so their texts are concatenated; nothing is posted when
				// neither applies.
				String errorString = "";
				if (writer.durationErrorsInScore()) {
					errorString = lookupStrings[153];
				}
				if (writer.unbalancedRepeatsErrorsInScore()) {
					errorString += lookupStrings[155];
				}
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

	public void print() {
		String hf = System.getProperty(lookupStrings[60]);
		// Printing runs only when the system property value does not contain the given substring;
		// otherwise the value is posted instead.
		if (hf.indexOf(lookupStrings[162]) == -1) {
			ScorePrinter printer = new ScorePrinter();
			printer.handlePrint(score);
		} else {
			post(lookupStrings[163] + hf);
		}
	}

	/**
	 * The measure is selected first because the edit manager deletes the selected measure. The
	 * overload without an index acts on whatever is already selected.
	 */
	public void deleteMeasure(int index) {
		post(lookupStrings[16] + index);
		if (score != null) {
			score.setSelectedMeasure(score.getMeasure(index));
			score.getEditManager().deleteMeasure();
			renderScore();
		}
	}

	public void deleteMeasure() {
		post(lookupStrings[55]);
		if (score != null) {
			score.getEditManager().deleteMeasure();
			renderScore();
		}
	}

	/**
	 * Selecting first makes the edit manager insert relative to that measure.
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

	public void addMeasure(int numerator, int denominator) {
		post(lookupStrings[106] + numerator + "/" + denominator);
		if (score != null) {
			score.addMeasure(numerator, denominator);
			renderScore();
		}
	}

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
	
	public void setNumRepeats(int index, int numTimes) {
		if (score != null) {
			// The score stores repeats beyond the first pass, so numTimes 2 is stored as 1.
			score.getMeasure(index).setNumRepeats(numTimes-1);
			renderScore();
		}
	}

	public void getTimeSignature(int measureIndex) {
		// Queries check the index and send nothing when it is out of range.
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

	public void setClef(int measureIndex, int staffIndex, String clef) {
		if (score != null) {
			Clef theClef = null;
			// Clef names match without regard to case. An unknown name is posted and leaves the
			// clef unchanged, with no re-render.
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

	public void setKeySignature(int measureIndex, int staffIndex,
			int numAccidentals, String type) {
		if (score != null) {
			Staff staff = score.getMeasure(measureIndex).getStaff(staffIndex);
			KeySignature keySig = new KeySignature();
			// Only the two recognised type names set a type (0 or 1). Any other name posts an
			// error and leaves the staff's key signature untouched.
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
				post(new StringBuilder(lookupStrings[297]).append(type).append(lookupStrings[300]).toString());
			} else {
				keySig.setNumAccidentals(numAccidentals);
				staff.setKeySignature(keySig);
				renderScore();
			}
		}
	}

	public void setAutoBeam(boolean b) {
		// This is a static setting, not tied to this object's score; addNote reads it back.
		EditManager.setAutoBeam(b);
	}

	public void setHoldScaler(double holdScale) {
		// This is also a static setting on NoteFactory.
		NoteFactory.setHoldScaler(holdScale);
	}

	/**
	 * Adds a note to the current staff, using the dimensions of the staff's
	 * instrument when it has one.
	 **/
	public void addNote(float duration, float mapX, float mapY, float velocity) {
		if (score != null) {
			// The note goes to the current measure and staff. With an instrument, fillData maps
			// the four values into that instrument's dimension array before the note is added.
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
			// The new note becomes the only selection, so later setNoteDimension messages apply to
			// it alone.
			selectExclusively(note);
			if (EditManager.getAutoBeam()) {
				Track track = note.getTrack();
				// Beaming is recomputed for the whole track containing the new note.
				AutoBeamer autoBeamer = new AutoBeamer(track);
				autoBeamer.autobeam();
			}
			renderScore();
		}
	}

	/**
	 * The message needs exactly two atoms: a dimension name or index, then a numeric value. A
	 * non-numeric value or any other dimension type is ignored without a message.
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
	 * Writes the value into slot id of every selected note's data array. Notes whose staff has no
	 * instrument are reported and skipped.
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
						instrument.getDimensionNameSpace();
						double[] data = note.getData();
						// Only the upper bound is checked against the note's data length.
						if (id < data.length) {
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
						// getDimension returns -1 for a name the instrument's namespace does not
						// define.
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

}
