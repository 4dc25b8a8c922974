/*
 * Obtains a Cloud Foundry access token in two requests. It first reads the API's /info document to
 * find the authorization endpoint, then posts a password-grant form to that endpoint's
 * /oauth/token path. The token and its expiry time are written into the caller's TokenDto. Every
 * step that yields nothing logs an error and returns false before the DTO is touched. HTTP calls
 * and JSON parsing both go through the GenericRestUtility given to the constructor.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.http.GenericRestConfiguration;

import java.net.URLEncoder;
import java.util.Arrays;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

/*
 * This class is to generate token for CF
 */

public class CloudFoundryTokenGenerator implements GenericTokenGenerator
{
  /**
   * Helper used for both requests and for turning their bodies into JSONObject instances; it is
   * set in the constructor.
   */
  GenericRestUtility genericRestUtility;
  private String className = "CloudFoundryTokenGenerator";

  public CloudFoundryTokenGenerator(GenericRestUtility genericRestUtility)
  {
    this.genericRestUtility = genericRestUtility;
  }

  @Override
  public boolean setAccessToken(GenericRestConfiguration genericRestConfigurationObj, TokenDto dtoObj, CmonLog cmonLog) throws Exception
  {

    // The token argument is treated as the API base, and /info is appended to it.
    String tokenEndPointURL = genericRestConfigurationObj.getTokenArgument() + "/info";
    String authEndPointURL = null;
    if (cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "getCFToken", "", "", "baseTokenUrl = " + tokenEndPointURL);

    String tokenResponse = genericRestUtility.sendRequestToServer(tokenEndPointURL);
    if (cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "getCFToken", "", "", "tokenEndPointResp for baseTokenUrl = " + tokenEndPointURL + ", res=" + tokenResponse);

    if(tokenResponse == null || tokenResponse.equals("")) {
      cmonLog.errorLog(className, "getCFToken", "", "", "No EndPoint found for authorization.");
      return false;
    }

    JSONObject endPointObj = genericRestUtility.getJSONObject(tokenResponse);
    if (cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "getCFToken", "", "", "!!!endPointObj " + endPointObj);
    // A null parse result or a missing authorization_endpoint key leaves authEndPointURL null, and
    // the next check turns that into a false return.
    if(endPointObj != null && endPointObj.get("authorization_endpoint") != null) {
      String authEndPoint = endPointObj.get("authorization_endpoint").toString();
      authEndPointURL = authEndPoint + "/oauth/token";
      if (cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "getCFToken", "", "", "authEndPointUrl = " + authEndPointURL);
    }

    if(authEndPointURL == null || authEndPointURL.equals("")) {
      cmonLog.errorLog(className, "getCFToken", "", "", "AuthEndPointUrl for cloudFoundary is either null or blank. AuthEndPointUrl = " + authEndPointURL );
      return false;
    }

    // Each credential is URL-encoded into a form body; the grant type and response type are fixed
    // literals.
    String body = "username=" + URLEncoder.encode(genericRestConfigurationObj.getTokenUserName(), "UTF-8") + "&password=" + URLEncoder.encode(genericRestConfigurationObj.getTokenPassword(), "UTF-8")+ "&client_id=" + URLEncoder.encode(genericRestConfigurationObj.getClientId(), "UTF-8") + "&grant_type=password&response_type=token";

    // Taken before the token request, so the computed expiry falls early by the request's duration
    // rather than late.
    long curTime = System.currentTimeMillis(); //Calculate time before making the connection

    GenericRestConfiguration tokenRestConfigurationObj = new GenericRestConfiguration();
    tokenRestConfigurationObj.setTokenArgument(authEndPointURL);
    tokenRestConfigurationObj.setTokenRequestType("POST");
    // In the second request the client id and client secret fill the user-name and password slots,
    // while the end user's credentials travel only in the body.
    tokenRestConfigurationObj.setTokenUserName(genericRestConfigurationObj.getClientId());
    tokenRestConfigurationObj.setTokenPassword(genericRestConfigurationObj.getClientSecret());
    // The request URL-decodes a token body before sending it, as it does a body given on the command line.
    tokenRestConfigurationObj.setTokenRequestBody(URLEncoder.encode(body, "UTF-8"));
    tokenRestConfigurationObj.setTokenRequestHeaders(Arrays.asList("Content-type:application/x-www-form-urlencoded"));

    tokenResponse = genericRestUtility.sendRequestToServer(tokenRestConfigurationObj,authEndPointURL,null);
    if (cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "getCFToken", "", "", "tokenResp for authEndPointUrl = " + authEndPointURL + ", tokenResp=" + tokenResponse);

    // Only a null parse result is rejected here; an object without access_token is caught by the
    // check below.
    JSONObject tokenObj = genericRestUtility.getJSONObject(tokenResponse);
    if(tokenObj == null){
      cmonLog.errorLog(className, "getCFToken", "", "", "Response is either null or blank for authEndPointUrl = " + authEndPointURL);
      return false;
    }

    // A missing or empty access_token returns false and leaves the DTO's token as it was.
    if(tokenObj.get("access_token") == null || tokenObj.get("access_token").toString().equals("")) {
      cmonLog.errorLog(className, "getCFToken", "", "", "No access_token in response for authEndPointUrl = " + authEndPointURL);
      return false;
    }
    if(tokenObj.get("access_token") != null) {
      String JWTToken = tokenObj.get("access_token").toString();
      if(JWTToken != null && !JWTToken.equals("")) {
        dtoObj.setGcpToken(JWTToken);
        if (cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "getCFToken", "", "", "Setting token in tokenDTO.");
      }
    }

    // For example, expires_in 3600 gives curTime + 3,600,000 ms. A missing expires_in still
    // returns true and leaves the DTO's previous expiration untouched. A non-numeric value throws
    // NumberFormatException out of this method after the token has already been set.
    if(tokenObj.get("expires_in") != null) {
      long expire_in = Long.parseLong(tokenObj.get("expires_in").toString());
      dtoObj.setExpiration_Time(curTime + (expire_in * 1000));
      if (cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "getCFToken", "", "", "Setting expirationTime in tokenDTO. ExpirationTime = " + (expire_in * 1000) + " ms");
    }

    return true;
  }

}
