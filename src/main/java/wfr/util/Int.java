package wfr.util;

/** A mutable int, passed where a method gives a number back through its argument. */
public class Int {

	private int value;

	public Int(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

}
