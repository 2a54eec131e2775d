/*
 * Sets the response content type with the configured charset, then runs a JspAction built from the
 * tag's nine boolean attributes. When the action completes, the tag body is included. When it
 * throws, Controller.handleException receives the request, response, action and exception, and the
 * body is skipped. An exception from that handler is rethrown wrapped in a JspException. The
 * setters only store flags, which take effect at the next doStartTag.
 */
package wfr.tags;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import unnamed.a;

import wfr.util.Settings;
import wfr.web.Controller;
import wfr.web.actions.JspAction;

public class JSPControllerTag extends BodyTagSupport {
	/**
	 * Computed once when the class is initialized, so later changes to Settings.CHARSET do not
	 * change this value.
	 */
	private static final String CONTENT_TYPE = a.a("") + Settings.CHARSET;
	private static final long serialVersionUID = 6400667157861808478L;
	protected boolean requiresAuthentication;
	protected boolean isInnerPrintWriter;
	protected boolean requiresManagerUser;
	protected boolean showLoadTime;
	protected boolean checkFormAuthorization;
	protected boolean checkReportAuthorization;
	protected boolean allowsExternalAccess;
	protected boolean isCacheable;
	protected boolean checkRuleAuthorization;

	/**
	 * By default, caching and load-time display are on. Authentication, manager user, inner
	 * writer, external access and the three authorization checks are off.
	 */
	public JSPControllerTag() {
		isCacheable = true;
		requiresAuthentication = false;
		isInnerPrintWriter = false;
		requiresManagerUser = false;
		showLoadTime = true;
		allowsExternalAccess = false;
		checkFormAuthorization = false;
		checkRuleAuthorization = false;
		checkReportAuthorization = false;
	}

	@Override
	public int doStartTag() throws javax.servlet.jsp.JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();
		// Set before the action is created, so it precedes anything the action or the error
		// handler writes.
		response.setContentType(CONTENT_TYPE);
		// Declared outside the try so the handler receives whatever was built. It is still null
		// when the JspAction constructor itself throws.
		JspAction action = null;
		try {
			action = new JspAction(request, response, pageContext.getServletContext());
			action.setCacheable(isCacheable);
			action.setRequiresAuthentication(requiresAuthentication);
			action.setInnerPrintWriter(isInnerPrintWriter);
			action.setRequiresManagerUser(requiresManagerUser);
			action.setShowLoadTime(showLoadTime);
			action.setAllowsExternalAccess(allowsExternalAccess);
			action.setCheckFormAuthorization(checkFormAuthorization);
			action.setCheckRuleAuthorization(checkRuleAuthorization);
			action.setCheckReportAuthorization(checkReportAuthorization);
			// A tag attribute reaches the action only through these copies. A new flag needs both
			// a field and a setter call here, placed before doAction.
			action.doAction();
			return EVAL_BODY_INCLUDE;
		} catch (Exception e) {
			// Returning SKIP_BODY keeps the page body from rendering after a failed action. Only a
			// failure inside handleException escapes to the container.
			try {
				Controller.handleException(request, response, action, e);
				return SKIP_BODY;
			} catch (Exception e1) {
				throw new JspException(e1);
			}
		}
	}

	@Override
	public void doInitBody() throws JspException {

	}

	public boolean isRequiresAuthentication() {
		return requiresAuthentication;
	}

	public void setRequiresAuthentication(boolean newValue) {
		requiresAuthentication = newValue;
	}

	public boolean isInnerPrintWriter() {
		return isInnerPrintWriter;
	}

	public void setInnerPrintWriter(boolean newValue) {
		isInnerPrintWriter = newValue;
	}

	public boolean isRequiresManagerUser() {
		return requiresManagerUser;
	}

	public void setRequiresManagerUser(boolean newValue) {
		requiresManagerUser = newValue;
	}

	public boolean isShowLoadTime() {
		return showLoadTime;
	}

	public void setShowLoadTime(boolean newValue) {
		showLoadTime = newValue;
	}

	public boolean isCacheable() {
		return isCacheable;
	}

	public void setCacheable(boolean newValue) {
		isCacheable = newValue;
	}

	public boolean isAllowsExternalAccess() {
		return allowsExternalAccess;
	}

	public void setAllowsExternalAccess(boolean newValue) {
		allowsExternalAccess = newValue;
	}

	public void setCheckFormAuthorization(boolean newValue) {
		checkFormAuthorization = newValue;
	}

	public boolean isCheckFormAuthorization() {
		return checkFormAuthorization;
	}

	public boolean isCheckReportAuthorization() {
		return checkReportAuthorization;
	}

	public void setCheckReportAuthorization(boolean newValue) {
		this.checkReportAuthorization = newValue;
	}

	public boolean isCheckRuleAuthorization() {
		return checkRuleAuthorization;
	}

	public void setCheckRuleAuthorization(boolean newValue) {
		this.checkRuleAuthorization = newValue;
	}
}
