/*
 * Renders a combo box whose options come from two newline-separated properties: VALORES holds the
 * keys and LISTA holds the labels, paired by position, with each label translated. The constructor
 * caches these pairs in keys and values, which navigateResult later writes out as an option list.
 * getShowValue re-reads both properties to map the stored field value back to its label. The
 * methods called by searchResults and navigateResults build that list, the first filtered by text
 * and the second not. The result-set navigation hooks do nothing here, and getNavigationResultSet
 * returns null.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class HTMLComboBox extends HTMLElement
    implements HTMLNavigationShow {
	private static final long serialVersionUID = -8687293613567996523L;

public HTMLComboBox(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception 
	
  {
	super(htmli, data, sys, com, rs, out);

    values = new ArrayList();
    StringTokenizer stKey = new StringTokenizer(com.getProperty(ComponentProperty.VALORES), "\n" );
    StringTokenizer st = new StringTokenizer(com.getProperty(ComponentProperty.LISTA), "\n" );
    // The loop runs once per LISTA line, so VALORES must have at least as many lines. If it has
    // fewer, stKey.nextToken throws NoSuchElementException. Surplus keys are ignored.
    // StringTokenizer skips blank lines, so a blank line in only one property shifts the pairing.
    // For example, LISTA "Yes\nNo" with VALORES "S\nN" gives keys [S, N] and values [Yes, No].
    while (st.hasMoreTokens()) {
      String key   = stKey.nextToken().trim();
      String value = Functions.translate( st.nextToken().trim(), com.getForm(), sys.getApplicationResources() );
      keys.add( key );
      values.add( value );
    }
  }
  /**
   * keys is set by its initializer before the constructor body runs, so the loop can add to it.
   */
  private List<String> keys = new ArrayList();
  private List<String> values;
  public void innerHTML(WFRPrintWriter writer, String value) throws
      Exception
  {
    if (com.isDBAware())
      this.out.println(a.a("") + this.com.getCode() +
                       a.a("") + getJsValue() +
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
    sb.append(getJsValue()).append(a.a(""));
    sb.append(Functions.stringToJs(getShowValue())).append(a.a(""));
    sb.append(a.a(""));
    out.println(sb);

    // The label array is translated and the key array is not. Both use the same newline
    // tokenizing, so their positions line up.
    out.println(a.a(
        "") + com.getCodeStr() + a.a("") +
                toArray(com.getProperty(ComponentProperty.LISTA), true) + a.a(""));
    out.println(a.a("") + com.getCodeStr() +
                a.a("") +
                toArray(com.getProperty(ComponentProperty.VALORES)) + a.a(""));

    out.println(a.a("") + com.getCode() +
                a.a("") +
                Functions.stringToJs(getLookupDefaultText()) + a.a(""));
    out.println(a.a("") + com.getCode() +
    a.a("") +
    Functions.stringToJs(Functions.stringToXMLString(getLookupDefaultText())) + a.a(""));

  }

  /**
   * A numeric field value is compared with the key converted to a number, so 2 matches the key
   * "2". Any other field value is compared with the key string. If no key matches, the default
   * lookup text is returned. With keys "1\n2" and labels "A\nB", a field value of 2 gives "B".
   */
  public String getShowValue()
  {
    Object fieldValue = getObjectValue();
    StringTokenizer st = new StringTokenizer(com.getProperty(ComponentProperty.LISTA).trim(), "\n" );
    StringTokenizer stKey = new StringTokenizer(com.getProperty(ComponentProperty.VALORES).trim(), "\n" );

    String esteTermo = "";
    String key = "";

    String retorno = getLookupDefaultText();
    while (st.hasMoreTokens()) {
      key = stKey.nextToken().trim();
      esteTermo = Functions.translate( st.nextToken().trim() ,
             com.getForm(), sys.getApplicationResources() );
      
      boolean equal = false;

      if (Functions.isNumeric(fieldValue))
        equal = Functions.objectEquals(fieldValue,
                                         Functions.toNumber(key));
      else
        equal = Functions.objectEquals(fieldValue, key);

      if (equal) {
        retorno = esteTermo;
        break;
      }
    }

    return retorno;
  }

  public String getValue(){
	  return super.getValue();
  }
  
  public void showResultsDown() throws Exception
  {
  }

  /**
   * Only the first filter value and the first mode are used. The mode is -1 when none is given,
   * and Integer.parseInt throws if the mode is not numeric. The method always returns true.
   */
  public boolean searchResults(List<String> columns, List<String> values, List<String> modes, boolean caseSensitive,
                               boolean leftRightTrim) throws Exception
  {
    String filter = "";
    int mode = -1;
    if ( values != null && !values.isEmpty() )
    	filter = values.iterator().next();

    if ( modes != null && !modes.isEmpty() )
      mode = Integer.parseInt(modes.iterator().next().toString());

    navigateResult(true ,filter, mode);

    return true;
  }

  private String getLookupDefaultText(){
	  return WFRConfig.config().get(a.a(""),
                                    a.a(""));
  }
  
  /**
   * All arguments are ignored, and the full option list is written unfiltered.
   */
  public void navigateResults(String actionCode, boolean next, boolean previous) throws
      Exception
  {
    navigateResult(false, "", -1);
  }
  
  public void showResult(ResultSet row) throws Exception
  {}

  public void showResultsTop() throws Exception
  {}

  private void navigateResult(boolean filtrar, String valor, int tipo){
	int i = 0;
	String key, value;

    // The output starts with the charset and the default lookup text, followed by one entry for
    // each cached key and label pair.
    out.print(a.a("") + Settings.CHARSET + a.a(""));
    out.print(a.a(""));
    
    out.print(a.a("") + Functions.stringToXMLString(getLookupDefaultText()) + a.a(""));
  
    while ( i < values.size()){
      key = keys.get(i);
      value = values.get(i);
      boolean mostrar = true;

      // 2 = contains, 3 = starts with, 4 = ends with
      if (filtrar && !valor.equals("")) {
        // Matching is case-insensitive because both sides are upper-cased. Only the label is
        // tested, never the key. A mode outside the three cases leaves mostrar true. For example,
        // the filter "an" matches the label "Banana" in contains mode but not in starts-with mode.
        switch (tipo) {
          case WFRData.SEARCH_TYPE_LIKE_FULL:
            {
              mostrar = ( value.toUpperCase().indexOf(valor.toUpperCase(), 0) != -1);
              break;
            }
          case WFRData.SEARCH_TYPE_LIKE_POS:
            {
        	  mostrar = (value.toUpperCase().startsWith(valor.toUpperCase()));
              break;
            }
          case WFRData.SEARCH_TYPE_LIKE_PRE:
            {
              mostrar = (value.toUpperCase().endsWith(valor.toUpperCase()));
              break;
            }
         }
        }

        if (mostrar) {
          out.print(a.a(""));
          out.print(
              Functions.stringToHTMLString( key ));
          out.print(a.a(""));
          out.print(
              Functions.stringToHTMLString(value));
          out.print(a.a(""));
        }

        i++;
      }
      out.print(a.a(""));
      out.print(a.a(""));
      out.print(a.a(""));
      out.print(a.a(""));
      out.print(a.a(""));
      out.print(a.a(""));
      out.print(a.a(""));
  }

  public ResultSet getNavigationResultSet() throws Exception
  {
    return null;
  }

  /**
   * Each trimmed line is escaped with stringToJs and optionally translated. Blank lines produce no
   * items, and an empty property produces no items at all.
   */
  public String toArray(String prop, boolean translate){
    StringBuilder sb = new StringBuilder();
    StringTokenizer st = new StringTokenizer(prop.trim(), "\n" );

    while (st.hasMoreTokens()) {
      if (sb.length() > 0)
        sb.append(a.a(""));
      String item = st.nextToken().trim();
      if (translate)
        item = Functions.translate(item, com.getForm(), sys.getApplicationResources());
      sb.append(a.a("")).append(
          Functions.stringToJs(item)).append(a.a(""));
    }

    return "" + sb.toString() + a.a("");
  }

  public String toArray(String prop){
    return toArray(prop, false);
  }

}
