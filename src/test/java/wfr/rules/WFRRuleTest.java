package wfr.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import wfr.com.UnloadedTestSystem;
import wfr.sys.WFRFormData;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.web.Fakes;

public class WFRRuleTest {

	/** A rule as the compiler writes them: adds its two inputs. */
	public static class AddRule extends WFRRule {
		public AddRule(WFRRuleManager m, WFRRuleClient c) {
			super(m, null, c, new WFRFormData());
		}

		public Variant run(Variant... params) throws Exception {
			return oprAddLong(params[0], params[1]);
		}
	}

	/**
	 * Calls a public static method of a test class in a class loader of its own (the tests' class path
	 * and the given folders), where the classes start as in a program that made no rule yet, whatever
	 * the tests before did in this JVM; returns what the method threw.
	 */
	static Throwable thrownInNewLoader(Class<?> test, String method, URL... more) throws Exception {
		ClassLoader tests = Thread.currentThread().getContextClassLoader();
		List<URL> urls = new ArrayList<URL>(Arrays.asList(((URLClassLoader) tests).getURLs()));
		urls.addAll(Arrays.asList(more));
		URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), tests.getParent());
		try {
			loader.loadClass(test.getName()).getMethod(method).invoke(null);
			return null;
		} catch (InvocationTargetException e) {
			return e.getCause();
		} finally {
			loader.close();
		}
	}

	/**
	 * A rule stops before its body runs: WFRRule's default timeout reads the settings (WFRConfig.config),
	 * which set a proxy system property whose name is hidden (empty), so WFRRule cannot be set up.
	 */
	static void assertStopsBeforeTheRuleRuns(Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		String t = trace.toString();
		assertTrue(t, e instanceof ExceptionInInitializerError && t.contains("key can't be empty")
				&& t.contains("at wfr.util.WFRConfig.config(") && t.contains("at wfr.rules.WFRRule.<clinit>("));
	}

	/** The first rule of a program: AddRule on 2 and 3.0. */
	public static void addTwoAndThree() throws Exception {
		UnloadedTestSystem sys = new UnloadedTestSystem("TST");
		WFRRuleClient client = new WFRRuleClient(sys, null, new PrintWriter(new StringWriter()));
		new AddRule(new WFRRuleManager(sys), client).execute(new Variant(2L), new Variant(3.0));
	}

	@Test
	public void aRuleStopsAtTheHiddenProxySettingBeforeItRuns() throws Exception {
		assertStopsBeforeTheRuleRuns(thrownInNewLoader(WFRRuleTest.class, "addTwoAndThree"));
	}

	@Test
	public void aClientMadeWithoutARequestUsesTheSessionOfTheCurrentRequest() throws Exception {
		Fakes web = new Fakes(new File("."));
		HTMLInterface.CURRENT_REQUEST.set(web.request);
		try {
			WFRRuleClient client = new WFRRuleClient(new UnloadedTestSystem("TST"), null, new PrintWriter(new StringWriter()));
			client.setAttribute("cliente", "Ana");
			assertEquals("Ana", web.sessionAttributes.get("cliente"));
			assertEquals("Ana", client.getAttribute("cliente"));
			client.removeAttribute("cliente");
			assertTrue(web.sessionAttributes.isEmpty());
		} finally {
			HTMLInterface.CURRENT_REQUEST.remove();
		}
	}
}
