package wfr.rules;

/**
 * An SQL operator written as a function around its operands: <code>OP(a, b)</code>.
 */
public class RuleFunctionOperator extends RuleOperator {

	public RuleFunctionOperator(String sqlText) {
		super(sqlText);
	}
}
