/*
 * One permission entry for a menu, report, form, form component or default, carrying five flags:
 * enabled, visible, read-only, include and delete. Instances come only from the static factories,
 * which set the type character and target, and every flag starts at its permissive value. Flags
 * can be set from booleans, from stored strings, from an HTTP request, or widened with merge.
 * updatePermission writes them to the database, inserting while code is -1 and updating the row
 * with that code after that. The HTML getters return one fixed string when a flag is set and an
 * empty string when it is not.
 */
package wfr.com;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.Types;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.database.DBConnection;

public class WFRAccessPermission implements Serializable {

	private String rep; // Report
	private boolean enabled;
	private String form; // Form
	private WFRSystem sys;
	private boolean readonly;
	private static final long serialVersionUID = 6463451235255712321L;
	private String menu; // Menu

	private String com; // Component name
	private boolean visible;
	private static String FALSE_STRING = "";
	private boolean delete;
	private static String TRUE_STRING = "";
	/**
	 * Set by the factories to 'F', 'R', 'M', 'C' or 'D'.
	 */
	private char type = ' '; // Form, Report, Menu, Component or Default
	private boolean include;
	/**
	 * -1 means not yet stored; updatePermission replaces it with the id used for the insert.
	 */
	private int code = -1;
	private WFRAccess access;

	/**
	 * True when any flag is less permissive than the constructor default; e.g. read-only true with
	 * every other flag at its default gives true.
	 */
	public boolean hasRetrictions() {
		return !getEnabled() || !getVisible() || getReadOnly() || !getInclude() || !getDelete();
	}

	public void setInclude(boolean include) {
		this.include = include;
	}

	public WFRAccess getAccess() {
		return access;
	}

	public boolean getVisible() {
		return visible;
	}

	public String getForm() {
		return form;
	}

	/**
	 * An empty string restores the default (false here, true for the other string setters); any
	 * other string sets the flag only when it equals TRUE_STRING. A null string throws at
	 * length().
	 */
	public void setReadOnly(String s) {
		if (s.length() == 0) {
			readonly = false;
		}
		else {
			readonly = s.compareTo(TRUE_STRING) == 0;
		}
	}

	public void setEnabled(String s) {
		if (s.length() == 0) {
			enabled = true;
		}
		else {
			enabled = s.compareTo(TRUE_STRING) == 0;
		}
	}

