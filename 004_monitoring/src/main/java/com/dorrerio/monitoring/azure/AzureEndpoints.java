/*
 * Fetches metric data for one Azure resource endpoint by running every vector of the monitor's
 * JSON configuration against it as a GenericRestService, through the monitor's
 * executeServiceAndGetData. The returned per-id model lists are then rebuilt with each vector name
 * prefixed by the account name and the subscription name, joined by the monitor's
 * strVectorSeparator.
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

public class AzureEndpoints  implements Callable<HashMap<Integer, List<GenericRestModel>>>{

	String azureEndpoint; // endpoints of stats type instances for corresponding service account
	AzureServiceAccount azureServiceAccoutnt;
	cm_azure_monitor cm_azure_monitor_obj;
	CmonLog cmonLog;
	/**
	 * Next URL id to assign; call resets it to 1, so ids start from 1 on every run and end one
	 * past the vector count.
	 */
	int URLId = 1;
	private String subscriptionName;
	
	public int getURLId() {
		return URLId;
	}

	public void setURLId(int uRLId) {
		URLId = uRLId;
	}

	public AzureEndpoints(String azureEndpoint, String subscriptionName, AzureServiceAccount azureServiceAccoutnt,
			cm_azure_monitor cm_azure_monitor_obj, CmonLog cmonLog) {
		super();
		this.azureEndpoint = azureEndpoint;
		this.subscriptionName = subscriptionName;
		this.azureServiceAccoutnt = azureServiceAccoutnt;
		this.cm_azure_monitor_obj = cm_azure_monitor_obj;
		this.cmonLog = cmonLog;
	}

	@Override
	public HashMap<Integer, List<GenericRestModel>> call() throws Exception{
		
		String methodName = "call";
		
		if(cmonLog.debugLevel >= cmonLog.TRACE)
			cmonLog.debugLog("AzureEndpoints", methodName, "", "", "Method called");
		
		ArrayList<GenericRestService> genericRestServiceList;
	
		genericRestServiceList = new ArrayList<GenericRestService>();
		URLId = 1;
		
		try
		{

			for(Vector vector : cm_azure_monitor_obj.jsonConfigObj.getVectors())
			{
				// Each vector is copied so that setting the per-endpoint URL id and project id
				// leaves the shared configuration vector unchanged; with three vectors the copies
				// get ids 1, 2 and 3, and URLId ends at 4.
				Vector vectorCopy = new Vector(vector);
				vectorCopy.setUrlId(URLId);
				vectorCopy.setProjectId(azureServiceAccoutnt.getAccount_name());
				URLId++;

				genericRestServiceList.add(new GenericRestService(vectorCopy, cm_azure_monitor_obj, cmonLog, azureEndpoint, azureServiceAccoutnt.getAzureTokenDto().getGcpToken()));
			}
			HashMap<Integer, List<GenericRestModel>> genericRestModelListMap = cm_azure_monitor_obj.executeServiceAndGetData(genericRestServiceList);
			
			HashMap<Integer, List<GenericRestModel>> genericRestMonitorModelMap = new HashMap<Integer, List<GenericRestModel>>();
	
			// Iterate service list and generate the data once all urls data fetch is completed
			for (Integer mId : genericRestModelListMap.keySet()) 
			{
				// Get the vectors data for one url
				List<GenericRestModel> genericRestModelList = genericRestModelListMap.get(mId);
				List<GenericRestModel> genericRestMonitorModelList = new ArrayList<GenericRestModel>();
				
				// Set vector name for each vector
				for (GenericRestModel genericRestModel : genericRestModelList) 
				{
					// For example, account acc, subscription prod and vector cpu give acc,
					// separator, prod, separator, cpu; each model is renamed in place as well as
					// added to the new list.
					genericRestModel.setVectorName(azureServiceAccoutnt.getAccount_name() + cm_azure_monitor_obj.strVectorSeparator + subscriptionName + cm_azure_monitor_obj.strVectorSeparator + genericRestModel.getVectorName());
					genericRestMonitorModelList.add(genericRestModel);
				}
				genericRestMonitorModelMap.put(mId, genericRestMonitorModelList);
			}
			return genericRestMonitorModelMap;
		}catch(Exception e){
			cmonLog.stackTraceLog("AzureEndpoints", methodName, "", "", "Exception occur. Exception = ", e);
			// Logs and rethrows, so the caller still receives the original exception.
			throw e;
		}
		
	}

	@Override
	public String toString() {
		return "AzureEndpoints [azureEndpoint=" + azureEndpoint + ", azureServiceAccoutnt=" + azureServiceAccoutnt
				 + "]";
	}
	
	
	
}
