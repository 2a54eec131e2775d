/*
 * Creates Action subclasses by name through reflection. Each resolved Class is cached in a static
 * map shared across requests, so later lookups skip Class.forName.
 */
package wfr.web;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;

/**
 * {@link ActionFactory} Creates {@link Action} instances by name, caching the resolved classes.
 * 
 */
public class ActionFactory {

	private static final Map<String, Class<?>> actions = new ConcurrentHashMap<String, Class<?>>();

	private ActionFactory() {
	}

	/**
	 * A null or blank name fails with ERROR_UNSPECIFIED_ACTION. The class needs a public (request,
	 * response, ServletContext) constructor, and exceptions thrown inside it arrive wrapped in
	 * InvocationTargetException.
	 */
	public static final Action getAction(final HttpServletRequest request,
			final HttpServletResponse response,
			final javax.servlet.ServletContext servletContext,
			final String actionName) throws Exception {
		if (actionName == null || actionName.trim().length() <= 0) {
			throw new WFRException(ExceptionMessage.ERROR_UNSPECIFIED_ACTION);
		}
		Constructor constructor = getActionClass(actionName.trim())
				.getConstructor(
						new Class[] { HttpServletRequest.class,
								HttpServletResponse.class,
								javax.servlet.ServletContext.class });
		return Action.class.cast(constructor.newInstance(new Object[] {
				request, response, servletContext }));
	}

	/**
	 * The class name is the action name with its first letter upper-cased, a suffix appended and a
	 * package prefix in front, so save becomes Save plus the suffix. Two concurrent first lookups
	 * can both load the class, but only the first is cached.
	 */
	private static Class<?> getActionClass(String actionName) throws Exception {
		actionName = actionName.trim();
		actionName = actionName.substring(0, 1).toUpperCase()
				+ actionName.substring(1) + a.a("");

		Class<?> c = actions.get(actionName);
		if (c == null) {
			c = Class.forName(a.a("")
					+ actionName);
			synchronized (actions) {
				if (actions.get(actionName) == null) {
					actions.put(actionName, c);
				}
			}
		}
		return c;
	}

	/**
	 * Takes the action name from a request parameter.
	 */
	public static final Action getAction(final HttpServletRequest request,
			final HttpServletResponse response,
			final javax.servlet.ServletContext servletContext) throws Exception {
		String actionName = request
				.getParameter(a.a(""));
		return getAction(request, response, servletContext, actionName);
	}

}
