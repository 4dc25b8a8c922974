/*
 * Holds per-file read state for a log file: its RandomAccessFile, read offset, header and skip
 * counters, byte-sent totals, and a list of partial byte chunks with their running size.
 * createRAFObj opens the file read-only and sets the offset to its current length. resetForNewFile
 * swaps in a new handle with the offset at 0 and the per-file counters reset. The chunk list and
 * its size total are changed together by addDataToPartialDataList and clearPartialDataList.
 */
package com.dorrerio.monitoring.logs.processor;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import monitor.common.CmonLog;

public class LogFileInfo {

  private String className = "LogFileInfo";
  
  private File fileNameWithPath;
  private RandomAccessFile rafLogFile;
  private boolean isFirstTime = true;
  private long rollOverCounter = 0;
  private int headerCounter = 0;
  private int linesToBeSkipped;
  /**
   * Long.MIN_VALUE until createRAFObj, resetForNewFile or setOffset assigns a real position.
   */
  private long offset = Long.MIN_VALUE;
  private long totalByteSent;
  private long currByteSent;
  
  /**
   * Sum of the lengths of the chunks in listOfPartialData. Its setter can overwrite it without
   * touching the list.
   */
  private long tolalReadPartialDataChunkSize = 0;
  
  private CmonLog cmonLog = null;
  private int debugLevel = 0;
  private String logPrefix = "";
  
  //Holds partial data chunks read from the log file
  private ArrayList<byte[]> listOfPartialData = new ArrayList<byte[]>();
  
  /**
   * Package-private, so only classes in this package create instances; the file and handle are set
   * later through setters or createRAFObj.
   */
  LogFileInfo(CmonLog cmonLog, int debugLevel, String logPrefix)
  {
    this.cmonLog = cmonLog;
    this.debugLevel = debugLevel;
    this.logPrefix = logPrefix;
  }
  
  /**
   * Returns the list itself, so callers that change it directly bypass the size total.
   */
  public ArrayList<byte[]> getListOfPartialData() {
    return listOfPartialData;
  }

  /**
   * Example: adding chunks of 4096 and 1000 bytes makes the total 5096.
   */
  public void addDataToPartialDataList(byte[] data) {
    listOfPartialData.add(data);
    tolalReadPartialDataChunkSize += data.length;//increase size
    if(debugLevel > 0)
    	cmonLog.debugLog(className, "addDataToPartialDataList", "", "", logPrefix + "Partial  List Size - " + data.length + " tolalReadPartialDataChunkSize - " + tolalReadPartialDataChunkSize);
  }
  
  public long getTolalReadPartialDataChunkSize() {
    return tolalReadPartialDataChunkSize;
  }

