/*
 * Base class for form components rendered as browser script. It reads a component's value either
 * from the current result set or, when none is set, from per-form values cached in WFRData. It
 * writes edited values back the same way, and prints script statements that describe the component
 * to the shared writer. Multi-field components pack their columns into one composite string
 * through Functions. The constructor binds the component, works out its tab index, access
 * permission and HTMLAction. The main entry point is designJsComponent, which runs designJs.
 * designJs builds the object, attaches event scripts, and prints state, mask, hint and dependency
 * statements, in a fixed order. Record-navigation hooks are empty here, and include, cancel, error
 * and post only switch the includeMode and cancelEdit flags.
 */
package wfr.sys.HTMLInterface;

import com.oreilly.servlet.Base64Decoder;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.com.WFRAccessPermission;
import wfr.com.WFRComponent;
import wfr.com.WFRDataType;
import wfr.com.WFRField;
import wfr.com.WFRForm;
import wfr.com.WFRGridShowInterface;
import wfr.com.WFRSystem;
import wfr.com.WFRTabable;
import wfr.com.WFRTabableField;
import wfr.database.DBConnection;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.Criteria;
import wfr.sys.PreparedSQL;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Int;
import wfr.util.Logger;
import wfr.util.Resources;

public abstract class HTMLElement implements Comparable<HTMLElement>, Cloneable, Serializable, WFRGridShowInterface {
    /**
     * Writer that receives every generated statement; designJs and the helpers it calls print to
     * it directly, so it must be set before rendering.
     */
    protected PrintWriter out;
    /**
     * When non-null, value getters and setters work on this result set (cast to WFRResultSet for
     * old values and change tracking); when null, they use the form's cached values in data
     * instead.
     */
    protected ResultSet rs;
    /**
     * Shared by all elements and set once in the static initializer.
     */
    protected static Logger logger;
    protected WFRData data;
    protected WFRSystem sys;
    protected WFRComponent component;
    // the same component, under the name the element subclasses read
    protected WFRComponent com;
    /**
     * Supplies the access mode, the current user, manager flags and the per-form tabable-field
     * cache; most rendering paths dereference it, so it must be non-null there.
     */
    protected HTMLInterface htmli;
    /**
     * Stays null when the element has no component or no HTMLInterface; the access* methods then
     * fall back to visible, enabled and not read-only.
     */
    protected WFRAccessPermission perm;
    /**
     * Built in the full constructor; processEvents pulls the scripts for each event type from it.
     */
    protected HTMLAction action;
    protected HttpServletRequest request;
    protected HttpServletResponse response;
    /**
     * isInBrowseMode delegates to this form; without one the element counts as not browsing.
     */
    protected HTMLForm parentForm;
    /**
     * Passed to designJsInit as the grid id when designJs is asked to register the element.
     */
    protected String div;
    private boolean gridshow;
    /**
     * Single-character type codes compared with WFRComponent.getType(); within this class only
     * LOOKUP changes behaviour, in getField.
     */
    public static final char BUTTON = 'B';
    public static final char EDIT = 'E';
    public static final char LABEL = 'L';
    public static final char COMBOBOX = 'C';
    public static final char LOOKUP = 'K';
    public static final char MEMO = 'M';
    public static final char IMAGE = 'I';
    public static final char CHECKBOX = 'H';
    public static final char RADIOGROUP = 'R';
    public static final char DUALLIST = 'U';
    public static final char DETAILPANEL = 'D';
    public static final char GRID = 'G';
    public static final char CHART = 'A';
    public static final char HIDDEN = 'Z';
    public static final char BEVEL = 'V';
    public static final char TREEVIEWLEVEL = 'N';
    /**
     * Values of contentType, parsed from the component's CONTEUDO property; designJsMask switches
     * on them for components without a data-type web mask.
     */
    public static final int CONTENT_TYPE_FREE = 0;
    public static final int CONTENT_TYPE_NUMBER = 1;
    public static final int CONTENT_TYPE_DATE = 2;
    public static final int CONTENT_TYPE_UPPERCASE = 3;
    public static final int CONTENT_TYPE_LOWERCASE = 4;
    /**
     * Collects HTMLError records when designJsComponent catches a failure, so rendering can go on
     * and callers inspect them afterwards.
     */
    protected List<Object> errors;
    /**
     * Set to true by cancel, error and post; never reset to false here.
     */
    protected boolean cancelEdit;
    protected boolean tabable;
    /**
     * Set by include and cleared by cancel, error and post.
     */
    protected boolean includeMode;
    /**
     * Initialised from getWidth in the full constructor and overridable through setGridWidth.
     */
    protected int grid_width;
    /**
     * When true but the component is not bound to query fields, designJsComponent records a
     * configuration error instead of rendering.
     */
    protected boolean dBAware;
    /**
     * Start time in milliseconds; designJsComponent resets it, and in DEVELOPMENT access designJs
     * prints the elapsed time since.
     */
    protected long tini;
    protected boolean report;
    protected String name;
    protected boolean enabled = true;
    /**
     * Ordering key for compareTo, so sorting elements yields their tab order.
     */
    protected Integer tabIndex;
    /**
     * Explicit X position; -1 means fall back to the component's X. fY follows the same rule and
     * is set to -1 in both constructors.
     */
    protected int fX = -1;
    protected int fY;
    protected int left;
    protected int top;
    /**
     * Explicit z-order; -1 means use the component's ORDEM property instead.
     */
    protected int fzIndex = -1;
    /**
     * Set through setReadOnly; isReadOnly treats it as one of several reasons to be read-only.
     */
    protected boolean forceReadonly = false;
    protected boolean visible;
    protected int contentType;
    /**
     * Each list holds script fragments for one browser event; processEvents appends the HTMLAction
     * scripts and doJsEvent prints them.
     */
    protected List<String> onClick;
    protected List<String> onDblClick;
    protected List<String> onChange;
    /**
     * Both constructors point this at the same list object as onChange, so scripts added through
     * addOnChange also show up through getOnChange.
     */
    protected List<String> onChangeIsolated;
    protected List<String> onBlur;
    protected List<String> onFocus;
    protected List<String> onKeyPress;
    protected List<String> onGetDataList;
    private static final long serialVersionUID = 7434101934140084726L;

    static {
        HTMLElement.logger = Logger.getLogger(HTMLElement.class);
    }

    /**
     * Builds an element with no component, data or writer; callers must supply collaborators
     * before any method that dereferences component, htmli or out.
     */
    public HTMLElement() {
        this.fY = -1;
        this.left = 0;
        this.top = 0;
        this.tabIndex = new Integer("");
        this.request = null;
        this.response = null;
        this.gridshow = true;
        this.errors = new ArrayList<Object>();
        this.cancelEdit = false;
        this.tabable = true;
        this.grid_width = 0;
        this.dBAware = false;
        this.div = "";
        this.report = false;
        this.tini = System.currentTimeMillis();
        this.visible = true;
        this.contentType = CONTENT_TYPE_FREE;
        this.data = null;
        this.sys = null;
        this.component = null;
        this.out = null;
        this.rs = null;
        this.htmli = null;
        this.perm = null;
        this.onClick = new ArrayList<String>();
        this.onDblClick = new ArrayList<String>();
        this.onChange = new ArrayList<String>();
        this.onBlur = new ArrayList<String>();
        this.onFocus = new ArrayList<String>();
        this.onKeyPress = new ArrayList<String>();
        this.onChangeIsolated = this.onChange;
        this.name = "";
    }

