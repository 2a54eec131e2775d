package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * A multi-line text bound to the component's field (kind 'M'); property TEXTO_RICO (1 or 2) asks the page for the rich-text editor (see HTMLForm.findRichText).
 */
public class HTMLMemo extends HTMLElement {
    private static final long serialVersionUID = 1L;

    public HTMLMemo(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
        super(htmli, data, sys, com, rs, out);
    }
}
