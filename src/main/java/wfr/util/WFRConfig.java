/*
 * Holds the web application's process-wide settings in static fields. setContext fills the web
 * directory, context path, system name, server hash and files directory from the servlet context
 * and the first request. configDir then derives the local, configuration, reports, systems and
 * deploy directories from that web directory. Each Config accessor loads its file once, preferring
 * a path under configDir and falling back to one under dir. reset clears every cached value,
 * deletes the server-hash shared folder, retries setContext once and reloads through WFRLoader.
 */
package wfr.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.sys.WFRLoader;

/** Clase que administra las variables estaticas del Webrun
 */

public class WFRConfig {

    // Propiedades globales de los sistemas web
    private static Logger logger = Logger.getLogger(WFRConfig.class);
    /**
     * Kept from the first successful setContext, where it is used to resolve the web directory.
     */
    private static ServletContext context = null;
    /**
     * Set by setName or by setContext; configDir and systemsDir read it, so it must be set before
     * their first call.
     */
    private static String name = "";
    /**
     * Root for every derived path; configDir computes nothing while it is null.
     */
    private static String webdir = null;
    /**
     * Doubles as configDir's computed-once flag: once non-null the directories are not recomputed
     * until reset sets it back to null.
     */
    private static String confdir = null;
    private static String localdir = null;
    private static String reportsdir = null;
    private static String deploydir = null;
    private static String systemsdir = null;
    private static String generateddir = null;
    /**
     * Unlike the other directories it is never computed lazily, so filesDir() returns null until
     * setContext has run.
     */
    private static volatile String filesDir = null;
    /**
     * These five Config caches are each loaded on the first call to their accessor and dropped
     * only by reset.
     */
    private static Config admin = null;
    private static Config config = null;
    private static Config database = null;
    private static Config skins = null;
    private static Config users = null;
    private static String drive = null;
    private static String contextPath = "";
    /**
     * Random until setContext replaces it with the upper-cased MD5 of the local port followed by
     * the context path, e.g. the string 8080/app for port 8080 and path /app, so the same port and
     * path always map to the same shared folder.
     */
    private static String serverHash = RandomGUID.newGUID();
    /**
     * Separate from systemsdir because systemsDir may append the system name to it.
     */
    private static String SYSTEMS_DIR = null;
    private static String AUTODEPLOY_DIR = null;
    
    private static Object semaphore = new Object();
    /**
     * Guards reset so a failing setContext called from reset cannot recurse more than once.
     */
    private static boolean retrying = false;

    static public String reportsDir() {
        configDir();
        return reportsdir;
    }

    /**
     * On Windows the drive is the first two characters of the web directory, e.g. C:\webapp gives
     * C:; elsewhere it is empty.
     */
    static public String drive() {
        if (drive == null) {
            if (Functions.isWindows()) {
                drive = dir().substring(0, 2);
            } else {
                drive = "";
            }
        }
        return drive;
    }

    static public String autodeployDir() {
        if (AUTODEPLOY_DIR == null) {
            AUTODEPLOY_DIR = dir() + a.a("");
        }
        return AUTODEPLOY_DIR;
    }

    static public Config users() {
        if (users == null) {
            if (new File(configDir() + a.a("")).exists()) {
                users = new Config(configDir() + a.a(""));
            } else {
                users = new Config(dir() + a.a(""));
            }
        }
        return users;
    }

    static public void setName(String _name) {
        name = _name;
    }

    static public String reportsExecutable() {
        return reportsExecutable(a.a(""));
    }

    static public String reportsGeneratedURL() {
        return a.a("");
    }

    static public Config skins() {
        if (skins == null) {
            if (new File(configDir() + a.a("")).exists()) {
                skins = new Config(configDir() + a.a(""));
            } else {
                skins = new Config(dir() + a.a(""));
            }
        }
        return skins;
    }

    static public String filesDir() {
        return filesDir;
    }

    /**
     * Cached after the first call, so a later setName only takes effect after reset.
     */
    static public String systemsDir() {
        if (SYSTEMS_DIR == null) {
            configDir();
            SYSTEMS_DIR = systemsdir;
            // The name subfolder is appended only when the name is non-empty, is neither of two
            // excluded names, and that subfolder exists on disk.
            if (name.length() > 0 && !name.equals(a.a("")) && !name.equals(a.a(""))) {
                if (new File(systemsdir + a.a("") + name).exists()) {
                    SYSTEMS_DIR += a.a("") + name;
                }
            }
        }
        return SYSTEMS_DIR;
    }

    static public Config admin() {
        if (admin == null) {
            if (new File(configDir() + a.a("")).exists()) {
                admin = new Config(configDir() + a.a(""));
            } else {
                admin = new Config(dir() + a.a(""));
            }
        }
        return admin;
    }

    // Retorna el URL de aydua del sistema
    static public String helpURL() {
        return a.a("");
    }

    static public String getServletContextName() {
        return contextPath;
    }

