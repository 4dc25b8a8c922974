package com.microsoft.azure;

import dorrerio.utils.gcp.TokenDto;

import com.microsoft.aad.msal4j.ClientCredentialFactory;
import com.microsoft.aad.msal4j.ClientCredentialParameters;
import com.microsoft.aad.msal4j.ConfidentialClientApplication;
import com.microsoft.aad.msal4j.IAuthenticationResult;

import java.util.Collections;
import java.util.Set;

/**
 * Gets an Azure AD access token for the Azure Resource Manager API with MSAL's client-credentials
 * flow of one service principal (client id, secret and tenant), and sets the token and its expiry
 * on the TokenDto.
 */
public class MicrosoftAzureTokenGenerator
{
  private static final String authority = "https://login.microsoftonline.com/";
  private static final Set<String> scope = Collections.singleton("https://management.azure.com/.default");

  /**
   * A failed request throws, and tokenDto is then left unchanged.
   */
  public static void getToken(TokenDto tokenDto, String clientId, String clientSecret, String tenantId) throws Exception
  {
    // The tenant id is appended to the login authority, so each tenant gets its own token endpoint.
    ConfidentialClientApplication application = ConfidentialClientApplication.builder(clientId,
        ClientCredentialFactory.createFromSecret(clientSecret)).authority(authority + tenantId).build();

    IAuthenticationResult result = application.acquireToken(ClientCredentialParameters.builder(scope).build()).join();

    tokenDto.setGcpToken(result.accessToken());
    // The expiry is stored as epoch milliseconds.
    tokenDto.setExpiration_Time(result.expiresOnDate().getTime());
  }
}
