/*
 * Drives WFRRuleCompiler with rules written as XML flows; getFunction fills the Rule with
 * generated Java source. One test writes that source to a temporary folder and compiles it with
 * the platform's javac on the tests' class path. It then builds the class in a fresh class loader
 * and expects it to fail in WFRRule's static setup. Other tests check that a bad flow is refused
 * with the rule's name or with the missing-variable message. Further tests check that SQL in a
 * rule passes variables as query parameters and doubles apostrophes in text constants.
 */
package wfr.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.jdom.input.SAXBuilder;
import org.junit.Test;

import wfr.com.UnloadedTestSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRRuleException;
import wfr.sys.WFRFormData;

public class WFRRuleCompilerTest {

	/**
	 * Two integer inputs and a logical flag. Total gets A + B and is doubled when the flag is
	 * true, then returned; for 3, 4 and true that gives 14.
	 */
	private static final String SUM_RULE = "<FLUXO>"
			+ "<PARAMS><PARAM NAME=\"Valor A\" TYPE=\"Inteiro\"/><PARAM NAME=\"Valor B\" TYPE=\"Inteiro\"/>"
			+ "<PARAM NAME=\"Dobrar\" TYPE=\"L\u00f3gico\"/></PARAMS>"
			+ "<VARIABLE NAME=\"Total\" TYPE=\"Inteiro\">0</VARIABLE>"
			+ "<DECLARERETURN TYPE=\"Inteiro\"/>"
			+ "<ACTIVITY><DEFINE NAME=\"Total\"><FUNCTION NAME=\"oprAddLong\"><VAR NAME=\"Valor A\"/><VAR NAME=\"Valor B\"/></FUNCTION></DEFINE></ACTIVITY>"
			+ "<DECISION><CONDITION><VAR NAME=\"Dobrar\"/></CONDITION>"
			+ "<IFTRUE><DEFINE NAME=\"Total\"><FUNCTION NAME=\"oprMultiplyLong\"><VAR NAME=\"Total\"/><CONSTANT TYPE=\"Inteiro\">2</CONSTANT></FUNCTION></DEFINE></IFTRUE>"
			+ "</DECISION>"
			+ "<RULERETURN><VAR NAME=\"Total\"/></RULERETURN>"
			+ "</FLUXO>";

	/**
	 * The class name comes from reduceVariable; the compile test expects 'Soma de valores' to
	 * become SomaDeValores.
	 */
	private static Rule rule(String name, String xml) throws Exception {
		Rule rule = new Rule();
		rule.setNomeOriginal(name);
		rule.setNome(RulesFunctions.reduceVariable(name));
		rule.setRoot(new SAXBuilder().build(new StringReader(xml)).getRootElement());
		return rule;
	}

