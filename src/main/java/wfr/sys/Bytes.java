package wfr.sys;

import java.io.Serializable;

/**
 * Bytes of a binary field, kept by BinaryData.
 */
public class Bytes implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] bytes;

	public Bytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
