package com.dorrerio.monitoring.java.gc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SunParGCParser {
  
  private String className = "SunParGCParser";
  private String dataLineToBeParse = "";
  
  /* Sample Garbage Collection with its all possible combinations of data fields.
   * 122289.069: [GC 4155635K->4155635K(4165376K), 11.3732700 secs]
   */
  
  /* Brief Description of Data Fields
   *  Field #  Description
   *  ---------------------
   *      1    122289.069 is the time that is recorded in seconds that starts count from the Java launch.
   *  
   *      2    4155635K->4155635K is the used memory before and after garbage collection.
   *      
   *      3    4165376K is the total memory.
   *      
   *      4    11.3732700 is the time it took to perform garbage collection.
   *      
   */
    
  private static Pattern patternParGCParser = Pattern.compile("(\\d+\\.\\d+):\\s\\[GC\\s(\\d+)K->(\\d+)K\\((\\d+)K\\),\\s(\\d+\\.\\d+)\\ssecs\\]");
  
  /**
   * This matcher is set by matchDataLinePattern and read by parseAndStoreData, so a match must
   * succeed first. The pattern's groups are: 1 timestamp, 2 used before, 3 used after, 4 total, 5
   * pause seconds. The timestamp is required and sizes must be in K.
   */
  private Matcher matcherObj = null;
  
  double timeForGC = 0.0;
  long freeMem = 0;
  long totalMem = 0;
  long usedMem = 0;
	
  public SunParGCParser(String dataLineToBeParse) {
    
    this.dataLineToBeParse = dataLineToBeParse;
    
  }//end of constructor
  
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
    
    try{
      
      matcherObj = patternParGCParser.matcher(dataLineToBeParse);
      
      // find accepts the record anywhere in the line, not only as the whole line.
      if(!matcherObj.find()){
        
        return false;
      
      }
      
      return true;
    
    }catch(Exception e){
      
      e.printStackTrace();
      
      return false;
    
    }
  
  }//end of matchDataLinePattern method
  
  /**
   * This method store data fields as per the rules
   * 
   */
  private boolean parseAndStoreData(){
    
    try{
      
      int countGroupIndex = matcherObj.groupCount();
      
      // groupCount is 5 here, which is the pause time in seconds.
      timeForGC = Double.parseDouble(matcherObj.group(countGroupIndex));
      
      usedMem = Long.parseLong(matcherObj.group(3));
      
      totalMem = Long.parseLong(matcherObj.group(4));
      
      // Free memory is total minus used after GC. For the sample line, 4165376 - 4155635 = 9741
      // KB.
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
