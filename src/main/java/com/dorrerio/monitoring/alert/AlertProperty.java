package com.dorrerio.monitoring.alert;

/**
 * The counts of one alert vector: its name, built from the node names down the tree, and the
 * critical, major and minor counts of its data.
 */
public class AlertProperty
{
  private String vectorName = null;
  private double critical;
  private double major;
  private double minor;

  public String getVectorName() {
    return vectorName;
  }

  public void setVectorName(String vectorName) {
    this.vectorName = vectorName;
  }

  public double getCritical() {
    return critical;
  }

  public void setCritical(double critical) {
    this.critical = critical;
  }

  public double getMajor() {
    return major;
  }

  public void setMajor(double major) {
    this.major = major;
  }

  public double getMinor() {
    return minor;
  }

  public void setMinor(double minor) {
    this.minor = minor;
  }

  @Override
  public String toString() {
    return "vectorName = " + vectorName + ", critical = " + critical + ", major = " + major + ", minor = " + minor;
  }
}
