package wfr.com;

/**
 * Tipo de um atalho da tela inicial: formulário ou relatório, com a função Javascript que o abre.
 *
 * Type of a start-page shortcut (form or report) and the Javascript function that opens it.
 */
public enum WFRShortcutType {
	FORM("openForm"),
	REPORT("openReport");

	private final String function;

	private WFRShortcutType(String function) {
		this.function = function;
	}

	public String getFunction() {
		return function;
	}
}
