package wfr.rules;

/**
 * Counterpart of {@link WebServiceExporter}, kept by each {@link WFRRuleManager}
 * (<code>getWebServiceImporter()</code>). Nothing in the application asks it for anything yet.
 */
public class WebServiceImporter {

	public WebServiceImporter() {
	}
}
