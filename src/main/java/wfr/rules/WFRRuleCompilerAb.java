/*
 * Compiles one rule's XML tree into Java source text in a single pass. getFunction first collects
 * the input and variable names, then walks the steps, so every name reference becomes a fixed
 * index into currentInputs or currentVariables by its position in those lists. SQL expressions are
 * written by the database-specific abstract parse methods: each rule value inside a statement
 * becomes a ? whose Java expression is appended to a list, and that list becomes the trailing
 * arguments of a generated sqlQuery or sqlExecute call. The per-compile fields (ruleName, both
 * name lists, usesSQL) are instance state reset by getFunction, so two compiles running at once on
 * one instance would overwrite each other.
 */
package wfr.rules;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRRuleException;

/**
 * Base of the rule compilers: turns the XML flow chart of a rule ({@link Rule#getRoot()}) into the
 * Java source of a {@link WFRRule} subclass. The SQL of the rule is written by the parse methods
 * of the subclass (one per database, the default being {@link WFRRuleCompiler}).
 * <p>
 * The flow read here: under the root, <code>PARAMS</code> holds one <code>PARAM</code> (NAME, TYPE)
 * per input; each <code>VARIABLE</code> (NAME, TYPE, text = initial value) declares a variable;
 * <code>DECLARERETURN</code> (TYPE) gives the return type; every other child is a step, run in order:
 * <ul>
 * <li><code>ACTIVITY</code>: its children, one after another;</li>
 * <li><code>DEFINE</code> (NAME): sets the variable or input NAME to the value of its child;</li>
 * <li><code>DECISION</code>: <code>CONDITION</code> (one expression), then the steps of
 * <code>IFTRUE</code> or <code>IFFALSE</code>;</li>
 * <li><code>WHILE</code>: while its <code>CONDITION</code> is true, its other children;</li>
 * <li><code>RULERETURN</code>: ends the rule with the value of its child;</li>
 * <li>any expression.</li>
 * </ul>
 * Expressions: <code>VAR</code>/<code>VARIABLE</code>/<code>PARAM</code> (NAME) read a variable or input;
 * <code>CONSTANT</code> (TYPE, NULL, text) is a value; <code>FUNCTION</code> (NAME, children = arguments)
 * calls an activity of {@link WFRRuleActivities} (names starting with "Act"), a function of the
 * system's catalogue ({@link FlowMethodsManager}) or a method of {@link WFRRule} (ebf..., opr...);
 * <code>CALLRULE</code> (NAME, children = arguments) runs another rule; <code>SQL</code> (TYPE =
 * SELECT, INSERT, UPDATE or DELETE) runs a statement whose values are its rule expressions.
 */
public abstract class WFRRuleCompilerAb implements RulesConstants {

	/**
	 * Used only to reach the function catalogue in functionCall; when null, no call is resolved to
	 * a catalogued Java function.
	 */
	protected WFRSystem sys;

	protected boolean developmentMode;

	/** Name of the rule being compiled (for the error messages). */
	private String ruleName;

	/**
	 * Position in this list is the index into currentInputs in the generated code; it is also
	 * stored comma-joined on the rule.
	 */
	private List<String> inputNames;

	/**
	 * Position in this list is the index into currentVariables; it is searched before inputNames
	 * when a name is resolved.
	 */
	private List<String> variableNames;

	/**
	 * Set by sql(); when true, getFunction appends the private sqlQuery and sqlExecute helpers
	 * that the emitted SQL calls rely on.
	 */
	private boolean usesSQL;

	protected WFRRuleCompilerAb() {
	}

	protected abstract void fillOperators();

	protected abstract void parseSQLConstant(Element sqlvar, String operation, String expressionType,
			StringBuilder sql) throws Exception;

	/**
	 * Called for COMPOSE items with their TYPE attribute as the operator, and by sql() for a
	 * SELECT's RESTRICTIONS with a null operator.
	 */
	protected abstract void parseCompose(Element compose, List<String> variables, String operation,
			String operator, StringBuilder sql) throws Exception;

	/**
	 * Called from sql() with the normalised TYPE as operation; every ? written must have its Java
	 * expression added to variables in the same order, because the list is passed to the helper as
	 * its trailing arguments in list order.
	 */
	protected abstract void parseSQLInsert(Element sqlinsert, List<String> variables, String operation,
			StringBuilder sql) throws Exception;

