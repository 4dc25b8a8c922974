/*
 * Reads a JSON health-check configuration file and turns it into per-tier lists of PING, HTTP and
 * SOCKET check settings. parseMonitorConfigJson first updates the shared global check objects in
 * globalConfigPropMap from the top-level "prop" object. It then walks the "cfg" array and builds
 * one TierConfiguration per active tier, either from the tier's own server entries or, for pattern
 * tiers, from server lists returned by TopologyFileParser. Results are kept in tierConfigPropMap
 * and healthChkMap, which callers read through the getters. isConfigurationFileModified compares
 * the file's "appliedChanges" stamp with the time of the last parse, so a caller can decide when
 * to parse again.
 */
package com.dorrerio.monitoring.server_health;

import java.io.File;
import java.io.FileReader;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Status is reported as small byte codes instead of exceptions. In parseMonitorConfigJson and
 * isConfigurationFileModified, 1 means success or a change, 0 a missing file or an escaped error,
 * and -1 a directory path or unusable content. isConfigurationFileModified and isTologyModified
 * return -2 when there is nothing to act on.
 */
public class ServerHealthCHKConfigParser implements IHealthCheckConstants, ServerHealthConfigurationConstants {
  
  private CmonLog cmonLog;
  private String className = "ServerHealthCHKConfigParser";
  /**
   * Holds one entry under each of the keys "HTTP", "SOCKET" and "PING". Within this class it is
   * written only by initGlobalProps. The global-property parsers change those objects through
   * setters, and server entries are later built from them.
   */
  private HashMap<String, IConfiguration> globalConfigPropMap = new HashMap<String, IConfiguration>();
  /**
   * Maps a tier name to its configuration. It is cleared on each parse that gets past the path
   * check and then refilled, so a later tier with the same name replaces an earlier one.
   */
  private HashMap<String, TierConfiguration> tierConfigPropMap = new HashMap<String, TierConfiguration>();
  private String configFilePath = null;
  /**
   * Starts at -1, so the first modification check treats any readable stamp, even 0, as newer.
   * parseMonitorConfigJson sets it to the wall-clock time of a parse, and
   * isConfigurationFileModified sets it to the stamp it has just accepted.
   */
  private long lastConfigFileModificationTime = -1;
  /**
   * Upper-cased health-check types found during the latest parse, each mapped to true. It is
   * cleared at the start of every parse.
   */
  private HashMap<String, Boolean> healthChkMap = new HashMap<String, Boolean>();
  private TopologyFileParser topologyFileParser = null;
  private String maintenanceURL = null;
  /**
   * Last config-file size recorded by isConfigurationFileModified. It is only logged and never
   * affects that method's result.
   */
  private long previousFileSize = 0;
  /**
   * Default poll interval, used for any server whose "prop" has no usable "interval".
   */
  private long interval;
  /**
   * Holds the last non-null "mUrl" read from the global "prop". Nothing resets it, so a value from
   * an earlier parse stays if a later file leaves the key out.
   */
  public String getMaintenanceURL() {
    return maintenanceURL;
  }


  public ServerHealthCHKConfigParser(CmonLog cmonLog, String configFilePath, TopologyFileParser topologyFileParser, long interval) {
    this.cmonLog = cmonLog;
    this.configFilePath = configFilePath;
    this.topologyFileParser = topologyFileParser;
    this.interval = interval;
    // The global defaults are installed before any parse, so the global parsers and the server
    // builders always find their objects in the map and can cast them without null checks.
    initGlobalProps();
  } 
  
  /**
   * Method to initilize default global property.
   * 
   */
  private void initGlobalProps() {
    
    //Init HTTP global property 
    globalConfigPropMap.put("HTTP", new HTTPConfiguration());
    
    //Init socket default property
    globalConfigPropMap.put("SOCKET", new SocketConfiguration());
    
    //Init ping default properties
    globalConfigPropMap.put("PING", new PingConfiguration());
  }

  /**
   * Method to check JSON String value null or empty
   * @param jsonStrValue
   * @return
   */
  private boolean checkNullAndEmpty(String jsonStrValue) {
    // Returns true only for a string that is present, non-empty and neither "NA" nor "-1". Callers
    // read true as "use this value". For example, "-1" gives false, while "-10" gives true.
    if(jsonStrValue == null || jsonStrValue.equals("") || jsonStrValue.equals("NA") || jsonStrValue.equals("-1")){
      return false;
    } else {
      return true;
    }
  }

  /**
   * Method is use to validate configuration file path.
   * 
   * @param file
   * @return
   */
  private byte validateConfigFilePath(File file){
    
   // Returns 0 when the path does not exist, -1 when it names a directory, and 1 otherwise.
   // Readability is not checked, so a result of 1 can still be followed by a read failure.
   if(cmonLog.debugLevel >= CmonLog.INFO) { 
      cmonLog.debugLog(className, "validateConfigFilePath", "", "", "method called. Confif File Path = " + configFilePath);
    }
   
   if(!file.exists()){
     cmonLog.errorLog(className, "validateConfigFilePath", "", "", "Config file("+configFilePath + ") get deleted.");
     return 0;
    }
   
    if(file.isDirectory()) {
      cmonLog.errorLog(className, "validateConfigFilePath", "", "", "Config file(" + configFilePath + ") is a directory.");
      return -1;
    }
    
    return 1;
  }

