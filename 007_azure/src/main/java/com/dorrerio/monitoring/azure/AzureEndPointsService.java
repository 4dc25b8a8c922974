package com.dorrerio.monitoring.azure;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;

import net.minidev.json.JSONArray;

/**
 * Callable run for one service account that gathers an endpoint for each resource of the
 * configured stats type across all of the account's subscriptions. It returns null when the
 * subscription list cannot be fetched or has no ids.
 */
public class AzureEndPointsService implements Callable<List<AzureEndpoints>>{

	AzureServiceAccount azureServiceAcct;
	cm_azure_monitor cm_azure_monitor_obj;
	CmonLog cmonLog;
	String className = "AzureEndPointsService";


	public AzureEndPointsService(AzureServiceAccount azureServiceAcct,cm_azure_monitor cm_azure_monitor_obj, CmonLog cmonLog)
	{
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
			// One list is shared by every subscription, and the helper methods append to it in
			// place.
			List<AzureEndpoints> endpoints = new ArrayList<AzureEndpoints>();

			//First, Get the Subscription Id from the service account
			String responseString = cm_azure_monitor_obj.sendRequestToServer(azureServiceAcct.getResourceManagerEndpointUrl() + "subscriptions/" + "?api-version=" + cm_azure_monitor_obj.getApiVersion(), azureServiceAcct.getAzureTokenDto().getGcpToken());
			// A non-null response still counts as a failure when the monitor has an event pending.
			// The whole call then returns null instead of an empty list.
			if(responseString == null || cm_azure_monitor_obj.isEventPresent())
			{
				cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg("Not getting response for Account Name = " + azureServiceAcct.getAccount_name())); //log event
				return null;
			}
			//Lets parse the response for subscription Id.
			JSONArray subscriptionList = JsonPath.read(responseString, "$.value[*].subscriptionId");
			if(subscriptionList == null || subscriptionList.size() == 0) //it may be that subscription Id is not present in response. So, log the error
			{
				cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg("Subscription Id is not present on , Account Name = " + azureServiceAcct.getAccount_name())); //log event
				return null;
			}
			cmonLog.debugLogAlways(className, "getAzureEndpoints", "", "", "Subscription Id List = " + subscriptionList);
			for(int subId_index = 0; subId_index < subscriptionList.size(); subId_index++) // Iterate over each subscription ID
			{
				Object subscriptionId = subscriptionList.get(subId_index); // Get the subscription ID at the current index
				String subId = null;
				// Null or empty ids are skipped without logging an event.
				if(subscriptionId != null && !subscriptionId.equals(""))
				{
					subId = subscriptionId.toString(); // Convert the subscription ID to String
					// The display name is looked up by filtering the same response on this id, and
					// only the first match is used.
					JSONArray subscriptionInfoList = JsonPath.read(responseString, "$.value[?(@.subscriptionId == '" + subId + "')].displayName");
					if(subscriptionInfoList != null && subscriptionInfoList.size() > 0)
					{
						cmonLog.debugLogAlways(className, "getAzureEndpoints", "", "", "Subscription ID = " + subId + ", Subscription Name = " + subscriptionInfoList.get(0).toString());
						// The helper's return value is ignored. If one subscription fails,
						// endpoints already added stay in the list and the loop moves on to the
						// next subscription.
						getEndpointsForSubscription(subId, subscriptionInfoList.get(0).toString(), endpoints);
					}
					else
					{
						cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg("Subscription Name is not present on , Account Name = " + azureServiceAcct.getAccount_name()));  // Log event if subscription name is not present
						// A missing display name is logged as an event, but endpoints are still
						// gathered, with the subscription id used as the name.
						getEndpointsForSubscription(subId, subId, endpoints);
					}
				}
			}
			return endpoints;
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "getAzureEndpoints", "", "", "Exception while getting endpoints from service account. Exception = ", e);
			// Rethrown after logging, so whoever holds the Future sees the exception from get().
			throw e;
		}
	}

	/**
	 * Resource Graph variant that sends one POST query per subscription. It never returns null: on
	 * a failed response or an exception it returns the given list as far as it was filled.
	 */
	private List<AzureEndpoints> getEndpointsForSubscriptionNew(String subscriptionId, String subscriptionName, List<AzureEndpoints> endpoints)
	{

		try
		{
			String resourceGraphUrl = azureServiceAcct.getResourceManagerEndpointUrl() + "providers/Microsoft.ResourceGraph/resources?api-version=2021-03-01";

			String type = cm_azure_monitor_obj.getStats_type().toLowerCase();
			// The type is lowercased before it goes into the query text.
			String query = "Resources | where type == '" + type + "' | project id";

			// JSON body as per the schema
			String requestBody = "{"
					+ "\"subscriptions\": [\"" + subscriptionId + "\"],"
					+ "\"query\": \"" + query + "\""
					+ "}";

			GenericRestConfiguration restConfiguration = new GenericRestConfiguration();
			restConfiguration.setUrlRequestType("POST");
			restConfiguration.setURLRequestBody(requestBody);
			String responseString = cm_azure_monitor_obj.sendRequestToServer(restConfiguration, resourceGraphUrl, azureServiceAcct.getAzureTokenDto().getGcpToken());
			if(responseString == null || cm_azure_monitor_obj.isEventPresent())
			{
				cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg("Resource Graph query failed for Account Name = " + azureServiceAcct.getAccount_name()));
				return endpoints;
			}              

			if(cmonLog.debugLevel >= CmonLog.DEBUG)
			{
				cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resource Graph response = " + responseString);
			}
			// Extract all resource IDs from the response

			List<String> resourceIds = JsonPath.read(responseString, "$.data[*].id");
			if(resourceIds == null || resourceIds.isEmpty())
			{
				if(cmonLog.debugLevel >= CmonLog.DEBUG)
				{
					cmonLog.debugLog(className, "getAzureEndpoints", "", "", "No resources found for type " + type);
				}
				return endpoints;
			}
			// Convert resource IDs to full URLs and add to endpoints list
			for(String resourceId : resourceIds)
			{
				// The resource id is appended exactly as returned, with no separator added.
				String endpoint_url = azureServiceAcct.getResourceManagerEndpointUrl() + (resourceId.startsWith("/") ? resourceId.substring(1) : resourceId);
				endpoints.add(new AzureEndpoints(endpoint_url, subscriptionId, subscriptionName, azureServiceAcct, cm_azure_monitor_obj, cmonLog));
			}
			if(cmonLog.debugLevel >= CmonLog.DEBUG)
			{
				cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Azure Endpoints list = " + endpoints);
			}
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "getAzureEndpoints", "", "", "Exception while querying Resource Graph", e);
		}
        return endpoints;
    }

	//Now we have subscriptionId, Lets get its resource groups and the resources of the stats type in each of them
	private List<AzureEndpoints> getEndpointsForSubscription(String subscriptionId, String subscriptionName, List<AzureEndpoints> endpoints)
	{
		// Returns null when the group listing fails or is empty. Otherwise it returns the same
		// list that was passed in.
		String responseString = cm_azure_monitor_obj.sendRequestToServer(azureServiceAcct.getResourceManagerEndpointUrl() + "subscriptions/" + subscriptionId + "/resourcegroups?api-version=" + cm_azure_monitor.RESOURCE_API_VERSION, azureServiceAcct.getAzureTokenDto().getGcpToken());
		if(responseString == null || cm_azure_monitor_obj.isEventPresent())
		{
			cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg("Not getting response for Account Name = " + azureServiceAcct.getAccount_name())); //log event
			return null;
		}

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resource Group response = " + responseString);

		//Lets parse the response for resource group. Path -> $.value.name
		List<String> resourceGroup = JsonPath.read(responseString, "$.value[*].name");
		if(resourceGroup == null || resourceGroup.size() == 0) //it may be that resource group is not present in response
		{
			if(cmonLog.debugLevel >= CmonLog.DEBUG)
				cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resource group list is either null or empty. So continuing to next azure service account.");
			return null;
		}

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resource Group List = " + resourceGroup);

		//we have got resource group as list. Let's create endpoint for each resource in each resource group. We need to parse "id" from each resource.
		for(String resourceGroupName: resourceGroup)
		{
			// The server-side filter uses the lowercased stats type, while the path read below
			// compares type against the configured value unchanged. An id is kept only when the
			// returned type equals the configured string exactly.
			responseString = cm_azure_monitor_obj.sendRequestToServer(azureServiceAcct.getResourceManagerEndpointUrl() + "subscriptions/" + subscriptionId + "/resourcegroups/" + resourceGroupName + "/resources?$filter=resourceType eq '" + cm_azure_monitor_obj.getStats_type().toLowerCase() + "'&api-version=" + cm_azure_monitor.RESOURCE_API_VERSION , azureServiceAcct.getAzureTokenDto().getGcpToken());
			if(responseString == null || cm_azure_monitor_obj.isEventPresent())
			{
				cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg("Not getting response for Account Name = " + azureServiceAcct.getAccount_name())); //log event
				// Returning null here leaves endpoints from earlier resource groups in the
				// caller's list.
				return null;
			}

			if(cmonLog.debugLevel >= CmonLog.DEBUG)
				cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resource response = " + responseString);

			//Lets parse the response for resources of the stats type. Path -> $.value[*][?(@.type=='<stats type>')].id
			List<String> resources = JsonPath.read(responseString, "$.value[*][?(@.type=='" + cm_azure_monitor_obj.getStats_type() + "')].id");

			if(resources == null || resources.size() == 0) //it may be that no resource is present in this resource group
			{
				if(cmonLog.debugLevel >= CmonLog.DEBUG)
					cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resources list is either null or empty. So continuing to next resource group.");
				// An empty group is skipped, and the remaining groups are still queried.
				continue;
			}

			if(cmonLog.debugLevel >= CmonLog.DEBUG)
				cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resources List = " + resources);

			//Now we have resources, lets create endpoints for each resource
			for(String resource: resources) 
			{
				String endpoint_url = azureServiceAcct.getResourceManagerEndpointUrl() + (resource.startsWith("/") ? resource.substring(1) : resource);
				endpoints.add(new AzureEndpoints(endpoint_url, subscriptionId, subscriptionName, azureServiceAcct, cm_azure_monitor_obj, cmonLog));
			}
			if(cmonLog.debugLevel >= CmonLog.DEBUG)
				cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Azure EndPoint lists = " + endpoints);
		}
		return endpoints;
	}
}
