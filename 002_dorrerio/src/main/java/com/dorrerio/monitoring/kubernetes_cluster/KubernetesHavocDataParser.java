/*
 * Turns a pod list in JSON into one limit/request model per container, keyed by cluster, zone,
 * node, pod, container name and container id. getAndSetData walks items, spec.containers and
 * status.containerStatuses. CPU quantities go through getCpuConvertedUnits to cores and memory
 * through getMemoryConvertedUnits to bytes. Each number then passes through getConvertedData,
 * which may rescale it with a unit table loaded by getUnitConfigMap, and fmtDouble rounds the
 * result. The unit table and its file handle are static and shared by all instances, while the
 * reload timestamp belongs to each instance, so every new parser reads the file once.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.jayway.jsonpath.JsonPath;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class KubernetesHavocDataParser
{
  private String className = "KubernetesHavocDataParser";
  cm_kubernetes_cluster_container_havoc_stats monitorObj = null;
  CmonLog cmonLog = null;
  /**
   * Separates the parts of each map key and of the default zone string.
   */
  private String vecSeperator=">";
  protected static File metricUnitConfigFile = null;
  /**
   * Per-instance time of the last load; -1 makes the first getUnitConfigMap call read the file if
   * it exists.
   */
  long lastModifiedTime=-1;
  private String CORE = "core";
  private String SIZE = "size";
  private String cluster;
  private String region;
  private String zone;
	/**
	 * Maps metric type to unit to factor; shared across instances and used as the lock for
	 * reloads.
	 */
	protected static HashMap<String, HashMap<String, Double>> unitConfigMap = new HashMap<String, HashMap<String, Double>>();
	
	/**
	 * Stores the cluster, region and zone used to build keys; region and zone form the default
	 * zone for nodes missing from nodeZoneMap.
	 */
	public KubernetesHavocDataParser(cm_kubernetes_cluster_container_havoc_stats monitorObj, CmonLog cmonLog,String cluster,String region,String zone)
	{
		this.monitorObj = monitorObj;
		this.cmonLog = cmonLog;
		this.cluster = cluster;
  	this.region=region;
  	this.zone=zone;
	}
	
	/**
	 * Read pod items from the given JSON and fill the per-container limit/request model map.
	 * @param json
	 * @param overallMap
	 * @param nodeZoneMap
	 * @return false if there are no items or an error occurred
	 */
  @SuppressWarnings("unchecked")
	public boolean getAndSetData(JSONObject json, LinkedHashMap<String, KubernetesOverallModel> overallMap,HashMap<String, String> nodeZoneMap) 
	{
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getAndSetData", "", "", "Method called.");
    try {
      // A JSON object without items returns false before anything is added to overallMap.
      if (null != json.get("items")) {
        JSONArray nodeArray = (JSONArray) json.get("items");
        for (int i = 0; i < nodeArray.size(); i++) {
          String podName = null, containerName;
          String podStateName = "unassigned";
          String zone1 = null;
          JSONObject nodeObject = null;
          JSONObject podStatusObj = null;
          JSONObject metadataObj = null;
  
          if (null != nodeArray.get(i)) {
            nodeObject = (JSONObject) nodeArray.get(i);
            // A pod whose metadata has no name is skipped; if metadata itself is missing, podName
            // stays null and no entry is written for that pod.
            if (null != nodeObject.get("metadata") && !nodeObject.isEmpty()) {
              metadataObj = (JSONObject) nodeObject.get("metadata");
              if (null != metadataObj.get("name")) podName = metadataObj.get("name").toString(); else continue;
            }
  
            JSONObject spec = (JSONObject) nodeObject.get("spec");
            // Only pods with spec.nodeName are read, so unscheduled pods add nothing.
            if (null != spec && null != spec.get("nodeName")) {
            	String nodeName = spec.get("nodeName").toString();
            	// The default zone is region>zone, for example eu>eu-a; an entry in nodeZoneMap
            	// for the node replaces it.
            	zone1 = region+vecSeperator+zone;
            	if (nodeZoneMap != null && nodeZoneMap.get(nodeName) != null)
              	zone1 = nodeZoneMap.get(nodeName).toString();

              if (null != spec.get("containers")) {
                JSONArray containeArr = (JSONArray) spec.get("containers");
                for (int j = 0; j < containeArr.size(); j++) {
                  // NaN marks a missing limit or request; fmtDouble passes NaN through unchanged,
                  // so the model keeps it.
                  Double limitCpu = Double.NaN;
                  Double limitMemory = Double.NaN;
                  Double requestCpu = Double.NaN;
                  Double requestMemory = Double.NaN;
                  if (null != containeArr.get(j)) {
                    JSONObject arr = (JSONObject) containeArr.get(j);
                    if (null != arr.get("resources")) {
                      JSONObject res = (JSONObject) arr.get("resources");
                      if (null != res.get("limits")) {
                        JSONObject limitObject = (JSONObject) res.get("limits");
                        if (null != limitObject.get("cpu"))
                        {
                        	// The core count is turned back into text for getConvertedData; a
                        	// plain value such as 0.25 has no unit remainder and comes back as
                        	// 0.25.
                        	double valueInCore = getCpuConvertedUnits(limitObject.get("cpu").toString());
                          limitCpu = getConvertedData(valueInCore + "", CORE);
                        }
                        if (null != limitObject.get("memory"))
                        {
                        	// Bytes from 64Mi become the text 6.7108864E7, so getConvertedData
                        	// sees the remainder E7 and looks it up as a unit in the size table;
                        	// with no such key the value comes back unchanged, in bytes.
                        	double valueInBytes = getMemoryConvertedUnits(limitObject.get("memory").toString());
                          limitMemory = getConvertedData(valueInBytes + "", SIZE);
                        }
                      }
  
                      if (null != res.get("requests")) {
                        JSONObject req = (JSONObject) res.get("requests");
                        if (null != req.get("cpu"))
                        {
                        	double valueInCore = getCpuConvertedUnits(req.get("cpu").toString());
                          requestCpu = getConvertedData(valueInCore+ "", CORE);
                        }
                        if (null != req.get("memory"))
                        {
                        	double valueInBytes = getMemoryConvertedUnits(req.get("memory").toString());
                          requestMemory = getConvertedData(valueInBytes + "", SIZE);
                        }
  
                      }
                    }
  
                    // A container without a name is skipped even though its resources were already
                    // converted.
                    if (null != arr.get("name")) containerName = arr.get("name").toString(); else continue;
                    KubernetesOverallModel model = new KubernetesOverallModel();
                    
                    model.setLimit_cpu(fmtDouble(limitCpu));
                    model.setLimit_memory(fmtDouble(limitMemory));
                    model.setRequest_cpu(fmtDouble(requestCpu));
                    model.setRequest_memory(fmtDouble(requestMemory));
  
                    // Entries are only written for pods that carry a status object.
                    if (null != nodeObject.get("status")) {
                      podStatusObj = (JSONObject) nodeObject.get("status");
                      String containerId = "";
                      if (null != podStatusObj.get("containerStatuses")) {
                        JSONArray containerStatusArr = (JSONArray) podStatusObj.get("containerStatuses");
  
                        for (int k = 0; k < containerStatusArr.size(); k++) {
                          JSONObject obj = (JSONObject) containerStatusArr.get(k);
                          // Status entries are matched to the container by name without regard to
                          // case; the first match ends the search.
                          if (null != obj.get("name") && obj.get("name").toString().equalsIgnoreCase(containerName)) {
                            if (null != obj.get("containerID")) {
                              // "containerID": "docker://5b0e0ca84c323e1ebeab400c7d0cb42ad87adbc64cb024836d2c933a93295a68"
                              containerId = obj.get("containerID").toString().split("://").length > 1 && obj.get("containerID").toString().split("://")[1].length() > 0 ? obj.get("containerID").toString().split("://")[1]  : "";
                            }
                            break;
                          }
                        }
                      }

                      // A key looks like c1>eu>eu-a>node1>pod1>app:abc; a later container with the
                      // same key replaces the earlier model, and containers with no id are only
                      // logged.
                      if(null != nodeName && null != podName && null != containerName && !containerId.isEmpty())
                        overallMap.put(cluster + vecSeperator + zone1 + vecSeperator + nodeName + vecSeperator + podName+vecSeperator+containerName+":"+containerId, model);
                      else
                      {
                        if (cmonLog.debugLevel >= CmonLog.INFO)
                            cmonLog.debugLog(className, "", "", "", "Not getting containerId for pod = " + nodeObject);
                      }
                    }
                  }
                }
              }
            }
          }
        }
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "getAndSetData", "", "", "vectorDataMap = " + overallMap);
      } else
        return false;
    } catch (Exception e) {
      // Any failure, such as a cast on an unexpected JSON type, returns false, but entries already
      // put into overallMap stay there.
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception occur while getting data. Exception = ", e);
      return false;
    }

    // Returns true once items exists, even if no entry was added.
    return true;
  } 
  
	/**
	 * Converts a CPU quantity to cores. The suffixes m, u, n and p divide by 10^3, 10^6, 10^9 and
	 * 10^12, and a bare value is whole cores. For example "250m" gives 0.25 and "2" gives 2.0.
	 * A bare value may be fractional, such as "0.5". Text that cannot be parsed gives -1.
	 */
	private double getCpuConvertedUnits(String inputValue)
	{
		try
		{
			// Each suffix branch parses the text before the suffix with Long.parseLong, so a
			// fractional prefix such as 0.5m fails and gives -1; only the bare-number branch
			// accepts decimals.
			if (inputValue.endsWith("m"))
			{
				double iValue=Long.parseLong(inputValue.split("m")[0])/(double)1000;
				return iValue;
			} else if (inputValue.endsWith("u"))
			{
				double iValue=Long.parseLong(inputValue.split("u")[0])/(double)1000000;
				return iValue;
			} else if (inputValue.endsWith("n"))
			{
				double iValue=Long.parseLong(inputValue.split("n")[0])/(double)1000000000;
				return iValue;
			} else if (inputValue.endsWith("p"))
			{
				double iValue=Long.parseLong(inputValue.split("p")[0])/(double)1000000000000L;
				return iValue;
			}
			else
				return Double.parseDouble(inputValue);
		} catch (Exception e)
		{
			// The -1 is passed on to getConvertedData like any other value, and fmtDouble leaves
			// negatives as they are.
			cmonLog.stackTraceLog(className, "getCpuConvertedUnits", "", "", "Caught Exception to convert (" + inputValue + ") to Integer", e);
			return -1;
		}
	}
		
	/**
	 * Binary suffixes (Ki, Mi, and so on) multiply by powers of 1024, and decimal ones (K, M, and
	 * so on) by powers of 1000. For example "64Mi" gives 67108864 and "1G" gives 1000000000. A
	 * bare number is bytes and "k" is 1000. An unknown suffix or a parse failure gives 0.
	 */
	private double getMemoryConvertedUnits(String inputValue)
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getMemoryConvertedUnits", "", "", "method called with input- " + inputValue);
		try
		{
      // Within each branch the decimal letter is tested first: a value ending in Ki does not end
      // in K, so endsWith tells the two apart, and split takes the text before the first
      // occurrence of the suffix.
      if (inputValue.endsWith("Ki") || inputValue.endsWith("K"))
      {
      	if (inputValue.endsWith("K"))
      		return Double.parseDouble(inputValue.split("K")[0])*1000;
      	else
      		return Double.parseDouble(inputValue.split("Ki")[0])*1024;
      }
      else if (inputValue.endsWith("Mi") || inputValue.endsWith("M"))
      {
      	if (inputValue.endsWith("M"))
      		return Double.parseDouble(inputValue.split("M")[0])*1000*1000;
      	else
      		return Double.parseDouble(inputValue.split("Mi")[0])*1024*1024;
      }
      else if (inputValue.endsWith("Gi") || inputValue.endsWith("G"))
      {
      	if (inputValue.endsWith("G"))
      		return Double.parseDouble(inputValue.split("G")[0])*1000*1000*1000;
      	else
      		return Double.parseDouble(inputValue.split("Gi")[0])*1024*1024*1024;
      }
      else if (inputValue.endsWith("Ti") || inputValue.endsWith("T"))
      {
      	if (inputValue.endsWith("T"))
      		return Double.parseDouble(inputValue.split("T")[0])*1000*1000*1000*1000;
      	else
      		return Double.parseDouble(inputValue.split("Ti")[0])*1024*1024*1024*1024;
      }
      else if (inputValue.endsWith("Pi") || inputValue.endsWith("P"))
      {
      	if (inputValue.endsWith("P"))
      		return Double.parseDouble(inputValue.split("P")[0])*1000*1000*1000*1000*1000;
      	else
      		return Double.parseDouble(inputValue.split("Pi")[0])*1024*1024*1024*1024*1024;
      }
      else if (inputValue.endsWith("Ei") || inputValue.endsWith("E"))
      {
      	if (inputValue.endsWith("E"))
      		return Double.parseDouble(inputValue.split("E")[0])*1000*1000*1000*1000*1000*1000;
      	else
      		return Double.parseDouble(inputValue.split("Ei")[0])*1024*1024*1024*1024*1024*1024;
      }
      else if (inputValue.endsWith("k"))
      	return Double.parseDouble(inputValue.split("k")[0])*1000;
      else if (inputValue.matches("[0-9.]+"))
      	return Double.parseDouble(inputValue);
			else
      {
				cmonLog.errorLog(className, "getMemoryConvertedUnits", "", "", "Unable to find unit for input- "+inputValue);
		    // Returning 0 rather than NaN means an unreadable quantity is stored as a limit or
		    // request of 0.
		    return 0;
      }
		} catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "getMemoryConvertedUnits", "", "", "Caught Exception ", e);
			return 0;
		}
	}
  
	/**
   * Get exact data from mapped value as per configured 'UnitConversionConfig.json'
   * @param inputValue
   * @param metricType
   * @return
   */
  public Double getConvertedData(String inputValue, String metricType) 
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getConvertedData", "", "", "Method called.");
    try {
      // Finds the first run of digits and dots; the unit is whatever follows that many characters
      // from the start, trimmed, so for 2 Gi the match is 2 and the remainder is Gi.
      Pattern p = Pattern.compile("[0-9.]+");
      Matcher m = p.matcher(inputValue);
      if (m.find()) {
        String match = m.group();
        String remain = inputValue.substring(match.length()).trim();
        // No remainder means a plain number, which is returned without any table lookup or
        // scaling.
        if (remain.equalsIgnoreCase("") && remain.length() <= 0)
          return Double.parseDouble(inputValue);
        
        HashMap<String, HashMap<String, Double>> unitConfigMap = getUnitConfigMap();
        if(unitConfigMap != null && unitConfigMap.get(metricType) != null)
        {
          HashMap<String, Double> unitMap = unitConfigMap.get(metricType);
          // With a known unit the number is multiplied by its factor; with an unknown unit, or no
          // table, the whole text is parsed, which throws for text like 2 Gi and so yields NaN
          // through the catch.
          if(unitMap.get(remain) != null)
          {
            double convertedValue = Double.parseDouble(match) * (unitMap.get(remain));
            // Size values are divided by 1048576, so a factor that gives bytes ends in mebibytes:
            // 2 with factor 1073741824 gives 2048.
            if(metricType.equalsIgnoreCase(SIZE))
              convertedValue = convertedValue/1048576.0;
            
            inputValue = Double.toString(convertedValue);
          }
        }
        return Double.parseDouble(inputValue);
      } else
        return Double.NaN;
    } catch (Exception e) {
      // Any exception, including one from a null inputValue, is logged and NaN is returned.
      cmonLog.stackTraceLog(className, "getConvertedData", "", "", "Exception occured while converting data. Exception = ", e);
    }

    return Double.NaN;
  }
  
  /**
   * Return the HashMap UnitConfigMap which stores data of 'UnitConversionConfig.json'
   * @return
   */
  @SuppressWarnings({ "unchecked" })
  public HashMap<String, HashMap<String, Double>> getUnitConfigMap() 
  {
    try 
    {
      // The file path is resolved once from the work path and kept in a static field shared by
      // every instance.
      if(metricUnitConfigFile == null)
        metricUnitConfigFile = new File(CmonConfig.getCmonWorkPath() + "/bin/UnitConversionConfig.json");

      // Reloads when the file is newer than this instance's last load; a missing file skips
      // loading and returns whatever the shared map holds, which may be empty.
      if(metricUnitConfigFile.exists() && metricUnitConfigFile.lastModified() > lastModifiedTime)
      {
        // synchronized block is added so that race condition is not generated on updation of unitConfig file
        synchronized (unitConfigMap) 
        {
          // Checked again inside the lock so a thread that waited on the same parser does not
          // reload what it has just read.
          if(metricUnitConfigFile.lastModified() > lastModifiedTime)
          {
            // The conversion object maps each metric type, matched later against CORE and SIZE, to
            // unit names and their numeric factors.
            LinkedHashMap<String, LinkedHashMap<String,Object>> data = JsonPath.read(metricUnitConfigFile, "$.conversion");
            for(Object key:data.keySet())
            {
              HashMap<String, Double> tempData = new HashMap<String, Double>();
              for(Object subKey:data.get(key).keySet())
              {
                // Factors go through toString, so numbers and numeric strings both parse. A
                // non-numeric factor throws NumberFormatException out of this method before
                // lastModifiedTime is updated, so getConvertedData returns NaN and the next call
                // tries again.
                tempData.put(subKey.toString(), Double.parseDouble(((LinkedHashMap)data.get(key)).get(subKey).toString()));
              }
              // Each type's unit map is replaced, but types no longer in the file are kept, since
              // the map is never cleared.
              unitConfigMap.put(key.toString(), tempData);
            }
            
            lastModifiedTime = metricUnitConfigFile.lastModified();
          }
        }
      }
     return unitConfigMap;
    } catch (IOException e) {
      // An IOException is logged and null is returned; getConvertedData then treats every unit as
      // unknown.
      cmonLog.errorLog(className, "getUnitConfigMap", "", "", "Exception occur while getting unitConfigMap for metricUnitConfigFile = " + metricUnitConfigFile + ", unitConfigMap = " + unitConfigMap);
    }
    return null;
  }

/**
 * Rounds to at most three decimal places and drops trailing zeros, so 0.12345 gives 0.123.
 * Negative values, NaN and null come back unchanged, as does any value whose formatted text cannot
 * be parsed back. The pattern follows the default locale, so a comma decimal separator leads to
 * that fallback.
 */
public static  Double  fmtDouble(Double d)
{
  try
  {
    if(d < 0 || d.isNaN())
      return d;
    
      DecimalFormat twoDForm = new DecimalFormat("###.###");
      return Double.parseDouble(twoDForm.format(d));
    
  }catch(Exception e)
  {
    return d;
  }
}
}
