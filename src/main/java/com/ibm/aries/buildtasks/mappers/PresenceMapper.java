/*
 * Ant file name mapper that maps a name to itself when a file exists at that path and to null
 * otherwise; from and to are ignored.
 */
package com.ibm.aries.buildtasks.mappers;

import java.io.File;

import org.apache.tools.ant.util.FileNameMapper;

public class PresenceMapper implements FileNameMapper {

	@Override
	public void setFrom(String from) {
		//No-op
		
	}

	@Override
	public void setTo(String to) {
		//No-op
		
	}

	@Override
	public String[] mapFileName(String fileName) {
		File f = new File(fileName);
		if(f.exists())
			return new String[]{fileName};
		else
			return null;
	}

}
