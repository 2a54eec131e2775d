/*
 * Builds the in-memory model of one screen form from its stored properties and, when it has a
 * query, from the query's result-set metadata. The constructor calls createFormProperties and then
 * create. create reads flags, geometry, SQL, key and field lists, and builds components through
 * createComponentsList and createComponents. It then runs analizeFields when there is SQL, or
 * analizeComponents when there is not, followed by checkDependences, tab sorting and
 * createJSManager. addComponent registers each component in tabs and in case-insensitive indexes
 * keyed by field, name and code, which later lookups rely on. Grid and detail sub-forms are
 * resolved lazily, on the first getRecursiveGrids or getRecursiveSubForms call, and most analysis
 * failures are collected in errors rather than thrown.
 */
package wfr.com;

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
import java.util.regex.Pattern;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.rules.WFRRuleJSManager;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.WFRData;
import wfr.util.ArrayListCI;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;

public abstract class WFRForm implements Serializable, ComponentInterface
{
	/**
	 * Component of type 'F' whose properties back getProperty and setProperty; while it is null,
	 * getProperty returns an empty string and setProperty does nothing.
	 */
	protected WFRComponent formComponent;
	/**
	 * Starting value of lastTabCreated, used when a component is added with an empty tab name
	 * before any named tab exists.
	 */
	public static final String DEFAULT_TAB_NAME = "";
	protected DBConnection db;
	protected boolean img_alter;
	protected boolean img_cancel;
	protected boolean img_delete;
	protected boolean img_exit;
	protected boolean img_first;
	protected boolean img_help;
	protected boolean img_include;
	protected boolean img_last;
	protected boolean img_next;
	protected boolean img_previous;
	protected boolean img_print;
	protected boolean img_save;
	protected boolean img_update;
	protected boolean img_util;
	protected boolean logable;
	private static final long serialVersionUID = 3790900546304204151L;
	protected boolean redoAccess;
	protected boolean hasCrypt;
	protected boolean isSystemMainForm;
	protected boolean onlyRootManager;
	protected boolean onlyManager;
	/**
	 * Collects formatted errors and messages from component and field analysis, so a broken field
	 * or component does not stop the form from being built.
	 */
	protected List<Object> errors;
	/**
	 * Maps each detail sub-form (component type 'D') to the component that references it; filled
	 * only by processRecursiveForms.
	 */
	protected Map<WFRForm, WFRComponent> details;
	protected List<WFRForm> grids;
	protected List<WFRForm> subForms;
	/**
	 * Guards processRecursiveForms so grids, subForms, details and the recursive lists are filled
	 * only once per form.
	 */
	private boolean formsProcessed;
	protected List<WFRForm> recursiveGrids;
	protected List<WFRForm> recursiveSubForms;
	protected WFRRuleJSManager ruleJSManager;
	protected String codeStr;
	protected String description;
	protected String guid;
	protected int code;
	protected int componentsMinAreaHeight;
	protected int componentsMinAreaWidth;
	protected int height;
	protected int posX;
	protected int posY;
	protected int reportCode;
	protected int width;
	protected WebrunProperties formProperties;
	protected WFRSystem sys;
	private static Logger logger = Logger.getLogger(WFRForm.class);
	protected List<WFRComponent> screenEditables;
	protected Map<String, String> masks;
	protected List<WFRComponent> ownComponents;
	protected char type;
	protected List<String> gFields;
	protected List<WFRComponent> allComponents;
	protected Map<String, WFRMetaData> allFieldsMap;
	/**
	 * Tab name of the most recently added component; components with no tab of their own, and
	 * auto-created field components when no tab exists, are placed here.
	 */
	public String lastTabCreated;
	protected Map<String, WFRTab> tabs;
	protected List<WFRMetaData> searchFields;
	protected String SQL;
	protected List<String> fieldsToUpdate;
	protected List<String> sFields;
	protected List<String> pKeys;
	protected List<String> keyFields;
	protected Map<String, String> defaults;
	protected String color;
	protected char creationType;
	/**
	 * Keys are a field or parameter name, then the value of a.a(""), then the owning form's code;
	 * each maps to the components bound to that field or using it as a parameter.
	 */
	protected Map<String, List<WFRComponent>> componentsByField;
	protected List<WFRMetaData> allFields;
	protected Map<String, WFRComponent> components;
	protected String table;
	protected List<WFRComponent> invisibles;
	protected List<WFRMetaData> gridFields;
	/**
	 * Case-insensitive by event name; filled from the form component's actions in
	 * createComponents.
	 */
	protected Map<String, List<WFRAction>> actions = new TreeMap<String, List<WFRAction>>(String.CASE_INSENSITIVE_ORDER);
	protected List<String> updatable;
	protected List<String> parameters;
	/**
	 * Same key format as componentsByField, but filled only from component fields, not from
	 * parameters.
	 */
	protected Map<String, List<WFRComponent>> componentsByField2;
	protected List<WFRComponent> mainImages;
	protected List<WFRMetaData> primaryKeys;
	/**
	 * Keyed by component name, a.a("") and form code; the first component registered under a key
	 * is kept.
	 */
	protected Map<String, WFRComponent> componentsByName;
	protected Resources resources;
	protected List<WFRComponent> mainCom;
	protected List<WFRTab> sortedTabs;
	/**
	 * Components the user can write to, rebuilt by analizeFields from the non-read-only components
	 * bound to an updatable field.
	 */
	protected ArrayList<WFRComponent> editables;