	/**
	 * The rule's XML becomes Java source that compiles; the compiled rule then stops before it
	 * runs, where every rule does (see {@link WFRRuleTest#assertStopsBeforeTheRuleRuns}).
	 */
	@Test
	public void ruleXmlBecomesARuleClassThatCompilesAndStopsBeforeItRuns() throws Exception {
		UnloadedTestSystem sys = new UnloadedTestSystem("TST");
		Rule rule = rule("Soma de valores", SUM_RULE);
		// The rule is generated into package tst, and its source is then read from
		// rule.getFunction().
		new WFRRuleCompiler(sys, false).getFunction(rule, "tst", "");

		// The source goes under tst/ so that its path matches the package javac compiles it into.
		File dir = Files.createTempDirectory("rules").toFile();
		File source = new File(dir, "tst/SomaDeValores.java");
		source.getParentFile().mkdirs();
		Files.write(source.toPath(), rule.getFunction().getBytes("UTF-8"));
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		// The class path is the wfr.cp property if set, else Surefire's test class path, else the
		// JVM's own.
		String cp = System.getProperty("wfr.cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
		// javac.run returns 0 on success. The generated source is the assertion message, so a
		// failed compile shows it.
		assertEquals(rule.getFunction(), 0, javac.run(null, null, null, "-nowarn", "-cp", cp, "-d", dir.getPath(), source.getPath()));

		// The compiled class is loaded from the temporary folder in a separate loader, so WFRRule
		// is set up afresh there.
		WFRRuleTest.assertStopsBeforeTheRuleRuns(
				WFRRuleTest.thrownInNewLoader(WFRRuleCompilerTest.class, "makeSumRule", dir.toURI().toURL()));
	}

	/** Makes the compiled rule tst.SomaDeValores, as its system's rule manager does. */
	public static void makeSumRule() throws Exception {
		UnloadedTestSystem sys = new UnloadedTestSystem("TST");
		// With initialize false the class is only looked up; building it with the four-argument
		// constructor is what runs WFRRule's static setup.
		Class.forName("tst.SomaDeValores", false, WFRRuleCompilerTest.class.getClassLoader())
				.getConstructor(WFRRuleManager.class, DBConnection.class, WFRRuleClient.class, WFRFormData.class)
				.newInstance(new WFRRuleManager(sys), null, new WFRRuleClient(sys, null, new PrintWriter(new StringWriter())), new WFRFormData());
	}

	@Test
	public void aFlowWithoutConditionOrWithAnUndeclaredNameIsRefused() throws Exception {
		WFRRuleCompiler compiler = new WFRRuleCompiler(new UnloadedTestSystem("TST"), false);
		try {
			// A DECISION whose only child is IFTRUE has no CONDITION, and the error names the rule
			// by its display name.
			compiler.getFunction(rule("Sem condicao", "<FLUXO><DECISION><IFTRUE/></DECISION></FLUXO>"), "tst", "");
			fail("a decision needs a condition");
		} catch (WFRRuleException e) {
			assertEquals("Sem condicao", e.getRuleName());
		}
		try {
			// X is used but is never declared as a parameter or variable.
			compiler.getFunction(rule("Sem variavel", "<FLUXO><RULERETURN><VAR NAME=\"X\"/></RULERETURN></FLUXO>"), "tst", "");
			fail("X is not declared");
		} catch (WFRRuleException e) {
			assertSame(ExceptionMessage.ERROR_RULE_VARIABLE_NOT_FOUND, e.getLabelMessage());
		}
	}

	@Test
	public void sqlOfARuleTakesItsValuesAsParameters() throws Exception {
		Rule rule = rule("Busca", "<FLUXO><PARAMS><PARAM NAME=\"Id\" TYPE=\"Inteiro\"/></PARAMS>"
				+ "<RULERETURN><SQL TYPE=\"SELECT\"><SQLFIELD NAME=\"NAME\"/><TABLE>T</TABLE>"
				+ "<RESTRICTIONS><COMPARE TYPE=\"SOEqual\"><SQLFIELD NAME=\"ID\"/><VAR NAME=\"Id\"/></COMPARE></RESTRICTIONS>"
				+ "</SQL></RULERETURN></FLUXO>");
		new WFRRuleCompiler(new UnloadedTestSystem("TST"), false).getFunction(rule, "tst", "");
		// Id is the first input, so the comparison becomes a ? bound to currentInputs[0] rather
		// than a value written into the SQL text.
		assertTrue(rule.getFunction(), rule.getFunction().contains("sqlQuery(\"SELECT NAME FROM T WHERE ID=?\", currentInputs[0])"));
	}

	/** The text constant's quotes are hidden strings (empty): the SQL shows only the text, its apostrophe doubled. */
	@Test
	public void anApostropheInATextConstantOfTheSqlIsDoubled() throws Exception {
		Rule rule = rule("Busca nome", "<FLUXO><RULERETURN><SQL TYPE=\"SELECT\"><SQLFIELD NAME=\"ID\"/><TABLE>T</TABLE>"
				+ "<RESTRICTIONS><COMPARE TYPE=\"SOEqual\"><SQLFIELD NAME=\"NAME\"/><SQLCONSTANT TYPE=\"Letras\">O'Brien</SQLCONSTANT></COMPARE></RESTRICTIONS>"
				+ "</SQL></RULERETURN></FLUXO>");
		new WFRRuleCompiler(new UnloadedTestSystem("TST"), false).getFunction(rule, "tst", "");
		// The constant is written into the SQL text itself, so O'Brien appears with its apostrophe
		// doubled.
		assertTrue(rule.getFunction(), rule.getFunction().contains("sqlQuery(\"SELECT ID FROM T WHERE NAME=O''Brien\")"));
	}
}
