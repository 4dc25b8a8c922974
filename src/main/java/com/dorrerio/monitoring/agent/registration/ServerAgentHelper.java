/*
 * Holds the monitoring agent's configuration keywords and turns them into connection settings for
 * one or more controllers. Each keyword is resolved in a fixed order: the environment, then JVM
 * system properties, then the cmon.properties file under the work path's sys directory, then
 * Google Cloud instance metadata for four keywords, and finally a built-in default.
 * updateAgentKeywords rebuilds agentKeywordMap this way. Only when the result differs from the
 * previous snapshot does it go on to rebuild the controller address map, the protocol list, the
 * auto-discovery state and the resolved tags. Most getters read agentKeywordMap and parse it on
 * every call, so they see the latest refresh and throw on missing or non-numeric text unless they
 * catch it. Other helpers check disk space through an external script, compare version strings,
 * verify MD5 checksums and build paths under the work directory.
 */
package com.dorrerio.monitoring.agent.registration;

import com.dorrerio.commons.autodiscovery.AutoDiscoveryManager;
import com.dorrerio.commons.tags.NDTagsProcessor;
import com.dorrerio.monitoring.agent.CavMonAgent;
import com.dorrerio.monitoring.agent.registration.autobuildupgrade.AutoUpgradeCmonBuild;
import com.dorrerio.monitoring.agent.registration.constants.AgentKeywordConstants;
import com.dorrerio.monitoring.common.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * One instance owns all keyword maps. The getters hand out the live maps and lists, not copies, so
 * callers see later refreshes, and any change a caller makes affects this object.
 */
public class ServerAgentHelper implements AgentKeywordConstants {
    private String className = "ServerAgentHelper";
    public static final byte SUCESS = 1;
    public static final byte FAIL = 0; 

    /**
     * Field initializers run before the constructor body, so this call can rely only on the static
     * work path from CmonConfig, not on the injected log, config or utils.
     */
    private NDTagsProcessor tagProcessor = new NDTagsProcessor(getCmonPropertyFilePath());

    
    private CmonConfig cmonConfig;
    private CmonLog cmonLog;
    private CmonUtils cmonUtils;
    /**
     * Last version string built by getCmonVersion. It is reset to empty at the start of each read
     * and stays empty if reading the file throws.
     */
    private String cmonVersion = ""; 

    private static final int SECOND = 1000;
    /**
     * Headroom added to a requested file size in checkAvailDiskSpace: 200 * 1024 * 1024 =
     * 209,715,200 bytes, which still fits in int arithmetic before being widened.
     */
    private long MB_200 = 200*1024*1024; 
    private int FIRSTLINE = 0;
    /**
     * The modification timestamps start at 0. The first check of an existing file with a positive
     * timestamp therefore counts as a change.
     */
    private long lastModifiedCmonEnvFile = 0;
    private long lastModifiedCmonPropertyFile = 0;
    
    /**
     * Filled by updateAgentKeywords from the tag processor. They stay empty until TAGS or
     * ATTRIBUTES is set, and can become null if the processor returns null.
     */
    private String resolvedTag = ""; 
    private String resolvedAttr = ""; 

    /**
     * Shared by getDateAsString and the refresh log line. The pattern gives month/day/year, a
     * space, then a 24-hour time.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy' 'HH:mm:ss");
    public AutoUpgradeCmonBuild autoUpgradeCmonBuild = null;
    
    private ArrayList <String> protocolList = new ArrayList<String>();
    /**
     * Set by getSaasProtocol and by updateAgentKeywords, and passed into every NDCServerAddress
     * that updateAgentKeywords creates.
     */
    private boolean isSecuredConn = false;
    /**
     * Rebuilt from NDC_COMM_PROTOCOL on each changed refresh. Its first entry decides the
     * connection type.
     */
    private ArrayList<ConnectionProtocolDTO> commProtocolList = new ArrayList<ConnectionProtocolDTO>();
    /**
     * Current connection type returned by getConnectionType. It stays "WSS" until
     * setConnectionType changes it.
     */
    private String DEFAULT_PROTOCOL = "WSS";
    
    /**
     * Keyed by "host:port", so two controller entries with the same host and port collapse into
     * one.
     */
    private ConcurrentHashMap<String, NDCServerInfo> controllerAddressMap = new ConcurrentHashMap<String, NDCServerInfo>();
    /**
     * Parsed key=value pairs of cmon.properties. The file is re-read only when its modification
     * time grows, and the map is cleared when the file is absent.
     */
    private HashMap<String, String> cmonPropertyFileKeywordMap = new HashMap<String, String>();
    /**
     * Resolved keywords after the last refresh. A keyword whose every source is null or blank is
     * removed rather than stored, so its getter returns null.
     */
    private HashMap<String, String> agentKeywordMap = new HashMap<String, String>();
    /**
     * Copy of agentKeywordMap from the last refresh that found a change. updateAgentKeywords
     * compares against it to decide whether anything needs rebuilding.
     */
    private HashMap<String, String> prevAgentKeywordMap = new HashMap<String, String>();
    /**
     * Its key set defines every keyword a refresh resolves. A null default means the keyword is
     * absent unless some other source sets it.
     */
    private HashMap<String, String> agentKeywordDefaultMap = new HashMap<String, String>();
    private HashMap<String, String> keywordGCPURLMap = new HashMap<String, String>();
    /**
     * Shared retry budget for metadata lookups. The maximum is set to 12 in createKeywordsMap;
     * each failed fetch adds one and a successful fetch resets the counter to zero.
     */
    private int gcpUrlMaxRetryCount = 0;
    private int gcpUrlRetryCount = 0;
    
    /**
     * Protocol derived from the SAAS_URL scheme. It is only changed when both SAAS_URL and
     * PROJECT_KEY resolve.
     */
    private String DEFAULT_SAAS_PROTOCOL = "WSS";
    
    //protocol specific authiticate token
    private String authToken = "NA";
    //protocol specific protocol version
    private String protoVersion = "1";
    

    private int healthCheckTime;
    private int serverPort;
    
    /**
     * Created lazily the first time AD resolves to "1", then reused for every later start and
     * stop.
     */
    AutoDiscoveryManager adMngr;

    /**
     * The three collaborators are stored before createKeywordsMap runs, because it calls
     * getHostName. That method logs through cmonLog and may fall back to cmonUtils.
     */
    public ServerAgentHelper(CmonLog cmonLog,CmonConfig cmonConfig, CmonUtils cmonUtils)
    { 
      this.cmonConfig = cmonConfig;
      this.cmonLog = cmonLog;
      this.cmonUtils = cmonUtils;
      createKeywordsMap();
    }

    /**
     * Besides returning the protocol, this updates the secured-connection flag: true for WSS,
     * false for anything else.
     */
    public String getSaasProtocol() {
      if(DEFAULT_SAAS_PROTOCOL.equalsIgnoreCase("WSS")) {
        setSecuredConn(true);
      } else { // if default protocol is not WSS, then make secured flag to false
        setSecuredConn(false);
      }
      return DEFAULT_SAAS_PROTOCOL;
    }

    public String getProjectKey() {
      // Null until a refresh finds PROJECT_KEY in some source, since its default is null.
      return (String)agentKeywordMap.get("PROJECT_KEY");
    }


    public String getKubeHost()
    {
      return agentKeywordMap.get("KUBERNETES_SERVICE_HOST");
    }

    /**
     * Throws NumberFormatException if the keyword is absent, for example before the first refresh,
     * or if it is not numeric. After a refresh the default "443" keeps it present.
     */
    public int getKubePort()
    {
      return Integer.parseInt(agentKeywordMap.get("KUBERNETES_SERVICE_PORT"));
    }

    /**
     * Only the exact string "1" enables this check. Any other value, such as "true", "yes" or a
     * missing key, yields false; the same rule holds for the other certificate flags below.
     */
    public boolean isVerifyServerCert()
    {
      String val = agentKeywordMap.get("VERIFY_SERVER_CERT");
       
      if(val != null && val.equals("1"))
        return true;
      else
        return false; 
    }

