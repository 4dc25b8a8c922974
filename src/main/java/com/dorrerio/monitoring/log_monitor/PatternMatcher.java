/*
 * Turns a configured text into a regex in which each '*' matches an integer or decimal number.
 */
package com.dorrerio.monitoring.log_monitor;

class PatternMatcher{
  private String patternToMatch;
  public PatternMatcher(String fieldToMatch){
    patternToMatch = fieldToMatch.replace("*", "\\d+(\\.\\d+)?");  // '*' stands for a number
  }
    
    public String getPatternToMatch(){
      return patternToMatch;
    }
  
}
