/*
 * Marks compile failures as their own WFRException subtype. Each constructor passes its arguments
 * unchanged to the matching parent constructor, so keys, parameters and causes are stored and
 * shown as in WebrunException.
 */
package wfr.exceptions;

public class WFRCompileException extends WFRException {

	private static final long serialVersionUID = 633493873649024409L;

	public WFRCompileException(Throwable cause, ExceptionMessage message) {
		super(cause, message);
	}

	/**
	 * ExceptionMessage parameters reach the parent overload that flags them to be localized when
	 * shown.
	 */
	public WFRCompileException(ExceptionMessage message, ExceptionMessage... params) {
		super(message, params);
	}

	public WFRCompileException(Throwable cause) {
		super(cause);
	}

	public WFRCompileException(ExceptionMessage message) {
		super(message);
	}

	public WFRCompileException(ExceptionMessage message, Object... params) {
		super(message, params);
	}

	public WFRCompileException(Throwable cause, ExceptionMessage message, Object... params) {
		super(cause, message, params);
	}
	
}
