/*
 * Polls a status URL over HTTP in a loop and turns the reply into per-vector data lines on the
 * output stream, one batch per interval. A plain-text status page is parsed for type "nginx", and
 * JSON is parsed for type "nginxPlus", where the stats name picks server zones, upstream peers,
 * caches or server-wide counters. parseOption must run first: it fills baseModelImpObj and
 * genericRestConfig from the command line and rejects bad combinations, and runOnce starts only
 * when it returns true. Each runOnce cycle fetches the first URL and hands the reply to one
 * parser, which stores a model per vector name in vectorModelMap. printData then sends the models,
 * and the map is cleared before sleeping. vecSeqIDMap and previousNginxServerModel outlive a
 * cycle: the first keeps a stable id per vector for data and delete messages, and the second lets
 * the plain-text path subtract the previous sample's counters.
 */
package com.dorrerio.monitoring.nginx;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The Cm_Nginx_Monitor is a main class of nginx monitor. In this monitor command line options: URL, nginx type, stats name, proxy details, interval, vector prefix will be parsed. This monitor is used for
 * getting http status of nginx and nginx Plus Server. This will send a http request on given url with respect to nginx and nginx Plus configuration and getting http response. After getting response
 * from given url it parses the http data and collects monitoring data from it. Here we are getting functionality of nginx and Nginx plus both in a same monitor. which has different stats for both
 * versions with their URL's.
 */

public class cm_nginx_monitor extends cm_http_monitor_ex implements Monitor{

  // For Nginx and Nginx Plus
  private HashMap<String, NginxModel> vectorModelMap = new HashMap <String, NginxModel>(); // key: vectorName, value: model Object containing data
  /**
   * Entries are added the first time a vector name is printed and are never removed in this class.
   * A vector that stops appearing therefore still has its id when printData builds the delete
   * message.
   */
  private HashMap<String, Integer> vecSeqIDMap = new HashMap <String, Integer>();  // key: vectorName, value: Sequence Id
  /**
   * Starts at 0 and is post-incremented for each new vector name, so ids run 0, 1, 2 and so on in
   * first-seen order and are never handed out twice.
   */
  private int vecSeqIDs; // Vector Sequence IDs increased for the non existing vectors
  /**
   * Shared by every parser and by printData. It holds the parsed options, the vector separator,
   * and the vector name currently being printed, which printData overwrites for each entry.
   */
  private NginxBaseInputModelImpl baseModelImpObj  = null;
  /**
   * Stays null until the first plain-text sample arrives. After that it always holds the last
   * sample, whose accepted and handled counters are subtracted from the current ones.
   */
  private NginxServerModel previousNginxServerModel = null;
  /**
   * Fetched at the start of parseOption. It receives the proxy user, proxy password, proxy host
   * and port, and the host header list.
   */
  private GenericRestConfiguration genericRestConfig = null;
  /**
   * Passed to the server model constructors. In printData it also gates the idle and dropped
   * percentage figures for the plain-text path.
   */
  public  boolean version = false; // set by the -V/--isVersion option

  // Constructor call when monitor is run as main (used in testing/ debugging)
  public cm_nginx_monitor()
  {
    className = "cm_nginx_monitor";
    debugLogfileName = "cm_nginx_monitor_debug";
    errorLogfileName = "cm_nginx_monitor_error";
    baseModelImpObj = new NginxBaseInputModelImpl();
    // Receives null because no server or executor parameters exist when the monitor is run by
    // hand. strVectorSeparator is copied only after this call has run.
    configureLogsAndParam(null);
    baseModelImpObj.setVectorSeparator(strVectorSeparator);
    setLogger(cmonLog);
  }

