/*
 * Builds SQL text into a caller-supplied StringBuilder from JDOM elements that describe constants,
 * comparisons and insert, update and delete statements. The constructor fills the operators map
 * once, and getSqlFunctionOp uses it to turn a comparison's TYPE into the RuleOperator appended to
 * the SQL. parseCompose walks a tree of COMPARE and COMPOSE children recursively, joining
 * comparisons with the enclosing compose's operator. The insert, update and delete builders pass
 * field values to parseSQLElement and send optional RESTRICTIONS through parseCompose.
 */
package wfr.rules;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;

public class WFRRuleCompiler extends WFRRuleCompilerAb {

	/**
	 * Keys must be upper case, because getSqlFunctionOp upper-cases the name before looking it up;
	 * the map is public and final, so callers can read or add entries but not replace the map.
	 */
	public final Map<String, RuleOperator> operators = new HashMap<String, RuleOperator>();
	
	public WFRRuleCompiler(WFRSystem sys, boolean development) {
		super();
		this.sys = sys;
		this.developmentMode = development;
		fillOperators();
	}
	
	protected void parseSQLConstant(Element sqlvar, String operation, String expressionType, StringBuilder sql) throws Exception {
		// Boolean.valueOf returns false for a missing attribute, so only an explicit true value
		// emits NULL and skips the value.
		if(Boolean.valueOf(sqlvar.getAttributeValue("NULL"))){
			sql.append("NULL");
		}else{
			// Types outside every branch below append nothing, so the caller gets no value text
			// for them.
			String type = RulesFunctions.reduceVariable(sqlvar.getAttributeValue("TYPE"), true);
			String value = sqlvar.getValue();
			if("INTEIRO".equals(type) || "FRACIONADO".equals(type) || "NUMERO".equals(type)){
				sql.append(value);
			}else if("DATA".equals(type) || "HORA".equals(type)){
				sql.append(a.a("")).append(value).append(a.a(""));
			}else if("LOGICO".equals(type)){
				// The Boolean constructor is true only for the text "true", ignoring case, so any
				// other value, including null, becomes 0.
				sql.append(new Boolean(value)? "1" : "0");
			}else if("LETRAS".equals(type) || "CAMPO".equals(type) || "COMPONENTE".equals(type)){
				sql.append(a.a(""));
				// The fragment before the text is added for SOLIKE and SOLIKEEND, and the one
				// after it for SOLIKE and SOLIKESTARTING, so SOLIKE gets both.
				if("SOLIKE".equals(expressionType) || "SOLIKEEND".equals(expressionType)){
					sql.append(a.a(""));
				}
				// Single quotes are doubled so the text stays inside its quoted literal, for
				// example O'Brien becomes O''Brien.
				sql.append(value.replace("'", "''"));
				if("SOLIKE".equals(expressionType) || "SOLIKESTARTING".equals(expressionType)){
					sql.append(a.a(""));
				}
				sql.append(a.a(""));
			}
		}
	}

	protected void fillOperators() {
		operators.put("SQLADD", new RuleOperator(a.a("")));
		operators.put("SQLCONCAT", new RuleOperator(a.a("")));
		operators.put("SQLAND", new RuleOperator("AND"));
		operators.put("", new RuleFunctionOperator(a.a("")));
		operators.put("SQLDIVIDE", new RuleOperator(a.a("")));
		operators.put("SQLMULTIPLY", new RuleOperator(a.a("")));
		operators.put("", new RuleFunctionOperator("NOT"));
		operators.put("SQLOR", new RuleOperator(a.a("")));
		operators.put("SQLSUBTRACT", new RuleOperator(a.a("")));
		operators.put("SQLSUM", new RuleFunctionOperator(a.a("")));
		operators.put("SOEQUAL", new RuleOperator("="));
		operators.put("SONOTEQUAL", new RuleOperator(a.a("")));
		operators.put("SOLESSTHAN", new RuleOperator(a.a("")));
		operators.put("SOLESSTHANOREQUALTO", new RuleOperator(a.a("")));
		operators.put("SOGREATERTHAN", new RuleOperator(a.a("")));
		operators.put("SOGREATERTHANOREQUALTO", new RuleOperator(a.a("")));
		operators.put("SOBETWEEN", new RuleOperator(a.a("")));
		operators.put("SOINLIST", new RuleFunctionOperator(a.a("")));
		operators.put("SOISNULL", new RuleOperator(a.a("")));
	}
	
