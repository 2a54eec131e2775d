package wfr.web.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wfr.web.Fakes;

public class AutoTestServletTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The self-check's first step is the user's messages (Resources), whose bundle name is a hidden
	 * (empty) string: the run stops there, before the role check and the result page.
	 */
	@Test
	public void runStopsAtTheMessageBundleBeforeTheRoleCheck() throws Exception {
		Fakes f = new Fakes(tmp.getRoot());
		f.inRole = true;
		AutoTestServlet servlet = new AutoTestServlet();
		servlet.init(f.config);
		try {
			servlet.service(f.request, f.response);
			fail();
		} catch (LinkageError e) {
			// the first use of Resources in the JVM fails with the bundle's error, later ones with this
			assertTrue(e instanceof ExceptionInInitializerError || e.getMessage().contains("wfr.util.Resources"));
		}
		assertEquals(200, f.status);
		assertNull(f.forwardedTo);
	}
}
