package wfr.sys.HTMLInterface;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wfr.web.Fakes;

public class HTMLInterfaceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Opening a form starts from the session's HTMLInterface (then designForm,
	 * or designComSearch for the form's search); the session stops when it reads
	 * the user's messages, since the bundle's name is a hidden string.
	 */
	@Test
	public void sessionStopsWhereTheMessageBundleIsRead() throws Exception {
		try {
			HTMLInterface htmli = HTMLInterface.getInstance(new Fakes(tmp.getRoot()).request, "1");
			fail("the session was made past the message bundle: " + htmli);
		} catch (Throwable t) {
			Fakes.assertStoppedAtMessageBundle(t);
			assertTrue(Fakes.thrownIn(t, HTMLInterface.class, "getInstance"));
		}
	}
}
