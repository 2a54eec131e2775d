package wfr.code;

import java.util.Iterator;

import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;

/**
 * Top of the code generators: writes the system class that WFRSystem.getInstance loads
 * instead of reading the metadata, runs a FormCodeGenerator per form (each runs its
 * component generators), collects every written file and compiles them all once.
 * 
 * The class is named after the system's real code in upper case, in the package the caller
 * gives (the one WFRSystem.getInstance looks in for the system's code). Its template,
 * SystemCode.template, is read from the template folder (CodeGenerator.getTemplatePath()).
 */
public class SystemCodeGenerator extends CodeGenerator
{
	private WFRSystem sys;

	@Override
	protected void finalize() throws Exception
	{
	}

	public SystemCodeGenerator(WFRSystem sys, DBConnection db, String packageName) throws WFRException
	{
		super(db, packageName, sys.getRealCode().toUpperCase());
		this.sys = sys;
		this.fileTemplate = "SystemCode.template";
		// a file left from an earlier generation would move the class to another name
		this.cleanPath = true;
	}

	@Override
	public void start(boolean compile, boolean generateReports, boolean generateAllRules) throws Exception
	{
		if (progress != null)
		{
			progress.showProgressBar(ExceptionMessage.INFO_PREPARING_GENERATION);
		}

		try
		{
			super.start(compile, generateReports, generateAllRules);
			setPercent(100);
		}
		finally
		{
			if (progress != null)
			{
				progress.closeProgressBar();
			}
		}
	}

	@Override
	public void generate() throws Exception
	{
		StringBuilder sbForms = new StringBuilder();
		StringBuilder sbLoadForms = new StringBuilder();
		String systemComponentForm = null;

		int total = sys.getForms().size();
		int done = 0;

		for (Iterator<WFRForm> it = sys.getForms().values().iterator(); it.hasNext();)
		{
			WFRForm form = it.next();

			FormCodeGenerator formCodeGenerator = new FormCodeGenerator(this, db, form);
			formCodeGenerator.start(compileFile, generateReports, generateAllRules);

			String code = "\"" + form.getCodeStr() + "\"";
			sbForms.append(IDENT2).append("forms.add(getForm(").append(code).append(", db));\n");
			sbLoadForms.append(IDENT2).append("if (code.equals(").append(code).append(")) {\n");
			sbLoadForms.append(IDENT3).append("return new ").append(formCodeGenerator.getFullClassName()).append("(this, db);\n");
			sbLoadForms.append(IDENT2).append("}\n");

			if (formCodeGenerator.getSystemComponentGenerator() != null)
			{
				systemComponentForm = form.getCodeStr();
			}

			done++;
			setPercent(done * 80 / total);
		}

		setLiteralField("SYSTEM_FORMS", sbForms);
		setLiteralField("SYSTEM_LOAD_FORMS", sbLoadForms);
		setField("SYSTEM_COMPONENT_FORM", systemComponentForm);
	}
}