  /**
   * Applies per-server HTTP settings on top of the global HTTP object: "user" and "pwd", then from
   * "prop" the proxy, timeouts, poll interval and accepted status codes. Each value is read as a
   * JSON string. A non-string value makes its cast throw, and the outer catch logs it; settings
   * applied before that point stay in place.
   */
  private void parseAndSetHTTPServerConfig(JSONObject jObject, ServerConfig serverDetails, String serverName, String url) {
    if(cmonLog.debugLevel >= CmonLog.INFO) { 
      cmonLog.debugLog(className, "parseAndSetHTTPServerConfig", "", "", "Method called. Server Name :" + serverName+", URL :"+url);
    }
    String value = null;
    
    try {
      value = (String) jObject.get("user");
      
      if(checkNullAndEmpty(value)) {
        serverDetails.setHttpUserName(value);
      }
      
      value = (String) jObject.get("pwd");
      if(checkNullAndEmpty(value)) {
        serverDetails.setHttpPassword(value);
      }
      
      JSONObject pObj = (JSONObject) jObject.get("prop");
      if(pObj != null) {
        
        JSONObject proxyObj = (JSONObject) pObj.get("proxy");
        if(proxyObj != null) {
          value = (String) proxyObj.get("url");
      
          if(checkNullAndEmpty(value)) {
            ((HTTPConfiguration) serverDetails.getConfigProperty()).setProxyURL(value);
          } 
          value = (String) proxyObj.get("user");
          
          if(checkNullAndEmpty(value)) {
            ((HTTPConfiguration) serverDetails.getConfigProperty()).setProxyUserName(value);
          } 
          
          value = (String) proxyObj.get("pwd");
          
          if(checkNullAndEmpty(value)) {
            ((HTTPConfiguration) serverDetails.getConfigProperty()).setProxyPwd(value);
          } 
        }

        // A "cto" or "rto" that is not an integer throws here. The rest of this method is then
        // skipped, but the server is still added by the caller.
        value = (String) pObj.get("cto");
        
        if(checkNullAndEmpty(value)) {
          ((HTTPConfiguration) serverDetails.getConfigProperty()).setHttpConnectionTimeOUT(Integer.parseInt(value));
        } 
        value = (String) pObj.get("rto");
        if(checkNullAndEmpty(value)) {
          ((HTTPConfiguration) serverDetails.getConfigProperty()).setHttpRespTimeOUT(Integer.parseInt(value));
        }
        
        // When "prop" exists, the interval is set again here. An unusable "interval" falls back to
        // the constructor's default, which replaces any value getAndSetServerDataInTier set from
        // the same key.
        value = (String) pObj.get("interval");
        if(checkNullAndEmpty(value)) {
          serverDetails.setUrlInterval(Long.parseLong(value));
        } else {
          serverDetails.setUrlInterval(interval);
        }
      }
    
      // "sc" is a comma-separated list of class tokens and single codes. For "2xx,404,700": "2xx"
      // passes 200 and 300 to addHttpStatusCodeByIndex, 404 is added on its own, and 700 lies
      // outside 100-599 and is only logged. Tokens are matched case-insensitively but are not
      // trimmed, so " 404" fails Integer.parseInt and is logged as a stack trace.
      value =  (String) pObj.get("sc");
      if(checkNullAndEmpty(value)) {
        if(cmonLog.debugLevel >= CmonLog.INFO) { 
          cmonLog.debugLog(className, "parseAndSetHTTPServerConfig", "", "", " HTTP Status Code : " + value);
        }
        String[] sc = value.split(",");
        if(sc != null && sc.length > 0) {
          for(int i = 0; i < sc.length; i++) {
            if(sc[i].equalsIgnoreCase("1xx")){
              serverDetails.addHttpStatusCodeByIndex((short)100, (short)200);
            } else if(sc[i].equalsIgnoreCase("2xx")) {
              serverDetails.addHttpStatusCodeByIndex((short)200, (short)300);
            } else if(sc[i].equalsIgnoreCase("3xx")) {
              serverDetails.addHttpStatusCodeByIndex((short)300, (short)400);
            } else if(sc[i].equalsIgnoreCase("4xx")) {
              serverDetails.addHttpStatusCodeByIndex((short)400, (short)500);
            } else if(sc[i].equalsIgnoreCase("5xx")) {
              serverDetails.addHttpStatusCodeByIndex((short)500, (short)600);
            } else {
              try{
                int sCode = Integer.parseInt(sc[i]);
                if(sCode >= 100 && sCode < 600) {
                  serverDetails.addHttpStatusCode((short)sCode);
                } else {
                  if(cmonLog.debugLevel >= CmonLog.INFO) {
                    cmonLog.debugLog(className, "parseAndSetHTTPServerConfig", "", "", "JOSN contains Invalid Status Code = " + sc[i]);
                  }
                }
              } catch(Exception ex) {
                cmonLog.stackTraceLog(className, "parseAndSetHTTPServerConfig", "", "", "Exception in parsing status code", ex);
              }
            }
          }
        }
      } 
     
      
      if(cmonLog.debugLevel >= CmonLog.INFO) { 
        cmonLog.debugLog(className, "parseAndSetHTTPServerConfig", "", "", "Server OBJEct created :" + serverDetails.toString());
      }
    }catch(Exception ex) {
      cmonLog.stackTraceLog(className, "parseAndSetHTTPServerConfig", "", "", "Exception :", ex);
    }
  }

  /**
   * Returns at once when the server has no "prop", leaving the ping interval unset by this method.
   * An unparsable "interval" throws to the outer catch, which skips "pkt" and "i". A bad "pkt" or
   * "i" is caught on its own and does not stop the other.
   */
  private void parseAndSetPingServerConfig(JSONObject jObject, ServerConfig serverDetails, String serverName, String host) {
    if(cmonLog.debugLevel >= CmonLog.INFO) { 
      cmonLog.debugLog(className, "parseAndSetPingServerConfig", "", "", "Method called for server :"+ serverName+", host :"+host);
    }
    
    try {
      JSONObject pObj = (JSONObject) jObject.get("prop");
      if(pObj == null) {
        return;
      } else {
        String packetStr = (String) pObj.get("pkt");
        String pktInterval = (String) pObj.get("i");
        String val = (String) pObj.get("interval");
        if(checkNullAndEmpty(val)) {
          serverDetails.setPingInterval(Long.parseLong(val));
        } else {
          serverDetails.setPingInterval(interval);
        }
        if(checkNullAndEmpty(packetStr)) {
          try{
            int packet = Integer.parseInt(packetStr);
            ((PingConfiguration) serverDetails.getConfigProperty()).setPacketToCapture(packet);
          } catch(Exception ex) {
            cmonLog.stackTraceLog(className, "parseAndSetPingServerConfig", "", "", "Exception :", ex);
          }
        }
        
        if(checkNullAndEmpty(pktInterval)) {
          try{
            // This local double shadows the interval field inside this block. A value of "0" or
            // "0.0" becomes 0.2, while negative values pass through unchanged.
            double interval = Double.parseDouble(pktInterval);
            if (interval == 0){
              if(cmonLog.debugLevel >= CmonLog.INFO) { 
                cmonLog.debugLog(className, "parseAndSetPingServerConfig", "", "", "Method called for server :"+ serverName+", host :"+host + "Setting interval :" + 0.2);
              }
              interval = 0.2;
            }
            
            ((PingConfiguration) serverDetails.getConfigProperty()).setIntervalToGetPckt(interval);
          } catch(Exception ex) {
            cmonLog.stackTraceLog(className, "parseAndSetPingServerConfig", "", "", "Exception :", ex);
          }
        }
      }
    } catch(Exception ex) {
      cmonLog.stackTraceLog(className, "parseAndSetPingServerConfig", "", "", "Exception in parseAndSetPingServerConfig", ex);
    }
    
  }
 
