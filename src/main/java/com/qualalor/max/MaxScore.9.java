package com.qualalor.max;

import com.cycling74.max.Atom;
import com.cycling74.max.MaxObject;
import com.softsynth.jmsl.score.EditStateProvider;
import com.softsynth.jmsl.score.Measure;
import com.softsynth.jmsl.score.MusicCurveRenderer;
import com.softsynth.jmsl.score.MusicGlyphRendererProxy;
import com.softsynth.jmsl.score.MusicGlyphRendererProxyListener;
import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.Orchestra;
import com.softsynth.jmsl.score.Score;
import com.softsynth.jmsl.score.ScoreLayoutListener;
import com.softsynth.jmsl.score.SelectionBufferListener;
import com.softsynth.jmsl.score.Staff;
import com.softsynth.jmsl.score.transcribe.TranscriberListener;
import com.softsynth.jmsl.score.transforms.StemInfoOverrideTransform;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Max external that exposes a JMSL score. As a listener and renderer it gets drawing callbacks and
 * turns each into a list on outlet 0, whose first element is the kind of item drawn.
 */
public class MaxScore extends MaxObject 
implements TranscriberListener,
EditStateProvider,
MusicGlyphRendererProxyListener,
MusicCurveRenderer,
ScoreLayoutListener,
SelectionBufferListener {
	/**
	 * Static, so every instance of this object in the running Max shares one value.
	 */
	static String scoreName;

	private Score score;
	private double savedValue = 0.0;
	private Orchestra orchestra;
	private boolean modified = false;
	private boolean editMode = false;
	StemInfoOverrideTransform stemInfoOverrideTransform = new StemInfoOverrideTransform(-1);

	// names of the fonts recognised as music fonts
	private static final String[] encodedStrings;
	private Vector installedMusicFonts = new Vector();


	/**
	 * Clears all of the score's glyph renderers first. False leaves the score with no glyph
	 * renderer; true leaves the proxy as the only one.
	 */
	public void useMusicGlyphRendererProxy(boolean useIt) {
		// replace the score's glyph renderers, optionally with a proxy that reports to this object
		post(lookupStrings[68] + useIt + ")");
		// With no score, the request is reported and nothing changes.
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
	 * Calling this also sends the font list out of outlet 0 as a side effect.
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
		// A new vector on each call keeps repeated calls from piling up names from earlier scans.
		installedMusicFonts = new Vector();
		Font[] allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();

		for(int i=0; i<allFonts.length; i++){

			String s = allFonts[i].getFontName();

			// Matching is on the exact font name, ignoring case. A name that appears twice in the
			// system list is added twice.
			if( isMusicFont(s) ){

				Font realFont = allFonts[i].deriveFont(Font.PLAIN, 20);

				installedMusicFonts.addElement(s);

			}
		}

		// Slot 0 holds a fixed tag and the names follow. With no music fonts the list holds only
		// the tag.
		Atom[] a = new Atom[installedMusicFonts.size()+1];
		a[0] = Atom.newAtom(lookupStrings[102]);

		for(int i=0; i<installedMusicFonts.size(); i++){
			a[i+1] = Atom.newAtom( (String)installedMusicFonts.elementAt(i) );
		}

		outlet(0, a);			

	}

	/**
	 * Linear scan that stops at the first case-insensitive match. An empty name list gives false
	 * for every font.
	 */
	private boolean isMusicFont(String s){
		boolean test = false;

		for(int i=0; i<encodedStrings.length; i++){

			if( s.equalsIgnoreCase(encodedStrings[i]) ){
				test = true;
				break;
			}

		}

		return test;
	}

	/**
	 * The flag is stored even when there is no score yet. It only reaches a score the next time
	 * updateMusicCurveRenderer runs with one present.
	 */
	public void handleMusicCurveRendering(boolean useIt) {
		modified = useIt;
		updateMusicCurveRenderer();

	}

	private void updateMusicCurveRenderer() {
		if(score!=null) {
			// True installs this object as the curve renderer, and false removes any curve
			// renderer.
			if(modified) {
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
			// Anything Double accepts counts as numeric, including "NaN", "Infinity" and signed or
			// exponent forms such as "-1e3".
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
		for(int i=0; i<a.length; i++) {
			String str = s[i];
			// Numbers go out as floats and other strings as symbols. An index "3" is sent as 3.0,
			// while "true" from a Boolean field stays a symbol.
			if(isNumeric(str)) {
				a[i] = Atom.newAtom(new Double(str).doubleValue());
			}
			else a[i] = Atom.newAtom(str);
		}
		outlet(0, a);
	}
	
	/**
	 * s names the kind of item being drawn and h holds its parameters. Each branch casts its
	 * values, so a missing key gives a NullPointerException and a value of another type gives a
	 * ClassCastException. Matching ignores case, and the first matching branch wins.
	 */
	public void draw(Graphics g, String s, Hashtable h) {

		if (s.equalsIgnoreCase(lookupStrings[183])) {
			String x = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[81])).doubleValue()))).toString();
			String y = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[174])).doubleValue()))).toString();
			String tempo = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[199])).doubleValue()))).toString();
			String accStyle = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[165])).doubleValue()))).toString();
			String multi = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[189])).doubleValue()))).toString();
			// intValue truncates toward zero, so 2.7 is sent as 2.
			String rb = (new StringBuilder(String.valueOf((  ((Double)h.get(lookupStrings[188])).intValue()  ) ))).toString();
			Staff st = (Staff)h.get(lookupStrings[185]);

			String staffIndex = (new StringBuilder(String.valueOf(st.getStaffIndex()))).toString();
			String measNum = (new StringBuilder(String.valueOf(st.getMeasure().getMeasureIndex()))).toString();
			String clef = (String)h.get(lookupStrings[168]);
			// The list is positional, so reordering these fields shifts every value the receiver
			// reads.
			String outStr[] = {
					s,measNum,staffIndex,rb,x,y,tempo,accStyle,multi,clef};
			outletStrings(outStr);
			return;
		}

		if (s.equalsIgnoreCase(lookupStrings[203])) {
			String x = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[81])).doubleValue()))).toString();
			String y = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[174])).doubleValue()))).toString();
			String tempo = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[199])).doubleValue()))).toString();
			String accStyle = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[165])).doubleValue()))).toString();
			String multi = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[189])).doubleValue()))).toString();
			// The label is truncated to an int in the same way as rb, so -1.5 becomes -1.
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
        // Both kinds share one layout, built by packNoteInfo.
        if (s.equalsIgnoreCase(lookupStrings[170]) || s.equalsIgnoreCase(lookupStrings[195])) {
            outletStrings(packNoteInfo(s,h));
            return;
        }
        if (s.equalsIgnoreCase(lookupStrings[200])) {
			String x = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[81])).doubleValue()))).toString();
			// In this branch the literal keys "x" and "y" supply y1 and y2, and the horizontal
			// position comes from another key.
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
			String x = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[81])).doubleValue()))).toString();
			String y1 = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[174])).doubleValue()))).toString();
			String y2 = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[165])).doubleValue()))).toString();
			String pitch1 = (new StringBuilder(String.valueOf(((Double)h.get("y")).doubleValue()))).toString();
			// Booleans are sent as the symbols "true" and "false", because outletStrings converts
			// only numeric strings.
			String tied = (new StringBuilder(String.valueOf(((Boolean)h.get(lookupStrings[171])).booleanValue()))).toString();
			String cue = (new StringBuilder(String.valueOf(((Boolean)h.get(lookupStrings[186])).booleanValue()))).toString();
			// This branch and the next read two notes under different keys and send the first
			// note's indices before the second note's.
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
			String x = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[81])).doubleValue()))).toString();
			String y = (new StringBuilder(String.valueOf(((Double)h.get("x")).doubleValue()))).toString();
			String z = (new StringBuilder(String.valueOf(((Double)h.get("y")).doubleValue()))).toString();
			Staff st = (Staff)h.get(lookupStrings[185]);
			// These values are sent in the order listed in outStr.
			String staffIndex = (new StringBuilder(String.valueOf(st.getMeasure().getMeasureIndex()))).toString();
			String measNum = (new StringBuilder(String.valueOf(st.getStaffIndex()))).toString();
			String scaleFactor = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[194])).doubleValue()))).toString();
			String outStr[] = {s,staffIndex, measNum,x,y,z,scaleFactor};
			outletStrings(outStr);
			return;
		}

		if (s.equalsIgnoreCase(lookupStrings[190])) {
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
			// For these three text-like items, the value under this key is sent as layer, followed
			// by x, y and a string.
			String layer = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[81])).doubleValue()))).toString();
			String x = (new StringBuilder(String.valueOf(((Double)h.get("x")).doubleValue()))).toString();
			String y = (new StringBuilder(String.valueOf(((Double)h.get("y")).doubleValue()))).toString();
			String tabLabel = (String)h.get(lookupStrings[108]);
			String outStr[] = {s,String.valueOf(layer),x,y,tabLabel};
			outletStrings(outStr);
			return;
		}

		if (s.equalsIgnoreCase(lookupStrings[169])) {
			String layer = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[81])).doubleValue()))).toString();
			String x = (new StringBuilder(String.valueOf(((Double)h.get("x")).doubleValue()))).toString();
			String y = (new StringBuilder(String.valueOf(((Double)h.get("y")).doubleValue()))).toString();
			String constructionText = (String)h.get(lookupStrings[20]);
			String outStr[] = {s,String.valueOf(layer),x,y,constructionText};
			outletStrings(outStr);
			return;
		}
		if (s.equalsIgnoreCase(lookupStrings[182])) {
			String layer = (new StringBuilder(String.valueOf(((Double)h.get(lookupStrings[81])).doubleValue()))).toString();
			String x = (new StringBuilder(String.valueOf(((Double)h.get("x")).doubleValue()))).toString();
			String y = (new StringBuilder(String.valueOf(((Double)h.get("y")).doubleValue()))).toString();
			String boundingRectText = (String)h.get(lookupStrings[196]);
			String outStr[] = {s,String.valueOf(layer),x,y,boundingRectText};
			outletStrings(outStr);
			return;
		}
		// Any kind not handled above is only posted to the Max window, and nothing is sent out.
		post(new StringBuilder(lookupStrings[177]).append(s).toString());
	}
		
}
