package com.dorrerio.monitoring.postgres.logs;

import java.io.File;
import java.util.Comparator;

// Orders files newest first by last modified time
class CustomComparatorFile implements Comparator<File> 
{
	/**
	 * File.lastModified is 0 for missing files, so they sort last; equal times keep their order
	 * under a stable sort.
	 */
	public int compare(File f1, File f2) 
	{
		long lm1 = f1.lastModified();
		long lm2 = f2.lastModified();

		if(lm1 > lm2) return -1;
		else if(lm1 < lm2) return 1;
		else return 0;
	}
}