    public boolean isVerifyHostName()
    {
      String val = agentKeywordMap.get("VERIFY_HOST_NAME");
       
      if(val != null && val.equals("1"))
        return true;
      else
        return false; 
    }

    /**
     * The certificate and key paths have null defaults, so these getters return null unless a
     * source supplies a non-blank value.
     */
    public String getServerCACertPath()
    {
      return agentKeywordMap.get("SERVER_CA_CERT");
    }

    public String getClientCertPath()
    {
      return agentKeywordMap.get("CLIENT_CERT");
    }

    public String getClientKeyPath()
    {
      return agentKeywordMap.get("CLIENT_KEY");
    }

    public boolean isAcceptSelfSignedCert()
    {
      String val = agentKeywordMap.get("ACCEPT_SELF_SIGNED_CERT");
       
      if(val != null && val.equals("1"))
        return true;
      else
        return false; 
    }

    public boolean isAcceptExpiredCert()
    {
      String val = agentKeywordMap.get("ACCEPT_EXPIRED_CERT");
       
      if(val != null && val.equals("1"))
        return true;
      else
        return false; 
    }

    public boolean isAcceptRevokedCert()
    {
      String val = agentKeywordMap.get("ACCEPT_REVOKED_CERT");
       
      if(val != null && val.equals("1"))
        return true;
      else
        return false; 
    }


    /**
     * Starts as "NA", and updateAgentKeywords resets it to "NA" whenever it builds controllers
     * from CONTROLLER rather than from SAAS_URL.
     */
    public String getAuthToken()
    {
        return authToken;

    }

    public void setAuthToken(String token)
    {
        authToken = token;
    }

    public String getProtoVersion() {
      return protoVersion;
    }

    public void setProtoVersion(String protoVersion) {
      this.protoVersion = protoVersion;
    }


    /**
     * Returns the live snapshot map. Changing it alters the comparison the next refresh makes.
     */
    public HashMap<String, String> getPrevAgentKeywordMap() {
      return prevAgentKeywordMap;
    }


    public HashMap<String, String> getAgentKeywordMap() {
      return agentKeywordMap;
    }


    /**
     * Parsed on every call. With the default "100" it yields 100, but any non-numeric source value
     * makes this throw.
     */
    public int getTicks() {
      return Integer.parseInt(agentKeywordMap.get("TICKS"));
    }

    public String getHealthCheckTime()
    {
      // Health check time has a null default, so this returns null unless the keyword is set
      // somewhere.
      return agentKeywordMap.get("healthTimeCheck");
    }

    public String getServerPort()
    {
      return agentKeywordMap.get("server_port");
    }

  public String getClusterName() {
    return agentKeywordMap.get("CAV_CLUSTER_NAME");
  }

  public String getNodeIp() {
    return agentKeywordMap.get("NODE_IP");
  }

  public long getMaxResponseTimeOut() {

    // Default "300000" gives 300,000. A non-numeric value throws NumberFormatException to the
    // caller.
    long maxResponseTimeOut = Long.parseLong(agentKeywordMap.get("MAX_RESPONSE_TIMEOUT"));
    return maxResponseTimeOut;
  }

  public void stopAutoBuldUpgradeThread() {
        // Releases the reference held in autoUpgradeCmonBuild. This method makes no call on the
        // object itself.
        autoUpgradeCmonBuild = null;
  }

    public int getAutoUpgradeTimeOut()
    {
        return Integer.parseInt(agentKeywordMap.get("AUTO_UPGRADE_TIMEOUT"));
    }

    public String getGenBaseDir() {
        return agentKeywordMap.get("GEN_BASE_DIR");
    }

    public int getSMGenMaxQueueSize() { 
        // Falls back to 100, which matches the default, when the keyword is missing
        // (parseInt(null) throws) or not an integer.
        try {
             return Integer.parseInt(agentKeywordMap.get("SM_GEN_MAX_QUEUE_SIZE"));
        } catch (Exception ex) {
              cmonLog.errorLog(className, "getMaxQueueSize", "", "", "Maax Queue size provided is not an integer, So setting 100 as default Max Queue size");
              return 100;
        }
    }

    public int getSNMPThreadPool() {
        // Falls back to 5 on a missing or non-integer value, the same as the default in
        // createKeywordsMap.
        try {
             return Integer.parseInt(agentKeywordMap.get("SNMP_THREAD_POOL"));
        } catch (Exception ex) {
              cmonLog.errorLog(className, "getSNMPThreadPool", "", "", "SNMP thread pool size provided is not an integer, So setting 5 as default thread pool size");
              return 5;
        }
    }
    public  String getNDUIURL(){
        try {
            // A map lookup returns null rather than throwing when the key is absent. After a
            // refresh the default keeps this keyword present.
            return agentKeywordMap.get("ND_UI_URL");
        }catch(Exception ex){
            cmonLog.errorLog(className, "getSNMPThreadPool", "", "", "SNMP thread pool size provided is not an integer, So setting 5 as default thread pool size");
            return "https://127.0.0.1/";
        }
    }
    public String isSnmpNetworkDiscovery() {
        try {
            // Returns the raw string, "1" by default, not a boolean, so callers compare the text
            // themselves.
            return agentKeywordMap.get("SNMP_NETWORK_TOPO");
        }catch(Exception ex){
            cmonLog.errorLog(className, "isSnmpNetworkDiscovery", "", "", "SNMPNetwok topo ad off");
            return "0";
        }
    }
    public int getSNMPDiscoveryTime() {
        try {
             // Falls back to 300,000 when the value is missing or not an integer.
             return Integer.parseInt(agentKeywordMap.get("SNMP_DISCOVERY_TIME"));
        } catch (Exception ex) {
              cmonLog.errorLog(className, "getSNMPDiscoveryTime", "", "", "SNMP Discovery time provided is not an integer, So setting 300,000 ms as default discovery Time");
              return 300000;
        }
    }
    
