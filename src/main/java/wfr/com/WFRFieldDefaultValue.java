package wfr.com;

import java.io.Serializable;

/**
 * Pair field-default value
 */

public class WFRFieldDefaultValue implements Serializable {

	private static final long serialVersionUID = -7307930508243479967L;
	
	private Object fieldValue;
	private String fieldName;
	

	/**
	 * Sets the field name
	 */

	public void setFieldName(String newFieldName) {
		fieldName = newFieldName;
	}
	
	/**
	 * Returns the field name
	 * 
	 @return the field name
	 */

	public String getFieldName() {
		return fieldName;
	}

	/**
	 * Returns the field value
	 * 
	 @return the field value
	 */
	
	public Object getFieldValue() {
		return fieldValue;
	}

	/**
	 * Sets the field value
	 */

	public void setFieldValue(Object newFieldValue) {
		this.fieldValue = newFieldValue;
	}

}
