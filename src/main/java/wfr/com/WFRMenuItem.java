/*
 * Models a menu entry that can carry an image and an attached form, built either from a menu table
 * row or from explicit values such as XML attributes. The row and value constructors both keep the
 * connection, clean the description and load the form only when a nonzero form code is present.
 * Permission is looked up by this menu's code.
 */
package wfr.com;

import java.sql.ResultSet;

import unnamed.a;

import wfr.database.DBConnection;

public class WFRMenuItem extends WFRMenu {


	protected WFRImage image;
	protected WFRForm  form  = null;
	/**
	 * Kept from construction so later work on this item can reuse the same connection.
	 */
	protected DBConnection db;

	public WFRImage getImage() {
		return image;
	}

	public void setForm(WFRForm form) {
		this.form = form;
	}

	public WFRForm getForm() {
		return form;
	}


	public WFRMenuItem(WFRSystem system) {
		super(system);
	}
	public WFRMenuItem(DBConnection db, ResultSet rs, WFRSystem system)
	throws Exception {
		this( system );
		this.db = db;

		code         = rs.getString(a.a(""));

		String desc;
		// A null description becomes empty before trimming, so trim and replaceAll never see null.
		if((desc = rs.getString(a.a("")))==null) desc = "";
		description = desc.trim().replaceAll(a.a(""),"");
		image       = new WFRImage( system,db, rs.getInt(a.a("")));

		// The form is loaded only when the column is non-null and its integer value is nonzero; 0
		// means no form.
		if(rs.getString(a.a("")) != null && rs.getInt(a.a(""))!=0) {
			String formCode = rs.getString(a.a(""));
			form = system.getForm(formCode,db);
		}
	}

	// process permission
	@Override public WFRAccessPermission getPermission(WFRAccessUser user, WFRAccess access)
	throws Exception {
		// Access is keyed by menu code, unlike the maker-report subclass, which keys by form code.
		return access.getMenuPermission(user,code);
	}


	//constructor
	public  WFRMenuItem(WFRSystem system,String menuDescription,String menuCode, WFRForm form)
	throws Exception {
		super(system);
		code = menuCode;
		description = menuDescription.replaceAll(a.a(""),"");

		this.form    = form;
	}

	public WFRMenuItem(DBConnection db, String menuCode, String menuDescription, String image, String formCode, WFRSystem system)
	throws Exception {

		super(system);
		this.db = db;
		code        = menuCode;
		String desc;
		if((desc=menuDescription)==null)
			desc = "";
		description = desc.trim().replaceAll(a.a(""),"");

		// A null image id becomes 0; a non-numeric id throws NumberFormatException out of the
		// constructor.
		this.image       = new WFRImage(system,db,image!=null?Integer.parseInt(image):0);

		// The string "0" means no form, and a non-numeric code throws before getForm is reached.
		if(formCode != null && Integer.parseInt(formCode)!=0) {

			form = system.getForm(formCode,db);

		}
	}

}
