/*
 * A servlet that runs environment diagnostics and forwards the results to a page. doGet registers
 * the servlet context with WFRConfig on the first request and answers users in neither of two
 * roles with a 403. Otherwise, depending on one request parameter, it may reload configuration or
 * replace the configuration tree, then runs loadInfo. loadInfo's five check groups each build an
 * AutoTestResult of AutoTest entries and store it as a request attribute. Each entry gets a value
 * and, when its check fails, the error flag. Any exception is wrapped in a ServletException, and
 * POST behaves like GET.
 */
package wfr.web.test;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.Resources;
import wfr.util.WFRConfig;

public class AutoTestServlet extends HttpServlet
{

	/**
	 * Static, so the context setup in doGet is shared by all instances of this class.
	 */
	private   static boolean first = true;
	private static final String WEBRUN_HOME = ""; 
	private static final long serialVersionUID = -7932811339055338443L;
	/**
	 * Built lazily by getVariables and kept for the class's lifetime. Its keys are labels from the
	 * Resources of the first caller.
	 */
	private static Map<String, String> variables = null;
	
	private void configFileExistsAndValidate(String f, AutoTest test, Resources r)
	{
		// The path is stored first so that a passing check shows the file. Each failure branch
		// overwrites it with a message.
		test.setValue(f);
		if(!new File(f).exists())
		{
			test.setValue(r.getString(ExceptionMessage.ERROR_AUTO_TEST_FILE_NOT_FOUND));
			test.setError(true);
		}
		else
		{
			try
            {
	            // Any exception from parsing with validation, not only a schema mismatch, marks
	            // the file as having invalid content.
	            Functions.parseXML(f, WFRConfig.schemasDir() + File.separatorChar + a.a(""), true);	           
            }
            catch (Exception e)
            {
	            test.setValue(r.getString(ExceptionMessage.ERROR_AUTO_TEST_INVALID_CONTENT, e.getMessage()));
	            test.setError(true);
            }
		}
	}
	
	private void loadInfo(HttpServletRequest rq, HttpServletResponse rs, Resources r) throws Exception
	{
		// Each step stores its own result under its own request attribute. An exception in one
		// step stops the later ones.
		webrunHome(rq, r);
		configFiles(rq, r);
		folderWriting(rq, r);
		environmentVariable(rq, r);
		memory(rq, r);
	}
	
	private void restart(HttpServletRequest rq, HttpServletResponse rs,  Resources r) throws Exception
	{		
		// After the reset, a success message converted with stringToJs is stored for the page.
		WFRConfig.reset(rq);
		rq.setAttribute(a.a(""), Functions.stringToJs(r.getString(ExceptionMessage.INFO_SUCCESSFULL_RELOADED_DATA)));	
	}
	
	private void environmentVariable(HttpServletRequest rq, Resources r) 
	{
		AutoTestResult result = new AutoTestResult();
		rq.setAttribute(a.a(""), result);
		Map<String, String> m = getVariables(r);
		AutoTest test;
		// The map is a TreeMap, so rows come out in sorted order of their labels.
		for(String s : m.keySet())
		{
			test = new AutoTest(s);
			result.put(test);
			// The map value is the variable name to read, while the label key is what the error
			// message shows.
			testEnvironmentVariable(m.get(s), test, r);
		}
	}
	
	private void folderWriting(HttpServletRequest rq, Resources r) 
	{
		AutoTestResult result = new AutoTestResult();
		rq.setAttribute(a.a(""), result);
		AutoTest test = new AutoTest(r.getString(ExceptionMessage.LABEL_AUTO_TEST_USER_DEFINITIONS), r.getString(ExceptionMessage.INFO_AUTO_TEST_SAVING_USERS));
		result.put(test);
		// User definitions are checked first, then systems, each by creating and deleting a probe
		// file.
		testWriting(WFRConfig.configDir() + a.a(""), test, r);
		test = new AutoTest(r.getString(ExceptionMessage.LABEL_SYSTEMS), r.getString(ExceptionMessage.INFO_AUTO_TEST_SAVING_SYSTEMS));
		result.put(test);
		testWriting(WFRConfig.systemsDir(), test, r);
	}
	
