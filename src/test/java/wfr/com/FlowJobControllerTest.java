package wfr.com;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Scheduled jobs. The controller needs the system's connection, which only a loaded system has
 * (and a DBConnection stops at the hidden temporary-folder key); its due-jobs query is hidden (empty) text.
 * A FlowJob started for a due job runs its rule and then leaves the controller's running list.
 */
public class FlowJobControllerTest {

	@Test
	public void controllerWithoutConnectionEnds() throws Exception {
		FlowJobController controller = new FlowJobController(new UnloadedTestSystem("ABC"));
		controller.start();
		controller.join(5000);
		assertFalse(controller.isAlive());
	}

	@Test
	public void startedJobLeavesTheRunningListWhenItsRuleEnds() throws Exception {
		UnloadedTestSystem sys = new UnloadedTestSystem("ABC");
		sys.jsManager = new wfr.rules.WFRRuleJSSystemManager(sys);
		FlowJobController controller = new FlowJobController(sys);
		Job job = new Job();
		job.setId(7L);
		job.setRuleName("daily");
		job.setParameters(Arrays.asList("a", "b"));
		FlowJob task = new FlowJob(controller, job);
		controller.getJobsMap().put(7L, task);
		task.start();
		task.join(5000);
		assertFalse(task.isAlive());
		assertTrue(controller.getJobsMap().isEmpty());
	}
}
