/*
 * Holds one column's data type and converts that column's values between display text, SQL literal
 * text and typed objects. A constructor sets the type name and masks, or the SQL type. setSQLType
 * then derives the variant type, mask kind, web mask and sizes from the SQL type, scale, precision
 * and presentation mask. Until it runs, sqlType stays Types.OTHER and varType stays
 * Variant.STRING, so every type test reports a plain string. Typed input is stripped of its mask
 * by extractNumberMask or extractStringMask, then turned into SQL text by getUpdateValue or into a
 * Data object by getUpdateObjectValue. getMasked formats stored values for display, and
 * updateResultSet and updateObjectResultSet write values into an updatable ResultSet.
 */
package wfr.com;

import com.borland.dx.dataset.Variant;
import com.borland.dx.text.VariantFormatStr;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.Criteria;
import wfr.sys.Data;
import wfr.sys.WFRData;
import wfr.util.Functions;
import wfr.util.Logger;

/**
 * Instances are mutable: setSQLType and setFormatMask rewrite masks, sizes and types in place, so
 * every holder of a shared instance sees the change, while cloneObj gives a separate copy.
 */
public class WFRDataType implements Cloneable, Serializable {
	/**
	 * Logs failed precision lookups in setSQLType and failed time parsing in updateResultSet.
	 */
	private static Logger logger = Logger.getLogger(WFRDataType.class);

	/**
	 * Values of maskType: setSQLType picks MASK_NUMBER for numeric types whose mask has no
	 * backslash, MASK_DATE for date, time and timestamp columns, and MASK_STRING otherwise.
	 */
	public static final int MASK_STRING = 0;
	public static final int MASK_NUMBER = 1;
	public static final int MASK_DATE = 2;

	final String STRING_MASK_CHARS = "";
	final String NUMBER_MASK_CHARS = "";
	final String TIMESTAMP_FORMAT = "";
	final String TIMESTAMP_FORMAT_NO_SECONDS = "";
	final String DATE_FORMAT = "";
	final String FLOATFORMAT = "";
	final String INTFORMAT = "";

	/**
	 * Set by the first constructor; the SQL-type constructor always uses 99999.
	 */
	private int code;
	private String type = "";
	/**
	 * Display mask; both constructors replace null with a non-null string, and setSQLType rewrites
	 * it per type.
	 */
	private String presentationMask = "";
	private WFRSystem sys;

	/**
	 * Masks for formatting update values (mUpdate) and for parsing input (mParse); DATE and
	 * TIMESTAMP columns take them from system configuration.
	 */
	private String mUpdate = "";
	private String mParse = "";
	/**
	 * Stays Types.OTHER until setSQLType or the SQL-type constructor sets it, and drives every is*
	 * test.
	 */
	private int sqlType = Types.OTHER;
	private int varType = Variant.STRING;
	private String webMask = "";
	/**
	 * Display size from metadata; setSQLType sets it to -1 for number masks, adds fixed mask
	 * characters for string masks, and makes it the web mask length for dates and times.
	 */
	private int size = 0;
	/**
	 * Scale (dSize) and precision (iSize); they decide whether DECIMAL and NUMERIC count as
	 * integer or double, and iSize is also the padding width for CHAR values.
	 */
	private int dSize = 0;
	private int iSize = 0;
	private int maskType;
	private String regularExpression = "";

	private static final long serialVersionUID = 8082268599768005793L;

	/**
	 * Null masks become non-null strings first, so the later length checks cannot fail on them.
	 * maskj only replaces a blank maskp when maskj is non-blank and does not match the tested
	 * pattern.
	 */
	public WFRDataType(int code, String type, String maskj, String maskp, WFRSystem sys) {
		this.sys = sys;
		this.code = code;
		this.type = type;
		this.presentationMask = maskp;

		if (presentationMask == null)
			presentationMask = "";
		if (maskj == null)
			maskj = "";

		if (((presentationMask.trim().length() == 0)) && ((maskj.trim().length() != 0)) && (!maskj.matches(a.a("")))) {
			presentationMask = maskj;
		}
	}

	/**
	 * A mask counts as a number format only when it holds no backslash, so an escaped mask such as
	 * "\(###\)" is handled as a string mask.
	 */
	private boolean isAnNumberMask(String pformatMask) {
		boolean result;
		result = pformatMask.indexOf('\\') == -1;

		return result;
	}

