/*
 * Checks which element class HTMLElementFactory.getInstance builds for each component kind, using
 * MemoryForm, a form whose components the test adds. Every element constructor is expected to
 * reach HTMLElement's constructor and fail there with NumberFormatException. The mapping is
 * therefore proven from the stack trace rather than from a returned object. Kind 'B' gives null.
 */
package wfr.sys.HTMLInterface;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WebrunProperties;
import wfr.database.DBConnection;

public class HTMLElementFactoryTest {

	/** A form held in memory: its components are the ones the test adds. */
	static class MemoryForm extends WFRForm {
		private static final long serialVersionUID = 1L;

		/**
		 * Makes a component of the given kind with one property and adds it to ownComponents, the
		 * list that createComponentsList returns, so the form sees it.
		 */
		WFRComponent add(char kind, ComponentProperty p, String v) throws Exception {
			Map<ComponentProperty, String> props = new HashMap<ComponentProperty, String>();
			props.put(p, v);
			WFRComponent c = new WFRComponent(this, props, kind);
			ownComponents.add(c);
			return c;
		}

		/**
		 * Does nothing, so no database is needed.
		 */
		protected void updateLog(boolean updated, DBConnection db) {
		}

		protected List<WFRComponent> createComponentsList() {
			return ownComponents;
		}

		protected WebrunProperties createFormProperties() {
			return new WebrunProperties();
		}
	}

	/**
	 * Each kind gets its element class; every element constructor stops in
	 * HTMLElement's, where the tab order is read from a hidden (empty) number:
	 * a chart ('A') draws nothing.
	 */
	@Test
	public void eachKindBuildsItsElementUntilTheHiddenTabIndex() throws Exception {
		MemoryForm form = new MemoryForm();
		Object[][] kinds = { { 'E', HTMLEdit.class }, { 'C', HTMLComboBox.class }, { 'K', HTMLLookup.class },
				{ 'M', HTMLMemo.class }, { 'H', HTMLCheckbox.class }, { 'R', HTMLRadioGroup.class },
				{ 'U', HTMLDualList.class }, { 'D', HTMLDetailPanel.class }, { 'G', HTMLGrid.class },
				{ 'Z', HTMLHidden.class }, { 'N', HTMLTreeview.class } };
		// The chart and the serie are made with their own properties, SERIES and NOME, rather than
		// the CAMPO given to the other kinds.
		WFRComponent chart = form.add('A', ComponentProperty.SERIES, "S1");
		WFRComponent serie = form.add('X', ComponentProperty.NOME, "S1");
		PrintWriter out = new PrintWriter(new StringWriter());
		for (Object[] k : kinds) {
			WFRComponent c = form.add((Character) k[0], ComponentProperty.CAMPO, "F");
			assertStopsInConstructorOf((Class<?>) k[1], c, out);
		}
		assertStopsInConstructorOf(HTMLChart.class, chart, out);
		assertStopsInConstructorOf(HTMLSerie.class, serie, out);
		// Kind 'B' has no element class, so the factory returns null without throwing.
		assertNull(HTMLElementFactory.getInstance(null, null, form.add('B', ComponentProperty.NOME, "B1"), null, null, out));
	}

	/**
	 * Passes only when the trace holds both the expected class's constructor and HTMLElement's.
	 * That shows the factory picked that class and its constructor reached the base one.
	 */
	private static void assertStopsInConstructorOf(Class<?> type, WFRComponent c, PrintWriter out) throws Exception {
		try {
			HTMLElementFactory.getInstance(null, null, c, null, null, out);
			fail("the tab order of HTMLElement is read from a hidden string; " + type.getSimpleName() + " got past it");
		} catch (NumberFormatException e) {
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			assertTrue(trace.toString(), trace.toString().contains(type.getName() + ".<init>"));
			assertTrue(trace.toString().contains(HTMLElement.class.getName() + ".<init>"));
		}
	}
}
