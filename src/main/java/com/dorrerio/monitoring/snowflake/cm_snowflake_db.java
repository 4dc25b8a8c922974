/*
 * Runs a repeating monitor that loads account entries from a JSON file under the controller's
 * topology directory, makes sure each account has a current token, and gathers group-keyed vector
 * data for each account through a SnowflakeExecutor before sending it on. A caller builds the
 * monitor, then parseOption must run before runOnce, because parseOption builds the account file
 * path and the settings the loop depends on. Two static maps, keyed by controller name, hold the
 * parsed account list and the file time it was read at. Every monitor in the JVM for the same
 * controller therefore shares one cached list, and the file is parsed again only when its
 * modification time grows. When reading, token refresh or sending fails, the loop sends a delete
 * vector.
 */
package com.dorrerio.monitoring.snowflake;

import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.genericRestMonitorExtended.cm_generic_rest_monitor_extended;
import com.dorrerio.monitoring.kubernetes_cluster.KubeClusterAccount;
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
import java.util.List;
import java.util.concurrent.FutureTask;

import monitor.common.CmonLog;

/**
 * Fields used here but not declared, such as interval, dataMap, vecDataMap, configuration,
 * cmonUtils and outToClient, come from the parent class; this class adds option parsing, account
 * loading and token refresh.
 */
public class cm_snowflake_db extends cm_generic_rest_monitor_extended{

  private String className = cm_snowflake_db.class.getSimpleName();
  /**
   * Starts as the fixed prefix, and each constructor appends the topology name to it, for example
   * "/mprof/" plus "T1" gives "/mprof/T1".
   */
  private String topoName = "/mprof/";
  private String accountName;
  private String monName;
  private Gson gson = new Gson();

  /**
   * Copy of the shared cached list for this instance, refilled on every iteration so the loop
   * never walks the shared list itself.
   */
  private List<KubeClusterAccount> snowfalkeAccountList = new ArrayList<KubeClusterAccount>();
  //To Maintain last modified time of service account file.
  public static HashMap<String,Long> globalSnowFlakeAccountFileModifiedTime = new HashMap<String, Long>();
  /**
   * Shared cache of parsed accounts per controller name; it also serves as the lock while the file
   * is parsed again.
   */
  static HashMap<String,List<KubeClusterAccount>> ControllerVsSnowflakeAccountMap = new HashMap<String, List<KubeClusterAccount>>();

  public cm_snowflake_db(Server server)
  {
    //Setting debug and error log file name
    debugLogfileName = "cm_snowflake_db_debug";
    errorLogfileName = "cm_snowflake_db_error";
    this.server = server;
    // Logs and parameters are configured before the fields below are read from the same
    // parameters.
    configureLogsAndParam(server.monParameters);
    newMonParam = server.monParameters;
    monitorConfigRequest = server.monParameters.getMonConfig();
    // The request has already been taken into monitorConfigRequest before clearMonConfig is called
    // on the shared parameters.
    server.monParameters.clearMonConfig();
    controllerPath = server.monParameters.getControllerWDir();
    topoName = topoName + server.monParameters.getTopoName();
    // The last path segment names the controller, for example "/home/dorrerio/work" gives "work".
    // This name keys the shared account and timestamp maps.
    controllerName = controllerPath.substring(controllerPath.lastIndexOf('/')+1, controllerPath.length());
    this.setLogger(cmonLog);
    // Only this constructor sets outToClient; the executor constructor leaves it as inherited, and
    // error reporting calls also pass executor.
    outToClient = server.outTOClient;
  }

