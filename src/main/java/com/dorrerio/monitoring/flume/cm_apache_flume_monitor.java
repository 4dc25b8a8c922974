/*
 * Collects Apache Flume metrics over a JMX connection and writes them as numbered vector lines to
 * a client stream. A constructor picks where parameters come from, `startMonitor` reads the
 * command line, and `parseOption` checks that `-S` names a source, sink or channel. `runOnce` then
 * connects, builds one reader from `FlumeFactory` and loops: fetch, print, sleep for whatever is
 * left of the interval. `printData` keeps `vecSeqIdMap` from one sample to the next, so new names
 * get an id and vanished names are reported for deletion. Connection attempts share `currRetry`,
 * which only a successful connect resets to 0.
 */
package com.dorrerio.monitoring.flume;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_jmx_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class cm_apache_flume_monitor extends cm_jmx_monitor implements Monitor{

  private String statsType;
  /**
   * Maps each vector name to its numeric id and persists across samples; because `vecSeqCount`
   * only grows, a name that is removed and later reappears gets a fresh id.
   */
  private HashMap<String, Integer> vecSeqIdMap = new HashMap();
  private int vecSeqCount;

  protected String className = "cm_apache_flume_monitor";
  /**
   * Passed to Getopt as `commandOptionsAsString` so that every parsing pass recognises generic,
   * JMX and monitor letters; a letter followed by ':' takes an argument.
   */
  private String options = "L:S:X:i:r:h:p:U:P:t:T:y:Z:K:u:o:m:n:f:QReD";
  /**
   * Stays null with the no-argument constructor, so the loop in `runOnce` then keeps going only
   * because of `isFromMain`.
   */
  private MonParameters monParam = null;
  
  
  /**
   * Only the parameters are taken here; the output stream is opened later in `startMonitor` from
   * `server.clientSocket`.
   */
  public cm_apache_flume_monitor(Server server) {
    this.server = server;
    this.monParam = server.monParameters;

    debugLogfileName = "cm_apache_flume_monitor_debug.log";
    errorLogfileName = "cm_apache_flume_monitor_error.log";
    
    configureLogsAndParam(server.monParameters);
  }
  
  /**
   * Used by `main`, which sets the output stream and `isFromMain` itself after construction.
   */
  public cm_apache_flume_monitor() {
    debugLogfileName = "cm_apache_flume_monitor_debug.log";
    errorLogfileName = "cm_apache_flume_monitor_error.log";
    
    configureLogsAndParam(null);
  }
  
  /**
   * No socket exists on this path; the executor is handed to each `Utils.logErrorMsg` call
   * instead.
   */
  public cm_apache_flume_monitor(MonitorExecutor monitorExecutor) {
    this.executor = monitorExecutor;
    this.monParam = executor.getMonParameters();
    
    debugLogfileName = "cm_apache_flume_monitor_debug.log";
    errorLogfileName = "cm_apache_flume_monitor_error.log";
    
    configureLogsAndParam(monitorExecutor.getMonParameters());
  }
  
  // Entry point for threads
  @Override
  public void startMonitor() {
    try {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "method called");

      
      // The command line comes from whichever of server or executor is set; if neither is set it
      // stays null and is passed on unchanged.
      String commandArg = null;
      if(server != null) {
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        commandArg = server.monParameters.cmdArgs;
      }else if(executor != null) {
        commandArg = executor.getMonParameters().cmdArgs;
      }
      
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "cmon UTILS " + cmonUtils + ", CmdARGS :"  + commandArg);
      
      // First parse all options
      String astrArg[] = cmonUtils.convertStringTOStringArray(commandArg);
      boolean parseOptionResult = parseOption(astrArg);
      if(parseOptionResult == false) {
        return;
      }
      
      runOnce();
      
    } catch (Exception ex) {
      // Any exception from opening the stream, parsing or running ends here, and the monitor is
      // closed rather than restarted.
      Utils.logErrorMsg(className, outToClient, "ERR_E274", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", ex);
      logEvent("Critical", "Monitor is closed due to exception:" + ex.getMessage());
      closeConnection();
      closeMonitor();
    }
  }

  @Override
  public void usage(String errMsg) {
    // Only logs and closes, it does not stop the caller, so each caller has to return on its own
    // after calling it.
    logEvent("Critical", "Error:" + errMsg);
    closeConnection();
    closeMonitor();
  }
  
  @Override
  public void runOnce() {
    cmonLog.debugLog(className, "runOnce", "", "", "Method called.");

    try {

      // This may block through several retries, each separated by `monitorRetryInterval`, before
      // it gives up and returns false.
      boolean isConnection = initiateConnection();
      if (!isConnection) {
        cmonLog.errorLog(className, "runOnce", "", "", "Error in making connection with Azkaban Server [" + hostName + ":" + port);
        closeConnection();
        closeMonitor();
        return;
      }

  
      // The reader type follows the stats type that `parseOption` validated; the same instance is
      // reused every sample, and its `modelDataMap` is read after each fetch.
      AbsFlumeDataReader mDataReader = FlumeFactory.getFlumeFactoryInstance(this.statsType, cmonLog, vectorPrefix, strVectorSeparator);
      
      // Runs until the parameters report an interrupt, or with no end when started from `main`.
      while ((monParam != null && !monParam.isInterrupted()) || isFromMain) {
        long startTime = System.currentTimeMillis();
        
        // False means either the fetch failed or no matching metrics were found; both cases take
        // the reconnect branch.
        boolean isDataAvailable = mDataReader.fetchFlumeMbeanMetric(mbServerConnection);
        if (isDataAvailable) {
          
          boolean isPrint = this.printData(mDataReader.modelDataMap);
          if (isPrint == false) {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in sending data to NetStorm. Closing monitor...");
            closeMonitor();
            return;
          }
          cmonLog.debugLog(className, "runOnce", "", "", "All Datas of mbeans collected and printed Successfully. No connection failure Occured .");
        } else {
  
          cmonLog.errorLog(className, "runOnce", "", "", "Connection is not established with Azkaban Server[" + hostName + ":" + port
              + "] or Metrics are not found related to monitor");
          logEvent("Critical", "Connection is not established with server[" + hostName + ":" + port
              + "] or Metrics are not found related to monitor.");
  
          // The reconnect shares `currRetry` with the first connect, so failures add up across the
          // run until one attempt succeeds.
          boolean isReConnected = initiateConnection();
          if (!isReConnected) {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in establising connection with Apache MQ Server [" + hostName + ":" + port);
            closeConnection();
            closeMonitor();
            return;
          }
        }
  
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        // `closeMonitor` is called but there is no break here, so whether another sample runs is
        // decided by the while condition.
        if (isTestOver()) {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + this.strTestRun);
          closeMonitor();
        }
  
        long endTime = System.currentTimeMillis();
        long timeDiff = endTime - startTime;
        // Sleeping for the interval minus the processing time keeps samples roughly `interval` ms
        // apart. For example, an interval of 10000 with 1200 ms of work sleeps 8800; 11000 ms of
        // work gives -1000, so the sleep is skipped.
        timeDiff = interval - timeDiff;
  
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + (endTime - startTime) + ", sleep interval = " + timeDiff);
  
        if (timeDiff <= 0) {
          cmonLog.debugLogAlways(className, "runOnce", "", "",
              "Time Taken in processing sample = " + (endTime - startTime) + " is more then or equal inteval, so monitor continue to next sample.");
          // Starts the next sample at once, because the sample already took a full interval or
          // longer.
          continue;
        }
  
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Thread is sleeping for " + timeDiff + " ms.");
        Thread.sleep(timeDiff);
  
      }

    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Caught Exception in runOnce - ", e);
      closeConnection();
      closeMonitor();
    }
  }

  /**
   * Writes one line per entry: a new name as "id:name|result", a known one as "id|result". For
   * example, a first sample with A and B sends "0:A|…" and "1:B|…"; if the next sample has only B,
   * it sends "1|…" and then "DELETE_VECTOR|0:A ".
   */
  private boolean printData(HashMap<String, IFlume> modelDataMap) {
    cmonLog.debugLogAlways(className, "printData", "", "", "Model data map :-" + modelDataMap);
    try {
      
      Iterator<Map.Entry<String, IFlume>> it = modelDataMap.entrySet().iterator();
      ArrayList<String> currentNames = new ArrayList<String>();

      String name;
      IFlume mbeans;

      // The SAMPLE_BEGIN/SAMPLE_END markers are sent only when more than one sample is configured;
      // the end marker sits in finally so it is sent even after an exception.
      if (monParam != null && monParam.getNumSamples() > 1) {
        sendData("SAMPLE_BEGIN\n");
      }

      while (it.hasNext()) {
        Map.Entry entry = (Map.Entry) it.next();
        name = (String) entry.getKey();
        
        mbeans = (IFlume) entry.getValue();
        
        // Records the names seen in this sample, so that known names missing from it can be found
        // afterwards.
        currentNames.add(name);
        if (vecSeqIdMap.get(name) == null) // new mbean added
        {
          vecSeqIdMap.put(name, vecSeqCount++);
          sendData(vecSeqIdMap.get(name) + ":" + name + "|" + mbeans.printResult());
        } else {
          sendData(vecSeqIdMap.get(name) + "|" + mbeans.printResult());
        }
        

      }

      // checking removed mbean.
      Set<String> temp = vecSeqIdMap.keySet();
      StringBuffer deleteVec = new StringBuffer();
      // Iterates over a copy of the keys, because removing from the map while walking its live key
      // set would throw ConcurrentModificationException.
      for (String vecName : new ArrayList<String>(temp)) {
        if (!currentNames.contains(vecName)) {
          deleteVec.append(vecSeqIdMap.get(vecName)).append(":").append(vecName).append(" ");
          vecSeqIdMap.remove(vecName);
        }
      }

      // The length check decides whether anything was removed; each removed entry appears as
      // "id:name" followed by a space.
      if (!deleteVec.equals("") && deleteVec.length() >= 1) {
        String deleteVector = "DELETE_VECTOR|" + deleteVec.toString() + "\n";
        cmonLog.debugLogAlways(className, "printData", "", "", "Sending Delete Vector Message to NS/NDE = " + deleteVector);
        sendData(deleteVector);
      }

    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in printing data :- ", e);
      // A false return makes `runOnce` close the monitor.
      return false;
    } finally {
      try {
        if (monParam != null && monParam.getNumSamples() > 1) {
          sendData("SAMPLE_END\n");
        }
      } catch (Exception ee) {
        cmonLog.stackTraceLog(className, "printData", "", "", "Exception in finally printData", ee);
      }
    }

    return true;
  }

  /**
   * This method is created to makeInitiate connection with jmx server and retry , if need to make connection.
   */
  private boolean initiateConnection() {
    cmonLog.debugLog(className, "initiateConnection", "", "", "Method called to initiate connection with jmx server.");
    
    // Each failure below the limit increments `currRetry`, sleeps and tries again. With
    // `maxRetryConnection` 3 and a starting count of 0 there are four attempts: counts 1, 2 and 3
    // after the first three failures, and the fourth failure finds 3 not below 3 and returns
    // false.
    while (true) {
      try {
        createMBeanServerConnection();
        currRetry = 0;
        cmonLog.debugLog(className, "initiateConnection", "", "", "Connection made with server[" + hostName + ":" + port + "]");
        return true;
      } catch (Exception e) {
        Utils.logErrorMsg(className, outToClient, "ERR_E293", e.getMessage(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "initiateConnection", "", "", "Caught exception in establishing connection with server [" + hostName + ":" + port + "] - ", e);
        if (currRetry < maxRetryConnection) {
          currRetry++;
          cmonLog.errorLog(className, "initiateConnection", "", "", "Unable to connect to server " + hostName + ":" + port + " Retry Count = " + currRetry);
          logEvent("Critical", "Unable to connect to " + hostName + ":" + port + " Retry Count = " + currRetry);
          try {
            Thread.sleep(monitorRetryInterval);
          } catch (Exception e2) {
            cmonLog.errorLog(className, "initiateConnection", "", "", "Caught Exception in establishing connection with server [" + hostName + ":" + port + "] - " + e.toString());
          }
          // stop retrying once the test run is over
          if (isTestOver()) {
            Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
            cmonLog.debugLog(className, "initiateConnection", "", "", "Unable to connect to server " + hostName + ":" + port + ". Test is Over.");
            return false;
          }
        } else {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
          cmonLog.debugLog(className, "initiateConnection", "", "", "Unable to connect to server [" + hostName + ":" + port + "]. Current retry count " + currRetry 
                                                                    + " is excceded max retry count " + maxRetryConnection);
          logEvent("Critical", "Connection is not made with the server, Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);
          return false;
        }
      }
    }
  }

  private void restartMonitor() {
    cmonLog.debugLog(className, "restartMonitor", "", "", "Method Started for retryCount : " + currRetry + " ," + maxRetryConnection);

    if (currRetry >= maxRetryConnection) {
      Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
      cmonLog.debugLogAlways(className, "restartMonitor", "", "", "Total retry count exceded the maximum retry count");
      this.closeMonitor();
    }

    try {
      closeConnection();
      Thread.sleep(interval);
    } catch (Exception exR) {
      cmonLog.stackTraceLog(className, "restartMonitor", "", "", "Exception in retry interval", exR);
    }

    retryFlag = true;
    currRetry++;
    try{
      createMBeanServerConnection();
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "restartMonitor", "", "", "Exception in creating connection :-", e);
    }
    runOnce();
  }


  @Override
  public boolean parseOption(String[] astrArg) {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.");
    try {

      // Set before the generic and JMX parsers run; the Getopt pass below uses the same string.
      commandOptionsAsString = options;

      if(!parseMonitorGenericParam(astrArg)) {
        return false;
      }

      if(!parseJMXOption(astrArg)) {
        return false;
      }
      
      // Now get Monitor specific var
      boolean flgStatsType = false;
      int iArg;
      LongOpt[] longopts = new LongOpt[1];
      // `--statsName` is mapped to the same 'S' case as the short option.
      longopts[0] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      Getopt objGetOpt = new Getopt(this.className, astrArg, commandOptionsAsString, longopts);
      // Turns off Getopt's own error messages, since this pass deliberately ignores letters
      // handled by the generic and JMX parsers; they fall through the switch.
      objGetOpt.setOpterr(false);

      while ((iArg = objGetOpt.getopt()) != -1) {
        switch (iArg) {
          case 'S':
            statsType = getAndCheckOptArg(flgStatsType, iArg, objGetOpt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Monitor stats type = " + statsType);
            flgStatsType = true;
            break;
        }
      }

      if (flgStatsType == false) {
        usage("Mandatory option [-S/--statsType <mbeanType>] is required and stats type should be one of them <service, cache, session, threadpool, servlet>.");
      }
      
      // The match ignores case, so "Sink" or "CHANNEL" is accepted.
      if(!(statsType.equalsIgnoreCase("source")) && !(statsType.equalsIgnoreCase("sink")) && !(statsType.equalsIgnoreCase("channel"))) {
        usage("Mandatory option [-S <mbeanType>] should be one of them <source, sink, channel>.");
        return false;
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseMonitorGenericParam", "", "", "Exception in parsing command line arguments :- ", e);
      return false;
    }

    return true;
  }

  /**
   * Runs standalone, writing to standard output; `isFromMain` keeps `runOnce` sampling until a
   * connect or print failure, or an exception, ends it.
   */
  public static void main(String[] astrArg) {
    cm_apache_flume_monitor monitor = new cm_apache_flume_monitor();
    monitor.outToClient = new DataOutputStream(System.out);
    monitor.isFromMain = true;
    if (!monitor.parseOption(astrArg)) {
      return;
    }
    monitor.runOnce();
  }
}
