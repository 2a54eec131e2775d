package wfr.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Clase que realiza las operaciones relacionadas con la ejecucion de los comandos shell
 */
public class WebrunShell {

    private static Logger logger = Logger.getLogger(Functions.class);
    private static WebrunShellInterface otherShell;

    /** Ejecuta un comando shell
     */
    public static void exec(String cmd) {
        if (otherShell != null) {
            otherShell.exec(cmd);
        } else {
            try {
                Process child = java.lang.Runtime.getRuntime().exec(cmd);
                // la salida se lee hasta el final: si llena el pipe, el comando se bloquea y waitFor no retorna
                while (child.getInputStream().read() != -1) {
                }
                child.waitFor();
            } catch (Exception e) {
                logger.error("SYSTEM", "", e.getMessage(), e);
            }
        }
    }

    /** Integrar el resto de los Shell de Webrun
     */
    public static void setOtherShell(WebrunShellInterface newOtherShell) {
        otherShell = newOtherShell;
    }

    /** Ejecuta un comando shell y retorna su salida
     */
    public static String exec2(String cmd) throws Exception {
        if (otherShell != null) {
            return otherShell.exec2(cmd);
        } else {
            String result = "";
            String line = "";

            Process pr = java.lang.Runtime.getRuntime().exec(cmd);

            BufferedReader input = null;
            try {
                input = new BufferedReader(new InputStreamReader(pr.getInputStream()));
                while ((line = input.readLine()) != null) {
                    result += line + "\n";
                }
            } finally {
                if (input != null) {
                    input.close();
                }
            }
            return result;
        }
    }
}
