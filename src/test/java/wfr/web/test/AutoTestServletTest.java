package wfr.web.test;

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
		AutoTestServlet servlet = new AutoTestServlet();
		servlet.init(f.config);
		try {
			servlet.service(f.request, f.response);
			fail();
		} catch (LinkageError e) {
			Fakes.assertStoppedAtMessageBundle(e);
			assertTrue(Fakes.thrownIn(e, AutoTestServlet.class, "doGet"));
		}
	}
}
