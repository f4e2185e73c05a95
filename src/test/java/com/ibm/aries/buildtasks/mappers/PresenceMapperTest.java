/*
 * Checks that PresenceMapper maps an existing path to a one-element array holding that same path,
 * and maps a missing path in the same temporary folder to null.
 */
package com.ibm.aries.buildtasks.mappers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PresenceMapperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mapsOnlyExistingPaths() throws Exception {
		PresenceMapper mapper = new PresenceMapper();
		String present = tmp.newFile("present.txt").getPath();
		assertArrayEquals(new String[] { present }, mapper.mapFileName(present));
		assertNull(mapper.mapFileName(new File(tmp.getRoot(), "missing.txt").getPath()));
	}
}
