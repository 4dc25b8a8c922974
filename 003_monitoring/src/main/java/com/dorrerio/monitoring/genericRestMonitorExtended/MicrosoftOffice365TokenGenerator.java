/*
 * Obtains an OAuth access token through MSAL's client-credentials flow and stores it, with its
 * expiry, in the caller's TokenDto. setAccessToken builds a confidential client from the
 * configured client id, secret and tenant and asks for the Graph default scope. It tries the
 * silent cache lookup first and falls back to a fresh credential request only when that lookup
 * fails with an MSAL error. It returns true only after a non-empty token has been stored, and it
 * reports every caught failure as false instead of throwing.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.microsoft.aad.msal4j.ClientCredentialFactory;
import com.microsoft.aad.msal4j.ClientCredentialParameters;
import com.microsoft.aad.msal4j.ConfidentialClientApplication;
import com.microsoft.aad.msal4j.IAuthenticationResult;
import com.microsoft.aad.msal4j.MsalException;
import com.microsoft.aad.msal4j.SilentParameters;

import java.util.HashSet;
import java.util.Set;

import monitor.common.CmonLog;

public class MicrosoftOffice365TokenGenerator implements GenericTokenGenerator {
  private String className = MicrosoftOffice365TokenGenerator.class.getSimpleName();

  private static String authority = "https://login.microsoftonline.com/";
  /**
   * Static, so every instance and every call share one set; because it is a set, adding the same
   * scope on each call still leaves a single entry.
   */
  private static Set<String> scope = new HashSet<>();

  @Override
  public boolean setAccessToken(GenericRestConfiguration conf, TokenDto tokenDto, CmonLog cmonLog) throws Exception {
    cmonLog.debugLogAlways(className, "setAccessToken", "", "", "Going to generate token for the Mirosoft 365");
    try{
      // The authority is the fixed prefix with the tenant id appended, so each tenant gets its own
      // authority.
      ConfidentialClientApplication application = ConfidentialClientApplication.builder(
          conf.getClientId(),
          ClientCredentialFactory.createFromSecret(conf.getClientSecret())).authority(authority + conf.getTenantId()).build();
      scope.add("https://graph.microsoft.com/.default");

      IAuthenticationResult result;
      try {
        SilentParameters silentParameters =
            SilentParameters.builder(scope).build();
        // try the token cache first
        result = application.acquireTokenSilently(silentParameters).join();
      } catch (Exception ex) {
        // join wraps a failed future in a CompletionException, so the MSAL error is found in
        // getCause rather than in ex itself.
        if (ex.getCause() instanceof MsalException) {
          ClientCredentialParameters parameters =
              ClientCredentialParameters.builder(scope).build();
          // no usable cached token: request a new one with the client credentials
          result = application.acquireToken(parameters).join();
        } else {
          // Failures that are not MSAL errors skip the credential fallback and reach the outer
          // catch, which logs them and returns false.
          throw ex;
        }
      }

      // A null or empty token counts as failure and leaves tokenDto unchanged.
      if(result.accessToken() == null || result.accessToken().equals(""))
        return false;
      
      tokenDto.setGcpToken(result.accessToken());
      cmonLog.debugLogAlways(className, "setAccessToken", "", "", "Setting token for Microsoft 365 in tokenDTO.");
      // getTime gives the expiry as epoch milliseconds.
      tokenDto.setExpiration_Time(result.expiresOnDate().getTime());
      cmonLog.debugLogAlways(className, "setAccessToken", "", "", "Setting expirationTime in tokenDTO. ExpirationTime = " + result.expiresOnDate().getTime() + " ms");

      return true; 
    }
    catch (Exception e) {
      cmonLog.stackTraceLog(className, "Unable to fetch token for Mirosoft 365", "", "", "Exception = ", e);
      return false;
    }
  }
}
