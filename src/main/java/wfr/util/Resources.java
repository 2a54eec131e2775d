/*
 * Wraps a ResourceBundle chosen for one locale and picks that locale for each HTTP request.
 * getInstance(request) checks, in order, a "locale" request parameter, a Resources instance stored
 * in the session, the "WebrunLocale" cookie and a configured value. The constructors that take a
 * request store the new instance in the session and in a thread-local, so later calls on the same
 * thread and session reuse it. The getString variants look keys up in the bundle, optionally
 * format them with MessageFormat, and turn a missing key into a bracketed marker rather than
 * throwing. A static, ordered language map decides which locales are accepted.
 */
package wfr.util;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.rules.WFRRuleJSSystemManager;

public class Resources implements Serializable {
	/**
	 * Returns def instead of the missing-key marker; def must be non-null because the result goes
	 * through replaceUnicodeQuote.
	 */
	public String getString(String key, String def) {
		String value;
		try {
			value = getBundle().getString(key);
		} catch (MissingResourceException mre) {
			value = def;
		}
		value = replaceUnicodeQuote(value);
		return value;
	}

	private static final long serialVersionUID = 2054095487678069664L;

	public static final boolean I18N_FIXED = false;

	private static boolean hasFillLanguages = false;

	/**
	 * Falls back to DEFAULT_LOCALE's path when the locale's own path is null or blank; the result
	 * is trimmed.
	 */
	public static String i18nFilePath(Locale locale) {
		String path = WFRRuleJSSystemManager.getI18NJs(locale.toString());
		if (path == null || path.trim().length() == 0) {
			path = WFRRuleJSSystemManager.getI18NJs(DEFAULT_LOCALE.toString()).trim();
		}
		return path.trim();
	}

	public static final Locale BRAZIL = new Locale(a.a(""), a.a(""));

	public static final Locale SPANISH = new Locale(a.a(""), a.a(""));

	public static final Locale DEFAULT_LOCALE = BRAZIL;

	/**
	 * Set by every request-based constructor and by setThreadResources, and read by
	 * getThreadResources.
	 */
	private static final ThreadLocal<Resources> CURRENT_RESOURCES = new ThreadLocal<Resources>();

	private ResourceBundle bundle;

	/**
	 * Keyed by Locale.toString(), for example "en_US", with insertion order kept; a requested
	 * locale is honoured only if its key is present here.
	 */
	private static LinkedHashMap<String, Language> languages = new LinkedHashMap<String, Language>();

	/**
	 * Built before the static block fills languages, so the constructor's membership check fails
	 * and it falls back to DEFAULT_LOCALE, which is the same locale anyway.
	 */
	private static Resources DEFAULT_RESOURCES = new Resources(DEFAULT_LOCALE);

	static {
		languages.put(BRAZIL.toString(), new Language(BRAZIL, "Portugu\u00eas (Brasil)"));
		languages.put(Locale.US.toString(), new Language(Locale.US, "English (USA)"));
		languages.put(SPANISH.toString(), new Language(SPANISH, "Espa\u00f1ol"));
		languages.put(Locale.FRANCE.toString(), new Language(Locale.FRANCE, "Fran\u00e7ais"));
	}

