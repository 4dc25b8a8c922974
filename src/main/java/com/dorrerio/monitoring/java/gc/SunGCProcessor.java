package com.dorrerio.monitoring.java.gc;

import java.io.RandomAccessFile;
import java.util.Vector;

import monitor.common.CmonLog;

/**
 * Processes one instance of GC log file
 * Data processed - Number of Java GC
 * Total Number of Java GC
 * Time used in Java GC (Sec)
 * Total Time used in Java GC (Sec)
 * Free Java JVM Memory (KB)
 * Used Java JVM Memory (KB)
 *
 */
public class SunGCProcessor {

  private String className = "SunGCProcessor";
  private String logfileNameWithPath = "";

  /**
   * Byte position just past the last line read; the next read starts here. It is reset to 0 when
   * the file is shorter than this value.
   */
  private long offSet = 0;
  private SunGCParser sunGCParser = null;
  /**
   * A new object replaces this on every call that finds new lines, so its counts and sums cover
   * only that batch of lines.
   */
  SunGCStats sunGCStats = null;

  private CmonLog cmonLog = null;

  public SunGCProcessor(String logfileNameWithPath, long offSet, CmonLog cmonLog) {
    this.logfileNameWithPath  = logfileNameWithPath;
    this.offSet = offSet;
    this.cmonLog = cmonLog;
    this.sunGCStats = new SunGCStats(logfileNameWithPath, offSet);
  }

  /**
   * Reads the newly added lines of the given file and updates the GC stats.
   */
  public void getContentData(String fileName){
    if(cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getContentData", "", "", "Method Started." + " File name = " + fileName);
    }

    try{      
      //Read file content and set offset
      Vector data = readFileContentAndSetOffset(fileName);      //Newly added lines in the file.
      
      // A read error also returns null and is handled like an unchanged file. In both cases the
      // stats from the previous batch stay in place.
      if((data == null) || (data.size() == 0)){
        if(cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getContentData", "", "", "File is identical to previous one.");
        }
        return;
      }
      
      //Instantiate data classes
      sunGCStats = new SunGCStats(fileName, offSet);
      // The stats object gets the offset already moved past the new lines, and the parser writes
      // each recognised GC into it.
      sunGCParser = new SunGCParser(cmonLog, sunGCStats);
  
      //Parse data and set various value in stats object     
      parseFileContent(data);
      // These three steps read counts and sums filled in by the parse, so they must run after
      // parseFileContent.
      setTotalNumberOfGC();
      setFreeMemMean();
      setUsedMemMean();
      
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getContentData", "", "", "Exception - ", e);
    }
  }

  /**
   * Read newly added content of a file and store it in a vector
   */
  private Vector readFileContentAndSetOffset(String fileName){
    if(cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "readFileContentAndSetOffset", "", "", "Method Started." + " File name = " + fileName);
    }
    
    try {
      Vector data = new Vector();

      RandomAccessFile raf = new RandomAccessFile(fileName,"r");
      
      // A file shorter than the saved offset is taken as truncated or replaced, so reading
      // restarts from the beginning instead of seeking past the end.
      if (raf.length() < offSet) {
        if(cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "readFileContentAndSetOffset", "", "", "File is truncated, set the offSet to 0");
        }
        
        offSet = 0;
      }
      
      raf.seek(offSet);
      
