/*
 * Runs one Kafka JMX stats monitor, driven either by a server, by an executor or from the command
 * line through main. parseOption must succeed before runOnce, and it accepts only the stats type
 * brokerService. runOnce connects, then gets a reader for that type from KafkaDataReader and
 * repeats a cycle until the test is over: the reader refreshes currentResultMap, printData writes
 * it out, and the loop sleeps for the interval. Vector names get stable numeric ids that persist
 * across cycles, so only a name's first appearance carries the full name.
 */
package com.dorrerio.monitoring.kafka;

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

public class cm_kafka_stats extends cm_jmx_monitor
{

  /**
   * Stats type from -S/--statsName; parseOption accepts it only when it equals brokerService,
   * ignoring case.
   */
  private String mbeanType;

  /**
   * This same map object is handed to the data reader in runOnce and read by printData each cycle.
   */
  protected Map<String, Model> currentResultMap = new HashMap<String, Model>();

  /**
   * Keys present in the current cycle only; it is rebuilt from scratch in every printData call.
   */
  private Map<String, String> currentVectorMap = new HashMap<String, String>();
  /**
   * Vector name to numeric id. An id is assigned on a name's first appearance, and nothing here
   * ever removes it.
   */
  private Map<String, Integer> vecSeqIdMap = new HashMap<String, Integer>();

  /**
   * Next id to hand out; it only grows, so ids are never reused.
   */
  private Integer vecSeqIDs = 0;

  /**
   * Takes its parameters and output stream from the server. The monitor config is cleared after
   * the logs and parameters are set up.
   */
  public cm_kafka_stats(Server server)
  {
    className = "cm_kafka_stats";
    debugLogfileName = "cm_kafka_stats_debug";
    errorLogfileName = "cm_kafka_stats_error";
    this.server = server;
    this.newMonParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    this.outToClient = server.outTOClient;
    newMonParam.clearMonConfig();
  }

  /**
   * Executor variant; unlike the server constructor it does not set outToClient.
   */
  public cm_kafka_stats(MonitorExecutor executor)
  {
    className = "cm_kafka_stats";
    debugLogfileName = "cm_kafka_stats_debug";
    errorLogfileName = "cm_kafka_stats_error";
    this.executor = executor;
    this.newMonParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    newMonParam.clearMonConfig();
  }

  /**
   * Used by main, which sets outToClient afterwards; it builds its own MonParameters instead of
   * taking one from a server or executor.
   */
  public cm_kafka_stats()
  {
    className = "cm_kafka_stats";
    debugLogfileName = "cm_kafka_stats_debug";
    errorLogfileName = "cm_kafka_stats_error";
    configureLogsAndParam(null);
    this.newMonParam = new MonParameters(1, cmonUtils, cmonLog, cmonConfig);

  }

  /**
   * Reports ERR_E203 and closes the monitor, so every parse failure that goes through here also
   * ends the monitor.
   */
  @Override
  public void usage(String error)
  {
    Utils.logErrorMsg(this.className, this.outToClient, "ERR_E203", error, this.executor, this.cmonLog);
    closeMonitor((byte) 0);
  }

