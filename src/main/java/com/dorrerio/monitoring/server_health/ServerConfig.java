/*
 * Holds the settings of one health check, chosen by its type string, together with per-call
 * results such as the call timestamp and an HTTP response JSON object. Callers fill it through the
 * setters after construction. The constructors only set the type, optionally the configuration
 * object, and a fixed instance name for PING. Status codes are kept in a lazily created list, and
 * the post body and header are stored URL-decoded.
 */
package com.dorrerio.monitoring.server_health;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.simple.JSONObject;

/**
 * This class used for Server configuration.
 * 
 */
public class ServerConfig
{
  /**Keep Server display name**/
  private String serverDispName;
    
  /**Keep host. **/
  private String hostName;
  
  /**Keep instance name. **/
  private String instanceName;
    
  /**Keep request type. **/
  private String type;
  
  /**Keep whether the server check is active.**/
  private boolean isActive = true;
  
  /**Keep ping interval. **/
  private long pingInterval;
  
  /**Keep socket port **/
  private String portNumber;
  
  /**Keep HTTP URL. **/
  private String httpURL;
  
  /**Keep HTTP username. **/
  private String httpUserName;
  
  /**Keep HTTP password. **/
  private String httpPassword;
  
  /**Keep search type. **/
  private String searchType;
  
  /**Keep search string **/
  private String searchString;
  
  /**Keep URL interval. **/
  private long urlInterval;
  
  /**Keep URL post body. **/
  private String postBody;
  
  /**Keep URL header. **/
  private String urlHeader;
  
  /**Keep URL method. **/
  private String requestMethod;
  
  /**Keep result calltimeStamp of calling of health checking request type**/
  private long callTimeStamp;
  
  //default not negative case
  private boolean isNegativeSearchString = false;
  
  //JSON object for response.
  private JSONObject httpResponse =null;
  
  /**Keep socket interval. **/
  private long socketInterval;
  
  /**
   * Stays null until addHttpStatusCode or addHttpStatusCodeByIndex runs. So getStatusCodeList can
   * return null, and getStatusCodeByIndex needs one of them called first, since it calls contains
   * on this list.
   */
  ArrayList<Short> statusCodeList =null;
  
  /**
   * Creates the list on first use and appends without checking, so adding 200 twice stores it
   * twice.
   */
  public void addHttpStatusCode(Short code)
  {
    if(statusCodeList == null)
    {
     statusCodeList = new ArrayList<Short>(); 
    }
    statusCodeList.add(code);
    
  }
  /**
   * Adds each code from start up to but not including end. For example, start 200 and end 205 adds
   * 200 to 204, five codes, while an end at or below start adds none but still creates the list.
   */
  public void addHttpStatusCodeByIndex(short start , short end)
  {
    if(statusCodeList == null)
    {
     statusCodeList = new ArrayList<Short>(); 
    }
    for(short i=start; i < end; i++)
    {
      statusCodeList.add(i);
    }
    
  }
  public ArrayList<Short> getStatusCodeList()
  {
    return statusCodeList;
  }
  /**
   * The argument is a status code value, not a position: after addHttpStatusCodeByIndex(200, 205),
   * passing 201 returns true and 205 returns false.
   */
  public boolean getStatusCodeByIndex(short index)
  {
    return statusCodeList.contains(index);
  }
  /** Used to store configuration object. **/
  IConfiguration configProperty =null;

  /**
   * Constructor.
   */
  public ServerConfig(String checkingRequestType)
  {
    this.type = checkingRequestType;
    
    // Calling equals on the argument means a null type throws NullPointerException. The match is
    // case-sensitive, so only the exact text PING sets instanceName to System.
    if(checkingRequestType.equals("PING"))
    //Ping checks are reported under the System instance.
      instanceName = "System";
  }
  
  /**
   * Constructor.
   */
  public ServerConfig(String checkingRequestType, IConfiguration configProperty)
  {
    this.type = checkingRequestType;
    // Stores the configuration object that the one-argument constructor leaves null.
    this.configProperty = configProperty;;
    if(checkingRequestType.equals("PING"))
    //Ping checks are reported under the System instance.
      instanceName = "System";
  }

  public String getServerDispName() 
  {
  return serverDispName;
  }
  public void setServerDispName(String serverName) 
  {
    this.serverDispName = serverName;
  }
  public String getHostName() 
  {
    return hostName;
  }
  public void setHostName(String hostName) 
  {
    this.hostName = hostName; 
  }
  public String getInstanceName() 
  {
    return instanceName;
  }
  public void setInstanceName(String instance) 
  {
    this.instanceName = instance;
  }
  public String getType() 
  {
    return type;
  }
  public void setType(String type) 
  {
    this.type = type;
  }
  /**
   * Defaults to true, so a new config counts as active until setActive(false) is called.
   */
  public boolean isActive() 
  {
    return isActive;
  }
  public void setActive(boolean isActive) 
  {
    this.isActive = isActive;
  }
 
  
  public String getPortNumber() 
  {
    return portNumber;
  }
  public void setPortNumber(String portNumber) 
  {
    this.portNumber = portNumber;
  }
  
