/*
 * Holds the credentials, token and discovered subscription for one Azure account. The object is
 * shared by AzureEndPointsService and AzureEndpoints, which read its token and base URL, and
 * AzureEndPointsService writes the subscription id back to it. Two accounts are equal when client
 * id, client secret and tenant id match, ignoring case.
 */
package com.dorrerio.monitoring.azure;

import dorrerio.utils.gcp.TokenDto;

import java.util.List;

public class AzureServiceAccount 
{
	private String account_name;
	private String clientId;
	private String clientSecret;
	private String tenantId;
	/**
	 * This field is static, so there is one value for every account, and
	 * setResourceManagerEndpointUrl on any instance changes the base URL that all accounts use. It
	 * must end with a slash, because callers append paths such as subscriptions/ directly.
	 */
	public static String resourceManagerEndpointUrl = "https://management.azure.com/";
	/**
	 * Stays null until it is set; AzureEndPointsService fills it from the first subscription
	 * listed for the account when it finds it null.
	 */
	private String subscriptionId;
	private TokenDto azureTokenDto;
	private List<String> resourceGroupList;
	
	public List<String> getResourceGroupList() {
		return resourceGroupList;
	}

	public void setResourceGroupList(List<String> resourceGroupList) {
		this.resourceGroupList = resourceGroupList;
	}

	List<String> exclude_namespace;
	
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
	public void setResourceManagerEndpointUrl(String resourceManagerEndpointUrl) {
		AzureServiceAccount.resourceManagerEndpointUrl = resourceManagerEndpointUrl;
	}
	
	public String getSubscriptionId() {
		return subscriptionId;
	}
	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}
	
	public List<String> getExclude_namespace() {
		return exclude_namespace;
	}
	public void setExclude_namespace(List<String> exclude_namespace) {
		this.exclude_namespace = exclude_namespace;
	}

	@Override
	public String toString() {
		// the client secret is masked because this text ends up in debug logs
		return "AzureServiceAccount [account_name=" + account_name + ", clientId=" + clientId + ", clientSecret="
				+ (clientSecret == null ? null : "****") + ", tenantId=" + tenantId + ", subscriptionId=" + subscriptionId + ", azureTokenDto="
				+ azureTokenDto + ", resourceGroupList=" + resourceGroupList + ", exclude_namespace="
				+ exclude_namespace + "]";
	}
	
	/**
	 * tenantId must be non-null or this throws. It is hashed ignoring case, to match equals.
	 */
	@Override
	public int hashCode() {
		int h = 0;
		for (char c : tenantId.toCharArray())
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
		return h;
	}

	@Override
	public boolean equals(Object o) {
		if(this.clientId.equalsIgnoreCase(((AzureServiceAccount)o).clientId) && this.clientSecret.equalsIgnoreCase(((AzureServiceAccount)o).clientSecret) && this.tenantId.equalsIgnoreCase(((AzureServiceAccount)o).tenantId))
			return true;
		else
			return false;
	}
}
