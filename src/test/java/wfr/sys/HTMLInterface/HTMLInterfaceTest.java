package wfr.sys.HTMLInterface;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.MissingResourceException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wfr.web.Fakes;

public class HTMLInterfaceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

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
			HTMLInterface htmli = HTMLInterface.getInstance(new Fakes(tmp.getRoot()).request, "1");
			fail("the session was made past the message bundle: " + htmli);
		} catch (Throwable t) {
			assertStoppedAtMessageBundle(t);
		}
	}
}
