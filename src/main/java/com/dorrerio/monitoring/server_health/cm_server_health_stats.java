/*
 * Periodically checks the health of servers listed in a JSON config file and writes the results as
 * text lines to a socket client, an executor thread or standard output. Each runOnce cycle reloads
 * the file when its timestamp changes and rebuilds serverMap by type. It keeps the socket handler
 * and the HTTP and ping pools in step with the types present, submits one check per server, sleeps
 * for the interval, then gathers results into healthModels. printData emits either one line per
 * server plus a DELETE_VECTOR message, or one summary line. parseOption must run first, since it
 * sets the path, stats type and errMsg buffer.
 */
package com.dorrerio.monitoring.server_health;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.NamedThreadFactory;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Builds on cm_generic_monitor and reads or sets its inherited fields: cmonLog, cmonUtils,
 * interval, vectorPrefix, printLevel, isFromMain, server, executor and outToClient.
 */
public class cm_server_health_stats extends cm_generic_monitor implements Monitor {

  /**
   * Raw stream behind outToClient. startMonitor sets it from the client socket and main sets it to
   * System.out; the executor path leaves it null.
   */
  private OutputStream os = null;

  /**
   * Values for the -s option. printData and both header checks test only for HEALTH_STATS,
   * ignoring case.
   */
  public static String OVERALL_STATS = "overall";
  public static String HEALTH_STATS = "server";
  //Server type
  public static String SOCKET = "Socket";
  /**
   * Keys of serverMap. Config entries are matched to these ignoring case, so a type written as
   * "http" or "HTTP" is stored under "Http".
   */
  public static String PING = "Ping";
  public static String HTTP = "Http";
  
  //Config file status
  private static byte FILE_MODIFIED = 1;
  /**
   * Results of isConfigFileModified. runOnce reloads the config on every code except
   * FILE_UNMODIFIED.
   */
  private static byte FILE_UNMODIFIED = 0;
  private static byte FILE_DIR = -2;
  private static byte FILE_NOT_FOUND = -1;

  /**
   * Run parameters. They are null only under the no-argument constructor used by main, and runOnce
   * tolerates that because isFromMain is then set.
   */
  private MonParameters monParam = null;
  /**
   * Set from -s. If -s is missing it stays empty and usage is called.
   */
  String statsType = "";
  /**
   * Timestamp of the config file at its last load, compared by isConfigFileModified. It starts at
   * 0, so the first check of an existing file reports it modified.
   */
  long lastModifiedTime = 0; //stored last modified time of file.
  /**
   * Created in parseOption, then cleared and reused by checkConfigFileAndUpdateServerInfo, so
   * parseOption must run before any config load. readAndSetServerConfigFile appends its failure
   * text here.
   */
  StringBuffer errMsg ;

  /**
   * Server configs grouped under SOCKET, PING or HTTP. The map is cleared and refilled on every
   * reload, and a key is present only when at least one valid entry of that type was read.
   */
  HashMap<String, ArrayList<SHConfigProp>> serverMap = new HashMap<String, ArrayList<SHConfigProp>>(3);

  //Vector name against its index
  private HashMap<String, Integer> indexResultMap = new HashMap<String, Integer>();
  //Server name against server health objects
  HashMap<String, ServerHealthModel> healthModels = new HashMap<String, ServerHealthModel>();

  /**
   * Global settings: proxy, timeout, thread counts, success codes and ping packets. The object is
   * created once in the constructor and reloads only call its setters, so a setting dropped from
   * the file keeps the value an earlier load gave it.
   */
  SHGlobalConfigProp globalConfProp = null;
  private String configFilePath = null;
  /**
   * Started when a reload first finds SOCKET entries, and shut down and nulled when a reload finds
   * none.
   */
  private SocketRequestHandler socketRequestHandler = null;
  /**
   * Fixed-size pools created lazily on reload, sized from globalConfProp at creation. While a type
   * stays configured its pool is reused, so a changed thread count applies only after a reload
   * with no servers of that type has shut the pool down.
   */
  private ExecutorService pingExecuter, httpExecuter;
  /**
   * New completion services are built each cycle over the pools above. take returns futures in the
   * order they finish, not the order they were submitted.
   */
  CompletionService<JSONObject> httpPool = null;
  CompletionService<JSONObject> pingPool = null;

  /**
   * Number of submitted tasks not yet collected. The capture methods take exactly this many
   * futures, and clear resets both counts to 0 at the start of each cycle.
   */
  int httpRequestCount = 0;
  int PingRequestCount = 0;

  /**
   * For a monitor started by Server. Output later goes to the client socket, and monParam holds
   * the server's parameters so runOnce can notice interruption.
   */
  public cm_server_health_stats(Server server) {
    this.className = "cm_server_health_stats"; //class Name
    this.debugLogfileName = "cm_server_health_stats_debug";
    this.errorLogfileName = "cm_server_health_stats_error";

    this.server = server;
    this.monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    globalConfProp = new SHGlobalConfigProp(cmonUtils);

  }

  /**
   * Used by main. configureLogsAndParam receives null here, and runOnce relies on isFromMain to
   * keep looping without parameters.
   */
  public cm_server_health_stats() {
    this.className = "cm_server_health_stats"; //class Name
    this.debugLogfileName = "cm_server_health_stats_debug";
    this.errorLogfileName = "cm_server_health_stats_error";

    this.monParam = null;
    configureLogsAndParam(monParam);
    globalConfProp = new SHGlobalConfigProp(cmonUtils);
  }

  /**
   * For a monitor run by a MonitorExecutor. startMonitor takes the arguments from the executor,
   * and closeMonitor ends the thread through executor.endMonitorThread.
   */
  public cm_server_health_stats(MonitorExecutor executor) {
    this.executor = executor;
    this.className = "cm_server_health_stats"; //class Name
    this.debugLogfileName = "cm_server_health_stats_debug";
    this.errorLogfileName = "cm_server_health_stats_error";

    this.monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    globalConfProp = new SHGlobalConfigProp(cmonUtils);
  }

