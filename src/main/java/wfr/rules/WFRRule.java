/*
 * Base class for executable rules: concrete subclasses supply run, and this class wraps each
 * execution with bookkeeping, timeouts, nesting and a library of helper operations. start
 * registers the rule with its manager and any parent, calls run, and always finishes with end,
 * which hands database objects opened during the run to the parent or closes them at the top
 * level. execute runs the same path on a single worker thread through call, bounding it by a
 * timeout. callRule builds and caches callee instances through the manager and links them to the
 * caller, which forms the parent chain that addChild, removeChild, closeDBObject and resumeAll
 * walk upward. A static synchronized map holds global attributes shared by every rule, while the
 * ebf and opr helpers serve subclasses for dates, sessions, SQL results, sockets, arithmetic and
 * client scripts.
 */
package wfr.rules;

import com.oreilly.servlet.Base64Decoder;
import com.oreilly.servlet.Base64Encoder;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.com.CommandLineSystem;
import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.com.WebrunSocket;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRRuleException;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.WFRConfig;

public abstract class WFRRule implements Cloneable, Callable<Variant>{
    
    /**
     * Shared empty array that the getters return in place of null, so callers can iterate without
     * a null check.
     */
    public static final Variant[] BLANK_VARIANTS = new Variant[]{};
    /**
     * Arguments held by setInputs until call passes them to start on the worker thread that
     * execute uses.
     */
    private Variant[] inputs;
    
    protected HttpServletResponse response;
    protected WFRFormData fields;
    protected boolean running;
    protected WFRRuleMetaData metaData=new WFRRuleMetaData();
    protected boolean developmentMode;  
    protected Variant[] currentVariables;
    protected Variant[] currentInputs;    
    protected Date startTime;
    protected Date endTime;
    protected String ruleName;
    protected WFRRuleClient client;
    protected boolean resumed;
    protected boolean interrupted=false;
    protected boolean paused=false;
    /**
     * Polling interval in milliseconds while breakPoint waits to be resumed or stopped.
     */
    private static final int PAUSE_SLEEP=1000;
    protected String[] inputNames;
    protected String[] variableNames;
    /**
     * Database objects opened during the current run; start replaces it with a new list, and end
     * either closes its entries or moves them to the parent's list.
     */
    protected List<Object> openedResultSetList;
    protected WFRRuleManager manager;
    protected DBConnection connection;
    /**
     * Because addChild and removeChild also recurse into the parent, each ancestor's list holds
     * every running descendant, not only its direct children.
     */
    protected List<WFRRule> children=new ArrayList<WFRRule>();
    /**
     * Static and synchronized, so values stored here are seen by every rule instance and every
     * client in the JVM.
     */
    protected static Map<String,Variant> globalVars=Collections.synchronizedMap(new HashMap<String,Variant>());
    public static final int RUNNING=0;
    protected int status=STOPPED;
    public static final int STOPPED=1;
    public static final int PAUSED=2;
    protected String breakPointName="";
    protected HttpServletRequest request;
    protected HashMap<String,Object> attributes;
        
    private static Logger logger=Logger.getLogger(WFRRule.class);
        
    /**
     * Static nesting counter shared by all rules: start increments it and end decrements it, and
     * it appears only in the log lines written by those two methods.
     */
    private static int stackLevel=0;
    
    /**
     * Callee instances keyed by rule name; callRule reuses an entry on later calls, so a callee
     * keeps its state between calls made from this rule.
     */
    protected HashMap<String, WFRRule> called=new HashMap<String, WFRRule>();

    /**
     * Read from configuration as a number of seconds; the static block below replaces any
     * non-positive value with 60.
     */
    protected static long defaultTimeout=WFRConfig.config()
    	.getInt(a.a(""),a.a(""));
    
    protected WFRRule parent;
    /**
     * Instance initializers run after the static block, so this starts from the corrected default;
     * execute passes it to task.get in seconds.
     */
    protected long maxExecutionTime=defaultTimeout;
    
    protected Resources resources;
    protected boolean audit;
    protected FlowAuditTime flowAuditTime;
    
    /**
     * Runs after the field initializer above, so a configured value of 0 or less becomes 60 before
     * any instance copies it into maxExecutionTime.
     */
    static
    {    		
    	if (defaultTimeout<=0){
    		defaultTimeout=60;
    	}
    }
    
    @Deprecated
    public WFRRule()
    {
        
    }
    
    public WFRRuleClient getClient() {
		return client;
	}

        
    /**
     * Delegates to create, the same setup that getNewInstance applies to a clone.
     */
    public WFRRule(WFRRuleManager manager,DBConnection connection,WFRRuleClient client,WFRFormData fields)
    {
        create(manager,connection,client,fields);
    }

