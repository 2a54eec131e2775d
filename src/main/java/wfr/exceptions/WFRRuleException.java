/*
 * Rule-execution exception that can carry the rule name and the failing component's name and
 * description along with the usual key, parameters or cause. getShowMessage builds a header from
 * whichever of these are non-blank, then appends WebrunException.getShowMessage. The parent's
 * localization and fallback rules therefore still decide the message body.
 */
package wfr.exceptions;

import unnamed.a;

import wfr.util.Resources;

public class WFRRuleException extends WebrunException {

	private static final long serialVersionUID = 6636051583787149575L;

	/**
	 * Null unless a constructor taking a rule name was used.
	 */
	private String ruleName;
	/**
	 * Set, with componentDescription, only by the four-argument constructor.
	 */
	private String componentName;
	private String componentDescription;

	public WFRRuleException(ExceptionMessage message) {
		super(message);
	}

	public WFRRuleException(ExceptionMessage message, String ruleName, Object... parameters) {
		super(message, parameters);
		this.ruleName = ruleName;
	}

	/**
	 * The text becomes the parent's free-text message and is shown when no key is set.
	 */
	public WFRRuleException(String messageText, String ruleName) {
		super(messageText);
		this.ruleName = ruleName;
	}

	public String getRuleName() {
		return ruleName;
	}

	public WFRRuleException(ExceptionMessage message, String ruleName) {
		super(message);
		this.ruleName = ruleName;
	}

	public WFRRuleException(ExceptionMessage message, Object... parameters) {
		super(message, parameters);
	}

	public WFRRuleException(String messageText) {
		super(messageText);
	}

	public WFRRuleException(Throwable cause) {
		super(cause);
	}

	public String getComponentName() {
		return componentName;
	}

	

	/**
	 * Parameters are message keys, so they are resolved before the message is formatted.
	 */
	public WFRRuleException(ExceptionMessage message, String ruleName, ExceptionMessage... parameters) {
		super(message, parameters);
		this.ruleName = ruleName;
		localizeParameters = true;
	}

	public WFRRuleException(ExceptionMessage message, String ruleName, String componentName,
			String componentDescription) {
		super(message);
		this.ruleName = ruleName;
		this.componentName = componentName;
		this.componentDescription = componentDescription;
	}

	/**
	 * Each non-blank field adds one line made of its localized label and its value. If any line
	 * was added, a message label comes before the parent's text. With only ruleName set, the
	 * result is the rule line followed by the labelled message; with none set, it is just the
	 * parent's text.
	 */
	@Override
	public String getShowMessage(Resources resources, boolean showFullExceptionText) {
		StringBuilder sb = new StringBuilder();

		boolean temRule = getRuleName() != null && getRuleName().trim().length() > 0;

		if (temRule) {
			sb.append(a.a("")).append(resources.getString(ExceptionMessage.LABEL_RULE))
					.append(a.a("")).append(getRuleName()).append("\n");
		}

		boolean temCode = getComponentName() != null && getComponentName().trim().length() > 0;

		if (temCode) {
			sb.append(a.a("")).append(resources.getString(ExceptionMessage.LABEL_COMPONENT_CODE))
					.append(a.a("")).append(getComponentName()).append("\n");
		}

		boolean temDescription = getComponentDescription() != null && getComponentDescription().trim().length() > 0;

		if (temDescription) {
			sb.append(a.a("")).append(resources.getString(ExceptionMessage.LABEL_COMPONENT_DESCRIPTION))
					.append(a.a("")).append(getComponentDescription()).append("\n");
		}

		if (temRule || temCode || temDescription) {
			sb.append(a.a("")).append(resources.getString(ExceptionMessage.LABEL_MESSAGE))
					.append(a.a(""));
		}

		sb.append(super.getShowMessage(resources, showFullExceptionText));

		return sb.toString();
	}

	public String getComponentDescription() {
		return componentDescription;
	}

	

}
