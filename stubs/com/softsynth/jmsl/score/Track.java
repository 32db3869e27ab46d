// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.util.Vector;

/** The notes of one voice of a staff in one measure. */
public class Track {
    private final Vector notes = new Vector();
    private Staff staff;

    public Track(Staff staff) { this.staff = staff; }

    public Staff getStaff() { return staff; }

    public int getTrackIndex() { return staff.indexOf(this); }

    public int size() { return notes.size(); }

    /** The note at index, or null past the end. */
    public Note getNote(int index) { return index >= 0 && index < notes.size() ? (Note) notes.get(index) : null; }

    public int indexOf(Note note) { return notes.indexOf(note); }

    public void addNote(Note note) { insertNote(note, notes.size()); }

    /** Inserts at index (clamped to the track's size). */
    public void insertNote(Note note, int index) {
        note.track = this;
        for (int i = 0; i < note.intervals.size(); i++) {
            ((Note) note.intervals.get(i)).track = this;
        }
        for (int i = 0; i < note.graceNotes.size(); i++) {
            ((Note) note.graceNotes.get(i)).track = this;
        }
        notes.insertElementAt(note, Math.max(0, Math.min(index, notes.size())));
    }

    public void removeNote(Note note) { notes.remove(note); }

    /** Sum of the durations, in beats. */
    public double getDuration() {
        double d = 0;
        for (int i = 0; i < notes.size(); i++) {
            d += getNote(i).getDurationData();
        }
        return d;
    }
}