	private void memory(HttpServletRequest rq, Resources r)
	{
		AutoTestResult result = new AutoTestResult();
		rq.setAttribute(a.a(""), result);
		AutoTest test; 
		test = new AutoTest(r.getString(ExceptionMessage.LABEL_AUTO_TEST_TOTAL_MEMORY));
		// Raw byte counts from the JVM at the moment of the request, not formatted.
		test.setValue(String.valueOf(Runtime.getRuntime().totalMemory()));
		result.put(test);
		test = new AutoTest(r.getString(ExceptionMessage.LABEL_AUTO_TEST_FREE_MEMORY));
		test.setValue(String.valueOf(Runtime.getRuntime().freeMemory()));
		result.put(test);
		
	}
	
	private void webrunHome(HttpServletRequest rq, Resources r)
	{
		AutoTestResult result = new AutoTestResult();
		rq.setAttribute(a.a(""), result);
		AutoTest test = new AutoTest(r.getString(ExceptionMessage.LABEL_AUTO_TEST_WEBRUN_HOME_SO_FOLDER), r.getString(ExceptionMessage.INFO_AUTO_TEST_WEBRUN_INI));
		result.put(test);
		File f;
		// On success the value is the absolute path. Otherwise it is an error message naming the
		// path that was tried.
		if((f = new File(Functions.systemFolder(), a.a(""))).exists()) test.setValue(f.getAbsolutePath());
		else
		{
			test.setValue(r.getString(ExceptionMessage.ERROR_FILE_NOT_FOUND, f.getAbsolutePath()));
			test.setError(true);			
		}
		
		test = new AutoTest(r.getString(ExceptionMessage.LABEL_AUTO_TEST_WEBRUN_HOME_ENV), r.getString(ExceptionMessage.INFO_AUTO_TEST_WEBRUN_HOME));
		
		result.put(test);
		// A null from getenv means the variable is unset. A set variable whose path does not exist
		// is reported as file-not-found instead.
		String p = System.getenv(WEBRUN_HOME);  
		if(p == null) 
		{
			test.setValue(r.getString(ExceptionMessage.ERROR_ENV_VARIABLE_NOT_FOUND, WEBRUN_HOME));
			test.setError(true);
		}
		else
		{
			if((f = new File(p)).exists()) test.setValue(f.getAbsolutePath());
			else
			{
				test.setValue(r.getString(ExceptionMessage.ERROR_FILE_NOT_FOUND, f.getAbsolutePath()));
				test.setError(true);			
			}
		}
		
	}
	
	private void testEnvironmentVariable(String key, AutoTest test, Resources r) 
    {
		String v;
		// Only a null counts as missing, so an empty value is shown as it is.
		if((v = System.getenv(key)) == null)
		{
			test.setValue(r.getString(ExceptionMessage.ERROR_AUTO_TEST_VARIABLE_NOT_FOUND, test.getKey()));
			test.setError(true);						
		}
		else
		{
			test.setValue(v);			
		}		
    }

	private Map<String, String> getVariables(Resources r)
	{
		// Filled once, so later calls return the same map whatever Resources they pass.
		if(variables == null)
		{
			variables = new TreeMap<String, String>();
			variables.put(r.getString(ExceptionMessage.LABEL_AUTO_TEST_HOME), a.a(""));
			variables.put(r.getString(ExceptionMessage.LABEL_USER), a.a(""));
			variables.put(r.getString(ExceptionMessage.LABEL_AUTO_TEST_COMPUTER_NAME), a.a(""));	
			variables.put(r.getString(ExceptionMessage.LABEL_OPERATIONAL_SYSTEM), a.a(""));		
			variables.put(r.getString(ExceptionMessage.LABEL_AUTO_TEST_SYSTEM_DRIVE), a.a(""));			
		}
		return variables;		
	}
	private void testWriting(String folder, AutoTest test, Resources r)
	{
		// Starts as OK and is replaced only when creating the probe file throws an IOException.
		test.setValue(r.getString(ExceptionMessage.LABEL_OK));
		
		File dir = new File(folder),f = null;
		// The result of mkdirs is not checked. A folder that cannot be made shows up only if
		// createNewFile then fails.
		dir.mkdirs();
		try
        {
	        // If a file with the probe name already exists, the check passes without creating one.
	        // The finally block deletes it either way.
	        if(!(f = new File(dir, a.a(""))).exists()) f.createNewFile();
        }
        catch (IOException e)
        {
        	test.setValue(r.getString(ExceptionMessage.LABEL_AUTO_TEST_ERROR_MESSAGE, e.getMessage()));
        	test.setError(true);
        }
        finally
        {
        	if(f != null) f.delete();
        }
	}
	
