/*
 * Parses one young-generation collection line from the parallel collector into pause time and
 * whole-heap used and free memory in K. parseData matches the regex and then reads groups from the
 * same matcherObj, returning false on any failure. The getters return zero until a parse succeeds.
 */
package com.dorrerio.monitoring.java.gc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SunParGCYoungGCParser {
  
  private String className = "SunParGCYoungGCParser";
  private String dataLineToBeParse = "";
  
  /**
   * Twenty groups: 3 is the optional survivor-size, "--" or promotion-failed text, 7-12 are the
   * young generation's sizes, 13-18 the whole-heap before-size, after-size and capacity with
   * units, and 19 the pause time.
   */
  private static Pattern patternParGCYoungGCParser = Pattern.compile("(([0-9]+\\.[0-9]+): *)?\\[GC( Desired\\ssurvivor\\ssize\\s([0-9]*)\\sbytes,\\snew\\sthreshold\\s([0-9]*)\\s\\(max\\s([0-9]*)\\)|--| \\(promotion failed\\))? \\[PSYoungGen: +([0-9]+)([KM])->([0-9]+)([KM]) ?\\(([0-9]+)([KM])\\)\\] ([0-9]+)([KM])->([0-9]+)([KM]) ?\\(([0-9]+)([KM])\\), ([0-9]+\\.[0-9]+) (secs)\\]") ;
  
  private Matcher matcherObj = null;
  
  double timeForGC = 0.0;
  long freeMem = 0;
  long totalMem = 0;
  long usedMem = 0;
	
  public SunParGCYoungGCParser(String dataLineToBeParse) {
    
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
      
      matcherObj = patternParGCYoungGCParser.matcher(dataLineToBeParse);
      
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
      
      int groupCount = matcherObj.groupCount();
      
      // groupCount is 20, so this reads group 19, the seconds value.
      timeForGC = Double.parseDouble(matcherObj.group(groupCount - 1));
      
      // Uses the whole-heap after-size and capacity, not the young generation's; for example,
      // "10M->6M(20M)" gives used 6144, total 20480 and free 14336.
      usedMem = Long.parseLong(matcherObj.group(15));
      
      if(matcherObj.group(16).equals("M")){
        
        usedMem = usedMem * 1024;
      
      }
      
      totalMem = Long.parseLong(matcherObj.group(17));
      
      if(matcherObj.group(18).equals("M")){
        
        totalMem = totalMem * 1024;
      
      }
      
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
