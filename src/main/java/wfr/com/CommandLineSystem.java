/*
 * Loads a system from a WFREFile without forms, menus, reports or actions; those lookup overrides
 * return null or empty lists. create opens the connection, then reads system properties from the
 * database and from the first 'S' component found. It builds the resource, flow, rule and
 * JavaScript managers and validates the edition check fields in loadSystem. It then registers an
 * access entry and runs autodeploy, closing the connection whether or not these steps fail. Forms
 * are loaded on demand by loadForm into forms and formsByGuid.
 */
package wfr.com;

import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.SystemNotFoundException;
import wfr.exceptions.WFRException;
import wfr.rules.FlowMethodsManager;
import wfr.rules.WFRRuleJSSystemManager;
import wfr.rules.WFRRuleManager;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.WFRData;
import wfr.util.ApplicationResources;
import wfr.util.Functions;
import wfr.util.WFRConfig;

public class CommandLineSystem extends WFRSystem {
	
	private static final long serialVersionUID = -1930832069020419907L;

	/**
	 * Set in createSystemProperties; null when no form of the system owns an 'S' component.
	 */
	protected WFRComponent systemComponent;
	
	public CommandLineSystem(WFREFile file) throws Exception
	{
		super(file);
	}
	
    
	@Override
	protected void loadSystem(WebrunProperties properties) throws Exception {
		// The check value is compared with passportCalculate results for each edition in turn,
		// stopping at the first match. A 24-character check tries all four. A 25-character check
		// sets freePassport false and isStrict false, so no version error is thrown. Any other
		// length leaves freePassport as it was and isStrict true.
		check = properties.getString(a.a(""));
		description = properties.getString(a.a(""));
		resume = properties.getString(a.a(""));
		 
		boolean isStrict = true;
		if ("Enterprise".equals("Enterprise")) {
			if (check.length() == 24) {
				freePassport = passportCalculate("Legacy", realCode,description, resume) == extractPassword(check);

				if (!freePassport) {
					// Whether it is a version type Enterprise
					freePassport = passportCalculate("Enterprise", realCode,description, resume) == extractPassword(check);
				}
				if (!freePassport) {
					// Whether it is a version type Professional
					freePassport = passportCalculate("Professional", realCode,description, resume) == extractPassword(check);
				}
				if (!freePassport) {
					// Whether it is a version type Standard
					freePassport = passportCalculate("Standard", realCode,description, resume) == extractPassword(check);
				}

			} else if (check.length() == 25) {
				freePassport = false;
				isStrict = false;
			}
		} else if ("Enterprise".equals("Professional")) {
			freePassport = passportCalculate("Professional", realCode,description, resume) == extractPassword(check);
			if (!freePassport) {
				// Whether it is a version type Standard
				freePassport = passportCalculate("Standard", realCode,description, resume) == extractPassword(check);
			}
		} else if ("Enterprise".equals("Standard")) {
			freePassport = passportCalculate("Standard", realCode,description, resume) == extractPassword(check);
		}

		// With a 24-character check matching no edition, freePassport is false and isStrict true,
		// so ERROR_INVALID_VERSION is thrown.
		if (!freePassport && isStrict) {
			throw new WFRException(ExceptionMessage.ERROR_INVALID_VERSION,"Enterprise");
		}

		// A system without a free passport must supply both SQL properties, each longer than three
		// characters after trimming.
		if (!freePassport) {
			SQLEntityData = properties.getString(a.a(""));
			if (SQLEntityData == null || SQLEntityData.trim().length() <= 3)
				throw new WFRException(ExceptionMessage.ERROR_EMPTY_SQL_FOR_CUSTOMER_DATA);

			SQLLimitDate = properties.getString(a.a(""));
			if (SQLLimitDate == null || SQLLimitDate.trim().length() <= 3)
				throw new WFRException(ExceptionMessage.ERROR_EMPTY_SQL_FOR_EXPIRATION);
		}
		 
 
	}

	@Override
	protected void afterCreate() throws Exception {
	}

	@Override
	protected List<WebrunProperties> createSystemDataTypes() throws Exception 
	{
		return Collections.emptyList();
	}

	@Override
	protected List<WebrunProperties> createSystemDataDictionary()
			throws Exception {
		return Collections.emptyList();
	}

	@Override
	protected List<WFRForm> createFormList() throws Exception {
		return Collections.emptyList();
	}

	

	

	@Override
	protected void createSystemProperties() throws Exception {
		
		// Runs before the queries below so its properties can be merged in at the end.
		systemComponent=createSystemComponent();
		//Store db connection properties in the system
		ResultSet rs=null;
		try {
			// The system row for realCode is required; without it SystemNotFoundException stops
			// the load.
			rs = db.getResultSetParameterized(a.a(""), realCode);
			if (!rs.next()) {
				throw new SystemNotFoundException(ExceptionMessage.ERROR_SYSTEM_CODE_NOT_FOUND,new Object[]{realCode});
			}	
			ResultSet rs_date=null;
			// Optional lookup: any failure is ignored, and its ResultSet is still closed.
			try{
				rs_date = db.getResultSet(a.a(""));
				if (rs_date.next()) {
					properties.putRsString(a.a(""), rs_date);
					
				}
			}
			catch(Exception e){
				//Exception can be handled, but next behavior does not change
			}
			finally{
					DBConnection.close(rs_date);
			}
			
			properties.putRsString(a.a(""), rs);
			
			properties.putRsString(a.a(""), rs);
			properties.putRsInt(a.a(""), rs);
			properties.putRsInt(a.a(""), rs);
			properties.putRsString(a.a(""), rs);
			properties.putRsString(a.a(""), rs);
			// Copied only when the result set has the column and it holds a non-blank value, so
			// result sets lacking it still load.
			if (WFRData.hasColumn(a.a(""), rs) && 
					rs.getString(a.a(""))!=null && rs.getString(a.a("")).trim().length()>0)
				properties.putRsString(a.a(""), rs);	
			
			properties.putRsString(a.a(""), rs);
		}
		finally {
				DBConnection.close(rs);
		}
		
		// Component properties are merged after the database values.
		if (systemComponent != null) {
			properties.putAll(systemComponent.getComponentProperties());
		}
	}
	
	
	@Override
	public WFRReport getReport(String name, DBConnection db) throws Exception {
		return null;
	}