  public cm_snowflake_db(MonitorExecutor executor)
  {
    //Setting debug and error log file name
    debugLogfileName = "cm_snowflake_db_debug";
    errorLogfileName = "cm_snowflake_db_error";
    this.executor = executor;
    configureLogsAndParam(executor.getMonParameters());
    newMonParam = executor.getMonParameters();
    monitorConfigRequest = executor.getMonParameters().getMonConfig();
    executor.getMonParameters().clearMonConfig();
    controllerPath = executor.getMonParameters().getControllerWDir();
    topoName = topoName + executor.getMonParameters().getTopoName();
    // Same derivation as the server constructor, so both forms key the shared maps by the last
    // segment of the working directory.
    controllerName = controllerPath.substring(controllerPath.lastIndexOf('/')+1, controllerPath.length());
    this.setLogger(cmonLog);

  }
  
  /**
   * Constructor used when the monitor runs as Stand-alone
   */
  public cm_snowflake_db()
  {
    debugLogfileName = "cm_snowflake_db_debug";
    errorLogfileName = "cm_snowflake_db_error";
    this.configureLogsAndParam(null);
    controllerName = "StandAlone";
    // With no controller, a fixed working directory stands in for the path used to find the
    // account file.
    controllerPath = "/home/dorrerio/work";
    // The topology segment here becomes "/mprof//default", because the prefix already ends in a
    // slash.
    topoName = topoName + "/default";
    this.setLogger(cmonLog);
  }
  