    /**
     * Binds the element to its component and data sources and derives tab index, permission,
     * element name, action and grid width. Content type comes from component properties.
     */
    public HTMLElement(final HTMLInterface htmli, final WFRData data, final WFRSystem sys, final WFRComponent component, final ResultSet rs, final PrintWriter out) throws Exception {
        this.fY = -1;
        this.left = 0;
        this.top = 0;
        this.tabIndex = new Integer("");
        this.request = null;
        this.response = null;
        this.gridshow = true;
        this.errors = new ArrayList<Object>();
        this.cancelEdit = false;
        this.tabable = true;
        this.grid_width = 0;
        this.dBAware = false;
        this.div = "";
        this.report = false;
        this.tini = System.currentTimeMillis();
        this.visible = true;
        this.contentType = CONTENT_TYPE_FREE;
        this.htmli = htmli;
        this.data = data;
        this.sys = sys;
        this.component = component;
        this.com = component;
        this.out = out;
        this.rs = rs;
        this.onClick = new ArrayList<String>();
        this.onDblClick = new ArrayList<String>();
        this.onChange = new ArrayList<String>();
        this.onBlur = new ArrayList<String>();
        this.onFocus = new ArrayList<String>();
        this.onKeyPress = new ArrayList<String>();
        this.onGetDataList = new ArrayList<String>();
        this.onChangeIsolated = this.onChange;
        if (component != null) {
            // Whether the component takes part in tabbing comes from its TABULAR property;
            // designJsComponent(boolean) and designJsInit may later narrow it further.
            this.tabable = component.getPropertyAsBool(ComponentProperty.TABULAR);
            final String tabOrder = component.getProperty(ComponentProperty.TABULACAO);
            // An empty TABULACAO keeps the default tab index. Otherwise, for example, "5" on tab 2
            // gives 5 + (2 + 1) * 1000 = 3005, so every field of a later tab sorts after the
            // earlier tabs.
            if (tabOrder.length() > 0) {
                // each tab page offsets the tab order by 1000
                this.tabIndex = new Integer(Integer.parseInt(tabOrder) + (component.getTab() + 1) * 1000);
            }
            if (htmli != null) {
                // Permission is looked up by the access user, form code and component code, and
                // only when an HTMLInterface is present; otherwise perm stays null.
                this.perm = sys.getAccess().getComponentPermission(htmli.getAcessUser(), component.getForm().getCodeStr(), component.getCodeStr());
            }
            this.name = a.a("") + component.getCode();
        }
        // The action is created even without a component, so hasRuleAction and processEvents have
        // an object to ask.
        this.action = new HTMLAction(data, sys, component, rs, this);
        // getWidth reads the component, so the grid width is only taken from it when a component
        // is present.
        this.grid_width = (component != null) ? this.getWidth() : 0;
        if (component != null) {
            // A blank or absent CONTEUDO keeps CONTENT_TYPE_FREE; a value such as " 3 " is trimmed
            // and parsed to 3, CONTENT_TYPE_UPPERCASE; non-numeric text makes parseInt throw out
            // of the constructor.
            final String content = component.getProperty(ComponentProperty.CONTEUDO);
            if (content != null && content.trim().length() > 0) {
                this.contentType = Integer.parseInt(content.trim());
            }
        }
    }

    public List<Object> getErrors() {
        return this.errors;
    }

    public WFRComponent getComponent() {
        return this.component;
    }

    /**
     * Read by getDependence, which drops the dependency flag while the parent form is browsing.
     */
    public boolean isInBrowseMode() {
        if (this.parentForm != null) {
            return this.parentForm.isInBrowseMode();
        }
        return false;
    }

    public void setPrintWriter(final PrintWriter out) {
        this.out = out;
    }

    public void setResultSet(final ResultSet rsCurrent) {
        this.rs = rsCurrent;
    }

