/*
 * Forwards the whole java.sql.ResultSet interface, so a subclass supplies only delegate() and the
 * few calls it changes. Of the shown subclasses, TrimResultSet trims text reads of a wrapped set.
 * InsertResultSet points at a WFRResultSet and replaces only its positioning, type and close
 * calls. WFRResultSet returns its current cached page, so every call it does not override, getters
 * and updaters among them, acts on that page. A call made through an InsertResultSet therefore
 * passes through two delegates: first the WFRResultSet, then its page.
 */
package wfr.database;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A result set that hands every call to the result set returned by
 * {@link #delegate()}; subclasses override only the calls that behave otherwise.
 */
abstract class ResultSetDelegate implements ResultSet {

	/** The result set the calls go to (asked anew on every call: it may change). */
	protected abstract ResultSet delegate();

	/**
	 * Text reads land here unless overridden. TrimResultSet replaces both getString overloads and
	 * the two single-argument getObject overloads, so its other getters, such as getNString or
	 * getCharacterStream, return untrimmed values.
	 */
	public String getString(int columnIndex) throws SQLException {
		return delegate().getString(columnIndex);
	}

	public String getString(String columnLabel) throws SQLException {
		return delegate().getString(columnLabel);
	}

	/**
	 * With a WFRResultSet behind delegate(), the value comes from the current row of the page
	 * under the cursor. open() must have run first, because the page field starts out null.
	 */
	public Object getObject(int columnIndex) throws SQLException {
		return delegate().getObject(columnIndex);
	}

	public Object getObject(String columnLabel) throws SQLException {
		return delegate().getObject(columnLabel);
	}

	/**
	 * This wrapper is tested before the delegate is asked. So unwrap(WFRResultSet.class) on an
	 * InsertResultSet goes down the chain and returns the WFRResultSet, while
	 * unwrap(ResultSet.class) returns this object rather than an inner set.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		return delegate().unwrap(iface);
	}

	/**
	 * Mirrors unwrap: true when this object matches the interface; otherwise the delegate decides.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || delegate().isWrapperFor(iface);
	}

	/**
	 * InsertResultSet and WFRResultSet override this to move their own cursor. A TrimResultSet
	 * moves the wrapped set's cursor through here.
	 */
	public boolean next() throws SQLException {
		return delegate().next();
	}

	/**
	 * Closes the delegate. InsertResultSet overrides this, so closing the insert-row view leaves
	 * its WFRResultSet open.
	 */
	public void close() throws SQLException {
		delegate().close();
	}

	/**
	 * Reports on the delegate's last getter. TrimResultSet's getString reads the wrapped set
	 * directly, so wasNull still holds after a trimmed read.
	 */
	public boolean wasNull() throws SQLException {
		return delegate().wasNull();
	}

	/**
	 * Under JDBC, primitive getters return 0 or false for SQL NULL, so callers must check wasNull
	 * afterwards to tell the two apart.
	 */
	public boolean getBoolean(int columnIndex) throws SQLException {
		return delegate().getBoolean(columnIndex);
	}

	public byte getByte(int columnIndex) throws SQLException {
		return delegate().getByte(columnIndex);
	}

	public short getShort(int columnIndex) throws SQLException {
		return delegate().getShort(columnIndex);
	}

	public int getInt(int columnIndex) throws SQLException {
		return delegate().getInt(columnIndex);
	}

	public long getLong(int columnIndex) throws SQLException {
		return delegate().getLong(columnIndex);
	}

	public float getFloat(int columnIndex) throws SQLException {
		return delegate().getFloat(columnIndex);
	}

	public double getDouble(int columnIndex) throws SQLException {
		return delegate().getDouble(columnIndex);
	}

	/**
	 * Deprecated in java.sql but still declared by the interface, so it must be forwarded. The
	 * annotation only silences the warning on the call.
	 */
	@SuppressWarnings("deprecation")
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		return delegate().getBigDecimal(columnIndex, scale);
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		return delegate().getBytes(columnIndex);
	}

	/**
	 * Date, Time and Timestamp getters without a Calendar leave time-zone handling to the
	 * delegate. The Calendar overloads further down forward the caller's calendar.
	 */
	public Date getDate(int columnIndex) throws SQLException {
		return delegate().getDate(columnIndex);
	}

	public Time getTime(int columnIndex) throws SQLException {
		return delegate().getTime(columnIndex);
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return delegate().getTimestamp(columnIndex);
	}

	/**
	 * Returns the delegate's stream. Under JDBC it stays readable only until the next column read
	 * or cursor move on that set.
	 */
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		return delegate().getAsciiStream(columnIndex);
	}

	@SuppressWarnings("deprecation")
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		return delegate().getUnicodeStream(columnIndex);
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		return delegate().getBinaryStream(columnIndex);
	}

	/**
	 * The label is resolved by the delegate against its own metadata. For a WFRResultSet that
	 * metadata belongs to the current cached page.
	 */
	public boolean getBoolean(String columnLabel) throws SQLException {
		return delegate().getBoolean(columnLabel);
	}

	public byte getByte(String columnLabel) throws SQLException {
		return delegate().getByte(columnLabel);
	}

	public short getShort(String columnLabel) throws SQLException {
		return delegate().getShort(columnLabel);
	}

	public int getInt(String columnLabel) throws SQLException {
		return delegate().getInt(columnLabel);
	}

	public long getLong(String columnLabel) throws SQLException {
		return delegate().getLong(columnLabel);
	}

	public float getFloat(String columnLabel) throws SQLException {
		return delegate().getFloat(columnLabel);
	}

	public double getDouble(String columnLabel) throws SQLException {
		return delegate().getDouble(columnLabel);
	}

	@SuppressWarnings("deprecation")
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		return delegate().getBigDecimal(columnLabel, scale);
	}

	public byte[] getBytes(String columnLabel) throws SQLException {
		return delegate().getBytes(columnLabel);
	}

	public Date getDate(String columnLabel) throws SQLException {
		return delegate().getDate(columnLabel);
	}

	public Time getTime(String columnLabel) throws SQLException {
		return delegate().getTime(columnLabel);
	}

	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return delegate().getTimestamp(columnLabel);
	}

	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		return delegate().getAsciiStream(columnLabel);
	}

	@SuppressWarnings("deprecation")
	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return delegate().getUnicodeStream(columnLabel);
	}

	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		return delegate().getBinaryStream(columnLabel);
	}

	/**
	 * These are the delegate's warnings. For a WFRResultSet they come from the current cached
	 * page, not from the database statement.
	 */
	public SQLWarning getWarnings() throws SQLException {
		return delegate().getWarnings();
	}

	public void clearWarnings() throws SQLException {
		delegate().clearWarnings();
	}

	public String getCursorName() throws SQLException {
		return delegate().getCursorName();
	}

	/**
	 * InsertResultSet reports the WFRResultSet's metadata through here, and that is in turn the
	 * current page's. The insert-row view therefore has the query's columns.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return delegate().getMetaData();
	}

	/**
	 * Positions come from the delegate, so an index found through a wrapper addresses the same
	 * column in the wrapped set.
	 */
	public int findColumn(String columnLabel) throws SQLException {
		return delegate().findColumn(columnLabel);
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		return delegate().getCharacterStream(columnIndex);
	}

	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return delegate().getCharacterStream(columnLabel);
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return delegate().getBigDecimal(columnIndex);
	}

	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return delegate().getBigDecimal(columnLabel);
	}

	/**
	 * InsertResultSet and WFRResultSet override the position tests. A TrimResultSet answers them
	 * from the wrapped set.
	 */
	public boolean isBeforeFirst() throws SQLException {
		return delegate().isBeforeFirst();
	}

	public boolean isAfterLast() throws SQLException {
		return delegate().isAfterLast();
	}

	public boolean isFirst() throws SQLException {
		return delegate().isFirst();
	}

	public boolean isLast() throws SQLException {
		return delegate().isLast();
	}

	/**
	 * Scrolling calls reach the wrapped set unchanged. On a TYPE_FORWARD_ONLY set, JDBC has them
	 * throw SQLException, which reaches the caller of a TrimResultSet.
	 */
	public void beforeFirst() throws SQLException {
		delegate().beforeFirst();
	}

	public void afterLast() throws SQLException {
		delegate().afterLast();
	}

	public boolean first() throws SQLException {
		return delegate().first();
	}

	public boolean last() throws SQLException {
		return delegate().last();
	}

	public int getRow() throws SQLException {
		return delegate().getRow();
	}

	/**
	 * The int is the row number of the ResultSet contract, where a negative value counts from the
	 * end. It is passed on unchanged.
	 */
	public boolean absolute(int columnIndex) throws SQLException {
		return delegate().absolute(columnIndex);
	}

	public boolean relative(int columnIndex) throws SQLException {
		return delegate().relative(columnIndex);
	}

	/**
	 * Needs a scrollable delegate. WFRResultSet overrides it to step back across its cached pages.
	 */
	public boolean previous() throws SQLException {
		return delegate().previous();
	}

	/**
	 * The int is one of the FETCH_ direction constants of the ResultSet contract.
	 */
	public void setFetchDirection(int columnIndex) throws SQLException {
		delegate().setFetchDirection(columnIndex);
	}

	public int getFetchDirection() throws SQLException {
		return delegate().getFetchDirection();
	}

	/**
	 * Only a hint. WFRResultSet sets its own fetch size on the statement it prepares, and a call
	 * here reaches its cached page instead.
	 */
	public void setFetchSize(int columnIndex) throws SQLException {
		delegate().setFetchSize(columnIndex);
	}

	public int getFetchSize() throws SQLException {
		return delegate().getFetchSize();
	}

	/**
	 * InsertResultSet overrides getType and getConcurrency to report a forward-only, read-only
	 * set. A WFRResultSet reports whatever its current page reports.
	 */
	public int getType() throws SQLException {
		return delegate().getType();
	}

	public int getConcurrency() throws SQLException {
		return delegate().getConcurrency();
	}

	/**
	 * rowUpdated, rowInserted and rowDeleted describe the delegate's current row; on a
	 * WFRResultSet that is the cached page's row.
	 */
	public boolean rowUpdated() throws SQLException {
		return delegate().rowUpdated();
	}

	public boolean rowInserted() throws SQLException {
		return delegate().rowInserted();
	}

	public boolean rowDeleted() throws SQLException {
		return delegate().rowDeleted();
	}

	/**
	 * Updaters change the delegate's current row. Through a WFRResultSet they edit the cached
	 * page; through an InsertResultSet they reach the WFRResultSet's page.
	 */
	public void updateNull(int columnIndex) throws SQLException {
		delegate().updateNull(columnIndex);
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		delegate().updateBoolean(columnIndex, x);
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		delegate().updateByte(columnIndex, x);
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		delegate().updateShort(columnIndex, x);
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		delegate().updateInt(columnIndex, x);
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		delegate().updateLong(columnIndex, x);
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		delegate().updateFloat(columnIndex, x);
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		delegate().updateDouble(columnIndex, x);
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		delegate().updateBigDecimal(columnIndex, x);
	}

	/**
	 * On a TrimResultSet, values written here are stored as given: only reads are trimmed.
	 */
	public void updateString(int columnIndex, String x) throws SQLException {
		delegate().updateString(columnIndex, x);
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		delegate().updateBytes(columnIndex, x);
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		delegate().updateDate(columnIndex, x);
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		delegate().updateTime(columnIndex, x);
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		delegate().updateTimestamp(columnIndex, x);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		delegate().updateAsciiStream(columnIndex, x, length);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		delegate().updateBinaryStream(columnIndex, x, length);
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		delegate().updateCharacterStream(columnIndex, x, length);
	}

	/**
	 * The int is the scale or length of the ResultSet contract, forwarded as given.
	 */
	public void updateObject(int columnIndex, Object x, int length) throws SQLException {
		delegate().updateObject(columnIndex, x, length);
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		delegate().updateObject(columnIndex, x);
	}

	public void updateNull(String columnLabel) throws SQLException {
		delegate().updateNull(columnLabel);
	}

	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		delegate().updateBoolean(columnLabel, x);
	}

	public void updateByte(String columnLabel, byte x) throws SQLException {
		delegate().updateByte(columnLabel, x);
	}

	public void updateShort(String columnLabel, short x) throws SQLException {
		delegate().updateShort(columnLabel, x);
	}

	public void updateInt(String columnLabel, int x) throws SQLException {
		delegate().updateInt(columnLabel, x);
	}

	public void updateLong(String columnLabel, long x) throws SQLException {
		delegate().updateLong(columnLabel, x);
	}

	public void updateFloat(String columnLabel, float x) throws SQLException {
		delegate().updateFloat(columnLabel, x);
	}

	public void updateDouble(String columnLabel, double x) throws SQLException {
		delegate().updateDouble(columnLabel, x);
	}

	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		delegate().updateBigDecimal(columnLabel, x);
	}

	public void updateString(String columnLabel, String x) throws SQLException {
		delegate().updateString(columnLabel, x);
	}

	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		delegate().updateBytes(columnLabel, x);
	}

	public void updateDate(String columnLabel, Date x) throws SQLException {
		delegate().updateDate(columnLabel, x);
	}

	public void updateTime(String columnLabel, Time x) throws SQLException {
		delegate().updateTime(columnLabel, x);
	}

	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		delegate().updateTimestamp(columnLabel, x);
	}

	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
		delegate().updateAsciiStream(columnLabel, x, length);
	}

	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
		delegate().updateBinaryStream(columnLabel, x, length);
	}

	public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
		delegate().updateCharacterStream(columnLabel, x, length);
	}

	public void updateObject(String columnLabel, Object x, int length) throws SQLException {
		delegate().updateObject(columnLabel, x, length);
	}

	public void updateObject(String columnLabel, Object x) throws SQLException {
		delegate().updateObject(columnLabel, x);
	}

	/**
	 * WFRResultSet overrides updateRow and deleteRow to keep its page list and old values in step.
	 * insertRow is not overridden there, so it goes straight to the current page.
	 */
	public void insertRow() throws SQLException {
		delegate().insertRow();
	}

	public void updateRow() throws SQLException {
		delegate().updateRow();
	}

	public void deleteRow() throws SQLException {
		delegate().deleteRow();
	}

	public void refreshRow() throws SQLException {
		delegate().refreshRow();
	}

	public void cancelRowUpdates() throws SQLException {
		delegate().cancelRowUpdates();
	}

	/**
	 * WFRResultSet overrides neither this nor moveToCurrentRow, so the insert row it exposes is
	 * that of its current cached page.
	 */
	public void moveToInsertRow() throws SQLException {
		delegate().moveToInsertRow();
	}

	public void moveToCurrentRow() throws SQLException {
		delegate().moveToCurrentRow();
	}

	/**
	 * WFRResultSet overrides this to return its own prepared statement. The other shown subclasses
	 * return the delegate's statement.
	 */
	public Statement getStatement() throws SQLException {
		return delegate().getStatement();
	}

	/**
	 * The caller's type map is passed through for mapping user-defined SQL types.
	 */
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		return delegate().getObject(columnIndex, map);
	}

	public Ref getRef(int columnIndex) throws SQLException {
		return delegate().getRef(columnIndex);
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		return delegate().getBlob(columnIndex);
	}

	public Clob getClob(int columnIndex) throws SQLException {
		return delegate().getClob(columnIndex);
	}

	public Array getArray(int columnIndex) throws SQLException {
		return delegate().getArray(columnIndex);
	}

	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
		return delegate().getObject(columnLabel, map);
	}

	public Ref getRef(String columnLabel) throws SQLException {
		return delegate().getRef(columnLabel);
	}

	public Blob getBlob(String columnLabel) throws SQLException {
		return delegate().getBlob(columnLabel);
	}

	public Clob getClob(String columnLabel) throws SQLException {
		return delegate().getClob(columnLabel);
	}

	public Array getArray(String columnLabel) throws SQLException {
		return delegate().getArray(columnLabel);
	}

	/**
	 * The Calendar overloads let the caller fix the time zone used to build the value.
	 */
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		return delegate().getDate(columnIndex, cal);
	}

	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		return delegate().getDate(columnLabel, cal);
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return delegate().getTime(columnIndex, cal);
	}

	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		return delegate().getTime(columnLabel, cal);
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		return delegate().getTimestamp(columnIndex, cal);
	}

	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		return delegate().getTimestamp(columnLabel, cal);
	}

	public URL getURL(int columnIndex) throws SQLException {
		return delegate().getURL(columnIndex);
	}

	public URL getURL(String columnLabel) throws SQLException {
		return delegate().getURL(columnLabel);
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		delegate().updateRef(columnIndex, x);
	}

	public void updateRef(String columnLabel, Ref x) throws SQLException {
		delegate().updateRef(columnLabel, x);
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		delegate().updateBlob(columnIndex, x);
	}

	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		delegate().updateBlob(columnLabel, x);
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		delegate().updateClob(columnIndex, x);
	}

	public void updateClob(String columnLabel, Clob x) throws SQLException {
		delegate().updateClob(columnLabel, x);
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		delegate().updateArray(columnIndex, x);
	}

	public void updateArray(String columnLabel, Array x) throws SQLException {
		delegate().updateArray(columnLabel, x);
	}

	/**
	 * Members added in JDBC 4.0. Any SQLException the delegate raises reaches the caller
	 * unchanged.
	 */
	public RowId getRowId(int columnIndex) throws SQLException {
		return delegate().getRowId(columnIndex);
	}

	public RowId getRowId(String columnLabel) throws SQLException {
		return delegate().getRowId(columnLabel);
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		delegate().updateRowId(columnIndex, x);
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		delegate().updateRowId(columnLabel, x);
	}

	public int getHoldability() throws SQLException {
		return delegate().getHoldability();
	}

	/**
	 * InsertResultSet and WFRResultSet keep their own closed state. A TrimResultSet asks the
	 * wrapped set.
	 */
	public boolean isClosed() throws SQLException {
		return delegate().isClosed();
	}

	public void updateNString(int columnIndex, String x) throws SQLException {
		delegate().updateNString(columnIndex, x);
	}

	public void updateNString(String columnLabel, String x) throws SQLException {
		delegate().updateNString(columnLabel, x);
	}

	public void updateNClob(int columnIndex, NClob x) throws SQLException {
		delegate().updateNClob(columnIndex, x);
	}

	public void updateNClob(String columnLabel, NClob x) throws SQLException {
		delegate().updateNClob(columnLabel, x);
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		return delegate().getNClob(columnIndex);
	}

	public NClob getNClob(String columnLabel) throws SQLException {
		return delegate().getNClob(columnLabel);
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		return delegate().getSQLXML(columnIndex);
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return delegate().getSQLXML(columnLabel);
	}

	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
		delegate().updateSQLXML(columnIndex, x);
	}

	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
		delegate().updateSQLXML(columnLabel, x);
	}

	public String getNString(int columnIndex) throws SQLException {
		return delegate().getNString(columnIndex);
	}

	public String getNString(String columnLabel) throws SQLException {
		return delegate().getNString(columnLabel);
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return delegate().getNCharacterStream(columnIndex);
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return delegate().getNCharacterStream(columnLabel);
	}

	/**
	 * The long-length stream updaters are the JDBC 4.0 forms of the int-length ones above. Both
	 * sets are forwarded because the interface declares both.
	 */
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		delegate().updateNCharacterStream(columnIndex, x, length);
	}

	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		delegate().updateNCharacterStream(columnLabel, x, length);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		delegate().updateAsciiStream(columnIndex, x, length);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		delegate().updateBinaryStream(columnIndex, x, length);
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		delegate().updateCharacterStream(columnIndex, x, length);
	}

	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		delegate().updateAsciiStream(columnLabel, x, length);
	}

	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		delegate().updateBinaryStream(columnLabel, x, length);
	}

	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		delegate().updateCharacterStream(columnLabel, x, length);
	}

	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
		delegate().updateBlob(columnIndex, x, length);
	}

	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
		delegate().updateBlob(columnLabel, x, length);
	}

	public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
		delegate().updateClob(columnIndex, x, length);
	}

	public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
		delegate().updateClob(columnLabel, x, length);
	}

	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
		delegate().updateNClob(columnIndex, x, length);
	}

	public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
		delegate().updateNClob(columnLabel, x, length);
	}

	/**
	 * Under JDBC, updaters without a length read the given stream or reader to its end.
	 */
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		delegate().updateNCharacterStream(columnIndex, x);
	}

	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
		delegate().updateNCharacterStream(columnLabel, x);
	}

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		delegate().updateAsciiStream(columnIndex, x);
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		delegate().updateBinaryStream(columnIndex, x);
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		delegate().updateCharacterStream(columnIndex, x);
	}

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		delegate().updateAsciiStream(columnLabel, x);
	}

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		delegate().updateBinaryStream(columnLabel, x);
	}

	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
		delegate().updateCharacterStream(columnLabel, x);
	}

	public void updateBlob(int columnIndex, InputStream x) throws SQLException {
		delegate().updateBlob(columnIndex, x);
	}

	public void updateBlob(String columnLabel, InputStream x) throws SQLException {
		delegate().updateBlob(columnLabel, x);
	}

	public void updateClob(int columnIndex, Reader x) throws SQLException {
		delegate().updateClob(columnIndex, x);
	}

	public void updateClob(String columnLabel, Reader x) throws SQLException {
		delegate().updateClob(columnLabel, x);
	}

	public void updateNClob(int columnIndex, Reader x) throws SQLException {
		delegate().updateNClob(columnIndex, x);
	}

	public void updateNClob(String columnLabel, Reader x) throws SQLException {
		delegate().updateNClob(columnLabel, x);
	}

	/**
	 * The JDBC 4.1 typed getters leave the conversion to the requested class to the delegate.
	 */
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		return delegate().getObject(columnIndex, type);
	}

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return delegate().getObject(columnLabel, type);
	}
}
