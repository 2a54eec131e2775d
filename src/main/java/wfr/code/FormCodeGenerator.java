/*
 * Generates the code for one form. The constructor derives the class name and package from the
 * form description, and generate() fills the template fields in a fixed order: form code, system
 * class, descriptions, properties, components, then actions. Any file produced while generating is
 * registered with the system generator, so one system-level list collects the output of every
 * form. Component generation creates and starts one ComponentCodeGenerator per component. It also
 * remembers the generator of the 'S' component for callers of getSystemComponentGenerator.
 */
package wfr.code;

import java.util.Iterator;
import java.util.List;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.WFRException;

public class FormCodeGenerator extends CodeGenerator
{
	/**
	 * Null until generate() has run. It is also null if the form has no 'S' component, and if
	 * there are several it holds the last one iterated.
	 */
	private ComponentCodeGenerator systemComponentGenerator;
	private WFRSystem sys;
	private SystemCodeGenerator systemCodeGenerator;
	private WFRForm form;
	private String name;

	@Override
	protected void finalize() throws Exception
	{
	}

	public FormCodeGenerator(SystemCodeGenerator systemGenerator, DBConnection db, WFRForm form) throws WFRException
	{
		systemCodeGenerator = systemGenerator;

		cancelCompileOperation = true;
		this.fileTemplate = "";
		this.form = form;
		sys = form.getSystem();

		// The same createName(description) result is used twice: as the class name and,
		// lowercased, as the package segment passed to create.
		name = createName(form.getDescription()) + a.a("");
		create(db,systemGenerator.getPackageName() + a.a("") + createName(form.getDescription()).toLowerCase(),name);
	}

	public ComponentCodeGenerator getSystemComponentGenerator()
	{
		return systemComponentGenerator;
	}
	
	/**
	 * Delegates to the system generator, so file lists are not kept per form.
	 */
	@Override
	public void addFiles(List<ClassCode> classes)
	{
		systemCodeGenerator.addFiles(classes);	
	}

	@Override
	public void generate() throws Exception
	{
		setField(a.a(""),form.getCode());
		setLiteralField(a.a(""),systemCodeGenerator.getFullClassName());
		setLiteralField(a.a(""),sys.getDescription());
		setLiteralField(a.a(""),form.getDescription());

		// These run after the template fields above are set, each filling further fields of its
		// own.
		generateProperties();
		generateComponents();
		generateActions();
	}

	@Override
	public void addFile(String javaFile, String classFile)
	{
		systemCodeGenerator.addFile(javaFile, classFile);
	}

	/**
	 * Loads the template metadata into the form properties before they are rendered or saved, so
	 * both branches below see it.
	 */
	private void generateProperties() throws Exception
	{
		// Load the webrun.xml template from the code template
		
		form.getFormProperties().getMetadata().load(template_path + a.a(""));
		
		// Webrun properties file
        if("".equalsIgnoreCase(super.properties.getString(a.a(""))))
        {
			// The property read here picks the format: this branch writes a separate properties
			// file and embeds its rendering, while the else branch embeds generated properties
			// text only.
			setLiteralField(a.a(""), generateWebrunXMLProperties(form.getFormProperties(),a.a(""),
						"    ", true));
			// Saved the file in the code src dir
			form.getFormProperties().save(src_path + className + a.a(""));

			if (compileFile)
			{
				// Saved the file in the code classes dir
				form.getFormProperties().save(class_path + className + a.a(""));
			}
        }
        else
        {
	        setLiteralField(a.a(""), generateWebrunProperties(form.getFormProperties(),a.a(""),
	                    "    ", true));
        }
        
	}

	private void generateComponents() throws Exception
	{
		StringBuffer sbComponents = new StringBuffer();
		Iterator<WFRComponent> itr = form.getComponents().values().iterator();

		while(itr.hasNext())
		{
			WFRComponent component = itr.next();

			// 'Z' components get no generator of their own
			if(component.getType() == 'Z') continue;

			ComponentCodeGenerator componentCodeGenerator = new ComponentCodeGenerator(this, db, component);

			// Each component generator runs with this generator's compile, report and rule flags,
			// so its class name is available when it is appended below.
			componentCodeGenerator.start(compileFile,generateReports,generateAllRules);

			sbComponents.append(a.a(""));

			// Falls back to the component name when the description is empty.
			if(component.getDescription().length() > 0)
				sbComponents.append(component.getDescription());
			else
				sbComponents.append(component.getName());

			sbComponents.append(a.a(""));

			sbComponents.append(a.a("") + componentCodeGenerator.getClassName() + a.a(""));

			// A later 'S' component replaces an earlier one.
			if(component.getType() == 'S')
				systemComponentGenerator = componentCodeGenerator;
		}

		setLiteralField(a.a(""), sbComponents.toString());
	}

	private void generateActions() throws Exception
	{
		// One branch generates the actions as separate output and references this class by name,
		// while the other embeds the generated action text directly.
		if("".equalsIgnoreCase(properties.getString(a.a(""))))
		{
			generateActions(form.getAllActions());
			setLiteralField(a.a(""),a.a("") + className + a.a(""));
		}
		else
		{
			setLiteralField(a.a(""),generateActions(form.getAllActions(),a.a(""),"    ",false));
		}
	}
}
