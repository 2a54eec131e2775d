/*
 * Checks that populate2 turns a list of two-value rows into a row set whose first and second
 * columns take the two given names, with the rows read back in order.
 */
package com.sun.rowset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CachedRowSetImpl2Test {

	@Test
	public void populate2FillsKeyAndListColumnsInOrder() throws Exception {
		List<List<Object>> rows = new ArrayList<List<Object>>();
		rows.add(Arrays.<Object>asList(10.5, "ten"));
		// The int 7 reads back as 7.0 through getDouble, the same as the double 10.5 in the row
		// above.
		rows.add(Arrays.<Object>asList(7, "seven"));
		CachedRowSetImpl2 rs = new CachedRowSetImpl2();
		rs.populate2(rows, "VALUE", "LABEL");
		assertEquals("VALUE", rs.getMetaData().getColumnName(1));
		assertEquals("LABEL", rs.getMetaData().getColumnName(2));
		// After populating, the cursor sits before the first row, so the first next() lands on row
		// one.
		assertTrue(rs.isBeforeFirst());
		assertTrue(rs.next());
		assertEquals(10.5, rs.getDouble("VALUE"), 0);
		assertEquals("ten", rs.getString("LABEL"));
		assertTrue(rs.next());
		assertEquals(7.0, rs.getDouble("VALUE"), 0);
		assertEquals("seven", rs.getString("LABEL"));
		assertFalse(rs.next());
	}
}
