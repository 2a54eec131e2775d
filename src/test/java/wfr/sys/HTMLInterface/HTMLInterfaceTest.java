package wfr.sys.HTMLInterface;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wfr.com.UnloadedTestSystem;
import wfr.com.WFRSystem;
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

	/** The logon page's script carries the login URL-encoded, as the message beside it. */
	@Test
	public void logonScriptCarriesTheLoginEncoded() throws Exception {
		Constructor<HTMLInterface> c = HTMLInterface.class.getDeclaredConstructor(WFRSystem.class);
		c.setAccessible(true);
		Fakes fakes = new Fakes(tmp.getRoot());
		c.newInstance(new UnloadedTestSystem("001")).designLogon(fakes.writer, fakes.request, null, null, "O'Brien");
		assertTrue(fakes.body.toString(), fakes.body.toString().contains("001O%27Brien"));
	}
}
