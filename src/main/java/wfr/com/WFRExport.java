package wfr.com;

import java.io.PrintWriter;
import java.io.Writer;
import java.sql.ResultSet;
import java.util.List;

import unnamed.a;

import wfr.database.CachedResultSet;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.util.Functions;
import wfr.util.Resources;
import wfr.util.Settings;

/**
 * A WFRExport object is responsible to handle the export of records of a given result set. Export can be done in 
 * three formats: XML, HTML or TXT. 
 */

public class WFRExport {

	private DBConnection db = null;
	private PrintWriter out = null;

	/**
	 * Returns the masked value of the given database value, or an empty string if the value is null, blank
	 * or cannot be masked
	 */
	
	public String getCheckNull(WFRMetaData entity, String dbvalue) {

		String val = "";

		try {
			if (dbvalue != null && dbvalue.trim().length() > 0)
				val = entity.getDataField().getDataType().getMaskedValue(dbvalue);

		} catch (Exception e1) {
		}

		return val;
	}
	
	public void exportSimpleHtml(WFRForm form, ResultSet dataSet, List<WFRMetaData> metaData) throws Exception {

		WFRMetaData entity = null;

		int i, j, rowNumber;

		ResultSet rs = null;
		
		try {
			
			rs = db.getResultSet(((CachedResultSet)dataSet).getSQL(), ((CachedResultSet)dataSet).getParams());
			
			out.println(a.a(""));

			for (i = 0; i < metaData.size(); i++) {

				entity = metaData.get(i);

				if (entity.getGridShow()) {					
					out.println(a.a("")
							+ Functions.stringToHTMLString(Functions.translate(entity.getDescription(), form, form.getSystem().getApplicationResources()))
							+ a.a(""));
				}
			}
			out.println(a.a(""));

			rowNumber = 0;
			while (rs.next()) {
				rowNumber++;

				out.println(a.a(""));
				for (j = 0; j < metaData.size(); j++) {
					entity = metaData.get(j);

					if (entity.getGridShow()) {

						if (rowNumber%2 == 0) {
							out.println(a.a(""));
						} else {
							out.println(a.a(""));
						}
					
						out.println(Functions.stringToHTMLString(getCheckNull(entity, rs.getString(entity.getField())))
								+ a.a(""));
					}
				}

			}
			
			out.println(a.a(""));

			out.println(a.a(""));

		} finally {
			DBConnection.close(rs);
		}		
	}		
	
	
	
	public WFRExport(DBConnection db, Writer out) {
		this.out = new PrintWriter(out);
		this.db = db;
	}

	/** 
	 * Exports the record set of the given pair form-data set as text to the output writer
	 * 
	 * @param form the form
	 * @param dataSet the data set
	 * @param metaData the fields to export
	 */
	
	public void exportToText(WFRForm form, ResultSet dataSet, List<WFRMetaData> metaData) throws Exception {

		WFRMetaData entity = null;

		String delim;

		int i, j;

		StringBuilder outStr = new StringBuilder();

		int fieldCount = 0;
		for (i = 0; i < metaData.size(); i++) {

			entity = metaData.get(i);
			if (entity.getGridShow()) {

				if(fieldCount > 0)
					outStr.append(a.a(""));
				fieldCount++;

				outStr.append(a.a(""))
						.append(Functions.translate(entity.getDescription(), form, form.getSystem().getApplicationResources()))
						.append(a.a(""));
			}
		}

		ResultSet rs = null;
		try {
			
			rs = db.getResultSet(((CachedResultSet)dataSet).getSQL(), ((CachedResultSet)dataSet).getParams());
			
			
			while (rs.next()) {

				fieldCount = 0;
				outStr.append("\n");				
				for (j = 0; j < metaData.size(); j++) {
					
					entity = metaData.get(j);
					if (entity.getGridShow()) {
						
						if(fieldCount > 0)
							outStr.append(a.a(""));
						fieldCount++;

						delim = "";
						if (!entity.isNumeric())
							delim = a.a("");

						outStr.append(delim)
								.append(getCheckNull(entity, rs.getString(entity.getField())))
								.append(delim);
					}
				}

			}

		} finally {
			DBConnection.close(rs);
		}

		out.print(outStr.toString());

	}

