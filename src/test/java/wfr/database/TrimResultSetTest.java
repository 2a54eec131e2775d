package wfr.database;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

public class TrimResultSetTest {

	@Test
	public void textComesWithoutThePaddingOfFixedSizeColumns() throws Exception {
		Connection h2 = DriverManager.getConnection("jdbc:h2:mem:trim", "sa", "");
		try {
			ResultSet rs = new TrimResultSet(h2.createStatement().executeQuery("SELECT CAST(' ab' AS CHAR(6)) AS C, 7 AS N"));
			rs.next();
			assertEquals(" ab", rs.getString("C"));
			assertEquals(" ab", rs.getObject(1));
			assertEquals(7, rs.getInt("N"));
		} finally {
			h2.close();
		}
	}
}
