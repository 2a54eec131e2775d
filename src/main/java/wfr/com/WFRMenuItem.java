package wfr.com;

import java.sql.ResultSet;

import unnamed.a;

import wfr.database.DBConnection;

public class WFRMenuItem extends WFRMenu {


	protected WFRImage image;
	protected WFRForm  form  = null;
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

		String aux;
		if((aux = rs.getString(a.a("")))==null) aux = "";
		description = aux.trim().replaceAll(a.a(""),"");
		image       = new WFRImage( system,db, rs.getInt(a.a("")));

		if(rs.getString(a.a("")) != null && rs.getInt(a.a(""))!=0) {
			String formCode = rs.getString(a.a(""));
			form = system.getForm(formCode,db);
		}
	}

	// process permission
	@Override public WFRAccessPermission getPermission(WFRAccessUser userClm, WFRAccess access)
	throws Exception {
		return access.getMenuPermission(userClm,code);
	}


	//constructor
	public  WFRMenuItem(WFRSystem system,String tpdoc,String nrodoc, WFRForm form)
	throws Exception {
		super(system);
		code = nrodoc;
		description = tpdoc.replaceAll(a.a(""),"");

		this.form    = form;
	}

	public WFRMenuItem(DBConnection db, String seqid, String tpdoc, String image, String nrodoc, WFRSystem system)
	throws Exception {

		super(system);
		this.db = db;
		code        = seqid;
		String aux;
		if((aux=tpdoc)==null)
			aux = "";
		description = aux.trim().replaceAll(a.a(""),"");

		this.image       = new WFRImage(system,db,image!=null?Integer.parseInt(image):0);

		if(nrodoc != null && Integer.parseInt(nrodoc)!=0) {

			String formCode = nrodoc;
			form = system.getForm(formCode,db);

		}
	}

}