  /**
   * The stamp comes from the "appliedChanges" key inside the JSON, not from the file system.
   * Returns -1 when the file cannot be read or parsed, or the value is not a number string.
   * Returns 0 when the key is missing or holds "NA", "-1" or "". Otherwise returns the parsed
   * long.
   */
  private long getConfigFileLastModificationTime(File file) {
    if(cmonLog.debugLevel >= CmonLog.INFO) { 
      cmonLog.debugLog(className, "getConfigFileLastModificationTime", "", "", "Method called ,To check last modification time of File path = " + file.getAbsolutePath());
    }
    
    JSONParser parser = new JSONParser();
    long fileLstModificationTS = -1;
    String value = null;

    try(FileReader reader = new FileReader(file.getAbsolutePath())){
      Object obj = parser.parse(reader);
      // A null parse result is treated like a parse failure and returns -1, which the caller
      // reports as an unusable file.
      if(obj == null){
        cmonLog.errorLog(className, "getConfigFileLastModificationTime", "", "", "Monitor Configuration JSON is not well formattted. Hence stop further Monitor processing.");
        return fileLstModificationTS;
      }
      
      JSONObject jsonObject = (JSONObject)obj; 
     
      
      if(jsonObject.get("appliedChanges") == null){
        return 0;
      }
      value = (String) jsonObject.get("appliedChanges");
      
      if(cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getConfigFileLastModificationTime", "", "", "Applied Changes =" + value);
      }

      if(value == null || value.equals("NA") || value.equals("-1") || value.equals("")) {
        return 0;
      }
      
      // A value such as "12a" makes Long.valueOf throw. The catch below then logs the masked file
      // content and returns -1.
      fileLstModificationTS =Long.valueOf(value);
    } catch(Exception ex) {
      cmonLog.stackTraceLog(className, "getConfigFileLastModificationTime", "", "", "Exception in parsing Monitor config JSon :- " , ex);
      String fileContent;
      try {
        // Dumps the file, with "pwd" values masked, into the error log so a malformed file can be inspected.
        fileContent = new String(Files.readAllBytes(Paths.get(file.getAbsolutePath())));
        // Group 1 keeps the key, colon and opening quote. The value pattern also consumes escaped
        // characters, so a value written as a\"b is replaced as a whole by ****.
        fileContent = fileContent.replaceAll("(\"pwd\"\\s*:\\s*\")(?:[^\"\\\\]|\\\\.)*\"", "$1****\"");
        cmonLog.errorLog(className, "getConfigFileLastModificationTime", "", "", "File content in exception case. Content: " + fileContent);
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "getConfigFileLastModificationTime", "", "", "Unable to read file content." , e);
      }      
    }

