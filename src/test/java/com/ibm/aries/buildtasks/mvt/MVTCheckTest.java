package com.ibm.aries.buildtasks.mvt;

import static com.ibm.aries.buildtasks.mvt.AddonMVTTaskTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MVTCheckTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File install;
	private File strings;

	@Before
	public void setUp() throws Exception {
		install = tmp.newFolder("inst");
		write(new File(install, "lafiles/LI_en"), "Program Name: Product X\nProgram Number: 5724-A1\nL-ABCD-1234 D/N 1234\n");
		write(new File(install, "lafiles/LI_de"), "Programmname: Produkt X\nProgrammnummer: 5724-A1\nL-ABCD-1234\n");
		// Notices are written as UTF-16 while every other input is UTF-8.
		Files.write(new File(install, "lafiles/notices").toPath(), "Notice one\nNotice two\n".getBytes("UTF-16"));
		write(new File(install, "Copyright.txt"), "Copyright line 1\nCopyright line 2\n");
		write(new File(install, "README.TXT"), "Read me: Product X\n");
		strings = new File(tmp.getRoot(), "strings.txt");
		write(strings, "0\n1\nProduct X\n5724-A1\nProdukt X\n5724-A1\nL-ABCD-1234\nL-ABCD\n1234\n"
				+ "1\n2\nNotice one\nNotice two\n2\nCopyright line 1\nCopyright line 2\n1\nProduct X\n");
	}

	private String run() throws Exception {
		// System.out is swapped for a UTF-8 buffer and restored in finally, so a main that throws
		// still leaves the real stream for later tests.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			MVTCheck.main(new String[] { install.getPath(), strings.getPath(), "2" });
		} finally {
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}

	/** result is static, so the passing run has to come before the failing one. */
	@Test
	public void passesThenFailsOnAMissingString() throws Exception {
		String output = run();
		assertTrue(output, output.contains("Media Verification Test - SUCCESS"));

		// Dropping the Programmnummer line makes the 5724-A1 check fail for LI_de.
		write(new File(install, "lafiles/LI_de"), "Programmname: Produkt X\nL-ABCD-1234\n");
		output = run();
		assertTrue(output, output.contains("ERROR: Check for 5724-A1 failed for file "));
		assertTrue(output, output.contains("Media Verification Test - FAIL"));

		// The three files go first because File.delete removes only an empty folder; with lafiles
		// gone, zero actual files meet the expected two.
		new File(install, "lafiles/LI_en").delete();
		new File(install, "lafiles/LI_de").delete();
		new File(install, "lafiles/notices").delete();
		new File(install, "lafiles").delete();
		output = run();
		assertTrue(output, output.contains("ERROR: The number of expected files (2) does not equal the number of actual files (0)"));
		assertTrue(output, output.contains("Media Verification Test - FAIL"));
	}

	@Test
	public void mvtFileParsesTheSameStringsFile() throws Exception {
		MVTFile file = new MVTFile(strings);
		assertEquals(Arrays.asList("Product X"), file.getEnglishProductNames().getNames());
		assertEquals(Arrays.asList("5724-A1"), file.getInternationalProductNames().getNumbers());
		assertEquals(Arrays.asList("Produkt X"), file.getInternationalProductNames().getNames());
		assertEquals("L-ABCD-1234", file.getLN());
		assertEquals("L-ABCD", file.getDN());
		assertEquals("1234", file.getPN());
		assertEquals(Arrays.asList("Notice one", "Notice two"), file.getNotices());
		assertEquals(Arrays.asList("Copyright line 1", "Copyright line 2"), file.getCopyright());
		assertTrue(file.hasReadme());
	}
}
