/*
 * Supplies JasperReports expressions with helpers that format numbers, strings, dates and times
 * through a mask, and that read a single value or binary column from an ad hoc SQL query. Queries
 * run on the connection taken from a report parameter, and their result sets are cached per SQL
 * text in resultSetMap. beforeDetailEval empties that cache before each detail row, so each row
 * runs its queries again. Binary columns are copied into memory once and kept in streamMap, which
 * is never emptied.
 */
package wfr.com.report;

import com.borland.dx.dataset.Variant;
import com.borland.dx.text.VariantFormatStr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

import unnamed.a;

public class ScriptletReportScriplet extends JRDefaultScriptlet {

	/**
	 * Buffered copies of binary columns, keyed by the SQL hash code joined with the column name,
	 * for example 12345 and "IMG" give "12345IMG"; each entry is rewound and handed out again on
	 * later calls.
	 */
	private final Map<String, InputStream> streamMap = new HashMap<String, InputStream>();

	/**
	 * Open result sets by exact SQL text, each already moved to its first row; getString and
	 * getResultSet share it.
	 */
	private final Map<String, ResultSet> resultSetMap = new HashMap<String, ResultSet>();

	/**
	 * Closes the statements queried for the previous row, so each row queries its own values.
	 */
	@Override
	public void beforeDetailEval() throws JRScriptletException {
		try {
			for (ResultSet rs : resultSetMap.values()) {
				rs.getStatement().close();
			}
		} catch (SQLException e) {
			throw new JRScriptletException(e.getMessage());
		} finally {
			// Cleared in finally so a failed close still leaves no stale result sets for the next
			// row.
			resultSetMap.clear();
		}
	}

	public String getDoubleMasked(Double doubleValue, String mask) {
		Variant v = new Variant();
		v.setDouble(doubleValue);
		return getMasked(v, mask, Variant.DOUBLE);
	}

	public String getStringMasked(String stringValue, String mask) {
		Variant v = new Variant();
		v.setString(stringValue);
		return getMasked(v, mask, Variant.STRING);
	}

	/**
	 * Runs the query only on the first request for this SQL in the current row; later calls with
	 * another column reuse the same cursor.
	 */
	public String getString(String sql, String columnName) throws JRScriptletException {
		String value = null;
		try {
			ResultSet rs = null;
			if ((rs = resultSetMap.get(sql)) == null) {
				// The connection comes from a report parameter, so this works only while a report
				// is being filled.
				Connection con = (Connection) getParameterValue(a.a(""));
				Statement stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				rs = stmt.executeQuery(sql);
				// Only the first row is read, and the cursor stays on it for later columns.
				rs.next();
				resultSetMap.put(sql, rs);
			}
			value = rs.getString(columnName);
		} catch (SQLException e) {
			throw new JRScriptletException(e.getMessage());
		}
		return value;
	}

	public String getTimeMasked(Time timeValue, String mask) {
		// replaceAll takes its first argument as a regular expression, so the mask is rewritten
		// twice before formatting.
		mask = mask.replaceAll(a.a(""), a.a(""));
		mask = mask.replaceAll(a.a(""), a.a(""));
		Variant v = new Variant();
		v.setTime(timeValue);
		return getMasked(v, mask, Variant.TIME);
	}

	public String getTimestampMasked(Timestamp timestampValue, String mask) {
		mask = mask.replaceAll(a.a(""), a.a(""));
		mask = mask.replaceAll(a.a(""), a.a(""));
		Variant v = new Variant();
		v.setTimestamp(timestampValue);
		return getMasked(v, mask, Variant.TIMESTAMP);
	}

	/**
	 * Same caching as getString but returns the positioned result set; getBinaryStream uses it.
	 */
	private ResultSet getResultSet(String sql) throws JRScriptletException {
		ResultSet rs = null;
		try {
			if ((rs = resultSetMap.get(sql)) == null) {
				Connection con = (Connection) getParameterValue(a.a(""));
				Statement stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				rs = stmt.executeQuery(sql);
				rs.next();
				resultSetMap.put(sql, rs);
			}
		} catch (SQLException e) {
			throw new JRScriptletException(e.getMessage());
		}

		return rs;
	}

	public String getDateMasked(Date dateValue, String mask) {
		mask = mask.replaceAll(a.a(""), a.a(""));
		mask = mask.replaceAll(a.a(""), a.a(""));
		Variant v = new Variant();
		v.setDate(dateValue);
		// After formatting, three substrings are removed and surrounding whitespace is trimmed.
		String dateFormatted = getMasked(v, mask, Variant.DATE);
		return dateFormatted.replace(a.a(""), "").replace(a.a(""), "").replace(a.a(""), "")
				.trim();
	}

	/**
	 * Formats a sample string, a double and the epoch date; none of these needs a report
	 * connection.
	 */
	public static void main(String[] args) {

		System.out.println(a.a(""));
		ScriptletReportScriplet s = new ScriptletReportScriplet();

		System.out.println(s.getStringMasked(a.a(""), a.a("")));

		System.out.println(s.getDoubleMasked(Double.valueOf(1.57777454454E08), a.a("")));

		System.out.println(s.getDateMasked(new Date(0), a.a("")));

	}

	/**
	 * Formats an integer value with the given mask.
	 */
	public String getIntegerMasked(Integer integerValue, String mask) {
		Variant v = new Variant();
		v.setInt(integerValue);
		return getMasked(v, mask, Variant.INT);
	}

	/**
	 * An empty mask gives Variant.toString(); otherwise VariantFormatStr formats with the given
	 * Variant type and a fixed locale. A null result becomes "", and the mask must not be null
	 * because length() is called on it.
	 */
	private String getMasked(Variant v, String mask, int type) {

		String maskedValue = v.toString();
		if (mask.length() > 0) {
			VariantFormatStr variantFormatStr = new VariantFormatStr(mask, type, new Locale(a.a(""), a.a("")));
			maskedValue = variantFormatStr.format(v);
		}
		if (maskedValue == null) {
			maskedValue = "";
		}
		return maskedValue;
	}

	/**
	 * On the first call for a key, the column stream is read byte by byte into memory and replaced
	 * by a ByteArrayInputStream. Later calls return that same instance rewound, so callers share
	 * one stream and each read starts from the beginning.
	 */
	public InputStream getBinaryStream(String sql, String columnName) throws JRScriptletException {

		InputStream is;
		ByteArrayOutputStream os;
		ResultSet rs;
		try {
			is = streamMap.get(sql.hashCode() + columnName);
			if (is == null) {
				os = new ByteArrayOutputStream();
				rs = getResultSet(sql);
				is = rs.getBinaryStream(columnName);
				if (is == null) {
					// A SQL NULL column returns null and caches nothing, so the next call reads
					// the column again.
					return null;
				}
				for (int c = is.read(); c != -1; c = is.read()) {
					os.write(c);
				}
				is = new ByteArrayInputStream(os.toByteArray());
				streamMap.put(sql.hashCode() + columnName, is);
				// Marks position 0; ByteArrayInputStream ignores the read limit, so reset always
				// goes back to the start.
				is.mark(is.available());
			} else {
				is.reset();
			}
		} catch (SQLException ex) {

			throw new JRScriptletException(ex.getMessage());
		} catch (IOException ex) {

			throw new JRScriptletException(ex.getMessage());
		}

		return is;

	}

}
