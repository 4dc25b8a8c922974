/*
 * Holds the settings for a Cloud Foundry alert source in one mutable bean: the alert and API
 * endpoints, OAuth client and user credentials, organization, space and application GUID filters,
 * the polling interval, default tier, server and instance labels, and a severity mapping per type.
 * The constructor sets the defaults, clear resets only part of the state, and toString prints
 * every field with the secret values masked.
 */
package com.dorrerio.monitoring.cloudFoundry.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CFAlertConfigProp 
{
  private String alertURL;
  private boolean isDisable;
  private String token;
  private String policyName;
  private String testRunNum;
  private byte debugLevel;
  private String ruleName;
  private String severity;
  private String CFUrl;
  private long interval;
  /**
   * Organization, space and application GUIDs are kept as lists that start out empty; the getters
   * return the live lists and the setters store the caller's list without copying it.
   */
  private List<String> orgGUID; // contains list of organization
  private List<String> spaceGUID;
  private List<String> gUID; // to whom application correspond.
  private String ClientId;
  private String ClientSecret;
  private String authEndPoint;
  
  private String userName;
  private String password;
  private String baseUrl;
  
  private String defaultTier; 
  private String defaultServer; 
  private String defaultInstance; 
  
 /**
  * Keyed by a type string. The getter returns this same map, so changes made by callers are seen
  * here.
  */
 private HashMap<String, CFTypeSeverity> typeSeverityMap; //Mapping for CF TYPE & Severity order
 
 /**
  * Defaults: severity "Minor", interval 60000 ms, the three labels "NA", empty lists and an empty
  * map; debugLevel is left at the byte default of 0.
  */
 public CFAlertConfigProp()
  {
    alertURL = null;
    isDisable = false;
    this.token = null;
    this.policyName = null;
    this.testRunNum = null;
    this.ruleName = null;
    this.severity = "Minor";
    this.CFUrl = null;
    this.interval = 1 * 60 * 1000; //default 1 minute
    this.orgGUID = new ArrayList<String>();
    this.spaceGUID = new ArrayList<String>();
    this.gUID = new ArrayList<String>();
    this.ClientId = null;
    this.ClientSecret = null;
    this.authEndPoint = null;
    this.userName = null;
    this.password = null;
    this.baseUrl = null;
    
    this.defaultTier = "NA";
    this.defaultServer = "NA";
    this.defaultInstance = "NA"; 
    
    typeSeverityMap = new HashMap<String, CFTypeSeverity>();
  }

  public String getBaseUrl()
  {
    return baseUrl;
  }

  public void setBaseUrl(String baseUrl)
  {
    this.baseUrl = baseUrl;
  }
  
  public String getDefaultTier()
  {
    return defaultTier;
  }

  public void setDefaultTier(String defaultTier)
  {
    this.defaultTier = defaultTier;
  }

  public String getDefaultServer()
  {
    return defaultServer;
  }

  public void setDefaultServer(String defaultServer)
  {
    this.defaultServer = defaultServer;
  }

  public String getDefaultInstance()
  {
    return defaultInstance;
  }

  public void setDefaultInstance(String defaultInstance)
  {
    this.defaultInstance = defaultInstance;
  }



  public String getUserName()
  {
    return userName;
  }

  public void setUserName(String userName)
  {
    this.userName = userName;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public String getClientId()
  {
    return ClientId;
  }

  public void setClientId(String clientId)
  {
    ClientId = clientId;
  }

  public String getClientSecret()
  {
    return ClientSecret;
  }

  public void setClientSecret(String clientSecret)
  {
    ClientSecret = clientSecret;
  }

  public String getAuthEndPoint()
  {
    return authEndPoint;
  }

  public void setAuthEndPoint(String authEndPoint)
  {
    this.authEndPoint = authEndPoint;
  }

  /**
   * Resets only part of the state: CFUrl, interval, authEndPoint, baseUrl, the default labels and
   * typeSeverityMap keep their values. severity becomes null here, not the constructor's "Minor".
   */
  public void clear()
  {
    alertURL = null;
    isDisable = false;
    token = null;
    policyName = null;
    testRunNum = null;
    debugLevel = 0;
    ruleName = null;
    severity = null;
    ClientId = null;
    ClientSecret = null;
    userName = null;
    password = null;
    // The lists are emptied in place, so a list passed in through a setter is emptied for its
    // caller as well.
    orgGUID.clear();
    spaceGUID.clear();
    gUID.clear();
  }

  public long getInterval()
  {
    return interval;
  }

  public void setInterval(long interval)
  {
    this.interval = interval;
  }

  public String getCFUrl()
  {
    return CFUrl;
  }

  public void setCFUrl(String CFUrl)
  {
    this.CFUrl = CFUrl;
  }
  
  public HashMap<String, CFTypeSeverity> getTypeSeverityMap()
  {
    return typeSeverityMap;
  }

  public void setTypeSeverityMap(HashMap<String, CFTypeSeverity> typeSeverityMap)
  {
    this.typeSeverityMap = typeSeverityMap;
  }

  public String getAlertURL()
  {
    return alertURL;
  }

  public void setAlertURL(String alertURL)
  {
    this.alertURL = alertURL;
  }

  public boolean isDisable()
  {
    return isDisable;
  }

  public void setDisable(boolean isDisable)
  {
    this.isDisable = isDisable;
  }

  public String getToken()
  {
    return token;
  }

  public void setToken(String token)
  {
    this.token = token;
  }

  public String getPolicyName()
  {
    return policyName;
  }

  public void setPolicyName(String policyName)
  {
    this.policyName = policyName;
  }

  public String getTestRunNum()
  {
    return testRunNum;
  }

  public void setTestRunNum(String testRunNum)
  {
    this.testRunNum = testRunNum;
  }

  public byte getDebugLevel()
  {
    return debugLevel;
  }

  public void setDebugLevel(byte debugLevel)
  {
    this.debugLevel = debugLevel;
  }

  public String getRuleName()
  {
    return ruleName;
  }

  public void setRuleName(String ruleName)
  {
    this.ruleName = ruleName;
  }

  public String getSeverity()
  {
    return severity;
  }

  public void setSeverity(String severity)
  {
    this.severity = severity;
  }

  public List<String> getOrgGUID()
  {
    return orgGUID;
  }

  public void setOrgGUID(List<String> orgGUID)
  {
    this.orgGUID = orgGUID;
  }

  public List<String> getSpaceGUID()
  {
    return spaceGUID;
  }

  public void setSpaceGUID(List<String> spaceGUID)
  {
    this.spaceGUID = spaceGUID;
  }

  public List<String> getgUID()
  {
    return gUID;
  }

  public void setgUID(List<String> gUID)
  {
    this.gUID = gUID;
  }
  
  
  /**
   * Every field is printed, with the lists and the map through their own toString.
   */
  @Override
  public String toString()
  {
    // The token, password and client secret values are masked in the output.
    return "CFAlertConfigProp [alertURL=" + alertURL + ", isDisable=" + isDisable + ", token=" + mask(token) + ", policyName=" + policyName + ", testRunNum=" + testRunNum + ", debugLevel=" + debugLevel + ", ruleName=" + ruleName + ", severity=" + severity + ", CFUrl=" + CFUrl + ", interval=" + interval + ", orgGUID=" + orgGUID + ", spaceGUID=" + spaceGUID + ", gUID=" + gUID + ", AOAuthClient=" + ClientId + ", AOAuthClientSecret=" + mask(ClientSecret) + ", authEndPoint=" + authEndPoint + ", userName=" + userName + ", password=" + mask(password) + ", default Tier=" + defaultTier + ", default Server=" + defaultServer + ", default Instance=" + defaultInstance + ", typeSeverityMap=" + typeSeverityMap + "]";
  }

  /**
   * Returns null for null and "****" otherwise, so the output shows whether a secret is set but
   * never its length or content.
   */
  private static String mask(String value)
  {
    return value == null ? null : "****";
  }

  
}
