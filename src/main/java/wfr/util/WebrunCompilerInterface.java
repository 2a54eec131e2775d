package wfr.util;

/** A compiler that {@link WebrunCompiler} uses, when one is configured. */
public interface WebrunCompilerInterface {

	void compileFile(String files[], String jarFile, String classPath, String destinationPath) throws Exception;

	void compileFile(String files[], String classPath, String destinationPath) throws Exception;

}