  /**
   * Parses the command line arguments passed to the monitor and, if they are valid, runs the monitor.
   */
  @Override
  public void startMonitor() 
  {
    try{
      if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");

      // runOnce is reached only when parsing succeeds; a false result returns quietly, having been
      // reported inside parseOption or usage.
      if(parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs )))
      {
        runOnce();
      }
    }catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
      // Any exception during parsing or running stops the monitor.
      closeMonitor((byte)0);
    }
  }
  
  @Override
  public boolean parseOption(String[] args) {
    
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseOption", "", "", "Method called.");

    configuration = getGenericRestConfiguration();
    //Setting controller path for service account file
    controllerPath = controllerPath + topoName + "/cloud/snowflake/snowflake_account_config.json";
    try{
      boolean intervalPresent = false;
      boolean monConfigPresent = false;
      boolean debugPresent = false;
      boolean delayTimePresent = false;
      boolean accountNamePresent = false; 
      boolean monNamePresent = false;
      boolean serviceAccPresent = false;
      LongOpt[] longopts = new LongOpt[7];
      longopts[0] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      longopts[1] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
      longopts[2] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[3] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longopts[4] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longopts[5] = new LongOpt("accountName", LongOpt.REQUIRED_ARGUMENT, null, 'b');
      longopts[6] = new LongOpt("monName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      
      
      // Short option letters match the long options above, and each takes a required argument.
      Getopt getopt = new Getopt(className, args, "i:y:A:d:b:s:D:", longopts);
      // getopt's own messages are turned off; unknown options instead return '?' and are logged
      // and skipped below.
      getopt.setOpterr(false);
      int ch;
      while ((ch = getopt.getopt()) != -1) {
        switch (ch) {
          case 'A': 
            // Replaces the whole built path with the given file path; controllerName is unchanged,
            // so the cache keys stay the same.
            controllerPath = getAndCheckOptArg(serviceAccPresent, ch, getopt);
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Standalone monitor gcp account directory path.");
            serviceAccPresent = true;
            break;
          case 'D':
            // A value that is not a valid byte throws and ends parsing through the outer catch and
            // usage.
            cmonLog.setDebugLevel(Byte.parseByte(getAndCheckOptArg(debugPresent, ch, getopt)));
            debugPresent = true;
            break;
          case 'i':
            try {
              // A bad interval is caught here, so interval keeps whatever value it already had,
              // and parsing goes on.
              interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalPresent, ch, getopt));
              if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "Setting interval = " + interval);
              intervalPresent = true;
            } catch (Exception e) {
              if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + interval);
            }
            break;
            
          case 'y':
            // The configuration arrives URL-encoded and is decoded as UTF-8 before being stored as
            // the request.
            monitorConfigRequest = URLDecoder.decode(getAndCheckOptArg(monConfigPresent, ch, getopt), "UTF-8");
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting standalone monitor request.");
            monConfigPresent = true;
            break;

          case 'd':
            try{
            configuration.setDelayInterval(Long.parseLong(getAndCheckOptArg(delayTimePresent, ch, getopt)));
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Delay Interval set successfully. Delay interval = " +
                      configuration.getDelayInterval());
            delayTimePresent = true;
            } catch (Exception e) {
              cmonLog.errorLog(className, "parseOption", "", "", "Exception occured in setting delay interval. Exception = " +
                      e);
              // A bad delay value fails parsing without calling usage, so the monitor is not
              // closed here.
              return false;
            }
            break;

          case 'b':
            // Account and display names are only recorded and logged within this class.
            accountName = getAndCheckOptArg(accountNamePresent, ch, getopt);
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Snowflake Account Name: " + accountName);
            accountNamePresent = true;
            break;
            
          case 's':
            monName = getAndCheckOptArg(monNamePresent, ch, getopt);
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Monitor display name = " + monName);
            monNamePresent = true;
            break;

          case '?':
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) getopt.getOptopt());
            break;
        }
      }
    } catch(Exception e) {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", e);
      // usage logs the error and closes the monitor, so a failed parse does not run.
      usage("Exception while parsing arguments. Exception = " + e);
      return false;

    }
    return true;
  }
  
  @Override
  public void runOnce()
  {
      try {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "", "Going to validate configuration file.");
        // Validation, config object creation and graph counting happen once, before the loop; any
        // failure reports ERR_E320 and closes the monitor.
        validateConfiguration(monitorConfigRequest); 
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "", "Going to get configuration object.");
        getJsonConfigObject();
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "", "Going to count total number of graphs configured in "
                + "the configuration json.");
        setTotalGraphCount(); 
      } catch (Exception e) {
        Utils.logErrorMsg(className, outToClient, "ERR_E320", e.toString(), executor, cmonLog);
        closeMonitor((byte)0);
        return;
      } finally {
        // The raw request string is dropped after setup whether or not setup succeeded.
        monitorConfigRequest = null;
      }

      // clusterTime starts at -1 and is set only after a successful send.
      long beforeTime, afterTime,clusterTime = -1;
      beforeTime = clusterTime;
      
      //Run until the test is over.
      while (!isTestOver())
      {
        try {
          // Per-iteration state is reset first, so data from the last cycle never mixes into this
          // one.
          setTimeUpdated(false);
          beforeTime = System.currentTimeMillis();
          vecDataMap.clear();
          dataMap.clear();
          getReplaceParamValuesMap().clear();
          
          //Get and set snowflake account information from the account configuration file
          if (!getAndSetSnowflakeAccount() || snowfalkeAccountList.size() == 0) {
            // Both a failed file read and an empty account list reach here; the cycle sends a
            // delete vector, waits, and tries again on the next pass.
            cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting kubernetes Cluster list. Going to send "
                    + "delete vector.");
            if (getAndSendDeleteVector()) {
              if (cmonLog.debugLevel >= CmonLog.INFO)  
              cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
            }
            // The start time of the iteration is passed along with the interval.
            sleepForInterval(beforeTime, interval);
            continue;
          } else {
            if (cmonLog.debugLevel >= CmonLog.INFO)  
            cmonLog.debugLog(className, "runOnce", "", "", "Time taken in to read kubernetes cluster file = " + 
                    (System.currentTimeMillis() - beforeTime) + "ms.");
          }

          //Check for token expiration and update it
          if (!checkAndUpdateToken()) {
            // Reached only when every account failed to get a token; with one or more working
            // accounts the loop goes on.
            cmonLog.errorLog(className, "runOnce", "", "", "Error occur in fetching token. Going to "
                    + "send delete vector.");
            if (getAndSendDeleteVector()) {
              if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
            }
            sleepForInterval(beforeTime, interval);
            continue;
          }
          
          //Iterate over snowflake accounts
          for (KubeClusterAccount account: snowfalkeAccountList) {
           
            // A new executor is built for each account on each cycle, with this monitor and its
            // logger.
            SnowflakeExecutor snowflakeExecutor = new SnowflakeExecutor(account, this, cmonLog);
            
            //Using future task to return Graph data map after execution is done.
            FutureTask futureTask = new FutureTask(snowflakeExecutor);
            // Each account runs on its own thread, but the get call below blocks, so accounts are
            // handled one after another.
            new Thread(futureTask).start();
            //Getting result from future task.
            try {
              // The result maps group id to a list of vectors; for a group already present, the
              // new vectors are appended to the existing list.
              HashMap<Integer, List> lClusterMap = (HashMap<Integer, List>) futureTask.get();
              if (lClusterMap != null) {
                for(int groupId : lClusterMap.keySet()) {
                  if (dataMap.get(groupId) == null) {
                    dataMap.put(groupId, lClusterMap.get(groupId));
                  } else {
                    List vecList = dataMap.get(groupId);
                    vecList.addAll(lClusterMap.get(groupId));
                    dataMap.put(groupId, vecList);
                  }
                }
              }
            } catch (Exception e) {
              // A failed account is logged and skipped, and the loop goes on to createDataMap with
              // whatever data was merged.
              cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception occured while returning result = ", e);
            }
            afterTime = System.currentTimeMillis();

            if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Time taken to execute all cluster Data accounts = " + 
                (afterTime - clusterTime) + "ms.");

            //Creating data by graph Id
            if (!createDataMap()) {
              // A createDataMap failure sends a delete vector and returns, which ends runOnce and
              // the monitor loop, not just this cycle.
              cmonLog.errorLog(className, "runOnce", "", "", "Error occured in either creating data map or sending data to NS. Going to send delete vector.");
              if (getAndSendDeleteVector()) {
                if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
              }
              return;
            }
            //Clearing data map Object
            dataMap.clear();
          }
          //Create and send data to NS.
          if (!createAndSendData()) {
            // As with createDataMap, a send failure sends a delete vector and then leaves runOnce
            // for good.
            cmonLog.errorLog(className, "runOnce", "", "", "Error occured in sending data to NS. ");
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
            if(getAndSendDeleteVector())
            {
              if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
            }
            return;
          }
          clusterTime = System.currentTimeMillis();
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "", "Time taken in creating data map and sending data to NS = " + 
            (System.currentTimeMillis() - clusterTime) + "ms.");
          sleepForInterval(beforeTime, interval);
        } catch (Exception e) {
          // An unexpected exception is logged and the loop starts again at once, without the
          // sleep.
          Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage() , executor, cmonLog);
          cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);  
        } 
      }
  }


  
  //Read and set Service account object from json file
  private boolean getAndSetSnowflakeAccount() {

    try {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getAndSetSnowflakeAccount", "", "", "Method called.");
      
      // controllerPath holds the full account file path by now, as built or replaced in
      // parseOption.
      File file = new File (controllerPath);;
      if (!file.exists()) {
        cmonLog.errorLog(className, "getAndSetSnowflakeAccount", "", "", "Kubernetes cluster configuration does not exist.");
        return false;
      }

      // The file is read again only when no time is stored for this controller or the file is
      // newer; for example, a stored 1000 and a file time of 2000 reload, while an equal time
      // reuses the cache.
      if (globalSnowFlakeAccountFileModifiedTime.get(controllerName) == null || (file.lastModified() > globalSnowFlakeAccountFileModifiedTime.get(controllerName))) {
        // The test is repeated under the lock, so when two monitors for one controller see a newer
        // file together, only the first parses it.
        synchronized (ControllerVsSnowflakeAccountMap) {
          if (globalSnowFlakeAccountFileModifiedTime.get(controllerName) == null || (file.lastModified() > globalSnowFlakeAccountFileModifiedTime.get(controllerName))) {
            List<KubeClusterAccount> tempList = ControllerVsSnowflakeAccountMap.get(controllerName);
            if (tempList != null) {
              // An existing cached list is cleared and refilled in place instead of being
              // replaced.
              tempList.clear();
            } else {
            tempList = new ArrayList<KubeClusterAccount>();
            }
            // The file holds a JSON array of account objects; an empty array yields an empty list,
            // which runOnce then treats as a failure.
            JsonReader accReader = new JsonReader(new FileReader(file));
            for (KubeClusterAccount account : (KubeClusterAccount[]) gson.fromJson(accReader, KubeClusterAccount[].class)) {
              if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "getAndSetSnowflakeAccount", "", "", "Going to get token for kube service account.");
              tempList.add(account);
              account.setCmonLog(cmonLog);
              account.parseAccountURL();
              // The private key is decoded once at load time and stored back, so the cached
              // accounts keep the decoded form until the next reload.
              account.setPrivateFileKey(cmonUtils.decodeKey(account.getPrivateFileKey()));
            }
            ControllerVsSnowflakeAccountMap.put(controllerName, tempList);
            if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getAndSetSnowflakeAccount", "", "", "kube service Account list = " + ControllerVsSnowflakeAccountMap);
            // The file time is saved only after every account parsed without exception; an error
            // part way leaves the old time, so the next cycle tries again.
            globalSnowFlakeAccountFileModifiedTime.put(controllerName, file.lastModified());
          }
        }
      }
      snowfalkeAccountList.clear();
      // Copies the shared list into this instance's list for the cycle.
      snowfalkeAccountList.addAll(ControllerVsSnowflakeAccountMap.get(controllerName));
    } catch (Exception e) {
      // Any exception here, such as a JSON parse error, makes the cycle send a delete vector.
      cmonLog.stackTraceLog(className, "getAndSetKubernetesClusterAcc", "", "", "Exception while getting and setting kube service account list. Exception = ", e);
      return false;
    }
    return true;  
  }

  //Check and update token if token is expired
  private boolean checkAndUpdateToken() {

    try {
      boolean tokenError;
      // Token refresh is serialized on the timestamp map, a lock apart from the one used for
      // reloading the file.
      synchronized (globalSnowFlakeAccountFileModifiedTime) {
        int errorCountToken = 0;
        for (KubeClusterAccount account : snowfalkeAccountList) {
          // A token is made when none exists, or when an expiry is set (not -1) and falls within
          // 5000 ms; for example, an expiry of 60000 refreshes from 55000 on, and -1 keeps the
          // first token.
          if (account.getToken() == null || (account.getExpirationTime() != -1) && (System.currentTimeMillis() >= account.getExpirationTime() - 5000)) {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "checkAndUpdateToken", "", "", "Going to generate token for the first time.");
            tokenError = account.createAndSetToken();
            // A false result from createAndSetToken counts as a failure for that account.
            if (!tokenError) {
              errorCountToken++;
            }
          } else {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "checkAndUpdateToken", "", "", "Token not expired yet, so continuing with the same token.");
          }
        }
        // The method fails only when the failure count equals the list size, so a single working
        // account is enough to go on.
        if (errorCountToken == snowfalkeAccountList.size()) {
          return false;
        }
      }
    } catch (Exception e) {
        cmonLog.stackTraceLog(className, "checkAndUpdateToken", "", "", "Exception occured while checking and updating token. Exception = ", e);
        return false;
        }
    return true;  
  }

  @Override
  public void usage(String err) {
    // Every parse failure reported here also closes the monitor.
    Utils.logErrorMsg(className, outToClient, "ERR_PARSE", err , executor, cmonLog);
    closeMonitor((byte)0);
  }
    
  
  public static void main(String[] args) {
    cm_snowflake_db obj = new cm_snowflake_db();
    // Standalone output goes to standard output.
    obj.outToClient = new DataOutputStream(System.out);
    // main calls parseOption straight away with the raw arguments, unlike startMonitor, which
    // converts the parameter string first.
    if(!obj.parseOption(args))
    {
      return;
    }
    obj.runOnce();
  }
}