	protected abstract void parseSQLUpdate(Element sqlupdate, List<String> variables, String operation,
			StringBuilder sql) throws Exception;

	protected abstract void parseSQLDelete(Element sqldelete, List<String> variables, String operation,
			StringBuilder sql) throws Exception;

	/**
	 * The runtime class of the result decides the syntax: a RuleFunctionOperator is written as
	 * OP(a, b), any other operator is written between its operands.
	 */
	public abstract RuleOperator getSqlFunctionOp(Element element, String sqlOperator) throws Exception;

	/**
	 * Writes the Java source of the rule into {@link Rule#setFunction(String)}; also fills the
	 * rule's parameter and variable lists.
	 */
	public void getFunction(Rule rule, String filePackage, String rulePackage) throws Exception {
		Element root = rule.getRoot();
		// The original name, when present, is used only in error messages; the class name below
		// comes from getNome().
		ruleName = rule.getNomeOriginal() != null ? rule.getNomeOriginal() : rule.getNome();
		// State from an earlier compile on this instance is dropped here, before any name lookup.
		inputNames = new ArrayList<String>();
		variableNames = new ArrayList<String>();
		usesSQL = false;

		// Kept in step with inputNames so that the n-th metaData.add matches currentInputs[n].
		List<String> inputTypes = new ArrayList<String>();
		Element params = root.getChild(PARAMS);
		if (params != null) {
			for (Object o : params.getChildren(PARAM)) {
				Element p = (Element) o;
				inputNames.add(p.getAttributeValue(NAME));
				inputTypes.add(p.getAttributeValue(TYPE));
			}
		}
		StringBuilder varInit = new StringBuilder();
		// All VARIABLE children are read before any step is parsed, so a step may refer to a
		// variable that appears later in the document.
		for (Object o : root.getChildren(VARIABLE)) {
			Element v = (Element) o;
			// The index is taken before the add, so the first VARIABLE gets currentVariables[0],
			// the second [1], and so on.
			varInit.append(TAB).append(TAB).append("currentVariables[").append(variableNames.size())
					.append("] = ").append(constant(v)).append(";").append(NEW_LINE);
			variableNames.add(v.getAttributeValue(NAME));
		}
		Element declareReturn = root.getChild(DECLARERETURN);
		String returnType = declareReturn == null ? null : declareReturn.getAttributeValue(TYPE);

		StringBuilder body = new StringBuilder();
		// Steps run in document order; the declaration and descriptive children are skipped here
		// because they were read above or produce no code.
		for (Object o : root.getChildren()) {
			Element step = (Element) o;
			String name = step.getName();
			if (!PARAMS.equals(name) && !VARIABLE.equals(name) && !DECLARERETURN.equals(name)
					&& !DESCRIPTION.equals(name) && !AUTHOR.equals(name) && !REMARK.equals(name)
					&& !HEADER.equals(name)) {
				// Level 2 is the indentation inside the generated run method.
				parseStep(step, body, 2);
			}
		}

		String className = rule.getNome();
		StringBuilder out = new StringBuilder();
		header(out, packageName(filePackage, rulePackage), className);
		out.append(TAB).append("private void init() {").append(NEW_LINE);
		// Both name arrays are written in list order, so the generated class keeps the same
		// name-to-index mapping that the step code uses.
		out.append(TAB).append(TAB).append("inputNames = new String[] {").append(stringList(inputNames)).append("};").append(NEW_LINE);
		out.append(TAB).append(TAB).append("variableNames = new String[] {").append(stringList(variableNames)).append("};").append(NEW_LINE);
		for (String type : inputTypes) {
			out.append(TAB).append(TAB).append("metaData.add(").append(javaString(type)).append(");").append(NEW_LINE);
		}
		if (returnType != null) {
			out.append(TAB).append(TAB).append("metaData.setReturnType(").append(javaString(returnType)).append(");").append(NEW_LINE);
		}
		out.append(TAB).append("}").append(NEW_LINE).append(NEW_LINE);

		out.append(TAB).append("public Variant run(Variant... params) throws Exception {").append(NEW_LINE);
		// Missing or null arguments become VARIANT_NULL and extra ones are ignored; for example, a
		// rule with two inputs called with one argument gets currentInputs[1] = VARIANT_NULL.
		out.append(TAB).append(TAB).append("currentInputs = new Variant[").append(inputNames.size()).append("];").append(NEW_LINE);
		out.append(TAB).append(TAB).append("for (int i = 0; i < currentInputs.length; i++) {").append(NEW_LINE);
		out.append(TAB).append(TAB).append(TAB).append("currentInputs[i] = params != null && i < params.length && params[i] != null ? params[i] : Variant.VARIANT_NULL;").append(NEW_LINE);
		out.append(TAB).append(TAB).append("}").append(NEW_LINE);
		out.append(TAB).append(TAB).append("currentVariables = new Variant[").append(variableNames.size()).append("];").append(NEW_LINE);
		// Variable initial values are assigned again on every run call, after the inputs.
		out.append(varInit);
		out.append(body);
		// Reached only when no RULERETURN has returned, so a rule that ends without one yields
		// VARIANT_NULL.
		out.append(TAB).append(TAB).append("return Variant.VARIANT_NULL;").append(NEW_LINE);
		out.append(TAB).append("}").append(NEW_LINE);
		if (usesSQL) {
			sqlHelpers(out);
		}
		out.append("}").append(NEW_LINE);

		rule.setParams(join(inputNames));
		rule.setVariaveis(join(variableNames));
		rule.setFunction(out.toString());
	}

