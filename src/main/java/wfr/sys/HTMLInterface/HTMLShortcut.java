package wfr.sys.HTMLInterface;

import java.io.Serializable;

/**
 * The shortcuts of the start page of a session's user (made at logon, see
 * HTMLInterface.logonSys and getShortcut); it keeps the session they belong to.
 */
public class HTMLShortcut implements Serializable {
    private static final long serialVersionUID = 1L;

    private final HTMLInterface htmli;

    public HTMLShortcut(HTMLInterface htmli) {
        this.htmli = htmli;
    }
}
