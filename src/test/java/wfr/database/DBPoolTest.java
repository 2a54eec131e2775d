/*
 * Takes a connection from a pool that allows one active connection, returns it, and takes another
 * through a clone of the pool settings with the same id. It checks that autocommit false is
 * applied and that the same physical connection comes back.
 */
package wfr.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.sql.Connection;

import org.apache.commons.dbcp.DelegatingConnection;
import org.junit.Test;

/**
 * Pooled connections (commons-dbcp), one pool per id.
 */
public class DBPoolTest {

	@Test
	public void aPoolHandsBackItsConnectionsWithTheConnectionSettings() throws Exception {
		DBConnection.DBConnectionProperties properties = H2Database.properties("dbpool");
		properties.autocommit = false;
		DBPool.DBPoolProperties pool = new DBPool.DBPoolProperties();
		pool.id = "test";
		pool.maxActive = 1;
		try {
			Connection first = DBPool.getConnection(properties, pool);
			assertFalse(first.getAutoCommit());
			Connection inner = ((DelegatingConnection) first).getInnermostDelegate();
			first.close();
			Connection second = DBPool.getConnection(properties, (DBPool.DBPoolProperties) pool.clone());
			assertSame(inner, ((DelegatingConnection) second).getInnermostDelegate());
			second.close();
		} finally {
			// Runs even when an assert fails, so the pool with id "test" does not outlast this
			// test.
			DBPool.close(pool);
		}
	}
}
