/*
 * Builds forms against an UnloadedTestSystem and checks how far each way of building gets. A form
 * file that does not exist throws FileNotFoundException. A form created from properties fails with
 * a NullPointerException on its resources. A component's description fails when the message bundle
 * is looked up.
 */
package wfr.com;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wfr.database.DBConnection;
import wfr.util.ApplicationResources;
import wfr.util.Resources;
import wfr.web.Fakes;

/**
 * Building a form and its components. The user's messages (Resources) cannot be set up (their
 * bundle name is a hidden string), so a form is read up to where it needs them.
 */
public class WFRFormTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * getResources returns null, so any read of the form's messages fails at that point instead of
	 * reaching a bundle.
	 */
	private final UnloadedTestSystem sys = new UnloadedTestSystem("ABCD") {
		private static final long serialVersionUID = 1L;

		public Resources getResources() { return null; }
	};

	private WFRForm memoryForm() {
		// createComponentsList hands back the form's own list, so no components are loaded from
		// elsewhere, and updateLog does nothing, so no log is written.
		WFRForm form = new WFRForm() {
			private static final long serialVersionUID = 1L;

			protected void updateLog(boolean updated, DBConnection db) { }
			protected List<WFRComponent> createComponentsList() { return ownComponents; }
			protected WebrunProperties createFormProperties() { return new WebrunProperties(); }
		};
		form.sys = sys;
		return form;
	}

	@Test
	public void formFromAMissingFileIsNotBuilt() throws Exception {
		try {
			new WFRXMLForm(sys, null, new File(tmp.getRoot(), "form.xml").getPath());
			fail("a form was built from a missing file");
		} catch (FileNotFoundException e) {
		}
	}

	@Test
	public void formWithAnEmptyCreationTypeIsReadToItsMessages() throws Exception {
		WebrunProperties p = new WebrunProperties();
		p.put("", "");
		try {
			memoryForm().create(p);
			fail("the form was built without its messages");
		} catch (NullPointerException e) {
			// Only a NullPointerException whose message names this.resources counts; any other one
			// is rethrown and fails the test.
			if (!String.valueOf(e.getMessage()).contains("this.resources")) throw e;
		}
	}

	@Test
	public void descriptionOfAComponentMadeFromPropertiesIsTranslatedByItsForm() throws Exception {
		sys.applicationResources = new ApplicationResources(sys, null);
		WFRComponent component = new WFRComponent(null, memoryForm(), new WebrunProperties());
		try {
			component.getDescription();
			fail("the description was translated without the messages");
		} catch (Throwable t) {
			Fakes.assertStoppedAtMessageBundle(t);
		}
	}
}
