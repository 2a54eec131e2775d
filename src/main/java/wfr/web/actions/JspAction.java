package wfr.web.actions;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.web.Action;

/**
 * The action of a JSP page ({@link wfr.tags.JSPControllerTag}): the page's body writes the
 * content, so the action only makes the checks and output set-up that {@link Action#doAction()}
 * does around {@link #execute()} (the tag sets which ones).
 */
public class JspAction extends Action {

	private static final long serialVersionUID = 1L;

	public JspAction(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext)
			throws Exception {
		super(request, response, servletContext);
	}

	@Override
	protected void execute() throws Exception {
		// the JSP page that holds the tag writes the content
	}
}
