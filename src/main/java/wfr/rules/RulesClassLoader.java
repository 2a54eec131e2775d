/*
 * Compiles rule source files and loads their classes so that a recompiled rule can be reloaded.
 * compile either delegates to WebrunCompiler or removes earlier class files of the rule, compiles
 * it and appends the hash to each generated file name. loadClass(name, hash) keeps one
 * LocalClassLoader per class name and replaces it when the hash changes.
 * LocalClassLoader.findClass reads the hash-suffixed file. The overloads without a hash derive one
 * from Math.abs(File.hashCode()): compile uses the source path and loadClass(name) uses the
 * class-file path.
 */
package wfr.rules;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.HashMap;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.util.Functions;
import wfr.util.WebrunClassLoader;
import wfr.util.WebrunCompiler;

public class RulesClassLoader {

	/**
	 * File filter that builds a regular expression from the class file name, with two substrings
	 * removed. It accepts names matching that expression that do not contain a given substring.
	 */
	private class FileRuleClassLoader implements FilenameFilter {
		private final static String REGEXP_DEFAULT_PART = "";
		private String classFileName;

		FileRuleClassLoader(final String classFileName) {
			this.classFileName = classFileName;
		}

		@Override
		public boolean accept(File dir, String name) {
			String baseName = classFileName
					.replace(a.a(""), "")
					.replace(a.a(""), "");
			String regexp = new StringBuilder().append(a.a("")).append(baseName)
					.append(REGEXP_DEFAULT_PART).append("").toString();
			return name.matches(regexp) && name.indexOf("") == -1;
		}

	}

	/**
	 * A ClassLoader defines a class name only once, so loading a recompiled class under a new hash
	 * needs a fresh loader. Its parent is the loader of RulesClassLoader.
	 */
	private class LocalClassLoader extends ClassLoader {

		private String realName = "";
		private String hash = "";

		private RulesClassLoader parentRulesClassLoader;

		public String getHash() {
			return hash;
		}

		public RulesClassLoader getParentRulesClassLoader() {
			return parentRulesClassLoader;
		}

		public String getRealName() {
			return realName;
		}

		/**
		 * A user-defined loader takes precedence. Otherwise the hash-suffixed file in the class
		 * folder is defined, and if that file is absent Class.forName is the fallback. Any failure
		 * is rethrown as ClassNotFoundException.
		 */
		@Override
		protected Class<?> findClass(String name) throws ClassNotFoundException {
			try {
				if (WebrunClassLoader.hasUserDefinedClassLoader()) {
					return WebrunClassLoader.forName(name, hash);
				}
				String className = name.replace('.', File.separatorChar);
				File file;
				if ((file = new File(Functions.classFolder() + File.separatorChar
						+ className + a.a("")
						+ hash)).exists()) {
					FileInputStream fis;
					byte[] b = new byte[(fis = new FileInputStream(file)).available()];
					fis.read(b);
					fis.close();
					return defineClass(name, b, 0, b.length);
				}
				return Class.forName(name);
			} catch (Exception e) {
				throw new ClassNotFoundException(e.getMessage(), e);
			}
		}

		public LocalClassLoader(RulesClassLoader parentRulesClassLoader,
				String name, String hash) {
			super(RulesClassLoader.class.getClassLoader());
			this.hash = hash;
			realName = name;
			this.parentRulesClassLoader = parentRulesClassLoader;
		}

	}

	/**
	 * Cache from class name to its current loader, accessed only inside the synchronized
	 * loadClass.
	 */
	private HashMap<String, LocalClassLoader> classes = new HashMap<String, LocalClassLoader>();

	/**
	 * Any exception from the check is reported as false.
	 */
	public boolean classFileExists(String relativeName, String hash) {
		try {
			return WebrunClassLoader.classFileExists(relativeName, hash);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Synchronized so that deleting, compiling and renaming for one rule cannot interleave with
	 * another call. A missing source file throws WFRException.
	 */
	public synchronized void compile(String fullPath, String baseOut, final String hash)
			throws Exception {
		if (!new File(fullPath).exists()) {
			throw new WFRException(ExceptionMessage.ERROR_INEXSISTANT_FILE, fullPath);
		}
		if (WebrunCompiler.hasUserDefinedCompiler()) {
			WebrunCompiler.compileFile(new String[] { fullPath }, baseOut, Functions.classFolder(), hash);
		} else {
			// The class-file path is the source path with the rules source folder removed and one
			// substring replaced, placed under the class folder.
			String classFilePath = Functions.classFolder()
					+ fullPath.replace(
							Functions.rulesSourceFolder(),
							"").replace(
							a.a(""),
							a.a(""));
			File classFile = new File(classFilePath);
			File folder = classFile.getParentFile();
			// remove as classes compiladas anteriormente
			File files[] = folder
					.listFiles(new FileRuleClassLoader(classFile.getName()));
			if (files != null) {
				for (final File file : files) {
					file.delete();
				}
			}
			Functions.compileFile(fullPath, baseOut);
			// acrescenta o hash ao nome das classes geradas
			files = folder
					.listFiles(new FileRuleClassLoader(classFile.getName()));
			File renamed;
			if (files != null) {
				for (final File file : files) {
					// Appending the hash gives each build's class files distinct names.
					renamed = new File(folder, file.getName() + a.a("") + hash);
					file.renameTo(renamed);
				}
			}
		}
	}

	public void compile(File file, String baseOut) throws Exception {
		// For example, a path whose hashCode is -12345 yields the hash "12345".
		compile(file.getAbsolutePath(), baseOut, String.valueOf(Math.abs(file
				.hashCode())));
	}

	public Class<?> loadClass(String name) throws ClassNotFoundException {
		String className = name.replace('.', File.separatorChar);
		File file = new File(Functions.classFolder() + File.separatorChar
				+ className + a.a(""));
		// The hash comes from the class-file path, not the source path.
		return loadClass(name, String.valueOf(Math.abs(file.hashCode())));
	}

	public void compile(File file, String baseOut, final String hash)
			throws Exception {
		compile(file.getAbsolutePath(), baseOut, hash);
	}

	public synchronized Class<?> loadClass(String name, String hash)
			throws ClassNotFoundException {
		LocalClassLoader loader = classes.get(name);
		// The cached loader is reused only for an equal hash. A new one replaces it otherwise, and
		// classes already loaded stay with the old loader.
		if (loader == null || !loader.getHash().equals(hash)) {
			loader = new LocalClassLoader(this, name, hash);
			classes.put(name, loader);
		}
		return loader.loadClass(name);
	}

	public void compile(String fullPath, String baseOut) throws Exception {
		File file = new File(fullPath);
		compile(fullPath, baseOut, String.valueOf(Math.abs(file.hashCode())));
	}
}
