/*
 * General WebrunException subtype, extended by WFRCompileException, whose constructors only
 * forward to the parent.
 */
package wfr.exceptions;

public class WFRException extends WebrunException {
	private static final long serialVersionUID = 633493873649024409L;

	
	public WFRException(Throwable cause, ExceptionMessage message) {
		super(cause, message);
	}

	public WFRException(Throwable cause) {
		super(cause);
	}

	/**
	 * Object parameters are formatted as given.
	 */
	public WFRException(ExceptionMessage message, Object... params) {
		super(message, params);
	}

	public WFRException(ExceptionMessage message) {
		super(message);
	}

	public WFRException(Throwable cause, ExceptionMessage message, ExceptionMessage... params) {
		super(cause, message, params);
	}

	/**
	 * With ExceptionMessage parameters the parent marks them as keys, so they are looked up before
	 * formatting.
	 */
	public WFRException(ExceptionMessage message, ExceptionMessage... params) {
		super(message, params);
	}

	public WFRException(Throwable cause, ExceptionMessage message, Object... params) {
		super(cause, message, params);
	}

	
}
