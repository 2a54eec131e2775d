/*
 * Describes a record filter as a map from field keys to CriteriaItem entries, each a value plus a
 * search type, joined by AND, OR or an ignore-null rule. A link string is parsed first: an
 * optional join prefix, then items split on ';' or newlines, whose value suffixes restore Long,
 * Double, Boolean, date and timestamp values. Values still left as text are then resolved as
 * column names in a ResultSet, or through request parameters when they match COMPONENT_PATTERN.
 * toString writes the same link form back, and equals and compareTo compare those strings.
 */
package wfr.sys;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRMetaData;
import wfr.util.Functions;

public class Criteria implements Comparable<Criteria>,
    Serializable {
  public static final int JOIN_TYPE_OR = 2;
  public static final int JOIN_TYPE_AND = 1;
  public static final int JOIN_TYPE_IGNORE_NULL = 3;
  public static final Pattern COMPONENT_PATTERN = Pattern.compile(a.a(""));
  public static final Criteria BLANK_CRITERIA = new Criteria();
  /**
   * Changed only by extractJoinType while a link is parsed; every other constructor keeps AND.
   */
  private int joinType = JOIN_TYPE_AND;
  /**
   * A HashMap, so the order of keys in getKeys and toString follows hashing, not insertion.
   */
  private HashMap<String, CriteriaItem> criteria = new HashMap<String, CriteriaItem>();
  /**
   * Only stored and returned through setEmptyData and isEmptyData; nothing else in this class
   * reads it.
   */
  private boolean emptyData = false;
  private static final long serialVersionUID = -6519269293656705280L;

  public Iterator<String> getKeys() {
    // Under the ignore-null join, keys whose value is null are left out, here and therefore also
    // in toString; size applies the same rule.
    return (joinType == JOIN_TYPE_IGNORE_NULL) ? getKeyList().iterator() : criteria.keySet().iterator();
  }

  public void updateFieldsType(WFRForm form) throws Exception {
    Iterator<String> ite = getKeys();
    int pos;
    while (ite.hasNext()) {
      String fieldNameDataField = ite.next();
      // The field name is the text after the last occurrence of the a.a text; keys without it are
      // skipped.
      if ( (pos = fieldNameDataField.lastIndexOf(a.a(""))) > -1) {
        String fieldName = fieldNameDataField.substring(pos + 1);
        List<WFRComponent> list = form.getComponentsByField(fieldName);
        if (!list.isEmpty()) {
          WFRComponent component = list.get(0);
          if (component != null && component.getMetaDatas() != null && component.getMetaDatas().length > 0) {
            WFRMetaData metaData = component.getMetaDatas()[0];
            if (metaData != null) {
              String type = "";

              CriteriaItem item = null;
              boolean updateType = (metaData != null && metaData.getDataTypeAsString().length() > 0);
              if (updateType) {
                type = metaData.getDataTypeAsString();
                item = getItem(fieldNameDataField);
                // Only text values are retyped, and the item type is changed only in this text
                // case.
                if (item.value != null && item.value instanceof String) {
                  // A component reference gets the type inserted into its text instead of being
                  // converted to an object.
                  if (COMPONENT_PATTERN.matcher(item.value.toString()).find()) {
                    item.value = item.value.toString().replace(a.a(""), a.a("") + type + a.a(""));
                  }
                  else if (metaData != null && metaData.getDataField() != null && metaData.getDataField().getDataType() != null) {
                    // Other text is converted by the field's data type into its stored object
                    // form.
                    item.value = metaData.getDataField().getDataType().getUpdateObjectValue(item.value.toString());
                  }
                  if (metaData != null && metaData.getDataField() != null && metaData.getDataField().getDataType() != null) {
                    item.type = metaData.getDataField().getDataType().getCode();
                  }
                }
              }

            }

          }
        }

      }
    }
  }

  /**
   * Scans every item, null ones included, whatever the join type, and compares with equals, so a
   * Long 5 does not match an Integer 5.
   */
  public boolean hasValue(Object value) throws Exception {
    if (value == null) {
      return false;
    }
    Iterator<String> ite = criteria.keySet().iterator();
    while (ite.hasNext()) {
      CriteriaItem item = getItem(ite.next());
      if (item.value != null && item.value.equals(value)) {
        return true;
      }
    }
    return false;
  }

  private boolean isDate(Object value) {
    return value instanceof Date || value instanceof java.sql.Date;
  }

  private boolean isTimestamp(Object value) {
    return value instanceof Timestamp;
  }

  public void addItem(String field, Object value, int type) {
    criteria.put(field, new CriteriaItem(value, type));
  }

  public void addItem(String field, Object value) {
    // Without a type the item uses SEARCH_TYPE_EQUAL_NUMERIC; an existing item for the same field
    // is replaced.
    criteria.put(field, new CriteriaItem(value, WFRData.SEARCH_TYPE_EQUAL_NUMERIC));
  }

  public String getJoinType() {
    // Any join type other than OR, ignore-null included, is rendered as AND.
    switch (joinType) {
      case JOIN_TYPE_AND:
        return "AND";
      case JOIN_TYPE_OR:
        return a.a("");
      case JOIN_TYPE_IGNORE_NULL:
        // ignore-null criteria are joined like AND
        break;
    }
    return "AND";
  }

  public String getJoinTypeFlag() {
    // The flag is the prefix that toString writes and extractJoinType reads back for criteria that
    // are not AND.
    switch (joinType) {
      case JOIN_TYPE_OR:
        return a.a("");
      case JOIN_TYPE_AND:
        return a.a("");
      case JOIN_TYPE_IGNORE_NULL:
        break;
    }
    return a.a("");
  }

  /**
   * The prefixes are tried in order, and each substring offset (4, 5, 13) must equal the length of
   * its prefix text. With no match joinType is left unchanged and the link is returned whole.
   */
  private String extractJoinType(String link) {
    if (link.startsWith(a.a(""), 0)) {
      joinType = JOIN_TYPE_OR;
      return link.substring(4);
    }
    else if (link.startsWith(a.a(""), 0)) {
      joinType = JOIN_TYPE_AND;
      return link.substring(5);
    }
    else if (link.startsWith(a.a(""), 0)) {
      joinType = JOIN_TYPE_IGNORE_NULL;
      return link.substring(13);
    }
    return link;
  }

  private void parseLink(String link) throws Exception {
    link = extractJoinType(link);
    // Turning ';' into newlines lets either character separate items.
    link = link.replace(';', '\n');
    List<String> parts = Functions.stringToList(link, "\n");
    String item;
    int sep;
    String value;
    String field;
    for (int inx = 0; inx < parts.size(); ++inx) {
      item = parts.get(inx);
      field = "";
      value = "";
      if ( (sep = item.indexOf("")) != -1) {
        field = item.substring(0, sep);
        value = item.substring(sep + 1);
      }
      else {
        field = item;
      }
      if (field.length() > 0) {
        Object v = value;
        if (value.equals("")) {
          v = null;
        }
        else if (value.endsWith(a.a(""))) {
          value = value.replaceAll(a.a(""), "");
          v = Long.valueOf(value);
        }
        else if (value.endsWith(a.a(""))) {
          value = value.replaceAll(a.a(""), "");
          v = Double.valueOf(value);
        }
        else if (value.endsWith(a.a(""))) {
          value = value.replaceAll(a.a(""), "");
          v = Boolean.valueOf(value);
        }
        else if (value.endsWith(a.a(""))) {
          value = value.replaceAll(a.a(""), "");
          Date dt = Functions.toDate(value);
          // Dates become java.sql.Date and timestamps java.sql.Timestamp, so CriteriaItem.toString
          // writes them back with their own suffixes.
          v = new java.sql.Date(dt.getTime());
        }
        else if (value.endsWith(a.a(""))) {
          value = value.replaceAll(a.a(""), "");
          Date dt = Functions.toDate(value);
          v = new java.sql.Timestamp(dt.getTime());
        }
        // Every parsed item uses case-sensitive equality; a repeated field overwrites the earlier
        // item.
        criteria.put(field, new CriteriaItem(v, WFRData.SEARCH_TYPE_EQUAL_CASE_SENSITIVE));
      }
    }
  }

  public Criteria(String link, ResultSet result) throws Exception {
    parseLink(link);
    parseValues(result);
  }

  public void parseValues(ResultSet result) throws Exception {
    Iterator<String> ite = criteria.keySet().iterator();
    CriteriaItem item;
    while (ite.hasNext()) {
      item = getItem(ite.next());
      if (item.value != null && item.value instanceof String) {
        // Text values are treated as column names of the current row.
        String column = item.value.toString();
        try {
          item.value = result.getObject(column);
          // A null in an auto-increment column is replaced by an AutoincValue, which reads the
          // column again when its getObject is called.
          if (item.value == null && result.getMetaData().isAutoIncrement(result.findColumn(column))) {
            item.value = new AutoincValue(column, result);
          }
        }
        catch (Exception e) {
          // If the column cannot be read, the original text is kept as a literal value, unlike the
          // four-argument overload.
          item.value = column;
        }
      }
    }
  }

  public void parseValues(ResultSet result, WFRData data, HttpServletRequest request) throws
      Exception {
    parseValues(result, data, request, true);
  }

  public void parseValues(ResultSet result, WFRData data, HttpServletRequest request, boolean refresh) throws
      Exception {
    Iterator<String> ite = criteria.keySet().iterator();
    while (ite.hasNext()) {
      String fieldName = ite.next();
      CriteriaItem item = getItem(fieldName);
      if (item.value != null && item.value instanceof String) {
        try {
          String column = item.value.toString();
          Matcher matcher = COMPONENT_PATTERN.matcher(column);
          // Component references need both data and request; otherwise the text is treated as a
          // column name.
          if (matcher.find() && data != null && request != null) {
            String componentName = matcher.group(1);
            WFRForm form = data.getSystem().getForm(request.getParameter(a.a("")), data.connection());
            if (form != null) {
              WFRComponent component = form.getComponentByName(componentName);
              if (component != null) {
                // Without refresh, a component whose parameter is absent from the request keeps a
                // reference string built from the component name and the form GUID; otherwise the
                // posted parameter value is used.
                if (!refresh && !request.getParameterMap().containsKey(a.a("") + component.getCode())) {
                  item.value = a.a("") + component.getName() + a.a("") + form.getGuid() + a.a("");
                }
                else {
                  item.value = request.getParameter(a.a("") + component.getCode());
                }
                if (item.value != null && item.value.toString().length() == 0) {
                  item.value = null;
                }
              }
            }
          }
          else {
            item.value = result.getObject(column);
          }
          if (item.value == null && result.getMetaData().isAutoIncrement(result.findColumn(column))) {
            item.value = new AutoincValue(column, result);
          }
        }
        catch (Exception e) {
          // Any failure clears the value to null, so the item becomes a null criterion.
          item.value = null;
        }
      }
    }
  }

  private List<String> getKeyList() {
    List<String> result = new ArrayList<String>();
    Object key = null;
    Iterator<?> it = criteria.keySet().iterator();
    while (it.hasNext()) {
      key = it.next();
      if (!criteria.get(key).isNull()) {
        result.add(key.toString());
      }
    }
    return result;
  }

  /**
   * Writes the join flag first for OR and ignore-null criteria, then each key with its item text,
   * separated by ';', which is the form parseLink reads back.
   */
  public String toString() {
    Iterator<String> ite = getKeys();
    StringBuffer sb = new StringBuffer();
    String key;
    if (joinType != JOIN_TYPE_AND) {
      sb.insert(0, getJoinTypeFlag() + a.a(""));
    }
    while (ite.hasNext()) {
      key = ite.next();
      sb.append(key + "" + criteria.get(key));
      if (ite.hasNext()) {
        sb.append(';');
      }
    }
    return sb.toString();
  }

  public CriteriaItem getItem(String fieldCode) {
    return criteria.get(fieldCode);
  }

  public boolean equals(Criteria other) {
    // Criteria are equal when their serialized forms match, join flag and key order included.
    return toString().equals(other.toString());
  }

  public int compareTo(Criteria obj) {
    return toString().compareTo(obj.toString());
  }

  /**
   * Values stay as parsed; text values are not resolved as columns.
   */
  public Criteria(String link) throws Exception {
    parseLink(link);
  }

  public Criteria() {
  }

  public Criteria(String link, ResultSet result, WFRData data, HttpServletRequest request) throws
      Exception {
    this(link, result, data, request, true);
  }

  public Criteria(String link, ResultSet result, WFRData data, HttpServletRequest request, boolean
                  refresh) throws
      Exception {
    parseLink(link);
    parseValues(result, data, request, refresh);
  }

  public Criteria(List<WFRMetaData> metaDatas, ResultSet result) throws Exception {
    // Keys are the metadata real field names and values come from each metadata field column,
    // compared case-insensitively.
    for (WFRMetaData metaData : metaDatas) {
      criteria.put(metaData.getRealField(), new CriteriaItem(result.getObject(metaData.getField()),
          WFRData.SEARCH_TYPE_EQUAL_CASE_INSENSITIVE));
    }
  }

  public int size() {
    if (joinType == JOIN_TYPE_IGNORE_NULL) {
      return getKeyList().size();
    }
    return criteria.size();
  }

  public void setEmptyData(boolean newEmptyData) {
    emptyData = newEmptyData;
  }

  public boolean isEmptyData() {
    return emptyData;
  }

  /**
   * An inner class, so toString can use the enclosing isDate and isTimestamp; its public fields
   * are rewritten in place by parseValues and updateFieldsType.
   */
  public class CriteriaItem implements Serializable {
    public Object value;
    public int type;

    public CriteriaItem(Object newValue, int newType) {
      value = newValue;
      type = newType;
    }

    public boolean isNull() {
      return value == null;
    }

    public String toString() {
      if (value == null) {
        return "";
      }
      else if (Functions.isLong(value)) {
        return value.toString() + a.a("");
      }
      else if (Functions.isDouble(value)) {
        return value.toString() + a.a("");
      }
      else if (Functions.isBoolean(value)) {
        return value.toString() + a.a("");
      }
      else if (isTimestamp(value)) {
        SimpleDateFormat sdf = new SimpleDateFormat("");
        return sdf.format(value) + a.a("");
      }
      else if (isDate(value)) {
        SimpleDateFormat sdf = new SimpleDateFormat("");
        return sdf.format(value) + a.a("");
      }
      return value.toString();
    }
  }

  /**
   * Stands in for an auto-increment value that was null when read; getObject reads the column from
   * the held ResultSet at call time rather than keeping the earlier value.
   */
  public class AutoincValue {
    private String field;
    private ResultSet rs;

    public AutoincValue(String field, ResultSet rs) {
      this.field = field;
      this.rs = rs;
    }

    public String toString() {
      return a.a("") + field + "" + rs;
    }

    public Object getObject() throws SQLException {
      return rs.getObject(field);
    }
  }

}
