package wfr.util;

import java.io.Serializable;
import java.util.Locale;

/** A language offered to the user: its locale and the name shown for it. */
public class Language implements Serializable {

	private static final long serialVersionUID = -5530719442361018174L;

	private final Locale locale;
	private final String name;

	public Language(Locale locale, String name) {
		this.locale = locale;
		this.name = name;
	}

	public Locale getLocale() {
		return locale;
	}

}
