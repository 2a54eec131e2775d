/*
 * Writes one line to the page, built from the tag's src and version attributes. The src is
 * required, and version falls back to JavaScript1.2 when it is absent or blank. Both are trimmed,
 * and src is passed through JS.getPath before it is appended.
 */
package wfr.tags;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.util.JS;
import wfr.util.Resources;

public class ImportTag extends SimpleTagSupport {
	private static final String DEFAULT_VERSION = "JavaScript1.2";
	private String version;
	private String src;

	public ImportTag() {
		version = DEFAULT_VERSION;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public void doTag() throws JspException, IOException {
		JspWriter out = getJspContext().getOut();
		HttpServletRequest request = (HttpServletRequest) ((PageContext) getJspContext()).getRequest();
		Resources resources = Resources.getInstance(request);
		// A null or whitespace-only src stops the tag with a localized error from the request's
		// Resources, so nothing is written.
		if (src == null || src.trim().length() == 0)
			throw new JspException(resources.getString(ExceptionMessage.ERROR_UNDEFINED_FILE_PATH));
		// This resets the field itself, so a blank version set by the page is replaced on this tag
		// instance.
		if (version == null || version.trim().length() == 0)
			version = DEFAULT_VERSION;
		StringBuffer code = new StringBuffer();
		code.append(a.a(""));
		code.append(version.trim());
		code.append(a.a(""));
		code.append(JS.getPath(src.trim()));
		code.append(a.a(""));
		out.println(code);
	}
}
