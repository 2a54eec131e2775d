/*
 * Login-failure exception that can carry the attempted user name and password, exposed through
 * getters to whoever catches it. Its getShowMessage replaces the parent's version. A null or
 * LABEL_EMPTY_STRING key falls back to the cause or the exception's own message. Empty localized
 * text is followed by the exception message or a not-specified text. The cause's message is added
 * when full text is requested.
 */
package wfr.exceptions;

import wfr.util.Functions;
import wfr.util.Resources;

public class WFRUserNotLogged extends WebrunException {

	private static final long serialVersionUID = -139342458314448581L;

	/**
	 * Defaults to empty strings, so the getters return null only if a constructor is given null.
	 */
	private String user = "";
	private String pass = "";

	public WFRUserNotLogged(ExceptionMessage message, String user, String pass) {
		super(message);
		this.user = user;
		this.pass = pass;
	}

	public WFRUserNotLogged(Throwable cause) {
		super(cause);
	}

	public WFRUserNotLogged(ExceptionMessage message, String user, String pass, Object... params) {
		super(message, params);
		this.user = user;
		this.pass = pass;
	}

	public String getPassword() {
		return pass;
	}

	public String getUser() {
		return user;
	}

	public WFRUserNotLogged(final ExceptionMessage message) {
		super(message);
	}

	public WFRUserNotLogged(Throwable cause, ExceptionMessage message) {
		super(cause, message);
	}

	/**
	 * Non-blank text goes through Functions.handleUserErrorMessage; null or blank text becomes the
	 * localized not-specified message.
	 */
	private String getExceptionMessage(String exceptionMessage, final Resources r) {
		if (exceptionMessage != null && exceptionMessage.trim().length() > 0) {
			exceptionMessage = Functions.handleUserErrorMessage(exceptionMessage);
		} else {
			exceptionMessage = r.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
		}

		return exceptionMessage;
	}

	@Override
	public String getShowMessage(final Resources r, boolean showFullExceptionText) {
		final StringBuilder sb = new StringBuilder();
		String messageText;

		// LABEL_EMPTY_STRING is treated like a missing key and leads to the cause-based branch
		// below.
		if (message != null && message != ExceptionMessage.LABEL_EMPTY_STRING) {
			if (parameters != null) {
				if (localizeParameters) {
					Object[] parametersLocalized = new Object[parameters.length];

					for (int i = 0; i < parameters.length; i++) {
						// Each parameter is cast to String and used as a resource key.
						parametersLocalized[i] = r.getString((String) parameters[i]);
					}

					messageText = r.getString(message, parametersLocalized);
				} else {
					messageText = r.getString(message, parameters);
				}
			} else {
				messageText = r.getString(message);
			}

			sb.append(messageText);

			// Only an empty localized text brings in the exception's own message, on a new line.
			if (messageText.length() == 0) {
				String exceptionMessage = getExceptionMessage(getMessage(), r);

				sb.append("\n").append(exceptionMessage);
			}

			if (showFullExceptionText) {
				String internalMessage = getCauseMessage();

				sb.append("\n").append(internalMessage);
			}
		} else {
			if (getCause() != null) {
				Throwable t = getCause();

				if (t instanceof WebrunException) {
					WebrunException causeException = (WebrunException) t;

					messageText = causeException.getShowMessage(r, showFullExceptionText);

					sb.append(messageText);
				} else if (getCauseMessage() != null) {
					sb.append(getCauseMessage());
				}
			} else if (getMessage() != null) {
				sb.append(getMessage());
			}
		}

		return sb.toString();
	}
}
