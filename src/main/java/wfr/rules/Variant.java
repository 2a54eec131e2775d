/*
 * Variant holds one rule value tagged with a WFRRuleType (string, long, double, date, boolean,
 * result set, arbitrary object or null) and converts it on demand. Constructors and the private
 * setValue overloads route each incoming Java value into exactly one typed field and set the tag.
 * Every getter switches on the tag, reads only the matching field and converts from there,
 * throwing WFRRuleException where no conversion exists. Further methods turn the value into
 * arrays, beans built from maps, JNA native arguments and JavaScript literal text, and compareTo
 * orders two variants by the receiver's type. Shared constant instances are flagged static so that
 * append refuses to modify them.
 */
package wfr.rules;

import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRRuleException;
import wfr.sys.Data;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;

/**
 * Value holder for the rule types.
 */
public class Variant implements Comparable<Variant> {
    /**
     * Shared by all instances; receives SQLExceptions from LOB reads, reflection failures in
     * toObject(Class) and any exception swallowed by compareTo.
     */
    private static Logger logger = Logger.getLogger(Variant.class);

    /**
     * Native type names used by getJNAType and getJNAValue; both compare with String.equals, so
     * matching is exact and case-sensitive.
     */
    private static final String NATIVE_TYPE_CHARARRAY = "char*";

    /**
     * Accepted wherever NATIVE_TYPE_CHARARRAY is, mapping to a Java String.
     */
    private static final String NATIVE_TYPE_LPCSTR = "";

    private static final String NATIVE_TYPE_CHAR = "char";

    private static final String NATIVE_TYPE_BYTE = "BYTE";

    private static final String NATIVE_TYPE_TCHAR = "TCHAR";

    private static final String NATIVE_TYPE_INT = "int";

    private static final String NATIVE_TYPE_DWORD = "DWORD";

    private static final String NATIVE_TYPE_BOOL = "bool";

    private static final String NATIVE_TYPE_SHORT = "short";

    private static final String NATIVE_TYPE_WORD = "WORD";

    private static final String NATIVE_TYPE_WCHAR = "wchar";

    private static final String NATIVE_TYPE_LONG = "long";

    private static final String NATIVE_TYPE_LONG64 = "long64";

    private static final String NATIVE_TYPE_FLOAT = "float";

    private static final String NATIVE_TYPE_DOUBLE = "double";

    /**
     * Grouped with NATIVE_TYPE_POINTER and NATIVE_TYPE_HANDLE as a pointer type.
     */
    private static final String NATIVE_TYPE_LPVOID = "";

    private static final String NATIVE_TYPE_POINTER = "void*";

    private static final String NATIVE_TYPE_HANDLE = "HANDLE";

    /**
     * One builder shared by every instance to stand for the empty string: the String and
     * StringBuilder setters store it for zero-length input instead of allocating. It must never be
     * mutated, which is why append compares vstr against it by identity and replaces it rather
     * than appending into it.
     */
    private final static StringBuilder STRING_CLEAN = new StringBuilder();

    /**
     * Set only on the shared constants below; append is the only method that reads it.
     */
    private boolean staticVariant = false;

    /**
     * Default for vdate, parsed once at class load with the dd/MM/yyyy pattern, so a variant
     * switched to DATE without a stored date still has a non-null value.
     */
    private static final Date DATE_1980 = Functions.toDate(a.a(""),
            "dd/MM/yyyy");

    /**
     * Boxed defaults shared by all instances so the typed fields never start out null.
     */
    private static final Double DOUBLE_ZERO = (double) 0;

    private static final Long LONG_ZERO = (long) 0;

    private static final Boolean BOOLEAN_FALSE = false;

    private static final Boolean BOOLEAN_TRUE = true;

    /**
     * Variant type
     */
    private WFRRuleType type;

    /**
     * Variant string
     */
    private StringBuilder vstr = STRING_CLEAN;

    /**
     * Variant double
     */
    private Double vdouble = DOUBLE_ZERO;

    /**
     * Variant long
     */
    private Long vlong = LONG_ZERO;

    /**
     * Variant date
     */
    private Date vdate = DATE_1980;

    /**
     * Variant boolean
     */
    private Boolean vbool = BOOLEAN_FALSE;

    /**
     * Shared constants. Static initializers run in source order, so these must stay below
     * STRING_CLEAN, DOUBLE_ZERO, LONG_ZERO, DATE_1980 and the Boolean constants; declared earlier,
     * the instance field initializers and the constructors would see null and, for example,
     * VARIANT_LONG_ZERO would end up typed NULL.
     */
    public final static Variant VARIANT_LONG_ZERO = new Variant(LONG_ZERO);

    public final static Variant VARIANT_DOUBLE_ZERO = new Variant(DOUBLE_ZERO);

    public final static Variant VARIANT_DATE_1980 = new Variant(DATE_1980);

    public final static Variant VARIANT_TRUE = new Variant(BOOLEAN_TRUE);

    public final static Variant VARIANT_FALSE = new Variant(BOOLEAN_FALSE);

    /**
     * The Object cast selects the Object constructor, which calls setNull; a bare null argument
     * would be ambiguous among the many single-argument constructors.
     */
    public final static Variant VARIANT_NULL = new Variant((Object) null);

    /**
     * The empty string goes through setValue(String), so this constant's vstr is the shared
     * STRING_CLEAN.
     */
    public final static Variant VARIANT_STRING_EMPTY = new Variant("");

    static {
        // Flags the constants so append throws on them; the setX methods and not() do not consult
        // the flag.
        VARIANT_LONG_ZERO.setStatic(true);
        VARIANT_DOUBLE_ZERO.setStatic(true);
        VARIANT_DATE_1980.setStatic(true);
        VARIANT_TRUE.setStatic(true);
        VARIANT_FALSE.setStatic(true);
        VARIANT_NULL.setStatic(true);
        VARIANT_STRING_EMPTY.setStatic(true);
    }

    /**
     * Variant ResultSet
     */
    private ResultSet vrset;

    /**
     * Variant Object
     */
    private Object vobject;

    /**
     * Set to null
     * 
     */
    private void setNull() {
        // Only the tag changes; the typed fields keep whatever they held, which is harmless
        // because every reader switches on type first.
        type = WFRRuleType.NULL;
    }

    /**
     * Constructor
     * 
     */
    public Variant() {
        setNull();
    }

    /**
     * Constructor
     * 
     * @param value
     */
    public Variant(final StringBuilder value) {
        // setValue(StringBuilder) copies non-empty content into a new builder, so later changes to
        // the caller's builder do not reach this variant.
        setValue(value);
    }

    /**
     * Constructor
     * 
     * @param value
     */
    public Variant(final StringBuffer value) {
        // The StringBuffer's content is copied into a StringBuilder before storing.
        setValue(new StringBuilder(value));
    }

    /**
     * Constructor
     * 
     * @param value
     */
    public Variant(final String value) {
        setValue(value);
    }

    /**
     * Constructor
     * 
     * @param value
     */
    public Variant(final Boolean value) {
        setValue(value);
    }

