/*
 * Collects per-container cgroup statistics on a Kubernetes node, or host-level cpu, memory, block
 * io and disk statistics, and streams them as numbered vector lines to the output stream. For
 * container stats, a configured curl command over a unix socket lists containers; their labels
 * give pod and container names, and the pods API supplies CPU limits, which together fill shared
 * id-to-name maps. Each interval, runOnce refreshes those maps when new cgroup directories appear,
 * builds one model per vector from cgroup files, and printData sends them, using the previous
 * cycle's models for CPU time. parseOption must run before either runOnce.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.KubernetesNodeRegionZone;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.iharder.Base64;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Extends the HTTP monitor base. The base class supplies the fields and helpers used throughout
 * without being declared here, such as cmonLog, interval, urlTimeout, vectorPrefix,
 * strVectorSeparator, sendData, logEvent and closeMonitor.
 */
public class cm_kubernetes_containers_stats_ex extends cm_http_monitor_ex implements Monitor{
  /**
   * Set by -S to one of container, hostcpu, hostmemory, hostblockio or diskStats, always compared
   * ignoring case. It decides which runOnce and printVector overload runs and how printData names
   * vectors. It stays null until parseOption sets it.
   */
  private String  statsType        ;
  /**
   * Maps a key made of container id, an underscore, then 'pod' plus the pod uid, to the display
   * vector name. Splitting that key on the underscore gives the container and pod cgroup directory
   * names that every file reader below uses. Entries are added or overwritten here but never
   * removed.
   */
  private ConcurrentHashMap<String, String> vectorMap = new ConcurrentHashMap<>();
  /**
   * Pod cgroup directory name ('pod' plus uid) to pod name; updatePodAndVectorMap treats a pod
   * directory missing from here as a new pod and forces a refresh.
   */
  private ConcurrentHashMap<String, String> podIDNameMap = new ConcurrentHashMap<>();
  /**
   * Full vector name to its numeric id. A name absent here gets the next vecSeqID and is sent once
   * as 'id:name', after which only the id prefixes its data; names not sent in a sample are
   * removed and announced for deletion.
   */
  private ConcurrentHashMap<String, Integer> seqnVectorMap = new ConcurrentHashMap<>();
  /**
   * Models for the current sample, replaced each cycle by setModelDataMap or a host reader. A
   * vector is present only if at least one file reader completed its read and put the model.
   */
  private HashMap<String, KubernetesModel> modelDataMap = new HashMap<String, KubernetesModel>();
  /**
   * The previous sample's models, null until the first successful container sample; supplies each
   * vector's last total CPU time to its new model.
   */
  private HashMap<String, KubernetesModel> prevModelDataMap = null;
  /**
   * Container id to container name; the id is also the name of the container's cgroup directory,
   * which is how new containers are detected.
   */
  private ConcurrentHashMap<String, String> containerIdNameMap = new ConcurrentHashMap();
  /**
   * Keyed by pod name, separator, container name; the value is the CPU limit in cores, or -1 when
   * the pod spec gives no usable cpu limit.
   */
  private HashMap<String, Double> podContainerCPUlimitMap = new HashMap<String, Double>();
  /**
   * Root of the cgroup tree, changed by -P. Paths are built as root, controller, kubepods and so
   * on, for example /host/sys/fs/cgroup/memory/kubepods with the default.
   */
  String kubernetMetricDirPath  = "/host/sys/fs/cgroup";
  /**
   * Set once -n is parsed; switches vector generation to check negativeContainerList.
   */
  boolean nFlag = false;
  /**
   * Container names from -n; containers whose name equals one of them exactly get no vector.
   */
  private ArrayList<String> negativeContainerList = new ArrayList<String>();
  /**
   * Next id handed out for a new vector name; it only grows, so ids are not reused.
   */
  private int vecSeqID = 0;
  private String COMMAND = "curl --unix-socket";
  /**
   * Set true when a pod or container directory is seen that the maps do not know, which forces
   * updatePodAndVectorMap to rerun the API call and listing; runOnce clears it after each check.
   */
  private boolean isCurlCmdAlreadyExecuted = false;
  /**
   * Tags passed to readDataAndSetDataBlokIO: diskOps for operation counts from io_serviced,
   * diskSpace for byte counts from io_service_bytes converted to MB.
   */
  private final String  DISK_OPS_CONSTANT = "diskOps";
  private final String  DISK_SPACE_CONSTANT = "diskSpace";
  /**
   * QoS subdirectory tried first under kubepods (-F); every path builder falls back to kubepods
   * directly followed by the pod directory when the file is not found there.
   */
  private String  extendedDirPath  = "burstable";
  /**
   * Set by -K; while false, containers in the kube-system namespace are skipped when building
   * vectors.
   */
  boolean isKubePodReq = false;
  /**
   * Set by -W and handed to the host readers.
   */
  String procBaseFilePath = "/host/proc";
  /**
   * Host from -I, optionally with a port as in custom mode's 'kubernetes:443'; urlPrefix plus this
   * plus /api/v1/pods is the pods API address.
   */
  String nodeIP = "";
  /**
   * Service account token file read by setKubeToken; -f replaces it.
   */
  private String kubeTokenPath = "/var/run/secrets/kubernetes.io/serviceaccount/token";
  /**
   * Bearer token added to API requests; it comes from -t, from the token file, or from the GCP
   * service account. While null no Bearer header is sent.
   */
  private String KUBETOKEN = null;
  /**
   * Set by -M and passed to every container model.
   */
  float cpuFactor = 1;
  /**
   * Start and end of the sample window handed to each model. runOnce sets currentTime before
   * building models and copies it here only after a successful sample, so the first window starts
   * at 0.
   */
  private long prevTimeStamp = 0;
  private long currentTime = 0;
  private String urlPrefix = "https://";
/********************************************* For GCP *********************************************/
  private String ServiceAccPath = "";
  /**
   * Filled by GCPTokenGenerator.getToken; its token becomes KUBETOKEN on success.
   */
  private TokenDto TokenDTOObj = new TokenDto();
  /**
   * Consecutive GCP token failures still allowed; reset to 10 on success and set to -1 once
   * exhausted and the monitor closed.
   */
  int checkRetryCounter = 10;
  /**
   * Record which token source was given (-A, -f, -t); outside custom mode at most one may be set.
   */
  boolean AFlag = false, fFlag = false, tFlag = false;
  /**
   * Every this many samples the pods API and container listing are refreshed even with no new
   * directories; 1 means every sample, and zero or less turns the periodic refresh off, leaving
   * only directory-driven refreshes.
   */
  private int apiCmdCount = 1;
/********************************************* End *************************************************/
    //Cluster Name
    String cluster = "default";

  /**
   * Its sample count decides whether each sample is framed by SAMPLE_BEGIN and SAMPLE_END; it
   * stays null with the standalone constructor, which skips the framing.
   */
  private MonParameters monParam = null;
  /**
   * Set by -G; relaxes the token and command checks and fills in a fixed API host, token path and
   * listing command.
   */
  boolean isCustomCode = false;

  /**
   * Proxy and basic credential settings read by sendRequestToServer; obtained at the start of
   * parseOption, so no request may be made before options are parsed.
   */
  private GenericRestConfiguration genericRestConfig = null;

  /**
   * Used when the monitor runs behind a Server connection; its output stream and heartbeat reads
   * are used by the loops.
   */
  public cm_kubernetes_containers_stats_ex(Server server)
  {
    this.server         = server;
    this.monParam = server.monParameters;
    debugLogfileName    = "cm_kubernetes_containers_stats_ex_debug";
    errorLogfileName    = "cm_kubernetes_containers_stats_ex_error";
    className           = "cm_kubernetes_containers_stats";
    printLevel          = "data";

    configureLogsAndParam(server.monParameters);

    setLogger(cmonLog);
    
  }

  /**
   * Used under a MonitorExecutor; its isMonitorOver ends the loops, and a cluster name from its
   * helper replaces 'default' before options are parsed, so -w can still override it.
   */
  public cm_kubernetes_containers_stats_ex(MonitorExecutor executor)
  {
    this.executor       = executor;
    this.monParam = executor.getMonParameters();
    debugLogfileName    = "cm_kubernetes_containers_stats_ex_debug";
    errorLogfileName    = "cm_kubernetes_containers_stats_ex_error";
    className           = "cm_kubernetes_containers_stats";
    printLevel          = "data";
    if (executor.getServerAgentHelper().getClusterName() != null) {
      this.cluster = executor.getServerAgentHelper().getClusterName();
    }
    configureLogsAndParam(executor.getMonParameters());

    setLogger(cmonLog);
  }

  /**
   * Used by main; with neither server nor executor, no heartbeat or executor check applies in the
   * loops.
   */
  public cm_kubernetes_containers_stats_ex()
  {
    debugLogfileName    = "cm_kubernetes_containers_stats_ex_debug";
    errorLogfileName    = "cm_kubernetes_containers_stats_ex_error";
    className           = "cm_kubernetes_containers_stats";
    printLevel          = "data";

    configureLogsAndParam(null);
    setLogger(cmonLog);

  }

