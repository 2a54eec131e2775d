package wfr.rules;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRRuleStopException;
import wfr.sys.HTMLInterface.HTMLForm;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.InnerPrintWriter;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.JS;

public class WFRRuleClient 
{
	private PrintWriter out;
	
	private HttpServletRequest request;
	
	private WFRData data;
	
	private WFRSystem sys;
	
	/**
	 * Set form in normal mode
	 */
	public void setNormalMode()
	{
		increaseBuffer();
		command(parent()+a.a(""));
		out.flush();
	}
	
	public String parent()
	{
		return out instanceof InnerPrintWriter ? "" : a.a("");
	}
	
	public WFRRuleClient(WFRSystem sys, WFRData data, PrintWriter out, HttpServletRequest request)
	{
		this.sys = sys;
		this.data = data;
		this.request = request;
		setPrintWriter(out);
	}
	
	/**
	 * Set an object enabled/disabled
	 * @param objectName The name of the object to enable/disable
	 * @param enabled 
	 */
	public void setEnabled(String objectName, boolean enabled)
	{
		increaseBuffer();
		command(parent()+a.a("")+objectName+a.a("")+enabled+a.a(""));
		out.flush();
	}
	
	/**
	 * Set form in edit mode
	 */
	public void setEditMode()
	{
		increaseBuffer();
		command(parent()+a.a(""));
		out.flush();
	}
	
	/**
	 * Open a form on screen
	 * @param form
	 * @param condition
	 * @param hash
	 */
	public void openFilteredForm(WFRForm form, String condition, int hash)
	{
		increaseBuffer();
		command(parent()+HTMLForm.getFormOpenCommand(form, condition.toString(), hash));
		out.flush();
	}
	
	/**
	 * Alter the color of a specific object
	 * @param objectName 
	 * @param color E.g: #000000
	 */
	public void setColor(String objectName, String color)
	{
		increaseBuffer();
		command(parent()+a.a("")+objectName+a.a("")+color+a.a(""));
		out.flush();
	}
	
	public void executeJavascript(String javascript, WFRRule rule)
	{
		if (!(out instanceof InnerPrintWriter)) out.println(""); 
		
		increaseBuffer();
		out.println(a.a(""));
		
		out.println(a.a(""));
		
		for (int i=0;i<rule.getVariableNames().length;i++)
			if (javascript.contains(a.a("")+rule.getVariableNames()[i]+a.a("")) ||
				javascript.contains(a.a("")+rule.getVariableNames()[i]+a.a("")))
			{
				out.println(a.a("")+rule.getVariableNames()[i]+a.a("")+rule.getCurrentVariables()[i].toJS()+a.a(""));
			}
		for (int i=0;i<rule.getInputNames().length;i++)
			if (javascript.contains(a.a("")+rule.getInputNames()[i]+a.a("")) ||
				javascript.contains(a.a("")+rule.getInputNames()[i]+a.a("")))
			{
				out.println(a.a("")+rule.getInputNames()[i]+a.a("")+rule.getCurrentInputs()[i].toJS()+a.a(""));
			}
		
		out.println(a.a("")+Functions.stringToJs(javascript)+a.a(""));
		
		if (!(out instanceof InnerPrintWriter)) out.println("");
	}
	
	/**
	 * Set the printwriter to be used on client
	 * @param pw
	 */
	public void setPrintWriter(PrintWriter pw)
	{
		this.out = pw;
		if (this.out == null)
			this.out = new PrintWriter(new StringWriter()); // avoid to destroy the page 
		
		includeJS(a.a(""));
		includeJS(a.a(""));
	}
	
	/**
	 * Increase the progress bar
	 * @param pos
	 */
	public void incProgressBar(double pos)
	{
		increaseBuffer();
		command(parent()+a.a("")+Math.round(pos)+a.a(""));
		out.flush();
	}
	
	/**
	 * Get the PrintWriter
	 * @return
	 */
	public PrintWriter getPrintWriter()
	{
		return this.out;
	}
	
	/**
	 * Set if an object is visible or not
	 * @param tabname
	 * @param visible
	 */
	public void setVisible(String tabname, boolean visible)
	{
		increaseBuffer();
		command(parent()+a.a("")+tabname+a.a("")+visible+a.a(""));
		out.flush();
	}
	
