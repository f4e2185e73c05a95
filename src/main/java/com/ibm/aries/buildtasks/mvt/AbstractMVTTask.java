/*
 * Base for Ant tasks that check an installation's license files and record each check as a JUnit
 * test case. Ant fills the protected fields through the setters, and subclasses supply validate
 * and execute. readFully loads a file as lines, and checkStrings turns each expected substring
 * into a passing or failing case added to a suite. createTestCase stamps every case with the
 * shared static edition as its classname.
 */
package com.ibm.aries.buildtasks.mvt;

import com.ibm.aries.buildtasks.junit.TestCase;
import com.ibm.aries.buildtasks.junit.TestSuite;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public abstract class AbstractMVTTask extends Task {

	protected File mvtFile;
	/**
	 * -1 marks the count as unset; AddonMVTTask.validate rejects that value.
	 */
	protected int licenseCount = -1;
	protected String fileEncoding = "UTF-8";
	protected File junitFile;
	protected String testName;
	protected File installDir;
	protected static String edition;

	protected abstract void validate();

	/**
	 * Lines come back without terminators. A failure to open or read the file, or an unsupported
	 * encoding name, surfaces as an IOException and is rethrown as a BuildException, and the
	 * reader is closed in either case.
	 */
	protected static List<String> readFully(File f, String encoding) {
		List<String> lines = new ArrayList<String>();

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), encoding));
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException e) {
			throw new BuildException("Error reading file " + f.getPath(), e);
		} finally {
			close(reader);
		}

		return lines;
	}

	/**
	 * Close errors are swallowed so they cannot replace the lines already read or an exception
	 * already in flight.
	 */
	private static void close(BufferedReader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * @param mvtFile
	 *            the mvtFile to set
	 */
	public void setMvtFile(File mvtFile) {
		this.mvtFile = mvtFile;
	}

	/**
	 * @param licenseCount
	 *            the licenseCount to set
	 */
	public void setLicenseCount(int licenseCount) {
		this.licenseCount = licenseCount;
	}

	/**
	 * @param fileEncoding
	 *            the fileEncoding to set
	 */
	public void setFileEncoding(String fileEncoding) {
		this.fileEncoding = fileEncoding;
	}

	/**
	 * @param testName
	 *            the testName to set
	 */
	public void setTestName(String testName) {
		this.testName = testName;
	}

	public TestCase testLicenseCountIsCorrect(int actualLicenseCount, int expectedLicenseCount) {
		TestCase tc = createTestCase("licenseCount");
		// Replaces the edition classname that createTestCase set with testName.
		tc.setClassName(testName);
		if (actualLicenseCount != expectedLicenseCount)
			tc.setFailure("Expected " + expectedLicenseCount + " license files, but only found " + actualLicenseCount);

		return tc;
	}

	protected void checkStrings(String name, List<String> linesToCheckFor, TestSuite suite, File fileToCheck,
			String encoding) {

		if (fileToCheck.exists() && fileToCheck.isFile()) {
			List<String> lines = readFully(fileToCheck, encoding);
			checkStrings(name, linesToCheckFor, suite, lines);
		} else if (fileToCheck.exists()) {
			TestCase tc = createTestCase(name);
			tc.setFailure("The " + name + " file does not appear to be a file");
			suite.add(tc);
		} else {
			TestCase tc = createTestCase(name);
			tc.setFailure("The " + name + " file could not be found");
			suite.add(tc);
		}
	}

	/**
	 * Matching is by substring on any line. Cases are numbered from 1 in the order of
	 * linesToCheckFor, e.g. name "lic" with two expected strings gives "lic-1" and "lic-2". An
	 * empty linesToCheck fails every case.
	 */
	protected void checkStrings(String name, List<String> linesToCheckFor, TestSuite suite, List<String> linesToCheck) {
		int i = 1;
		for (String line : linesToCheckFor) {
			boolean found = false;
			for (String l : linesToCheck) {
				if (l.contains(line)) {
					found = true;
					break;
				}
			}

			TestCase tc = createTestCase(name + "-" + i++);
			if (!found) {
				tc.setFailure("Expected to find " + line + " in " + name);
			}
			suite.add(tc);
		}
	}

	/**
	 * @param junitFile
	 *            the junitFile to set
	 */
	public void setJunitResult(File junitFile) {
		this.junitFile = junitFile;
	}

	/**
	 * @param installDir
	 *            the installDir to set
	 */
	public void setInstallDir(File installDir) {
		this.installDir = installDir;
	}
	
	protected static TestCase createTestCase(String name) {
		TestCase tc = new TestCase();
		tc.setClassName(edition);
		tc.setName(name);
		return tc;
	}

}
