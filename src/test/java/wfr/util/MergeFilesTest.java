/*
 * Checks that MergeFiles.merge joins files into one bundle in the order of the list, each one
 * followed by a newline.
 */
package wfr.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class MergeFilesTest {

	@Test
	public void writesTheFilesInTheirOrderIntoTheBundle() throws Exception {
		File dir = Files.createTempDirectory("merge").toFile();
		Files.write(new File(dir, "b.js").toPath(), "var b;".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "a.js").toPath(), "var a;".getBytes(StandardCharsets.UTF_8));

		// The folder is passed with a trailing separator; b.js comes first in the list though a.js
		// sorts first, so the output shows list order.
		MergeFiles.merge(dir.getPath() + File.separator, Arrays.asList("b.js", "a.js"), "all.js");

		assertEquals("var b;\nvar a;\n", new String(Files.readAllBytes(new File(dir, "all.js").toPath()), StandardCharsets.UTF_8));
	}
}
