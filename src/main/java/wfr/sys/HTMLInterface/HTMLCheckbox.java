/*
 * Renders a checkbox component whose stored value is compared with two configured strings,
 * VALOR_CHECK and VALOR_UNCHECK. designJsObject prints one line that combines the system, form and
 * component codes, the geometry, the description, the current value and both configured strings.
 * innerHTML prints only the current value. getGridShowValue turns the trimmed value into a numeric
 * state for grid cells and attaches the result-set row from getRow.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;

public class HTMLCheckbox extends HTMLElement
{
	private static final long serialVersionUID = 2769074306566322486L;

public HTMLCheckbox(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception
  {
	super(htmli, data, sys, com, rs, out);
  }

  public void innerHTML(WFRPrintWriter writer, String value) throws Exception
  {
    // Components that are not DB-aware print nothing here.
    if (com.isDBAware())
      this.out.println(a.a("") + this.com.getCode() + a.a("") + getJsShowValue() +
                       a.a(""));
  }
  public void designJsObject() throws Exception
  {
    StringBuilder sb = new StringBuilder();
    sb.append(a.a("")).append(com.getCode()).append(a.a(
        "")).append(this.getClass().getSimpleName()).append(a.a(""));
    sb.append(
        com.getForm().getSystem().getCode()).append(a.a(""));
    sb.append(com.
              getForm().
              getCode()).append(a.a(""));
    sb.append(com.
              getCode()).append(a.a(""));
    sb.append(getX()).append(a.a(
        ""));
    sb.append(getY()).append(a.
                                          a(""));
    sb.append(getWidth()).append(a.
        a(""));
    sb.append(getHeight()).append(a.a("")); //Height
    sb.append(Functions.stringToJs(
        com.getDescription())).append(a.a("")); //Description
    sb.append(getJsShowValue()).append(a.a(""));
    // The check and uncheck strings are appended as they are, while the description above goes
    // through stringToJs.
    sb.append(com.getProperty(ComponentProperty.VALOR_CHECK)).append(a.a(""));
    sb.append(com.getProperty(ComponentProperty.VALOR_UNCHECK)).append(a.a(""));
    sb.append(a.a(""));
    out.println(sb);
  }

  /**
   * The trim lets a value such as " S " still match a configured check value of "S" in
   * getGridShowValue.
   */
  public String getShowValue()
  {
    return super.getShowValue().trim();
  }
  
  public String getOldShowValue()
  {
    return super.getOldShowValue().trim();
  }
  
  public String getGridShowValue(HTMLElement grid, int row, int col){
	// 1 = checked, 0 = unchecked, 2 = value matches neither
	int state = 2;
	
	// The check value is tested first, so if both configured strings are equal ignoring case, the
	// state is 1. For example, with VALOR_CHECK "S", a stored "s" gives 1.
	if ( com.getProperty(ComponentProperty.VALOR_CHECK).equalsIgnoreCase(getShowValue()) ){
		state = 1;
	} else if ( com.getProperty(ComponentProperty.VALOR_UNCHECK).equalsIgnoreCase(getShowValue()) ){
		state = 0;
	}
	
	StringBuilder sb = new StringBuilder();
	sb.append(a.a("")).append(grid.getComponent().getCode()).append(a.a(""));
	sb.append(state).append(a.a("")).append(a.a("")).append(Functions.stringToJs(com.getProperty(ComponentProperty.VALOR_CHECK))).append(a.a("")).append(a.a("")).append(Functions.stringToJs(com.getProperty(ComponentProperty.VALOR_UNCHECK))).append(a.a(""));
	sb.append(com.getCode()).append(a.a("")).append(getRow()).append(a.a("")).append(getGridJSONProperties()).append(a.a(""));
	return sb.toString();
  }
  
  /**
   * The result is -1 when there is no result set or when rs.getRow() throws, because the exception
   * is caught and ignored.
   */
  public int getRow(){
	int row = -1;
	try {
		if (rs != null){
			row = rs.getRow();
		}
	} catch (Exception e) {
		
	}
	return row; 
  }

}
