/*
 * Opens an H2CachedResultSet over the five-row table T, with two rows to a page, and checks that
 * updates, inserts and deletes act on the cached rows. all walks the whole set from before the
 * first row and collects the IDs in cursor order, so it shows where an inserted row landed and
 * which rows are gone.
 */
package wfr.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

import wfr.com.WFRMetaData;
import wfr.sys.WFRFormData;

/**
 * Rows changed, inserted and deleted in the cache of a CachedResultSet
 * (pages of 2 rows).
 */
public class CachedResultSetTest {

	@Rule
	public H2Database h2 = new H2Database("cachedresultset", H2Database.FIVE_ROWS);

	private H2CachedResultSet open() throws Exception {
		H2CachedResultSet rs = new H2CachedResultSet(h2.connection, "SELECT ID, NAME FROM T ORDER BY ID", Collections.<Object>emptyList(), 2);
		rs.setOpenCursorOnNewPage(true);
		rs.open();
		return rs;
	}

	private static List<Integer> all(CachedResultSet rs) throws Exception {
		List<Integer> ids = new ArrayList<Integer>();
		rs.beforeFirst();
		while (rs.next()) ids.add(rs.getInt("ID"));
		return ids;
	}

	@Test
	public void aChangedRowKeepsItsOldValuesUntilItIsUpdated() throws Exception {
		CachedResultSet rs = open();
		rs.next();
		rs.updateString("NAME", "Z");
		assertEquals("Z", rs.getString("NAME"));
		assertEquals("A", rs.getOldString("NAME"));
		assertTrue(rs.changed());
		assertFalse(rs.changed("ID"));
		rs.updateRow();
		assertFalse(rs.changed());
		rs.next();
		// Moving away and back reads the row from the cache again, which shows the update held.
		rs.previous();
		assertEquals("Z", rs.getString("NAME"));
	}

	@Test
	public void anInsertedRowJoinsTheCacheAndIsNotReadAgainFromTheDatabase() throws Exception {
		CachedResultSet rs = open();
		rs.next();
		// ID 6 is put in the table first, yet all lists it once, after the first page. So reading
		// the later pages does not add it a second time.
		h2.connection.createStatement().execute("INSERT INTO T VALUES (6,'F')");
		rs.moveToInsertRow();
		rs.updateInt("ID", 6);
		rs.updateString("NAME", "F");
		List<WFRMetaData> pks = Collections.singletonList(new WFRMetaData("ID", "ID", 10, "", null));
		assertTrue(rs.insertRow(pks, null, ""));
		assertEquals(6, rs.getInt("ID"));
		assertEquals(3, rs.getRow());
		assertEquals(Arrays.asList(1, 2, 6, 3, 4, 5), all(rs));
	}

	@Test
	public void aCachedInsertWaitsToBeWritten() throws Exception {
		CachedResultSet rs = open();
		rs.moveToInsertRow();
		rs.updateInt("ID", 7);
		rs.updateString("NAME", "G");
		// cacheInsert keeps the row only in the cache, not in the table, so after deleting it all
		// gives the original five IDs.
		assertTrue(rs.cacheInsert(new WFRFormData()));
		assertTrue(rs.isCached());
		assertEquals("G", rs.getString("NAME"));
		rs.deleteRow();
		assertFalse(rs.isCached());
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), all(rs));
	}

	@Test
	public void aDeletedRowLeavesTheCacheAndTheCursorMovesOn() throws Exception {
		CachedResultSet rs = open();
		rs.absolute(2);
		// Deleting row 2 moves the cursor to ID 3, which takes position 2. Deleting the last row,
		// ID 5, leaves the cursor on the new last row, ID 4.
		rs.deleteRow();
		assertEquals(3, rs.getInt("ID"));
		assertEquals(2, rs.getRow());
		rs.last();
		rs.deleteRow();
		assertEquals(4, rs.getInt("ID"));
		assertEquals(Arrays.asList(1, 3, 4), all(rs));
	}
}
