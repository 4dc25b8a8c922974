package com.dorrerio.monitoring.java.gc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SunCMSGCParser {
  
  private String className = "SunCMSGCParser";
  private String dataLineToBeParse = "";
  
  /* Sample collections of the concurrent mark sweep collector with -XX:+PrintGCDetails: a young
   * collection of ParNew, or a full collection of the CMS old generation with its perm gen or
   * metaspace.
   * 12.345: [GC 12.345: [ParNew: 1000K->100K(2000K), 0.0123 secs] 5000K->4100K(10000K), 0.0125 secs]
   * 40.1: [Full GC 40.1: [CMS: 3000K->2000K(8000K), 0.12 secs] 4000K->2000K(10000K), [CMS Perm : 100K->100K(200K)], 0.12 secs]
   * The whole heap after the collection, its total and the pause in seconds are kept.
   */
  private static Pattern patternCMSGCParser = Pattern.compile("\\[(GC|Full GC)( \\(.*?\\))? *([0-9]+\\.[0-9]+: *)?\\[(ParNew|CMS): [0-9]+K->[0-9]+K\\([0-9]+K\\), [0-9]+\\.[0-9]+ secs\\] (?<before>[0-9]+)K->(?<after>[0-9]+)K\\((?<total>[0-9]+)K\\)(, \\[(CMS Perm |Metaspace): [^\\]]*\\])?, (?<secs>[0-9]+\\.[0-9]+) secs\\]");
  
  private Matcher matcherObj = null;
  
  double timeForGC = 0.0;
  long freeMem = 0;
  long totalMem = 0;
  long usedMem = 0;
	
  public SunCMSGCParser(String dataLineToBeParse) {
    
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
    
    matcherObj = patternCMSGCParser.matcher(dataLineToBeParse);
    
    // find accepts the record anywhere in the line, not only as the whole line.
    return matcherObj.find();
  
  }//end of matchDataLinePattern method
  
  /**
   * This method store data fields as per the rules
   * 
   */
  private boolean parseAndStoreData(){
    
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
