package wfr.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Paths of the script files that the pages include. Each path is given with the MD5 of the
 * file (under the web folder) as its query, so that a browser reloads a script that changed.
 */
public class JS {

	private static final Map<String, String> hashes = new HashMap<String, String>();

	public static String getPath(String path) {
		String hash;
		synchronized (hashes) {
			hash = hashes.get(path);
			if (hash == null) {
				hash = hash(path);
				hashes.put(path, hash);
			}
		}
		return hash.length() == 0 ? path : path + "?" + hash;
	}

	public static void reloadHash(String path) {
		String hash = hash(path);
		synchronized (hashes) {
			hashes.put(path, hash);
		}
	}

	private static String hash(String path) {
		File f = new File(WFRConfig.dir(), path);
		if (!f.isFile()) {
			return "";
		}
		try {
			return Functions.fileMD5(f);
		} catch (Exception e) {
			return "";
		}
	}

}
