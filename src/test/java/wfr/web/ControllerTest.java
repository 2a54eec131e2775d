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

	@Test
	public void requestWithoutActionNameGivesTheUnspecifiedActionError() throws Exception {
		Fakes f = new Fakes(tmp.getRoot());
		Controller controller = new Controller();
		controller.init(f.config);
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			controller.service(f.request, f.response);
			fail("the error was written");
		} catch (LinkageError e) {
			Fakes.assertStoppedAtMessageBundle(e);
			assertTrue(Fakes.thrownIn(e, Controller.class, "handleException"));
		} finally {
			System.setErr(err);
		}
		assertTrue(log.toString(), log.toString().contains("wfr.exceptions.WFRException")
				&& log.toString().contains("ActionFactory.getAction"));
	}
}
