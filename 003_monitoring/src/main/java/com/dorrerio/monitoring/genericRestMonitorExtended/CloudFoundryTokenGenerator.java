/*
 * Obtains a Cloud Foundry OAuth access token in two HTTP steps through the injected
 * GenericRestUtility. It first reads the "/info" document under the configured token argument to
 * learn the authorization endpoint. It then posts a password-grant form to that endpoint's
 * "/oauth/token" path, sending the client id and secret as the request's user name and password.
 * The token and an absolute expiry time in milliseconds are written into the caller's TokenDto.
 * The method returns false when discovery or the token reply gives nothing usable.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.http.GenericRestConfiguration;

import java.net.URLEncoder;
import java.util.Arrays;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

public class CloudFoundryTokenGenerator  implements GenericTokenGenerator
{
  private String className = CloudFoundryTokenGenerator.class.getSimpleName();
  GenericRestUtility genericRestUtility;
  
  public CloudFoundryTokenGenerator(GenericRestUtility genericRestUtility)
  {
    this.genericRestUtility = genericRestUtility;
  }
  
 
  @Override
  public boolean setAccessToken(GenericRestConfiguration genericRestConfiguration, TokenDto dto, CmonLog cmonLog) throws Exception
  {
    
    // The token argument is taken as the API base, so a base of "X" is queried as "X/info".
    String baseTokenUrl = genericRestConfiguration.getTokenArgument() + "/info";
    String authEndPointUrl = null;
     
    cmonLog.debugLogAlways(className, "getCFToken", "", "", "baseTokenUrl = " + baseTokenUrl);
    String endPointFindReq = genericRestUtility.sendRequestToServer(baseTokenUrl);
    cmonLog.debugLogAlways(className, "getCFToken", "", "", "tokenEndPointResp for baseTokenUrl = " + baseTokenUrl + ", res=" + endPointFindReq);
        
    // A null or empty discovery reply ends the attempt before any JSON parsing.
    if (endPointFindReq == null || endPointFindReq.equals(""))
    {
      cmonLog.errorLog(className, "getCFToken", "", "", "No EndPoint found for authorization.");
      return false;
    }
    
    JSONObject endPointObj = genericRestUtility.getJSONObject(endPointFindReq);
    
    cmonLog.debugLogAlways(className, "getCFToken", "", "", "!!!endPointObj " + endPointObj);
    
    // If the reply does not parse or lacks "authorization_endpoint", authEndPointUrl stays null
    // and the check below returns false.
    if(endPointObj != null && endPointObj.get("authorization_endpoint") != null)
    {
      authEndPointUrl = endPointObj.get("authorization_endpoint").toString();  // Getting the End Point URL to get the authorizatin token.
      authEndPointUrl = authEndPointUrl + "/oauth/token";
      cmonLog.debugLogAlways(className, "getCFToken", "", "", "authEndPointUrl = " + authEndPointUrl);
    }
    
    if(authEndPointUrl == null || authEndPointUrl.equals(""))
    {
      cmonLog.errorLog(className, "getCFToken", "", "", "AuthEndPointUrl for cloudFoundary is either null or blank. AuthEndPointUrl = " + authEndPointUrl);
      return false;
    }
    
    //If we find some URL for getting the token, we are going to send request for the token 
    String data = "username=" + URLEncoder.encode(genericRestConfiguration.getTokenUserName(), "UTF-8") + 
                             "&password=" + URLEncoder.encode(genericRestConfiguration.getTokenPassword(), "UTF-8") + "&client_id=" + genericRestConfiguration.getClientId() + "&grant_type=password&response_type=token";
    // The timestamp is taken before the token request, so the expiry is counted from when the
    // request started rather than from when the reply arrived.
    long currTime = System.currentTimeMillis();
    
    // A fresh configuration carries the token request, so the caller's configuration is never
    // modified by this method.
    GenericRestConfiguration newGeneric = new GenericRestConfiguration();
    newGeneric.setTokenArgument(authEndPointUrl);
    newGeneric.setTokenRequestType("POST");
    newGeneric.setTokenUserName(genericRestConfiguration.getClientId());
    newGeneric.setTokenPassword(genericRestConfiguration.getClientSecret());
    // The request URL-decodes a token body before sending it, so the form-encoded body is encoded once more.
    newGeneric.setTokenRequestBody(URLEncoder.encode(data, "UTF-8")); 
    newGeneric.setTokenRequestHeaders(Arrays.asList("Content-type:application/x-www-form-urlencoded"));
    String response = genericRestUtility.sendRequestToServer(newGeneric, authEndPointUrl, null);
    
    cmonLog.debugLogAlways(className, "getCFToken", "", "", "tokenResp received for authEndPointUrl = " + authEndPointUrl);
    
    JSONObject jsonobject = genericRestUtility.getJSONObject(response);

    // Only an unparseable reply counts as failure. A reply without "access_token" still returns
    // true and leaves the dto's token as it was.
    if(jsonobject == null) {
      cmonLog.errorLog(className, "getCFToken", "", "", "Response is either null or blank for authEndPointUrl = " + authEndPointUrl);
      return false;
    }

    String key = null;
    if(jsonobject.get("access_token") != null) {
      key = jsonobject.get("access_token").toString();  // Getting the acceess token
      if(key != null && !key.equals("")) {
        dto.setGcpToken(key);
        cmonLog.debugLogAlways(className , "getCFToken", "", "", "Setting token in tokenDTO.");
      }
    }

    // When "expires_in" is absent, nothing is stored and the dto keeps its previous expiry, since
    // the -1 never leaves this method.
    long expirationTime = -1;
    // "expires_in" is in seconds: a value of 3600 with currTime 1,000,000 gives 1,000,000 +
    // 3,600,000 = 4,600,000 ms. A non-numeric value makes parseLong throw, and that exception
    // propagates out of this method.
    if(jsonobject.get("expires_in") != null){          // Getting the token expiry time
      long temp = Long.parseLong(jsonobject.get("expires_in").toString());
      expirationTime = currTime + temp * 1000;
      dto.setExpiration_Time(expirationTime);
      cmonLog.debugLogAlways(className , "getCFToken", "", "", "Setting expirationTime in tokenDTO. ExpirationTime = " + temp * 1000 +" ms");
    }
    return true;
   }
}
