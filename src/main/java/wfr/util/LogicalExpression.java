/*
 * Scans an expression once, left to right, and keeps each name it finds in order of first
 * appearance. Quoted text, numbers and the keywords are skipped.
 */
package wfr.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A logical expression over named values (e.g. <code>A = 1 AND B &lt;&gt; 'x'</code>);
 * gives the names it uses.
 */
public class LogicalExpression {

	private static final String[] KEYWORDS = { "AND", "OR", "NOT", "TRUE", "FALSE", "NULL" };

	private final String[] variables;

	public LogicalExpression(String expression) {
		// The case-ignoring list makes "a" and "A" count as one name, keeping the first spelling
		// seen.
		List<String> names = new ArrayListCI<String>();
		int i = 0;
		int n = expression.length();
		while (i < n) {
			char c = expression.charAt(i);
			if (c == '\'' || c == '"') {
				// An unclosed quote skips the rest of the expression, so no later name is picked
				// up.
				int end = expression.indexOf(c, i + 1);
				i = end == -1 ? n : end + 1;
			} else if (Character.isLetter(c) || c == '_') {
				int start = i;
				while (i < n && (Character.isLetterOrDigit(expression.charAt(i)) || expression.charAt(i) == '_')) {
					i++;
				}
				String name = expression.substring(start, i);
				if (!isKeyword(name) && !names.contains(name)) {
					names.add(name);
				}
			} else if (Character.isDigit(c)) {
				while (i < n && (Character.isLetterOrDigit(expression.charAt(i)) || expression.charAt(i) == '.')) {
					i++;
				}
			} else {
				i++;
			}
		}
		// For "A = 1 AND b <> 'x' OR a" this gives ["A", "b"].
		variables = names.toArray(new String[names.size()]);
	}

	private static boolean isKeyword(String name) {
		for (String k : KEYWORDS) {
			if (k.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	public String[] variableNames() {
		return variables;
	}

}
