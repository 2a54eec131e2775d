package wfr.util;

import unnamed.a;

/** Clase con utilerias para compilar mediante un compilador configurable
 */
public class WebrunCompiler {

    private static WebrunCompilerInterface definedCompiler;
    private static boolean initialized = false;

    private static void init() throws Exception {
        if (!initialized) {
            String compiler;
            if ((compiler = java.lang.System.getProperty(a.a(""))) != null && compiler.length() > 0) {
                Class<?> compilerClass = java.lang.Class.forName(compiler);
                definedCompiler = (WebrunCompilerInterface) compilerClass.newInstance();
            }
            initialized = true;
        }
    }

    /** Asgina un compilador por defecto
     */
    public static void setCompiler(WebrunCompilerInterface compiler) {
        definedCompiler = compiler;
    }

    /** Verifica si existe compilador configurado.
     */
    public static boolean hasUserDefinedCompiler() throws Exception {
        init();
        return definedCompiler != null;
    }

    /** Compila un arreglo de archivos y guarda el resultado en el path definido.
     */
    public static void compileFile(String files[], String jarFile, String classPath, String destinationPath) throws Exception {
        init();

        if (definedCompiler != null) {
            definedCompiler.compileFile(files, jarFile, classPath, destinationPath);
        }
    }

    public static void compileFile(String files[], String classPath, String destinationPath) throws Exception {
        init();
        if (definedCompiler != null) {
            definedCompiler.compileFile(files, classPath, destinationPath);
        }
    }
}
