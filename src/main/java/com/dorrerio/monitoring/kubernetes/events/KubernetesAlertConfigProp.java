/*
 * Holds the parsed settings of an alert configuration: rule and policy names, the alert REST
 * endpoint, a debug level, lists of master and node-master connection settings, alert properties
 * grouped by key, and maps that translate event types to severities and policy names. The add and
 * set methods build it up one entry at a time, and the getters hand out the live collections.
 * clear resets everything to the state of a fresh instance, including the three default severity
 * mappings.
 */
package com.dorrerio.monitoring.kubernetes.events;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class to store keys of alert configuration file.
 *
 */
public class KubernetesAlertConfigProp {
  private String RuleName = null;
  private String alertRestEndPointURL = null;
  private String policyName;
  private String trNumber;
  private byte debugLevel = 0;
  private ArrayList<KubernetesMasterProp> kubernetesMasterPropList = new ArrayList<KubernetesMasterProp>(); // list of kubernetes master properties
  private ArrayList<KubernetesMasterAPIAlertProp> kubernetesNodeMasterPropList = new ArrayList<KubernetesMasterAPIAlertProp>(); // list of kubernetes node master properties
  /**
   * Alert properties grouped by the key each KubernetesAlertProps builds with createKey; several
   * entries can share one key.
   */
  private HashMap<String, ArrayList<KubernetesAlertProps>> alertPropList = new HashMap<String, ArrayList<KubernetesAlertProps>>();
  private HashMap<String, String> globalSeverityMap = new HashMap<String,String>(); // Severity mapping as define by user
  private HashMap<String, String> globalPolicyNameMap = new HashMap<String,String>(); // Policy name mapping as define by user
  
  /**
   * The defaults map event type Normal to Normal, Warning to Major and Error to Critical;
   * updateSeverityWithType can override these or add new types.
   */
  public KubernetesAlertConfigProp() {
    // setting map of global severities Normal, Warning and Error

    globalSeverityMap.put("Normal", "Normal");
    globalSeverityMap.put("Warning", "Major");
    globalSeverityMap.put("Error", "Critical");
  }
  
  /**
   * New collections are created rather than emptying the old ones, so maps and lists handed out
   * earlier by the getters keep their old contents and are no longer tied to this object.
   */
  public void clear() {
    kubernetesMasterPropList = new ArrayList<KubernetesMasterProp>();
    kubernetesNodeMasterPropList = new ArrayList<KubernetesMasterAPIAlertProp>();
    alertPropList = new HashMap<String, ArrayList<KubernetesAlertProps>>();
    globalSeverityMap = new HashMap<String,String>();
    globalPolicyNameMap = new HashMap<String,String>();
    alertRestEndPointURL = null;
    policyName = null;
    trNumber = null;
    debugLevel = 0;
    RuleName = null;
    
    // The severity defaults are put back so that after clear the object matches a newly
    // constructed one.
    globalSeverityMap.clear();
    globalSeverityMap.put("Normal", "Normal");
    globalSeverityMap.put("Warning", "Major");
    globalSeverityMap.put("Error", "Critical");
  }
  
  /**
   * Returns the live map, so changes the caller makes show up here.
   */
  public HashMap<String, String> getGlobalPolicyNameMap() {
    return globalPolicyNameMap;
  }

  /**
   * Adds or replaces a single mapping; the map itself is never swapped out.
   */
  public void setGlobalPolicyNameMap(String key, String value) {
    this.globalPolicyNameMap.put(key, value);
  }

  public HashMap<String, String> getGlobalSeverityMap() {
    return globalSeverityMap;
  }

  /**
   * Overwrites any existing severity for the same type, including the defaults.
   */
  public void updateSeverityWithType(String type, String severity) {
    globalSeverityMap.put(type, severity);
  }

  public byte getDebugLevel() {
    return debugLevel;
  }

  public void setDebugLevel(byte debugLevel) {
    this.debugLevel = debugLevel;
  }

  public String getRuleName() {
    return RuleName;
  }

  public void setRuleName(String ruleName) {
    RuleName = ruleName;
  }
  
  public String getTrNumber() {
    return trNumber;
  }

  public void setTrNumber(String trNumber) {
    this.trNumber = trNumber;
  }
  
  /**
   * The list for a key is created on first use, so after any call the key maps to a non-empty list
   * that ends with this entry.
   */
  public void addAlertProp(KubernetesAlertProps alertProps) {
    String key = alertProps.createKey();
    ArrayList<KubernetesAlertProps> list;

    if (!alertPropList.containsKey(key)) {
      list = new ArrayList<KubernetesAlertProps>();
      alertPropList.put(key, list);
    }

    list = alertPropList.get(key);
    list.add(alertProps);
  }

  public String getAlertRestEndPointURL() {
    return alertRestEndPointURL;
  }

  public void setAlertRestEndPointURL(String alertRestEndPointURL) {
    this.alertRestEndPointURL = alertRestEndPointURL;
  }

  public String getPolicyName() {
    return policyName;
  }

  public void setPolicyName(String policyName) {
    this.policyName = policyName;
  }

  public ArrayList<KubernetesMasterProp> getKubernetesMasterPropList() {
    return kubernetesMasterPropList;
  }

  public void addKubernetesMasterPropList(KubernetesMasterProp kubernetesMasterProp) {
    this.kubernetesMasterPropList.add(kubernetesMasterProp);
  }
  
  public ArrayList<KubernetesMasterAPIAlertProp> getKubernetesNodeMasterPropList() {
    return kubernetesNodeMasterPropList;
  }

  public void addKubernetesNodeMasterPropList(KubernetesMasterAPIAlertProp kubernetesMasterPropList) {
    this.kubernetesNodeMasterPropList.add(kubernetesMasterPropList);
  }
  
  public HashMap<String, ArrayList<KubernetesAlertProps>>  getAlertPropList() {
    return alertPropList;
  }
  
  /**
   * Includes the master list, the grouped alert properties and the severity map, but not the node
   * master list or the policy name map.
   */
  @Override
  public String toString() {
    return "KubernetesAlertConfigProp [RuleName=" + RuleName + ", alertRestEndPointURL=" + alertRestEndPointURL + ", policyName=" + policyName + ", trNumber="
           + trNumber + ", debugLevel=" + debugLevel + ", kubernetesMasterPropList=" + kubernetesMasterPropList + ", alertPropList=" + alertPropList
           + ", globalSeverityMap=" + globalSeverityMap + "]";
  }

}
