/*
 * Polls the cluster statistics endpoint of a Couchbase server and turns its RAM and disk storage
 * totals into one CouchBaseClusterModel. parseAndSetData builds the URL from the configuration,
 * sends it through the shared monitor reference and parses the JSON. It then walks metricSet
 * entries of the form TYPE|key, converting byte counts to gigabytes or deriving percentages, and
 * routes unrecognized keys to settingNaN. The model is returned inside the inherited
 * vectorDataMap; a failed request, an unparseable response or any runtime error returns null
 * instead.
 */
package com.dorrerio.monitoring.couchbase;

import com.dorrerio.monitoring.common.Model;

import java.util.LinkedHashMap;

import org.json.simple.JSONObject;

/**
 * Uses metricSet, vectorDataMap, configurationOBJ, cmonLog, cm_couch_base_monitor_ref and
 * getByteToGB, none of which are declared in this class, so they come from CouchBaseDataReader.
 */
public class CouchBaseClusterDataReader extends CouchBaseDataReader
{
  /**
   * Tag passed as the first argument of every log call here.
   */
  private final String className = "CouchBaseClusterDataReader";
  
  @SuppressWarnings("unchecked")
  @Override
  protected LinkedHashMap<String, Model> parseAndSetData()
  {     
    cmonLog.debugLog(className, "parseAndSetData", "", "", "Method called.");
    
    try
    { 
      // vectorDataMap is a field reused on every call and is also the return value, so clearing it
      // first drops the previous cycle's model.
      vectorDataMap.clear();
      
      String clusterURL = "http://" + configurationOBJ.getCouchhBaseHostName() + ":" + configurationOBJ.getCouchBasePortNumber() + 
                                     "/pools/default";
      cmonLog.debugLog(className, "parseAndSetData", "", "", "URL for CouchBase Cluster : " + clusterURL);
      
      String responseCL = cm_couch_base_monitor_ref.sendRequestToServer(clusterURL);   
      
      // A null or empty body records the URL through setErrorResponseURL and returns null, the
      // same signal used when the JSON cannot be parsed below.
      if(responseCL == null || responseCL.equals(""))
      {
        configurationOBJ.setErrorResponseURL(clusterURL);
        cmonLog.errorLog(className, "parseAndSetData", "", "", "URL for CouchBase Cluster : " + clusterURL +
                         " have not response so going to close monitor.");
        return null;
      }
      
      cmonLog.debugLog(className, "parseAndSetData", "", "", "Couchbase Cluster's Response : " + responseCL);
      
      JSONObject jResponseCL = cm_couch_base_monitor_ref.getJSONObject(responseCL);
      
      if(jResponseCL == null || jResponseCL.isEmpty())
      {
        configurationOBJ.setErrorResponseURL(clusterURL);
        cmonLog.errorLog(className, "parseAndSetData", "", "", "Error in converting response " + responseCL + " into json from ulr = " + clusterURL);
        return null;
      }
      
      CouchBaseClusterModel jModelOBJ = new CouchBaseClusterModel();
      String splitKeys[] = null;
      
      //RAM and HDD Stats
      JSONObject jStorageTotals = (JSONObject)jResponseCL.get("storageTotals");
      // If storageTotals is absent this line throws. A missing ram or hdd object throws only when
      // an entry of that type is reached. Either way the catch below returns null.
      JSONObject jResponseRAM = (JSONObject)jStorageTotals.get("ram");
      JSONObject jResponseHDD = (JSONObject)jStorageTotals.get("hdd");
      
      for (String metricValue: metricSet)
      {
        // split takes a regex, so the pipe is escaped. An entry with no pipe has no splitKeys[1]
        // and throws, ending the whole parse with null.
        splitKeys = metricValue.split("\\|");
        
        // Only the exact prefix RAM takes this branch; every other prefix, not just HDD, is looked
        // up in the hdd object.
        if(splitKeys[0].equals("RAM"))
        {
          if(jResponseRAM.get(splitKeys[1]) != null)
          {
            // Values are read through toString and parseDouble, so both integer and decimal JSON
            // numbers work, and each one passes through getByteToGB before it is stored.
            if(splitKeys[1].equals("total"))
              jModelOBJ.setRamTotal(getByteToGB(Double.parseDouble(jResponseRAM.get(splitKeys[1]).toString()))); //Byte to GB
            else if(splitKeys[1].equals("used"))
              jModelOBJ.setRamUsed(getByteToGB(Double.parseDouble(jResponseRAM.get(splitKeys[1]).toString()))); //Byte to GB
            else if(splitKeys[1].equals("usedByData"))
              jModelOBJ.setRamUsedByData(getByteToGB(Double.parseDouble(jResponseRAM.get(splitKeys[1]).toString()))); //Byte to GB
            else if(splitKeys[1].equals("quotaTotal"))
              jModelOBJ.setRamQuotaTotal(getByteToGB(Double.parseDouble(jResponseRAM.get(splitKeys[1]).toString()))); //Byte to GB
            else if(splitKeys[1].equals("quotaUsed"))
              jModelOBJ.setRamQuotaUsed(getByteToGB(Double.parseDouble(jResponseRAM.get(splitKeys[1]).toString()))); //Byte to GB
            else if(splitKeys[1].equals("quotaUsedPerNode"))
              jModelOBJ.setQuotaUsedPerNode(getByteToGB(Double.parseDouble(jResponseRAM.get(splitKeys[1]).toString()))); //Byte to GB
            else if(splitKeys[1].equals("quotaTotalPerNode"))
              jModelOBJ.setQuotaTotalPerNode(getByteToGB(Double.parseDouble(jResponseRAM.get(splitKeys[1]).toString()))); //Byte to GB
            else
              settingNaN(splitKeys[0], splitKeys[1], jModelOBJ);
          }
          else
          {
            // Percentages are not in the response, so they are computed from values already in the
            // model. Their entries must come after the used and total entries in metricSet,
            // because the ratio reads whatever the model holds when the entry is reached. For
            // example, used 4 and total 16 give 25. Any other absent key goes to settingNaN.
            if(splitKeys[1].equals("memoryUsedPCT"))
            {
              // The > 0 checks also guard the division, since a zero total would otherwise give
              // Infinity or NaN.
              if(jModelOBJ.getRamUsed() > 0 && jModelOBJ.getRamTotal() > 0)
                jModelOBJ.setRamUsedPCT((jModelOBJ.getRamUsed() / jModelOBJ.getRamTotal()) * 100);
              else
                jModelOBJ.setRamUsedPCT(0);
            }
            else if(splitKeys[1].equals("memoryQuotaUsedPCT"))
            {
              if(jModelOBJ.getRamQuotaUsed() > 0 && jModelOBJ.getRamQuotaTotal() > 0)
                jModelOBJ.setRamQuotaUsedPCT((jModelOBJ.getRamQuotaUsed() / jModelOBJ.getRamQuotaTotal()) * 100);
              else
                jModelOBJ.setRamQuotaUsedPCT(0);
            }
            else
              settingNaN(splitKeys[0], splitKeys[1], jModelOBJ);
          }
        }
        else
        {
          if(jResponseHDD.get(splitKeys[1]) != null)
          {
            if(splitKeys[1].equals("total"))
              jModelOBJ.setHddTotal(getByteToGB(Double.parseDouble(jResponseHDD.get(splitKeys[1]).toString()))); //Byte to GB
            else if(splitKeys[1].equals("used"))
              jModelOBJ.setHddUsed(getByteToGB(Double.parseDouble(jResponseHDD.get(splitKeys[1]).toString()))); //Byte to GB
            else if(splitKeys[1].equals("usedByData"))
              jModelOBJ.setHddUsedByData(getByteToGB(Double.parseDouble(jResponseHDD.get(splitKeys[1]).toString()))); //Byte to GB
            else if(splitKeys[1].equals("quotaTotal"))
              jModelOBJ.setHddQuotaTotal(getByteToGB(Double.parseDouble(jResponseHDD.get(splitKeys[1]).toString()))); //Byte to GB
            else if(splitKeys[1].equals("free"))
              jModelOBJ.setHddFree(getByteToGB(Double.parseDouble(jResponseHDD.get(splitKeys[1]).toString()))); //Byte to GB
            else
              settingNaN(splitKeys[0], splitKeys[1], jModelOBJ);
          }
          else
          {
            // NaN > 0 is false, so if used or total was set to NaN by settingNaN, the percentage
            // becomes 0 rather than NaN.
            if(splitKeys[1].equals("diskUsedPCT"))
            {
              if(jModelOBJ.getHddUsed() > 0 && jModelOBJ.getHddTotal() > 0)
                jModelOBJ.setHddUsedPCT((jModelOBJ.getHddUsed() / jModelOBJ.getHddTotal()) * 100);
              else
                jModelOBJ.setHddUsedPCT(0);
            }
            else
              settingNaN(splitKeys[0], splitKeys[1], jModelOBJ);
          }
        }
      }
      
      // The map holds exactly one entry, keyed custom_monitor.
      vectorDataMap.put("custom_monitor", jModelOBJ);
      
      cmonLog.debugLog(className, "parseAndSetData", "", "", "set data into map is = " + vectorDataMap);
      return vectorDataMap;
      
    }
    catch(Exception e)
    {
      // Unlike the two early exits, this path returns null without calling setErrorResponseURL.
      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception in parsing json response, hence returning null.", e);
      return null;
    }
  }
  
