/*
 * Renders a database-backed form as an HTML page with generated script, and drives its record
 * lifecycle: navigation, edit, insert, save, cancel and delete. A constructor or create() loads
 * the form definition, checks access and gets the form's ResultSet from WFRData. createElements()
 * then lazily builds one HTMLElement per allowed component, grouped by tab, and most record
 * operations move the ResultSet first and then forward the same call to each element. Page output
 * goes through design(), which writes imports, CSS, client rule hooks, navigation, tabs and onload
 * script to the shared PrintWriter. Saves and deletes can run inside a connection transaction,
 * write an audit log of the values involved and run the form's server rules.
 */
package wfr.sys.HTMLInterface;

import java.io.File;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.com.ActionType;
import wfr.com.ImageType;
import wfr.com.WFRAccessPermission;
import wfr.com.WFRAction;
import wfr.com.WFRComponent;
import wfr.com.WFRFieldDefaultValue;
import wfr.com.WFRForm;
import wfr.com.WFRReport;
import wfr.com.WFRSystem;
import wfr.com.WFRTab;
import wfr.database.CachedResultSet;
import wfr.database.DBConnection;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.rules.RulesFunctions;
import wfr.rules.WFRAvailableRuleType;
import wfr.sys.Criteria;
import wfr.sys.InnerPrintWriter;
import wfr.sys.ResultSetModes;
import wfr.sys.ResultSetProperties;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRLoader;
import wfr.sys.WFRNavigation;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Int;
import wfr.util.JS;
import wfr.util.Logger;
import wfr.util.MergeFiles;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class HTMLForm implements ResultSetModes {

	private static Logger logger = Logger.getLogger(HTMLForm.class);
	
	/**
	 * Read from configuration in every constructor and create() path; when true, scripts are
	 * imported one by one and the merge step runs on every call instead of once.
	 */
	private boolean debug = false;
	
	protected int 				mode;
	/**
	 * Pixel offsets given to each element when it is created, and pushed again to existing
	 * elements by setOffSetTop and setOffSetLeft.
	 */
	protected int 				top, left;
	protected ResultSet			rs;
	protected WFRForm 			form;
	protected WFRData 			data;
	protected PrintWriter 		out;
	/**
	 * Origin of the tab area in the generated layout; designJsTabs adjusts tabTop in place before
	 * printing it, so its value after design() differs from the default 42.
	 */
	protected int 				tabTop = 42, tabLeft = 0;
	/**
	 * Kind of the last save in postUpdates: 'I' for insert, 'A' for update, blank at the start of
	 * each save; error() reads it to decide whether row updates must be cancelled.
	 */
	protected char 				type; 
	protected boolean 			filterMode 		= false;
	protected WFRSystem			sys;
	protected Criteria			filter			= Criteria.BLANK_CRITERIA;
	protected HTMLAction		action;
	protected boolean			includeMode 	= false;
	protected boolean			editMode 		= false;
	/**
	 * Snapshots of the insert and edit state taken at load time, so innerHTML still reports the
	 * mode the page was opened in after includeMode or editMode change.
	 */
	protected boolean			wasIncludeMode 	= false;
	protected boolean			wasEditMode 	= false;
	protected AccessType		access 			= AccessType.NORMAL;
	protected boolean 			showMenu;
	protected Resources			resources;
	protected boolean			browseMode		= true;
	/**
	 * Lookups from component and from component name to its element; like elements, they stay null
	 * until createElements builds them, and delete() clears elements to force a rebuild.
	 */
	protected Map 				elemsByCom		= null;
	protected Map 				elemsByName		= null;
	protected List<HTMLElement>	elements		= null;
	/**
	 * Elements that permit() accepts, in the same sorted order as elements.
	 */
	protected List 				edtelements		= null;
	public static final String  DESKTOP_PRESENTATION   = "";
	public static final String  WEB_PRESENTATION   = "";
	protected String 			url				= "";
	/**
	 * Set only when this instance opened the transaction in postUpdates or delete, so commit and
	 * rollback happen only for a transaction this object started.
	 */
	private boolean				transactionStarted = false;
	/**
	 * Taken at field initialisation, before any constructor body runs; loadTime is the span from
	 * here to the end of loading.
	 */
	private long				tini			= System.currentTimeMillis();
	private long				loadTime		= 0L;
	/**
	 * When non-null, only DB-aware components whose every field is listed here get elements; null
	 * allows all.
	 */
	private List				allowedFields	= null;
	protected boolean			developmentMode	= false;
	/**
	 * True after a successful insert in postUpdates; cancelUpdates then adds the new row to an
	 * uncached result set.
	 */
	protected boolean			inserted;
	/**
	 * Set by postUpdates for inserts when its include argument is true; end() then opens a fresh
	 * insert row after refreshing.
	 */
	protected boolean           include			= false;
	protected String			comID;
	/**
	 * Copied from the refresh argument of postUpdates; end() uses it to decide whether to call
	 * cancelUpdates(true).
	 */
	protected boolean			refreshData		= false;
	/**
	 * Set after an update in postUpdates so end() writes the row with rs.updateRow().
	 */
	protected boolean			update			= false;
	/**
	 * When non-null, only components whose type is in this list get elements.
	 */
	private List				allowedComponents = null;
	/**
	 * Element lists per tab, keyed by a fixed prefix plus the tab's hashCode; designJsTabs looks
	 * them up with the same key.
	 */
	protected Map<String, List<HTMLElement>>	tabs = null;
	protected List 				childs 			= new ArrayList();
	protected List<String>      onLoad          = new ArrayList<String>();
	protected HTMLInterface 	htmli			= null;
	protected HTMLFormSearch 	search			= null;
	protected HttpServletRequest	request			= null;
	protected HttpServletResponse	response			= null;
	protected String 			id;
	/**
	 * Background image path, filled in by design() and read later by designJsTabs.
	 */
	private   String			image			= "";
	
	
	/**
	 * Three line patterns used by designExecuteRule; each is tried in a fixed order on every
	 * parameter line of a rule action.
	 */
	private static final Pattern literalPattern = Pattern.compile(a.a("")); 
	private static final Pattern fieldPattern = Pattern.compile(a.a("")); 
	private static final Pattern fieldNoDBAwarePattern = Pattern.compile(a.a(""));
	/**
	 * Default script list for forms, handed to mergeImports by designImportLight when report is
	 * false.
	 */
	private static final String[] DEFAULT_FORM_JS_IMPORT = new String[] {
			a.a(""),
			a.a(""),
			a.a(""),
			a.a(""),
			a.a(""),
			a.a(""),
			a.a(""),
			a.a(""),
			a.a(""),
			a.a(""),
			a.a(""),
			a.a(""),
			a.a("")
	};

	/**
	 * Default script list for reports, used by designImportLight when report is true.
	 */
	private static final String[] DEFAULT_REPORT_JS_IMPORT = new String[] {
			a.a(""),
			a.a(""),
			a.a(""),
			a.a(""),
			a.a(""),
			a.a(""),
			a.a(""),
			a.a(""),
			a.a(""),
			a.a(""),
			a.a(""),
			a.a(""),
			a.a("")
	};
	
	/**
	 * Static, so it is shared by every form in the JVM: once a non-debug merge succeeds, later
	 * calls skip merging and only reference the merged file.
	 */
	protected static boolean merged = false;
	
	public ResultSetProperties getResultSetProperties() {
		return data.getResultSetProperties(rs);
	}
	
	/**
	 * The cursor moves first; the elements are then told so they can follow the new form row.
	 */
	public void last()  throws Exception {
		rs.last();
		createElements();
		for (Iterator it = elements.iterator(); it.hasNext();) {
			((HTMLElement)it.next()).last();
		}
	}
	
	/**
	 * Forms bound to a component (comID set) are rebuilt through create() with reope false, so the
	 * cached set is reused only when its stored filter still equals filter; other forms re-read
	 * just the current row.
	 */
	public void refreshPK() throws Exception {
		if(comID != null) {
			create(htmli, sys, id, comID, data, out, filter, false, request);
			// create() replaced rs, so the new set is pushed to the elements that already exist.
			setResultSet(rs);
		} else {
			refreshRow();
		}
	}

	/**
	 * Registers the set in WFRData under the form code and hands it to existing elements; elements
	 * built later receive rs in createElements.
	 */
	public void setResultSet(ResultSet r) throws Exception {
		this.rs 	= r;
		data.setFormResultSet(form.getCode() + "", r);
		if (elements != null)	
			for (int i =0; i < elements.size(); i++) {
				elements.get(i).setResultSet(r);
			}
	}
	
	/**
	 * Collects onload calls for elements whose events must fire when the form opens, only when the
	 * system's callOnClickOnFormEnter property is on.
	 */
	protected void addOnLoad(HTMLElement el) throws Exception {
		if (sys.getAdvancedProperties().callOnClickOnFormEnter) {
			if (el instanceof HTMLComboBox || el instanceof HTMLLookup || el instanceof HTMLCheckbox) {
				// Elements removed as invisible by security get no onload call.
				if (!el.securityPermissionRemoveInvisibleFields()) {
					List<String> js = new ArrayList();
					// The element writes its handler code into js; an entry is queued only when
					// that list ends up non-empty, and it is printed later by designOnload.
					el.processEvents(a.a(""), js);
					if (js != null && !js.isEmpty()) {
			    		String code = el.getComponent().getCodeStr();
			    		onLoad.add(a.a("") + code + a.a("") + code + a.a(""));
					} 
				}
			} else if (el instanceof HTMLDetailPanel) {
				HTMLForm creationForm = ((HTMLDetailPanel)el).getCreationForm();
				if (creationForm != null) {
					List<HTMLElement> childs = creationForm.getElements();
					for (int i = 0 ; i < childs.size(); i++) {
						addOnLoad(childs.get(i));
					}
				}
			}
		}
	}
	
	public void innerHTML(String phase) throws Exception {
		innerHTML(phase, 0);
	}
	
	/**
	 * Writes the refresh response for one phase: each element's output, phase-specific script, the
	 * mode flags, the server rule output, navigation state, current row, primary keys and
	 * collected errors, and last the total elapsed milliseconds.
	 */
	public void innerHTML(String phase, int list)	 throws Exception {
		
		long tini = System.currentTimeMillis();

		createElements();
		// The local list is the same object as the field, set by createElements just above.
		List<HTMLElement> elements = getElements();
		
		List<Object> errors = new ArrayList<Object>();
		out.println(a.a("") + data.hasData(rs) + a.a(""));
		for (int i = 0; i < elements.size(); i++) {
			long tElement = System.currentTimeMillis();
			HTMLElement el = elements.get(i);
			// Request, response and result set are set again before each render, since they may
			// have changed since the element was built.
			el.setHttpServletRequest(request);
			el.setHttpServletResponse(response);
			el.setResultSet(rs);
			el.innerHTML(new WFRPrintWriter(out), phase);
			
			// In development mode each element is followed by its component code and its render
			// time in milliseconds.
			if (developmentMode) {
				out.println(a.a("") + el.getComponent().getCode() +a.a("") + (System.currentTimeMillis()-tElement));
			}
		}
		// Errors are gathered in a second pass after every element has rendered, so errors raised
		// during rendering are included.
		for (int i = 0; i < elements.size(); i++) {
			errors.addAll(elements.get(i).getErrors());
		}
		out.println(a.a(""));
		
		// The was-flags are used here, not the current ones, so the output reflects the mode the
		// form was loaded in.
		if (phase.equalsIgnoreCase(a.a("")) || phase.equalsIgnoreCase(a.a(""))) {
			if (wasEditMode)
				out.println(a.a(""));
			if (wasIncludeMode)
				out.println(a.a(""));
		}
		if (phase.equalsIgnoreCase(a.a(""))) {
			out.println(a.a(""));
		}
		if (phase.equalsIgnoreCase(a.a(""))) {
			
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
			
			} else if (phase.equalsIgnoreCase(a.a(""))) {
				out.println(a.a(""));
			} else if (phase.equalsIgnoreCase(a.a(""))) {
				out.println(a.a(""));
			} else if (phase.equalsIgnoreCase(a.a(""))) {
				out.println(a.a(""));
				out.println(a.a(""));
				out.println(a.a(""));
				out.println(a.a(""));
				out.println(a.a(""));
			} else if (phase.equalsIgnoreCase(a.a("")) && includeMode) {
				out.println(a.a(""));
			}
		
		out.println(a.a("") + data.isInEdit(rs) + a.a(""));
		out.println(a.a("") + data.isInInsert(rs) + a.a(""));
		out.println(a.a(""));

		// The form rule runs before navigation and row values are printed, and its output goes to
		// the same writer.
		executeRule(a.a(""));
		printNavigation();
		out.println(a.a("") + getRow() + a.a(""));
		// Key values go through stringToJs so quotes and line breaks in them cannot break the
		// emitted script.
		out.println(a.a("") + Functions.stringToJs(primaryKeys()) + a.a(""));
		for (Object errorObj : errors) {
			if (errorObj instanceof HTMLError) {
				HTMLError error = (HTMLError) errorObj;
				out.println("  " + Functions.getInteractionErrorMessage(error, resources));
			} else {
				out.println("  " + Functions.getInteractionErrorMessage(errorObj.toString()));
			}
		}
		out.println(a.a(""));
		out.println(a.a("") + (System.currentTimeMillis() - tini));
		
	}
	
	/**
	 * Prints the client script of the form's rule actions for this event between a fixed opening
	 * and closing; designExecuteRule adds nothing when the form has no such action.
	 */
	public void afterDeleteClientMethod() throws Exception {
		out.println(a.a(""));		
		designExecuteRule("");
		out.println(a.a(""));
	}
	
	
	/**
	 * Moves to a 1-based row and tells every element. Row 0 or below, or the row already current,
	 * leaves the cursor where it is.
	 */
	public void absolute(int row) throws Exception {
		if (row > 0 && getRow() != row) {
			// A pending insert row is discarded first, so the cursor leaves insert mode before the
			// move.
			if (data.isInInsert(rs)) {
				cancelUpdates();
			}
			// The two checks after absolute clamp an out-of-range row: asking for row 50 on a
			// 10-row set lands on row 10, and a set the move left before the first row goes to row
			// 1.
			rs.beforeFirst();
			rs.absolute(row);
			if (rs.isAfterLast()) rs.last();
			if (rs.isBeforeFirst()) rs.first();
		}
		// Elements receive the requested row even when the cursor was clamped or not moved at all.
		createElements();
		for (Iterator it = elements.iterator(); it.hasNext();) {
			((HTMLElement)it.next()).absolute(row);
		}
	}
	
	/**
	 * With fields list {A, B}, a DB-aware component on A and B passes, one on A and C fails, and a
	 * component that is not DB-aware fails; a component with no fields passes exactly when it is
	 * DB-aware.
	 */
	private boolean isAllowedField(WFRComponent component) {
		if (allowedFields == null) return true;
		String[] fields = component.getFields();
		boolean allowed = component.isDBAware();
		String lastField;
		for (String field : fields) {
			lastField = field;
			allowed = allowed && allowedFields.contains(lastField);
		}
		
		return allowed;
	}

	/**
	 * Builds, from the form's layout properties, a command string carrying system and form codes,
	 * size, position, window flags, mode, optional filter and a combined system-plus-form code;
	 * external leaves out the pieces added at the start and the end.
	 */
	public static String getFormOpenCommand(WFRForm form, String filter, int mode, boolean external) {
		// The form counts as web unless its presentation property matches DESKTOP_PRESENTATION;
		// several window flags below are the negation of this value.
		boolean web = !form.getProperty(ComponentProperty.APRESENTACAO).equalsIgnoreCase(DESKTOP_PRESENTATION);
		boolean resize= false;
		if(form.getProperty(ComponentProperty.MODAL).length()>0) {
			resize = form.getProperty(ComponentProperty.MODAL).equalsIgnoreCase("");
		}
		// Scroll and maximise default to the desktop case and are overridden only when their
		// property is set.
		boolean scroll = !web;
		if(form.getProperty(ComponentProperty.BARRA_DE_ROLAGEM).length()>0) {
			scroll = form.getProperty(ComponentProperty.BARRA_DE_ROLAGEM).equalsIgnoreCase("");
		}
		boolean center = true;
		if(form.getProperty(ComponentProperty.CENTRALIZADO).length()>0) {
			center = form.getProperty(ComponentProperty.CENTRALIZADO).equalsIgnoreCase("");
		}
		boolean max = !web;
		if(form.getProperty(ComponentProperty.BOTAO_MAXIMIZAR).length()>0) {
			max = form.getProperty(ComponentProperty.BOTAO_MAXIMIZAR).equalsIgnoreCase("");
		}
		
		// The window height leaves out the navigation bar and tab strip: a 500-pixel form with
		// both properties matching gets 500 - 42 - 20 = 438.
		int height = form.getHeight();
		if (form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a(""))) {
			height -= 42;
		}
		if (form.getProperty(ComponentProperty.ABAS).equalsIgnoreCase(a.a(""))) {
			height -=20;
		}
		
		WFRSystem sys = form.getSystem();
		
		StringBuffer command = new StringBuffer();
		if (!external)command.append(a.a(""));
		command.append(a.a("") + sys.getCode() + a.a(""));
		command.append(a.a("") + form.getCodeStr() + a.a(""));
		command.append(a.a("") + form.getWidth() + a.a(""));
        command.append(a.a("") + height + a.a(""));
        command.append(a.a("") + center + a.a(""));
        command.append(a.a("") + form.getX() + a.a(""));
        command.append(a.a("") + form.getY() + a.a(""));
        command.append(a.a(""));
		command.append(a.a("") + !web + a.a(""));
		command.append(a.a(""));
		command.append(a.a("") + !web + a.a(""));
		command.append(a.a("") + scroll + a.a(""));
        command.append(a.a("") + max + a.a(""));
        command.append(a.a("") + !web + a.a(""));
        command.append(a.a("") + mode + a.a(""));
        command.append(a.a("") + resize + a.a(""));
        // The filter is added only when non-empty and is passed through stringToJs.
        if(filter != null && filter.length()> 0) {
        	command.append(a.a("") + Functions.stringToJs(filter) + a.a(""));
        }
        command.append(a.a("") + sys.getCode() + form.getCode() + a.a(""));
        if (!external)command.append(a.a(""));
		return command.toString();
	}
	
	
	public void beforeUpdateClientMethod() throws Exception {
		out.println(a.a(""));	
		designExecuteRule("");
		out.println(a.a(""));
	}
	
	/**
	 * Builds elements once per instance; later calls only hand the current rs to each element.
	 * Within each tab, components are filtered by role, type and field, elements are sorted per
	 * tab, and the full and editable lists are sorted at the end.
	 */
	public void createElements() throws Exception {
		if (elements == null) {
			edtelements = new ArrayList();
			tabs = new HashMap();
			elements = new ArrayList();
			List tabsList = form.getSortedtabs();
			elemsByCom = new HashMap();
			elemsByName = new HashMap();
			
			for (int i = 0; i < tabsList.size(); i++) {
				WFRTab tab = (WFRTab)tabsList.get(i);
				List tabComs = tab.getComponents();
				List tabElements = new ArrayList();
				// A tab's list is stored before it is filled; later additions still appear in the
				// map because the same list object is used.
				tabs.put(a.a("") + tab.hashCode(), tabElements);
				for (int j = 0; j < tabComs.size(); j++) {
					WFRComponent com = (WFRComponent)tabComs.get(j);
					// Both checks must pass: isAllowedComponent checks manager role and component
					// type, isAllowedField checks the allowed field list.
					if (isAllowedComponent(com)) 
						if (isAllowedField(com)) {
							// Components whose owning form differs from this form get no element
							// here.
							boolean inherited = com.getForm() != form;
							if (!inherited) {
								// The factory can return null for a component type; such
								// components are skipped and appear in no list or map.
								HTMLElement el  = HTMLElementFactory.getInstance(htmli, data, com, sys, rs, out);
								if (el != null) {
									elemsByName.put(com.getName(), el);
									elemsByCom.put(com, el);
									el.setOffSetTop(top);
									el.setOffSetLeft(left);
									el.setParentForm(this);
									el.setHttpServletRequest(request);
									el.setHttpServletResponse(response);
									elements.add(el);
									tabElements.add(el);
									// Only elements that permit() accepts and that are not
									// read-only become editable elements.
									if (permit(el) && !el.isReadOnly()) edtelements.add(el);
								}
							}
						}
				}
				Collections.sort(tabElements);
			}
			Collections.sort(edtelements);
			Collections.sort(elements);
			
		} else {
			Iterator it = elements.iterator();
			while (it.hasNext()) {
				((HTMLElement)it.next()).setResultSet(rs);
			}
		}
	}
	
	
	public void setTabTop(int tabTop) {
		this.tabTop = tabTop;
	}
	
	
	// for a subclass that calls create(...) once it has the request (HTMLReportBuilder)
	protected HTMLForm() {
	}
	
	/**
	 * Load path for a form opened by id. Access is checked before the form's data is requested, so
	 * a user without permission never runs its query; loadData false leaves rs null.
	 */
	public HTMLForm(HTMLInterface htmli, WFRSystem sys, String id, WFRData data, PrintWriter out, boolean showMenu, boolean loadData, HttpServletRequest request) throws Exception{
		debug = WFRConfig.config().getBoolean(a.a(""), a.a(""));
		
		this.htmli 		= htmli;
		this.id 		= id;
		this.sys 		= sys;
		this.data 		= data;
		this.out 		= out;
		this.showMenu 	= showMenu;
		// Depends on htmli being assigned above, since getHTMLInterface returns that field.
		developmentMode = getHTMLInterface().getAccess() == AccessType.DEVELOPMENT;
		resources = Resources.getInstance(request);
		top 			= 0;
		left 			= 0;
		form 			= sys.getForm(id, data.connection());
		verifySecurity();
		// The request must be non-null, because defineInvisibleFields reads a parameter from it.
		defineInvisibleFields(request);

		rs = null;
		if(loadData) rs 	= data.getFormResultSet(id, request);
		
		includeMode     = data.isInInsert(rs);
		editMode        = data.isInEdit(rs);
		wasIncludeMode  = includeMode;
		wasEditMode     = editMode;
		filter			= data.getFormFilter(form.getCode() + "");
		Criteria link		= data.getFormLink(form.getCode() + ""); 
		// Filter mode is on when either the stored filter or the stored link has any item.
		if (filter.size() > 0 || link.size() > 0) filterMode = true;
		search 			= new HTMLFormSearch(this, rs, sys, id, data, out, request);
		action 			= new HTMLAction(data, sys, this.form, rs, null);
		// The form leaves browse mode when a new row is being inserted or when it allows neither
		// alter nor include.
		if (includeMode || !editable()) {
		    browseMode = false;
		}

		loadTime 		= System.currentTimeMillis()-tini;
	}
	
	public void setFormFilter(Criteria filter) {
		this.filter = filter;
	}
	
	public int getOffSetLeft() {
		return this.left;
	}
	
	public int getTabTop() {
		return tabTop;
	}
	
	/**
	 * Deletes the current row without forced logging, with the log code starting at -1, inside a
	 * transaction.
	 */
	public void delete() throws Exception {
		delete(false, new Int(-1), null);
	}
	
	/**
	 * Deletes the current row: elements delete their own data in reverse order, WFRData removes
	 * the row, an audit entry is written when logging applies, and the after-delete server rule
	 * runs. With useTransaction, any exception rolls back and is rethrown; success commits.
	 */
	public void delete(boolean log, Int autoLog, WFRForm form, boolean useTransaction) throws Exception {
		verifySecurity();
		WFRFormData formData = null;
		transactionStarted = false;
		if(useTransaction) {
			getConnection().startTransaction();
			transactionStarted = true;
		}
		
		
		try {
			// The form argument is used only for element deletes and the log entry; doDelete
			// always receives this.form.
			if (form == null) form = this.form;
			// A logable form forces logging even when the caller passed false.
			if(this.form.getLogable()) {
				log = true;
			}
			createElements();
			// Elements are visited from last to first, the reverse of their sorted order.
			for (int i = elements.size()-1; i >=0; i--) {
				elements.get(i).delete(log, autoLog, form);
			}
			StringBuffer changes = null;
			ResultSetProperties prop = data.getResultSetProperties(rs);
			// Only a row with data in browse or edit mode is logged and deleted; an insert row
			// skips doDelete and no log is written because changes stays null.
			if (data.hasData(rs) && (prop.getMode() == BROWSE_MODE || prop.getMode() == EDIT_MODE)) {
				changes = new StringBuffer();
				for (int i = 0; i < elements.size(); i++) {
					HTMLElement el = elements.get(i);
					if (el.getField().length() > 0) {
						if (changes.length() > 0) {
							changes.append("\n");
						}
						// Each log line is the element caption followed by its shown value cut
						// down by limitLog.
						changes.append(el.getCaption()+a.a("")+ limitLog(el.getShowValue())+a.a(""));
					}
				}
			
				formData = data.doDelete(this.form, (WFRResultSet) rs, request, out, false, developmentMode);
			}
			if (changes != null && (this.form.getLogable() || log))
				autoLog.setValue(sys.getAccess().doLog(data.connection(), form, new Date(), 'E', htmli.getUser(), rs, changes, autoLog.getValue()));
			// The server rule runs only when doDelete returned form data.
			if (formData != null ) {
				formData.executeRule("");
			}
		} catch (Exception e) {
			// A rollback failure is logged on its own so the original exception is still the one
			// rethrown.
			try {
				if (transactionStarted) getConnection().rollbackTransaction();
			} catch (Exception e2) {
				logger.error(e2);
			}
			logger.error(htmli.getUser(), sys.getCode(), e);
			throw e;
		}
		if(transactionStarted) {
			getConnection().commitTransaction();
		}
		// Clearing elements makes createElements build fresh elements for the row now current.
		elements = null;
		createElements();
	}
	
	
	/**
	 * Initialises a form bound to a component. The result set is cached in WFRData under comID and
	 * reused while the stored filter for this form and component equals filter; otherwise the form
	 * SQL is searched again and the cache and stored filter are replaced. With reope true, the
	 * cached set is taken as it is.
	 */
	public void create(HTMLInterface htmli, WFRSystem sys, String id, String comID, WFRData data, PrintWriter out, Criteria filter, boolean reope, HttpServletRequest request) throws Exception  {
		debug = WFRConfig.config().getBoolean(a.a(""), a.a(""));
		
		this.comID = comID;
		this.htmli = htmli;
		this.id = id;
		this.sys = sys;
		this.data = data;
		this.out  = out;
		developmentMode = getHTMLInterface().getAccess() == AccessType.DEVELOPMENT;
		resources = Resources.getInstance(request);
		top = 0;
		left = 0;
		filterMode = true;
		// A null filter becomes the blank criteria, so later filter calls never see null.
		if (filter == null) {
			filter = Criteria.BLANK_CRITERIA;
		}
		this.filter = filter;
		form = sys.getForm(id, data.connection());
		verifySecurity();
		rs = data.getObjectResultSet(comID); 
		if(!reope) {
			if (rs == null || (rs != null && !data.getFormFilter(id + a.a("") + comID).equals(filter))) {
				rs = data.search(null, data.parseSystemParams(form.getSQL()), filter, filter.getJoinType(), false, form.getConnection(data.connection()), request);
				data.setFormFilter(id + a.a("") + comID, filter);
				data.setObjectResultSet(comID, rs);
			} else {
				rs = data.getObjectResultSet(comID);	  
			}
		}  
		// A cursor left after the last row is stepped back onto it; any failure here, including a
		// null rs, is ignored.
		try {
			if (rs.isAfterLast()) rs.previous();
		} catch (Exception e) {}
		search 			= new HTMLFormSearch(this, rs, sys, id, data, out, request);
		action 			= new HTMLAction(data, sys, this.form, rs, null);
		includeMode = data.isInInsert(rs);
		// Browse mode is left as it is unless inserting or the form allows neither alter nor
		// include.
		if (includeMode || !editable()) {
		    browseMode = false;
		}
		loadTime 		= System.currentTimeMillis()-tini;
	}
	
	

	/**
	 * Stores the request and passes it to the search helper and to existing elements; search must
	 * already exist.
	 */
	public void setHttpServletRequest(HttpServletRequest request) {
		this.request = request;
		search.setRequest(request);
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				elements.get(i).setHttpServletRequest(request);	
			}
		}
	}
	
	/**
	 * Root-manager-only and manager-only components are refused to users without that role; the
	 * type list applies only after both role checks pass.
	 */
	private boolean isAllowedComponent(WFRComponent com) {
		if (com.onlyRootManager() && !htmli.isRootManager()) {
			return false;
		} else if (com.onlyManager() && !htmli.isManager()) {
			return false;
		} else {
			return  (allowedComponents == null || allowedComponents.contains(com.getType()));
		}
	}

	public int getOffSetTop() {
		return top;
	}
	
	/**
	 * Writes every element's script and queues onload calls for those not removed by security;
	 * this must run before designOnload prints the queue.
	 */
	public void designJsComponents() throws Exception {
		createElements();
		for (int i = 0; i < elements.size(); i++) {
			HTMLElement el = elements.get(i);
			el.designJsComponent();
			if (!el.securityPermissionRemoveInvisibleFields()) addOnLoad(el);
		}
	}

	/**
	 * Each failing check throws the same denied-access exception: manager-only form,
	 * root-manager-only form, or a form permission that is not both visible and enabled.
	 */
	private void verifySecurity () throws Exception{
		if (form.onlyManager() && !htmli.isManager()) {
			throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS_FORM_PERMISSION);
		} else if (form.onlyRootManager() && !htmli.isRootManager()) {
			throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS_FORM_PERMISSION);
		} else if (!getFormPermission().getVisible() || !getFormPermission().getEnabled()) {
			throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS_FORM_PERMISSION);
		}
	}
	
	
	
	/**
	 * Starts a new row with field default values applied.
	 */
	public void include() throws Exception {
		include(true);
	}
	
	public void setTabLeft(int tabLeft) {
		this.tabLeft = tabLeft;
	}
	
	public void setHTMLInterface(HTMLInterface htmli) {
		this.htmli = htmli;
	}
	
	/**
	 * Same as create() with comID; see there for how the cached result set is chosen.
	 */
	public HTMLForm(HTMLInterface htmli, WFRSystem sys, String id, String comID, WFRData data, PrintWriter out, Criteria filter, boolean reope, HttpServletRequest request) throws Exception {
	   this.create(htmli, sys, id, comID, data, out, filter, reope, request);
	}

	public void cancelUpdates(boolean refresh) throws Exception {
		// Cancels with the given refresh flag and clear true, so a needed full refresh reloads the
		// whole set.
		cancelUpdates(refresh, true);
	}
	/**
	 * In debug mode the merge adds each script path to importPaths and no merged path is added;
	 * otherwise one merged file path, chosen by compress, is appended after any merge.
	 */
	public void mergeImports(String[] imports, List<String> importPaths, boolean compress) {
		if (!merged || debug)  doMergeImports(imports, importPaths, compress);
		if(!debug) {
			if(compress) {
				importPaths.add(JS.getPath(a.a("")));
			} else {
				importPaths.add(JS.getPath(a.a("")));
			}
		}
	}
	
	public void setHttpServletResponse(HttpServletResponse response) {
		this.response = response;
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				elements.get(i).setHttpServletResponse(response);	
			}
		}
	}
	
	
	public String getFormOpenCommand() {
		// The filter is passed as its string form, and mode -1 is used.
		return getFormOpenCommand(form, filter.toString());
	}
	
	public static String getFormOpenCommand(WFRForm form, String filter) {
		return getFormOpenCommand(form, filter, -1);
	}
	
	/**
	 * Merges the fixed script list with compression; passing null paths makes debug output print
	 * each import directly.
	 */
	public synchronized void doMergeImports() {
		String[] imports = {
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a("")
		};
		doMergeImports(imports, null, true);
	}

	
	/**
	 * Builds elements if needed, then looks the component up; components that were filtered out or
	 * that the factory did not handle return null.
	 */
	public HTMLElement getElementByCom(WFRComponent com) throws Exception {
		createElements();
		return (HTMLElement)elemsByCom.get(com);
	}

	/**
	 * Returns the form-level permission for the current user.
	 */
	private WFRAccessPermission  getPerm(String obj) throws Exception {
		return getFormPermission();
	}
	
	/**
	 * Deletes inside a transaction.
	 */
	public void delete(boolean log, Int autoLog, WFRForm form) throws Exception {
		delete(log, autoLog, form, true);
	}
	

	/**
	 * Copies each filter value into the current row; include() calls it after moving to the insert
	 * row, so filtered fields start with the filter's values. Nothing is written when there is no
	 * data.
	 */
	public void applyFilters () throws Exception {
		if(data.hasData(rs)) {
			Iterator it =  filter.getKeys();
			while (it.hasNext()) {
				String field = (String) it.next();
				String lastField=field;
				// A qualified key keeps only the text after the last occurrence of the separator,
				// since the row is updated by column name.
				if (lastField.indexOf(a.a("")) != -1) {
					lastField = lastField.substring(lastField.lastIndexOf(a.a(""))+1, lastField.length());
				}
				rs.updateObject(lastField, filter.getItem(field).value);
			}
		}
	}
	
	
	
	public void afterInsertClientMethod() throws Exception {
		out.println(a.a(""));		
		designExecuteRule("");
		out.println(a.a(""));
	}
	
	public void afterUpdateClientMethod() throws Exception {
		out.println(a.a(""));		
		designExecuteRule("");
		out.println(a.a(""));
	}
	
	/**
	 * Callers rely on rs being a CachedResultSet; any other set type makes this cast throw.
	 */
	public CachedResultSet getResultSet() {
		return (CachedResultSet)rs;
	}
	
	/**
	 * Child forms are stored only; nothing else shown here reads the list.
	 */
	public void addChild(HTMLForm f) {
		childs.add(f);
	}
	
	public void designTabComponents() throws Exception {
		createElements();
	}
	
	public void cancelUpdates() throws Exception {
		cancelUpdates(false);
	}
	
	/**
	 * Like designJsComponents(), but each visible element also gets a line combining ruleType with
	 * its component code.
	 */
	public void designJsComponents(String ruleType) throws Exception {
		createElements();
		for (int i = 0; i < elements.size(); i++) {
			HTMLElement el = elements.get(i);
			el.designJsComponent();
			
			if (!el.securityPermissionRemoveInvisibleFields()) {
				out.println(ruleType + a.a("") + el.getComponent().getCode() + a.a(""));
				addOnLoad(el);
			}
		}		
		
	}
	
	public void designImports() {
		designImports(true, true, true, false);
	}
	
	public void designReportImports() {
		designImports(true, true, true, true);
	}
	
	/**
	 * Chooses between importing every script and importing only what this form's elements depend
	 * on, according to the system setting.
	 */
	public void designImports(boolean imp, boolean rules, boolean ctrl, boolean report) {
		if (sys.importAllJSScripts()) {
			designImportFull(imp, rules, ctrl, report);
		} else {
			designImportLight(imp, rules, ctrl, report);
		}
	}
	
	/**
	 * Writes the main import, the rule scripts only when the form's rule manager has a JS file,
	 * the language resource file when one exists, and the shared merged scripts.
	 */
	public void designImportFull(boolean imp, boolean rules, boolean ctrl, boolean report) {
		if (imp) out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
		
		
		if (rules) {		
			if (form.getRuleJSManager() != null && form.getRuleJSManager().hasJsFile()) {
				out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
				out.println(a.a("") + sys.getFlowMethodsManager().getRulesFunctionsName() + a.a(""));
				out.println(a.a("") + form.getRuleJSManager().getJsName() + a.a(""));
			}
		}
			
		
		String resourceFileImport = resources.getI18NFilePath();
		if(resourceFileImport.length() > 0) {
			out.println(a.a("") + resourceFileImport + a.a(""));
		}
		
		if (ctrl) {
			mergeImports();
		}
	}
	
	/**
	 * Requires elements to be built when the system does not import all scripts, since the grid
	 * check walks the element list; design() calls createElements first.
	 */
	public void designCss() {
		out.println(a.a("") + htmli.getSkin().getCss() + a.a(""));
		// Extra import when all scripts are imported or the form contains a grid
		boolean extraImport = sys.importAllJSScripts();
		if (!extraImport) {
			for (Iterator it = elements.iterator(); it.hasNext();) {
				if (it.next() instanceof HTMLGrid) {
					extraImport = true;
					break;
				}
			}
		}
		if (extraImport) {
			out.println(a.a(""));
		}
	}
	
	
	/**
	 * Like designJsComponents(String) but passes deferred to each element.
	 */
	public void designJsComponents(String ruleType, boolean deferred) throws Exception {
		createElements();
		for (int i = 0; i < elements.size(); i++) {
			HTMLElement el = elements.get(i);
			el.designJsComponent(deferred);
			
			if (!el.securityPermissionRemoveInvisibleFields()) {
				out.println(ruleType + a.a("") + el.getComponent().getCode() + a.a(""));
				addOnLoad(el);
			}
			
		}
	}
	
	/**
	 * Writes the tab container script: computes tab offset and area size, prints each non-search
	 * tab with its elements' script, and adds the search tab when the form allows it.
	 */
	protected void designJsTabs () throws Exception {
		
		createElements();
		boolean hasTabs = form.getProperty(ComponentProperty.ABAS).equalsIgnoreCase(a.a(""));
		
		// When the navigation property matches, the tab area moves to 3; otherwise having tabs
		// adds 20 to the current tabTop, so each call on such a form adds 20 again.
		if (form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a(""))) {
			tabTop = 3;
		} else {
			if (hasTabs)  {
				tabTop += 20;
			}
		}
		
		// The width given here is the form width minus 174; an 800-pixel form gives 626.
		out.println(a.a("") + (form.getWidth() - 174)  + a.a(""));
		if (form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a(""))) {
			out.println(a.a(""));
			out.println(a.a(""));
		}
		
		out.println(a.a(""));
		out.print(a.a("") + form.getSystem().getCode() + a.a("") + form.getCode() + a.a(""));
		
		// The area is at least the components' minimum width; an 800-wide form with tabLeft 0 and
		// a minimum of 600 gets 800 - 0 - 5 = 795, while a minimum of 900 keeps 900.
		int comWidth = form.getComponentsMinAreaWidth();
		if ((form.getWidth() - tabLeft -5) > comWidth) {
			comWidth = form.getWidth() - tabLeft -5;
		}
		// Height follows the same rule: a 600-high form with tabTop 62 and a minimum of 400 gets
		// 600 - 62 - 3 = 535.
		int comHeight = form.getComponentsMinAreaHeight();
		if ((form.getHeight() - tabTop - 3) > comHeight) {
			comHeight = form.getHeight() - tabTop - 3;
		}
		
		out.println(tabLeft + a.a("") + tabTop + a.a("") + comWidth + a.a("") + comHeight + a.a("") + hasTabs + a.a(""));
		if (hasTabs) {
			out.print(a.a(""));
		}

		if (form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a(""))) {
			out.println(a.a(""));
		}
		// The image is set by design() before this method runs; with no image, the form colour is
		// used when present.
		if (image.length() > 0) {
			out.println(a.a(""));
		} else {
			if (form.getColor() != null) {
				out.println(a.a("") + form.getColor() + a.a(""));
			}
		}
		out.println(a.a(""));
		
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		// canNavigate returns true, so the search-tab branch depends only on the other conditions.
		boolean canMove = canNavigate();
		
		Iterator it = form.getSortedtabs().iterator();
		
		while (it.hasNext()) {
			
			WFRTab tab = (WFRTab)it.next();
			
			if (!tab.isSearchTab()) {		
				
				String tabName = Functions.translate(tab.getName() , form, sys.getApplicationResources());
				
				out.println(a.a("") + Functions.stringToJs(tabName) + a.a(""));
				
				
				// Same key format as in createElements, so each tab finds the elements built for
				// it.
				List tabElements = tabs.get(a.a("") + tab.hashCode()); 
				
				for (Iterator it2 = tabElements.iterator(); it2.hasNext();) {
				
					HTMLElement el = ((HTMLElement)it2.next());
					
					el.designJsComponent();
					
					// Onload calls are queued here as well, for elements shown inside tabs.
					addOnLoad(el);
					
				}
				
			} else if (canMove && !hasTabs && !form.getProperty(ComponentProperty.ABA_LOCALIZAR).equalsIgnoreCase(a.a("")) && form.getSQL().trim().length() > 0) {
			
				out.print(a.a("") + sys.getCode() + a.a("") + form.getCode() + a.a("") + form.getWidth() + a.a(""));
				out.println(form.getHeight() + a.a(""));
				String text = a.a("");
				out.println(a.a("") + Functions.stringToJs(resources.getString(ExceptionMessage.LABEL_FIND)) + 
				a.a("") + text + a.a(""));
			
				out.println(a.a(""));
			
				// An extra line is printed when the enter-as-search property matches and no filter
				// is active.
				if (form.getProperty(ComponentProperty.ENTRAR_COMO_PESQUISA).equalsIgnoreCase("") && filter.size() == 0) {
					out.println(a.a(""));
				}
			}
		}
		out.println(a.a(""));				
	}
	
	
	
	public HTMLAction getAction() {
		return action;
	}

	/**
	 * For each execute-rule action of this event type that runs on the client, prints a call
	 * naming the system, the form and the reduced rule name, with arguments built from the
	 * action's parameter lines, wrapped in before and after.
	 */
	public void designExecuteRule(String ruleType, String before, String after) throws Exception {
		List ruleActions = null;
		if ((ruleActions = form.getActions(ruleType)) != null) {
			Iterator it = ruleActions.iterator();
			while (it.hasNext()) {
				WFRAction action = (WFRAction) it.next(); 
				if (action.getCode() == ActionType.EXECUTE_RULE.getCode()) {
					String fName = action.getParam(a.a(""));
					// An explicit JS parameter decides; without one, the form's rule manager
					// decides from the rule name.
					boolean isJsRule = true;
					String jsParam = action.getParam(a.a(""));
					if (jsParam != null && jsParam.length() > 0) {
						isJsRule = jsParam.equals("");
					} else {
						isJsRule = form.getRuleJSManager().isJSRule(fName);
					}
					if(isJsRule) {
						// The action's parameter text is split on line breaks, one argument per
						// line.
						List lines = Functions.stringToList(action.getParam(a.a("")), "\n", a.a(""));
						StringBuilder sb = new StringBuilder();
						sb.append("");
						
						for (Iterator itLines = lines.iterator(); itLines.hasNext();) {
							String line = (String) itLines.next();
							
							// Patterns are tried in order: a literal becomes an escaped string, a
							// non-DB-aware name becomes that component's code, a field becomes the
							// code of its first component; a name or field that resolves to
							// nothing gets a fixed placeholder.
							Matcher literalMatcher = literalPattern.matcher(line);
							if(literalMatcher.find()) {
								sb.append(a.a("")).append(Functions.stringToJs(literalMatcher.group(1))).append(a.a("")); 
							} else {
								Matcher fieldNoDBAwareMatcher = fieldNoDBAwarePattern.matcher(line);
								
								if(fieldNoDBAwareMatcher.find()) {
									
									String name = fieldNoDBAwareMatcher.group(1);
									WFRComponent component = form.getComponentByName(name);
									
									if (component != null) {
										sb.append(component.getCode());
									} else {
										sb.append(a.a(""));
									}
									
								} else {
									Matcher fieldMatcher = fieldPattern.matcher(line);
									if(fieldMatcher.find()) {
										String field = fieldMatcher.group(1);
										List components = null;							
										if (field.length() > 0) {
											components = form.getComponentsByField2(field);
											if (components != null && !components.isEmpty() && components.get(0) != null) { 
												sb.append(((WFRComponent)components.get(0)).getCode());
											} else {
												sb.append(a.a(""));
											}
										} else {
											sb.append(a.a(""));
										}
									}
								}
							}
							// The separator goes only between arguments, not after the last.
							if(itLines.hasNext()) {
								sb.append(a.a(""));
							}
						}
						sb.append(a.a(""));
						
						out.println(before
								+ a.a("") + sys.getCode() + a.a("") + form.getCode() + a.a("") + RulesFunctions.reduceVariable(fName, false)	+ a.a("") + sb + a.a("") 			
								+ after);
					}
				}
			}
		}
	}
	
	/**
	 * The result of rs.next() is returned, but elements are told to move even when it is false.
	 */
	public boolean next() throws Exception {
		boolean ok = rs.next();
		createElements();
		for (Iterator it = elements.iterator(); it.hasNext();) {
			((HTMLElement)it.next()).next();
		}
		
		return ok;
	}
	
	/**
	 * Joins the current row's primary key values with a separator in key order; an insert row or
	 * empty set gives an empty string. A null or unreadable key contributes an empty value, so two
	 * keys with the second null give the first value, the separator and nothing.
	 */
	private String primaryKeys() throws Exception {
		List keys =  form.getPrimaryKeys();
		String ret = "";
		
		if (data.hasData(rs) && !data.isInInsert(rs)) {
			for (int i = 0; i < keys.size(); i++) {
				if (ret.length() > 0) ret += a.a("");
				String keyValue = "";
				try {
					if (rs.getString(keys.get(i).toString()) != null) keyValue = rs.getString(keys.get(i).toString());
				} catch (Exception e) {}
				ret += keyValue;
			}
		}
		return ret;
	}
	
	
	/**
	 * Completes a request. A save that asked for refresh first cancels pending changes with
	 * reordering, and a save of an insert with include on opens a new insert row; then owned
	 * elements end and a pending update is written.
	 */
	public void end()  throws Exception {
		createElements();
		
		if (refreshData) {
			cancelUpdates(true);
			if (include) {
				include();
			}
		}
		for (int i = 0; i < elements.size(); i++) {
			if (own(elements.get(i)))	elements.get(i).end();
		}
		if(update) {
			rs.updateRow();
		}
	}
	
	/**
	 * Collects, without duplicates, the simple class names of all elements, descending into the
	 * creation forms of editable grids and of detail panels; designImportLight turns these names
	 * into script imports.
	 */
	private void setComponentDependences(List<HTMLElement> elements, List<String> components) throws Exception {
		if (elements != null) {
			for (Iterator it = elements.iterator(); it.hasNext();) {
				HTMLElement el = (HTMLElement)it.next();
				if (el instanceof HTMLGrid) {
					HTMLGrid grid = (HTMLGrid) el;
					if (grid.isEditable()) {
						HTMLForm creationForm = grid.getCreationForm();
						creationForm.createElements();
						setComponentDependences(creationForm.getElements(), components);
					}
				} else if (el instanceof HTMLDetailPanel) {
				    HTMLDetailPanel detailPanel = (HTMLDetailPanel) el;
				    // The panel is initialised before its creation form is read.
				    detailPanel.init();
				    HTMLForm creationForm = detailPanel.getCreationForm();
					creationForm.createElements();
					setComponentDependences(creationForm.getElements(), components);
				}
				String className = el.getClass().getSimpleName();
				if (!components.contains(className)) components.add(className);
			}
		}
	}
	
	
	
	
	/**
	 * Merges the given script files into one file, guarded by a class-wide lock so concurrent
	 * requests do not merge at once. The merged flag is checked again inside the lock, so two
	 * callers that both saw it false merge only once. In debug mode each file is emitted
	 * separately and no merge is done.
	 */
	public void doMergeImports(String[] imports, List<String> importPaths, boolean compress) {
		synchronized (HTMLForm.class) {
			if (!merged || debug) {
				List impList = new ArrayList();
				for (int i = 0; i < imports.length; i++) {
					impList.add(imports[i]);
					if (debug) {
						// With no path list the import is printed directly; otherwise its path is
						// collected for the caller to print.
						if (importPaths == null) {
							out.println(a.a("") + JS.getPath(a.a("") + imports[i]) + a.a(""));	
						} else {
							importPaths.add(JS.getPath(a.a("") + imports[i]));
						}
					}
				}
		
		
				try {
					if (!debug) {
						// The file type is chosen by compress; the hash for that file is reloaded
						// after merging.
						String tipo = a.a("");
						if (!compress) {
							tipo = a.a("");
						}
						MergeFiles.merge(WFRConfig.dir() + a.a(""), impList, tipo);
						JS.reloadHash(a.a("") + tipo);
						// Merged becomes true only after both merge and hash reload finish; a
						// failure leaves it false so the next call tries again.
						merged = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}		
		}
	}
	
	/**
	 * Saves with include on, no forced log, log code -1, in a transaction, with refresh.
	 */
	public int postUpdates() throws Exception {
		return postUpdates(true, false, -1, null, true, true);
	}
	
	/**
	 * Saves the current row: an insert row goes through doInclude and returns 2, any other row
	 * goes through doUpdate and returns 1. Then the log is written, owned elements post their own
	 * data, the after-save server rule runs, and the transaction commits. Any exception runs
	 * error(), which rolls back, and is rethrown.
	 */
	public int  postUpdates(boolean include, boolean log, int logID, WFRForm form, boolean useTransaction, boolean refresh) throws Exception {
		verifySecurity();
		int ret = 0;
		// Flags from a previous save are cleared before anything can fail.
		this.include = false; 
		inserted = false;
		refreshData = refresh;
		if (form == null) form = this.form;
		type = ' ';
		transactionStarted = false;
		
		if(useTransaction) {
			getConnection().startTransaction();
			transactionStarted = true;
		}
		
		// The refresh mode is set before saving, so a later cancelUpdates re-reads only the
		// current row.
		data.getResultSetProperties(rs).setRefreshMode(REFRESH_CURRENT);
		
		WFRFormData formData = null;
		try {
			if (data.isInInsert(rs)) {
				type = 'I';
				this.include = include;
				formData = data.doInclude(this.form, (WFRResultSet)rs, request, out, developmentMode);
				inserted = true;
				ret = 2;
			} else {
				type = 'A';
				ret = 1;
				formData = data.doUpdate(this.form, (WFRResultSet)rs, request, out, developmentMode);
				update = true;
			}
			includeMode = false;
			createElements();
			
			// For an update, only changed elements are logged with old and new value; for an
			// insert, every element bound to a field is logged with its value.
			StringBuffer changes = new StringBuffer();
			
			for (int i = 0; i < elements.size(); i++) {
				HTMLElement el = elements.get(i);
				if (type == 'A') {
					if (el.changed()) {
						if (changes.length() > 0) {
							changes.append("\n");
						}
						changes.append(el.getCaption()+a.a("")+ limitLog(el.getOldShowValue())+a.a("")+ limitLog(el.getShowValue()));
					}
				} else if (type == 'I' && el.getField().length() > 0) {
					if (changes.length() > 0) {
						changes.append("\n");
					}
					changes.append(el.getCaption()+a.a("")+limitLog(el.getShowValue()));
				}
			}
			// logged turns true whenever logging applies, even for an update with no changes,
			// where no new entry is written and newLogCode keeps the passed logID.
			boolean logged = false;
			int newLogCode = logID;
			if (this.form.getLogable() || log) {
				if (type == 'I' || ((WFRResultSet)rs).changed()) {
					newLogCode = sys.getAccess().doLog(data.connection(), form, new Date(), type, htmli.getUser(), rs, changes, newLogCode);
				}
				logged = true;
			}
			
			for (int i = 0; i <  elements.size(); i++) {
				// Owned elements receive the log state and code so their own saves can attach to
				// the same entry.
				if (own(elements.get(i))) elements.get(i).post(include, logged, newLogCode, form);
			}
			
			if (type == 'I') {
				formData.executeRule("");
			} else if (type == 'A') {
				formData.executeRule("");
			}
			// A cached set also gets the change written with updateRow.
			if (((CachedResultSet)rs).isCached()) rs.updateRow();
		} catch (Exception e) {
			error();
			logger.error(htmli.getUser(), this.sys.getCode(), e);
			throw e;
		}
		
		if(transactionStarted) {
			getConnection().commitTransaction();
		}
		return ret;
	}
	
	/**
	 * In permission access the answer is true; otherwise the form permission must be visible,
	 * enabled and not read-only.
	 */
	public boolean getShowPerm(String rule) throws Exception {
		boolean ret = true;
		if (htmli.getAccess() != AccessType.PERMISSION) {
			WFRAccessPermission perm = getPerm(rule);
		
			ret = perm.getVisible()&& !perm.getReadOnly() && perm.getEnabled();
		}
		
		return ret;
	}
	
	
	/**
	 * Re-reads the current row by primary key; when that fails, a message is printed if data
	 * remains and the whole set is reloaded.
	 */
	public void refreshRow() throws Exception {
		if (!((CachedResultSet)rs).refreshRow(form.getPrimaryKeys(), data, form.getSQL(), request)) {
			if (data.hasData(rs)) {
				out.println(a.a("") + Functions.stringToJs(resources.getString(ExceptionMessage.INFO_DELETED_RECORD_UPDATED_FORM)) + a.a(""));
			}
			setResultSet(data.refreshData(form.getCode()+ "", (WFRResultSet)rs));
		}
	}
	
	public void setAllowedComponets(List allowedComponents) {
		this.allowedComponents = allowedComponents; 
	} 
	
	
	public void beforeDeleteClientMethod() throws Exception {
		out.println(a.a(""));		
		designExecuteRule("");
		out.println(a.a(""));
	}
	
	/**
	 * Returns true.
	 */
	private boolean canNavigate() {
		return true;
	}
	
	public void designExecuteRule(String ruleType) throws Exception {
		designExecuteRule(ruleType, "", "\n");
	}
	
	/**
	 * Requires createElements to have run; elemsByName is null before that.
	 */
	public HTMLElement getElementByName(String name) {
		return (HTMLElement)elemsByName.get(name);
	}

	/**
	 * Fills form data from the current row and runs the form's rules of the given type; failures
	 * are formatted into the output instead of being thrown.
	 */
	public void executeRule(String ruleType) throws Exception {
		try{
			WFRFormData formData = new WFRFormData((WFRResultSet)rs, request, form, data, out);
			formData.fill(getResultSet(), false, true);
			htmli.executeRule(form, ruleType, formData, new InnerPrintWriter(out), request, response);
		} catch(Exception e) {
			Functions.formatFinalException(e, new InnerPrintWriter(out), response, resources, form, sys.getApplicationResources());
		}
	}
	
	
	/**
	 * Writes the page's client hooks: the six before and after save and delete rule wrappers, the
	 * form's JS statements, the primary keys, row, skin directory and mode flags, and the rule
	 * calls when the form has JS statements.
	 */
	public void prepareComponents() throws Exception {
		
		createElements();
		out.println("");
		out.println(a.a(""));
		beforeUpdateClientMethod();
		beforeInsertClientMethod();
		beforeDeleteClientMethod();
		afterUpdateClientMethod();
		afterInsertClientMethod();
		afterDeleteClientMethod();
		out.println(a.a(""));
		
		List<String> rules = action.getAction(a.a(""), WFRAvailableRuleType.JS); 
		
		Iterator it = rules.iterator();
		while (it.hasNext()) {
			String statement = (String) it.next(); 
			out.println("  " + statement +  a.a("") );			
		} 
		
		out.println(a.a(""));
		out.println(a.a("") + Functions.stringToJs(primaryKeys()) + a.a(""));
		out.println(a.a("") + getRow() + a.a(""));
		out.println(a.a("") + htmli.getSkin().getDir() + a.a(""));
		
		out.println(a.a("") + data.hasData(rs) + a.a(""));
		out.println(a.a("") + filterMode + a.a(""));
		out.println(a.a("") + data.isInEdit(rs) + a.a(""));
		out.println(a.a("") + data.isInInsert(rs) + a.a(""));
		
		List jsStatements = action.getAction(a.a(""), WFRAvailableRuleType.JS); 
		if(jsStatements.size() > 0) {
			designExecuteRule(a.a(""), a.a(""), a.a(""));
		}
		out.println(a.a(""));
		out.println("");
		
	}
	
	/**
	 * Prints whether first, previous, next and last moves are possible, followed by data and
	 * filter flags.
	 */
	public void printNavigation() throws Exception {
		WFRNavigation navigation = new WFRNavigation(rs, data);
		out.println(a.a("") + navigation.hasFirst() + a.a(""));
		out.println(a.a("") + navigation.hasPrev() + a.a(""));
		out.println(a.a("") + navigation.hasNext() + a.a(""));
		out.println(a.a("") + navigation.hasLast() + a.a(""));
		out.println(a.a("") + data.hasData(rs) + a.a(""));
		out.println(a.a("") + data.hasData(rs) + a.a(""));
		out.println(a.a("") + filterMode + a.a(""));
	}
	
	public void previous() throws Exception {
		rs.previous();
		createElements();
		for (Iterator it = elements.iterator(); it.hasNext();) {
			((HTMLElement)it.next()).previous();
		}
	}
	
	public void setOffSetTop(int top) {
		this.top = top;
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				elements.get(i).setOffSetTop(top);
			}	
		}
	} 
	
	public void setOffSetLeft(int left) {
		this.left = left;
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				elements.get(i).setOffSetLeft(left);
			}	
		}
	} 
	
	/**
	 * Forwards to WFRData with this form and its current result set.
	 */
	public void writeDigitalToStream(String field, String code, byte[] bytes, String extension, boolean insertable) throws Exception {
		data.writeDigitalToStream(field, code, bytes, extension, insertable, form, rs);
	}
	
	public int getTabLeft() {
		return tabLeft;
	}
	
	public void first() throws Exception {
		rs.first();
		createElements();
		for (Iterator it = elements.iterator(); it.hasNext();) {
			((HTMLElement)it.next()).first();
		}
	}
	
	/**
	 * Leaves edit or insert mode and restores row state according to the refresh mode chosen by
	 * the last operation, then tells each element to cancel and reloads data when needed. With
	 * clear, a needed reload covers the whole set; without it, only the row or cached component
	 * set.
	 */
	public void cancelUpdates(boolean order, boolean clear) throws Exception {
		ResultSetProperties prop = data.getResultSetProperties(rs);
		
		// After an insert into an uncached set, the new row is added locally; if that fails, the
		// whole set must be refreshed.
		if (!((CachedResultSet)rs).isCached() && inserted) {
			if (((CachedResultSet)rs).insertRow(form.getPrimaryKeys(), data, form.getSQL())) {
				prop.setRefreshMode(REFRESH_CURRENT);
			} else {
				prop.setRefreshMode(REFRESH_ALL);
			}
			
		}
		
		boolean refresh = false;
		// REFRESH_ALL reloads an uncached set and just returns to the current row for a cached
		// one; REFRESH_CURRENT re-reads the row and falls back to a reload; REFRESH_NONE rolls
		// back images and row changes in place; REFRESH_CACHED only returns to the current row.
		if(prop.getRefreshMode() == REFRESH_ALL){
			if (!((CachedResultSet)rs).isCached()) {
				refresh = true;
			} else {
				rs.moveToCurrentRow();
			}
			
		} else if (prop.getRefreshMode() == REFRESH_CURRENT){
			rs.moveToCurrentRow();
			if (!((CachedResultSet)rs).refreshRow(form.getPrimaryKeys(), data, form.getSQL(), request)) refresh = true;
			
		} else if (prop.getRefreshMode() == REFRESH_NONE){
			// Images are rolled back before row updates are cancelled, while the result set still
			// holds the edited values.
			data.rollBackImages(form, rs);
			rs.moveToCurrentRow();
			rs.cancelRowUpdates();
			if (order) {
				((CachedResultSet)rs).refreshRow(form.getPrimaryKeys(), data, form.getSQL(), request);
			}
			
		} else if (prop.getRefreshMode() == REFRESH_CACHED){
			rs.moveToCurrentRow();
		}	
		
		// Modes are reset before elements cancel, so elements see browse mode.
		prop.setMode(BROWSE_MODE);
		editMode = false;
		includeMode = false;
		createElements();
		for (int i = 0; i < elements.size(); i++) elements.get(i).cancel();
		if(refresh) {
			if(clear) {
				refreshAll();
			} else {
				refreshPK();
			}
		}

		browseMode = true;
		
	}
	
	public boolean isFilterMode() {
		return filterMode;
	}
	
	
	public void beforeInsertClientMethod() throws Exception {
		out.println(a.a(""));		
		designExecuteRule("");
		out.println(a.a(""));
	}
	
	protected void designJsMakerController() throws Exception {
		out.println(a.a("") + sys.getCode() + a.a("") + form.getCode() + a.a(""));
	}
	
	public HTMLFormSearch getSearch() {
		return search;
	}
	
	public List getErrors() {
		List  ret = new ArrayList();
		ret.addAll(form.getErrors());
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				ret.addAll(elements.get(i).getErrors());
			}
		}
		return ret;
	}
	
	
	/**
	 * Initialises a form by id with a filter. When load is true, a set is loaded for filter unless
	 * overwriteResultSet is false and the stored filter already equals it, in which case the
	 * stored set is taken; when load is false, rs stays null and search and action are not created
	 * here.
	 */
	public void create(HTMLInterface htmli, WFRSystem sys, String id, WFRData data, PrintWriter out, Criteria filter, boolean showMenu, boolean load, boolean overwriteResultSet, HttpServletRequest request)  throws Exception {
		debug = WFRConfig.config().getBoolean(a.a(""), a.a(""));
		
		this.htmli 		= htmli;
		this.id 		= id;
		this.sys 		= sys;
		this.data 		= data;
		this.out 		= out;
		this.showMenu 	= showMenu;
		developmentMode = getHTMLInterface().getAccess() == AccessType.DEVELOPMENT;
		resources = Resources.getInstance(request);
		top 			= 0;
		
		left 			= 0;
		filterMode 		= true;
		if (filter == null) {
			// A null filter becomes the blank criteria, so the equals check below and later filter
			// use never see null.
			filter = Criteria.BLANK_CRITERIA;
		}
		this.filter     = filter;
		form 		= sys.getForm(id, data.connection());
		verifySecurity();
		defineInvisibleFields(request);
		
		
		rs = null;
		if(load) {
			if (!overwriteResultSet) {
				if (!data.getFormFilter(form.getCodeStr()).equals(filter)) {
			    	rs = data.getFormResultSet(form, filter, request);
				} else {
					rs = data.getFormResultSet(form.getCodeStr(), request);
				}
			} else {
				rs = data.getFormResultSet(form, filter, request);
			}
			try {
				// A cursor left after the last row is stepped back onto it; failures are ignored.
				if (rs.isAfterLast()) rs.previous();
			} catch (Exception e) {}
			search = new HTMLFormSearch(this, rs, sys, id, data, out, request);
			action = new HTMLAction(data, sys, form, rs, null);
		}
		
		includeMode   = data.isInInsert(rs);
		editMode      = data.isInEdit(rs);
		wasIncludeMode = includeMode; 
		wasEditMode   = editMode;
		if (includeMode || !editable()) {
		    browseMode = false;
		}
		loadTime = System.currentTimeMillis()-tini;
	} 
	
	public List<HTMLElement> getElements() {
		return elements;
	}
	
	public List getEditableElements() {
		return edtelements;
	}


	public String getURL() {
		return url;
	}
	
	/**
	 * Prints imports in this order: main script, language file, rule scripts (not for reports),
	 * default or report scripts through the merge step, then one import per element class that
	 * WFRLoader reports as a dependency.
	 */
	public void designImportLight(boolean imp, boolean rules, boolean ctrl, boolean report) {
		List imports = new ArrayList();
		
		if (imp) {
			imports.add(JS.getPath(a.a("")));
		}
		
		String resourceFileImport = resources.getI18NFilePath();
		
		if(resourceFileImport.length() > 0) {
			imports.add(resourceFileImport);
		}
		
		if (!report) {
			imports.add(JS.getPath(a.a("")));
			imports.add(sys.getFlowMethodsManager().getRulesFunctionsName());
			imports.add(form.getRuleJSManager().getJsName());
		}
		
		if (ctrl) {
			try {
				// Element creation failures are logged and rendering continues with whatever
				// elements exist.
				createElements();
			} catch (Exception e) {
				logger.error(htmli.getUser(), sys.getCode(), e);
			}
			if (!report) {
				// The list already holds earlier paths, so merge results are appended after them
				// and printed together.
				mergeImports(DEFAULT_FORM_JS_IMPORT, imports, false);
			} else {
				mergeImports(DEFAULT_REPORT_JS_IMPORT, imports, false);
			}
			
			for (Iterator importsIT = imports.iterator(); importsIT.hasNext();) {
				String importPath = (String) importsIT.next();				
				out.println(a.a("") + importPath + a.a(""));
			}
			
			List dependences = new ArrayList();
			
			// Reports add a fixed dependency before the element classes are collected.
			if (report) {
				dependences.add(a.a(""));
			}
			
			try {
				setComponentDependences(elements, dependences);
			} catch (Exception e) {
				logger.error(htmli.getUser(), sys.getCode(), e);
			}
			
			dependences = WFRLoader.getComponentDependences(dependences);
			
			for (Iterator depIT = dependences.iterator(); depIT.hasNext();) {
				String element = (String) depIT.next();
				out.println(a.a("") + JS.getPath(a.a("") + element + a.a("")) + a.a(""));
			}
		}
	}

	/**
	 * True when the element's component belongs to this form; only such elements end, post, fail
	 * or finish deletes through this form.
	 */
	private boolean own(Object o) {
		return ((HTMLElement)o).getComponent().getForm() == form;
	}
	
	/**
	 * Accepts input-type elements and detail panels that are not read-only.
	 */
	private boolean permit(HTMLElement el) throws Exception {
		return !el.isReadOnly() && (el instanceof HTMLEdit || el instanceof HTMLComboBox || el instanceof HTMLLookup
				|| el instanceof HTMLCheckbox || el instanceof HTMLMemo || el instanceof HTMLRadioGroup
				|| el instanceof HTMLDetailPanel);
	}
	
	/**
	 * Reads a parameter with component names split by a separator and marks each one found on the
	 * form as invisible; unknown names are skipped.
	 */
	private void defineInvisibleFields(HttpServletRequest request) {
		if (request.getParameter(a.a("")) != null) {
			String[] names = request.getParameter(a.a("")).split(a.a(""));
			for (int i = 0; i < names.length; i++) {
				WFRComponent com = form.getComponent(names[i]);
				if (com != null) {
					form.addInvisibleComponent(com);
				}
			}
		}
	}
	
	/**
	 * Writes the onload script: phase-specific lines, the system and form JS actions, server
	 * rules, collected errors, queued onload calls and the JS actions of the second rule type.
	 */
	public void designOnload() throws Exception {
		out.println(a.a(""));
		String sphase = request.getParameter(a.a(""));
		sphase = sphase == null ? "" : sphase;
		// A missing or empty phase parameter counts as 0 and prints nothing extra; a non-numeric
		// value throws NumberFormatException.
		switch (sphase.length() == 0 ? 0 : Integer.parseInt(sphase)) {
			case 1:{
					out.println(a.a(""));
					break;
				   }
			case 2:{
					out.println(a.a(""));
					break;
				   }
			case 99:{
					out.println(a.a(""));
					break;
				   }
			default:
					break;
		}

		// System-level onload actions are added only on the system's main form when the request
		// parameter parses as true.
		if (getWFRForm().isSystemMainForm()) {
			boolean systemParam = Boolean.valueOf(request.getParameter(a.a("")));

			if (systemParam) {
				HTMLAction systemAction = new HTMLAction(data, sys, sys, null, null);
				List smActions = systemAction.getAction(a.a(""), WFRAvailableRuleType.JS);
				if (!smActions.isEmpty()) {
					out.println(a.a(""));
					for (Iterator itActions = smActions.iterator(); itActions.hasNext();) {
						out.println("  " + itActions.next() + a.a(""));
					}
				}
			}
		}
		
		List formActions = action.getAction(a.a(""), WFRAvailableRuleType.JS); 
		if (!formActions.isEmpty()) {
			out.println(a.a(""));
			for (Iterator it = formActions.iterator(); it.hasNext();) {
				out.println("  " + it.next() + a.a(""));
			}
		}

		if(getWFRForm().isSystemMainForm() && Boolean.valueOf(request.getParameter(a.a("")))) {
			// The system rule runs only when this form's code equals the system's configured form
			// code; a non-numeric property throws NumberFormatException.
			int code = Integer.parseInt(sys.getProperty(ComponentProperty.CODIGO_FORM));
			if(getWFRForm().getCode() == code) {
				htmli.executeRule(sys, a.a(""), new WFRFormData(), new InnerPrintWriter(out), request, response);
			}		
		}

		executeRule(a.a(""));
		
		executeRule(a.a(""));

		if (htmli.isDevelopmentMode()) {
			out.println(a.a("") + Functions.stringToJs(resources.getString(ExceptionMessage.LABEL_LOAD_TIME)) + a.a(""));		
			out.println(a.a(""));
		}
		
		out.println(a.a(""));
		
		// Errors come from the form, each of its sub forms and each element.
		List errors = new ArrayList();
		errors.addAll(form.getErrors());
		
		for (int i = 0; i < form.getSubForms().size(); i++) {
			WFRForm subForm = form.getSubForms().get(i);
			errors.addAll(subForm.getErrors());
		}
		
		for (int i = 0; i < elements.size(); i++) {
			errors.addAll(elements.get(i).getErrors());
		}
		String error = "";
		
		
		out.println(a.a(""));
		for (Iterator it = errors.iterator(); it.hasNext();) {
			Object errorObj = it.next();
			if (errorObj instanceof HTMLError) {
				HTMLError htmlError = (HTMLError) errorObj;
				error = "  " + Functions.getInteractionErrorMessage(htmlError, resources);	
				out.println(error);
				
			} else {
				error = "  " + Functions.getInteractionErrorMessage(errorObj.toString());
				out.println(error);
			}
		}
		out.println(a.a(""));
		out.println(a.a(""));
		
		if (errors.size() > 0) {
			out.println(a.a(""));
		}
		// The queued calls were filled by designJsComponents and designJsTabs, so those must run
		// before this method.
		for (Iterator it = onLoad.iterator(); it.hasNext();) {
			String next = (String) it.next();
			out.println("  " + next +a.a(""));
		}
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		
		// The rule type is switched for this one lookup and then restored to the default, so later
		// calls to action are not affected.
		action.setExecuteRuleType(1);
		List fsActions = action.getAction(a.a("")); 
		if (!fsActions.isEmpty()) {
			out.println(a.a(""));
			for (Iterator itFsActions = fsActions.iterator(); itFsActions.hasNext();) {
				out.println("  " + itFsActions.next() + a.a(""));
			}
		}
		action.setExecuteRuleTypeAsDefault();
		
		if (getWFRForm().isSystemMainForm() && Boolean.valueOf(request.getParameter(a.a("")))) {
			HTMLAction systemAction = new HTMLAction(data, sys, sys, null, null);
			systemAction.setExecuteRuleType(1);
			List smFsActions = systemAction.getAction(a.a(""));
			if (!smFsActions.isEmpty()) {
	        	out.println(a.a(""));
				for (Iterator itFsActions = smFsActions.iterator(); itFsActions.hasNext();) {
					out.println("  " +itFsActions.next() +a.a(""));
				}
			}
			systemAction.setExecuteRuleTypeAsDefault();		
		}
		out.println(a.a(""));
	}
	
	/**
	 * Merges the fixed list if needed and, outside debug mode, prints the merged file import.
	 */
	public void mergeImports() {
		if (!merged || debug) doMergeImports();
		if(!debug) {
			out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
		}
	}
	


	public void setFilterMode(boolean b) {
		filterMode = b;
	}
	
	public void setAccess(AccessType access) throws Exception {
		this.access = access;
	}
	
	public void setBrowseMode(boolean browseMode) {
		this.browseMode = browseMode;
	}
	
	/**
	 * Returns -1 when no result set is loaded.
	 */
	public int getRow() throws Exception {
		int row = -1;
		if (rs != null) {
			row = rs.getRow();
		}
		return row;
	}
	
	public static String getFormOpenCommand(WFRForm form, String filter, int mode) {
		return getFormOpenCommand(form, filter, mode, false);
	}
	
	/**
	 * Puts the form and its elements into edit mode after a security check; a missing properties
	 * object is skipped.
	 */
	public void edit() throws Exception {
		verifySecurity();
		this.editMode = true;
		this.browseMode = false;
		ResultSetProperties prop = data.getResultSetProperties(rs);
		if (prop != null) {
			prop.setMode(EDIT_MODE);
		}
		createElements();
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				elements.get(i).edit();
			}
		}
	}
	
	/**
	 * Reloads the whole set through WFRData and hands it to the elements.
	 */
	public void refreshAll() throws Exception {
		setResultSet(data.refreshData(form.getCode()+ "", (WFRResultSet)rs));
	}
	
	/**
	 * Writes the whole page: head with imports and CSS, element bookkeeping script, client hooks
	 * from prepareComponents, body with colour and background image, load information, maker
	 * controller, then navigation and tabs when showMenu is set, and last the onload script. The
	 * image is resolved before designJsTabs reads it, and tabs run before designOnload prints the
	 * queued onload calls.
	 */
	public void design() throws Exception {
		
		createElements();
        out.println("");
        out.println(a.a(""));
        if(!Functions.stringToBoolean(sys.getAdvancedProperty(a.a("")))) {
       		Functions.createLoading(out, htmli.getSkin().getDir(),false, resources);
       	}
        out.println("");
        out.println(a.a(""));
		
		out.println(a.a(""));
		
		String titleMain = form.getDescription();
		
		titleMain= Functions.stringToHTMLString(titleMain);
		
		out.println(a.a("") + titleMain + a.a(""));
		out.println(a.a("") + Settings.CHARSET + a.a(""));
		
		designImports();

		designCss();
		out.println(a.a(""));
	
		out.println("");
		out.println(a.a(""));
		
		// Rich text in any element or detail panel changes a flag printed into the page.
		boolean hasRichText = findRichText(elements);
		out.println(a.a("") + hasRichText + a.a(""));
		
		out.println(a.a(""));
		
		out.println(a.a(""));
		
		out.println(a.a("") + sys.getCode() + a.a(""));
		out.println(a.a("") + id + a.a(""));
		out.println(a.a("") + form.getGuid() + a.a(""));
		
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		for (Iterator it = getElements().iterator(); it.hasNext();) {
			
						HTMLElement el = (HTMLElement)it.next();
						String elCod = a.a("") + el.getComponent().getCode();
						out.print(a.a(""));
						out.print(elCod);
						out.print(a.a(""));
						out.print(elCod);
						out.println(a.a(""));
						
						// This check holds for an HTMLDetailPanel itself but not for subclasses,
						// which are not expanded here.
						if(el.getClass().isAssignableFrom(HTMLDetailPanel.class)) {
							if(((HTMLDetailPanel)el).getCreationForm() != null) {
								List detailElements =  ((HTMLDetailPanel)el).getCreationForm().getElements();
								for (Iterator it2 = detailElements.iterator(); it2.hasNext();) {
											HTMLElement detailEl = (HTMLElement)it2.next();
											String detailElCod = a.a("") + detailEl.getComponent().getCode();
											out.print(a.a(""));
											out.print(detailElCod);
											out.print(a.a(""));
											out.print(detailElCod);
											out.println(a.a(""));
								}
							}
						}
			}
		
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		
		out.println("");	
		
		prepareComponents();
		
		
		String backColor = "";
		if (form.getColor() != null) {
			if (form.getColor().length() > 0)
				backColor=a.a("") + form.getColor() + a.a("");
		}
		// The image path is built from the system code and the form's image property.
		if(form.getProperty(ComponentProperty.IMAGEM).length()>0 && !form.getProperty(ComponentProperty.IMAGEM).equals("")){
			image = a.a("")+ sys.getCode() + a.a("") + form.getProperty(ComponentProperty.IMAGEM);
		}
		
		out.print(a.a("") + backColor); 
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a("") + sys.getCode() + a.a(""));
		out.println(a.a("") + form.getCode() + a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a("") + getRow() + a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.print(a.a("") + backColor + a.a("") + backColor + a.a(""));
		out.println(a.a(""));

		if (!form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a(""))) {
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
		}
		if(image.length() > 0){
			ImageType type = null;
			if (form.getProperty(ComponentProperty.EXIBICAO_IMAGEM_FUNDO).length() > 0) {
				type = ImageType.getByDescription(form.getProperty(ComponentProperty.EXIBICAO_IMAGEM_FUNDO));
			}
			// With no display type, or the stretch type, the image is sized to the form height
			// less 62 when navigation does not match; other types become a CSS background with
			// their repeat and position.
			if(type == null || type == ImageType.STRETCH) {
				if (!form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a(""))) {
					out.println(a.a("") + (form.getHeight() - 62) + a.a(""));
				}else{
					out.println(a.a(""));
				}
				out.println(a.a("") + image + a.a(""));
				out.println(a.a(""));
			} else {
					String repeat = a.a("");
					if (type.getCssKey().equals(a.a(""))) {
						repeat = a.a("");
					}
					String backstyle = a.a("") + image + a.a("");
					backstyle += a.a("") + repeat + a.a("");
					backstyle += a.a("") + type.getCssKey() + a.a("");
					out.println(a.a("") + backstyle + a.a(""));
			}
		}
		out.println("");
		
		addFormLoadInformations();
		
		// Permission access prints an extra wrapper naming the system, form, width, tab offset,
		// description and height.
		if (access == AccessType.PERMISSION) {
			out.print(a.a(""));
			out.print(sys.getCode() + a.a("") + form.getCodeStr() + a.a("") + form.getWidth() + a.a("") + tabTop + a.a(""));
			out.println(form.getDescription() + a.a("") + form.getHeight() + a.a(""));
			if (form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a(""))) {
				out.println(a.a(""));
			}
			out.println(a.a(""));
		}
		
		out.println(a.a(""));		
		
		designJsMakerController();
		
		if (showMenu) {	
			
			designJsNavigation();
			
			designJsTabs();
			
			printNavigation();
			
		}	
		if (access == AccessType.PERMISSION) {
			out.println(a.a(""));
		}

		
		designOnload();
		designFlashInteraction();
		out.println(a.a(""));
		out.println("");
		
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		
		out.println(a.a(""));
		out.println(a.a(""));
		
		out.println(a.a(""));
		
		out.println("");
		out.println(a.a(""));
		out.println("");
    }
	
	/**
	 * Deletes the row from the set only when it has data, is in browse mode and is not an insert
	 * row, then lets owned elements finish their deletes.
	 */
	public void endDelete() throws Exception {
		ResultSetProperties prop = data.getResultSetProperties(rs);
		if (data.hasData(rs) && prop.getMode() == BROWSE_MODE && !data.isInInsert(rs)) {
			rs.deleteRow();
		}
		createElements();
		for (int i = 0; i < elements.size(); i++) if (own(elements.get(i))) elements.get(i).endDelete();
	}
	
	
	public void writeFileToStream(String field, File f) throws Exception {
		data.writeFileToStream(field, f, form, rs);
	}
	
	/**
	 * Shortens a logged value to 200 characters plus a suffix and removes line breaks and one more
	 * pattern; a 250-character value keeps its first 200. Null becomes an empty string.
	 */
	private String limitLog(String s){
		if(s!=null){
			if(s.length()>200){
				return((s.substring(0,200)+a.a(""))).replaceAll("\n", "").replaceAll(a.a(""), "");
			}
			return(s).replaceAll("\n", "").replaceAll(a.a(""), "");
		}
		return "";
	}
	
	public AccessType getAccess() {
		return access;
	}
	
	public void close() throws Exception {
	}
	
	/**
	 * Looks up the current user's permission for this form by its code string.
	 */
	private WFRAccessPermission getFormPermission() throws Exception {
		return sys.getAccess().getFormPermission(htmli.getAcessUser(), form.getCodeStr());
	}

	/**
	 * Prints the form code and GUID; in development access it also prints the description and the
	 * load time.
	 */
	public void addFormLoadInformations() {
		out.println(a.a("") + form.getCode() + a.a("") + form.getGuid() + a.a("") );
		if (htmli.getAccess() == AccessType.DEVELOPMENT) {
			out.println(a.a("") + Functions.stringToJs(form.getDescription()) +
					a.a("") + form.getCode() + a.a("") + form.getGuid() + a.a("") + 
					loadTime +
					a.a("") );
		}
	}

	public boolean isInIncludeMode() {
		return includeMode;
	}
    
	public void setAllowedField(List allowedFields) {
		this.allowedFields = allowedFields;
	}

    /**
     * Sets refresh mode to none, so a later cancel undoes changes in place without re-reading,
     * then starts modification on each element.
     */
    public void startModify() throws Exception {
    	data.getResultSetProperties(rs).setRefreshMode(REFRESH_NONE);
    	createElements();
    	for (int i = 0; i < elements.size(); i++) {
			 elements.get(i).startModify();	
    	}
    }
    
    /**
     * Returns true when any memo, including those inside detail panels, has rich text type 1 or 2;
     * a non-numeric property throws NumberFormatException.
     */
    public boolean findRichText(List<HTMLElement> elements) throws Exception {
		HTMLElement el;
		HTMLMemo memo;
		int richType; 
		String formatValue;
		for (Iterator it = elements.iterator(); it.hasNext();) {
			el = (HTMLElement)it.next();

			if (el instanceof HTMLDetailPanel) {
			    HTMLDetailPanel panel = (HTMLDetailPanel) el;
			    panel.getCreationForm().createElements();
				if (findRichText(panel.getCreationForm().getElements()))
					return true;
			}

		    if (el instanceof HTMLMemo){
				memo = (HTMLMemo) el;
				formatValue = memo.getComponent().getProperty(ComponentProperty.TEXTO_RICO).trim();
		    	if (formatValue.length() > 0) {
			    	richType = Integer.parseInt(formatValue);
			    	if (richType == 1 || richType == 2) {
			    		return true;
			    	}
		    	}
		    }
		}
		return false;
	}
	
	/**
	 * A form is editable when its alter or include button is enabled.
	 */
	private boolean editable() {
		return form.getIMGAlter() || form.getIMGInclude(); 
	}

	public WFRForm getWFRForm() {
		return this.form;
	}

	/**
	 * The form's own connection, derived from the WFRData connection; transactions use it.
	 */
	public DBConnection getConnection() throws Exception {
		return form.getConnection(data.connection());
	}
	
	public HTMLForm(HTMLInterface htmli, WFRSystem sys, String id, WFRData data, PrintWriter out, Criteria filter, boolean showMenu, boolean load, boolean overwriteResultSet, HttpServletRequest request)  throws Exception {
		create(htmli, sys, id, data, out, filter, showMenu, load, overwriteResultSet, request);
	}
	
	public HTMLForm(HTMLInterface htmli, WFRSystem sys, String id, WFRData data, PrintWriter out, String filter, boolean showMenu, boolean load, boolean overwriteResultSet, HttpServletRequest request)  throws Exception {
		// Same as the Criteria version, with the filter text wrapped in a new Criteria.
		create(htmli, sys, id, data, out, new Criteria(filter), showMenu, load, overwriteResultSet, request);
	}
	
	public long getLoadTime() {
		return loadTime;
	}
	
	private void designFlashInteraction() {
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
	}
	
	/**
	 * Opens an insert row, or reuses one already open, and with mixed fills field defaults: first
	 * the user's default macros, then each data field's own default, then filter values, and tells
	 * each element. A field set by a macro is not overwritten by its data field default; filter
	 * values are written last and so replace both.
	 */
	public void include(boolean mixed) throws Exception {
		verifySecurity();
		
		boolean ins = false;
		ResultSetProperties prop = data.getResultSetProperties(rs);
		// From browse mode the mode switches to insert; a form already inserting just moves to the
		// insert row again; any other mode opens no row, so no defaults are written.
		if (prop.getMode() == BROWSE_MODE) {
			ins = true;
			prop.setMode(INCLUDE_MODE);
			rs.moveToInsertRow();
		} else if (data.isInInsert(rs)) {
			ins = true; 
			rs.moveToInsertRow();
		}
		
		includeMode = true;

		if(ins && mixed) {
			List added = new ArrayList();
			
			List components  = form.getAllComponents();
			for (int i = 0; i < components.size(); i++) {
				WFRComponent c = (WFRComponent)components.get(i);
				
				if (c.isDBAware()) {
					String[] fields = c.getFields();
					for (int j = 0; j < fields.length; j++) {
						// Table plus field name keys the added list, so a field shared by several
						// components is filled only once.
						if (added.indexOf(c.getTables()[j] + fields[j]) == -1) {
							WFRFieldDefaultValue macro = htmli.getFieldDefaultValue(id, sys, fields[j]);
							if (macro != null) {
								added.add(c.getTables()[j] + fields[j]);
								// A macro with no value writes an empty string through the field's
								// data type.
								if (macro.getFieldValue() == null) {
									macro.setFieldValue("");	
								}
								c.getDataFields()[j].getDataType().updateResultSet(fields[j], macro.getFieldValue().toString(), rs);
							}
						 }
					}
				}
			}
			
			
			for (int i = 0; i < components.size(); i++) {
				WFRComponent c = (WFRComponent)components.get(i);
								
				if (c.isDBAware()) {	
					String[] fields = c.getFields();
					for (int j = 0; j < fields.length; j++) {
						if (added.indexOf(c.getTables()[j] + fields[j]) == -1) {	
							if (c.getDataFields()[j].hasDefaultValue()) {
								Object val = c.getDataFields()[j].getDefaultValue(htmli, form.getProperty(ComponentProperty.FONTEDEDADOS), request);
										
								// Encrypted components store the encrypted default.
								if (c.isCrypt() && val != null) {
									val = Functions.encrypt(val.toString());
								}
								
								added.add(c.getTables()[j] + fields[j]);
								// A blank or null default sets the column to null; byte array
								// defaults are also written to the stream storage.
								if (val != null && val.toString().trim().length() != 0 ) {
									rs.updateObject(fields[j], val);
									if (val instanceof byte[]) {
										data.writeBytesToStream(fields[j], (byte[])val, form, rs);
									}
								} else {
									rs.updateNull(fields[j]);	
								}
							}
						}
					}
				}
			}
			
		}

		applyFilters();
		createElements();

		for (int i = 0; i < elements.size(); i++) elements.get(i).include(mixed);
		
		browseMode = false; 
	}
	
	public boolean isInEditMode() {
		return editMode;
	}
	
	/**
	 * Writes the navigation bar script: system and form codes, development and editable flags, and
	 * one 1 or -1 per button; include, alter and delete need both permission and the form flag,
	 * except under permission access.
	 */
	protected void designJsNavigation() throws Exception {
		out.println(a.a("") + sys.getCode() + a.a("") + form.getCode() + a.a(""));
		out.println(a.a("") + (access == AccessType.DEVELOPMENT) + a.a(""));
		out.println(a.a("") + sys.isEditable() + a.a(""));
		out.println( a.a("") + form.getProperty(ComponentProperty.MODAL).equalsIgnoreCase("") + a.a(""));
		if (form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a(""))) {
			out.println(a.a(""));
			out.println(a.a(""));	
		}
		out.println(a.a(""));
		
		
		out.print(a.a("")); 
		out.print( ((getFormPermission().getInclude() && form.getIMGInclude()) || htmli.getAccess() == AccessType.PERMISSION) ? 1 : -1);
	    out.print(a.a(""));
		out.print(((!getFormPermission().getReadOnly() && form.getIMGAlter()) || htmli.getAccess() == AccessType.PERMISSION) ? 1 : -1);
	    out.print(a.a(""));
		out.print(form.getIMGFirst() ? 1 : -1);
	    out.print(a.a(""));
		out.print(form.getIMGPrevious() ? 1 : -1);
		out.print(a.a(""));
		out.print(form.getIMGNext() ? 1 : -1);
	    out.print(a.a(""));
		// The last-record button is also turned off when the enter-as-search property matches.
		out.print( form.getIMGLast() && !form.getProperty(ComponentProperty.ENTRAR_COMO_PESQUISA).equalsIgnoreCase("")? 1 : -1);
	    out.print(a.a(""));
		out.print(((getFormPermission().getDelete() && form.getIMGDelete()) || htmli.getAccess() == AccessType.PERMISSION) ? 1 : -1);
	    out.print(a.a(""));
		out.print(form.getIMGUpdate() ? 1 : -1);
	    out.print(a.a(""));
		out.print( htmli.isManager() ? 1 : -1);
	    out.print(a.a(""));
		out.print( 1 );
	    out.print(a.a(""));
		out.print(form.getIMGPrint() && form.getReportCode() > 0 ? 1 : -1);
	    out.print(a.a(""));
	    out.print(form.getIMGHelp() ? 1 : -1);
	    out.print(a.a(""));
		out.print(form.getIMGExit() ? 1 : -1);
	    out.println(a.a(""));

		WFRReport report;
		// The report name and id are printed only when the report code is set and the system finds
		// that report.
		if (form.getReportCode() > 0 && (report = sys.getReport(form.getReportCode() + "", data.connection())) != null) {
			out.println(a.a("") + report.getID() + a.a(""));
		    out.println(a.a("") + report.getName() + a.a(""));
		}
		
		
	    out.print(a.a("")); 
		out.print(form.getIMGSave() ? 1 : -1);
	    out.print(a.a(""));
		out.print(form.getIMGCancel() ? 1 : -1);
	    out.println(a.a(""));
	    
	    out.print(a.a("")); 
		out.print(form.getIMGSave() ? 1 : -1);
	    out.print(a.a(""));
		out.print(form.getIMGCancel() ? 1 : -1);
	    out.println(a.a(""));
	}

	public boolean isInBrowseMode() {
		return browseMode;
	}

	/**
	 * Undoes a failed save: clears auto-increment values on an insert row, rolls back a
	 * transaction this instance started and, for an update, cancels row updates, then lets owned
	 * elements undo their work. Rollback errors are ignored so the original exception reaches the
	 * caller.
	 */
	public void error() throws Exception {
		if (isInIncludeMode()) {
			((CachedResultSet)rs).setNullAutoincValues();
		}
		if(transactionStarted) {		
			try {
				getConnection().rollbackTransaction();
			} catch (Exception e) {}
			
			if (type == 'A') {
				rs.cancelRowUpdates();
			}	
		}
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				if (own(elements.get(i)))	elements.get(i).error();
			}
		}
	}

	public HTMLInterface getHTMLInterface() {
		return htmli;
	}
	
}
