/*
 * Turns a task listing for one app into CloudFoundaryTaskModel objects. Each element of the
 * response's "resources" array is read for state, memory, disk and name, given the passed app
 * model's tag map, and stored in the caller's map under the app name joined to the task name.
 */
package com.dorrerio.monitoring.cloudFoundry.monitor;

import java.util.Map;
import java.util.Set;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CloudFoundaryTaskDataReader extends AbstarctDataReader 
{
  public CloudFoundaryTaskDataReader(CmonLog cmonLog) 
  {
    super.cmonLog = cmonLog;
    super.className = "CloudFoundaryTaskDataReader";
  }

  /**
   * This method is used to parse Task Data of apps.
   * 
   * @param  response
   * @param  appName
   * @param  appModels
   * @param  separator
   * @param  appModel
   * @throws Exception 
   */
  @SuppressWarnings({"rawtypes", "unused"})
  public void parseTaskJson(JSONObject response, String appName, Map<String, GenericFoundaryModel> appModels, String separator, GenericFoundaryModel appModel) throws Exception 
  {
    String methodName = "parseTaskJson";

    if (cmonLog.debugLevel > 1) cmonLog.debugLog(className, methodName, "", "", "method called. AppName = " + appName + ", Response = " + response);

    try 
    {
      JSONArray array = (JSONArray)response.get("resources");

      for (int i = 0; i < array.size(); i++) 
      {
        JSONObject jobj = (JSONObject)array.get(i);  
        Set set = jobj.keySet();

        CloudFoundaryTaskModel taskModel = new CloudFoundaryTaskModel();
        // Tasks without a "name" all get the key suffix "Unknown", so only the last of them
        // survives in the map.
        String taskName = "Unknown";

        for(Object key: set) 
        {  
          if(((String)key).equals("state")) 
          {  
            taskModel.setState(jobj.get(key).toString());
            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, methodName, "", "", "State = " + taskModel.getState());
          }
          else if(((String)key).equals("memory_in_mb")) 
          {  
            // memory_in_mb and disk_in_mb are parsed as whole numbers, so text such as "512.5"
            // throws NumberFormatException and aborts the parse.
            taskModel.setMemory_in_mb(Long.parseLong(jobj.get(key).toString()));
            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, methodName, "", "", "Memory = " + taskModel.getMemory_in_mb());
          }
          else if(((String)key).equals("disk_in_mb")) 
          {  
            taskModel.setDisk_in_mb(Long.parseLong(jobj.get(key).toString()));
            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, methodName, "", "", "Disk = " + taskModel.getDisk_in_mb());
          }
          else if(((String)key).equals("name")) 
          {  
            taskName = jobj.get(key).toString();
            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, methodName, "", "", "TaskName = " + taskName);
          }
        } 

        taskModel.setTagMap(appModel.getTagMap());  
        // Example: appName "web", separator "/", task "migrate" gives the key "web/migrate"; a
        // later task with the same name replaces the first.
        appModels.put(appName + separator + taskName, taskModel);
      }

      if (cmonLog.debugLevel > 4) cmonLog.debugLog(className, methodName, "", "", "Capture App Task Models = " + appModels);
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception in parsing Task Data = ", e);
      // Logs then rethrows, so tasks stored before the failure stay in appModels.
      throw e;
    }
  }
}
