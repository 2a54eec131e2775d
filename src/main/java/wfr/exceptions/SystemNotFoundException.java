/*
 * Exception for a system that is not found, passing its message and optional parameters to
 * WebrunException.
 */
package wfr.exceptions;

public class SystemNotFoundException extends WebrunException {

	private static final long serialVersionUID = -6097415528731966842L;

	public SystemNotFoundException(ExceptionMessage message, Object... params) {
		super(message, params);
	}

}
