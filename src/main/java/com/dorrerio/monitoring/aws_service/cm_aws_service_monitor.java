/*
 * Reads metrics for one AWS namespace and streams them, as numbered vector lines, to a client
 * output stream. An instance is built from a Server, from a MonitorExecutor, or with no arguments
 * for main; each constructor sets the log names and print level, then builds a Configuration.
 * startMonitor or main first runs parseOption, which fills the Configuration, and then takes one
 * of two paths. With print level "header", printVector sends a single list of id:name pairs and
 * closes. Otherwise runOnce loops: it fetches, sends the data through printData, checks whether to
 * stop, and sleeps. printVector and printData share seqnVectorMap and vecSeqIDs, so each vector
 * name keeps the same id across samples.
 */
package com.dorrerio.monitoring.aws_service;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonLog;

/**
 * Java Monitor - showing metrics and a set of objects on AWS Cloud.
 */
public class cm_aws_service_monitor extends cm_generic_monitor implements Monitor {

  //AWS regions to monitor
  private Set<String> awsRegionsSet = new HashSet<String>();

  //Customer AWS namespace
  private String awsNameSpace = "";
   
  //Registration related data structurese 
  private HashMap<String, Integer> seqnVectorMap = new HashMap<String, Integer>();
  /**
   * Next sequence id to hand out. It starts at the int default 0 and is post-incremented for each
   * new vector name, so the first vector seen gets 0 and the second gets 1.
   */
  private int vecSeqIDs;
 
  //configuration related data
  Configuration configuration = null;

  //retry variable
  private int retryCount = 0;

  //variable in case when Proxy password is passed encrypted
  private boolean isPasswordEncrypted = false;

  /**
   * Stays null with the no-arg constructor. runOnce then keeps looping only because isFromMain is
   * set, and printData leaves out the sample begin and end markers.
   */
  private MonParameters monParam = null;

  /**
   * Keeps the server, so that runOnce reads heartbeats from it and startMonitor takes its output
   * stream and argument string.
   */
  public cm_aws_service_monitor(Server server) {
    this.server = server;
    monParam = server.monParameters;

    debugLogfileName = "cm_aws_service_monitor_debug";
    errorLogfileName = "cm_aws_service_monitor_error";

    className = "cm_aws_service_monitor";

    //Fixed parameter to be changed by runtime chages
    printLevel = "data";

    // Configuration is created only after the log setup, and it is given this monitor's cmonLog.
    configureLogsAndParam(server.monParameters);
    configuration = new Configuration(cmonLog);
  }

  /**
   * Used by main: server, executor and monParam stay null, so the heartbeat and executor checks in
   * runOnce are both skipped.
   */
  public cm_aws_service_monitor() {

    debugLogfileName = "cm_aws_service_monitor_debug";
    errorLogfileName = "cm_aws_service_monitor_error";

    className = "cm_aws_service_monitor";

    //Fixed parameter to be changed by runtime chages
    printLevel = "data";

    configureLogsAndParam(null);
    configuration = new Configuration(cmonLog);
  }

  //-------------------------------------------------------------------------------------------------------------

  /**
   * Constructor for monitor
   * @param executor MonitorExecutor class instance
   */
  public cm_aws_service_monitor(MonitorExecutor executor) {
    // With an executor and no server, runOnce stops when executor.isMonitorOver() is true, instead
    // of reading heartbeats.
    this.executor = executor;
    monParam = executor.getMonParameters();

    debugLogfileName = "cm_aws_service_monitor_debug";
    errorLogfileName = "cm_aws_service_monitor_error";

    className = "cm_aws_service_monitor";

    //Fixed parameter to be changed by runtime chages
    printLevel = "data";

    configureLogsAndParam(executor.getMonParameters());
    configuration = new Configuration(cmonLog);
  }
  //---------------------------------------------------------------------------------------------------