    /**
     * Constructor
     * 
     * @param value
     */
    public Variant(final Long value) {
        setValue(value);
    }

    /**
     * Constructor
     * 
     * @param value
     */
    public Variant(final Double value) {
        setValue(value);
    }

    /**
     * Constructor
     * 
     * @param value
     */
    public Variant(final Date value) {
        setValue(value);
    }

    /**
     * Constructor
     * 
     * @param value
     */
    public Variant(final Float value) {
        // Floats are widened to Double because there is no float field; widening is exact in
        // binary, so 1.1f is stored as 1.100000023841858.
        if (value == null) {
            setNull();
        } else {
            setValue(Double.valueOf(value.doubleValue()));
        }
    }

    /**
     * Constructor
     * 
     * @param value
     */
    public Variant(final ResultSet value) {
        // The ResultSet is kept by reference; it is neither copied nor read here.
        setValue(value);
    }

    /**
     * Constructor
     * 
     * @param value
     */
    public Variant(final Calendar value) {
        // Only the instant is kept: getTime returns a new Date, so later changes to the Calendar
        // are not seen.
        setValue(value.getTime());
    }

    /**
     * Constructor
     * 
     * @param value
     */
    public Variant(final Object value) {
        // Unwraps a Data once, then dispatches on the runtime class in order. Character becomes a
        // one-character STRING. A BigDecimal with scale 0 becomes LONG, otherwise DOUBLE: 12 gives
        // LONG 12, 12.50 (scale 2) gives DOUBLE 12.5. BigInteger and Integer become LONG through
        // longValue, so a BigInteger beyond 64 bits keeps only its low 64 bits. Blob and Clob
        // content is read immediately. Anything unmatched becomes OBJECT after checkObjectType,
        // which turns arrays other than byte[] into Lists.
        Object value1 = value;
        if (value1 instanceof Data) {
            value1 = ((Data) value1).getValue();
        }
        if (value1 == null) {
            setNull();
        } else if (value1 instanceof String || value1 instanceof Character) {
            setValue(value1.toString());
        } else if (value1 instanceof StringBuilder) {
            setValue(value1);
        } else if (value1 instanceof StringBuffer) {
            setValue((StringBuffer) value1);
        } else if (value1 instanceof Double) {
            setValue((Double) value1);
        } else if (value1 instanceof Float) {
            setValue((Float) value1);
        } else if (value1 instanceof BigDecimal) {
            if (((BigDecimal) value1).scale() == 0) {
                setValue(Long.valueOf(((BigDecimal) value1).longValue()));
            } else {
                setValue(Double.valueOf(((BigDecimal) value1).doubleValue()));
            }
        } else if (value1 instanceof Long) {
            setValue((Long) value1);
        } else if (value1 instanceof BigInteger) {
            setValue(Long.valueOf(((BigInteger) value1).longValue()));
        } else if (value1 instanceof Integer) {
            setValue(Long.valueOf(((Integer) value1).longValue()));
        } else if (value1 instanceof Date || value1 instanceof java.sql.Date) {
            setValue((Date) value1);
        } else if (value1 instanceof Calendar) {
            setValue((Calendar) value1);
        } else if (value1 instanceof Timestamp) {
            setValue(new Date(((Timestamp) value1).getTime()));
        } else if (value1 instanceof Boolean) {
            setValue((Boolean) value1);
        } else if (value1 instanceof ResultSet) {
            setValue((ResultSet) value1);
        } else if (Functions.implementsOrExtends(value1.getClass(), Blob.class)) {
            setValue((Blob) value1);
        } else if (Functions.implementsOrExtends(value1.getClass(), Clob.class)) {
            setValue((Clob) value1);
        } else {
            vobject = checkObjectType(value1);
            type = WFRRuleType.OBJECT;
        }
    }

    /**
     * Constructor
     * 
     * @param value
     * @throws WFRRuleException
     */
    public Variant(final WFRRuleType _type, final String value)
            throws WFRRuleException {
        // A null or whitespace-only text gives NULL for every _type; only blankness is tested, so
        // non-blank text is parsed untrimmed. LONG uses Long.valueOf directly, so "12" gives 12
        // while "12.0" or " 12" throws ERROR_LONG_CONVERSION. BOOLEAN is true only for "true" in
        // any case, so "1" gives false. DATE takes whatever Functions.toDate returns, and a null
        // result leaves the variant NULL. The default case goes through setValue(Object), which
        // has no String case, so the text is stored as OBJECT rather than STRING.
        String text = value;
        if (text == null || text.trim().length() == 0) {
            setNull();
        } else {
            switch (_type) {
            case DATE:
                setValue(Functions.toDate(text));
                break;
            case DOUBLE:
                try {
                    // The text is rewritten by two replacements before parsing, and a failure
                    // reports the rewritten text, not the caller's original.
                    text = text.replaceAll(a.a(""), "").replaceAll(a.a(""), a.a(""));
                    setValue(Double.valueOf(text));
                } catch (final NumberFormatException ex) {
                    throw new WFRRuleException(
                            ExceptionMessage.ERROR_DOUBLE_CONVERSION,
                            text);
                }
                break;
            case LONG:
                try {
                    setValue(Long.valueOf(text));
                } catch (final NumberFormatException ex) {
                    throw new WFRRuleException(
                            ExceptionMessage.ERROR_LONG_CONVERSION,
                            text);
                }
                break;
            case STRING:
                setValue(text);
                break;
            case BOOLEAN:
                setValue(Boolean.valueOf(text));
                break;
            default:
                setValue((Object) text);
                break;
            }
        }
    }

    /**
     * Copy constructor
     * 
     * @param source
     */
    public Variant(final Variant source) throws WFRRuleException {
        // A null source gives NULL. STRING content is copied into a fresh builder, so appending to
        // the copy leaves the source unchanged. Date, ResultSet and OBJECT values are shared by
        // reference. OBJECT values are re-dispatched through setValue(Object). The static flag is
        // not copied, so copying a shared constant yields a modifiable variant.
        if (source == null) {
            setNull();
        } else {
            switch (source.getType()) {
            case DATE:
                setValue(source.getDate());
                break;
            case DOUBLE:
                setValue(source.getDouble());
                break;
            case LONG:
                setValue(source.getLong());
                break;
            case STRING:
                setValue(source.getStringBuilder());
                break;
            case RESULTSET:
                setValue(source.getResultSet());
                break;
            case BOOLEAN:
                setValue(source.getBoolean());
                break;
            case OBJECT:
                setValue(source.getObject());
                break;
            default:
                setNull();
                break;
            }
        }
    }

