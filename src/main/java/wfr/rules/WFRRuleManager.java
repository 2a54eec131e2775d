/*
 * Turns stored rule definitions for one system into Java source, compiles them, and hands out rule
 * instances at run time. A rule's XML body is read from the database (create) or from a given
 * element (createFromXML), then parsed with JDOM. A compiler picked from the connection's driver
 * turns it into source, which is saved under the system's rules folder. RulesClassLoader compiles
 * it unless a class for the same name and hash already exists. Compiled rules are cached by name
 * in the synchronized rules map, and getRuleClass builds instances from that cache when the system
 * is reloadable, or loads the class by name otherwise. Running rules are tracked by RID in a
 * separate map handled by the synchronized methods.
 */
package wfr.rules;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.xml.sax.InputSource;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRRuleException;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WebrunClassLoader;

public class WFRRuleManager {

	/**
	 * Keyed by the name passed to create, or by the original name in createFromXML. Entries have
	 * their function text and XML root cleared before being stored, so only name, hash,
	 * description and path stay meaningful.
	 */
	private Map<String, Rule> rules = Collections.synchronizedMap(new HashMap()); //Contains all compiled rules
	/**
	 * Keyed by RID; a plain HashMap, read and written here only inside methods synchronized on
	 * this manager.
	 */
	private Map<Integer, WFRRule> runningRules = new HashMap();
	
	private WFRSystem sys;
	/**
	 * Maps a function name to the fully qualified name of its generated class, so a later call for
	 * the same name skips generation and compilation.
	 */
	private Map<String, String> javaFunctions;
	private RulesClassLoader rulesClassLoader;
	private WebServiceImporter wsImporter = new WebServiceImporter();
	private static Logger logger = Logger.getLogger(WFRRuleManager.class);
	private String filePackage;
	private String fileDir;
	
	private static final String wfrRuleName = "";

	public WebServiceImporter getWebServiceImporter() {
		return wsImporter;
	}
	/**
	 * Derives the per-system source folder and package from the lower-cased system code; both feed
	 * every generated path and class name below.
	 */
	public WFRRuleManager(WFRSystem sys) throws Exception {
		rulesClassLoader = new RulesClassLoader();
		javaFunctions = Collections.synchronizedMap(new HashMap());
		String systemFolder = a.a("") + sys.getCode().toLowerCase() + a.a("");
		fileDir = Functions.rulesSourceFolder() + systemFolder;
		filePackage = a.a("") + sys.getCode().toLowerCase() + a.a("");
		this.sys = sys;
	}

	/**
	 * Drops the generated source and the parsed XML so cached Rule objects do not keep them once
	 * the class is built.
	 */
	private void cleanRule(Rule r) {
		r.setFunction(null);
		r.setRoot(null);
	}

	public synchronized Map<Integer, WFRRule> getRunningRules() {
		return runningRules;
	}

	public synchronized void removeRunningRule(WFRRule rule) {
		runningRules.remove(rule.getRID());
	}
	
