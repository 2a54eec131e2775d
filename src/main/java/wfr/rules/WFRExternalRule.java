/*
 * Runs a named rule of the system in the system field from code outside a rule, but only if that
 * system lists the rule as externally callable. callRule wraps the arguments as Variants, opens a
 * new WFRData and builds a rule client whose output goes to an in-memory buffer. It then runs the
 * rule in a transaction and closes the data whether the rule succeeds or fails.
 */
package wfr.rules;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRLoader;
import wfr.util.Resources;

/**
 * Use this base class to create a external rule that can be accessed by another rules
 */
public class WFRExternalRule  
{
	protected String system;
	
	protected String user;
	
	protected String password;
	
	public WFRExternalRule()
	{
		this.system = "STR";
		this.user = "master";
		this.password = "1";
	}
	
	/**
	 * Call a fixed external rule passing the given values as parameters
	 * @param text
	 * @param columnNumber
	 * @return
	 * @throws Exception
	 */
	protected String regraExterna(String text, int columnNumber)
		throws Exception
	{
		return callRule(a.a(""), text, columnNumber).getString();
	}
	
	protected Variant callRule(String rule, Object... parameters) 
			throws Exception
	{
		Variant[] pars = new Variant[parameters.length];
		for (int i=0;i<parameters.length;i++)
			pars[i] = new Variant(parameters[i]);
		
		Resources resources = Resources.getThreadResources();
		
		Variant result = Variant.VARIANT_NULL;
		WFRData data = null;
		try
		{
			WFRSystem sys = WFRLoader.getWFR(system).getSystem();
			
			if (!sys.getExternalRules().contains(rule))
				throw new Exception
					(resources.getString(ExceptionMessage.ERROR_RULE_EXTERNAL_ACCESS_FORBIDDEN, rule));
			
			// Screen commands the rule sends through its client are written to this buffer, which
			// nothing reads, so they never reach a browser.
			PrintWriter out = new PrintWriter(new CharArrayWriter());
			data = new WFRData(sys);
			
			WFRRuleClient client = new WFRRuleClient(sys, data, out, HTMLInterface.CURRENT_REQUEST.get());
			WFRRule ruleInstance = sys.getRuleManager().getRuleClass(rule, client, data.connection(), new WFRFormData(), false);
			
			try
			{
				data.connection().startTransactionIfNecessary();

				result = ruleInstance.start(pars);
				
				data.connection().commitTransaction();
			}
			catch (Exception e)
			{
				// The rule's exception is rethrown after the rollback, so callers see the original
				// failure and no result is returned.
				data.connection().rollbackTransaction();
				throw e;
			}
		}
		finally
		{
			// data is still null if loading the system or the access check throws, so close runs
			// only once the data object exists.
			if (data != null)
				data.close();
		}
		
		return result;
	}
}
