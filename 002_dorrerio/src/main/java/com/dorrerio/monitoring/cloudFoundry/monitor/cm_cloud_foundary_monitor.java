/*
 * Polls a cloud platform's v2/v3 REST API and writes per-app metric lines to the client stream,
 * one sample per interval. parseOption reads the command line into the shared REST configuration
 * and fields, and runOnce then loops: get a token if none is held, fetch the app list into
 * appModelMap, add space and organization tags, optionally fetch process stats or tasks per app,
 * and hand the result to printData. The statsType option picks the data reader and decides whether
 * the app list itself or the per-app results are printed. indexResultMap and vectorSeqCount
 * persist across cycles so each vector keeps the index it got when first printed.
 */
package com.dorrerio.monitoring.cloudFoundry.monitor;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CFTokenGenerator;
import monitor.common.CmonLog;

import org.json.simple.JSONObject;

public class cm_cloud_foundary_monitor extends cm_http_monitor_ex {

  /**
   * Client id used with the user name and password when a token has to be generated; -c replaces
   * this default.
   */
  private String clientId = "cf";
  /**
   * Client secret passed to token generation; -S replaces this default.
   */
  private String clientSecret = "";
  /**
   * Null means runOnce generates a token before its next request; a value from -T or a generated
   * one is reused by every later cycle, since nothing in this class resets it.
   */
  private String  accessToken = null;
  /**
   * Set only by -s. It picks the data reader through the factory, and the value "apps" makes
   * printData output the app list keyed by app name instead of per-app results.
   */
  private String statsType = null;
  /**
   * Maps each printed vector key to the index it was given when first seen, so later samples send
   * only the index, and so vanished keys can be found for deletion.
   */
  private HashMap<String, Long> indexResultMap = new HashMap<String, Long>();
  /**
   * Rebuilt every cycle from the apps response; its keys are passed as the app id in the per-app
   * process and task URLs.
   */
  Map<String,GenericFoundaryModel> appModelMap = new ConcurrentHashMap<String,GenericFoundaryModel >();
  /**
   * Next index to hand out; it only grows, so an index is never reused for a new key.
   */
  private long vectorSeqCount;
  /**
   * Mode codes for getRequestURL: per-app process stats, app list and per-app tasks.
   */
  private final byte PROCESS_MODE = 2;
  private final byte APP_PROCESS_MODE = 3;
  private final byte TASK_MODE = 4;
  /**
   * Together these record the metric count of the first printed data string, split on spaces, so
   * "10 20 30" gives 3; it is set once per monitor and used for delete messages.
   */
  boolean isFirst = true;
  int  metricCount = 0;
  /**
   * Obtained at the start of parseOption and filled by -u, -U, -P and -e; every request URL is
   * built from its base URL.
   */
  private GenericRestConfiguration genericRestConfig = null;

  /**
   * Used when running under a Server: parameters and the client output stream both come from the
   * server, and the debug log records the raw argument string.
   */
  public cm_cloud_foundary_monitor(Server server) {
    super();
    className = "cm_cloud_foundary_monitor";
    debugLogfileName = "cm_cloud_foundary_monitor_debug";
    errorLogfileName = "cm_cloud_foundary_monitor_error";
    this.server = server;
    this.newMonParam = server.monParameters;
    this.outToClient = server.outTOClient;
    /* Setting debug and error log files. */
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
    if (cmonLog.debugLevel > 1) cmonLog.debugLog(className, "constructor", "", "", "Inbound: Running as separate Thread args = " + this.newMonParam.cmdArgs);
  }

  /**
   * Used under an executor: parameters come from it, but unlike the Server variant, no output
   * stream is assigned here.
   */
  public cm_cloud_foundary_monitor(MonitorExecutor executor) {
    super();
    className = "cm_cloud_foundary_monitor";
    debugLogfileName = "cm_cloud_foundary_monitor_debug";
    errorLogfileName = "cm_cloud_foundary_monitor_error";
    this.executor = executor;
    this.newMonParam = executor.getMonParameters();
    /* Setting debug and error log files. */
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
    if (cmonLog.debugLevel > 1) cmonLog.debugLog(className, "constructor", "", "", "Outbound: Running as separate Thread args = " + this.newMonParam.cmdArgs);
  }

