package wfr.tags;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wfr.web.Action;
import wfr.web.Fakes;

public class JSPControllerTagTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The page's action (JspAction) looks up the session's interface with the user's messages
	 * (Resources), whose bundle name is a hidden (empty) string: the page stops there, before its body.
	 */
	@Test
	public void pageActionStopsAtTheMessageBundle() throws Exception {
		Fakes f = new Fakes(tmp.getRoot());
		JSPControllerTag tag = new JSPControllerTag();
		tag.setPageContext(new FakePageContext(f));
		try {
			tag.doStartTag();
			fail();
		} catch (LinkageError e) {
			Fakes.assertStoppedAtMessageBundle(e);
			assertTrue(Fakes.thrownIn(e, Action.class, "<init>"));
		}
	}
}
