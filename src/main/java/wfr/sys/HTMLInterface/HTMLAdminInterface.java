package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Writer;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRAccessDenied;
import wfr.util.Resources;

/**
 * The session of the administration pages (kept in the HTTP session by
 * Functions.checkJSPAccess). Its check lets a page through only when an
 * administrator has logged on in this session; when not, it writes the refusal
 * to the page and throws.
 */
public class HTMLAdminInterface implements Serializable {
    private static final long serialVersionUID = 1L;

    private transient Resources resources;
    private boolean authenticated = false;

    public HTMLAdminInterface(Resources resources) {
        this.resources = resources;
    }

    public void checkJSPAccess(Writer stream) throws Exception {
        if (!authenticated) {
            WFRAccessDenied denied = new WFRAccessDenied(ExceptionMessage.ERROR_DENIED_ACCESS);
            PrintWriter out = new PrintWriter(stream);
            out.println(resources == null ? denied.getMessage() : resources.getString(ExceptionMessage.ERROR_DENIED_ACCESS));
            out.flush();
            throw denied;
        }
    }
}