  // If run as thread always call this constructor (Used in production)
  public cm_nginx_monitor(Server server)
  {
    className = "cm_nginx_monitor";
    debugLogfileName = "cm_nginx_monitor_debug";
    errorLogfileName = "cm_nginx_monitor_error";
    // The server supplies both the parameters, whose cmdArgs startMonitor later parses, and the
    // output stream that data is written to.
    this.server = server;

    // Always differentiate regular and outbound monitor. In inbound send always the server
    // and in outbound send monParameters.
    newMonParam = server.monParameters;

    // Logging and parameters are configured before the separator is copied into the new base
    // model, matching the order used in the other constructors.
    configureLogsAndParam(server.monParameters);
    baseModelImpObj = new NginxBaseInputModelImpl();
    baseModelImpObj.setVectorSeparator(strVectorSeparator);
    setLogger(cmonLog);
    // Every sendData and logErrorMsg call in this class can go to this stream.
    outToClient = server.outTOClient;

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "constructor", "", "", "Inbound: Running as separate Thread args = " + newMonParam.cmdArgs);
  }

  /**
   * Used when an executor supplies the parameters. Unlike the server constructor, it takes no
   * output stream from its argument.
   */
  public cm_nginx_monitor(MonitorExecutor executor) {
    className = "cm_nginx_monitor";
    debugLogfileName = "cm_nginx_monitor_debug";
    errorLogfileName = "cm_nginx_monitor_error";
    this.executor = executor;
    className = "cm_nginx_monitor";
    debugLogfileName = "cm_nginx_monitor_debug";
    errorLogfileName = "cm_nginx_monitor_error";

    // Always differentiate regular and outbound monitor. In inbound send always the server
    // and in outbound send monParameters.
    newMonParam = executor.getMonParameters();

    // The executor's parameters drive the log setup here and, through newMonParam, the option
    // parsing in startMonitor.
    configureLogsAndParam(executor.getMonParameters());
    baseModelImpObj = new NginxBaseInputModelImpl();
    baseModelImpObj.setVectorSeparator(strVectorSeparator);
    setLogger(cmonLog);

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "constructor", "", "", "Outbound: Running as separate Thread args = " + newMonParam.cmdArgs);
  }

  // start the monitor: (main function calls it, when started as thread)
  public void startMonitor()
  {
    // Any exception from option parsing or the polling loop is logged here and not rethrown, so
    // the calling thread simply ends.
    try {
      // cmdArgs is a single string, so it is split into an argument array before getopt sees it.
      if (parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs))) {
        // Blocks until isTestOver() reports true or the retry limit ends the loop.
        runOnce();
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  /**
   * The parseOption(String []args) method is used for parsing command line arguments. In this we passed options: URL, nginx type, stats name, proxy details, host header, interval, debug level
   * and vector prefix.
   */
  public boolean parseOption(String []args)
  {

    // Options are read with GNU getopt, and each value is stored on baseModelImpObj or
    // genericRestConfig. After the loop, mandatory options and type/stats combinations are checked
    // in order, and the first failure calls usage() and returns false. true means polling may
    // start.
    genericRestConfig = getGenericRestConfiguration(); 

    if (cmonLog.debugLevel > 2) cmonLog.debugLog(className, "parseOption", "", "", "method called.");

    try {
      boolean isURLSet         = false;
      boolean isIntervalSet    = false;
      boolean isStatsNameSet   = false;
      boolean isVecOption      = false;
      boolean isProxyYrlSet    = false;
      boolean isProxyPwdSet    = false;
      boolean isProxyUserSet   = false;
      boolean isHostHeaderSet  = false;
      boolean isNginxTypeSet   = false;
      boolean isDebug          = false;
      String vecPrefix         = null;

      // The eleven long forms mirror the short option letters one for one. Only isVersion takes no
      // argument.
      LongOpt[] longopts = new LongOpt[11];
      longopts[0] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[1] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'K');
      longopts[2] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[3] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[4] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longopts[5] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[6] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      longopts[7] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[8] = new LongOpt("type", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[9] = new LongOpt("hostHeader", LongOpt.REQUIRED_ARGUMENT, null, 'H');
      longopts[10] = new LongOpt("isVersion", LongOpt.NO_ARGUMENT, null, 'V');

      // In the short option string, a colon after a letter means the option needs an argument. So
      // every letter except V expects a value.
      Getopt getopt = new Getopt(className, args, "U:i:S:X:T:P:K:t:H:D:V", longopts);
      // With error printing off, an unknown option still comes back from getopt and reaches the
      // default branch, which logs it and keeps parsing.
      getopt.setOpterr(false); //this will prevent any error messages from this class

      int opt = 0;

      while ((opt = getopt.getopt()) != -1) 
      {
        switch (opt) 
        {
          case 'U':
            // Comma separated list of urls
            String urls[] = getAndCheckOptArg(isURLSet, opt, getopt).split(",");
            baseModelImpObj.setURLPath(urls);
            isURLSet = true;
            break;

          case 'i':
            String value = getAndCheckOptArg(isIntervalSet, opt, getopt);
            // The validated interval is kept both here and on the base model. Rate code in this
            // class treats it as milliseconds, for example seconds = interval / 1000.0 in
            // printData.
            interval = cmonUtils.ValidateInterval(value);
            baseModelImpObj.setInterval(interval);

            isIntervalSet = true;
            break;

          case 'S':
            String ss = getAndCheckOptArg(isStatsNameSet, opt, getopt);
            // Stored as given. Allowed values and letter case are checked only after all options
            // are read.
            baseModelImpObj.setStatsType(ss);
            isStatsNameSet = true;
            break;

          case 'V':
            // Takes no argument. Seeing it at least once sets the flag.
            version = true;
            break;

          case 'X':
            vecPrefix = getAndCheckOptArg(isVecOption, opt, getopt);
            // The word NOPREFIX, in any letter case, turns into an empty prefix.
            if (vecPrefix.equalsIgnoreCase("NOPREFIX"))
              vecPrefix = "";

            baseModelImpObj.setVectorPrefix(vecPrefix);
            isVecOption = true;
            break;

          case 'T':
            String url = getAndCheckOptArg(isProxyYrlSet, opt, getopt);
            // Kept as one string. It is split into host and port only after the loop, once all
            // options are known.
            baseModelImpObj.setProxyURL(url);
            isProxyYrlSet = true;  
            break;

          case 'P':
            // The password is kept on the REST configuration and copied from it to the base model,
            // so both hold the same value.
            genericRestConfig.setProxyPassword(getAndCheckOptArg(isProxyPwdSet, opt, getopt));
            baseModelImpObj.setProxyPassword(genericRestConfig.getProxyPassword());
            isProxyPwdSet = true;
            break;

          case 'K':
            genericRestConfig.setProxyUser(getAndCheckOptArg(isProxyUserSet, opt, getopt));
            baseModelImpObj.setProxyUserName(genericRestConfig.getProxyUser());
            isProxyUserSet = true;
            break;

            case 'H':
               // A new single-entry list replaces any header list set earlier in this run.
               ArrayList<String> headers = new ArrayList<String>();
               headers.add(getAndCheckOptArg(isHostHeaderSet, opt, getopt));
               genericRestConfig.setURLHeadersList(headers);
               isHostHeaderSet = true;
               break;

          case 't':
             String type = getAndCheckOptArg(isNginxTypeSet, opt, getopt);
             // Checked after the loop, where only "nginx" and "nginxPlus" in any letter case are
             // accepted.
             baseModelImpObj.setNginxType(type);
             isNginxTypeSet = true;
             break;
             
          case 'D':
            // Parsing value of debugLevel.
            cmonLog.debugLevel = (byte)Integer.parseInt(getAndCheckOptArg(isDebug, opt, getopt));
            break;

          default:
            // Unknown letters, and options getopt could not match, are only logged, and parsing
            // continues.
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)getopt.getOptopt());
        }
      }

      // Print command line arguments in debug logs.
      if (cmonLog.debugLevel >= 1)
        cmonLog.debugLog(className, "parseOption", "", "", "Command Line Options: debugLevel = " + cmonLog.debugLevel + ", statsType = " + baseModelImpObj.getStatsType() + ", urlPath = " + baseModelImpObj.getURLPath() + ", strInterval = " + interval  + ", vecPrefix = " + baseModelImpObj.getVectorPrefix() + ", proxyUser = " + genericRestConfig.getProxyUser() + ", proxyPwd = " + (genericRestConfig.getProxyPassword() == null ? "null" : "****") + ", proxyURL = " + baseModelImpObj.getProxyURL() + ", nginxType = " + baseModelImpObj.getNginxType() + ", hostHeader = " + genericRestConfig.getURLHeadersList() + ", isVersion = " + version);


      // URL is mandatory
      if (!isURLSet) {
        // A URL is required for every type.
        usage("Mandatory option [-U/--url <url>] is missing.");
        return false;
      }

      if (!isNginxTypeSet) {
        usage("Mandatory option [-t/--type <nginxType>] is missing.");
        return false;
      }

      // The type comparison ignores case, so "NGINXPLUS" is accepted and selects the JSON path in
      // runOnce.
      if(!(baseModelImpObj.getNginxType().equalsIgnoreCase("nginx") || baseModelImpObj.getNginxType().equalsIgnoreCase("nginxPlus")))
      {
        usage("Mandatory option [-t/--type <nginxType>] should be nginx or nginxPlus.");
        return false;
      }

      if(baseModelImpObj.getNginxType().equalsIgnoreCase("nginxPlus"))
      {
        // For "nginxPlus" the stats name picks the parser in parseResponseJsonAndSetData. So it
        // must be one of serverzone, upstream, cache or serverPlus, compared without case.
        if(!isStatsNameSet){ 
          usage("Mandatory option [-S/--statsName <statsType>] is missing.");
          return false;
        }else if(!(baseModelImpObj.getStatsType().equalsIgnoreCase("serverzone") || baseModelImpObj.getStatsType().equalsIgnoreCase("upstream") || baseModelImpObj.getStatsType().equalsIgnoreCase("cache") || baseModelImpObj.getStatsType().equalsIgnoreCase("serverPlus"))) {
          usage("Mandatory option [-S/--statsName <statsType>] should be one of them <serverPlus, serverzone, upstream, cache>.");
          return false;
        } 
      } 

      // serverplus counters exist only on the JSON path, so this stats name is rejected for type
      // "nginx".
      if(baseModelImpObj.getNginxType().equalsIgnoreCase("nginx") && baseModelImpObj.getStatsType().equalsIgnoreCase("serverplus")) {
        usage("'serverplus' can not be configure with 'nginx' type.");
        return false;
      }

      // serverplus merges counters from separate endpoints, so at least two URLs are needed, for
      // example "-U u1,u2".
      if(baseModelImpObj.getNginxType().equalsIgnoreCase("nginxPlus") && baseModelImpObj.getStatsType().equalsIgnoreCase("serverplus") && baseModelImpObj.getURLPath().length < 2) {
        usage("For NginxPlus and statstype serverplus, mandatory 2 URL's are requiered for fetching data.");
        return false;
      } 

      // Now check if we need to use proxy. If its set then set proxy details
      if (isProxyYrlSet) {
        // For example "proxyhost:8080" splits into host "proxyhost" and port text "8080".
        String[] proxyDetails = baseModelImpObj.getProxyURL().split(":");
        if (proxyDetails.length < 2) {
          String errMsg = "Proxy Url should contain Proxy IP and Port as = IP:Port";
          Utils.logErrorMsg(className, outToClient, "ERR_E362", errMsg, executor, cmonLog);
          usage(errMsg);
        }

        genericRestConfig.setProxyHost(proxyDetails[0]);
        try {
          // A port that is not an integer logs an error, calls usage() and ends parsing with
          // false.
          genericRestConfig.setProxyPort(Integer.parseInt(proxyDetails[1]));
        } catch (NumberFormatException e) {
          String errMsg = "Proxy Port should be numeric and value should be less then 65535.";
          Utils.logErrorMsg(className, outToClient, "ERR_E363", errMsg, executor, cmonLog);
          usage("proxy Port " + proxyDetails[1] + " should be numeric and value should be less then 65535.");
          return false;
        }
      }
    }catch(Exception exception) {
      // Any exception thrown while reading or checking options ends here. It is logged with its
      // stack trace and reported through usage().
      cmonLog.stackTraceLog(className, "", "", "","Exception in parsing arguments", exception);
      usage("Exception in parsing monitor paramters = " + exception.toString());
      return false;
    }
    return true;
  }


  /** Run Once - This function pulls data based on statsType and later on it parsing .
   * Its responsibility is to just send request, read response and then parse it.
   *
   * It then calls printData which sends the parsed data on the output stream
   */
  public void runOnce()
  {
    // Each pass fetches, parses, prints, clears the model map and sleeps, until isTestOver()
    // reports true. A missing reply or non-JSON text uses up a retry through
    // checkAndUpdateRetryCount, and runOnce returns as soon as that helper returns false.
    if (cmonLog.debugLevel > 2) cmonLog.debugLog(className, "runOnce", "", "", "method called.");

    long startTime;
    String response = null;

    try
    {
      while(!isTestOver())
      {
        // Taken before the request, so the retry and sleep helpers both get the moment this cycle
        // began.
        startTime = System.currentTimeMillis();

        // Only the first URL is requested here. serverplus fetches any further URLs itself.
        response = sendRequestToServer(baseModelImpObj.getURLPath()[0]);

        // null is tested first, so isEmpty is never called on null. A pending event reported by
        // isEventPresent counts the same as no reply.
        if (response == null || isEventPresent() || response.isEmpty()) {
          if (!checkAndUpdateRetryCount(getEventRespMsg("Response not found from url " + baseModelImpObj.getURLPath()[0]), (byte)1, startTime, interval))
            return;

          // Skips parsing, printing and the interval sleep. Any pause before the retry is left to
          // checkAndUpdateRetryCount, which was given startTime and interval.
          continue; // if connection not found and retry is in limit then we try again
        }

        boolean isDataPasred = false;
        // Any type other than "nginx" takes the JSON path. After parseOption, that can only be
        // "nginxPlus".
        if(!baseModelImpObj.getNginxType().equalsIgnoreCase("nginx")){
          // Resets whatever models are still in vectorModelMap before this sample is parsed.
          initModel();

          JSONObject responseObj = getJSONObject(response);
          if (responseObj == null) {
            // Shows at most the first 20 characters. Math.min prevents a
            // StringIndexOutOfBoundsException for replies shorter than that.
            if (!checkAndUpdateRetryCount("Reponse is in correct format " + response.substring(0, Math.min(20, response.length())), (byte)1, startTime, interval))
              return;

            continue; // response is not in json format, retry if in limit
          }

          // Dispatches on the stats name. Each parser returns true only if it stored its models
          // without an exception.
          isDataPasred = parseResponseJsonAndSetData(responseObj);
        }else{  // for version nginx
          // parsing the response data and storing it in respective object
          isDataPasred = parseResponseStrAndSetData(response);
        }

        // sending the parsed data
        if (isDataPasred)
          printData();
        else // If connection is alive but gives some invalid data, than close connection
          closeMonitor();

        if (cmonLog.debugLevel > 3) cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);

        // Emptied after every print. A vector missing from the next reply is then absent from
        // currentVectorMap and gets a delete message, instead of being resent from a stale model.
        vectorModelMap.clear();

        // Runs on both the success and the parse-failure branch, so a bad reply does not make the
        // loop spin.
        sleepForInterval(startTime, interval);
      }
      // Reached only when isTestOver() ends the loop normally.
      closeMonitor();
    }
    catch(Exception ex)
    {

      // Any unexpected exception in the loop is logged and the monitor is closed. The loop is not
      // resumed.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", ex);

      closeMonitor();
    }

  }

  /* For server zone
   * "server_zones": {
   *    "juice_htttp": {
   *      "requests": 331909, 
   *      "discarded": 0, 
   *      "processing": 11, 
   *      "received": 64195605,  // in bytes
   *      "sent": 14848775186,  // in bytes
   *      "responses": {
   *        "1xx": 0, 
   *        "2xx": 330891, 
   *        "3xx": 16, 
   *        "4xx": 471, 
   *        "5xx": 531, 
   *        "total": 331909
   *      }
   *    },
   * }
   *
   *
   * */

  private boolean parseServerZoneResponse(JSONObject response) {

    // Builds one NginxServerZoneModel per key under "server_zones", named by the zone key with no
    // prefix yet. Response counts, requests, discarded and processing values are stored as read.
    // Received and sent bytes go through getKBPSValueFromBytes. Keys not listed are skipped. A
    // missing "server_zones" object or a non-numeric value throws, which is logged and gives
    // false.
    if (cmonLog.debugLevel > 2) cmonLog.debugLog(className, "parseServerZoneResponse", "", "", "method called.");

    try {
      NginxServerZoneModel nginxServerZoneModelObj = null;
      JSONObject serverZoneObj = (JSONObject)response.get("server_zones");

      for(Object key: serverZoneObj.keySet())
      {
        String vectorName = (String)key ;

        JSONObject nginxServerZoneJsonObj = (JSONObject)serverZoneObj.get(key);

        // A model already stored under this name is updated in place instead of being replaced.
        if (vectorModelMap.containsKey(vectorName))
          nginxServerZoneModelObj = (NginxServerZoneModel)vectorModelMap.get(vectorName);
        else
          nginxServerZoneModelObj = new NginxServerZoneModel();

        for(Object keyNginx: nginxServerZoneJsonObj.keySet())
        {
          String jsonKey = (String)keyNginx;
          // The nested "responses" object holds counts per status class. "total" goes to
          // setResponsePerSec.
          if(jsonKey.equals("responses")) 
          {
            JSONObject nginxResponseObj = (JSONObject)nginxServerZoneJsonObj.get("responses");
            for(Object keyNginxResponse : nginxResponseObj.keySet())
            {
              String jsonKeyResponse = (String)keyNginxResponse;

              if(jsonKeyResponse.equals("1xx"))
                nginxServerZoneModelObj.setResponse1XXPerSec(Double.parseDouble(nginxResponseObj.get(jsonKeyResponse).toString()));
              else if(jsonKeyResponse.equals("2xx"))
                nginxServerZoneModelObj.setResponse2XXPerSec(Double.parseDouble(nginxResponseObj.get(jsonKeyResponse).toString()));
              else if(jsonKeyResponse.equals("3xx"))
                nginxServerZoneModelObj.setResponse3XXPerSec(Double.parseDouble(nginxResponseObj.get(jsonKeyResponse).toString()));
              else if(jsonKeyResponse.equals("4xx"))
                nginxServerZoneModelObj.setResponse4XXPerSec(Double.parseDouble(nginxResponseObj.get(jsonKeyResponse).toString()));
              else if(jsonKeyResponse.equals("5xx"))
                nginxServerZoneModelObj.setResponse5XXPerSec(Double.parseDouble(nginxResponseObj.get(jsonKeyResponse).toString()));
              else if(jsonKeyResponse.equals("total"))
                nginxServerZoneModelObj.setResponsePerSec(Double.parseDouble(nginxResponseObj.get(jsonKeyResponse).toString()));
            }
          }
          else if(jsonKey.equals("received")) {
            // For example, received 64195605 bytes with interval 10000 gives 64195605 / 1024 /
            // 10000 × 1000, which is about 6269.1.
            nginxServerZoneModelObj.setRecievedThroughput(getKBPSValueFromBytes(nginxServerZoneJsonObj.get(jsonKey).toString()));
          }
          else if(jsonKey.equals("requests")) {
            nginxServerZoneModelObj.setRequestPerSec(Double.parseDouble(nginxServerZoneJsonObj.get(jsonKey).toString()));
          }
          else if(jsonKey.equals("sent")) {
            nginxServerZoneModelObj.setTransmittedThroughput(getKBPSValueFromBytes(nginxServerZoneJsonObj.get(jsonKey).toString()));
          }
          else if(jsonKey.equals("discarded")) {
            nginxServerZoneModelObj.setDiscardedRequestPerSec(Double.parseDouble(nginxServerZoneJsonObj.get(jsonKey).toString()));
          }
          else if(jsonKey.equals("processing")) {
            // Read as a long, so a value with a fraction would throw and fail the whole zone
            // parse.
            nginxServerZoneModelObj.setCurrentRequest(Long.parseLong(nginxServerZoneJsonObj.get(jsonKey).toString()));
          }
        }

        if (cmonLog.debugLevel > 3) cmonLog.debugLog(className, "parseServerZoneResponse", "", "", "server zone model object = " + nginxServerZoneModelObj.toString());

        // The plain zone key becomes the vector name. Any prefix is applied later, in printData.
        vectorModelMap.put(vectorName, nginxServerZoneModelObj);
      }

      return true;
    } catch (Exception ex) {

      Utils.logErrorMsg(className, outToClient, "ERR_E318", ex.toString(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseServerZoneResponse", "", "", "Exception in parsing server zone response = ", ex);
    }

    return false;
  }

  /**
   * Divides the raw byte value by 1024 to get KB, then by interval, then multiplies by 1000. For
   * example, 1048576 bytes with interval 10000 gives 1024 / 10000 × 1000 = 102.4. Text that cannot
   * be parsed yields 0 instead of failing the sample.
   */
  private double getKBPSValueFromBytes(String dataInBytes) {

    try {
      double convertIntoKB = Double.parseDouble(dataInBytes)/1024.0;
      double convertIntoSec = convertIntoKB/interval;
      return convertIntoSec * 1000; // In KBPS
    } catch(Exception ex) {
      return 0;
    }
  }

  /* "upstreams" : {
   *   "backend": {
   *     "peers": [
   *       {
   *         "id": 0,
   *         "server": "<address>",
   *         "backup": false,
   *         "weight": 5,
   *         "state": "up",
   *         "active": 0,
   *         "requests": 24,
   *         "responses": {
   *            "1xx": 0,
   *            "2xx": 23,
   *            "3xx": 0,
   *            "4xx": 1,
   *            "5xx": 0,
   *            "total": 24
   *         },
   *         "sent": 742,         // in bytes
   *         "received": 55909,   // in bytes
   *         "fails": 0,
   *         "unavail": 0,
   *         "health_checks": {
   *           "checks": 23,
   *           "fails": 0,
   *           "unhealthy": 0,
   *           "last_passed": true
   *         },
   *         "downtime": 0
   *       },
   * }
   * "upstreams" : {
   *   "backend": {
   *     "peers": [
   *       {
   *         "id": 0,
   *         "server": "<address>",
   *         "backup": false,
   *         "weight": 5,
   *         "state": "up",
   *         "active": 0,
   *         "requests": 24,
   *         "sent": 742,         // in bytes
   *         "received": 55909,   // in bytes
   *         "fails": 0,
   *         "unavail": 0,
   *         "health_checks": {
   *           "checks": 23,
   *           "fails": 0,
   *           "unhealthy": 0,
   *           "last_passed": true
   *         },
   *         "downtime": 0
   *       },
   * } */

  private boolean parseUpstreamResponse(JSONObject response) {

    // Walks every upstream group under "upstreams" and every entry of its "peers" array, making
    // one NginxUpstreamModel per peer. Counts are stored as read, byte totals go through
    // getKBPSValueFromBytes, and text states are mapped to small status codes. Any cast or parse
    // error fails the whole upstream sample with false.
    if (cmonLog.debugLevel > 2) cmonLog.debugLog(className, "parseUpstreamResponse", "", "", "method called response OBJ = . " + response);

    try {
      NginxUpstreamModel nginxUpstreamModelobj = null;

      JSONObject upstreamObj = (JSONObject)response.get("upstreams");

      Set servers = upstreamObj.keySet();

      String serverName;

      for(Object i_server : (Set)servers){

        JSONObject backendObj = (JSONObject)upstreamObj.get(i_server);

        // Every group must carry a "peers" array. Without one the loop below throws, and the
        // sample is reported as failed.
        JSONArray peerObj = (JSONArray)backendObj.get("peers");

        for(Object nginxObject : peerObj)
        {
          JSONObject nginxJsonModelObject = (JSONObject)nginxObject;

          Set nginxJsonModelObjectKeySet = nginxJsonModelObject.keySet();

          // Each peer must have "server". Joined to the group name with the vector separator it
          // forms the vector name: group "backend" with server "srv1" becomes "backend", the
          // separator, then "srv1".
          serverName = nginxJsonModelObject.get("server").toString();

          String vectorName = i_server+baseModelImpObj.getVectorSeparator()+serverName;

          if (vectorModelMap.containsKey(vectorName))
            nginxUpstreamModelobj = (NginxUpstreamModel)vectorModelMap.get(vectorName);
          else
            nginxUpstreamModelobj = new NginxUpstreamModel();

          for(Object key : (Set)nginxJsonModelObjectKeySet)
          {
            String jsonKey = (String)key;

            if(jsonKey.equals("active"))
              nginxUpstreamModelobj.setActiveConn(Long.parseLong(nginxJsonModelObject.get("active").toString()));
            else if(jsonKey.equals("requests"))
              nginxUpstreamModelobj.setRequestsPerSec(Double.parseDouble(nginxJsonModelObject.get("requests").toString()));
            else if(jsonKey.equals("sent")) {
              nginxUpstreamModelobj.setTransmittedThroughput(getKBPSValueFromBytes(nginxJsonModelObject.get("sent").toString()));
            }
            else if(jsonKey.equals("received")) {
              nginxUpstreamModelobj.setReceivedThroughput(getKBPSValueFromBytes(nginxJsonModelObject.get("received").toString()));
            }
            else if(jsonKey.equals("fails"))
              nginxUpstreamModelobj.setFailedReqPerSec(Double.parseDouble(nginxJsonModelObject.get("fails").toString()));
            else if(jsonKey.equals("unavail"))
              nginxUpstreamModelobj.setServerUnavailPerSec(Double.parseDouble(nginxJsonModelObject.get("unavail").toString()));
            else if(jsonKey.equals("backup")) {
              // The text "false" maps to 2. Any other value, including "true", maps to 1.
              if(nginxJsonModelObject.get("backup").toString().equals("false"))
                nginxUpstreamModelobj.setBackUpStatus((byte)2);
              else
                nginxUpstreamModelobj.setBackUpStatus((byte)1);
            }
            else if(jsonKey.equals("state")) {
              // The state maps as up 1, draining 2, down 3, unavail 4, unhealthy 5. Any other text
              // leaves the status as it was.
              String serverStatus = nginxJsonModelObject.get("state").toString();

              if(serverStatus.equals("up"))
                nginxUpstreamModelobj.setServerStatus((byte)1);
              else if(serverStatus.equals("draining"))
                nginxUpstreamModelobj.setServerStatus((byte)2);
              else if(serverStatus.equals("down"))
                nginxUpstreamModelobj.setServerStatus((byte)3);
              else if(serverStatus.equals("unavail"))
                nginxUpstreamModelobj.setServerStatus((byte)4);
              else if(serverStatus.equals("unhealthy"))
                nginxUpstreamModelobj.setServerStatus((byte)5);
            }
            else if(jsonKey.equals("responses")) 
            {
              // Handled the same way as server zones: per-class counts, with "total" going to
              // setResponsePerSec.
              JSONObject nginxResponseObj = (JSONObject)nginxJsonModelObject.get("responses");
              for(Object keyNginxResponse : nginxResponseObj.keySet())
              {
                String jsonKeyResponse = (String)keyNginxResponse;

                if(jsonKeyResponse.equals("1xx"))
                  nginxUpstreamModelobj.setResponse1XXPerSec(Double.parseDouble(nginxResponseObj.get("1xx").toString()));
                else if(jsonKeyResponse.equals("2xx"))
                  nginxUpstreamModelobj.setResponse2XXPerSec(Double.parseDouble(nginxResponseObj.get("2xx").toString()));
                else if(jsonKeyResponse.equals("3xx"))
                  nginxUpstreamModelobj.setResponse3XXPerSec(Double.parseDouble(nginxResponseObj.get("3xx").toString()));
                else if(jsonKeyResponse.equals("4xx"))
                  nginxUpstreamModelobj.setResponse4XXPerSec(Double.parseDouble(nginxResponseObj.get("4xx").toString()));
                else if(jsonKeyResponse.equals("5xx"))
                  nginxUpstreamModelobj.setResponse5XXPerSec(Double.parseDouble(nginxResponseObj.get("5xx").toString()));
                else if(jsonKeyResponse.equals("total"))
                  nginxUpstreamModelobj.setResponsePerSec(Double.parseDouble(nginxResponseObj.get("total").toString()));
              }
            }
            else if(jsonKey.equals("health_checks")) 
            {
              // "checks", "fails" and "unhealthy" are stored as numbers. "last_passed" with text
              // "true" maps to 1, and anything else maps to 2.
              JSONObject healthChecksObj = (JSONObject)nginxJsonModelObject.get("health_checks");

              for(Object healthCheckskey : healthChecksObj.keySet())
              {
                String healthCheckskeyString = (String)healthCheckskey;
                if(healthCheckskeyString.equals("checks"))
                  nginxUpstreamModelobj.setHealthCheckReqPerSec(Double.parseDouble(healthChecksObj.get(healthCheckskeyString).toString()));
                else if(healthCheckskeyString.equals("fails"))
                  nginxUpstreamModelobj.setFailedHealthCheckReqPerSec(Double.parseDouble(healthChecksObj.get(healthCheckskeyString).toString()));
                else if(healthCheckskeyString.equals("unhealthy"))
                  nginxUpstreamModelobj.setUnhealhtyServerOccurancePerSec(Double.parseDouble(healthChecksObj.get(healthCheckskeyString).toString()));
                else if(healthCheckskeyString.equals("last_passed")) {
                  if(healthChecksObj.get(healthCheckskeyString).toString().equals("true"))
                    nginxUpstreamModelobj.setLastCheckServerStatus((byte)1);
                  else
                    nginxUpstreamModelobj.setLastCheckServerStatus((byte)2);
                }
              }
            }
          }
          // Uses the same group plus separator plus server name as the lookup above, so a later
          // peer with the same name in the same group overwrites this one.
          vectorModelMap.put(i_server+baseModelImpObj.getVectorSeparator()+serverName, nginxUpstreamModelobj);
        }
      }

      return true;
    }

    catch(Exception ex)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E318", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseUpstreamResponse", "", "", "Exception in parsing upstream response = ", ex);
    }
    return false;
  }

  /* "caches": {
   *   "cache-test": {
   *     "size": 0,
   *     "max_size": 131072000,
   *     "cold": false,
   *     "hit": {
   *       "responses": 0,
   *       "bytes": 0
   *     },
   *     "stale": {
   *       "responses": 0,
   *       "bytes": 0
   *     },
   *     "updating": {
   *       "responses": 1,
   *       "bytes": 8
   *     },
   *     "revalidated": {
   *       "responses": 0,
   *       "bytes": 0
   *     },
   *     "miss": {
   *       "responses": 324,
   *       "bytes": 208824,
   *       "responses_written": 324,
   *       "bytes_written": 208824
   *     },
   *     "expired": {
   *       "responses": 0,
   *       "bytes": 0,
   *       "responses_written": 0,
   *       "bytes_written": 0
   *     },
   *     "bypass": {
   *       "responses": 567129,
   *       "bytes": 2291588729,
   *       "responses_written": 0,
   *       "bytes_written": 0
   *     }
   *   }
   * } */

  private boolean parseCacheResponse(JSONObject response)
  {
    // Builds one NginxCacheModel per key under "caches". "size" and "max_size" are divided by
    // 1048576 to give MB. Each "bytes" and "bytes_written" field is divided by 1024 to give KB,
    // while response counts pass through. hit, stale, updating and revalidated carry responses and
    // bytes. miss, expired and bypass also carry written counts.
    if (cmonLog.debugLevel > 2) cmonLog.debugLog(className, "parseCacheResponse", "", "", "method called.");

    try{

      NginxCacheModel nginxCacheModelObj = null;
      JSONObject cacheObj = (JSONObject)response.get("caches");

      for(Object key : cacheObj.keySet())
      {
        String vectorName = (String)key ;

        if (vectorModelMap.containsKey(vectorName))
          nginxCacheModelObj = (NginxCacheModel)vectorModelMap.get(vectorName);
        else
          nginxCacheModelObj = new NginxCacheModel();

        JSONObject nginxCacheJsonObj = (JSONObject)cacheObj.get(key);

        for(Object keyNginx : nginxCacheJsonObj.keySet())
        {
          String jsonKey = (String)keyNginx;
          // For example, max_size 131072000 / 1048576 gives 125.0.
          if(jsonKey.equals("size"))
            nginxCacheModelObj.setCacheSize(Double.parseDouble(nginxCacheJsonObj.get(jsonKey).toString())/1048576.0);
          else if(jsonKey.equals("max_size"))
            nginxCacheModelObj.setMaxCacheSize(Double.parseDouble(nginxCacheJsonObj.get(jsonKey).toString())/1048576.0);
          else if(jsonKey.equals("hit")) 
          {
            JSONObject hitObj = (JSONObject)nginxCacheJsonObj.get("hit");
            for(Object hitKey : hitObj.keySet())
            {
              String hitKeyString = (String)hitKey;

              if(hitKeyString.equals("responses"))
                nginxCacheModelObj.setHitsPerSec(Double.parseDouble(hitObj.get(hitKeyString).toString()));
              else if(hitKeyString.equals("bytes"))
                nginxCacheModelObj.setAvgHitResponse(Double.parseDouble(hitObj.get(hitKeyString).toString())/1024);
            }
          }
          else if(jsonKey.equals("stale")) 
          {
            JSONObject staleObj = (JSONObject)nginxCacheJsonObj.get("stale");

            for(Object staleKey : staleObj.keySet())
            {
              String staleKeyString = (String)staleKey;
              if(staleKeyString.equals("responses"))
                nginxCacheModelObj.setStaleResponsesPerSec(Double.parseDouble(staleObj.get(staleKeyString).toString()));
              else if(staleKeyString.equals("bytes"))
                nginxCacheModelObj.setAvgStaleResponse(Double.parseDouble(staleObj.get(staleKeyString).toString())/1024);
            }
          }
          else if(jsonKey.equals("updating")) 
          {
            JSONObject updatingObj = (JSONObject)nginxCacheJsonObj.get("updating");

            for(Object upadatingKey : updatingObj.keySet())
            {
              String upadatingKeyString = (String)upadatingKey;
              if(upadatingKeyString.equals("responses"))
                nginxCacheModelObj.setUpdatingResponsesPerSec(Double.parseDouble(updatingObj.get(upadatingKeyString).toString()));
              else if(upadatingKeyString.equals("bytes"))
                nginxCacheModelObj.setAvgUpdatingResponsesPerSec(Double.parseDouble(updatingObj.get(upadatingKeyString).toString())/1024);
            }
          }
          else if(jsonKey.equals("revalidated")) 
          {
            JSONObject revalidatedObj = (JSONObject)nginxCacheJsonObj.get("revalidated");

            for(Object revalidatedKey : revalidatedObj.keySet())
            {
              String revalidatedKeyString = (String)revalidatedKey;
              if(revalidatedKeyString.equals("responses"))
                nginxCacheModelObj.setRevalidatedResponsesPerSec(Double.parseDouble(revalidatedObj.get(revalidatedKeyString).toString()));
              else if(revalidatedKeyString.equals("bytes"))
                nginxCacheModelObj.setAvgRevalidatedDataRead(Double.parseDouble(revalidatedObj.get(revalidatedKeyString).toString())/1024);
            }
          }
          else if(jsonKey.equals("miss")) 
          {
            JSONObject missObj = (JSONObject)nginxCacheJsonObj.get("miss");

            for(Object missKey : missObj.keySet())
            {
              String missKeyString = (String)missKey;

              if(missKeyString.equals("responses"))
                nginxCacheModelObj.setMissesPerSec(Double.parseDouble(missObj.get(missKeyString).toString()));
              else if(missKeyString.equals("bytes"))
                nginxCacheModelObj.setAvgMissResponse(Double.parseDouble(missObj.get(missKeyString).toString())/1024);
              else if(missKeyString.equals("responses_written"))
                nginxCacheModelObj.setMissResponsesWrittenPerSec(Double.parseDouble(missObj.get(missKeyString).toString()));
              else if(missKeyString.equals("bytes_written"))
                nginxCacheModelObj.setAvgMissResponseWrite(Double.parseDouble(missObj.get(missKeyString).toString())/1024);
            }
          }
          else if(jsonKey.equals("expired")) 
          {
            JSONObject expiredObj = (JSONObject)nginxCacheJsonObj.get("expired");

            for(Object expiredKey : expiredObj.keySet())
            {
              String expiredKeyString = (String)expiredKey;

              if(expiredKeyString.equals("responses"))
                nginxCacheModelObj.setExpiredResponsesPerSec(Double.parseDouble(expiredObj.get(expiredKeyString).toString()));
              else if(expiredKeyString.equals("bytes"))
                nginxCacheModelObj.setAvgExpiredResponse(Double.parseDouble(expiredObj.get(expiredKeyString).toString())/1024);
              else if(expiredKeyString.equals("responses_written"))
                nginxCacheModelObj.setExpiredResponsesWrittenPerSec(Double.parseDouble(expiredObj.get(expiredKeyString).toString()));
              else if(expiredKeyString.equals("bytes_written"))
                nginxCacheModelObj.setAvgExpiredResponseWrite(Double.parseDouble(expiredObj.get(expiredKeyString).toString())/1024);
            }
          }
          else if(jsonKey.equals("bypass")) 
          {
            JSONObject bypassObj = (JSONObject)nginxCacheJsonObj.get("bypass");

            for(Object bypassKey : bypassObj.keySet())
            {
              String bypassKeyString = (String)bypassKey;

              if(bypassKeyString.equals("responses"))
                nginxCacheModelObj.setBypassResponsesPerSec(Double.parseDouble(bypassObj.get(bypassKeyString).toString()));
              else if(bypassKeyString.equals("bytes"))
                nginxCacheModelObj.setAvgBypassResponse(Double.parseDouble(bypassObj.get(bypassKeyString).toString())/1024);
              else if(bypassKeyString.equals("responses_written"))
                nginxCacheModelObj.setBypassResponsesWrittenPerSec(Double.parseDouble(bypassObj.get(bypassKeyString).toString()));
              else if(bypassKeyString.equals("bytes_written"))
                nginxCacheModelObj.setAvgBypassResponseWrite(Double.parseDouble(bypassObj.get(bypassKeyString).toString())/1024);
            }
          }
        }
        if (cmonLog.debugLevel > 3) cmonLog.debugLog(className, "parseServerZoneResponse", "", "", "cache model object = " + nginxCacheModelObj.toString());

        // The cache key is the vector name, unprefixed until printData runs.
        vectorModelMap.put(vectorName, nginxCacheModelObj);
      }

      return true;
    }
    catch(Exception ex)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E318", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseCacheResponse", "", "", "Exception in parsing cache response = ", ex);
    }
    return false;
  }

  /**
   * For every sample we initialize the model variables. Clearing the model variables for every sample ensures that the model objects don't end up accumulating every value from response
   */
  private void initModel()
  {
    // Calls clear() on every model currently in the map. The map itself is also emptied at the end
    // of each runOnce cycle.
    for(Map.Entry<String, NginxModel> entry : vectorModelMap.entrySet())
    {
      entry.getValue().clear();
    }

  }

  /**
   * Names sent in the current printData call. Only the keys matter, since the values are always
   * empty strings. Compared against vecSeqIDMap, it tells which ids to delete.
   */
  HashMap<String, String> currentVectorMap = new HashMap<String, String>();

  /*
   * This function sends the parsed data of every vector on the output stream,
   * followed by the delete vector message for vectors not present in this sample
   */
  private void printData()
  {
    // Named vectors get a prefix if one is configured, plus a sequence id. They are sent as
    // "id:name|data" the first time and "id|data" after that. The single "custom_monitor" entry is
    // sent with no id, and for the plain-text path only once a previous sample exists. When more
    // than one sample is configured, output is framed by SAMPLE_BEGIN and SAMPLE_END.
    if (cmonLog.debugLevel > 2) cmonLog.debugLog(className, "printData", "", "", "method called.");

    // Cleared on each call, so it lists only the vectors of this sample.
    currentVectorMap.clear();

    try {

      // The framing lines are sent only when more than one sample is configured. They are skipped
      // when newMonParam is null, as it is when run from main.
      if (newMonParam != null && newMonParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      // With an empty map no vector data and no delete message are sent. Only the framing lines
      // can go out.
      if(vectorModelMap.size() > 0)
      {
        for(Map.Entry<String, NginxModel> entry : vectorModelMap.entrySet())
        {
          boolean newInstance = false;

          NginxModel nginxModel = entry.getValue();

          String vectorName = entry.getKey();

          // The raw name is set first because NginixAdapter reads it from baseModelImpObj to build
          // the prefixed name.
          baseModelImpObj.setVectorName(vectorName);

          if(!vectorName.equals("custom_monitor")){
            // if vectorPrefix is not null apply this into vectorName
            if (vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
            {
              NginixAdapter adapter = new NginixAdapter(baseModelImpObj);
              baseModelImpObj.setVectorName(adapter.getVectorNameWithPrefix());
            }

            // Ids are keyed by the final, possibly prefixed, name. So the same zone under two
            // prefixes would get two ids.
            if (!vecSeqIDMap.containsKey(baseModelImpObj.getVectorName()))
            {
              newInstance = true;
              vecSeqIDMap.put(baseModelImpObj.getVectorName(), vecSeqIDs++);

            }

            if (cmonLog.debugLevel > 3) cmonLog.debugLog(className, "printData", "", "", "result, Index = " + vecSeqIDMap.get(baseModelImpObj.getVectorName()) + " ,vector Name = " + vectorName + " ,data = " + nginxModel);


            if (!currentVectorMap.containsKey(vectorName))
              currentVectorMap.put(baseModelImpObj.getVectorName(), "");

            // For example, the first time "zone1" is seen with id 0 it is sent as "0:zone1|" plus
            // printResult(). Later samples send "0|" plus printResult().
            if (newInstance)
            {
              // Sending out the statistics data on the Out Stream
              sendData(vecSeqIDMap.get(baseModelImpObj.getVectorName())+ ":" + baseModelImpObj.getVectorName() + "|" + nginxModel.printResult());
            }else{
              // Sending out the statistics data on the Out Stream
              sendData(vecSeqIDMap.get(baseModelImpObj.getVectorName()) + "|" + nginxModel.printResult());
            }

          } else {
            // Any stats name other than serverplus means the entry came from
            // parseResponseStrAndSetData and holds a NginxServerModel.
            if(!baseModelImpObj.getStatsType().equalsIgnoreCase("serverplus")) {
              // The first plain-text sample is only remembered. Nothing is sent until a second
              // sample gives counters to subtract.
              if (previousNginxServerModel == null) {
                previousNginxServerModel = (NginxServerModel)nginxModel;
              } else {
                NginxServerModel nginxServerModelObj = (NginxServerModel)nginxModel;

                double acceptedConn = nginxServerModelObj.getAcceptedConnection();
                double handledConn = nginxServerModelObj.getHandledConnection();

                // Dropped connections are the growth in accepted minus the growth in handled. For
                // example, accepted 100→150 and handled 98→146 give 50 − 48 = 2.
                double droppedConnections = acceptedConn - previousNginxServerModel.getAcceptedConnection() - (handledConn  - previousNginxServerModel.getHandledConnection());

                // interval is in milliseconds. For example, 10000 gives 10 seconds, so 2 dropped
                // become 0.2 per second.
                double seconds = interval / 1000.0;
                double droppedConnectionsPerSec = droppedConnections / seconds;

                nginxServerModelObj.setDroppedConnections(droppedConnectionsPerSec);

                if(version){
                  // The active count is checked for 0 first, so neither percentage divides by
                  // zero. When it is 0, both are left unset.
                  if(nginxServerModelObj.getActiveConnections() > 0) {
                    // For example, 10 idle out of 40 active gives 25.0.
                    double waitingIdleConnPct = ((double)nginxServerModelObj.getIdleConnection() / (double)nginxServerModelObj.getActiveConnections()) * 100;
                    // Uses the raw dropped count for this interval, not the per-second figure. For
                    // example, 2 dropped out of 40 active gives 5.0.
                    double droppedConnPct = (droppedConnections / (double)nginxServerModelObj.getActiveConnections()) * 100;

                    nginxServerModelObj.setWaitingIdleConnPct(waitingIdleConnPct);
                    nginxServerModelObj.setDroppedConnPct(droppedConnPct);
                  }
                }

                // The current sample becomes the baseline for the next interval's subtraction.
                previousNginxServerModel = nginxServerModelObj;

                // Sending out the statistics data on the Out Stream
                sendData(nginxServerModelObj.printResult());
              }
            } else {
              // Sending out the statistics data on the Out Stream
              sendData(((NginxPlusServerModel)nginxModel).printResult());
            }
          }
        }

        // Built from ids in vecSeqIDMap whose names are missing from currentVectorMap. An empty
        // string means there is nothing to delete.
        String delVector = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap, currentVectorMap);

        if (cmonLog.debugLevel > 3) cmonLog.debugLog(className, "printData", "", "", "Delete vector message created = " + delVector);

        if (!delVector.equals(""))
        {
          if (cmonLog.debugLevel > 3) cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage for " + delVector);
          sendData(delVector);
        }
      }

      if (newMonParam != null && newMonParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");

    }catch(Exception exception) {

      // A failed write, for example on a closed stream, is logged and the monitor is closed.
      Utils.logErrorMsg(className, outToClient, "ERR_E284", exception.toString(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", exception);
      closeMonitor();
    }
  }

  /* response in string format: (when version is nginx)
   * Active connections: 3 
   * server accepts handled requests
   *  45481 45481 324603
   * Reading: 0 Writing: 2 Waiting: 1 
   */
  private boolean parseResponseStrAndSetData(String response) {
    // Parses the plain-text status page by splitting on single spaces and reading fixed token
    // positions, so it depends on the exact spacing shown above. The result is stored under
    // "custom_monitor". Missing markers or tokens that cannot be parsed give false, which makes
    // runOnce call closeMonitor.
    if (cmonLog.debugLevel > 2) cmonLog.debugLog(className, "parseResponseStrAndSetData", "", "", "method called.");

    try {
      // All three markers must be present before any token is read by position.
      if(response.indexOf("Active connections:") > -1  && response.indexOf("server") > -1 && response.indexOf("Reading") > -1)
      {
        // With the sample above, the tokens are: [2] "3", [7] "45481", [8] "45481", [9] "324603",
        // [11] "0", [13] "2", [15] "1". The line breaks stay attached to neighbouring tokens such
        // as "\nserver".
        String[] data = response.split(" ");

        NginxServerModel nginxServerModelObj = new NginxServerModel(version);
        nginxServerModelObj.setActiveConnections(Long.parseLong(data[2]));
        nginxServerModelObj.setAcceptedConnection(Double.parseDouble(data[7]));
        nginxServerModelObj.setHandledConnection(Double.parseDouble(data[8]));
        nginxServerModelObj.setRequestPerSec(Double.parseDouble(data[9]));
        nginxServerModelObj.setRequestReading(Long.parseLong(data[11]));
        nginxServerModelObj.setRequestWritting(Long.parseLong(data[13]));
        nginxServerModelObj.setRequestWaiting(Long.parseLong(data[15]));
        // Total requests divided by accepted connections. For example, 324603 / 45481 is about
        // 7.14.
        nginxServerModelObj.setRequestPerConnection(nginxServerModelObj.getRequestPerSec() / nginxServerModelObj.getAcceptedConnection () );
        // Idle equals active minus reading and writing. For example, 3 − (0 + 2) = 1.
        nginxServerModelObj.setIdleConnection(nginxServerModelObj.getActiveConnections() - (nginxServerModelObj.getRequestReading() + nginxServerModelObj.getRequestWritting()));

        if (cmonLog.debugLevel > 2) cmonLog.debugLog(className, "parseResponseStrAndSetData", "", "", "model data = " + nginxServerModelObj.toString());    

        // "custom_monitor" is the key printData sends as the single unnamed server vector.
        vectorModelMap.put("custom_monitor", nginxServerModelObj);

        return true;
      } else {
        // Logged to the client under an error code and to the error log, with the full reply text.
        Utils.logErrorMsg(className, outToClient, "ERR_E125", "Response not found from url", executor, cmonLog);
        cmonLog.errorLog(className, "parseResponseStrAndSetData", "", "", "Response = " + response + " from url =" + baseModelImpObj.getURLPath() + " is not a valid response.");
      }
    } catch (Exception ex) {
      // A missing token or non-numeric text ends up here with false, so no partial model is
      // stored.
      Utils.logErrorMsg(className, outToClient, "ERR_E125", ex.toString(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseResponseStrAndSetData", "", "", "Exeption in parsing response for url = " + baseModelImpObj.getURLPath(), ex);
    }

    return false;
  }

  /**
   * Logs the usage error and closes the monitor.
   */
  public void usage(String msg)
  {
    // Reports the message under one error code, then calls closeMonitor with 0. parseOption
    // returns false right after each call.
    Utils.logErrorMsg(className, outToClient, "ERR_E203", msg, executor, cmonLog);

    closeMonitor((byte)0);
  }

  /**
   * main() function helps to run Monitor Manually
   */
  public static void main(String []args)
  {
    // The no-argument constructor configures logging with null parameters.
    cm_nginx_monitor monitorObj = new cm_nginx_monitor();

    // Marks a run started by hand.
    monitorObj.isFromMain = true;
    // Wraps standard output so every data line is printed to the console.
    monitorObj.outToClient = new DataOutputStream(System.out);

    // runOnce starts only when option checks pass.
    if (monitorObj.parseOption(args))
      monitorObj.runOnce();
  }
  /*
   * Response of nginx Plus:-
   * total: 173271137; current: 75963
   */
  private boolean parseAndSetServerPlusResponse(JSONObject responseObj) {

    // Merges counters from every configured URL into one NginxPlusServerModel. The first URL's
    // JSON arrives as responseObj, and URLs 2 to n are fetched inside the loop. The keys accepted,
    // dropped, active, idle, total and current are read from whichever reply holds them, and a
    // later reply overwrites an earlier value for the same key.
    if (cmonLog.debugLevel > 2) cmonLog.debugLog(className, "parseAndSetServerPlusResponse", "", "", "method called.");    
    try {
      NginxPlusServerModel nginxPlusServerModelObj = new NginxPlusServerModel(version);

      // With two URLs, i=1 handles the object passed in and then fetches URL[1]; i=2 handles that
      // reply and breaks. So no request is made past the last URL.
      for (int i = 1 ; i <= baseModelImpObj.getURLPath().length ; i++) {

        // A reply that was not JSON is skipped here. It was only logged when fetched.
        if (responseObj != null) {

          if (responseObj.get("accepted") != null) 
            nginxPlusServerModelObj.setAcceptedConnPerSec(Double.parseDouble(responseObj.get("accepted").toString()));

          if(responseObj.get("dropped") != null)
            nginxPlusServerModelObj.setDroppedConnPerSec(Double.parseDouble(responseObj.get("dropped").toString()));

          if(responseObj.get("active") != null)
            nginxPlusServerModelObj.setActiveConnection(Long.parseLong(responseObj.get("active").toString()));

          if(responseObj.get("idle") != null) 
            nginxPlusServerModelObj.setIdleConnection(Long.parseLong(responseObj.get("idle").toString()));

          if(responseObj.get("total") != null) 
            nginxPlusServerModelObj.setRequestPerSec(Double.parseDouble(responseObj.get("total").toString()));

          if(responseObj.get("current") != null) {
            long total = Long.parseLong(responseObj.get("total").toString());
            long current = Long.parseLong(responseObj.get("current").toString());

            double requestPerConn = 0;

            try {
              // Long division gives a whole number. For example, total 173271137 and current 75963
              // give 2280. A current of 0 throws ArithmeticException, which is caught and leaves
              // 0.
              requestPerConn = total/current;
            } catch(Exception ex){
              requestPerConn = 0;
            }

            nginxPlusServerModelObj.setReqPerConn(requestPerConn);
          }
        }

        // Stops before a fetch would index past the last URL.
        if ( i == baseModelImpObj.getURLPath().length)
          break;

        // The next URL's reply becomes the object read on the next pass.
        responseObj = getJSONObject(sendRequestToServer(baseModelImpObj.getURLPath()[i]));

        if (responseObj == null)
          cmonLog.errorLog(className, "parseAndSetServerPlusResponse", "", "", "Response is not in JSON format, found from url = " + baseModelImpObj.getURLPath());
      }

      // The percentage is idle over active plus idle. For example, active 30 and idle 10 give 10 /
      // 40 × 100 = 25.0. It is skipped when active is 0.
      if (nginxPlusServerModelObj.getActiveConnection() != 0) {
        long activeConn = nginxPlusServerModelObj.getActiveConnection();
        long waitingConn = nginxPlusServerModelObj.getIdleConnection();

        double waitingIdleConnPct = (waitingConn/(double)(activeConn + waitingConn)) * 100;
        nginxPlusServerModelObj.setWaitingIdleConnPct(waitingIdleConnPct);
      }

      if( cmonLog.debugLevel > 3) cmonLog.debugLog(className, "parseAndSetServerPlusResponse", "", "", "ServerPlus Data - " + nginxPlusServerModelObj.toString()); 

      // Stored under "custom_monitor", so printData sends it as the single server vector with the
      // serverplus branch.
      vectorModelMap.put("custom_monitor", nginxPlusServerModelObj);

      return true;
    } catch(Exception ex) {

      Utils.logErrorMsg(className, outToClient, "ERR_E318", ex.toString(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseAndSetServerPlusResponse", "", "", "Exception in parsing response = ", ex);    

    }
    return false;
  }
  
  /**
   * Sends the JSON reply to the parser for the configured stats name, compared without case. A
   * name that matches none of the four returns false, which makes runOnce call closeMonitor.
   */
  private boolean parseResponseJsonAndSetData(JSONObject responseObj)
  {
    if (cmonLog.debugLevel > 2) cmonLog.debugLog(className, "parseResponseJsonAndSetData", "", "", "method called.");

    try {

      if(baseModelImpObj.getStatsType().equalsIgnoreCase("serverzone"))
        return parseServerZoneResponse(responseObj);
      else if(baseModelImpObj.getStatsType().equalsIgnoreCase("upstream"))
        return parseUpstreamResponse(responseObj);
      else if(baseModelImpObj.getStatsType().equalsIgnoreCase("cache"))
        return parseCacheResponse(responseObj);
      else if(baseModelImpObj.getStatsType().equalsIgnoreCase("serverplus"))
        return parseAndSetServerPlusResponse(responseObj);
    } catch(Exception ex) {

      // Catches anything a parser lets escape. The four parsers already catch their own exceptions
      // and return false.
      Utils.logErrorMsg(className, outToClient, "ERR_E318", ex.toString(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseResponseJsonAndSetData", "", "", "Exception in parsing response = ", ex);    

    }
    return false;
  }
  
}