	/**
	 * Set the width of an object
	 * @param tabname
	 * @param width
	 */
	public void setWidth(String tabname, Long width)
	{
		increaseBuffer();
		command(parent()+a.a("")+tabname+a.a("")+width+a.a(""));
		out.flush();
	}
	
	/**
	 * Change the position of an inner window
	 * @param windowName
	 * @param top
	 * @param left
	 */
	public void setPosition(String windowName, Long top, Long left)
	{
		increaseBuffer();
		command(a.a("")+parent()+a.a("")+windowName+a.a(""));
		command(a.a("")+top+a.a(""));
		command(a.a("")+left+a.a(""));
		out.flush();
	}
	
	/**
	 * Stop the execution of a rule
	 * @param message
	 * @throws WFRRuleStopException
	 */
	public void stopRuleExecution(String message) throws WFRRuleStopException
	{
		throw new WFRRuleStopException(ExceptionMessage.ERROR_RULE_EXECUTION_FAILED, message);
	}
	
	/**
	 * Open any tab in the screen
	 * @param field
	 */
	public void openTab(String field)
	{
		increaseBuffer();
		command(parent()+a.a("")+field+a.a(""));
		out.flush();
	}
	
	/**
	 * Call any JS rule of the system on the current screen
	 * @param ruleName The name of the rule
	 * @param formData
	 * @param parameters Optional parameters
	 */
	public void callJSRule(String ruleName, WFRFormData formData, Variant... parameters)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(parent()).append(a.a("")).append(ruleName).append(a.a(""));
		sb.append(sys.getCode()).append(a.a("")); 
		if (formData != null && formData.getForm() != null)
			sb.append(formData.getForm().getCode());
		else
			sb.append(a.a(""));
		
		if (parameters != null && parameters.length > 0)
		{
			sb.append(a.a(""));
			for (int i=0;i<parameters.length;i++)
			{
				if (i>0)
					sb.append(a.a(""));
				
				sb.append(parameters[i].toJS());
			}
			sb.append(a.a(""));
		}
		else
			sb.append(a.a(""));
		
		sb.append(a.a(""));
		