  /**
   * Parse user's command line options.
   **/
  @Override
  public boolean parseOption(String args[]) {
    // Each option is stored in a field or passed to configuration. getAndCheckOptArg also receives
    // the flag saying whether that option was already seen. Missing mandatory options are handled
    // by usage; false is returned only when an exception reaches the outer catch.
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseOption", "", "", "method called.");

    int c;
    String proxyHost = null;
    String proxyPort = null;
    String proxyUser = null;
    String proxyPassword = null;
    try { // Command parsing
      boolean argProxyhost = false;
      boolean argProxyPort = false;
      boolean argProxyUserName = false;
      boolean argProxyPassword = false;
      boolean argAwsAccessKey = false;
      boolean argAwsSeceretKey = false;
      boolean argAwsNamespace = false;
      boolean argAwsRegion = false;
      boolean argInterval = false;
      boolean argRetry = false;
      boolean argPrintLevel = false;
      boolean argPrefix = false;

      Getopt g = new Getopt(className, args, "H:P:u:p:A:S:N:R:i:r:L:X:IDe");
      while ((c = g.getopt()) != -1) {
        switch (c) {
        case 'L':
          printLevel = getAndCheckOptArg(argPrintLevel, c, g);
          configuration.setPrintLevel(printLevel);
          argPrintLevel = true;
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Argument printLevel = " + printLevel);
          break;

        case 'i':
          String tempiInterval = getAndCheckOptArg(argInterval, c, g);
          argInterval = true;
          // The validated value is later used as the Thread.sleep time in milliseconds in runOnce.
          this.interval = cmonUtils.ValidateInterval(tempiInterval);
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Argument Interval = " + tempiInterval + ", After validation Interval = " + this.interval);
          break;

        case 'r':
          String tempRInterval = getAndCheckOptArg(argRetry, c, g);
          argRetry = true;
          try {
            // runOnce closes the monitor once this many fetches in a row come back empty. If
            // parsing fails, the field keeps whatever value it already had.
            maxRetryConnection = Integer.parseInt(tempRInterval);

            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Argument Retry = " + tempRInterval);
          } catch (Exception e) {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Incorrect Argument Retry = " + tempRInterval + ", Setting default value 60");
          }
          break;

        // Getopt returns '?' for an unknown option or an option whose required argument is
        // missing.
        case '?':
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Invalid option");
          usage("Invalid option " + c + " option.");
          break;

        case 'H':
          // The proxy values are held in locals and applied after the loop, and only if all four
          // proxy options were given.
          proxyHost = getAndCheckOptArg(argProxyhost, c, g);
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "AWS cloud proxy host = " + proxyHost);
          argProxyhost = true;
          break;

        case 'P':
          proxyPort = getAndCheckOptArg(argProxyPort, c, g);
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "AWS cloud proxy port = " + proxyPort);
          argProxyPort = true;
          break;

        case 'u':
          proxyUser = getAndCheckOptArg(argProxyUserName, c, g);
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "AWS cloud proxy user name = " + proxyUser);
          argProxyUserName = true;
          break;

        case 'p':
          proxyPassword = getAndCheckOptArg(argProxyPassword, c, g);
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "AWS cloud proxy password = ****");
          argProxyPassword = true;
          break;

