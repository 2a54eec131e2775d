package wfr.database;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The row being inserted in a WFRResultSet (its insert row), read back as a
 * one-row, read-only, forward-only result set with the set's metadata.
 */
public class InsertResultSet extends ResultSetDelegate {

	private WFRResultSet set;
	/** 0 before the row, 1 on the row, 2 after it */
	private int position = 0;

	public InsertResultSet(WFRResultSet set) {
		this.set = set;
	}

	protected ResultSet delegate() {
		return set;
	}

	public boolean next() throws SQLException {
		if (position < 2) position++;
		return position == 1;
	}

	public int getRow() throws SQLException {
		return position == 1 ? 1 : 0;
	}

	public boolean isBeforeFirst() throws SQLException {
		return position == 0;
	}

	public boolean isAfterLast() throws SQLException {
		return position == 2;
	}

	public boolean isFirst() throws SQLException {
		return position == 1;
	}

	public boolean isLast() throws SQLException {
		return position == 1;
	}

	public int getType() throws SQLException {
		return ResultSet.TYPE_FORWARD_ONLY;
	}

	public int getConcurrency() throws SQLException {
		return ResultSet.CONCUR_READ_ONLY;
	}

	public void close() throws SQLException {
		position = 2;
	}

	public boolean isClosed() throws SQLException {
		return position == 2;
	}
}