	/**
	 * Loads one rule row by name and rebuilds its Java source. With compile set it compiles the
	 * rule and caches it; otherwise it only writes the source file. Returns the source path. With
	 * checkHash it returns null, doing no work, when the cached rule has the same hash as the row.
	 * When no row matches, it falls back to the cached rule's path or throws ERROR_RULE_NOT_FOUND.
	 */
	private String create(DBConnection c, String rName, boolean checkHash, boolean developmentMode, boolean compile) throws Exception {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		String path = null;
		try {
			String sql = "";
			sql += a.a("");
			sql += a.a("");
			sql += a.a("");
			stmt = c.getPreparedStatement(sql);
			stmt.setString(1, rName);
			rs = stmt.executeQuery();

			String function = "";

			if (rs.next()) {
				String nomeOriginal = rs.getString(a.a(""));
				String hash = rs.getString(a.a(""));
				String descricao = rs.getString(a.a(""));

				function = "";

				int col = rs.findColumn(a.a(""));
				// The body column may be binary or text. Binary content is gunzipped when it
				// carries a gzip header and is otherwise decoded with Settings.CHARSET.
				switch (rs.getMetaData().getColumnType(col)) {
				case Types.LONGVARBINARY:
				case Types.VARBINARY:
				case Types.BINARY:
				case Types.BLOB: {
						byte bytes[] = rs.getBytes(col);
						if (Functions.isGZipCompressed(bytes)) {
							function = Functions.uncompressing(bytes);
						} else {
							function = new String(rs.getBytes(col), Settings.CHARSET);
						}
					}break;
				default:
					function = rs.getString(col);
				break;
				}

				Rule rule = new Rule();
				rule.setNomeOriginal(nomeOriginal);
				rule.setHash(hash);
				rule.setDescricao(descricao);

				// This hash comparison lets getRuleClass call create on every development-mode
				// request without rebuilding unchanged rules.
				if (checkHash) {
					Rule compiled = rules.get(rName);
					if (compiled != null) {
						if (compiled.getHash().equals(rule.getHash()))
							return null;
					}
				}

				// The generated class name comes from the original name passed through
				// reduceVariable, the same reduction getRuleClass and getRuleInstance apply when
				// loading.
				rule.setNome(RulesFunctions.reduceVariable(rule.getNomeOriginal()));

				InputSource input = new InputSource();
				// Trimming removes leading whitespace, which an XML parser rejects before the XML
				// declaration.
				input.setCharacterStream(new StringReader(function.trim()));
				SAXBuilder builder = new SAXBuilder();
				// do not resolve external entities from the stored rule XML
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document document = builder.build(input);

				rule.setRoot(document.getRootElement());

				WFRRuleCompilerAb compiler = getRuleCompilerInstance(c, developmentMode);

				String rulePck = "";

				// Fills the rule's function with the generated Java source, which is read right
				// below when the file is written.
				compiler.getFunction(rule, filePackage, rulePck);

				path = fileDir + rule.getNome() + a.a("");

				rule.setPath(path);

				if (compile) {
					String full = filePackage + a.a("") + rule.getNome();
					// An existing build for the same class name and hash is reused, so unchanged
					// rules are not written or compiled again.
					if (!rulesClassLoader.classFileExists(full, rule.getHash())) {
						Functions.saveBytesToFile(rule.getFunction().getBytes(Settings.CHARSET), path);
						rulesClassLoader.compile(path, rule.getNomeOriginal(), rule.getHash());
					}
					// Cached only after compilation, so getCompiledRuleClass finds an entry whose
					// class can be loaded by name and hash.
					cleanRule(rule);
					rules.put(rName, rule);
				} else {
					// Source-only branch used by createSourceFile: the file is written every time
					// and the rule is not cached.
					Functions.saveBytesToFile(rule.getFunction().getBytes(Settings.CHARSET), path);
				}
			} else {
				// No row for the name: a rule cached earlier under that name still yields its
				// path.
				Rule compiled = rules.get(rName);
				if (compiled!=null)
					path = rules.get(rName).getPath();
				else
					throw new WFRRuleException(ExceptionMessage.ERROR_RULE_NOT_FOUND, rName);
			}
		} catch (SQLException e) {
			logger.error("", sys.getCode(),  e.getMessage(), e);
			throw e;
		} finally {
			DBConnection.close(rs);
		}
		return path;
	}

	public synchronized void addRunningRule(WFRRule rule) {
		runningRules.put(rule.getRID(), rule);
	}

	/**
	 * A RID that is not in the map, for instance after removeRunningRule, is reported as a stopped
	 * execution.
	 */
	public synchronized WFRRule getRunningRule(int RID) throws Exception {
		if (!runningRules.containsKey(RID))
			throw new WFRException(ExceptionMessage.ERROR_STOPPED_RULE_EXECUTION);
		return runningRules.get(RID);
	}

