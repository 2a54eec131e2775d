// Stand-in for the fingerprint reader (the device behind the native library that Hamster calls):
// a "reader" whose glass is a folder, so that the capture code runs on a machine with no reader.
// Chosen by the system property wfr.biometry.driver=wfr.util.biometry.fingerprint.standin.FolderReader
// (read by HTMLDigitalCapture); the folder is the system property wfr.reader.dir
// (default: <java.io.tmpdir>/wfr-reader).
// A finger is "placed" by putting an image file named "finger" in the folder; a file named "cancel"
// is the user pressing cancel. Each is taken away when read. The template is the SHA-256 of the
// image, in Base64 (the same image gives the same template). Errors carry the reader's return code
// as Hamster's do: 513 (user cancel) and 515 (capture timeout).
package wfr.util.biometry.fingerprint.standin;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;

import wfr.util.biometry.Driver;

public class FolderReader extends Driver {

	private static final int USER_CANCEL = 513;
	private static final int CAPTURE_TIMEOUT = 515;
	private static final long POLL = 50;

	private String lastFIRText = "";
	private String lastFIRImage = "";

	public static File folder() {
		return new File(System.getProperty("wfr.reader.dir",
				new File(System.getProperty("java.io.tmpdir"), "wfr-reader").getPath()));
	}

	@Override
	public boolean capture(int fingerType, int timeout) throws BiometricDriverError {
		File dir = folder();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new BiometricDriverError("reader folder not available: " + dir);
		}
		File finger = new File(dir, "finger");
		File cancel = new File(dir, "cancel");
		long end = System.currentTimeMillis() + timeout;
		try {
			// a timeout of 0 (or -1, as Hamster passes it on) means wait without limit
			while (timeout <= 0 || System.currentTimeMillis() < end) {
				if (cancel.exists()) {
					cancel.delete();
					throw new BiometricDriverError(String.valueOf(USER_CANCEL));
				}
				if (finger.exists()) {
					byte[] image = Files.readAllBytes(finger.toPath());
					finger.delete();
					lastFIRImage = new String(image, "ISO-8859-1");
					lastFIRText = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(image));
					return true;
				}
				Thread.sleep(POLL);
			}
		} catch (BiometricDriverError e) {
			throw e;
		} catch (Exception e) {
			throw new BiometricDriverError(e.toString());
		}
		throw new BiometricDriverError(String.valueOf(CAPTURE_TIMEOUT));
	}

	@Override
	public String getLastFIRText() {
		return lastFIRText;
	}

	@Override
	public String getLastFIRImage() {
		return lastFIRImage;
	}
}
