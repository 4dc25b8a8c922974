package com.dorrerio.commons.http;

import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.agent.api.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * What a monitor asks of its HTTP client: requests with or without a token, JSON parsing of the
 * answers, the token it holds and the passwords of its configuration.
 */
public interface HttpMonitor
{
  public void setLogger(Logger logger);

  public Logger getLogger();

  /** Sends the request with the monitor's own configuration and no token. */
  public String sendRequestToServer(String reqUrl);

  /** Sends the request with the monitor's own configuration and the given token, if any. */
  public String sendRequestToServer(String reqUrl, String token);

  /** Sends the configuration's request URL; a null token takes the token held in the token DTO. */
  public String sendRequestToServer(GenericRestConfiguration genericConfig, String token);

  public String sendRequestToServer(GenericRestConfiguration genericConfig, String reqUrl, String token);

  public JSONObject getJSONObject(String response);

  public JSONObject getJSONObjectFromURL(String url) throws ParseException;

  public JSONArray getJSONArray(String response);

  public String getToken();

  public void setToken(String token);

  public TokenDto getTokenDTOObj();

  public void setTokenDTOObj(TokenDto tokenDTOObj);

  public boolean setTokenToDTO(String token);

  public String getTokenFromDTO();

  public void doSslHandshake();

  public String getDecryptedPassword(String password);

  public String getProxyPassword();

  public String getPassword();

  public String getTokenFilePath();

  public void setTokenFilePath(String tokenFilePath);

  public String getServiceAccPath();

  public void setServiceAccPath(String serviceAccPath);

  /** True when the last request failed: an error status or an exception, whose reason is kept. */
  public boolean isEventPresent();

  /** The given message followed by the reason the last request failed, if it failed. */
  public String getEventRespMsg(String request);
}
