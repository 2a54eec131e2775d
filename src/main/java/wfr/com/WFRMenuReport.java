package wfr.com;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.util.Functions;

// WFRMenuReport is a class to process the menu linked to a report
public class WFRMenuReport    extends WFRMenu {

    private WFRReport  report;
    private int        reportCode = -1;
    private String link     = "";


    /** constructor
     * @param system WFRSystem - system containing the menu
     * @param menuCode int - menu code
     * @param reportCode int - report code
     * @param menuDescription String - description
     */
    public WFRMenuReport(WFRSystem system, int menuCode, int reportCode,String menuDescription)
            throws Exception {
        super(system);
        description = menuDescription;
        code = String.valueOf(menuCode);
        this.reportCode = reportCode;
        link     = a.a("")+system.getCode()+a.a("")+reportCode+a.a("")+
                Functions.stringToJs(Functions.stringToJs(description))+a.a("");
        system.addReport(this);
    }

    public boolean           isLoaded()                { return report != null ;}

    /** get the report object, loading it on first use
     *
     * @param dB DBConnection
     * @return WFRReport
     */
    public WFRReport               getReport(DBConnection dB)
            throws Exception         {
        if ( report == null ) {
            synchronized  ( this ) {
                if (report == null) report = WFRReportFactory.getInstance(system,String.valueOf(reportCode),dB);
            }
        }
        return report;
    }

    @Override public void createSubMenus(DBConnection db, WFRSystem system)
            throws Exception {}

    //process permission
    @Override public WFRAccessPermission getPermission(WFRAccessUser user, WFRAccess access)
            throws Exception {
        return access.getMenuPermission( user, code );
    }

    public void reload() { report = null;}
    public String           jsLink() {return link  ;}
    public int                getDBCode() { return reportCode ;}

}
