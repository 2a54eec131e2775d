/*
 * Each fake is a dynamic proxy whose handler answers toString, hashCode and equals itself, then
 * asks an Answer by method name; when that gives NONE, the return type picks the default. The
 * fakes are wired to each other: config gives the context, the request gives the session, and the
 * request's and session's attribute calls go to the shared maps, which tests can seed or read. The
 * two static helpers check the error a test caught: whether it is the stop at the message bundle,
 * and in which method it was thrown.
 */
package wfr.web;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Fakes (java.lang.reflect.Proxy) of one servlet request and its response, session, context and
 * servlet config, for the web tests. What they are asked and answer is kept in public fields.
 */
public class Fakes {

	/**
	 * Plain strings only: getParameter gives null for an absent name, and calls such as
	 * getParameterValues get null as well.
	 */
	public final Map<String, String> params = new HashMap<String, String>();
	public final Map<String, Object> attributes = new HashMap<String, Object>();
	public final Map<String, Object> sessionAttributes = new HashMap<String, Object>();
	public final StringWriter body = new StringWriter();
	/**
	 * What response.getWriter() gets; with autoflush over body, text written to it shows in
	 * body.toString().
	 */
	public final PrintWriter writer = new PrintWriter(body, true);
	public final File webDir;
	public String contentType;

	public final HttpServletRequest request;
	public final HttpServletResponse response;
	public final HttpSession session;
	public final ServletContext context;
	public final ServletConfig config;

	public Fakes(File webDir) {
		this.webDir = webDir;
		context = fake(ServletContext.class, new Answer() {
			public Object answer(String name, Object[] args) {
				if (name.equals("getRealPath")) {
					// File(parent, child) joins even a child starting with a separator, so
					// "/WEB-INF/x.xml" resolves inside webDir.
					return new File(Fakes.this.webDir, (String) args[0]).getPath();
				}
				if (name.equals("getServerInfo")) {
					return "fake";
				}
				return NONE;
			}
		});
		config = fake(ServletConfig.class, new Answer() {
			public Object answer(String name, Object[] args) {
				if (name.equals("getServletContext")) {
					return context;
				}
				if (name.equals("getInitParameterNames")) {
					// An empty enumeration rather than null, so code listing the init parameters
					// sees none.
					return Collections.enumeration(Collections.emptyList());
				}
				return NONE;
			}
		});
		session = fake(HttpSession.class, new Answer() {
			public Object answer(String name, Object[] args) {
				// The session answers only attribute calls; getId and the rest give the typed
				// default.
				return attribute(sessionAttributes, name, args);
			}
		});
		request = fake(HttpServletRequest.class, new Answer() {
			public Object answer(String name, Object[] args) {
				if (name.equals("getParameter")) {
					return params.get(args[0]);
				}
				if (name.equals("getParameterNames")) {
					return Collections.enumeration(params.keySet());
				}
				if (name.equals("getSession")) {
					return session;
				}
				if (name.equals("getMethod")) {
					return "GET";
				}
				if (name.equals("getContextPath")) {
					return "/wfr";
				}
				if (name.equals("getRemoteAddr") || name.equals("getRemoteHost")) {
					return "127.0.0.1";
				}
				if (name.equals("getLocalPort")) {
					// Returned boxed; the proxy unboxes it for the int return type.
					return 8080;
				}
				if (name.equals("getLocale")) {
					return Locale.US;
				}
				if (name.equals("getLocales")) {
					return Collections.enumeration(Collections.singletonList(Locale.US));
				}
				// Attribute calls are tried last, after the named request methods, and read and
				// write the attributes map.
				return attribute(attributes, name, args);
			}
		});
		response = fake(HttpServletResponse.class, new Answer() {
			public Object answer(String name, Object[] args) {
				if (name.equals("getWriter")) {
					return writer;
				}
				if (name.equals("setContentType")) {
					// No return here: the call goes on to NONE, which the proxy turns into null
					// for this void method.
					contentType = (String) args[0];
				}
				if (name.equals("getContentType")) {
					return contentType;
				}
				return NONE;
			}
		});
	}

	/**
	 * Asserts that t is the stop at the user's messages (Resources), whose bundle name is a hidden
	 * (empty) string: the bundle's error on the first use in the JVM, NoClassDefFoundError after it.
	 */
	public static void assertStoppedAtMessageBundle(Throwable t) {
		// Walks the cause chain, since the bundle error may be wrapped; String.valueOf turns a
		// null message into "null" so contains does not throw.
		for (Throwable c = t; c != null; c = c.getCause()) {
			if (c instanceof MissingResourceException
					|| (c instanceof NoClassDefFoundError && String.valueOf(c.getMessage()).contains("wfr.util.Resources"))) {
				return;
			}
		}
		throw new AssertionError(t);
	}

	/** whether e was thrown while the given method of the given class ran */
	public static boolean thrownIn(Throwable e, Class<?> type, String method) {
		// Only e's own stack is searched, not its causes', so the frame must be on the stack where
		// e itself was thrown.
		for (StackTraceElement s : e.getStackTrace()) {
			if (s.getClassName().equals(type.getName()) && s.getMethodName().equals(method)) {
				return true;
			}
		}
		return false;
	}

	private static Object attribute(Map<String, Object> map, String name, Object[] args) {
		if (name.equals("getAttribute")) {
			return map.get(args[0]);
		}
		if (name.equals("setAttribute")) {
			map.put((String) args[0], args[1]);
		}
		if (name.equals("removeAttribute")) {
			map.remove(args[0]);
		}
		if (name.equals("getAttributeNames")) {
			return Collections.enumeration(map.keySet());
		}
		return NONE;
	}

	/**
	 * A marker distinct from null, so an Answer can give null as a real answer (getParameter of an
	 * absent name) while NONE asks for the typed default; returning null for an int or boolean
	 * method would make the proxy throw.
	 */
	private static final Object NONE = new Object();

	private interface Answer {
		/** the answer, or NONE for the default one (null, false or 0) */
		Object answer(String name, Object[] args) throws Exception;
	}

	@SuppressWarnings("unchecked")
	private static <T> T fake(final Class<T> type, final Answer answer) {
		return (T) Proxy.newProxyInstance(Fakes.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				// Handled before the Answer so printing or hashing a fake never reaches it; equals
				// is identity.
				if (m.getName().equals("toString")) {
					return "fake " + type.getSimpleName();
				}
				if (m.getName().equals("hashCode")) {
					return System.identityHashCode(proxy);
				}
				if (m.getName().equals("equals")) {
					return proxy == args[0];
				}
				// Proxy passes null for a call with no arguments; an empty array lets answers test
				// args without a null check.
				Object r = answer.answer(m.getName(), args == null ? new Object[0] : args);
				if (r != NONE) {
					return r;
				}
				// Only boolean, int and long get a default here; every other return type, objects
				// included, gets null.
				Class<?> t = m.getReturnType();
				if (t == boolean.class) {
					return false;
				}
				if (t == int.class) {
					return 0;
				}
				if (t == long.class) {
					return 0L;
				}
				return null;
			}
		});
	}
}
