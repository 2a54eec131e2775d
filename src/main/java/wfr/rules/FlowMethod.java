/*
 * Holds one flow method as a mutable, serializable bean: names, a numeric code and type,
 * descriptive texts, three source strings, a parameter list and a link to a FlowMethodCategory.
 * Every field starts null and changes only through its setter. Nothing is validated or derived
 * here, so callers may fill the fields in any order.
 */
package wfr.rules;

import java.io.Serializable;
import java.util.List;

public class FlowMethod implements Serializable{
	
	/**
	 * A fixed serial version lets serialized instances still load after compatible field changes;
	 * changing the value makes previously serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = 2956791296062691057L;

	private String name;
	
	private String callName;
	
	/**
	 * Code and type are boxed, so an unset value stays null, and unboxing getCode or getType into
	 * a primitive then throws NullPointerException.
	 */
	private Long code;
	
	private Integer type;
	
	private String description;
	
	private String summary;
	
	private String compatibility;
	
	private String variantReturn;
	
	private String javaSource;
	
	private String javascriptSource;
	
	private String bdSource;
	
	/**
	 * Serialization writes the linked category along with this object; FlowMethodCategory is
	 * itself serializable, so this works.
	 */
	private FlowMethodCategory category;
	
	/**
	 * setParams keeps the caller's list and getParams returns that same list, so changes made
	 * through either reference show here; for serialization to succeed, the list's implementation
	 * must be serializable.
	 */
	private List<String> params;

	public void setCategory(FlowMethodCategory category) {
		this.category = category;
	}

	public String getName() {
		return name;
	}
	
	public String getCallName() {
		return callName;
	}

	public void setCode(Long code) {
		this.code = code;
	}

	public void setJavaSource(String javaSource) {
		this.javaSource = javaSource;
	}

	public Integer getType() {
		return type;
	}

	public void setBdSource(String bdSource) {
		this.bdSource = bdSource;
	}

	public void setParams(List<String> params) {
		this.params = params;
	}

	public String getBdSource() {
		return bdSource;
	}

	public String getDescription() {
		return description;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJavaSource() {
		return javaSource;
	}

	public String getJavascriptSource() {
		return javascriptSource;
	}

	public void setVariantReturn(String variantReturn) {
		this.variantReturn = variantReturn;
	}
	
	public void setCallName(String callName) {
		this.callName = callName;
	}

	public void setCompatibility(String compatibility) {
		this.compatibility = compatibility;
	}

	public String getCompatibility() {
		return compatibility;
	}

	public void setJavascriptSource(String javascriptSource) {
		this.javascriptSource = javascriptSource;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSummary() {
		return summary;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public FlowMethodCategory getCategory() {
		return category;
	}

	public String getVariantReturn() {
		return variantReturn;
	}

	public List<String> getParams() {
		return params;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getCode() {
		return code;
	}

}
