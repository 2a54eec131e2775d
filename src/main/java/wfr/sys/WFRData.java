/*
 * Gives one web request or session a database connection and keeps track of the result sets its
 * forms and components open. It keeps three registries of ResultSetProperties: rsf by form code,
 * rso by component code, and rsr by the ResultSet itself, so an entry can be found from its owner
 * or from the set alone. Reads go through getFormResultSet and search, which expand system
 * parameters, turn Criteria items into conditions with bound values, splice them into the form SQL
 * and run it. doInclude, doUpdate and doDelete check permissions, gather values into WFRFormData,
 * run triggers and rules, and then either execute the statement text or hand it to a
 * CachedResultSet. close(session) closes every registered set and then the connection, so it must
 * be the last call.
 */
package wfr.sys;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import unnamed.a;

import wfr.com.WFRAccessPermission;
import wfr.com.WFRAccessUser;
import wfr.com.WFRComponent;
import wfr.com.WFREFile;
import wfr.com.WFRForm;
import wfr.com.WFRMetaData;
import wfr.com.WFRSystem;
import wfr.database.CachedResultSet;
import wfr.database.DBConnection;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.rules.Variant;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.ArrayListCI;
import wfr.util.Functions;
import wfr.util.Logger;

/**
 * The unqualified constants used below, BROWSE_MODE, EDIT_MODE, INCLUDE_MODE and REFRESH_CACHED,
 * come from the ResultSetModes interface this class implements.
 */
public class WFRData implements Serializable, ResultSetModes {
	
	private static final long serialVersionUID = 2071112251852839067L;
	
	/**
	 * Compiled with DOTALL so '.' also matches line breaks; getMainTable keeps only the first
	 * match it finds inside the token it cuts out of the SQL, and an empty string when nothing
	 * matches.
	 */
	private static final Pattern TABLE_NAME_PATTERN = Pattern.compile(a.a(""), Pattern.DOTALL);
	
	/**
	 * A rule result equal to this value cancels the write in doInclude, doUpdate and doDelete, and
	 * a returned column with this name makes execTriggerBefore return false.
	 */
	private static final String CANCELPOST = "";
	
	/** name of the parameter that parseSystemParams puts for the user's login (PreparedSQL binds it) */
	public static final String LOGIN_PARAM = "WFRDATALOGIN";
	
	private static Logger logger = Logger.getLogger(WFRData.class);	
	
	/**
	 * These are the values of Criteria.CriteriaItem.type that doOperator switches on. Types 1 to 4
	 * are text comparisons that may upper-case the value and strip its accents. Types 10 to 14
	 * parse String values as dates, and 17 to 21 parse them as numbers. Types 5 to 9, 15 and 16
	 * bind the value as given.
	 */
	public static final int SEARCH_TYPE_EQUAL_CASE_INSENSITIVE = 1;
	public static final int SEARCH_TYPE_LIKE_FULL = 2;
	public static final int SEARCH_TYPE_LIKE_POS = 3;
	public static final int SEARCH_TYPE_LIKE_PRE = 4;
	
	public static final int SEARCH_TYPE_EQUAL_CASE_SENSITIVE = 5;
	public static final int SEARCH_TYPE_GREATER = 6;
	public static final int SEARCH_TYPE_LOWER = 7;
	public static final int SEARCH_TYPE_GREATER_OR_EQUAL = 8;
	public static final int SEARCH_TYPE_LOWER_OR_EQUAL = 9;
	public static final int SEARCH_TYPE_EQUAL_DATE = 10;
	public static final int SEARCH_TYPE_GREATER_DATE = 11;
	public static final int SEARCH_TYPE_LOWER_DATE = 12;
	public static final int SEARCH_TYPE_GREATER_OR_EQUAL_DATE = 13;
	public static final int SEARCH_TYPE_LOWER_OR_EQUAL_DATE = 14;
	
	public static final int SEARCH_TYPE_EQUAL_NUMERIC = 15;
	public static final int SEARCH_TYPE_EQUAL_OLD_NUMERIC = 16;
	public static final int SEARCH_TYPE_EQUAL_NUMERIC_NEW = 17;
	public static final int SEARCH_TYPE_GREATER_NUMERIC_NEW = 18;
	public static final int SEARCH_TYPE_LOWER_NUMERIC_NEW = 19;
	public static final int SEARCH_TYPE_GREATER_THAN_NUMERIC_NEW = 20;
	public static final int SEARCH_TYPE_LOWER_THAN_NUMERIC_NEW = 21;
 	
	private WFRSystem sys;
	private HTMLInterface htmlInterface;
		
	/**
	 * Form result sets by form code. The TreeMap keeps the keys sorted, and close(session) walks a
	 * copy of them in that order.
	 */
	private Map<String, ResultSetProperties> rsf = new TreeMap<String, ResultSetProperties>();
	/**
	 * Component result sets by component code, filled by setObjectResultSet.
	 */
	private Map<String, ResultSetProperties> rso = new TreeMap<String, ResultSetProperties>();	
	/**
	 * Reverse index from the ResultSet to the same ResultSetProperties held in rsf or rso.
	 * createResultSetProperties and the close methods update it together with the owner maps, so
	 * isBrowse, isInEdit and getResultSetProperties can work with only the ResultSet in hand.
	 */
	private Map<ResultSet, ResultSetProperties> rsr = new HashMap<ResultSet, ResultSetProperties>();
	
	private DBConnection db;
	/**
	 * Original bytes of binary fields, captured from the row before the first staged edit and
	 * keyed by field name, a separator and form code; rollBackImages writes them back into the
	 * row.
	 */
	private BinaryData bd = new BinaryData();
	/**
	 * Pending new bytes for the same keys; checkFields and doUpdateStream read them and then
	 * discard both this copy and the original.
	 */
	private BinaryData nbd = new BinaryData();
	
	private WFRAccessUser user;
	
	/**
	 * Raw map of String values keyed by field, a separator and form code, filled by
	 * setCachedValue; closeFormResultSet also removes entries keyed by a bare component code.
	 */
	private HashMap cache;
	
	/**
	 * Read from the system configuration in each constructor; when true, doOperator wraps the
	 * field of a text search in the connection's upper-case function and upper-cases the value.
	 */
	private boolean databaseIsCaseSensitive = false;
	
	/**
	 * Optional override; getFile falls back to sys.getFile() while this is null.
	 */
	private WFREFile file ;
	
	/**
	 * Set by close(session) and never reset in this class, after which closeFormResultSet stops
	 * skipping forms that the session still marks.
	 */
	private boolean isClosing = false;
	
	/**
	 * Stays empty unless a constructor that takes dataConnection sets it; getDataConnection
	 * returns it.
	 */
	private String dataConnection = "";

	/**
	 * Each constructor opens a new DBConnection through sys and then calls createSubconnections on
	 * it, so every instance owns its own connection and must be closed.
	 */
	public WFRData(WFRSystem sys, HTMLInterface htmlInterface, String aliasDB, String name) throws Exception {
		this.sys = sys;
		this.htmlInterface = htmlInterface;
		this.databaseIsCaseSensitive = sys.getConfig(a.a("")).trim().equals("");
		db = sys.getNewDBConnection(aliasDB, name);
		cache = new HashMap();
		db.createSubconnections(sys);	
	}
	
	/**
	 * Also passes this instance and dataConnection to the connection factory along with the alias
	 * and name.
	 */
	public WFRData(WFRSystem sys, HTMLInterface htmlInterface, String aliasDB, String name, String dataConnection) throws Exception {
		this.sys = sys;
		this.htmlInterface = htmlInterface;
		this.databaseIsCaseSensitive = sys.getConfig(a.a("")).trim().equals("");
		this.dataConnection = dataConnection;
		db = sys.getNewDBConnection(aliasDB, name, dataConnection, this);
		cache = new HashMap();
		db.createSubconnections(sys);
	}
	
	/**
	 * Opens the connection from dataConnection alone, passing this instance to the factory.
	 */
	public WFRData(WFRSystem sys, HTMLInterface htmlInterface, String dataConnection) throws Exception {
		this.sys = sys;
		this.htmlInterface = htmlInterface;
		this.dataConnection = dataConnection;
		this.databaseIsCaseSensitive = sys.getConfig(a.a("")).trim().equals("");
		db = sys.getNewDBConnection(dataConnection, this);
		cache = new HashMap();
		db.createSubconnections(sys);
	}
	
	public WFRData(WFRSystem sys, HTMLInterface htmlInterface) throws Exception {
		this.sys = sys;
		this.htmlInterface = htmlInterface;
		this.databaseIsCaseSensitive = sys.getConfig(a.a("")).trim().equals("");
		db = sys.getNewDBConnection();
		cache = new HashMap();
		db.createSubconnections(sys);
	}

	/**
	 * Leaves htmlInterface null, so getHtmlInterface returns null for instances built this way.
	 */
	public WFRData(WFRSystem sys) throws Exception {
		this.sys = sys;
		this.databaseIsCaseSensitive = sys.getConfig(a.a("")).trim().equals("");
		db = sys.getNewDBConnection();
		cache = new HashMap();
		db.createSubconnections(sys);
	}
	
	public HTMLInterface getHtmlInterface() {
		return htmlInterface;
	}
	
	/**
	 * Runs the form SQL as the detail of master rs: rsIsSQL is true, so each criteria value names
	 * a column of rs whose current value is bound. The result is registered under the form code,
	 * and criteria is stored as its link, not its filter.
	 */
	public ResultSet getFormResultSet(ResultSet rs, WFRForm form, Criteria criteria) throws Exception {
		ResultSet r = doMasterDetail(rs, parseSystemParams(form.getSQL()), criteria, true, form.getConnection(db));
		ResultSetProperties rsp = createFormResultSetProperties(form.getCodeStr(), r);
		rsp.setLink(criteria);
		return r;
	}
	
	/**
	 * Returns only the text of the Criteria built from pf against rs; nothing is executed or
	 * registered.
	 */
	public String parseFilter(ResultSet rs, String pf) throws Exception {
		return new Criteria(pf, rs).toString();
	}
	
	public Criteria parseFilter(ResultSet rs, String pf, HttpServletRequest request) throws Exception {
		return parseFilter(rs, pf, request, true);
	}
	
	public Criteria parseMasterDetail(ResultSet rs, String pf) throws Exception {
		return new Criteria(pf, rs);
	}
	
	public Criteria parseMasterDetail(ResultSet rs, String pf, HttpServletRequest request) throws Exception {
		return new Criteria(pf, rs, this, request);
	}
	
	/**
	 * The three-argument parseFilter passes true for anyFieldTypeUsingNumberFormat; the flag goes
	 * to Criteria unchanged.
	 */
	public Criteria parseFilter(ResultSet rs, String pf, HttpServletRequest request, boolean anyFieldTypeUsingNumberFormat) throws Exception {
		return new Criteria(pf, rs, this, request, anyFieldTypeUsingNumberFormat);
	}
	
	public PreparedSQL parseParams(String sql, ResultSet rs, HttpServletRequest request) throws Exception {
		return new PreparedSQL(parseSystemParams(sql), this, rs, request);
	}
	
	public PreparedSQL parseParams(String sql, WFRForm form, HttpServletRequest request) throws Exception {
		return new PreparedSQL(parseSystemParams(sql), this, form, request);
	}
	
