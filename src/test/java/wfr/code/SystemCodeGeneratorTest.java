package wfr.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import wfr.com.CodeGeneratorProgressInterface;
import wfr.com.WFRAction;
import wfr.com.WFREFile;
import wfr.com.WFRForm;
import wfr.com.WFRMenu;
import wfr.com.WFRReport;
import wfr.com.WFRSystem;
import wfr.com.WebrunProperties;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.WFRConfig;

public class SystemCodeGeneratorTest {

    /** A system with a code and no forms, made without a database. */
    static class SmallSystem extends WFRSystem {
        private static final long serialVersionUID = 1L;

        SmallSystem(String code) {
            this.code = code;
            this.realCode = code.substring(0, 3);
            this.forms = new HashMap<String, WFRForm>();
        }

        protected List<WFRForm> createFormList() { return new ArrayList<WFRForm>(); }
        protected void createSystemProperties() { }
        protected List<WFRMenu> createSystemMenus(DBConnection db) { return new ArrayList<WFRMenu>(); }
        protected List<WebrunProperties> createSystemDataDictionary() { return new ArrayList<WebrunProperties>(); }
        protected List<WebrunProperties> createSystemDataTypes() { return new ArrayList<WebrunProperties>(); }
        public Map<String, List<WFRAction>> getAllActions() { return new HashMap<String, List<WFRAction>>(); }
        public List<WFRAction> getActions(String code) { return null; }
        public WFRForm getForm() { return null; }
        protected WFRForm loadForm(DBConnection db, String code) { return null; }
        public String getProperty(ComponentProperty property) { return ""; }
        public void reloadForm(String code, DBConnection db) { }
        public WFRReport getReport(String code, DBConnection db) { return null; }
        public void reloadReport(String code) { }
        public void updateSubconection(Integer id, String name, WFREFile file, Boolean active) { }
    }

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
     * replaceAll finds "" at index 0 again after every replacement and never returns. No
     * source is written, so WFRSystem.getInstance has no written class to load.
     */
    @SuppressWarnings("deprecation")
    @Test
    public void generationStopsAtTheHiddenPlaceholderOfThePackage() throws Exception {
        File web = Files.createTempDirectory("webdir").toFile();
        Files.copy(new File("src/main/webapp/SystemCode.template").toPath(), new File(web, "SystemCode.template").toPath());
        WFRConfig.setContext(web.getPath());

        final SystemCodeGenerator generator = new SystemCodeGenerator(new SmallSystem("ABCX"), null, "abcx");
        Progress progress = new Progress();
        generator.setProgressBar(progress);

        // a source left by an earlier generation must not move the class to another name
        File stale = new File(generator.getSourcePath() + "ABC");
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile());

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

        try {
            assertTrue("start() returned", run.isAlive());
            boolean inReplaceAll = false;
            for (StackTraceElement frame : run.getStackTrace()) {
                inReplaceAll |= frame.getClassName().equals(CodeGenerator.class.getName())
                        && frame.getMethodName().equals("replaceAll");
            }
            assertTrue(inReplaceAll);
        } finally {
            run.stop();
            run.join(3000);
        }

        assertTrue(progress.shown);
        assertEquals(1, progress.messages.size());
        assertEquals(ExceptionMessage.INFO_PREPARING_GENERATION, progress.messages.get(0));
        assertEquals("ABC", generator.getClassName());
        assertFalse(stale.exists());
    }

    @After
    public void forgetWebFolder() {
        WFRConfig.setContext((String) null);
    }
}
