/*
 * Mutable serializable category holding a code, a description and a link to a parent category, so
 * categories can chain upward.
 */
package wfr.rules;

import java.io.Serializable;

public class FlowMethodCategory implements Serializable {
	
	private static final long serialVersionUID = -2692991514629464699L;

	private Long code;
	
	private String description;
	
	/**
	 * Serializing a category also writes every parent in its chain, which ends at a null parent.
	 */
	private FlowMethodCategory parent;

	public Long getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public void setCode(Long code) {
		this.code = code;
	}

	public void setParent(FlowMethodCategory parent) {
		this.parent = parent;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public FlowMethodCategory getParent() {
		return parent;
	}

}