	/**
	 * Runs at once on the main connection rather than the form's, and the returned set is not
	 * registered in rsf, rso or rsr.
	 */
	public ResultSet parseParamsRs(String sql, ResultSet rs, HttpServletRequest request) throws Exception {
		return connection().getResultSet(new PreparedSQL(parseSystemParams(sql), this, rs, request));
	}
	
	public ResultSet getFormResultSet(WFRForm form, Criteria criteria) throws Exception {
		return getFormResultSet(form, criteria, null);
	}
	
	/**
	 * Filters the form SQL with criteria joined by criteria.getJoinType(), so criteria must not be
	 * null here. There is no master set, so criteria values are bound as given. The result is
	 * registered under the form code, and criteria is stored as its filter.
	 */
	public ResultSet getFormResultSet(WFRForm form, Criteria criteria, HttpServletRequest request) throws Exception {
		ResultSet r = search(null, new PreparedSQL(parseSystemParams(form.getSQL()), this, request), criteria, criteria.getJoinType(), false, form.getConnection(db)); 
		ResultSetProperties rsp = createFormResultSetProperties(form.getCodeStr(), r);
		rsp.setFilter(criteria);
		return r;
	}
	
	private ResultSetProperties createFormResultSetProperties(String form, ResultSet r) {
		return createResultSetProperties(rsf, form, r);
	}
	
	private ResultSetProperties createObjectResultSetProperties(String form, ResultSet r) {
		return createResultSetProperties(rso, form, r);
	}
	
	/**
	 * Keeps one live entry per key in m. Passing the same ResultSet again returns its existing
	 * properties. A different ResultSet first closes the old properties and removes the old set
	 * from rsr, then a new entry is stored in both maps.
	 */
	private ResultSetProperties createResultSetProperties(Map<String, ResultSetProperties> m, String form, ResultSet r) {
		if (m.containsKey(form)) {
			ResultSetProperties rsp = m.get(form);
			if (rsp.getResultSet() == r) {
				return rsp;
			}
			rsp.close();
			rsr.remove(rsp.getResultSet());
		}
		ResultSetProperties rsp = new ResultSetProperties(db, r);
		m.put(form, rsp);
		rsr.put(r, rsp);
		return rsp;
	}
	
	/**
	 * An entry already in rsf is returned as it is, and nothing is run again. Otherwise the form
	 * is loaded. Only when it has SQL, system parameters are expanded, a condition is added when
	 * the ENTRAR_COMO_PESQUISA property matches a fixed literal, and the query runs on the form's
	 * FONTEDEDADOS connection. The cursor is then moved to the first row and the set registered. A
	 * form with empty SQL returns null, and nothing is registered.
	 */
	public ResultSet getFormResultSet(String code, HttpServletRequest request) throws Exception {
		ResultSet result = null;
		if (!rsf.containsKey(code)) {
			WFRForm form = sys.getForm(code, db);
			if (form.getSQL().length() > 0) { 
				String sql = parseSystemParams(form.getSQL());
				if (form.getProperty(ComponentProperty.ENTRAR_COMO_PESQUISA).equalsIgnoreCase("")) {
					sql = addSQLCondition(sql, a.a(""));
				}
				result = db.getDBConnection(form.getProperty(ComponentProperty.FONTEDEDADOS)).getResultSet2(new PreparedSQL(sql, this, request));
				result.next();
				createFormResultSetProperties(code, result);
			}
		} else
			result = rsf.get(code).getResultSet();
		return result;
	}
	
	public ResultSet getFormResultSet(String code) throws Exception {
		return getFormResultSet(code, null);
	}
	
	public ResultSet getObjectResultSet(String code) throws Exception {
		if (rso.containsKey(code)) {
			return rso.get(code).getResultSet();
		}
		return null;
	}
	
	public ResultSetProperties getResultSetProperties(ResultSet rs) {
		return rsr.get(rs);
	}
	
	public ResultSetProperties getFormResultSetProperties(String code) {
		return rsf.get(code);
	}
	
	public ResultSetProperties getObjectResultSetProperties(String code) {
		return rso.get(code);
	}
	
	public void setFormResultSet(String code, ResultSet r) throws Exception {
		createFormResultSetProperties(code, r);
	}
	
	/**
	 * Does nothing when code has no registered result set; setFormLink behaves the same way.
	 */
	public void setFormFilter(String code, Criteria criteria) {
		if (rsf.containsKey(code))
			rsf.get(code).setFilter(criteria);
	}
	
	public void setFormLink(String code, Criteria link) {
		if (rsf.containsKey(code))
			rsf.get(code).setLink(link);
	}
	
	/**
	 * Returns Criteria.BLANK_CRITERIA instead of null for an unknown code; getFormLink does the
	 * same.
	 */
	public Criteria getFormFilter(String code) {
		if (rsf.containsKey(code))
			return rsf.get(code).getFilter();
		return Criteria.BLANK_CRITERIA;
	}
	
	public Criteria getFormLink(String code) {
		if (rsf.containsKey(code))
			return rsf.get(code).getLink();
		return Criteria.BLANK_CRITERIA;
	}
	
