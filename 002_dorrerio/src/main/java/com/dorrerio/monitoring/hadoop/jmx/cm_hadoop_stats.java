/*
 * Reads Hadoop statistics over JMX for one MBean type, ResourceManagerQueue or zookeeper, chosen
 * by -S/--statsName, and writes them to the client stream once per interval. A constructor picks
 * where the parameters come from. startMonitor or main then calls parseOption, and on success
 * runOnce connects, gets a reader from HadoopDataReader and loops until the test is over. The
 * reader is handed currentResultMap, which printData turns into output lines. printData gives each
 * vector key a lasting sequence id the first time it appears and sends any delete-vector message
 * built from those ids.
 */
package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_jmx_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

public class cm_hadoop_stats extends cm_jmx_monitor {

  /**
   * Set only by -S/--statsName; parseOption accepts ResourceManagerQueue or zookeeper, ignoring
   * case, and runOnce passes it to HadoopDataReader to choose the reader.
   */
  private String mbeanType;
  /**
   * Given to the data reader in runOnce and read by printData each interval; its keys become
   * vector names in the output.
   */
  protected Map<String, Model> currentResultMap = new HashMap<String, Model>();
  /**
   * Used as a set of the keys in the current sample: cleared at the start of each printData, and
   * every value is an empty string.
   */
  private Map<String, String> currentVectorMap = new HashMap<String, String>();
  /**
   * Vector name to sequence id; entries are never removed, so a vector keeps its id for the life
   * of the monitor.
   */
  private Map<String, Integer> vecSeqIdMap = new HashMap<String, Integer>();

  /**
   * Next id to assign, starting at 0; the first three keys seen get 0, 1 and 2.
   */
  private Integer vecSeqIDs = 0;

  public cm_hadoop_stats(Server tst) {
    this.className = "cm_hadoop_stats";
    debugLogfileName = "cm_hadoop_stats_debug";
    errorLogfileName = "cm_hadoop_stats_error";

    this.server = tst;
    // Parameters come from the server object here; the executor constructor reads them from the
    // executor instead.
    newMonParam = tst.monParameters;

    configureLogsAndParam(newMonParam);
    this.outToClient = tst.outTOClient;
    newMonParam.clearMonConfig();

  }

  public cm_hadoop_stats(MonitorExecutor executorObject) {
    this.className = "cm_hadoop_stats";
    debugLogfileName = "cm_hadoop_stats_debug";
    errorLogfileName = "cm_hadoop_stats_error";
    this.executor = executorObject;
    configureLogsAndParam(executor.getMonParameters());
    newMonParam = executor.getMonParameters(); //Assigning parameters
    newMonParam.clearMonConfig();
  }

  /**
   * Used by main: there is no server or executor, logs are configured with null parameters and a
   * fresh MonParameters is built.
   */
  public cm_hadoop_stats() { // Default constructor

    this.className = "cm_hadoop_stats";
    debugLogfileName = "cm_hadoop_stats_debug";
    errorLogfileName = "cm_hadoop_stats_error";

    configureLogsAndParam(null);
    newMonParam = new MonParameters(1, cmonUtils, cmonLog, cmonConfig);
  }

