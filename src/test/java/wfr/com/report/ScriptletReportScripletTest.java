/*
 * Runs ScriptletReportScriplet inside real JasperReports fills built from inline JRXML. A proxy
 * over an in-memory H2 connection records every Statement the scriptlet creates. The static
 * connection field is shared between the test and ConnectedScriptlet, so it must be set before
 * fillRows runs. The last test swaps System.out to capture what main prints.
 */
package wfr.com.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JRScriptletException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import wfr.database.H2Database;

/**
 * ScriptletReportScriplet as the scriptlet of a JasperReports report, formatting values by masks
 * and querying values row by row, and its scratch main, whose masks are all hidden (empty), so it prints the values unformatted.
 */
public class ScriptletReportScripletTest {

	/**
	 * Builds one 300 by 20 text field at the given y. The expression sits in CDATA, so quotes and
	 * angle brackets in the Java code need no escaping.
	 */
	private static String field(int y, String expression) {
		return "<textField><reportElement x=\"0\" y=\"" + y + "\" width=\"300\" height=\"20\"/>"
				+ "<textFieldExpression><![CDATA[" + expression + "]]></textFieldExpression></textField>";
	}

	@Test
	public void formatsValuesAsTheReportScriptlet() throws Exception {
		// Casts the REPORT_SCRIPTLET parameter, which the fill sets to an instance of the report's
		// scriptletClass, so the expressions can call its mask methods.
		String s = "((wfr.com.report.ScriptletReportScriplet) $P{REPORT_SCRIPTLET})";
		String jrxml = "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"t\""
				+ " pageWidth=\"400\" pageHeight=\"200\" columnWidth=\"400\" leftMargin=\"0\" rightMargin=\"0\" topMargin=\"0\" bottomMargin=\"0\""
				+ " scriptletClass=\"wfr.com.report.ScriptletReportScriplet\"><title><band height=\"80\">"
				+ field(0, s + ".getDoubleMasked(Double.valueOf(1234.5), \"#,##0.00\")")
				+ field(20, s + ".getStringMasked(\"12345678901\", \"000.000.000-00\")")
				+ field(40, s + ".getDateMasked(java.sql.Date.valueOf(\"2024-02-03\"), \"dd/MM/yyyy\")")
				+ field(60, s + ".getIntegerMasked(Integer.valueOf(42), \"0000\")")
				+ "</band></title></jasperReport>";
		JasperReport report = JasperCompileManager.compileReport(new ByteArrayInputStream(jrxml.getBytes("UTF-8")));
		JasperPrint print = JasperFillManager.fillReport(report, new HashMap<String, Object>(), new JREmptyDataSource(1));
		List<String> texts = new ArrayList<String>();
		for (JRPrintPage page : print.getPages()) {
			for (JRPrintElement el : page.getElements()) {
				texts.add(((JRPrintText) el).getFullText());
			}
		}
		// 1234.5 with #,##0.00 gives 1,234.50. The eleven digits fill 000.000.000-00. 2024-02-03
		// as dd/MM/yyyy gives 03/02/2024. 42 with 0000 is padded to 0042.
		assertEquals("[1,234.50, 123.456.789-01, 03/02/2024, 0042]", texts.toString());
	}

	@Test
	public void queryValueStopsAtTheHiddenConnectionParameter() throws Exception {
		String jrxml = "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"q\""
				+ " scriptletClass=\"wfr.com.report.ScriptletReportScriplet\"><title><band height=\"20\">"
				+ field(0, "((wfr.com.report.ScriptletReportScriplet) $P{REPORT_SCRIPTLET}).getString(\"SELECT 1 AS X\", \"X\")")
				+ "</band></title></jasperReport>";
		JasperReport report = JasperCompileManager.compileReport(new ByteArrayInputStream(jrxml.getBytes("UTF-8")));
		try {
			JasperFillManager.fillReport(report, new HashMap<String, Object>(), new JREmptyDataSource(1));
			fail("the query ran without a connection");
		} catch (Exception e) {
			Throwable t = e;
			// The engine wraps scriptlet errors, so this walks the cause chain to the
			// JRScriptletException. If there is none, it stops at the root, and the assert then
			// prints that root.
			while (t.getCause() != null && !(t instanceof JRScriptletException)) {
				t = t.getCause();
			}
			assertTrue(String.valueOf(t), t instanceof JRScriptletException);
		}
	}

