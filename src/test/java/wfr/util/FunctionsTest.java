/*
 * Checks that Functions parses numbers by locale, compares numbers by exact value across types,
 * and reads a file's text without splitting a character.
 */
package wfr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;

public class FunctionsTest {

	@Test
	public void toNumberReadsTheDecimalMarkOfTheLocale() {
		// The same value in both notations: US groups with a comma and marks decimals with a
		// point, pt-BR does the reverse.
		assertEquals(1234.5, Functions.toNumber("1,234.5", Locale.US));
		assertEquals(1234.5, Functions.toNumber("1.234,5", new Locale("pt", "BR")));
	}

	@Test
	public void objectEqualsComparesNumbersExactly() {
		// 16777216 is 2^24, and 16777217 cannot be held in a float, so both would round to the
		// same float; they must still compare unequal.
		assertFalse(Functions.objectEquals(16777217L, 16777216L));
		assertFalse(Functions.objectEquals(0.1, 0.1000000001));
		assertTrue(Functions.objectEquals(5, 5L));
		// BigDecimal.equals would fail here on scale (0.10 against 0.1), so this shows the
		// comparison is by numeric value.
		assertTrue(Functions.objectEquals(new BigDecimal("0.10"), 0.1));
	}

	/** a character of two bytes where the file is read in two pieces */
	@Test
	public void fileContentKeepsACharacterOnTheEdgeOfAPiece() throws Exception {
		// 253 single-byte letters push the two accented characters to the piece edge named above;
		// the read must give the text back unchanged.
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 253; i++) {
			text.append('a');
		}
		text.append("\u00e7\u00e3o");
		File file = File.createTempFile("content", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), text.toString().getBytes(Settings.CHARSET));
		assertEquals(text.toString(), Functions.getFileContent(file.getPath()).toString());
	}

}
