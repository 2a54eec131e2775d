package wfr.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RuleCommandLineExecutorTest {

	/** validate refuses a start without arguments, with a line for each of the four missing ones (hidden names) */
	@Test
	public void startWithoutArgumentsListsTheMissingOnes() throws Exception {
		try {
			RuleCommandLineExecutor.main(new String[0]);
			fail("a start without arguments must be refused");
		} catch (Exception e) {
			assertEquals(Exception.class, e.getClass());
			assertEquals("validate", e.getStackTrace()[0].getMethodName());
			assertEquals("\n\n\n\n", e.getMessage());
		}
	}
}
