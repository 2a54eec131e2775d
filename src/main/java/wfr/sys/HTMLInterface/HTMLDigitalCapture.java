package wfr.sys.HTMLInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wfr.util.biometry.Driver;
import wfr.util.biometry.fingerprint.nitgen.Hamster;

/**
 * Captures a fingerprint for {@link HTMLDigitalCaptureApplet} through a biometric
 * {@link Driver}: it returns the template, keeps the image in a file and gives it as Base64.
 * <p>
 * The driver is {@link Hamster} (the reader's native library); the system property
 * {@value #DRIVER_PROPERTY} names another {@link Driver} class to use instead.
 * A driver error carrying the reader's cancel or timeout code ends in
 * {@link DigitalCaptureCancelException} or {@link DigitalCaptureTimeoutException}; the
 * message of each error is the one given with {@link #addError}.
 */
public class HTMLDigitalCapture {

	public static final String DRIVER_PROPERTY = "wfr.biometry.driver";

	/** return codes of the reader (NBioAPI) that end a capture */
	private static final int USER_CANCEL = 513;
	private static final int CAPTURE_TIMEOUT = 515;

	private static final Pattern CODE = Pattern.compile("\\d+");

	public enum DigitalCaptureErrors {
		USER_CANCELLED_PROCESS("userCancelledProcess"),
		WAIT_TIME_IS_OVER("waitTimeIsOver"),
		TRYING_SAVE_IMAGE("tryingSaveImage"),
		FINGERPRINT_CATCH_FAILED("fingerprintCatchFailed"),
		DEVICE_INIT_FAILED("deviceInitFailed");

		private final String value;

		private DigitalCaptureErrors(String value) {
			this.value = value;
		}

		/** the name of the page parameter that gives the error's message */
		public String getValue() {
			return value;
		}
	}

	public static class DigitalCaptureTimeoutException extends Exception {
		private static final long serialVersionUID = 1L;

		public DigitalCaptureTimeoutException(String message) {
			super(message);
		}
	}

	public static class DigitalCaptureCancelException extends Exception {
		private static final long serialVersionUID = 1L;

		public DigitalCaptureCancelException(String message) {
			super(message);
		}
	}

	private final Map<DigitalCaptureErrors, String> errors = new EnumMap<DigitalCaptureErrors, String>(
			DigitalCaptureErrors.class);
	private final String libraryDir;
	private String skinFileName;
	private String lastImg = "";
	private String lastImgBase64 = "";

	/**
	 * @param libraryDir
	 *            the folder the reader's native library was extracted to
	 */
	public HTMLDigitalCapture(String libraryDir) {
		this.libraryDir = libraryDir;
	}

	/** the language skin of the reader's capture window */
	public void setSkinFileName(String skinFileName) {
		this.skinFileName = skinFileName;
	}

	public void addError(DigitalCaptureErrors error, String message) {
		errors.put(error, message);
	}

	/**
	 * Captures a fingerprint.
	 * 
	 * @param fingerType
	 *            1 to enroll, another value to check
	 * @param timeout
	 *            milliseconds to wait for the finger (0 waits without limit)
	 * @return the template, as text
	 */
	public String capture(int fingerType, int timeout) throws Exception {
		Driver driver = createDriver();
		try {
			if (!driver.capture(fingerType, timeout)) {
				throw new Exception(errors.get(DigitalCaptureErrors.FINGERPRINT_CATCH_FAILED));
			}
		} catch (Driver.BiometricDriverError e) {
			int code = code(e.getMessage());
			if (code == CAPTURE_TIMEOUT) {
				throw new DigitalCaptureTimeoutException(errors.get(DigitalCaptureErrors.WAIT_TIME_IS_OVER));
			}
			if (code == USER_CANCEL) {
				throw new DigitalCaptureCancelException(errors.get(DigitalCaptureErrors.USER_CANCELLED_PROCESS));
			}
			throw new Exception(errors.get(DigitalCaptureErrors.FINGERPRINT_CATCH_FAILED), e);
		} catch (LinkageError e) {
			// the reader's native library could not be loaded
			throw new Exception(errors.get(DigitalCaptureErrors.DEVICE_INIT_FAILED), e);
		}
		saveImage(driver.getLastFIRImage());
		return driver.getLastFIRText();
	}

	/** the file that holds the image of the last capture ("" when the driver gave none) */
	public String getLastImg() {
		return lastImg;
	}

	/** the image of the last capture in Base64, in lines of 76 characters ("\n" between lines) */
	public String getLastImgBase64() {
		return lastImgBase64;
	}

	private Driver createDriver() throws Exception {
		if (libraryDir != null) {
			System.setProperty("jna.library.path", libraryDir);
		}
		String driverClass = System.getProperty(DRIVER_PROPERTY);
		if (driverClass == null || driverClass.trim().length() == 0) {
			return new Hamster();
		}
		return (Driver) Class.forName(driverClass.trim()).newInstance();
	}

	private static int code(String message) {
		if (message != null) {
			Matcher m = CODE.matcher(message);
			if (m.find()) {
				return Integer.parseInt(m.group());
			}
		}
		return -1;
	}

	/** the driver gives the image as text, one character a byte */
	private void saveImage(String image) throws Exception {
		lastImg = "";
		lastImgBase64 = "";
		if (image == null || image.length() == 0) {
			return;
		}
		byte[] bytes = image.getBytes("ISO-8859-1");
		try {
			File f = File.createTempFile("digital", ".img");
			OutputStream out = new FileOutputStream(f);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			lastImg = f.getAbsolutePath();
		} catch (Exception e) {
			throw new Exception(errors.get(DigitalCaptureErrors.TRYING_SAVE_IMAGE), e);
		}
		lastImgBase64 = Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(bytes);
	}
}
