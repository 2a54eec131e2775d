package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wfr.util.WFRConfig;

/**
 * A report is chosen and made by WFRReportFactory from the system's embedded reports folder.
 * The index file's name is hidden (the folder itself is read), so the report gets no name;
 * the type prefixes are hidden (empty), so every content becomes a WFRMakerReport.
 */
public class WFRReportFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void embeddedReportIsMadeAsAMakerReport() throws Exception {
		File dir = tmp.newFolder("ABC");
		String jrxml = "<jasperReport name=\"r\"/>";
		Files.write(new File(dir, "7").toPath(), jrxml.getBytes("UTF-8"));
		WFRConfig.setContext(tmp.getRoot().getAbsolutePath());
		try {
			WFRReport report = WFRReportFactory.getInstance(new UnloadedTestSystem("ABC"), "7", null);
			assertTrue(report instanceof WFRMakerReport);
			assertEquals("7", report.getID());
			assertNull(report.getName());
			assertEquals(jrxml, report.content.toString());
		} finally {
			WFRConfig.setContext((String) null);
		}
	}
}
