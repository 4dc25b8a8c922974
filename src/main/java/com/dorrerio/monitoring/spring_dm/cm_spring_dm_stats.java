/*
 * Samples statistics from MBeans of a remote server over a JMX RMI connection and writes either
 * one header line of MBean names or a periodic data line per MBean. It runs standalone from main,
 * or inside a monitoring agent through the Server or MonitorExecutor constructor and startMonitor.
 * Both paths call parseOption, then init to connect, then runOnce. runOnce resolves the MBean
 * names once and hands them to MBeanInfoExtracter on a single-thread scheduler that fires every
 * interval milliseconds. The -s option selects both the ObjectName query and the attribute table
 * whose row order fixes the data columns, and a test-over check before each sample stops the
 * scheduler and closes the monitor.
 */
package com.dorrerio.monitoring.spring_dm;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.NamedThreadFactory;
import com.dorrerio.monitoring.common.Utils;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * Implements the agent's Monitor contract; one instance holds the parsed options, the JMX
 * connection and the chosen MBean type, which all its methods and the scheduled MBeanInfoExtracter
 * share.
 */
public class cm_spring_dm_stats implements Monitor {

  /*
   * How to execute this program-
   * Example to print data.
   * java cm_spring_dm_stats -h 127.0.0.1 -p 8880 -i 10000 -t trustStore -k keyStore -s ThreadPool -a http-8081
   * Example to print header.
   * java cm_spring_dm_stats -h 127.0.0.1 -p 8880 -i 10000 -t trustStore -k keyStore -s RequestProcessor -a http-8081  -l HEADER
   *
   */

  public static final String SEPERATOR = " ";
  /**
   * Used as the log tag, the Getopt program name, the scheduler thread name and in the usage text.
   */
  private String className = "cm_spring_dm_stats";
  private String hostname = "localhost";
  private String port = "8880";
  private String stateName;
  /**
   * Value of -a; in data mode getMBeanObjectNames adds it as the name key of the query, and empty
   * means no name filter.
   */
  private String statsArgs = "";
  private String nodeid;
  /**
   * Set by -t, -k, -T and -K; init copies them into javax.net.ssl system properties only when a
   * store path is given.
   */
  String trustStore = "";
  String keyStore = "";
  String trustStorePasswd = "";
  String keyStorePasswd = "";
  /**
   * Milliseconds between samples; setInitialConfig replaces the 10000 default with
   * Utils.getDefaultInterval, and -i replaces that with the validated value.
   */
  private long interval = 10 * 1000;
  /**
   * DATA_PRINT (0) or HEADER_PRINT (1); as an int field it starts at 0, so data mode is chosen
   * when neither -l nor -L is given.
   */
  private int printLevel;

  /**
   * Column-name prefix from -x or -X; printMBeansHeaders prints names bare when it is empty or
   * NOPREFIX.
   */
  String prefix = "";
  String seperator = SEPERATOR;
  public static final int DATA_PRINT = 0;
  public static final int HEADER_PRINT = 1;
  private int option = HEADER_PRINT;
  /**
   * Base log file names; setInitialConfig may prefix them with the test run and partition before
   * CmonLog is built.
   */
  private String debugLogfileName = "cm_spring_dm_stats_debug.log";
  private String errorLogfileName = "cm_spring_dm_stats_error.log";

  private CmonLog cmonLog = null;
  private CmonConfig cmonConfig = null;
  private CmonUtils cmonUtils = null;
  /**
   * Test-run id from the MON_TEST_RUN system property, or NA; it shapes the log file names and is
   * passed to isTestOver before every sample.
   */
  private String strTestRun = "NA";
  /**
   * Set by init and used for the name query and every attribute read; it stays null until init
   * succeeds.
   */
  private MBeanServerConnection mBeanserver;
  /**
   * Codes stored in mbeanType by setMBeanType; each selects a query shape in getMBeanObjectNames
   * and an attribute table in getAttributeNamesTypes.
   */
  public static final int THREAD_POOL = 0;
  public static final int JK_HANDLER = 1;
  public static final int REQUEST_PROCESSOR = 2;

  public static final int THREADING = 3;
  public static final int EXECUTOR_SERVICES = 4;
  public static final int SERVLET = 5;
  public static final int WEBMODULE = 6;
  
  /**
   * Stays -1 until a valid -s value is parsed; getAttributeNamesTypes returns null for it.
   */
  private int mbeanType = -1;
  /**
   * Written by the scheduler thread in run just before printAttributesData reads it, so both uses
   * happen on that one thread.
   */
  private Map<ObjectName, AttributeList> mbeansInfo;

  /**
   * Partition number and vector separator from the agent parameters; a positive partition enters
   * the log file names, and the separator joins the header prefix to each MBean name.
   */
  private long partitionID = 0;
  private String strVectorSeparator = "_";