  /**
   * Agent entry point: takes the argument string from the Server or the executor, parses it, then
   * dispatches on statsType. Container stats either send the vector header once or enter the
   * container loop; other types send a header only for diskstats and otherwise enter the host
   * loop.
   */
  public void startMonitor()
  {
  try
  {
    cmonLog.debugLogAlways(className, "startMonitor", "", "" ,"Method called");

    // Marks agent mode; main sets the same flag true instead.
    isFromMain = false;
    MonParameters monParameters = null;
    String args = null;

    if (server != null)
    {
      cmonLog.debugLogAlways(className,"startMonitor", "", "", "Method called.Running on a separate Thread args = "+
                                                           server.monParameters.cmdArgs);

      outToClient = server.outTOClient;
      monParameters = server.monParameters;
      args = monParameters.cmdArgs;
    }
    else
    {
      cmonLog.debugLog(className,"startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
      monParameters = executor.getMonParameters();
      args = monParameters.cmdArgs;
    }

    // Options must be parsed before statsType is read; if -S was missing, statsType is still null
    // and the resulting exception is logged by the catch below.
    parseOption(cmonUtils.convertStringTOStringArray(args));
    if(statsType.equalsIgnoreCase("container"))
    {
      // printLevel 'header' means only the vector names are sent, once, and the monitor then
      // closes.
      if(printLevel.equals("header"))
      {
        printVector();
      }
      else
      {      
        runOnce(); 
      }
    }
    else
    {
      if(printLevel.equals("header") && statsType.equalsIgnoreCase("diskstats"))
      {
        printVector(statsType);
      }
      else
      {      
        runOnce(statsType); 
      }
    }
  }
  catch(Exception e)
  {
    cmonLog.stackTraceLog(className,"startMonitor", "", "" ,"Caught exception in start monitor", e);
  }
}

  /**
   * Reports an option error as a Critical event and closes the monitor; parseOption calls it for
   * every validation failure.
   */
  public void usage(String msg)
	{

    logEvent("Critical", "Error:" + msg);
		closeMonitor();

	}

  /**
   * Appends subdirectory names to dirList. With type 'pod' it scans root/memory/kubepods and keeps
   * names starting with 'pod'; with 'container' it lists every subdirectory of the given pod
   * directory. Only the memory controller tree and the top level of kubepods are scanned, so a
   * directory such as the QoS subdirectory is skipped because its name does not start with 'pod'.
   */
  private void setDirectoryList(String type, String podDirName, ArrayList<String> dirList)
  {
    cmonLog.debugLog(className,"setDirectoryList","","","method called.");
    try
    {
      String dirPath = "";
      if(type.equals("pod"))
      {
        dirPath = kubernetMetricDirPath + File.separator + "memory" + File.separator + "kubepods";
      }
      else
      {
        dirPath = kubernetMetricDirPath + File.separator + "memory" + File.separator + "kubepods" + File.separator + podDirName;
      }
      cmonLog.debugLog(className,"setDirectoryList","","","path ="+dirPath);
      File kuberenetParentFile = new File(dirPath);
    
      // A missing tree leaves dirList unchanged, which updatePodAndVectorMap reads as nothing new.
      if(kuberenetParentFile.exists() && kuberenetParentFile.isDirectory())
      {
      
        for(File podFile : kuberenetParentFile.listFiles()){
          if(podFile.isDirectory()){
            String podDirName1 = "";
            if(type.equals("pod"))
            {
              podDirName1 = podFile.getName();
              if(podDirName1.startsWith("pod"))
              {
                cmonLog.debugLog(className,"setDirectoryList","","","Added pod directory into list name is ="+podDirName1);
                dirList.add(podDirName1);
              }
            }
            else if(type.equals("container"))
            {
              podDirName1 = podFile.getName();
              cmonLog.debugLog(className,"setDirectoryList","","","Added container directory into container dir list name is ="+podDirName1);
              dirList.add(podDirName1);
            }
          }
        }       
      }
    
    }catch(Exception e){
      cmonLog.stackTraceLog(className,"setDirectoryList","","","Exception in listing directory =",e);
    }
  }

    /**
     * Decides whether to rerun the pods API and container listing before a sample. It scans pod
     * directories and stops at the first one missing from podIDNameMap; if every pod is known, it
     * checks their container directories and stops at the first one missing from
     * containerIdNameMap. A refresh runs when such a directory was found or when sampleCount is a
     * multiple of apiCmdCount, for example samples 3, 6 and 9 when apiCmdCount is 3.
     */
    public void updatePodAndVectorMap(long sampleCount)
   {
    cmonLog.debugLog(className,"updatePodAndVectorMap","","","method called. MonitorSampleCount = " + sampleCount);
    try {

      ArrayList<String> podDirMap = new ArrayList<String>();
      long startTime = System.currentTimeMillis();

      setDirectoryList("pod", "", podDirMap);
      if (podDirMap.size() > 0) {
        ArrayList<String> containerDirMap = new ArrayList<String>();
        Iterator<String> itr = podDirMap.iterator();
        while (itr.hasNext()) {
          String dirName = itr.next();
          if (podIDNameMap.get(dirName) == null) {
            cmonLog.debugLog(className, "updatePodAndVectorMap", "", "", "directory = " + dirName + " not in the map = [ " + podIDNameMap.toString() + " ] hence generating vector again.");
            isCurlCmdAlreadyExecuted = true;
            break;
          }
          // Container directories are gathered only while every pod seen so far is known; an
          // unknown pod ends the loop because a refresh is already needed.
          setDirectoryList("container", dirName, containerDirMap);
        }

        // The container check is skipped once a pod has already forced a refresh.
        if (!isCurlCmdAlreadyExecuted && containerDirMap.size() > 0) {
          itr = containerDirMap.iterator();
          while (itr.hasNext()) {
            String dirName = itr.next();
            if (containerIdNameMap.get(dirName) == null) {
              cmonLog.debugLog(className, "updatePodAndVectorMap", "", "", "directory = " + dirName + " not in the map = [ " + containerIdNameMap.toString() + " ] hence generating vector again.");
              isCurlCmdAlreadyExecuted = true;
              break;
            }
          }
        }
      }
      cmonLog.debugLogAlways(className, "updatePodAndVectorMap", "", "", "Total time taken (ms) to check pod and containers files =" + (System.currentTimeMillis() - startTime));
      if (isCurlCmdAlreadyExecuted || (apiCmdCount > 0 && (sampleCount) % apiCmdCount == 0)) {
        boolean getStatus = getNodeAPIStats();
        cmonLog.debugLog(className, "updatePodAndVectorMap", "", "", "Get Pod CPU Limit from API Status = " + getStatus);
        startTime = System.currentTimeMillis();
        // Both the limits and the listing are refreshed before setModelDataMap reads the maps; an
        // empty or failed listing leaves the existing maps untouched.
        String result = runVectorCommand();
        cmonLog.debugLog(className, "updatePodAndVectorMap", "", "", "command output = " + result);
        if (result != null && !"".equals(result)) {
          generateVectorMap(result);
        }
        cmonLog.debugLogAlways(className, "updatePodAndVectorMap", "", "", "Total time taken (ms) to hit unix sock api and parse response = " + (System.currentTimeMillis() - startTime));
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "updatePodAndVectorMap", "", "", "Exception in update vector model data map =", e);
    }
  }

  /**
   * Reads the token file one byte at a time while bytes are available, dropping each newline
   * character so a trailing newline does not end up in the Bearer header. On any failure KUBETOKEN
   * keeps its previous value, and runOnce reports ERR_E132 if it is still null.
   */
  private void setKubeToken()
  {
    cmonLog.debugLog(className,"setKubeToken","","","method called.");
    try
    {
      File filePath = new File(kubeTokenPath); 
      InputStream in = null;
      StringBuffer sb = new StringBuffer();
      in = new FileInputStream(filePath);
      try{
        while(in.available() > 0){
          char c = (char) in.read();
          if (c == '\n')
          {
            cmonLog.debugLogAlways(className,"setKubeToken","","","New line found in token, hence skipping this line.");
            continue;
          }
          sb.append(c);
        }
      }catch(Exception e){
        cmonLog.stackTraceLog(className,"setKubeToken","","","Caught exception in read file ",e);
      }finally{
        in.close();
      }
      KUBETOKEN = sb.toString();
      cmonLog.debugLogAlways(className,"setKubeToken","","","Token readed, length = "+KUBETOKEN.length());
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"setKubeToken","","","Caught exception in getting kube token ",e);
    }
  }

