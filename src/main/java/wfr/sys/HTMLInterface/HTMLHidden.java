package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * A field the page carries but does not show (kind 'Z': the form's query columns no component shows, see HTMLElement.getHiddenElement).
 */
public class HTMLHidden extends HTMLElement {
    private static final long serialVersionUID = 1L;

    public HTMLHidden(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
        super(htmli, data, sys, com, rs, out);
    }
}
