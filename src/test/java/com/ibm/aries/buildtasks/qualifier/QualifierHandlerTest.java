/*
 * Exercises QualifierHandler against an archive listing plugins p.one and p.two at qualifier v2013
 * and feature f.one at v2012. The tests read a base qualifier from a source manifest or
 * feature.xml and derive a bundle's current version. They also rewrite a feature.xml whose plugin
 * and include versions come from the handler and from a target platform loaded through
 * OSGiDependency.setPluginDirs.
 */
package com.ibm.aries.buildtasks.qualifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.aries.buildtasks.classpath.OSGiDependency;
import com.ibm.aries.buildtasks.utils.HtmlTableReport;

public class QualifierHandlerTest {

	private static final String MF = "META-INF/MANIFEST.MF";
	private static final String P_ONE = bundle("p.one;singleton:=true", "1.0.0.v2013");
	private static final String P_TWO = bundle("p.two", "2.0.0.v2013");
	/**
	 * A manifest with no Bundle-SymbolicName, used for feature entries.
	 */
	private static final String F_MF = "Manifest-Version: 1.0\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private QualifierHandler handler;

	private static String bundle(String name, String version) {
		return "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: " + name + "\nBundle-Version: " + version + "\n";
	}

	private static String feature(String id, String version, String body) {
		return "<feature id=\"" + id + "\" version=\"" + version + "\">" + body + "</feature>";
	}

	/** Writes a zip of name/content pairs. */
	private File zip(String name, String... entries) throws Exception {
		File file = new File(tmp.getRoot(), name);
		file.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry(entries[i]));
			out.write(entries[i + 1].getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
		return file;
	}

	private File file(String name, String text) throws Exception {
		File file = new File(tmp.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Before
	public void setUp() throws Exception {
		File metaInf = zip("Meta-inf.zip",
				"plugins/p.one_1.0.0.v2013/" + MF, P_ONE,
				"plugins/p.two_2.0.0.v2013/" + MF, P_TWO,
				"features/f.one_1.0.0.v2012/feature.xml", feature("f.one", "1.0.0.v2012", ""),
				"features/f.one_1.0.0.v2012/" + MF, F_MF);
		handler = QualifierHandler.getQualifierHandler(metaInf.getPath());
	}

	@Test
	public void baseQualifierAndCurrentVersion() throws Exception {
		// Source versions end in .qualifier; the base qualifier is the one the archive holds for
		// the same id, v2013 for p.one and v2012 for f.one.
		assertEquals("v2013", handler.getBaseQualifier(file("p.one/" + MF, bundle("p.one", "1.0.0.qualifier"))));
		assertEquals("v2012", handler.getBaseQualifier(file("f.one/feature.xml", feature("f.one", "1.0.0.qualifier", ""))));

		assertEquals("1.0.0.v2013", handler.getCurrentVersion("B", zip("p.one.jar", MF, P_ONE)).toString());
		assertEquals("1.0.0.v2012", handler.getCurrentVersion("B",
				zip("f.one.jar", MF, F_MF, "feature.xml", feature("f.one", "1.0.0.v2012", ""))).toString());
		// p.two's manifest gains Import-Package, so its version takes the build qualifier B with a
		// v in front, 2.0.0.vB, and the change becomes a row of the version-scan report.
		assertEquals("2.0.0.vB", handler.getCurrentVersion("B", zip("p.two.jar", MF, P_TWO + "Import-Package: org.x\n")).toString());
		// The report is static and shared by id, so rows from other tests may be present too,
		// which is why the check uses contains.
		String report = HtmlTableReport.getHtmlTableReport(QualifierHandler.VERSION_SCAN_ID).toString();
		assertTrue(report, report.contains("<tr><td>p.two</td><td>2.0.0</td><td>The Manifest has a new header: Import-Package</td><td>2.0.0.v2013</td></tr>"));
	}

	@Test
	public void eachHandlerLooksUpItsOwnArchive() throws Exception {
		File manifest = file("p.one/" + MF, bundle("p.one", "1.0.0.qualifier"));
		// Another archive without p.one, and a path with no archive, both give null, while the
		// first handler still answers v2013.
		assertNull(QualifierHandler.getQualifierHandler(zip("other/Meta-inf.zip", "plugins/p.two/" + MF, P_TWO).getPath())
				.getBaseQualifier(manifest));
		assertNull(QualifierHandler.getQualifierHandler(new File(tmp.getRoot(), "none.zip").getPath()).getBaseQualifier(manifest));
		assertEquals("v2013", handler.getBaseQualifier(manifest));
	}

	@Test
	public void replaceFeatureQualifiersResolvesVersions() throws Exception {
		// The expected output below reuses these results, 1.0.0.v2013 and 2.0.0.vB.
		handler.getCurrentVersion("B", zip("p.one.jar", MF, P_ONE));
		handler.getCurrentVersion("B", zip("p.two.jar", MF, P_TWO + "Import-Package: org.x\n"));
		zip("tp/p.tp_1.0.0.jar", MF, bundle("p.tp", "1.0.0.a"));
		zip("tp/p.tp_2.1.0.jar", MF, bundle("p.tp", "2.1.0.b"));
		file("tp/f.tp_3.0.0/feature.xml", feature("f.tp", "3.0.0.c", ""));
		file("tp/readme.txt", "not a bundle");
		// The target platform holds p.tp at two versions and feature f.tp; readme.txt is skipped
		// because it is neither a folder nor a jar.
		OSGiDependency.setPluginDirs(new File(tmp.getRoot(), "tp"));

		File featureXML = file("f.one/feature.xml", feature("f.one", "1.0.0.qualifier",
				"<plugin id=\"p.one\" version=\"1.0.0.qualifier\"/><plugin id=\"p.two\" version=\"2.0.0.qualifier\"/>"
						+ "<plugin id=\"p.tp\" version=\"0.0.0\"/><includes id=\"f.tp\" version=\"0.0.0\"/>"));
		File dest = new File(tmp.getRoot(), "build");
		// The 0.0.0 references are expected to become 2.1.0.b rather than 1.0.0.a, and 3.0.0.c for
		// f.tp; the rewritten file lands in dest, and the returned string is the feature's own
		// version.
		assertEquals("1.0.0.v2012", handler.replaceFeatureQualifiers(featureXML, dest, "B", null));
		assertEquals(feature("f.one", "1.0.0.v2012",
				"<plugin id=\"p.one\" version=\"1.0.0.v2013\"/><plugin id=\"p.two\" version=\"2.0.0.vB\"/>"
						+ "<plugin id=\"p.tp\" version=\"2.1.0.b\"/><includes id=\"f.tp\" version=\"3.0.0.c\"/>"),
				new String(Files.readAllBytes(new File(dest, "feature.xml").toPath()), "UTF-8"));
	}
}
