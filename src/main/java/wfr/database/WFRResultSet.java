package wfr.database;

import com.sun.rowset.CachedRowSetImpl2;

import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import wfr.util.Functions;

/**
 * Scrollable result set over a forward-only query: the rows are read in pages of
 * <code>fetchSize</code> rows into a list (<code>cache</code>) of CachedRowSetImpl2,
 * the page under the cursor being <code>rs</code> (index <code>page</code>).
 * Pages are fetched on demand; updates change only the cached rows.
 */
public class WFRResultSet implements ResultSet, Serializable {

	private static final long serialVersionUID = 1L;

	protected String SQL;
	protected List<Object> params;
	protected DBConnection con;
	protected List<CachedRowSetImpl2> cache = new ArrayList<CachedRowSetImpl2>();
	protected CachedRowSetImpl2 rs;
	protected int page = 0;
	protected List<String> fields = new ArrayList<String>();

	private int fetchSize;
	private int timeout;
	private int maxRows;
	private int maxPages = 0;
	private boolean openCursorOnNewPage = false;

	private Map<String, Object> inserted;
	private Map<String, Object> oldValues;

	private transient PreparedStatement st;
	private transient ResultSet source;
	private boolean end = false;
	private boolean closed = false;
	private int readRows = 0;
	private int pagesRead = 0;

	public WFRResultSet(String SQL, List<Object> params, DBConnection con, int fetchSize, int timeout, int maxRows, Map<String, Object> inserted) throws Exception {
		this.SQL = SQL;
		this.params = params != null ? params : Collections.emptyList();
		this.con = con;
		this.fetchSize = fetchSize;
		this.timeout = timeout;
		this.maxRows = maxRows;
		this.inserted = inserted;
	}

	public String getSQL() {
		return SQL;
	}

	public List<Object> getParams() {
		return params;
	}

	public DBConnection getConnection() {
		return con;
	}

	public int page() {
		return page;
	}

	public void setMaxPages(int maxPages) {
		this.maxPages = maxPages;
	}

	public void setOpenCursorOnNewPage(boolean openCursorOnNewPage) {
		this.openCursorOnNewPage = openCursorOnNewPage;
	}

	/** Rows read from the database with these values are skipped (they are already in the cache). */
	public void ignoreInserted(Map<String, Object> inserted) {
		if (this.inserted == null) {
			this.inserted = inserted;
		}
	}

