package wfr.com;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;

/**
 * Formulário lido do banco de dados do sistema: a linha do formulário dá as propriedades (uma por coluna)
 * e as linhas dos componentes dão os componentes, cada um lendo suas propriedades e ações
 * (ver {@link WFRComponent#WFRComponent(DBConnection, WFRForm, int, char)}).
 *
 * A form read from the system database: the form row gives the properties (one per column), the component rows
 * give the components. Tables (this class's own SQL): FORMS(ID, ..., LOGABLE), COMPONENTS(ID, FORM_ID, TYPE).
 */
public class WFRDBForm extends WFRForm {

	private static final long serialVersionUID = 1L;

	public WFRDBForm(WFRSystem sys, DBConnection db, int code) throws Exception {
		super(sys, db, code);
	}

	@Override
	protected WebrunProperties createFormProperties() throws Exception {
		WebrunProperties properties = new WebrunProperties();
		ResultSet rs = null;
		try {
			rs = db.getResultSetParameterized("SELECT * FROM FORMS WHERE ID = ?", code);
			if (!rs.next()) {
				throw new WFRException(ExceptionMessage.ERROR_FORM_CODE_NOT_FOUND, String.valueOf(code));
			}
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				properties.put(md.getColumnLabel(i), rs.getObject(i));
			}
		} finally {
			DBConnection.close(rs);
		}
		return properties;
	}

	@Override
	protected List<WFRComponent> createComponentsList() throws Exception {
		List<WFRComponent> list = new ArrayList<WFRComponent>();
		List<Object[]> rows = new ArrayList<Object[]>();
		ResultSet rs = null;
		try {
			rs = db.getResultSetParameterized("SELECT ID, TYPE FROM COMPONENTS WHERE FORM_ID = ? ORDER BY ID", code);
			while (rs.next()) {
				String type = rs.getString("TYPE");
				rows.add(new Object[] { rs.getInt("ID"), type == null || type.length() == 0 ? ' ' : type.charAt(0) });
			}
		} finally {
			DBConnection.close(rs);
		}
		for (Object[] row : rows) {
			list.add(new WFRComponent(db, this, (Integer) row[0], (Character) row[1]));
		}
		return list;
	}

	@Override
	protected void updateLog(boolean updated, DBConnection db) throws Exception {
		PreparedStatement ps = null;
		try {
			ps = db.getConnection().prepareStatement("UPDATE FORMS SET LOGABLE = ? WHERE ID = ?");
			ps.setString(1, updated ? "S" : "N");
			ps.setInt(2, code);
			ps.executeUpdate();
			db.commit();
		} finally {
			DBConnection.close(ps);
		}
	}
}
