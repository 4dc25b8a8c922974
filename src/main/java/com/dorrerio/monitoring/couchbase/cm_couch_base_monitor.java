/*
 * Runs a Couchbase statistics monitor that reads command-line style options, loads a JSON list of
 * metric names, and then repeatedly pulls data through a CouchBaseDataReader and streams the
 * resulting vectors to the client output. A run is either embedded (startMonitor, with arguments
 * taken from a Server or a MonitorExecutor) or standalone (main, writing to standard output). The
 * required order is parseOption, then runOnce: parseOption fills configurationOBJ and
 * genericRestConfig, loadMetricConfigFile reads the stats type from configurationOBJ, and the
 * reader is built and initialized from both objects. The sampling loop keeps a retry counter,
 * sends delete messages for known vectors when a sample comes back empty, and paces itself so that
 * each sample cycle takes about one interval.
 */
package com.dorrerio.monitoring.couchbase;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import monitor.common.CmonConfig;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class cm_couch_base_monitor extends cm_http_monitor_ex
{
  /**
   * Created fresh in each parseOption call and read later by loadMetricConfigFile, the reader
   * factory and the error logging in runOnce, so parseOption must run before either of them.
   */
  CouchBaseConfiguration configurationOBJ = null;
  /**
   * Plain file name only; loadMetricConfigFile looks for it first under the work path's sys
   * directory and then under its bin directory.
   */
  private static final String METRIC_FILE_NAME = "couchbase_monitor.config"; 
  /**
   * Top-level JSON keys in the metric file; exactly one of the three sections is used, chosen by
   * the -S stats type.
   */
  private static final String METRIC_KEY_OBJ_CLUSTER = "Cluster";
  private static final String METRIC_KEY_OBJ_NODE = "Node";
  private static final String METRIC_KEY_OBJ_BUCKET = "Bucket";
  
  /**
   * Stays null with the no-argument constructor, so a standalone run depends on isFromMain to keep
   * runOnce's loop going and skips the sample begin and end markers.
   */
  private MonParameters monParam = null;
  /**
   * Obtained in parseOption and filled with credentials and proxy settings; several of these
   * values are copied into configurationOBJ, and the object is passed to the data reader.
   */
  private GenericRestConfiguration genericRestConfig = null;
  
  /**
   * Built in runOnce from the factory; its vecSeqMap holds the vectors seen so far, which are used
   * to build delete messages when a sample is empty.
   */
  CouchBaseDataReader dataReader = null;

  /**
   * Standalone constructor: passing null to configureLogsAndParam means no monitor parameters are
   * applied, and monParam stays null.
   */
  public cm_couch_base_monitor()
  {
    className = "cm_couch_base_monitor";
    debugLogfileName = "cm_couch_base_monitor_debug";
    errorLogfileName = "cm_couch_base_monitor_error";
    
    // to config log and load config file
    configureLogsAndParam(null);
    setLogger(cmonLog); 
  }

  /**
   * Inbound constructor: the server's monParameters both configure logging and serve as monParam,
   * whose interrupt flag ends runOnce's loop; startMonitor later takes the output stream and
   * arguments from this server.
   */
  public cm_couch_base_monitor(Server server)
  {
    className = "cm_couch_base_monitor";
    debugLogfileName = "cm_couch_base_monitor_debug";
    errorLogfileName = "cm_couch_base_monitor_error";

    this.server = server;
    
    // to config log and load config file
    configureLogsAndParam(server.monParameters);
    this.monParam = server.monParameters;
    setLogger(cmonLog);
  }
  
  /**
   * Outbound constructor: the executor supplies both the parameters and the command arguments that
   * startMonitor reads when no server is set.
   */
  public cm_couch_base_monitor(MonitorExecutor executor) 
  {
    className = "cm_couch_base_monitor";
    debugLogfileName = "cm_couch_base_monitor_debug";
    errorLogfileName = "cm_couch_base_monitor_error";
    
    this.executor = executor;
    
    // to config log and load config file
    configureLogsAndParam(executor.getMonParameters());
    this.monParam = executor.getMonParameters();
    setLogger(cmonLog);
  }

  /**
   * Description: Parse the monitor arguments parameters and store it
   * Parameter : Array of monitor arguments --HostName --PortNumber --interval --vecPrefix
   * Return : Return true after successfully parsing parameters and false if any of error occurred
   */
  @Override
  public boolean parseOption(String[] args)
  {
    boolean hostflag = false, portNumberflag = false, vecPrefixFlag = false;
    // proxy
    boolean proxyUrlFlag = false, userFlag = false, pwdFlag = false, proxyUserFlag = false, proxyPWdFlag = false;
    boolean intervalFlag = false, statsNameFlag = false;
    int option = 0;
    String optArg = null;
    
    boolean maxRetryCountFlag = false;
    
    // Fetched before the try block so that settings added by options such as -u, -p and -U go into
    // the same object that runOnce later passes to the data reader.
    genericRestConfig = getGenericRestConfiguration();
    cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    try 
    {
      // A new configuration on each call, so values from an earlier parse are not carried over;
      // the vector separator is copied in first, before any option is read.
      configurationOBJ = new CouchBaseConfiguration();
      configurationOBJ.setMonVectorSeparator(strVectorSeparator);
      
      // The 13 long names map to the same single-letter codes as the short option string, so
      // --host and -H, for example, reach the same case below.
      final LongOpt[] longopts = new LongOpt[13];
      longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'H');
      longopts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'P');

      longopts[2] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[3] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longopts[4] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      
      longopts[5] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[6] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      
      longopts[7] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');      // -D
      longopts[8] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[9] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[10] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longopts[11] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e'); 
      longopts[12] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r'); 
      
      /*
       -H = Host
       -P = Port
       -u = User
       -p = Password
       -S = StatsType
       -D = Debug Flag
       -X = vectorprefix
       -i = Interval
      */
        
      Getopt options = new Getopt(className, args, "H:P:U:u:p:N:T:i:X:S:r:De", longopts);
      options.setOpterr(false); // We'll do our own error handling

      // Getopt returns one option code per call and -1 at the end; each per-option flag records
      // whether that option has already been given and is passed to getAndCheckOptArg together
      // with the code.
      while ((option = options.getopt()) != -1) 
      {
        optArg = null;
        switch (option) 
        {
          case 'H': // host name id provided
            optArg = getAndCheckOptArg(hostflag, option, options);
            configurationOBJ.setCouchhBaseHostName(optArg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Host = " + configurationOBJ.getCouchhBaseHostName());
            hostflag = true;
            break;
            
          case 'U':
            optArg = getAndCheckOptArg(proxyUrlFlag, option, options);

            // Splits on every colon; for "proxyhost:3128" the host becomes "proxyhost" and the
            // port 3128, while a value with no colon gives a single part and goes to usage.
            String[] proxyUrl = optArg.split(":");
            if(proxyUrl.length < 2)
            {
              usage("Invalid Proxy URL: " + optArg + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
            }
            
            // Each proxy value is written to genericRestConfig first and then read back into
            // configurationOBJ, so both objects hold the same host and port.
            genericRestConfig.setProxyHost(proxyUrl[0]);
            configurationOBJ.setProxyHostName(genericRestConfig.getProxyHost());
            try
            {
              genericRestConfig.setProxyPort(Integer.parseInt(proxyUrl[1]));
              configurationOBJ.setProxyPort(genericRestConfig.getProxyPort());
            }
            catch(NumberFormatException e)
            {
              usage("Invalid Poxy Port: " + proxyUrl[1] + "\r\nPort should be numeric and value should be less then 65535.");
            }
            proxyUrlFlag = true;
            break;   
            
          case 'P':
            optArg = getAndCheckOptArg(portNumberflag, option, options);
            try
            {
              // Parsed as a long; text that is not a number goes to usage. No range check is done
              // here, despite the 65535 wording in the message.
              configurationOBJ.setCouchBasePortNumber(Long.parseLong(optArg));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Port = " + configurationOBJ.getCouchBasePortNumber());
            }
            catch(NumberFormatException e)
            {
              usage("Port should be numeric and value should be less then 65535.");
            }
            portNumberflag = true;
            break;
            
          case 'u':
            optArg = getAndCheckOptArg(userFlag, option, options);
            genericRestConfig.setUserName(optArg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting user = " + genericRestConfig.getUserName());
            configurationOBJ.setCouchBaseUserName(genericRestConfig.getUserName());
            userFlag = true;            
            break;
            
          case 'p':            
            optArg = getAndCheckOptArg(pwdFlag, option, options);
            genericRestConfig.setPassword(optArg);
            configurationOBJ.setCouchBasePasswd(genericRestConfig.getPassword());
            pwdFlag = true;
            break;
            
          case 'N':            
            optArg = getAndCheckOptArg(proxyUserFlag, option, options);
            genericRestConfig.setProxyUser(optArg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy user = " + genericRestConfig.getProxyUser());
            configurationOBJ.setCouchBaseProxyUserName(genericRestConfig.getProxyUser());
            proxyUserFlag = true;
            break;
            
          case 'T':            
            optArg = getAndCheckOptArg(proxyPWdFlag, option, options);
            genericRestConfig.setProxyPassword(optArg);
            configurationOBJ.setCouchBaseProxyPassword(genericRestConfig.getProxyPassword());
            proxyPWdFlag = true;
            break;
            
          case 'X':
            optArg = getAndCheckOptArg(vecPrefixFlag, option, options);
            vectorPrefix = optArg;
            // The NOPREFIX marker, in any letter case, means an empty prefix; any other value is
            // stored as given.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
            vectorPrefix = "";
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting VectorPrefix = " + vectorPrefix);
            configurationOBJ.setMonVecPrefix(vectorPrefix);
            vecPrefixFlag = true;
            break;
            
          case 'e':
            // Takes no argument and only marks the password in genericRestConfig as encrypted, so
            // it has the same effect whether it appears before or after -p.
            genericRestConfig.setEncryptedPassword(true);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Encrypted password set.");
            break;
            
          case 'i':
            optArg = getAndCheckOptArg(intervalFlag, option, options);
            // The returned value is stored both in the shared interval field and in
            // configurationOBJ; runOnce later treats the interval as milliseconds when it computes
            // the sleep time.
            interval = cmonUtils.ValidateInterval(optArg);            
            configurationOBJ.setInterval(interval);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting interval = " + interval);
            intervalFlag = true;
            break;
            
          case 'S':
            optArg = getAndCheckOptArg(statsNameFlag, option, options);
            configurationOBJ.setStatsType(optArg);            
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Given Stats type = " + configurationOBJ.getStatsType());
            statsNameFlag = true;
            break;
            
          case 'r':
            optArg =  getAndCheckOptArg(maxRetryCountFlag, option, options);
            // A value that is not a number makes Integer.parseInt throw; that exception is not
            // caught here, so the outer catch logs ERR_E270 and parseOption returns false.
            configurationOBJ.setMaxRetryCount(Integer.parseInt(optArg));
            maxRetryConnection = configurationOBJ.getMaxRetryCount();
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Max Retry Connection : " + maxRetryConnection);
            maxRetryCountFlag = true;
            break;
            
          case 'D':
            // Turns on debug logging through the shared configuration instead of configurationOBJ.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;
            
          // Because Getopt's own error printing is off, unknown options arrive as '?' and are only
          // logged; control falls through to default and parsing continues.
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) options.getOptopt());

          default:
            break;
        }
      }

      cmonLog.debugLogAlways(className, "parseOption", "", "", "Given monitor parameters are as = " + configurationOBJ.toString());
      
      // Host and port are the only options required for every stats type; the error is both
      // reported to the client and sent through usage.
      if(!hostflag || !portNumberflag)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E148", "Monitor parameters -H/--host <CouchBaseHostName> and "
                    + "-P/--port <CouchBasePortNumber> are mandatory.", executor, cmonLog);
        
        usage("Monitor parameters -H/--host <CouchBaseHostName> and "
                        + "-P/--port <CouchBasePortNumber> are mandatory.");
      }
      
      // The missing-flag test comes first, so getStatsType is compared only after -S has set it;
      // for example "Node" passes because the comparison ignores case.
      if(!statsNameFlag || (!configurationOBJ.getStatsType().equalsIgnoreCase("cluster") 
              && !configurationOBJ.getStatsType().equalsIgnoreCase("node") && !configurationOBJ.getStatsType().equalsIgnoreCase("bucket")))
      {
        usage("Monitor parameters -S/--statsName <statstype> should be one of them <cluster,node,bucket>.");
      }
      
      // User and password for the proxy are checked only when a proxy URL was given; without -U,
      // -N and -T are accepted and nothing else checks them.
      if(proxyUrlFlag)
      {
        if(!proxyUserFlag || !proxyPWdFlag)
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E123", "Monitor parameter proxy url -U/--proxyUrl <proxyUrl> should required -N/--proxyUser <proxyUserName> and "
                        + "-T/--proxyPwd <proxyPassword>.", executor, cmonLog);
          
          usage("Monitor parameter proxy url -U/--proxyUrl <proxyUrl> should required -N/--proxyUser <proxyUserName> and "
                        + "-T/--proxyPwd <proxyPassword>.");
        }      
      }
      
      // True only means the loop finished and the checks ran; whether execution continues after a
      // failed check depends on what usage and closeMonitor do.
      return true;
      
    } catch (Exception e) {
      // Any unexpected exception while parsing is reported to the client with the exception
      // message, and false tells the caller not to start sampling.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor parameter arguments = ", e);
      return false;
    }
  }

  /**
   * Description: Start Monitor
   */
  @Override
  public void startMonitor()
  {
    try
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      String args = null;

      // Cleared so that runOnce's loop depends only on monParam's interrupt state when the monitor
      // runs inside an agent.
      isFromMain = false;
      
      // A server means an inbound run, and its output stream replaces outToClient; otherwise the
      // executor is used and outToClient is left as it is.
      if (server != null) 
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        args = server.monParameters.cmdArgs;
      } 
      else 
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        args = executor.getMonParameters().cmdArgs;
      }

      // The single argument string is converted to an array so that the same parseOption serves
      // both embedded and standalone runs; a failed parse closes the monitor without sampling.
      if (parseOption(cmonUtils.convertStringTOStringArray(args)))
        runOnce();
      else
        closeMonitor((byte)0);
    }catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor",e);
    }
  }

  
  /**
   * Description: Exit monitor after printing usage message
   * Parameter : Usage message
   */
  @Override
  public void usage(String errmsg)
  {
    // Every invalid-argument path ends here: the message is logged as a Critical event and the
    // monitor is closed with code 0.
    logEvent("Critical", "Error Usage  : " + errmsg);
    closeMonitor((byte)0);
  }

  /**
   * Description: Fetch data of Ram, HDD from URL
   */
  @Override
  public void runOnce()
  {
    cmonLog.debugLog(className, "runOnce", "", "", "method called");
    
    try
    {
      LinkedHashSet<String> metricNameSet = null;
      // A null set means the file was missing, unreadable or had no usable section for the stats
      // type; the monitor is closed before any reader is created.
      if((metricNameSet = loadMetricConfigFile()) == null)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E110", "Error in loading metrics from metric configuration files, hence closing the monitor", 
                executor, cmonLog);
        
        cmonLog.errorLog(className, "runOnce", "", "", "Error in loading metrics from metric configuration files, hence closing the monitor." );
        closeMonitor((byte)0);
      }
      
      //Creating instance of CouchbaseDataReader
      dataReader = new CouchBaseDataReaderFactory().getDataReader(configurationOBJ);
      
      // initlize dataReader with required parameter 
      dataReader.initialize(cmonConfig, cmonLog, cmonUtils, configurationOBJ,metricNameSet, this, genericRestConfig);
          
      // Counts consecutive empty samples; it is reset to zero after each sample that returns data,
      // so only an unbroken run of failures reaches maxRetryConnection.
      int currentRetry = 0;
      
      // Embedded runs loop until their parameters report an interrupt; standalone runs, with
      // monParam null, loop only because isFromMain is true.
      while ((monParam != null && !monParam.isInterrupted()) || isFromMain)
      {
        // Checked at the top of each cycle, before any data is fetched; the reader's thread
        // executor is shut down before the monitor is closed.
        if (isTestOver())
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          //call this method to close the thread
          dataReader.shutDownThreadExecutor();
          closeMonitor((byte)0);
        }
        
        long startTime = System.currentTimeMillis();
        
        // One fetch per cycle; a null or empty map is treated as a failed sample, and the vectors
        // to send are generated only from a non-empty result.
        LinkedHashMap<String, Model> vecDataModelMap = dataReader.parseAndSetData();
        ArrayList<String> vectorsToSend = null;
        // The begin and end markers wrap the whole sample, including any delete message, and are
        // sent only when more than one sample is configured.
        if(monParam != null && monParam.getNumSamples() > 1)
            sendData("SAMPLE_BEGIN" + "\n");
        
        // On an empty sample vectorsToSend stays null, and sendData below still receives it.
        if (vecDataModelMap == null || vecDataModelMap.size() == 0)
        {
          currentRetry++;
          
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying beacuse vecDataModelMap is null/empty", executor, cmonLog);
          
          cmonLog.errorLog(className, "runOnce", "", "", "Error in getting response from URL - " + configurationOBJ.getErrorResponseURL()
                  + ", Hence monitor is retrying to capture data with Retry count " + currentRetry);
          
          // Only vectors that were already known can be deleted; on a failure before any good
          // sample, vecSeqMap is empty and no delete message is sent.
          if(dataReader.vecSeqMap.size() > 0)
          {
              HashSet<String> deleteVectors = new HashSet<String>();
              ArrayList deleteVec = getDeleteVectorsFromSample(dataReader.vecSeqMap, deleteVectors, 0);
              if (deleteVec != null)
              {
                cmonLog.debugLogAlways(className, "runOnce", "", "", "Sending Delete Vector Message = " + deleteVec);
                sendData(deleteVec);
              }
          }

          // For example, with a maximum of 3, the third empty sample in a row closes the monitor,
          // while a good sample in between resets the count.
          if(currentRetry >= maxRetryConnection)
          {
              Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
              
            cmonLog.errorLog(className, "runOnce", "", "", "No data found and retry count has been exhausted "
                  + "So going to close monitor.");

            //call this method to close the thread
            dataReader.shutDownThreadExecutor();

            closeMonitor((byte)0);
          }
        }
        else
        {
            // A good sample clears the failure count, so isolated failures never add up toward the
            // limit.
            currentRetry = 0;
            
            vectorsToSend = dataReader.generateMetricData();
            cmonLog.debugLog(className, "runOnce", "", "", "Successfully capture data is - " + vectorsToSend);
        }
        
        // A failed send closes the monitor through the no-argument closeMonitor overload, unlike
        // the other exit paths here, which pass code 0.
        if(!sendData(vectorsToSend))
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E278", "Caught error in sending metrics to NS/NDC,", executor, cmonLog);
          
          cmonLog.errorLog(className, "runOnce", "", "", "Caught error in sending metrics to NS/NDC, so closing monitor.");
          
          //call this method to close the thread
          dataReader.shutDownThreadExecutor();
          
          closeMonitor();
        }
        
        if(monParam != null && monParam.getNumSamples() > 1)
            sendData("SAMPLE_END" + "\n");

        // Despite its name, this holds the time the cycle took, measured from before the fetch to
        // after the end marker.
        long endTime = System.currentTimeMillis() - startTime;
        long sleepInterval = interval;
        if(endTime > 0)
        {
          sleepInterval = interval - endTime;
          // With an interval of 10000 ms, a 2500 ms cycle sleeps 7500 ms; a 12000 ms cycle gives
          // -2000, so the next sample starts at once. A cycle measured at 0 ms sleeps the full
          // interval.
          if(sleepInterval < 1)
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + endTime + " is more then or equal inteval, "
                  + "so monitor continue to next sample.");
            continue;
          }
        }
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + endTime + ", sleep interval = " + sleepInterval);
        Thread.sleep(sleepInterval);
      }
    }
    catch(Exception e)
    {
      // Any exception ends sampling: it is reported to the client, the reader's threads are shut
      // down and the monitor is closed.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce = ", e);
      
      dataReader.shutDownThreadExecutor();
      closeMonitor();
    }
  }
  
  /**
   * Copies the JSON array's entries in order into a set, so a name listed twice is kept once. A
   * null array throws at iterator(), and loadMetricConfigFile's catch then returns null.
   */
  public LinkedHashSet<String> generateMetricSet(JSONArray metricConfigArray)
  {
    cmonLog.debugLog(className, "generateMetricSet", "", "", "method called. Configured Metrics for("+configurationOBJ.getStatsType()+") " 
            + metricConfigArray);
    
    // Elements are added without a type check, so the result holds whatever the JSON array
    // contains even though the return type names String.
    Iterator itr = metricConfigArray.iterator();
    LinkedHashSet metricNameSet = new LinkedHashSet();
    
    while (itr.hasNext()) 
    {
      metricNameSet.add(itr.next());
    }
    
    cmonLog.debugLog(className, "generateMetricSet", "", "", "generated metric set = " + metricNameSet);
    
    return metricNameSet;
  }
  
  
  /**
   * Reads the metric file and returns the metric names for the configured stats type, or null on
   * any failure. The expected layout is an object whose Cluster, Node and Bucket keys each hold an
   * array.
   */
  public LinkedHashSet<String> loadMetricConfigFile()
  {
    cmonLog.debugLog(className, "loadMetricConfigFile", "", "", "method called.");
    try
    {
      // The sys path is tried first; the bin path is used only when the sys file is missing or is
      // a directory.
      String metricFilePath = CmonConfig.getCmonWorkPath() + File.separator + "sys" + File.separator + METRIC_FILE_NAME;
      cmonLog.debugLog(className, "loadMetricConfigFile", "", "", "metricFilePath = " + metricFilePath);
      
      FileReader metricFile = null;
      File metricFileObj = new File(metricFilePath);
      
      // The reader is opened only after the existence check, so a missing file in both places
      // returns null without ever entering the parsing block.
      if (metricFileObj.exists() && !metricFileObj.isDirectory()) 
      {
        metricFile = new FileReader(metricFileObj);
      } 
      else 
      {
        cmonLog.debugLog(className, "loadMetricConfigFile", "", "", "couch base metric configuration file not found at path = " + metricFilePath);
        metricFilePath = CmonConfig.getCmonWorkPath() + File.separator + "bin" + File.separator + METRIC_FILE_NAME;
        cmonLog.debugLog(className, "loadMetricConfigFile", "", "", "check file at metricFilePath = " + metricFilePath);
        
        metricFileObj = new File(metricFilePath);
        if (metricFileObj.exists() && !metricFileObj.isDirectory()) 
        {
          metricFile = new FileReader(metricFileObj);
        } 
        else 
        {
          cmonLog.errorLog(className, "loadMetricConfigFile", "", "", "metric file not found on both the path = " + CmonConfig.getCmonWorkPath() + File.separator + "sys" + File.separator
                  + METRIC_FILE_NAME + " and path = " + CmonConfig.getCmonWorkPath() + File.separator + "bin" + File.separator + METRIC_FILE_NAME + " hence exiting further processing.");
          
          return null;
        }
      }
      
      Object jsonSummaryData = null;
      
      JSONParser parser = new JSONParser();
      try
      {
        // json-simple reads the whole file here; a syntax error throws, and the inner catch logs
        // the error and returns null.
        jsonSummaryData = parser.parse(metricFile);
      
        if(jsonSummaryData == null)
        {
          cmonLog.errorLog(className, "loadMetricConfigFile", "", "", "Eroor in parsing file = " + metricFileObj.getAbsolutePath() + " hence exiting further processing.");
          return null;
        }
        
        // The parsed value is turned back into text and read again as an object; a null result,
        // for example when the top level is an array, ends loading.
        JSONObject summaryJsonObj = getJSONObject(jsonSummaryData.toString());
        if (summaryJsonObj == null) 
        {
          cmonLog.errorLog(className, "loadMetricConfigFile", "", "", "Metric config file " + metricFileObj.getName() + "is not in JSON format. Loaded file content is = "
              + jsonSummaryData.toString());
          return null;
        }
        
        // Cluster entries go through the RAM/HDD grouping, while node and bucket entries are flat
        // name lists; a missing key or a value that is not an array throws and ends in the inner
        // catch.
        if(configurationOBJ.getStatsType().equalsIgnoreCase("cluster"))
                return generateMetricClusterSet((JSONArray)summaryJsonObj.get(METRIC_KEY_OBJ_CLUSTER));
        else if(configurationOBJ.getStatsType().equalsIgnoreCase("node"))
                return generateMetricSet((JSONArray)summaryJsonObj.get(METRIC_KEY_OBJ_NODE));
        else if(configurationOBJ.getStatsType().equalsIgnoreCase("bucket"))
                return generateMetricSet((JSONArray)summaryJsonObj.get(METRIC_KEY_OBJ_BUCKET));
        else
        {
          cmonLog.errorLog(className, "loadMetricConfigFile", "", "", "Unknown metric mentioned in configuration file.");
          return null;
        }
      }
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className, "loadMetricConfigFile", "", "", "Caught Exception in json file parsing", e);
        return null;
      }
      finally
      {
        // Runs on every path through the parsing block, including the early null returns, so the
        // opened reader is closed in each case.
        try
        {
          metricFile.close();
        }
        catch(Exception e)
        {
          cmonLog.stackTraceLog(className, "loadMetricConfigFile", "", "", "Caught Exception in closing metric file", e);
        }
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "loadMetricConfigFile", "", "", "Caught Exception in loading file config from file paths = ", e);
      return null; 
    }
  }
  
  /**
   * Adds each name from the array as "type|name"; an entry that is not a string, or a null array,
   * throws. The exception is logged with the type and rethrown to the caller.
   */
  private void addMetricInSet(LinkedHashSet<String> mtrcsetNames,
          JSONArray mtrcName,String metricType)throws Exception
  {
    cmonLog.debugLog(className, "addMetricInSet", "", "", "Method called."+ " Metric Type : " + metricType);
    
    try
    {
        Iterator itr = mtrcName.iterator();
        while (itr.hasNext()) 
        {
          // For metricType "RAM" and the array ["total","used"], this adds "RAM|total" and then
          // "RAM|used", keeping the file order.
          mtrcsetNames.add(metricType+"|"+(String) itr.next());
        }
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, "addMetricInSet", "", "", "Exception in adding metrics into set of metric type - " + metricType);
      throw e;
    }
  }
  
  /**
   * Builds the cluster metric set from the RAM and HDD groups of the first array element; any
   * failure, including a missing group, gives null, which runOnce treats as a load failure.
   */
  private LinkedHashSet<String> generateMetricClusterSet(JSONArray metricConfigArray)
  {
    try
    {
      cmonLog.debugLog(className, "generateMetricClusterSet", "", "", "Response JSON Array ="
              + metricConfigArray);
      
      // Only the first element of the Cluster array is read; any later elements are ignored, and
      // an empty array throws.
      JSONObject jsonCluster = (JSONObject) metricConfigArray.get(0);
      JSONArray ramArr = null,hddArr = null;
      
      if(jsonCluster.get("RAM") != null)
      {
        ramArr = (JSONArray)jsonCluster.get("RAM");
      }
      cmonLog.debugLog(className, "generateMetricClusterSet", "", "", "Ram JSON Metric ="
              + ramArr);
      
      if(jsonCluster.get("HDD") != null)
      {
        hddArr = (JSONArray)jsonCluster.get("HDD");
      }      
      cmonLog.debugLog(className, "generateMetricClusterSet", "", "", "HDD JSON ArrMetric ="
              + hddArr);
      
      LinkedHashSet<String> metricNameSet = new LinkedHashSet<String>();
      
      // RAM names are added before HDD names, so the set's iteration order puts all RAM metrics
      // first. If either group was absent, its array is null and the call throws.
      addMetricInSet(metricNameSet, ramArr, "RAM");
      addMetricInSet(metricNameSet, hddArr, "HDD");
     
      cmonLog.debugLog(className, "generateMetricClusterSet", "", "", "Metric Set ="
            + metricNameSet);
      return metricNameSet;
    }  
    
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "generateMetricClusterSet", "", "", "Exception in generating cluster metric set =", e);
      return null;
    }
  }
  
  // This fuction is used to run monitor in standalone 
  public static void main(String[] args)
  {
    // The no-argument constructor leaves server, executor and monParam unset, which is why the
    // output stream and isFromMain are set by hand next.
    cm_couch_base_monitor couch_base_monitor = new cm_couch_base_monitor();
    couch_base_monitor.outToClient = new DataOutputStream(System.out);
    // Keeps runOnce's loop running, since with monParam null the interrupt check can never be
    // true.
    couch_base_monitor.isFromMain = true;
    
    // Calls runOnce directly instead of startMonitor, which would reset isFromMain to false and
    // read arguments from a server or executor.
    if (couch_base_monitor.parseOption(args)) 
      couch_base_monitor.runOnce();
  }
}