	/**
	 * Java source of a rule class that runs the catalogued Java function <code>funcName</code>
	 * with the rule's inputs.
	 */
	public StringBuilder compileJavaFunction(String funcName, String filePackage, String className,
			String rulePackage) throws Exception {
		// Only ruleName is set; the name lists are not needed because the arguments are the
		// literal text params.
		ruleName = funcName;
		StringBuilder out = new StringBuilder();
		header(out, packageName(filePackage, rulePackage), className);
		out.append(TAB).append("private void init() {").append(NEW_LINE);
		out.append(TAB).append("}").append(NEW_LINE).append(NEW_LINE);
		out.append(TAB).append("public Variant run(Variant... params) throws Exception {").append(NEW_LINE);
		// With a null element and args "params", the run method's varargs array is passed straight
		// to the function, whether it is catalogued, an Act activity or a WFRRule method.
		out.append(TAB).append(TAB).append("return ").append(functionCall(null, funcName, "params")).append(";").append(NEW_LINE);
		out.append(TAB).append("}").append(NEW_LINE);
		out.append("}").append(NEW_LINE);
		return out;
	}

	/**
	 * Appends the SQL of the value children of <code>element</code>.
	 */
	protected void parseSQLElement(Element element, List<String> variables, String operation,
			String expressionType, StringBuilder sql) throws Exception {
		parseSQLElement(element, variables, operation, expressionType, sql, false);
	}

	/**
	 * Appends the SQL of the children of <code>element</code>: field names (skipped with
	 * <code>ignoreFields</code>, where the caller wrote the field already), SQL constants, SQL
	 * operators and compositions; a rule expression becomes a <code>?</code> whose Java value is
	 * added to <code>variables</code>.
	 */
	protected void parseSQLElement(Element element, List<String> variables, String operation,
			String expressionType, StringBuilder sql, boolean ignoreFields) throws Exception {
		for (Object o : element.getChildren()) {
			Element child = (Element) o;
			// With ignoreFields, SQLFIELD children are skipped because the caller has already
			// written those field names into sql.
			if (ignoreFields && SQLFIELD.equals(child.getName())) {
				continue;
			}
			parseSQLItem(child, variables, operation, expressionType, sql);
		}
	}

