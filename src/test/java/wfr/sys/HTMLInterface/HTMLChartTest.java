package wfr.sys.HTMLInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import wfr.com.WFRComponent;

public class HTMLChartTest {

	/**
	 * Job: a chart component draws its series into an image file (innerHTML,
	 * generateChart, then the JPEG export). The page makes its element through
	 * HTMLElementFactory; it stops at its start, in HTMLElement's constructor,
	 * where the tab order is read from a hidden (empty) number: nothing is drawn
	 * and nothing is written to the page.
	 */
	@Test
	public void chartStopsAtTheHiddenTabIndexBeforeDrawing() throws Exception {
		HTMLElementFactoryTest.MemoryForm form = new HTMLElementFactoryTest.MemoryForm();
		WFRComponent chart = form.add('A', ComponentProperty.SERIES, "S");
		chart.setProperty(ComponentProperty.TAMANHO, "300");
		chart.setProperty(ComponentProperty.ALTURA, "200");
		chart.setProperty(ComponentProperty.COR, "16777215");
		chart.setProperty(ComponentProperty.COR_LEGENDA, "16777215");
		WFRComponent serie = form.add('X', ComponentProperty.NOME, "S");
		serie.setProperty(ComponentProperty.TIPO_GRAFICO, String.valueOf(HTMLChart.BAR_CHART));
		serie.setProperty(ComponentProperty.ORIGEM_DADOS, String.valueOf(HTMLSerie.RESULTSET));
		serie.setProperty(ComponentProperty.SQL, "select 'a' as L, 3 as V");
		serie.setProperty(ComponentProperty.CAMPO_ETIQUETA, "L");
		serie.setProperty(ComponentProperty.CAMPO_VALOR_Y, "V");
		serie.setProperty(ComponentProperty.DISPOSICAO, "1");
		StringWriter page = new StringWriter();
		try {
			HTMLElementFactory.getInstance(null, null, chart, null, null, new PrintWriter(page)).innerHTML(null, "");
			fail("the chart got past the hidden tab order of HTMLElement");
		} catch (NumberFormatException e) {
			StackTraceElement[] at = e.getStackTrace();
			int i = 0;
			while (!at[i].getClassName().equals(HTMLElement.class.getName())) {
				i++;
			}
			assertEquals("<init>", at[i].getMethodName());
			assertEquals(HTMLChart.class.getName(), at[i + 1].getClassName());
			assertEquals("<init>", at[i + 1].getMethodName());
			assertEquals(HTMLElementFactory.class.getName(), at[i + 2].getClassName());
		}
		assertEquals("", page.toString());
	}
}