    /**
     * Adds strings to the current
     * 
     * @param variants
     * @return
     * @throws Exception
     */
    public Variant append(final Variant... variants) throws Exception {
        // Concatenates the text of each argument onto this STRING or NULL variant and returns this
        // for chaining. While the variant is NULL or still holds the shared STRING_CLEAN, the
        // piece is copied in through setValue instead of appended, so the shared builder is never
        // written. Example: starting from "", appending "ab" then "cd" copies "ab" into a new
        // builder and then appends "cd", giving "abcd". An empty first piece keeps STRING_CLEAN,
        // so the next piece is copied in as well.
        if (this == VARIANT_NULL) {
            throw new Exception(a.a(""));
        }
        if (isStatic()) {
            throw new Exception(a.a(""));
        }
        if (type == WFRRuleType.STRING || type == WFRRuleType.NULL) {
            for (final Variant variant : variants) {
                if (type == WFRRuleType.NULL || this.vstr == STRING_CLEAN) {
                    setValue(variant.getStringBuilder());
                } else {
                    vstr.append(variant.getStringBuilder());
                }
            }
        } else {
            throw new Exception(a.a(""));
        }
        return this;
    }

    /**
     * Get String
     * 
     * @return
     */
    private StringBuilder getStringBuilder() {
        // For STRING this returns the live vstr, not a copy, so a caller that mutates the result
        // changes this variant; append only reads it or passes it to setValue, which copies. Other
        // types get a new builder filled from toString.
        if (type == WFRRuleType.STRING) {
            return vstr;
        }
        return new StringBuilder(toString());
    }

    /**
     * Sets the variant type
     * 
     * @param _type
     */
    public void setType(final WFRRuleType _type) {
        // Only the tag changes, with no conversion: switching to a type whose field was never
        // assigned exposes that field's default (LONG_ZERO, DOUBLE_ZERO, DATE_1980, STRING_CLEAN,
        // BOOLEAN_FALSE), or null for vrset and vobject.
        type = _type;
    }

    /**
     * Gets the variant type
     * 
     * @return
     */
    public WFRRuleType getType() {
        return type;
    }

    /**
     * Get any variant as string
     * 
     * @return
     */
    public String getString() {
        // Formats whichever field the tag selects; NULL gives an empty string. A DOUBLE uses
        // Java's own formatting, so 3 gives "3.0" and 1e7 gives "1.0E7".
        String res;

        switch (type) {
        case STRING:
            res = vstr.toString();
            break;
        case LONG:
            res = String.valueOf(vlong);
            break;
        case DOUBLE:
            res = String.valueOf(vdouble);
            break;
        case DATE:
            if (vdate != null) {
                // Dates are formatted in the default time zone as dd/MM/yyyy HH:mm:ss. A new
                // SimpleDateFormat is built on every call because that class is not thread-safe
                // and must not be shared.
                final Calendar cal = Calendar.getInstance();
                cal.setTime(vdate);
                final SimpleDateFormat sdf = new SimpleDateFormat(
                        "dd/MM/yyyy HH:mm:ss"); //$NON-NLS-1$
                res = sdf.format(cal.getTime());
            } else {
                res = "";
            }
            break;
        case RESULTSET:
            res = a.a("");
            break;
        case BOOLEAN:
            // The true case yields the literal "true".
            res = vbool ? "true" : a.a(""); //$NON-NLS-1$ //$NON-NLS-2$
            break;
        case OBJECT:
            // Blob and Clob content is read in full starting at JDBC position 1; if the read
            // throws SQLException, the error is logged and the object's toString is used instead.
            if (vobject instanceof Blob) {
                final Blob data = Blob.class.cast(vobject);
                try {
                    res = new String(
                            data.getBytes(1, (int) data.length()));
                } catch (final SQLException e) {
                    logger.error(e);
                    res = vobject.toString();
                }
            } else if (vobject instanceof Clob) {
                final Clob data = Clob.class.cast(vobject);
                try {
                    res = data.getSubString(1, (int) data.length());
                } catch (final SQLException e) {
                    logger.error(e);
                    res = vobject.toString();
                }
            } else if (vobject instanceof byte[]) {
                // A byte[] (which is what Blob and Clob inputs become when stored) is decoded with
                // Settings.CHARSET.
                res = new String((byte[]) vobject, Charset.forName(Settings.CHARSET));
            } else {
                res = vobject.toString();
            }
            break;
        default:
            res = "";
            break;
        }

        return res;
    }

    /**
     * Returns the value
     * 
     * @return
     */
    public Object getObject() throws WFRRuleException {
        return toObject();
    }

    /**
     * Gets the variant Data value
     * 
     * @return
     */
    public Object toObject() throws ClassCastException, WFRRuleException {
        // Maps the tag to a Java value: the stored object, a boxed primitive, the Date, the
        // ResultSet, or for STRING a new String rather than the builder. NULL gives null.
        // getObject simply delegates here.
        Object res;

        switch (type) {
        case OBJECT:
            res = vobject;
            break;
        case BOOLEAN:
            res = getBoolean();
            break;
        case DATE:
            res = getDate();
            break;
        case DOUBLE:
            res = getDouble();
            break;
        case LONG:
            res = getLong();
            break;
        case RESULTSET:
            res = getResultSet();
            break;
        case STRING:
            res = getString();
            break;
        default:
            res = null;
            break;
        }
        return res;
    }

    /**
     * Returns a object
     * 
     * @return
     * @throws ClassCastException
     * @throws WFRRuleException
     */
    public Object toArray(final Class<?> arrayType, final boolean pool)
            throws ClassCastException, WFRRuleException {
        // An array class contributes its component type; any other class is used as the element
        // type directly.
        Class<?> baseType;

        if (arrayType.isArray()) {
            baseType = arrayType.getComponentType();
        } else {
            baseType = arrayType;
        }

        final Object value = getObject();
        // NULL yields an empty array of the element type, never null.
        if (value == null) {
            return Array.newInstance(baseType, 0);
        }
        // A value that is already an array is returned as is, without checking it against
        // arrayType. Since setObject and the constructors turn other arrays into Lists, this is
        // normally a byte[].
        if (value.getClass().isArray()) {
            return value;
        }

        // Each List element is placed into a new array of the element type. With pool set,
        // elements go through VariantPool.get. Otherwise Variant elements are converted with
        // toObject(baseType) and other elements are stored unchanged. Array.set throws
        // IllegalArgumentException when an element cannot be stored in, or unboxed to, the
        // component type.
        if (value instanceof List) {
            @SuppressWarnings("unchecked")
            final List<Object> list = (List<Object>) value;
            final Object array = Array.newInstance(baseType, list.size());
            for (int i = 0; i < list.size(); i++) {
                if (pool) {
                    Array.set(array, i, VariantPool.get(list.get(i)));
                } else if (list.get(i) instanceof Variant) {
                    final Variant variant = Variant.class.cast(list.get(i));
                    Array.set(array, i, variant.toObject(baseType));
                } else {
                    Array.set(array, i, list.get(i));
                }
            }
            return array;
        } else {
            // Any other single value is wrapped in a one-element array: LONG 5 with Long.class
            // gives a Long[] holding 5.
            final Object array = Array.newInstance(baseType, 1);
            Array.set(array, 0, value);
            return array;
        }
    }

