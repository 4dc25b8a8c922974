/*
 * Turns a configured text into a regex in which each '*' matches any run of characters, for
 * matching whole lines.
 */
package com.dorrerio.monitoring.log_monitor;

class PatternWithFieldMatcher{
  private String patternToMatch;
  public PatternWithFieldMatcher(String fieldToMatch){
    patternToMatch = fieldToMatch.replace("*", "[a-zA-z0-9\\/\\|@:_.\\-\\s\\W.]*");  // '*' stands for any text
  }
    
    public String getPatternToMatch(){
      return patternToMatch;
    }
  
}