    public void setHttpServletRequest(final HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletRequest getRequest() {
        return this.request;
    }

    public void setHttpServletResponse(final HttpServletResponse response) {
        this.response = response;
    }

    /**
     * Loads the form's list of fields excluded from tabbing into the HTMLInterface cache on first
     * use, keyed by form code. The component is tabable unless its code is found in that list. The
     * match uses WFRTabableField.equals on a probe that carries only the component code. An empty
     * cached list is treated like a missing one and reloaded on each call. An IOException is
     * logged and the component is treated as tabable.
     */
    public Boolean isTabable() {
        boolean tabOk;
        try {
            List<WFRTabableField> tabableFieldList = this.htmli.getTabableFieldMap().get(this.component.getForm().getCodeStr());
            if (tabableFieldList == null || tabableFieldList.isEmpty()) {
                tabableFieldList = new ArrayList<WFRTabableField>();
                final WFRTabable tabable = new WFRTabable(this.htmli.getUser());
                tabable.loadTabableFieldMap(tabableFieldList, this.component.getForm().getCodeStr(), this.sys.getCode());
                this.htmli.getTabableFieldMap().put(this.component.getForm().getCodeStr(), tabableFieldList);
            }
            WFRTabableField tabableField = new WFRTabableField();
            tabableField.setCodigo(this.component.getCodeStr());
            tabOk = !tabableFieldList.contains(tabableField);
        } catch (IOException e) {
            HTMLElement.logger.error(this.htmli.getUser(), this.sys.getCode(), e.getMessage(), e);
            tabOk = true;
        }
        return tabOk;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this;
    }

    public void end() throws Exception {
    }

    /**
     * Only marks the element as inserting; the noAction argument is not read here.
     */
    public void include(final boolean noAction) throws Exception {
        this.includeMode = true;
    }

    public void absolute(final int recno) throws Exception {
    }

    /**
     * Leaves include mode and flags the edit as cancelled; error and post end in the same state.
     */
    public void cancel() throws Exception {
        this.includeMode = false;
        this.cancelEdit = true;
    }

    public void error() throws Exception {
        this.includeMode = false;
        this.cancelEdit = true;
    }

    public void delete(final boolean log, final Int autoLog, final WFRForm form) throws Exception {
    }

    public void edit() throws Exception {
    }

    public void endDelete() throws Exception {
    }

    public void first() throws Exception {
    }

    /**
     * Only DB-aware components print anything: one statement carrying the component code and the
     * script-escaped display value, written to this.out.
     */
    public void innerHTML(final WFRPrintWriter writer, final String value) throws Exception {
        if (this.component.isDBAware()) {
            this.out.println(a.a("") + this.component.getCode() + a.a("") + this.getJsShowValue() + a.a(""));
        }
    }

    public void last() throws Exception {
    }

    public void next() throws Exception {
    }

    public void post(final boolean include, final boolean logged, final int logCode, final WFRForm form) throws Exception {
        this.includeMode = false;
        this.cancelEdit = true;
    }

    public void previous() throws Exception {
    }

    /**
     * Re-renders the current value through innerHTML with an empty value argument.
     */
    public void refresh() throws Exception {
        this.innerHTML(new WFRPrintWriter(this.out), "");
    }

    /**
     * Returns true as soon as any bound field reports a change in the result set, which must be a
     * WFRResultSet. Non-DB components always report false.
     */
    public boolean changed() {
        if (this.component.isDBAware()) {
            for (final String s : this.component.getFields()) {
                if (((WFRResultSet) this.rs).changed(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void startModify() throws Exception {
    }

    /**
     * Dependencies are reported only outside browse mode.
     */
    public boolean getDependence() {
        if (!this.isInBrowseMode()) {
            return this.component.getDependence();
        }
        return false;
    }

    public boolean getGridShow() {
        return this.gridshow;
    }

    public void setGridShow(final boolean flag) {
        this.gridshow = flag;
    }

    public String getDescription() {
        return this.component.getDescription();
    }

    /**
     * A non-empty DESCRICAO property wins. Otherwise a DB-aware component joins its field names
     * with a fixed separator, for example A and B become A, separator, B. Anything else gets an
     * empty caption.
     */
    public String getCaption() {
        if (this.component.getProperty(ComponentProperty.DESCRICAO).length() > 0) {
            return this.component.getProperty(ComponentProperty.DESCRICAO);
        }
        if (this.component.isDBAware()) {
            String s = "";
            for (final String singleField : this.component.getFields()) {
                if (s.length() > 0) {
                    s = s.concat(a.a("")).concat(singleField);
                } else {
                    s = singleField;
                }
            }
            return s;
        }
        return "";
    }

    /**
     * Lookup components report their list field property; all others join their bound field names
     * the same way getCaption does.
     */
    public String getField() {
        if (this.component.getType() == HTMLElement.LOOKUP) {
            return this.component.getProperty(ComponentProperty.CAMPO_LISTA);
        }
        String s = "";
        for (final String singleField : this.component.getFields()) {
            if (s.length() > 0) {
                s = s.concat(a.a("")).concat(singleField);
            } else {
                s = singleField;
            }
        }
        return s;
    }

    public int getWidth() {
        return this.component.getWidth();
    }

    public void setGridWidth(final int width) {
        this.grid_width = width;
    }

    public int getGridWidth() {
        return this.grid_width;
    }

    public boolean isDBAware() {
        return this.component.isDBAware();
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Compares tab indexes only, so two elements with equal indexes compare as equal.
     */
    public int compareTo(final HTMLElement o) {
        return this.tabIndex.compareTo(o.getTabIndex());
    }

    public Integer getTabIndex() {
        return this.tabIndex;
    }

    /**
     * Builds the display value of the component. queryMode 1 reads the current column; any other
     * mode reads the old value kept by WFRResultSet. Each value is formatted by its field's
     * data-type mask. A read failure turns the value into an empty string rather than an error.
     * With no result set, the values come from the cache in data. Crypt components never show
     * their stored value, and all other values are trimmed.
     */
    private String getShowValue(final int queryMode) {
        String sCurrentValue = "";
        // With a result set present, a component that is not DB-aware skips both branches and
        // shows an empty value.
        if (this.rs != null) {
            if (this.component.isDBAware()) {
                if (!this.component.isMultipleField()) {
                    if (this.data != null && this.data.hasData(this.rs)) {
                        try {
                            if (queryMode == 1) {
                                // Binary columns are turned into text with the platform default
                                // charset before masking.
                                if (WFRData.isBinary(this.rs, this.component.getFields()[0])) {
                                    sCurrentValue = new String(this.rs.getBytes(this.component.getFields()[0]));
                                } else {
                                    sCurrentValue = this.rs.getString(this.component.getFields()[0]);
                                }
                            } else {
                                sCurrentValue = ((WFRResultSet) this.rs).getOldString(this.component.getFields()[0]);
                            }
                            sCurrentValue = this.component.getDataFields()[0].getDataType().getMaskedValue(sCurrentValue);
                        } catch (Exception e) {
                            sCurrentValue = "";
                        }
                    }
                    // Null or empty reads are normalised to "", so the trim at the end never sees
                    // null on this path.
                    if (sCurrentValue == null || sCurrentValue.length() == 0) {
                        sCurrentValue = "";
                    }
                } else {
                    // Multi-field components mask every column by the data field at the same index
                    // and merge the results into one composite value keyed by field name.
                    final String[] fields = this.component.getFields();
                    final String[] fieldValues = new String[fields.length];
                    for (int i = 0; i < fields.length; ++i) {
                        try {
                            if (queryMode == 1) {
                                if (WFRData.isBinary(this.rs, fields[i])) {
                                    fieldValues[i] = new String(this.rs.getBytes(fields[i]));
                                } else {
                                    fieldValues[i] = this.rs.getString(fields[i]);
                                }
                            } else {
                                fieldValues[i] = ((WFRResultSet) this.rs).getOldString(fields[i]);
                            }
                            fieldValues[i] = this.component.getDataFields()[i].getDataType().getMaskedValue(fieldValues[i]);
                        } catch (Exception e) {
                            fieldValues[i] = "";
                        }
                    }
                    sCurrentValue = Functions.createCompositeValue(fields, fieldValues);
                }
            }
        } else if (!this.component.isMultipleField()) {
            if (this.data != null && this.data.getCachedValue(this.component.getForm(), this.component.getFields()[0]) != null) {
                sCurrentValue = this.data.getCachedValue(this.component.getForm(), this.component.getFields()[0]);
            }
        } else {
            final String[] fields = this.component.getFields();
            final String[] fieldValues = new String[fields.length];
            for (int j = 0; j < fields.length; ++j) {
                if (this.data != null && this.data.getCachedValue(this.component.getForm(), fields[j]) != null) {
                    fieldValues[j] = this.data.getCachedValue(this.component.getForm(), fields[j]);
                } else {
                    fieldValues[j] = "";
                }
            }
            sCurrentValue = Functions.createCompositeValue(fields, fieldValues);
        }
        // Crypt components get a fixed literal in place of the stored value.
        if (this.component.isCrypt()) {
            sCurrentValue = a.a("");
        } else {
            sCurrentValue = sCurrentValue.trim();
        }
        return sCurrentValue;
    }

    /**
     * Returns the raw column object for single-field components, so special markers such as
     * Criteria.AutoincValue survive. Multi-field components get a composite string of toString
     * values, with nulls and unread columns as "". Null is returned when there is no data or the
     * read fails.
     */
    public Object getObjectValue() {
        if (this.rs != null) {
            if (this.component.isDBAware()) {
                if (this.component.isMultipleField()) {
                    final String[] fields = this.component.getFields();
                    final String[] fieldValues = new String[fields.length];
                    for (int i = 0; i < fields.length; ++i) {
                        // When the result set has no data, fieldValues[i] stays null and the check
                        // below turns it into "".
                        if (this.data != null && this.data.hasData(this.rs)) {
                            try {
                                final Object fieldObject = this.rs.getObject(fields[i]);
                                fieldValues[i] = ((fieldObject != null) ? fieldObject.toString() : null);
                            } catch (Exception e) {
                                fieldValues[i] = "";
                            }
                        }
                        if (fieldValues[i] != null) {
                            if (fieldValues[i].length() == 0) {
                                fieldValues[i] = "";
                            }
                        } else {
                            fieldValues[i] = "";
                        }
                    }
                    return Functions.createCompositeValue(fields, fieldValues);
                }
                // designJs and isReadOnly rely on this returning the column object unchanged to
                // detect auto-increment placeholders.
                if (this.data != null && this.data.hasData(this.rs)) {
                    try {
                        return this.rs.getObject(this.component.getFields()[0]);
                    } catch (Exception ex) {
                        return null;
                    }
                }
            }
        } else {
            if (this.component.isMultipleField()) {
                final String[] fields = this.component.getFields();
                final String[] fieldValues = new String[fields.length];
                for (int i = 0; i < fields.length; ++i) {
                    if (this.data != null && this.data.getCachedValue(this.component.getForm(), fields[i]) != null) {
                        fieldValues[i] = this.data.getCachedValue(this.component.getForm(), fields[i]);
                    } else {
                        fieldValues[i] = "";
                    }
                }
                return Functions.createCompositeValue(fields, fieldValues);
            }
            if (this.data != null && this.data.getCachedValue(this.component.getForm(), this.component.getFields()[0]) != null) {
                return this.data.getCachedValue(this.component.getForm(), this.component.getFields()[0]);
            }
        }
        return null;
    }

    /**
     * Returns the value before editing, using WFRResultSet.getOldObject. A failed single-field
     * read yields "" instead of null. Without a result set it returns the cached value, which is
     * the same as the current one, since the cache keeps no separate old copy.
     */
    public Object getOldObjectValue() {
        Object oldValue = null;
        if (this.rs != null) {
            if (this.component.isDBAware()) {
                if (!this.component.isMultipleField()) {
                    if (this.data != null && this.data.hasData(this.rs)) {
                        try {
                            oldValue = ((WFRResultSet) this.rs).getOldObject(this.component.getFields()[0]);
                        } catch (Exception e) {
                            oldValue = "";
                        }
                    }
                } else {
                    final String[] fields = this.component.getFields();
                    final String[] fieldValues = new String[fields.length];
                    for (int i = 0; i < fields.length; ++i) {
                        if (this.data != null && this.data.hasData(this.rs)) {
                            try {
                                final Object fieldObject = ((WFRResultSet) this.rs).getOldObject(fields[i]);
                                fieldValues[i] = ((fieldObject != null) ? fieldObject.toString() : null);
                            } catch (Exception e) {
                                fieldValues[i] = "";
                            }
                        }
                        if (fieldValues[i] != null) {
                            if (fieldValues[i].length() == 0) {
                                fieldValues[i] = "";
                            }
                        } else {
                            fieldValues[i] = "";
                        }
                    }
                    oldValue = Functions.createCompositeValue(fields, fieldValues);
                }
            }
        } else if (!this.component.isMultipleField()) {
            if (this.data != null && this.data.getCachedValue(this.component.getForm(), this.component.getFields()[0]) != null) {
                oldValue = this.data.getCachedValue(this.component.getForm(), this.component.getFields()[0]);
            }
        } else {
            final String[] fields = this.component.getFields();
            final String[] fieldValues = new String[fields.length];
            for (int i = 0; i < fields.length; ++i) {
                if (this.data != null && this.data.getCachedValue(this.component.getForm(), fields[i]) != null) {
                    fieldValues[i] = this.data.getCachedValue(this.component.getForm(), fields[i]);
                } else {
                    fieldValues[i] = "";
                }
            }
            oldValue = Functions.createCompositeValue(fields, fieldValues);
        }
        return oldValue;
    }

    /**
     * Current display value: masked, trimmed and blanked for crypt components.
     */
    public String getShowValue() {
        return this.getShowValue(1);
    }

    /**
     * Display value built from the values kept before editing.
     */
    public String getOldShowValue() {
        return this.getShowValue(2);
    }

    /**
     * Display value escaped for embedding in script; getDefaultScript and innerHTML print it.
     */
    public String getJsShowValue() {
        return this.toJs(this.getShowValue());
    }

    /**
     * Returns the unmasked string value, using the same sources as getShowValue. setValue calls it
     * before and after writing to decide whether anything changed. Null and failed reads become
     * "".
     */
    public String getValue() {
        String sCurrentValue = "";
        if (this.rs != null) {
            if (this.component.isDBAware()) {
                if (!this.component.isMultipleField()) {
                    if (this.data != null && this.data.hasData(this.rs)) {
                        try {
                            sCurrentValue = this.rs.getString(this.component.getFields()[0]);
                        } catch (Exception e) {
                            sCurrentValue = "";
                        }
                    }
                    if (sCurrentValue == null || sCurrentValue.length() == 0) {
                        sCurrentValue = "";
                    }
                } else {
                    final String[] fields = this.component.getFields();
                    final String[] fieldValues = new String[fields.length];
                    for (int i = 0; i < fields.length; ++i) {
                        if (this.data != null && this.data.hasData(this.rs)) {
                            try {
                                fieldValues[i] = this.rs.getString(fields[i]);
                            } catch (Exception e) {
                                fieldValues[i] = "";
                            }
                        }
                        if (fieldValues[i] != null) {
                            if (fieldValues[i].length() == 0) {
                                fieldValues[i] = "";
                            }
                        } else {
                            fieldValues[i] = "";
                        }
                    }
                    sCurrentValue = Functions.createCompositeValue(fields, fieldValues);
                }
            }
        } else if (!this.component.isMultipleField()) {
            if (this.data != null && this.data.getCachedValue(this.component.getForm(), this.component.getFields()[0]) != null) {
                sCurrentValue = this.data.getCachedValue(this.component.getForm(), this.component.getFields()[0]);
            }
        } else {
            final String[] fields = this.component.getFields();
            final String[] fieldValues = new String[fields.length];
            for (int i = 0; i < fields.length; ++i) {
                if (this.data != null && this.data.getCachedValue(this.component.getForm(), fields[i]) != null) {
                    fieldValues[i] = this.data.getCachedValue(this.component.getForm(), fields[i]);
                } else {
                    fieldValues[i] = "";
                }
            }
            sCurrentValue = Functions.createCompositeValue(fields, fieldValues);
        }
        return sCurrentValue;
    }

    /**
     * Unmasked counterpart of getOldShowValue; without a result set it falls back to the cached
     * value, the same as getValue.
     */
    public String getOldValue() {
        String oldValue = "";
        if (this.rs != null) {
            if (this.component.isDBAware()) {
                if (!this.component.isMultipleField()) {
                    if (this.data != null && this.data.hasData(this.rs)) {
                        try {
                            oldValue = ((WFRResultSet) this.rs).getOldString(this.component.getFields()[0]);
                        } catch (Exception e) {
                            oldValue = "";
                        }
                    }
                    if (oldValue == null || oldValue.length() == 0) {
                        oldValue = "";
                    }
                } else {
                    final String[] fields = this.component.getFields();
                    final String[] fieldValues = new String[fields.length];
                    for (int i = 0; i < fields.length; ++i) {
                        if (this.data != null && this.data.hasData(this.rs)) {
                            try {
                                fieldValues[i] = ((WFRResultSet) this.rs).getOldString(fields[i]);
                            } catch (Exception e) {
                                fieldValues[i] = "";
                            }
                        }
                        if (fieldValues[i] != null) {
                            if (fieldValues[i].length() == 0) {
                                fieldValues[i] = "";
                            }
                        } else {
                            fieldValues[i] = "";
                        }
                    }
                    oldValue = Functions.createCompositeValue(fields, fieldValues);
                }
            }
        } else if (!this.component.isMultipleField()) {
            if (this.data != null && this.data.getCachedValue(this.component.getForm(), this.component.getFields()[0]) != null) {
                oldValue = this.data.getCachedValue(this.component.getForm(), this.component.getFields()[0]);
            }
        } else {
            final String[] fields = this.component.getFields();
            final String[] fieldValues = new String[fields.length];
            for (int i = 0; i < fields.length; ++i) {
                if (this.data != null && this.data.getCachedValue(this.component.getForm(), fields[i]) != null) {
                    fieldValues[i] = this.data.getCachedValue(this.component.getForm(), fields[i]);
                } else {
                    fieldValues[i] = "";
                }
            }
            oldValue = Functions.createCompositeValue(fields, fieldValues);
        }
        return oldValue;
    }

    /**
     * The grid identifies this column by the component name rather than its field list.
     */
    public String getGridField() {
        return this.component.getName();
    }

    public String getJsValue() {
        return this.toJs(this.getValue());
    }

    /**
     * Ignores grid, row and column and returns the escaped display value inside single quotes,
     * ready to drop into a script array.
     */
    public String getGridShowValue(final HTMLElement grid, final int row, final int col) {
        return '\'' + Functions.stringToJs(this.getShowValue(), true) + '\'';
    }

    /**
     * Writes a string value into the component's fields and returns true when getValue differs
     * afterwards. With a result set, each value is converted to its data-type object and stored
     * only while the set has data. Without one, non-empty values are converted to update form and
     * cached per form and field. data must be non-null on both paths. For multi-field components
     * the input is a composite string; a field missing from it is looked up as null.
     */
    public boolean setValue(final String value) throws Exception {
        String sCurrentValue = this.getValue();
        if (this.component.isMultipleField()) {
            final Map<String, String> newValues = Functions.extractCompositeValue(value);
            final String[] fields = this.component.getFields();
            Functions.extractCompositeValue(this.getValue());
            for (int i = 0; i < fields.length; ++i) {
                final String fieldName = fields[i];
                final WFRField field = this.component.getDataField(fieldName);
                final Object fieldValue = field.getDataType().getUpdateObjectValue(newValues.get(fieldName));
                if (this.rs != null) {
                    if (this.data.hasData(this.rs)) {
                        field.getDataType().updateObjectResultSet(fieldName, fieldValue, this.rs);
                    }
                } else {
                    // Null and empty values are cached unchanged, skipping data-type conversion.
                    if (newValues.get(fieldName) != null && !newValues.get(fieldName).equals("")) {
                        newValues.put(fieldName, field.getDataType().getUpdateValue(newValues.get(fieldName), true, false));
                    }
                    this.data.setCachedValue(this.component.getForm(), fieldName, newValues.get(fieldName));
                }
            }
        } else {
            final Object fieldValue = this.component.getDataFields()[0].getDataType().getUpdateObjectValue(value);
            if (this.rs != null) {
                if (this.data.hasData(this.rs)) {
                    this.component.getDataFields()[0].getDataType().updateObjectResultSet(this.component.getFields()[0], fieldValue, this.rs);
                }
            } else {
                String newVal = value;
                if (value != null && !value.equals("")) {
                    newVal = this.component.getDataFields()[0].getDataType().getUpdateValue(value, true, false);
                }
                this.data.setCachedValue(this.component.getForm(), this.component.getFields()[0], newVal);
            }
        }
        // Comparison uses the unmasked strings, so a write that converts to the same text returns
        // false.
        return !sCurrentValue.equals(this.getValue());
    }

    /**
     * Writes a value into the named field through the first component of the form bound to it.
     * Components are found through the form's field-grouping map under the field name joined with
     * the form code. Two special inputs are rewritten first: an encoded lookup query, replaced by
     * its first result, or a marker replaced by an MD5 digest. The return value compares this
     * element's own getValue before and after, so a field outside this component reports false.
     */
    public boolean setValue(final String withinGridFieldName, final String value) throws Exception {
        String sCurrentValue = this.getValue();
        Object newValue = value;
        final List<WFRComponent> componentList = this.component.getForm().getComponentsGroupByField2().get(withinGridFieldName + a.a("") + this.component.getForm().getCode());
        // No component bound to the field means nothing is written and the method returns false.
        if (componentList != null && componentList.size() > 0) {
            if (value.startsWith(a.a(""))) {
                // the value carries an encoded lookup query and an optional filter
                final String[] queryAndFields = value.split(a.a(""));
                // Part 1 holds the Base64-encoded SQL; part 2, when present, replaces a
                // placeholder in it, otherwise the placeholder is removed.
                String sql = Base64Decoder.decode(queryAndFields[1]);
                if (queryAndFields.length > 2) {
                    sql = sql.replaceAll(a.a(""), queryAndFields[2]);
                } else {
                    sql = sql.replaceAll(a.a(""), "");
                }
                ResultSet lookupRs = null;
                try {
                    // The first column of the first row becomes the new value; an empty result
                    // gives "". The lookup result set is closed in the finally block even when the
                    // query fails.
                    lookupRs = this.data.connection().getResultSet(sql, 1);
                    String lookupValue = "";
                    if (lookupRs.next()) {
                        lookupValue = lookupRs.getString(1);
                    }
                    newValue = lookupValue;
                } finally {
                    DBConnection.close(lookupRs);
                }
            } else if (value.equals(a.a(""))) {
                // The digest is taken over a column of the current result set, so this branch
                // needs rs to be non-null.
                newValue = Functions.MD5AsString(this.rs.getString(a.a("")) + a.a(""));
            }
            final Iterator<WFRComponent> componentIterator = componentList.iterator();
            while (componentIterator.hasNext()) {
                final WFRComponent comp = componentIterator.next();
                final WFRField field = comp.getDataField(withinGridFieldName);
                if (field != null) {
                    final Object updateValue = field.getDataType().getUpdateObjectValue((String) newValue);
                    if (this.rs != null) {
                        if (this.data.hasData(this.rs)) {
                            field.getDataType().updateObjectResultSet(withinGridFieldName, updateValue, this.rs);
                        }
                    } else {
                        // On the cache path newValue is replaced by its converted update form
                        // before it is stored under the matching component's form.
                        newValue = field.getDataType().getUpdateValue((String) newValue, true, false);
                        this.data.setCachedValue(comp.getForm(), withinGridFieldName, (String) newValue);
                    }
                    // only the first component bound to the field is updated
                    break;
                }
            }
        }
        return !sCurrentValue.equals(this.getValue());
    }

    /**
     * Multi-field components are never numeric. Otherwise the answer comes from the first data
     * field's type, with null checks on the field array, the field and its type; isDate and isTime
     * follow the same pattern.
     */
    public boolean isNumeric() {
        if (this.component.isMultipleField()) {
            return false;
        }
        if (this.component.getDataFields() != null && this.component.getDataFields()[0] != null && this.component.getDataFields()[0].getDataType() != null) {
            return this.component.getDataFields()[0].getDataType().isNumeric();
        }
        return false;
    }

    public boolean isDate() {
        if (this.component.isMultipleField()) {
            return false;
        }
        if (this.component.getDataFields() != null && this.component.getDataFields()[0] != null && this.component.getDataFields()[0].getDataType() != null) {
            return this.component.getDataFields()[0].getDataType().isDate();
        }
        return false;
    }

    public boolean isTime() {
        if (this.component.isMultipleField()) {
            return false;
        }
        if (this.component.getDataFields() != null && this.component.getDataFields()[0] != null && this.component.getDataFields()[0].getDataType() != null) {
            return this.component.getDataFields()[0].getDataType().isTime();
        }
        return false;
    }

    /**
     * The factory builds a hidden element sharing this element's interface, data, component,
     * system, result set and writer.
     */
    public HTMLHidden getHiddenElement() throws Exception {
        return HTMLElementFactory.getHiddenInstance(this.htmli, this.data, this.component, this.sys, this.rs, this.out);
    }

    /**
     * Renders with registration, so designJsInit runs at the end of designJs.
     */
    public final void designJs() throws Exception {
        this.designJs(true);
    }

    /**
     * Prints the statement that creates the client-side object; subclasses override it to emit
     * their own construction.
     */
    public void designJsObject() throws Exception {
        this.out.println(this.getDefaultScript());
    }

    /**
     * Joins, between fixed literals, the component code, the runtime class's simple name, system
     * code, form code, component code again, position, size, escaped description and escaped
     * display value. Position comes from getX and getY, so overrides and offsets are included.
     */
    protected String getDefaultScript() {
        final StringBuilder jsBuffer = new StringBuilder();
        jsBuffer.append(a.a(""));
        jsBuffer.append(this.component.getCode()).append(a.a("")).append(this.getClass().getSimpleName()).append(a.a(""));
        jsBuffer.append(this.component.getForm().getSystem().getCode()).append(a.a(""));
        jsBuffer.append(this.component.getForm().getCode()).append(a.a(""));
        jsBuffer.append(this.component.getCode()).append(a.a(""));
        jsBuffer.append(this.getX()).append(a.a(""));
        jsBuffer.append(this.getY()).append(a.a(""));
        jsBuffer.append(this.getWidth()).append(a.a(""));
        jsBuffer.append(this.getHeight()).append(a.a(""));
        jsBuffer.append(Functions.stringToJs(this.component.getDescription())).append(a.a(""));
        jsBuffer.append(this.getJsShowValue()).append(a.a(""));
        jsBuffer.append(a.a(""));
        return jsBuffer.toString();
    }

    /**
     * Emits the full script for one component, or nothing when a manager-only rule, a
     * root-manager-only rule or permission-based removal excludes it. processEvents runs before
     * the event statements because it appends the action scripts they print. Each call appends
     * those scripts again, so the event lists grow with repeated calls. Then come state flags,
     * field names, component name, decoration, mask, access markers and z-order. Registration
     * follows only when addToJSObj is true, then the hint and the dependency statements.
     */
    public final void designJs(final boolean addToJSObj) throws Exception {
        if (this.component.onlyManager() && !this.htmli.isManager()) {
            return;
        }
        if (this.component.onlyRootManager() && !this.htmli.isRootManager()) {
            return;
        }
        if (this.securityPermissionRemoveInvisibleFields()) {
            return;
        }
        this.designJsObject();
        this.processEvents();
        this.doJsEvent(a.a(""), this.onClick);
        this.doJsEvent(a.a(""), this.onKeyPress);
        this.doJsEvent(a.a(""), this.onDblClick);
        this.doJsEvent(a.a(""), this.onChange);
        this.doJsEvent(a.a(""), this.onBlur);
        this.doJsEvent(a.a(""), this.onFocus);
        // A dependency statement is printed only for components that are not read-only.
        if (this.component.getDependence() && !this.isReadOnly()) {
            this.out.println(a.a("") + this.component.getCode() + a.a(""));
        }
        if (this.component.isDBAware() && !this.component.getHidden()) {
            // Hidden components and those whose value is an auto-increment placeholder get no
            // required marker, since the user cannot fill them.
            if (this.component.isRequired() && !(this.getObjectValue() instanceof Criteria.AutoincValue)) {
                this.out.println(a.a("") + this.component.getCode() + a.a(""));
            }
        }
        if (this.isReadOnly()) {
            this.out.println(a.a("") + this.component.getCode() + a.a(""));
        }
        if (!this.isVisible()) {
            this.out.println(a.a("") + this.component.getCode() + a.a(""));
        }
        if (!this.isEnabled()) {
            this.out.println(a.a("") + this.component.getCode() + a.a(""));
        }
        if (this.isReport()) {
            this.out.println(a.a("") + this.component.getCode() + a.a(""));
        }
        if (this.component.isDBAware()) {
            String fields = null;
            // When the security setting hides database names, a fixed literal replaces the joined
            // field list.
            if (this.sys.getSecurityProperties().formRemoveDBName()) {
                fields = a.a("");
            } else {
                fields = "";
                for (final String field : this.component.getFields()) {
                    if (fields.length() > 0) {
                        fields = fields.concat(a.a("")).concat(field);
                    } else {
                        fields = field;
                    }
                }
            }
            this.out.println(a.a("") + this.component.getCode() + a.a("") + fields + a.a(""));
            if (!this.component.isMultipleField()) {
                if (this.component.getDataFields()[0].getDataType().getType().compareToIgnoreCase(a.a("")) == 0 || this.component.getProperty(ComponentProperty.CPF).equalsIgnoreCase("")) {
                    this.out.println(a.a("") + this.component.getCode() + a.a(""));
                }
                if (this.component.getDataFields()[0].getDataType().getType().compareToIgnoreCase(a.a("")) == 0 || this.component.getProperty(ComponentProperty.CNPJ).equalsIgnoreCase("")) {
                    this.out.println(a.a("") + this.component.getCode() + a.a(""));
                }
            }
        } else {
            if (this.component.getProperty(ComponentProperty.CPF).equalsIgnoreCase("")) {
                this.out.println(a.a("") + this.component.getCode() + a.a(""));
            }
            if (this.component.getProperty(ComponentProperty.CNPJ).equalsIgnoreCase("")) {
                this.out.println(a.a("") + this.component.getCode() + a.a(""));
            }
        }
        this.out.println(a.a("") + this.component.getCode() + a.a("") + this.component.getName() + a.a(""));
        this.setDecoration();
        this.designJsMask();
        // The expression inside the print is always true here, because the surrounding check
        // already requires PERMISSION access.
        if (this.htmli.getAccess() == AccessType.PERMISSION) {
            this.out.println(a.a("") + this.component.getCode() + a.a("") + (this.htmli.getAccess() == AccessType.PERMISSION) + a.a(""));
        }
        if (this.hasRestrictions()) {
            this.out.println(a.a("") + this.component.getCode() + a.a("") + this.hasRestrictions() + a.a(""));
        }
        this.setZIndexJS();
        // Reports the milliseconds spent since designJsComponent reset tini.
        if (this.htmli.getAccess() == AccessType.DEVELOPMENT) {
            this.out.println(a.a("") + this.component.getCode() + a.a("") + (System.currentTimeMillis() - this.tini) + a.a(""));
        }
        if (addToJSObj) {
            this.designJsInit(this.getDiv());
        }
        String dica;
        // The hint text is translated with the application resources for this form before
        // escaping.
        if ((dica = this.component.getProperty(ComponentProperty.DICA)) != null && dica.length() > 0) {
            dica = Functions.translate(dica, this.component.getForm(), this.sys.getApplicationResources());
            this.out.println(a.a("") + this.component.getCode() + a.a("") + Functions.stringToJs(dica, false) + a.a(""));
        }
        // Collects the SQL texts this element depends on, chosen by element kind: the creation
        // form's SQL for grids and detail panels, both queries for dual lists, the SQL property
        // otherwise. Missing SQL counts as "".
        final List<String> allSQLs = new ArrayList<String>();
        if (this.getClass().isAssignableFrom(HTMLGrid.class)) {
            final HTMLGrid grid = (HTMLGrid) this;
            final HTMLForm form = grid.getCreationForm();
            String gridSQL = "";
            if (form != null && form.getWFRForm() != null && form.getWFRForm().getSQL() != null) {
                gridSQL = form.getWFRForm().getSQL().trim();
            }
            allSQLs.add(gridSQL);
        } else if (this.getClass().isAssignableFrom(HTMLDetailPanel.class)) {
            final HTMLDetailPanel panel = (HTMLDetailPanel) this;
            final HTMLForm form = panel.getCreationForm();
            String panelSQL = "";
            if (form != null && form.getWFRForm() != null && form.getWFRForm().getSQL() != null) {
                panelSQL = form.getWFRForm().getSQL().trim();
            }
            allSQLs.add(panelSQL);
        } else if (this.getClass().isAssignableFrom(HTMLDualList.class)) {
            final HTMLDualList dualList = (HTMLDualList) this;
            final String mainSQL = dualList.getSQL(ComponentProperty.SQL_PRINCIPAL);
            allSQLs.add(mainSQL);
            final String selectedSQL = dualList.getSQL(ComponentProperty.SQL_SELECIONADOS);
            allSQLs.add(selectedSQL);
        } else {
            final String componentSQL = this.component.getProperty(ComponentProperty.SQL).trim();
            allSQLs.add(componentSQL);
        }
        // For each SQL, every parameter that names a component in this form yields one dependency
        // statement linking this component code to that component's code. Duplicates are filtered
        // per SQL, so a component named in two SQL texts is printed twice.
        for (final String sqlStr : allSQLs) {
            final List<String> paramTypes = WFRData.getParams(sqlStr);
            if (paramTypes.size() > 0) {
                final List<String> processedComps = new ArrayList<String>();
                final Iterator<String> paramIterator = paramTypes.iterator();
                while (paramIterator.hasNext()) {
                    final String param = paramIterator.next();
                    final Matcher m = PreparedSQL.COMPONENT_PATTERN.matcher(param);
                    if (m.find()) {
                        final String compName = this.getComponentName(m);
                        if (processedComps.contains(compName)) {
                            continue;
                        }
                        final WFRComponent comp = this.component.getForm().getComponentByName(compName);
                        if (comp == null) {
                            // Names that do not resolve to a component of this form are skipped
                            // without output.
                            continue;
                        }
                        processedComps.add(compName);
                        this.out.println(a.a("") + this.component.getCode() + a.a("") + comp.getCode() + a.a(""));
                    }
                }
            }
        }
        // The second dependency pass reads parameter properties instead of SQL; kinds other than
        // grid, detail panel, dual list and treeview add nothing to scan.
        final List<String> allParamSources = new ArrayList<String>();
        if (this.getClass().isAssignableFrom(HTMLGrid.class)) {
            final HTMLGrid grid = (HTMLGrid) this;
            final String s = grid.getComponent().getProperty(ComponentProperty.PARAMETROS);
            allParamSources.add(s);
        } else if (this.getClass().isAssignableFrom(HTMLDetailPanel.class)) {
            final HTMLDetailPanel panel = (HTMLDetailPanel) this;
            final String s = panel.getComponent().getProperty(ComponentProperty.PARAMETROS);
            allParamSources.add(s);
        } else if (this.getClass().isAssignableFrom(HTMLDualList.class)) {
            final HTMLDualList dualList = (HTMLDualList) this;
            final String mainParams = dualList.getComponent().getProperty(ComponentProperty.PARAMETROS_PRINCIPAL);
            allParamSources.add(mainParams);
            final String selectedParams = dualList.getComponent().getProperty(ComponentProperty.PARAMETROS_SELECIONADOS);
            allParamSources.add(selectedParams);
        } else if (this.getClass().isAssignableFrom(HTMLTreeview.class)) {
            final HTMLTreeview treeview = (HTMLTreeview) this;
            final String s = treeview.getComponent().getProperty(ComponentProperty.PARAMETROS);
            allParamSources.add(s);
        }
        // Unlike the SQL pass, this list is shared across all parameter sources, so each
        // referenced component is printed at most once here.
        final List<String> processedComps = new ArrayList<String>();
        for (final String paramStr : allParamSources) {
            final Matcher matcher = Criteria.COMPONENT_PATTERN.matcher(paramStr);
            while (matcher.find()) {
                final String compName = matcher.group(1);
                if (!processedComps.contains(compName)) {
                    final WFRComponent comp = this.component.getForm().getComponentByName(compName);
                    if (comp == null) {
                        continue;
                    }
                    processedComps.add(compName);
                    this.out.println(a.a("") + this.component.getCode() + a.a("") + comp.getCode() + a.a(""));
                }
            }
        }
    }

    /**
     * Returns the first non-null of groups 1 to 3, or else group 4, which may itself be null; the
     * pattern must define at least four groups or group(4) throws.
     */
    private String getComponentName(final Matcher m) {
        String compName;
        // the component name is in the first group that matched
        if ((compName = m.group(1)) == null && (compName = m.group(2)) == null && (compName = m.group(3)) == null) {
            compName = m.group(4);
        }
        return compName;
    }

    /**
     * Restarts the timer and renders through designJs. Any exception, including the check that a
     * DB-bound element sits on a query field, is caught, stored as an HTMLError in errors and
     * logged. Statements already printed before the failure stay in the output, so callers must
     * check getErrors.
     */
    public final void designJsComponent() throws Exception {
        this.tini = System.currentTimeMillis();
        try {
            if (this.dBAware && !this.component.isDBAware()) {
                throw new WFRException(ExceptionMessage.ERROR_ASSOCIATE_COMPONENT_TO_SELECT_QUERY_FIELD);
            }
            this.designJs();
        } catch (Exception e) {
            final HTMLError error = new HTMLError();
            error.COMPONENT = this.component;
            error.ELEMENT = this;
            error.FORM = this.component.getForm();
            error.EXCEPTION = e;
            this.errors.add(error);
            HTMLElement.logger.error(this.htmli.getUser(), this.sys.getCode(), e);
        }
    }

    public final void designJsComponent(final boolean addToGrid) throws Exception {
        // Passing false clears tabable for good; a later call with true cannot restore it.
        this.tabable = this.tabable && addToGrid;
        this.designJsComponent();
    }

    /**
     * If the element is still tabable, the per-form exclusion list gets the last word, and the
     * result is stored back into tabable before printing the registration.
     */
    public void designJsInit(final String gridId) throws Exception {
        if (this.tabable) {
            this.tabable = this.isTabable();
        }
        this.out.println(a.a("") + this.component.getCode() + a.a("") + gridId + a.a("") + this.tabable + a.a(""));
    }

    public String transHTML(final String s) {
        return Functions.stringToHTMLString(s);
    }

    protected String toJs(final String s) {
        return Functions.stringToJs(s);
    }

    /**
     * In PERMISSION access nothing is read-only. Otherwise the element is read-only when the
     * permission says so, the component is read-only, setReadOnly forced it, or any bound field
     * currently holds an auto-increment placeholder. For example fields A and B, with B holding
     * Criteria.AutoincValue, give true. Any exception during the check yields false.
     */
    protected boolean isReadOnly() {
        try {
            if (this.htmli.getAccess() == AccessType.PERMISSION) {
                return false;
            }
            boolean autoInc = false;
            if (this.rs != null && this.data.hasData(this.rs) && this.component.isDBAware()) {
                final String[] fields = this.component.getFields();
                for (int i = 0; i < fields.length; ++i) {
                    final String fieldName = fields[i];
                    autoInc = (autoInc || this.rs.getObject(fieldName) instanceof Criteria.AutoincValue);
                }
            }
            return this.accessReadOnly() || this.component.isReadOnly() || this.forceReadonly || autoInc;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Pulls the HTMLAction scripts for each event type into the matching list, including
     * onGetDataList, which doJsEvent in designJs does not print.
     */
    protected void processEvents() throws Exception {
        this.processEvents(a.a(""), this.onDblClick);
        this.processEvents(a.a(""), this.onClick);
        this.processEvents(a.a(""), this.onBlur);
        this.processEvents(a.a(""), this.onFocus);
        this.processEvents(a.a(""), this.onChange);
        this.processEvents(a.a(""), this.onKeyPress);
        this.processEvents(a.a(""), this.onGetDataList);
    }

    protected void setDiv(final String div) throws Exception {
        this.div = div;
    }

    protected String getDiv() {
        return this.div;
    }

    /**
     * An explicit z-order set through setZIndex wins; otherwise a non-empty ORDEM property is
     * printed as is, and with neither no statement is emitted.
     */
    protected void setZIndexJS() {
        if (this.fzIndex == -1) {
            final String ordem = this.component.getProperty(ComponentProperty.ORDEM);
            if (ordem != null && !ordem.equals("")) {
                this.out.println(a.a("") + this.component.getCode() + a.a("") + ordem + a.a(""));
            }
        } else {
            this.out.println(a.a("") + this.component.getCode() + a.a("") + this.fzIndex + a.a(""));
        }
    }

    /**
     * With a font, prints one statement built piece by piece: family and size, or "" when empty,
     * the four style flags, component color and font color. A null component color gets a fixed
     * literal instead. Without a font, only a non-empty component color is printed.
     */
    protected void setDecoration() {
        if (this.component.getFont() != null) {
            this.out.print(a.a("") + this.component.getCode() + a.a(""));
            this.out.print(a.a("") + ((this.component.getFont().FONT.length() > 0) ? this.component.getFont().FONT : "") + a.a(""));
            this.out.print(a.a("") + ((this.component.getFont().SIZE.length() > 0) ? this.component.getFont().SIZE : "") + a.a(""));
            this.out.print(this.component.getFont().BOLD + a.a(""));
            this.out.print(this.component.getFont().ITALIC + a.a(""));
            this.out.print(this.component.getFont().UNDERLINE + a.a(""));
            this.out.print(this.component.getFont().STRIKEOUT + a.a(""));
            if (this.component.getColor() != null) {
                this.out.print(a.a("") + ((this.component.getColor().length() > 0) ? this.component.getColor() : "") + a.a(""));
            } else {
                this.out.print(a.a(""));
            }
            this.out.print(a.a("") + ((this.component.getFont().COLOR.length() > 0) ? this.component.getFont().COLOR : "") + a.a(""));
            this.out.println(a.a(""));
        } else if (this.component.getColor() != null && this.component.getColor().length() > 0) {
            this.out.print(a.a("") + this.component.getCode() + a.a(""));
            this.out.print(a.a("") + this.component.getColor() + a.a(""));
            this.out.println(a.a(""));
        }
    }

    /**
     * Masks apply only to single-field components. An editable, visible, DB-aware component with a
     * data-type web mask prints its type name and then a mask statement. That statement is chosen
     * by date (also a DATE SQL type), numeric mask or other. Other editable, visible components
     * use MASCARA_JS, falling back by content type, plus an optional regular-expression property.
     */
    private void designJsMask() throws Exception {
        if (!this.component.isMultipleField()) {
            if (!this.isReadOnly() && this.component.isDBAware() && !this.component.getHidden() && this.component.getDataFields()[0].getDataType().getWebMask() != null && this.component.getDataFields()[0].getDataType().getWebMask().length() > 0) {
                String mascara = "";
                this.out.println(a.a("") + this.component.getCode() + a.a("") + this.component.getDataFields()[0].getDataType().getTypeName() + a.a(""));
                this.out.print(a.a("") + this.component.getCode() + a.a(""));
                if (this.isDate() || this.component.getSQLTypeProperty() == Types.DATE) {
                    mascara = this.component.getDataFields()[0].getDataType().getWebMask();
                    if (mascara.equals("")) {
                        this.out.println(a.a(""));
                    } else {
                        this.out.println(a.a("") + mascara + a.a(""));
                    }
                } else if (this.component.getDataFields()[0].getDataType().getMaskType() == WFRDataType.MASK_NUMBER) {
                    this.out.println(a.a("") + this.component.getDataFields()[0].getDataType().getWebMask() + a.a(""));
                } else {
                    this.out.println(a.a("") + this.component.getDataFields()[0].getDataType().getWebMask() + a.a(""));
                }
            } else if (!this.isReadOnly() && !this.component.getHidden()) {
                String mascara = this.component.getProperty(ComponentProperty.MASCARA_JS);
                switch (this.contentType) {
                    case CONTENT_TYPE_NUMBER: {
                        mascara = ((mascara != null && mascara.length() != 0) ? mascara : a.a(""));
                        this.out.println(a.a("") + this.component.getCode() + a.a(""));
                        this.out.println(a.a("") + this.component.getCode() + a.a("") + mascara + a.a(""));
                        break;
                    }
                    case CONTENT_TYPE_DATE: {
                        mascara = ((mascara != null && mascara.length() != 0) ? mascara : "");
                        this.out.println(a.a("") + this.component.getCode() + a.a(""));
                        this.out.println(a.a("") + this.component.getCode() + a.a("") + mascara + a.a(""));
                        break;
                    }
                    case CONTENT_TYPE_UPPERCASE: {
                        mascara = ((mascara != null && mascara.length() != 0) ? mascara : a.a(""));
                        this.out.println(a.a("") + this.component.getCode() + a.a(""));
                        this.out.println(a.a("") + this.component.getCode() + a.a("") + mascara + a.a(""));
                        break;
                    }
                    case CONTENT_TYPE_LOWERCASE: {
                        mascara = ((mascara != null && mascara.length() != 0) ? mascara : a.a(""));
                        this.out.println(a.a("") + this.component.getCode() + a.a(""));
                        this.out.println(a.a("") + this.component.getCode() + a.a("") + mascara + a.a(""));
                        break;
                    }
                    // CONTENT_TYPE_FREE, and any unknown content type, prints a mask only when
                    // MASCARA_JS is set.
                    default: {
                        if (mascara != null && mascara.length() > 0) {
                            this.out.println(a.a("") + this.component.getCode() + a.a(""));
                            this.out.println(a.a("") + this.component.getCode() + a.a("") + mascara + a.a(""));
                            break;
                        }
                        break;
                    }
                }
                final String regEx = this.component.getProperty(ComponentProperty.REGULAR_EXPRESSION);
                if (regEx != null && regEx.length() > 0) {
                    this.out.println(a.a("") + this.component.getCode() + a.a("") + Functions.stringToJs(regEx) + a.a(""));
                }
            }
            // The data type's own regular expression is printed even for read-only or hidden
            // components; getRegularExpression must not return null here.
            if (this.component.getDataFields() != null && this.component.getDataFields()[0] != null && this.component.getDataFields()[0].getDataType() != null && this.component.getDataFields()[0].getDataType().getRegularExpression().length() > 0) {
                this.out.println(a.a("") + this.component.getCode() + a.a("") + Functions.stringToJs(this.component.getDataFields()[0].getDataType().getRegularExpression()) + a.a(""));
            }
        }
    }

    public int getHeight() {
        return this.component.getHeight();
    }

    /**
     * Same precedence as setZIndexJS; a non-numeric ORDEM makes parseInt throw, and no order at
     * all gives 0.
     */
    public int getZIndex() {
        if (this.fzIndex != -1) {
            return this.fzIndex;
        }
        final String ordem = this.component.getProperty(ComponentProperty.ORDEM);
        if (ordem != null && !ordem.equals("")) {
            return Integer.parseInt(ordem);
        }
        return 0;
    }

    public void setZIndex(final int zIndex) {
        this.fzIndex = zIndex;
    }

    /**
     * A null action list leaves the event list unchanged.
     */
    protected void processEvents(final String type, final List<String> jsCurrentEvent) throws Exception {
        final List<String> actionsList = this.action.getAction(type);
        if (actionsList != null) {
            jsCurrentEvent.addAll(actionsList);
        }
    }

    /**
     * With scripts and a non-empty event name, prints a handler statement with each non-empty
     * script followed by a fixed separator, ending the line. Otherwise it prints a shorter
     * fragment without a line break.
     */
    protected void doInnerJsEvent(final String eventName, final List<String> jsEventNames) {
        if (jsEventNames.size() > 0 && eventName.length() > 0) {
            this.out.print(a.a("") + this.component.getCodeStr() + a.a("") + eventName + a.a(""));
            for (int j = 0; j < jsEventNames.size(); ++j) {
                if (jsEventNames.get(j).length() > 0) {
                    this.out.print(jsEventNames.get(j) + a.a(""));
                }
            }
            this.out.println(a.a(""));
        } else {
            this.out.print(a.a("") + this.component.getCodeStr() + a.a("") + eventName + a.a(""));
        }
    }

    /**
     * Prints nothing when there are no scripts or no event name. A single script gets one extra
     * fixed fragment before it; empty scripts are skipped but still count toward the list size.
     */
    protected void doJsEvent(final String eventName, final List<String> jsEventNames) {
        if (jsEventNames.size() > 0 && eventName.length() > 0) {
            this.out.print(a.a("") + this.component.getCodeStr() + a.a("") + eventName + a.a(""));
            if (jsEventNames.size() == 1) {
                this.out.print(a.a(""));
            }
            for (int j = 0; j < jsEventNames.size(); ++j) {
                if (jsEventNames.get(j).length() > 0) {
                    this.out.print(jsEventNames.get(j) + a.a(""));
                }
            }
            this.out.println(a.a(""));
        }
    }

    /**
     * Concatenates the non-empty scripts, each followed by a fixed separator; an empty list
     * returns a fixed literal instead of "".
     */
    protected String getJsEvent(final List<String> jsEventNames) {
        if (jsEventNames.size() > 0) {
            final StringBuffer script = new StringBuffer();
            for (int i = 0; i < jsEventNames.size(); ++i) {
                if (jsEventNames.get(i).length() > 0) {
                    script.append(jsEventNames.get(i) + a.a(""));
                }
            }
            return script.toString();
        }
        return a.a("");
    }

    /**
     * Always throws, carrying the message built by formatError.
     */
    protected void showError(final String errorText) throws Exception {
        throw new Exception(this.formatError(errorText));
    }

    /**
     * Fills a fixed message template with the form description and code, the component description
     * and code, and the error text.
     */
    protected String formatError(final String errorText) {
        return Functions.formatMessage(a.a(""), this.component.getForm().getDescription(), this.component.getForm().getCodeStr(), this.component.getDescription(), this.component.getCodeStr(), errorText);
    }

    /**
     * For example fX = -1, component X = 100 and left offset 20 give 120; setting fX to 50 gives
     * 70, and setX(-1) returns to the component's X.
     */
    public int getX() {
        if (this.fX != -1) {
            return this.fX + this.left;
        }
        return this.component.getX() + this.left;
    }

    public void setX(final int x) {
        this.fX = x;
    }

    /**
     * Same rule as getX, using fY, the component's Y and the top offset.
     */
    public int getY() {
        if (this.fY != -1) {
            return this.fY + this.top;
        }
        return this.component.getY() + this.top;
    }

    public void setY(final int y) {
        this.fY = y;
    }

    public void setOffSetLeft(final int offset) {
        this.left = offset;
    }

    public void setOffSetTop(final int offset) {
        this.top = offset;
    }

    /**
     * In PERMISSION access every component counts as visible and enabled; otherwise both the user
     * permission and the component flag must allow it.
     */
    protected boolean isVisible() {
        if (this.htmli.getAccess() != AccessType.PERMISSION) {
            return this.accessVisible() && this.component.isVisible();
        }
        return true;
    }

    /**
     * Only meaningful in PERMISSION access, where it asks the system's access data whether this
     * form and component carry restrictions.
     */
    public boolean hasRestrictions() {
        return this.htmli.getAccess() == AccessType.PERMISSION && this.sys.getAccess().hasComRestrictions(this.component.getForm().getCodeStr(), this.component.getCodeStr());
    }

    protected boolean isEnabled() {
        if (this.htmli.getAccess() != AccessType.PERMISSION) {
            return this.accessEnabled() && this.component.isEnabled();
        }
        return true;
    }

    public boolean isReport() {
        return this.report;
    }

    public void setReport(final boolean report) {
        this.report = report;
    }

    /**
     * When the security setting is on and the permission hides the component, designJs emits
     * nothing for it at all.
     */
    public boolean securityPermissionRemoveInvisibleFields() {
        return this.sys.getSecurityProperties().permissionRemoveInvisibleFields() && !this.accessVisible();
    }

    /**
     * Defaults to visible when in PERMISSION access or when no permission was loaded;
     * accessEnabled and accessReadOnly use the same fallback with true and false.
     */
    public boolean accessVisible() {
        boolean ok = true;
        if (this.htmli.getAccess() != AccessType.PERMISSION && this.perm != null) {
            ok = this.perm.getVisible();
        }
        return ok;
    }

    public boolean accessEnabled() {
        boolean ok = true;
        if (this.htmli.getAccess() != AccessType.PERMISSION && this.perm != null) {
            ok = this.perm.getEnabled();
        }
        return ok;
    }

    public boolean accessReadOnly() {
        boolean ok = false;
        if (this.htmli.getAccess() != AccessType.PERMISSION && this.perm != null) {
            ok = this.perm.getReadOnly();
        }
        return ok;
    }

    public HTMLForm getParentForm() {
        return this.parentForm;
    }

    public void setParentForm(final HTMLForm parentForm) {
        this.parentForm = parentForm;
    }

    public List<String> getOnClick() {
        return this.onClick;
    }

    public List<String> getOnKeyPress() {
        return this.onKeyPress;
    }

    public void addOnKeyPress(final String event) {
        this.onKeyPress.add(event);
    }

    /**
     * Returns the list shared with onChange, so callers see every script added through
     * addOnChange.
     */
    public List<String> getOnChange() {
        return this.onChangeIsolated;
    }

    public void addOnClick(final String event) {
        this.onClick.add(event);
    }

    public void addOnChange(final String event) {
        this.onChange.add(event);
    }

    public List<String> getOnDblClick() {
        return this.onDblClick;
    }

    /**
     * Replaces the constructor-derived index, which changes the order compareTo produces.
     */
    public void setTabIndex(final int newIndex) {
        this.tabIndex = newIndex;
    }

    public void setReadOnly(final boolean readOnly) {
        this.forceReadonly = readOnly;
    }

    /**
     * False when no action exists; otherwise the HTMLAction decides.
     */
    public boolean hasRuleAction() {
        if (this.action != null) {
            return this.action.hasRuleAction();
        }
        return false;
    }

    /**
     * Returns null when no HTMLInterface is attached, rather than failing.
     */
    public Resources getResources() {
        return (this.htmli == null) ? null : this.htmli.getResources();
    }

    /**
     * Builds an object literal for grid use holding the enabled flag, the read-only flag and the
     * escaped hint; both flags use the same access rules as designJs.
     */
    protected String getGridJSONProperties() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append(a.a(""));
        buffer.append(a.a("")).append(this.isEnabled());
        buffer.append(a.a(""));
        buffer.append(a.a("")).append(this.isReadOnly());
        buffer.append(a.a(""));
        buffer.append(a.a("")).append(Functions.stringToJs(this.component.getProperty(ComponentProperty.DICA))).append(a.a(""));
        buffer.append(a.a(""));
        return buffer.toString();
    }
}
