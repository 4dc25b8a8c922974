/*
 * Turns a Kubernetes autoscaler list response into HPAutoScalarModel objects keyed by namespace
 * and writes them into a map the caller passes in. The constructor fixes the logger, the date
 * pattern and the time zone used to read lastScaleTime. parse walks the items array, reading
 * replica counts and CPU percentages from status and spec. Each absent or unreadable value
 * defaults to 0 and is logged. It returns false when the response or an item lacks the objects it
 * casts to, and entries added before that point stay in the map.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class HPAutoScalarJsonParser {
  private CmonLog cmonLog;
  private String dateTimeFormat;
  private String timeZone;
  
  private static String className ="HPAutoScalarJsonParser";
  
  
   public HPAutoScalarJsonParser(CmonLog cmonLog, String dateTimeFormat, String timeZone)
   {
     this.cmonLog = cmonLog;
     this.dateTimeFormat = dateTimeFormat;
     this.timeZone = timeZone;
   }
  
    
  /**
   * Returns true once every item is processed. An exception outside the per-field try blocks
   * aborts the walk and returns false; this happens, for example, when the items array is absent
   * or an item lacks its status, spec or metadata object.
   */
  public boolean parse(String outputJSON, HashMap<String, HPAutoScalarModel>hpAutoModelMap)
  {
    cmonLog.debugLog(className, "parse", "", "", "method callled, Model = "+hpAutoModelMap+", JSON = "+outputJSON);

    JSONParser jsonParser = new JSONParser();
    try
    {
      JSONObject jsonObject = (JSONObject)jsonParser.parse(outputJSON);
      JSONArray items = (JSONArray)jsonObject.get("items");
      for(Object obj : items)
      {
        String nameSpace = "";
        long min_Replica = 0;
        long max_Replica  = 0;
        long desiredReplicas = 0;
        long currentReplicas = 0;
        double lastScaleTime = 0;
        double currentCPUUtz = 0;
        double targetCPUUtz = 0;
        
        JSONObject jobj = (JSONObject) obj;
        
        JSONObject statusObj = (JSONObject)jobj.get("status");
       
        if(statusObj.containsKey("desiredReplicas"))
        {
          try
          {
            desiredReplicas = Long.parseLong(statusObj.get("desiredReplicas").toString());
          }
          catch(Exception ex)
          {
            cmonLog.stackTraceLog(className, "parse", "", "", "caught exception in converting 'desiredReplicas' in long", ex);
          }
        }else
        {
          cmonLog.errorLog(className, "parse", "", "", "desiredReplicas is not found in  = "+statusObj);
        }
        
        // An item whose desired count is 0, missing or unparsable is skipped and never reaches the
        // map.
        if(desiredReplicas == 0)
        {
          cmonLog.debugLogAlways(className, "parse", "", "", "currrent desired replica is 0, so ingnoring... + "+jobj);
          continue;
        }
        
        if(statusObj.containsKey("currentReplicas"))
        {
          try
          {
            currentReplicas = Long.parseLong(statusObj.get("currentReplicas").toString());
          }
          catch(Exception ex)
          {
            cmonLog.stackTraceLog(className, "parse", "", "", "caught exception in converting 'desiredReplicas' in long", ex);
          }
        }else
        {
          cmonLog.errorLog(className, "parse", "", "", "currentReplicas is not found in  = "+statusObj);
        }
        
        if(statusObj.containsKey("lastScaleTime"))
        {
          try
          {
            // The pattern is applied in the configured time zone, so a timestamp whose text
            // carries no zone is read as that zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat(dateTimeFormat);
            dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
            Date date = dateFormat.parse(statusObj.get("lastScaleTime").toString());
            
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            
            // Whole seconds since the last scale, truncated by the int cast: a scale 90.7 seconds
            // ago gives 90. A time ahead of the local clock is clamped to 0.
            lastScaleTime = (int) ((System.currentTimeMillis() - c.getTimeInMillis())/1000.0);
            if(lastScaleTime < 0)
              lastScaleTime = 0;
            
          }
          catch(Exception ex)
          {
            cmonLog.stackTraceLog(className, "parse", "", "", "caught exception in parsing date time = "+statusObj.get("lastScaleTime").toString()+" with date format = "+dateTimeFormat, ex);
          }
        }
        else
        {
          cmonLog.debugLogAlways(className, "parse", "", "", "Last scale time is not discoverd in = "+jobj);
        }
        
        if(statusObj.containsKey("currentCPUUtilizationPercentage"))
        {
          try
          {
            currentCPUUtz = Double.parseDouble(statusObj.get("currentCPUUtilizationPercentage").toString());

          }
          catch(Exception ex)
          {
            cmonLog.stackTraceLog(className, "parse", "", "", "caught exception in converting cpu utilization in % = "+statusObj.get("currentCPUUtilizationPercentage").toString() , ex);
          }
        }
        else
        {
          cmonLog.debugLogAlways(className, "parse", "", "", "Last currentCPUUtilizationPercentage is not discoverd in = "+jobj);
        }
        
        JSONObject specObj = (JSONObject)jobj.get("spec");
        if(specObj.containsKey("minReplicas"))
        {
          try
          {
            min_Replica = Long.parseLong(specObj.get("minReplicas").toString());
          }
          catch(Exception ex)
          {
            cmonLog.stackTraceLog(className, "parse", "", "", "caught exception in minReplicas = "+specObj.get("minReplicas").toString(), ex);
          }
        }
        else
        {
          cmonLog.debugLogAlways(className, "minReplicas", "", "", "minReplicas is not discoverd in = "+jobj);
        }
        
        if(specObj.containsKey("maxReplicas"))
        {
          try
          {
            max_Replica = Long.parseLong(specObj.get("maxReplicas").toString());
          }
          catch(Exception ex)
          {
            cmonLog.stackTraceLog(className, "parse", "", "", "caught exception in maxReplicas = "+specObj.get("maxReplicas").toString(), ex);
          }
        }
        else
        {
          cmonLog.debugLogAlways(className, "parse", "", "", "maxReplicas is not discoverd in = "+jobj);
        }
        
        if(specObj.containsKey("targetCPUUtilizationPercentage"))
        {
          try
          {
            targetCPUUtz = Double.parseDouble(specObj.get("targetCPUUtilizationPercentage").toString());
          }
          catch(Exception ex)
          {
            cmonLog.stackTraceLog(className, "parse", "", "", "caught exception in targetCPUUtilizationPercentage = "+specObj.get("targetCPUUtilizationPercentage").toString(), ex);
          }
        }
        else
        {
          cmonLog.debugLogAlways(className, "parse", "", "", "targetCPUUtilizationPercentage is not discoverd in = "+jobj);
        }

        JSONObject metadataObj = (JSONObject)jobj.get("metadata");
        
        // The namespace is the map key, so several autoscalers in one namespace compete for a
        // single entry.
        nameSpace = (String) metadataObj.get("namespace");
       
        HPAutoScalarModel model = new HPAutoScalarModel();
        model.vector = nameSpace;
        model.setCurrent_CPU(currentCPUUtz);
        model.setCurrent_Replicas(currentReplicas);
        model.setDesired_Replicas(desiredReplicas);
        model.setLScaleTime(lastScaleTime);
        model.setMaximum_Replicas(max_Replica);
        model.setMinimum_Replicas(min_Replica);
        model.setTarget_CPU(targetCPUUtz);
        
        // An existing entry with current CPU 0 is always replaced; otherwise the new model
        // replaces it only when its own CPU is above 0. For example, a stored 40 with a new 0
        // keeps 40, while a stored 40 with a new 55 takes 55.
        if(hpAutoModelMap.containsKey(nameSpace))
        {
          if(hpAutoModelMap.get(nameSpace).getCurrent_CPU() == 0)
            hpAutoModelMap.put(nameSpace, model); 
          else if(model.getCurrent_CPU() > 0)
            hpAutoModelMap.put(nameSpace, model);
        }
        else
          hpAutoModelMap.put(nameSpace, model);
        
      }
      cmonLog.debugLog(className, "parse", "", "", "Model Map = "+hpAutoModelMap);
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "parse", "", "", "caught exception in parsing output = "+outputJSON, ex);
      return false;
    }
    
    
    
    return true;
   }
  
}
