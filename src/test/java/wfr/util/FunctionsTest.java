package wfr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Locale;

import org.junit.Test;

public class FunctionsTest {

	@Test
	public void toNumberReadsTheDecimalMarkOfTheLocale() {
		assertEquals(1234.5, Functions.toNumber("1,234.5", Locale.US));
		assertEquals(1234.5, Functions.toNumber("1.234,5", new Locale("pt", "BR")));
	}

	@Test
	public void objectEqualsComparesNumbersExactly() {
		assertFalse(Functions.objectEquals(16777217L, 16777216L));
		assertFalse(Functions.objectEquals(0.1, 0.1000000001));
		assertTrue(Functions.objectEquals(5, 5L));
		assertTrue(Functions.objectEquals(new BigDecimal("0.10"), 0.1));
	}

}
