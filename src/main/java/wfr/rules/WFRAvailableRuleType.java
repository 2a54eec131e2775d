package wfr.rules;

/**
 * Where a rule runs; used to pick a component's actions by the kind of rule they call.
 */
public enum WFRAvailableRuleType {
	/** Client-side rules, compiled to JavaScript. */
	JS
}
