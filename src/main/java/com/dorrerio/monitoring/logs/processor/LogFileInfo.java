/*
 * Holds the reading state for one monitored log file: the file, an open read-only
 * RandomAccessFile, the byte offset to read from, header and skip-line counters, byte-sent totals,
 * and a list of partial byte chunks with their running size. createRAFObj opens the file and sets
 * the offset to its current end, so existing content is passed over. resetForNewFile swaps in a
 * new handle and restarts at offset 0 with the header counter, first-time flag and partial data
 * cleared. Debug output goes through the supplied CmonLog with logPrefix prepended.
 */
package com.dorrerio.monitoring.logs.processor;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import monitor.common.CmonLog;

/**
 *<p> File and Run Information while monitor</p>
 **/
public class LogFileInfo
{
  private String className = "LogFileInfo";
  private File fileNameWithPath;
  private RandomAccessFile rafLogFile;
  private boolean isFirstTime = true;
  private long rollOverCounter = 0;
  private int headerCounter = 0;
  private int linesToBeSkipped;
  /**
   * Starts at Long.MIN_VALUE and keeps that value until createRAFObj, resetForNewFile or setOffset
   * assigns a real position.
   */
  private long offset = Long.MIN_VALUE;
  private long totalByteSent;
  private long currByteSent;
  
  /**
   * Running byte total of the chunks in listOfPartialData; addDataToPartialDataList adds to it and
   * clearPartialDataList sets it back to 0.
   */
  private long tolalReadPartialDataChunkSize = 0;
  
  private CmonLog cmonLog = null;  
  private int debugLevel = 0;
  private String logPrefix = "";
  
  /**
   * Byte chunks collected in arrival order; the list object is created once here and emptied in
   * place, never replaced.
   */
  private ArrayList<byte[]> listOfPartialData = new ArrayList<byte[]>();
  
  /**
   * Package-private, so only classes in this package can create one; every log call in the class
   * goes through the given cmonLog.
   */
  LogFileInfo(CmonLog cmonLog, int debugLevel, String logPrefix)
  {
    this.cmonLog = cmonLog;
    this.debugLevel = debugLevel;
    this.logPrefix = logPrefix;
  }
  
  /**
   * Returns the live list, so chunks added through it directly are not counted in
   * tolalReadPartialDataChunkSize.
   */
  public ArrayList<byte[]> getListOfPartialData() {
    return listOfPartialData;
  }

  /**
   * Appends the chunk and grows the running total by its length, e.g. chunks of 100 and 50 bytes
   * give a total of 150; a null chunk throws NullPointerException after it has been added.
   */
  public void addDataToPartialDataList (byte[] byteData) 
  {
    listOfPartialData.add(byteData);
    tolalReadPartialDataChunkSize += byteData.length;
    if(debugLevel > 0)
      cmonLog.debugLogAlways(className,"addDataToPartialDataList", "", "", logPrefix + "Partial  List Size - " + byteData.length + " tolalReadPartialDataChunkSize - " + tolalReadPartialDataChunkSize);
  }

  public long getTolalReadPartialDataChunkSize() {
    return tolalReadPartialDataChunkSize;
  }