	private void parseSQLItem(Element item, List<String> variables, String operation, String expressionType,
			StringBuilder sql) throws Exception {
		// SQLFIELD, SQLCONSTANT and COMPOSE are tested before the prefix test below, so those
		// kinds are handled on their own even if their names share the SQL prefix.
		String name = item.getName();
		if (SQLFIELD.equals(name)) {
			// A field with no children is written as its NAME attribute, unquoted; a field with
			// children is built from them recursively.
			if (item.getChildren().isEmpty()) {
				sql.append(item.getAttributeValue(NAME));
			} else {
				parseSQLElement(item, variables, operation, expressionType, sql);
			}
		} else if (SQLCONSTANT.equals(name)) {
			parseSQLConstant(item, operation, expressionType, sql);
		} else if (COMPOSE.equals(name)) {
			parseCompose(item, variables, operation, item.getAttributeValue(TYPE), sql);
		} else if (SQLFUNCTION.equals(name) || (name.startsWith(SQL) && !SQL.equals(name))) {
			RuleOperator op = getSqlFunctionOp(item, SQLFUNCTION.equals(name) ? item.getAttributeValue(TYPE) : name);
			List<?> operands = item.getChildren();
			if (op instanceof RuleFunctionOperator) {
				sql.append(op).append("(");
				for (int i = 0; i < operands.size(); i++) {
					if (i > 0) {
						sql.append(", ");
					}
					parseSQLItem((Element) operands.get(i), variables, operation, expressionType, sql);
				}
				sql.append(")");
			} else {
				// Infix operands are parenthesised as a group: "+" over three operands gives (a +
				// b + c), one operand gives (a), and none gives ().
				sql.append("(");
				for (int i = 0; i < operands.size(); i++) {
					if (i > 0) {
						sql.append(" ").append(op).append(" ");
					}
					parseSQLItem((Element) operands.get(i), variables, operation, expressionType, sql);
				}
				sql.append(")");
			}
		} else {
			// Any other element is a rule expression: it becomes a bind placeholder, and its Java
			// expression is recorded in the same order in which the ? marks appear in the SQL.
			sql.append("?");
			variables.add(parseExpression(item));
		}
	}

	/**
	 * Stops the compilation with <code>message</code> for the given element of the rule.
	 */
	protected void gerarMensagemErro(Element element, ExceptionMessage message) throws Exception {
		// A null element gives an empty element name in the exception.
		throw new WFRRuleException(message, ruleName, element == null ? "" : element.getName());
	}

	/**
	 * level only sets the number of tabs in the emitted code; it does not affect how the code
	 * behaves.
	 */
	private void parseStep(Element step, StringBuilder out, int level) throws Exception {
		String name = step.getName();
		// Containers emit their children at the same level; IFTRUE and IFFALSE reach here from
		// DECISION with the level already raised.
		if (ACTIVITY.equals(name) || IFTRUE.equals(name) || IFFALSE.equals(name)) {
			for (Object o : step.getChildren()) {
				parseStep((Element) o, out, level);
			}
		} else if (DEFINE.equals(name)) {
			// Only the first child is the value; NAME must resolve to a variable or an input, or
			// reference() throws.
			indent(out, level).append(reference(step)).append(" = ").append(onlyExpression(step)).append(";").append(NEW_LINE);
		} else if (DECISION.equals(name)) {
			indent(out, level).append("if (").append(condition(step, RulesMessages.ERROR_IF_CONDITION)).append(") {").append(NEW_LINE);
			Element ifTrue = step.getChild(IFTRUE);
			if (ifTrue != null) {
				parseStep(ifTrue, out, level + 1);
			}
			// An else block is always emitted, even when it is empty or IFFALSE is absent.
			indent(out, level).append("} else {").append(NEW_LINE);
			Element ifFalse = step.getChild(IFFALSE);
			if (ifFalse != null) {
				parseStep(ifFalse, out, level + 1);
			}
			indent(out, level).append("}").append(NEW_LINE);
		} else if (WHILE.equals(name)) {
			indent(out, level).append("while (").append(condition(step, RulesMessages.ERROR_WHILE_CONDITION)).append(") {").append(NEW_LINE);
			// Every iteration starts with the generated class's checkInterrupt() call, before the
			// body steps.
			indent(out, level + 1).append("checkInterrupt();").append(NEW_LINE);
			for (Object o : step.getChildren()) {
				Element child = (Element) o;
				if (!CONDITION.equals(child.getName())) {
					parseStep(child, out, level + 1);
				}
			}
			indent(out, level).append("}").append(NEW_LINE);
		} else if (RULERETURN.equals(name)) {
			String value = step.getChildren().isEmpty() ? "Variant.VARIANT_NULL" : onlyExpression(step);
			// A bare return would make the statements that follow, such as the final return of
			// run, unreachable, which javac rejects; if (true) keeps them compilable.
			indent(out, level).append("if (true) return ").append(value).append(";").append(NEW_LINE);
		} else {
			// Any other step is emitted as an expression statement; unknown element names make
			// parseExpression throw.
			indent(out, level).append(parseExpression(step)).append(";").append(NEW_LINE);
		}
	}

