/*
 * Collects New Relic metrics for the accounts listed in a JSON account file and sends them through
 * the generic REST monitor base class. After startMonitor (or main, for standalone runs) parses
 * the options, runOnce loops until the test ends. Each cycle reloads the accounts if the file
 * changed, looks up application ids and, for instance stats, instance ids, fetches data on thread
 * pools, then builds and sends the data map. The header type and stat type decide which lookups
 * run and which NewRelicDataService constructor each account, application or instance gets. Parsed
 * accounts are cached in static maps keyed by controller name, shared by all instances in the JVM
 * and guarded by a lock on the account map.
 */
package com.dorrerio.monitoring.newRelic;

import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestConfiguration;
import com.dorrerio.monitoring.genericRestMonitorExtended.cm_generic_rest_monitor_extended;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Relies on inherited state and helpers (cmonLog, dataMap, vecDataMap, interval, configuration,
 * URLTimeUnit, controllerPath, controllerName, isFromMain, closeMonitor) and overrides
 * startMonitor, parseOption, usage and runOnce.
 */
public class cm_new_relic_monitor extends cm_generic_rest_monitor_extended {

  private String className = "cm_new_relic_monitor";
  /**
   * Set only by -S and stays null without it; runOnce and fetchNewRelicData compare it with the
   * stat name constants to choose which ids are looked up.
   */
  private String statType;
  /**
   * Defaults to api and -h may change it; api and apiquery each have their own branch, and any
   * other value takes the account-id path.
   */
  private String headerType = "api";
  /**
   * Last-modified time of the account file per controller name, shared by every instance in the
   * JVM; the file is re-read only when its time is newer than the stored one.
   */
  private static HashMap<String, Long> globalNewRelicServiceFileModifiedTime = new HashMap<String, Long>();
  /**
   * Parsed account sets per controller name, shared across instances; both the reload and the
   * per-instance copy lock on this map.
   */
  private static HashMap<String, HashSet<NewRelicAccount>> globalNewRelicServiceAccountMap = new HashMap<String, HashSet<NewRelicAccount>>();
  /**
   * This instance's copy of its controller's accounts, refreshed each cycle by getNewRelicAccount
   * so the later steps work on it without holding the shared lock.
   */
  private Set<NewRelicAccount> newRelicAccountSet = new HashSet<NewRelicAccount>();
  /**
   * Holds whichever pool the current lookup created; each of the three pooled methods replaces it
   * and shuts it down in its finally block.
   */
  private ExecutorService executorServiceObj;

  /**
   * Stat names compared with the -S value using equals, so the option text must match exactly,
   * including case.
   */
  static String NewRelicApplicationStat = "NewRelicApplicationStats";
  static String NewRelicInstanceStas = "NewRelicInstanceStats";
  static String NewRelicJVMStats = "NewRelicJVMStats";
  /**
   * Header names compared with the -h value.
   */
  static String APIHeader = "api";
  static String APIQueryHeader = "apiquery";

  /**
   * Maps each account to its application id map, whose string values are passed on to
   * NewRelicDataService for instance stats; for other combinations each account maps to null and
   * only the keys are used.
   */
  private HashMap<NewRelicAccount, HashMap<String, String>> newRelicAcctVsAppIdVsMap = new HashMap<NewRelicAccount, HashMap<String, String>>();

  public String getStatType() {
    return statType;
  }

  public void setStatType(String statType) {
    this.statType = statType;
  }

  public String getHeaderType() {
    return headerType;
  }

  public void setHeaderType(String headerType) {
    this.headerType = headerType;
  }

  /**
   * Builds the monitor from a Server, taking the parameters, the monitor config request and the
   * controller working directory from server.monParameters.
   */
  public cm_new_relic_monitor(Server server) {
    debugLogfileName = "cm_new_relic_monitor_debug";
    errorLogfileName = "cm_new_relic_monitor_error";
    this.server = server;
    this.monParam = server.monParameters;

    configureLogsAndParam(monParam);
    this.monitorConfigRequest = server.monParameters.getMonConfig();
    // The controller name is derived from this path below, for example /home/work/ctrlA gives
    // ctrlA; a path without a slash gives the whole string because lastIndexOf returns -1, and a
    // trailing slash gives an empty name.
    this.controllerPath = server.monParameters.getControllerWDir();
    
    // Controller name is the part of the path after the last "/"
    this.controllerName = controllerPath.substring(controllerPath.lastIndexOf('/') + 1, controllerPath.length());
  }
  
