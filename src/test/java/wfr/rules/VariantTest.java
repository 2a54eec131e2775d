/*
 * Checks Variant, the typed value of the rules. It covers text converted by a declared type,
 * comparisons between values of different types, and how VariantPool maps Java numbers. It also
 * covers conversion to general Java types and reading the content of CLOBs and BLOBs.
 */
package wfr.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import org.junit.Test;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRRuleException;

public class VariantTest {

	@Test
	public void textOfATypeIsConvertedAndABadNumberGivesTheConversionError() throws Exception {
		// Text is parsed into the declared type. A blank text declared as STRING counts as null.
		assertEquals(Long.valueOf(12), new Variant(WFRRuleType.LONG, "12").getLong());
		assertEquals(Double.valueOf(0.5), new Variant(WFRRuleType.DOUBLE, "0.5").getDouble());
		assertTrue(new Variant(WFRRuleType.STRING, " ").isNull());
		assertConversionError(ExceptionMessage.ERROR_LONG_CONVERSION, WFRRuleType.LONG, "12a");
		assertConversionError(ExceptionMessage.ERROR_DOUBLE_CONVERSION, WFRRuleType.DOUBLE, "x");
	}

	/**
	 * Bad text must make the constructor throw WFRRuleException. Its label message must be that
	 * exact ExceptionMessage constant, compared by identity.
	 */
	private static void assertConversionError(ExceptionMessage expected, WFRRuleType type, String text) {
		try {
			new Variant(type, text);
			fail("\"" + text + "\" must not convert to " + type);
		} catch (WFRRuleException e) {
			assertSame(expected, e.getLabelMessage());
		}
	}

	@Test
	public void valuesOfDifferentTypesCompareByTheTypeOfTheLeftValue() throws Exception {
		// The left value's type decides the result. 5L against 5.0 is equal, 2.5 against 2L is
		// greater, and 0L against TRUE is less. TRUE against 1L is equal, so TRUE acts as 1 in
		// these comparisons.
		assertEquals(0, new Variant(5L).compareTo(new Variant(5.0)));
		assertEquals(1, new Variant(2.5).compareTo(new Variant(2L)));
		assertEquals(-1, new Variant(0L).compareTo(new Variant(Boolean.TRUE)));
		assertEquals(0, new Variant(Boolean.TRUE).compareTo(new Variant(1L)));
		assertTrue(new Variant("abc").compareTo(new Variant("abd")) < 0);
		// The null variant equals an empty Variant but sorts below the number 0.
		assertEquals(0, Variant.VARIANT_NULL.compareTo(new Variant()));
		assertEquals(-1, Variant.VARIANT_NULL.compareTo(new Variant(0L)));
	}

	@Test
	public void poolTurnsJavaNumbersIntoRuleNumbers() throws Exception {
		// 1.5f and 1.5 map to the same pooled instance. An Integer and a BigDecimal with no
		// fraction become LONG, while 2.50 becomes DOUBLE and reads back as the long 2.
		assertSame(VariantPool.get(Double.valueOf(1.5)), VariantPool.get(Float.valueOf(1.5f)));
		assertEquals(WFRRuleType.LONG, VariantPool.get((Object) Integer.valueOf(7)).getType());
		assertEquals(WFRRuleType.LONG, VariantPool.get((Object) new BigDecimal("3")).getType());
		Variant decimal = VariantPool.get((Object) new BigDecimal("2.50"));
		assertEquals(WFRRuleType.DOUBLE, decimal.getType());
		assertEquals(Long.valueOf(2), decimal.getLong());
	}

	@Test
	public void aValueConvertedToAGeneralTypeKeepsItsType() throws Exception {
		// Asking for Object keeps the value's own Java type, while asking for Number turns TRUE
		// into the double 1.0.
		assertEquals(Long.valueOf(5), new Variant(5L).toObject(Object.class));
		assertEquals(Boolean.TRUE, new Variant(Boolean.TRUE).toObject(Object.class));
		assertEquals(Double.valueOf(1.5), new Variant(1.5).toObject(Number.class));
		assertEquals(Double.valueOf(1), new Variant(Boolean.TRUE).toObject(Number.class));
	}

	@Test
	public void theTextOfAClobOrBlobIsItsContent() throws Exception {
		// For a CLOB, getString gives its content, and for a BLOB, toString does; here that is the
		// text each serial object was built from.
		assertEquals("texto", new Variant((Object) new SerialClob("texto".toCharArray())).getString());
		assertEquals("dados", new Variant((Object) new SerialBlob("dados".getBytes())).toString());
	}
}
