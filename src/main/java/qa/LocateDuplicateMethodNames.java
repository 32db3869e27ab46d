/*
 * Scans a text file line by line, keeps each line that starts with a marker prefix, and reports
 * the entries that occur more than once. readDuplicates fills the seen and duplicates vectors,
 * sortDuplicates orders duplicates by message, and printDuplicates writes them to standard output,
 * so main calls them in that order. An IOException while reading is printed, and the sort and
 * print still run on what was collected.
 */
package qa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class LocateDuplicateMethodNames {

	/**
	 * Each distinct entry read so far; Vector.contains uses DuplicateEntry.equals, so case-only
	 * variants count as one.
	 */
	Vector seen = new Vector();

	/**
	 * Holds each repeated entry once, as the instance read at its second occurrence.
	 */
	Vector duplicates = new Vector();

	void readDuplicates() throws IOException {

		final File file = new File(constants[1]);
		BufferedReader is = new BufferedReader(new FileReader(file));
		String line = is.readLine();
		while (line != null) {
			line = line.trim();
			String key = constants[0];
			if (line.startsWith(key)) {
				int j = line.indexOf("");
				line = line.substring(key.length() + 1, j);
				DuplicateEntry entry = new DuplicateEntry(line);
				if (!seen.contains(entry)) {
					seen.addElement(entry);
				}
				else if (!duplicates.contains(entry)) {
					duplicates.addElement(entry);
				}
			}
			line = is.readLine();
		}
		is.close();
	}

	/**
	 * Bubble sort by case-sensitive compareTo that repeats sweeps until one makes no swap; for b,
	 * a, c the first sweep gives a, b, c and the second confirms it.
	 */
	void sortDuplicates() {
		boolean done = false;
		while (!done) {
			done = true;
			for (int i = 0; i < duplicates.size() - 1; i++) {
				DuplicateEntry seq = (DuplicateEntry) duplicates.elementAt(i);
				DuplicateEntry next = (DuplicateEntry) duplicates.elementAt(i + 1);
				if (seq.getMessage().compareTo(next.getMessage()) > 0) {
					done = false;
					duplicates.set(i + 1, seq);
					duplicates.set(i, next);
				}
			}
		}
	}

	void printDuplicates() {
		Enumeration e = duplicates.elements();
		while (e.hasMoreElements()) {
			final DuplicateEntry duplicate = (DuplicateEntry) e.nextElement();
			System.out.println(duplicate.getMessage());
		}
	}

	public static void main(String[] args) {
		LocateDuplicateMethodNames duplicateMethodName = new LocateDuplicateMethodNames();
		try {
			duplicateMethodName.readDuplicates();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		duplicateMethodName.sortDuplicates();
		duplicateMethodName.printDuplicates();
	}

	public static int toggle = 0;

	// -------------------------------------------------------
	// The prefix that marks a duplicate line, then the name
	// of the file to scan
	// -------------------------------------------------------

	private static String[] constants = {
		decode(""),
		decode("")
	};

	// XOR with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 114;
					break;
				case 1:
					key = 65;
					break;
				case 2:
					key = 110;
					break;
				case 3:
					key = 122;
					break;
				default:
					key = 66;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
