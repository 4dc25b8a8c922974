/*
 * Reads per-container CPU usage from a Kubernetes metrics endpoint and scales it against each
 * container's CPU limit, or its node's allocatable CPU, into a percentage. Then it turns the
 * results into numbered metric lines. getCpuPercentage clears cpuPercentageMap and fills it with
 * usage times 100, keyed by a cluster/namespace/pod/container vector name. It then calls
 * cpuLimitValue, which reads /api/v1/pods and divides each stored value in place. The node
 * fallback reads the node map shared on cpucontainerobj and refills it through
 * getAndFillNodeCapacityMap on a miss. generateMetricData must run after getCpuPercentage, since
 * it reads the map that getCpuPercentage rebuilt.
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

public class CpuContainerDataReaderEx {
	
	private String className = "CpuContainerDataReaderEx";
	private CmonLog cmonLog = null;
	private CmonUtils cmonUtils = null;
	private CpuContainerConfigEx cpuContainerConfig = null;
	private cm_cpu_container_stats_ex cpucontainerobj = null;
	
	/**
	 * Values in cpuPercentageMap are cpuDataModel objects cast back from Model; each one is stored
	 * once by getCpuPercentage and then updated in place by cpuLimitValue.
	 */
	HashMap<String, Model> cpuUsageMap = new HashMap<String, Model>();
	HashMap<String, Model> cpuPercentageMap = new HashMap<String, Model>();
	
	/**
	 * vecSeqMap maps each prefixed vector name to the sequence number it was first sent with, and
	 * vecSeqCount is the next number to hand out; neither is cleared between cycles.
	 */
	private HashMap<String, Long> vecSeqMap = new HashMap<String, Long>();
	private long vecSeqCount = 0;
	
	public CpuContainerDataReaderEx(CmonLog cmonLog, CmonUtils cmonUtils, CpuContainerConfigEx cpuContainerConfig, cm_cpu_container_stats_ex cpucontainerobj) {
		this.cmonLog = cmonLog;
		this.cmonUtils = cmonUtils;
		this.cpuContainerConfig = cpuContainerConfig;
		this.cpucontainerobj = cpucontainerobj;
    }
	
	/**
	 * Returns false on an empty response, JSON that is null or empty, or a missing or empty items
	 * array; otherwise it returns whatever cpuLimitValue returns. An exception inside one pod is
	 * logged and only that pod is skipped.
	 */
	public boolean getCpuPercentage(String apiToGetCpuPerc) {
		cmonLog.debugLog(className, "getCpuPercentage", "", "", "method called.");
		
		// Clearing here means a container that no longer reports usage drops out of this cycle's
		// output and is left for the delete-vector step in generateMetricData.
		cpuPercentageMap.clear();
		cpuUsageMap.clear();
		
		try {
			String cpuPercentageOutput = cpucontainerobj.sendRequestToServer(apiToGetCpuPerc, cpuContainerConfig.getKUBETOKEN());
			cmonLog.debugLog(className, "getCpuPercentage", "", "", "Response = " + cpuPercentageOutput + ", from URL = " + apiToGetCpuPerc);

			//Check response from the api
			if (cpuPercentageOutput.equals("")){
				cmonLog.errorLog(className, "getCpuPercentage", "", "", "Response for url = " + apiToGetCpuPerc + " is not found.");
				return false;
			}

			//Check json response from the api response
			JSONObject jsonResponse = cpucontainerobj.getJSONObject(cpuPercentageOutput);
			if(jsonResponse == null || jsonResponse.isEmpty()) {
				cmonLog.errorLog(className, "getCpuPercentage", "", "", "JSON Response is null/empty from URL = "+ apiToGetCpuPerc);
				return false;
			}

			//Check items is null or not 
			if ((JSONArray)jsonResponse.get("items") == null || (((JSONArray)jsonResponse.get("items")).size() < 1)) {
				cmonLog.errorLog(className, "getCpuPercentage", "", "", "Items is null/empty for URL = "+ apiToGetCpuPerc);
				return false;
			}

			// Each item is one pod from the metrics response, holding its metadata and a
			// containers array.
			Iterator itemItr = ((JSONArray)jsonResponse.get("items")).iterator();

			while (itemItr.hasNext()) {
				cpuDataModel cpuDataModelObj;
				try {
					// Parsing every pods from API response
					JSONObject itemObj = (JSONObject) itemItr.next();

					// Check metadata is available or not in response
					if (itemObj == null || itemObj.isEmpty() || itemObj.get("metadata") == null || itemObj.get("metadata").toString().isEmpty()) {
						cmonLog.errorLog(className, "getCpuPercentage", "", "", "Recevied incomplete json (metadata and items are not found) = " + itemObj);
						continue;
					}

					JSONObject metadataObj = (JSONObject) itemObj.get("metadata");
					String podName = (String)metadataObj.get("name");
					String namespaceName = (String)metadataObj.get("namespace");

					// Parsing every container from API response
					Iterator containerItr = ((JSONArray)itemObj.get("containers")).iterator();
					
					while (containerItr.hasNext()) {
						String containerName = null;
						JSONObject containerObj = (JSONObject) containerItr.next();
						
						if(containerObj == null || containerObj.isEmpty() || containerObj.get("name") == null || containerObj.get("name").toString().isEmpty()) {
							cmonLog.errorLog(className, "getCpuPercentage", "", "", "Recevied incomplete json (containerObj not found) = " + containerObj);
							continue;
						}
						containerName = (String)containerObj.get("name");
						
						// The key joins cluster, namespace, pod and container with the configured
						// separator; for example "c1", "_", "default", "web-1" and "app" give
						// "c1_default_web-1_app". cpuLimitValue rebuilds the same key to find this
						// entry.
						String jsonPrimaryKeyValue = cpuContainerConfig.getClusterName() + cpuContainerConfig.getVectorSeperator() + namespaceName + cpuContainerConfig.getVectorSeperator() + podName + cpuContainerConfig.getVectorSeperator() + containerName;
	
						cmonLog.debugLog(className, "getCpuPercentage", "", "", "VectorName is  " + jsonPrimaryKeyValue);
	
						// A repeated key within one response reuses the stored model, so the later
						// container's value overwrites the earlier one.
						if(cpuPercentageMap.get(jsonPrimaryKeyValue) == null) {
							cpuDataModelObj = new cpuDataModel();
						}
						else {
							cpuDataModelObj = (cpuDataModel)cpuPercentageMap.get(jsonPrimaryKeyValue);
						}
	
						// CPU usage stays NaN when the usage or cpu field is missing
						Double cpuPercentValue = Double.NaN;
						if(containerObj.get("usage") == null ) {
							cpuDataModelObj.setCpuValue(cpuPercentValue);
							cpuPercentageMap.put(jsonPrimaryKeyValue, cpuDataModelObj);
							continue;
						}
						JSONObject usageObj = (JSONObject) containerObj.get("usage");
	
						if(usageObj == null || usageObj.get("cpu") == null ) {
							cpuDataModelObj.setCpuValue(cpuPercentValue);
							cpuPercentageMap.put(jsonPrimaryKeyValue, cpuDataModelObj);
							continue;
						}
	
						String cpuValue = (String)usageObj.get("cpu");
						if(cpuValue == null || cpuValue.isEmpty()) {
							cpuDataModelObj.setCpuValue(cpuPercentValue);
							cpuPercentageMap.put(jsonPrimaryKeyValue, cpuDataModelObj);
							continue;
						}
						
						// Usage is converted to cores and scaled by 100; for example "250m" gives
						// 0.25 cores, which becomes 25.0. A string that cannot be parsed converts
						// to -1, which gives -100.
						cpuPercentValue = getCpuConvertedUnits(cpuValue) * 100;
	
						cpuDataModelObj.setCpuValue(cpuPercentValue);
	
						// Adding stored value into map
						cpuPercentageMap.put(jsonPrimaryKeyValue, cpuDataModelObj);
					}
				}catch(Exception e) {
					cmonLog.stackTraceLog(className, "getCpuPercentage", "", "", "Exception occured to parse ItemObj.", e);
				}
			}

			if(cpuLimitValue()) {
				return true;
			} else {
				return false;
			}

		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "getCpuPercentage", "", "", "Exception occured. ", ex);
			return false;
		}		
	}
	
	/**
	 * For each container in the pod spec, divides the stored value by its CPU limit in cores; for
	 * example a usage of 25.0 with a limit of "500m" (0.5) gives 50.0. Returns true once the items
	 * array has been walked, even if some pods failed and were skipped.
	 */
	public boolean cpuLimitValue() {
		cmonLog.debugLog(className, "cpuLimitValue", "", "", "method called.");
		try {
			String apiToGetCpuLimit = cpuContainerConfig.getUrlPrefix() + cpuContainerConfig.getHostIp() + "/api/v1/pods";

			String response = cpucontainerobj.sendRequestToServer(apiToGetCpuLimit, cpuContainerConfig.getKUBETOKEN());
			cmonLog.debugLog(className, "cpuLimitValue", "", "", "Response found from url = " + apiToGetCpuLimit + " response = " + response);

			if (response.equals("")){
				cmonLog.errorLog(className, "cpuLimitValue", "", "", "Response for URL = " + apiToGetCpuLimit + " is not found.");
				return false;
			}

			JSONObject jsonResponse = cpucontainerobj.getJSONObject(response);
			if(jsonResponse == null) {
				cmonLog.errorLog(className, "cpuLimitValue", "", "", "Response is not in JSON format from URL = "+ apiToGetCpuLimit);
				return false;
			}

			//Check items is null or not 
			if ((JSONArray)jsonResponse.get("items") == null || (((JSONArray)jsonResponse.get("items")).size() < 1)) {
				cmonLog.errorLog(className, "getCpuPercentage", "", "", "Items is null/empty for URL = "+ apiToGetCpuLimit);
				return false;
			}

			Iterator itemItr = ((JSONArray)jsonResponse.get("items")).iterator();

			while (itemItr.hasNext()) {
				try {
					JSONObject itemObj = (JSONObject) itemItr.next();
					
					if(itemObj == null || itemObj.isEmpty() || itemObj.get("metadata") == null || itemObj.get("metadata").toString().isEmpty()) {
						cmonLog.errorLog(className, "cpuLimitValue", "", "", "Response is incomplete(metadata is not found) = " + itemObj);
						continue;
					}

					JSONObject metadataObj = (JSONObject) itemObj.get("metadata");
					// A pod with no name or no spec is skipped without logging.
					if(metadataObj == null || metadataObj.isEmpty() || metadataObj.get("name") == null || metadataObj.get("name").toString().isEmpty() || itemObj.get("spec") == null || itemObj.get("spec").toString().isEmpty()) {
						continue;
					}

					String podName = (String)metadataObj.get("name");
					String namespaceName = (String)metadataObj.get("namespace");

					JSONObject specObj = (JSONObject) itemObj.get("spec");
					
					JSONArray containerArr = (JSONArray) specObj.get("containers");

					// A pod spec with no nodeName throws here, and the inner catch skips the whole
					// pod.
					String nodeName = specObj.get("nodeName").toString();

					Iterator containerItr = containerArr.iterator();

					while (containerItr.hasNext()) {
						JSONObject containerObj = (JSONObject) containerItr.next();
						String containerName = (String)containerObj.get("name");
						String jsonPrimaryKeyValue = cpuContainerConfig.getClusterName() + cpuContainerConfig.getVectorSeperator() + namespaceName + cpuContainerConfig.getVectorSeperator() + podName + cpuContainerConfig.getVectorSeperator() + containerName;

						cmonLog.debugLog(className, "cpuLimitValue", "", "", "Vector = " + jsonPrimaryKeyValue);

						// A container that appears in the pod list but not in the metrics response
						// starts from a fresh model rather than a stored value.
						cpuDataModel cpuDataModelObj = new cpuDataModel();
						if(cpuPercentageMap.get(jsonPrimaryKeyValue) != null) {
							cpuDataModelObj = (cpuDataModel)cpuPercentageMap.get(jsonPrimaryKeyValue);
						}
						// flag turns true only when the value has actually been divided by the
						// container's own limit; in every other case the node fallback below runs.
						boolean flag = false;

						if(containerObj == null || containerObj.get("resources") == null || containerObj.get("resources").toString().isEmpty() || containerObj.get("name") == null || containerObj.get("name").toString().isEmpty()) {
							cmonLog.errorLog(className, "cpuLimitValue", "", "", "Response is incomplete (Resources and container name are not found) = " + containerObj);
							flag = false;
						}
						else {
							JSONObject resourcesObj = (JSONObject) containerObj.get("resources");

							if(resourcesObj == null || resourcesObj.get("limits") == null) {
								flag = false;
							}
							else {
								JSONObject cpuLimitObj = (JSONObject) resourcesObj.get("limits");

								if(cpuLimitObj == null || cpuLimitObj.get("cpu") == null) {
									cmonLog.debugLog(className, "cpuLimitValue", "", "", "cpu limit is not present. So setting cpu pct by calculating according to 1 core for vector = " + jsonPrimaryKeyValue);
								}
								else {
									String cpuLimitValueStr = (String)cpuLimitObj.get("cpu");

									Double cpuPercentageValue = cpuDataModelObj.getCpuValue();
									if(cpuLimitValueStr != null && !cpuLimitValueStr.isEmpty()) {
										double cpuConvertedUnits = getCpuConvertedUnits(cpuLimitValueStr);
										
										// A NaN usage, or a limit that converts to zero or less,
										// skips the division; this includes the -1 returned on a
										// parse failure.
										if(Double.isNaN(cpuPercentageValue) || cpuConvertedUnits <= 0) {
											cmonLog.debugLog(className, "cpuLimitValue", "", "", "cpu value is first API is NAN and current cpuvalue is less then 0 = " + jsonPrimaryKeyValue);
										}
										else {
											cpuPercentageValue = (cpuPercentageValue / cpuConvertedUnits);
											flag = true;
											cpuDataModelObj.setCpuValue(cpuPercentageValue);
										}
									}
								}
							}
						}
						// setting node capacity value if cpulimit not found or formula not matched to set the existing vectors
						if(!flag) {
							// The fallback divides by the node's allocatable cores; for example
							// 25.0 on a node with "4" gives 6.25. On a cache miss, every node is
							// fetched again and the lookup is retried. If the node is still not
							// found, the value is stored undivided.
							double nodeCapacity = Double.NaN;
							if(cpucontainerobj.nodeCapacityMap.get(nodeName) != null) {
								nodeCapacity = getCpuConvertedUnits(cpucontainerobj.nodeCapacityMap.get(nodeName));
							}
							else {
								String apiToGetZone = cpuContainerConfig.getUrlPrefix() + cpuContainerConfig.getHostIp() + "/api/v1/nodes";
								// This refill clears the shared map before filling it, so entries
								// from older fetches are replaced.
								getAndFillNodeCapacityMap(cpucontainerobj.nodeCapacityMap, apiToGetZone);
								cmonLog.debugLog(className, "cpuLimitValue", "", "", "nodeCapacityMap = " + cpucontainerobj.nodeCapacityMap);
								
								if(cpucontainerobj.nodeCapacityMap.get(nodeName) != null) {
									nodeCapacity = getCpuConvertedUnits(cpucontainerobj.nodeCapacityMap.get(nodeName));
								}
							}
							
							if(!Double.isNaN(nodeCapacity)) {
								double cpuPercentageValue = cpuDataModelObj.getCpuValue() / nodeCapacity;
								cpuDataModelObj.setCpuValue(cpuPercentageValue);
							}
						}
						// The model is written back even when neither division happened, so
						// containers seen only in the pod list also get an entry.
						cpuPercentageMap.put(jsonPrimaryKeyValue, cpuDataModelObj);
					}
				}catch(Exception e) {
					cmonLog.stackTraceLog(className, "cpuLimitValue", "", "", "Exception occured to parse ItemObj.", e);
				}
				
			}
			
			return true;

		}catch(Exception e) {
			cmonLog.stackTraceLog(className, "cpuLimitValue", "", "", "Exception - ", e);
		}
		return false;
	}
	
	/**
	 * Converts a Kubernetes CPU quantity to cores using its suffix: m is thousandths, u
	 * millionths, n billionths and p trillionths, for example "1500000n" gives 0.0015. Text
	 * without a suffix must be a whole number, so "1.5" fails to parse.
	 */
	private double getCpuConvertedUnits(String cpuValueStr) {
		try {
			double cpuValue = 0.0;
			if(cpuValueStr.endsWith("m")) {
				// split keeps only the text before the first matching letter, which for a
				// well-formed quantity is the whole number.
				cpuValueStr = cpuValueStr.split("m")[0];
				cpuValue = (Long.parseLong(cpuValueStr)) / 1000.0;
			}
			else if(cpuValueStr.endsWith("u")) {
				cpuValueStr = cpuValueStr.split("u")[0];
				cpuValue = (Long.parseLong(cpuValueStr)) / 1000000.0;
			}
			else if(cpuValueStr.endsWith("n")) {
				cpuValueStr = cpuValueStr.split("n")[0];
				cpuValue = (Long.parseLong(cpuValueStr)) / 1000000000.0;
			}
			else if(cpuValueStr.endsWith("p")) {
				cpuValueStr = cpuValueStr.split("p")[0];
				cpuValue = (Long.parseLong(cpuValueStr)) / 1000000000000.0;
			}
			else {
				cpuValue = Long.parseLong(cpuValueStr);
			}
			
			return cpuValue;
		}
		catch(Exception e) {
			cmonLog.stackTraceLog(className, "getCpuConvertedUnits", "", "", "Caught Exception to convert ("+ cpuValueStr + ") to Integer", e);
			// -1 is the failure marker; callers treat a result of zero or less as "no usable
			// limit".
			return -1;
		}
	}
	
	/**
	 * Builds one line per map entry and then appends delete messages for vectors that were sent
	 * earlier but are absent now. Returns null when there are no lines or when an exception
	 * occurs.
	 */
	public ArrayList<String> generateMetricData() {
		cmonLog.debugLog(className, "generateMetricData", "", "", "method called.");
		try {
			cmonLog.debugLog(className, "generateMetricData", "", "", "Vector Data Map = " + cpuPercentageMap);
			Iterator itr = cpuPercentageMap.entrySet().iterator();

			HashMap<String, String> newVectorsSet = new HashMap<String, String>();
			Map.Entry pair;

			ArrayList<String> metricData = new ArrayList<String>();

			while (itr.hasNext()) {

				pair = (Map.Entry) itr.next();
				String vectorToken = (String) pair.getKey();
				// Configured symbols in the vector name are replaced before any prefixing or
				// lookup, so vecSeqMap is keyed on the replaced, prefixed form.
				vectorToken = cmonUtils.getReplacedCharString(vectorToken, cpuContainerConfig.getVectorReplaceSymbols());
				
				Model modelObj = (Model)pair.getValue();
				// Interned strings compare equal by reference exactly when their contents match,
				// so a key of "custom_monitor" gets no prefix and no sequence number and is
				// written as its printed result alone.
				if(vectorToken.intern() != "custom_monitor".intern()) {
					if (cpuContainerConfig.getVectorPrefix() != null && !cpuContainerConfig.getVectorPrefix().equals("")) {
						vectorToken = cpuContainerConfig.getVectorPrefix() + cpuContainerConfig.getVectorSeperator() + vectorToken;
					}
						
					// newVectorsSet records only the names seen in this cycle; it serves as the
					// keep-list for the delete step.
					if (newVectorsSet.get(vectorToken) == null) 
					{
						newVectorsSet.put(vectorToken, "");
					}

					// A vector's first appearance sends its number and name, for example
					// "0:prefix_c1_default_web-1_app|…"; later cycles send only "0|…", so the
					// receiver must keep the earlier mapping.
					if (vecSeqMap.get(vectorToken) == null) 
					{
						vecSeqMap.put(vectorToken, vecSeqCount++);
						metricData.add(vecSeqMap.get(vectorToken) + ":" +  vectorToken + "|" + modelObj.printResult() + "\n"); 
					} else 
					{
						metricData.add(vecSeqMap.get(vectorToken) + "|" + modelObj.printResult() + "\n");
					}
				}
				else {
					metricData.add(modelObj.printResult() + "\n");
				}
			}
			
			// vecSeqMap is passed together with this cycle's names so the helper can work out
			// which known vectors disappeared.
			ArrayList<String> deleteVectorMessage = cpucontainerobj.getDeleteVectorsFromSample(vecSeqMap, newVectorsSet.keySet(), 1);
			
			if(deleteVectorMessage != null) {
				cmonLog.debugLogAlways(className, "generateMetricData", "", "", "Sending delete vector messsage = " + deleteVectorMessage);
				metricData.addAll(deleteVectorMessage);
			}
			
			// An empty list is turned into null, so callers test for null rather than for
			// emptiness.
			if (!metricData.isEmpty()) {
				return metricData;
			} else {
				return null;
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "generateMetricData", "", "", "Exception in ", e);
			return null;
		}
	}
	
	/**
	 * Rebuilds the given map from node name to allocatable CPU string, using the response of the
	 * given nodes URL. If the response does not parse or has no items, the map stays empty after
	 * the clear.
	 */
	public void getAndFillNodeCapacityMap(HashMap<String, String> nodeCapacityMap, String apiToGetNodeCapacity) {
		cmonLog.debugLog(className, "getAndFillNodeCapacityMap", "", "", "Method called.");
        nodeCapacityMap.clear();
        String outputValue = cpucontainerobj.sendRequestToServer(apiToGetNodeCapacity, cpuContainerConfig.getKUBETOKEN());
        JSONArray itemsArr = null;
        JSONObject jsonOutputValue = cpucontainerobj.getJSONObject(outputValue);

        if(jsonOutputValue != null && jsonOutputValue.get("items")!= null) {
            itemsArr = (JSONArray) jsonOutputValue.get("items");
            JSONObject jsonItemObj;

            for(int i=0; i<itemsArr.size(); i++)
            {
                jsonItemObj = (JSONObject) itemsArr.get(i);

                String name = null;
                // A node whose status has no allocatable CPU defaults to one core, which keeps the
                // fallback division defined.
                String capacityCpu = "1";
                JSONObject metadataObj, statusObj, capacityObj;
                if(jsonItemObj.get("metadata") != null) {
                    metadataObj = (JSONObject) jsonItemObj.get("metadata");
                    if(metadataObj.get("name") != null && !(metadataObj.get("name").equals(""))) {
                        name = metadataObj.get("name").toString();
                    }
                }
                if(jsonItemObj.get("status") != null) {
                    statusObj = (JSONObject) jsonItemObj.get("status");
                    if(statusObj.get("allocatable") != null) {
                        capacityObj = (JSONObject) statusObj.get("allocatable");
                        if(capacityObj.get("cpu") != null && !(capacityObj.get("cpu").equals(""))) {
                            capacityCpu = capacityObj.get("cpu").toString();
                        }
                    }
                }
                
                // A node without a name cannot be matched to a pod's nodeName, so it is left out.
                if(name != null)
                	nodeCapacityMap.put(name, capacityCpu);
            }
        }
        cmonLog.debugLog(className, "getAndFillRegionZoneMap", "", "", "nodeCapacityMap = " + nodeCapacityMap);
	}

}