    /**
     * The checks run in order and the first match wins. The isInstance test catches Object and any
     * type the stored value already has. Because the later tests use dataType.isAssignableFrom, a
     * NULL variant asked for Object.class fails isInstance and then matches the String test, so it
     * yields "". Boxed targets such as Long.class or Integer.class do not match the primitive
     * tests, so unless isInstance matched they fall through to toObject() and keep the stored
     * type.
     */
    public Object toObject(final Class<?> dataType)
            throws ClassCastException, WFRRuleException {
        Object res;
        if (dataType.isInstance(toObject())) {
            res = toObject();
        } else if (dataType.isAssignableFrom(String.class)) {
            res = getString();
        } else if (BigInteger.class.isAssignableFrom(dataType)) {
            res = new BigInteger(toString());
        } else if (BigDecimal.class.isAssignableFrom(dataType)) {
            // Built from the double value with new BigDecimal(double), which expands it exactly:
            // 0.1 becomes 0.1000000000000000055511151231257827021181583404541015625.
            res = new BigDecimal(getDouble());
        } else if (dataType.isAssignableFrom(Byte.TYPE)) {
            res = getLong().byteValue();
        } else if (dataType.isAssignableFrom(Boolean.TYPE)) {
            res = getBoolean();
        } else if (dataType.isAssignableFrom(Double.TYPE)) {
            res = getDouble();
        } else if (dataType.isAssignableFrom(Float.TYPE)) {
            res = getDouble().floatValue();
        } else if (dataType.isAssignableFrom(Integer.TYPE)) {
            res = getLong().intValue();
        } else if (dataType.isAssignableFrom(Long.TYPE)) {
            res = getLong();
        } else if (dataType.isAssignableFrom(Short.TYPE)) {
            res = getLong().shortValue();
        } else if (dataType.isAssignableFrom(Number.class)) {
            // A Number target keeps LONG values as Long; every other type is converted with
            // getDouble.
            if (type == WFRRuleType.LONG) {
                res = getLong();
            } else {
                res = getDouble();
            }
        } else if (dataType.isAssignableFrom(Date.class)) {
            res = getDate();
        } else if (dataType.isAssignableFrom(Boolean.class)) {
            res = getBoolean();
        } else if (dataType.isAssignableFrom(Calendar.class)) {
            // A new Calendar in the default zone is set to the instant from getDate.
            final Calendar cal = Calendar.getInstance();
            cal.setTime(getDate());
            res = cal;
        } else if (dataType.isArray()) {
            res = toArray(dataType, false);
        } else if (vobject instanceof Map<?, ?>
                && !Map.class.isAssignableFrom(dataType)) {
            // Builds an instance of the requested type from the map,
            // calling the setter that matches each key.
            try {
                // Collects the target class's public one-argument methods whose names start with a
                // fixed prefix, keyed case-insensitively by the name minus its first three
                // characters. It then creates the target through its public no-argument
                // constructor and, for each map key found among those names, converts the value
                // recursively to the method's parameter type and invokes the method. If two
                // methods share a key, the one later in getMethods order wins. Any failure, such
                // as a missing constructor or a non-String key, is logged and the map itself is
                // returned.
                final Map<String, Object> map = (Map<String, Object>) vobject;
                final Map<String, Method> methods = new TreeMap<String, Method>(
                        String.CASE_INSENSITIVE_ORDER);
                for (Method m : dataType.getMethods()) {
                    if (m.getName().startsWith(a.a(""))
                            && m.getParameterTypes().length == 1) {
                        methods.put(m.getName().substring(3), m);
                    }
                }
                final Constructor<?> constructor = dataType.getConstructor();
                res = constructor.newInstance();
                for (final String key : map.keySet()) {
                    if (methods.containsKey(key)) {
                        final Variant var = new Variant(map.get(key));
                        final Object obj = var.toObject(
                                methods.get(key).getParameterTypes()[0]);
                        methods.get(key).invoke(res, obj);
                    }
                }
            } catch (Exception e) {
                logger.error(e);
                res = toObject();
            }
        } else {
            res = toObject();
        }
        return res;
    }

    /**
     * Gets the variant data as string
     * 
     * @return
     */
    @Override
    public String toString() {
        // toString is getString, so string concatenation and getStringBuilder see the same
        // formatting.
        return getString();
    }

    /**
     * Gets the variant data as trimmed string
     * 
     * @return
     */
    public String getTrimString() {
        return getString().trim();
    }

    /**
     * Gets the variant data as long
     * 
     * @return
     */
    public Long getLong() throws WFRRuleException {
        // DOUBLE truncates toward zero, so 2.9 gives 2, -2.9 gives -2 and NaN gives 0. STRING is
        // parsed by Functions.toNumber and then truncated, and a null parse result throws. DATE
        // gives epoch milliseconds and BOOLEAN gives 1 or 0. OBJECT gives the longValue of a
        // Number, otherwise 0, and NULL gives 0. RESULTSET always throws, using the
        // double-conversion message.
        Long value;

        switch (type) {
        case DOUBLE:
            value = getDouble().longValue();
            break;
        case LONG:
            value = vlong;
            break;
        case STRING:
            final Number numValue = Functions.toNumber(vstr.toString());
            if (numValue == null) {
                throw new WFRRuleException(
                        ExceptionMessage.ERROR_LONG_CONVERSION, vstr);
            }
            value = numValue.longValue();
            break;
        case DATE:
            value = vdate.getTime();
            break;
        case RESULTSET:
            throw new WFRRuleException(
                    ExceptionMessage.ERROR_DOUBLE_CONVERSION,
                    ExceptionMessage.LABEL_TABLE);
        case BOOLEAN:
            value = vbool ? 1L : 0L;
            break;
        case OBJECT:
            // The loop runs exactly once and only exists so that break can skip the fallback
            // assignment.
            while (true) {
                if (vobject instanceof Number) {
                    value = ((Number) vobject).longValue();
                    break;
                }
                value = (long) 0;
                break;
            }
            break;
        default:
            value = (long) 0;
            break;
        }

        return value;
    }

    /**
     * Gets the variant data as double
     * 
     * @return
     */
    public Double getDouble() throws WFRRuleException {
        // Mirrors getLong without truncation. DATE gives epoch milliseconds as a double, BOOLEAN
        // gives 1.0 or 0.0, and OBJECT gives 0.0 unless it holds a Number.
        Double value;
        switch (type) {
        case DOUBLE:
            value = vdouble;
            break;
        case LONG:
            value = (double) vlong;
            break;
        case STRING:
            final Number numValue = Functions.toNumber(vstr.toString());
            if (numValue == null) {
                throw new WFRRuleException(
                        ExceptionMessage.ERROR_DOUBLE_CONVERSION,
                        vstr);
            }
            value = numValue.doubleValue();
            break;
        case DATE:
            value = Long.valueOf(vdate.getTime()).doubleValue();
            break;
        case RESULTSET:
            throw new WFRRuleException(
                    ExceptionMessage.ERROR_DOUBLE_CONVERSION,
                    ExceptionMessage.LABEL_TABLE);
        case BOOLEAN:
            value = vbool ? 1d : 0d;
            break;
        case OBJECT:
            if (vobject instanceof Number) {
                value = ((Number) vobject).doubleValue();
            } else {
                value = 0d;
            }
            break;
        default:
            value = (double) 0;
            break;
        }
        return value;
    }

