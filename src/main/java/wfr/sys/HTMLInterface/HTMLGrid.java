package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.List;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.Criteria;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;

/**
 * A grid (kind 'G'): the records of another form (CODIGO_FORM), linked to this
 * form's record by PARAMETROS as a detail panel is, shown one line per record;
 * each column is an element of that form and writes its own cell
 * ({@link HTMLElement#getGridShowValue(HTMLElement, int, int)}).
 */
public class HTMLGrid extends HTMLElement {
    private static final long serialVersionUID = 1L;

    private HTMLForm form;

    public HTMLGrid(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
        super(htmli, data, sys, com, rs, out);
    }

    /**
     * The form whose records the grid shows, made on first use.
     */
    public HTMLForm getCreationForm() throws Exception {
        if (form == null && com.hasFormReference()) {
            Criteria link = null;
            String params = com.getProperty(ComponentProperty.PARAMETROS);
            if (params.length() > 0) {
                link = data.parseMasterDetail(rs, params, request);
            }
            form = new HTMLForm(htmli, sys, com.getProperty(ComponentProperty.CODIGO_FORM), com.getCodeStr(), data, out, link, false, request);
            if (parentForm != null) {
                form.setAccess(parentForm.getAccess());
            }
        }
        return form;
    }

    /**
     * Whether the records can be changed in the grid: the grid is not read only
     * and its form lets records be changed or added.
     */
    public boolean isEditable() throws Exception {
        HTMLForm f = getCreationForm();
        return f != null && !isReadOnly() && (f.getWFRForm().getIMGAlter() || f.getWFRForm().getIMGInclude());
    }

    @Override
    public void designJsObject() throws Exception {
        if (!com.hasFormReference()) {
            throw new WFRException(ExceptionMessage.ERROR_ASSOCIATE_COMPONENT_TO_FORM);
        }
        super.designJsObject();
        designRows();
    }

    @Override
    public void innerHTML(WFRPrintWriter writer, String value) throws Exception {
        if (com.hasFormReference()) {
            designRows();
        }
    }

    /**
     * One line per record of the grid's form: its row number and the cells of the shown columns.
     */
    private void designRows() throws Exception {
        HTMLForm f = getCreationForm();
        f.createElements();
        ResultSet grs = data.getObjectResultSet(com.getCodeStr());
        if (grs == null || !data.hasData(grs)) {
            return;
        }
        List<HTMLElement> columns = f.getElements();
        int current = grs.getRow();
        grs.beforeFirst();
        while (grs.next()) {
            int row = grs.getRow();
            StringBuilder cells = new StringBuilder();
            int col = 0;
            for (HTMLElement el : columns) {
                if (!el.getGridShow()) {
                    continue;
                }
                el.setResultSet(grs);
                if (col > 0) {
                    cells.append(", ");
                }
                cells.append(el.getGridShowValue(this, row, col));
                col++;
            }
            out.println("grid" + com.getCode() + "[" + row + "] = [" + cells + "];");
        }
        if (current > 0) {
            grs.absolute(current);
        }
    }
}
