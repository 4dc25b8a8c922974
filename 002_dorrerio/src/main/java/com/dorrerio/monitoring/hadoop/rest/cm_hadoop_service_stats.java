/*
 * Polls a cluster-management REST server for Hadoop service statistics of one chosen kind and
 * streams them as monitor output. parseOption turns command-line options into fields and a shared
 * GenericRestConfiguration, and must succeed before runOnce, which loops until the test ends,
 * calling getAndSetData and, after a successful pass, printData. getAndSetData refreshes the
 * cluster base URL list through getAmbariClusters, builds one component URL per cluster with
 * getRequestURL and fetches it with AmbariTask. It then hands the JSON to a
 * HadoopServiceDataReader, in some cases after fanning out per-host requests on lazily created
 * thread pools.
 */
package com.dorrerio.monitoring.hadoop.rest;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.NamedThreadFactory;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class cm_hadoop_service_stats extends cm_http_monitor_ex {
  
  /**
   * Stats kind chosen by -s; it is compared case-insensitively everywhere, so "hdfsclusterstats"
   * selects the same paths as "HDFSClusterStats".
   */
  private String statsType = "";
  private String argURLPath;// ambari server base URL
  /**
   * Cluster base URLs, one per item href in the clusters response; stays null until the first
   * successful getAmbariClusters.
   */
  private ArrayList<String> clusterBaseURLList = null;
  /**
   * Created anew at the start of each runOnce; collects parsed values that printData later sends.
   */
  private HadoopServiceDataReader hadoopServiceDataReaderOBJ = null;
  /**
   * Pool for per-host region-server and data-node requests, created on first need with one thread
   * per host of that first host list and reused afterwards, so a later, longer host list queues
   * extra tasks on the same threads.
   */
  private ExecutorService executer;
  /**
   * Separate pool for HBase master requests, created and sized the same way as executer.
   */
  private ExecutorService executorHbaseCluster = null;
  boolean isHttpSENabled = false;
  /**
   * Milliseconds between cluster list refreshes; the default 15 * 60 * 1000 is 900000 (15
   * minutes), replaced by -W given in minutes.
   */
  private long clusterURLProcessingInterval = 15 * 60 * 1000;
  /**
   * Stays true until a cluster list fetch succeeds, forcing getAndSetData to fetch the list on
   * every pass until then.
   */
  private boolean isClusterURLNeedProcessed = true;
  /**
   * Time of the last cluster list fetch attempt, compared against clusterURLProcessingInterval.
   */
  long clusterURLProcessingstartTime = 0;
  /**
   * Filled by parseOption with credentials and proxy settings taken from the inherited
   * getGenericRestConfiguration.
   */
  private GenericRestConfiguration genericRestConfig=null;
  /**
   * Scratch list that getAmbariClusters fills before publishing it as clusterBaseURLList.
   */
  private ArrayList<String> tempUrlList = new ArrayList<String>();
  
  /**
   * Agent constructor: takes monitor parameters and the client output stream from the Server.
   */
  public cm_hadoop_service_stats(Server server) {
    className      = "cm_hadoop_service_stats";
    debugLogfileName = "cm_hadoop_service_stats_debug";
    errorLogfileName = "cm_hadoop_service_stats_error";
    
    this.server     = server;
    newMonParam    = server.monParameters;
    configureLogsAndParam(server.monParameters);
    outToClient     = server.outTOClient;
    setLogger(cmonLog);
  }

  /**
   * Executor-driven constructor: takes parameters from the MonitorExecutor and does not assign
   * outToClient here; error messages are passed the executor.
   */
  public cm_hadoop_service_stats(MonitorExecutor monitorExecutor) {
    className = "cm_hadoop_service_stats";
    debugLogfileName = "cm_hadoop_service_stats_debug";
    errorLogfileName = "cm_hadoop_service_stats_error";
    executor = monitorExecutor;
    newMonParam = monitorExecutor.getMonParameters();
    configureLogsAndParam(monitorExecutor.getMonParameters());
    setLogger(cmonLog);
  }

  /**
   * Standalone constructor used by main; configureLogsAndParam gets null and newMonParam is not
   * assigned here.
   */
  public cm_hadoop_service_stats() {
    className = "cm_hadoop_service_stats";
    debugLogfileName = "cm_hadoop_service_stats_debug";
    errorLogfileName = "cm_hadoop_service_stats_error";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  /**
   * Requests shutdown of both pools without waiting for running tasks; each pool is null-checked
   * because it exists only once a matching stats type needed it.
   */
  public void closeExecutor() {
    if (executer != null) {
      if (!executer.isShutdown()) {
          executer.shutdown();
      }
    }
    if (executorHbaseCluster != null) {
      if (!executorHbaseCluster.isShutdown()) {
              executorHbaseCluster.shutdown();
      }
    }
  }
    /**
     * Reports the reason as ERR_E203 and closes the monitor with code 0.
     */
    @Override
  public void usage(String reason) {
    Utils.logErrorMsg(className, outToClient, "ERR_E203", reason, executor, cmonLog);
    closeMonitor((byte) 0);
  }

/**
 * Parses arguments with GNU getopt; each valued option goes through getAndCheckOptArg together
 * with its "already set" flag. Returns false when a mandatory option is missing or invalid, or
 * when an exception, such as a non-numeric -W or -D value, reaches the outer catch.
 */
@Override
  public boolean parseOption(String arg[]) {
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    }
    boolean isUrlSet = false, isIntervalSet = false, isVectorPrefixSet = false;
    boolean isUserNameSet = false, isPasswordSet = false, isStatsNameSet = false;
    boolean isRetrySet = false, isProxyPasswordSet = false, isProxyUserSet = false, isProxyUrlSet = false;
    int encrypted = 0;
    int c;
    boolean isClusterCallTimeSet = false, isDebugLevelSet = false;
    genericRestConfig = getGenericRestConfiguration();
    try {
      // Fourteen long names mapped to the same letters as the short option string, so --url and -U
      // reach the same case.
      LongOpt[] longopts = new LongOpt[14];

      longopts[0] = new LongOpt("isSecure", LongOpt.NO_ARGUMENT, null, 'H');
      longopts[1] = new LongOpt("clusterCallTime", LongOpt.REQUIRED_ARGUMENT, null, 'W');
      longopts[2] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[3] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[4] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[5] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[6] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[7] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longopts[8] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[9] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[10] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      longopts[11] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[12] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longopts[13] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      // A colon after a letter means the option takes a value; e and H are plain flags.
      Getopt g = new Getopt(className, arg, "U:i:u:s:p:X:r:N:T:P:W:D:eH", longopts);
      // Turns off getopt's own error printing; unknown options come back as '?' and land in the
      // default branch, which only logs them.
      g.setOpterr(false);
      while ((c = g.getopt()) != -1) {
        switch (c) {

          case 'U':// i.e. Server host:port argument
            argURLPath = getAndCheckOptArg(isUrlSet, c, g);
            isUrlSet = true;
            break;

          case 'H':// sending flag inside arguments to know that url is secure and is https or not 
                    //  by default it is set to http
            isHttpSENabled = true;
            break;
          case 'p':// to get password of ambari server
            genericRestConfig.setPassword(getAndCheckOptArg(isPasswordSet, c, g));
            isPasswordSet = true;
            break;

          case 'u':// to get userName name to login ambari server
            genericRestConfig.setUserName(getAndCheckOptArg(isUserNameSet, c, g));
            isUserNameSet = true;
            break;
          case 'N':// to get proxy user name
            genericRestConfig.setProxyUser(getAndCheckOptArg(isProxyUserSet, c, g));
            isProxyUserSet = true;
            break;

          case 'T':// to get proxy password
            genericRestConfig.setProxyPassword(getAndCheckOptArg(isProxyPasswordSet, c, g));
            isProxyPasswordSet = true;
            break;

          case 'P':// proxy ip with port as ip:port
            String proxyURL = getAndCheckOptArg(isProxyUrlSet, c, g);
            // Expects host:port, e.g. "proxyhost:3128" gives host "proxyhost" and port 3128; a
            // non-numeric port goes to the NumberFormatException branch.
            String[] proxySplit = proxyURL.split(":");
            if (proxySplit.length < 2) {
              usage("Invalid Proxy URL: " + proxyURL + ". Proxy Url should contain Proxy IP and Port as = IP:Port");
            }
            try {
              genericRestConfig.setProxyHost(proxySplit[0]);
              genericRestConfig.setProxyPort(Integer.parseInt(proxySplit[1]));
            } catch (NumberFormatException ex) {
              usage("Invalid Poxy Port: " + proxySplit[1] + ". Port should be numeric and value should be less then 65535.");
              return false;
            }
            isProxyUrlSet = true;
            break;
            
          case 's':// type of service say like HBase, HDFS and YARN etc.
            statsType = getAndCheckOptArg(isStatsNameSet, c, g);
            isStatsNameSet = true;
            break;
          
          case 'r':
            try {
              // Negative or unparsable counts fall back to 60; zero is kept as given.
              maxRetryConnection = Integer.parseInt(getAndCheckOptArg(isRetrySet, c, g));
              if (maxRetryConnection < 0) {
                maxRetryConnection = 60;
              }
            } catch (NumberFormatException ne) {
              maxRetryConnection = 60;
              cmonLog.errorLog(className, "parseOption", "", "", "Exception in parsing retry count ,so setting default retry count : " + maxRetryConnection);
            }
            isRetrySet = true;
            break;
            
          case 'e':
            // Only a flag is set, so -e works whether it comes before or after -p.
            genericRestConfig.setEncryptedPassword(true);
            
            encrypted = 1;
            break;
          case 'W': //to get cluster call time in minutes ..
            // The value is in minutes and converted to milliseconds, e.g. -W 5 gives 5 * 60 * 1000
            // = 300000; a non-numeric value throws and parseOption returns false through the outer
            // catch.
            clusterURLProcessingInterval = Integer.parseInt(getAndCheckOptArg(isClusterCallTimeSet, c, g));
            clusterURLProcessingInterval = clusterURLProcessingInterval * 60 * 1000;
            isClusterCallTimeSet = true;
            break;
          case 'D': // debug level
            // Byte.parseByte accepts only -128..127; anything else throws and fails parsing.
            cmonLog.setDebugLevel(Byte.parseByte(getAndCheckOptArg(isDebugLevelSet, c, g)));
            isDebugLevelSet = true;
            break;
          case 'i'://Interval
            interval = cmonUtils.ValidateInterval(getAndCheckOptArg(isIntervalSet, c, g));
            isIntervalSet = true;
            break;

          case 'X':
            // The literal NOPREFIX, in any case, clears the prefix, so vectors start directly with
            // the cluster name.
            vectorPrefix = getAndCheckOptArg(isVectorPrefixSet, c, g);
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
              vectorPrefix = "";
            }
            isVectorPrefixSet = true;
            break;
            
          default:
            if (cmonLog.debugLevel >= cmonLog.ERROR) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            }
        }
      }//end of while

      /**
       * validation of input arguments
       */
      if (!isUrlSet) {
        usage("Mandatory option [-U/--url <server Host:Port URL>] is required.");
        return false;
      }
      
      if (!isStatsNameSet) {
        usage("Mandatory option [-s/--statsName <statsType>] is required and stats type should be one of them <HDFSClusterStats, HDFSDataNodeStats, ResourceManagerStats, ResourceManagerQueueStats, HBaseClusterStats , HBaseRegionServerStats>.");
        return false;
      } else {
        // Six names are accepted case-insensitively; anything else ends the monitor through usage.
        if (!statsType.equalsIgnoreCase("HDFSClusterStats") && !statsType.equalsIgnoreCase("HDFSDataNodeStats") && !statsType.equalsIgnoreCase("ResourceManagerStats")
                && !statsType.equalsIgnoreCase("ResourceManagerQueueStats") && !statsType.equalsIgnoreCase("HBaseClusterStats") && !statsType.equalsIgnoreCase("HBaseRegionServerStats")) {
          usage("Mandatory option [-s/--statsName <statsType>] should be one of them <HDFSClusterStats, HDFSDataNodeStats, ResourceManagerStats, ResourceManagerQueueStats, HBaseClusterStats , HBaseRegionServerStats>.");
          return false;
        }
      }
      
      // A proxy URL needs both proxy user and password; user and password without -P are accepted.
      if (isProxyUrlSet && (!isProxyUserSet || !isProxyPasswordSet)) {
        usage("Proxy Username [ -N/--proxyUser <proxyUserName>] and Proxy Password [ -T/--proxyPwd <proxyPassword> ] are required for proxy connection.");
        return false;
      }
      
      if (cmonLog.debugLevel >= 3) {
        cmonLog.debugLogAlways(className, "parseOption", "", "", "\n Given Ambari server base URL is [ " + argURLPath + " ] \n CLuster  URL Processing Interval is [ "
                + clusterURLProcessingInterval + " ] \n Given Ambari server proxy Password [ " + "*****" + " ] \n Given Ambari server proxy user name [ " + genericRestConfig.getProxyUser()
                + " ] \n Given Ambari server proxy URL is [ " + genericRestConfig.getProxyHost() + ":" + genericRestConfig.getProxyPort() + " ] \n Setting userName for ambari server = " + genericRestConfig.getUserName() + "\n Setting password for ambari server = "
                + "*****" + "\n HTTPS ENABLED STATUS = " + isHttpSENabled + "\n Setting stats type = " + statsType + "\n Sample Interval = " + interval
                + "\n Max RetryConnection = " + maxRetryConnection + "\n Debug Level = " + cmonLog.debugLevel + "\n Vector Prefix = " + vectorPrefix);
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parse Option = ", e);
      logEvent("Critical", "Error in Parsing arguments");
      return false;
    }
    return true;
  }
  
  /**
   * this method is used to generate complete URL
   * @param baseURL
   * @param statsType
   * @return 
   */
  public String getRequestURL(String baseURL, String statsType) {
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "getRequestURL", "", "", "method called to generate complete URL");
    }
    String requestURL = "";

    if (statsType.equalsIgnoreCase("clusterName")) {
      if (!isHttpSENabled) {
        //http protocol format. Else https . default is http.
        requestURL = "http://" + baseURL + "/api/v1/clusters";
      } else {
        requestURL = "https://" + baseURL + "/api/v1/clusters";
      }
    } else if (statsType.equalsIgnoreCase("HBaseClusterStats")) {
      requestURL = baseURL + "/services/HBASE/components/HBASE_MASTER";
    } else if (statsType.equalsIgnoreCase("ResourceManagerStats") || this.statsType.equalsIgnoreCase("ResourceManagerQueueStats")) {
      requestURL = baseURL + "/services/YARN/components/RESOURCEMANAGER";
    } else if (statsType.equalsIgnoreCase("HDFSClusterStats")) {
      requestURL = baseURL + "/services/HDFS/components/NAMENODE";
    } else if (statsType.equalsIgnoreCase("HBaseRegionServerStats")) {
      requestURL = baseURL + "/services/HBASE/components/HBASE_REGIONSERVER";
    } else if (statsType.equalsIgnoreCase("HDFSDataNodeStats")) {
      requestURL = baseURL + "/services/HDFS/components/DATANODE";
    }
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "getRequestURL", "", "", "Complete URL is = " + requestURL);
    }
    return requestURL;
  }
  
  /**
   * Each pass records its start time and passes it with interval to sleepForInterval or
   * checkAndUpdateRetryCount. A successful pass resets currRetry and prints; a failed one lets
   * checkAndUpdateRetryCount decide whether to go on, and false ends the loop. Pools and monitor
   * are closed in finally on every exit path.
   */
  @Override
  public void runOnce() {
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "runOnce", "", "", "method called");
    }
    long currentTimeMillis;
    try {
      hadoopServiceDataReaderOBJ = new HadoopServiceDataReader(cmonLog, statsType, vectorPrefix, strVectorSeparator, cmonUtils);
      // Starts the refresh clock; the first pass still fetches the list because
      // isClusterURLNeedProcessed starts true.
      clusterURLProcessingstartTime = System.currentTimeMillis();
      while (!isTestOver()) {
        currentTimeMillis = System.currentTimeMillis();

        if (getAndSetData()) {
          currRetry = 0;
          printData();
          sleepForInterval(currentTimeMillis, interval);
        } else {
          if (!checkAndUpdateRetryCount("Monitor is retrying to get data from server", (byte) 0, currentTimeMillis, interval)) {//Retry to fetch data .
            return;
          }
        }
      }
    } catch (Exception es) {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", es.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "exception ocuured:", es);
      return;
    } finally {
      closeExecutor();
      closeMonitor();
    }
  }

  /**
   * to print results ...
   */
  private void printData() {
    // Sends each line the reader returns, in order, wrapped in SAMPLE_BEGIN and SAMPLE_END when
    // more than one sample is configured. A send failure is treated as the client connection
    // closing: it logs ERR_E284, raises a Critical event and closes pools and monitor.
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "printData", "", "", "Method started");
    }
    String strResult;
    // Raw list; each element is cast to String before sending, so a non-String element throws into
    // the catch below.
    ArrayList allResult = hadoopServiceDataReaderOBJ.printResult();
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "printData", "", "", "resultant data to print data is = [ " + allResult + " ]");
    }
    try {
      if (newMonParam != null && newMonParam.getNumSamples() > 1) {
        sendData("SAMPLE_BEGIN\n");
      }
      if (allResult != null) {
        for (Iterator it = allResult.iterator(); it.hasNext();) {
          strResult = (String) it.next();
          sendData(strResult);
        }
      }

      if (newMonParam != null && newMonParam.getNumSamples() > 1) {
        sendData("SAMPLE_END\n");
      }
    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", ex);
      logEvent("Critical", "Connection closed by netstorm");
      closeExecutor();
      closeMonitor();
    }
  }

  /**
   * setting all value to post on CMON ...
   */
  @SuppressWarnings("UseOfObsoleteCollectionType")
  private boolean getAndSetData() {

    // Runs one collection pass. Returns false when the cluster list cannot be fetched or is null,
    // a region/data-node step fails, or an exception escapes; a single cluster that does not
    // answer is only logged and skipped.
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "getAndSetData", "", "", "method called.");
    }
    String clusterName, requestURL;
    JSONObject jsonRespCluster;  // to store jsonRespCluster
    try {
      // Refreshes on the first call and after any failed refresh, since the flag stays true, and
      // otherwise once the interval has passed since the last attempt, e.g. with 900000 ms a list
      // fetched at t=0 is fetched again on the first pass at or after t=900000.
      if (isClusterURLNeedProcessed || (System.currentTimeMillis() - clusterURLProcessingstartTime >= clusterURLProcessingInterval)) {
        if (cmonLog.debugLevel >= cmonLog.INFO) {
          cmonLog.debugLog(className, "getAndSetData", "", "", "Processing cluster URL at time : " + System.currentTimeMillis());
        }
        // Stamped before the fetch, so the interval counts from the attempt, not from its success.
        clusterURLProcessingstartTime = System.currentTimeMillis();
        if (!getAmbariClusters()) {
          cmonLog.errorLog(className, "getAndSetData", "", "", "Cluster list does not given by URL [" + argURLPath + "].");
          return false;
        }
        isClusterURLNeedProcessed = false;
      }

      if (clusterBaseURLList == null) {
        if (cmonLog.debugLevel >= cmonLog.INFO) {
          cmonLog.debugLog(className, "getAndSetData", "", "", " cluster URL List is Empty hence checking again ");
        }
        return false;
      }
      for (String clusterBaseURL : clusterBaseURLList) {
        // The cluster name is the text after the last "/", e.g. ".../api/v1/clusters/c1" gives
        // "c1".
        clusterName = clusterBaseURL.substring(clusterBaseURL.lastIndexOf("/") + 1, clusterBaseURL.length()).trim();
        if (cmonLog.debugLevel >= cmonLog.INFO) {
          cmonLog.debugLog(className, "getAndSetData", "", "", "Cluster name for base url is = " + clusterName);
        }

        requestURL = getRequestURL(clusterBaseURL, statsType);// generate request URL

        jsonRespCluster = null;

        AmbariTask task = null;
        try {
          // Runs synchronously on this thread; any exception leaves jsonRespCluster null and the
          // cluster is skipped.
          task = new AmbariTask(requestURL, null, cmonLog, this);
          jsonRespCluster = task.call();
        } catch (Exception exception) {
          cmonLog.stackTraceLog(className, "", "", "", "Exception in filling amabri task request for service URL : " + requestURL + " : ", exception);
        }
        if (jsonRespCluster == null) {
          cmonLog.errorLog(className, "getAndSetData", "", "", "Cluster = " + clusterName + " is not responding for URL  = " + requestURL + "");
          continue;
        }

        if (cmonLog.debugLevel >= cmonLog.INFO) {
          cmonLog.debugLog(clusterName, "getAndSetData", "", "", "Getting Response = " + jsonRespCluster + "From URL = [ " + requestURL + " ] ");
        }

        if (statsType.equalsIgnoreCase("HDFSClusterStats")) {
          hadoopServiceDataReaderOBJ.parseAndSetHdfsClusterStats(jsonRespCluster, clusterName);
        } else if (statsType.equalsIgnoreCase("ResourceManagerStats")) {
          hadoopServiceDataReaderOBJ.parseAndSetResourceMngrStats(jsonRespCluster, clusterName);
        } else if (statsType.equalsIgnoreCase("ResourceManagerQueueStats")) {
          hadoopServiceDataReaderOBJ.parseAndSetResourceMngrQueueStats(jsonRespCluster, clusterName);
        } else if (statsType.equalsIgnoreCase("HbaseClusterStats")) {
          setHbaseClusterStats(jsonRespCluster, clusterName);
        } else if (statsType.equalsIgnoreCase("HBaseRegionServerStats") || statsType.equalsIgnoreCase("HDFSDataNodeStats")) {
          // A failure here ends the whole pass, so later clusters are not read in this pass.
          if (!getRegionOrDataNodeStats(jsonRespCluster, clusterName)) {
            return false;
          }
        }
      }

    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.toString(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception in parsing json data", e);
      return false;
    }
    return true;
  }

	/**
	 * Sends one request per host listed in the component response and feeds each answer to the
	 * reader under a per-host vector. Returns false only when the host list is null or empty or an
	 * exception escapes; failed or null host responses are logged and skipped.
	 */
	private boolean getRegionOrDataNodeStats(JSONObject jsonRespCluster, String clusterName) {
		JSONObject jsonRespAllComp = null;
		JSONObject hosMetaData = null;
		JSONObject host_name = null;
		AmbariTask task;
		ArrayList<String> hostListURL = getListOfHostAndURL(jsonRespCluster);

		try {
		  if (hostListURL == null || hostListURL.size() == 0) {
		    cmonLog.errorLog(className, "genStatRegionOrDataNode", "", "", "Could not get host list from the cluster = " + clusterName + "hence skipping this cluster response.");
		    return false;
		  }

		  // Starts at -1 so that after n submissions it holds n-1 and the loop below, running
		  // while it is >= 0, takes exactly n results; e.g. 3 hosts leave 2, and takes happen at
		  // 2, 1 and 0.
		  int taskCount = -1;
		  if (executer == null) {
		    if (cmonLog.debugLevel >= cmonLog.INFO) {
		      cmonLog.debugLog(className, "genStatRegionOrDataNode", "", "", "Creating thread pool with thread." + hostListURL.size());
		    }
		    executer = Executors.newFixedThreadPool(hostListURL.size(), new NamedThreadFactory(className + "_" + statsType));
		  }

		  CompletionService<JSONObject> taskCompletion = new ExecutorCompletionService<JSONObject>(executer);
		  for (String hostService : hostListURL) {
		    // Entries are "host|url", so index 1 is the URL; the whole entry is also passed to the
		    // task.
		    String[] urlAndHost = hostService.split("\\|");

		    task = new AmbariTask(urlAndHost[1], hostService, cmonLog, this);
		    taskCompletion.submit(task);
		    taskCount++;
		  }

		  ArrayList<JSONObject> regionStatsObjList = new ArrayList<JSONObject>();
		  while (taskCount >= 0) {
		    JSONObject rsObj = null;
		    try {
		      // take blocks until some task finishes, so results arrive in completion order, not
		      // host order.
		      rsObj = taskCompletion.take().get();
		      if (rsObj == null) {
		        cmonLog.errorLog(className, "genStatRegionOrDataNode", "", "", "Response for component is not found, hence not going to set data.");
		        continue;
		      }
		      regionStatsObjList.add(rsObj);
		    } catch (Exception ex) {
		      cmonLog.stackTraceLog(className, "genStatRegionOrDataNode", "", "", "Exception in getting response from thread pool: ", ex);
		    } finally {
		      // Decremented in finally so a null result (continue) or a failed task still counts
		      // as one taken result; otherwise the loop would wait for a result that never comes.
		      taskCount--;
		    }
		  }

		  String vector = "";
		  for (int i = 0; i < regionStatsObjList.size(); i++) {
		    JSONObject rsObj = (JSONObject) regionStatsObjList.get(i);
		    // Each response must carry URL_Host in the same "host|url" form; its first part names
		    // the host in the vector, and a missing entry throws, making this method return false.
		    String urlHostValue = rsObj.get("URL_Host").toString();
		    String[] urlArr = urlHostValue.split("\\|");
		    String rsName = "";
		    if (!vectorPrefix.equals("")) {
		      // The vector joins prefix, cluster and host with strVectorSeparator, e.g. prefix
		      // "P", cluster "c1", host "h1" gives P, c1, h1 in that order; an empty prefix starts
		      // it at the cluster.
		      vector = vectorPrefix + strVectorSeparator + clusterName + strVectorSeparator + urlArr[0] + rsName;
		    } else {
		      vector = clusterName + strVectorSeparator + urlArr[0] + rsName;
		    }

		    if (statsType.equalsIgnoreCase("HBaseRegionServerStats")) {
		      hadoopServiceDataReaderOBJ.parseAndSetHbaseRegionServerStats(rsObj, vector, urlHostValue);
		    } else if (statsType.equalsIgnoreCase("HDFSDataNodeStats")) {
		      hadoopServiceDataReaderOBJ.parseAndSetHdfsDataNodeStats(rsObj, vector);
		    }
		  }
		} catch (Exception e) {
		  cmonLog.stackTraceLog(className, "genStatRegionOrDataNode", "", "", "caught exception in capture vector for region or data node", e);
		  Utils.logErrorMsg(className, outToClient, "ERR_E277", e.toString(), executor, cmonLog);
		  return false;
		} finally {
		  jsonRespAllComp = null;
		  hosMetaData = null;
		  host_name = null;
		}

		return true;
	}
  
  
  /**
   * Fetches every HBase master host listed in the cluster response in parallel and passes only
   * active masters' stats to the reader. Failures are logged and never reported to the caller, so
   * getAndSetData moves on to the next cluster.
   */
  private void setHbaseClusterStats (JSONObject reponseObject, String clusterName) {
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "setHbaseClusterStats", "", "", "Method called.");
    }
    AmbariTask task;
    CompletionService<JSONObject> taskCompletion;
    JSONObject reSpObj, metricJobject, rsObj;
    try {
      ArrayList<String> hostServiceList = getListOfHostAndURL(reponseObject);
      if (hostServiceList== null || hostServiceList.size() == 0) {
          cmonLog.errorLog(className, "setHbaseClusterStats", "", "", "No host List Found");
          return ;
      }
      if (executorHbaseCluster == null) {
        if (cmonLog.debugLevel >= cmonLog.INFO) {
          cmonLog.debugLog(className, "setHbaseClusterStats", "", "", "Initiating executorService for Hbase cluster with thread count :" + hostServiceList.size());
        }
        executorHbaseCluster = Executors.newFixedThreadPool(hostServiceList.size(), new NamedThreadFactory(className+ "_"+ statsType));
      }
      taskCompletion = new ExecutorCompletionService<JSONObject>(executorHbaseCluster);
      
      int count = 0;
      for (String hostService : hostServiceList) {
        String[] urlAndHost = hostService.split("\\|");

        // Unlike the region-server path, null is passed as the task's second argument instead of
        // the host entry.
        task = new AmbariTask(urlAndHost[1], null, cmonLog, this);
        taskCompletion.submit(task);
        
        count++;
      }
      if (cmonLog.debugLevel >= cmonLog.INFO) {
        cmonLog.debugLog(className, "", "", "", "Total number of hbase cluster request sent :" + count);
      }
      // Takes exactly as many results as tasks were submitted; a failed task leaves reSpObj null
      // and is skipped.
      for (int i = 0; i < count; i++) {
        reSpObj =  null;
        try {
          reSpObj = taskCompletion.take().get();
        } catch (Exception ex) {
          cmonLog.stackTraceLog(className, "setHbaseClusterStats", "", "", "Exception in getting thread pool response :", ex);
        }
        if (reSpObj != null) {
          if (cmonLog.debugLevel >= cmonLog.INFO) {
            cmonLog.debugLog(className, "setHbaseClusterStats", "", "", "Response found for URL = " + reSpObj.get("URL_Host") + " , Response = "+reSpObj);
          }
          // Expects metrics.hbase.master in each response; if a level is missing the cast or get
          // throws, the outer catch ends the method and remaining responses are not taken.
          metricJobject = (JSONObject)(((JSONObject)reSpObj.get("metrics")).get("hbase"));
          rsObj = (JSONObject)metricJobject.get("master");
          
          // only the active master's stats are set
          if (!rsObj.get("IsActiveMaster").toString().equalsIgnoreCase("false")) {
            hadoopServiceDataReaderOBJ.parseAndSetHbaseClusterStats(rsObj, clusterName);
          }
        }
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "setHbaseClusterStats", "", "", "Caught exception in gettting Hbase master node response = ", ex);
      Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
    }
  }

  /**
   * to get all cluster base URL ...
   */
  @SuppressWarnings("unchecked")
  private boolean getAmbariClusters() {
    // Fetches the cluster list from the -U server and keeps each item's href as a cluster base
    // URL. Returns false on no response, a missing items array or any exception.
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "getAmbariClusters", "", "", "Method called");
    }
    String requestURL;
    JSONObject jsonRespServer;              // to store jsonRespCluster
    try {
      requestURL = getRequestURL(argURLPath, "clusterName"); // to generate complete URL of cluster...
      JSONArray responseOfClusterArray;       // to store all the items of json at index [ k ]
      JSONObject responseOfClusterObjectJsonObject; // to store jsonRespCluster of index [ k ] ...

      long requestProcessingTime= 0;
      if (cmonLog.debugLevel >= cmonLog.INFO) {
        requestProcessingTime = System.currentTimeMillis();
      }
      jsonRespServer = new AmbariTask(requestURL, null, cmonLog, this).call();
      if (cmonLog.debugLevel >= cmonLog.INFO) {
        cmonLog.debugLog(className, "getAmbariClusters", "", "", "CLuster URL = " + requestURL + "  processing time :" + (System.currentTimeMillis() - requestProcessingTime));
      }
      
      if(jsonRespServer == null){
        cmonLog.errorLog(className, "getAmbariClusters", "", "", "JSON Response is not found for URL = "+ requestURL);
        return false;
      }
      // A fresh list is filled and assigned to clusterBaseURLList only after every item is read,
      // so a failed refresh leaves the previous list in use.
      tempUrlList = new ArrayList<String>();
      responseOfClusterArray = (JSONArray) jsonRespServer.get("items");

      if (responseOfClusterArray == null) {
        cmonLog.errorLog(className, "getAmbariClusters", "", "", "Cluster object array is not available in response for URL." + requestURL);
        return false;
      }
      for (ListIterator k = responseOfClusterArray.listIterator(); k.hasNext();) {
        responseOfClusterObjectJsonObject = (JSONObject) k.next();
        tempUrlList.add((String) responseOfClusterObjectJsonObject.get("href"));
      }
      clusterBaseURLList = tempUrlList;
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.toString(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "getAmbariClusters", "", "", "Exception in generating cluster list  = ", e);
      return false;
    }
    return true;
  }
  
  /**
   * this method is used to parse the response JSON object and generate host list from the given json object.
   * @param jsonResp
   * @return ArrayList of hosts.
   */
  private ArrayList<String> getListOfHostAndURL(Object jsonResp){
    // Reads host_components from a component response and returns "host|href" strings, e.g. host
    // "h1" with href "u1" becomes "h1|u1". Returns null when the array is absent or an entry
    // cannot be read, and an empty list when the array is empty; both callers treat null and empty
    // alike.
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "getListOfHostAndURL", "", "", "Method called to get list of host from json response = [ " + jsonResp + " ]");
    }
    JSONArray responseOfCompArray;
    JSONObject responseOfCompObj;
    JSONObject responseOfCompD;
    ArrayList<String> hostList = new ArrayList<String>();// to store host
    String host = "";
    String url = "";
    try{
      responseOfCompArray = (JSONArray) ((JSONObject) jsonResp).get("host_components");
      if (responseOfCompArray == null) {
        cmonLog.errorLog(className, "getListOfHostAndURL", "", "", "No host found in component host list, hence skip further processing.");
        return null;
      }
      for (ListIterator it = responseOfCompArray.listIterator(); it.hasNext();) {
        responseOfCompObj = (JSONObject) it.next();
        responseOfCompD = (JSONObject) responseOfCompObj.get("HostRoles");
        url = (String) responseOfCompObj.get("href");
        host = (String) responseOfCompD.get("host_name");
        hostList.add(host+"|"+url);
      }
    } catch (Exception ex){
      cmonLog.stackTraceLog(className, "getListOfHostAndURL", "", "", "Exception in parsing host info for response " + jsonResp, ex);
      return null;
    }
    return hostList;
  }

	/**
	 * Agent entry point: converts the monitor's cmdArgs string to an array and runs only when
	 * parsing succeeds; exceptions from either step are reported as ERR_E203 and the monitor is
	 * closed.
	 */
	@Override
	public void startMonitor() {
		try {
			if (parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs))) {
				runOnce();
			}
		} catch (Exception ex) {
			Utils.logErrorMsg(className, outToClient, "ERR_E203", "Caught exception in start monitor " + ex.toString(), executor, cmonLog);
			cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
			closeMonitor();
		}
	}

  /**
   * Standalone entry point that writes output to standard output through a DataOutputStream and
   * calls runOnce once options parse.
   */
  public static void main(String[] args) {
    cm_hadoop_service_stats Obj = new cm_hadoop_service_stats();
    Obj.isFromMain = true;
    Obj.outToClient = new DataOutputStream(System.out);
    if (Obj.parseOption(args)) {
      Obj.runOnce();
    }
  }
  
}
