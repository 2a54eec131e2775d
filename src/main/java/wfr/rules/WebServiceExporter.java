/*
 * Lists and generates class sources for a system's rules. export builds one class named after the
 * upper-cased system code, with one method per rule from system.getWebServicesRules(). Each method
 * signature comes from the rule's metadata types and reduced input names, and the source is
 * written to a folder under WFRConfig.dir(). getListOfWebServices scans a folder there, resolves
 * each file's display name through WFRLoader, and collects operation names by regex over the file
 * content.
 */
package wfr.rules;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.a;

import wfr.com.WFREFile;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.sys.WFRFormData;
import wfr.sys.WFRLoader;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class WebServiceExporter {

	private WFRSystem system;
	/**
	 * Indentation unit for the generated text; nested lines repeat it.
	 */
	private static String IDENT = "  ";
	private DBConnection db;
	private static Logger logger = Logger.getLogger(WebServiceExporter.class);
	
	/**
	 * One result of getListOfWebServices: display name, file name and the operations found in that
	 * file.
	 */
	public static class WebServiceDefinition {
		public String file = "";
		public List<String> operations;
		public String name = "";
		
		public WebServiceDefinition() {
			operations = new ArrayList();
		}
	}
	
	public static void main(String args[]) throws Exception {
		System.out.println(a.a(""));
		WFRConfig.setContext(a.a(""));
		
		getListOfWebServices();
	}
	
	/**
	 * Group 1 of each match is taken as an operation name; matching ignores case.
	 */
	private static final Pattern methodPattern = Pattern.compile(a.a(""), Pattern.CASE_INSENSITIVE);
	
	public static List<WebServiceDefinition> getListOfWebServices() {
		List<WebServiceDefinition> services = new ArrayList();
		
		File dir = new File(WFRConfig.dir() + File.separatorChar + a.a("") + File.separatorChar);
	
		// listFiles returns null when the folder is missing or unreadable, which yields an empty
		// list.
		File[] webServices = dir.listFiles();
		if (webServices!=null) {
			for (File f: webServices) {
				if (!f.isDirectory() && f.getName().endsWith(a.a(""))) {
					WebServiceDefinition def = new WebServiceDefinition();
					String ruleName = f.getName().replace(a.a(""), "");
					WFREFile file = null;
					// Lookup failures are ignored; the display name then falls back to a name
					// derived from the file name.
					try {
						file = WFRLoader.getWFREFile(ruleName);
					} catch(Exception ex) {}
					if (file!=null)
						def.name = file.getName();
					else
						def.name = f.getName().replace(a.a(""), "");
					
					def.file = f.getName();
					
					StringBuffer content = Functions.getFileContent(f.getAbsolutePath());
					Matcher matcher = methodPattern.matcher(content);
					// Every match adds an entry, so a method matched twice is listed twice.
					while (matcher.find()) {
						def.operations.add(matcher.group(1));
					}
					services.add(def);
				}
			}
		}
		return services;
	}
	
	public WebServiceExporter(WFRSystem system, DBConnection db) {
		this.system = system;
		this.db = db;
	}
	
	/**
	 * Each rule is fetched through the rule manager with no client, empty form data and
	 * development mode off, which may compile it on a reloadable system. A rule that fails to load
	 * is logged and left out of the generated class.
	 */
	public void export() throws Exception {
		List<String> rules = system.getWebServicesRules();
		
		String className = system.getCode().toUpperCase() + a.a("");
		
		StringBuilder out = new StringBuilder();
		
		out.append(a.a("")).append(className).append(a.a(""));
		out.append(IDENT).append(a.a("")).append(className).append(a.a(""));
		
		out.append(IDENT + IDENT).append(a.a("")).append(system.getCode()).append(a.a(""));
		out.append(IDENT).append(a.a(""));
		
		Iterator<String> i = rules.iterator();
		while (i.hasNext()) {
			String ruleName = i.next();
			
			WFRRule r = null;
			try {
				r = system.getRuleManager().getRuleClass(ruleName, null, db, new WFRFormData(), false);
			} catch(Exception ex) {
				logger.error(ex);
			}
			
			if (r!=null) {
				StringBuilder methodParams = new StringBuilder();
				StringBuilder params = new StringBuilder();
				
				// The type of parameter x comes from metadata position x and its name from input
				// name x, so getInputNames() must have at least getMetaData().size() entries.
				// methodParams adds its separator only before the second and later entries.
				for (int x=0; x<r.getMetaData().size(); x++) {
					
					params.append(a.a(""));
					if (methodParams.length()>0)
						methodParams.append(a.a(""));
					methodParams.append(r.getMetaData().get(x).getClazz().getName());
					methodParams.append(a.a(""));
					methodParams.append(Functions.reduceVariable(r.getInputNames()[x]));
					
					params.append(Functions.reduceVariable(r.getInputNames()[x]));
				}
				
				String returnName = a.a("");
				// Without a return type the method keeps the initial returnName and no return
				// handling is emitted.
				if (r.getMetaData().getReturnType()!=null)
					returnName = r.getMetaData().getReturnType().getClazz().getName();
				
				// The method is named after the simple name of the rule's generated class.
				out.append(IDENT).append(a.a("") + returnName + a.a("")).append(r.getClass().getSimpleName()).append(a.a("") + methodParams.toString() + a.a(""));
				out.append(IDENT + IDENT);
				if (r.getMetaData().getReturnType()!=null)
					out.append(a.a(""));
				
				// The rule name is embedded through stringToJava so that it forms a valid Java
				// string literal.
				out.append(a.a("")).append(Functions.stringToJava(r.getRuleName())).append(a.a(""));
				
				if (params.length()>0) {
					out.append(params);
				}
				
				out.append(a.a(""));
				if (r.getMetaData().getReturnType()!=null)
					out.append(a.a("") + r.getMetaData().getReturnType().getClazz().getSimpleName()).append(a.a(""));
				out.append(a.a(""));
				out.append(IDENT).append(a.a(""));
			}
		}
		
		out.append(a.a(""));
		
		String dir = WFRConfig.dir() + File.separatorChar + a.a("") + File.separatorChar;
		// Creates the output folder when it does not exist yet, before the file is saved.
		new File(dir).mkdirs();
		
		String fileName = dir + className + a.a("");
		Functions.saveBytesToFile(out.toString().getBytes(Settings.CHARSET), fileName);
	}
}
