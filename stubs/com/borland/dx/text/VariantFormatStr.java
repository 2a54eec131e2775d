/*
 * Stand-in for com.borland.dx.text.VariantFormatStr of the old data-set library (no registry serves it),
 * written from its callers (wfr.com.WFRDataType, wfr.com.report.ScriptletReportScriplet): formats a Variant
 * into text and parses text into a Variant by a pattern, by the variant type given:
 * dates/times with a SimpleDateFormat pattern, numbers with a DecimalFormat pattern, and text with an edit mask
 * where 0 9 # stand for a digit, L l ? for a letter, A a for a letter or digit, C c & for any character,
 * \ makes the next character literal, and every other character is a literal.
 */
package com.borland.dx.text;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

import com.borland.dx.dataset.Variant;

public class VariantFormatStr {

	private static final String PLACEHOLDERS = "09#Ll?AaCc&";

	private String pattern;
	private int variantType;
	private Locale locale;

	public VariantFormatStr(String pattern, int variantType, Locale locale) {
		this.pattern = pattern;
		this.variantType = variantType;
		this.locale = locale;
	}

	private boolean isDate() {
		return variantType == Variant.DATE || variantType == Variant.TIME || variantType == Variant.TIMESTAMP;
	}

	private boolean isNumber() {
		return variantType == Variant.BYTE || variantType == Variant.SHORT || variantType == Variant.INT
				|| variantType == Variant.LONG || variantType == Variant.FLOAT || variantType == Variant.DOUBLE
				|| variantType == Variant.BIGDECIMAL;
	}

	private DecimalFormat decimalFormat() {
		DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(locale));
		df.setParseBigDecimal(true);
		return df;
	}

	public String format(Variant v) {
		Object value = v.getAsObject();
		if (value == null) {
			return "";
		}
		if (isDate() && value instanceof java.util.Date) {
			return new SimpleDateFormat(pattern, locale).format((java.util.Date) value);
		}
		if (isNumber()) {
			return decimalFormat().format(v.getAsBigDecimal());
		}
		return formatText(value.toString());
	}

	private String formatText(String value) {
		StringBuilder sb = new StringBuilder();
		int vi = 0;
		for (int i = 0; i < pattern.length() && vi < value.length(); i++) {
			char ch = pattern.charAt(i);
			if (ch == '\\' && i + 1 < pattern.length()) {
				sb.append(pattern.charAt(++i));
			} else if (PLACEHOLDERS.indexOf(ch) != -1) {
				sb.append(value.charAt(vi++));
			} else {
				sb.append(ch);
			}
		}
		sb.append(value.substring(vi));
		return sb.toString();
	}

	public Object parse(String text) {
		Variant v = new Variant();
		if (isDate()) {
			ParsePosition pos = new ParsePosition(0);
			java.util.Date d = new SimpleDateFormat(pattern, locale).parse(text, pos);
			if (d == null) {
				throw new IllegalArgumentException("Unparseable date: " + text);
			}
			if (variantType == Variant.TIME) {
				v.setTime(new Time(d.getTime()));
			} else if (variantType == Variant.TIMESTAMP) {
				v.setTimestamp(new Timestamp(d.getTime()));
			} else {
				v.setDate(d.getTime());
			}
		} else if (isNumber()) {
			ParsePosition pos = new ParsePosition(0);
			BigDecimal n = (BigDecimal) decimalFormat().parse(text, pos);
			if (n == null) {
				throw new IllegalArgumentException("Unparseable number: " + text);
			}
			if (variantType == Variant.INT) {
				v.setInt(n.intValue());
			} else if (variantType == Variant.FLOAT || variantType == Variant.DOUBLE) {
				v.setDouble(n.doubleValue());
			} else if (variantType == Variant.BIGDECIMAL) {
				v.setBigDecimal(n);
			} else {
				v.setLong(n.longValue());
			}
		} else {
			v.setString(parseText(text));
		}
		return v;
	}

	private String parseText(String text) {
		StringBuilder sb = new StringBuilder();
		int ti = 0;
		for (int i = 0; i < pattern.length() && ti < text.length(); i++) {
			char ch = pattern.charAt(i);
			boolean literal = false;
			if (ch == '\\' && i + 1 < pattern.length()) {
				ch = pattern.charAt(++i);
				literal = true;
			}
			if (!literal && PLACEHOLDERS.indexOf(ch) != -1) {
				sb.append(text.charAt(ti++));
			} else if (text.charAt(ti) == ch) {
				ti++;
			}
		}
		sb.append(text.substring(ti));
		return sb.toString();
	}
}