  /**
   * Builds the monitor from a MonitorExecutor with the same values as the Server form, but server
   * stays null, so startMonitor reads the arguments from the executor, and outToClient is not set
   * here.
   */
  public cm_new_relic_monitor(MonitorExecutor executor) {
    debugLogfileName = "cm_new_relic_monitor_debug";
    errorLogfileName = "cm_new_relic_monitor_error";
    this.executor = executor;
    this.monParam = executor.getMonParameters();

    configureLogsAndParam(monParam);
    this.monitorConfigRequest = executor.getMonParameters().getMonConfig();
    // The derived controllerName keys the static account maps, so monitors whose working
    // directories end in the same name share one account set.
    this.controllerPath = executor.getMonParameters().getControllerWDir();
    
    // Controller name is the part of the path after the last "/"
    this.controllerName = controllerPath.substring(controllerPath.lastIndexOf('/') + 1, controllerPath.length());
  }

  /**
   * No-argument form used by main: there is no server or executor, and StandAlone becomes the key
   * into the static account maps.
   */
  public cm_new_relic_monitor() {
    debugLogfileName = "cm_new_relic_monitor_debug";
    errorLogfileName = "cm_new_relic_monitor_error";
    configureLogsAndParam(null);
    controllerName = "StandAlone";
  }

