package wfr.rules;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Assume;

import wfr.com.WFRAction;
import wfr.com.WFREFile;
import wfr.com.WFRForm;
import wfr.com.WFRMenu;
import wfr.com.WFRReport;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.com.WebrunProperties;
import wfr.util.WFRConfig;

/**
 * Test fixture: a system that is not loaded, with a code, for running rules in tests.
 */
public class RulesTestSystem extends WFRSystem {

	private static final long serialVersionUID = 1L;

	/**
	 * Skips the calling test where a rule cannot start here: the settings
	 * ({@link WFRConfig#config()}) or the message bundle ({@code Resources}) do not load.
	 */
	public static void assumeRulesCanRun() {
		try {
			WFRConfig.config();
			Class.forName("wfr.util.Resources");
		} catch (Throwable t) {
			Assume.assumeNoException(t);
		}
	}

	public RulesTestSystem(String code) {
		super();
		this.code = code;
	}

	protected List<WFRForm> createFormList() { return Collections.emptyList(); }
	protected void createSystemProperties() { }
	protected List<WFRMenu> createSystemMenus(DBConnection dbInstance) { return Collections.emptyList(); }
	protected List<WebrunProperties> createSystemDataDictionary() { return Collections.emptyList(); }
	public Map<String, List<WFRAction>> getAllActions() { return Collections.emptyMap(); }
	public WFRForm getForm() { return null; }
	protected WFRForm loadForm(DBConnection db, String code) { return null; }
	protected List<WebrunProperties> createSystemDataTypes() { return Collections.emptyList(); }
	public String getProperty(ComponentProperty property) { return null; }
	public void reloadForm(String code, DBConnection db) { }
	public List<WFRAction> getActions(String code) { return Collections.emptyList(); }
	public WFRReport getReport(String code, DBConnection db) { return null; }
	public void reloadReport(String code) { }
	public void updateSubconection(Integer id, String name, WFREFile file, Boolean active) { }
}
