/*
 * Holds one Azure service account's credentials, token, subscription details and resource-group
 * and namespace lists, with plain getters and setters. The resource manager base URL is static, so
 * it is shared by every account. Equality compares client id, client secret and tenant id ignoring
 * case. hashCode uses only the tenant id, folded the same way, so accounts that are equal hash
 * alike.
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
	 * Static, so one value serves all accounts. AzureEndPointsService appends paths straight after
	 * it, so it must keep its trailing slash.
	 */
	public static String resourceManagerEndpointUrl = "https://management.azure.com/";
	/**
	 * A null value makes AzureEndPointsService look up the first subscription and set this field.
	 */
	private String subscriptionId;
	private String subscriptionName;
	
	
	private TokenDto azureTokenDto;
	
	private List<String> resourceGroupList;
	List<String> exclude_namespace;

	
	public List<String> getResourceGroupList() {
		return resourceGroupList;
	}

	public void setResourceGroupList(List<String> resourceGroupList) {
		this.resourceGroupList = resourceGroupList;
	}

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
	 * Although called on an instance, this writes the static field and changes the base URL for
	 * every account.
	 */
	public void setResourceManagerEndpointUrl(String resourceManagerEndpointUrl) {
		AzureServiceAccount.resourceManagerEndpointUrl = resourceManagerEndpointUrl;
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}
	
	public String getSubscriptionName() {
		return subscriptionName;
	}

	public void setSubscriptionName(String subscriptionName) {
		this.subscriptionName = subscriptionName;
	}	
	
	public List<String> getExclude_namespace() {
		return exclude_namespace;
	}

	public void setExclude_namespace(List<String> exclude_namespace) {
		this.exclude_namespace = exclude_namespace;
	}

	public AzureServiceAccount() {
		
	}
		
	@Override
	public String toString() {
		// The secret prints as "****" when set and as null when unset. The subscription name is
		// not included.
		return "AzureServiceAccount [account_name=" + account_name + ", clientId=" + clientId + ", clientSecret="
				+ (clientSecret == null ? null : "****") + ", tenantId=" + tenantId + ", subscriptionId=" + subscriptionId + ", azureTokenDto="
				+ azureTokenDto +  ", resourceGroupList=" + resourceGroupList + ", exclude_namespace="
				+ exclude_namespace + "]";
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
		// All three fields, the secret included, are compared ignoring case, so accounts differing
		// only in the case of any of them count as equal.
		if(clientId.equalsIgnoreCase(((AzureServiceAccount)obj).clientId) && clientSecret.equalsIgnoreCase((((AzureServiceAccount)obj).clientSecret)) && 
				tenantId.equalsIgnoreCase((((AzureServiceAccount)obj).tenantId))) 

			return true;
		
		return false;
	}
	
}
