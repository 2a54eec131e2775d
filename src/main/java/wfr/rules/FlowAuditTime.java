package wfr.rules;

import wfr.util.Logger;

/**
 * Audit of the run time of a rule: at the end of the rule ({@link #process()}) it logs the rule
 * name, its start and end and how long it ran.
 */
public class FlowAuditTime {

	private static Logger logger = Logger.getLogger(FlowAuditTime.class);

	private final WFRRule rule;

	public FlowAuditTime(WFRRule rule) {
		this.rule = rule;
	}

	public void process() {
		long start = rule.getStartTime() == null ? 0 : rule.getStartTime().getTime();
		long end = rule.getEndTime() == null ? System.currentTimeMillis() : rule.getEndTime().getTime();
		String system = rule.manager == null || rule.manager.getSys() == null ? "" : rule.manager.getSys().getCode();
		logger.info("", system, "Rule " + rule.getRuleName() + " ran " + (end - start) + " ms",
				"start " + rule.getStartTime() + ", end " + rule.getEndTime());
	}
}