	protected void doGet(HttpServletRequest rq, HttpServletResponse rs) throws ServletException, IOException
    {	
		Resources r = Resources.getInstance(rq);
		
		// The flag is cleared only after setContext returns, so a setContext that throws is tried
		// again on the next request.
		if(first)
		{
			WFRConfig.setContext(getServletContext(), rq);
			first = false;
		}
	
		File f = new File(WFRConfig.dir() + a.a("")); 
		// Stores, as an autoboxed Boolean, whether this path under WFRConfig.dir() exists.
		rq.setAttribute(a.a(""), f.exists());
		try
		{		
			// Access needs either of two roles. Without one, a localized 403 is sent and no checks
			// run.
			if(!rq.isUserInRole(a.a("")) && !rq.isUserInRole(a.a("")))
			rs.sendError(HttpServletResponse.SC_FORBIDDEN, r.getString(ExceptionMessage.INFO_FORBIDDEN_ACCESS));
			else
			{
				String s = rq.getParameter(a.a(""));
				
				// These are two separate ifs, and a null parameter matches neither. loadInfo runs
				// afterwards, so the results reflect any reset or copy.
				if(a.a("").equalsIgnoreCase(s)) restart(rq, rs, r); 
				if(a.a("").equalsIgnoreCase(s)) reconfig(rq, rs, r);
				
				loadInfo(rq, rs, r);
				rq.getRequestDispatcher(a.a("")).forward(rq, rs);
				
			}
		}
		catch(Exception e){throw new ServletException(e);}
	}
	
	private void configFiles(HttpServletRequest rq, Resources r)
	{
		AutoTestResult result = new AutoTestResult();
		rq.setAttribute(a.a(""), result);
		// The five configuration files are checked in a fixed order: config, database, admin,
		// skins, users. Each is checked for existence and schema validity.
		AutoTest test = new AutoTest(r.getString(ExceptionMessage.LABEL_CONFIGURATION), r.getString(ExceptionMessage.INFO_AUTO_TEST_CONFIG_CONFIG));
		result.put(test);
		Config c = WFRConfig.config();
		configFileExistsAndValidate(c.getFile(), test, r);
		
		test = new AutoTest(r.getString(ExceptionMessage.LABEL_DATABASE), r.getString(ExceptionMessage.INFO_AUTO_TEST_CONFIG_DATABASE));
		result.put(test);
		c = WFRConfig.database();
		configFileExistsAndValidate(c.getFile(), test, r);
		
		test = new AutoTest(r.getString(ExceptionMessage.LABEL_ADMINISTRATION), r.getString(ExceptionMessage.INFO_AUTO_TEST_CONFIG_ADMIN));
		result.put(test);
		c = WFRConfig.admin();
		configFileExistsAndValidate(c.getFile(), test, r);
		
		test = new AutoTest(r.getString(ExceptionMessage.LABEL_SKINS), r.getString(ExceptionMessage.INFO_AUTO_TEST_CONFIG_SKINS));
		result.put(test);
		c = WFRConfig.skins();
		configFileExistsAndValidate(c.getFile(), test, r);	
		
		test = new AutoTest(r.getString(ExceptionMessage.LABEL_USERS), r.getString(ExceptionMessage.INFO_AUTO_TEST_CONFIG_USERS));
		result.put(test);
		c = WFRConfig.users();
		configFileExistsAndValidate(c.getFile(), test, r);
	}	
	
	private void  reconfig(HttpServletRequest rq, HttpServletResponse rs, Resources r) throws Exception
	{
		// When the source is missing, no files are touched, but the completion message is still
		// set.
		File source = new File(WFRConfig.dir() + a.a(""));
		if(source.exists()) 
		{
			// replaces the whole configuration tree with the pending copy
			File target = new File(WFRConfig.configDir()).getParentFile().getParentFile();		
			// The target is two levels above configDir. It is deleted before the copy, so nothing
			// from the old tree remains.
			Functions.deleteFolder(target);		
			target.mkdirs();						
			Functions.copyFolderTo(source, target,true);
		}
		rq.setAttribute(a.a(""), Functions.stringToJs(r.getString(ExceptionMessage.INFO_SETUP_COMPLETED_RESTART_WEBRUN)));	
	}
	
	protected void doPost(HttpServletRequest rq, HttpServletResponse rs) throws ServletException, IOException
    {
		// POST requests go through exactly the same path as GET.
		doGet(rq, rs);
    }
}
