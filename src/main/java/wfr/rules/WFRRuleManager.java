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

	private Map<String, Rule> rules = Collections.synchronizedMap(new HashMap()); //Contains all compiled rules
	private Map<Integer, WFRRule> runningRules = new HashMap();
	
	private WFRSystem sys;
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
	public WFRRuleManager(WFRSystem sys) throws Exception {
		rulesClassLoader = new RulesClassLoader();
		javaFunctions = Collections.synchronizedMap(new HashMap());
		String temp = a.a("") + sys.getCode().toLowerCase() + a.a("");
		fileDir = Functions.rulesSourceFolder() + temp;
		filePackage = a.a("") + sys.getCode().toLowerCase() + a.a("");
		this.sys = sys;
	}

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

				Rule rule = null;
				function = "";

				int col = rs.findColumn(a.a(""));
				switch (rs.getMetaData().getColumnType(col)) {
				case Types.LONGVARBINARY:
				case Types.VARBINARY:
				case Types.BINARY:
				case Types.BLOB: {
						byte b[] = rs.getBytes(col);
						if (Functions.isGZipCompressed(b)) {
							function = Functions.uncompressing(b);
						} else {
							function = new String(rs.getBytes(col), Settings.CHARSET);
						}
					}break;
				default:
					function = rs.getString(col);
				break;
				}

				rule = new Rule();
				rule.setNomeOriginal(nomeOriginal);
				rule.setHash(hash);
				rule.setDescricao(descricao);

				if (checkHash) {
					Rule r2 = rules.get(rName);
					if (r2 != null) {
						if (r2.getHash().equals(rule.getHash()))
							return null;
					}
				}

				String nome = RulesFunctions.reduceVariable(rule.getNomeOriginal());

				rule.setNome(nome);

				InputSource input = new InputSource();
				input.setCharacterStream(new StringReader(function.trim()));
				SAXBuilder builder = new SAXBuilder();
				// do not resolve external entities from the stored rule XML
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document document = builder.build(input);

				Element root = document.getRootElement();
				rule.setRoot(root);

				WFRRuleCompilerAb compiler = getRuleCompilerInstance(c, developmentMode);

				String rulePck = "";

				compiler.getFunction(rule, filePackage, rulePck);

				path = fileDir + rule.getNome() + a.a("");

				rule.setPath(path);

				if (compile) {
					String full = filePackage + a.a("") + rule.getNome();
					if (!rulesClassLoader.classFileExists(full, rule.getHash())) {
						Functions.saveBytesToFile(rule.getFunction().getBytes(Settings.CHARSET), path);
						rulesClassLoader.compile(path, rule.getNomeOriginal(), rule.getHash());
					}
					cleanRule(rule);
					rules.put(rName, rule);
				} else {
					Functions.saveBytesToFile(rule.getFunction().getBytes(Settings.CHARSET), path);
				}
			} else {
				Rule r2 = rules.get(rName);
				if (r2!=null)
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

	public synchronized WFRRule getRunningRule(int RID) throws Exception {
		if (!runningRules.containsKey(RID))
			throw new WFRException(ExceptionMessage.ERROR_STOPPED_RULE_EXECUTION);
		return runningRules.get(RID);
	}

	public String createFromXML(DBConnection c, Element rule) throws Exception {
		XPath xpath = XPath.newInstance(a.a(""));
		String nomeOrig = ((Element) xpath.selectSingleNode(rule)).getTextTrim();

		xpath = XPath.newInstance(a.a(""));
		String hash = ((Element) xpath.selectSingleNode(rule)).getTextTrim();

		xpath = XPath.newInstance(a.a(""));
		String descricao = ((Element) xpath.selectSingleNode(rule)).getTextTrim();

		xpath = XPath.newInstance(a.a(""));
		String function = ((Element) xpath.selectSingleNode(rule)).getText();
		function = Functions.getStringFromBase64(function);

		Rule myrule;
		myrule = new Rule();
		myrule.setNomeOriginal(nomeOrig);
		myrule.setHash(hash);
		myrule.setDescricao(descricao);

		String nome2 = RulesFunctions.reduceVariable(myrule.getNomeOriginal());

		myrule.setNome(nome2);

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

	private WFRRule getRuleInstance(String name, DBConnection c, WFRRuleClient client, WFRFormData inputs) throws Exception {
		WFRRule rule;
		Class clazz;
		String stringClass = filePackage + a.a("") + RulesFunctions.reduceVariable(name);
		clazz = WebrunClassLoader.forName(stringClass);
		Constructor ctr;
		Class myParamTypes[] = new Class[4];
		myParamTypes[0] = WFRRuleManager.class;
		myParamTypes[1] = DBConnection.class;
		myParamTypes[2] = WFRRuleClient.class;
		myParamTypes[3] = WFRFormData.class;
		ctr = clazz.getConstructor(myParamTypes);
		Object[] myArgTypes = new Object[4];
		myArgTypes[0] = this;
		myArgTypes[1] = c;
		myArgTypes[2] = client;
		myArgTypes[3] = inputs;
		WFRRule obj = (WFRRule) WFRRule.class.cast(ctr.newInstance(myArgTypes));
		obj.create(this, c, client, inputs);
		obj.setRuleName(name);
		rule = obj;
		return rule;
	}

	private WFRRuleCompilerAb getRuleCompilerInstance(DBConnection c, boolean devMode) throws Exception {
		String test = "";
		
		Class animalsClass;

		try {
			//use the compiler specific to the connection's driver
			animalsClass = Class.forName(test + c.getDriverName());
		} catch (ClassNotFoundException c1) {
			//no driver specific compiler, fall back to the default one
			animalsClass = Class.forName(test);
		}

		Constructor ctr;
		Class myParamTypes[] = new Class[2];
		myParamTypes[0] = WFRSystem.class;
		myParamTypes[1] = boolean.class;
		ctr = animalsClass.getConstructor(myParamTypes);
		Object[] myArgTypes = new Object[2];
		myArgTypes[0] = sys;
		myArgTypes[1] = devMode;
		WFRRuleCompilerAb rule = (WFRRuleCompilerAb) WFRRuleCompilerAb.class.cast(ctr.newInstance(myArgTypes));
		return rule;
	}

	public WFRSystem getSys() {
		return sys;
	}

	public Class<?> getRuleClass(String name) {
		try {
			return WebrunClassLoader.forName(filePackage + a.a("") + RulesFunctions.reduceVariable(name));
		} catch (Exception e) {
		}
		return null;
	}
	
	public String createSourceFile(DBConnection c, String rid) throws Exception {
		return create(c,rid, false, true, false);
	}

	//Returns a rule instance, recompiling the rule first when the system is reloadable
	public WFRRule getRuleClass(String name, WFRRuleClient client, DBConnection con, WFRFormData inputs, boolean developmentMode) throws Exception {
		WFRRule rule;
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

	public WFRRule getJavaFunction(String funcName, DBConnection c, WFRRuleClient client, WFRFormData inputs) throws Exception {
		if (!javaFunctions.containsKey(funcName)) {
			String temp = a.a("") + Math.abs(funcName.hashCode());
			StringBuilder out = getRuleCompilerInstance(c, false).compileJavaFunction(funcName, filePackage, temp, "");
			Functions.saveBytesToFile(out.toString().getBytes(Settings.CHARSET), fileDir + temp + a.a(""));
			Functions.compileFile(fileDir + temp + a.a(""), a.a(""));

			javaFunctions.put(funcName, filePackage + a.a("") + temp);
		}

		WFRRule obj = (WFRRule) WFRRule.class.cast(WebrunClassLoader.forName(javaFunctions.get(funcName)).newInstance());
		obj.create(this, c, client, inputs);
		return obj;
	}

	public WFRRule getCompiledRuleClass(String name, WFRRuleClient client, DBConnection c, WFRFormData inputs) throws Exception {
		Rule r = rules.get(name);
		WFRRule rule;

		Class clazz;
		clazz = rulesClassLoader.loadClass(filePackage + a.a("") + r.getNome(), r.getHash());
		if (clazz==null)
			throw new WFRException(ExceptionMessage.ERROR_RULE_CLASS_NOT_FOUND, a.a("") + sys.getCode().toLowerCase() + a.a("") + r.getNome());

		WFRRule obj = (WFRRule) WFRRule.class.cast(clazz.newInstance());
		obj.create(this, c, client, inputs);

		obj.setRuleName(name);
		rule = obj;

		return rule;
	}

	public void removeRules() {
		// remove the rules
		File da = new File(fileDir);
		if (da.exists()) {
			File files[] = da.listFiles(new WFRSystemRulesFilenameFilter(sys));
			for (File f : files) {
				f.delete();
			}
		}
	}
}
