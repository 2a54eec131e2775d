/*
 * Loads a stored file whose bytes, after Functions.fileDescrypt, form an XML DOM, and exposes and
 * edits the settings held as attributes of one nested element. Every load path (folder and name,
 * File, or Base64 content) ends in process(Document). That method sets doc, pe, instance, code,
 * dbtype and params, checks for a deployed copy, and loads the sub-files found in a folder named
 * after this file. Edits go to params and the fields, and saveInMemory writes them back into pe
 * before serializing doc. save and updateAsSubconnection then reload from the produced bytes, so
 * md5 and the parsed state match them.
 */
package wfr.com;

import com.oreilly.servlet.Base64Decoder;
import com.oreilly.servlet.Base64Encoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.a;

import wfr.rules.RulesFunctions;
import wfr.sys.WFRLoader;
import wfr.util.Functions;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class WFREFile implements Cloneable, Serializable {

	/**
	 * Stays empty unless the file's attribute or setInstance supplies a value; process appends a
	 * reduced form of it to code.
	 */
	private String instance = "";

	/**
	 * Holds the sub-files found by processConnections, keyed by name; connectionsName holds the
	 * same names, sorted.
	 */
	private Map<String, WFREFile> connections;

	private String folder;

	private String dbtype;

	private static final long serialVersionUID = -5422926062074541104L;

	private Document doc;

	private String file;

	private List<String> connectionsName;

	private String code;

	/**
	 * The nested element whose attributes supply code, dbtype, instance and the parameter string;
	 * saveInMemory writes into it, so it must belong to doc.
	 */
	private Element pe;

	/**
	 * Set before a deployed copy is loaded, so the nested process call does not check again; the
	 * save paths reset it, so the next reload checks anew.
	 */
	private boolean deploymentChecked;

	/**
	 * MD5 of the bytes as stored, taken before they pass through fileDescrypt.
	 */
	private String md5 = "";

	private String name;

	private Map<String, String> params;

	/**
	 * Base64 text returned by getBase64WFRE; it is set by the path-based load and by
	 * updateAsSubconnection, but not by the Base64 load.
	 */
	private String wfre64;

	public WFREFile(String folder, String filename) throws Exception {
		this.connections = new HashMap<String, WFREFile>();
		this.connectionsName = new ArrayList<String>();
		this.deploymentChecked = false;
		// name is the file name with every match of a regex removed, while file keeps the full
		// name.
		this.name = filename.replaceAll(a.a(""), "");
		this.file = filename;
		this.folder = folder;
		this.process(this.folder + this.file);
	}

	private void extractJar(File inputJarFile, File outputDirectory)
			throws Exception {
		JarFile jarFile = new JarFile(inputJarFile);
		Enumeration<JarEntry> entries = jarFile.entries();
		while (entries.hasMoreElements()) {
			JarEntry jarFileEntry = entries.nextElement();
			// Entries whose names start with this prefix are skipped; the rest keep their relative
			// paths under outputDirectory, with parent folders created first.
			if (jarFileEntry.getName().startsWith(a.a("")))
				continue;
			String fileName = jarFileEntry.getName();
			File file = new File(outputDirectory.getAbsolutePath()
					+ File.separatorChar + fileName);
			new File(file.getParent()).mkdirs();
			InputStream is = null;
			OutputStream out = null;
			try {
				is = new BufferedInputStream(jarFile.getInputStream(jarFileEntry));
				out = new BufferedOutputStream(new FileOutputStream(file));
				byte[] buffer = new byte[2048];
				int nBytes = 0;
				while ((nBytes = is.read(buffer)) > 0) {
					out.write(buffer, 0, nBytes);
				}
				out.flush();				
			} finally {
				if (is != null)
					is.close();
				if (out != null)
					out.close();
			}
		}
		jarFile.close();
	}

	/**
	 * Does the same write-back as saveInMemory, but re-parses the produced bytes from Base64
	 * instead of writing them to disk. The system found by systemCode is then handed this object
	 * to update the sub-connection at connectionIndex.
	 */
	public void updateAsSubconnection(Integer connectionIndex, String systemCode, Boolean executing) throws Exception {
		this.deploymentChecked = false;
		String p = "";
		Object k[] = this.params.keySet().toArray();
		for (int i = 0; i < k.length; i++) {
			// Each entry is the key, the value and a separator joined with no other text; process
			// later splits this string back into params.
			p += k[i] + "" + this.params.get(k[i]) + a.a("");
		}
		this.pe.setAttribute(a.a(""), p);
		this.pe.setAttribute(a.a(""), getRealCode());
		this.pe.setAttribute(a.a(""), this.dbtype);
		this.pe.setAttribute(a.a(""), this.instance);
		byte buff[] = Functions.fileDescrypt(documentToString()
				.getBytes(Settings.CHARSET));
		md5 = Functions.MD5AsString(buff);
		wfre64 = Base64Encoder.encode(buff);
		// Re-parsing rebuilds doc, pe, code and params from the new bytes. Because
		// deploymentChecked was reset, it also looks again for a deployed copy and reloads the
		// sub-files.
		this.process(new StringBuilder(wfre64), true);
		WFRSystem sys = WFRLoader.getSystem(systemCode);
		sys.updateSubconection(connectionIndex, systemCode, this, executing);
	}

	public String getInstance() {
		return this.instance;
	}

	public String getFile() {
		return this.file;
	}

	/**
	 * Unlike setFile(String), this also moves folder to the file's parent, with a trailing
	 * separator so that folder + file forms a path.
	 */
	public void setFile(File file) {
		this.name = file.getName().replaceAll(a.a(""), "");
		this.file = file.getName();
		this.folder = file.getParentFile().getPath() + File.separatorChar;
	}

	// Parser factory that does not resolve external entities or DTDs
	private static DocumentBuilderFactory newDocumentBuilderFactory() throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		return dbf;
	}

	/**
	 * md5 is taken over the bytes as they are on disk, and wfre64 over the bytes after
	 * fileDescrypt, which must be parseable XML.
	 */
	private void process(String file) throws Exception {
		byte[] plain = null, stored = null;
		stored = Functions.getBytesFromFile(file);
		md5 = Functions.MD5AsString(stored);
		plain = Functions.fileDescrypt(stored);
		wfre64 = Base64Encoder.encode(plain);
		DocumentBuilder builder = newDocumentBuilderFactory()
				.newDocumentBuilder();
		Document document = builder.parse(new ByteArrayInputStream(plain));
		process(document);
	}

	/**
	 * Writes the current state to another path without changing folder, file or md5.
	 */
	public String saveOtherCopy(File file) throws Exception {
		Functions.saveBytesToFile(saveInMemory(), file.getAbsolutePath());
		return file.getAbsolutePath();
	}

	public void setInstance(String instance) {
		if (instance != null)
			this.instance = instance;
	}

	/**
	 * With encoded false, the characters are taken as raw bytes in the platform charset instead of
	 * being Base64-decoded; both branches hash the bytes before fileDescrypt.
	 */
	private void process(StringBuilder content64, boolean encoded) throws Exception {
		byte[] plain = null, stored = null;
		if (encoded) {
			stored = Base64Decoder.decodeToBytes(content64.toString());
			md5 = Functions.MD5AsString(stored);
			plain = Functions.fileDescrypt(stored);
		} else {
			stored = content64.toString().getBytes();
			md5 = Functions.MD5AsString(stored);
			plain = Functions.fileDescrypt(stored);
		}
		DocumentBuilder builder = newDocumentBuilderFactory() .newDocumentBuilder();
		Document document = builder.parse(new ByteArrayInputStream(plain));
		process(document);
	}

	public Map<String, WFREFile> getConnections() {
		return this.connections;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		WFREFile clone = (WFREFile) super.clone();
		// The copy is a case-insensitive TreeMap, so keys that differ only in case collapse into
		// one entry in the clone.
		clone.params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		Iterator<String> paramIt = this.params.keySet().iterator();
		while (paramIt.hasNext()) {
			String key = paramIt.next();
			clone.params.put(key, this.params.get(key));
		}
		clone.connections = new HashMap<String, WFREFile>();
		Iterator<String> connectionIt = this.connections.keySet().iterator();
		while (connectionIt.hasNext()) {
			String key = connectionIt.next();
			clone.connections.put(key, this.connections.get(key));
		}
		clone.connectionsName = new ArrayList<String>();
		Iterator<String> nameIt = this.connectionsName.iterator();
		while (nameIt.hasNext()) {
			String connectionName = nameIt.next();
			clone.connectionsName.add(connectionName);
		}
		return clone;
	}

	public String getRealCode() {
		// code starts with the three characters kept by process, optionally followed by more text
		// built from the instance; for a code of ABC plus that text, this returns ABC. A code
		// shorter than three characters throws StringIndexOutOfBoundsException.
		return this.code.substring(0, 3);
	}

	/**
	 * Hashes the bytes that save would write, without writing them. It still writes the current
	 * fields into pe and resets deploymentChecked through saveInMemory.
	 */
	public String caculateMemoryMD5() throws Exception {
		return Functions.MD5AsString(saveInMemory());
	}

	/**
	 * Synchronized because it clears and refills both collections. Each matching file in a
	 * subfolder under this file's folder and name becomes a WFREFile, which in turn loads its own
	 * deployed copy and sub-files.
	 */
	public synchronized void processConnections() throws Exception {
		this.connections.clear();
		this.connectionsName.clear();
		File dir = new File(this.folder + this.getName()
				+ File.separatorChar + a.a("")
				+ File.separatorChar);
		File files[] = dir.listFiles();
		if (files != null)
			for (File connectionFile : files)
				if (connectionFile != null && connectionFile.isFile()
						&& Functions.extensionIS(connectionFile, a.a("")) ) {
					WFREFile connection = new WFREFile(connectionFile);
					connections.put(connection.getName(), connection);
					this.connectionsName.add(connection.getName());
					// Sorting after every add keeps connectionsName ordered even if a later
					// constructor throws and stops the loop.
					Collections.sort(this.connectionsName);
				}
	}

	public String getFolder() {
		return this.folder;
	}

	public void removeParameter(String param) {
		if (param != null)
			this.params.remove(param);
	}

	/**
	 * Copies params, the first three characters of code, dbtype and instance into pe's attributes,
	 * then serializes doc and passes the text through fileDescrypt, the same call the load paths
	 * use.
	 */
	private byte[] saveInMemory() throws Exception {
		this.deploymentChecked = false;
		String p = "";
		Object k[] = this.params.keySet().toArray();
		for (int i = 0; i < k.length; i++) {
			p += k[i] + "" + this.params.get(k[i]) + a.a("");
		}
		this.pe.setAttribute(a.a(""), p);
		this.pe.setAttribute(a.a(""), getRealCode());
		this.pe.setAttribute(a.a(""), this.dbtype);
		this.pe.setAttribute(a.a(""), this.instance);
		return Functions.fileDescrypt(documentToString().getBytes(Settings.CHARSET));
	}

	public String getMD5() {
		return this.md5;
	}

	public String getBase64WFRE() {
		return this.wfre64;
	}

	/**
	 * Deletes only the file itself and leaves the sub-file folder in place; a failed delete is not
	 * reported.
	 */
	public void remove() throws Exception {
		new File(getFolder(), getFile()).delete();
	}

	private String documentToString() throws Exception {
		OutputFormat format = new OutputFormat(this.doc);
		StringWriter writer = new StringWriter();
		new XMLSerializer(writer, format).serialize(this.doc);
		return writer.toString();
	}

	/**
	 * Sets folder before file, so the path save uses is the new folder plus the new name.
	 */
	public String saveAs(String folder, String file) throws Exception {
		setFolder(folder);
		setFile(file);
		return save();
	}

	/**
	 * The content is Base64; name, file and folder stay empty unless checkDeployment finds a
	 * deployed copy and takes its path.
	 */
	public WFREFile(StringBuilder content64) throws Exception {
		this.connections = new HashMap<String, WFREFile>();
		this.connectionsName = new ArrayList<String>();
		this.deploymentChecked = false;
		this.name = "";
		this.file = "";
		this.folder = "";
		this.process(content64, true);
	}

	public String save() throws Exception {
		Functions.saveBytesToFile(saveInMemory(), this.folder + this.file);
		// Reloading from disk refreshes md5, wfre64 and the parsed fields so that they describe
		// the file just written.
		this.process(this.folder + this.file);
		return this.folder + this.file;
	}

	public String getJsName() {
		return Functions.stringToJs(name);
	}

	private void process(Document document) throws Exception {
		this.doc = document;
		Element e = document.getDocumentElement();
		// Each of the two lookups takes the first matching element; if either finds none, item(0)
		// is null and the next call throws NullPointerException.
		e = (Element) e.getElementsByTagName(a.a("")).item(0);
		e = (Element) e.getElementsByTagName(a.a("")).item(0);
		this.pe = e;
		// The trimmed attribute replaces instance only when it is non-blank, so a value from
		// setInstance survives a reload of a file that has none.
		if (e.getAttribute(a.a("")) != null && e.getAttribute(a.a("")).trim().length() > 0) {
			this.instance = e.getAttribute(a.a("")).trim();
		}
		// Only the first three characters are kept; a shorter attribute throws
		// StringIndexOutOfBoundsException.
		this.code = e.getAttribute(a.a("")).substring(0, 3);
		if (this.instance.length() > 0) {
			this.code += a.a("") + RulesFunctions.reduceVariable(this.instance, true);
		}
		this.dbtype = e.getAttribute(a.a(""));
		String ps = e.getAttribute(a.a(""));
		// For every dbtype but one, the stored separator is turned into newlines, so params are
		// split on newlines into key and value entries.
		if (!this.dbtype.equals(a.a("")))
			ps = ps.replaceAll(a.a(""), "\n");
		this.params = Functions.stringToMap(ps, "\n", "");
		// When checkDeployment loads a deployed copy, the nested call has already replaced every
		// field, and the processConnections call below then runs again for the deployed folder.
		checkDeployment();
		processConnections();
	}

	public void setName(String name) {
		this.name = name;
	}

	private void checkDeployment() throws Exception {
		if (!this.deploymentChecked) {
			this.deploymentChecked = true;
			File deployed;
			// getParameter returns an empty string for an absent key, so the length test skips the
			// lookup in that case; otherwise the deployed file is looked for under the deploy
			// directory at a path built from that parameter.
			if (getParameter(a.a("")).length() > 0
					&& (deployed = new File(WFRConfig.deployDir()
							+ a.a("")
							+ getParameter(a.a("")))).exists()) {
				this.file = deployed.getName();
				this.folder = deployed.getParent() + File.separatorChar;
				process(deployed.getAbsolutePath());
			}
		}
	}

	public String getDBType() {
		return this.dbtype;
	}

	public List<String> getConnectionsName() {
		return this.connectionsName;
	}

	public String saveAs(File file) throws Exception {
		setFile(file);
		return save();
	}

	public Object[] getKeys() {
		return this.params.keySet().toArray();
	}

	public void extractSystem() throws Exception {
		if (name != null && name.length() > 0) {
			File source;
			// Up to three sources are applied, in this order: a jar named after this file is
			// extracted into the base directory, then a folder with this name and a shared folder
			// are each passed to Functions.copyIfNotExistsFolderTo.
			if ((source = new File(WFRConfig.systemsDir() + File.separatorChar + name + a.a("")) ).exists())
				extractJar(source,
						new File(WFRConfig.dir()));
			if ((source = new File(WFRConfig.systemsDir() + File.separatorChar
					+ name)).exists())
				Functions.copyIfNotExistsFolderTo(source, new File(WFRConfig.dir()), false);
			if ((source = new File(WFRConfig.systemsDir() + File.separatorChar + a.a(""))).exists())
				Functions.copyIfNotExistsFolderTo(source, new File(WFRConfig.dir()), false);
		}
	}

	/**
	 * Compares by the result of a public no-argument WFREFile method whose name ends with
	 * property, trimmed and with its first letter upper-cased. Null objects and null results sort
	 * first, String results compare ignoring case, other Comparable results use compareTo, and
	 * anything else counts as equal.
	 */
	public static Comparator<WFREFile> getComparator(
			final String property) {
		return (new Comparator<WFREFile>() {
			@SuppressWarnings("unchecked")
			@Override
			public int compare(final WFREFile o1, final WFREFile o2) {
				if (o1 == null && o2 == null)
					return 0;
				if (o1 == null)
					return -1;
				if (o2 == null)
					return 1;
				int toReturn = 0;
				Object value1 = null;
				Object value2 = null;
				Method m = null;
				try {
					m = WFREFile.class.getMethod(
							unnamed.a.a("") + Functions.firstToUpper(property).trim(), (Class[]) null);
					value1 = m.invoke(o1, (Object[]) null);
					value2 = m.invoke(o2, (Object[]) null);
				} catch (Exception e) {
					// A method that cannot be found or a call that fails is rethrown unchecked,
					// which aborts any sort using this comparator.
					throw new RuntimeException(e);
				}
				if (value1 == null && value2 == null) {
					toReturn = 0;
				} else if (value1 == null) {
					toReturn = -1;
				} else if (value2 == null) {
					toReturn = 1;
				} else if (String.class.isAssignableFrom(m.getReturnType())) {
					toReturn = value1.toString().compareToIgnoreCase(
							value2.toString());
				} else if (Comparable.class.isInstance(value1)) {
					toReturn = ((Comparable<Object>) Comparable.class
							.cast(value1)).compareTo(value2);
				}
				return toReturn;
			}
		});
	}

	public String getParameter(String key) {
		String ret = "";
		if (this.params.containsKey(key))
			ret = this.params.get(key);
		return ret;
	}

	/**
	 * Runs the same steps as the systemCode overload, but updates the given system, passing its
	 * own code, instead of looking one up through WFRLoader.
	 */
	public void updateAsSubconnection(Integer connectionIndex, WFRSystem sys, Boolean executing)
			throws Exception {
		this.deploymentChecked = false;
		String p = "";
		Object k[] = this.params.keySet().toArray();
		for (int i = 0; i < k.length; i++) {
			p += k[i] + "" + this.params.get(k[i]) + a.a("");
		}
		this.pe.setAttribute(a.a(""), p);
		this.pe.setAttribute(a.a(""), getRealCode());
		this.pe.setAttribute(a.a(""), this.dbtype);
		this.pe.setAttribute(a.a(""), this.instance);
		byte buff[] = Functions.fileDescrypt(documentToString().getBytes(Settings.CHARSET));
		md5 = Functions.MD5AsString(buff);
		wfre64 = Base64Encoder.encode(buff);
		this.process(new StringBuilder(wfre64), true);
		sys.updateSubconection(connectionIndex, sys.getCode(), this, executing);
	}

	public WFREFile(File file) throws Exception {
		this.connections = new HashMap<String, WFREFile>();
		this.connectionsName = new ArrayList<String>();
		this.deploymentChecked = false;
		this.name = file.getName().replaceAll(a.a(""), "");
		this.file = file.getName();
		// A File without a parent gives a folder of the text null followed by the separator.
		this.folder = file.getParent() + File.separatorChar;
		this.process(this.folder + this.file);
	}

	public boolean hasParameter(String key) {
		return this.params.containsKey(key);
	}

	public String getName() {
		return this.name;
	}

	public File getLocalFile() {
		return new File(this.folder + this.file);
	}

	public void setDBType(String type) {
		this.dbtype = type;
	}

	/**
	 * Changes only the map; the stored file keeps the old value until saveInMemory writes params
	 * into pe.
	 */
	public void setParameter(String key, String param) {
		this.params.put(key, param);
	}

	public Map<String, String> getParameters() {
		// Returns the live map, so changes made by callers are written by the next save.
		return this.params;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getCode() {
		return this.code;
	}

	public void setFile(String file) {
		// Changes name and file but not folder.
		this.name = file.replaceAll(a.a(""), "");
		this.file = file;
	}
}
