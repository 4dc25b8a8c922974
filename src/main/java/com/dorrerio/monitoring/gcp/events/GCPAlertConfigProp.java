package com.dorrerio.monitoring.gcp.events;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the keys of the GCP alert config file: the Global_Params and the list of Specified_Alert
 * entries.
 */
public class GCPAlertConfigProp
{
  private String alertRestEndPointURL = null;
  private String policyName = null;
  private String gcpTokenPath = null;
  private String ruleName = null;
  private String trNumber = null;
  private byte debugLevel = 0;
  private ArrayList<GCPMasterAPIAlertProp> masterApIPropList = new ArrayList<GCPMasterAPIAlertProp>();
  private HashMap<String, String> globalSeverityMap = new HashMap<String, String>(); // type to severity, as defined by user
  private HashMap<String, String> globalPolicyNameMap = new HashMap<String, String>(); // severity to policy name, as defined by user

  /**
   * Swaps in fresh collections, so a list or map handed to a poller earlier keeps its contents.
   */
  public void clear()
  {
    alertRestEndPointURL = null;
    policyName = null;
    gcpTokenPath = null;
    ruleName = null;
    trNumber = null;
    debugLevel = 0;
    masterApIPropList = new ArrayList<GCPMasterAPIAlertProp>();
    globalSeverityMap = new HashMap<String, String>();
    globalPolicyNameMap = new HashMap<String, String>();
  }

  public String getAlertRestEndPointURL()
  {
    return alertRestEndPointURL;
  }

  public void setAlertRestEndPointURL(String alertRestEndPointURL)
  {
    this.alertRestEndPointURL = alertRestEndPointURL;
  }

  public String getPolicyName()
  {
    return policyName;
  }

  public void setPolicyName(String policyName)
  {
    this.policyName = policyName;
  }

  public String getGcpTokenPath()
  {
    return gcpTokenPath;
  }

  public void setGcpTokenPath(String gcpTokenPath)
  {
    this.gcpTokenPath = gcpTokenPath;
  }

  public String getRuleName()
  {
    return ruleName;
  }

  public void setRuleName(String ruleName)
  {
    this.ruleName = ruleName;
  }

  public String getTrNumber()
  {
    return trNumber;
  }

  public void setTrNumber(String trNumber)
  {
    this.trNumber = trNumber;
  }

  public byte getDebugLevel()
  {
    return debugLevel;
  }

  public void setDebugLevel(byte debugLevel)
  {
    this.debugLevel = debugLevel;
  }

  public void updateSeverityWithType(String type, String severity)
  {
    globalSeverityMap.put(type, severity);
  }

  public void updateGlobalPolicyNameMap(String severity, String policyName)
  {
    globalPolicyNameMap.put(severity, policyName);
  }

  public HashMap<String, String> getGlobalPolicyNameMap()
  {
    return globalPolicyNameMap;
  }

  public void addGCPMasterPropList(GCPMasterAPIAlertProp gcpMasterAPIAlertProp)
  {
    masterApIPropList.add(gcpMasterAPIAlertProp);
  }

  public ArrayList<GCPMasterAPIAlertProp> getMasterApIPropList()
  {
    return masterApIPropList;
  }
}
