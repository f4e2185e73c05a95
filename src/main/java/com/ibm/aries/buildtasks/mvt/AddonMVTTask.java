/*
 * Ant task that checks an add-on's license files against a properties file. execute validates the
 * settings, loads the properties, defaults testName, builds one suite with doCheck, and writes it
 * inside a TestSuites to junitFile. doCheck counts the non-hidden LI_ files under
 * installDir/lafiles/<licenseDir>. For each of those files it then tests that the program name and
 * the program number appear.
 */
package com.ibm.aries.buildtasks.mvt;

import com.ibm.aries.buildtasks.junit.JunitReportWriter;
import com.ibm.aries.buildtasks.junit.TestCase;
import com.ibm.aries.buildtasks.junit.TestSuite;
import com.ibm.aries.buildtasks.junit.TestSuites;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.BuildException;

public class AddonMVTTask extends AbstractMVTTask {

	@Override
	public void execute() {
		validate();
		try {
			AddonMVTFile file = new AddonMVTFile(mvtFile);

			if (testName == null || testName.isEmpty()) {
				// For mvtFile /x/addons/a.properties the default becomes "mvt.addons".
				testName = "mvt." + mvtFile.getParentFile().getName();
			}

			TestSuite suite = doCheck(file);

			TestSuites s = new TestSuites();
			s.add(suite);

			JunitReportWriter.persist(s, junitFile);

			return;

		} catch (IOException e) {
			throw new BuildException("IOException occurred", e);
		}
	}

	@Override
	protected void validate() {
		if (installDir == null)
			throw new BuildException("The installDir was not provided");
		if (!installDir.exists())
			throw new BuildException("The installDir does not exist: " + installDir);
		if (!installDir.isDirectory())
			throw new BuildException("The installDir was not a directory: " + installDir);
		
		if (mvtFile == null) {
			throw new BuildException("The mvtFile was not provided");
		}
		if (!mvtFile.exists()) {
			throw new BuildException("The mvtFile does not exist: " + mvtFile);
		}
		if (!mvtFile.isFile()) {
			throw new BuildException("The mvtFile was not a file: " + mvtFile);
		}
		
		if(licenseCount == -1) {
			throw new BuildException("The licenseCount was not provided");
		}
	}

	public TestSuite doCheck(AddonMVTFile file) {
		TestSuite suite = new TestSuite();

		suite.setName(testName);

		File lafiles = new File(installDir, "lafiles");
		File addonLicenseDir = new File(lafiles, file.getLicenseDir());

		File[] files = addonLicenseDir.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File candidate) {
				return !candidate.isHidden() && candidate.isFile() && candidate.getName().startsWith("LI_");
			}
		});
		// listFiles gives null when the path is not a directory or cannot be listed; an existing
		// empty directory yields an empty array, so the count test then reports 0.
		if(files == null) {
			throw new BuildException("There were no li files in the dir " + addonLicenseDir);
		}
		
		suite.add(testLicenseCountIsCorrect(files.length, licenseCount));
		
		for(File f : files) {
			List<String> lines = readFully(f, fileEncoding);
			checkStrings(f.getName() + "-productName", Arrays.asList(file.getProgramName()), suite, lines);
			// Only zero versus non-zero matters here. Unlike checkStrings, the case name carries
			// no numeric suffix, e.g. "LI_en-productNumber".
			int foundCount = 0;
			String number = file.getProgramNumber();
			for(String l : lines) {
				if(l.contains(number)) {
					foundCount ++;
				}
			}
			
			TestCase tc = createTestCase(f.getName() + "-productNumber");
			if(foundCount == 0) {
				tc.setFailure("Expected to find " + number + " in license " + f.getName());
			} 
			suite.add(tc);
		}
		
		return suite;
	}

}
