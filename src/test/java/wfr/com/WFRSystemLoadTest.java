package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wfr.sys.WFRLoader;
import wfr.util.WFRConfig;

/**
 * Loading a system from a .wfre file. With the hidden strings empty it cannot get far:
 * the loader stops at the settings folder (WFRConfig.configDir asks for a hidden system property),
 * the descriptor itself at its decryption (Functions.fileDescrypt XORs with an empty key),
 * and the serial check refuses an unregistered system.
 */
public class WFRSystemLoadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void assertStopsIn(Throwable e, String className, String method) {
		for (StackTraceElement el : e.getStackTrace()) {
			if (el.getClassName().equals(className) && el.getMethodName().equals(method)) {
				return;
			}
		}
		fail("expected the stop in " + className + "." + method + ", got " + e);
	}

	private File writeWfre() throws Exception {
		File f = tmp.newFile("ABC.wfre");
		Files.write(f.toPath(), "<wfre><system code=\"ABC\" dbtype=\"H2\"/></wfre>".getBytes("UTF-8"));
		return f;
	}

	@Test
	public void loaderStopsAtTheHiddenSettingsKey() throws Exception {
		writeWfre();
		WFRConfig.setContext(tmp.getRoot().getAbsolutePath());
		try {
			WFRLoader.getWFR("ABC").getSystem();
			fail("a system was loaded");
		} catch (IllegalArgumentException e) {
			assertEquals("key can't be empty", e.getMessage());
			assertStopsIn(e, "wfr.util.WFRConfig", "configDir");
		} finally {
			WFRConfig.setContext((String) null);
		}
	}

	@Test
	public void systemFromItsFileStopsAtTheDecryption() throws Exception {
		File f = writeWfre();
		try {
			WFRSystem.getInstance(new WFREFile(f));
			fail("a system was loaded");
		} catch (ArrayIndexOutOfBoundsException e) {
			assertStopsIn(e, "wfr.util.Functions", "fileDescrypt");
		}
	}

	@Test
	public void serialCheckRefusesAnUnregisteredSystem() throws Exception {
		UnloadedTestSystem sys = new UnloadedTestSystem("ABC");
		sys.entityName = "ACME";
		sys.check = "ABCDEFGHIJKLMNOPQRSTUVWXY";
		try {
			sys.checkSerial((wfr.database.DBConnection) null);
			fail("the serial check let an unregistered system pass");
		} catch (StringIndexOutOfBoundsException e) {
			assertStopsIn(e, "wfr.com.WFRSerial", "setNomeEntidade");
		}
	}

	@Test
	public void olderVersionWithAHigherMinorPartIsCompatible() throws Exception {
		// the separator is hidden (empty): each digit is a part
		new UnloadedTestSystem("ABC").checkAPIVersion("25", "17");
	}
}
