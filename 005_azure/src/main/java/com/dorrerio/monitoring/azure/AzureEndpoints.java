/*
 * Collects metrics for one Azure resource URL by turning every configured vector into a
 * GenericRestService and running them together through cm_azure_monitor's
 * executeServiceAndGetData. Each vector is copied before it is numbered and tagged with the
 * account name. The resulting map keeps its keys, and each model's vector name is prefixed with
 * the account name and subscription name, joined by the monitor's separator.
 */
package com.dorrerio.monitoring.azure;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestService;
import com.dorrerio.monitoring.genericRestMonitorExtended.Vector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;

public class AzureEndpoints implements Callable<HashMap<Integer, List<GenericRestModel>>> {
	// resource url of the azure resource
	String azureEndpoint;
	/**
	 * Reset to 1 at the start of each call, so a value set through setURLId does not carry into
	 * the next call.
	 */
	int URLId = 1;
	CmonLog cmonLog;
	AzureServiceAccount azureServiceAccoutnt;
	cm_azure_monitor cm_azure_monitor_obj;
	
	public int getURLId() {
		return URLId;
	}

	public void setURLId(int uRLId) {
		URLId = uRLId;
	}

	public AzureEndpoints(String endpointName, AzureServiceAccount azureServiceAccoutnt,
			cm_azure_monitor cm_azure_monitor_obj,CmonLog cmonLog) {
		this.azureEndpoint = endpointName;
		this.azureServiceAccoutnt = azureServiceAccoutnt;
		this.cm_azure_monitor_obj = cm_azure_monitor_obj;
		this.cmonLog = cmonLog;
	}

	@Override
	public HashMap<Integer, List<GenericRestModel>> call() throws Exception {
		if(cmonLog.debugLevel >= CmonLog.TRACE)
        	cmonLog.debugLog("AzureEndpoints", "call", "", "", "Method called");
		
		List<GenericRestService> servicesList = new ArrayList<GenericRestService>();
		URLId = 1;
		try {
			for (Vector vector : cm_azure_monitor_obj.jsonConfigObj.getVectors()) {
				// The copy takes the per-endpoint URL id and project id, leaving the shared
				// configuration vectors unchanged for other endpoints.
				Vector vectorCopy = new Vector(vector);
				vectorCopy.setUrlId(URLId);
				vectorCopy.setProjectId(azureServiceAccoutnt.getAccount_name());
				// With three configured vectors the copies get ids 1, 2 and 3, and URLId ends at
				// 4.
				URLId++;
				
				servicesList.add(new GenericRestService(vectorCopy, cm_azure_monitor_obj, cmonLog, azureEndpoint,azureServiceAccoutnt.getAzureTokenDto().getGcpToken()));
			}

			HashMap<Integer,List<GenericRestModel>> genericRestModel = cm_azure_monitor_obj.executeServiceAndGetData(servicesList);
			HashMap<Integer,List<GenericRestModel>> genericRestModelCopy = new HashMap<Integer, List<GenericRestModel>>();
			
			// Prefix each vector name with account name and subscription name
			for (Integer ms : genericRestModel.keySet()) {
				List<GenericRestModel> listofGenericRestModel2 = new ArrayList<GenericRestModel>();
				for (GenericRestModel grm : genericRestModel.get(ms)) {
					// Account "acct", subscription "sub", separator "|" and name "cpu" give
					// "acct|sub|cpu". The models are changed in place, so the new map holds the
					// same objects under fresh lists.
					grm.setVectorName(azureServiceAccoutnt.getAccount_name() + ((cm_azure_monitor)cm_azure_monitor_obj).strVectorSeparator + azureServiceAccoutnt.getSubscriptionName() 
					+ ((cm_azure_monitor)cm_azure_monitor_obj).strVectorSeparator + grm.getVectorName());
					listofGenericRestModel2.add(grm);
				}
				genericRestModelCopy.put(ms, listofGenericRestModel2);
			}
			return genericRestModelCopy;

		} catch (Exception e) {
			// The exception is logged and rethrown, so the Future of this task reports the
			// failure.
			cmonLog.stackTraceLog("AzureEndpoints", "call", "", "", "Exception occur. Exception = ", e );
			throw e;
		}
	}

	@Override
	public String toString() {
		return "AzureEndpoints [azureEndpoint=" + azureEndpoint + ", azureServiceAccoutnt=" + azureServiceAccoutnt + "]";
	}
	
}
