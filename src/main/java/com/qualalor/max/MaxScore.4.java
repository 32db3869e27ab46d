package com.qualalor.max;

import com.cycling74.max.Atom;
import com.cycling74.max.MaxObject;
import com.softsynth.jmsl.Instrument;
import com.softsynth.jmsl.MusicShape;
import com.softsynth.jmsl.score.EditManager;
import com.softsynth.jmsl.score.EditStateProvider;
import com.softsynth.jmsl.score.MusicCurveRenderer;
import com.softsynth.jmsl.score.MusicGlyphRendererProxyListener;
import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NoteFactory;
import com.softsynth.jmsl.score.Score;
import com.softsynth.jmsl.score.ScoreLayoutListener;
import com.softsynth.jmsl.score.SelectionBufferListener;
import com.softsynth.jmsl.score.Staff;
import com.softsynth.jmsl.score.Track;
import com.softsynth.jmsl.score.transcribe.TranscriberListener;
import com.softsynth.jmsl.score.util.AutoBeamer;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Score editor Max external.
 **/

public class MaxScore extends MaxObject implements TranscriberListener, EditStateProvider, MusicGlyphRendererProxyListener,
													MusicCurveRenderer, ScoreLayoutListener, SelectionBufferListener {

    /**
     * Null until a score is attached; every public method checks it first and does nothing, or
     * only posts a message, while it is null.
     */
    private Score score;
    private double maxClockOrigin = 0;

 	private	boolean		enabled = true;	

	/**
	 * Static, so one value is shared by every MaxScore instance in the same JVM, not held per
	 * object.
	 */
	static String scoreName;
	private boolean modified = false;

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
        
    	if  (score != null) {
        	Note newNote = NoteFactory.makeNote(NoteFactory.truncPrecision(dim0));
        	// The default data array comes from the instrument of the current measure and staff,
        	// not from the measure and staff passed in, so target and template can differ.
        	Instrument instrument = score.getMeasure(score.getCurrentMeasureNumber()).getStaff(score.getCurrentStaffNumber()).getInstrument();
        	// Without an instrument a four-slot array is used; fillData writes indices 0 to 3, so
        	// any array used here needs at least four entries.
        	double [] data = (instrument != null) ? MusicShape.getDefaultArray(instrument.getDimensionNameSpace()) : new double [4];
            
        	// Only the first four dimensions are overwritten; further dimensions keep the
        	// instrument defaults.
        	fillData(dim0, dim1, dim2, dim3, data);
        	
        	newNote.setData(data);
        	Track insertTrack = score.getMeasure(measure).getStaff(staff).getTrack(track);
        	insertTrack.insertNote(newNote, index);
        	// The new note becomes the only selected element before auto-beaming runs.
        	selectExclusively(newNote);
        	// Auto-beaming is a global EditManager setting and is applied only to the track that
        	// received the note.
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
        // The note is marked, the buffer is emptied, then the note is added, so it ends as the
        // buffer's only element.
        selNote.setSelected(true);	
        score.getSelectionBuffer().deselectAndClear();			
        score.getSelectionBuffer().addElement(selNote);
    }

    /**
     * Add note to selection set.
     * @param note
     */
    private void addToSelection(Note selNote) {
        // Appends without clearing, so the existing selection is kept.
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
    	if (score != null) {
    		// An empty selection posts a message and changes nothing; a null score returns
    		// silently.
    		if (!score.getSelectionBuffer().isEmpty()) {
    			Enumeration enumer = score.getSelectionBuffer().elements();
    			while (enumer.hasMoreElements()) {
    				// The cast assumes the selection buffer holds only Note objects.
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
    	// Floats are widened to double; data must have length 4 or more or this throws.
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
       
    	if (score != null) {
        	// Each lookup that yields null ends the call with no change and no message.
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
       
    	if (score != null) {
        	if (score.getMeasure(measure) != null) {
        		Staff selectedStaff = score.getMeasure(measure).getStaff(staff);
        		if (selectedStaff != null) {

        			Track selectedTrack = selectedStaff.getTrack(track);
        			if (selectedTrack != null) {

        				Note selNote = selectedTrack.getNote(index);
        				if (selNote != null && selNote.isChord()) {
        					// interval counts from 0 in the chord's interval list; values at or
        					// past its size are ignored.
        					if (selNote.getIntervals().size() > interval) {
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
        if (score != null && !score.getSelectionBuffer().isEmpty()) {
        	// Only the first selected element is used; selectExclusively then drops the rest of
        	// the selection.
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
        if (score != null && !score.getSelectionBuffer().isEmpty()) {
        	Note firstNote = (Note)score.getSelectionBuffer().elementAt(0);
        	if (firstNote.isChord()) {
        		// From a chord root, stepping forward goes to interval 0.
        		selectExclusively((Note)firstNote.getIntervals().elementAt(0)); 
        		renderScore();
        		return;
        	}
        	if (firstNote.isInterval()) {
        		int index = intervalIndex(firstNote);
        		// On the last interval the selection stays and a message is posted.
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
        if (score != null && !score.getSelectionBuffer().isEmpty()) {
        	Note firstNote = (Note)score.getSelectionBuffer().elementAt(0);
        	Note nextNote = null;
        	// A chord root has no previous interval, so the selection is left unchanged.
        	if (firstNote.isChord()) {
        		post(lookupStrings[213]);
        		return;
        	}
        	if (firstNote.isInterval()) {
        		int index = intervalIndex(firstNote);
        		// Stepping back from interval 0 returns to the chord root, the reverse of
        		// selectNextInterval.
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
      	// Argument order here is measure, staff, chord, track, unlike the other methods, which
      	// take track before index.
      	Note note1 = findNote(measure1, staff1, chord1, track1);
    	if (note1 != null) {
        	Note note2 = findNote(measure2, staff2, chord2, track2);
        	if (note2 != null) {
        		// addToSel true keeps the existing selection; false replaces it.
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
        Note handle = firstNote.getHandle();
        Vector intervals = handle.getIntervals();
 		// Returns -1 if the note is not in its handle's interval list.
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
        if (score != null) {
        	// Bounds are given as min and max+1, so measure 3 becomes 3 to 4, across staves 0 to
        	// getNumStaves() and tracks 0 to getNumTracksPerStaff().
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
    	// Every atom must be an int. Any other count than 6 or 8, including an empty list, is
    	// ignored without a message.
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
		// An event range of -1, -1 is passed when no event bounds are given.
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
        	
        	// Goes to standard output, not to the Max console used by post.
        	System.out.println(new StringBuilder(lookupStrings[286]).append(eventMin).append(lookupStrings[285]).append(eventMax).toString());
        	
        	score.getEditManager().selectAllNotesInRange(measureMin,measureMax,staffMin, staffMax, trackMin, trackMax, eventMin, eventMax);
        	renderScore();
        }		
	}

    /**
     * Add an interval to each selected note and select the new intervals.
     * @param addedInterval
     */
	public void addInterval(float addedInterval) {
     	// A null score and an empty selection both lead to the same message.
     	if (score == null || score.getSelectionBuffer().isEmpty()) {
    		post(lookupStrings[14]);
    		return;
     	}

     	Vector newNoteList = new Vector();
		Enumeration enumer = score.getSelectionBuffer().elements();
		while (enumer.hasMoreElements()) {
			Note note = (Note)enumer.nextElement();
			// Rests get no interval and are left out of the new selection.
			if (note.isRest()) continue;
			// A selected interval adds to its chord root. If a root and one of its intervals are
			// both selected, that chord gets the interval twice.
			if (note.isInterval()) {
				note = note.getHandle().addInterval(addedInterval);
			} else {
				note = note.addInterval(addedInterval);
			}
			newNoteList.addElement(note);
		}
		// Cleared only after the enumeration over the buffer is finished, so the buffer is not
		// changed while it is being walked.
		score.getSelectionBuffer().deselectAndClear();	
		enumer = newNoteList.elements();
	
		// Only the newly created intervals end up selected; the original notes do not.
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
    	if (score == null || score.getSelectionBuffer().isEmpty()) {
    		post(lookupStrings[65]);
    		return;
    	}
    	Enumeration enumer = score.getSelectionBuffer().elements();
    	while (enumer.hasMoreElements()) {
    		// The flag is set on the note before each selected one. A selected note with no
    		// previous note is skipped.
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
    	if (score == null || score.getSelectionBuffer().isEmpty()) {
    		post(lookupStrings[9]);
    		return;
    	}

    	Enumeration enumer = score.getSelectionBuffer().elements();
    		while (enumer.hasMoreElements()) {
    			Note note = (Note)enumer.nextElement();
    			// Rests are skipped for ties; the setters for beams, dots, slurs, dynamics and
    			// octave lines apply to rests as well.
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
    			// Rests are skipped for glissandi as well.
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
    	// Prints to standard output, then sets the same 8vb flag as set8vb; there is no separate
    	// out property.
    	System.out.println(lookupStrings[27]);
    	set8vb(eightvbOut);
    }
	
}