	private String condition(Element step, String missingMessage) throws Exception {
		Element condition = step.getChild(CONDITION);
		// A missing CONDITION, or one with no children, stops compilation with the message passed
		// in; only the first child is used as the condition.
		if (condition == null || condition.getChildren().isEmpty()) {
			throw new WFRRuleException(missingMessage, ruleName);
		}
		return "(" + onlyExpression(condition) + ").getBoolean()";
	}

	private String onlyExpression(Element parent) throws Exception {
		List<?> children = parent.getChildren();
		// Only the first child counts, and a missing child is reported as a missing parameter.
		if (children.isEmpty()) {
			throw new WFRRuleException(RulesMessages.ERROR_PARAMETER_NOT_FOUND, ruleName);
		}
		return parseExpression((Element) children.get(0));
	}

	/**
	 * Java expression (of type Variant) of a rule expression element.
	 */
	private String parseExpression(Element e) throws Exception {
		String name = e.getName();
		if (VAR.equals(name) || VARIABLE.equals(name) || PARAM.equals(name)) {
			return reference(e);
		}
		if (CONSTANT.equals(name)) {
			return constant(e);
		}
		if (CALLRULE.equals(name)) {
			String arguments = arguments(e);
			// developmentMode is written as source text, so it is resolved in the generated class,
			// not taken from this compiler's field.
			return "callRule(this, " + javaString(e.getAttributeValue(NAME)) + ", developmentMode"
					+ (arguments.length() > 0 ? ", " + arguments : "") + ")";
		}
		if (FUNCTION.equals(name) || ACTION.equals(name)) {
			return functionCall(e, e.getAttributeValue(NAME), null);
		}
		// SQL and COMMAND elements are both compiled as statements by sql().
		if (SQL.equals(name) || COMMAND.equals(name)) {
			return sql(e);
		}
		// The element name is appended to the message text so that the unknown tag is visible.
		throw new WFRRuleException(RulesMessages.ERROR_UNKNOWN_TYPE + " (" + name + ")", ruleName);
	}

	/**
	 * Call of a function with the Java arguments <code>args</code> (the expression children of
	 * <code>e</code> when null).
	 */
	private String functionCall(Element e, String function, String args) throws Exception {
		// When args is given, the element is never read, so e may be null.
		String arguments = args != null ? args : arguments(e);
		// The catalogue is checked first, so a catalogued Java function hides an Act activity or
		// WFRRule method with the same name. The lookup works only after compileJavaFunctions has
		// filled the compiled map; before that, getJavaMethod finds nothing. For system code
		// "Sis", the package is "sis", giving sis.FlowFunctions.callName(args).
		FlowMethodsManager methods = sys == null ? null : sys.getFlowMethodsManager();
		FlowMethod method = methods == null ? null : methods.getJavaMethod(function);
		if (method != null) {
			return methods.getJavaFunctionsClassName() + "." + method.getCallName() + "(" + arguments + ")";
		}
		// Activities always receive the rule's manager, connection, client and fields ahead of the
		// rule's own arguments.
		if (function.startsWith("Act")) {
			return "WFRRuleActivities." + function + "(manager, connection, client, fields"
					+ (arguments.length() > 0 ? ", " + arguments : "") + ")";
		}
		// Otherwise the name is emitted as a plain method call inside the generated WFRRule
		// subclass.
		return function + "(" + arguments + ")";
	}

	/** "a, b" for the expression children of <code>e</code>. */
	private String arguments(Element e) throws Exception {
		// No children give an empty string, which the callers test so that no dangling comma is
		// emitted.
		StringBuilder sb = new StringBuilder();
		for (Object o : e.getChildren()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(parseExpression((Element) o));
		}
		return sb.toString();
	}

