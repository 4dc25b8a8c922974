/*
 * Runs a JMX-based collector for JBoss EAP statistics. parseOption reads the command line; runOnce
 * then connects and repeatedly pulls MBean data through a JBossDataReader, sending each formatted
 * result line to the client until the test ends. The agent enters through startMonitor and a
 * standalone run through main; both need parseOption to succeed before runOnce, because it sets
 * the required stats type and the filters handed to the reader. Connection and read failures go
 * through the inherited retry counter, and the connection and monitor are closed when the loop
 * ends.
 */
package com.dorrerio.monitoring.jboss.eap;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_jmx_monitor;
import com.dorrerio.monitoring.jboss.ga.JBossDataReader;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import monitor.common.CmonLog;


public class cm_jboss_eap_stats extends cm_jmx_monitor {
  public static final String DOMAIN = "jboss.as";
  /**
   * Defaults to DOMAIN, and parseOption rejects any -q value other than DOMAIN, so the query the
   * reader receives is always jboss.as.
   */
  private String jbossQuery = DOMAIN;
  private String mbeanType;
  /**
   * The three filters default to "*" and change only through -w, -a and -s; runOnce hands them to
   * the reader as they are.
   */
  private String threadPoolName = "*";
  private String appName = "*";
  private String servletName = "*";
  private JBossDataReader jBossDataReader = null;
  /**
   * Handed to the reader through setVectorIndexHashMap in runOnce; this class never reads it
   * itself.
   */
  private Map<String, Integer> indexResultMap = new HashMap();

  /**
   * Agent path: takes the parameters and client stream from the Server, then clears the monitor
   * config after logs and parameters are configured.
   */
  public cm_jboss_eap_stats(Server monitor_instance) {
    className = "cm_jboss_eap_stats";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";
    server = monitor_instance;
    newMonParam = monitor_instance.monParameters;
    configureLogsAndParam(monitor_instance.monParameters);
    outToClient = monitor_instance.outTOClient;
    newMonParam.clearMonConfig();
  }

  /**
   * Executor path: the same setup as the Server constructor, except that outToClient is not
   * assigned here.
   */
  public cm_jboss_eap_stats(MonitorExecutor executorInstance) {
    className = "cm_jboss_eap_stats";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";
    executor = executorInstance;
    newMonParam = executorInstance.getMonParameters();
    configureLogsAndParam(executorInstance.getMonParameters());
    newMonParam.clearMonConfig();
  }

  /**
   * Standalone path used by main: with no Server or executor, it builds its own MonParameters from
   * cmonUtils, cmonLog and cmonConfig after configureLogsAndParam(null) has run.
   */
  public cm_jboss_eap_stats() {
    className = "cm_jboss_eap_stats";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";
    configureLogsAndParam(null);
    newMonParam = new MonParameters(1, cmonUtils, cmonLog, cmonConfig);
  }

