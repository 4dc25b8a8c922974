/*
 * Runs a MongoDB statistics monitor. Command-line options are parsed into a shared
 * MongoDBProperty, an optional JSON monitor configuration is decoded into a MongoDBConfiguration,
 * and MongoDBExecutorFactory picks a MongoDBExecutor by that configuration's type. getDataOnce
 * answers one request, which may be a server-name listing, and returns the text. startMonitor and
 * main instead hand over to runOnce, which loops: connect, execute, send each sample through
 * printData, then sleep for the rest of the interval. confProp, dbConfig and dbExecutor are
 * instance fields that both paths overwrite, so the order of steps matters: parseOption, then the
 * JSON parse, then setTierServerData, then executor initialize, then execution.
 */
package com.dorrerio.monitoring.db.generic.mongodb;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * Builds on cm_generic_monitor. Fields such as interval, cmonLog, outToClient, isFromMain and
 * maxRetryConnection, and helpers such as logEvent, sendData and closeMonitor, are used here
 * without being declared, so they come from that hierarchy.
 */
public class cm_generic_mongodb_monitor extends cm_generic_monitor {

  /**
   * One mutable property holder shared by option parsing, setTierServerData, fetchServerName and
   * the executor's initialize call; fetchServerName overwrites its single host, port and
   * credential values with one entry at a time.
   */
  private MongoDBProperty confProp = null;
  /**
   * Stays null until a JSON monitor configuration parses. getDataOnce resets it on every call.
   * runOnce and printData dereference it without a null test.
   */
  private MongoDBConfiguration dbConfig = null;
  /**
   * Replaced on each getDataOnce or runOnce call; both methods close its client in their finally
   * blocks.
   */
  private MongoDBExecutor dbExecutor = null;
  /**
   * Null when the object is built by the no-argument or the CmonUtils constructor, which is why
   * parseOption, setTierServerData and printData test it before use.
   */
  private MonParameters monParam = null;
  /**
   * Set to true once -X is seen. It also serves as the seen flag for -X and is forwarded to the
   * executor's initialize call. Being a field, it stays true across later parseOption calls.
   */
  private boolean isVecPrefix = false;
  /**
   * Raw argument string that startMonitor takes from the hosting Server or MonitorExecutor before
   * tokenizing it for parseOption.
   */
  private String cmdArguMent = null;

  /**
   * Hosted by a Server: startMonitor later reads both the argument string and the output stream
   * from this server.
   */
  public cm_generic_mongodb_monitor(Server server) {
    className = "cm_generic_mongodb_monitor";
    debugLogfileName = "cm_generic_mongodb_monitor_debug";
    errorLogfileName = "cm_generic_mongodb_monitor_error";

    confProp = new MongoDBProperty();
    this.server = server;
    this.monParam = server.monParameters;
    configureLogsAndParam(monParam);
  }

  /**
   * Hosted by a MonitorExecutor: server stays unset, so startMonitor takes its else branch and
   * reads the arguments from the executor.
   */
  public cm_generic_mongodb_monitor(MonitorExecutor executor) {
    className = "cm_generic_mongodb_monitor";
    debugLogfileName = "cm_generic_mongodb_monitor_debug";
    errorLogfileName = "cm_generic_mongodb_monitor_error";

    confProp = new MongoDBProperty();
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    configureLogsAndParam(monParam);
  }

  /**
   * Used by main. monParam stays null, so a JSON configuration can only arrive through the -Y
   * option.
   */
  public cm_generic_mongodb_monitor() {
    className = "cm_generic_mongodb_monitor";
    debugLogfileName = "cm_generic_mongodb_monitor_debug";
    errorLogfileName = "cm_generic_mongodb_monitor_error";

    confProp = new MongoDBProperty();
    configureLogsAndParam(null);
  }

  //Constructor
  //Parameters: cmonUtilsRef - CmonUtils class reference 
  //						cmonLogRef - CmonLog class reference 
  //						cmonConfigRef - CmonConfig class reference 
  public cm_generic_mongodb_monitor(CmonUtils cmonUtilsRef, CmonLog cmonLogRef, CmonConfig cmonConfigRef) {
    className = "cm_generic_mongodb_monitor";
    debugLogfileName = "cm_generic_mongodb_monitor_debug";
    errorLogfileName = "cm_generic_mongodb_monitor_error";

    // Unlike the other constructors, configureLogsAndParam is not called here. The given
    // utilities, log and config objects are used as they are, and monParam stays null.
    confProp = new MongoDBProperty();
    this.cmonUtils = cmonUtilsRef;
    this.cmonLog = cmonLogRef;
    this.cmonConfig = cmonConfigRef;
  }

  //Check for some arguments to fetch servername 
  //Return: true or false based on condition   
  private boolean parseOptionForSN() {
    String methodName = "parseOptionForSN";

    try {
      // The five connection values are split only when every one of them is non-empty. Otherwise
      // the arrays keep whatever they held before, and the method still returns true.
      String serverNameSep = confProp.getSeperator();
      if (confProp.getHost() != null && confProp.getHost().length() > 0 && confProp.getPort() != null && confProp.getPort().length() > 0 && confProp.getUserName() != null && confProp.getUserName().length() > 0 &&
              confProp.getPassword() != null && confProp.getPassword().length() > 0 && confProp.getAuthDatabase() != null && confProp.getAuthDatabase().length() > 0) {

        // String.split treats the separator as a regular expression. Example: with separator ','
        // and host 'a,b' and port '1,2', hostArr becomes [a, b] and portArr [1, 2];
        // fetchServerName then pairs the entries by index.
        confProp.setHostArr(confProp.getHost().split(serverNameSep));
        confProp.setPortArr(confProp.getPort().split(serverNameSep));
        confProp.setUserNameArr(confProp.getUserName().split(serverNameSep));
        confProp.setPasswordArr(confProp.getPassword().split(serverNameSep));
        confProp.setAuthDatabaseArr(confProp.getAuthDatabase().split(serverNameSep));
      }
      return true;
    } catch (Exception e) {
      cmonLog.errorLog(className, methodName, "", "", "Error in parsing arguments for servername - " + e);
      return false;
    }
  }

