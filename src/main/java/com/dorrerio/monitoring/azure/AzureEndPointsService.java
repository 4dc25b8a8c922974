/*
 * Builds the list of Azure resource endpoints for one service account by walking the Azure
 * Resource Manager hierarchy: subscriptions, then the resource groups of each subscription, then
 * the resources in each group whose type matches the monitor's configured stats type. call lists
 * the subscriptions, finds each one's display name, and passes both to
 * getEndpointsForSubscription, which appends AzureEndpoints objects to a single list that call
 * created. Every request goes through the monitor object with the account's token, and the
 * monitor's event flag is checked after each request. A missing response or a flagged event logs a
 * Critical event and ends that step with null.
 */
package com.dorrerio.monitoring.azure;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;

import net.minidev.json.JSONArray;

public class AzureEndPointsService implements Callable<List<AzureEndpoints>> {

  String className = AzureEndPointsService.class.getSimpleName();
  AzureServiceAccount azureServiceAcct;
  cm_azure_monitor cm_azure_monitor_obj;
  CmonLog cmonLog;

  public AzureEndPointsService(AzureServiceAccount azure_service_acct, cm_azure_monitor cm_azure_monitor_obj, CmonLog cmonLog) {

    this.azureServiceAcct = azure_service_acct;
    this.cm_azure_monitor_obj = cm_azure_monitor_obj;
    this.cmonLog = cmonLog;
  }

  @Override
  public List<AzureEndpoints> call() throws Exception {

    if (cmonLog.debugLevel >= CmonLog.TRACE) {
      cmonLog.debugLog(className, "call", "", "", "Method called");
    }

    try {
			List<AzureEndpoints> endpointList = new ArrayList<>();

      String subcriptionResponse = cm_azure_monitor_obj.sendRequestToServer(azureServiceAcct.getResourceManagerEndpointUrl() + "subscriptions/?api-version=" + cm_azure_monitor_obj.getApiVersion(), azureServiceAcct.getAzureTokenDto().getGcpToken());
			
			// A null body or a flagged event returns null rather than an empty list, so no
			// subscription is scanned.
			if (subcriptionResponse == null || cm_azure_monitor_obj.isEventPresent()) {
        cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg("Not getting response for Account Name = " + azureServiceAcct.getAccount_name()));
				return null;
			}

			// Collects every subscriptionId under the top-level value array; for example
			// {"value":[{"subscriptionId":"a"},{"subscriptionId":"b"}]} yields ["a","b"].
			JSONArray subscriptionId = (JSONArray) JsonPath.read(subcriptionResponse, "$.value[*].subscriptionId", new Predicate[0]);

			if (subscriptionId == null || subscriptionId.size() == 0) {
        cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg("Subscription Id is not present on , Account Name = " + azureServiceAcct.getAccount_name()));

				return null;
			}

      cmonLog.debugLogAlways(className, "getAzureEndpoints", "", "", "Subscription Id List = " + subscriptionId);

			for (int i = 0; i < subscriptionId.size(); i++) {
				Object obj = subscriptionId.get(i);

				if (obj == null || obj.equals(""))
					continue;

				String subscription = obj.toString();

				// The filter selects the value entry whose subscriptionId equals this id and reads
				// its displayName; the id is placed between single quotes in the path, and only
				// the first match is used below.
				JSONArray subscriptionName = (JSONArray) JsonPath.read(subcriptionResponse, "$.value[?(@.subscriptionId == '" + subscription + "')].displayName", new Predicate[0]);

				// Fall back to the subscription id when no display name is present
				if (subscriptionName == null || subscriptionName.size() <= 0) {
          cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg("Subscription Name is not present on , Account Name = " + azureServiceAcct.getAccount_name()));
					// The id is passed as both id and name, so the vector names built later still
					// get a subscription segment.
					getEndpointsForSubscription(subscription, subscription, endpointList);
					continue;
				}

        cmonLog.debugLogAlways(className, "getAzureEndpoints", "", "", "Subscription ID = " + subscription + ", Subscription Name = " + subscriptionName.get(0).toString());