    /**
     * Gets the variant data as date
     * 
     * @return
     */
    public Date getDate() throws WFRRuleException {
        // DOUBLE is rounded to the nearest millisecond, so 1.5 gives 2 ms after the epoch. LONG is
        // taken as epoch milliseconds. STRING returns whatever Functions.toDate yields without a
        // null check here. OBJECT keeps a Date, otherwise parses the object's text and throws
        // ERROR_VALUE_MUST_BE_DATE on failure. NULL and BOOLEAN both fall to the default case and
        // throw.
        Date value;
        Object obj;

        switch (type) {
        case DATE:
            value = vdate;
            break;
        case DOUBLE:
            value = new Date(Math.round(vdouble));
            break;
        case LONG:
            value = new Date(vlong);
            break;
        case STRING:
            value = Functions.toDate(vstr.toString());
            break;
        case RESULTSET:
            throw new WFRRuleException(
                    ExceptionMessage.ERROR_DOUBLE_CONVERSION,
                    ExceptionMessage.LABEL_TABLE);
        case OBJECT:
            obj = toObject();
            if (obj instanceof Date) {
                value = (Date) vobject;
            } else {
                // Intentamos convertir en una fecha
                value = Functions.toDate(obj.toString());
            }
            if (value == null) {
                throw new WFRRuleException(
                        ExceptionMessage.ERROR_VALUE_MUST_BE_DATE,
                        obj.toString());
            }
            break;
        default:
            throw new WFRRuleException(
                    ExceptionMessage.ERROR_NULL_CONVERSION_NOT_ALLOWED);
        }

        return value;
    }

    /**
     * Gets the boolean
     * 
     * @return
     */
    public Boolean getBoolean() throws WFRRuleException {
        // Numbers count as true only when strictly positive, so -1 and 0 give false while 0.5
        // gives true. NaN compares false, so it gives false. OBJECT is true only for a stored
        // Boolean true, and NULL gives false.
        Boolean value;

        String text;
        switch (type) {
        case BOOLEAN:
            value = vbool;
            break;
        case DOUBLE:
            value = vdouble > 0;
            break;
        case LONG:
            value = vlong > 0;
            break;
        case STRING:
            // The text is matched against a fixed set of literals: "1" exactly, "true" and the
            // others ignoring case. The chosen replacement text then goes through Boolean.valueOf.
            text = vstr.toString();
            if (text.equals("1") || text.equalsIgnoreCase("")
                    || text.equalsIgnoreCase(a.a(""))
                    || text.equalsIgnoreCase(a.a(""))
                    || text.equalsIgnoreCase(a.a(""))
                    || text.equalsIgnoreCase("true")) {
                text = a.a("");
            } else {
                text = a.a("");
            }
            value = Boolean.valueOf(text);
            break;
        case RESULTSET:
            throw new WFRRuleException(
                    ExceptionMessage.ERROR_BOOLEAN_CONVERSION,
                    ExceptionMessage.LABEL_TABLE);
        case OBJECT:
            if (vobject instanceof Boolean) {
                value = (Boolean) vobject;
            } else {
                value = false;
            }
            break;
        default:
            value = false;
            break;
        }

        return value;
    }

    /**
     * Gets the variant data as a resultset
     * 
     * @return
     */
    public ResultSet getResultSet() throws WFRRuleException {
        // Only a RESULTSET variant answers; every other type throws, which compareTo turns into
        // -1.
        if (type != WFRRuleType.RESULTSET) {
            throw new WFRRuleException(
                    ExceptionMessage.ERROR_DEFINE_VALUE_TABLE_OBJECT);
        }
        return vrset;
    }

    /**
     * Negates the value
     * 
     */
    public void not() throws WFRRuleException {
        // STRING and DOUBLE both become a negated DOUBLE, so STRING "5" turns into DOUBLE -5.0,
        // and non-numeric text throws from getDouble. LONG negation wraps, so Long.MIN_VALUE stays
        // Long.MIN_VALUE. BOOLEAN flips. DATE, OBJECT, RESULTSET and NULL are left unchanged
        // without an error.
        switch (type) {
        case STRING:
        case DOUBLE:
            setValue(-getDouble());
            break;
        case LONG:
            setValue(-getLong());
            break;
        case BOOLEAN:
            setValue(!getBoolean());
            break;
        }
    }

    /**
     * Sets the double value
     * 
     * @param value
     */
    public void setDouble(final Double value) {
        // Passes the current double to VariantPool.remove before overwriting it, even when the new
        // value is null. Apart from that call, this matches the private setValue(Double).
        VariantPool.remove(vdouble);
        if (value == null) {
            setNull();
        } else {
            vdouble = value;
            type = WFRRuleType.DOUBLE;
        }
    }

    /**
     * Sets the long value
     * 
     * @param value
     */
    public void setLong(final Long value) {
        VariantPool.remove(vlong);
        if (value == null) {
            setNull();
        } else {
            vlong = value;
            type = WFRRuleType.LONG;
        }
    }

    /**
     * Sets the string value
     * 
     * @param value
     */
    public void setString(final String value) {
        // Passes the old text to VariantPool.remove. Unlike setValue(String), an empty value gets
        // its own new builder rather than STRING_CLEAN.
        VariantPool.remove(vstr.toString());
        if (value == null) {
            setNull();
        } else {
            vstr = new StringBuilder(value);
            type = WFRRuleType.STRING;
        }
    }

    /**
     * Sets the date value
     * 
     * @param value
     */
    public void setDate(final Date value) {
        // Passes the old date to VariantPool.remove before replacing it. The new Date is stored by
        // reference.
        VariantPool.remove(vdate);
        if (value == null) {
            setNull();
        } else {
            vdate = value;
            type = WFRRuleType.DATE;
        }
    }

    /**
     * Sets the resultset value
     * 
     * @param value
     */
    public void setResultSet(final ResultSet value) {
        // Unlike the other public setters, this one makes no VariantPool call.
        if (value == null) {
            setNull();
        } else {
            vrset = value;
            type = WFRRuleType.RESULTSET;
        }
    }

    /**
     * Sets the object value
     * 
     * @param value
     */
    public void setObject(final Object value) {
        // Arrays other than byte[] are stored as Lists, and a String passed here stays OBJECT
        // instead of becoming STRING.
        if (value == null) {
            setNull();
        } else {
            vobject = checkObjectType(value);
            type = WFRRuleType.OBJECT;
        }
    }

    /**
     * Gets if is null
     * 
     * @return
     */
    public Boolean isNull() {
        // Only the NULL tag counts; an empty STRING is not null.
        return type == WFRRuleType.NULL;
    }

