package wfr.sys.HTMLInterface;

import static org.junit.Assert.fail;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wfr.com.WFRComponent;
import wfr.util.Functions;
import wfr.util.Resources;
import wfr.web.Fakes;

public class HTMLErrorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A component that fails while its form is read gives an HTMLError, which the
	 * page writes with the user's messages; those stop at the message bundle, whose
	 * name is a hidden string.
	 */
	@Test
	public void errorOfAFailingComponentStopsAtTheMessageBundle() throws Exception {
		HTMLElementFactoryTest.MemoryForm form = new HTMLElementFactoryTest.MemoryForm();
		WFRComponent component = new WFRComponent(form, new HashMap<ComponentProperty, String>(), 'E');
		HTMLError error = Functions.formatHTMLError(new IllegalStateException("boom"), component, form);
		try {
			String line = Functions.getInteractionErrorMessage(error, Resources.getInstance(new Fakes(tmp.getRoot()).request));
			fail("the error was written past the message bundle: " + line);
		} catch (Throwable t) {
			Fakes.assertStoppedAtMessageBundle(t);
		}
	}
}
