/*
 * Models one screen component of a form: its properties keyed by ComponentProperty, its event
 * actions, the parameter names it depends on, and its position and column metadata. A component is
 * built in one of four ways: from database rows looked up by component and form code, from a
 * supplied WebrunProperties, from a bare field name as a hidden type 'Z' component, or from a
 * ready property map. The first three go through create, which copies the raw properties into the
 * map through createProperties and then gathers parameters. Readers such as getProperty, toInt and
 * getFields derive their values from that map on each call, and the data-source property falls
 * back to the parent form's value. Generated codes and default names come from two static
 * counters, and SQL column metadata is built once and then cached.
 */
package wfr.com;

import java.io.IOException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.sys.Criteria;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.WFRData;
import wfr.util.ArrayListCI;
import wfr.util.Functions;
import wfr.util.Logger;

public class WFRComponent implements Cloneable, Serializable, ComponentInterface {
	private static Logger logger = Logger.getLogger(WFRComponent.class);
	/**
	 * addEvent fills this from each added action's dependent fields, and canChange consults it.
	 */
	protected ArrayList<String> dependentFields = new ArrayListCI<String>();
	protected boolean hasDependence = false;
	private static final long serialVersionUID = -2926302044046636030L;
	/**
	 * Event name to its ordered actions, compared case-insensitively. create replaces this map
	 * with the one it is given, so a component built from a name holds EMPTY_ACTIONS instead.
	 */
	protected Map<String, List<WFRAction>> actions = new TreeMap<String, List<WFRAction>>(String.CASE_INSENSITIVE_ORDER);
	protected ArrayList<String> parameters = new ArrayListCI<String>();
	protected String color = "";
	protected WFRAppearance.WFRFont font;
	protected int top;
	protected int left;
	protected int formCode;
	protected WebrunProperties componentProperties;
	protected WFRForm form;
	protected DBConnection db;
	protected boolean required;
	protected Map<String, WFRMetaData> SQLMetaData;
	/**
	 * Shared and immutable, so calling addEvent on a component that holds it throws
	 * UnsupportedOperationException.
	 */
	public static final Map<String, List<WFRAction>> EMPTY_ACTIONS = Collections.emptyMap();
	protected char type;
	protected WFRImage image;
	public boolean visible = true;
	 protected String name = null;
	 protected boolean onlyManager = false;
	 protected boolean onlyRootManager = false;
	 protected WFRField[] fields;
	 
	public void setDataFields(final WFRField[] fields) {
		this.fields = fields;
	}
	 
	 public boolean onlyManager() {
		return onlyManager;
	}

	public List<String> getParameters() {
		return parameters;
	}

	protected WFRMetaData[] metadatas;
	/**
	 * Seed for generated component codes: the first code handed out is 90000001.
	 */
	private static int maxCode = 90000000;
	protected int code;
	/**
	 * Seed for generated names: the first suffix handed out is 1.
	 */
	private static int maxNameCode = 0;
	protected boolean hidden;
	/**
	 * getProperty turns a missing key into an empty string, except for the data-source key.
	 */
	protected Map<ComponentProperty, String> properties = new HashMap<ComponentProperty, String>();
	protected String[] tables;
	 protected boolean cript=false;
	 protected int tab=1;
	 /**
	  * Data source taken from the parent form, used by getProperty when the component sets none of
	  * its own.
	  */
	 protected String formConnectionProperty ="";
	 protected boolean ro;
	
	public Map<String, List<WFRAction>> getAllActions() {
		return actions;
	}
	
	public String getDescriptionSelecionados() {
		return Functions.translate(getProperty(ComponentProperty.DESCRICAO_SELECIONADOS),
				form, form.getSystem().getApplicationResources());
	}
	
	public boolean onlyRootManager() {
		return onlyRootManager;
	}

	public void setOnlyRootManager(boolean onlyRootManager) {
		this.onlyRootManager = onlyRootManager;
	}
	
	/**
	 * A missing or empty value falls back to defaultValue. The value is not trimmed, so " 5" or
	 * any other non-numeric text throws NumberFormatException. For example, an absent TAMANHO read
	 * with default -1 yields -1.
	 */
	protected int toInt(ComponentProperty key, final int defaultValue) {
		String value = properties.get(key);
		if (value == null || value.length() == 0) {
			value = defaultValue + "";
		}
		return Integer.parseInt(value);
	}
	
