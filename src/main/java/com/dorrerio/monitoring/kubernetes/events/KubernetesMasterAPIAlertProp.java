/*
 * Holds the connection settings for one node-master endpoint (region, token, service account path,
 * interval and a disable flag), together with the API alert properties that apply to it, grouped
 * by key.
 */
package com.dorrerio.monitoring.kubernetes.events;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class is to store keys of kubernetes node API properties
 *
 */
public class KubernetesMasterAPIAlertProp {
  
  /**
   * Fields without an access modifier are package-private, so classes in this package can read or
   * write them directly as well as through the accessors.
   */
  String region;
  String token;
  /**
   * Starts at 10000 unless setPrgsInterval replaces it.
   */
  private long prgsInterval = 10000;
  boolean isDisable = false;
  String serviceAccountPath;
  private HashMap<String, ArrayList<KubernetesAPIAlertProps>> alertPropMap = new HashMap<String, ArrayList<KubernetesAPIAlertProps>>();
  
  public String getRegion() {
    return region;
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
  
  public long getPrgsInterval() {
    return prgsInterval;
  }
  
  public void setPrgsInterval(long prgsInterval) {
    this.prgsInterval = prgsInterval;
  }
  
  public boolean isDisable() {
    return isDisable;
  }
  
  public void setDisable(boolean isDisable) {
    this.isDisable = isDisable;
  }
  
  public String getServiceAccountPath() {
    return serviceAccountPath;
  }
  
  public void setServiceAccountPath(String serviceAccountPath) {
    this.serviceAccountPath = serviceAccountPath;
  }
  
  /**
   * The list for a key is created the first time that key is seen and the entry is then appended,
   * so entries that share a key build up in insertion order.
   */
  public void addAlertAPIProp(KubernetesAPIAlertProps kubernetesAPIAlertProps) {
    
    if (alertPropMap.get(kubernetesAPIAlertProps.createKey()) == null) {
      alertPropMap.put(kubernetesAPIAlertProps.createKey(), new ArrayList<KubernetesAPIAlertProps>());
    }
    
    alertPropMap.get(kubernetesAPIAlertProps.createKey()).add(kubernetesAPIAlertProps);
  }

  /**
   * The returned map is the live internal one, so changes the caller makes show up here.
   */
  public HashMap<String, ArrayList<KubernetesAPIAlertProps>> getAlertPropMap() {
    return alertPropMap;
  }

  @Override
  public String toString() {
    return "KubernetesMasterAPIAlertProp ["
            + "region="
            + region
            + ", token="
            + token
            + ", prgsInterval="
            + prgsInterval
            + ", isDisable="
            + isDisable
            + ", serviceAccountPath="
            + serviceAccountPath
            + ", alertPropMap=" 
            + alertPropMap
            + "]";
  }

  

}
