package wfr.exceptions;

/** The system's registration (serial / expiry date) is no longer valid. */
public class WFRSystemExpired extends WebrunException {

	private static final long serialVersionUID = 3308261195532874160L;

	public WFRSystemExpired(ExceptionMessage message) {
		super(message);
	}

}
