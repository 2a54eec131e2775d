package wfr.rules;

import java.sql.ResultSet;
import java.util.Date;

/**
 * The data types a rule value ({@link Variant}) can hold.
 */
public enum WFRRuleType {
	NULL(Object.class),
	DATE(Date.class),
	DOUBLE(Double.class),
	LONG(Long.class),
	STRING(String.class),
	BOOLEAN(Boolean.class),
	RESULTSET(ResultSet.class),
	OBJECT(Object.class);

	private final Class<?> clazz;

	private WFRRuleType(Class<?> clazz) {
		this.clazz = clazz;
	}

	/**
	 * The Java class of the values of this type.
	 */
	public Class<?> getClazz() {
		return clazz;
	}

	/**
	 * The type of a rule type name: the names of the rule designer (see {@link RulesConstants})
	 * or the name of a constant of this enum. A null or empty name is {@link #NULL}; any other
	 * unknown name is {@link #OBJECT}.
	 */
	public static WFRRuleType get(String typeName) {
		if (typeName == null || typeName.trim().length() == 0) {
			return NULL;
		}
		String name = RulesFunctions.reduceVariable(typeName, true);
		if (RulesConstants.INTEIRO.equals(name)) {
			return LONG;
		}
		if (RulesConstants.FRACIONADO.equals(name) || RulesConstants.NUMERO.equals(name)) {
			return DOUBLE;
		}
		if (RulesConstants.DATA.equals(name) || RulesConstants.HORA.equals(name)
				|| RulesConstants.DATE.equals(name)) {
			return DATE;
		}
		if (RulesConstants.LOGICO.equals(name)) {
			return BOOLEAN;
		}
		if (RulesConstants.LETRAS.equals(name) || RulesConstants.CAMPO.equals(name)
				|| RulesConstants.COMPONENTE.equals(name)) {
			return STRING;
		}
		if (RulesConstants.TABELA.equals(name)) {
			return RESULTSET;
		}
		for (WFRRuleType t : values()) {
			if (t.name().equals(name)) {
				return t;
			}
		}
		return OBJECT;
	}
}
