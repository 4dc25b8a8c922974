/*
 * Samples per-container CPU and memory usage from a Kubernetes cluster by running kubectl raw
 * requests, turns the values into percentages and formats them as metric lines.
 * parseAndCalculateData rebuilds dataMap from the usage endpoint, keyed by cluster, namespace, pod
 * and container. It then hands off to calculateCPUMemoryPercentage, which divides each value by
 * the container limit or, failing that, by the node's allocatable capacity from
 * getAndFillNodeCapacityMap. generateMetricData runs after those steps and reads dataMap, while
 * vecSeqMap persists across cycles so each vector keeps its sequence number.
 */
package com.dorrerio.monitoring.kubernetes.monitor.remote;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.kubernetes.monitor.CpuContainerConfigEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CpuRemoteContainerDataReader 
{
	private String className = "CpuRemoteContainerDataReader";
	private CmonLog cmonLog = null;
	private CmonUtils cmonUtils = null;
	private CpuContainerConfigEx cpuContainerConfig = null;
	private cm_kubernetes_remote_cpu_container_stats cpucontainerobj = null;
	HashMap<String, Model> cpuUsageMap = new HashMap<String, Model>();
	/**
	 * Filled by parseAndCalculateData and calculateCPUMemoryPercentage and read by
	 * generateMetricData; it is cleared at the start of each parse, so it holds only the latest
	 * sample.
	 */
	HashMap<String, Model> dataMap = new HashMap<String, Model>();
	/**
	 * Maps each final vector name to the sequence number it was first sent with; this class does
	 * not clear it, so numbers stay stable across cycles and grow by one per new vector through
	 * vecSeqCount.
	 */
	private HashMap<String, Long> vecSeqMap = new HashMap<String, Long>();
	private long vecSeqCount = 0L;
	private String usageApi = null;
	private String podApi = null;
	private String nodeApi = null;
	
	public CpuRemoteContainerDataReader(CmonLog cmonLog, CmonUtils cmonUtils, CpuContainerConfigEx cpuContainerConfig, cm_kubernetes_remote_cpu_container_stats cpucontainerobj) 
	{
		this.cmonLog = cmonLog;
		this.cmonUtils = cmonUtils;
		this.cpuContainerConfig = cpuContainerConfig;
		this.cpucontainerobj = cpucontainerobj;
		// Each command is built once: kubectl, then get --raw and a path. The first path comes
		// from config and the other two are fixed to the pod and node lists.
		usageApi = cpucontainerobj.getKUBECTL() +  " get --raw " + cpuContainerConfig.getApi();
		podApi = cpucontainerobj.getKUBECTL() + " get --raw /api/v1/pods";
		nodeApi = cpucontainerobj.getKUBECTL() + " get --raw /api/v1/nodes";
	}

	/**
	 * Returns false when the usage response is missing, is not JSON or has no items; otherwise it
	 * returns the result of the limit pass, so true means both requests succeeded.
	 */
	public boolean parseAndCalculateData()
	{
		long parsingTime = System.currentTimeMillis();
		String methodName = "parseAndCalculateData";
		String output = null;
		JSONObject json = null;
		cmonLog.debugLog(className, methodName, "", "", "method called.");
		
		//Clear the map
		dataMap.clear();
		// Clearing first means a failed request leaves dataMap empty for this cycle instead of
		// still holding the previous sample.
		cpuUsageMap.clear();
		try
		{
			output = cmonUtils.getRunCommandOutput(usageApi, null);
			// A body that starts with the page-not-found message is treated like an empty one.
			if(output == null || output.equals("") || output.startsWith("\"message\":\"page not found\""))
			{
				cmonLog.errorLog(className, methodName, "", "", "Response for url = " + usageApi + " is not found.");
				return false;
			}
			
			json = cpucontainerobj.getJSONObject(output);
			if(json == null || json.isEmpty()) 
			{
				cmonLog.errorLog(className, methodName, "", "", "JSON Response is null/empty from URL = " + usageApi);
				return false;
			}
			
			//Check items and get the JSONArray
			if(json.get("items") == null || ((JSONArray)json.get("items")).size() < 1) 
			{
				cmonLog.errorLog(className, methodName, "", "", "Items is null/empty for URL = " + usageApi);
				return false;
			}
			
			Iterator<JSONObject> itemIterator = ((JSONArray)json.get("items")).iterator();
			JSONArray containersJsonArray = null;
			JSONObject cpuUsageObj = null;
			while(itemIterator.hasNext())
			{
				// Errors are caught per item: a bad item, such as one without a containers array,
				// is logged and skipped, while containers it already stored stay in dataMap.
				try
				{
					JSONObject item = itemIterator.next();
					if(item == null || item.isEmpty() || item.get("metadata") == null || item.get("metadata").toString().isEmpty()) //Null check
					{
						cmonLog.errorLog(className, methodName, "", "", "Recevied incomplete json (metadata and items are not found) = " + item);
						continue;
					}
					JSONObject metadata = (JSONObject)item.get("metadata");
					String podName = (String)metadata.get("name");
					String namespce = (String)metadata.get("namespace");
					containersJsonArray = (JSONArray)item.get("containers");
					Iterator<JSONObject> containerObjIterator = containersJsonArray.iterator();
					JSONObject containerObj = null;
					while(containerObjIterator.hasNext())
					{
						containerObj = containerObjIterator.next();
						if(containerObj == null || containerObj.isEmpty() || containerObj.get("name") == null || containerObj.get("name").toString().isEmpty()) //Null check
						{
							cmonLog.errorLog(className, methodName, "", "", "Recevied incomplete json (containerObj not found) = " + containerObj);
							continue;
						}
						
						String containerName = (String)containerObj.get("name");
						// calculateCPUMemoryPercentage builds this key the same way. For example,
						// with separator "_" and cluster c1, container web in pod p1 of namespace
						// ns becomes c1_ns_p1_web.
						String vectorName = cpuContainerConfig.getClusterName() + cpuContainerConfig.getVectorSeperator() + namespce + cpuContainerConfig.getVectorSeperator() + podName + cpuContainerConfig.getVectorSeperator() + containerName;
						cmonLog.debugLog(className, methodName, "", "", "VectorName is  " + vectorName);
						
						CpuRemoteDataModel containerDataModel = null;
						// A repeated container name within a pod reuses the existing model, so
						// later values overwrite earlier ones.
						if(dataMap.get(vectorName) == null)
						{
							containerDataModel = new CpuRemoteDataModel();
							
						} else
						{
							containerDataModel = (CpuRemoteDataModel) dataMap.get(vectorName);
						}
						if(containerObj.get("usage") != null)
						{
							cpuUsageObj = (JSONObject)containerObj.get("usage");
							if(cpuUsageObj.get("cpu") != null)
							{
								String cpuVal = (String)cpuUsageObj.get("cpu");
								if(cpuVal != null && !cpuVal.isEmpty())
								{
									// Usage is converted to cores and multiplied by 100: 250m
									// becomes 0.25 and is stored as 25. The limit pass later
									// divides this by the limit in cores.
									double cpuUsageconvertedval = getCpuConvertedUnits(cpuVal);
									containerDataModel.setCpuValue(100 * cpuUsageconvertedval) ;//Here since we are calculating cpuusage in perc and relative to 1 core so limit should be also 100 coz for 1 core 100 perc limit.
								}
								else
								{
									containerDataModel.setCpuValue(Double.NaN);
								}									
							} else 
							{
								containerDataModel.setCpuValue(Double.NaN);
							}
							
							if(cpuUsageObj.get("memory") != null)
							{
								String memVal = (String)cpuUsageObj.get("memory");
								if(memVal != null && ! memVal.isEmpty())
								{
									// Memory is stored as bytes times 100, so dividing by a byte
									// limit later yields a percentage: 128Mi is 134217728 bytes,
									// stored as 13421772800.
									double convertedMemoryValue = getMemoryConvertedUnits(memVal);
									containerDataModel.setMemValue(100 * convertedMemoryValue) ;
								}
								else
								{
									containerDataModel.setMemValue(Double.NaN);
								}		
							} else
							{
								containerDataModel.setMemValue(Double.NaN);
							}
						} else
						{
							// Without a usage object both values are NaN; any later division keeps
							// them NaN, so the output line shows NaN.
							containerDataModel.setCpuValue(Double.NaN);
							containerDataModel.setMemValue(Double.NaN);
						}
						dataMap.put(vectorName, containerDataModel);
					}
				} catch(Exception e)
				{
					cmonLog.stackTraceLog(className, methodName, "", "", "Exception occured to parse ItemObj.", e);
					continue;
				}
			}
			cmonLog.debugLogAlways(className, methodName, "", "", "Total time taken to hit, parse and set Usage (ms) " + (System.currentTimeMillis() - parsingTime));

			// The limit pass runs only after every usage value is in dataMap, because it divides
			// those stored values.
			return calculateCPUMemoryPercentage();

		} catch(Exception e)
		{
			cmonLog.stackTraceLog(className, methodName, "", "", "Exception occured. ", e);
		}
		return false;
	}
	
	/**
	 * Walks every pod container and rescales its stored usage to a percentage. Returns false only
	 * if the pod request fails, is not JSON or has no items, or an error escapes the loop; errors
	 * in one pod are logged and that pod is skipped.
	 */
	public boolean calculateCPUMemoryPercentage()
	{
		String methodName = "calculateCPUMemoryPercentage";
		cmonLog.debugLog(className, methodName, "", "", "method called.");
		
		String output = null;
		JSONObject json = null;
		try
		{
			long startTime = System.currentTimeMillis();
			output = cmonUtils.getRunCommandOutput(podApi, null);
			if(output == null || output.equals("") || output.startsWith("\"message\":\"page not found\""))
			{
				cmonLog.errorLog(className, methodName, "", "", "Response for url = " + podApi + " is not found.");
				return false;
			}
			json = cpucontainerobj.getJSONObject(output);
			if(json == null)
			{
				cmonLog.errorLog(className, methodName, "", "", "Response is not in JSON format from URL = " + podApi);
				return false;
			}
		
			//Check items and get the JSONArray
			if(json.get("items") == null || ((JSONArray)json.get("items")).size() < 1) 
			{
				cmonLog.errorLog(className, methodName, "", "", "Items is null/empty for URL = " + podApi);
				return false;
			}
			Iterator<JSONObject> it = ((JSONArray)json.get("items")).iterator();
		
			// Ensures the node request is made at most once per call, and only when some container
			// lacks a usable limit.
			boolean getAllNodeLimit = false;
			while(it.hasNext())
			{
				try
				{
					JSONObject item = it.next();
					if(item == null || item.isEmpty() || item.get("metadata") == null || item.get("metadata").toString().isEmpty()) //Null check
					{
						cmonLog.errorLog(className, methodName, "", "", "Response is incomplete(metadata is not found) = " + item);
						continue;
					}
					JSONObject metadata = (JSONObject)item.get("metadata"); //metadata check
					// Pods with no name or no spec are skipped without a log entry.
					if(metadata == null || metadata.isEmpty() || metadata.get("name") == null || metadata.get("name").toString().isEmpty() || item.get("spec") == null || item.get("spec").toString().isEmpty()) //Null check
					{
					  continue;
					}
					
					String podName = (String)metadata.get("name");
					String namespce = (String)metadata.get("namespace");
					JSONObject spec = (JSONObject)item.get("spec");
					JSONArray containers = (JSONArray)spec.get("containers"); //other option is initcontainers
					// A pod with no nodeName throws here, and the per-item catch then skips all
					// its containers.
					String nodeName = spec.get("nodeName").toString();
					Iterator<JSONObject> containersIt = containers.iterator();
					
					while(containersIt.hasNext())
					{
						// Reset for every container. The node fallback runs for each value whose
						// flag is false.
						boolean cpuLimitApplied = false;
						boolean memLimitApplied = false;
						JSONObject container = containersIt.next();
						String containerName = (String)container.get("name");
						String vectorName = cpuContainerConfig.getClusterName() + cpuContainerConfig.getVectorSeperator() + namespce + cpuContainerConfig.getVectorSeperator() + podName + cpuContainerConfig.getVectorSeperator() + containerName;
						
						cmonLog.debugLog(className, methodName, "", "", "Vector = " + vectorName);
						// Containers absent from the usage response get a fresh model with NaN
						// values and are still stored, so they are reported with NaN.
						CpuRemoteDataModel containerDataModel = new CpuRemoteDataModel();
						if(dataMap.get(vectorName) != null)
						{
							containerDataModel = (CpuRemoteDataModel) dataMap.get(vectorName);
						}

						// A container without resources keeps both flags false, so both of its
						// values go to the node fallback.
						if(container == null || container.get("resources") == null || container.get("resources").toString().isEmpty() || container.get("name") == null || container.get("name").toString().isEmpty()) //Null check
						{
							cmonLog.errorLog(className, methodName, "", "", "Response is incomplete (Resources and container name are not found) = " + container);
						} else
						{
							JSONObject resourcesObj = (JSONObject)container.get("resources");
							if(resourcesObj.get("limits") != null)
							{
								JSONObject limitObj = (JSONObject) resourcesObj.get("limits");
								if(limitObj.get("cpu") == null)
								{
									cmonLog.debugLog(className, methodName, "", "", "cpu limit is not present. So setting cpu pct by calculating according to 1 core for vector = "+ vectorName);
								}
								else
								{
									String limitStringCPUValue = (String) limitObj.get("cpu");
									double cpuValue = containerDataModel.getCpuValue();
										
									if(limitStringCPUValue != null && !limitStringCPUValue.isEmpty())
									{
										double cpuConvertedValue = getCpuConvertedUnits(limitStringCPUValue);
										// Worked case: a stored 25 (250m of usage) with a limit of
										// 500m, which is 0.5 cores, gives 50 percent. A NaN or
										// zero limit fails the > 0 test, so the flag stays false
										// and the node fallback handles the value.
										if(!Double.isNaN(cpuValue) && cpuConvertedValue > 0)
										{
											double cpuPercent = cpuValue/cpuConvertedValue;
											containerDataModel.setCpuValue(cpuPercent);
											cpuLimitApplied = true;
										} else
										{
											cmonLog.debugLog(className, methodName, "", "", "cpu value is first API is NAN and current cpuvalue is less then 0 = "+ vectorName);
										}
									}
								}
								if(limitObj.get("memory") == null)
								{
									cmonLog.debugLog(className, methodName, "", "", "cpu limit is not present. So setting cpu pct by calculating according to 1 core for vector = "+ vectorName);
								}
								else
								{
									double memoryConvertedVal = 0.0;
									String limitStringMemValue = (String) limitObj.get("memory");
									double memValue = containerDataModel.getMemValue();
									if(limitStringMemValue != null && !limitStringMemValue.isEmpty())
									{
										memoryConvertedVal = getMemoryConvertedUnits(limitStringMemValue);
										// Example: a stored 13421772800 (from 128Mi) with a limit
										// of 512Mi, or 536870912 bytes, gives 25 percent.
										if(!Double.isNaN(memValue) && memoryConvertedVal > 0)
										{
											double memPercentage = memValue/memoryConvertedVal;
											containerDataModel.setMemValue(memPercentage);
											memLimitApplied = true;
										} else
										{
											cmonLog.debugLog(className, methodName, "", "", "cpu value is first API is NAN and current cpuvalue is less then 0 = "+ vectorName);
										}
									}
								}
							}
						} 
						
						// Where no container limit applied, fall back to the node's allocatable capacity
						if(!cpuLimitApplied || !memLimitApplied)
						{
							double nodeCpuLimit = Double.NaN;
							double nodeMemoryLimit = Double.NaN;
							if(!getAllNodeLimit)
							{
								getAllNodeLimit = true;
								// The map is cleared and refilled here, so node data is fetched
								// once per limit pass and shared through the stats object.
								getAndFillNodeCapacityMap(cpucontainerobj.nodeCapacityMap);
								cmonLog.debugLog(className, methodName, "", "", "nodeCapacityMap = "+ cpucontainerobj.nodeCapacityMap);
							}
							
							CpuRemoteDataModel rdmodel = null;
							// If the pod's node is not in the map, both node limits stay NaN and
							// the values stay unscaled, e.g. a stored 25 remains 25.
							if(cpucontainerobj.nodeCapacityMap.get(nodeName) != null)
							{
								rdmodel = cpucontainerobj.nodeCapacityMap.get(nodeName);
								nodeCpuLimit = rdmodel.getCpuValue();
								nodeMemoryLimit = rdmodel.getMemValue();
							}
							if(!cpuLimitApplied && !Double.isNaN(nodeCpuLimit))
							{
								double cpuValue = containerDataModel.getCpuValue();
								double cpuPercent = cpuValue / nodeCpuLimit;
								containerDataModel.setCpuValue(cpuPercent);
							}
							if(!memLimitApplied && !Double.isNaN(nodeMemoryLimit))
							{
								double memValue = containerDataModel.getMemValue();
								double memPercent = memValue / nodeMemoryLimit;
								containerDataModel.setMemValue(memPercent);
							}
						}
						dataMap.put(vectorName, containerDataModel);
					}
				} catch(Exception e)
				{
					cmonLog.stackTraceLog(className, methodName, "", "", "Exception occured to parse ItemObj.", e);
					continue;
				}
			}
			cmonLog.debugLogAlways(className, methodName, "", "", "Total time taken to hit pod URL, parse and set Limit (ms) " + (System.currentTimeMillis() - startTime));
			// Returns true even when every item was skipped, because item errors are only logged.
			return true;
		} catch(Exception e)
		{
			cmonLog.stackTraceLog(className, methodName, "", "", "Exception - ", e);
			return false;
		}

	}
	
	/**
	 * Parses a Kubernetes CPU quantity into cores by its last letter: m, u, n and p divide by
	 * 10^3, 10^6, 10^9 and 10^12. So 1500000n gives 0.0015 and a bare 2 gives 2.0, while a decimal
	 * such as 0.5 fails Long.parseLong and yields NaN after logging.
	 */
	private double getCpuConvertedUnits(String value)
	{
		double resultValue = 0.0;
		try
		{
			if(value.endsWith("m"))
			{
				resultValue = Long.parseLong(value.split("m")[0]) / 1000D;	
			} else if (value.endsWith("u"))
			{
				resultValue =  Long.parseLong(value.split("u")[0]) / 1000000D;
			} else if (value.endsWith("n"))
			{
				resultValue =  Long.parseLong(value.split("n")[0]) / 1000000000D;
			} else if(value.endsWith("p"))
			{
				resultValue =  Long.parseLong(value.split("p")[0]) / 1000000000000D;
			} else
				resultValue =  Long.parseLong(value);
		} catch (Exception e)
		{
			resultValue = Double.NaN;
			cmonLog.stackTraceLog(className, "getCpuConvertedUnits", "", "", "Caught Exception to convert (" + value + ") to Integer", e);
		}
		return resultValue;
	}
	
	//K, Ki, M, Mi, G, Gi, T, Ti, P,Pi, E, Ei
	private double getMemoryConvertedUnits(String value)
	{
		double resultValue = 0.0;
		try
		{
			if(value.contains("K"))
			{
				resultValue = Long.parseLong(value.split("K")[0]) * 1024;	
			} else if (value.contains("M"))
			{
				resultValue =  Long.parseLong(value.split("M")[0]) * 1024 * 1024;
			} else if (value.contains("G"))
			{
				resultValue =  Long.parseLong(value.split("G")[0]) * 1024 * 1024 * 1024;
			} else if(value.contains("T"))
			{
				resultValue =  Long.parseLong(value.split("T")[0]) * 1024 * 1024 * 1024 * 1024;
			} else if (value.contains("P"))
			{
				resultValue =  Long.parseLong(value.split("P")[0]) * 1024 * 1024 * 1024 * 1024 * 1024;
			} else if (value.contains("E"))
			{
				resultValue =  Long.parseLong(value.split("E")[0]) * 1024 * 1024 * 1024 * 1024 * 1024 *1024;
			} else
				// For bytes it is giving bytes in that case value is plain string 
				resultValue =  Long.parseLong(value);
		} catch (Exception e)
		{
			resultValue = Double.NaN;
			cmonLog.stackTraceLog(className, "getMemoryConvertedUnits", "", "", "Caught Exception to convert (" + value + ") to Integer", e);
		}
		return resultValue;
	}

	/**
	 * Builds one message per vector in dataMap. A vector seen for the first time gets the next
	 * sequence number and is sent as seq:name|values; a known vector sends only seq|values. Order
	 * follows HashMap iteration.
	 */
	public ArrayList<String> generateMetricData() 
	{
		String methodName = "generateMetricData";
		cmonLog.debugLog(className, methodName, "", "", "method called.");
		ArrayList<String> sendMsg = new ArrayList<String>();

		try 
		{
			cmonLog.debugLog(className, methodName, "", "", "Vector Data Map = " + dataMap);
			Map<String, String> presentVectors = new HashMap<String, String>();

			for (Map.Entry<String, Model> entry : dataMap.entrySet()) 
			{
				String vectorName = entry.getKey();
				// Replacing special character if provided
				String actualVectorName = cmonUtils.getReplacedCharString(vectorName, cpuContainerConfig.getVectorReplaceSymbols());
				Model finalDataModel = entry.getValue();

				// The interned comparison matches only the exact name custom_monitor, which is
				// sent without a sequence number or prefix.
				if (actualVectorName.intern() == "custom_monitor".intern()) 
				{
					sendMsg.add(finalDataModel.printResult() + "\n");
					continue; // for custom monitors we dont send sequence number
				}

				// Appending Vector Prefix if added
				if (cpuContainerConfig.getVectorPrefix() != null && !cpuContainerConfig.getVectorPrefix().equals(""))
				{
					actualVectorName = cpuContainerConfig.getVectorPrefix() + cpuContainerConfig.getVectorSeperator() + actualVectorName;
				}

				// presentVectors serves as the set of names sent this cycle, and it feeds the
				// delete check below.
				if (presentVectors.get(actualVectorName) == null)
				{
					presentVectors.put(actualVectorName, "");
				} 
				
				//If vector is not present then we create new sequence number for sending to nd. 
				//Two cases:
				//1. New sample newly created for NS(Vector present)  
				//2. New Vector created on the same sample(Slave Vector added or some time vector added after initial sample) 
				if (vecSeqMap.get(actualVectorName) == null)
				{
					vecSeqMap.put(actualVectorName, vecSeqCount++);
					sendMsg.add(vecSeqMap.get(actualVectorName) + ":" + actualVectorName + "|" + finalDataModel.printResult() + "\n");
					continue;
				}
				sendMsg.add(vecSeqMap.get(actualVectorName) + "|" + finalDataModel.printResult() + "\n");
			}

			/*Here we send delete message for deleted vector from k8 but it was their from last sample
			 * So first we will check here for those deleted vector which was there from last pool but not added to present pool 
			 * So that we can send delete message in case
			 * */

			//Case of Delete Msg where slave vector no longer present
			ArrayList<String> deletedVectorsMessages = cpucontainerobj.getDeleteVectorsFromSample(vecSeqMap, presentVectors.keySet(), 2); 		
			// The stats object compares vecSeqMap with the names present this cycle and returns
			// delete messages for vectors that have gone; a null result adds nothing.
			if(deletedVectorsMessages != null)
			{
				cmonLog.debugLogAlways(className, methodName, "", "","Sending delete vector messsage = " + deletedVectorsMessages);
				sendMsg.addAll(deletedVectorsMessages);
			}
		}catch (Exception e)
		{
			cmonLog.stackTraceLog(className, methodName, "", "", "Exception in ", e);
		}
		// On an exception, the lines built so far are still returned.
		return sendMsg;
	}

	/**
	 * Replaces the map's contents with each named node's allocatable CPU in cores and memory in
	 * bytes. The map is cleared before the request, so a failed request leaves it empty and
	 * callers leave values unscaled.
	 */
	public void getAndFillNodeCapacityMap(HashMap<String, CpuRemoteDataModel> nodeCapacityMap)
	{
		cmonLog.debugLog(className, "getAndFillNodeCapacityMap", "", "", "Method called.");
		
		nodeCapacityMap.clear();
		String output = null;
		JSONObject json = null;
		output = cmonUtils.getRunCommandOutput(nodeApi, null);
		if(output == null || output.equals("") || output.startsWith("\"message\":\"page not found\""))
		{
			cmonLog.errorLog(className, "getAndFillNodeCapacityMap", "", "", "Response for url = " + nodeApi + " is not found.");
			return;
		}
			
		json = cpucontainerobj.getJSONObject(output);
		
		// If JSON is valid and item is not null
		if(json != null && json.get("items") != null)
		{
			JSONArray nodes = (JSONArray)json.get("items");
			JSONObject node = null;
			for(int i = 0; i < nodes.size(); i++) 
			{
				node = (JSONObject)nodes.get(i);
				
				String nodeName = null;
				CpuRemoteDataModel rm = new CpuRemoteDataModel();
				// The default of 1.0 means a node without allocatable data divides values by one,
				// leaving them unchanged.
				rm.setCpuValue(1.0);
				rm.setMemValue(1.0);
				JSONObject meta = null;
				if(node.get("metadata") != null)
				{
					meta = (JSONObject)node.get("metadata");
					if(meta.get("name") != null && !meta.get("name").equals(""))
					{
						nodeName = meta.get("name").toString();
					}	
				}
				
				JSONObject status = null;
				if(node.get("status") != null) 
				{
					status = (JSONObject)node.get("status");
					JSONObject allocatable = null;
					if(status.get("allocatable") != null)
					{
						allocatable = (JSONObject)status.get("allocatable");
						if(allocatable.get("cpu") != null && !allocatable.get("cpu").equals(""))
						{
							String cpuValNode = allocatable.get("cpu").toString();
							rm.setCpuValue(getCpuConvertedUnits(cpuValNode));
						}
						
						if(allocatable.get("memory") != null && !allocatable.get("memory").equals("")) 
						{
						   String memValNode = allocatable.get("memory").toString();
						   rm.setMemValue(getMemoryConvertedUnits(memValNode));
						}
					}
				}
				
				// Nodes without a name are dropped, and for a repeated name the last node wins.
				if(nodeName != null)
				   nodeCapacityMap.put(nodeName, rm);
			}
		}
		cmonLog.debugLog(className, "getAndFillNodeCapacityMap", "", "", "nodeCapacityMap = "+ nodeCapacityMap);

	}

}
