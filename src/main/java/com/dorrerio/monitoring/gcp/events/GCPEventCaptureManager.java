/*
 * Runs as a background thread that loads a JSON alert configuration into a GCPAlertConfigProp and
 * starts one GcpEventPoller thread for each enabled GCPMasterAPIAlertProp entry it finds. run
 * reads the file with readAndSetAlertConfigProp and then loops: it starts pollers for enabled
 * entries that are not yet in gcpEventPollerThreadMap, flags disabled ones to stop, drops stopped
 * ones, and sleeps for alertConfigCheckInterval. When isAlertConfigModified reports a newer or
 * deleted file, stopAllEventPoller flags every poller to stop and empties the map, and the outer
 * loop reads the file again. lastModifiedTime and the poller map are the state carried between
 * these steps.
 */
package com.dorrerio.monitoring.gcp.events;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class GCPEventCaptureManager extends Thread
{
  private static String className = "GCPEventCaptureManager";
  private String gcpAlertConfigPath = null;
  private CmonLog cmonLog = null;
  private CmonUtils cmonUtils = null;
  /**
   * Sleep length in milliseconds (60000 ms = 60 s), used both between poller-check cycles and
   * after a failed config read.
   */
  private long alertConfigCheckInterval = 60000; 
  private GCPAlertConfigProp gcpAlertConfigProp = null;
  /**
   * Wall-clock time at which the last read started, not the file's own modification time;
   * isAlertConfigModified compares the file's lastModified against it.
   */
  private long lastModifiedTime = 0;
  private CmonTraceLog cmonTraceLog = null;
 /**
  * Holds the running poller for each started config entry; an entry is absent if it was never
  * started, was disabled, or its poller stopped.
  */
 private  HashMap<GCPMasterAPIAlertProp, GcpEventPoller> gcpEventPollerThreadMap = new HashMap<GCPMasterAPIAlertProp,GcpEventPoller>();
  
  
  public GCPEventCaptureManager(CmonLog cmonLog, CmonUtils cmonUtils,CmonTraceLog cmonTraceLog,String gcpAlertConfigPath)
  {
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.cmonTraceLog = cmonTraceLog;
    this.gcpAlertConfigPath = gcpAlertConfigPath;
  }
  
  /**
   * Returns true only when Global_Params, Alert_rest_endpoint and Gcp_Token_Path are all present
   * and nothing throws. Any exception returns false through the outer catch, for example a missing
   * file, bad JSON, a value that is not a JSON string, or a missing Regions or Source array. After
   * a false return gcpAlertConfigProp may hold a partly filled configuration.
   */
  public boolean readAndSetAlertConfigProp()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "method called. GCP Alert Config File = " + gcpAlertConfigPath);

    try
    {
      JSONParser parser = new JSONParser();
      
      // Taken before parsing, so a write to the file that lands after this point gives it a later
      // lastModified and triggers a reload.
      lastModifiedTime = System.currentTimeMillis();
      //Reading JSON File here
      FileReader fileReader = new FileReader(gcpAlertConfigPath);
      Object obj;
      // The finally closes the reader even when parse throws; the exception then reaches the outer
      // catch and the method returns false.
      try
      {
        obj = parser.parse(fileReader);
      }
      finally
      {
        fileReader.close();
      }
      // A top-level JSON array instead of an object fails this cast and makes the read return
      // false.
      JSONObject jsonObject = (JSONObject) obj;
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Json Data = " + jsonObject);
      
      //Creating GCP alert Prop Obj first time or claring it
      if(gcpAlertConfigProp == null)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Creating Alert Config object");

        gcpAlertConfigProp = new GCPAlertConfigProp();
      }
      else
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Clearling Alert Config object");

        // The same instance is reset rather than replaced, so later setters refill it from this
        // read only.
        gcpAlertConfigProp.clear();
      }
      
     JSONObject global_Params = (JSONObject) jsonObject.get("Global_Params");

     if(global_Params == null)
     {
       cmonLog.errorLog(className, "readAndSetAlertConfigProp", "", "", "Global_Params is not defind in alert config file(" + gcpAlertConfigPath + ").");
       return false;
     }
     
     if(global_Params.get("Alert_rest_endpoint") == null)
     {
       cmonLog.errorLog(className, "readAndSetAlertConfigProp", "", "", "Alert Rest End Point is not congiured.");
       return false;
     }
     
     String alertRestEndPoint = (String)global_Params.get("Alert_rest_endpoint");
     if(cmonLog.debugLevel >= CmonLog.INFO)
       cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Alert Rest End Point URL = " + alertRestEndPoint);
     
     gcpAlertConfigProp.setAlertRestEndPointURL(alertRestEndPoint);
     
     // Policy_Name is optional here, but it is stored before the severity mapping so it can act as
     // the fallback policy name below.
     if(global_Params.get("Policy_Name") != null)
     {
       String gcpAlertPolicyName = (String)global_Params.get("Policy_Name");
       if(cmonLog.debugLevel >= CmonLog.INFO)
         cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "GCP Alert Policy Name = " + gcpAlertPolicyName);
       
       gcpAlertConfigProp.setPolicyName(gcpAlertPolicyName);
     }
     
     if(global_Params.get("Gcp_Token_Path") == null)
     {
       cmonLog.errorLog(className, "readAndSetAlertConfigProp", "", "", "GCP token path is not congiured.");
       return false;
     }
     
     String gcpTokenPath = (String)global_Params.get("Gcp_Token_Path");
     if(cmonLog.debugLevel >= CmonLog.INFO)
       cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Gcp_Token_Path  = " + gcpTokenPath);
     
     gcpAlertConfigProp.setGcpTokenPath(gcpTokenPath);
     
     /*"Mapping_Global_Severity": [
              {
                  "type":"ISSUE",
                  "severity":"Critical"
              }]*/
     
     if(global_Params.get("Mapping_Global_Severity") != null)
     {
       JSONArray mappingSeverityList = (JSONArray)global_Params.get("Mapping_Global_Severity");
       
       // Null array items are skipped, and items missing type or severity are logged and skipped
       // without failing the whole read.
       for(Object obj1 : mappingSeverityList)
       {
        if(obj1 != null)
        {
          String type = null;
          String severity = null;
          String gcpPolicysName = null;
          
          JSONObject severityObj = (JSONObject) obj1;

          if(severityObj.get("type") != null)
            type = (String)severityObj.get("type");
          
          if(severityObj.get("severity") != null)
            severity = (String)severityObj.get("severity");
          
          if(severityObj.get("Policy_Name") != null)
            gcpPolicysName = (String)severityObj.get("Policy_Name");
          
          if((type == null) ||(severity == null))
          {
            cmonLog.errorLog(className, "readAndSetAlertConfigProp", "", "", "Type or serverity is not defined in = " + mappingSeverityList);
            continue;
          }
          
          // The check ignores case, and the value is stored as written, so "critical" stays
          // lowercase; any other value, such as "High", becomes "Normal".
          if(!severity.equalsIgnoreCase("Critical") && !severity.equalsIgnoreCase("Major")  && !severity.equalsIgnoreCase("Minor") && !severity.equalsIgnoreCase("Normal"))
          {
            cmonLog.errorLog(className, "readAndSetAlertConfigProp", "", "", "Invalid Severty(" + severity + ") for type = " + type + ", so making as Normal" );
            severity = "Normal";
          }
          
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Setting type and Severty in  = " + type + " and " + severity);

          gcpAlertConfigProp.updateSeverityWithType(type, severity);

          if(gcpPolicysName == null)
          {
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "policy name is not filled for type = " + type + "Severty = " + severity + ", so making Global Param policy name = " + gcpAlertConfigProp.getPolicyName());

            // The fallback is itself null when Global_Params has no Policy_Name.
            gcpPolicysName = gcpAlertConfigProp.getPolicyName();
          }

          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Setting Severty and policy Name in  = " + severity + " and " + gcpPolicysName);


          // Policy names are stored against the severity, not the type, so two types mapped to the
          // same severity both pass a policy name for that one severity.
          gcpAlertConfigProp.updateGlobalPolicyNameMap(severity, gcpPolicysName);

        }  
       }
       if(cmonLog.debugLevel >= CmonLog.INFO)
         cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Mapping Global Severity  object = " + mappingSeverityList);
     }
     
     
     if(global_Params.get("Alert_Debug_Level") != null)
     {
       String alertDebugLevel = (String)global_Params.get("Alert_Debug_Level");
       if(cmonLog.debugLevel >= CmonLog.INFO)
         cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "alertDebugLevel = " + alertDebugLevel);
       
       try
       {
         // Byte.parseByte only accepts -128 to 127; "200" or "abc" throws, is logged, and the
         // debug level is left unset for this read.
         byte alertDebug = Byte.parseByte(alertDebugLevel);
         gcpAlertConfigProp.setDebugLevel(alertDebug);
       }
       catch(Exception ex)
       {
         cmonLog.stackTraceLog(className, "readAndSetAlertConfigProp", "", "", "Caught exception in parsing debuglevel" , ex);
       }
     }
     
     if(global_Params.get("Rule_Name") != null)
     {
       String alertRuleName = (String)global_Params.get("Rule_Name");
       if(cmonLog.debugLevel >= CmonLog.INFO)
         cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Alert Rule Name = " + alertRuleName);
       
       gcpAlertConfigProp.setRuleName(alertRuleName);
     }
     
     if(global_Params.get("TestRun_Number") != null)
     {
       String trNumber = (String)global_Params.get("TestRun_Number");
       if(cmonLog.debugLevel >= CmonLog.INFO)
       cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Alert Policy Name = " + trNumber);
       
       gcpAlertConfigProp.setTrNumber(trNumber);
     }
     
      /*[
      {
              "ProgressInterval":"60",
              "Regions": ["..."],
              "Source":
              [
                      {"ProjectName":"...",
                              "Kind":"Event",
                              "Reason":"FailedScheduling",
                              "Message_Prefix":"0/2 nodes are available",
                              "Severity":"Critical"
                      }
              ]
      }
]*/
     if(jsonObject.get("Specified_Alert") != null)
     {
       JSONArray specifiedAlertList = (JSONArray) jsonObject.get("Specified_Alert");
       Iterator<JSONObject> iterator = specifiedAlertList.iterator(); 
       while (iterator.hasNext()) 
       {
         JSONObject specificAlert = iterator.next();
         // ProgressInterval and disable are read as JSON strings; an unquoted number or boolean
         // fails the cast and aborts the whole read.
         String pInterval = (String)specificAlert.get("ProgressInterval");
         String disableStatus = (String)specificAlert.get("disable");
         // Regions is required: if it is missing, regionJSONArray is null, iterator() throws, and
         // the read returns false.
         JSONArray regionJSONArray =  (JSONArray) specificAlert.get("Regions");
         Iterator<String> regionIterator = regionJSONArray.iterator();
         ArrayList<String> regions = new ArrayList<String>();
         
         while (regionIterator.hasNext())
	 {
	    String region = regionIterator.next();
            regions.add(region);
         }
         
         GCPMasterAPIAlertProp gcpMasterAPIAlertProp = new GCPMasterAPIAlertProp();
       
         if(disableStatus != null)
         {
           // Boolean.parseBoolean gives true only for "true" in any case, so "yes" or "1" leaves
           // the entry enabled.
           boolean disableSstatus = Boolean.parseBoolean(String.valueOf(disableStatus)); 
           if(cmonLog.debugLevel >= CmonLog.INFO)
             cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Disable Status for Master API for specific alert = " + disableSstatus);

           gcpMasterAPIAlertProp.setDisable(disableSstatus);
         }
         else
           gcpMasterAPIAlertProp.setDisable(false);
         
         if(pInterval != null)
         {
           try
           {
            long progressInterval = Long.parseLong(String.valueOf(pInterval));
            // The config gives seconds, and the value is stored in milliseconds: "60" becomes
            // 60000.
            progressInterval = progressInterval * 1000;

            gcpMasterAPIAlertProp.setPrgsInterval(progressInterval);
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Progress Interval = " + progressInterval);
            
           }
           catch(Exception ex)
           {
             // On a bad value setPrgsInterval is not called, so the entry keeps whatever interval
             // GCPMasterAPIAlertProp starts with.
             cmonLog.stackTraceLog(className, "readAndSetAlertConfigProp", "", "", "Caught exception in parsing in progress interval" , ex);
           }
         }
         else
           if(cmonLog.debugLevel >= CmonLog.INFO)
             cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Progress Interval is not defined.");

         gcpMasterAPIAlertProp.setRegion(regions);
         
         // Source is required in the same way as Regions; a missing array aborts the whole read.
         JSONArray sourceList = (JSONArray) specificAlert.get("Source");
         Iterator<JSONObject> itera = sourceList.iterator(); 
          
         while (itera.hasNext()) 
         {
           GCPSpecifiedAlertProp gcpSpecifiedAlertProp = new GCPSpecifiedAlertProp();
           JSONObject obj1 = itera.next();
         
          String projectName = (String)obj1.get("ProjectName");
          String kind = (String)obj1.get("Kind");
          String reason = (String)obj1.get("Reason");

           // ProjectName, Kind and Reason are required; Message_Prefix may be null and is stored
           // as null.
           if((kind == null) || (reason == null) || (projectName == null))
           {
             cmonLog.errorLog(className, "readAndSetAlertConfigProp", "", "", "Kind or reason or url is not defind. ingoring ..");
             continue;
           }
           String messagePrefix = (String)obj1.get("Message_Prefix");
           String severty = (String)obj1.get("Severity");
           
           gcpSpecifiedAlertProp.setProjectName(projectName);
           gcpSpecifiedAlertProp.setKind(kind);
           gcpSpecifiedAlertProp.setReason(reason);
           gcpSpecifiedAlertProp.setPrefix(messagePrefix);
           
           // A missing Severity becomes "undefined"; unlike the global mapping, values here are
           // not checked against the four known severities.
           if(severty == null)
             gcpSpecifiedAlertProp.setSeverity("undefined");
           else
             gcpSpecifiedAlertProp.setSeverity(severty);

           if(cmonLog.debugLevel >= CmonLog.INFO)
             cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Config properties for specific alert = " + gcpSpecifiedAlertProp);
           
           gcpMasterAPIAlertProp.addAlertAPIProp(gcpSpecifiedAlertProp);
         }
         
         // The entry is added even if every Source item was skipped, so a poller may start with no
         // alert props.
         gcpAlertConfigProp.addGCPMasterPropList(gcpMasterAPIAlertProp);
       }
     }
     else
     {
       if(cmonLog.debugLevel >= CmonLog.INFO)
         cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Specific Alert Property is not configured. Specific Alert property is not mandate to be defind");
     }
     
     return true;
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "readAndSetAlertConfigProp", "", "", "Caught exception in reading or parsing gcp alert config file", ex);
      return false;
    }
  }
    
  /**
   * Returns false only if the sleep throws, such as on interruption; every caller treats false as
   * a signal to end run. Log lines are tagged with "run" because this is only called from there.
   */
  private boolean waitingToCheck()
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "run", "", "", "Monitor Kubernetes Alert Config, Kubernetes Event Capture Manager is sleeping for  " + ((double)alertConfigCheckInterval)/1000 + " seconds.");

      Thread.sleep(alertConfigCheckInterval);
      return true;
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "run", "", "", "Caught exception in waiting to check alert config file", ex);
      return false;
    }
    
  }
  /**
   * Ends at once on a null path. Otherwise it keeps running until the config file is missing at
   * the top of a pass, a sleep fails, or an exception escapes to the catch below.
   */
  public void run()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "run", "", "", "method called. GcP Alert Config file = " + gcpAlertConfigPath);
    
    if(gcpAlertConfigPath == null)
    {
      cmonLog.errorLog(className, "run", "", "", "GCP Alert Config file path is null. GCP Event Capture thread is stopped");
      return;
    }
  
    try
    {
      
    while(true)
    {
      // Checked on every outer pass; after the file is deleted, isAlertConfigModified returns
      // true, all pollers are stopped, and this check then ends the thread.
      if(new File(gcpAlertConfigPath).exists())
      {
        if(readAndSetAlertConfigProp())
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "run", "", "", "Complited reading Config file.");
          
          // Runs one check cycle per alertConfigCheckInterval until the config changes, and reuses
          // the configuration loaded above.
          while(true)
          {
            Iterator<GCPMasterAPIAlertProp> iterator = gcpAlertConfigProp.getMasterApIPropList().iterator();
            
            while(iterator.hasNext())
            {
              GCPMasterAPIAlertProp gcpMasterAPIAlertProp = iterator.next();
              
              // Starts a poller only for an enabled entry that has no running poller in the map.
              if((!gcpMasterAPIAlertProp.isDisable()) && gcpEventPollerThreadMap.get(gcpMasterAPIAlertProp) == null)
              {
                if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "run", "", "", "Starting thread to capture specific alert from kubernetes API..." + gcpMasterAPIAlertProp);

                // The poller is given the global settings as they stand now; changes to them reach
                // pollers only after a reload stops and restarts them.
                GcpEventPoller masterAPIThread = new GcpEventPoller(cmonLog, cmonUtils, cmonTraceLog,gcpAlertConfigProp.getDebugLevel(),gcpMasterAPIAlertProp,gcpAlertConfigProp.getAlertRestEndPointURL(), gcpAlertConfigProp.getPolicyName(),gcpAlertConfigProp.getTrNumber(),gcpAlertConfigProp.getRuleName(),gcpAlertConfigProp.getGlobalPolicyNameMap(),gcpAlertConfigProp.getGcpTokenPath());
                // The thread name includes the entry's toString so each poller can be told apart
                // in thread dumps and logs.
                Thread mthrd = new Thread(masterAPIThread,"GCPEventPoller " + gcpMasterAPIAlertProp);
                mthrd.start();

                gcpEventPollerThreadMap.put(gcpMasterAPIAlertProp, masterAPIThread);

              }
              else
              {
                // Disabled entries that were never started have no map entry and need no action.
                if(gcpEventPollerThreadMap.get(gcpMasterAPIAlertProp) == null)
                  continue;

                GcpEventPoller masterAPIThread = gcpEventPollerThreadMap.get(gcpMasterAPIAlertProp);
                if(gcpMasterAPIAlertProp.isDisable())
                {
                  if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "run", "", "", "Master Prop (" + gcpMasterAPIAlertProp + ") is disabled, so stopping running master ip thread.. ");

                  // Only sets a flag; the poller thread is expected to notice it and exit on its
                  // own.
                  masterAPIThread.setThreadToStop(true);
                }
                // A poller found stopped, whether it set the flag itself or was flagged above, is
                // removed; if its entry is still enabled, the next cycle, about
                // alertConfigCheckInterval later, starts a fresh one.
                if(masterAPIThread.isThreadToStop())
                {
                  gcpEventPollerThreadMap.remove(gcpMasterAPIAlertProp);
                  
                  if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "run", "", "", "For GCP Master  [" + gcpMasterAPIAlertProp +"] is stopped. Removed from map, it will try again after =  " + alertConfigCheckInterval + " ms.");
                }
              }
            }

            if(!waitingToCheck())
            {
              return;
            }

            // Checked after the sleep, so a config edit is picked up within one interval.
            if(isAlertConfigModified())
            {
              // Every poller is flagged and the map is emptied before the break, so the reread
              // starts a new poller for each enabled entry.
              stopAllEventPoller();
              break;
            }
          }
        }
        else
        {
          //if there is error in reading prop file... wait , so that config change can set
          if(!waitingToCheck())
          {
            return;
          }
        }
      }
      else
      {
        cmonLog.errorLog(className, "run", "", "", "GCP Alert Config file does not exist, so exiting GCP Event Capture thread...");
        // A missing file ends the thread for good; it is not retried.
        break;
      }
    }
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "run", "", "", "caught exception in running kubernetes event capture manager", ex);
    }
  }
  
  /**
   * Flags each poller to stop without waiting for its thread to end, so old and new pollers may
   * briefly overlap after a reload. iterator.remove drops each entry while the loop walks the map,
   * so no ConcurrentModificationException is thrown.
   */
  private void stopAllEventPoller()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "stopAllEventPoller", "", "", "method called. Current Even Poller = " + gcpEventPollerThreadMap);
    
    try
    {
      Iterator<GCPMasterAPIAlertProp> iterator = gcpEventPollerThreadMap.keySet().iterator();
      while(iterator.hasNext())
      {
        GCPMasterAPIAlertProp gp = iterator.next();
        gcpEventPollerThreadMap.get(gp).setThreadToStop(true);
        iterator.remove();

         if(cmonLog.debugLevel >= CmonLog.INFO)
           cmonLog.debugLog(className, "stopAllEventPoller", "", "", "Stopping Event Poller  " + gp);
      }
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "stopAllEventPoller", "", "", "Caught exception in stopping event poller. Current Even Poller = " + gcpEventPollerThreadMap , ex);
    }
  }
  
  /**
   * A deleted file counts as modified, so run stops all pollers and then exits at its existence
   * check.
   */
  private boolean isAlertConfigModified()
  {
    File file = new File(gcpAlertConfigPath);
    
    if(!file.exists())
    {
      return true;
    }
    // Example: a read started at time 1000 sets lastModifiedTime to 1000; a save that stamps the
    // file 1500 returns true, while a stamp of 900 returns false.
    if(file.lastModified() > lastModifiedTime)
    {
      return true;
    }
    return false;
  }
  
}