    /**
     * Sets only the web directory, leaving name, serverHash and filesDir untouched; it must run
     * before the first configDir call to affect the derived paths.
     */
    static public void setContext(String _webdir) {
        webdir = _webdir;
    }

    // Retorna el directorio de trabajo del sistema
    static public String dir() {
        return webdir;
    }

    static public String configDir() {

        // With no web directory there is nothing to base defaults on and null is returned.
        if (webdir != null && confdir == null) {

            // Default location, kept only when none of the sources below applies.
            String localPath = System.getProperty(a.a("")) + a.a("");
            String sysName = name;
            if ((sysName == null) || (sysName.length() == 0)) {
                sysName = a.a("");
            }


            File confElement = null;

            String sysPath;
            // First choice: an environment variable whose name ends with the upper-cased system
            // name, used only if the path it holds exists.
            if ((sysPath = System.getenv(a.a("") + sysName.toUpperCase())) != null && new File(sysPath).exists()) {
                localPath = sysPath;
            } else {
                // Second choice: when this folder exists under the web directory, configuration is
                // read from a per-server shared copy of it.
                File rootConf = new File(dir() + a.a(""));
                logger.debug(a.a("") + rootConf.getAbsolutePath() + a.a("") + rootConf.exists());
                if (rootConf.exists()) {
                    File sharedFolder = new File(Functions.sharedFolder() + a.a("") + serverHash + a.a(""));
                    logger.debug(a.a("") + sharedFolder.getAbsolutePath() + a.a("") + sharedFolder.exists());
                    // The copy is made only when the shared folder is absent, so later changes
                    // under the web directory are not seen until reset deletes the folder.
                    if (!sharedFolder.exists()) {

                        try {
                            sharedFolder.mkdirs();
                        } catch (Exception e) {
                            logger.error("", "", e);
                        }

                        Functions.copyFolderTo(new File(dir() + a.a("")), sharedFolder, false);
                    }
                    
                    // If the folder could not be created or filled, the folder inside the web
                    // directory is used directly.
                    if (sharedFolder.exists()) {
                        localPath = sharedFolder.getAbsolutePath();
                    } else {
                        localPath = dir() + a.a("");
                    }
                } else {
                    // Third choice, outside the .NET platform: a path read from a file in the
                    // system folder, trimmed; read errors keep the default.
                    if (!Functions.isDotNetPlatform()
                            && (confElement = new File(Functions.systemFolder() + a.a(""))).exists()) {
                        try {
                            StringBuffer buf = Functions.getFileContent(Functions.systemFolder() + a.a(""));
                            int startDir = buf.indexOf("") + 1;
                            localPath = buf.substring(startDir, buf.length()).trim();
                        } catch (Exception _exc) {
                        }
                    }
                    String envPath;
                    // Used only when that system-folder file was not found, and only if the
                    // environment value names an existing directory.
                    if ((confElement == null || !confElement.exists()) && (envPath = System.getenv("")) != null
                            && (confElement = new File(envPath)).exists() && confElement.isDirectory()) {
                        localPath = envPath;
                    }
                }
            }

            // All four directories hang off the one local path, so they always move together.
            localdir = Functions.fixPath(localPath);
            confdir = Functions.fixPath(localPath + a.a(""));
            reportsdir = Functions.fixPath(localPath + a.a(""));
            systemsdir = Functions.fixPath(localPath + a.a(""));

            String sysDeployPath;
            // The deploy directory alone can be overridden by an environment variable, taken as is
            // without fixPath.
            if ((sysDeployPath = System.getenv(a.a(""))) != null) {
                deploydir = sysDeployPath;
            } else {
                deploydir = Functions.fixPath(localPath + a.a(""));
            }

            logger.info(a.a("") + localdir + 
                        a.a("") + reportsdir + 
                        a.a("") + systemsdir +
                        a.a("") + deploydir);
        }
        return confdir;
    }

    static public boolean hasDigitalCaptureSuport() {
        return new File(dir() + a.a("")).exists();
    }

    /**
     * Built from localdir plus the engine name; on Linux a fixed prefix is put in front of the
     * command.
     */
    static public String reportsExecutable(String reportEngine) {
        configDir();
        String exec = localdir + a.a("") + reportEngine;
        if (Functions.isLinux()) {
            exec = a.a("") + exec;
        }
        return exec;
    }

    static public String schemasDir() {
        return dir() + File.separatorChar + a.a("");
    }

    /**
     * Uses the current serverHash, which is why reset calls it before replacing the hash.
     */
    static public void clearServerHashFolder() {
        File sharedFolder = new File(Functions.sharedFolder() + a.a("") + serverHash);

        if (sharedFolder.exists()) {
            Functions.deleteFolder(sharedFolder);
        }
    }

    static public Config database() {
        if (database == null) {
            if (new File(configDir() + a.a("")).exists()) {
                database = new Config(configDir() + a.a(""));
            } else {
                database = new Config(dir() + a.a(""));
            }
        }
        return database;
    }

