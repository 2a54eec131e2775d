/*
 * Holds one diagnostic check: a key naming it, a result value, an observation text and an error
 * flag. Equality and hashing use only the key.
 */
package wfr.web.test;

import java.io.Serializable;

import wfr.util.Functions;

public class AutoTest implements Serializable
{
	public boolean isError() {
		return error;
	}
	
	public boolean equals(Object o)
	{
		if(o == null || !(o instanceof AutoTest)) return false;
		AutoTest u = (AutoTest) o;
		// Two null keys count as equal, which matches hashCode returning 0 for a null key.
		if(key == null) return u.getKey() == null;
		if(u.getKey() == null) return false;
		return key.equals(u.getKey());
	}

	public int hashCode()
	{
		return key == null ? 0 : key.hashCode();
	}
	
	private static final long serialVersionUID = 7807509564978422268L;
	private String key;

	public String getKey() {
		return key;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getValue() {
		return value;
	}

	public void setObs(String obs) {
		this.obs = obs;
	}

	public AutoTest(String key) {
		super();
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * The stored observation is returned only after conversion by Functions.stringToJs.
	 */
	public String getObs() {
		return Functions.stringToJs(obs);
	}

	/**
	 * The label becomes the key, so two tests with the same label are equal.
	 */
	public AutoTest(String label, String obs) {
		this(label);
		this.obs = obs;
	}

	private String value;
	private String obs;
	private boolean error;
	
}