  /**
   * Must run first in every constructor, because every other method logs through cmonLog and
   * cmonUtils. Example: with MON_TEST_RUN set to 1234 and partition 5, the debug log becomes
   * TR1234_5_cm_spring_dm_stats_debug.log; with partition 0 it becomes
   * TR1234_cm_spring_dm_stats_debug.log; without the property the base names stay.
   */
  private void setInitialConfig(MonParameters _monParams) {
    //set Configuration parameters 
    cmonConfig = new CmonConfig();
    cmonConfig.addConfigParam("logFilePath", "logs");

    partitionID = Utils.getPartitionID(_monParams);
    strVectorSeparator = Utils.getVectorSeperator(_monParams);
    if (System.getProperty("MON_TEST_RUN") != null) {
      strTestRun = System.getProperty("MON_TEST_RUN");
    }

    if (!strTestRun.equals("NA")) {
      if (partitionID > 0) {
        debugLogfileName = "TR" + strTestRun + "_" + partitionID + "_" + debugLogfileName;
        errorLogfileName = "TR" + strTestRun + "_" + partitionID + "_" + errorLogfileName;
      } else {
        debugLogfileName = "TR" + strTestRun + "_" + debugLogfileName;
        errorLogfileName = "TR" + strTestRun + "_" + errorLogfileName;
      }
    }

    // The config is filled before CmonLog and CmonUtils are built from it, and both share that one
    // config object.
    cmonLog = new CmonLog(debugLogfileName, errorLogfileName, cmonConfig);
    cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);

