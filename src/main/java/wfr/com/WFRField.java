package wfr.com;

import java.io.Serializable;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.PreparedSQL;

/**
 * Representation of a database field. 
 */

public class WFRField implements Cloneable, Comparable<WFRField>, Serializable {

	private String table = "";
	private String field = "";

	private boolean hasDefaultValue = false;
	
	private String defaultValue = "";
	private String description = "";

	private WFRDataType type = null;
	private WFRSystem sys = null;
	
	
	private static final long serialVersionUID = 4032888345124861766L;

	public WFRField cloneObj() throws CloneNotSupportedException {

		WFRField f;
		
		WFRDataType dataType = null;
		
		if(type != null)
			dataType = type.cloneObj();
		
		f = new WFRField(sys, description, table, field, defaultValue, dataType);

		return f;
	}

	/**
	 * Returns the table the field belongs to
	 * 
	 @return the table the field belongs to
	 */

	public String getTable() {
		return table;
	}

	/**
	 * Returns the name of the database field
	 * 
	 @return the name of the database field
	 */

	public String getField() {
		return field;
	}

	public Object getDefaultValue(HTMLInterface html, String entityConnection, HttpServletRequest req)
			throws Exception {

		DBConnection db = html.getData().connection(entityConnection);
		
		
		Object v = defaultValue;

		
		
		
		if ((defaultValue.length() > 0) && (defaultValue.charAt(0) == '@')) {
			String code = db.getGenID(defaultValue, field, table);
			v = code;

		} 
		else if (defaultValue.toUpperCase().startsWith(a.a("")) && defaultValue.toUpperCase().endsWith(a.a(""))) {
			
			ResultSet rs = null;

			try {
				
				int idx = defaultValue.length() - 2;
				
				/* SQL embedded in the default value expression */
				String sql = defaultValue.substring(5, idx).trim();
				
				PreparedSQL psql = new PreparedSQL(sql, html.getData(), req);
				
				rs = db.getResultSet(psql);

				if (rs.next())
					v = rs.getObject(1);
				else
					v = null;

			} catch (Exception e) {
				v = null;

			} finally {
				DBConnection.close(rs);
			}
		}
		else if((defaultValue.toUpperCase().startsWith(a.a("")) || defaultValue.toUpperCase().startsWith(a.a(""))) && defaultValue.toUpperCase().endsWith(a.a(""))) {
			
			int idx = defaultValue.indexOf(a.a("")) + 1;
			
			String constName = defaultValue.substring(idx, defaultValue.length() - 2);
			
			v =  sys.getSystemConstant(db, html, constName, req);
			
		}		

		return v;
	}

	/**
	 * Returns the description of the field
	 * 
	 @return the description of the field
	 */

	public String getDescription() {
		return description;
	}

	/**
	 * Instantiates a field object of type WFRField
	 * 
	@param sys The os the field belongs to
	@param descr Description of the field
	@param tbl Table name of the field
	@param fld Field name
	@param defval Default value of the field
	@param type Type of the field. See {@link WFRDataType} 
	 */

	public WFRField(WFRSystem sys, String descr, String tbl, String fld, String defval, WFRDataType type) {

		hasDefaultValue = false;

		if (tbl != null)
			this.table = tbl;
		if (descr != null)
			this.description = descr;
		if (fld != null)
			this.field = fld;
		if (defval != null && defval.trim().length() > 0) {
			this.defaultValue = defval.trim();
			hasDefaultValue = true;
		}

		this.type = type;
		this.sys = sys;
	}

	/**
	 * Returns the data type associated to this field
	 * 
	 @return the data type associated to this field
	 */

	public WFRDataType getDataType() {
		return this.type;
	}

	public int compareTo(WFRField ent) {
		return this.description.compareTo(ent.getDescription());
	}


	public boolean hasDefaultValue() {
		return hasDefaultValue;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDataType(WFRDataType tp) {
		type = tp;
	}
	
	public void setDescription(String newDescr) {
		description = newDescr;
	}

	public void setDefaultValue(String newDefaultValue) {

		if (newDefaultValue != null && newDefaultValue.trim().length() > 0) {
			defaultValue = newDefaultValue;
			hasDefaultValue = true;
		} 
	}

	public void setDefaultValueAsNull() {
		defaultValue = "";
		hasDefaultValue = false;
	}

}
