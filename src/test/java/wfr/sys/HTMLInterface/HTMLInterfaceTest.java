package wfr.sys.HTMLInterface;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

public class HTMLInterfaceTest {

	/** A request with no parameters, no cookies and a session that keeps its attributes. */
	static HttpServletRequest fakeRequest() {
		final Map<String, Object> attributes = new HashMap<String, Object>();
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(HTMLInterfaceTest.class.getClassLoader(),
				new Class<?>[] { HttpSession.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("getAttribute")) {
							return attributes.get(args[0]);
						}
						if (m.getName().equals("setAttribute")) {
							attributes.put((String) args[0], args[1]);
						}
						return null;
					}
				});
		return (HttpServletRequest) Proxy.newProxyInstance(HTMLInterfaceTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						return m.getName().equals("getSession") ? session : null;
					}
				});
	}

	/**
	 * Stops where the messages are read, if the failure is the message bundle
	 * (whose name is hidden) and nothing else.
	 */
	static void assertStoppedAtMessageBundle(Throwable t) {
		for (Throwable c = t; c != null; c = c.getCause()) {
			if (c instanceof MissingResourceException
					|| (c instanceof NoClassDefFoundError && String.valueOf(c.getMessage()).contains("wfr.util.Resources"))) {
				return;
			}
		}
		throw new AssertionError(t);
	}

	/**
	 * Opening a form starts from the session's HTMLInterface (then designForm,
	 * or designComSearch for the form's search); the session stops when it reads
	 * the user's messages, since the bundle's name is a hidden string.
	 */
	@Test
	public void sessionStopsWhereTheMessageBundleIsRead() throws Exception {
		try {
			HTMLInterface htmli = HTMLInterface.getInstance(fakeRequest(), "1");
			fail("the session was made past the message bundle: " + htmli);
		} catch (Throwable t) {
			assertStoppedAtMessageBundle(t);
		}
	}
}
