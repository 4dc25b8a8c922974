/*
 * Turns a JSON document listing autoscaler entries into one HPAutoScalarModel per namespace,
 * stored in the caller's map. Each element of the root "items" array is read in three parts:
 * replica counts, last scale time and CPU use from "status", the replica bounds and CPU target
 * from "spec", and the map key from "metadata.namespace". Any field that is missing or cannot be
 * parsed stays 0 and is logged. An entry whose desired replica count ends up 0 is skipped. parse
 * returns true once every entry has been processed, and false if anything outside the per-field
 * guards throws.
 */
package com.dorrerio.monitoring.gcp.monitor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class HPAutoScalarJsonParser 
{

  /**
   * Logger used for every debug, error and stack-trace message.
   */
  private CmonLog cmonLog;
  /**
   * Pattern and zone id used together to read each entry's "lastScaleTime" string.
   */
  private String dateTimeFormat,timeZone;

  private static String className="HPAutoScalarJsonParser";

  public HPAutoScalarJsonParser(CmonLog cmonLog, String dateTimeFormat,String timeZone)
  {
    this.cmonLog=cmonLog;
    this.dateTimeFormat=dateTimeFormat;
    this.timeZone=timeZone;
    
  }

  /**
   * The caller owns modelMap, and entries are added or replaced in it. If parse throws partway,
   * entries already added stay, even though the method returns false.
   */
  public boolean parse(String statusjson,HashMap<String,HPAutoScalarModel> modelMap) 
  {
    cmonLog.debugLog(className, "parse", "", "", "method callled, Model = " + modelMap + ", JSON = " + statusjson);

    try 
    {

      JSONParser parser = new JSONParser();
      JSONObject rootNode = (JSONObject)parser.parse(statusjson);

      // A root without "items", or one whose "items" is not an array, throws here and makes parse
      // return false.
      JSONArray items = (JSONArray) rootNode.get("items");

      Iterator iterator = items.iterator();
      while (iterator.hasNext()) 
      {
        // These are declared inside the loop, so each entry starts from 0 and "" and no value
        // carries over from the entry before.
        long desiredReplicas=0,currentReplicas=0,minimumReplica=0,maximumReplica=0;
        double lastScaleTime=0,currentCPUUtilizationPercentage=0,targetCPUUtilizationPercentage=0;
        String clusterName="";
        
        JSONObject jsonObject = (JSONObject)iterator.next();
        JSONObject status=(JSONObject)jsonObject.get("status");
        
        if(status.containsKey("desiredReplicas"))
        {
          try 
          {
            desiredReplicas = Long.parseLong(status.get("desiredReplicas").toString());
          } 
          catch(Exception e) 
          {
            cmonLog.stackTraceLog(className, "parse", "", "", "caught exception in converting 'desiredReplicas' in long", e);
          }
        }
        else
        {
          cmonLog.errorLog(className, "parse", "", "", "desiredReplicas is not found in  = " + status);
        }
        
        // This skip also covers a missing or unparsable "desiredReplicas", because both leave the
        // value at 0. In that case the remaining fields of the entry are never read.
        if(desiredReplicas==0)
        {
          cmonLog.debugLogAlways(className, "parse", "", "", "currrent desired replica is 0, so ingnoring... + " + jsonObject);
          continue;
        }
       
        if(status.containsKey("currentReplicas"))
        {
          try 
          {
            currentReplicas = Long.parseLong(status.get("currentReplicas").toString());
          } 
          catch(Exception e) 
          {
            cmonLog.stackTraceLog(className, "parse", "", "", "caught exception in converting 'desiredReplicas' in long", e);
          }
        }
        else
        {
          cmonLog.errorLog(className, "parse", "", "", "currentReplicas is not found in  = " + status);
        }
        
        if(status.containsKey("lastScaleTime"))
        {
          try
          {
            // A new formatter is built for each entry. The text is read as a time in the
            // configured zone, so a string without an offset is taken as local time in that zone.
            SimpleDateFormat sdf=new SimpleDateFormat(dateTimeFormat);  
            sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
            
            Date sp = sdf.parse(status.get("lastScaleTime").toString()); 
            //Converting Date to Calendar
            Calendar sc = Calendar.getInstance();
            sc.setTime(sp);
            // Age of the last scale in whole seconds. For example, a timestamp 90.7 s before now
            // gives 90700 ms, which is 90.7 s, truncated to 90 by the int cast.
            lastScaleTime= (int) ((System.currentTimeMillis() - sc.getTimeInMillis()) / 1000.0);
            
            // A timestamp later than the current clock would give a negative age, so it is clamped
            // to 0.
            if(lastScaleTime < 0)
              lastScaleTime=0;
          }
          catch(Exception e)
          {
            cmonLog.stackTraceLog(className, "parse", "", "", "caught exception in parsing date time = " + status.get("lastScaleTime").toString() + " with date format = " + dateTimeFormat, e);
          }
        }
        else
        {
          cmonLog.debugLogAlways(className, "parse", "", "", "Last scale time is not discoverd in = " + jsonObject);
        }
        
        if(status.containsKey("currentCPUUtilizationPercentage"))
        {
          try
          {
            currentCPUUtilizationPercentage=Double.parseDouble(status.get("currentCPUUtilizationPercentage").toString());
          }
          catch(Exception e)
          {
            cmonLog.stackTraceLog(className, "parse", "", "", "caught exception in converting cpu utilization in % = " + status.get("currentCPUUtilizationPercentage").toString(), e);
          }
        }
        else
        {
          cmonLog.debugLogAlways(className, "parse", "", "", "Last currentCPUUtilizationPercentage is not discoverd in = " + jsonObject);
        }
        
        // An entry with no "spec" object throws on the containsKey calls below, which ends the
        // whole parse with false.
        JSONObject spec=(JSONObject)jsonObject.get("spec");
       
        if(spec.containsKey("minReplicas"))
        {
          try 
          {
            minimumReplica=Long.parseLong(spec.get("minReplicas").toString());
          } 
          catch (Exception e) 
          {
            cmonLog.stackTraceLog(className, "parse", "", "", "caught exception in minReplicas = " + spec.get("minReplicas").toString(), e);
          }
        }
        else
        {
          cmonLog.debugLogAlways(className, "minReplicas", "", "", "minReplicas is not discoverd in = " + jsonObject);
        }
        
        if(spec.containsKey("maxReplicas"))
        {
          try 
          {
            maximumReplica=Long.parseLong(spec.get("maxReplicas").toString());
          } 
          catch (Exception e) 
          {
            cmonLog.stackTraceLog(className, "parse", "", "", "caught exception in maxReplicas = " + spec.get("maxReplicas").toString(), e);
          }
        }
        else
        {
          cmonLog.debugLogAlways(className, "parse", "", "", "maxReplicas is not discoverd in = " + jsonObject);
        }
        
        if(spec.containsKey("targetCPUUtilizationPercentage"))
        {
          try 
          {
            targetCPUUtilizationPercentage=Double.parseDouble(spec.get("targetCPUUtilizationPercentage").toString());
          } 
          catch (Exception e) 
          {
            cmonLog.stackTraceLog(className, "parse", "", "", "caught exception in targetCPUUtilizationPercentage = " + spec.get("targetCPUUtilizationPercentage").toString(), e);
          }
        }
        else
        {
          cmonLog.debugLogAlways(className, "parse", "", "", "targetCPUUtilizationPercentage is not discoverd in = " + jsonObject);
        }
        
        JSONObject metadata=(JSONObject)jsonObject.get("metadata");
        // The namespace becomes the map key. If it is absent, the key is null.
        clusterName=(String)metadata.get("namespace"); 
        
        HPAutoScalarModel model=new HPAutoScalarModel();
        model.vector = clusterName;
        model.setCurrent_CPU(currentCPUUtilizationPercentage);
        model.setCurrent_Replicas(currentReplicas);
        model.setDesired_Replicas(desiredReplicas);
        model.setLScaleTime(lastScaleTime);
        model.setMaximum_Replicas(maximumReplica);
        model.setMinimum_Replicas(minimumReplica);
        model.setTarget_CPU(targetCPUUtilizationPercentage);
        
        // When several entries share a namespace, the later one replaces the stored one if the
        // stored CPU is 0 or the new CPU is above 0. For example, stored 40 and new 0 keeps 40,
        // stored 40 and new 55 gives 55, and stored 0 and new 0 takes the newer entry.
        if(!modelMap.containsKey(clusterName))
        {
          modelMap.put(clusterName, model);
        }
        else
        {
          if(modelMap.get(clusterName).getCurrent_CPU() == 0)
            modelMap.put(clusterName, model);
          else if(model.getCurrent_CPU() > 0)
            modelMap.put(clusterName, model);
        }
      }  
      
      cmonLog.debugLog(className, "parse", "", "", "Model Map = " + modelMap);
      return true;
    }
    catch(Exception e) 
    {
      cmonLog.stackTraceLog(className, "parse", "", "", "caught exception in parsing output = " + statusjson , e);
    }
    
    return false;
  }
}