    /**
     * Builds the fixed keyword set with its defaults and the metadata URLs for four keywords. It
     * runs once from the constructor, so the host-name default below is resolved at construction
     * time only.
     */
    private void createKeywordsMap()
    {
        //Mandatory, no default value
       
        agentKeywordDefaultMap.put("CONTROLLER", null);
        agentKeywordDefaultMap.put("TIER","Default");
        //Default server name is the local host name
        agentKeywordDefaultMap.put("SERVER",getHostName("HOST"));
        agentKeywordDefaultMap.put("BACKUP_NDC_HOST", null);
        agentKeywordDefaultMap.put("BACKUP_NDC_PORT","7892");
        agentKeywordDefaultMap.put("NDC_COMM_PROTOCOL","WSS");
        agentKeywordDefaultMap.put("INSTANCE","CMON");
        agentKeywordDefaultMap.put("ENVIRONMENT",null);
        agentKeywordDefaultMap.put("ND_ENDPOINT_PREFIX",null);
        agentKeywordDefaultMap.put("APP_NAME",null);
       
        //Time in milli seconds
        agentKeywordDefaultMap.put("NDC_ACK_TIMEOUT","10000");
        //Time in Seconds
        agentKeywordDefaultMap.put("NDC_CONNECTION_RETRY_INTERVAL","60");
        agentKeywordDefaultMap.put("NDC_DATA_SAMPLE_INTERVAL","1000");
        agentKeywordDefaultMap.put("AUTO_UPGRADE_MAXCON_RETRY","5");
        agentKeywordDefaultMap.put("AUTO_UPGRADE_TIMEOUT","60000");
        agentKeywordDefaultMap.put("MAX_RESPONSE_TIMEOUT","300000");
        agentKeywordDefaultMap.put("NDC_DATA_HB_INTERVAL","300000");
        
        agentKeywordDefaultMap.put("NDC_GET_CONFIG_INTERVAL","10000");
        agentKeywordDefaultMap.put("TAGS",null);
        agentKeywordDefaultMap.put("ATTRIBUTES",null);

        //Health Check Frequency
        agentKeywordDefaultMap.put("healthTimeCheck",null);
        agentKeywordDefaultMap.put("server_port","7777");
        agentKeywordDefaultMap.put("CAVSTATSD_BIND",null);
        agentKeywordDefaultMap.put("CAVSTATSD_RECEIVE_BUFFER_LENGTH","65536");
        agentKeywordDefaultMap.put("CAVSTATSD_MAX_THREAD","10");
        agentKeywordDefaultMap.put("EXT_CAVSTATSD_MAX_THREAD","10");

        agentKeywordDefaultMap.put("CAVSTATSD_DEBUG_LEVEL","0");
        agentKeywordDefaultMap.put("EXT_CAVSTATSD_BIND",null);
        agentKeywordDefaultMap.put("EXT_CAVSTATSD_RECEIVE_BUFFER_LENGTH","65536");
        agentKeywordDefaultMap.put("CAVSTATSD_DEFAULT_THREAD","1");
        agentKeywordDefaultMap.put("EXT_CAVSTATSD_DEFAULT_THREAD","1");
        // Because SAAS_URL always has a non-blank default, it is present after every refresh.
        // Whether the SaaS path runs therefore depends only on PROJECT_KEY resolving.
        agentKeywordDefaultMap.put("SAAS_URL","app.saas.example");
        agentKeywordDefaultMap.put("PROJECT_KEY",null);
        agentKeywordDefaultMap.put("GEN_BASE_DIR","/home/monitor/work");
       

        agentKeywordDefaultMap.put("SM_GEN_MAX_QUEUE_SIZE","100");
        agentKeywordDefaultMap.put("TICKS","100");
        agentKeywordDefaultMap.put("CAV_CLUSTER_NAME",null);
        agentKeywordDefaultMap.put("NODE_IP",null);
        agentKeywordDefaultMap.put("SNMP_THREAD_POOL","5");
        
        agentKeywordDefaultMap.put("SNMP_DISCOVERY_TIME","300000");
        agentKeywordDefaultMap.put("ND_UI_URL","https://127.0.0.1/");
        agentKeywordDefaultMap.put("SNMP_NETWORK_TOPO","1");
        
        // Empty defaults count as unset, so a refresh removes these keys from agentKeywordMap.
        // getProxyHost then returns null, while the URL, user and password getters turn null into
        // "".
        agentKeywordDefaultMap.put("PROXY_HOST","");
        // "-1" is non-blank, so it stays in the map and getProxyPort parses it as -1 when no proxy
        // port is configured.
        agentKeywordDefaultMap.put("PROXY_PORT","-1");
        agentKeywordDefaultMap.put("PROXY_URL","");
        agentKeywordDefaultMap.put("PROXY_USER","");
        agentKeywordDefaultMap.put("PROXY_PASSWORD","");


        agentKeywordDefaultMap.put("KUBERNETES_SERVICE_HOST","kubernetes");
        agentKeywordDefaultMap.put("KUBERNETES_SERVICE_PORT","443");
        agentKeywordDefaultMap.put("VERIFY_SERVER_CERT","0");
        agentKeywordDefaultMap.put("VERIFY_HOST_NAME","0");
        agentKeywordDefaultMap.put("SERVER_CA_CERT",null);
        agentKeywordDefaultMap.put("CLIENT_CERT",null);
        agentKeywordDefaultMap.put("CLIENT_KEY",null);
        agentKeywordDefaultMap.put("ACCEPT_SELF_SIGNED_CERT","0");
        agentKeywordDefaultMap.put("ACCEPT_EXPIRED_CERT","0");
        agentKeywordDefaultMap.put("ACCEPT_REVOKED_CERT","0");

        agentKeywordDefaultMap.put("AD", "0"); //default value is 0 , AD is off 

        //URL's for GCP
        keywordGCPURLMap.put("CONTROLLER", "http://metadata.google.internal/computeMetadata/v1/instance/attributes/cav_ndc_ip");
        // Only these four keywords can be read from the instance metadata server; every other
        // keyword skips that step.
        keywordGCPURLMap.put("TIER", "http://metadata.google.internal/computeMetadata/v1/instance/attributes/cav_tier");
        keywordGCPURLMap.put("BACKUP_NDC_HOST", "http://metadata.google.internal/computeMetadata/v1/instance/attributes/cav_ndc_backup_ip");
        keywordGCPURLMap.put("BACKUP_NDC_PORT", "http://metadata.google.internal/computeMetadata/v1/instance/attributes/cav_ndc_backup_port");
        
        // 4 metadata keywords times 3 gives a budget of 12 failed fetches shared across all four
        // keywords.
        gcpUrlMaxRetryCount = keywordGCPURLMap.size() * 3;
    }


    public String getProxyHost()
    {
      return agentKeywordMap.get("PROXY_HOST");
    }

    public int getProxyPort()
    {
      // Parses on every call and throws NumberFormatException if a source supplies a non-numeric
      // port.
      return Integer.parseInt(agentKeywordMap.get("PROXY_PORT"));
    }

    public String getProxyURL()
    {
      // Converts a missing value to "", which is what a refresh leaves when the proxy keyword
      // resolves to blank.
      return agentKeywordMap.get("PROXY_URL") == null ? "" : agentKeywordMap.get("PROXY_URL");
    }

    public String getProxyUser()
    {
      return agentKeywordMap.get("PROXY_USER") == null ? "" : agentKeywordMap.get("PROXY_USER");
    }

    public String getProxyPassword()
    {
      return agentKeywordMap.get("PROXY_PASSWORD") == null ? "" : agentKeywordMap.get("PROXY_PASSWORD");
    }

  
  // Checks whether the available disk space (as reported by nsi_get_disk_space) exceeds the given file size plus 200 MB.
  // On failure the reason is appended to outMessage.
  public boolean checkAvailDiskSpace(StringBuffer outMessage, long fileSize) {
    cmonLog.debugLog(className, "checkAvailDiskSpace", "", "", "Method called. File Size = "+fileSize);
    // The script lives in the bin directory under the work path. It is run with no arguments, and
    // only its standard output is read.
    String command = CmonConfig.getCmonWorkPath() + File.separator + "bin" + File.separator + "nsi_get_disk_space";
    Process process = null;
    try { 
      process = Runtime.getRuntime().exec(command);

      // Example: fileSize 52,428,800 (50 MB) plus 209,715,200 gives reqMemory 262,144,000 bytes.
      long reqMemory = fileSize + MB_200;  // provided file size + 200 MB
      
      if (process != null) {
        BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
        //Read the first line.This is the line which stores the avialable disk space.
        ArrayList<String> al = new ArrayList<String>();
        String line = "";
        // Every output line is collected for the log, but only the first is parsed as the
        // available byte count.
        while ((line = input.readLine()) != null) 
          al.add(line);
        input.close();
        cmonLog.debugLog(className, "checkAvailDiskSpace", "", "", "command  =[" + command + "], output = ["+al.toString()+"]");
        if(al.size() > 0) {
          long memory = 0;
          try {
             // The first line must be a bare integer. Text such as "1024 bytes" throws, and the
             // method returns false with the raw line appended to outMessage.
             memory = Long.parseLong(al.get(FIRSTLINE));
          } catch(Exception ex) {
            outMessage.append("Recevied invalid available memory ("+al.get(FIRSTLINE)+") from command: " + command );
            cmonLog.debugLogStackTrace(className, "checkAvailDiskSpace", "", "", "Exception in parsing file size = ", ex);
            return false;
          }
          cmonLog.debugLog(className, "checkAvailDiskSpace", "", "", "Avialable memory = " +memory+ " bytes.");
          // The comparison is strictly greater. With reqMemory 262,144,000, a reported 262,144,000
          // returns false and 262,144,001 returns true.
          if(memory > reqMemory) {
            cmonLog.debugLog(className, "checkAvailDiskSpace", "", "", " Available memory ( "+memory+" bytes) is larger than required file size = "+MB_200+" bytes.");
            return true;
          } else {
            cmonLog.debugLog(className, "checkAvailDiskSpace", "", "", "Avilable memory("+memory+" byets) is not available as required memory("+MB_200+" bytes).");
            outMessage.append("Avialable memory("+memory+" bytes) is smaller than required memory("+MB_200+" bytes).");
            return false; 
          }
        } else {
          // No output lines means the space could not be checked, which is reported as failure
          // rather than assumed adequate.
          cmonLog.errorLog(className, "checkAvailDiskSpace", "", "", ". Command = " + command);
          outMessage.append("Comand output is empty, avialable disk space is not checked. Command: " + command);
          return false;
        }
      } else {
        cmonLog.errorLog(className, "checkAvailDiskSpace", "", "", "Process is not started to check available disk space. Command = " + command);
        outMessage.append("Process is not started to check available dis space. Command = " + command);
        return false;
      }
    } catch (Exception e) {
      // Exceptions from exec or from reading the output return false without appending anything to
      // outMessage.
      cmonLog.errorLog(className, "checkAvailDiskSpace", "", "", "Exception in getting available disk space " + e);
      return false;
    }
    finally {
      // The process is destroyed on every path, including after a normal exit, so nothing is left
      // running if the output was only partly read.
      if(process != null)
        process.destroy(); 
    }
  }