  public void startMonitor() {
    try {
      // The cmdArgs string is split into an argument array; runOnce runs only when parsing
      // succeeds, because parseOption has already reported any failure through usage.
      if (parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs))) {
        runOnce();
      }
    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E203", "Caught exception in start monitor " + ex.toString(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
      closeMonitor();
    }
  }

  public boolean parseOption(String[] args) {
    cmonLog.setErrorDumpTime(30);
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseOption", "", "", "Method called. Arguments = " + Arrays.asList(args));

    if (args.length == 0) {
      cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
      return false;
    }

    int c;
    boolean isStatsNameSet = false;

    try {
      // Letters followed by a colon take an argument; the generic and JMX options are listed too
      // so that Getopt consumes their arguments, while the loop below acts only on S.
      commandOptionsAsString = "X:i:r:v:h:p:U:P:t:T:y:D:Z:K:u:o:m:n:S:f:QRe"; //Here taking varibale as string

      //call to parse monitor generic parameters
      if (!parseMonitorGenericParam(args)) {
        return false;
      }

      //call to parse JMX-related parameters
      if (!parseJMXOption(args)) {
        return false;
      }

      // --statsName maps to the same 'S' case as the short option and requires an argument.
      LongOpt[] longopts = new LongOpt[1]; // For custom long option

      longopts[0] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null,  'S');

      // Variable declaration
      Getopt g;
      // Getopt gets a copy, so any reordering it does leaves the caller's array unchanged.
      g = new Getopt(className, args.clone(), commandOptionsAsString, longopts);
      // Turns off Getopt's own error output; unknown options reach the default case and are only
      // logged.
      g.setOpterr(false);

      while ((c = g.getopt()) != -1) {
        switch (c) {

          case 'S':
            // The flag passed in tells the helper whether -S has already been seen.
            mbeanType = getAndCheckOptArg(isStatsNameSet, c, g);
            isStatsNameSet = true;
            if (cmonLog.debugLevel >= CmonLog.ERROR)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting mbean type= " + mbeanType);
            break;
          default:
            if (cmonLog.debugLevel >= CmonLog.ERROR)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());
            break;
        }
      }

      // For example, "-S zookeeper" passes both checks, while "-S hdfs" fails the second one.
      if( !isStatsNameSet) { // Check for mandatory option
        usage("Mandatory option [-S/--statsName <statsType>] is required and mbean type should be one of them <ResourceManagerQueue, zookeeper>");
        return false;
      } else if (!(mbeanType.equalsIgnoreCase("ResourceManagerQueue") || mbeanType.equalsIgnoreCase("zookeeper"))) {
        usage("Mandatory option [-S/--statsName <mbeanType>] should be one of them <ResourceManagerQueue, zookeeper>.");
        return false;
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", ex);
      usage("Exception in parsing monitor paramters = " + ex.toString());
      return false;
    }
    return true;
  }

  public void usage(String msg) {
    Utils.logErrorMsg(className, outToClient, "ERR_E203", msg, executor, cmonLog);
    // usage closes the monitor, so callers only need to return false after calling it.
    closeMonitor((byte)0);
  }

  public void runOnce() {

    if (cmonLog.debugLevel >= CmonLog.ERROR)
      cmonLog.debugLog(className, "runOnce", "", "", "method called");

    long curTime = -1;

    try {
      // initiateConnection keeps retrying until it connects, the retry check gives up or the test
      // ends.
      if(!initiateConnection()) {
        closeConnection();
        return;
      }

      MBeanDataReader dataReader = HadoopDataReader.getDataReader(mbeanType, cmonLog, currentResultMap, mbServerConnection, vectorPrefix, interval, strVectorSeparator);

      // loop until test is over. 
      while (!isTestOver()) {
        curTime = System.currentTimeMillis();

        try {
          dataReader.getAndSetModelData();
        } catch (Exception ex) {
          // The retry check decides whether to go on; continue starts the next read at once,
          // skipping printData and the sleep.
          if (!checkAndUpdateRetryCount(ex.toString(), (byte)0, curTime, interval)) {
            return;
          }

          continue;
        }

        // A false result means the map was null or a write failed, so the loop stops and the
        // finally block cleans up.
        if(!printData()) {
          return;
        }

        // Given the time the sample started, not the current time.
        sleepForInterval(curTime, interval);
      }
    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E203", "Exception in runOnce " + ex.toString(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", ex);
    } finally {
      // Runs on every exit, including the early returns above.
      closeConnection();
      this.closeMonitor();
    }
  }

  /**
   * This method is used to print Data 
   * @return
   */
  private boolean printData() {

    if(cmonLog.debugLevel >= CmonLog.ERROR)
      cmonLog.debugLog(className, "printData", "", "", "Method Called.");

    try {
      if (currentResultMap == null)
        return false;

      // The SAMPLE_BEGIN and SAMPLE_END markers are written only when more than one sample is
      // configured.
      if (newMonParam != null && newMonParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      currentVectorMap.clear();

      for (Map.Entry<String, Model> entry : this.currentResultMap.entrySet()) {
        //taking all key in vectormap that we get from the server in current sample
        if(!currentVectorMap.containsKey(entry.getKey()))
          currentVectorMap.put(entry.getKey(), "");

        // A new key is sent as "id:name|data" and later samples as "id|data"; a first-seen key q1
        // gives "0:q1|…", then "0|…" on the next interval.
        if (!this.vecSeqIdMap.containsKey(entry.getKey())) {
          this.vecSeqIdMap.put(entry.getKey(), this.vecSeqIDs++);
          sendData(this.vecSeqIdMap.get(entry.getKey()) + ":" + entry.getKey() + "|" + entry.getValue().printResult() + '\n');
        } else
          sendData(this.vecSeqIdMap.get(entry.getKey()) + "|" + entry.getValue().printResult() + '\n');
      }

      if (newMonParam != null && newMonParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");

      // Compares every id ever assigned with the keys of this sample; a non-empty result is sent
      // as one line.
      String vectors = cmonUtils.getDeleteVectorsFromSample(this.vecSeqIdMap, currentVectorMap);  
      if(vectors.length() > 0) {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage for " + vectors);
        sendData(vectors + "\n");
      }
    } catch (Exception ex) {
      // Returning false here makes runOnce stop.
      Utils.logErrorMsg(className, outToClient, "ERR_E284", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in printing data = ", ex);
      return false;
    }

    return true;
  }


  /**
   * This method to handle connection between the server and client
   * If connection not made then it will retry 
   * @return
   */
  public boolean initiateConnection() {

    if (cmonLog.debugLevel >= CmonLog.ERROR)
      cmonLog.debugLog(className, "initiateConnection", "", "", "Method Started");

    long curTime = -1;

    while (!isTestOver()) {
      try {
        curTime = System.currentTimeMillis();

        createMBeanServerConnection();
        // Resets the retry count after a success, so later failures count from zero.
        currRetry = 0;
        return true;
      } catch (Exception ex) {
        // The return value chooses between a stack trace, a one-line error and no log at all.
        int ret = cmonLog.addUpdateErrorTime(ex.getMessage());
        if (ret == CmonLog.PRINT_EXCEPTION)
          cmonLog.stackTraceLog(className, "initiateConnection", "", "", "Connection is not made with the server, Current retry count = " + currRetry + ", Max Retry Count = " + maxRetryConnection + ", Msg = ", ex);
        else if (ret == CmonLog.PRINT_ERROR_MESSAGE)
          cmonLog.errorLog(className, "initiateConnection", "", "", "Connection is not made with the server, Current retry count = " + currRetry + ", Max Retry Count = " + maxRetryConnection + ", Msg = " + ex.getMessage());

        if (!checkAndUpdateRetryCount(ex.getMessage(), (byte)1, curTime, interval))
          return false;
      }
    }
    // Reached only when the test ends before a connection is made.
    return false;
  }

  /**
   * Entry point for running the monitor standalone, writing output to stdout
   */
  public static void main(String[] args) {

    cm_hadoop_stats tobj = new cm_hadoop_stats();

    // When run standalone, output goes to stdout instead of a client socket stream.
    tobj.isFromMain = true;
    tobj.outToClient = new DataOutputStream(System.out);
    if (tobj.parseOption(args)) {
      tobj.runOnce();
    }
  }
}
