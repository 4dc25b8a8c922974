/*
 * Collects metrics for one Azure resource URL by turning every configured vector into a
 * GenericRestService aimed at that URL with the account's token. The services run together through
 * cm_azure_monitor.executeServiceAndGetData. The results come back keyed by url id, with each
 * vector name prefixed by the account name.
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

public class AzureEndpoints implements Callable<HashMap<Integer, List<GenericRestModel>>>
{
	String azureEndpoint;
	AzureServiceAccount azureServiceAccoutnt;
	cm_azure_monitor cm_azure_monitor_obj;
	CmonLog cmonLog;
	/**
	 * Holds the next url id to hand out; call resets it to 1 and leaves it one past the last
	 * vector, so it is 4 after three vectors.
	 */
	int URLId = 1;
	
	public int getURLId() {
		return URLId;
	}

	public void setURLId(int uRLId) {
		URLId = uRLId;
	}

	public AzureEndpoints(String azureEndpoint, AzureServiceAccount azureServiceAccoutnt, cm_azure_monitor cm_azure_monitor_obj, CmonLog cmonLog)
	{
		this.azureEndpoint = azureEndpoint;
		this.azureServiceAccoutnt = azureServiceAccoutnt;
		this.cm_azure_monitor_obj = cm_azure_monitor_obj;
		this.cmonLog = cmonLog;
	}

	@Override
	public HashMap<Integer, List<GenericRestModel>> call() throws Exception 
	{
		if(cmonLog.debugLevel >= CmonLog.TRACE)
			cmonLog.debugLog("AzureEndpoints", "call", "", "", "Method called");
		
		List<GenericRestService> genericRestServiceList = new ArrayList<GenericRestService>();
	
		URLId = 1;
		try
		{
			for(Vector vector : cm_azure_monitor_obj.jsonConfigObj.getVectors())
			{
				// The url id and project are set on a new Vector built from the configured one,
				// not on the entry in the shared config list.
				Vector newVector = new Vector(vector);
				newVector.setUrlId(URLId);
				newVector.setProjectId(azureServiceAccoutnt.getAccount_name());
				URLId++;
				GenericRestService Service = new GenericRestService(newVector, cm_azure_monitor_obj, cmonLog, azureEndpoint, azureServiceAccoutnt.getAzureTokenDto().getGcpToken());
				genericRestServiceList.add(Service);
			}
			
			HashMap<Integer, List<GenericRestModel>> dataMap = cm_azure_monitor_obj.executeServiceAndGetData(genericRestServiceList); 
			HashMap<Integer, List<GenericRestModel>> retturnMap = new HashMap<Integer, List<GenericRestModel>>();
			
			List<GenericRestModel> grrList;
			for(Integer urlID : dataMap.keySet())
			{
				grrList = new ArrayList<GenericRestModel>();
				for(GenericRestModel grr : dataMap.get(urlID))
				{
					// Model objects are renamed in place, so account prod and vector cpu give
					// prod>cpu.
					grr.setVectorName(azureServiceAccoutnt.getAccount_name() + ">" + grr.getVectorName());
					grrList.add(grr);
				}
				retturnMap.put(urlID, grrList);
			}
			
			return retturnMap;
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog("AzureEndpoints", "call", "", "", "Exception occur. Exception = ", e);
			throw e;
		}
	}

	@Override
	public String toString() {
		return "AzureEndpoints [azureEndpoint=" + azureEndpoint + ", azureServiceAccoutnt="
				+ azureServiceAccoutnt + "]";
	}
}
