package com.dorrerio.monitoring.genericRestMonitorExtended;

/**
 * One pattern entry. pValue is used as plain text unless useAsRegex is set.
 */
public class DataPattern {
  private String pValue;  // if we are using pattern then we use this pattern only in conCat
  private double updatedValue;
  private boolean useAsRegex;  // pattern defined in pValue will be used as regex
  /**
   * Defaults to 0 when not configured.
   */
  private int pickIndex; //Index will be used for pick that index in the case of useAsRegex

  public int getPickIndex() {
    return pickIndex;
  }

  public void setPickIndex(int pickIndex) {
    this.pickIndex = pickIndex;
  }

  public String getPValue() {
    return pValue;
  }

  public void setPValue(String pValue) {
    this.pValue = pValue;
  }

  public double getUpdatedValue() {
    return updatedValue;
  }

  public void setUpdatedValue(double updatedValue) {
    this.updatedValue = updatedValue;
  }

  /**
   * Boxes a primitive, so this never returns null. It defaults to false.
   */
  public Boolean getUseAsRegex() {
    return useAsRegex;
  }

  public void setUseAsRegex(Boolean useAsRegex) {
    this.useAsRegex = useAsRegex;
  }

  @Override
  public String toString() {
    return "DataPattern [pValue=" + pValue + ", updatedValue=" + updatedValue + ", useAsRegex=" + useAsRegex + ", pickIndex=" +pickIndex+ "]";
  }
  
  
}
