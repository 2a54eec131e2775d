/*
 * Keeps one user's web session state for one system, and renders forms, searches, reports, images
 * and rule results to servlet output. getInstance finds the instance in the HTTP session under a
 * key that includes the system code, creates and stores one if none is there, and resets its
 * Resources on every call. logonSys fills user, password, the access user and the data handle. The
 * check methods read that state and treat an empty user or password as not logged on. Most
 * rendering methods call data.connection(), so connect or a successful logon must run first. As a
 * session binding listener it sets the session timeout when bound and closes data when unbound;
 * sys is transient and readObject reloads it from sysCode.
 */
package wfr.sys.HTMLInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Writer;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import unnamed.a;

import wfr.com.ActionType;
import wfr.com.ComponentInterface;
import wfr.com.WFRAccessUser;
import wfr.com.WFRAction;
import wfr.com.WFRComponent;
import wfr.com.WFRDefaultValue;
import wfr.com.WFRExport;
import wfr.com.WFRFieldDefaultValue;
import wfr.com.WFRForm;
import wfr.com.WFRImage;
import wfr.com.WFRSkin;
import wfr.com.WFRSystem;
import wfr.com.WFRTabableField;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRAccessDenied;
import wfr.exceptions.WFRCompileException;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRMustChangePassword;
import wfr.exceptions.WFRUserNotLogged;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.sys.Criteria;
import wfr.sys.Data;
import wfr.sys.InnerPrintWriter;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRLoader;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.JS;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * Held in the HTTP session and serialized with it, so every non-transient field must stay
 * serializable.
 */
