/*
 * Runs ScanOSS in a bare Ant project over one jar whose entries span several packages, checked
 * against an allowed-packages file with a comment, a blank line and two packages. A normal scan
 * reports unapproved packages as failing cases in a JUnit XML file and sets a failure property.
 * Append mode adds the packages it finds to the allowed file instead, and an allowed file out of
 * alphabetical order fails the build.
 */
package com.ibm.liberty.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScanOSSTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Project project;
    private File allowed;
    private File report;

    @Before
    public void setUp() throws Exception {
        File jars = tmp.newFolder("jars");
        JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(jars, "lib.jar")));
        // Append mode adds only org.foo and org.web, so E under WEB-INF/classes is expected to
        // count as org.web. The com.* entry, module-info.class and the class with no package add
        // nothing, and readme.txt is not a class.
        for (String entry : new String[] { "org/foo/A.class", "org/foo/B.class", "com/ibm/x/C.class",
                "org/allowed/D.class", "WEB-INF/classes/org/web/E.class", "org/foo/readme.txt",
                "module-info.class", "WEB-INF/classes/F.class" }) {
            jar.putNextEntry(new ZipEntry(entry));
            jar.closeEntry();
        }
        jar.close();
        allowed = new File(tmp.getRoot(), "allowed.txt");
        // The comment and the blank line are dropped, since append mode rewrites the file as bare
        // sorted packages.
        write("# cleared packages\norg.allowed\n\norg.web\n");
        report = new File(tmp.getRoot(), "oss.xml");
        project = new Project();
        project.init();
    }

    private void write(String text) throws Exception {
        Files.write(allowed.toPath(), text.getBytes("UTF-8"));
    }

    private void scan(boolean appendPackage) {
        ScanOSS task = new ScanOSS();
        task.setProject(project);
        task.setAllowedPackagesFile(allowed);
        task.setJunitResult(report);
        task.setFailureProperty("oss.failed");
        task.setAppendPackage(appendPackage);
        FileSet fs = new FileSet();
        fs.setDir(new File(tmp.getRoot(), "jars"));
        fs.setIncludes("*.jar");
        task.addFileset(fs);
        task.execute();
    }

    @Test
    public void unapprovedPackageIsOneFailingCase() throws Exception {
        scan(false);
        String xml = new String(Files.readAllBytes(report.toPath()), "UTF-8");
        assertTrue(xml, xml.contains("<testsuite name=\"oss.scan.lib.jar\" tests=\"1\" failures=\"1\" errors=\"0\">"));
        assertTrue(xml, xml.contains(" name=\"org.foo\" time=\"0\"><failure message=\"The jar "));
        assertEquals("true", project.getProperty("oss.failed"));
    }

    @Test
    public void appendModeAddsPackagesSorted() throws Exception {
        scan(true);
        // Append mode writes no report and sets no failure property, even though org.foo is
        // unapproved.
        assertEquals("org.allowed\norg.foo\norg.web\n", new String(Files.readAllBytes(allowed.toPath()), "UTF-8"));
        assertNull(project.getProperty("oss.failed"));
        assertTrue(!report.exists());
    }

    @Test
    public void unsortedAllowedFileFailsTheBuild() throws Exception {
        // org.web before org.allowed breaks the alphabetical order.
        write("org.web\norg.allowed\n");
        try {
            scan(false);
            fail("expected a BuildException");
        } catch (BuildException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("is not alphabetized"));
        }
    }
}
