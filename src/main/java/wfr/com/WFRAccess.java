package wfr.com;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRUserNotLogged;

/**
 * Acessos de um sistema numa conexão de dados: grupos e permissões do sistema (carregados na criação,
 * recriados por {@link WFRSystem#redoAccess}), usuários com seus grupos, permissões efetivas de um usuário
 * e o registro (log) das alterações feitas nos formulários.
 *
 * Access store of a system on one data connection: the system's groups and permissions (loaded when made,
 * made again by redoAccess), users with their groups, a user's effective permissions, and the audit log of form changes.
 *
 * An item with no permission row in a group is fully allowed for that group; a user's permission on an item is the
 * union (WFRAccessPermission.merge) of its groups' permissions; managers of the system get the default permission.
 *
 * Tables:
 * ACCESS_USER(ID, LOGIN, NAME, EXPIRATION_TYPE, EXPIRATION_DAYS, EXPIRATION_DATE, ROOT_MANAGER),
 * ACCESS_GROUP(ID, DESCRIPTION, SYSTEM, MANAGER), ACCESS_USER_GROUP(USER_ID, GROUP_ID),
 * ACCESS_PERMISSION(ID, GROUP_ID, SYSTEM, REPORT, FORM, COMPONENT, MENU, INCLUDE, DELETE, WRITE, VISIBLE, ENABLED)
 * (the column order of WFRAccessPermission.updatePermission), ACCESS_LOG(ID, SYSTEM, FORM, LOG_DATE, LOG_TYPE, USER_LOGIN, CHANGES).
 */
