/*
 * Holds a result set with the connection it came from and the state WFRData keeps with it: filter,
 * master/detail link, record mode and refresh mode. A new instance starts with blank criteria,
 * browse mode and no refresh. The setters replace values without checking them.
 */
package wfr.sys;

import java.io.Serializable;
import java.sql.ResultSet;

import wfr.database.DBConnection;

/**
 * A result set kept by WFRData, with its filter, its master/detail link,
 * its record mode and its refresh policy (see ResultSetModes).
 */
public class ResultSetProperties implements ResultSetModes, Serializable {

	private static final long serialVersionUID = 1L;

	private DBConnection connection;
	private ResultSet resultSet;
	/**
	 * The filter and link start as the shared BLANK_CRITERIA rather than null, so the getters
	 * return null only after a setter is given null.
	 */
	private Criteria filter = Criteria.BLANK_CRITERIA;
	private Criteria link = Criteria.BLANK_CRITERIA;
	private int mode = BROWSE_MODE;
	private int refreshMode = REFRESH_NONE;

	public ResultSetProperties(DBConnection connection, ResultSet resultSet) {
		this.connection = connection;
		this.resultSet = resultSet;
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	/**
	 * With a connection, the set is closed through that connection's syncClose; a null connection
	 * falls back to the static DBConnection.close.
	 */
	public void close() {
		if (connection != null) {
			connection.syncClose(resultSet);
		} else {
			DBConnection.close(resultSet);
		}
	}

	public Criteria getFilter() {
		return filter;
	}

	public void setFilter(Criteria filter) {
		this.filter = filter;
	}

	public Criteria getLink() {
		return link;
	}

	public void setLink(Criteria link) {
		this.link = link;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getRefreshMode() {
		return refreshMode;
	}

	public void setRefreshMode(int refreshMode) {
		this.refreshMode = refreshMode;
	}

	/**
	 * The mode is compared by constant only, so browse mode counts as neither edit nor include.
	 */
	public boolean isInEditMode() {
		return mode == EDIT_MODE;
	}

	public boolean isInIncludeMode() {
		return mode == INCLUDE_MODE;
	}
}
