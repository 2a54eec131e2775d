/*
 * Report exception whose (message, messageText) constructor stores free text that the inherited
 * getShowMessage appends after the localized text.
 */
package wfr.exceptions;

public class WFRReportException extends WebrunException {
	
	private static final long serialVersionUID = -8619623284983010893L;

	public WFRReportException(ExceptionMessage message, String messageText) {
		super(message, messageText);
	}

	public WFRReportException(Throwable cause) {
		super(cause);
	}

	public WFRReportException(ExceptionMessage message) {
		super(message);
	}

	public WFRReportException(ExceptionMessage message, Object... params) {
		super(message, params);
	}
	
}
