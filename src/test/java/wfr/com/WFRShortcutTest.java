package wfr.com;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Shortcuts of the first screen are the same shortcut when their ids are.
 */
public class WFRShortcutTest {

	@Test
	public void shortcutsWithTheSameIdAreKeptOnce() {
		Set<WFRShortcut> set = new HashSet<WFRShortcut>();
		for (int i = 0; i < 2; i++) {
			WFRShortcut s = new WFRShortcut();
			s.setId("7");
			set.add(s);
		}
		assertEquals(1, set.size());
	}
}
