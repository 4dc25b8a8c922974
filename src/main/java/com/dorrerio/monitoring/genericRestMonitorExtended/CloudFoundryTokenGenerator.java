package com.dorrerio.monitoring.genericRestMonitorExtended;

import com.dorrerio.commons.http.GenericRestConfiguration;
import dorrerio.utils.gcp.TokenDto;

import java.net.URLEncoder;
import java.util.Arrays;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

/**
 * Purpose - Class for Cloud Foundry token generation
 */
public class CloudFoundryTokenGenerator implements GenericTokenGenerator {
  
  GenericRestUtility genericRestUtility;
  private String className = "CloudFoundryTokenGenerator";
  
  /**
   * Constructor of CloudFoundryTokenGenerator 
   * @param genericRestUtility	Receive the reference of {@link GenericRestUtility} 
   */
  public CloudFoundryTokenGenerator(GenericRestUtility genericRestUtility) {
    this.genericRestUtility = genericRestUtility;
  }

  /**
   * Method to generate Token for Cloudfoundry with details
   * @param genericRestConfig 	Receive the reference of {@link GenericRestConfiguration} 
   * @param tokenDTO			Receive the reference of {@link TokenDto}
   * @param cmonLog				Receive the reference of {@link CmonLog}
   */
  @Override
  public boolean setAccessToken(GenericRestConfiguration genericRestConfig, TokenDto tokenDTO, CmonLog cmonLog)
      throws Exception {
    
    String baseTokenUrl  = genericRestConfig.getTokenArgument();

    // The token argument is the base URL; its /info reply must name authorization_endpoint, or the
    // method returns false.
    baseTokenUrl = baseTokenUrl + "/info";

    String authEndPointUrl = null;

    if(cmonLog.debugLevel >= cmonLog.DEBUG)
      cmonLog.debugLog(className, "getCFToken", "", "", "baseTokenUrl = " + baseTokenUrl);

    String tokenEndPointResp = genericRestUtility.sendRequestToServer(baseTokenUrl);

    if(cmonLog.debugLevel >= cmonLog.DEBUG)
      cmonLog.debugLog(className, "getCFToken", "", "", "tokenEndPointResp for baseTokenUrl = " + baseTokenUrl + ", res=" + tokenEndPointResp);

    // A null or empty /info reply ends the flow before any JSON parsing.
    if(tokenEndPointResp == null || tokenEndPointResp.equals("")) {
      cmonLog.errorLog(className, "getCFToken", "", "", "No EndPoint found for authorization.");
      return false;
    }

    JSONObject endPointObj = genericRestUtility.getJSONObject(tokenEndPointResp);

    if(cmonLog.debugLevel >= cmonLog.DEBUG)
      cmonLog.debugLog(className, "getCFToken", "", "", "!!!endPointObj " + endPointObj);

    if(endPointObj!=null && endPointObj.get("authorization_endpoint") != null) { 
      String endPoint = endPointObj.get("authorization_endpoint").toString();
      authEndPointUrl = endPoint + "/oauth/token";
      if(cmonLog.debugLevel >= cmonLog.DEBUG)
        cmonLog.debugLog(className, "getCFToken", "", "", "authEndPointUrl = " + authEndPointUrl);
    }

    if(authEndPointUrl == null || authEndPointUrl.equals("")) {
      cmonLog.errorLog(className, "getCFToken", "", "", "AuthEndPointUrl for cloudFoundary is either null or blank. AuthEndPointUrl = " + authEndPointUrl);
      return false;
    }

    // The user's credentials travel in the form body. The client id and secret are set below as
    // the POST's user name and password. Values are form-encoded into the body.
    String postData = "username=" + URLEncoder.encode(genericRestConfig.getTokenUserName(), "UTF-8") + "&" + "password=" + URLEncoder.encode(genericRestConfig.getTokenPassword(), "UTF-8") + "&" + "client_id=" + URLEncoder.encode(genericRestConfig.getClientId(), "UTF-8") + "&" + "grant_type=password&response_type=token";

    // The time is captured before the token POST, so the computed expiry errs early by the
    // request's duration.
    long curTime = System.currentTimeMillis();	// Current time

    // A fresh configuration is built for the token call so the caller's settings are never
    // altered.
    GenericRestConfiguration genericConfig = new GenericRestConfiguration();
    genericConfig.setTokenArgument(authEndPointUrl);
    genericConfig.setTokenRequestType("POST");
    genericConfig.setTokenUserName(genericRestConfig.getClientId());
    genericConfig.setTokenPassword(genericRestConfig.getClientSecret());
    // The request URL-decodes a token body before sending it, as it does a body given on the command line.
    genericConfig.setTokenRequestBody(URLEncoder.encode(postData, "UTF-8"));
    genericConfig.setTokenRequestHeaders(Arrays.asList("Content-type:application/x-www-form-urlencoded"));
    String tokenResp = genericRestUtility.sendRequestToServer(genericConfig, authEndPointUrl, null);

    if(cmonLog.debugLevel >= cmonLog.DEBUG)
      cmonLog.debugLog(className, "getCFToken", "", "", "tokenResp received for authEndPointUrl = " + authEndPointUrl);

    JSONObject respObj = genericRestUtility.getJSONObject(tokenResp);

    if(respObj == null) {
      cmonLog.errorLog(className, "getCFToken", "", "", "Response is either null or blank for authEndPointUrl = " + authEndPointUrl);
      return false;
    }

    if(respObj.get("access_token") == null || respObj.get("access_token").toString().equals("")) {
      cmonLog.errorLog(className, "getCFToken", "", "", "No access_token in response for authEndPointUrl = " + authEndPointUrl);
      return false;
    }

    if(respObj.get("access_token")!= null) { 
      String token = respObj.get("access_token").toString();
      if(token != null && !token.equals("")) { 
        tokenDTO.setGcpToken(token);
        if(cmonLog.debugLevel >= cmonLog.DEBUG)
          cmonLog.debugLog(className, "getCFToken", "", "", "Setting token in tokenDTO.");
      }
    }

    if(respObj.get("expires_in")!= null) {
      long expiresIn = Long.parseLong(respObj.get("expires_in").toString());
      // expires_in is in seconds. For example, 3600 gives curTime + 3,600,000 ms. A non-numeric
      // value throws NumberFormatException out of this method.
      tokenDTO.setExpiration_Time(curTime + (expiresIn * 1000L));
      if(cmonLog.debugLevel >= cmonLog.DEBUG) 
        cmonLog.debugLog(className, "getCFToken", "", "", "Setting expirationTime in tokenDTO. ExpirationTime = " + (expiresIn * 1000L) + " ms");
    }

    return true;
  }
}
