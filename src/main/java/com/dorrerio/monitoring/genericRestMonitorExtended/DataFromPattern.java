/*
 * Bean pairing a flag with a list of DataPattern entries.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import java.util.List;

public class DataFromPattern {

  private boolean value;
  private List<DataPattern> pattern;

  public Boolean getValue() {
    return value;
  }

  /**
   * The flag is a primitive behind Boolean accessors, so it defaults to false and setValue(null)
   * throws NullPointerException.
   */
  public void setValue(Boolean value) {
    this.value = value;
  }

  public List<DataPattern> getPattern() {
    return pattern;
  }

  public void setPattern(List<DataPattern> pattern) {
    this.pattern = pattern;
  }

  @Override
  public String toString() {
    return "DataFromPattern [value=" + value + ", pattern=" + pattern + "]";
  }

}
