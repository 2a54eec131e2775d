/*
 * Runs a stored SQL query on demand and serves its rows one page at a time through the standard
 * JDBC ResultSet interface. open() or deserialization calls openResultSet, which prepares a
 * forward-only, read-only statement, binds the parameters, can arm a timer that cancels a slow
 * execution, and skips the rows of earlier pages. next() counts rows read on the current page in
 * inc, stops after size rows, and hides rows that match the map given to ignoreInserted.
 * nextPage() moves offset forward, enforces maxPages and, when openCursorOnNewPage is set, runs
 * the query again for the new page. Nearly every other method forwards to the current driver
 * result set, so it needs an open cursor.
 */
package wfr.database;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.a;

import wfr.util.Functions;
import wfr.util.Logger;

public class PagedResultSet  implements ResultSet, Serializable{
	/**
	 * Page limit checked by nextPage against the one-based page number offset+1; 0 or a negative
	 * value means no limit.
	 */
	public int maxPages=0;
	/**
	 * Set once the driver cursor runs out of rows or close() runs; after that nextPage returns
	 * false instead of moving on.
	 */
	private boolean end=false;
	private static Logger logger = Logger.getLogger(PagedResultSet.class);
	public boolean isOpenCursorOnNewPage() {
		return openCursorOnNewPage;
	}

	/**
	 * Query text, executed again each time a page is opened; it is serialized so readObject can
	 * run it once more.
	 */
	private String SQL;
	/**
	 * Zero-based index of the current page. nextPage increments it, and readObject reopens the
	 * query at this page.
	 */
	private int offset=0;
	/**
	 * Bind parameters handed to Functions.setParams on every open; null is swapped for the
	 * immutable empty list on the first open.
	 */
	private List<?> params;
	/**
	 * Timer task that cancels whichever statement st holds when it fires. It runs on the Timer's
	 * own thread, so failures are logged there rather than thrown to the caller.
	 */
	private class PagedResultSetTask extends TimerTask{

		public void run() {
			try {
				st.cancel();
			} catch (Exception e) {
				logger.error("", "", e);
			}

		}

	}
	/**
	 * Passed to setMaxRows unless -1. It caps the rows of the whole query, counting the skipped
	 * rows of earlier pages: with maxrows 100 and size 30, page 3 skips 90 rows and can show at
	 * most 10.
	 */
	private int maxrows;
	private static final long serialVersionUID = 1L;
	/**
	 * Driver cursor, transient and rebuilt by readObject. It is null before open(), after close(),
	 * and between pages when openCursorOnNewPage closed it.
	 */
	private transient ResultSet rs;

	/**
	 * When true, next() closes the cursor as soon as a page yields no further row, and nextPage
	 * runs the query again and skips to the new page. When false, one cursor simply carries on
	 * across pages.
	 */
	public boolean openCursorOnNewPage=false;
	public void setOpenCursorOnNewPage(boolean openCursorOnNewPage){
		this.openCursorOnNewPage=openCursorOnNewPage;

	}
	/**
	 * Statement behind rs, transient like it; the timeout task also cancels it through this field.
	 */
	private  transient PreparedStatement st;
	/**
	 * Rows read from the driver on the current page, hidden rows included. nextPage and
	 * openResultSet reset it to 0.
	 */
	private int inc;
	/**
	 * Not transient, so it is serialized with this object; getConnection() is called each time a
	 * page is opened.
	 */
	private DBConnection con;
	/**
	 * Page size in rows. -1 turns paging off: no fetch size is set, no rows are skipped and next()
	 * reads without a page limit. 0 makes next() return false at once.
	 */
	private int size;
	/**
	 * Column label to value map that marks rows to hide. next() skips a row when each listed
	 * column matches its value.
	 */
	private Map<String,Object> inserted;
	/**
	 * Milliseconds, as Timer.schedule takes them; 0 or less disables the cancel timer.
	 */
	private int timeout;

