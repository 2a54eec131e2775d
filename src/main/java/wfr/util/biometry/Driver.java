/*
 * Declares the contract every biometric device driver implements: one blocking capture call,
 * reporting failures as BiometricDriverError, with the latest results read back as strings.
 */
package wfr.util.biometry;

/**
 * Base biometric device driver class
 */
public abstract class Driver {
	
	public static class BiometricDriverError extends Exception {
		private static final long serialVersionUID = 7608738164363771181L;

		public BiometricDriverError(String message) {
			super(message);
		}		
	}	

	public abstract boolean capture(int fingerType, int timeout) throws BiometricDriverError;
	
	public abstract String getLastFIRText();
	public abstract String getLastFIRImage();
}
