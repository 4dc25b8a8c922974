/*
 * Turns Kubernetes pod CPU usage into per-container percentages of each container's CPU limit and
 * formats them as metric lines. getCpuPercentage fetches usage for every pod container from the
 * given URL and fills cpuUsageMap keyed by pod name, separator and container name. It then calls
 * cpuLimitValue, which fetches pod specs and puts matching entries into cpuPercentageMap as
 * percentages. generateMetricData reads cpuPercentageMap, so it must follow a getCpuPercentage
 * call in each cycle to see fresh data. vecSeqMap and vecSeqCount outlive those cycles and give
 * each metric name a stable numeric id.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CpuContainerDataReader {
	private String className = CpuContainerDataReader.class.getSimpleName();
	private CmonLog cmonLog = null;
	private CmonUtils cmonUtils = null;
	private CpuContainerConfig cpuContainerConfig = null;
	/**
	 * Supplies the HTTP fetch, the JSON parsing and the delete-message building; this class only
	 * walks the parsed JSON.
	 */
	private cm_cpu_container_stats cpucontainerobj = null;
	/**
	 * Both maps are cleared at the start of each getCpuPercentage call and share model objects.
	 * cpuLimitValue overwrites a usage entry's value with its percentage, so after it runs
	 * cpuUsageMap holds percentages for containers that had a limit and raw core counts for the
	 * rest.
	 */
	HashMap<String, Model> cpuUsageMap = new HashMap<String, Model>();
	HashMap<String, Model> cpuPercentageMap = new HashMap<String, Model>();
	
	/**
	 * This class never clears it, unlike the maps above, so a name keeps its id across cycles;
	 * vecSeqCount only grows, so ids go out as 0, 1, 2 in first-seen order.
	 */
	private HashMap<String, Long> vecSeqMap = new HashMap<String, Long>();
	private long vecSeqCount;
	
	public CpuContainerDataReader(CmonLog cmonLog, CmonUtils cmonUtils, CpuContainerConfig cpuContainerConfig, cm_cpu_container_stats cpucontainerobj)
	{	
		this.cmonLog = cmonLog;
		this.cmonUtils = cmonUtils;
		this.cpuContainerConfig = cpuContainerConfig;
		this.cpucontainerobj = cpucontainerobj;
	}
	
	/**
	 * Returns false when the usage response is empty, unparsable or has no items, or on any
	 * exception reaching the outer catch; otherwise it returns cpuLimitValue's result.
	 */
	public boolean getCpuPercentage(String baseURLPath)
	{
		cmonLog.debugLog(className, "getCpuPercentage", "","","method called.");
		// Cleared first so containers gone from this response cannot carry a stale value into the
		// percentages.
		cpuPercentageMap.clear();
		cpuUsageMap.clear();
		
		try
		{
			String responseData = cpucontainerobj.sendRequestToServer(baseURLPath, cpuContainerConfig.getKUBETOKEN());
			cmonLog.debugLog(className, "getCpuPercentage", "","","Response = " + responseData + ", from URL = " + baseURLPath);
			
			// A null response throws here instead, and the outer catch returns false.
			if(responseData.equals(""))
			{
				cmonLog.errorLog(className, "getCpuPercentage", "","","Response for url = " + baseURLPath + " is not found.");
				return false;
			}
			
			JSONObject rootJsonObj = null;
			rootJsonObj = cpucontainerobj.getJSONObject(responseData);	
			
			if(rootJsonObj == null || rootJsonObj.isEmpty())
			{
				cmonLog.errorLog(className, "getCpuPercentage", "","","JSON Response is null/empty from URL = " + baseURLPath);
				return false;
			}
			
			if(rootJsonObj.get("items") == null || ((JSONArray)rootJsonObj.get("items")).size()<1)
			{
				cmonLog.errorLog(className, "getCpuPercentage", "","","Items is null/empty for URL = " + baseURLPath);
				return false;
			}
			
			Iterator<JSONObject> itemsObj = ((JSONArray)rootJsonObj.get("items")).iterator();
			
			// ITEM SECTION STARTED 
			while(itemsObj.hasNext())
			{
				// Per-item try: a malformed pod, such as one with no containers array, is logged
				// and skipped while the remaining pods are still read.
				try
				{	
					JSONObject ItemObj = itemsObj.next();
					if(ItemObj == null || ItemObj.isEmpty() || ItemObj.get("metadata") == null || ItemObj.get("metadata").toString().isEmpty())
					{
						//response incomplete
						cmonLog.errorLog(className, "getCpuPercentage", "","","Recevied incomplete json (metadata and items are not found) = " + ItemObj);
						continue;
					}
					
					String podName = (String) ((JSONObject)ItemObj.get("metadata")).get("name");
					JSONObject containerObj = null;
					JSONArray cpuContainerArr = (JSONArray) ItemObj.get("containers");

					// CONTAINER SECTION STARTED
					for(Iterator<JSONObject> cpuContainerArrIterator = cpuContainerArr.iterator(); cpuContainerArrIterator.hasNext();)
					{
						containerObj = cpuContainerArrIterator.next();
						if(containerObj == null || containerObj.isEmpty() || containerObj.get("name") == null || containerObj.get("name").toString().isEmpty())
						{
							//response incomplete
							cmonLog.errorLog(className, "getCpuPercentage", "","","Recevied incomplete json (containerObj not found) = " + containerObj);
							continue;
						}
						
						String containerName = (String) containerObj.get("name");
						// Same key format that cpuLimitValue builds, so entries from the two
						// responses match up; e.g. pod web, separator _ and container app give
						// web_app.
						String vector = podName + cpuContainerConfig.getVectorSeperator() + containerName;
						cmonLog.debugLog(className, "getCpuPercentage", "","","VectorName is  "+ vector);
						
						cpuDataModel cpuDataModelObj = null;
						
						// If a name repeats within one response, its model is reused and its value
						// overwritten by the later container.
						if(cpuUsageMap.get(vector) == null)
							cpuDataModelObj = new cpuDataModel();
						else
							cpuDataModelObj = (cpuDataModel) cpuUsageMap.get(vector);
						
						// USAGE SECTION STARTED, vector level
						JSONObject usageObj = (JSONObject) containerObj.get("usage");
						if(usageObj == null || usageObj.get("cpu") == null)
						{
							//json is incomplete, need to proper handling
							cmonLog.errorLog(className, "getCpuPercentage", "","", " Recevied incomplete json (usageObj not found) = "+ usageObj);
							continue;
						}
						
						String usageCpuval = (String) usageObj.get("cpu"); //CPU value

						if(usageCpuval.isEmpty())
						{
							//json is incomplete
							cmonLog.errorLog(className, "getCpuPercentage", "","", " Recevied incomplete json (cpu value not found) = "+ usageCpuval);
							continue;
						}
						
						// Stored in cores; an unparsable value comes back as -1 and is stored as
						// is.
						cpuDataModelObj.setCpuValue(getCpuConvertedUnits(usageCpuval));
						cpuUsageMap.put(vector, cpuDataModelObj);
						//USAGE obj end
					}
							
					
				}catch(Exception excep)
				{
					cmonLog.stackTraceLog(className, "getCpuPercentage", "", "", "Exception occured to parse ItemObj.", excep);
				}					
			}
			
			// A failed limit fetch makes the whole call return false even though cpuUsageMap is
			// already filled.
			return cpuLimitValue();
			
		}catch (Exception excep) 
		{
			cmonLog.stackTraceLog(className, "getCpuPercentage", "","", "Exception occured. ", excep);
			return false;
		}

	}
	
	public boolean cpuLimitValue()
	{	
		cmonLog.debugLog(className, "cpuLimitValue", "","","method called.");
		try
		{
			String urlPath = cpuContainerConfig.getUrlPrefix() + cpuContainerConfig.getHostIp() + "/api/v1/pods" ;
			String responseData = cpucontainerobj.sendRequestToServer(urlPath, cpuContainerConfig.getKUBETOKEN());
			
			cmonLog.debugLog(className, "cpuLimitValue","", "", "Response found from url = " + urlPath + " response = " + responseData);
			
			//if response is blank/invalid/nill, no need to proceed
			if(responseData.equals(""))
			{
				cmonLog.errorLog(className, "cpuLimitValue", "","", "Response for URL = " + urlPath + " is not found.");
				return false;
			}
			
			JSONObject rootObj = null;
			rootObj = cpucontainerobj.getJSONObject(responseData);	
			
			if(rootObj == null)
			{
				//json is not in proper format
				cmonLog.errorLog(className, "cpuLimitValue","", "", "Response is not in JSON format from URL = " + urlPath);
				return false;
			}
			
			//check items in response, if not found no need to proceed
			if(rootObj.get("items") == null || ((JSONArray)rootObj.get("items")).size()<1)
			{
				cmonLog.errorLog(className, "getCpuPercentage", "","","Items is null/empty for URL = " + urlPath);
				return false;
			}
			
			Iterator<JSONObject> itemsObj = ((JSONArray)rootObj.get("items")).iterator();
			JSONObject ItemObj = null;
			String podName;
			JSONObject metaDataObj;
			
			//Metadata section start
			while(itemsObj.hasNext())
			{
				try
				{
					ItemObj = itemsObj.next();
					if(ItemObj == null || ItemObj.isEmpty() || ItemObj.get("metadata") == null || ItemObj.get("metadata").toString().isEmpty())
					{
						//response incomplete
						cmonLog.errorLog(className, "cpuLimitValue","", "", "Response is incomplete(metadata is not found) = " + ItemObj);
						continue;
					}
					
					metaDataObj = (JSONObject) ItemObj.get("metadata");
					//check meta data obj; skip the item silently if pod name or spec is missing
					if(metaDataObj == null || metaDataObj.isEmpty() || metaDataObj.get("name") == null || metaDataObj.get("name").toString().isEmpty() || ItemObj.get("spec") == null || ItemObj.get("spec").toString().isEmpty())
					{
						continue;
					}
					
					podName = (String) metaDataObj.get("name");
					
					//spec section start 
					JSONObject specObj = (JSONObject)ItemObj.get("spec");
					//container section start
					JSONArray containersArr = (JSONArray) specObj.get("containers");
					Iterator<JSONObject> containerIterator = containersArr.iterator(); 
					JSONObject ContainerObj;
					JSONObject resourcesObj;
					
					
					while(containerIterator.hasNext())
					{
						ContainerObj = containerIterator.next();
						
						if(ContainerObj == null || ContainerObj.get("resources") == null || ContainerObj.get("resources").toString().isEmpty() || ContainerObj.get("name") == null  || ContainerObj.get("name").toString().isEmpty())
						{
							//response incomplete
							cmonLog.errorLog(className, "cpuLimitValue","", "", "Response is incomplete (Resources and container name are not found) = " + ContainerObj);
							continue;
						}
						
						resourcesObj = (JSONObject) ContainerObj.get("resources");
						String containerName = (String) ContainerObj.get("name");
						String vector = podName + cpuContainerConfig.getVectorSeperator() + containerName;
						
						cmonLog.debugLog(className, "cpuLimitValue","","","Vector = " + vector);
						JSONObject limitsObj = null;
						String cpuValue;
						
						
						limitsObj = (JSONObject) resourcesObj.get("limits");
						if(limitsObj == null || limitsObj.get("cpu") == null)
						{
							//response is invalid
							cmonLog.errorLog(className, "cpuLimitValue","","","Response is incomplete (limit is not found) = " + limitsObj);
							continue;
						}
							
						cpuValue =(String)  limitsObj.get("cpu");

						// Only containers that also appeared in the usage response get a
						// percentage; an empty limit string is skipped without a log line.
						if(!cpuValue.equals("") && cpuUsageMap.get(vector) != null)
						{
							cpuDataModel cpuDataModelObj = (cpuDataModel) cpuUsageMap.get(vector);
							
							// Also catches an unparsable limit, which converts to -1, so the
							// division below never divides by zero or a negative.
							if(getCpuConvertedUnits(cpuValue) <= 0.0) 
							{
								cmonLog.errorLog(className, "cpuLimitValue","","", "Cpu Value is 0.0 or less then 0.0 for POD_Container = " + vector);
								continue;
							}
							// Example: usage 125000000n is 0.125 cores and limit 500m is 0.5
							// cores, giving 0.125 / 0.5 * 100 = 25.0.
							cpuDataModelObj.setCpuValue((cpuDataModelObj.getCpuValue() / getCpuConvertedUnits(cpuValue)) * 100);
							cpuPercentageMap.put(vector, cpuDataModelObj);
						}
						
					}//In Container section end	
					//container section end
					
				}catch(Exception excep)
				{
					cmonLog.stackTraceLog(className, "cpuLimitValue", "","", "Exception occured to parse ItemObj.", excep);
				}	
			}
			
			// True even when no container got a percentage, so callers learn only that the pod
			// list was fetched and parsed.
			return true;
			
		}catch (Exception excep) 
		{
			cmonLog.stackTraceLog(className, "cpuLimitValue", "","", "Exception - ", excep);
			return false;
		}

	}
	
	/**
	 * Converts a Kubernetes CPU quantity to cores by its one-letter suffix: 250m gives 0.25,
	 * 1500000n gives 0.0015, and a bare 2 gives 2.0. Any other suffix, or a fractional number such
	 * as 0.5, fails Long.parseLong and returns -1.
	 */
	private double getCpuConvertedUnits(String cpuval)
	{
		try
		{
			if(cpuval.endsWith("m"))
        		return (Long.parseLong(cpuval.split("m")[0])) / 1e3; // milli
        	else if(cpuval.endsWith("u"))
        		return (Long.parseLong(cpuval.split("u")[0])) / 1e6; // micro
        	else if(cpuval.endsWith("n"))
        		return (Long.parseLong(cpuval.split("n")[0])) / 1e9; // nano
        	else if(cpuval.endsWith("p"))
        		return (Long.parseLong(cpuval.split("p")[0])) / 1e12; // pico
        	
        	// No suffix means whole cores.
        	return Long.parseLong(cpuval);
			
		}catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "getCpuConvertedUnits", "", "", "Caught Exception to convert ("+cpuval+") to Integer", e);
			// -1 is the failure marker that cpuLimitValue rejects with its <= 0.0 check.
			return -1;
		}
	}
	
	/**
	 * Returns one line per entry in cpuPercentageMap plus any delete messages, or null when there
	 * are none or an exception occurs.
	 */
	public ArrayList<String> generateMetricData()
	{
		cmonLog.debugLog(className, "generateMetricData","","","method called.");
		try 
		{
			cmonLog.debugLog(className, "generateMetricData","","","Vector Data Map = " + cpuPercentageMap);

			// Collects the names emitted in this sample; only its key set is used, to tell
			// getDeleteVectorsFromSample which known names are still present.
			HashMap<String, String> vectorMap = new HashMap<String, String>();
			Iterator<Map.Entry<String, Model>> vectorIterator = cpuPercentageMap.entrySet().iterator();
			String vectorName;
			Map.Entry<String, Model> entry;
			Model vectorData;
			ArrayList<String> metricDataList = new ArrayList<String>();

			while (vectorIterator.hasNext()) 
			{
				entry = vectorIterator.next();
				vectorName = entry.getKey();
				vectorName = cmonUtils.getReplacedCharString(vectorName, cpuContainerConfig.getVectorReplaceSymbols());
				vectorData = entry.getValue();

				// intern makes this identity test match by content, since the literal is interned;
				// this name is emitted as the bare result with no id or prefix.
				if(vectorName.intern() == "custom_monitor")
				{
					metricDataList.add(vectorData.printResult() + "\n");
				}
				else
				{
					// A null or empty prefix leaves the name alone; otherwise e.g. prefix k8s,
					// separator _ and name web_app give k8s_web_app, and that prefixed name is the
					// key in vecSeqMap.
					if(!(cpuContainerConfig.getVectorPrefix() == null || cpuContainerConfig.getVectorPrefix().equals("")))
						vectorName = cpuContainerConfig.getVectorPrefix() + cpuContainerConfig.getVectorSeperator() + vectorName;

					if(vectorMap.get(vectorName) == null)
						vectorMap.put(vectorName, "");

					if(vecSeqMap.get(vectorName) == null)
					{
						// Post-increment stores the current count and then bumps it, so the first
						// new name gets id 0; its first line names it once as id:name|data, e.g.
						// 0:k8s_web_app|..., and later lines send only id|data.
						vecSeqMap.put(vectorName, vecSeqCount++);
						metricDataList.add(vecSeqMap.get(vectorName) + ":" + vectorName + "|" + vectorData.printResult() + "\n");
					}
					else
						metricDataList.add(vecSeqMap.get(vectorName) + "|" + vectorData.printResult() + "\n");
				}
			}
			
			//Collect delete messages for known vectors that are missing from the current sample
			ArrayList<String> deleteMsgList = cpucontainerobj.getDeleteVectorsFromSample(vecSeqMap, vectorMap.keySet(), 1);
			
			if(deleteMsgList != null)
			{
				cmonLog.debugLogAlways(className, "generateMetricData","","","Sending delete vector messsage = " + deleteMsgList);
				metricDataList.addAll(deleteMsgList);
			}
			
			// Callers get null, not an empty list, when there is nothing to send.
			if(!metricDataList.isEmpty())
				return metricDataList;
			else
				return null;
        }
        catch(Exception e)
        {
        	cmonLog.stackTraceLog(className, "generateMetricData","","", "Exception in ", e);
        	return null;
        }
	}
}