  //fetch server names
  //Return: return string buffer containing name of servers 
  private String fetchServerName() {
    String methodName = "fetchServerName";

    // Builds one comma-joined pair per configured server, separated by the configured separator
    // and ending with a newline.
    StringBuffer strBuffToAppend = new StringBuffer();
    String serverNameSep;
    String serverNames[];

    try {
      // The boolean result is ignored. If splitting fails, the arrays stay as they were, and the
      // null check below then skips the server.
      parseOptionForSN();  // Parse the arguments

      serverNameSep = confProp.getSeperator();

      // The number of server names, not of hosts, drives the loop. A host array shorter than the
      // server list makes indexing throw, and the catch then returns whatever was built so far.
      serverNames = confProp.getServer().split(serverNameSep); // Put the server names into temp array

      // Traversing 
      for (int tempCount = 0; tempCount < serverNames.length; tempCount++) {
        // Case for instance
        if (confProp.getMonitorConfigRequest() != null && confProp.getMonitorConfigRequest().length() > 0) {
          String[] hostArr = null;
          String[] portArr = null;
          String[] userNameArr = null;
          String[] passwordArr = null;
          String[] authDBArr = null;

          // When any array is still null because parseOptionForSN skipped the split, nothing at
          // all is appended for this server.
          if (confProp.getHostArr() != null && confProp.getPortArr() != null && confProp.getUserNameArr() != null && confProp.getPasswordArr() != null &&
                  confProp.getAuthDatabaseArr() != null) {

            if (confProp.getHostArr().length == confProp.getPortArr().length && confProp.getHostArr().length == confProp.getUserNameArr().length &&
                    confProp.getHostArr().length == confProp.getPasswordArr().length && confProp.getHostArr().length == confProp.getAuthDatabaseArr().length) {

              hostArr = confProp.getHostArr();
              portArr = confProp.getPortArr();
              userNameArr = confProp.getUserNameArr();
              passwordArr = confProp.getPasswordArr();
              authDBArr = confProp.getAuthDatabaseArr();

              // Overwrites the single-value fields with this index's entries, so execution targets
              // that host. After the first pass getHost holds one host, not the joined list; the
              // arrays were split once before the loop and are unaffected.
              confProp.setHost(hostArr[tempCount]);
              confProp.setPort(portArr[tempCount]);
              confProp.setUserName(userNameArr[tempCount]);
              confProp.setPassword(passwordArr[tempCount]);
              confProp.setAuthDatabase(authDBArr[tempCount]);
              
              // Closes any client left from the previous host before executing against the next
              // one.
              dbExecutor.closeMongoClient();
              
              //fetching the data for getServerName
              if (dbExecutor.setAndExecuteCmd()) {
                // Each result in the executor's map is appended with a trailing separator, in
                // HashMap iteration order. An empty map or a failed execution yields the
                // placeholder NaN,NaN, so the server still produces an entry.
                if (dbExecutor.getCurrVecMap().size() > 0) {
                  Iterator itr;
                  HashMap currVecMap = dbExecutor.getCurrVecMap();
                  itr = (Iterator) currVecMap.keySet().iterator();
                  String vecName;
                  MongoDBDataModel mongodbDataModelObj;

                  while (itr.hasNext()) {
                    vecName = (String) itr.next();
                    mongodbDataModelObj = (MongoDBDataModel) currVecMap.get(vecName);
                    strBuffToAppend = strBuffToAppend.append(mongodbDataModelObj.printResult() + serverNameSep);
                  }
                } else {
                  strBuffToAppend = strBuffToAppend.append("NaN," + "NaN").append(serverNameSep);
                }
              } else {
                strBuffToAppend = strBuffToAppend.append("NaN," + "NaN").append(serverNameSep);
              }
            } else {
              // Arrays of different lengths cannot be paired by index, so the mismatch is logged
              // and a NaN,NaN entry stands in for this server.
              cmonLog.errorLog(className, methodName, "", "", "All data array are not of same size. Host - " + confProp.getHost() +
                      ", Port - " + confProp.getPort() + ", Username - " + confProp.getUserName());
              strBuffToAppend = strBuffToAppend.append("NaN," + "NaN").append(serverNameSep);
            }
          }
        } else {
          // Check for the variable in server name
          if (serverNames[tempCount].indexOf("${SERVER}") > -1) {
            strBuffToAppend = strBuffToAppend.append("NaN," + "NaN").append(serverNameSep);
          } else {
            strBuffToAppend = strBuffToAppend.append(serverNames[tempCount] + "," + serverNames[tempCount]).append(serverNameSep);
          }
        }
      }
      // Drops the trailing separator and adds a newline, so 'db1,db1,db2,db2,' becomes
      // 'db1,db1,db2,db2\n'. If nothing was appended, lastIndexOf returns -1, substring throws,
      // and the catch returns the error string.
      strBuffToAppend = new StringBuffer(strBuffToAppend.toString().substring(0, strBuffToAppend.toString().lastIndexOf(serverNameSep)) + "\n");
    } catch (Exception e) {
      cmonLog.errorLog(className, methodName, "", "", "Error in getting servername - " + e);
      // Partial output collected before the failure is preferred over the error string; in that
      // case the trailing separator is not trimmed.
      if (strBuffToAppend != null && strBuffToAppend.length() > 0) {
        return strBuffToAppend.toString();
      }
      return "Error: Command execution error" + "\n";
    }
    return strBuffToAppend.toString();
  }  
  