	/**
	 * Registers r under the component code first and then tries to move to the first row. Any
	 * exception from next() is swallowed, so an empty or failing set stays registered.
	 */
	public void setObjectResultSet(String code, ResultSet r) throws Exception {
		createObjectResultSetProperties(code, r);
		try {
			r.next();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Each doMasterDetail form joins its conditions with "AND" and delegates to search, using db
	 * unless a connection is passed.
	 */
	public ResultSet doMasterDetail(ResultSet rs, Object detail, Criteria criteria, boolean rsIsSQL) throws Exception {
		return doMasterDetail(rs, detail, criteria, rsIsSQL, db);
	}
	
	public ResultSet doMasterDetail(ResultSet rs, Object detail, Criteria criteria, HttpServletRequest request, boolean rsIsSQL) throws Exception {
		return search(rs, detail, criteria, "AND", rsIsSQL, db, request);
	} 
	
	public ResultSet doMasterDetail(ResultSet rs, Object detail, Criteria criteria, boolean rsIsSQL, DBConnection conn) throws Exception {
		return search(rs, detail, criteria, "AND", rsIsSQL, conn);
	}
	
	/**
	 * The search overloads fill in defaults: no touchCriteria, rsType 0, db when no connection is
	 * given and no request. All of them end in the nine-argument version.
	 */
	public ResultSet search(ResultSet rs, Object psql, Criteria criteria, String joinType, boolean rsIsSQL) throws Exception {
		return search(rs, psql, criteria, joinType, rsIsSQL, (Criteria) null, db);
	}
	
	public ResultSet search(ResultSet rs, Object psql, Criteria criteria, String joinType, boolean rsIsSQL, Criteria touchCriteria) throws Exception {
		return search(rs, psql, criteria, joinType, rsIsSQL, touchCriteria, db);
	}
	
	public ResultSet search(ResultSet rs, Object psql, Criteria criteria, String joinType, boolean rsIsSQL, DBConnection conn) throws Exception {
		return search(rs, psql, criteria, joinType, rsIsSQL, (Criteria) null, conn);
	}
	
	public ResultSet search(ResultSet rs, Object psql, Criteria criteria, String joinType, boolean rsIsSQL, Criteria touchCriteria, DBConnection conn) throws Exception {
		return search(rs, psql, criteria, joinType, rsIsSQL, touchCriteria, 0, conn);
	}
	
	public ResultSet search(ResultSet rs, Object psql, Criteria criteria,  String joinType, boolean rsIsSQL, Criteria touchCriteria, int rsType, DBConnection conn) throws Exception {
		return search(rs, psql, criteria, joinType, rsIsSQL, touchCriteria, rsType, conn, null);
	}
	
	/**
	 * Builds and runs a filtered query. A String psql is wrapped in PreparedSQL, against rs when
	 * one is given, and its values are copied into a new list. Each criteria item, then each
	 * touchCriteria item always joined with "AND", adds one condition through doOperator, which
	 * appends to that list in placeholder order. The conditions are spliced into the SQL, and one
	 * more condition is added when criteria reports empty data. The query then runs on conn.
	 */
	public ResultSet search(ResultSet rs, Object psql, Criteria criteria,  String joinType, boolean rsIsSQL, Criteria touchCriteria, int rsType, DBConnection conn, HttpServletRequest request) throws Exception {
		if (psql instanceof String) {
			if (rs != null) {
				psql = new PreparedSQL(parseSystemParams(psql.toString()), this, rs, request);
			} else 
				psql = new PreparedSQL(parseSystemParams(psql.toString()), this, request);
		}
		// The text of psql goes through parseSystemParams again here, so a PreparedSQL passed in
		// directly is expanded too.
		String sql = parseSystemParams(psql.toString());
		String where = "";
		List values = null;
		// A psql that is neither a String nor a PreparedSQL contributes no bound values.
		if (psql instanceof PreparedSQL)
			values = new ArrayList(((PreparedSQL) psql).getValues());
		else
			values = new ArrayList();
		
		// The iteration order of the criteria keys fixes both the order of the conditions and the
		// order of their values, and the two must stay aligned.
		if (criteria != null && criteria.size() > 0) {
			for (Iterator it = criteria.getKeys(); it.hasNext();) {
				String field = (String) it.next();
				where = doOperator(rs, where, field, criteria.getItem(field), joinType, rsIsSQL, values, conn, request);
			}
		}
		if (touchCriteria != null && touchCriteria.size() > 0) {
			for (Iterator it = touchCriteria.getKeys(); it.hasNext();) {
				String field = (String) it.next();
				where = doOperator(rs, where, field, touchCriteria.getItem(field), "AND", rsIsSQL, values, conn, request);
			}
		}
		// Splices only when at least one item produced condition text.
		if (where.length() > 1) {
			where += a.a(""); 
			// If the SQL contains the marker text, every occurrence is replaced by the conditions
			// and a final replaceAll cleans up. Otherwise the SQL is cut at the first match of the
			// mGroupBy pattern, and the conditions go in before the cut-off tail, or before a
			// fixed tail when nothing matched.
			if (sql.indexOf(a.a("")) >= 0) 
				sql = sql.replaceAll(a.a(""), a.a("") + where + a.a("")).
								replaceAll(a.a(""), a.a("") + where + a.a("")).
								replaceAll(a.a(""), a.a(""));
			else {
				// The pattern is matched against an upper-cased copy, but its start index cuts the
				// original string, which assumes both have the same length.
				Matcher mGroupBy = Pattern.compile(a.a("")).matcher(sql.toUpperCase());
				String add = "";
				if (mGroupBy.find()) {
					add += sql.substring(mGroupBy.start());
					sql = sql.substring(0, mGroupBy.start());
				}
				if (add.length() == 0)
					add = a.a("");
				sql += a.a("") + a.a("") + where + a.a("") + a.a("") + add;
			}
		}
		// isEmptyData adds one more fixed condition through addSQLCondition, even when no item
		// produced text.
		if (criteria != null && criteria.isEmptyData())
			sql = addSQLCondition(sql, a.a(""));
		
		ResultSet r = null;
		try {
			// rsType 0 uses getResultSet2 and moves to the first row; any other value uses
			// getResultSet and leaves the cursor where the connection puts it.
			if (rsType == 0) {
				r = conn.getResultSet2(sql, values);
				r.next();
			} else {
				r = conn.getResultSet(sql, values);
			}
		} catch (Exception e) {
			// On failure the final SQL and each bound value with its index are logged before the
			// exception is rethrown unchanged; a null value is logged by its index alone.
			StringBuffer text = new StringBuffer();
			text.append(sql);
			for (int c = 0; c < values.size(); c++)
				if (values.get(c) != null)
					text.append(c + a.a("") + values.get(c).toString());
				else text.append(c + a.a(""));
			logger.info("", sys.getCode(), a.a(""), text.toString());
			logger.info("", sys.getCode(), a.a(""), e);
			throw e;
		}
		return r;
	}
	
	public ResultSet search(ResultSet rs, Object psql, Criteria criteria, String joinType, boolean rsIsSQL, DBConnection conn, HttpServletRequest request) throws Exception {
		return search(rs, psql, criteria, joinType, rsIsSQL, null, 0, conn, request);
	}
	
	/**
	 * Appends one condition for item ci to sql and returns the longer text. code is a field
	 * expression that is itself parsed as PreparedSQL against rs, so its own bound values go into
	 * values before the item's value, matching the placeholder order.
	 */
	private String doOperator(ResultSet rs, String sql, String code, Criteria.CriteriaItem ci, String joinType, boolean rsIsSQL, List values, DBConnection conn, HttpServletRequest request) throws Exception {
		Object value = ci.value;
		String operator = "";
		String upperStart = "";
		String upperEnd = "";
		String likePrefix = "";
		String likeSuffix = "";
		boolean upper = false;
		boolean date = false;
		boolean number = false;
		boolean removeAccents = false;
		
		PreparedSQL psql = new PreparedSQL(code, this, rs, request);
		// Chooses the operator and how the value is prepared. For text types 1 to 4, the field is
		// wrapped in the connection's upper-case function only when databaseIsCaseSensitive, and
		// accents are stripped when the connection metadata asks for it. An unmatched type leaves
		// operator empty.
		switch (ci.type) {
			case SEARCH_TYPE_EQUAL_CASE_INSENSITIVE: operator = ""; 
					upperStart = databaseIsCaseSensitive ? a.a("") + conn.getMetaData().getUpperFunctionStart() : "";
					upperEnd = databaseIsCaseSensitive ? a.a("") + conn.getMetaData().getUpperFunctionEnd() : "";
					upper = databaseIsCaseSensitive; 
					removeAccents = conn.getMetaData().isRemoveNonAsciiCharsOnTextSearch(); 
					break;
			case SEARCH_TYPE_LIKE_FULL: operator = a.a(""); 
					upperStart = databaseIsCaseSensitive ? a.a("") + conn.getMetaData().getUpperFunctionStart() : "";
					upperEnd = databaseIsCaseSensitive ? a.a("") + conn.getMetaData().getUpperFunctionEnd() : "";
					likePrefix = a.a("");
					likeSuffix = a.a("");
					upper = databaseIsCaseSensitive; 
					removeAccents = conn.getMetaData().isRemoveNonAsciiCharsOnTextSearch(); 
					break;
			// LIKE_POS sets only likeSuffix and LIKE_PRE only likePrefix, while LIKE_FULL sets
			// both; concatValues later puts them around the value placeholder.
			case SEARCH_TYPE_LIKE_POS: operator = a.a(""); 
					upperStart = databaseIsCaseSensitive ? a.a("") + conn.getMetaData().getUpperFunctionStart() : "";
					upperEnd = databaseIsCaseSensitive ? a.a("") + conn.getMetaData().getUpperFunctionEnd() : "";
					likeSuffix = a.a("");
					upper = databaseIsCaseSensitive; 
					removeAccents = conn.getMetaData().isRemoveNonAsciiCharsOnTextSearch(); break;
			case SEARCH_TYPE_LIKE_PRE: operator = a.a(""); 
					upperStart = databaseIsCaseSensitive ? a.a("") + conn.getMetaData().getUpperFunctionStart() : "";
					upperEnd = databaseIsCaseSensitive ? a.a("") + conn.getMetaData().getUpperFunctionEnd() : "";
					likePrefix = a.a("");
					upper = databaseIsCaseSensitive; 
					removeAccents = conn.getMetaData().isRemoveNonAsciiCharsOnTextSearch(); 
					break;
			case SEARCH_TYPE_EQUAL_CASE_SENSITIVE: operator = a.a(""); break;
			case SEARCH_TYPE_GREATER: operator = a.a(""); break;
			case SEARCH_TYPE_LOWER: operator = a.a(""); break;
			case SEARCH_TYPE_GREATER_OR_EQUAL: operator = a.a(""); break;
			case SEARCH_TYPE_LOWER_OR_EQUAL: operator = a.a(""); break;
			case SEARCH_TYPE_EQUAL_DATE: operator = a.a(""); date = true; break;
			case SEARCH_TYPE_GREATER_DATE: operator = a.a(""); date = true; break;
			case SEARCH_TYPE_LOWER_DATE: operator = a.a(""); date = true; break;
			case SEARCH_TYPE_GREATER_OR_EQUAL_DATE: operator = a.a(""); date = true; break;
			case SEARCH_TYPE_LOWER_OR_EQUAL_DATE: operator = a.a(""); date = true; break;
			// EQUAL_NUMERIC and EQUAL_OLD_NUMERIC share a branch and bind the value unparsed,
			// unlike the *_NUMERIC_NEW types, which set number.
			case SEARCH_TYPE_EQUAL_NUMERIC:
			case SEARCH_TYPE_EQUAL_OLD_NUMERIC: operator = a.a(""); break;
			case SEARCH_TYPE_EQUAL_NUMERIC_NEW: operator = a.a(""); number = true; break;
			case SEARCH_TYPE_GREATER_NUMERIC_NEW: operator = a.a(""); number = true; break;
			case SEARCH_TYPE_LOWER_NUMERIC_NEW: operator = a.a(""); number = true; break;
			case SEARCH_TYPE_GREATER_THAN_NUMERIC_NEW: operator = a.a(""); number = true; break;
			case SEARCH_TYPE_LOWER_THAN_NUMERIC_NEW: operator = a.a(""); number = true; break;
		}		
		// The first condition starts with a fixed piece; each later one is preceded by joinType.
		if (sql.length() == 0)
			sql = a.a("");
		else
			sql += a.a("") + joinType; 
			
		// code is reassigned to the possibly upper-wrapped expression and reused by the extra
		// LIKE_FULL clauses below.
		code = upperStart + psql.toString() + upperEnd;
		sql += a.a("") + a.a("") + code;
		Object v = null;
		// With rsIsSQL, the item value names a column of rs, and the bound value is that column's
		// content in the current row. Otherwise the item value itself is used, and a null item
		// value stays null.
		if (rsIsSQL) {
			if (value != null)				
				v = rs.getObject(value.toString());
		} else
			v = value;
		// A String that, once upper-cased, equals the compared literal is treated like null.
		if (v != null && v instanceof String && v.toString().toUpperCase().equals(""))
			v = null;
		
		// A null value produces a fixed null test instead of a comparison, and only the field
		// expression's own values are bound.
		if (v == null) {
			sql += a.a("");
			values.addAll(psql.getValues());
		} else {
			// A date String is converted through Functions.toDate into java.sql.Date, and any
			// failure becomes ERROR_INVALID_DATE_FORMAT_ALLOWED_FORMAT carrying the raw value.
			if (date && v instanceof String) {
				try {
					values.add(new Date(Functions.toDate(v.toString()).getTime()));
				} catch (Exception e) {
					throw new WFRException(ExceptionMessage.ERROR_INVALID_DATE_FORMAT_ALLOWED_FORMAT, v);
				}
			} else if (number && v instanceof String) {
				// A null result from Functions.toNumber raises
				// ERROR_INVALID_NUMBER_FORMAT_ALLOWED_FORMAT with the raw text; otherwise the
				// parsed value replaces v before binding.
				Object parsed = Functions.toNumber(v.toString());
				if (parsed == null) {
					throw new WFRException(ExceptionMessage.ERROR_INVALID_NUMBER_FORMAT_ALLOWED_FORMAT, v);
				}
				v = parsed;
				values.add(v);
			} else {
				// Text is upper-cased only when upper is set, which means types 1 to 4 on a
				// case-sensitive database, and accents are removed by Functions.translateAcentos
				// when removeAccents is set.
				if (v instanceof String) {
					if (upper)
						v = v.toString().toUpperCase();
					if (removeAccents) 
						v = Functions.translateAcentos(v.toString());
				}				
				values.addAll(psql.getValues());
				values.add(v);
			}
			// For types other than LIKE, both pieces passed to concatValues are empty, so only the
			// value placeholder remains.
			sql += a.a("") + operator + a.a("") + conn.getMetaData().concatValues(likePrefix, a.a(""), likeSuffix);
			
			// a full LIKE search also matches the value as a separate word at the start, middle or end
			if (ci.type == SEARCH_TYPE_LIKE_FULL) {
				// Three more comparisons follow, each binding the field expression's values and
				// the value again, so one LIKE_FULL item binds the value four times in all.
				sql += a.a("") + code + a.a("") + operator + a.a("") + conn.getMetaData().concatValues(a.a(""), a.a("")); 
				sql += a.a("") + code + a.a("") + operator + a.a("") + conn.getMetaData().concatValues(a.a(""), a.a(""))
								+ a.a("") + code + a.a("") + operator + a.a("");
				values.addAll(psql.getValues());
				values.add(v);
				values.addAll(psql.getValues());
				values.add(v);
				values.addAll(psql.getValues());
				values.add(v);
			}
		}
		// Closes this condition with a fixed piece; search keeps appending further conditions to
		// the returned text.
		sql += a.a("");
		return sql;
	}
	
	/**
	 * Closes a form's result set and, recursively, those of its components and detail forms.
	 * Unless close(session) is running, a form whose guid plus a fixed suffix is still a session
	 * attribute is left open. Each own component has its result set closed and its cache entry
	 * dropped. Components of type 'D' or 'G' naming a CODIGO_FORM also have the detail form's
	 * session attributes removed, and that form is closed.
	 */
	public void closeFormResultSet(WFRForm form, HttpSession session) throws Exception {
		String code = form.getCodeStr();
		if (!isClosing && session != null && session.getAttribute(form.getGuid() + a.a("")) != null)
			return;
		ResultSetProperties rsp = rsf.get(code);		
		if (rsp != null) {
			rsp.close();
			rsf.remove(code);
			rsr.remove(rsp.getResultSet());
		}
		for (int c = 0; c < form.getOwnComponents().size(); c++) {
			WFRComponent comp = form.getOwnComponents().get(c);
			rsp = rso.get(comp.getCodeStr());
			if (rsp != null) {
				rsp.close();
				rso.remove(comp.getCodeStr());
				rsr.remove(rsp.getResultSet());
			}
			cache.remove(comp.getCodeStr());
			String formCode = comp.getProperty(ComponentProperty.CODIGO_FORM);
			if (formCode.length() > 0 && !formCode.equals("") && (comp.getType() == 'D' || comp.getType() == 'G')) {
				WFRForm detailForm = sys.getForm(formCode, connection());
				// Failures while removing session attributes are logged and ignored, so the rest
				// of the cleanup still runs.
				try {
					if (session != null)
						session.removeAttribute(detailForm.getGuid() + a.a(""));
				} catch (Exception e) {
					logger.error("", "", e);
				}
				try {
					if (session != null)
						session.removeAttribute(detailForm.getGuid() + a.a("") + comp.getName());
				} catch (Exception e) {
					logger.error("", "", e);
				}
				// The recursion goes through the String overload, which reloads the detail form by
				// code on db.
				closeFormResultSet(comp.getProperty(ComponentProperty.CODIGO_FORM), session);
			}
		}
	}
	
	/**
	 * Same as close(null), except that every exception is swallowed, so the caller gets no sign of
	 * a failed close.
	 */
	public void close() {
		try {
			close(null);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Removes and closes only the rsf entry; it skips the session check and the component and
	 * detail-form cleanup of closeFormResultSet.
	 */
	public void justCloseFormResultSet(String code) throws Exception {
		ResultSetProperties rsp = rsf.get(code);
		if (rsp != null) {
			rsf.remove(code);
			rsp.close();
		}
	}
	
	public void closeFormResultSet(String code, HttpSession session) throws Exception {
		closeFormResultSet(sys.getForm(code, db), session);
	}
	
	/**
	 * Does nothing when the component has no registered result set.
	 */
	public void closeObjectResultSet(WFRComponent component) throws Exception {		
		ResultSetProperties rsp = rso.get(component.getCodeStr());
		if (rsp != null) {
			rsp.close();
			rso.remove(component.getCodeStr());
			rsr.remove(rsp.getResultSet());
		}
	}
	
	/**
	 * isClosing is set first, so closeFormResultSet ignores session marks while every form entry
	 * is closed. Then the remaining component entries are closed, then every ResultSet still in
	 * rsr, also through db.syncClose, and finally the connection. Keys are copied to arrays first
	 * because each loop removes entries from the map it walks.
	 */
	public void close(HttpSession session) throws Exception {
		isClosing = true;
		Object[] keys = rsf.keySet().toArray();
		for (int c = 0; c < keys.length; c++) {
			String code = (String) keys[c];
			closeFormResultSet(code, session);
		}
		keys = rso.keySet().toArray();
		for (int c = 0; c < keys.length; c++) {
			String code = (String) keys[c];
			ResultSetProperties rsp = rso.get(code);
			rsp.close();
			rso.remove(code);
		}
		keys = rsr.keySet().toArray();
		for (int c = 0; c < keys.length; c++) {
			ResultSet rs = (ResultSet) keys[c];
			ResultSetProperties rsp = rsr.get(rs);
			rsp.close();
			db.syncClose(rs);
			rsr.remove(rs);
		}
		db.closeConnection();
	}
	
	/**
	 * Splices one condition into sql the same way search splices its conditions: at the marker
	 * text when present, otherwise before the first match of the mGroupBy pattern, keeping the
	 * tail. A condition of length 0 or 1 returns sql unchanged.
	 */
	public String addSQLCondition(String sql, String condition) {
		if (condition.length() > 1) {
			if (sql.indexOf(a.a("")) >= 0) 
				sql = sql.replaceAll(a.a(""), a.a("") + condition + a.a("")).
								replaceAll(a.a(""), a.a("") + condition + a.a("")).
								replaceAll(a.a(""), a.a(""));
			else {
				Matcher mGroupBy = Pattern.compile(a.a("")).matcher(sql.toUpperCase());
				String add = "";
				if (mGroupBy.find()) {
					add += sql.substring(mGroupBy.start());
					sql = sql.substring(0, mGroupBy.start());
				}
				if (add.length() == 0)
					add = a.a("");
				sql += a.a("") + a.a("") + condition + a.a("") + a.a("") + add;
			}
		}
		return sql;
	}	
	
	/**
	 * Runs a non-silent include.
	 */
	public WFRFormData doInclude(WFRForm form, WFRResultSet rs, HttpServletRequest request, PrintWriter out, boolean devMode) throws Exception {
		return doInclude(form, rs, request, out, devMode, false);
	}
	
	/**
	 * Adds a new row for form. Request values are gathered into WFRFormData with visible
	 * components first, and a trigger and a rule may then stop the write. A caching result set
	 * only stores the statement text; otherwise it is executed on the result set's connection. An
	 * optional stored procedure named by a request parameter runs afterwards. Any exception goes
	 * to checkException, which always throws, so dt is returned only on success.
	 */
	public WFRFormData doInclude(WFRForm form, WFRResultSet rs, HttpServletRequest request, PrintWriter out, boolean devMode, boolean silentMode) throws Exception {
		// The permission is enforced only when formValidateNavigatorAction is true; then both the
		// user's include permission and form.getIMGInclude() must hold.
		checkActionPermission(sys.getSecurityProperties().formValidateNavigatorAction(), (getFormPermission(form).getInclude() && form.getIMGInclude()));
			
		DBConnection dbRS =  rs.getConnection();
		// empty is true, so a required component with no value raises ERROR_REQUIRED_FIELD.
		// Calculated fields are included only when not in silentMode.
		WFRFormData dt = checkFields(sortVisibleComponents(form.getMainComponents()), true, request, form, rs, true, !silentMode, out);
		dt.setDevelopmentMode(devMode);
		
		// rs must be a CachedResultSet, or the cast throws ClassCastException; doCache chooses
		// between a cached and a direct insert.
		boolean isCached = ((CachedResultSet) rs).doCache();
		dt.setCached(isCached);
		
		boolean exec = true;
		try {
			// The trigger result decides whether anything is written, while updateResultSet runs
			// either way.
			exec = dt.executeTrigger("");	
			dt.updateResultSet();
			String sql = "";
			if (exec) {
				if (!isCached) {
					StringBuffer log = new StringBuffer();	
					Variant r;
					// A rule result equal to CANCELPOST cancels the direct insert.
					if ((r = dt.executeRule("")) != null && CANCELPOST.equals(r.toString())) {
						exec = false;						
					}
					if (exec) {
						sql = getInsertSQL(form, rs, dt);
						log.append(sql);
						// execInsertStatement receives the autoincrement field name, or null when
						// dt has none. A non-null generated key is written into both dt and rs.
						Object generatedKey = dbRS.execInsertStatement(sql, form.getTable(), dt.getAutoincField() != null ? dt.getAutoincField().field : null, dt, log);
						if (generatedKey != null) {
							dt.changeValue(dt.getAutoincField().field, generatedKey);
							rs.updateObject(dt.getAutoincField().field, generatedKey);
						}
						dt.updateResultSet();
						if (form.redoAccess()) {
							sys.redoAccess(connection());
						}
					}	
				} else {
					// In cached mode the SQL is only stored on dt. silentMode, which doUpdate uses
					// for cached sets, calls updateSQLInsert instead of cacheInsert, and the set
					// is marked REFRESH_CACHED.
					sql = getInsertSQL(form, rs, dt);
					dt.setSQL(sql);
					if (silentMode)
						((CachedResultSet) rs).updateSQLInsert(dt);
					else
						((CachedResultSet) rs).cacheInsert(dt);
					getResultSetProperties(rs).setRefreshMode(REFRESH_CACHED);
				}
			}
			// The procedure name and its parameter list come from fixed request parameters, and
			// the list goes through Functions.fromISOtoBASE. execute is false, so the row is not
			// refreshed afterwards.
			String procname = request.getParameter(a.a(""));
			if (procname != null && procname.length() > 0) {
				exeStoredProcedureParams(form, procname, Functions.fromISOtoBASE(request.getParameter(a.a(""))), false, request);
			}
		} catch (Exception e) {
			// The error is logged here and then mapped by checkException, which always throws.
			logger.error("", sys.getCode(), e);
			checkException(form, e, ExceptionMessage.LABEL_INCLUDE, dbRS);
		}
		return dt;
	}
	
	public void beginWork(HttpServletRequest request) {
		db.beginWork(request);
		
	}
	
	public void endWork(HttpServletRequest request) {
		db.endWork(request);
		
	}
	
	public DBConnection connection() {		
		return db;
	}
	
	public DBConnection connection(String aliasDB) throws Exception {		
		return db.getDBConnection(aliasDB);
	}

	public WFRSystem getSystem() {
		return sys;
	}

	public BinaryData getOriginalData() {
		return bd;
	}
	
	public BinaryData getNewData() {
		return nbd;
	}
	
	public WFRAccessUser getUser() {
		return user;
	}
	
	/**
	 * Also hands the user to the connection; parseSystemParams substitutes user values only after
	 * this has been called with a non-null user.
	 */
	public void setUser(WFRAccessUser user) {
		this.user = user;
		connection().setAccessUser(user);
	}
	
	private WFRAccessPermission getFormPermission(WFRForm form) throws Exception {
		return sys.getAccess().getFormPermission(getUser(), form.getCodeStr());
	}
	
	/**
	 * Throws ERROR_DENIED_ACTION_PERMISSION only when permitir is true and valor is false; when
	 * permitir is false, nothing is checked.
	 */
	public void checkActionPermission(boolean permitir, boolean valor) throws WFRException {
		if (permitir) {
			if (!valor)
				throw new WFRException(ExceptionMessage.ERROR_DENIED_ACTION_PERMISSION);
		}
	}
	
	/**
	 * A stable partition that puts visible components first in their original order, followed by
	 * ocultos; for example [A hidden, B visible, C hidden] becomes [B, A, C]. checkFields skips
	 * fields it already holds, so a visible component wins a field it shares with a hidden one.
	 */
	private List<WFRComponent> sortVisibleComponents(List<WFRComponent> components) {
		List<WFRComponent> list = new ArrayList<WFRComponent>();
		List<WFRComponent> ocultos = new ArrayList<WFRComponent>();
		for (Iterator<WFRComponent> it = components.iterator(); it.hasNext();) {
			WFRComponent c = it.next();
			if (c.isVisible())
				list.add(c);
			else
				ocultos.add(c);
		}		
		List<WFRComponent> sorted = new ArrayList<WFRComponent>(components.size());
		sorted.addAll(list);
		sorted.addAll(ocultos);
		return sorted;
	}
	
	/**
	 * Collects one value per field of each component into a new WFRFormData, in component order
	 * and skipping fields already present. browse is true when a fixed request parameter equals a
	 * literal; an empty value then gets a fixed substitute.
	 */
	private WFRFormData checkFields(List<WFRComponent> components, boolean ignoreEmptyFields, HttpServletRequest request, WFRForm form, WFRResultSet rs, boolean empty, boolean includeCalculateFields, PrintWriter out) throws Exception {
		WFRFormData dt = new WFRFormData(rs, request, form, this, out);
		boolean browse = request.getParameter(a.a("")) != null && request.getParameter(a.a("")).equals("");
		for (int c = 0; c < components.size(); c++) {
			WFRComponent component = components.get(c);
			for (String field : component.getFields()) {
				if (dt.contains(field)) {
					continue;
				}
				// For an image component, pending bytes in getNewData under field plus form code
				// become the value, together with the row's CAMPO_COD_IMP_DIGITAL column when that
				// property is set. Both staged copies are dropped even when nothing was pending.
				if (component.getType() == 'I') {
					String imgcodigo = component.getProperty(ComponentProperty.CAMPO_COD_IMP_DIGITAL).trim();
					String cname = field + a.a("") + component.getForm().getCode();
					if (getNewData().existsBytes(cname)) {
						Object obj = getNewData().getObject(cname);
						dt.add(field, obj, component, includeCalculateFields);
				
						if (imgcodigo.length() > 0) {
							dt.add(imgcodigo, rs.getObject(imgcodigo), component, includeCalculateFields);
						}
					}
					getOriginalData().rollBack(cname);
					getNewData().removeBytes(cname);
					continue;
					
				} else if (rs.getObject(field) instanceof Criteria.AutoincValue) {
					dt.add(field, rs.getObject(field), component, includeCalculateFields);
					continue;
				}
				
				// A component limited to root managers or managers is skipped for other users;
				// user must be set whenever such a component is present.
				if (component.onlyRootManager() && !user.isRootManager()) {					
					continue;
				} else if (component.onlyManager() && !user.isManagerOf(sys.getRealCode())) {
					continue;
				}
				String value = "";
				try {
					// The value comes from a request parameter named by a prefix plus the
					// component code. A multiple-field component keeps only this field's part of
					// the composite value, and a match with a fixed literal, ignoring case,
					// becomes empty. Any exception is swallowed, and value stays empty if the
					// first step failed.
					value = Functions.fromISOtoBASE(request.getParameter(a.a("") + component.getCode())).trim();
					if (component.isMultipleField()) {
						value = (String) Functions.extractCompositeValue(value).get(field);
					}
					if (a.a("").equalsIgnoreCase(value)) {
						value = "";
					}
				} catch (Exception e) {
				}
				if (browse && value.length() == 0) {
					value = a.a("");
				}
				
				// Only applied when empty is true; sendError always throws, so a missing required
				// field stops the whole collection.
				if (empty && component.isRequired() && value.length() == 0) {
					sendError(ExceptionMessage.ERROR_REQUIRED_FIELD, null, field);
				}
				
				// A value equal to this fixed literal leaves the field out of dt entirely.
				if (!value.equals(a.a(""))) {
					
					Object obj = null;
					
					// A crypt component stores an MD5 string. For one specially named field,
					// another column's current row value is prefixed before hashing.
					if (component.isCrypt()) {
						
						if (field.equalsIgnoreCase(a.a(""))) {
							value = rs.getString(a.a("")) + value;
						}
						
						value = Functions.MD5AsString(value);
					} 
					
					// A value equal to this literal keeps the current row value; any other value
					// is converted by the field's data type.
					if (value.equals(a.a(""))) {
						obj = rs.getObject(field);						
					} else {
						obj = component.getDataField(field).getDataType().getUpdateObjectValue(value);
					}
					
					// With ignoreEmptyFields, empty values are added too; otherwise only non-empty
					// ones are.
					if (ignoreEmptyFields) {
						dt.add(field, obj, component, includeCalculateFields);
					} else if (value.length() > 0) {
						dt.add(field, obj, component, includeCalculateFields);
					}					
				}
			}			
		}
		return dt;
	}
	
	/**
	 * Builds WFRFormData from the current row instead of the request. Each column that maps to at
	 * least one form component is added with its value and the first matching component, and
	 * columns without a component are left out.
	 */
	private WFRFormData checkRsFields(WFRForm form, WFRResultSet rs, HttpServletRequest request, PrintWriter out) throws Exception {
		WFRFormData dt = new WFRFormData(rs, request, form, this, out);
		for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
			List<WFRComponent> list;
			if ((list = form.getComponentsByField2(rs.getMetaData().getColumnName(c))).size() > 0) {
				WFRComponent component = list.get(0);
				Object obj = rs.getObject(rs.getMetaData().getColumnName(c));
				dt.add(rs.getMetaData().getColumnName(c), obj, component);
			}
		}
		return dt;
	}
	
	/**
	 * Skips autoincrement and unchanged items. Each kept field adds its name to names and one
	 * piece to values, with a separator before every field after the first. With at least one
	 * field the parts are joined; with none, the connection's empty-insert text is used, or
	 * ERROR_AT_LEAST_ONE_FIELD_WITH_DATA is thrown when it has none. The local db is the form's
	 * connection and shadows the field.
	 */
	public String getInsertSQL(WFRForm form, WFRResultSet rs, WFRFormData dt) throws Exception {
		StringBuilder names = new StringBuilder(), values = new StringBuilder();
		DBConnection db = form.getConnection(this.db);
		List<WFRFormData.FormFieldItem> items = dt.getItems();
		names.append(a.a("") + form.getTable());
		values.append(a.a(""));		
		// found stays true while no field has been written yet.
		boolean found = true;

		for (int c = 0; c < items.size(); c++) {
			WFRFormData.FormFieldItem item = items.get(c);
			if (item.autoinc || !item.changed) {
				continue; 
			}
			
			if (!found) {
				values.append(a.a(""));
				names.append(a.a(""));
			} else {
				values.append(a.a(""));
				names.append(a.a(""));
			}
			names.append(item.field);
			values.append(a.a(""));
			found = false;
		}
		
		if (!found) {
			names.append(a.a(""));
			values.append(a.a(""));
			names.append(a.a("")).append(values);
		} else {
			if (db.getMetaData().suportEmptyINSERT().length() > 0) {
				names.append(db.getMetaData().suportEmptyINSERT());
			} else 
				throw new WFRException(ExceptionMessage.ERROR_AT_LEAST_ONE_FIELD_WITH_DATA);
		}
		return names.toString();	
	}
	
	/**
	 * Updates the current row. A cached set goes to doInclude in silent mode. Otherwise request
	 * values are collected, and the trigger and rule may cancel. getUpdateSQL returns empty text
	 * when nothing changed, and then no statement runs. Errors go to checkException, which always
	 * throws, and the statement is closed in finally.
	 */
	public WFRFormData doUpdate(WFRForm form, WFRResultSet rs, HttpServletRequest request, PrintWriter out, boolean devMode) throws Exception {
		checkActionPermission(sys.getSecurityProperties().formValidateNavigatorAction(), (!getFormPermission(form).getReadOnly() && form.getIMGAlter()));
	
		WFRFormData dt = null;
		DBConnection dbRS =  rs.getConnection();
		String sql = "";
		PreparedStatement ps = null;
		try {
			boolean exec = true;
			
			boolean isCached = ((CachedResultSet) rs).isCached();
			if (isCached) {
				return doInclude(form, rs, request, out, devMode, true);
			}
			
			dt = checkFields(sortVisibleComponents(form.getMainComponents()), true, request, form, rs, true, true, out);				
			dt.setDevelopmentMode(devMode);
			
			dt.setCached(isCached);
			
			exec = dt.executeTrigger("");
			Variant r;
			if ((r = dt.executeRule("")) != null && CANCELPOST.equals(r.toString())) {
				exec = false;
			}
			if (exec) {
				sql = getUpdateSQL(form, rs, dt);
			}
			if (exec && sql.length() > 0) {
				if (!((CachedResultSet) rs).isCached()) {
					StringBuffer log = new StringBuffer();
					log.append(sql);				
					// The statement is prepared on the result set's own connection, and dt binds
					// its values, including the key values that getUpdateSQL appended to dt.
					ps = dbRS.getConnection().prepareStatement(sql);
					dt.setParams(ps, log);
					logger.info("", sys.getCode(), a.a(""), log.toString());
					// Runs after binding but before execution, so a failed version check throws
					// before the row changes.
					checkCompetition(form, dbRS, dt);
					dbRS.execStatement(ps);
					if (form.redoAccess()) {
						sys.redoAccess(connection());
					}
				} else {
					getResultSetProperties(rs).setRefreshMode(REFRESH_CACHED);
				}
			}
			// updateResultSet runs even when the trigger or rule cancelled the write.
			dt.updateResultSet();
			String procname = request.getParameter(a.a(""));
			if (procname != null && procname.length() > 0) {
				exeStoredProcedureParams(form, procname, Functions.fromISOtoBASE(request.getParameter(a.a(""))), false, request);
			}
		} catch (Exception e) {
			checkException(form, e, ExceptionMessage.LABEL_UPDATE, dbRS);
		} finally {			
			DBConnection.close(ps);
		}
		return dt;
	}
	
	/**
	 * For each field of component, pending bytes are written directly to the form's table, keyed
	 * by the primary keys of the current row. Bound values go in order: the bytes, then the
	 * CAMPO_COD_IMP_DIGITAL value when set, then one value per key. After a write the bytes are
	 * copied into rs. Every field, written or not, has both staged copies discarded.
	 */
	public void doUpdateStream(WFRComponent component, ResultSet rs) throws Exception {
		for (String field : component.getFields()) {
			String imgcodigo = component.getProperty(ComponentProperty.CAMPO_COD_IMP_DIGITAL).trim();
			String cname = field + a.a("") + component.getForm().getCode();
			if (getNewData().existsBytes(cname)) {
				Object obj = getNewData().getObject(cname);
				List params = new ArrayList();
				String set = a.a("");
				params.add(obj);
				if (imgcodigo.length() > 0) {
					set += a.a("") + imgcodigo + a.a("");
					params.add(rs.getObject(imgcodigo));
				}
				String sql = a.a("") + component.getForm().getTable() + a.a("") + field + a.a("") + set + a.a("");
				try {
					// An SQLException while reading the keys goes to sendError, which always
					// throws, so no partial statement runs.
					List pks = component.getForm().getPrimaryKeys();
					for (int c = 0; c < pks.size(); c++) {
						if (c != 0)
							sql += a.a("");
						sql += pks.get(c) + a.a("");
						params.add(rs.getObject(((WFRMetaData) pks.get(c)).toString()));
					}
				} catch (SQLException e) {
					logger.error("", sys.getCode(), e);
					sendError(ExceptionMessage.ERROR_PRIMARY_KEY_UNDEFINED_IN_FORM_SELECT, e);
				}
				logger.info("", sys.getCode(), sql);
				PreparedStatement ps = null;
				try {
					// The connection is looked up by the form's FONTEDEDADOS alias twice: once to
					// prepare the statement and once to execute it.
					ps = connection(component.getForm().getProperty(ComponentProperty.FONTEDEDADOS)).getConnection().prepareStatement(sql);
					Functions.setParams(ps, params);
					connection(component.getForm().getProperty(ComponentProperty.FONTEDEDADOS)).execStatement(ps);
				} finally {
					DBConnection.close(ps);
				}
				getNewData().updateResultSet(cname, rs, field);
			}
			getOriginalData().rollBack(cname);
			getNewData().removeBytes(cname);
		}
	}
	
	/**
	 * Stages new bytes for field from a file. The original bytes are captured from rs only on the
	 * first write for a key, so repeated edits still roll back to the stored value. The new bytes
	 * are pushed into rs right away.
	 */
	public void writeFileToStream(String field, File source, WFRForm form, ResultSet rs) throws Exception {
		String key = field + a.a("") + form.getCode();
		if (!getOriginalData().existsBytes(key)) {
			getOriginalData().setBytesFromResultSet(key, rs, field);
		}
		getNewData().setBytes(key, source, rs, field);
		getNewData().updateResultSet(key, rs, field);
	}
	
	/**
	 * Same staging as writeFileToStream, with the bytes given directly.
	 */
	public void writeBytesToStream(String field, byte[] bytes, WFRForm form, ResultSet rs) throws Exception {
		String key = field + a.a("") + form.getCode();
		if (!getOriginalData().existsBytes(key)) {
			getOriginalData().setBytesFromResultSet(key, rs, field);
		}
		getNewData().setBytes(key, bytes, rs, field);
		getNewData().updateResultSet(key, rs, field);
	}
	
	/**
	 * Writes bytes to a temporary file and stages it like writeFileToStream. It then registers
	 * digital with sys.getDigitalCapture() and stores the returned code in codeField of rs. A
	 * registration failure is only logged, and the temporary file is deleted at the end.
	 */
	public void writeDigitalToStream(String field, String codeField, byte[] bytes, String digital, boolean digitalFlag, WFRForm form, ResultSet rs) throws Exception {
		File tempFile = new File(BinaryData.generateFullFile(bytes, a.a("")));
		String key = field + a.a("") + form.getCode();
		if (!getOriginalData().existsBytes(key)) {
			getOriginalData().setBytesFromResultSet(key, rs, field);
		}
		getNewData().setBytes(key, tempFile, rs, field);
		getNewData().updateResultSet(key, rs, field);
		try {
			int digitalCode = sys.getDigitalCapture().add(digital);
			rs.updateInt(codeField, digitalCode);
			logger.info("", sys.getCode(), a.a("") + digitalCode);
		} catch (Exception e) {
			logger.error("", sys.getCode(), e);
		}
		tempFile.delete();
	}
	
	/**
	 * For each main image field with captured original bytes, the bytes are written back into rs,
	 * the captured copy is dropped and the staged new copy rolled back. Fields never staged are
	 * left alone.
	 */
	public void rollBackImages(WFRForm form, ResultSet rs) throws Exception {
		for (int c = 0; c < form.getMainImages().size(); c++) {
			for (String field : form.getMainImages().get(c).getFields()) {
				String key = field + a.a("") + form.getCode();
				if (getOriginalData().existsBytes(key)) {
					getOriginalData().updateResultSet(key, rs, field);
					getOriginalData().removeBytes(key);
					getNewData().rollBack(key);
				}
			}
		}
	}
	
	/**
	 * Returns at once when the form has no CAMPO_VERSAO column or the row's version is null.
	 * Otherwise it queries the table for a row whose version and primary keys equal the current
	 * values, binding the version first and then each key. No row raises
	 * ERROR_CHECK_COMPETITION_FAILED. The form needs at least one primary key here.
	 */
	private void checkCompetition(WFRForm form, DBConnection dbRS, WFRFormData dt) throws Exception {
		if (form.getProperty(ComponentProperty.CAMPO_VERSAO).length() > 0) {
			if (dt.getResultSet().getObject(form.getProperty(ComponentProperty.CAMPO_VERSAO)) == null)
				return;
		}
		else 
			return;
		List<WFRMetaData> pks = form.getPrimaryKeys();
		StringBuilder sql = new StringBuilder();
		sql.append(a.a("") + pks.get(0) + a.a("") + form.getTable() + a.a("") + form.getProperty(ComponentProperty.CAMPO_VERSAO) + a.a(""));
		for (Iterator<WFRMetaData> it = pks.iterator(); it.hasNext();) {
			WFRMetaData metadata = it.next();
			sql.append(a.a("") + metadata.getField() + a.a(""));
		}
		PreparedStatement ps = dbRS.getPreparedStatement(sql.toString());
		ps.setObject(1, dt.getResultSet().getObject(form.getProperty(ComponentProperty.CAMPO_VERSAO)));
		for (int c = 1; c <= pks.size(); c++) {
			ps.setObject(c + 1, dt.getResultSet().getObject(pks.get(c - 1).getField()));
		}
		ResultSet rs = ps.executeQuery();
		if (!rs.next()) 
			throw new WFRException(ExceptionMessage.ERROR_CHECK_COMPETITION_FAILED);
	}
	
	/**
	 * Adds each changed, non-autoincrement item as an assignment, then one comparison per primary
	 * key. A key prefers the row's old value, so a key edited in this row is still matched by its
	 * stored value. Keys are added to dt under their name plus a suffix, with an empty string for
	 * null, after the assigned items. Returns empty text when no item changed.
	 */
	private String getUpdateSQL(WFRForm form, WFRResultSet rs, WFRFormData dt) throws Exception {
		String sql = a.a("") + form.getTable() + a.a("");
		List<WFRFormData.FormFieldItem> items = dt.getItems();
		boolean found = true;
		for (int c = 0; c < items.size(); c++) {
			WFRFormData.FormFieldItem item = items.get(c);
			if (!item.autoinc && item.changed) {
				if (!found)
					sql += a.a("");
				sql += item.field + a.a("");
				found = false;
			}
		}
		sql += a.a("");
		try {
			List<WFRMetaData> list = form.getPrimaryKeys();
			for (int c = 0; c < list.size(); c++) {
				if (c != 0)
					sql += a.a("");				
				Object pk = null;
				if (rs.hasOldValue(list.get(c).toString())) {					
					pk = rs.getOldObject(list.get(c).toString());					
				} else {
					pk = rs.getObject(list.get(c).toString());					
				}
				sql += list.get(c) + a.a("");
				if (pk == null)
					dt.add(list.get(c).toString() + a.a(""), "", null, false);
				else
					dt.add(list.get(c).toString() + a.a(""), pk, null, false);
			}
		} catch (Exception e) {
			logger.error("", sys.getCode(), e);
			// A failure while reading keys becomes ERROR_RECORD_UPDATE_FAILED through sendError,
			// which always throws.
			sendError(ExceptionMessage.ERROR_RECORD_UPDATE_FAILED, e, e.getMessage());
		}
		if (found)
			return "";
		return sql;
	}
	
	
	/**
	 * Applies the connection's modify, append and insert texts, then adds addCondition4MeataData
	 * when it is non-empty, and finally calls removeOrderBy when removeOrderBy4MeataData is set.
	 */
	public static String modifySQL(String sql, DBConnection db) {
		String result = modifySQL(sql, db.getModify4MetaData(), db.getAppend4MetaData(), db.getInsert4MeataData());
		if (db.getProperties().addCondition4MeataData.length() > 0) {
			result = addCondition(db.getProperties().addCondition4MeataData, result);
		}
		if (db.getProperties().removeOrderBy4MeataData) {
			result = removeOrderBy(result);
		}
		return result;
	}
	
	/**
	 * When modify is non-empty, pos becomes the length of the first line of
	 * Functions.clearStringToList that passes the three tests, keeping its default when none does.
	 * Everything up to pos characters past the found index is replaced by a fixed piece plus
	 * modify. insert and append are always placed around the result, and the result is trimmed.
	 */
	private static String modifySQL(String sql, String modify, String append, String insert) {
		
		sql = sql.trim();
		List lines = Functions.clearStringToList(sql, "\n");
		int pos = 6;		
		if (modify.length() > 0) {
			for (int c = 0; c < lines.size(); c++) {
				String value = ((String) lines.get(c)).toUpperCase().trim();
				
				if (value.startsWith("") && !value.endsWith(a.a("")) && value.indexOf(a.a("")) == -1) {
					pos = value.length();
					break;
				}
			}
			int p = sql.toUpperCase().indexOf("");
			sql = sql.substring(p + pos);
			sql = a.a("") + modify + sql;
		}		
		sql = insert + a.a("") + sql + a.a("") + append;
		return sql.trim();
	}
	
	/**
	 * Runs procedure name on the form's connection only if it exists there; otherwise returns true
	 * and does nothing. Each IN field reported by the metadata is bound from dt by the same name.
	 * With returnsResultSet, only the first returned row is read back into dt: existing values
	 * change, and other columns are added through the first matching component. changeAll comes
	 * from a test on the end of name and is passed to changeValue.
	 */
	public boolean execTriggerBefore(WFRForm form, WFRFormData dt, String name, boolean returnsResultSet) throws Exception {
		CallableStatement sp = null;
		ResultSet rs;
		boolean exec = true;
		try {
			DBConnection dbRS = form.getConnection(connection());
			boolean changeAll = name.endsWith("");
			StringBuffer log = new StringBuffer();
			if (dbRS.getMetaData().procedureExists(name)) {
				List<String> fields = dbRS.getMetaData().procedureINFields(name);
				String sparams = "";				
				for (int c = 0; c < fields.size(); c++) {
					if (sparams.length() > 0)
						sparams += a.a("");
					sparams += a.a("");
				}
				// One placeholder piece per IN field, joined by a separator, so the parameter
				// count matches procedureINFields.
				sp = dbRS.getConnection().prepareCall(a.a("") + name + a.a("") + sparams + a.a(""));
				log.append(a.a("") + name + a.a("") + sparams + a.a(""));
				for (int c = 0; c < fields.size(); c++) {
					String field = fields.get(c).toString();
					Object obj = dt.getValue(new String[] {field});
					Functions.setParam(sp, c + 1, obj);
					if (obj != null)
						log.append(a.a("") + field + a.a("") + (c + 1) + a.a("") + obj.toString() + "\n");
					else
						log.append(a.a("") + field + a.a("") + (c + 1) + a.a(""));
				}
				logger.info("", sys.getCode(), a.a("") + name, log.toString());
				if (returnsResultSet) {
					log = new StringBuffer();
					rs = dbRS.execQueryStatement(sp);
					boolean add = true;					
					if (rs != null && rs.next()) {
						for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
							String column = rs.getMetaData().getColumnName(c);
							// Once a column matches this fixed name, add stays false, so that
							// column and all later ones are no longer copied, although the
							// CANCELPOST test still applies to them.
							if (column.equalsIgnoreCase(a.a(""))) 
								add = false;
							if (column.equalsIgnoreCase(CANCELPOST))
								exec = false;
							if (add) {
								if (dt.contains(column)) {
									dt.changeValue(column, rs.getObject(column), changeAll);
								} else {
									List<WFRComponent> list;
									if ((list = form.getComponentsByField2(column)).size() > 0) {
										WFRComponent component = list.get(0);
										dt.add(column, rs.getObject(column), component, false);
									}
								}
								// A copied column that is neither in dt nor mapped to a form field
								// raises ERROR_PROCEDURE_OUT_FIELD_DOESNT_EXIST.
								if (!dt.contains(column)) 
									throw new WFRException(ExceptionMessage.ERROR_PROCEDURE_OUT_FIELD_DOESNT_EXIST, column, name, form.getDescription(), form.getCode());
								if (rs.getObject(column) != null)
									log.append(a.a("") + column + a.a("") + rs.getObject(column).toString() + "\n");
								else
									log.append(a.a("") + column + a.a(""));
							}
						}					
					}
					DBConnection.close(rs);
					if (log.length() > 0)
						logger.info("", sys.getCode(), a.a(""), log.toString());
					
				} else {
					dbRS.execStatement(sp);
				}
			}			
		} catch (Exception e) {
			throw e;
		} finally {
			DBConnection.close(sp);
		}
		return exec;
	}
	
	/**
	 * Always throws. A message containing one of the connection's primary-key texts becomes the
	 * translated MENSAGEM_ERRO_CHAVE_PRIMARIA or ERROR_RECORD_MAY_ALREADY_EXIST. A message
	 * containing a foreign-key text becomes MENSAGEM_ERRO_CHAVE_ESTRANGEIRA or
	 * ERROR_RECORD_MAY_ALREADY_BE_USED_ANOTHER_INSERT. msg names the action in the default
	 * messages, primary-key texts are tested first, and anything else is rethrown as it is.
	 */
	public void checkException(WFRForm form, Exception e, ExceptionMessage msg, DBConnection db) throws Exception {
		if (db.getExceptionPrimaryKey() != null && containsString(db.getExceptionPrimaryKey(), e.getMessage())) {
			String message = form.getProperty(ComponentProperty.MENSAGEM_ERRO_CHAVE_PRIMARIA).trim();
			if (message.length() > 0) {
				message = Functions.translate(message, form, sys.getApplicationResources());
				throw new Exception(message, e);
			}
			else
				throw new WFRException(e, ExceptionMessage.ERROR_RECORD_MAY_ALREADY_EXIST, new ExceptionMessage[] {msg});
		}
		String message = form.getProperty(ComponentProperty.MENSAGEM_ERRO_CHAVE_ESTRANGEIRA).trim();
		if (db.getExceptionForeignKey() != null && containsString(db.getExceptionForeignKey(), e.getMessage())) {
			if (message.length() > 0) {
				message = Functions.translate(message, form, sys.getApplicationResources());
				throw new Exception(message, e);
			}
			else
				throw new WFRException(e, ExceptionMessage.ERROR_RECORD_MAY_ALREADY_BE_USED_ANOTHER_INSERT, new ExceptionMessage[] {msg});			
		}
		throw e;
	}
	
	/**
	 * Substring test against each listed text; a null message never matches.
	 */
	private boolean containsString(List<String> list, String value) {
		if (value != null)
			for (Iterator<String> it = list.iterator(); it.hasNext();) {
				String item = it.next();
				if (value.contains(item))
					return true;
			}
		return false;
	}
	
	/**
	 * Deletes the current row. Pending edits in rs are cancelled first, so dt and the key values
	 * come from the stored row rather than from unsaved input. Each primary key is compared in the
	 * statement. A cached set executes nothing here. flush commits on the result set's connection
	 * right after execution, and errors go to checkException, which always throws.
	 */
	public WFRFormData doDelete(WFRForm form, WFRResultSet rs, HttpServletRequest request, PrintWriter out, boolean flush, boolean devMode) throws Exception {
		checkActionPermission(sys.getSecurityProperties().formValidateNavigatorAction(), (getFormPermission(form).getDelete() && form.getIMGDelete()));	
		
		DBConnection dbRS =  rs.getConnection();
		rs.cancelRowUpdates();
		WFRFormData dt = checkRsFields(form, rs, request, out);
		dt.setDevelopmentMode(devMode);
		
 		boolean exec = true;
		boolean isCached = ((CachedResultSet) rs).isCached();
		dt.setCached(isCached);

		exec = dt.executeTrigger("");
		
		StringBuilder sql = new StringBuilder(a.a("") + form.getTable() + a.a(""));		
		List<WFRMetaData> pks = form.getPrimaryKeys();
		List<Data> objs = new ArrayList();
		for (int c = 0; c < pks.size(); c++) {
			if (c != 0)
				sql.append(a.a(""));
			String field = pks.get(c).toString();
			Object obj = rs.getObject(field);
			
			// Each key value is paired with its column's JDBC type in a Data object, and
			// Functions.setParams binds the list in key order.
			int type = rs.getMetaData().getColumnType(rs.findColumn(field));
			sql.append(pks.get(c) + a.a(""));
			objs.add(new Data(obj, type));
		}
		PreparedStatement ps = null;
		try {
			// The rule runs only when the trigger allowed the write and the set is not cached.
			if (exec && !isCached) {
				StringBuffer log = new StringBuffer();
				log.append(sql);
				Variant r;
				if ((r = dt.executeRule("")) != null && CANCELPOST.equals(r.toString())) {
					exec = false;					
				}
				if (exec) {
					ps = dbRS.getConnection().prepareStatement(sql.toString());
					Functions.setParams(ps, objs, log);
					logger.info("", sys.getCode(), a.a(""), log.toString());
					checkCompetition(form, dbRS, dt);
					dbRS.execStatement(ps);
					if (flush)
						dbRS.getConnection().commit();
				}
			} 
		} catch (Exception e) {
			logger.error("", sys.getCode(), e);
			checkException(form, e, ExceptionMessage.LABEL_DELETE, dbRS);
		} finally {
			DBConnection.close(ps);
		}
		return dt;
	}
	
	/**
	 * Always throws: it rethrows e when its resolved message passes
	 * Functions.isPipeUserErrorMessage, and otherwise throws a new WFRException with
	 * exceptionMessage and parameters.
	 */
	public void sendError(ExceptionMessage exceptionMessage, Exception e, Object... parameters) throws Exception {
		String message = Functions.getExceptionMessage(e, sys.getResources());
		if (Functions.isPipeUserErrorMessage(message)) {
			throw e;
		}
		throw new WFRException(exceptionMessage, parameters);
	}
	
	/**
	 * Matches names ignoring case across all columns; any metadata error yields false.
	 */
	public static boolean hasColumn(String column, ResultSet rs) {
		try {
			for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
				if (rs.getMetaData().getColumnName(c).equalsIgnoreCase(column)) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	public static boolean isSQLNumber(int type) {
		if (type == Types.BIGINT || type == Types.DECIMAL || type == Types.NUMERIC || type == Types.TINYINT ||
				type == Types.INTEGER || type == Types.DOUBLE || type == Types.FLOAT || type == Types.REAL ||
				type == Types.SMALLINT)
			return true;
		return false;
	}
	
	/**
	 * Only DATE and TIMESTAMP count; TIME does not.
	 */
	public static boolean isSQLDate(int type) {
		if (type == Types.DATE || type == Types.TIMESTAMP) 
			return true;
		return false;
	}
	
	/**
	 * A column is editable when the metadata reports its table as the main table of sql, compared
	 * ignoring case.
	 */
	public static List<String> getEditablesFields(String sql, ResultSet rs) throws Exception {
		List<String> list = new ArrayList<String>();
		String table = WFRData.getMainTable(sql);
		ResultSetMetaData meta;
		int colcount = (meta = rs.getMetaData()).getColumnCount();
		for (int c = 1; c <= colcount; c++) {
			String field = meta.getColumnName(c);
			if (meta.getTableName(c).compareToIgnoreCase(table) == 0) {
				list.add(field);
			}
		}
		return list;
	}
	
	public static List<String> getAllFields(ResultSet rs, boolean upper) throws Exception {
		List<String> list = new ArrayListCI<String>();
		ResultSetMetaData meta;
		int colcount = (meta = rs.getMetaData()).getColumnCount();
		for (int c = 1; c <= colcount; c++) {
			if (upper)
				list.add(meta.getColumnName(c).toUpperCase());
			else
				list.add(meta.getColumnName(c));
		}
		return list;
	}
	
	/**
	 * Reads column names from the metadata of a query on table built with a fixed prefix; the
	 * result set is closed even on error.
	 */
	public static List<String> getAllFields(String table, DBConnection db, boolean upper) throws Exception {
		List<String> list = new ArrayListCI<String>();
		String sql = a.a("") + table;
		ResultSet rs = null;
		try {
			rs = db.getResultSet4Metadata(sql);
			ResultSetMetaData meta;
			int colcount = (meta = rs.getMetaData()).getColumnCount();
			for (int c = 1; c <= colcount; c++) {
				if (upper)
					list.add(meta.getColumnName(c).toUpperCase());
				else
					list.add(meta.getColumnName(c));
			}
		} finally {
			DBConnection.close(rs);
		}
		return list;
	}
	
	/**
	 * Finds the first of two searched texts in the upper-cased SQL, moving one character further
	 * when the first is found, then skips four more characters. It turns line breaks, tabs and
	 * commas into blanks, takes the text up to the next blank, and keeps the first match of
	 * TABLE_NAME_PATTERN in it. Null or blank SQL returns an empty string.
	 */
	public static String getMainTable(String sql) {
		if (sql == null || sql.trim().length() == 0)
			return "";
				
		int pos = sql.toUpperCase().indexOf(a.a(""));
		if (pos == -1)
			pos = sql.toUpperCase().indexOf(a.a("")); 
		else
			pos++;
		
		sql = sql.substring(pos + 4).trim() + ' ';
		
		sql = sql.replace('\n', ' ');
		sql = sql.replace('\r', ' ');
		sql = sql.replace('\t', ' ');
		sql = sql.replace(',', ' ');
		
		// The blank appended after trimming means this search always finds one.
		pos = sql.indexOf(' ');
		String table = sql.substring(0, pos).trim();
		
		Matcher m = TABLE_NAME_PATTERN.matcher(table);
		if (m.find()) {
			table = m.group();
		} else {
			table = "";
		}
		return table;
	}
	
	/**
	 * Outside quoted text, a ':' starts a name that runs until a character from separators. Each
	 * quote toggles textmark, so ':' inside literals is ignored. A fixed suffix is appended to sql
	 * first, and a name still open at the end is added too. For example, with sep as a separator,
	 * "x = :ID sep" yields [ID].
	 */
	public static List<String> getParams(String sql) {		
		sql += a.a("");
		String separators = a.a("");
		List<String> list = new ArrayList<String>();
		boolean textmark = false;
		boolean inParam = false;
		String value = "";
		for (int c = 0; c < sql.length(); c++) {
			char ch = sql.charAt(c);
			if (inParam) {
				if (separators.indexOf(ch) >= 0) {
					inParam = false;
					list.add(value);
					value = "";
				} else {
					value += ch;
				}
			}
			if (ch == '\'')
				textmark = !textmark;
			if (!textmark && ch == ':') {
				value = "";
				inParam = true;
			}
		}
		if (value.length() > 0)
			list.add(value);
		return list;
	}
	
	public static String getDataType(ResultSet rs, String field) throws Exception {
		return rs.getMetaData().getColumnTypeName(rs.findColumn(field));
	}
	
	public static int getIntDataType(ResultSet rs, String field) throws Exception {
		return rs.getMetaData().getColumnType(rs.findColumn(field));
	}
	
	public static String getTable(ResultSet rs, String field) throws Exception {
		return rs.getMetaData().getTableName(rs.findColumn(field));
	}
	
	/**
	 * True only when the driver reports columnNoNulls; columnNullableUnknown counts as nullable.
	 */
	public static boolean isNoNull(ResultSet rs, String field) throws Exception {
		return (rs.getMetaData().isNullable(rs.findColumn(field)) == ResultSetMetaData.columnNoNulls);
	}
	
	/**
	 * CLOB counts as binary here, along with the binary types.
	 */
	public static boolean isBinary(ResultSet rs, String field) throws Exception {
		int type = rs.getMetaData().getColumnType(rs.findColumn(field));
		if  (type == Types.VARBINARY || type == Types.BINARY || type == Types.BLOB 
				|| type == Types.LONGVARBINARY || type == Types.CLOB)
			return true;
		return false;	
	}
	
	public static boolean isBoolean(ResultSet rs, String field) throws Exception {
		int type = rs.getMetaData().getColumnType(rs.findColumn(field));
		if  (type == Types.BIT || type == Types.BOOLEAN)
			return true;
		return false;
	}
	
	/**
	 * A column is read-only when its reported table differs, ignoring case, from
	 * getMainTable(sql).
	 */
	public static boolean isReadOnly(String sql, ResultSet rs, String field) throws Exception {		
		return rs.getMetaData().getTableName(rs.findColumn(field)).compareToIgnoreCase(WFRData.getMainTable(sql)) != 0;
	}
	
	public static boolean isReadOnly(WFRComponent component, ResultSet rs) throws Exception {
		return isReadOnly(component.getForm().getSQL(), rs, component.getProperty(ComponentProperty.CAMPO));
	}
	
	/**
	 * An unregistered result set counts as browsing, while isInEdit and isInInsert return false
	 * for it.
	 */
	public boolean isBrowse(ResultSet rs) {
		if (rsr.containsKey(rs))
			return rsr.get(rs).getMode() == BROWSE_MODE;
		return true;
	}
	
	public boolean isInEdit(ResultSet rs) {
		if (rsr.containsKey(rs))
			return rsr.get(rs).getMode() == EDIT_MODE;
		return false;
	}
	
	public boolean isInInsert(ResultSet rs) {
		if (rsr.containsKey(rs))
			return rsr.get(rs).getMode() == INCLUDE_MODE;
		return false;	
	}
	
	/**
	 * A set in insert mode always counts as having data; otherwise the connection decides.
	 */
	public boolean hasData(ResultSet rs) {
		if (isInInsert(rs)) {
			return true;
		}
		return connection().hasData(rs);
	}
	
	/**
	 * Calls name with one String parameter on the main connection, and closes the statement even
	 * on failure.
	 */
	public void exeStoredProcedure(String name, String param) throws Exception {
		CallableStatement cs = db.getConnection().prepareCall(a.a("") + name + a.a(""));
		try {
			cs.setString(1, param);
			connection().execStatement(cs);
		} finally {
			cs.close();
		}
	}
	
	/**
	 * Calls procedure name with values from the form's current row. params is split into field
	 * names, and each must map to a form component, or ERROR_PROCEDURE_EXECUTION_FAILED is thrown.
	 * Each value is masked, then converted for update, and bound as SQL NULL when empty. With
	 * execute, the row is refreshed through refreshRow, falling back to refreshData.
	 */
	public void exeStoredProcedureParams(WFRForm form, String name, String params, boolean execute, HttpServletRequest request) throws Exception {
		// Uses the form's registered result set, loading it when absent; it must be a
		// CachedResultSet.
		CachedResultSet rs = (CachedResultSet) getFormResultSet(String.valueOf(form.getCode()));
		DBConnection dbRS = form.getConnection(db);
		// A null name, or one the form's connection does not report, fails before anything is
		// bound or run.
		if (name == null || !dbRS.getMetaData().procedureExists(name)) {
			throw new WFRException(ExceptionMessage.ERROR_PROCEDURE_EXECUTION_FAILED);
		}
		List fields = Functions.stringToList(params, a.a(""));
		String sparams = "";
		for (int c = 0; c < fields.size(); c++) {				
			if (sparams.length() > 0)
				sparams += a.a("");
			sparams += a.a("");
		}
		if (sparams.length() > 0)
			sparams = a.a("") + sparams + a.a("");
		CallableStatement cs = null;
		try {
			cs = dbRS.getConnection().prepareCall(a.a("") + name + "" + sparams + a.a(""));
			logger.info("", sys.getCode(), a.a("") + name + "" + sparams + a.a(""));
			for (int c = 0; c < fields.size(); c++) {
				String field = (String) fields.get(c);					
				List<WFRComponent> list = form.getComponentsByField2(field);
				if (list.size() <= 0) {					
					throw new WFRException(ExceptionMessage.ERROR_PROCEDURE_EXECUTION_FAILED);
				}
				WFRComponent component = list.get(0);
				// a composite component fills one parameter per data field
				for (int k = 0; k < component.getDataFields().length && c < fields.size(); k++) {
					String value = component.getDataFields()[k].getDataType().getMaskedValue(rs.getString(component.getFields()[k]));
					value = component.getDataFields()[k].getDataType().getUpdateValue(value, true, false);
					// c advances for every data field after the first. For example, if params
					// names X and Y and X's component has two data fields, X fills parameters 1
					// and 2 and the outer loop then ends, so Y's slot is taken by X's second
					// field.
					if (k > 0)
						c++;
					if (value != null && !value.equals(""))
						cs.setString(c + 1, value);
					else
						cs.setNull(c + 1, Types.NULL);
					logger.info("", sys.getCode(), (c + 1) + a.a("") + value);
				}
			}
			dbRS.execStatement(cs);
		} finally {	
			DBConnection.close(cs);
		}	
		if (execute) {
			if (!rs.refreshRow(form.getPrimaryKeys(), this, form.getSQL(), request)) {
				refreshData(form.getCodeStr(), rs);
			}
		}
	}
	
	/**
	 * Re-runs the query of rs on its own connection and registers the new set under form, which
	 * closes the old properties. It then moves to the first row.
	 */
	public ResultSet refreshData(String form, WFRResultSet rs) throws Exception {
		ResultSet r = rs.getConnection().refreshResultSet(rs);	
		setFormResultSet(form, r);	
		r.next();		
		return r;		
	}	
	
	/**
	 * Re-runs the SQL of rs with a new ordering, using its connection and its params. A non-blank
	 * field replaces the marker text when present, or is inserted at the first match of the
	 * pattern. A blank field strips the ordering pieces. Errors are logged and null is returned;
	 * the new set is not registered.
	 */
	public ResultSet order(CachedResultSet rs, String field) throws Exception {
		String sql = rs.getSQL();
		DBConnection db = rs.getConnection();
		if (field.trim().length() > 0) {			
			if (sql.indexOf(a.a("")) >= 0)
				sql = sql.replaceAll(a.a(""), a.a("") + field + a.a(""));
			else {
				sql = sql.replaceAll(a.a(""), ""); 
				Pattern p = Pattern.compile(a.a(""));
				Matcher m;
				if ((m = p.matcher(sql.toUpperCase())).find()) { 
					sql = sql.substring(0, m.start()) + a.a("") + field + a.a("");					
				} else {
					sql += a.a("") + field;	
				}
				sql += a.a("");
			}			
		} else {
			sql = sql.replaceAll(a.a(""), "");
			sql = sql.replaceAll(a.a(""), "");
			Pattern p = Pattern.compile(a.a(""));
			Matcher m;
			if ((m = p.matcher(sql.toUpperCase())).find()) { 
				sql = sql.substring(0, m.start());
			}		
			sql += a.a("");
		}		
		ResultSet result = null;
		try {			
			result = db.getResultSet2(sql, rs.getParams());
			result.next();
		} catch (Exception e) {
			logger.info("", sys.getCode(), a.a("") + sql);
			logger.error("", "", e);
		}
		return result;
	}
	
	/**
	 * Like order, but for raw sql on the main connection with no bound values. A non-blank field
	 * tries two marker texts before appending.
	 */
	public ResultSet order2(String sql, String field) throws Exception {
		if (field.trim().length() > 0) {
			if (sql.indexOf(a.a("")) >= 0)
				sql = sql.replaceAll(a.a(""), a.a("") + field + a.a(""));
			else if (sql.indexOf(a.a("")) >= 0)
				sql = sql.replaceAll(a.a(""), a.a("") + field + a.a(""));
			else {
				sql += a.a("") + field + a.a("");	
			}			
		} else {
			
			sql = sql.replaceAll(a.a(""), "");
			sql = sql.replaceAll(a.a(""), "");
			Pattern p = Pattern.compile(a.a(""));
			Matcher m;
			if ((m = p.matcher(sql.toUpperCase())).find()) { 
				sql = sql.substring(0, m.start()) + a.a("");
			}
		}
		
		ResultSet result = null;
		try {			
			result = db.getResultSet2(sql);
			result.next();
		} catch (Exception e) {
			logger.info("", sys.getCode(), a.a("") + sql);
			logger.error("", "", e);
		}
		return result;
	}
	
	/**
	 * Each token is a regular expression for replaceAll. With a user set, one token becomes the
	 * user code, one becomes a ':' reference to LOGIN_PARAM for binding, and one becomes true or
	 * false from isRootManager. The system code is always substituted, even with no user.
	 */
	public String parseSystemParams(String sql) {
		if (user != null) {
			sql = sql.replaceAll(a.a(""), String.valueOf(user.getCode()));
			sql = sql.replaceAll(a.a(""), ':' + LOGIN_PARAM);
			sql = sql.replaceAll(a.a(""), String.valueOf(user.isRootManager()));
		}
		sql = sql.replaceAll(a.a(""), a.a("") + sys.getRealCode() + a.a(""));	
		return sql;
	}
	
	/**
	 * value must not be null; a value equal to the compared literal removes the entry instead of
	 * storing it.
	 */
	public void setCachedValue(WFRForm form, String field, String value) {
		String id = field + a.a("") + form.getCode();
		if (value.equals(""))
			cache.remove(id);
		else
			cache.put(id, value);
	}
	
	/**
	 * Returns null when nothing is stored under field plus form code.
	 */
	public String getCachedValue(WFRForm form, String field) {
		String id = field + a.a("") + form.getCode();
		return (String) cache.get(id);
	}
	
	/**
	 * Cuts sql at the first match of the pattern in its upper-cased copy, and returns it unchanged
	 * when nothing matches.
	 */
	public static String removeOrderBy(String sql) {
		Pattern p = Pattern.compile(a.a(""));
		Matcher m;
		if ((m = p.matcher(sql.toUpperCase())).find()) { 
			sql = sql.substring(0, m.start());
		}
		return sql;
	}
	
	/**
	 * Static version of the addSQLCondition splice without the length check, so even a
	 * one-character condition is inserted.
	 */
	public static String addCondition(String condition, String sql) {
		if (sql.indexOf(a.a("")) >= 0) 
			sql = sql.replaceAll(a.a(""), a.a("") + condition + a.a("")).
							replaceAll(a.a(""), a.a("") + condition + a.a("")).
							replaceAll(a.a(""), a.a(""));
		else {
			Matcher mGroupBy = Pattern.compile(a.a("")).matcher(sql.toUpperCase());
			String add = "";
			if (mGroupBy.find()) {
				add += sql.substring(mGroupBy.start());
				sql = sql.substring(0, mGroupBy.start());
			}
			if (add.length() == 0)
				add = a.a("");
			sql += a.a("") + a.a("") + condition + a.a("") + a.a("") + add;
		}
		return sql;
	}
	
	public WFREFile getFile() {
		if (file == null)
			return sys.getFile();
		return file;
	}
	
	public void setFile(WFREFile file) {
		this.file = file;
	}
	
	public String getDataConnection() {
		return dataConnection;
	}

	/**
	 * Calls name with the split params as String arguments, binding SQL NULL for an item equal to
	 * the compared literal. It then refreshes the form's current row and returns the result of
	 * refreshRow. Unlike exeStoredProcedureParams, it does not check that the procedure exists.
	 */
	public boolean exeStroredProcedure(WFRForm form, String name, String params, HttpServletRequest request) throws Exception {
		
		String formCode = String.valueOf(form.getCode());
		String sparams = "";
		List values = Functions.stringToList(params, a.a(""));
		for (int c = 0; c < values.size(); c++) {				
			if (sparams.length() > 0)
				sparams += a.a("");
			sparams += a.a("");
		}
		DBConnection dbRS = form.getConnection(db);
		CallableStatement cs = null;
		try {
			cs = dbRS.getConnection().prepareCall(a.a("") + name + a.a("") + sparams + a.a(""));			
			for (int c = 0; c < values.size(); c++) {				
				String value = (String) values.get(c);
				if (value.compareTo("") == 0)
					cs.setNull(c + 1, Types.NULL);
				else
					cs.setString(c + 1, value);
			}
			dbRS.execStatement(cs);
		} finally {	
			DBConnection.close(cs);
		}
		CachedResultSet rs = (CachedResultSet) getFormResultSet(formCode);
		return rs.refreshRow(form.getPrimaryKeys(), this, form.getSQL(), request);
	}
	
}
