/*
 * Loads a Java properties file once, in the constructor, and exposes its programName,
 * programNumber and licenseDir values; a key absent from the file yields null. The stream is
 * closed by try-with-resources, and open or read errors propagate to the caller.
 */
package com.ibm.aries.buildtasks.mvt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

class AddonMVTFile {

	private final String programName;
	
	private final String programNumber;
	
	private final String licenseDir;
	
	public AddonMVTFile(File file) throws FileNotFoundException, IOException {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			props.load(in);
		}
		
		programName = props.getProperty("programName");
		programNumber = props.getProperty("programNumber");
		licenseDir = props.getProperty("licenseDir");
		
	}

	public String getProgramName() {
		return programName;
	}

	public String getProgramNumber() {
		return programNumber;
	}

	/**
	 * @return the licenseDir
	 */
	public String getLicenseDir() {
		return licenseDir;
	}
	
	
}
