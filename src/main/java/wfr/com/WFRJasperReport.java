package wfr.com;

import java.io.ByteArrayInputStream;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;

import wfr.util.Settings;

/**
 * Relatório JasperReports: o conteúdo (o modelo JRXML) é compilado ao criar o relatório.
 *
 * A JasperReports report: its content (the JRXML design) is compiled when the report is made.
 */
public class WFRJasperReport extends WFRReport {

	private static final long serialVersionUID = 1L;

	protected JasperReport jasperReport;

	public WFRJasperReport(WFRSystem system, StringBuffer content) throws Exception {
		super(system, content);
		jasperReport = JasperCompileManager.compileReport(new ByteArrayInputStream(content.toString().getBytes(Settings.CHARSET)));
	}
}
