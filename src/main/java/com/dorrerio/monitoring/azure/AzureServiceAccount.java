/*
 * Holds one Azure service account's settings and token: credentials, tenant, excluded namespaces,
 * auth type and the resource manager base URL. The base URL is static, so setting it through any
 * instance changes it for every account. toString masks the client secret. equals treats two
 * accounts as the same when their client id, secret and tenant id all match ignoring case, and
 * hashCode uses only the tenant id.
 */
package com.dorrerio.monitoring.azure;

import dorrerio.utils.gcp.TokenDto;

import java.util.List;

public class AzureServiceAccount {

  private String account_name;


  private String clientId;
  private String clientSecret;
  private String tenantId;

  

  /**
   * The trailing slash matters because AzureEndPointsService appends "subscriptions/" and resource
   * ids directly after this value.
   */
  public static String resourceManagerEndpointUrl = "https://management.azure.com/";

  private TokenDto azureTokenDto;
  List<String> exclude_namespace;


  public int getAuthType() {
    return authType;
  }

  public void setAuthType(int authType) {
    this.authType = authType;
  }

  private int authType = 0;

  public String getAccount_name() {
    return account_name;
  }

  public void setAccount_name(String account_name) {
    this.account_name = account_name;
  }

  public TokenDto getAzureTokenDto() {
    return azureTokenDto;
  }

  public void setAzureTokenDto(TokenDto azureTokenDto) {
    this.azureTokenDto = azureTokenDto;
  }

	

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

  public String getResourceManagerEndpointUrl() {
    return resourceManagerEndpointUrl;
  }

  /**
   * This writes the static field, so the last value set applies to all instances, including
   * endpoints already being built.
   */
  public void setResourceManagerEndpointUrl(String resourceManagerEndpointUrl) {
    AzureServiceAccount.resourceManagerEndpointUrl = resourceManagerEndpointUrl;
	}
  public List<String> getExclude_namespace() {
    return exclude_namespace;
  }

  public void setExclude_namespace(List<String> exclude_namespace) {
    this.exclude_namespace = exclude_namespace;
  }
  @Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AzureServiceAccount [account_name=");
		builder.append(account_name);
		builder.append(", clientId=");
		builder.append(clientId);
		builder.append(", clientSecret=");
		// The secret is masked so it never reaches the logs
		builder.append(clientSecret == null ? null : "******");
		builder.append(", tenantId=");
		builder.append(tenantId);
		builder.append(", azureTokenDto=");
		builder.append(azureTokenDto);
    builder.append(", exclude_namespace=");
    builder.append(exclude_namespace);
		builder.append("]");
		return builder.toString();
	}

  @Override
  public int hashCode() {
    // Hashes tenantId ignoring case, as equals compares it; tenantId must be non-null.
    int h = 0;
    for (char c : tenantId.toCharArray())
      h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
    return h;
  }


  @Override
  public boolean equals(Object obj) {

    // This requires obj to be an AzureServiceAccount and requires this account's clientId,
    // clientSecret and tenantId to be non-null. Equal accounts share a tenantId up to case, so
    // they hash alike.
    if (this.clientId.equalsIgnoreCase(((AzureServiceAccount) obj).clientId) && this.clientSecret.equalsIgnoreCase(((AzureServiceAccount) obj).clientSecret) && this.tenantId.equalsIgnoreCase(((AzureServiceAccount) obj).tenantId)) {
      return true;
    } else {
      return false;
    }
  }

}
