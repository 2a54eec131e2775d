/*
 * Base class for request handlers: each subclass instance wraps one request/response pair and
 * binds to the session's HTMLInterface with its system, data and resources, then does its work in
 * execute. doAction fixes the order: the beforeExecute hook, then output setup, cache headers and
 * the authentication, authorization and manager checks, then execute with optional timing, and
 * finally afterExecute. Subclasses steer these steps through the protected flags, which must be
 * set before _beforeExecute runs. Parameters are read through getParameter and its typed variants,
 * which turn a missing value into an empty string or zero.
 */
package wfr.web;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRAccessDenied;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.InnerPrintWriter;
import wfr.sys.WFRData;
import wfr.util.Functions;
import wfr.util.Resources;

/**
 * <p>
 * Title: Action
 * </p>
 */

public abstract class Action implements Serializable {

	private static final long serialVersionUID = -5230064406637868652L;
	protected WFRData data;
	protected Resources resources;
	protected String form;
	protected PrintWriter out;
	protected OutputStream outputStream;
	protected boolean isCacheable = true;
	protected HttpSession session;
	protected HTMLInterface htmlInterface;
	protected HttpServletRequest request;
	protected HttpServletResponse response;
	protected WFRSystem system;
	/**
	 * Flags read by _beforeExecute. The defaults are no authentication, no manager check,
	 * cacheable responses, writer output and timing shown.
	 */
	protected boolean requiresAuthentication = false;
	protected boolean isInnerPrintWriter = false;
	protected String dataConnection;
	protected ServletContext servletContext;
	protected boolean requiresManagerUser = false;
	protected boolean showLoadTime = true;
	protected boolean allowsExternalAccess = false;
	/**
	 * Starts as GET. The constructor switches it to POST from the request method, and
	 * searchURLMethodType or setMethodType can override it.
	 */
	protected int methodType = GET_METHOD;
	protected int outputType = PRINT_WRITER;

	protected boolean checkFormAuthorization = false;
	protected boolean checkRuleAuthorization = false;
	protected boolean checkReportAuthorization = false;

	public static final int PRINT_WRITER = 0;
	public static final int OUTPUT_STREAM = 1;

	public static final int POST_METHOD = 1;
	public static final int GET_METHOD = 2;

	public Action(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext)
			throws Exception {
		this(request, response, servletContext, true);
	}

	/**
	 * Looks up the HTMLInterface stored in the session under a prefix plus the interface id
	 * parameter. If none exists, createHtmlInterface decides between failing with
	 * ERROR_SYSTEM_NOT_LOADED and building a fresh interface that records the client address and
	 * host. If the system is closed, the session entry is removed and
	 * INFO_SYSTEM_RELOADED_TRY_AGAIN is thrown, so a retry does not find the closed interface.
	 */
	public Action(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext,
			boolean createHtmlInterface) throws Exception {
		this.request = request;
		this.response = response;
		this.session = request.getSession();
		this.servletContext = servletContext;
		this.form = getParameter(a.a(""));
		dataConnection = getParameter(a.a(""));
		String interfaceId = getParameter(a.a(""));
		htmlInterface = (HTMLInterface) (request.getSession().getAttribute(a.a("") + interfaceId));
		if (htmlInterface == null) {
			if (!createHtmlInterface) {
				throw new WFRException(ExceptionMessage.ERROR_SYSTEM_NOT_LOADED);
			}
			htmlInterface = HTMLInterface.getInstance(request);
			htmlInterface.setRemoteAddress(request.getRemoteAddr());
			htmlInterface.setRemoteHost(request.getRemoteHost());
		}
		if (htmlInterface.getSystem().isClosed()) {
			request.getSession().removeAttribute(a.a("") + interfaceId);
			throw new WFRException(ExceptionMessage.INFO_SYSTEM_RELOADED_TRY_AGAIN);
		}
		// Exposes the interface to anything the request is forwarded to, then caches system, data
		// and resources from it. data is read again after authorization.
		request.setAttribute(a.a(""), htmlInterface);
		system = htmlInterface.getSystem();
		data = htmlInterface.getData();
		resources = htmlInterface.getResources();
		if (request.getMethod().equals(a.a(""))) {
			methodType = POST_METHOD;
		}
	}

	/**
	 * beforeExecute runs before _beforeExecute so a subclass can set outputType, isCacheable or
	 * the check flags in time. Elapsed time goes only to the writer; with OUTPUT_STREAM, out stays
	 * null and nothing is written. Any exception ends the sequence and skips afterExecute.
	 */
	public void doAction() throws Exception {
		beforeExecute();
		_beforeExecute();
		// Para calcular o tempo de execucao da execute().
		long startTime=0;
		if (showLoadTime){
			startTime=System.currentTimeMillis();
		}
		execute();
		if (showLoadTime && getOut() != null ) {
			getOut()
					.write(
							a.a("")
									+ (System.currentTimeMillis() - startTime)
									+ a.a(""));
		}
		afterExecute();
	}

