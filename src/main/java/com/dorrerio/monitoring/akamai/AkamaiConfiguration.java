/*
 * Holds the settings for an mPulse monitor, mostly through plain getters and setters: endpoint
 * URLs, proxy and login details, time zone, API token and the trailing window. The one piece of
 * logic is the auth token. getAkamaiAuthToken has the monitor object passed to the constructor
 * send a request to the token URL and parse the reply, then caches the "token" field so later
 * calls reuse it. Passwords can be stored encoded and are decoded when read.
 */
package com.dorrerio.monitoring.akamai;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;

public class AkamaiConfiguration {
  private String className = "AkamaiConfiguration";

  private String akamaiTokenURL = "https://mpulse.soasta.com/concerto/services/rest/RepositoryService/v1/Tokens";

  private String akamaiURL = "https://mpulse.soasta.com/concerto/mpulse/api/v2/YOUR-MPULSE-API-KEY/page-groups";

  /**
   * When true, getPassword passes the stored value through CmonUtils.decode on every read, while
   * the field keeps exactly what setPassword was given.
   */
  private boolean isPasswordEncrypted = false;

  private String timeZone = "US/Central";

  private String apiToken;

  /**
   * Cached auth token. It stays null until a token reply carries a non-null "token" field, and
   * once set nothing in this class clears it.
   */
  private String token;
  
  private CmonLog cmonLog;

  private CmonUtils cmonUtils;

  private int proxyPort;

  private String proxyUser;

  private String proxyPassword;

  private String proxyHost;

  private String username;

  private String password;
  
  private int trailingSeconds = 60;

  public int getTrailingSeconds()
  {
    return trailingSeconds;
  }

  public void setTrailingSeconds(int trailingSeconds)
  {
    this.trailingSeconds = trailingSeconds;
  }

  cm_akamai_tx_stats monObj = null;

  public AkamaiConfiguration(CmonUtils cmonUtils , String className, CmonLog cmonLog, cm_akamai_tx_stats monObj)
  {
    this.cmonUtils = cmonUtils;
    this.className = className;
    this.cmonLog = cmonLog;
    this.monObj = monObj;
  }
  
  public String getApiToken()
  {
    return apiToken;
  }

  public void setApiToken(String apiToken)
  {
    this.apiToken = apiToken;
  }

  public String getTimeZone()
  {
    return timeZone;
  } 

  public void setTimeZone(String timeZone)
  {
    this.timeZone = timeZone;
  }
  
  public boolean isPasswordEncrypted()
  {
    return isPasswordEncrypted;
  }

  public void setPasswordEncrypted(boolean isPasswordEncrypted)
  {
    this.isPasswordEncrypted = isPasswordEncrypted;
  }

  public String getAkamaiTokenURL()
  {
    return akamaiTokenURL;
  }

  public void setAkamaiTokenURL(String akamaiTokenURL)
  {
    this.akamaiTokenURL = akamaiTokenURL;
  }

  public String getAkamaiURL()
  {
    return akamaiURL;
  }

  public void setAkamaiURL(String akamaiURL)
  {
    this.akamaiURL = akamaiURL;
  }

  public int getProxyPort()
  {
    return proxyPort;
  }

  public void setProxyPort(int proxyPort)
  {
    this.proxyPort = proxyPort;
  }

  public String getProxyUser()
  {
    return proxyUser;
  }

  public void setProxyUser(String proxyUser)
  {
    this.proxyUser = proxyUser;
  }

  public String getProxyPassword()
  {
    return proxyPassword;
  }

  public void setProxyPassword(String proxyPassword)
  {
    this.proxyPassword = proxyPassword;
  }

  public String getProxyHost()
  {
    return proxyHost;
  }

  public void setProxyHost(String proxyHost)
  {
    this.proxyHost = proxyHost;
  }

  public String getUsername()
  {
    return username;
  }

  public void setUsername(String username)
  {
    this.username = username;
  }

  public String getPassword()
  {
    if(isPasswordEncrypted)
      return cmonUtils.decode(password);
    
    return password;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  /**
   * Builds the JSON body by string concatenation, so an apiToken of abc gives {"apiToken":"abc"},
   * and a null apiToken appears as the text null inside the quotes.
   */
  public String getPostTokenRequest()
  {
    return "{" + "\"apiToken\":" + "\"" + apiToken + "\"" + "}";
  } 
  
  public String getAkamaiAuthToken()
  {
    cmonLog.debugLog(className, "getAkamaiAuthToken", "", "", "method called. Current Token = " + token);
    // Only a call made while no token is cached goes to the server. A reply without a token leaves
    // the field null, so the next call tries again.
    if(token == null)
    {
      String setRequestToServer = monObj.sendRequestToServer(akamaiTokenURL);
      
      JSONObject jsonObject = monObj.getJSONObject(setRequestToServer.toString());
      
      if(jsonObject.get("token") != null) {
        token = jsonObject.get("token").toString();
        
      }
    }
    else
    {
      cmonLog.debugLog(className, "getAkamaiAuthToken", "", "", "Already Token is generated. Token = " + token);
    }
    
    return token;
  }
}
