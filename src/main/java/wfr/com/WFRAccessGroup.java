/*
 * Holds one access group's permissions in four maps, keyed by menu, report, form, or form and
 * component joined with '@', plus a list of member users. setPermission routes a permission into a
 * map by its type character, and getPermission picks the map from whichever arguments are
 * non-null, checking menu first, then report, then form with component, then form alone. The
 * setters are synchronized on the group. Groups sort by description.
 */
package wfr.com;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.a;

public class WFRAccessGroup implements Comparable<WFRAccessGroup>, Serializable {

	private static final long serialVersionUID = -3269840155872691529L;
	private String code;
	private String description;
	private HashMap<String, WFRAccessPermission> menuPerms;
	private HashMap<String, WFRAccessPermission> formPerms;
	/**
	 * Shared static instance, created with its own empty maps like any other group.
	 */
	public final static WFRAccessGroup DEFAULT_GROUP = new WFRAccessGroup("", a.a(""));
	private HashMap<String, WFRAccessPermission> repPerms;
	private HashMap<String, WFRAccessPermission> comPerms;
	private List<WFRAccessUser> users = new ArrayList<>();

	/**
	 * Key is form and component joined by '@', e.g. form "10" and component "20" give "10@20";
	 * setComponentPermission builds the same key.
	 */
	public WFRAccessPermission getComponentPermission(String form, String component) {
		return comPerms.get(form + '@' + component);
	}

	public synchronized void setComponentPermission(String form, String component, WFRAccessPermission perm) {
		comPerms.put(form + '@' + component, perm);
	}

	public String getDescription() {
		return description;
	}

	public WFRAccessPermission getMenuPermission(String menu) {
		return menuPerms.get(menu);
	}

	public WFRAccessPermission getReportPermission(String report) {
		return repPerms.get(report);
	}

	public String getCode() {
		return code;
	}

	/**
	 * Linear search using WFRAccessUser equality.
	 */
	public boolean hasUser(WFRAccessUser user) {
		return users.indexOf(user) != -1;
	}

	/**
	 * No duplicate check, so adding the same user twice lists it twice.
	 */
	public void addUser(WFRAccessUser user) {
		users.add(user);
	}

	/**
	 * Only the first non-null selector counts: with menu and form both given, the form is ignored.
	 * A component without a form, or no arguments at all, gives null, as does any key with no
	 * stored entry.
	 */
	public WFRAccessPermission getPermission(String form, String component, String report, String menu) {
		if (menu != null) {
			return getMenuPermission(menu);
		}
		else {
			if (report != null) {
				return getReportPermission(report);
			}
			else {
				if (form != null && component != null) {
					return getComponentPermission(form, component);
				}
				else if (form != null) {
					return getFormPermission(form);
				}
			}
		}
		return null;
	}

	public synchronized void setMenuPermission(String menu, WFRAccessPermission perm) {
		menuPerms.put(menu, perm);
	}

	public List<WFRAccessUser> getUsers() {
		return users;
	}

	public WFRAccessPermission getFormPermission(String form) {
		return formPerms.get(form);
	}

	public synchronized void setFormPermission(String form, WFRAccessPermission perm) {
		formPerms.put(form, perm);
	}

	/**
	 * Types other than 'M', 'R', 'C' and 'F', such as the default type 'D', are ignored and stored
	 * nowhere.
	 */
	public synchronized void setPermission(WFRAccessPermission perm) {
		switch (perm.getType()) {
		case 'M':
			setMenuPermission(perm.getMenu(), perm);
			return;
		case 'R':
			setReportPermission(perm.getReport(), perm);
			return;
		case 'C':
			setComponentPermission(perm.getForm(), perm.getComponent(), perm);
			return;
		case 'F':
			setFormPermission(perm.getForm(), perm);
			return;
		}
	}

	public WFRAccessGroup(String code, String description) {
		comPerms = new HashMap<>();
		formPerms = new HashMap<>();
		repPerms = new HashMap<>();
		menuPerms = new HashMap<>();
		this.code = code;
		this.description = description;
	}

	/**
	 * Orders by description only, so two groups with equal descriptions compare as 0 whatever
	 * their codes.
	 */
	@Override
	public int compareTo(WFRAccessGroup item) {
		return description.compareTo(item.getDescription());
	}

	public synchronized void setReportPermission(String report, WFRAccessPermission perm) {
		repPerms.put(report, perm);
	}
}