  /**
   * Container sampling loop. Before looping it obtains a token from the file unless -t or a
   * service account supplies one, loads CPU limits and runs the listing once; an empty listing
   * closes the monitor. Each iteration refreshes the maps when needed, builds models for every
   * vector, prints them and keeps them as the previous sample, checks the heartbeat or executor,
   * and sleeps for interval milliseconds.
   */
  public void runOnce()
  {
    cmonLog.debugLog(className,"runOnce","","","method callled.");
    try{
      // -t sets KUBETOKEN directly, so the file is read only when neither -t nor -A was given.
      if(KUBETOKEN == null && !AFlag)
        setKubeToken();
      if(KUBETOKEN == null && !AFlag)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E132", "Error occur in getting token", executor, cmonLog);
        closeMonitor();
      }     
      boolean getStatus;
/********************************************* For GCP *********************************************/
      if(AFlag)
        getServiceAccountToken();
/********************************************* End *************************************************/
      getStatus = getNodeAPIStats();
      cmonLog.debugLog(className,"runOnce","","","Get Pod CPU Limit from API Status = "+getStatus);
      String result = runVectorCommand();
      cmonLog.debugLog(className,"runOnce","","","command output = "+result);
      if(result != null && !"".equals(result)){
         generateVectorMap(result);
      }
      else
      {
        cmonLog.errorLog(className,"runOnce","","","No resposne found for command "+COMMAND+ " hence closing the monitor.");      
        closeMonitor();
      }
      // Starts at 1 so the apiCmdCount modulo test counts samples from one, and the first sample
      // refreshes only when apiCmdCount is 1.
      long sampleCount = 1;
      while(true)
      {
        long startTime = System.currentTimeMillis();
/********************************************* For GCP *********************************************/
        if(AFlag && !getServiceAccountToken())
        {
          // -1: the retries are spent and the monitor is closed.
          if(checkRetryCounter < 0)
            return;
          // Retry the token without sampling; getServiceAccountToken has already slept for
          // interval, so this does not spin.
          continue;
        }
/********************************************* End *************************************************/
        if (cmonUtils.isTestOver(strTestRun, partitionID) == 1)
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor();
        }
        // Runs before the models are built so containers started since the last sample get vectors
        // in this one.
        updatePodAndVectorMap(sampleCount++); //Refresh pod and container vectors if they changed
        // Cleared here so the next sample refreshes only if new directories show up again or the
        // apiCmdCount period comes round.
        isCurlCmdAlreadyExecuted = false;
        // Taken before any cgroup file is read, so the model window ends when this read starts.
        currentTime = System.currentTimeMillis();
        boolean status = setModelDataMap(vectorMap);
        if(status)
        {
          printData(modelDataMap);
          // The previous models and time advance only after a successful sample, so the next
          // sample's CPU times are paired with the last good one.
          prevModelDataMap = modelDataMap;
          prevTimeStamp = currentTime;
        }
    
        // Under a Server the NS heartbeat is read each cycle and a closed connection ends the
        // loop; under an executor, isMonitorOver plays the same role.
        if(server != null)
        {
          int hearBeatMessage = server.readHearBeatMessageFromNS() ;
          if(hearBeatMessage == server.CONNECTION_CLOSED)
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from ns", executor, cmonLog);
            cmonLog.debugLogAlways(className,"runOnce","","","unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            return;
          }
        }
        else if(executor != null && executor.isMonitorOver())
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from ns", executor, cmonLog);
          cmonLog.debugLog(className,"runOnce","","","unable to read heartbeat from ns, so closing monitor");
          closeMonitor();
          return;
        }
        cmonLog.debugLog(className,"runOnce","","","Thread sleeping for = "+interval);
        cmonLog.debugLogAlways(className,"runOnce","","","Total time taken to execute runOnce ="+(System.currentTimeMillis()-startTime));
        // The sleep is not shortened by the time spent collecting, so each cycle lasts interval
        // plus the collection time.
        Thread.sleep(interval);
      }
  }
  catch(Exception e)
  {
    Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
    cmonLog.stackTraceLog(className,"runOnce","","","Exception in runonce =",e);
    closeMonitor();
    return;
  }

 }

  /**
   * Gets a GCP access token from the service account file and uses it as the bearer token. Returns
   * false on a failure; past the retry limit it also closes the monitor and sets the counter to -1.
   */
  private boolean getServiceAccountToken()
  {
      try{
        cmonLog.debugLog(className, "getServiceAccountToken", "", "", "Generating Access Token For = " + ServiceAccPath);
        // Fills TokenDTOObj; any exception clears its token so the check below treats it as a
        // failed attempt.
        GCPTokenGenerator.getToken(ServiceAccPath, false, TokenDTOObj);
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "getServiceAccountToken", "", "", "Exception in generating Token ", e);
        TokenDTOObj.setGcpToken(null);
      }

      if (TokenDTOObj.getGcpToken() == null || TokenDTOObj.getGcpToken().equalsIgnoreCase(""))
      {
        cmonLog.errorLog(className, "getServiceAccountToken", "", "", "Error in getting Token from file = " + ServiceAccPath);
        logEvent("Critical", "Error in getting Token from file = " + ServiceAccPath + ", again will retry to generate access token after " + interval + "ms...");
        try{
          Thread.sleep(interval);
        }catch(InterruptedException e){
          e.printStackTrace();
        }
          // With the counter starting at 10, the first ten consecutive failures only decrement it
          // and return false; the eleventh finds it at 0, closes the monitor and marks it -1 for
          // runOnce.
          if(checkRetryCounter > 0)
          {
            checkRetryCounter--;
            return false;
          }
        Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
        closeMonitor();
        checkRetryCounter = -1;
        return false;
      }
      // A success restores the full budget, so only consecutive failures count toward closing.
      checkRetryCounter = 10;
      KUBETOKEN = TokenDTOObj.getGcpToken();
      cmonLog.debugLog(className, "getServiceAccountToken", "", "", "Generating Access Token For = " + ServiceAccPath);
      cmonLog.debugLogAlways(className, "getServiceAccountToken", "", "", "Token generated from SA Json file = " + (KUBETOKEN != null ? "*****" : "null"));
      return true;
  }

  private boolean getNodeAPIStats()
  {
    cmonLog.debugLog(className,"getNodeAPIStats","","","method called.");

    try{
    long startTime = System.currentTimeMillis();
    String Url = urlPrefix+nodeIP+"/api/v1/pods";
    String urlOutput =  sendRequestToServer(Url);
    cmonLog.debugLog(className,"getNodeAPIStats","","","Response found from url = "+ Url +" response = > "+urlOutput);
    // sendRequestToServer returns an empty string on every failure path, including a status other
    // than 200.
    if("".equals(urlOutput))
    {
      cmonLog.errorLog(className,"getNodeAPIStats","","","response for url = "+Url+" is not found.");
      return false;
    }
    JSONObject nodeAPIJsonObj  = getJSONObject(urlOutput);
    if (nodeAPIJsonObj == null)
    {
      cmonLog.errorLog(className, "getNodeAPIStats", "","", "Response is not in JSON format from = " + Url);
      return false;
    }
    JSONArray itemsJsonArray = (JSONArray) nodeAPIJsonObj.get("items");
    Iterator iter = itemsJsonArray.iterator();
    while(iter.hasNext())
    {
      JSONObject items1 = (JSONObject) iter.next(); 
      JSONObject metadata = (JSONObject) items1.get("metadata");
      String podName = (String) metadata.get("name");
      String nameSpace = (String) metadata.get("namespace");
      cmonLog.debugLog(className,"setContainerResourceMetrics","","","Pod Name = "+podName+ "Name Space = "+ nameSpace);
      JSONObject spec = (JSONObject) items1.get("spec");
      JSONArray containers = (JSONArray) spec.get("containers");
      Iterator iter1 = containers.iterator();
      while(iter1.hasNext())
      {
        JSONObject containers1 = (JSONObject) iter1.next();  
        JSONObject resources = (JSONObject) containers1.get("resources");
        String  containerName = (String) containers1.get("name"); 
        JSONObject  limitJsonOBJ = null;
        String cpuLimit = "";
        // Scans the resources keys for 'limits'; resources without it leave limitJsonOBJ null and
        // the limit at -1.
        Set keySet = resources.keySet();
        cmonLog.debugLog(className,"getNodeAPIStats","","","Pod Name = "+podName+ ", Name Space = "+ nameSpace+ ", Resources = "+resources);
        Iterator<String> resourceIter = keySet.iterator();
        while(resourceIter.hasNext())
        {
          String resourcesKeyset = resourceIter.next();
          if(resourcesKeyset.equals("limits"))
          {
            limitJsonOBJ = (JSONObject) resources.get("limits");
          }
        }
        double cpuLimitDouble = -1;
        if(limitJsonOBJ != null)
        {
          Set limitKeySet = limitJsonOBJ.keySet();
          cmonLog.debugLog(className,"getNodeAPIStats","","","limitJsonOBJ = "+limitJsonOBJ + " and keyset ="+limitKeySet);
          Iterator<String> limitKeyIter = limitKeySet.iterator();
          while(limitKeyIter.hasNext())
          {
            String limitKeyset = limitKeyIter.next();
            if(limitKeyset.equals("cpu"))
            {
              cpuLimit = (String) limitJsonOBJ.get(limitKeyset);
              cpuLimitDouble = getCpuConvertedUnits(cpuLimit);
            } 
          }
        }

        podContainerCPUlimitMap.put(podName+strVectorSeparator+containerName,cpuLimitDouble);
        cmonLog.debugLog(className,"getNodeAPIStats","","","Pod Name = "+podName+ ", Name Space = "+ nameSpace+ ", cpuLimit = "+cpuLimitDouble );
      }
    }
    cmonLog.debugLogAlways(className,"getNodeAPIStats","","","Total time taken (ms) to hit and parse response ="+(System.currentTimeMillis()-startTime));
    }catch (Exception e){
      cmonLog.stackTraceLog(className,"getNodeAPIStats","","","Caught exception in parsing pod cpu limits",e);
      return false;
    }
    return true;
  }

  /**
   * Converts a Kubernetes CPU quantity to cores: '500m' splits at 'm' into 500 and gives 0.5,
   * while '2' gives 2.0. Any value that integer parsing rejects, such as '1.5', or a null value,
   * is logged and returns -1, the same value used for no limit.
   */
  private double getCpuConvertedUnits(String cpuLimitStr){
    cmonLog.debugLog(className,"getCpuConvertedUnits","","","method called with input- "+cpuLimitStr);
    try{
      double realValue = 0;
      if(cpuLimitStr.endsWith("m"))
      {
        realValue = (Integer.parseInt(cpuLimitStr.split("m")[0]))/1000.0;
      }
      else{
        realValue = Integer.parseInt(cpuLimitStr);
      }
      return realValue;
    }catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"getCpuConvertedUnits","","","Caught Exception ",e);
      return -1;  
    }
  }

  /**
   * Builds a fresh modelDataMap from cgroup files for every key in vectorMap. Each vector gets a
   * new model seeded with cpuFactor and the window from prevTimeStamp to currentTime, then its CPU
   * limit and the previous sample's total CPU time, which is 0 on the first sample or for a new
   * vector. The CPU, block io and memory readers fill it, each putting it into modelDataMap.
   * Returns false only when an exception escapes, and runOnce then skips printing.
   */
  public boolean setModelDataMap(ConcurrentHashMap<String, String> vectorMap)
  {
    try{
      cmonLog.debugLog(className,"setModelDataMap","","","method called for map "+vectorMap);
      long startTime = System.currentTimeMillis();
            
      Set keySet = Utils.getKeySet(vectorMap);
      modelDataMap = new HashMap<String, KubernetesModel>();
      Iterator<String> itr = keySet.iterator();
      while(itr.hasNext()){
        KubernetesContainerModel podModel = new KubernetesContainerModel(cmonLog,cpuFactor,prevTimeStamp,currentTime,interval);
        String vectorKey = itr.next().toString();
        String vectorName = vectorMap.get(vectorKey);
        cmonLog.debugLog(className, "setModelDataMap", "", "", "Vector Name = "+vectorName+" for key = "+vectorKey);
        double cpuLimit = -1;
        // The limit is keyed as getNodeAPIStats builds it: pod name, separator, container name.
        String ids[] = vectorKey.split("_");
        // Example: key 'abc_pod123' splits into container 'abc' and pod directory 'pod123'; an id
        // missing from its map becomes the text 'null' in the key, which finds no limit and leaves
        // -1.
        String limitKey = podIDNameMap.get(ids[1]) + strVectorSeparator + containerIdNameMap.get(ids[0]);
        if(podContainerCPUlimitMap.get(limitKey) != null )
        {
          cpuLimit = podContainerCPUlimitMap.get(limitKey);
          cmonLog.debugLog(className, "setModelDataMap", "", "", "CPU Limit("+cpuLimit+") for vector = "+vectorName);
        }
        else{
          cmonLog.debugLog(className, "setModelDataMap", "", "", "For vector = "+vectorName+", cpu limit  is not found from api, setting as = -1");
        }
        
        // The previous total CPU time is handed to the model with the limit; with no previous
        // sample at all, every vector starts from 0.
        if(prevModelDataMap == null){
          cmonLog.debugLog(className, "setModelDataMap", "", "", "Previous Model is null, so CPU Time = (0) for vector = "+vectorName);
          podModel.setCpuLimit(cpuLimit,0);
        }
        else{
          cmonLog.debugLog(className, "setModelDataMap", "", "", "Previous Container Model " + prevModelDataMap);
          KubernetesContainerModel podPrevModel = null;
          if(prevModelDataMap.get(vectorKey) != null)
          {
            podPrevModel = (KubernetesContainerModel)prevModelDataMap.get(vectorKey);
            cmonLog.debugLog(className, "setModelDataMap", "", "", "Previous CPU Time = ("+podPrevModel.getTotalCPUTime()+") for vector = "+vectorName);
            podModel.setCpuLimit(cpuLimit,podPrevModel.getTotalCPUTime());
          }
          else
          {
            cmonLog.debugLog(className, "setModelDataMap", "", "", "vector = "+vectorName+" is not found, so prev cpu time is 0");
            podModel.setCpuLimit(cpuLimit,0);
          }
        }
        // Order is CPU, block io, then memory; all three readers fill the same model object, so
        // each one adds fields without clearing the others.
        setModelDataCPU(vectorKey,podModel);
        setModelDataBlokIO(vectorKey,podModel);
        setModelDataMemory(vectorKey,podModel);
      }
      cmonLog.debugLogAlways(className,"setModelDataMap","","","Total time taken (ms) to read cgroup file system ="+(System.currentTimeMillis()-startTime));
      return true;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"setModelDataMap","","","Exception in setting model data map =",e);    
      return false;  
    }
  }

  /**
   * Returns root/memory/kubepods/extendedDirPath/pod/container/memory.stat when that exists, for
   * example /host/sys/fs/cgroup/memory/kubepods/burstable/pod123/abc/memory.stat, and otherwise
   * the same path without the QoS directory; the caller checks whether that fallback exists.
   */
  public String getContainerMemoryStatsFilePath(String containerId, String podDirName){
      String filePath = kubernetMetricDirPath + File.separator + "memory" + File.separator + "kubepods"+
                File.separator+extendedDirPath + File.separator +podDirName + File.separator + containerId + File.separator + "memory.stat";
      File file = new File(filePath);
      if (file.exists()) {   // for burstable kubepods
        return filePath;
      } else {
        // for besteffort kubepods
        return (kubernetMetricDirPath + File.separator + "memory" + File.separator + "kubepods"+
                File.separator + podDirName + File.separator + containerId + File.separator + "memory.stat");
      }
  }

  /**
   * Same lookup as the stats path, for memory.usage_in_bytes: the QoS directory first, then the
   * path without it.
   */
  public String getContainerMemoryUsageFilePath(String containerId, String podDirName){
    String filePath = kubernetMetricDirPath + File.separator + "memory" + File.separator + "kubepods"+
            File.separator+extendedDirPath + File.separator +podDirName + File.separator + containerId + File.separator + "memory.usage_in_bytes";
    File file = new File(filePath);
    if (file.exists()) {   // for burstable kubepods
      return filePath;
    } else {
      // for besteffort kubepods
      return (kubernetMetricDirPath + File.separator + "memory" + File.separator + "kubepods"+
              File.separator + podDirName + File.separator + containerId + File.separator + "memory.usage_in_bytes");
    }
  }

  /**
   * Splits the vector key into container id and pod directory and reads memory.stat and
   * memory.usage_in_bytes when each exists as a file; a missing file is logged and leaves those
   * fields unset for this sample.
   */
  private void setModelDataMemory(String vectorNameKey, KubernetesContainerModel podModel){
    cmonLog.debugLog(className,"setModelDataMemory","","","method called.");
    try{
      String vectorKey[] = vectorNameKey.split("_");
      String memoryStatsFilePath = getContainerMemoryStatsFilePath(vectorKey[0],vectorKey[1]);
      String memoryUsageFilePath = getContainerMemoryUsageFilePath(vectorKey[0],vectorKey[1]);
      cmonLog.debugLog(className,"getContainerMemoryStatsFilePath","","","memory file path = "+memoryStatsFilePath);
      File memoryStatsFileObj = new File(memoryStatsFilePath);
      File memoryUsageFileObj = new File(memoryUsageFilePath);
      if(memoryStatsFileObj.exists() && !memoryStatsFileObj.isDirectory()){
        readDataAndSetDataMemory(memoryStatsFileObj, vectorNameKey, podModel);
      }else{
        cmonLog.errorLog(className,"setModelDataMemory","","","memory file path ["+memoryStatsFilePath+"] is not exist.");
      }

      if(memoryUsageFileObj.exists() && !memoryUsageFileObj.isDirectory()){
        setMemUsage(memoryUsageFileObj, vectorNameKey, podModel);
      }else {
        cmonLog.errorLog(className,"setModelDataMemory","","","memory file path ["+memoryUsageFileObj.getAbsolutePath()+"] is not exist.");
      }
    }catch(Exception e){
      cmonLog.stackTraceLog(className,"setModelDataMemory","","","exception in setting model data map = ",e);
    }
  }

  /**
   * Reads only the first line, the usage in bytes, trimmed before parsing; an empty file leaves
   * the usage unset but the model is still put.
   */
  private void setMemUsage(File memoryUsageFileObj, String vectorNameKey, KubernetesContainerModel podModel) {
    cmonLog.debugLog(className,"setMemUsage","","","Method called. Reading File = "+memoryUsageFileObj.getAbsolutePath());
    FileReader fileReader = null;
    BufferedReader reader = null;
    try{
      fileReader = new FileReader(memoryUsageFileObj);
      reader = new BufferedReader(fileReader);
      String line ="";
      if ((line = reader.readLine()) != null) {
        podModel.setMemUsage(Double.parseDouble(line.trim()));
        cmonLog.debugLog(className,"setMemUsage","","","memory limit for vec = "+vectorNameKey+" is = "+podModel.getMemoryLimit()+" and memory usage ="+podModel.getMemUsage());
      }
      cmonLog.debugLog(className,"setMemUsage","","","memory usage "+podModel.getMemUsage()+" for vector vector name = "+vectorNameKey);
      modelDataMap.put(vectorNameKey,podModel);    
    }catch(Exception e){
      cmonLog.stackTraceLog(className,"setMemUsage","","","Exception in reading file = ",e);
      closeOpenStream(fileReader,reader);
    }finally{
      closeOpenStream(fileReader,reader);
    }
  }

  /**
   * Parses the 'name value' lines of memory.stat, keeping cache, rss, mapped_file, pgpgin,
   * pgpgout, pgfault and hierarchical_memory_limit; for example 'rss 1048576' sets the resident
   * set size to 1048576. Other names are ignored. A value that fails to parse ends the read, and
   * this reader then does not put the model.
   */
  private void readDataAndSetDataMemory(File memoryfileObj, String vectorNameKey, KubernetesContainerModel podModel){
    cmonLog.debugLog(className,"readDataAndSetData","","","Method called. Reading File = "+memoryfileObj);
    FileReader fileReader = null;
    BufferedReader reader = null;
    try{
      fileReader = new FileReader(memoryfileObj);
      reader = new BufferedReader(fileReader);
      String tempString ="";
      while ((tempString  = reader.readLine()) != null) {
        String[] metricVal = tempString.split(" ");

        if(metricVal[0].equalsIgnoreCase("cache")){
          podModel.setCacheMemmorySize(Double.parseDouble(metricVal[1]));
        } else if(metricVal[0].equalsIgnoreCase("rss")){
          podModel.setResedentSetSize(Double.parseDouble(metricVal[1]));        } else if(metricVal[0].equalsIgnoreCase("mapped_file")){
          podModel.setMappedFileSize(Double.parseDouble(metricVal[1]));
        } else if(metricVal[0].equalsIgnoreCase("pgpgin")){
          podModel.setTotalPageIN(Double.parseDouble(metricVal[1]));
        } else if(metricVal[0].equalsIgnoreCase("pgpgout")){
          podModel.setTotalPageOUT(Double.parseDouble(metricVal[1]));
        } else if(metricVal[0].equalsIgnoreCase("pgfault")){
          podModel.setTotalPageFault(Double.parseDouble(metricVal[1]));
        } else if(metricVal[0].equalsIgnoreCase("hierarchical_memory_limit")){
          podModel.setMemoryLimit(Double.parseDouble(metricVal[1]));
        }
      }
      modelDataMap.put(vectorNameKey,podModel);    
    }catch(Exception e){
      cmonLog.stackTraceLog(className,"readDataAndSetData","","","Exception in reading file = ",e);
      closeOpenStream(fileReader,reader);
    }finally{
      closeOpenStream(fileReader,reader);
    }
  }

  /**
   * Maps statType acct, cpu and usage to cpuacct.stat, cpu.stat and cpuacct.usage under
   * root/cpu/kubepods, trying the extendedDirPath directory first; any other statType returns
   * null.
   */
  public String getContainerCPUStatsFilePath(String containerId, String podDirName, String statType){
    if(statType.equalsIgnoreCase("acct"))
    {
      String filePath = kubernetMetricDirPath + File.separator + "cpu" + File.separator + "kubepods"+
                File.separator+extendedDirPath + File.separator +podDirName + File.separator + containerId + File.separator + "cpuacct.stat";
      File file = new File(filePath);
      if (file.exists()) {   // for burstable kubepods
        return filePath;
      } else {
        // for besteffort kubepods
        return (kubernetMetricDirPath + File.separator + "cpu" + File.separator + "kubepods"+
                File.separator + podDirName + File.separator + containerId + File.separator + "cpuacct.stat");
      }
    }
    else if(statType.equalsIgnoreCase("cpu")){
      String filePath = kubernetMetricDirPath + File.separator + "cpu" + File.separator + "kubepods"+
                File.separator+extendedDirPath + File.separator +podDirName + File.separator + containerId + File.separator + "cpu.stat";
      File file = new File(filePath);
      if (file.exists()) {   // for burstable kubepods
        return filePath;
      } else {
        // for besteffort kubepods
        return (kubernetMetricDirPath + File.separator + "cpu" + File.separator + "kubepods"+
                File.separator + podDirName + File.separator + containerId + File.separator + "cpu.stat");
      }
    }
    else if(statType.equalsIgnoreCase("usage")){
      String filePath = kubernetMetricDirPath + File.separator + "cpu" + File.separator + "kubepods"+
                File.separator+extendedDirPath + File.separator +podDirName + File.separator + containerId + File.separator + "cpuacct.usage";
      File file = new File(filePath);
      if (file.exists()) {   // for burstable kubepods
        return filePath;
      } else {
        // for besteffort kubepods
        return (kubernetMetricDirPath + File.separator + "cpu" + File.separator + "kubepods"+
                File.separator + podDirName + File.separator + containerId + File.separator + "cpuacct.usage");
      }
    }
    return null;
  }

  /**
   * cpuacct.stat supplies user and system time and cpu.stat the throttling figures, both through
   * the same parser, while cpuacct.usage gives the total CPU time that the next sample reads back
   * as its previous value.
   */
  private void setModelDataCPU(String vectorName, KubernetesContainerModel podModel){
    cmonLog.debugLog(className,"setModelDataCPU","","","setting data for vector ="+vectorMap.get(vectorName));
    try{
      String vectorKey[] = vectorName.split("_");
      String podDirName = vectorKey[1];
      String containerId = vectorKey[0];
      File acctfileObj = new File(getContainerCPUStatsFilePath(containerId,podDirName,"acct"));
      File cpufileObj = new File(getContainerCPUStatsFilePath(containerId,podDirName,"cpu"));
      File cpuUsagefileObj = new File(getContainerCPUStatsFilePath(containerId,podDirName,"usage"));

      if(acctfileObj.exists() && !acctfileObj.isDirectory()){
        readDataAndSetCPUModelData(acctfileObj, podModel, vectorName);
      }
      if(cpufileObj.exists() && !cpufileObj.isDirectory()){
        readDataAndSetCPUModelData(cpufileObj, podModel, vectorName);
      }
      if(cpuUsagefileObj.exists() && !cpuUsagefileObj.isDirectory()){
        readCPUUsageInfoModelData(cpuUsagefileObj, podModel, vectorName);
      }

    }catch(Exception e){
      cmonLog.stackTraceLog(className,"setModelDataCPU","","","exception in setting model data map = ",e);
    }
  }

  /**
   * cpuacct.usage holds a single number; every non-empty line is parsed as the total CPU time, so
   * the last one wins.
   */
  private void readCPUUsageInfoModelData(File cpuUsagefileObj, KubernetesContainerModel podModel, String vectorName){
    cmonLog.debugLog(className,"readCPUUsageInfoModelData","","","method called.");
    FileReader fileReader = null;
    BufferedReader reader = null;
    try{
      fileReader = new FileReader(cpuUsagefileObj);
      reader = new BufferedReader(fileReader);
      String tempString = null;
      while ((tempString  = reader.readLine()) != null) {
        if(!tempString.equals("")){
          double cpuTime = Double.parseDouble(tempString.trim());
          podModel.setTotalCPUTime(cpuTime);
          cmonLog.debugLog(className,"setTimeDataInModel","","","model data = "+podModel.toString());
          modelDataMap.put(vectorName,podModel);    
        }
      }
    }catch(Exception e){
      cmonLog.stackTraceLog(className,"readDataAndSetData","","","Exception in reading file = ",e);
      closeOpenStream(fileReader,reader);
    }finally{
      closeOpenStream(fileReader,reader);
    }
  }


  /**
   * Closes the buffered reader, then the file reader, logging rather than throwing any error, so a
   * failed close never aborts a sample.
   */
  protected void closeOpenStream(FileReader fileReader, BufferedReader bufferedReader)
  {
     cmonLog.debugLog(className,"closeOpenStream","","","method called.");
     try{
       if(bufferedReader != null)
        bufferedReader.close();
       if(fileReader != null)
       fileReader.close();

     }catch(Exception e){
       cmonLog.stackTraceLog(className,"closeOpenStream","","","Exception in closing stream  = ",e);
     }
  }

  /**
   * Lines are 'name value': user and system come from cpuacct.stat, nr_throttled and
   * throttled_time from cpu.stat, so one parser serves both files. For example 'user 4210' sets
   * the user CPU time to 4210.
   */
  private void readDataAndSetCPUModelData(File acctfileObj, KubernetesContainerModel podModel, String vectorName) {
    cmonLog.debugLog(className,"readDataAndSetData","","","Method called. Reading File = "+acctfileObj);
    FileReader fileReader = null;
    BufferedReader reader = null;
    try{
      fileReader = new FileReader(acctfileObj);
      reader = new BufferedReader(fileReader);
      String tempString ="";
      while ((tempString  = reader.readLine()) != null) {
        String[] metricVal = tempString.split(" ");

        if(metricVal[0].equalsIgnoreCase("user")){
          podModel.setUserCPUTime(Double.parseDouble(metricVal[1]));
        } else if(metricVal[0].equalsIgnoreCase("system")){
          podModel.setSystemCPUTime(Double.parseDouble(metricVal[1]));        
        } else if(metricVal[0].equalsIgnoreCase("nr_throttled")){
          podModel.setThrottledCount(Double.parseDouble(metricVal[1]));
        } else if(metricVal[0].equalsIgnoreCase("throttled_time")){
          podModel.setThrottledTime(Double.parseDouble(metricVal[1]));
        }
      }
      modelDataMap.put(vectorName,podModel);    
    }catch(Exception e){
      cmonLog.stackTraceLog(className,"readDataAndSetData","","","Exception in reading file = ",e);
      closeOpenStream(fileReader,reader);
    }finally{
      closeOpenStream(fileReader,reader);
    }
  }

  /**
   * 'getSizeInfo' selects blkio.throttle.io_service_bytes and any other value
   * blkio.throttle.io_serviced, each under root/blkio/kubepods with the extendedDirPath directory
   * tried first.
   */
  public String getBlockIoFilePath(String containerId, String podDirName, String dataType){
    String filePath = null;
    if(dataType.equalsIgnoreCase("getSizeInfo")){
      filePath = kubernetMetricDirPath + File.separator + "blkio" + File.separator + "kubepods"+
                File.separator+extendedDirPath + File.separator +podDirName + File.separator + containerId + File.separator + "blkio.throttle.io_service_bytes";
      File file = new File(filePath);
      if (file.exists()) {   // for burstable kubepods
        return filePath;
      } else {
        // for besteffort kubepods
        return (kubernetMetricDirPath + File.separator + "blkio" + File.separator + "kubepods"+
                File.separator + podDirName + File.separator + containerId + File.separator + "blkio.throttle.io_service_bytes");
      }
    }else{
      filePath = kubernetMetricDirPath + File.separator + "blkio" + File.separator + "kubepods"+
                File.separator+extendedDirPath + File.separator +podDirName + File.separator + containerId + File.separator + "blkio.throttle.io_serviced";

      File file = new File(filePath);
      if (file.exists()) {   // for burstable kubepods
        return filePath;
      } else {
        // for besteffort kubepods
        return (kubernetMetricDirPath + File.separator + "blkio" + File.separator + "kubepods"+
                File.separator + podDirName + File.separator + containerId + File.separator + "blkio.throttle.io_serviced");
      }
    }
    
  }

  /**
   * Splits each line on spaces into device, operation and value, skipping lines with fewer than
   * three fields. Read and Write values are added to what the model already holds, so lines for
   * several devices sum; other operations are ignored. In diskSpace mode bytes become MB, for
   * example 3145728 / 1048576 = 3.0, added to both the per-sample and total MB fields.
   */
  private void readDataAndSetDataBlokIO(File fileObj, String vectorNameKey, String dataType, KubernetesContainerModel podModel){
    cmonLog.debugLog(className,"readDataAndSetDataBlokIO","","","Method called. Reading File = "+fileObj);
    FileReader fileReader = null;
    BufferedReader reader = null;
    try{
      fileReader = new FileReader(fileObj);
      reader = new BufferedReader(fileReader);
      String tempString ="";
      while ((tempString  = reader.readLine()) != null) {
        String[] metricVal = tempString.split(" ");
        if(metricVal.length < 3){
          cmonLog.errorLog(className,"readDataAndSetDataBlokIO","","","Line is not valid hence ignoring = "+tempString);
          continue;
        }
        double readignVal = 0;
        if(metricVal[2] != null && metricVal[2] != ""){
          if(dataType.equals(DISK_SPACE_CONSTANT)){
            readignVal = Double.parseDouble(metricVal[2])/(1024*1024);
          }else{
            readignVal = Double.parseDouble(metricVal[2]);
          }

          if(metricVal[1].equalsIgnoreCase("Read")){
            if(dataType.equals(DISK_SPACE_CONSTANT)){
              podModel.setDiskReadSizeInMB(podModel.getDiskReadSizeInMB()+readignVal);
              podModel.setTotalDataReadFromDiskMB(podModel.getTotalDataReadFromDiskMB()+readignVal);
            }else if(dataType.equals(DISK_OPS_CONSTANT)){
              podModel.setDiskReadPerSec(podModel.getDiskReadPerSec()+readignVal);
            }
          } else if(metricVal[1].equalsIgnoreCase("Write")){
            if(dataType.equals(DISK_SPACE_CONSTANT)){
              podModel.setDiskWriteSizeInMB(podModel.getDiskWriteSizeInMB()+readignVal);
              podModel.setTotalDataWriteToDiskMB(podModel.getTotalDataWriteToDiskMB()+readignVal);
            }else if(dataType.equals(DISK_OPS_CONSTANT)){
              podModel.setDiskWritePerSec(podModel.getDiskWritePerSec()+readignVal);
            }
          }
        }
      }//while ends here
      modelDataMap.put(vectorNameKey,podModel);    
    }catch(Exception e){
      cmonLog.stackTraceLog(className,"readDataAndSetDataBlokIO","","","Exception in reading file = ",e);
      closeOpenStream(fileReader,reader);
    }finally{
      closeOpenStream(fileReader,reader);
    }
  }

  /**
   * Reads the byte counts first, then the operation counts, into the same model; a missing file
   * skips only its half.
   */
  private void setModelDataBlokIO(String vectorNameKey, KubernetesContainerModel podModel){
    cmonLog.debugLog(className,"setModelDataBlokIO","","","method called");
    try{
      String vectorKey[] = vectorNameKey.split("_");
      File fileObj = new File(getBlockIoFilePath(vectorKey[0],vectorKey[1],"getSizeInfo"));
      String dataType = DISK_SPACE_CONSTANT;
      if(fileObj.exists() && !fileObj.isDirectory()){
        readDataAndSetDataBlokIO(fileObj, vectorNameKey, dataType, podModel);
      }


      fileObj = new File(getBlockIoFilePath(vectorKey[0],vectorKey[1],""));
      dataType = DISK_OPS_CONSTANT;
      if(fileObj.exists() && !fileObj.isDirectory()){
        readDataAndSetDataBlokIO(fileObj, vectorNameKey, dataType, podModel);
      }   
    }catch(Exception e){
      cmonLog.stackTraceLog(className,"","","","Exception in setModelDataBlokIO= ",e);
    }
  }

  /**
   * Host-level sampling loop: each interval builds a new reader for the stats type from the
   * configured paths, prints what it parsed, then applies the same heartbeat and executor checks
   * as the container loop. A null or empty result is logged and the next interval tries again.
   */
  public void runOnce(String statsType)
  {
    cmonLog.debugLog(className,"runOnce","","","method called for stats type = "+statsType);
    try{
      while(true)
      {
        if (cmonUtils.isTestOver(strTestRun, partitionID) == 1)
        {
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor();
        }
        if(statsType.equalsIgnoreCase("hostcpu"))
        {
          modelDataMap = new KubernetesHostCPUDataReader(kubernetMetricDirPath,cmonLog,procBaseFilePath).parseData();
          if (modelDataMap != null && modelDataMap.size() > 0) {
              printData(modelDataMap);
            } else {
              cmonLog.errorLog(className, "runOnce", "", "", "no data found in hence again going to read file.");
            }
        }
        else if(statsType.equalsIgnoreCase("hostmemory"))
        {
          modelDataMap = new KuberenetesHostMemoryDataReader(kubernetMetricDirPath,cmonLog,procBaseFilePath,this).parseData();
            if (modelDataMap != null && modelDataMap.size() > 0) {
              printData(modelDataMap);
        }else{
          cmonLog.errorLog(className,"runOnce","","","no data found in hence again going to read file.");
        }
      } else if(statsType.equalsIgnoreCase("hostblockio")){
        modelDataMap = new KuberenetesHostBlockIODataReader(kubernetMetricDirPath,cmonLog,this).parseData();
          if (modelDataMap != null && modelDataMap.size() > 0) {
              printData(modelDataMap);
        }else{
          cmonLog.errorLog(className,"runOnce","","","no data found in hence again going to read file.");
        }
           } 
          else if(statsType.equalsIgnoreCase("diskStats"))
        {
          // diskStats keys are the full vector names built by the reader, which printData uses as
          // they are; a new empty set is passed each cycle.
          modelDataMap = new KuberenetesHostDiskDataReader(kubernetMetricDirPath,cmonLog,vectorPrefix,strVectorSeparator,procBaseFilePath,this,new HashSet<>()).parseData();
            if (modelDataMap != null && modelDataMap.size() > 0) {
              printData(modelDataMap);
          }else{
            cmonLog.errorLog(className,"runOnce","","","no data found in hence again going to read file.");
          }
        }


        if(server != null)
        {
          int hearBeatMessage = server.readHearBeatMessageFromNS() ;
          if(hearBeatMessage == server.CONNECTION_CLOSED)
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from NS", executor, cmonLog);
            cmonLog.debugLogAlways(className,"runOnce","","","unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            return;
          }
        }
        else if(executor != null && executor.isMonitorOver())
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from NS", executor, cmonLog);
          cmonLog.debugLog(className,"runOnce","","","unable to read heartbeat from ns, so closing monitor");
          closeMonitor();
          return;
        }

        cmonLog.debugLog(className,"runOnce","","","Thread sleeping for = "+interval);
        Thread.sleep(interval);
      }
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className,"runOnce","","","Exception in runonce =",e);
      closeMonitor();
      return;
    }
  }

  /**
   * Sends one sample. Each vector name is cluster, region, zone and node from
   * KubernetesNodeRegionZone followed by the vector's own name, joined by the separator; container
   * names come from vectorMap, diskstats keys are used directly, and the 'custom_monitor' key
   * names the node itself. A name sent for the first time gets 'id:name|data', later ones
   * 'id|data'. Finally every known name not sent this time is removed and listed on one
   * DELETE_VECTOR line.
   */
  private void printData(HashMap<String,KubernetesModel> map)
  {
    cmonLog.debugLog(className,"printData","","","method called to print result map data ="+map);
    try{
      long startTime = System.currentTimeMillis();

      HashMap<String,String> printedVectorMap = new HashMap<String,String>();
      // Several samples per connection are framed by SAMPLE_BEGIN and SAMPLE_END.
      if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      for(String vectorKey : map.keySet())
      {
        KubernetesModel podModel = map.get(vectorKey);

        if(!vectorKey.equalsIgnoreCase("custom_monitor"))
        {
          String vectorName;

          /**
           * Handle diskstats printing
           */
          if(!statsType.equalsIgnoreCase("diskstats")) {
            // vectorMap holds only container vectors; a key missing there is logged and skipped
            // without being counted as sent.
            vectorName = vectorMap.get(vectorKey);
          } else {
            vectorName = vectorKey;
          }

          if(vectorName != null)
          {
            // Example with '>' as separator: cluster 'default', region r1, zone z1, node n1 and
            // vector 'web>app' give 'default>r1>z1>n1>web>app'.
            String vectorName1 = cluster + strVectorSeparator + KubernetesNodeRegionZone.getGenericFactory().getRegion(cmonLog) + strVectorSeparator + KubernetesNodeRegionZone.getGenericFactory().getZone(cmonLog) + strVectorSeparator + KubernetesNodeRegionZone.getGenericFactory().getNode(cmonLog) + strVectorSeparator + vectorName;

            String result = "";

            // Records every name sent in this sample; the deletion pass below compares
            // seqnVectorMap against it.
            if(printedVectorMap.get(vectorName1) == null)
            {
              printedVectorMap.put(vectorName1, "");
            }

            if(seqnVectorMap.get(vectorName1) == null)
            {
              // vecSeqID only grows, so a name that was deleted and returns gets a new id.
              seqnVectorMap.put(vectorName1, vecSeqID++);
              result= seqnVectorMap.get(vectorName1) + ":" + vectorName1 + "|" + podModel.printResult() + "\n";
            }
            else
            {
              result= seqnVectorMap.get(vectorName1) + "|" + podModel.printResult() + "\n";
            }
            cmonLog.debugLog(className,"printData","","", "Sending sample data to NS/NDE = " + result);
            sendData(result);
          }else{
            cmonLog.errorLog(className,"printData","","","key = "+vectorKey+ " is not exsist in vector map hence ignoring it's data.");
          }
        }
        else
        {
          String vectorName1 = cluster + strVectorSeparator + KubernetesNodeRegionZone.getGenericFactory().getRegion(cmonLog) + strVectorSeparator + KubernetesNodeRegionZone.getGenericFactory().getZone(cmonLog) + strVectorSeparator + KubernetesNodeRegionZone.getGenericFactory().getNode(cmonLog);

          String result = "";

          if(printedVectorMap.get(vectorName1) == null)
          {
            printedVectorMap.put(vectorName1, "");
          }

          if(seqnVectorMap.get(vectorName1) == null)
          {
            seqnVectorMap.put(vectorName1, vecSeqID++);
            result= seqnVectorMap.get(vectorName1) + ":" + vectorName1 + "|" + podModel.printResult() + "\n";
          }
          else
          {
            result= seqnVectorMap.get(vectorName1) + "|" + podModel.printResult() + "\n";
          }
          cmonLog.debugLog(className,"printData","","", "Sending sample data to NS/NDE = " + result);
          sendData(result);
        }
      }

      // Example: ids 0 and 1 are known but only 0 was sent, so 'DELETE_VECTOR|1:name ' goes out
      // and 1 is dropped from seqnVectorMap.
      Set keySet = Utils.getKeySet(seqnVectorMap);
      StringBuffer deleteVectorStr = new StringBuffer();

      Iterator<String> itr = keySet.iterator();
      while(itr.hasNext())
      {
        String vector = itr.next();
        if(printedVectorMap.get(vector) == null)
        {
          deleteVectorStr.append(seqnVectorMap.get(vector)).append(":").append(vector).append(" ");
          seqnVectorMap.remove(vector);
        }
      }

      if(!deleteVectorStr.toString().equals(""))
      {
        //Delete vector from NS
        deleteVectorStr.insert(0, "DELETE_VECTOR|");
        cmonLog.debugLogAlways(className,"printData","","", "Sending Delete Vector Message to NS/NDE = " + deleteVectorStr);

        deleteVectorStr.append('\n');
        sendData(deleteVectorStr.toString());
      }

      if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");
      cmonLog.debugLogAlways(className,"printData","","","Total time taken (ms) to to sending data ="+(System.currentTimeMillis()-startTime));
    }catch (Exception e) {
      // Any failure while sending is reported and closes the monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in print result = ", e);
      logEvent("Critical", "command not executed successfully hence closing connection with monitor");
      closeMonitor();
    }
  }

 /**
  * Reads GNU-style short and long options into fields, then validates them. Outside custom mode,
  * at most one token source is allowed and -C is required. -S is always required and must name one
  * of the five stats types, and container stats need -I unless custom mode, which instead fills in
  * the API host, token path and listing command. Validation failures go through usage; false is
  * returned only when an exception escapes.
  */
 public boolean parseOption(String[] args)
  {
    genericRestConfig = getGenericRestConfiguration();

    cmonLog.debugLogAlways(className, "parseOption", "", "", "method called.");
    try{
      boolean intervalFlag = false;
      boolean  vecFlag = false;
      boolean statNameFlag = false;
      boolean kubePathFlag = false;
      boolean extDirPathFlag = false;
      boolean isnodeIPFlag = false;
      boolean procBaseFilePathFlag = false;
      boolean cpuFactorFlag = false;
      boolean cmdFlag = false;
      boolean connTimeoutFlag = false, readTimeoutFlag = false;
      boolean protocolFlag = false;
      boolean proxyUserFlag = false, proxyPwdFlag = false, proxyUrlFlag = false;
      boolean apiCmdFlag = false;
      boolean cFlag = false;
      int ret = 0;
      LongOpt[] longopts = new LongOpt[27];

      longopts[0] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[1] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[2] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longopts[3] = new LongOpt("kubeMetricPath", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[4] = new LongOpt("extendedDirPath", LongOpt.REQUIRED_ARGUMENT, null, 'F');
      longopts[5] = new LongOpt("isKubePodReq", LongOpt.NO_ARGUMENT, null, 'K');
      longopts[6] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'I');
      longopts[7] = new LongOpt("procBaseFilePath", LongOpt.REQUIRED_ARGUMENT, null, 'W');
      longopts[8] = new LongOpt("cpuFactor", LongOpt.REQUIRED_ARGUMENT, null, 'M');
      longopts[9] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longopts[10] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longopts[11] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longopts[12] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longopts[13] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longopts[14] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[15] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[16] = new LongOpt("apiCmdCount", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[17] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longopts[18] = new LongOpt("tokenFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[19] = new LongOpt("token", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[20] = new LongOpt("cluster", LongOpt.REQUIRED_ARGUMENT, null, 'w');
      longopts[21] = new LongOpt("region", LongOpt.REQUIRED_ARGUMENT, null, 'j');
      longopts[22] = new LongOpt("zone", LongOpt.REQUIRED_ARGUMENT, null, 'Z');
      longopts[23] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[24] = new LongOpt("excludeContainer", LongOpt.REQUIRED_ARGUMENT, null, 'n');
      longopts[25] = new LongOpt("node", LongOpt.REQUIRED_ARGUMENT, null, 'Q');
      longopts[26] = new LongOpt("isCustomCode", LongOpt.NO_ARGUMENT, null, 'G');
      
      // Letters followed by ':' take a value; G, K and D are bare switches.
      Getopt g = new Getopt(className, args, "i:X:S:P:n:F:W:I:M:f:t:C:o:R:a:A:N:T:U:x:E:Z:w:c:Q:j:GKD", longopts);
      g.setOpterr(false); //We'll do our own error handling

      while((ret = g.getopt()) != -1)
      {
        switch (ret)
        {
          case 'i':

            String strInterval = getAndCheckOptArg(intervalFlag,ret,g);

            intervalFlag = true;
            // ValidateInterval converts the -i text; the result is the sleep in milliseconds used
            // by both loops.
            interval   = cmonUtils.ValidateInterval(strInterval);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = " + interval);
            break;

          case 'X':

            vectorPrefix = getAndCheckOptArg(vecFlag,ret,g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + vectorPrefix);

            // NOPREFIX clears the prefix, so vector names start with the pod name.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";

            vecFlag = true;
            break;

          case 'S':

            statsType   = getAndCheckOptArg(statNameFlag,ret,g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the stattype=" + statsType);
            statNameFlag = true;
            break;

          case 'P':

            kubernetMetricDirPath = getAndCheckOptArg(kubePathFlag,ret,g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "kubernetMetricDirPath = " + kubernetMetricDirPath);
            kubePathFlag = true;
            break;
            case 'F':
              extendedDirPath = getAndCheckOptArg(extDirPathFlag,ret,g);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "kubernetExtendedDirPath = " + extendedDirPath);  
              extDirPathFlag = true;
              break;
          case 'I':
              nodeIP = getAndCheckOptArg(isnodeIPFlag,ret,g);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Kubernetes nodeIp = " + nodeIP);  
              isnodeIPFlag = true;
              break;

          case 'C':
              // Appended each time -C appears; Runtime.exec later splits the whole string on
              // whitespace into the command and its arguments.
              COMMAND = COMMAND + " "+ getAndCheckOptArg(cmdFlag, ret, g);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the COMMAND=" + COMMAND);  
              cmdFlag = true;
              break;

          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className,"parseOption","","","Setting the debug on");
            break;

          case 'W':
              procBaseFilePath = getAndCheckOptArg(procBaseFilePathFlag,ret,g);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "procBaseFilePath = " + procBaseFilePath);  
              procBaseFilePathFlag = true;
              break;

          case 'M':
              cpuFactor = Float.parseFloat(getAndCheckOptArg(cpuFactorFlag,ret,g));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "cpuFactor  = " + cpuFactor);  
              cpuFactorFlag = true;
              break;

          case 'K':
              isKubePodReq = true;
              cmonLog.debugLogAlways(className,"parseOption","","","Setting the kub system pod req flag="+isKubePodReq);
              break;

          case 'n':
            //Negative filter
            String excludeContainerStr = getAndCheckOptArg(nFlag,ret,g);
            // Comma-separated names such as 'sidecar,init'; matching is exact and case-sensitive.
            String[] excludeContainerList = excludeContainerStr.split(",");
            for(String containerName : excludeContainerList)
            {
              negativeContainerList.add(containerName);
            }  
            nFlag = true;
            cmonLog.debugLogAlways(className,"parseOption","","","negative filter = "+excludeContainerStr.toString());
            break;
/********************************************************* Proxy **********************************************************/

              case 'o':
                // Seconds converted to milliseconds; 0 or a negative value keeps the current
                // timeout.
                int tempUrlTimeout = Integer.parseInt(getAndCheckOptArg(connTimeoutFlag, ret, g));
                if (tempUrlTimeout > 0)
                  urlTimeout = tempUrlTimeout * 1000;
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlTimeout);
                connTimeoutFlag = true;
                break;

              case 'R':
                // Same rule for the read timeout: seconds to milliseconds, and 0 or less keeps the
                // current value.
                int tempurlTimeout = Integer.parseInt(getAndCheckOptArg(readTimeoutFlag, ret, g));
                if (tempurlTimeout > 0)
                  urlReadTimeout  = tempurlTimeout * 1000;
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlReadTimeout);
                readTimeoutFlag = true;
                break;

              case 'a':
                String protocol = getAndCheckOptArg(protocolFlag, ret, g);
                urlPrefix = protocol;
                urlPrefix = urlPrefix + "://";
                cmonLog.debugLogAlways(className,"parseOption", "", "", "Setting URL prefix = " + urlPrefix);
                protocolFlag = true;
                break;

              case 'N':
                genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUserFlag, ret, g));
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Username = " + genericRestConfig.getProxyUser());
                proxyUserFlag = true;
                break;

              case 'T':
                genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPwdFlag, ret, g));
                cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Password = " + (genericRestConfig.getProxyPassword() != null ? "*****" : "null"));
                proxyPwdFlag = true;
                break;

              case 'U':
                String proxyIP = getAndCheckOptArg(proxyUrlFlag, ret, g);
                // Expects host and port separated by ':'; a port that fails integer parsing is
                // reported through usage.
                String proxyUrl[] = proxyIP.split(":");
                if(proxyUrl.length < 2)
                  usage("Invalid Proxy URL: " + proxyIP + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");

                genericRestConfig.setProxyHost(proxyUrl[0]);

                try{
                  genericRestConfig.setProxyPort(Integer.parseInt(proxyUrl[1]));
                }catch (NumberFormatException en)
                {
                  usage("Invalid Poxy Port: " + proxyUrl[1] + "\r\nPort should be numeric and value should be less then 65535.");
                }
                proxyUrlFlag = true;
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Url=" + proxyIP);
                break;

              case 'c':
                try {
                  // A non-numeric value keeps the previous count, 1 by default.
                  apiCmdCount = Integer.parseInt(getAndCheckOptArg(apiCmdFlag, ret, g));
                } catch (NumberFormatException e) {
                  cmonLog.errorLog(className, "parseOption", "", "", "Invalid apiCmdCount configured.");
                }
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the apiCmdCount = " + apiCmdCount);
                apiCmdFlag = true;
                break;

/********************************************************* For GCP **********************************************************/

            case 'A':
                ServiceAccPath = getAndCheckOptArg(AFlag, ret, g);
                cmonLog.debugLogAlways(className, "parseOption", "", "","Setting service account file path  = " + ServiceAccPath);                
                AFlag = true;
                break;

/******************************************************* For Bearer Token ********************************************************/
          case 'f':
            kubeTokenPath = getAndCheckOptArg(fFlag, ret, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token file path=" + kubeTokenPath);
            fFlag=true;
            break;

          case 't':
            // A token given here is used as it is, and runOnce then skips the token file.
            KUBETOKEN = getAndCheckOptArg(tFlag, ret, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token =" + (KUBETOKEN != null ? "*****" : "null"));
            tFlag=true;
            break;

          case 'w':
              cluster = getAndCheckOptArg(cFlag, ret, g);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the cluster = " + cluster);
              cFlag=true;
              break;

          case 'G':
            isCustomCode = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting its custom code or not.");
            break;

          case '?':
            cmonLog.debugLog(className,"parseOption","","","Ignoring invalid option = " +  (char)g.getOptopt());
            break;

          default:
            break;
        }
      }

      if(!isCustomCode)
      {
        // Any two of -f, -t and -A together are rejected.
        if(fFlag && tFlag || fFlag && AFlag || tFlag && AFlag){
          Utils.logErrorMsg(className, outToClient, "ERR_E104", "Applicable only for one kubetoken", executor, cmonLog);
          usage("Applicable only for one kubetoken");
        }

        if(!cmdFlag)
        {
          Utils.logErrorMsg(className,outToClient,"ERR_E168","Mandatory option [-C <COMMAND >] is mandatory monitor parameters",executor,cmonLog);
          usage("Mandatory option [-C <COMMAND >] is mandatory monitor parameters.");  
        }
      }

      if(!statNameFlag)
      {
        usage("Mandatory option [-S/--statsName <stats type>] is mandatory monitor parameters.");
      }

      // Only these five types are accepted, compared ignoring case.
      if(!(statsType.equalsIgnoreCase("container") ||  statsType.equalsIgnoreCase("hostcpu") || statsType.equalsIgnoreCase("hostmemory") || statsType.equalsIgnoreCase("hostblockio") || statsType.equalsIgnoreCase("diskStats")))
      {
        usage("Mandatory option stats type should be one of them [container, hostcpu or hostmemory or hostblockio or diskstats].");
      }

      if(!isCustomCode)
      {
        if(statsType.equalsIgnoreCase("container") && !isnodeIPFlag)
        {
          usage("For Stats type [Container] , Nod IP is mandetory field.");  
        }
      }
      else
      {
        // Custom mode fixes the API host and default token path and appends the docker socket
        // listing to COMMAND, after any -C value.
        nodeIP = "kubernetes:443";
        kubeTokenPath = "/var/run/secrets/kubernetes.io/serviceaccount/token";
        COMMAND = COMMAND + " /var/run/docker.sock http://docker/containers/json";
      }
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className,"parseOption","","","Exception=",e);
      closeMonitor();
      return false;
    }

    return true;
  }
  
  /**
   * Standalone run: writes to stdout and follows the same dispatch as startMonitor.
   */
  public static void main(String[] args)
  {
    cm_kubernetes_containers_stats_ex obj = new cm_kubernetes_containers_stats_ex();
    obj.isFromMain = true;
    obj.outToClient = new DataOutputStream(System.out);
    obj.parseOption(args);
    if(obj.statsType.equalsIgnoreCase("container")){
      if(obj.printLevel.equals("header"))
      {
        obj.printVector();
      }
      else
      {      
        obj.runOnce(); 
      }
    }
    else
    {
      if(obj.printLevel.equals("header") && obj.statsType.equalsIgnoreCase("diskstats"))
      {
        obj.printVector(obj.statsType);
      }
      else
      {      
        obj.runOnce(obj.statsType); 
      }
    }
  }

  /**
   * Header for diskstats: parses once, gives each key an id if it has none, sends 'id:name id:name
   * ...' and a newline, then closes the monitor whatever the outcome.
   */
  private void printVector(String statsType)
  {
    cmonLog.debugLog(className,"printVector","","","printing vector for metric type="+statsType);
    try
    {
      if(statsType.equalsIgnoreCase("diskStats"))
      {
          modelDataMap = new KuberenetesHostDiskDataReader(kubernetMetricDirPath,cmonLog,vectorPrefix,strVectorSeparator,procBaseFilePath,this,new HashSet<>()).parseData();
        }
        if (modelDataMap != null && modelDataMap.size() > 0) {
          Set keySet = modelDataMap.keySet();
          StringBuffer vecStr = new StringBuffer();
          Iterator<String> itr = keySet.iterator();
          while(itr.hasNext())
          {
            String vectorName = itr.next();
            if(seqnVectorMap.get(vectorName) == null)
            {
              seqnVectorMap.put(vectorName, vecSeqID++);
            }
            vecStr.append(seqnVectorMap.get(vectorName)+":"+vectorName).append(" ");
          }

          vecStr.append("\n");
          sendData(vecStr.toString());
        }
        else
        {
          cmonLog.errorLog(className, "printVector", "", "", "No vetcor found for output modelData Map =." +modelDataMap );
        }      
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className,outToClient,"ERR_E298",e.getMessage(),executor,cmonLog);
      cmonLog.stackTraceLog(className,"printVector","","","Exception in printing vector = ",e);       
    }
    closeMonitor();
  }

  /**
   * Runs COMMAND as a process without a shell and joins its stdout lines with no separator, which
   * keeps a JSON array parseable. Returns an empty string when there is no output and null when
   * starting or reading fails; stopCmd runs in finally in every case.
   */
  public String runVectorCommand()
  {
    cmonLog.debugLog(className,"runVectorCommand","","","method called "+" to run command =."+COMMAND);
    
    Process process = null;
    StringBuffer cmdOutputBuffer = new StringBuffer();
    BufferedReader inputBufferedReader = null;
    try
    {
      long startTime = System.currentTimeMillis();
      cmdOutputBuffer = new StringBuffer();
      process = Runtime.getRuntime().exec(COMMAND);
        
      inputBufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));  
      String line = "";
      while ((line = inputBufferedReader.readLine ()) != null)
      {
          cmdOutputBuffer.append(line);
      }
      cmonLog.debugLog(className,"runVectorCommand","","","Time taken in executing command is = "+(System.currentTimeMillis()-startTime)+" ms. and command oucome is = "+ cmdOutputBuffer.toString());
      
    }
    catch(Exception e)
    {
        cmonLog.stackTraceLog(className,"runVectorCommand","","","Exception in running command = "+COMMAND+" = ",e);
        return null;
    }finally
    {
      stopCmd(process);
    }
    return cmdOutputBuffer.toString();
  }

