/*
 * Settings for parsing plain-text command output: which lines to skip, the header line, the field
 * delimiter, the vector-name replacement text, and the vector and metric definitions.
 */
package com.dorrerio.monitoring.generic_monitor;

import java.util.ArrayList;

public class StringConfiguration 
{
  private String actionStr;
  /**
   * Stored as a single space by default but handed out as a regex through getDelimiter.
   */
  private String delimiter = " ";
  
  /**
   * Stored as bytes, so skip counts are limited to 127.
   */
  private byte topSkipLine;
  private byte bottomSkipLine;
  private String topSkipLineActionStr;
  private String bottomSkipLineActionStr;

  /**
   * Default is a single space; the setter always prepends a space to whatever it is given.
   */
  private String vecReplaceChar = " ";
  
  private int headerLine;
  private ArrayList<VectorConfiguration> vecConfigList;
  private ArrayList<MetricConfiguration> metricConfigList;

  public int getHeaderLine() {
    return headerLine;
  }
  public void setHeaderLine(int headerLine) {
    this.headerLine = headerLine;
  }
  public String getActionStr() {
    return actionStr;
  }
  public void setActionStr(String actionStr) {
    this.actionStr = actionStr;
  }
  public byte getTopSkipLine() {
    return topSkipLine;
  }
  public void setTopSkipLine(byte topSkipLine) {
    this.topSkipLine = topSkipLine;
  }
  public byte getBottomSkipLine() {
    return bottomSkipLine;
  }
  public void setBottomSkipLine(byte bottomSkipLine) {
    this.bottomSkipLine = bottomSkipLine;
  }
  public String getTopSkipLineActionStr() {
    return topSkipLineActionStr;
  }
  public void setTopSkipLineActionStr(String topSkipLineActionStr) {
    this.topSkipLineActionStr = topSkipLineActionStr;
  }
  public String getBottomSkipLineActionStr() {
    return bottomSkipLineActionStr;
  }
  public void setBottomSkipLineActionStr(String bottomSkipLineActionStr) {
    this.bottomSkipLineActionStr = bottomSkipLineActionStr;
  }
  public String getDelimiter() 
  {
    // Only the default single space is widened to "\\s+", so runs of spaces or tabs count as one
    // separator; any other delimiter is returned unchanged.
    if(delimiter.equals(" ")) return "\\s+";
    else return delimiter;
  }
  public void setDelimiter(String delimiter) {
    this.delimiter = delimiter;
  }
  public String getVecReplaceChar() {
    return vecReplaceChar;
  }
  public void setVecReplaceChar(String vecReplaceChar) {
    // Prepends a space: passing "_" stores " _", while an untouched field stays " ".
    this.vecReplaceChar = " " + vecReplaceChar;
  }
  public ArrayList<VectorConfiguration> getVecConfigList() {
    return vecConfigList;
  }
  public void setVecConfigList(ArrayList<VectorConfiguration> vecConfigList) {
    this.vecConfigList = vecConfigList;
  }
  public ArrayList<MetricConfiguration> getMetricConfigList() {
    return metricConfigList;
  }
  public void setMetricConfigList(ArrayList<MetricConfiguration> metricConfigList) {
    this.metricConfigList = metricConfigList;
  }
  @Override
  public String toString() {
    return "StringConfiguration [actionStr=" + actionStr + ", delimiter=" + delimiter + ", topSkipLine=" + topSkipLine
        + ", bottomSkipLine=" + bottomSkipLine + ", topSkipLineActionStr=" + topSkipLineActionStr
        + ", bottomSkipLineActionStr=" + bottomSkipLineActionStr + ", vecReplaceChar=" + vecReplaceChar
        + ", headerLine=" + headerLine + ", vecConfigList=" + vecConfigList + ", metricConfigList=" + metricConfigList + "]";
  }
}
