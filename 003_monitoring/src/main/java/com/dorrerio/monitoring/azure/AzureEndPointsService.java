/*
 * Finds the monitorable resources of one Azure service account and wraps each as an AzureEndpoints
 * task. call() walks the resource manager API in three levels: it fills in a missing subscription
 * id, then lists the resource groups, then lists each group's resources filtered by
 * getStats_type(). Every request goes through sendRequestToServer with the account's token. The
 * account object is changed by the subscription lookup and shared by every endpoint built from it.
 * Null is returned when there are no resource groups or when any step throws.
 */
package com.dorrerio.monitoring.azure;

import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;

public class AzureEndPointsService implements Callable<List<AzureEndpoints> > {
  AzureServiceAccount azureServiceAcct;
  CmonLog cmonLog;
  cm_azure_monitor cm_azure_monitor_obj;
  String className = "AzureEndPointsService";

	public AzureEndPointsService(AzureServiceAccount acct, cm_azure_monitor cm_azure_monitor_obj, CmonLog cmonLog)
	{
		azureServiceAcct = acct;
		this.cm_azure_monitor_obj = cm_azure_monitor_obj;
		this.cmonLog = cmonLog;
	}

    @Override
    public List<AzureEndpoints> call() throws Exception {
    	try {
    		// Only the first subscription in the listing is used, and storing it on the account
    		// lets later calls skip this lookup.
    		if (azureServiceAcct.getSubscriptionId() == null){
    			String subscrption_list = cm_azure_monitor_obj.sendRequestToServer(azureServiceAcct.getResourceManagerEndpointUrl() + "subscriptions/"
    					+ "?api-version=" + cm_azure_monitor_obj.getApiVersion(), azureServiceAcct.getAzureTokenDto().getGcpToken());

    			// $.value[0].subscriptionId
    			String subsrcptionId = JsonPath.read(subscrption_list, "$.value[0].subscriptionId").toString();
    			azureServiceAcct.setSubscriptionId(subsrcptionId);

    		}
    		cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Subscription id = " + azureServiceAcct.getSubscriptionId());

    		String URL = azureServiceAcct.getResourceManagerEndpointUrl() + "subscriptions/" + azureServiceAcct.getSubscriptionId() + "/resourcegroups"
    				+ "?api-version=" + cm_azure_monitor_obj.getApiVersion();

    		String jsonResourceGroupData = cm_azure_monitor_obj.sendRequestToServer(URL, azureServiceAcct.getAzureTokenDto().getGcpToken());

    		cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resource Group response = " + jsonResourceGroupData);
    		// A missing or empty group list ends the call with null rather than an empty list, so
    		// callers must handle null.
    		List<String> ResourceGroupList =  JsonPath.read(jsonResourceGroupData, "$.value[*].name");
    		if (ResourceGroupList == null || ResourceGroupList.size() == 0){
    			cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resource group list is either null or empty. So continuing to next azure service account.");
    			return null;
    		}
    		cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resource Group List = " + ResourceGroupList);
    		List<AzureEndpoints> list = new ArrayList<AzureEndpoints>();

    		// A group that fails its request aborts the whole call through the catch block, not
    		// just that group.
    		for (String resourceGroup : ResourceGroupList) {
    			URL = azureServiceAcct.getResourceManagerEndpointUrl() + "subscriptions/" + azureServiceAcct.getSubscriptionId() + "/resourcegroups/" + resourceGroup + "/resources"
    					+ "?api-version=" + cm_azure_monitor_obj.getApiVersion();

    			String ResourceResponse = cm_azure_monitor_obj.sendRequestToServer(URL, azureServiceAcct.getAzureTokenDto().getGcpToken());
    			cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resource response = " + ResourceResponse);
    			// The filter keeps only ids of resources whose type equals the configured stats
    			// type; groups with no match are skipped.
    			List<String> ResourcesList =  JsonPath.read(ResourceResponse, "$.value[*][?(@.type=='" + cm_azure_monitor_obj.getStats_type() +"')].id");
    			if(ResourcesList == null || ResourcesList.size() == 0){
    				cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resources list is either null or empty. So continuing to next resource group.");
    				continue;
    			}
    			cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resources List = " + ResourcesList);

    			for (String resourceId : ResourcesList) {
    				// The URLs built above append "subscriptions/" straight after the base, so the
    				// base is expected to end with a slash; dropping the id's leading slash avoids
    				// a doubled one, e.g. base/ plus /subscriptions/s1/x gives
    				// base/subscriptions/s1/x.
    				String endPointUrl = azureServiceAcct.getResourceManagerEndpointUrl() + (resourceId.startsWith("/") ? resourceId.substring(1) : resourceId);
    				list.add(new AzureEndpoints(endPointUrl, azureServiceAcct, cm_azure_monitor_obj, cmonLog));
    			}
    			cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Azure EndPoint lists = " + list);
    		}
    		return list;
    	}
    	catch(Exception ex){
    		// Any failure is only logged, and endpoints already collected are discarded because
    		// null is returned below.
    		cmonLog.stackTraceLog(className, "gh", "", "", "Exception while getting endpoints from service account. Exception = ", ex);  
    	}

    	return null;

    }



}
