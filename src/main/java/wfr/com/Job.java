/*
 * Serializable value holder for one scheduled job: its database id, the name of the rule to run
 * and its list of parameter lines, which FlowJobController fills from each query row before
 * handing it to a FlowJob.
 */
package wfr.com;

import java.io.Serializable;
import java.util.List;

public class Job implements Serializable {

	private static final long serialVersionUID = 3914775896044682611L;
	private Long id;
	private String ruleName;
	private List<String> parameters;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public List<String> getParameters() {
		return parameters;
	}

	public void setParameters(List<String> parameters) {
		this.parameters = parameters;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public String getRuleName() {
		return ruleName;
	}
}
