/*
 * Serves a list whose items come from the component's SQL, with one column as the stored key and
 * another as the shown text. On the page it writes the stored key into the lookup script object.
 * getShowValue turns the field's key into its text by scanning the list. searchResults writes the
 * list, optionally filtered, as an XML document of items. Every lookup of text and every search
 * runs the SQL again through openList and closes the result set afterwards.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.List;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Settings;

/**
 * A list read from a query (kind 'K'): the component's SQL gives the items, the
 * column CAMPO_CHAVE holds the value stored in the field and the column
 * CAMPO_LISTA the text shown for it. Like {@link HTMLComboBox} it also serves the
 * page's list search (HTMLInterface.designComSearch).
 */
public class HTMLLookup extends HTMLElement implements HTMLNavigationShow {
    private static final long serialVersionUID = 1L;

    public HTMLLookup(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
        super(htmli, data, sys, com, rs, out);
    }

    @Override
    public void designJsObject() throws Exception {
        super.designJsObject();
        // The key, not the shown text, goes into the script object, inside single quotes as
        // getJsValue gives it.
        out.println("lookup" + com.getCode() + ".key = '" + getJsValue() + "';");
    }

    @Override
    public void innerHTML(WFRPrintWriter writer, String value) throws Exception {
        super.innerHTML(writer, value);
        // Only a component bound to a field sends its key again after the inner HTML.
        if (com.isDBAware()) {
            out.println("lookup" + com.getCode() + ".key = '" + getJsValue() + "';");
        }
    }

    /**
     * The text of the item whose key is the field's value; the value itself when no item has it.
     */
    @Override
    public String getShowValue() {
        // An empty key returns "" without running the query. Otherwise rows are scanned in order
        // and the first key equal to the field's value wins; the match is exact and
        // case-sensitive. For example, key "7" with the row (7, "Blue ") gives "Blue", because the
        // text is trimmed and a null text becomes "".
        String key = getValue();
        if (key.length() == 0) {
            return "";
        }
        ResultSet list = null;
        try {
            list = openList();
            if (list != null) {
                while (list.next()) {
                    if (key.equals(list.getString(keyField()))) {
                        String text = list.getString(com.getProperty(ComponentProperty.CAMPO_LISTA));
                        return (text == null) ? "" : text.trim();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and the method falls back to returning the key itself. The
            // user is "" when there is no interface.
            logger.error(htmli == null ? "" : htmli.getUser(), sys.getCode(), e);
        } finally {
            DBConnection.close(list);
        }
        return key;
    }

    /**
     * When CAMPO_CHAVE is empty, the CAMPO_LISTA column serves as both key and text, so the stored
     * value is the shown text itself.
     */
    private String keyField() {
        String key = com.getProperty(ComponentProperty.CAMPO_CHAVE);
        return (key.length() > 0) ? key : com.getProperty(ComponentProperty.CAMPO_LISTA);
    }

    /**
     * An empty SQL gives null, which callers treat as an empty list. The query's parameters are
     * filled from the current record and the request. The caller must close the returned set.
     */
    private ResultSet openList() throws Exception {
        String sql = com.getProperty(ComponentProperty.SQL).trim();
        if (sql.length() == 0) {
            return null;
        }
        return data.connection().getResultSet(data.parseParams(sql, rs, request));
    }

    /**
     * The three callbacks below write nothing, since navigateResult writes the whole answer
     * itself.
     */
    public void showResultsTop() throws Exception {
    }

    public void showResult(ResultSet row) throws Exception {
    }

    public void showResultsDown() throws Exception {
    }

    /**
     * Writes the items whose text matches the first value by the first mode
     * (2 = contains, 3 = starts with, 4 = ends with).
     */
    public boolean searchResults(List<String> columns, List<String> values, List<String> modes, boolean caseSensitive,
            boolean leftRightTrim) throws Exception {
        String filter = "";
        // With no values the filter is "", so every item is shown. With no modes the mode stays
        // -1, which matches no case, so show stays true. Only the first value and mode are used. A
        // mode that is not a number makes parseInt throw.
        int mode = -1;
        if (values != null && !values.isEmpty()) {
            filter = values.get(0);
        }
        if (modes != null && !modes.isEmpty()) {
            mode = Integer.parseInt(modes.get(0));
        }
        return navigateResult(true, filter, mode);
    }

    public void navigateResults(String actionCode, boolean next, boolean previous) throws Exception {
        // Navigation always writes the full, unfiltered list in one go, with no paging.
        navigateResult(false, "", -1);
    }

    public ResultSet getNavigationResultSet() throws Exception {
        // No result set is given, since this list is not read through HTMLNavigation.
        return null;
    }

    private boolean navigateResult(boolean filter, String value, int mode) throws Exception {
        boolean found = false;
        // The XML header and the opening list tag are written before the query runs. If the query
        // throws, the finally block still closes the set, but the closing tag is never written.
        out.print("<?xml version=\"1.0\" encoding=\"" + Settings.CHARSET + "\"?><list>");
        ResultSet list = null;
        try {
            list = openList();
            while (list != null && list.next()) {
                String key = list.getString(keyField());
                String text = list.getString(com.getProperty(ComponentProperty.CAMPO_LISTA));
                key = (key == null) ? "" : key;
                text = (text == null) ? "" : text;
                boolean show = true;
                // Both sides are upper-cased, so matching ignores case. For example, value "bl"
                // with text "Blue" is shown for contains and starts with, but not for ends with.
                // Any other mode leaves show true.
                if (filter && value.length() > 0) {
                    switch (mode) {
                        case WFRData.SEARCH_TYPE_LIKE_FULL:
                            show = text.toUpperCase().indexOf(value.toUpperCase()) != -1;
                            break;
                        case WFRData.SEARCH_TYPE_LIKE_POS:
                            show = text.toUpperCase().startsWith(value.toUpperCase());
                            break;
                        case WFRData.SEARCH_TYPE_LIKE_PRE:
                            show = text.toUpperCase().endsWith(value.toUpperCase());
                            break;
                    }
                }
                if (show) {
                    found = true;
                    // The key and text are escaped for XML; nulls were already turned into "".
                    out.print("<item key=\"" + Functions.stringToXMLString(key) + "\">" + Functions.stringToXMLString(text) + "</item>");
                }
            }
        } finally {
            DBConnection.close(list);
        }
        out.print("</list>");
        // True as soon as at least one item was written.
        return found;
    }
}
