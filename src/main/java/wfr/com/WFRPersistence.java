/*
 * Keeps a key-to-object map for one code and stores it with XStream as a UTF-8 XML file under the
 * config directory. The constructor loads an existing file, setPersistence changes only memory,
 * and save writes the whole map back.
 */
package wfr.com;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;

import unnamed.a;

import wfr.util.WFRConfig;

public class WFRPersistence {
	private HashMap<Object,Object> map;
	private XStream xstream = new XStream();
	private String code;
	private String path;

	public void save() throws IOException {
		// The writer is closed in finally, so the file handle is released even if serialization
		// fails.
		Writer w = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
		try {
			xstream.toXML(map, w);
		} finally {
			w.close();
		}
	}

	public Object getPersistence(Object key) {
		return map.get(key);
	}

	public WFRPersistence(String code) throws Exception{
		map = new HashMap<Object,Object>();

		this.code = code;

		// Each code gets its own file, and the parent directory is created before any read or
		// write.
		path =  WFRConfig.configDir() + a.a("") + code + a.a("");

		(new File(WFRConfig.configDir() + a.a(""))).mkdirs();

		File file = new File(path);
		if( file.exists() ) {
			// An existing file replaces the empty map; its root must be a HashMap or the cast
			// throws ClassCastException.
			map = (HashMap)xstream.fromXML(file);
		}

	}
	public String getCode() {return code;}
	public void setPersistence(Object key, Object value) {
		map.put(key,value);
	}

}
