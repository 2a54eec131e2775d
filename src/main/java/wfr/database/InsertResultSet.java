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
 * The row being inserted in a WFRResultSet (its insert row), read back as a
 * one-row, read-only, forward-only result set with the set's metadata.
 */
public class InsertResultSet implements ResultSet {

	private WFRResultSet set;
	/** 0 before the row, 1 on the row, 2 after it */
	private int position = 0;

	public InsertResultSet(WFRResultSet set) {
		this.set = set;
	}

	private static SQLException readOnly() {
		return new SQLException("The inserted row is read only");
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

	public Statement getStatement() throws SQLException {
		return null;
	}

	public void close() throws SQLException {
		position = 2;
	}

	public boolean isClosed() throws SQLException {
		return position == 2;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		return set.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || set.isWrapperFor(iface);
	}

	public boolean wasNull() throws SQLException {
		return set.wasNull();
	}

	public String getString(int columnIndex) throws SQLException {
		return set.getString(columnIndex);
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		return set.getBoolean(columnIndex);
	}

	public byte getByte(int columnIndex) throws SQLException {
		return set.getByte(columnIndex);
	}

	public short getShort(int columnIndex) throws SQLException {
		return set.getShort(columnIndex);
	}

	public int getInt(int columnIndex) throws SQLException {
		return set.getInt(columnIndex);
	}

	public long getLong(int columnIndex) throws SQLException {
		return set.getLong(columnIndex);
	}

	public float getFloat(int columnIndex) throws SQLException {
		return set.getFloat(columnIndex);
	}

	public double getDouble(int columnIndex) throws SQLException {
		return set.getDouble(columnIndex);
	}

	@SuppressWarnings("deprecation")
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		return set.getBigDecimal(columnIndex, scale);
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		return set.getBytes(columnIndex);
	}

	public Date getDate(int columnIndex) throws SQLException {
		return set.getDate(columnIndex);
	}

	public Time getTime(int columnIndex) throws SQLException {
		return set.getTime(columnIndex);
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return set.getTimestamp(columnIndex);
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		return set.getAsciiStream(columnIndex);
	}

