package wfr.rules;

import java.io.File;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * The function catalogue of a system ({@link FlowMethod}s grouped in {@link FlowMethodCategory}s):
 * loads it from the system's database, compiles its Java functions into one class of static
 * methods that the compiled rules call, and writes its JavaScript functions into one file that the
 * forms include ({@link #getRulesFunctionsName()}).
 * <p>
 * Catalogue tables (read only when present): <code>WFR_FLOW_METHOD_CATEGORY</code> (CODE,
 * DESCRIPTION, PARENT) and <code>WFR_FLOW_METHOD</code> (CODE, NAME, CALL_NAME, TYPE, DESCRIPTION,
 * SUMMARY, COMPATIBILITY, VARIANT_RETURN, JAVA_SOURCE, JAVASCRIPT_SOURCE, BD_SOURCE, CATEGORY,
 * PARAMS as a comma-separated list). A Java source is the body of
 * <code>public static Variant callName(Variant... params) throws Exception</code>; a JavaScript
 * source is the body of <code>function callName()</code>.
 */
public class FlowMethodsManager {

	private static final String CATEGORY_TABLE = "WFR_FLOW_METHOD_CATEGORY";
	private static final String METHOD_TABLE = "WFR_FLOW_METHOD";
	private static final String FILE_DIR = "jsRule";
	private static final String JAVA_CLASS = "FlowFunctions";

	private final WFRSystem sys;

	/** The loaded catalogue; dropped by {@link #removeFromSession()} once compiled. */
	private List<FlowMethod> methods = new ArrayList<FlowMethod>();

	/** The compiled Java functions, by name. */
	private Map<String, FlowMethod> javaMethods = new HashMap<String, FlowMethod>();

	public FlowMethodsManager(WFRSystem sys) {
		this.sys = sys;
	}

	/**
	 * Loads the catalogue from the database of the system.
	 */
	public void setWebrunFunctions(DBConnection db) throws Exception {
		methods = new ArrayList<FlowMethod>();
		if (!tableExists(db, METHOD_TABLE)) {
			return;
		}
		Map<Long, FlowMethodCategory> categories = new HashMap<Long, FlowMethodCategory>();
		Map<Long, Long> parents = new HashMap<Long, Long>();
		if (tableExists(db, CATEGORY_TABLE)) {
			ResultSet rs = db.getResultSet("SELECT CODE, DESCRIPTION, PARENT FROM " + CATEGORY_TABLE);
			try {
				while (rs.next()) {
					FlowMethodCategory c = new FlowMethodCategory();
					c.setCode(rs.getLong("CODE"));
					c.setDescription(rs.getString("DESCRIPTION"));
					categories.put(c.getCode(), c);
					long parent = rs.getLong("PARENT");
					if (!rs.wasNull()) {
						parents.put(c.getCode(), parent);
					}
				}
			} finally {
				DBConnection.close(rs);
			}
			for (Map.Entry<Long, Long> e : parents.entrySet()) {
				categories.get(e.getKey()).setParent(categories.get(e.getValue()));
			}
		}
		ResultSet rs = db.getResultSet("SELECT CODE, NAME, CALL_NAME, TYPE, DESCRIPTION, SUMMARY, COMPATIBILITY,"
				+ " VARIANT_RETURN, JAVA_SOURCE, JAVASCRIPT_SOURCE, BD_SOURCE, CATEGORY, PARAMS FROM " + METHOD_TABLE);
		try {
			while (rs.next()) {
				FlowMethod m = new FlowMethod();
				m.setCode(rs.getLong("CODE"));
				m.setName(rs.getString("NAME"));
				m.setCallName(rs.getString("CALL_NAME"));
				int type = rs.getInt("TYPE");
				m.setType(rs.wasNull() ? null : Integer.valueOf(type));
				m.setDescription(rs.getString("DESCRIPTION"));
				m.setSummary(rs.getString("SUMMARY"));
				m.setCompatibility(rs.getString("COMPATIBILITY"));
				m.setVariantReturn(rs.getString("VARIANT_RETURN"));
				m.setJavaSource(rs.getString("JAVA_SOURCE"));
				m.setJavascriptSource(rs.getString("JAVASCRIPT_SOURCE"));
				m.setBdSource(rs.getString("BD_SOURCE"));
				m.setCategory(categories.get(rs.getLong("CATEGORY")));
				List<String> params = new ArrayList<String>();
				String p = rs.getString("PARAMS");
				if (p != null) {
					for (String s : p.split(",")) {
						if (s.trim().length() > 0) {
							params.add(s.trim());
						}
					}
				}
				m.setParams(params);
				methods.add(m);
			}
		} finally {
			DBConnection.close(rs);
		}
	}

	private static boolean tableExists(DBConnection db, String table) throws Exception {
		DatabaseMetaData md = db.getConnection().getMetaData();
		String[] names = { table, table.toLowerCase() };
		for (String name : names) {
			ResultSet rs = md.getTables(null, null, name, null);
			try {
				if (rs.next()) {
					return true;
				}
			} finally {
				rs.close();
			}
		}
		return false;
	}

	/**
	 * Writes the Java functions of the catalogue as static methods of one class and compiles it.
	 */
	public void compileJavaFunctions() throws Exception {
		Map<String, FlowMethod> compiled = new LinkedHashMap<String, FlowMethod>();
		for (FlowMethod m : methods) {
			if (m.getJavaSource() != null && m.getJavaSource().trim().length() > 0) {
				compiled.put(m.getName(), m);
			}
		}
		if (!compiled.isEmpty()) {
			String pkg = javaPackage();
			StringBuilder out = new StringBuilder();
			out.append("package ").append(pkg).append(";\n\n");
			out.append("import wfr.rules.*;\n\n");
			out.append("public class ").append(JAVA_CLASS).append(" {\n");
			for (FlowMethod m : compiled.values()) {
				out.append("\n  public static Variant ").append(m.getCallName())
						.append("(Variant... params) throws Exception {\n");
				out.append(m.getJavaSource()).append("\n  }\n");
			}
			out.append("}\n");
			String path = Functions.rulesSourceFolder() + File.separator + pkg + File.separator + JAVA_CLASS + ".java";
			new File(path).getParentFile().mkdirs();
			Functions.saveBytesToFile(out.toString().getBytes(Settings.CHARSET), path);
			Functions.compileFile(path, getJavaFunctionsClassName());
		}
		javaMethods = compiled;
	}

	/**
	 * Writes the JavaScript functions of the catalogue into the system's functions file (none when
	 * the catalogue has no JavaScript function).
	 */
	public void compileJavascriptFunctions() throws Exception {
		StringBuilder out = new StringBuilder();
		for (FlowMethod m : methods) {
			if (m.getJavascriptSource() != null && m.getJavascriptSource().trim().length() > 0) {
				out.append("function ").append(m.getCallName()).append("() {\n");
				out.append(m.getJavascriptSource()).append("\n}\n\n");
			}
		}
		if (out.length() > 0) {
			File file = new File(WFRConfig.dir() + File.separator + getRulesFunctionsName());
			file.getParentFile().mkdirs();
			Functions.saveBytesToFile(out.toString().getBytes(Settings.CHARSET), file.getAbsolutePath());
		}
	}

	/**
	 * Drops the loaded catalogue (its sources) once it has been compiled.
	 */
	public void removeFromSession() {
		methods = new ArrayList<FlowMethod>();
	}

	/**
	 * Path, under the web folder, of the JavaScript functions file of the system.
	 */
	public String getRulesFunctionsName() {
		return FILE_DIR + "/" + javaPackage() + "Functions.js";
	}

	/**
	 * The compiled Java function named <code>name</code>, or null.
	 */
	FlowMethod getJavaMethod(String name) {
		return name == null ? null : javaMethods.get(name);
	}

	/**
	 * Full name of the class holding the compiled Java functions.
	 */
	String getJavaFunctionsClassName() {
		return javaPackage() + "." + JAVA_CLASS;
	}

	private String javaPackage() {
		return RulesFunctions.reduceVariable(sys.getCode(), true).toLowerCase();
	}
}
