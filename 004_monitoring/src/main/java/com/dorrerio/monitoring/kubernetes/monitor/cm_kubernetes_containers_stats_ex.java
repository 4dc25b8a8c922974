package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.KubernetesNodeRegionZone;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;
import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import monitor.common.CmonLog;

import net.iharder.Base64;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Only one of the two runOnce loops runs per instance, chosen by statsType; both repeat until
 * isTestOver returns true and pace themselves through sleepForInterval.
 */
public class cm_kubernetes_containers_stats_ex extends cm_http_monitor_ex implements Monitor {
  //Stats type to monitor
  private String statsType ;

  /**
   * Maps the discovery key containerId + "_" + pod directory (the pod directory is "pod" followed
   * by the pod uid) to the vector name built from prefix, pod name and container name. Created in
   * runOnce(), filled by parseJSONObjectAndGetData and only ever added to or overwritten;
   * setModelDataMap iterates its keys and splits them back on "_" to find the cgroup directories.
   * For example container id c1 in pod uid u1 gives the key c1_podu1.
   */
  private ConcurrentHashMap<String, String> vectorMap = null;
  /**
   * Maps a cgroup pod directory name such as podu1 to the pod name. updatePodAndVectorMap treats a
   * pod directory absent from here as new, and setModelDataMap uses the name to build the CPU
   * limit lookup key.
   */
  private ConcurrentHashMap<String, String> podIDNameMap = null;

  /**
   * Holds the numeric id given to each full vector key the first time printData sends it; entries
   * are not removed here, so a vector that disappears and comes back keeps its old id. Together
   * with currentVectorMap it is handed to getDeleteVectorsFromSample to report vectors missing
   * from the current sample.
   */
  private ConcurrentHashMap<String, Integer> seqnVectorMap = new ConcurrentHashMap<String, Integer>();
  /**
   * Set of vector keys sent in the current printData call, cleared at the start of each call; only
   * the keys matter, the values are empty strings.
   */
  private Map<String, String> currentVectorMap = new HashMap<String, String>();
  /**
   * Models of the sample being built, keyed as in vectorMap in container mode or by the reader's
   * keys in host modes; setModelDataMap replaces it with a new map every sample so the previous
   * reference can live on in prevModelDataMap.
   */
  private Map<String, KubernetesModel> modelDataMap = null;
  /**
   * Models of the last successfully built sample, whose total CPU time is fed into the next
   * sample's models. Null until the first successful setModelDataMap call.
   */
  private Map<String, KubernetesModel> prevModelDataMap = null;
  /**
   * Maps a container id, which is also the container's cgroup directory name, to the container
   * name; used both for the new-container check and for the CPU limit key.
   */
  private ConcurrentHashMap<String, String> containerIdNameMap = null;
  /**
   * Maps podName + strVectorSeparator + containerName to the container's CPU limit in cores, with
   * -1 meaning no limit found or not parseable. getNodeAPIStats overwrites entries on each
   * refresh; nothing in this class removes them.
   */
  private HashMap<String, Double> podContainerCPUlimitMap = null;
  /**
   * Root of the cgroup v1 hierarchy as seen by the monitor; every cgroup path is built from it as
   * root/controller/kubepods/... and it is replaced by -P.
   */
  String kubernetMetricDirPath = "/host/sys/fs/cgroup";

  /**
   * Set by -n; when true, parseJSONObjectAndGetData drops containers whose name appears in
   * negativeContainerList.
   */
  boolean nFlag = false;
  private ArrayList<String> negativeContainerList = new ArrayList<String>();

  /**
   * Next numeric id printData hands out; it advances once per new vector key.
   */
  private int vecSeqID = 0;
  /**
   * Command run by runVectorCommand to list containers as JSON. -C appends a space and its
   * argument, and custom code mode appends a fixed socket path and URL, so the final string is
   * this prefix followed by the unix socket path and the request URL.
   */
  private String COMMAND = "curl --unix-socket";

//Flag for checking curl command already executed or not.
  private boolean isCurlCmdAlreadyExecuted = false;
  /**
   * Passed as diskType to readDataAndSetDataBlokIO: DISK_SPACE_CONSTANT makes it convert byte
   * counts to MB and feed the size setters, DISK_OPS_CONSTANT keeps raw operation counts and feeds
   * the per-second setters.
   */
  private final String DISK_OPS_CONSTANT = "diskOps";
  private final String DISK_SPACE_CONSTANT = "diskSpace";
  /**
   * Subdirectory of kubepods tried first by every path builder; when the file is not found under
   * kubepods/extendedDirPath/pod/container the builders fall back to kubepods/pod/container.
   * Replaced by -F.
   */
  private String extendedDirPath = "burstable";
  /**
   * Set by -K; while false, containers whose namespace label is kube-system are skipped during
   * discovery.
   */
  boolean isKubePodReq = false;
  /**
   * Base of the host proc file system, passed to the host CPU, memory and disk readers; replaced
   * by -W.
   */
  String procBaseFilePath = "/host/proc";
  /**
   * Host, optionally with port, of the pods API that getNodeAPIStats calls as urlPrefix + nodeIP +
   * "/api/v1/pods"; container mode requires -I unless custom code mode fills it.
   */
  String nodeIP = "";

  //---------For Token----------------
  private String kubeTokenPath = "/var/run/secrets/kubernetes.io/serviceaccount/token";
  /**
   * Bearer token sent by sendRequestToServer. It comes from -t, from the token file read by
   * setKubeToken, or from the service account flow in getServiceAccountToken; runOnce() closes the
   * monitor when it is still null.
   */
  private String KUBETOKEN = null;

  // Constant for CPU factor
  float cpuFactor = 1.0f;

  //Constants for time ans pervious stamp time
  private long prevTimeStamp = 0;
  /**
   * Wall-clock time of the sample being read; with prevTimeStamp it is passed to each new
   * KubernetesContainerModel, and it becomes prevTimeStamp only after setModelDataMap succeeds.
   */
  private long currentTime = 0;

  //DEFAULT url for connection 
  private String urlPrefix = "https://";
  //---------------for Auth------------
  private String ServiceAccPath = "";
  /**
   * Filled by GCPTokenGenerator.getToken on every service account refresh; its token is copied
   * into KUBETOKEN only when it is non-empty.
   */
  private TokenDto TokenDTOObj = new TokenDto();
  /**
   * Failures of getServiceAccountToken still allowed before the monitor is closed; reset to 10 on
   * success. Starting from 10, failures 1 to 10 each decrement it and return false, and the 11th
   * consecutive failure closes the monitor; every failure also sleeps one interval.
   */
  int checkRetryCounter = 10;
  //Flag for service account file path

  boolean AFlag = false;


  //Flag for token path
  boolean fFlag = false;

  //Flag for token
  boolean tFlag = false;

  // specify numbers of time after which api and curl command will execute
  private int apiCmdCount = 1;

  // kubernetes group and cluster name
  String cluster = "default";
  /**
   * host:port used as the lookup key for KubernetesNodeRegionZone when printData builds vector
   * keys; the executor constructor replaces it with the agent's kube host and port.
   */
  String clusterIP = "kubernetes:443";

  //Monitor parameters
  private MonParameters monParam = null;

  //Flag for custom code mode
  boolean isCustomCode = false;

  //Url configuration
  private GenericRestConfiguration genericRestConfig = null;
  
  /**
   * Compiled device-name patterns excluded in diskStats mode: every -x pattern plus ^loop\d+$,
   * built at the end of parseOption and passed only to KuberenetesHostDiskDataReader.
   */
  private Set<Pattern> excludePatternSet = new HashSet<Pattern>();

  /**Cunstructor: Setting log file names and monitor parameters*/
  public cm_kubernetes_containers_stats_ex(Server server) {
    // Log file names and className are the same in all three constructors; className drops the _ex
    // suffix and tags every log line below.
    debugLogfileName = "cm_kubernetes_containers_stats_ex_debug";
    errorLogfileName = "cm_kubernetes_containers_stats_ex_error";
    className = "cm_kubernetes_containers_stats";
    // Agent-server path: parameters and output stream come from the server object, while cluster
    // and clusterIP keep their defaults.
    this.server = server;
    this.monParam = server.monParameters;
    outToClient = server.outTOClient;

    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }

  /**Cunstructor: Setting log file names, monitor parameters and kubernetes cluster*/
  public cm_kubernetes_containers_stats_ex(MonitorExecutor executor) {
    debugLogfileName = "cm_kubernetes_containers_stats_ex_debug";
    errorLogfileName = "cm_kubernetes_containers_stats_ex_error";
    className = "cm_kubernetes_containers_stats";
    // Executor path: parameters come from the executor, which is also passed to Utils.logErrorMsg
    // throughout the class.
    this.executor = executor;
    monParam = executor.getMonParameters();

    // setting kubernetes cluster and cluster IP
    if(executor.getServerAgentHelper().getClusterName() != null)
    {
      // Only when the executor reports a cluster name are the cluster name and the host:port key
      // replaced; otherwise the defaults default and kubernetes:443 stay.
      this.cluster = executor.getServerAgentHelper().getClusterName();
      this.clusterIP = executor.getServerAgentHelper().getKubeHost()+":"+ executor.getServerAgentHelper().getKubePort();
    }

    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }

  /**Cunstructor: Setting log file names*/
  public cm_kubernetes_containers_stats_ex() {
    debugLogfileName = "cm_kubernetes_containers_stats_ex_debug";
    errorLogfileName = "cm_kubernetes_containers_stats_ex_error";
    className = "cm_kubernetes_containers_stats";
    // No-argument path used by main: monParam stays null, so printData sends no
    // SAMPLE_BEGIN/SAMPLE_END markers and main calls parseOption itself instead of going through
    // startMonitor.
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  @Override
  public void startMonitor() {
    // Agent entry point: turns the configured argument string into an array, parses it, then
    // blocks in one of the runOnce loops. statsType must have been set by -S; any exception,
    // including one from a missing stats type, is only logged here.
    try {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called");

      // Marks the run as agent-driven; main sets this to true instead.
      isFromMain = false;

      String arr[] = cmonUtils.convertStringTOStringArray(monParam.getCmdArgs());
      this.parseOption(arr);

      // if stats type is container then it will create vector and context
      if(statsType.equalsIgnoreCase("container")){

        // Container mode needs the token, discovery and vector maps, which only runOnce() sets up.
        runOnce();
      } else{// otherwise it does not need any vector or metric
        // Host modes read through separate reader classes and need no token or discovery.
        runOnce(statsType);
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  @Override
  public void usage(String msg) {
    // usage neither throws nor returns a status, so callers such as parseOption keep running after
    // it; shutting down is left to closeMonitor.
    logEvent("Critical", "Error:" + msg);// Sending critical event to GUI
    closeMonitor();//Closing socket and text writter 
  }


  /**
   * setDirectoryList This functon listing the directory of pod and container
   * @param type - pod or container
   * @param podDir - Pod directory, used when listing containers
   * @param list - Array list stores pod or container id
   */

  private void setDirectoryList(String type, String podDir, ArrayList<String> list) {

    // Appends directory names under the memory controller's kubepods directory to the caller's
    // list. For type pod it keeps subdirectories whose name starts with pod, so kubepods/podu1
    // adds podu1; for type container it lists every subdirectory of kubepods/podDir. Only the
    // top-level kubepods directory is scanned, not the extendedDirPath subdirectory, and a missing
    // directory leaves the list unchanged.
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setDirectoryList", "", "", "method called.");

    try {
      String dirName = "";
      String checkDir = "";
      //This will be used in getting directory stats for the given ID
      if (type.equals("pod")) {
        // Pod directories sit directly under kubepods in the memory controller.
        checkDir = kubernetMetricDirPath + File.separator + "memory" + File.separator + "kubepods";
      } else {
        // Container directories are the subdirectories of the pod directory passed in.
        checkDir = kubernetMetricDirPath + File.separator + "memory" + File.separator + "kubepods" + File.separator + podDir;
      }

      if (cmonLog.debugLevel >= CmonLog.INFO)
       cmonLog.debugLog(className, "setDirectoryList", "", "", "path =" + checkDir);

      // if directory name is getting startWith pod or it is a container directory then add into list
      File dir = new File(checkDir);
      // A missing path or a plain file adds nothing; an exception while listing is logged and the
      // list keeps what was added so far.
      if (dir.exists() && dir.isDirectory()) {
        for (File f : dir.listFiles())
          if (f.isDirectory()) {
            
            if (type.equals("pod")) {
              // The pod prefix filters out other entries under kubepods, such as the
              // extendedDirPath directory.
              if ((dirName = f.getName()).startsWith("pod")) {
                if (cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "setDirectoryList", "", "", "Added pod directory into list name is =" + dirName);
                list.add(dirName);
               
              }
            } else {
              if (type.equals("container")) {
                dirName = f.getName();
                if (cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "setDirectoryList", "", "", "Added " + "container" + " directory into " + "container" + " dir list name is =" + dirName);
                list.add(dirName);
               
              }
              
            }
          }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "setDirectoryList", "", "", "Exception in listing directory =", e);
    }
  }


  /**
   * updatePodAndVectorMap This functon updating vector map and pod map only when pod or container id 
   * is not exist in the respective map
   */

  public void updatePodAndVectorMap(long count) {

    // Decides once per sample whether discovery must be repeated, and repeats it. A pod directory
    // unknown to podIDNameMap, or, when every pod is known, a container directory unknown to
    // containerIdNameMap, sets isCurlCmdAlreadyExecuted; discovery also runs on each sample whose
    // count is a multiple of apiCmdCount. For example with apiCmdCount 5 it runs at samples 5, 10
    // and 15 even when nothing changed. runOnce() resets the flag after this call returns.
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "updatePodAndVectorMap", "", "", "method called. MonitorSampleCount = " + count);

    try {
      long start = System.currentTimeMillis();
      // Fresh lists on every call, so only the current cgroup contents are compared.
      ArrayList<String> tmpPodList=new ArrayList<String>();
      setDirectoryList("pod", "", tmpPodList);
      ArrayList<String> tmpContainerList;
      
      if (tmpPodList.size() > 0) {
        tmpContainerList=new ArrayList<String>();
        for (String podDirName : tmpPodList){ 
          // A pod directory with no mapping means a pod appeared since the last discovery; the
          // scan stops at the first one because one refresh covers all.
          if (podIDNameMap.get(podDirName) != null) {
            setDirectoryList("container", podDirName, tmpContainerList);
            
          } else {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "updatePodAndVectorMap", "", "", "directory =" + " " + podDirName + " not in the map = [" + " " + podIDNameMap.toString() + " ] hence generating vector again.");
            isCurlCmdAlreadyExecuted = true;
            break;
          }
        }
          
        // Container ids are checked only when every pod was known, since an unknown pod already
        // forces a refresh; any subdirectory of a known pod whose name is not a known container id
        // counts as new.
        if (!isCurlCmdAlreadyExecuted && tmpContainerList.size() > 0) {
          for (String conatinerDirName : tmpContainerList){
            if (containerIdNameMap.get(conatinerDirName) != null) {
              //Not added in list as already exists in map
            } else {
              cmonLog.debugLog(className, "updatePodAndVectorMap", "", "", "directory =" + " " + conatinerDirName + " not in the map = [" + " " + containerIdNameMap.toString() + " ] hence generating vector again.");
              isCurlCmdAlreadyExecuted = true;
              break;
            }
          }
        }
        
      }

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "updatePodAndVectorMap", "", "", "Total time taken (ms) to check pod and containers files =" + (System.currentTimeMillis() - start));

      //Hit the unix socket api and add into the list and map
      if (isCurlCmdAlreadyExecuted || (apiCmdCount > 0) && (((count % apiCmdCount) == 0))) {
        // The condition above reads as flag || (apiCmdCount > 0 && count % apiCmdCount == 0), so a
        // zero or negative apiCmdCount turns periodic refresh off without dividing by zero. CPU
        // limits are refreshed first; a failure is only logged and the older limits stay in the
        // map.
        boolean isPodLimitSuccess=getNodeAPIStats();

        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "updatePodAndVectorMap", "", "", "Get Pod CPU Limit from API Status = " + isPodLimitSuccess);
      
        long start1 = System.currentTimeMillis();
        // A null or empty command result skips generateVectorMap and keeps the existing maps for
        // this sample, instead of closing the monitor as the first discovery in runOnce() does.
        String cmdOutput = runVectorCommand();

        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "updatePodAndVectorMap", "", "", "command output = " + cmdOutput);

        if (cmdOutput != null && !cmdOutput.isEmpty()) {
          // New containers are added to the maps; entries for containers that are gone remain.
          generateVectorMap(cmdOutput);
        }
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "updatePodAndVectorMap", "", "", "Total time taken (ms) to hit unix sock api and parse response = " + (System.currentTimeMillis() - start1));
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "updatePodAndVectorMap", "", "", "Exception in update vector model data map =", e);
    }
  }




  /**
   * setKubeToken This functon reads the kubernetes token from the token file, skipping new line characters
   */

  private void setKubeToken() {

    // Reads the token file byte by byte while available() reports more, dropping every newline
    // character so a trailing newline does not end up in the Authorization header. If the file
    // cannot be opened the outer catch logs it and KUBETOKEN keeps its previous value, which
    // runOnce() then checks for null.
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setKubeToken", "", "", "method called.");
    try {
      //For reading file it creates a object of file with reference of token path
      File apiTokenFile = new File(kubeTokenPath);
      //it creates a reference of string buffer
      StringBuffer buff = new StringBuffer();
      //Getting token from file using filr input stream
      InputStream inputStream = new FileInputStream(apiTokenFile);
      //it creates a char reference
      char letter;
      try {
        //Loops through until getting available 0
        while (inputStream.available() > 0)
        {
          //reading the character from file
          letter = (char) inputStream.read();
          //it asigned next line check if next data equals or not
          if (letter == '\n') {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "setKubeToken", "", "", "New line found in token, hence skipping this line.");
            continue;
          } else {
            buff.append(letter);
          }
        }
      } catch (Exception e) {

        cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in read file ", e);
      } finally {
        // The stream is closed even when a read fails; whatever was read before the failure still
        // becomes the token.
        inputStream.close();
      }
      //it assigned token from buffer to token string
      KUBETOKEN = buff.toString();
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "setKubeToken", "", "", "Token readed from file = " + kubeTokenPath);
    } catch (Exception e) {

      cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in getting kube token ", e);
    }
  }


  /**
   * runOnce This functon creating vector map and get the data from cgroup file system
   */

  @Override
  public void runOnce() {

    // Container-mode loop. Order matters: a token must exist before the pods API call, the maps
    // must be created before generateVectorMap fills them, and one successful discovery must
    // happen before the sampling loop, which then refreshes the token, rechecks discovery, reads
    // cgroup files and sends data each interval.
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "runOnce", "", "", "method callled.");
    }
    try {

      //If token is not set through command and service account file we will use Kubernetes generted token
      if (KUBETOKEN == null && !AFlag) {
        // A token given with -t is kept as is; the token file is read only when neither -t nor -A
        // supplied one.
        setKubeToken();
      }

      //If service account json path set then generating the  access token
      if (AFlag) {
        // With -A the service account flow runs even if -t was also given in custom code mode, and
        // its token replaces KUBETOKEN.
        getServiceAccountToken();
      }

      //If kubernetes token is still null then logging error and stopping the monitor
      if (KUBETOKEN == null) {

        // Without a token neither the pods API call nor sampling is attempted.
        Utils.logErrorMsg(className, outToClient, "ERR_E132", "Error occur in getting token", executor, cmonLog);



        closeMonitor();
        return;
      }

      //Creatting objects
      vectorMap = new ConcurrentHashMap<String, String>();
      // The maps are created here, not in the constructors, so every method that reads them
      // assumes this method has started; host-mode runs leave them null.
      podIDNameMap = new ConcurrentHashMap<String, String>();
      containerIdNameMap = new ConcurrentHashMap<String, String>();
      podContainerCPUlimitMap = new HashMap<String, Double>();
      modelDataMap = new HashMap<String, KubernetesModel>();

      //Below parmeter is for monitor sample count only (in case of kubernetes stats type = container)
      long monitorSampleCount = 1;

      //Getting cpu limits of pod containers from api
      boolean isPodLimitSuccess=getNodeAPIStats();

      // A failed limits call does not stop the monitor; containers then get -1 as their CPU limit.
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "", "", "Get Pod CPU Limit from API Status = " + isPodLimitSuccess);
      
      //Here it is running socket command
      String cmdOutput = runVectorCommand();
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "", "", "command output = " + cmdOutput);

      //In case command output is empty then logging error and closing the monitor
      if (cmdOutput == null || cmdOutput.isEmpty()) {
        // Unlike later refreshes, an empty first discovery closes the monitor, since there would
        // be no vectors to sample.
        logEvent("Critical", "No resposne found for command " + COMMAND + " hence closing the monitor.");
        cmonLog.errorLog(className, "runOnce", "", "", "No resposne found for command " + COMMAND + " hence closing the monitor.");
        closeMonitor();
        return;
      }

      // A JSON parse failure inside generateVectorMap reports ERR_E299 and calls closeMonitor.
      generateVectorMap(cmdOutput);

      // close monitor if graceful close from NS or custom monitor
      while (!isTestOver()) {

        // Start of the sample, handed to sleepForInterval together with the interval.
        long start1 = System.currentTimeMillis();

        // Refreshing token
        if (!AFlag || (AFlag && getServiceAccountToken())) {
          // Without -A the token is used as is; with -A it is regenerated every sample, and a
          // failed refresh skips the sample after getServiceAccountToken has already slept one
          // interval. The post-increment passes 1 on the first pass, 2 on the next, and so on.
          long initialSampleCount = monitorSampleCount++;

          updatePodAndVectorMap(initialSampleCount);

          //Setting it as false for every run once
          isCurlCmdAlreadyExecuted = false;

          // Taken after discovery and before the files are read, so it is the time stamp the
          // models get for this sample.
          currentTime = System.currentTimeMillis();

          // setModelDataMap returns true even when single files could not be read, since each
          // reader logs and swallows its own errors; only on true are the results sent and kept as
          // the previous sample.
          if (setModelDataMap(vectorMap)) {

            printData(modelDataMap);
            // The whole map becomes the previous sample, so a container missing from this sample
            // has no previous CPU time in the next one.
            prevModelDataMap = modelDataMap;
            prevTimeStamp = currentTime;
          }

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Total time taken to execute runOnce =" + (System.currentTimeMillis() - start1));

          sleepForInterval(start1, interval); 
        }
      }

    } catch (Exception e) {
      // Any exception escaping the loop reports ERR_E277 and closes the monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runonce =", e);
      closeMonitor();
    } 

  }


  /**
   * getServiceAccountToken This functon getting service account token, retrying until
   * the retry limit is exceeded and then closing the monitor
   */

  private boolean getServiceAccountToken() {

    // Generates an access token from the service account JSON file into TokenDTOObj and copies it
    // to KUBETOKEN. Returns true on success; on failure it sleeps one interval and returns false,
    // and once checkRetryCounter has run out it also closes the monitor. An exception from the
    // generator is treated like an empty token.
    try {
      //This log will generaste debug for service account file path
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getServiceAccountToken", "", "", "Generating Access Token For = " + ServiceAccPath);
      //This will generate the token from service account file and store it in token object
      GCPTokenGenerator.getToken(ServiceAccPath, false, TokenDTOObj);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getServiceAccountToken", "", "", "Exception in generating Token ", e);
      TokenDTOObj.setGcpToken(null);
    }
    //Checking token
    if (TokenDTOObj.getGcpToken() == null || TokenDTOObj.getGcpToken().equalsIgnoreCase("")) {

      cmonLog.errorLog(className, "getServiceAccountToken", "", "", "Error in getting Token from file = " + ServiceAccPath);
      logEvent("Critical", "Error in getting Token from file = " + ServiceAccPath + ", again will retry to generate access token after " + interval + "ms...");
      try {
        // This sleep keeps the sampling loop in runOnce() from spinning, because that loop skips
        // its own sleep when this method returns false.
        Thread.sleep(interval);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      if (checkRetryCounter > 0) {
        checkRetryCounter--;
        return false;
      } else{
        Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
        closeMonitor();
        return false;
      }
    }


    // A success restores the full retry budget, so only consecutive failures count toward the
    // limit.
    checkRetryCounter = 10;
    //Setting the KUBETOKEN variable to generated token string in token object
    KUBETOKEN = TokenDTOObj.getGcpToken();

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getServiceAccountToken", "", "", "Generating Access Token For = " + ServiceAccPath);
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getServiceAccountToken", "", "", "Token generated from SA Json file.");
    return true;
  }



  /**
   * getNodeAPIStats This functon getting api stats  for pods with limit="cpu"
   */

  private boolean getNodeAPIStats() {

    // Fetches the pod list from the node and records each container's CPU limit in
    // podContainerCPUlimitMap. It reads items[].metadata.name, items[].spec.containers[].name and
    // resources.limits.cpu; a container without a limits object or without a cpu entry is stored
    // as -1. Returns false when the result is null or any field along the way is missing, since
    // the resulting exception is caught; entries written before the failure stay.
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getNodeAPIStats", "", "", "method called.");
    }

    try {
      //Reads cpu limit of every container of every pod and adds it into the map, returns true on success
      long start1 = System.currentTimeMillis();

      String url = urlPrefix + this.nodeIP + "/api/v1/pods";
      JSONObject nodeApiJsonOBJ = getJSONObjectFromURL(url);

      // if data received is null then returning false
      if (nodeApiJsonOBJ == null) {
        // A null result counts as a failed refresh and the limits already in the map stay.
        cmonLog.errorLog(className, "getNodeAPIStats", "", "", "Response is not in JSON format from = " + url);
        return false;
      }
      //Reading the nodeApiJsonOBJ Items object as JSONArray
      JSONArray itemArray = (JSONArray) nodeApiJsonOBJ.get("items");
      //Iterator to parse json array

      JSONObject itemObj;
      // json-simple arrays are raw lists, so each element is cast to JSONObject; a non-object
      // element ends the whole refresh with a ClassCastException caught below.
      Iterator<JSONObject> iterator = itemArray.iterator();
      while (iterator.hasNext()) {

        itemObj = (JSONObject) iterator.next();
        JSONObject itemMetadata = (JSONObject) itemObj.get("metadata");
        String pod = (String) itemMetadata.get("name");

        String nameSpace = (String) itemMetadata.get("namespace");

        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "Pod Name = " + pod + "Name Space = " + nameSpace);
        }
        JSONObject specJSON = (JSONObject) itemObj.get("spec");
        JSONArray containerJSONArray = (JSONArray) specJSON.get("containers");
        Iterator<JSONObject> iteratorContainer = containerJSONArray.iterator();
        while (iteratorContainer.hasNext()) {
          JSONObject containerJSON = (JSONObject) iteratorContainer.next();
          JSONObject resourceJSONOBJ = (JSONObject) containerJSON.get("resources");
          String containerName = (String) containerJSON.get("name");

          JSONObject limitJSONOBJ = null;


          Set<String> keySet = resourceJSONOBJ.keySet();
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getNodeAPIStats", "", "", "Pod Name = " + pod + ", Name Space = " + nameSpace + ", Resources = " + resourceJSONOBJ);
          }
          // Scanning the key set for limits has the same effect as a direct lookup; resources
          // without limits leave limitJSONOBJ null.
          for (String key : keySet){
            if (key.equals("limits")) {
              limitJSONOBJ = (JSONObject) resourceJSONOBJ.get(key);
            }
          }
          double cpuLimit = -1;
          String cpuLimitString=null;

          // for some k8 if limit="cpu" will not be declared hence added check to avoid null pointer exception.
          if (limitJSONOBJ != null) {
            keySet = limitJSONOBJ.keySet();
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "getNodeAPIStats", "", "", "limitJsonOBJ = " + limitJSONOBJ + " and keyset =" + keySet);
            for (String key : keySet){
              if (key.equals("cpu")){
                cpuLimitString = (String) limitJSONOBJ.get(key);
                // For example cpu "500m" becomes 0.5 and "2" becomes 2.0.
                cpuLimit = getCpuConvertedUnits(cpuLimitString);
              }
            }
          }
          // Keyed by names, not ids, because the API reports names; setModelDataMap rebuilds the
          // same key from podIDNameMap and containerIdNameMap.
          podContainerCPUlimitMap.put(pod+strVectorSeparator+containerName, cpuLimit);

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getNodeAPIStats", "", "", "Pod Name = " + pod + ", Name Space = " + nameSpace + ", cpuLimit = " + cpuLimit);

        }//Container level iterator

      }

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getNodeAPIStats", "", "", "Total time taken (ms) to hit and parse response =" + (System.currentTimeMillis() - start1));
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getNodeAPIStats", "", "", "Caught exception in parsing pod cpu limits", e);
      return false;
    }

  }




  /**
   * getCpuConvertedUnits This functon getting cpuValue
   */

  private double getCpuConvertedUnits(String cpuValue) {

    // Converts a Kubernetes CPU quantity to cores. A value ending in m is millicores: "250m"
    // splits to "250" and gives 250 / 1000.0 = 0.25. Any other value must be a whole number, so
    // "2" gives 2.0, while a fractional value such as "1.5" or a null input throws and yields -1,
    // the same as no limit.
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getCpuConvertedUnits", "", "", "method called with input- " + cpuValue);
    }


    try{

      if (cpuValue.endsWith("m")) {

        String tmpVal[] = cpuValue.split("m");
        cpuValue = tmpVal[0];
        return (Integer.parseInt(cpuValue))/1000.0;

      } else {

        return Integer.parseInt(cpuValue);

      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getCpuConvertedUnits", "", "", "Caught Exception ", e);
      return -1;
    }
  }


  /**
   * Builds a fresh modelDataMap from the current vectorMap keys. For each key it looks up the
   * container's CPU limit by pod and container name, hands the model the limit and the previous
   * sample's total CPU time (0 when there is no previous model), then lets the CPU, block IO and
   * memory readers fill it. Returns false only if an exception escapes the loop, in which case
   * runOnce() neither sends nor advances the previous sample.
   */
  public boolean setModelDataMap(ConcurrentHashMap<String, String> vectorMap) {
    try {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "setModelDataMap", "", "", "method called for map " + vectorMap);

      long start = System.currentTimeMillis();
      Set<String> getKeySet = Utils.getKeySet(vectorMap);

      // A new map each call; the old one survives only through prevModelDataMap.
      modelDataMap = new HashMap<String, KubernetesModel>();

      for (String vecName : getKeySet){
        // The model receives cpuFactor, the previous and current time stamps and the interval at
        // construction, so currentTime must already be set by runOnce() before this call.
        KubernetesContainerModel containerModel = new KubernetesContainerModel(cmonLog, cpuFactor, prevTimeStamp, currentTime, interval);
        String key = vectorMap.get(vecName);
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "setModelDataMap", "", "", "Vector Name = " + key + " for key = " + vecName);
        // Keys have the form containerId_podDir, so index 0 is the container id and index 1 the
        // pod directory; for c1_podu1 the limit key is the pod name of podu1, strVectorSeparator,
        // then the container name of c1.
        String[] idArray = vecName.split("_");
        String limitKey = podIDNameMap.get(idArray[1]) + strVectorSeparator + containerIdNameMap.get(idArray[0]);
        double cpuLimit = -1;
        // A name missing on either side produces a key that is not in the limit map, so the limit
        // stays -1.
        if(podContainerCPUlimitMap.get(limitKey) != null)
        {
          cpuLimit = podContainerCPUlimitMap.get(limitKey);    
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "setModelDataMap", "", "", "CPU Limit(" + cpuLimit + ") for vector = " + key);
        } else {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "setModelDataMap", "", "", "For vector = " + key + ", cpu limit  is not found from api, setting as = -1");
        }
        if(prevModelDataMap != null){
          //Below log is printed only in debug mode as vector map print occupies more memory space
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "setModelDataMap", "", "", "Previous Container Model " + prevModelDataMap);

          // A container new since the last sample starts from previous CPU time 0.
          if(prevModelDataMap.get(vecName) != null){
            KubernetesContainerModel prevModelData = (KubernetesContainerModel)prevModelDataMap.get(vecName);

            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "setModelDataMap", "", "", "Previous CPU Time = ("+prevModelData.getTotalCPUTime()+") for vector = " + key);
            containerModel.setCpuLimit(cpuLimit, prevModelData.getTotalCPUTime());
          } else {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "setModelDataMap", "", "", "vector = " + key + " is not found, so prev cpu time is 0");
            containerModel.setCpuLimit(cpuLimit, 0);
          }
          
        }else {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "setModelDataMap", "", "", "Previous Model is null, so CPU Time = (0) for vector = " + key);
          containerModel.setCpuLimit(cpuLimit, 0);
        }

        // Each reader puts the model into modelDataMap when its file was read, so a container is
        // missing from the map only when none of its readers completed; the order does not change
        // values because the readers set different fields.
        setModelDataCPU(vecName, containerModel);
        setModelDataBlokIO(vecName, containerModel);
        setModelDataMemory(vecName, containerModel);
      }

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "setModelDataMap", "", "", "Total time taken (ms) to read cgroup file system =" + (System.currentTimeMillis() - start));
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "setModelDataMap", "", "", "Exception in setting model data map =", e);
      return false;
    }
  }


  /**
   * Returns the memory.stat path under kubepods/extendedDirPath when that file exists, otherwise
   * the direct kubepods/pod/container path without checking it; callers test existence themselves.
   */
  public String getContainerMemoryStatsFilePath(String containerId, String podId) {
    String statsPath = kubernetMetricDirPath + File.separator + "memory" + File.separator + "kubepods" + File.separator + extendedDirPath + File.separator + podId + File.separator + containerId + File.separator + "memory.stat";
    if (new File(statsPath).exists())
      return statsPath;
    else
      return kubernetMetricDirPath + File.separator + "memory" + File.separator + "kubepods" + File.separator + podId + File.separator + containerId + File.separator + "memory.stat";
  }
  /**
   * Same lookup for memory.usage_in_bytes, the container's current usage in bytes.
   */
  public String getContainerMemoryUsageFilePath(String containerId, String podId) {
    String statsPath = kubernetMetricDirPath + File.separator + "memory" + File.separator + "kubepods" + File.separator + extendedDirPath + File.separator + podId + File.separator + containerId + File.separator + "memory.usage_in_bytes";
    if (new File(statsPath).exists())
      return statsPath;
    else
      return kubernetMetricDirPath + File.separator + "memory" + File.separator + "kubepods" + File.separator + podId + File.separator + containerId + File.separator + "memory.usage_in_bytes";
  }



  /**
   * Reads memory.stat for the detailed counters and memory.usage_in_bytes for current usage; a
   * missing file is logged as an error and leaves its fields unset by this method.
   */
  private void setModelDataMemory(String vecName, KubernetesContainerModel containerModel) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setModelDataMemory", "", "", "method called.");
    try{
      String[] vecArray = vecName.split("_");
      String memoryFilePath = getContainerMemoryStatsFilePath(vecArray[0], vecArray[1]);
      String memoryUsageFilePath = getContainerMemoryUsageFilePath(vecArray[0], vecArray[1]);
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getContainerMemoryStatsFilePath", "", "", "memory file path = " + memoryFilePath);

      File sizeInfo = new File(memoryFilePath);
      File FileUsage=new File(memoryUsageFilePath);
      if (sizeInfo.exists() && !sizeInfo.isDirectory())
        readDataAndSetDataMemory(sizeInfo, vecName, containerModel);
      else
        cmonLog.errorLog(className, "setModelDataMemory", "", "", "memory file path [" + memoryFilePath + "] is not exist.");

      if(FileUsage.exists() && !FileUsage.isDirectory())
        setMemUsage(FileUsage,vecName,containerModel);
      else
        cmonLog.errorLog(className, "setModelDataMemory", "", "", "memory file path [" + FileUsage.getAbsolutePath() + "] is not exist.");

    }catch(Exception e){
      cmonLog.stackTraceLog(className, "setModelDataMemory", "", "", "exception in setting model data map = ", e);
    }
  }

  /**
   * Reads only the first line, which holds usage in bytes, so "1048576" sets usage 1048576.0. An
   * empty file sets nothing but still puts the model into modelDataMap, while a parse failure is
   * logged and the model is not put from here. The streams are closed in both the catch and the
   * finally block; closing an already closed reader has no effect.
   */
  private void setMemUsage(File FileUsage, String vecName, KubernetesContainerModel containerModel) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setMemUsage", "", "", "Method called. Reading File = " + FileUsage.getAbsolutePath());
    FileReader fr = null;
    BufferedReader br = null;

    try {
      fr = new FileReader(FileUsage);
      br = new BufferedReader(fr);
      String line = "";
      while ((line = br.readLine()) != null)
      {
        // trim drops surrounding spaces before parsing.
        containerModel.setMemUsage(Double.parseDouble(line.trim()));

        if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "setMemUsage", "", "", "memory limit for vec = " + vecName + " is = " + containerModel.getMemoryLimit() + " and memory usage =" + containerModel.getMemUsage());
      
        break;
      }
      if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setMemUsage", "", "", "memory usage " + containerModel.getMemUsage() + " for vector vector name = " + vecName);
      modelDataMap.put(vecName, containerModel);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "setMemUsage", "", "", "Exception in reading file = ", e);
      closeOpenStream(fr, br);
      return;
    }
    finally{
      closeOpenStream(fr, br);
    }
  }
  


  /**
   * Parses memory.stat, whose lines are a name and a value separated by one space, and copies
   * seven known counters into the model; for example "rss 1048576" sets the resident set size to
   * 1048576.0. Names match exactly apart from case, so total_rss and similar lines are ignored. An
   * unparsable value aborts the read, leaving the counters set so far in the model without putting
   * it into the map from here.
   */
  private void readDataAndSetDataMemory(File memoryFile, String vecName, KubernetesContainerModel containerModel) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "readDataAndSetData", "", "", "Method called. Reading File = " + memoryFile);
    FileReader fr = null;
    BufferedReader br = null;

    try {
      fr = new FileReader(memoryFile);
      br = new BufferedReader(fr);
      String line = "";
      while ((line = br.readLine()) != null)
      {
        String splitedVal[];

        splitedVal = line.split(" ");

        if (splitedVal[0].equalsIgnoreCase("cache")) {
          containerModel.setCacheMemmorySize(Double.parseDouble(splitedVal[1]));
        } else if (splitedVal[0].equalsIgnoreCase("rss")) {
          containerModel.setResedentSetSize(Double.parseDouble(splitedVal[1]));
        } else if (splitedVal[0].equalsIgnoreCase("mapped_file")) {
          containerModel.setMappedFileSize(Double.parseDouble(splitedVal[1]));
        } else if (splitedVal[0].equalsIgnoreCase("pgpgin")) {
          containerModel.setTotalPageIN(Double.parseDouble(splitedVal[1]));
        } else if (splitedVal[0].equalsIgnoreCase("pgpgout")) {
          containerModel.setTotalPageOUT(Double.parseDouble(splitedVal[1]));
        } else if (splitedVal[0].equalsIgnoreCase("pgfault")) {
          containerModel.setTotalPageFault(Double.parseDouble(splitedVal[1]));
        } else if (splitedVal[0].equalsIgnoreCase("hierarchical_memory_limit")) {
          containerModel.setMemoryLimit(Double.parseDouble(splitedVal[1]));
        }
      }
      modelDataMap.put(vecName, containerModel);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "readDataAndSetData", "", "", "Exception in reading file = ", e);
      closeOpenStream(fr, br);
      return;
    }
    finally{
      closeOpenStream(fr, br);
    }
  }


  /**
   * Chooses the CPU-controller file by cpuFileName: acct gives cpuacct.stat, cpu gives cpu.stat,
   * usage gives cpuacct.usage. Each tries the extendedDirPath directory first and falls back to
   * the direct pod path; any other name returns null.
   */
  public String getContainerCPUStatsFilePath(String containerId, String podId, String cpuFileName) {
    if (cpuFileName.equalsIgnoreCase("acct")) {
      String cpuAcctFilePath1 = kubernetMetricDirPath + File.separator + "cpu" + File.separator + "kubepods" + File.separator + extendedDirPath + File.separator + podId + File.separator + containerId + File.separator + "cpuacct.stat";

      if (new File(cpuAcctFilePath1).exists()) {
        return cpuAcctFilePath1;
      } else {
        return kubernetMetricDirPath + File.separator + "cpu" + File.separator + "kubepods" + File.separator + podId + File.separator + containerId + File.separator + "cpuacct.stat";

      }
    } else if (cpuFileName.equalsIgnoreCase("cpu")) {
      String cpuStatFilePath1 = kubernetMetricDirPath + File.separator + "cpu" + File.separator + "kubepods" + File.separator + extendedDirPath + File.separator + podId + File.separator + containerId + File.separator + "cpu.stat";
      if (new File(cpuStatFilePath1).exists())
        return cpuStatFilePath1;
      else
        return kubernetMetricDirPath + File.separator + "cpu" + File.separator + "kubepods" + File.separator + podId + File.separator + containerId + File.separator + "cpu.stat";
    } else if (cpuFileName.equalsIgnoreCase("usage")) {
      String cpuUsageFilePath = kubernetMetricDirPath + File.separator + "cpu" + File.separator + "kubepods" + File.separator + extendedDirPath + File.separator + podId + File.separator + containerId + File.separator + "cpuacct.usage";
      if (new File(cpuUsageFilePath).exists())
        return cpuUsageFilePath;
      else
        return kubernetMetricDirPath + File.separator + "cpu" + File.separator + "kubepods" + File.separator + podId + File.separator + containerId + File.separator + "cpuacct.usage";
    }
    return null;
  }

  /**
   * Reads the three CPU files of one container into the model. cpuacct.stat and cpu.stat go
   * through the same parser because their key names do not overlap, while cpuacct.usage holds a
   * single number and has its own reader. A missing file is skipped without a log, unlike the
   * memory files.
   */
  private void setModelDataCPU(String vecName, KubernetesContainerModel containerModel) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setModelDataCPU", "", "", "setting data for vector =" + vectorMap.get(vecName));
    try{
      String[] vecValue = vecName.split("_");
      String podId = vecValue[1];
      String containerId = vecValue[0];
      // Only the three names the path builder knows are passed, so it never returns null here.
      File cpuAcctFile = new File(getContainerCPUStatsFilePath(containerId, podId, "acct"));
      File cpuStatFile = new File(getContainerCPUStatsFilePath(containerId, podId, "cpu"));
      File cpuUsageFile = new File(getContainerCPUStatsFilePath(containerId, podId, "usage"));

      if (cpuAcctFile.exists() && !cpuAcctFile.isDirectory()) {

        readDataAndSetCPUModelData(cpuAcctFile, containerModel, vecName);
      }
      if (cpuStatFile.exists() && !cpuStatFile.isDirectory()) {

        readDataAndSetCPUModelData(cpuStatFile, containerModel, vecName);

      }
      if (cpuUsageFile.exists() && !cpuUsageFile.isDirectory()) {
        readCPUUsageInfoModelData(cpuUsageFile, containerModel, vecName);

      }

    }catch(Exception e){
      cmonLog.stackTraceLog(className, "setModelDataCPU", "", "", "exception in setting model data map = ", e);
    }
  }

  /**
   * cpuacct.usage holds one number, the total CPU time in nanoseconds; each non-empty line
   * overwrites it, so the last one wins. This total is what the next sample receives as previous
   * CPU time through prevModelDataMap.
   */
  private void readCPUUsageInfoModelData(File cpuUsageFile, KubernetesContainerModel containerModel, String vecName) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "readCPUUsageInfoModelData", "", "", "method called.");

    FileReader fr = null;
    BufferedReader br = null;
    try {
      fr = new FileReader(cpuUsageFile);
      br = new BufferedReader(fr);
      String line = null;
      while ((line = br.readLine()) != null)
      {
        //totalCPUTime as read from operating system in nanoseconds
        if (!line.equals("")){
          containerModel.setTotalCPUTime(Double.parseDouble(line.trim()));
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "setTimeDataInModel", "", "", "model data = " + containerModel.toString());
          modelDataMap.put(vecName, containerModel);
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "readDataAndSetData", "", "", "Exception in reading file = ", e);
      closeOpenStream(fr, br);
      return;
    }
    finally{
      closeOpenStream(fr, br);
    }
  }

  /**
   * Closing the BufferedReader also closes the FileReader it wraps, so the second close has no
   * effect; both are null-checked because either constructor may have failed.
   */
  protected void closeOpenStream(FileReader fr, BufferedReader br) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "closeOpenStream", "", "", "method called.");
    try{
      if(br != null)
        br.close();
      if(fr != null)
        fr.close();
    }catch(Exception e){
      cmonLog.stackTraceLog(className, "closeOpenStream", "", "", "Exception in closing stream  = ", e);
    }
  }

  /**
   * Parses the space-separated name and value lines of cpuacct.stat (user, system) and cpu.stat
   * (nr_throttled, throttled_time); other lines such as nr_periods are ignored. For example "user
   * 1200" sets user CPU time 1200.0 as read, with no unit conversion here.
   */
  private void readDataAndSetCPUModelData(File cpuAcctFile, KubernetesContainerModel containerModel, String vecName) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "readDataAndSetData", "", "", "Method called. Reading File = " + cpuAcctFile);
    FileReader fr = null;
    BufferedReader br = null;

    try {
      fr = new FileReader(cpuAcctFile);
      br = new BufferedReader(fr);
      String line = "";
      while ((line = br.readLine()) != null)
      {
        String splitedVal[];

        splitedVal = line.split(" ");

        // Parsing data according to key name
        if (splitedVal[0].equalsIgnoreCase("user")) {
          containerModel.setUserCPUTime(Double.parseDouble(splitedVal[1]));

        } else if (splitedVal[0].equalsIgnoreCase("system")) {
          containerModel.setSystemCPUTime(Double.parseDouble(splitedVal[1]));
        } else if (splitedVal[0].equalsIgnoreCase("nr_throttled")) {
          containerModel.setThrottledCount(Double.parseDouble(splitedVal[1]));
        } else if (splitedVal[0].equalsIgnoreCase("throttled_time")) {
          containerModel.setThrottledTime(Double.parseDouble(splitedVal[1]));

        }
      }
      modelDataMap.put(vecName, containerModel);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "readDataAndSetData", "", "", "Exception in reading file = ", e);
      closeOpenStream(fr, br);
      return;
    }
    finally{
      closeOpenStream(fr, br);
    }
  }

  /**
   * Picks blkio.throttle.io_service_bytes for getSizeInfo and blkio.throttle.io_serviced for any
   * other value, each from the extendedDirPath directory when present, otherwise from the direct
   * pod path.
   */
  public String getBlockIoFilePath(String containerId, String podId, String diskType) {

    String ioSizeInfo;
    if (diskType.equalsIgnoreCase("getSizeInfo")) {
      String statsPath = kubernetMetricDirPath + File.separator + "blkio" + File.separator + "kubepods" + File.separator + extendedDirPath + File.separator + podId + File.separator + containerId + File.separator + "blkio.throttle.io_service_bytes";
      if (new File(statsPath).exists())
        ioSizeInfo = statsPath;
      else
        ioSizeInfo = kubernetMetricDirPath + File.separator + "blkio" + File.separator + "kubepods" + File.separator + podId + File.separator + containerId + File.separator + "blkio.throttle.io_service_bytes";
    } else {
      String statsPath = kubernetMetricDirPath + File.separator + "blkio" + File.separator + "kubepods" + File.separator + extendedDirPath + File.separator + podId + File.separator + containerId + File.separator + "blkio.throttle.io_serviced";
      if (new File(statsPath).exists())
        ioSizeInfo = statsPath;
      else
        ioSizeInfo = kubernetMetricDirPath + File.separator + "blkio" + File.separator + "kubepods" + File.separator + podId + File.separator + containerId + File.separator + "blkio.throttle.io_serviced";   
    }
    return ioSizeInfo;

  }

  /**
   * Parses block IO lines of the form "major:minor Operation value" and adds Read and Write values
   * to what the model already holds, so values from several devices are summed. In diskSpace mode
   * bytes become MB: "8:0 Read 2097152" adds 2097152 / (1024*1024) = 2.0 to both the read size and
   * the total read. In diskOps mode the raw operation count is added through the per-second
   * setters. Lines with fewer than three tokens, such as the Total line, are skipped; other
   * operations such as Sync are ignored.
   */
  private void readDataAndSetDataBlokIO(File diskFile, String vecName, String diskType, KubernetesContainerModel containerModel) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "readDataAndSetDataBlokIO", "", "", "Method called. Reading File = " + diskFile);
    FileReader fr = null;
    BufferedReader br = null;

    try {
      fr = new FileReader(diskFile);
      br = new BufferedReader(fr);
      String line = "";
      while ((line = br.readLine()) != null)
      {
        double val = 0;
        String key = null;

        String splitedVal[];
        splitedVal = line.split(" ");

        //If less then three values then dont make data
        if (splitedVal.length < 3) {
          cmonLog.errorLog(className, "readDataAndSetDataBlokIO", "", "", "Line is not valid hence ignoring = " + line);
          continue;
        }

        if (splitedVal[2] != null && splitedVal[2] != "") {

          if (diskType.equals(DISK_SPACE_CONSTANT))
            //it converts Bytes to MB value
            val = Double.parseDouble(splitedVal[2]) / (1024.00 * 1024.00);
          else
            val = Double.parseDouble(splitedVal[2]);

          key = splitedVal[1];

          if (key.equalsIgnoreCase("Read")) {

            if (diskType.equals(DISK_SPACE_CONSTANT)) {
              containerModel.setDiskReadSizeInMB(containerModel.getDiskReadSizeInMB() + val);

              containerModel.setTotalDataReadFromDiskMB(containerModel.getTotalDataReadFromDiskMB() + val);

            } else if (diskType.equals(DISK_OPS_CONSTANT)) {
              containerModel.setDiskReadPerSec(containerModel.getDiskReadPerSec() + val);
            }

          } else if (key.equalsIgnoreCase("Write")) {

            if (diskType.equals(DISK_SPACE_CONSTANT)) {

              containerModel.setDiskWriteSizeInMB(containerModel.getDiskWriteSizeInMB() + val);

              containerModel.setTotalDataWriteToDiskMB(containerModel.getTotalDataWriteToDiskMB() + val);
            } else if (diskType.equals(DISK_OPS_CONSTANT)) {

              containerModel.setDiskWritePerSec(containerModel.getDiskWritePerSec() + val);
            }
          }
        }
      }
      modelDataMap.put(vecName, containerModel);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "readDataAndSetDataBlokIO", "", "", "Exception in reading file = ", e);
      closeOpenStream(fr, br);
      return;
    }
    finally{
      closeOpenStream(fr, br);
    }
  }


  /**
   * Reads both block IO files of one container, bytes first and operation counts second; missing
   * files are skipped without a log.
   */
  private void setModelDataBlokIO(String vecName, KubernetesContainerModel containerModel) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setModelDataBlokIO", "", "", "method called");
    try{
      String[] vecValue = vecName.split("_");

      File blkIOInfo = new File(getBlockIoFilePath(vecValue[0], vecValue[1], "getSizeInfo"));
      File blkOpsInfo = new File(getBlockIoFilePath(vecValue[0], vecValue[1], ""));

      if (blkIOInfo.exists() && !blkIOInfo.isDirectory())
        readDataAndSetDataBlokIO(blkIOInfo, vecName, DISK_SPACE_CONSTANT, containerModel);


      if (blkOpsInfo.exists() && !blkOpsInfo.isDirectory()) {
        readDataAndSetDataBlokIO(blkOpsInfo, vecName, DISK_OPS_CONSTANT, containerModel);
      }
    }catch(Exception e){
      cmonLog.stackTraceLog(className, "", "", "", "Exception in setModelDataBlokIO= ", e);
    }

  }

  /**
   * Host-mode loop for hostcpu, hostmemory, hostblockio and diskStats. Each interval a new reader
   * is built and its parseData result replaces modelDataMap before printData sends it; no token or
   * discovery is involved. An empty result is logged and retried next interval, and only the CPU
   * and memory modes also raise a Critical event. Any exception ends the loop and closes the
   * monitor.
   */
  public void runOnce(String statsType) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "runOnce", "", "", "method called for stats type = " + statsType);

    try {

      while(!isTestOver()){
        long start1 = System.currentTimeMillis();

        if(statsType.equalsIgnoreCase("hostcpu")){

          KubernetesHostCPUDataReader hostCPUDataReader = new KubernetesHostCPUDataReader(kubernetMetricDirPath, cmonLog, procBaseFilePath, this);
          modelDataMap = hostCPUDataReader.parseData();

          if (modelDataMap != null && modelDataMap.size() > 0) {
            printData(modelDataMap);
          } else {
            logEvent("Critical", "No data found. Will retry in next sample.");
            cmonLog.errorLog(className, "runOnce", "", "", "no data found in hence again going to read file.");
          }

        } else if(statsType.equalsIgnoreCase("hostmemory")){

          KuberenetesHostMemoryDataReader hostMemoryDataReader = new KuberenetesHostMemoryDataReader(kubernetMetricDirPath, cmonLog, procBaseFilePath, this);
          modelDataMap = hostMemoryDataReader.parseData();
          if (modelDataMap != null && modelDataMap.size() > 0) {
            printData(modelDataMap);
          } else {
            logEvent("Critical", "No data found. Will retry in next sample.");
            cmonLog.errorLog(className, "runOnce", "", "", "no data found in hence again going to read file.");
          }

        } else if (statsType.equalsIgnoreCase("hostblockio")){   
          KuberenetesHostBlockIODataReader hostBlockIODataReader = new KuberenetesHostBlockIODataReader(kubernetMetricDirPath, cmonLog, this);
          modelDataMap = hostBlockIODataReader.parseData();

          if (modelDataMap != null && modelDataMap.size() > 0) {
            printData(modelDataMap);   
          } else {
            cmonLog.errorLog(className, "runOnce", "", "", "no data found in hence again going to read file.");
          }
        }else if (statsType.equalsIgnoreCase("diskStats")){

          // Only the disk reader receives the vector prefix, the separator and the exclude
          // patterns, because printData uses its keys directly as vector names.
          KuberenetesHostDiskDataReader diskDataReader = new KuberenetesHostDiskDataReader(kubernetMetricDirPath, cmonLog, vectorPrefix, strVectorSeparator, procBaseFilePath, this, excludePatternSet);
          modelDataMap = diskDataReader.parseData();

          if (modelDataMap != null && modelDataMap.size() > 0) {
            printData(modelDataMap);
          } else {
            cmonLog.errorLog(className, "runOnce", "", "", "no data found in hence again going to read file.");
          }
        }
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "printData", "", "", "Total time taken (ms) to to sending data =" + (System.currentTimeMillis() - start1));        
        //sleep this thread for interval
        sleepForInterval(start1, interval);
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runonce =", e);
      closeMonitor();
    }
  }

  /**
   * Sends one sample: for each model a line id:vectorKey|values the first time the vector is seen
   * and id|values afterwards, then a delete message for known vectors absent from this sample. The
   * vector key is cluster, region, zone and node joined by strVectorSeparator, followed by the
   * vector name, except for the custom_monitor entry, which uses the node-level key alone. For
   * example, with seqnVectorMap empty, two containers get ids 0 and 1 and their first lines start
   * with 0: and 1:. Any exception reports ERR_E284 and closes the monitor.
   */
  private void printData(Map<String, KubernetesModel> modelDataMap) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "printData", "", "", "method called to print result map data =" + modelDataMap);

    try{
      currentVectorMap.clear();
      String sampleData = "";
      String vectorName="";
      String vecName;
      String vecKey;
      String outPut;

      // SAMPLE_BEGIN and SAMPLE_END wrap the lines only when more than one sample is requested;
      // with monParam null, as when run from main, they are not sent.
      if(monParam != null && monParam.getNumSamples() > 1)//If num. of samples is specified by the user, need to send sample begin and sample end to NS/NDE
      {
        sampleData="SAMPLE_BEGIN"+"\n";
        sendData(sampleData);
        sampleData = "";
      }

      for(String key : modelDataMap.keySet()){
        KubernetesModel model = modelDataMap.get(key);
        if(!key.equalsIgnoreCase("custom_monitor")){
          vecName="";
          // Outside diskStats mode a key other than custom_monitor is translated through
          // vectorMap, which only the container-mode runOnce() creates; a key without an entry is
          // logged and skipped.
          if(!statsType.equalsIgnoreCase("diskstats"))
            vecName = vectorMap.get(key);
          else
            vecName = key;    

          if(vecName != null){
            // Region, zone and node come from KubernetesNodeRegionZone keyed by clusterIP and are
            // looked up again for every vector.
            vecKey = cluster + strVectorSeparator + KubernetesNodeRegionZone.getGenericFactory(clusterIP).getRegion(cmonLog) + strVectorSeparator + KubernetesNodeRegionZone.getGenericFactory(clusterIP).getZone(cmonLog)+strVectorSeparator+KubernetesNodeRegionZone.getGenericFactory(clusterIP).getNode(cmonLog)+strVectorSeparator+vecName;

            outPut = model.printResult();

            //We will only add vector parameter in C group
            if (currentVectorMap.get(vecKey) == null) {
              currentVectorMap.put(vecKey, "");
            }
            //Genarating the vector map if vector not present in the map and add data to sampledata string
            if (seqnVectorMap.get(vecKey) == null) {
              // vecSeqID++ hands out the current value before advancing, so the first vector gets
              // id 0.
              seqnVectorMap.put(vecKey, vecSeqID++);
              sampleData = seqnVectorMap.get(vecKey) + ":" + vecKey + "|" + outPut + "\n";
            } else {

              sampleData = seqnVectorMap.get(vecKey) + "|" + outPut + "\n";
            }

            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "printData", "", "", "Sending sample data to NS/NDE = " + sampleData);

            sendData(sampleData);
          }else{
            cmonLog.errorLog(className, "printData", "", "", "key = " + key + " is not exsist in vector map hence ignoring it's data.");
          }
        }else{
          vectorName = cluster + strVectorSeparator + KubernetesNodeRegionZone.getGenericFactory(clusterIP).getRegion(cmonLog) + strVectorSeparator + KubernetesNodeRegionZone.getGenericFactory(clusterIP).getZone(cmonLog)+strVectorSeparator+KubernetesNodeRegionZone.getGenericFactory(clusterIP).getNode(cmonLog);
          outPut = model.printResult();

          //We will only add vector parameter in C group
          if (currentVectorMap.get(vectorName) == null) {
            currentVectorMap.put(vectorName, "");
          }
          if (seqnVectorMap.get(vectorName) == null) {
            seqnVectorMap.put(vectorName, vecSeqID++);
            sampleData = seqnVectorMap.get(vectorName) + ":" + vectorName + "|" + outPut + "\n";
          } else {

            sampleData = seqnVectorMap.get(vectorName) + "|" + outPut + "\n";
          }

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "printData", "", "", "Sending sample data to NS/NDE = " + sampleData);

          sendData(sampleData);
        }
      }
      //Below delete vector command will delete that vetor from database which is not available in particular sample.
      String vectorsDeleted = cmonUtils.getDeleteVectorsFromSample(seqnVectorMap, currentVectorMap);
      // getDeleteVectorsFromSample compares all known vectors with those sent in this call; a
      // non-empty result is sent as its own line.
      if (!vectorsDeleted.isEmpty())
        sendData(vectorsDeleted+"\n");

      if(monParam != null && monParam.getNumSamples() > 1)//If num. of samples is specified by the user, need to send sample begin and sample end to NS/NDE
      {
        sampleData="SAMPLE_END"+"\n";
        sendData(sampleData);
        sampleData = "";
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in print result = ", e);
      logEvent("Critical", "command not executed successfully hence closing connection with monitor");
      closeMonitor();
    }
  }


  // ------------------------ Parse command -----------------------------------------------------|
  @Override
  public boolean parseOption(String args[]) {



    //init generic rest configuration  
    genericRestConfig = getGenericRestConfiguration();

    // Reads every option with Getopt into fields, then checks the combination: outside custom code
    // mode at most one of -f, -t and -A may be given and -C is required; -S must name container,
    // hostcpu, hostmemory, hostblockio or diskStats; container mode needs -I unless custom code
    // mode fills nodeIP. Failed checks go through usage, which does not stop parsing. Returns
    // false only when an exception escapes, after reporting ERR_E270 and closing the monitor.
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseOption", "", "", "method called.");


    // Raw -x pattern strings, compiled into excludePatternSet after all options have been read.
    Set<String> pattenForFileteringDisk = new HashSet<String>();

    try {  
      // flag for getting multiple input
      boolean iFlag = false;
      boolean XFlag = false;
      boolean SFlag = false;
      boolean PFlag = false;

      boolean FFlag = false;
      boolean WFlag = false;
      //Flag for getting k8 host Ip
      boolean IFlag = false;

      //Flag for getting CPU factor
      boolean MFlag = false;

      //Flag for command
      boolean CFlag = false;
      //Flag for setting the connection timeout
      boolean oFlag = false;
      //Flag for setting the reading timeout
      boolean RFlag = false;

      //Flag for protocol
      boolean aFlag = false;

      //Flags for proxy user, password and url
      boolean NFlag = false;
      boolean TFlag = false;
      boolean UFlag = false;

      //Flag for api command count
      boolean cFlag = false;

      //Flag for kubernetes cluster
      boolean wFlag = false;

      //this is to filter data disk pattern
      boolean xFlag = false;

      String strOpt = "";

      // 27 long options; each long option's letter must match an entry in the short option string
      // below.
      LongOpt[] longopts = new LongOpt[27];

      longopts[0] = new LongOpt("interval",       LongOpt.REQUIRED_ARGUMENT,      null,  'i');
      longopts[1] = new LongOpt("vecPrefix",      LongOpt.REQUIRED_ARGUMENT,      null,  'X');
      longopts[2] = new LongOpt("statsName",      LongOpt.REQUIRED_ARGUMENT,      null,  'S');
      longopts[3] = new LongOpt("kubeMetricPath", LongOpt.REQUIRED_ARGUMENT,      null,  'P');
      longopts[4] = new LongOpt("extendedDirPath",LongOpt.REQUIRED_ARGUMENT,      null,  'F');
      longopts[5] = new LongOpt("isKubePodReq",   LongOpt.NO_ARGUMENT,            null,  'K');//kubernetesSysPodReq
      longopts[6] = new LongOpt("host",           LongOpt.REQUIRED_ARGUMENT,      null,  'I');
      longopts[7] = new LongOpt("procBaseFilePath", LongOpt.REQUIRED_ARGUMENT,      null,  'W');
      longopts[8] = new LongOpt("cpuFactor",        LongOpt.REQUIRED_ARGUMENT,      null,  'M');//kubeCpuFactor
      longopts[9] = new LongOpt("cmd",            LongOpt.REQUIRED_ARGUMENT,      null,  'C');
      longopts[10]= new LongOpt("connTimeout",    LongOpt.REQUIRED_ARGUMENT,      null,  'o');
      longopts[11]= new LongOpt("readTimeout",    LongOpt.REQUIRED_ARGUMENT,      null,  'R');
      longopts[12]= new LongOpt("protocol",       LongOpt.REQUIRED_ARGUMENT,      null,  'a');
      longopts[13]= new LongOpt("proxyUser",      LongOpt.REQUIRED_ARGUMENT,      null,  'N');
      longopts[14]= new LongOpt("proxyPwd",       LongOpt.REQUIRED_ARGUMENT,      null,  'T');
      longopts[15]= new LongOpt("proxyUrl",       LongOpt.REQUIRED_ARGUMENT,      null,  'U');
      longopts[16]= new LongOpt("apiCmdCount",    LongOpt.REQUIRED_ARGUMENT,      null,  'c');
      longopts[17]= new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT,      null,  'A');
      longopts[18]= new LongOpt("tokenFile",      LongOpt.REQUIRED_ARGUMENT,      null,  'f');
      longopts[19]= new LongOpt("token",          LongOpt.REQUIRED_ARGUMENT,      null,  't');
      longopts[20]= new LongOpt("cluster",        LongOpt.REQUIRED_ARGUMENT,      null,  'w');
      longopts[21]= new LongOpt("region",         LongOpt.REQUIRED_ARGUMENT,      null,  'j');
      longopts[22]= new LongOpt("zone",         LongOpt.REQUIRED_ARGUMENT,      null,  'Z');//zone
      longopts[23]= new LongOpt("isDebug",        LongOpt.NO_ARGUMENT,            null,  'D');
      longopts[24]= new LongOpt("excludeContainer",LongOpt.REQUIRED_ARGUMENT,     null,  'n');
      longopts[25]= new LongOpt("node",        LongOpt.REQUIRED_ARGUMENT,      null,  'Q'); // Node Name
      longopts[26]= new LongOpt("isCustomCode",   LongOpt.NO_ARGUMENT,            null,  'G');

      // Letters followed by a colon take an argument. x, E, j, Z and Q appear here, but only x has
      // a case below; the others, reached also through the long options region, zone and node,
      // fall into default and are ignored after their argument is consumed. setOpterr(false)
      // silences Getopt's own messages, so an unknown option only reaches the '?' case.
      Getopt g = new Getopt(className, args, "i:X:S:P:n:F:W:I:M:f:t:C:o:R:a:A:N:T:U:x:E:Z:w:c:Q:j:GKD", longopts);
      g.setOpterr(false);

      //prints an error message in GetOpt class
      int c;
      while ((c = g.getopt()) != -1) {
        switch (c) {

        case 'i': // interval

          // Each option's flag records that it was seen and is passed to getAndCheckOptArg along
          // with the option letter.
          strOpt = this.getAndCheckOptArg(iFlag, (char) c, g);
          iFlag = true;
          this.interval = cmonUtils.ValidateInterval(strOpt);
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the interval = " + this.interval);
          break;

        case 'X': // vector prefix

          this.vectorPrefix = this.getAndCheckOptArg(XFlag, (char) c, g);
         
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the vectorPrefix = " + this.vectorPrefix);
          
          // NOPREFIX means no prefix; the empty string makes discovery build names from pod and
          // container only.
          if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
          {
           this.vectorPrefix="";
          }
          XFlag = true;
          
          break;


        case 'S': // Stats Name

          this.statsType = this.getAndCheckOptArg(SFlag, (char) c, g);

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the stattype=" + this.statsType);          
          SFlag = true;
          break;     


        case 'P': // kubenretes metric path

          this.kubernetMetricDirPath = this.getAndCheckOptArg(PFlag, (char) c, g);

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "kubernetMetricDirPath = " + this.kubernetMetricDirPath);      
          PFlag = true;
          break; 

        case 'F': // kubernetes burstable metric path

          this.extendedDirPath = this.getAndCheckOptArg(FFlag, (char) c, g);

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "kubernetExtendedDirPath = " + this.extendedDirPath);    
          FFlag = true;
          break; 

        case 'K': // kubernetes system pod flag
          // kubernetesSysPodFlag only feeds the log line; discovery reads the field isKubePodReq.
          boolean kubernetesSysPodFlag = true;

          isKubePodReq = true;
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the kub system pod req flag=" + kubernetesSysPodFlag);    

          break; 


        case 'I': // kubernetes host IP

          this.nodeIP = this.getAndCheckOptArg(IFlag, (char) c, g);
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Kubernetes nodeIp = " + this.nodeIP);    
          IFlag = true;

          break; 

        case 'W': // kubernetes host proc file base path (default /host/proc)

          this.procBaseFilePath = this.getAndCheckOptArg(WFlag, (char) c, g);
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "procBaseFilePath = " + this.procBaseFilePath);    
          WFlag = true;

          break; 

        case 'M': // CPU factor

          strOpt = this.getAndCheckOptArg(MFlag, (char) c, g);
          // A non-numeric factor throws NumberFormatException, which ends parsing through the
          // outer catch.
          this.cpuFactor = Float.parseFloat(strOpt);

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "cpuFactor  = " + this.cpuFactor);          
          MFlag = true;
          break; 

        case 'D':
          this.cmonConfig.addConfigParam("debugFlag", "on");

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the debug on");

          break;          


        case 'C': // command

          // Each -C adds its argument, so -C "socket url" yields "curl --unix-socket socket url",
          // which Runtime.exec later splits on whitespace.
          COMMAND = COMMAND + " " + this.getAndCheckOptArg(CFlag, (char) c, g);
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the COMMAND=" + COMMAND);
          CFlag = true;
          break;

          // read time out
        case 'R':             

          // Seconds are converted to milliseconds, so 5 becomes 5000; zero or a negative value
          // leaves urlReadTimeout as inherited.
          int timeOut = Integer.parseInt(this.getAndCheckOptArg(RFlag, (char) c, g));
          //if timeout is configured with seconds then converting it to millisecond otherwise URL will take it default
          if (timeOut > 0)
            this.urlReadTimeout = timeOut * 1000;

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting URL Timeout = " + this.urlReadTimeout);            
          RFlag = true;

          break;

        case 'a': // protocol
          this.urlPrefix = this.getAndCheckOptArg(aFlag, (char) c, g);
          this.urlPrefix += "://";

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting URL prefix = " + this.urlPrefix);
          aFlag = true;


          break;

        case 'N': 
          // Proxy settings go into genericRestConfig, which sendRequestToServer reads on every
          // request.
          this.genericRestConfig.setProxyUser(this.getAndCheckOptArg(NFlag, (char) c, g));

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Username = " + this.genericRestConfig.getProxyUser());
          NFlag = true;

          break;

        case 'T': 
          this.genericRestConfig.setProxyPassword(this.getAndCheckOptArg(TFlag, (char) c, g));
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Password.");
          TFlag = true;

          break;

        case 'U': 

          String proxyUrl = this.getAndCheckOptArg(UFlag, (char) c, g);
          //url validation
          String []proxyUrlArr = proxyUrl.split(":");
          // The proxy must be host:port; splitting on ':' gives the host at index 0 and the port
          // at index 1, and a non-numeric port is reported through usage.
          if(proxyUrlArr.length < 2)
            this.usage("Invalid Proxy URL: " + proxyUrl + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");

          this.genericRestConfig.setProxyHost(proxyUrlArr[0]);

          try{
            this.genericRestConfig.setProxyPort(Integer.parseInt(proxyUrlArr[1]));
          }catch (NumberFormatException e) {
            this.usage("Invalid Poxy Port: " + proxyUrlArr[1] + "\r\nPort should be numeric and value should be less then 65535.");
          }

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Url=" + proxyUrl);
          UFlag = true;

          break; 



        case 'c': // Get pods CPU Limit and request API counter
          try{
            // An invalid number is only logged, so apiCmdCount keeps its previous value, 1 by
            // default.
            apiCmdCount = Integer.parseInt(this.getAndCheckOptArg(cFlag, (char) c, g));
          } catch (NumberFormatException e) {
            cmonLog.errorLog(className, "parseOption", "", "", "Invalid apiCmdCount configured.");  
          }
          if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting the apiCmdCount = " + apiCmdCount);
          cFlag = true;
          break;
          
        case 'A':// service account JSON file path
          // Using -A switches runOnce() to the service account flow: the token file is not read
          // and the token is regenerated every sample.
          this.ServiceAccPath = this.getAndCheckOptArg(AFlag, (char) c, g);

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting service account file path  = " + this.ServiceAccPath);    
          AFlag = true;
          break;

        case 'f': // k8 token file path 

          this.kubeTokenPath = this.getAndCheckOptArg(fFlag, (char) c, g);

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Kubernetes token file path=" + this.kubeTokenPath);       
          fFlag = true;
          break; 

        case 't': // k8 token  
          // A token given here is used as is for every request.
          this.KUBETOKEN = this.getAndCheckOptArg(tFlag, (char) c, g);
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Kubernetes token.");    
          tFlag = true;
          break;

        case 'w': // kubernetes cluster name with group  
          this.cluster= this.getAndCheckOptArg(wFlag, (char) c, g);
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the cluster = " + this.cluster);    
          wFlag = true;
          break;

        case 'o':
          int timeOut2 = Integer.parseInt(this.getAndCheckOptArg(oFlag, (char) c, g));
          //if timeout is configured with seconds then converting it to millisecond otherwise URL will take it default
          if (timeOut2 > 0)
            this.urlTimeout = timeOut2 * 1000;

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting URL Timeout = " + this.urlTimeout);     
          oFlag = true;


          break;

        case 'n': // containers to be excluded
          // Comma-separated container names, for example app,sidecar; discovery compares names
          // exactly.
          String contNameList = this.getAndCheckOptArg(nFlag, (char) c, g);
          for(String contName: contNameList.split(","))
          {
            negativeContainerList.add(contName);
          }
          nFlag = true;
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "negative filter = " + contNameList);

          break;

        case 'x': // disk patterns to be excluded
          String [] excludeDiskPattern = this.getAndCheckOptArg(xFlag, (char) c, g).split(",");
          for(String patern: excludeDiskPattern)
          {
            pattenForFileteringDisk.add(patern);
          }

          xFlag = true;
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className,"parseOption", "", "", "Exclude Pattern List = "+pattenForFileteringDisk.toString() );

          break;

        case 'G':

          // Custom code mode skips the token and -C checks and later fills nodeIP, the token path
          // and the command itself.
          this.isCustomCode=true;
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting its custom code or not.");
          break;

        case '?':
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
          break;

        default:         
          break;   
        }


      }

      //If monitor is not custom code then token path, token and service account file cannot be set together
      if (!this.isCustomCode) {
        // Outside custom code mode only one token source among -f, -t and -A is allowed; giving
        // none falls back to the default token file path.
        if ((fFlag && tFlag) || (fFlag && AFlag) || (tFlag && AFlag)) {
          Utils.logErrorMsg(className, outToClient, "ERR_E104", "Applicable only for one kubetoken", executor, cmonLog);
          usage("Applicable only for one kubetoken");
        }
        // Without -C the command would be only the curl prefix, with no socket or URL.
        if (!CFlag) {
          Utils.logErrorMsg(className, outToClient, "ERR_E168", "Mandatory option [-C <COMMAND >] is mandatory monitor parameters", executor, cmonLog);
          usage("Mandatory option [-C <COMMAND >] is mandatory monitor parameters.");   
        }
        
      }
      if (!SFlag) {
        usage("Mandatory option [-S/--statsName <stats type>] is mandatory monitor parameters.");  
      }
      // With -S missing, statsType is null here, so this comparison throws and the outer catch
      // reports ERR_E270 and closes the monitor.
      if(!statsType.equalsIgnoreCase("container") && !statsType.equalsIgnoreCase("hostcpu") && !statsType.equalsIgnoreCase("hostmemory") && !statsType.equalsIgnoreCase("hostblockio") && !statsType.equalsIgnoreCase("diskStats")){
        usage("Mandatory option stats type should be one of them [container, hostcpu or hostmemory or hostblockio or diskstats].");
      }
      
      // No need to check for Node IP while running in Custom Mode  
      if(!this.isCustomCode) {
        // Node IP is required for container stats
        if(statsType.equalsIgnoreCase("container") && !IFlag) {
          usage("For Stats type [Container] , Nod IP is mandetory field.");
        }
        
      } else { // Configuring custom code
        
        // In custom code mode the pods API host comes from the executor when it reports a cluster
        // name, otherwise kubernetes:443; the token path returns to the default and a fixed socket
        // path and containers URL are appended to the command.
        if(executor != null && executor.getServerAgentHelper().getClusterName() != null){
          this.nodeIP= executor.getServerAgentHelper().getKubeHost() +":"+ executor.getServerAgentHelper().getKubePort();
        } else {
          this.nodeIP = "kubernetes:443";
        }
        this.kubeTokenPath = "/var/run/secrets/kubernetes.io/serviceaccount/token";
        COMMAND = COMMAND +" "+ "/var/run/docker.sock"+" "+"http://docker/containers/json";
      }

      if(pattenForFileteringDisk == null || pattenForFileteringDisk.size()==0){
          pattenForFileteringDisk=new HashSet<String>();
      }
    
      // Loop devices such as loop0 or loop12 are always excluded, whatever -x says.
      pattenForFileteringDisk.add("^loop\\d+$");
      Pattern pattern;
      //Adding pattern
      for(String patern: pattenForFileteringDisk){
        // An invalid regular expression throws PatternSyntaxException and ends parsing through the
        // outer catch.
        pattern = Pattern.compile(patern);
        excludePatternSet.add(pattern);
      }
      cmonLog.debugLog(className,"parseOption", "", "", " Exclude Device Pattern Set = "+excludePatternSet.toString());
      

      return true;
      
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception=", e);
      closeMonitor();
      return false;
    }
  }

  /**
   * Standalone entry: output goes to standard output, options are parsed, and the same stats-type
   * choice as in startMonitor picks the loop.
   */
  public static void main(String[] args) {
    cm_kubernetes_containers_stats_ex cm_kcs = new cm_kubernetes_containers_stats_ex();
    cm_kcs.isFromMain = true;
    cm_kcs.outToClient = new DataOutputStream(System.out);


    cm_kcs.parseOption(args);


    if(cm_kcs.statsType.equalsIgnoreCase("container")){

      cm_kcs.runOnce();
    } else{// otherwise it does not need any vector or metric

      cm_kcs.runOnce(cm_kcs.statsType);
    }

  }

  /**
   * Runs COMMAND and returns its standard output with line breaks removed, which is enough for the
   * single JSON array generateVectorMap parses. Runtime.exec(String) splits the command on
   * whitespace and starts it without a shell, so quoting and pipes are not interpreted. Returns an
   * empty string when the command prints nothing and null when it cannot be started or read; the
   * error stream is not read, and stopCmd always runs afterwards.
   */
  public String runVectorCommand()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className,"runVectorCommand", "","","method called  to run command =."+ COMMAND);

    long timeTaken;
    Process process = null;

    StringBuffer output = new StringBuffer();

    try{
      long start = System.currentTimeMillis();
      process = Runtime.getRuntime().exec(COMMAND);

      //getting input from cmd command using the bufferadreader data stream
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line;

      //reading out the cmd command output stored in the line
      while ((line = reader.readLine()) != null) {
        output.append(line);
      }
      timeTaken = System.currentTimeMillis() - start;
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className,"runVectorCommand", "","","Time taken in executing command is = " + timeTaken +" ms. and command oucome is = " + output.toString());
    }
    catch (Exception e)
    {
      logEvent("Critical", "Unable to execute command: " + COMMAND + " . Error: " + e.getMessage());
      cmonLog.stackTraceLog(className,"runVectorCommand","","","Exception in running command = "+ COMMAND +" = ", e);

      return null;
    }
    finally
    {
      stopCmd(process);
    }

    return output.toString();
  }


  /**
   * Closes the process's three streams, destroys it and waits for it to exit, so no child process
   * or stream is left behind after a discovery run; a non-zero exit value after destroy is only
   * logged.
   */
  public void stopCmd(Process process)
  {
    if(process != null)
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className,"stopCmd", "","","Method called.");

      try
      {
        String temp = System.getProperty("os.name").trim().toLowerCase();
        process.getErrorStream().close();
        process.getOutputStream().close();
        process.getInputStream().close();

        process.destroy();


        if(process.waitFor() != 0)
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className,"stopCmd", "","","Process not successfully terminated.");
        }
        else if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className,"stopCmd", "","","Process successfully terminated. Socket = ");
      }
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className,"stopCmd","","","Exception in destroy/waitfor Unix process." , e);
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className,"stopCmd", "","","Exception in destroy/waitfor method");
      }
      process = null;
    }
    else
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className,"stopCmd", "","","Process is already null");
    }

  }



  /**
   * Parses the command output as a JSON array and feeds each element to parseJSONObjectAndGetData.
   * Elements that are not objects or lack the expected labels are skipped, while text that is not
   * a JSON array reports ERR_E299 and closes the monitor. The returned buffer is empty or null and
   * neither caller uses it.
   */
  private StringBuffer generateVectorMap(String responseStr) {


    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "generateVectorMap", "", "", "method called");

    StringBuffer cgroupPathForVectorBuff = null;
    try {
      JSONParser parser = new JSONParser();
      JSONArray responseJSONArray = (JSONArray) parser.parse(responseStr);
      //Strin buffer of cgroup files path for vector
      cgroupPathForVectorBuff = new StringBuffer();

      for (Object getObj : responseJSONArray) {

        // Each element is turned back into text and reparsed through getJSONObject before use.
        parseJSONObjectAndGetData(getJSONObject(getObj.toString()));
      }


    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E299", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "generateVectorMap", "", "", "Exception in generating vector map = ", e);
      closeMonitor();
    }

    return cgroupPathForVectorBuff;
  }



  /**
   * Adds one container to the discovery maps from its Labels object: it forms the key
   * containerId_pod<uid> and the vector name [prefix + separator] + podName + separator +
   * containerName with every dot removed. For example id c1, pod web-1 with uid u1 and container
   * app.v2, without prefix, give key c1_podu1 and vector name web-1, separator, appv2. Returns
   * false for non-objects, for kube-system containers without -K and when a label is missing,
   * which throws and is caught; containers excluded by -n are skipped but still return true.
   */
  private boolean parseJSONObjectAndGetData(Object string) {

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseJSONObjectAndGetData", "", "", "method called.");

    try{
      if(!(string instanceof JSONObject)){
        cmonLog.errorLog(className, "parseJSONObjectAndGetData", "", "", "Given Object = "+ string+" is not a json object.");
        return false;
      }

      JSONObject getObj = (JSONObject)string;
      JSONObject labelsJsonOBJ = null;
      try{
        labelsJsonOBJ = (JSONObject)getObj.get("Labels");

        // The namespace is checked first, so system containers enter the maps only when -K was
        // given; a missing namespace label throws and skips the container.
        if(!isKubePodReq && ((String)labelsJsonOBJ.get("io.kubernetes.pod.namespace")).equals("kube-system")){
          return false;
        }

        String containerId = (String) getObj.get("Id");       
        String containerName = (String) labelsJsonOBJ.get("io.kubernetes.container.name");


        // The pod directory in the cgroup tree is pod followed by the pod uid, matching the names
        // setDirectoryList collects.
        String podName = (String) labelsJsonOBJ.get("io.kubernetes.pod.name");
        // pod directory name in cgroup file system
        String podId = "pod" + (String) labelsJsonOBJ.get("io.kubernetes.pod.uid");


        String vectorName="";
        String key="";

        //Its for filtering container which is present in containerlist
        if(!nFlag)
        {
          if(vectorPrefix!= null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
            vectorName = vectorPrefix + strVectorSeparator + podName + strVectorSeparator + containerName ;
          else 
            vectorName =  podName + strVectorSeparator + containerName;
          // replaceAll takes a regular expression, so \\. removes literal dots only; app.v2
          // becomes appv2.
          vectorName = vectorName.replaceAll("\\.", "");
          key = containerId +"_"+podId;

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseJSONObjectAndGetData", "", "", "podid = "+ podId + " container id = " + containerId + " generated vector name = " +vectorName);
          vectorMap.put(key, vectorName);
          containerIdNameMap.put(containerId, containerName);
          podIDNameMap.put(podId,podName);
        }else{
          // Names are compared exactly against the -n list; excluded containers get no map
          // entries.
          if(!negativeContainerList.contains(containerName)){
            if(vectorPrefix!= null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorName = vectorPrefix + strVectorSeparator + podName + strVectorSeparator + containerName ;
            else 
              vectorName =  podName + strVectorSeparator + containerName;
            vectorName = vectorName.replaceAll("\\.", "");
            key = containerId +"_"+podId;
            cmonLog.debugLog(className, "parseJSONObjectAndGetData", "", "", "podid = "+ podId + " "+" id = " + containerId + " generated vector name = " +vectorName);
            vectorMap.put(key, vectorName);
            containerIdNameMap.put(containerId, containerName);
            podIDNameMap.put(podId,podName);
          }
        }
      }
      catch(Exception e){
        cmonLog.stackTraceLog(className, "parseJSONObjectAndGetData", "", "", "Exception in parsing json object = "+labelsJsonOBJ, e); 
        return false;
      }
      return true;

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseJSONObjectAndGetData", "", "", "Exception in parsing Response Str = "+string, e);
      logEvent("Critical", "Error in parsing response data = " +string);
    }
    return false;

  }


  /**
   * Sends a GET request for param and returns the body, or an empty string on a non-200 status or
   * any exception. It sets up proxy and auth headers, disables redirects, applies the connect and
   * read timeouts, and records minimum, maximum and average response times in inherited counters.
   */
  @Override
  public String sendRequestToServer(String param) {

    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "sendRequestToServer", "", "","Method called for request = " + param);
    }

    int responseCode = 0;
    String responseStr = "";


    try {

      long start1 = System.currentTimeMillis();
      URL url = new URL(param);

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "sendRequestToServer", "", "","Making connection using URL = " + url.toString());

      URLConnection conn = null;

      //SSL certificates handleling 
      doSslHandshake();
      // if proxy host is configured then connecting through the proxy
      if(this.genericRestConfig.getProxyHost() != null && !this.genericRestConfig.getProxyHost().equals(""))
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "ProxyIP is = " + this.genericRestConfig.getProxyHost() + ", Proxy Port is = " + this.genericRestConfig.getProxyPort() + ", Proxy Username = " + this.genericRestConfig.getProxyUser());

        // Authenticator.setDefault is process-wide, so this answer applies to every connection in
        // the JVM; it hands out credentials only for proxy requests.
        Authenticator.setDefault
        (new Authenticator() {
          @Override
          public PasswordAuthentication getPasswordAuthentication() {
            if (getRequestorType() != RequestorType.PROXY) return null;
            return new PasswordAuthentication(
                genericRestConfig.getProxyUser(), genericRestConfig.getProxyPassword().toCharArray());
          }
        }
            );
        conn = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(genericRestConfig.getProxyHost(), 
            genericRestConfig.getProxyPort())));


      }
      else{
        conn= url.openConnection();
      }
      //Basic authentication if user name is configured
      if(this.genericRestConfig.getUserName() != null && !this.genericRestConfig.getUserName().equals("")){
        // Basic credentials are set first, and the bearer token below replaces the same
        // Authorization header when a token exists, since setRequestProperty overwrites an
        // existing value.
        byte[] auth = Base64.encodeBytesToBytes((this.genericRestConfig.getUserName()+":"+this.genericRestConfig.getPassword()).getBytes());
        String base64 = new String(auth);
        conn.setRequestProperty("Authorization", "Basic "+base64);
      }  

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected using URL = " + url.toString());
      //--add Bearer token in header
      if(this.KUBETOKEN != null){
        conn.setRequestProperty("Authorization", "Bearer "+this.KUBETOKEN );
      }
      conn.setDoInput(true);
      conn.setUseCaches(false);

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + param);

      //If its instance of http connection
      if (conn instanceof HttpURLConnection)
      {
        // Only HTTP connections are read; any other URL type returns an empty string.
        HttpURLConnection httpConnection = (HttpURLConnection) conn;

        //disabling the follow redirection
        httpConnection.setInstanceFollowRedirects(false);

        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + httpConnection.getFollowRedirects());


        //connection timout
        httpConnection.setConnectTimeout(urlTimeout);

        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL TimeOut is - " + urlTimeout);

        //read timeout
        httpConnection.setReadTimeout(urlReadTimeout);

        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL urlReadTimeout is - " + urlReadTimeout);

        //printing cookie value
        String cookie = httpConnection.getHeaderField("Set-Cookie");

        // Reading a header field sends the request, so both timeouts must already be set at this
        // point; the header values are only logged.
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + cookie);

        //printing bakend location
        String backEndLocation = httpConnection.getHeaderField("Backend-Location");

        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + backEndLocation);

        // gets the response code after connection
        responseCode = httpConnection.getResponseCode();

        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + responseCode);

        // Response time counts from the start of this method, so it includes the TLS setup call,
        // connecting and receiving the headers.
        long urlRespTime = System.currentTimeMillis() - start1;

        // Running minimum, count, sum and maximum of response times across all calls on this
        // instance; the logged average is sum divided by count.
        minUrlRespVal = Math.min(minUrlRespVal, urlRespTime);//Minimum time for getting response
        urlRespcount++;
        urlRespSumTime += urlRespTime;

        //If response time of url is greater then max response val then log this info and increase the max time
        if(urlRespTime > maxUrlRespVal)
        {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Max time of getting response increased from " + maxUrlRespVal + ", to " + urlRespTime + ", average time =" + (urlRespSumTime/urlRespcount) + ", min time =" + minUrlRespVal);

          maxUrlRespVal = urlRespTime;
        }
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "max time to getting URL response =" + maxUrlRespVal + ", average time =" + (urlRespSumTime/urlRespcount) + ", min time =" + minUrlRespVal);

        //Checking whether responses is OK or not 
        if (responseCode != 200) {

          cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " + responseCode);
          //send the critical event to the gui if responses is NOTOK
          logEvent("Critical", "bad Response code :" + responseCode + " from URL:" + param);
          // A non-200 answer returns the empty string after a Critical event; redirects end up
          // here too, because following them is disabled.
          return responseStr;
        }

        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + responseCode);


        //For reading the response content
        // Get the input stream  from server.
        InputStream inStream = conn.getInputStream();
        // The body is read in 1024-byte chunks, each decoded with the platform default charset,
        // until read returns -1.
        byte[] data1 = new byte[1024];
        int count = 0;
        StringBuffer responseContent = new StringBuffer("");
        // Reading the input stream 
        try
        {
          while ((count = inStream.read(data1)) != -1)
          {
            responseContent.append(new String(data1, 0, count));
          }
        }
        finally
        {
          // The stream is closed and the connection dropped even if reading fails, before the
          // exception reaches the handlers below.
          inStream.close();
          httpConnection.disconnect();
        }
        responseStr = responseContent.toString();

        //Printing the response

        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content is = " + responseStr);


      }      


    } catch (MalformedURLException e) {
      // A malformed URL, an IO failure and any other exception all give the empty string; only the
      // malformed URL and the generic case raise a Critical event.
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "MalformedURLException is = " + e);

      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", e);
      responseStr = "";
      logEvent("Critical","MalformedURLException :"+param);
    } catch (IOException e) {

      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);

      responseStr = "";
    } catch (Exception e) {

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unable to establish connection= :" + responseCode);

      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
      logEvent("Critical","Unable to establish connection to the url :"+param);
      responseStr = "";

    }
    return responseStr;
  }

}
