/*
 * Read access a component offers: properties by code, actions by event or all, and its form.
 */
package wfr.com;

import java.util.List;
import java.util.Map;

import wfr.sys.HTMLInterface.ComponentProperty;

public interface ComponentInterface
{
	public String getProperty(ComponentProperty propertyCode);
	public List<WFRAction> getActions(String event);
	public Map<String,List<WFRAction>> getAllActions();
	public WFRForm getForm();
}