        case 'A':
          String awsAccessKey = getAndCheckOptArg(argAwsAccessKey, c, g);
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "AWS cloud access key = " + awsAccessKey);
          configuration.setAwsAccessKey(awsAccessKey);
          argAwsAccessKey = true;
          break;

        case 'e':
          // Marks the -p value as encrypted. Decryption happens after the loop, so -e and -p may
          // appear in either order.
          isPasswordEncrypted = true;
          break;

        case 'S':
          String awsSeceretKey = getAndCheckOptArg(argAwsSeceretKey, c, g);
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "AWS cloud secret key = ****");
          configuration.setAwsSecretKey(awsSeceretKey);
          argAwsSeceretKey = true;
          break;

        case 'R':
          String awsRegions = getAndCheckOptArg(argAwsRegion, c, g);
          // Takes a comma-separated list. For example, "us-east-1,eu-west-1" adds two regions;
          // entries are not trimmed, and duplicates collapse because the target is a set.
          String regions[] = awsRegions.split(",");
          for (String region : regions) {
            awsRegionsSet.add(region);
          }
          // The same set object is passed that later regions would be added to.
          configuration.setAWSRegionSet(awsRegionsSet);
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "AWS region list  = " + awsRegionsSet.toString());
          argAwsRegion = true;
          break;

        case 'D':
          cmonConfig.addConfigParam("debugFlag", "on");
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the debug on");
          break;

        case 'N':
          awsNameSpace = getAndCheckOptArg(argAwsNamespace, c, g);
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "AWS name space  = " + awsNameSpace.toString());
          argAwsNamespace = true;
          break;

        case 'X':
          // "NOPREFIX", in any letter case, stands for an empty prefix.
          vectorPrefix = getAndCheckOptArg(argPrefix, c, g);
          //this in  the case when vector prefix is not passed as arguments
          if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
            vectorPrefix = "";

          argPrefix = true;
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Argument vectorPrefix = " + vectorPrefix);
          break;

        default:
          break;
        }
      }

      // This stops the monitor when either -A or -S is absent; both must be given to pass this
      // check.
      if ((argAwsAccessKey == false) || (argAwsSeceretKey == false)) {
        /* mandatory argument */
        usage("Mandatory option [-A <AWS AccessKey>] and [-S AWS SecretKey] are mandatory monitor parameters.");
      }

      if (argAwsNamespace == false) {
        /* mandatory argument */
        usage("Mandatory option [-N <AWS NameSpace>] is mandatory monitor parameter.");
      }

      // configure everything that related to proxy
      if (argProxyhost && argProxyPassword && argProxyPort && argProxyUserName) {
        // If only some of -H, -P, -u and -p are given, this block is skipped and no proxy is
        // configured.
        configuration.setProxyhost(proxyHost);
        if (isPasswordEncrypted)
          configuration.setProxyPassword(cmonUtils.decryptText(proxyPassword));
        else
          configuration.setProxyPassword(proxyPassword);

        configuration.setProxyPort(proxyPort);
        configuration.setProxyUserName(proxyUser);
        configuration.setProxyUsed(true);

        // A proxy configuration that fails validation closes the monitor instead of continuing
        // without a proxy.
        if (!configuration.validateProxyCrediatianls()) {
          cmonLog.errorLog(className, "parseOption", "", "", "Error in validationg proxy credentials.");
          closeMonitor();
        } else
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Proxy Used Status = ");
      }

      //vector separator
      configuration.setVectorSeprator(strVectorSeparator);              
      //vector prefix
      configuration.setVectorPrefix(vectorPrefix);

    } catch (Exception e) {
      // Any exception in parsing, for example from decryptText, makes the method return false.
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      return false;
    }
    return true;
  }

  //---------------------------------------------------------------------------------------------------------

  /**
   * Main running loop.
   */
  @Override
  public void runOnce() {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "runOnce", "", "", "method callled.");

    // Declared outside the try so that the catch block can shut down its executor.
    AWSDataReader amg = null;
    try {
      // The reader is created once per run and reused on every iteration; the factory is given the
      // namespace and configuration.
      amg = new AWSDataReaderFactory(cmonLog).createMetricsManager(awsNameSpace, configuration);
      // Loops while monParam exists and is not interrupted. When started from main, it loops
      // regardless of monParam.
      while (((monParam != null) && (!monParam.isInterrupted())) || (isFromMain)) {
        //Checks if current test is over or not. If test is over, close the monitor.
        if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun); 
          amg.shutDownExecutor();
          closeMonitor();
        }

        // fetchMetrics fills the map that getVectorDataModelMap returns on the next line.
        amg.fetchMetrics();
        ConcurrentHashMap<String, AWSModel> avcHashMap = amg.getVectorDataModelMap();

        if ((avcHashMap == null) || (avcHashMap.isEmpty())) {
          // A success resets the counter, so only consecutive failures count. With
          // maxRetryConnection 3, the sequence fail, fail, success, fail leaves retryCount at 1.
          retryCount++;
          cmonLog.errorLog(className, "runOnce", "", "", "Monitor is retrying to make connection to aws cloud with attempt " + retryCount);
        } else {
          retryCount = 0;
          printData(avcHashMap, amg);
        }

        // If retry count is grater then max retry then call close monitor
        if (retryCount >= maxRetryConnection) {
          cmonLog.errorLog(className, "runOnce", "", "", "Method called for " + retryCount + " time. Maximum limit '" + maxRetryConnection + "' reached for retrying a new connection. Closing the Monitor.");
          amg.shutDownExecutor();
          closeMonitor();
        }
        
        //read heartbeat from NetStorm
        if(server != null){
          // The heartbeat is read once per iteration, after the data is sent. CONNECTION_CLOSED
          // closes the monitor and leaves runOnce with return.
          int heartBeat = server.readHearBeatMessageFromNS();
          if (heartBeat == Server.CONNECTION_CLOSED) {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            return;
          }
        }  
        else if(executor != null){
          // The executor path has no heartbeat, so the executor's own over flag decides when to
          // stop.
          if(executor.isMonitorOver()){
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            return;
          }
        }

        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " +interval);
        // interval is in milliseconds, as set through -i.
        Thread.sleep(interval);          
      }

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "exception ocuured:", e);
      if (amg != null)
        amg.shutDownExecutor();
      // Reports the exception text to the client and closes, after the reader's executor has been
      // shut down.
      showErrorAndExit("Exception - ", e);
    }
  }

  /**
   * Formats and sends data to NS
   * @param avcHashMap Vectors names and Values
   */
  private void printData(ConcurrentHashMap<String, AWSModel> avcHashMap, AWSDataReader adr) {
    // Sends one sample. Lines go out in key-set order, and afterwards vectors missing from this
    // sample are reported for deletion.
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "printData", "", "", "method called. Data = " + avcHashMap.toString());

    try {
      // Records the names present in this sample. It is compared with seqnVectorMap to find
      // vectors that have disappeared.
      HashMap<String, String> sampleVectors = new HashMap<String, String>();

      //if num of samples is not 1, send sample begin message
      if ((monParam != null)
          && (monParam.getNumSamples() > 1)) {
        // Begin and end markers wrap the sample only when more than one sample is configured.
        sendData("SAMPLE_BEGIN\n");
      }

      for (String VectorName : Utils.getKeySet(avcHashMap)) {
        AWSModel obj = avcHashMap.get(VectorName);
        if (!sampleVectors.containsKey(VectorName)) {
          sampleVectors.put(VectorName, "");
        }

        // The first time a name appears it is sent with its id and name, for example
        // "0:/A1|1234|5678". Later samples send only the id, as "0|1234|5678".
        if (!seqnVectorMap.containsKey(VectorName)) {
          //Populate vector name map
          seqnVectorMap.put(VectorName, vecSeqIDs++);

          /*For monitor (jar) from main, send vector:vector_name|value1|value2
           *Ex: 1:/A1|1234|5678 */
          cmonLog.debugLog(className, "printData", "", "", "Sending data to NS: " + seqnVectorMap.get(VectorName)+":"+VectorName + "|" + obj.getData() + '\n');
          sendData(seqnVectorMap.get(VectorName)+":"+VectorName + "|" + obj.getData() + '\n');
        } else {
          /* else send vector seq_id:data
           For monitor (jar) from main, send vector_seq_id|value1|value2
           Ex:1|1234|5678*/
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "printData", "", "", "Sending data to NS: " + seqnVectorMap.get(VectorName) + "|" + obj.getData() + '\n');
          sendData(seqnVectorMap.get(VectorName) + "|" + obj.getData() + '\n');
        }
      }

      //Identify vectors to be deleted and sending delete vectors message (with vector sequence ID) to NS
      String deleteVectorMesage = cmonUtils.getDeleteVectorsFromSample(seqnVectorMap, sampleVectors);
      // An empty string means no previously known vector is missing from this sample.
      if (!deleteVectorMesage.equals("")) {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage for " + deleteVectorMesage);
        sendData(deleteVectorMesage);
      }

      if ((monParam != null)
          && (monParam.getNumSamples() > 1)) {
        sendData("SAMPLE_END\n");
      }
    } catch (Exception e) {
      // Any failure while sending is treated as the connection being closed: an event is logged,
      // the reader is shut down and the monitor is closed.
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
      logEvent("Critical", "Connection closed by netstorm");
      adr.shutDownExecutor();
      closeMonitor();
    }
  }

  /**
   * This function to closed the monitor when needed.
   * @param err error string
   * @param e Exception
   */
  private void showErrorAndExit(String err, Exception e) {
    // Logs the error and exception, writes the raw error text to the client, then closes the
    // monitor.
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "showErrorAndExit", "", "", "Method called. err = " + err + ", Exception = " + e);

    if (e != null)
      cmonLog.stackTraceLog(className, "showErrorAndExit", "", "", "Exception - ", e);

    if (err != null)
      cmonLog.errorLog(className, "showErrorAndExit", "", "", "Error: " + err);

    try {
      // The text is written as is, with no trailing newline.
      outToClient.write(err.getBytes());
    } catch (IOException ioe) {
      cmonLog.stackTraceLog(className, "showErrorAndExit", "", "", "Error in writing data to client", ioe);
    }

    closeMonitor();
  }

  @Override
  public void usage(String err) {
    // Logs the reason and a critical event with the full option syntax, then closes the monitor.
    cmonLog.errorLog(className, "usage", "", "", err);
    logEvent("Critical", "Error: Usage - " + className + " -A <AWSAccessKey> -S <AWSSecretKey> -R <regions> -N <nameSpace> -L <printLevel> [-H proxyhost] [-P proxyPort] [-u proxyUsrName] [-p proxyPassword] [-i Interval in milli-seconds] [-D - to enable debug log] [-X -prefix]");
    logEvent("Critical", "Error:" + err);
    closeMonitor();
  }

  @Override
  public void startMonitor() {
    try {
      // Marked as not run from main, so the runOnce loop depends on monParam not being
      // interrupted.
      isFromMain = false;
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "startMonitor", "", "", "method called");

      String cmdArgs = null;
      if (server != null) {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "","Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs);

        // Only the server branch assigns outToClient here; the executor branch only reads the
        // argument string.
        outToClient = server.outTOClient;
        cmdArgs = server.monParameters.cmdArgs;
      } else {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        cmdArgs = executor.getMonParameters().cmdArgs;
      }

     // The single argument string is split into an array in the form parseOption and Getopt
     // expect.
     parseOption(cmonUtils.convertStringTOStringArray(cmdArgs));

     // Print level "header" selects the one-time vector listing; any other level runs the data
     // loop.
     if (printLevel.equals("header"))
        printVector();
     else
        runOnce();

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }
  
  public static void main(String args[]) {
    cm_aws_service_monitor ac = new cm_aws_service_monitor();
    // Set after construction, so runOnce loops even though monParam is null in this mode.
    ac.isFromMain = true;
    // When run from main, all protocol lines go to standard output.
    ac.outToClient = new DataOutputStream(System.out);
    ac.parseOption(args);

    if (ac.printLevel.equals("header"))
      ac.printVector();
    else
      ac.runOnce();
  }

  /**
   * This function print the vector name and exits.
   */
  private void printVector(){
    // Fetches once, assigns ids to all current vector names, sends them as a single line, and
    // closes.
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "printVector", "", "", "Method called.");

    AWSDataReader amg = null;
    try{     
      // A separate reader is created here; it is not the one runOnce would use.
      amg = new AWSDataReaderFactory(cmonLog).createMetricsManager(awsNameSpace, configuration);
      amg.fetchMetrics();
      ConcurrentHashMap<String, AWSModel> dataHM = amg.getVectorDataModelMap();

      Set vectorSet = Utils.getKeySet(dataHM);
      StringBuffer buffer = new StringBuffer();
      if((vectorSet != null) && (vectorSet.size() > 0)) {
        Iterator itr = vectorSet.iterator();
        //populate vector name map
        while(itr.hasNext()){
          String vectorName = (String) itr.next();
          // New names get ids from the same counter that printData uses, so ids stay consistent
          // between the two paths.
          if(!seqnVectorMap.containsKey(vectorName))
            seqnVectorMap.put(vectorName, vecSeqIDs++);
          
          // Builds space-separated id:name pairs, for example "0:/A1 1:/A2 " followed by a
          // newline.
          buffer.append(seqnVectorMap.get(vectorName)).append(":").append(vectorName).append(" ");
        }

        buffer.append('\n'); 
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "printVector", "", "", "Vectors are:" + seqnVectorMap.keySet());
      } 
      else {
        cmonLog.errorLog(className, "printVector", "", "", "vector list is empty hence closing monitor");
        amg.shutDownExecutor();
        closeMonitor();
      }

      if (!buffer.equals("")) {
        sendData(buffer.toString());
      } else {
        sendData("Warning: No vectors.\n");
      }

      // Runs after sending, so the header path always ends by closing the monitor.
      amg.shutDownExecutor();
      closeMonitor();
    }
    catch (Exception e){
      logEvent("Critical", "Caught exception in printing vectors, may be connection is termineted form AWS Cloud");
      cmonLog.stackTraceLog(className, "printVector", "", "", "Caught exception in printing vectors, may be connection is termineted form AWS Cloud", e);
      amg.shutDownExecutor();
      closeMonitor();
    }
  }  
}