	/**
	 * defineOutput runs first because checkAuthorization may pass out to logonSys. Cache headers
	 * are set before execute writes any body.
	 */
	private void _beforeExecute() throws Exception {
		defineOutput();
		defineCache();
		checkAuthentication();
		checkAuthorization();
		checkManagerUser();
	}

	/**
	 * Checks access when the action requires authentication.
	 * 
	 * @throws Exception
	 */
	protected void checkAuthentication() throws Exception {
		if (requiresAuthentication) {
			htmlInterface.checkAccess(true);
		}
	}

	/**
	 * When there is no data and the REQUER_AUTENTICACAO property matches a fixed value, it first
	 * logs on through logonSys. The form check uses the form name up to its first underscore, so
	 * ORDERS_2 gives ORDERS. The rule name comes from the first non-empty of three parameters.
	 * data is refreshed at the end because logon or anonymous access can change it.
	 */
	protected void checkAuthorization() throws Exception {
		if (htmlInterface.getData() == null
				&& system.getProperty(ComponentProperty.REQUER_AUTENTICACAO).equalsIgnoreCase(a.a(""))) {
			htmlInterface.logonSys(out, a.a(""), a.a(""), null, request, response, false, false);
		}
		if (checkFormAuthorization) {
			String form = this.form;
			int pos = form.indexOf('_');
			if (pos != -1) {
				form = form.substring(0, pos);
			}
			htmlInterface.checkFormAuthorization(form);
		}
		if (checkRuleAuthorization) {
			String rule = getParameter(a.a(""));
			if (rule.length() == 0) {
				rule = getParameter(a.a(""));
			}
			if (rule.length() == 0) {
				rule = getParameter(a.a(""));
			}
			htmlInterface.checkRuleAuthorization(rule);
		}
		if (checkReportAuthorization) {
			String repName = getParameter(a.a(""));
			htmlInterface.checkReportAuthorization(repName);
		}
		if (allowsExternalAccess && !htmlInterface.isAuthenticated()) {
			allowsAnonymousAccess();
		}
		data = htmlInterface.getData();
	}

	protected void checkManagerUser() throws WFRAccessDenied {
		if (requiresManagerUser) {
			checkManager();
		}
	}

	protected void checkManager() throws WFRAccessDenied {
		if (!htmlInterface.isManager()) {
			throw new WFRAccessDenied(ExceptionMessage.ERROR_LOG_LIKE_MANAGER);
		}
	}

	protected void afterExecute() throws Exception {
	}

	/**
	 * Empty hooks for subclasses. beforeExecute runs before output and checks are set up;
	 * afterExecute runs only if execute completes normally.
	 */
	protected void beforeExecute() throws Exception {
	}

	protected abstract void execute() throws Exception;

	/**
	 * Missing parameters become an empty string, so callers never get null. The value first passes
	 * through Functions.fromISOtoBASE.
	 */
	protected String getParameter(String name) {
		String str = Functions.fromISOtoBASE(request.getParameter(name));
		if (str == null) {
			str = "";
		}
		return str;
	}

	protected String getTrimParameter(String name) {
		String str = getParameter(name);
		return str.trim();
	}

	/**
	 * A blank or missing value gives 0. The value is trimmed, so " 42 " gives 42, and non-numeric
	 * text throws NumberFormatException. The double and float variants follow the same rule.
	 */
	protected int getIntegerParameter(String name) {
		int retorno = 0;
		String strNum = getParameter(name);
		if ((strNum != null) && (strNum.trim().length() != 0)) {
			retorno = Integer.parseInt(strNum.trim());
		}
		return retorno;
	}

	protected double getDoubleParameter(String name) {
		double retorno = 0;
		String strNum = getParameter(name);
		if ((strNum != null) && (strNum.trim().length() != 0)) {
			retorno = Double.parseDouble(strNum.trim());
		}
		return retorno;
	}

	protected float getFloatParameter(String name) {
		float retorno = 0;
		String strNum = getParameter(name);
		if ((strNum != null) && (strNum.trim().length() != 0)) {
			retorno = Float.parseFloat(strNum.trim());
		}
		return retorno;
	}

	protected boolean getBooleanParameter(String name) {
		return Functions.stringToBoolean(getParameter(name));
	}

	protected void forward(String dest) throws ServletException, IOException {
		request.getRequestDispatcher(dest).forward(request, response);
	}

	protected void sendRedirect(String action) throws IOException {
		response.sendRedirect(action);
	}

	protected void reloadParentOpener(PrintWriter out) {
		reloadParentOpener(out, true);
	}

	/**
	 * Writes a fixed sequence of lines to out between two empty lines. mostrarLoad adds one extra
	 * line in the middle.
	 */
	protected void reloadParentOpener(PrintWriter out, boolean mostrarLoad) {
		out.println("");
		out.println(a.a(""));
		out.println(a.a(""));
		if (mostrarLoad) {
			out.println(a.a(""));
		}
		out.println(a.a(""));
		out.println("");
	}

	protected void reloadParent(PrintWriter out) {
		out.println("");
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println("");
	}

	/**
	 * Only non-cacheable actions set headers here; cacheable ones keep the container's defaults.
	 * The date header is set to time 0.
	 */
	protected void defineCache() {
		if (!isCacheable) {
			response.setHeader(a.a(""), a.a(""));
			response.setHeader(a.a(""), a.a(""));
			response.setDateHeader(a.a(""), 0);
		}
	}