  // Compares the NDC version with the current cmon version.
  // 0 if equal, 1 if different, -1/-3 if NDC version is invalid, -2/-4 if cmon version is invalid, 2 on exception.
  public byte compareCmonVerstion(String NDCVersion){
    cmonLog.debugLogAlways(className, "compareCmonVerstion", "", "", " NDCVersion = "+NDCVersion);
   
    // Starts at 2, which is also the result when anything in the try block throws, for example a
    // null NDCVersion reaching getCmonVersionAsNumber.
    byte status = 2;
    try{
      long currentCmonVersion = -1 ;
      // Re-reads the version file on each call. A missing file gives "NA" and a read error gives
      // "", and both convert to -1, leading to status -2.
      String currentCmonVersionString = getCmonVersion(); 
        long NDCCmonVersion = getCmonVersionAsNumber(NDCVersion);
        currentCmonVersion = getCmonVersionAsNumber(currentCmonVersionString); 
    
        // The checks run in order, so an unparseable NDC version reports -1 even if the local
        // version is also bad.
        if(NDCCmonVersion == -1){
          cmonLog.debugLog(className, "compareCmonVerstion", "", "", " NDC version = "+NDCCmonVersion);
          status = -1;
        } else if(currentCmonVersion == -1){
          cmonLog.debugLog(className, "compareCmonVerstion", "", "", "cmon version = "+currentCmonVersion);
          status = -2;
        } else if(NDCCmonVersion < 1){
          cmonLog.errorLog(className, "compareCmonVerstion", "", "", "Invalid NDC cmon version = "+currentCmonVersion+ " from = "+NDCVersion);
          status = -3;
        } else if(currentCmonVersion >= 1) {
          // Only equality matters here. An NDC version that is older or newer than the local one
          // both lead to status 1.
          if(NDCCmonVersion == currentCmonVersion) {
            cmonLog.debugLog(className, "compareCmonVerstion", "", "", "NDC version "+NDCCmonVersion+ " is equal with current cmon version "+currentCmonVersion);
            status = 0;
          } else if(NDCCmonVersion <= currentCmonVersion && NDCCmonVersion >= currentCmonVersion) {
            status = 2;
          } else {
            cmonLog.debugLog(className, "compareCmonVerstion", "", "", "NDC version "+NDCCmonVersion+ "is not match with current cmon version "+currentCmonVersion);
            status = 1;
          }
        }  else {
          cmonLog.debugLog(className, "compareCmonVerstion", "", "", "Invalid  cmon version = "+currentCmonVersion+ " from = "+currentCmonVersionString);
          status = -4;
        }
    } catch(Exception ex){
      cmonLog.debugLogStackTrace(className, "compareCmonVerstion", "", "", "Exception in compare cmon version = ", ex);
      status  = 2;
    }
    return status;
  } 

  /**
   * Turns a version string into a number by deleting every '#' and '.'. For example, "4.1.12#34"
   * becomes "411234", which gives 411234. A null argument throws NullPointerException to the
   * caller, since the first check runs outside the try block.
   */
  public long getCmonVersionAsNumber(String pversion) {
    cmonLog.debugLogAlways(className, "getCmonVersionAsNumber", "", "", "cmon Version = "+pversion);

    long version = 0;
    // An empty string or "NA" (what getCmonVersion returns for a missing file) maps to -1 before
    // any parsing.
    if(pversion.equals("") || pversion.equals("NA")) { 
      cmonLog.errorLog(className, "getCmonVersionAsNumber", "", "", "CMON version is not available in = "+pversion);
      return -1;
     } else {
      pversion = pversion.replace("#", "");
      pversion = pversion.replace(".", ""); 
      try{
        // Any other non-digit character left after stripping, such as a letter, makes parseLong
        // throw, and the method returns -1.
        version = Long.parseLong(pversion);
      } catch(Exception ex){
        cmonLog.errorLog(className, "getCmonVersionAsNumber", "", "", "Caught exception in parsing cmon version = "+pversion+ " Exception "+ex);
        return -1;
      }
    }
    cmonLog.debugLogAlways(className, "getCmonVersionAsNumber", "", "", "CMON Version as number ("+version+").");
    return version;
  }

  public  String getInBuiltStatsdConfig()
  {
    // Both bind settings have null defaults, so they return null unless configured.
    return agentKeywordMap.get("CAVSTATSD_BIND");
  }

  public  String getEXTStatsdConfig()
  {
    return agentKeywordMap.get("EXT_CAVSTATSD_BIND");
    
  }

  public int getInbuiltStatsdRCVBuffSize()
  {
     // Default "65536" gives 65,536. A non-numeric value throws from parseInt.
     return Integer.parseInt(agentKeywordMap.get("CAVSTATSD_RECEIVE_BUFFER_LENGTH"));
  }

  public int getEXTStatsdRCVBuffSize()
  {
     return Integer.parseInt(agentKeywordMap.get("EXT_CAVSTATSD_RECEIVE_BUFFER_LENGTH"));
  }

  public byte getCavStatsdDebugLevel()
  {
    // Byte.parseByte accepts only -128 to 127, so a larger debug level throws
    // NumberFormatException.
    return Byte.parseByte(agentKeywordMap.get("CAVSTATSD_DEBUG_LEVEL"));
  }

  public int getInbuiltStatsdMaxThread()
  {
    return Integer.parseInt(agentKeywordMap.get("CAVSTATSD_MAX_THREAD"));
  }

  public int getInbuiltStatsdDefaultThread()
  {
    return Integer.parseInt(agentKeywordMap.get("CAVSTATSD_DEFAULT_THREAD"));
  }
  
  public int getEXTStatsdDefaultThread()
  {
    return Integer.parseInt(agentKeywordMap.get("EXT_CAVSTATSD_DEFAULT_THREAD"));
    
  }

  public int getEXTStatsdMaxThread()
  {
    return Integer.parseInt(agentKeywordMap.get("EXT_CAVSTATSD_MAX_THREAD"));
  }

  public long getConnectionRetryInterval()
  {
    // The keyword is in seconds. The default "60" becomes 60 * 1000 = 60,000 ms.
    return Long.parseLong(agentKeywordMap.get("NDC_CONNECTION_RETRY_INTERVAL")) * SECOND; //converting it to millisecond
  }

  public long getDataSampleInterval()
  {
      // Used as given, with no unit conversion. The default is 1000.
      return Long.parseLong(agentKeywordMap.get("NDC_DATA_SAMPLE_INTERVAL"));
  }

  public long getDataConnHBInterval()
  {
      return Long.parseLong(agentKeywordMap.get("NDC_DATA_HB_INTERVAL"));
  }
  
  public String getServerName()
  {
    return agentKeywordMap.get("SERVER");
  } 

  /**
   * Setters write straight into agentKeywordMap. The next updateAgentKeywords recomputes every
   * keyword from its sources, so a set value lasts only until that refresh.
   */
  public void setServerName(String serverName)
  {
    agentKeywordMap.put("SERVER", serverName); 
  }
 
  public String getInstanceName()
  {
    return "CMON"; 
  }

  public void setInstanceName(String instanceName)
  {
    agentKeywordMap.put("INSTANCE", instanceName); 
  }


  public String getAppName()
  {
    return agentKeywordMap.get("APP_NAME");
  }

