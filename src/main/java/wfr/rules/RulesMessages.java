/*
 * Portuguese message templates for rule errors. The {n} placeholders are filled in by the caller.
 * Unicode escapes keep the accented letters independent of the source file encoding.
 */
package wfr.rules;

public interface RulesMessages {

	/**
	 * The date, integer, fractional and boolean conversion messages each take the rejected text as
	 * {0}, shown in quotes.
	 */
	String ERROR_DATE_CONVERSION = "Erro de convers\u00e3o: \"{0}\" para Data!";

	String ERROR_LONG_CONVERSION = "Erro de convers\u00e3o: \"{0}\" para Inteiro!";

	String ERROR_DOUBLE_CONVERSION = "Erro de convers\u00e3o: \"{0}\" para Fracionado!";

	String ERROR_BOOLEAN_CONVERSION = "Erro de convers\u00e3o: \"{0}\" para L\u00f3gico!";

	String ERROR_VARIABLE = "Vari\u00e1vel n\u00e3o informada!";

	String ERROR_UNKNOWN_TYPE = "Tipo desconhecido!";

	String ERROR_PARAMETER_NOT_FOUND = "Par\u00e2metro n\u00e3o informado!";

	String ERROR_IF_CONDITION = "Condi\u00e7\u00e3o da decis\u00e3o n\u00e3o informada!";

	String ERROR_WHILE_CONDITION = "Condi\u00e7\u00e3o do la\u00e7o n\u00e3o informada!";

	String ERROR_PARAMETER_SQL_NOT_FOUND = "Par\u00e2metro do SQL n\u00e3o informado!";

	String ERROR_PARAMETER_TYPE = "Par\u00e2metro informado com tipo incorreto!";

	/**
	 * {0} is the name of the rule that was not found.
	 */
	String ERROR_RULE_NOT_FOUND = "Regra \"{0}\" n\u00e3o encontrada";

	String ERROR_SQL_FUNCTION_NOT_IMPLEMENTED = "Fun\u00e7\u00e3o SQL definida n\u00e3o implementada.";

	/**
	 * Three placeholders on separate lines: {0} is the called rule, {1} the expected parameters
	 * and {2} the defined ones.
	 */
	String ERROR_RULE_PARAMS_COUNT = "Regra Chamada: {0}\n"
			+ "Par\u00e2metros Esperados: {1}\n"
			+ "Par\u00e2metros Definidos: {2}";

	String ERROR_ILLEGAL_FUNCTION_PARAMETER = "Uma regra servidor n\u00e3o pode ter chamada a sub regra cliente como par\u00e2metro de fun\u00e7\u00e3o!";

	String ERROR_CONSTANT_WITHOUT_VARIABLE = "O tipo constante deve ser atribu\u00eddo a uma vari\u00e1vel!";

	String ERROR_INCORRECT_DATE_PARAM = "Par\u00e2metro de convers\u00e3o para data n\u00e3o informado ou nulo!";
	/**
	 * {0} is the name of the function that received the null.
	 */
	String NULL_NOT_PERMITED = "Nulo n\u00e3o permitido na fun\u00e7\u00e3o \"{0}\"!";
	
}
