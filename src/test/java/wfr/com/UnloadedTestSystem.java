package wfr.com;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.ComponentProperty;

/**
 * Test fixture: a system made without loading (no file, no database), with a code and no forms;
 * for the tests of every area that need a system (rules, code generation, actions, jobs, reports).
 */
public class UnloadedTestSystem extends WFRSystem {

	private static final long serialVersionUID = 1L;

	public UnloadedTestSystem(String code) {
		super();
		this.code = code;
		this.realCode = code.substring(0, 3);
		this.forms = new HashMap<String, WFRForm>();
	}

	protected List<WFRForm> createFormList() { return Collections.emptyList(); }
	protected void createSystemProperties() { }
	protected List<WFRMenu> createSystemMenus(DBConnection dbInstance) { return Collections.emptyList(); }
	protected List<WebrunProperties> createSystemDataDictionary() { return Collections.emptyList(); }
	public Map<String, List<WFRAction>> getAllActions() { return Collections.emptyMap(); }
	public WFRForm getForm() { return null; }
	protected WFRForm loadForm(DBConnection db, String code) { return null; }
	protected List<WebrunProperties> createSystemDataTypes() { return Collections.emptyList(); }
	public String getProperty(ComponentProperty property) { return ""; }
	public void reloadForm(String code, DBConnection db) { }
	public List<WFRAction> getActions(String code) { return null; }
	public WFRReport getReport(String code, DBConnection db) { return null; }
	public void reloadReport(String code) { }
	public void updateSubconection(Integer id, String name, WFREFile file, Boolean active) { }
}
