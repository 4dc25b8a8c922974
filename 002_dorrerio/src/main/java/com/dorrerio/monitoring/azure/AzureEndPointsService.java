/*
 * Discovers, for one Azure account, every resource whose type matches the monitor's configured
 * stats type, and wraps each one as an AzureEndpoints task. call walks from the subscription to
 * its resource groups and then to the resources in each group. Each request goes through
 * cm_azure_monitor with the account's token, and isEventPresent is checked after every request. A
 * missing subscription id is looked up once and stored on the shared account object, so later runs
 * skip that request. A failed response or an empty resource-group list ends the run with null
 * rather than a partial list, and exceptions are logged and rethrown.
 */
package com.dorrerio.monitoring.azure;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;

public class AzureEndPointsService implements Callable<List<AzureEndpoints>> 
{
	AzureServiceAccount azureServiceAcct;
	cm_azure_monitor cm_azure_monitor_obj;
	CmonLog cmonLog;

	String className = "AzureEndPointsService";
	
	public AzureEndPointsService(AzureServiceAccount azureServiceAcct, cm_azure_monitor cm_azure_monitor_obj, CmonLog cmonLog) {
		this.azureServiceAcct = azureServiceAcct;
		this.cm_azure_monitor_obj = cm_azure_monitor_obj;
		this.cmonLog = cmonLog;
	}

	@Override
	public List<AzureEndpoints> call() throws Exception 
	{
		if(cmonLog.debugLevel >= CmonLog.TRACE)
			cmonLog.debugLog(className, "call", "", "", "Method called");
		
		try
		{
			// The subscription lookup runs only while the account has no id, and the value saved
			// at the end of this block is reused by every later call on the same account object.
			if(azureServiceAcct.getSubscriptionId() == null)
			{
				String restUrl = azureServiceAcct.getResourceManagerEndpointUrl() + "subscriptions/?api-version=" + cm_azure_monitor_obj.getApiVersion();
				String subscriptionResp = cm_azure_monitor_obj.sendRequestToServer(restUrl, azureServiceAcct.getAzureTokenDto().getGcpToken());
				// A null body and an event raised by sendRequestToServer both count as failure:
				// the event is logged as Critical and the whole account yields null.
				if(subscriptionResp == null || cm_azure_monitor_obj.isEventPresent())
				{
					cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg("Not getting response for Account Name = " + azureServiceAcct.getAccount_name()));
					return null;
				}

				// Only the first entry of the returned value array is read, so an account with
				// several subscriptions is tied to the first one listed.
				Object subscription = JsonPath.read(subscriptionResp, "$.value[0].subscriptionId", new Predicate[0]);
				if(subscription == null || subscription.equals("")) 
				{
					cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg("Subscription Id is not present on , Account Name = " + azureServiceAcct.getAccount_name()));
					return null;
				}

				azureServiceAcct.setSubscriptionId(subscription.toString());
			}

			if(cmonLog.debugLevel >= CmonLog.DEBUG)
				cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Subscription id = " + azureServiceAcct.getSubscriptionId());

			String restUrl = "", responseString = "";

			// Resource groups come from the subscription's resourcegroups listing, and each
			// group's name is used below to build that group's resources URL.
			restUrl = azureServiceAcct.getResourceManagerEndpointUrl() + "subscriptions/" + azureServiceAcct.getSubscriptionId() +"/resourcegroups?api-version=" + cm_azure_monitor_obj.getApiVersion();
			responseString = cm_azure_monitor_obj.sendRequestToServer(restUrl, azureServiceAcct.getAzureTokenDto().getGcpToken()); 

			if(responseString == null || cm_azure_monitor_obj.isEventPresent())
			{
				cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg("Not getting response for Account Name = " + azureServiceAcct.getAccount_name()));
				return null;
			}

			if(cmonLog.debugLevel >= CmonLog.DEBUG)
				cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resource Group response = " + responseString);

			List<String> resourceGroupList = JsonPath.read(responseString, "$.value[*].name", new Predicate[0]);

			// With no resource groups there are no endpoints, and the caller gets null, not an
			// empty list.
			if(resourceGroupList == null || resourceGroupList.size() == 0)
			{
				if(cmonLog.debugLevel >= CmonLog.DEBUG)
					cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resource group list is either null or empty. So continuing to next azure service account.");
				return null;
			}

			if(cmonLog.debugLevel >= CmonLog.DEBUG)
				cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resource Group List = " + resourceGroupList);

			List<AzureEndpoints> azureEndpoints = new ArrayList<AzureEndpoints>();
			for(String resourceGroup : resourceGroupList) 
			{
				restUrl = azureServiceAcct.getResourceManagerEndpointUrl() + "subscriptions/" + azureServiceAcct.getSubscriptionId() +"/resourcegroups/" + resourceGroup + "/resources?api-version=" + cm_azure_monitor_obj.getApiVersion();
				responseString = cm_azure_monitor_obj.sendRequestToServer(restUrl, azureServiceAcct.getAzureTokenDto().getGcpToken());

				// One failed group request discards every endpoint gathered for earlier groups,
				// because the method returns null instead of moving on.
				if(responseString == null || cm_azure_monitor_obj.isEventPresent())
				{
					cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg("Not getting response for Account Name = " + azureServiceAcct.getAccount_name()));
					return null;
				}
				
				if(cmonLog.debugLevel >= CmonLog.DEBUG)
					cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resource response = " + responseString);

				// The filter keeps only resources whose type equals getStats_type and reads their
				// id, so with a stats type T only entries of type T contribute id strings.
				List<String> endPointList = JsonPath.read(responseString, "$.value[*][?(@.type=='" + cm_azure_monitor_obj.getStats_type() +"')].id", new Predicate[0]);
				
				// Unlike an empty resource-group list, a group with no matching resources is just
				// skipped, so the final result can still be an empty list.
				if(endPointList == null || endPointList.size() == 0)
				{
					if(cmonLog.debugLevel >= CmonLog.DEBUG)
						cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resources list is either null or empty. So continuing to next resource group.");
					continue;
				}
				
				if(cmonLog.debugLevel >= CmonLog.DEBUG)
					cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resources List = " + endPointList);

				AzureEndpoints endPoint;
				for(String endpoint : endPointList) 
				{
					// Resource ids start with "/subscriptions/...", so the full URL is the manager
					// URL plus the id without its leading "/".
					String azureEndpoint = azureServiceAcct.getResourceManagerEndpointUrl() + (endpoint.startsWith("/") ? endpoint.substring(1) : endpoint);
					endPoint = new AzureEndpoints(azureEndpoint, azureServiceAcct, cm_azure_monitor_obj, cmonLog);
					azureEndpoints.add(endPoint);
				}
				
				if(cmonLog.debugLevel >= CmonLog.DEBUG)
					cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Azure EndPoint lists = " + azureEndpoints);
			}
			return azureEndpoints;
		} 
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "gh", "", "", "Exception while getting endpoints from service account. Exception = ", e);
			throw e;
		}
	}
}
