/*
 * Polls an Ambari REST server on a fixed interval and writes Hadoop service statistics (HDFS, YARN
 * resource manager, HBase) as text lines to the client stream. Settings come from command-line
 * style arguments read by parseOption, either given to main or taken from a server's or executor's
 * parameters in startMonitor, after which runOnce loops until the test ends or failures pile up.
 * Each cycle, getAndSetData reloads the list of cluster base URLs on the first run and then
 * whenever the cluster interval has passed. It then fetches the chosen component resource for each
 * cluster and hands the JSON to a HadoopServiceDataReader that builds the rows printData sends.
 * Region server, data node and HBase master stats fan out one request per host through fixed
 * thread pools created on first use, and collect the answers through a CompletionService.
 */
package com.dorrerio.monitoring.hadoop.rest;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class cm_hadoop_service_stats extends cm_http_monitor_ex {

  /**
   * Set by -s and compared case-insensitively against six names; it picks both the URL component
   * path in getRequestURL and the parser used in getAndSetData.
   */
  private String statsType = "";
  private String argURLPath;
  /**
   * Holds the href of each cluster from the clusters response. It stays null until the first
   * successful getAmbariClusters and is replaced as a whole on each successful refresh, so a
   * failed refresh keeps the previous list.
   */
  private ArrayList<String> clusterBaseURLList = null;
  /**
   * Built once per runOnce call and reused for every cycle; initModel runs before each fetch and
   * printResult supplies the lines for printData.
   */
  private HadoopServiceDataReader hadoopServiceDataReaderOBJ = null;
  /**
   * Pool for per-node requests, created in genStatRegionOrDataNode with as many threads as the
   * first cluster's host list has entries; it is reused afterwards, so extra tasks from larger
   * clusters wait in the pool's queue.
   */
  private ExecutorService executer;
  /**
   * Pool for HBase master requests, sized and reused the same way as executer.
   */
  private ExecutorService executorHbaseCluster = null;
  boolean isHttpSENabled = false;
  /**
   * Default 15 * 60 * 1000 = 900000 ms; -W replaces it with minutes times 60000.
   */
  private long clusterURLProcessingInterval = 15*60*1000; //Time for cluster list URL processing, Default is 15 Mins, and Time is in ms. This coming from command line option
  /**
   * Stays true until a cluster list has been fetched once, so failures before then retry the
   * cluster list on every cycle.
   */
  private boolean isClusterURLNeedProcessed = true; //This is to process cluster list first time
  private MonParameters monParam = null;
  
  /**
   * Time of the last cluster list refresh attempt, in ms; set when runOnce starts and just before
   * each refresh.
   */
  long clusterURLProcessingstartTime = 0;
  
  /**
   * Obtained at the start of parseOption; -u, -p, -N, -T, -P and -e write the credentials and
   * proxy settings into it.
   */
  private GenericRestConfiguration genericRestConfig = null;
  
  /**
   * Constructor for the inbound case: the server supplies the monitor parameters here and the
   * output stream later in startMonitor.
   */
  public cm_hadoop_service_stats(Server server)
  {
    this.className = "cm_hadoop_service_stats";
    this.debugLogfileName = "cm_hadoop_service_stats_debug";
    this.errorLogfileName = "cm_hadoop_service_stats_error";
    
    this.server = server;
    
    monParam = server.monParameters;
  
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }
  
  /**
   * Constructor for the outbound case, where parameters come from the executor instead of a
   * server.
   */
  public cm_hadoop_service_stats(MonitorExecutor executor)
  {
    this.className = "cm_hadoop_service_stats";
    this.debugLogfileName = "cm_hadoop_service_stats_debug";
    this.errorLogfileName = "cm_hadoop_service_stats_error";

    this.executor = executor;
   
    monParam = executor.getMonParameters();
   
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }
  
  /**
   * Used by main; monParam stays null here, so printData never writes sample markers on this path.
   */
  public cm_hadoop_service_stats()
  {
    this.className = "cm_hadoop_service_stats";
    this.debugLogfileName = "cm_hadoop_service_stats_debug";
    this.errorLogfileName = "cm_hadoop_service_stats_error";
    
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }
  
  /**
   * This method is used to closed the thread pools executer (shutdonw the executor)
   */
  public void closeExecutor()
  {
    // Called on every exit path of runOnce and from printData before closeMonitor. shutdown stops
    // new submissions but lets queued requests finish; the isShutdown checks keep repeated calls
    // harmless.
    if(executer != null)
    {
      if(!executer.isShutdown()) executer.shutdown();
    }
    if(executorHbaseCluster != null)
    {
      if(!executorHbaseCluster.isShutdown()) executorHbaseCluster.shutdown();
    }
  }
  
  
  @Override
  public void usage(String errMsg) 
  {
    logEvent("Critical","Error: Usage - " + this.className +
               " -H/--isSecure <Secure connection>, -W/--clusterCallTime <Cluster call time>, -s/--statsName <Stats type> -u/--user <Username>, -p/--pwd <Password>,"
               + " -U/--url <HostPortURL>, -P/--proxyUrl <Proxy URL>, -N/--proxyUser <Proxy user> -T/--proxyPwd <Proxy password>, -r/--maxRetryCount <max retry count>," +
               " -D/--isDebug, -i/--interval <Interval> -e/--isEncryptPwd <enable password encryption> -X/--vecPrefix <vector prefix>");

    logEvent("Critical", "Error:"+errMsg);
    closeMonitor();
  }
  
  @Override
  public boolean parseOption(String[] args) 
  {
    genericRestConfig = getGenericRestConfiguration();
    
    // The *Set flags below record whether each option has been seen; each is handed to
    // getAndCheckOptArg for its option and the mandatory ones are checked after the loop.
    cmonLog.debugLogAlways(className, "parseOption", "","", "Method called.");
    try 
    {
      //Initializing booleans option  
      boolean urlSet = false;
      boolean intervalSet = false;
      boolean vectorPrefixSet = false;
      boolean clusterIntervalSet = false;

      boolean userNameSet = false;
      boolean pwdSet = false;
      boolean statsTypeSet = false;
      boolean maxRetryCountSet = false;
      boolean proxyPasswordSet = false;
      boolean proxyUserSet = false; //boolean option to check proxy user name is exist or not
      boolean proxyUrlSet = false; //boolean option to check given proxy URL is valid or not
      int encryptFlag = 0; //To Encrypt Password
      
      //Long option names mapped to their short options
      LongOpt[] longopts =
      {
        new LongOpt("isSecure", LongOpt.NO_ARGUMENT, null, 'H'),
        new LongOpt("clusterCallTime", LongOpt.REQUIRED_ARGUMENT, null, 'W'),
        new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's'),
        new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u'),
        new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p'),
        new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U'),
        new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'P'),
        new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N'),
        new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T'),
        new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r'),
        new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D'),
        new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i'),
        new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e'),
        new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X')
      };

      //Options list to be parsed from command line
      String options = "U:i:u:s:p:X:r:N:T:P:W:DeH";
      // In the short option string a letter followed by a colon takes an argument, while D, e and
      // H are plain flags; each long option maps to the same letter, so both forms reach the same
      // case.
      Getopt parsedOptions = new Getopt(className, args, options, longopts);
      // Turns off Getopt's own error printing; unknown options come back as '?' and are only
      // written to the debug log.
      parsedOptions.setOpterr(false);

      int opt;
      // iterate over options and set variable
      while ((opt = parsedOptions.getopt()) != -1) 
      {
        switch (opt) 
        {
          case 'H':
            cmonLog.debugLogAlways(className, "parseOption", "","", "HTTPS ENABLED");
            isHttpSENabled = true;
            break;
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on"); // This is for enabling debug in cmon
            cmonLog.debugLogAlways(className, "parseOption", "","", "Setting the debug on");
            break;
          case 's':
            statsType = getAndCheckOptArg(statsTypeSet, opt, parsedOptions);
            cmonLog.debugLogAlways(className, "parseOption", "", "","Setting stats type = " + statsType);
            statsTypeSet = true;
            break;
          case 'U':
            argURLPath = getAndCheckOptArg(urlSet, opt, parsedOptions);
            cmonLog.debugLogAlways(className, "parseOption", "", "","Given Ambari server base URL is [ " + argURLPath + " ]");
            urlSet = true;
            break;
          case 'P':
            String proxyURL = getAndCheckOptArg(proxyUrlSet, opt, parsedOptions);
            // Splits on ':' so that "proxyhost:3128" gives host "proxyhost" and port 3128. With no
            // colon, usage closes the monitor and the index access below throws, which the outer
            // catch turns into a false return.
            String proxyDetails[] = proxyURL.split(":"); //String Array for proxy IP and port
            if(proxyDetails.length < 2) //Proxy IP and port does not exist
            {
              usage("Invalid Proxy URL: " + proxyURL + ". Proxy Url should contain Proxy IP and Port as = IP:Port");
            }
            genericRestConfig.setProxyHost(proxyDetails[0]);
            try //Convert proxy port to integer
            {
              // A non-numeric port ends parsing at once with false, after usage has closed the
              // monitor.
              genericRestConfig.setProxyPort(Integer.parseInt(proxyDetails[1]));
            }
            catch(NumberFormatException ex)
            {
              usage("Invalid Poxy Port: " + proxyDetails[1] + ". Port should be numeric and value should be less then 65535.");
              return false;
            }
            cmonLog.debugLogAlways(className, "parseOption", "","", "Given Ambari server proxy URL is [ " + proxyURL + " ]");
            proxyUrlSet = true;
            break;
          case 'N':
            genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUserSet, opt, parsedOptions));
            cmonLog.debugLogAlways(className, "parseOption", "","", "Given Ambari server proxy user name [ " + genericRestConfig.getProxyUser() + " ]");
            proxyUserSet = true;
            break;
          case 'T':
            genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPasswordSet, opt, parsedOptions));
            cmonLog.debugLog(className, "parseOption", "", "", "Given Ambari server proxy Password [ ****** ]");
            proxyPasswordSet = true;
            break;
          case 'X':
            vectorPrefix = getAndCheckOptArg(vectorPrefixSet, opt, parsedOptions);
            cmonLog.debugLogAlways(className, "parseOption", "", "","Setting the vectorPrefix = " + vectorPrefix);
            // The word NOPREFIX, in any case, clears the prefix, so node vectors then begin with
            // the cluster name.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
            { 
              vectorPrefix = "";
            }
            vectorPrefixSet = true;
            break;
          case 'u':
            genericRestConfig.setUserName(getAndCheckOptArg(userNameSet, opt, parsedOptions));
            cmonLog.debugLogAlways(className, "parseOption", "", "","Setting userName for ambari server = " + genericRestConfig.getUserName());
            userNameSet = true;
            break;
          case 'p':
            genericRestConfig.setPassword(getAndCheckOptArg(pwdSet, opt, parsedOptions));
            cmonLog.debugLog(className, "parseOption", "", "", "Setting password for ambari server = ******");
            pwdSet = true;
            break;
          case 'r':
            String rtryCount = getAndCheckOptArg(maxRetryCountSet, opt, parsedOptions);
            cmonLog.debugLogAlways(className, "parseOption", "", "","setting the retry count = " + rtryCount);
            try
            {
              // A non-numeric value keeps whatever maxRetryConnection already held, and parsing
              // goes on.
              maxRetryConnection = Integer.parseInt(rtryCount);
            } 
            catch (NumberFormatException ex) 
            {
              cmonLog.debugLogAlways(className, "parseOption", "", "","Max Retry Count = " + rtryCount + " is not a number hence setting default value = " + maxRetryConnection);
            }
            maxRetryCountSet = true;
            break;
          case 'e':
            genericRestConfig.setEncryptedPassword(true);
            encryptFlag = 1; // This is to encrypt password
            break;
            
         case 'W':
           // -W is given in minutes; for example 5 becomes 5 * 60000 = 300000 ms. A non-numeric
           // value throws here and the outer catch fails the whole parse.
           clusterURLProcessingInterval = Integer.parseInt(getAndCheckOptArg(clusterIntervalSet, opt, parsedOptions));
           clusterURLProcessingInterval = 60000 * clusterURLProcessingInterval; //This option pass in minutes then make it in ms
           cmonLog.debugLogAlways(className, "parseOption", "", "","CLuster  URL Processing Interval is [ " + clusterURLProcessingInterval + " ]");
           clusterIntervalSet = true;
           break;
          case 'i':
            String interval = getAndCheckOptArg(intervalSet, opt, parsedOptions);
            intervalSet = true;

            // runOnce treats the stored value as milliseconds, since it subtracts elapsed ms from
            // it and sleeps for the rest.
            this.interval = this.cmonUtils.ValidateInterval(interval);
            cmonLog.debugLogAlways(className, "parseOption", "", "","Setting the interval = " + this.interval);
            break;
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "","Ignoring invalid option = " + (char) parsedOptions.getOptopt());
            break;
        }
      }
      
      
      //URL option is required
      if (!urlSet) 
      {
        // -U is the only source of the Ambari host, so without it nothing can be fetched.
        Utils.logErrorMsg(className, outToClient, "ERR_E148", "Mandatory option [-U/--url <server Host:Port URL>] is required.", executor, cmonLog);
        usage("Mandatory option [-U/--url <server Host:Port URL>] is required.");
        return false;
      }
      
      if(!statsTypeSet)
      {
        usage("Mandatory option [-s/--statsName <statsType>] is required and "
                + "stats type should be one of them <HDFSClusterStats, HDFSDataNodeStats, ResourceManagerStats, ResourceManagerQueueStats, HBaseClusterStats , HBaseRegionServerStats>.");
        return false;
      }
      // The match ignores case, so "hdfsclusterstats" is accepted; every later comparison on
      // statsType also ignores case, so any casing works the same way.
      if(! (statsType.equalsIgnoreCase("HDFSClusterStats") || statsType.equalsIgnoreCase("HDFSDataNodeStats") 
              || statsType.equalsIgnoreCase("ResourceManagerStats") || statsType.equalsIgnoreCase("ResourceManagerQueueStats") 
              || statsType.equalsIgnoreCase("HBaseClusterStats")|| statsType.equalsIgnoreCase("HBaseRegionServerStats")))
      {
        usage("Mandatory option [-s/--statsName <statsType>] should be one of them <HDFSClusterStats, HDFSDataNodeStats, ResourceManagerStats, "
                + "ResourceManagerQueueStats, HBaseClusterStats , HBaseRegionServerStats>.");
        return false;
      }
     
      
      
      // A proxy needs both a proxy user and a proxy password; if either is missing an error is
      // logged and usage closes the monitor.
      if(proxyUrlSet) //If proxy is SET then Proxy Username and Proxy Password are mandatory
      {
        if(!proxyUserSet || !proxyPasswordSet)
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E123", "Proxy Username [ -N/--proxyUser <proxyUserName>] and " +
                  "Proxy Password [ -T/--proxyPwd <proxyPassword> ] are required for proxy connection.", executor, cmonLog);
          usage("Proxy Username [ -N/--proxyUser <proxyUserName>] and Proxy Password [ -T/--proxyPwd <proxyPassword> ] are required for proxy connection.");
        }
      }
      
      return true;
    } 
    catch (Exception e) 
    {
      // Any runtime failure while parsing, such as a non-numeric -W, ends here and the parse
      // reports false.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parse Option = ", e);
      logEvent("Critical", "Error in Parsing arguments");
      return false;
    }
  }
  
  /**
   * this method generates the complete restFull API request URL
   * @param baseUrl - ambari server host url or IP
   * @param statsName- name of the stat for which data is required
   * @return generated complete URL
   */
  public String getRequestURL(String baseUrl, String statsName)
  {
    cmonLog.debugLog(className, "getRequestURL", "","", "method called to generate complete URL");
    String requestURL = "";
    
    if(statsName.equalsIgnoreCase("clusterName"))
    {
      if(!isHttpSENabled)
      {
        requestURL = "http://" + baseUrl + "/api/v1/clusters";
      }
      else
      {
        requestURL = "https://" + baseUrl + "/api/v1/clusters";
      }
    }
    else if(statsName.equalsIgnoreCase("HBaseClusterStats"))
    {
      requestURL = baseUrl + "/services/HBASE/components/HBASE_MASTER";
    }
    else if(statsName.equalsIgnoreCase("ResourceManagerStats") || statsType.equalsIgnoreCase("ResourceManagerQueueStats"))
    {
      // ResourceManagerStats and ResourceManagerQueueStats both read the RESOURCEMANAGER
      // component; they differ only in the parser chosen in getAndSetData.
      requestURL = baseUrl + "/services/YARN/components/RESOURCEMANAGER";
    }
    else if(statsName.equalsIgnoreCase("HDFSClusterStats"))
    {
      requestURL = baseUrl + "/services/HDFS/components/NAMENODE";
    }
    else if(statsName.equalsIgnoreCase("HBaseRegionServerStats"))
    {
      requestURL = baseUrl + "/services/HBASE/components/HBASE_REGIONSERVER";
    }
    else if(statsName.equalsIgnoreCase("HDFSDataNodeStats"))
    {
      requestURL = baseUrl + "/services/HDFS/components/DATANODE";
    }
    
    cmonLog.debugLog(className, "getRequestURL", "","", "Complete URL is = " + requestURL);
    // A name that matches no branch returns the empty string.
    return requestURL;
  }
  
  @Override
  public void runOnce() 
  {
    // Each pass of the loop checks for test end, resets the model, fetches, then prints or counts
    // a retry, checks the retry limit and sleeps for what remains of the interval.
    cmonLog.debugLog(className, "runOnce", "","", "method called");
    try 
    {
      hadoopServiceDataReaderOBJ = new HadoopServiceDataReader(cmonLog, statsType, vectorPrefix, strVectorSeparator, cmonUtils);
      // Set here so the elapsed-time test starts from the run's start; the first refresh happens
      // anyway because isClusterURLNeedProcessed is still true.
      clusterURLProcessingstartTime = System.currentTimeMillis();
      
      while(true)
      {
        if(isTestOver())
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          closeExecutor(); // closing executor pools  and monitor
          closeMonitor();
          return;
        }
        long startTime = System.currentTimeMillis();
        // Runs before every fetch so each cycle's output is built only from that cycle's
        // responses.
        hadoopServiceDataReaderOBJ.initModel();
        boolean res = getAndSetData();
        if(res)
        {
          // A success resets the counter, so only failures in a row count: with a limit of 3,
          // fail, fail, success, fail leaves currRetry at 1.
          currRetry = 0;
          printData();
        }
        else
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for setting data", executor, cmonLog);
          currRetry++;
          cmonLog.errorLog(className, "runOnce", "","", "Monitor is retrying to make connection to server with attempt " + currRetry);
        }

        // Checked after every cycle, success or not; with maxRetryConnection at 0 or below the
        // monitor closes after the first cycle, since 0 >= 0.
        if (currRetry >= maxRetryConnection) //Checking  if retry connection exceed the limit.
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
          cmonLog.errorLog(className, "runOnce", "","", "Method called for " + currRetry + " time. Maximum limit '"
                  + maxRetryConnection + "' reached for retrying a new connection. Closing the Monitor.");
          closeExecutor();
          closeMonitor();
          return;
        }

        // Example with a 60000 ms interval: a cycle taking 4500 ms sleeps 55500 ms, while one
        // taking 61000 ms gives -1000 and goes straight to the next cycle. A cycle measured at 0
        // ms sleeps the full interval.
        long timeTakenInProcess = (System.currentTimeMillis()) - startTime;
        long sleepInterval = this.interval;
        if (timeTakenInProcess > 0) 
        {
          sleepInterval = (this.interval) - timeTakenInProcess;
          if(sleepInterval < 1)
          {
            cmonLog.debugLogAlways(className, "runOnce", "","", "Time Taken in processing sample = " + timeTakenInProcess + "ms is more then or equal inteval, so monitor continue to next sample.");
            // Skips the sleep so the next sample starts right away.
            continue;
          }
        }
        cmonLog.debugLog(className, "runOnce", "","", "Time Taken in processing sample = " + timeTakenInProcess + "ms, sleep interval = " + sleepInterval);
        // An interrupt during the sleep throws and lands in the catch below, which shuts the pools
        // and closes the monitor.
        Thread.sleep(sleepInterval);
      }
    } 
    catch (Exception e) 
    {
      // Any exception leaves the loop for good: the pools are shut and the monitor closed, with no
      // retry.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "","", "exception ocuured:" , e);
      closeExecutor();
      closeMonitor();
    }
  }

  /**
   * Sends the collected result lines, wrapped in sample markers when more than one sample is requested
   */
  private void printData()
  {
    cmonLog.debugLog(className, "printData", "","", "Method started");
    ArrayList<String> resultList = hadoopServiceDataReaderOBJ.printResult();
    cmonLog.debugLog(className, "printData", "","", "resultant data to print data is = [ " + resultList + " ]");
    try 
    {
      // The SAMPLE_BEGIN and SAMPLE_END markers are written only when parameters exist and more
      // than one sample was asked for; the main path never writes them.
      if(monParam != null && monParam.getNumSamples() > 1)
      {
        String EndLine = "SAMPLE_BEGIN" + "\n";
        sendData(EndLine);
      }

      // A null result list sends no data lines, but any markers are still written around nothing.
      if(resultList != null)
      {
        for(String line : resultList)
        {
          sendData(line);
        }
      }
      
      if(monParam != null && monParam.getNumSamples() > 1)
      {
        String EndLine = "SAMPLE_END" + "\n";
        sendData(EndLine);
      }
    } 
    catch (Exception e) 
    {
      // A failure while sending is taken as the client having closed the connection, so the pools
      // are shut and the monitor closed.
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "","", "Connection closed by Netstorm -" , e );
      logEvent("Critical", "Connection closed by netstorm");
      closeExecutor();
      closeMonitor();
    }
  }
  
  /**
   * This method refreshes the cluster list when due and fills the stats from the JSON response of each cluster
   * @return true on success, false otherwise
   */
  private boolean getAndSetData() 
  {
    // For cluster-level stats the result is true once a cluster list exists, even if some clusters
    // gave no answer. For node stats it is true only if at least one cluster's
    // genStatRegionOrDataNode returned true. A failed refresh, a null list or an exception gives
    // false.
    cmonLog.debugLog(className, "getAndSetData", "","", "method called.");
    try 
    {      
      //if it is a first time processing or cluster URL processing time
      if(isClusterURLNeedProcessed || (System.currentTimeMillis() - clusterURLProcessingstartTime) >= clusterURLProcessingInterval)
      {
        cmonLog.debugLogAlways(className, "getAndSetData","", "", "Processing cluster URL at time : " + System.currentTimeMillis());
        // Stamped before the request, so after a failed later refresh the next attempt waits a
        // full interval and the old list is used meanwhile.
        clusterURLProcessingstartTime = System.currentTimeMillis();

        if(!getAmbariClusters())
        {
          cmonLog.errorLog(className, "getAndSetData","", "", "Cluster list does not given by URL [" + argURLPath +"].");
          return false;
        }
        // Cleared only after a success, so a failing first refresh is retried on every cycle.
        isClusterURLNeedProcessed = false;
      }

      if (clusterBaseURLList == null) 
      {
        cmonLog.debugLogAlways(className, "getAndSetData","", "", " cluster URL List is Empty hence checking again ");
        return false;
      }
      
      boolean nodeStats = statsType.equalsIgnoreCase("HBaseRegionServerStats") || statsType.equalsIgnoreCase("HDFSDataNodeStats");
      // Node stats hold when any cluster answered; a cluster that does not is skipped, as for the other stats.
      boolean nodeStatsRes = !nodeStats;
      //Generating URL for complete cluster list one by one
      for (String clusterBaseUrl : clusterBaseURLList) 
      {
        // The cluster name is the last path segment of the href; for example
        // ".../api/v1/clusters/prod" gives "prod".
        String clusterName = clusterBaseUrl.substring(clusterBaseUrl.lastIndexOf("/") + 1, clusterBaseUrl.length()).trim();
        cmonLog.debugLog(className, "getAndSetData", "", "", "Cluster name for base url is = " + clusterName);
        
        if(nodeStats)
        {
          // Node stats do their own request, fan-out and parsing per cluster; the |= means one
          // answering cluster is enough for the cycle to count as a success.
          nodeStatsRes |= genStatRegionOrDataNode(clusterBaseUrl, clusterName);
          continue;
        }
        
        String requestURL = getRequestURL(clusterBaseUrl, statsType);
        
        JSONObject compResObj = null;
        try
        {
          // call() runs synchronously on this thread; an exception is logged and then treated just
          // like a missing response.
          compResObj = new AmbariTask(requestURL, null, cmonLog, this).call();
        } 
        catch (Exception e) 
        {
          cmonLog.stackTraceLog(className, "", "", "", "Exception in fulling amabri task request for service URL : " + requestURL + " : ", e);
        }
        
        // A silent cluster is skipped and does not fail the cycle for cluster-level stats.
        if(compResObj == null)          //Cluster does not respond
        {
          cmonLog.errorLog(className, "getAndSetData", "", "", "Cluster = " + clusterName + " is not responding for URL  = " + requestURL +"");
          continue;
        }
        cmonLog.debugLog(clusterName, "getAndSetData", "", "", "URL Response [ " + requestURL + " ]: " + compResObj);

        // Each branch parses the component JSON under the cluster's name; the HBase branch first
        // queries each master host.
        if(statsType.equalsIgnoreCase("HDFSClusterStats"))
        {
          hadoopServiceDataReaderOBJ.parseAndSetHdfsClusterStats(compResObj, clusterName);
        }
        else if(statsType.equalsIgnoreCase("ResourceManagerStats"))
        {
          hadoopServiceDataReaderOBJ.parseAndSetResourceMngrStats(compResObj, clusterName);
        }
        else if(statsType.equalsIgnoreCase("ResourceManagerQueueStats"))
        {
          hadoopServiceDataReaderOBJ.parseAndSetResourceMngrQueueStats(compResObj, clusterName);
        }
        else if(statsType.equalsIgnoreCase("HbaseClusterStats"))
        {
          setHbaseClusterStats(compResObj, clusterName);
        }
      }
      
      return nodeStatsRes;
    } 
    catch (Exception ex) 
    {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception in parsing json data", ex);
      return false;
    }
  }
    
  private void setHbaseClusterStats(JSONObject hbaseMasterObj, String clusterName)
  {
    cmonLog.debugLog(className, "setHbaseClusterStats","", "","Method called.");
    try
    {
      ArrayList<String> list = getListOfHostAndURL(hbaseMasterObj);
      // A null or empty host list skips this cluster, so no pool of size zero is ever requested.
      if(list == null || list.size() == 0)
      {
        cmonLog.errorLog(className, "setHbaseClusterStats","", "", "No host List Found");
        return;
      }
      
      if(executorHbaseCluster == null)
      {
        cmonLog.debugLog(className, "setHbaseClusterStats", "", "","Initiating executorService for Hbase cluster with thread count :" + list.size());
        executorHbaseCluster = Executors.newFixedThreadPool(list.size());
      }

      // A new CompletionService per call wraps the shared pool; take hands back futures in the
      // order they finish, not the order they were sent.
      CompletionService<JSONObject> pool = new ExecutorCompletionService<JSONObject>(executorHbaseCluster);
      int threadCount = 0;
      for(String host : list)
      {
        // split takes a regex, so the pipe is escaped; index 1 is the href from the "host|href"
        // entries built by getListOfHostAndURL.
        String[] hostURLArry = host.split("\\|");
        pool.submit(new AmbariTask(hostURLArry[1], null, cmonLog, this));
        threadCount++;
      } 

      cmonLog.debugLog(className, "", "", "","Total number of hbase cluster request sent :" + threadCount);
      //Getting response from Hbase Cluster Nodes
      for(int i=0; i<threadCount; i++)
      {
        Future<JSONObject> tempRes = null;
        JSONObject compRes= null;
        try
        {
          // take runs exactly threadCount times, once per submitted task, so every request is
          // drained even when some fail; a failed one leaves compRes null and is skipped.
          tempRes = pool.take();
          compRes = tempRes.get();
        } 
        catch (Exception e) 
        {
          cmonLog.stackTraceLog(className, "setHbaseClusterStats", "", "", "Exception in getting thread pool response :", e);
        }
        
        if(compRes != null)
        {
          cmonLog.debugLog(className, "setHbaseClusterStats", "", "", "Response not found for URL = " + compRes.get("URL_Host"));
          // If metrics, hbase or master is missing, the resulting NullPointerException reaches the
          // outer catch and the remaining responses for this cluster are not read.
          JSONObject metrics = (JSONObject)compRes.get("metrics");
          JSONObject hbase = (JSONObject) metrics.get("hbase");
          JSONObject master = (JSONObject) hbase.get("master");
          // The flag is compared as text, so any value other than "false", in any case, counts as
          // the active master.
          if(!master.get("IsActiveMaster").toString().equalsIgnoreCase("false"))
          {
            hadoopServiceDataReaderOBJ.parseAndSetHbaseClusterStats(master, clusterName);
          }
        }
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "setHbaseClusterStats", "", "", "Caught exception in gettting Hbase master node response = ", e);
    }
  }
  
  /**
   * this method get the list of cluster names from ambari server using restfull API and generate its complete base URL
   */
  private boolean getAmbariClusters()
  {
    // Fetches the clusters endpoint and collects the href of each entry under "items". It returns
    // false on no response, a missing items array or any exception, and on success replaces
    // clusterBaseURLList.
    cmonLog.debugLog(className, "getAmbariClusters","", "","Method called");
    try 
    {
      String requestURL = getRequestURL(argURLPath, "clusterName");
      
      JSONObject clusterNameStat = null;
      long startTime = System.currentTimeMillis();
      clusterNameStat = new AmbariTask(requestURL, null, cmonLog, "Cluster", this).call();
      cmonLog.debugLog(className, "getAmbariClusters","", "","CLuster URL = "+ requestURL +  "  processing time :" + (System.currentTimeMillis() - startTime));

      if(clusterNameStat == null)
      {
        cmonLog.errorLog(className, "getAmbariClusters","", "","JSON Response is not found for URL = " + requestURL);
        return false;
      }
      
      ArrayList<String> baseURLList = new ArrayList<String>();
      // Ambari lists clusters under "items"; each entry's href is the base URL used for the later
      // component requests.
      JSONArray clusterObjects = (JSONArray) clusterNameStat.get("items");
      if(clusterObjects == null)
      {
        cmonLog.errorLog(className, "getAmbariClusters","", "","Cluster object array is not available in response for URL." + requestURL);
        return false;        
      }

      ListIterator clustersIt = clusterObjects.listIterator();
      while(clustersIt.hasNext())
      {
        JSONObject cluster = (JSONObject) clustersIt.next();
        String baseURL = (String) cluster.get("href");
        baseURLList.add(baseURL);
      }
      // The list is assigned only after every entry is read, so a cast or parse error midway
      // leaves the previous list in place.
      clusterBaseURLList = baseURLList;
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "getAmbariClusters", "", "", "Exception in generating cluster list  = ", e);
      return false;
    }
    return true;
  }
  
  /**
   *  This method get the data for HBase region server and HDFS data node stats 
   * @return boolean to find the success status - true is success and false is failed
   */
  private boolean genStatRegionOrDataNode(String clusterBaseUrl, String clusterName)
  {
    // Fetches the component for one cluster, sends one request per host to the shared pool,
    // gathers the non-null answers, and then parses each one under a vector made of prefix,
    // cluster and host. It returns false when the component gives no response or no host list, or
    // on any exception.
    JSONObject hostComponentNameStats = null;
    try 
    {
      cmonLog.debugLog(className, "genStatRegionOrDataNode","", "","method called. Cluster URL = " + clusterBaseUrl + ", Cluster = " + clusterName);
      String requestURL = getRequestURL(clusterBaseUrl, statsType);
      JSONObject hostComponentStats = null;
      try
      {
        hostComponentStats = new AmbariTask(requestURL, null, cmonLog, this).call();
      } 
      catch (Exception e) 
      {
        cmonLog.stackTraceLog(className, "genStatRegionOrDataNode", "", "", "Exception in getting call response for Ambari Task :- ", e);
      }

      if(hostComponentStats == null)
      {
        cmonLog.errorLog(className, "genStatRegionOrDataNode","", "","JSON Response in not found for the URL = " + requestURL);
        return false;               //No response of Hbase region server node
      }
      
      ArrayList<String> list = getListOfHostAndURL(hostComponentStats);
      if(list == null) 
      {
        cmonLog.errorLog(className, "genStatRegionOrDataNode", "", "", "Could not get host list for base URL = " + requestURL + 
                             "in the cluster = " + clusterName + "hence skipping this cluster response.");
        // A null list means host_components was missing or unreadable; an empty list is not caught
        // here.
        return false;          //Here return false for null host URL list. 
      }

      // Starting at -1 means that after n submissions threadCount is n-1, so the countdown loop
      // from threadCount to 0 runs n times: 3 hosts give 2, 1, 0, which is three takes.
      int threadCount = -1;
      if(executer == null)
      {
        cmonLog.debugLogAlways(className, "genStatRegionOrDataNode","", "", "Creating thread pool with thread." + list.size());
        // A pool of size zero throws IllegalArgumentException, so an empty host list on first use
        // ends in the outer catch and returns false.
        executer = Executors.newFixedThreadPool(list.size());   //Creating threads, size is total host list
      }
      CompletionService<JSONObject> pool = new ExecutorCompletionService<JSONObject>(executer);

      ArrayList<Future<JSONObject>> futureList = new ArrayList<Future<JSONObject>>();
      
      for(String host : list)
      {
        String[] hostURLArry = host.split("\\|");
        // Unlike the cluster-level calls, the "host|href" entry is passed along; the parsing loop
        // later splits each response's URL_Host on the pipe.
        pool.submit(new AmbariTask(hostURLArry[1], host, cmonLog, this));   
        threadCount++;
      }

      ArrayList<JSONObject> compResObjectList = new ArrayList<JSONObject>();
      JSONObject compResObj = null;

      // Iterating thread pool using take method and getting component response from all threads
      for(int i=threadCount; i>=0; i--)
      {
        Future<JSONObject> tempRes = null;
        try 
        {
          tempRes = pool.take();
          compResObj = tempRes.get();
          // Null answers and exceptions from get are both logged and skipped, so a single failed
          // host removes only that host's row.
          if(compResObj == null)          //Hbase region server node does not response
          {
            cmonLog.errorLog(className, "genStatRegionOrDataNode","", "","Response for component is not found, hence not going to set data.");
            continue;
          }
          compResObjectList.add(compResObj);
        }
        catch (Exception e) 
        {
          cmonLog.stackTraceLog(className, "genStatRegionOrDataNode","", "", "Exception in getting response from thread pool: ", e);
        }
      }
      
      // Parsing happens only after every response has been collected, on this thread, so the
      // reader is never written to from pool threads.
      for(int i=0; i<compResObjectList.size(); i++)
      {
        compResObj = compResObjectList.get(i);
        String myUrl = compResObj.get("URL_Host").toString();
        // The part of URL_Host before the first pipe becomes the last segment of the vector.
        String clusterNvector = myUrl.split("\\|")[0];
        String vector = "";
          // With prefix "HDP", a separator of ">", cluster "prod" and host "dn1", the vector is
          // "HDP>prod>dn1"; with no prefix it is "prod>dn1".
          if (vectorPrefix != null && !vectorPrefix.equals(""))
          {
            vector = vectorPrefix + strVectorSeparator + clusterName + strVectorSeparator + clusterNvector;
          }
          else
          {
            vector = clusterName + strVectorSeparator + clusterNvector;
          }

        if(statsType.equalsIgnoreCase("HBaseRegionServerStats"))
        {
          // Region server parsing also receives the full URL_Host value; data node parsing gets
          // only the vector.
          hadoopServiceDataReaderOBJ.parseAndSetHbaseRegionServerStats(compResObj, vector, myUrl);
        }
        else if(statsType.equalsIgnoreCase("HDFSDataNodeStats"))
        {
          hadoopServiceDataReaderOBJ.parseAndSetHdfsDataNodeStats(compResObj, vector);
        }
      }
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "genStatRegionOrDataNode","", "", "caught exception in capture vector for region or data node", e);
      return false;
    }
    finally
    {
      hostComponentNameStats = null;
    }
    return true;
  }
  
  /**
   * this method generated the host list from AMBARI URL restfull API.
   * @param urlStatsArg- JSON object containing stats data for complete cluster
   * @return - generated host name list
   */
  private ArrayList<String> getListOfHostAndURL(Object urlStatsArg)
  {
    // Turns a component response into entries of the form "hostname|href", one for each element of
    // host_components. An empty array gives an empty list; a missing array gives null, and so does
    // any exception, such as an element without HostRoles.
    cmonLog.debugLog(className, "getListOfHostAndURL", "","", "Method called to get list of host from json response = [ " + urlStatsArg + " ]");
    try 
    {
      ArrayList<String> hostList = new ArrayList<String>();
      JSONArray components = (JSONArray) ((JSONObject) urlStatsArg).get("host_components");
      if(components == null)
      {
        cmonLog.errorLog(className, "getListOfHostAndURL", "", "", "No host found in component host list, hence skip further processing.");
        return null;
      }
      ListIterator it = components.listIterator();
      while(it.hasNext())
      {
        JSONObject compHost = (JSONObject) it.next();
        JSONObject HostRoles = (JSONObject) compHost.get("HostRoles");
        String urlToGetMetrics = (String) compHost.get("href");
        String host = (String) HostRoles.get("host_name");
        // The pipe joins the two parts so callers can split them again with split("\\|").
        hostList.add(host + "|" + urlToGetMetrics);
      }
    return hostList;
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "getListOfHostAndURL", "","", "Exception in parsing host info for response " + urlStatsArg , e);
      return null;
    }
  }
  
  /**
  * Reads the command arguments from the server or executor, parses them and starts the monitor
  */
  @Override
  public void startMonitor() 
  {
    // Reads the command-line style argument string from whichever of server or executor was given,
    // splits it into an array and parses it. The server path also takes its output stream here.
    try
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      isFromMain = false;

      String[] args = null;
    
      if (server != null)
      {
        cmonLog.debugLogAlways(className, "startMonitor", "","", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        String str = server.monParameters.cmdArgs;
        args = cmonUtils.convertStringTOStringArray(str);
      }
      else
      {
        cmonLog.debugLogAlways(className, "startMonitor", "","", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        String str = executor.getMonParameters().cmdArgs;
        args = cmonUtils.convertStringTOStringArray(str);
      }

      // When parsing fails, runOnce is never started and the monitor is closed.
      if (parseOption(args))
        runOnce();
      else
        closeMonitor();
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  
  /**
   * This is a main function for running the program
   * @param args
   */
  public static void main(String[] args) 
  {
    // Standalone run: output goes to standard output, and a failed parse simply returns without
    // running.
    cm_hadoop_service_stats obj = new cm_hadoop_service_stats();
    obj.isFromMain = true;
    obj.outToClient = new DataOutputStream(System.out);
    if (obj.parseOption(args)) 
      obj.runOnce();
  }
}
