/*
 * Keeps per-user default values for form fields and persists them as one XStream XML file per
 * form. In memory, a form's values are a fieldName → WFRFieldDefaultValue map, grouped by form
 * name in a map the caller owns. The set and remove methods change that map first and then rewrite
 * the form's whole file through updateXML. carregarFieldDefaultValueMap reads such a file back
 * into a field map. The user given to the constructor is part of every file path, so one instance
 * serves one user, while the static XStream instance is shared by all of them.
 */
package wfr.com;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.WFRConfig;

public class WFRDefaultValue implements Serializable {

	private String user;

	private static final long serialVersionUID = 6538508515137509111L;

	private final static XStream stream = new XStream();

	static {
		// The aliases set the element names used for the list and its entries, so files written by
		// updateXML and read by carregarFieldDefaultValueMap must use the same ones.
		stream.alias(a.a(""), ArrayList.class);
		stream.alias(a.a(""), WFRFieldDefaultValue.class);
		stream.allowTypesByWildcard(new String[] { "wfr.**" }); // XStream 1.4.18+ reads only the types it is allowed, as in WFRTabable
	}

	private static Logger logger;
	static {
		logger = Logger.getLogger(WFRDefaultValue.class);
	}

	public void removeFieldDefaultValue(
			Map<String, Map<String, WFRFieldDefaultValue>> userValues,
			String systemCode, String formName, String fieldName) {
		try {
			// A form with no map has nothing stored to remove, so no file is written in that case.
			Map<String, WFRFieldDefaultValue> formValues = userValues.get(formName);
			if (formValues == null)
				return;
			formValues.remove(fieldName);
			userValues.put(formName, formValues);
			// The in-memory map has already changed before the write, so if the write fails the
			// IOException is only logged and memory and file then differ.
			updateXML(formValues, systemCode, formName);
		} catch (IOException e) {
			logger.error("", systemCode, e.getMessage(), e);
		}
	}

	public void carregarFieldDefaultValueMap(
			Map<String, WFRFieldDefaultValue> fieldValues, String formName, WFRSystem system)
			throws IOException {
		FileReader reader = null;
		try {
			File f = new File(WFRConfig.configDir() + a.a("")
					+ system.getFolderSettingsCode() + a.a("") + user
					+ a.a("") + formName + a.a(""));
			if (f.exists()) {
				reader = new FileReader(f);
				@SuppressWarnings("unchecked")
				Iterator<WFRFieldDefaultValue> fs = ((List<WFRFieldDefaultValue>) stream.fromXML(reader)).iterator();
				while (fs.hasNext()) {
					WFRFieldDefaultValue fieldValue = fs.next();
					Object val = fieldValue.getFieldValue();
					// Stored dates and numbers are restored from their tagged string form
					if (val != null && val.toString().endsWith(a.a("")) ) {
						val = new Date(Long.parseLong(Functions.getIniString(val.toString(),a.a(""))));
						fieldValue.setFieldValue(val);						
					} else if (val != null && val.toString().endsWith(a.a("")) ) {
						val = Double.valueOf(Functions.getIniString(val.toString(),a.a("")));
						fieldValue.setFieldValue(val);						
					}
					// Entries are keyed by field name, so a later entry with the same name
					// replaces an earlier one; when the file does not exist, fieldValues is left
					// as it was.
					fieldValues.put(fieldValue.getFieldName(), fieldValue);
				}
			}
		} finally {
			if (reader != null)
				reader.close();
		}
	}

	public void setFieldDefaultValue(
			Map<String, Map<String, WFRFieldDefaultValue>> userValues,
			String systemCode, String formName, String fieldName, Object val) {
		try {
			Map<String, WFRFieldDefaultValue> formValues = null;
			// When userValues is null a fresh map is used and not kept, so the written file then
			// holds only this one field.
			if (userValues != null && userValues.containsKey(formName))
				formValues = userValues.get(formName);
			else
				formValues = new HashMap<String, WFRFieldDefaultValue>();
			WFRFieldDefaultValue fv = new WFRFieldDefaultValue();
			fv.setFieldName(fieldName);
			fv.setFieldValue(val);
			formValues.put(fieldName, fv);
			if (userValues != null)
				userValues.put(formName, formValues);
			updateXML(formValues, systemCode, formName);
		} catch (IOException e) {
			logger.error("", systemCode, e.getMessage(), e);
		}
	}

	private void updateXML(Map<String, WFRFieldDefaultValue> formValues,
			String systemCode, String formName) throws IOException {
		FileWriter writer = null;
		try {
			// getFile creates the user folder and the file when they do not exist; delete and
			// createNewFile then start the file empty before writing.
			File file = getFile(WFRConfig.configDir() + a.a("") + systemCode
					+ a.a("") + user, a.a("") + formName + a.a(""));
			file.delete();
			file.createNewFile();
			writer = new FileWriter(file);
			Iterator<WFRFieldDefaultValue> it = formValues.values().iterator();
			// The values are copied into an ArrayList because the reader casts the parsed object
			// to a List; their order follows the HashMap and is not fixed.
			ArrayList<WFRFieldDefaultValue> values = new ArrayList<WFRFieldDefaultValue>();
			while (it.hasNext())
				values.add(it.next());
			values.trimToSize();
			stream.toXML(values, writer);
		} finally {
			if (writer != null)
				writer.close();
		}
	}

	public WFRDefaultValue(String user) {
		this.user = user;
	}

	private File getFile(String folder, String file) throws IOException {
		File f = new File(folder);
		if (!f.exists())
			f.mkdirs();
		f = new File(f, file);
		if (!f.exists())
			f.createNewFile();
		return f;
	}

}
