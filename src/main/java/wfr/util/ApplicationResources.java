package wfr.util;

import java.io.Serializable;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.ComponentProperty;

/**
 * The translations of a system's own labels (form names, captions, messages) from the
 * language the system was written in to the user's language. No translations are loaded:
 * every label is shown as written.
 */
public class ApplicationResources implements Serializable {

	private static final long serialVersionUID = -3427880510934652287L;

	private final transient WFRSystem sys;

	public ApplicationResources(WFRSystem sys, DBConnection db) {
		this.sys = sys;
	}

	/** The language the system was written in (its base-language property, else the default locale). */
	public String getBaseLanguage() {
		String language = sys == null ? "" : sys.getProperty(ComponentProperty.IDIOMA_BASE);
		if (language == null || language.trim().length() == 0) {
			return Resources.DEFAULT_LOCALE.toString();
		}
		return language.trim();
	}

	/**
	 * The label translated from <code>language</code> (the base language when null) to
	 * <code>locale</code>; the label itself when the two are the same or no translation is known.
	 */
	public String translate(String label, String language, String locale) {
		return label;
	}

	/**
	 * Writes the translations file of the system. With no translations known there is nothing
	 * to write.
	 */
	public void generateTranslationsFile() {
	}

}
