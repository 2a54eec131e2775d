package wfr.sys.HTMLInterface;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.util.Functions;
import wfr.util.Resources;

/**
 * An error met while a form or one of its components was written; kept in the
 * error lists of the form and its elements and shown to the user as a formatted
 * message (see {@link Functions#getInteractionErrorMessage(HTMLError, Resources)}).
 */
public class HTMLError {
    public WFRComponent COMPONENT;
    public HTMLElement ELEMENT;
    public WFRForm FORM;
    public Exception EXCEPTION;

    private Resources resources;

    public HTMLError() {
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    /**
     * The message of the exception, naming the form and the component it came from.
     */
    @Override
    public String toString() {
        return Functions.formatError(EXCEPTION, COMPONENT, FORM, resources);
    }
}