	/**
	 * Each argument is translated first, so MessageFormat receives localized strings rather than
	 * ExceptionMessage objects.
	 */
	private Object[] toObjectArray(ExceptionMessage... args) {
		String[] strings = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			strings[i] = getString(args[i]);
		}
		return strings;
	}

	public static Resources getThreadResources() {
		Resources r = CURRENT_RESOURCES.get();
		if (r == null) {
			return DEFAULT_RESOURCES;
		} else {
			return r;
		}
	}

	/**
	 * The session branch reuses the stored instance and only rebinds it to the thread; each other
	 * branch builds a new instance, which saves itself in the session, so a later request without
	 * the parameter takes the session branch.
	 */
	public static Resources getInstance(HttpServletRequest request) {
		fillLanguagesMap();
		String param = request.getParameter("locale");
		if (param != null && param.trim().length() > 0) {
			return new Resources(request, param);
		} else {
			Resources sessionResources = (Resources) request.getSession().getAttribute("locale");
			if (sessionResources != null) {
				setThreadResources(sessionResources);
				return sessionResources;
			} else {
				String cookieLocale = Functions.getCookie(request, "WebrunLocale");
				if (cookieLocale != null && cookieLocale.trim().length() > 0) {
					return new Resources(request, cookieLocale);
				} else {
					return new Resources(request, WFRConfig.config().get(a.a(""), a.a("")));
				}
			}
		}
	}

	public String getString(ExceptionMessage key) {
		return key == null ? a.a("") : getString(key.getValue());
	}

	/**
	 * Used in place of an exception; the marker opens with "[" and the bundle's locale name,
	 * followed by the key.
	 */
	private String handleMissingResource(String key) {
		return "[" + getBundle().getLocale().toString() + a.a("") + key + a.a("");
	}

	/**
	 * The flag is set before the loop, so this runs once until reset; each configured key is
	 * parsed into a Locale, takes the first list element as its display name, and overwrites any
	 * entry with the same key.
	 */
	private static void fillLanguagesMap() {
		if (!hasFillLanguages) {
			hasFillLanguages = true;
			Map<String, List<String>> configuredLanguages = WFRConfig.config().getList(a.a(""));
			for (Iterator iterator = configuredLanguages.keySet().iterator(); iterator.hasNext();) {
				String lang = (String) iterator.next();
				Locale loc = Functions.getLocale(lang);
				Language language = new Language(loc, configuredLanguages.get(lang).get(0));
				languages.put(lang, language);
			}

		}
	}

	public static void setThreadResources(Resources r) {
		CURRENT_RESOURCES.set(r);
	}

	/**
	 * The static block does not run again, so after a reset the map holds only the configured
	 * languages once fillLanguagesMap runs; DEFAULT_RESOURCES is rebuilt against the empty map and
	 * lands on DEFAULT_LOCALE.
	 */
	protected static void reset() {
		hasFillLanguages = false;
		languages = new LinkedHashMap<String, Language>();
		DEFAULT_RESOURCES = new Resources(DEFAULT_LOCALE);
	}

	/**
	 * param is treated as a languages key; an unknown key falls back to the locale that Functions
	 * derives from the request.
	 */
	private Resources(HttpServletRequest request, String param) {
		Locale loc;
		if (languages.containsKey(param)) {
			loc = languages.get(param).getLocale();
		} else {
			loc = Functions.getLocale(request);
		}
		setBundle(loc);
		if (request != null) {
			request.getSession().setAttribute("locale", this);
		}
		setThreadResources(this);
	}

	/**
	 * The locale is accepted only if its toString() is a languages key; otherwise the request's
	 * locale is used.
	 */
	private Resources(HttpServletRequest request, Locale locale) {
		if (!languages.containsKey(locale.toString())) {
			locale = Functions.getLocale(request);
		}
		setBundle(locale);
		if (request != null) {
			request.getSession().setAttribute("locale", this);
		}
		setThreadResources(this);
	}

	public String getString(String key, ExceptionMessage... args) {
		return getString(key, toObjectArray(args));
	}

	public ResourceBundle getBundle() {
		return bundle;
	}

	/**
	 * A missing key yields the marker, and args are ignored in that case.
	 */
	public String getString(ExceptionMessage key, Object... args) {
		try {
			String pattern = getBundle().getString(key.getValue());
			String message = new MessageFormat(pattern, getLocale()).format(args);
			return replaceUnicodeQuote(message);
		} catch (MissingResourceException mre) {
			return replaceUnicodeQuote(handleMissingResource(key.getValue()));
		}
	}

	/**
	 * Goes through getInstance, so it has the same session and thread-local side effects.
	 */
	public static Locale getLocale(HttpServletRequest request) {
		return getInstance(request).getLocale();
	}

	private Resources(HttpServletRequest request) {
		Locale locale = Functions.getLocale(request);
		setBundle(locale);
		if (request != null) {
			request.getSession().setAttribute("locale", this);
		}
		setThreadResources(this);
	}

	public String getI18NFilePath() {
		String path = WFRRuleJSSystemManager.getI18NJs(getLocale().toString());
		if (path == null || path.trim().length() == 0) {
			path = WFRRuleJSSystemManager.getI18NJs(DEFAULT_LOCALE.toString()).trim();
		}
		return path.trim();
	}

	public static Map<String, Language> getLanguages() {
		return languages;
	}

	private String replaceUnicodeQuote(String text) {
		text = text.replace(a.a(""), a.a(""));
		return text;
	}

	public Locale getLocale() {
		return getBundle().getLocale();
	}

	/**
	 * ResourceBundle.getBundle can return a fallback bundle, so getLocale reports the bundle's
	 * actual locale, which may differ from the requested one.
	 */
	private void setBundle(Locale locale) {
		bundle = ResourceBundle.getBundle(a.a(""), locale);
	}

	public String getString(ExceptionMessage key, ExceptionMessage... args) {
		return getString(key, toObjectArray(args));
	}

	public String getString(String key) {
		String value;
		try {
			value = getBundle().getString(key);
		} catch (MissingResourceException mre) {
			value = handleMissingResource(key);
		}
		value = replaceUnicodeQuote(value);
		return value;
	}

	public String getString(String key, Object... args) {
		try {
			String pattern = getBundle().getString(key);
			String message = new MessageFormat(pattern, getLocale()).format(args);
			return replaceUnicodeQuote(message);
		} catch (MissingResourceException mre) {
			return replaceUnicodeQuote(handleMissingResource(key));
		}
	}

	/**
	 * A non-blank param is parsed as a locale string; otherwise the locale is taken from the
	 * request.
	 */
	private static Locale getLocale(HttpServletRequest request, String param) {
		Locale loc;
		if (param != null && param.trim().length() > 0) {
			loc = Functions.getLocale(param);
		} else {
			loc = Functions.getLocale(request);
		}
		return loc;
	}

	/**
	 * Used only for DEFAULT_RESOURCES; unlike the other constructors, it touches neither the
	 * session nor the thread-local.
	 */
	private Resources(Locale locale) {
		if (!languages.containsKey(locale.toString())) {
			locale = DEFAULT_LOCALE;
		}
		setBundle(locale);
	}

	/**
	 * Unlike getInstance(request), this skips the session and cookie checks; the parsed locale
	 * must still match a languages key through toString().
	 */
	public static Resources getInstance(HttpServletRequest request, String param) {
		fillLanguagesMap();
		Locale loc = getLocale(request, param);
		return new Resources(request, loc);
	}

	/**
	 * An unknown or null key maps to DEFAULT_LOCALE.
	 */
	public static Locale getLocaleByLanguage(String key) {
		Language l = languages.get(key);
		return l == null ? DEFAULT_LOCALE : l.getLocale();
	}


}
