package wfr.com;

/**
 * Tipos de ação de um evento de componente.
 *
 * Kinds of action of a component event. The code is the value stored with the action;
 * EXECUTE_RULE is 12, the code HTMLInterface and HTMLForm test for before running the action's flow.
 */
public enum ActionType {
	UNKNOW(-1, "UNKNOW"),
	CHANGE_VALUE(1, "CHANGE_VALUE"),
	EXECUTE_RULE(12, "EXECUTE_RULE");

	private final int code;
	private final String description;

	private ActionType(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public static ActionType getByCode(int code) {
		for (ActionType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return UNKNOW;
	}

	public static ActionType getByDescription(String description) {
		for (ActionType type : values()) {
			if (type.description.equalsIgnoreCase(description)) {
				return type;
			}
		}
		return UNKNOW;
	}
}
