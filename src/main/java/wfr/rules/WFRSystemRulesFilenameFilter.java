package wfr.rules;

import java.io.File;
import java.io.FilenameFilter;

import wfr.com.WFRSystem;

/**
 * Selects the rule files (sources and classes) of one system: the plain files of a folder that
 * belongs to the system (its path names the system code).
 */
public class WFRSystemRulesFilenameFilter implements FilenameFilter {

	private final WFRSystem sys;

	public WFRSystemRulesFilenameFilter(WFRSystem sys) {
		this.sys = sys;
	}

	@Override
	public boolean accept(File dir, String name) {
		return new File(dir, name).isFile()
				&& dir.getAbsolutePath().toLowerCase().contains(sys.getCode().toLowerCase());
	}
}
