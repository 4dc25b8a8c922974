/*
 * Reads a Kubernetes pod list (a JSON root with "items") and records the cpu and memory limits and
 * requests of every named container in a caller-supplied map. Each quantity goes through one of
 * two paths: cpu to cores via getCpuConvertedUnits, or memory to bytes and then MB via
 * getMemoryConvertedUnits. Both then pass through getConvertedData, which can apply factors from a
 * unit conversion file, and fmtDouble rounds the result. Entries are keyed
 * cluster>location>node>pod>container:containerId, and a container is kept only when its running
 * container ID is found. The factor table is static and shared by all instances, reloaded under a
 * lock whenever the file's modification time passes this instance's lastModifiedTime.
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
   * Joins the parts of each map key and the default region>zone location.
   */
  private String vecSeperator = ">";
  /**
   * Static and resolved once, on the first getUnitConfigMap call of any instance.
   */
  protected static File metricUnitConfigFile = null;
  /**
   * Starts at -1 so that the first call on a new instance reloads an existing file even if another
   * instance already loaded it.
   */
  long lastModifiedTime = -1;
  /**
   * CORE and SIZE select the unit type inside unitConfigMap. SIZE also makes getConvertedData
   * divide its result by 1048576.
   */
  private String CORE = "core";
  private String SIZE = "size";
  /**
   * cluster starts every key; region and zone form the fallback location for nodes missing from
   * nodeRegionZone.
   */
  private String cluster;
  private String region;
  private String zone;
  // Unit Types and their Respective Maps
  protected static HashMap<String,HashMap<String,Double>> unitConfigMap = new HashMap<>();
  
  public KubernetesHavocDataParser(cm_kubernetes_cluster_container_havoc_stats monitorObj, CmonLog cmonLog, String cluster, String region, String zone)
  {
    this.monitorObj = monitorObj;
    this.cmonLog = cmonLog;
    this.cluster = cluster;
    this.region = region;
    this.zone = zone;
  }
  
  /**
   * Returns false when the root has no "items" or when any step throws, such as a
   * ClassCastException on a malformed field; entries put before the exception stay in overallMap.
   * Returns true otherwise, even if nothing was added.
   */
  public boolean getAndSetData(JSONObject root, LinkedHashMap<String, KubernetesOverallModel> overallMap, HashMap<String, String> nodeRegionZone)
  {
    cmonLog.debugLogAlways(className, "getAndSetData", "", "", "Method called.");
    
    try
    {
      if (root.get("items") != null)
      {
      
        JSONArray items = (JSONArray) root.get("items");
        JSONObject jsonObject, container, metadata, spec, resources, limits, requests, status, containerStatusTemp;
        JSONArray containers, containerStatuses;
        for (int i = 0; i < items.size(); i++)
        {
          if (items.get(i) == null)
            continue;
          // Pods without a nodeName still get a node part in their key.
          String node = "unassigned";
          String pod = null, containerName;
          
          jsonObject = (JSONObject) items.get(i);
          KubernetesOverallModel dataMap;
          if (jsonObject.get("metadata") != null)
          {
            metadata = (JSONObject) jsonObject.get("metadata");
            if (metadata.get("name") != null)
              pod = metadata.get("name").toString();
          }

          if (jsonObject.get("spec") != null)
          {
            spec = (JSONObject) jsonObject.get("spec");
            if (spec.get("nodeName") != null)
              node = spec.get("nodeName").toString();
            
            // For region "r1" and zone "z1" the default is "r1>z1"; a value found in
            // nodeRegionZone for this node is used exactly as given.
            String location = region + vecSeperator + zone;
            
            if(nodeRegionZone != null && nodeRegionZone.get(node) != null)
              location = nodeRegionZone.get(node).toString();
            
            if (spec.get("containers") != null)
            {
              containers = (JSONArray) spec.get("containers");
              
              Double containerLimit_cpu, containerLimit_memory, containerRequest_cpu, containerRequest_memory;
              for (int j = 0; j < containers.size(); j++)
              {
                // Reset for each container so a value from the previous container cannot carry
                // over; a NaN left here passes through fmtDouble unchanged.
                containerLimit_cpu = Double.NaN;
                containerLimit_memory = Double.NaN;
                containerRequest_cpu = Double.NaN;
                containerRequest_memory = Double.NaN;
                
                if (containers.get(j) == null)
                  continue;
                container = (JSONObject) containers.get(j);
                if (container.get("resources") != null)
                {
                  resources = (JSONObject) container.get("resources");
                  if (resources.get("limits") != null)
                  {
                    limits = (JSONObject) resources.get("limits");
                    if (limits.get("cpu") != null)
                    {
                      // "250m" gives 0.25 cores. The string "0.25" has no unit text after its
                      // number, so getConvertedData returns 0.25 as it is.
                      double limitCpuInCore = getCpuConvertedUnits(limits.get("cpu").toString());
                      containerLimit_cpu = getConvertedData(limitCpuInCore +"", CORE);
                    }
                    if (limits.get("memory") != null)
                    {
                      // Bytes divided by 1048576 give MB; "512Mi" is 536870912 bytes, which gives
                      // 512.0. An unparseable quantity gives 0 bytes and so 0.0 MB, not NaN.
                      double limitMemoryInMB = getMemoryConvertedUnits( limits.get("memory").toString()) / (1024 * 1024);
                      containerLimit_memory = getConvertedData(limitMemoryInMB +"", SIZE);
                    }
                  }
                  if (resources.get("requests") != null)
                  {
                    requests = (JSONObject) resources.get("requests");
                    if (requests.get("cpu") != null)
                    {
                      double requestCpuInCore = getCpuConvertedUnits(requests.get("cpu").toString());
                      containerRequest_cpu = getConvertedData(requestCpuInCore +"", CORE);
                    }
                    if (requests.get("memory") != null)
                    {
                      double requestMemoryInMB = getMemoryConvertedUnits(requests.get("memory").toString()) / (1024 * 1024);
                      containerRequest_memory = getConvertedData(requestMemoryInMB +"", SIZE);
                    }
                  }
                }

                if (container.get("name") != null)
                {
                  containerName = container.get("name").toString();

                  // Only named containers produce a model; a container without a name is skipped
                  // even when it has resources.
                  dataMap = new KubernetesOverallModel();

                  dataMap.setLimit_cpu(fmtDouble(containerLimit_cpu));
                  dataMap.setLimit_memory(fmtDouble(containerLimit_memory));
                  dataMap.setRequest_cpu(fmtDouble(containerRequest_cpu));
                  dataMap.setRequest_memory(fmtDouble(containerRequest_memory));

                  if (jsonObject.get("status") != null)
                  {
                    status = (JSONObject) jsonObject.get("status");
                    // Stays "unknown" when the pod has no containerStatuses or no matching status
                    // carries a usable ID, and the container is then dropped. A pod with no status
                    // object is dropped without the log line below.
                    String containerId = "unknown";
                    
                    // get container id
                    if(status.get("containerStatuses") != null)
                    {
                      containerStatuses = (JSONArray)status.get("containerStatuses");
                      
                      for(int k =0; k < containerStatuses.size(); k++)
                      {
                        containerStatusTemp = (JSONObject) containerStatuses.get(k);
                       
                       // Status entries are matched to the container by name, ignoring case; the
                       // first match ends the search even if it has no containerID.
                       if(containerStatusTemp.get("name") != null && containerStatusTemp.get("name").toString().equalsIgnoreCase(containerName))
                       {
                         if(containerStatusTemp.get("containerID") != null)
                         {
                           String[] id = containerStatusTemp.get("containerID").toString().split("://");
                           
                           if(id.length > 1 && id[1].length() > 0)
                             containerId = id[1];
                         }
                         break;
                       }
                      }
                    }
                    // pod is null when metadata has no name, which drops every container of that
                    // pod.
                    if(node != null && pod != null && containerName != null && !containerId.equalsIgnoreCase("unknown"))
                    {
                      // Cluster "c1", location "r1>z1", node "n1", pod "p1", container "app" and
                      // ID "abc" give "c1>r1>z1>n1>p1>app:abc".
                      String fullPodName = cluster+vecSeperator+location+vecSeperator+node+vecSeperator+pod+vecSeperator+
                                containerName+":"+containerId;
                      
                      // A repeated key replaces the earlier model.
                      overallMap.put(fullPodName, dataMap);
                    }
                    else
                    {
                      cmonLog.debugLog(className, "", "", "", "Not getting containerId for pod = "+jsonObject);
                    }
                  }
                }
              }
            }
          }

        }
      }
      else
      {
        return false;
      }
      cmonLog.debugLog(className, "getAndSetData", "", "", "vectorDataMap = "+overallMap);
      return true;
    }
    catch(Exception ex){
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception occur while getting data. Exception = ", ex);
      return false;
    }
  }

 /**
  * Converts a Kubernetes cpu quantity to cores. The suffixes m, u, n and p divide by 1e3, 1e6, 1e9
  * and 1e12, "2" gives 2 and "0.5" gives 0.5. Returns -1 when the number part cannot be parsed.
  */
 private double getCpuConvertedUnits(String val)
  {
    double value = 0d;
    try
    {
      // Only the last character chooses the unit. The text before the first occurrence of that
      // letter must be a whole number, so "0.5m" fails Long.parseLong and returns -1.
      if(val.endsWith("m"))
        //value is in Millicpu (depcited with m)
      {
        String tempSplit[] = val.split("m");
        long number = Long.parseLong(tempSplit[0]);
        value = (double)number/1000;
      }
      else if(val.endsWith("u"))
      {

        String tempSplit[] = val.split("u");
        long number = Long.parseLong(tempSplit[0]);
        value = (double)number/(1000*1000);
        
   }
      else if(val.endsWith("n"))
        {

          String tempSplit[] = val.split("n");
          long number = Long.parseLong(tempSplit[0]);
          value = (double)number/(1000*1000*1000);
          
      }
      else if(val.endsWith("p"))
      {
          String tempSplit[] = val.split("p");
          long number = Long.parseLong(tempSplit[0]);
          value = (double)number/1E12;
          
      }
      else
      {
        value = Double.parseDouble(val);
      }
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "getCpuConvertedUnits", "", "", "Caught Exception to convert (" + val + ") to Integer", ex);
      return -1;
    }
    
    return value;
  }
  
  /*
   * Value can have units in Ei, Pi, Ti, Gi, Mi and Ki
   * Returning value in bytes
   */
  private double getMemoryConvertedUnits(String str)
  {
    // Decimal suffixes multiply by powers of 1000 and binary "i" suffixes by powers of 1024, e.g.
    // "512Mi" gives 536870912 and "1G" gives 1e9. A bare number is bytes and "k" is 1000. An
    // unknown unit or a bad number returns 0.
    cmonLog.debugLog(className, "getMemoryConvertedUnits", "", "", "method called with input- " + str);
    double value = 0.0d;
    try
    {
      // "512Ki" does not end with "K", so it takes the 1024 branch. A lowercase "k" is handled
      // further down as 1000.
      if (str.endsWith("Ki") || str.endsWith("K"))
      {
        if(str.endsWith("K"))
        {
           //in kb
          value = Double.parseDouble(str.split("K")[0]) * 1000 ;
        }
        else
        {
          value = Double.parseDouble(str.split("Ki")[0]) * 1024 ;
        }
      }
      else if (str.endsWith("Mi") || str.endsWith("M"))
      {
        if(str.endsWith("M"))
        //in Mb
          value = Double.parseDouble(str.split("M")[0]) * 1000 * 1000;
        else
          value = Double.parseDouble(str.split("Mi")[0]) * 1024 * 1024;
      }
      else if (str.endsWith("Gi") || str.endsWith("G"))
      {
        if(str.endsWith("G"))
        //in Gb
          value = Double.parseDouble(str.split("G")[0]) * 1000 * 1000*1000;
        else
          value = Double.parseDouble(str.split("Gi")[0]) * 1024 * 1024 * 1024;
      }
      else if (str.endsWith("Ti") || str.endsWith("T"))
      {
        if(str.endsWith("T"))
        //in Tb
          value = Double.parseDouble(str.split("T")[0]) * 1000 * 1000 * 1000 * 1000 ;
        else
          value = Double.parseDouble(str.split("Ti")[0]) * 1024 * 1024 * 1024 * 1024 ;
      }
      else if (str.endsWith("Pi") || str.endsWith("P"))
      {
        if(str.endsWith("P"))
        //in Pb
          value = Double.parseDouble(str.split("P")[0]) * 1000 * 1000 * 1000 * 1000 * 1000;
        else
          value = Double.parseDouble(str.split("Pi")[0]) * 1024 * 1024 * 1024 * 1024 * 1024;
      }
      else if (str.endsWith("Ei") || str.endsWith("E"))
      {
        if(str.endsWith("E"))
        //in Eb
          value = Double.parseDouble(str.split("E")[0]) * 1000 * 1000 * 1000 * 1000 * 1000 * 1000;
        else
          value = Double.parseDouble(str.split("Ei")[0]) * 1024 * 1024 * 1024 * 1024 * 1024 * 1024;
      }
      else if (str.endsWith("k"))
        value = Double.parseDouble(str.split("k")[0]) * 1000;
      else if (str.matches("[0-9.]+"))
        value = Double.parseDouble(str);
      else
      {
        cmonLog.errorLog(className, "getMemoryConvertedUnits", "", "", "Unable to find unit for input- " + str);
        return 0;
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getMemoryConvertedUnits", "", "", "Caught Exception ", e);
      return 0;
    }

    return value;
  }
  
  
  /**
   * Takes the first run of digits and dots as the number and everything after that many
   * characters, trimmed, as the unit, so the number is assumed to start the string. With a unit,
   * the value is multiplied by the factor for that unit under unitType, then divided by 1048576
   * for SIZE. If no factor is found, the whole string is parsed, which throws for text such as
   * "5xyz" and yields NaN.
   */
  public Double getConvertedData(String value, String unitType)
  {
    cmonLog.debugLog(className, "getConvertedData", "", "", "Method called.");
    double conValue;
    HashMap<String,HashMap<String,Double>> tempUnitConfigMap = null;
    try
    {
      Pattern p = Pattern.compile("[0-9.]+");
      Matcher m = p.matcher(value);
      if (m.find())
      {
        String data = m.group();
        // getting unit
        String unit = value.substring(data.length()).trim();
        if ((unit == null || unit.equalsIgnoreCase("") || unit.length() <= 0) == false)
        {
          tempUnitConfigMap = getUnitConfigMap();
          // A null map, after an IOException, or an unknown unit type leaves value untouched.
          if(tempUnitConfigMap !=null && tempUnitConfigMap.get(unitType) != null)
          {
            HashMap<String,Double> mp =tempUnitConfigMap.get(unitType);
            if(mp.get(unit) != null)
            {
              conValue = Double.parseDouble(data)*mp.get(unit);
              if(unitType.equalsIgnoreCase(SIZE))
              {
                //convert memory to MB
                conValue = conValue/(1024*1024); 
              }
              value = Double.toString(conValue);
            }
          }
        }
        
        return Double.parseDouble(value);
      }
      else
        return Double.NaN;
            
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "getConvertedData", "", "", "Exception occured while converting data. Exception = ", ex);
    }

    return Double.NaN;
  }
  /**
   * Reads the "$.conversion" object of the file under the work path's bin folder; each key is a
   * unit type mapping unit names to numeric factors. It returns the shared static map itself,
   * which may still be empty when the file does not exist. Types removed from the file keep their
   * old entries, because entries are only ever put. Exceptions other than IOException, such as a
   * non-numeric factor, propagate to the caller.
   */
  public HashMap<String,HashMap<String,Double>> getUnitConfigMap()
  {
    try
    {
      if (metricUnitConfigFile == null)
      metricUnitConfigFile = new File(CmonConfig.getCmonWorkPath() +"/bin/UnitConversionConfig.json");
      
      if (metricUnitConfigFile.exists() && (metricUnitConfigFile.lastModified() > lastModifiedTime))
      {
        synchronized (unitConfigMap)
        {
          // Re-checked inside the lock so that a thread that waited does not reload a file another
          // thread has just read.
          if (metricUnitConfigFile.lastModified() > lastModifiedTime) //check again if some thread has already done this for us
          {
            LinkedHashMap<String,LinkedHashMap<String,Object>> obj = (LinkedHashMap<String,LinkedHashMap<String,Object>>)  JsonPath.read(metricUnitConfigFile, "$.conversion");
            
            for(Object key : obj.keySet()) {
              HashMap<String,Double> hm = new HashMap<>();
              
              for (Object units:obj.get(key).keySet())
              {
                hm.put(units.toString(), Double.parseDouble(obj.get(key).get(units).toString()));
              }
              unitConfigMap.put(key.toString(), hm);
            }
            // Set only after the whole file has been applied, so a load that throws is retried on
            // the next call.
            lastModifiedTime = metricUnitConfigFile.lastModified();
          }
        }
      }
    }
    catch (IOException ex)
    {
      cmonLog.errorLog(className, "getUnitConfigMap", "", "", "Exception occur while getting unitConfigMap for metricUnitConfigFile = " + metricUnitConfigFile + ", unitConfigMap = " + unitConfigMap);
      return null;
    }
    return unitConfigMap;   
  }
  
  /**
   * Rounds to at most three decimals with the default half-even mode, e.g. 0.12345 to 0.123 and
   * 2.0 to 2.0. Negative values, such as the -1 from a failed cpu parse, and NaN are returned
   * unchanged. A null argument fails on unboxing and is returned as null, and in a locale with a
   * comma decimal separator the parse fails and the unrounded value comes back.
   */
  public static Double fmtDouble(Double d) 
  {
    try
    {
      if(d < 0 || d.isNaN())
          return d;
    return Double.parseDouble(new DecimalFormat("###.###").format(d));
      
    }catch(Exception e)
    {
      return d;
    }
    
  }
  
}
