/*
 * Maps names to monitor program names through MonitorMapping.properties, read relative to the
 * working directory. The file is loaded once in the static block. getMonPrgmName reloads it
 * whenever its modification time grows, and a missing key gives null.
 */
package com.dorrerio.monitoring.agent;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class MonitorMapping {

  private static Properties monitorMappingProp = null;
  private static String memoryMapPropFile = "MonitorMapping.properties";
  private static long lastModifiedTime = 0;

  static {
    monitorMappingProp = new Properties();
    try {
      File file = new File(memoryMapPropFile);
      // File.lastModified() is 0 for a missing file, so a file that appears later counts as newer
      // and is loaded on the next lookup.
      lastModifiedTime = file.lastModified();
      if (file.exists()) {
        try (FileInputStream fis = new FileInputStream(memoryMapPropFile)) {
          monitorMappingProp.load(fis);
        }
      } else {
        System.out.println("Monitor mapping file(" + memoryMapPropFile + ") is not exist.");
      }
    } catch (Exception e) {
      System.out.println("Exception in loading monitor mapping properties file = " + memoryMapPropFile + ", Message = " + e.getMessage());
    }
  }

  public static String getMonPrgmName(String read) {

    File file = new File(memoryMapPropFile);
    // A failed reload keeps the previous mapping and the old timestamp, so the next call tries
    // again.
    if(file.exists() && file.lastModified() > lastModifiedTime) {   //Reload if file is modified
      try {
        Properties newProp = new Properties();
        try (FileInputStream fis = new FileInputStream(memoryMapPropFile)) {
          // Loaded into a fresh Properties, so keys removed from the file no longer map.
          newProp.load(fis);
        }
        monitorMappingProp = newProp;
        lastModifiedTime = file.lastModified();
      } catch (Exception e) {
        System.out.println("Exception in loading monitor mapping properties file = " + memoryMapPropFile + ", Message = " + e.getMessage());
      }
    }
    
    return (monitorMappingProp.getProperty(read));
  }

}