	/**
	 * Triggers the one-time sub-form resolution; an exception there is only printed, and whatever
	 * the list holds at that point is returned.
	 */
	public List<WFRForm> getRecursiveSubForms() {
		try
		{
			processRecursiveForms();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return recursiveSubForms;
	}

	/**
	 * Walks this form's components and loads the form named by CODIGO_FORM for every grid ('G')
	 * and detail ('D') component. Each child's own getRecursive* call resolves its subtree first,
	 * so the lists end up holding the whole tree depth-first. Duplicates are then removed.
	 * formsProcessed is set only after the loop completes, so a call that throws leaves it false
	 * and a later call walks the components again.
	 */
	private void processRecursiveForms() throws Exception
	{
		WFRForm subForm;
		if (!formsProcessed)
		{
			for (Iterator<WFRComponent> itc = components.values().iterator(); itc.hasNext();)
			{
				WFRComponent dc = itc.next();
				if (dc.getType() == 'G')
				{
					subForm = sys.getForm(dc.getProperty(ComponentProperty.CODIGO_FORM), db);

					// The grid itself comes first, then every grid nested below it, so
					// recursiveGrids spans all levels while grids keeps only direct children.
					recursiveGrids.add(subForm);
					recursiveGrids.addAll(subForm.getRecursiveGrids());

					grids.add(subForm);
				}

				if (dc.getType() == 'D')
				{
					subForm = sys.getForm(dc.getProperty(ComponentProperty.CODIGO_FORM), db);

					recursiveSubForms.add(subForm);
					recursiveSubForms.addAll(subForm.getRecursiveSubForms());
					// Grids nested inside a detail sub-form also count as this form's recursive
					// grids, but not as direct grids.
					recursiveGrids.addAll(subForm.getRecursiveGrids());

					details.put(subForm, dc);

					subForms.add(subForm);
				}
			}

			recursiveSubForms = Functions.extractDistinctList(recursiveSubForms);
			recursiveGrids = Functions.extractDistinctList(recursiveGrids);

			formsProcessed = true;
		}
	}

	
	/**
	 * Rebuilds sortedTabs from the tab map without sorting; the list therefore follows the map's
	 * case-insensitive key order instead of the order create produced with Collections.sort.
	 */
	public void processForm()
	{
		sortedTabs = new ArrayList<WFRTab>(tabs.values());
	}
	
	private boolean hasSubForms()
	{
		return getSubForms() != null && !getSubForms().isEmpty();
	}
	
	public String getGuid()
	{
		return guid;
	}

	/**
	 * Looks up with the same key addComponentByField writes, using this form's code. A miss
	 * returns an immutable empty list, so callers must not add to the result.
	 */
	public List<WFRComponent> getComponentsByField(String fieldRegex)
	{
		List<WFRComponent> coms = componentsByField.get(fieldRegex + a.a("") + getCode());

		if (coms == null)
		{
			return Collections.emptyList();
		}

		return coms;
	}

	/**
	 * Gathers screen-editable components from this form and, recursively, from its sub-forms.
	 * controleFields records each field plus a.a("") plus form code already seen. A component is
	 * appended once for every one of its fields whose key was new, so a component with two unseen
	 * fields is appended twice. Sub-forms are reached only if subForms was already filled by
	 * processRecursiveForms.
	 */
	private void fillComponents(List<WFRComponent> allDataComs, List<String> controleFields, WFRForm form)
	{
		List<WFRComponent> edts = form.getScreenEditableComponents();
		WFRComponent dc;

		if (edts != null && !edts.isEmpty())
		{
			for (Iterator<WFRComponent> it = edts.iterator(); it.hasNext();)
			{
				dc = it.next();
				String[] fl = dc.getFields();
				String fc;

				for (String field : fl)
				{
					fc = field + a.a("") + dc.getForm().getCode();

					if (!controleFields.contains(fc))
					{
						controleFields.add(fc);
						allDataComs.add(dc);
					}
				}

			}
		}

		if (form.hasSubForms())
		{
			for (Iterator<WFRForm> it = form.getSubForms().iterator(); it.hasNext();)
			{
				fillComponents(allDataComs, controleFields, it.next());
			}
		}
	}

	public List<WFRForm> getGrids()
	{
		return grids;
	}
	
	public List<WFRAction> getActions(String event)
	{
		return actions.get(event);
	}

	/**
	 * Builds and processes a rule manager for this form only when the system has a JS manager;
	 * otherwise ruleJSManager stays null.
	 */
	public void createJSManager() throws Exception
	{
		if (sys.getJSManager() != null)
		{
			ruleJSManager = new WFRRuleJSManager(sys, this);
			ruleJSManager.process(db);
		}
	}

	/**
	 * Sets logging for this form alone, without descending into grids.
	 */
	public final void setLogable(boolean logable, DBConnection db) throws Exception
	{
		setLogable(logable, false, db);
	}

	public WFRMetaData getFieldMetaData(String field)
	{
		return allFieldsMap.get(field);
	}

	/**
	 * Computed lazily and cached: the largest y plus height plus 34 over all components, for
	 * example y 100 and height 20 giving 154. The value is recomputed only while the cached value
	 * is zero or less, which includes a form with no components.
	 */
	public int getComponentsMinAreaHeight()
	{
		if (componentsMinAreaHeight <= 0)
		{
			Iterator<String> it = getComponents().keySet().iterator();
			int dcArea;

			while (it.hasNext())
			{
				String key = it.next();
				dcArea = (getComponent(key).getHeight() + getComponent(key).getY()) + 34;

				if (dcArea > componentsMinAreaHeight)
				{
					componentsMinAreaHeight = dcArea;
				}
			}
		}

		return componentsMinAreaHeight;
	}

	public boolean onlyManager()
	{
		return onlyManager;
	}

	public void setOnlyRootManager(boolean onlyRootManager)
	{
		this.onlyRootManager = onlyRootManager;
	}

	public List<Object> getErrors() 
	{
		return errors;
	}

	/**
	 * Same lazy cache as the height version, but x plus width with no margin; for example x 10 and
	 * width 200 gives 210.
	 */
	public int getComponentsMinAreaWidth()
	{
		if (componentsMinAreaWidth <= 0)
		{
			Iterator<String> it = getComponents().keySet().iterator();
			int dcArea;

			while (it.hasNext())
			{
				String key = it.next();
				dcArea = getComponent(key).getWidth() + getComponent(key).getX();

				if (dcArea > componentsMinAreaWidth)
				{
					componentsMinAreaWidth = dcArea;
				}
			}
		}
		return componentsMinAreaWidth;
	}

	public List<WFRComponent> getMainImages()
	{
		return mainImages;
	}

	public WFRComponent getDetailPanel(WFRForm form)
	{
		return details.get(form);
	}
	
	public boolean getIMGFirst()
	{
		return img_first;
	}
	
	/**
	 * this() initializes every collection first, so the abstract createFormProperties and the
	 * create step can rely on non-null fields. create then overwrites code with the value read
	 * from the properties.
	 */
	public WFRForm(WFRSystem sys, DBConnection db, int code) throws Exception
	{
		this();
		this.db = db;
		this.sys = sys;
		this.code = code;
		resources = sys.getResources();
		formProperties = createFormProperties();
		create(formProperties);
	}

	public boolean getIMGAlter()
	{
		return img_alter;
	}

	/**
	 * Resolved once from the COR property and cached; later changes to the property are not picked
	 * up.
	 */
	public String getColor()
	{
		if (color == null)
			color = WFRAppearance.getColor(getProperty(ComponentProperty.COR));
			
		return color;
	}

	public Map<String, WFRTab> getTabs()
	{
		return tabs;
	}
	
	/**
	 * Rebuilds tabs and sorts the components. A component with an empty ABA property is deferred.
	 * A type 'F' component becomes the form component and contributes its actions and properties.
	 * Every other component is added to its tab. Deferred components are handled after the first
	 * pass, so they go to lastTabCreated, the tab of the last component placed in that pass.
	 */
	protected void createComponents(List<WFRComponent> components) throws Exception
	{
		tabs = new TreeMap<String, WFRTab>(String.CASE_INSENSITIVE_ORDER);

		List<WFRComponent> formInactives = new ArrayList<WFRComponent>();

		for (Iterator<WFRComponent> itc = components.iterator(); itc.hasNext();)
		{
			WFRComponent dc = itc.next();

			if (dc.getProperty(ComponentProperty.ABA).length() == 0) 
			{
				formInactives.add(dc);
			}
			else if (dc.getType() == 'F')
			{
				formComponent = dc;
				actions.putAll(dc.getAllActions());
				formProperties.putAll(dc.getComponentProperties());
			}
			else
			{
				ownComponents.add(dc);
				addComponent(dc, dc.getProperty(ComponentProperty.ABA));
			}
		}
		
		// Every component, deferred ones included, gets this form as parent before the deferred
		// pass runs.
		for (Iterator<WFRComponent> dci = components.iterator(); dci.hasNext();)
		{
			WFRComponent dc = dci.next();
			dc.defineParentForm(this);
		}

		if (formInactives.size() > 0)
		{
			for (Iterator<WFRComponent> it = formInactives.iterator(); it.hasNext();)
			{
				WFRComponent dc = it.next();
				
				if (dc.getType() == 'F')
				{
					formComponent = dc;
					actions.putAll(dc.getAllActions());
					formProperties.putAll(dc.getComponentProperties());
				}
				else
				{
					ownComponents.add(dc);
					addComponent(dc, lastTabCreated);
				}
			}
		}
	}

	public List<WFRMetaData> getPrimaryKeys()
	{
		return primaryKeys;
	}

	/**
	 * Reports the stored height less 35; for example a stored 500 gives 465.
	 */
	public int getHeight()
	{
		return height - 35;
	}

	public boolean getIMGCancel()
	{
		return img_cancel;
	}

	public List<WFRMetaData> getGridFields()
	{
		return gridFields;
	}

	/**
	 * Used when the form has no SQL. It sets masks, then lets each own component build its SQL
	 * metadata on the form's data-source connection. A failing component is only logged, while a
	 * failure to get the connection itself is also added to errors.
	 */
	protected void analizeComponents()
	{
		try
		{
			defineComponentMask();
			String fd = getProperty(ComponentProperty.FONTEDEDADOS);
			DBConnection dbcon = db.getDBConnection(fd);
			int i;

			for (i = 0; i < ownComponents.size(); i++)
			{
				WFRComponent dc = ownComponents.get(i);
				try
				{
					dc.createSQLMetaData(dbcon);
				}
				catch (Exception e)
				{
					logger.error("", codeStr, e);
				}
			}
		}
		catch (Exception e)
		{
			errors.add(Functions.formatHTMLError(e, this));
			logger.error("", codeStr, e);
		}
	}

	public int getY()
	{
		return posY;
	}

	public int getReportCode()
	{
		return reportCode;
	}

	/**
	 * Skips empty names and keeps the first component registered for a name and form-code key; a
	 * later component with the same name does not replace it.
	 */
	protected void addComponentByName(WFRComponent c, String compName)
	{
		if (compName.length() > 0)
		{
			compName = compName + a.a("") + c.getForm().getCode();

			if (!componentsByName.containsKey(compName))
			{
				componentsByName.put(compName, c);
			}
		}
	}

	public Map<String, List<WFRComponent>> getComponentsGroupByField2()
	{
		return componentsByField2;
	}

	public List<WFRComponent> getOwnComponents()
	{
		return ownComponents;
	}

	protected abstract void updateLog(boolean updated, DBConnection db) throws Exception;

	public boolean getIMGSave()
	{
		return img_save;
	}

	public int getX()
	{
		return posX;
	}

	public boolean getIMGDelete()
	{
		return img_delete;
	}

	/**
	 * A null component is ignored; otherwise the component is listed as invisible and its visible
	 * flag is cleared directly.
	 */
	public void addInvisibleComponent(WFRComponent c)
	{
		if (c != null)
		{
			invisibles.add(c);
			c.visible = false;
		}
	}

	public Map<String, List<WFRAction>> getAllActions()
	{
		return actions;
	}

	public boolean hasCryptComponent()
	{
		return hasCrypt;
	}

	public List<WFRForm> getRecursiveGrids()
	{
		try
		{
			processRecursiveForms();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return recursiveGrids;
	}

	/**
	 * Derives field metadata from the form's SQL through a metadata-only result set. It fills
	 * allFields, gridFields, searchFields and primaryKeys, creates a component for every result
	 * column no component is bound to, and then sets each DB-aware component's tables, data
	 * fields, masks, read-only, required and editable state. Per-item failures go to errors; a
	 * failure outside those loops ends the analysis early. The result set is closed in finally.
	 */
	protected void analizeFields()
	{
		String s = SQL;

		editables = new ArrayList<WFRComponent>();

		ArrayList<String> dbcomFields = new ArrayListCI<String>();

		screenEditables = new ArrayList<WFRComponent>();

		ResultSet rs = null;
		
		int i;

		try
		{
			String fd = getProperty(ComponentProperty.FONTEDEDADOS);

			DBConnection dbcon = db.getDBConnection(fd);
			
			rs = dbcon.getResultSet4Metadata(s);
			
			ArrayList<String> rsFields = (ArrayList<String>) WFRData.getAllFields(rs, false);
			rsFields.trimToSize();

			// Rewrites each DB-aware component's CAMPO with the column names as the metadata
			// reports them. Each name is preceded by the a.a("") value, and substring(1) removes
			// the first character of the joined text. JDBC findColumn throws for an unknown
			// column, which here ends the whole analysis in the outer catch.
			for (i = 0; i < ownComponents.size(); i++)
			{
				if (ownComponents.get(i).isDBAware())
				{
					String[] fields = ownComponents.get(i).getFields();
					String cp = "";

					for (int z = 0; z < fields.length; z++)
					{
						int col = rs.findColumn(fields[z]);

						if (col > 0)
						{
							cp = cp + a.a("") + rs.getMetaData().getColumnName(col);
						}
					}

					if (cp.length() > 0)
					{
						ownComponents.get(i).setProperty(ComponentProperty.CAMPO, cp.substring(1));						
					}
				}
			}

			// Builds metadata for every non-binary result column. The description comes from the
			// system field dictionary when one is found: the table is taken from the column
			// metadata, prefixed by the data-source name when that name is not empty, or from
			// md.getConnectionKeyAndTable when the driver reports no table.
			for (i = 0; i < rsFields.size(); i++)
			{
				try
				{
					if (WFRData.isBinary(rs, rsFields.get(i)))
					{
						continue;
					}

					int col = rs.findColumn( rsFields.get(i));

					String desc = rsFields.get(i);

					WFRMetaData md = new WFRMetaData(rsFields.get(i), desc, rs.getMetaData().getColumnDisplaySize(col), SQL, rs, fd);

					WFRField f = null;
					String tableName = rs.getMetaData().getTableName(col);

					if (tableName == null || tableName.length() == 0)
					{
						f = sys.getField(md.getConnectionKeyAndTable(), md.getField());
					}
					else
					{
						String tableKey = tableName;
						if (fd.length() > 0)
						{
							tableKey = fd + ""+ tableKey;
						}
						f = sys.getField(tableKey, rsFields.get(i));
					}

					if (f != null)
					{
						desc = f.getDescription();
					}
					
					md.setDescription(desc);
					md.setDataType(sys, rs);

					allFields.add(md);
					allFieldsMap.put(rsFields.get(i), md);
				}
				catch (Exception e)
				{
					errors.add(a.a("") + rsFields.get(i) + a.a("") + e.getMessage());
					logger.error("", codeStr, e);
				}
			}
			
			// When no grid fields are configured, every result column becomes a grid field.
			if (gFields.size() == 0)
			{
				gFields = WFRData.getAllFields(rs, false);
			}

			for (i = 0; i < gFields.size(); i++)
			{
				try
				{
					if (WFRData.isBinary(rs, gFields.get(i)))
					{
						continue;
					}
					
					int col = rs.findColumn(gFields.get(i));
					if (col > 0)
					{
						// Replaces the configured name with the metadata's column name, so later
						// lookups use the driver's spelling.
						gFields.set(i, rs.getMetaData().getColumnName(col));
					}

					String desc = gFields.get(i);

					WFRMetaData md = new WFRMetaData(gFields.get(i), desc, rs.getMetaData().getColumnDisplaySize(col), SQL, rs, fd);

					WFRField f = null;
					String tableName = rs.getMetaData().getTableName(col);

					if (tableName == null || tableName.length() == 0)
					{
						f = sys.getField(md.getConnectionKeyAndTable(), md.getField());
					}
					else
					{
						String tableKey = tableName;
						if (fd.length() > 0)
						{
							tableKey = fd + "" + tableKey;
						}

						f = sys.getField(tableKey, gFields.get(i));
					}

					if (f != null)
					{
						desc = f.getDescription();
					}

					md.setDescription(desc);
					md.setDataType(sys, rs);

					gridFields.add(md);
				}
				catch (Exception e)
				{
					errors.add(a.a("") + gFields.get(i) + a.a("") + e.getMessage());
				}
				
			}

			for (i = 0; i < sFields.size(); i++)
			{
				try
				{
					if (WFRData.isBinary(rs, sFields.get(i)))
					{
						continue;
					}
					int col = rs.findColumn(sFields.get(i));
					if (col > 0)
					{
						sFields.set(i, rs.getMetaData().getColumnName(col));
					}

					String desc = sFields.get(i);

					WFRMetaData md = new WFRMetaData(sFields.get(i), desc, rs.getMetaData().getColumnDisplaySize(col), SQL, rs, fd);

					WFRField f = null;
					String tableName = rs.getMetaData().getTableName(col);

					if (tableName == null || tableName.length() == 0)
					{
						f = sys.getField(md.getConnectionKeyAndTable(), md.getField());
					}
					else
					{
						String tableKey = tableName;
						if (fd.length() > 0)
						{
							tableKey = fd + "" + tableKey;
						}

						f = sys.getField(tableKey, sFields.get(i));
					}

					if (f != null)
					{
						desc = f.getDescription();
					}

					md.setDescription(desc);
					md.setDataType(sys, rs);

					searchFields.add(md);
				}
				catch (Exception e)
				{
					errors.add(a.a("") + sFields.get(i) +a.a("") + e.getMessage());
					logger.error("", codeStr, e);
				}
				
			}

			for (i = 0; i < ownComponents.size(); i++)
			{
				String[] flds = ownComponents.get(i).getFields();

				for (String f : flds)
				{
					dbcomFields.add(f);
				}
			}

			// tableFieldsInQuery ends up as the result columns that also exist in the main table;
			// it is the fallback key list and decides which components are read-only or main. The
			// local allFields here shadows the field of the same name.
			List<String> tableFieldsInQuery = new ArrayListCI<String>();
			List<String> allFields = new ArrayListCI<String>();
			List<String> tableFields = WFRData.getAllFields(table, dbcon, false);

			ArrayList<String> resultFields = (ArrayList<String>) WFRData.getAllFields(rs, false);
			resultFields.trimToSize();

			for (i = 0; i < resultFields.size(); i++)
			{
				String field = resultFields.get(i);

				if (tableFields.indexOf(field) != -1)
				{
					tableFieldsInQuery.add(field);
				}

				allFields.add(field);
			}

			// With no configured keys, every main-table column present in the query acts as a key.
			// This also replaces the immutable empty list create may have assigned, before set or
			// remove is called on it.
			if (pKeys.size() == 0)
			{
				pKeys = tableFieldsInQuery;
			}

			boolean pkExists = false;
			for (i = 0; i < pKeys.size(); i++)
			{
				try
				{
					int col = rs.findColumn(pKeys.get(i));

					if (col > 0)
					{
						pKeys.set(i, rs.getMetaData().getColumnName(col));
					}

				}
				catch (Exception err)
				{
					logger.error("", a.a("")+ description + a.a("")+ code + a.a("")+ pKeys.get(i) + a.a(""), err);
					// A configured key the result set does not contain is logged and dropped from
					// the list.
					pKeys.remove(pKeys.get(i));
				}
			}


			if (pkExists == true || pKeys.size() == 0)
			{
				pKeys = tableFieldsInQuery;
			}

			// Builds primaryKeys metadata the same way as the other field lists, skipping binary
			// key columns.
			for (i = 0; i < pKeys.size(); i++)
			{
				try
				{
					if (WFRData.isBinary(rs, pKeys.get(i)))
					{
						continue;
					}
					
					int col = rs.findColumn(pKeys.get(i));

					String desc = pKeys.get(i);

					WFRMetaData md = new WFRMetaData(pKeys.get(i), desc, rs.getMetaData().getColumnDisplaySize(col), SQL, rs, fd);

					WFRField f = null;
					String tableName = rs.getMetaData().getTableName(col);

					if (tableName == null || tableName.length() == 0)
					{
						f = sys.getField(md.getConnectionKeyAndTable(), md.getField());
					}
					else
					{
						String tableKey = tableName;
						if (fd.length() > 0)
						{
							tableKey = fd + "" + tableKey;
						}

						f = sys.getField(tableKey, pKeys.get(i));
					}

					if (f != null)
					{
						desc = f.getDescription();
					}

					md.setDescription(desc);
					md.setDataType(sys, rs);

					primaryKeys.add(md);
				}
				catch (Exception e)
				{
					errors.add( (a.a(""))+ pKeys.get(i) + a.a("")+ e.getMessage());
					logger.error("", sys.getCode(), e);
				}
				
			}

			// Checks that every key still resolves in the result set; if one does not, the key
			// names fall back to tableFieldsInQuery.
			boolean exists = true;
			for (i = 0; i < pKeys.size(); i++)
			{
				try
				{
					exists = rs.findColumn(pKeys.get(i)) > 0;
				}
				catch (Exception e)
				{
					exists = false;
				}
				
				if (exists == false)
				{
					break;
				}
			}

			if (exists == false)
			{
				pKeys = tableFieldsInQuery;
			}
 
			// A non-binary column that no own component binds becomes a new component, placed in
			// the first tab by the map's case-insensitive order, or in lastTabCreated when there
			// are no tabs. The find tab is added later in create, so it is never chosen here.
			for (i = 0; i < allFields.size(); i++)
			{
				String field = allFields.get(i);
				
				if ((!dbcomFields.contains(allFields.get(i)))
						& !WFRData.isBinary(rs, field))
				{
					WFRComponent dc = new WFRComponent(field, this);

					String tabName = lastTabCreated;

					if (tabs.keySet().toArray().length > 0)
					{
						tabName = (String) tabs.keySet().toArray()[0];
					}

					addComponent(dc, tabName);
					ownComponents.add(dc);
				}
			}

			// Repeats the CAMPO rewrite so that the components just created also carry metadata
			// column names.
			for (int j = 0; j < ownComponents.size(); j++)
			{
				if (ownComponents.get(j).isDBAware())
				{
					String[] flds = ownComponents.get(j).getFields();
					String cp = "";

					for (String f : flds)
					{
						int col = rs.findColumn(f);

						if (col > 0)
						{
							cp = cp + a.a("") + rs.getMetaData().getColumnName(col);
						}
					}

					if (cp.length() > 0)
					{
						ownComponents.get(j).setProperty(ComponentProperty.CAMPO, cp.substring(1));
					}
				}
			}

			for (int j = 0; j < ownComponents.size(); j++)
			{
				WFRComponent dc = ownComponents.get(j);

				try
				{
					if (dc.isCrypt())
					{
						hasCrypt = true;
					}

					if (dc.isDBAware())
					{
						String[] fls = ownComponents.get(j).getFields();

						// metaDatas, tables and dataFields are parallel arrays indexed by the
						// component's field position, and later steps read them by that same
						// index.
						dc.setMetaDatas(new WFRMetaData[dc.getFields().length]);
						dc.setTables(new String[dc.getFields().length]);
						dc.setDataFields(new WFRField[dc.getFields().length]);

						for (i = 0; i < fls.length; i++)
						{
							dc.getMetaDatas()[i] = new WFRMetaData(fls[i], fls[i], rs.getMetaData().getColumnDisplaySize(rs.findColumn(fls[i])), SQL, rs, fd);
							dc.getMetaDatas()[i].setDataType(sys, rs);

							// Table resolution order: the result-set table for the column, then
							// the metadata's table, then the form's main table.
							dc.getTables()[i] = WFRData.getTable(rs, fls[i]);

							if (dc.getTables()[i] == null || dc.getTables()[i].length() == 0)
							{
								dc.getTables()[i] = dc.getMetaDatas()[i].getTable();
								if (dc.getTables()[i] == null || dc.getTables()[i].length() == 0)
								{
									dc.getTables()[i] = table;
								}
							}
							
							dc.getDataFields()[i] = sys.getField(dc.getTables()[i], fls[i]);

							// With no dictionary field, a field is built from the column's JDBC
							// type and the component's DESCRICAO; a dictionary field is used
							// through cloneObj.
							if (dc.getDataFields()[i] == null)
							{
								WFRDataType dt = new WFRDataType((WFRData.getIntDataType(rs, fls[i])), sys);
								dc.getDataFields()[i] = new WFRField(sys, dc.getProperty(ComponentProperty.DESCRICAO), dc.getTables()[i], fls[i], "", dt);
							}
							else
							{
								dc.getDataFields()[i] = dc.getDataFields()[i].cloneObj();
							}
							
							if (dc.getDataFields()[i].getDataType() == null)
							{
								WFRDataType dt = new WFRDataType((WFRData.getIntDataType(rs, fls[i])), sys);
								dc.getDataFields()[i].setDataType(dt);								
							}
							
							dc.getDataFields()[i].getDataType().setSQLType(rs.findColumn(fls[i]), rs, sys);

							String dv = defaults.get(fls[i]);

							if (dv != null && dv.length() > 0)
							{
								dc.getDataFields()[i].setDefaultValue(dv);
							}

							// A mask value naming a known data type contributes that type's format
							// mask; any other value is used as the mask text itself.
							if (masks.containsKey(fls[i]))
							{
								String m = masks.get(fls[i]);
								if (m != null)
								{
									WFRDataType dt = sys.getAllDataTypesByName().get(m);
									
									if (dt != null)
									{
										dc.getDataFields()[i].getDataType().setFormatMask(dt.getFormatMask());
									}
									else
									{
										dc.getDataFields()[i].getDataType().setFormatMask(m);
									}
								}
							}
							
							// A non-empty TIPO that names a known data type overrides the field's
							// type name and its format mask.
							String typeDc = dc.getProperty(ComponentProperty.TIPO);
							if ((typeDc).length() > 0)
							{
								if (sys.getAllDataTypesByName().containsKey(typeDc))
								{
									WFRDataType dataType = sys.getAllDataTypesByName().get(typeDc);
								    if (dataType != null)
							        {
							            dc.getDataFields()[i].getDataType().setType(typeDc);
							            dc.getDataFields()[i].getDataType().setFormatMask(dataType.getFormatMask());
							        }
								}
							}
							
							if (dc.getProperty(ComponentProperty.CONTEUDO).equals(a.a("")))
							{
								dc.getDataFields()[i].getDataType().setFormatMask(a.a(""));
							}

							if (dc.getProperty(ComponentProperty.CONTEUDO).equals(a.a("")))
							{
								dc.getDataFields()[i].getDataType().setFormatMask(a.a(""));
							}
						}
						
						if (dc.getProperty(ComponentProperty.CONTEUDO).equals(a.a("")))
						{
							dc.setProperty(ComponentProperty.MASCARA_JS, WFRDataType.convertStringMask(a.a("")));
						}

						if (dc.getProperty(ComponentProperty.CONTEUDO).equals(a.a("")))
						{
							dc.setProperty(ComponentProperty.MASCARA_JS, WFRDataType.convertStringMask(a.a("")));
						}
						
						// The first data field's description, or the component's field when it is
						// blank, labels every metadata entry of the component; type 'Z' components
						// also get it as DESCRICAO when theirs is blank.
						String desc = dc.getDataFields()[0].getDescription();

						if (desc.trim().length() == 0)
						{
							desc = dc.getField();					
						}

						for (i = 0; i < dc.getDataFields().length; i++)
						{
							dc.getMetaDatas()[i].setDescription(desc);
							dc.getMetaDatas()[i].setGridField(dc.getName());
						}

						if (dc.getType() == 'Z')
						{							
							if (dc.getProperty(ComponentProperty.DESCRICAO).trim().length() == 0)
							{
								dc.setProperty(ComponentProperty.DESCRICAO, desc);
							}
							
						}

						// A component is read-only when any of its fields is not a main-table
						// column in the query, for example a joined column.
						boolean readOnly = false;

						for (String p : fls)
						{
							readOnly = readOnly || !tableFieldsInQuery.contains(p);
						}

						// A component goes to mainCom once if at least one field is in the main
						// table; images ('I') also go to mainImages, and every type except 'Z' and
						// 'I' goes to screenEditables.
						for (String fldMain : fls)
						{
							if (tableFieldsInQuery.contains(fldMain))
							{
								mainCom.add(dc);

								if (dc.getType() == 'I')
								{
									mainImages.add(dc);
								}

								if (dc.getType() != 'Z' && dc.getType() != 'I')
								{
									screenEditables.add(dc);
								}

								break;
							}
						}

						dc.setReadOnly(readOnly);

						// An auto-increment column also makes the component read-only.
						for (String p : fls)
						{
							readOnly = dc.isReadOnly();

							if (!readOnly)
							{
								readOnly = rs.getMetaData().isAutoIncrement(rs.findColumn(p));

								if (readOnly)
								{
									dc.setReadOnly(true);
								}
							}
						}

						// Editable requires not read-only, not an image, and a field listed in
						// updatable. When the advanced property value is empty, required follows
						// the column's NOT NULL flag; any other value makes the component
						// required. The break keeps the component from being added twice.
						for (String p : fls)
						{
							if (!dc.isReadOnly() && dc.getType() != 'I' && updatable.contains(p))
							{
								String v = sys.getAdvancedProperty(a.a(""), sys.isLegacy() ? "" : a.a(""));

								if (v.equals(""))
								{
									dc.setRequired(WFRData.isNoNull(rs, p));
								}
								else
								{
									dc.setRequired(true);
								}

								editables.add(dc);

								break;
							}
						}
					}

					dc.createSQLMetaData(dbcon);
				
				}
				catch (Exception e)
				{
					errors.add(Functions.formatHTMLError(e, dc, this));

					logger.error("", codeStr, e);
				}
			}

			// Runs after every component has its data fields, so the content-based mask overrides
			// reach the field data types.
			defineComponentMask();		
		}
		catch (Exception e)
		{
			errors.add(Functions.formatHTMLError(e, this));
			logger.error("", codeStr, e);
		}
		finally
		{
			DBConnection.close(rs);
		}
	}

	/**
	 * Every collection starts empty and the name-keyed maps compare keys case-insensitively, so
	 * getters return empty values rather than null before create runs.
	 */
	public WFRForm()
	{
		allComponents = new ArrayList<WFRComponent>();
		allFields = new ArrayList<WFRMetaData>();
		allFieldsMap = new TreeMap<String, WFRMetaData>(String.CASE_INSENSITIVE_ORDER);
		components = new TreeMap<String, WFRComponent>(String.CASE_INSENSITIVE_ORDER);
		componentsByField = new TreeMap<String, List<WFRComponent>>(String.CASE_INSENSITIVE_ORDER);
		componentsByField2 = new TreeMap<String, List<WFRComponent>>(String.CASE_INSENSITIVE_ORDER);
		componentsByName = new TreeMap<String, WFRComponent>(String.CASE_INSENSITIVE_ORDER);
		defaults = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		details = new HashMap<WFRForm, WFRComponent>();
		editables = new ArrayList<WFRComponent>();
		errors = new ArrayList<Object>();
		fieldsToUpdate = new ArrayListCI<String>();
		formProperties = new WebrunProperties();
		formsProcessed = false;
		gFields = new ArrayListCI<String>();
		gridFields = new ArrayList<WFRMetaData>();
		grids = new ArrayList<WFRForm>();
		hasCrypt = false;
		keyFields = new ArrayListCI<String>();
		mainCom = new ArrayList<WFRComponent>();
		mainImages = new ArrayList<WFRComponent>();
		invisibles = new ArrayList<WFRComponent>();
		masks = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		onlyManager = false;
		onlyRootManager = false;
		ownComponents = new ArrayList<WFRComponent>();
		parameters = new ArrayListCI<String>();
		pKeys = new ArrayListCI<String>();
		primaryKeys = new ArrayList<WFRMetaData>();
		recursiveGrids = new ArrayList<WFRForm>();
		recursiveSubForms = new ArrayList<WFRForm>();
		redoAccess = false;
		reportCode = -1;
		screenEditables = new ArrayList<WFRComponent>();
		searchFields = new ArrayList<WFRMetaData>();
		sFields = new ArrayListCI<String>();
		sortedTabs = new ArrayList<WFRTab>();
		SQL = "";
		subForms = new ArrayList<WFRForm>();
		table = "";
		tabs = new TreeMap<String, WFRTab>(String.CASE_INSENSITIVE_ORDER);
		updatable = new ArrayListCI<String>();
		logable = false;
		isSystemMainForm = false;
		lastTabCreated = DEFAULT_TAB_NAME;
	}

	/**
	 * Same lookup as the one-argument form, with the caller choosing the form code in the key.
	 */
	public List<WFRComponent> getComponentsByField(String fieldRegex, String formCode)
	{
		List<WFRComponent> coms = componentsByField.get(fieldRegex + a.a("") + formCode);

		if (coms == null)
		{
			return Collections.emptyList();
		}

		return coms;
	}

	public List<WFRTab> getSortedtabs()
	{
		return sortedTabs;
	}

	public boolean redoAccess()
	{
		return redoAccess;
	}

	/**
	 * Supplies the raw components that createComponents sorts into tabs; it is called once from
	 * create.
	 */
	protected abstract List<WFRComponent> createComponentsList() throws Exception;

	public Map<String, String> getDefaultValues()
	{
		return defaults;
	}

	public boolean getLogable()
	{
		return logable;
	}

	/**
	 * Looks up the fields-only index, in which parameter usages are not counted; a miss returns an
	 * immutable empty list.
	 */
	public List<WFRComponent> getComponentsByField2(String f)
	{
		List<WFRComponent> coms = componentsByField2.get(f + a.a("") + getCode());

		if (coms == null)
		{
			return Collections.emptyList();
		}

		return coms;
	}

	public boolean getIMGUpdate()
	{
		return img_update;
	}

	public boolean getIMGInclude()
	{
		return img_include;
	}

	/**
	 * The order matters here. Components must exist before field analysis, dependencies need the
	 * auto-created components, and the find tab is added only after all components are placed.
	 * Missing or unparsable text leaves defaults: type and creationType stay unset, SQL becomes
	 * empty, and table falls back from the SQL's main table to a property and finally to an empty
	 * string.
	 */
	protected void create(WebrunProperties p) throws Exception
	{
		code = p.getInt(a.a(""));
		codeStr = p.getString(a.a(""));

		description = p.getString(a.a(""));
		
		logger.info("", sys.getCode(), a.a("")+ code + a.a("") + p.getString(a.a("")));

		// Each toolbar flag is on only for a positive configured value; zero or negative turns it
		// off.
		img_include = p.getInt(a.a("")) > 0;
		img_alter = p.getInt(a.a("")) > 0;
		img_delete = p.getInt(a.a("")) > 0;
		img_save = p.getInt(a.a("")) > 0;
		img_cancel = p.getInt(a.a("")) > 0;
		img_update = p.getInt(a.a("")) > 0;
		img_util = p.getInt(a.a("")) > 0;
		img_exit = p.getInt(a.a("")) > 0;
		img_print = p.getInt(a.a("")) > 0;
		img_help = p.getInt(a.a("")) > 0;
		img_next = p.getInt(a.a("")) > 0;
		img_last = p.getInt(a.a("")) > 0;
		img_first = p.getInt(a.a("")) > 0;
		img_previous = p.getInt(a.a("")) > 0;

		logable = p.getBoolean(a.a(""));

		reportCode = p.getInt(a.a(""));

		if (p.getString(a.a("")) != null && p.getString(a.a("")).length() > 0)
		{
			type = p.getString(a.a("")).charAt(0);
		}

		posX = p.getInt(a.a(""));
		posY = p.getInt(a.a(""));
		width = p.getInt(a.a(""));
		height = p.getInt(a.a(""));
		guid = p.getString(a.a(""));
		

		if (p.getString(a.a("")) != null && p.getString(a.a("")).length() > 0)
		{
			creationType = p.getString(a.a("")).charAt(0);
		}

		SQL = p.getString(a.a(""));
		if (SQL == null)
		{
			SQL = "";
		}
		
		// SQL whose trimmed, upper-cased text matches this pattern is treated as no SQL, so the
		// form takes the analizeComponents path.
		Pattern emptyPattern = Pattern.compile(a.a(""), Pattern.DOTALL);
		Matcher emptyMatcher = emptyPattern.matcher(SQL.trim().toUpperCase());
		boolean findEmpty = emptyMatcher.matches();
		if (findEmpty)
		{
			SQL = "";
		}		

		table = WFRData.getMainTable(SQL);

		if (table == null || table.length() == 0)
		{
			table = p.getString(a.a(""));
		}

		if (table == null)
		{
			table = "";
		}

		gFields = Functions.stringToList(p.getString(a.a("")),a.a(""));
		sFields = Functions.stringToList(p.getString(a.a("")),a.a(""));

		if (p.getString(a.a("")) != null && p.getString(a.a("")).trim().length() > 0)
		{
			// When the key property is blank, pKeys becomes an immutable empty list; analizeFields
			// then replaces it with the main-table columns before modifying it.
			pKeys = Functions.stringToList(p.getString(a.a("")),a.a(""), "\n");
		}
		else
		{
			pKeys = Collections.emptyList();
		}
		
		fieldsToUpdate = Functions.stringToList(p.getString(a.a("")), "\n", a.a(""));
		keyFields = Functions.stringToList(p.getString(a.a("")), "\n", a.a(""));
		defaults = Functions.stringToMap(p.getString(a.a(""), true).replaceAll(a.a(""), "\n"), "\n", "");
		masks = Functions.stringToMap(p.getString(a.a("")), "\n", "");

		String updatableFields = p.getString(a.a(""));
		
		if (updatableFields != null)
		{
			updatableFields = updatableFields.replaceAll(a.a(""), "\n").trim();

		}
		
		updatable = Functions.stringToList(updatableFields, "\n");

		parameters = WFRData.getParams(SQL);

		// Sorting and then reversing leaves the parameters in descending order, so a name comes
		// before any name that is a prefix of it; for example "A" and "AB" become "AB", "A".
		Collections.sort(parameters);
		Collections.reverse(parameters);

		createComponents(createComponentsList());

		// With SQL the full result-set analysis runs; without it only the components' own SQL
		// metadata is built.
		if (SQL.trim().length() > 0)
		{
			analizeFields();
		}
		else
		{
			analizeComponents();
		}

		checkDependences();

		tabs.put(a.a(""), new WFRTab(a.a("")+ resources.getString(ExceptionMessage.LABEL_FIND), resources, true));
		
		sortedTabs = new ArrayList<WFRTab>(tabs.values());
		Collections.sort(sortedTabs);
		
		createJSManager();
		
		int codeForm = -1;
		try
		{
			// A missing or non-numeric CODIGO_FORM keeps -1, so this form is not marked as the
			// system's main form.
			codeForm = Integer.parseInt(sys.getProperty(ComponentProperty.CODIGO_FORM));
		}
		catch (Exception e) {}

		isSystemMainForm = (codeForm > 0 && codeForm == code);
	}

	public String getTable()
	{
		return table;
	}

	/**
	 * The form counts as external when the system's external list contains either its GUID or its
	 * code string.
	 */
	public boolean isExternal()
	{
		return sys.getExternalForms().contains(getGuid()) 
				|| sys.getExternalForms().contains(getCodeStr());
	}
	
	public List<String> getKeyFields()
	{
		return keyFields;
	}

	public List<WFRMetaData> getAllFields()
	{
		return allFields;
	}

	public WebrunProperties getFormProperties()
	{
		return formProperties;
	}

	public int getWidth()
	{
		return width;
	}

	public Map<String, List<WFRComponent>> getComponentsGroupByField()
	{
		return componentsByField;
	}

	public boolean isSystemMainForm()
	{
		return isSystemMainForm;
	}

	public String getSQL()
	{
		return SQL;
	}

	public boolean getIMGPrevious()
	{
		return img_previous;
	}

	public boolean getIMGPrint()
	{
		return img_print;
	}

	/**
	 * Resolves the connection for this form's data source (FONTEDEDADOS) from the connection
	 * passed in.
	 */
	public DBConnection getConnection(DBConnection db) throws Exception
	{
		String fd = getProperty(ComponentProperty.FONTEDEDADOS);

		return db.getDBConnection(fd);
	}

	public List<WFRComponent> getMainComponents()
	{
		return mainCom;
	}

	public void setProperty(ComponentProperty p, String value)
	{
		if (formComponent != null)
		{
			formComponent.setProperty(p, value);
		}
	}
	
	public Map<String, WFRComponent> getComponents()
	{
		return components;
	}

	public WFRComponent getComponent(String id)
	{
		return components.get(id);
	}

	public String getCodeStr()
	{
		return codeStr;
	}

	public void setOnlyManager(boolean onlyManager)
	{
		this.onlyManager = onlyManager;
	}

	/**
	 * Key format matches addComponentByName: name, a.a(""), then the given form code.
	 */
	public WFRComponent getComponentByName(String name, String code)
	{
		return componentsByName.get(name + a.a("") + code);
	}

	public WFRComponent getComponentByName(String name)
	{
		return componentsByName.get(name + a.a("") + getCode());
	}

	public WFRRuleJSManager getRuleJSManager()
	{
		return ruleJSManager;
	}

	/**
	 * Keeps one list per field and form-code key with no duplicate components. The cast is valid
	 * because this method creates every list it stores.
	 */
	protected void addComponentByField2(WFRComponent c, String field)
	{
		if (field.length() > 0)
		{
			field = field + a.a("") + c.getForm().getCode();

			ArrayList<WFRComponent> list = null;

			if (componentsByField2.containsKey(field))
			{
				list = (ArrayList<WFRComponent>) componentsByField2.get(field);
			}
			else
			{
				list = new ArrayList<WFRComponent>();
				componentsByField2.put(field, list);
			}

			if (!list.contains(c))
			{
				list.add(c);
			}

			list.trimToSize();
		}
	}

	
	/**
	 * Applies only when the mask both contains and ends with certain markers; otherwise it is
	 * returned unchanged. The first split piece becomes the mask unless it is empty or starts with
	 * the marker, a second piece may be appended, and any piece starting with the marker is stored
	 * as the component's REGULAR_EXPRESSION.
	 */
	public String deleteExpRegOfMask(String mask, WFRComponent dc)
	{
		String newMask = mask;
		String[] sepMask = null;

		if(mask.contains(a.a("")) && newMask.endsWith(a.a("")))
		{
			sepMask = newMask.split(a.a(""));

			newMask = "";
			for (int i = 0; i < sepMask.length; i++)
			{
				if(i==0 && !(sepMask[i]).equals("") && !sepMask[i].startsWith(a.a("")))
				{
					newMask = sepMask[i];
				}
				if(i==1  && newMask!="" && (sepMask[i].equals("") || sepMask[i].equals("")))
				{
					newMask = newMask + a.a("") + sepMask[i]; 
				}
				if(sepMask[i].startsWith(a.a("")))
				{
					dc.setProperty(ComponentProperty.REGULAR_EXPRESSION, sepMask[i]);
				}
			}
		}

		return newMask;
	}

	public boolean getIMGLast()
	{
		return img_last;
	}

	public WFRSystem getSystem()
	{
		return sys;
	}

	public boolean getIMGNext()
	{
		return img_next;
	}

	public String getProperty(ComponentProperty p)
	{
		if (formComponent == null)
		{
			return "";
		}

		return formComponent.getProperty(p);
	}

	/**
	 * Same list-per-key logic as addComponentByField2, but this index is also fed with component
	 * parameters by addComponent.
	 */
	protected void addComponentByField(WFRComponent c, String field)
	{
		if (field.length() > 0)
		{
			field = field + a.a("") + c.getForm().getCode();

			ArrayList<WFRComponent> list = null;

			if (componentsByField.containsKey(field))
			{
				list = (ArrayList<WFRComponent>) componentsByField.get(field);
			}
			else
			{
				list = new ArrayList<WFRComponent>();
				componentsByField.put(field, list);
			}

			if (!list.contains(c))
			{
				list.add(c);
			}

			list.trimToSize();
		}
	}

	public List<WFRComponent> getScreenEditableComponents()
	{
		return screenEditables;
	}

	public List<String> getFieldsToUpdate()
	{
		return fieldsToUpdate;
	}

	/**
	 * Merges the index lists for every field of the component, using the component's own form
	 * code. The result may contain the component itself and may repeat components shared by
	 * several fields.
	 */
	public List<WFRComponent> getComponentsByField(WFRComponent c)
	{
		String[] fields = c.getFields();

		List<WFRComponent> coms = new ArrayList<WFRComponent>();

		for (String f : fields)
		{
			List<WFRComponent> fieldComponents = componentsByField.get(f + a.a("") + c.getForm().getCode());

			if (fieldComponents != null)
			{
				coms.addAll(fieldComponents);
			}			
		}

		return coms;
	}

	public String getDescription()
	{
		return Functions.translate(description, this, getSystem().getApplicationResources());
	}

	protected abstract WebrunProperties createFormProperties() throws Exception;

	/**
	 * For each own component whose TIPO names a known data type, splits any regular-expression
	 * part out of the type's mask and derives MASCARA_JS. An empty CONTEUDO uses the number
	 * conversion, one specific CONTEUDO uses the date conversion and any other uses the string
	 * conversion. An empty format mask clears the JS mask. Components that already have data
	 * fields then get content-specific mask overrides.
	 */
	private void defineComponentMask() throws Exception
	{
		for (Iterator<WFRComponent> it = ownComponents.iterator(); it.hasNext();)
		{
			WFRComponent dc = it.next();

			String typeDc = dc.getProperty(ComponentProperty.TIPO);

			if ((typeDc).length() > 0)
			{
				if (sys.getAllDataTypesByName().containsKey(typeDc))
				{
					WFRDataType dt = sys.getAllDataTypesByName().get(typeDc);
					
					if (dt != null)
				    {
						if (dt.getFormatMask().contains(a.a("")) && dt.getFormatMask().contains(a.a("")))
						{
							dt.setFormatMask(deleteExpRegOfMask(dt.getFormatMask(), dc));
						}
						if (dc.getProperty(ComponentProperty.CONTEUDO).equals(""))
						{
							dc.setProperty(ComponentProperty.MASCARA_JS, WFRDataType.convertNumberMask(dt.getFormatMask()));
						}
						else
						{
							if (dc.getProperty(ComponentProperty.CONTEUDO).equals(a.a("")))
							{
								dc.setProperty(ComponentProperty.MASCARA_JS, WFRDataType.convertDateMask(dt.getFormatMask()));
							}
							else
							{
								dc.setProperty(ComponentProperty.MASCARA_JS, WFRDataType.convertStringMask(dt.getFormatMask()));
							}
						}
						
						if (dt.getFormatMask().equals("") && !dc.getProperty(ComponentProperty.MASCARA_JS).equals(""))
						{
							dc.setProperty(ComponentProperty.MASCARA_JS,  "");
						}
					}
						
					if (typeDc.equals(a.a("")))
					{
						dc.setProperty(ComponentProperty.CPF, "");
					}

					if (typeDc.equals(a.a("")))
					{
						dc.setProperty(ComponentProperty.CNPJ, "");
					}
				}
			}

			if(dc.getDataFields() != null)
			{
				for(WFRField fld : dc.getDataFields())
				{
					if (dc.getProperty(ComponentProperty.CONTEUDO).equals(a.a("")))
					{
						fld.getDataType().setFormatMask(a.a(""));
					}
					
					if (dc.getProperty(ComponentProperty.CONTEUDO).equals(a.a("")))
					{
						fld.getDataType().setFormatMask(a.a(""));
					}
				}
				
				if (dc.getProperty(ComponentProperty.CONTEUDO).equals(a.a("")))
				{
					dc.setProperty(ComponentProperty.MASCARA_JS, WFRDataType.convertStringMask(a.a("")));
				}
		
				if (dc.getProperty(ComponentProperty.CONTEUDO).equals(a.a("")))
				{
					dc.setProperty(ComponentProperty.MASCARA_JS, WFRDataType.convertStringMask(a.a("")));
				}
			}
		}
	}

	public int getCode()
	{
		return code;
	}

	public boolean onlyRootManager()
	{
		return onlyRootManager;
	}

	public boolean getIMGExit()
	{
		return img_exit;
	}

	/**
	 * Starts fresh lists on each call, so the deduplication only applies within one traversal.
	 */
	public List<WFRComponent> getScreenEditableAllFormsComponents()
	{
		List<WFRComponent> allDataComs = new ArrayList<WFRComponent>();
		List<String> controleFields = new ArrayListCI<String>();

		fillComponents(allDataComs, controleFields, this);

		return allDataComs;
	}

	/**
	 * Returns the same list as getRecursiveGrids, which processRecursiveForms has already
	 * deduplicated.
	 */
	public List<WFRForm> getRecursiveDistinctGrids()
	{
		return getRecursiveGrids();
	}

	public List<WFRForm> getSubForms()
	{
		return subForms;
	}

	/**
	 * When the SQL matches the pattern, the text is rebuilt as group 1, then the real field names
	 * of primaryKeys with the a.a("") text between them, then more a.a("") text, then group 3;
	 * group 2 is dropped. Without a match the result is an empty string.
	 */
	protected String getPrimaryKeysSQL()
	{
		Pattern p = Pattern.compile(a.a(""), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher m = p.matcher(SQL.trim());

		StringBuffer sql = new StringBuffer();

		if (m.find())
		{
			sql.append(m.group(1));
			for (int i = 0; i < primaryKeys.size(); i++)
			{
				WFRMetaData primaryKey = primaryKeys.get(i);
				sql.append(primaryKey.getRealField());

				if (i != primaryKeys.size() - 1)
				{
					sql.append(a.a(""));			
				}
				
			}
			sql.append(a.a(""));
			sql.append(m.group(3));
		}

		return sql.toString();
	}

	public List<WFRMetaData> getSearchFields()
	{
		return searchFields;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Marks every non-detail component as dependent or not. A DB-aware component depends when
	 * another component shares one of its fields (the field index includes parameter users). Any
	 * component also depends when another non-detail component can change one of its fields or
	 * parameters. The check compares every pair of components, so its cost grows with the square
	 * of the component count.
	 */
	public void checkDependences()
	{
		Object[] coms = components.values().toArray();
		boolean dependence;

		for (int i = 0; i < coms.length; i++)
		{
			dependence = false;

			WFRComponent dc = (WFRComponent) coms[i];

			if (dc.getType() != 'D')
			{
				String fields[] = dc.getFields();

				if (dc.isDBAware())
				{
					for (String field : fields)
					{
						if (this.getComponentsByField(field).size() > 1)
						{
							dependence = true;
							break;
						}
					}
				}

				if (!dependence)
				{
					ArrayList<String> fieldsAndParams = new ArrayListCI<String>();

					if (dc.isDBAware())
					{
						for (String fieldDC : fields)
						{
							fieldsAndParams.add(fieldDC);
						}
					}

					fieldsAndParams.addAll(dc.getParameters());
					fieldsAndParams.trimToSize();

					for (int j = 0; j < fieldsAndParams.size(); j++)
					{
						for (int k = 0; k < coms.length; k++)
						{
							if (coms[k] != dc && ((WFRComponent) coms[k]).getType() != 'D' && ((WFRComponent) coms[k]).canChange(fieldsAndParams.get(j)))
							{
								dependence = true;
								break;
							}
						}

						if (dependence)
						{
							break;
						}
					}
				}

				dc.setDependence(dependence);
			}
		}
	}

	public boolean getIMGUtil()
	{
		return img_util;
	}

	public boolean getIMGHelp()
	{
		return img_help;
	}

	/**
	 * updateLog runs for this form first. With recursion on, each distinct grid in the whole tree
	 * is set and then recurses into its own grids, so nested grids can be set more than once.
	 */
	public final void setLogable(boolean logable, boolean defineLogRecursive, DBConnection db) throws Exception
	{
		this.logable = logable;

		updateLog(logable, db);

		if (defineLogRecursive)
		{
			for (Iterator<WFRForm> it = Functions.extractDistinctList(getRecursiveGrids()).iterator(); it.hasNext();)
			{
				WFRForm gridForm = it.next();

				gridForm.setLogable(logable, defineLogRecursive, db);
			}
		}
	}

	/**
	 * An empty tab name reuses lastTabCreated, and the chosen name becomes the new lastTabCreated.
	 * The tab is created on first use. The component is indexed by each field in both field
	 * indexes, by name, by each parameter in the first field index only, and by code string; a
	 * later component with the same code replaces the earlier one in components, but allComponents
	 * keeps both.
	 */
	public void addComponent(WFRComponent dc, String tabName)
	{
		if (tabName.length() == 0)
		{
			tabName = lastTabCreated;
		}
		lastTabCreated = tabName;

		WFRTab tab = null;

		if (tabs.containsKey(tabName))
		{
			tab = tabs.get(tabName);
		}
		else
		{
			tab = new WFRTab(tabName, resources);
			tabs.put(tabName, tab);
		}

		tab.addComponent(dc);

		dc.setTab(tab.getOrder());

		String[] fields = dc.getFields();

		for (String f : fields)
		{
			addComponentByField(dc, f);
			addComponentByField2(dc, f);
		}

		addComponentByName(dc, dc.getName());

		List<String> pars = dc.getParameters();

		for (int i = 0; i < pars.size(); i++)
		{
			addComponentByField(dc, pars.get(i));
		}

		components.put(String.valueOf(dc.getCode()), dc);
		allComponents.add(dc);
	}

	public List<WFRComponent> getEditableComponents()
	{
		return editables;
	}

	@Override
	public WFRForm getForm()
	{
		return this;
	}

	/**
	 * Returns ownComponents, which also includes the components auto-created from result columns,
	 * rather than the allComponents list.
	 */
	public List<WFRComponent> getAllComponents()
	{
		return ownComponents;
	}
}
