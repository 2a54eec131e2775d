package wfr.rules;

/**
 * Counterpart of {@link WebServiceExporter}, kept by each {@link WFRRuleManager}
 * (<code>getWebServiceImporter()</code>).
 */
public class WebServiceImporter {

	public WebServiceImporter() {
	}
}
