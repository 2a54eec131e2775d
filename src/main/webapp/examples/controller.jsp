<%-- Example page: the controller tag runs the page's action (wfr.web.actions.JspAction) before the body. --%>
<%@ taglib uri="/WEB-INF/wfr.tld" prefix="wfr" %>
<wfr:controller requiresAuthentication="false" showLoadTime="false">
<p>Page body: the action ran.</p>
</wfr:controller>
