/*
 * Builds a form from an XML definition, either by parsing a file and taking one child of its root,
 * or from an element already inside a loaded document. createFormProperties reads each value by
 * name through XPath with getString and getInt, and create then builds the form from those values.
 * Component creation wraps every component child in a WFRXMLComponent; createComponents also drops
 * components whose creation-condition query returns no row. The element field is the shared state
 * every reader walks, so it must be set before createFormProperties runs.
 */
package wfr.com;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;
import wfr.util.Logger;

public class WFRXMLForm extends WFRForm {

	private static Logger logger = Logger.getLogger(WFRXMLForm.class);
	private static final long serialVersionUID = 8576098794966250779L;
	private Element element;
	
	@Override
	protected WebrunProperties createFormProperties() throws Exception {
		WebrunProperties properties = new WebrunProperties();
		
		// The first entry converts an attribute's text to the system's numeric code, while the
		// second stores the attribute text unchanged.
		properties.put(a.a(""), sys.getGuidCode(element.getAttribute(a.a("")).getValue()));  
		properties.put(a.a(""), element.getAttribute(a.a("")).getValue());
		properties.put(a.a(""), getString(element, a.a("")));               
		properties.put(a.a(""), getInt(element, a.a("")));  
		properties.put(a.a(""), getInt(element, a.a("")));  
		properties.put(a.a(""), getInt(element, a.a("")));                   
		properties.put(a.a(""), getInt(element, a.a("")));  
		properties.put(a.a(""), getInt(element, a.a("")));  
		properties.put(a.a(""), getInt(element, a.a("")));                       
		properties.put(a.a(""), getInt(element, a.a("")));                           
		properties.put(a.a(""), getInt(element, a.a("")));                           
		properties.put(a.a(""), getInt(element, a.a("")));                           
		properties.put(a.a(""), getInt(element, a.a("")));  
		properties.put(a.a(""), getInt(element, a.a("")));  
		properties.put(a.a(""), getInt(element, a.a("")));   
		properties.put(a.a(""), getInt(element, a.a("")));   
		properties.put(a.a(""), getInt(element, a.a("")));   
		properties.put(a.a(""), getInt(element, a.a("")));      
		properties.put(a.a(""), getInt(element, a.a("")));  
		properties.put(a.a(""), getInt(element, a.a(""))); 
		properties.put(a.a(""), getString(element, a.a(""))); 
		properties.put(a.a(""), getString(element, a.a("")));
		properties.put(a.a(""), getString(element, a.a(""))); 
		properties.put(a.a(""), getString(element, a.a("")));
		properties.put(a.a(""), getString(element, a.a(""))); 
		properties.put(a.a(""), getString(element, a.a("")));
		properties.put(a.a(""), getString(element, a.a("")));
		properties.put(a.a(""), getString(element, a.a("")));			

		return properties;
	}
	
	public WFRXMLForm(WFRSystem sys, DBConnection db, String filePath) throws Exception {
		this.db = db;
		this.sys = sys;
		this.resources = sys.getResources();
		Document doc = null;
		
		try {		
			SAXBuilder sb = new SAXBuilder();	
			// Turning off external general and parameter entities stops the parser from loading
			// files or URLs referenced inside the XML.
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = sb.build(new File(filePath));
			element = doc.getRootElement().getChild(a.a(""));
			create(createFormProperties());
		} catch(Exception ex) {
			// The failure is logged with the system code and rethrown, so callers still receive
			// the original exception.
			logger.error("", sys.getCode(), ex);
			throw ex;
		}
	}
	
	public WFRXMLForm(WFRSystem sys, DBConnection db, Element element) throws Exception {
		this.db = db;
		this.sys = sys;
		this.element = element;
		this.resources = sys.getResources();
		formProperties = createFormProperties();
		create(createFormProperties());
	}
	
	protected void createComponents(Element element) throws Exception {
		// tabs is replaced on every call, so tab groupings from an earlier call are discarded.
		tabs = new HashMap<>();
		List<Element> xmlComponents = element.getChildren(a.a(""));
		
		int size = xmlComponents.size();
		
		for (int i = 0; i < size; i++) {
			Element xmlComponent = xmlComponents.get(i);
			WFRComponent component = new WFRXMLComponent(this, xmlComponent);
			
			boolean active = true;
			
			// A creation condition is a query; the component is only created when it returns a row
			if (component.getProperty(ComponentProperty.CONDICAO_CRIACAO).length() > 0) {
				try {
					ResultSet rs = null;
					
					try {
						rs = db.getResultSet(component.getProperty(ComponentProperty.CONDICAO_CRIACAO), 1);
						active = rs.next();
					}
					finally {
						DBConnection.close(rs);
					}
				}
				catch (Exception ex) {
					// Any failure running the query, including invalid SQL, is treated as a false
					// condition and the component is skipped without an error.
					active = false;
				}
			}
			
			if (active) {
				// Accepted components are kept in ownComponents and also filed by addComponent
				// under the tab named by their ABA property.
				ownComponents.add(component);
				addComponent(component, component.getProperty(ComponentProperty.ABA));
			}
		}
	}

	private String getString(Element element, String propertyName) {
		String value = null;		
		
		try {
			// The XPath wraps the property name in fixed text; no match gives null, and an invalid
			// expression or a non-element match throws inside the try, which also yields null.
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

	@Override
	protected List<WFRComponent> createComponentsList() throws Exception {	
		ArrayList<WFRComponent> components = new ArrayList<WFRComponent>();
		
		// The children are copied into a new list, so the loop runs over a fixed snapshot.
		ArrayList<Element> xmlComponents = new ArrayList<Element>(element.getChildren(a.a("")));
		xmlComponents.trimToSize();
		
		int size = xmlComponents.size();
		
		for (int i = 0; i < size; i++) {
			Element xmlComponent = xmlComponents.get(i);
			// No creation condition is checked here, so every component child ends up in the
			// returned list.
			WFRComponent component = new WFRXMLComponent(this, xmlComponent);
			components.add(component);
		}
		
		components.trimToSize();
		
		return components;
	}

	@Override
	protected void updateLog(boolean flush, DBConnection db) throws Exception {
		XPath xpath = XPath.newInstance(a.a(""));
		// If the node is missing, the document is left unchanged.
		Element elementProperty = (Element)xpath.selectSingleNode(element);	
		
		if (elementProperty != null) {
			elementProperty.setText((flush ? "" : ""));
		}
	}

	private int getInt(Element element, String propertyName) {
		int value = 0;
		String sNum = null;
		
		// Text that passes the numeric check is parsed directly, so "42" gives 42; null, blank or
		// non-numeric text goes to getGuidCode to resolve a code instead.
		if (((sNum = getString(element, propertyName)) != null) && (sNum.trim().length() > 0) && (Functions.isNumeric(sNum))) {
			value = Integer.parseInt(sNum);
		} else {
			value = sys.getGuidCode(sNum);
		}
		
		return value;
	}

}