  public void setAppName(String appName)
  {
    agentKeywordMap.put("APP_NAME", appName); 
  }

  
  public String getEndPointPrefix()
  {
    return agentKeywordMap.get("ND_ENDPOINT_PREFIX");
  }

  public void setEndPointPrefix(String endPointPrefix)
  {
    agentKeywordMap.put("ND_ENDPOINT_PREFIX", endPointPrefix); 
  }

  public String getCmonUpgradeHistoryFilePath()
  {
    // All these paths are built from the static work path on each call, so they follow any change
    // to it.
    return CmonConfig.getCmonWorkPath() + File.separator + "sys" + File.separator + "upgrade.history";
  }
  public String getCmonPropertyFilePath()
  {
    return CmonConfig.getCmonWorkPath() + File.separator + "sys" + File.separator + "cmon.properties";
  }

  public String getCmonEnvFilePath()
  {
    return CmonConfig.getCmonWorkPath() + File.separator + "sys" + File.separator + "cmon.env";
  }
  /**
   * Returns the upgrade directory path with a trailing separator. The directory is created if
   * missing, and null is returned when it cannot be created or an exception occurs.
   */
  public String getCmonBuildDirectoryPath()
  {
    cmonLog.debugLog(className, "getCmonBuildDirectoryPath", "", "", "Method called.");
    String path = "";
    try {
      path = CmonConfig.getCmonWorkPath() + File.separator + "upgrade" + File.separator;
      File upgradeDir = new File(path);
      if(upgradeDir.isDirectory())
        return path;
      cmonLog.errorLog(className, "getCmonBuildDirectoryPath", "", "", "upgrade directory not available.");
      if(upgradeDir.mkdirs())
        return path;
      return null;
    } catch(Exception ex) {
      cmonLog.stackTraceLog(className, "getCmonBuildDirectoryPath", "", "", "Exception in getting directotry path of cmon = ", ex);
      return null;
    }
  }
  
  /**
   * Same approach for the bin directory: the path is returned if the directory exists or can be
   * created, and null is returned if mkdirs fails.
   */
  public String getCmonUpgradeShellDirPath()
  {
    cmonLog.debugLog(className, "getCmonUpgradeShellDirPath", "", "", "Method called.");
    String path = "";
    try {
      path = CmonConfig.getCmonWorkPath() + File.separator + "bin"+ File.separator;
      File upgradeDir = new File(path);
      if(upgradeDir.isDirectory())
        return path;
      cmonLog.errorLog(className, "getCmonUpgradeShellDirPath", "", "", "bin directory not available.");
      if(upgradeDir.mkdirs())
        return path;
      return null;
    } catch(Exception ex) {
      cmonLog.stackTraceLog(className, "getCmonUpgradeShellDirPath", "", "", "Exception in getting directotry path of cmon upgrade shell = ", ex);
      return path;
    }
  }

  public boolean isCmonPropertyFileExist()
  {
    cmonLog.debugLog(className, "isCmonPropertyFileExist", "", "", "method called");
    String path = getCmonPropertyFilePath();
    File propFile = new File(path);
    // File.exists is true for a directory as well, so a directory with this name also counts as
    // present.
    if(!propFile.exists())
      return false;
    return true;
  }

  public byte getNetForestType()
  {
    cmonLog.debugLog(className, "getNetForestType", "", "", "method called");
    byte forestType = 0;
    //Returns 1 if the cmon NF directory exists, else 0
    String cmonNFdirectoryPath = CmonConfig.getCmonWorkPath() + File.separator + "nf";
    File cmonNFdirectory = new File(cmonNFdirectoryPath);
    if(cmonNFdirectory.exists())
    {
      cmonLog.debugLog(className, "getNetForestType", "", "", "Inside of cmon NF directory exist.");
      forestType = 1;
    }
    return forestType;
  }

  public String getDateAsString(long timeStamp)
  {
    String date = "NA";
    try{
      // A zero timestamp, which is what the stored modification times hold before any file was
      // seen, is shown as "NA" instead of the epoch.
      if(timeStamp == 0)
        return date;
      date = simpleDateFormat.format(timeStamp);
    }catch(Exception ex){
      cmonLog.stackTraceLog(className, "getDateAsString", "", "", "Caught exception in converting timestamp ("+timeStamp+") into date string", ex);
    }
    return date;
  }


  public boolean isCmonPropertyModified()
  {
    cmonLog.debugLog(className, "isCmonPropertyModified", "", "", "method called.");
    String cmonPropertyFilePath = getCmonPropertyFilePath();
    File propertyFile = new File(cmonPropertyFilePath);
    boolean isModified = false;
    // A missing file reports lastModified 0, which is never greater than the stored value, so
    // absence never counts as a change.
    if(propertyFile.lastModified() > lastModifiedCmonPropertyFile){
      cmonLog.debugLogAlways(className, "isCmonPropertyModified", "", "", "Cmon Property file has been modified. Current Modified TimeStamp = "+getDateAsString(propertyFile.lastModified()) +", Last Modified TimeStamp = "+ getDateAsString(lastModifiedCmonPropertyFile)
                                                                         );
      // Storing the new timestamp is a side effect. A second call returns false until the file is
      // modified again, so only the first caller after a change sees true.
      lastModifiedCmonPropertyFile = propertyFile.lastModified();
      isModified = true;
    }
    cmonLog.debugLog(className, "isCmonPropertyModified", "", "", "Modified Status = "+isModified);
    return isModified;
  }
  
  public long getLastModifiedCmonPropertyFile(){
    return lastModifiedCmonPropertyFile;
  }
  
  public long getLastModifiedCmonEnvFile(){
    String cmonEnvFilePath = getCmonEnvFilePath();
    File envFile = new File(cmonEnvFilePath);
    // If the file disappears, the last known timestamp is returned unchanged rather than 0.
    if(envFile.exists())
      lastModifiedCmonEnvFile = envFile.lastModified();
    return lastModifiedCmonEnvFile;
  }

  public String getCmonHost()
  {
    String host = getServerName(); 
    // A blank server name falls back to resolving the local host name again instead of returning
    // the blank value.
    if(getServerName().trim().equals(""))
    {
      host = getHostName("HOST");
    }
    return host;
  }

  
  
  public ConcurrentHashMap<String, NDCServerInfo> getControllerAddressMap()
  {
    return controllerAddressMap;
  }

  
  public String getTierName()
  {
    return agentKeywordMap.get("TIER");
  }

  public void setTierName(String tierName)
  {
    agentKeywordMap.put("TIER", tierName);
  }

  public String getEnvName()
  {
    return agentKeywordMap.get("ENVIRONMENT");
  }

  public void setEnvName(String envName)
  {
    agentKeywordMap.put("ENVIRONMENT", envName);
  }

  public String getCmonVersion()
  {
    cmonLog.debugLog(className, "getCmonVersion", "", "", "method called"); 
    // Reads etc/version, taking the second space-separated token of lines starting with VERSION
    // and BUILD. For example, "VERSION 4.1.12" and "BUILD 34" give "4.1.12#34".
    String versionFileName = CmonConfig.getCmonWorkPath() + File.separator + "etc" + File.separator + "version";
    try {
      cmonVersion = "";
      String cmonVersionNumber = ""; 
      String buildNumber = "";
      File versionFile = new File(versionFileName);

      // A missing file or a directory at this path both return "NA" without changing the empty
      // cmonVersion set above.
      if(!versionFile.exists()) {
        return "NA";
      }

      if(versionFile.isDirectory()) {
        return "NA";
      }

      FileReader fileReader = new FileReader(versionFile);
      BufferedReader br = new BufferedReader(fileReader);
      String str = "";
      // Later matching lines overwrite earlier ones, so the last VERSION and BUILD lines win.
      while((str = br.readLine()) != null) {
        if(str.startsWith("VERSION")) {
          String st[] = str.split(" ");
          if(st.length > 1) cmonVersionNumber = st[1];
        }
        if(str.startsWith("BUILD")) { 
          String st[] = str.split(" ");
          if(st.length > 1) buildNumber = st[1];
        }
      }
      br.close();
      fileReader.close();
      
      if(!cmonVersionNumber.equals(""))
        cmonVersion = cmonVersionNumber;
      // This also tests the version number, so the build is appended only when a version was
      // found. A missing BUILD line yields a trailing '#', as in "4.1.12#".
      if(!cmonVersionNumber.equals(""))
        cmonVersion = cmonVersion + "#" + buildNumber;
      if(cmonVersion.equals(""))
        cmonVersion = "NA";
     } catch(Exception ex) {
       cmonLog.stackTraceLog(className, "getCmonVersion", "", "", "caught exception in getting cmon verion from file = "+versionFileName, ex);

      cmonVersion = "";
     }

    return cmonVersion;
  }
 
