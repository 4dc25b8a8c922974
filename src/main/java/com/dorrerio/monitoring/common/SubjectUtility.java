/*
 * Turns a comma-separated list of URL-encoded key=value pairs into substring rename rules and
 * applies them to subject strings. Rules live in an insertion-ordered map that each parse call
 * adds to. Rules are applied in that order, so a later rule sees the output of earlier ones. Bad
 * input is reported through the monitor's logEvent at Major level rather than thrown.
 */
package com.dorrerio.monitoring.common;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class SubjectUtility{

  protected String className = "SubjectUtility";

  private CmonLog cmonLog = null;
  private CmonUtils cmonUtils = null;
  private cm_generic_monitor cm_generic_monitor = null;

  //to rename subject Parts
  private Map<String, String> replaceSubjectMap = null;
  
  /**
   * The monitor must be non-null, since its log and utils are taken from it here.
   */
  public SubjectUtility(cm_generic_monitor cm_generic_monitor){
    this.cmonLog = cm_generic_monitor.cmonLog;
    this.cmonUtils = cm_generic_monitor.cmonUtils;
    this.cm_generic_monitor = cm_generic_monitor;
  }

  public Map<String, String> getReplaceSubjectMap() {
    return replaceSubjectMap;
  }

  public void setReplaceSubjectMap(Map<String, String> replaceSubjectMap) {
    this.replaceSubjectMap = replaceSubjectMap;
  }

  /**
   * @param replaceArgs dto URL Encoded would be provided to create map . Multiple key-value given by , separator
   */
  public void parseReplaceArgs(String replaceArgs) {
    if (replaceArgs == null || replaceArgs.trim().isEmpty()) {
      cm_generic_monitor.logEvent("Major" , "Subject rename argument is null or empty." );
      return;
    }
    
    // The map is created lazily and kept, so later parse calls add to the rules already there.
    if (replaceSubjectMap == null) {
      replaceSubjectMap = new LinkedHashMap<>();
    }
    
    try {
      // Splitting happens before decoding, so an encoded comma or equals sign survives: a%2Cb=c
      // gives the key a,b with the value c.
      String[] replaceArgsList = replaceArgs.split(",");
      for (String replaceKeyValueArgs: replaceArgsList) {
        if (replaceKeyValueArgs == null || replaceKeyValueArgs.trim().isEmpty()) {
          cm_generic_monitor.logEvent("Major" , "Subject rename key-value is null or empty.");
          continue;
        }
        
        String[] keyValuePair = replaceKeyValueArgs.split("=");
        // Requires exactly one equals sign: a=b=c splits into three parts, and a= becomes one part
        // because split drops trailing empty strings, so both are rejected.
        if (keyValuePair.length == 2 ) {
          // URLDecoder also turns + into a space.
          String key = URLDecoder.decode(keyValuePair[0].trim(), StandardCharsets.UTF_8.name());
          String value = URLDecoder.decode(keyValuePair[1].trim(), StandardCharsets.UTF_8.name());
          
          if (key == null || key.trim().isEmpty()) {
            cm_generic_monitor.logEvent("Major" , "Subject rename key is empty, due to this value '" + value + "' get ignored");
            continue;
          }
          
          /**
           * multiple key-value pairs can have the same key.
           * the first value is kept, later values for that key are ignored with a warning
           */
          if (replaceSubjectMap.get(key) == null ) {
            replaceSubjectMap.put(key, value);
          } else {
            cm_generic_monitor.logEvent("Major" , "Subject rename is duplicate for key =  "+ key +", value = " + replaceSubjectMap.get ( key ) + ", duplicate value = " + value + ". Duplicate value is ignored." );
            continue;
          }
        } else {
          cm_generic_monitor.logEvent("Major" , "Subject rename entry malformed for '" + replaceKeyValueArgs + "', so mapping get ignored." );
          continue;
        }
      }
    } catch(Exception e) {
      // A bad percent escape throws here, and that discards every rule, including those from
      // earlier calls.
      cm_generic_monitor.logEvent("Major" , "Subject rename argument process exception, due to this subject rename get ignored. Input = " + replaceArgs + ", Exception: " + e.getMessage() );
      replaceSubjectMap = null;
      return;
    }
  }

  /**
   * return subject by replacing key value based on map
   */
  public String replaceSubjectByMapping(String subject) {
    if (subject != null && !subject.isEmpty()) {

      if (replaceSubjectMap != null && !replaceSubjectMap.isEmpty()) {

        // Replacements chain: with rules a to b and then b to c, the subject a becomes b and then
        // c.
        for (Map.Entry<String, String> entry : replaceSubjectMap.entrySet()) {
          subject = subject.replace(entry.getKey(), entry.getValue());
        }
      }
    }
    // Null or empty subjects, or an empty rule set, return the input unchanged.
    return subject;
  }
}
