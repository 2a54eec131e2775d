package wfr.util;

/** A shell that {@link WebrunShell} hands its commands to, when one is set. */
public interface WebrunShellInterface {

	void exec(String cmd);

	String exec2(String cmd) throws Exception;

}
