/*
 * Polls one group of Azkaban statistics over JMX and streams each sample as text lines to a client
 * stream, socket or standard output. Options are parsed first, under one of two schemes: the newer
 * scheme hands generic and JMX options to the parent class's parsers, and the older scheme is
 * parsed entirely in this class. Both schemes must end with a valid statsType. runOnce then
 * connects to the MBean server with retries. It loops once per interval, filling AzkabanDataReader
 * from mbServerConnection and writing its data through printData. printData assigns each vector a
 * sequence ID that persists across samples. parseOption must succeed before runOnce, because
 * runOnce relies on the statsType, host, port and interval that parsing sets.
 */
package com.dorrerio.monitoring.azkaban_jmx;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.ParseLongArgument;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_jmx_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Adds Azkaban-specific option parsing, sampling and vector bookkeeping to the connection, logging
 * and configuration fields inherited from cm_jmx_monitor.
 */
public class cm_azkaban_jmx_monitor extends cm_jmx_monitor implements Monitor {

  /**
   * Set by -S/--statsName in either scheme, then checked case-insensitively against eight names at
   * the end of parseOption, and handed to AzkabanDataReader in runOnce.
   */
  private String statsType;
  /**
   * Created in runOnce only after the first successful connection and reused across later
   * reconnects; printData reads its data map, so printData must only run after that point.
   */
  private AzkabanDataReader azkabanDataReader = null;
  /**
   * Pause between connection attempts, 1 * 60 * 1000 = 60000 ms (one minute); this class never
   * changes it.
   */
  private long monitorRetryInterval = 1 * 60 * 1000l;

  /**
   * Vector key to sequence ID, kept for the monitor's lifetime so a key keeps its ID across
   * samples; a key missing here is treated as new and is sent together with its name.
   */
  private HashMap<String, Integer> vecSeqIDMap = new HashMap<String, Integer>();
  /**
   * Next sequence ID to hand out; it starts at 0 and is post-incremented, so the first new key
   * gets 0, the next 1, and so on.
   */
  private int vecSeqIDs;
  /**
   * Taken from the Server or MonitorExecutor constructor; it stays null with the no-argument
   * constructor, in which case runOnce keeps looping only because isFromMain is set, and printData
   * sends no SAMPLE_BEGIN/SAMPLE_END markers.
   */
  private MonParameters monParam = null;

  /**
   * Long-option table for the newer scheme, turned into gnu.getopt LongOpt entries in parseOption;
   * the middle value is used as LongOpt's has_arg, where 1 requires an argument and 0 takes none.
   */
  private static ArrayList<ParseLongArgument> newArgumentsList = new ArrayList<ParseLongArgument>();
  /**
   * Long-option table for the older scheme, used by parseAllOptions; it has no isNewArgUse entry.
   */
  private static ArrayList<ParseLongArgument> OldArgumentsList = new ArrayList<ParseLongArgument>();