/***************************************************************************************
   * Name:        stopCmd  
   * Description: Close the streams of the command process and destroy it
   **************************************************************************************/
  public void stopCmd(Process process)
  {
    if(process != null)
    {
      cmonLog.debugLog(className,"stopCmd","","","Method called.");
      try
      {
        String tempOS = System.getProperty("os.name").trim().toLowerCase();
        // All three streams are closed before destroy; waitFor then blocks until the process has
        // exited, and its exit code is only logged.
        process.getErrorStream().close();
        process.getOutputStream().close();
        process.getInputStream().close();
        process.destroy();


        if (process.waitFor() != 0) 
        {
          cmonLog.debugLog(className,"stopCmd","","", "Process not successfully terminated.");
        } 
        else 
        {
          cmonLog.debugLog(className,"stopCmd","","", "Process successfully terminated. Socket = "); 
        }
      } 
      catch (Exception e) 
      {
        cmonLog.stackTraceLog(className, "stopCmd", "", "","Exception in destroy/waitfor Unix process.", e);
        cmonLog.debugLog(className,"stopCmd","","","Exception in destroy/waitfor method");
      } 

      process = null;
    }
    else
    {
      cmonLog.debugLog(className,"stopCmd","","","Process is already null");
    }
  }

  /**
   * Header for container stats: runs the listing once, fills the maps, sends the id:name list
   * built by generateVectorMap, then closes the monitor whatever the outcome.
   */
  private void printVector()
  {
    cmonLog.debugLog(className,"printVector","","","Method called.");
    try
    {
        String result = runVectorCommand();
        if(result != null && !result.equals(""))
        {
          StringBuffer vectorBuffer = generateVectorMap(result);
          if(!vectorBuffer.toString().equals(""))
          {
            sendData(vectorBuffer.toString());
          }
          else
          {
            cmonLog.errorLog(className, "printVector", "", "", "No vetcor found for output =." + result);
          }
        }
        else
        {
          cmonLog.debugLog(className,"printVector","","","Command out put is = "+result+" hence closing the monitor.");
        }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"printVector","","","Exception in printing vector = ",e);
    }
    closeMonitor();
  }

  /**
   * Parses the listing output as a JSON array of container objects and registers each one through
   * parseJSONObjectAndGetData, skipping those that fail. In header mode it also returns 'id:name '
   * for every vector followed by a newline, with ids keyed by the bare vector name; in data mode
   * the returned buffer stays empty.
   */
  private StringBuffer generateVectorMap(String responseStr)
  {
    cmonLog.debugLog(className,"generateVectorMap","","","method called");   
    StringBuffer vectorBuffer = null;
    try{
      JSONParser p = new JSONParser();
      JSONArray jSonArr = (JSONArray)p.parse(responseStr);
      vectorBuffer = new StringBuffer();
      for(Object jObject : jSonArr)
      {
        // Each element is serialized and reparsed through getJSONObject before its fields are
        // read.
        if(!parseJSONObjectAndGetData(getJSONObject(jObject.toString())))
          continue;
      }
      if(printLevel.equals("header"))
      {
        if(vectorMap.size() > 0)
        {
          Set<String> keys = Utils.getKeySet(vectorMap);
          for(String key : keys)
          {
            String vectorValue = vectorMap.get(key);
            if(seqnVectorMap.get(vectorValue) == null)
            {
              seqnVectorMap.put(vectorValue, vecSeqID++);
            }
            vectorBuffer.append(seqnVectorMap.get(vectorValue)+":"+vectorValue).append(" ");
          }
          vectorBuffer.append('\n');
          cmonLog.debugLog(className,"generateVectorMap","","","Vectors are:"+Utils.getKeySet(seqnVectorMap));
        }
        else
        {
          cmonLog.errorLog(className,"generateVectorMap","","","No vector found.");
        }
      }
    }catch(Exception e){
      Utils.logErrorMsg(className,outToClient,"ERR_E299",e.getMessage(),executor,cmonLog);      
      cmonLog.stackTraceLog(className,"generateVectorMap","","","Exception in generating vector map = ", e); 
      closeMonitor();
    }
    return vectorBuffer;
  }

  /**
   * Reads the container Id and its io.kubernetes labels. Containers in kube-system are skipped
   * unless -K was given, and names in the exclude list when -n was given. The vector name is
   * prefix, pod name and container name joined by the separator with every '.' removed, for
   * example pod 'web.v2' and container 'app' give 'webv2', separator, 'app'. It is stored under
   * Id, '_pod' and uid, and both id maps are filled for the cgroup lookups. A container lacking
   * these labels raises an exception that is logged, and false is returned.
   */
  private boolean parseJSONObjectAndGetData(Object jObject)
  {
    cmonLog.debugLog(className,"parseJSONObjectAndGetData","","","method called.");
    try
    {
      if(!(jObject instanceof JSONObject))
      {
        cmonLog.errorLog(className,"parseJSONObjectAndGetData","","","Given Object = "+jObject + " is not a json object.");
        return false;
      }
      JSONObject obj = (JSONObject)jObject;
      JSONObject info = null;
      try{
        info = (JSONObject)obj.get("Labels");
        if(!isKubePodReq)
        {
          String podReq = (String) info.get("io.kubernetes.pod.namespace");
          if(podReq.equals("kube-system"))
          return false;
        }
        String id = (String) obj.get("Id");
        String containerName = (String)info.get("io.kubernetes.container.name");
        String podName = (String)info.get("io.kubernetes.pod.name");
        // The 'pod' prefix matches the pod cgroup directory names that setDirectoryList collects,
        // for example uid 1234 gives pod1234.
        String podId = "pod"+(String)info.get("io.kubernetes.pod.uid");

        String vectorName = "";
        if(!nFlag)
        {
          if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
            vectorName = vectorPrefix+ strVectorSeparator + podName + strVectorSeparator + containerName;
          else
            vectorName = podName + strVectorSeparator + containerName;

          vectorName = vectorName.replaceAll("\\.", "");
          cmonLog.debugLog(className,"parseJSONObjectAndGetData","","","podid = "+podId +" container id = "+id+" generated vector name = "+vectorName);
          // The same key format is split on '_' by every cgroup reader and by setModelDataMap.
          vectorMap.put(id+"_"+podId, vectorName);
          containerIdNameMap.put(id,containerName);
          podIDNameMap.put(podId,podName);
        }
        else{
          if(!negativeContainerList.contains(containerName))
          { 
            if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorName = vectorPrefix+ strVectorSeparator + podName + strVectorSeparator + containerName;
            else
              vectorName = podName + strVectorSeparator + containerName;

            vectorName = vectorName.replaceAll("\\.", "");
            cmonLog.debugLog(className,"parseJSONObjectAndGetData","","","podid = "+podId +"  id = "+id+" generated vector name = "+vectorName);
            vectorMap.put(id+"_"+podId, vectorName);
            containerIdNameMap.put(id,containerName);
            podIDNameMap.put(podId,podName);
          }
        }
        
      }catch(Exception e){
        cmonLog.stackTraceLog(className,"parseJSONObjectAndGetData","","","Exception in parsing json object = "+info,e);
        return false;
      }
      return true;
    }catch(Exception e){
      cmonLog.stackTraceLog(className,"parseJSONObjectAndGetData","","","Exception in parsing Response Str = "+jObject,e);
      logEvent("Critical","Error in parsing response data = "+ jObject);
      return false;
    }
  }

  /**
   * GET helper for the pods API. It calls doSslHandshake, connects directly or through the
   * configured HTTP proxy, adds Basic credentials when a user name is configured, then a Bearer
   * token when KUBETOKEN is set, which replaces the Basic header because setRequestProperty
   * overwrites. Redirects are not followed, and response times feed the min, max and average
   * statistics. Returns the body for status 200 and an empty string for any other status or error.
   */
  public  String sendRequestToServer(String url)
  {
    cmonLog.debugLog(className,"sendRequestToServer","","","Method called for request = "+url);
    HttpURLConnection httpConnection = null;
    int responseStatusCode = 0;
    InputStream inputStream = null;
    String response = "";
    try
    {
      long startTime = System.currentTimeMillis();
      URL urlObj = new URL(url);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + urlObj.toString());
      URLConnection conn = null;
      // SSL Handshake
      doSslHandshake();
      if(genericRestConfig.getProxyHost() != null && !genericRestConfig.getProxyHost().equals(""))
      {
        cmonLog.debugLog(className,"sendRequestToServer","", "" ,"ProxyIP is = " + genericRestConfig.getProxyHost() + ", Proxy Port is = " + genericRestConfig.getProxyPort() + ", Proxy Username = " + genericRestConfig.getProxyUser() + ", Proxy Password is = " + (genericRestConfig.getProxyPassword() != null ? "*****" : "null"));
        // Installed as the JVM-wide default; it answers only proxy challenges and returns null for
        // server challenges.
        Authenticator.setDefault(new Authenticator() {
          public PasswordAuthentication getPasswordAuthentication() {
            if (getRequestorType() != RequestorType.PROXY) return null;
            return new PasswordAuthentication(genericRestConfig.getProxyUser(),
                    genericRestConfig.getProxyPassword().toCharArray());
          }
        });
        conn = (HttpURLConnection)urlObj.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(genericRestConfig.getProxyHost(), genericRestConfig.getProxyPort())));
      }
      else
      {
        conn = urlObj.openConnection();
      }

      //the Base64-encoded username/password combo must be sent to the server in the following way: 'username:password'
      if(genericRestConfig.getUserName() != null && !genericRestConfig.getUserName().equals(""))
      {
        String log_pass = genericRestConfig.getUserName() + ":" + genericRestConfig.getPassword();
        byte[] _base64 = Base64.encodeBytesToBytes(log_pass.getBytes());
        String encode = new String(_base64);
        conn.setRequestProperty("Authorization", "Basic " + encode);
      }

      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected using URL = " + urlObj.toString());
      if(KUBETOKEN != null)
        conn.setRequestProperty ("Authorization", "Bearer " + KUBETOKEN);                   
      conn.setDoInput(true);
      conn.setUseCaches(false);
      cmonLog.debugLog(className,"sendRequestToServer","","","Request send to following URL = "+url);
      if(conn instanceof HttpURLConnection)
      {
        httpConnection = (HttpURLConnection) conn;
      }else{
        return response;
      }

      httpConnection.setInstanceFollowRedirects(false);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + HttpURLConnection.getFollowRedirects());

      httpConnection.setConnectTimeout(urlTimeout);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL TimeOut is - " + urlTimeout);

      httpConnection.setReadTimeout(urlReadTimeout);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL urlReadTimeout is - " + urlReadTimeout);

      // Reading a header field opens the connection, so both timeouts are set before this point.
      String cookie = httpConnection.getHeaderField("Set-Cookie");
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + cookie);

      String backendLocation = httpConnection.getHeaderField("Backend-Location");
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + backendLocation);

      responseStatusCode = httpConnection.getResponseCode();
      cmonLog.debugLog(className,"sendRequestToServer","","","Response status code is = "+responseStatusCode);

      long endTime = System.currentTimeMillis() - startTime;
      // minUrlRespVal keeps the smallest elapsed time, and the average is urlRespSumTime divided
      // by urlRespcount, for example 120 ms over 3 calls gives 40.
      minUrlRespVal = (minUrlRespVal < endTime) ? minUrlRespVal : endTime;
      ++urlRespcount;
      urlRespSumTime += endTime;
      if(endTime > maxUrlRespVal)
      {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Max time of getting response increased from " + maxUrlRespVal + ", to " + endTime + ", average time =" + (urlRespSumTime / urlRespcount) + ", min time =" + minUrlRespVal);
        maxUrlRespVal = endTime;
      }

      cmonLog.debugLog(className, "sendRequestToServer", "", "", "max time to getting URL response =" + maxUrlRespVal + ", average time =" + (urlRespSumTime / urlRespcount) + ", min time =" + minUrlRespVal);

      // Any answer other than 200, including redirects since they are not followed, returns the
      // empty response.
      if(responseStatusCode != HttpURLConnection.HTTP_OK)
      {
        cmonLog.errorLog(className,"sendRequestToServer","","","bad response status code is = "+responseStatusCode);
        logEvent("Critical", "bad Response code :" + responseStatusCode + " from URL:" +  url);
        return response;
      }
      cmonLog.debugLog(className,"sendRequestToServer","","","Response status code is = "+responseStatusCode);
      inputStream = conn.getInputStream();
      byte[] buffer = new byte[1024];
      StringBuffer sBuffer = new StringBuffer("");
      int count = 0;
    
      // Each chunk of up to 1024 bytes is decoded separately with the default charset and
      // appended.
      while ((count = inputStream.read(buffer)) != -1) 
      {
        sBuffer.append(new String(buffer,0,count));
      }
      inputStream.close();
      response = sBuffer.toString(); 
      cmonLog.debugLog(className,"sendRequestToServer","","","Response content is = "+response);
      
    }
    catch (MalformedURLException e)
    {
      cmonLog.debugLog(className,"sendRequestToServer","","","MalformedURLException is = "+e);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", e);
      logEvent("Critical", "MalformedURLException :" + url);

      return response;
    }
    catch(IOException e)
    {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
      return response;
    }
    catch(Exception e)
    {
      cmonLog.debugLog(className,"sendRequestToServer","","","Unable to establish connection= :"+responseStatusCode);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
      logEvent("Critical", "Unable to establish connection to the url :" + url);
      return response;
    }
    finally
    {
      try{
        if(inputStream != null)
          inputStream.close();
      }catch(Exception e){
        cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception in closing stream - ", e);
      }
      // Disconnecting in finally releases the connection after success and after every error path.
      if(httpConnection != null)
        httpConnection.disconnect();
    }
    return response;
  }

}
