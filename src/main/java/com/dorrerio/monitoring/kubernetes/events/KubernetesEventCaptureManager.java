/*
 * Runs a background thread that reads a JSON alert config, starts one event-poller thread per
 * enabled master entry and one API poller per enabled specified-alert entry, and keeps them in
 * step with the file. The outer loop in run() parses the file through readAndSetAlertConfigProp()
 * into the shared alertConfigProp and retries every interval while parsing fails. The inner loop
 * reconciles the two poller maps each pass, sleeps, and then compares the file's modification time
 * with the time of the last read. A changed or deleted file stops every poller and sends control
 * back to a fresh read.
 */
package com.dorrerio.monitoring.kubernetes.events;

import com.dorrerio.monitoring.agent.MonParameters;
import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Runs as its own thread, and run() owns every field below. No field is guarded for access from
 * other threads, so config reads and poller bookkeeping happen only on the thread running run().
 */
public class KubernetesEventCaptureManager extends Thread {
  private static String className = "KubernetesEventCaptureManager";
  /**
   * Absolute or relative path of the JSON alert config. run() stops at once when it is null and
   * stops for good when the file does not exist.
   */
  private String kubernetesAlertConfigPath = "";
  private CmonLog cmonLog = null;
  private CmonConfig cmonConfig = null;
  private CmonUtils cmonUtils = null;
  /**
   * Milliseconds slept between reconcile passes and between failed reads, so 60000 gives one pass
   * per minute.
   */
  private long alertConfigCheckInterval = 60000;
  /**
   * Parsed config shared by every poller started from it. It is created on the first read and
   * cleared, not replaced, on each later read.
   */
  private KubernetesAlertConfigProp alertConfigProp = null;
  /**
   * Wall-clock time taken just before the file is opened, not the file's own mtime. Any save made
   * after a read begins therefore makes isAlertConfigModified() return true.
   */
  private long lastModifiedTime = 0;
  private CmonTraceLog cmonTraceLog = null;
  /**
   * Pollers for Global master entries, keyed by the entry that started them. A key is present from
   * start until its poller is seen stopped or stopAllEventPoller() runs, and a present key is what
   * stops a second poller from starting for the same entry.
   */
  private HashMap<KubernetesMasterProp, KubernetesEventPoller> runningPollerThreadMap = new HashMap<KubernetesMasterProp, KubernetesEventPoller>();
  private HashMap<String, String> SATokenMap = new HashMap<String, String>(); // Service account path to its generated token.
  /**
   * Pollers for Specified_Alert entries, kept under the same rules as runningPollerThreadMap.
   */
  private HashMap<KubernetesMasterAPIAlertProp, KubernetesAPIEventPoller> runningNodePollerThreadMap = new HashMap<KubernetesMasterAPIAlertProp, KubernetesAPIEventPoller>();
  
  /**
   * Uses logging objects supplied by the caller. Only the path is stored; nothing is read until
   * run() calls readAndSetAlertConfigProp().
   */
  public KubernetesEventCaptureManager(CmonLog cmonLog, CmonUtils cmonUtils, CmonTraceLog cmonTraceLog, String kubernetesAlertConfigPath)
  {
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.cmonTraceLog = cmonTraceLog;
    this.kubernetesAlertConfigPath = kubernetesAlertConfigPath;
  }

  /**
   * Standalone constructor used by main(). It builds its own logger and utilities writing into the
   * "logs" directory, and looks for kubernetes_alert_config.json under the work path's bin folder.
   */
  public KubernetesEventCaptureManager()
  {
    configureLogsAndParam(null);
    kubernetesAlertConfigPath = CmonConfig.getCmonWorkPath() + "/bin/kubernetes_alert_config.json";
  }

  /**
   * Builds a file-only log setup with separate debug and error log files. All three logging fields
   * must be set before any other method runs, because every method dereferences cmonLog.
   */
  private void configureLogsAndParam(MonParameters param) 
  {
    cmonConfig = new CmonConfig();
    cmonConfig.addConfigParam("logFilePath", "logs");
    cmonConfig.addConfigParam("logDestinationMode","logFile");
    cmonLog = new CmonLog("KubernetesEventCaptureManager_debug.log", "KubernetesEventCaptureManager_error.log", cmonConfig);
    cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
    cmonTraceLog = new CmonTraceLog(cmonConfig);
  }