    protected void setAttribute(String name,Object value)
    {
    	// The map is created lazily; getAttribute and removeAttribute return null while it does
    	// not exist yet.
    	if(attributes==null)
    	{
    		attributes=new HashMap<String, Object>();
    	}
    	attributes.put(name, value);
    }
    
    /**
     * When the caller is the rule being called, run is invoked directly on this instance, skipping
     * start and therefore skipping registration and end. Otherwise the callee comes from the
     * called cache or is built by the manager on the first call and given this rule's request,
     * response and resources. If this rule was resumed, resumeAll is applied to the callee, which
     * also marks its whole parent chain as resumed so later breakpoints are skipped.
     */
    protected final Variant callRule(WFRRule caller,String rule,boolean devMode,Variant ...params) throws Exception
    {
    	setDevelopmentMode(devMode);
    	if (caller!=null && caller.getRuleName().equals(rule)){
    		return run(params);
    	}
    	WFRRule calledRule=called.get(rule);    	
    	if (calledRule==null){
    		calledRule=manager.getRuleClass(rule,client,connection,fields,devMode);
    		calledRule.setParent(caller);
        	calledRule.setRequest(request);
        	calledRule.setResponse(response);
        	calledRule.setResources(resources);
        	called.put(rule, calledRule);    		
    	}
   	
    	if (resumed){
    		calledRule.resumeAll();
    	}
    	return calledRule.start(params);
    }
    
    /**
     * Converts the list to an array and uses the varargs overload; a null list throws
     * NullPointerException.
     */
    protected final Variant callRule(WFRRule caller,String rule,boolean devMode,List<Variant>params) throws Exception
    {
    	return callRule(caller, rule, devMode,params.toArray(new Variant[params.size()]));
    }

    protected final Variant callRule(WFRRule caller,String rule,boolean devMode) throws Exception
    {
    	// The cast selects the varargs overload, so run receives a null params array, not an empty
    	// one.
    	return callRule(caller, rule, devMode,(Variant[])null);
    }
    
    public final Variant[] getCurrentVariables() {
		return currentVariables==null?BLANK_VARIANTS:currentVariables;
	}

    public final Variant[] getCurrentInputs() {
		return currentInputs==null?BLANK_VARIANTS:currentInputs;
	}

	
	public void setDevelopmentMode(boolean developmentMode) {
		this.developmentMode = developmentMode;
	}


	public boolean isDevelopmentMode() {
		return developmentMode;
	}


	public final boolean isRunning()
    {
        return running;
    }

    protected final void setTimeout(long millis){
    	maxExecutionTime=millis;
    }
    
    public String[] getVariableNames() {
        return variableNames;
    }

    /**
     * Variable names are searched before input names, so a variable shadows an input with the same
     * name. For example, with variables {a, b} and inputs {b, c}, "b" returns currentVariables[1]
     * and "c" returns currentInputs[1]. A name found in neither list throws
     * ERROR_RULE_VARIABLE_NOT_FOUND with the rule name. The value arrays are indexed by the same
     * position as their name arrays.
     */
    public Variant getVariableValueByName(String name) throws WFRRuleException
    {
    	int index=-1;
    	boolean isVariable=false;
    	boolean isInput=false;
    	if (variableNames!=null){
    		for(index=0;index<variableNames.length;index++){
    			if (variableNames[index].equals(name)){
    				isVariable=true;
    				break;
    			}
    		}
    	}
    	if (!isVariable && inputNames!=null){
    		for(index=0;index<inputNames.length;index++){
    			if (inputNames[index].equals(name)){
    				isInput=true;
    				break;
    			}
    		}
    	}
    	if (isVariable){
    		return currentVariables[index];
    	}
    	if (!isInput){
    		throw new WFRRuleException(ExceptionMessage.ERROR_RULE_VARIABLE_NOT_FOUND,name,new Object[]{ruleName});
    	}
    	return currentInputs[index];
    }
    
    public WFRRuleMetaData getMetaData() {
        return metaData;
    }
    
    public abstract Variant run(Variant ...params) throws Exception;

    public Variant run() throws Exception{
    	// The cast selects the varargs overload and passes a null array.
    	return run((Variant[])null);
    }
    
