/*
 * Accumulates garbage-collection figures for one log file and offset. Each setAllData call counts
 * one collection, reads the pause time and free and used memory from whichever parser
 * setParserName named, and adds them to running sums. Callers read the count, summed time and
 * memory sums back, and may store derived means and a total count through the setters; nothing
 * here computes those means. setParserName must come before setAllData, because the name decides
 * which cast and which getters are used. The parser references are transient, so only the numbers,
 * file name and offset are serialized.
 */
package com.dorrerio.monitoring.java.gc;

import java.io.Serializable;

/**
 * 
 * Data fields that are store
 * Number of Java GC
 * Total Number of Java GC
 * Time used in Java GC (Sec)
 * Total Time used in Java GC (Sec)
 * Free Java JVM Memory (KB)
 * Used Java JVM Memory (KB)
**/

public class SunGCStats implements Serializable{
  
  private String className = "SunGCStats";
  /**
   * Compared by exact string equality in setAllData; an empty or unrecognized name matches no
   * branch.
   */
  private String strParserName = "";
  
  /**
   * Each reference holds only the last parser of its kind passed in, and none are written out when
   * the object is serialized.
   */
  private transient SunParGCParser sunParGCParser = null;
  private transient SunFullGCParser sunFullGCParser = null;
  private transient SunParGCFullGCParser sunParGCFullGCParser = null;
  private transient SunCMSGCParser sunCMSGCParser = null;
  private transient SunFWFullGCParser sunFWFullGCParser = null;
  private transient SunFWOldGCParser sunFWOldGCParser = null;
  private transient SunFWYoungGCParser sunFWYoungGCParser = null;
  private transient SunParGCYoungGCParser sunParGCYoungGCParser = null;
  
  /**
   * Replaced whole by setCumNumberOfGcCycles, never incremented here, unlike numGCCount.
   */
  private int totalGCCount = 0;
  private int numGCCount = 0;
  /**
   * Sum of currTime over all setAllData calls; currTime holds only the latest parser's pause time.
   */
  private double cumCurrTime = 0.0;
  private double currTime = 0.0;
  private double cumGCTimemsMean = 0.0;
  private long totalTime = 0;
  private long curFreeMem = 0;
  private long curUsedMem = 0;
  /**
   * Running sums of curFreeMem and curUsedMem; a caller divides them by numGCCount to get the
   * values kept in freeMemMean and usedMemMean.
   */
  private long cumFreeMem = 0;
  private long cumUsedMem = 0;
  private long freeMemMean = 0;
  private long usedMemMean = 0;
  
  long offSet = 0;
  String fileName = "";
  
  public SunGCStats(String fileName, long offSet) {
    
    this.offSet = offSet;
    this.fileName = fileName;
    
  }
  
  public void setParserName(String parserName){
    
    strParserName = parserName;
  
  }
  
