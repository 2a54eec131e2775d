package wfr.web.test;

import java.util.ArrayList;

/**
 * The items of one group of the installation self-check ({@link AutoTestServlet}), in the order
 * they were checked; the result page lists them. An item whose key is already there replaces it.
 */
public class AutoTestResult extends ArrayList<AutoTest> {

	private static final long serialVersionUID = 1L;

	public void put(AutoTest test) {
		int i = indexOf(test);
		if (i >= 0) {
			set(i, test);
		} else {
			add(test);
		}
	}
}
