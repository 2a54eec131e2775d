package wfr.exceptions;

/** Thrown by a rule that asks to stop its own execution, with the text it gives. */
public class WFRRuleStopException extends WebrunException {

	private static final long serialVersionUID = -1483270569126730458L;

	public WFRRuleStopException(ExceptionMessage message, String messageText) {
		super(message, messageText);
	}

}
