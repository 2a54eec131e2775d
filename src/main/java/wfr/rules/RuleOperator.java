package wfr.rules;

/**
 * An SQL operator of the rule compiler (written between its operands).
 */
public class RuleOperator {

	private final String sqlText;

	public RuleOperator(String sqlText) {
		this.sqlText = sqlText;
	}

	@Override
	public String toString() {
		return sqlText;
	}
}