  //Collects the data once for the given arguments
  //Parameters: argument - String contains arguement
  //Return: Returns the status string containing details about data collected
  public String getDataOnce(String argument) {
    String methodName = "getDataOnce";
    cmonLog.debugLogAlways(className, methodName, "", "", "Method Called. Argument - " + argument);

    StringBuffer buffer = new StringBuffer();
    String[] arguments = null;
    Iterator itr;

    try {
      //Populate the array
      arguments = cmonUtils.convertStringTOStringArray(argument);

      // Parse option and fill the service provider class
      if (parseOption(arguments)) {
        // Cleared so a configuration from an earlier call cannot carry into this one. It is set
        // again only when a JSON request is present.
        dbConfig = null;

        // Handling the instance Name Request
        if (confProp.getMonitorConfigRequest() != null && confProp.getMonitorConfigRequest().length() > 0) {
          // Persing configuration
          MongoDBJsonParser dbJsonParser = new MongoDBJsonParser(confProp.getMonitorConfigRequest(), cmonLog);
          dbConfig = dbJsonParser.monConfigJsonParser();
        } // Case for serverNames
        else if (confProp.getStatsType().equalsIgnoreCase("ServerName")) {
        } // error
        else {
          return "Error: Command execution error" + "\n";
        }

        // Creating the object for mongoDB Executor factory based on type 
        if (dbConfig != null) {
          // The factory picks the executor class from the configuration's type. The server-name
          // path has no configuration and passes an empty type.
          dbExecutor = new MongoDBExecutorFactory().getExecutor(dbConfig.getType());
        } else {
          dbExecutor = new MongoDBExecutorFactory().getExecutor("");
        }

        if (dbExecutor == null) {
          cmonLog.errorLog(className, methodName, "", "", "No Object is created in MongoDBExecutorFactory");
          closeMonitor((byte) 0);
          return "Error: Command execution error" + "\n";
        } else {
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLogAlways(className, methodName, "", "", "Object of [" + dbExecutor.getClass() + "] is created in MongoDBExecutorFactory");
          }
        }

        // The vector separator is fixed at '>' here, whereas a hosted runOnce takes it from the
        // monitor parameters.
        dbExecutor.initialize(cmonLog, confProp, dbConfig, ">", cmonUtils, isVecPrefix);
        // Runs after initialize, so tier and server values resolved here are written into the same
        // confProp object that was handed to the executor.
        setTierServerData();

        // Handling the getServerName call
        if (confProp.getStatsType().equalsIgnoreCase("ServerName")) {
          // Server names are fetched with query index 0 and returned directly. The finally block
          // still clears the map and closes the client.
          dbExecutor.setQueryExecuteIndex(0);
          return fetchServerName();
        }

        //fetching the data
        if (dbExecutor.setAndExecuteCmd()) {
          HashMap currVecMap = dbExecutor.getCurrVecMap();
          itr = (Iterator) currVecMap.keySet().iterator();

          String vecName;
          MongoDBDataModel mongodbDataModelObj;

          while (itr.hasNext()) {
            vecName = (String) itr.next();
            mongodbDataModelObj = (MongoDBDataModel) currVecMap.get(vecName);

            // With a single-space data separator each line is 'vector|values', otherwise only the
            // values. Example: vector 'v1' with result '1 2' gives 'v1|1 2\n'.
            if (dbConfig.getDataSeperator().equals(" ")) {
              buffer.append(vecName).append("|").append(mongodbDataModelObj.printResult()).append("\n");
            } else {
              buffer.append(mongodbDataModelObj.printResult()).append("\n");
            }
          }
          if (cmonLog.debugLevel >= CmonLog.DEBUG) {
            cmonLog.debugLogAlways(className, methodName, "", "", "Sending data - " + buffer.toString());
          }
        } else {
          cmonLog.errorLog(className, methodName, "", "", "Error in executing query or getting result.");
          return "Error: Command execution error" + "\n";
        }
      } else {
        cmonLog.errorLog(className, methodName, "", "", "Error in parsing monitor arguments");
        return "Error: Command execution error" + "\n";
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception - ", e);
      return "Error: Command execution error" + "\n";
    } finally {
      // Runs on every return above, including the early error returns, and clears and closes
      // whichever executor the field holds. That may be one left from an earlier call when this
      // call failed before creating its own.
      if (dbExecutor != null) {
        dbExecutor.clearCurVecMap();
        dbExecutor.closeMongoClient();
      }
    }
    return buffer.toString();
  }

