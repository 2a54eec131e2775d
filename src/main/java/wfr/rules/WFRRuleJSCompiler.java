/*
 * Translates a rule's flow-chart XML into the source text of one JavaScript function.
 * getJsFunction resets the per-call state (the rule name used in error messages and the list of
 * declared names), writes the signature from the parameters and one var line per variable, then
 * hands every remaining top-level step to step. step recurses into activities, decisions and
 * loops, and renders values through only, expression and arguments. reference accepts only names
 * already in the names list, so all parameters and variables are collected before any step is
 * emitted.
 */
package wfr.rules;

import static wfr.rules.WFRRuleCompilerAb.indent;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRRuleException;

/**
 * Compiles a client-side rule into a JavaScript function named after the rule
 * ({@link Rule#getNome()}), reading the same flow chart as {@link WFRRuleCompilerAb}: inputs become
 * the function's arguments, variables its local variables; functions are called by name (the
 * system's JavaScript functions file defines the catalogue ones) and sub-rules by their reduced
 * name. SQL has no client-side form.
 */
public class WFRRuleJSCompiler implements RulesConstants {

	private final WFRSystem sys;

	private String ruleName;

	private List<String> names;

	public WFRRuleJSCompiler(WFRSystem sys) {
		this.sys = sys;
	}

	public String getJsFunction(Rule rule) throws Exception {
		Element root = rule.getRoot();
		// The original name appears only in exception messages, while the generated function is
		// named from getNome.
		ruleName = rule.getNomeOriginal();
		// Reset on every call, so one compiler instance can translate several rules in turn.
		names = new ArrayList<String>();
		List<String> args = new ArrayList<String>();
		Element params = root.getChild(PARAMS);
		if (params != null) {
			for (Object o : params.getChildren(PARAM)) {
				String name = ((Element) o).getAttributeValue(NAME);
				names.add(name);
				// jsName adds a "v" prefix to the reduced name, so a declaration and every later
				// reference produce the same identifier.
				args.add(jsName(name));
			}
		}
		StringBuilder out = new StringBuilder();
		out.append("function ").append(rule.getNome()).append("(");
		for (int i = 0; i < args.size(); i++) {
			out.append(i > 0 ? ", " : "").append(args.get(i));
		}
		out.append(") {").append(NEW_LINE);
		// An empty variable, or one with its null attribute set, starts as null (see constant).
		for (Object o : root.getChildren(VARIABLE)) {
			Element v = (Element) o;
			names.add(v.getAttributeValue(NAME));
			out.append(TAB).append("var ").append(jsName(v.getAttributeValue(NAME))).append(" = ")
					.append(constant(v)).append(";").append(NEW_LINE);
		}
		// Declarations and descriptive elements are skipped here because they are either already
		// emitted or not executable.
		for (Object o : root.getChildren()) {
			Element step = (Element) o;
			String name = step.getName();
			if (!PARAMS.equals(name) && !VARIABLE.equals(name) && !DECLARERETURN.equals(name)
					&& !DESCRIPTION.equals(name) && !AUTHOR.equals(name) && !REMARK.equals(name)
					&& !HEADER.equals(name)) {
				step(step, out, 1);
			}
		}
		// This fallback is reached only when no return step ran, so the function still yields
		// null.
		out.append(TAB).append("return null;").append(NEW_LINE);
		out.append("}").append(NEW_LINE);
		return out.toString();
	}