  /**
   * Standalone form used by main; no parameters are passed to configureLogsAndParam, so main must
   * supply the output stream itself.
   */
  public cm_cloud_foundary_monitor() {
    super();
    className = "cm_cloud_foundary_monitor";
    debugLogfileName = "cm_cloud_foundary_monitor_debug";
    errorLogfileName = "cm_cloud_foundary_monitor_error";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  @Override
  public void startMonitor() {
    try {
      if (parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs))) runOnce();
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor",e);
    }

  }

  /**
   * Runs the monitor from the command line, writing samples to standard output. isFromMain keeps
   * the poll loop going even without monitor parameters to signal interruption.
   */
  public static void main(String[] args) {
    cm_cloud_foundary_monitor monitor = new cm_cloud_foundary_monitor();
    monitor.isFromMain = true;
    monitor.outToClient = new DataOutputStream(System.out);
    //Parse Command-line options
    if (monitor.parseOption(args)) monitor.runOnce();
    
  }

  /**
   * Returns null for any other mode. APP_PROCESS_MODE ignores appGuid, which is why runOnce passes
   * a placeholder there. Example: base B, PROCESS_MODE and id g give B + "/v3/processes/g/stats";
   * TASK_MODE gives B + "/v3/apps/g/tasks".
   */
  private String getRequestURL(String appGuid, byte mode) {
    String requestURL = null;
    if (mode == APP_PROCESS_MODE)
      requestURL = genericRestConfig.getBaseURL() + "/v2/apps";

    if (mode == PROCESS_MODE)
      requestURL = genericRestConfig.getBaseURL() + "/v3/processes/" + appGuid + "/stats";

    if (mode == TASK_MODE)
      requestURL = genericRestConfig.getBaseURL() + "/v3/apps/" + appGuid + "/tasks";

    if (cmonLog.debugLevel > 3)
      cmonLog.debugLog(className, "getRequestURL", "", "", "URL = " + requestURL + " for state type = " + statsType + ", AppGUID = " + appGuid + ", mode = " + mode);

    return requestURL;
  }

  @Override
  public boolean parseOption(String[] args) {
    genericRestConfig = getGenericRestConfiguration();
    try {
      boolean clientIdSet         = false;
      boolean clientSecretSet     = false;
      boolean tokenUserSet        = false;
      boolean tokenPwdSet         = false;
      boolean urlSet              = false;
      boolean debugLevelSet       = false;
      boolean vecPrefixSet        = false;
      boolean intervalSet         = false;
      boolean statsNameSet        = false;
      boolean accessTokenSet      = false;
   
      // Long forms of the short letters declared in the option string below; each maps to the same
      // code the switch handles.
      LongOpt[] opts = new LongOpt[11];
      opts[0] = new LongOpt("clientId"    , LongOpt.REQUIRED_ARGUMENT, null, 'c'); //   '-c/--clientId'
      opts[1] = new LongOpt("clientSecret", LongOpt.REQUIRED_ARGUMENT, null, 'S'); //   '-S/--clientSecret'
      opts[2] = new LongOpt("tokenUser"   , LongOpt.REQUIRED_ARGUMENT, null, 'U'); //   '-U/--tokenUser'
      opts[3] = new LongOpt("tokenPwd"    , LongOpt.REQUIRED_ARGUMENT, null, 'P'); //   '-P/--tokenPwd'
      opts[4] = new LongOpt("url"         , LongOpt.REQUIRED_ARGUMENT, null, 'u'); //   '-u/--url'
      opts[5] = new LongOpt("debugLevel"  , LongOpt.REQUIRED_ARGUMENT, null, 'D'); //   '-D/--debugLevel'
      opts[6] = new LongOpt("vecPrefix"   , LongOpt.REQUIRED_ARGUMENT, null, 'X'); //   '-X/--vecPrefix'
      opts[7] = new LongOpt("interval"    , LongOpt.REQUIRED_ARGUMENT, null, 'i'); //   '-i/--interval'
      opts[8] = new LongOpt("statsName"   , LongOpt.REQUIRED_ARGUMENT, null, 's'); //   '-s/--statsName'
      opts[9] = new LongOpt("isEncryptPwd" , LongOpt.NO_ARGUMENT, null, 'e');      //   '-e/--isEncryptPwd'
      opts[10] = new LongOpt("accessToken", LongOpt.REQUIRED_ARGUMENT, null, 'T'); //   '-T/--accessToken'

      // A colon after a letter marks a required argument, so only -e takes none. With error
      // printing turned off, unknown options fall through to the default case, which only logs
      // them.
      Getopt getopt = new Getopt(className, args, "c:S:U:P:u:i:X:s:T:D:e", opts);
      getopt.setOpterr(false);
      int optionCode = 0;

      while ((optionCode = getopt.getopt()) != -1) {
        switch (optionCode) {
        case 'c':
          clientId = getAndCheckOptArg(clientIdSet, optionCode, getopt);;
          clientIdSet = true;
          break;
        case 'S':
          clientSecret = getAndCheckOptArg(clientSecretSet, optionCode, getopt);;
          clientSecretSet = true;
          break;
        case 'U':
          genericRestConfig.setUserName(getAndCheckOptArg(tokenUserSet, optionCode, getopt));
          tokenUserSet = true;
          break;
        case 'P':
          genericRestConfig.setPassword(getAndCheckOptArg(tokenPwdSet, optionCode, getopt));
          tokenPwdSet = true;
          break;
        case 'u':
          genericRestConfig.setBaseURL(getAndCheckOptArg(urlSet, optionCode, getopt));
          urlSet = true;
          break;
        case 'D':
          try {
            // A non-numeric or out-of-range level is logged and skipped without setting the flag,
            // so parsing continues.
            cmonLog.setDebugLevel(Byte.parseByte(getAndCheckOptArg(debugLevelSet, optionCode, getopt)));
            debugLevelSet = true;
          } catch (Exception e) {
            cmonLog.errorLog(className, "parseOption", "", "", "Getting Exception while setting debug Level = " + e.getMessage());
          }

          break;
        case 'X':
          vectorPrefix = getAndCheckOptArg(vecPrefixSet, optionCode, getopt);
          // NOPREFIX is the way to ask for an empty prefix; printData then leaves vector keys
          // unprefixed.
          if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
            vectorPrefix = "";
          vecPrefixSet = true;
          break;

        case 'i':
          interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalSet, optionCode, getopt));
          intervalSet = true;
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the interval = " + interval);
          break;

        case 's':
          statsType = getAndCheckOptArg(statsNameSet, optionCode, getopt);
          statsNameSet = true; 
          break;
        case 'e':
          genericRestConfig.setEncryptedPassword(true);
          if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "parseOption", "", "", "setting encrypted pwd ");
          break;
        case 'T':
          accessToken = getAndCheckOptArg(accessTokenSet, optionCode, getopt);
          accessTokenSet = true;
          break;
        default:
          if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) getopt.getOptopt());
        }
      }

      if (!urlSet) {
        usage("Base url is mandatory monitor parameter.. <-u/--url>");
        return false;
      }
      
      /* Without an access token, both user name and password are needed to generate one */
      if(!accessTokenSet)
      {
        if(!(tokenUserSet && tokenPwdSet))
        {
          usage("Either UserName or Password is missing.. <-U/--user> <-P/--pwd>");
          return false;
        }
      }
      if(!statsNameSet)
       {
         usage("stats type is mandatory monitor parameter <-s/--statsName>");
         return false;
       }
      // Decryption runs after the whole loop so -e works whether it appears before or after -P.
      if(this.genericRestConfig.isEncryptedPassword())
        genericRestConfig.setPassword(this.cmonUtils.decryptText(this.genericRestConfig.getPassword ()));
      // Secrets are masked in the log; the access token shows as **** only when present.
      if (cmonLog.debugLevel >= 1)
        cmonLog.debugLog(className, "parseOption", "", "", "Command Line Options: Client Id = " + clientId + ", Access Token = " + (accessToken != null ? "****" : null) + ", Client Secret = ****" + ", User Name = " + genericRestConfig.getUserName() + ", Password = ****" + ", URL = " + genericRestConfig.getBaseURL() + ", Vector Prefix = " + vectorPrefix + ", Interval = " + interval + ", StatsType = " + statsType + ", Debug Level = " + cmonLog.debugLevel);
    
    } catch (Exception e) {
     usage("Exception in parsing monitor paramters = "+ e.getMessage()); 
     cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor paramters =",e);
     return false;
    }
    return true;
  }


  @Override
  public void runOnce() { 
    if (cmonLog.debugLevel > 1) cmonLog.debugLog(className, "runOnce", "", "", "method called.");
    try {
      // The reader is chosen once per run; its concrete type later decides which per-app request,
      // if any, is made.
      AbstarctDataReader dataReader = (AbstarctDataReader) CloudFoundaryFactory.getDataReader(statsType, cmonLog);
      long lastTime = -1;
      // Runs until the monitor parameters report an interrupt; when started from main it has no
      // such exit.
      while((newMonParam != null && !newMonParam.isInterrupted()) || isFromMain) {
        long startTime = System.currentTimeMillis();

        if (isTestOver()) {
          if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          closeMonitor((byte) 0);
        }

        // Generation is retried on each cycle while no token is held; a null or empty result falls
        // to the else branch, which waits an interval and tries again.
        if (this.accessToken == null) {
          this.accessToken = CFTokenGenerator.getToken(genericRestConfig.getUserName(), genericRestConfig.getPassword(), clientId, clientSecret, genericRestConfig.getBaseURL());
          if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "run", "", "", "Generated Token  = " + (this.accessToken != null ? "****" : null));
        }
        
        // Cleared each cycle so apps no longer returned by the platform are not printed again.
        appModelMap.clear();
        if (this.accessToken != null && !this.accessToken.isEmpty()){
        String requestURL = getRequestURL("Not Required", APP_PROCESS_MODE);
        JSONObject jsonObject = getJSONObject(sendRequestToServer(requestURL, this.accessToken));
        // Unlike the cases below, a missing app list or a pending event stops the monitor instead
        // of retrying.
        if (jsonObject == null || isEventPresent()) {
          logEvent("Critical", getEventRespMsg("Client Id = " + clientId));
          cmonLog.errorLog(className, "runOnce", "", "", "No response found from App URL = " + requestURL);
          closeMonitor();
          return;
        }

        try {
         dataReader.parseAppData(jsonObject, appModelMap);
        } catch (Exception e) {
          logEvent("Critical", e.getMessage());
          // A parse failure waits a full interval before the next request.
          sleepForInterval(startTime,interval);
          continue;
        }

        // An empty app list is reported and retried after an interval rather than ending the
        // monitor.
        if (appModelMap.isEmpty()) {
          logEvent("Critical", "Currently no apps available for URL = " + requestURL);
          if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "runOnce", "", "", "Currently no apps available(for URL = " + requestURL);
          sleepForInterval(startTime,interval);
          continue;
        }

        /* Fetch space and organization tags for every app */
        getAndSetTags();

        if (cmonLog.debugLevel > 2) cmonLog.debugLog(className, "runOnce", "", "", "Available App are = " + appModelMap.keySet());
        // Collects per-app results; a failed request or parse for one app skips only that app.
        Iterator it = appModelMap.entrySet().iterator(); String appKey,appName;
        GenericFoundaryModel foundaryModel;
        HashMap<String,GenericFoundaryModel> result = new HashMap();

        while(it.hasNext()) {
        Map.Entry entry =(Map.Entry)it.next();
        appKey = (String)entry.getKey();
        foundaryModel = (GenericFoundaryModel)entry.getValue();
        appName = foundaryModel.getAppName();
        // Process and task readers each make one extra request per app; for any other reader no
        // per-app request is made and result stays empty.
        if(dataReader instanceof  CloudFoundaryProcessDataReader) {
         if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "runOnce", "", "", "Sending request to capture process stats for app = "+ appName);
         CloudFoundaryProcessDataReader processDataReader =  (CloudFoundaryProcessDataReader)dataReader;
         JSONObject jsonProcessObject = getJSONObject(sendRequestToServer(getRequestURL(appKey, PROCESS_MODE), accessToken));
         if (jsonProcessObject == null || jsonProcessObject.isEmpty() || isEventPresent()) {
           logEvent("Critical", getEventRespMsg("Client Id = " + clientId));
           cmonLog.errorLog(className, "runOnce", "", "", "Getting json response null from procss URL ");
           continue;
         }

         try {
          // The parser adds this app's entries to result; a parse error is logged at Info level
          // and the app is skipped.
          processDataReader.parseProcessJson(jsonProcessObject,appName,result,">",foundaryModel);
         } catch (Exception ex) {
           logEvent("Info", ex.getMessage());
           continue;
         }

        }else if (dataReader instanceof  CloudFoundaryTaskDataReader) {
         if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "runOnce", "", "", "Sending request to capture tasks stats for app = "+ appName);
         CloudFoundaryTaskDataReader reader =  (CloudFoundaryTaskDataReader)dataReader;
         JSONObject Jsonobject = getJSONObject(sendRequestToServer(getRequestURL(appKey, TASK_MODE), accessToken));
         if (Jsonobject == null || Jsonobject.isEmpty() || isEventPresent()) {
           logEvent("Critical", getEventRespMsg("Client Id = " + clientId));
           cmonLog.errorLog(className, "runOnce", "", "", "Getting json response null from task URL ");
           continue;
         }
         try {
           // Task entries go into the same result map as process entries would.
           reader.parseTaskJson(Jsonobject,appName,result,">",foundaryModel);
         } catch (Exception ex) {
           logEvent("Info", ex.getMessage());
           continue;
         }
        }  
       }

        // For "apps" the app list itself is printed; otherwise the per-app results replace it, and
        // next cycle's clear() empties that map instead.
        if (!statsType.equals("apps"))
          appModelMap = result;
        // A failed print stops the monitor, while an empty sample only raises a Critical event and
        // the loop goes on.
        if (appModelMap.size() > 0) {
          if (!printData()) {
            closeMonitor();
            return;
          }
        } else {
          logEvent("Critical", "Metrics are not found related to monitor with CF [ userName = " + genericRestConfig.getUserName() + ", clientId = " + clientId + ", Base url = " + genericRestConfig.getBaseURL() +  "]");
          cmonLog.errorLog(className, "runOnce", "", "", "No data found for sample for app URL or app Process URL");
        }
        if (cmonLog.debugLevel > 4) cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        sleepForInterval(startTime,interval);
        }else {
        if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "run", "", "", "Token is not generated, hence thread  will request for token  after (" + interval + ") msecs  interval");
        sleepForInterval(startTime,interval);
      }
      }
    } catch (Exception e) {
      // Any exception that escapes the loop ends polling and closes the monitor.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce",e);
      closeMonitor();
    }
  }

  /**
   * Builds one line per vector. A new key sends its index, name, tags if any, and data; a known
   * key sends only index and data. Example: prefix P, separator s, first app web with data "10 20"
   * and no tags gives "0:P" + s + "web|10 20", and the next cycle gives "0|11 21". Returns false
   * on any exception.
   */
  private boolean printData() {
    if (cmonLog.debugLevel > 1) cmonLog.debugLog(className, "printData", "", "", "Method Called.");
    try {
      // Sample begin and end markers are sent only when more than one sample is configured.
      if (newMonParam != null && newMonParam.getNumSamples() > 1)
      sendData("SAMPLE_BEGIN\n");
      ArrayList<String> resultArray = new ArrayList<String>();
      // Records the keys present in this sample so vectors absent from it can be found for
      // deletion.
      HashMap<String,String> keySet = new HashMap<String,String>();
    for (Map.Entry<String, GenericFoundaryModel> entry : appModelMap.entrySet()) {
        String vectorKey = entry.getKey();
        GenericFoundaryModel foundaryModel = entry.getValue();
        // App-list samples are keyed by app name; other stats keep the key chosen by their reader.
        if(statsType.equals("apps"))
          vectorKey = foundaryModel.getAppName();

        if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase("")) {
          vectorKey = vectorPrefix + strVectorSeparator + vectorKey;
        }

        if (keySet.get(vectorKey)==null)
           keySet.put(vectorKey, "");
        if (indexResultMap.get(vectorKey) == null) {
          // Post-increment gives indexes 0, 1, 2 in the order keys are first seen.
          indexResultMap.put(vectorKey,vectorSeqCount++);
          if(foundaryModel.getTags().length() > 0)
            resultArray.add(indexResultMap.get(vectorKey) + ":" +vectorKey+"|"+foundaryModel.getTags()+"|"+ foundaryModel.getData());
          else
            resultArray.add(indexResultMap.get(vectorKey) + ":" + vectorKey + "|" + foundaryModel.getData());
        } else {
          resultArray.add(indexResultMap.get(vectorKey) + "|" + foundaryModel.getData());
        }
        if(isFirst) {
          metricCount = foundaryModel.getData().split(" ").length;
          isFirst = false;
        }
    }
    sendData(resultArray);
    // Given every key ever indexed, the keys in this sample and the metric count; any list it
    // returns is sent after the data lines.
    ArrayList<String> deleVectorList = getDeleteVectorsFromSample(indexResultMap, keySet.keySet(), metricCount);
    if (deleVectorList != null) {
      if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage for " + deleVectorList);
      sendData(deleVectorList);
    }

    if (newMonParam != null && newMonParam.getNumSamples() > 1)
    sendData("SAMPLE_END\n");
    
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in printing data = ", e);
      logEvent("Minor", "Exception in printing data = "+ e.getMessage());
      return false;
    }
    return true;
  }

  @Override
   public void usage(String message){
    Utils.logErrorMsg(className, outToClient, "ERR_PARSE", message, executor, cmonLog);
    closeMonitor((byte) 0);
  }

  /*
  * Requests the space and organization tags of every app.
  */
  public void getAndSetTags(){
    String METHOD_NAME = "getAndSetTags";
    if (cmonLog.debugLevel > 1) cmonLog.debugLog(className, METHOD_NAME, "", "", "Method Called.");
    try {
      String space_guid;
      String organizationID;
      StringBuilder stringBuilder = new StringBuilder();
      Set set = appModelMap.keySet();
      String appKey;
      JSONObject jsonObject;
      GenericFoundaryModel model;
      String tag;
      // One tag parser serves every app and both tag kinds, space and organization.
      CloudFoundaryTags tag1 = new CloudFoundaryTags(cmonLog);
      Iterator iterator =  set.iterator();
      while(iterator.hasNext()){
        appKey = (String) iterator.next();
        model = appModelMap.get(appKey);
        space_guid = model.getSpace_guid();
        if (cmonLog.debugLevel > 4) cmonLog.debugLog(className, METHOD_NAME, "", "", "Sending request to capture tags using space_guid = " + space_guid);
        jsonObject = getJSONObject(sendRequestToServer(genericRestConfig.getBaseURL() + "/v2/spaces/" + space_guid, accessToken));
        if ((jsonObject == null) || (jsonObject.isEmpty())) {
          logEvent("Minor", getEventRespMsg("Client Id = " + clientId));
          cmonLog.errorLog(className, METHOD_NAME, "", "", "Getting json response null from space URL ");
          continue;
        }else{
          // Any space tag, even an empty one, adds a trailing space to the builder, which marks
          // that at least one response arrived.
          tag = tag1.parseTagJson(jsonObject,appKey,model,"space");
          stringBuilder.append(tag+" ");
          organizationID = model.getOrganizationID();
          if (cmonLog.debugLevel > 4) cmonLog.debugLog(className, METHOD_NAME, "", "", "Sending request to capture tags using org_guid = " + organizationID);
          jsonObject = getJSONObject(sendRequestToServer(genericRestConfig.getBaseURL() + "/v2/organizations/" + organizationID, accessToken));
          if ((jsonObject == null) || (jsonObject.isEmpty())) {
            logEvent("Minor", getEventRespMsg("Client Id = " + clientId));
            cmonLog.errorLog(className, METHOD_NAME, "", "", "Getting json response null from procss URL ");
            continue;
          } else{
            tag = tag1.parseTagJson(jsonObject,appKey,model,"organization");
            stringBuilder.append(tag+" ");
          }
        }
} // complete while

          if( stringBuilder.length() == 0 )
          {
              logEvent("Minor", getEventRespMsg("Client Id = " + clientId));
          }
      } catch (Exception ex) {
          logEvent("Minor", getEventRespMsg("Client Id = " + clientId));
          cmonLog.stackTraceLog(className, METHOD_NAME, "", "", "Exception in gettting tags = ",ex);
      }

    }

}