  //Run the monitor by start listing the execution
  @Override
  public void startMonitor() {
    String methodName = "startMonitor";

    try {
      // Marks the monitor as hosted, so runOnce initializes the executor with the monitor
      // parameters' vector separator.
      isFromMain = false;
      cmonLog.debugLogAlways(className, methodName, "", "", "Method Called.");
      if (server != null) {
        cmonLog.debugLogAlways(className, methodName, "", "", "Method called args from Server.java =" + server.monParameters.cmdArgs);
        // Only the Server path assigns the output stream here; the MonitorExecutor path does not
        // set outToClient in this method.
        this.outToClient = server.outTOClient;
        cmdArguMent = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLogAlways(className, methodName, "", "", "Method called from MonitorExecutor = " + executor.getMonParameters().cmdArgs);
        cmdArguMent = executor.getMonParameters().cmdArgs;
      }

      // Check option if available call run once otherwise print usage
      if (this.parseOption(cmonUtils.convertStringTOStringArray(cmdArguMent))) {
        if (confProp.getMonitorConfigRequest() != null && confProp.getMonitorConfigRequest().length() > 0) {
          // Persing configuration
          MongoDBJsonParser dbJsonParser = new MongoDBJsonParser(confProp.getMonitorConfigRequest(), cmonLog);
          dbConfig = dbJsonParser.monConfigJsonParser();
        }
        // Cleared once dbConfig has been built, so code later on this path sees no pending
        // request.
        confProp.setMonitorConfigRequest(null);

        if (dbConfig != null) {
          // The interval may have been changed by -i during parsing. It is copied in milliseconds
          // and in whole seconds; the cast truncates, so 10500 ms gives 10.
          confProp.setInterval(interval);
          confProp.setIntervalInSec((int) (interval / 1000));

          //Set tier server
          setTierServerData();

          //Calling the all necassary procedures 
          runOnce();
        } else {
          cmonLog.errorLog(className, methodName, "", "", "Unable to parse configuration json - " + confProp.getMonitorConfigRequest());
          logEvent("Critical", "Error in parsing monitor configuration");
          closeMonitor((byte)0);
        }
      } else {
        logEvent("Critical", "Error in parsing monitor arguments [ " + cmdArguMent + " ]");
        // A failed parse is reported with the raw argument string and closes the monitor with
        // status 0.
        closeMonitor((byte)0);
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Caught exception in start monitor", e);
      closeMonitor((byte)0);
    }
  }

  /** Set the tier, server and tierServer based on vector hierarchy
   */
  private void setTierServerData() {
    String methodName = "setTierServerData";
    // Defaults to '>' when there are no monitor parameters, as in main or the CmonUtils
    // constructor.
    String monVectorSeperator = ">";

    try {
      if (monParam != null) {
        monVectorSeperator = monParam.getMonVectorSeperator();
      }

      // Without a vector hierarchy, tierServer is set only when neither tier nor server is still
      // the literal placeholder. Example: tier T1, server S1 and '>' give 'T1>S1>'.
      if (vecHierarchy == null) {
        if (!confProp.getTier().equalsIgnoreCase("${TIER}") && !confProp.getServer().equalsIgnoreCase("${SERVER}")) {
          confProp.setTierServer(confProp.getTier() + monVectorSeperator + confProp.getServer() + monVectorSeperator);
        }
        return;
      }

      if (confProp.getTier() != null && confProp.getTier().length() > 0) {
        if (confProp.getTier().equalsIgnoreCase("${TIER}")) {
          // A placeholder tier takes the first hierarchy element, but only when the hierarchy has
          // at least two elements. Example: 'T1>S1>x' split on '>' gives tier T1 and, below,
          // server S1. The separator is used as a regular expression.
          String vecHierarchyArr[] = vecHierarchy.split(monVectorSeperator);
          if (vecHierarchyArr.length >= 2) {
            confProp.setTier(vecHierarchyArr[0]);
          }
        }
        // Restarts tierServer from the tier; the server block below appends to it, giving
        // 'tier>server>'.
        confProp.setTierServer(confProp.getTier() + monVectorSeperator);
      }

      if (confProp.getServer() != null && confProp.getServer().length() > 0) {
        if (confProp.getServer().equalsIgnoreCase("${SERVER}")) {
          String vecHierarchyArr[] = vecHierarchy.split(monVectorSeperator);
          if (vecHierarchyArr.length >= 2) {
            confProp.setServer(vecHierarchyArr[1]);
          }
        }
        //Setting tier server
        confProp.setTierServer(confProp.getTierServer() + confProp.getServer() + monVectorSeperator);
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLogAlways(className, methodName, "", "", "Tier-Server - " + confProp.getTierServer());
        }
      }
    } catch (Exception e) {
      // Errors are only logged, so confProp keeps whatever was resolved before the failure.
      cmonLog.errorLog(className, methodName, "", "", "Error in setting tier and server name - " + e);
    }
  }

