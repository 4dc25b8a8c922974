/*
 * Turns a per-instance usage listing for one app into process models. Each element of the
 * response's "resources" array becomes a CloudFoundaryProcessModel, filled from its top-level
 * fields and its nested "usage" object. It is then stored in the caller's map under a key built
 * from the app name, host and instance index. Every new model is handed the passed app model's tag
 * map object itself, so later changes to that map show in all of them.
 */
package com.dorrerio.monitoring.cloudFoundry.monitor;

import java.util.Map;
import java.util.Set;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CloudFoundaryProcessDataReader extends AbstarctDataReader 
{
  /**
   * Fills the inherited logger and label, which parseProcessJson relies on before it runs.
   */
  public CloudFoundaryProcessDataReader(CmonLog cmonLog) 
  {
    super.cmonLog = cmonLog;
    super.className = "CloudFoundaryProcessDataReader";
  }

  /**
   * This method is used to parse Process Data
   * 
   * @param  response
   * @param  appName
   * @param  appModels
   * @param  separator
   * @param  appModel
   * @throws Exception 
   */
  @SuppressWarnings({"rawtypes", "unused"})
  public void parseProcessJson(JSONObject response, String appName, Map<String, GenericFoundaryModel> appModels, String separator, GenericFoundaryModel appModel) throws Exception 
  {
    if (cmonLog.debugLevel > 1) cmonLog.debugLog(className, "parseProcessJson", "", "", "method called. AppName = " + appName + ", Response = " + response);

    try 
    {
      JSONArray array = (JSONArray)response.get("resources");

      for (int i = 0; i < array.size(); i++) 
      {
        JSONObject jobj = (JSONObject)array.get(i);  
        Set set = jobj.keySet();

        CloudFoundaryProcessModel processModel = new CloudFoundaryProcessModel();
        // Stays "Unknown" when an element has no "host" field, and that text then goes into the
        // map key.
        String host = "Unknown";
        JSONObject obj = null;

        for(Object key: set) 
        {  
          if(((String)key).equals("usage")) 
          {  
            // A "usage" value that is not an object fails the cast, and a null one fails keySet;
            // either aborts the parse through the catch block.
            obj = (JSONObject)jobj.get("usage");  
            Set innerset = obj.keySet();  

            for(Object inkey: innerset) 
            { 
              // cpu, mem and disk are read as numbers through their text, so any non-numeric value
              // throws NumberFormatException.
              if(((String)inkey).equals("cpu")) 
              {  
                processModel.setProcssCpuPct(Double.parseDouble(obj.get(inkey).toString()));
                if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseProcessJson", "", "", "cpu percentage = " + processModel.getProcssCpuPct());
              }
              else if(((String)inkey).equals("mem")) 
              {
                processModel.setProcssMemory(Double.parseDouble(obj.get(inkey).toString()));
                if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseProcessJson", "", "", "process memory = " + processModel.getProcssMemory());
              }
              else if(((String)inkey).equals("disk")) 
              {
                processModel.setProcssDisk(Double.parseDouble(obj.get(inkey).toString()));
                if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseProcessJson", "", "", "Disk = " + processModel.getProcssDisk());
              }
            }
          } 
          else if(((String)key).equals("type")) 
          {  
            processModel.setProcssType(jobj.get(key).toString());
            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseProcessJson", "", "", "Type = " + processModel.getProcssType());
          }
          else if(((String)key).equals("index")) 
          { 
            // index is kept as text and only feeds the map key below and log lines.
            processModel.setProcssIndex(jobj.get(key).toString());
            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseProcessJson", "", "", "Index = " + processModel.getProcssIndex());
          }
          else if(((String)key).equals("uptime")) 
          {  
            processModel.setProcssUptime(Double.parseDouble(jobj.get(key).toString()));
            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseProcessJson", "", "", "Uptime = " + processModel.getProcssUptime());
          }
          else if(((String)key).equals("mem_quota")) 
          {  
            processModel.setProcssMemQuota(Double.parseDouble(jobj.get(key).toString()));
            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseProcessJson", "", "", "Memory quota = " + processModel.getProcssMemQuota());
          } else if(((String)key).equals("disk_quota")) 
          {  
            processModel.setProcssdiskQuota(Double.parseDouble(jobj.get(key).toString()));
            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseProcessJson", "", "", "Disk quota = " + processModel.getProcssdiskQuota());
          } else if(((String)key).equals("host")) 
          {  
            host = jobj.get(key).toString();
            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseProcessJson", "", "", "Host Name = " + host);
          }else if(((String)key).equals("state")) 
          {  
            // States outside the four the model knows leave its state at 0, the same code as DOWN.
            processModel.setState(jobj.get(key).toString());
            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseProcessJson", "", "", "Process State = " + processModel.getState());
          }
        } 

        // Shares the app model's tag map object rather than a copy, since setTagMap stores the
        // reference it is given.
        processModel.setTagMap(appModel.getTagMap());  
        // Example: appName "web", separator "/", host "cell1", index "0" gives
        // "web/cell1/Instance_0"; with no host or index the key becomes "web/Unknown/Instance_",
        // so such instances overwrite one another.
        appModels.put(appName + separator + host + separator + "Instance_" + processModel.getProcssIndex(), processModel);
      }

      if (cmonLog.debugLevel > 4) cmonLog.debugLog(className, "parseProcessJson", "", "", "Capture App process Models = " + appModels);
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "parseProcessJson", "", "", "Exception in parsing process Data = ", e);
      // Rethrows after logging, leaving any instances already stored in appModels in place.
      throw e;
    }
  }
}
