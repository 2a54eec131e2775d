/*
 * Removing a field default for a user, when the map holds nothing for that form, must leave the
 * map empty rather than add an entry for the form.
 */
package wfr.com;

import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * A user's field defaults, kept per form.
 */
public class WFRDefaultValueTest {

	@Test
	public void removingADefaultOfAFormWithoutDefaultsChangesNothing() {
		Map<String, Map<String, WFRFieldDefaultValue>> values = new HashMap<String, Map<String, WFRFieldDefaultValue>>();
		new WFRDefaultValue("ana").removeFieldDefaultValue(values, "ABC", "CLIENTES", "NOME");
		assertTrue(values.isEmpty());
	}
}
