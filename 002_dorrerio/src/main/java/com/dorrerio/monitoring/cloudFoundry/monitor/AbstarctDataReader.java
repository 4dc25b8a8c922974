/*
 * Parses an apps listing into per-app models: parseAppData walks each element of the response's
 * "resources" array, fills a CloudFoundaryAppModel from its "entity" and "metadata" objects, and
 * stores it in the caller's map under the metadata guid. Subclasses supply the logger and the log
 * label through the protected fields.
 */
package com.dorrerio.monitoring.cloudFoundry.monitor;

import java.util.Map;
import java.util.Set;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public abstract class AbstarctDataReader 
{
  /**
   * Must be set by a subclass constructor before any parse call, because every method here
   * dereferences it without a null check.
   */
  protected CmonLog cmonLog = null;

  /**
   * Label passed to every log call; subclass constructors overwrite it with their own name.
   */
  protected String className = "AbstarctDataReader";

  /**
   * This method is used to parse CF Data
   * 
   * @param  response
   * @param  appModels
   * @throws Exception 
   */
  @SuppressWarnings({"rawtypes", "unused"})
  public void parseAppData(JSONObject response, Map<String, GenericFoundaryModel> appModels) throws Exception 
  {
    if (cmonLog.debugLevel > 1) cmonLog.debugLog(className, "parseAppData", "", "", "method called. Response = " + response);

    try 
    {
      // A response without a "resources" key yields null here, so array.size() throws, and the
      // catch block logs and rethrows that.
      JSONArray array = (JSONArray)response.get("resources");

      for (int i = 0; i < array.size(); i++) 
      {
        JSONObject jobj = (JSONObject)array.get(i);  
        Set set = jobj.keySet();

        CloudFoundaryAppModel appModel = new CloudFoundaryAppModel();
        String value = "";
        JSONObject obj = null;
        String space_guid = "", guid = "";

        for(Object key: set) 
        {  
          if(((String)key).equals("entity")) 
          {  
            obj = (JSONObject)jobj.get("entity");  
            Set innerset = obj.keySet();  

            for(Object inkey: innerset) 
            {  
              if(((String)inkey).equals("state")) 
              {  
                String state = obj.get(inkey).toString();  
                appModel.setState(state);  
              }  
              else if(((String)inkey).equals("name")) 
              {
                appModel.setAppName(obj.get(inkey).toString());
              }
              else if(((String)inkey).equals("space_guid")) 
              {  
                space_guid = obj.get(inkey).toString(); 
                appModel.setSpace_guid(space_guid);
              } 
              else if(((String)inkey).equals("memory")) 
              {
                // memory and disk_quota must be numeric text, or parseDouble throws
                // NumberFormatException and aborts the whole parse.
                appModel.setMemory(Double.parseDouble(obj.get(inkey).toString()));
              }
              else if(((String)inkey).equals("disk_quota")) 
              {
                appModel.setDiskQuota(Double.parseDouble(obj.get(inkey).toString()));
              }
            }  
          } 
          else if(((String)key).equals("metadata")) 
          {  
            obj = null;

            if(jobj.get("metadata") != null)
              obj = (JSONObject)jobj.get("metadata");  

            if (obj != null && obj.get("guid") != null) 
            {
              guid = obj.get("guid").toString();
              appModel.setAppGUID(guid); 
            }
          }
        } 

        // Apps whose metadata has no guid are dropped; a repeated guid replaces the earlier model,
        // as put overwrites.
        if (guid != null && !guid.equals("")) 
          appModels.put(guid, appModel);
      }

      if (cmonLog.debugLevel > 3) cmonLog.debugLog(className, "parseAppData", "", "", "CF Apps Models = " + appModels);
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "parseAppData", "", "", "Caught exception in parsing response = " + response, e);
      // Rethrowing leaves apps parsed before the failure in appModels, while later ones are never
      // added.
      throw e;
    }
  }
}
