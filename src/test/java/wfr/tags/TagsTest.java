package wfr.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wfr.util.Settings;
import wfr.web.Fakes;

public class TagsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The functions that need no messages work; each tag first gets the user's messages (Resources),
	 * whose bundle name is a hidden (empty) string, and stops there.
	 */
	@Test
	public void functionsWorkAndEachTagStopsAtTheMessageBundle() throws Exception {
		assertEquals(Settings.CHARSET, JspFunctionsTag.charset());
		FakePageContext page = new FakePageContext(new Fakes(tmp.getRoot()));
		MessageTag message = new MessageTag();
		message.setKey("{0}");
		message.setUseProperties(false);
		MessageParamTag param = new MessageParamTag();
		param.setValue("x");
		param.setParent(message);
		ImportTag include = new ImportTag();
		include.setSrc("page.js");
		for (SimpleTagSupport tag : new SimpleTagSupport[] { message, param, include }) {
			tag.setJspContext(page);
			try {
				tag.doTag();
				fail(tag.getClass().getName());
			} catch (LinkageError e) {
				Fakes.assertStoppedAtMessageBundle(e);
				assertTrue(tag.getClass().getName(), Fakes.thrownIn(e, tag.getClass(), "doTag"));
			}
		}
	}
}
