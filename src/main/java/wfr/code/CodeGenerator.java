/*
 * Base of generators that render one Java source file from a template. create, called by the
 * three-argument constructor or by a subclass, sets every path and loads properties, so it must
 * run before start. start then loads the template into content and fills the package and class
 * placeholders. It calls the subclass's generate, which fills further placeholders through
 * setField and setLiteralField, then saves the file, records it in generatedFiles and compiles all
 * recorded files when asked. The remaining helpers build text fragments and side files for action
 * maps and property sets.
 */
package wfr.code;

import com.oreilly.servlet.Base64Decoder;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.a;

import wfr.com.CodeGeneratorProgressInterface;
import wfr.com.WFRAction;
import wfr.com.WebrunProperties;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.rules.RulesFunctions;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public abstract class CodeGenerator {

    /**
     * Reads the column named nomefield from the row rs is positioned on, so the caller must have
     * advanced rs to a row first.
     */
    public void setRsField(String nomefield, ResultSet rs) throws Exception {
        setField(nomefield, rs.getObject(nomefield));
    }

    /**
     * Replaces every placeholder built around nomefield in content, so it only works after start
     * has loaded the template. Strings are escaped and wrapped, while Numbers and any other object
     * are inserted through toString as they are.
     */
    public void setField(String nomefield, Object valor) {
        String text = null;
        if (valor == null) {
            text = a.a("");
        } else if (valor instanceof String) {
            text = a.a("") + textToString((String) valor) + a.a("");
        } else if (valor instanceof Number) {
            text = valor.toString();
        } else {
            text = valor.toString();
        }

        replaceAll(content, a.a("") + nomefield + a.a(""), text);
    }

    /**
     * Walks the string one character at a time, replacing each backslash, double quote, newline
     * and carriage return with a substitute string and copying every other character.
     */
    private String textToString(String str) {
        StringBuilder sb = new StringBuilder();

        for (int x = 0, _x = str.length(); x < _x; x++) {
            char ch = str.charAt(x);
            if (ch == '\\') {
                sb.append(a.a(""));
            } else if (ch == '\"') {
                sb.append(a.a(""));
            } else if (ch == '\n') {
                sb.append(a.a(""));
            } else if (ch == '\r') {
                sb.append(a.a(""));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Called by start after the package and class placeholders are filled and before content is
     * saved, so implementations see the template with those two already replaced.
     */
    public abstract void generate() throws Exception;

    @Override
    protected abstract void finalize() throws Exception;

    /**
     * Formats like setField, except that a value that is neither a String nor a Number is also
     * escaped and wrapped instead of being inserted raw.
     */
    private String getValue(Object valor) {
        String text = null;
        if (valor == null) {
            text = a.a("");
        } else if (valor instanceof String) {
            text = a.a("") + textToString(valor.toString()) + a.a("");
        } else if (valor instanceof Number) {
            text = valor.toString();
        } else {
            text = a.a("") + textToString(valor.toString()) + a.a("");
        }
        return text;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Appends without removing duplicates, so a file added twice is passed to the compiler twice.
     */
    public void addFiles(List<ClassCode> files) {
        generatedFiles.addAll(files);
    }

    /**
     * Each call reloads the metadata from the template directory; a load failure is printed and
     * generation continues with whatever metadata is present. For each key, a metadata line comes
     * first when the metadata knows the key, followed by the key's formatted value.
     */
    protected StringBuffer generateWebrunProperties(WebrunProperties webrunProperties, String tag, String indent, boolean packageXML) throws Exception {
        StringBuffer sb = new StringBuffer();
        Set keys = webrunProperties.keySey();

        if (packageXML) {
            sb.append(indent + a.a("") + tag + a.a(""));
        }

        WebrunProperties metadata = webrunProperties.getMetadata();

        try {
            metadata.load(template_path + a.a(""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (Iterator it = keys.iterator(); it.hasNext();) {
            String key = (String) it.next();

            if (metadata.containsKey(key)) {
                // Emitted before the value line of the same key, so each key's metadata precedes
                // its value in the output.
                sb.append(indent + a.a("") + key + a.a("") + metadata.getString(key) + a.a(""));
            }

            String value = getValue(webrunProperties.get(key));
            // signed values carry a three-character prefix before the Base64 XOR-encrypted data
            if (isSignatured(value)) {
                value = Functions.xorDecrypt(Base64Decoder.decode(value.substring(3)));
            }

            sb.append(indent + tag + a.a("") + key + a.a("") + value + a.a(""));
        }

        return sb;
    }

    /**
     * Values shorter than three characters are never treated as signed; otherwise the first three
     * characters are compared with a fixed marker.
     */
    private boolean isSignatured(String value) {
        return value.length() >= 3 && value.substring(0, 3).equals(a.a(""));
    }

    /**
     * Wrapping the text in a StringBuilder sends it to setField's raw toString branch, so the text
     * is inserted without escaping or wrapping; null goes through setField's null branch.
     */
    public void setLiteralField(String nomefield, Object valor) {
        if (valor != null) {
            setField(nomefield, new StringBuilder(valor.toString()));
        } else {
            setField(nomefield, null);
        }
    }

    public String getClassPath() {
        return class_path;
    }

    protected static Logger logger = Logger.getLogger(CodeGenerator.class);
    protected WebrunProperties properties;
    protected String packageName;
    protected String className;
    protected boolean compileFile = false;
    protected DBConnection db;
    protected static final String IDENT = "  ";
    protected static final String IDENT2 = "    ";
    protected static final String IDENT3 = "      ";
    protected String fileTemplate = "";
    protected List<ClassCode> generatedFiles;
    protected String template_path;
    protected String class_path;
    protected boolean generateReports = false;
    protected boolean cleanPath;
    protected boolean generateAllRules;
    protected String destination;

    /**
     * Returns name when no file exists for it, otherwise tries name plus a separator and 1, 2, …
     * up to 100. For example, if Foo and Foo-1 exist, the result is Foo with suffix 2. If all 100
     * candidates exist, the hundredth is returned anyway.
     */
    protected String getAvailableFile(String path, String name, String suffix) {
        String rs = name;
        // An empty suffix adds neither a separator nor a suffix to the path.
        File f = new File(path + name + (suffix.length() > 0 ? a.a("") + suffix : ""));

        int x = 1;

        while ((x <= 100) && f.exists()) {
            rs = name + a.a("") + x;
            f = new File(path + rs + (suffix.length() > 0 ? a.a("") + suffix : ""));
            x++;
        }

        return rs;
    }

    /**
     * Writes nothing when the map is empty. Otherwise it writes one block per key in the map's
     * iteration order, and within each block one entry per action with its type and generated
     * parameters. The result is saved next to the source under className, which start may already
     * have renamed.
     */
    public void generateActions(Map<String, List<WFRAction>> map) throws Exception {
        StringBuffer xml = new StringBuffer();

        Set keys = map.keySet();

        if (keys.size() > 0) {
            xml.append(a.a("")).append(Settings.CHARSET).append(a.a(""));
            xml.append(a.a(""));

            for (Iterator it = keys.iterator(); it.hasNext();) {
                String key = (String) it.next();
                List actionList = map.get(key);

                xml.append(a.a("") + key + a.a(""));

                for (Iterator it2 = actionList.iterator(); it2.hasNext();) {
                    WFRAction action = (WFRAction) it2.next();
                    xml.append(a.a("") + action.getType().getDescription() + a.a(""));
                    // Loads the parameter metadata before generateXML so the rendered parameters
                    // can use it.
                    action.getParameters().getMetadata().load(template_path + a.a(""));
                    xml.append(action.getParameters().generateXML(false));
                    xml.append(a.a(""));
                }

                xml.append(a.a(""));
            }

            xml.append(a.a(""));

            Functions.saveBytesToFile(xml, src_path + className + a.a(""));

            if (compileFile) {
                Functions.saveBytesToFile(xml, class_path + className + a.a(""));
            }
        }
    }
    /**
     * Stays null until start loads the template, so setField and the other placeholder methods
     * need start to have reached that point.
     */
    protected StringBuilder content;
    protected String src_path;
    protected CodeGeneratorProgressInterface progress;
    /**
     * When true, start skips compileFiles even if compilation was requested.
     */
    protected boolean cancelCompileOperation;

    /**
     * Derives all paths from WFRConfig.dir(), turning package dots into directory separators, so
     * package x.y ends in …/x/y/ with a trailing separator. properties must already be non-null,
     * which both constructors ensure, and a failed load is printed and ignored.
     */
    protected void create(DBConnection db, String packageName, String className) throws WFRException {
        this.db = db;
        this.packageName = packageName;
        this.className = className;
        this.src_path = WFRConfig.dir() + File.separatorChar + a.a("") + File.separatorChar + packageName.replace('.', File.separatorChar) + File.separatorChar;
        this.destination = WFRConfig.dir() + File.separatorChar + a.a("") + File.separatorChar;
        this.class_path = destination + packageName.replace('.', File.separatorChar) + File.separatorChar;
        this.template_path = WFRConfig.dir() + File.separatorChar + a.a("") + File.separatorChar;

        try {
            properties.load(template_path + a.a(""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSourcePath() {
        return this.src_path;
    }

    public String getFullClassName() {
        return packageName + a.a("") + className;
    }

    /**
     * beforeStart runs before the compile, report and rule flags are stored, so an override still
     * sees the previous flag values.
     */
    public void start(boolean compile, boolean generateReports, boolean generateAllRules) throws Exception {

        setPercentMessage(ExceptionMessage.INFO_PREPARING_GENERATION);

        beforeStart();

        this.compileFile = compile;
        this.generateReports = generateReports;
        this.generateAllRules = generateAllRules;

        // Cleaning removes the directories themselves, which leaves the original class name free
        // for getAvailableFile below.
        if (cleanPath) {
            cleanPath((new File(this.src_path)));

            if (compileFile) {
                cleanPath((new File(this.class_path)));
            }
        }

        // className may change here, and every later path, including the side files written during
        // generate, uses the new name.
        this.className = getAvailableFile(this.src_path, this.className, a.a(""));

        String templateFileName = template_path + fileTemplate;
        String javaFileName = src_path + className + a.a("");

        logger.debug("", "", a.a("") + javaFileName + a.a("") + fileTemplate);

        content = new StringBuilder(Functions.getFileContent(templateFileName));

        setLiteralField(a.a(""), packageName);
        setLiteralField(a.a(""), className);

        generate();

        Functions.saveBytesToFile(content.toString().getBytes(Settings.CHARSET), javaFileName);

        // Records the source and its expected class file, so compileFiles includes this file
        // together with any files subclasses added.
        addFile(javaFileName, class_path + className + a.a(""));

        setPercentMessage(ExceptionMessage.INFO_COMPILING_SYSTEM);

        if (compileFile && !cancelCompileOperation) {
            compileFiles();
        }

        afterStart();

        setPercent(90);
    }

    /**
     * Copies the source paths in list order, and x starts at -1 so the first file lands at index
     * 0.
     */
    protected void compileFiles() throws Exception {
        String[] javaFiles = new String[generatedFiles.size()];
        int x = -1;
        for (Iterator<ClassCode> it = generatedFiles.iterator(); it.hasNext();) {
            ClassCode classCode = it.next();
            x++;
            javaFiles[x] = classCode.javaFile;
        }

        Functions.compileFile(javaFiles, className, null, destination);
    }

    /**
     * Does nothing when no progress interface has been set.
     */
    protected void setPercentMessage(ExceptionMessage message, Object... params) {
        if (progress != null) {
            progress.setMessage(message, params);
        }
    }

    protected void beforeStart() {
    }

    public void setProgressBar(CodeGeneratorProgressInterface progress) {
        this.progress = progress;
    }

    /**
     * Emits a line naming className instead of listing the keys; the caller saves the properties
     * themselves to a separate file.
     */
    protected StringBuffer generateWebrunXMLProperties(WebrunProperties webrunProperties, String tag, String indent, boolean packageXML) {
        StringBuffer sb = new StringBuffer();

        if (packageXML) {
            sb.append(indent + a.a("") + tag + a.a(""));
        }

        sb.append(indent + tag + a.a("") + className + a.a(""));

        return sb;
    }

    protected String createName(String name) {
        return RulesFunctions.reduceVariable(name, false);
    }

    protected void afterStart() {
    }

    /**
     * Pairs a generated source path with the class file path expected after compilation; it is an
     * inner class, so each instance belongs to a generator instance.
     */
    protected class ClassCode {

        public final String javaFile;
        public final String classFile;

        public ClassCode(String javaFile, String classFile) {
            this.javaFile = javaFile;
            this.classFile = classFile;
        }
    }

    /**
     * Lowercases only the first character, turning Form1 into form1; an empty className throws
     * StringIndexOutOfBoundsException.
     */
    public String getObjectName() {
        return className.substring(0, 1).toLowerCase() + className.substring(1);
    }

    /**
     * Each search resumes after the inserted text, so a replacement that contains the placeholder
     * is not expanded again.
     */
    private void replaceAll(StringBuilder builder, String from, String to) {
        int index = builder.indexOf(from);
        while (index != -1) {
            builder.replace(index, index + from.length(), to);
            index = builder.indexOf(from, index + to.length());
        }
    }

    protected void setPercent(int percent) {
        if (progress != null) {
            progress.setPercent(percent);
        }
    }

    /**
     * The fields and properties are initialised before create, because create loads into
     * properties.
     */
    public CodeGenerator(DBConnection db, String packageName, String sourceFile) throws WFRException {
        this.generateAllRules = false;
        this.cleanPath = false;
        this.cancelCompileOperation = false;
        properties = new WebrunProperties();
        this.generatedFiles = new ArrayList<ClassCode>();
        create(db, packageName, sourceFile);
    }

    public String getClassName() {
        return className;
    }

    /**
     * Leaves the paths and db unset, so a subclass must call create before start.
     */
    public CodeGenerator() {
        this.generateAllRules = false;
        this.cleanPath = false;
        this.cancelCompileOperation = false;
        properties = new WebrunProperties();
        this.generatedFiles = new ArrayList<ClassCode>();
    }

    public String getTemplatePath() {
        return template_path;
    }

    /**
     * Deletes depth-first, removing files before the directory that holds them. A missing path or
     * plain file yields a null listing, and the final delete then removes a plain file directly;
     * failures are ignored.
     */
    protected void cleanPath(File path) {
        File[] files = path.listFiles();

        if (files != null) {
            for (File f : files) {
                try {
                    if (f.isDirectory()) {
                        cleanPath(f);
                    } else {
                        f.delete();
                    }
                } catch (Exception e) {
                }
            }
        }

        path.delete();
    }

    public String getDestination() {
        return this.destination;
    }

    /**
     * actionCount runs across all events starting at 1, so two events with two actions and one
     * action name their actions 1, 2 and 3. This keeps action names unique within a single call.
     */
    protected StringBuffer generateActions(Map<String, List<WFRAction>> actions, String componentName, String indent, boolean packageXML) throws Exception {
        StringBuffer sb = new StringBuffer();
        if (packageXML) {
            sb.append(indent + a.a(""));
            sb.append(indent + a.a("") + componentName + a.a(""));
        }

        Set set = actions.keySet();
        int actionCount = 0;
        for (Iterator it = set.iterator(); it.hasNext();) {
            String acName = (String) it.next();
            String javaName = a.a("") + createName(acName);

            sb.append(indent + a.a("") + acName + a.a(""));
            sb.append(indent + a.a("") + javaName + a.a(""));
            List actionList = actions.get(acName);
            for (Iterator it2 = actionList.iterator(); it2.hasNext();) {
                WFRAction action = (WFRAction) it2.next();
                actionCount++;

                sb.append(indent + a.a(""));
                
                String actionName = a.a("") + actionCount;
                
                // Passes true, so every action's parameter block gets the package header line
                // built from its own numbered action name.
                sb.append(generateWebrunProperties(action.getParameters(), actionName, indent, true));
                sb.append(indent + a.a("") + action.getType().getDescription() + a.a("") + acName + a.a(""));
                sb.append(indent + javaName + a.a(""));
                sb.append(a.a(""));
                sb.append(a.a("") + action.getType().getDescription() + a.a(""));
                sb.append(a.a("") + action.getMoment() + a.a(""));
                sb.append(actionName + a.a(""));
                sb.append(a.a(""));
            }

            sb.append(indent + componentName + a.a("") + acName + a.a("") + javaName + a.a(""));
        }

        return sb;
    }

    public void addFile(String javaFile, String classFile) {
        generatedFiles.add(new ClassCode(javaFile, classFile));
    }
}