  public void setTolalReadPartialDataChunkSize(long tolalReadPartialDataChunkSize) {
    this.tolalReadPartialDataChunkSize = tolalReadPartialDataChunkSize;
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

  public void setRafLogFile(RandomAccessFile rafLogFile) {
    this.rafLogFile = rafLogFile;
  }

  /**
   * Adds the argument to the stored currByteSent, so setCurrByteSent must be called first.
   * Example: current 500 plus 200 gives 700.
   */
  public void setTotalByteSent(long bytesSent) {
    this.totalByteSent = (currByteSent + bytesSent);// here setting the total byte sent
  }

  public void setCurrByteSent(long currByteSent) {
    this.currByteSent = currByteSent;
  }
  
  public void setLinesToBeSkipped(int linesToBeSkipped) {
    this.linesToBeSkipped = linesToBeSkipped;
  }
  
  public void setHeaderCounter(int headerCounter) {
    this.headerCounter = headerCounter;
  }

  public File getFileNameWithPath() {
    return fileNameWithPath;
  }

  public RandomAccessFile getRafLogFile() {
    return rafLogFile;
  }

  public long getTotalByteSent() {
    return totalByteSent;
  }

  public long getCurrByteSent() {
    return currByteSent;
  }

  public long getRollOverCounter() {
    return rollOverCounter;
  }

  public void setRollOverCounter(long rollOverCounter) {
    this.rollOverCounter = rollOverCounter;
  }

  public int getLinesToBeSkipped() {
    return linesToBeSkipped;
  }

  public int getHeaderCounter() {
    return headerCounter;
  }
  
  /**
   * Uses the file set by setFileNameWithPath. On failure, such as a missing file, it logs, returns
   * false and leaves the offset unchanged.
   */
  public boolean createRAFObj()
  {
    try
    {
      //open the log file in "read only" mode.
      rafLogFile = new RandomAccessFile(fileNameWithPath, "r");
      offset = rafLogFile.length();// very first time, file length will be start of offset
      if(debugLevel > 0)
    	  cmonLog.debugLog(className, "createRAFObj", "", "", logPrefix + "Offset - " +offset);
      
      return true;
    } catch (Exception ex) 
    {
    	cmonLog.stackTraceLog(className, "createRAFObj", "", "", logPrefix + "Error in create random access file object for file [" + fileNameWithPath + "] Error: ", ex);
        return false;
    }
  }
  
  /**
   * Reset when file roll over
   */
  public void resetForNewFile(RandomAccessFile rafLogFile, int linesToBeSkipped, String source)
  {
	if(cmonLog.debugLevel >= CmonLog.INFO)
		cmonLog.debugLog(className, "resetForNewFile", "", "", logPrefix + "Method started from - " + source);  
	  
    try 
    {
      if(this.rafLogFile != null)// close and set new raf file
        this.rafLogFile.close();
        
      this.rafLogFile = null; 
      
      this.rafLogFile = rafLogFile; 
    
      this.offset = 0;//From Start
      this.headerCounter = 0;// Reset
      this.linesToBeSkipped = linesToBeSkipped;
      this.isFirstTime = true;// Reset file first time

      clearPartialDataList("resetForNewFile()");
    } catch (Exception ex) 
    {
      cmonLog.errorLog(className, "resetForNewFile", "", "", logPrefix + "Error in reset file [" + fileNameWithPath + "]");
    }
  }
  
  /**
   * Returns true when there is no handle as well. The field keeps its reference after closing.
   */
  public boolean closeRAFObject(String source)
  {
	  if(cmonLog.debugLevel >= CmonLog.INFO)
		cmonLog.debugLog(className, "closeRAFObject", "", "", logPrefix + "Method Called from " + source);
	  
	  try
      {
        if(rafLogFile != null)
        rafLogFile.close();
        return true;
      }
      catch(Exception ex)
      {
        cmonLog.errorLog(className, "closeRAFObject", "", "", logPrefix + "Error in closing RandomAccessFile Object for file [ " + fileNameWithPath + " ] Error - " + ex);
        return false;
      }
  }
  
  /**
   * Empties the chunks and zeroes their total together, keeping the two in step.
   */
  public void clearPartialDataList(String source) 
  {
	  if(debugLevel > 0)
		 cmonLog.debugLog(className, "clearPartialData", "", "", logPrefix + "Method Called. Source - " + source);	
	  
    if(listOfPartialData != null)
    {
      listOfPartialData.clear();
      
      tolalReadPartialDataChunkSize = 0;//reset
    }
  }

  /**
   * The chunk list prints each byte array with Object's default text, not its contents.
   */
  @Override
  public String toString() {
    return "LogFileInfo [className=" + className
        + ", fileNameWithPath=" + fileNameWithPath + ", rafLogFile=" + rafLogFile
        + ", isFirstTime=" + isFirstTime + ", rollOverCounter=" + rollOverCounter
        + ", headerCounter=" + headerCounter + ", linesToBeSkipped=" + linesToBeSkipped
        + ", offset=" + offset + ", totalByteSent=" + totalByteSent + ", currByteSent=" + currByteSent
        + ", tolalReadPartialDataChunkSize=" + tolalReadPartialDataChunkSize
        + ", debugLevel=" + debugLevel 
        + ", listOfPartialData=" + listOfPartialData + "]";
  }
}
