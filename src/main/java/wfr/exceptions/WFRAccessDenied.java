/*
 * WebrunException subtype for denied access, built from one ExceptionMessage only.
 */
package wfr.exceptions;

public class WFRAccessDenied extends WebrunException {

	private static final long serialVersionUID = 4719628354710296418L;

	public WFRAccessDenied(ExceptionMessage message) {
		super(message);
	}

}
