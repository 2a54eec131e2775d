/*
 * Produces a localized or literal message from key and the parameters that nested MessageParamTag
 * elements add while the body runs. It then either prints the message or stores it as a page
 * attribute named by var.
 */
package wfr.tags;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import unnamed.a;

import wfr.util.Functions;
import wfr.util.Resources;

public class MessageTag extends SimpleTagSupport {
	private String var;
	private List<String> parameters;
	private String key;
	private boolean js;
	private boolean useProperties;
	private boolean useSingleQuotes;

	public MessageTag() {
		js = false;
		useProperties = true;
		useSingleQuotes = false;
		// Nested parameter tags append to this list in the order they run, and doTag reads it
		// afterwards.
		parameters = new LinkedList<String>();
	}
	
	public boolean getJs() {
		return js;
	}
	
	public boolean getUseProperties() {
		return useProperties;
	}
	
	public boolean getUseSingleQuotes() {
		return useSingleQuotes;
	}
	
	public String getKey() {
		return key;
	}

	public String getVar() {
		return var;
	}
	
	public void setJs(boolean newValue) {
		js = newValue;
	}
	
	public void setUseProperties(boolean newValue) {
		useProperties = newValue;
	}
	
	public void setUseSingleQuotes(boolean newValue) {
		useSingleQuotes = newValue;
	}
	
	public void setKey(String newValue) {
		key = newValue;
	}
	
	public void setVar(String newValue) {
		var = newValue;
	}
	
	public void addList(String param) {
		parameters.add(param);
	}

	@Override
	public void doTag() throws JspException, IOException {
		PageContext pageContext = (PageContext) getJspContext();
		JspWriter out = pageContext.getOut();
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		Resources resources = Resources.getInstance(request);
		if (getJspBody() != null)
            getJspBody().invoke(out);
		String message = null;
		// With useProperties, which defaults to true, the key is looked up in Resources. Otherwise
		// the key itself is the message text, formatted with the parameters only when there are
		// any.
		if (useProperties) {
			if (parameters.size() > 0)
				message = resources.getString(key, parameters.toArray());
			else
				message = resources.getString(key);
		} else {
			if (parameters.size() > 0)
				message = Functions.formatMessage(key, parameters.toArray());
			else
				message = key;
		}
		if (useSingleQuotes)
			message = message.replace(a.a(""), a.a(""));
		if (js)
			message = Functions.stringToJs(message);
		if (var == null)
			out.print(message);
		else
			pageContext.setAttribute(var, message);
	}
}