    /**
     * The outer check skips the lock once both values are set; only the first caller with no web
     * directory initialises inside the lock.
     */
    static public void setContext(ServletContext _context, HttpServletRequest request) throws UnsupportedEncodingException, MalformedURLException {

        // filesDir (volatile) se asigna al final: quien lo ve asignado ve tambien name y serverHash
        if (webdir == null || filesDir == null) {
            synchronized (semaphore) {
                if (webdir == null) {
                    try {
                        context = _context;
                        // getRealPath returns null when the container cannot map the path to the
                        // file system, which the fallback below handles.
                        webdir = context.getRealPath(""); //  Obtengo la direccion real del servletcontext
                        contextPath = request.getContextPath(); // Obtengo el situio web (contextpath)
                        if (contextPath.startsWith(a.a(""))) {
                            contextPath = contextPath.substring(1, contextPath.length());
                        }
                        // For servers whose info starts with a given prefix, the directory is
                        // rebuilt from a resource URL, decoded and trimmed of a platform-specific
                        // part.
                        if (webdir == null && context.getServerInfo().startsWith(a.a(""))) {
                            URL resUrl = context.getResource(a.a(""));
                            webdir = URLDecoder.decode(resUrl.toString(), "");
                            if (Functions.isWindows()) {
                                webdir = webdir.replace(a.a(""), "");
                            } else {
                                webdir = webdir.replace(a.a(""), "");
                            }
                            if (webdir.endsWith(a.a("")) || webdir.endsWith(a.a(""))) {
                                webdir = webdir.substring(0, webdir.length() - 1);
                            }
                        }
                        // Nombre del sistema a partir del context path
                        name = request.getContextPath().replaceAll(a.a(""), "");
                        // obtiene el identificador del serverhash
                        serverHash = Functions.MD5AsString(request.getLocalPort() + request.getContextPath()).toUpperCase();
                        //obtiene el directorio de archivos
                        String configuredDir = config().get(a.a(""), a.a(""));
                        // The config() call above runs configDir, which reads name and serverHash,
                        // so both are assigned first; a blank setting falls back to a folder under
                        // the web directory.
                        if (configuredDir.trim().length() > 0) {
                            if (configuredDir.endsWith(a.a("")) || configuredDir.endsWith(a.a(""))) {
                                configuredDir = configuredDir.substring(0, configuredDir.length() - 1);
                            }
                            filesDir = configuredDir;
                        } else {
                            filesDir = webdir + File.separator + a.a("");
                        }
                        logger.debug(a.a("") + contextPath + a.a("") + webdir + a.a("") + name + a.a("") + serverHash);
                    } catch (Exception e) {
                        logger.error("", "", e);
                        try {
                            reset(request);
                        } catch (Exception ex) {
                            logger.error("", "", ex);
                        }

                    }
                }
            }

        }
    }

    /**
     * Cached on the first call made after the web directory is set.
     */
    static public String reportsGeneratedDir() {
        configDir();
        if (generateddir == null && webdir != null) {
            generateddir = Functions.fixPath(webdir + a.a(""));
        }
        return generateddir;
    }

    /**
     * Applied only on first load: proxy settings and system properties are not refreshed until
     * reset clears this cache.
     */
    static public Config config() {

        if (config == null) {
            if (new File(configDir() + a.a("")).exists()) {
                config = new Config(configDir() + a.a(""));
            } else {
                config = new Config(dir() + a.a(""));
            }

            Functions.setProxyServer(config.get(a.a(""), a.a("")), config.get(a.a(""), a.a("")), config.get(a.a(""), a.a("")), config.get(a.a(""), a.a("")));

            Map props = null;
            // Each key in that section becomes a JVM system property with its configured value.
            if ((props = config.getMapItems(a.a(""))) != null) {
                for (Iterator keys = props.keySet().iterator(); keys.hasNext();) {
                    String prop = (String) keys.next();
                    System.setProperty(prop, config.get(a.a(""), prop));
                }
            }
        }
        return config;
    }

    static public String deployDir() {
        configDir();
        return deploydir;
    }

    /**
     * Order matters: the shared folder is deleted with the old hash before a new one is drawn,
     * caches are cleared before setContext recomputes them, and reloadAll runs last on the rebuilt
     * state.
     */
    static public void reset(HttpServletRequest req) throws Exception {
        wfr.util.Resources.reset();
        clearServerHashFolder();
        confdir = null;
        localdir = null;
        reportsdir = null;
        systemsdir = null;
        generateddir = null;
        deploydir = null;

        // Clearing this lets the inner check in setContext run the initialisation again.
        webdir = null;

        filesDir = null;

        admin = null;

        config = null;

        database = null;

        skins = null;

        users = null;

        SYSTEMS_DIR = null;

        AUTODEPLOY_DIR = null;

        serverHash = RandomGUID.newGUID();

        contextPath = "";

        if (!retrying) { // un setContext que falla llama a reset: se reintenta una sola vez
            retrying = true;
            try {
                // getSession creates a session when the request has none.
                setContext(req.getSession().getServletContext(), req);
            } finally {
                retrying = false;
            }
        }
        WFRLoader.reloadAll();
    }
}
