/*
 * Writes a small XML file with one group and reads it back through Config, for both present and
 * missing keys, and checks that a file that cannot be found gives an empty config.
 */
package wfr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ConfigTest {

	@Test
	public void readsGroupsAndGivesDefaultsForMissingKeys() throws Exception {
		File f = File.createTempFile("config", ".xml");
		f.deleteOnExit();
		// The group repeats the item "init"; getList gives both values in document order, while
		// get, getInt and getBoolean read single items.
		Files.write(f.toPath(), ("<config><group name=\"h2\">"
				+ "<item name=\"driver\">org.h2.Driver</item><item name=\"fetchsize\">50</item>"
				+ "<item name=\"autocommit\">true</item>"
				+ "<item name=\"init\">SET A=1</item><item name=\"init\">SET B=2</item>"
				+ "</group></config>").getBytes(StandardCharsets.UTF_8));
		Config c = new Config(f.getPath());

		assertEquals(Arrays.asList("h2"), c.getGroupsNames());
		assertEquals("org.h2.Driver", c.get("h2", "driver"));
		assertEquals(50, c.getInt("h2", "fetchsize"));
		assertTrue(c.getBoolean("h2", "autocommit"));
		assertEquals(Arrays.asList("SET A=1", "SET B=2"), c.getList("h2", "init"));

		// Each getter has its own answer for a missing key: "" from get, the given default (120)
		// from getInt, false from getBoolean, an empty list from getList, and null from
		// getMapItems for an unknown group.
		assertEquals("", c.get("h2", "url"));
		assertEquals(120, c.getInt("other", "timeout", 120));
		assertFalse(c.getBoolean("h2", "trimstr"));
		assertEquals(Collections.emptyList(), c.getList("h2", "except"));
		assertNull(c.getMapItems("other"));
	}

	@Test
	public void aMissingFileGivesAnEmptyConfig() {
		// The folder does not exist; the constructor must not throw, and lookups then give the
		// same answers as for a missing key.
		Config c = new Config(new File("no-such-dir", "config.xml").getPath());
		assertTrue(c.getGroupsNames().isEmpty());
		assertEquals("", c.get("any", "key"));
	}

}
