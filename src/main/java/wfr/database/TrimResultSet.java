package wfr.database;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A result set whose text values come without the trailing blanks that
 * fixed-size (CHAR) columns are padded with. Everything else is the wrapped
 * result set's.
 */
public class TrimResultSet extends ResultSetDelegate {

	private ResultSet rs;

	public TrimResultSet(ResultSet rs) {
		this.rs = rs;
	}

	protected ResultSet delegate() {
		return rs;
	}

	private static String trim(String value) {
		if (value == null) return null;
		int end = value.length();
		while (end > 0 && Character.isWhitespace(value.charAt(end - 1))) end--;
		return value.substring(0, end);
	}

	public String getString(int columnIndex) throws SQLException {
		return trim(rs.getString(columnIndex));
	}

	public String getString(String columnLabel) throws SQLException {
		return trim(rs.getString(columnLabel));
	}

	public Object getObject(int columnIndex) throws SQLException {
		Object value = rs.getObject(columnIndex);
		return value instanceof String ? trim((String) value) : value;
	}

	public Object getObject(String columnLabel) throws SQLException {
		Object value = rs.getObject(columnLabel);
		return value instanceof String ? trim((String) value) : value;
	}
}