  /**
   * The count rises before the cast, so a parser whose type does not match the name throws
   * ClassCastException after being counted; the exception is printed and the sums are not updated
   * for that call. If no branch matches, currTime, curFreeMem and curUsedMem keep the previous
   * call's values, and those are added to the sums again.
   */
  public void setAllData(Object parserObject){
    
    try{
      //Set number for GC. 
      setNumberOfGC();
      
      if(strParserName.equals("SunParGCParser")){
        
        sunParGCParser = (SunParGCParser)parserObject;
        
        currTime = sunParGCParser.getTimeForGC();
        
        curFreeMem = sunParGCParser.getFreeMem();
        curUsedMem = sunParGCParser.getUsedMem();
        
      } else if(strParserName.equals("SunFullGCParser")){
        
        sunFullGCParser = (SunFullGCParser)parserObject;
        
        currTime = sunFullGCParser.getTimeForGC();
        
        curFreeMem = sunFullGCParser.getFreeMem();
        curUsedMem = sunFullGCParser.getUsedMem();
        
      } else if(strParserName.equals("SunParGCFullGCParser")){
        
        sunParGCFullGCParser = (SunParGCFullGCParser)parserObject;
        
        currTime = sunParGCFullGCParser.getTimeForGC();
        
        curFreeMem = sunParGCFullGCParser.getFreeMem();
        curUsedMem = sunParGCFullGCParser.getUsedMem();
        
      } else if(strParserName.equals("SunCMSGCParser")){
        
        sunCMSGCParser = (SunCMSGCParser)parserObject;
        
        currTime = sunCMSGCParser.getTimeForGC();
        
        curFreeMem = sunCMSGCParser.getFreeMem();
        curUsedMem = sunCMSGCParser.getUsedMem();
        
      } else if(strParserName.equals("SunFWFullGCParser")){
        
        sunFWFullGCParser = (SunFWFullGCParser)parserObject;
        
        currTime = sunFWFullGCParser.getTimeForGC();
        
        curFreeMem = sunFWFullGCParser.getFreeMem();
        curUsedMem = sunFWFullGCParser.getUsedMem();
        
      } else if(strParserName.equals("SunFWOldGCParser")){
        
        sunFWOldGCParser = (SunFWOldGCParser)parserObject;
        
        currTime = sunFWOldGCParser.getTimeForGC();
        
        curFreeMem = sunFWOldGCParser.getFreeMem();
        curUsedMem = sunFWOldGCParser.getUsedMem();
        
      } else if(strParserName.equals("SunFWYoungGCParser")){
        
        sunFWYoungGCParser = (SunFWYoungGCParser)parserObject;
        
        currTime = sunFWYoungGCParser.getTimeForGC();
        
        curFreeMem = sunFWYoungGCParser.getFreeMem();
        curUsedMem = sunFWYoungGCParser.getUsedMem();
        
      } else if(strParserName.equals("SunParGCYoungGCParser")){
        
        sunParGCYoungGCParser = (SunParGCYoungGCParser)parserObject;
        
        currTime = sunParGCYoungGCParser.getTimeForGC();
        
        curFreeMem = sunParGCYoungGCParser.getFreeMem();
        curUsedMem = sunParGCYoungGCParser.getUsedMem();
        
      }//end of if:else-if
      
    // Runs only after a branch has set the current values; for example, two calls with pause times
    // 0.5 and 0.25 leave cumCurrTime at 0.75.
    setTimeUsedInJavaGC();
    
    setCumFreeMemInJavaGC();
    
    setCumUsedMemInJavaGC();
        
    }catch(Exception e){
      e.printStackTrace();
    }//end of try:catch
    
  }//end of setAllData method.
  public void setFreeMemMean(long freeMemMean) {
    this.freeMemMean = freeMemMean;
  }

  public long getFreeMemMean() {
    return (freeMemMean);
  }

  public void setUsedMemMean(long usedMemMean) {
    this.usedMemMean = usedMemMean;
  }

  public long getUsedMemMean() {
    return(usedMemMean);
  }
  
  public long getCumFreeMemInJavaGC() {
    
    return cumFreeMem;
  
  }
  
  public long getCumUsedMemInJavaGC() {
    
    return cumUsedMem;
  
  }
  
  private void setCumFreeMemInJavaGC() {
    
    cumFreeMem = cumFreeMem + curFreeMem;
  
  }
  
  private void setCumUsedMemInJavaGC() {
    
    cumUsedMem = cumUsedMem + curUsedMem;
  
  }
  
  /**
   * Stores the plain sum of the two arguments.
   */
  public void setTotalTime(long fileOffset, long currentOffset) {
    totalTime = fileOffset + currentOffset;
  }

  public long getTotalTime() {
    return (totalTime);
  }
  
  /**
   * Only this setter changes the value; setAllData never updates it.
   */
  public void setcumGCTimemsMean(double cumGCTimemsMean) {
    
    this.cumGCTimemsMean = cumGCTimemsMean;
  
  }
  
  public double getcumGCTimemsMean() {
    
    return cumGCTimemsMean;
  
  }

  /**
   * This method adds the current GC time to the cumulative GC time
   */
  private void  setTimeUsedInJavaGC() {
    
    cumCurrTime = cumCurrTime + currTime;
    
  }

  //Cumulative time used in Java GC.
  public double getTimeUsedInJavaGC() {
    return(cumCurrTime);
  }
  
  public void setCumNumberOfGcCycles(int totalCount) {
    totalGCCount = totalCount;
  }
  
  /**
   * This method counts one more GC
   */
  private void setNumberOfGC() {
    
    // Called first in every setAllData call, including calls whose parser cast later fails.
    numGCCount++;
  
  }

  //Number of Java GC counted so far.
  public int getNumberOfGC() {
    
    return numGCCount;
  
  }
  
  public int getTotalNumberOfGC() {
    
    return totalGCCount;
  
  }

}
