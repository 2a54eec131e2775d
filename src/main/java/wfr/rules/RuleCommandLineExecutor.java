/*
 * Runs one rule from the command line. The constructor splits the arguments into two
 * case-insensitive maps, one for settings and one for rule parameters. It then lets an XML
 * document held in one setting override them, checks four mandatory settings and builds the
 * WFRSystem from a configuration file. run() then logs on, resolves the rule class and builds one
 * Variant per input. It executes the rule in a transaction, writes the result to a file or to
 * standard output and closes the session. The constructor must finish before run(), which relies
 * on system.
 */
package wfr.rules;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Element;

import unnamed.a;

import wfr.com.WFREFile;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class RuleCommandLineExecutor {

	/**
	 * Rule parameter values keyed without regard to case. A name the rule expects but that is
	 * absent yields null in run().
	 */
	private Map<String, String> ruleParamsValues;

	/**
	 * Settings keyed without regard to case, so a key written in any letter case finds the same
	 * entry.
	 */
	private Map<String, String> values = new TreeMap<String, String>(
			String.CASE_INSENSITIVE_ORDER);
	private boolean debug;
	private String locale;
	private WFRSystem system;
	private WFRData data;

	/**
	 * Acts only when a given setting is present, and parses its value as XML. Four child texts
	 * overwrite settings, and an absent child stores null, because getChildTextTrim returns null
	 * then. The next two children overwrite only when they exist.
	 */
	private void loadFromXML() throws Exception {
		if (values.containsKey(a.a(""))) {
			Element root = Functions.parseXML(values.get(a.a("")).trim(), null, false)
					.getRootElement();
			values.put(a.a(""), root.getChildTextTrim(a.a("")));
			values.put(a.a(""), root.getChildTextTrim(a.a("")));
			values.put(a.a(""), root.getChildTextTrim(a.a("")));
			values.put(a.a(""), root.getChildTextTrim(a.a("")));
			Element element = root.getChild(a.a(""));
			if (element != null) {
				values.put(a.a(""), element.getTextTrim());
			}
			element = root.getChild(a.a(""));
			if (element != null) {
				values.put(a.a(""), element.getTextTrim());
			}

			element = root.getChild(a.a(""));
			if (element != null) {
				// Entries whose name child is missing or empty are skipped, and a later entry with
				// the same name in any case replaces an earlier one.
				List<?> children = element.getChildren(a.a(""));
				for (Object value : children) {
					element = (Element) value;
					if (element != null) {
						String paramName;
						if ((paramName = element.getChildTextTrim(a.a(""))) != null
								&& paramName.length() > 0) {
							ruleParamsValues.put(paramName, element.getChildTextTrim(a.a("")));
						}
					}
				}
			}
		}
	}

	/**
	 * The arguments are read before the XML, so XML values win for the same key.
	 */
	private void load(String[] args) throws Exception {
		loadFromArguments(args);
		loadFromXML();
	}

	public void run() throws Exception {
		try {
			// The session opened here is closed in the outer finally, even when resolving or
			// executing the rule fails.
			data = system.logon(values.get(a.a("")), values.get(a.a("")),
					null, true, a.a(""), a.a(""));
			// The callback writes into a StringWriter that is never read, so output sent through
			// it is not shown.
			WFRRuleClient clientRuleCallback = new WFRRuleClient(system, data,
					new PrintWriter(new StringWriter()), null);
			WFRRule rule = system.getRuleManager().getRuleClass(
					values.get(a.a("")), clientRuleCallback,
					data.connection(), new WFRFormData(), false);
			Variant[] params = null;
			String inputNames[];
			// A rule with no inputs is executed with params still null, not with an empty array.
			if ((inputNames = rule.getInputNames()) != null
					&& inputNames.length > 0) {
				params = new Variant[inputNames.length];
				for (int i = 0; i < inputNames.length; i++) {
					String paramName = inputNames[i];
					String value = ruleParamsValues.get(paramName);
					// Types are taken by position i, so the metadata order must match the order of
					// getInputNames.
					WFRRuleType type = rule.getMetaData().get(i);
					params[i] = new Variant(type, value);
				}
			}
			Variant result = Variant.VARIANT_NULL;
			// The commit happens only after execute returns. Any exception rolls back and is
			// rethrown, so no result is written.
			try {
				data.connection().startTransaction();
				result = rule.execute(params);
				data.connection().commitTransaction();
			} catch(Exception e) {
				data.connection().rollbackTransaction();
				throw e;
			}
			
			String resultFile;
			// A missing or blank output path sends the result to standard output, with no trailing
			// newline.
			if ((resultFile = values.get(a.a(""))) != null
					&& resultFile.trim().length() > 0) {
				File file = new File(resultFile);
				// Parent folders are created only when the file does not exist yet. An existing
				// file is truncated and overwritten.
				if (!file.exists()) {
					File parent = file.getParentFile();
					if (parent != null) {
						parent.mkdirs();
					}
				}
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
					fos.write(result.toString().getBytes(Settings.CHARSET));
				} finally {
					if (fos != null) {
						fos.close();
					}
				}
			}
			else {
				System.out.print(result.toString());
			}
		} finally {
			if (data != null) {
				data.close();
			}
		}
	}

	public boolean debug() {
		return debug;
	}

	public String getLocale() {
		return locale;
	}

	public static void main(String[] args) throws Exception {
		new RuleCommandLineExecutor(args).run();
	}

	/**
	 * The steps run in this order: the parameter map, then load, validate and connect. Missing
	 * settings are therefore reported before the configuration file is opened, and every step
	 * fails by throwing.
	 */
	public RuleCommandLineExecutor(String[] args) throws Exception {
		ruleParamsValues = new TreeMap<String, String>(
				String.CASE_INSENSITIVE_ORDER);
		load(args);
		validate();
		connect();
	}

	private void connect() throws Exception {
		File file;
		// The configuration file must exist. Otherwise the exception message includes the
		// configured path.
		if (!(file = new File(values.get(a.a("")))).exists()) {
			throw new Exception(a.a("")
					+ values.get(a.a("")) + a.a(""));
		}
		debug = Functions.stringToBoolean(values.get(a.a("")));
		// Logger.debugMode is static, so this flag applies to all logging in the process.
		Logger.debugMode = debug;
		WFREFile wfre = new WFREFile(file);
		wfre.setParameter(a.a(""), "");
		String context;
		// The context is the canonical form of a fixed relative path, resolved against the working
		// directory. The class and source folders are built from it.
		WFRConfig.setContext(context = new File(a.a(""))
				.getCanonicalPath());
		Functions.setClassFolder(context + a.a(""));
		Functions.setSourceFolder(context + a.a(""));
		system = WFRSystem.getInstance(wfre);
	}

	/**
	 * Each argument is cut at the index returned by indexOf. A key starting with the given prefix
	 * becomes a setting, and any other key a rule parameter. A later argument with the same key,
	 * in any case, replaces an earlier one.
	 */
	private void loadFromArguments(String[] args) throws Exception {
		for (String arg : args) {
			int index = arg.indexOf("");
			String key = arg.substring(0, index);
			String value = arg.substring(index + 1, arg.length());
			if (key.startsWith(a.a(""))) {
				values.put(key, value);
			} else {
				ruleParamsValues.put(key, value);
			}
		}
	}

	/**
	 * Collects every missing or blank mandatory setting, one per line, instead of stopping at the
	 * first. It throws only when at least one setting is missing.
	 */
	private void validate() throws Exception {
		boolean isValid = true;
		String mandatoryFields[] = new String[] { a.a(""), a.a(""), a.a(""),
				a.a("") };
		StringBuilder strb = new StringBuilder();
		strb.append(a.a(""));
		for(String field:mandatoryFields) {
			if (!values.containsKey(field)
					|| values.get(field) == null
					|| values.get(field).trim().length() == 0) {
				strb.append("\n").append(field);
				isValid = false;
			}
		}
		if (!isValid) {
			strb.append(a.a(""));
			strb.append(a.a(""));
			strb.append(a.a(""));
			strb.append(a.a(""));
			throw new Exception(strb.toString());
		}
	}
	
}
