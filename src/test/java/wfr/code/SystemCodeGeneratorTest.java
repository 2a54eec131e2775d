package wfr.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import wfr.com.CodeGeneratorProgressInterface;
import wfr.com.UnloadedTestSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.util.WFRConfig;

public class SystemCodeGeneratorTest {

    static class Progress implements CodeGeneratorProgressInterface {
        final List<ExceptionMessage> messages = new ArrayList<ExceptionMessage>();
        boolean shown;

        public void setPercent(int percent) { }
        public void closeProgressBar() { }
        public void showProgressBar(ExceptionMessage message, Object... arguments) { shown = true; }
        public void setMessage(ExceptionMessage message, Object... arguments) { messages.add(message); }
    }

    /**
     * Generates the code of a small system. The run stops in CodeGenerator.start at its first
     * placeholder: the placeholder name and its marks are hidden strings (empty), so
     * replaceAll finds "" again right after every replacement and never returns. No
     * source is written, so WFRSystem.getInstance has no written class to load.
     * The generation runs in a JVM of its own (see main), which ends it by exiting.
     */
    @Test
    public void generationStopsAtTheHiddenPlaceholderOfThePackage() throws Exception {
        File report = Files.createTempFile("generation", ".properties").toFile();
        StringBuilder classPath = new StringBuilder();
        for (URL url : ((URLClassLoader) Thread.currentThread().getContextClassLoader()).getURLs()) {
            classPath.append(new File(url.toURI()).getPath()).append(File.pathSeparator);
        }
        Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                classPath.toString(), SystemCodeGeneratorTest.class.getName(), report.getPath()).inheritIO().start();
        assertEquals(0, child.waitFor());

        Properties seen = new Properties();
        FileInputStream in = new FileInputStream(report);
        seen.load(in);
        in.close();
        assertEquals("true", seen.getProperty("running"));
        assertEquals("true", seen.getProperty("inReplaceAll"));
        assertEquals("true", seen.getProperty("progressShown"));
        assertEquals("[" + ExceptionMessage.INFO_PREPARING_GENERATION + "]", seen.getProperty("messages"));
        assertEquals("ABC", seen.getProperty("className"));
        assertEquals("false", seen.getProperty("staleLeft"));
    }

    /** The generation of the test: runs it for three seconds, writes what it saw to args[0] and exits. */
    public static void main(String[] args) throws Exception {
        File web = Files.createTempDirectory("webdir").toFile();
        Files.copy(new File("src/main/webapp/SystemCode.template").toPath(), new File(web, "SystemCode.template").toPath());
        WFRConfig.setContext(web.getPath());

        final SystemCodeGenerator generator = new SystemCodeGenerator(new UnloadedTestSystem("ABCX"), null, "abcx");
        Progress progress = new Progress();
        generator.setProgressBar(progress);

        // a source left by an earlier generation must not move the class to another name
        File stale = new File(generator.getSourcePath() + "ABC");
        stale.getParentFile().mkdirs();
        stale.createNewFile();

        Thread run = new Thread() {
            public void run() {
                try {
                    generator.start(true, false, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        run.setDaemon(true);
        run.start();
        run.join(3000);

        boolean inReplaceAll = false;
        for (StackTraceElement frame : run.getStackTrace()) {
            inReplaceAll |= frame.getClassName().equals(CodeGenerator.class.getName())
                    && frame.getMethodName().equals("replaceAll");
        }
        Properties seen = new Properties();
        seen.setProperty("running", String.valueOf(run.isAlive()));
        seen.setProperty("inReplaceAll", String.valueOf(inReplaceAll));
        seen.setProperty("progressShown", String.valueOf(progress.shown));
        seen.setProperty("messages", progress.messages.toString());
        seen.setProperty("className", generator.getClassName());
        seen.setProperty("staleLeft", String.valueOf(stale.exists()));
        java.io.FileOutputStream out = new java.io.FileOutputStream(args[0]);
        seen.store(out, null);
        out.close();
        System.exit(0);
    }
}