  @Override
  public boolean parseOption(String args[])
  {
    cmonLog.setErrorDumpTime(30);
    if (cmonLog.debugLevel >= CmonLog.INFO)
      this.cmonLog.debugLog(className, "parseOption", "", "", "Method called. Arguments = " + Arrays.asList(args));
    // An empty argument array is rejected before any option parsing.
    if (args.length == 0)
    {
      this.cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
      return false;
    }
    final String LONGOPT_STATSNAME = "statsName";
    try
    {

      // Only S takes effect in the switch below; the other letters are listed so Getopt does not
      // misread their values.
      commandOptionsAsString = "X:i:r:v:h:p:U:P:t:T:y:D:Z:K:u:o:m:n:S:f:QRe";

      // Generic and JMX options are parsed from the same arguments first, and a failure in either
      // stops parsing.
      if (!parseMonitorGenericParam(args))
        return false; // sending false will be discarded
      if (!parseJMXOption(args))
        return false; // sending false will be discarded

      boolean statsNameFlag = false;

      LongOpt longOpts[] = new LongOpt[1];
      longOpts[0] = new LongOpt(LONGOPT_STATSNAME, LongOpt.REQUIRED_ARGUMENT, null, 'S');

      // Getopt gets a copy of the arguments, so it can reorder them without touching args.
      Getopt charOption = new Getopt(className, args.clone(), commandOptionsAsString, longOpts);
      // With opterr off, Getopt prints nothing for unknown options; they reach the default case
      // and are only logged.
      charOption.setOpterr(false);

      // Start going through all command line arguments
      for (int option; (option = charOption.getopt()) != -1;)
      {
        // Process arguments of command line one at a time (always one argument
        // and its value - if value is needed for argument)
        switch (option)
        {
          case 'S':
            // -S or --statsName <mbean_type>

            mbeanType = getAndCheckOptArg(statsNameFlag, option, charOption);
            // The flag is also passed into getAndCheckOptArg on a later -S, and it records that
            // the mandatory option was seen.
            statsNameFlag = true;// to avoid multiple entries of the -S or --statsName option in arguments
            if (cmonLog.debugLevel >= CmonLog.ERROR)
              this.cmonLog.debugLog(className, "parseOption", "", "", "Setting mbean type= " + this.mbeanType);
            break;

          default:
            if (cmonLog.debugLevel >= CmonLog.ERROR)
              this.cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + ((char) charOption.getOptopt()));
        }
      }
      // The option is required. Its value is then checked case-insensitively, so "BROKERSERVICE"
      // passes and any other value goes to usage.
      if (!statsNameFlag)
      {
        usage("Mandatory option [-S/--statsName <statsType>] is required and mbean type should be one of them <brokerService>");
        return false;
      }
      else if (mbeanType.equalsIgnoreCase("brokerService"))
      {
        return true;
      }
      else
      {
        usage("Mandatory option [-S/--statsName <mbeanType>] should be one of them <brokerService>.");
        return false;
      }

    } catch (Exception e)
    {
      this.cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      usage("Exception in parsing monitor paramters = " + e.toString());
      return false;
    }
  }

  @Override
  public void runOnce()
  {
    if (cmonLog.debugLevel >= CmonLog.ERROR)
      this.cmonLog.debugLog(className, "runOnce", "", "", "method called");
    long startTime1 = -1;
    boolean flag = false;

    try
    {
      flag = initiateConnection();

      // If no connection could be made, for example because retries ran out or the test ended, it
      // is closed and the method returns before a reader is built.
      if (!flag)
      {
        closeConnection();// close the connection before leaving from here.
        return;
      }

      MBeanDataReader mBeanDataReader = KafkaDataReader.getDataReader(this.mbeanType, cmonLog, this.currentResultMap, this.mbServerConnection, this.vectorPrefix, strVectorSeparator);// reader for the selected mbean type

      while (!isTestOver()) // if the test is not finished
      {
        startTime1 = System.currentTimeMillis();

        try
        {
          // Refreshes currentResultMap for this cycle.
          mBeanDataReader.getAndSetModelData();
        } catch (Exception e)
        {
          // A read failure either ends monitoring or retries at once with continue, skipping
          // printData and the sleep for that cycle.
          flag = checkAndUpdateRetryCount(e.toString(), (byte) 0, startTime1, interval);

          if (!flag)
            return;
          else
            continue;
        }
        flag = printData();

        // A failed write, or a null result map, ends the loop.
        if (!flag)
          return;
        else
        {
          // sleep for interval
          sleepForInterval(startTime1, interval);
        }
      }
    } catch (Exception e)
    {
      Utils.logErrorMsg(this.className, this.outToClient, "ERR_E203", "Exception in runOnce " + e.toString(), this.executor, this.cmonLog);
      this.cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
    } finally
    {
      // after collecting the data close the connection to the server
      closeConnection();
      closeMonitor();
    }
  }

  @Override
  public void startMonitor()
  {

    try
    {
      // newMonParam.cmdArgs is converted to an argument array; monitoring starts only if parsing
      // succeeds.
      if (this.parseOption(cmonUtils.convertStringTOStringArray(this.newMonParam.cmdArgs)))
      {
        runOnce();
      }
    } catch (Exception e)
    {
      Utils.logErrorMsg(this.className, this.outToClient, "ERR_E203", "Caught exception in start monitor " + e.toString(), this.executor, this.cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
      closeMonitor();
    }
  }

  /**
   * Method to print the monitor data
   */

  private boolean printData()
  {
    // Each data line is "id|values". A name's first appearance instead writes "id:name|values",
    // which tells the receiver which name the id stands for.
    if (cmonLog.debugLevel >= CmonLog.ERROR)
      this.cmonLog.debugLog(className, "printData", "", "", "Method Called.");
    try
    {
      if (this.currentResultMap == null) // if no mbean is found
        return false;

      //batching
      if (this.newMonParam != null && this.newMonParam.getNumSamples() > 1)
      {
        this.sendData("SAMPLE_BEGIN\n");
      }

      this.currentVectorMap.clear();
      // find the data from current Result
      for (Map.Entry<String, Model> entry : this.currentResultMap.entrySet())
      {
        if (!currentVectorMap.containsKey(entry.getKey()))
          currentVectorMap.put(entry.getKey(), "");
        // Example: the first new name gets id 0 and sends "0:name|…". The next cycle sends "0|…"
        // for it, and the next new name gets id 1.
        if (!this.vecSeqIdMap.containsKey(entry.getKey()))
        {
          vecSeqIdMap.put(entry.getKey(), vecSeqIDs++);
          this.sendData(vecSeqIdMap.get(entry.getKey()) + ":" + entry.getKey() + "|" + entry.getValue().printResult() + '\n'); // send header message
        } else
        {
          this.sendData(vecSeqIdMap.get(entry.getKey()) + "|" + entry.getValue().printResult() + '\n');
        }
      }

      if (this.newMonParam != null && this.newMonParam.getNumSamples() > 1)
      {
        this.sendData("SAMPLE_END\n");
      }

      // Known ids are compared with this cycle's names. The delete message comes after SAMPLE_END
      // and is sent only when non-empty.
      String vectorsToDelete = this.cmonUtils.getDeleteVectorsFromSample(this.vecSeqIdMap, currentVectorMap);

      if (vectorsToDelete.length() > 0)
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          this.cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage for " + vectorsToDelete);

        this.sendData(vectorsToDelete + '\n');
      }

      return true;
    } catch (Exception e)
    {
      Utils.logErrorMsg(this.className, this.outToClient, "ERR_E284", e.getMessage(), this.executor, this.cmonLog);
      this.cmonLog.stackTraceLog(className, "printData", "", "", "Exception in printing data = ", e);
      return false;
    }
  }

  /**
   * Keeps retrying until a connection is made, the retry check gives up, or the test is over; only
   * the first case returns true.
   */
  public boolean initiateConnection()
  {
    if (cmonLog.debugLevel >= CmonLog.ERROR)
      this.cmonLog.debugLog(className, "initiateConnection", "", "", "Method Started");
    long attemptStartTime = -1;

    while (!isTestOver())
    {
      try
      {
        attemptStartTime = System.currentTimeMillis();
        this.createMBeanServerConnection();
        // after getting connection set retry count zero
        currRetry = 0;

        return true;
      } catch (Exception e)
      {
        // The returned code decides whether this failure is logged with a stack trace, as a
        // message, or not at all.
        int val = this.cmonLog.addUpdateErrorTime(e.getMessage());

        if (val == CmonLog.PRINT_EXCEPTION)
          this.cmonLog.stackTraceLog(className, "initiateConnection", "", "", "Connection is not made with the server, Current retry count = " + currRetry + ", Max Retry Count = " + maxRetryConnection + ", Msg = ", e);
        else if (val == CmonLog.PRINT_ERROR_MESSAGE)
          this.cmonLog.errorLog(className, "initiateConnection", "", "", "Connection is not made with the server, Current retry count = " + currRetry + ", Max Retry Count = " + maxRetryConnection + ", Msg = " + e.getMessage());

        // Each failure goes through the shared retry check with its start time and the interval;
        // when the check fails, the connection attempt is abandoned.
        if (!this.checkAndUpdateRetryCount(e.getMessage(), (byte) 1, attemptStartTime, this.interval))
          return false;
      }
    } // end of while

    return false;
  }

  /**
   * Main method
   * 
   * @param args command line arguments
   */
  public static void main(String[] args)
  {
    // Standalone entry: writes results to standard output and starts monitoring only if parsing
    // succeeds.
    cm_kafka_stats JMXMon = new cm_kafka_stats();
    JMXMon.isFromMain = true;
    JMXMon.outToClient = new DataOutputStream(System.out);

    if (JMXMon.parseOption(args)) // parse the command line arguments
    {
      JMXMon.initiateConnection(); // initiate connection to the server
      JMXMon.runOnce(); // start monitoring
    }
  }
}
