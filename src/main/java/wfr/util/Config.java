package wfr.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * A settings file of the runtime (opened by {@link WFRConfig}): an XML file of named groups,
 * each holding named items. An item name may repeat; its values then form a list.
 *
 * <pre>
 * &lt;config&gt;
 *   &lt;group name="G"&gt;
 *     &lt;item name="K"&gt;value&lt;/item&gt;
 *     &lt;item name="L"&gt;first&lt;/item&gt;
 *     &lt;item name="L"&gt;second&lt;/item&gt;
 *   &lt;/group&gt;
 * &lt;/config&gt;
 * </pre>
 *
 * A file that is missing or unreadable gives no groups; a missing group or item gives the
 * default value (an empty text, 0, false or an empty list).
 */
public class Config {

	private static Logger logger = Logger.getLogger(Config.class);

	private final String file;

	/** group name -> item name -> values, in file order */
	private final Map<String, Map<String, List<String>>> groups = new LinkedHashMap<String, Map<String, List<String>>>();

	public Config(String file) {
		this.file = file;
		File f = new File(file);
		if (f.isFile()) {
			try {
				Document doc = new SAXBuilder().build(f);
				for (Iterator<?> ig = doc.getRootElement().getChildren("group").iterator(); ig.hasNext();) {
					Element g = (Element) ig.next();
					Map<String, List<String>> items = groups.get(g.getAttributeValue("name", ""));
					if (items == null) {
						items = new LinkedHashMap<String, List<String>>();
						groups.put(g.getAttributeValue("name", ""), items);
					}
					for (Iterator<?> ii = g.getChildren("item").iterator(); ii.hasNext();) {
						Element item = (Element) ii.next();
						String name = item.getAttributeValue("name", "");
						List<String> values = items.get(name);
						if (values == null) {
							values = new ArrayList<String>();
							items.put(name, values);
						}
						values.add(item.getText());
					}
				}
			} catch (Exception e) {
				logger.error("", "", file, e);
			}
		}
	}

	public String getFile() {
		return file;
	}

	public List<String> getGroupsNames() {
		return new ArrayList<String>(groups.keySet());
	}

	public String get(String group, String key) {
		return get(group, key, "");
	}

	private String get(String group, String key, String def) {
		List<String> values = values(group, key);
		return values.isEmpty() ? def : values.get(0);
	}

	public int getInt(String group, String key) {
		return getInt(group, key, 0);
	}

	public int getInt(String group, String key, int def) {
		String value = get(group, key).trim();
		try {
			return value.length() == 0 ? def : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public boolean getBoolean(String group, String key) {
		String value = get(group, key).trim();
		return value.equalsIgnoreCase("true") || value.equals("1");
	}

	/** The values of an item (every occurrence of its name), or an empty list. */
	public List<String> getList(String group, String key) {
		return new ArrayList<String>(values(group, key));
	}

	/** Every item of a group with its values, in file order. */
	public Map<String, List<String>> getList(String group) {
		Map<String, List<String>> r = new LinkedHashMap<String, List<String>>();
		Map<String, List<String>> items = groups.get(group);
		if (items != null) {
			for (Map.Entry<String, List<String>> e : items.entrySet()) {
				r.put(e.getKey(), new ArrayList<String>(e.getValue()));
			}
		}
		return r;
	}

	/** The items of a group, or null when the group is missing. */
	public Map<String, List<String>> getMapItems(String group) {
		return groups.containsKey(group) ? getList(group) : null;
	}

	/** Every item of a group with its (first) value. */
	public Map<String, String> getMapStringItems(String group) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		Map<String, List<String>> items = groups.get(group);
		if (items != null) {
			for (Map.Entry<String, List<String>> e : items.entrySet()) {
				r.put(e.getKey(), e.getValue().get(0));
			}
		}
		return r;
	}

	private List<String> values(String group, String key) {
		Map<String, List<String>> items = groups.get(group);
		List<String> values = items == null ? null : items.get(key);
		return values == null ? new ArrayList<String>() : values;
	}

}
