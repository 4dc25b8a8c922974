/*
 * Discovers, for one Azure service account, the resource endpoints that match the monitor's stats
 * type and wraps each in an AzureEndpoints task. call locks the shared account object and re-lists
 * subscriptions through Resource Manager at most once a minute. For a newly seen subscription, or
 * every ten minutes, it pages through a Resource Graph query that fills each SubscriptionInfo's
 * type-to-endpoint sets. It then reads the sets cached on the account, so calls between refreshes
 * make no network requests. It returns one task per endpoint of the lowercased stats type, or null
 * when the subscription listing fails.
 */
package com.dorrerio.monitoring.azure;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.azure.AzureServiceAccount.SubscriptionInfo;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;

import net.minidev.json.JSONArray;

public class AzureEndPointsService implements Callable<List<AzureEndpoints>>{

	AzureServiceAccount azureServiceAcct;
	cm_azure_monitor cm_azure_monitor_obj;
	CmonLog cmonLog;
	String className = "AzureEndPointsService";
	
	public AzureEndPointsService(AzureServiceAccount azureServiceAcct, cm_azure_monitor cm_azure_monitor_obj,
			CmonLog cmonLog) {
		super();
		this.azureServiceAcct = azureServiceAcct;
		this.cm_azure_monitor_obj = cm_azure_monitor_obj;
		this.cmonLog = cmonLog;
	}

