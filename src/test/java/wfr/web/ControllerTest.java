package wfr.web;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wfr.util.WFRConfig;

/**
 * A request reaches {@link Controller#handleException} with the error of its action (the log shows
 * it), and the writing of the error stops at the message bundle: its base name is a hidden (empty)
 * string, so the Resources class cannot be set up.
 */
public class ControllerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		// the web folder, as the first request sets it (that request itself stops in WFRConfig at the bundle)
		WFRConfig.setContext(tmp.getRoot().getPath());
	}

	@After
	public void tearDown() {
		WFRConfig.setContext((String) null);
	}

	/** runs one request and returns the log of the error that reached handleException */
	private String request(String actionName) throws Exception {
		Fakes f = new Fakes(tmp.getRoot());
		if (actionName != null) {
			// the name of the action's parameter is a hidden (empty) string
			f.params.put("", actionName);
		}
		Controller controller = new Controller();
		controller.init(f.config);
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			controller.service(f.request, f.response);
			fail("the error was written");
		} catch (LinkageError e) {
			assertTrue(thrownIn(e, Controller.class.getName(), "handleException"));
		} finally {
			System.setErr(err);
		}
		return log.toString();
	}

	private static boolean thrownIn(Throwable e, String className, String method) {
		for (StackTraceElement s : e.getStackTrace()) {
			if (s.getClassName().equals(className) && s.getMethodName().equals(method)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void requestWithoutActionNameGivesTheUnspecifiedActionError() throws Exception {
		String log = request(null);
		assertTrue(log, log.contains("wfr.exceptions.WFRException") && log.contains("ActionFactory.getAction"));
	}

	@Test
	public void actionNameIsLookedUpWithoutItsHiddenPackagePrefix() throws Exception {
		String log = request("someThing");
		assertTrue(log, log.contains("ClassNotFoundException: SomeThing"));
	}
}