	@SuppressWarnings("deprecation")
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		return set.getUnicodeStream(columnIndex);
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		return set.getBinaryStream(columnIndex);
	}

	public String getString(String columnLabel) throws SQLException {
		return set.getString(columnLabel);
	}

	public boolean getBoolean(String columnLabel) throws SQLException {
		return set.getBoolean(columnLabel);
	}

	public byte getByte(String columnLabel) throws SQLException {
		return set.getByte(columnLabel);
	}

	public short getShort(String columnLabel) throws SQLException {
		return set.getShort(columnLabel);
	}

	public int getInt(String columnLabel) throws SQLException {
		return set.getInt(columnLabel);
	}

	public long getLong(String columnLabel) throws SQLException {
		return set.getLong(columnLabel);
	}

	public float getFloat(String columnLabel) throws SQLException {
		return set.getFloat(columnLabel);
	}

	public double getDouble(String columnLabel) throws SQLException {
		return set.getDouble(columnLabel);
	}

	@SuppressWarnings("deprecation")
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		return set.getBigDecimal(columnLabel, scale);
	}

	public byte[] getBytes(String columnLabel) throws SQLException {
		return set.getBytes(columnLabel);
	}

	public Date getDate(String columnLabel) throws SQLException {
		return set.getDate(columnLabel);
	}

	public Time getTime(String columnLabel) throws SQLException {
		return set.getTime(columnLabel);
	}

	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return set.getTimestamp(columnLabel);
	}

	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		return set.getAsciiStream(columnLabel);
	}

	@SuppressWarnings("deprecation")
	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return set.getUnicodeStream(columnLabel);
	}

	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		return set.getBinaryStream(columnLabel);
	}

	public SQLWarning getWarnings() throws SQLException {
		return set.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		set.clearWarnings();
	}

	public String getCursorName() throws SQLException {
		return set.getCursorName();
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return set.getMetaData();
	}

	public Object getObject(int columnIndex) throws SQLException {
		return set.getObject(columnIndex);
	}

	public Object getObject(String columnLabel) throws SQLException {
		return set.getObject(columnLabel);
	}

	public int findColumn(String columnLabel) throws SQLException {
		return set.findColumn(columnLabel);
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		return set.getCharacterStream(columnIndex);
	}

	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return set.getCharacterStream(columnLabel);
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return set.getBigDecimal(columnIndex);
	}

	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return set.getBigDecimal(columnLabel);
	}

	public void beforeFirst() throws SQLException {
		throw readOnly();
	}

	public void afterLast() throws SQLException {
		throw readOnly();
	}

	public boolean first() throws SQLException {
		throw readOnly();
	}

	public boolean last() throws SQLException {
		throw readOnly();
	}

	public boolean absolute(int columnIndex) throws SQLException {
		throw readOnly();
	}

	public boolean relative(int columnIndex) throws SQLException {
		throw readOnly();
	}

	public boolean previous() throws SQLException {
		throw readOnly();
	}

	public void setFetchDirection(int columnIndex) throws SQLException {
		throw readOnly();
	}

	public int getFetchDirection() throws SQLException {
		return set.getFetchDirection();
	}

	public void setFetchSize(int columnIndex) throws SQLException {
		throw readOnly();
	}

	public int getFetchSize() throws SQLException {
		return set.getFetchSize();
	}

	public boolean rowUpdated() throws SQLException {
		return set.rowUpdated();
	}

	public boolean rowInserted() throws SQLException {
		return set.rowInserted();
	}

	public boolean rowDeleted() throws SQLException {
		return set.rowDeleted();
	}

	public void updateNull(int columnIndex) throws SQLException {
		throw readOnly();
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		throw readOnly();
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		throw readOnly();
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		throw readOnly();
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		throw readOnly();
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		throw readOnly();
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		throw readOnly();
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		throw readOnly();
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		throw readOnly();
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		throw readOnly();
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		throw readOnly();
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		throw readOnly();
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		throw readOnly();
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateObject(int columnIndex, Object x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		throw readOnly();
	}

	public void updateNull(String columnLabel) throws SQLException {
		throw readOnly();
	}

	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		throw readOnly();
	}

	public void updateByte(String columnLabel, byte x) throws SQLException {
		throw readOnly();
	}

	public void updateShort(String columnLabel, short x) throws SQLException {
		throw readOnly();
	}

	public void updateInt(String columnLabel, int x) throws SQLException {
		throw readOnly();
	}

	public void updateLong(String columnLabel, long x) throws SQLException {
		throw readOnly();
	}

	public void updateFloat(String columnLabel, float x) throws SQLException {
		throw readOnly();
	}

	public void updateDouble(String columnLabel, double x) throws SQLException {
		throw readOnly();
	}

	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		throw readOnly();
	}

	public void updateString(String columnLabel, String x) throws SQLException {
		throw readOnly();
	}

	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		throw readOnly();
	}

	public void updateDate(String columnLabel, Date x) throws SQLException {
		throw readOnly();
	}

	public void updateTime(String columnLabel, Time x) throws SQLException {
		throw readOnly();
	}

	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateObject(String columnLabel, Object x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateObject(String columnLabel, Object x) throws SQLException {
		throw readOnly();
	}

	public void insertRow() throws SQLException {
		throw readOnly();
	}

	public void updateRow() throws SQLException {
		throw readOnly();
	}

	public void deleteRow() throws SQLException {
		throw readOnly();
	}

	public void refreshRow() throws SQLException {
		throw readOnly();
	}

	public void cancelRowUpdates() throws SQLException {
		throw readOnly();
	}

	public void moveToInsertRow() throws SQLException {
		throw readOnly();
	}

	public void moveToCurrentRow() throws SQLException {
		throw readOnly();
	}

	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		return set.getObject(columnIndex, map);
	}

	public Ref getRef(int columnIndex) throws SQLException {
		return set.getRef(columnIndex);
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		return set.getBlob(columnIndex);
	}

	public Clob getClob(int columnIndex) throws SQLException {
		return set.getClob(columnIndex);
	}

	public Array getArray(int columnIndex) throws SQLException {
		return set.getArray(columnIndex);
	}

	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
		return set.getObject(columnLabel, map);
	}

	public Ref getRef(String columnLabel) throws SQLException {
		return set.getRef(columnLabel);
	}

	public Blob getBlob(String columnLabel) throws SQLException {
		return set.getBlob(columnLabel);
	}

	public Clob getClob(String columnLabel) throws SQLException {
		return set.getClob(columnLabel);
	}

	public Array getArray(String columnLabel) throws SQLException {
		return set.getArray(columnLabel);
	}

	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		return set.getDate(columnIndex, cal);
	}

	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		return set.getDate(columnLabel, cal);
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return set.getTime(columnIndex, cal);
	}

	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		return set.getTime(columnLabel, cal);
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		return set.getTimestamp(columnIndex, cal);
	}

	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		return set.getTimestamp(columnLabel, cal);
	}

	public URL getURL(int columnIndex) throws SQLException {
		return set.getURL(columnIndex);
	}

	public URL getURL(String columnLabel) throws SQLException {
		return set.getURL(columnLabel);
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		throw readOnly();
	}

	public void updateRef(String columnLabel, Ref x) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		throw readOnly();
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		throw readOnly();
	}

	public void updateClob(String columnLabel, Clob x) throws SQLException {
		throw readOnly();
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		throw readOnly();
	}

	public void updateArray(String columnLabel, Array x) throws SQLException {
		throw readOnly();
	}

	public RowId getRowId(int columnIndex) throws SQLException {
		return set.getRowId(columnIndex);
	}

	public RowId getRowId(String columnLabel) throws SQLException {
		return set.getRowId(columnLabel);
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		throw readOnly();
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		throw readOnly();
	}

	public int getHoldability() throws SQLException {
		return set.getHoldability();
	}

	public void updateNString(int columnIndex, String x) throws SQLException {
		throw readOnly();
	}

	public void updateNString(String columnLabel, String x) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(int columnIndex, NClob x) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(String columnLabel, NClob x) throws SQLException {
		throw readOnly();
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		return set.getNClob(columnIndex);
	}

	public NClob getNClob(String columnLabel) throws SQLException {
		return set.getNClob(columnLabel);
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		return set.getSQLXML(columnIndex);
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return set.getSQLXML(columnLabel);
	}

	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
		throw readOnly();
	}

	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
		throw readOnly();
	}

	public String getNString(int columnIndex) throws SQLException {
		return set.getNString(columnIndex);
	}

	public String getNString(String columnLabel) throws SQLException {
		return set.getNString(columnLabel);
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return set.getNCharacterStream(columnIndex);
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return set.getNCharacterStream(columnLabel);
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw readOnly();
	}

	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(int columnIndex, InputStream x) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(String columnLabel, InputStream x) throws SQLException {
		throw readOnly();
	}

	public void updateClob(int columnIndex, Reader x) throws SQLException {
		throw readOnly();
	}

	public void updateClob(String columnLabel, Reader x) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(int columnIndex, Reader x) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(String columnLabel, Reader x) throws SQLException {
		throw readOnly();
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		return set.getObject(columnIndex, type);
	}

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return set.getObject(columnLabel, type);
	}
}