  /**
   * Agent entry point: takes the argument string from the server if there is one, otherwise from
   * the executor, splits it into an array, parses it and then enters the runOnce loop; exceptions
   * are only logged.
   */
  @Override
  public void startMonitor() {
    try {
      cmonLog.debugLog(className, "startMonitor", "", "", "Method called");
      String monArgs = null;

      if (this.server != null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called. Running on a separate Thread" + " args = " + this.server.monParameters.cmdArgs);
        // Only the Server path sets the output stream here.
        this.outToClient = this.server.outTOClient;
        monArgs = this.server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from MonitorExecutor " + " =" + this.executor.getMonParameters().cmdArgs);
        monArgs = this.executor.getMonParameters().cmdArgs;
      }
      if (parseOption(cmonUtils.convertStringTOStringArray(monArgs))) {
        runOnce();
      } else {
        cmonLog.errorLog(className, "startMonitor", "", "", "Error in parsing monitor arguments");
        usage("Error in parsing arguments. Argument - " + monArgs);
        closeMonitor();
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }

  }

  /**
   * Resets the configuration object and the URL time format on each call, then reads the options
   * with GNU getopt; false is returned only when an exception escapes, while missing mandatory
   * options are reported through usage.
   */
  @Override
  public boolean parseOption(String args[]) {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.");

    configuration = new GenericRestConfiguration();
    // Default format puts a T between date and time, and XXX writes the zone as an ISO-8601 offset
    // such as +05:30 or Z; -N replaces it.
    URLTimeUnit = "yyyy-MM-dd'T'HH:mm:ssXXX";
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Default URLTimeUnit set = " + URLTimeUnit);
    try {
      boolean isStatsName = false;
      boolean isHeaderType = false;
      boolean isMonitorConfig = false;
      boolean isInterval = false;
      boolean isAccountFileSet = false;
      boolean isUrlTimeFormatSet = false;
      boolean isIsMonitorDisplayNameSet = false;

      // Each long option maps to the same character as its short form, so both spellings reach the
      // same switch case.
      LongOpt[] longoptions = new LongOpt[8];

      longoptions[0] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longoptions[1] = new LongOpt("headerType", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longoptions[2] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longoptions[3] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
      longoptions[4] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longoptions[5] = new LongOpt("accountFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longoptions[6] = new LongOpt("urlTimeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longoptions[7] = new LongOpt("monitorDisplayName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      // In the short option string a colon marks an option that takes an argument; D is the only
      // one without.
      Getopt g = new Getopt(className, args, "S:s:h:i:y:A:N:D", longoptions);
      // Turns off getopt's own error output; unknown options come back as '?' and are logged and
      // skipped in the last case.
      g.setOpterr(false);

      int ch;
      while ((ch = g.getopt()) != -1) {
        switch (ch) {
          case 'S':
            this.statType = getAndCheckOptArg(isStatsName, ch, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Stats name = " + statType);
            isStatsName = true;
            break;
          case 's':
            // The display name is only logged, not stored; the flag matters for the mandatory
            // check below.
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Monitor display name = " + getAndCheckOptArg(isIsMonitorDisplayNameSet, ch, g));
            isIsMonitorDisplayNameSet = true;
            break;
          case 'D':
            // Turns debug logging on through the shared configuration.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;
          case 'h':
            this.headerType = getAndCheckOptArg(isHeaderType, ch, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Header type = " + headerType);
            isHeaderType = true;
            break;
          case 'y':
            monitorConfigRequest = getAndCheckOptArg(isMonitorConfig, ch, g);
            // The request arrives URL-encoded; decoding turns %XX escapes into characters and plus
            // signs into spaces, so a literal plus must be sent as %2B.
            monitorConfigRequest = URLDecoder.decode(monitorConfigRequest, "UTF-8");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting standalone monitor request.");
            isMonitorConfig = true;
            break;
          case 'i':
            // If ValidateInterval rejects the value, interval keeps its previous value and
            // isInterval stays false.
            try {
              interval = cmonUtils.ValidateInterval(getAndCheckOptArg(isInterval, ch, g));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting interval = " + interval);
              isInterval = true;
            } catch (Exception e) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + interval);
            }
            break;
          case 'A':
            // Replaces controllerPath; when isFromMain is set, getNewRelicAccount reads this path
            // as the account file itself rather than as a working directory.
            controllerPath = getAndCheckOptArg(isAccountFileSet, ch, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Standalone monitor new relic account file path.");
            isAccountFileSet = true;
            break;
          case 'N':
            URLTimeUnit = getAndCheckOptArg(isUrlTimeFormatSet, ch, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "URL Time Unit = " + URLTimeUnit);
            isUrlTimeFormatSet = true;
            break;
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
        }
      }

      // validation for mandatory param
      if (!isStatsName || !isIsMonitorDisplayNameSet) {
        // Both -S and -s are required; usage logs the problem and closes the monitor.
        usage("Mandatory option -S/--<statsName> or -s/--<monitorDisplayName> is missing.");
      }

      // The standalone pair must come together: giving exactly one of -y and -A fails, while
      // giving neither (agent mode) or both passes.
      if ((isMonitorConfig && !isAccountFileSet) || (isAccountFileSet && !isMonitorConfig)) {
        usage("Both -y/--<monConfig> as well as -A/--<accountFile> required while running monitor standalone.");
      }

    } catch (Exception e) {
      cmonLog.errorLog(className, "parseOption", "", "", "Exception while parsing arguments. Exception = " + e);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", e);
      return false;
    }
    return true;
  }

  @Override
  public void usage(String msg) {
    // Logs the message and then the option summary as Critical events before closing the monitor.
    logEvent("Critical", msg);
    logEvent("Critical", "Usage - java " + className + " -S/--<statsName>," + " -s/--<monitorDisplayName>," + " -y/--<monConfig>," + " -A/--<accountFile>," +
            " --N/--<urlTimeFormat>," + " -h/--<headerType>," + " -i/--<interval>," + " -D/--<isDebug>>");
    closeMonitor();
  }

  /**
   * Prepares the configuration once, then loops until the test ends, collecting and sending one
   * round of data per interval.
   */
  @Override
  public void runOnce() {
    try {
      cmonLog.debugLog(className, "runOnce", "", "", "Method called.");

      cmonLog.debugLog(className, "runOnce", "", "", "Going to validate configuration file.");
      // Setup runs in a fixed order: validate the request, load the JSON configuration object,
      // then count the configured graphs; any failure calls closeMonitor.
      if (!validateConfiguration(monitorConfigRequest)) {
        cmonLog.errorLog(className, "runOnce", "", "", "Not a valid Configuration." + "Please check configuration file. Going to close monitor");
        closeMonitor();
      }

      // Get configuration object
      cmonLog.debugLog(className, "runOnce", "", "", "Going to get configuration object.");
      boolean status = getJsonConfigObject();
      if (!status || jsonConfigObj == null) {
        cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting" + " configuration object. Hence closing monitor");
        closeMonitor();
      }

      // set total graph count
      cmonLog.debugLog(className, "runOnce", "", "", "Going to count total number of graphs configured in the configuration json.");
      status = setTotalGraphCount();
      if (!status) {
        cmonLog.errorLog(className, "runOnce", "", "", "Error occured while setting total graph count. Hence closing monitor");
        closeMonitor();
      }
      // set delay interval
      if (this.interval < 60 * 1000) {
        configuration.setDelayInterval(60 * 1000);
      } else {
        configuration.setDelayInterval(60 * 1000);
      }
      // interval will be in millisecond
      if (this.interval < 60 * 1000) {
        // Intervals below 60000 ms are raised to 60000, so an interval of 30 seconds still polls
        // once a minute.
        this.interval = 60 * 1000;
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Updating interval = " + this.interval);
      }

      cmonLog.debugLogAlways(className, "runOnce", "", "", "Delay interval set = " + configuration.getDelayInterval());
      while (true) {
        setTimeUpdated(false);

        long startTime = System.currentTimeMillis();

        // check test status
        if (isTestOver()) {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over. Going to close monitor.");
          closeMonitor();
        }

        // Clear data map
        vecDataMap.clear();
        // Both data maps and the replace-parameter values are emptied so nothing from the previous
        // cycle is sent again; fetchNewRelicData refills dataMap.
        dataMap.clear();
        // clear previous collected value
        getReplaceParamValuesMap().clear();

        // Refreshes newRelicAccountSet from the shared cache, re-reading the file only if it
        // changed.
        status = getNewRelicAccount();

        // An empty account set is treated like a load failure. Each failure check in the loop
        // sends the delete vector, sleeps the interval and starts the next cycle.
        if (!status || newRelicAccountSet.size() == 0) {
          cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting new relic account list.");
          cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
          status = getAndSendDeleteVector();
          if (status) {
            cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
          }
          // continue skips the sleep at the end of the loop, so the interval is slept here before
          // the next cycle.
          Thread.sleep(this.interval);
          continue;
        }
        cmonLog.debugLog(className, "runOnce", "", "", "Time taken in fetching new relic account list = " + (System.currentTimeMillis() - startTime) + "ms.");

        startTime = System.currentTimeMillis();

        // Stays null unless instance stats are requested; fetchNewRelicData reads it only in that
        // case.
        HashMap<NewRelicAccount, HashMap<String, List<String>>> newRelicAcctVsInstanceIdVsMap = null;

        // Because the instance stat name differs from the application stat name, this holds for
        // the api header with any stat other than NewRelicApplicationStats, for example
        // NewRelicJVMStats or NewRelicInstanceStats.
        if (getHeaderType().equals(APIHeader) && 
                ((!getStatType().equals(NewRelicApplicationStat)) || 
                getStatType().equals(NewRelicInstanceStas))) {
          cmonLog.debugLog(className, "runOnce", "", "", "Going to get Application id.");
          // One application id lookup task per account.
          List<NewRelicApplicationIdService> appIdList = new ArrayList<NewRelicApplicationIdService>();
          for (NewRelicAccount newrelic_account : newRelicAccountSet) {
            appIdList.add(new NewRelicApplicationIdService(this, newrelic_account, cmonLog));
          }

          // A null result means the pool or invokeAll failed; an account whose own lookup failed
          // is simply absent from the map.
          this.newRelicAcctVsAppIdVsMap = getApplicationIds(appIdList);
          if (newRelicAcctVsAppIdVsMap == null) {
            cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting new relic application id list.");
            cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
            status = getAndSendDeleteVector();
            if (status) {
              cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
            }
            Thread.sleep(this.interval);
            continue;
          }
          cmonLog.debugLog(className, "runOnce", "", "", "Account Id vs Application id list Map = " + this.newRelicAcctVsAppIdVsMap);

          //InstanceStats
          if (getStatType().equals(NewRelicInstanceStas)) {

            // One instance lookup task per account and application id pair, so an account with
            // three applications gives three tasks.
            List<NewRelicInstanceIdService> instanceIdList = new ArrayList<NewRelicInstanceIdService>();
            for (NewRelicAccount newRelicAccount : newRelicAcctVsAppIdVsMap.keySet()) {
              for (String appId : newRelicAcctVsAppIdVsMap.get(newRelicAccount).keySet()) {
                instanceIdList.add(new NewRelicInstanceIdService(this, newRelicAccount, appId, cmonLog));
              }
            }
            cmonLog.debugLog(className, "runOnce", "", "", "Going to get InstanceId list.");
            // If this comes back null, the lookup on it in fetchNewRelicData throws and the cycle
            // takes the failure path.
            newRelicAcctVsInstanceIdVsMap = getInstanceIds(instanceIdList);

            cmonLog.debugLog(className, "runOnce", "", "", "InstanceId Map = " + newRelicAcctVsInstanceIdVsMap);
          }

        } else if(getHeaderType().equals(APIQueryHeader)){// query header also needs application ids
          
          // apiquery also needs application ids, looked up the same way but without the instance
          // step.
          cmonLog.debugLog(className, "runOnce", "", "", "Going to get Application id.");
          List<NewRelicApplicationIdService> appIdList = new ArrayList<NewRelicApplicationIdService>();
          for (NewRelicAccount newrelic_account : newRelicAccountSet) {
            appIdList.add(new NewRelicApplicationIdService(this, newrelic_account, cmonLog));
          }

          this.newRelicAcctVsAppIdVsMap = getApplicationIds(appIdList);
          if (newRelicAcctVsAppIdVsMap == null) {
            cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting new relic application id list.");
            cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
            status = getAndSendDeleteVector();
            if (status) {
              cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
            }
            Thread.sleep(this.interval);
            continue;
          }
          cmonLog.debugLog(className, "runOnce", "", "", "Account Id vs Application id list Map = " + this.newRelicAcctVsAppIdVsMap);
          
        } else {
          // The remaining combinations (api with application stats, or any other header) need only
          // the accounts; each maps to null, and fetchNewRelicData never reads that value.
          this.newRelicAcctVsAppIdVsMap.clear();
          for (NewRelicAccount newrelic_account : newRelicAccountSet) {
            this.newRelicAcctVsAppIdVsMap.put(newrelic_account, null);
          }
        }

        // fetch new relic data, create data map and send data
        status = fetchNewRelicData(newRelicAcctVsAppIdVsMap, newRelicAcctVsInstanceIdVsMap) && createDataMap() && createAndSendData();
        if (!status) {
          cmonLog.errorLog(className, "runOnce", "", "", "Error occured in either creating data map or sending data to NS. ");
          cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
          status = getAndSendDeleteVector();
          if (status) {
            cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
          }
          Thread.sleep(this.interval);
          continue;
        }

        cmonLog.debugLog(className, "runOnce", "", "", "Time taken to creating data map and sending data to NS = " + (System.currentTimeMillis() - startTime) + "ms.");

        long endTime = System.currentTimeMillis();
        long timeTaken = endTime - startTime;

        // The full interval is slept after each successful cycle, whatever the cycle itself took.
        long delayInterval = this.interval;
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is going to sleep for interval = " + delayInterval + " millisecond.");
        Thread.sleep(delayInterval);
      }
    } catch (Exception e) {
      // Any exception ends the loop: it is logged, reported as a Critical event, and the monitor
      // is closed.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      logEvent("Critical", "Not able to get data, please check the given url.");
      closeMonitor();
    }
  }

  /**
   * Gets the instance ids of the new relic applications, one task per application id.
   * @param instanceIdServiceList
   * @return 
   */
  private HashMap<NewRelicAccount, HashMap<String, List<String>>> getInstanceIds(List<NewRelicInstanceIdService> instanceIdServiceList) {
    try {
      cmonLog.debugLog(className, "getInstanceIds", "", "", "Method called.");
      // As with the other pools, the size is capped at 10. An empty list gets one thread and gives
      // an empty map.
      executorServiceObj = Executors.newFixedThreadPool(Math.max(1, Math.min(10, instanceIdServiceList.size())));
      // invokeAll blocks until every task has finished, normally or by throwing, so isDone holds
      // for each future below.
      List<Future<HashMap<NewRelicAccount, HashMap<String, List<String>>>>> futuresList = executorServiceObj.invokeAll(instanceIdServiceList);
      HashMap<NewRelicAccount, HashMap<String, List<String>>> globalInstanceIdMap = new HashMap<NewRelicAccount, HashMap<String, List<String>>>();
      for (int i = 0; i < futuresList.size(); i++) {
        Future<HashMap<NewRelicAccount, HashMap<String, List<String>>>> f = null;
        try {
          f = futuresList.get(i);
          if (f.isDone()) {
            // get rethrows a task's exception wrapped in ExecutionException; the inner catch logs
            // it and moves on, so a failed lookup drops only its own entries.
            HashMap<NewRelicAccount, HashMap<String, List<String>>> tempMap = f.get();
            if (tempMap != null) {
              for(NewRelicAccount newRelicAccount : tempMap.keySet()) {
                // Results for the same account are merged: {acct:{app1:[x]}} and {acct:{app2:[y]}}
                // become {acct:{app1:[x], app2:[y]}}, written into the map the first task returned
                // for that account.
                if(globalInstanceIdMap.get(newRelicAccount)!= null) {
                  ((HashMap<String, List<String>>)globalInstanceIdMap.get(newRelicAccount)).putAll((Map<String, List<String>>) tempMap.get(newRelicAccount));
                } else {
                  globalInstanceIdMap.put(newRelicAccount, tempMap.get(newRelicAccount));
                }
              }
            }
          }
        } catch (Exception e) {
          cmonLog.stackTraceLog(className, "getInstanceIds", "", "", "Exception occured while returning result = ", e);
          f.cancel(false);
        }
      }
      return globalInstanceIdMap;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getInstanceIds", "", "", "Exception = ", e);
      // Reached only when creating the pool or invokeAll throws.
      return null;
    }  finally {
      if (executorServiceObj != null) {
        cmonLog.debugLog(className, "getInstanceIds", "", "", "Going to close executor service.");
        // All tasks have already finished, so shutting down here releases the threads; the next
        // lookup creates a new pool.
        executorServiceObj.shutdown();
      }
    }
  }

  /**
   * Fetches new relic data on a thread pool, one data service per account, application or instance,
   * and merges the results into the data map.
   * @param newRelicAcctVsAppIdVsMap
   * @param newRelicAcctVsInstanceIdVsMap
   * @return 
   */
  private boolean fetchNewRelicData(HashMap<NewRelicAccount, HashMap<String, String>> newRelicAcctVsAppIdVsMap, HashMap<NewRelicAccount, HashMap<String, List<String>>> newRelicAcctVsInstanceIdVsMap) {
    try {
      cmonLog.debugLog(className, "fetchNewRelicData", "", "", "Method called.");

      List<NewRelicDataService> newRelicDataServiceList = new ArrayList<NewRelicDataService>();
      // Builds the task list for all accounts first, then runs it once on a single pool.
      for (NewRelicAccount newRelicAccount : newRelicAcctVsAppIdVsMap.keySet()) {
        cmonLog.debugLog(className, "fetchNewRelicData", "", "", "Going to get data for account name = " + newRelicAccount.getAccount_name());
        // With the api header, the same stat test as in runOnce chooses per-application or
        // per-instance tasks; otherwise each account gets one task with a null id.
        if (getHeaderType().equals(APIHeader)) {
          if (!getStatType().equals(NewRelicApplicationStat) || getStatType().equals(NewRelicInstanceStas)) {
            // Only the per-application and per-instance paths require an api key; an account
            // without one gets no tasks this cycle while the others still run.
            if(newRelicAccount.getApikey()==null || newRelicAccount.getApikey().equals("")) {
              cmonLog.errorLog(className, "fetchNewRelicData", "", "", "No api key is passed for account name = " + newRelicAccount.getAccount_name());
              continue;
            }
            if (getStatType().equals(NewRelicInstanceStas)) {
 
             // A missing or empty instance map skips only this account.
             HashMap<String, List<String>>  instanceMap = newRelicAcctVsInstanceIdVsMap.get(newRelicAccount);
             if(instanceMap == null || instanceMap.size() == 0) {
               cmonLog.errorLog(className, "fetchNewRelicData", "", "", "Application Id map either null or empty for account name = " + newRelicAccount.getAccount_name());
               continue;
             }
             
              for (String app_Id : instanceMap.keySet()) {
              for (String instance_idns : newRelicAcctVsInstanceIdVsMap.get(newRelicAccount).get(app_Id)) {
                
                // entry holds two parts separated by ">"
                String [] app_Idinst_id = instance_idns.split(">", 2);
                
                // The split cuts at the first ">" only: "a>b>c" gives ["a", "b>c"]; the first part
                // is passed third and the rest last, with the application's value from the app id
                // map in between. An entry without ">" gives a one-element array, so reading index
                // 1 throws and the whole fetch returns false.
                newRelicDataServiceList.add(new NewRelicDataService(this, app_Id, app_Idinst_id[0], cmonLog, newRelicAccount, newRelicAcctVsAppIdVsMap.get(newRelicAccount).get(app_Id), app_Idinst_id[1]));
              }
            }
            } else {
             // Other non-application stats get one task per application id.
             for (String app_id : newRelicAcctVsAppIdVsMap.get(newRelicAccount).keySet()) {
              newRelicDataServiceList.add(new NewRelicDataService(this, app_id, cmonLog, newRelicAccount));
            }
           }
            
          } else {
            // NewRelicApplicationStats uses one account-wide task with no application id.
            newRelicDataServiceList.add(new NewRelicDataService(this, null, cmonLog, newRelicAccount));
          }
        }
        // get data based on query header
        else if(getHeaderType().equals(APIQueryHeader)){
          // apiquery needs both a query key and an account id; otherwise the account is skipped.
          if(newRelicAccount.getQueryKey()== null || newRelicAccount.getQueryKey().equals("") || newRelicAccount.getAccId() == null || newRelicAccount.getAccId().equals("")) {
              cmonLog.errorLog(className, "fetchNewRelicData", "", "", "Either query key or account id is missing for account name = " + newRelicAccount.getAccount_name());
              continue;
           }
          // One task per application id found for the account.
          for (String app_id : newRelicAcctVsAppIdVsMap.get(newRelicAccount).keySet()) {
              newRelicDataServiceList.add(new NewRelicDataService(this, app_id, cmonLog, newRelicAccount));
            }
        }  // other header types use the account id
          else {
          if(newRelicAccount.getQueryKey()== null || newRelicAccount.getQueryKey().equals("") || newRelicAccount.getAccId() == null || newRelicAccount.getAccId().equals("")) {
              cmonLog.errorLog(className, "fetchNewRelicData", "", "", "Either query key or account id is missing for account name = " + newRelicAccount.getAccount_name());
              continue;
          }
          // Other headers get one task per account, keyed by its account id.
          newRelicDataServiceList.add(new NewRelicDataService(this, newRelicAccount.getAccId(), cmonLog, newRelicAccount));
        }
        if (newRelicDataServiceList.size() == 0) {
          continue;
        }
        cmonLog.debugLog(className, "fetchNewRelicData", "", "", "New relic data service List = " + newRelicDataServiceList);
      }

      // Pool size is the task count capped at 10, so 25 tasks run on 10 threads; with no tasks,
      // newFixedThreadPool(0) throws IllegalArgumentException, which the outer catch turns into
      // false.
      executorServiceObj = Executors.newFixedThreadPool(Math.min(10, newRelicDataServiceList.size()));
      List<Future<HashMap<Integer, List<String>>>> futuresList = executorServiceObj.invokeAll(newRelicDataServiceList);

      HashMap<Integer, List<String>> globalDataMap = new HashMap<Integer, List<String>>();
      for (int i = 0; i < futuresList.size(); i++) {
        Future<HashMap<Integer, List<String>>> f = null;
        try {
          f = futuresList.get(i);
          if (f.isDone()) {
            HashMap<Integer, List<String>> tempMap = f.get();
            if (tempMap != null) {
              // Results are keyed by an integer index, and lists for the same index are joined in
              // future order: {3:[a]} then {3:[b], 4:[c]} give {3:[a, b], 4:[c]}.
              for (int index : tempMap.keySet()) {
                if (globalDataMap.get(index) == null) {
                  globalDataMap.put(index, tempMap.get(index));
                } else {
                  // The list from the first task for this index is extended in place.
                  List<String> valueList = (List<String>) globalDataMap.get(index);
                  valueList.addAll(tempMap.get(index));
                  globalDataMap.put(index, valueList);
                }
              }
            }
          }
        } catch (Exception e) {
          cmonLog.stackTraceLog(className, "fetchNewRelicData", "", "", "Exception occured while returning result = ", e);
          f.cancel(false);
        }
      }
      // dataMap was cleared at the start of the cycle, so it now holds only this round's values.
      this.dataMap.putAll(globalDataMap);
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "fetchNewRelicData", "", "", "Exception occured = ", e);
      return false;
    } finally {
      if (executorServiceObj != null) {
        cmonLog.debugLog(className, "fetchNewRelicData", "", "", "Going to close executor service.");
        executorServiceObj.shutdown();
      }
    }
  }

  /**
   * Gets the application ids of all new relic accounts on a thread pool, one task per account.
   * @param applicationIdHandlerList
   * @return 
   */
  private HashMap<NewRelicAccount, HashMap<String, String>> getApplicationIds(List<NewRelicApplicationIdService> applicationIdHandlerList) {
    try {
      cmonLog.debugLog(className, "getApplicationIds", "", "", "Method called.");

      // runOnce passes one task per account only after checking the account set is non-empty, so
      // the pool gets at least one thread and at most 10.
      executorServiceObj = Executors.newFixedThreadPool(Math.min(10, applicationIdHandlerList.size()));
      List<Future<HashMap<NewRelicAccount, HashMap<String, String>>>> futuresList = executorServiceObj.invokeAll(applicationIdHandlerList);

      HashMap<NewRelicAccount, HashMap<String, String>> globalAppIdMap = new HashMap<NewRelicAccount, HashMap<String, String>>();
      for (int i = 0; i < futuresList.size(); i++) {
        Future<HashMap<NewRelicAccount, HashMap<String, String>>> f = null;
        try {
          f = futuresList.get(i);
          if (f.isDone()) {
            HashMap<NewRelicAccount, HashMap<String, String>> tempMap = f.get();
            if (tempMap != null) {
              // Merged with putAll, so if two results share an account key, the later future's map
              // replaces the earlier one.
              globalAppIdMap.putAll(tempMap);
            }
          }
        } catch (Exception e) {
          cmonLog.stackTraceLog(className, "getApplicationIds", "", "", "Exception occured while returning result = ", e);
          // A failed account is logged and left out; the other accounts are still returned.
          f.cancel(false);
        }
      }
      return globalAppIdMap;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getApplicationIds", "", "", "Exception = ", e);
      return null;
    } finally {
      if (executorServiceObj != null) {
        cmonLog.debugLog(className, "getApplicationIds", "", "", "Going to close executor service.");
        executorServiceObj.shutdown();
      }
    }
  }

  /**
   * this method is used to get the new relic account details from the account file under the controllerPath.
   */
  private boolean getNewRelicAccount() {
    try {
      cmonLog.debugLog(className, "getNewRelicAccount", "", "", "Method called.");
      File file = null;
      // Standalone runs read controllerPath, set by -A, as the account file; agent runs look at a
      // fixed relative path under the controller's working directory.
      if(isFromMain) {
        file = new File(controllerPath);
      } else {
        file = new File(controllerPath + "/cloud/newRelic/newRelic_account_config.json");
      }

      // A missing path or a directory fails the cycle, and runOnce then sends the delete vector.
      if (!file.exists()) {
        cmonLog.errorLog(className, "getNewRelicAccount", "", "", "Configured new relic account path does not exist.");
        return false;
      }

      if (file.isDirectory()) {
        cmonLog.errorLog(className, "getNewRelicAccount", "", "", "Configured new relic account path is directory. New relic account directory path = " + file.getAbsolutePath());
        return false;
      }

      // Checked once without the lock and again inside it, so only the first monitor to see a
      // newer file reparses it; because the test is strictly greater, a file whose time moves
      // backwards is not reloaded.
      if (globalNewRelicServiceFileModifiedTime.get(controllerName) == null || file.lastModified() > globalNewRelicServiceFileModifiedTime.get(controllerName)) {
        synchronized (globalNewRelicServiceAccountMap) {
          if (globalNewRelicServiceFileModifiedTime.get(controllerName) == null || file.lastModified() > globalNewRelicServiceFileModifiedTime.get(controllerName)) {
            cmonLog.debugLog(className, "getNewRelicAccount", "", "", "Account file is either not available in global map or is updated.");

            HashSet<NewRelicAccount> newRelicAccountsSet = null;
            // An existing set is cleared and refilled rather than replaced, so the same object
            // stays in the map.
            if (globalNewRelicServiceAccountMap.get(controllerName) != null) {
              newRelicAccountsSet = globalNewRelicServiceAccountMap.get(controllerName);
              newRelicAccountsSet.clear();
            } else {
              newRelicAccountsSet = new HashSet<NewRelicAccount>();
            }

            NewRelicAccount dd[];
            try (JsonReader jsonReader = new JsonReader(new FileReader(file))) {
              // Gson reads the file as a JSON array of account objects; the set collapses
              // duplicates according to NewRelicAccount's equals and hashCode.
              dd = new Gson().fromJson(jsonReader, NewRelicAccount[].class);
            }
            for (NewRelicAccount newRelicAccounts : dd) {
              newRelicAccountsSet.add(newRelicAccounts);
            }

            //add new relic accounts in global map
            globalNewRelicServiceAccountMap.put(controllerName, newRelicAccountsSet);
            cmonLog.debugLog(className, "getNewRelicAccount", "", "", "New relic account list = " + globalNewRelicServiceAccountMap);
            //save last modified time in global map
            globalNewRelicServiceFileModifiedTime.put(controllerName, file.lastModified());
          }
        }
      }
      //add all data from global map to local, under the lock that guards its reload
      synchronized (globalNewRelicServiceAccountMap) {
        // Copying under the reload lock means this never sees a set that another monitor is
        // halfway through refilling.
        newRelicAccountSet.clear();
        newRelicAccountSet.addAll(globalNewRelicServiceAccountMap.get(controllerName));
      }
      cmonLog.debugLog(className, "getNewRelicAccount", "", "", "New relic account set for controller name " + controllerName + " = " + newRelicAccountSet);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getNewRelicAccount", "", "", "Exception while getting and setting new relic account list. Exception = ", e);
      // Returning false makes runOnce treat the cycle as failed.
      return false;
    }
    return true;
    }

    /*******************************************  STAND ALONE MAIN ***************************************************/
     
  public static void main(String args[]) { 
    // Standalone run: -y supplies the config request, -A the account file, and data goes to
    // standard output.
    cm_new_relic_monitor parserobj = new cm_new_relic_monitor();
    // Makes getNewRelicAccount use controllerPath directly as the account file.
    parserobj.isFromMain = true;
     
    parserobj.outToClient = new DataOutputStream(System.out);
    boolean status = parserobj.parseOption(args);
    if (!status) {
      return;
    }
    // Stays in the monitoring loop until the test ends or an error closes the monitor.
    parserobj.runOnce();
  }
}