 public void setCmonVersion(String cmonVersion)
  {
    this.cmonVersion = cmonVersion; 
  }

  public int getNdcAckTimeout()
  {
    return Integer.parseInt(agentKeywordMap.get("NDC_ACK_TIMEOUT"));
  }

  public void setNdcAckTimeout(int ndcAckTimeout)
  {
    agentKeywordMap.put("NDC_ACK_TIMEOUT", String.valueOf(ndcAckTimeout)); 
  }
  
  public int getNDCGetConfigInterval()
  {
    return Integer.parseInt(agentKeywordMap.get("NDC_GET_CONFIG_INTERVAL"));
  }
  
  public void setNDCGetConfigInterval(int ndcGetConfigInterval)
  {
    agentKeywordMap.put("NDC_GET_CONFIG_INTERVAL", String.valueOf(ndcGetConfigInterval)); 
  }
 
  /**
   * A hostFlag of "HOST" returns the local host name; any other value returns the local IP address
   * text.
   */
  public String getHostName(String hostFlag)
  {
    cmonLog.debugLog(className, "getHostName", "", "", "method called, Type = "+hostFlag);
    String hostOrIP = "";
    try {
        InetAddress thisIp = InetAddress.getLocalHost();
        if(hostFlag.equals("HOST")) {
            hostOrIP = thisIp.getHostName();
        } else {
            hostOrIP = thisIp.getHostAddress();
        }
        cmonLog.debugLog(className, "getHostName", "", "", "Host/IP = "+hostOrIP);

    } catch (UnknownHostException e) {
        cmonLog.stackTraceLog(className, "getHostName", "", "", "Caught exception Unknown host. type = "+hostFlag, e);
        cmonLog.errorLog(className, "getHostName", "", "", "Not able to get host by inet address. so going to get by 'hostname' command.");
        
        // If the local address cannot be resolved, the output of the hostname command is used, or
        // "UnknownHost" if that command gives nothing.
        String output = cmonUtils.getRunCommandOutput("hostname", null);
        if(output != null) {
          hostOrIP = output.replace("\n", "").replace("\r", "");
        } else {
          cmonLog.errorLog(className, "getHostName", "", "", "Not able to execute 'hostname' command.");
          hostOrIP = "UnknownHost";
        }
    } catch (Exception ex) {
      // Other exceptions leave the result as an empty string. Callers such as the SERVER default
      // then see a blank value.
      cmonLog.stackTraceLog(className, "getHostName", "", "", "Caught exception ", ex);
    }
    // Line breaks are stripped on every path, not just from the command output.
    return hostOrIP.replace("\n", "").replace("\r", "");
  }

  //method is to check downloaded file's checksum is correct or not. 
  public boolean checkCheckSum(File file, String expectedChksum) {
    cmonLog.debugLog(className, "checkCheckSum", "", "", "Method Called . Check sum = "+expectedChksum+", File = "+file.getAbsolutePath());
    FileInputStream fr = null;
    try {

      fr = new FileInputStream(file.getPath());
      // The file is hashed in 8 KB chunks, so large build files are never held in memory at once.
      MessageDigest md = MessageDigest.getInstance("MD5");
      byte[] b1 = new byte[8192]; //8K
      int n = 0;         
      while ((n = fr.read(b1)) > 0) {
        md.update(b1, 0, n);
      }
      byte[] b2 = md.digest();
      StringBuffer hexString = new StringBuffer("");
      for (int i = 0; i < b2.length; i++)
        hexString.append(Integer.toString((b2[i] & 0xff) + 0x100, 16).substring(1));

      String chkSum = hexString.toString();                                

      cmonLog.debugLog(className, "checkCheckSum", "", "", "checksum for file transfer = "+chkSum);

      // Interned strings with equal content are the same object, so this compares content. It is
      // case-sensitive, so an uppercase expected checksum does not match. A null expected value
      // throws, which is caught and returns false.
      if(chkSum.intern() == expectedChksum.intern()) {
        cmonLog.debugLog(className, "downloadCmonBuild", "", "", 
            "checksum " + chkSum + " is same as checksum " + 
            expectedChksum + " provided by responce Message. " );
        return true;
      } else {
        cmonLog.debugLog(className, "downloadCmonBuild", "", "", 
            "checksum " + chkSum + " is not same as checksum " + 
            expectedChksum + " provided by responce Message. " );
        return false;
      }
    } catch(Exception e) {
      cmonLog.stackTraceLog(className, "checkCheckSum", "", "", "Exception in getting checksum = ", e);
      return false;
    } finally {
      CmonUtils.closeResource(fr);
    }
  }
  
  /**
   * Fetches one instance metadata attribute. It returns the body text on HTTP 200, and null on any
   * other status, on exceptions, or when the connection is not HTTP.
   */
  public String sendGCPRequestToServer (String serverURL) {
    URL url = null;
    URLConnection con = null;
    InputStream in = null;
    try {
      url = new URL(serverURL);
      
      cmonLog.debugLog(className, "sendGCPRequestToServer", "", "", "Making connection using URL = "+serverURL); 
      in = null;
      con = url.openConnection();
      // The instance metadata server requires this header.
      con.setRequestProperty("Metadata-Flavor", "Google");
      con.setDoInput(true);
      con.setUseCaches(false);
     
      if (con instanceof HttpURLConnection) {
        HttpURLConnection hpcon = (HttpURLConnection) con;
        hpcon.setInstanceFollowRedirects(false);
        // Reading a header field makes the connection send the request. The returned values are
        // not kept.
        hpcon.getHeaderField("Set-Cookie");
        hpcon.getHeaderField("Backend-Location");
        int rc = hpcon.getResponseCode();
        if (rc == 200) {
          in = con.getInputStream();
          byte[] dataLoad = new byte[256];
          StringBuffer responseData = new StringBuffer("");
          int n = 0;
          while ((n = in.read(dataLoad)) != -1) {
            // The body is read in 256-byte chunks and decoded with the platform default charset.
            responseData.append(new String(dataLoad, 0, n));
          }

          in.close();   // close the stream
          String toReturned = responseData.toString();
          cmonLog.debugLog(className, "sendGCPRequestToServer", "", "", "Response content = " + toReturned + ", for URL = "+ serverURL);
          return toReturned;
        } else {
          // Logging only while the shared counter is 0 limits error lines to the first failure
          // after startup or after a successful fetch.
          if(gcpUrlRetryCount == 0)//Log only first time
              cmonLog.errorLog(className, "sendGCPRequestToServer", "", "",  "bad response status code is = "+ rc + " from URL = "+serverURL);
          return null;
        }
      }
    } catch (Exception e) {
      if(gcpUrlRetryCount == 0) //Log only first time
        cmonLog.errorLog(className, "sendGCPRequestToServer", "", "", "Exception - " + e.getMessage()); 
    }
    return null;
  }
  
  public int getAutoUpgradeMaxConnRetryCount()
  {
    return Integer.parseInt(agentKeywordMap.get("AUTO_UPGRADE_MAXCON_RETRY"));
  }
  
  public void setAutoUpgradeMaxConnRetryCount(int autoUpgradeRetryCount)
  {
    agentKeywordMap.put("AUTO_UPGRADE_MAXCON_RETRY", String.valueOf(autoUpgradeRetryCount)); 
  }

  public boolean isSecuredConn() {
    return isSecuredConn;
  }

  public void setSecuredConn(boolean isSecuredConn) {
    this.isSecuredConn = isSecuredConn;
  }

  /**
   * Returns the live list held by this object.
   */
  public ArrayList <String> getProtocolList() {
    return protocolList;
  }

  
  public String getConnectionType() {
    return DEFAULT_PROTOCOL;
  }