  static {
    newArgumentsList.add(new ParseLongArgument("statsName", 1, 'S'));
    newArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));
    newArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
    newArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));
    newArgumentsList.add(new ParseLongArgument("vecPrefix", 1, 'X'));
    newArgumentsList.add(new ParseLongArgument("host", 1, 'h'));
    newArgumentsList.add(new ParseLongArgument("port", 1, 'p'));
    newArgumentsList.add(new ParseLongArgument("user", 1, 'U'));
    newArgumentsList.add(new ParseLongArgument("pwd", 1, 'P'));
    newArgumentsList.add(new ParseLongArgument("isEncryptPwd", 0, 'e'));
    newArgumentsList.add(new ParseLongArgument("truststoreFile", 1, 't'));
    newArgumentsList.add(new ParseLongArgument("truststorePwd", 1, 'T'));
    newArgumentsList.add(new ParseLongArgument("truststoreFileType", 1, 'y'));
    newArgumentsList.add(new ParseLongArgument("keystoreFile", 1, 'Z'));
    newArgumentsList.add(new ParseLongArgument("keystorePwd", 1, 'K'));
    newArgumentsList.add(new ParseLongArgument("isTwoWaySSL", 0, 'R'));
    newArgumentsList.add(new ParseLongArgument("url", 1, 'u'));

    newArgumentsList.add(new ParseLongArgument("searchPattern", 1, 'm'));
    newArgumentsList.add(new ParseLongArgument("index", 1, 'o'));
    newArgumentsList.add(new ParseLongArgument("pid", 1, 'n'));
    // isNewArgUse ('Q') exists only in the newer table.
    newArgumentsList.add(new ParseLongArgument("isNewArgUse", 0, 'Q'));
    // Every short letter in this table must also appear in the options string below, or Getopt
    // will not accept it in short form.
    newArgumentsList.add(new ParseLongArgument("pidFile", 1, 'f'));

    OldArgumentsList.add(new ParseLongArgument("host", 1, 'h'));
    OldArgumentsList.add(new ParseLongArgument("port", 1, 'p'));
    OldArgumentsList.add(new ParseLongArgument("user", 1, 'U'));
    OldArgumentsList.add(new ParseLongArgument("pwd", 1, 'P'));
    OldArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));
    OldArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));
    OldArgumentsList.add(new ParseLongArgument("url", 1, 'u'));
    OldArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
    OldArgumentsList.add(new ParseLongArgument("vecPrefix", 1, 'X'));
    OldArgumentsList.add(new ParseLongArgument("statsName", 1, 'S'));

    OldArgumentsList.add(new ParseLongArgument("isEncryptPwd", 0, 'e'));
    OldArgumentsList.add(new ParseLongArgument("truststoreFile", 1, 't'));
    OldArgumentsList.add(new ParseLongArgument("truststorePwd", 1, 'T'));
    OldArgumentsList.add(new ParseLongArgument("truststoreFileType", 1, 'y'));
    // keystoreFile maps to 'k' here but to 'Z' in the newer table, so the short flag for the
    // keystore file depends on which scheme parses the arguments.
    OldArgumentsList.add(new ParseLongArgument("keystoreFile", 1, 'k'));
    OldArgumentsList.add(new ParseLongArgument("keystorePwd", 1, 'K'));
    OldArgumentsList.add(new ParseLongArgument("isTwoWaySSL", 0, 'R'));

    OldArgumentsList.add(new ParseLongArgument("searchPattern", 1, 'm'));
    OldArgumentsList.add(new ParseLongArgument("index", 1, 'o'));
    OldArgumentsList.add(new ParseLongArgument("pid", 1, 'n'));
    OldArgumentsList.add(new ParseLongArgument("pidFile", 1, 'f'));
  }



  /**
   * Short-option string for the newer scheme: a letter followed by ':' takes an argument, while Q,
   * R, e and D take none. It has to stay in step with newArgumentsList.
   */
  private String options = "S:X:i:r:h:p:U:P:t:T:y:Z:K:u:o:m:n:f:QReD";

  // Constructor for using as library
  public cm_azkaban_jmx_monitor() {
    className = "cm_azkaban_jmx_monitor";
    debugLogfileName = "cm_azkaban_jmx_monitor_debug";
    errorLogfileName = "cm_azkaban_jmx_monitor_error";
    configureLogsAndParam(null);
  }

  /**
   * monParam comes from the server; the output stream to its client socket is opened later, in
   * startMonitor.
   */
  public cm_azkaban_jmx_monitor(Server server)
  {
    this.server = server;
    monParam = server.monParameters;
    className = "cm_azkaban_jmx_monitor";
    debugLogfileName = "cm_azkaban_jmx_monitor_debug";
    errorLogfileName = "cm_azkaban_jmx_monitor_error";
    configureLogsAndParam(server.monParameters);
  }

  /**
   * Neither this constructor nor startMonitor assigns outToClient, so in the executor case errors
   * reach Utils.logErrorMsg through the executor reference.
   */
  public cm_azkaban_jmx_monitor(MonitorExecutor executor)
  {
    this.executor = executor;
    monParam =  executor.getMonParameters();
    className = "cm_azkaban_jmx_monitor";
    debugLogfileName = "cm_azkaban_jmx_monitor_debug";
    errorLogfileName = "cm_azkaban_jmx_monitor_error";
    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * Entry point for the Server and MonitorExecutor paths. It takes the argument string from
   * whichever source is set, checking the server first, parses it, and then runs the sampling loop
   * on the calling thread until that loop ends.
   */
  public void startMonitor()
  {
    try
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "method called");
      String args = null;
      if(server != null)
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from Server, Args = " + server.monParameters.cmdArgs);
        // Opened before parsing so that error reports made while parsing can already reach the
        // client through outToClient.
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        args = server.monParameters.cmdArgs;
      }
      else if(executor != null)
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from Monitor Executor, Args = " + executor.getMonParameters().cmdArgs);
        args = executor.getMonParameters().cmdArgs;
      }

      // If parsing fails, this method returns without further cleanup; most failure paths in
      // parseOption have already closed the monitor themselves.
      if (!this.parseOption(cmonUtils.convertStringTOStringArray(args)))
        return;

      runOnce();
    }
    catch (Exception e)
    {
      // runOnce catches its own exceptions, so this block mainly covers failures in opening the
      // stream, converting the arguments or parsing them.
      Utils.logErrorMsg(className, outToClient, "ERR_E274", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      logEvent("Critical", "Monitor is closed due to exception:" + e.getMessage());
      closeConnection();
      closeMonitor();
    }
  }

  /**
   * Logs the error as a Critical event and shuts the monitor down; it prints no usage text, and
   * every caller returns false straight after it.
   */
  public void usage(String error)
  {
    logEvent("Critical", "Error:" + error);
    closeConnection();
    closeMonitor();
  }

  /**
   * Loops until a connection is made or the retry budget runs out. currRetry is reset to 0 on
   * success, so a later reconnect from runOnce gets the full budget again. Example with
   * maxRetryConnection = 2: the first two failures raise currRetry to 1 and 2, each followed by a
   * one-minute sleep; the third failure finds 2 < 2 false and returns false. That gives up to
   * maxRetryConnection + 1 attempts, and with 0 it makes exactly one attempt and never sleeps.
   */
  public boolean initiateConnection()
  {
    cmonLog.debugLog(className, "initiateConnection", "", "", "Method Called.");
    while (true)
    {
      try
      {
        this.createMBeanServerConnection();

        currRetry = 0;
        cmonLog.debugLog(className, "initiateConnection", "", "", "Connection made with server[" + hostName + ":" + port + "]");
        return true;
      }
      catch (Exception e)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E293", e.getMessage(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "initiateConnection", "", "", "Caught exception in establishing connection with server [" + hostName + ":" + port + "] - ", e);
        if (currRetry < maxRetryConnection)
        {
          currRetry++;
          cmonLog.errorLog(className, "initiateConnection", "", "", "Unable to connect to server " + hostName + ":" + port + " Retry Count = " + currRetry);
          logEvent("Critical", "Unable to connect to " + hostName + ":" + port + " Retry Count = " + currRetry);

          try
          {
            // An interrupted sleep is only logged, and the loop goes on to the test-over check and
            // the next attempt.
            Thread.sleep(monitorRetryInterval);
          }
          catch (Exception ex)
          {
            cmonLog.errorLog(className, "initiateConnection", "", "", "Caught Exception in establishing connection with server [" + hostName + ":" + port + "] - " + ex.toString());
          }
          // Checked after each sleep so that a finished test does not wait out the remaining
          // retries.
          if (isTestOver())
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
            cmonLog.debugLog(className, "initiateConnection", "", "", "Unable to connect to server " + hostName + ":" + port + ". Test is Over.");
            return false;
          }
        }
        else
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
          cmonLog.debugLog(className, "initiateConnection", "", "", "Unable to connect to server [" + hostName + ":" + port + "]. Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);
          logEvent("Critical", "Connection is not made with the server, Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);
          return false;
        }
      }
    }
  }

  /**
   * Despite its name, this method runs the sampling loop until parameters report an interrupt, the
   * test ends, or sending or reconnecting fails. Every exit except the data-send failure closes
   * both the connection and the monitor.
   */
  public void runOnce()
  {
    cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    try
    {
      long sampleStTime = 0;
      byte status = 0;
      long processingTime = 0;
      long sleepTime = 0;

      if (!initiateConnection())
      {
        cmonLog.errorLog(className, "runOnce", "", "", "Error in making connection with Azkaban Server [" + hostName + ":" + port);
        closeConnection();
        closeMonitor();
        return;
      }

      // Built once for the chosen statsType; later reconnects replace only the MBean connection,
      // not the reader.
      azkabanDataReader = new AzkabanDataReader(cmonLog, statsType);

      // The loop runs while monParam exists and has not been interrupted, or unconditionally when
      // started from main, where only test-over or an error ends it.
      while ((monParam != null && !monParam.isInterrupted()) || isFromMain)
      {
        sampleStTime = System.currentTimeMillis();

        // Status 1 means data is ready to send. Status 0 means the MBean for statsType was not
        // found; this is logged and the loop moves on to the next sample. Any other value is
        // treated as a lost connection and triggers a reconnect.
        status = azkabanDataReader.getAndSetData(mbServerConnection);

        if (status == 1)
        {
          // printData returns false only after it has already closed the connection, so only
          // closeMonitor is left to do here.
          if (!printData())
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in sending data to NetStorm. Closing monitor...");
            closeMonitor();
            return;
          }
        }
        else if (status == 0)
        {
          cmonLog.errorLog(className, "runOnce", "", "", "MBean Object not found for - " + statsType);
          logEvent("Crtical","MBean Object not found for - " + statsType);
        }
        else
        {
          cmonLog.errorLog(className, "runOnce", "", "", "Connection is not established with Azkaban Server[" + hostName + ":" + port + "] or Metrics are not found related to monitor");
          logEvent("Critical","Connection is not established with server[" + hostName + ":" + port + "] or Metrics are not found related to monitor.");

          // Reuses the retry logic in initiateConnection; if it succeeds, currRetry is back to 0
          // and sampling resumes on the next pass.
          if (!initiateConnection())
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in establising connection with Apache MQ Server [" + hostName + ":" + port);
            closeConnection();
            closeMonitor();

            return;
          }
        }

        // Checked on every pass after the sample has been handled, so the last sample is still
        // sent before shutting down.
        if (this.isTestOver())
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + this.strTestRun);
          closeConnection();
          closeMonitor();
          return;
        }

        // The sleep time absorbs the time spent sampling to keep a steady pace. Example: interval
        // 10000 ms and processing 1200 ms give a sleep of 8800 ms; processing 10500 ms gives -500,
        // and the next sample starts at once.
        processingTime = System.currentTimeMillis() - sampleStTime;
        sleepTime = interval - processingTime;

        cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + processingTime + ", sleep interval = " + sleepTime);

        if (sleepTime <= 0)
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + processingTime + " is more then or equal inteval, so monitor continue to next sample.");
          // Skips only the sleep; the loop condition is still evaluated before the next sample.
          continue;
        }
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Thread is sleeping for " + sleepTime + " ms.");
        Thread.sleep(sleepTime);
      }
    }
    catch (Exception e)
    {
      // Also catches InterruptedException from the sleep, so an interrupt during the wait shuts
      // the monitor down.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Caught Exception in runOnce - ", e);
      closeConnection();
      closeMonitor();// Kill the Monitor.
      return;
    }
  }

  /**
   * Writes one sample. When monParam asks for more than one sample, the output is framed by
   * SAMPLE_BEGIN and SAMPLE_END. In between comes either the single line of a "custom" model or
   * one line per vector, followed by an optional delete-vector message. Returns false only when
   * sending failed, after closing the connection.
   */
  private boolean printData()
  {
    cmonLog.debugLog(className, "printData", "", "", "Method Called.");
    try
    {
      HashMap<String, AzkabanModel> dataMap = azkabanDataReader.getDataMap();

      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");
      if (dataMap.size() > 0)
      {
        // With a "custom" entry, only that model's printResult is sent: no sequence IDs are
        // assigned and no delete messages are built.
        if (dataMap.containsKey("custom"))
        {
          cmonLog.debugLog(className, "printData", "", "", "dataSample = " + ((AzkabanModel) dataMap.get("custom")).printResult());
          sendData(((AzkabanModel) dataMap.get("custom")).printResult());
        }
        else
        {
          // Collects the keys seen in this sample, used only for their presence (values are empty
          // strings), so that vectors absent from the sample can be reported for deletion.
          HashMap<String, String> vecFoundMap = new HashMap<String, String>();
          // Iterates HashMap keys, so the order of the per-vector lines, and the order in which
          // new keys get their IDs, is not fixed.
          Iterator it = dataMap.keySet().iterator();
          while (it.hasNext())
          {
            boolean isNewVector = false;
            String key = (String) it.next();
            String tempKey = key;
            AzkabanModel tempMod = dataMap.get(key);
            // Creating Vector
            if (vecSeqIDMap.get(key) == null)
            {
              // Example: keys A and B in the first sample get IDs 0 and 1 in iteration order; a
              // key C first seen in a later sample gets 2.
              isNewVector = true;
              vecSeqIDMap.put(key, vecSeqIDs++);
            }

            // Track the vectors found in this sample so that missing ones can be deleted.
            if (vecFoundMap.get(key) == null)
              vecFoundMap.put(key, "");
            // Checks to see whether Prefix have been entered and has a value or not.

            if (vectorPrefix != null && (!vectorPrefix.equals("")) && !(vectorPrefix.equalsIgnoreCase("NoPrefix")))
              tempKey = vectorPrefix + strVectorSeparator + tempKey;
            // The prefix changes only the name written in a new-vector line; vecSeqIDMap and
            // vecFoundMap stay keyed by the raw key. Both an empty prefix and "NoPrefix" (any
            // case) leave the name as the bare key.
            try
            {
              if (isNewVector)
              {
                cmonLog.debugLog(className, "printData", "", "", "Sending data to Netstorm = " + vecSeqIDMap.get(key) + ":" + tempKey + "|" + tempMod.printResult().toString());
                // A new vector is sent as "ID:name|values", for example
                // "2:<prefix><separator>key|values", which ties the ID to its name the first time
                // it appears.
                sendData(vecSeqIDMap.get(key) + ":" + tempKey + "|" + tempMod.printResult().toString());
              }
              else
              {
                cmonLog.debugLog(className, "printData", "", "", "Sending data to Netstorm = " + vecSeqIDMap.get(key) + "|" + tempMod.printResult().toString());
                // A known vector is sent as "ID|values" only, relying on the name already sent for
                // that ID.
                sendData(vecSeqIDMap.get(key) + "|" + tempMod.printResult().toString());
              }
            }
            catch (Exception ex)
            {
              cmonLog.errorLog(className, "printData", "", "", "Error in sending data to NetStorm.");
              // Rethrown so that the outer catch closes the connection and makes printData return
              // false.
              throw ex;
            }
          }

          // Built by cmonUtils from all IDs assigned so far and the keys found in this sample; an
          // empty string means nothing is sent.
          String deleteVector = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap, vecFoundMap);
          if (!deleteVector.equals(""))
          {
            cmonLog.debugLogAlways(className, "printData", "", "", "Sending delete vector messsage for " + deleteVector);
            sendData(deleteVector);
          }
        }
      }
      else
      {
        // An empty data map is only logged: apart from any SAMPLE markers nothing is sent, and the
        // method still returns true, so runOnce keeps sampling.
        cmonLog.errorLog(className, "printData", "", "", "Metrics are not found related to monitor  with server [" + hostName + ":" + port + "]");
        logEvent("Critical", "Metrics are not found related to monitor  with server [" + hostName + ":" + port + "]");
      }
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
      logEvent("Critical", "Connection closed by netstorm");
      closeConnection();
      return false;
    }
    finally
    {
      try
      {
        // Runs on every path, including after a failed send and a closed connection; any exception
        // it raises is only logged.
        if (monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n");
      }
      catch (Exception e)
      {
        cmonLog.stackTraceLog(className, "printData", "", "", "Exception in finally printData in sendData", e);
      }
    }
    return true;
  }

  /**
   * Chooses the parsing scheme with isSpecificParsingEnable. The newer scheme lets the parent's
   * generic and JMX parsers handle most options and then scans here only for -S; the older scheme
   * parses everything in parseAllOptions. Either way the method succeeds only if statsType matches
   * one of the eight accepted names.
   */
  public boolean parseOption(String[] options)
  {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method Called. Number of arguments = " + options.length);

    // An empty argument array returns false without logging an event or closing the monitor,
    // unlike the later failures.
    if (options.length == 0)
    {
      cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
      return false;
    }

    try
    {
      if (isSpecificParsingEnable(options))
      {
        // These inherited fields are set before parseMonitorGenericParam and parseJMXOption run,
        // and both parsers receive the same argument array.
        commandOptionsAsString = this.options;

        longopts = new LongOpt[newArgumentsList.size()];
        for (int i = 0; i < newArgumentsList.size(); i++)
        {
          ParseLongArgument longOpt = newArgumentsList.get(i);
          longopts[i] = new LongOpt(longOpt.getArgument(), longOpt.getIsArgRequired(), null, longOpt.getShortArgument());
        }

        if (!parseMonitorGenericParam(options))
          return false;
        
        if (!parseJMXOption(options))
          return false;
     
        boolean isStatsTNameSet = false;

        // This switch is for getting relative variables
        Getopt g = new Getopt(className, options, commandOptionsAsString, longopts);
        g.setOpterr(false); // We'll do our own error handling

        int ch;
        while ((ch = g.getopt()) != -1)
        {
          switch (ch)
          {
            case 'S':
              // The flag tells getAndCheckOptArg whether -S has already been seen in this scan.
              statsType = getAndCheckOptArg(isStatsTNameSet, ch, g);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "StatsType = " + statsType);
              isStatsTNameSet = true;
              break;

            case 'D':
              break;

            // in case of any invalid option to be added
            case '?':
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
              break;
          } // switch
        } // while
        
        if (!isStatsTNameSet)
        {
          usage("Mandatory option [-S/--statsName <statstype>] is required.");
          return false;
        }
      }
      else
      {
        if(!parseAllOptions(options))
          return false;
      }
      // statsType cannot be null here, because both branches return false when -S is missing. The
      // match ignores case, so "JOBEXECUTOR" is accepted.
      if (statsType.equalsIgnoreCase("jobExecutor") || statsType.equalsIgnoreCase("executorContainer") || statsType.equalsIgnoreCase("executorManager") || statsType.equalsIgnoreCase("jobCallback") || statsType.equalsIgnoreCase("webExecutorManager") || statsType.equalsIgnoreCase("webTriggerManager") || statsType.equalsIgnoreCase("webContainer") || statsType.equalsIgnoreCase("coordinator"))
        return true;
      else
      {
        usage("StatsType should be among (jobExecutor or executorContainer or executorManager or jobCallback or webExecutorManageror webTriggerManager or webContainer or coordinator)");
        return false;
      }
    }
    catch (Exception e)
    {
      // This failure path closes the monitor but does not call closeConnection.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.errorLog(className, "parseOption", "", "", "Error in parsing arguments");
      logEvent("Crtical", "Error in parsing Arguments.");
      closeMonitor();
      return false;
    }
  }

  /**
   * Parses the older scheme on its own. Each is...Set flag records whether an option was seen; the
   * flags are passed to getAndCheckOptArg and later to validateJMXArguments to check which options
   * are present.
   */
  public boolean parseAllOptions(String args[])
  {
    cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Method called.");
    try
    {
      boolean isHostSet = false;
      boolean isPortSet = false;
      boolean isUserSet = false;
      boolean isPasswordSet = false;
      boolean isStatsTypeSet = false;
      boolean isServiceURLSet = false;
      boolean isRetrySet = false;
      boolean isIntervalSet = false;
      boolean isVectorPrefixSet = false;
      boolean isTruststoreSet = false;
      boolean isTruststorePwdSet = false;
      boolean isTruststoreFileSet = false;
      boolean isKeystoreSet = false;
      boolean isKeystorePwdSet = false;
      boolean isSearchSet = false;
      boolean isPIDSet = false;
      boolean isOccurenceSet = false;
      boolean isPIDPathSet = false;
      longopts = new LongOpt[OldArgumentsList.size()];
      // Must match OldArgumentsList: here the keystore file is 'k', and Q is absent.
      commandOptionsAsString = "h:p:U:P:S:i:u:r:X:t:T:y:k:K:m:o:n:f:DRe";
      for (int i = 0; i < OldArgumentsList.size(); i++)
      {
        ParseLongArgument longOpt = OldArgumentsList.get(i);
        longopts[i] = new LongOpt(longOpt.getArgument(), longOpt.getIsArgRequired(), null, longOpt.getShortArgument());
      }

      // This switch is for getting relative variables
      Getopt g = new Getopt(className, args, commandOptionsAsString, longopts);
      int ch;
      while ((ch = g.getopt()) != -1)
      {
        switch (ch)
        {

          case 'e':
            isPasswordEncrypted = true;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Password encryption enabled");
            break;

          case 'u':
            // The raw -u value is converted by mapURLStrToServiceURL before it is stored in
            // connectorURL.
            connectorURL = mapURLStrToServiceURL(getAndCheckOptArg(isServiceURLSet, ch, g));
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument serviceUrl = " + connectorURL);
            isServiceURLSet = true;
            break;

          case 'S':
            statsType = getAndCheckOptArg(isStatsTypeSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument mbean type= " + statsType);
            isStatsTypeSet = true;
            break;

          case 'i':

            String temp = getAndCheckOptArg(isIntervalSet, ch, g);
            isIntervalSet = true;
            // The validated interval is later used by runOnce as a millisecond count for pacing.
            interval = cmonUtils.ValidateInterval(temp);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Interval = " + temp);
            break;

          case 'r':
            String tempRetry = getAndCheckOptArg(isRetrySet, ch, g);
            isRetrySet = true;
            try
            {
              // Invalid input falls back to 60: "abc" fails to parse and "-5" parses but is below
              // zero. "0" is kept and means a single connection attempt with no retries.
              maxRetryConnection = Integer.parseInt(tempRetry);
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry = " + tempRetry);
            }
            catch (Exception e1)
            {
              maxRetryConnection = 60;
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Incorrect Argument Retry = " + tempRetry + ", Setting default value 60");
            }
            if (maxRetryConnection < 0)
            {
              maxRetryConnection = 60;
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry is less than zero = " + tempRetry + ", Setting default value 60");
            }
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Monitor Maximum Retry Count = " + maxRetryConnection);
            break;

          case 'R':
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Two way SSL is Enabled");
            isTwoWaySSLEnabled = true;
            break;

          case 't':
            trustStore = getAndCheckOptArg(isTruststoreFileSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store = " + trustStore);
            isTruststoreFileSet = true;
            break;

          case 'y':
            trustStoreType = getAndCheckOptArg(isTruststoreSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store type = " + trustStoreType);
            isTruststoreSet = true;
            break;

          case 'T':
            trustStorePassword = getAndCheckOptArg(isTruststorePwdSet, ch, g);
            cmonLog.debugLog(className, "parseAllOptions", "", "", "Trust store password = ******");
            isTruststorePwdSet = true;
            break;

          case 'k':
            keyStore = getAndCheckOptArg(isKeystoreSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "KeyStore path = " + keyStore);
            isKeystoreSet = true;
            break;

          case 'K':
            keyStorePassword = getAndCheckOptArg(isKeystorePwdSet, ch, g);
            cmonLog.debugLog(className, "parseAllOptions", "", "", "KeyStore Password = ******");
            isKeystorePwdSet = true;
            break;

          case 'D':
            // Debug is switched on through the shared configuration rather than through a field in
            // this class.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argumet debug Level = on");
            break;

          case 'X':
            vectorPrefix = getAndCheckOptArg(isVectorPrefixSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Vector Prefix = " + vectorPrefix);
            // "NOPREFIX" in any case becomes an empty prefix, which printData also treats as
            // having no prefix.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            isVectorPrefixSet = true;
            break;

          case 'U':
            userName = getAndCheckOptArg(isUserSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Azkaban server JMX user name = " + userName);
            isUserSet = true;
            break;

          case 'P':
            password = getAndCheckOptArg(isPasswordSet, ch, g);
            cmonLog.debugLog(className, "parseAllOptions", "", "", "Azkaban server JMX password = ******");
            isPasswordSet = true;
            break;

          case 'h':
            hostName = getAndCheckOptArg(isHostSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Azkaban server JMX host = " + hostName);
            isHostSet = true;
            break;

          case 'p':
            port = getAndCheckOptArg(isPortSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Azkaban server JMX port = " + port);
            isPortSet = true;
            break;

          case 'm':
            // false is always passed for -m, so the option may repeat; each value is decoded and
            // added to searchPatternList.
            String srchPat = getAndCheckOptArg(false, ch, g);
            String inEncoding = cmonUtils.decode(srchPat);
            searchPatternList.add(inEncoding);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting search pattern = " + searchPatternList);
            isSearchSet = true;
            break;
          case 'n':
            processID = getAndCheckOptArg(isPIDSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting JVM Process Id = " + processID);
            isPIDSet = true;
            break;
          case 'o':
            String occurence = getAndCheckOptArg(isOccurenceSet, ch, g);
            try
            {
              // A non-numeric value falls back to an occurrence ID of 1.
              occurenceID = Integer.parseInt(occurence);
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting Occurence Id = " + occurenceID);
            }
            catch (Exception e1)
            {
              occurenceID = 1;
              cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Caught exception in parsing Occurence ID (" + occurence + "), Setting Default value as 1.", e1);
            }
            isOccurenceSet = true;
            break;
          case 'f':
            processIdFilePath = getAndCheckOptArg(isPIDPathSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "process id file path = " + processIdFilePath);
            isPIDPathSet = true;
            break;
          // in case of any invalid option to be added
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        } // switch
      }

      // The -S check is done before validateJMXArguments, so a missing stats name is reported
      // first.
      if (!isStatsTypeSet)
      {
        usage("Mandatory option [-S/--statsName <statstype>] is required.");
        return false;
      }

      // validateJMXArguments receives the presence flags of the connection options; if it rejects
      // the combination, parsing fails.
      if (!this.validateJMXArguments(isHostSet, isPortSet, isUserSet, isPasswordSet, isTruststoreFileSet, isTruststorePwdSet, isKeystoreSet, isKeystorePwdSet, isSearchSet, isPIDSet, isPIDPathSet))
      {
        return false;
      }
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Exception in parse Option = ", e);
      logEvent("Critical", "Error in Parsing arguments");
      closeMonitor();
      return false;
    }

    return true;
  }

  /**
   * Runs standalone: the arguments come from the command line, parsing and sampling share the main
   * thread, and nothing runs if parsing fails.
   */
  public static void main(String args[])
  {
    cm_azkaban_jmx_monitor azkaban = new cm_azkaban_jmx_monitor();
    azkaban.isFromMain = true;
    // Every data line and error message sent through outToClient goes to standard output.
    azkaban.outToClient = new DataOutputStream(System.out);

    if (azkaban.parseOption(args))
    {
      azkaban.runOnce();
    }

  }

}
