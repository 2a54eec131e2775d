package wfr.com;

import unnamed.a;

import wfr.database.DBConnection;

public class WFRMenuMakerReport extends WFRMenu {

	private WFRForm form;
	private int     formCode = -1;
	private String link     = "";


	/** constructor
	 * @param system WFRSystem - system containing the menu
	 * @param menuCode int - menu code
	 * @param formCode int - form code
	 * @param menuDescription String - description
	 */
	public WFRMenuMakerReport(WFRSystem system, int menuCode, int formCode, String menuDescription)
			throws Exception {
		super(system);
		description = menuDescription;
		code = String.valueOf(menuCode);
		this.formCode = formCode;
		link     = a.a("")+system.getCode()+a.a("")+formCode+a.a("")+
		description+a.a("");
	}


	@Override public void createSubMenus(DBConnection db, WFRSystem system)
	throws Exception {}

	/** get the form object, loading it on first use
	 *
	 * @param db DBConnection
	 * @return WFRForm
	 */

	public WFRForm     getForm(DBConnection db)
	throws Exception {

		if ( form == null ) {
			synchronized  ( this ) {
				if ( form == null ) {
					form  = new WFRDBForm(system,db,formCode);
					system.addForm(form);
				}
			}
		}

		return form;
	}



	//process permission
	@Override public WFRAccessPermission getPermission(WFRAccessUser user, WFRAccess access)
	throws Exception {
		return access.getReportPermission( user, String.valueOf(formCode) );
	}

	public void reload() { form = null;}

	public String           jsLink() {return link  ;}
	public int                getDBCode() { return formCode ;}
}
