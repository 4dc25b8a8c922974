/*
 * Reads every batch job from the cluster's "/apis/batch/v1/jobs" endpoint over https. Each job
 * becomes a KubernetesCronJobModel keyed by prefix-or-cluster, namespace and job name without its
 * last dash-separated part. printData turns each model into a "success failed status" line in
 * dataHashMap. call always returns dataHashMap, even when fetching or parsing fails, in which case
 * it may be empty or hold only earlier entries.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class cm_kubernetes_cluster_cron_job_stats extends KubernetesDataGenerator 
{
	private String connectionProtocol = "https";
	private String Urlsuffix = "/apis/batch/v1/jobs";
	/**
	 * When non-empty, this replaces the cluster name as the first segment of each job vector.
	 */
	private String vectorPrefix; 
	private static final String className = "cm_kubernetes_cluster_cron_job_stats";
	private HashMap<String, String> dataHashMap = new HashMap<String, String>();
	
 
	/**
	 * The boolean from printData is ignored, so failures show up only as an empty or unchanged
	 * map.
	 */
	@Override
  public HashMap<String, String> call() throws Exception
  {
    try
    {
      printData();
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "call", "", "", "Exception - ", e);
    }
    return dataHashMap;
  }
	
	/**
	 * This method will fetch the jobs and fill (vector name, metric values) pairs into dataHashMap
	 * @return true if data was filled, false otherwise
	 */
	private boolean printData() 
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "printData", "", "", "Method Called.");
		
		try 
   	{		
		  String url = "";
		  
		  if(kubeClustAcct.getConfiguration().getPort() > 0)
		    url = connectionProtocol + "://" + kubeClustAcct.getConfiguration().getHost() + ":" + kubeClustAcct.getConfiguration().getPort() + Urlsuffix;
		  else
		    url = connectionProtocol + "://" + kubeClustAcct.getConfiguration().getHost() + Urlsuffix;
		  
      String resp = monitorObj.sendRequestToServer(kubeClustAcct.getConfiguration(), url, kubeClustAcct.getToken());                
      if((resp == null) || monitorObj.isEventPresent()) {
        monitorObj.logEvent("Critical", monitorObj.getEventRespMsg(""));
        return false;
      }        
      
      // A parse failure returns null here, and the exception raised by the size check below is
      // caught by this method's catch block, so printData still returns false.
      HashMap<String,KubernetesCronJobModel> obj=getAndsetDataIntoModel(resp);
      
      // An empty result writes nothing and reports failure.
      if(obj.size()<=0)
        return false;

      String key=null;
      Set<String> hmKeys=obj.keySet();
      Iterator<String> itr = hmKeys.iterator();
      while(itr.hasNext())
      {
        key=itr.next();
        // Each value is three space-separated numbers in a fixed order. For example, 3 succeeded,
        // 1 failed and a first condition of "Complete" give 3, 1 and 1.
        dataHashMap.put(key, obj.get(key).getSuccessCount()+" " + 
            obj.get(key).getFailedCount() + " " + obj.get(key).getStatus());
      }
      
      return true;
    }
    catch (Exception e) 
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception occured = ", e);
    }
    
    return false;
	}
	
	//This method will set data into Kubernetes cronjob model class for each job in all namespace
	public HashMap<String,KubernetesCronJobModel> getAndsetDataIntoModel(String resp)
  {
  	if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getAndsetDataIntoModel", "", "", "Method Called.");
  	
  	HashMap<String,KubernetesCronJobModel> modelDataMap = new HashMap<String,KubernetesCronJobModel>();
  	StringBuilder jobName = null;
  	
  	try 
  	{
  	  String jobVectorStr = null;
  		JSONObject rootObj  = monitorObj.getJSONObject(resp);
    	  			
  		JSONArray jArray = (JSONArray) rootObj.get("items");
  		String name= "";
  		
  		for (Iterator iterator = jArray.iterator(); iterator.hasNext();) 
  		{			
  			String nameSpaceName="";
  			JSONObject  objj= (JSONObject) iterator.next(); 			
  			JSONObject metadata = (JSONObject) objj.get("metadata");
  			
  			if (metadata.get("name")!=null)
  			{
  				String jobNameStr = (String) metadata.get("name");
  				// Drops everything from the last '-', so "backup-27812345" becomes "backup" and
  				// all runs of one CronJob share a vector. A name with no '-' is kept whole.
  				int dashIndex = jobNameStr.lastIndexOf('-');
  				name = dashIndex >= 0 ? jobNameStr.substring(0, dashIndex) : jobNameStr;

  				if (metadata.get("namespace")!=null) 
  				{
  					nameSpaceName = (String) metadata.get("namespace");
  							
  					JSONObject status = (JSONObject) objj.get("status");
  				
  					// A job with no status object gets no model, so it produces no vector.
  					if(status == null)
  					{
  					  if(jobName == null)
  					    jobName = new StringBuilder();
  				  
  					  jobName.append("NameSpace : " + nameSpaceName + "Job: " + name + ", ");
  					  continue;
  					}
  				
  					KubernetesCronJobModel obj = new KubernetesCronJobModel();
  				  				
  					// Counts absent from the status are not set, so the model keeps whatever
  					// default it starts with.
  					if (status.get("succeeded")!=null) 				
  						obj.setSuccessCount(Double.parseDouble(String.valueOf(status.get("succeeded"))));
  					if (status.get("failed")!=null) 
  						obj.setFailedCount(Double.parseDouble(String.valueOf(status.get("failed"))));
          
  					JSONArray jArray1 = (JSONArray) status.get("conditions");
  					if (jArray1 != null && jArray1.size() > 0) 
  					{					
  						//Only the first condition decides the status
  						Iterator iterator1 = jArray1.iterator();
  						// Maps the condition type to a code: Ready 0, Complete 1, Active 2,
  						// Cancelled 3, Suspended 4, Failed 5. Any other type leaves the status
  						// unset.
  						if (iterator1.hasNext()) 
  						{
  							JSONObject objjj = (JSONObject) iterator1.next(); 
  							if (objjj.get("type")!=null)  {
  							  if(String.valueOf(objjj.get("type")).equalsIgnoreCase("Ready")) {
  									obj.setStatus(0.0);
  								} else if (String.valueOf(objjj.get("type")).equalsIgnoreCase("Complete"))
  								{
  									obj.setStatus(1.0);
  								} 
                  else if (String.valueOf(objjj.get("type")).equalsIgnoreCase("Active"))
                  {
                    obj.setStatus(2.0);
                  }
                  else if (String.valueOf(objjj.get("type")).equalsIgnoreCase("Cancelled"))
                  {
                    obj.setStatus(3.0);
                  }
                  else if (String.valueOf(objjj.get("type")).equalsIgnoreCase("Suspended"))
                  {
                    obj.setStatus(4.0);
                  }
                  else if (String.valueOf(objjj.get("type")).equalsIgnoreCase("Failed"))
                  {
                    obj.setStatus(5.0);
                  }
  							}
  						}
  					}
  				
  					//Vector name is Prefix_or_Cluster_name>Namespace>Job_name
  					if(vectorPrefix != null && !vectorPrefix.equals(""))
  					  jobVectorStr = vectorPrefix + ((cm_kubernetes_cluster)monitorObj).strVectorSeparator + nameSpaceName + ((cm_kubernetes_cluster)monitorObj).strVectorSeparator + name;  				  				
            else
              jobVectorStr = kubeClustAcct.getClusterName() + ((cm_kubernetes_cluster)monitorObj).strVectorSeparator + nameSpaceName + ((cm_kubernetes_cluster)monitorObj).strVectorSeparator + name;
    			  				
  					// HashMap put replaces any earlier job that produced the same vector string.
  					modelDataMap.put(jobVectorStr, obj); 				
  				}
  			}
  	    }
  		
      // All status-less jobs are reported together in one event rather than one event per job.
      if(jobName != null && jobName.length() > 0)
      {
        monitorObj.logEvent("Minor", "No status found for  " + jobName);
      }
  	}
  	catch (Exception e) 
  	{
  	  Utils.logErrorMsg(className, outToClient, "ERR_E305", e.getMessage(), executor, cmonLog);
  	  cmonLog.stackTraceLog(className, "getAndsetDataIntoModel", "", "", "Exception Occured in Json Parsing = ", e);
  	  return null;
  	}  
  	
  	if(cmonLog.debugLevel >= CmonLog.INFO)
  	  cmonLog.debugLog(className, "getAndSetDataIntoModel", "", "", "model data map = " + modelDataMap);
  	
  	return modelDataMap;
  }
}