	/**
	 * Follows the same steps as create with compile on, but reads the name, hash, description and
	 * body from nodes of the given element instead of the database. It always builds in
	 * development mode, never compares against the cached hash, caches the rule under its original
	 * name and returns the source path.
	 */
	public String createFromXML(DBConnection c, Element rule) throws Exception {
		XPath xpath = XPath.newInstance(a.a(""));
		String nomeOrig = ((Element) xpath.selectSingleNode(rule)).getTextTrim();

		xpath = XPath.newInstance(a.a(""));
		String hash = ((Element) xpath.selectSingleNode(rule)).getTextTrim();

		xpath = XPath.newInstance(a.a(""));
		String descricao = ((Element) xpath.selectSingleNode(rule)).getTextTrim();

		xpath = XPath.newInstance(a.a(""));
		String function = ((Element) xpath.selectSingleNode(rule)).getText();
		// The body is held Base64-encoded in the element, so it is decoded before XML parsing.
		function = Functions.getStringFromBase64(function);

		Rule myrule = new Rule();
		myrule.setNomeOriginal(nomeOrig);
		myrule.setHash(hash);
		myrule.setDescricao(descricao);

		myrule.setNome(RulesFunctions.reduceVariable(myrule.getNomeOriginal()));

		Document document = Functions.parseXMLString(function, null, false);

		myrule.setRoot(document.getRootElement());

		WFRRuleCompilerAb compiler = getRuleCompilerInstance(c, true);
		String rulePck = "";
		compiler.getFunction(myrule, filePackage, rulePck);

		String path = fileDir + myrule.getNome() + a.a("");
		myrule.setPath(path);
		String full = filePackage + a.a("") + myrule.getNome();
		if (!rulesClassLoader.classFileExists(full, myrule.getHash())) {
			Functions.saveBytesToFile(myrule.getFunction().getBytes(Settings.CHARSET), path);
			rulesClassLoader.compile(path, myrule.getNomeOriginal(), myrule.getHash());
		}

		cleanRule(myrule);
		rules.put(nomeOrig, myrule);
		return path;
	}

	/**
	 * Loads the rule class by package and reduced name through WebrunClassLoader and calls its
	 * four-argument constructor. It then also calls create with the same arguments and records the
	 * unreduced name.
	 */
	private WFRRule getRuleInstance(String name, DBConnection c, WFRRuleClient client, WFRFormData inputs) throws Exception {
		String className = filePackage + a.a("") + RulesFunctions.reduceVariable(name);
		Class clazz = WebrunClassLoader.forName(className);
		Class paramTypes[] = new Class[4];
		paramTypes[0] = WFRRuleManager.class;
		paramTypes[1] = DBConnection.class;
		paramTypes[2] = WFRRuleClient.class;
		paramTypes[3] = WFRFormData.class;
		Constructor ctr = clazz.getConstructor(paramTypes);
		Object[] args = new Object[4];
		args[0] = this;
		args[1] = c;
		args[2] = client;
		args[3] = inputs;
		WFRRule rule = WFRRule.class.cast(ctr.newInstance(args));
		rule.create(this, c, client, inputs);
		rule.setRuleName(name);
		return rule;
	}

	/**
	 * Tries a compiler class whose name is the base name with the connection's driver name
	 * appended, and falls back to the base class when that is not found. Either class needs a
	 * public (WFRSystem, boolean) constructor.
	 */
	private WFRRuleCompilerAb getRuleCompilerInstance(DBConnection c, boolean devMode) throws Exception {
		String compilerClassName = "";
		
		Class compilerClass;

		try {
			//use the compiler specific to the connection's driver
			compilerClass = Class.forName(compilerClassName + c.getDriverName());
		} catch (ClassNotFoundException e) {
			//no driver specific compiler, fall back to the default one
			compilerClass = Class.forName(compilerClassName);
		}

		Class paramTypes[] = new Class[2];
		paramTypes[0] = WFRSystem.class;
		paramTypes[1] = boolean.class;
		Constructor ctr = compilerClass.getConstructor(paramTypes);
		Object[] args = new Object[2];
		args[0] = sys;
		args[1] = devMode;
		return WFRRuleCompilerAb.class.cast(ctr.newInstance(args));
	}