    // Runs after the log setup; the value from the agent parameters can still be overridden by -i
    // in parseOption.
    interval = Utils.getDefaultInterval(_monParams);
  }
  
  /**
   * Set only by the Server constructor; together with executor it decides where sendData writes
   * and how closeMonitor ends the run.
   */
  private Server server = null;

  public cm_spring_dm_stats() {
    setInitialConfig(null);
  }

  public cm_spring_dm_stats(Server _server) {
    server = _server;

    setInitialConfig(null);
  }

  /**
   * Set only by the MonitorExecutor constructor, which also feeds its parameters to
   * setInitialConfig; sendData and closeMonitor check it before server.
   */
  MonitorExecutor executor = null;
  public cm_spring_dm_stats(MonitorExecutor _executor) {
    executor = _executor;

    setInitialConfig(executor.getMonParameters());
  }

  /**
   * Standalone entry point. A failed connection exits with status 1. runOnce schedules sampling
   * and, with neither server nor executor set, returns without waiting for it.
   */
  public static void main(String[] args) {
    try {
      cm_spring_dm_stats cmStats = new cm_spring_dm_stats();
      cmStats.parseOption(args);
      if (!cmStats.init()) {
        showErrorAndExit("Cannot get MBean Server");
      }
      cmStats.runOnce();
    } catch (Exception e) {
      System.out.println("Error: " + e.getMessage());
      System.out.println("Error: " + e);
      e.printStackTrace();
    }
  }

  /**
   * Exits with status 1 and is used for runtime failures, while usage exits with -1 for bad
   * command lines.
   */
  private static void showErrorAndExit(String msg) {
    System.out.println("Error: " + msg);
    System.exit(1);
  }

  /**
   * Reads key=value pairs from sys/spring_dm_server.env under CAV_MON_HOME, or under a fixed
   * default when that property is unset, into the JVM system properties. It then sets
   * java.naming.provider.url to a corbaloc IIOP address built from hostname and port. A missing
   * file or any load failure exits with status 1.
   */
  private void loadProperties() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "loadProperties", "", "", "Method called.");
    }

    try {
      String cavMonHome = System.getProperty("CAV_MON_HOME");
      if (cavMonHome == null) {
        cavMonHome = "C:/opt/dorrerio/monitors";
      }

      StringBuilder propsFile = new StringBuilder(cavMonHome);
      propsFile.append("/sys/spring_dm_server.env");

      File f = new File(propsFile.toString());
      if (!f.exists()) {
        showErrorAndExit("Properties file - " + propsFile + " not found.");
      }

      System.getProperties().load(new FileInputStream(propsFile.toString()));

      System.getProperties().put("java.naming.provider.url", "corbaloc:iiop:" + (hostname) + ":" + port + "/WsnAdminNameService");

    } catch (Exception e) {
      showErrorAndExit("Cannot load properties.");
    }
  }

  /**
   * Returns the argument of the option Getopt just read, exiting through usage when the option was
   * already seen or its argument is missing or begins with '-'. shortOp is an int, so messages
   * show the character code, e.g. 104 for -h.
   */
  private String getAndCheckOptArg(boolean opSet, int shortOp, Getopt g) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Method called. opt = " + shortOp);
    }

    if (opSet) {
      usage("Duplicate " + shortOp + " option.");
    }

    String opt = g.getOptarg();
    if (opt == null || opt.startsWith("-")) {
      usage("Invalid option argument - " + opt + ", for option " + shortOp);
    }

    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Argument for option " + shortOp + " is " + opt);
    }

    return opt;
  }

  /**
   * Walks the arguments with GNU Getopt and fills the option fields; each option has its own
   * seen-flag, so a repeat exits through usage. After the loop -h, -p and -s are required. Any
   * exception is logged and gives false, while usage and showErrorAndExit end the process instead
   * of returning.
   */
  private boolean parseOption(String[] args) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    }

    try {
      boolean isHostNameOpt = false;
      boolean isPortOpt = false;
      boolean isInterval = false;
      boolean isStateName = false;
      boolean isStatsArg = false;
      boolean isNodeId = false;
      boolean isPrintLevel = false;
      boolean isTrustStore = false;
      boolean isKeyStore = false;
      boolean isKeyStorePasswd = false;
      boolean isTrustStorePasswd = false;


      // prefix options
      boolean isPrefix = false;
      boolean idPrefix = false;
      boolean isPrintLevelLong = false;

      // Each long option maps to the short character handled in the switch, so --host and -h take
      // the same path.
      LongOpt[] lopts = new LongOpt[15];
      lopts[0] = new LongOpt("stats", LongOpt.REQUIRED_ARGUMENT, null, 's');
      lopts[1] = new LongOpt("stats-args", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      lopts[2] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      lopts[3] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      lopts[4] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      lopts[5] = new LongOpt("debug-on", LongOpt.NO_ARGUMENT, null, 'D');
      lopts[6] = new LongOpt("node-id", LongOpt.REQUIRED_ARGUMENT, null, 'n');
      lopts[7] = new LongOpt("print-level", LongOpt.REQUIRED_ARGUMENT, null, 'l');//0:DATA, 1:HEADER
      lopts[8] = new LongOpt("keystore", LongOpt.REQUIRED_ARGUMENT, null, 'k');
      lopts[9] = new LongOpt("truststore", LongOpt.REQUIRED_ARGUMENT, null, 't');
      lopts[10] = new LongOpt("keystore-password", LongOpt.REQUIRED_ARGUMENT, null, 'K');
      lopts[11] = new LongOpt("truststore-password", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      lopts[12] = new LongOpt("prefix", LongOpt.REQUIRED_ARGUMENT, null, 'x');
      lopts[13] = new LongOpt("vectorPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      lopts[14] = new LongOpt("printLevel", LongOpt.REQUIRED_ARGUMENT, null, 'L');


      // A trailing colon marks an option that needs an argument; D takes none.
      String shortOpts = "h:p:s:a:l:n:i:t:k:K:T:x:X:L:D";
      Getopt g = new Getopt(className, args, shortOpts, lopts);

      int c;
      while ((c = g.getopt()) != -1) {
        switch (c) {
          case 'h':
            hostname = getAndCheckOptArg(isHostNameOpt, c, g);
            isHostNameOpt = true;
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Passed value for hostname by User =" + hostname);
            }
            break;

          case 'p':
            port = getAndCheckOptArg(isPortOpt, c, g);
            isPortOpt = true;
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Passed value for port by User =" + port);
            }

            break;

          case 'n':
            nodeid = getAndCheckOptArg(isNodeId, c, g);
            isNodeId = true;
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Passed value for nodeid by User =" + nodeid);
            }
            break;

          case 's':
            stateName = getAndCheckOptArg(isStateName, c, g);

            // setMBeanType runs during parsing, so an unknown stats name stops the run before any
            // connection is tried.
            if (!setMBeanType(stateName)) {
              showErrorAndExit("Invalid state name. It must be one of these <ThreadPool | JkHandler | RequestProcessor | Threading | Executor Services | Servlet | WebModule>.");
            }

            isStateName = true;

            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Passed value for stateName by User =" + stateName);
            }
            break;

          case 'a':
            statsArgs = getAndCheckOptArg(isStatsArg, c, g);
            isStatsArg = true;
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Passed value for statsArgs by User =" + statsArgs);
            }
            break;

          case 'i':
            String strInterval = getAndCheckOptArg(isInterval, c, g);
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "interval time is passed from User with option -i. Passed Interval by User= " + strInterval);
            }

            isInterval = true;
            // ValidateInterval turns the text into the millisecond value that the scheduler uses
            // as its period.
            interval = cmonUtils.ValidateInterval(strInterval);
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "interval time is passed from User with option -i. Converted Interval In Milli Seconds = " + interval);
            }
            break;

          case 'l': {
            String pl = getAndCheckOptArg(isPrintLevel, c, g);
            if (pl.equalsIgnoreCase("DATA")) {
              printLevel = DATA_PRINT;
            } else if (pl.equalsIgnoreCase("HEADER")) {
              printLevel = HEADER_PRINT;
            } else {
              showErrorAndExit("Invalid print level - " + pl);
            }
            isPrintLevel = true;
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Passed value for print level by User =" + printLevel);
            }
            break;
          }
          case 'L': {
            String pl = getAndCheckOptArg(isPrintLevelLong, c, g);
            if (pl.equalsIgnoreCase("DATA")) {
              printLevel = DATA_PRINT;
            } else if (pl.equalsIgnoreCase("HEADER")) {
              printLevel = HEADER_PRINT;
            } else {
              showErrorAndExit("Invalid print level - " + pl);
            }
            isPrintLevelLong = true;
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Passed value for print level by User =" + printLevel);
            }
            break;
          }
          case 't':
            trustStore = getAndCheckOptArg(isTrustStore, c, g);
            isTrustStore = true;
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Passed value for trustStore by User =" + trustStore);
            }
            break;

          case 'k':
            keyStore = getAndCheckOptArg(isKeyStore, c, g);
            isKeyStore = true;
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Passed value for keyStore by User =" + keyStore);
            }
            break;

          case 'K':
            keyStorePasswd = getAndCheckOptArg(isKeyStorePasswd, c, g);
            isKeyStorePasswd = true;
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Passed value for keyStorePasswd by User =" + keyStorePasswd);
            }
            break;

          case 'T':
            trustStorePasswd = getAndCheckOptArg(isTrustStorePasswd, c, g);
            isTrustStorePasswd = true;
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Passed value for trustStorePasswd by User =" + trustStorePasswd);
            }
            break;

          case 'D':// debug log on
            // Adds debugFlag=on to the config shared with CmonLog and CmonUtils; the INFO checks
            // in this class read cmonLog.debugLevel, which setDebugLevel sets.
            cmonConfig.addConfigParam("debugFlag", "on");
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the debug on");
            }
            break;

          case 'x':
            prefix = getAndCheckOptArg(isPrefix, c, g);
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "passed argument for prefix value with -x option =" + prefix);
            }
            isPrefix = true;
            break;
          case 'X':
            prefix = getAndCheckOptArg(idPrefix, c, g);
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "passed argument for prefix value with -X option =" + prefix);
            }
            idPrefix = true;
            break;
          // Getopt returns '?' both for an unknown option and for a missing required argument;
          // usage then exits.
          case '?':
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Invalid option");
            }
            usage("Invalid option " + c + " option.");
            break;
          default:
            break;
        }
      }
      if (!isHostNameOpt || !isPortOpt) {
        usage("Mandatory option [-h/--hostName] or [-p/port] is missing");
      }

      if (!isStateName) {
        usage("[-s/--stats] is missing");
      }

      if (printLevel != DATA_PRINT && printLevel != HEADER_PRINT) {
        usage("print level should be either header or data");
      }

    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", ex);
      return false;
    }

    return true;
  }

  /**
   * Upper-cases the name and maps it to an mbeanType code, returning false for unknown names; e.g.
   * threadpool gives THREAD_POOL. The multi-word form must be typed as Executor Services with a
   * single space. Only the code is derived here; getMBeanObjectNames still puts the stats name
   * into the query as typed.
   */
  private boolean setMBeanType(String stateName) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "setMBeanType", "", "", "Method Called. stateName = " + stateName);
    }

    try {
      String statesName = stateName.toUpperCase();
      if (statesName.equals("THREADPOOL")) {
        mbeanType = THREAD_POOL;
        return true;
      } else if (statesName.equals("JKHANDLER")) {
        mbeanType = JK_HANDLER;
        return true;
      } else if (statesName.equals("REQUESTPROCESSOR")) {
        mbeanType = REQUEST_PROCESSOR;
        return true;
      } else if (statesName.equals("THREADING")) {
        mbeanType = THREADING;
        return true;
      } else if (statesName.equals("EXECUTOR SERVICES")) {
        mbeanType = EXECUTOR_SERVICES;
        return true;
      } else if (statesName.equals("SERVLET")) {
        mbeanType = SERVLET;
        return true;
      } else if (statesName.equals("WEBMODULE")) {
        mbeanType = WEBMODULE;
        return true;
      } else {
        cmonLog.errorLog(className, "setMBeanType", "", "", "Invalid state name. stateName = " + statesName);
        return false;
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "setMBeanType", "", "", "Exception", e);
      return false;

    }
  }

  /**
   * Connects through the JMX RMI connector at the jmxrmi registry path on hostname and port and
   * keeps only the MBeanServerConnection; on any failure it logs and returns false.
   */
  private boolean init() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "init", "", "", "Method Called.");
    }

    try {
      // SSL settings are the JVM's (javax.net.ssl.*): a server that requires SSL hands out the SSL RMI
      // socket factory, which uses the JVM's default SSL context
      Map<String, String> map = new HashMap<String, String>();

      map.put("javax.net.ssl.keyStore", keyStore);
      map.put("javax.net.ssl.keyStorePassword", keyStorePasswd);
      map.put("javax.net.ssl.keyStoreType", "jks");

      map.put("javax.net.ssl.trustStore", trustStore);
      map.put("javax.net.ssl.trustStorePassword", trustStorePasswd);
      map.put("javax.net.ssl.trustStoreType", "jks");
      // Properties are written only when a trust or key store path was given; with both empty the
      // JVM's existing SSL settings stay untouched. When they are written, the password and type
      // entries go in together with the paths.
      if (!trustStore.equals("") || !keyStore.equals(""))
        System.getProperties().putAll(map);

      JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + hostname + ":" + port + "/jmxrmi");

      this.mBeanserver = JMXConnectorFactory.connect(url).getMBeanServerConnection();

      return true;

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "init", "", "", "Exception", e);
      return false;
    }

  }

  /**
   * Resolves the MBean set once, so MBeans registered later are not sampled, then starts sampling
   * at once and repeats every interval milliseconds. scheduleAtFixedRate returns immediately; in
   * agent mode the wait below holds this thread until run shuts the scheduler down, and
   * closeMonitor then ends the agent thread.
   */
  private void runOnce() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "runOnce", "", "", "Method Called");
    }

    try {
      Set<ObjectName> mbeanNames = getMBeanObjectNames();

      ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(className));

      exec.scheduleAtFixedRate(new MBeanInfoExtracter(mBeanserver, mbeanNames, printLevel, exec), 0, (interval), TimeUnit.MILLISECONDS);
      // A monitor thread of the agent holds its session only while startMonitor runs
      if (server != null || executor != null) {
        // Returns once run has called shutdownNow; an interrupt instead throws into the catch
        // below, which exits.
        exec.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        closeMonitor();
      }

    } catch (Exception e) {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "runOnce", "", "", "Exception in runOnce");
      }

      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
      showErrorAndExit("Exception in runOnce." + e.getMessage());
    }
  }

  /**
   * Returns the number for an all-digit id, e.g. 12 for "12", and 1 for anything else, such as
   * "n1". An all-digit value too large for int, or a null id, throws and exits with status 1.
   */
  private int getID(String nodeid) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getID", "", "", "Method Called. nodeid = " + nodeid);
    }

    try {
      if (!Pattern.matches("[0-9]+", nodeid)) {
        return 1;
      } else {
        return Integer.parseInt(nodeid);
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "init", "", "", "Exception", e);
      showErrorAndExit("Cannot get node id");
    }
    return -1;
  }

  /**
   * Prints the message, the option summary and an example, then exits with status -1; callers rely
   * on it not returning.
   */
  private void usage(String msg) {
    System.out.println("Error: " + msg);
    System.out.println("Error: Usage - java " + className + " -h/--host <Host> -p/--port <port number> -t/--truststore <TrustStore Value> -T/--truststore-password <TrustStore Password> -k/--keystore <Keystore Value> -K/--keystore-password <KeyStore Password> -s/--stats <Stats Name> -a/--stats-args <Stats Argument> [-i Interval in milli-seconds] [-D - to enable debug log]");
    System.out.println("Example:\n\n" + this.className + " -h 127.0.0.1 -p 8880 -i 10000 -t trustStore -k keyStore -s ThreadPool -a http-8081");
    System.exit(-1);
  }

  /**
   * Builds an ObjectName pattern from a domain, a key (type= or j2eeType=), the stats name, an
   * optional name key and ",*" so that other keys may vary. Example: -s ThreadPool -a http-8081 in
   * data mode gives springsource.server.catalina:type=ThreadPool,name=http-8081,*, while header
   * mode drops the name key so every ThreadPool MBean matches.
   */
  private Set<ObjectName> getMBeanObjectNames() throws Exception {

    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getMBeanObjectNames", "", "", "Method Called.");
    }

    String query = "springsource.server.catalina:";
    String name = ",name=";
    String queryString = "type=";
    String stat_args = name + statsArgs;

    // Header mode and an empty -a both drop the name key, so the header lists every match.
    if(printLevel == HEADER_PRINT || statsArgs.equals("")) stat_args= "";

    // Threading queries the java.lang domain with no name key, Executor Services adds
    // application=Concurrent, and Servlet and WebModule key on j2eeType. The WebModule default
    // name //localhost/ is set after the header-mode clearing, so it applies in both modes when -a
    // is empty.
    if(mbeanType == THREADING) { query = "java.lang:";stat_args= "";}
    else if(mbeanType == EXECUTOR_SERVICES) { query = "springsource.server:application=Concurrent,";}
    else if(mbeanType == SERVLET) { queryString = "j2eeType=";}
    else if(mbeanType == WEBMODULE) { queryString = "j2eeType="; if(statsArgs.equals("")) stat_args = name + "//localhost/";}

    query = query+queryString+stateName+stat_args+",*";


    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getMBeanObjectNames", "", "", "query = " + query);
    }

    // A null query expression returns every name matching the pattern; an empty result exits with
    // status 1, so callers get at least one name.
    Set<ObjectName> objNames = mBeanserver.queryNames(new ObjectName(query), null);

    if (objNames == null || objNames.size() < 1) {
      showErrorAndExit("Not able to get MBeans for query - '" + query + "'");
    }

    return objNames;
  }

  /**
   * Prints each name on its own line in the set's iteration order.
   */
  private void printMBeanObjectNames(Set<ObjectName> mbeanObjNames) throws Exception {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "printMBeanObjectNames", "", "", "Method Called");
    }

    for (ObjectName name : mbeanObjNames) {
      System.out.println(name);
    }
  }

  /**
   * Keeps the names whose nodeId key parses to nodeId. A name without that key, or with a
   * non-numeric value, throws NumberFormatException, because new Integer receives null or bad
   * text.
   */
  private Set<ObjectName> applyFilterByNodeIds(Set<ObjectName> mbeanObjectNames, int nodeId) {

    Set<ObjectName> mbeanObjectNamesByNodeIds = new HashSet();

    for (ObjectName objName : mbeanObjectNames) {
      Integer node = new Integer(objName.getKeyProperty("nodeId"));
      if (node == nodeId) {
        mbeanObjectNamesByNodeIds.add(objName);
      }
    }
    return mbeanObjectNamesByNodeIds;
  }

  /**
   * Splits a comma list into integers, e.g. "1,3,3" gives {1, 3}. Null or empty text gives an
   * empty set, and a non-numeric token throws NumberFormatException.
   */
  private static Set<Integer> getNodeIds(String nodeIdsStr) {
    Set<Integer> nodeIds = new HashSet();
    if (nodeIdsStr != null && !nodeIdsStr.equalsIgnoreCase("")) {
      StringTokenizer nodeIdIt = new StringTokenizer(nodeIdsStr, ",", false);
      while (nodeIdIt.hasMoreElements()) {
        String node = nodeIdIt.nextToken();
        nodeIds.add(new Integer(node));
      }
    }
    return nodeIds;
  }

  /**
   * Fetches the current table's attributes for each MBean in one getAttributes call and stores
   * them in a LinkedHashMap, so entries follow the set's iteration order. On any failure it logs
   * and returns null for the whole map; printAttributesData then fails on that map and exits.
   */
  private Map<ObjectName, AttributeList> getMBeansInfo(MBeanServerConnection mbeanServer, Set<ObjectName> mbeanObjectNamesByNodeIds) {

    try {
      AttributeList attrList = null;
      Map<ObjectName, AttributeList> mbeansInfo = new LinkedHashMap();
      for (ObjectName objName : mbeanObjectNamesByNodeIds) {

        attrList = mbeanServer.getAttributes(objName, getAttributesList(getAttributeNamesTypes()));

        mbeansInfo.put(objName, attrList);
      }
      return mbeansInfo;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
    }
    return null;
  }

  // Returns the part of the "name" key after the last '-'
  public static String getCacheName(ObjectName objectName) {
    String cacheName = objectName.getKeyProperty("name");
    // e.g. http-8081 gives 8081, and a name with no '-' is returned whole.
    if (cacheName.lastIndexOf("-") != -1) {
      cacheName = cacheName.substring(cacheName.lastIndexOf("-") + 1);
    }
    return cacheName;
  }

  /**
   * Maps mbeanType to its attribute table and returns null when no type was set; the table's row
   * order is the column order of every data line.
   */
  private String[][] getAttributeNamesTypes() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getAttributeNamesTypes", "", "", "Method Called");
    }

    try {
      if (mbeanType == THREAD_POOL) {
        return threadPoolAttributesNamesTypes;
      } else if (mbeanType == JK_HANDLER) {
        return JkHandlerAttributesNamesTypes;
      } else if (mbeanType == REQUEST_PROCESSOR) {
        return requestProcessorAttributesNamesTypes;
      } else if (mbeanType == THREADING) {
        return threadingAttributesNamesTypes;
      } else if (mbeanType == EXECUTOR_SERVICES) {
        return executorServicesAttributesNamesTypes;
      } else if (mbeanType == SERVLET) {
        return servletAttributesNamesTypes;
      } else if (mbeanType == WEBMODULE) {
        return webModuleAttributeNameTypes;
      } else {
        return null;
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAttributeNamesTypes", "", "", "Method Called", e);
      return null;
    }
  }


  /**
   * Writes one line per MBean in the map's order, with one column per table row. Values come from
   * a fresh getAttribute call per row; the map supplies only the names and their order. Numeric
   * types go through getDoubleValue and fmtDouble, so a negative value prints as 0 and an int 25
   * as 25, while other types print via toString. A missing or null attribute prints 0, which keeps
   * the column count fixed.
   */
  private void printAttributesData() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "printAttributesData", "", "", "Method Called");
    }

    String attrName = "";
    try {
      Object o = null;
      for (Map.Entry<ObjectName, AttributeList> entry : mbeansInfo.entrySet()) {
        StringBuffer sb = new StringBuffer();
        ObjectName objectName = entry.getKey();

        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "printAttributesData", "", "", "objectName = " + objectName);
        }

        String attributesNamesTypes[][] = getAttributeNamesTypes();

        for (int i = 0; i < attributesNamesTypes.length; i++) {
          attrName = attributesNamesTypes[i][0];
          Object attributeValue = null;

          try {
            attributeValue = mBeanserver.getAttribute(objectName, attrName);
          } catch (AttributeNotFoundException ex) {
            cmonLog.errorLog(className, "printAttributesData", "", "", "Attribute (" + attrName + ") not found for object name = " + objectName + ", returning zero as default");
          }

          if (attributeValue != null) {
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "printAttributesData", "", "", "attribute Name = " + attrName + ", value = " + attributeValue + ", type = " + attributesNamesTypes[i][1]);
            }

            // The type match ignores case, so Long and long both take the numeric path. The cast
            // must match the value's runtime class; otherwise the ClassCastException reaches the
            // outer catch and the process exits.
            if (attributesNamesTypes[i][1].equalsIgnoreCase("double")) {
              sb.append(fmtDouble(getDoubleValue((Double) attributeValue)) + " ");
            } else if (attributesNamesTypes[i][1].equalsIgnoreCase("float")) {
              sb.append(fmtDouble(getDoubleValue((Float) attributeValue)) + " ");
            } else if (attributesNamesTypes[i][1].equalsIgnoreCase("long")) {
              sb.append(fmtDouble(getDoubleValue((Long) attributeValue)) + " ");
            } else if (attributesNamesTypes[i][1].equalsIgnoreCase("int")) {
              sb.append(fmtDouble(getDoubleValue((Integer) attributeValue)) + " ");
            } else {
              sb.append(attributeValue + " ");
            }
          } else {
            // missing attribute is shown as zero
            sb.append("0" + " ");
          }
        }
        // Each line keeps a trailing space before the newline.
        sendData(sb + "\n");
      }

    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "printMBeansHeaders", "", "", "Exception in printAttributesData attribute = " + attrName, ex);
      showErrorAndExit("Cannot show data");
    }
  }

  /**
   * Writes one line with each MBean's name key, prefixed when -x or -X is set; e.g. prefix
   * SpringDM with separator _ gives SpringDM_http-8081 followed by a space. An MBean lacking a
   * name key exits with status 1. Otherwise it prints without a newline and ends the process with
   * status 0, so header mode produces one line per run.
   */
  private void printMBeansHeaders(Set<ObjectName> mbeanObjectNames) {

    if (cmonLog.debugLevel >= CmonLog.INFO) {

      cmonLog.debugLog(className, "printMBeansHeaders", "", "", "Method Called.");
    }

    try {
      StringBuffer sb = new StringBuffer();
      String tabPrefix = "";
      if (prefix.equals("") || prefix.equalsIgnoreCase("NOPREFIX")) {
        tabPrefix = "";
      } else {
        tabPrefix = prefix + strVectorSeparator;
      }
      for (ObjectName mbeanObjectName : mbeanObjectNames) {

        String key = mbeanObjectName.getKeyProperty("name");

        if (key == null || key.equals("")) {
          showErrorAndExit("Header name not found for Mbean - " + stateName);
        }

        sb.append(tabPrefix + key + seperator);

      }

      System.out.print(sb.toString());
      System.exit(0);


    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "printMBeansHeaders", "", "", "Exception in printMBeansHeaders", ex);
      System.exit(0);
    }
  }

  /**
   * Clamps negatives to 0 and rounds other values half-up to three decimals through BigDecimal,
   * e.g. 2.34567 becomes 2.346. A long above 2^53 has already lost precision when it was widened
   * to double.
   */
  private double getDoubleValue(double _dVal) {
    if (_dVal < 0) {
      _dVal = 0;
      return _dVal;
    }
    BigDecimal bVal = new BigDecimal(_dVal).setScale(3, BigDecimal.ROUND_HALF_UP);
    _dVal = bVal.doubleValue();
    return _dVal;
  }

  /**
   * The pattern ###.### shows at most three decimals with no trailing zeros and no grouping, e.g.
   * 2.5 gives 2.5 and 3.0 gives 3, and a long integer part is printed in full. Symbols follow the
   * default locale.
   */
  public String fmtDouble(double d) {
    return new DecimalFormat("###.###").format(d);
  }

  /**
   * For a Members attribute holding strings, prints the text after Id= and the text after member:,
   * each up to the next comma and trimmed; e.g. "Id=7, member:nodeA, rest" prints 7 nodeA. Entries
   * lacking either key or a comma after it are skipped.
   */
  private static void printClusterMBeanInfo(AttributeList attrList) {
    String idKey = "Id=";
    String memberKey = "member:";
    for (Object attrObj : attrList) {
      Attribute attr = (Attribute) attrObj;
      if ("Members".equalsIgnoreCase(attr.getName())) {
        String[] members = (String[]) attr.getValue();
        for (int i = 0; i < members.length; i++) {
          int idStart = members[i].indexOf(idKey);
          int idEnd = members[i].indexOf(",", idStart);
          int memberStart = members[i].indexOf(memberKey);
          int memberEnd = members[i].indexOf(",", memberStart);
          if (idStart == -1 || idEnd == -1 || memberStart == -1 || memberEnd == -1) {
            continue;
          }
          String id = members[i].substring(idStart + idKey.length(), idEnd).trim();
          String ip = members[i].substring(memberStart + memberKey.length(), memberEnd).trim();
          System.out.println(id + " " + ip);
        }
      }
    }
  }

  /**
   * Task run by the single-thread scheduler from runOnce. It holds the connection, the MBean names
   * and the print level captured at scheduling time, plus the scheduler itself so that it can stop
   * its own schedule.
   */
  class MBeanInfoExtracter implements Runnable {

    private MBeanServerConnection mbeanServer;
    private Set<ObjectName> mbeanObjectNamesByNodeIds;
    private int printLevel;
    int runCounter = 0;
    ScheduledExecutorService scheduler = null;

    public MBeanInfoExtracter(MBeanServerConnection mbeanServer, Set<ObjectName> mbeanObjectNamesByNodeIds, int printLevel, ScheduledExecutorService scheduler) {
      this.mbeanServer = mbeanServer;
      this.mbeanObjectNamesByNodeIds = mbeanObjectNamesByNodeIds;
      this.printLevel = printLevel;
      this.scheduler = scheduler;
    }

    @Override
    public void run() {
      // Checks for test end before each sample, then writes the data lines, or in header mode the
      // header, which exits the process.
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "run", "", "", "Method Called. Test Run = " + strTestRun);
      }

      try {
        // A return value of 1 stops the scheduler before closing, so no further sample is queued
        // while the monitor shuts down. In the agent, runOnce closes the monitor once the
        // scheduler has stopped.
        if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "run", "", "", "Test is over = " + strTestRun + " ,  So end monitor " + className + ".");
          }
          scheduler.shutdownNow();
          // In standalone mode closeMonitor exits the JVM with status 0.
          if (server == null && executor == null)
            closeMonitor();
          return;
        }

        if (printLevel == DATA_PRINT) {
          // The map is rebuilt on every sample, and getMBeansInfo reuses the names resolved once
          // in runOnce.
          mbeansInfo = getMBeansInfo(mbeanServer, mbeanObjectNamesByNodeIds);
          printAttributesData();

        } else {
          printMBeansHeaders(mbeanObjectNamesByNodeIds);
        }
      } catch (Exception ex) {

        // Catching here keeps the schedule alive, since scheduleAtFixedRate gives no further runs
        // to a task that throws.
        ex.printStackTrace();
      }
    }
  }

  // Sends a data line to the agent's client when run through the agent, else to stdout
  private void sendData(String message) {
    // executor is checked before server, and with neither set the text goes to stdout as is.
    if (executor != null)
      executor.sendOutputByFrequency(message);
    else if (server != null)
      server.sendOutputByFrequency(message);
    else
      System.out.print(message);
  }

  // Stops the monitor, whether it runs in a separate thread or from main
  private void closeMonitor() {
    // server receives the test-run id while executor takes none; with neither set, the process
    // exits with status 0.
    if (server != null) {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      }
      server.endMonitorThread(strTestRun);
    } else if (executor != null) {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      }
     executor.endMonitorThread();
    } else {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
      }
      System.exit(0);
    }
  }

  // startMonitor method This is used to run Monitor in seperate thread
  @Override
  public void startMonitor() {
    // Takes the command line from the Server's parameters, or else from the executor's, so one of
    // them must be set. It then follows main's order and closes the monitor if the connection
    // fails. runOnce blocks here until the scheduler stops.
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
    }

    String[] args;
    try {
      String cmdArgs = null;
      Object o = null;
      if (server != null) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "startMonitor", "", "", "Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs);
        }
        cmdArgs = server.monParameters.cmdArgs;
      } else {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        }
        cmdArgs = executor.getMonParameters().cmdArgs;
      }
      // Splits the single argument string into the array that parseOption expects.
      args = cmonUtils.convertStringTOStringArray(cmdArgs);
      parseOption(args);
      if (init())
        runOnce();
      else
        closeMonitor();
    } catch (Exception ex) {


        cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", ex);

    }

  }

  @Override
  public void setDebugLevel(byte debugLevel) {
    // Sets the level that every INFO check in this class compares against.
    this.cmonLog.debugLevel = debugLevel;
  }

  /**
   * Takes the first column of a table in row order, e.g. maxThreads, backlog and the rest for
   * ThreadPool, as the names for getAttributes.
   */
  private String[] getAttributesList(String[][] attributesNamesTypes) {
     String[] attributesList = new String[attributesNamesTypes.length];
       for(int i =0; i<attributesNamesTypes.length; i++) {
           attributesList[i] = attributesNamesTypes[i][0];
        }
     return attributesList;
   }

  public static enum PrintLevel {
    HEADER, DATA, DETAIL
  };

  //Stats
  public final String gcAttributesNamesTypes[][] = {
    {"CollectionCount", "Long"},
    {"CollectionTime", "Long"},
    {"LastGcInfo", "String"},
    {"MemoryPoolNames", "String[]"},
    {"Name", "String"},
    {"Valid", "Boolean"}};


  /**
   * Each row is an attribute name and a type keyword; printAttributesData formats double, float,
   * long and int as numbers and prints any other type as text.
   */
  public final String threadPoolAttributesNamesTypes[][] = {
    {"maxThreads", "int"},
    {"backlog", "int"},
    {"currentThreadsBusy", "int"},
    {"acceptorThreadCount", "int"},
    {"threadPriority", "int"},
    {"soLinger", "int"},
    {"soTimeout", "int"},
    {"currentThreadCount", "int"}
  };

  
  /**
   * Read from the java.lang Threading MBean, where the time values are long and pass through the
   * same rounding as the counts.
   */
  public final String threadingAttributesNamesTypes[][] = {
    {"DaemonThreadCount", "int"},
    {"PeakThreadCount", "int"},
    {"CurrentThreadCpuTime", "long"},
    {"CurrentThreadUserTime", "long"},
    {"ThreadCount", "int"},
    {"TotalStartedThreadCount", "long"}};


  public final String JkHandlerAttributesNamesTypes[][] = {
    {"maxThreads", "int"},
    {"minSpareThreads", "int"},
    {"requestCount", "long"},
    {"maxSpareThreads", "int"},
    {"soLinger", "int"},
    {"soTimeout", "int"},
    {"packetSize", "int"}};



  /**
   * Each type keyword picks the cast in printAttributesData, so it must name the value's exact
   * boxed class.
   */
  public final String requestProcessorAttributesNamesTypes[][] = {
    {"lastRequestProcessingTime", "long"},
    {"requestBytesSent", "long"},
    {"bytesReceived", "long"},
    {"requestProcessingTime", "long"},
    {"processingTime", "long"},
    {"requestCount", "int"},
    {"contentLength", "int"},
    {"errorCount", "int"},
    {"bytesSent", "long"},
    {"serverPort", "int"},
    {"stage", "int"},
    {"maxTime", "long"},
    {"requestBytesReceived", "long"}
  };

  /**
   * The names contain spaces and must match the attribute names exactly, since getAttribute looks
   * them up as written.
   */
  public final String executorServicesAttributesNamesTypes[][] = {
    {"Maximum Pool Size", "int"},
    {"Average Execution Time", "long"},
    {"Pool Size", "int"},
    {"Execution Time", "long"},
    {"Largest Pool Size", "int"},
    {"Active Count", "int"}};

  public final String servletAttributesNamesTypes[][] = {
    {"minTime", "long"},
    {"processingTime", "long"},
    {"maxTime", "long"},
    {"errorCount", "int"},
    {"loadTime", "long"},
    {"classLoadTime", "int"},
    {"requestCount", "int"}
  };

  /**
   * Selected for WebModule, whose query names //localhost/ when -a is empty.
   */
  public final String webModuleAttributeNameTypes[][] = {
    {"cacheTTL", "int"},
    {"startTime", "long"},
    {"processingTime", "long"},
    {"unloadDelay", "long"},
    {"tldScanTime", "long"},
    {"state", "int"},
    {"startupTime", "long"},
    {"cacheMaxSize", "int"}
  };
}
