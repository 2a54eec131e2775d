/*
 * Sends add and query requests for an id by reading a URL built from the server and port, and
 * returns the numeric reply; getServer turns any failure into an empty string.
 */
package wfr.com;

import java.io.Serializable;

import unnamed.a;

import wfr.util.Functions;
import wfr.util.Logger;

public class WFRDigitalCapture implements Serializable{

	private static Logger logger;
	static {
		logger = Logger.getLogger(WFRDigitalCapture.class);
	}

	private static final long serialVersionUID = -8926334146214558820L;

	private String url;

	public int query(String id) {
		String s = null;
		s = getServer(a.a("") + id);
		// An empty reply, which includes any failure in getServer, gives -2 here and -1 in add; a
		// non-numeric reply makes parseInt throw NumberFormatException.
		if (s.trim().length() == 0)
			return -2;
		return Integer.parseInt(s);
	}

	private String getServer(String param) {
		try {
			return Functions.getURLContent(url + param);
		} catch (Exception e) {
			logger.debug("", "", e);
			return "";
		}
	}

	public WFRDigitalCapture(String server, int port) {
		url = a.a("") + server + "" + port + a.a("");
	}

	public int add(String id) {
		String s = null;
		s = getServer(a.a("") + id);
		if (s.trim().length() == 0)
			return -1;
		return Integer.parseInt(s);
	}

}