	public void setOnlyManager(boolean onlyManager) {
		this.onlyManager = onlyManager;
	}
	
	protected int toInt(ComponentProperty key) {
		return toInt(key, 0);
	}
	
	public String[] getTables() {
		return tables;
	}

	public void setTables(final String[] tables) {
		this.tables = tables;
	}

	/**
	 * Copies only the form's data source; the form reference itself stays as it was.
	 */
	public void defineParentForm(final WFRForm form) {
		this.formConnectionProperty = form.getProperty(ComponentProperty.FONTEDEDADOS);
	}
	
	/**
	 * The form is assigned before create, because create reads the form but does not store it.
	 */
	public WFRComponent(DBConnection db, WFRForm form, WebrunProperties wprops) throws Exception {
		this.form = form;
		this.create(db, form, wprops, new TreeMap<String, List<WFRAction>>(String.CASE_INSENSITIVE_ORDER));
	}
	
	public WFRComponent() {
	}

	/**
	 * Replaces the whole list with the parameters of the SQL property, so anything
	 * findMoreParameters added is dropped.
	 */
	public void findParameters() {
		this.parameters = (ArrayList<String>) WFRData.getParams(getProperty(ComponentProperty.SQL));
	}

	
	public boolean getHidden() {
		return hidden;
	}

	/**
	 * Returns true at the first non-null parameter that Criteria.COMPONENT_PATTERN does not match.
	 * Null entries are skipped, and an empty list gives false.
	 */
	public boolean hasDBAwareParamsDependence() {
		boolean dbAwareParamsDependence = false;
		Matcher matcher;
		final Iterator<String> i = this.getParameters().iterator();
		while (i.hasNext()) {
			final String param = i.next();
			if (param == null) {
				continue;
			}
			else {
				matcher = Criteria.COMPONENT_PATTERN.matcher(param);
				if (!matcher.find()) {
					dbAwareParamsDependence = true;
					break;
				}
			}
		}
		return dbAwareParamsDependence;
	}

    /**
     * Computed once and cached. getProperty returns an empty string rather than null for NOME, so
     * the length check is reached, and an empty name becomes a prefix plus the next name counter.
     * Each unnamed component therefore uses up one counter value.
     */
    public String getName() {
        if (this.name == null) {
            this.name = getProperty(ComponentProperty.NOME);
            if (this.name.length() == 0) {
                this.name = a.a("") + getGenNameCode();
            }
        }
        return this.name;
    }

	/**
	 * Static and synchronized, so components created at the same time get distinct numbers. The
	 * count lives in memory and starts again from 1 in a new class loader.
	 */
	protected static synchronized int getGenNameCode() {
		maxNameCode++;
		return maxNameCode;
	}

	public void setRequired(final boolean required) {
		this.required = required;
	}

	/**
	 * Object.clone copies field references, so a clone shares its properties, actions, parameters
	 * and dependent-field collections with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * The order matters. The form's data source is set before createProperties so that getProperty
	 * can fall back to it, and parameters is reset to an empty list before createProperties and
	 * findMoreParameters fill it. Actions are assigned last. The form must be non-null.
	 */
	protected void create(final DBConnection db, final WFRForm form, final WebrunProperties wfp, final Map<String, List<WFRAction>> actions) throws Exception {
		this.db = db;
		this.top = 0;
		this.left = 0;
		this.ro = false;
		this.hidden = false;
		this.formConnectionProperty = form.getProperty(ComponentProperty.FONTEDEDADOS);
		this.image = new WFRImage(form.getSystem(), db, wfp.getInt(a.a("")));
		this.parameters = new ArrayList<String>();
		this.componentProperties = wfp;
		this.createProperties(wfp);
		// In the database constructor, createComponentActions has already filled and returned the
		// field's own map, so this assigns the same object again.
		this.actions = actions;
	}

	/**
	 * Recreates the map if a null map was stored through the property-map constructor.
	 */
	public void setProperty(final ComponentProperty key, final String value) {
		if (this.properties == null) {
			this.properties = new HashMap<ComponentProperty, String>();
		}
		this.properties.put(key, value);
	}


