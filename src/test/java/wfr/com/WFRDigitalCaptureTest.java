package wfr.com;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import wfr.util.biometry.fingerprint.standin.FingerprintServer;

public class WFRDigitalCaptureTest {

	@Test
	public void addAndQueryDoNotReachTheServerWhileTheUrlTextsAreHidden() throws Exception {
		FingerprintServer server = new FingerprintServer(0);
		try {
			WFRDigitalCapture capture = new WFRDigitalCapture("127.0.0.1", server.getPort());
			// the URL is "" + host + "" + port + "" + "" + template: no scheme, so no request is made
			assertEquals(-1, capture.add("TEMPLATE"));
			assertEquals(-2, capture.query("TEMPLATE"));
			assertEquals(0, server.size());
		} finally {
			server.stop();
		}
	}
}
