/*
 * Stand-in for com.borland.dx.dataset.Variant of the old data-set library (no registry serves it),
 * written from its callers (wfr.com.WFRDataType, wfr.com.report.ScriptletReportScriplet): a holder of one
 * typed value. The type codes are those WFRDataType passes (integers 2, 3, 4, 5, 10;
 * floating 6, 7; date 13, time 14, timestamp 15; text 16).
 */
package com.borland.dx.dataset;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class Variant {

	public static final int BYTE = 2;
	public static final int SHORT = 3;
	public static final int INT = 4;
	public static final int LONG = 5;
	public static final int FLOAT = 6;
	public static final int DOUBLE = 7;
	public static final int BIGDECIMAL = 10;
	public static final int DATE = 13;
	public static final int TIME = 14;
	public static final int TIMESTAMP = 15;
	public static final int STRING = 16;

	/**
	 * Only the value is kept, with no type code, unlike the library's Variant, whose setters also
	 * record the type that getType reports.
	 */
	private Object value;

	public void setInt(int v) {
		value = Integer.valueOf(v);
	}

	public void setLong(long v) {
		value = Long.valueOf(v);
	}

	public void setDouble(double v) {
		value = Double.valueOf(v);
	}

	public void setBigDecimal(BigDecimal v) {
		value = v;
	}

	public void setString(String v) {
		value = v;
	}

	public void setDate(Date v) {
		value = v;
	}

	public void setDate(long millis) {
		value = new Date(millis);
	}

	public void setTime(Time v) {
		value = v;
	}

	public void setTimestamp(Timestamp v) {
		value = v;
	}

	public void setTimestamp(long millis) {
		value = new Timestamp(millis);
	}

	public Object getAsObject() {
		return value;
	}

	public BigDecimal getAsBigDecimal() {
		if (value == null) {
			return null;
		}
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value instanceof Double || value instanceof Float) {
			return BigDecimal.valueOf(((Number) value).doubleValue());
		}
		if (value instanceof Number) {
			return BigDecimal.valueOf(((Number) value).longValue());
		}
		if (value instanceof java.util.Date) {
			return BigDecimal.valueOf(((java.util.Date) value).getTime());
		}
		return new BigDecimal(value.toString().trim());
	}

	public long getAsLong() {
		if (value == null) {
			return 0;
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof java.util.Date) {
			return ((java.util.Date) value).getTime();
		}
		return getAsBigDecimal().longValue();
	}

	@Override
	public String toString() {
		return value == null ? "" : value.toString();
	}
}
