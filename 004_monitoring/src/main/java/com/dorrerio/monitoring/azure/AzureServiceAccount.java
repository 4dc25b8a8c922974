/*
 * Holds one Azure service account's credentials and token, the per-subscription cache of resource
 * endpoints that AzureEndPointsService fills, and the two timestamps that pace its subscription
 * and resource refreshes. AzureEndPointsService locks on the instance while it reads and updates
 * the cache and timestamps. Equality compares the tenant and credentials, not the account name.
 */
package com.dorrerio.monitoring.azure;

import dorrerio.utils.gcp.TokenDto;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AzureServiceAccount {

	/**
	 * This field is static, so every account shares one base URL, and the instance setter below
	 * changes it for all of them; the trailing "/" is relied on when paths are appended.
	 */
	public static String resourceManagerEndpointUrl = "https://management.azure.com/";

	private String account_name;
	private String clientId;
	private String clientSecret;
	private String tenantId;
	private int authType = 0;
	private TokenDto azureTokenDto;
	List<String> exclude_namespace;
	
	/**
	 * key is "subscription id" and value holds the subscription name and its resource endpoints by type
	 */
	private transient HashMap<String, SubscriptionInfo> subscriptionIDMap = new HashMap();

	/**
	 * Both timestamps start at 0, so the first call finds both intervals elapsed and fetches
	 * subscriptions and resources at once.
	 */
	private long lastResourceFetchTime = 0;
	private long fetchedSubscriptionTime = 0;

	public int getAuthType() {
		return authType;
	}

	public void setAuthType(int authType) {
		this.authType = authType;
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

	public void setResourceManagerEndpointUrl(String resourceManagerEndpointUrl) {
		this.resourceManagerEndpointUrl = resourceManagerEndpointUrl;
	}

	public List<String> getExclude_namespace() {
		return exclude_namespace;
	}

	public void setExclude_namespace(List<String> exclude_namespace) {
		this.exclude_namespace = exclude_namespace;
	}
	
	public HashMap<String, SubscriptionInfo> getSubscriptionIDMap() {
		return subscriptionIDMap;
	}

	public void setSubscriptionIDMap(HashMap<String, SubscriptionInfo> subscriptionIDMap) {
		this.subscriptionIDMap = subscriptionIDMap;
	}

		


	public long getLastResourceFetchTime() {
		return lastResourceFetchTime;
	}

	public void setLastResourceFetchTime(long lastResourceFetchTime) {
		this.lastResourceFetchTime = lastResourceFetchTime;
	}

	public long getFetchedSubscriptionTime() {
		return fetchedSubscriptionTime;
	}

	public void setFetchedSubscriptionTime(long fetchedSubscriptionTime) {
		this.fetchedSubscriptionTime = fetchedSubscriptionTime;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AzureServiceAccount [account_name=");
		builder.append(account_name);
		builder.append(", clientId=");
		builder.append(clientId);
		builder.append(", clientSecret=");
		// Only whether a secret is set is shown: null prints as null, and any value prints as
		// ******.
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
	public int hashCode(){
		// Hashes tenantId ignoring case, as equals compares it; tenantId must be non-null.
		int h = 0;
		// For example, "Ab" and "aB" both hash to 31*97+98 = 3105, because each character is
		// folded to lowercase before it is mixed in.
		for (char c : tenantId.toCharArray())
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
		return h;
	}

	@Override
	public boolean equals(Object s){
		// Compares clientId, clientSecret and tenantId ignoring case and skips account_name, so
		// two entries with the same credentials under different names are equal.
		if(
			   this.clientId.equalsIgnoreCase(((AzureServiceAccount)s).clientId) &&
			   this.clientSecret.equalsIgnoreCase(((AzureServiceAccount)s).clientSecret) &&
			   this.tenantId.equalsIgnoreCase(((AzureServiceAccount)s).tenantId)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Cache entry for one subscription: its display name plus a map from resource type to the set
	 * of endpoint URLs. The map starts empty, so writers only need to create the inner sets.
	 */
	public static class SubscriptionInfo{
		private String subscriptionName;
		private HashMap<String, HashSet<String>> resourceEndPointByType;
		
		public SubscriptionInfo(String subscriptionName){
			resourceEndPointByType = new HashMap<>();
			this.subscriptionName = subscriptionName;
		}

		public String getSubscriptionName(){
			return subscriptionName;
		}
		
		public void setSubscriptionName(String name){
			this.subscriptionName = name;
		}

		public HashMap<String, HashSet<String>> getResourceEndPointByType(){
			return this.resourceEndPointByType;
		}

		public void setResourceEndPointByType(HashMap<String, HashSet<String>> resourceEndPointByType){
			this.resourceEndPointByType = resourceEndPointByType;
		}

	}

	
	
}
