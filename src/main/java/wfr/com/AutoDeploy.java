package wfr.com;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.WFRConfig;

/**
 * Implantação automática: na criação do sistema, os pacotes deixados na pasta de implantação automática
 * cujo nome começa pelo código do sistema (pastas, ou arquivos jar/zip) são copiados ou extraídos para a
 * pasta da aplicação e então removidos, para que cada pacote seja implantado uma só vez.
 *
 * Automatic deployment: when the system is created, the packages left in the autodeploy folder whose name
 * starts with the system code (folders, or jar/zip files) are copied or extracted into the application folder,
 * then removed so that each package is deployed once.
 */
public class AutoDeploy {

	private static Logger logger = Logger.getLogger(AutoDeploy.class);

	private WFRSystem system;

	public AutoDeploy(WFRSystem system) {
		this.system = system;
	}

	public void process() throws Exception {
		final String code = system.getCode().toUpperCase();
		File[] packages = new File(WFRConfig.autodeployDir()).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.toUpperCase().startsWith(code);
			}
		});
		if (packages == null) {
			return;
		}
		File target = new File(WFRConfig.dir());
		for (File pack : packages) {
			logger.info("", system.getCode(), "Deploying " + pack.getName());
			if (pack.isDirectory()) {
				Functions.copyFolderTo(pack, target, false);
				Functions.deleteFolder(pack);
			} else {
				extract(pack, target);
				pack.delete();
			}
		}
	}

	private void extract(File pack, File target) throws Exception {
		ZipFile zip = new ZipFile(pack);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(target, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[2048];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
