package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * A text box bound to the component's field (kind 'E'); it is written as the default script object with the field's value.
 */
public class HTMLEdit extends HTMLElement {
    private static final long serialVersionUID = 1L;

    public HTMLEdit(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
        super(htmli, data, sys, com, rs, out);
    }
}
