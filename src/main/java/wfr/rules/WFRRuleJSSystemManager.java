package wfr.rules;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.WFRConfig;

/**
 * System-wide side of the client-side (JavaScript) rules: tells which rules are JS rules and where
 * the system's JS files are.
 * <p>
 * A system whose rules live in a database ({@link #processRules(DBConnection)} was run) has
 * distinct JS support: each form gets its own file of the client rules it depends on
 * ({@link WFRRuleJSManager}). Otherwise the forms share the system file {@link #getJsName()},
 * when there is one.
 */
public class WFRRuleJSSystemManager {

	private static final String FILE_DIR = "jsRule";

	private static Logger logger = Logger.getLogger(WFRRuleJSSystemManager.class);

	private final WFRSystem sys;

	private DBConnection db;

	private final Map<String, Boolean> jsRules = new HashMap<String, Boolean>();

	public WFRRuleJSSystemManager(WFRSystem sys) {
		this.sys = sys;
	}

	/**
	 * Path, under the web folder, of the JavaScript translations for <code>locale</code>; empty
	 * when there is no such file.
	 */
	public static String getI18NJs(String locale) {
		String path = FILE_DIR + "/i18n_" + locale + ".js";
		return new File(WFRConfig.dir() + File.separator + path).exists() ? path : "";
	}

	/**
	 * Takes the rules of the system from its database: from now on {@link #isJSRule(String)} asks
	 * it, and each form builds its own JS file.
	 */
	public void processRules(DBConnection db) {
		this.db = db;
		synchronized (jsRules) {
			jsRules.clear();
		}
	}

	/**
	 * Whether the rule runs on the client. Unknown without a rules database; a failed look-up is
	 * logged and taken as a server rule.
	 */
	public boolean isJSRule(String ruleName) {
		if (db == null || ruleName == null) {
			return false;
		}
		synchronized (jsRules) {
			Boolean js = jsRules.get(ruleName);
			if (js == null) {
				try {
					js = Functions.isJSRule(ruleName, db);
				} catch (Exception e) {
					logger.error("", sys.getCode(), e.getMessage(), e);
					return false;
				}
				jsRules.put(ruleName, js);
			}
			return js;
		}
	}

	public boolean distinctJSSupport() {
		return db != null;
	}

	/**
	 * Path, under the web folder, of the system's shared JS rules file, or null when it has none.
	 */
	public String getJsName() {
		String path = FILE_DIR + "/" + RulesFunctions.reduceVariable(sys.getCode(), true).toLowerCase() + ".js";
		return new File(WFRConfig.dir() + File.separator + path).exists() ? path : null;
	}
}
