package wfr.com;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.SystemNotFoundException;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;

/**
 * Sistema cujos metadados são lidos do banco de dados do sistema: a linha do sistema dá as propriedades
 * (uma por coluna, pelo nome da propriedade), os tipos de dados e o dicionário vêm das suas tabelas, os menus de
 * {@link WFRMenu#getListMenu(DBConnection, WFRSystem)}, os formulários ({@link WFRDBForm}) são carregados quando
 * pedidos, os relatórios por {@link WFRReportFactory}, e as ações do sistema são as do seu formulário principal.
 *
 * A system whose metadata is read from its database. Tables (this class's own SQL): SYSTEMS(CODE, ...),
 * DATA_TYPES(SYSTEM, ...), DATA_DICTIONARY(SYSTEM, ...), FORMS(ID, GUID, ...).
 */
public class WFRDBSystem extends WFRSystem {

	private static final long serialVersionUID = 1L;

	/**
	 * Formulário principal do sistema.
	 */
	protected WFRForm mainForm;

	public WFRDBSystem(WFREFile file) throws Exception {
		super(file);
	}

	private static List<WebrunProperties> rows(ResultSet rs) throws Exception {
		List<WebrunProperties> list = new ArrayList<WebrunProperties>();
		ResultSetMetaData md = rs.getMetaData();
		while (rs.next()) {
			WebrunProperties p = new WebrunProperties();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				p.put(md.getColumnLabel(i), rs.getObject(i));
			}
			list.add(p);
		}
		return list;
	}

	@Override
	protected void createSystemProperties() throws Exception {
		ResultSet rs = null;
		try {
			rs = db.getResultSetParameterized("SELECT * FROM SYSTEMS WHERE CODE = ?", realCode);
			List<WebrunProperties> list = rows(rs);
			if (list.isEmpty()) {
				throw new SystemNotFoundException(ExceptionMessage.ERROR_SYSTEM_CODE_NOT_FOUND, new Object[] { realCode });
			}
			properties.putAll(list.get(0));
		} finally {
			DBConnection.close(rs);
		}
	}

	@Override
	public String getProperty(ComponentProperty property) {
		String value = properties.getString(property.getDescription());
		return value == null ? "" : value;
	}

	@Override
	protected List<WebrunProperties> createSystemDataTypes() throws Exception {
		ResultSet rs = null;
		try {
			rs = db.getResultSetParameterized("SELECT * FROM DATA_TYPES WHERE SYSTEM = ?", realCode);
			return rows(rs);
		} finally {
			DBConnection.close(rs);
		}
	}

	@Override
	protected List<WebrunProperties> createSystemDataDictionary() throws Exception {
		ResultSet rs = null;
		try {
			rs = db.getResultSetParameterized("SELECT * FROM DATA_DICTIONARY WHERE SYSTEM = ?", realCode);
			return rows(rs);
		} finally {
			DBConnection.close(rs);
		}
	}

	/**
	 * Os formulários são carregados quando pedidos ({@link #loadForm}).
	 */
	@Override
	protected List<WFRForm> createFormList() throws Exception {
		return new ArrayList<WFRForm>();
	}

	@Override
	protected List<WFRMenu> createSystemMenus(DBConnection dbInstance) throws Exception {
		return WFRMenu.getListMenu(dbInstance, this);
	}

	/**
	 * Carrega o formulário principal enquanto a conexão da criação está aberta.
	 */
	@Override
	protected void afterCreate() throws Exception {
		String mainCode = getProperty(ComponentProperty.CODIGO_FORM);
		if (mainCode.length() > 0) {
			mainForm = getForm(mainCode, db);
		}
	}

	@Override
	public WFRForm getForm() {
		return mainForm;
	}

	@Override
	public Map<String, List<WFRAction>> getAllActions() {
		if (mainForm == null) {
			return Collections.emptyMap();
		}
		return mainForm.getAllActions();
	}

	@Override
	public List<WFRAction> getActions(String code) {
		return getAllActions().get(code);
	}

	@Override
	protected synchronized WFRForm loadForm(DBConnection db, String code) throws Exception {
		int id;
		if (Functions.isNumeric(code)) {
			id = Integer.parseInt(code);
		} else {
			ResultSet rs = null;
			try {
				rs = db.getResultSetParameterized("SELECT ID FROM FORMS WHERE GUID = ?", code);
				if (!rs.next()) {
					throw new wfr.exceptions.WFRException(ExceptionMessage.ERROR_FORM_CODE_NOT_FOUND, code);
				}
				id = rs.getInt(1);
			} finally {
				DBConnection.close(rs);
			}
		}
		WFRForm form = new WFRDBForm(this, db, id);
		forms.put(form.getCodeStr(), form);
		formsByGuid.put(form.getGuid(), form);
		return form;
	}

	@Override
	public synchronized void reloadForm(String code, DBConnection db) throws Exception {
		WFRForm old = forms.get(code);
		if (old == null) {
			old = formsByGuid.get(code);
		}
		if (old != null) {
			forms.remove(old.getCodeStr());
			formsByGuid.remove(old.getGuid());
		}
		loadForm(db, code);
	}

	@Override
	public WFRReport getReport(String code, DBConnection db) throws Exception {
		Object found = Functions.isNumeric(code) ? reports.get(code) : reportsByName.get(code);
		if (found instanceof WFRMenuReport) {
			return ((WFRMenuReport) found).getReport(db);
		}
		if (found instanceof WFRReport) {
			return (WFRReport) found;
		}
		WFRReport report = WFRReportFactory.getInstance(this, code, db);
		synchronized (this) {
			if (report.getID() != null) {
				reports.put(report.getID(), report);
			}
			if (report.getName() != null) {
				reportsByName.put(report.getName(), report);
			}
		}
		return report;
	}

	@Override
	public synchronized void reloadReport(String code) throws Exception {
		Object found = Functions.isNumeric(code) ? reports.get(code) : reportsByName.get(code);
		if (found instanceof WFRMenuReport) {
			((WFRMenuReport) found).reload();
		} else if (found instanceof WFRReport) {
			WFRReport report = (WFRReport) found;
			if (report.getID() != null) {
				reports.remove(report.getID());
			}
			if (report.getName() != null) {
				reportsByName.remove(report.getName());
			}
		}
	}

	/**
	 * Passa a usar o registro informado para a subconexão.
	 *
	 * Uses the given descriptor for the sub-connection from now on.
	 */
	@Override
	public void updateSubconection(Integer id, String name, WFREFile file, Boolean active) throws Exception {
		this.file.getConnections().put(file.getName(), file);
	}
}
