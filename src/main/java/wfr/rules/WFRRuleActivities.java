package wfr.rules;

import wfr.database.DBConnection;
import wfr.exceptions.WFRRuleException;
import wfr.sys.WFRFormData;

/**
 * Default screen activities of the framework
 */
public class WFRRuleActivities 
{
	/**
	 * Show a warning message in the screen
	 * @param parameters &lt;Message:text&gt;
	 * @return
	 */
	public static Variant ActWarningMessage(WFRRuleManager ruleManager, DBConnection conn, WFRRuleClient client, 
			WFRFormData formData, Variant... parameters) throws Exception
	{
		String message = parameters[0].getString();
		
		client.showWarning(message);
		
		return Variant.VARIANT_NULL;
	}
	
	/**
	 * Show a error message in the screen and interrupt the execution of the rules
	 * @param parameters &lt;Message:text&gt;
	 * @return
	 */
	public static Variant ActErrorMessage(WFRRuleManager ruleManager, DBConnection conn, WFRRuleClient client, 
			WFRFormData formData, Variant... parameters) throws Exception
	{
		String message = parameters[0].getString();
		throw new WFRRuleException(message);
	}
	
	/**
	 * Show a progressbar on screen
	 * @param parameters &lt;title:text&gt;
	 * @return
	 */
	public static Variant ActShowProgressBar(WFRRuleManager ruleManager, DBConnection conn, 
			WFRRuleClient client, WFRFormData formData, Variant... parameters) throws Exception
	{
		client.showProgressBar(parameters[0].getString());
		return Variant.VARIANT_NULL;
	}
	
	/**
	 * Close the progress bar from the screen
	 * @return
	 */
	public static Variant ActCloseProgressBar(WFRRuleManager ruleManager, DBConnection conn, 
			WFRRuleClient client, WFRFormData formData) throws Exception
	{
		client.closeProgressBar();
		return Variant.VARIANT_NULL;
	}
	
	/**
	 * Change the progressbar text in the screen
	 * @param parameters &lt;Text:text&gt;
	 * @return
	 */
	public static Variant ActSetTextProgressBar(WFRRuleManager ruleManager, DBConnection conn, 
			WFRRuleClient client, WFRFormData formData, Variant... parameters) throws Exception
	{
		client.setTextProgressBar(parameters[0].getString());
		return Variant.VARIANT_NULL;
	}
	
	/**
	 * Increase the progress bar on screen
	 * @param parameters &lt;Value:number&gt;
	 * @return
	 */
	public static Variant ActIncProgressBar(WFRRuleManager ruleManager, DBConnection conn, 
			WFRRuleClient client, WFRFormData formData, Variant... parameters) throws Exception
	{
		client.incProgressBar(parameters[0].getDouble());
		return Variant.VARIANT_NULL;
	}
}
