/*
 * Fetches all configured metric vectors for one Azure resource URL and tags the results with the
 * account name. call() builds one GenericRestService per vector, runs them together through
 * executeServiceAndGetData, then copies the returned map and prefixes each model's vector name.
 * URLId is instance state that call() resets and advances.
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
  /**
   * Next id handed to a vector copy; after a call it equals the vector count plus one.
   */
  int URLId = 1;

	public int getURLId() {
		return URLId;
	}

	public void setURLId(int uRLId) {
		URLId = uRLId;
	}

	String azureEndpoint;
  AzureServiceAccount azureServiceAccoutnt;
  cm_azure_monitor cm_azure_monitor_obj;
  CmonLog cmonLog;

	public AzureEndpoints(String endpoint, AzureServiceAccount azureServiceAcct, cm_azure_monitor cm_azure_monitor_obj, CmonLog cmonLog) 
	{
		azureEndpoint = endpoint;
		azureServiceAccoutnt = azureServiceAcct;
		this.cm_azure_monitor_obj = cm_azure_monitor_obj;
		this.cmonLog = cmonLog;
	}

    @Override
    public HashMap<Integer, List<GenericRestModel>> call() throws Exception {
    	List<GenericRestService> genericRestServiceList = new ArrayList<GenericRestService>();
    	// Resetting here makes repeated calls number vectors from 1 again, so ids match across
    	// runs.
    	URLId = 1;
		  for(Vector vector : cm_azure_monitor_obj.jsonConfigObj.getVectors())
		  {
			  //For creating a copy of vector object to add into genericRestServiceList for executing. 
			  Vector vectorCopy = new Vector(vector);
			  vectorCopy.setUrlId(URLId);
			  // the account name is passed as the project id
			  vectorCopy.setProjectId(azureServiceAccoutnt.getAccount_name());
			  // With three vectors the copies get ids 1, 2 and 3, and URLId ends at 4.
			  URLId++;
			  genericRestServiceList.add(new GenericRestService(vectorCopy, cm_azure_monitor_obj, cmonLog, azureEndpoint, azureServiceAccoutnt.getAzureTokenDto().getGcpToken()));
		  }
		  
		  //HashMap <URLId, Value of vector>
		  HashMap<Integer, List<GenericRestModel>> map = cm_azure_monitor_obj.executeServiceAndGetData(genericRestServiceList);
		  HashMap<Integer, List<GenericRestModel>> map1 = new HashMap<Integer, List<GenericRestModel>>();
		  
		  //prefixes the vector name with the account name
		  for(Integer urlId : map.keySet())
		  {
		    List<GenericRestModel> l1 = new ArrayList<GenericRestModel>();
		    for(GenericRestModel model : map.get(urlId))
		    {
		      // Models are renamed in place, e.g. account "acct" and vector "cpu" give "acct>cpu",
		      // so the objects in map are changed too.
		      model.setVectorName(azureServiceAccoutnt.getAccount_name() + ">" + model.getVectorName());
		      l1.add(model);
		    }
		    // The new map keeps the same URL ids as keys, so results still line up with the vector
		    // copies.
		    map1.put(urlId, l1);
		  }
		  
		  return map1;
    }

    @Override
    public String toString() {
        return "AzureEndpoints [azureEndpoint=" + azureEndpoint + ", azureServiceAccoutnt=" + azureServiceAccoutnt + "]";
    }
}