    /**
     * Gets if is numeric
     * 
     * @return
     */
    public Boolean isNumeric() {
        // && binds tighter than ||, so an OBJECT counts only when it holds a Number. A STRING of
        // digits such as "42" is not numeric here.
        return type == WFRRuleType.DOUBLE || type == WFRRuleType.LONG
                || type == WFRRuleType.OBJECT && vobject instanceof Number;
    }

    /**
     * toArray
     * 
     * @param dataType
     * @return
     */
    public Object toArray(final Class<?> dataType) throws ClassCastException,
            WFRRuleException {
        // This overload passes pool as true, so List elements go through VariantPool.get.
        return toArray(dataType, true);
    }

    /**
     * Appends the value to the buffer
     * 
     * @param sb
     * @return
     */
    public StringBuilder appendTo(final StringBuilder sb) {
        // STRING content is appended straight from the builder, without an intermediate String;
        // other types append their getString text.
        if (type == WFRRuleType.STRING) {
            if (vstr != null) {
                return sb.append(vstr);
            }
            return sb;
        }
        return sb.append(toString());
    }

    /**
     * Gets the string size
     * 
     * @return
     */
    public int getStringSize() {
        // For non-strings this is the length of the formatted text: LONG 1234 gives 4, and DOUBLE
        // 3 gives 3 because it formats as "3.0".
        if (type == WFRRuleType.STRING) {
            if (vstr != null) {
                return vstr.length();
            }
            return 0;
        }
        return toString().length();
    }

    /**
     * Returns if is static
     * 
     * @return
     */
    public boolean isStatic() {
        return staticVariant;
    }

    /**
     * Creates a constant static variant
     * 
     * @param staticVariant
     */
    public void setStatic(final boolean staticVariant) {
        // Clearing the flag on a shared constant would let append change a value every user of
        // that constant sees.
        this.staticVariant = staticVariant;
    }

    /**
     * Set the value of the object
     * 
     * @param myValue
     */
    private void setValue(final Object myValue) {
        // Unwraps a Data, then the casts pick the typed overloads at compile time, so there is no
        // recursion back into this method. Unlike the Object constructor, this dispatch has no
        // String, Character, Integer, BigInteger, BigDecimal, Float, Calendar, Blob or Clob case,
        // so all of those end up as OBJECT.
        final Object value;
        if (myValue instanceof Data) {
            value = ((Data) myValue).getValue();
        } else {
            value = myValue;
        }
        if (value == null) {
            setNull();
        } else if (value instanceof Double) {
            setValue((Double) value);
        } else if (value instanceof Long) {
            setValue((Long) value);
        } else if (value instanceof Date) {
            setValue((Date) value);
        } else if (value instanceof ResultSet) {
            setValue((ResultSet) value);
        } else if (value instanceof Boolean) {
            setValue((Boolean) value);
        } else if (value instanceof StringBuilder) {
            setValue((StringBuilder) value);
        } else if (value instanceof StringBuffer) {
            setValue((StringBuffer) value);
        } else {
            vobject = checkObjectType(value);
            type = WFRRuleType.OBJECT;
        }
    }

    /**
     * Converts arrays other than byte[] into lists
     * 
     * @param value
     * @return
     */
    private Object checkObjectType(final Object value) {
        // byte[] is kept as is, so LOB bytes reach getString's charset decoding. Every other
        // array, primitive arrays included, is copied into a List: an int array holding 1 and 2
        // becomes a List of Integer 1 and Integer 2.
        final Object res;

        if (value == null) {
            res = null;
        } else if (value.getClass().isArray() && !(value instanceof byte[])) {
            res = convertToList(value);
        } else {
            res = value;
        }
        return res;
    }

    /**
     * Set the value of the object
     * 
     * @param value
     */
    private void setValue(final Double value) {
        // Each typed setter assigns its field before the tag; a null argument gives NULL and
        // leaves the field as it was.
        if (value == null) {
            setNull();
        } else {
            vdouble = value;
            type = WFRRuleType.DOUBLE;
        }
    }

    /**
     * Set the value of the object
     * 
     * @param value
     */
    private void setValue(final Long value) {
        if (value == null) {
            setNull();
        } else {
            vlong = value;
            type = WFRRuleType.LONG;
        }
    }

    /**
     * Set the value of the object
     * 
     * @param value
     */
    private void setValue(final Date value) {
        if (value == null) {
            setNull();
        } else {
            vdate = value;
            type = WFRRuleType.DATE;
        }
    }

    /**
     * Set the value of the object
     * 
     * @param value
     */
    private void setValue(final Calendar value) {
        if (value == null) {
            setNull();
        } else {
            vdate = value.getTime();
            type = WFRRuleType.DATE;
        }
    }

    /**
     * Set the value of the object
     * 
     * @param value
     */
    private void setValue(final Boolean value) {
        if (value == null) {
            setNull();
        } else {
            vbool = value;
            type = WFRRuleType.BOOLEAN;
        }
    }

    /**
     * Set the value of the object
     * 
     * @param value
     */
    private void setValue(final String value) {
        if (value == null) {
            setNull();
        } else {
            // Empty input shares STRING_CLEAN; anything else gets a private copy.
            if (value.length() == 0) {
                vstr = STRING_CLEAN;
            } else {
                vstr = new StringBuilder(value);
            }
            type = WFRRuleType.STRING;
        }
    }

    /**
     * Set the value of the object
     * 
     * @param value
     */
    private void setValue(final StringBuilder value) {
        if (value == null) {
            setNull();
        } else {
            // Non-empty builders are copied, so the caller keeps sole ownership of the builder it
            // passed in.
            if (value.length() == 0) {
                vstr = STRING_CLEAN;
            } else {
                vstr = new StringBuilder(value);
            }
            type = WFRRuleType.STRING;
        }
    }

    /**
     * Set the value of the object
     * 
     * @param value
     */
    private void setValue(final ResultSet value) {
        if (value == null) {
            setNull();
        } else {
            vrset = value;
            type = WFRRuleType.RESULTSET;
        }
    }

    /**
     * Set the value of the object
     * 
     * @param value
     */
    private void setValue(final StringBuffer value) {
        if (value == null) {
            setNull();
        } else {
            // Copies the buffer's content and then applies the StringBuilder rules, so an empty
            // buffer also ends up as STRING_CLEAN.
            setValue(new StringBuilder(value));
        }
    }

    /**
     * Stores the blob content as bytes
     * 
     * @param value
     */
    private void setValue(final Blob value) {
        if (value == null) {
            setNull();
        } else {
            // The whole Blob is read from JDBC position 1. On SQLException the error is only
            // logged: vobject keeps its previous content or null, and the tag still becomes
            // OBJECT.
            try {
                vobject = value.getBytes(1, (int) value.length());
            } catch (final SQLException e) {
                logger.error(e);
            }
            type = WFRRuleType.OBJECT;
        }
    }

    /**
     * Stores the clob content as bytes
     * 
     * @param value
     */
    private void setValue(final Clob value) {
        if (value == null) {
            setNull();
        } else {
            try {
                // The Clob text is encoded with Settings.CHARSET, the same charset getString uses
                // to decode byte[], so getString returns the original text. A read failure is
                // handled as in the Blob setter.
                vobject = value.getSubString(1, (int) value.length()).getBytes(Charset.forName(Settings.CHARSET));
            } catch (final SQLException e) {
                logger.error(e);
            }
            type = WFRRuleType.OBJECT;
        }
    }

