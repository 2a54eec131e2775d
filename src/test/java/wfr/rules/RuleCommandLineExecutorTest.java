package wfr.rules;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RuleCommandLineExecutorTest {

	@Test
	public void startWithoutArgumentsListsTheMissingOnes() throws Exception {
		try {
			RuleCommandLineExecutor.main(new String[0]);
			fail("a start without arguments must be refused");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("\n"));
		}
	}
}
