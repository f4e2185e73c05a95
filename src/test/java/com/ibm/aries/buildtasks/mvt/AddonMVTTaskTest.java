/*
 * Runs AddonMVTTask inside a bare Ant project against license files in a temporary install folder,
 * then reads the JUnit XML it writes. One test checks the suite name, the totals and each per-file
 * case; the other checks that leaving out the license count fails the build with a fixed message.
 */
package com.ibm.aries.buildtasks.mvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AddonMVTTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds two license files and notes.txt, then points the task at them through licenseDir.
	 * LI_en carries the name and number from mvt.properties and LI_de carries neither; the license
	 * count is left to each test.
	 */
	private AddonMVTTask newTask(File report) throws Exception {
		File licenses = tmp.newFolder("inst", "lafiles", "addonA");
		write(new File(licenses, "LI_en"), "Program Name: Addon A\nProgram Number: 5724-X11\n");
		write(new File(licenses, "LI_de"), "Programmname: Anderes\n");
		write(new File(licenses, "notes.txt"), "not a license\n");
		File mvtFile = new File(tmp.newFolder("addonA"), "mvt.properties");
		write(mvtFile, "programName=Addon A\nprogramNumber=5724-X11\nlicenseDir=addonA\n");

		Project project = new Project();
		project.init();
		AddonMVTTask task = new AddonMVTTask();
		task.setProject(project);
		task.setInstallDir(new File(tmp.getRoot(), "inst"));
		task.setMvtFile(mvtFile);
		task.setJunitResult(report);
		return task;
	}

	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void reportsCountAndEachLicenseFile() throws Exception {
		File report = new File(tmp.getRoot(), "mvt.xml");
		AddonMVTTask task = newTask(report);
		task.setLicenseCount(3);
		task.execute();

		String xml = new String(Files.readAllBytes(report.toPath()), "UTF-8");
		// Five cases follow from the expected text: the count check, plus a name case and a number
		// case for each of LI_en and LI_de. The count case and both LI_de cases fail, so failures
		// is 3, and notes.txt gets no case.
		assertTrue(xml, xml.contains("<testsuites tests=\"5\" failures=\"3\" errors=\"0\">"));
		assertTrue(xml, xml.contains("<testsuite name=\"mvt.addonA\""));
		assertTrue(xml, xml.contains("<failure message=\"Expected 3 license files, but only found 2\">"
				+ "<![CDATA[Expected 3 license files, but only found 2]]></failure>"));
		assertTrue(xml, xml.contains("name=\"LI_de-productName-1\" time=\"0\"><failure message=\"Expected to find Addon A in LI_de-productName\""));
		assertTrue(xml, xml.contains("name=\"LI_de-productNumber\" time=\"0\"><failure message=\"Expected to find 5724-X11 in license LI_de\""));
		assertTrue(xml, xml.contains("name=\"LI_en-productName-1\" time=\"0\"></testcase>"));
		assertTrue(xml, xml.contains("name=\"LI_en-productNumber\" time=\"0\"></testcase>"));
	}

	@Test
	public void missingLicenseCountFailsTheBuild() throws Exception {
		File report = new File(tmp.getRoot(), "mvt.xml");
		try {
			newTask(report).execute();
			fail("expected a BuildException");
		} catch (BuildException e) {
			assertEquals("The licenseCount was not provided", e.getMessage());
		}
		// The missing count stops the task before any report is written.
		assertTrue(!report.exists());
	}
}
