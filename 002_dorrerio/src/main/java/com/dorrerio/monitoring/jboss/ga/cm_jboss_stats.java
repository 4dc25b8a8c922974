/*
 * Runs a JMX monitor that polls JBoss MBean data at a fixed interval and sends each sample to a
 * client stream. A constructor picks the log names and the parameter source: standalone, a Server,
 * or a MonitorExecutor. startMonitor parses the command-line arguments first, because runOnce
 * builds a JBossDataReader from the parsed query, filters, stats type and separator. runOnce then
 * connects and loops, reading and printing, until the test ends. Read and connection failures go
 * through checkAndUpdateRetryCount, which decides whether to try again or give up.
 */
package com.dorrerio.monitoring.jboss.ga;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_jmx_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import monitor.common.CmonLog;

public class cm_jboss_stats extends cm_jmx_monitor {
  public final static String JBOSS_WEB = "jboss.web";
  public final static String JBOSS_SYSTEM = "jboss.system";
  public final static String JBOSS_JCA = "jboss.jca";

  private String mbeanType;
  private String jbossQuery = null;
  private JBossDataReader jBossDataReader = null;

  private ArrayList<String> positiveFiltersList = null;
  private ArrayList<String> negativeFiltersList = null;

  /**
   * Created once per instance and handed to each JBossDataReader built by runOnce, so the reader
   * fills this same map rather than a new one.
   */
  private HashMap<String, Integer> indexResultMap = new HashMap<String, Integer>();

  public cm_jboss_stats() {
    className = "cm_jboss_stats";
    debugLogfileName = "cm_jboss_stats_debug";
    errorLogfileName = "cm_jboss_stats_error";
    // Logs and parameters are configured with null here because no external MonParameters exists
    // yet, so a fresh one is created just after.
    configureLogsAndParam(null);

    newMonParam = new MonParameters(1, cmonUtils, cmonLog, cmonConfig);
  }

  public cm_jboss_stats(Server server) {
    className = "cm_jboss_stats";
    debugLogfileName = "cm_jboss_stats_debug";
    errorLogfileName = "cm_jboss_stats_error";

    this.server = server;
    newMonParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    outToClient = server.outTOClient;

    // The monitor config held by the shared parameters is cleared so that nothing from an earlier
    // use of that object carries into this monitor.
    newMonParam.clearMonConfig();

  }

  public cm_jboss_stats(MonitorExecutor executor) {
    className = "cm_jboss_stats";
    debugLogfileName = "cm_jboss_stats_debug";
    errorLogfileName = "cm_jboss_stats_error";
    this.executor = executor;
    newMonParam = executor.getMonParameters();

    configureLogsAndParam(executor.getMonParameters());

    newMonParam.clearMonConfig();
  }

  @Override
  public void runOnce() {
    if(cmonLog.debugLevel > CmonLog.TRACE)
      cmonLog.debugLog(className, "runOnce", "", "", "method called");

    // The connection must exist before the reader is built, since the reader is given
    // mbServerConnection. On failure the connection and monitor are closed here because the
    // try/finally below is never reached.
    if(!initiateConnection()) {
      closeConnection();

      closeMonitor();
      return;
    }

    jBossDataReader = new JBossDataReader(this.cmonLog, jbossQuery, mbServerConnection, positiveFiltersList,
                                          negativeFiltersList, vectorPrefix, mbeanType, strVectorSeparator, cmonUtils);
    
    jBossDataReader.setVectorIndexHashMap(indexResultMap);    
    try {
      while(!isTestOver()) {
        long startTime = System.currentTimeMillis();

        try {
          jBossDataReader.getMBeanData();
        } catch(Exception exc) {
          // On a failed read, the retry check decides whether to continue. If it allows a retry,
          // continue skips both printing and the sleep, so the next read starts at once rather
          // than after the interval.
          if(!checkAndUpdateRetryCount(exc.toString(), (byte) 0, startTime, interval)) {
            return;
          }

          continue;
        }

        // A false result means sending to the client failed, so the loop stops and the finally
        // block closes everything.
        if(!printData()) {
          return;
        }
        // sleep for interval
        sleepForInterval(startTime, interval);
      }
    } catch(Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);

      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);

