/*
 * Finds, for one Azure service account, the resources whose type matches the monitor's configured
 * stats type, and wraps each one as an AzureEndpoints task. If the account has no subscription id,
 * it first reads the first entry of the subscriptions listing and writes its id and display name
 * back onto the account, where AzureEndpoints later reads them. It then lists the resource groups
 * and, for each group, that group's resources. Every request goes through cm_azure_monitor's
 * sendRequestToServer with the account token. A null response or a flagged event logs a Critical
 * event and ends with a null result.
 */
package com.dorrerio.monitoring.azure;

import com.jayway.jsonpath.InvalidPathException;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;

public class AzureEndPointsService implements Callable<List<AzureEndpoints>>{
	CmonLog cmonLog = null;
	String className = "AzureEndPointsService";
	/**
	 * call writes the subscription id and name into this shared account object, so the
	 * AzureEndpoints built below see the discovered values.
	 */
	AzureServiceAccount azureServiceAcct;
	cm_azure_monitor cm_azure_monitor_obj;
	
	
	public AzureEndPointsService(AzureServiceAccount azureServiceAcct,cm_azure_monitor cm_azure_monitor_obj,CmonLog cmonLog) {
		this.cmonLog = cmonLog;
		this.azureServiceAcct = azureServiceAcct;
		this.cm_azure_monitor_obj = cm_azure_monitor_obj;
		
	}
	