	/**
	 * The servlet API allows only one of getWriter and getOutputStream per response, so this sets
	 * either out or outputStream. Any outputType other than the two constants leaves both null.
	 * When isInnerPrintWriter is set, the writer is wrapped in InnerPrintWriter.
	 */
	protected void defineOutput() throws Exception {
		boolean isGet = true;
		switch (outputType) {
		case PRINT_WRITER: {
			if (isInnerPrintWriter) {
				out = new InnerPrintWriter(response.getWriter());
			} else {
				out = response.getWriter();
			}
			break;
		}
		case OUTPUT_STREAM: {
			if (isGet) {
				outputStream = response.getOutputStream();
			}
			break;
		}
		}
	}

	/**
	 * A method-type parameter overrides methodType and must be an integer, otherwise
	 * NumberFormatException is thrown. A blank value keeps the current type.
	 */
	protected void searchURLMethodType() {
		String methodType = getParameter(a.a(""));
		if (methodType.trim().length() > 0) {
			this.methodType = Integer.parseInt(methodType.trim());
		}
	}

	/**
	 * True for GET, or when a request flag parses as true (case-insensitive), so a POST can be
	 * handled as a GET.
	 */
	protected boolean isGetMethod() {
		boolean methodTypeRepassed = false;
		if (getParameter(a.a("")) != null) {
			methodTypeRepassed = Boolean.parseBoolean(getParameter(a.a("")));
		}
		return (methodType == GET_METHOD || methodTypeRepassed);
	}

	protected boolean isPostMethod() {
		return methodType == POST_METHOD;
	}

	/**
	 * Runs for external access by an unauthenticated user. It aligns the session timeout with the
	 * interface's session time, connects, and marks the request with a true attribute.
	 */
	protected void allowsAnonymousAccess() throws Exception {
		if (session.getMaxInactiveInterval() != htmlInterface.getSessionTime()) {
			session.setMaxInactiveInterval(htmlInterface.getSessionTime());
		}
		htmlInterface.connect();
		request.setAttribute(a.a(""), true);
	}

	public WFRData getData() {
		return data;
	}

	public HTMLInterface getHtmlInterface() {
		return htmlInterface;
	}

	public WFRSystem getSystem() {
		return system;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public boolean isRequiresAuthentication() {
		return requiresAuthentication;
	}

	public void setRequiresAuthentication(boolean requiresAuthentication) {
		this.requiresAuthentication = requiresAuthentication;
	}

	public HttpSession getSession() {
		return session;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public ServletContext getServletContext() {
		return servletContext;
	}

	public boolean isInnerPrintWriter() {
		return isInnerPrintWriter;
	}

	public void setInnerPrintWriter(boolean isInnerPrintWriter) {
		this.isInnerPrintWriter = isInnerPrintWriter;
	}

	public boolean isRequiresManagerUser() {
		return requiresManagerUser;
	}

	public void setRequiresManagerUser(boolean requiresManagerUser) {
		this.requiresManagerUser = requiresManagerUser;
	}

	public boolean isShowLoadTime() {
		return showLoadTime;
	}

	public void setShowLoadTime(boolean showLoadTime) {
		this.showLoadTime = showLoadTime;
	}

	public boolean isAllowsExternalAccess() {
		return allowsExternalAccess;
	}

	public void setAllowsExternalAccess(boolean allowsExternalAccess) {
		this.allowsExternalAccess = allowsExternalAccess;
	}

	public int getMethodType() {
		return methodType;
	}

	public void setMethodType(int methodType) {
		this.methodType = methodType;
	}

	public PrintWriter getOut() {
		return out;
	}

	public int getOutputType() {
		return outputType;
	}

	public void setOutputType(int outputType) {
		this.outputType = outputType;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public boolean isCheckFormAuthorization() {
		return checkFormAuthorization;
	}

	public void setCheckFormAuthorization(boolean checkFormAuthorization) {
		this.checkFormAuthorization = checkFormAuthorization;
	}

	public boolean isCheckRuleAuthorization() {
		return checkRuleAuthorization;
	}

	public void setCheckRuleAuthorization(boolean checkRuleAuthorization) {
		this.checkRuleAuthorization = checkRuleAuthorization;
	}

	public void setSession(HttpSession session) {
		this.session = session;
	}

	public void setHtmlInterface(HTMLInterface htmlInterface) {
		this.htmlInterface = htmlInterface;
	}

	public void setData(WFRData data) {
		this.data = data;
	}

	public void setSystem(WFRSystem system) {
		this.system = system;
	}

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	public void setOut(PrintWriter out) {
		this.out = out;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public boolean isCheckReportAuthorization() {
		return checkReportAuthorization;
	}

	public void setCheckReportAuthorization(boolean checkReportAuthorization) {
		this.checkReportAuthorization = checkReportAuthorization;
	}

	public boolean isCacheable() {
		return isCacheable;
	}

	public void setCacheable(boolean isCacheable) {
		this.isCacheable = isCacheable;
	}

}