      if(cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "readFileContentAndSetOffset", "", "", "Seek the file to = " + offSet);
      }
      
      String line = null;
      long lineStart = raf.getFilePointer();
      // readLine maps each byte to one character, so the file pointer afterwards is a plain byte
      // count that can be reused as the next offset.
      while ((line = raf.readLine()) != null) {
        if (raf.getFilePointer() == raf.length()) {
          raf.seek(raf.getFilePointer() - 1);
          int last = raf.read();
          if (last != '\n' && last != '\r') {
            // Last line is not complete yet; read it again on the next call.
            raf.seek(lineStart);
            break;
          }
        }
        if(cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "readFileContentAndSetOffset", "", "", "Add data line to vector = " + line);
        }
        
        data.add(line);
        lineStart = raf.getFilePointer();
      }
      
      //Getting current file pointer offset and save this in global varialbe
      offSet = raf.getFilePointer();
      raf.close();
      
      if(cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "readFileContentAndSetOffset", "", "", "Set the file-pointer offset to = " + offSet);
      }
      
      return data;
      
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "readFileContentAndSetOffset", "", "", "Exception - ", e);
    
      // Callers treat null the same as an empty read.
      return null;
    }
  }

  /**
   * Parse data String
   */
  private void parseFileContent(Vector data){
    if(cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "parseFileContent", "", "", "Method Started." + " data length = " + data.size());
    }
    try{
      for(int index = 0; index < data.size(); index ++) {
        if(cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "parseFileContent", "", "", "data line = " + data.get(index).toString());
        }
        
        sunGCParser.parseLine(data.get(index).toString());
      }
    }catch(Exception e){
      cmonLog.stackTraceLog(className, "parseFileContent", "", "", "Exception - ", e);
    }
  }

  /**
   * 
   * @return - Number of Java GCs occurred in this file
   */
  public int getNumberOfGcCycles() {
    return(sunGCStats.getNumberOfGC());
  }

  /**
   * 
   * @return - Total Number of Java GCs occurred
   */
  public int getCumNumberOfGcCycles() {
    return (sunGCStats.getTotalNumberOfGC());
  }

  /**
   * 
   * @return - Time used in Java GCs, multiplied by 1000
   */
  public double getTimeUsedInGC() {
    // This is the sum of the batch's pause times in seconds, scaled by 1000. For example, pauses
    // of 0.25 s and 0.5 s give 750.0.
    return(sunGCStats.getTimeUsedInJavaGC() * 1000);
  }

  /**
   * 
   * @return - Total Time used in Java GCs, multiplied by 1000
   */
  public double getCumTimeUsedInGC() {
    return(sunGCStats.getcumGCTimemsMean() * 1000);
  }

  public long getTotalTime() {
    return(sunGCStats.getTotalTime());
  }

  private void setTotalNumberOfGC() {
    // This overwrites rather than adds. Because each batch gets a fresh stats object, the total
    // equals this batch's count.
    sunGCStats.setCumNumberOfGcCycles(getNumberOfGcCycles());
  }

  private void setFreeMemMean(){
    // The guard avoids dividing by zero when no line was recognised. Integer division truncates:
    // 3001 KB over 4 GCs gives 750.
    if(getNumberOfGcCycles() != 0){
    
      sunGCStats.setFreeMemMean(sunGCStats.getCumFreeMemInJavaGC() / getNumberOfGcCycles());
    }
  }
  
  private void setUsedMemMean() {
    // Same zero guard and truncating division as the free-memory mean.
    if(getNumberOfGcCycles() != 0){
      sunGCStats.setUsedMemMean(sunGCStats.getCumUsedMemInJavaGC() / getNumberOfGcCycles());
    }
  }

  /**
   * 
   * @return - Returns the current Free Java JVM Memory
   */
  public long getCurFreedMemMean() {
    return(sunGCStats.getFreeMemMean());
  }
  
 /**
  * 
  * @return - Returns the current Used Java JVM Memory
  */
 public long getCurUsedMemMean() {
   return(sunGCStats.getUsedMemMean());
 }

  public void printData() {
    System.out.println("");
    System.out.println("Number of Java GC = " + getNumberOfGcCycles());
    System.out.println("Total Number of Java GC = " + getCumNumberOfGcCycles());
    System.out.println("Number of Java GC/Sec = ");
    System.out.println("Time used in Java GC (Sec) = " +  getTimeUsedInGC());
    System.out.println("Total Time used in Java GC (Sec) = " + getCumTimeUsedInGC());
    System.out.println("Time used in Java GC (Pct) = ");
    System.out.println("Total Time used in Java GC (Pct) = ");
    System.out.println("Free Java JVM Memory (KB) = ");
    System.out.println("Used Java JVM Memory (KB) = ");    
  }
  
  public static void main(String[] args) {

  }
}
