package wfr.exceptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.MissingResourceException;

import org.junit.Test;

import wfr.util.Resources;

public class WebrunExceptionTest {

	/**
	 * A keyed message needs the message bundle, whose base name is a hidden string (empty here):
	 * the Resources class cannot be set up, so no keyed message can be shown.
	 */
	@Test
	public void keyedMessageStopsAtTheMessageBundle() {
		try {
			new WFRAccessDenied(ExceptionMessage.ERROR_DENIED_ACCESS).getShowMessage(Resources.getThreadResources());
			fail("the message bundle was found");
		} catch (LinkageError e) {
			// the first use fails with the bundle's MissingResourceException; later uses of the
			// class (e.g. by an earlier test in the same JVM) fail with NoClassDefFoundError
			assertTrue(e instanceof ExceptionInInitializerError ? e.getCause() instanceof MissingResourceException
					: e instanceof NoClassDefFoundError);
		}
	}

	/** Free text, and the text of a cause, are shown without the bundle. */
	@Test
	public void freeTextAndCausesAreShownAsGiven() {
		assertEquals("Stopped by the rule", new WFRRuleException("Stopped by the rule").getShowMessage(null));

		WFRException wrapped = new WFRException(new IllegalStateException("disk full"));
		assertEquals("disk full", wrapped.getShowMessage(null));

		WFRException nested = new WFRException(new WFRUserNotLogged(new RuntimeException("session ended")));
		assertEquals("session ended", nested.getShowMessage(null));
	}

}
