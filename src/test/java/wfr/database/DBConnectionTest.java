/*
 * Checks where opening a DBConnection fails. Both the properties constructor and main end in an
 * IllegalArgumentException thrown under Functions.temporaryFolder. The exception is recognised by
 * its message and by a frame of that method in its stack trace.
 */
package wfr.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Opening a connection: with the hidden strings empty, every DBConnection
 * stops in its field initializer, where Functions.temporaryFolder() asks
 * System.getProperty for a hidden (empty) key.
 */
public class DBConnectionTest {

	private static void assertStopsAtTemporaryFolder(IllegalArgumentException e) {
		assertEquals("key can't be empty", e.getMessage());
		boolean seen = false;
		// Every frame is scanned, not just the top one, because the exception is raised deeper
		// than temporaryFolder, in the System.getProperty it calls.
		for (StackTraceElement el : e.getStackTrace()) {
			if (el.getClassName().equals("wfr.util.Functions") && el.getMethodName().equals("temporaryFolder")) seen = true;
		}
		if (!seen) fail("expected the stop in Functions.temporaryFolder");
	}

	@Test
	public void openFromPropertiesStopsAtTheHiddenTemporaryFolderKey() throws Exception {
		try {
			DBConnection con = new DBConnection(H2Database.properties("dbconnection"));
			// The query only runs if construction succeeds; the expected failure comes before it.
			con.getResultSetParameterized("SELECT ? FROM DUAL", 1);
			fail("a connection was opened");
		} catch (IllegalArgumentException e) {
			assertStopsAtTemporaryFolder(e);
		}
	}

	@Test
	public void mainPrintsItsHiddenTitleAndStopsBeforeTheDriver() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			DBConnection.main(new String[0]);
			fail("main ended without an error");
		} catch (IllegalArgumentException e) {
			assertStopsAtTemporaryFolder(e);
		} finally {
			System.setOut(old);
		}
		// main prints one empty line before it fails, so the capture holds just a line separator.
		assertEquals(System.lineSeparator(), out.toString());
	}
}
