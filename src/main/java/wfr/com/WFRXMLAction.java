package wfr.com;

import org.jdom.Element;

/**
 * Ação de evento lida de um elemento XML (componentes de sistemas gerados em XML): o tipo vem do atributo TYPE
 * e os parâmetros dos elementos de propriedade do próprio elemento, como em {@link WFRAction#loadActionsFromXML}.
 *
 * An event action read from an XML element: type from the TYPE attribute, parameters from the element's property children.
 */
public class WFRXMLAction extends WFRAction {

	private static final long serialVersionUID = 1L;

	public WFRXMLAction(String event, Element element) throws Exception {
		WebrunProperties params = new WebrunProperties();
		params.load(element);
		create(ActionType.getByDescription(element.getAttributeValue("TYPE")), event, params);
	}
}
