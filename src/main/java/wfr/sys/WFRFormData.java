package wfr.sys;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.database.WFRResultSet;
import wfr.rules.Variant;
import wfr.util.Functions;

/**
 * The values of one record of a form for an insert, update or delete: one item
 * per field, in the order they were added, with the component that holds the
 * field. It binds the values to the statement built by WFRData, writes them
 * back into the form's result set and runs the form's triggers and rules.
 */
public class WFRFormData implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class FormFieldItem implements Serializable {

		private static final long serialVersionUID = 1L;

		public String field;
		public Object value;
		public WFRComponent component;
		/** the column is filled by the database */
		public boolean autoinc;
		/** the value differs from the one in the result set when it was added */
		public boolean changed;
		/** the value was changed after it was added (by a trigger or a rule) */
		public boolean modified;

		public FormFieldItem(String field, Object value, WFRComponent component, boolean autoinc, boolean changed) {
			this.field = field;
			this.value = value;
			this.component = component;
			this.autoinc = autoinc;
			this.changed = changed;
		}
	}

	private List<FormFieldItem> items = new ArrayList<FormFieldItem>();
	private WFRResultSet rs;
	private transient HttpServletRequest request;
	private WFRForm form;
	private WFRData data;
	private transient PrintWriter out;
	private String sql = "";
	private boolean cached = false;
	private boolean developmentMode = false;

	public WFRFormData() {
	}

	public WFRFormData(WFRResultSet rs, HttpServletRequest request, WFRForm form, WFRData data, PrintWriter out) {
		this.rs = rs;
		this.request = request;
		this.form = form;
		this.data = data;
		this.out = out;
	}

	private FormFieldItem getItem(String field) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).field.equalsIgnoreCase(field)) return items.get(i);
		}
		return null;
	}

	/** Index of the field in the result set, 0 when it has no such column. */
	private int column(String field) {
		if (rs == null) return 0;
		try {
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				if (md.getColumnName(i).equalsIgnoreCase(field)) return i;
			}
		} catch (Exception e) {
		}
		return 0;
	}

	public void add(String field, Object value, WFRComponent component) {
		add(field, value, component, true);
	}

	/**
	 * Adds a field. A calculated field (a column of the query that belongs to
	 * no table) is only added when includeCalculated is true.
	 */
	public void add(String field, Object value, WFRComponent component, boolean includeCalculated) {
		int col = column(field);
		boolean autoinc = value instanceof Criteria.AutoincValue;
		boolean changed = true;
		if (col > 0) {
			try {
				ResultSetMetaData md = rs.getMetaData();
				String table = md.getTableName(col);
				if (!includeCalculated && (table == null || table.length() == 0)) return;
				autoinc = autoinc || md.isAutoIncrement(col);
				changed = !Functions.objectEquals(value, rs.getObject(col));
			} catch (Exception e) {
			}
		}
		items.add(new FormFieldItem(field, value, component, autoinc, changed));
	}

	public boolean contains(String field) {
		return getItem(field) != null;
	}

	public void changeValue(String field, Object value) {
		changeValue(field, value, false);
	}

	/** Changes the value of the field (of every item of that field when all is true). */
	public void changeValue(String field, Object value, boolean all) {
		boolean found = false;
		for (int i = 0; i < items.size(); i++) {
			FormFieldItem item = items.get(i);
			if (item.field.equalsIgnoreCase(field)) {
				item.value = value;
				item.changed = true;
				item.modified = true;
				found = true;
				if (!all) break;
			}
		}
		if (!found) {
			FormFieldItem item = new FormFieldItem(field, value, null, false, true);
			item.modified = true;
			items.add(item);
		}
	}

	public Object getValue(String field) {
		FormFieldItem item = getItem(field);
		return item != null ? item.value : null;
	}

	/** The value of the first of the fields that is present. */
	public Object getValue(String[] fields) {
		for (String field : fields) {
			FormFieldItem item = getItem(field);
			if (item != null) return item.value;
		}
		return null;
	}

	public void fill(WFRResultSet rs) throws Exception {
		fill(rs, false, true);
	}

	/**
	 * Adds the fields of the current row of the result set; fields already
	 * present keep their value unless replace is true.
	 */
	public void fill(ResultSet rs, boolean replace, boolean includeCalculated) throws Exception {
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			String field = md.getColumnName(i);
			FormFieldItem item = getItem(field);
			if (item != null) {
				if (replace) item.value = rs.getObject(i);
			} else {
				WFRComponent component = null;
				if (form != null) {
					List<WFRComponent> list = form.getComponentsByField2(field);
					if (list.size() > 0) component = list.get(0);
				}
				add(field, rs.getObject(i), component, includeCalculated);
			}
		}
	}

	public List<FormFieldItem> getItems() {
		return items;
	}

	public FormFieldItem getAutoincField() {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).autoinc) return items.get(i);
		}
		return null;
	}

	/** The values bound by setParams, in their order: the changed fields that the database does not fill. */
	public List<Object> getValues() {
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < items.size(); i++) {
			FormFieldItem item = items.get(i);
			if (!item.autoinc && item.changed) values.add(item.value);
		}
		return values;
	}

	public void setParams(PreparedStatement ps, StringBuffer log) throws Exception {
		List<Object> values = getValues();
		for (int i = 0; i < values.size(); i++) {
			Functions.setParam(ps, i + 1, values.get(i));
			if (log != null) log.append("\n").append(i + 1).append(": ").append(values.get(i));
		}
	}

	public void setSQL(String sql) {
		this.sql = sql;
	}

	public String getSQL() {
		return sql;
	}

	public String getInsertSQL() throws Exception {
		return data.getInsertSQL(form, rs, this);
	}

	public boolean executeTrigger(String suffix) throws Exception {
		return executeTrigger(suffix, true);
	}

	/**
	 * Runs the form's trigger procedure (the form's table followed by the suffix),
	 * when the database has it; returns false when the trigger cancels the write.
	 */
	public boolean executeTrigger(String suffix, boolean returnsResultSet) throws Exception {
		if (form == null || data == null) return true;
		return data.execTriggerBefore(form, this, form.getTable() + suffix, returnsResultSet);
	}

	public Variant executeRule(String event) throws Exception {
		return executeRule(event, true);
	}

	/**
	 * Runs the form's rule for the event with these values (with the request when
	 * withRequest is true). The rule's result is not given back by the interface
	 * that runs it, so the result is null.
	 */
	public Variant executeRule(String event, boolean withRequest) throws Exception {
		if (form == null || data == null || data.getHtmlInterface() == null) return null;
		data.getHtmlInterface().executeRule(form, event, this, out, withRequest ? request : null, null);
		return null;
	}

	/** Writes the values into the result set's current row. */
	public void updateResultSet() throws Exception {
		if (rs == null) return;
		for (int i = 0; i < items.size(); i++) {
			FormFieldItem item = items.get(i);
			int col = column(item.field);
			if (col > 0) rs.updateObject(col, item.value);
		}
	}

	/** Writes the values changed since they were added into the result set and returns their components. */
	public List<WFRComponent> updateResultSetWithChanged(WFRData data) throws Exception {
		List<WFRComponent> components = new ArrayList<WFRComponent>();
		for (int i = 0; i < items.size(); i++) {
			FormFieldItem item = items.get(i);
			if (!item.modified) continue;
			int col = column(item.field);
			if (col > 0) rs.updateObject(col, item.value);
			WFRComponent component = item.component;
			if (component == null && form != null) {
				List<WFRComponent> list = form.getComponentsByField2(item.field);
				if (list.size() > 0) component = list.get(0);
			}
			if (component != null && !components.contains(component)) components.add(component);
			item.modified = false;
		}
		return components;
	}

	public ResultSet getResultSet() {
		return rs;
	}

	public WFRForm getForm() {
		return form;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	public void setDevelopmentMode(boolean developmentMode) {
		this.developmentMode = developmentMode;
	}

	public void setPrintWriter(PrintWriter out) {
		this.out = out;
	}
}