	private void step(Element step, StringBuilder out, int level) throws Exception {
		String name = step.getName();
		// Containers open no block, so their children keep the caller's indent level.
		if (ACTIVITY.equals(name) || IFTRUE.equals(name) || IFFALSE.equals(name)) {
			for (Object o : step.getChildren()) {
				step((Element) o, out, level);
			}
		} else if (DEFINE.equals(name)) {
			indent(out, level).append(reference(step)).append(" = ").append(only(step)).append(";").append(NEW_LINE);
		} else if (DECISION.equals(name)) {
			indent(out, level).append("if (").append(condition(step, RulesMessages.ERROR_IF_CONDITION)).append(") {").append(NEW_LINE);
			if (step.getChild(IFTRUE) != null) {
				step(step.getChild(IFTRUE), out, level + 1);
			}
			// The else block is written even when there is no false branch; it is then left empty.
			indent(out, level).append("} else {").append(NEW_LINE);
			if (step.getChild(IFFALSE) != null) {
				step(step.getChild(IFFALSE), out, level + 1);
			}
			indent(out, level).append("}").append(NEW_LINE);
		} else if (WHILE.equals(name)) {
			indent(out, level).append("while (").append(condition(step, RulesMessages.ERROR_WHILE_CONDITION)).append(") {").append(NEW_LINE);
			// Every child except the condition becomes the loop body, in document order.
			for (Object o : step.getChildren()) {
				if (!CONDITION.equals(((Element) o).getName())) {
					step((Element) o, out, level + 1);
				}
			}
			indent(out, level).append("}").append(NEW_LINE);
		} else if (RULERETURN.equals(name)) {
			indent(out, level).append("return ").append(step.getChildren().isEmpty() ? "null" : only(step))
					.append(";").append(NEW_LINE);
		} else {
			// Any other step, such as a function, action or sub-rule call, becomes an expression
			// statement; an unknown element kind throws in expression.
			indent(out, level).append(expression(step)).append(";").append(NEW_LINE);
		}
	}

	private String condition(Element step, String missingMessage) throws Exception {
		Element condition = step.getChild(CONDITION);
		if (condition == null || condition.getChildren().isEmpty()) {
			throw new WFRRuleException(missingMessage, ruleName);
		}
		return only(condition);
	}

	private String only(Element parent) throws Exception {
		if (parent.getChildren().isEmpty()) {
			throw new WFRRuleException(RulesMessages.ERROR_PARAMETER_NOT_FOUND, ruleName);
		}
		// Only the first child is used, and any further children are ignored.
		return expression((Element) parent.getChildren().get(0));
	}

	private String expression(Element e) throws Exception {
		String name = e.getName();
		if (VAR.equals(name) || VARIABLE.equals(name) || PARAM.equals(name)) {
			return reference(e);
		}
		if (CONSTANT.equals(name)) {
			return constant(e);
		}
		if (CALLRULE.equals(name)) {
			// A sub-rule is called by its reduced name without the "v" prefix, matching the name
			// of its own generated function.
			return RulesFunctions.reduceVariable(e.getAttributeValue(NAME)) + "(" + arguments(e) + ")";
		}
		if (FUNCTION.equals(name) || ACTION.equals(name)) {
			return e.getAttributeValue(NAME) + "(" + arguments(e) + ")";
		}
		throw new WFRRuleException(RulesMessages.ERROR_UNKNOWN_TYPE + " (" + name + ")", ruleName);
	}

	private String arguments(Element e) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Object o : e.getChildren()) {
			sb.append(sb.length() > 0 ? ", " : "").append(expression((Element) o));
		}
		return sb.toString();
	}

	private String reference(Element e) throws Exception {
		String name = e.getAttributeValue(NAME);
		if (!names.contains(name)) {
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_VARIABLE_NOT_FOUND, name, new Object[] { ruleName });
		}
		return jsName(name);
	}

	private static String jsName(String name) {
		return "v" + RulesFunctions.reduceVariable(name);
	}

	private static String constant(Element e) {
		String value = e.getText();
		// A null attribute of "true" wins over any text, and empty text also compiles to null.
		if (Boolean.valueOf(e.getAttributeValue(NULL)) || value == null || value.length() == 0) {
			return "null";
		}
		WFRRuleType type = WFRRuleType.get(e.getAttributeValue(TYPE));
		if (type == WFRRuleType.LONG || type == WFRRuleType.DOUBLE) {
			try {
				// The value is normalised through Double, and a trailing ".0" is dropped: "42"
				// becomes "42.0" and then "42", while "3.50" becomes "3.5". Text that does not
				// parse falls through to a string literal.
				return String.valueOf(Double.valueOf(value.trim())).replaceAll("\\.0$", "");
			} catch (NumberFormatException ex) {
				// not a number: kept as text
			}
		}
		if (type == WFRRuleType.BOOLEAN) {
			// Boolean.valueOf yields true only for "true" in any letter case, so every other text
			// compiles to false.
			return String.valueOf(Boolean.valueOf(value.trim()));
		}
		// a Java string literal is a JavaScript one too
		return WFRRuleCompilerAb.javaString(value);
	}
}
