/*
 * Builds the application's menu tree in one of two ways: from database rows for a system, or from
 * an XML file found under the system class's folder. For database menus, getListMenu reads the
 * top-level rows and getMenu picks a subclass from the first character of a type column. Each
 * accepted menu then calls createSubMenus, which queries its children by its own code and recurses
 * through getMenu again. The XML path walks elements with createMenuList instead. The base class
 * supplies the default permission, and the subclasses override getPermission.
 */
package wfr.com;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.Logger;

// WFRMenu, class creating menu items
public class WFRMenu {

	/**
	 * Only the XML loader uses this, to record a failed load together with the system code.
	 */
	private static Logger logger = Logger.getLogger(WFRMenu.class);

	/**
	 * Holds this menu's key; createSubMenus puts it into the child query, so it must be set before
	 * children are loaded.
	 */
	protected String                code = "";
	/**
	 * Child entries in display order, filled by createSubMenus, createMenuList or addSubMenu.
	 */
	protected ArrayList<WFRMenu>    subMenus; // list of menus
	protected String                description = "";
	protected WFRSystem             system;
	protected boolean               manager = false; //manager
	protected boolean               accessmode = false;

	public  WFRMenu() { subMenus = new ArrayList<WFRMenu>(); }

	/**
	 * Creates the Menu object from a ResultSet
	 * @param db DBConnection -
	 * @param rs ResultSet - menu row
	 * @param system WFRSystem - system containing menus
	 * @return WFRMenu - return the new object, or null for an unknown type
	 * @throws Exception
	 */
	private static WFRMenu getMenu(DBConnection db, ResultSet rs, WFRSystem system)
	throws Exception {
		WFRMenu menu;

		// A null type column leaves this blank, which falls to the default branch, so such rows
		// produce no menu.
		char type = ' ';
		//getting the type;
		if( rs.getString(a.a(""))!= null )
			type = rs.getString(a.a("")).charAt(0);
		//choosing the items
		switch (type)   {
		// Both 'S' and 'F' rows build a WFRMenuItem, which reads its own columns from the row,
		// while 'R' and 'M' pass two ints and a string read here.
		case 'S': //sub menu
			menu    = new WFRMenuItem(db, rs, system);
			break;
		case 'F' : //forms
			menu    = new WFRMenuItem(db, rs, system);
			break;
		case 'R' : //report
			menu    = new WFRMenuReport(system, rs.getInt(a.a("")),
                                          rs.getInt(a.a("")), rs.getString(a.a("")));
			break;
		case 'M' : //maker reports
			menu    = new WFRMenuMakerReport(system, rs.getInt(a.a("")),
                                               rs.getInt(a.a("")), rs.getString(a.a("")));
			break;

		// Unknown types yield null; both callers test for null and drop the row.
		default:
			menu = null;

		}

		return menu;
	}

	public void clear() {
		subMenus.clear();
	}

	public void setManager(boolean manager) {
		this.manager = manager;
	}

	public String getDescription() {
		// Translation needs the owning system's resources; a menu built with the no-argument
		// constructor has no system and returns the stored text unchanged.
		return system!=null? Functions.translate(description,(String) null,system.getApplicationResources()):description;
	}

	/**
	 * getListMenu gets a list with the menus for a especific system
	 * @param db DBConnection
	 * @param system WFRSystem - system
	 * @return List - list of menus
	 * @throws Exception
	 */
	public static List<WFRMenu> getListMenu( DBConnection db, WFRSystem system )
	throws Exception  {
		ResultSet rs          = null;
		ArrayList<WFRMenu> menus = new ArrayList<WFRMenu>();
		WFRMenu    menu;
		String SQL = a.a("");

		try {
			// The top-level query is bound to the system's real code, not its plain code.
			rs = db.getResultSetParameterized( SQL, system.getRealCode() );
			while( rs.next() ) {
				// At top level, rows whose column equals the fixed value (ignoring case) are
				// skipped entirely; at the child level the same test adds a separator instead.
				if( rs.getString(a.a("")) != null && rs.getString(a.a("")).compareToIgnoreCase("") ==0 )
					continue;
				menu  = getMenu(db, rs,system);
				if(menu != null) {
					// Children are loaded before the menu is added. The report subclasses override
					// createSubMenus with empty bodies, so recursion stops at them.
					menu.createSubMenus(db, system);
					menus.add(menu);
				}
			} // end while rs
			menus.trimToSize();
		}
		finally                  {
			// Closing in finally releases the result set even when building a menu or its children
			// throws.
			DBConnection.close(rs);
		}
		return menus;
	}
	//get accessmode
	public boolean getAccessMode() {
		return accessmode;
	}
	//set accessmode
	public void setAccessMode(boolean accessmode) {
		this.accessmode = accessmode;
	}
	// creates the sub menus
	public void createSubMenus(DBConnection db, WFRSystem system)
	throws Exception {
		ResultSet        rs = null;
		// This menu's code is joined between two fixed SQL parts, so each level issues its own
		// query.
		String SQL          = a.a("")
			+code
			+a.a("");
		WFRMenu menu;
		// reading menu items
		try {
			rs = db.getResultSet(SQL);
			while ( rs.next() ) {
				String desc;

				//solving null description problem
				if((desc = rs.getString(a.a("")))==null) desc = "";
				// A matching row adds a separator built from another column, and the same row
				// still goes through getMenu, so a recognised type can also add a menu right after
				// it.
				if( rs.getString(a.a("")) != null && rs.getString(a.a("")).compareToIgnoreCase("") ==0 )
					subMenus.add(new WFRMenuSeparator(system, rs.getString(a.a(""))));
				if( ( menu = getMenu(db, rs, system)) != null) {
					// Each child loads its own children before being added, giving a depth-first
					// build whose depth follows the nesting in the data.
					menu.createSubMenus(db, system);
					subMenus.add(menu);
				}

			} // end while rs
			subMenus.trimToSize();
		}  finally { DBConnection.close(rs); }
	}
	//get sub menus
	public List<WFRMenu> getSubMenus() {
		return subMenus;
	}

