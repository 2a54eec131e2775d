package wfr.sys.HTMLInterface;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

import wfr.com.WFRSystem;
import wfr.sys.Criteria;
import wfr.sys.WFRData;

/**
 * A form written as a report page (HTMLInterface.createReport): the form's
 * records under the given criteria, its elements marked as report elements and
 * the page importing the report scripts instead of the form ones. The form is
 * read once the request is known ({@link #setHttpServletRequest(HttpServletRequest)}),
 * since reading it needs the request.
 */
public class HTMLReportBuilder extends HTMLForm {
    private final String formName;
    private final String criteria;
    private final boolean load;
    private final boolean overwriteResultSet;

    public HTMLReportBuilder(HTMLInterface htmli, WFRSystem sys, String formName, WFRData data, PrintWriter out, String criteria,
            boolean printObs, boolean load, boolean overwriteResultSet) {
        this.htmli = htmli;
        this.sys = sys;
        this.data = data;
        this.out = out;
        this.formName = formName;
        this.criteria = criteria;
        this.load = load;
        this.overwriteResultSet = overwriteResultSet;
    }

    /**
     * Reads the report's form with the request.
     */
    @Override
    public void setHttpServletRequest(HttpServletRequest request) {
        try {
            create(htmli, sys, formName, data, out, new Criteria(criteria), false, load, overwriteResultSet, request);
            setAccess(htmli.getAccess());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.setHttpServletRequest(request);
    }

    @Override
    public void designImports() {
        designReportImports();
    }

    @Override
    public void createElements() throws Exception {
        super.createElements();
        for (HTMLElement el : getElements()) {
            el.setReport(true);
        }
    }
}