    /**
     * Convert to vector
     * 
     * @param value
     * @return
     */
    private List<Object> convertToList(final Object value) {
        // Array.get boxes primitive elements. The copy is shallow, so element objects are shared
        // with the source array.
        final List<Object> res = new ArrayList<Object>(Array.getLength(value));
        for (int i = 0; i < Array.getLength(value); i++) {
            res.add(Array.get(value, i));
        }
        return res;
    }

    /**
     * Get JNA type
     * 
     * @param nativeType
     * @return
     */
    public static Class<?> getJNAType(final String nativeType)
            throws WFRException {
        // Maps a native type name to the Java class JNA uses for it. Matching is exact and
        // case-sensitive, and any other name throws ERROR_UNSUPPORTED_NATIVE_TYPE. "long" maps to
        // JNA's NativeLong while "long64" maps to Long. getJNAValue must produce values of these
        // same classes for the same names.
        final Class<?> jnaType;
        if (nativeType.equals(NATIVE_TYPE_CHARARRAY)
                || nativeType.equals(NATIVE_TYPE_LPCSTR)) {
            jnaType = String.class;
        } else if (nativeType.equals(NATIVE_TYPE_INT)
                || nativeType.equals(NATIVE_TYPE_DWORD)) {
            jnaType = Integer.class;
        } else if (nativeType.equals(NATIVE_TYPE_BOOL)) {
            jnaType = Boolean.class;
        } else if (nativeType.equals(NATIVE_TYPE_CHAR)
                || nativeType.equals(NATIVE_TYPE_BYTE)
                || nativeType.equals(NATIVE_TYPE_TCHAR)) {
            jnaType = Byte.class;
        } else if (nativeType.equals(NATIVE_TYPE_SHORT)
                || nativeType.equals(NATIVE_TYPE_WORD)) {
            jnaType = Short.class;
        } else if (nativeType.equals(NATIVE_TYPE_WCHAR)) {
            jnaType = Character.class;
        } else if (nativeType.equals(NATIVE_TYPE_LONG)) {
            jnaType = NativeLong.class;
        } else if (nativeType.equals(NATIVE_TYPE_LONG64)) {
            jnaType = Long.class;
        } else if (nativeType.equals(NATIVE_TYPE_FLOAT)) {
            jnaType = Float.class;
        } else if (nativeType.equals(NATIVE_TYPE_DOUBLE)) {
            jnaType = Double.class;
        } else if (nativeType.equals(NATIVE_TYPE_POINTER)
                || nativeType.equals(NATIVE_TYPE_LPVOID)
                || nativeType.equals(NATIVE_TYPE_HANDLE)) {
            jnaType = Pointer.class;
        } else {
            throw new WFRException(
                    ExceptionMessage.ERROR_UNSUPPORTED_NATIVE_TYPE,
                    nativeType);
        }
        return jnaType;
    }

    /**
     * Gets the java value
     * 
     * @return
     * @throws Exception
     */
    public Object getJNAValue(final String nativeType) throws Exception {
        // Produces the argument value for each name that getJNAType accepts. Integer-sized types
        // go through getDouble and then narrow: 3.7 gives int 3, 3e10 saturates to
        // Integer.MAX_VALUE, and 300 gives byte 44 because the int 300 keeps only its low eight
        // bits. wchar takes the first character of getString, so an empty string throws
        // StringIndexOutOfBoundsException. Pointer types wrap getLong as a constant JNA Pointer.
        final Object jnaValue;

        if (nativeType.equals(NATIVE_TYPE_CHARARRAY)
                || nativeType.equals(NATIVE_TYPE_LPCSTR)) {
            jnaValue = getString();
        } else if (nativeType.equals(NATIVE_TYPE_INT)
                || nativeType.equals(NATIVE_TYPE_DWORD)) {
            jnaValue = getDouble().intValue();
        } else if (nativeType.equals(NATIVE_TYPE_BOOL)) {
            jnaValue = getBoolean();
        } else if (nativeType.equals(NATIVE_TYPE_CHAR)
                || nativeType.equals(NATIVE_TYPE_BYTE)
                || nativeType.equals(NATIVE_TYPE_TCHAR)) {
            jnaValue = getDouble().byteValue();
        } else if (nativeType.equals(NATIVE_TYPE_SHORT)
                || nativeType.equals(NATIVE_TYPE_WORD)) {
            jnaValue = getDouble().shortValue();
        } else if (nativeType.equals(NATIVE_TYPE_WCHAR)) {
            jnaValue = getString().charAt(0);
        } else if (nativeType.equals(NATIVE_TYPE_LONG)) {
            jnaValue = new NativeLong(getLong());
        } else if (nativeType.equals(NATIVE_TYPE_LONG64)) {
            jnaValue = getLong();
        } else if (nativeType.equals(NATIVE_TYPE_FLOAT)) {
            jnaValue = getDouble().floatValue();
        } else if (nativeType.equals(NATIVE_TYPE_DOUBLE)) {
            jnaValue = getDouble();
        } else if (nativeType.equals(NATIVE_TYPE_POINTER)
                || nativeType.equals(NATIVE_TYPE_LPVOID)
                || nativeType.equals(NATIVE_TYPE_HANDLE)) {
            jnaValue = Pointer.createConstant(getLong());
        } else {
            throw new WFRException(
                    ExceptionMessage.ERROR_UNSUPPORTED_NATIVE_TYPE,
                    nativeType);
        }
        return jnaValue;
    }

