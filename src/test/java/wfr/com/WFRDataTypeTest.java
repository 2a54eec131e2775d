package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Types;

import org.junit.Test;

/**
 * A form's data types turn typed text into values (extractMask) and values into text (getMaskedValue).
 * Text to value works through the mask; value to text stops at WFRDataType.getVariant: isTime() tests a
 * hidden (empty) type-name prefix, so every type counts as a time and the text is read as a date
 * (Functions.toDate with an empty pattern gives null).
 */
public class WFRDataTypeTest {

	@Test
	public void typedTextBecomesTheValueWithoutTheMaskLiterals() throws Exception {
		WFRDataType type = new WFRDataType(1, "CPF", "", "000.000.000-00", null);
		assertEquals("12345678901", type.extractMask("000.000.000-00", "123.456.789-01"));
	}

	@Test
	public void numericTypeParsesTypedTextByItsNumberMask() throws Exception {
		WFRDataType type = new WFRDataType(2, "VALOR", "", "#,##0.00", null);
		type.setSQLType(Types.DECIMAL, 2, 10, 12, null);
		assertEquals(new BigDecimal("1234.50"), type.extractMask("#,##0.00", "1,234.50"));
		// a mask with an escape is not a number mask: the text is parsed as text
		assertEquals("1234", type.extractMask("\\N0000", "N1234"));
	}

	@Test
	public void valueToTextStopsAtTheHiddenTimePrefix() throws Exception {
		WFRDataType type = new WFRDataType(1, "CPF", "", "000.000.000-00", null);
		try {
			type.getMaskedValue("12345678901");
			fail("the value was masked");
		} catch (NullPointerException e) {
			assertEquals("wfr.com.WFRDataType", e.getStackTrace()[0].getClassName());
			assertEquals("getVariant", e.getStackTrace()[0].getMethodName());
		}
	}
}
