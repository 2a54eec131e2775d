<%-- Example page: each tag and function of wfr.tld. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/wfr.tld" prefix="wfr" %>
<html>
<body>
<wfr:import src="examples/example.js"/>
<p>message: <wfr:message key="Hello {0} and {1}" useProperties="false"><wfr:messageParam value="first"/><wfr:messageParam>second</wfr:messageParam></wfr:message></p>
<p>message from the bundle: <wfr:message key="LABEL_OK"/></p>
<p>functions: charset=${wfr:charset()} type=${wfr:type()} html=${wfr:toHTML('<b>')} locale=${wfr:locale(pageContext.request)}</p>
</body>
</html>
