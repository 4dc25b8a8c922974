/*
 * Reads the "entity" object of one tags response, records its "name" as a tag keyed by the app
 * guid on the given model, and sets its "organization_guid" as the model's organization id.
 * parseTagJson returns an empty string on success and the caught exception's message, which may be
 * null, on failure, without rethrowing.
 */
package com.dorrerio.monitoring.cloudFoundry.monitor;

import java.util.Set;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

/**
 * This class is used to parse tags data of apps and process.
 *  
 */
public class CloudFoundaryTags 
{
  String className = "CloudFoundaryTags";

  private CmonLog cmonLog = null;

  public CloudFoundaryTags(CmonLog cmonLog) 
  {
    this.cmonLog = cmonLog;
  }

  public String parseTagJson(JSONObject response, String appName, GenericFoundaryModel appModels, String appGuid) 
  {
    if (cmonLog.debugLevel > 1) cmonLog.debugLog(className, "parseTagJson", "", "", "method called. AppName = " + appName + ", Response = " + response);

    try 
    {
      JSONObject obj = null;

      obj = (JSONObject)response.get("entity");  
      Set innerset = obj.keySet();

      for(Object inkey: innerset) 
      { 
        if(((String)inkey).equals("name")) 
        {  
          // A repeated appGuid replaces the earlier tag, as the map holds one value per key.
          appModels.addTagMap(appGuid, obj.get(inkey).toString());
        } 
        else if(((String)inkey).equals("organization_guid")) 
        {
          appModels.setOrganizationID(obj.get(inkey).toString());
        }
      }

      if (cmonLog.debugLevel > 4) cmonLog.debugLog(className, "parseTagJson", "", "", "Capture App process tags = " + appModels);
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "parseTagJson", "", "", "Exception gettting in parsing tags = " + response, e);
      return e.getMessage();
    }

    return "";
  }
}
