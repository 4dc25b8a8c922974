/*
 * Sorts files by modification time, newest first, and breaks ties by name in ascending order so
 * files with equal times still get a fixed order.
 */
package com.dorrerio.monitoring.logs.processor;

import java.io.File;
import java.util.Comparator;

// Orders files by last modified time, newest first
class CustomComparatorFile implements Comparator<File> {
    public int compare(File f1, File f2) {
        long lastModified1 = f1.lastModified();
        long lastModified2 = f2.lastModified();
        
        if (lastModified1 > lastModified2) {
            return -1;
        } else if (lastModified1 < lastModified2) {
            return 1;
        } else {
            return f1.getName().compareTo(f2.getName());
        }
    }
}