  public void setTolalReadPartialDataChunkSize(long tolalReadPartialDataChunkSize) {
    this.tolalReadPartialDataChunkSize = tolalReadPartialDataChunkSize;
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

  public void setRafLogFile(RandomAccessFile rafLogFile)
  {
    this.rafLogFile = rafLogFile;
  }

  /**
   * Stores currByteSent plus the argument rather than the argument alone, e.g. currByteSent 400
   * and bytes 100 give totalByteSent 500, so setCurrByteSent must be called first for the sum to
   * use the new current value.
   */
  public void setTotalByteSent(long bytes)
  {
    this.totalByteSent = currByteSent + bytes;
  }

  public void setCurrByteSent(long bytes)
  {
    this.currByteSent = bytes;
  }

  public void setLinesToBeSkipped(int linesToBeSkipped)
  {
    this.linesToBeSkipped = linesToBeSkipped;
  }

  public void setHeaderCounter(int headerCounter)
  {
    this.headerCounter = headerCounter;
  }

  public File getFileNameWithPath()
  {
    return fileNameWithPath;
  }

  public RandomAccessFile getRafLogFile()
  {
    return rafLogFile;
  }

  public long getTotalByteSent()
  {
    return totalByteSent;
  }

  public long getCurrByteSent()
  {
    return currByteSent;
  }

  public long getRollOverCounter()
  {
    return rollOverCounter;
  }
  
  public void setRollOverCounter(long rollOverCounter)
  {
    this.rollOverCounter = rollOverCounter;
  }

  public int getLinesToBeSkipped()
  {
    return linesToBeSkipped;
  }

  public int getHeaderCounter()
  {
    return headerCounter;
  }
  
  /**
   * Opens the file read-only and returns false, after logging the stack trace, if that fails, for
   * example when the file is missing.
   */
  public boolean createRAFObj()
  {
     try
     {
       rafLogFile = new RandomAccessFile(fileNameWithPath, "r");
       // Sets the offset to the file length at open time, so reading starts after whatever the
       // file already holds.
       offset = rafLogFile.length(); 
       if(debugLevel > 0) 
        cmonLog.debugLogAlways(className,"createRAFObj", "", "", logPrefix + "Offset - " + offset);    
     }
     catch (Exception e) 
     {
       cmonLog.stackTraceLog(className,"createRAFObj", "", "", logPrefix + "Error in create random access file object for file [" + fileNameWithPath + "] Error: ", e);
       return false;
     }
     return true;
  }
  
  /**
   * Unlike createRAFObj, it starts the new file at offset 0, so the whole file is read. The header
   * counter, first-time flag and partial data are reset, and linesToBeSkipped is taken from the
   * caller.
   */
  public void resetForNewFile(RandomAccessFile rafLogFile, int linesToBeSkipped,String calledFrom)
  {
    cmonLog.debugLogAlways(className,"resetForNewFile", "", "", logPrefix + "Method started from - " + calledFrom);    
    try
    {
      // The old handle is closed before it is replaced so its file descriptor is not left open.
      if(this.rafLogFile != null)
        this.rafLogFile.close();
      
      this.rafLogFile = null;
      this.rafLogFile = rafLogFile;

      offset = 0;
      headerCounter = 0;
      this.linesToBeSkipped = linesToBeSkipped; 

      isFirstTime = true;
      
      clearPartialDataList("resetForNewFile()");
    } 
    catch (Exception e) 
    {
      // Closing the old handle is the only step that throws a checked exception here; if it does,
      // the new handle, offset and counters are not updated and only an error line is logged.
      cmonLog.errorLog(className,"resetForNewFile", "", "",logPrefix + "Error in reset file [" + fileNameWithPath + "]");
    }
  }
  
  /**
   * Returns false only when close throws; a null handle counts as success.
   */
  public boolean closeRAFObject(String calledFrom){
    cmonLog.debugLogAlways(className,"closeRAFObject", "", "", logPrefix + "Method Called from " + calledFrom);
    try
    {
      if(rafLogFile != null)
        rafLogFile.close();
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className,"closeRAFObject", "", "", logPrefix + "Error in closing RandomAccessFile Object" 
                                                             + " for file [ " + fileNameWithPath 
                                                             + " ] Error - " +e);
      return false;
    }
    return true;
  }
  
  public void clearPartialDataList(String calledFrom)
  {
    if(debugLevel > 0)
      cmonLog.debugLogAlways(className, "clearPartialData", "", "", logPrefix + "Method Called. Source - " + calledFrom);    
    
    // The list is never null as the class stands, and the running total is cleared together with
    // it so the two stay in step.
    if(listOfPartialData != null)
    {
      listOfPartialData.clear();
      tolalReadPartialDataChunkSize = 0;
    }
  }

  @Override
  public String toString() {
    return "LogFileInfo [className=" + className + ", fileNameWithPath="
        + fileNameWithPath + ", rafLogFile=" + rafLogFile + ", isFirstTime="
        + isFirstTime + ", rollOverCounter=" + rollOverCounter
        + ", headerCounter=" + headerCounter + ", linesToBeSkipped="
        + linesToBeSkipped + ", offset=" + offset + ", totalByteSent="
        + totalByteSent + ", currByteSent=" + currByteSent
        + ", tolalReadPartialDataChunkSize=" + tolalReadPartialDataChunkSize
        + ", debugLevel=" + debugLevel + ", listOfPartialData="
        + listOfPartialData
        + "]";
  }

}
