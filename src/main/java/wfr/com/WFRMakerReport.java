package wfr.com;

/**
 * Relatório no formato do gerador de relatórios do sistema; o conteúdo é guardado como lido e exibido pelo gerador.
 *
 * A report in the system's report-maker format; the content is kept as read and shown by the report maker.
 */
public class WFRMakerReport extends WFRReport {

	private static final long serialVersionUID = 1L;

	public WFRMakerReport(WFRSystem system, StringBuffer content) throws Exception {
		super(system, content);
	}
}
