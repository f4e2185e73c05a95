/*
 * Checks JunitReportWriter.persist with hand-built TestSuites. A report whose only suite has no
 * cases leaves no file. A report with one failing case is written with its failure text inside
 * CDATA, and no descriptor is left open on the file.
 */
package com.ibm.aries.buildtasks.junit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JunitReportWriterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void zeroTestsWritesNoFile() {
		TestSuites suites = new TestSuites();
		TestSuite empty = new TestSuite();
		empty.setName("empty");
		suites.add(empty);
		File report = new File(tmp.getRoot(), "report.xml");
		JunitReportWriter.persist(suites, report);
		assertFalse(report.exists());
	}

	@Test
	public void reportIsWrittenAndItsFileClosed() throws Exception {
		TestCase failed = new TestCase();
		failed.setName("t");
		failed.setFailure("a < b");
		TestSuite suite = new TestSuite();
		suite.setName("s");
		suite.add(failed);
		TestSuites suites = new TestSuites();
		suites.add(suite);
		File report = new File(tmp.getRoot(), "report.xml");
		JunitReportWriter.persist(suites, report);
		String xml = new String(Files.readAllBytes(report.toPath()), "UTF-8");
		// The '<' in the failure text is expected as &lt; even inside the CDATA section.
		assertTrue(xml, xml.contains("<![CDATA[a &lt; b]]></failure></testcase></testsuite></testsuites>"));
		// no file descriptor of this process is left open on the report
		for (File fd : new File("/proc/self/fd").listFiles()) {
			// Each /proc/self/fd entry is a link to an open file, which is a Linux layout; a
			// descriptor closed between listing and reading throws IOException and is ignored.
			try {
				assertFalse(Files.readSymbolicLink(fd.toPath()).equals(report.getCanonicalFile().toPath()));
			} catch (IOException closedMeanwhile) {
			}
		}
	}
}
