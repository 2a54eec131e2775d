package wfr.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import wfr.com.UnloadedTestSystem;
import wfr.sys.WFRFormData;

public class WFRRuleTest {

	/** A rule as the compiler writes them: adds its two inputs. */
	public static class AddRule extends WFRRule {
		public AddRule(WFRRuleManager m, WFRRuleClient c) {
			super(m, null, c, new WFRFormData());
		}

		public Variant run(Variant... params) throws Exception {
			return oprAddLong(params[0], params[1]);
		}
	}

	/**
	 * A rule stops before its body runs, at one of two hidden strings, by what the JVM did before:
	 * if the settings were not read yet, WFRRule's default timeout reads them (WFRConfig.config), which
	 * sets a proxy system property whose name is hidden (empty), so WFRRule cannot be set up (and each
	 * later use of WFRRule gives NoClassDefFoundError); once the settings were read, the rule's
	 * constructor asks the system for its messages (Resources), whose bundle name is hidden.
	 */
	static void assertStopsBeforeTheRuleRuns(Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		String t = trace.toString();
		boolean atSettings = t.contains("key can't be empty") && t.contains("at wfr.util.WFRConfig.config(")
				&& t.contains("at wfr.rules.WFRRule.<clinit>(");
		boolean afterSettings = e instanceof NoClassDefFoundError && e.getMessage().contains("wfr.rules.WFRRule");
		boolean atMessages = t.contains("at wfr.rules.WFRRule.create(") && (t.contains("MissingResourceException")
				|| (e instanceof NoClassDefFoundError && e.getMessage().contains("wfr.util.Resources")));
		assertTrue(t, atSettings || afterSettings || atMessages);
	}

	@Test
	public void aRuleStopsAtTheHiddenSettingsOrMessagesBeforeItRuns() throws Exception {
		UnloadedTestSystem sys = new UnloadedTestSystem("TST");
		WFRRuleManager manager = new WFRRuleManager(sys);
		WFRRuleClient client = new WFRRuleClient(sys, null, new PrintWriter(new StringWriter()));
		try {
			new AddRule(manager, client).execute(new Variant(2L), new Variant(3.0));
			fail("the rule ran");
		} catch (LinkageError e) {
			assertStopsBeforeTheRuleRuns(e);
		}
		assertEquals(0, manager.getRunningRules().size());
	}
}
