/*
 * Contract for a pluggable loader that WebrunClassLoader delegates class lookup and class-file
 * existence checks to.
 */
package wfr.util;

public interface WebrunClassLoaderInterface {

    public Class<?> forName(String className, String classLoaderName) throws ClassNotFoundException;

    public boolean classFileExists(String className) throws Exception;

    public Class<?> forName(String className) throws ClassNotFoundException;

    public boolean classFileExists(String className, String extension) throws Exception;
}