    return fileLstModificationTS;
  }
 
  /**
   * Returns 0 or -1 from path validation, -1 when the stamp cannot be read, 1 when the stamp is
   * newer than the stored one, and -2 otherwise. Before any parse the stored value is -1, so a
   * file without "appliedChanges" (stamp 0) reports 1. After parseMonitorConfigJson stores the
   * current millis, that same file reports -2 until its stamp exceeds the parse time.
   */
  public byte isConfigurationFileModified() {
    byte result;

    if(cmonLog.debugLevel >= CmonLog.INFO) { 
      cmonLog.debugLog(className, "isConfigurationFileModified", "", "", "Method called.");
    }
    
    File configFPath = new File(configFilePath);
    result = validateConfigFilePath(configFPath);
    
    if(result == -1 || result == 0)
      return result;
    
    long lastModificationTime = getConfigFileLastModificationTime(configFPath);
    long fileSize = configFPath.length();
    
    if (lastModificationTime == -1){
      return -1;
    }
    cmonLog.debug(className, "isConfigurationFileModified", "Current Modification  Time : " + lastModificationTime + ", Last modification time :" + lastConfigFileModificationTime );
    if(lastModificationTime > lastConfigFileModificationTime) {
      // The size is recorded and logged only when the stamp is newer and the size has changed; an
      // unchanged size still yields 1.
      if(fileSize != previousFileSize)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO) { 
          cmonLog.debugLog(className, "isConfigurationFileModified", "", "", "Current File Size = " + fileSize  + "and Previous file size =" + previousFileSize);
        }
        previousFileSize = fileSize;
      }

      
      result = 1;
      if(cmonLog.debugLevel >= CmonLog.INFO) { 
        cmonLog.debugLog(className, "isConfigurationFileModified", "", "", "Config file has been modified. Current TS = " + lastModificationTime +", Last TS = " + lastConfigFileModificationTime);
      }
      // Storing the accepted stamp means a given stamp reports 1 only once. A repeated call on the
      // same file returns -2.
      lastConfigFileModificationTime = lastModificationTime;
      
    } else {
      result = -2;
    }
    
    return result;
  }
  
  /**
   * The global "prop" sections are applied before the "cfg" array, so every server built from
   * "cfg" starts from the updated global objects. Returns 1 on success, 0 when the file is missing
   * or any exception escapes, and -1 for a directory, a null JSON document, or a global section
   * that returns -1.
   */
  public byte parseMonitorConfigJson() {
    if(cmonLog.debugLevel >= CmonLog.INFO) { 
      cmonLog.debugLog(className, "parseMonitorConfigJson", "", "", "Method called.");
    }
    
    byte result;
    
    try{
      // healthChkMap is cleared before the path check, but tierConfigPropMap only after it. A
      // missing file therefore leaves the previous tiers in place while the type map is empty.
      healthChkMap.clear();
      File configFPath = new File(configFilePath);
      result = validateConfigFilePath(configFPath);
      
      if(result == -1 || result == 0)
        return result;
     
      tierConfigPropMap.clear();
      JSONParser parser = new JSONParser();
      Object obj;
      try (FileReader reader = new FileReader(new File(configFilePath))) {
        obj = parser.parse(reader);
      }
      
      if(obj == null){
        cmonLog.errorLog(className, "parseMonitorConfigJson", "", "", "Health check Configuration file(" + configFilePath + ") is not JSON formet. Hence stop further Monitor processing...");
        return -1;
      }
      
      // Records the parse time in wall-clock millis. isConfigurationFileModified later compares
      // "appliedChanges" against this value, so a stamp only counts as newer once it is greater
      // than this time.
      lastConfigFileModificationTime = System.currentTimeMillis();
      
      JSONObject maindata = (JSONObject)obj;
      JSONObject propObj = (JSONObject) maindata.get("prop");
      JSONArray jsonArray = (JSONArray) maindata.get("cfg");
      
      //Parse property key attribute.
      if(propObj != null) {

        // String.valueOf accepts any JSON type, so a numeric "mUrl" is kept in its text form.
        if(propObj.get("mUrl") != null) {
          maintenanceURL = String.valueOf(propObj.get("mUrl"));
        }
        
        //Parsing global ping property               
        result = parseGlobalConfigPingProperty((JSONObject) propObj.get("ping"));
        // A global section that is absent returns 0, not -1, from the HTTP and socket parsers, and
        // 1 from the ping parser, so parsing continues. Only -1 stops it, and then the
        // already-cleared tierConfigPropMap stays empty.
        if(result == -1) {
          return result;
        }
        
        //Parsing HTTP global property
        result = parseGlobalHttpConfigProperty((JSONObject) propObj.get("http"));
        if(result == -1) {
          return result;
        }
        
        //Parsing Socket global property
        result = parseGlobalSocketConfigProperty((JSONObject)propObj.get("socket"));
        if(result == -1) {
          return result;
        }
      }
      
      if(jsonArray != null) {
        
        // Entries are handled in array order, and each element is cast to JSONObject. A non-object
        // element throws, and the whole parse returns 0.
        for(Iterator iterator = jsonArray.iterator(); iterator.hasNext();) {
          JSONObject jObject = (JSONObject) iterator.next();
          String value = (String) jObject.get("tier");
          
          if(!checkNullAndEmpty(value)) {
            if(cmonLog.debugLevel >= CmonLog.INFO) { 
              cmonLog.debugLog(className, "parseMonitorConfigJson", "", "", "Skiiping as Tier Name is not configure in json object :- " + jObject);
            }
            continue;
          } 
                     
          String tierName = value;
          // String.valueOf turns a missing "active" into the text "null". That text passes the
          // placeholder check, then fails the "true" comparison, so the tier is skipped. A JSON
          // boolean true becomes "true" and is accepted.
          value = String.valueOf(jObject.get("active"));
          if(!checkNullAndEmpty(value)) {
            if(cmonLog.debugLevel >= CmonLog.INFO) { 
              cmonLog.debugLog(className, "parseMonitorConfigJson", "", "", " Tier Name :" + tierName+", This tier active-inactive state is not defined hence skipping.");
            }
            continue;
          }
          
          if(!value.equalsIgnoreCase("true")) {
            if(cmonLog.debugLevel >= CmonLog.INFO) { 
              cmonLog.debugLog(className, "parseMonitorConfigJson", "", "", "Tier Name :" + tierName + ", is not an active tier hence skipping.");
            }
            continue;
          }
          
          // Any JSON type is accepted and converted to its string form. A missing key stays null.
          String isPatternActive = jObject.get("isPatternEnable") == null ? null : String.valueOf(jObject.get("isPatternEnable"));
          JSONArray tCfgObjects = (JSONArray)jObject.get("servers");
          
          if(tCfgObjects == null) {
            if(cmonLog.debugLevel >= CmonLog.INFO) { 
              cmonLog.debugLog(className, "parseMonitorConfigJson", "", "", "Tier Name :" + tierName + " does not configure for server objects in configuration json, hence skipping");
            }
            continue;
          }
          
          // In a pattern tier, the tier name is passed to the topology parser as a pattern. Each
          // "servers" element then contributes only its "in" value, and the tier-level "URL"
          // decides between HTTP and PING. Without a topology parser, the entry is skipped without
          // any log line.
          if(isPatternActive != null && isPatternActive.equalsIgnoreCase("true")) {
            if(topologyFileParser != null) {
              HashMap<String, ArrayList<ServerData>> parseTierFilePattern = topologyFileParser.parseTierFilePattern(tierName);
              
              if(parseTierFilePattern == null || parseTierFilePattern.size() == 0) {
                cmonLog.errorLog(className, "parseMonitorConfigJson", "", "", "Error in parsing server details for topology " + topologyFileParser.getTopology() + ", Tier Pattern :" +tierName +", hence skipping.");
                continue;
              }
              
              // The key here is upper-case "URL" at tier level, unlike the per-server "url" read
              // by getAndSetServerDataInTier.
              String url = (String) jObject.get("URL"); 
              for(Iterator iterator1 = tCfgObjects.iterator(); iterator1.hasNext();) {
                JSONObject tObj = (JSONObject) iterator1.next();
                configureTierConfigProperty(parseTierFilePattern, url, tObj);
              }
            }
            
            continue;
          }
          
          // getAndSetServerDataInTier puts this object into tierConfigPropMap only when an entry
          // gets past that method's early returns, so a tier whose entries all return early is not
          // stored. An entry with an unrecognised "t" still stores the tier without adding a
          // server.
          TierConfiguration tierConfObj = new TierConfiguration(tierName);
          tierConfObj.setAvtiveTier(true);
  
          for(Iterator iterator1 = tCfgObjects.iterator(); iterator1.hasNext();) {
            JSONObject tObj = (JSONObject) iterator1.next();
            getAndSetServerDataInTier(tObj, tierConfObj);
          }
        }
      }
      
      result = 1;
    } catch(Exception ex) {
      cmonLog.stackTraceLog(className, "parseMonitorConfigJson", "", "", "Exception in parsing config JSON :-", ex);
      result = 0;
    }
    
    return result;
  }


  /**
   * Every entry needs "dn" and "t" as usable strings before any type-specific keys are read. Any
   * exception is logged by the catch at the end, and the entry is dropped without storing the
   * tier.
   */
  private void getAndSetServerDataInTier(JSONObject tObj, TierConfiguration tierConfObj) {
    cmonLog.debug(className, "getAndSetServerDataInTier", "Tier Name :" + tierConfObj.getTierName()+", server configured :" + tObj);
    String value = null;
    String healthCheckType = null;
    try {
      
      value = (String) tObj.get("dn");
      if(!checkNullAndEmpty(value)) {
        if(cmonLog.debugLevel >= CmonLog.INFO) { 
          cmonLog.debugLog(className, "getAndSetServerDataInTier", "", "", "Skipping server as Server Display Name is not configured :- " + tObj);
        }
        return;
      }
      String serverName = value;
      String serverDispName = value;
      
      value = (String) tObj.get("t");
      if(!checkNullAndEmpty(value)) {
        if(cmonLog.debugLevel >= CmonLog.INFO) { 
          cmonLog.debugLog(className, "getAndSetServerDataInTier", "", "", "Skipping server as Health check type is not configured :- " + tObj);
        }
        return;
      }
      
      healthCheckType = value;
      
      // The type is stored upper-cased, so "ping" and "PING" both end up under the key "PING".
      if(healthChkMap.get(healthCheckType) == null) {
        healthChkMap.put(healthCheckType.toUpperCase(), true);
      }

     
      boolean isActive = false;
      // A missing or placeholder "active" defaults to "true". Only "false", in any case, skips the
      // server, and any other text keeps it. A JSON boolean here makes the cast throw, and the
      // entry is dropped by the catch.
      String active = (String) tObj.get("active");
      if(!checkNullAndEmpty(active)) {
        if(cmonLog.debugLevel >= CmonLog.INFO) { 
          cmonLog.debugLog(className, "getAndSetServerDataInTier", "", "", "Default server as Health check type setting :- true");
        }
        active = "true";
      }
      
      if(active.equalsIgnoreCase("false")) {
        if(cmonLog.debugLevel >= CmonLog.INFO) { 
          cmonLog.debugLog(className, "getAndSetServerDataInTier", "", "", "Tier Name : " + tierConfObj.getTierName() + ", Server Name :" + serverDispName + ", Config Status :" + active + ", hence skipping.");
        }
        return;
      }
      
      if(!checkNullAndEmpty(serverDispName)) {
        if(cmonLog.debugLevel >= CmonLog.INFO) { 
          cmonLog.debugLog(className, "getAndSetServerDataInTier", "", "", "Tier Name : " + tierConfObj.getTierName() + ", Server Name :" + serverDispName + ", is not configured hence skipping.");
        }
        return;
      }
      
      // PING entries also need "host". The server is marked active and built from the global PING
      // object before the per-server "prop" is applied.
      if(healthCheckType.equalsIgnoreCase("PING")) {
        PingConfiguration pingCfg = (PingConfiguration) globalConfigPropMap.get("PING");
        ServerConfig serverDetails = new ServerConfig("PING", pingCfg); 
        serverDetails.setServerDispName(serverName);
        isActive = true;
        serverDetails.setActive(isActive);
        value = (String) tObj.get("host");
        if(!checkNullAndEmpty(value)) {
          if(cmonLog.debugLevel >= CmonLog.INFO) { 
            cmonLog.debugLog(className, "getAndSetServerDataInTier", "", "", "Tier Name : " + tierConfObj.getTierName() + ", server name :"+serverName +  ", Host Name :" + value + ", is not configured hence skipping.");
          }
          return;
        }

        String hostName = value;
        serverDetails.setHostName(hostName);
        
        parseAndSetPingServerConfig(tObj, serverDetails, serverDispName, hostName);
        tierConfObj.addServer(serverDetails);
      } else if(healthCheckType.equalsIgnoreCase("HTTP")) {
        // HTTP entries need both "url" and "in". A missing "in" returns silently, without a log
        // line.
        value = (String) tObj.get("url");
        if(!checkNullAndEmpty(value)) {
          if(cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getAndSetServerDataInTier", "", "", "Tier Name : " + tierConfObj.getTierName() + ", server name :"+serverName +  ", HTTP URL :" + value + ", is not configured hence skipping.");
          }
          return;
        }
        String url = value;
        HTTPConfiguration httpConfig = (HTTPConfiguration)globalConfigPropMap.get("HTTP");
        ServerConfig serverDetails = new ServerConfig("HTTP", httpConfig);
        value = (String) tObj.get("in");
        if(!checkNullAndEmpty(value)) {
          return;
        }

        serverDetails.setInstanceName(value);
        serverDetails.setHttpURL(url);
        
        if(tObj.get("searchType") != null) {
          serverDetails.setSearchType(tObj.get("searchType").toString());
        }
        
        if(tObj.get("searchString") != null) {
          serverDetails.setSearchString(tObj.get("searchString").toString());
        }
        
        if(tObj.get("postBody") != null) {
          // The body is URL-decoded as UTF-8, so "a%3Db" becomes "a=b" and "+" becomes a space.
          serverDetails.setPostBody(URLDecoder.decode(tObj.get("postBody").toString(), "UTF-8"));
        }
        
        JSONObject properties = (JSONObject) tObj.get("prop");
        // toString lets a numeric "interval" through here. A value that Long.parseLong rejects
        // throws to the catch below, and the server is dropped.
        if (properties != null && properties.get("interval") != null) {
          serverDetails.setUrlInterval(Long.parseLong(properties.get("interval").toString()));
        }
        else{
          serverDetails.setUrlInterval(interval);
        }
        
        if(tObj.get("urlHeader") != null) {
          serverDetails.setUrlHeader(tObj.get("urlHeader").toString());
        }
        
        if(tObj.get("method") != null) {
          serverDetails.setRequestMethod(tObj.get("method").toString());
        }
        
        if(tObj.get("isNegativeSearchString") != null) {
          // Only "true", in any case, sets a negative search. Any other present value sets false,
          // and an absent key leaves the ServerConfig default.
          if(tObj.get("isNegativeSearchString").toString().equalsIgnoreCase("true")) {
            serverDetails.setNegativeSearchString(true);
          }
          else{
            serverDetails.setNegativeSearchString(false);
          }
        }
        
        serverDetails.setServerDispName(serverName);
        // This must run after the settings above, because it applies credentials, proxy, timeouts
        // and status codes and may set the interval again from "prop".
        parseAndSetHTTPServerConfig(tObj, serverDetails, serverDispName, url);
        tierConfObj.addServer(serverDetails);
      } else if(healthCheckType.equalsIgnoreCase("SOCKET")) {
        // SOCKET entries need "in", "host" and "port", all as usable strings. If any one is
        // missing, the method returns silently.
        String instanceName = (String) tObj.get("in");
        String host = (String) tObj.get("host");
        String port = (String) tObj.get("port");
        
        if(!checkNullAndEmpty(host) || !checkNullAndEmpty(port) || !checkNullAndEmpty(instanceName)) {
          return;
        }

        ServerConfig serverDetails = new ServerConfig("SOCKET", globalConfigPropMap.get("SOCKET"));
        serverDetails.setHostName(host);
        serverDetails.setPortNumber(port);
        serverDetails.setInstanceName(instanceName);
        serverDetails.setServerDispName(serverName);
        parseAndSetSocketServerConfig(tObj, serverDetails, serverDispName, instanceName);
        tierConfObj.addServer(serverDetails);
      }
      
      if(cmonLog.debugLevel >= CmonLog.INFO) { 
        cmonLog.debugLog(className, "parseMonitorConfigJson", "", "", "Tier Name : " + tierConfObj.getTierName() + ", Tier Object :-" + tierConfObj.toString());
      }
      
      // Each accepted entry puts the same tier object under its own name. Repeated puts for one
      // tier therefore replace the entry with the same object.
      tierConfigPropMap.put(tierConfObj.getTierName(), tierConfObj);
    } catch(Exception ex) {
      cmonLog.stackTraceLog(className, "getAndSetServerDataInTier", "", "", "Exception found in setting server data into tier :-", ex);
    }
  }

  /**
   * Builds tier configurations from the topology's tier-server map. A URL
   * means HTTP checks, otherwise PING checks are configured.
   *
   * @param serverMap
   * @param url
   * @param jsonObj
   */
  private void configureTierConfigProperty(HashMap<String, ArrayList<ServerData>> serverMap, String url, JSONObject jsonObj) {
    // Called once for each element of the pattern tier's "servers" array. Each call rebuilds every
    // tier in serverMap from scratch and puts it, so with several elements the stored HTTP servers
    // carry the last element's "in".
    cmonLog.debugLog(className, "configureTierConfigProperty", "", "", "Server map created from topolgy :-"+ topologyFileParser.getTopology()+" , tier-server map :" + serverMap);
      try {
        String healthCheckType = "PING";
        String serverURL = url;
        // Any non-null URL, even an empty string, selects HTTP checks.
        if(serverURL != null) {
          healthCheckType = "HTTP";
        }
        
        if(healthChkMap.get(healthCheckType) == null) {
          healthChkMap.put(healthCheckType, true);
        }
        
        for(String tierName : serverMap.keySet()) {
          TierConfiguration tConfigObj = new TierConfiguration(tierName);
          for(ServerData sData : serverMap.get(tierName)) {
            if(healthCheckType.equalsIgnoreCase("PING")) {
              PingConfiguration pingCfg = (PingConfiguration) globalConfigPropMap.get("PING");  
              ServerConfig servDetails = new ServerConfig("PING", pingCfg); 
              servDetails.setServerDispName(sData.getServerDisplayName());
              servDetails.setActive(true);
              servDetails.setHostName(sData.getServerName());
              tConfigObj.addServer(servDetails);
            } else if(healthCheckType.equalsIgnoreCase("HTTP")) {
              String host = sData.getServerName();
              // Substitute the server name into the URL template
              serverURL = url.replace("<${Server}>", host);
              HTTPConfiguration httpCfg = (HTTPConfiguration)globalConfigPropMap.get("HTTP");
              ServerConfig servDetails = new ServerConfig("HTTP", httpCfg);
              String value = (String) jsonObj.get("in");
              // Without a usable "in", the instance name defaults to "HTTPINSTANCE".
              if(checkNullAndEmpty(value)){
                servDetails.setInstanceName(value);
              }else{
                servDetails.setInstanceName("HTTPINSTANCE");
              }
              servDetails.setHttpURL(serverURL);
              // The HTTP display name is the server name from ServerData, while the PING branch
              // uses getServerDisplayName.
              servDetails.setServerDispName(sData.getServerName());
              tConfigObj.addServer(servDetails);
            }
          }
          
          tierConfigPropMap.put(tConfigObj.getTierName(), tConfigObj);
        }
      } catch(Exception ex) {
        cmonLog.stackTraceLog(className, "configureTierConfigProperty", "", "", "Exception in setting tier pattern data :-", ex);
      }
  }

  /**
   * Returns 0 when the section is absent. A non-integer "cto" is logged and leaves the result at
   * 1, but a non-string "cto" fails the cast outside the inner try and returns -1.
   */
  private byte parseGlobalSocketConfigProperty(JSONObject socketObj) {
    if(cmonLog.debugLevel >= CmonLog.INFO) { 
      cmonLog.debugLog(className, "parseGlobalSocketConfigProperty", "", "", "method called. JSON = " + socketObj);
    }
    
    byte result = 1;
    
    try{ 
      if(socketObj == null){
        return 0;
      }
      
      SocketConfiguration socketConf = (SocketConfiguration)globalConfigPropMap.get("SOCKET");
      
      String tmo = (String) socketObj.get("cto");
      try {
        if(checkNullAndEmpty(tmo)) {
          socketConf.setSockTimeOut(Integer.parseInt(tmo));
        } else {
          if(cmonLog.debugLevel >= CmonLog.INFO) { 
            cmonLog.debugLog(className, "parseGlobalSocketConfigProperty", "", "", "Socket Timeout is not configured. Monitor would used default time-out 10 secs.");
          }
        }
      } catch(Exception ex) {
        cmonLog.stackTraceLog(className, "parseGlobalSocketConfigProperty", "", "", "Invalid Socket time out., Monitor would default time-out 10 secs.", ex);
      }
   
      if(cmonLog.debugLevel >= CmonLog.INFO) { 
        cmonLog.debugLog(className, "parseGlobalSocketConfigProperty", "", "", "Global Socket Configured OBject : " + socketConf.toString());
      }
    } catch(Exception ex){
      cmonLog.stackTraceLog(className, "parseGlobalSocketConfigProperty", "", "", "Exception in parsing global Socket Config. JSON = " + socketObj, ex);
      result = -1;
    }
    
    return result;
  }

  /**
   * The proxy url, user and pwd are each optional. "cto" and "rto" are parsed outside any inner
   * try, so "rto":"5s" returns -1, and parseMonitorConfigJson stops before reading "cfg". A bad
   * "tp", by contrast, is only logged.
   */
  private byte parseGlobalHttpConfigProperty(JSONObject httpGConfig){
    if(cmonLog.debugLevel >= CmonLog.INFO) { 
      cmonLog.debugLog(className, "parseGlobalHttpConfigProperty", "", "", "Method called. JSON = " + httpGConfig);
    }
    
    byte result = 1;
    
    try { 
      if(httpGConfig == null) {
        return 0;
      }
      
      JSONObject httpProxy = (JSONObject) httpGConfig.get("proxy");
      
      HTTPConfiguration  httpCfg = (HTTPConfiguration)globalConfigPropMap.get("HTTP");
      
      if(httpProxy != null) {
        String value = (String) httpProxy.get("url");
        if(checkNullAndEmpty(value)){
          httpCfg.setProxyURL(value);
        } else {
          if(cmonLog.debugLevel >= CmonLog.INFO) { 
            cmonLog.debugLog(className, "parseGlobalHttpConfigProperty", "", "", "Proxy URL value is not provided in json object : " + httpProxy);
          }
        }
        
        value = (String) httpProxy.get("user");
        if(checkNullAndEmpty(value)){
          httpCfg.setProxyUserName(value);
        } else {
          if(cmonLog.debugLevel >= CmonLog.INFO) { 
            cmonLog.debugLog(className, "parseGlobalHttpConfigProperty", "", "", "Proxy User value is not provided in json object : " + httpProxy);
          }
        }
        
        value = (String) httpProxy.get("pwd");
        if(checkNullAndEmpty(value))	{
          httpCfg.setProxyPwd(value);
        } else {
          if(cmonLog.debugLevel >= CmonLog.INFO) { 
            cmonLog.debugLog(className, "parseGlobalHttpConfigProperty", "", "", "Proxy PWD value is not provided in json object : " + httpProxy);
          }
        }
      }
      
      String value = (String) httpGConfig.get("cto");
      if(checkNullAndEmpty(value)){
        httpCfg.setHttpConnectionTimeOUT(Integer.parseInt(value));
      }      
      
      value = (String) httpGConfig.get("rto");
      if(checkNullAndEmpty(value)) {
        httpCfg.setHttpRespTimeOUT(Integer.parseInt(value));
      }
      
      value = (String) httpGConfig.get("tp");
      if(checkNullAndEmpty(value)){
        try{
          httpCfg.setHttpThreadPoolCount(Integer.parseInt(value));
        } catch(Exception ex) {
          cmonLog.stackTraceLog(className, "parseGlobalHttpConfigProperty", "", "", "Exception in parsing HTTP TP count, Default Size(5) would used.", ex);
        }
      } 
      
      value =  (String) httpGConfig.get("sc");
      if(checkNullAndEmpty(value)){
        if(cmonLog.debugLevel >= CmonLog.INFO) { 
          cmonLog.debugLog(className, "parseGlobalHttpConfigProperty", "", "", "Global HTTP Status Code : " + value);
        }
        // Same token rules as the per-server list, but here class tokens go to fillStatusCodeArray
        // and single codes to setIndexedStatusCode on the global object.
        String[] sc = value.split(",");
        if(sc != null && sc.length > 0) {
          for(int i = 0; i < sc.length; i++) {
            
            if(sc[i].equalsIgnoreCase("1xx")){
              httpCfg.fillStatusCodeArray(100, 200);
            }else if(sc[i].equalsIgnoreCase("2xx")){
              httpCfg.fillStatusCodeArray(200, 300);
            }else if(sc[i].equalsIgnoreCase("3xx")){
              httpCfg.fillStatusCodeArray(300, 400);
            }else if(sc[i].equalsIgnoreCase("4xx")){
              httpCfg.fillStatusCodeArray(400, 500);
            }else if(sc[i].equalsIgnoreCase("5xx")){
              httpCfg.fillStatusCodeArray(500, 600);
            }else{
              try{
                int sCode = Integer.parseInt(sc[i]);
                if(sCode >= 100 && sCode < 600){
                  httpCfg.setIndexedStatusCode(sCode);
                }else {
                  if(cmonLog.debugLevel >= CmonLog.INFO) {
                    cmonLog.debugLog(className, "parseGlobalHttpConfigProperty", "", "", "JOSN contains Invalid Status Code = " + sc[i]);
                  }
                }
              }catch(Exception ex){

                cmonLog.stackTraceLog(className, "parseGlobalHttpConfigProperty", "", "", "Exception in parsing status code", ex);
              }
            }
          }
        }
      }
     
      if(cmonLog.debugLevel >= CmonLog.INFO) { 
        cmonLog.debugLog(className, "parseGlobalHttpConfigProperty", "", "", "Global HTTP JSON Configured OBject :" + httpCfg.toString());
      }
    } catch(Exception ex) {
      cmonLog.stackTraceLog(className, "parseGlobalHttpConfigProperty", "", "", "Exception in parseGlobalHttpConfigProperty : " + httpGConfig, ex);
      result = -1;
    }
    
    return result;
  }

  /**
   * Returns 1 even when the section is absent. An unparsable "pkt", "i" or "tp" is only logged,
   * and -1 results only when a value is not a JSON string and its cast throws.
   */
  private byte parseGlobalConfigPingProperty(JSONObject pingConfigObj) {
    if(cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "", "", "parseGlobalConfigPingProperty", "Method called. JSON = " + pingConfigObj);
    }
    byte result = 1;
    try{
      if(pingConfigObj != null){
        PingConfiguration pingCf = (PingConfiguration)globalConfigPropMap.get("PING");
        String value = (String) pingConfigObj.get("pkt");
        if(checkNullAndEmpty(value)){
          try{
            int packet = Integer.parseInt(value);
            pingCf.setPacketToCapture(packet);
          } catch(Exception ex) {
            cmonLog.stackTraceLog(className, "parseGlobalConfigPingProperty", "", "", "Exception in parsing pingPackets. Default packet size(3) would used.", ex);
          }
        }      
        
        value = (String)pingConfigObj.get("i");
        if(checkNullAndEmpty(value)) {
          try{
            // Unlike the per-server parser, a zero interval is stored here as given rather than
            // replaced with 0.2.
            double interval = Double.parseDouble(value);
            pingCf.setIntervalToGetPckt(interval);
          } catch(Exception ex) {
            cmonLog.stackTraceLog(className, "parseGlobalConfigPingProperty", "", "", "Exception in parsing ping packets interval. Default interval(200 ms) would used. ", ex);
          }
        }      
        
        value = (String)pingConfigObj.get("tp");
        if(checkNullAndEmpty(value)){
          try{
            int packet = Integer.parseInt(value);
            pingCf.setPingMaxThread(packet);
          }catch(Exception ex){
            cmonLog.stackTraceLog(className, "parseGlobalConfigPingProperty", "", "", "Exception in parsing ping packets interval. Default interval(200 ms) would used. ", ex);
          }
        }
        
        if(cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "parseGlobalConfigPingProperty", "", "", "Global PING JOSN Config Property object :" + pingCf);
        }
      }
    } catch(Exception ex) {
      cmonLog.stackTraceLog(className, "parseGlobalConfigPingProperty", "", "", "Exception in parsing global ping property :", ex);
      result = -1;
    }
    return result;
  }
  
  /**
   * Reads the socket poll interval and connect timeout from "prop"; an entry without "prop" is read
   * as an empty "prop". If "cto" is missing or not an integer, the timeout that is already set stays
   * in place.
   */
  private void parseAndSetSocketServerConfig(JSONObject jObject, ServerConfig serverDetails, String serverName, String host) {
    // For example, "prop": {"interval":"30"} sets the socket interval to 30. Without "cto",
    // Integer.parseInt(null) throws NumberFormatException, so a stack trace is logged for that
    // server.
    if(cmonLog.debugLevel >= CmonLog.INFO) { 
      cmonLog.debugLog(className, "parseAndSetSocketServerConfig", "", "", "Method called. Server Name :" + serverName+", instanceName :"+host);
    }
    
    String value = null;
    
    try {
      JSONObject pObj = jObject.get("prop") == null ? new JSONObject() : (JSONObject) jObject.get("prop");
      value = (String) pObj.get("interval");
      if(checkNullAndEmpty(value)) {
        serverDetails.setSocketInterval(Long.parseLong(value));
      } else {
        serverDetails.setSocketInterval(interval);
      }
      
      try{
        value = (String) pObj.get("cto");
        ((SocketConfiguration)serverDetails.getConfigProperty()).setSockTimeOut(Integer.parseInt(value));
      }catch(Exception ex) {
        cmonLog.stackTraceLog(className, "parseAndSetSocketServerConfig", "", "", "Exception :- ", ex);
        int cTimeOut = ((SocketConfiguration)serverDetails.getConfigProperty()).getSockTimeOut();
        ((SocketConfiguration)serverDetails.getConfigProperty()).setSockTimeOut(cTimeOut);
      }
    } catch(Exception ex) {
      cmonLog.stackTraceLog(className, "parseAndSetSocketServerConfig", "", "", "Exception in parsing data : ", ex);
    }
  }

  /**
   * @return the tierConfigPropMap
   */
  public HashMap<String, TierConfiguration> getTierConfigPropMap() {
    // Returns the map instance that each parse clears and refills, so a caller holding it sees the
    // contents change on the next parse.
    return tierConfigPropMap;
  }

  /**
   * @return the healthChkMap
   */
  public HashMap<String, Boolean> getHealthChkMap() {
    // Returns the map instance that each parse clears before refilling.
    return healthChkMap;
  }

  /**
   * @param healthChkMap the healthChkMap to set
   */
  public void setHealthChkMap(HashMap<String, Boolean> healthChkMap) {
    // After this call, later parses clear and fill the map passed in here.
    this.healthChkMap = healthChkMap;
  }

  /**
   * Returns -2 when there is no topology parser or no topology name. Otherwise it returns 1
   * whether or not isTopologyModified reports a change; a change only produces a log line.
   */
  public byte isTologyModified() {
    if(cmonLog.debugLevel >= CmonLog.INFO) { 
      cmonLog.debugLog(className, "isTologyModified", "", "", "method called.");
    }
    
    byte result = 1;
    
    if(topologyFileParser != null && topologyFileParser.getTopology() != null) {
      boolean topologyModified = topologyFileParser.isTopologyModified();
      
      if(topologyModified && cmonLog.debugLevel >= CmonLog.INFO) { 
        cmonLog.debugLog(className, "isTologyModified", "", "", "Topology File is modified");
      }
    } else {
      result = -2;
    }
    
    return result;
  }

  /**
   * @return the globalConfigPropMap
   */
  public HashMap<String, IConfiguration> getGlobalConfigPropMap() {
    // Returns the map that holds the global check objects updated by the global-property parsers.
    return globalConfigPropMap;
  }
}
