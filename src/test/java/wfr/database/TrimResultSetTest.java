/*
 * Checks TrimResultSet over a plain H2 query. CHAR(6) pads ' ab' with three trailing spaces, and
 * both getString and getObject are expected to drop them. The leading space is kept and the number
 * is unchanged.
 */
package wfr.database;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;

public class TrimResultSetTest {

	@Rule
	public H2Database h2 = new H2Database("trim");

	@Test
	public void textComesWithoutThePaddingOfFixedSizeColumns() throws Exception {
		// The statement's result set is wrapped directly, so trimming is done by TrimResultSet
		// alone and needs no cache or connection settings.
		ResultSet rs = new TrimResultSet(h2.connection.createStatement().executeQuery("SELECT CAST(' ab' AS CHAR(6)) AS C, 7 AS N"));
		rs.next();
		assertEquals(" ab", rs.getString("C"));
		assertEquals(" ab", rs.getObject(1));
		assertEquals(7, rs.getInt("N"));
	}
}
