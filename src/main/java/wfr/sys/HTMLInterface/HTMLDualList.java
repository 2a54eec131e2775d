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
 * Two lists side by side (kind 'U'): the items that can be chosen (SQL_PRINCIPAL,
 * titled DESCRICAO_PRINCIPAL) and the items chosen (SQL_SELECIONADOS, titled
 * DESCRICAO_SELECIONADOS). Each query gives a key (first column) and a text (second column).
 */
public class HTMLDualList extends HTMLElement {
    private static final long serialVersionUID = 1L;

    public HTMLDualList(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
        super(htmli, data, sys, com, rs, out);
    }

    /**
     * @param property SQL_PRINCIPAL or SQL_SELECIONADOS
     * @return the query of that list
     */
    public String getSQL(ComponentProperty property) {
        return com.getProperty(property).trim();
    }

    @Override
    public void designJsObject() throws Exception {
        super.designJsObject();
        out.println("dual" + com.getCode() + ".titles = ['" + Functions.stringToJs(com.getDescriptionPrincipal()) + "', '"
                + Functions.stringToJs(com.getDescriptionSelecionados()) + "'];");
        designLists();
    }

    @Override
    public void innerHTML(WFRPrintWriter writer, String value) throws Exception {
        designLists();
    }

    private void designLists() throws Exception {
        designList("available", getSQL(ComponentProperty.SQL_PRINCIPAL));
        designList("selected", getSQL(ComponentProperty.SQL_SELECIONADOS));
    }

    private void designList(String name, String sql) throws Exception {
        StringBuilder items = new StringBuilder();
        if (sql.length() > 0) {
            ResultSet list = null;
            try {
                list = data.connection().getResultSet(data.parseParams(sql, rs, request));
                while (list.next()) {
                    if (items.length() > 0) {
                        items.append(", ");
                    }
                    items.append("['").append(Functions.stringToJs(list.getString(1))).append("', '")
                            .append(Functions.stringToJs(list.getString(2))).append("']");
                }
            } finally {
                DBConnection.close(list);
            }
        }
        out.println("dual" + com.getCode() + "." + name + " = [" + items + "];");
    }
}
