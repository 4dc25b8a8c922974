/*
 * Gives HTTP-based monitors the request, JSON-parsing, token and credential operations of
 * HttpMonitor, on top of the generic monitor's logging, retry and data-sending support. Every
 * HttpMonitor method here forwards unchanged to the single delegate held in httpObj, so behaviour
 * and any state such as logger or token live in that delegate. Subclasses still supply usage,
 * runOnce and parseOption.
 */
package com.dorrerio.monitoring.common;

import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.agent.api.Logger;
import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.commons.http.HttpMonitor;
import com.dorrerio.commons.http.cm_http_monitor;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public abstract class cm_http_monitor_ex extends cm_generic_monitor implements HttpMonitor  {
  
  protected String className = "cm_http_monitor_ex";
  /**
   * Created with this object and handed to the default delegate below; the getter returns this
   * same instance.
   */
  private GenericRestConfiguration genericRestConfig =new GenericRestConfiguration();
  /**
   * Built during construction, so it receives the interval value current at that moment (10000 ms
   * unless a superclass constructor changed it). Because a long is passed by value, later changes
   * to interval made by configureLogsAndParam or parseMonitorGenericParam are not passed on to
   * this delegate.
   */
  HttpMonitor httpObj= new cm_http_monitor(interval, genericRestConfig);

  public GenericRestConfiguration getGenericRestConfiguration()
  {
    return genericRestConfig;
  }
  @Override
  public void setLogger(Logger logger)
  {
    httpObj.setLogger(logger);
  }

  @Override
  public Logger getLogger()
  {
    return httpObj.getLogger();
  }
  public HttpMonitor getHttpObj() {
    return httpObj;
  }
  /**
   * Replaces the delegate for every forwarding method below; no logger, token or configuration set
   * on the previous delegate is copied to the new one.
   */
  public void setHttpObj(HttpMonitor httpObj) {
    this.httpObj = httpObj;
  }
  /**
   * Overloads without a GenericRestConfiguration argument leave it to the delegate which
   * configuration is used.
   */
  @Override
  public String sendRequestToServer(String strUrl)
  {
    return httpObj.sendRequestToServer(strUrl);
  }
  
  @Override
  public String sendRequestToServer(String strUrl, String REQUEST_METHOD)
  {
    return httpObj.sendRequestToServer(strUrl, REQUEST_METHOD);
  }

  @Override
  public String sendRequestToServer(GenericRestConfiguration genericRestConfig, String strUrl)
  {
    return httpObj.sendRequestToServer(genericRestConfig, strUrl);
  }

  @Override
  public String sendRequestToServer(GenericRestConfiguration genericRestConfig, String strUrl, String REQUEST_METHOD)
  {
    return httpObj.sendRequestToServer(genericRestConfig, strUrl, REQUEST_METHOD);
  }
  
  @Override
  public JSONObject getJSONObject(String pStringResponse)
  {
    return httpObj.getJSONObject(pStringResponse);
  }

  @Override
  public JSONObject getJSONObjectFromURL(String strUrl) throws ParseException
  {
    return httpObj.getJSONObjectFromURL(strUrl);
  }

  @Override
  public JSONArray getJSONArray(String pStringResponse)
  {
    return httpObj.getJSONArray(pStringResponse);
  }


  @Override
  public String getToken()
  {
    return httpObj.getToken();
  }

  @Override
  public void setToken(String token)
  {
    httpObj.setToken(token);
  }

  @Override
  public TokenDto getTokenDTOObj()
  {
    return httpObj.getTokenDTOObj();
  }

  /**
   * Token reads and writes, including the DTO variants, all act on the current delegate only.
   */
  @Override
  public void setTokenDTOObj(TokenDto tokenDtoObj)
  {
    httpObj.setTokenDTOObj(tokenDtoObj);
  }

  @Override
  public boolean setTokenToDTO(String newTokenVal)
  {
    return httpObj.setTokenToDTO(newTokenVal);
  }

  @Override
  public String getTokenFromDTO()
  {
    return httpObj.getTokenFromDTO();
  }

  @Override
  public void doSslHandshake()
  {
    httpObj.doSslHandshake();
  }
  @Override
  public String getDecryptedPassword(String pEncrypted) {
    return httpObj.getDecryptedPassword(pEncrypted);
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
  public String getTokenFilePath()
  {
    return httpObj.getTokenFilePath();
  }

  @Override
  public void setTokenFilePath(String pTokenFilePath)
  {
    httpObj.setTokenFilePath(pTokenFilePath);
  }

  @Override
  public String getServiceAccPath()
  {
    return httpObj.getServiceAccPath();
  }

  @Override
  public void setServiceAccPath(String pServiceAccPath)
  {
    httpObj.setServiceAccPath(pServiceAccPath);
  }


}