      logEvent("Critical", "Connection with java process is disconnected. Retrying with " + (currRetry + 1));
    } finally {
      closeConnection();
      closeMonitor();
    }
  }

  private boolean printData() {
    if(cmonLog.debugLevel > CmonLog.TRACE)
      cmonLog.debugLog(className, "printData", "", "", "Method started");

    ArrayList<String> arrayList = jBossDataReader.printResult();

    try {
      // The SAMPLE_BEGIN and SAMPLE_END markers are sent only when more than one sample is
      // configured. With numSamples 1, only the data lines are sent.
      if(newMonParam != null && newMonParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      if(arrayList != null && arrayList.size() > 0) {
        if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "printData", "", "", "Result = " + arrayList.toString());

        for(String line : arrayList) {
          sendData(line);
        }
      } else {
        // An empty or null result is reported as an event but still returns true, so polling
        // continues on the next interval.
        logEvent("Critical", "Unable to find data for the Monitor");
      }

      if(newMonParam != null && newMonParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");
    } catch(Exception exc) {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", exc.getMessage(), executor, cmonLog);

      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", exc);

      logEvent("Critical", "Connection closed by netstorm");
      return false;
    }

    return true;
  }

  @Override
  public void usage(String msg) {
    logEvent("Critical", msg);
    closeConnection();
    closeMonitor();
  }

  @Override
  public boolean parseOption(String[] args) {
    cmonLog.setErrorDumpTime(30L);

    if(cmonLog.debugLevel > CmonLog.TRACE)
      cmonLog.debugLog(className, "parseOption", "", "", "Method called. Arguments = " + (Arrays.asList(args)));

    try {
      // The generic and JMX parsers read the same argument array first. The loop below acts only
      // on T, q, M and N and passes over any other option character it gets.
      commandOptionsAsString = "T:a:M:N:S:X:i:r:h:p:U:P:t:T:y:Z:D:K:u:o:m:n:q:w:a:f:s:QRe";

      if(!parseMonitorGenericParam(args)) {
        return false;
      }

      if(!parseJMXOption(args)) {
        return false;
      }

      boolean isMonQuerySet = false;
      boolean isPosFilterSet = false;
      boolean isNegFilterSet = false;
      boolean isStatType = false;

      // Long forms map onto the same short letters, so --posFilter x is handled exactly like -M x.
      longopts = new LongOpt[4];
      longopts[0] = new LongOpt("statsType", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[1] = new LongOpt("domain", LongOpt.REQUIRED_ARGUMENT, null, 'q');
      longopts[2] = new LongOpt("posFilter", LongOpt.REQUIRED_ARGUMENT, null, 'M');
      longopts[3] = new LongOpt("negFilter", LongOpt.REQUIRED_ARGUMENT, null, 'N');

      String val = null;
      Getopt g = new Getopt(className, args, commandOptionsAsString, longopts);
      // With error printing off, an unknown option comes back as '?' and is only logged at debug
      // level, not rejected.
      g.setOpterr(false);

      int ch;
      while((ch = g.getopt()) != -1) {
        switch(ch) {
          case 'T':
            // The flag passed in tells getAndCheckOptArg whether this option was already seen, and
            // it is set to true afterwards.
            mbeanType = getAndCheckOptArg(isStatType, ch, g);
            isStatType = true;
            break;
          case 'q':
            jbossQuery = getAndCheckOptArg(isMonQuerySet, ch, g);
            isMonQuerySet = true;
            break;
          case 'M':
            val = getAndCheckOptArg(isPosFilterSet, ch, g);

            // The value is split on commas, so -M a,b gives the list [a, b]. An empty or missing
            // value leaves the list null rather than empty.
            if(val != null && !"".equalsIgnoreCase(val)) {
              String filters[] = val.split(",");
              positiveFiltersList = new ArrayList<String>();

              for(int i = 0; i < filters.length; i++)
                positiveFiltersList.add(filters[i]);
            }

            isPosFilterSet = true;
            break;

          case 'N':
            val = getAndCheckOptArg(isNegFilterSet, ch, g);

            if(val != null && !"".equalsIgnoreCase(val)) {
              String filters[] = val.split(",");
              negativeFiltersList = new ArrayList<String>();

              for(int i = 0; i < filters.length; i++)
                negativeFiltersList.add(filters[i]);
            }

            isNegFilterSet = true;
            break;

          case '?':
            if(cmonLog.debugLevel > CmonLog.TRACE)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        }
      }
    } catch(Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);

      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      logEvent("Critical", "Error in Parsing arguments");

      closeMonitor();

      return false;
    }

    return true;
  }

  public boolean initiateConnection() {
    if(cmonLog.debugLevel > CmonLog.INFO) {
      cmonLog.debugLog(className, "initiateConnection", "", "", "Method Started");
    }

    // Tries to connect until it succeeds, the test ends, or the retry check gives up. Success
    // resets currRetry to 0, so later failures start counting again from zero.
    while(!isTestOver()) {
      long startTime = System.currentTimeMillis();
      try {
        createMBeanServerConnection();
        currRetry = 0;
        return true;
      } catch(Exception e) {
        cmonLog.stackTraceLog(className, "createConnection", "", "", "Caught exception in creating connection to cassandra server - ", e);

        // Updating retry count and check if you don't have further chances to retry
        if(!checkAndUpdateRetryCount(e.getMessage(), (byte) 1, startTime, interval)) {
          return false;
        }
      }
    }
    // Reached only when the test ended before a connection was made.
    return false;

  }

  @Override
  public void startMonitor() {
    try {
      if(cmonLog.debugLevel > CmonLog.TRACE)
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called");

      // Arguments come from the cmdArgs string of the parameters, converted to an array. Parsing
      // has to succeed before runOnce, which relies on the parsed fields.
      if(!parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs)))
        return;

      runOnce();
    } catch(Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E274", e.getMessage(), executor, cmonLog);

      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);

      closeConnection();
      closeMonitor();
    }
  }

  /**
   * Runs standalone, writing samples to standard output through a DataOutputStream instead of a
   * client socket.
   */
  public static void main(String[] args) {
    cm_jboss_stats cachestats = new cm_jboss_stats();
    cachestats.isFromMain = true;
    cachestats.outToClient = new DataOutputStream(System.out);
    if(cachestats.parseOption(args)) {
      cachestats.initiateConnection();
      cachestats.runOnce();
    }
  }
}
