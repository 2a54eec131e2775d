/*
 * Exercises the paged, scrollable CachedResultSet through H2CachedResultSet over the five-row
 * table T. Its queries counter shows how often the SQL really ran. Each test uses pages of 2 rows,
 * so the five rows fill three pages of 2, 2 and 1. The tests cover reading pages on demand,
 * reopening the cursor for each page, the page limit, an empty result and DBMetadata.hasData. A
 * last test checks how PagedResultSet wraps an error when it has no connection.
 */
package wfr.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * The scrollable, paged cache over a forward-only query (pages of 2 rows here).
 */
public class WFRResultSetTest {

	@Rule
	public H2Database h2 = new H2Database("wfrresultset", H2Database.FIVE_ROWS);

	/**
	 * Opens with no parameters; after open the first page is already expected in the cache.
	 */
	private H2CachedResultSet open(String sql, int fetchSize) throws Exception {
		H2CachedResultSet rs = new H2CachedResultSet(h2.connection, sql, Collections.<Object>emptyList(), fetchSize);
		rs.open();
		return rs;
	}

	/**
	 * Reads forward from wherever the cursor stands, so only the rows not yet passed are returned.
	 */
	private static List<Integer> ids(ResultSet rs) throws SQLException {
		List<Integer> ids = new ArrayList<Integer>();
		while (rs.next()) ids.add(rs.getInt("ID"));
		return ids;
	}

	@Test
	public void pagesAreReadOnDemandAndWalkedBothWays() throws Exception {
		H2CachedResultSet rs = open("SELECT ID, NAME FROM T ORDER BY ID", 2);
		// Open read only the first page, rows 1 and 2.
		assertEquals(1, rs.cache.size());
		assertTrue(rs.next());
		assertTrue(rs.next());
		assertTrue(rs.next());
		assertEquals(3, rs.getRow());
		assertEquals("C", rs.getString("NAME"));
		// Moving to row 3 crossed into the second page, which was fetched only then.
		assertEquals(2, rs.cache.size());
		assertTrue(rs.next());
		assertTrue(rs.next());
		assertFalse(rs.next());
		assertTrue(rs.isAfterLast());
		// Past the end getRow gives 0. The fifth row filled the third page (2 + 2 + 1).
		assertEquals(0, rs.getRow());
		assertEquals(3, rs.cache.size());
		List<Integer> back = new ArrayList<Integer>();
		while (rs.previous()) back.add(rs.getInt(1));
		assertEquals(java.util.Arrays.asList(5, 4, 3, 2, 1), back);
		assertTrue(rs.isBeforeFirst());
		assertTrue(rs.absolute(4));
		assertEquals(4, rs.getInt(1));
		assertTrue(rs.last());
		assertEquals(5, rs.getRow());
		assertTrue(rs.first());
		assertEquals(1, rs.getInt(1));
		// Walking back, absolute, last and first were all served from the cached pages, so the
		// query ran only once.
		assertEquals(1, rs.queries);
	}

	@Test
	public void aReopenedCursorSkipsTheRowsAlreadyRead() throws Exception {
		H2CachedResultSet rs = new H2CachedResultSet(h2.connection, "SELECT ID FROM T WHERE ID > ? ORDER BY ID", Collections.<Object>singletonList(1), 2);
		// Rows 2 to 5 make two pages of 2. With a cursor opened for each new page, the test
		// expects the query to have run three times.
		rs.setOpenCursorOnNewPage(true);
		rs.open();
		assertEquals(java.util.Arrays.asList(2, 3, 4, 5), ids(rs));
		assertEquals(3, rs.queries);
	}

	@Test
	public void readingBeyondTheMaximumOfPagesFails() throws Exception {
		H2CachedResultSet rs = open("SELECT ID FROM T ORDER BY ID", 2);
		// Two pages hold rows 1 to 4; the fifth row would need a third page, so next must throw
		// SQLException.
		rs.setMaxPages(2);
		for (int i = 0; i < 4; i++) assertTrue(rs.next());
		try {
			rs.next();
			fail("a third page was read");
		} catch (SQLException e) {
		}
	}

	@Test
	public void anEmptyQueryHasMetadataButNoRow() throws Exception {
		H2CachedResultSet rs = open("SELECT ID, NAME FROM T WHERE ID < 0", 2);
		assertEquals(2, rs.getMetaData().getColumnCount());
		// With no current row hasData is false. For an empty result the cursor is not before the
		// first row either, since there is none.
		assertFalse(DBMetadata.hasData(rs));
		assertFalse(rs.next());
		assertFalse(rs.isBeforeFirst());
		assertEquals(0, rs.getRow());
	}

	@Test
	public void hasDataTellsWhetherTheCursorIsOnARow() throws Exception {
		H2CachedResultSet rs = open("SELECT ID FROM T ORDER BY ID", 2);
		assertFalse(DBMetadata.hasData(rs));
		rs.next();
		assertTrue(DBMetadata.hasData(rs));
		// A plain forward-only JDBC result set is checked too, so hasData is shown to work beyond
		// the cached class.
		ResultSet plain = h2.connection.createStatement().executeQuery("SELECT ID FROM T");
		assertFalse(DBMetadata.hasData(plain));
		plain.next();
		assertTrue(DBMetadata.hasData(plain));
	}

	@Test
	public void anErrorOfAPagedQueryKeepsItsCause() throws Exception {
		// No connection is given, so open fails inside the query. The SQLException must carry the
		// NullPointerException as its cause and must not chain itself as its next exception.
		PagedResultSet rs = new PagedResultSet("SELECT ID FROM T", null, null, 2, 0, -1);
		try {
			rs.open();
			fail("the query ran without a connection");
		} catch (SQLException e) {
			assertNotSame(e, e.getNextException());
			assertTrue(e.getCause() instanceof NullPointerException);
		}
	}
}