	/** Runs the query and reads the first page. */
	public void open() throws SQLException {
		closeCursor();
		for (int i = 0; i < cache.size(); i++) {
			cache.get(i).close();
		}
		cache.clear();
		end = false;
		closed = false;
		readRows = 0;
		pagesRead = 0;
		fetchPage();
		page = 0;
		rs = cache.get(0);
		rs.beforeFirst();
		fields.clear();
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			fields.add(md.getColumnName(i));
		}
		oldValues = null;
	}

	private void openCursor() throws SQLException {
		try {
			source = executeQuery();
			// skip the rows already read into the cache
			for (int i = 0; i < readRows && source.next(); i++) {
			}
		} catch (Exception e) {
			closeCursor();
			if (e instanceof SQLException) throw (SQLException) e;
			SQLException sqle = new SQLException(e.getMessage());
			sqle.initCause(e);
			throw sqle;
		}
	}

	/** Runs the query (forward-only) on the connection, cancelled after <code>timeout</code> ms. */
	protected ResultSet executeQuery() throws Exception {
		st = con.getConnection().prepareStatement(SQL, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		if (fetchSize > 0) st.setFetchSize(fetchSize);
		if (maxRows > 0) st.setMaxRows(maxRows);
		Functions.setParams(st, params);
		Timer timer = null;
		if (timeout > 0) {
			timer = new Timer();
			final Statement toCancel = st;
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						toCancel.cancel();
					} catch (Exception e) {
					}
				}
			}, timeout);
		}
		try {
			return st.executeQuery();
		} finally {
			if (timer != null) timer.cancel();
		}
	}

	private void closeCursor() {
		DBConnection.close(source);
		DBConnection.close(st);
		source = null;
		st = null;
	}

	/** Reads the next page from the database; returns false when there are no more rows. */
	private boolean fetchPage() throws SQLException {
		if (end) return false;
		if (source == null) openCursor();
		PageView view = new PageView(source, fetchSize, inserted);
		CachedRowSetImpl2 newPage = new CachedRowSetImpl2();
		newPage.populate((ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class<?>[] {ResultSet.class}, view));
		readRows += view.consumed;
		if (fetchSize <= 0 || view.shown < fetchSize) {
			end = true;
			closeCursor();
		} else if (openCursorOnNewPage) {
			closeCursor();
		}
		if (newPage.size() == 0) {
			if (cache.isEmpty()) cache.add(newPage);
			return false;
		}
		pagesRead++;
		if (maxPages > 0 && pagesRead > maxPages) {
			end = true;
			closeCursor();
			throw new SQLException("Maximum number of pages reached: " + maxPages);
		}
		cache.add(newPage);
		return true;
	}

	/** One page of the source result set: stops after <code>size</code> rows and skips the rows in <code>inserted</code>. */
	private static class PageView implements InvocationHandler {
		private final ResultSet source;
		private final int size;
		private final Map<String, Object> inserted;
		int shown = 0;
		int consumed = 0;

		PageView(ResultSet source, int size, Map<String, Object> inserted) {
			this.source = source;
			this.size = size;
			this.inserted = inserted;
		}

		private boolean isInserted() throws SQLException {
			if (inserted == null || inserted.isEmpty()) return false;
			for (Map.Entry<String, Object> e : inserted.entrySet()) {
				if (!Functions.objectEquals(source.getString(e.getKey()), e.getValue())) return false;
			}
			return true;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (method.getName().equals("next") && method.getParameterTypes().length == 0) {
				while (size <= 0 || shown < size) {
					if (!source.next()) return false;
					consumed++;
					if (!isInserted()) {
						shown++;
						return true;
					}
				}
				return false;
			}
			try {
				return method.invoke(source, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}

	/** Keeps the values of the current row as its old values. */
	public void storeRow() throws SQLException {
		Map<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		for (int i = 0; i < fields.size(); i++) {
			values.put(fields.get(i), rs.getObject(i + 1));
		}
		oldValues = values;
	}

	public boolean hasOldValue(String field) {
		return oldValues != null && oldValues.containsKey(field);
	}

	public Object getOldObject(String field) {
		return oldValues != null ? oldValues.get(field) : null;
	}

	public String getOldString(String field) {
		Object value = getOldObject(field);
		return value != null ? value.toString() : null;
	}

	public boolean changed(String field) {
		if (!hasOldValue(field)) return false;
		try {
			return !Functions.objectEquals(oldValues.get(field), rs.getObject(field));
		} catch (SQLException e) {
			return false;
		}
	}

	public boolean changed() {
		for (int i = 0; i < fields.size(); i++) {
			if (changed(fields.get(i))) return true;
		}
		return false;
	}

	private int rowsBefore(int p) {
		int n = 0;
		for (int i = 0; i < p; i++) {
			n += cache.get(i).size();
		}
		return n;
	}

	public boolean next() throws SQLException {
		// (the row set refuses next() once it is after its last row)
		if (!rs.isAfterLast() && rs.next()) {
			storeRow();
			return true;
		}
		if (page < cache.size() - 1 || fetchPage()) {
			page++;
			rs = cache.get(page);
			rs.beforeFirst();
			rs.next();
			storeRow();
			return true;
		}
		return false;
	}

	public boolean previous() throws SQLException {
		// (from after the last row, the row set numbers the rows right only through last())
		if (rs.isAfterLast() ? rs.last() : rs.previous()) {
			storeRow();
			return true;
		}
		if (page > 0) {
			page--;
			rs = cache.get(page);
			rs.last();
			storeRow();
			return true;
		}
		return false;
	}

	public void beforeFirst() throws SQLException {
		page = 0;
		rs = cache.get(0);
		rs.beforeFirst();
	}

	public boolean first() throws SQLException {
		beforeFirst();
		return next();
	}

	public void afterLast() throws SQLException {
		while (fetchPage()) {
		}
		page = cache.size() - 1;
		rs = cache.get(page);
		rs.afterLast();
	}

	public boolean last() throws SQLException {
		afterLast();
		if (rs.last()) {
			storeRow();
			return true;
		}
		return false;
	}

	public boolean absolute(int row) throws SQLException {
		if (row >= 0) {
			beforeFirst();
		} else {
			afterLast();
		}
		for (int i = 0; i < Math.abs(row); i++) {
			if (!(row > 0 ? next() : previous())) return false;
		}
		return row != 0;
	}

	public boolean relative(int rows) throws SQLException {
		for (int i = 0; i < Math.abs(rows); i++) {
			if (!(rows > 0 ? next() : previous())) return false;
		}
		return getRow() != 0;
	}

	/** The row number over all pages; 0 when there is no current row. */
	public int getRow() throws SQLException {
		int row = rs.getRow();
		if (row == 0) return 0;
		return rowsBefore(page) + row;
	}

	public boolean isBeforeFirst() throws SQLException {
		return page == 0 && rs.isBeforeFirst();
	}

	public boolean isAfterLast() throws SQLException {
		return end && page == cache.size() - 1 && rs.isAfterLast();
	}

	public boolean isFirst() throws SQLException {
		return page == 0 && rs.isFirst();
	}

	public boolean isLast() throws SQLException {
		if (!rs.isLast() || page < cache.size() - 1) return false;
		return !fetchPage();
	}

	public void updateRow() throws SQLException {
		rs.updateRow();
		storeRow();
	}

	/** Removes the current row from the cache and moves to the row that followed it (or the last row). */
	public void deleteRow() throws SQLException {
		int pos = rs.getRow();
		rs.deleteRow();
		CachedRowSetImpl2 newPage = new CachedRowSetImpl2();
		rs.beforeFirst();
		newPage.populate(rs);
		rs.close();
		rs = newPage;
		cache.set(page, rs);
		if (rs.size() == 0 && cache.size() > 1) {
			cache.remove(page);
			if (page > 0) {
				page--;
				rs = cache.get(page);
				rs.afterLast();
			} else {
				rs = cache.get(0);
				rs.beforeFirst();
			}
		} else if (pos > 1) {
			rs.absolute(pos - 1);
		}
		if (!next()) previous();
	}

	public void close() throws SQLException {
		end = true;
		closed = true;
		closeCursor();
		for (int i = 0; i < cache.size(); i++) {
			cache.get(i).close();
		}
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public Statement getStatement() throws SQLException {
		return st;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		return rs.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || rs.isWrapperFor(iface);
	}

	public boolean wasNull() throws SQLException {
		return rs.wasNull();
	}

	public String getString(int columnIndex) throws SQLException {
		return rs.getString(columnIndex);
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		return rs.getBoolean(columnIndex);
	}

	public byte getByte(int columnIndex) throws SQLException {
		return rs.getByte(columnIndex);
	}

	public short getShort(int columnIndex) throws SQLException {
		return rs.getShort(columnIndex);
	}

	public int getInt(int columnIndex) throws SQLException {
		return rs.getInt(columnIndex);
	}

	public long getLong(int columnIndex) throws SQLException {
		return rs.getLong(columnIndex);
	}

	public float getFloat(int columnIndex) throws SQLException {
		return rs.getFloat(columnIndex);
	}

	public double getDouble(int columnIndex) throws SQLException {
		return rs.getDouble(columnIndex);
	}

	@SuppressWarnings("deprecation")
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		return rs.getBigDecimal(columnIndex, scale);
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		return rs.getBytes(columnIndex);
	}

	public Date getDate(int columnIndex) throws SQLException {
		return rs.getDate(columnIndex);
	}

	public Time getTime(int columnIndex) throws SQLException {
		return rs.getTime(columnIndex);
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return rs.getTimestamp(columnIndex);
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		return rs.getAsciiStream(columnIndex);
	}

	@SuppressWarnings("deprecation")
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		return rs.getUnicodeStream(columnIndex);
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		return rs.getBinaryStream(columnIndex);
	}

	public String getString(String columnLabel) throws SQLException {
		return rs.getString(columnLabel);
	}

	public boolean getBoolean(String columnLabel) throws SQLException {
		return rs.getBoolean(columnLabel);
	}

	public byte getByte(String columnLabel) throws SQLException {
		return rs.getByte(columnLabel);
	}

	public short getShort(String columnLabel) throws SQLException {
		return rs.getShort(columnLabel);
	}

	public int getInt(String columnLabel) throws SQLException {
		return rs.getInt(columnLabel);
	}

	public long getLong(String columnLabel) throws SQLException {
		return rs.getLong(columnLabel);
	}

	public float getFloat(String columnLabel) throws SQLException {
		return rs.getFloat(columnLabel);
	}

	public double getDouble(String columnLabel) throws SQLException {
		return rs.getDouble(columnLabel);
	}

	@SuppressWarnings("deprecation")
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		return rs.getBigDecimal(columnLabel, scale);
	}

	public byte[] getBytes(String columnLabel) throws SQLException {
		return rs.getBytes(columnLabel);
	}

	public Date getDate(String columnLabel) throws SQLException {
		return rs.getDate(columnLabel);
	}

	public Time getTime(String columnLabel) throws SQLException {
		return rs.getTime(columnLabel);
	}

	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return rs.getTimestamp(columnLabel);
	}

	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		return rs.getAsciiStream(columnLabel);
	}

	@SuppressWarnings("deprecation")
	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return rs.getUnicodeStream(columnLabel);
	}

	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		return rs.getBinaryStream(columnLabel);
	}

	public SQLWarning getWarnings() throws SQLException {
		return rs.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		rs.clearWarnings();
	}

	public String getCursorName() throws SQLException {
		return rs.getCursorName();
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return rs.getMetaData();
	}

	public Object getObject(int columnIndex) throws SQLException {
		return rs.getObject(columnIndex);
	}

	public Object getObject(String columnLabel) throws SQLException {
		return rs.getObject(columnLabel);
	}

	public int findColumn(String columnLabel) throws SQLException {
		return rs.findColumn(columnLabel);
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		return rs.getCharacterStream(columnIndex);
	}

	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return rs.getCharacterStream(columnLabel);
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return rs.getBigDecimal(columnIndex);
	}

	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return rs.getBigDecimal(columnLabel);
	}

	public void setFetchDirection(int columnIndex) throws SQLException {
		rs.setFetchDirection(columnIndex);
	}

	public int getFetchDirection() throws SQLException {
		return rs.getFetchDirection();
	}

	public void setFetchSize(int columnIndex) throws SQLException {
		rs.setFetchSize(columnIndex);
	}

	public int getFetchSize() throws SQLException {
		return rs.getFetchSize();
	}

	public int getType() throws SQLException {
		return rs.getType();
	}

	public int getConcurrency() throws SQLException {
		return rs.getConcurrency();
	}

	public boolean rowUpdated() throws SQLException {
		return rs.rowUpdated();
	}

	public boolean rowInserted() throws SQLException {
		return rs.rowInserted();
	}

	public boolean rowDeleted() throws SQLException {
		return rs.rowDeleted();
	}

	public void updateNull(int columnIndex) throws SQLException {
		rs.updateNull(columnIndex);
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		rs.updateBoolean(columnIndex, x);
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		rs.updateByte(columnIndex, x);
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		rs.updateShort(columnIndex, x);
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		rs.updateInt(columnIndex, x);
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		rs.updateLong(columnIndex, x);
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		rs.updateFloat(columnIndex, x);
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		rs.updateDouble(columnIndex, x);
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		rs.updateBigDecimal(columnIndex, x);
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		rs.updateString(columnIndex, x);
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		rs.updateBytes(columnIndex, x);
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		rs.updateDate(columnIndex, x);
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		rs.updateTime(columnIndex, x);
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		rs.updateTimestamp(columnIndex, x);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		rs.updateAsciiStream(columnIndex, x, length);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		rs.updateBinaryStream(columnIndex, x, length);
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		rs.updateCharacterStream(columnIndex, x, length);
	}

	public void updateObject(int columnIndex, Object x, int length) throws SQLException {
		rs.updateObject(columnIndex, x, length);
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		rs.updateObject(columnIndex, x);
	}

	public void updateNull(String columnLabel) throws SQLException {
		rs.updateNull(columnLabel);
	}

	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		rs.updateBoolean(columnLabel, x);
	}

	public void updateByte(String columnLabel, byte x) throws SQLException {
		rs.updateByte(columnLabel, x);
	}

	public void updateShort(String columnLabel, short x) throws SQLException {
		rs.updateShort(columnLabel, x);
	}

	public void updateInt(String columnLabel, int x) throws SQLException {
		rs.updateInt(columnLabel, x);
	}

	public void updateLong(String columnLabel, long x) throws SQLException {
		rs.updateLong(columnLabel, x);
	}

	public void updateFloat(String columnLabel, float x) throws SQLException {
		rs.updateFloat(columnLabel, x);
	}

	public void updateDouble(String columnLabel, double x) throws SQLException {
		rs.updateDouble(columnLabel, x);
	}

	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		rs.updateBigDecimal(columnLabel, x);
	}

	public void updateString(String columnLabel, String x) throws SQLException {
		rs.updateString(columnLabel, x);
	}

	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		rs.updateBytes(columnLabel, x);
	}

	public void updateDate(String columnLabel, Date x) throws SQLException {
		rs.updateDate(columnLabel, x);
	}

	public void updateTime(String columnLabel, Time x) throws SQLException {
		rs.updateTime(columnLabel, x);
	}

	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		rs.updateTimestamp(columnLabel, x);
	}

	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
		rs.updateAsciiStream(columnLabel, x, length);
	}

	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
		rs.updateBinaryStream(columnLabel, x, length);
	}

	public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
		rs.updateCharacterStream(columnLabel, x, length);
	}

	public void updateObject(String columnLabel, Object x, int length) throws SQLException {
		rs.updateObject(columnLabel, x, length);
	}

	public void updateObject(String columnLabel, Object x) throws SQLException {
		rs.updateObject(columnLabel, x);
	}

	public void insertRow() throws SQLException {
		rs.insertRow();
	}

	public void refreshRow() throws SQLException {
		rs.refreshRow();
	}

	public void cancelRowUpdates() throws SQLException {
		rs.cancelRowUpdates();
	}

	public void moveToInsertRow() throws SQLException {
		rs.moveToInsertRow();
	}

	public void moveToCurrentRow() throws SQLException {
		rs.moveToCurrentRow();
	}

	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		return rs.getObject(columnIndex, map);
	}

	public Ref getRef(int columnIndex) throws SQLException {
		return rs.getRef(columnIndex);
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		return rs.getBlob(columnIndex);
	}

	public Clob getClob(int columnIndex) throws SQLException {
		return rs.getClob(columnIndex);
	}

	public Array getArray(int columnIndex) throws SQLException {
		return rs.getArray(columnIndex);
	}

	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
		return rs.getObject(columnLabel, map);
	}

	public Ref getRef(String columnLabel) throws SQLException {
		return rs.getRef(columnLabel);
	}

	public Blob getBlob(String columnLabel) throws SQLException {
		return rs.getBlob(columnLabel);
	}

	public Clob getClob(String columnLabel) throws SQLException {
		return rs.getClob(columnLabel);
	}

	public Array getArray(String columnLabel) throws SQLException {
		return rs.getArray(columnLabel);
	}

	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		return rs.getDate(columnIndex, cal);
	}

	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		return rs.getDate(columnLabel, cal);
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return rs.getTime(columnIndex, cal);
	}

	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		return rs.getTime(columnLabel, cal);
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		return rs.getTimestamp(columnIndex, cal);
	}

	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		return rs.getTimestamp(columnLabel, cal);
	}

	public URL getURL(int columnIndex) throws SQLException {
		return rs.getURL(columnIndex);
	}

	public URL getURL(String columnLabel) throws SQLException {
		return rs.getURL(columnLabel);
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		rs.updateRef(columnIndex, x);
	}

	public void updateRef(String columnLabel, Ref x) throws SQLException {
		rs.updateRef(columnLabel, x);
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		rs.updateBlob(columnIndex, x);
	}

	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		rs.updateBlob(columnLabel, x);
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		rs.updateClob(columnIndex, x);
	}

	public void updateClob(String columnLabel, Clob x) throws SQLException {
		rs.updateClob(columnLabel, x);
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		rs.updateArray(columnIndex, x);
	}

	public void updateArray(String columnLabel, Array x) throws SQLException {
		rs.updateArray(columnLabel, x);
	}

	public RowId getRowId(int columnIndex) throws SQLException {
		return rs.getRowId(columnIndex);
	}

	public RowId getRowId(String columnLabel) throws SQLException {
		return rs.getRowId(columnLabel);
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		rs.updateRowId(columnIndex, x);
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		rs.updateRowId(columnLabel, x);
	}

	public int getHoldability() throws SQLException {
		return rs.getHoldability();
	}

	public void updateNString(int columnIndex, String x) throws SQLException {
		rs.updateNString(columnIndex, x);
	}

	public void updateNString(String columnLabel, String x) throws SQLException {
		rs.updateNString(columnLabel, x);
	}

	public void updateNClob(int columnIndex, NClob x) throws SQLException {
		rs.updateNClob(columnIndex, x);
	}

	public void updateNClob(String columnLabel, NClob x) throws SQLException {
		rs.updateNClob(columnLabel, x);
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		return rs.getNClob(columnIndex);
	}

	public NClob getNClob(String columnLabel) throws SQLException {
		return rs.getNClob(columnLabel);
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		return rs.getSQLXML(columnIndex);
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return rs.getSQLXML(columnLabel);
	}

	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
		rs.updateSQLXML(columnIndex, x);
	}

	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
		rs.updateSQLXML(columnLabel, x);
	}

	public String getNString(int columnIndex) throws SQLException {
		return rs.getNString(columnIndex);
	}

	public String getNString(String columnLabel) throws SQLException {
		return rs.getNString(columnLabel);
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return rs.getNCharacterStream(columnIndex);
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return rs.getNCharacterStream(columnLabel);
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		rs.updateNCharacterStream(columnIndex, x, length);
	}

	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		rs.updateNCharacterStream(columnLabel, x, length);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		rs.updateAsciiStream(columnIndex, x, length);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		rs.updateBinaryStream(columnIndex, x, length);
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		rs.updateCharacterStream(columnIndex, x, length);
	}

	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		rs.updateAsciiStream(columnLabel, x, length);
	}

	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		rs.updateBinaryStream(columnLabel, x, length);
	}

	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		rs.updateCharacterStream(columnLabel, x, length);
	}

	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
		rs.updateBlob(columnIndex, x, length);
	}

	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
		rs.updateBlob(columnLabel, x, length);
	}

	public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
		rs.updateClob(columnIndex, x, length);
	}

	public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
		rs.updateClob(columnLabel, x, length);
	}

	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
		rs.updateNClob(columnIndex, x, length);
	}

	public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
		rs.updateNClob(columnLabel, x, length);
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		rs.updateNCharacterStream(columnIndex, x);
	}

	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
		rs.updateNCharacterStream(columnLabel, x);
	}

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		rs.updateAsciiStream(columnIndex, x);
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		rs.updateBinaryStream(columnIndex, x);
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		rs.updateCharacterStream(columnIndex, x);
	}

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		rs.updateAsciiStream(columnLabel, x);
	}

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		rs.updateBinaryStream(columnLabel, x);
	}

	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
		rs.updateCharacterStream(columnLabel, x);
	}

	public void updateBlob(int columnIndex, InputStream x) throws SQLException {
		rs.updateBlob(columnIndex, x);
	}

	public void updateBlob(String columnLabel, InputStream x) throws SQLException {
		rs.updateBlob(columnLabel, x);
	}

	public void updateClob(int columnIndex, Reader x) throws SQLException {
		rs.updateClob(columnIndex, x);
	}

	public void updateClob(String columnLabel, Reader x) throws SQLException {
		rs.updateClob(columnLabel, x);
	}

	public void updateNClob(int columnIndex, Reader x) throws SQLException {
		rs.updateNClob(columnIndex, x);
	}

	public void updateNClob(String columnLabel, Reader x) throws SQLException {
		rs.updateNClob(columnLabel, x);
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		return rs.getObject(columnIndex, type);
	}

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return rs.getObject(columnLabel, type);
	}
}
