package wfr.util;

import java.io.File;

import unnamed.a;

/** Clase con utilerias para cargar clases mediante un ClassLoader configurable
 */
public class WebrunClassLoader {

    private static WebrunClassLoaderInterface definedClassLoader;
    private static boolean initialized = false;

    private static void init() throws ClassNotFoundException {
        if (!initialized) {
            String classLoaderName;
            if ((classLoaderName = java.lang.System.getProperty(a.a(""))) != null && classLoaderName.length() > 0) {
                try {
                    Class<?> classLoaderClass = java.lang.Class.forName(classLoaderName);
                    definedClassLoader = (WebrunClassLoaderInterface) classLoaderClass.newInstance();
                } catch (Exception e) {
                    throw new ClassNotFoundException(e.getMessage(), e);
                }
            }
            initialized = true;
        }
    }

    /** Asgina un ClassLaoder por defecto
     */
    public static void setClassLoader(WebrunClassLoaderInterface classLoader) {
        definedClassLoader = classLoader;
    }

    /** Verifica si existe el archivo de una clase con la extension indicada.
     */
    public static boolean classFileExists(String className, String extension) throws Exception {
        init();
        if (definedClassLoader != null) {
            return definedClassLoader.classFileExists(className, extension);
        }
        String fileName = className.replace('.', File.separatorChar);
        File classFile = new File(Functions.classFolder() + File.separatorChar + fileName + a.a("") + extension);
        return classFile.exists();
    }

    /** Verifica si existe ClassLoader configurado.
     */
    public static boolean hasUserDefinedClassLoader() throws ClassNotFoundException {
        init();
        return definedClassLoader != null;
    }

    /** Obtiene una clase de acuerdo a la configuracion del system,
     * en caso de que no tenga uno asignado regresa null.
     */
    public static Class<?> forName(String className, String classLoaderName) throws ClassNotFoundException {
        init();
        if (definedClassLoader != null) {
            return definedClassLoader.forName(className, classLoaderName);
        }
        return null;
    }

    /** Obtiene una clase de acuerdo a la configuracion del system.
     */
    public static Class<?> forName(String className) throws ClassNotFoundException {
        init();
        if (definedClassLoader != null) {
            return definedClassLoader.forName(className);
        }
        return java.lang.Class.forName(className);
    }

    /** Verifica si existe el archivo de una clase o si la clase puede cargarse.
     */
    public static boolean classFileExists(String className) throws Exception {
        init();
        if (definedClassLoader != null) {
            return definedClassLoader.classFileExists(className);
        }
        String fileName = className.replace('.', File.separatorChar);
        File classFile = new File(Functions.classFolder() + File.separatorChar + fileName + a.a(""));
        if (classFile.exists()) {
            return true;
        }
        try {
            java.lang.Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