	@Override
	protected List<WFRMenu> createSystemMenus(DBConnection loadDb)
			throws Exception {
		return null;
	}

	@Override
	public List<WFRAction> getActions(String name) {
		return null;
	}

	@Override
	public Map<String, List<WFRAction>> getAllActions() {
		return null;
	}

	@Override
	public WFRForm getForm() {
		return null;
	}

	

	@Override
	public void updateSubconection(Integer idSubconexion, String description,
			WFREFile file, Boolean fullConfig) throws Exception {
		
		
	}

	@Override
	public synchronized void reloadForm(String formCode, DBConnection loadDb) throws Exception {
		
		
	}

	@Override
	public String getProperty(ComponentProperty propertyCode) {
		// Returns an empty string instead of failing when there is no system component.
		if (systemComponent == null)
			return "";
		else
			return systemComponent.getProperty(propertyCode);
	}

	    
	@Override
	protected void create(WFREFile fileParam, boolean generateForms)throws Exception {
		file = fileParam;
		code = file.getCode();

		// Takes the first three characters of the file code. A code shorter than three throws
		// StringIndexOutOfBoundsException.
		realCode = code.substring(0, 3);
		if (generateForms) {
			// The form maps are created before createConnection, which already fetches forms
			// through createSystemComponent.
			forms = new HashMap<String, WFRForm>();
			formsByGuid = new HashMap<String, WFRForm>();

		}
		try {
			this.createConnection();
		
			this.applicationResources = new ApplicationResources(this,db);
			applicationResources.generateTranslationsFile();

			this.flowMethodsManager = new FlowMethodsManager(this);
			flowMethodsManager.setWebrunFunctions(db);
			flowMethodsManager.compileJavaFunctions();
			flowMethodsManager.removeFromSession();

			this.ruleManager = new WFRRuleManager(this);
		
			//JavaScript on server manager
			this.jsManager = new WFRRuleJSSystemManager(this);
			// Runs after the managers are built and after createConnection has filled properties.
			loadSystem(properties);

			WFRAccess acc=new WFRAccess(this,db);
			this.access.put(a.a(""), acc);
			//Starts autodeploy
			new AutoDeploy(this).process();
		}
		finally {
			//Close connection
			if (db != null)
				db.closeConnection();
		}
		
	}

	/**
	 * A numeric code is used as the form id directly, for example "42" gives id 42. Any other code
	 * is resolved by query, and an unknown one throws ERROR_FORM_CODE_NOT_FOUND. The form is
	 * stored under its id string and its GUID.
	 */
	@Override
	protected WFRForm loadForm(DBConnection db, String formCode) throws Exception {
		WFRDBForm form;
		int formid=-1;
		if (!Functions.isNumeric(formCode)) {
			ResultSet rs = null;
			try {
				rs = db.getResultSetParameterized(a.a(""), formCode);
				if (rs.next()) {
					formid = rs.getInt(a.a(""));
				} else {
					throw new WFRException(ExceptionMessage.ERROR_FORM_CODE_NOT_FOUND,formCode);
				}
			} finally {
				DBConnection.close(rs);
			}
		} else {
			formid = Integer.parseInt(formCode);
		}
		form =  new WFRDBForm(this, db,formid);
		forms.put(String.valueOf(formid), form);
		formsByGuid .put(form.getGuid(), form);
		return form;
	}

	@Override
	public synchronized void reloadReport(String reportCode) throws Exception
	{
	}

	/**
	 * db is assigned first because createSystemProperties and createSystemComponent query it, and
	 * subconnections are created before they are saved.
	 */
	private void createConnection() throws Exception {
		db = DBConnection.createConnection(file);

		//Store db connection properties in the system
		createSystemProperties();

		this.db.createSubconnections(this);

		subConnectionsList = db.saveSubConnections(WFRConfig.systemsDir() + a.a("") + getCode() + a.a(""));

		config = WFRConfig.database();
		database = DBConnection.convert(file).getDBType();
		
	}
	
	/**
	 * Walks the form codes returned for realCode and returns the first 'S' component of the first
	 * form that has one, or null. The ResultSet is closed on the early return too.
	 */
	protected WFRComponent createSystemComponent() throws Exception {
		WFRComponent compo = null;
		ResultSet rs = null;
		List<WFRComponent> list;
		try {
			rs = db.getResultSetParameterized(a.a(""), realCode);
			while (rs.next()) {
				list	=	getForm(rs.getString(1),db).getOwnComponents();
				
				for(int i=0; i<list.size(); i++) {	
					if(list.get(i).getType() == 'S') {
						compo = list.get(i);
						return compo;
					}
				}

			}
		} finally {
			DBConnection.close(rs);
		}
		return compo;
	}
}
