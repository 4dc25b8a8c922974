package com.dorrerio.monitoring.java.gc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A collection line of -verbose:gc that gives the whole heap after it, its total and the pause in
 * seconds: full collections here; SunCMSGCParser reads the CMS collector's lines with its pattern, and
 * SunFWFullGCParser the lines of the unified logging with its pattern and units.
 */
public class SunFullGCParser {
  
  private String dataLineToBeParse = "";
  private Pattern pattern = null;
  
  /* Sample full collection of -verbose:gc without details, with an optional cause.
   * 122289.069: [Full GC 4155635K->4155635K(4165376K), 11.3732700 secs]
   * Groups: used before and after the collection, total heap, pause in seconds.
   */
  private static Pattern patternFullGCParser = Pattern.compile("([0-9]+\\.[0-9]+): *\\[Full GC( \\(.*?\\))? *(?<before>[0-9]+)K->(?<after>[0-9]+)K\\((?<total>[0-9]+)K\\), (?<secs>[0-9]+\\.[0-9]+) secs\\]");
  
  protected Matcher matcherObj = null;
  
  double timeForGC = 0.0;
  long freeMem = 0;
  long totalMem = 0;
  long usedMem = 0;
	
  public SunFullGCParser(String dataLineToBeParse) {
    
    this(dataLineToBeParse, patternFullGCParser);
    
  }//end of constructor

  protected SunFullGCParser(String dataLineToBeParse, Pattern pattern) {

    this.dataLineToBeParse = dataLineToBeParse;
    this.pattern = pattern;

  }
  
  public boolean parseData(){
    
    try{
      //Match its pattern.
      if(!matchDataLinePattern()){
        
        return false;
        
      }
      
      //Now parse and store above data.
      if(!parseAndStoreData()){
        
        return false;
        
      }
      
      return true;
    }catch(Exception e){
      
      e.printStackTrace();
      
      return false;
    
    }
    
  }//end of parseData method
  
  /**
   * This method matches data pattern
   * 
   */
  private boolean matchDataLinePattern(){
    
    matcherObj = pattern.matcher(dataLineToBeParse);
    
    // find accepts the record anywhere in the line, not only as the whole line.
    return matcherObj.find();
  
  }//end of matchDataLinePattern method
  
  /**
   * This method store data fields as per the rules
   * 
   */
  protected boolean parseAndStoreData(){
    
    try{
      
      // Sizes are in K, the pause in seconds.
      timeForGC = Double.parseDouble(matcherObj.group("secs"));
      
      usedMem = Long.parseLong(matcherObj.group("after"));
      
      totalMem = Long.parseLong(matcherObj.group("total"));
      
      // Free memory is total minus used after GC.
      freeMem = totalMem - usedMem;
      
      return true;
    
    }catch(Exception e){
      
      e.printStackTrace();
      
      return false;
    
    }
  
  }
  
  public double getTimeForGC(){
    
    return timeForGC;
  
  }
  
  public long getFreeMem(){
    
    return freeMem;
  
  }
  
  public long getUsedMem(){
    
    return usedMem;
  
  }

}
