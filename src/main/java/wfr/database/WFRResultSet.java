/*
 * Turns a forward-only query into a scrollable result set. open() runs the query and caches the
 * first page. next(), last(), afterLast() and isLast() pull later pages through fetchPage() as the
 * cursor reaches them, and the positioning calls swap rs to the page under the cursor, which
 * ResultSetDelegate then reads from. fetchPage() feeds the live cursor to a CachedRowSetImpl2
 * through a PageView proxy, which caps the page and drops rows matching the inserted values. Moves
 * that land on a row record its values, so changed() can compare them with later edits.
 */
package wfr.database;

import com.sun.rowset.CachedRowSetImpl2;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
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
public class WFRResultSet extends ResultSetDelegate implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String SQL;
	protected List<Object> params;
	protected DBConnection con;
	/**
	 * From open() on this holds at least one page, possibly an empty one, so cache.get(0) exists.
	 */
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
	/**
	 * Set once the database has no more rows, a page limit is hit or the set is closed. fetchPage
	 * then returns false without touching the database.
	 */
	private boolean end = false;
	private boolean closed = false;
	/**
	 * Counts rows taken from the cursor so far, skipped ones included, so that a reopened cursor
	 * can be put back in place.
	 */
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

	/** The page under the cursor. */
	protected ResultSet delegate() {
		return rs;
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
		// Only the first map given, to the constructor or here, is kept; later calls do nothing.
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
		// Fetches before cache.get(0) is read, because even an empty result leaves one empty page
		// in the cache.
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
			// A reopened query must pass over the rows already cached. For example, after 100 rows
			// were read, the first 100 source rows are discarded.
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
		// The timer cancels the statement timeout ms after scheduling, and is itself cancelled
		// once executeQuery returns or throws. Only query execution is bounded, not later fetches.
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
		// A short page marks the end. With fetchSize 50 and 120 rows, the pages hold 50, 50 and
		// 20, and the 20 ends the read; with exactly 100 rows, a third, empty fetch ends it. A
		// fetchSize of 0 or less reads everything into one page.
		if (fetchSize <= 0 || view.shown < fetchSize) {
			end = true;
			closeCursor();
		} else if (openCursorOnNewPage) {
			// With openCursorOnNewPage set, the cursor is dropped after every full page and
			// reopened by the next fetch.
			closeCursor();
		}
		if (newPage.size() == 0) {
			// An empty page is kept only when it would be the first page.
			if (cache.isEmpty()) cache.add(newPage);
			return false;
		}
		pagesRead++;
		// With maxPages 2, the third non-empty page throws and is not cached, and end stops any
		// later fetches.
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
			// A row is skipped only if every entry matches; a null or empty map skips nothing.
			if (inserted == null || inserted.isEmpty()) return false;
			for (Map.Entry<String, Object> e : inserted.entrySet()) {
				if (!Functions.objectEquals(source.getString(e.getKey()), e.getValue())) return false;
			}
			return true;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// Only the no-argument next() is intercepted; every other call populate makes goes
			// straight to the source.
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
				// Unwraps the reflection wrapper so that populate sees the source's own
				// SQLException.
				throw e.getCause();
			}
		}
	}

	/** Keeps the values of the current row as its old values. */
	public void storeRow() throws SQLException {
		// Keys are case-insensitive, so hasOldValue and getOldObject accept field names in any
		// case.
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
		// Uses the next cached page if there is one, otherwise reads a new one. fetchPage appends,
		// so page++ lands on the new page.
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
		// From the first row of a page, moves to the last row of the page before it.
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
		// Reads every remaining page, so the last cached page is the true end of the result.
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
			// A negative row counts from the end: absolute(-1) goes after the last row and back
			// one, onto the last row. absolute(0) leaves the cursor before the first row and
			// returns false.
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
		// relative(0) moves nothing and only reports whether there is a current row.
		return getRow() != 0;
	}

	/** The row number over all pages; 0 when there is no current row. */
	public int getRow() throws SQLException {
		int row = rs.getRow();
		if (row == 0) return 0;
		// Adds the rows of earlier pages. With two pages of 50, row 3 of page 1 is row 53.
		return rowsBefore(page) + row;
	}

	public boolean isBeforeFirst() throws SQLException {
		return page == 0 && rs.isBeforeFirst();
	}

	public boolean isAfterLast() throws SQLException {
		// Stays false while pages remain unread, even at the end of the last cached page.
		return end && page == cache.size() - 1 && rs.isAfterLast();
	}

	public boolean isFirst() throws SQLException {
		return page == 0 && rs.isFirst();
	}

	public boolean isLast() throws SQLException {
		if (!rs.isLast() || page < cache.size() - 1) return false;
		// May read a new page to find out. The cursor stays put, but the cache grows.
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
		// Rebuilding the page drops the deleted row, so the row numbers close up. Deleting row 3
		// sets the cursor on row 2, and next() then lands on what was row 4.
		rs.beforeFirst();
		newPage.populate(rs);
		rs.close();
		rs = newPage;
		cache.set(page, rs);
		// An emptied page is removed unless it is the only page.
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
		// When no row follows, previous() goes back to the new last row.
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
		// Null once the cursor is closed, that is after the last page or between pages with
		// openCursorOnNewPage set.
		return st;
	}
}
