package wfr.com;

/**
 * Precisão de agendamento de um trabalho automático; o nome da constante é o valor gravado na tabela de trabalhos.
 *
 * Scheduling precision of an automatic job; the constant's name is the value stored in the jobs table.
 */
public enum FlowJobPrecision {
	MINUTE,
	HOUR,
	DAY,
	MONTH,
	WEEKDAY
}
