/*
 * Runs one Amazon CloudWatch namespace monitor: option strings are parsed into an
 * AmazonCloudwatchConfiguration, and then a loop polls a data reader and sends metric lines or
 * delete-vector messages once per interval. The monitor can be built three ways: from a Server
 * (inbound), from a MonitorExecutor (outbound), or with no arguments for standalone runs from
 * main. startMonitor and main both call parseOption before runOnce, because runOnce reads the
 * config that parseOption creates. Inherited fields such as interval, vectorPrefix,
 * maxRetryConnection and maxVecPersistCount feed parseOption's defaults, and options may overwrite
 * them.
 */
package com.dorrerio.monitoring.amazon_cloudwatch;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class cm_amazon_cloudwatch_monitor extends cm_generic_monitor implements AmazonCloudwatchConstants
{
  /**
   * Created fresh on every parseOption call; runOnce dereferences it at once, so it stays null and
   * unusable until parsing has run.
   */
  private AmazonCloudwatchConfiguration config = null; 
  /**
   * Metric configuration text taken from the monitor parameters; when it is non-empty, it stands
   * in for the mandatory -f option.
   */
  private String monConfig = null;
  private String controllerPath = null;
  /**
   * Null when the no-arg constructor is used, which is why each getNumSamples call is guarded by a
   * null check.
   */
  private MonParameters monParam = null;
  /**
   * Constructors append the topology name, so "/mprof/" plus "T1" gives "/mprof/T1"; parseOption
   * later puts the controller path in front of this value.
   */
  private String topoName = "/mprof/";
  
  /**
   * Used by main: no parameters are passed to configureLogsAndParam, so monConfig, controllerPath
   * and monParam stay null and topoName stays "/mprof/".
   */
  public cm_amazon_cloudwatch_monitor()
  {
    className = "cm_amazon_cloudwatch_monitor";
    debugLogfileName = "cm_amazon_cloudwatch_monitor_debug";
    errorLogfileName= "cm_amazon_cloudwatch_monitor_error";  
    configureLogsAndParam(null);
  }   
  
  /**
   * Inbound construction sets server, and startMonitor then takes its server branch and reuses the
   * server's output stream.
   */
  public cm_amazon_cloudwatch_monitor(Server server) 
  {
    className = "cm_amazon_cloudwatch_monitor";
    debugLogfileName = "cm_amazon_cloudwatch_monitor_debug";
    errorLogfileName= "cm_amazon_cloudwatch_monitor_error";  
    this.server = server;
    this.configureLogsAndParam(server.monParameters);
    this.monConfig = server.monParameters.getMonConfig();
    this.controllerPath = server.monParameters.getControllerWDir();
    this.monParam = server.monParameters;
    topoName += server.monParameters.getTopoName();
  }

  /**
   * Outbound construction leaves server null, so startMonitor reads its arguments from the
   * executor instead.
   */
  public cm_amazon_cloudwatch_monitor(MonitorExecutor executor)
  {
    className = "cm_amazon_cloudwatch_monitor";
    debugLogfileName = "cm_amazon_cloudwatch_monitor_debug";
    errorLogfileName= "cm_amazon_cloudwatch_monitor_error";
    this.executor = executor;
    this.configureLogsAndParam(executor.getMonParameters());
    this.monConfig = executor.getMonParameters().getMonConfig();
    this.controllerPath = executor.getMonParameters().getControllerWDir();      
    this.monParam = executor.getMonParameters();
    topoName += executor.getMonParameters().getTopoName();
  }    
  
  @Override
  public void startMonitor()
  {
    try
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      isFromMain = false;

      String arg = null;
      if(server != null)
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        // Only the inbound branch rebinds outToClient; the outbound branch does not touch the
        // stream here.
        outToClient = server.outTOClient;
        arg = server.monParameters.cmdArgs;
      }
      else
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        arg = executor.getMonParameters().cmdArgs;
      }
      
      String[] args = cmonUtils.convertStringTOStringArray(arg);//change cmd args string to args
      if(parseOption(args))
      {
        runOnce();
      }
      else
        closeMonitor((byte)0);
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }
  
  @Override
  public void usage(String msg)
  {
    logEvent("Critical", "Error Usage : " + msg);
    closeMonitor((byte)0);
  }  
  
  @Override
  public void runOnce()
  {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor initiate for AWS Namespace = " + config.getAwsNamespace());
    AmazonCloudwatchDataReader data_reader = AmazonCloudwatchFactory.getDataReaderFactory().getDataReader();
    try
    {
      // The reader receives the logger, the utilities, the parsed config and this monitor, which
      // it can use as its sending or logging side.
      if(!data_reader.initialize(cmonLog, cmonUtils, config, this))
      {
        logEvent("Critical", "Error: Unable to load Amazon Cloudwatch configuration for namespace = " + config.getAwsNamespace());
        closeMonitor((byte)0);
      }

      //if initialize is successfull then initialize executor service here so that we don't keep it if initialize gets false
      data_reader.initializeExecuterService();

      int retryCount = 0;
      while(true) 
      {
        // Checked at the top of every pass, so the test ending is noticed at most one interval
        // late.
        if(isTestOver())
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          data_reader.shutDownThreadExecutor();
          logEvent("Critical", "Error: Test is over = " + strTestRun);
          closeMonitor((byte)0);
        }
        
        // A return of -1 skips parsing, which leaves is_data_set false, so that pass counts as a
        // failed capture and a retry.
        byte isDataChange = data_reader.updateAccountConfiguration();
        
        long currentSampleStartTime = System.currentTimeMillis();
        boolean is_data_set = false;
        if(isDataChange != -1)
          is_data_set = data_reader.parseAndSetData();
        
        // The SAMPLE_BEGIN and SAMPLE_END markers are written only when more than one sample is
        // configured; they bracket whatever this pass sends.
        if((monParam != null) && (monParam.getNumSamples() > 1))//Transaction Sample Begin
          sendData("SAMPLE_BEGIN\n");

        ArrayList<StringBuilder> subMetric = null;
        if(!is_data_set)
        {
          retryCount ++;
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is retrying to capture data with Retry count = " + retryCount);
          logEvent("Major", "Monitor is retrying to capture data with Retry count = " + retryCount);
        
          // vecSeqMap holds the vectors reported so far. A delete-vector message is built only
          // when it has entries, and it is sent only when the helper returns non-null.
          if(data_reader.vecSeqMap.size() > 0)
          {
            ArrayList<StringBuilder> finalMetric =  getDeleteVectorsFromSample(data_reader.vecSeqMap, new HashSet<String>(), 0);  
              if(finalMetric != null)
              {
                cmonLog.debugLogAlways(className, "runOnce", "", "", "Sending Delete Vector Message = " + finalMetric);
                sendData(finalMetric);
              }
          }  

          // The counter holds consecutive failures because any success resets it. For example,
          // with maxRetryConnection 3, three failed passes in a row reach the limit.
          if(retryCount >= maxRetryConnection)
          {
            data_reader.shutDownThreadExecutor();
            logEvent("Critical", "Error: No data found and retry count has been exhausted So going to close monitor.");
            closeMonitor();
          }
        }
        else//successfully captured data
        {
          retryCount = 0;
          subMetric = data_reader.generateMetricData();

          // A null result, unlike an empty list, is treated as a fatal generation error and not as
          // a retry.
          if(subMetric == null)
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Unable to generate data. So closing monitor...");
            data_reader.shutDownThreadExecutor();
            closeMonitor();
          }

          cmonLog.debugLog(className, "runOnce", "", "", "Successfully captured data is = " + subMetric);
        
          // sendData returns false on a failed write; the reader's thread pool is shut down before
          // the monitor closes.
          if(!sendData(subMetric))
          {
            data_reader.shutDownThreadExecutor();
            logEvent("Critical", "Error: Unable to send data to NS/NDE.");
            closeMonitor((byte)0);
          }
        }
          
        // The elapsed time starts after updateAccountConfiguration, so it covers parsing,
        // generating and sending but not the configuration refresh.
        long diff = System.currentTimeMillis() - currentSampleStartTime;
        long relaxTime = interval;
        if((monParam != null) && (monParam.getNumSamples() > 1))//Transaction Sample End
          sendData("SAMPLE_END\n");
        
        if(diff > 0)
        {
          // With interval 60000 and diff 15000 the sleep is 45000 ms. With diff 60000, relaxTime
          // is 0, which is below 1, so the next pass starts at once. A diff of 0 leaves the full
          // interval as the sleep.
          relaxTime = interval - diff;
          
          if(relaxTime < 1)//if process takes more time then our inteval then we should not wait and start next fetching of data.
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + diff + "ms is more then or equal inteval, so monitor continue to next sample.");
            // SAMPLE_END has already been sent above, so skipping the sleep does not leave a
            // sample open.
            continue;
          }
        }
        cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + diff + "ms, sleep interval = " + relaxTime);
        Thread.sleep(relaxTime);
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce = ", e);
      data_reader.shutDownThreadExecutor();
      closeMonitor();
    }
  }
  
  /**
   * Parses the command arguments and fills the monitor configuration.
   * @param args command arguments
   * @return false if an exception occurred while parsing, otherwise true
   */
  @Override
  public boolean parseOption(String []args)
  {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "method called.");
    // Defaults are copied from the inherited fields before the options are read, so any option
    // given later overrides them.
    config = new AmazonCloudwatchConfiguration();
    config.setVectorSeperator(strVectorSeparator);
    config.setVectorPrefix(vectorPrefix);
    config.setInterval(interval);
    
    String fileName = "/cloud/aws/aws_account_config.json";
    
    // For controller "/home/c" and topology "T1", the path checked is
    // "/home/c/mprof/T1/cloud/aws/aws_account_config.json".
    String fileLoc = controllerPath + topoName + fileName;
    File file = new File(fileLoc);
    if(file.exists())
    {
        config.setConfigFile(fileLoc);
    }    
    else if(!(controllerPath == null || controllerPath.equals("")))
    {
      String accountConfigPath = controllerPath + fileName;
      config.setConfigFile(accountConfigPath);
    }
    
    try 
    {
      //check mandatory, unique parameters filled or not
      boolean isNameSpceSet = false;
      boolean isIntervalSet = false;
      boolean isVecPrefixSet = false;
      boolean isMaxRetryConSet = false;
      boolean isSymbolSet = false;
      boolean isConfigFileSet = false;
      boolean isVecPersistCountSet = false;
      boolean isDelaySet = false;
      boolean isAccountFileSet = false;
      boolean isRegionFileSet = false;
      
      // Each long option returns the same letter as its short form, so one switch handles both
      // spellings.
      LongOpt[] longopts = new LongOpt[11];
      longopts[0] = new LongOpt("accountFile", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longopts[1] = new LongOpt("configFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[2] = new LongOpt("regionFile", LongOpt.REQUIRED_ARGUMENT, null, 'R');      
      longopts[3] = new LongOpt("namespace", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longopts[4] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[5] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[6] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[7] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[8] = new LongOpt("vecRepl", LongOpt.REQUIRED_ARGUMENT, null, 'v');
      longopts[9] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[10] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      
      // A colon after a letter marks a required argument; D alone takes none. With opterr off,
      // Getopt prints nothing for unknown options and returns '?' for them.
      Getopt g = new Getopt(className, args, "f:N:i:X:r:v:c:T:a:R:D", longopts);
      g.setOpterr(false);

      int retVal = 0;
      String arg;
      while ((retVal = g.getopt()) != -1) 
      {
        switch (retVal) 
        {
          case 'a':
            arg = getAndCheckOptArg(isAccountFileSet, retVal, g);
            // An explicit -a replaces any account file found by the automatic lookup above.
            config.setConfigFile(arg);
            isAccountFileSet = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Amazon Account Configuration File = " + arg);
            break;
          case 'f':
            arg = getAndCheckOptArg(isConfigFileSet, retVal, g);
            config.setAwsConfig(arg);
            isConfigFileSet = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the AWS Configuration File = " + arg);
            break;
          case 'R':
            arg = getAndCheckOptArg(isRegionFileSet, retVal, g);
            config.setRegionEndpointFile(arg);
            isRegionFileSet = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Region Endpoint Property File = " + arg);
            break;
          case 'N':
            arg = getAndCheckOptArg(isNameSpceSet, retVal, g);
            config.setAwsNamespace(arg);
            isNameSpceSet = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the AWS Namespace = " + arg);
            break;
          case 'i':
            arg = getAndCheckOptArg(isIntervalSet, retVal, g);
            interval = cmonUtils.ValidateInterval(arg);
            config.setInterval(interval);
            isIntervalSet = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Interval = " + interval);
            break;
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on.");
            break;
          case 'X':
            arg = getAndCheckOptArg(isVecPrefixSet, retVal, g);
            vectorPrefix = arg;
            // The value NOPREFIX, in any case, clears the prefix to an empty string.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            config.setVectorPrefix(vectorPrefix);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Vector Prefix = " + vectorPrefix);
            isVecPrefixSet= true;
            break;
          case 'r':
            try
            {
              arg = getAndCheckOptArg(isMaxRetryConSet, retVal, g);
              // On a non-numeric value, maxRetryConnection and the config keep their earlier
              // values, but the option is still marked as seen.
              maxRetryConnection = Integer.parseInt(arg);
              config.setMaxRetryConn(maxRetryConnection);
            }
            catch(NumberFormatException e)
            {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Max Retry Connection passed.", e);
            }

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Max Retry Connection = " + maxRetryConnection);
            isMaxRetryConSet = true;
            break;
          case 'v':
            try
            {
              arg = getAndCheckOptArg(isSymbolSet, retVal, g);
              config.setVectorReplaceSymbols(arg);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Vector replacement symbols = " + arg);
            }
            catch(NumberFormatException e)
            {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid vetcor replacement symbols configured.", e);
            }
            isSymbolSet = true;
            break;
          case 'c':
            try
            {
              arg = getAndCheckOptArg(isVecPersistCountSet, retVal, g);
              // The field is assigned before the config setter, so a parse failure leaves both the
              // field and the config unchanged.
              maxVecPersistCount = Integer.parseInt(arg);
              config.setMaxVectorPersistCount(maxVecPersistCount);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Max Vector Persist Count = " + config.getMaxVectorPersistCount());
            }
            catch(NumberFormatException e)
            {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "User configured invalid Max Vector Persist Count. So setting default Max Vector Persist Count = " + config.getMaxVectorPersistCount(), e);
            }

            isVecPersistCountSet = true;
            break;
          case 'T':
            try
            {
              arg = getAndCheckOptArg(isDelaySet, retVal, g);
              // Per the log text, the delay is in minutes. A bad value leaves the config's
              // existing delay in place.
              config.setDelayTime(Integer.parseInt(arg));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Data Delay Time = " + config.getDelayTime() + " minutes.");
            }
            catch(NumberFormatException e)
            {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "User configured invalid Data Delay Time. So setting default Data Delay Time = " + config.getDelayTime(), e);
            }

            isDelaySet = true;
            break;
          case '?':
          {
            // Unknown options are logged with their character and skipped, and parsing continues.
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
          }
        }
      }
      
      cmonLog.debugLogAlways(className, "parseOption", "", "", "Given monitor parameters = " + config.toString());
      //Check for mandatory
      if (!isNameSpceSet) 
        usage("Mandatory option [-N/--namespace] is not configured.");
      
      if(config.getConfigFile() == null)
        usage("Mandatory option [-a/--accountFile] is not configured.");

      // When monConfig is non-empty it is applied even if -f was also given, and the -f
      // requirement is waived.
      if(monConfig!=null && !monConfig.equals(""))
      {
        config.setMonConfig(monConfig);
        cmonLog.debugLogAlways(className, "parseOption", "", "", "AWS Metric Configuration is loaded from CONFIG.");
      }      
      else if(!isConfigFileSet)
        usage("Mandatory option [-f/--configFile] is not configured.");
      
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parseOption.", e);
      return false;
    }
    return true;
  }
  
  /**
   * Standalone entry point that writes protocol output to System.out. With no server or executor,
   * monParam is null, so no sample markers are written.
   */
  public static void main(String []args)
  {
    cm_amazon_cloudwatch_monitor obj = new cm_amazon_cloudwatch_monitor();
    obj.outToClient = new DataOutputStream(System.out);
    obj.isFromMain = true;
    if(obj.parseOption(args))
    {
      obj.runOnce();
    }
  } 
}
