/*
 * Builds a menu item, and recursively its submenus, from XML, reading values through XPath. When a
 * form code is present, the matching form definition is found elsewhere in the same document,
 * turned into a WFRXMLForm and registered with the system.
 */
package wfr.com;

import java.util.List;

import org.jdom.Element;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.database.DBConnection;

public class WFRXMLMenuItem extends WFRMenuItem {
	
	public WFRXMLMenuItem(Element element, WFRSystem sys, DBConnection db) throws Exception {
		super(sys);
		this.db = db;
		code = element.getAttributeValue(a.a(""));
		description = getString(element, a.a(""));
		image = new WFRImage(sys, db, getInt(element, a.a("")));		
		int formCode = getInt(element, a.a(""));
		
		if (formCode != 0) {
			// The whole document is searched, not just this item, using an XPath built around the
			// form code; if nothing matches, the item keeps no form.
			XPath xpath = XPath.newInstance(a.a("") + getInt(element, a.a("")) + a.a(""));
			Element elementProperty = (Element)xpath.selectSingleNode(element.getDocument());	
			
			if (elementProperty != null) {
				form = new WFRXMLForm(sys, db , elementProperty);
				sys.addForm(form, this);
			}
		}
		
		createSubMenus(element.getChildren(a.a("")));	
	}
	
	private String getString(Element element, String propertyName) {
		String value = null;		
		
		try {
			XPath xpath = XPath.newInstance(a.a("") + propertyName + a.a(""));
			Element elementProperty = (Element)xpath.selectSingleNode(element);			

			if (elementProperty != null) {
				value = elementProperty.getValue();
			}
		}
		catch (Exception ex) {
			value = null;
		}
		
		return value;
	}
	
	@SuppressWarnings("unchecked")
	private void createSubMenus(List<Element> xmlSubMenus) throws Exception {		
		
		int size = xmlSubMenus.size();
		
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				Element xmlSubMenu = xmlSubMenus.get(i);
				
				// A child whose property text matches the separator value, ignoring case, becomes
				// a WFRMenuSeparator; every other child becomes a nested item built by this same
				// constructor.
				if ((getString(xmlSubMenu, a.a("")) != null) && (getString(xmlSubMenu, a.a(""))).compareToIgnoreCase("") == 0) {
					subMenus.add(new WFRMenuSeparator());
				}
				else {
					subMenus.add(new WFRXMLMenuItem(xmlSubMenu, system, db));
				}
			}
		}		
	}
	
	private int getInt(Element element, String propertyName) {
		int value = 0;
		String sNum = null;
		
		// Missing or blank text gives 0, but non-numeric text makes Integer.parseInt throw
		// NumberFormatException.
		if (((sNum = getString(element, propertyName)) != null) && (sNum.trim().length() > 0)) {
			value = Integer.parseInt(sNum);
		}
		
		return value;
	}
	

}
