/*
 * Parses one full-collection line from the parallel collector into pause time, used memory and
 * free memory, all in K. The constructor stores the line. parseData runs the regex match and then
 * the field extraction, which share matcherObj, and returns false instead of throwing on any
 * failure. The getters return zero until a parse succeeds.
 */
package com.dorrerio.monitoring.java.gc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SunParGCFullGCParser {
  
  private String className = "SunParGCFullGCParser";
  private String dataLineToBeParse = "";
  
  /**
   * Thirty capture groups: 6-9 hold the young generation's after-size and capacity with units,
   * 13-16 the old generation's, 25-28 the perm generation's, and 29 the pause time. The whole-heap
   * groups 17-22 are not read here. The leading timestamp and "(System) " are optional.
   */
  private static Pattern patternParGCFullGCParser = Pattern.compile("(([0-9]+\\.[0-9]+): *)?\\[Full GC (\\(System\\) )?\\[PSYoungGen: +([0-9]+)([KM])->([0-9]+)([KM]) ?\\(([0-9]+)([KM])\\)\\] \\[(PS|Par)OldGen: +([0-9]+)([KM])->([0-9]+)([KM]) ?\\(([0-9]+)([KM])\\)\\] ([0-9]+)([KM])->([0-9]+)([KM]) ?\\(([0-9]+)([KM])\\) \\[PSPermGen: +([0-9]+)([KM])->([0-9]+)([KM]) ?\\(([0-9]+)([KM])\\)\\], ([0-9]+\\.[0-9]+) (secs)\\]");
  
  private Matcher matcherObj = null;
  
  double timeForGC = 0.0;
  long freeMem = 0;
  long totalMem = 0;
  long usedMem = 0;
	
  public SunParGCFullGCParser(String dataLineToBeParse) {
    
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
      
      matcherObj = patternParGCFullGCParser.matcher(dataLineToBeParse);
      
      // find rather than matches, so text before or after the collection record on the same line
      // is tolerated.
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
      
      // groupCount is 30, so this reads group 29, the seconds value just before the literal "secs"
      // group.
      timeForGC = Double.parseDouble(matcherObj.group(countGroupIndex - 1));
      
      long youngUsedMem = Long.parseLong(matcherObj.group(6));
      
      // M sizes are multiplied by 1024 so every figure ends up in K.
      if(matcherObj.group(7).equals("M")){
        
        youngUsedMem = youngUsedMem * 1024;
      
      }
      
      long oldUsedMem = Long.parseLong(matcherObj.group(13));

      if(matcherObj.group(14).equals("M")){
        
        oldUsedMem = oldUsedMem * 1024;
      
      }
      
      long permUsedMem = Long.parseLong(matcherObj.group(25));
      
      if(matcherObj.group(26).equals("M")){
        
        permUsedMem = permUsedMem * 1024;
      
      }

      long youngTotalMem = Long.parseLong(matcherObj.group(8));

      if(matcherObj.group(9).equals("M")){
        
        youngTotalMem = youngTotalMem * 1024;
      
      }
      
      long oldTotalMem = Long.parseLong(matcherObj.group(15));
      
      if(matcherObj.group(16).equals("M")){
        
        oldTotalMem = oldTotalMem * 1024;
      
      }
      
      long permTotalMem = Long.parseLong(matcherObj.group(27));
      
      if(matcherObj.group(28).equals("M")){
        
        permTotalMem = permTotalMem * 1024;
      
      }
      
      // Used is the after-collection size summed over young, old and perm, and total is their
      // summed capacities. For example, young 100K->0K(2048K), old 500K->300K(4096K) and perm
      // 1M->1M(2M) give used 0+300+1024=1324, total 2048+4096+2048=8192, and free 6868.
      usedMem = youngUsedMem + oldUsedMem + permUsedMem;
      
      totalMem = youngTotalMem + oldTotalMem + permTotalMem;
      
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