  //Parse the option pass by user
  //Parameters: args - String Array contains arguments
  //Return: true or false based upon condition
  @Override
  public boolean parseOption(String[] args) {
    String methodName = "parseOption";
    cmonLog.debugLogAlways(className, methodName, "", "", "Method Called. Arugument List size - " + args.length);

    int i = 0;

    try {
      // Take the monitor configuration from the monitor parameters, if any
      if (monParam != null) {
        // JSON configuration from the monitor parameters is taken first. A -Y option processed
        // later in the loop overwrites it.
        confProp.setMonitorConfigRequest(monParam.getMonConfig());
        monParam.clearMonConfig();
      }

      // set the default interval
      confProp.setInterval(interval);

      Getopt g = null;
      int c;

      // Each flag records whether its option has appeared and is passed to getAndCheckOptArg
      // together with the option character and the parser.
      boolean hostSeen = false;
      boolean portSeen = false;
      boolean intervalSeen = false;
      boolean UserSeen = false;
      boolean passwordSeen = false;
      boolean retrySeen = false;
      boolean authDBSeen = false;
      boolean debugLevelSeen = false;
      boolean tierSeen = false;
      boolean serverSeen = false;
      boolean vecPersistCountSeen = false;
      boolean seperatorSeen = false;
      boolean monConfigSeen = false;
      boolean delaySeen = false;
      boolean logErrDumpSeen = false;
      boolean logFileSizeSeen = false;
      boolean queryFilterSeen = false;
      boolean DBsNameSeen = false;
      boolean keystoreFileSeen = false;
      boolean statsSeen = false;
      boolean connModeSeen = false;

      // The array has 28 slots, and 28 long options are filled below, each mapped to the same
      // character as its short form.
      LongOpt[] longopts = new LongOpt[28];
      i = 0;
      longopts[i++] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[i++] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[i++] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[i++] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[i++] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longopts[i++] = new LongOpt("dbName", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longopts[i++] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[i++] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longopts[i++] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'Y');
      longopts[i++] = new LongOpt("isDataEncrypt", LongOpt.NO_ARGUMENT, null, 'E');
      longopts[i++] = new LongOpt("isVecDelete", LongOpt.NO_ARGUMENT, null, 'V');
      longopts[i++] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[i++] = new LongOpt("sep", LongOpt.REQUIRED_ARGUMENT, null, 'y');
      longopts[i++] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[i++] = new LongOpt("tier", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[i++] = new LongOpt("server", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[i++] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[i++] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'l');
      longopts[i++] = new LongOpt("isRefresh", LongOpt.NO_ARGUMENT, null, 'R');
      longopts[i++] = new LongOpt("logsFileSize", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[i++] = new LongOpt("logsErrDumpTime", LongOpt.REQUIRED_ARGUMENT, null, 'Z');
      longopts[i++] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[i++] = new LongOpt("queryFilterIdx", LongOpt.REQUIRED_ARGUMENT, null, 'I');
      longopts[i++] = new LongOpt("dbsName", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longopts[i++] = new LongOpt("keystoreFile", LongOpt.REQUIRED_ARGUMENT, null, 'F');
      longopts[i++] = new LongOpt("isSingleNode", LongOpt.NO_ARGUMENT, null, 'n');
      longopts[i++] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longopts[i++] = new LongOpt("connMode", LongOpt.REQUIRED_ARGUMENT, null, 'M');
      
      // In the short-option string a letter followed by ':' takes a value, and the trailing
      // letters e, n, E, V, D and R are plain flags. 'q' is accepted but has no case below, so it
      // falls to default.
      g = new Getopt(className, args, "h:p:U:P:a:X:C:Y:T:q:y:r:t:s:l:Z:f:i:I:M:d:F:S:enEVDR", longopts);
      // Getopt prints no messages of its own; unknown options come back as '?' and are handled in
      // the switch.
      g.setOpterr(false); // We'll do our own error handling

      //Running a loop until getopt/getcmdargs returns -1 for no more arguments
      while ((c = g.getopt()) != -1) {
        switch (c) {
          case 'h':
            confProp.setHost(getAndCheckOptArg(hostSeen, c, g));
            cmonLog.debugLogAlways(className, methodName, "", "", "Database host - " + confProp.getHost());
            hostSeen = true;
            break;

          case 'p':
            confProp.setPort(getAndCheckOptArg(portSeen, c, g));
            cmonLog.debugLogAlways(className, methodName, "", "", "Database port - " + confProp.getPort());
            portSeen = true;
            break;

          case 'U':
            confProp.setUserName(getAndCheckOptArg(UserSeen, c, g));
            cmonLog.debugLogAlways(className, methodName, "", "", "Database username - " + confProp.getUserName());
            UserSeen = true;
            break;

          case 'P':
            confProp.setPassword(getAndCheckOptArg(passwordSeen, c, g));
            // The password itself is never logged, only a mask, and only through debugLog rather
            // than debugLogAlways.
            cmonLog.debugLog(className, methodName, "", "", "Database user password - ******");
            passwordSeen = true;
            break;

          case 'e':
            confProp.setPasswordEncrypted(true);
            cmonLog.debugLogAlways(className, methodName, "", "", "Password is encrypted - " + confProp.isPasswordEncrypted());
            break;

          case 'a':
            confProp.setAuthDatabase(getAndCheckOptArg(authDBSeen, c, g));
            cmonLog.debugLogAlways(className, methodName, "", "", "Auth Database name - " + confProp.getAuthDatabase());
            authDBSeen = true;
            break;

          case 'X':
            vectorPrefix = getAndCheckOptArg(isVecPrefix, c, g);
            confProp.setVectorPrefix(vectorPrefix);
            cmonLog.debugLogAlways(className, methodName, "", "", "Vector Prefix - " + vectorPrefix);
            isVecPrefix = true;
            break;

          case 'C':
            String vecPersistCount = getAndCheckOptArg(vecPersistCountSeen, c, g);

            // Non-positive counts leave the inherited maxVecPersistCount unchanged. A non-numeric
            // value throws, and the outer catch then makes parseOption return false.
            int count = Integer.parseInt(vecPersistCount);
            if (count > 0) {
              maxVecPersistCount = count;
            }
            cmonLog.debugLogAlways(className, methodName, "", "", "Max Vector Persists Count - " + maxVecPersistCount);
            vecPersistCountSeen = true;
            break;

          case 'Y':
            // The value is percent-decoded as UTF-8, so '%7B' becomes '{' and '+' becomes a space,
            // before it is stored as the JSON request.
            confProp.setMonitorConfigRequest(URLDecoder.decode(getAndCheckOptArg(monConfigSeen, c, g), "UTF-8"));
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLogAlways(className, methodName, "", "", "Setting monitor statstype json request - " + confProp.getMonitorConfigRequest());
            }

            monConfigSeen = true;
            break;

          case 'E':
            confProp.setDataEncrypted(true);
            cmonLog.debugLogAlways(className, methodName, "", "", "Encode Data Status = " + confProp.isDataEncrypted());
            break;

          case 'V':
            confProp.setDisableDeleteVector(true);
            cmonLog.debugLogAlways(className, methodName, "", "", "Setting disable delete vector.");
            break;

          case 'T':
            String delayTime = getAndCheckOptArg(delaySeen, c, g);
            cmonLog.debugLogAlways(className, methodName, "", "", "Setting the delay interval (Second)  = " + delayTime);

            try {
              // Seconds are converted to milliseconds, so '5' becomes 5000. A non-numeric value
              // sets the delay to 0 and parsing continues.
              confProp.setDelayInterval(Long.parseLong(delayTime) * 1000);
            } catch (Exception e) {
              confProp.setDelayInterval(0);
              cmonLog.errorLog(className, methodName, "", "", "Previous Interval set by default as: - " + confProp.getDelayInterval());
            }

            delaySeen = true;
            break;

          case 'y':
            confProp.setSeperator(getAndCheckOptArg(seperatorSeen, c, g));
            cmonLog.debugLogAlways(className, methodName, "", "", "Seperator - " + confProp.getSeperator());
            seperatorSeen = true;
            break;

          case 'r':
            // A non-numeric retry count throws out of the loop, and parseOption returns false.
            maxRetryConnection = Integer.parseInt(getAndCheckOptArg(retrySeen, c, g));
            cmonLog.debugLogAlways(className, methodName, "", "", "Retry Count - " + maxRetryConnection);
            retrySeen = true;
            break;

          case 't':
            confProp.setTier(getAndCheckOptArg(tierSeen, c, g));
            cmonLog.debugLogAlways(className, methodName, "", "", "Tier - " + confProp.getTier());
            tierSeen = true;
            break;

          case 's':
            confProp.setServer(getAndCheckOptArg(serverSeen, c, g));
            cmonLog.debugLogAlways(className, methodName, "", "", "Server - " + confProp.getServer());
            serverSeen = true;
            break;

          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, methodName, "", "", "Setting the debug on");
            break;

          case 'l':
            // The value is parsed as an int and then as a byte, so anything outside -128 to 127
            // throws and parseOption returns false.
            int debugLog = Integer.parseInt(getAndCheckOptArg(debugLevelSeen, c, g));
            cmonLog.setDebugLevel(Byte.parseByte(String.valueOf(debugLog)));
            cmonLog.debugLogAlways(className, methodName, "", "", "Debug Level - " + cmonLog.debugLevel);
            debugLevelSeen = true;
            break;

          case 'R':
            confProp.setDbConnEverySample(true);
            cmonLog.debugLogAlways(className, methodName, "", "", "Enable connection to db in every sample");
            break;

          case 'f':
            cmonConfig.setLogFileSize(getAndCheckOptArg(logFileSizeSeen, c, g));
            cmonLog.debugLogAlways(className, methodName, "", "", "log file size is  = " + cmonConfig.getLogFileSize());
            logFileSizeSeen = true;

            break;

          case 'Z':
            try {
              // An invalid dump time is logged with its stack trace and ignored; parsing
              // continues.
              cmonLog.setErrorDumpTime(Long.parseLong(getAndCheckOptArg(logErrDumpSeen, c, g)));
              cmonLog.debugLogAlways(className, methodName, "", "", "error timer in minute is = " + cmonLog.getErrorDumpTime());
            } catch (Exception e) {
              cmonLog.stackTraceLog(className, methodName, "", "", "Invalid error time passed.", e);
            }

            logErrDumpSeen = true;
            break;

          case 'i':
            String intervalTime = getAndCheckOptArg(intervalSeen, c, g);
            cmonLog.debugLogAlways(className, methodName, "", "", "Interval given - " + intervalTime);

            // The validated value replaces the inherited interval field, which runOnce also sleeps
            // by. The seconds copy truncates, so 60000 gives 60.
            interval = cmonUtils.ValidateInterval(intervalTime);
            confProp.setInterval(interval);
            confProp.setIntervalInSec((int) (interval / 1000));
            cmonLog.debugLogAlways(className, methodName, "", "", "Interval after validating - " + interval);

            intervalSeen = true;
            break;

          case 'I':
            try {
              // A non-numeric index is logged, and the previous filter index is kept.
              int queryFltIdx = Integer.parseInt(getAndCheckOptArg(queryFilterSeen, c, g));
              confProp.setQueryFilterIdx(queryFltIdx);
              cmonLog.debugLogAlways(className, methodName, "", "", "Query Filter Index  = " + confProp.getQueryFilterIdx());
            } catch (Exception e) {
              cmonLog.debugLogAlways(className, methodName, "", "", "Error in fetching Query Filter Index so, setting value = " + confProp.getQueryFilterIdx());
            }

            logFileSizeSeen = true;
            break;

          case 'd':
            String dbNames = getAndCheckOptArg(DBsNameSeen, c, g);
            // The list is comma-separated, and each name is passed to setDatabaseArr in its own
            // call, so 'admin,local' makes two calls.
            String dbNameArr[] = dbNames.split(",");

            for (int tempCount = 0; tempCount < dbNameArr.length; tempCount++) {
              confProp.setDatabaseArr(dbNameArr[tempCount]);
            }

            DBsNameSeen = true;
            cmonLog.debugLogAlways(className, methodName, "", "", "Setting mongodb database name array = " + confProp.getDatabaseArr());
            break;
            
          case 'F':
            String pemFilePath = getAndCheckOptArg(keystoreFileSeen, c, g);
            confProp.setPemFilePath(pemFilePath);
            keystoreFileSeen = true;
            cmonLog.debugLogAlways(className, methodName, "", "", "Setting the mongo db pem file path = " + confProp.getPemFilePath());
            break;

          case 'n':
            confProp.setSingleNode(true);
            cmonLog.debugLogAlways(className, methodName, "", "", "Setting the mongo db replica singleNode = " + confProp.isSingleNode());
            break;         
            
          case 'S':
            String statsType = getAndCheckOptArg(statsSeen, c, g);
            confProp.setStatsType(statsType);
            cmonLog.debugLogAlways(className, methodName, "", "", "Statstype - " + confProp.getStatsType());
            statsSeen = true;
            break;
            
          case 'M':
            String connType = getAndCheckOptArg(connModeSeen, c, g);
            // The value is only logged; nothing is stored in confProp.
            cmonLog.debugLogAlways(className, methodName, "", "", "All DB or specific DB" + connType);
            break;
            
          case '?':
            // Unknown options are logged and skipped rather than failing the whole parse.
            cmonLog.debugLogAlways(className, methodName, "", "", "Ignoring Invalid option - " + (char) g.getOptopt());
            break;

          default:
            break;
        }
      }

      // A missing host or port calls usage, which logs the problem and calls closeMonitor with
      // status 0.
      if (!hostSeen) {
        usage("Mandatory option [-h/--host] is required.");
      }
      if (!portSeen) {
        usage("Mandatory option [-p/--port] is required.");
      }
      
      //Validating the pem file when ssl connection is used
      if(keystoreFileSeen == true) {
        cmonLog.debugLogAlways(className, methodName, "", "", "Mongodb monitor is using ssl connection.");
        confProp.setSSLEnabled(true);

        String keyStoreFile = confProp.getPemFilePath();
        if (keyStoreFile == null) {
          cmonLog.errorLog(className, methodName, "", "", "Pem file name is null. Hence closing the monitor");
          logEvent("Critical", "Pem file path is null. Hence closing monitor.");
          closeMonitor((byte)0);
        }
        File file = new File(keyStoreFile);
        if (!file.exists()) {
          cmonLog.errorLog(className, methodName, "", "", "File " + keyStoreFile + " doesn't not exist, hence closing monitor.");
          logEvent("Critical", "File " + keyStoreFile + " doesn't not exist, hence closing monitor.");
          closeMonitor((byte)0);
        }
        if (file.isDirectory()) {
          cmonLog.errorLog(className, methodName, "", "", "File " + keyStoreFile + " is a directory, hence closing monitor.");
          logEvent("Critical", "File " + keyStoreFile + " is a directory, hence closing monitor.");
          closeMonitor((byte)0);
        }
      }
      
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception in parsing monitor user arguments - ", e);
      return false;
    }
    return true;
  }

  //Used to print how to use this monitor.
  //Parameters: messegae - String contains message
  @Override
  public void usage(String message) {
    // Logs the given reason and then the option summary as critical events, and closes the monitor
    // with status 0.
    logEvent("Critical", message);
    logEvent("Critical", "Usage - java " + className + " -h [--host] -p [--port] -U [--user] -P [--pwd] -e [--isEncryptPwd]"
            + " -d [--dbName] -X [--vecPrefix] -C [--vecPersistCount] -Y [--monConfig] -E [--isDataEncrypt] -V [--isVecDelete] -T [--delayTime] -y [--sep] -r [--maxRetryCount]"
            + " -t [--tier] -s [--server] -D [--isDebug] -l [--debugLevel]"
            + " -R [--isRefresh] -Z [--logsFileSize] -f [--logsErrDumpTime] -i [--interval] -I [--queryFilterIdx]");

    closeMonitor((byte)0);
  }

  //This call the function for creating connection and on the basis of connection its performs the other task like collection data
  @Override
  public void runOnce() {
    String methodName = "runOnce";
    cmonLog.debugLogAlways(className, methodName, "", "", "Method Called.");

    long timeTaken = 0;
    long startTime = 0;

    try {
      // Creating the object for mongoDB Executor factory based on type 
      dbExecutor = new MongoDBExecutorFactory().getExecutor(dbConfig.getType());

      if (dbExecutor == null) {
        cmonLog.errorLog(className, methodName, "", "", "No Object is created in MongoDBExecutorFactory");
        closeMonitor((byte)0);
      } else {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLogAlways(className, methodName, "", "", "Object of [" + dbExecutor.getClass() + "] is created in MongoDBExecutorFactory");
        }
      }

      // Hosted runs use the monitor parameters' vector separator. Main has no monitor parameters
      // and uses '>'.
      if (!this.isFromMain) {
        dbExecutor.initialize(cmonLog, confProp, dbConfig, monParam.getMonVectorSeperator(), cmonUtils, isVecPrefix);
      } else {
        dbExecutor.initialize(cmonLog, confProp, dbConfig, ">", cmonUtils, isVecPrefix);
      }

      while (true) {
        // If test is over the break to close monitor
        if (isTestOver()) {
          cmonLog.debugLogAlways(className, methodName, "", "", "Test is over = " + strTestRun);
          dbExecutor.closeMongoClient();
          logEvent("Critical", "Error: Test is over = " + strTestRun);
          dbExecutor.closeMongoClient();
          closeMonitor((byte)0);
          break;
        }

        // Mark the start of sample
        startTime = System.currentTimeMillis();

        // Creating the connection...If not able then retry.............
        if (!dbExecutor.createConnection()) {
          if (currRetry == maxRetryConnection) {
            cmonLog.errorLog(className, methodName, "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
            logEvent("Critical", "Error: Maximun retry count reached = " + maxRetryConnection);
            dbExecutor.closeMongoClient();
            closeMonitor((byte)1);
          } else {
            cmonLog.debugLogAlways(className, methodName, "", "", "Current retry count - " + currRetry + ", Max Retry Count - " + maxRetryConnection);

            // Increment the retry count
            currRetry++;
          }
        } else {
          // Monitor parameters are absent when running from main
          confProp.setTsSinceEpochTime((startTime / 1000) - (monParam != null ? monParam.getCav_epoch_diff() : 0));

          if (dbExecutor.setAndExecuteCmd()) {
            // Handling the print data
            printData();

            //Clearing the result map
            dbExecutor.clearCurVecMap();
          } else {
            // When execution fails but sequence IDs exist, delete-vector or NaN lines are still
            // computed and sent. This happens only in space-separated mode and only when vector
            // deletion has not been disabled by -V.
            if (!confProp.isDisableDeleteVector() && dbConfig.getDataSeperator().equals(" ") && dbExecutor.getSeqIDMap().size() > 0){
              ArrayList vecDelStr = getDeleteVectorsFromSample(dbExecutor.getSeqIDMap(), dbExecutor.getCurrVecMap().keySet(), dbConfig.getNanValueCount());

              if (vecDelStr != null) {
                cmonLog.debugLogAlways(className, methodName, "", "", "Sending either Delete Vector Message or nan = " + vecDelStr);

                // A failed send logs a critical event and closes the monitor with status 0.
                if (!sendData(vecDelStr)) {
                  logEvent("Critical", "Error: Unable to send data to NS/NDE.");
                  closeMonitor((byte)0);
                }
              }
            }
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLogAlways(className, methodName, "", "", "No data fetched.");
            }
          }
        }
        
        //Close the connection so that a new one is created in every sample
        if (confProp.isDbConnEverySample() == true) {
          dbExecutor.closeMongoClient();
        }

        // To calculate next sleep
        timeTaken = System.currentTimeMillis() - startTime;
        long sleepInterval = interval;

        if (timeTaken > 0) {
          sleepInterval = interval - timeTaken;

          if (sleepInterval < 1) {
            confProp.setQueryDelayInMS(timeTaken - interval);
            cmonLog.debugLogAlways(className, methodName, "", "", "Time Taken in processing sample = " + timeTaken + " is more then or equal inteval, so monitor continue to next sample.");
            continue;
          }
        }

        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLogAlways(className, methodName, "", "", "Time Taken in processing sample = " + timeTaken + ", sleep interval = " + sleepInterval);
        }
        Thread.sleep(sleepInterval);
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception in running monitor - ", e);
      // Any exception, including InterruptedException from the sleep, closes the monitor with
      // status 1. The finally block still closes the client.
      closeMonitor((byte)1);
    } finally {
      if (dbExecutor != null) {
        dbExecutor.closeMongoClient();
      }
    }
  }

