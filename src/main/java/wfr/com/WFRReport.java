package wfr.com;

import java.io.Serializable;

/**
 * Relatório de um sistema: o conteúdo lido do banco ou da pasta de relatórios embutidos, com seu código e nome.
 * As subclasses tratam cada formato de relatório.
 *
 * A report of a system: its content (read from the database or from the embedded reports folder), code and name.
 * Subclasses handle each report format.
 */
public class WFRReport implements Serializable {

	private static final long serialVersionUID = 1L;

	protected WFRSystem system;
	protected StringBuffer content;
	protected String id;
	protected String name;

	public WFRReport(WFRSystem system, StringBuffer content) throws Exception {
		this.system = system;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getID() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