  @Override
  public boolean parseOption(String[] cmdLineOptions) {
    if (cmonLog.debugLevel > CmonLog.TRACE) {
      cmonLog.debugLog(className, "parseOption", "", "", "Method called. Arguments = " + Arrays.asList(cmdLineOptions));
    }

    try {

      // Letters that the switch below does not handle fall to the default case and are skipped; Q,
      // R and e have no colon, so they take no argument.
      commandOptionsAsString = "S:X:i:r:h:p:U:P:t:T:D:y:Z:K:u:o:m:n:q:w:a:f:s:QRe";

      // Generic and JMX options are parsed first from the same array; if either fails, the JBoss
      // options are never read.
      if (parseMonitorGenericParam(cmdLineOptions) == false) {
        return false;
      }
      if (parseJMXOption(cmdLineOptions) == false) {
        return false;
      }

      // Each flag records that its option was seen, and it is passed to getAndCheckOptArg on any
      // later occurrence of the same option.
      boolean jbossQueryFlag = false;
      boolean mbeanTypeFlag = false;
      boolean threadPoolNameFlag = false;
      boolean appNameFlag = false;
      boolean servletNameFlag = false;

      longopts = new LongOpt[5];
      longopts[0] = new LongOpt("statsType", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[1] = new LongOpt("domain", LongOpt.REQUIRED_ARGUMENT, null, 'q');
      longopts[2] = new LongOpt("threadPoolName", LongOpt.REQUIRED_ARGUMENT, null, 'w');
      longopts[3] = new LongOpt("appName", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longopts[4] = new LongOpt("servletName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      int c;
      Getopt options = new Getopt(className, cmdLineOptions, commandOptionsAsString, longopts);
      // Getopt's own error printing is off; unknown options come back as '?' and are only logged.
      options.setOpterr(false);

      while ((c = options.getopt()) != -1) {
        switch (c) {
          case 'T':
            mbeanType = getAndCheckOptArg(mbeanTypeFlag, c, options);
            mbeanTypeFlag = true;
            break;

          case 'q':
            jbossQuery = getAndCheckOptArg(jbossQueryFlag, c, options);
            
            // Any other domain calls usage, which also closes the monitor, and parsing ends with
            // false.
            if (!DOMAIN.equals(jbossQuery)) {
              usage("Invalid jboss -q/--name <Domain Name> is given. Domain name should be jboss.as ");
              return false;
            }
            jbossQueryFlag = true;
            
            break;  
            
          case 'w':
            threadPoolName = getAndCheckOptArg(threadPoolNameFlag, c, options);
            threadPoolNameFlag = true;
            break;    
            
          case 'a':
            appName = getAndCheckOptArg(appNameFlag, c, options);
            appNameFlag = true;
            break;   
            
          case 's':
            servletName = getAndCheckOptArg(servletNameFlag, c, options);
            servletNameFlag = true;
            break;    
            
          case '?':
            cmonLog.errorLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) options.getOptopt());
            break;
          default:
            break;
        }
      }
      // -T/--statsType is the only option that must be present.
      if (!mbeanTypeFlag) {
        usage("Error in Parsing arguments :- Stats Type is Required");
        return false;
      }
      return true;

    } catch (Exception ex) {
      usage("Error in Parsing arguments " + ex.toString());
      return false;
    }
  }

  @Override
  public void usage(String msg) {
    Utils.logErrorMsg(className, outToClient, "ERR_E277", msg, executor, cmonLog);
    // Every usage message calls closeMonitor, so callers return right after calling usage.
    closeMonitor((byte) 0);
  }

  @Override
  public void runOnce() {
    if (cmonLog.debugLevel > CmonLog.TRACE) {
      cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    }

    // Retries happen inside initiateConnection; false means they ran out or the test ended, so
    // nothing more is attempted.
    if (!initiateConnection()) {
      closeConnection();
      closeMonitor();
      return;
    }

    // A new reader is built on each runOnce call with the live connection, the query, the prefix,
    // the stats type and the separator.
    jBossDataReader = new JBossDataReader(cmonLog, jbossQuery, mbServerConnection, null, null, this.vectorPrefix, this.mbeanType, this.strVectorSeparator, cmonUtils);
    jBossDataReader.setVectorIndexHashMap(this.indexResultMap);
    jBossDataReader.setFilterOption(threadPoolName, appName, servletName);

    try {

      // Each pass records its start time, and that time is handed to both the retry check and
      // sleepForInterval along with interval.
      while (!isTestOver()) {
        long sTime = System.currentTimeMillis();

        try {
          jBossDataReader.getMBeanData();
        } catch (Exception ex) {
          // A failed read goes through the retry counter. While retries remain, the loop restarts
          // at once without printing or sleeping; otherwise runOnce returns and the finally block
          // closes everything.
          if (!checkAndUpdateRetryCount(ex.toString(), (byte) 0, sTime, interval)) {
            return;
          }
          continue;
        }
        // A send failure in printData ends collection.
        if (!printData()) {
          return;
        }
        sleepForInterval(sTime, interval);
      }
    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.toString(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", ex);
    } finally {
      closeConnection();
      closeMonitor();
    }
  }

  /**
   * Gets the formatted lines from the reader and writes each one to the client. They are wrapped
   * in SAMPLE_BEGIN and SAMPLE_END only when getNumSamples() is above 1, and the method returns
   * false only when sending throws.
   */
  private boolean printData() {
    if (this.cmonLog.debugLevel > this.cmonLog.TRACE) {
      this.cmonLog.debugLog(className, "printData", "", "", "Method started");
    }

    List<String> listResult = jBossDataReader.printResult();

    try {
      if (newMonParam != null && newMonParam.getNumSamples() > 1) {
        sendData("SAMPLE_BEGIN\n");
      }

      if (listResult != null && listResult.size() > 0) {
        if (this.cmonLog.debugLevel > this.cmonLog.TRACE) {
          this.cmonLog.debugLog(className, "printData", "", "", "Result = " + listResult.toString());
        }

        for (String strResult : listResult) {

          sendData(strResult);
        }
      } else {
        // A null or empty result only raises a Critical event; printData still returns true, so
        // collection keeps going.
        logEvent("Critical", "Unable to find data for the Monitor");
      }
      if (newMonParam != null && newMonParam.getNumSamples() > 1) {
        sendData("SAMPLE_END\n");
      }
    } catch (Exception exc) {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", exc.getMessage(), executor, cmonLog);
      this.cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", exc);
      return false;
    }
    return true;
  }

  /**
   * Loops until a connection is made or the test ends; success resets currRetry to 0. Each failure
   * goes to the retry counter with type 1, against type 0 for read failures in runOnce.
   */
  public boolean initiateConnection() {
    if (cmonLog.debugLevel > CmonLog.INFO) {
      cmonLog.debugLog(className, "initiateConnection", "", "", "Method Started");
    }
    while (!isTestOver()) {
      long sTime = System.currentTimeMillis();
      try {
        createMBeanServerConnection();
        currRetry = 0;
        return true;
      } catch (Exception ex) {
        cmonLog.stackTraceLog(className, "createConnection", "", "", "Caught exception in creating connection to cassandra server - ", ex);
        if (!checkAndUpdateRetryCount(ex.getMessage(), (byte) 1, sTime, interval)) {
          return false;
        }
      }
    }
    return false;
  }

  @Override
  public void startMonitor() {
    try {
      if (this.cmonLog.debugLevel > this.cmonLog.TRACE) {
        this.cmonLog.debugLog(className, "startMonitor", "", "", "Method called");
      }
      // The agent supplies arguments as a single string in cmdArgs; it is split into an array for
      // the same parser that main uses.
      String[] cmdLineOptions = cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs);
      if (parseOption(cmdLineOptions) == false) {
        return;
      }
      runOnce();
    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E274", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", ex);
    }
  }

  public static void main(String[] args) {

    cm_jboss_eap_stats jboss_eap_stats = new cm_jboss_eap_stats();
    // A standalone run writes results to standard output instead of to a client stream taken from
    // a Server.
    jboss_eap_stats.isFromMain = true;
    jboss_eap_stats.outToClient = new DataOutputStream(System.out);
    if (jboss_eap_stats.parseOption(args)) {
      jboss_eap_stats.initiateConnection();
      jboss_eap_stats.runOnce();

    }
  }
}
