package wfr.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import wfr.util.Functions;

/**
 * Test fixture: a CachedResultSet whose query runs on an H2 connection given
 * here (no DBConnection can be opened while the hidden strings are empty).
 */
public class H2CachedResultSet extends CachedResultSet {

	private static final long serialVersionUID = 1L;

	private final transient Connection h2;
	public int queries = 0;

	public H2CachedResultSet(Connection h2, String sql, List<Object> params, int fetchSize) throws Exception {
		super(sql, params, null, fetchSize, 0, -1);
		this.h2 = h2;
	}

	@Override
	protected ResultSet executeQuery() throws Exception {
		queries++;
		PreparedStatement ps = h2.prepareStatement(getSQL());
		Functions.setParams(ps, getParams());
		return ps.executeQuery();
	}
}