	public WFRSystem getSys() {
		return sys;
	}

	/**
	 * Any loading failure is swallowed and yields null.
	 */
	public Class<?> getRuleClass(String name) {
		try {
			return WebrunClassLoader.forName(filePackage + a.a("") + RulesFunctions.reduceVariable(name));
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Writes the rule's source without compiling or caching it; rid is used as the rule name in
	 * the lookup.
	 */
	public String createSourceFile(DBConnection c, String rid) throws Exception {
		return create(c,rid, false, true, false);
	}

	//Returns a rule instance, recompiling the rule first when the system is reloadable
	public WFRRule getRuleClass(String name, WFRRuleClient client, DBConnection con, WFRFormData inputs, boolean developmentMode) throws Exception {
		WFRRule rule;
		// On reloadable systems a rule missing from the cache is always built. A cached one is
		// rebuilt only in development mode, and create skips even that when the hash is unchanged.
		// Other systems load the class directly.
		if (sys.isReloadable()) {
			if (rules.containsKey(name)) {
				if (developmentMode)
					create(con, name, true, developmentMode, true);
			} else {
				create(con, name, false, developmentMode, true);
			}
			rule = getCompiledRuleClass(name, client, con, inputs);
			rule.setDevelopmentMode(developmentMode);
		} else {
			rule = getRuleInstance(name, con, client, inputs);
		}

		return rule;
	}

	/**
	 * Generates and compiles a class for a Java function the first time its name is seen, and
	 * returns a fresh instance on every call. The class name ends in the absolute hash code of the
	 * function name, e.g. "abc" hashes to 96354.
	 */
	public WFRRule getJavaFunction(String funcName, DBConnection c, WFRRuleClient client, WFRFormData inputs) throws Exception {
		if (!javaFunctions.containsKey(funcName)) {
			String className = a.a("") + Math.abs(funcName.hashCode());
			StringBuilder out = getRuleCompilerInstance(c, false).compileJavaFunction(funcName, filePackage, className, "");
			Functions.saveBytesToFile(out.toString().getBytes(Settings.CHARSET), fileDir + className + a.a(""));
			Functions.compileFile(fileDir + className + a.a(""), a.a(""));

			javaFunctions.put(funcName, filePackage + a.a("") + className);
		}

		// The generated class needs a public no-argument constructor; create then supplies the
		// manager, connection, client and inputs.
		WFRRule function = WFRRule.class.cast(WebrunClassLoader.forName(javaFunctions.get(funcName)).newInstance());
		function.create(this, c, client, inputs);
		return function;
	}

	/**
	 * Expects the rule to be cached already, which getRuleClass ensures on reloadable systems. The
	 * class is loaded through RulesClassLoader by name and hash, and a null result becomes
	 * ERROR_RULE_CLASS_NOT_FOUND.
	 */
	public WFRRule getCompiledRuleClass(String name, WFRRuleClient client, DBConnection c, WFRFormData inputs) throws Exception {
		Rule r = rules.get(name);

		Class clazz = rulesClassLoader.loadClass(filePackage + a.a("") + r.getNome(), r.getHash());
		if (clazz==null)
			throw new WFRException(ExceptionMessage.ERROR_RULE_CLASS_NOT_FOUND, a.a("") + sys.getCode().toLowerCase() + a.a("") + r.getNome());

		WFRRule rule = WFRRule.class.cast(clazz.newInstance());
		rule.create(this, c, client, inputs);

		rule.setRuleName(name);

		return rule;
	}

	/**
	 * Deletes the files in the system's rules folder that WFRSystemRulesFilenameFilter accepts;
	 * the in-memory caches are left as they are.
	 */
	public void removeRules() {
		// remove the rules
		File dir = new File(fileDir);
		if (dir.exists()) {
			File files[] = dir.listFiles(new WFRSystemRulesFilenameFilter(sys));
			for (File f : files) {
				f.delete();
			}
		}
	}
}