	public static WFRAccessPermission getFormInstance(WFRAccess access, String form) {
		return new WFRAccessPermission('F', access, form, null, null, null);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public static WFRAccessPermission getComponentInstance(WFRAccess access, String form, String component) {
		return new WFRAccessPermission('C', access, form, component, null, null);
	}

	/**
	 * null binds SQL NULL; anything else must parse as an int, or NumberFormatException is thrown,
	 * so the group code and the target names passed in must be numeric text.
	 */
	private void setIntParameterValue(PreparedStatement pStatement, int param, String val) throws Exception {
		if (val == null) {
			pStatement.setNull(param, Types.INTEGER);
		}
		else {
			pStatement.setInt(param, Integer.parseInt(val));
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Same precedence as WFRAccessGroup.getPermission: menu, then report, then form with
	 * component, then form; null when none of menu, report or form is given.
	 */
	public static WFRAccessPermission getInstance(WFRAccess access, String form, String component, String report, String menu) {
		if (menu != null) {
			return getMenuInstance(access, menu);
		}
		else {
			if (report != null) {
				return getReportInstance(access, report);
			}
			else {
				if (form != null && component != null) {
					return getComponentInstance(access, form, component);
				}
				else if (form != null) {
					return getFormInstance(access, form);
				}
			}
		}
		return null;
	}

	public boolean getEnabled() {
		return enabled;
	}

	/**
	 * The flags are stored as the same TRUE_STRING and FALSE_STRING values that the string setters
	 * test against.
	 */
	private String SQLValue(boolean value) throws Exception {
		if (value) {
			return TRUE_STRING;
		}
		else {
			return FALSE_STRING;
		}
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * Only widens: each flag can move toward permissive but never back. E.g. if this is read-only
	 * and perm is not, this becomes writable; if this is visible and perm is hidden, it stays
	 * visible. A null perm falls back to defaultPerm, and if both are null nothing changes.
	 */
	public void merge(WFRAccessPermission perm, WFRAccessPermission defaultPerm) {
		if (perm == null) {
			perm = defaultPerm;
		}
		if (perm != null) {
			if (perm.getVisible()) {
				setVisible(true);
			}
			if (perm.getEnabled()) {
				setEnabled(true);
			}
			if (!perm.getReadOnly()) {
				setReadOnly(false);
			}
			if (perm.getInclude()) {
				setInclude(true);
			}
			if (perm.getDelete()) {
				setDelete(true);
			}
		}
	}

	public static WFRAccessPermission getDefaultInstance(WFRAccess access) {
		return new WFRAccessPermission('D', access, null, null, null, null);
	}

	public String getHTMLReadOnly() {
		if (readonly) {
			return a.a("");
		}
		else {
			return "";
		}
	}

	/**
	 * access must not be null, since the system is read from it here.
	 */
	private WFRAccessPermission(char permType, WFRAccess access, String form, String component, String report, String menu) {
		enabled = true;
		visible = true;
		readonly = false;
		include = true;
		delete = true;
		type = permType;
		this.access = access;
		this.form = form;
		this.com = component;
		sys = access.getSystem();
		rep = report;
		this.menu = menu;
	}

	public char getType() {
		return type;
	}

	/**
	 * Binding order follows the insert and update statements' placeholders, and read-only is
	 * written inverted, as not read-only. code is set only after the commit succeeds, so a failed
	 * insert leaves it at -1 and a later call inserts again rather than updating.
	 */
	public void updatePermission(DBConnection db, WFRAccessGroup group) throws Exception {
		PreparedStatement insertStatement = null, updateStatement = null;
		try {
			if (code == -1) {
				// Add
				int maxID = db.getSelectMax(a.a(""), a.a(""));
				String insert = a.a("");
				insertStatement = db.getConnection().prepareStatement(insert);
				insertStatement.setInt(1, maxID);
				setIntParameterValue(insertStatement, 2, group.getCode());

				insertStatement.setString(3, sys.getRealCode());
				setIntParameterValue(insertStatement, 4, rep);
				setIntParameterValue(insertStatement, 5, form);
				setIntParameterValue(insertStatement, 6, com);
				setIntParameterValue(insertStatement, 7, menu);
				insertStatement.setString(8, SQLValue(include));
				insertStatement.setString(9, SQLValue(delete));
				insertStatement.setString(10, SQLValue(!readonly));
				insertStatement.setString(11, SQLValue(visible));
				insertStatement.setString(12, SQLValue(enabled));
				insertStatement.executeUpdate();
				db.commit();
				code = maxID;
			}
			else {
				// Update
				String update = a.a("");
				updateStatement = db.getConnection().prepareStatement(update);
				updateStatement.setString(1, SQLValue(include));
				updateStatement.setString(2, SQLValue(delete));
				updateStatement.setString(3, SQLValue(!readonly));
				updateStatement.setString(4, SQLValue(visible));
				updateStatement.setString(5, SQLValue(enabled));
				updateStatement.setInt(6, code);
				updateStatement.executeUpdate();
				db.commit();
			}
		}
		finally {
			DBConnection.close(insertStatement != null ? insertStatement : updateStatement);
		}
	}

	public void setVisible(String s) {
		if (s.length() == 0) {
			visible = true;
		}
		else {
			visible = s.compareTo(TRUE_STRING) == 0;
		}
	}

	public String getComponent() {
		return com;
	}

	public void setInclude(String s) {
		if (s.length() == 0) {
			include = true;
		}
		else {
			include = s.compareTo(TRUE_STRING) == 0;
		}
	}

	public void setDelete(String s) {
		if (s.length() == 0) {
			delete = true;
		}
		else {
			delete = s.compareTo(TRUE_STRING) == 0;
		}
	}

	public String getHTMLInclude() {
		if (include) {
			return a.a("");
		}
		else {
			return "";
		}
	}

	public void setReadOnly(boolean readOnly) {
		this.readonly = readOnly;
	}

	public String getHTMLVisible() {
		if (visible) {
			return a.a("");
		}
		else {
			return "";
		}
	}

	public boolean getDelete() {
		return delete;
	}

	public static WFRAccessPermission getMenuInstance(WFRAccess access, String menu) {
		return new WFRAccessPermission('M', access, null, null, null, menu);
	}

	public String getHTMLEnabled() {
		if (enabled) {
			return a.a("");
		}
		else {
			return "";
		}
	}

	public String getMenu() {
		return menu;
	}

	public String getReport() {
		return rep;
	}

	/**
	 * Each flag comes from its own request parameter, and read-only is read as given, not
	 * inverted. A parameter that is missing or empty turns its flag off.
	 */
	public void update(HttpServletRequest req) throws Exception {
		enabled = boolValue(req, a.a(""));
		visible = boolValue(req, a.a(""));
		readonly = boolValue(req, a.a(""));
		include = boolValue(req, a.a(""));
		delete = boolValue(req, a.a(""));
	}

	/**
	 * Starts at true and returns false for a missing or empty parameter; any other value is then
	 * compared with a fixed string to decide the result.
	 */
	private boolean boolValue(HttpServletRequest req, String id) throws Exception {
		boolean result = true;
		if (req.getParameter(id) == null || req.getParameter(id).length() == 0) {
			result = false;
		}
		else {
			if (req.getParameter(id).compareTo("") != 0) {
				result = false;
			}
		}
		return result;
	}

	public boolean getInclude() {
		return include;
	}

	public String getHTMLDelete() {
		if (delete) {
			return a.a("");
		}
		else {
			return "";
		}
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public boolean getReadOnly() {
		return readonly;
	}

	public static WFRAccessPermission getReportInstance(WFRAccess access, String report) {
		return new WFRAccessPermission('R', access, null, null, report, null);
	}
}
