/*
 * Generates the class for one form component, deriving the class name from the component name and
 * reusing the form generator's package. generate fills the placeholders with component data,
 * actions and properties. Actions and properties go either to side files or inline, depending on a
 * configuration property. Files are forwarded to the form generator, which compiles them.
 */
package wfr.code;

import java.util.List;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.WFRException;
import wfr.rules.RulesFunctions;

public class ComponentCodeGenerator extends CodeGenerator {

    private WFRSystem sys;
    private WFRForm form;
    private WFRComponent com;
    private FormCodeGenerator formCodeGenerator;
    private String name;

    @Override
    protected void finalize() throws Exception {
    }

    private void generateActions() throws Exception {
        // When this property is empty, actions are written to a side file through the map overload
        // and the placeholder only names the class; otherwise the actions are rendered inline.
        if ("".equalsIgnoreCase(properties.getString(a.a("")))) {
            generateActions(com.getAllActions());
            setLiteralField(a.a(""), a.a("") + className + a.a(""));
        } else {
            setLiteralField(a.a(""), generateActions(com.getAllActions(), a.a(""), IDENT2, true));
        }
    }

    @Override
    public void generate() throws Exception {
        setField(a.a(""), com.getCode());
        setLiteralField("", String.valueOf(com.getType()));
        setLiteralField(a.a(""), sys.getDescription());
        setLiteralField(a.a(""), form.getDescription());
        setLiteralField(a.a(""), com.getCodeStr());
        // Falls back to the component name when its description is empty.
        setLiteralField(a.a(""), (com.getDescription().length() > 0 ? com.getDescription() : com.getName()));
        generateActions();

        generateComponentProperties();
    }

    private void generateComponentProperties() throws Exception {
        // The metadata is loaded before both branches because both rendering paths may read it.
        com.getComponentProperties().getMetadata().load(template_path + a.a(""));

        if ("".equalsIgnoreCase(properties.getString(a.a("")))) {

            setLiteralField(
                    a.a(""),
                    generateWebrunXMLProperties(com.getComponentProperties(), a.a(""), IDENT2, true));

            com.getComponentProperties().save(src_path + getClassName() + a.a(""));

            if (compileFile) {
                com.getComponentProperties().save(class_path + getClassName() + a.a(""));
            }
        } else {

            setLiteralField(a.a(""), generateWebrunProperties(com.getComponentProperties(), a.a(""), IDENT2, true));
        }
    }

    @Override
    public void addFile(String javaFile, String classFile) {
        formCodeGenerator.addFile(javaFile, classFile);
    }

    @Override
    public void addFiles(List<ClassCode> files) {
        formCodeGenerator.addFiles(files);
    }

    public WFRComponent getComponent() {
        return com;
    }

    public ComponentCodeGenerator(FormCodeGenerator formCodeGenerator, DBConnection db, WFRComponent component) throws WFRException {
        this.formCodeGenerator = formCodeGenerator;
        // Set after the implicit base constructor, so start here never compiles; the form
        // generator compiles the collected files instead.
        super.cancelCompileOperation = true;

        this.fileTemplate = "";

        this.form = component.getForm();
        this.sys = form.getSystem();
        this.com = component;

        name = RulesFunctions.translateAcentos(component.getName());
        // Capitalises the first character, so an empty component name throws
        // StringIndexOutOfBoundsException.
        name = name.substring(0, 1).toUpperCase() + name.substring(1);
        create(db, formCodeGenerator.getPackageName(), name);
    }
}
