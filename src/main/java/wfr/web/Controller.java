package wfr.web;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * The servlet that takes each request: it sets up {@link WFRConfig} from the servlet context
 * (once, on the first request), gets the {@link Action} named by the request from
 * {@link ActionFactory}, runs it, and writes any error through {@link #handleException}.
 */
public class Controller extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(Controller.class);
	private static final String CONTENT_TYPE = "text/html; charset=" + Settings.CHARSET;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		process(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		process(request, response);
	}

	private void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		WFRConfig.setContext(getServletContext(), request);
		response.setContentType(CONTENT_TYPE);
		Action action = null;
		try {
			action = ActionFactory.getAction(request, response, getServletContext());
			action.doAction();
		} catch (Exception e) {
			try {
				handleException(request, response, action, e);
			} catch (Exception e1) {
				throw new ServletException(e1);
			}
		}
	}

	/**
	 * Logs the error of a request and writes it to the response (the action's output when it
	 * has one), in the form of the response's content type.
	 */
	public static void handleException(HttpServletRequest request, HttpServletResponse response, Action action,
			Exception exception) throws Exception {
		logger.error("", "", exception);
		Resources resources = null;
		if (action != null && action.getHtmlInterface() != null) {
			resources = action.getHtmlInterface().getResources();
		}
		if (resources == null) {
			resources = Resources.getInstance(request);
		}
		PrintWriter out = action != null && action.getOut() != null ? action.getOut() : response.getWriter();
		Functions.formatFinalException(exception, out, response, resources);
		out.flush();
	}
}
