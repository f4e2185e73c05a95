/*
 * Ant task that fails a build when jars hold packages that are not yet cleared. It opens every jar
 * in the given filesets and turns each class entry into a package name. Packages that are neither
 * under the exempt prefix nor in the alphabetized allowed list become one failing JUnit test case
 * per jar, and the results are written as a JUnit report. With appendPackage set, those packages
 * are collected and merged back into the allowed list instead, so no failures are recorded.
 */
package com.ibm.liberty.tasks;

import com.ibm.aries.buildtasks.junit.JunitReportWriter;
import com.ibm.aries.buildtasks.junit.TestCase;
import com.ibm.aries.buildtasks.junit.TestSuite;
import com.ibm.aries.buildtasks.junit.TestSuites;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

public class ScanOSS extends Task {
    /**
     * Filesets added through addFileset; validate rejects an empty set.
     */
    private final Set<FileSet> jarsToScan = new HashSet<FileSet>();
    private File allowedPackagesFile = null;
    /**
     * Filled by execute before any scan, so scanForOSS must not be called before it.
     */
    private Set<String> allowedPackages;
    private boolean appendPackage = false;
    /**
     * A TreeSet, so the merged list stays sorted when rewritten, which loadAllowedPackages
     * requires on the next run.
     */
    private Set<String> packagedToAppend;
    private File junitFile;
    /**
     * Optional Ant property set to "true" when the report has any error or failure, letting the
     * build go on and decide later.
     */
    private String failureProperty=null;

    /**
     * Group 1 is the entry path without the trailing ".class", e.g. "org/foo/Bar$1.class" gives
     * "org/foo/Bar$1".
     */
    static final String patternClass = "(.*)(:?\\.class)";
    static final Pattern pattern = Pattern.compile(patternClass);

    public void setAppendPackage(boolean appendPackage){
    	this.appendPackage = appendPackage;
    }
	public void setFailureProperty(String propName) {
		this.failureProperty = propName;
	}

	public void setJunitResult(File junitReport) {
        this.junitFile = junitReport;
	}

    public void setAllowedPackagesFile(File allowedPackagesFile) {
        this.allowedPackagesFile = allowedPackagesFile;
    }

    public void addFileset(FileSet jarFileset) {
        jarsToScan.add(jarFileset);
    }

    /**
     * Called first by execute, so a missing setting stops the build before any file is read.
     */
    protected void validate() {
        if (allowedPackagesFile == null)
            throw new BuildException("allowedPackagesFile property is not set.");
        if (jarsToScan.isEmpty())
            throw new BuildException("fileset property is not set");
        if (junitFile == null)
            throw new BuildException("junitResult property must be set");
    }

    public void execute() throws BuildException {
        // Validate the required properties
        validate();

        // Load a list of allowed packages
        allowedPackages = loadAllowedPackages();

        // Load a list of packages that will be added to allowed packages list
        packagedToAppend = new TreeSet<String>();

        // For every jar in the supplied filesets create a suite
        TestSuites suites = new TestSuites();
        for(FileSet fs : jarsToScan) {
            // Get the included jars for this fileset
            DirectoryScanner ds = fs.getDirectoryScanner(getProject());
            if(ds != null) {
                for(String jarName : ds.getIncludedFiles()) {
                    File file = new File(ds.getBasedir(), jarName);
                    // try-with-resources closes each jar even when its scan throws.
                    try (JarFile jarFile = new JarFile(file)) {
                        suites.add(scanForOSS(jarName, jarFile));
                    }catch(BuildException be) {
                        // Rethrown as is so a BuildException is not wrapped again by the generic
                        // handler below.
                        throw be;
                    } catch (Exception e) {
                        throw new BuildException(e);
                    }
                }
                // Merge the new packages into the allowed packages file
                if (appendPackage)
                    writeAllowedPackages(packagedToAppend);
            }
        }

        // Write the test suites to the test report
        JunitReportWriter.persist(suites, junitFile);

		// Counts both errors and failures, e.g. 0 errors and 3 failures sets the property.
		if (null != failureProperty && (suites.getErrors() + suites.getFailures()) > 0) {
			getProject().setProperty(failureProperty, "true");
		}
    }