  /**
   * Parses the whole config into alertConfigProp and returns true only when it is usable. It
   * returns false when Global_Params, Alert_rest_endpoint or TestRun_Number is missing, when a
   * Property entry is null, or when no Property alert survives. Any exception, including a
   * ClassCastException from a numeric value where a JSON string is expected, lands in the outer
   * catch and also returns false. A false result leaves alertConfigProp partly filled, and run()
   * only retries after the interval.
   */
  public boolean readAndSetAlertConfigProp()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "method called. Alert Config File = " + kubernetesAlertConfigPath);

    try
    {
      JSONParser parser = new JSONParser();
      // Recorded before the parse, so a write that lands while the file is being read still counts
      // as a later modification.
      lastModifiedTime = System.currentTimeMillis();

      Object object;
      // try-with-resources closes the reader even when parsing throws. A top-level value that is
      // not an object fails the cast below and returns false.
      try (FileReader fileReader = new FileReader(kubernetesAlertConfigPath))
      {
        object = parser.parse(fileReader);
      }
      JSONObject jsonObject = (JSONObject)object;

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Json Data = " + jsonObject); 

      // Clearing rather than recreating keeps the same object that running pollers got their lists
      // and maps from. Whether those getters handed out copies depends on the property class.
      if(alertConfigProp == null)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Creating Alert Config object"); 
        alertConfigProp = new KubernetesAlertConfigProp();
      }
      else
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Clearling Alert Config object"); 
        alertConfigProp.clear();
      }

      JSONObject globalParams = (JSONObject)jsonObject.get("Global_Params");

      if(globalParams == null)
      {
        cmonLog.errorLog(className, "readAndSetAlertConfigProp", "", "", "Global_Params is not defind in alert config file(" + kubernetesAlertConfigPath + ").");

        return false;
      }
      
      // A missing Global array makes this loop throw, which the outer catch turns into false. Null
      // array items are skipped quietly.
      JSONArray jsonArray = (JSONArray)globalParams.get("Global");
      for(Object obj: jsonArray)
      {
    	if(obj != null)
    	{
    	  JSONObject globalProp = (JSONObject)obj;

    	  if(cmonLog.debugLevel >= CmonLog.INFO)
    	  cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Kubernetes Master IP Prop = " + globalProp);

    	  String masterURL = (String)globalProp.get("Master_URL");
    	  String region = (String)globalProp.get("Region");
    	  String token = (String)globalProp.get("Token");
    	  String disableMasterURL = (String)globalProp.get("disable");
    	  // An absent SA key becomes "" rather than null. run() relies on this when it calls
    	  // equals("") on the service account path.
    	  String saPath = "";
    	  if(globalProp.get("SA") != null )
    	    saPath = (String)globalProp.get("SA");

    	  // Only Master_URL is required. Region and Token may be null, and the entry is skipped
    	  // rather than failing the whole read.
    	  if(masterURL == null)
    	  {
    	    cmonLog.errorLog(className, "readAndSetAlertConfigProp", "", "", "Master Ip or token should be available in alert config file. Ignoring ..");
    	    continue;
    	  }

    	  KubernetesMasterProp kubernetesMasterProp = new KubernetesMasterProp();
    	  kubernetesMasterProp.setMasterURL(masterURL);
    	  kubernetesMasterProp.setRegion(region);
    	  kubernetesMasterProp.setToken(token);
    	  kubernetesMasterProp.setServiceAccountPath(saPath.trim());
    	  // Only the string "true", in any case, disables the entry. Anything else, including a
    	  // missing key, leaves it enabled.
    	  if(disableMasterURL != null  && disableMasterURL.equalsIgnoreCase("true"))
    	  {
    		kubernetesMasterProp.setDisable(true);
    	  }
    	  else
    	  {
    		kubernetesMasterProp.setDisable(false);
    	  }

    	  if(cmonLog.debugLevel >= CmonLog.INFO)
    	    cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Master IP Porpeties = " + kubernetesMasterProp);

    	  alertConfigProp.addKubernetesMasterPropList(kubernetesMasterProp);
    	}
      }

      // Alert_rest_endpoint is checked after the master list is built, so a missing endpoint still
      // fails the read even with valid masters.
      if(globalParams.get("Alert_rest_endpoint") == null)
      {
        cmonLog.errorLog(className, "readAndSetAlertConfigProp", "", "", "Alert Rest End Point is not congiured.");
        return false;
      }

      String alertRestEndPoint = (String)globalParams.get("Alert_rest_endpoint");

      if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Alert Rest End Point URL = " + alertRestEndPoint);
      alertConfigProp.setAlertRestEndPointURL(alertRestEndPoint);

      // Read before Mapping_Global_Severity so that the severity loop below can fall back to this
      // global policy name.
      if(globalParams.get("Policy_Name") != null)
      {
        String policyName = (String)globalParams.get("Policy_Name");
        if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Alert Policy Name = " + policyName);
        alertConfigProp.setPolicyName(policyName);
      }

      if(globalParams.get("Mapping_Global_Severity") != null)
      {
        JSONArray severity = (JSONArray)globalParams.get("Mapping_Global_Severity");
        for(Object obj: severity)
        {
          if(obj != null)
          {
            JSONObject globalSeverity = (JSONObject)obj;
            String type = null;
            String severityValue = null;
            String policyName = null;

            if(globalSeverity.get("type") != null)
              type = (String)globalSeverity.get("type");
            if(globalSeverity.get("severity") != null)
              severityValue = (String)globalSeverity.get("severity");
            if(globalSeverity.get("Policy_Name") != null)
              policyName = (String)globalSeverity.get("Policy_Name");

            // An entry needs both type and severity; missing either skips only that entry.
            // Policy_Name is optional here.
            if(type == null || severityValue == null)
            {
              cmonLog.errorLog(className, "readAndSetAlertConfigProp", "", "", "Type or serverity is not defined in = " + severity);
              continue;
            }

            // Only Critical, Major, Minor and Normal, in any case, are kept. For example, "High"
            // is logged and stored as Normal, while "major" is kept as written.
            if(!severityValue.equalsIgnoreCase("Critical") && !severityValue.equalsIgnoreCase("Major") && !severityValue.equalsIgnoreCase("Minor") && !severityValue.equalsIgnoreCase("Normal"))
            {
              cmonLog.errorLog(className, "readAndSetAlertConfigProp", "", "", "Invalid Severty(" + severityValue + ") for type = " + type + ", so making as Normal");
              severityValue = "Normal";
            }  

            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Setting type and Severty in  = " + type + " and " + severityValue);
            alertConfigProp.updateSeverityWithType(type, severityValue);

            // Falls back to the global Policy_Name read above, or to whatever getPolicyName()
            // returns when none was configured.
            if (policyName == null)
            {
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "","policy name is not filled for type = " + type + "Severty = " + severityValue + ", so making Global Param policy name = " + alertConfigProp.getPolicyName());
              policyName = alertConfigProp.getPolicyName();
            }

            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Setting Severty and policy Name in  = " + severityValue + " and " + policyName);
            alertConfigProp.setGlobalPolicyNameMap(severityValue, policyName);

          }
        }

        if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Mapping Global Severity  object = " + severity);
      }

      // The value must be a JSON string. The cast runs outside the inner try, so a numeric value
      // fails the whole read instead of being logged.
      if(globalParams.get("Alert_Debug_Level") != null)
      {
        String debuglevel = (String)globalParams.get("Alert_Debug_Level");
        if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "alertDebugLevel = " + debuglevel);

        try
        {
          // Byte.parseByte accepts only -128 to 127. For example, "3" sets level 3, while "300" or
          // "debug" is logged and the level is left as this read found it.
          byte debugLevlbyte = Byte.parseByte(debuglevel);
          alertConfigProp.setDebugLevel(debugLevlbyte);
        }
        catch(Exception e)
        {
          cmonLog.stackTraceLog(className, "readAndSetAlertConfigProp", "", "", "Caught exception in parsing debuglevel", e);
        }
      }

      if(globalParams.get("Rule_Name") != null)
      {
        String ruleName = (String)globalParams.get("Rule_Name");
        if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Alert Rule Name = " + ruleName);
        alertConfigProp.setRuleName(ruleName);
      }

      // TestRun_Number is required even though the Property and Specified_Alert sections after it
      // are parsed only when it is present.
      if(globalParams.get("TestRun_Number") == null)
      {
        cmonLog.errorLog(className, "readAndSetAlertConfigProp", "", "", "TestRun number is not configured.");  
        return false;
      }

      String trNumber = (String)globalParams.get("TestRun_Number");
      if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Alert Policy Name = " + trNumber);
      alertConfigProp.setTrNumber(trNumber);

      // The Property section is optional at this point, but the check at the end still requires at
      // least one Property alert.
      if(jsonObject.get("Property") != null)
      {  
        JSONArray properties = (JSONArray)jsonObject.get("Property");
        for(Object obj: properties)
        {
          if(obj != null)
          {
            JSONObject alertProperty = (JSONObject)obj;
            
            Object kind = alertProperty.get("kind");
            Object reason = alertProperty.get("reason");
            Object severity = alertProperty.get("severity");
            Object type = alertProperty.get("type");
            Object Positive_Filter = alertProperty.get("Positive_Filter");
            Object Negative_Filter = alertProperty.get("Negative_Filter");
            Object prefix = alertProperty.get("prefix");
            
            // Kind and reason are required and severity is not. A missing severity becomes
            // "undefined" further down, and the entry is skipped with only an error log.
            if(kind == null || reason == null)
            {
              cmonLog.errorLog(className, "readAndSetAlertConfigProp", "", "", "Kind or reason or serverity is not defind. ingoring ..");  
              continue;
            }

            KubernetesAlertProps kubernetesAlertProp = new KubernetesAlertProps();
            kubernetesAlertProp.setKind((String)kind);
            kubernetesAlertProp.setReason((String)reason);
            
            if(type != null)
            kubernetesAlertProp.setType((String)type);
            else
            kubernetesAlertProp.setType(null);
            // Turns a glob-style filter into a Java regex, and the order of the replacements
            // matters. Dots are escaped first so that the dot inserted for "*" and "+" stays a
            // wildcard. For example, "app.*" becomes "app\." and then "app\..*". Parentheses,
            // angle brackets and square brackets are escaped to match themselves.
            if(Negative_Filter != null)
            {
              String Negative_Filter1 = (String)Negative_Filter;
              Negative_Filter1 = Negative_Filter1.replace(".", "\\.");
              Negative_Filter1 = Negative_Filter1.replace("*", ".*");
              Negative_Filter1 = Negative_Filter1.replace("+", ".+");
              Negative_Filter1 = Negative_Filter1.replace("(", "\\(");
              Negative_Filter1 = Negative_Filter1.replace(")", "\\)");
              Negative_Filter1 = Negative_Filter1.replace("<", "\\<");
              Negative_Filter1 = Negative_Filter1.replace(">", "\\>");
              Negative_Filter1 = Negative_Filter1.replace("[", "\\[");
              Negative_Filter1 = Negative_Filter1.replace("]", "\\]");
              kubernetesAlertProp.setNegative_Filter(Negative_Filter1);
            }
            
            else
            kubernetesAlertProp.setNegative_Filter(null);
            
            // Same glob-to-regex conversion as the negative filter, with the same order of steps.
            if(Positive_Filter != null)
            {
              String Positive_Filter1 = (String)Positive_Filter;
              Positive_Filter1 = Positive_Filter1.replace(".", "\\.");
              Positive_Filter1 = Positive_Filter1.replace("*", ".*");
              Positive_Filter1 = Positive_Filter1.replace("+", ".+");
              Positive_Filter1 = Positive_Filter1.replace("(", "\\(");
              Positive_Filter1 = Positive_Filter1.replace(")", "\\)");
              Positive_Filter1 = Positive_Filter1.replace("<", "\\<");
              Positive_Filter1 = Positive_Filter1.replace(">", "\\>");
              Positive_Filter1 = Positive_Filter1.replace("[", "\\[");
              Positive_Filter1 = Positive_Filter1.replace("]", "\\]");
              kubernetesAlertProp.setPositive_Filter(Positive_Filter1);
            }
            else
            kubernetesAlertProp.setPositive_Filter(null);
            
            // Prefix is set only when present, with no explicit null as the other optional fields
            // get.
            if(prefix != null)
            kubernetesAlertProp.setPrefix((String)prefix);
            
            if(severity == null)
              kubernetesAlertProp.setSeverity("undefined"); // Undefined means unknown severity
            else
              kubernetesAlertProp.setSeverity((String)severity); 

            if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Alert Propertey = " + kubernetesAlertProp);

            alertConfigProp.addAlertProp(kubernetesAlertProp);
          }
          else
          {
            // Unlike the other arrays, a null item here fails the entire read instead of being
            // skipped.
            cmonLog.errorLog(className, "readAndSetAlertConfigProp", "", "", "Properties null in = " + properties);  
            return false;
          }  
        }
      }
      
      // The Specified_Alert section is optional. Each element is cast straight to a JSON object,
      // so a null or non-object element throws and fails the read.
      if(jsonObject.get("Specified_Alert") != null)
      {
      JSONArray specific = (JSONArray)jsonObject.get("Specified_Alert");
   
      for(Iterator iterator = specific.iterator(); iterator.hasNext();){
        JSONObject jsonObject2 = (JSONObject) iterator.next();
        String progressInterval = (String)jsonObject2.get("ProgressInterval");
        String disableSpecificAlert = (String)jsonObject2.get("disable");
        KubernetesMasterAPIAlertProp kubMstAPIAlrtProp = new KubernetesMasterAPIAlertProp();

        String region = (String)jsonObject2.get("Region");
        String token = (String)jsonObject2.get("Token");
        String saPath = "";
        if(jsonObject2.get("SA") != null )
          saPath = (String)jsonObject2.get("SA");
        
        // Boolean.parseBoolean is case-insensitive for "true" and gives false for any other text,
        // matching the Global entries' rule.
        if(disableSpecificAlert != null)
        {
           boolean state = Boolean.parseBoolean(String.valueOf(disableSpecificAlert));
           
           if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Disable Status for Master API for specific alert = " + state);
           
           kubMstAPIAlrtProp.setDisable(state);
        }
        else
        {
          kubMstAPIAlrtProp.setDisable(false);
        }
        // ProgressInterval is given in seconds and stored in milliseconds, so "30" becomes 30000.
        // A non-numeric value is logged and the interval is left unset.
        if(progressInterval != null)
        {
         try {
              long progressInterval2 = Long.parseLong(String.valueOf(progressInterval));
              progressInterval2 = progressInterval2 * 1000;
              kubMstAPIAlrtProp.setPrgsInterval(progressInterval2);
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Progress Interval = " + progressInterval2);
         }catch(Exception e)
          {
             cmonLog.stackTraceLog(className, "readAndSetAlertConfigProp", "", "", "Caught exception in parsing in progress interval", e);
          }
       }
       else
       {
         if(cmonLog.debugLevel >= CmonLog.INFO)
         cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Progress Interval is not defined.");
       }
        kubMstAPIAlrtProp.setRegion(region);
        kubMstAPIAlrtProp.setToken(token);
        // The same "" default as for Global entries keeps the later equals("") check in run() from
        // seeing null.
        kubMstAPIAlrtProp.setServiceAccountPath(saPath.trim());
        // Source is required for every specified alert; without it the iterator call throws and
        // the read returns false.
        JSONArray jsonArray3 = (JSONArray)jsonObject2.get("Source");
        
        for(Iterator iterator2 = jsonArray3.iterator(); iterator2.hasNext();){
          KubernetesAPIAlertProps allProperties = new KubernetesAPIAlertProps();
          JSONObject properties = (JSONObject) iterator2.next();
          
          String url = (String)properties.get("URL");
          
          String kind = (String)properties.get("Kind");
          
          String reason = (String)properties.get("Reason");
          
          // URL, Kind and Reason are required per source. A bad source is skipped, but its parent
          // entry is still added below, even when all of its sources were skipped.
          if(kind == null || reason == null || url == null )
          {
            cmonLog.errorLog(className, "readAndSetAlertConfigProp", "", "", "Kind or reason or url is not defind. ingoring ..");
            continue;
          }
          String prefix = (String)properties.get("Message_Prefix");
          String severity = (String)properties.get("Severity");
          String serverityLessthan = (String)properties.get("Severity_Less_Than");
          Object prescaledCount = properties.get("Prescaled_Count");
          
          // isLive and Prescaled_Count are read as Object and passed through String.valueOf, so
          // both JSON strings and raw JSON literals are accepted.
          Object isLivetemp = properties.get("isLive");
          
          allProperties.setUrl(url);
          allProperties.setKind(kind);
          allProperties.setReason(reason);
          allProperties.setPrefix(prefix);
          if(isLivetemp != null)
          allProperties.setAlive(Boolean.parseBoolean(String.valueOf(isLivetemp)));
          
          if(severity == null)
            allProperties.setSeverity("undefined"); // Undefined means unknown severity
          else
            allProperties.setSeverity(severity);
          
          allProperties.setServerityLessthan(serverityLessthan);
          
          // A count that does not parse as an int, such as "ten" or a value beyond
          // Integer.MAX_VALUE, is stored as 0 and logged.
          if(prescaledCount != null)
          {
           try
            {
             allProperties.setPreScaledCount(Integer.parseInt(String.valueOf(prescaledCount)));
            } 
           catch(Exception e)
           {
             allProperties.setPreScaledCount(0);
             cmonLog.stackTraceLog(className, "readAndSetAlertConfigProp", "", "", "Caught exception in parsing pre scaled count = " + prescaledCount, e);
           } 
          
          }

          if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Config properties for specific alert = " + allProperties);  

          kubMstAPIAlrtProp.addAlertAPIProp(allProperties);  
        }
         alertConfigProp.addKubernetesNodeMasterPropList(kubMstAPIAlrtProp);
      }
      }
      else 
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "readAndSetAlertConfigProp", "", "", "Specific Alert Property is not configured. Specific Alert property is not mandate to be defind");  
      }
      // At least one Property alert is required. A file with only Specified_Alert entries fails
      // here even though its entries were already added.
      if( alertConfigProp.getAlertPropList().size() < 1)
      {
        cmonLog.errorLog(className, "readAndSetAlertConfigProp", "", "", "Alert Property is not configured. Alert one property should be defind");  
        return false;
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "readAndSetAlertConfigProp", "", "", "Caught exception in reading or parsing alert config file", e);
      return false;
    }
    return true;
  }
  
  /**
   * Exchanges the service account file at saPath for an access token through GCPTokenGenerator,
   * which fills tokenDto. On any failure, or when the token comes back null or empty, it logs an
   * error and returns "" rather than null. Callers therefore always get a non-null string.
   */
  private String getSAToken(String saPath){
    TokenDto tokenDto = new TokenDto();
    String token = "";
    
    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
       cmonLog.debugLog(className, "getSAToken", "", "", "Generating Access Token For = " + saPath);

      GCPTokenGenerator.getToken(saPath, false, tokenDto);  
      
    }catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getSAToken", "", "", "Exception in generating Token ",e);
      // Nulls the token so that a partly filled tokenDto after an exception is treated as a
      // failure by the check below.
      tokenDto.setGcpToken(null);
    }
    
    if(tokenDto.getGcpToken() == null || tokenDto.getGcpToken().equalsIgnoreCase(""))
    {
     cmonLog.errorLog(className, "getSAToken", "", "", "Error in getting Token from file = " + saPath);
    }
    else
    {
      token = tokenDto.getGcpToken();
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getSAToken", "", "", "Generated token for = " + saPath);
     }
    
    return token;
  }
  
  /**
   * Sleeps one check interval. It returns false only when the sleep throws, such as on thread
   * interruption, and every caller then ends run(), so interrupting this thread is how it stops
   * from outside.
   */
  private boolean waitingToCheck()
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "run", "", "", "Monitor Kubernetes Alert Config, Kubernetes Event Capture Manager is sleeping for  " + (alertConfigCheckInterval/ 1000.0) + " seconds.");
      Thread.sleep(alertConfigCheckInterval);
    }
    catch(Exception e_)
    {
      cmonLog.stackTraceLog(className, "run", "", "", "Caught exception in waiting to check alert config file", e_);
      return false;
    }
    return true;
  }

  /**
   * Keeps config and pollers in step until the config file disappears, the sleep is interrupted or
   * an unexpected exception escapes. On each of those it returns without stopping pollers that are
   * already running, except that the deleted-file case stops them first through
   * isAlertConfigModified().
   */
  @Override
  public void run() 
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
    cmonLog.debugLog(className, "run", "", "", "method called. Config file = " + kubernetesAlertConfigPath);  

    if(kubernetesAlertConfigPath == null)
    {
      cmonLog.errorLog(className, "run", "", "", "Kubernetes Alert Config file path is null. Kubernetes Event Capture thread is stopped");  
      return;
    }


    try
    { 
      while(true)
      {
        // Checked at the top of every outer pass. After a modification stops all pollers and
        // breaks out, a deleted file ends the thread here.
        if(!new File(kubernetesAlertConfigPath).exists())
        {
          cmonLog.errorLog(className, "run", "", "", "Kubernetes Alert Config file does not exist, so exiting kubernetes Event Capture thread...");  

          return;
        }   

        // A bad config is retried every interval for as long as the file exists. No pollers run
        // meanwhile, because the maps were emptied before the re-read.
        if(!readAndSetAlertConfigProp())
        {
          if(waitingToCheck() == false)
          {
            return;
          }
          continue;
        } 
        else
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
             cmonLog.debugLog(className, "run", "", "", "Complited reading Config file.");

          // One reconcile pass per interval, using the config parsed above, until the file
          // changes.
          while(true)
          {
            // Tokens are cached only within one pass. Entries sharing a service account file reuse
            // one token, and a failed generation caches "" as well, so later entries in that pass
            // also get "". The next pass generates fresh tokens for any poller it starts.
            SATokenMap.clear();
            for(KubernetesMasterProp kubernetesMasterProp : alertConfigProp.getKubernetesMasterPropList())
            {
              // Starts a poller only for an enabled entry with no live map entry. Finding an
              // existing key relies on the equality rules of KubernetesMasterProp.
              if(kubernetesMasterProp.isDisable() == false && !runningPollerThreadMap.containsKey(kubernetesMasterProp))
              {
                String Token = kubernetesMasterProp.getToken();                
                // A non-empty service account path replaces the Token from the config. For
                // example, an entry with both Token "abc" and an SA file uses the generated token,
                // or "" when generation fails.
                if(!kubernetesMasterProp.getServiceAccountPath().equals(""))
                {
                  if(SATokenMap.get(kubernetesMasterProp.getServiceAccountPath()) != null)
                  Token = SATokenMap.get(kubernetesMasterProp.getServiceAccountPath());
                  else
                  {
                    Token = getSAToken(kubernetesMasterProp.getServiceAccountPath());
                    SATokenMap.put(kubernetesMasterProp.getServiceAccountPath(), Token);
                  }
                }
                // Each poller gets the config's shared lists and maps together with the chosen
                // token. It is started on a new named thread that this class never joins.
                KubernetesEventPoller kubernetesEventPoller = new KubernetesEventPoller(cmonLog, cmonUtils, cmonTraceLog, alertConfigProp.getDebugLevel(), alertConfigProp.getAlertPropList(), kubernetesMasterProp, alertConfigProp.getAlertRestEndPointURL(), alertConfigProp.getPolicyName(), alertConfigProp.getTrNumber(), alertConfigProp.getGlobalSeverityMap(), alertConfigProp.getGlobalPolicyNameMap(), alertConfigProp.getRuleName(), Token);
                (new Thread(kubernetesEventPoller, "KubernetesEventPoller " + kubernetesMasterProp)).start();
                runningPollerThreadMap.put(kubernetesMasterProp, kubernetesEventPoller);
              }
              else 
              if(runningPollerThreadMap.get(kubernetesMasterProp) != null)
              {
                // Reached when the entry is disabled or already running. It only acts when a
                // poller for the entry exists in the map.
                KubernetesEventPoller kubernetesEventPoller  = runningPollerThreadMap.get(kubernetesMasterProp);
                
                if(kubernetesMasterProp.isDisable() == true)
                {
                  if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "run", "", "", "Master Prop (" + kubernetesMasterProp +") is disabled, so stopping running master ip thread.. ");  
                  // Sets the stop flag on the poller, so the check just below removes it from the
                  // map in this same pass.
                  kubernetesEventPoller.setThreadToStop(true);
                }  
                
                // A poller that raised its own stop flag is dropped here. If the entry is still
                // enabled, the next pass, one interval later, starts a new poller for it.
                if(kubernetesEventPoller.isThreadToStop())
                {
                  runningPollerThreadMap.remove(kubernetesMasterProp);
                  if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "run", "", "", "For Kubernetes Master URL [" + kubernetesMasterProp + "] is stopped. Removed from map, it will try again after =  " + alertConfigCheckInterval + " ms.");  
                }
              }
              
            }

            //For each configured specific alert, poll the Kubernetes API i.e Kubernetes API Event Poller
            for(KubernetesMasterAPIAlertProp kubernetesMasterAPIAlertProp : alertConfigProp.getKubernetesNodeMasterPropList())
            {
              // The same start, stop and remove rules as the master loop, for specified alerts.
              // These pollers also get the full master list and the global policy name map.
              if(kubernetesMasterAPIAlertProp.isDisable() == false && runningNodePollerThreadMap.get(kubernetesMasterAPIAlertProp) == null)
              {
                String Token = kubernetesMasterAPIAlertProp.getToken();                
                if(!kubernetesMasterAPIAlertProp.getServiceAccountPath().equals(""))
                {
                  if(SATokenMap.get(kubernetesMasterAPIAlertProp.getServiceAccountPath()) == null)
                   {
                     Token = getSAToken(kubernetesMasterAPIAlertProp.getServiceAccountPath());
                     SATokenMap.put(kubernetesMasterAPIAlertProp.getServiceAccountPath(), Token);
                   }
                  else
                  Token = SATokenMap.get(kubernetesMasterAPIAlertProp.getServiceAccountPath());
                 }
                if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "run", "", "", "Starting thread to capture specific alert from kubernetes API..." + kubernetesMasterAPIAlertProp);
                // The thread name reuses the "KubernetesEventPoller" prefix, so thread names alone
                // do not tell the two kinds of poller apart.
                KubernetesAPIEventPoller kubernetesAPIEventPoller = new KubernetesAPIEventPoller(cmonLog, cmonUtils, cmonTraceLog, alertConfigProp.getDebugLevel(), kubernetesMasterAPIAlertProp, alertConfigProp.getAlertRestEndPointURL(), alertConfigProp.getPolicyName(), alertConfigProp.getTrNumber(), alertConfigProp.getRuleName(), alertConfigProp.getKubernetesMasterPropList(), alertConfigProp.getGlobalPolicyNameMap(), Token);
                (new Thread(kubernetesAPIEventPoller, "KubernetesEventPoller " + kubernetesMasterAPIAlertProp)).start();
                runningNodePollerThreadMap.put(kubernetesMasterAPIAlertProp, kubernetesAPIEventPoller);
              }
              else 
              if(runningNodePollerThreadMap.get(kubernetesMasterAPIAlertProp) != null)
              {
                KubernetesAPIEventPoller kubernetesAPIEventPoller  = runningNodePollerThreadMap.get(kubernetesMasterAPIAlertProp);
                if(kubernetesMasterAPIAlertProp.isDisable() == true)
                {
                  if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "run", "", "", "Node Master Prop (" + kubernetesMasterAPIAlertProp +") is disabled, so stopping running master ip thread.. ");  
                  kubernetesAPIEventPoller.setThreadToStop(true);
                }  

                if(kubernetesAPIEventPoller.isThreadToStop())
                {
                  runningNodePollerThreadMap.remove(kubernetesMasterAPIAlertProp);
                  if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "run", "", "", "For Kubernetes Master URL [" + kubernetesMasterAPIAlertProp + "] is stopped. Removed from map, it will try again after =  " + alertConfigCheckInterval + " ms.");  
                }
              }
            }

            // The sleep sits between reconciling and the modification check, so a change is picked
            // up within about one interval after the pass.
            if(waitingToCheck() == false)
            {
              return;
            }

            // An unchanged file loops back to reconcile with the same parsed config. A changed or
            // deleted file stops every poller before the break, so the re-read starts from empty
            // maps.
            if(!isAlertConfigModified())          
              continue;
            else
            {
              stopAllEventPoller();
              break; // Will come out from inner while loop and re-read the file
            }
          }
        }
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "run", "", "", "caught exception in running kubernetes event capture manager", e);  
      return;
    }
  }

  /**
   * Raises the stop flag on every poller in both maps and empties the maps. It does not wait for
   * the poller threads to end, so old and new pollers can briefly overlap after a re-read.
   */
  private void stopAllEventPoller()
  {  
    if(cmonLog.debugLevel >= CmonLog.INFO)
    cmonLog.debugLog(className, "stopAllEventPoller", "", "", "method called. Current Even Poller = " + runningPollerThreadMap);  
    try
    {
      for (Iterator iterator = runningPollerThreadMap.keySet().iterator(); iterator.hasNext();) 
      {
        KubernetesMasterProp kubernetesMasterProp = (KubernetesMasterProp)iterator.next();
        this.runningPollerThreadMap.get(kubernetesMasterProp).setThreadToStop(true);
        // Removing through the iterator avoids the ConcurrentModificationException that
        // map.remove() would cause during this loop.
        iterator.remove();
        if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "stopAllEventPoller", "", "", "Stopping Event Poller  " + kubernetesMasterProp);
      }
      
      for (Iterator iterator1 = runningNodePollerThreadMap.keySet().iterator(); iterator1.hasNext();) 
      {
        KubernetesMasterAPIAlertProp kubernetesMasterAPIprop = (KubernetesMasterAPIAlertProp)iterator1.next();
        this.runningNodePollerThreadMap.get(kubernetesMasterAPIprop).setThreadToStop(true);
        iterator1.remove();
        if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "stopAllEventPoller", "", "", "Stopping Event Poller  " + kubernetesMasterAPIprop);
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "stopAllEventPoller", "", "", "Caught exception in stopping event poller. Current Even Poller = " + runningPollerThreadMap, e);  
    } 
  }

  /**
   * Reports whether the config should be re-read, and run() stops all pollers whenever it returns
   * true.
   */
  private boolean isAlertConfigModified()
  {
    File alertConfigFile = new File(kubernetesAlertConfigPath);
    if(alertConfigFile.exists() == false)
    {
      //A deleted file counts as modified, so all running pollers get stopped.
      return true;
    }  

    // Compares the file's mtime with the time the last read began. For example, a read started at
    // T and a save at T+5s gives an mtime greater than T, so this returns true.
    long lastModifiedTimeOfFile = alertConfigFile.lastModified();
    if(lastModifiedTimeOfFile > lastModifiedTime)
    {
      return true;
    }

    return false;
  }

  /**
   * Runs the manager on the calling thread with the default config path.
   */
  public static void main(String[] arg)
  {
    KubernetesEventCaptureManager k = new KubernetesEventCaptureManager();
    // Calling run() directly instead of start() blocks main until run() returns.
    k.run();
  }
}
