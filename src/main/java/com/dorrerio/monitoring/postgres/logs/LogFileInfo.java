package com.dorrerio.monitoring.postgres.logs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import monitor.common.CmonLog;

/*
 * This class contains all details of log file
 * log file name with complete path to read, file RandomAccessFile object to read file content, offset, file last modified time etc.. 
 */
public class LogFileInfo {

  private String className = "LogFileInfo";
  private File fileNameWithPath;  // complete path of file to read
  private RandomAccessFile rafLogFile; // contains random access file object to read file
  private boolean isFirstTime = true; // to know this file is reading from long time or it is new  
  private long rollOverCounter = 0;  // tells about rollover concept for this file
  /**
   * Long.MIN_VALUE marks the time as not yet recorded, and any real timestamp compares greater
   * than it.
   */
  private long lastModifiedTime = Long.MIN_VALUE; // tells about file last modified time
  /**
   * Stays Long.MIN_VALUE until createRAFObj, resetForNewFile or setOffset assigns a position.
   * Seeking to it in updateRaf before then throws an IOException, which is only logged.
   */
  private long offset = Long.MIN_VALUE;  // tells till which offset we have read the file
  private CmonLog cmonLog = null;
  private int debugLevel = 0;

  /*
   * Constructor
   */
  LogFileInfo(CmonLog cmonLog, int debugLevel) {

    this.cmonLog = cmonLog;
    this.debugLevel = debugLevel;
  }

  public long getLastModifiedTime() {
    return lastModifiedTime;
  }

  public void setLastModifiedTime(long lastModifiedTime) {
    this.lastModifiedTime = lastModifiedTime;
  }

  public boolean isFirstTime() {
    return isFirstTime;
  }

  public void setFirstTime(boolean isFirstTime) {
    this.isFirstTime = isFirstTime;
  }

  public long getOffset() {
    return offset;
  }

  public void setOffset(long offset) {
    this.offset = offset;

  }

  public void setFileNameWithPath(File fileNameWithPath) {
    this.fileNameWithPath = fileNameWithPath;
  }

  /*
   * updating RandomAccessFile object, with latest offset, this will help to read latest content of file
   */
  public void updateRaf() {
    try {
      // Only IOException is caught here. If rafLogFile is null, before createRAFObj or
      // resetForNewFile, a NullPointerException reaches the caller.
      rafLogFile.seek(offset);
    } catch (IOException e) {
      cmonLog.debugLogAlways(className, "updateRaf", "", "", "Exception - " + e);
    }

  }

  public void setRafLogFile(RandomAccessFile rafLogFile) {
    this.rafLogFile = rafLogFile;
  }

  public File getFileNameWithPath() {
    return fileNameWithPath;
  }

  public RandomAccessFile getRafLogFile() {

    return rafLogFile;
  }

  public long getRollOverCounter() {
    return rollOverCounter;
  }

  public void setRollOverCounter(long rollOverCounter) {
    this.rollOverCounter = rollOverCounter;
  }

  /*
   * Creating RandomAccessFile object for this file
   */
  public boolean createRAFObj() {
    // On any failure, such as a missing file, false is returned and offset keeps its previous
    // value.
    try {
      rafLogFile = new RandomAccessFile(fileNameWithPath, "r");
      // Starting at the current length skips everything already in the file, so only lines
      // appended later are read. The file pointer itself stays at 0 until updateRaf seeks to this
      // offset.
      offset = rafLogFile.length();

      if (debugLevel > 0)
        cmonLog.debugLogAlways(className, "createRAFObj", "", "", "Offset - " + offset);

      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "createRAFObj", "", "", "Error in create random access file object for file [" + fileNameWithPath + "] Error: ", e);
    }
    return false;
  }

  /*
   * Setting thge offset and FileRandom object for new file which is successor of
   * the same file name which is now in roll
   */
  public void resetForNewFile(RandomAccessFile rafLogFile, String caller) {
    cmonLog.debugLogAlways(className, "resetForNewFile", "", "", "Method started from - " + caller);
    try {
      // If closing the old handle throws, the new handle is not stored and offset is not reset.
      if (this.rafLogFile != null)
        this.rafLogFile.close();

      this.rafLogFile = null; // freeing previous raf file

      this.rafLogFile = rafLogFile;
      // The successor file is read from its start, so nothing written to it before this call is
      // skipped.
      offset = 0;

    } catch (Exception e) {
      cmonLog.errorLog(className, "resetForNewFile", "", "", "Error in reset file [" + fileNameWithPath + "]");
    }
  }
  public boolean closeRAFObject(String caller){
   cmonLog.debugLogAlways(className, "closeRAFObject", "", "", "Method Called from " + caller);
   try {
      // The field is not cleared after closing. When no handle is open, the call still returns
      // true.
      if(rafLogFile != null )
        rafLogFile.close();
      return true;
   } catch (Exception e) {
      cmonLog.errorLog(className, "closeRAFObject", "", "", "Error in closing RandomAccessFile Object for file [ " + fileNameWithPath + " ] Error - " +e );
   }
   return false;
  }

  @Override
  public String toString() {
    return "LogFileInfo [className=" + className + ", fileNameWithPath=" + fileNameWithPath + ", rafLogFile=" + rafLogFile + ", isFirstTime=" + isFirstTime + ", rollOverCounter=" + rollOverCounter + ", lastModifiedTime=" + lastModifiedTime + ", offset=" + offset + ", cmonLog=" + cmonLog + ", debugLevel=" + debugLevel + "]";
  }

}