    /**
     * Entries that are not classes (resources, directories, manifests) fail the pattern match and
     * are skipped.
     */
    public  TestSuite scanForOSS(String jarName, JarFile jar) {
        TestSuite suite = new TestSuite();
        suite.setName("oss.scan." + jarName);

        // Holds packages already reported for this jar, so a package with many classes yields one
        // test case, not one per class.
        Set<String> seenPackages = new HashSet<String>();
        for(Enumeration<JarEntry> packagesInJar = jar.entries(); packagesInJar.hasMoreElements(); ) {
            JarEntry entry = packagesInJar.nextElement();
            String entryName = entry.getName();
            Matcher matcher = pattern.matcher(entryName);
            if (matcher.matches() && matcher.groupCount() >= 1){
            	// if matched, take the name without the .class suffix
            	entryName = matcher.group(1);

        		// strip a leading WEB-INF/classes/
        		if (entryName.startsWith("WEB-INF/classes/")){
        			// Maps "WEB-INF/classes/org/x/Y" to "org/x/Y" so web modules give the same
        			// package names as plain jars.
        			entryName = entryName.split("WEB-INF/classes/")[1];
        		}
        		// a class at the root, such as module-info, is in no package
        		if (entryName.indexOf('/') < 0)
        			continue;
            	//substring to the last slash
                entryName = entryName.substring(0, entryName.lastIndexOf("/"));
            	//replacing / with .
                entryName = entryName.replace("/", ".");

                // Exact string match, so a subpackage such as "org.foo.impl" needs its own line
                // even when "org.foo" is listed.
                if (!entryName.startsWith("com.ibm") && !allowedPackages.contains(entryName)){
                	if (appendPackage) {
                        // In append mode the package is queued for the allowed file instead of
                        // being reported.
                        packagedToAppend.add(entryName);
                	}else if(seenPackages.add(entryName)) {
                        TestCase tCase = new TestCase();

                        // jar.getName() is the full path of the opened file, unlike the relative
                        // jarName used for the suite name.
                        tCase.setClassName("oss.scan." + jar.getName());
    					tCase.setName(entryName);

                        tCase.setFailure("The jar " + jar.getName() + " contains a package that has not been approved. This check occurs on editions that are shipped " +
                                "on a continuous basis to ensure that we don't accidentally ship uncleared code. If the open source has been cleared then the package " +
                                "should be added to " + allowedPackagesFile.getName() +
                                ". If it hasn't been cleared release services should be contacted to ensure that " +
                                "the correct legal approvals are in place prior to the product GA. See http://wiki.example/process/oss-clearance for more details.");
                        suite.add(tCase);
                    }
                }
            }
        }
        return suite;
    }

    /**
     * Lines are trimmed; blank lines and lines starting with "#" are skipped and do not count for
     * ordering.
     */
    private Set<String> loadAllowedPackages() {
        Set<String> packageList = new HashSet<String>();
        BufferedReader br = null;
        String previousLine = null;
        try{
            br = new BufferedReader(new FileReader(allowedPackagesFile));
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                // ignore comments or empty lines
                if (line.length() > 0 && !line.startsWith("#")) {
                    // Each kept line must sort strictly after the previous one, so both "a.b"
                    // before "a.a" and a repeated "a.b" throw.
                    if (previousLine != null && line.compareTo(previousLine) <= 0)
                        throw new BuildException("The file \"" + allowedPackagesFile + "\" is not alphabetized. Run 'sort -u allowedOSSPackages.txt >x;mv x allowedOSSPackages.txt'");
                    previousLine = line;
                    packageList.add(line);
                }
            }
        } catch (BuildException be) {
           throw be;
        } catch (Exception ioe){
            // Any read failure, not only a missing file, is reported with this message.
            throw new BuildException("The file \"" + allowedPackagesFile + "\" is missing or cannot be opened.");
        }finally{
        	try{
            	br.close();
        	} catch (Exception e) {
            	// ignore
        	}
        }
        return packageList;
    }

    private void writeAllowedPackages(Set<String> packagesList){
    	// Merges the existing entries into the sorted set so the rewrite keeps them and stays in
    	// order.
    	packagesList.addAll(allowedPackages);
        BufferedWriter bwr = null;
        try{
        	// overwrites the allowed packages file
        	bwr = new BufferedWriter(new FileWriter(allowedPackagesFile, false));
        	Iterator <String> pksItr = packagesList.iterator();
        	while (pksItr.hasNext()){
        		bwr.write(pksItr.next());
        		bwr.newLine();
        	}
        	bwr.close();

        } catch (Exception ioe) {
            throw new BuildException("The file \"" + allowedPackagesFile + "\" is missing or cannot be opened/updated.");
        }finally{
        	try{
            	bwr.close();
        	} catch (Exception e) {
            	// ignore
        	}
        }
    }
}
