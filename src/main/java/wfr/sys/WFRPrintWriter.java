package wfr.sys;

import java.io.PrintWriter;
import java.io.Writer;

/** The writer that the HTML elements write their inner HTML to. */
public class WFRPrintWriter extends PrintWriter {

	public WFRPrintWriter(Writer out) {
		super(out);
	}

}
