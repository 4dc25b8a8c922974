/*
 * Holds an instance name, a directory path and one file. Equality and hash code depend only on
 * that file, while compareTo orders by the file's current modification time, newest first.
 */
package com.dorrerio.monitoring.logs.processor;

import java.io.File;

class FileModel implements Comparable<FileModel> {
    private String instanceName;
    private File latestFile;
    private String dirPath;
	@Override
	public String toString() {
		// Calls getAbsolutePath, so latestFile must not be null.
		return "FileModel [instanceName=" + instanceName + ", latestFile=" + latestFile.getAbsolutePath() + ", dirPath=" + dirPath + "]";
	}

	public FileModel(String instanceName, String dirPath,  File latestFile) {
		this.instanceName = instanceName;
		this.latestFile = latestFile;
		this.dirPath = dirPath;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public File getLatestFile() {
		return latestFile;
	}
	public String getDirPath() {
		return dirPath;
	}
	
	public boolean equals(Object o) {
		if(!(o instanceof FileModel))
			return false;
		File f = ((FileModel)o).getLatestFile();
		// Two models with the same file are equal even when their names or paths differ.
		if(latestFile.equals(f))
			return true;
		else
			return false;
	}

	@Override
	public int hashCode() {
		return latestFile.hashCode();
	}

	@Override
	public int compareTo(FileModel o) {
		// lastModified is read again on every comparison, so the order follows later changes to
		// the files.
		if(latestFile.lastModified() < o.getLatestFile().lastModified()) {
			return 1;
		}else if(latestFile.lastModified() > o.getLatestFile().lastModified()) {
			return -1;
		}else {
			return 0;
		}
	}
}
