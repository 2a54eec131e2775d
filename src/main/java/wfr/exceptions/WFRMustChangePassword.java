/*
 * WebrunException subtype for a required password change, taking only an ExceptionMessage.
 */
package wfr.exceptions;

public class WFRMustChangePassword extends WebrunException {

	private static final long serialVersionUID = -2840591736254871903L;

	public WFRMustChangePassword(ExceptionMessage message) {
		super(message);
	}

}