	private String reference(Element e) throws Exception {
		String name = e.getAttributeValue(NAME);
		// Variables are searched before inputs, so a variable named like an input takes its place
		// in the generated code.
		int index = variableNames.indexOf(name);
		if (index >= 0) {
			return "currentVariables[" + index + "]";
		}
		index = inputNames.indexOf(name);
		if (index >= 0) {
			return "currentInputs[" + index + "]";
		}
		throw new WFRRuleException(ExceptionMessage.ERROR_RULE_VARIABLE_NOT_FOUND, name, new Object[] { ruleName });
	}

	private String constant(Element e) {
		String value = e.getText();
		// A NULL attribute equal to "true" in any letter case, or missing or empty text, gives
		// VARIANT_NULL.
		if (Boolean.valueOf(e.getAttributeValue(NULL)) || value == null || value.length() == 0) {
			return "Variant.VARIANT_NULL";
		}
		// TYPE is mapped to a WFRRuleType constant by get(); the value itself is always passed as
		// a string literal.
		return "new Variant(WFRRuleType." + WFRRuleType.get(e.getAttributeValue(TYPE)).name() + ", " + javaString(value) + ")";
	}

	private String sql(Element e) throws Exception {
		// TYPE is normalised to an upper-case token, so "insert " becomes INSERT and "Select"
		// becomes SELECT.
		String type = RulesFunctions.reduceVariable(e.getAttributeValue(TYPE), true);
		List<String> variables = new ArrayList<String>();
		StringBuilder sql = new StringBuilder();
		// Write statements use sqlExecute, which returns the update count; only SELECT switches to
		// sqlQuery.
		String helper = "sqlExecute";
		if (INSERT.equals(type)) {
			parseSQLInsert(e, variables, type, sql);
		} else if (UPDATE.equals(type)) {
			parseSQLUpdate(e, variables, type, sql);
		} else if (DELETE.equals(type)) {
			parseSQLDelete(e, variables, type, sql);
		} else if (SELECT.equals(type)) {
			helper = "sqlQuery";
			sql.append("SELECT ");
			List<?> fields = e.getChildren(SQLFIELD);
			for (int i = 0; i < fields.size(); i++) {
				if (i > 0) {
					sql.append(", ");
				}
				// Select fields are parsed with a null expression type.
				parseSQLItem((Element) fields.get(i), variables, type, null, sql);
			}
			// The TABLE text is trimmed and inserted into the SQL as is.
			sql.append(" FROM ").append(e.getChildTextTrim(TABLE));
			Element restrictions = e.getChild(RESTRICTIONS);
			if (restrictions != null) {
				sql.append(" WHERE ");
				parseCompose(restrictions, variables, type, null, sql);
			}
		} else {
			// gerarMensagemErro always throws, so an unknown type never sets usesSQL.
			gerarMensagemErro(e, ExceptionMessage.ERROR_SQL_FUNCTION_NOT_IMPLEMENTED);
		}
		usesSQL = true;
		// The SQL becomes a Java literal followed by each collected value, which matches the ?
		// marks one to one and in order.
		StringBuilder call = new StringBuilder(helper).append("(").append(javaString(sql.toString()));
		for (String v : variables) {
			call.append(", ").append(v);
		}
		return call.append(")").toString();
	}

