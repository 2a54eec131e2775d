/*
 * Builds a per-form JavaScript file of client rule functions. When the system supports per-form
 * JS, process runs a dependency-generating rule for the form code in a transaction, then reads the
 * dependencies through WFRRuleJSDependence. New or changed rules are compiled by
 * WFRRuleJSCompiler, cached by code and name, and written to a file under the config directory
 * only if that file does not yet exist. Otherwise the system-wide JS name is used. Failures are
 * rolled back and logged, not thrown.
 */
package wfr.rules;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class WFRRuleJSManager {

	public static final String RULE_DEP_NAME = "WFR - Gerar depend\u00eancias";
	private static final String FILE_DIR = "jsRule";
	private String jsName;

	/**
	 * Both maps live as long as the instance, so a rule whose hash is unchanged keeps the function
	 * it was compiled with earlier.
	 */
	private Map<String, Rule> rulesMapByNome = new HashMap<String, Rule>();
	private Map<Long, Rule> rulesMapByCodigo = new HashMap<Long, Rule>();

	private static Logger logger = Logger.getLogger(WFRRuleJSManager.class);
	private WFRForm form;
	private WFRSystem sys;
	private WFRRuleJSCompiler ruleJSCompiler;
	
	private String getJsFunctions(Map<Long, Rule> rules){
		StringBuilder txt = new StringBuilder();
		// The functions follow HashMap order, so their order in the file is not fixed.
		for (Rule r : rules.values()) {
			txt.append(r.getFunction());
		}
		return txt.toString();
	}
	
	
	public boolean isJSRule(String ruleName) throws Exception{
		return sys.getJSManager().isJSRule(ruleName);
	}
	
	
	public void process(DBConnection dbConn) throws Exception{
		if(sys.getJSManager().distinctJSSupport()){
			try {
				WFRRuleClient client = new WFRRuleClient(sys, null, new PrintWriter(new StringWriter()));
				WFRRule rule = sys.getRuleManager().getRuleClass(RULE_DEP_NAME, client, dbConn, new WFRFormData(), false);
				dbConn.startTransaction();
				// The dependency rows this rule writes are committed before WFRRuleJSDependence
				// reads them.
				rule.start(new Variant(Integer.valueOf(form.getCode())));
				dbConn.commitTransaction();
				WFRRuleJSDependence dep = new WFRRuleJSDependence(sys, form.getCode());
				dep.process(dbConn);
				// A hash of 0 means no dependencies were found, so no file is written and jsName
				// is left unchanged.
				if(dep.getHash() != 0){
					String jPath = FILE_DIR+File.separator+dep.getJSFileName();
					File file = new File(WFRConfig.dir()+File.separator+jPath);
					List<Rule> rules = dep.getJSRules(dbConn);
					StringBuilder stb = new StringBuilder();
					stb.append(a.a(""));
					stb.append("\n");
					for(Rule r : rules){
						if(generateFunction(r, rulesMapByCodigo)){
							r.setFunction(ruleJSCompiler.getJsFunction(r));  
							// A changed rule replaces the cached entry; a new rule was already put
							// in the map by generateFunction and is overwritten here with its
							// function set.
							rulesMapByCodigo.put(r.getCodigo(), r);
							rulesMapByNome.put(r.getNome(), r);
						}
					}
					stb.append(getJsFunctions(rulesMapByCodigo));
					stb.append(a.a(""));
					logger.info("SYSTEM", sys.getCode(), a.a(""));
					// Backslashes become forward slashes, so the stored name does not depend on
					// File.separator.
					jsName = jPath.replace('\\', '/');
					// An existing file is never rewritten, so the text built above is only saved
					// when no file exists at that path.
					if(!file.exists()){
						saveFile(stb.toString(), jsName);
					}
				}
			} catch (Exception e) {
				// The rollback also runs when the failure comes after the commit; the exception is
				// swallowed, so jsName may stay null and hasJsFile return false.
				dbConn.rollbackTransaction();
				logger.error("SYSTEM", sys.getCode(), e.getMessage(), e);
			}
		}else{
			jsName = sys.getJSManager().getJsName();
		}
	}
	
	private void saveFile(String content, String relativePath) throws IOException{
		File dir = new File(WFRConfig.dir() + File.separator + FILE_DIR);
		if(!dir.exists()){
			dir.mkdirs();
		}
		// relativePath is resolved against the config directory, the same base process used to
		// check whether the file exists.
		String fileName = WFRConfig.dir() + File.separator + relativePath;
		Functions.saveBytesToFile(content.getBytes(Settings.CHARSET), fileName);
	}
	
	public WFRRuleJSManager(WFRSystem sys, WFRForm form) throws Exception{
		this.sys = sys;
		this.form = form;
		ruleJSCompiler = new WFRRuleJSCompiler(sys);
	}
	
	public String getJsName(){
		return jsName;
	}
	
	public String getRulesFunctionsName(){
		return sys.getFlowMethodsManager().getRulesFunctionsName();
	}
	
	// true when the rule is new to the map or its hash has changed
	private boolean generateFunction(Rule rule, Map<Long, Rule> rules){
		// It also has a side effect: a new rule is stored in the map, while a rule whose hash
		// changed is left for the caller to replace.
		boolean ret = false;
		Rule r = rules.get(rule.getCodigo());
		if(r == null){
			rules.put(rule.getCodigo(), rule);
			ret = true;
		}else if(!r.getHash().equals(rule.getHash())){
			ret = true;
		}
		return ret;
	}
	
	public boolean hasJsFile(){
		// This is true once a name is set, even when no file was written during this call.
		return jsName != null;
	}

}
