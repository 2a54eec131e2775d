package wfr.rules;

import java.text.Normalizer;

/**
 * Name helpers of the rules engine: turn the free-text names of the rule designer into Java names.
 */
public class RulesFunctions {

	private RulesFunctions() {
	}

	/**
	 * The text without accents (&aacute; to a, &ccedil; to c, ...).
	 */
	public static String translateAcentos(String s) {
		if (s == null) {
			return null;
		}
		String decomposed = Normalizer.normalize(s, Normalizer.Form.NFD);
		StringBuilder r = new StringBuilder(decomposed.length());
		for (int i = 0; i < decomposed.length(); i++) {
			char c = decomposed.charAt(i);
			if (Character.getType(c) != Character.NON_SPACING_MARK) {
				r.append(c);
			}
		}
		return r.toString();
	}

	/**
	 * A Java class name for a free-text name: accents removed, each word capitalised and joined
	 * ("WFR - Gerar depend&ecirc;ncias" gives "WfrGerarDependencias").
	 */
	public static String reduceVariable(String s) {
		return reduceVariable(s, false);
	}

	/**
	 * With <code>ignoreLen</code> the name becomes an upper-case token of letters, digits and
	 * underscores ("Inteiro" gives "INTEIRO"); otherwise see {@link #reduceVariable(String)}.
	 * A name that would start with a digit or be empty gets a leading underscore.
	 */
	public static String reduceVariable(String s, boolean ignoreLen) {
		if (s == null) {
			return null;
		}
		if (ignoreLen) {
			return translateAcentos(s.toUpperCase()).trim().replaceAll("[^A-Z0-9_]", "");
		}
		String[] words = translateAcentos(s).split("[^A-Za-z0-9]+");
		StringBuilder sb = new StringBuilder();
		for (String w : words) {
			if (w.length() > 0) {
				sb.append(w.substring(0, 1).toUpperCase()).append(w.substring(1).toLowerCase());
			}
		}
		if (sb.length() == 0 || Character.isDigit(sb.charAt(0))) {
			sb.insert(0, '_');
		}
		return sb.toString();
	}
}