  public String getHttpURL() 
  {
    return httpURL;
  }
  public void setHttpURL(String httpURL) 
  {
    this.httpURL = httpURL;
  }
  
  public String getHttpUserName() 
  {
    return httpUserName;
  }
  public void setHttpUserName(String httpUserName) 
  {
    this.httpUserName = httpUserName;
  }
  public String getHttpPassword() 
  {
    return httpPassword;
  }
  public void setHttpPassword(String httpPassword)
  {
    this.httpPassword = httpPassword;
  }
  /**
   * Returns null for objects built with the one-argument constructor unless setConfigProperty was
   * called.
   */
  public IConfiguration getConfigProperty() 
  {
    return configProperty;
  }
  public void setConfigProperty(IConfiguration conf) 
  {
    this.configProperty = conf;
  }
  
  public String getSearchType() 
  {
    return searchType;
  }

  public void setSearchType(String searchType) 
  {
    this.searchType = searchType;
  }
  public String getSearchString() 
  {
    return searchString;
  }

  public void setSearchString(String searchString) 
  {
    this.searchString = searchString;
  }
  public long getUrlInterval() 
  {
    return urlInterval;
  }

  public void setUrlInterval(long urlInterval) 
  {
    this.urlInterval = urlInterval;
  }
  public String getPostBody() 
  {
    return postBody;
  }

  /**
   * Stores the text URL-decoded as UTF-8, so a%20b and a+b both become "a b". A malformed percent
   * sequence makes the decoder throw IllegalArgumentException.
   */
  public void setPostBody(String postBody)  throws UnsupportedEncodingException 
  {
    this.postBody = URLDecoder.decode(postBody,"UTF-8");
  }
  public String getUrlHeader() 
  {
    return urlHeader;
  }

  /**
   * Decoded the same way as the post body, so getUrlHeader returns the decoded header text rather
   * than the value passed in.
   */
  public void setUrlHeader(String urlHeader) throws UnsupportedEncodingException 
  {
    this.urlHeader = URLDecoder.decode(urlHeader,"UTF-8");//Decode
  }
  public String getRequestMethod() 
  {
    return requestMethod;
  }

  public void setRequestMethod(String httpmethod) 
  {
    this.requestMethod = httpmethod;
  }
  
  public long getPingInterval() 
  {
    return pingInterval;
  }
  
  public void setPingInterval(long pingInterval)
  {
    this.pingInterval = pingInterval;
  }
  
  public long getSocketInterval() 
  {
    return socketInterval;
  }
  
  public void setSocketInterval(long socketInterval) 
  {
    this.socketInterval = socketInterval;
  }

  public long getCallTimeStamp() {
    return callTimeStamp;
  }

  /**
   * Set by callers; nothing in this class updates it.
   */
  public void setCallTimeStamp(long callTimeStamp) {
    this.callTimeStamp = callTimeStamp;
  }
  /**
   * @return the httpResponse
   */
  public JSONObject getHttpResponse()
  {
    return httpResponse;
  }

  /**
   * @param httpResponse the httpResponse to set
   */
  public void setHttpResponse(JSONObject httpResponse)
  {
    this.httpResponse = httpResponse;
  }
  @Override
  /**
   * Create a string representation of object
   */
  public String toString()
  {
    // Appends every field, with statusCodeList and configProperty rendered by their own toString
    // and null fields printed as null.
    return "ServerConfig [serverDispName=" + serverDispName + ", hostName=" + hostName + ", instanceName=" + instanceName + ", type=" + type + ", isActive=" + isActive
        + ", pingInterval=" + pingInterval + ", portNumber=" + portNumber + ", httpURL=" + httpURL + ", httpUserName=" + httpUserName + ", httpPassword=" + httpPassword
        + ", searchType=" + searchType + ", searchString=" + searchString + ", urlInterval=" + urlInterval + ", postBody=" + postBody + ", urlHeader=" + urlHeader + ", requestMethod="
        + requestMethod + ", callTimeStamp=" + callTimeStamp + ", httpResponse=" + httpResponse + ", socketInterval=" + socketInterval + ", statusCodeList=" + statusCodeList 
        + ", configProperty=" + configProperty + "]";
  }

  /**
   * Defaults to false until setNegativeSearchString(true) is called.
   */
  public boolean isNegativeSearchString() 
  {
    return isNegativeSearchString;
  }

  public void setNegativeSearchString(boolean isNegativeSearchString)
  {
    this.isNegativeSearchString = isNegativeSearchString;
  }
 
}
