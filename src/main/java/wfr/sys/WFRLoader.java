package wfr.sys;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wfr.com.WFREFile;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.SystemNotFoundException;
import wfr.util.Logger;
import wfr.util.WFRConfig;

/**
 * Encontra os arquivos .wfre na pasta de sistemas e mantém um sistema carregado por código.
 * Cada instância guarda o registro (.wfre) de um sistema e cria o sistema no primeiro pedido
 * (extraindo antes os arquivos do sistema, {@link WFREFile#extractSystem()}).
 *
 * Finds the .wfre files in the systems folder and keeps one loaded system per code. Each instance holds the
 * descriptor of one system and makes the system on first use (extracting the system's files first).
 */
public class WFRLoader {

	private static Logger logger = Logger.getLogger(WFRLoader.class);

	public static final String EXTENSION = ".wfre";

	private static final Map<String, WFRLoader> loaded = new HashMap<String, WFRLoader>();

	private WFREFile file;
	private WFRSystem system;

	private WFRLoader(WFREFile file) {
		this.file = file;
	}

	/**
	 * Retorna o sistema, criando-o se ainda não foi criado ou se foi fechado.
	 */
	public synchronized WFRSystem getSystem() throws Exception {
		if (system == null || system.isClosed()) {
			file.extractSystem();
			system = WFRSystem.getInstance(file);
		}
		return system;
	}

	/**
	 * Retorna o carregador do sistema de código (ou nome de arquivo) informado.
	 */
	public static WFRLoader getWFR(String code) throws Exception {
		synchronized (loaded) {
			WFRLoader loader = loaded.get(code.toUpperCase());
			if (loader == null) {
				WFREFile file = getWFREFile(code);
				if (file == null) {
					throw new SystemNotFoundException(ExceptionMessage.ERROR_SYSTEM_CODE_NOT_FOUND, new Object[] { code });
				}
				loader = new WFRLoader(file);
				loaded.put(code.toUpperCase(), loader);
			}
			return loader;
		}
	}

	public static WFRSystem getSystem(String code) throws Exception {
		return getWFR(code).getSystem();
	}

	/**
	 * Procura na pasta de sistemas o arquivo .wfre de nome informado ou, não havendo, o de código informado.
	 *
	 * @return o registro do sistema, ou null se não houver
	 */
	public static WFREFile getWFREFile(String name) throws Exception {
		String folder = WFRConfig.systemsDir();
		if (!folder.endsWith(File.separator)) {
			folder += File.separator;
		}
		if (new File(folder + name + EXTENSION).isFile()) {
			return new WFREFile(folder, name + EXTENSION);
		}
		File[] files = new File(folder).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.getName().toLowerCase().endsWith(EXTENSION)) {
					WFREFile file = new WFREFile(folder, f.getName());
					if (file.getCode().equalsIgnoreCase(name)) {
						return file;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Fecha todos os sistemas carregados; cada um será criado de novo no próximo pedido.
	 */
	public static void reloadAll() {
		synchronized (loaded) {
			for (WFRLoader loader : loaded.values()) {
				if (loader.system != null) {
					try {
						loader.system.close();
					} catch (Exception e) {
						logger.error("", loader.file.getCode(), e);
					}
				}
			}
			loaded.clear();
		}
	}

	/**
	 * Lista, sem repetição e na ordem de chegada, os componentes cujos scripts a página deve importar.
	 */
	public static List<String> getComponentDependences(List<String> components) {
		List<String> result = new ArrayList<String>();
		for (String c : components) {
			if (c != null && !result.contains(c)) {
				result.add(c);
			}
		}
		return result;
	}
}
