/*
 * Holds one master connection setting read from configuration (URL, region, token, service account
 * path and a disable flag), with plain accessors and a toString that lists every field.
 */
package com.dorrerio.monitoring.kubernetes.events;

/**
 * Class to store keys of kubernetes configuration
 *
 */
public class KubernetesMasterProp {
  
  String masterURL;
  String region;
  String token;
  /**
   * Defaults to false, so a master is enabled unless it is set otherwise.
   */
  boolean isDisable = false;
  /**
   * Starts as an empty string rather than null, so callers can call string methods on it before it
   * is set.
   */
  String serviceAccountPath = "";
    
  public boolean isDisable() {
    return isDisable;
  }

  public void setDisable(boolean isDisable) {
    this.isDisable = isDisable;
  }

  public String getMasterURL() {
    return masterURL;
  }

  public void setMasterURL(String masterURL) {
    this.masterURL = masterURL;
  }

  public String getRegion() {
    return region;
  }

  public String getServiceAccountPath() {
    return serviceAccountPath;
  }

  public void setServiceAccountPath(String serviceAccountPath) {

    this.serviceAccountPath = serviceAccountPath;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  @Override
  public String toString() {
    
    return "KubernetesMasterProp ["
            + "masterURL="
            + masterURL
            + ", region="
            + region
            + ", token="
            + token
            + ", isDisable="
            + isDisable
            + ", serviceAccountPath="
            + serviceAccountPath
            + "]";
  }
  
  

}
