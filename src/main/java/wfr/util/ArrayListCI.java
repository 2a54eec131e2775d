/*
 * Keeps ArrayList storage but matches elements through one helper, so that indexOf, contains and
 * remove(Object) treat strings that differ only in case as equal.
 */
package wfr.util;

import java.util.ArrayList;

/** A list whose contains/indexOf/remove(Object) ignore the case of strings. */
public class ArrayListCI<E> extends ArrayList<E> {

	private static final long serialVersionUID = 5262281750862318215L;

	public ArrayListCI() {
		super();
	}

	/**
	 * Two strings match ignoring case, so "Ab" matches "aB"; any other pair goes by equals, and
	 * null matches only null.
	 */
	private static boolean same(Object a, Object b) {
		if (a instanceof String && b instanceof String) {
			return ((String) a).equalsIgnoreCase((String) b);
		}
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int indexOf(Object o) {
		for (int i = 0; i < size(); i++) {
			if (same(o, get(i))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean contains(Object o) {
		return indexOf(o) != -1;
	}

	@Override
	public boolean remove(Object o) {
		// Only the first match is removed, found through the case-ignoring indexOf.
		int i = indexOf(o);
		if (i == -1) {
			return false;
		}
		remove(i);
		return true;
	}

}
