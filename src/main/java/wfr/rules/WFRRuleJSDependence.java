/*
 * For one form code, reads the codes of the rules it depends on, hashes a column of those rules,
 * and loads them as Rule objects with their XML parsed. process must run before getHash or
 * getJSRules, because both rely on the dependency list that createDependences fills. Without it,
 * getJSRules returns an empty list and getHash returns 0. process also sets the name returned by
 * getJSFileName.
 */
package wfr.rules;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.util.Functions;
import wfr.util.Settings;

public class WFRRuleJSDependence {
	
	private String jsName;

	public static final String TAB_NAME = "";
	public static final String FILE_NAME = "";
	private int codForm = 0;
	/**
	 * Replaced with a new list on each createDependences call, so repeated process calls do not
	 * add up codes.
	 */
	private List<Integer> dependences = new ArrayList<Integer>();
	/**
	 * Stays 0 when no dependencies are found, which callers treat as nothing to generate.
	 */
	private int jsHash = 0;
	private WFRSystem system;
	
	public void process(DBConnection dbConn) throws Exception{
		createDependences(dbConn);
		createRulesHash(dbConn);
		jsName = "";
	}
	
	private void createDependences(DBConnection dbConn) throws Exception {
		ResultSet res = null;
		try{
			res = dbConn.getResultSet(a.a("")+codForm);
			// The new list is assigned before rows are read, so a failed query still clears any
			// earlier codes.
			dependences = new ArrayList<Integer>();
			while(res.next()){
				dependences.add(res.getInt(a.a("")));
			}
		}finally{
			DBConnection.close(res);
		}
	}
	
	public WFRSystem getSystem() {
		return system;
	}
	
	public WFRRuleJSDependence(WFRSystem sys, int codForm){
		this.system = sys;
		this.codForm = codForm;
	}
	
	public String getJSFileName(){
		return jsName;
	}
	
	private void createRulesHash(DBConnection dbConn) throws Exception {
		// With no dependencies, no query runs and jsHash keeps its previous value.
		if(dependences.size() > 0){
			ResultSet res = null;
			PreparedStatement st = null;
			try{
				StringBuilder query = new StringBuilder();
				query.append(a.a(""));
				query.append(a.a(""));
				query.append(a.a(""));
				// The first code gets one leading fragment and later codes a separator, and a
				// closing fragment follows the last; for codes 5 and 9 the order is leading, 5,
				// separator, 9, closing.
				for (int i = 0; i < dependences.size(); i++) {
					Integer dep = dependences.get(i);
					if(i == 0){
						query.append(a.a(""));
					}else{
						query.append(a.a(""));
					}
					query.append(a.a("") + dep.intValue());
					if(i == dependences.size()-1){
						query.append(a.a(""));
					}
				}
				st = dbConn.getPreparedStatement(query.toString());
				res = st.executeQuery();
				StringBuilder value = new StringBuilder();
				while(res.next()){
					value.append(res.getString(a.a("")));
				}
				// The hash covers the concatenated column values in result order, so a changed
				// value or row order changes it in nearly all cases.
				jsHash = value.toString().hashCode();
			} catch (Exception e) {
				// Any failure is rethrown with a fixed message, and the original exception is not
				// attached.
				throw new WFRException(ExceptionMessage.ERROR_CATCH_HASH_CLIENT_RULES);
			} finally {
				DBConnection.close(st);
				DBConnection.close(res);
			}
		}
	}
	
	public List<Rule> getJSRules(DBConnection dbConn) throws Exception {
		if(dependences.size() > 0){
			List<Rule> rules = new ArrayList<Rule>();
			ResultSet res = null;
			PreparedStatement st = null;
			String name = "";
			try{
				StringBuilder query = new StringBuilder();
				query.append(a.a(""));
				query.append(a.a(""));
				query.append(a.a(""));
				for (int i = 0; i < dependences.size(); i++) {
					Integer dep = dependences.get(i);
					if(i == 0){
						query.append(a.a(""));
					}else{
						query.append(a.a(""));
					}
					query.append(a.a("") + dep.intValue());
					if(i == dependences.size()-1){
						query.append(a.a(""));
					}
				}
				st = dbConn.getPreparedStatement(query.toString());
				res = st.executeQuery();
				while(res.next()){
					Rule r = new Rule();
					r.setCodigo(res.getLong(a.a("")));
					// Kept outside the loop so the catch block can report the name of the last
					// rule read, or an empty name if reading failed before the first row.
					name = res.getString(a.a(""));
					r.setNome(RulesFunctions.reduceVariable(name));
					r.setNomeOriginal(name);
					r.setDescricao(res.getString(a.a("")));
					r.setHash(res.getString(a.a("")));
					
					String functionText = null;
					int index = res.findColumn(a.a(""));
					// The column's JDBC type decides how the text is read: binary and BLOB columns
					// are read as bytes, other types as a string.
					switch (res.getMetaData().getColumnType(index)) {
					case Types.BINARY:
					case Types.VARBINARY:
					case Types.LONGVARBINARY:
					case Types.BLOB: {
						// binary columns may hold gzip-compressed content
						byte[] bytes = res.getBytes(index);
						if(Functions.isGZipCompressed(bytes)){
							functionText = Functions.uncompressing(bytes);
						}else{
							functionText = new String(res.getBytes(index), Settings.CHARSET);
						}
						break;
					}
					default:
						functionText = res.getString(index);
						break;
					}
					
					// Blank or null text leaves the root unset and flags the rule with
					// setCompressedError, but the rule is still added to the list.
					if(functionText != null && !functionText.trim().equals("")){
						SAXBuilder builder = new SAXBuilder();
						// The trimmed text is encoded with Settings.CHARSET before parsing, so the
						// parser reads bytes in that charset.
						Document ruleDoc = builder.build(new ByteArrayInputStream(functionText.trim().getBytes(Settings.CHARSET)));
						r.setRoot(ruleDoc.getRootElement());
					}else{
						r.setCompressedError(true);
					}
					rules.add(r);
				}
			} catch (Exception e) {
				throw new WFRException(e, ExceptionMessage.ERROR_BUILDING_CLIENT_RULE, name);
			} finally {
				DBConnection.close(st);
				DBConnection.close(res);
			}
			return rules;
		}else{
			return Collections.emptyList();
		}
	}
	
	public int getHash() {
		// This returns 0 only when the hash is 0; Math.abs leaves Integer.MIN_VALUE negative.
		return Math.abs(jsHash);
	}

}
