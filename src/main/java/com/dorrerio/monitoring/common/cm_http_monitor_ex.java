/*
 * Gives every monitor built on cm_generic_monitor the HttpMonitor contract by forwarding each
 * call, unchanged, to a cm_http_monitor held in httpObj. Subclasses fill the
 * GenericRestConfiguration returned by getGenericRestConfiguration. Because httpObj is built with
 * that same object, those settings reach the delegate's requests. Logging, token handling, SSL,
 * password and JSON helpers therefore all act on the delegate's state rather than on fields of
 * this class.
 */
package com.dorrerio.monitoring.common;

import com.dorrerio.commons.agent.api.Logger;
import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.commons.http.HttpMonitor;
import com.dorrerio.commons.http.cm_http_monitor;
import dorrerio.utils.gcp.TokenDto;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public abstract class cm_http_monitor_ex extends cm_generic_monitor implements HttpMonitor 
{
  /**
   * Subclasses overwrite this in their constructors, so their log lines carry their own name.
   */
  protected String className = "cm_http_monitor_ex";
  private GenericRestConfiguration genericRestConfig=new GenericRestConfiguration();
  /**
   * Field initializers run in textual order after the superclass constructor. So genericRestConfig
   * already exists here, and interval is passed with whatever value it holds at that moment. This
   * class does not pass later changes to interval on to the delegate.
   */
  HttpMonitor httpObj=new cm_http_monitor(interval, genericRestConfig);

  public GenericRestConfiguration getGenericRestConfiguration() {
    return genericRestConfig;
  }

  
  /**
   * Hands the logger to the delegate; this class keeps no logger of its own, so getLogger returns
   * whatever the delegate holds.
   */
  @Override
  public void setLogger( Logger log )
  {
    httpObj.setLogger(log);
  }
   
  
  @Override
  public  Logger getLogger(  )
  {
    return httpObj.getLogger();
  }

  
  @Override
  public  String getEventRespMsg(String request)
  {
    return httpObj.getEventRespMsg(request);
  }
  
  @Override
  public boolean isEventPresent()
  {
    return httpObj.isEventPresent();
  }
  

  public HttpMonitor getHttpObj() {
    return httpObj;
  }

  /**
   * Replacing the delegate redirects every forwarding method. However, getGenericRestConfiguration
   * still returns the object created here, which the new delegate may not use.
   */
  public void setHttpObj(HttpMonitor httpObj) {
    this.httpObj = httpObj;
  }


  @Override
  public String sendRequestToServer( String apiRequest )
  {
    return httpObj.sendRequestToServer(apiRequest);
  }
  
  @Override
  public String sendRequestToServer( String apiRequest, String keystoreFile )
  {
    return httpObj.sendRequestToServer(apiRequest,keystoreFile);
  }
  
  @Override
  public String sendRequestToServer( GenericRestConfiguration currentConfig, String apiRequest )
  {
    return httpObj.sendRequestToServer(currentConfig,apiRequest);
  }
  
  @Override
  public String sendRequestToServer( GenericRestConfiguration currentConfig, String apiRequest, String keystoreFile )
  {
    return httpObj.sendRequestToServer(currentConfig,apiRequest,keystoreFile);
  }
  
  @Override
  public JSONObject getJSONObject( String response )
  {
    return httpObj.getJSONObject(response);
  }
  
  @Override
  public JSONObject getJSONObjectFromURL(String url) throws ParseException
  {
    return httpObj.getJSONObjectFromURL(url);
  }
  
  @Override
  public JSONArray getJSONArray( String response )
  {
    return httpObj.getJSONArray(response);
  }

  @Override
  public String getToken() {
    return httpObj.getToken();
  }

  @Override
  public void setToken(String token) {
    httpObj.setToken(token);
  }

  @Override
  public TokenDto getTokenDTOObj() {
    return httpObj.getTokenDTOObj();
  }

  @Override
  public void setTokenDTOObj(TokenDto tokenDTOObj) {
    httpObj.setTokenDTOObj(tokenDTOObj);
  }

  @Override
  public boolean setTokenToDTO(String token) {
    return httpObj.setTokenToDTO(token);
  }

  @Override
  public String getTokenFromDTO() {
    return httpObj.getTokenFromDTO();
  }

  @Override
  public void doSslHandshake(){
    httpObj.doSslHandshake();
  }

  @Override
  public String getDecryptedPassword(String password) {
    return httpObj.getDecryptedPassword(password);
  }

  @Override
  public String getProxyPassword() {
    return httpObj.getProxyPassword();
  }

  @Override
  public String getPassword() {
    return httpObj.getPassword();
  }

  @Override
  public String getTokenFilePath() {
    return httpObj.getTokenFilePath();
  }

 

  @Override
  public void setTokenFilePath(String tokenFilePath) {
    
   httpObj.setTokenFilePath(tokenFilePath);
  }

  @Override
  public String getServiceAccPath() {
    return httpObj.getServiceAccPath();
  }




  @Override
  public void setServiceAccPath(String serviceAccPath) {
    httpObj.setServiceAccPath(serviceAccPath);
  }
  
}