  /**
   * The Server path wires outToClient to the client socket before parsing; the executor path does
   * not set outToClient here. A header request for per-server stats sends the vector list and
   * ends, while every other request enters the sampling loop.
   */
  @Override
  public void startMonitor() {
    try {
      if(cmonLog.debugLevel >=CmonLog.INFO)
        cmonLog.debugLog(className, "startMonitor","","", "method called");
      String cmdArgs = null;

      if(this.server != null) { //started through Server
        if(cmonLog.debugLevel >=CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor","","", "Method called from Server, Args = "+ server.monParameters.cmdArgs);

        os = server.clientSocket.getOutputStream();
        outToClient = new DataOutputStream(os);
        cmdArgs = server.monParameters.cmdArgs;
      } else {   //started through MonitorExecutor
        if(cmonLog.debugLevel >=CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor","","", "Method called from Monitor Executor, Args = "+ executor.getMonParameters().cmdArgs);
        cmdArgs = executor.getMonParameters().cmdArgs;
      }

      // The single argument string is split into an array because Getopt expects argv-style input.
      parseOption(cmonUtils.convertStringTOStringArray(cmdArgs));
      if(statsType.equalsIgnoreCase(HEALTH_STATS) && printLevel.equals("header")) {
        printVector(); //send vector
      }
      else {
        runOnce();
      }
    } catch (Exception e) {
      // Any exception, including failure to obtain the socket stream, ends the monitor.
      cmonLog.stackTraceLog(className, "startMonitor","","", "Exception - ", e);
      closeMonitor();
    }

  }

  /**
   * Reads -f, -i, -X, -s and -D. It returns false only when an exception is caught. Missing
   * mandatory options instead go through usage, which closes the monitor.
   */
  @Override
  public boolean parseOption(String[] args) {
    if(cmonLog.debugLevel >=CmonLog.INFO)
      cmonLog.debugLog(className, "parseOption","","", "Method called.");
    try {
      boolean isConfigFileSet = false;
      boolean isIntervalSet = false;
      boolean isVectorPrefix = false;
      boolean isStatsType = false;

      LongOpt[] longOpts = new LongOpt[5];
      longOpts[0] = new LongOpt("configFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longOpts[1] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longOpts[2] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longOpts[3] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longOpts[4] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      Getopt g = new Getopt(className, args, "f:i:X:s:D", longOpts);
      int opt;
      while ((opt = g.getopt()) != -1) {
        switch (opt) {
          case 'D':
            //for debug
            cmonConfig.addConfigParam("debugFlag", "on");
            if(cmonLog.debugLevel >=CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption","","", "Argumet debug Level = on");
            break;

          // The already-seen flag is passed before it is set to true, so on a second -f
          // getAndCheckOptArg receives true.
          case 'f':
            //for config file path
            configFilePath = getAndCheckOptArg(isConfigFileSet, opt, g);
            if(cmonLog.debugLevel >=CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption","","", "Argument filePath = " + configFilePath);
            isConfigFileSet = true;
            break;

          case 'i':
            //for getting interval
            String interval = getAndCheckOptArg(isIntervalSet, opt, g);
            // ValidateInterval produces the value runOnce passes to Thread.sleep, which takes
            // milliseconds.
            isIntervalSet = true;
            //validating interval
            this.interval = cmonUtils.ValidateInterval(interval);
            if(cmonLog.debugLevel >=CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption","","", "Argument Interval = " + interval);
            break;

          case 's':
            //for getting stats Type
            statsType = getAndCheckOptArg(isStatsType, opt, g);
            if(cmonLog.debugLevel >=CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption","","", "Argument statsType = " + statsType);
            isStatsType = true;
            break;

          case 'X':
            //set Vector Prefix
            vectorPrefix = getAndCheckOptArg(isVectorPrefix, opt, g);
            if(cmonLog.debugLevel >=CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption","","", "Argument Vector Prefix = " + vectorPrefix);
            // NOPREFIX is how a caller asks for no prefix. An empty vectorPrefix makes every
            // vector name the bare server name.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            isVectorPrefix = true;
            break;

          // Unknown options are logged and skipped rather than failing the parse.
          case '?':
            if(cmonLog.debugLevel >=CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption","","", "Ignoring invalid option = " + (char)g.getOptopt());
            break;
          default:
            break;
        }
      }
      // These checks come after the loop so that options may appear in any order.
      if(!isConfigFileSet)
        usage("Mandatory option [-f/--configFile> is required.");

      if(!isStatsType)
        usage("Mandatory option [-s/--statsName> is required.");

      // decodeArgument reports problems by appending to errMsg rather than throwing. A non-empty
      // buffer after the call means the path could not be decoded.
      errMsg=new StringBuffer();
      configFilePath = cmonUtils.decodeArgument("fileNameWithPath", configFilePath, true, errMsg);
      if (errMsg.length() > 0) {
        logEvent("Major", "Error in doecode file path, Get the error - " + errMsg.toString());
        closeMonitor();
      }
      
      if(cmonLog.debugLevel >=CmonLog.INFO)
        cmonLog.debugLog(className, "parseOption","","", "the after decoding, file path is - " +  configFilePath);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseOption","","", "Exception in parse Option = ", e);
      logEvent("Critical", "Error in Parsing arguments");
      closeMonitor();
      return false;
    }

    return true;
  }
  
  /**
   * Reloads the config, then starts or stops each checker to match the types present. A missing
   * file leaves serverMap empty, stops every checker and still returns true, so runOnce keeps
   * going. A directory or a parse failure closes the monitor and returns false, and any other
   * exception is logged and also gives false.
   */
  private boolean checkConfigFileAndUpdateServerInfo() {
    if(cmonLog.debugLevel >=CmonLog.INFO)
      cmonLog.debugLog(className, "checkConfigFileAndUpdateServerInfo","","", "method called.Config File = " + configFilePath );
    try {
      // Clearing first means a deleted file leaves no stale servers behind.
      serverMap.clear();
      File file = new File(configFilePath);
      errMsg.setLength(0);
      //if file exists then read and set the data in map otherwise make map empty
      if (file.exists())
      {
        if (file.isDirectory()) {
          logEvent("Major", "Config file(" + configFilePath + ") is a directory");
          cmonLog.errorLog(className, "parseOption", "", "", "Config file(" + configFilePath + ") is a directory");
          closeMonitor();
          return false;
        }

        //read config file and set data
        boolean isConfigRead = readAndSetServerConfigFile(file, errMsg);
        //set last modified time of file
        lastModifiedTime = file.lastModified();
        if(!isConfigRead)
        {
          logEvent("Major", "Config file(" + configFilePath + ") Parsing error : "+errMsg);
          cmonLog.errorLog(className, "parseOption", "", "", "Config file(" + configFilePath + ") Parsing error : "+errMsg);
          closeMonitor();
          return false;
        }
      } 

      // Only the socket handler thread is started here. Its checks are queued by configureSockets
      // on each cycle.
      if(serverMap.get(SOCKET) != null && serverMap.get(SOCKET).size() > 0) {
        if(cmonLog.debugLevel >=CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce","","", "Starting socket connecter thread");
        if(socketRequestHandler == null) {
          socketRequestHandler = new SocketRequestHandler(cmonLog, cmonUtils);
          socketRequestHandler.start();
        } else {
          if(cmonLog.debugLevel >=CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce","","", "Socket connecter thread already running.");
        }    
      } else {
        if(cmonLog.debugLevel >=CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce","","", "No server is configured to check with socket connections");
        //if thread (socketRequestHandler) object is not null(means created and thread started) then gracefully stop it.
        if(socketRequestHandler !=null) {
          if(cmonLog.debugLevel >=CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce","","", "No server is configured to check with socket connections, hecne closing socket request handler");
          socketRequestHandler.shutdown();
          socketRequestHandler = null;
        }
      }

      //HTTP Type
      if(serverMap.get(HTTP) != null && serverMap.get(HTTP).size() > 0) {
        // The pool size comes from globalConfProp, which the read just above has updated, so a
        // first load uses the file's numofthreads http value.
        if(httpExecuter == null)
          httpExecuter = Executors.newFixedThreadPool(globalConfProp.getHttpMaxThreads(), new NamedThreadFactory(className+"_HTTP"));
        else 
          if(cmonLog.debugLevel >=CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce","","", "Http request pool connecter thread already running.");
      } else {
        if(cmonLog.debugLevel >=CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce","","", "No server is configured to check with url connections");
        if(httpExecuter !=null) {
          if(cmonLog.debugLevel >=CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce","","", "No server is configured to check with http url connections, hecne closing http thread pool");
          httpExecuter.shutdown();
          httpExecuter = null;
        }
      }

      //PING Type
      if(serverMap.get(PING) != null && serverMap.get(PING).size() > 0) {
        if(pingExecuter == null) 
          pingExecuter = Executors.newFixedThreadPool(globalConfProp.getPingMaxThreads(), new NamedThreadFactory(className+"_PING"));
        else 
          if(cmonLog.debugLevel >=CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce","","", "Ping request pool connector thread already running");
      } else {
        if(cmonLog.debugLevel >=CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce","","", "No server is configured to check with ping connections");
        if(pingExecuter !=null) {
          if(cmonLog.debugLevel >=CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce","","", "No server is configured to check with ping connections,hence closing ping thread pool");
          pingExecuter.shutdown();
          pingExecuter = null;
        }
      }
      return true;

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "checkConfigFileAndUpdateServerInfo", "","", "Caught Exception in reading configfile = "+ configFilePath, e);
    }
    return false;
  }


  /**
   * Parses the whole file with json-simple, applies Global Property settings and groups Servers
   * entries by type. Most values are cast to String, so a number or boolean written without quotes
   * throws ClassCastException, which reaches the caller's catch and yields false. It returns true
   * when at least one entry of a known type was stored. Otherwise, or when the file cannot be
   * opened, it appends a reason to errMsg and returns false.
   */
  private boolean readAndSetServerConfigFile(File file, StringBuffer errMsg) throws IOException, ParseException {
    cmonLog.debugLog(className, "readAndSetServerConfigFile","","", "Method called , File path = " + file.getAbsolutePath());
    try
    {
      JSONObject jsonObject;
      FileReader reader = new FileReader(file.getAbsolutePath());
      try {
        // The reader is closed in finally, so a malformed file does not leave the handle open. The
        // cast assumes the top level is a JSON object.
        jsonObject = (JSONObject) new JSONParser().parse(reader);
      } finally {
        reader.close();
      }
      JSONArray serverList;
      JSONObject server = null;
      
      //Read and set global proeprty
      if(jsonObject.containsKey("Global Property")) {
        JSONObject globalProp = (JSONObject)jsonObject.get("Global Property");
        if(cmonLog.debugLevel >=CmonLog.INFO)
          cmonLog.debugLog(className, "readAndSetServerConfigFile","","", "Global property = "+ globalProp);
        
        // A value of "NA", in any letter case, means the same as omitting the key: the setter is
        // not called.
        if(globalProp.containsKey("proxyURL")) {
          String proxyUrl = (String)globalProp.get("proxyURL");
          if(proxyUrl != null && !proxyUrl.equalsIgnoreCase("NA"))
            globalConfProp.setProxyURL(proxyUrl);
        }
        if(globalProp.containsKey("proxyUserName")) {
          String proxyUserName = (String)globalProp.get("proxyUserName");
          if(proxyUserName != null && !proxyUserName.equalsIgnoreCase("NA"))
            globalConfProp.setProxyUserName(proxyUserName);
        }
        if(globalProp.containsKey("isProxyPasswordEncrypted")) {
          String proxyIsPasswordEncript = (String)globalProp.get("isProxyPasswordEncrypted");
          try{
            if(proxyIsPasswordEncript != null && !proxyIsPasswordEncript.equalsIgnoreCase("NA"))
              globalConfProp.setIsProxyPasswordEncrypted(Boolean.parseBoolean(proxyIsPasswordEncript));
          } catch(Exception exp) { 
             cmonLog.debugLogStackTrace( className,  "readAndSetServerConfigFile","","","Exception in parsing isProxyPasswordEncrypted value to boolean", exp);
          }
        }
        if(globalProp.containsKey("proxyPassword")) {
          String proxyPassword = (String)globalProp.get("proxyPassword");
          if(proxyPassword != null && !proxyPassword.equalsIgnoreCase("NA"))
            globalConfProp.setProxyPassword(proxyPassword);
        }
        // timeOut has no local catch, so a non-numeric value aborts the whole load through the
        // caller's catch.
        if(globalProp.containsKey("timeOut")) {
          String timeOut = (String)globalProp.get("timeOut");
          if(timeOut != null && !timeOut.equalsIgnoreCase("NA"))
            globalConfProp.setTimeOut(Integer.parseInt(timeOut));
        }
        // Each pool size falls back to 5 when the value is null, exactly "NA", or not a number.
        // "na" also ends at 5, through the NumberFormatException catch.
        if(globalProp.containsKey("numofthreads")) {
          JSONObject numOfThreads = null;
          numOfThreads = ((JSONObject)globalProp.get("numofthreads"));
          if(numOfThreads.containsKey("http")) {
            int httpPoolSize = 5;
            try{
              if(numOfThreads.get("http") != null && !numOfThreads.get("http").equals("NA")) {
                httpPoolSize =Integer.parseInt((String)numOfThreads.get("http"));
              }
            } catch(NumberFormatException exp) {
              cmonLog.stackTraceLog( className,  "readAndSetServerConfigFile","","","Exception in parsing httpPoolSize ", exp);
            }

            if(cmonLog.debugLevel >=CmonLog.INFO)
              cmonLog.debugLog(className, "readAndSetServerConfigFile","","", "HTTP max thread = "+ httpPoolSize );
            globalConfProp.setHttpMaxThreads(httpPoolSize);
          }

          if(numOfThreads.containsKey("ping")) {
            int pingPoolSize = 5;
            try{
              if(numOfThreads.get("ping") != null && !numOfThreads.get("ping").equals("NA")) {
                pingPoolSize = Integer.parseInt((String)numOfThreads.get("ping"));
              }
            } catch(NumberFormatException exp) {
              cmonLog.stackTraceLog( className,  "readAndSetServerConfigFile","","","Exception in parsing pingPoolSize ", exp);
            }

            if(cmonLog.debugLevel >=CmonLog.INFO)
              cmonLog.debugLog(className, "readAndSetServerConfigFile","","", "HTTP max thread = "+ pingPoolSize );
            globalConfProp.setPingMaxThreads(pingPoolSize);
          }
        }

        // A comma-separated list such as "200,302" adds 200 and 302. Pieces are not trimmed, so in
        // "200, 302" the piece " 302" fails to parse and is only logged.
        if(globalProp.containsKey("successStatusCode")) {
          String statusCode = null;
          if(globalProp.get("successStatusCode") != null && !globalProp.get("successStatusCode").equals("NA"))
            statusCode = (String)globalProp.get("successStatusCode");
          if(statusCode != null) {
            String st[] = statusCode.split(",");
            if(st.length > 0) {
              for(String code : st) {
                try{
                  globalConfProp.addSuccessStatusCode(Integer.parseInt(code));
                } catch(NumberFormatException exp) {
                  cmonLog.stackTraceLog( className,  "readAndSetServerConfigFile","","","Exception in parsing success status code = "+ code, exp);
                }
              }
            }
          }
        }

        // The packet count defaults to 3 when packets is null, "NA" or not a number.
        if(globalProp.containsKey("ping")) {
          JSONObject numOfpingPackets = null;
          numOfpingPackets = ((JSONObject)globalProp.get("ping"));
          if(numOfpingPackets.containsKey("packets")) {
            int pingPackets = 3;
            try{
              if(numOfpingPackets.get("packets") != null && !numOfpingPackets.get("packets").equals("NA")) {
                pingPackets =Integer.parseInt((String)numOfpingPackets.get("packets"));
              }
            } catch(NumberFormatException exp) {
              cmonLog.stackTraceLog( className,  "readAndSetServerConfigFile","","","Exception in parsing pingPackets ", exp);
            }

            globalConfProp.setPingPackets(pingPackets);
          }
        }

        if(cmonLog.debugLevel >=CmonLog.INFO)
          cmonLog.debugLog(className, "readAndSetServerConfigFile","","", "Globl property object = "+ globalConfProp.toString() );
      }
      
      if (jsonObject.containsKey("Servers")) {
        //Read and set server data
        serverList = (JSONArray) jsonObject.get("Servers");

        // Entries with a missing or blank type are skipped without a log line. Each accepted entry
        // becomes one SHConfigProp appended to its type's list, so file order is kept within a
        // type.
        for (Iterator iter = serverList.iterator(); iter.hasNext();) {
          server = (JSONObject) iter.next();
          String type = (String)server.get("type");
          //check server type
          if(type != null && !type.trim().equalsIgnoreCase("")) {
            if(type.equalsIgnoreCase("HTTP")){
              SHConfigProp shConf = new SHConfigProp();
              if(cmonLog.debugLevel >=CmonLog.INFO)
                cmonLog.debugLog(className, "readAndSetServerConfigFile","","", "Storing data for http type");
              // An HTTP entry needs a usable URL and serverName. A serverName of "NA" or empty
              // skips the entry without logging, while a missing key is logged.
              if(server.containsKey("URL")){
                String url = (String)server.get("URL");
                if(url.equals("")|| url.equals("NA")){
                  cmonLog.errorLog(className, "readAndSetServerConfigFile","","", "URL value is not provided in json object : "+ server);
                  continue;
                }
                shConf.setURL(url);
              } else {
                cmonLog.errorLog(className, "readAndSetServerConfigFile","","", "URL is not provided in json object : "+ server);
                continue;
              }

              if(server.containsKey("serverName")) {
                if(server.get("serverName") != null && !server.get("serverName").equals("NA") && !server.get("serverName").equals("")) {
                  shConf.setServerName((String)server.get("serverName"));
                } else {
                  continue;
                }
              } else {
                cmonLog.errorLog(className, "readAndSetServerConfigFile","","", "Server Display Name is not provided in json object ,it is mandatory for http/https type connection : "+ server);
                continue;
              }
              if(server.containsKey("userName")) {
                String userName = (String)server.get("userName");
                if(userName != null && !userName.equalsIgnoreCase("NA")) {
                  shConf.setUserName(userName);
                } 
              }
              if(server.containsKey("password")) {
                String password = (String)server.get("password");
                if(password != null && !password.equalsIgnoreCase("NA")) {
                  shConf.setPassword(password);
                } 
              }

              // Boolean.parseBoolean gives false for any text other than "true" in any case. Only
              // a cast failure reaches the catch.
              if(server.containsKey("isPasswordEncripted")) {
                try {
                  String isEncriptedPassword = (String)server.get("isPasswordEncripted");
                  shConf.setEncriptedPassword(Boolean.parseBoolean(isEncriptedPassword));
                } catch(Exception exp) { 
                  cmonLog.debugLogStackTrace( className,  "readAndSetServerConfigFile", "","", "Exception in parsing enable SSL value", exp);
                }
              }
              shConf.setType(type);

              if(cmonLog.debugLevel >=CmonLog.INFO)
                cmonLog.debugLog(className, "readAndSetServerConfigFile","","", "Server  = "+ shConf.toString());

              if(!serverMap.containsKey(HTTP)) {
                ArrayList<SHConfigProp> serverList1 = new ArrayList<SHConfigProp>();
                serverMap.put(HTTP, serverList1);
              }
              serverMap.get(HTTP).add(shConf);
            }
            //PING
            else if(type.equalsIgnoreCase("PING")){
              // A ping entry needs only host. When serverName is absent, "NA" or empty, the host
              // becomes the name, so the entry still gets a healthModels key.
              SHConfigProp shConf = new SHConfigProp();
              if(cmonLog.debugLevel >=CmonLog.INFO)
                cmonLog.debugLog(className, "readAndSetServerConfigFile","","", "Storing data for ping type");
              if(server.containsKey("host")){
                String host = (String)server.get("host");
                if(host.equals("") || host.equals("NA")){
                  cmonLog.errorLog(className, "readAndSetServerConfigFile","","", "Host value is not  provided in json object : "+ server);
                  continue;
                }
                shConf.setHost(host);
              } else {
                cmonLog.errorLog(className, "readAndSetServerConfigFile","","", "Host is not  provided in json object : "+ server);
                continue;
              }

              if(server.containsKey("serverName")) {
                if(server.get("serverName") != null && !server.get("serverName").equals("NA")) {
                  shConf.setServerName((String)server.get("serverName"));
                } 
              } 

              if(shConf.getServerName() == null || shConf.getServerName().equals("")) {
                shConf.setServerName(shConf.getHost());
              }

              if(cmonLog.debugLevel >=CmonLog.INFO)
                cmonLog.debugLog(className, "readAndSetServerConfigFile","","", "Server object = "+ shConf.toString());

              if(!serverMap.containsKey(PING)) {
                ArrayList<SHConfigProp> serverList1 = new ArrayList<SHConfigProp>();
                serverMap.put(PING, serverList1);
              }
              serverMap.get(PING).add(shConf);
            }
            //Socket
            else if(type.equalsIgnoreCase("SOCKET")){
              // A socket entry needs both host and port, and port must be written as a JSON
              // string. As with ping, the name falls back to the host.
              SHConfigProp shConf = new SHConfigProp();
              if(cmonLog.debugLevel >=CmonLog.INFO)
                cmonLog.debugLog(className, "readAndSetServerConfigFile","","", "Storing data for socket type");
              if(server.containsKey("host")){
                String host = (String)server.get("host");
                if(host.equals("") || host.equals("NA")){
                  cmonLog.errorLog(className, "readAndSetServerConfigFile","","", "Host value not  provided in json object : "+ server);
                  continue;
                }
                shConf.setHost(host);
              } else {
                cmonLog.errorLog(className, "readAndSetServerConfigFile","","", "Host is not  provided in json object : "+ server);
                continue;
              }

              if(server.containsKey("port")){
                String port = (String)server.get("port");

                try {
                  if(port.equals("") || port.equals("NA")){
                    cmonLog.errorLog(className, "readAndSetServerConfigFile","","", "Port value not  provided in json object : "+ server);
                    continue;
                  }
                  shConf.setPort(Integer.parseInt(port));
                } catch(NumberFormatException exp) {
                  cmonLog.stackTraceLog(className, "readAndSetServerConfigFile","","", "Exception in parsing port -", exp);
                }
              } else {
                cmonLog.errorLog(className, "readAndSetServerConfigFile","","", "Port is not  provided in json object : "+ server);
                continue;
              }

              if(server.containsKey("serverName")) {
                if(server.get("serverName") != null && !server.get("serverName").equals("NA")) {
                  shConf.setServerName((String)server.get("serverName"));
                }
              }

              if(shConf.getServerName() == null || shConf.getServerName().equals("")) {
                shConf.setServerName(shConf.getHost());
              }

              shConf.setType(type);

              if(cmonLog.debugLevel >=CmonLog.INFO)
                cmonLog.debugLog(className, "readAndSetServerConfigFile","","", "Server object = "+ shConf.toString());

              if(!serverMap.containsKey(SOCKET)) {
                ArrayList<SHConfigProp> serverList1 = new ArrayList<SHConfigProp>();
                serverMap.put(SOCKET, serverList1);
              }
              serverMap.get(SOCKET).add(shConf);
            } else {
              if(cmonLog.debugLevel >=CmonLog.INFO)
                cmonLog.debugLog(className, "readAndSetServerConfigFile","","", "Invalid type: "+server);
            }
          }
        }
      }
      
      //if any server is configured to check health
      if(serverMap.containsKey(SOCKET) || serverMap.containsKey(PING) || serverMap.containsKey(HTTP)){
        // Only keys stored during this read count, because the caller cleared serverMap before
        // calling.
        return true;
      } 
       
      //Servers is not provided
      errMsg.append("There is no server is configure to check health");
      // Reached also when Servers exists but every entry was skipped, not only when the key is
      // absent.
      cmonLog.errorLog(className, "readAndSetServerConfigFile","","", "Servers list is not provided in json object "+ jsonObject);
      return false;
    } catch (FileNotFoundException exp) {
      cmonLog.debugLogStackTrace( className,  "readAndSetServerConfigFile", "","", "Exception in retriving data from server_conf file ", exp);
      errMsg.append("Exception in retriving data from server_conf file = "+exp.getMessage());
      return false;
    }
  }

  /**
   * Shuts down all three checkers, then ends the run. A thread started by Server or
   * MonitorExecutor is ended through that object, while a run from main exits the JVM with status
   * 0. ExecutorService.shutdown lets tasks already submitted finish but accepts no new ones.
   */
  @Override
  public void closeMonitor() {
    if(cmonLog.debugLevel >=CmonLog.INFO)
      cmonLog.debugLog(className, "closeMonitor","","", "method called");
    //Shutdown thread Pools 
    if(httpExecuter !=null) 
      httpExecuter.shutdown();
    if(pingExecuter !=null) 
      pingExecuter.shutdown();
    if(socketRequestHandler !=null) 
      socketRequestHandler.shutdown();
    
    if(!isFromMain) {// if monitor is not running from main method
      if(cmonLog.debugLevel >=CmonLog.INFO)
        cmonLog.debugLog(className, "closeMonitor","","", "Going to stop monitor running as seperate thread.");
      if(server!=null) {
        if(cmonLog.debugLevel >=CmonLog.INFO)
          cmonLog.debugLog(className, "closeMonitor","","", "Going to stop monitor running as seperate thread.");
        server.endMonitorThread(strTestRun);
      } else if(executor != null) {
        if(cmonLog.debugLevel >=CmonLog.INFO)
          cmonLog.debugLog(className, "closeMonitor","","", "Going to stop monitor running as seperate thread.");
        executor.endMonitorThread();
      }
    } else {
      if(cmonLog.debugLevel >=CmonLog.INFO)
        cmonLog.debugLog(className, "closeMonitor","","", "Going to stop monitor running from main method.");
      System.exit(0);
    }     
  }

  /*
   * This method use to clear old server health objects,and http and ping thread pool old request submission and request counter for both http and ping
   */
  private void clear() {
    // healthModels holds the current cycle's results keyed by server name. It is filled by
    // configureSockets and the two capture methods, so two servers with the same name share one
    // slot and the later result wins.
    healthModels.clear();
    // Nulling the pools and zeroing the counts means a cycle that submits no HTTP or ping work
    // skips take entirely instead of reading an old service.
    httpPool = null;
    pingPool = null;
    httpRequestCount = 0;
    PingRequestCount = 0;
  }

  /**
   * This method check whether this config file has been modified or not.
   * @return status of the config file
   */
  private byte isConfigFileModified() {
    // Compares the file's timestamp with lastModifiedTime without reading the file. Example: with
    // lastModifiedTime 0, any existing file reports FILE_MODIFIED. After a load stores timestamp
    // T, later calls report FILE_UNMODIFIED until the file is written again.
    if(cmonLog.debugLevel >=CmonLog.INFO)
      cmonLog.debugLog(className, "isConfigFileModified","","", "method called. Confif File Path = "+ configFilePath);

    File file = new File(configFilePath);

     //if file get deleted , file not exist
    if(!file.exists()) {
      // Resetting to 0 makes the file count as modified once it reappears, so it is reloaded even
      // if its new timestamp is older than the previous one.
      lastModifiedTime =0;
      cmonLog.errorLog(className, "isConfigFileModified","","", "Config file("+ configFilePath+ ") get deleted.");
      return FILE_NOT_FOUND;
    }

    //if its a directory
    if(file.isDirectory()) {
      cmonLog.errorLog(className, "isConfigFileModified","","", "Config file("+ configFilePath+ ") is a directory.");
      return FILE_DIR;
    }

    //file is modified then return modified else unmodified
    if(file.lastModified() > lastModifiedTime){
      if(cmonLog.debugLevel >=CmonLog.INFO)
        cmonLog.debugLog(className, "isConfigFileModified","","", "Config file has been modified. Current TS = "+ file.lastModified()+ ", Last TS = "+ lastModifiedTime);
      return FILE_MODIFIED;
    }
    return FILE_UNMODIFIED;
  }

  /**
   * Runs one sampling cycle at a time until isTestOver reports the test is over, then closes the
   * monitor; any exception also closes it. Each cycle follows a fixed order: reload, clear,
   * submit, sleep, collect, print. Collection blocks on tasks started before the sleep, and
   * printing reads what collection stored.
   */
  @Override
  public void runOnce() {
    if(cmonLog.debugLevel >=CmonLog.INFO)
      cmonLog.debugLog(className, "runOnce","","", "method called");
    try
    {
      // The interrupt check at the top of each cycle stops an interrupted server or executor
      // thread within one interval. A run from main skips this check.
      do
      {
        //If not started from main method and there are no parameters or thread is interrupted, then return
        if((monParam == null || monParam.isInterrupted()) && !isFromMain) {
          return;
        }

        //If config file is modified then updated severs data into the map.
        byte fileModified = isConfigFileModified();
        // A missing file still goes through the reload, which empties serverMap. A directory makes
        // the reload close the monitor and return false.
        if(fileModified == FILE_MODIFIED || fileModified == FILE_DIR || fileModified == FILE_NOT_FOUND) {
          //update severs data into the map.
          if(!checkConfigFileAndUpdateServerInfo()) {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in reading config details, so closing monitor .... Test Run " + strTestRun + ", Partition Id = " + partitionID);
            closeMonitor();
            return;
          }
        }

        //Clear maps and old values,data structure used to store state at each iteration
        clear();

        boolean isAnyServerConfigure = false;
        //Submit requests for each server type
        if(serverMap.get(SOCKET) != null && serverMap.get(SOCKET).size() > 0) {
          isAnyServerConfigure = true;
          configureSockets();
         } else {
          if(cmonLog.debugLevel >=CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce","","", "No server is configured to check with socket connections");
        }

        if(serverMap.get(HTTP) != null && serverMap.get(HTTP).size() > 0) {
          isAnyServerConfigure = true;
          configureURLs();
        } else {
          if(cmonLog.debugLevel >=CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce","","", "No server is configured to check with http connections");
        }

        if(serverMap.get(PING) != null && serverMap.get(PING).size() > 0) {
          isAnyServerConfigure = true;
          configurePings();
        } else {
          if(cmonLog.debugLevel >=CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce","","", "No server is configured to check with ping connections");
        }

        if(cmonLog.debugLevel >=CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce","","", "Thread sleeping for = "+ interval);

        // The interval is also the time the socket, HTTP and ping checks get before their results
        // are read. HTTP results are then gathered before ping results, and each take blocks until
        // its task ends, so a slow check stretches the cycle.
        Thread.sleep(interval);

        //get from Http url client
        captureHttpMetrics();

        //capture ping metrics
        capturePingMetrics();

        // printData runs only when some type had servers. A false return ends the monitor.
        if(isAnyServerConfigure) {
          //do the the parsing & send data accordingly 
          if(!printData()) {
            if(cmonLog.debugLevel >=CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce","","", "Error in sending metrics, so closing monitor .... Test Run "+strTestRun);
            closeMonitor();
            return;
          }
        } else { //If there is no server is configured to check health
          // With no servers configured the loop keeps running and logs this event every cycle, so
          // servers added to the file later are picked up at its next timestamp change.
          logEvent("Major", "No server instance is configured to check health metrics in file("+configFilePath+")");
        } 

      } while (!isTestOver());

      if(cmonLog.debugLevel >=CmonLog.INFO)
        cmonLog.debugLog(className, "runOnce","","", "Test is over = "+strTestRun);

      //test is over, so stop monitor
      closeMonitor();
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "runOnce","","", "Exception in runOnce", e);
      closeMonitor(); // If any error comes
    }
  }

  /**
   * Method to get status of ping server  
   */
  private void capturePingMetrics() {
    // Takes exactly PingRequestCount finished futures from pingPool. From each response it builds
    // a ServerHealthModel of server and host, marked connected only when status is "1". A failing
    // future, or a response lacking one of those keys, ends the loop early and leaves the rest
    // uncollected. clear resets the count before the next cycle.
    if(cmonLog.debugLevel >=CmonLog.INFO)
      cmonLog.debugLog(className, "capturePingMetrics","","", "Method called , PingRequestCount = "+ PingRequestCount);
    try {
      while(PingRequestCount > 0) {
        Future<JSONObject> f = pingPool.take();
        JSONObject response = f.get();
        if(response == null) {
          cmonLog.errorLog(className, "capturePingMetrics","","", "Response for component is not found, hence not going to set data.");
        } else {
          if(cmonLog.debugLevel >=CmonLog.INFO)
            cmonLog.debugLog(className, "capturePingMetrics","","", "PING response = "+ response); 
          ServerHealthModel shModel = new ServerHealthModel(response.get("server").toString(),response.get("host").toString());
          String isConnected = response.get("status").toString();
          if(isConnected != null && isConnected.equals("1")) { //means connection establish
            shModel.isConnected = true;
          } else {
            shModel.isConnected = false;
          }
          healthModels.put(response.get("server").toString(), shModel);
        }
        --PingRequestCount;
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "captureHttpMetrics","","", "Caught exception in getting https url status", e);
    }
  }

  /**
   * Method to get status of HTTP server  
   */
  private void captureHttpMetrics() {
    // Works like capturePingMetrics but reads url instead of host. Each result replaces any
    // healthModels entry with the same server name, including a socket model.
    if(cmonLog.debugLevel >=CmonLog.INFO)
      cmonLog.debugLog(className, "captureHttpMetrics","","", "Method called , Http request count = "+ httpRequestCount); 
    try {
      while(httpRequestCount > 0) {
        Future<JSONObject> f = httpPool.take();
          JSONObject response = f.get();
          if(response == null) {
            cmonLog.errorLog(className, "captureHttpMetrics","","", "Response for component is not found, hence not going to set data.");
          } else {
            if(cmonLog.debugLevel >=CmonLog.INFO)
              cmonLog.debugLog(className, "captureHttpMetrics","","", "HTTP response = "+ response);
            ServerHealthModel shModel = new ServerHealthModel(response.get("server").toString(),response.get("url").toString());
            String isConnected = response.get("status").toString();
            if(isConnected != null && isConnected.equals("1")) { //means connection establish
              shModel.isConnected = true;
            } else {
              shModel.isConnected = false;
            }
            healthModels.put(response.get("server").toString(), shModel);
          }
          --httpRequestCount;
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "captureHttpMetrics","","", "Caught exception in getting https url status", e);
    }
  }

  /**
   * @return
   * This method parse the server list as per its type and do the necessary steps
   */
  private boolean printData() {
    // Sends one cycle's output, framed by SAMPLE_BEGIN and SAMPLE_END when more than one sample is
    // requested. SAMPLE_END is sent from finally, so the frame is closed even after an error.
    // Returns false only when building or sending the body throws.
    if(cmonLog.debugLevel >=CmonLog.INFO)
      cmonLog.debugLog(className, "printData","","", "method called.");

    try {
      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      // The comparison here ignores case, like the header check in startMonitor, so any casing
      // of "server" takes the per-server branch; any other value, including
      // "overall", produces the single summary line.
      if(statsType.equalsIgnoreCase(HEALTH_STATS)) {
        // to store visited server from server map (as some server configured only with name or only with host or table url),
        // at end will compare it with indexResultMap and will delete difference as all metric column has been visited.
        HashMap<String, String> visitedServer = new HashMap<String, String>();

        //Iterate server map look into its type , if its socket(port,host scenario) , then we have set host attribute, if it is http then set url
        Iterator iter = serverMap.entrySet().iterator();
        // HashMap iteration order over serverMap is not defined, so lines for different types may
        // arrive in any order; within one type they follow the file.
        while(iter.hasNext()) {
          Map.Entry entry = (Map.Entry) iter.next();
          ArrayList<SHConfigProp> configList = (ArrayList)entry.getValue();

          for(SHConfigProp shConfig : configList) {
            String vector = "";

            //create vector name and store index and vector name into map
            if(vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
              vector = vectorPrefix + strVectorSeparator + shConfig.getServerName();
            else
              vector = shConfig.getServerName();

            // indexResultMap keeps a vector's index stable across cycles. In this branch its keys
            // are full vector names including the prefix, while printVector and the summary branch
            // key it by plain server name.
            if(!indexResultMap.containsKey(vector)) {
              // The new vector gets one more than the highest index in use, so indices follow the
              // order in which vectors are first seen; with indices 0 and 1 already mapped, the
              // next one gets index 2.
              indexResultMap.put(vector, nextVectorIndex());
            }

            //Not found in visitedServer then add in visitedServer map
            if(visitedServer.get(vector) == null) {
              visitedServer.put(vector, "");
            }

            //Look into health model map and fetch from there and set in the given data map
            ServerHealthModel shModel = healthModels.get(shConfig.getServerName());

            //If data is available then parse and send , else ignore 
            if(shModel != null) {
              // Example: with no prefix, a server web1 mapped to index 0 gives "0:web1|" followed
              // by the model's data. A server without a model this cycle sends no line but keeps
              // its index.
              String metricLine = indexResultMap.get(vector) +":"+ vector + "|" + shModel.getData();

              //send data
              sendData(metricLine);
            }  
            //else no metric will be send for this servers
          }
        }

        //Now look if visited map does not contain any vector then send message to reset that vector and delete from index map also.
        //eg- server from which we are not able to get response
        Iterator iter1 = indexResultMap.keySet().iterator();
        // Collects vectors still indexed but not configured this cycle, such as a server removed
        // from the file. Removing through the iterator keeps the loop valid and frees the name, so
        // a server added back later gets a fresh index.
        StringBuffer resetVectorLst = new StringBuffer();

        while(iter1.hasNext()) {
          //check vector name
          String vector = (String)iter1.next();
          //Not found then perform operation
          if(visitedServer.get(vector) == null) {
            resetVectorLst.append(indexResultMap.get(vector) + ":" + vector).append(" ");
            iter1.remove();//remove from index map                
          }
        }

        //Send reset vector message
        if(!resetVectorLst.toString().equals("")) {	
          // Example: if web2 at index 1 was removed, the message is "DELETE_VECTOR|1:web2 "
          // followed by a newline, with one trailing space per vector.
          String resetMsg = "DELETE_VECTOR|"+resetVectorLst.toString()+"\n";
          if(cmonLog.debugLevel >=CmonLog.INFO)
            cmonLog.debugLog(className, "printData","","", "Sending Delete Vector Message to NS/NDE = "+ resetMsg);
          sendData(resetMsg);
        }
      } else {
        // Counts every configured server and its outcome: a model marked connected is a success,
        // and a disconnected or missing model is a failure.
        int totalServer = 0;
        int totalFailure = 0; 
        int totalSuccess = 0;
        double overallHealth = 0.0;
        //Iterate server map look into its type , if its socket(port,host scenario) , then we have set host attribute, if it is http then set url
        Iterator iter = serverMap.entrySet().iterator();
        while(iter.hasNext()) {
          Map.Entry entry = (Map.Entry) iter.next();
          ArrayList<SHConfigProp> configList = (ArrayList)entry.getValue();

          for(SHConfigProp shConfig : configList) {
            String vector = "";

            //create vector name and store index and vector name into map
            if(!indexResultMap.containsKey(shConfig.getServerName())) {
              indexResultMap.put(shConfig.getServerName(), indexResultMap.size());
            }

            //create vector name and store index and vector name into map
            if(vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
              vector = indexResultMap.get(shConfig.getServerName()) +":"+ vectorPrefix + strVectorSeparator + shConfig.getServerName();
            else
              vector = indexResultMap.get(shConfig.getServerName()) +":" + shConfig.getServerName();

            //check and increament total server counter
            if(((String)entry.getKey()).equalsIgnoreCase(SOCKET) || ((String)entry.getKey()).equalsIgnoreCase(PING)  || ((String)entry.getKey()).equalsIgnoreCase(HTTP)) {
              //Look into health model map and fetch from there and set in the given data map
              ServerHealthModel shModel = healthModels.get(shConfig.getServerName());
              // readAndSetServerConfigFile stores only the three type keys in serverMap, so each
              // configured server passes the test above and is counted here.
              ++totalServer;
              if(shModel != null) {
                if(shModel.isConnected) {
                  ++totalSuccess;
                } else {
                  ++totalFailure;
                }
              } else {
                ++totalFailure;
              }
            }
          }
        }
        
        //if there is any server connected successfully
        if(totalSuccess > 0 && totalServer > 0)
          overallHealth = (totalSuccess*100.0)/totalServer;  
        
        // The summary line is total, successes, failures and percentage separated by single
        // spaces. Example: 4 servers with 3 successes gives 3 * 100.0 / 4 = 75.0, so the line
        // starts "4 3 1 ". With no success the percentage stays 0.0 and no division happens, even
        // when the total is 0.
        sendData(totalServer+" "+ totalSuccess+" "+totalFailure+" "+ Utils.fmtDouble(overallHealth)+"\n");
        cmonLog.debugLog(className, "printData","","", "Total server = "+ totalServer+ " Total success = "+ totalSuccess+  "Total failure = "+ totalFailure+ "Total success percentage = "+ Utils.fmtDouble(overallHealth));
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "printData","","", "Caught excpetion in print metrics. ", e);
      return false;
    } finally {
      try {
        if (monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n");
      } catch (Exception exp) {
        cmonLog.stackTraceLog(className, "printData","","", "Caught excpetion in sending SAMPLE_END. ", exp);
      }
    }
    return true;
  }

  /**
   * Creates one ServerHealthModel per socket entry, stores it in healthModels and queues the same
   * object with socketRequestHandler. printData therefore reads whatever state that object holds
   * after the sleep rather than a returned result. The reload starts the handler whenever it
   * stores SOCKET entries.
   */
  public void configureSockets() {
    if(cmonLog.debugLevel >=CmonLog.INFO)
      cmonLog.debugLog(className, "configureSockets","","", "method called.");
    if(serverMap.containsKey(SOCKET)) {
      ArrayList<SHConfigProp> list = (ArrayList<SHConfigProp>)serverMap.get(SOCKET);
      for(int j=0; j<list.size(); ++j){
        ServerHealthModel shModel = new ServerHealthModel(((SHConfigProp)list.get(j)).getServerName(),((SHConfigProp)list.get(j)).getHost(), ((SHConfigProp)list.get(j)).getPort());
        healthModels.put(((SHConfigProp)list.get(j)).getServerName(), shModel);
        socketRequestHandler.add(shModel);
      }
    }
  }

  /**
   * Submits one HTTPRequestHandler per HTTP entry to a new completion service over httpExecuter
   * and counts each one, so captureHttpMetrics knows how many futures to take.
   */
  public void configureURLs() {
    if(cmonLog.debugLevel >=CmonLog.INFO)
      cmonLog.debugLog(className, "configureURLs","","", "method called.");
    if(serverMap.containsKey(HTTP)) { 
      httpPool = new ExecutorCompletionService<JSONObject>(httpExecuter); 
      for(SHConfigProp config : serverMap.get(HTTP)){
        httpPool.submit(new HTTPRequestHandler(config, cmonLog, cmonUtils, globalConfProp));
        httpRequestCount++;
      }

      if(cmonLog.debugLevel >=CmonLog.INFO)
        cmonLog.debugLog(className, "configureURLs","","", "Total Http request executing = "+ httpRequestCount);
    } else {
      if(cmonLog.debugLevel >=CmonLog.INFO)
        cmonLog.debugLog(className, "configureURLs","","", "URLs are not confgiured to check health.");
    }
  }

  /**
   * Follows the same pattern for ping entries, passing host, server name and the global ping
   * packet count to each PingRequestHandler.
   */
  public void configurePings() throws IOException {
    if(cmonLog.debugLevel >=CmonLog.INFO)
      cmonLog.debugLog(className, "configurePings","","", "method called.");
    if(serverMap.containsKey(PING)) {
      pingPool = new ExecutorCompletionService<JSONObject>(pingExecuter); 
      for(SHConfigProp config : serverMap.get(PING)){
        pingPool.submit(new PingRequestHandler(config.getHost(), cmonLog, cmonUtils, config.getServerName(), globalConfProp.getPingPackets()));
        PingRequestCount++;
      }
    } else {
      if(cmonLog.debugLevel >=CmonLog.INFO)
        cmonLog.debugLog(className, "configurePings","","", "Pings are not confgiured to check health.");
    }
  }


  /**
   * Returns one more than the largest index in use, or 0 for an empty map. Example: with indices 0
   * and 2 left after a deletion it returns 3, so a new vector never takes an index still mapped.
   */
  private int nextVectorIndex() {
    int next = 0;
    for (Integer index : indexResultMap.values()) {
      if (index >= next)
        next = index + 1;
    }
    return next;
  }

  /**
   * Builds an OverallServerHealthModel holding the total and returns true. It returns false only
   * if that construction or the setter throws.
   */
  private boolean parseServerResponeforOverall(int totalServer) {
    if(cmonLog.debugLevel >=CmonLog.INFO)
      cmonLog.debugLog(className, "parseServerResponeforOverall","","", "Method called , Total number of server = "+ totalServer);
    try {
      OverallServerHealthModel overallModel = new OverallServerHealthModel();
      overallModel.setTotalServer(totalServer);
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetData","","", "Exception in parsing server respone from overall = ", e);  
      return false;
    }
  }

  //CLI usage
  @Override
  public void usage(String msg) {
    // Logs the message and a usage line as Critical events, then closes the monitor. Under main,
    // closeMonitor exits the JVM, so parseOption goes no further.
    cmonLog.errorLog(className, "usage","","", msg);
    logEvent("Critical", "Error: Usage - " + className + " -f <File path> -L <print level>  -i < Interval in milli-seconds> -D <to enable debug log> -r <retry count> -X <prefix>");
    logEvent("Critical", "Error:" + msg);
    closeMonitor();

  }

  /**
   * Loads the config and sends one line of index:name vectors, each followed by a space, then a
   * newline; with no servers it sends a warning line instead. It ends by closing the monitor in
   * every case, since a header request is answered once.
   */
  private void printVector() {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "printVector", "", "", "Method called.");

    try {
      //update severs data into the map.
      if(!checkConfigFileAndUpdateServerInfo()){
        cmonLog.errorLog(className, "printVector","","", "Error in reading config details, so closing monitor .... Test Run "+strTestRun +", Partition Id = "+partitionID);
        closeMonitor();
      }

      if(serverMap.size() > 0){
        StringBuffer vectors = new StringBuffer(); 
        Iterator iter = serverMap.entrySet().iterator();
        while(iter.hasNext()) {
          Map.Entry entry = (Map.Entry) iter.next();
          ArrayList<SHConfigProp> configList = (ArrayList)entry.getValue();

          for(SHConfigProp shConfig : configList) {
            String vector = "";

            //create vector name and store index and vector name into map
            if(!indexResultMap.containsKey(shConfig.getServerName())) {
              // Indices follow the order of first sight in this pass. Example: two servers a and b
              // with no prefix give "0:a 1:b " and a newline.
              indexResultMap.put(shConfig.getServerName(), indexResultMap.size());
            }

            //create vector name and store index and vector name into map
            if(vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
              vector = indexResultMap.get(shConfig.getServerName()) +":"+ vectorPrefix + strVectorSeparator + shConfig.getServerName();
            else
              vector = indexResultMap.get(shConfig.getServerName()) +":" + shConfig.getServerName();

            //add vector to the list
            vectors.append(vector+" ");
          }
        }

        vectors.append("\n");
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "printVector", "", "", "Vectors are:" + vectors.toString());
        //send vectoras response
        sendData(vectors.toString());
      } else { // Means servers list is not provided in json 
        cmonLog.errorLog(className,  "printVector", "", "", "Servers list is not provided in json, sending no vectors list");
        logEvent("Major", "Servers is not provided in configuration file, sending no vectors list");
        sendData("Warning: No vectors.\n");
      }
    } catch (Exception e) {
      cmonLog.debugLogStackTrace(className,  "printVector", "", "", "Exception in printing vector ", e);
      logEvent("Major", "Error in sending vector list: "+ e.getMessage());
      closeMonitor();
    }
    closeMonitor();
  }

  /**
   * Runs the monitor from the command line, printing to standard output. isFromMain makes
   * closeMonitor exit the JVM and lets runOnce loop without monParam.
   */
  public static void main(String args[])
  {
    cm_server_health_stats sh = new cm_server_health_stats();
    sh.isFromMain = true;
    sh.os = System.out; //to print on console
    sh.outToClient = new DataOutputStream(sh.os);
    // The return value is ignored. On failure, parseOption has already closed the monitor, which
    // here exits the process.
    sh.parseOption(args);
    //chk for vector
    if(sh.statsType.equalsIgnoreCase(HEALTH_STATS) && sh.printLevel.equalsIgnoreCase("header")){
      sh.printVector();
    }
    else {
      sh.runOnce();
    }
  }
}
