/*
 * Base checked exception that describes an error by an ExceptionMessage key with optional format
 * parameters, a free-text string and/or a cause. Constructors only fill these fields.
 * getShowMessage later turns them into user text through a Resources lookup, so the wording
 * depends on the Resources passed in. Constructors taking ExceptionMessage varargs set
 * localizeParameters so the parameters are looked up before formatting. Subclasses override
 * getShowMessage to add or change text and call back into it.
 */
package wfr.exceptions;

import java.io.Serializable;

import wfr.util.Resources;

public abstract class WebrunException extends Exception implements Serializable {

	private static final long serialVersionUID = -3195506377273098927L;

	protected ExceptionMessage message;
	protected Object[] parameters;
	/**
	 * Free text shown after the localized message, or alone when there is no key.
	 */
	protected String messageStr;
	/**
	 * When true, parameters holds keys (ExceptionMessage or String) that getShowMessage resolves
	 * before formatting.
	 */
	protected boolean localizeParameters = false;

	public WebrunException(ExceptionMessage label) {
		super();
		this.message = label;
	}

	public WebrunException(ExceptionMessage label, String messageText, Object... params) {
		super();
		messageStr = messageText;
		this.message = label;
		this.parameters = params;
	}

	public Object[] getParameters() {
		return parameters;
	}

	public WebrunException(String messageText) {
		super();
		messageStr = messageText;
	}

	public WebrunException(Throwable cause) {
		super(cause);
	}

	public WebrunException(ExceptionMessage message, Object... parameters) {
		this(message);
		this.parameters = parameters;
	}

	public WebrunException(Throwable cause, ExceptionMessage message, Object... parameters) {
		this(cause, message);

		this.parameters = parameters;
	}
	
	

	public WebrunException(Throwable cause, ExceptionMessage message, ExceptionMessage... parameters) {
		this(cause, message);

		this.parameters = parameters;
		localizeParameters = true;
	}

	public boolean localizeParameters() {
		return localizeParameters;
	}

	public WebrunException(ExceptionMessage message, ExceptionMessage... parameters) {
		this(message);
		this.parameters = parameters;
		localizeParameters = true;
	}

	public ExceptionMessage getLabelMessage() {
		return message;
	}

	public WebrunException(Throwable cause, ExceptionMessage label) {
		this(cause);
		this.message = label;
	}

	public WebrunException(ExceptionMessage message, String messageText) {
		super();
		messageStr = messageText;
		this.message = message;
	}

	/**
	 * Null when there is no cause; otherwise the cause's own message, which may itself be null.
	 */
	protected String getCauseMessage() {
		String causeMessage = null;
		if (getCause() != null) {
			causeMessage = getCause().getMessage();
		}

		return causeMessage;
	}

	/**
	 * With a key, the text is the formatted localization, or the not-specified text when that is
	 * empty. It is followed by messageStr on a new line when messageStr is non-blank. Without a
	 * key, the first available source wins: messageStr, then a WebrunException cause's show text
	 * (recursively), then the cause's message; getMessage() is used only when there is no cause.
	 */
	public String getShowMessage(final Resources r, boolean showFullExceptionText) {
		final StringBuilder sb = new StringBuilder();
		String messageText;

		if (message != null) {
			if (parameters != null) {
				if (localizeParameters) {
					Object[] parametersLocalized = new Object[parameters.length];

					for (int i = 0; i < parameters.length; i++) {
						// Parameters must be ExceptionMessage or String, since each is cast to one
						// of them for the matching Resources overload.
						if (parameters[i] instanceof ExceptionMessage) {
							parametersLocalized[i] = r.getString(ExceptionMessage.class.cast(parameters[i]));
						} else {
							parametersLocalized[i] = r.getString(String.class.cast(parameters[i]));
						}
					}

					messageText = r.getString(message, parametersLocalized);
				} else {
					messageText = r.getString(message, parameters);
				}
			} else {
				messageText = r.getString(message);
			}

			sb.append(messageText);

			// Checked before the fallback is appended. So an empty localization with messageStr
			// "x" gives the not-specified text followed directly by "x", without a newline.
			final boolean temMessage = sb.length() > 0;

			if (!temMessage) {
				sb.append(r.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED));
			}

			final boolean temInternalMessage = messageStr != null && messageStr.trim().length() > 0;

			if (temInternalMessage) {
				if (temMessage) {
					sb.append("\n");
				}

				sb.append(messageStr);
			}

		} else {
			final boolean temInternalMessage = messageStr != null && messageStr.trim().length() > 0;

			if (temInternalMessage) {
				sb.append(messageStr);
			} else if (getCause() != null) {
				Throwable cause = getCause();

				if (cause instanceof WebrunException) {
					WebrunException causeException = (WebrunException) cause;

					messageText = causeException.getShowMessage(r, showFullExceptionText);

					sb.append(messageText);
				} else if (getCauseMessage() != null && getCauseMessage().trim().length() > 0) {
					messageText = getCauseMessage();

					sb.append(messageText);
				}
			} else if (getMessage() != null && getMessage().trim().length() > 0) {
				messageText = getMessage();

				sb.append(messageText);
			}

		}

		return sb.toString();
	}

	/**
	 * Shorthand that passes false for showFullExceptionText.
	 */
	public final String getShowMessage(final Resources r) {
		return getShowMessage(r, false);
	}

}
