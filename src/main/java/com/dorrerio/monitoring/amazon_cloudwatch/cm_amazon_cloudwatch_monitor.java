/*
 * Runs an Amazon CloudWatch monitor that turns command-line style options into an
 * AmazonCloudwatchConfiguration, then loops, asking an AmazonCloudwatchDataReader to refresh
 * account settings, collect metric data and build vector lines that go to the client stream. It
 * can start three ways: from main with standard output as the stream, inside a Server (inbound) or
 * under a MonitorExecutor (outbound). The two parameterized constructors copy the metric config
 * text, controller directory and topology name from the shared parameters. parseOption must
 * succeed before runOnce, since runOnce reads the configuration it creates. Each cycle records its
 * timing and sleeps for the interval, and failures or exhausted retries close the monitor.
 */
package com.dorrerio.monitoring.amazon_cloudwatch;

import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class cm_amazon_cloudwatch_monitor extends cm_generic_monitor implements AmazonCloudwatchConstants {
  /**
   * Created fresh by parseOption and null until then, so runOnce must only run after a successful
   * parseOption; its first line reads the namespace from it.
   */
  private AmazonCloudwatchConfiguration config = null;
  
  /**
   * Metric configuration text handed over by the Server or executor parameters; when non-empty it
   * replaces the -f option in parseOption, and runOnce drops it once the reader is initialized.
   */
  private String monConfig = null;
  /**
   * Stays null with the no-arg constructor, which leaves parseOption without a default account
   * file path.
   */
  private String controllerPath = null;
  /**
   * Starts as "/mprof/" and the two parameterized constructors append the topology name, e.g.
   * topology T gives "/mprof/T", which forms part of the topology-specific account config path.
   */
  private String topoName = "/mprof/";
  /**
   * Default 100, replaced by -p/--numPerThread; default 20 for the next field is replaced by
   * -P/--maxPerThread.
   */
  private int numPerThread = 100; //to set how many data have to send per thread
  private int maxPerThread = 20; //to set maximum thread can be per metric
  
  
  public cm_amazon_cloudwatch_monitor() {
    this.className = "cm_amazon_cloudwatch_monitor";
    this.debugLogfileName = "cm_amazon_cloudwatch_monitor_debug"; 
    this.errorLogfileName = "cm_amazon_cloudwatch_monitor_error"; 
    // Null parameters: this is the path used by main, where no Server or executor exists, so
    // monConfig, controllerPath and the topology suffix stay unset.
    configureLogsAndParam(null);
  }

  public cm_amazon_cloudwatch_monitor(Server server) {
    this.className = "cm_amazon_cloudwatch_monitor";
    this.debugLogfileName = "cm_amazon_cloudwatch_monitor_debug"; 
    this.errorLogfileName = "cm_amazon_cloudwatch_monitor_error"; 
    this.server = server;
    configureLogsAndParam(server.monParameters);
    this.monConfig =  server.monParameters.getMonConfig();
    this.controllerPath = server.monParameters.getControllerWDir();
    this.topoName = this.topoName +  server.monParameters.getTopoName();
    this.newMonParam = server.monParameters;
    // The config text is already copied into monConfig, so the shared parameters are cleared and
    // parseOption reads only the local copy.
    server.monParameters.clearMonConfig();
  }

  public cm_amazon_cloudwatch_monitor(MonitorExecutor executor) {
    this.className = "cm_amazon_cloudwatch_monitor";
    this.debugLogfileName = "cm_amazon_cloudwatch_monitor_debug"; 
    this.errorLogfileName = "cm_amazon_cloudwatch_monitor_error"; 
    this.executor = executor;
    configureLogsAndParam(executor.getMonParameters());
    this.monConfig = executor.getMonParameters().getMonConfig();
    this.controllerPath = executor.getMonParameters().getControllerWDir();
    this.topoName = this.topoName + executor.getMonParameters().getTopoName();
    this.newMonParam = executor.getMonParameters();
    // Same hand-over as the Server constructor, reading from the executor's parameters; the local
    // copy survives the clear.
    executor.getMonParameters().clearMonConfig();
  }
  
  public int getNumPerThread() {
    return numPerThread;
  }

  public void setNumPerThread(int numPerThread) {
    this.numPerThread = numPerThread;
  }
  
  public int getMaxPerThread() {
    return maxPerThread;
  }

  public void setMaxPerThread(int maxPerThread) {
    this.maxPerThread = maxPerThread;
  }

  @Override
  public void startMonitor() {
    try {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      
      isFromMain = false;
      String strCmdArgs = null;

       // Inbound mode writes to the server's client stream; outbound mode does not assign
       // outToClient here and takes only the argument string from the executor.
       if(server != null) {
         cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " +server.monParameters.cmdArgs);
         outToClient = server.outTOClient;
         strCmdArgs = server.monParameters.cmdArgs;
       } else {
         cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " +executor.getMonParameters().cmdArgs);
         strCmdArgs = executor.getMonParameters().cmdArgs;
       }
      
      // The argument string is split into an array for getopt; runOnce stays in its loop until the
      // monitor stops, so startMonitor returns only after that.
      if(parseOption(cmonUtils.convertStringTOStringArray(strCmdArgs)))
        runOnce();
      else
        closeMonitor((byte)0);
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor",  ex);
    }
  }

  @Override
  public void usage(String strErrMsg) {
    // Logs and closes the monitor; parseOption still returns false afterwards, so its caller does
    // not start collecting.
    logEvent("Critical", "Error Usage : " + strErrMsg);
    closeMonitor((byte) 0);
  }

  @Override
  public void runOnce() {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor initiate for AWS Namespace = " + config.getAwsNamespace());

    AmazonCloudwatchDataReader dataReader = null;
    long startTime, processTime;
    int retryCount = 0;

    boolean isDataAvlbl;
    
    //create an object for AmazonCloudwatchDataReader class
    try{
      // A class that cannot be loaded at runtime raises NoClassDefFoundError, an Error rather than
      // an Exception, so it is caught here on its own before the main try block.
      dataReader = AmazonCloudwatchFactory.getDataReaderFactory().getDataReader();
    } catch (NoClassDefFoundError e){
      Utils.logErrorMsg(className, outToClient, "ERR_E500", " The 'aws-java-sdk' jar is missing. ", executor, cmonLog);
      logEvent("Critical", "Error: aws-java-sdk jar is missing" + config.getAwsNamespace());
      closeMonitor((byte) 0); 
      return;
    }
    
    try {
      // Initialize field variable from configuration means passing value by dirver script
      if (!dataReader.initialize(cmonLog, cmonUtils, config, this)) {
        logEvent("Critical", "Error: Unable to load Amazon Cloudwatch configuration for namespace = " + config.getAwsNamespace());
        closeMonitor((byte) 0); 
        return;
      }
      //initialize executer service
      dataReader.initializeExecuterService();
      
      // The metric configuration was already placed in config by parseOption, so the raw text is
      // not kept during the loop.
      monConfig = null;
      long endTime;

      while (true) {
        // Cycle start; it is used both for the cycle duration and as the base handed to
        // sleepForInterval.
        startTime = System.currentTimeMillis();

        // Check for test run over.
        if(isTestOver()) {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", " + "Partiton Id = " + partitionID);
          logEvent("Critical", "Error: Test is over = " + strTestRun);
          closeMonitor((byte) 0);
          return;
        }

        // Check for update account configration
        isDataAvlbl = false;
        // A return of -1 skips parsing, so the cycle counts as having no data and takes the retry
        // path.
        if (dataReader.updateAccountConfiguration() != -1)
          isDataAvlbl = dataReader.parseAndSetData(); // parsing metric data and filling vecseqmap
        
        // SAMPLE_BEGIN and SAMPLE_END frame the cycle's output only when more than one sample is
        // configured; with 0 or 1 samples nothing is framed.
        if(newMonParam != null && newMonParam.getNumSamples() > 1) {
          sendData("SAMPLE_BEGIN\n");
        }

        // No data captured, retry until retry count is exhausted
        if (!isDataAvlbl) {
          // retryCount counts consecutive empty cycles and is reset by the first cycle with data.
          // Example with maxRetryConnection 3: empty, empty, empty closes the monitor on the third
          // cycle, while empty, data, empty never reaches 3.
          retryCount++;
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is retrying to capture data with Retry count = " + retryCount);
          logEvent("Major", "Monitor is retrying to capture data with Retry count = " + retryCount); 
          if (dataReader.vecSeqMap.size() > 0) { // Deleting all vectors from sample when no data exists.
            ArrayList<String> deleteVecList = getDeleteVectorsFromSample(dataReader.vecSeqMap, new HashSet<String>(), 0); // Sampling does not matter here
            if(deleteVecList != null) {
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Sending Delete Vector Message = " + deleteVecList);
              sendData(deleteVecList); // Sending delete vec message
            }
          }
          
          if (retryCount >= maxRetryConnection) {
            dataReader.shutDownThreadExecutor();
            logEvent("Critical", "Error: No data found and retry count has been exhausted So going to close monitor.");
            closeMonitor();
            return;
          }
        } else {
          retryCount = 0;

          // Generate data and send data to NS
          ArrayList<String> vectorResult = dataReader.generateMetricData();
          long sendStartTime = System.currentTimeMillis();
          
          // A null result closes the monitor at once instead of retrying; a non-null list, even an
          // empty one, is passed on to sendData.
          if (vectorResult == null) {
            cmonLog.errorLog(className, "runOnce", "", "", "Unable to generate data. So closing monitor...");
            dataReader.shutDownThreadExecutor();
            closeMonitor();
            return;
          }
          if(cmonLog.debugLevel > 0) cmonLog.debugLog(className, "runOnce", "", "", "Successfully captured data is = " + vectorResult);
          
         if(!sendData(vectorResult))
          {
           dataReader.shutDownThreadExecutor();
           logEvent("Critical", "Error: Unable to send data to NS/NDE.");
           closeMonitor((byte) 0);
          }
         
         // processTime covers only the sending step, while endTime below covers the whole cycle
         // measured from startTime.
         processTime = System.currentTimeMillis() - sendStartTime;
         //Set the new process time of monitor Sending_data
         monitorProcessesTiming.setProcessTime((int)(processTime));
        }
        
        // Whole-cycle time, cast to int for setCurrData; e.g. a 1500 ms cycle passes 1500 together
        // with the interval.
        endTime = System.currentTimeMillis() - startTime;

        // setting the time taken by this monitor cycle
        monitorProcessesTiming.setCurrData(cmonLog, cmonUtils, (int) endTime, interval);

        if(newMonParam != null && newMonParam.getNumSamples() > 1) {
          sendData("SAMPLE_END\n");
        }

        sleepForInterval(startTime, interval);
      }
    } catch (Exception e) {
      // Any exception ends the loop and closes the monitor; the finally block still stops the
      // reader's executor.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce = ", e);
      closeMonitor();
    } finally { //finally block is called in all condition like return(in try,catch)  
      dataReader.shutDownThreadExecutor();
    }
  }

  @Override
  public boolean parseOption(String[] avargs) {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "method called.");

    // A new configuration per call, seeded with the inherited separator, prefix and interval so
    // options that are not given keep those values.
    config = new AmazonCloudwatchConfiguration();
    config.setVectorSeperator(strVectorSeparator);
    config.setVectorPrefix(vectorPrefix);
    config.setInterval(interval);
    
    String configFile = "/cloud/aws/aws_account_config.json";
    // Example: controller C and topology T give C/mprof/T/cloud/aws/aws_account_config.json. With
    // the no-arg constructor controllerPath is null, so the string starts with "null" and the
    // controller fallback below is skipped as well; an -a option later overrides either choice.
    String topoConfigFile = controllerPath + topoName +configFile;
    
    // use the topology specific account config file if present, else the controller one
    if(new File(topoConfigFile).exists())
      config.setConfigFile(topoConfigFile);
    else if(controllerPath != null && !controllerPath.equals("")) {
      config.setConfigFile(controllerPath + configFile); 
    }
    
    // Each flag records whether its option has been seen and is handed to getAndCheckOptArg
    // together with that option; isNamespace and isConfig also drive the mandatory checks after
    // the loop.
    boolean isNamespace = false;
    boolean isInterval = false;
    boolean isPrefix = false;
    boolean isMaxRetryConn = false;
    boolean isVectorReplace = false;
    boolean isConfig = false;
    boolean isVecPersistance = false;
    boolean isDelayTime = false;
    boolean isAccountFile = false;
    boolean isRegionFile = false;
    boolean isNumPerThread = false;
    boolean isMaxPerThread = false;
    
    try {
     
      // Long names map to the same characters as the short options, so --namespace X and -N X
      // reach the same case below.
      LongOpt[] longOpts = new LongOpt[13];
      longOpts[0] = new LongOpt("accountFile", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longOpts[1] = new LongOpt("configFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longOpts[2] = new LongOpt("regionFile", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longOpts[3] = new LongOpt("namespace", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longOpts[4] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longOpts[5] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longOpts[6] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longOpts[7] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longOpts[8] = new LongOpt("vecRepl", LongOpt.REQUIRED_ARGUMENT, null, 'v');
      longOpts[9] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longOpts[10] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longOpts[11] = new LongOpt("numPerThread", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longOpts[12] = new LongOpt("maxPerThread", LongOpt.REQUIRED_ARGUMENT, null, 'P');

      // In the short option string a trailing colon marks a required argument, so only D takes
      // none; setOpterr(false) stops Getopt printing its own messages, and an unknown option comes
      // back as '?'.
      Getopt g = new Getopt(className, avargs, "f:N:i:X:r:v:c:T:a:R:p:P:D", longOpts);
      g.setOpterr(false);

      int choice;
      while ((choice = g.getopt()) != -1) {
        switch (choice) {
          case 'N':
            /* AWS namespace - required argument */
            String namespace = getAndCheckOptArg(isNamespace, choice, g);
            config.setAwsNamespace(namespace);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the AWS Namespace = " + namespace);
            isNamespace = true;
            break;
          case 'T':
         // Data delay time in sec
          try {
            int delayTime = Integer.parseInt(getAndCheckOptArg(isDelayTime, choice, g));
            // Integer division: 300 seconds gives 5 minutes, 90 gives 1, and anything under 60
            // gives 0.
            config.setDelayTime(delayTime/60); // Configured in seconds, stored in minutes.
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Data Delay Time = " + config.getDelayTime() + " minutes.");
          } catch (NumberFormatException e) {
            cmonLog.stackTraceLog(className, "parseOption", "", "", "User configured invalid Data Delay Time. So setting default Data Delay Time = " + config.getDelayTime(), e);
          }
          isDelayTime = true;
          break;
          case 'a':
            /* name of the property file for aws account configuration - required argument */
            String configurationFile = getAndCheckOptArg(isAccountFile, choice, g);
            config.setConfigFile(configurationFile);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Amazon Account Configuration File = " + configurationFile);
            isAccountFile = true;
            break;
          case 'R':
            /* name of the property file for region endpoint configuration - required argument */
            String regionEndpointFile = getAndCheckOptArg(isRegionFile, choice, g);
            config.setRegionEndpointFile(regionEndpointFile);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Region Endpoint Property File = " + regionEndpointFile);
            isRegionFile = true;
            break;
          case 'f':
            /* name of the property file for aws configuration  - required argument */
            String awsFile = getAndCheckOptArg(isConfig, choice, g);
            config.setAwsConfig(awsFile);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the AWS Configuration File = " + awsFile);
            isConfig = true;
            break;
          case 'X':
            /* prefix prepend with vector - optional */
            vectorPrefix = getAndCheckOptArg(isPrefix, choice, g);
            // NOPREFIX in any letter case turns prefixing off by storing an empty prefix.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
              vectorPrefix = "";
            }
            config.setVectorPrefix(vectorPrefix);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Vector Prefix = " + vectorPrefix);
            isPrefix = true;
            break;
          case 'i':
            /* monitor interval - optional */
            String strInterval = getAndCheckOptArg(isInterval, choice, g);
            interval = cmonUtils.ValidateInterval(strInterval);
            config.setInterval(interval);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Interval = " + interval);
            isInterval = true;
            break;
          case 'r':
            try {
              // On a non-numeric value maxRetryConnection keeps its previous value, which the log
              // line below then reports.
              maxRetryConnection = Integer.parseInt(getAndCheckOptArg(isMaxRetryConn, choice, g));
              config.setMaxRetryConn(maxRetryConnection);
            } catch (NumberFormatException e) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Max Retry Connection passed.", e);
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Max Retry Connection = " + maxRetryConnection);
            isMaxRetryConn = true;
            break;
          case 'v':
            /* user configured symbols for vector name replacement */
            try {
              String strVectorReplace = getAndCheckOptArg(isVectorReplace, choice, g);
              config.setVectorReplaceSymbols(strVectorReplace);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Vector replacement symbols = " + strVectorReplace);
            } catch (NumberFormatException e) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid vetcor replacement symbols configured.", e);
            }
            isVectorReplace = true;
            break;
          case 'c':
            try {
              // Data persistance count for vector
              maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(isVecPersistance, choice, g));
              config.setMaxVectorPersistCount(maxVecPersistCount);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Max Vector Persist Count = " + config.getMaxVectorPersistCount());
            } catch (NumberFormatException e) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "User configured invalid Max Vector Persist Count. So setting default Max Vector Persist Count = " + config.getMaxVectorPersistCount(), e);
            }
            isVecPersistance = true;
            break;
          case 'p':
            // Unlike -r, -c and -T, a non-numeric value here and for -P is not caught locally; the
            // NumberFormatException reaches the outer catch and parseOption returns false.
            int numPerThread = Integer.parseInt(getAndCheckOptArg(isNumPerThread, choice, g));
            setNumPerThread(numPerThread);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Thread Per Metric Number = " + getNumPerThread());
            isNumPerThread = true;
          break;
          case 'P':
            int maxPerThread = Integer.parseInt(getAndCheckOptArg(isMaxPerThread, choice, g));
            setMaxPerThread(maxPerThread);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Maximum Thread Per Metric = " + getMaxPerThread());
            isMaxPerThread = true;
          break;
          case 'D':
            // Debug is turned on both in the stored config parameters and directly on the logger,
            // so later debugLog calls in this run are written.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLevel = 1;   //Turning debug on
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on.");
            break;

          case '?':
            // Unknown options are ignored rather than rejected; getOptopt gives the offending
            // character.
            if(cmonLog.debugLevel > 0) cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;

          default:
            break;
        }
      }

      cmonLog.debugLogAlways(className, "parseOption", "", "", "Given monitor parameters = " + config.toString());
      // Check for mandatory fields
      if(!isNamespace) {
        usage("Mandatory option [-N/--namespace] is not configured.");
        return false;
      }
      
      // Null only when no default account file was chosen above and -a was not given.
      if(config.getConfigFile() == null) {
        usage("Mandatory option [-a/--accountFile] is not configured.");
        return false;
      }
      //-f field is not mandatory for load from config
      if(monConfig != null && !monConfig.equals("")){
        config.setMonConfig(monConfig);
        cmonLog.debugLogAlways(className, "parseOption", "", "", "AWS Metric Configuration is loaded from CONFIG.");
      } else if(!isConfig) {
        usage("Mandatory option [-f/--configFile] is not configured.");
        return false;
      }
      
    } catch (Exception e) {
      // Any exception while parsing, including the unchecked number errors from -p and -P, returns
      // false without calling usage.
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parseOption.", e);
      return false;
    }

    return true;
  }

  public static void main(String[] args) {

    // Standalone run: output goes to standard output, and isFromMain is set true here whereas
    // startMonitor sets it false.
    cm_amazon_cloudwatch_monitor giMon = new cm_amazon_cloudwatch_monitor();
    giMon.outToClient = new DataOutputStream(System.out);
    giMon.isFromMain = true;
    if (giMon.parseOption(args))
      giMon.runOnce();
  }
}