    /**
     * Gets the value as a javascript literal
     * 
     * @return
     */
    public String toJS() {
        // Writes the value as JavaScript source text. Numbers are written raw, strings are escaped
        // by Functions.stringToJs between delimiter literals, and BOOLEAN is written through
        // StringBuilder.append as true or false.
        final StringBuilder var = new StringBuilder();
        switch (type) {
        case DOUBLE:
            var.append(vdouble.doubleValue());
            break;
        case LONG:
            var.append(vlong.longValue());
            break;
        case STRING:
            var.append(a.a("")).append(Functions.stringToJs(vstr.toString()))
                    .append(a.a(""));
            break;
        // Dates are written as year, month, day, hour, minute and second in the default time zone.
        // Calendar.MONTH is zero-based and is written unchanged, so March appears as 2.
        case DATE:
            if (vdate != null) {
                final Calendar cal = Calendar.getInstance();
                cal.setTime(vdate);
                var.append(a.a(""));
                var.append(cal.get(Calendar.YEAR)).append(a.a("")); //$NON-NLS-1$ //$NON-NLS-2$
                var.append(cal.get(Calendar.MONTH)).append(a.a("")); //$NON-NLS-1$ //$NON-NLS-2$
                var.append(cal.get(Calendar.DAY_OF_MONTH)).append(a.a("")); //$NON-NLS-1$ //$NON-NLS-2$
                var.append(cal.get(Calendar.HOUR_OF_DAY)).append(a.a("")); //$NON-NLS-1$ //$NON-NLS-2$
                var.append(cal.get(Calendar.MINUTE)).append(a.a("")); //$NON-NLS-1$ //$NON-NLS-2$
                var.append(cal.get(Calendar.SECOND)).append(a.a("")); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                var.append(a.a(""));
            }
            break;
        case RESULTSET:
            var.append(a.a(""));
            break;
        case BOOLEAN:
            var.append(vbool);
            break;
        case OBJECT:
            // The loop runs once; each break ends the OBJECT handling after the first matching
            // case. The order of cases is Time, List, Object[], then any other object.
            while (true) {
                // A Time is written as hour, minute, second and millisecond read through a
                // default-zone Calendar.
                if (vobject instanceof Time) {
                    final Time time = (Time) vobject;
                    if (time != null) {
                        final Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(time.getTime());
                        var.append(a.a(""));
                        var.append(cal.get(Calendar.HOUR_OF_DAY))
                                .append(a.a("")); //$NON-NLS-1$ //$NON-NLS-2$
                        var.append(cal.get(Calendar.MINUTE)).append(a.a("")); //$NON-NLS-1$ //$NON-NLS-2$
                        var.append(cal.get(Calendar.SECOND)).append(a.a("")); //$NON-NLS-1$ //$NON-NLS-2$
                        var.append(cal.get(Calendar.MILLISECOND))
                                .append(a.a(""));
                    } else {
                        var.append(a.a(""));
                    }
                    break;
                }

                if (vobject instanceof List) {
                    var.append(buildList(List.class.cast(vobject)));
                    break;
                }

                // Array elements are written from their toString, wrapped in delimiter literals
                // and separated by a separator literal; a null element writes nothing between its
                // delimiters.
                if (vobject instanceof Object[]) {
                    var.append("[");
                    boolean isFirst = true;
                    for (final Object obj : Arrays.asList((Object[]) vobject)) {
                        if (!isFirst) {
                            var.append(a.a(""));
                        } else {
                            isFirst = false;
                        }
                        var.append(a.a(""));
                        if (obj != null) {
                            var.append(obj.toString());
                        }
                        var.append(a.a(""));
                    }
                    var.append(a.a(""));
                    break;
                }

                // Any other object is written as escaped text taken from its toString.
                var.append(a.a(""));
                if (vobject != null) {
                    var.append(Functions.stringToJs(vobject.toString()));
                }
                var.append(a.a(""));
                break;
            }
            break;
        default:
            var.append(a.a(""));
            break;
        }
        return var.toString();
    }

    /**
     * Writes a List as a bracketed array literal and recurses into nested Lists. A separator is
     * emitted before every element except the first. Numeric Variants and values that
     * Functions.isNumeric accepts are written raw, so DOUBLE 2 appears as 2.0. Other Variants use
     * toJS, Dates use Functions.formatDateTime between delimiters, nulls get a literal, and
     * anything else is escaped text.
     */
    private String buildList(final List<?> list) {
        final StringBuilder var = new StringBuilder();
        var.append("[");
        boolean isFirst = true;
        if (list != null) {
            for (final Object obj : list) {
                if (!isFirst) {
                    var.append(a.a(""));
                } else {
                    isFirst = false;
                }
                if (obj == null) {
                    var.append(a.a(""));
                } else if (obj instanceof Variant) {
                    if (((Variant) obj).isNumeric()) {
                        var.append(obj.toString());
                    } else {
                        var.append(((Variant) obj).toJS());
                    }
                } else if (Functions.isNumeric(obj)) {
                    var.append(obj.toString());
                } else if (obj instanceof Date) {
                    var.append(a.a("")).append(Functions.formatDateTime((Date) obj))
                            .append(a.a(""));
                } else if (obj instanceof List) {
                    var.append(buildList(List.class.cast(obj)));
                } else {
                    var.append(a.a("")).append(Functions.stringToJs(obj.toString()))
                            .append(a.a(""));
                }
            }
        }
        var.append(a.a(""));
        return var.toString();
    }

    /**
     * Compares this variant with another one.
     */
    @Override
    public int compareTo(final Variant src) throws ClassCastException {
        // res starts at -1, so any case not set below, and any exception caught by the outer
        // handler, reports -1. NULL equals NULL or a null argument. A non-null receiver against a
        // null argument gives -1. Otherwise the receiver's type decides, and src is converted with
        // the matching getter: LONG 5 against STRING "5" parses to 5 and gives 0. BOOLEAN,
        // RESULTSET and non-Comparable objects only report 0 or -1, so two unequal values give -1
        // from either side.
        int res = -1;
        try {
            if (type == WFRRuleType.NULL && src == null) {
                res = 0;
            } else if (type == WFRRuleType.NULL && src != null) {
                if (src.getType() == WFRRuleType.NULL) {
                    res = 0;
                }
            } else if (type != WFRRuleType.NULL && src != null) {
                switch (type) {
                case BOOLEAN:
                    res = vbool == src.getBoolean() ? 0 : -1;
                    break;
                case DATE:
                    try {
                        // A conversion failure on src is handled here and gives -1.
                        res = vdate.compareTo(src.getDate());
                    } catch (final Exception e) {
                        res = -1;
                    }
                    break;
                case DOUBLE:
                    // Exact double comparison; NaN is neither equal to nor greater than anything,
                    // so it yields -1.
                    if (vdouble.doubleValue() == src.getDouble().doubleValue()) {
                        res = 0;
                    } else if (vdouble > src.getDouble()) {
                        res = 1;
                    } else {
                        res = -1;
                    }
                    break;
                case LONG:
                    if (vlong.longValue() == src.getLong().longValue()) {
                        res = 0;
                    } else if (vlong > src.getLong()) {
                        res = 1;
                    } else {
                        res = -1;
                    }
                    break;
                case OBJECT:
                    while (true) {
                        // Equal objects give 0. Otherwise a Comparable receiver decides, and any
                        // other object gives -1. A null vobject throws here, and the outer catch
                        // turns that into -1.
                        if (vobject.equals(src.getObject())) {
                            res = 0;
                        } else {
                            if (vobject instanceof Comparable<?>) {
                                res = ((Comparable<Object>) Comparable.class.cast(vobject))
                                        .compareTo(src.getObject());
                            } else {
                                res = -1;
                            }
                        }
                        break;
                    }
                    break;
                case RESULTSET:
                    res = vrset == src.getResultSet() ? 0 : -1;
                    break;
                case STRING:
                    // Lexicographic comparison against src's text, so "10" sorts before "9" even
                    // when both hold digits.
                    res = vstr.toString().compareTo(src.getString());
                    break;
                default:
                    break;
                }
            }
        } catch (final Exception e) {
            // Exceptions are logged and swallowed, so callers always receive a number, -1 on
            // failure.
            logger.error("SYSTEM", "", e);
        }
        return res;
    }

}
