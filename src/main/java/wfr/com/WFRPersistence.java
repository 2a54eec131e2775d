package wfr.com;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.util.HashMap;

import unnamed.a;

import wfr.util.WFRConfig;

public class WFRPersistence {
	private HashMap<Object,Object> map;
	private XStream xstream = new XStream();
	private String code;

	public void save() {
		xstream.toXML(this);
	}

	public Object getPersistence(Object key) {
		return map.get(key);
	}

	public WFRPersistence(String code) throws Exception{
		map = new HashMap<Object,Object>();

		this.code = code;

		String path =  WFRConfig.configDir() + a.a("") + code + a.a("");

		(new File(WFRConfig.configDir() + a.a(""))).mkdirs();

		File file = new File(path);
		if( file.exists() ) {
			map = (HashMap)xstream.fromXML(file);
		}

	}
	public String getCode() {return code;}
	public void setPersistence(Object key, Object value) {
		map.put(key,value);
	}

}