  /**
   * Writes NaN into the field named by val for type RAM or HDD. A key matched by neither chain, or
   * any other type, only produces the log line. For example, HDD|quotaUsed sets nothing, because
   * the HDD chain has no quotaUsed.
   */
  private void settingNaN(String splitKey, String val, CouchBaseClusterModel jModelOBJ)
  {
    cmonLog.debugLogAlways(className, "settingNaN", "", "", "Setting NaN for metric key - " + val + " of metric type - " + splitKey);
    
    if(splitKey.equals("RAM"))
    {
      if(val.equals("total"))
        jModelOBJ.setRamTotal(Double.NaN);
      else if(val.equals("used"))
        jModelOBJ.setRamUsed(Double.NaN);
      else if(val.equals("usedByData"))
        jModelOBJ.setRamUsedByData(Double.NaN);
      else if(val.equals("quotaTotal"))
        jModelOBJ.setRamQuotaTotal(Double.NaN);
      else if(val.equals("quotaUsed"))
        jModelOBJ.setRamQuotaUsed(Double.NaN);
      else if(val.equals("quotaUsedPerNode"))
        jModelOBJ.setQuotaUsedPerNode(Double.NaN);
      else if(val.equals("quotaTotalPerNode"))
        jModelOBJ.setQuotaTotalPerNode(Double.NaN);
    }
    else if(splitKey.equals("HDD"))
    {
      if(val.equals("total"))
        jModelOBJ.setHddTotal(Double.NaN);
      else if(val.equals("used"))
        jModelOBJ.setHddUsed(Double.NaN);
      else if(val.equals("usedByData"))
        jModelOBJ.setHddUsedByData(Double.NaN);
      else if(val.equals("quotaTotal"))
        jModelOBJ.setHddQuotaTotal(Double.NaN);
      else if(val.equals("free"))
        jModelOBJ.setHddFree(Double.NaN);
    }
  }
}
