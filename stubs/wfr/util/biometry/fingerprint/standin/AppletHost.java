// Stand-in for the browser plug-in that hosted applets (no browser has it any more): it does the
// host's part for HTMLDigitalCaptureApplet - creates the applet, hands it the page's parameters
// (given here as name=value arguments) and its code base, then calls init() and start().
// The fingerprint reader is the folder stand-in (FolderReader) unless -Dwfr.biometry.driver names
// another driver; put the finger image, as a file named "finger", in its folder (printed at start).
// Run with -Djava.awt.headless=false (an applet cannot be created headless):
//   java -Djava.awt.headless=false -cp <classes:jars> wfr.util.biometry.fingerprint.standin.AppletHost [name=value ...]
package wfr.util.biometry.fingerprint.standin;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import wfr.sys.HTMLInterface.HTMLDigitalCapture;
import wfr.sys.HTMLInterface.HTMLDigitalCaptureApplet;

public class AppletHost {

	public static void main(String[] args) throws Exception {
		final Map<String, String> params = new HashMap<String, String>();
		for (String arg : args) {
			int i = arg.indexOf('=');
			params.put(arg.substring(0, i), arg.substring(i + 1));
		}
		if (System.getProperty(HTMLDigitalCapture.DRIVER_PROPERTY) == null) {
			System.setProperty(HTMLDigitalCapture.DRIVER_PROPERTY, FolderReader.class.getName());
		}
		System.out.println("reader folder: " + FolderReader.folder().getAbsolutePath());
		final URL base = new File(".").getAbsoluteFile().toURI().toURL();
		HTMLDigitalCaptureApplet applet = new HTMLDigitalCaptureApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return base;
			}

			public URL getCodeBase() {
				return base;
			}

			public String getParameter(String name) {
				return params.get(name);
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
		applet.init();
		applet.start();
		System.out.println("applet init() and start() returned");
	}
}
