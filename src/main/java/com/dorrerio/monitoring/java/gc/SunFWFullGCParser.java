package com.dorrerio.monitoring.java.gc;

import java.util.regex.Pattern;

/**
 * A pause line of the unified logging framework of Java 9 and later (-Xlog:gc): full collections
 * here; SunFWOldGCParser and SunFWYoungGCParser read the other pauses with their own patterns.
 */
public class SunFWFullGCParser extends SunFullGCParser {
  
  /* Sample full collection of the unified logging framework of Java 9 and later (-Xlog:gc).
   * [3.210s][info][gc] GC(7) Pause Full (Ergonomics) 52M->30M(245M) 45.123ms
   * Groups: heap before and after, total heap, each with its unit, and the pause in ms.
   */
  private static Pattern patternFWFullGCParser = Pattern.compile("GC\\([0-9]+\\) Pause Full( \\(.*?\\))* (?<before>[0-9]+)(?<beforeUnit>[KMG])->(?<after>[0-9]+)(?<afterUnit>[KMG])\\((?<total>[0-9]+)(?<totalUnit>[KMG])\\) (?<ms>[0-9]+\\.[0-9]+)ms");
	
  public SunFWFullGCParser(String dataLineToBeParse) {
    
    this(dataLineToBeParse, patternFWFullGCParser);
    
  }//end of constructor

  protected SunFWFullGCParser(String dataLineToBeParse, Pattern pattern) {

    super(dataLineToBeParse, pattern);

  }
  
  @Override
  protected boolean parseAndStoreData(){
    
    try{
      
      // The pause is logged in ms and kept in seconds, sizes are kept in KB.
      timeForGC = Double.parseDouble(matcherObj.group("ms")) / 1000;
      
      usedMem = toKB(Long.parseLong(matcherObj.group("after")), matcherObj.group("afterUnit"));
      
      totalMem = toKB(Long.parseLong(matcherObj.group("total")), matcherObj.group("totalUnit"));
      
      // Free memory is total minus used after GC.
      freeMem = totalMem - usedMem;
      
      return true;
    
    }catch(Exception e){
      
      e.printStackTrace();
      
      return false;
    
    }
  
  }

  // K stays as it is, M and G are turned into K.
  private static long toKB(long value, String unit){
    
    if(unit.equals("M"))
      return value * 1024;
    
    if(unit.equals("G"))
      return value * 1024 * 1024;
    
    return value;
  
  }

}
