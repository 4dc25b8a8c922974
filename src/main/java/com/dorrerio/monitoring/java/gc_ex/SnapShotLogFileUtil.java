/*
 * Manages one snapshot text file that is written line by line through a PrintStream.
 * createSSLogFile must run first to open the file, addDataToSSLogFile appends lines only while it
 * is open, and closeSSLogFile releases the streams. Each step logs its failures instead of
 * throwing them.
 */
package com.dorrerio.monitoring.java.gc_ex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import monitor.common.CmonLog;

class SnapShotLogFileUtil {

  private CmonLog cmonLog;

  private String className = "SnapShotLogFileUtil";

  private String fileNameWithPath = null;
  private FileOutputStream fout = null;
  private PrintStream printStream = null; // Use to write data in file.

  /**
   * Only stores the path; nothing is opened until createSSLogFile runs.
   */
  SnapShotLogFileUtil(String fullFileName, CmonLog cmonLog) {
    this.fileNameWithPath = fullFileName;
    this.cmonLog = cmonLog;
  }

  /**
   * Method to create a SS data log file.
   */
  public void createSSLogFile() {
    // Returns early when there is no path or the file is already open, so repeated calls keep the
    // current stream.
    try {
      if (fileNameWithPath == null)
        return;
      
      if(printStream != null) 
        return;
      
      this.cmonLog.debugLog(className, "createSSLogFile", "", "",  "Method Called. Snap shot file name = " + fileNameWithPath);

      File f = new File(fileNameWithPath);
      // First check if file already exists or not.
      // If already exists then delete this file.
      if (f.exists()) {
        this.cmonLog.errorLog(className, "createSSLogFile", "", "",   "File with the same name already exist, delete privious one. = " + fileNameWithPath);
        // In this branch the file is deleted and not created again here. The FileOutputStream
        // below creates it anew, so old content is dropped either way.
        f.delete();
      }
      else 
        f.createNewFile();

      // Append mode therefore opens an empty file in both branches, and writes start at the
      // beginning.
      fout = new FileOutputStream(f, true);
      printStream = new PrintStream(fout);
      this.cmonLog.debugLog(className, "createSSLogFile", "", "",   "OutPut stream created successfully.");
    }
    catch (Exception e) {
      // On failure printStream stays null, which makes later addDataToSSLogFile calls silent
      // no-ops.
      this.cmonLog.stackTraceLog(className, "createSSLogFile", "", "",   "Exception - ", e);
    }
  }

  /**
   * Method to add row data in SS log file.
   */
  public void addDataToSSLogFile(String dataLine) {
    try {
      // Lines passed in before a successful createSSLogFile, or after closeSSLogFile, are dropped
      // without any log.
      if (printStream == null)
        return;
      this.cmonLog.debugLog(className, "addDataToSSLogFile", "", "",   "Method Called. DataLine = " + dataLine);
      // PrintStream records write errors internally instead of throwing, so this catch seldom
      // runs.
      printStream.println(dataLine);
    }
    catch (Exception e) {
      this.cmonLog.stackTraceLog(className, "addDataToSSLogFile", "", "",   "Exception - ", e);
    }
  }

  /**
   * Method to close opened file.
   */
  public void closeSSLogFile() {
    this.cmonLog.debugLog(className, "closeSSLogFile", "", "",   "Method Called.");
      try {
        // The fields are nulled, so a later createSSLogFile opens the file again, and that call
        // deletes what was written so far.
        if(printStream!=null) { printStream.close(); printStream = null; }
        if(fout!=null) { fout.close(); fout = null; }
      }
      catch (Exception e) {
        this.cmonLog.stackTraceLog(className, "closeSSLogFile", "", "",   "Exception - ", e);
      }
  }
}
