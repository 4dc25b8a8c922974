/*
 * Keeps the read state of one log file that is followed over time: the File, a read-only
 * RandomAccessFile on it, and the byte offset where reading should resume. createRAFObj opens the
 * file and sets the offset to the file's current end, so only bytes written after that point are
 * read. resetForNewFile swaps in another handle and sets the offset to 0, so a replacement file is
 * read from its start. updateRaf moves the handle's file pointer to the stored offset, so the
 * offset must be set or advanced before it is called.
 */
package com.dorrerio.monitoring.postgres.logs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import monitor.common.CmonLog;

public class LogFileInfo
{
  private String className = "LogFileInfo";
  private File fileNameWithPath;
  private RandomAccessFile rafLogFile; 
  private boolean isFirstTime = true;
  private long rollOverCounter = 0;
  /**
   * Both start at Long.MIN_VALUE. lastModifiedTime changes only through its setter; offset also
   * changes through createRAFObj and resetForNewFile.
   */
  private long lastModifiedTime = Long.MIN_VALUE;
  private long offset = Long.MIN_VALUE;

  private CmonLog cmonLog = null;
  private int debugLevel = 0;

  LogFileInfo(CmonLog cmonLog, int debugLevel)
  {
    this.cmonLog = cmonLog;
    this.debugLevel = debugLevel;
  }

  public long getLastModifiedTime()
  {
    return lastModifiedTime;
  }

  public void setLastModifiedTime(long lastModifiedTime)
  {
    this.lastModifiedTime = lastModifiedTime;
  }

  public boolean isFirstTime()
  {
    return isFirstTime;
  }

  public void setFirstTime(boolean isFirstTime)
  {
    this.isFirstTime = isFirstTime;
  }
  
  public long getOffset()
  {
    return offset;
  }

  public void setOffset(long offset)
  {
    this.offset = offset;
  }
 
  public void setFileNameWithPath(File fileNameWithPath)
  {
    this.fileNameWithPath = fileNameWithPath;
  }

  /**
   * rafLogFile must already be set, because only IOException is caught here and a null handle
   * throws out of the method.
   */
  public void updateRaf()
  {
    try
    {
      rafLogFile.seek(offset);
    }
    catch(IOException e)
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "updateRaf", "", "", "Exception - " + e); 
    }
  }

  public void setRafLogFile(RandomAccessFile rafLogFile)
  {
    this.rafLogFile = rafLogFile; 
  }

  public File getFileNameWithPath()
  {
    return fileNameWithPath;
  }

  public RandomAccessFile getRafLogFile()
  {
    return rafLogFile;
  }

  public long getRollOverCounter()
  {
    return rollOverCounter;
  }

  public void setRollOverCounter(long rollOverCounter)
  {
    this.rollOverCounter = rollOverCounter;
  }

  /**
   * Needs fileNameWithPath set first. On success a file of 4096 bytes gives offset 4096, so
   * existing content is skipped. If opening fails, it logs the stack trace and returns false.
   */
  public boolean createRAFObj()
  {
    try
    {
      rafLogFile = new RandomAccessFile(fileNameWithPath, "r"); 
      offset = rafLogFile.length();

      if(debugLevel > 0)
        cmonLog.debugLog(className, "createRAFObj", "", "", "Offset - " + offset);

      return true;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "createRAFObj", "", "", "Error in create random access file object for file [" + fileNameWithPath + "] Error: ", e);
      return false;
    }
  }

  // This methos is used to reset the offset and RAF object
  public void resetForNewFile(RandomAccessFile rafLogFile, String method)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "resetForNewFile", "", "", "Method started from - " + method);

    // If closing the old handle throws, the catch logs it, the new handle is not stored and the
    // offset keeps its old value.
    try
    {
      if(this.rafLogFile != null)
      this.rafLogFile.close();

      this.rafLogFile = null;
      this.rafLogFile = rafLogFile; 
      // Zero, so the new file is read from its first byte.
      offset = 0;
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, "resetForNewFile", "", "", "Error in reset file [" + fileNameWithPath + "]");
    }
  }
  
  /**
   * Returns true when no handle was set. The field still holds the closed handle, so it must be
   * replaced through createRAFObj or resetForNewFile before reading again.
   */
  public boolean closeRAFObject(String method) 
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "closeRAFObject", "", "", "Method Called from " + method);
   
    try
    {  
      if (rafLogFile != null) 
      {
         rafLogFile.close();
      }  
      return true;
    }
    catch (Exception e) 
    {   
      cmonLog.errorLog(className, "closeRAFObject", "", "", "Error in closing RandomAccessFile Object for file [ " + fileNameWithPath + " ] Error - " + e); 
      return false;
    }
  }

  @Override
  public String toString()
  {
    return "LogFileInfo [className=" + className + ", fileNameWithPath=" + fileNameWithPath + ", rafLogFile=" + rafLogFile + ", isFirstTime=" + isFirstTime + ", rollOverCounter="
        + rollOverCounter + ", lastModifiedTime=" + lastModifiedTime + ", offset=" + offset + ", cmonLog=" + cmonLog + ", debugLevel=" + debugLevel + "]";
  }
 
}
