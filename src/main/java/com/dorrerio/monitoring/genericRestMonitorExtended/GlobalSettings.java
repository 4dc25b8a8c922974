/*
 * Holds the global settings shared by the configured URLs. The type defaults to "dynamic", the
 * separator to "_" and the replace characters to a single space, while the common URL headers and
 * request body stay null until set. Getters and setters read and replace each field directly, and
 * toString prints all five values.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import java.util.List;

public class GlobalSettings {
  private String type = "dynamic";
  private String separator = "_";
  private String commonReplaceChars = " ";
  /**
   * The setter stores the given list reference and the getter returns it, so changes made through
   * either are seen by both.
   */
  private List<String> commonURLHeaders;
  private String commonRequestBody;
  
  public String getType() {
    return type;
  }
  public void setType(String type) {
    this.type = type;
  }
  public String getSeparator() {
    return separator;
  }
  public void setSeparator(String separator) {
    this.separator = separator;
  }
  public String getCommonReplaceChars() {
    return commonReplaceChars;
  }
  public void setCommonReplaceChars(String commonReplaceChars) {
    this.commonReplaceChars = commonReplaceChars;
  }
  public List<String> getCommonURLHeaders() {
    return commonURLHeaders;
  }
  public void setCommonURLHeaders(List<String> commonURLHeaders) {
    this.commonURLHeaders = commonURLHeaders;
  }
  public String getCommonRequestBody() {
    return commonRequestBody;
  }
  public void setCommonRequestBody(String commonRequestBody) {
    this.commonRequestBody = commonRequestBody;
  }
  @Override
  public String toString() {
    return "GlobalSettings [type=" + type + ", separator=" + separator + ", commonReplaceChars=" + commonReplaceChars
           + ", commonURLHeaders=" + commonURLHeaders + ", commonRequestBody=" + commonRequestBody + "]";
  }
  
  
}
