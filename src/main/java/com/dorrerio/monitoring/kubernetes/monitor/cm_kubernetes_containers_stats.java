/*
 * Collects Kubernetes container and host resource statistics and streams them as numbered vector
 * lines to the monitoring client. For the container type, the output of a configured command is
 * parsed as JSON into maps that link a container id plus pod id key to a vector name. A call to
 * the pods API supplies per-container CPU limits, and on each interval the cgroup memory, cpu and
 * blkio files under the metric root are read into one model per key. The host types instead give
 * each sample to a newly built host reader. printData numbers new vectors and announces vanished
 * ones; parseOption must run before any sampling loop.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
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

public class cm_kubernetes_containers_stats extends cm_http_monitor_ex implements Monitor
{
  /**
   * Set only by -S in parseOption. startMonitor, main and printData call equalsIgnoreCase on it,
   * so parseOption has to have run first.
   */
  private String statsType;
  
  /**
   * setModelDataMap and the setModelData* readers split these keys on "_", taking index 0 as the
   * container id and index 1 as the pod directory name. The key format therefore relies on neither
   * id containing an underscore.
   */
  private ConcurrentHashMap<String, String> vectorMap = new ConcurrentHashMap<String, String>(); // [key] => container id_pod id, [value] => is vector name.
  private ConcurrentHashMap<String, String> podIDNameMap = new ConcurrentHashMap<String, String>(); // [key] => pod id, [value] => is pod name.
  /**
   * An entry is added the first time printData or a header printer emits a vector, and printData
   * removes it when that vector is absent from a sample.
   */
  private ConcurrentHashMap<String, Integer> seqnVectorMap = new ConcurrentHashMap<String, Integer>(); // [key] => vector, [value] => seqnNumbers.
  private HashMap<String, KubernetesModel> modelDataMap = new HashMap<String, KubernetesModel>(); // [key] => container key or vector name ex.diskstats, [value] => result model.
  /**
   * Points to the modelDataMap of the last sample whose setModelDataMap succeeded. It stays null
   * until then, so the first sample passes a previous CPU time of 0.
   */
  private HashMap<String, KubernetesModel> prevModelDataMap = null; // [key] => container key or vector name ex.diskstats, [value] => result model.
  private ConcurrentHashMap<String, String> containerIdNameMap = new ConcurrentHashMap<String, String>(); // [key] => container id, [value] => is container name.
  /**
   * Filled by getNodeAPIStats under the key pod name + strVectorSeparator + container name. The
   * value is the CPU limit in cores, or -1 when the pod spec has no usable cpu limit.
   */
  private HashMap<String, Double> podContainerCPUlimitMap = new HashMap<String, Double>();
  
  /**
   * Root that every path builder and directory scan prefixes; -P replaces it.
   */
  String kubernetMetricDirPath = "/host/sys/fs/cgroup";
  /**
   * Set by -n. When true, parseJSONObjectAndGetData drops containers whose names appear in
   * negativeContainerList.
   */
  boolean nFlag = false; // negative filter set or not.
  private ArrayList<String> negativeContainerList = new ArrayList<String>(); // containers to negative filter.
  /**
   * Only ever incremented, so a vector that is deleted and later reappears gets a new number
   * rather than its old one.
   */
  private int vecSeqID = 0; // vector unique id.
  /**
   * -C appends a space and its argument to this prefix, and each -C appends again.
   * runVectorCommand hands the whole string to Runtime.exec.
   */
  private String COMMAND = "curl --unix-socket"; // command to fetch containers details.
  /**
   * updatePodAndVectorMap sets this to true when it finds a pod or container directory missing
   * from the maps, which forces a refresh. The container runOnce loop clears it after every
   * sample.
   */
  private boolean isCurlCmdAlreadyExecuted = false;
  
  private final String DISK_OPS_CONSTANT = "diskOps";
  private final String DISK_SPACE_CONSTANT = "diskSpace";
  /**
   * Every cgroup path builder first tries a path that includes this subdirectory, then falls back
   * to one without it; -F replaces the default.
   */
  private String extendedDirPath = "burstable";
  /**
   * Set by -K. While false, containers in the kube-system namespace are skipped when the vector
   * maps are built.
   */
  boolean isKubePodReq = false;
  String procBaseFilePath = "/host/proc"; // host proc file base path.
  /**
   * Host part of the pods API URL; parseOption requires it (-I) for the container type.
   */
  String nodeIP = "";
  private String kubeTokenPath = "/var/run/secrets/kubernetes.io/serviceaccount/token"; // default kubernetes token path.
  /**
   * Comes from -t, from the token file read by setKubeToken, or from getServiceAccountToken.
   * sendRequestToServer sends it as a Bearer header whenever it is non-null.
   */
  private String KUBETOKEN = null; // kubernetes store token.
  /**
   * Passed unchanged into every KubernetesContainerModel built by setModelDataMap.
   */
  float cpuFactor = 1.0f;
  /**
   * prevTimeStamp advances to currentTime only after a successful setModelDataMap, and both are
   * handed to each new model together with the previous CPU time.
   */
  private long prevTimeStamp = 0;
  private long currentTime = 0;
  private String urlPrefix = "https://"; // default protocol is https.
  
  private String ServiceAccPath = "";
  /**
   * The same object is reused on every generation call: GCPTokenGenerator writes the token into
   * it, and getServiceAccountToken clears it after an exception.
   */
  private TokenDto TokenDTOObj = new TokenDto();
  /**
   * Decremented on each failed token generation and set back to 10 on success; see
   * getServiceAccountToken for when the monitor closes.
   */
  int checkRetryCounter = 10; // check retry count for generating service account token.
  
  /**
   * Set by -A. It switches token handling from the file or -t token to tokens generated from the
   * service account file.
   */
  boolean AFlag = false;
  boolean fFlag = false;
  boolean tFlag = false;
  
  /**
   * When greater than zero, every sample whose count is a multiple of it re-runs the pods API call
   * and the vector command. For example, 5 gives refreshes at samples 5, 10 and 15. At 0 the
   * periodic refresh is off.
   */
  private int apiCmdCount = 0; // API command count after how many samples we need to run.
  private MonParameters monParam = null;
  /**
   * Obtained at the start of parseOption so that -N, -T and -U can store proxy settings in it
   * before sendRequestToServer reads them.
   */
  private GenericRestConfiguration genericRestConfig = null;
 
  /**
   * Used when a Server hosts the monitor: parameters and, later, the output stream and heartbeat
   * checks come from the server.
   */
  public cm_kubernetes_containers_stats(Server server)
  {
    this.server = server;
    // Keeping monParam lets printData read the configured sample count to decide on
    // SAMPLE_BEGIN/SAMPLE_END framing.
    monParam = server.monParameters;
    debugLogfileName = "cm_kubernetes_containers_stats_debug";
    errorLogfileName = "cm_kubernetes_containers_stats_error";
    className = "cm_kubernetes_containers_stats";
    printLevel = "data";
    
    // Log and parameter setup must happen before setLogger and before any cmonLog call in the
    // other methods.
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }
  
  /**
   * Used when a MonitorExecutor hosts the monitor; the loops then poll executor.isMonitorOver
   * instead of reading heartbeats.
   */
  public cm_kubernetes_containers_stats(MonitorExecutor executor)
  {
    this.executor = executor;
    monParam = executor.getMonParameters();
    debugLogfileName = "cm_kubernetes_containers_stats_debug";
    errorLogfileName = "cm_kubernetes_containers_stats_error";
    className = "cm_kubernetes_containers_stats";
    printLevel = "data";
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }
  
  /**
   * Used by main, which has no Server or executor, so configureLogsAndParam gets null and neither
   * shutdown check runs in the loops.
   */
  public cm_kubernetes_containers_stats()
  {
    debugLogfileName = "cm_kubernetes_containers_stats_debug";
    errorLogfileName = "cm_kubernetes_containers_stats_error";
    className = "cm_kubernetes_containers_stats";
    printLevel = "data";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }
 
 @Override
  public void startMonitor()
  {
    try
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called");
      
      // Marks the run as hosted rather than started from main.
      isFromMain = false;
      String commandLineArgs = null;
      if(server != null)
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs);
        // On the server path, sample output is written to the server's client stream.
        outToClient = server.outTOClient;
        commandLineArgs = server.monParameters.cmdArgs;
      }
      else
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        commandLineArgs = executor.getMonParameters().cmdArgs;
      }
      
      // The single argument string is split into an array so that Getopt can process it as
      // command-line arguments.
      parseOption(cmonUtils.convertStringTOStringArray(commandLineArgs));
 
      if(statsType.equalsIgnoreCase("container"))
      {
        if(printLevel.equals("header"))
          printVector();
        else
          runOnce();
      }
      else if (printLevel.equals("header") && (statsType.equalsIgnoreCase("diskstats")))
      {
        printVector(statsType);
      }
      else
        runOnce(statsType);
    }
    catch(Exception ex)
    {
      // Any exception, including one caused by statsType still being null, ends here and is only
      // logged.
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);      
    }
  }

 @Override
  public void usage(String errmsg) 
  {
    logEvent("Critical", "Error:" +errmsg);
    closeMonitor();
  }
  
  /**
   * This method to set list of directory with matching file name.
   * 
   * @param type : type of searching directory
   * @param podName : pod name to search in which container directory will be searched.
   * @param dirList : to save directory directory list
   */
  private void setDirectoryList(String type, String podName, ArrayList<String> dirList)
  {
    cmonLog.debugLog(className, "setDirectoryList", "", "", "method called.");
    
    try
    {
      String path = "";
      if(type.equals("pod"))
        path = kubernetMetricDirPath + File.separator + "memory" + File.separator + "kubepods"; // e.g. from root directory /sys/fs/cgroup/memory/kubepods e.g Path /sys/fs/cgroup.
      else
        path = kubernetMetricDirPath + File.separator + "memory" + File.separator + "kubepods" + File.separator + podName; // e.g. pod directory then search inside pdoName e.g Path /sys/fs/cgroup/memory/kubepods/pod123g
    
      cmonLog.debugLog(className, "setDirectoryList", "", "", "path =" + path);
      File dirPath = new File(path);
      
      // A missing or non-directory path is skipped without logging an error.
      if (dirPath.exists() && dirPath.isDirectory())
      {
        File[] dirContent = dirPath.listFiles();
        for (File f : dirContent) // Loop through the contents of the directory.
        {
          String name = "";
          if (f.isDirectory()) // Make sure the file name is a directory.
          {
            // The name is read inside the condition only for the pod scan; directories not
            // starting with "pod" are ignored.
            if (type.equals("pod") && (name = f.getName()).startsWith("pod"))
            {
              cmonLog.debugLog(className, "setDirectoryList", "", "", "Added pod directory into list name is =" + name);
              dirList.add(name);
            }
            else if(type.equals("container"))
            {
              // Every subdirectory of a pod counts as a container id, with no filtering by name.
              name = f.getName(); // Get the containers Id. 
              cmonLog.debugLog(className, "setDirectoryList", "", "", "Added container directory into container dir list name is =" + name);
              dirList.add(name);
            }
          }
        }
      }
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "setDirectoryList", "", "", "Exception in listing directory =", ex);
    }
  }
  
  
  /**
   * This method to update directory map with id and name.
   */
  public void updatePodAndVectorMap(long sampleCount)
  {
    cmonLog.debugLog(className, "updatePodAndVectorMap", "", "", "method called. MonitorSampleCount = " + sampleCount);
    try
    {
      ArrayList<String> podDirList = new ArrayList<String>();
      // Scans the memory cgroup for current pod directories, which are compared with podIDNameMap
      // below.
      setDirectoryList("pod", "", podDirList);
      
      if (podDirList.size() > 0)
      {
        ArrayList<String> containerDirList = new ArrayList<String>();
        for (String dir : podDirList)
        {
          // The first unknown pod stops the scan, and the container check below is skipped because
          // a refresh is already due.
          if (podIDNameMap.get(dir) == null)
          {
            cmonLog.debugLog(className, "updatePodAndVectorMap", "", "", "directory = " + dir +  " not in the map = [ " + podIDNameMap.toString() +" ] hence generating vector again." );
            isCurlCmdAlreadyExecuted = true;
            break;              
          }

          // Container directories are gathered from every known pod into one list before they are
          // checked.
          setDirectoryList("container", dir, containerDirList);
        }
        
        // Runs only if every pod was known and at least one container directory was found.
        if(!isCurlCmdAlreadyExecuted && containerDirList.size() > 0)
        {
          for(String dir : containerDirList)
          {
            if(containerIdNameMap.get(dir) == null)
            {
              cmonLog.debugLog(className, "updatePodAndVectorMap", "", "", "directory = " + dir +  " not in the map = [ " + containerIdNameMap.toString() +" ] hence generating vector again." );
              isCurlCmdAlreadyExecuted = true;
              break;              
            }
          }
        }
      }
      
      // Either a new directory or the periodic count triggers the refresh. With apiCmdCount at 0
      // the modulo is never evaluated, so there is no division by zero.
      if (isCurlCmdAlreadyExecuted || ((apiCmdCount > 0) && (sampleCount % apiCmdCount == 0)) )
      {
        // CPU limits are reloaded before the vector maps so that newly seen containers can find
        // their limit in the next setModelDataMap.
        boolean isFound = getNodeAPIStats();
        cmonLog.debugLog(className, "updatePodAndVectorMap", "", "", "Get Pod CPU Limit from API Status = " + isFound);
        
        String output = runVectorCommand();
        cmonLog.debugLog(className, "updatePodAndVectorMap", "", "", "command output = " + output);
        
        // runVectorCommand returns null when the command throws and "" when it prints nothing;
        // both leave the maps as they are.
        if (output != null && !"".equals(output)) // check valid json output, this may be error message or ? which not right json format.       
          generateVectorMap(output);
      }
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "updatePodAndVectorMap", "", "", "Exception in update vector model data map =", ex);
    }
  }
  
  /**
   * This method to set kubernetes toke from file.
   */
  private void setKubeToken()
  {
    cmonLog.debugLog(className, "setKubeToken", "", "", "method called.");
    
    try
    {
      File file = new File(kubeTokenPath);
      StringBuffer content = new StringBuffer();
      InputStream in = new FileInputStream(file);
      try
      {
        while (in.available() > 0)
        {
          // Each byte is cast to a char, which maps bytes one to one and suits ASCII token text.
          char temp = (char) in.read(); // Read character
          if (temp == '\n')
          {
            cmonLog.debugLogAlways(className, "setKubeToken", "", "", "New line found in token, hence skipping this line.");
            continue;
          }
          content.append(temp); // append into the token string buffer
        }
      }
      catch(Exception ex)
      {
        cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in read file ", ex);
      }
      finally
      {
        // The stream is closed in finally so that a read error does not leave the file handle
        // open.
        in.close();
      }

      // An empty file produces an empty, non-null token, which still gets sent as "Bearer ".
      KUBETOKEN = content.toString();
      cmonLog.debugLogAlways(className, "setKubeToken", "", "", "Token readed.");
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in getting kube token ", ex);
    }
  }
  
  @Override
  public void runOnce() 
  {
    cmonLog.debugLog(className, "runOnce", "", "", "method callled.");
    try
    {
      // Counting starts at 1, so with apiCmdCount n the first periodic refresh is at sample n, not
      // sample 1.
      long samplecount = 1;
      // A token given with -t is already non-null here, so the token file is read only when
      // neither -t nor -A was given.
      if(KUBETOKEN == null && !AFlag)
        setKubeToken();
      
      if(KUBETOKEN == null && !AFlag)
        closeMonitor();
      
      // With -A, a token is generated before the first API call.
      if(AFlag)
        getServiceAccountToken();
          
      boolean isFound = getNodeAPIStats();
      cmonLog.debugLog(className, "runOnce", "", "", "Get Pod CPU Limit from API Status = " + isFound);
      
      String output = runVectorCommand();
      cmonLog.debugLog(className, "runOnce", "", "", "command output = " + output);
  
      // An empty command output means no container list could be built, so the monitor is closed.
      if(!"".equals(output)) // check valid json output, this may be error message or ? which not right json format.
        generateVectorMap(output);
      else
      {
        cmonLog.errorLog(className, "runOnce", "", "", "No resposne found for command " + COMMAND + " hence closing the monitor.");
        closeMonitor();
      }
      while (true)
      {
        // A failed token generation skips the rest of the iteration; getServiceAccountToken has
        // already slept one interval, so retries are spaced by interval.
        if(AFlag && !getServiceAccountToken())
          continue;
        
        if (cmonUtils.isTestOver(strTestRun, partitionID) == 1)
        {
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor();
        }
        
        // The post-increment passes the current count, so the first call receives 1.
        updatePodAndVectorMap(samplecount++);
        // Clearing the flag makes the next sample refresh only if new directories appear again or
        // the period comes due.
        isCurlCmdAlreadyExecuted = false;
        
        // The timestamp is taken just before the files are read and goes into every model built in
        // this sample.
        currentTime = System.currentTimeMillis();
        boolean status = setModelDataMap(vectorMap); // Set all Model Data Maps.
        // Only a successful sample replaces the previous map and timestamp, so after a failed
        // sample the CPU delta still refers to the last good one.
        if(status)
        {
          printData(modelDataMap); // print extracted data to data file
          // setModelDataMap builds a new map on each call, so this reference keeps the older
          // sample's models unchanged for the next delta.
          prevModelDataMap = modelDataMap;
          prevTimeStamp = currentTime;
        }
                
        // On the server path, a closed heartbeat connection stops the loop.
        if(server != null)// if null then means it came from main.
        {
          int ret = server.readHearBeatMessageFromNS();
          if(ret == Server.CONNECTION_CLOSED)
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            break;
          }
        }
        else if(executor != null)
        {
          // On the executor path, the executor decides when the monitor is over.
          if(executor.isMonitorOver())
          {
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            break;
          }
        }
        
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        // The sleep adds to the time spent reading, so the sample period is interval plus the
        // processing time.
        Thread.sleep(interval); // wait check new data too found or not
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runonce =", e);
      closeMonitor();
    }
  }
 
 /*
  * Method to generate the service account token from SA JSON file
  */
  private boolean getServiceAccountToken()
{
  try
  {
    // generate token token from SA JSON file
    cmonLog.debugLog(className, "getServiceAccountToken", "", "", "Generating Access Token For = " + ServiceAccPath);
    // The generator writes its result into TokenDTOObj instead of returning it.
    GCPTokenGenerator.getToken(ServiceAccPath, false, TokenDTOObj);
  }
  catch (Exception e)
  {
    cmonLog.stackTraceLog(className, "getServiceAccountToken", "", "", "Exception in generating Token ", e);
    // Clearing the token makes the check below treat the exception as a failure instead of reusing
    // a token from an earlier call.
    TokenDTOObj.setGcpToken(null);
  }
  if (TokenDTOObj.getGcpToken() == null || (TokenDTOObj.getGcpToken().equalsIgnoreCase("")))
  {
    cmonLog.errorLog(className, "getServiceAccountToken", "", "", "Error in getting Token from file = " + ServiceAccPath);
    // log on agent data
    logEvent("Critical", "Error in getting Token from file = " + ServiceAccPath
        + ", again will retry to generate access token after " + interval + "ms...");

    try
    {
      // thread sleep until after retry interval.
      Thread.sleep(interval);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    // The counter is checked after the sleep, so every failure waits one interval before the
    // caller retries.
    if (checkRetryCounter > 0)
    {
      checkRetryCounter--;
      return false;
    }
    closeMonitor();
  }
  // reset retry counter to default value if token is generated for once
  checkRetryCounter = 10;
  // set newly generated token to request
  KUBETOKEN = TokenDTOObj.getGcpToken();
  cmonLog.debugLog(className, "getServiceAccountToken", "", "", "Generating Access Token For = " + ServiceAccPath);
  cmonLog.debugLogAlways(className, "getServiceAccountToken", "", "", "Token generated from SA Json file.");
  return true;
}
  
   /**
   * This method get pod and container info via API.
   */
  private boolean getNodeAPIStats()
  {
    cmonLog.debugLog(className, "getNodeAPIStats", "", "", "method called.");
    
    try
    {
      String url = urlPrefix + nodeIP + "/api/v1/pods";
      // sendRequestToServer returns "" for every kind of failure, including non-200 status codes.
      String response = sendRequestToServer(url);
      cmonLog.debugLog(className, "getNodeAPIStats", "", "", "Response found from url = " + url + " response = > " + response);
      
      if("".equals(response))
      {
        cmonLog.errorLog(className, "setContainerResourceMetrics", "", "", "response for url = " + url + " is not found.");
        return false;
      }
      
      // parse the json data.
      JSONObject jsonObject = getJSONObject(response);
      // getJSONObject yields null here when the body is not a JSON object, for example a JSON
      // array or an error page.
      if(jsonObject == null)
      {
        cmonLog.errorLog(className, "setContainerResourceMetrics", "", "", "Response is not in JSON format from = " + url);
        return false;
      }
      
      JSONArray items = (JSONArray)jsonObject.get("items");
      // Each item is one pod; metadata gives its name, and spec.containers lists the containers
      // whose limits are read.
      for(Iterator i = items.iterator(); i.hasNext();)
      {
        JSONObject pod = (JSONObject) i.next();
        
        JSONObject metadata = (JSONObject) pod.get("metadata");
        String podName = (String)metadata.get("name");
        String nameSpace = (String)metadata.get("namespace");
        
        cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "Pod Name = " + podName + "Name Space = " + nameSpace);
        
        JSONObject spec = (JSONObject) pod.get("spec");
        JSONArray containers = (JSONArray)spec.get("containers");
        
        for(Iterator cIter = containers.iterator(); cIter.hasNext();)
        {
          JSONObject container = (JSONObject) cIter.next();
          JSONObject resources = (JSONObject) container.get("resources"); // resources, limits & requests info.
          String containerName = (String) container.get("name");
          
          JSONObject limit = null;
          
          Set<String> keySet = resources.keySet();
          cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "Pod Name = " + podName + ", Name Space = " + nameSpace + ", Resources = " + resources);
          
          // Scanning the key set leaves limit null when the resources object has no "limits"
          // entry.
          for(String key : keySet)
          {
            if(key.equals("limits"))
              limit = (JSONObject) resources.get("limits");
          }
          
          // -1 marks "no limit" and is kept when the cpu value cannot be parsed.
          double cpuLimit = -1.0;
          if(limit != null)
          {
            keySet = limit.keySet();
            cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "limitJsonOBJ = " + limit +" and keyset =" + keySet);
            for(String key : keySet)
            {
              if(key.equals("cpu"))
                cpuLimit = getCpuConvertedUnits((String) limit.get(key));
            }
          }
          
          // The key uses pod and container names as the API returns them, so setModelDataMap must
          // look it up through podIDNameMap and containerIdNameMap rather than by vector name.
          podContainerCPUlimitMap.put(podName + strVectorSeparator + containerName, cpuLimit);
          cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "Pod Name = " + podName + ", Name Space = " + nameSpace + ", cpuLimit = " + cpuLimit);
        }
      }
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "setContainerResourceMetrics", "", "", "Caught exception in parsing pod cpu limits", ex);
      return false;
    }
    return true;
  }
  
  /**
   * This method to get cpu converted unit like Xm - 750m to cores i.e 0.75
   * @param value
   * @return 
   */
  private double getCpuConvertedUnits(String value)
  {
    cmonLog.debugLog(className, "getCpuConvertedUnits", "", "", "method called with input- " + value);
    
    try
    {
      if(value.endsWith("m"))
        return Integer.parseInt(value.split("m")[0])/1000.0;

      return Integer.parseInt(value);
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "getCpuConvertedUnits", "", "", "Caught Exception " , ex);
      return -1;
    }
  }
  
  /**
   * This method to set result data map. 
   * We set all map from here.
   * @param vectorMap
   * @return 
   */
  public boolean setModelDataMap(ConcurrentHashMap<String, String> vectorMap)
  {
    try
    {
      cmonLog.debugLog(className, "setModelDataMap", "", "", "method called for map " + vectorMap);
      Set<String> keySet = Utils.getKeySet(vectorMap);
      // A new map per sample keeps prevModelDataMap pointing at the previous sample's models.
      modelDataMap = new HashMap<String, KubernetesModel>();
      
      for(String key : keySet)
      {
        // The timestamps and interval given here let the model turn cumulative counters into
        // per-interval values.
        KubernetesContainerModel model = new KubernetesContainerModel(cmonLog, cpuFactor, prevTimeStamp, currentTime, interval);
        String vecName = vectorMap.get(key);
        
        cmonLog.debugLog(className, "setModelDataMap", "", "", "Vector Name = " + vecName + " for key = " + key);
        
        double cpuLimit = -1;
        // The limit is keyed as getNodeAPIStats builds it: pod name, separator, container name.
        String ids[] = key.split("_");
        // For example, key "abc_podxyz" splits into "abc" and "podxyz", and the names found for
        // them, say pod "web" and container "app", give "web" + separator + "app". If either id
        // has no name in its map, the key contains "null", no limit is found, and -1 is used.
        String limitKey = podIDNameMap.get(ids[1]) + strVectorSeparator + containerIdNameMap.get(ids[0]);
        if(podContainerCPUlimitMap.get(limitKey) != null)
        {
          cpuLimit = podContainerCPUlimitMap.get(limitKey);
          cmonLog.debugLog(className, "setModelDataMap", "", "", "CPU Limit(" + cpuLimit + ") for vector = " + vecName);
        }
        else
          cmonLog.debugLog(className, "setModelDataMap", "", "", "For vector = " + vecName +", cpu limit  is not found from api, setting as = -1");
        
        if(prevModelDataMap == null)
        {          
          cmonLog.debugLog(className, "setModelDataMap", "", "", "Previous Model is null, so CPU Time = (0) for vector = " + vecName);
          // With no previous sample, 0 is passed as the previous CPU time.
          model.setCpuLimit(cpuLimit, 0); // first time we send 0, means we cant calculate cpu usage % here.
        }
        else
        {
          cmonLog.debugLog(className, "setModelDataMap", "", "", "Previous Container Model " + prevModelDataMap);
          // A key that was missing from the previous sample, such as a container that just
          // started, also starts from a previous CPU time of 0.
          if(prevModelDataMap.get(key) != null) // means we found previous model data.
          {
            KubernetesContainerModel prevModel = (KubernetesContainerModel) prevModelDataMap.get(key);
            cmonLog.debugLog(className, "setModelDataMap", "", "", "Previous CPU Time = (" + prevModel.getTotalCPUTime() +") for vector = " + vecName);
            model.setCpuLimit(cpuLimit, prevModel.getTotalCPUTime());
          }
          else
          {
            cmonLog.debugLog(className, "setModelDataMap", "", "", "vector = " + vecName +" is not found, so prev cpu time is 0");
            model.setCpuLimit(cpuLimit, 0);
          }
        }
        
        // All three readers fill the same model object and put it under the same key, so the
        // memory reader's put simply repeats the earlier ones.
        setModelDataCPU(key, model);
        setModelDataBlokIO(key, model);
        setModelDataMemory(key, model);
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setModelDataMap", "", "", "Exception in setting model data map =", e);
      return false;
    }
    return true;
  }

  /**
   * Builds the path <root>/memory/kubepods/<extendedDirPath>/<pod dir>/<container id>/memory.stat
   * and returns it if the file exists. Otherwise it returns the same path without the extended
   * directory, without checking that this one exists; the caller checks.
   */
  public String getContainerMemoryStatsFilePath(String containerId, String podName)
  {
    String filePath = kubernetMetricDirPath + File.separator + "memory" + File.separator + "kubepods" + File.separator + extendedDirPath +
            File.separator + podName + File.separator + containerId + File.separator + "memory.stat";
    
    if(new File(filePath).exists())
     return filePath;

    // below process is for no burstable
    filePath = kubernetMetricDirPath + File.separator + "memory" + File.separator + "kubepods" + File.separator + podName + File.separator + containerId + File.separator + "memory.stat";
    return filePath;
  }
  
   /**
    * Same lookup order as the memory.stat builder, for the memory.usage_in_bytes file.
    */
   public String getContainerMemoryUsageFilePath(String containerId, String podName)
  {
    String filePath = kubernetMetricDirPath + File.separator + "memory" + File.separator + "kubepods" + File.separator + extendedDirPath +
            File.separator + podName + File.separator + containerId + File.separator + "memory.usage_in_bytes";
    
    if(new File(filePath).exists())
     return filePath;

    // below process is for no burstable
    filePath = kubernetMetricDirPath + File.separator + "memory" + File.separator + "kubepods" + File.separator + podName + File.separator + containerId + File.separator + "memory.usage_in_bytes";
    return filePath;
  }

  /**
   * This method to set data in result model for memmory metric. 
   */
  private void setModelDataMemory(String key, KubernetesContainerModel model) 
  {
    cmonLog.debugLog(className, "setModelDataMemory", "", "", "method called.");
    
    try
    {
      // Index 0 is the container id and index 1 the "pod"-prefixed pod directory name, which
      // together match the cgroup directory layout.
      String[] arr = key.split("_");
      String memoryStatsFilePath = getContainerMemoryStatsFilePath(arr[0], arr[1]);
      String memoryUsageFilePath = getContainerMemoryUsageFilePath(arr[0], arr[1]);

      cmonLog.debugLog(className, "getContainerMemoryStatsFilePath", "", "", "memory file path = " + memoryStatsFilePath);
      File memoryStatfile = new File(memoryStatsFilePath);
      File memoryUsageFile = new File(memoryUsageFilePath);

      if (memoryStatfile.exists() && !memoryStatfile.isDirectory())
      {
        readDataAndSetDataMemory(memoryStatfile, key, model);
      }
      else
        cmonLog.errorLog(className, "setModelDataMemory", "", "", "memory file path [" + memoryStatsFilePath + "] is not exist.");

      if (memoryUsageFile.exists() && !memoryUsageFile.isDirectory())
      {
        setMemUsage(memoryUsageFile, key, model);
      }
      else
        cmonLog.errorLog(className, "setModelDataMemory", "", "", "memory file path [" + memoryUsageFile.getAbsolutePath() + "] is not exist.");
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "setModelDataMemory", "", "", "exception in setting model data map = ", ex);
    }
  }
  
  /**
   * This method to set memory usage data.
   * 
   * @param memoryUsageFile
   * @param key
   * @param model 
   */
  private void setMemUsage(File memoryUsageFile, String key, KubernetesContainerModel model)
  {
    cmonLog.debugLog(className, "setMemUsage", "", "", "Method called. Reading File = " + memoryUsageFile.getAbsolutePath());
    FileReader txtFileReader = null;
    BufferedReader reader = null;
    try
    {
      txtFileReader = new FileReader(memoryUsageFile);
      reader = new BufferedReader(txtFileReader);

      String storeData = "";
      while ((storeData = reader.readLine()) != null)
      {
        model.setMemUsage(Double.parseDouble(storeData.trim()));
        cmonLog.debugLog(className, "setMemUsage", "", "", "memory limit for vec = " + key + " is = "  + model.getMemoryLimit() + " and memory usage =" + model.getMemUsage());
        // Only the first line is used; the loop exists only to stop at end of file.
        break; // get only first line
      }
      cmonLog.debugLog(className, "setMemUsage", "", "", "memory usage " + model.getMemUsage() + " for vector vector name = " + key);
      modelDataMap.put(key, model);
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "setMemUsage", "", "", "Exception in reading file = ", ex);
    }
    finally
    {
      closeOpenStream(txtFileReader, reader);
    }
  }
  
  /**
   * This method to set memory data to model.
   * @param file file to read.
   * @param key container id and pod id key.
   * @param model result data model.
   */
  private void readDataAndSetDataMemory(File file, String key, KubernetesContainerModel model)
  {
    cmonLog.debugLog(className, "readDataAndSetData", "", "", "Method called. Reading File = " + file);
    FileReader txtFileReader = null;
    BufferedReader reader = null;
    try
    {
      txtFileReader = new FileReader(file);
      reader = new BufferedReader(txtFileReader);

      String storeData = "";
      while ((storeData = reader.readLine()) != null)
      {
        String[] arr = storeData.split(" ");
         
        // equalsIgnoreCase matches only the exact field names, so entries such as "total_rss" go
        // to no setter.
        if (arr[0].equalsIgnoreCase("cache"))
          model.setCacheMemmorySize(Double.parseDouble(arr[1]));
        else if (arr[0].equalsIgnoreCase("rss"))
          model.setResedentSetSize(Double.parseDouble(arr[1]));
        else if (arr[0].equalsIgnoreCase("mapped_file"))
          model.setMappedFileSize(Double.parseDouble(arr[1]));
        else if (arr[0].equalsIgnoreCase("pgpgin"))
          model.setTotalPageIN(Double.parseDouble(arr[1]));
        else if (arr[0].equalsIgnoreCase("pgpgout"))
          model.setTotalPageOUT(Double.parseDouble(arr[1]));
        else if (arr[0].equalsIgnoreCase("pgfault"))
          model.setTotalPageFault(Double.parseDouble(arr[1]));
        else if (arr[0].equalsIgnoreCase("hierarchical_memory_limit"))
          model.setMemoryLimit(Double.parseDouble(arr[1]));
      }
      // Put only after the whole file has been parsed without error.
      modelDataMap.put(key, model);
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "readDataAndSetData", "", "", "Exception in reading file = ", ex);
    }
    finally
    {
      closeOpenStream(txtFileReader, reader);
    }
  }
  
  /**
   * Maps a type to a cpu-hierarchy file: "acct" to cpuacct.stat, "cpu" to cpu.stat and "usage" to
   * cpuacct.usage. Each is tried under the extended directory first and then without it. Any other
   * type returns null, and new File(null) would throw, so callers pass only these three.
   */
  public String getContainerCPUStatsFilePath(String containerId, String podName, String type)
  {
    if(type.equalsIgnoreCase("acct"))
    {  
      String filePath = kubernetMetricDirPath + File.separator + "cpu" + File.separator + "kubepods" + File.separator + extendedDirPath +
              File.separator + podName + File.separator + containerId + File.separator + "cpuacct.stat";

      if(new File(filePath).exists())
        return filePath;

      filePath = kubernetMetricDirPath + File.separator + "cpu" + File.separator + "kubepods" + File.separator + podName + File.separator + containerId + File.separator + "cpuacct.stat";
      return filePath;
    }
    else if(type.equalsIgnoreCase("cpu"))
    {
      String filePath = kubernetMetricDirPath + File.separator + "cpu" + File.separator + "kubepods" + File.separator + extendedDirPath + File.separator + podName + File.separator + containerId + File.separator + "cpu.stat";
      
      if(new File(filePath).exists())
        return filePath;
      
      filePath = kubernetMetricDirPath + File.separator + "cpu" + File.separator + "kubepods" + File.separator + podName + File.separator + containerId + File.separator + "cpu.stat";
      return filePath;
    }
    else if (type.equalsIgnoreCase("usage"))
    {
      String filePath = kubernetMetricDirPath + File.separator + "cpu" + File.separator + "kubepods" + File.separator + extendedDirPath +
              File.separator + podName + File.separator + containerId + File.separator + "cpuacct.usage";

      if(new File(filePath).exists())
        return filePath;

      filePath = kubernetMetricDirPath + File.separator + "cpu" + File.separator + "kubepods" + File.separator + podName + File.separator + containerId + File.separator + "cpuacct.usage";
      return filePath;
    }
    
    return null;
  }
  
  /**
   * This method to set data in result model for cpu matric. 
   */
  private void setModelDataCPU(String key, KubernetesContainerModel model) 
  {
    cmonLog.debugLog(className, "setModelDataCPU", "", "", "setting data for vector =" + vectorMap.get(key));
    
    try
    {
      String[] arr = key.split("_");
      String podName = arr[1];
      String containerId = arr[0];
      
      File acctFile = new File(getContainerCPUStatsFilePath(containerId, podName, "acct"));
      File cpuFile = new File(getContainerCPUStatsFilePath(containerId, podName, "cpu"));
      File cpuAcctUsageFile = new File(getContainerCPUStatsFilePath(containerId, podName, "usage"));

      if (acctFile.exists() && !acctFile.isDirectory())
        readDataAndSetCPUModelData(acctFile, model, key);
      
      if (cpuFile.exists() && !cpuFile.isDirectory())
        readDataAndSetCPUModelData(cpuFile, model, key);
      
      if (cpuAcctUsageFile.exists() && !cpuAcctUsageFile.isDirectory())
        readCPUUsageInfoModelData(cpuAcctUsageFile, model, key);
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "setModelDataCPU", "", "", "exception in setting model data map = ", ex);
    }
  }
  
  /**
   * This method to set cpu usage metrics in result model. 
   */
  private void readCPUUsageInfoModelData(File file, KubernetesContainerModel model, String vecName)
  {
    cmonLog.debugLog(className, "readCPUUsageInfoModelData", "", "", "method called.");
    FileReader txtFileReader = null;
    BufferedReader reader = null;
    
    try
    {
      txtFileReader = new FileReader(file);
      reader = new BufferedReader(txtFileReader);

      String storeData = null;
      while ((storeData = reader.readLine()) != null)
      {
        // Blank lines would fail Double.parseDouble, so they are skipped.
        if (storeData.equals("")) // Ignore Empty Line 
          continue;

        model.setTotalCPUTime(Double.parseDouble(storeData.trim()));
        cmonLog.debugLog(className, "setTimeDataInModel", "", "", "model data = " + model.toString());
        modelDataMap.put(vecName, model);
      }
    }
    catch(Exception ex)
    {
     cmonLog.stackTraceLog(className, "readDataAndSetData", "", "", "Exception in reading file = ", ex);
    }
    finally
    {
      closeOpenStream(txtFileReader, reader);
    }
  }
  
  /**
   * This method to close open stream.
   * @param txtFileReader
   * @param reader 
   */
  protected void closeOpenStream(FileReader txtFileReader, BufferedReader reader)
  {
    cmonLog.debugLog(className, "closeOpenStream", "", "", "method called.");
    
    try
    {
      if (reader != null)
        reader.close();

      if (txtFileReader != null)
        txtFileReader.close();
    }
    catch(Exception ex)
    {
     cmonLog.stackTraceLog(className, "closeOpenStream", "", "", "Exception in closing stream  = ", ex);
    }
  }

  /**
   * Parses "name value" lines from cpuacct.stat or cpu.stat, split on a single space: user and
   * system set CPU times, and nr_throttled and throttled_time set the throttling fields. Other
   * names, such as nr_periods, are ignored. The model is put into modelDataMap only after the
   * whole file has been parsed.
   */
  private void readDataAndSetCPUModelData(File file, KubernetesContainerModel model, String vectorName)
  {
    cmonLog.debugLog(className, "readDataAndSetData", "", "", "Method called. Reading File = " + file);
    FileReader txtFileReader = null;
    BufferedReader reader = null;
    try
    {
      txtFileReader = new FileReader(file);
      reader = new BufferedReader(txtFileReader);

      String storeData = "";
      while ((storeData = reader.readLine()) != null)
      {
        String[] arr = storeData.split(" ");
         
        if (arr[0].equalsIgnoreCase("user"))
          model.setUserCPUTime(Double.parseDouble(arr[1]));
        else if (arr[0].equalsIgnoreCase("system"))
          model.setSystemCPUTime(Double.parseDouble(arr[1]));
        else if (arr[0].equalsIgnoreCase("nr_throttled"))
          model.setThrottledCount(Double.parseDouble(arr[1]));
        else if (arr[0].equalsIgnoreCase("throttled_time"))
          model.setThrottledTime(Double.parseDouble(arr[1]));
      }
      modelDataMap.put(vectorName, model);
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "readDataAndSetData", "", "", "Exception in reading file = ", ex);
    }
    finally
    {
      closeOpenStream(txtFileReader, reader);
    }
  }
  
  /**
   * The second parameter receives the pod directory name (key index 1) from setModelDataBlokIO.
   * Type "getSizeInfo" selects blkio.throttle.io_service_bytes and any other value selects
   * blkio.throttle.io_serviced, each tried under the extended directory first.
   */
  public String getBlockIoFilePath(String containerId, String containerName, String type)
  {
    if (type.equalsIgnoreCase("getSizeInfo"))
    {
      String filePath = kubernetMetricDirPath + File.separator + "blkio" + File.separator + "kubepods" + File.separator + extendedDirPath +
              File.separator + containerName + File.separator + containerId + File.separator + "blkio.throttle.io_service_bytes";

      if (new File(filePath).exists())
        return filePath;

      filePath = kubernetMetricDirPath + File.separator + "blkio" + File.separator + "kubepods" + File.separator + containerName + File.separator + containerId + File.separator + "blkio.throttle.io_service_bytes";
      return filePath;
    }
    else
    {
      String filePath = kubernetMetricDirPath + File.separator + "blkio" + File.separator + "kubepods" + File.separator + extendedDirPath + File.separator + containerName + File.separator + containerId + File.separator + "blkio.throttle.io_serviced";

      if (new File(filePath).exists())
        return filePath;

      filePath = kubernetMetricDirPath + File.separator + "blkio" + File.separator + "kubepods" + File.separator + containerName + File.separator + containerId + File.separator + "blkio.throttle.io_serviced";
      return filePath;
    }
  }
  
  /**
   * setModelDataBlokIO passes the model key as vecName and a DISK_* constant as key, and the model
   * is stored under vecName. Lines look like "device Op value"; lines with fewer than three
   * fields, such as a "Total n" line, are skipped. Read and Write values are added to the model's
   * current values line by line, so every device's contribution is summed and other operations are
   * ignored. For byte files, "8:0 Read 2097152" adds 2097152 / 1048576 = 2.0 MB to both the read
   * size and the total data read.
   */
  private void readDataAndSetDataBlokIO(File file, String vecName, String key, KubernetesContainerModel model) 
  {
    cmonLog.debugLog(className, "readDataAndSetDataBlokIO", "", "", "Method called. Reading File = " + file);
    FileReader txtFileReader = null;
    BufferedReader reader = null;
    try
    {
      txtFileReader = new FileReader(file);
      reader = new BufferedReader(txtFileReader);

      String storeData = "";
      while ((storeData = reader.readLine()) != null)
      {
        String[] arr = storeData.split(" ");
        // A device line has three space-separated fields; shorter lines cannot hold an operation
        // and a value.
        if (arr.length < 3)
        {
          cmonLog.errorLog(className, "readDataAndSetDataBlokIO", "", "", "Line is not valid hence ignoring = " + storeData);
          continue;
        }

        double value = 0.0;
        if (arr[2] == null || arr[2] == "")
          continue;

        // Only the service-bytes file is converted from bytes to MB; operation counts from
        // io_serviced are used as read.
        if (key.equals(DISK_SPACE_CONSTANT))
          value = Double.parseDouble(arr[2]) / 1048576.0; // this value from file in bytes convert it to mb.
        else
          value = Double.parseDouble(arr[2]);

        if (arr[1].equalsIgnoreCase("Read"))
        {
          if (key.equals(DISK_SPACE_CONSTANT))
          {
            model.setDiskReadSizeInMB(model.getDiskReadSizeInMB() + value);
            model.setTotalDataReadFromDiskMB(model.getTotalDataReadFromDiskMB() + value);
          }
          else if (key.equals(DISK_OPS_CONSTANT))
          {
            // The raw operation count is added here; any conversion to a per-second figure is left
            // to the model.
            model.setDiskReadPerSec(model.getDiskReadPerSec() + value);
          }
        }
        else if (arr[1].equalsIgnoreCase("Write"))
        {
          if (key.equals(DISK_SPACE_CONSTANT))
          {
            model.setDiskWriteSizeInMB(model.getDiskWriteSizeInMB() + value);
            model.setTotalDataWriteToDiskMB(model.getTotalDataWriteToDiskMB() + value);
          }
          else if (key.equals(DISK_OPS_CONSTANT))
          {
            model.setDiskWritePerSec(model.getDiskWritePerSec() + value);
          }
        }
      }
      // The model is put only after the whole file has been parsed without error.
      modelDataMap.put(vecName, model);
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "readDataAndSetDataBlokIO", "", "", "Exception in reading file = ", ex);
    }
    finally
    {
      closeOpenStream(txtFileReader, reader);
    }
  }

  /**
   * This method to set data to result model for block io matric. 
   */
  private void setModelDataBlokIO(String key, KubernetesContainerModel model) 
  {
    cmonLog.debugLog(className, "setModelDataBlokIO", "", "", "method called");
    
    try
    {
      String[] arr = key.split("_");      
      
      File sizeInfoFC = new File(getBlockIoFilePath(arr[0], arr[1], "getSizeInfo"));
      File serviceInfoFC = new File(getBlockIoFilePath(arr[0], arr[1], ""));

      if (sizeInfoFC.exists() && !sizeInfoFC.isDirectory())
        readDataAndSetDataBlokIO(sizeInfoFC, key, DISK_SPACE_CONSTANT, model);

      if (serviceInfoFC.exists() && !serviceInfoFC.isDirectory())
        readDataAndSetDataBlokIO(serviceInfoFC, key, DISK_OPS_CONSTANT, model);
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "", "", "", "Exception in setModelDataBlokIO= ", ex);
    }
  }
 
  /**
   * Host sampling loop for hostcpu, hostmemory, hostblockio and diskStats. Each iteration builds a
   * new reader of the matching class, parses its data into modelDataMap and prints it when the
   * result is non-empty, then performs the same shutdown checks and sleep as the container loop.
   * Because the readers are rebuilt every sample, only seqnVectorMap and vecSeqID carry numbering
   * across samples here. A type that matches no branch only sleeps, but parseOption rejects such
   * types.
   */
  public void runOnce(String type) 
  {
    cmonLog.debugLog(className, "runOnce", "", "", "method called for stats type = " + type);
    try
    {
      while (true)
      {
        // The test-over check runs before reading, so no sample is read after the test has ended
        // unless closeMonitor returns.
        if (cmonUtils.isTestOver(strTestRun, partitionID) == 1)
        {
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor();
        }
        
        if(type.equalsIgnoreCase("hostcpu"))
        {
          modelDataMap = new KubernetesHostCPUDataReader(kubernetMetricDirPath, cmonLog, procBaseFilePath).parseData();
          if(modelDataMap != null && modelDataMap.size() > 0)
            printData(modelDataMap); // print extracted data to data file
          else
            cmonLog.errorLog(className, "runOnce", "", "", "no data found in hence again going to read file.");
        }
        else if (type.equalsIgnoreCase("hostmemory"))
        {
          // The memory, block IO and disk readers also receive this monitor instance.
          modelDataMap = new KuberenetesHostMemoryDataReader(kubernetMetricDirPath, cmonLog, procBaseFilePath, this).parseData();
          if (modelDataMap != null && modelDataMap.size() > 0)
            printData(modelDataMap); // print extracted data to data file
          else
            cmonLog.errorLog(className, "runOnce", "", "", "no data found in hence again going to read file.");
        }
        else if (type.equalsIgnoreCase("hostblockio"))
        {
          modelDataMap = new KuberenetesHostBlockIODataReader(kubernetMetricDirPath, cmonLog, this).parseData();
          if (modelDataMap != null && modelDataMap.size() > 0)
            printData(modelDataMap); // print extracted data to data file
          else
            cmonLog.errorLog(className, "runOnce", "", "", "no data found in hence again going to read file.");
        }
        else if (type.equalsIgnoreCase("diskStats"))
        {
          // The disk reader gets the vector prefix and separator because its result keys are
          // already vector names, which printData uses directly for diskstats.
          modelDataMap = new KuberenetesHostDiskDataReader(kubernetMetricDirPath, cmonLog, vectorPrefix, strVectorSeparator, procBaseFilePath, this, new HashSet<>()).parseData();
          if (modelDataMap != null && modelDataMap.size() > 0)
            printData(modelDataMap); // print extracted data to data file
          else
            cmonLog.errorLog(className, "runOnce", "", "", "no data found in hence again going to read file.");
        }
        
        if (server != null)// if null then means it came from main.
        {
          int ret = server.readHearBeatMessageFromNS();
          if (ret == Server.CONNECTION_CLOSED)
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            break;
          }
        }
        else if (executor != null)
        {
          if (executor.isMonitorOver())
          {
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            break;
          }
        }
        
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        Thread.sleep(interval); // check new data too found or not
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runonce =", e);
      closeMonitor();
    }
  }
  
  /**
   * This method to send all data to NS / NDE.
   * @param modelDataMap : This map contains all result Data.
   */  
  private void printData(HashMap<String, KubernetesModel> modelDataMap) 
  { 
    cmonLog.debugLog(className, "printData", "", "", "method called to print result map data =" + modelDataMap);
    StringBuffer buffer = null;
    
    try
    {
      HashMap<String, String> vectorMapWithDelta = new HashMap<String, String>();
      // Framing depends only on the configured sample count; without monParam, as in main, no
      // framing is sent.
      if((monParam != null) && (monParam.getNumSamples() > 1))
          sendData("SAMPLE_BEGIN\n");
        
      for(String key : modelDataMap.keySet())
      {
        KubernetesModel curModel = (KubernetesModel) modelDataMap.get(key);
        // A custom_monitor entry is sent as raw text, outside numbering and deletion tracking.
        if(key.equalsIgnoreCase("custom_monitor"))
        {
          buffer = new StringBuffer();
          String vecName = buffer.append(curModel.printResult()).append('\n').toString();
          cmonLog.debugLog(className, "printData", "", "", "Sending sample data to NS/NDE = " + vecName);
          sendData(vecName);
          continue;
        }
        
        String vName = "";
        // Container models are keyed by id pair and need the vectorMap lookup, while diskstats
        // keys are already vector names.
        if(!statsType.equalsIgnoreCase("diskstats"))
           vName = vectorMap.get(key);
        else
          vName = key;
        
        if (vName != null)
        {
          StringBuffer vector = new StringBuffer();
          // Records which vectors took part in this sample; the stored values are never read.
          if (vectorMapWithDelta.get(vName) == null )
            vectorMapWithDelta.put(vName, "");

          if (seqnVectorMap.get(vName) == null) // means we need to send after vector map.
          {
            // The number is taken from vecSeqID and incremented, so the first new vector of a run
            // gets 0.
            int vecNum = vecSeqID++;
            seqnVectorMap.put(vName, vecNum);
            vector.append(seqnVectorMap.get(vName)).append(":").append(vName).append("|").append(curModel.printResult()).append('\n');
          } 
          else
            vector.append(seqnVectorMap.get(vName)).append("|").append(curModel.printResult()).append('\n');

          cmonLog.debugLog(className, "printData", "", "", "Sending sample data to NS/NDE = " + vector.toString());
          sendData(vector.toString());
        }
        else
          cmonLog.errorLog(className, "printData", "", "", "key = " + key + " is not exsist in vector map hence ignoring it's data.");
      }

      // Send delete vector message.
      Set<String> vecNameSet = Utils.getKeySet(seqnVectorMap);
      // Runs after every model line so that the deletions reflect the full sample.
      buffer = new StringBuffer();
      for (String vecName : vecNameSet)
      {
        if (vectorMapWithDelta.get(vecName) == null)
        {
          buffer.append(seqnVectorMap.get(vecName)).append(":").append(vecName).append(" ");
          // seqnVectorMap is a ConcurrentHashMap, whose key-set iteration does not throw when
          // entries are removed during the loop.
          seqnVectorMap.remove(vecName);
        }
      }
      if (!buffer.toString().equals(""))
      {
        // The list is space-separated "n:name" pairs with a trailing space, e.g.
        // "DELETE_VECTOR|1:B 3:D ".
        String message = "DELETE_VECTOR" + "|" + buffer.toString();
        cmonLog.debugLogAlways(className, "printData", "", "", "Sending Delete Vector Message to NS/NDE = " + message);
        sendData(message + "\n");
      }
       
      if((monParam != null) && (monParam.getNumSamples() > 1))
         sendData("SAMPLE_END\n");
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in print result = ", e);
      logEvent("Critical", "command not executed successfully hence closing connection with monitor");
      // Any failure while sending ends the monitor, because the client stream is treated as
      // unusable.
      closeMonitor();
    }
  }
  
  @Override
  public boolean parseOption(String[] args)
  {
    // Must come first because the -N, -T and -U cases write into this object.
    genericRestConfig = getGenericRestConfiguration();
    cmonLog.debugLogAlways(className, "parseOption", "", "", "method called.");
    try
    {
      boolean iFlag = false; // interval
      boolean XFlag = false; // vector prefix
      boolean SFlag = false; // statsName
      boolean PFlag = false; // path
      boolean FFlag = false; // extended dir path
      boolean IFlag = false;
      boolean WFlag = false; // proc base file path.
      boolean cpuFacFlag = false; 
      boolean CFlag = false;
      boolean oFlag = false;
      boolean RFlag = false;
      boolean NFlag = false; 
      boolean TFlag = false;
      boolean UFlag = false;
      boolean pFlag = false;
      boolean cFlag = false;
      
      // Each long option maps to a short letter; the short-option string passed to Getopt must
      // list the same letters, with ':' after those that take an argument.
      LongOpt[] longopts = new LongOpt[22];
      longopts[0] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[1] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X'); // vector prefix
      longopts[2] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longopts[3] = new LongOpt("kubeMetricPath", LongOpt.REQUIRED_ARGUMENT, null, 'P'); // kubernetes metric path. 
      longopts[4] = new LongOpt("extendedDirPath", LongOpt.REQUIRED_ARGUMENT, null, 'F'); // kubernetes extended metric path.
      longopts[5] = new LongOpt("isKubePodReq", LongOpt.NO_ARGUMENT, null, 'K'); // flag to get kube system pod or not.
      longopts[6] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'I');  // node IP required only for container metric. 
      longopts[7] = new LongOpt("procBaseFilePath", LongOpt.REQUIRED_ARGUMENT, null, 'W');  //proc host directory file path for stats like cpu, memory, disk
      longopts[8] = new LongOpt("cpuFactor", LongOpt.REQUIRED_ARGUMENT, null, 'M');  // multiple factor in case of more then 1 core.
      longopts[9] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longopts[10] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longopts[11] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longopts[12] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longopts[13] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longopts[14] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[15] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[16] = new LongOpt("apiCmdCount", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[17] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 'A'); // kubernetes service account file
      longopts[18] = new LongOpt("tokenFile", LongOpt.REQUIRED_ARGUMENT, null, 'f'); // kubernetes file
      longopts[19] = new LongOpt("token", LongOpt.REQUIRED_ARGUMENT, null, 't'); // kubernetes token 
      longopts[20] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D'); // is debug required or not
      longopts[21] = new LongOpt("excludeContainer", LongOpt.REQUIRED_ARGUMENT, null, 'n'); // Containters to exclude.

      // K and D have no ':' because they take no argument; every other letter requires one.
      Getopt g = new Getopt(className, args, "i:X:S:P:n:F:W:I:M:f:t:C:o:R:a:A:N:T:U:c:KD", longopts);
      // With error printing off, an unknown option comes back as '?' and is only logged below.
      g.setOpterr(false); // We'll do our own error handling

      int code;
      while ((code = g.getopt()) != -1)
      {
        switch (code)
        {
          case 'i':  // Required argument
            String optArg = getAndCheckOptArg(iFlag, code, g);

            iFlag = true;
            // The interval string is checked and converted by cmonUtils; the result is the sleep
            // time used by the loops.
            interval = cmonUtils.ValidateInterval(optArg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = " + interval);
            break;

          case 'X': //vector Prefix
            vectorPrefix = getAndCheckOptArg(XFlag, code, g);

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + vectorPrefix);
            
            // NOPREFIX is turned into an empty prefix, so vector names start at the pod name.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            
            XFlag = true;
            break;
          
          case 'S': // statsType
            statsType = getAndCheckOptArg(SFlag, code, g);

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the baseURLPath=" + statsType);
            SFlag = true;
            break;
            
          case 'P':
            kubernetMetricDirPath = getAndCheckOptArg(PFlag, code, g);

            cmonLog.debugLogAlways(className, "parseOption", "", "", "kubernetMetricDirPath = " + kubernetMetricDirPath);
            PFlag = true;
            break;
            
          case 'F': // extended Dir Path
          {
            extendedDirPath = getAndCheckOptArg(FFlag, code, g);
            
            cmonLog.debugLogAlways(className, "parseOption", "", "", "kubernetExtendedDirPath = " + extendedDirPath);
            FFlag = true;
            break;
          }
          
          case 'f': // token file path
          {
            kubeTokenPath = getAndCheckOptArg(fFlag, code, g);

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token file path=" + kubeTokenPath);
            fFlag = true;
            break;
          }
          
          case 'I':
            nodeIP = getAndCheckOptArg(IFlag, code, g);

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Kubernetes nodeIp = " + nodeIP);
            IFlag = true;
            break;
            
          case 'W':
            procBaseFilePath = getAndCheckOptArg(WFlag, code, g);
            
            cmonLog.debugLogAlways(className, "parseOption", "", "", "procBaseFilePath = " + procBaseFilePath);
            WFlag = true;
            break;
            
          case 'K':
            // -K takes no argument; its presence alone turns on collection of kube-system pods.
            boolean isKsystemPod = true;
            isKubePodReq = isKsystemPod;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the kub system pod req flag=" + isKsystemPod);
            break;
            
          case 'M':
            // A non-numeric value throws NumberFormatException, which reaches the outer catch and
            // closes the monitor.
            cpuFactor = Float.parseFloat(getAndCheckOptArg(cpuFacFlag, code, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "cpuFactor  = " + cpuFactor);
            cpuFacFlag = true;
            break;
            
          case 'C':
            // For example, -C with argument "X Y" gives "curl --unix-socket X Y"; giving -C again
            // appends further text to the same command.
            COMMAND = COMMAND + " " + getAndCheckOptArg(CFlag, code, g);

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the COMMAND=" + COMMAND);
            CFlag = true;
            break;
          
          case 'D':
          {
            // -D turns debug logging on through the shared configuration.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;
          }
          
          case 'o':
          {
            int not = Integer.parseInt(getAndCheckOptArg(oFlag, code, g));
            if (not > 0)
              urlTimeout = not * 1000;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlTimeout);
            oFlag = true;
            break;
          }
          case 'R':
          {
            int not = Integer.parseInt(getAndCheckOptArg(RFlag, code, g));
            if (not > 0)
              urlReadTimeout = not * 1000;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlReadTimeout);
            RFlag = true;
            break;
          }
          
          case 'a':
          {
            this.urlPrefix = getAndCheckOptArg(pFlag, code, g);
            this.urlPrefix = this.urlPrefix + "://";
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL prefix = " + this.urlPrefix);
            pFlag = true;
            break;
          }
          
          case 'N':
          {
            genericRestConfig.setProxyUser(getAndCheckOptArg(NFlag, code, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Username = " + genericRestConfig.getProxyUser());
            NFlag = true;
            break;
          }
          case 'T':
          {
            genericRestConfig.setProxyPassword(getAndCheckOptArg(TFlag, code, g));
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Password.");
            TFlag = true;
            break;
          }

          case 'U':
          {
            String pIP = getAndCheckOptArg(UFlag, code, g);

            // Expects host:port, e.g. "proxyhost:3128" gives host "proxyhost" and port 3128; with
            // extra colons only the first two parts are used.
            String arr[] = pIP.split(":");
            if (arr.length < 2)
              usage("Invalid Proxy URL: " + pIP + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");

            genericRestConfig.setProxyHost(arr[0]);
            try
            {
              genericRestConfig.setProxyPort(Integer.parseInt(arr[1]));
            }
            catch (NumberFormatException ne)
            {
              usage("Invalid Poxy Port: " + arr[1] + "\r\nPort should be numeric and value should be less then 65535.");
            }

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Url=" + pIP);
            UFlag = true;
            break;
          }
          
          case 'c':
          {
            try
            {
              // An invalid number is only logged and leaves apiCmdCount at its previous value,
              // which is 0 (no periodic refresh) by default.
              apiCmdCount = Integer.parseInt(getAndCheckOptArg(cFlag, code, g));
            }
            catch (NumberFormatException e)
            {
              cmonLog.errorLog(className, "parseOption", "", "", "Invalid apiCmdCount configured.");
            }
            
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the apiCmdCount = " + apiCmdCount);
            cFlag = true;
            break;
          }
          
          case 'A':
          {
            ServiceAccPath = getAndCheckOptArg(AFlag, code, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting service account file path  = " + ServiceAccPath);
            AFlag = true;
            break;
          }
          
          case 't':
          {
            KUBETOKEN = getAndCheckOptArg(tFlag, code, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token.");
            tFlag = true;
            break;
          }
          
          case 'n':
          {
            String exludeStr = getAndCheckOptArg(nFlag, code, g);
            // Container names are comma-separated and matched exactly against the Kubernetes
            // container name label; repeated -n options add to the same list.
            String[] namespaceArr = exludeStr.split(",");
            for(String str : namespaceArr)
              negativeContainerList.add(str);

            nFlag = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "negative filter = " + exludeStr.toString());
            break;
          }
          
          case '?':
          {
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
          }
          default:
            break;
        }
      }
     
      // && binds tighter than ||, so any two of the three token sources together are rejected.
      if(fFlag && tFlag || fFlag && AFlag || tFlag && AFlag)
        usage("Applicable only for one kubetoken");
      
      if (!CFlag)
      {
        usage("Mandatory option [-C/--cmd <COMMAND >] is mandatory monitor parameters.");
      }
      
      if(!SFlag)
        usage("Mandatory option [-S/--statsName <stats type>] is mandatory monitor parameters.");
      
      if(!statsType.equalsIgnoreCase("container") &&
         !statsType.equalsIgnoreCase("hostcpu") &&
         !statsType.equalsIgnoreCase("hostmemory") &&
         !statsType.equalsIgnoreCase("hostblockio") &&
         !statsType.equalsIgnoreCase("diskStats"))
        usage("Mandatory option stats type should be one of them [container, hostcpu or hostmemory or hostblockio or diskstats].");
      
      // The node host is needed to build the pods API URL that supplies the CPU limits.
      if(statsType.equalsIgnoreCase("container") && !IFlag)
        usage("For Stats type [Container] , Nod IP is mandetory field.");
      
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception=", e);
      closeMonitor();
      return false;
    }
    return true;
  }

  /**
   * Runs the monitor standalone: output goes to standard output and the same dispatch as
   * startMonitor follows. With no Server or executor, the loops end only on the test-over check or
   * an exception.
   */
  public static void main(String[] args)
  {
    cm_kubernetes_containers_stats obj = new cm_kubernetes_containers_stats();
    obj.isFromMain = true;
    obj.outToClient = new DataOutputStream(System.out);

    obj.parseOption(args);
    
    if(obj.statsType.equalsIgnoreCase("container"))
    {
      if(obj.printLevel.equals("header"))
        obj.printVector();
      else
        obj.runOnce();
    }
    else if (obj.printLevel.equals("header") && (obj.statsType.equalsIgnoreCase("diskstats")))
    {
      obj.printVector(obj.statsType);
    }
    else
      obj.runOnce(obj.statsType);
  }
  
  /**
   * This method to print stats vector.
   * @param statsType 
   */
  private void printVector(String statsType)
  {
    cmonLog.debugLog(className, "printVector", "", "", "printing vector for metric type=" + statsType);
    
    try
    {
      if (statsType.equalsIgnoreCase("diskStats"))
      {
        modelDataMap = new KuberenetesHostDiskDataReader(kubernetMetricDirPath, cmonLog, vectorPrefix, strVectorSeparator, procBaseFilePath, this, new HashSet<>()).parseData();
      }

      if (modelDataMap != null && modelDataMap.size() > 0)
      {
        Set<String> keySet = modelDataMap.keySet();
        StringBuffer vectorStr = new StringBuffer();
        for (String vec : keySet)
        {
          if (seqnVectorMap.get(vec) == null)
          {
            int vecNum = vecSeqID++;
            seqnVectorMap.put(vec, vecNum);
          }
          
          // Appends the number and name of every vector, including any numbered earlier.
          vectorStr.append(seqnVectorMap.get(vec) + ":" + vec).append(" ");
        }

        vectorStr.append("\n");

        // Write vector list in file
        sendData(vectorStr.toString());
      }
      else
        cmonLog.errorLog(className, "printVector", "", "", "No vetcor found for output modelData Map =." + modelDataMap);
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "printVector", "", "", "Exception in printing vector = ", e);
    }
    
    closeMonitor();
  }
  
  /**
   * This method run a command and return output.
   * @return command output, or null on failure.
   */
  public String runVectorCommand()
  {
    cmonLog.debugLog(className, "runVectorCommand", "", "", "method called  to run command =." + COMMAND );
    Process process = null;
    StringBuffer output = new StringBuffer();
    String line;
    try
    {
      long startTime = System.currentTimeMillis();
      
      Runtime runtime = Runtime.getRuntime();
      process = runtime.exec(COMMAND);
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      // Reading until end of stream blocks until the command closes its output, normally when it
      // exits.
      while ((line = reader.readLine()) != null)
        output.append(line);
      
      long endTime = System.currentTimeMillis();
      cmonLog.debugLog(className, "runVectorCommand", "", "", "Time taken in executing command is = " + (endTime - startTime) + " ms. and command oucome is = " + output.toString());
    }
    catch (Exception e)
    {      
      cmonLog.stackTraceLog(className, "runVectorCommand", "", "", "Exception in running command = " + COMMAND + " = ", e);
      return null;
    }
    finally // sometime executed process while not get blocked after exception, hence destroy it always.
    {
      // finally also runs after the return null above, so the process is stopped on both paths.
      stopCmd(process);
    }
    
    return output.toString();
  }
  
  /**
   * Closes the process's three streams, destroys it and waits for its exit code. A non-zero code,
   * which destroy can also cause, is only logged. A null process is just logged.
   */
  public void stopCmd(Process process)
  {
    if (process != null)
    {
      cmonLog.debugLog(className, "stopCmd", "", "", "Method called.");

      int exitVal = -100;
      try
      {
        String osName = System.getProperty("os.name").trim().toLowerCase();

        process.getErrorStream().close();
        process.getOutputStream().close();
        process.getInputStream().close();
        process.destroy();
        // waitFor blocks until the destroyed process has exited, so no finished child is left
        // behind.
        exitVal = process.waitFor();

        if (exitVal != 0)
          cmonLog.debugLog(className, "stopCmd", "", "", "Process not successfully terminated.");
        else
          cmonLog.debugLog(className, "stopCmd", "", "", "Process successfully terminated. Socket = ");
      }
      catch (Exception e)
      {
        cmonLog.stackTraceLog(className, "stopCmd", "", "", "Exception in destroy/waitfor Unix process.", e);
        cmonLog.debugLog(className, "stopCmd", "", "", "Exception in destroy/waitfor method");
      }

      // This only clears the local parameter; the caller's reference is not changed.
      process = null;
    }
    else
      cmonLog.debugLog(className, "stopCmd", "", "", "Process is already null");
  }
  
  /**
   * Header-mode printer for the container type. It runs the vector command, lets generateVectorMap
   * number every vector and build the "n:name …" line, sends that line, and closes the monitor
   * whatever happened.
   */
  private void printVector()
  {
    cmonLog.debugLog(className, "printVector", "", "", "Method called.");
    
    try
    {
      String output = runVectorCommand();
      if(output != null && !output.equals("")) // check valid json output, this may be error message or ? which not right json format.
      {
        StringBuffer vectorStr = generateVectorMap(output);
        if(!vectorStr.toString().equals(""))
          sendData(vectorStr.toString()); // Write vector list in file
        else
          cmonLog.errorLog(className, "printVector", "", "", "No vetcor found for output =." + output);
      }
      else
        cmonLog.debugLog(className, "printVector", "", "", "Command out put is = " + output +" hence closing the monitor.");
      
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "printVector", "", "", "Exception in printing vector = ", e);
    }
    
    closeMonitor();
  }
  
  /**
   * This method to store vector map, container id and name.
   * @param output : command output data.
   * @return : vector name of cotainers.
   */
  private StringBuffer generateVectorMap(String output)
  {
    cmonLog.debugLog(className, "generateVectorMap", "", "", "method called");
    
    StringBuffer vectorStr = null;
    try
    {
      JSONParser parser = new JSONParser();
      JSONArray jsonArray = (JSONArray) parser.parse(output);
      
      vectorStr = new StringBuffer();
      for(Object obj : jsonArray)
      {
        // Each element is serialized and parsed again so that getJSONObject can hand back a
        // JSONObject, or something else for elements that are not objects.
        JSONObject jsonObject = getJSONObject(obj.toString());
        if(!parseJSONObjectAndGetData(jsonObject))
          continue; // json is not valid if parseJSONObjectAndGetData method return false
      }
      
      if(printLevel.equals("header"))
      {
        if(vectorMap.size() > 0)
        {
          Set<String> keySet = Utils.getKeySet(vectorMap);
          for(String key : keySet)
          { 
            String vecName = vectorMap.get(key);
            // Vectors that already have numbers keep them, so calling this again does not
            // renumber.
            if(seqnVectorMap.get(vecName) == null)
            {
              int vecNum = vecSeqID++;
              seqnVectorMap.put(vecName, vecNum);
            }
            vectorStr.append(seqnVectorMap.get(vecName) + ":" + vecName).append(" ");
          }
          vectorStr.append('\n');
          cmonLog.debugLog(className, "generateVectorMap", "", "", "Vectors are:"+Utils.getKeySet(seqnVectorMap));
        }
        else
          cmonLog.errorLog(className, "generateVectorMap", "", "", "No vector found.");
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "generateVectorMap", "", "", "Exception in generating vector map = ", e);
      closeMonitor();
    }
    return vectorStr;
  }
  
  /**
   * This method to store container data in map.
   * @param jsonOBJ : json object for which data need to found
   * @return 
   */
  private boolean parseJSONObjectAndGetData(Object jsonOBJ)
  {
    cmonLog.debugLog(className, "parseJSONObjectAndGetData", "", "", "method called.");
    try
    {
      JSONObject jsonObject = null;
      if (jsonOBJ instanceof JSONObject)
        jsonObject = (JSONObject) jsonOBJ;
      else
      {
        cmonLog.errorLog(className, "parseJSONObjectAndGetData", "", "", "Given Object = " + jsonOBJ + " is not a json object.");
        return false;
      }
      
      JSONObject labelObj = null;
      try
      {
        String containerId = "";
        String containerName = "";
        String podName = "";
        String podId = "";
        
        // Missing Labels make the namespace lookup below throw, which the inner catch turns into
        // false.
        labelObj = (JSONObject) jsonObject.get("Labels");
        // The namespace check runs before any map is updated, so skipped containers never appear
        // in vectorMap.
        if (!isKubePodReq)
        {
          String nameSpace = ((String) labelObj.get("io.kubernetes.pod.namespace"));
          if (nameSpace.equals("kube-system"))
            return false;
        }
        
        containerId = (String) jsonObject.get("Id");
        containerName = (String) labelObj.get("io.kubernetes.container.name");
        podName = (String) labelObj.get("io.kubernetes.pod.name");
        // The "pod" prefix makes the id match the cgroup directory names that setDirectoryList
        // collects and compares against podIDNameMap.
        podId = "pod" + (String) labelObj.get("io.kubernetes.pod.uid"); // Get the pods Id.
        
        String vName = "";
        if(!nFlag)
        {
          // A null, empty or NOPREFIX prefix leaves the pod name at the start of the vector name.
          if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
           vName = vectorPrefix + strVectorSeparator + podName + strVectorSeparator + containerName;
          else
           vName = podName + strVectorSeparator + containerName;
          
          // Dots are removed from the vector name, e.g. "web.v1" becomes "webv1". setModelDataMap
          // looks up the CPU limit by the pod and container names, not by this vector name.
          vName = vName.replaceAll("\\.", "");
          
          cmonLog.debugLog(className, "parseJSONObjectAndGetData", "", "", "podid = " + podId + " container id = " + containerId + " generated vector name = " + vName);
          // This key is split on "_" by the cgroup readers, so its two parts must match the
          // container and pod directory names.
          vectorMap.put(containerId+"_"+podId, vName);
          containerIdNameMap.put(containerId, containerName);
          podIDNameMap.put(podId, podName);
        }
        else 
        {
          // The match is exact and case-sensitive on the container name label.
          if(!negativeContainerList.contains(containerName))
          {
            if (vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vName = vectorPrefix + strVectorSeparator + podName + strVectorSeparator + containerName;
            else
              vName = podName + strVectorSeparator + containerName;

            // Same dot removal as the unfiltered branch, so both branches produce identical names.
            vName = vName.replaceAll("\\.", "");

            cmonLog.debugLog(className, "parseJSONObjectAndGetData", "", "", "podid = " + podId + " container id = " + containerId + " generated vector name = " + vName);
            vectorMap.put(containerId+"_"+podId, vName);    
            containerIdNameMap.put(containerId, containerName);
            podIDNameMap.put(podId, podName);
          }
        }
        return true;
      }
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className, "parseJSONObjectAndGetData", "", "", "Exception in parsing json object = " + labelObj, e);
        return false;
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "parseJSONObjectAndGetData", "", "", "Exception in parsing Response Str = " + jsonOBJ, e);
      logEvent("Critical", "Error in parsing response data = " + jsonOBJ);
      return false;
    }
  }
  
  @Override
  public String sendRequestToServer(String urlStr)
  {
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called for request = " + urlStr);
    String content = "";
    int respCode = 0;
    HttpURLConnection con = null;
    try
    {
      long startTime = System.currentTimeMillis();
      URL url = new URL(urlStr);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + url.toString());
      URLConnection urlCon = null;
      
      doSslHandshake();
      if (genericRestConfig.getProxyHost() != null && (!genericRestConfig.getProxyHost().equals("")))
      {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "ProxyIP is = " + genericRestConfig.getProxyHost() + ", Proxy Port is = " + genericRestConfig.getProxyPort() + ", Proxy Username = " + genericRestConfig.getProxyUser());
        // Authenticator.setDefault is JVM-wide; this authenticator answers only proxy challenges
        // and returns null for server challenges.
        Authenticator.setDefault(new Authenticator()
        {
          public PasswordAuthentication getPasswordAuthentication()
          {
            if (getRequestorType() != RequestorType.PROXY) return null;
            return new PasswordAuthentication(genericRestConfig.getProxyUser(), genericRestConfig.getProxyPassword().toCharArray());
          }
        });
        // The proxy port comes from -U; the authenticator above supplies -N and -T when the proxy
        // asks for credentials.
        urlCon = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(genericRestConfig.getProxyHost(), genericRestConfig.getProxyPort())));
      }
      else
        urlCon = url.openConnection();
      
      if (genericRestConfig.getUserName() != null && (!genericRestConfig.getUserName().equals("")))
      {
        byte[] bytesEncoded = Base64.encodeBytesToBytes((genericRestConfig.getUserName() + ":" + genericRestConfig.getPassword()).getBytes());
        String encoding = new String(bytesEncoded);
        urlCon.setRequestProperty("Authorization", "Basic " + encoding);
      }
      
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected using URL = " + url.toString());
      
      // setRequestProperty replaces an earlier value, so when a token exists the Bearer header
      // overrides the Basic one set above.
      if(KUBETOKEN != null)
        urlCon.setRequestProperty("Authorization", "Bearer " + KUBETOKEN);
      
      urlCon.setDoInput(true);
      urlCon.setUseCaches(false);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + urlStr);
      if (urlCon instanceof HttpURLConnection)
      {
        con = (HttpURLConnection) urlCon;
        // Redirects are not followed, so a 3xx reply is treated as a bad status and yields "".
        con.setInstanceFollowRedirects(false);
        
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + HttpURLConnection.getFollowRedirects());
        // The timeouts are set before getHeaderField, which is what actually sends the request and
        // waits for the reply headers.
        con.setConnectTimeout(urlTimeout);
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL TimeOut is - " + urlTimeout);
        con.setReadTimeout(urlReadTimeout);
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL urlReadTimeout is - " + urlReadTimeout);

        String cookieTemp = con.getHeaderField("Set-Cookie"); // Get Server cookies
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + cookieTemp);
        String beLctnTemp = con.getHeaderField("Backend-Location"); // Get Backend Location Header
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + beLctnTemp);

        respCode = con.getResponseCode();
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + respCode);
       
        long time = System.currentTimeMillis();
        // The measured time covers connecting and receiving the headers, not reading the body.
        time = time - startTime;
        
        minUrlRespVal = Math.min(minUrlRespVal, time);
        urlRespcount++;
        urlRespSumTime = urlRespSumTime + time;
        
        // The maximum is updated after the log line so that the message shows both the old and the
        // new maximum.
        if (time > maxUrlRespVal)
        {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Max time of getting response increased from " + maxUrlRespVal + ", to " + time + ", average time =" + urlRespSumTime / urlRespcount + ", min time =" + minUrlRespVal);
          maxUrlRespVal = time;
        }
         cmonLog.debugLog(className, "sendRequestToServer", "", "", "max time to getting URL response =" + maxUrlRespVal + ", average time =" + urlRespSumTime / urlRespcount + ", min time =" + minUrlRespVal);
        if(respCode != 200)
        {
          cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " + respCode);
          logEvent("Critical", "bad Response code :" + respCode + " from URL:" + urlStr);
          return "";
        }
      }
      else
        return "";

      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + respCode);
      InputStream is = urlCon.getInputStream(); // Open stream.
      StringBuffer dataBuff = new StringBuffer("");
      try
      {
        byte[] b = new byte[1024]; // Read Loop
        int len = 0;
        // The body is read in 1 KB chunks until end of stream and decoded with the platform
        // default charset.
        while ((len = is.read(b)) != -1)
        {
          dataBuff.append(new String(b, 0, len));
        }
      }
      finally
      {
        is.close();
      }
      content = dataBuff.toString();
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content is = " + content);
    }
    catch (MalformedURLException me)
    {
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "MalformedURLException is = " + me);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", me);
      logEvent("Critical", "MalformedURLException :" + urlStr);
      return "";
    }
    catch (IOException ie)
    {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", ie);
      if (con != null)
        con.disconnect();
      return "";
    }
    catch (Exception e)
    {
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unable to establish connection= :" + respCode);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
      
      logEvent("Critical", "Unable to establish connection to the url :" + urlStr);
      return "";
    }
    return content;
  }
}
