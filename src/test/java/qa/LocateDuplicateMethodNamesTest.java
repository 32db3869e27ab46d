/*
 * Checks LocateDuplicateMethodNames in two ways: it runs main with no arguments while System.out
 * and System.err are captured, expecting empty output and a FileNotFoundException on error; and it
 * fills duplicates directly, sorts them, and checks the order and that DuplicateEntry equality
 * ignores case.
 */
package qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class LocateDuplicateMethodNamesTest {
    /** Job 27: the file to scan is named by a hidden string (""), so reading it fails and nothing is listed. */
    @Test
    public void reportsTheUnreadableFileAndListsNothing() {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(o));
            System.setErr(new PrintStream(e));
            LocateDuplicateMethodNames.main(new String[0]);
        } finally {
            // Restored in finally so that a failing main never leaves later tests writing into
            // these buffers.
            System.setOut(out);
            System.setErr(err);
        }
        assertEquals("", o.toString());
        assertTrue(e.toString().contains("FileNotFoundException"));
    }

    /** Entries are the same line whatever its case; the sort puts the duplicates in order. */
    @Test
    public void duplicatesIgnoreCaseAndAreSorted() {
        LocateDuplicateMethodNames tool = new LocateDuplicateMethodNames();
        // Added out of order, so the check after sortDuplicates passes only if sorting moved "a"
        // to the front.
        tool.duplicates.add(new DuplicateEntry("b"));
        tool.duplicates.add(new DuplicateEntry("a"));
        tool.sortDuplicates();
        assertEquals("a", ((DuplicateEntry) tool.duplicates.get(0)).getMessage());
        assertTrue(new DuplicateEntry("Name").equals(new DuplicateEntry("nAME")));
    }
}
