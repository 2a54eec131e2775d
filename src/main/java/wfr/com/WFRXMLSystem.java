/*
 * Supplies a system whose definitions come from XML rather than database queries: most overrides
 * return empty lists or null, or do nothing, so forms, menus, reports and actions are not loaded
 * through them. The one working method, updateSubconection, opens an XML file stored beside the
 * class and finds the element for a connection code by XPath. It replaces that element's text with
 * the file's base64 content and writes the document back.
 */
package wfr.com;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;

public class WFRXMLSystem extends WFRSystem {
	private static final long serialVersionUID = 5232477742527221518L;
	
	@Override
	protected List<WebrunProperties> createSystemDataTypes() throws Exception {
		List<WebrunProperties> list = new ArrayList<WebrunProperties>();
		return list;
	}
	
	@Override
	public WFRForm getForm() {
		return null;
	}
	
	@Override
	public WFRReport getReport(String filter, DBConnection connection) throws Exception {
		return null;
	}

	@Override
	public void reloadReport(String filter) throws Exception {
	}
	
	@Override
	protected List<WFRForm> createFormList() throws Exception {
		List<WFRForm> forms = new ArrayList<WFRForm>();
		
		return forms;
	}
	
	@Override
	protected List<WFRMenu> createSystemMenus(DBConnection db) throws Exception {
		List<WFRMenu> menus = new ArrayList<WFRMenu>();
		
		return menus;
	}
	
	@Override
	public List<WFRAction> getActions(String filter) {
		return null;
	}
	
	@Override
	public Map<String, List<WFRAction>> getAllActions() {
		return null;
	}
	
	public WFRXMLSystem(WFREFile file) throws Exception {
		super(file);
	}

	@Override
	protected void createSystemProperties() throws Exception {
	}

	protected void createSystemParameters() throws Exception {}

	@Override
	public void reloadForm(String filter, DBConnection db) throws Exception {
	}

	@Override
	protected WFRForm loadForm(DBConnection connection, String filter) throws Exception {
		return null;
	}

	@Override
	public void updateSubconection(Integer connectionCode, String connectionName, WFREFile weFile, Boolean isEnck) throws Exception {
		
		// Only connections that are not encrypted are written; when isEnck is true the call does
		// nothing.
		if (!isEnck) {
			// The path joins the class's folder, its simple class name and a fixed suffix, so each
			// subclass edits its own file.
			String xmlPathFile = Functions.classFolder(this.getClass()) + File.separator + this.getClass().getSimpleName() + a.a("");
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = builder.build(xmlPathFile);
			// The connection code is spliced into an XPath fragment, and that fragment is wrapped
			// again to form the full expression.
			String xPathSubconnection = a.a("") + connectionCode + a.a("");
			XPath xpath = XPath.newInstance(a.a("") + xPathSubconnection + a.a(""));
			Element elementSubconection = (Element) xpath.selectSingleNode(document); 
			
			if (elementSubconection == null) {
				// A missing element aborts with ERROR_SUBCONNECTION_NOT_FOUND before anything is
				// written, so the file stays unchanged.
				throw new WFRException(ExceptionMessage.ERROR_SUBCONNECTION_NOT_FOUND);
			}
			
			elementSubconection.setText(weFile.getBase64WFRE());
			// The whole file is rewritten from the modified document.
			Functions.documentToXMLFile(document, xmlPathFile);
		}
	}

	protected WFRComponent createSystemComponent() throws Exception {
		return null;
	}

	@Override
	public String getProperty(ComponentProperty property) {
		return null;
	}

	@Override
	protected List<WebrunProperties> createSystemDataDictionary() throws Exception {
		List<WebrunProperties> properties =  new ArrayList<WebrunProperties>();
		
		return properties;
	}
	
}