  //Print the data in proper order depending on flag set and check for Delete vector also
  private void printData() {
    String methodName = "printData";
    String data = null;

    try {
      HashMap currVecMap = dbExecutor.getCurrVecMap();
      HashMap seqIDMap = dbExecutor.getSeqIDMap();
      
      // An empty or missing result map sends nothing, not even the sample markers.
      if (currVecMap == null || currVecMap.size() <= 0) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLogAlways(className, methodName, "", "", "No data fecthed");
        }

        return;
      }

      // The SAMPLE_BEGIN and SAMPLE_END markers wrap the data only when the monitor parameters ask
      // for more than one sample.
      if (monParam != null && monParam.getNumSamples() > 1) {
        sendData("SAMPLE_BEGIN\n");
      }

      long seqIdlong;
      MongoDBDataModel mongodbDataModelObj;

      // In space-separated mode, output follows the sequence-ID map and each line is
      // 'seqId:vector|values'. Example: seqId 3, vector 'db>v1' and values '5 6' give '3:db>v1|5
      // 6'. Vectors with no sequence ID or no current data are skipped.
      if (dbConfig.getDataSeperator().equals(" ")) {
        for (String key : (Set<String>) seqIDMap.keySet()) {
          if (seqIDMap.get(key) != null) {
            seqIdlong = (Long) seqIDMap.get(key);
            if (currVecMap.get(key) != null) {
              mongodbDataModelObj = (MongoDBDataModel) currVecMap.get(key);

              //Appending the sequence number and the vector name
              data = seqIdlong + ":" + key + "|" + mongodbDataModelObj.printResult();
              data += "\n";
              sendData(data);

            }
          }
        }
      } else {
        // In any other mode only the values are sent, one line per vector in map order, and the
        // results of sendData are not checked.
        for (String key : (Set<String>) currVecMap.keySet()) {

          mongodbDataModelObj = (MongoDBDataModel) currVecMap.get(key);
          data = mongodbDataModelObj.printResult();

          data += "\n";
          sendData(data);
        }
      }

