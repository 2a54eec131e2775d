/*
 * Holds named values in a sorted, case-insensitive map and moves them between result sets, XML and
 * typed getters. load copies the property children of an XML root into the map. generateXML writes
 * the entries back sorted by key, decoding signed values and adding any matching metadata entry
 * before each value, and save writes that text to a file. Getters convert on read and treat
 * missing values as null, 0 or false.
 */
package wfr.com;

import com.oreilly.servlet.Base64Decoder;

import java.io.File;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;
import wfr.util.Settings;

public class WebrunProperties implements Serializable {

	/**
	 * With CASE_INSENSITIVE_ORDER, "Name" and "NAME" are one key; a later put with different
	 * casing replaces the value but keeps the first spelling of the key.
	 */
	private Map<String, Object> properties = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
	private static final long serialVersionUID = -9028988474180070235L;
	/**
	 * Optional second set keyed like this one; getMetadata creates it on first use, and only
	 * generateXML reads it.
	 */
	private WebrunProperties metadata;

	public void load(String filePath) throws Exception {
		load(new File(filePath));
	}


	public Map<String, Object> getMap() {
		return properties;
	}	

	private String getXMLString(Element element, String propertyName) {
		String value = null;

		try {
			XPath xpath = XPath.newInstance(a.a("") + propertyName + a.a(""));
			Element elementProperty = (Element) xpath.selectSingleNode(element);

			if (elementProperty != null) {
				value = elementProperty.getValue();
			}
		} catch (Exception ex) {
			value = null;
		}

		return value;
	}

	public void putRsString(String fieldName, ResultSet rs) throws Exception {
		properties.put(fieldName, rs.getString(fieldName));
	}

	public void putRsObject(String fieldName, ResultSet rs) throws Exception {
		properties.put(fieldName, rs.getObject(fieldName));
	}
	
	public String getString(String name) {
		return getString(name, false);
	}
		
	public Object get(String name) {
		return properties.get(name);
	}
	
	public String getString(String name, boolean rejectNull) {
		if (properties.get(name) == null) {
			// When rejectNull is true, a missing or null value comes back as an empty string
			// instead of null.
			return rejectNull ? "" : null;
		}
		else {
			return properties.get(name).toString();
		}
	}
	
	public StringBuffer generateXML() throws Exception {
		return generateXML(true);
	}

	public double getDouble(String name) {
		double d = 0;
		Object value = properties.get(name);

		if (value == null) {
			d = 0;
		} else {

			if (value instanceof Number) {
				d = ((Number) value).doubleValue();
			} else {
				// A missing value gives 0, while a non-numeric object is parsed from its text, so
				// "abc" throws NumberFormatException.
				d = Double.parseDouble(value.toString());
			}
		}

		return d;
	}

	public Map<ComponentProperty, String> getComponentProperties() {
		String key;
		Map<ComponentProperty, String> componentProperties = new HashMap<ComponentProperty, String>();

		for (Iterator<String> iterator = keySey().iterator(); iterator.hasNext();) {
			key = iterator.next();

			ComponentProperty property = ComponentProperty.getByDescription(key);

			if (property != null) {
				componentProperties.put(property, getString(key));
			}
		}

		return componentProperties;
	}

	// Signed values start with a three-character prefix followed by base64-encoded encrypted text
	private boolean isSignatured(String value) {
		return value.length() >= 3 ? value.substring(0, 3).equals(a.a("")) : false;
	}

	public void save(String filePath) throws Exception {
		save(new File(filePath));
	}

	public Set<String> keySey() {
		return properties.keySet();
	}

	public void putAll(WebrunProperties newProperties) {
		// Entries from the other set overwrite entries whose keys match without regard to case.
		properties.putAll(newProperties.getMap());
	}

	public boolean containsKey(String key) {
		return properties.containsKey(key);
	}
	

	public void load(File file) throws Exception {
		if (file.exists()) {
			SAXBuilder sb = new SAXBuilder();
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = sb.build(file);
			load(doc.getRootElement());
		}
	}

	public void putRsInt(String fieldName, ResultSet rs) throws Exception {
		properties.put(fieldName, rs.getInt(fieldName));
	}

	public StringBuffer generateXML(boolean appendHeader) throws Exception {
		StringBuffer xmlString = new StringBuffer();
		String key, value;
		ArrayList<String> keys = new ArrayList<String>();
		keys.addAll(keySey());
		keys.trimToSize();

		// Collections.sort uses case-sensitive natural order, so a key like "Zeta" is written
		// before "alpha".
		Collections.sort(keys);

		if (appendHeader) {
			xmlString.append(a.a("")).append(Settings.CHARSET).append(a.a(""));
		}

		xmlString.append(a.a(""));

		for (Iterator<String> iteratorKeys = keys.iterator(); iteratorKeys.hasNext();) {
			key = iteratorKeys.next();

			// Passing true turns null into an empty string, so isSignatured and the escaping below
			// never get null.
			value = getString(key, true);

			if (isSignatured(value)) {
				// The three-character prefix is dropped and the rest is base64-decoded and passed
				// to xorDecrypt, so the generated XML holds the decoded text.
				value = Functions.xorDecrypt(Base64Decoder.decode(value.substring(3)));
			}

			if ((metadata != null) && (metadata.containsKey(key))) {
				xmlString.append(a.a("") + key + a.a("") + metadata.getString(key) + a.a(""));
			}

			// Values are escaped for XML and then trimmed, so leading and trailing spaces are lost
			// when the output is loaded again.
			xmlString.append(a.a("") + key + a.a("") + Functions.stringToXMLString(value).trim() + a.a("")); 
		}

		xmlString.append(a.a(""));

		return xmlString;
	}

	public Collection<Object> values() {
		return properties.values();
	}

	public int getInt(String name) {
		Object value;
		int result = 0;

		// An empty string counts as 0, like a missing value; other text must parse as an int, and
		// numbers are truncated by intValue, so 3.9 gives 3.
		if (((value = properties.get(name)) == null) || ((value instanceof String) && (((String) value).length() == 0))) {
			result = 0;
		} else {

			if (value instanceof Number) {
				result = ((Number) value).intValue();
			} else {
				result = Integer.parseInt(value.toString());
			}
		}

		return result;
	}

	public void putXMLString(String fieldName, Element element) throws Exception {
		properties.put(fieldName, getXMLString(element, fieldName));
	}

	public void save(File file) throws Exception {
		Functions.saveBytesToFile(generateXML(), file.getAbsolutePath());
	}

	public WebrunProperties getMetadata() {
		if (metadata == null) {
			metadata = new WebrunProperties();
		}

		return metadata;
	}

	public boolean getBoolean(String name) {
		boolean result = false;
		Object value;

		if ((value = properties.get(name)) == null) {
			result = false;
		} else {
			result = value instanceof Boolean ? (Boolean) value : Functions.stringToBoolean(value.toString());
		}

		return result;
	}

	public void put(String fieldName, Object value) {
		properties.put(fieldName, value);
	}

	public void load(Element element) throws Exception {
		List<Element> xmlProperties = element.getChildren(a.a(""));

		for (Iterator<Element> iterator = xmlProperties.iterator(); iterator.hasNext();) {
			Element xmlProperty = iterator.next();

			// Each child adds one entry keyed by an attribute value and holding the child's text;
			// a later child whose key matches without regard to case overwrites an earlier one.
			put(xmlProperty.getAttributeValue(a.a("")), xmlProperty.getValue());
		}
	}

}
