package wfr.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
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

	/** A rule that runs longer than any timeout, checking whether it was stopped. */
	public static class SlowRule extends WFRRule {
		public SlowRule(WFRRuleManager m, WFRRuleClient c) {
			super(m, null, c, new WFRFormData());
		}

		public Variant run(Variant... params) throws Exception {
			while (true) {
				Thread.sleep(50);
			}
		}
	}

	private long savedTimeout;
	private WFRRuleManager manager;
	private WFRRuleClient client;

	@Before
	public void setUp() throws Exception {
		RulesTestSystem.assumeRulesCanRun();
		savedTimeout = WFRRule.defaultTimeout;
		RulesTestSystem sys = new RulesTestSystem("TST");
		manager = new WFRRuleManager(sys);
		client = new WFRRuleClient(sys, null, new PrintWriter(new StringWriter()));
	}

	@After
	public void tearDown() {
		if (manager != null) {
			WFRRule.defaultTimeout = savedTimeout;
		}
	}

	@Test
	public void executeRunsTheRuleWithItsInputsAndLeavesNoRunningRule() throws Exception {
		WFRRule rule = new AddRule(manager, client);
		Variant result = rule.execute(new Variant(2L), new Variant(3.0));
		assertEquals(WFRRuleType.LONG, result.getType());
		assertEquals(Long.valueOf(5), result.getLong());
		assertEquals(0, manager.getRunningRules().size());
	}

	@Test
	public void executeStopsARuleThatRunsPastItsTimeout() throws Exception {
		WFRRule.defaultTimeout = 1;
		WFRRule rule = new SlowRule(manager, client);
		rule.setRuleName("slow");
		try {
			rule.execute();
			fail("the rule should have been stopped");
		} catch (WFRException e) {
			assertSame(ExceptionMessage.ERROR_EXCEEDED_TIME_STOPPED_RULE_EXECUTION, e.getLabelMessage());
		}
	}
}
