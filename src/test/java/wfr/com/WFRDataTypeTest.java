package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Types;

import org.junit.Test;

/**
 * A form's data types turn typed text into values (extractMask) and values into text (getMaskedValue).
 * Both work through the mask. isTime() tests a hidden (empty) type-name prefix, so every type counts as a time:
 * value to text first tries to read the text as a date (Functions.toDate with an empty pattern gives null)
 * and then keeps it as text.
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
	public void valueToTextKeepsTextThatNoDatePatternReads() throws Exception {
		WFRDataType type = new WFRDataType(1, "CPF", "", "000.000.000-00", null);
		assertEquals("123.456.789-01", type.getMaskedValue("12345678901"));
		// upper-case markers past the end of a short value
		assertTrue(type.getMasked("ana", "UUUUUUUUUU", "").endsWith("ANA"));
	}
}