	/** 
	 * Exports the record set of the given pair form-data set as XML to the output writer
	 * 
	 * @param form the form
	 * @param dataSet the data set
	 * @param metaData the fields to export
	 */
	
	public void exportToXml(WFRForm form, ResultSet dataSet, List<WFRMetaData> metaData) throws Exception {

		WFRMetaData entity = null;

		int i;

		ResultSet rs = null;
		try {			
			
			rs = db.getResultSet(((CachedResultSet)dataSet).getSQL(), ((CachedResultSet)dataSet).getParams());
			
			out.println(a.a("") + Settings.CHARSET
					+ a.a(""));
			out.println(a.a(""));

			while (rs.next()) {
				out.println(a.a(""));
				for (i = 0; i < metaData.size(); i++) {
					entity = metaData.get(i);
					if (entity.getGridShow())
						out.println(a.a("") + entity.getField() + a.a("")
								+ getCheckNull(entity, rs.getString(entity.getField()))
								+ a.a("") + entity.getField() + a.a(""));
				}
				out.println(a.a(""));
			}

			out.println(a.a(""));

		} finally {
			DBConnection.close(rs);
		}

	}

	/** 
	 * Exports the record set of the given pair form-data set as an HTML report to the output writer
	 * 
	 * @param form the form
	 * @param dataSet the data set
	 * @param metaData the fields to export
	 */
	
	

	public void exportToHtml(WFRForm form, ResultSet dataSet, List<WFRMetaData> metaData) throws Exception {

		Resources resources = form.getSystem().getResources();

		WFRMetaData entity = null;

		int i, j;

		double total = 0, tempWidth;

		int fields = 0;

		for (i = 0; i < metaData.size(); i++) {

			entity = metaData.get(i);

			if (entity.getGridShow()) {
				total += entity.getGridWidth();
				fields++;
			}
		}

		out.println(a.a(""));

		out.println(a.a(""));
		out.println(a.a("") + form.getDescription()
				+ a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));

		String system;

		system = form.getSystem().getEntityName();
		if (system != null)
			system = Functions.translate(form.getSystem().getEntityName(), form, form.getSystem().getApplicationResources());
		if (system == null)
			system = "";

		out.println(a.a(""));

		out.println(a.a("")
				+ system
				+ a.a(""));

		out.println(a.a("") + form.getSystem().getDescription());

		out.println(a.a("")
				+ resources.getString(ExceptionMessage.LABEL_LISTING)
				+ a.a(""));

		out.println(a.a("")
				+ form.getDescription()
				+ a.a(""));

		out.println(a.a(""));

		out.println(a.a("") + fields + a.a(""));
		out.println(a.a(""));
		for (j = 0; j < metaData.size(); j++) {
			entity = metaData.get(j);

			if (entity.getGridShow()) {
				tempWidth = entity.getGridWidth() / total * 100;
				out.println(a.a("") + (int) tempWidth + a.a(""));
				out.println(Functions.stringToHTMLString(Functions.translate(entity.getDescription(), form, form.getSystem().getApplicationResources()))
						+ a.a(""));
			}
		}

		out.println(a.a(""));

		out.println(a.a("") + fields + a.a(""));

		int count = 0;
		ResultSet rs = null;

		try {
			
			rs = db.getResultSet(((CachedResultSet)dataSet).getSQL(), ((CachedResultSet)dataSet).getParams());
			
			
			while (rs.next()) {
				count++;
				out.println(a.a(""));
				for (j = 0; j < metaData.size(); j++) {
					entity = metaData.get(j);
					if (entity.getGridShow()) {
						out.println(a.a("")
								+ Functions.stringToHTMLString(getCheckNull(entity, rs.getString(entity.getField())))
								+ a.a(""));
					}
				}

			}

			out.println(a.a(""));

			out.println(a.a("") + fields
					+ a.a(""));

			out.println(a.a("") + fields
					+ a.a("")
					+ resources.getString(ExceptionMessage.INFO_TOTAL_RECORDS)
					+ a.a("") + count
					+ a.a(""));

			out.println(a.a(""));

			out.println(a.a(""));

			out.println(a.a(""));

		} finally {
			DBConnection.close(rs);
		}		

	}

}
