/*
 * Supplies one parameter to the nearest enclosing MessageTag, which collects it through addList.
 * The value comes from the body when that has non-blank text, and otherwise from the value
 * attribute. It then optionally goes through a Resources lookup and then JavaScript escaping, in
 * that order.
 */
package wfr.tags;

import java.io.IOException;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import wfr.exceptions.ExceptionMessage;
import wfr.util.Functions;
import wfr.util.Resources;

public class MessageParamTag extends SimpleTagSupport {
	private String value;
	private boolean js;
	private boolean useProperties;

	public MessageParamTag() {
		js = false;
		useProperties = false;
	}

	public boolean getUseProperties() {
		return useProperties;
	}

	public void setUseProperties(boolean newValue) {
		useProperties = newValue;
	}

	public boolean getJs() {
		return js;
	}

	public String getValue() {
		return value;
	}

	@Override
	public void doTag() throws JspException, IOException {
		HttpServletRequest request = (HttpServletRequest) ((PageContext) getJspContext()).getRequest();
		Resources resources = Resources.getInstance(request);
		MessageTag tag = (MessageTag) findAncestorWithClass(this, MessageTag.class);
		// Outside a MessageTag, the tag fails with a localized error instead of silently dropping
		// the parameter.
		if (tag == null)
			throw new JspException(resources.getString(ExceptionMessage.ERROR_UNDEFINED_MESSAGE_TAG));
		String param = value;
		if (getJspBody() != null) {
			StringWriter writer = new StringWriter();
			getJspBody().invoke(writer);
			// Body text is trimmed. A blank body keeps the attribute value, which may be null.
			if (writer.toString().trim().length() > 0)
				param = writer.toString().trim();
		}
		if (useProperties)
			param = resources.getString(param);
		if (js)
			param = Functions.stringToJs(param);
		tag.addList(param);
	}

	public void setJs(boolean newValue) {
		js = newValue;
	}

	public void setValue(String newValue) {
		value = newValue;
	}
}
