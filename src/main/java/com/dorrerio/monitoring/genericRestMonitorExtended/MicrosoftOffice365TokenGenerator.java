/*
 * Gets a Microsoft Graph access token for a tenant through the MSAL confidential client flow and
 * writes it, with its expiry, into the TokenDto. Each call builds the client from the configured
 * client id, secret and tenant id, and asks the client's cache silently first. If that fails with
 * an MSAL cause, it falls back to a client-credentials request. Any failure is logged and returned
 * as false rather than thrown.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import com.dorrerio.commons.http.GenericRestConfiguration;
import dorrerio.utils.gcp.TokenDto;
import com.microsoft.aad.msal4j.ClientCredentialFactory;
import com.microsoft.aad.msal4j.ClientCredentialParameters;
import com.microsoft.aad.msal4j.ConfidentialClientApplication;
import com.microsoft.aad.msal4j.IAuthenticationResult;
import com.microsoft.aad.msal4j.MsalException;
import com.microsoft.aad.msal4j.SilentParameters;

import java.util.HashSet;
import java.util.Set;

import monitor.common.CmonLog;

/**
 * Purpose - Microsoft Office 365 token generator
 */
public class MicrosoftOffice365TokenGenerator implements GenericTokenGenerator {

  /** Keyword to store class name */
  private String className = "MicrosoftOffice365TokenGenerator";


  private static String authority = "https://login.microsoftonline.com/";
  /**
   * Static and shared by every instance and call; because it is a Set, the add repeated on each
   * call keeps a single entry.
   */
  private static Set<String> scope = new HashSet<String>();

  @Override
  public boolean setAccessToken(GenericRestConfiguration genericRestConfig, TokenDto tokenDTO, CmonLog cmonLog)
      throws Exception {
    if(cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "setAccessToken", "", "", "Going to generate token for the Mirosoft 365");
    }

    try{
      ConfidentialClientApplication app = ConfidentialClientApplication.builder(
          genericRestConfig.getClientId(),
          ClientCredentialFactory.createFromSecret(genericRestConfig.getClientSecret()))
          .authority(authority + genericRestConfig.getTenantId())
          .build();

      scope.add("https://graph.microsoft.com/.default");

      IAuthenticationResult result;
      try {
        SilentParameters silentParameters =
            SilentParameters
            .builder(scope)
            .build();
        // try the token cache first; on MsalException fall back to client credentials
        result = app.acquireTokenSilently(silentParameters).join();
      } 
      catch (Exception ex) {
        // join wraps failures in a CompletionException, so the cause is what gets inspected; a
        // non-MSAL cause is rethrown to the outer catch.
        if (ex.getCause() instanceof MsalException) {

          ClientCredentialParameters parameters =
              ClientCredentialParameters
              .builder(scope)
              .build();
          result = app.acquireToken(parameters).join();
        } else {
          throw ex;
        }
      }
      if(result.accessToken() != null && !result.accessToken().equals("")){ 
        tokenDTO.setGcpToken(result.accessToken());
        if(cmonLog.debugLevel >= cmonLog.INFO) {
          cmonLog.debugLog(className, "setAccessToken", "", "", "Setting token for Microsoft 365 in tokenDTO.");
        }

        // expiresOnDate is an absolute instant, stored as epoch milliseconds rather than as a
        // duration.
        tokenDTO.setExpiration_Time(result.expiresOnDate().getTime());
        if(cmonLog.debugLevel >= cmonLog.INFO) {
          cmonLog.debugLog(className, "setAccessToken", "", "", "Setting expirationTime in tokenDTO. ExpirationTime = " 
              + (result.expiresOnDate().getTime()) + " ms");
        }
      } else {
        return false;
      }
    } catch(Exception ex) {
      // This also catches the rethrown case, so callers get false and never an exception from this
      // method.
      cmonLog.stackTraceLog(className, "Unable to fetch token for Mirosoft 365", "", "", "Exception = ", ex);
      return false;
    }
    return true;
  }
}