	protected void parseCompose(Element compose, List<String> variables, String operation, String operator, StringBuilder sql) throws Exception{
		Iterator<Element> children = compose.getChildren().iterator();
		while(children.hasNext()){
			Element child = children.next();
			String name = child.getName();
			String comparisonType = child.getAttributeValue("TYPE");
			comparisonType = RulesFunctions.reduceVariable(comparisonType, true);
			if("COMPARE".equals(name)){
				// For a NOT compose, each comparison gets its own prefix here and suffix below
				// instead of a joining operator.
				if(operator != null && "NOT".equals(operator)){
					sql.append(a.a(""));
				}
				List<Element> fields = child.getChildren("SQLFIELD");
				// Two SQLFIELD children compare one column with another, so both sides are column
				// names and no value is parsed.
				if(!fields.isEmpty() && fields.size() == 2){
					Iterator<Element> campos = fields.iterator();
					Element sqlfield1 = campos.next();
					Element sqlfield2 = campos.next();
					sql.append(sqlfield1.getAttributeValue("NAME"));
					if("SOLIKEEND".equals(comparisonType) || "SOLIKE".equals(comparisonType)){
						sql.append(a.a(""));
					}else if("SOLIKESTARTING".equals(comparisonType)){
						sql.append(a.a(""));
					}else{
						// getSqlFunctionOp reports an error for a null or unknown TYPE, so every
						// non-LIKE comparison needs a TYPE that matches an operators key.
						sql.append(a.a("")).append(getSqlFunctionOp(compose, comparisonType)).append(a.a(""));
					}
					sql.append(sqlfield2.getAttributeValue("NAME"));
					if("SOLIKEEND".equals(comparisonType)){
						sql.append(a.a(""));
					}else if("SOLIKE".equals(comparisonType) || "SOLIKESTARTING".equals(comparisonType)){
						sql.append(a.a(""));
					}
				}else{
					// With fewer or more than two SQLFIELD children, only the first one is used as
					// the left side, and the right side comes from the element's value.
					sql.append(child.getChild("SQLFIELD").getAttributeValue("NAME"));
					if("SOLIKEEND".equals(comparisonType) || "SOLIKE".equals(comparisonType)){
						sql.append(a.a(""));
					}else if("SOLIKESTARTING".equals(comparisonType)){
						sql.append(a.a(""));
					}else{
						sql.append(a.a("")).append(getSqlFunctionOp(compose, comparisonType)).append(a.a(""));
					}
					// SOISNULL takes no right-hand value, so parsing is skipped and nothing
					// follows the operator.
					if(!"SOISNULL".equals(comparisonType)){
						parseSQLElement(child, variables, operation, comparisonType, sql, true);
						if("SOLIKEEND".equals(comparisonType)){
							sql.append(a.a(""));
						}else if("SOLIKE".equals(comparisonType) || "SOLIKESTARTING".equals(comparisonType)){
							sql.append(a.a(""));
						}
					}
				}
				if(operator != null && "NOT".equals(operator)){
					sql.append(a.a(""));
				}else if(children.hasNext() && operator != null){
					sql.append(a.a("")).append(operator).append(a.a(""));
				}
			}else if("COMPOSE".equals(name)){
				String op = child.getAttributeValue("TYPE");
				sql.append(a.a(""));
				// The nested compose passes its own TYPE down as the operator, so each level joins
				// its own children.
				parseCompose(child, variables, operation, op, sql);
				sql.append(a.a(""));
			}
		}
	}

	/**
	 * A TABLE child is required, because its value is read without a null check.
	 */
	protected void parseSQLInsert(Element sqlinsert, List<String> variables, String operation, StringBuilder sql) throws Exception {
		Element table = sqlinsert.getChild("TABLE");
		sql.append(a.a("")).append(table.getValue()).append(a.a(""));
		List<Element> fields = sqlinsert.getChildren("SQLFIELD");
		if(fields != null && !fields.isEmpty()){
			Iterator<Element> campos = fields.iterator();
			// The names are written first and the values in a second pass over the same list, so
			// column and value positions match; separators go only between items.
			while(campos.hasNext()){
				Element field = campos.next();
				sql.append(field.getAttributeValue("NAME"));
				if(campos.hasNext()){
					sql.append(a.a(""));
				}
			}
			// With no SQLFIELD children, only the table and the closing text are emitted.
			sql.append(a.a(""));
			campos = fields.iterator();
			while(campos.hasNext()){
				Element field = campos.next();
				parseSQLElement(field, variables, operation, null, sql);
				if(campos.hasNext()){
					sql.append(a.a(""));
				}
			}
			sql.append(a.a(""));
		}
		sql.append(a.a(""));
	}

	protected void parseSQLUpdate(Element sqlupdate, List<String> variables, String operation, StringBuilder sql) throws Exception {
		Element table = sqlupdate.getChild("TABLE");
		sql.append(a.a("")).append(table.getValue()).append(a.a(""));
		List<Element> fields = sqlupdate.getChildren("SQLFIELD");
		if(fields != null && !fields.isEmpty()){
			Iterator<Element> campos = fields.iterator();
			while(campos.hasNext()){
				Element field = campos.next();
				// Each field adds its name, an assignment fragment and its parsed value, and
				// separators go only between fields.
				sql.append(field.getAttributeValue("NAME")).append(a.a(""));
				parseSQLElement(field, variables, operation, null, sql);
				if(campos.hasNext()){
					sql.append(a.a(""));
				}
			}
		}
		Element restrictions;
		if((restrictions = sqlupdate.getChild("RESTRICTIONS")) != null){
			sql.append(a.a(""));
			// The top-level restrictions are parsed with a null operator, so more than one
			// condition must be grouped in a nested COMPOSE.
			parseCompose(restrictions, variables, operation, null, sql);
		}
		sql.append(a.a(""));
	}

	protected void parseSQLDelete(Element sqldelete, List<String> variables, String operation, StringBuilder sql) throws Exception {
		Element table = sqldelete.getChild("TABLE");
		// Unlike insert and update, no fragment follows the table name before the optional
		// restrictions.
		sql.append(a.a("")).append(table.getValue());
		Element restrictions;
		if((restrictions = sqldelete.getChild("RESTRICTIONS")) != null){
			sql.append(a.a(""));
			parseCompose(restrictions, variables, operation, null, sql);
		}
		sql.append(a.a(""));
	}
	
	public RuleOperator getSqlFunctionOp(Element element, String sqlOperator) throws Exception{
		// The lookup ignores case because the name is upper-cased; a null or missing name is
		// reported through gerarMensagemErro with the element for context.
		if(sqlOperator == null || !operators.containsKey(sqlOperator.toUpperCase())){
			gerarMensagemErro(element, ExceptionMessage.ERROR_SQL_FUNCTION_NOT_IMPLEMENTED);
		}
		return operators.get(sqlOperator.toUpperCase());
	}
	
}
