package com.ibm.aries.buildtasks.junit;

import static org.junit.Assert.assertFalse;

import java.io.File;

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
}