	@Rule
	public H2Database db = new H2Database("scriptlet", "CREATE TABLE T (ID INT PRIMARY KEY, NAME VARCHAR(10), IMG BLOB)",
			"INSERT INTO T VALUES (1,'A',NULL),(2,'B',NULL),(3,'C',NULL)");

	/**
	 * Static, so every ConnectedScriptlet, including one made outside a fill, reads the connection
	 * this test set.
	 */
	static Connection connection;

	/** the scriptlet given the connection of the test for its connection parameter, whose name is hidden */
	public static class ConnectedScriptlet extends ScriptletReportScriplet {
		public Object getParameterValue(String name) throws JRScriptletException {
			// The connection parameter is looked up by an empty name, so that name gets the test's
			// connection; every other name goes to the normal lookup.
			return name.length() == 0 ? connection : super.getParameterValue(name);
		}
	}

	/** fills a report whose title shows the name of row 3 and whose rows show the name and the image of row 1, 2, 3 */
	private String fillRows() throws Exception {
		String s = "((wfr.com.report.ScriptletReportScriplet) $P{REPORT_SCRIPTLET})";
		String jrxml = "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"rows\""
				+ " scriptletClass=\"wfr.com.report.ScriptletReportScriplet\"><title><band height=\"20\">"
				+ field(0, s + ".getString(\"SELECT NAME FROM T WHERE ID = 3\", \"NAME\")") + "</band></title><detail><band height=\"20\">"
				+ field(0, s + ".getString(\"SELECT NAME FROM T WHERE ID = \" + $V{REPORT_COUNT}, \"NAME\")")
				+ "<image><reportElement x=\"300\" y=\"0\" width=\"20\" height=\"20\"/><imageExpression><![CDATA["
				+ s + ".getBinaryStream(\"SELECT IMG FROM T WHERE ID = \" + $V{REPORT_COUNT}, \"IMG\")]]></imageExpression></image>"
				+ "</band></detail></jasperReport>";
		JasperReport report = JasperCompileManager.compileReport(new ByteArrayInputStream(jrxml.getBytes("UTF-8")));
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// Passing the scriptlet as REPORT_SCRIPTLET makes the fill use this connected instance.
		parameters.put("REPORT_SCRIPTLET", new ConnectedScriptlet());
		// Three empty records give three detail rows, with REPORT_COUNT 1, 2 and 3, so the rows
		// query IDs 1 to 3 and the title queries ID 3.
		JasperPrint print = JasperFillManager.fillReport(report, parameters, new JREmptyDataSource(3));
		StringBuilder texts = new StringBuilder();
		for (JRPrintPage page : print.getPages()) {
			for (JRPrintElement el : page.getElements()) {
				// Image elements are skipped; the four names join as the title's C, then A, B and
				// C.
				if (el instanceof JRPrintText) {
					texts.append(((JRPrintText) el).getFullText());
				}
			}
		}
		return texts.toString();
	}

	/**
	 * Each fill queries anew (a change of the data shows in the next fill) and the statements of a
	 * row are closed when the next row is filled; a NULL binary column gives no stream.
	 */
	@Test
	public void queriedValuesAreFreshAndTheirStatementsClosedRowByRow() throws Exception {
		final List<Statement> statements = new ArrayList<Statement>();
		connection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// Forwards each call to the real H2 connection and keeps every Statement
						// it returns, so the test can count them and check which are closed.
						Object result = method.invoke(db.connection, args);
						if (result instanceof Statement) {
							statements.add((Statement) result);
						}
						return result;
					}
				});
		assertEquals("CABC", fillRows());
		// Seven statements come from one title query plus a name query and an image query for each
		// of three rows. The first five must be closed because each row's statements close when
		// the next row fills; only the last row's two are not checked.
		assertEquals(7, statements.size());
		for (Statement statement : statements.subList(0, 5)) {
			assertTrue(statement.isClosed());
		}
		// Changes row 3 outside the scriptlet; the next fill must show Z in both the title and the
		// third row, so no value is kept between fills.
		db.connection.createStatement().execute("UPDATE T SET NAME = 'Z' WHERE ID = 3");
		assertEquals("ZABZ", fillRows());
		assertNull(new ConnectedScriptlet().getBinaryStream("SELECT IMG FROM T WHERE ID = 1", "IMG"));
	}

	@Test
	public void mainPrintsItsValuesUnformatted() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			ScriptletReportScriplet.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String n = System.lineSeparator();
		// Two blank lines come first, then the number in Double.toString form and the date in ISO
		// form.
		assertEquals(n + n + "1.57777454454E8" + n + "1970-01-01" + n, out.toString());
	}
}