  public void setConnectionType(String defaultProtocol) {
    DEFAULT_PROTOCOL = defaultProtocol;
  }
  
  public String getResolvedTag() {
    return resolvedTag; 
  }

  public String getResolvedAttr() {
    return resolvedAttr; 
  }

  public ArrayList<ConnectionProtocolDTO> getConnectionDTOList() {
      return commProtocolList;
  }
  
  /**
   * Get the value of Keyword,
   * 1. first read from System Environment 
   * 2. then system Property
   * 3. then cmon.property file
   * 4. then from the GCP metadata URL mapped to the keyword, if any
   * 5. Finally assigned default value
   */
  
  private String getKeywordValue(String keyword)
  {
    // At every step an empty string counts as unset. For example, an environment variable set to
    // "" falls through to the system property.
    String val = System.getenv(keyword);//Read from System Environment
    
    if(val == null || val.equals(""))//else Read from system property 
     val = System.getProperty(keyword);
    
    if(val == null || val.equals(""))//else Read from cmon.properties
      val = cmonPropertyFileKeywordMap.get(keyword);
    
    // The metadata server is queried only when the earlier sources are blank, the keyword has a
    // URL, and fewer than 12 failures have accumulated. The counter resets only after a successful
    // query, so once it reaches 12, metadata is never queried again for any keyword.
    if((val == null || val.equals("")) && (keywordGCPURLMap.get(keyword) != null && gcpUrlRetryCount < gcpUrlMaxRetryCount))//else Read from GCP
    {
      val = sendGCPRequestToServer(keywordGCPURLMap.get(keyword));
      
      if(val == null || val.equals(""))
       {
          gcpUrlRetryCount++;//increasing retry count
          
          //To prevent too much writing of logs in log file
          if(gcpUrlRetryCount == 1) 
           cmonLog.debugLogAlways(className, "getKeywordValue", "", "", "GCP Url retry Count ("+gcpUrlRetryCount+") Max retry ("+gcpUrlMaxRetryCount+") for keyword = " + keyword);
         }
      else 
        gcpUrlRetryCount = 0;//reseting retry count as we have successfully fetched value
    }
      
    // The default may itself be null, so callers must handle a null result.
    if(val == null || val.equals(""))//finally read from default map
      val = (String)agentKeywordDefaultMap.get(keyword);
    
    return val;
  }
  