public class WFRAccess implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String SQL_GROUPS = "SELECT ID, DESCRIPTION, MANAGER FROM ACCESS_GROUP WHERE SYSTEM = ?";
	private static final String SQL_PERMISSIONS = "SELECT ID, GROUP_ID, REPORT, FORM, COMPONENT, MENU, INCLUDE, DELETE, WRITE, VISIBLE, ENABLED FROM ACCESS_PERMISSION WHERE SYSTEM = ?";
	private static final String SQL_USER = "SELECT ID, LOGIN, NAME, EXPIRATION_TYPE, EXPIRATION_DAYS, EXPIRATION_DATE, ROOT_MANAGER FROM ACCESS_USER WHERE LOGIN = ?";
	private static final String SQL_USER_GROUPS = "SELECT GROUP_ID FROM ACCESS_USER_GROUP WHERE USER_ID = ?";
	private static final String SQL_INSERT_LOG = "INSERT INTO ACCESS_LOG (ID, SYSTEM, FORM, LOG_DATE, LOG_TYPE, USER_LOGIN, CHANGES) VALUES (?, ?, ?, ?, ?, ?, ?)";

	private WFRSystem system;
	private Map<String, WFRAccessGroup> groups = new HashMap<String, WFRAccessGroup>();
	private Map<String, Boolean> managerGroups = new HashMap<String, Boolean>();
	private WFRAccessPermission defaultPermission;

	public WFRAccess(WFRSystem system, DBConnection db) throws Exception {
		this.system = system;
		this.defaultPermission = WFRAccessPermission.getDefaultInstance(this);

		ResultSet rs = null;
		try {
			rs = db.getResultSetParameterized(SQL_GROUPS, system.getRealCode());
			while (rs.next()) {
				String code = rs.getString("ID");
				groups.put(code, new WFRAccessGroup(code, rs.getString("DESCRIPTION")));
				managerGroups.put(code, isSet(rs.getString("MANAGER")));
			}
		} finally {
			DBConnection.close(rs);
		}

		try {
			rs = db.getResultSetParameterized(SQL_PERMISSIONS, system.getRealCode());
			while (rs.next()) {
				WFRAccessGroup group = groups.get(rs.getString("GROUP_ID"));
				if (group == null) {
					continue;
				}
				WFRAccessPermission perm = WFRAccessPermission.getInstance(this, rs.getString("FORM"), rs.getString("COMPONENT"),
						rs.getString("REPORT"), rs.getString("MENU"));
				if (perm == null) {
					continue;
				}
				perm.setCode(rs.getInt("ID"));
				perm.setInclude(value(rs.getString("INCLUDE")));
				perm.setDelete(value(rs.getString("DELETE")));
				perm.setReadOnly(!isTrue(rs.getString("WRITE")));
				perm.setVisible(value(rs.getString("VISIBLE")));
				perm.setEnabled(value(rs.getString("ENABLED")));
				group.setPermission(perm);
			}
		} finally {
			DBConnection.close(rs);
		}
	}

	private static String value(String s) {
		return s == null ? "" : s.trim();
	}

	private static boolean isSet(String s) {
		return s != null && s.trim().length() > 0 && isTrue(s);
	}

	private static boolean isTrue(String s) {
		return s == null || s.trim().length() == 0 || s.trim().equalsIgnoreCase("S") || s.trim().equalsIgnoreCase("T")
				|| s.trim().equals("1");
	}

	public WFRSystem getSystem() {
		return system;
	}

	public WFRAccessPermission getDefaultPermission() {
		return defaultPermission;
	}

	/**
	 * Lê o usuário pelo login, com seus grupos no sistema.
	 *
	 * Reads the user by login, with its groups in the system.
	 */
	public WFRAccessUser getUser(String login, DBConnection db) throws Exception {
		ResultSet rs = null;
		WFRAccessUser user;
		try {
			rs = db.getResultSetParameterized(SQL_USER, login);
			if (!rs.next()) {
				throw new WFRUserNotLogged(ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD, login, "");
			}
			String type = rs.getString("EXPIRATION_TYPE");
			user = new WFRAccessUser(rs.getInt("ID"), rs.getString("LOGIN"), rs.getString("NAME"),
					type == null || type.length() == 0 ? 'N' : type.charAt(0), rs.getInt("EXPIRATION_DAYS"),
					rs.getDate("EXPIRATION_DATE"));
			user.setRootManager(isSet(rs.getString("ROOT_MANAGER")));
		} finally {
			DBConnection.close(rs);
		}
		addGroups(user, db);
		return user;
	}

	/**
	 * Cria o usuário autenticado por um fluxo (código, tipo e prazo informados), com seus grupos no sistema.
	 *
	 * Makes the user authenticated by a flow (given code, type and term), with its groups in the system.
	 */
	public WFRAccessUser getUser(String login, DBConnection db, int code, char type, int days, java.sql.Date date, boolean root)
			throws Exception {
		WFRAccessUser user = new WFRAccessUser(code, login, login, type, days, date);
		user.setRootManager(root);
		addGroups(user, db);
		return user;
	}

	private void addGroups(WFRAccessUser user, DBConnection db) throws Exception {
		ResultSet rs = null;
		try {
			rs = db.getResultSetParameterized(SQL_USER_GROUPS, user.getCode());
			while (rs.next()) {
				String code = rs.getString("GROUP_ID");
				WFRAccessGroup group = groups.get(code);
				if (group != null) {
					user.addGroup(group);
					group.addUser(user);
					if (Boolean.TRUE.equals(managerGroups.get(code))) {
						user.setManagerOf(system.getCode());
					}
				}
			}
		} finally {
			DBConnection.close(rs);
		}
	}

	public WFRAccessPermission getMenuPermission(WFRAccessUser user, String menu) {
		return merge(user, WFRAccessPermission.getMenuInstance(this, menu), null, null, null, menu);
	}

	public WFRAccessPermission getReportPermission(WFRAccessUser user, String report) {
		return merge(user, WFRAccessPermission.getReportInstance(this, report), null, null, report, null);
	}

	public WFRAccessPermission getFormPermission(WFRAccessUser user, String form) {
		return merge(user, WFRAccessPermission.getFormInstance(this, form), form, null, null, null);
	}

	public WFRAccessPermission getComponentPermission(WFRAccessUser user, String form, String component) {
		return merge(user, WFRAccessPermission.getComponentInstance(this, form, component), form, component, null, null);
	}

	private WFRAccessPermission merge(WFRAccessUser user, WFRAccessPermission result, String form, String component,
			String report, String menu) {
		if (user == null || user.isManagerOf(system.getCode()) || user.getGroups().isEmpty()) {
			return result;
		}
		result.setVisible(false);
		result.setEnabled(false);
		result.setReadOnly(true);
		result.setInclude(false);
		result.setDelete(false);
		for (WFRAccessGroup group : user.getGroups()) {
			result.merge(group.getPermission(form, component, report, menu), defaultPermission);
		}
		return result;
	}

	/**
	 * Indica se algum grupo restringe o componente.
	 *
	 * Tells whether any group restricts the component.
	 */
	public boolean hasComRestrictions(String form, String component) {
		for (WFRAccessGroup group : groups.values()) {
			WFRAccessPermission perm = group.getComponentPermission(form, component);
			if (perm != null && perm.hasRetrictions()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Registra no log as alterações feitas num registro do formulário. Um código de log maior que zero
	 * agrupa a entrada com as já feitas sob esse código; senão um novo código é gerado.
	 *
	 * Writes the changes made to a form record into the log. A log code above zero groups the entry with
	 * those already made under that code; otherwise a new code is made.
	 *
	 * @return o código do log
	 */
	public int doLog(DBConnection db, WFRForm form, Date date, char type, String user, ResultSet rs, StringBuffer changes, int logCode)
			throws Exception {
		if (logCode <= 0) {
			logCode = db.getSelectMax("ACCESS_LOG", "ID");
		}
		PreparedStatement ps = null;
		try {
			ps = db.getConnection().prepareStatement(SQL_INSERT_LOG);
			ps.setInt(1, logCode);
			ps.setString(2, system.getRealCode());
			ps.setString(3, form.getCodeStr());
			ps.setTimestamp(4, new Timestamp(date.getTime()));
			ps.setString(5, String.valueOf(type));
			ps.setString(6, user);
			ps.setString(7, changes == null ? "" : changes.toString());
			ps.executeUpdate();
		} finally {
			DBConnection.close(ps);
		}
		return logCode;
	}
}
