package com.dorrerio.monitoring.server_health;

import java.util.ArrayList;

import monitor.common.CmonUtils;

/**
 * This class use for store global configuration (like Proxy URL, Proxy username, Proxy Password) related to server health.
 */
public class SHGlobalConfigProp
{
  /** Keeps connection time out. **/
  private int timeOut = 5000;

  /**Keep Proxy information **/
  private String proxyURL;
  private String proxyUserName;
  private String proxyPassword;

  /** Keep Ping packets send parallel.**/
  private int pingMaxThreads = 5;
  /** Keep HTTP requests send parallel.**/
  private int httpMaxThreads = 5;
  /** Keep Ping packets send for normal ping traffic.**/
  private int pingPackets = 3;
  /**Keep Proxy information **/
  private boolean isProxyPasswordEncrypted = false;
  /**Keep Success status codes **/
  private ArrayList<Integer> successStatusCodeList = new ArrayList<Integer>();
  /**
   * Used in this class only to decrypt the proxy password.
   */
  private CmonUtils cmonUtils;

  public boolean getIsProxyPasswordEncrypted()
  {
    return isProxyPasswordEncrypted;
  }
  public void setIsProxyPasswordEncrypted(boolean isProxyPasswordEncrypted)
  {
    this.isProxyPasswordEncrypted = isProxyPasswordEncrypted;
  }
  /**
   * Constructor
   */
  public SHGlobalConfigProp(CmonUtils cmonUtilsObj)
  {
    // 200 is always in the list, even if no other codes are added.
    this.cmonUtils = cmonUtilsObj;
    //make a default entry of success status code
    successStatusCodeList.add(200);
  }

  /**
   * Method to get success status code list
   * @return
   */
  public ArrayList<Integer> getSuccessStatusCode()
  {
    // Returns the live list, so changes made by the caller affect this configuration.
    return successStatusCodeList;
  }

  /**
   * Method to add an success status code
   * @param code 
   */
  public void addSuccessStatusCode(int code)
  {
    // Appends without a duplicate check, so adding 200 again leaves it in the list twice.
    successStatusCodeList.add(code);
  }
  public int getPingPackets()
  {
    return pingPackets;
  }
  public void setPingPackets(int pingPackets)
  {
    this.pingPackets = pingPackets;
  }
  public int getPingMaxThreads()
  {
    return pingMaxThreads;
  }
  public void setPingMaxThreads(int pingMaxThreads)
  {
    this.pingMaxThreads = pingMaxThreads;
  }
  public int getHttpMaxThreads()
  {
    return httpMaxThreads;
  }
  public void setHttpMaxThreads(int httpMaxThreads)
  {
    this.httpMaxThreads = httpMaxThreads;
  }
  public String getProxyURL() 
  {
    return proxyURL;
  }
  public void setProxyURL(String proxyURL) 
  {
    this.proxyURL = proxyURL;
  }
  public String getProxyUserName() 
  {
    return proxyUserName;
  }
  public void setProxyUserName(String proxyUserName) 
  {
    this.proxyUserName = proxyUserName;
  }
  /**
   * Decrypts on every call when the flag is set; the stored value is unchanged, so the flag must
   * match the form that was passed to setProxyPassword.
   */
  public String getProxyPassword() 
  {
    if(getIsProxyPasswordEncrypted()) //If password is encrypted then decrypt it.
      return cmonUtils.decryptText(proxyPassword);
    else    
      return proxyPassword;
  }
  public void setProxyPassword(String proxyPassword) 
  {
    this.proxyPassword = proxyPassword;
  }
  public int getTimeOut() 
  {
    return timeOut;
  }
  public void setTimeOut(int timeOut) 
  {
    this.timeOut = timeOut;
  }
  @Override
  public String toString() 
  {
    return "ServerHealthGlobalConfigurationProp [proxyURL=" + proxyURL + ", proxyUserName=" + proxyUserName + ", proxyPassword=" + (proxyPassword == null ? null : "****") + "]";
  }
}