  /**
   * Resolves all keywords and returns false when nothing changed since the last successful
   * refresh. Otherwise it rebuilds the derived connection state and returns true. It also returns
   * true after an exception, having cleared the snapshot so the next call rebuilds again.
   */
  public boolean updateAgentKeywords(HashMap<String, ServerAgent> serverMap) {
    
    Map<String, String> envMap = System.getenv();      
    cmonLog.debugLogAlways(className, "updateAgentKeywords", "", "", "@@@Environment Variables = "+envMap);

    try {
      if(isCmonPropertyFileExist()) {
        // The file is parsed only when its modification time has grown, so an unchanged file keeps
        // the previously parsed map.
        if(isCmonPropertyModified()) {
          cmonPropertyFileKeywordMap.clear();
          BufferedReader br = new BufferedReader(new FileReader(getCmonPropertyFilePath()));
          String sline;
          while((sline=br.readLine())!= null){
            if(sline.startsWith("#") || sline.trim().length() == 0)
            continue;
            String[] key = sline.split("=", 2);
            
            if(key.length < 2)
              continue;
            
            cmonPropertyFileKeywordMap.put(key[0].trim(), key[1].trim());
          }

          cmonLog.debugLogAlways(className, "updateAgentKeywords", "", "", "cmon.properties modified map = " + cmonPropertyFileKeywordMap);
          br.close();
        }
      } else {
        // Without the file, its earlier values must not linger, so the map is emptied.
        cmonPropertyFileKeywordMap.clear();
      }
      
      // Only keywords listed in the default map are resolved. Any other entries in the properties
      // file never reach agentKeywordMap.
      for(String key : agentKeywordDefaultMap.keySet())
      {
        String val = getKeywordValue(key);//As this map key are fixed i.e. keyword but value can be null or blank
      
        if(val != null && !val.equals(""))
          agentKeywordMap.put(key, val);
        else
        {
          cmonLog.debugLog(className, "updateAgentKeywords", "", "", "Key ["+key+"] has null/blank value");
          // Removing, rather than storing null, keeps map equality with the snapshot consistent
          // and makes the getters return null.
          agentKeywordMap.remove(key);
        }
      }

      // Values put by the setters are overwritten above. If the resolved values match the
      // snapshot, the derived state is left as it is.
      if(prevAgentKeywordMap.equals(agentKeywordMap)) //Nothing has been changed
        return false;

      //Now updating previous map with current map as there are changes
      prevAgentKeywordMap.clear();
      // A copy, so later changes to agentKeywordMap do not alter the snapshot.
      prevAgentKeywordMap.putAll(agentKeywordMap);

      cmonLog.debugLogAlways(className, "updateAgentKeywords", "", "", "Updated Agent Keywords = " + agentKeywordMap + ", Timestamp = " + simpleDateFormat.format(System.currentTimeMillis()));
      //It will contains the list of controller for connection
      boolean addSaaSNDC = false;
      // Controllers and protocols are rebuilt from scratch on each changed refresh, so entries
      // dropped from the configuration disappear.
      controllerAddressMap.clear();

      commProtocolList.clear();
      
      //Setting SaaS protocol paramter in case we get SaaS params
      if(agentKeywordMap.get("SAAS_URL") != null && agentKeywordMap.get("PROJECT_KEY") != null) {
        setSecuredConn(false);
        String saasUrl[] = agentKeywordMap.get("SAAS_URL").split("://");            
        if(saasUrl.length > 1) {
          if(saasUrl[0].equalsIgnoreCase("WS") || saasUrl[0].equalsIgnoreCase("http")) { 
            DEFAULT_SAAS_PROTOCOL = "WS";          
          } else if(saasUrl[0].equalsIgnoreCase("TCP")) {
            DEFAULT_SAAS_PROTOCOL = "TCP";          
          } else {
            DEFAULT_SAAS_PROTOCOL = "WSS";
            setSecuredConn(true);
          }
          // The scheme-free value is written after the snapshot copy. The next refresh, which
          // resolves the scheme-bearing value again, still compares equal to the snapshot.
          agentKeywordMap.put("SAAS_URL", saasUrl[1]);
        } else {
          // A URL with no scheme keeps its text and defaults to WSS.
          DEFAULT_SAAS_PROTOCOL = "WSS";
          setSecuredConn(true);
        }
        setConnectionType(DEFAULT_SAAS_PROTOCOL);
        addSaaSNDC = true;
      }

      if( agentKeywordMap.get("CONTROLLER") != null || addSaaSNDC) {
        
        NDCServerAddress ndcAddr = null;
        String controllerAddr[];
       if(addSaaSNDC) {//if it us saas then split saas URL
          // Several comma-separated addresses are allowed in either source, and each becomes its
          // own controller entry.
          controllerAddr =  agentKeywordMap.get("SAAS_URL").split(",");
       } else {//else split Controller addresses
         controllerAddr =  agentKeywordMap.get("CONTROLLER").split(",");
         setAuthToken("NA");
       }

        for(String str : controllerAddr) {
          cmonLog.debugLogAlways(className, "updateAgentKeywords", "", "", "NS/NDE Controller Address : " + str);
          
          String addr[] = str.split(":");
          String host = addr[0].trim();
          int port = 443;//FOR NDE
          if(addSaaSNDC)
            port = 443;//FOR SaaS Network Director
          
          if(addr.length < 2)
            cmonLog.debugLogAlways(className, "updateAgentKeywords", "", "", "NS/NDE Controller Port is not specified for respective Host = "+host + " , so taking Default port as = "+port);
          
          try {
            if(addr.length > 1){
              port = Integer.parseInt(addr[1].trim());
            }
            // A port outside 1 to 65535, or one that fails to parse, skips only that address; the
            // other addresses are still added.
            if(port < 1 || port > 65535){
              cmonLog.errorLog(className, "updateAgentKeywords", "", "", "NS/NDE Controller Port (" + port+ ") is not valid for host = " + host);
              continue;
            }
          } catch(Exception exp){
            cmonLog.debugLogStackTrace(className, "updateAgentKeywords", "", "", "NS/NDE Controller Port (" + port+ ") is not valid for host = " + host, exp);
            continue;
          }
          
          cmonLog.debugLogAlways(className, "updateAgentKeywords", "", "", "Added NS/NDE Controller Address = " + host + ":"+port);
          // The address type distinguishes a SaaS endpoint from a primary controller.
          byte type = NDCServerAddress.PRIMARY;
          if(addSaaSNDC)
              type = NDCServerAddress.SAAS;
          NDCServerInfo ndcServer = null;
              
           // For the non-SaaS path, the secured flag passed here is whatever an earlier call left.
           // The loop further down marks the main server secure when the connection type is WSS.
           ndcAddr = new NDCServerAddress(host, port, type, isSecuredConn, getProxyHost(), getProxyPort(), getProxyURL(), getProxyUser(), getProxyPassword(), isVerifyServerCert(), isVerifyHostName(), 
                                          getServerCACertPath(), getClientCertPath(), getClientKeyPath(), isAcceptSelfSignedCert(), isAcceptExpiredCert(), isAcceptRevokedCert());
          ndcServer = new NDCServerInfo(ndcAddr);
          // The retry interval is converted to milliseconds by getConnectionRetryInterval.
          ndcServer.getRetryPolicy().setRetyrInterval(getConnectionRetryInterval());
          controllerAddressMap.put(host+":"+port, ndcServer);
        }
      }

      // AD defaults to "0", so this branch runs on every changed refresh. "1" starts
      // auto-discovery, creating the manager only once; any other value stops an existing manager.
      if(agentKeywordMap.get("AD") != null) {// AD keyword not null
        if(agentKeywordMap.get("AD").equals("1")) {
          cmonLog.debugLogAlways(className, "updateAgentKeywords", "", "", "AutoDiscovery ON!");
          //first time creating the manager object
          if(adMngr == null) {  
            adMngr = new AutoDiscoveryManager(CavMonAgent.autoDiscovery_cmonLog);
          }
          adMngr.startAutoDiscovery();
        }else {
          cmonLog.debugLogAlways(className, "updateAgentKeywords", "", "", "AutoDiscovery OFF!");
          if(adMngr != null) {  
            adMngr.stopAutoDiscovery();
          }           
        }
      }
      //Connection for Secured/Tcp/WS
      if(agentKeywordMap.get("NDC_COMM_PROTOCOL") != null && !addSaaSNDC) {
        cmonLog.debugLogAlways(className, "updateAgentKeywords", "", "", "NDC COMM-PROTOCOL = "+agentKeywordMap.get("NDC_COMM_PROTOCOL"));

        String protocol[] = agentKeywordMap.get("NDC_COMM_PROTOCOL").split(",");
        for(String cp : protocol)
        {
          String proto[] = cp.split(":");
          String connType = proto[0];
          String port = "NA";
          if (proto.length > 1) port = proto[1];
          cmonLog.debugLogAlways(className, "updateAgentKeywords", "", "", "COMM Protocol = " + connType+", specific assigned port = "+port);
          
          if(!connType.equalsIgnoreCase("TCP") && !connType.equalsIgnoreCase("WS") && !connType.equalsIgnoreCase("WSS"))
          {
            cmonLog.errorLog(className, "updateAgentKeywords", "", "", "Invalid Connection Protocol ="+connType);
            continue;
          }
          
          ConnectionProtocolDTO cpdto = new ConnectionProtocolDTO(connType,port);
          commProtocolList.add(cpdto);
        }
        // The first valid entry becomes the connection type. If none is valid, the type from
        // earlier calls is kept.
        if(commProtocolList.size()> 0) { 
          setConnectionType(commProtocolList.get(0).getConnectionType()); //get connection type from Commprotocol list
          cmonLog.debugLogAlways(className, "updateAgentKeywords", "", "", "Setting Connection type = " + getConnectionType()); 
        }
      }

      if(controllerAddressMap.size() > 0) {
        Iterator<String> iterator = Utils.getKeySet(controllerAddressMap).iterator();
        while (iterator.hasNext()) {
          String controller = iterator.next();
          //Adding back ndc in controller map
          if(agentKeywordMap.get("BACKUP_NDC_HOST") != null && !addSaaSNDC) { //Adding BACKUP NDC only for TD/NDE instead of SaaS
            int port = Integer.parseInt(agentKeywordMap.get("BACKUP_NDC_PORT"));
              NDCServerAddress ndcAddr = new NDCServerAddress(agentKeywordMap.get("BACKUP_NDC_HOST"), port, NDCServerAddress.BACKUP, isSecuredConn, getProxyHost(), getProxyPort(), getProxyURL(), getProxyUser(), getProxyPassword(), isVerifyServerCert(), isVerifyHostName(), 
                                         getServerCACertPath(), getClientCertPath(), getClientKeyPath(), isAcceptSelfSignedCert(), isAcceptExpiredCert(), isAcceptRevokedCert());
              // The backup's security follows the connection type, independently of the secured
              // flag passed to its constructor.
              if(getConnectionType().equalsIgnoreCase("WSS")) {
                ndcAddr.getConnectionInfo().setSecure(true);
                cmonLog.debugLogAlways(className, "updateAgentKeywords", "", "", "Connection Protocol set as secure (WSS) for BackUp NDC ["+ndcAddr.getConnectionInfo()+"].");
              } else
                ndcAddr.getConnectionInfo().setSecure(false);
              
            controllerAddressMap.get(controller).addBackupNDCAddress(ndcAddr);
            cmonLog.debugLogAlways(className, "updateAgentKeywords", "", "", "Adding Backup NDC ="+ ndcAddr + ", DR State = "+controllerAddressMap.get(controller).isDREnabled());
          }
          // An agent already running for this host:port receives the new backup list.
          ServerAgent sa = serverMap.get(controller);
          if(sa != null) {
            cmonLog.debugLog(className, "updateAgentKeywords", "", "", "Updating NDC Backup list = " + controllerAddressMap.get(controller).getBackupNDCServerList());
            if(controllerAddressMap.get(controller).getBackupNDCServerList() != null) {
              sa.getNdcServerInfo().updateNDCServerInfo(controllerAddressMap.get(controller).getBackupNDCServerList());
            }
          }
          // The flag is reassigned on every iteration, so after the loop it reflects the
          // connection type. For SaaS, the main server's own security set at construction is left
          // as is.
          if(getConnectionType().equalsIgnoreCase("WSS")) {
            setSecuredConn(true);
            if(!addSaaSNDC) //if it not saas (TD/NDE) then only set secure connection of NDC  
              controllerAddressMap.get(controller).getMainNDCServer().getConnectionInfo().setSecure(true);              
            cmonLog.debugLogAlways(className, "updateAgentKeywords", "", "", "Connection Protocol set as secure (WSS) for Controller = "+controller);
          } else {
            setSecuredConn(false);
          }
        }
      }

      // Tags and attributes are only reprocessed when present. If the keyword is removed, the
      // previously resolved value stays.
      if(agentKeywordMap.get("TAGS") != null) {
        resolvedTag = tagProcessor.processTags(agentKeywordMap.get("TAGS"), 1);
        if(resolvedTag == null) { 
          cmonLog.info(className, "updateAgentKeywords", "Getting null values for tags from processTags method.");
        }
      }
      if(agentKeywordMap.get("ATTRIBUTES") != null) {
        resolvedAttr = tagProcessor.processTags(agentKeywordMap.get("ATTRIBUTES"), 1);
        if(resolvedAttr == null) {
          cmonLog.info(className, "updateAgentKeywords", "Getting null values of Attributes from processTags method.");
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "updateAgentKeywords", "", "", "Exception occured.", e);
      // Clearing the snapshot makes the next call see a difference and rebuild everything, even if
      // the resolved values are unchanged.
      prevAgentKeywordMap.clear();
    }
    return true;
  }

}