    public String getRuleName() {
        return ruleName;
    }
    
    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }
    
    public String[] getInputNames() {
        return inputNames;
    }
    
    public Date getStartTime() {
        return startTime;
    }
    
    public Date getEndTime() {
        return endTime;
    }
        
    /**
     * Sets this thread's resources first, which matters when execute has moved the work to a
     * worker thread. It then registers with the parent chain and the manager, resets interrupted
     * so a stop issued before start has no effect, and creates a new opened-object list before
     * calling run. The finally block makes end run whether run returns or throws.
     */
    public final Variant start(Variant ...params) throws Exception
    {    	
    	Resources.setThreadResources(resources);
    	stackLevel++;
    	logger.info("",this.getSystem().getCode(),a.a("")+stackLevel+a.a("")+this.getRuleName(),a.a("")+new java.util.Date());
    	try{
	    	if (parent!=null){
	    		parent.addChild(this);
	    	}
	        interrupted=false;
	        running = true;        
	    	status=RUNNING;
	    	openedResultSetList=new ArrayList<Object>();
	    	startTime=new java.util.Date();
	    	manager.addRunningRule(this);
	        return run(params);
    	} finally {
    		end();
    	}
    }

    public void setInputs(Variant ...params)
    {
    	this.inputs=params;
    }
    
    public final Variant start() throws Exception{
    	return start((Variant[])null);
    }

    @Override
    public Variant call() throws Exception{
    	// Entry point for the FutureTask that execute creates, running start on the executor's
    	// worker thread with the inputs stored by setInputs.
    	return VariantPool.get(start(inputs));
    }

    /**
     * Resources, request and response are read on the calling thread before the task is handed to
     * the worker, so the rule still has them there. The first wait uses the default timeout. If
     * that expires and maxExecutionTime is larger, it waits only the difference: with a default of
     * 60 and a maximum of 150, it waits 60 and then 90 more seconds. When a timeout ends the wait,
     * the task is cancelled with interruption and a WFRException is thrown.
     */
    public final Variant execute(Variant ...params) throws Exception{
    	Variant result=Variant.VARIANT_NULL;
    	ExecutorService executor=Executors.newFixedThreadPool(1);
    	FutureTask<Variant> task=new FutureTask<Variant>(this);
    	resources=Resources.getThreadResources();
    	request=HTMLInterface.CURRENT_REQUEST.get();
    	response=HTMLInterface.CURRENT_RESPONSE.get();
    	setInputs(params);
    	executor.execute(task);
    	try{
    		try{
    			result=task.get(defaultTimeout>0?defaultTimeout:60,TimeUnit.SECONDS);
    		}
    		catch(TimeoutException e){
    			//Primero se espera el tiempo por defecto; si la regla tiene un limite mayor, se espera el resto.
    			if (maxExecutionTime<=defaultTimeout){
    				throw e;
    			}
    			result=task.get(maxExecutionTime-defaultTimeout,TimeUnit.SECONDS);
    		}
    	}
    	catch(TimeoutException e){
    		task.cancel(true);
    		throw new WFRException(ExceptionMessage.ERROR_EXCEEDED_TIME_STOPPED_RULE_EXECUTION,ruleName,Long.valueOf(maxExecutionTime));
    	}
    	catch(ExecutionException e){
    		// Unwraps the worker's failure so callers see the exception that run threw, not the
    		// ExecutionException wrapper; a cause that is not an Exception is rethrown still
    		// wrapped.
    		Throwable cause=e.getCause();
    		if (cause instanceof Exception){
    			throw (Exception)cause;
    		}
    		throw e;
    	}
    	finally{
    		// Each call makes its own single-thread pool, so it is shut down here on every path.
    		executor.shutdown();
    	}
    	return result;
    }

    /**
     * Walks up to the root, marking every ancestor and this rule as resumed and unpaused.
     * breakPoint checks resumed, so no rule in the chain stops at a breakpoint again.
     */
    public final void resumeAll(){
    	if (parent!=null){
    		parent.resumeAll();
    	}
    	resumed=true;
    	paused=false;
    	
    	status=RUNNING;
    }

    /**
     * Clears only this rule's pause, which ends the current breakPoint wait; resumed stays false,
     * so the next breakpoint pauses again.
     */
    public final void resumeNext(){
    	paused=false;	
    	status=RUNNING;
    }
        
    protected final void end(){
    	if (parent!=null){
    		parent.removeChild(this);
    	}
    	status=STOPPED;
    	running = false;
    	interrupted=false;        
    	endTime=new java.util.Date();
    	
    	// A top-level rule closes every object opened during its run, while a nested rule passes
    	// them to its parent so they outlive the callee until the top-level rule ends.
    	if (parent==null){//Sin regla padre: cerrar los objetos de base de datos abiertos por esta regla.
	    	for(Object dbObject : openedResultSetList){
	    		DBConnection.closeObject(dbObject);
	    	}
        }
    	else{//Con regla padre: pasarlos a la lista del padre y limpiar la propia.
    		for(Object dbObject : openedResultSetList){
	    		parent.openedResultSetList.add(dbObject);
	    	}
    	}
    	if (audit==true){
    		flowAuditTime.process();
    	}
    	// Cleared after the hand-off, so a reused callee instance does not close or pass the same
    	// objects twice.
    	openedResultSetList.clear();
    	manager.removeRunningRule(this);

    	logger.info("",this.getSystem().getCode(),a.a("")+stackLevel+a.a("")+this.getRuleName(),a.a("")+endTime);
    	stackLevel--;
    }
    
    /**
     * Subclasses and breakPoint call this at points where stop or a thread interrupt should end
     * the run with ERROR_ADMINISTRATOR_STOPPED_RULE_EXECUTION.
     */
    protected final void checkInterrupt() throws Exception{
       if(interrupted)
       {
           throw new WFRException(ExceptionMessage.ERROR_ADMINISTRATOR_STOPPED_RULE_EXECUTION,ruleName);
       }
    }
    
    protected String translate(String msg,Object ...params)
    {
        // Without form data the translation is done with a null form; otherwise the form from the
        // field data gives the context.
        if(fields==null)
        {
            return Functions.translate(msg, (String)null, getSystem().getApplicationResources(),params);
        }
        return Functions.translate(msg, fields.getForm(), getSystem().getApplicationResources(),params);
    }

    public final String getStatus(){
        switch(status){
            case RUNNING:return a.a("");
            case STOPPED:return a.a("");
            case PAUSED:return a.a("");
            default: return a.a("");      
        }   	
    }

	protected Object getAttribute(String field){
		if (attributes==null){
			return null;
		}
		return attributes.get(field);
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	protected Object removeAttribute(String field){
		if (attributes==null){
			return null;
		}
		return attributes.remove(field);
	}
    
	public Resources getResources() {
		return resources;
	}
	
	public void setResources(Resources resources) {
		this.resources = resources;
	}
    
	protected final WFRComponent findComponent(String p_formId,String p_componentId)
	{
		WFRForm form;
		// Returns null when either the form GUID or the component name is not found in the
		// client's system.
		if ((form=client.getSystem().getFormByGuid(p_formId))!=null){
			WFRComponent component;
			if ((component=form.getComponentByName(p_componentId))!=null){
				return component;
			}
		}
		return null;
	}

    /**
     * Closes the object, drops it from this rule's list, then repeats the step up the parent chain
     * so no ancestor keeps it in the list it closes or hands on in end.
     */
    protected void closeDBObject(Object dbObject){
    	DBConnection.closeObject(dbObject);
    	openedResultSetList.remove(dbObject);
    	if (parent!=null){
    		parent.closeDBObject(dbObject);
    	}
    }
    
    protected boolean hasData(ResultSet rs) throws Exception{
    	return DBConnection.resultSetHasData(rs);
    }
          
    public HttpServletRequest getRequest() {
		return request;
	}

	/**
	 * The search resumes after the inserted replacement, so replacement text is never searched
	 * again. For example, source "aXbX", target "X" and replacement "YY": the first match at 1
	 * yields "aYYbX" and the search resumes at 3, the next match at 4 yields "aYYbYY", and then
	 * none is found.
	 */
	protected String replaceAll(String source,String target,String replacement){
	    StringBuilder sb=new StringBuilder(source);
	    int fromIndex=0;
	    int foundIndex;
	    while((foundIndex=sb.indexOf(target,fromIndex))!=-1){
	        int targetIndex=foundIndex+target.length();
	        fromIndex=foundIndex+replacement.length();
	        if (foundIndex>=0 && targetIndex<=sb.length()){
	        	sb.replace(foundIndex,targetIndex, replacement);
	        }
	    }
	    return sb.toString();
	}

	protected String replaceFirst(String source,String target,String replacement){
	    StringBuilder sb=new StringBuilder(source);
	    // When the target is absent, foundIndex is -1 and the guard leaves the text unchanged.
	    int foundIndex=sb.indexOf(target);
	    int targetIndex=foundIndex+target.length();
	    if (foundIndex>=0 && targetIndex<=sb.length()){
		    sb.replace(foundIndex,targetIndex, replacement);
	    }
	    return sb.toString();
	}



    public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * Identifier derived from the identity hash, made non-negative with Math.abs.
	 */
	public int getRID(){
    	return Math.abs(hashCode());
    }

	public WFRRule getParent() {
		return parent;
	}

	public void setParent(WFRRule parent) {
		this.parent = parent;
	}
    
    /**
     * Recursing first registers the rule with every ancestor, then with this one.
     */
    public void addChild(WFRRule rule){    	
    	if (parent!=null){
    		parent.addChild(rule);
    	}
    	children.add(rule);
    }
    
    public void removeChild(WFRRule rule){
    	children.remove(rule);
    	if (parent!=null){
    		parent.removeChild(rule);
    	}
    }

	public List<WFRRule> getChildren() {
		return children;
	}

	/**
	 * Shared setup for the constructor and getNewInstance; resources come from the manager's
	 * system, and the audit flag read from configuration decides whether a FlowAuditTime is
	 * created for end to process.
	 */
	public void create(WFRRuleManager manager,DBConnection connection,WFRRuleClient client,WFRFormData fields) {
		this.connection = connection;
		this.client = client;
		this.fields = fields;
		this.manager=manager;
		this.resources=manager.getSys().getResources();
		audit=Functions.stringToBoolean(WFRConfig.config().get(a.a(""), a.a("")));
		if (audit==true){
			flowAuditTime=new FlowAuditTime(this);
		}		
	}
	
	public WFRRule getNewInstance(WFRRuleManager manager,DBConnection connection,WFRRuleClient client,WFRFormData fields) throws CloneNotSupportedException {
		// Object.clone is shallow, so reference fields such as children, called and attributes
		// refer to the same objects as the source instance unless they are reassigned.
		WFRRule rule=(WFRRule)this.clone();
		rule.create(manager, connection, client, fields);
		return rule;
	}
	
	public WFRSystem getSystem(){
		return client.getSystem();
	}

	public WFRData getData(){
		return client.getData();
    }
		
	/**
	 * Returns the previous value, or VARIANT_NULL when the key was absent; keys are the string
	 * form of name.
	 */
	public static final Variant setGlobalSessionAttribute(Variant name,Variant value){
		String key=name.toString();
		Variant old=getGlobalSessionAttribute(name);
		globalVars.put(key, value);
		return old==null?Variant.VARIANT_NULL:old;
	}
	
	public static final Variant getGlobalSessionAttribute(Variant name){
		Variant value=globalVars.get(name.toString());
		return value==null?Variant.VARIANT_NULL:value;
	}

	public static final Variant removeGlobalSessionAttribute(Variant name){
		Variant old=getGlobalSessionAttribute(name);
		globalVars.remove(name.toString());
		return old==null?Variant.VARIANT_NULL:old;
	}

	public HttpServletResponse getResponse()
	{
		return response;
	}
	
	public String getBreakPointName() {
		return breakPointName;
	}
	
	public final boolean isPaused()
    {
        return paused;
    }
	
	/**
	 * METODOS ebf...
	 */
	
	protected final Variant ebfDataExportToDBF(Variant p_rs,Variant p_file) throws Exception{
		Functions.exportResultSetToDBF(p_rs.getResultSet(), p_file.getString());
		return Variant.VARIANT_NULL;
	}

	
	/**
	 * Under a CommandLineSystem the global map is always used, whatever p_global says; otherwise
	 * p_global chooses between the global map and the client's attributes.
	 */
	protected final Variant ebfGetSessionAttribute(Variant p_name,Variant p_global) throws Exception{
		Variant value=Variant.VARIANT_NULL;
		if (manager.getSys() instanceof CommandLineSystem) {
			p_global=Variant.VARIANT_TRUE;
		}
		
		if (p_global.getBoolean()){
			value=globalVars.get(p_name.toString());
		}
		else{
			value=VariantPool.get(client.getAttribute(p_name.toString()));
		}
		return value==null?Variant.VARIANT_NULL:value;
	}

	protected final Variant ebfRemoveSessionAttribute(Variant p_name,Variant p_global) throws Exception{
		if (manager.getSys() instanceof CommandLineSystem) {
			p_global=Variant.VARIANT_TRUE;
		}
		// The old value is read through ebfGetSessionAttribute with the possibly overridden flag,
		// so it comes from the same store that is then modified.
		Variant old=ebfGetSessionAttribute(p_name,p_global);
		if (p_global.getBoolean()){
			globalVars.remove(p_name.toString());			
		}
		else{
			client.removeAttribute(p_name.getString());
		}
		return old==null?Variant.VARIANT_NULL:old;
	}

	protected final Variant ebfSetSessionAttribute(Variant p_name,Variant p_value,Variant p_global) throws Exception{
		if (manager.getSys() instanceof CommandLineSystem) {
			p_global=Variant.VARIANT_TRUE;
		}
		
		String key=p_name.toString();
		// Client attributes store the raw object from p_value, while the global map stores the
		// Variant itself.
		Variant old=ebfGetSessionAttribute(p_name,p_global);
		if (p_global.getBoolean()){
			globalVars.put(key, p_value);
		}
		else{
			client.setAttribute(key,p_value.getObject());
		}
		return old==null?Variant.VARIANT_NULL:old;
	}

	/**
	 * Each later parameter adds the day-of-month of its date as a number of days: a parameter
	 * whose day field is 5 moves the first date forward 5 days. Calendar.add rolls over into later
	 * months and years.
	 */
	protected final Variant ebfDateSumDay(Variant ...params) throws Exception{
		Date date= params[0].getDate();
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		Calendar amount=Calendar.getInstance();
		for(int x=1;x<params.length;x++){
			amount.setTime(params[x].getDate());
			calendar.add(Calendar.DATE,amount.get(Calendar.DATE));
		}
		return new Variant(calendar.getTime());
	}

	/**
	 * Same scheme as ebfDateSumDay, but subtracting the day-of-month of each later parameter.
	 */
	protected final Variant ebfDateSubtractDay(Variant ...params) throws Exception{
		Date date= params[0].getDate();
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		Calendar amount=Calendar.getInstance();
		for(int x=1;x<params.length;x++){
			amount.setTime(params[x].getDate());
			calendar.add(Calendar.DATE,-amount.get(Calendar.DATE));
		}
		return new Variant(calendar.getTime());
	}

	/**
	 * Subtracts the zero-based month field of each later parameter, so a parameter in March
	 * subtracts 2 months.
	 */
	protected final Variant ebfDateSubtractMonth(Variant ...params) throws Exception{
		Date date= params[0].getDate();
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		Calendar amount=Calendar.getInstance();
		for(int x=1;x<params.length;x++){
			amount.setTime(params[x].getDate());
			calendar.add(Calendar.MONTH,-amount.get(Calendar.MONTH));
		}
		return new Variant(calendar.getTime());
	}

	/**
	 * Subtracts the full year field of each later parameter as a number of years.
	 */
	protected final Variant ebfDateSubtractYear(Variant ...params) throws Exception{
		Date date= params[0].getDate();
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		Calendar amount=Calendar.getInstance();
		for(int x=1;x<params.length;x++){
			amount.setTime(params[x].getDate());
			calendar.add(Calendar.YEAR,-amount.get(Calendar.YEAR));
		}
		return new Variant(calendar.getTime());
	}
	
	/**
	 * In development mode, and only while no resumeAll has reached this rule, the thread sleeps in
	 * 1000 ms steps until resumeNext or resumeAll clears paused. An interrupt of the sleeping
	 * thread or a call to stop makes checkInterrupt throw and ends the run. The message, when
	 * given, becomes breakPointName. The value is returned unchanged, so the call can wrap an
	 * expression.
	 */
	protected final Variant breakPoint(Variant p_value,Variant p_message) throws Exception{
		if (!resumed){
			if (developmentMode){
				status=PAUSED;
				breakPointName="";
				if (p_message!=null){
					breakPointName=p_message.toString();
				}
				paused=true;
				while(this.paused){
					try{
						Thread.sleep(PAUSE_SLEEP);
					}
					catch(InterruptedException e){
						interrupted=true;
					}
					checkInterrupt();				
				}
			}
		}
		return p_value;
	}

	protected final Variant ebfSQLEncrypt(Variant p_value) throws Exception{
		return VariantPool.get(Base64Encoder.encode(Functions.xorDecrypt(p_value.toString())));
	}

	protected final Variant ebfSQLDecrypt(Variant p_value) throws Exception{
		// The first three characters are skipped before Base64 decoding, so values of length 3 or
		// less give an empty string.
		if (p_value.toString().length()<=3){
			return VariantPool.get("");
		}
		return VariantPool.get(Functions.xorDecrypt(Base64Decoder.decode(p_value.toString().substring(3))));
	}

	/**
	 * Reads the named column from the current row only when hasData reports data, converting a
	 * driver-specific TIMESTAMP to a Date; otherwise it returns VARIANT_NULL. The finally block
	 * closes the result set even when reading fails.
	 */
	protected final Variant ebfSQLFieldCloseRS(Variant p_rs,Variant p_field) throws Exception{
		Variant result=Variant.VARIANT_NULL;
		ResultSet rs=null;
		try{
			rs=p_rs.getResultSet();
			if (hasData(rs)){
				Object o=rs.getObject(p_field.getString());
				if (o instanceof oracle.sql.TIMESTAMP){
					result=VariantPool.get(((oracle.sql.TIMESTAMP)o).dateValue());
				}
				else{
					result=VariantPool.get(o);				
				}
			}
		}
		finally{
			closeDBObject(rs);
		}
		return result;
	}

	protected final Variant ebfSQLEOFCloseRS(Variant p_rs) throws Exception{
		ResultSet rs=null;
		try{
			rs=p_rs.getResultSet();
			// Returns the hasData result and closes the result set whatever happens.
			return VariantPool.get(hasData(rs));
		}
		finally{
			closeDBObject(rs);
		}
	}

	protected final Variant ebfTCPIPConnection(Variant host,Variant port) throws Exception
	{
		Variant result=Variant.VARIANT_NULL;
		String hostName=host.getTrimString();
		String portText=port.getTrimString();
		// A blank host is passed as null; a blank port returns VARIANT_NULL without opening a
		// socket, and non-numeric port text throws NumberFormatException.
		if(hostName.length()==0){hostName=null;}	    
		if(portText.trim().length()>0)
		{
			result=VariantPool.get(new WebrunSocket(hostName,Integer.parseInt(portText)));
		}
		return result;
	}

	protected final Variant ebfTCPIPgetIPConnection() throws Exception
	{
		return VariantPool.get(InetAddress.getLocalHost().getHostAddress());
	}

	protected final Variant ebfTCPIPDataReadChar(Variant asocket) throws Exception{
		Object o=null;
		Variant result=Variant.VARIANT_NULL;
		// Returns VARIANT_NULL unless the argument holds a WebrunSocket.
		if ((o=asocket.getObject())!=null && o instanceof WebrunSocket){
      	    result=VariantPool.get(((WebrunSocket)o).readChar());
		}
		return result;
	}

	protected final Variant ebfTCPIPDataReadLine(Variant asocket) throws Exception{
		Object o=null;
		Variant result=Variant.VARIANT_NULL;
		if ((o=asocket.getObject())!=null && o instanceof WebrunSocket){
      	    result=VariantPool.get(((WebrunSocket)o).readLine());
		}
		return result;
	}

	protected final void validateDBConnectionData(String server,String user) throws WFRRuleException
	{
		// Checks run in parameter order and the first blank value is reported, so a missing server
		// hides a missing user.
		if(server==null || server.trim().length()==0)
		{
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_DATA_DATABASE_CONNECTION_REQUIRED,ruleName,ExceptionMessage.LABEL_SERVER);
		}
		if(user==null || user.trim().length()==0)
		{
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_DATA_DATABASE_CONNECTION_REQUIRED,ruleName,ExceptionMessage.LABEL_USER);
		}
	}

	protected final void validateDBConnectionData(String server,String database,String user) throws WFRRuleException{
		if(server==null || server.trim().length()==0)
		{
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_DATA_DATABASE_CONNECTION_REQUIRED,ruleName,ExceptionMessage.LABEL_SERVER);
		}
		if(database==null || database.trim().length()==0)
		{
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_DATA_DATABASE_CONNECTION_REQUIRED,ruleName,ExceptionMessage.LABEL_DATABASE);
		}
		if(user==null || user.trim().length()==0)
		{
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_DATA_DATABASE_CONNECTION_REQUIRED,ruleName,ExceptionMessage.LABEL_USER);
		}		
	}

	protected Variant getFromDate(Variant p_value,int field) throws Exception{
		Variant result=Variant.VARIANT_NULL;
		Date date=p_value.getDate();
		if (date!=null){
			Calendar calendar=Calendar.getInstance();
			calendar.setTime(date);
			// Calendar.MONTH is zero-based, so one is added: a March date gives 2 from Calendar
			// and 3 as the result. A null date returns VARIANT_NULL.
			long value=calendar.get(field);
			if (field==Calendar.MONTH){
				value+=1;
			}
			result=new Variant(value);
		}
		return result;
	}

	protected final Variant oprIF(Variant p_expr,Variant p_true,Variant p_false) throws Exception{
		return p_expr.getBoolean()?p_true:p_false;
	}

	/**
	 * With no arguments the sum is 0.0.
	 */
	protected final Variant oprAddDouble(Variant ...args) throws Exception{
		Double result=new Double(0.0);
		for(Variant arg:args){
			result=result+arg.getDouble();
		}
		return new Variant(result);
	}

	protected final Variant oprMultiplyDouble(Variant ...args) throws Exception{
	    // An advanced system property switches to BigDecimal.valueOf, which builds each factor
	    // from its shortest decimal form: 0.1 times 3 gives 0.3 there, against 0.30000000000000004
	    // with plain doubles.
	    if(Functions.stringToBoolean(getSystem().getAdvancedProperty(a.a(""), a.a(""))))
	    {
	        BigDecimal result=BigDecimal.valueOf(1.0);
	        for(Variant arg:args){
	            result=result.multiply(BigDecimal.valueOf(arg.getDouble()));
	        }
	        return new Variant(result.doubleValue());	        
	    }
		Double result=1.0;
		for(Variant arg:args){
			result=result*arg.getDouble();
		}
		return new Variant(result);
	}

	protected final Variant oprSubtractDouble(Variant ...args) throws Exception{
		// The first argument is the minuend and every later one is subtracted; with no arguments
		// args[0] throws ArrayIndexOutOfBoundsException.
		Double result=args[0].getDouble();
		for(int x=1;x<args.length;x++){
			result=result-args[x].getDouble();;
		}
		return new Variant(result);
	}

	protected final Variant oprAddLong(Variant ...args) throws Exception{
		Long result=0L;
		for(Variant arg:args){
			result=result+arg.getLong();
		}
		return new Variant(result);
	}

	/**
	 * Long multiplication wraps silently on overflow, and no arguments give 1.
	 */
	protected final Variant oprMultiplyLong(Variant ...args) throws Exception{
		Long result=1L;
		for(Variant arg:args){
			result=result*arg.getLong();
		}
		return new Variant(result);
	}

	protected final Variant oprSubtractLong(Variant ...args) throws Exception{
		Long result=args[0].getLong();
		for(int x=1;x<args.length;x++){
			result=result-args[x].getLong();;
		}
		return new Variant(result);
	}

	protected final Variant doNothing(Variant p_value){
		return p_value;
	}

	protected final Variant debug(Variant p_value) throws Exception{
		return p_value;
	}

	/**
	 * While the flag is true, the first call shows the bar and stores a counter of 0, and each
	 * call reports counter divided by total times 100 before incrementing: with a total of 4, the
	 * third call shows 50. A total of 0 or less shows 0. When the flag is false, the bar is closed
	 * and the counter removed only if a counter exists.
	 */
	protected final Variant ebfWithProgressBar(Variant chkWithProgressBar,Variant progressBar,Variant totalIterations) throws Exception{
		if (chkWithProgressBar.getBoolean()){
			if (getAttribute(a.a(""))==null){
				client.showProgressBar(progressBar.toString());
				setAttribute(a.a(""),0);			
			}
			int counter=(Integer)getAttribute(a.a(""));
			client.setTextProgressBar(progressBar.toString());
			client.incProgressBar(totalIterations.getDouble()>0?(counter/totalIterations.getDouble())*100:0);
			setAttribute(a.a(""),counter+1);
		}
		else{
			if (getAttribute(a.a(""))!=null){
				removeAttribute(a.a(""));
				client.closeProgressBar();
			}
		}
		return chkWithProgressBar;
	}

	protected final Variant ebfTCPIPDataSentString(Variant asocket,Variant strData) throws Exception
	{
		Object o=asocket.getObject();
		Object data=strData.getObject();
		
		// Writes nothing unless the socket argument is a WebrunSocket and the data is not null.
		if (o!=null && o instanceof WebrunSocket && data!=null){
			((WebrunSocket)o).write(data.toString());
		}
		return Variant.VARIANT_NULL;
	}

	protected final Variant ebfHttpConnection(Variant page,Variant protocolo,Variant puerto,Variant usuario,Variant password) throws Exception
	{
		return new Variant(Functions.getURL(page.toString(),protocolo.toString(),puerto.getLong(),usuario.toString(),password.toString()));
	}

	/**
	 * Each parameter is rendered with toJS and followed by a separator; deleteCharAt then removes
	 * the last character appended after the final parameter before the script is closed and sent
	 * to the client.
	 */
	protected final Variant callClientFunction(String p_function,Variant ...params) throws Exception{
		StringBuilder script=new StringBuilder();
		script.append(a.a("")+p_function+a.a(""));
		if (params!=null && params.length>0){
			for(Variant v:params){
				script.append(v.toJS()).append(a.a(""));
			}
			script.deleteCharAt(script.length()-1);
		}
		script.append(a.a(""));
		client.executeJavascript(script.toString());
		return Variant.VARIANT_NULL;
	}

	protected final String parseJavaContent(WFRRule rule,String text) throws Exception {
		Pattern pattern;
        Matcher matcher;
        
		//Primero se sustituyen las referencias a variables de la regla por sus valores
		StringBuffer result= new StringBuffer();
		pattern = Pattern.compile(a.a(""));
		matcher = pattern.matcher(text);
		
		while (matcher.find())
		{
        	// Group 1 of each match names a rule variable or input, resolved through
        	// getVariableValueByName, so an unknown name throws. quoteReplacement keeps any $ or \
        	// in the value literal.
        	matcher.appendReplacement(result, Matcher.quoteReplacement(rule.getVariableValueByName(matcher.group(1)).toString()));
        }
		
		matcher.appendTail(result);
		text=result.toString();
		
        result= new StringBuffer();
		pattern = Pattern.compile(a.a(""));
		matcher = pattern.matcher(text);
		
		while (matcher.find())
		{        
        	// Every match of the second pattern is replaced by the same fixed replacement.
        	matcher.appendReplacement(result,a.a(""));
        }
		
		matcher.appendTail(result);
		return result.toString();
	}
	
	public final void stop()
    {
        // Only sets the flag; the run ends at the next checkInterrupt, including the one in
        // breakPoint's wait loop, and start clears the flag.
        interrupted=true;
    }

}
