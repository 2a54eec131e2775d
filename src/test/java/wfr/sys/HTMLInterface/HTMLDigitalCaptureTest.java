/*
 * Runs HTMLDigitalCapture with FolderReader as its driver, picked through a system property,
 * reading from a temporary folder. The files placed in that folder decide the outcome the tests
 * expect. A 'finger' file gives its bytes as the image, a 'cancel' file ends the capture as
 * cancelled, and an empty folder runs into the timeout.
 */
package wfr.sys.HTMLInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wfr.sys.HTMLInterface.HTMLDigitalCapture.DigitalCaptureErrors;
import wfr.util.biometry.fingerprint.standin.FolderReader;

/** Captures as HTMLDigitalCaptureApplet does, with the reader stand-in (a folder). */
public class HTMLDigitalCaptureTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File reader;
	private HTMLDigitalCapture capture;

	@Before
	public void setUp() throws Exception {
		reader = tmp.newFolder("reader");
		// Both properties are process-wide; tearDown clears them so later tests do not pick up
		// this driver.
		System.setProperty("wfr.reader.dir", reader.getPath());
		System.setProperty(HTMLDigitalCapture.DRIVER_PROPERTY, FolderReader.class.getName());
		capture = new HTMLDigitalCapture(tmp.getRoot().getPath());
		// Each error gets the text 'message ' plus its value, so the exceptions' messages can be
		// matched exactly.
		for (DigitalCaptureErrors e : DigitalCaptureErrors.values()) {
			capture.addError(e, "message " + e.getValue());
		}
	}

	@After
	public void tearDown() {
		System.clearProperty("wfr.reader.dir");
		System.clearProperty(HTMLDigitalCapture.DRIVER_PROPERTY);
	}

	@Test
	public void captureGivesTemplateImageFileAndBase64() throws Exception {
		// These 300 bytes count 0 to 255 and wrap around. As MIME Base64 they make 400 characters,
		// which is long enough to break into lines.
		byte[] image = new byte[300];
		for (int i = 0; i < image.length; i++) {
			image[i] = (byte) i;
		}
		Files.write(new File(reader, "finger").toPath(), image);
		// Device 1 with a 5000 ms wait. The template must be non-empty, and the image is kept both
		// as a file and as MIME Base64.
		String template = capture.capture(1, 5000);
		assertTrue(template.length() > 0);
		assertArrayEquals(image, Files.readAllBytes(new File(capture.getLastImg()).toPath()));
		assertTrue(capture.getLastImgBase64().contains("\n"));
		assertArrayEquals(image, Base64.getMimeDecoder().decode(capture.getLastImgBase64()));
	}

	@Test
	public void timeoutAndCancelEndInTheirOwnExceptions() throws Exception {
		try {
			// With the folder still empty, a 200 ms wait ends in the timeout exception.
			capture.capture(1, 200);
			fail();
		} catch (HTMLDigitalCapture.DigitalCaptureTimeoutException e) {
			assertEquals("message waitTimeIsOver", e.getMessage());
		}
		new File(reader, "cancel").createNewFile();
		try {
			capture.capture(2, 5000);
			fail();
		} catch (HTMLDigitalCapture.DigitalCaptureCancelException e) {
			assertEquals("message userCancelledProcess", e.getMessage());
		}
	}
}
