package wfr.exceptions;

public class WFRAccessDenied extends WebrunException {

	private static final long serialVersionUID = 4719628354710296418L;

	public WFRAccessDenied(ExceptionMessage message) {
		super(message);
	}

	public WFRAccessDenied(ExceptionMessage message, Object... params) {
		super(message, params);
	}

	public WFRAccessDenied(Throwable cause) {
		super(cause);
	}

}