	@Override
	public List<AzureEndpoints> call() throws Exception{
		
		String methodName = "call";
		
		if(cmonLog.debugLevel >= cmonLog.TRACE)
			cmonLog.debugLog(className, methodName, "", "", "Method called");
		
		try
		{
			List<AzureEndpoints> azureEndpointsList = new ArrayList();

			String responseString;
			// The account object is the lock, so concurrent tasks for the same account take turns
			// reading and writing its timestamps and subscription map; the Resource Graph paging
			// below also runs while this lock is held.
			synchronized (azureServiceAcct) {
				// Check for subscription id
				HashMap<String, SubscriptionInfo> subIds = new HashMap<>();

				// check for subscription after every 1 min
				if(System.currentTimeMillis() - azureServiceAcct.getFetchedSubscriptionTime() >= 1 * 60 * 1000){
				
					// The time is stamped before the request, so a failed listing is not retried
					// until another minute passes; a listing that fails at t=0 leaves the next
					// attempt to a call at t>=60000 ms, and calls in between use the stored map.
					azureServiceAcct.setFetchedSubscriptionTime(System.currentTimeMillis());
					responseString = cm_azure_monitor_obj.sendRequestToServer(azureServiceAcct.getResourceManagerEndpointUrl() + "subscriptions/?api-version=" + cm_azure_monitor_obj.getApiVersion(), azureServiceAcct.getAzureTokenDto().getGcpToken());
				
					// A null body and an event already recorded on the monitor object both count
					// as failure, and the method returns null rather than an empty list.
					if (responseString == null || cm_azure_monitor_obj.isEventPresent()) 
					{
						cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg("Not getting response for Account Name = " + azureServiceAcct.getAccount_name()));
						return null;
					}
				
					// Collects the subscriptionId of every entry under value; if there are none,
					// the call logs a Critical event and returns null.
					JSONArray subscriptionIDArray = JsonPath.read(responseString, "$.value[*].subscriptionId");
					if (subscriptionIDArray == null || subscriptionIDArray.size() == 0) 
					{
						cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg("Subscription Id is not present on , Account Name = " + azureServiceAcct.getAccount_name()));
						return null;
					}
				
					// for each subs id 
					for(int i = 0; i < subscriptionIDArray.size(); i++){
						Object subscriptionID = subscriptionIDArray.get(i);
						if (subscriptionID == null || subscriptionID.equals("")) continue;
						//inserted subscription id into subscription map
						String subId = subscriptionID.toString();
						// The id doubles as the name when no entry with this id has a displayName;
						// for example, id s1 without a displayName stays named s1.
						String subscriptionName = subId;
						JSONArray subscriptionDisplayNameArray = JsonPath.read(responseString, "$.value[?(@.subscriptionId == '"+subId+"')].displayName");
						if(subscriptionDisplayNameArray != null && subscriptionDisplayNameArray.size() > 0)
							subscriptionName = subscriptionDisplayNameArray.get(0).toString();
						subIds.put(subId, new SubscriptionInfo(subscriptionName));
					}
				}else{
					// Between listings the account's own map is iterated, so every key is already
					// present and only the ten-minute refresh below can start a query.
					subIds = azureServiceAcct.getSubscriptionIDMap();
				}

				// Computed once before the loop because each Resource Graph page updates
				// lastResourceFetchTime; re-checking for each subscription would see a fresh time
				// after the first one and skip the rest.
				boolean resourceRefreshDue = System.currentTimeMillis() - azureServiceAcct.getLastResourceFetchTime() >= 10 * 60 * 1000;
				for(String subscriptionId : subIds.keySet()){
					//Add Subscription Id in Service Account Object
					if(azureServiceAcct.getSubscriptionIDMap().get(subscriptionId) == null){
						azureServiceAcct.getSubscriptionIDMap().put(subscriptionId, subIds.get(subscriptionId));
						getEndpointsForSubscriptionByProvider(subscriptionId, subIds.get(subscriptionId).getSubscriptionName(), null);	
					// check for resource endpoints after every 10 mins
					}else if(resourceRefreshDue){
						getEndpointsForSubscriptionByProvider(subscriptionId, subIds.get(subscriptionId).getSubscriptionName(), null);	
					}
					
					// Reads from the account map, not subIds, because the freshly listed
					// SubscriptionInfo objects for already known subscriptions are never stored
					// and only the stored ones hold endpoints.
					SubscriptionInfo subInfo = azureServiceAcct.getSubscriptionIDMap().get(subscriptionId);
					// The lookup key is the lowercased stats type, so only types stored in
					// lowercase match; a subscription with no resource of that type adds no tasks.
					if(subInfo.getResourceEndPointByType().get(cm_azure_monitor_obj.getStats_type_tolower()) != null)
					for(String endpoint: subInfo.getResourceEndPointByType().get(cm_azure_monitor_obj.getStats_type_tolower())){
						AzureEndpoints azureEndpoints = new AzureEndpoints(endpoint, subInfo.getSubscriptionName(), azureServiceAcct, cm_azure_monitor_obj, cmonLog);
						azureEndpointsList.add(azureEndpoints);
					}	
				}
			}
			return azureEndpointsList;
		}catch(Exception e){
			// Logs under the name getAzureEndpoints and rethrows, so the exception still reaches
			// whoever invoked call.
			cmonLog.stackTraceLog(className, "getAzureEndpoints", "", "", "Exception while getting endpoints from service account. Exception = ", e);
			throw e;
		}
	}

	private void getEndpointsForSubscription(String subscriptionId, String subscriptionName){

		String methodName = "getAzureEndpoints";

		String responseString;
		String resourceGroupsUrl = azureServiceAcct.getResourceManagerEndpointUrl() + "subscriptions/" + subscriptionId + "/resourcegroups?api-version=" + cm_azure_monitor.RESOURCE_API_VERSION;
		responseString = cm_azure_monitor_obj.sendRequestToServer(resourceGroupsUrl, azureServiceAcct.getAzureTokenDto().getGcpToken());
		if (responseString == null || cm_azure_monitor_obj.isEventPresent()) 
		{
			cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg("Not getting response for Account Name = " + azureServiceAcct.getAccount_name()));
			return;
		}

		
		List<String> resourceGroups = JsonPath.read(responseString, "$.value[*].id");
		if (resourceGroups == null || resourceGroups.size() == 0) 
		{
			if(cmonLog.debugLevel >= cmonLog.DEBUG)
				cmonLog.debugLog(className, methodName, "", "", "Resource group list is either null or empty. So continuing to next azure service account.");
			return;

		}

		
		// for each resource group get the list of endpoints
		for (String resourceGroupId : resourceGroups) 
		{
			String resourcesUrl = azureServiceAcct.getResourceManagerEndpointUrl() + (resourceGroupId.startsWith("/") ? resourceGroupId.substring(1) : resourceGroupId) + "/resources?api-version=" + cm_azure_monitor.RESOURCE_API_VERSION;
			responseString = cm_azure_monitor_obj.sendRequestToServer(resourcesUrl, azureServiceAcct.getAzureTokenDto().getGcpToken());
			if (responseString == null || cm_azure_monitor_obj.isEventPresent()) 
			{
				cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg("Not getting response for Account Name = " + azureServiceAcct.getAccount_name()));
				return;
			}
			List<String> resourceList = JsonPath.read(responseString, "$.value[*].id");
			if (resourceList == null || resourceList.size() == 0) 
			{
				if(cmonLog.debugLevel >= cmonLog.DEBUG)
					cmonLog.debugLog(className, methodName, "", "", "Resources list is either null or empty. So continuing to next resource group.");
				continue;

			}
			for(String resourceId : resourceList){
				String type = ((String)((List)JsonPath.read(responseString, "$.value[?(@.id == '"+resourceId+"')].type")).get(0)).toString();
				String resourceEndpoint = azureServiceAcct.getResourceManagerEndpointUrl() + (resourceId.startsWith("/") ? resourceId.substring(1) : resourceId);
				if(azureServiceAcct.getSubscriptionIDMap().get(subscriptionId).getResourceEndPointByType().get(type) == null){
					azureServiceAcct.getSubscriptionIDMap().get(subscriptionId).getResourceEndPointByType().put(type, new HashSet<>());
				}
				azureServiceAcct.getSubscriptionIDMap().get(subscriptionId).getResourceEndPointByType().get(type).add(resourceEndpoint);
			 }
			azureServiceAcct.setLastResourceFetchTime(System.currentTimeMillis());
		}
		return;
	}

	/**
	 * Counters shared by every page and every call on this object: totalRecords holds the last
	 * page's value, while count keeps adding page counts and nothing here resets it.
	 */
	int totalRecords = 0;
	int count = 0;
	/**
	 * Runs one Resource Graph query page for a single subscription, merges its rows into that
	 * subscription's type-to-endpoint sets, then recurses with the returned skipToken until none
	 * comes back. Each page asks for at most 10 rows, so 25 resources paged that way take three
	 * requests of 10, 10 and 5. Any exception is logged and swallowed, including a failed parse or
	 * a missing field, so endpoints from earlier pages stay in the sets and call carries on.
	 */
	private void getEndpointsForSubscriptionByProvider(String subscriptionId, String subscriptionName, String skipToken){
		
		try{	
			String resourcesUrl = azureServiceAcct.getResourceManagerEndpointUrl() + "providers/Microsoft.ResourceGraph/resources?api-version=2021-03-01";
			
			String query = "Resources | project id, name, type";
			String optionsStr = "";
			if(skipToken != null && !skipToken.equals("")){
				optionsStr = "\"options\": { \"top\": 10, \"skipToken\": \""+skipToken+"\" }";
			}else{
				optionsStr = "\"options\": { \"top\": 10 }";
			}	
			
			// For id s1 without a token, the body is {"subscriptions": ["s1"],"query": "Resources
			// | project id, name, type", "options": { "top": 10 }}; optionsStr is set in both
			// branches, so the options part is always appended.
			String requestString = "{\"subscriptions\": [\""+subscriptionId+"\"],"+
					"\"query\": \""+query+"\""+
					(optionsStr.isEmpty() ? "" : ", " + optionsStr)
					+"}";
	
			GenericRestConfiguration urlRequest = new GenericRestConfiguration();
			urlRequest.setUrlRequestType("POST");
			urlRequest.setURLRequestBody(requestString);
			String responseString = cm_azure_monitor_obj.sendRequestToServer(urlRequest, resourcesUrl, azureServiceAcct.getAzureTokenDto().getGcpToken());
			// A failed page stops this page and all later ones; endpoints from earlier pages
			// remain in the sets.
			if (responseString == null || cm_azure_monitor_obj.isEventPresent()) 
			{
				cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg("Resource Graph query failed for Account Name = " + azureServiceAcct.getAccount_name()));
				return;
			}
			
			if(cmonLog.debugLevel >= cmonLog.DEBUG)
				cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resource Graph response = " + responseString);

			String skipTokenRes = null;
			// A missing skipToken makes the read throw, and that case and a null value both mark
			// the last page.
			try{
				skipTokenRes = JsonPath.read(responseString, "$.skipToken");
			}catch(Exception e){
				skipTokenRes = null;
			}
			
			totalRecords = JsonPath.read(responseString, "$.totalRecords");
			// $.count is the row count of this page; if it is not an integer, the cast throws and
			// the outer catch ends the paging.
			count += (Integer) JsonPath.read(responseString, "$.count");

			cmonLog.debugLogAlways(className, "getAzureEndpoints", "", "", "Resource Graph totalRecords = " + totalRecords + ", skipToken = " + skipTokenRes);

			List<String> resourceList = JsonPath.read(responseString, "$.data[*].id");
			// An empty page ends the paging without updating lastResourceFetchTime, even when a
			// skipToken was returned.
			if (resourceList == null || resourceList.isEmpty()) 
			{
				if(cmonLog.debugLevel >= cmonLog.DEBUG)
					cmonLog.debugLogAlways(className, "getAzureEndpoints", "", "", "No resources found for type " + cm_azure_monitor_obj.getStats_type());
				return;
			}
			for(String resourceId : resourceList){
				// Takes the type of the first data row with this id; if no row matches, get(0)
				// throws and the outer catch skips the rest of this page and any later pages.
				String type = ((String)((List)JsonPath.read(responseString, "$.data[?(@.id == '"+resourceId+"')].type")).get(0)).toString();
				// The default base URL ends with "/", so the id's leading "/" is dropped: id
				// /subscriptions/s1/r becomes the base URL followed by subscriptions/s1/r.
				String resourceEndpoint = azureServiceAcct.getResourceManagerEndpointUrl() + (resourceId.startsWith("/") ? resourceId.substring(1) : resourceId);
				// A set is created for each type on first use; the HashSet drops an endpoint seen
				// again on a later refresh, so re-querying does not duplicate tasks.
				if(azureServiceAcct.getSubscriptionIDMap().get(subscriptionId).getResourceEndPointByType().get(type) == null){
					azureServiceAcct.getSubscriptionIDMap().get(subscriptionId).getResourceEndPointByType().put(type, new HashSet<>());
				}
				azureServiceAcct.getSubscriptionIDMap().get(subscriptionId).getResourceEndPointByType().get(type).add(resourceEndpoint);
			 }
			// Stamped after every successful page, so a refresh that fails partway still postpones
			// the next one by ten minutes once any page has succeeded.
			azureServiceAcct.setLastResourceFetchTime(System.currentTimeMillis());
			// fetch the next page while the service returns a skip token
			if(skipTokenRes != null && !skipTokenRes.equals("")) {
				// Each further page adds one stack frame, since paging is done by recursion.
				getEndpointsForSubscriptionByProvider(subscriptionId, subscriptionName, skipTokenRes);
			}

		}catch(Exception e){
			cmonLog.stackTraceLog(className, "getAzureEndpoints", "", "", "Exception while querying Resource Graph", e);
		}
		return;
	}	
}