	/**
	 * May differ from the metadata scale, because setSQLType overrides it with the mask's fraction
	 * length or defaults it to 9.
	 */
	public int getDecimalSize() {
		return dSize;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCode() {
		return code;
	}

	public int getSize() {
		return size;
	}

	public int getMaskType() {
		return maskType;
	}

	public String getFormatMask() {
		return presentationMask;
	}

	public int getIntegerSize() {
		return iSize;
	}

	/**
	 * For DECIMAL and NUMERIC the answer depends on dSize and iSize, so it can change after
	 * setSQLType or setFormatMask.
	 */
	public boolean isNumeric() {
		return (isSQLInteger(sqlType) || isSQLDouble(sqlType));
	}

	public boolean isDate() {
		return isSQLDate(sqlType);
	}

	/**
	 * True for TIME columns and also for any column whose type name starts with the tested prefix,
	 * which lets a TIMESTAMP or VARCHAR column act as a time.
	 */
	public boolean isTime() {
		return ((sqlType == java.sql.Types.TIME) || (type.startsWith("")));
	}

	public boolean isTimestamp() {
		return isSQLTimestamp(sqlType);
	}

	public boolean isInteger() {
		return isSQLInteger(sqlType);
	}

	public boolean isDouble() {
		return isSQLDouble(sqlType);
	}

	public boolean isBoolean() {
		return isSQLBoolean(sqlType);
	}

	/**
	 * Tests run in the order date, time, integer, double, so the first match picks the name and
	 * anything unmatched gets the final name.
	 */
	public String getTypeName() {
		if (isDate())
			return a.a("");
		if (isTime())
			return a.a("");
		if (isInteger())
			return a.a("");
		if (isDouble())
			return "";
		return a.a("");
	}

	/**
	 * Counts literal characters that take room in the displayed value. After two patterns are
	 * removed, a backslash adds nothing, a character from the placeholder set counts only when
	 * escaped by the previous backslash, and every other character counts once.
	 */
	private int maskFixedSize(String mask) {
		int fix = 0;
		int i;

		mask = mask.replaceAll(a.a(""), "");
		mask = mask.replaceAll(a.a(""), "");
		for (i = 0; i < mask.length(); i++) {
			char ch = mask.charAt(i);
			if ("".indexOf(ch) != -1) {
				if ((i > 0) && (mask.charAt(i - 1) == '\\')) {
					fix++;
				}
			} else if (ch != '\\') {
				fix++;
			}
		}

		return fix;
	}

	public int getSQLType() {
		return sqlType;
	}

	private boolean isSQLBoolean(int sqlt) {
		if ((sqlt == Types.BOOLEAN) || (sqlt == Types.BIT)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * DECIMAL and NUMERIC count as integer only with scale 0 and a known precision: NUMERIC(10,0)
	 * is an integer, NUMERIC(10,2) is not.
	 */
	private boolean isSQLInteger(int sqlt) {
		if ((sqlt == Types.BIGINT) || (sqlt == Types.TINYINT) || (sqlt == Types.INTEGER) || (sqlt == Types.SMALLINT)
				|| ((sqlt == Types.DECIMAL || sqlt == Types.NUMERIC) && (dSize == 0 && iSize != 0))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Excludes type names with the time prefix, so a DATE or TIMESTAMP column is never both date
	 * and time.
	 */
	private boolean isSQLDate(int sqlt) {
		if (((sqlt == Types.DATE) || (sqlt == Types.TIMESTAMP)) && (!type.startsWith(""))) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isSQLTimestamp(int sqlt) {
		if (sqlt == Types.TIMESTAMP) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * NUMERIC with both scale and precision 0 is treated as double, as is any DECIMAL or NUMERIC
	 * with a nonzero scale. A DECIMAL with both 0 falls in neither this set nor the integer set.
	 */
	public boolean isSQLDouble(int sqlt) {
		// 101 and 100 are the vendor binary double / binary float types
		if ((sqlt == Types.REAL) || (sqlt == Types.FLOAT) || (sqlt == Types.DOUBLE)
				|| (sqlt == 101) || (sqlt == 100)
				|| ((sqlt == Types.NUMERIC) && (dSize == 0 && iSize == 0))
				|| (((sqlt == Types.NUMERIC) || (sqlt == Types.DECIMAL)) && (dSize != 0))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Variant.BIGDECIMAL is listed here, so callers test isDouble first to send BIGDECIMAL values
	 * with a scale down the decimal path.
	 */
	private boolean isInteger(int variantType) {
		if (variantType == Variant.BIGDECIMAL || variantType == Variant.BYTE || variantType == Variant.INT || variantType == Variant.LONG || variantType == Variant.SHORT) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * After setSQLType, a double column has dSize of at least 1 (scale ≤0 becomes 9), so its
	 * BIGDECIMAL variant always counts as double here.
	 */
	private boolean isDouble(int variantType) {
		if (variantType == Variant.DOUBLE || variantType == Variant.FLOAT
				|| (isInteger(variantType) && (dSize > 0))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Date and non-VARCHAR time columns are parsed with parseMask; a failed parse throws
	 * WFRException, and the Date becomes a Timestamp or Time to match sqlType, while DATE keeps
	 * java.util.Date. Integer columns truncate through longValue, so "12.7" gives 12.
	 */
	private Object getObject(String value, String parseMask) throws Exception {
		Object v = null;

		if (isDate() || (isTime() && (sqlType != Types.VARCHAR))) {
			v = Functions.toDate(value, parseMask);
			if (v == null)
				throw new WFRException(ExceptionMessage.ERROR_VALUE_MUST_BE_DATE, value);
			if (sqlType == Types.TIMESTAMP)
				v = new Timestamp(((Date)v).getTime());
			if (sqlType == Types.TIME)
				v = new Time(((Date)v).getTime());

		} else if (isDouble(varType)) {
			v = toNumber(value, '.');
		} else if (isInteger(varType)) {
			v = toNumber(value, '.').longValue();
		} else {
			String aux;
			if (sqlType == Types.CHAR) {
				// pad CHAR values up to the column precision
				aux = value.toString();
				// Runs iSize minus length times: a 3-character value with iSize 5 gets two pad
				// strings appended, and nothing is added when the value is already as long as
				// iSize or longer.
				for (int ii = iSize - value.length(); ii-- > 0;) {
					aux += a.a("");
				}
				v = aux;
			} else {
				v = value;
			}
		}
		return v;
	}

	public String getWebMask() {
		return webMask;
	}

	public String getRegularExpression() {
		return regularExpression;
	}

	public void setRegularExpression(String regularExpression) {
		this.regularExpression = regularExpression;
	}

	/**
	 * Gives nothing for dates or blank masks. For numbers, the count of characters after the last
	 * separator in the cleaned mask sets how many times the fraction placeholder repeats. For
	 * strings, the replacements run in a fixed order, and each one sees the output of the ones
	 * before it.
	 */
	private String convertToJsMask(String jsmask) {
		String result = "";
		if (!isDate() && jsmask != null && jsmask.length() > 0) {

			if (maskType == MASK_NUMBER) {
				result = jsmask.replaceAll(a.a(""), "");
				result = result.replaceAll(a.a(""), "");
				result = result.replaceAll(a.a(""), "");
				result = result.replaceAll(a.a(""), "");
				result = result.trim();

				int idx = result.lastIndexOf(a.a(""));

				String newmask = a.a("");
				if (jsmask.indexOf(a.a("")) == -1)
					newmask = "";

				if (idx != -1) {
					newmask += a.a("");
					newmask += repeat("", result.substring(idx + 1, result.length()).length());
				}
				result = newmask;
			} else {
				result = jsmask.replaceAll(a.a(""), a.a(""));
				result = result.replaceAll(a.a(""), "");
				result = result.replaceAll(a.a(""), "");
				result = result.replaceAll(a.a(""), "");
				result = result.replaceAll(a.a(""), "");
				result = result.replaceAll(a.a(""), "");
				result = result.replaceAll("", "");
				result = result.replaceAll(a.a(""), "");
				result = result.replaceAll(a.a(""), "");
				result = result.replaceAll("", a.a(""));
				result = result.replaceAll(a.a(""), a.a(""));
				result = result.replaceAll(a.a(""), a.a(""));
				result = result.trim();
			}
		}
		return result;
	}

	/**
	 * Uses scale and precision 0, so a NUMERIC column built here is a double. Only DATE, TIME and
	 * TIMESTAMP get masks and a variant type; other types keep Variant.STRING and MASK_STRING
	 * until setSQLType runs.
	 */
	public WFRDataType(int sqlType, WFRSystem sys) {
		this.sys = sys;
		this.sqlType = sqlType;

		code = 99999;
		presentationMask = "";
		mUpdate = "";
		mParse = "";
		maskType = MASK_STRING;

		switch (sqlType) {
			case java.sql.Types.DATE :
				presentationMask = "";
				webMask = "";
				mUpdate = sys.getConfig(a.a(""));
				mParse = sys.getConfig(a.a(""));
				varType = Variant.DATE;
				maskType = MASK_DATE;
				break;
			case java.sql.Types.TIME :
				varType = Variant.TIME;

				presentationMask = "";
				mUpdate = "";
				mParse = "";
				maskType = MASK_DATE;
				break;
			case java.sql.Types.TIMESTAMP :
				presentationMask = "";
				webMask = "";
				mUpdate = sys.getConfig(a.a(""));
				mParse = sys.getConfig(a.a(""));
				varType = Variant.TIMESTAMP;
				maskType = MASK_DATE;
				break;
		}

	}

	/**
	 * The result keeps sqlType Types.OTHER, so it behaves as a string type until setSQLType is
	 * called on it.
	 */
	public static WFRDataType getDataType(String type, WFRSystem system) {
		return new WFRDataType(0, type, "", "", system);
	}

	/**
	 * For dates and times, an unparseable value is kept as a string. Otherwise input longer than
	 * 10 characters becomes a timestamp: "01/02/2020 10:30" (16 characters) is a timestamp,
	 * "01/02/2020" (10) is a date.
	 */
	private Variant getVariant(String value, String parseMask) {
		Variant result = new Variant();
		if (isDate() || isTime()) {
			Date date = Functions.toDate(value, parseMask);
			if (date == null) {
				result.setString(value);
			} else if (value.length() > 10) {
				result.setTimestamp(date.getTime());
			} else
				result.setDate(date.getTime());
		} else if (isDouble(varType)) {
			BigDecimal d = toNumber(value, '.');
			result.setBigDecimal(d);
		} else if (isInteger(varType)) {
			BigDecimal d = toNumber(value, '.');
			result.setLong(d.longValue());
		} else {
			result.setString(value);
		}

		return result;
	}

	/**
	 * Keeps only digits, the separator, uppercase 'E' and '-', dropping everything else: "US$
	 * 1,234.50" gives "1234.50", and a lowercase "1e3" gives "13".
	 */
	private BigDecimal toNumber(String value, char decimalSeparator) {
		String digits = "";
		char ch;
		for (int i = 0; i < value.length(); i++) {
			ch = value.charAt(i);
			if (Character.isDigit(ch) || (ch == decimalSeparator) || (ch == 'E') || (ch == '-')) {
				digits += ch;
			}
		}
		digits = digits.replace(decimalSeparator, '.');
		if (digits.trim().length() == 0)
			digits = "";

		return new BigDecimal(digits);
	}

	/**
	 * Keeps digits, ',', 'E' and '-' unless the previous character is a backslash, then rewrites
	 * the result with one pattern. The perc flag records whether the value contains the marker
	 * before the characters are filtered.
	 */
	private String extractNumberMask(String value) {
		String result = "";
		char ch;
		int i;
		boolean perc = (value.indexOf(a.a("")) != -1);
		char[] v = toCharArray(value);

		for (i = 0; i < v.length; i++) {
			ch = v[i];
			char prev = (i > 0) ? v[i - 1] : ' ';
			if ((Character.isDigit(ch) || (ch == ',') || (ch == 'E') || (ch == '-')) && (prev != '\\')) {
				result += ch;
			}
		}

		result = result.replaceAll(a.a(""), a.a(""));

		// percent values are stored divided by 100
		if (perc) {
			// Integer values are divided and rounded: "150" becomes 1.5 and then 2, and "25"
			// becomes 0.25 and then 0.
			if (isDouble(varType)) {
				double dd = Double.parseDouble(result);
				dd = dd / 100;
				result = String.valueOf(dd);
			}
			if (isInteger(varType)) {
				double dd = Long.parseLong(result);
				dd = dd / 100;
				result = String.valueOf(Math.round(Math.round(dd)));
			}
		}


		return result;
	}

	private char[] toCharArray(String value) {
		char result[] = new char[value.length()];
		for (int i = 0; i < value.length(); i++) {
			result[i] = value.charAt(i);
		}
		return result;
	}

	/**
	 * Builds the same literal set that maskFixedSize counts (unescaped non-placeholders plus
	 * escaped placeholders) and passes it with the value to Functions.removeChars.
	 */
	public String extractStringMask(String mask, String value) {

		String literals = "";
		char ch;
		for (int i = 0; i < mask.length(); i++) {
			ch = mask.charAt(i);
			if ("".indexOf(ch) != -1) {
				if ((i > 0) && (mask.charAt(i - 1) == '\\')) {
					literals += ch;
				}
			} else if (ch != '\\') {
				literals += ch;
			}
		}

		return Functions.removeChars(value, literals);
	}

	/**
	 * Returns null for a null or blank value or a blank mask. Numeric columns with a backslash
	 * mask are parsed as strings, and a Variant result is unwrapped with getAsObject.
	 */
	public Object extractMask(String mask, String value) throws Exception {
		Object result = null;
		if (value == null || value.length() <= 0 || mask.length() <= 0) {
		} else {
			int variantType = varType;
			if (isNumeric()) {
				if (!isAnNumberMask(mask))
					variantType = Variant.STRING;
			}
			VariantFormatStr format = new VariantFormatStr(mask, variantType, new Locale(a.a(""), a.a("")));
			result = format.parse(value);
		}

		if (result instanceof Variant) {
			result = ((Variant)result).getAsObject();
		}
		return result;
	}

	/**
	 * webMask is cleared so setSQLType rebuilds it. The rerun takes the current dSize and size,
	 * which an earlier run may already have changed (for example size -1 after a number mask).
	 */
	public void setFormatMask(String formatMask) throws Exception {
		presentationMask = formatMask;
		this.webMask = "";
		setSQLType(sqlType, dSize, iSize, size, sys);
	}

	/**
	 * Formats with the stored update mask and uses the presentation mask as the parse mask.
	 */
	public String getUpdateValue(String value, boolean allowNull, boolean aspas) {
		return getUpdateValue(value, allowNull, mUpdate, presentationMask, aspas);
	}

	public String getUpdateValue(String value, boolean allowNull, String updateMask, String parseMask) {
		return getUpdateValue(value, allowNull, updateMask, parseMask, true);
	}

	/**
	 * Reads type, scale, precision and display size from the metadata. If reading the precision
	 * throws, the error is logged and the previous iSize is kept.
	 */
	public void setSQLType(int column, ResultSet rs, WFRSystem system) throws Exception {
		sqlType = rs.getMetaData().getColumnType(column);
		dSize = rs.getMetaData().getScale(column);
		try {
			iSize = rs.getMetaData().getPrecision(column);
		} catch (Exception e) {
			logger.error(e);
		}
		size = rs.getMetaData().getColumnDisplaySize(column);
		setSQLType(sqlType, dSize, iSize, size, system);
	}

	/**
	 * The steps run in order: maskType is reset, a regex suffix may be split off, the date,
	 * timestamp and time branches set masks, the variant type is chosen, number masks are built,
	 * and the size is adjusted. The time branch runs after the timestamp branch, so a time-named
	 * TIMESTAMP column ends up with time masks.
	 */
	public void setSQLType(int ptype, int pdSize, int piSize, int psize, WFRSystem system) throws Exception {
		this.sqlType = ptype;
		dSize = pdSize;
		iSize = piSize;
		size = psize;
		maskType = MASK_STRING;

		// verifyExpRegMask repeats this test itself; running it first lets the stripped mask drive
		// everything below.
		if (presentationMask.contains(a.a("")) && presentationMask.endsWith(a.a("")))
			this.verifyExpRegMask();

		if (sqlType == Types.DATE) {
			this.presentationMask = "";
			this.varType = Variant.DATE;
			this.mUpdate = system.getConfig(a.a(""));
			this.mParse = system.getConfig(a.a(""));
			webMask = "";
			this.maskType = MASK_DATE;

		}

		if (sqlType == Types.TIMESTAMP) {

			if (this.presentationMask.equals("") || this.presentationMask == null) {
				this.presentationMask = "";
				this.webMask = "";
			} else {
				// The length checks run in ascending order, so the last threshold passed decides:
				// a 16-character mask passes 9, 12 and 15, and the third assignment stands.
				if (this.presentationMask.length() > 9) {
					webMask = "";
				}
				if (this.presentationMask.length() > 12) {
					webMask = "";
				}
				if (this.presentationMask.length() > 15) {
					webMask = "";
				}
				if (this.presentationMask.length() > 18) {
					webMask = "";
				}
			}

			if (webMask.equals("") || webMask == null) {
				webMask = "";
			}
			this.varType = Variant.TIMESTAMP;
			this.mUpdate = system.getConfig(a.a(""));
			this.mParse = system.getConfig(a.a(""));
			this.maskType = MASK_DATE;

		}

		if (isTime()) {
			this.varType = Variant.TIME;
			this.mUpdate = "";
			this.mParse = "";
			presentationMask = presentationMask.replaceAll(a.a(""), "");
			presentationMask = presentationMask.replaceAll(a.a(""), "");
			presentationMask = presentationMask.replaceAll(a.a(""), "");
			// Masks of five characters or fewer after the replacements get the short mask set, and
			// longer ones get the long set.
			if (presentationMask.length() <= 5) {
				presentationMask = "";
				this.mUpdate = "";
				if (sqlType == java.sql.Types.TIME)
					this.mUpdate = "";

			} else {
				presentationMask = "";
				this.mUpdate = "";
			}

			// A time-named TIMESTAMP column still parses and updates with the configured timestamp
			// masks.
			if (sqlType == java.sql.Types.TIMESTAMP) {
				this.mParse = system.getConfig(a.a(""));
				this.mUpdate = system.getConfig(a.a(""));
			} else
				this.mParse = "";

			maskType = MASK_DATE;
		}

		if (isSQLBoolean(sqlType)) {
			this.varType = 11;
		}

		// The integer and double sets exclude each other here, because isSQLInteger needs scale 0
		// with a known precision; the double default of 9 is applied only after both tests.
		if (isSQLInteger(sqlType))
			this.varType = Variant.LONG;
		if (isSQLDouble(sqlType)) {
			this.varType = Variant.BIGDECIMAL;
			if (dSize <= 0)
				dSize = 9;

		}

		// The local dSize shadows the field. A positive fraction length from the mask replaces the
		// field's value and switches the fraction placeholder from '#' to '0', so a mask with two
		// fraction places gives dSize 2 and a web fraction of "00".
		if (this.isNumeric() && this.isAnNumberMask(presentationMask)) {
			int dSize = 0;
			char ch = '#';
			if (presentationMask.length() > 0) {
				dSize = decimal(presentationMask);
				if (dSize > 0) {
					this.dSize = dSize;
					ch = '0';
				}
			}

			if (isSQLDouble(sqlType)) {
				webMask = (presentationMask.indexOf(a.a("")) > 0) ? a.a("") : a.a("");
				webMask = webMask + repeat("" + ch, this.dSize);
			}
			if (isSQLInteger(sqlType)) {
				webMask = "";
			}

			if (presentationMask.equals("")) {
				webMask = "";
				presentationMask = "";
			}

			if (presentationMask.length() == 0) {
				if (isSQLDouble(sqlType))
					presentationMask = a.a("") + repeat("", this.dSize);
				if (isSQLInteger(sqlType))
					presentationMask = "";
			}

			maskType = MASK_NUMBER;
			// Number masks give up a character-count size.
			size = -1;
		} else {
			if (webMask.length() == 0) {
				if (presentationMask.toUpperCase().contains("")) {
					webMask = "";
					this.regularExpression = "";
				} else {
					webMask = this.convertToJsMask(presentationMask);
				}
			}
		}

		// String masks containing the marker grow by their fixed literal characters, while numeric
		// columns recount size as the length of the stripped mask.
		if ((maskType != MASK_NUMBER) && (!isDate()) && (presentationMask.length() > 0)
				&& (presentationMask.indexOf(a.a("")) != -1)) {
			size = size + maskFixedSize(presentationMask);
			if (isNumeric()) {
				size = presentationMask.replaceAll(a.a(""), "").replaceAll(a.a(""), "").replaceAll(a.a(""), "")
						.trim().length();
			}

		}

		if (isTime()) {
			if (this.presentationMask.length() <= 5) {
				webMask = "";
			} else {
				webMask = "";
			}
		}
		// For dates and times the size is the length of the web mask chosen above.
		if (isTime() || this.isDate()) {
			size = webMask.length();
		}
	}

	/**
	 * Static form of the number branch of convertToJsMask: the characters after the last separator
	 * set the count of repeated fraction placeholders.
	 */
	public static String convertNumberMask(String mask) {
		String result;
		String wmask;
		int ix;

		wmask = mask.replaceAll(a.a(""), "");
		wmask = wmask.replaceAll(a.a(""), "");
		wmask = wmask.replaceAll(a.a(""), "");
		wmask = wmask.replaceAll(a.a(""), "");
		wmask = wmask.trim();
		ix = wmask.lastIndexOf(a.a(""));

		result = a.a("");

		if (mask.indexOf(a.a("")) == -1)
			result = "";

		if (ix != -1) {
			result += a.a("");
			result += repeat("", wmask.substring(ix + 1, wmask.length()).length());
		}

		return result;
	}

	/**
	 * Static form of the string branch of convertToJsMask, and called from getMasked. The order of
	 * replacements matters because later patterns see earlier output.
	 */
	public static String convertStringMask(String mask) {
		mask = mask.replaceAll(a.a(""), a.a(""));
		mask = mask.replaceAll(a.a(""), "");
		mask = mask.replaceAll(a.a(""), "");
		mask = mask.replaceAll(a.a(""), "");
		mask = mask.replaceAll(a.a(""), "");
		mask = mask.replaceAll(a.a(""), "");
		mask = mask.replaceAll("", "");
		mask = mask.replaceAll(a.a(""), "");
		mask = mask.replaceAll(a.a(""), "");
		mask = mask.replaceAll("", a.a(""));
		mask = mask.replaceAll(a.a(""), a.a(""));
		mask = mask.replaceAll(a.a(""), a.a(""));
		mask = mask.trim();

		return mask;
	}

	/**
	 * Uppercases and trims before the replacement chain, so every pattern below runs on uppercase
	 * text.
	 */
	public static String convertDateMask(String mask) {
		mask = mask.toUpperCase();
		mask = mask.trim();
		mask = mask.replaceAll(a.a(""), "");
		mask = mask.replaceAll(a.a(""), "");
		mask = mask.replaceAll(a.a(""), "");
		mask = mask.replaceAll(a.a(""), "");
		mask = mask.replaceAll(a.a(""), "");
		mask = mask.replaceAll(a.a(""), "");
		mask = mask.replaceAll("", "");
		mask = mask.replaceAll(a.a(""), "");
		mask = mask.replaceAll(a.a(""), "");
		mask = mask.replaceAll("", "");
		mask = mask.replaceAll(a.a(""), "");
		mask = mask.replaceAll(a.a(""), "");
		mask = mask.replaceAll(a.a(""), "");
		mask = mask.replaceAll(a.a(""), "");
		mask = mask.replaceAll(a.a(""), "");
		mask = mask.replaceAll("", "");
		mask = mask.replaceAll(a.a(""), "");
		mask = mask.trim();
		return mask;
	}

	/**
	 * The second argument is used as the display mask, and the stored mParse parses the input.
	 */
	public String getMaskedValue(String value, String parseMask) {
		return getMasked(value, parseMask, mParse);
	}

	/**
	 * Returns null for a null or blank value; otherwise it converts through getObject.
	 */
	public Object getMaskedObject(String value, String parseMask) throws Exception {
		Object aux = null;
		if ((value != null) && (value.length() > 0)) {
			aux = getObject(value, parseMask);
		}
		return aux;
	}

	public String getMaskedValue(String value) {
		return getMasked(value, presentationMask, mParse);
	}

	/**
	 * Returns the value unchanged (null becomes a blank result) when the value or mask is blank.
	 * Numbers are formatted with DecimalFormat under a fixed locale. Strings get per-position case
	 * changes, then either prefix formatting or a VariantFormatStr pass. Date results then have
	 * three strings removed and are trimmed.
	 */
	public String getMasked(String value, String p_mask, String parseMask) {
		String result = value;
		String j[] = null;
		String mask = null;
		int variantType = varType;

		if ((value != null) && (value.length() > 0) && (p_mask.length() > 0)) {
			if (isNumeric()) {

				// '%' is removed from the pattern, so DecimalFormat does not multiply the value by
				// 100.
				mask = p_mask.replace('%', ' ');
				mask = mask.trim();


				if (!isAnNumberMask(mask)) {
					variantType = Variant.STRING;
				}


				DecimalFormat df = (DecimalFormat)DecimalFormat.getNumberInstance(new Locale(a.a(""), a.a("")));
				df.applyPattern(mask);

				// A backslash mask sets variantType to STRING, which isDouble rejects, so such
				// values are formatted as longs.
				if (isDouble(variantType)) {
					result = df.format(getVariant(value, parseMask).getAsBigDecimal());
				} else {
					result = df.format(getVariant(value, parseMask).getAsLong());
				}
			} else {
				int i;
				// 'U' and 'l' in the mask force upper or lower case at that position
				for (i = 0; (i < p_mask.length()) && (i < value.length()); i++) {
					if (p_mask.charAt(i) == 'U') {
						value = value.substring(0, i).concat(value.substring(i, i + 1).toUpperCase())
								.concat(value.substring(i + 1));
					}
					if (p_mask.charAt(i) == 'l') {
						value = value.substring(0, i).concat(value.substring(i, i + 1).toLowerCase())
								.concat(value.substring(i + 1));
					}
				}

				// For the two split patterns, the mask's first part sets a prefix length. The
				// value's prefix is formatted with the cleaned first part, and the rest of the
				// value is upper- or lowercased and appended.
				if ((p_mask.matches(a.a(""))) || (p_mask.matches(a.a("")))) {
					j = null;
					int maskUpLength = 0;
					String endStr = "";

					if (p_mask.matches(a.a(""))) {
						if (p_mask.equals(a.a(""))) {
							result = value.toUpperCase();
						} else {
							j = p_mask.split(a.a(""));
							maskUpLength = j[0].length();
							endStr = value.substring(maskUpLength).toUpperCase();
						}
					}

					if (p_mask.matches(a.a(""))) {
						if (p_mask.equals(a.a(""))) {
							result = value.toLowerCase();
						} else {
							j = p_mask.split(a.a(""));
							maskUpLength = j[0].length();
							endStr = value.substring(maskUpLength).toLowerCase();
						}
					}
					if (maskUpLength > 0) {
						String valToFormat = value.substring(0, maskUpLength);

						j[0] = convertStringMask(j[0]);
						j[0] = j[0].replaceAll(a.a(""), "");
						j[0] = j[0].replaceAll(a.a(""), "");
						j[0] = j[0].replaceAll(a.a(""), "");
						j[0] = j[0].replaceAll("", "");
						j[0] = j[0].replaceAll("", "");
						j[0] = j[0].replaceAll(a.a(""), "");
						j[0] = j[0].replaceAll(a.a(""), "");

						result = new VariantFormatStr(j[0], variantType, new Locale(a.a(""), a.a(""))).format(getVariant(valToFormat, parseMask));
						result = result.concat(endStr);
					}
				} else {
					mask = p_mask.replaceAll(a.a(""), "");
					mask = mask.replaceAll(a.a(""), "");
					if (variantType == Variant.TIMESTAMP) {
						mask = mask.replaceAll(a.a(""), "");
						mask = mask.replaceAll(a.a(""), "");
						mask = mask.replaceAll(a.a(""), "");
						// The windows are disjoint and only lengths 10, 13, 16 and 19 or more
						// change the mask: a 16-character mask takes the second assignment, and a
						// 14-character one is kept.
						if (mask.length() > 18) {
							mask = "";
						}
						if ((mask.length() > 15) && (mask.length() < 17)) {
							mask = "";
						}
						if ((mask.length() > 12) && (mask.length() < 14)) {
							mask = a.a("");
						}
						if ((mask.length() > 9) && (mask.length() < 11)) {
							mask = "";
						}
					}
					boolean unformatted = false;

					// A mask whose first two characters, uppercased, equal the marker returns the
					// value untouched.
					if ((mask.length() >= 2) && (mask.substring(0, 2).toUpperCase().equals(""))) {
						unformatted = true;
						result = value;
					}

					if (!unformatted) {
						VariantFormatStr format = new VariantFormatStr(mask, variantType, new Locale(a.a(""), a.a("")));
						result = format.format(getVariant(value, parseMask));
					}
				}
			}

		}
		if (result == null) {
			result = "";
		}
		if (isDate()) {
			result = result.replace(a.a(""), "").replace(a.a(""), "").replace(a.a(""), "");
			result = result.trim();
		}

		return result;
	}

	/**
	 * Returns an empty result when rep is 0 or negative; repeat("0", 3) gives "000".
	 */
	private static String repeat(String value, int rep) {
		String result = "";
		int i;
		for (i = 1; i <= rep; i++)
			result += value;
		return result;
	}

	/**
	 * Counts the characters after the first separator once three patterns are removed. It gives 0
	 * when there is no separator or when the fraction contains the second marker.
	 */
	private int decimal(String p_mask) {
		int result = 0;
		String fraction;

		if (p_mask.indexOf(a.a("")) != -1) {
			fraction = p_mask.substring(p_mask.indexOf(a.a("")) + 1);
			if (fraction.indexOf(a.a("")) == -1) {
				fraction = fraction.replaceAll(a.a(""), "");
				fraction = fraction.replaceAll(a.a(""), "");
				fraction = fraction.replaceAll(a.a(""), "");
				result = fraction.length();
			}
		}
		return result;
	}

	/**
	 * Object.clone copies fields shallowly, so the copy shares the same WFRSystem reference.
	 */
	public WFRDataType cloneObj() throws CloneNotSupportedException {
		return (WFRDataType)super.clone();
	}

	/**
	 * Auto-increment values are left untouched and blank values become SQL NULL. A value wrapped
	 * in single quotes loses them: "'abc'" becomes "abc".
	 */
	public void updateResultSet(String column, String value, ResultSet rs) throws Exception {
		if (rs.getObject(column) instanceof Criteria.AutoincValue)
			return;

		if ((value == null) || (value.length() <= 0) || (value.compareTo("") == 0)) {
			rs.updateNull(column);
			return;
		}

		if ((value.charAt(0) == '\'') && (value.charAt(value.length() - 1) == '\'')) {
			value = value.substring(1);
			value = value.substring(0, value.length() - 1);
		}

		// Values ending with this marker carry epoch milliseconds in the part
		// Functions.getIniString returns, and are written as a java.sql.Date.
		if (value.endsWith(a.a(""))) {
			long ltime = Long.parseLong(Functions.getIniString(value, a.a("")));
			rs.updateDate(column, new java.sql.Date(ltime));
			return;
		}

		if (value.endsWith(a.a(""))) {
			BigDecimal v = new BigDecimal(Functions.getIniString(value, a.a("")));
			rs.updateBigDecimal(column, v);
			return;
		}

		// Type checks run from date down to plain string. Binary and boolean are detected from the
		// ResultSet only for columns that are not date, time, integer or double.
		if (isDate()) {
			Date date = Functions.toDate(value, a.a(""));
			if (date == null)
				throw new WFRException(ExceptionMessage.ERROR_INVALID_DATE_FORMAT, value);
			rs.updateDate(column, new java.sql.Date(date.getTime()));
		} else if (isTime() && (sqlType == Types.TIMESTAMP)) {
			DateFormat sdf = null;
			// Values longer than five characters are parsed with the longer time pattern.
			if (value.length() > 5) {
				sdf = new SimpleDateFormat("");
			} else {
				sdf = new SimpleDateFormat("");
			}
			Date time = null;
			try {
				time = sdf.parse(value);
			} catch (ParseException er) {
				logger.error("", sys.getCode(), er);
				throw new WFRException(ExceptionMessage.ERROR_INVALID_HOUR_FORMAT, value);
			}
			rs.updateTimestamp(column, new Timestamp(time.getTime()));
		} else if (isSQLInteger(sqlType)) {
			BigDecimal d = toNumber(value, '.');
			rs.updateLong(column, d.longValue());
		} else if (isSQLDouble(sqlType)) {
			BigDecimal d = toNumber(value, '.');
			rs.updateBigDecimal(column, d);

		} else if (WFRData.isBinary(rs, column)) {
			// String.getBytes uses the platform default charset.
			rs.updateBytes(column, value.getBytes());
		} else if (WFRData.isBoolean(rs, column)) {
			rs.updateBoolean(column, (value.contentEquals("")) || (value.contentEquals(""))
					|| (value.contentEquals(a.a(""))));
		} else {
			rs.updateString(column, value);
		}
	}

	/**
	 * Data.getObject unwraps the value before the auto-increment check. Time, Timestamp and
	 * java.sql.Date extend java.util.Date, so they must be tested before the generic Date branch,
	 * which rebuilds a java.sql.Date from milliseconds.
	 */
	public void updateObjectResultSet(String column, Object value, ResultSet rs) throws Exception {
		value = Data.getObject(value);
		if (rs.getObject(column) instanceof Criteria.AutoincValue)
			return;
		if (value == null) {
			rs.updateNull(column);
			return;
		}
		if (value instanceof String) {
			if ((((String)value).length() > 0) && (!((String)value).equals(""))) {
				rs.updateString(column, (String)value);
			} else {
				rs.updateNull(column);
			}
		} else if (value instanceof BigDecimal) {
			rs.updateBigDecimal(column, (BigDecimal)value);
		} else if (value instanceof Double) {
			rs.updateDouble(column, (Double)value);
		} else if (value instanceof Long) {
			rs.updateLong(column, (Long)value);
		} else if (value instanceof Time) {
			rs.updateTime(column, (Time)value);
		} else if (value instanceof Timestamp) {
			rs.updateTimestamp(column, (Timestamp)value);
		} else if (value instanceof java.sql.Date) {
			rs.updateDate(column, (java.sql.Date)value);
		} else if (value instanceof Date) {
			rs.updateDate(column, new java.sql.Date(((Date)value).getTime()));
		} else if (value instanceof Boolean) {
			rs.updateBoolean(column, (Boolean)value);
		} else {
			rs.updateObject(column, value);
		}
	}

	/**
	 * Builds the text of an SQL value. Dates and non-timestamp times are reformatted, numbers and
	 * string masks are stripped, and the result is then set by the null, boolean and quoting
	 * rules.
	 */
	public String getUpdateValue(String value, boolean allowNull, String updateMask, String parseMask, boolean aspas) {

		String nvalue = value;

		if (isDate() || (isTime() && (sqlType != Types.TIMESTAMP))) {
			nvalue = getMasked(value, updateMask, parseMask);
		} else if (isTime() && (sqlType == Types.TIMESTAMP)) {
			// Time values on a TIMESTAMP column are joined to the first 10 characters of 1 January
			// 1980 (Calendar month 0), formatted with the configured pattern. Values of five
			// characters or fewer get an extra suffix.
			if (value.length() > 0) {
				// time-only values are stored on a fixed base date
				SimpleDateFormat sdf = new SimpleDateFormat(sys.getConfig(a.a("")));
				Calendar c = Calendar.getInstance();
				c.set(1980, 0, 1);
				nvalue = sdf.format(c.getTime());
				nvalue = nvalue.substring(0, 10);

				if (value.length() > 5) {
					nvalue += a.a("") + value;
				} else {
					nvalue += a.a("") + value + a.a("");
				}

			}

		} else {
			if (maskType == MASK_NUMBER) {
				nvalue = extractNumberMask(value);
			} else {
				if ((presentationMask.length() > 0) && (presentationMask.indexOf(a.a("")) != -1)) {
					nvalue = extractStringMask(presentationMask, value);
				}
			}
		}

		// allowNull is tested first, so a blank boolean or numeric value also takes the null
		// replacement.
		if (allowNull && nvalue.trim().length() == 0) {
			nvalue = "";

		} else if (isBoolean()) {
			nvalue = ((nvalue.equals("")) || (nvalue.equals(""))) ? "" : "";

		} else if (!isNumeric() && aspas) {

			// The inner replacement runs before the value is wrapped, so the wrapping characters
			// are not affected by it.
			nvalue = nvalue.replaceAll(a.a(""), a.a(""));

			nvalue = a.a("") + nvalue + a.a("");
		}
		return nvalue;
	}

	/**
	 * Always returns a Data carrying sqlType, holding null for null or blank input. Boolean is
	 * tested before the time-timestamp case, and other values are unmasked and converted by
	 * getObject with the presentation mask.
	 */
	public Object getUpdateObjectValue(String value) throws Exception {
		Object nvalue = null;

		if ((value != null) && (!value.equals(""))) {

			if (isDate() || (isTime() && (sqlType != Types.TIMESTAMP))) {
				nvalue = getMaskedObject(value, presentationMask);
			} else if (isBoolean()) {
				nvalue = (value.equals("") || (value.equals("")));
			} else if (isTime() && (sqlType == Types.TIMESTAMP)) {
				if (value.length() > 0) {
					SimpleDateFormat sdf;
					if (value.length() > 5) {
						sdf = new SimpleDateFormat("");
					} else {
						sdf = new SimpleDateFormat("");
					}
					String ntime = a.a("");
					if (value.length() > 5) {
						ntime += a.a("") + value;
					} else {
						ntime += a.a("") + value + a.a("");
					}
					// A ParseException from the built time string propagates to the caller.
					Date time = sdf.parse(ntime);
					nvalue = new Timestamp(time.getTime());
				}

			} else {
				String unmaskedValue = value;

				if (maskType == MASK_NUMBER) {
					unmaskedValue = extractNumberMask(value);
				} else {
					if ((presentationMask.length() > 0) && (presentationMask.indexOf(a.a("")) != -1)) {
						unmaskedValue = extractStringMask(presentationMask, value);
					}
				}

				nvalue = getMaskedObject(unmaskedValue, presentationMask);
			}

		}

		return new Data(nvalue, sqlType);
	}

	/**
	 * Splits presentationMask at the separator. The first part becomes the mask unless it starts
	 * with the regex marker, and the second part is appended only when it equals one of two
	 * values. Any part starting with the marker is stored in regularExpression, so the last such
	 * part wins.
	 */
	public void verifyExpRegMask() {
		if (presentationMask.contains(a.a("")) && presentationMask.endsWith(a.a(""))) {
			String[] maskSplited = null;
			maskSplited = presentationMask.split(a.a(""));
			presentationMask = "";
			int i = 0;
			while (i < maskSplited.length) {
				if ((i == 0) && (!maskSplited[i].equals(""))) {
					if (!maskSplited[i].startsWith(a.a("")))
						presentationMask = maskSplited[i];
				}

				if (i == 1) {
					if (presentationMask != "") {
						if (maskSplited[i].equals("") || maskSplited[i].equals(""))
							presentationMask = presentationMask + a.a("") + maskSplited[i];
					}
				}

				if (maskSplited[i].startsWith(a.a(""))) {
					regularExpression = maskSplited[i];
				}

				i++;
			}
		}
	}
}
