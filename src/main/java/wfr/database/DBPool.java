/*
 * Keeps one commons-dbcp BasicDataSource per pool id, in a static map shared by every caller in
 * the JVM. getConnection builds the data source the first time an id is asked for and reuses it
 * afterwards, so any connection or pool settings passed later for the same id are ignored. close
 * removes the entry and then closes it.
 */
package wfr.database;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * Pools of connections (commons-dbcp), one per pool id.
 */
public class DBPool {

	/**
	 * Guarded by synchronizing on the map itself, since a HashMap is not thread-safe.
	 */
	private static final Map<String, BasicDataSource> pools = new HashMap<String, BasicDataSource>();

	public static class DBPoolProperties implements Cloneable, Serializable {

		private static final long serialVersionUID = 1L;

		public String id = "";
		public int initialSize = 0;
		public int maxActive = 8;
		/**
		 * A negative maxWait makes commons-dbcp wait without limit for a free connection.
		 */
		public int maxWait = -1;
		public int minIdle = 0;
		public int maxIdle = 8;

		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	public static Connection getConnection(DBConnection.DBConnectionProperties properties, DBPoolProperties poolProperties) throws SQLException {
		BasicDataSource ds;
		synchronized (pools) {
			ds = pools.get(poolProperties.id);
			if (ds == null) {
				ds = new BasicDataSource();
				ds.setDriverClassName(properties.className);
				ds.setUrl(properties.url);
				ds.setUsername(properties.user);
				ds.setPassword(properties.password);
				ds.setDefaultAutoCommit(properties.autocommit);
				ds.setInitialSize(poolProperties.initialSize);
				ds.setMaxActive(poolProperties.maxActive);
				ds.setMaxWait(poolProperties.maxWait);
				ds.setMinIdle(poolProperties.minIdle);
				ds.setMaxIdle(poolProperties.maxIdle);
				pools.put(poolProperties.id, ds);
			}
		}
		// Borrowed outside the lock, so a caller blocked on a full pool does not stall callers of
		// other pools.
		return ds.getConnection();
	}

	public static void close(String poolId) throws SQLException {
		BasicDataSource ds;
		synchronized (pools) {
			ds = pools.remove(poolId);
		}
		if (ds != null) ds.close();
	}

	public static void close(DBPoolProperties poolProperties) throws SQLException {
		close(poolProperties.id);
	}
}