      // The return value is ignored because results arrive through endpointList, which the helper
      // appends to in place; endpoints gathered for earlier subscriptions stay even if a later
      // subscription fails.
      getEndpointsForSubscription(subscription, subscriptionName.get(0).toString(), endpointList);
				
			}

			return endpointList;
		} catch (Exception ex) {
      cmonLog.stackTraceLog(className, "getAzureEndpoints", "", "", "Exception while getting endpoints from service account. Exception = ", ex);
			throw ex;
		}

	}

  /**
   * Lists the resource groups of one subscription, then the resources in each group, and appends
   * one AzureEndpoints per matching resource to endpointList, returning that same list. It returns
   * null when the group listing fails or is empty, or when any group's resource request fails;
   * entries already appended are left in place.
   */
  private List<AzureEndpoints> getEndpointsForSubscription(String subscriptionId, String subscriptionName, List<AzureEndpoints> endpointList) {

    String resourceGroupUrl = azureServiceAcct.getResourceManagerEndpointUrl() + "subscriptions/" + subscriptionId + "/resourcegroups?api-version=" + cm_azure_monitor_obj.getApiVersion();

    String rGResponse = cm_azure_monitor_obj.sendRequestToServer(resourceGroupUrl, azureServiceAcct.getAzureTokenDto().getGcpToken());

    if (rGResponse == null || cm_azure_monitor_obj.isEventPresent()) {
      cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg("Not getting response for Account Name = " + azureServiceAcct.getAccount_name()));
      return null;
    }

    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resource Group response = " + rGResponse);
    }

    // JsonPath yields a JSONArray, which is a List, so the raw cast holds the name of each
    // resource group.
    List<String> resourceGroupName = (List) JsonPath.read(rGResponse, "$.value[*].name", new Predicate[0]);

    // An empty group listing returns null with only a debug log, not a Critical event.
    if (resourceGroupName == null || resourceGroupName.size() == 0) {
      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resource group list is either null or empty. So continuing to next azure service account.");
      }
      return null;
    }

    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resource Group List = " + resourceGroupName);
    }

    for (String rGName : resourceGroupName) {

      String resourcesUrl = azureServiceAcct.getResourceManagerEndpointUrl() + "subscriptions/" + subscriptionId + "/resourcegroups/" + rGName + "/resources?api-version=" + cm_azure_monitor_obj.getApiVersion();

      String resourceResponse = cm_azure_monitor_obj.sendRequestToServer(resourcesUrl, azureServiceAcct.getAzureTokenDto().getGcpToken());

      // A failed request aborts the remaining groups of this subscription, while an empty group
      // below only skips to the next one.
      if (resourceResponse == null || cm_azure_monitor_obj.isEventPresent()) {
        cm_azure_monitor_obj.logEvent("Critical", cm_azure_monitor_obj.getEventRespMsg("Not getting response for Account Name = " + azureServiceAcct.getAccount_name()));
        return null;
      }

      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resource response = " + resourceResponse);
      }

      // With stats type T, the path below becomes $.value[*][?(@.type=='T')].id, selecting the ids
      // of resources whose type equals T.
      String filterQuery = "type=='" + cm_azure_monitor_obj.getStats_type() + "'";

      List<String> resourceList = (List) JsonPath.read(resourceResponse, "$.value[*][?(@." + filterQuery + ")].id", new Predicate[0]);

      if (resourceList == null || resourceList.size() == 0) {
        if (cmonLog.debugLevel >= CmonLog.DEBUG) {
          cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resources list is either null or empty. So continuing to next resource group.");
        }
        continue;
      }

      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Resources List = " + resourceList);
      }

      for (String resource : resourceList) {
        // The endpoint is the resource manager base URL (ending in "/") followed by the resource id
        // without its leading "/".
        String endpoint = azureServiceAcct.getResourceManagerEndpointUrl() + (resource.startsWith("/") ? resource.substring(1) : resource);

        endpointList.add(new AzureEndpoints(endpoint, subscriptionId, subscriptionName, azureServiceAcct, cm_azure_monitor_obj, cmonLog));
      }

      // Logs the whole accumulated list, which also holds entries from earlier groups and
      // subscriptions.
      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Azure EndPoint lists = " + endpointList);
      }

    }

    return endpointList;
  }
}
