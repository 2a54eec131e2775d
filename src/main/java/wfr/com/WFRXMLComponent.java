/*
 * Builds a form component from an XML element instead of a database row, giving it a generated
 * code and filling its properties and event actions from the element's children before passing
 * them to create. The constructor sets element and the parent form first because
 * createComponentProperties reads both. createComponentActions groups each action child under an
 * event key read from an attribute, wrapping every nested entry in a WFRXMLAction.
 */
package wfr.com;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

import unnamed.a;

public class WFRXMLComponent extends WFRComponent {

	private static final long serialVersionUID = -740108140627706904L;
	private Element element;
	/**
	 * Shared counter for generated codes; the first component gets 100000001, so generated codes
	 * stay above this starting value.
	 */
	private static int maxXMLCode = 100000000;
	
	@Override
	protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
		actions = new HashMap<>();
		dependentFields = new ArrayList<>();
		
		List<Element> elementActions = element.getChildren(a.a(""));
		
		for (int i = 0; i < elementActions.size(); i++) {
			Element elementAction = elementActions.get(i);
			
			// Actions that share an event key are appended to one list, so repeated event elements
			// merge rather than replace each other.
			List<WFRAction> events = actions.get(elementAction.getAttribute(a.a("")).getValue());
			
			if (events == null) {
				events = new ArrayList<WFRAction>();
				actions.put(elementAction.getAttribute(a.a("")).getValue(), events);
			}
			
			List<Element> eventActions = elementAction.getChildren(a.a(""));
			
			for (int j = 0; j < eventActions.size(); j++) {
				WFRXMLAction action = new WFRXMLAction(elementAction.getAttribute(a.a("")).getValue(), eventActions.get(j));
				events.add(action);
			}
		}
		
		return actions;
	}

	public WFRXMLComponent(WFRForm parentForm, Element element) throws Exception {
		this.element = element;
		code = getXMLGenCode();
		// Only the first character of the attribute value becomes the type; an empty value makes
		// charAt throw StringIndexOutOfBoundsException.
		type = element.getAttribute(a.a("")).getValue().charAt(0);
		formCode = parentForm.getCode();
		form = parentForm;
		WebrunProperties properties = createComponentProperties();
		this.create(db, parentForm, properties, createComponentActions());
	}

	// Components read from XML have no database code, so a sequential one is generated
	protected static synchronized int getXMLGenCode() {
		maxXMLCode++;
		return maxXMLCode;
	}

	@Override
	protected WebrunProperties createComponentProperties() throws Exception {
		WebrunProperties properties = new WebrunProperties();
		List<Element> elementProperties = element.getChildren(a.a(""));

		for (Element elementProperty : elementProperties) {
			String value = "";
			
			value = elementProperty.getValue();
			
			if (value == null) {
				value = "";
			}
			
			// For the property name matched here, the text is replaced by the system's numeric
			// code for it from getGuidCode; other properties keep their raw text.
			if (elementProperty.getAttribute(a.a("")).getValue().equalsIgnoreCase(a.a(""))){
				value = String.valueOf(form.getSystem().getGuidCode(elementProperty.getValue()));				
			}
			
			properties.put(elementProperty.getAttribute(a.a("")).getValue(), value);
		}

		return properties;
	}

}
