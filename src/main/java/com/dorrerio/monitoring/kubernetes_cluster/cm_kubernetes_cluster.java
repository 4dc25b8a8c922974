/*
 * Polls Kubernetes cluster accounts once per interval and writes the collected metrics as vector
 * lines to the output stream. Accounts come from a cluster JSON file, read into static maps that
 * all instances share per controller and reread only when the file's modification time grows; in
 * agent mode a single default account is used instead. startMonitor passes the arguments to
 * parseOption and then to runOnce, which each sample refreshes accounts, renews tokens and gathers
 * data through either KubernetesDataGenerator tasks or KubeEndPoints calls. A vector's first line
 * carries "id:name|values" and later lines only "id|values", with ids kept in vecSeqIdMap.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.Graph;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class cm_kubernetes_cluster extends cm_generic_rest_monitor_extended {
  /**
   * Tag passed as the class name in every log call.
   */
  private final String className = "cm_kubernetes_cluster";
  /**
   * Shared by all instances in the JVM: controller name to the active accounts parsed from that
   * controller's cluster file. It is also the lock object for account reloads, account selection
   * and token renewal.
   */
  static HashMap<String, HashSet<KubeClusterAccount>> controllerVsKubeClusterAcc = new HashMap<String, HashSet<KubeClusterAccount>>();
  /**
   * Accounts used in the current sample: either a copy of the shared set filtered by clusterName,
   * or the single default account in agent mode.
   */
  private Set<KubeClusterAccount> kubeClusterAccountSet = new HashSet<KubeClusterAccount> ();
  /**
   * Custom-code path only: consecutive samples in which a known vector got no data, compared
   * against maxVecPersistCount to decide when to delete it.
   */
  private HashMap<String, Integer> occuranceCountVecMap = new HashMap<String, Integer>();
  private long delayTime = 0;
  private String baseURL;
  public String statType;
  boolean isCustomCode = false;
  /**
   * Topology name is appended in the constructors, and parseOption inserts the result between
   * controllerPath and the cluster file's relative path.
   */
  private String topoName = "/mprof/";
  /**
   * Last-modified time of each controller's cluster file at its last parse, so the file is parsed
   * again only when its timestamp is newer.
   */
  static HashMap<String, Long> globalKubeClusterFileModifiedTime = new HashMap<String, Long>();
  private String clusterName;
  /**
   * A new pool is created for each custom-code sample and shut down in that sample's finally
   * block.
   */
  private ExecutorService executorServiceObj;
  /**
   * Kept when the region option is the unresolved "%node_region%" placeholder; the zone field
   * works the same way with "%node_zone%".
   */
  private String region = "default_region";
  private String zone = "default_zone";
  private String nameSpace;

  /**
   * When true, runOnce never reads the cluster file and keeps the default account built in the
   * constructor.
   */
  private boolean isAgent = false;
  
  /**
   * The config request is taken and then cleared from the parameters, so only this instance holds
   * it. controllerName is the last path segment of the controller working dir, e.g. "/ctl/work"
   * gives "work"; a path without '/' is used whole because lastIndexOf returns -1.
   */
  public cm_kubernetes_cluster(Server server) {
    super();
    debugLogfileName = "cm_kubernetes_cluster_debug";
    errorLogfileName = "cm_kubernetes_clusters_error";
    this.server = server;
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    monitorConfigRequest = server.monParameters.getMonConfig();
    server.monParameters.clearMonConfig();
    //controllerWDir
    controllerPath = server.monParameters.getControllerWDir();
    controllerName = controllerPath.substring(controllerPath.lastIndexOf('/') + 1, controllerPath.length());
    topoName += server.monParameters.getTopoName(); // /mprof/TIERS/SERVER
    clusterName = server.monParameters.getClusterName();
    setLogger(cmonLog);
  }
  /**
   * Same setup as the Server constructor, but parameters come from the executor. A non-null
   * cluster name from the server agent helper switches on agent mode and builds the account
   * immediately.
   */
  public cm_kubernetes_cluster(MonitorExecutor executor) {
    super();
    debugLogfileName = "cm_kubernetes_cluster_debug";
    errorLogfileName = "cm_kubernetes_clusters_error";
    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    monitorConfigRequest = executor.getMonParameters().getMonConfig();
    executor.getMonParameters().clearMonConfig();
    //controllerWDir
    controllerPath = executor.getMonParameters().getControllerWDir();
    controllerName = controllerPath.substring(controllerPath.lastIndexOf('/') + 1, controllerPath.length());
    topoName +=  executor.getMonParameters().getTopoName(); // /mprof/TIERS/SERVER
    clusterName = executor.getMonParameters().getClusterName();
  	if(executor.getServerAgentHelper().getClusterName() != null) {
  	  //Agent monitor: use a default cluster account built from the agent's cluster name
  	  isAgent = true;
  	  setkubeClusterAccountWithDefVal();
  	}
    setLogger(cmonLog);
  }

  /**
   * Standalone use from main: no Server or executor, so controllerName is fixed to "StandAlone"
   * and no config request is loaded here.
   */
  public cm_kubernetes_cluster() {
    super();
    debugLogfileName = "cm_kubernetes_cluster_debug";
    errorLogfileName = "cm_kubernetes_clusters_error";
    configureLogsAndParam(null);
    controllerName = "StandAlone";
    setLogger(cmonLog);
  }

  public String getNameSpace() {
    return nameSpace;
  }

  public void setNameSpace(String nameSpace) {
    this.nameSpace = nameSpace;
  }

  public String getRegion() {
    return region;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  public String getZone() {
    return zone;
  }

  public void setZone(String zone) {
    this.zone = zone;
  }

  /**
   * Builds one account named after the agent's cluster and prepares its generic REST
   * configuration. This is the only account the agent-mode loop uses.
   */
  private void setkubeClusterAccountWithDefVal() {
  	KubeClusterAccount kubeClusterAccount = new KubeClusterAccount();
  	kubeClusterAccount.setClusterName(executor.getServerAgentHelper().getClusterName());
    kubeClusterAccount.setInGenericRestConfiguration(cmonLog);
  	kubeClusterAccountSet.add(kubeClusterAccount);
  }
    
	public String getBaseURL()
	{
		return baseURL;
	}
  
  /**
   * Arguments and outToClient come from the Server when one is set, otherwise arguments come from
   * the executor. On a successful parse, runOnce blocks for the monitor's lifetime.
   */
  @Override
  public void startMonitor() {
    String strMonArgs = null;
    try {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called");
      if (server != null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called. Running on a separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        strMonArgs = server.monParameters.cmdArgs;
      }  else  {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        strMonArgs = executor.getMonParameters().cmdArgs;
      }
      if (parseOption(cmonUtils.convertStringTOStringArray(strMonArgs))) {
        runOnce();
      } else {
        cmonLog.errorLog(className, "startMonitor", "", "", "Error in parsing monitor arguments");
        usage("Error in parsing arguments. Argument - " + strMonArgs);
        closeMonitor();
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }
  
  @Override
  public void runOnce() {
    long execTime;
    long timeToSleep;
    try {
      cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");
      // Schema validation, parsing and graph counting apply only to the generic path. parseOption
      // must run first because it sets isCustomCode.
      if (isCustomCode == false) {
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Going to validate configuration file.");
        if (!validateConfiguration(monitorConfigRequest)) {
          Utils.logErrorMsg(className, outToClient, "ERR_E320", "Monitor configuration json is not valid as per Schema.", executor, cmonLog);
          cmonLog.errorLog(className, "runOnce", "", "", "Monitor configuration json is not valid. Going to close monitor " + monitorConfigRequest);
          closeMonitor();
        }

        cmonLog.debugLogAlways(className, "runOnce", "", "", "Going to get configuration object.");
        if (!getJsonConfigObject() || jsonConfigObj == null) {
          Utils.logErrorMsg(className, outToClient, "ERR_E320", "Monitor configuration json syntax is not valid", executor, cmonLog);
          cmonLog.errorLog(className, "runOnce", "", "", "Monitor configuration json syntax is not valid. Hence closing monitor");
          closeMonitor();
        }
        // The raw request text is dropped once it has been parsed into jsonConfigObj.
        monitorConfigRequest = null;
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Going to count total number of graphs configured in the configuration json.");
        if (!setTotalGraphCount()) {
          Utils.logErrorMsg(className, outToClient, "ERR_E134", "Monitor configuration json metric index are not valid", executor, cmonLog);
          cmonLog.errorLog(className, "runOnce", "", "", "Monitor configuration json metric index are not valid. Hence closing monitor");
          closeMonitor();
        }
      }
      // main thread loop
      while (monParam != null && !monParam.isInterrupted() || isFromMain) {
        execTime = System.currentTimeMillis();
        if (isTestOver()) {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over. Going to close monitor.");
          closeMonitor();
        }
        // Per-sample maps are emptied so values from the previous sample are not sent again.
        vecDataMap.clear();
        dataMap.clear();
        getReplaceParamValuesMap().clear();
        // Outside agent mode, accounts are reloaded each sample. A read failure or an empty
        // selection sends a delete vector and skips the sample after a full interval's sleep.
        if (!isAgent && (!getAndSetKubernetesClusterAcc() || kubeClusterAccountSet.size() == 0)) {
          cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting kubernetes Cluster list.");
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Going to send delete vector.");
          if (getAndSendDeleteVector()) cmonLog.debugLogAlways(className, "runOnce", "", "", "Delete vector data sent successfully.");
          Thread.sleep(interval);
          continue;
        }
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in to read kubernetes cluster file = " + (System.currentTimeMillis() - execTime) + "ms.");
        // Fails only when every account's token could not be created; see checkAndUpdateToken.
        if(!checkAndUpdateToken()) {
          cmonLog.errorLog(className, "runOnce", "", "", "Error occur in fetching token.");
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Going to send delete vector.");
          if (getAndSendDeleteVector()) cmonLog.debugLogAlways(className, "runOnce", "", "", "Delete vector data sent successfully.");
          Thread.sleep(interval);
          continue;
        }

        if(isCustomCode) usingCustomCode();
        else usingGenericInterface();

        execTime = System.currentTimeMillis() - execTime;
        // The sleep is shortened by the sample's processing time. With interval 60000 and execTime
        // 2500, the sleep is 57500 ms. With execTime 60000, timeToSleep is 0, so the next sample
        // starts at once. An execTime of 0 keeps the full interval.
        timeToSleep = interval;
        // means execTime > 0ms
        if (execTime > 0) {
          timeToSleep = interval - execTime;
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + execTime + "ms, sleep interval = " + timeToSleep + "ms");
          if (timeToSleep < 1) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + execTime + "ms is more than or equal inteval, so monitor continue to next sample.");
            continue;
          }
        }
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is going to sleep for interval = " + timeToSleep + " millisecond.");
        Thread.sleep(timeToSleep);
      }
    } catch (Exception e) {
      // Any exception ends monitoring: the error is reported, a critical event is logged and the
      // monitor is closed.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      logEvent("Critical", "Not able to get data, please check the given url.");
      closeMonitor();
    }
  }
  
  /**
   * Builds one generator per account from the factory for statType and runs them in parallel.
   * Results are read in account-iteration order, new vectors are registered, and vectors that
   * stayed silent too long are deleted.
   */
  private void usingCustomCode() throws Exception {
    try {
      HashMap responseHM;
      HashMap<String, String> vectorUpdatedHM = new HashMap<String, String>();
      List<KubernetesDataGenerator> futureList = new ArrayList<KubernetesDataGenerator>();
      for(KubeClusterAccount accountInfo: kubeClusterAccountSet) {
        // The shared configuration field is switched to each account's configuration before that
        // account's generator is initialized.
        configuration = accountInfo.getConfiguration();
        KubernetesDataGenerator kubernetesDataGenerator = KubernetesFactory.getGenericFactory().getDataGenerator(statType);
        kubernetesDataGenerator.initialize(cmonLog, cmonUtils, this, outToClient, executor, accountInfo); // setting logger, monitor config object and cmon Utils
        futureList.add(kubernetesDataGenerator);
      }
      // At most 10 threads, fewer when there are fewer accounts.
      executorServiceObj = Executors.newFixedThreadPool(Math.min(10, futureList.size()));

      // invokeAll blocks until every task finishes, so each future is already done when checked.
      List<Future<HashMap<String, String>>> result = executorServiceObj.invokeAll(futureList);
      for(int i = 0; i < result.size(); i++) {
        responseHM = null;
        Future<HashMap<String, String>> future = null;
        try {
          future = result.get(i);
          if (future.isDone()) {
            if(future.get() != null) {
              responseHM = future.get();
              Set keySet = responseHM.keySet();
              Iterator iter = keySet.iterator();
              while(iter.hasNext()) {
                String key = (String)iter.next();
                // Records every vector that reported in this sample; the idle check below uses it.
                if(vectorUpdatedHM.get(key) == null) {
                  vectorUpdatedHM.put(key, "");
                }
                // A first-seen key takes the current vecSeqID and the counter advances. With
                // vecSeqID 5 and key "a", the line is "5:a|<value>" and the next new key gets 6;
                // later samples send "5|<value>".
                if (vecSeqIdMap.get(key) == null) {
                  vecSeqIdMap.put(key, vecSeqID++);
                  sendData(vecSeqIdMap.get(key) + ":" + key + "|" + responseHM.get(key) + "\n");
                }else{
                  sendData(vecSeqIdMap.get(key) + "|" + responseHM.get(key) + "\n");
                }
              }
            }
          }
        } catch (Exception ex) {
          // A failing account is logged and skipped, so the other accounts' results are still
          // sent.
          cmonLog.stackTraceLog(className, "usingCustomCode", "", "", "Exception occured while returning result = ", ex);
        }
      }

      //Check for vectors which are not coming i.e IDLE VECTOR
      StringBuffer deleteVector = new StringBuffer();
      // For each known vector, the counter is reset to 0 when it reported. Otherwise it is
      // incremented, or set to 0 on a first miss with no entry. With maxVecPersistCount 3, a
      // vector that reported last sample reaches 1, 2, 3 and is deleted on its third consecutive
      // silent sample.
      Iterator itr = vecSeqIdMap.entrySet().iterator();
      while(itr.hasNext()) {
        String key = (String)((Map.Entry)itr.next()).getKey();
        if(vectorUpdatedHM.get(key) == null) {
          if(occuranceCountVecMap.get(key) == null) occuranceCountVecMap.put(key, 0);
          else occuranceCountVecMap.put(key, occuranceCountVecMap.get(key) + 1);
        } else {
          occuranceCountVecMap.put(key, 0);
        }

        if(vectorUpdatedHM.get(key) == null && occuranceCountVecMap.get(key) >= maxVecPersistCount) {
          cmonLog.debugLog(className, "usingCustomCode", "", "", "key=" + key + ",Not found in current vector max occurance count=" + occuranceCountVecMap.get(key) + "So sending delete vector.");
          deleteVector.append(vecSeqIdMap.get(key)).append(":").append(key).append(" ");
          // Removing the id from vecSeqIdMap means a vector that returns gets a new id and is sent
          // again with its name.
          itr.remove();
          occuranceCountVecMap.put(key, 0);//If vector come again, so, it's occurance count should be 0 instead of maxOccurance
        }
      } // end of while

      if (!deleteVector.toString().equals("")) {
        // Format: "DELETE_VECTOR|id:name id:name \n", one space-terminated entry per deleted
        // vector.
        String deleteVectorStr = "DELETE_VECTOR|" + deleteVector.toString() + "\n";
        cmonLog.debugLogAlways(className, "usingCustomCode", "", "", "Sending Delete Vector Message to NS/NDE = " + deleteVectorStr);
        sendData(deleteVectorStr);
      }

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "usingCustomCode", "", "", "Exception occured while getting data from service = ", e);
    } finally {
      // The pool is shut down even after an exception, so its threads do not outlive the sample.
      if(executorServiceObj != null) {
        cmonLog.debugLog(className, "usingCustomCode", "", "", "Going to close executor service.");
        executorServiceObj.shutdown();
      }
    }
  	
  }

  /**
   * Accounts are processed one by one: each KubeEndPoints task runs on its own thread, but
   * future.get blocks until it ends. The account's responses are then merged into dataMap by graph
   * index and converted with createDataMap before the next account is handled.
   */
  private void usingGenericInterface() throws Exception {
    long t1 = System.currentTimeMillis();
    for (KubeClusterAccount kubeClusterAccount : kubeClusterAccountSet) {
      configuration = kubeClusterAccount.getConfiguration();
      // Per-account values for the ${Host}, ${Port} and ${Protocol} placeholders.
      otherParamMap.put("${Host}", configuration.getHost());
      otherParamMap.put("${Port}", configuration.getPort() + "");
      otherParamMap.put("${Protocol}", configuration.getProtocol());

      KubeEndPoints task = new KubeEndPoints(kubeClusterAccount.getBaseURL(), kubeClusterAccount, this, cmonLog);
      FutureTask future = new FutureTask(task);
      Thread myThread = new Thread(future);
      myThread.start();

      HashMap<Integer, List<GenericRestModel>> responseMap = null;
      try {
        responseMap = (HashMap<Integer, List<GenericRestModel>>) future.get();
        if (responseMap != null) {
          HashMap<Integer, List<GenericRestModel>> tempDataMap = responseMap;
          Set tempSet = tempDataMap.keySet();
          Iterator iter = tempSet.iterator();
          while (iter.hasNext()) {
            int gIndex = (Integer) iter.next();
            if (dataMap.get(gIndex) == null) {
              dataMap.put(gIndex, tempDataMap.get(gIndex));
            } else {
              List<GenericRestModel> tempList = dataMap.get(gIndex);
              tempList.addAll(tempDataMap.get(gIndex));
              dataMap.put(gIndex, tempList);
            }
          }
        }
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception occured while returning result = ", e);
      }
      
      cmonLog.debugLog(className, "runOnce", "", "", "Time taken to execute all cluster Data accounts = " + (System.currentTimeMillis() - t1) + "ms.");
      
      // build and send data map
      t1 = System.currentTimeMillis();
      // A failure for any account aborts the whole sample: a delete vector is sent, and
      // sendDataToNS is not reached for any account.
      if (!createDataMap()) {
        cmonLog.errorLog(className, "runOnce", "", "", "Error occured in either creating data map or sending data to NS. ");
        cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
        if (getAndSendDeleteVector()) cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
        return;
      }
      // Emptied so the next account's responses are not merged with this one's.
      dataMap.clear(); 
    } // end loop all clusterList
  
    // Sent once, after every account has gone through createDataMap.
    if (!sendDataToNS()) {
      cmonLog.errorLog(className, "runOnce", "", "", "Error occured in sending data to NS. ");
      cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
      if (getAndSendDeleteVector()) cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
      return;
    }
      
    cmonLog.debugLog(className, "runOnce", "", "", "Time taken in creating data map and sending data to NS = " + (System.currentTimeMillis() - t1) + "ms.");
  }

  /**
   * With a null statType the work is handed to createAndSendData. Otherwise each vector's values
   * are written in graph-id order 1..getGraphCount(), with NaN for missing ids. Vectors whose name
   * contains CAV_VECTOR are skipped. Returns false on any exception.
   */
  public boolean sendDataToNS() {
    cmonLog.debugLog(className, "sendDataToNS", "", "", "Method called.");
    
    try {
      //With more than one sample configured, data is wrapped in SAMPLE_BEGIN/SAMPLE_END
      if (monParam != null && monParam.getNumSamples() > 1) sendData("SAMPLE_BEGIN\n");
      
      if (statType == null) return createAndSendData();
      
      cmonLog.debugLog(className, "sendDataToNS", "", "", "Going to build and send data for stats type = " + statType);
     
      for (String vectorName : vecDataMap.keySet()) {
        if (vectorName.contains(CAV_VECTOR)) continue;
        StringBuffer stringBuffer = new StringBuffer();
        // Example: graph count 3 and a vector holding ids 1 and 3 with values 10.0 and 2.5 give
        // "10.0 NaN 2.5 ".
        for (int graphIndex = 1; graphIndex <= getGraphCount(); graphIndex++) {
          double graphValue = Double.NaN;
          Iterator<Graph> iter = vecDataMap.get(vectorName).iterator();
          while (iter.hasNext()) {
            Graph g = iter.next();
            if (g.getGraphId() == graphIndex) {
              graphValue = g.getGraphValue();
              break;
            }
          }
          stringBuffer.append(graphValue).append(" ");
        }
        if (vecSeqIdMap.get(vectorName) == null) {
          vecSeqIdMap.put(vectorName, vecSeqID++);
          cmonLog.debugLog(className, "sendDataToNS", "", "", "Going to send data = " + vecSeqIdMap.get(vectorName) + ":" + vectorName + "|" + stringBuffer.toString());
          // A new vector is prefixed with customTierServer and '>' when one is set; later lines
          // carry only the id.
          if (customTierServer != null) {
            sendData(vecSeqIdMap.get(vectorName) + ":" + customTierServer + ">" + vectorName + "|" + stringBuffer.append("\n").toString());
          } else {
            sendData(vecSeqIdMap.get(vectorName) + ":" + vectorName + "|" + stringBuffer.append("\n").toString());
          }
        } else {
          cmonLog.debugLog(className, "sendDataToNS", "", "", "Going to send data = " + vecSeqIdMap.get(vectorName) + "|" + stringBuffer.toString());
          sendData(vecSeqIdMap.get(vectorName) + "|" + stringBuffer.toString() + "\n");
        }
      }
      
      if (monParam != null && monParam.getNumSamples() > 1) sendData("SAMPLE_END\n");
    } catch (Exception e) {
      try {
        // SAMPLE_END is still sent after a failure so the sample bracket opened above is closed.
        if (monParam != null && monParam.getNumSamples() > 1) sendData("SAMPLE_END\n");
      } catch (Exception e2) {
        cmonLog.stackTraceLog(className, "sendDataToNS", "", "", "Exception occured in SAMPLE_END = ", e2);
      }
      cmonLog.stackTraceLog(className, "sendDataToNS", "", "", "Exception occured = ", e);
      return false;
    }
    
    return true;
  }

  /*
   * Generates a new token for every account whose token is missing or expired.
   * Returns false only when token generation failed for all accounts.
  */
  private boolean checkAndUpdateToken() {
    try {
      synchronized (controllerVsKubeClusterAcc) {
        int failedTokenCount = 0;
        for (KubeClusterAccount account: kubeClusterAccountSet) {
          // An expiration time of -1 means the token never expires; otherwise it is renewed once
          // the current time reaches the expiration. Accounts are shared through the static map,
          // so renewal runs under its lock.
          if (account.getToken() == null || (account.getExpirationTime() != -1 && System.currentTimeMillis() >= account.getExpirationTime())) {
            cmonLog.debugLogAlways(className, "checkAndUpdateToken", "", "", "Going to generate token for the first time.");
            boolean status = account.createAndSetToken();
            if(!status) {
              failedTokenCount++;
            }
          } else {
            cmonLog.debugLogAlways(className, "checkAndUpdateToken", "", "", "Token not expired yet, so continuing with the same token.");
          }
        }
        // If all token are failed. then retun false
        if(failedTokenCount == kubeClusterAccountSet.size()) {
          //All token failed for available accounts
          return false;
        }
      }
      return true;
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "checkAndUpdateToken", "", "", "Exception occured while checking and updating token. Exception = ", ex);
      return false;
    }
  }

  /*
   * Reads the active kubernetes cluster accounts from the cluster configuration json file
   * (reloaded only when the file was modified) and keeps those matching the configured cluster name.
  */
  private boolean getAndSetKubernetesClusterAcc() {
    KubeClusterAccount[] kubeClusterAccountArr;
    try {
      cmonLog.debugLogAlways(className, "getAndSetKubernetesClusterAcc", "", "", "Method called.");
      File accountPath = new File(controllerPath);
      if (!accountPath.exists()) {
        cmonLog.errorLog(className, "getAndSetKubernetesClusterAcc", "", "", "Kubernetes cluster configuration does not exist.");
        return false;
      }
      // The time is checked once without the lock and again inside it, so only one instance per
      // controller reparses a changed file.
      if (globalKubeClusterFileModifiedTime.get(controllerName) == null || accountPath.lastModified()  > globalKubeClusterFileModifiedTime.get(controllerName)) {
        synchronized (controllerVsKubeClusterAcc) {
          if (globalKubeClusterFileModifiedTime.get(controllerName) == null || accountPath.lastModified() > globalKubeClusterFileModifiedTime.get(controllerName)) {
            HashSet<KubeClusterAccount> tempSet = controllerVsKubeClusterAcc.get(controllerName);
            if (tempSet != null) {
              // The shared set object is cleared and refilled. Instances hold their own copies in
              // kubeClusterAccountSet, so their current selection is untouched.
              tempSet.clear();
            } else {
              tempSet = new HashSet<KubeClusterAccount>();
            }
            Gson gson = new Gson();
            // The reader is closed by try-with-resources even when Gson fails. In that case the
            // timestamp is not stored, so the next sample tries again.
            try (JsonReader reader = new JsonReader(new FileReader(accountPath))) {
              kubeClusterAccountArr = gson.fromJson(reader, KubeClusterAccount[].class);
            }
            KubeClusterAccount tempClusterAccount = null;
            for(KubeClusterAccount clusterAccount : kubeClusterAccountArr) {
              // Only active accounts are kept, each with its generic REST configuration prepared.
              if(clusterAccount.isActive()) {
                clusterAccount.setInGenericRestConfiguration(cmonLog);
                cmonLog.debugLogAlways(className, "getAndSetKubernetesClusterAcc", "", "", "Going to get token for kube service account.");
                tempClusterAccount = clusterAccount;
                tempSet.add(tempClusterAccount);
              }
            }
            controllerVsKubeClusterAcc.put(controllerName, tempSet);
            cmonLog.debugLogAlways(className, "getAndSetKubernetesClusterAcc", "", "", "kube service Account list = " + controllerVsKubeClusterAcc);
            globalKubeClusterFileModifiedTime.put(controllerName, accountPath.lastModified());
          }
        }
      }

      // Selection is done under the lock so another instance cannot rewrite the shared set during
      // the copy. A null clusterName takes all accounts; otherwise only accounts whose cluster
      // name equals it are taken.
      synchronized (controllerVsKubeClusterAcc) {
      kubeClusterAccountSet.clear();
      if (clusterName == null) {
        kubeClusterAccountSet.addAll(controllerVsKubeClusterAcc.get(controllerName));
      } else {
        HashSet<KubeClusterAccount> tempKubeClusterAccountSet = controllerVsKubeClusterAcc.get(controllerName);
        Iterator<KubeClusterAccount> clusterAccountIterator = tempKubeClusterAccountSet.iterator();
        while (clusterAccountIterator.hasNext()) {
          KubeClusterAccount kubeClusterAccount = clusterAccountIterator.next();
          if (clusterName != null && kubeClusterAccount.getClusterName().equals(clusterName)) {
            kubeClusterAccountSet.add(kubeClusterAccount);
          }
        }
      }
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "getAndSetKubernetesClusterAcc", "", "", "Exception while getting and setting kube service account list. Exception = ", ex);
      return false;
    }
    return true;
  }

  @Override
  public boolean parseOption(String args[]) {
    boolean monConfig = false, statsType = false, delayTimeOpt = false, baseURLOpt = false, controllerPathOpt = false, vecPersistCountOpt = false, regionOpt = false, zoneOpt = false, nameOpt = false;
    int c;
    String arg;

    try {

      // adding the topology name in the controller dir for parsing the topology json file
      controllerPath = controllerPath + topoName + "/cloud/kube/kube_cluster_config.json";
      LongOpt[] longopts = new LongOpt[11];
      longopts[0] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
      longopts[1] = new LongOpt("statsType", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[2] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longopts[3] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[4] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'b');
      longopts[5] = new LongOpt("clusterAccount", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[6] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'O');
      longopts[7] = new LongOpt("isCustomCode", LongOpt.NO_ARGUMENT, null, 'C');
      longopts[8] = new LongOpt("region", LongOpt.REQUIRED_ARGUMENT, null, 'j');
      longopts[9] = new LongOpt("zone", LongOpt.REQUIRED_ARGUMENT, null, 'Z');
      longopts[10] = new LongOpt("nameSpace", LongOpt.REQUIRED_ARGUMENT, null, 'n');

      // Letters followed by ':' take an argument; C and D are flags. Each boolean records that its
      // option was seen and is passed to getAndCheckOptArg.
      Getopt g = new Getopt("cm_kubernetes_cluster", args, "y:c:d:b:s:j:Z:O:n:CD", longopts);
      // Unknown options reach case '?' and are only logged.
      g.setOpterr(false); // We'll do our own error handling
      while ((c = g.getopt()) != -1) {
        switch (c) {
          case '?':
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
              break;

          case 'y':
              // The configuration arrives URL-encoded and is decoded as UTF-8.
              monitorConfigRequest = URLDecoder.decode(getAndCheckOptArg(monConfig, c, g), "UTF-8");
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting standalone monitor request.");
              monConfig = true;
              break;

          case 'C':
              isCustomCode = true;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting its custom code or not.");
              break;

          case 's':
              statType = getAndCheckOptArg(statsType, c, g);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Stats type = " + statType);
              statsType = true;
              break;

          case 'd':
              delayTime = Long.parseLong(getAndCheckOptArg(delayTimeOpt, c, g));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Delay Interval set successfully. Delay interval = " + configuration.getDelayInterval());
              delayTimeOpt = true;
              break;

          case 'b':
              baseURL = getAndCheckOptArg(baseURLOpt, c, g);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "GCP base URL = " + baseURL);
              baseURLOpt = true;
              break;

          case 'c':
              controllerPath = getAndCheckOptArg(controllerPathOpt, c, g);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "cluster configuration file path " + controllerPath);
              break;

          case 'O':
              maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(vecPersistCountOpt, c, g));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the max vector persistance counter  = " + maxVecPersistCount);
              vecPersistCountOpt = true;
              break;

          case 'j':
              arg = getAndCheckOptArg(regionOpt, c, g);
              // An unresolved placeholder keeps the default region instead of storing the
              // placeholder text.
              if (!arg.equalsIgnoreCase("%node_region%")) {
                region = arg;
              }
              cmonLog.debugLogAlways(className, "parseOption", "", "", "cluster configuration file path " + region);
              break;

          case 'Z':
              arg = getAndCheckOptArg(zoneOpt, c, g);
              if (!arg.equalsIgnoreCase("%node_zone%")) {
                zone = arg;
              }
              cmonLog.debugLogAlways(className, "parseOption", "", "", "cluster configuration file path " + zone);
              break;

          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;

          case 'n':
              nameSpace = getAndCheckOptArg(nameOpt, c, g);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "cluster configuration file path " + controllerPath);
              break;
        }
      }
      // usage logs critical events and calls closeMonitor.
      if (!statsType) {
        Utils.logErrorMsg(className, outToClient, "ERR_E319", "Mandatory option -S/-statsType <statsType> is missing.", executor, cmonLog);
        usage("Mandatory option -S/-statsType <statsType> is missing.");
      }
      // Log file names get the stats type as a suffix, e.g. "cm_kubernetes_cluster_debug_X" for
      // stats type "X".
      debugLogfileName = "cm_kubernetes_cluster_debug_" + statType;
      errorLogfileName = "cm_kubernetes_clusters_error_" + statType;
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception while parsing arguments. Exception = ", e);
      return false;
    }
    return true;
  }

  @Override
  public void usage(String message) {
    logEvent("Critical", message);
    logEvent("Critical", "Usage - java cm_kubernetes_cluster -S/--<statsType>");
    closeMonitor();
  }

  /**
   * Standalone entry: output goes to stdout, and isFromMain keeps runOnce's loop running without
   * monitor parameters.
   */
  public static void main(String[] args) {
    cm_kubernetes_cluster cm_k8s_cluster = new cm_kubernetes_cluster();
    cm_k8s_cluster.isFromMain = true;
    cm_k8s_cluster.outToClient = new DataOutputStream(System.out);
    if (!cm_k8s_cluster.parseOption(args)) {
      return;
    }

    cm_k8s_cluster.runOnce();
  }
}
