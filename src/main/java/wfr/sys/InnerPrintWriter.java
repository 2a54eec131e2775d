package wfr.sys;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * A writer for output that goes inside a page already open: the code that writes to it
 * leaves out its own script wrappers.
 */
public class InnerPrintWriter extends PrintWriter {

	public InnerPrintWriter(Writer out) {
		super(out);
	}

}