	@Override
	public List<AzureEndpoints> call() throws Exception {
		if(cmonLog.debugLevel >= CmonLog.TRACE)
			cmonLog.debugLog(className, "call", "", "", "Method called");
		
		try {
			
			// Subscription id not configured, so fetch subscription id and name from the subscriptions api
			if(azureServiceAcct.getSubscriptionId() == null)
			{
				// Every URL here appends a path with no leading slash, so the resource manager
				// base must end in '/'.
				String url = azureServiceAcct.getResourceManagerEndpointUrl() + "subscriptions/" + "?api-version=" + cm_azure_monitor_obj.getApiVersion();
				
				String resp = cm_azure_monitor_obj.sendRequestToServer(url, azureServiceAcct.getAzureTokenDto().getGcpToken());
				
				// A response is used only if it is non-null and cm_azure_monitor has no event
				// flagged, so a failure flagged by sendRequestToServer stops discovery even when a
				// body came back.
				if (resp != null && !cm_azure_monitor_obj.isEventPresent()) {
					
					// Only the first subscription in value is used. An empty value array makes
					// this definite-path read throw, and the outer catch logs and rethrows it.
					Object subscriptionId = JsonPath.read(resp, "$.value[0].subscriptionId", new Predicate[0]);
					if(subscriptionId != null && !subscriptionId.equals(""))
					{
						azureServiceAcct.setSubscriptionId(subscriptionId.toString());
					}else {
						cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg(
								"Subscription Id is not present on , Account Name = " + azureServiceAcct.getAccount_name()));
						// The subscription id stays null here, so the next call on this account
						// runs discovery again.
						return null;
					}
					
					Object subscriptionName = null;
					// Only the display name read is guarded, so a missing name falls through to
					// the id fallback below instead of failing the whole call.
					try {
						subscriptionName = JsonPath.read(resp, "$.value[0].displayName", new Predicate[0]);
					} catch (InvalidPathException e) {
						// Missing display name is handled below by the subscription id fallback.
					}
					if(subscriptionName != null && !subscriptionName.equals(""))
					{	
						azureServiceAcct.setSubscriptionName(subscriptionName.toString());
					}else {
						cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg(
								"Subscription Name is not present on , Account Name = " + azureServiceAcct.getAccount_name()));
						// Using the id as the name keeps the three-part vector names built in
						// AzureEndpoints.
						azureServiceAcct.setSubscriptionName(azureServiceAcct.getSubscriptionId()); 
					}
				}else {
					cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg(
							"Not getting response for Account Name = " + azureServiceAcct.getAccount_name()));
					return null;
				}
				
			}
			if (cmonLog.debugLevel >= CmonLog.DEBUG)
				cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Subscription id = " + azureServiceAcct.getSubscriptionId() );
			
			String url = azureServiceAcct.getResourceManagerEndpointUrl() + "subscriptions/" + azureServiceAcct.getSubscriptionId()
					+ "/resourcegroups?api-version=" + cm_azure_monitor_obj.getApiVersion();

			String resourceResponse = cm_azure_monitor_obj.sendRequestToServer(url, azureServiceAcct.getAzureTokenDto().getGcpToken());

			if (resourceResponse != null && !cm_azure_monitor_obj.isEventPresent()) {
				if (cmonLog.debugLevel >= CmonLog.DEBUG)
					cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resource Group response = " + resourceResponse );
				
				// Fetching list of resource group names through json path
				List<String> resource_list = JsonPath.read(resourceResponse, "$.value[*].name", new Predicate[0]);

				if (resource_list != null && resource_list.size() != 0) {
					if (cmonLog.debugLevel >= CmonLog.DEBUG)
						cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resource Group List = " + resource_list );
					
					List<AzureEndpoints> azureEndpointList = new ArrayList<AzureEndpoints>();
					

					// All groups add to one list. A failed request for any group returns null,
					// which drops the endpoints already gathered from earlier groups.
					for(String resourceName: resource_list) {
						
						String endPointUrl = azureServiceAcct.getResourceManagerEndpointUrl() + "subscriptions/" + azureServiceAcct.getSubscriptionId() + 
								"/resourcegroups/" + resourceName + "/resources?api-version=" + cm_azure_monitor_obj.getApiVersion();
							
						// The group listing is no longer needed once its names are extracted, so
						// the variable is reused for each group's resource listing.
						resourceResponse = cm_azure_monitor_obj.sendRequestToServer(endPointUrl, azureServiceAcct.getAzureTokenDto().getGcpToken());
						
						if (resourceResponse != null && !cm_azure_monitor_obj.isEventPresent()) {
							if (cmonLog.debugLevel >= CmonLog.DEBUG)
								cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resource response = " + resourceResponse );
							
							// Keeps the ids of resources whose type exactly equals
							// getStats_type(). The type is spliced into the filter as a quoted
							// string.
							List<String> resourceListByResourceGroup = JsonPath.read(resourceResponse, "$.value[*][?(@.type=='"+cm_azure_monitor_obj.getStats_type()+"')].id", new Predicate[0]);
							
							if(resourceListByResourceGroup != null && resourceListByResourceGroup.size() != 0) {
								if (cmonLog.debugLevel >= CmonLog.DEBUG)
					    			cmonLog.debugLog(className, "getAzureEndpoints" , "", "", "Resources List = " + resourceListByResourceGroup);
								
								for(String resourceId : resourceListByResourceGroup) {	
									// Resource ids start with '/', and the base already ends with
									// one, so the slash is stripped: base "B/" and id
									// "/subscriptions/s/x" give "B/subscriptions/s/x".
									String resourceUrl = azureServiceAcct.getResourceManagerEndpointUrl() + (resourceId.startsWith("/") ? resourceId.substring(1) : resourceId);
									azureEndpointList.add(new AzureEndpoints(resourceUrl, azureServiceAcct,cm_azure_monitor_obj,cmonLog));
								}
								
								if (cmonLog.debugLevel >= CmonLog.DEBUG)
						    		cmonLog.debugLog(className, "getAzureEndpoints" , "", "", "Azure EndPoint lists = " + azureEndpointList);
								
							} else {
					    		if (cmonLog.debugLevel >= CmonLog.DEBUG)
					    			cmonLog.debugLog(className, "getAzureEndpoints" , "", "", "Resources list is either null or empty. So continuing to next resource group.");
							}
							
						} else {
							cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg(
									"Not getting response for Account Name = " + azureServiceAcct.getAccount_name()));
							return null;
						}
					}
					// May be empty when no group held a resource of the wanted type.
					return azureEndpointList;
				} else {
		    		if (cmonLog.debugLevel >= CmonLog.DEBUG)
		    			cmonLog.debugLog(className, "getAzureEndpoints" , "", "", "Resource group list is either null or empty. So continuing to next azure service account.");
				}
			} else {
				cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg(
						"Not getting response for Account Name = " + azureServiceAcct.getAccount_name()));
				return null;
			}
			
		} catch (Exception e) {
			// The exception is logged and rethrown, so whoever runs this Callable gets the failure
			// instead of a null list.
			cmonLog.stackTraceLog(className, "gh", "", "", "Exception while getting endpoints from service account. Exception = ", e );
			throw e;
		}
		
		// Reached only when the resource group list is empty.
		return null;
	}

}
