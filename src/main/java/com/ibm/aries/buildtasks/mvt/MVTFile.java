package com.ibm.aries.buildtasks.mvt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MVTFile {
	
	public static class ProductNames {
		private final List<String> programNames = new ArrayList<String>();
		private final List<String> programNumbers = new ArrayList<String>();
		
		/**
		 * Names and numbers are kept in parallel lists, so position i in getNames matches position
		 * i in getNumbers.
		 */
		public void add(String name, String number) {
			programNames.add(name);
			programNumbers.add(number);
		}
		
		public List<String> getNames() {
			return programNames;
		}
		
		public List<String> getNumbers() {
			return programNumbers;
		}
	}
	
	private final ProductNames english = new ProductNames();
	private final ProductNames nonEnglish = new ProductNames();
	private final String licenseNumber;
	private final String dNumber;
	private final String programNumber;
	
	private final List<String> notices = new ArrayList<String>();
	private final List<String> copyright = new ArrayList<String>();
	private final boolean hasReadme;
	
	public MVTFile(File f) throws IOException {
		FileInputStream in = new FileInputStream(f);
		BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		
		String line;
		List<String> inputStrings = new ArrayList<String>();
		
		while ((line = br.readLine()) != null) {
			inputStrings.add(line);
		}
		br.close();
		
		// The first line (index 0) is never stored; the product-name count comes from the second
		// line.
		int index = 1;
		// A non-numeric count throws NumberFormatException, and a file too short for the counts
		// throws IndexOutOfBoundsException.
		int numberOfProductNames = Integer.parseInt(inputStrings.get(index++));
		
		for (int i = 0; i < numberOfProductNames; i++, index += 4) {
			english.add(inputStrings.get(index), inputStrings.get(index + 1));
			nonEnglish.add(inputStrings.get(index + 2), inputStrings.get(index + 3));
		}
		
		licenseNumber = inputStrings.get(index++);
		dNumber = inputStrings.get(index++);
		programNumber = inputStrings.get(index++);
		
		if ("1".equals(inputStrings.get(index++))) {
			int numberOfNotices = Integer.parseInt(inputStrings.get(index++));
			for (int i = 0; i < numberOfNotices; i++) {
				this.notices.add(inputStrings.get(index++));
			}
		}
		
		int numberOfCopyright = Integer.parseInt(inputStrings.get(index++));
		
		for (int i = 0; i < numberOfCopyright; i++) {
			this.copyright.add(inputStrings.get(index++));
		}
		
		hasReadme = "1".equals(inputStrings.get(index++));

	}
	
	public ProductNames getInternationalProductNames() {
		return nonEnglish;
	}
	
	public ProductNames getEnglishProductNames() {
		return english;
	}
	
	public String getLN() {
		return licenseNumber;
	}
	
	public String getDN() {
		return dNumber;
	}
	
	public String getPN() {
		return programNumber;
	}
	
	public boolean hasNotices() {
		// True only when the flag was "1" and the notices count was positive.
		return !notices.isEmpty();
	}
	
	public List<String> getNotices() {
		return notices;
	}
	
	public boolean hasCopyright() {
		return !copyright.isEmpty();
	}
	
	public boolean hasReadme() {
		return hasReadme;
	}
	
	public List<String> getCopyright() {
		return copyright;
	}

}
