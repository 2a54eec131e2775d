package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import wfr.com.WFRForm;
import wfr.com.WFRMetaData;
import wfr.com.WFRSystem;
import wfr.sys.Criteria;
import wfr.sys.WFRData;
import wfr.util.Functions;

/**
 * The search of a form (HTMLInterface.designComSearch): makes the form's filter
 * from the fields, values and search modes of the request, reads the form's
 * records with it and writes them a page at a time through {@link HTMLNavigation}.
 */
public class HTMLFormSearch implements HTMLNavigationShow {
    /** Records on one page of results. */
    public static final int PAGE_SIZE = 10;

    private HTMLForm form;
    private ResultSet rs;
    private WFRSystem sys;
    private String id;
    private WFRData data;
    private PrintWriter out;
    private HttpServletRequest request;
    private int showType = HTMLNavigation.NAV_TYPE_TABLE;

    public HTMLFormSearch(HTMLForm form, ResultSet rs, WFRSystem sys, String id, WFRData data, PrintWriter out, HttpServletRequest request) {
        this.form = form;
        this.rs = rs;
        this.sys = sys;
        this.id = id;
        this.data = data;
        this.out = out;
        this.request = request;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    public void setHttpServletRequest(HttpServletRequest request) {
        setRequest(request);
    }

    /**
     * @param showType how the results are written: HTMLNavigation.NAV_TYPE_TABLE, _XML or _CUST
     */
    public void setShowType(int showType) {
        this.showType = showType;
    }

    /**
     * The filter of the search: each field with its value, compared by its mode
     * (a WFRData.SEARCH_TYPE_* code; 2 = contains when none is given).
     */
    private Criteria createFilter(List<String> columns, List<String> values, List<String> modes, boolean leftRightTrim) {
        Criteria filter = new Criteria();
        for (int i = 0; i < columns.size(); i++) {
            String value = values.get(i);
            if (value != null && leftRightTrim) {
                value = value.trim();
            }
            int mode = WFRData.SEARCH_TYPE_LIKE_FULL;
            if (modes != null && i < modes.size() && modes.get(i) != null && modes.get(i).trim().length() > 0) {
                mode = Integer.parseInt(modes.get(i).trim());
            }
            filter.addItem(columns.get(i), value, mode);
        }
        return filter;
    }

    /**
     * Reads the form's records that match the request's values and writes the first page.
     *
     * @return whether any record matched
     */
    public boolean searchResults(List<String> columns, List<String> values, List<String> modes, boolean caseSensitive,
            boolean leftRightTrim) throws Exception {
        Criteria filter = createFilter(columns, values, modes, leftRightTrim);
        WFRForm wfrForm = form.getWFRForm();
        rs = data.getFormResultSet(wfrForm, filter, request);
        form.setResultSet(rs);
        rs.beforeFirst();
        navigateResults("", true, true);
        return data.hasData(rs);
    }

    public void navigateResults(String actionCode, boolean next, boolean previous) throws Exception {
        WFRForm wfrForm = form.getWFRForm();
        HTMLNavigation navigation = new HTMLNavigation(form.getHTMLInterface(), this, PAGE_SIZE, data, sys, wfrForm, rs, actionCode, out);
        navigation.setNavigationType(showType);
        navigation.navigateResults(wfrForm.getCodeStr(), actionCode, 1, request);
    }

    public ResultSet getNavigationResultSet() throws Exception {
        return data.getFormResultSet(form.getWFRForm().getCodeStr(), request);
    }

    public void showResultsTop() throws Exception {
        List<WFRMetaData> fields = form.getWFRForm().getGridFields();
        StringBuilder line = new StringBuilder(isXML() ? "<results form=\"" + id + "\">" : "<tr>");
        if (!isXML()) {
            for (WFRMetaData field : fields) {
                if (field.getGridShow()) {
                    line.append("<th>").append(Functions.stringToHTMLString(field.getDescription())).append("</th>");
                }
            }
            line.append("</tr>");
        }
        out.println(line);
    }

    /**
     * One record: its row number and the values of the form's grid fields.
     */
    public void showResult(ResultSet row) throws Exception {
        List<WFRMetaData> fields = form.getWFRForm().getGridFields();
        StringBuilder line = new StringBuilder(isXML() ? "<row n=\"" + row.getRow() + "\">" : "<tr id=\"" + row.getRow() + "\">");
        for (WFRMetaData field : fields) {
            if (!field.getGridShow()) {
                continue;
            }
            String value = row.getString(field.getField());
            value = (value == null) ? "" : value;
            if (isXML()) {
                line.append("<field name=\"").append(Functions.stringToXMLString(field.getField())).append("\">")
                        .append(Functions.stringToXMLString(value)).append("</field>");
            } else {
                line.append("<td>").append(Functions.stringToHTMLString(value)).append("</td>");
            }
        }
        line.append(isXML() ? "</row>" : "</tr>");
        out.println(line);
    }

    public void showResultsDown() throws Exception {
        if (isXML()) {
            out.println("</results>");
        }
    }

    private boolean isXML() {
        return showType == HTMLNavigation.NAV_TYPE_XML;
    }
}