	/**
	 * Like most members below, this forwards to the current driver result set. It fails while rs
	 * is null, and the driver decides how update, insert, delete and scrolling calls behave on the
	 * forward-only, read-only cursor opened here.
	 */
	public void deleteRow() throws SQLException {
		rs.deleteRow();
	}
	public int getMaxPages() {
		return maxPages;
	}
	public void updateNull(String columnLabel) throws SQLException {
		rs.updateNull(columnLabel);
	}
	/**
	 * Decides whether the current row is shown. It returns true at the first listed column whose
	 * getString value differs from the stored value by Functions.objectEquals, and false only when
	 * every listed column matches. For example, with {"ID":"7"} a row reading "7" is hidden and
	 * one reading "8" is shown. An empty map returns false for every row, so next() hides every
	 * row.
	 */
	private  boolean canShow() throws SQLException{
		if(inserted!=null){
			Object[] keys=inserted.keySet().toArray();
			for(int i=0;i<keys.length;i++){
				String value=rs.getString(((String) keys[i]));
				Object insertedValue=inserted.get(keys[i]);
				if(!Functions.objectEquals(value,insertedValue)){
					return true;
				}
			}
			return false;
		}else{
			return true;
		}
	}
	/**
	 * Only stores the settings; no statement runs until open() or deserialization reopens the
	 * query.
	 */
	public PagedResultSet(String sql,List<?> params,DBConnection con,int size,int timeout,int maxrows) throws Exception{
		this.size=size;
		this.con=con;
		this.SQL=sql;
		this.params=params;
		this.timeout=timeout;
		this.maxrows=maxrows;

	}
	public void insertRow() throws SQLException {
		rs.insertRow();
	}
	public void cancelRowUpdates() throws SQLException {
		rs.cancelRowUpdates();
	}
	public void updateClob(String columnLabel, Clob x) throws SQLException {
		rs.updateClob(columnLabel, x);
	}
	public long getLong(int columnIndex) throws SQLException {
		return rs.getLong(columnIndex);
	}
	public void updateBigDecimal(String columnLabel, BigDecimal x)
			throws SQLException {
		rs.updateBigDecimal(columnLabel, x);
	}
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		return rs.getBigDecimal(columnIndex, scale);
	}
	public void updateDouble(int columnIndex, double x) throws SQLException {
		rs.updateDouble(columnIndex, x);
	}
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return rs.getBigDecimal(columnIndex);
	}
	@SuppressWarnings("deprecation")
	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		return rs.getTime(columnLabel, cal);
	}
	public Date getDate(int columnIndex) throws SQLException {
		return rs.getDate(columnIndex);
	}
	public void updateBigDecimal(int columnIndex, BigDecimal x)
			throws SQLException {
		rs.updateBigDecimal(columnIndex, x);
	}
	public byte[] getBytes(int columnIndex) throws SQLException {
		return rs.getBytes(columnIndex);
	}
	public void updateCharacterStream(String columnLabel, Reader x, int length)
			throws SQLException {
		rs.updateCharacterStream(columnLabel, x, length);
	}
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		rs.updateBlob(columnIndex, x);
	}
	public boolean last() throws SQLException {
		return rs.last();
	}
	public Time getTime(int columnIndex) throws SQLException {
		return rs.getTime(columnIndex);
	}
	/**
	 * The driver row number counts the skipped rows of earlier pages, so it is not relative to the
	 * current page.
	 */
	public int getRow() throws SQLException {
		return rs.getRow();
	}
	public byte[] getBytes(String columnLabel) throws SQLException {
		return rs.getBytes(columnLabel);
	}
	public void updateString(int columnIndex, String x) throws SQLException {
		rs.updateString(columnIndex, x);
	}
	public short getShort(int columnIndex) throws SQLException {
		return rs.getShort(columnIndex);
	}
	public void updateRef(int columnIndex, Ref x) throws SQLException {
		rs.updateRef(columnIndex, x);
	}
	public URL getURL(String columnLabel) throws SQLException {
		return rs.getURL(columnLabel);
	}
	public boolean getBoolean(String columnLabel) throws SQLException {
		return rs.getBoolean(columnLabel);
	}
	public boolean isAfterLast() throws SQLException {
		return rs.isAfterLast();
	}
	public int getFetchSize() throws SQLException {
		return rs.getFetchSize();
	}
	public float getFloat(int columnIndex) throws SQLException {
		return rs.getFloat(columnIndex);
	}
	public void updateTimestamp(int columnIndex, Timestamp x)
			throws SQLException {
		rs.updateTimestamp(columnIndex, x);
	}
	public void updateLong(int columnIndex, long x) throws SQLException {
		rs.updateLong(columnIndex, x);
	}
	public String getCursorName() throws SQLException {
		return rs.getCursorName();
	}
	@SuppressWarnings("deprecation")
	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		return rs.getAsciiStream(columnLabel);
	}
	public int getInt(String columnLabel) throws SQLException {
		return rs.getInt(columnLabel);
	}
	public boolean rowDeleted() throws SQLException {
		return rs.rowDeleted();
	}
	public void setMaxPages(int maxPages) {
		this.maxPages=maxPages;
	}
	public boolean isFirst() throws SQLException {
		return rs.isFirst();
	}
	public void updateShort(String columnLabel, short x) throws SQLException {
		rs.updateShort(columnLabel, x);
	}
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return rs.getBigDecimal(columnLabel);
	}
	public Ref getRef(String columnLabel) throws SQLException {
		return rs.getRef(columnLabel);
	}
	public boolean relative(int row) throws SQLException {
		return rs.relative(row);
	}
	public void updateBinaryStream(String columnLabel, InputStream x, int length)
			throws SQLException {
		rs.updateBinaryStream(columnLabel, x, length);
	}
	/**
	 * Returns the driver's view of the prepared statement owned here, which close() and page
	 * changes close and drop.
	 */
	public Statement getStatement() throws SQLException {
		return rs.getStatement();
	}
	/**
	 * Restores the serialized fields, then runs the query again and skips to the saved offset. A
	 * deserialized copy therefore starts at the first row of the same page, and rows already read
	 * on that page come back again.
	 */
	private void readObject(ObjectInputStream ois)
	throws IOException, ClassNotFoundException,Exception {
		ois.defaultReadObject();
		openResultSet(offset);
	}
	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return rs.getCharacterStream(columnLabel);
	}
	/**
	 * Returns false once the cursor ran out of rows or was closed. Resetting inc lets next() read
	 * another size rows. Because offset is zero-based, offset+1 is the page number: with maxPages
	 * 3, offsets 0, 1 and 2 are allowed, and the call that would reach offset 3 closes everything
	 * and throws. Without openCursorOnNewPage the same cursor continues, already placed after the
	 * previous page's rows.
	 */
	public boolean nextPage() throws SQLException {
		if(end){
			return false;
		}
		inc=0;
		offset++;
		// The exception message is built from a.a output around the limit value.
		if((maxPages>0) &&(offset+1)>maxPages){
			this.close();
			throw new SQLException(a.a("")+maxPages+a.a(""));
		}
		if(openCursorOnNewPage){
			openResultSet(offset);
		}
		return true;
	}
	public void updateObject(int columnIndex, Object x, int scaleOrLength)
			throws SQLException {
		rs.updateObject(columnIndex, x, scaleOrLength);
	}
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		rs.updateBoolean(columnIndex, x);
	}
	public void updateFloat(int columnIndex, float x) throws SQLException {
		rs.updateFloat(columnIndex, x);
	}
	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		return rs.getDate(columnLabel, cal);
	}
	public void moveToInsertRow() throws SQLException {
		rs.moveToInsertRow();
	}
	public Blob getBlob(String columnLabel) throws SQLException {
		return rs.getBlob(columnLabel);
	}
	public Date getDate(String columnLabel) throws SQLException {
		return rs.getDate(columnLabel);
	}
	public Blob getBlob(int columnIndex) throws SQLException {
		return rs.getBlob(columnIndex);
	}
	public Timestamp getTimestamp(int columnIndex, Calendar cal)
			throws SQLException {
		return rs.getTimestamp(columnIndex, cal);
	}
	public void updateDate(int columnIndex, Date x) throws SQLException {
		rs.updateDate(columnIndex, x);
	}
	@SuppressWarnings("deprecation")
	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return rs.getUnicodeStream(columnLabel);
	}
	public boolean rowUpdated() throws SQLException {
		return rs.rowUpdated();
	}
	public void updateLong(String columnLabel, long x) throws SQLException {
		rs.updateLong(columnLabel, x);
	}
	/**
	 * Needs an open cursor; with openCursorOnNewPage it is unavailable between the end of a page
	 * and the next nextPage call.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return rs.getMetaData();
	}
	public int getFetchDirection() throws SQLException {
		return rs.getFetchDirection();
	}
	public String getString(String columnLabel) throws SQLException {
		return rs.getString(columnLabel);
	}
	public void updateNull(int columnIndex) throws SQLException {
		rs.updateNull(columnIndex);
	}
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		return rs.getCharacterStream(columnIndex);
	}
	public void updateFloat(String columnLabel, float x) throws SQLException {
		rs.updateFloat(columnLabel, x);
	}
	public long getLong(String columnLabel) throws SQLException {
		return rs.getLong(columnLabel);
	}
	@SuppressWarnings("deprecation")
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		return rs.getAsciiStream(columnIndex);
	}
	public SQLWarning getWarnings() throws SQLException {
		return rs.getWarnings();
	}
	public void updateInt(String columnLabel, int x) throws SQLException {
		rs.updateInt(columnLabel, x);
	}
	@SuppressWarnings("deprecation")
	public BigDecimal getBigDecimal(String columnLabel, int scale)
			throws SQLException {
		return rs.getBigDecimal(columnLabel, scale);
	}
	public boolean previous() throws SQLException {
		return rs.previous();
	}
	public String getString(int columnIndex) throws SQLException {
		return rs.getString(columnIndex);
	}
	public boolean wasNull() throws SQLException {
		return rs.wasNull();
	}
	public void updateTime(String columnLabel, Time x) throws SQLException {
		rs.updateTime(columnLabel, x);
	}
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return rs.getTimestamp(columnIndex);
	}
	/**
	 * Always opens at page 0 and leaves offset as it is.
	 */
	public void open() throws SQLException {
		openResultSet(0);
	}
	public double getDouble(String columnLabel) throws SQLException {
		return rs.getDouble(columnLabel);
	}
	public boolean first() throws SQLException {
		return rs.first();
	}
	public float getFloat(String columnLabel) throws SQLException {
		return rs.getFloat(columnLabel);
	}
	public void updateCharacterStream(int columnIndex, Reader x, int length)
			throws SQLException {
		rs.updateCharacterStream(columnIndex, x, length);
	}
	/**
	 * Opens a fresh statement and result set placed at the start of the given page. Because the
	 * cursor is forward-only, earlier rows are skipped by calling next() page*size times, so page
	 * 2 with size 50 reads past 100 rows. If the query has fewer rows, the loop stops early and
	 * the following next() reports no row. Any failure closes the statement, and non-SQL
	 * exceptions are wrapped in an SQLException that keeps the original as its cause.
	 */
	private void openResultSet(int page) throws SQLException {
		try{
			if (params == null) {
				params = Collections.EMPTY_LIST;
			}
			// A new connection lookup and statement for every page opened.
			st = con.getConnection().prepareStatement(SQL,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
			// Uses the page size as the driver's fetch size hint.
			if(this.size!=-1)st.setFetchSize(size);
			if(this.maxrows!=-1)st.setMaxRows(this.maxrows);
			Functions.setParams(st,params);
			Timer timer=null;
			// The timer covers only executeQuery: it is cancelled as soon as the query returns, so
			// skipping and reading rows are not timed.
			if(this.timeout>0){
				timer=new Timer();
				timer.schedule(new PagedResultSetTask(), this.timeout);
			}
			rs = st.executeQuery();
			// Cancelling the Timer also ends its background thread.
			if(this.timeout>0){
				timer.cancel();
			}
			if(this.size!=-1){
				// skip the rows of the preceding pages
				for(int i=0;i<page*size&&rs.next();i++){
				}
			}
			// The skipped rows belong to earlier pages and do not count toward this page.
			inc=0;
		}catch(Exception e){
			if(st!=null){
				st.close();
			}
			st=null;
			if (!(e instanceof SQLException)) {
				SQLException sqle=new SQLException(e.getMessage());
				sqle.initCause(e);
				throw sqle;
			}
			throw (SQLException) e;
		}
	}
	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		return rs.getBinaryStream(columnLabel);
	}
	public Object getObject(int columnIndex) throws SQLException {
		return rs.getObject(columnIndex);
	}
	public Ref getRef(int columnIndex) throws SQLException {
		return rs.getRef(columnIndex);
	}
	public double getDouble(int columnIndex) throws SQLException {
		return rs.getDouble(columnIndex);
	}
	public void updateDouble(String columnLabel, double x) throws SQLException {
		rs.updateDouble(columnLabel, x);
	}
	public void updateString(String columnLabel, String x) throws SQLException {
		rs.updateString(columnLabel, x);
	}
	public int getType() throws SQLException {
		return rs.getType();
	}
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return rs.getTime(columnIndex, cal);
	}
	@SuppressWarnings("deprecation")
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		return rs.getUnicodeStream(columnIndex);
	}
	public void updateBinaryStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		rs.updateBinaryStream(columnIndex, x, length);
	}
	public void moveToCurrentRow() throws SQLException {
		rs.moveToCurrentRow();
	}
	public Object getObject(int columnIndex, Map<String, Class<?>> map)
			throws SQLException {
		return rs.getObject(columnIndex, map);
	}
	public void updateDate(String columnLabel, Date x) throws SQLException {
		rs.updateDate(columnLabel, x);
	}
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		rs.updateBytes(columnIndex, x);
	}
	public void updateArray(String columnLabel, Array x) throws SQLException {
		rs.updateArray(columnLabel, x);
	}
	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return rs.getTimestamp(columnLabel);
	}
	public Clob getClob(String columnLabel) throws SQLException {
		return rs.getClob(columnLabel);
	}
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		return rs.getBinaryStream(columnIndex);
	}
	public void refreshRow() throws SQLException {
		rs.refreshRow();
	}
	/**
	 * end is set first so nextPage returns false afterwards. Nulling both fields makes isClosed
	 * report true and next() return false.
	 */
	public void close() throws SQLException {
		end=true;
		DBConnection.close(st);
		DBConnection.close(rs);
		st=null;
		rs=null;
	}
	public void updateTimestamp(String columnLabel, Timestamp x)
			throws SQLException {
		rs.updateTimestamp(columnLabel, x);
	}
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		return rs.getDate(columnIndex, cal);
	}
	public int getInt(int columnIndex) throws SQLException {
		return rs.getInt(columnIndex);
	}
	public void clearWarnings() throws SQLException {
		rs.clearWarnings();
	}
	public void updateAsciiStream(String columnLabel, InputStream x, int length)
			throws SQLException {
		rs.updateAsciiStream(columnLabel, x, length);
	}
	public void updateTime(int columnIndex, Time x) throws SQLException {
		rs.updateTime(columnIndex, x);
	}
	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		rs.updateBytes(columnLabel, x);
	}
	public Clob getClob(int columnIndex) throws SQLException {
		return rs.getClob(columnIndex);
	}
	public boolean rowInserted() throws SQLException {
		return rs.rowInserted();
	}
	public URL getURL(int columnIndex) throws SQLException {
		return rs.getURL(columnIndex);
	}
	/**
	 * Returns false without touching end when no cursor is open. The loop reads until it finds a
	 * visible row or the page has used up size reads. Hidden rows count toward the page, so with
	 * size 10 and two hidden rows a page shows 8 rows. Reaching the page limit returns false with
	 * end still unset, which tells the caller to call nextPage. Running out of rows sets end.
	 */
	public boolean next() throws SQLException {
		if(rs==null){
			return false;
		}
		boolean isRow=false;
		while(!isRow&&(size==-1||inc<size)){
			if(!rs.next()){
				end=true;
				break;
			}
			inc++;
			isRow=canShow();
		}
		// When pages reopen the query, the finished page's cursor and statement are released here,
		// and nextPage opens new ones.
		if((!isRow)&&(openCursorOnNewPage)){
			DBConnection.close(st);
			DBConnection.close(rs);
			rs=null;
			st=null;
		}
		return isRow;
	}
	public int findColumn(String columnLabel) throws SQLException {
		return rs.findColumn(columnLabel);
	}
	public byte getByte(String columnLabel) throws SQLException {
		return rs.getByte(columnLabel);
	}
	public void updateShort(int columnIndex, short x) throws SQLException {
		rs.updateShort(columnIndex, x);
	}
	public short getShort(String columnLabel) throws SQLException {
		return rs.getShort(columnLabel);
	}
	public void updateClob(int columnIndex, Clob x) throws SQLException {
		rs.updateClob(columnIndex, x);
	}
	/**
	 * Affects only the current cursor; each newly opened page sets size again as its fetch size.
	 */
	public void setFetchSize(int rows) throws SQLException {
		rs.setFetchSize(rows);
	}
	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		rs.updateBlob(columnLabel, x);
	}
	public Array getArray(int columnIndex) throws SQLException {
		return rs.getArray(columnIndex);
	}
	public boolean getBoolean(int columnIndex) throws SQLException {
		return rs.getBoolean(columnIndex);
	}
	public Array getArray(String columnLabel) throws SQLException {
		return rs.getArray(columnLabel);
	}
	public Object getObject(String columnLabel) throws SQLException {
		return rs.getObject(columnLabel);
	}
	public void updateInt(int columnIndex, int x) throws SQLException {
		rs.updateInt(columnIndex, x);
	}
	public void updateByte(String columnLabel, byte x) throws SQLException {
		rs.updateByte(columnLabel, x);
	}
	public boolean isLast() throws SQLException {
		return rs.isLast();
	}
	public int getConcurrency() throws SQLException {
		return rs.getConcurrency();
	}
	public void updateRow() throws SQLException {
		rs.updateRow();
	}
	public void updateArray(int columnIndex, Array x) throws SQLException {
		rs.updateArray(columnIndex, x);
	}
	public void updateBoolean(String columnLabel, boolean x)
			throws SQLException {
		rs.updateBoolean(columnLabel, x);
	}
	/**
	 * Only the first non-null map is kept, and later calls are ignored. The map is held by
	 * reference, so later changes to it alter which rows next() hides.
	 */
	public void ignoreInserted(Map<String,Object> inserted) {
		if(this.inserted==null){
			this.inserted=inserted;
		}
	}
	public void updateAsciiStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		rs.updateAsciiStream(columnIndex, x, length);
	}
	public Time getTime(String columnLabel) throws SQLException {
		return rs.getTime(columnLabel);
	}
	public void updateObject(String columnLabel, Object x) throws SQLException {
		rs.updateObject(columnLabel, x);
	}
	public byte getByte(int columnIndex) throws SQLException {
		return rs.getByte(columnIndex);
	}
	public boolean absolute(int row) throws SQLException {
		return rs.absolute(row);
	}
	public void setFetchDirection(int direction) throws SQLException {
		rs.setFetchDirection(direction);
	}
	public void updateByte(int columnIndex, byte x) throws SQLException {
		rs.updateByte(columnIndex, x);
	}
	public void updateObject(String columnLabel, Object x,
			int scale) throws SQLException {
		rs.updateObject(columnLabel,x, scale);
	}
	public boolean isBeforeFirst() throws SQLException {
		return rs.isBeforeFirst();
	}
	public Timestamp getTimestamp(String columnLabel, Calendar cal)
			throws SQLException {
		return rs.getTimestamp(columnLabel, cal);
	}
	public void updateRef(String columnLabel, Ref x) throws SQLException {
		rs.updateRef(columnLabel, x);
	}
	public Object getObject(String columnLabel,
			Map<String, Class<?>> map) throws SQLException {
		return rs.getObject(columnLabel, map);
	}
	public void updateObject(int columnIndex, Object x) throws SQLException {
		rs.updateObject(columnIndex, x);
	}
	public void beforeFirst() throws SQLException {
		rs.beforeFirst();
	}
	public void afterLast() throws SQLException {
		rs.afterLast();
	}

	// JDBC 4 methods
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

	/**
	 * A null cursor counts as closed, which includes before open() and between pages after next()
	 * released the cursor.
	 */
	public boolean isClosed() throws SQLException {
		return rs == null || rs.isClosed();
	}

	/**
	 * Returns this object for interfaces it implements itself, such as ResultSet; otherwise it
	 * asks the driver result set, which needs an open cursor.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		return rs.unwrap(iface);
	}

	/**
	 * Unlike unwrap, this checks for a missing cursor and then answers only from this object's own
	 * type.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || (rs != null && rs.isWrapperFor(iface));
	}
}
