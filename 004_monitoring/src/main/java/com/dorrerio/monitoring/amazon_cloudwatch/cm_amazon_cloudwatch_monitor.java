/*
 * Runs an Amazon CloudWatch monitor that repeatedly pulls metrics through an
 * AmazonCloudwatchDataReader and hands the resulting vector lines to sendData once per interval. A
 * constructor picks up log names and parameters from a Server, a MonitorExecutor or nothing
 * (standalone main). startMonitor or main then calls parseOption, which builds the
 * AmazonCloudwatchConfiguration from getopt-style arguments, and only on success calls runOnce.
 * runOnce owns the sampling loop, retry counting and reader shutdown. parseOption must run before
 * runOnce, because runOnce reads config from its first line.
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

import monitor.common.CmonLog;

public class cm_amazon_cloudwatch_monitor extends cm_generic_monitor implements AmazonCloudwatchConstants {

  /**
   * Created afresh by every parseOption call; stays null until then, so runOnce would fail on its
   * first log line if called without parsing.
   */
  private AmazonCloudwatchConfiguration config = null;

  /**
   * Copied from the monitor parameters before they are cleared; when non-empty it replaces the -f
   * option, and runOnce drops it once the reader is initialized.
   */
  private String monConfig = null;
  /**
   * Combined with topoName in parseOption, e.g. "/ctl" and topo "T1" give
   * "/ctl/mprof/T1/cloud/aws/aws_account_config.json".
   */
  private String controllerPath = null;
  /**
   * The thread constructors append the topology name to this prefix; the standalone constructor
   * leaves it as is.
   */
  private String topoName = "/mprof/";
  /**
   * Defaults stay in effect unless -p or -P override them; they are exposed through getters, and
   * this instance is passed to the data reader's initialize call.
   */
  private int numPerThread = 100;
  private int maxPerThread = 20;

  // Standalone run from main
  public cm_amazon_cloudwatch_monitor() {
    className = "cm_amazon_cloudwatch_monitor";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";
    configureLogsAndParam(null);
  }

  // Inbound
  // This Constructor is used for Thread based monitors
  public cm_amazon_cloudwatch_monitor(Server Server) {
    className = "cm_amazon_cloudwatch_monitor";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";

    // The parameter values are read here before clearMonConfig below, since clearing first would
    // lose the metric configuration text.
    this.server = Server;
    configureLogsAndParam(Server.monParameters);
    this.monConfig = server.monParameters.getMonConfig();
    this.controllerPath = server.monParameters.getControllerWDir();
    this.topoName = topoName + server.monParameters.getTopoName();
    newMonParam = server.monParameters;

    // Clear config as it is not needed further. Saves memory
    server.monParameters.clearMonConfig();
  }

  /**
   * Same setup as the Server constructor, but parameters come from the executor; outToClient is
   * not taken from the executor here.
   */
  public cm_amazon_cloudwatch_monitor(MonitorExecutor executor) {
    className = "cm_amazon_cloudwatch_monitor";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";

    this.executor = executor;
    configureLogsAndParam(executor.getMonParameters());
    this.monConfig = executor.getMonParameters().getMonConfig();
    this.controllerPath = executor.getMonParameters().getControllerWDir();
    this.topoName = topoName + executor.getMonParameters().getTopoName();
    newMonParam = executor.getMonParameters();

    // Clear config as it is not needed further. Saves memory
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

  /**
   * Chooses the argument string from whichever source the constructor set, preferring the server,
   * then parses it and starts the endless sampling loop on success.
   */
  @Override
  public void startMonitor() {

    try {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
      isFromMain = false;
      String initargs = null;
      if (server != null) {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        // Only the Server path wires the output stream here; the executor path relies on whatever
        // outToClient already holds.
        outToClient = server.outTOClient;
        initargs = server.monParameters.cmdArgs;
      } else {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        initargs = executor.getMonParameters().cmdArgs;
      }
      if (parseOption(cmonUtils.convertStringTOStringArray(initargs))) {
        runOnce();
      } else { // Parsing Error
        // Covers a false return from parseOption, including the outer exception catch, which does
        // not call usage itself.
        closeMonitor((byte) 0);
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
    }
  }

  @Override
  public void usage(String error) {
    // Every mandatory-option failure in parseOption goes through here, so the monitor is already
    // closed when parseOption returns false.
    logEvent("Critical", "Error Usage : " + error);
    closeMonitor((byte) 0);
  }

  /**
   * Loops until the test ends, retries run out, data generation returns null or an exception
   * escapes; each iteration is one sample.
   */
  @Override
  public void runOnce() {

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "runOnce", "", "", "Monitor initiate for AWS Namespace = " + config.getAwsNamespace());

    ArrayList<String> vectors;
    AmazonCloudwatchDataReader dataReader = null;

    // NoClassDefFoundError is raised when the AWS SDK classes the reader depends on are not on the
    // classpath, so it is caught apart from ordinary exceptions.
    try {
      dataReader = AmazonCloudwatchFactory.getDataReaderFactory().getDataReader();
    } catch (NoClassDefFoundError e) {

      Utils.logErrorMsg(className, outToClient, "ERR_E500", " The 'aws-java-sdk' jar is missing. ", executor, cmonLog);
      logEvent("Critical", "Error: aws-java-sdk jar is missing" +config.getAwsNamespace());
      closeMonitor((byte) 0);
      return;
    }
    try {
      if (!dataReader.initialize(cmonLog, cmonUtils, config, this)) {
        logEvent("Critical", "Error: Unable to load Amazon Cloudwatch configuration for namespace = " + config.getAwsNamespace());
        closeMonitor((byte) 0);
        return;
      }

      // Must follow a successful initialize; from here on, every exit except the exception path
      // shuts the executor down explicitly, and the finally block does it again.
      dataReader.initializeExecuterService();
      monConfig = null;

      long lastSampleTimeMillis = -1;
      int setRetryCount = 0; // This keeps track of the retry count

      while (true) {
        // Start time of this sample in milliseconds
        long lcurrtime = System.currentTimeMillis();

        // Check if test is over. If yes, return
        if (isTestOver()) {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          logEvent("Critical", "Error: Test is over = " + strTestRun);
          closeMonitor((byte) 0);
          return;
        }

        // Check and update the configuration
        byte ret = dataReader.updateAccountConfiguration();
        boolean isSuccess = false;
        if (ret != -1)
          isSuccess = dataReader.parseAndSetData();

        // SAMPLE_BEGIN and SAMPLE_END bracket every iteration when more than one sample is
        // configured, even a failed one.
        if (newMonParam != null && newMonParam.getNumSamples() > 1) {
          sendData("SAMPLE_BEGIN\n");
        }

        // Data could not be captured in this sample
        if (!isSuccess) {
          setRetryCount += 1;
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Monitor is retrying to capture data with Retry count = " + setRetryCount);
          logEvent("Major", "Monitor is retrying to capture data with Retry count = " + setRetryCount);

          // Find vectors those come in the last sample to send delete message
          ArrayList vectorsToBeDeleted = null;
          if(dataReader.vecSeqMap.size() > 0){
            vectorsToBeDeleted = getDeleteVectorsFromSample(dataReader.vecSeqMap, new HashSet<String>(), 0);
            if(vectorsToBeDeleted != null){
              if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "runOnce", "", "", "Sending Delete Vector Message = " + vectorsToBeDeleted);
              sendData(vectorsToBeDeleted);
            }
          }

          // Counts consecutive failures only, because success resets the counter; with
          // maxRetryConnection 3, failures in samples 1, 2 and 3 close the monitor, while fail,
          // fail, success, fail does not.
          if (setRetryCount >= maxRetryConnection) {
            dataReader.shutDownThreadExecutor();
            logEvent("Critical", "Error: No data found and retry count has been exhausted So going to close monitor.");
            closeMonitor();
            return;
          }
        } else { // Parsing successful

          setRetryCount = 0;

          // Generate Data
          vectors = dataReader.generateMetricData();
          // Taken after generateMetricData returns, so the process time recorded below covers
          // sending, not fetching.
          long sampleTime = System.currentTimeMillis();
          if (vectors == null) {
            cmonLog.errorLog(className, "runOnce", "", "", "Unable to generate data. So closing monitor...");
            dataReader.shutDownThreadExecutor();
            closeMonitor();
            return;
          }

          if (cmonLog.debugLevel > 0)
            cmonLog.debugLog(className, "runOnce", "", "", "Successfully captured data is = " + vectors);

          // Now Write the retrieved data..
          if (vectors.size() < 1) {
            logEvent("Critical", "Error: No Data points found.");
          } else {

            // On a send failure the monitor is closed and the executor shut down, but this branch
            // does not return; the loop goes on to the timing step and the sleep.
            if (!sendData(vectors)) {
              dataReader.shutDownThreadExecutor();
              logEvent("Critical", "Error: Unable to send data to NS/NDE.");
              closeMonitor((byte) 0);
            }
          }

          monitorProcessesTiming.setProcessTime((int)(System.currentTimeMillis() - sampleTime));
        }

        // Time taken in processing this sample
        long elapsedTime = System.currentTimeMillis() - lcurrtime;

        // The elapsed time of the whole iteration, including failed ones, is reported against the
        // configured interval.
        monitorProcessesTiming.setCurrData(cmonLog, cmonUtils, (int)elapsedTime, interval);

        if (newMonParam != null && newMonParam.getNumSamples() > 1) {
          sendData("SAMPLE_END\n");
        }

        // Receives the sample's start time rather than the elapsed time, so how much processing
        // time is deducted is decided inside sleepForInterval.
        sleepForInterval(lcurrtime, interval);

      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce = ", ex);
      closeMonitor();
    } finally {

      // Reached only for the second try, so dataReader is never null here; the missing-jar return
      // above exits before it.
      dataReader.shutDownThreadExecutor();
    }
  }

  /**
   * Seeds the new config with inherited separator, prefix and interval, then lets options override
   * them, and finally checks mandatory options in a fixed order: namespace, account file, then
   * metric configuration.
   */
  @Override
  public boolean parseOption(String[] args) {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseOption", "", "", "method called.");

    config = new AmazonCloudwatchConfiguration();
    config.setVectorSeperator(strVectorSeparator);
    config.setVectorPrefix(vectorPrefix);
    config.setInterval(interval);

    // The topology-specific path wins if that file exists; otherwise the controller-level path is
    // used, but only when controllerPath is non-empty. An -a option later overrides either.
    String fileName = "/cloud/aws/aws_account_config.json";
    String absFileName = controllerPath + topoName + fileName;

    if (new File(absFileName).exists()) {
      config.setConfigFile(absFileName);
    } else if (controllerPath != null && !controllerPath.equals("")) {
      config.setConfigFile(controllerPath + fileName);
    }

    try {
      boolean namespaceThere = false;
      boolean intervalThere = false;
      boolean vectorPrefixThere = false;
      boolean maxRetryThere = false;
      boolean vecReplaceSymbols = false;
      boolean awsConfThere = false;
      boolean vectorPersistCount = false;
      boolean delayTime = false;
      boolean accountFile = false;
      boolean regionFile = false;
      boolean numPerThreadSet = false;
      boolean maxPerThreadSet = false;
      int arg;
      // The 13 long options pair one to one with the short letters in the Getopt string; only D
      // takes no argument.
      LongOpt[] longopts = new LongOpt[13];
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
      longopts[11] = new LongOpt("numPerThread", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[12] = new LongOpt("maxPerThread", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      Getopt g = new Getopt(className, args, "f:N:i:X:r:v:c:T:a:R:p:P:D", longopts);
      // Unknown options then come back as '?' and are logged and skipped instead of failing the
      // parse.
      g.setOpterr(false); // We'll do our own error handling
      while ((arg = g.getopt()) != -1) {
        switch (arg) {
        case 'f':
          // Each case passes its flag for whether the option was already seen, before setting the
          // flag itself.
          String awsConfigFile = getAndCheckOptArg(awsConfThere, arg, g);
          config.setAwsConfig(awsConfigFile);
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the AWS Configuration File = " + awsConfigFile);

          awsConfThere = true;
          break;
        case 'N':
          String aamespace = getAndCheckOptArg(namespaceThere, arg, g);
          config.setAwsNamespace(aamespace);
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the AWS Namespace = " + aamespace);

          namespaceThere = true;
          break;
        case 'i':
          // Updates the inherited interval field too, so runOnce sleeps with the parsed value, not
          // only the config copy.
          interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalThere, arg, g));
          config.setInterval(interval);
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting Interval = " + interval);
          intervalThere = true;
          break;
        case 'p':
          // Unlike -r, -c and -T, a non-numeric value here is not caught locally; the outer catch
          // makes the whole parse return false.
          setNumPerThread(Integer.parseInt(getAndCheckOptArg(numPerThreadSet, arg, g)));
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Thread Per Metric Number = " + getNumPerThread());
          numPerThreadSet = true;
          break;
        case 'P':
          setMaxPerThread(Integer.parseInt(getAndCheckOptArg(maxPerThreadSet, arg, g)));
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Maximum Thread Per Metric = " + getMaxPerThread());
          maxPerThreadSet = true;
          break;
        case 'X':
          vectorPrefix = getAndCheckOptArg(vectorPrefixThere, arg, g);
          // NOPREFIX in any letter case stands for an empty prefix, since an empty argument cannot
          // be passed easily.
          if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
            vectorPrefix = "";
          config.setVectorPrefix(vectorPrefix);
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting Vector Prefix = " + vectorPrefix);
          vectorPrefixThere = true;
          break;
        case 'r':
          try {
            int maxRetryCount = Integer.parseInt(getAndCheckOptArg(maxRetryThere, arg, g));
            // maxRetryConnection is the limit runOnce compares against; a bad number keeps its
            // previous value.
            maxRetryConnection = maxRetryCount;
            config.setMaxRetryConn(maxRetryCount);
          } catch (NumberFormatException ex) {
            cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Max Retry Connection passed.", ex);
          }

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting Max Retry Connection = " + maxRetryConnection);
          maxRetryThere = true;
          break;
        case 'v':
          try {
            String vecSymbols = getAndCheckOptArg(vecReplaceSymbols, arg, g);
            config.setVectorReplaceSymbols(vecSymbols);
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting Vector replacement symbols = " + vecSymbols);
          } catch (NumberFormatException ex) {
            cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid vetcor replacement symbols configured.", ex);
          }

          vecReplaceSymbols = true;
          break;
        case 'c':
          try {
            maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(vectorPersistCount, arg, g));
            config.setMaxVectorPersistCount(maxVecPersistCount);
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the Max Vector Persist Count = " + config.getMaxVectorPersistCount());
          } catch (NumberFormatException ex) {

            cmonLog.stackTraceLog(className, "parseOption", "", "", "User configured invalid Max Vector Persist Count. So setting default Max Vector Persist Count = "
                + config.getMaxVectorPersistCount(), ex);
          }

          vectorPersistCount = true;
          break;
        // Data delay time is given in seconds and stored in minutes
        case 'T':
          try {
            // Integer division truncates: 90 seconds become 1 minute and 30 seconds become 0.
            int dataDelay = Integer.parseInt(getAndCheckOptArg(delayTime, arg, g)) / 60;
            config.setDelayTime(dataDelay);
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting Data Delay Time = " + config.getDelayTime() + " minutes.");
          } catch (NumberFormatException ex) {

            cmonLog.stackTraceLog(className, "parseOption", "", "", "User configured invalid Data Delay Time. So setting default Data Delay Time = " + config.getDelayTime(),
                ex);
          }

          delayTime = true;
          break;
        case 'a':
          String accountFilePath = getAndCheckOptArg(accountFile, arg, g);
          // Replaces whichever default account file path was resolved before the option loop.
          config.setConfigFile(accountFilePath);
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Amazon Account Configuration File = " + accountFilePath);
          accountFile = true;
          break;
        case 'R':
          String regionFilePath = getAndCheckOptArg(regionFile, arg, g);
          config.setRegionEndpointFile(regionFilePath);
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Region Endpoint Property File = " + regionFilePath);
          regionFile = true;
          break;
        case 'D':
          // Turns on debug both in the shared config parameters and in the log level of this run.
          cmonConfig.addConfigParam("debugFlag", "on");
          cmonLog.debugLevel = 1;
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the debug on.");
          break;
        case '?':
          if (cmonLog.debugLevel > 0)
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
          break;
        default:
          break;
        }
      }

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseOption", "", "", "Given monitor parameters = " + config.toString());

      // usage() logs a critical event and closes the monitor, and parsing then returns false.
      if (!namespaceThere) {
        usage("Mandatory option [-N/--namespace] is not configured.");
        return false;
      }

      // A null value here means no -a option and no default path was chosen, which happens when
      // the topology file is missing and controllerPath is empty.
      if (config.getConfigFile() == null) {
        usage("Mandatory option [-a/--accountFile] is not configured.");
        return false;
      }

      // Metric configuration from the parameters is used in preference to -f; -f is mandatory only
      // when none was supplied.
      if (monConfig != null && !monConfig.equals("")) {
        config.setMonConfig(monConfig);
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "AWS Metric Configuration is loaded from CONFIG.");
      } else if (!awsConfThere) {
        usage("Mandatory option [-f/--configFile] is not configured.");
        return false;
      }
    } catch (Exception ex) {
      // Also catches NumberFormatException from -p and -P; usage is not called on this path.
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parseOption.", ex);
      return false;
    }

    return true;
  }

  /**
   * Standalone entry: output goes to standard out wrapped in a DataOutputStream, and isFromMain
   * marks the run as not thread based.
   */
  public static void main(String[] args) {
    cm_amazon_cloudwatch_monitor cloudWatchObj = new cm_amazon_cloudwatch_monitor();// Constructor
    cloudWatchObj.outToClient = new DataOutputStream(System.out);// Always Set this
    cloudWatchObj.isFromMain = true;
    // On a false return nothing more happens here, since missing options were already reported and
    // the monitor closed through usage.
    if (cloudWatchObj.parseOption(args))
    {
      cloudWatchObj.runOnce();
    }
  }
}
