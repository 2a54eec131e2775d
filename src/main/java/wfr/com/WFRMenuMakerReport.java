package wfr.com;

import unnamed.a;

import wfr.database.DBConnection;

public class WFRMenuMakerReport extends WFRMenu {

	private WFRForm form;
	private int     formCode = -1;
	private String link     = "";


	/** constructor
	 * @param system WFRSystem - system containing the menu
	 * @param seqid int - menu code
	 * @param elprior int - form code
	 * @param eldescrip String - description
	 */
	public WFRMenuMakerReport(WFRSystem system, int seqid, int elprior, String eldescrip)
			throws Exception {
		super(system);
		description = eldescrip;
		code = String.valueOf(seqid);
		this.formCode = elprior;
		link     = a.a("")+system.getCode()+a.a("")+elprior+a.a("")+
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
	@Override public WFRAccessPermission getPermission(WFRAccessUser userClm, WFRAccess access)
	throws Exception {
		return access.getReportPermission( userClm, String.valueOf(formCode) );
	}

	public void reload() { form = null;}

	public String           jsLink() {return link  ;}
	public int                getDBCode() { return formCode ;}
}