public class HTMLInterface implements
		HttpSessionBindingListener,
		Serializable {


	private static final long serialVersionUID = -8933230054373894904L;
	private static Logger logger = Logger.getLogger(HTMLInterface.class);
	/**
	 * An empty user or an empty password means "not logged on" to checkLogon, checkAccess and
	 * checkAuthentication. logonSys sets both to empty again after a failed logon.
	 */
	private String user = "";
	private String password = "";
	/**
	 * When true, designComSearch limits which forms can be searched, and checkAccess skips its
	 * checks for report access. getWebModule reports false once a user and password are set.
	 */
	private boolean webModule = false;
	// restored from sysCode after deserialization
	private transient WFRSystem sys;
	/**
	 * Stays null until connect or logonSys runs, and disconnect sets it back to null. Most methods
	 * dereference it without a null check.
	 */
	private WFRData data;
	/**
	 * Counts failed logonSys calls in this session. Only a successful logon resets it to zero, and
	 * logonSys refuses to try once it is above maxTries.
	 */
	private int tries = 0;
	private final int maxTries = 5;
    public static final int ACCESS_TYPE_ALL = 1;
    public static final int ACCESS_TYPE_REPORT = 2;
	/**
	 * Per-thread request and response slots. executeRule reads CURRENT_REQUEST to fall back to
	 * request parameters; this class never sets either slot.
	 */
	public static final ThreadLocal<HttpServletResponse> CURRENT_RESPONSE = new ThreadLocal<>();
	public static final ThreadLocal<HttpServletRequest> CURRENT_REQUEST = new ThreadLocal<>();
	/**
	 * Grid sort orders. getOrder looks them up with a key made from a prefix, the system code and
	 * the grid code.
	 */
	private Map<String, WFRGridOrder> orders = new HashMap<>();

	private HTMLShortcut shortcut;
	private AccessType access = AccessType.NORMAL;

	/**
	 * Filled lazily by getSkin. logonSys clears it so that the next call picks the logged-on
	 * user's skin instead of the default one.
	 */
	private WFRSkin.WFRSkinInfo skin;

	/**
	 * Filled lazily by getUserInfo for the current user.
	 */
	private WFRSkin.WFRUserInfo userInfo;

	/**
	 * Serialized in place of sys so that readObject can look the system up again.
	 */
	private String sysCode;
	/**
	 * Starts as the anonymous user and is replaced by data.getUser() after a successful logon.
	 */
	private WFRAccessUser accessuser = WFRAccessUser.ANONYMOUS_USER;

	private boolean isinternal = true;

	private Resources resources;

	/**
	 * Maps form to field name to default value. getFieldDefaultValue fills it one form at a time.
	 */
	private Map<String, Map<String, WFRFieldDefaultValue>> defaultValuesMap = new HashMap<>();

	private Map<String, List<WFRTabableField>> tabableFieldMap = new HashMap<>();
	private String remoteHost = "";
	private String remoteAddress = "";
	/**
	 * Session timeout in seconds, since valueBound passes it to setMaxInactiveInterval. valueBound
	 * replaces it with the configured value, or 120 if none is set.
	 */
	private int sessionTime = 120;

	/**
	 * Private, so only getInstance creates instances. The system code is captured here for
	 * serialization.
	 */
	private HTMLInterface(WFRSystem system) {
		super();
        sys = system;
		sysCode = sys.getCode();
	}

	/**
	 * Builds the export on the current data connection, so it fails if data is still null.
	 */
	public WFRExport getExport(Writer writer) {
		PrintWriter printWriter = new PrintWriter(writer);
		return new WFRExport(data.connection(), printWriter);
	}

	public AccessType getAccess() {
		return access;
	}

	/**
	 * Logs the logout only for a logged-on user, then closes data against the ending session. Any
	 * exception is swallowed so that unbinding the attribute never fails.
	 */
	public void valueUnbound(HttpSessionBindingEvent event) {
		try {
			if (user.length() > 0) {

				logger.info(getUser(), getSystem().getCode(), a.a(""), a.a("") + getUser()
						+ a.a("") + new Date() + a.a("") + sys.getCode());
			}

			if (data != null) {
				data.close(event.getSession());
			}
			logger.info(getUser(), getSystem().getCode(), a.a("")
							+ event.getSession().getId());
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Runs the form's SQL with the parsed criteria on the form's own connection and streams the
	 * named field of the result. The result set is closed whether or not streaming succeeds.
	 */
	public void designImageStream(String formName, String fieldName, String criteria, HttpServletResponse response, HttpServletRequest request, ServletContext context) throws Exception {
		WFRForm form = sys.getForm(formName, data.connection());
		ResultSet result = null;
		try {
			result = data.doMasterDetail((ResultSet) null, form.getSQL(), new Criteria(criteria), false , form.getConnection(data.connection()));
			writeStream(result,fieldName,response,context);
		} finally {
			DBConnection.close(result);
		}
	}

	/**
	 * Writes the logon page script with the system code, the encoded error message and the user
	 * name; a null exception gives empty values for both. The stack trace is stored as a session
	 * attribute for the page to read. Any exception while writing is discarded.
	 */
	public void designLogon(PrintWriter out, HttpServletRequest request, WFRUserNotLogged exception, Resources resources) {
		try {
			out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
			String call = a.a("") + sys.getCode() + a.a("") + URLEncoder.encode(exception == null ? "" : exception.getShowMessage(resources),Settings.CHARSET) + a.a("") + URLEncoder.encode(exception == null ? "" : exception.getUser(), Settings.CHARSET);
			request.getSession().setAttribute(a.a(""), Functions.stringToJs(Functions.getStackTrace(exception,resources)));
			out.println("");
			out.println(a.a(""));
			out.println(a.a("") + call + a.a(""));
			out.println(a.a(""));
			out.println("");
		} catch (Exception e) {
		}
	}

	/**
	 * Positions the form at row start, then mode 0 switches to edit, mode 1 to include, and any
	 * other mode leaves the form as it is before design renders it.
	 */
	public void designForm(HTMLForm form, int start, int mode) throws Exception {
		form.setAccess(access);
		form.absolute(start);
		if (mode == 0) {
			form.edit();
		}
		if (mode == 1) {
			form.include();
		}
		form.design();
	}

	public void logonSys(PrintWriter writer, String user, String senha,
						 String idioma, HttpServletRequest request,
						 HttpServletResponse response, boolean autoSilent, boolean redirecionar)
			throws Exception {
		// Defaults backgroundPage to true, which leaves out the extra address suffix in the
		// redirect.
		logonSys(writer, user, senha, idioma, request, response,
				autoSilent, redirecionar, true);
	}

	public static HTMLInterface getInstance(HttpServletRequest request, String sysCode) throws Exception {
		// A null language file makes getInstance use the default Resources for the request.
		return getInstance(request, sysCode, null);
	}

	public HTMLReportBuilder createReport(String formName, PrintWriter writer,
										  HttpServletRequest request, HttpServletResponse response, String criteria, boolean printObs) throws Exception  {
		HTMLReportBuilder report = null;
 		// Both branches differ only in the criteria passed; a null criteria throws
 		// NullPointerException here.
 		if(criteria.length() == 0){
			report = new HTMLReportBuilder(this, sys, formName,data ,writer,"", printObs,true, true);
 		} else{
			report = new HTMLReportBuilder(this, sys, formName,data ,writer,criteria, printObs,true, true);
		}
		report.setHttpServletRequest(request);
		report.setHttpServletResponse(response);
		return report;
	}

	public void setSessionTime(int sessionTime){
		this.sessionTime = sessionTime;
	}

	public void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}

	public void designImageStream(String formName, String fieldName, String criteria, PrintWriter out, HttpServletResponse response, ServletContext context) throws Exception {

		// Uses the form's current result set from data and streams the field at its present
		// position.
		ResultSet result = data.getFormResultSet(formName);
		writeStream(result,fieldName,response,context);
	}

	public WFRSkin.WFRUserInfo getUserInfo() {
		// Cached after the first lookup for the user name held at that time.
		if (userInfo == null) {
			userInfo = sys.getSkin().getUserInfo(user);
		}
		return userInfo;
	}

	public void designForm(String formName, PrintWriter writer,
						   HttpServletRequest request, HttpServletResponse response, String criteria,
						   int start, boolean isReportForm, int mode) throws Exception {
		// Builds the form with createForm so that it carries the request, the response and the
		// access type, then positions and renders it.
		HTMLForm form = createForm(formName, writer, request, response, criteria, isReportForm);
		designForm(form, start, mode);
	}

	public void checkJSPAccess(Writer out, boolean connect) throws Exception {
		// Uses ACCESS_TYPE_ALL, so the web module exemption for reports never applies on this
		// path.
		checkJSPAccess(out, connect, HTMLInterface.ACCESS_TYPE_ALL);
	}

	public void designComSearch(int searchMode, int showType, HttpServletRequest request,
								HttpServletResponse response, PrintWriter writer) throws Exception {

		// Four parallel lists: index x in each one describes the same search column (value,
		// column, match mode, table field).
		ArrayList valuesArray = new ArrayList(), columnsArray = new ArrayList(), modesArray = new ArrayList(), tableNamesArray = new ArrayList();

		String formName = Functions.fromISOtoBASE(request.getParameter(a.a("")));
		String navigator = request.getParameter(a.a(""));
		String fieldName = request.getParameter(a.a(""));
		String events = Functions.fromISOtoBASE(request.getParameter(a.a("")));
		boolean isFirst = false;
		// isFirst and isLast are set only when their parameters equal fixed values. They decide
		// below whether no-cache headers are sent and whether the page wrapper is written.
		if ((request.getParameter(a.a("")) != null) && (request.getParameter(a.a("")).equals("")))
			isFirst = true;
		boolean isLast = false;
		if (request.getParameter(a.a(""))  != null && request.getParameter(a.a("")).equals(""))
			isLast = true;
		// Stays -1 when the row parameter is absent. Only a value above 0 repositions the result
		// set later.
		int nextRow = -1;
        String rowParam = request.getParameter(a.a(""));
        if (rowParam != null)
			nextRow = Integer.parseInt(rowParam);

		WFRForm wfrForm = sys.getForm(formName, data.connection());

		// In web module mode a form is allowed if the configured list names it or its guid is
		// among the system's external forms; otherwise the search is refused.
		if (webModule && WFRConfig.config().getList(a.a(""), a.a("")).indexOf(formName) == -1)
		{
			if (sys.getExternalForms().indexOf(wfrForm.getGuid()) == -1)
			{
				throw new WFRException(ExceptionMessage.ERROR_FORM_EXTERNAL_ACCESS_NOT_ALLOWED);
			}
		}

		if (isFirst)
		{
			response.setContentType(a.a("") + Settings.CHARSET);
		}

		if ((isFirst) || (isLast))
		{
			response.setHeader(a.a(""), a.a(""));
			response.setHeader(a.a(""), a.a(""));
			response.setDateHeader(a.a(""), 0L);
		}

		if (fieldName == null) {
			fieldName = "";
		}

		// The navigator parameter must be present and numeric, because Integer.parseInt throws
		// NumberFormatException on null or on text.
		int iNavigator = Integer.parseInt(navigator);
		// -1 means a multi-field search from the form's search panel. fieldName holds a delimited
		// list of fields, another parameter lists their table field names, and indexed parameters
		// carry the value and mode for each position.
		if (iNavigator == -1) {
			ArrayList fields = (ArrayList) Functions.stringToList(fieldName, a.a(""));
			ArrayList values = (ArrayList) Functions.stringToList(Functions
																		  .fromISOtoBASE(request.getParameter(a.a(""))), a.a(""));

			fields.trimToSize();
			values.trimToSize();

			for (int x = 0; x < fields.size(); x++) {
				String nomeParam = a.a("") + x;

				// Every indexed parameter for 0 to fields.size()-1 must exist, or length() throws.
				// Empty values are dropped, so for two fields where index 1 is empty, only index 0
				// goes into the four lists.
				if (request.getParameter(nomeParam).length() > 0) {
					valuesArray.add(Functions.fromISOtoBASE(request.getParameter(a.a("") + x)));
					columnsArray.add(fields.get(x));
					modesArray.add(request.getParameter(a.a("") + x));
					tableNamesArray.add(values.get(x));
				}
			}
		} else {
			// With a navigator component there is a single column, fieldName, with one value and
			// one mode; tableNamesArray stays empty, so nothing is encrypted later.
			columnsArray.add(fieldName);
			valuesArray.add(Functions.fromISOtoBASE(request.getParameter(a.a(""))));
			modesArray.add(request.getParameter(a.a("")));
		}

		columnsArray.trimToSize();
		valuesArray.trimToSize();
		modesArray.trimToSize();
		tableNamesArray.trimToSize();

		// The full HTML page wrapper is written only for a middle request, never for the first or
		// last one.
		if ((!isFirst) && (!isLast)) {
			writer.println(a.a(""));

			writer.println(a.a(""));

			writer.println(a.a("")
								   + getSkin().getCss() + a.a(""));

			writer.println(a.a(""));

			writer.println(a.a("")
								   + JS.getPath(a.a("")) + a.a(""));

			writer.println(a.a("")
								   + JS.getPath(a.a("")) + a.a(""));

			writer.println(a.a("")
								   + JS.getPath(a.a("")) + a.a(""));

			writer.println(a.a("")
								   + Settings.CHARSET
								   + a.a(""));
			writer.println(a.a(""));
			writer.println("");
			writer.println(a.a(""));
			writer.println(a.a("")
								   + getSkin().getDir()
								   + a.a(""));
			writer.println(a.a(""));
			writer.println("");
			writer.println(a.a(""));
		}

		HTMLNavigationShow nav = null;
		// A navigator code other than -1 renders that component over the form's current result
		// set; -1 uses the search object of a freshly created form.
		if (iNavigator != -1) {
			ResultSet rs = data.getFormResultSet(formName, request);
			WFRComponent c = wfrForm.getComponent(navigator);
			nav = (HTMLNavigationShow) HTMLElementFactory.getInstance(this, data, c, sys, rs, writer);
			nav.setHttpServletRequest(request);
		} else {
			HTMLForm form = createForm(formName, writer, request, response, "", false);
			nav = form.getSearch();
			((HTMLFormSearch) nav).setShowType(showType);

			// Values for table fields whose first matching component is marked crypt are replaced
			// by their encrypted form before the search runs.
			for (int x = 0; x < tableNamesArray.size(); x++) {
				List components = form.getWFRForm().getComponentsByField((String) tableNamesArray.get(x));

				if ((components.size() > 0) && (((WFRComponent) components.get(0)).isCrypt())) {
					valuesArray.set(x, Functions.encrypt((String) valuesArray.get(x)));
				}
			}
		}

		if (events == null) {
			events = a.a("");
		}

		// Moves to the requested row only when it is positive, a result set exists, and the result
		// set is not already on that row.
		if ((nextRow > 0) && (nav.getNavigationResultSet() != null)
				&& (nextRow != nav.getNavigationResultSet().getRow())) {
			nav.getNavigationResultSet().absolute(nextRow);
		}

		// Search mode 1 filters by the collected columns; any other mode navigates with the event
		// string, which defaults to a fixed value when absent.
		if (searchMode == 1)
			nav.searchResults(columnsArray, valuesArray, modesArray, isFirst, isLast);
		else {
			nav.navigateResults(events, isFirst, isLast);
		}

		// The table-mode trailer is written only for middle requests. Navigator values of 0 or
		// below also write a flag that is true when the form has links.
		if ((!isFirst) && (!isLast) && (showType == HTMLNavigation.NAV_TYPE_TABLE)) {
			if (Integer.parseInt(navigator) <= 0) {
				writer.println("");
				writer.println(a.a("") + (getData()

						.getFormLink(formName).size() != 0) + a.a(""));
				writer.println(a.a(""));
				writer.println("");
			}

			writer.println(a.a(""));
			writer.println(a.a(""));
		}
	}

    public HTMLShortcut getShortcut() {
        // Null until a logon succeeds, since only logonSys creates it.
        return shortcut;
    }

	/**
	 * Checks the serial on a new connection and closes that connection before rethrowing if the
	 * check fails.
	 */
	public void checkSerial() throws Exception {
		final DBConnection conn =  sys.getNewDBConnection();
		try {
			sys.checkSerial(conn);
		} catch (Exception e) {
			conn.closeConnection();
			throw e;
		}
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public void connect() throws Exception {
		// Idempotent: an existing data handle, including one set by logonSys, is kept as is.
		if (data == null) {
			data = new WFRData(sys, this);
			data.setUser(accessuser);
		}
	}

	public void designLogon(PrintWriter out, HttpServletRequest request, WFRCompileException exception, Resources resources, String login) {
		try {
			out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
			out.println("");
			// Same output as the other designLogon overload, except that the login text comes from
			// the caller rather than from the exception.
			String call = a.a("") + sys.getCode() + a.a("") + URLEncoder.encode(exception == null ? "" : exception.getShowMessage(resources),Settings.CHARSET) + a.a("") + URLEncoder.encode(login, Settings.CHARSET);
			request.getSession().setAttribute(a.a(""), Functions.stringToJs(Functions.getStackTrace(exception,resources)));
			out.println(a.a("") + call + a.a(""));
			out.println("");
		} catch (Exception e) {
		}
	}

	public WFRSkin.WFRSkinInfo getSkin() {
		// Logged-on users get their own skin, everyone else the default one. The result is cached
		// until logonSys clears it.
		if (skin == null) {
			if (user.length() > 0) {
				skin = sys.getSkin().getSkin(user);
			} else {
				skin = sys.getSkin().getDefaultSkin();
			}
		}
		return skin;
	}

	private void doCheckAccess(boolean updateLock) throws WFRAccessDenied, WFRUserNotLogged, WFRMustChangePassword {
		// The credential test always runs. updateLock only decides whether the access user is
		// consulted, and that call always receives false.
		if ((user.length() == 0) || (password.length() == 0)) {
			throw new WFRAccessDenied(ExceptionMessage.ERROR_DENIED_ACCESS);
		} else if (updateLock && accessuser != null) {
			accessuser.checkAccess(false);
		}
	}

	public WFRSystem getSystem() {
		return sys;
	}

	/**
	 * Inner, non-static class, so each order belongs to an HTMLInterface instance. fields and
	 * order are raw collections filled by callers.
	 */
	public class WFRGridOrder {
		public HashMap fields;
		public ArrayList order;

		public WFRGridOrder() {
			fields = new HashMap();
			order = new ArrayList();
		}
	}

	public void checkReportAuthorization(String formCode) throws Exception {
		// Anonymous users may view only the reports listed as external for the system.
		if ((!isAuthenticated()) && (!sys.getExternalReports().contains(formCode)))
		{
			throw new WFRException(ExceptionMessage.ERROR_CANNOT_VIEW_EXTERNAL_REPORT, formCode);
		}
	}

	public void checkLogon(HttpServletRequest request, HttpServletResponse response, PrintWriter writer) throws Exception  {
		if (((user.length() == 0) || (password.length() == 0))) {
			// When not logged on and the system property equals a fixed value, a silent logon with
			// fixed credentials is tried and its redirect is written. Otherwise WFRUserNotLogged
			// is thrown.
			if (sys.getProperty(ComponentProperty.REQUER_AUTENTICACAO).equalsIgnoreCase(a.a("")) )  {
				logonSys(writer,a.a(""), a.a(""),null, request, response, false, true);
			} else {
				throw new WFRUserNotLogged(ExceptionMessage.LABEL_EMPTY_STRING);
			}
		}
	}

	public Map<String, List<WFRTabableField>> getTabableFieldMap() {
		return tabableFieldMap;
	}

	public void disconnectIfNotLogged() {
		// Closes and drops data only for sessions that never logged on, or whose failed logon
		// cleared the user.
		if ((user == null) || (user.length() == 0)) {
			disconnect();
		}
	}

	public void designImageStream(String formName, String fieldName, String criteria, HttpServletResponse response, ServletContext context) throws Exception {
		// Same as the overload taking a request, but runs the form SQL on the default data
		// connection.
		WFRForm form = sys.getForm(formName,data.connection());
		ResultSet resultSet = null;
		try {
			resultSet = data.doMasterDetail(null, form.getSQL(), new Criteria(criteria), false);
			writeStream(resultSet, fieldName, response, context);
		} finally {
			DBConnection.close(resultSet);
		}
	}

	public boolean isAuthenticated() {
		// Checks only the user name, whereas checkLogon and doCheckAccess also require a password.
		return ((user != null) && (user.length() > 0));
	}

	public Map<String, WFRGridOrder> getOrders() {
		return orders;
	}

	public void beginWork(HttpServletRequest request) {
		// beginWork and endWork do nothing until data exists; callers are expected to pair them
		// around a request.
		if (data != null) {
			data.beginWork(request);
		}
	}

	public WFRData getData() {
		return data;
	}

	public WFRAccessUser getAcessUser() {
		return accessuser;
	}

	private void setResources(Resources resources) throws Exception {
		this.resources = resources;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, Exception {
		// Restores the non-transient fields first, then reloads the transient sys from the loader
		// by sysCode.
		in.defaultReadObject();
		sys = WFRLoader.getWFR(sysCode).getSystem();
	}

	public String checkNull(String value) {
		if ((value.equals("")) || (value.equals(""))) {
			return null;
		}
		return value;
	}

	public void disconnect() {
		// Errors from close are ignored, and the finally block always sets data to null, so the
		// next connect builds a new WFRData.
		try {
			if (data != null) {
				data.close(null);
			}
		} catch (Exception ignored) {
		} finally {
			data = null;

		}
	}

	public void checkAccess(boolean updateLock) throws WFRAccessDenied, WFRUserNotLogged, WFRMustChangePassword {
		// Uses ACCESS_TYPE_ALL, which always runs the full check.
		checkAccess(updateLock, ACCESS_TYPE_ALL);
	}

	public void writeStream(ResultSet resultSet, String fieldName, HttpServletResponse response, ServletContext context) throws Exception {
		InputStream input = null;
		// A binary column is streamed directly. Otherwise the column holds a file path relative to
		// the files directory.
		if (WFRData.isBinary(resultSet,fieldName)) {
			input = resultSet.getBinaryStream(fieldName);
		} else {
			File fileValue = new File(WFRConfig.filesDir() + File.separator + resultSet.getString(fieldName));
			new File(fileValue.getParent()).mkdirs();
			// An existing file is copied once into the web directory, unless a copy is already
			// there, and the client is redirected to it. A missing file leaves input null, so only
			// the content type is set and no body is sent.
			if (fileValue.exists()) {
				File copyTo = new File(WFRConfig.dir() + a.a("") + resultSet.getString(fieldName));
				new File(copyTo.getParent()).mkdirs();

				if (!copyTo.exists()) {
					Functions.copyFileTo(fileValue, copyTo);
				}
				response.sendRedirect(a.a("") + resultSet.getString(fieldName));
				return;
			}
		}

		response.setContentType(a.a(""));
		if (input != null) {
			int totalRead = 0;
			OutputStream output = response.getOutputStream();
			try {
				// Copies in 1024-byte chunks until read returns -1, adding up the bytes for the
				// content length. Both streams are closed in finally, even if the copy fails.
				byte buffer[] = new byte[1024];
				int read = 0;
				while ((read = input.read(buffer)) >= 0) {
					output.write(buffer, 0, read);
					totalRead += read;
				}
				response.setContentLength(totalRead);
			} finally {
				input.close();
				output.close();
			}
		}
	}

	public void updateDigital(String formName, String componentName, byte[] dados,
							  String idiom, boolean batch, PrintWriter out, HttpServletRequest request, HttpServletResponse response) throws Exception  {
		WFRComponent component = sys.getForm(formName, data.connection()).getComponent(componentName);
		HTMLForm form = createForm(formName, out, request, response, "", true);
		String[] fields = component.getFields();
		// Writes the same bytes into each field bound to the component, together with the
		// component's digital code property.
		for (String field : fields) {
			form.writeDigitalToStream(field, component.getProperty(ComponentProperty.CAMPO_COD_IMP_DIGITAL), dados, idiom, batch);
		}
	}

	public void executeRule(String code) throws Exception {
		// Runs the rule with the system as the component, empty form data and no writer, request
		// or response, so the result-set refresh step is skipped.
		executeRule(getSystem(), code, new WFRFormData(), null, null, null);
	}

	public String getPassword() {
		return password;
	}

	public void writeStream(String tableName, String fieldName, List listNames, List listValues, HttpServletResponse response, ServletContext context) throws Exception {
		String where = "";
		int x = 0;
		// Builds the WHERE clause from the parallel name and value lists. The first pair starts
		// the clause and each later pair is appended with a connector, so both lists must have the
		// same length.
		while (x < listNames.size()) {
			if (x == 0) {
				where = a.a("");
			} else {
				where += a.a("");
			}
			where = where + ((String) listNames.get(x)) + a.a("")
					+ ((String) listValues.get(x)) + a.a("");
			x++;
		}
		ResultSet resultSet = null;
		try {
            resultSet = data.connection().getResultSet(a.a("") + fieldName
                    + a.a("")
                    + tableName + where);
			// Only the first row is streamed; if there is none, nothing is written to the
			// response.
			if (resultSet.next()) {
				writeStream(resultSet, fieldName, response, context);
			}
		} finally {
			DBConnection.close(resultSet);
		}
	}

	public void executeRule(ComponentInterface component, String rule, WFRFormData formData, PrintWriter out, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Only the first action of the named rule is used, and only if it is an EXECUTE_RULE
        // action whose rule parameter is non-empty.
        List actions = component.getActions(rule);
        if ((actions != null) && (actions.size() > 0)) {
			WFRAction action = (WFRAction) actions.get(0);
			if (action.getCode() == ActionType.EXECUTE_RULE.getCode()) {
				String actionRule = action.getParam(a.a(""));
				if (!action.getParam(a.a("")).equals("")) {
					WFRRule newRule = null;
					try {
						WFRRuleClient client = new WFRRuleClient(sys, data, out, request);
						newRule =
								getSystem().getRuleManager().getRuleClass(
										actionRule,
										client, data.connection(), formData, isDevelopmentMode());
						List parameters = Functions.stringToList(
								action.getParam(a.a("")),
								a.a(""));
						// Every rule input starts as VARIANT_NULL, so inputs that no parameter
						// matches are passed as null.
						Variant[] inputs = new Variant[newRule.getInputNames().length];
						for (int x = 0; x < inputs.length; x++) {
							inputs[x] = Variant.VARIANT_NULL;
						}

						// Parameter x fills input x, so there must not be more parameters than
						// rule inputs. Each parameter is tried as a literal first, then as a field
						// without a database binding, then as a field.
						for (int x = 0; x < parameters.size(); x++) {
							String param = (String) parameters.get(x);
							Matcher matcher = literalPattern.matcher(param);
							if (matcher.find()) {
								inputs[x] = VariantPool.get(matcher.group(1));
							} else {
								matcher = fieldNoDBAwarePattern.matcher(param);
								if (matcher.find()) {

									String fieldName = matcher.group(1);

									Object fieldValue = formData.getValue(fieldName);
									// A field missing from the form data is taken from the current
									// request parameter named by a prefix plus the component code,
									// when both the component and a current request exist.
									if (fieldValue == null && component.getForm() != null) {
										WFRComponent c = component.getForm().getComponentByName(fieldName);
										HttpServletRequest httpRequest = CURRENT_REQUEST.get();
										if ((c != null) && (httpRequest != null)) {
											fieldValue = httpRequest.getParameter(a.a("") + c.getCode());
										}
									}
									if (fieldValue == null) {
										inputs[x] = Variant.VARIANT_NULL;
									} else {
										inputs[x] = new Variant(newRule.getMetaData().get(x), fieldValue.toString());
									}
								} else {
									matcher = fieldPattern.matcher(param);
									if (matcher.find()) {

										String fieldName = matcher.group(1);
										Object fieldValue = formData.getValue(fieldName);
										if (fieldValue == null) {
											inputs[x] = Variant.VARIANT_NULL;
										} else if (fieldValue instanceof Data) {
											inputs[x] = new Variant(fieldValue);
										} else {
											inputs[x] = new Variant(newRule.getMetaData().get(x), fieldValue.toString());
										}
									}
								}
							}
						}
						// The rule runs inside a transaction that is committed on success. The
						// finally block always calls rollback and ignores its errors, so a rule
						// that throws leaves nothing committed.
						data.connection().startTransactionIfNecessary();
						newRule.execute(inputs);
						data.connection().commitTransaction();

						if (request != null) {
							// When the request asks for it, components changed by the rule are
							// re-rendered from the form data's result set. The surrounding script
							// lines are written only when out is not an InnerPrintWriter.
							boolean updateResultSet = (request.getParameter(a.a("")) != null) &&
							 (request.getParameter(a.a("")).length() > 0 );

							if (updateResultSet ) {
								List listElements = formData.updateResultSetWithChanged(getData());

								if (!(out instanceof InnerPrintWriter)) {
									out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
									out.println(a.a(""));
								}
								for (int x = 0; x < listElements.size(); x++) {
									WFRComponent changedComponent = (WFRComponent) listElements.get(x);
									HTMLElement element = HTMLElementFactory.getInstance(this, data, changedComponent, sys, formData.getResultSet(), out);
									element.setHttpServletRequest(request);
									element.setHttpServletResponse(response);
									element.innerHTML(new WFRPrintWriter(out), "");
								}
								if (!(out instanceof InnerPrintWriter)) {
									out.println(a.a(""));
								}
							}
						}
					} finally {
						try {
							if (data != null) {
								data.connection().rollbackTransaction();
							}
						} catch (Exception ignored) {
						}
					}
				}
			}
		}
	}

	/**
	 * Compiled once and shared; in each pattern, group 1 carries the literal value or the field
	 * name used by executeRule.
	 */
	private static final Pattern literalPattern = Pattern.compile(a.a(""));

	private static final Pattern fieldPattern = Pattern.compile(a.a(""));

    private static final Pattern fieldNoDBAwarePattern = Pattern.compile(a.a(""));

	public void setWebModule(boolean webModule) {
		this.webModule = webModule;
	}

	public HTMLForm createForm(String formName, PrintWriter writer,
							   HttpServletRequest request, HttpServletResponse response, String criteria, boolean executingRule)
			throws Exception {
		HTMLForm form = null;

		// Empty criteria uses the constructor without a Criteria object; a null criteria throws
		// NullPointerException.
		if (criteria.length() == 0) {
			form = new HTMLForm(this, sys, formName, data, writer, executingRule, true,request);
		} else {
			form = new HTMLForm(this, sys, formName, data, writer, new Criteria(criteria), executingRule, true, false,request);
		}
		form.setHttpServletRequest(request);
		form.setHttpServletResponse(response);
		form.setAccess(getAccess());
		return form;
	}

	public boolean isDevelopmentMode() {
		// logonSys resets access to NORMAL, so development mode must be set again after each
		// logon.
		return getAccess() == AccessType.DEVELOPMENT;
	}

	public int getSessionTime() {
		return sessionTime;
	}

	public boolean isRootManager() {
		// Without an access user this returns false rather than failing; isManager behaves the
		// same way.
		if (accessuser != null) {
			return accessuser.isRootManager();
		}
		return false;
	}

	public boolean getWebModule() {
		// A logged-on session is never treated as a web module session, whatever the flag holds.
		if ((user.length() != 0) && (password.length() != 0)) {
			return false;
		}
		return webModule;
	}

	public WFRGridOrder getOrder(String code) {
		WFRGridOrder order = orders.get(a.a("") + sys.getCode() + code);
		// When no order is stored, a new empty order is returned without being put into orders, so
		// changes to it are lost unless the caller stores it.
		if (order == null) {
			order = new WFRGridOrder();
		}
		return order;
	}

	public void checkLogon() throws WFRUserNotLogged {
		// Strict form of the logon check: it throws without trying the automatic logon that the
		// three-argument overload may perform.
		if ((user.length() == 0) || (password.length() == 0)) {
			throw new WFRUserNotLogged(ExceptionMessage.LABEL_EMPTY_STRING);
		}
	}

	public void valueBound(HttpSessionBindingEvent event) {
		// Reads the timeout from configuration, falling back to 120, and applies it to the session
		// the instance was just bound to.
		sessionTime = WFRConfig.config().getInt(a.a(""), a.a(""), 120);

		event.getSession().setMaxInactiveInterval(sessionTime);
		logger.info(getUser(), getSystem().getCode(), a.a("")
				+ event.getSession().getId() + a.a("")
				+ event.getSession().getMaxInactiveInterval() + a.a(""));
	}

	public void checkRuleAuthorization(String code)
			throws Exception {

		// Anonymous users may execute only the rules listed as external for the system.
		if ((!isAuthenticated())
				&& (!sys.getExternalRules().contains(code))) {
			throw new WFRException(
					ExceptionMessage.ERROR_CANNOT_EXECUTE_EXTERNAL_RULE, code);
		}
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public static HTMLInterface getInstance(HttpServletRequest request, String sysCode, String languageFile) throws Exception {
		// One instance per system per session, stored under a key made from a prefix and the
		// system code. A null sysCode is still used in the key.
		HTMLInterface instance = (HTMLInterface) request.getSession().getAttribute(
				a.a("") + sysCode);

		Resources resources;
		// A null or blank language file selects the request's default Resources. The chosen
		// Resources replace any earlier ones on both new and existing instances.
		if ((languageFile == null) || (languageFile.trim().length() == 0)) {
			resources = Resources.getInstance(request);
		} else {
			resources = Resources.getInstance(request, languageFile);
		}

		if (instance == null) {
			WFRSystem sys = WFRLoader.getWFR(sysCode).getSystem();
			instance = new HTMLInterface(sys);
			request.getSession().setAttribute(a.a("") + sysCode,
											  instance);
		}

		instance.setResources(resources);
		return instance;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public Map<String, Map<String, WFRFieldDefaultValue>> getDefaultValuesMap() {
		return defaultValuesMap;
	}

	public Resources getResources() {
		return resources;
	}

	public boolean isManager() {
		if (accessuser != null) {
			return accessuser.isManagerOf(sys.getRealCode());
		}
		return false;
	}

	public static HTMLInterface getInstance(HttpServletRequest request) throws Exception {
		// The system code comes from a request parameter, or from a request attribute if the
		// parameter is absent; it can stay null if neither is set.
		String sysCode = request.getParameter(a.a(""));

		if ((sysCode == null) && (request.getAttribute(a.a("")) != null)) {
			sysCode = request.getAttribute(a.a("")).toString();
		}
		return getInstance(request, sysCode);
	}

	public WFRFieldDefaultValue getFieldDefaultValue(String form, WFRSystem sys,
													 String fieldName) {
		WFRFieldDefaultValue value = null;

		// Defaults for each form are loaded on first use. A missing or empty map is loaded again
		// on every call, and an IOException is logged and null returned.
		Map<String, WFRFieldDefaultValue> fields = defaultValuesMap.get(form);
		try {
			if ((fields == null) || (fields.isEmpty())) {
				fields = new HashMap<String, WFRFieldDefaultValue>();

				WFRDefaultValue defaultValue = new WFRDefaultValue(user);

				defaultValue.carregarFieldDefaultValueMap(fields, form, sys);

				defaultValuesMap.put(form, fields);
			}
			value = fields.get(fieldName);
		} catch (IOException e) {
			logger.error(getUser(), getSystem().getCode(), e.getMessage(), e);
		}
		return value;
	}

	public void checkJSPAccess(Writer stream, boolean updateLock,
							   int accessType) throws Exception {
		// On any access failure, writes a script that shows the exception message, then rethrows
		// so the caller stops rendering.
		PrintWriter out = new PrintWriter(stream);
		try {
			checkAccess(updateLock, accessType);
		} catch (Exception e) {

			out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
			out.println("");
			out.println(a.a(""));
			out.println(a.a("") + e.getMessage() + a.a(""));
			out.println(a.a(""));
			out.println("");
			throw e;
		}
	}

	public void checkFormAuthorization(String formCode) throws Exception {
		// Anonymous users may open a form only if it is already loaded and its guid is among the
		// system's external forms; authenticated users skip both checks.
		if (!isAuthenticated())
		{
			if (!sys.formIsLoaded(formCode))
			{
				throw new WFRException(ExceptionMessage.ERROR_CANNOT_ACCESS_EXTERNAL_FORM_NOT_LOADED);
			}

			WFRForm wfrForm = sys.getForm(formCode,null);
			if (!sys.getExternalForms().contains(wfrForm.getGuid()))
			{
				throw new WFRException(ExceptionMessage.ERROR_CANNOT_ACCESS_EXTERNAL_FORM);
			}
		}
	}

    public void endWork(HttpServletRequest request) {
        if (data != null) {
            data.endWork(request);
        }
    }

	public boolean isInternal() {
		return isinternal;
	}

	public void setAccess(AccessType access) {
		this.access = access;
	}

	public void logonSys(PrintWriter writer, String user, String senha,
						 String idioma, HttpServletRequest request,
						 HttpServletResponse response, boolean autoSilent, boolean redirecionar,
						 boolean backgroundPage) throws Exception {
		try {
			// Once more than maxTries logons have failed, every later attempt throws before
			// contacting the system; that throw is counted as a failure too.
			if (tries > maxTries) {
				throw new WFRUserNotLogged(ExceptionMessage.ERROR_ACCESS_LIMIT_EXCEEDED, user, senha);

			}
			// sys.logon returns the new data handle, replacing any earlier one. The remote host
			// and address come from the request, and development mode is passed from the current
			// access type.
			data = sys.logon(user, senha, idioma, autoSilent, request.getRemoteHost(), request.getRemoteAddr(), getAccess() == AccessType.DEVELOPMENT , writer, request, this);
			this.user = user;
			setPassword(senha);
			accessuser = data.getUser();
			isinternal = accessuser.isInternal();
			// Clearing the cached skin makes getSkin pick the new user's skin; access always
			// returns to NORMAL after a logon.
			skin = null;
			access = AccessType.NORMAL;
			// The must-change-password check is skipped only when the system property equals a
			// fixed value and both the user and the password equal fixed values; any difference
			// runs the check.
			if (((!sys.getProperty(ComponentProperty.REQUER_AUTENTICACAO).equalsIgnoreCase(a.a("")))
					|| (!user.equals(a.a("")) || !senha.equals(a.a("")))
					)) {
				accessuser.checkMustChangePasswordAtLogon();
			}
			// With redirection, the target is built from the request's query string, or from the
			// system code when there is none; a suffix is added only when backgroundPage is false.
			if (redirecionar) {
				writer.println("");

				String address = a.a("");

				if (request.getQueryString() != null && request.getQueryString().length() > 0) {
					address += request.getQueryString();
				} else {
					address += a.a("") + sys.getCode();
				}
				if (!backgroundPage) {
					address += a.a("");
				}
				address += a.a("");
				writer.println(address);
				writer.println("");
			}
			tries = 0;
			logger.info(getUser(), getSystem().getCode(), a.a(""),
							a.a("") + user + a.a("") + new Date()
									+ a.a("") + sys.getCode() + a.a("") + request.getRemoteAddr()
					);

			shortcut = new HTMLShortcut(this);
		} catch (Exception e) {
			// Any failure counts against tries. Credentials are cleared unless the failure is
			// WFRMustChangePassword, so a user who must change the password stays recorded.
			tries++;

			if (!(e instanceof WFRMustChangePassword)) {
				this.user = "";
				setPassword("");
			}
			throw e;
		}
	}

	public void updateFile(String formName, String componentName, File file, PrintWriter out, HttpServletRequest request, HttpServletResponse response) throws Exception {
		WFRComponent component = sys.getForm(formName, data.connection()).getComponent(componentName);
		HTMLForm form = createForm(formName, out, request, response, "", true);
		String[] fields = component.getFields();
		// Writes the same uploaded file into each field bound to the component.
		for (String field : fields) {
			form.writeFileToStream(field, file);
		}
	}

	public void checkAuthentication() throws   WFRAccessDenied, WFRUserNotLogged, WFRMustChangePassword {
		// Like doCheckAccess, but always asks the access user, when one exists, to check access.
		if ((user.length() == 0) || (password.length() == 0)) {
			throw new WFRAccessDenied(ExceptionMessage.ERROR_DENIED_ACCESS);

		}
		if (accessuser != null) {
			accessuser.checkAccess(false);
		}
	}

	public void designImageStream(String fileName, HttpServletResponse response, ServletContext context) throws Exception {
		// If the image is already cached under the web directory, the client is redirected to it.
		if (new File(WFRConfig.dir() + a.a("") + WFRImage.getImagePath(sys.getCode(), fileName)).exists()) {
			response.sendRedirect(WFRImage.getImagePath(sys.getCode(), fileName));
		} else {
			File image = new File(WFRConfig.dir() + a.a("") + fileName + a.a(""));
			image.getParentFile().mkdirs();
			// Otherwise the image is loaded from the database into the web directory on first
			// request only. If no row is found, the file is not created, but the redirect is still
			// sent.
			if (!image.exists()) {
				ResultSet resultSet = null;
				try {
                    resultSet = data.connection().getResultSet(a.a("") + fileName + a.a(""));
					if (resultSet.next()) {
						InputStream iStream = null;
						OutputStream oStream = null;
						try {
							iStream = resultSet.getBinaryStream(a.a(""));
							if (iStream != null) {
								int totalRead = 0;
								oStream = new FileOutputStream(image);
								byte buffer[] = new byte[1024];
								int read = 0;
								while ((read = iStream.read(buffer)) >= 0) {
									oStream.write(buffer, 0, read);
									totalRead += read;
								}
							}
						} finally {
							if (iStream != null) {
								iStream.close();
							}
							if (oStream != null) {
								oStream.close();
							}
						}
					}
				} finally {
					DBConnection.close(resultSet);
				}
			}
            response.sendRedirect(a.a("") + fileName + a.a(""));
		}
	}

	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public void checkAccess(boolean updateLock, int accessType) throws WFRAccessDenied, WFRUserNotLogged, WFRMustChangePassword {
		// A report access in web module mode returns without any check. A report access outside
		// web module mode falls through to the default case, which runs the full check.
		switch (accessType) {
			case ACCESS_TYPE_REPORT: {
				if (webModule) {
					return;
				}
			}
			default: {
				doCheckAccess(updateLock);
			}
		}
	}
}
