/*
 * Turns SQL text with named parameters into placeholder SQL plus a list of parameter names and an
 * index-aligned list of values. create rewrites the text and seeds one null value per name. The
 * constructors then fill the values from the user login, component or system constants, ResultSet
 * columns or the form cache. getSQL and getValues are read together, and the values keep the order
 * of the parameter names.
 */
package wfr.sys;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRForm;

public class PreparedSQL {

  public static final Pattern COMPONENT_PATTERN = Pattern.compile(a.a(""),
      Pattern.CASE_INSENSITIVE);
  private String SQL;
  private List<String> params = new ArrayList<String> ();
  private List<Object> values = new ArrayList<Object> ();
  /**
   * Null only for the one-argument constructor, where values stay null until
   * addValuesFromResultSet supplies a ResultSet.
   */
  private WFRData data;

  public PreparedSQL(String sql) {
    create(sql);
  }

  public PreparedSQL(String sql, WFRData nData, ResultSet rs, HttpServletRequest request) throws
      Exception {
    data = nData;
    create(sql);
    addValuesFromResultSet(rs, request);
  }

  public PreparedSQL(String sql, WFRData nData) throws Exception {
    data = nData;
    create(sql);
    addValuesFromResultSet(null, null);
  }

  public PreparedSQL(String sql, WFRData nData, HttpServletRequest request) throws Exception {
    data = nData;
    create(sql);
    addValuesFromResultSet(null, request);
  }

  public PreparedSQL(String sql, WFRData data, WFRForm form, HttpServletRequest request) throws
      Exception {
    this.data = data;
    create(sql);
    addValuesFromCache(data, form, request);
  }

  public void create(String sql) {
    List<String> names = WFRData.getParams(sql);
    List<Object> objs = new ArrayList<Object> ();
    if (names != null && names.size() > 0) {
      for (int inx = 0; inx < names.size(); inx++) {
        objs.add(null);
      }
    }
    List<String> sortedNames = new ArrayList<String> (names);
    // Names are replaced in reverse sorted order, so a longer name is rewritten before any shorter
    // name that is its prefix: ID2 comes before ID, which would otherwise consume the start of
    // ID2.
    Collections.sort(sortedNames);
    Collections.reverse(sortedNames);
    for (int inx = 0; inx < sortedNames.size(); inx++) {
      sql = sql.replaceAll("" + sortedNames.get(inx), a.a(""));
    }
    // params keep the order from getParams, not the sorted order, and values is aligned with it
    // index by index.
    params.addAll(names);
    values.addAll(objs);
    SQL = sql;
  }

  public void addValuesFromResultSet(ResultSet rs, HttpServletRequest request) throws Exception {
    Matcher matcher = null;
    String componentName;
    for (int inx = 0; inx < params.size(); inx++) {
      String field = params.get(inx);
      if (data != null) {
        matcher = COMPONENT_PATTERN.matcher(field);
        // Checks run in a fixed order: login, component reference, system parameter prefix, then a
        // column of the ResultSet.
        if (field.equals(WFRData.LOGIN_PARAM)) {
          values.set(inx, data.getUser().getLogin());
        }
        else if (matcher.find()) {
          componentName = getComponentName(matcher);
          Object value = data.getSystem().getSystemConstant(data.connection(),
              data.getHtmlInterface(), a.a("") + componentName, request);
          values.set(inx, value);
        }
        else if (field.startsWith(a.a("")) || field.startsWith(a.a(
            ""))) {
          // The two a.a texts are removed and underscores become colons, so A_B is looked up as
          // the system constant A:B.
          field = field.replace(a.a(""), "");
          field = field.replace(a.a(""), "");
          field = field.replace('_', ':');
          // System parameters
          Object value = data.getSystem().getSystemConstant(data.connection(),
              data.getHtmlInterface(), field, request);
          values.set(inx, value);
        }
        else if (rs != null) {
          // With no current row the parameter is bound as null.
          if (data.hasData(rs)) {
            values.set(inx, rs.getObject(params.get(inx)));
          }
          else {
            values.set(inx, null);
          }
        }
      }
      else if (rs != null) {
        values.set(inx, rs.getObject(params.get(inx)));
      }
    }
  }
  /**
   * Uses the data argument, which is dereferenced on every path and must not be null.
   */
  public void addValuesFromCache(WFRData data, WFRForm form, HttpServletRequest request) throws
      Exception {
    String componentName = null;
    for (int inx = 0; inx < params.size(); inx++) {
      String field = params.get(inx);
      Matcher matcher = COMPONENT_PATTERN.matcher(field);
      if (field.equals(WFRData.LOGIN_PARAM)) {
        values.set(inx, data.getUser().getLogin());
      }
      else if (matcher.find()) {
        componentName = getComponentName(matcher);
        Object value = data.getSystem().getSystemConstant(data.connection(),
            data.getHtmlInterface(), a.a("") + componentName, request);
        values.set(inx, value);
      }
      else if (field.startsWith(a.a("")) || field.startsWith(a.a(
          ""))) {
        field = field.replace(a.a(""), "");
        field = field.replace(a.a(""), "");
        field = field.replace('_', ':');
        // System parameters
        Object value = data.getSystem().getSystemConstant(data.connection(),
            data.getHtmlInterface(), field, request);
        values.set(inx, value);
      }
      else {
        // Parameters that are neither login, component nor system values come from the values
        // cached for the form.
        values.set(inx, data.getCachedValue(form, params.get(inx)));
      }
    }
  }

  private String getComponentName(Matcher m) {
    String name = null;
    // Returns the first non-null of groups 1 to 4, or null when none captured anything.
    if ( (name = m.group(1)) == null) {
      if ( (name = m.group(2)) == null) {
        if ( (name = m.group(3)) == null) {
          name = m.group(4);
        }
      }
    }
    return name;
  }

  public List<Object> getValues() {
    // Returns the live list, so a caller's changes alter the bound values.
    return values;
  }

  public String getSQL() {
    return SQL;
  }

  public void setSQL(String sql) {
    // Replaces only the text; params and values are kept, so the placeholders must still line up
    // with them.
    this.SQL = sql;
  }

  public String toString() {
    return SQL;
  }

  public boolean hasOrderPlaceHolder() {
    int pos = SQL.indexOf(a.a(""));
    return pos >= 0;
  }

  public boolean hasWherePlaceHolder() {
    int pos = SQL.indexOf(a.a(""));
    return pos >= 0;
  }

  public String getMainTable() {
    return WFRData.getMainTable(SQL);
  }
}