		increaseBuffer();
		command(sb.toString());
		out.flush();
	}
	
	/**
	 * Set form in insert mode
	 */
	public void setInsertMode()
	{
		increaseBuffer();
		command(parent()+a.a(""));
		out.flush();
	}
	
	/**
	 * Set the background color of a component
	 * @param objectName
	 * @param color E.g: #000
	 */
	public void setBGColor(String objectName, String color)
	{
		increaseBuffer();
		command(parent()+a.a("")+objectName+a.a("")+color+a.a(""));
		out.flush();
	}
	
	/**
	 * Show a warning message to user.
	 * @param message
	 */
	public void showWarning(String message)
	{
		increaseBuffer();
		command(parent()+a.a("")+Functions.stringToJs(message)+a.a(""));
		out.flush();
	}
	
	public void openForm(WFRForm form)
	{
		openForm(form, -1);
	}
	
	public void alertMessage(String message)
	{
		increaseBuffer();
		command(a.a("")+Functions.stringToJs(message)+a.a(""));
		out.flush();
	}
	
	public void openFilteredForm(WFRForm target, String condition)
	{
		openFilteredForm(target, condition, -1);
	}
	
	public void setAttribute(String name, Object attribute)
	{
		getRequest().getSession().setAttribute(name, attribute);
	}
	
	public void setHeight(String tabName, Long height)
	{
		increaseBuffer();
		command(parent()+a.a("")+tabName+a.a("")+height+a.a(""));
		out.flush();
	}
	
	/**
	 * Get a request attribute only (stored locally)
	 * @param name
	 * @return
	 */
	public Object getRequestAttribute(String name)
	{
		return getRequest().getAttribute(name);
	}
	
	public WFRData getData()
	{
		return this.data;
	}
	
	/**
	 * Include the javascript inside the application.
	 * Use this carefully.
	 * @param js
	 */
	public void includeJS(String js)
	{
		if (out != null && !(out instanceof InnerPrintWriter))
			out.println(a.a("")+
					JS.getPath(js)
					+a.a(""));
	}
	
	/**
	 * Show or hide a tab
	 * @param tabname
	 * @param visible
	 */
	public void showTab(String tabname, boolean visible)
	{
		increaseBuffer();
		command(parent()+a.a("")+tabname+a.a("")+visible+a.a(""));
		out.flush();
	}
	
	public void showError(String msg)
	{
		increaseBuffer();
		command(parent()+Functions.getInteractionErrorMessage(msg));
		out.flush();
	}
	
	public WFRRuleClient(WFRSystem sys, WFRData data, PrintWriter out)
	{
		this.sys = sys;
		this.data = data;
		setPrintWriter(out);
	}
	
	public void setTextProgressBar(String text)
	{
		increaseBuffer();
		command(parent()+a.a("")+Functions.stringToJs(text)+a.a(""));
		out.flush();
	}
	
	/**
	 * Send focus to a determined object on screen
	 * @param objectname
	 */
	public void setFocus(String objectname)
	{
		increaseBuffer();
		command(parent()+a.a("")+objectname+a.a(""));
		out.flush();
	}
	
	/**
	 * Refresh a component (combobox, etc)
	 * @param field
	 */
	public void refreshComponent(String field)
	{
		increaseBuffer();
		command(parent()+a.a("")+field+a.a(""));
		out.flush();
	}
	
	private void increaseBuffer()
	{
		if (!(out instanceof InnerPrintWriter))
		{
			out.print(a.a(""));
			
			for (int i=0;i<500;i++)
				out.print(a.a(""));
			
			out.println(a.a(""));
		}
	}
	
	/**
	 * Remove a session attribute
	 * @param name
	 */
	public void removeAttribute(String name)
	{
		getRequest().getSession().removeAttribute(name);
	}
	
	/**
	 * Show a progress bar on screen
	 * @param title
	 */
	public void showProgressBar(String title)
	{
		increaseBuffer();
		
		Random random = new Random();
		
		command(parent()+a.a("")+parent()+a.a("")+sys.getCode()+
			a.a("")+random.nextInt(100000)+a.a("")+
			Functions.stringToJs(title)+a.a(""));
		
		command(parent()+a.a("")+parent()+a.a(""));
		
		out.flush();
	}
	
	/**
	 * Get the Http Servlet Request to access the session
	 * @return
	 */
	public HttpServletRequest getRequest()
	{
		return this.request != null ? this.request : HTMLInterface.CURRENT_REQUEST.get();
	}
	
	/**
	 * Get some attribute from session
	 * @param name
	 * @return
	 */
	public Object getAttribute(String name)
	{
		return getRequest().getSession().getAttribute(name);
	}
	
	/**
	 * Open a form on screen
	 * @param form
	 * @param hash
	 */
	public void openForm(WFRForm form, int hash)
	{
		openFilteredForm(form, "", hash);
	}
	
	/**
	 * Get the system of the object 
	 * @return
	 */
	public WFRSystem getSystem()
	{
		return this.sys;
	}
	
	/**
	 * Close the progress bar
	 */
	public void closeProgressBar()
	{
		increaseBuffer();
		
		command(parent()+a.a(""));
		command(parent()+a.a(""));
		
		out.flush();
	}
	
	/**
	 * Same as {@link #callJSRule(String, WFRFormData, Variant...)} but with List
	 * @param name
	 * @param formData
	 * @param parameters
	 */
	public void callJSRule(String name, WFRFormData formData, List<Variant> parameters)
	{
		callJSRule(name, formData, parameters.toArray(new Variant[parameters.size()]));
	}
	
	/**
	 * Set form in design mode
	 */
	public void setDesignMode()
	{
		increaseBuffer();
		command(parent()+a.a(""));
		out.flush();
	}
	
	public void command(String script)
	{
		if (!(out instanceof InnerPrintWriter)) out.println("");
		
		out.println(a.a("")+script+a.a(""));
		
		if (!(out instanceof InnerPrintWriter)) out.println("");
	}
	
	/**
	 * Execute a javascript on screen
	 * @param javascript
	 */
	public void executeJavascript(String javascript)
	{
		increaseBuffer();
		command(javascript);
	}

	public void setRequest(HttpServletRequest request) 
	{
		this.request = request;
	}
}