	/**
	 * sqlQuery does not close its statement and adds the ResultSet to openedResultSetList before
	 * wrapping it; sqlExecute closes its statement in finally and returns the update count as a
	 * Long Variant.
	 */
	private void sqlHelpers(StringBuilder out) {
		out.append(NEW_LINE);
		out.append(TAB).append("private Variant sqlQuery(String sql, Variant... values) throws Exception {").append(NEW_LINE);
		out.append(TAB).append(TAB).append("java.sql.PreparedStatement st = connection.getPreparedStatement(sql);").append(NEW_LINE);
		out.append(TAB).append(TAB).append("wfr.util.Functions.setStatementParams(java.util.Arrays.asList(values), st);").append(NEW_LINE);
		out.append(TAB).append(TAB).append("java.sql.ResultSet rs = st.executeQuery();").append(NEW_LINE);
		out.append(TAB).append(TAB).append("openedResultSetList.add(rs);").append(NEW_LINE);
		out.append(TAB).append(TAB).append("return VariantPool.get(rs);").append(NEW_LINE);
		out.append(TAB).append("}").append(NEW_LINE).append(NEW_LINE);
		out.append(TAB).append("private Variant sqlExecute(String sql, Variant... values) throws Exception {").append(NEW_LINE);
		out.append(TAB).append(TAB).append("java.sql.PreparedStatement st = connection.getPreparedStatement(sql);").append(NEW_LINE);
		out.append(TAB).append(TAB).append("try {").append(NEW_LINE);
		out.append(TAB).append(TAB).append(TAB).append("wfr.util.Functions.setStatementParams(java.util.Arrays.asList(values), st);").append(NEW_LINE);
		out.append(TAB).append(TAB).append(TAB).append("return VariantPool.get(Long.valueOf(st.executeUpdate()));").append(NEW_LINE);
		out.append(TAB).append(TAB).append("} finally {").append(NEW_LINE);
		out.append(TAB).append(TAB).append(TAB).append("DBConnection.closeObject(st);").append(NEW_LINE);
		out.append(TAB).append(TAB).append("}").append(NEW_LINE);
		out.append(TAB).append("}").append(NEW_LINE);
	}

	private void header(StringBuilder out, String packageName, String className) {
		// An empty package name puts the class in the default package, with no package line.
		if (packageName.length() > 0) {
			out.append("package ").append(packageName).append(";").append(NEW_LINE).append(NEW_LINE);
		}
		out.append("import wfr.database.DBConnection;").append(NEW_LINE);
		out.append("import wfr.rules.*;").append(NEW_LINE);
		out.append("import wfr.sys.WFRFormData;").append(NEW_LINE).append(NEW_LINE);
		out.append("public class ").append(className).append(" extends WFRRule {").append(NEW_LINE).append(NEW_LINE);
		out.append(TAB).append("@SuppressWarnings(\"deprecation\")").append(NEW_LINE);
		out.append(TAB).append("public ").append(className).append("() {").append(NEW_LINE);
		out.append(TAB).append(TAB).append("super();").append(NEW_LINE);
		// Both generated constructors call init(), so the name arrays and metaData are set
		// whichever one creates the rule.
		out.append(TAB).append(TAB).append("init();").append(NEW_LINE);
		out.append(TAB).append("}").append(NEW_LINE).append(NEW_LINE);
		out.append(TAB).append("public ").append(className)
				.append("(WFRRuleManager manager, DBConnection connection, WFRRuleClient client, WFRFormData fields) {").append(NEW_LINE);
		out.append(TAB).append(TAB).append("super(manager, connection, client, fields);").append(NEW_LINE);
		out.append(TAB).append(TAB).append("init();").append(NEW_LINE);
		out.append(TAB).append("}").append(NEW_LINE).append(NEW_LINE);
	}

	private static String packageName(String filePackage, String rulePackage) {
		// ("a.b", "rules") gives a.b.rules, (null, "r") gives r, and ("a", "") gives a.
		String p = filePackage == null ? "" : filePackage;
		if (rulePackage != null && rulePackage.length() > 0) {
			p = p.length() > 0 ? p + "." + rulePackage : rulePackage;
		}
		return p;
	}

	static StringBuilder indent(StringBuilder out, int level) {
		for (int i = 0; i < level; i++) {
			out.append(TAB);
		}
		return out;
	}

	/**
	 * Each name becomes a quoted literal; a null name becomes the literal null.
	 */
	private static String stringList(List<String> values) {
		StringBuilder sb = new StringBuilder();
		for (String v : values) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(javaString(v));
		}
		return sb.toString();
	}

	/**
	 * Joined with a bare comma and no quoting, in list order.
	 */
	private static String join(List<String> values) {
		StringBuilder sb = new StringBuilder();
		for (String v : values) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(v);
		}
		return sb.toString();
	}

	/**
	 * A Java string literal for <code>s</code> (null gives <code>null</code>).
	 */
	static String javaString(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c == '\r') {
				sb.append("\\r");
			} else if (c == '\t') {
				sb.append("\\t");
			} else if (c < 32 || c > 126) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