      //Checking for delete vector
      if (confProp.isDisableDeleteVector()==false && dbConfig.getDataSeperator().equals(" ")) {
        // Vectors with sequence IDs but absent from this sample's keys are turned into delete or
        // NaN lines, given the configured NaN count.
        ArrayList vecDelStr = getDeleteVectorsFromSample(seqIDMap, currVecMap.keySet(), dbConfig.getNanValueCount());
        if (vecDelStr != null) {
          cmonLog.debugLogAlways(className, methodName, "", "", "Sending Delete Vector Message or nan message = " + vecDelStr);

          if (!sendData(vecDelStr)) {
            logEvent("Critical", "Error: Unable to send data to NS/NDE.");
            closeMonitor((byte)0);
          }
        }
      }

      if (monParam != null && monParam.getNumSamples() > 1) {
        sendData("SAMPLE_END\n");
      }
    } catch (Exception e) {
      // Errors are only logged. An exception after SAMPLE_BEGIN was sent skips SAMPLE_END.
      cmonLog.errorLog(className, methodName, "", "", "Error in printResult - " + e);
    }
  }

  /**
   * Standalone entry point: output goes to standard output, and isFromMain makes runOnce use '>'
   * as its separator. Sampling starts only when -Y supplied a JSON configuration that parses;
   * otherwise main returns without running.
   */
  public static void main(String[] args) throws Exception {
    cm_generic_mongodb_monitor generic_mongodb_monitor = new cm_generic_mongodb_monitor();
    // Used to make the main monitor independent
     generic_mongodb_monitor.outToClient = new DataOutputStream(System.out);
     generic_mongodb_monitor.isFromMain = true;
     
     if(generic_mongodb_monitor.parseOption(args))  {
       if(generic_mongodb_monitor.confProp.getMonitorConfigRequest() != null && generic_mongodb_monitor.confProp.getMonitorConfigRequest().length() > 0) { 
         // Persing configuration
         MongoDBJsonParser dbJsonParser = new MongoDBJsonParser(generic_mongodb_monitor.confProp.getMonitorConfigRequest(), generic_mongodb_monitor.cmonLog);
         generic_mongodb_monitor.dbConfig = dbJsonParser.monConfigJsonParser();

         if (generic_mongodb_monitor.dbConfig != null) {
          generic_mongodb_monitor.confProp.setInterval(generic_mongodb_monitor.interval);
          generic_mongodb_monitor.confProp.setIntervalInSec((int) (generic_mongodb_monitor.interval / 1000));

          //Set tier server
          generic_mongodb_monitor.setTierServerData();
          
          //Calling the run once method 
          generic_mongodb_monitor.runOnce();
         }
       }
     } 
    
  }
}