	/**
	 * Needs db, code and formCode set beforehand, as the code-based constructor does. Property
	 * names are trimmed and values are kept as read. The result set is closed in the finally block
	 * even when reading fails.
	 */
	protected WebrunProperties createComponentProperties() throws Exception {
		final WebrunProperties properties = new WebrunProperties();
		ResultSet rs = null;
		try {
			rs = this.db.getResultSetParameterized(a.a(""),
					this.code, this.formCode);
			while (rs.next()) {
				properties.put(rs.getString(a.a("")).trim(), rs.getString(a.a("")));
			}
		} finally {
			DBConnection.close(rs);
		}
		return properties;
	}

	/**
	 * For each action row, the action's parameter rows are loaded into props. A rule-execution
	 * action then needs one more lookup: if it finds a row, one value is copied into props, and if
	 * not, the action is skipped. Each inner result set is closed in its own finally block, so one
	 * failing action still releases its cursor. Kept actions reach this.actions through addEvent,
	 * and that map is returned.
	 */
	protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
		ResultSet rs = null;
		try {
			rs = this.db.getResultSetParameterized(a.a(""),
					this.code, this.formCode);
			while (rs.next()) {
				boolean createAction = true;
				final WebrunProperties props = new WebrunProperties();
				ResultSet ars = null;
				try {
					ars = this.db.getResultSetParameterized(a.a(""),
							rs.getInt(a.a("")), this.formCode, this.code,
							rs.getString(a.a("")));
					while (ars.next()) {
						props.put(ars.getString(a.a("")), ars.getString(a.a("")));
					}
				} finally {
					DBConnection.close(ars);
				}
				if (ActionType.getByCode(rs.getInt(a.a(""))) == ActionType.EXECUTE_RULE) {
					ResultSet crs = null;
					try {
						crs = this.db.getResultSetParameterized(a.a(""),
								props.getString(a.a("")));
						if (crs.next()) {
							props.put(a.a(""), crs.getString(a.a("")));
						} else {
							createAction = false;
						}
					} finally {
						DBConnection.close(crs);
					}
				}
				if (createAction) {
					final ActionType actionType = ActionType.getByCode(rs.getInt(a.a("")));
					final WFRAction action = new WFRAction(actionType, rs.getString(a.a("")), props);
					addEvent(rs.getString(a.a("")), action);
				}
			}
		} finally {
			DBConnection.close(rs);
		}
		return actions;
	}

    public void addEvent(final String event, final WFRAction action) {
        List<WFRAction> actionList;
        // The first action for an event creates its list, so later actions for the same event keep
        // their insertion order.
        if ((actionList = actions.get(event)) == null) {
            actionList = new ArrayList<WFRAction>();
            actions.put(event, actionList);
        }
        actionList.add(action);
        dependentFields.addAll(action.getDependentFields());
        dependentFields.trimToSize();
    }

    /**
     * Same scheme as getGenNameCode, using its own counter.
     */
    protected static synchronized int getGenCode() {
        WFRComponent.maxCode++;
        return WFRComponent.maxCode;
    }

    public WebrunProperties getComponentProperties() {
        return this.componentProperties;
    }

    public int getHeight() {
        return this.toInt(ComponentProperty.ALTURA);
    }

    public void setTab(final int tab) {
        this.tab = tab;
    }

    /**
     * Return true if the screen component is read only.
     */
    public boolean isReadOnly() {
        // Either the read-only flag set through setReadOnly or a matching APENAS_LEITURA value
        // makes the component read-only.
        return this.getProperty(ComponentProperty.APENAS_LEITURA).trim().compareToIgnoreCase(a.a("")) == 0 ||
        		ro;
    }

    /**
     * An absent TAMANHO, or an explicit -1, means the width is derived from the metadata. For
     * example, grid widths 100 and 50 give 150, and with no metadata the width is 0.
     */
    public int getWidth() {
        int width = this.toInt(ComponentProperty.TAMANHO, -1);
        if (width == -1) {
            if (this.metadatas != null) {
                width = 0;
                for (final WFRMetaData md : this.metadatas) {
                    width += md.getGridWidth();
                }
            } else {
                width = 0;
            }
        }
        return width;
    }

    /**
     * Each of the three parameter properties is parsed as newline-separated entries. When a value
     * contains the marker, it is cut to start one character past the marker's first occurrence.
     * Results are appended in the order the map returns its values, and the list is trimmed once
     * at the end.
     */
    protected void findMoreParameters() {
    	 if (this.getProperty(ComponentProperty.PARAMETROS).length() > 0) {
             Map<String, String> m = Functions.stringToMap(this.getProperty(ComponentProperty.PARAMETROS), "\n", "");
             final Object[] arr = m.values().toArray();
             for (int i = 0; i < arr.length; i++) {
                 String temp = (String)arr[i];
                 if (temp.indexOf(a.a("")) != -1) {
                     temp = temp.substring(temp.indexOf(a.a("")) + 1);
                 }
                 this.parameters.add(temp);
             } 
         } 
         if (this.getProperty(ComponentProperty.PARAMETROS_PRINCIPAL).length() > 0) {
             Map<String, String> m = Functions.stringToMap(this.getProperty(ComponentProperty.PARAMETROS_PRINCIPAL), "\n", "");
             final Object[] arr = m.values().toArray();
             for (int i = 0; i < arr.length; i++) {
                 String temp = (String)arr[i];
                 if (temp.indexOf(a.a("")) != -1) {
                     temp = temp.substring(temp.indexOf(a.a("")) + 1);
                 }
                 this.parameters.add(temp);
             } 
         } 
         if (this.getProperty(ComponentProperty.PARAMETROS_SELECIONADOS).length() > 0) {
             Map<String, String> m = Functions.stringToMap(this.getProperty(ComponentProperty.PARAMETROS_SELECIONADOS), "\n", "");
             final Object[] arr = m.values().toArray();
             for (int i = 0; i < arr.length; i++) {
                 String temp = (String)arr[i];
                 if (temp.indexOf(a.a("")) != -1) {
                     temp = temp.substring(temp.indexOf(a.a("")) + 1);
                 }
                 this.parameters.add(temp);
             } 
         } 
    	
		parameters.trimToSize();
	}

	/**
     * Returns the componente's X position.
     * @return int
     */
	public int getX() {
		// A missing POSICAO_X counts as 0. left is the offset, which create sets to 0.
		return toInt(ComponentProperty.POSICAO_X) + left;
	}

	/**
	 * Returns the componente's Y position.
	 * @return int
	 */
	public int getY() {
		return toInt(ComponentProperty.POSICAO_Y) + this.top;
	}

	/**
	 * The list of non-tabable fields is cached per form code in the interface's map. It is
	 * reloaded whenever it is absent or empty, so a form with no entries reloads on every call.
	 * The component is tabable unless the list contains an entry carrying its code. An IOException
	 * is logged and leaves the default true.
	 */
	public Boolean isTabable(final HTMLInterface htmlInterface) {
		Boolean isTab = true;
		ArrayList<WFRTabableField> listTabableFields = (ArrayList<WFRTabableField>) htmlInterface.getTabableFieldMap().get(this.getForm().getCodeStr());
		if (listTabableFields != null) {
			listTabableFields.trimToSize();
		}

		try {
			if (listTabableFields == null || listTabableFields.isEmpty()) {
				listTabableFields = new ArrayList<WFRTabableField>();
				final WFRTabable tab = new WFRTabable(htmlInterface.getUser());
				tab.loadTabableFieldMap(listTabableFields, this.getForm().getCodeStr(), this.getForm().getSystem().getCode());
				htmlInterface.getTabableFieldMap().put(this.getForm().getCodeStr(), listTabableFields);
			}
			final WFRTabableField check = new WFRTabableField();
			check.setCodigo(this.getCodeStr());
			if (listTabableFields.contains(check)) {
				isTab = false;
			}
		} catch (IOException e) {
			logger.error(htmlInterface.getUser(), this.getForm().getSystem().getCode(), e.getMessage(), e);
		}
		return isTab;
	}

	public String getCodeStr() {
		return String.valueOf(code);
	}
	
	public int getTab() {
		return tab;
	}
	
	/**
	 * For the data source, the component's own non-blank value wins over the form's. Every other
	 * key maps a missing value to an empty string, so callers can trim or measure the result
	 * without a null check.
	 */
	public String getProperty(ComponentProperty p) {
		String prop = "";
		if (p == ComponentProperty.FONTEDEDADOS) {
			String newProp = properties.get(p);
			if (newProp != null && newProp.trim().length() != 0 && !newProp.trim().equalsIgnoreCase("")) {
				return newProp;
			}
			return formConnectionProperty;
		} else {
			prop = properties.get(p);
			if (prop == null) {
				return "";
			}
		}
		return prop;
	}
	 
	public boolean hasFormReference() {
		return this.getProperty(ComponentProperty.CODIGO_FORM).length() != 0 && !this.getProperty(ComponentProperty.CODIGO_FORM).equals("");
	}
	
	/**
	 * Keys that match no ComponentProperty are ignored. The SQL key replaces the parameter list
	 * outright, so parameters added from keys visited earlier in the iteration are lost. The two
	 * keys below it only append. A parsed font matching the given default-like combination is
	 * cleared to null, and an empty color becomes null. Parameters from the three parameter
	 * properties are added after the loop.
	 */
	private void createProperties(WebrunProperties props) throws Exception {
		ComponentProperty p;
		Iterator<String> i = props.keySey().iterator();
		while (i.hasNext()) {
			final String prop = i.next();
			p = ComponentProperty.getByDescription(prop);
			if (p == null) {
				continue;
		     }
			properties.put(p, props.getString(prop));
			
			if (prop.equalsIgnoreCase("SQL")) {
				this.parameters = (ArrayList<String>) WFRData.getParams(props.getString(prop));
			}
			if (prop.equalsIgnoreCase(a.a(""))) {
				parameters.addAll(WFRData.getParams(props.getString(prop)));
			}
			if (prop.equalsIgnoreCase(a.a(""))) {
				parameters.addAll(WFRData.getParams(props.getString(prop)));
			}
			if (prop.equalsIgnoreCase(a.a(""))) {
				font = WFRAppearance.getFont(props.getString(prop));
				if (font != null && (font.FONT.length() > 0 && font.FONT.equals(a.a("")) && font.SIZE.length() > 0
						&& font.SIZE.equals(a.a(""))
						&& font.COLOR != null && font.COLOR.length() == 0
						&& !font.BOLD
						&& !font.ITALIC
						&& !font.STRIKEOUT
						&& !font.UNDERLINE)) {
					font = null;
				}
			}
			if (prop.equalsIgnoreCase(ComponentProperty.COR.getDescription())) {
				color = WFRAppearance.getColor(props.getString(prop));
				if (color != null && color.length() == 0) {
					color = null;
				}
			}
			// The three flags are each set from whether the TIPO text contains its own marker.
			if (prop.equalsIgnoreCase(ComponentProperty.TIPO.getDescription())) {
				if (props.getString(prop) != null && props.getString(prop).startsWith("")) {
					cript = props.getString(prop).contains(a.a(""));
					onlyRootManager = props.getString(prop).contains(a.a(""));
					onlyManager = props.getString(prop).contains(a.a(""));
		        }
			}
		}
		findMoreParameters();
	}
	
	public boolean isCrypt() {
        return this.cript || this.getProperty(ComponentProperty.CRIPTOGRAFADO).trim().equalsIgnoreCase("");
    }
	
	/**
	 * A field can change this component when it is among the dependent fields or equals, ignoring
	 * case, one of the component's own fields. A type 'Z' component is never changeable.
	 */
	public boolean canChange(String field) {
		boolean can = dependentFields.contains(field);
		for (String f : this.getFields()) {
			can = can || f.equalsIgnoreCase(field);
		}
		return type != 'Z' && can;
	}
	
	public boolean getDependence() {
		return hasDependence;
	}
	
	public void setDependence(final boolean hasDependence) {
		this.hasDependence = hasDependence;
	}
	
	public void setReadOnly(boolean ro) {
		this.ro = ro;
	}
	
	/**
     * Return true if the screen component is enabled.
     */
    public boolean isEnabled() {
    	String enabled = this.getProperty(ComponentProperty.HABILITADO).trim().toLowerCase();
		if (enabled.length() == 0) {
			return true;
		} else {
			return enabled.equals("");		
		}
    }

    /**
     * Return true if the screen component is visible.
     */
    public boolean isVisible() {
        String visible = this.getProperty(ComponentProperty.VISIVEL).trim().toLowerCase();
		if (visible.length() == 0) {
			return true;
		} else {
			return visible.equals("");		
		}
    }
    
    /**
     * getFields splits CAMPO. An empty CAMPO splits into one empty element, so this gives false
     * and isDBAware gives false without throwing.
     */
    public boolean isMultipleField() {
    	return this.getFields().length > 1;
    }
    
    public boolean isDBAware() {
    	return this.getFields()[0].length() > 0;
    }
    
    /**
     * The generated code also serves as formCode. create is not called, so db and image are null,
     * no actions exist and parameters is the initializer's empty list.
     */
    public WFRComponent(final WFRForm parent, final Map<ComponentProperty, String> properties, final char type) throws Exception {
        this.code = this.getGenCode();
        this.formConnectionProperty = parent.getProperty(ComponentProperty.FONTEDEDADOS);
        this.formCode = this.code;
        this.form = parent;
        this.image = null;
        this.type = type;
        this.properties = properties;
    }
	
	/**
	 * code and formCode must be set before the two loaders run, because both queries are keyed by
	 * them.
	 */
	public WFRComponent(DBConnection db, WFRForm form, final int code, final char type) throws Exception {
		this.code = code;
		this.type = type;
		this.formCode = form.getCode();
		this.db = db;
		this.form = form;
		final WebrunProperties wfp = this.createComponentProperties();
		this.create(db, form, wfp, this.createComponentActions());
	}
	
	/**
	 * Builds a hidden type 'Z' component whose field and name are both the given name. this.db is
	 * still null when passed to create. hidden is set after create, because create resets it to
	 * false.
	 */
	public WFRComponent(final String name, final WFRForm form) throws Exception {
		final WebrunProperties wfp = new WebrunProperties();
		this.code = this.getGenCode();
		this.type = 'Z';
		this.form = form;
		this.formCode = form.getCode();
		wfp.put(ComponentProperty.CAMPO.getDescription(), name);
		wfp.put(ComponentProperty.NOME.getDescription(), name);
		this.create(this.db, form, wfp, WFRComponent.EMPTY_ACTIONS);
		this.hidden = true;
	}
	
	public WFRMetaData[] getMetaDatas() {
		return this.metadatas;
	}

	public void setMetaDatas(final WFRMetaData[] metadatas) {
		this.metadatas = metadatas;
	}

	public String getColor() {
		return this.color;
	}

	public WFRAppearance.WFRFont getFont() {
		return this.font;
	}

	public String[] getFields() {
		return this.getProperty(ComponentProperty.CAMPO).split(a.a(""));
	}

	public char getType() {
		return this.type;
	}

	public WFRForm getForm() {
		return this.form;
	}

	public int getCode() {
		return this.code;
	}

	public List<WFRAction> getActions(final String event) {
		return actions.get(event);
	}

	/**
	 * Starts from an empty mutable map, so later setProperty calls work.
	 */
	public static WFRComponent getComponent(final WFRForm form, final char type) throws Exception {
		final Map<ComponentProperty, String> props = new HashMap<ComponentProperty, String>();
		return new WFRComponent(form, props, type);
	}

	/**
	 * Builds the map once and returns the cached map afterwards. Without SQL the result is an
	 * empty map. With SQL but a null db it stays null, so a later call can try again. Binary
	 * columns are skipped. Each column's description comes from the system field, found by table
	 * name with the connection name prefixed when present, and otherwise from the column name.
	 * Keys are upper-cased. An exception is logged and keeps the columns read so far.
	 */
	public Map<String, WFRMetaData> createSQLMetaData(final DBConnection db) {
		String connectionName = null;
		String sql = "";
		if (this.SQLMetaData == null) {
			if (this.getProperty(ComponentProperty.SQL).length() == 0) {
				this.SQLMetaData = new TreeMap<String, WFRMetaData>(String.CASE_INSENSITIVE_ORDER);
			} else if (db != null) {
				this.SQLMetaData = new TreeMap<String, WFRMetaData>(String.CASE_INSENSITIVE_ORDER);
				try {
					connectionName = this.getProperty(ComponentProperty.FONTEDEDADOS);
					final DBConnection dbcon = db.getDBConnection(connectionName);
					sql = this.getProperty(ComponentProperty.SQL);
					ResultSet rs = null;
					try {
						rs = dbcon.getResultSet4Metadata(sql);
						for (int i = 1; i <= rs.getMetaData().getColumnCount(); ++i) {
							if (WFRData.isBinary(rs, rs.getMetaData().getColumnName(i))) {
								continue;
							}
							WFRField field;
							if (connectionName.length() > 0) {
								field = this.form.getSystem().getField(
										connectionName
												+ ""
												+ rs.getMetaData().getTableName(i),
										rs.getMetaData().getColumnName(i));
							} else {
								field = this.form.getSystem().getField(rs.getMetaData()
										.getTableName(i), rs.getMetaData()
										.getColumnName(i));
							}
							
							String fieldDescription = rs.getMetaData().getColumnName(i);
							
							if (field != null) {
								fieldDescription = field.getDescription();
							}

							final WFRMetaData mData = new WFRMetaData(rs.getMetaData()
									.getColumnName(i), fieldDescription, rs
									.getMetaData().getColumnDisplaySize(i), this
									.getProperty(ComponentProperty.SQL), rs, connectionName);
							mData.setDataType(this.form.getSystem(), rs);
							this.SQLMetaData.put(rs.getMetaData().getColumnName(i)
									.toUpperCase(), mData);
						}
					} finally {
						DBConnection.close(rs);
					}
				} catch (Exception e) {
					logger.info("", this.getForm().getSystem().getCode(), sql);
					logger.error("", this.getForm().getSystem().getCode(), e);
				}
			}
		}
		return this.SQLMetaData;
	}

	/**
	 * Upper-cases the name to match the keys stored by createSQLMetaData.
	 */
	public boolean containsSQLMetaData(final String field) {
		return this.SQLMetaData != null
				&& this.SQLMetaData.containsKey(field.toUpperCase());
	}

	public WFRField getDataField() {
		final WFRField[] fields = this.fields;
		return (fields != null && fields.length > 0) ? fields[0]
				: null;
	}
	
	/**
	 * Matches names exactly, case included, and falls back to the first data field. setDataFields
	 * must have been called, since a null array is not checked here.
	 */
	public WFRField getDataField(final String name) {
		final WFRField[] fields = this.fields;
		for (int length = fields.length, j = 0; j < length; ++j) {
			final WFRField field = fields[j];
			if (field.getField().equals(name)) {
				return field;
			}
		}
		return this.getDataField();
	}
	
	public WFRField[] getDataFields() {
		return fields;
	}

	public boolean isRequired() {
		return this.required;
	}
	
	public String getField() {
		return (this.getFields().length > 0) ? this.getFields()[0] : "";
	}

	/**
	 * Requires a map from createSQLMetaData. The name is upper-cased to match the stored keys.
	 */
	public WFRMetaData getSQLMetaData(final String field) {
		return this.SQLMetaData.get(field.toUpperCase());
	}

	public List<String> getDependentFields() {
		return this.dependentFields;
	}

	public boolean getPropertyAsBool(final ComponentProperty prop) {
		return getProperty(prop).trim()
				.equalsIgnoreCase("");
	}

	/**
	 * Unlike toInt, the value is trimmed first and a blank value gives 0, but non-numeric text
	 * still throws.
	 */
	public int getPropertyAsInt(final ComponentProperty name) {
		int result = 0;
		if (this.getProperty(name).trim().length() > 0) {
			result = Integer.parseInt(this.getProperty(name).trim());
		}
		return result;
	}

	public String getDescription() {
		return Functions.translate(getProperty(ComponentProperty.DESCRICAO),
				this.form, this.form.getSystem().getApplicationResources());
	}
	
	public String getDescriptionPrincipal() {
		return Functions.translate(getProperty(ComponentProperty.DESCRICAO_PRINCIPAL),
				this.form, this.form.getSystem().getApplicationResources());
	}

	public boolean isPassword() {
		return cript
				|| getProperty(ComponentProperty.CRIPTOGRAFADO).trim()
						.equalsIgnoreCase("")
				|| getProperty(ComponentProperty.SENHA).trim()
						.equalsIgnoreCase("");
	}
	
	/**
	 * A missing or empty TIPO_SQL gives 0.
	 */
	public int getSQLTypeProperty() {
		return toInt(ComponentProperty.TIPO_SQL, 0);
	}
}