	//add a new submenu
	public WFRMenu addSubMenu(WFRMenu menu) {
		// Returns this rather than the child, so calls can be chained on the parent.
		subMenus .add(menu);
		return this;
	}
	public boolean getManager() {
		return manager;
	}
	// get the menu code

	public String getCode() {
		return code;
	}

	//constructor
	public WFRMenu( WFRSystem system, String description, String code) {
		subMenus = new ArrayList<WFRMenu>();
		this.system = system;
		// A null description throws NullPointerException here; every match of the pattern is
		// removed, not just the first.
		this.description = description.replaceAll(a.a(""),"");
		this.code   = code;
	}

	//constructor
	public WFRMenu( WFRSystem system) {
		subMenus = new ArrayList<WFRMenu>();
		this.system = system;
	}
        
        /**
         * Any id that does not parse falls back to 0, null included, because parseInt throws and
         * the catch absorbs it; for example "12" gives 12 and "x" gives 0.
         */
        private static int getCode(String id) {
            try {
                return Integer.parseInt(id);
            }
            catch ( Exception ex ) {
                return 0;
            }
        }

	/**
	 * Walks the elements in order, appending one menu per element to the given list, then fills
	 * that menu's own subMenus from the element's children.
	 */
	private static void createMenuList(DBConnection db, WFRSystem system,List<Element> items, List<WFRMenu> menus )
	throws Exception {
		WFRMenu menu;

		for ( Element item:items ) {

			// getAttributeValue returns null when the attribute is absent, so only an attribute
			// that is present with an empty value makes a separator.
			if ( "".equals(item.getAttributeValue(a.a(""))) ) {
				menu = new WFRMenuSeparator();
			}
			else {
				// The first child check that succeeds picks the type: a WFRMenuItem with a numeric
				// code, else a WFRMenuReport, else a WFRMenuItem using the raw attribute as its
				// code and no form.
				if ( item.getChild(a.a(""))  != null ) 
					menu =  new WFRMenuItem(db, 
                                                                String.valueOf(getCode(item.getAttributeValue(a.a("")))) ,
							item.getChild("").getValue(),
							null,
							item.getChild(a.a("")).getValue(),
                                                        system);
				else
					if ( item.getChild(a.a(""))  != null ) 
						menu = new WFRMenuReport(system, getCode(item.getAttributeValue(a.a(""))),
								Integer.parseInt(item.getChild(a.a("")).getValue()),
								item.getChild("").getValue());
					else menu = new WFRMenuItem( db, item.getAttributeValue(a.a("")),
							item.getChild("").getValue(), null, null,
                                                                system);
			}
                        
                        
			// The parent is appended before its children are built, so list order matches document
			// order.
			menus.add(menu);

			// Passing the new menu's own list makes nested elements become nested menus, at any
			// depth.
			createMenuList(db, system,item.getChildren(a.a("")),menu.getSubMenus());		
		}

	}

	public static List<WFRMenu> getListMenu( DBConnection db, WFRSystem system, String rootFMenu )
	throws Exception {

		ArrayList<WFRMenu>    menus = new ArrayList<WFRMenu>();
		Document doc = null;
		try {

			// The features are set on the builder before build is called, so they apply to this
			// parse.
			SAXBuilder sb = new SAXBuilder();
			// no external entities or DTDs
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			// The file path is the folder of the system's class plus a fixed suffix; the argument
			// passed in does not affect it.
			doc = sb.build(new File(Functions.classFolder(system.getClass())+a.a("")));
			List<Element> list = doc.getRootElement().getChildren(a.a(""));
			createMenuList(db,system,list, menus);
		} catch ( Exception ex ) { 
			logger.error("",system.getCode(),ex);
		}

		menus.trimToSize();
		return menus;
	}
	// process permission
	public WFRAccessPermission getPermission(WFRAccessUser user, WFRAccess access)
	throws Exception {
		// Base menus take the default permission; item and report subclasses override this with
		// lookups by code.
		return access.getDefaultPermission();

	}
}
