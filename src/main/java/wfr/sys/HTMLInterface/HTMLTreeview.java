package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;

/**
 * A level of a tree view (kind 'N'): the nodes its SQL gives, one per row
 * (key, text and the key of the parent node, in the query's column order).
 * PARAMETROS names the components the level depends on (see HTMLElement.designJs).
 */
public class HTMLTreeview extends HTMLElement {
    private static final long serialVersionUID = 1L;

    public HTMLTreeview(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
        super(htmli, data, sys, com, rs, out);
    }

    @Override
    public void designJsObject() throws Exception {
        super.designJsObject();
        designNodes();
    }

    @Override
    public void innerHTML(WFRPrintWriter writer, String value) throws Exception {
        designNodes();
    }

    private void designNodes() throws Exception {
        String sql = com.getProperty(ComponentProperty.SQL).trim();
        StringBuilder nodes = new StringBuilder();
        if (sql.length() > 0) {
            ResultSet list = null;
            try {
                list = data.connection().getResultSet(data.parseParams(sql, rs, request));
                int columns = list.getMetaData().getColumnCount();
                while (list.next()) {
                    if (nodes.length() > 0) {
                        nodes.append(", ");
                    }
                    nodes.append('[');
                    for (int i = 1; i <= columns; i++) {
                        if (i > 1) {
                            nodes.append(", ");
                        }
                        nodes.append('\'').append(Functions.stringToJs(list.getString(i))).append('\'');
                    }
                    nodes.append(']');
                }
            } finally {
                DBConnection.close(list);
            }
        }
        out.println("tree" + com.getCode() + ".nodes = [" + nodes + "];");
    }
}
