/*
 * Polls WebSphere PMI statistics over JMX through an AdminClient and streams them as text lines
 * through sendData, one sample per interval. startMonitor or main calls parseOption, then init to
 * build the client, then runOnce. runOnce locates the Perf MBean, switches its statistic set to
 * "all", and loops. In each pass, getAndPrintCurrentData picks the ThreadPool, JDBCProvider,
 * SessionManager or Servlet path from stateName. That path fills one of four data lists through a
 * get*Data/set*Data pair and prints it, and clearList empties the lists before the sleep. Vector
 * names map to numeric IDs held in vecSeqIDMap across samples, and most failures end in
 * showErrorAndExit.
 */
package com.dorrerio.monitoring.websphere;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_jmx_monitor;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.stat.StatDescriptor;
import com.ibm.websphere.pmi.stat.WSStatistic;
import com.ibm.websphere.pmi.stat.WSStats;
import com.ibm.ws.pmi.stat.AverageStatisticImpl;
import com.ibm.ws.pmi.stat.BoundedRangeStatisticImpl;
import com.ibm.ws.pmi.stat.CountStatisticImpl;
import com.ibm.ws.pmi.stat.RangeStatisticImpl;
import com.ibm.ws.pmi.stat.StatsImpl;
import com.ibm.ws.pmi.stat.TimeStatisticImpl;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * Logging, configuration, output stream and credential fields used without a declaration here
 * (cmonLog, outToClient, userName, password, keyStore, trustStore, vectorPrefix, interval,
 * separator and others) are inherited through cm_jmx_monitor, and several of them are assigned by
 * parseOption and startMonitor.
 */
public class cm_websphere_time extends cm_jmx_monitor implements PmiConstants {
  /**
   * Built by init through getAdminClient and null until then; every MBean query and invoke in this
   * class goes through it, and a reconnect in runOnce replaces it.
   */
  private AdminClient ac = null;
  /**
   * Set by getPerfMbeanObject; every PMI read targets it, and getServletSessionData,
   * getThreadPoolData, getJDBCPoolData and getSessionManagerData return early while it is still
   * null.
   */
  private ObjectName perfOName = null;

  /**
   * Servlet MBean names found on the first Servlet sample and reused by later samples;
   * getAndPrintCurrentData sets it back to null when a stats read fails, so the next pass queries
   * the server again.
   */
  ArrayList<ObjectName> servletObjectNamesList = null;
  /**
   * Holds whichever Servlet or JSP name a lookup loop saw last; each loop overwrites it before
   * use.
   */
  private ObjectName servletOName = null;

  /**
   * start1 and end1 bracket the work in getAllServletsJsps, which stores their difference in t1.
   */
  long start1, end1;
  long start2, end2;
  long start3, end3;
  long t1, t2, t3;
  /**
   * start and end bracket the first getPerfMbeanObject call in runOnce.
   */
  long start, end;

  private String className = "cm_websphere_time";

  /**
   * Defaults used when the matching option is absent; parseOption also resets an empty port or
   * connector to these same values.
   */
  String hostname = "localhost";
  String port = "8880";
  String connector = "SOAP";
  /**
   * Only the value "true", in any letter case, makes getAdminClient add the security properties
   * and makes parseOption demand the credential options.
   */
  String security = "";
  /**
   * Set by -S and compared with equals in getAndPrintCurrentData, so it must be set before the
   * first sample; the match is case-sensitive.
   */
  String stateName;
  /**
   * Set by -A; null selects every sub-statistic. A comma-separated value is split for the Servlet
   * and SessionManager paths. The other paths compare it as one exact name.
   */
  String statsArgs;
  /**
   * Reconnect budget from -r. runOnce reconnects while it is non-zero and decrements only positive
   * values, so the default -1 reconnects without limit and 0 never reconnects.
   */
  int reTryValue = -1;

  private int option = 1;

  /**
   * Each list holds one sample's parsed records for one state; the print methods read them and
   * clearList empties all four after every pass.
   */
  private ArrayList<ThreadPoolData> listThreadPool = new ArrayList<>();
  private ArrayList<JDBCPoolData> listJDBCPool = new ArrayList<>();
  private ArrayList<SessionManagerData> listSessionManagerData = new ArrayList<>();
  private ArrayList<ServletSessionData> listServletSessionData = new ArrayList<>();
  
  /**
   * Maps each vector name to the numeric ID sent with its lines; it lives across samples and is
   * shared by all four print methods, so a name keeps its ID for the monitor's life.
   */
  private HashMap<String, Integer> vecSeqIDMap = new HashMap<String, Integer>();
  
  /**
   * Appended as the final field of every range and bounded-range output, e.g.
   * "...|5.0<sep>2.0<sep>10.0<sep>1.0".
   */
  public static double DEFAULT_TIMES_VALUE = 1;

  /**
   * Set when the Servlet -A value contains a comma; the servlet lookup then filters MBeans against
   * multipleStatArgs instead of putting a name key in the query.
   */
  private boolean isMultipleStatsArgs = false;
  private String[] multipleStatArgs = null;
  
  /**
   * Set by -e; init then passes the password through cmonUtils.decryptText before building the
   * AdminClient.
   */
  private boolean isPasswordEncrypted = false;

  /**
   * Null when started from main; the print methods add SAMPLE_BEGIN/SAMPLE_END only when it is set
   * and getNumSamples() exceeds 1, and runOnce polls its interrupt flag.
   */
  private MonParameters monParam = null;
  /**
   * Next free vector ID; it starts at 0 and is post-incremented, so the first new vector gets 0
   * and the next one gets 1.
   */
  private int vecSeqIDs;

  /*
   * Constructor used when running inbound with a Server
   */
  public cm_websphere_time(Server server)
  {
    className = "cm_websphere_time";
    debugLogfileName = "cm_websphere_time_debug";
    errorLogfileName = "cm_websphere_time_error";
    // The Server supplies the parameters now and, in startMonitor, the output stream and command
    // line.
    this.server = server;
    monParam = server.monParameters;

    // Called after the log file names are set so that configureLogsAndParam sees this monitor's
    // names.
    configureLogsAndParam(server.monParameters);
  }
  /*
   *	Constructor used when running outbound with a MonitorExecutor
   */
  public cm_websphere_time(MonitorExecutor e)
  {
    className = "cm_websphere_time";
    debugLogfileName = "cm_websphere_time_debug";
    errorLogfileName = "cm_websphere_time_error";
    // startMonitor later reads the command line from this executor, because server stays unset on
    // this path.
    executor = e;
    monParam = e.getMonParameters();
    configureLogsAndParam(e.getMonParameters());
  }
  /*
   *	Constructor used when running from main
   */
  public cm_websphere_time()
  {
    className = "cm_websphere_time";
    debugLogfileName = "cm_websphere_time_debug";
    errorLogfileName = "cm_websphere_time_error";
    // No parameters exist on this path, so monParam stays null and main supplies the arguments and
    // output stream directly.
    configureLogsAndParam(null);
  }

  /**
   * Logs the error and closes the monitor
   */ 
  @Override
  public void usage(String msg)  {
    // Logs a Critical event with the message and then closes the monitor; parseOption uses it for
    // each missing mandatory option.
    logEvent("Critical", "Error: " + msg);
    closeMonitor();
  }
   /**
   * Handle options/arguments for WebSphere monitor
   */
  @Override
  public boolean parseOption(String args[]) {
	cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    try {
      // Each flag records whether its option has been seen. The flag is passed to
      // getAndCheckOptArg before it is set, so the first occurrence passes false and any repeat
      // passes true.
      boolean mandatoryH = false;
      boolean mandatoryP = false;
      boolean mandatoryC = false;
      boolean mandatoryU = false;
      boolean mandatoryP2 = false;
      boolean mandatoryK = false;
      boolean mandatoryT = false;
      boolean mandatoryS1 = false;
      boolean mandatoryS = false;
      boolean mandatoryT2 = false;
      boolean mandatoryK2 = false;
      boolean mandatoryI = false;
      boolean mandatoryRetryCount = false;
      boolean mandatoryX = false;
      boolean mandatoryV = false;



      // Each long name maps to the same character as its short form, so "--host x" and "-h x"
      // reach the same case below.
      LongOpt[] longopts = new LongOpt[17];
      longopts[0] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longopts[1] = new LongOpt("subStatsName", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longopts[2] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[3] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[4] = new LongOpt("security", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[5] = new LongOpt("connector", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[6] = new LongOpt("keystoreFile", LongOpt.REQUIRED_ARGUMENT, null, 'k');
      longopts[7] = new LongOpt("truststoreFile", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[8] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[9] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[10] = new LongOpt("keystorePwd", LongOpt.REQUIRED_ARGUMENT, null, 'K');
      longopts[11] = new LongOpt("truststorePwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[12] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[13] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[14] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[15] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[16] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');

      // A letter followed by a colon takes an argument; D and e are bare switches. The string must
      // stay in step with the LongOpt table above.
      Getopt g = new Getopt(className, args, "h:p:c:U:P:t:k:i:s:S:A:K:T:X:r:De", longopts);
      // Silences Getopt's own error printing; unknown options then come back as '?' and are logged
      // and skipped instead of stopping the parse.
      g.setOpterr(false);
      int opt;

      while ((opt = g.getopt()) != -1) {
        switch (opt) {
          case 'h':
            hostname = getAndCheckOptArg(mandatoryH, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting hostname " + hostname);
            mandatoryH = true;
            break;
          case 'p':
            port = getAndCheckOptArg(mandatoryP, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting port " + port);
            mandatoryP = true;
            break;
          case 'c':
            connector = getAndCheckOptArg(mandatoryC, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting connector " + connector);
            mandatoryC = true;
            break;

          case 'U':
        	userName = getAndCheckOptArg(mandatoryU, opt, g);
        	cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting username " + userName);
            mandatoryU = true;
            break;

          case 'P':
            password = getAndCheckOptArg(mandatoryP2, opt, g);
            // Password options are logged masked, and only through debugLog rather than
            // debugLogAlways.
            cmonLog.debugLog(className, "parseOption", "", "", "Setting password ******");
            mandatoryP2 = true;
            break;

          case 's':
            security = getAndCheckOptArg(mandatoryS1, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting security " + security);
            mandatoryS1 = true;
            break;
          case 'S':
            stateName = getAndCheckOptArg(mandatoryS, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting stateName " + stateName);
            mandatoryS = true;
            break;
          case 'A':
            // -A tracks its repeat state in mandatoryX; it is optional, and without it statsArgs
            // stays null and every sub-statistic is reported.
            statsArgs = getAndCheckOptArg(mandatoryX, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting statsArgs " + statsArgs);
            mandatoryX = true;
            break;

          case 'k':
            keyStore = getAndCheckOptArg(mandatoryK, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting keyStore " + keyStore);
            mandatoryK = true;
            break;
          case 'T':
           trustStorePassword = getAndCheckOptArg(mandatoryT, opt, g);
            cmonLog.debugLog(className, "parseOption", "", "", "Setting trustStorePassword ******");
           mandatoryT = true;
           break;

          case 't':
            trustStore = getAndCheckOptArg(mandatoryT2, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting trustStore " + trustStore);
            mandatoryT2 = true;
            break;

          case 'K':
            keyStorePassword = getAndCheckOptArg(mandatoryK2, opt, g);
         cmonLog.debugLog(className, "parseOption", "", "", "Setting keyStorePassword ******");
            mandatoryK2 = true;
            break;

          case 'i':
        	  String strInterval = getAndCheckOptArg(mandatoryI, opt, g);
        	  cmonLog.debugLogAlways (className, "parseOption", "", "", "Setting strInterval "+ strInterval);
        	  mandatoryI = true;
        	  // cmonUtils.ValidateInterval converts the text; runOnce subtracts elapsed
        	  // milliseconds from this value and sleeps for the rest.
        	  interval = cmonUtils.ValidateInterval(strInterval);
        	  break;

          case 'r':
            String strRetry = getAndCheckOptArg(mandatoryRetryCount, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting strRetry " + strRetry);
            mandatoryRetryCount = true;
            // A non-numeric value throws NumberFormatException, which the outer catch turns into
            // ERR_E270 and a false result, so startMonitor closes the monitor.
            reTryValue = Integer.parseInt(strRetry);
            break;
          case 'D':
            // Turns debug logging on through the shared configuration rather than through a field
            // of this class.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;
          case 'X':
        	    vectorPrefix = getAndCheckOptArg(mandatoryV, opt, g);
        	    cmonLog.debugLogAlways (className, "parseOption", "", "", "Setting vectorPrefix "+ vectorPrefix);
        	    mandatoryV = true; 
        		break;
          case 'e':
       	    isPasswordEncrypted = true;
      	    cmonLog.debugLogAlways (className, "parseOption", "", "", "Setting isPasswordEncrypted to true");
        		break;
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
          default:
            break;
        }
      }

      // Host, port, connector and security each log a coded error before calling usage; a missing
      // -S only goes through usage.
      if (!mandatoryH) {
        Utils.logErrorMsg(className, outToClient, "ERR_E179", "Mandatory option [-h/--host] is missing", executor, cmonLog);
        usage("Mandatory option [-h/--host] is missing");
      }

      if (!mandatoryP) {
        Utils.logErrorMsg(className, outToClient, "ERR_E187", "Mandatory option [-p/--port] is missing", executor, cmonLog);
        usage(" [-p/--port] is missing");
      }
	        
      if (!mandatoryC) {
        Utils.logErrorMsg(className, outToClient, "ERR_E332", "Mandatory option [-c/--connector] is missing", executor, cmonLog);
        usage("Mandatory option [-c/--connector] is missing");
      }
      if (!mandatoryS1) {
        Utils.logErrorMsg(className, outToClient, "ERR_E333", "Mandatory option [-s/--security] is missing", executor, cmonLog);
        usage("Mandatory option [-s/--security] is missing");
      }
      if (!mandatoryS) {
        usage(" Mandatory option [-S/--statsName]   is missing");
      }

      // The string "true", in any case, triggers this check, and then all six credential and store
      // options are required.
      if (security.equalsIgnoreCase("true") && (!mandatoryU || !mandatoryP2 || !mandatoryK || !mandatoryT2 || !mandatoryT || !mandatoryK2)) {
        usage("Security is enabled.\nMandatory option [-U/--user] or [-P/--pwd] or [-k/--keyStore] or [-t/--trustStore] or [-T/--truststorePwd] or [-K/--keystorePwd] is missing.");
      }

      if (hostname.equals("")) {
        cmonLog.errorLog(className, "parseOption", "", "", "Invalid Host Name so, taking default host=localhost");
      }
      // An empty port or connector string is replaced by the same default the field starts with.
      if (port.equals("")) {
        cmonLog.errorLog(className, "parseOption", "", "", "Invalid Port so, taking default port=8880");
        port = "8880";
      }
      if (connector.equals("")) {
        cmonLog.errorLog(className, "parseOption", "", "", "Invalid Connector so, taking default connector=SOAP");
        connector = "SOAP";
      }

      return (true);
    }
    catch (Exception ex) {
      // Any exception during parsing makes this method return false; startMonitor and main then
      // skip init and runOnce.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", ex);
      return false;
    }
  }

  /**
   * Reports a failure: a stack trace when ex is given and an error log when msg is given. Then msg
   * goes to the client through sendData, and a failure there is only logged, so closeMonitor runs
   * in every case.
   */
  private void showErrorAndExit(String msg, Exception ex) {
    if (ex != null) {
      cmonLog.stackTraceLog(className, "showErrorAndExit", "", "", "Exception - ", ex);
    }
    if (msg != null) {
      cmonLog.errorLog(className, "showErrorAndExit", "", "", "Error: " + msg);
    }

    try {
      sendData(msg);

    }
    catch (Exception ep) {
      Utils.logErrorMsg(className, outToClient, "ERR_E334", ep.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "showErrorAndExit", "", "", "Error in writing data to client", ep);
    }
    closeMonitor();
  }

  public void init() {
    try {
      // With -e the stored password is decrypted just for this call; the field keeps the encrypted
      // text, so a reconnect from runOnce decrypts it again.
      if (isPasswordEncrypted) {
        String newPwd = cmonUtils.decryptText(password);
        ac = getAdminClient(hostname, port, connector, security, userName, newPwd, trustStore, keyStore);
      } else {
        ac = getAdminClient(hostname, port, connector, security, userName, password, trustStore, keyStore);
      }
    }
    catch (Exception ex) {
      // getAdminClient catches factory failures itself and returns null, so this catch sees only
      // exceptions raised elsewhere in the call.
      Utils.logErrorMsg(className, outToClient, "ERR_E336", ex.getMessage(), executor, cmonLog);
      showErrorAndExit("Exception in getting AdminClient", ex);
    }
  }

  /**
   * Builds connection Properties from the given host, port and connector type and asks
   * AdminClientFactory for a client. Returns null when the factory throws or yields null, because
   * that failure is logged inside and not rethrown.
   */
  public AdminClient getAdminClient(String host, String portStr, String connector, String security, String userName, String pwd, String trustStr, String keyStr) {
    cmonLog.debugLog(className, "getAdminClient", "", "", "Method called. host=" + host + " , portStr=" + portStr);

    AdminClient nlc = null;
    Properties configProperties = new Properties();
    configProperties.put("type", connector);
    configProperties.put("host", host);
    configProperties.put("port", portStr);
    // With security on, the user, password and store paths come from the parameters, while the two
    // store passwords are read from the inherited fields.
    if (security.equalsIgnoreCase("true")) {
      cmonLog.debugLog(className, "getAdminClient", "", "", "Security is true");
      configProperties.setProperty("securityEnabled", "true");
      configProperties.setProperty("username", userName);
      configProperties.setProperty("password", pwd);
      configProperties.setProperty("javax.net.ssl.trustStore", trustStr);
      configProperties.setProperty("javax.net.ssl.keyStore", keyStr);
      configProperties.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
      configProperties.setProperty("javax.net.ssl.keyStorePassword", keyStorePassword);

    }

    // Capture warnings printed on System.err while creating the client
    try {
      // System.err is process-wide, so the swap is done under a class-wide lock; two monitors in
      // one JVM would otherwise capture or restore each other's stream.
      synchronized (cm_websphere_time.class) {
      // Saved so the original stream can be put back once the client is created.
      PrintStream pw = System.err;
      ByteArrayOutputStream outStream = new ByteArrayOutputStream();
      System.setErr(new PrintStream(outStream));
      try {
        nlc = AdminClientFactory.createAdminClient(configProperties);
        if (nlc == null)
          cmonLog.errorLog(className, "getAdminClient", "", "", "Unknown Problem in Getting AdminClient...");
      }
      catch (Exception e) {
        cmonLog.stackTraceLog(className, "getAdminClient", "", "", "Exception in getting admin client", e);
      }
      // Whatever the factory printed while System.err was redirected is logged as an error, even
      // when nothing was printed.
      cmonLog.errorLog(className, "getAdminClient", "", "", "Ignored warning in running monitor: \n" + outStream.toString());
      System.setErr(pw);
      }
    }
    catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E336", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "getAdminClient", "", "", "Exception in getting admin client", e);
      showErrorAndExit("Exception in createing AdminClient", e);
    } finally {
    	cmonLog.debugLog(className, "getAdminClient", "", "", "Method done");
    }
    return nlc;
  }


  /**
   * Queries every MBean matching "WebSphere:type=Perf,*" and takes the first whose type key is
   * "Perf". Switches that MBean's statistic set to "all" and stores its name in perfOName. runOnce
   * calls it once at start and again after each reconnect.
   */
  public void getPerfMbeanObject() throws Exception {
	cmonLog.debugLog(className, "getPerfMbeanObject", "", "", "Method Called");
    try {
      ObjectName query = new ObjectName("WebSphere:type=Perf,*");
      Set<ObjectName> names = ac.queryNames(query, null);


      boolean found = false;

      Iterator<ObjectName> it = names.iterator();

      while (it.hasNext()) {
        ObjectName objectName = it.next();
        String type = objectName.getKeyProperty("type");
        cmonLog.debugLog(className, "getPerfMbeanObject", "", "", "type = " + type);
        if (type != null && type.equals("Perf")) {
          perfOName = objectName;
          cmonLog.debugLog(className, "getPerfMbeanObject", "", "", "Found perf mbean object. " + perfOName);
          
          Object[] params = null;
          String[] signature = null;
          // setStatisticSet takes one String, so the JMX signature names java.lang.String and the
          // single parameter is "all".
          params = new Object[1];
          signature = new String[1];
          signature[0] = "java.lang.String";
          params[0] = "all";
          Object s = ac.invoke(perfOName, "setStatisticSet", params, signature);
          found = true;
          break;
        }
      }

      // With no Perf MBean no statistics can be read, so this reports ERR_E141 and closes the
      // monitor instead of returning an error value.
      if (!found) {
        Utils.logErrorMsg(className, outToClient, "ERR_E141", "Perf MBean not found", executor, cmonLog);
        showErrorAndExit("Perf MBean not found", null);
      }
    }
    catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E141", ex.getMessage(), executor, cmonLog);
      showErrorAndExit("Exception in getting perf MBean", ex);
    }
  }


  /**
   * Runs one sample for the state named by stateName and returns whether the caller should treat
   * it as successful. The ThreadPool, JDBCProvider and SessionManager paths return true once their
   * get and print calls finish. Only the Servlet path and an exception return false, and an
   * unknown stateName returns true without sending anything.
   */
  private boolean getAndPrintCurrentData() {
	cmonLog.debugLog(className, "getAndPrintCurrentData", "", "", "Method Called");

    try {
      if (stateName.equals("ThreadPool")) {
        // With statsArgs "WebContainer" the query text becomes
        // "WebSphere:type=ThreadPool,name=WebContainer,*"; without -A it is
        // "WebSphere:type=ThreadPool,*".
        String subName = ",*";
        if (statsArgs != null)
          subName = ",name=" + statsArgs + subName;
        ObjectName query = new ObjectName("WebSphere:type=ThreadPool" + subName);
        String type = query.getKeyProperty("type");
        if (type != null && type.equals("ThreadPool")) {
          getThreadPoolData(query);
          printThreadPoolData();
        }
        return true;
      } else if (stateName.equals("JDBCProvider")) {
        String subName = ",*";
        if (statsArgs != null)
          subName = ",name=" + statsArgs + subName;
        ObjectName query = new ObjectName("WebSphere:type=JDBCProvider" + subName);
        String type = query.getKeyProperty("type");
        if (type != null && type.equals("JDBCProvider")) {
          getJDBCPoolData(query); // Getting JDBC Pool Data
          printJDBCPoolData();
        }
        return true;
      } else if (stateName.equals("SessionManager")) {
        // No name key is added here; setSessionManagerData does the statsArgs filtering, which
        // allows a comma-separated list.
        ObjectName query = new ObjectName("WebSphere:type=SessionManager" + ",*");
        String type = query.getKeyProperty("type");
        if (type != null && type.equals("SessionManager")) {
          getSessionManagerData(query);                
          printSessionManagerData();
        }
        return true;
      } else if (stateName.equals("Servlet")) {
        ObjectName query;
        ArrayList<String> safeObjectName = null;
        // The Servlet MBean list is built on the first Servlet sample and kept for later samples
        // until a stats read fails.
        if(servletObjectNamesList == null)
        {
        	servletObjectNamesList = new ArrayList<ObjectName>();
          cmonLog.debugLog(className, "getAndPrintCurrentData", "", "", "Servlet MBean is coming Null, So going to create new one.");
          String subName = ",*";
          if (statsArgs != null)
          {
            // For -A "A,B" this gives multipleStatArgs ["A","B"] and the unfiltered query
            // "WebSphere:type=Servlet,*"; the names are matched below instead.
            if(statsArgs.contains(","))
            {
              multipleStatArgs = statsArgs.split(",");
              isMultipleStatsArgs = true;
              safeObjectName = new ArrayList<String>();
            }else
            {
              // A single name narrows the query itself, e.g. "WebSphere:type=Servlet,name=A,*".
              subName = ",name=" + statsArgs + subName;
            }
          }
          query = new ObjectName("WebSphere:type=Servlet" + subName);
          Set<ObjectName> names = ac.queryNames(query, null);

          Iterator<ObjectName> it = names.iterator();
          while (it.hasNext()) {
            servletOName = it.next();
            String type = query.getKeyProperty("type");
            cmonLog.debugLog(className, "getAndPrintCurrentData", "", "", "type = " + type);
            if (type != null && type.equals("Servlet")) {
              if(isMultipleStatsArgs)
              {
                for(int i = 0;i<multipleStatArgs.length;i++)
                {
                  // The comparison ignores case; an MBean is added once, for the first listed name
                  // it matches, and that name is recorded for the warning check below.
                  if(servletOName.getKeyProperty("name").equalsIgnoreCase(multipleStatArgs[i]))
                  {
                    safeObjectName.add(multipleStatArgs[i]);
                    servletObjectNamesList.add(servletOName);
                    break;
                  }
                }
              }else
              {
                servletObjectNamesList.add(servletOName);
              }
            }
          }                   
        }        

        // An empty list ends the monitor through showErrorAndExit rather than waiting for the next
        // sample.
        if (servletObjectNamesList.size() == 0) {
          Utils.logErrorMsg(className, outToClient, "ERR_E141", "Servlet MBean not found", executor, cmonLog);
          showErrorAndExit("Servlet MBean not found", null);
          return false;
        }
        // Missing servlets are reported only when the MBean list has just been built
        if(isMultipleStatsArgs && safeObjectName != null && servletObjectNamesList.size() < multipleStatArgs.length)
        {
          // With -A "A,B,C" and MBeans found for A and C only, the list size 2 is below 3, so this
          // loop warns about B alone.
          for(int i = 0;i<multipleStatArgs.length;i++)
          {          
            if(!safeObjectName.contains(multipleStatArgs[i]))
            {
              logEvent("Warning", "Servlet MBean ( " + multipleStatArgs[i] + " ) is not found ");
            }
          }
        }
        //Adding all servlet session mbeans to an array to fetch data
        ObjectName[] mbeanServletSession = new ObjectName[servletObjectNamesList.size()];
        for(int i = 0;i< servletObjectNamesList.size(); i++)
        {
          mbeanServletSession[i] = servletObjectNamesList.get(i);
        }
        // On a failed read the cached list is dropped so the next sample rebuilds it, and the
        // false result makes runOnce reconnect while retries remain.
        if (getServletSessionData(mbeanServletSession)) {               
          printServletSessionData();
          return true;
        } else {
          servletObjectNamesList = null;
          return false;
        }
      }
      return true;
    }
    catch (Exception ex) {
      // Any exception in the branches above is reported as ERR_E141 and closes the monitor; false
      // is returned only if closeMonitor comes back.
      Utils.logErrorMsg(className, outToClient, "ERR_E141", "Perf MBean not found", executor, cmonLog);
      showErrorAndExit("Exception in getting current data for <" + stateName + ">", ex);
    }
    return false;
  }
  
  /**
   * Fetches PMI stats for the given Servlet MBeans through the Perf MBean's getStatsArray and
   * passes them to setServletSessionData. Every exception from the invoke is logged and turned
   * into false, so the caller can reset its cached names and retry.
   */
  private boolean getServletSessionData(ObjectName[] mbeanServletSession) {
    if (mbeanServletSession == null) {
      cmonLog.errorLog(className, "getServletSessionData", "", "", "mbeanServletSession is coming null");
      return false;
    }
    cmonLog.debugLog(className, "getServletSessionData", "", "", "Method Called. Object Names Length = "+mbeanServletSession.length);
    if (perfOName == null) {
      cmonLog.errorLog(className, "getServletSessionData", "", "", "perf MBean is not found, cannot move further with any other MBean");
      return false;
    }

    StatsImpl[] stats = null;
    Object[] params = null;
    String[] signature = null;
    params = new Object[2];
    signature = new String[2];
    stats = null;
    // The JMX signature names the parameter types exactly: an ObjectName array in its JVM array
    // form, then java.lang.Boolean, passed here as true.
    signature[0] = "[Ljavax.management.ObjectName;";
    signature[1] = "java.lang.Boolean";
    params[0] = mbeanServletSession;
    params[1] = new Boolean(true);

    try {
      stats = (StatsImpl[]) ac.invoke(perfOName, "getStatsArray", params, signature);
    }
    catch (InstanceNotFoundException e) {
      cmonLog.stackTraceLog(className, "getServletSessionData", "", "", "Exception in getting stats", e);
      return false;
    }
    catch (MBeanException e) {
      cmonLog.stackTraceLog(className, "getServletSessionData", "", "", "Exception in getting stats", e);
      return false;
    }
    catch (ReflectionException e) {
      cmonLog.stackTraceLog(className, "getServletSessionData", "", "", "Exception in getting stats", e);
      return false;
    }
    catch (ConnectorException e) {
      cmonLog.stackTraceLog(className, "getServletSessionData", "", "", "Exception in getting stats", e);
      return false;
    }
    catch (Exception e) {
      cmonLog.stackTraceLog(className, "getServletSessionData", "", "", "Exception in getting stats", e);
      return false;
    }

    int n = 0;
    // Only the first element is tested for null; when it is set, the whole array is handed on and
    // setServletSessionData walks every element.
    if (stats[n] != null) {
      if (!setServletSessionData((WSStats[]) stats)) {
        Utils.logErrorMsg(className, outToClient, "ERR_E337", "Invalid substate <" + statsArgs + "> for Servlet, Substate not found", executor, cmonLog);
        showErrorAndExit("Invalid substate <" + statsArgs + "> for Servlet, Substate not found", null);
      }
      n++;
    }
    // true is returned also when the first element is null; then no record is added and the print
    // step sends only markers and any delete message.
    return true;
  }

  /**
   * Reads the "threadPoolModule" PMI path through the Perf MBean's getStatsArray and hands the
   * sub-statistics of each returned WSStats, one per pool, to setThreadData. A false result from
   * setThreadData, meaning no pool matched statsArgs, closes the monitor.
   */
  private void getThreadPoolData(ObjectName query) {
	cmonLog.debugLog(className, "getThreadPoolData", "", "", "Method Called.");
    if (perfOName == null) {
      cmonLog.errorLog(className, "getThreadPoolData", "", "", "perf MBean is not found, cannot move further with any other MBean");
      return;
    }


    try {
      WSStats[] stats = null;

      Object[] params = null;
      String[] signature = null;

      StatDescriptor sd = null;
      StatDescriptor[] descs = null;

      cmonLog.debugLog(className, "getThreadPoolData", "", "", "Getting StatDescriptor for Thread Pool");
      sd = new StatDescriptor(new String[]
      {
        "threadPoolModule"
      });


      Object statSetObj = ac.invoke(perfOName, "getStatisticSet", null, null);

      cmonLog.debugLog(className, "getThreadPoolData", "", "", "Initializing signature and param for getStatsArray to get WSStats");
      params = new Object[2];
      signature = new String[2];
      stats = null;
      // getStatsArray is overloaded, so the signature selects the StatDescriptor-array form by its
      // JVM array type name, followed by java.lang.Boolean.
      signature[0] = "[Lcom.ibm.websphere.pmi.stat.StatDescriptor;";
      signature[1] = "java.lang.Boolean";
      descs = new StatDescriptor[]
      {
        sd
      };
      params[0] = descs;
      params[1] = new Boolean(true);

      cmonLog.debugLog(className, "getThreadPoolData", "", "", "Getting statistics from  all thread pools");
      stats = (WSStats[]) ac.invoke(perfOName, "getStatsArray", params, signature);

      int n = 0;
      for (int i = 0; i < stats.length; i++) {
        WSStats ws = stats[i];
        cmonLog.debugLog(className, "getThreadPoolData", "", "", "Stats name  = " + ws.getName());

        // getSubStats yields the individual pools; setThreadData filters them by the exact,
        // case-sensitive statsArgs name.
        if (!setThreadData(ws.getSubStats())) {
          Utils.logErrorMsg(className, outToClient, "ERR_E337", "Invalid substate <" + statsArgs + "> for Thread Pool, Substate not found", executor, cmonLog);
          showErrorAndExit("Invalid substate <" + statsArgs + "> for Thread Pool, Substate not found", null);
        }

        n++;
      }
    }
    catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E337", ex.getMessage(), executor, cmonLog);
      showErrorAndExit("Exception in getting data for Thread Pool for <" + statsArgs + ">", ex);
    }
  }
  
  /**
   * Replaces every space with an underscore, e.g. "Default Pool" becomes "Default_Pool"; the text
   * is otherwise unchanged.
   */
  private String generateValidVectorName(String vector){
	 cmonLog.debugLog(className, "generateValidVectorName", "", "", "Method Called. vecName = "+vector);
     return vector.replaceAll(" ","_");	 
  }

  /**
   * Turns pool sub-statistics into ThreadPoolData records in listThreadPool and reports whether
   * any were added. With statsArgs set, only the sub-statistic whose name equals it is kept and
   * the record is labelled with statsArgs. Without it, every sub-statistic becomes a record under
   * its own name. The sub-component set on each record later becomes its vector name.
   */
  private boolean setThreadData(WSStats[] ws) {
	  cmonLog.debugLog(className, "setThreadData", "", "", "Method Called.");
    boolean isFound = false;
    try {
      for (int j = 0; j < ws.length; j++) {
        if(statsArgs != null && ws[j].getName().equals(statsArgs))
        {
          cmonLog.debugLog(className, "setThreadData", "", "","Found statsArgs = '" + statsArgs + "', fetching data conditionaly");
          ThreadPoolData tpd = new ThreadPoolData(statsArgs, cmonLog);
          WSStatistic ws_stats[] = ws[j].getStatistics();

          String wsName = ws[j].getName();
          tpd.setSubComponent(wsName);
          
          cmonLog.debugLog(className, "setThreadData", "", "", "nameOfStatistics  = " + ws[j].getName() + ", Number of statistics = " + ws_stats.length);

          for (int k = 0; k < ws_stats.length; k++) {
            String nameOfStatistics = ws_stats[k].getName();
            cmonLog.debugLog(className, "setThreadData", "", "", "nameOfStatistics  = " + ws[j].getName() + ", SubStats name  = " + ws[j].getName() + ", Stats = " + stateName);

            tpd.setStatistics(ws_stats[k]);
          }
          listThreadPool.add(tpd);
          isFound = true;
        }else if(statsArgs == null)
        {
          ThreadPoolData tpd = new ThreadPoolData(ws[j].getName(), cmonLog);
          WSStatistic ws_stats[] = ws[j].getStatistics();

          String wsName = ws[j].getName();
          tpd.setSubComponent(wsName);
          
          cmonLog.debugLog(className, "setThreadData", "", "", "Name of state  = " + ws[j].getName() + ", SubStats name  = " + ws[j].getName() + ", number of statistics = " + ws_stats.length);
          for (int k = 0; k < ws_stats.length; k++) {
            String nameOfStatistics = ws_stats[k].getName();
            cmonLog.debugLog(className, "setThreadData", "", "", "Name of state  = " + ws[j].getName() + ", SubStats name  = " + ws[j].getName() + ", Statistics name = " + nameOfStatistics);

            tpd.setStatistics(ws_stats[k]);
          }
          listThreadPool.add(tpd);
          isFound = true;
        }
      }
      return isFound;
    }
    catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E337", ex.getMessage(), executor, cmonLog);
      showErrorAndExit("Exception in setting Thread Data", ex);
    }
    return false;
  }

  /**
   * Turns servlet stats into ServletSessionData records in listServletSessionData and reports
   * whether any were added. An exact statsArgs match keeps just that entry. With no statsArgs, or
   * a comma list, every entry is kept, because the MBean list was already filtered by name
   * upstream.
   */
  private boolean setServletSessionData(WSStats[] ws) {
	  cmonLog.debugLog(className, "setServletSessionData", "", "", "Method Called.");
    boolean isFound = false;
    try {
      for (int j = 0; j < ws.length; j++) {
        cmonLog.debugLog(className, "setServletSessionData", "", "", "SubStats name = "+ws[j].getName());
        if(statsArgs != null && ws[j].getName().equals(statsArgs))
        {
          cmonLog.debugLog(className, "setServletSessionData", "", "","Found statsArgs = '" + statsArgs + "', fetching data conditionaly");
          ServletSessionData ssd = new ServletSessionData(statsArgs, cmonLog);
          WSStatistic ws_stats[] = ws[j].getStatistics();

          String wsName = ws[j].getName();
          ssd.setSubComponent(wsName);

          for (int k = 0; k < ws_stats.length; k++) {
            cmonLog.debugLog(className, "setServletSessionData", "", "", "nameOfStatistics  = " + ws[j].getName() + ", SubStats name  = " + ws[j].getName() + ", Stats = " + stateName);
            ssd.setStatistics(ws_stats[k]);
          }
          listServletSessionData.add(ssd);  
          isFound = true;
        }else if(statsArgs == null || isMultipleStatsArgs)
        {
          ServletSessionData ssd = new ServletSessionData(ws[j].getName(), cmonLog);
          WSStatistic ws_stats[] = ws[j].getStatistics();

          String wsName = ws[j].getName();
          ssd.setSubComponent(wsName);
          
          cmonLog.debugLog(className, "setServletSessionData", "", "", "Name of state  = " + ws[j].getName() + ", SubStats name  = " + ws[j].getName() + ", number of statistics = " + ws_stats.length);
          for (int k = 0; k < ws_stats.length; k++) {
            String nameOfStatistics = ws_stats[k].getName();
            cmonLog.debugLog(className, "setServletSessionData", "", "", "Name of state  = " + ws[j].getName() + ", SubStats name  = " + ws[j].getName() + ", Statistics name = " + nameOfStatistics);

            ssd.setStatistics(ws_stats[k]);
          }
          listServletSessionData.add(ssd);  
          isFound = true;
        }        
      }      
      return isFound;
    }
    catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E337", ex.getMessage(), executor, cmonLog);
      showErrorAndExit("Exception in setting Thread Data", ex);
    }
    return false;
  }


  /**
   * Same selection rule as setThreadData, applied to connection pool sub-statistics and filling
   * listJDBCPool. With statsArgs set, only the sub-statistic of that exact name is kept; a false
   * result makes getJDBCPoolData close the monitor.
   */
  private boolean setJDBCData(WSStats[] ws) {
	  cmonLog.debugLog(className, "setJDBCData", "", "", "Method Called.");
    boolean isFound = false;
    try {
      for (int j = 0; j < ws.length; j++) {
        if(statsArgs != null && ws[j].getName().equals(statsArgs))
        {
          cmonLog.debugLog(className, "setJDBCData", "", "","Found statsArgs = '" + statsArgs + "', fetching data conditionaly");
          JDBCPoolData jdbc = new JDBCPoolData(statsArgs, cmonLog);
          WSStatistic ws_stats[] = ws[j].getStatistics();

          String wsName = ws[j].getName();
          jdbc.setSubComponent(wsName);

          for (int k = 0; k < ws_stats.length; k++) {
            cmonLog.debugLog(className, "setJDBCData", "", "", "nameOfStatistics  = " + ws[j].getName() + ", SubStats name  = " + ws[j].getName() + ", Stats = " + stateName);
            jdbc.setStatistics(ws_stats[k]);
          }
          listJDBCPool.add(jdbc);  
          isFound = true;
        }else if(statsArgs == null)
        {
          JDBCPoolData jdbc = new JDBCPoolData(ws[j].getName(), cmonLog);
          WSStatistic ws_stats[] = ws[j].getStatistics();

          String wsName = ws[j].getName();
          jdbc.setSubComponent(wsName);
          
          for (int k = 0; k < ws_stats.length; k++) {
            cmonLog.debugLog(className, "setJDBCData", "", "", "nameOfStatistics  = " + ws[j].getName() + ", SubStats name  = " + ws[j].getName() + ", Stats = " + stateName);
            jdbc.setStatistics(ws_stats[k]);
          }
          listJDBCPool.add(jdbc);  
          isFound = true;
        }
      }
      return isFound;
    }
    catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E302", ex.getMessage(), executor, cmonLog);
      showErrorAndExit("Exception in setting JDBC Data", ex);
    }
    return false;
  }

  /**
   * Builds SessionManagerData records from session sub-statistics. statsArgs is split on commas
   * and each name is searched among all entries. For "a,b" where only "b" exists, one record is
   * added, "a" is logged as not found, and true is returned because at least one name matched.
   * Without statsArgs every entry becomes a record.
   */
  private boolean setSessionManagerData(WSStats[] ws) {
	  cmonLog.debugLog(className, "setSessionManagerData", "", "", "Method Called.");
    
    try {
      boolean found = false;
      if(statsArgs != null)
      {
        String statsArgNames[] = statsArgs.split(",");
        for(int n = 0; n<statsArgNames.length; n++)
        {
          boolean nameFound = false;
          for(int i = 0; i < ws.length; i++)
          {
            if(statsArgNames[n].equals(ws[i].getName()))
            {
              cmonLog.debugLog(className, "setSessionManagerData", "", "","Found statsArgs = '" + statsArgNames[n] + "', fetching data conditionaly");
              // The record is constructed with the whole statsArgs string, but its sub-component,
              // which the print step uses for the vector name, is the matched entry name.
              SessionManagerData sessionManagerData = new SessionManagerData(statsArgs, cmonLog);
              WSStatistic ws_stats[] = ws[i].getStatistics();
    
              String wsName = ws[i].getName();
              sessionManagerData.setSubComponent(wsName);
              
              for (int k = 0; k < ws_stats.length; k++) {
                cmonLog.debugLog(className, "setSessionManagerData", "", "", "nameOfStatistics  = " + ws[i].getName() + ", SubStats name  = " + ws[i].getName() + ", Stats = " + stateName);
    
                sessionManagerData.setStatistics(ws_stats[k]);
              }
              listSessionManagerData.add(sessionManagerData);
              found = nameFound = true;
            }
          }
          if(nameFound)
            cmonLog.debugLog(className, "setSessionManagerData", "", "","Given statsArgs = '" + statsArgNames[n] + "',Found");
          else
          {
            cmonLog.errorLog(className, "setSessionManagerData", "", "","Given statsArgs = '" + statsArgNames[n] + "',Not Found");
          }
        }
      }else if(statsArgs == null)
      {
        for(int i = 0; i<ws.length; i++)
        {
            SessionManagerData sessionManagerData = new SessionManagerData(ws[i].getName(), cmonLog);
            WSStatistic ws_stats[] = ws[i].getStatistics();
  
            String wsName = ws[i].getName();
            sessionManagerData.setSubComponent(wsName);
            
            for (int k = 0; k < ws_stats.length; k++) {
              cmonLog.debugLog(className, "setSessionManagerData", "", "", "nameOfStatistics  = " + ws[i].getName() + ", SubStats name  = " + ws[i].getName() + ", Stats = " + stateName);
  
              sessionManagerData.setStatistics(ws_stats[k]);
            }
            listSessionManagerData.add(sessionManagerData);
            found = true;
        }
      }
      return found;
    }
    catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E302", ex.getMessage(), executor, cmonLog);
      showErrorAndExit("Exception in setting sessionManagerData Data", ex);
    }
    return false;
  }

  /**
   * Sends one sample of thread pool records. Each record gets a vector name, and a name seen for
   * the first time gets the next ID and is sent as "id:name|values"; later samples send
   * "id|values". Names present this sample are collected in vecMap, and both maps go to
   * getDeleteVectorsFromSample, whose non-empty result is sent as is. SAMPLE_END is sent from
   * finally, so it follows SAMPLE_BEGIN even after an exception.
   */
  private void printThreadPoolData() {
    cmonLog.debugLog(className, "printThreadPoolData", "", "", "Method Called.");
    try {
      cmonLog.debugLog(className, "printThreadPoolData", "", "", "Printing data. size of list = " + listThreadPool.size());
      // Holds only the vector names present in this sample, unlike vecSeqIDMap, which keeps every
      // name sent so far.
      HashMap<String, String> vecMap = new HashMap<String, String>();
      // Markers frame a sample only when the monitor parameters ask for more than one sample; runs
      // from main have no parameters and send none.
      if (monParam != null && monParam.getNumSamples() > 1) 
        sendData("SAMPLE_BEGIN\n");
      
      for (ThreadPoolData tpd : listThreadPool) {
    	  String vectorName = "" ;
        // This text goes to the debug log only; the client line is built separately below with its
        // own field order.
        cmonLog.debugLog(className, "printThreadPoolData", "", "", "Results are:\n"
          + "Cumulative threads created: count = " + tpd.createCount_CS.getCount() + "\n"
          + "Cumulative threads destroyed: count = " + tpd.destroyCount_CS.getCount() + "\n"
          + "Number of concurrently active threads: avg = " + tpd.activeCount_RS.getCurrent()
          + separator + "min = " + tpd.activeCount_RS.getLowWaterMark() + " max = " + tpd.activeCount_RS.getHighWaterMark() + " succ = " + DEFAULT_TIMES_VALUE + "\n"
          + "Average number of threads in pool: avg = " + tpd.poolSize_BRS.getCurrent() + separator + "min = " + tpd.poolSize_BRS.getLowWaterMark() + " max = " + tpd.poolSize_BRS.getHighWaterMark() + " succ = " + DEFAULT_TIMES_VALUE + "\n"
          + "Average percent of the time of all used connections: avg = " + tpd.percentMaxed_RS.getCurrent() + separator + "min = " + tpd.percentMaxed_RS.getLowWaterMark() + " max = " + tpd.percentMaxed_RS.getHighWaterMark() + " succ = " + DEFAULT_TIMES_VALUE + "\n"
          + "Cumulative threads declared hung: count = " + tpd.declareThreadHungCount_CS.getCount() + "\n"
          + "Cumulative thread hangs cleared: count = " + tpd.clearedThreadHangCount_CS.getCount() + "\n"
          + "Number of concurrently hung threads: avg = " + tpd.concurrentHungThreadCount_RS.getCurrent() + separator + "min = " + tpd.concurrentHungThreadCount_RS.getLowWaterMark() + " max = " + tpd.concurrentHungThreadCount_RS.getHighWaterMark() + " succ = " + DEFAULT_TIMES_VALUE + "\n"
          + "Average time the threads are in active state: mean = " + tpd.activeTime_TS.getMean() + " min = " + tpd.activeTime_TS.getMin() + " max = " + tpd.activeTime_TS.getMax() + " current Data = " + tpd.activeTime_TS.getCount() + " sumOfSqr = " + tpd.activeTime_TS.getSumOfSquares());
        // No -X, an empty prefix or "NOPREFIX" in any case means the vector name is just the
        // sub-component. Otherwise the prefix and name are joined by strVectorSeparator.
        if (vectorPrefix != null && !"".equalsIgnoreCase(vectorPrefix) && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
        {
          vectorName = generateValidVectorName(vectorPrefix + strVectorSeparator + tpd.getSubComponent());  
        }
        else
          vectorName = generateValidVectorName(tpd.getSubComponent());
        
        // Adding vector to vecMap
        if(vecMap.get(vectorName)==null)
          vecMap.put(vectorName, "");
        
        
        // For two pools in the first sample, the first gets ID 0 and the line "0:Name|...", the
        // second gets 1; next sample they are sent as "0|..." and "1|...".
        if(vecSeqIDMap.get(vectorName)==null){
          vecSeqIDMap.put(vectorName, vecSeqIDs++);
          // Field order here is the column layout of the line: CreateCount, DestroyCount,
          // ActiveCount, PoolSize, PercentMaxed, DeclareThreadHungCount, ClearedThreadHangCount,
          // ConcurrentHungThreadCount, ActiveTime. The repeat-line branch below must keep the same
          // order.
          sendData(vecSeqIDMap.get(vectorName)+":"+vectorName+"|"+printCountStattistics(tpd.createCount_CS, "CreateCount") + separator + printCountStattistics(tpd.destroyCount_CS, "DestroyCount") + separator + printRangeStatistics(tpd.activeCount_RS, "ActiveCount") + separator +
                  printBoundedRangeStatistics(tpd.poolSize_BRS, "PoolSize") + separator + printRangeStatistics(tpd.percentMaxed_RS, "PercentMaxed") + separator + printCountStattistics(tpd.declareThreadHungCount_CS, "DeclareThreadHungCount") + separator +
                  printCountStattistics(tpd.clearedThreadHangCount_CS, "ClearedThreadHangCount") + separator + printRangeStatistics(tpd.concurrentHungThreadCount_RS, "ConcurrentHungThreadCount") + separator +
                  printTimeStattistics(tpd.activeTime_TS, "ActiveTime")+ "\n");      
        }
        else
          sendData(vecSeqIDMap.get(vectorName)+"|"+printCountStattistics(tpd.createCount_CS, "CreateCount") + separator + printCountStattistics(tpd.destroyCount_CS, "DestroyCount") + separator + printRangeStatistics(tpd.activeCount_RS, "ActiveCount") + separator +
                    printBoundedRangeStatistics(tpd.poolSize_BRS, "PoolSize") + separator + printRangeStatistics(tpd.percentMaxed_RS, "PercentMaxed") + separator + printCountStattistics(tpd.declareThreadHungCount_CS, "DeclareThreadHungCount") + separator +
                    printCountStattistics(tpd.clearedThreadHangCount_CS, "ClearedThreadHangCount") + separator + printRangeStatistics(tpd.concurrentHungThreadCount_RS, "ConcurrentHungThreadCount") + separator +
                    printTimeStattistics(tpd.activeTime_TS, "ActiveTime")+ "\n");  

      }
      
      // Receives the lifetime ID map and this sample's names; a non-empty result is sent to the
      // client as an extra message after the data lines.
      String deleteMsg = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap,vecMap);
      if(!deleteMsg.equals("")){
        cmonLog.debugLogAlways(className, "printThreadPoolData", "", "", "Sending delete vector messsage for "+deleteMsg);
        sendData(deleteMsg);
      }
    }
    catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E335", ex.getMessage(), executor, cmonLog);
      showErrorAndExit("Exception in printing Thread Pool Data", ex);
    }finally{
    	try {
    		if (monParam != null && monParam.getNumSamples() > 1)
    			sendData("SAMPLE_END\n");
    	} catch (Exception e) {
    		cmonLog.stackTraceLog(className, "printThreadPoolData", "", "", "Exception in sending in...", e);
    	}
    }
  }
  
  
  /*
	 * This method sets data
	 */
  private void getJDBCPoolData(ObjectName query) {
    // Reads the "connectionPoolModule" PMI path through the Perf MBean and hands each returned
    // WSStats's sub-statistics to setJDBCData. It returns silently when the Perf MBean is unknown
    // and closes the monitor when no sub-statistic matched statsArgs.
    if (perfOName == null) {
      cmonLog.errorLog(className, "getJDBCPoolData", "", "", "perf MBean is not found, cannot move further with any other MBean");
      return;
    }

    cmonLog.debugLog(className, "getJDBCPoolData", "", "", "Method Called. States args = " + statsArgs);

    try {
      WSStats[] stats = null;

      Object[] params = null;
      String[] signature = null;

      StatDescriptor sd = null;
      StatDescriptor[] descs = null;

      sd = new StatDescriptor(new String[]
      {
        "connectionPoolModule"
      });
      Object statSetObj = ac.invoke(perfOName, "getStatisticSet", null, null);

      cmonLog.debugLog(className, "getJDBCPoolData", "", "", "Initializing signature and param for getStatsArray to get WSStats");
      params = new Object[2];
      signature = new String[2];
      stats = null;
      signature[0] = "[Lcom.ibm.websphere.pmi.stat.StatDescriptor;";
      signature[1] = "java.lang.Boolean";
      descs = new StatDescriptor[]
      {
        sd
      };
      params[0] = descs;
      params[1] = new Boolean(true);

      cmonLog.debugLog(className, "getJDBCPoolData", "", "", "Getting statistics from  all  thread pools");
      stats = (WSStats[]) ac.invoke(perfOName, "getStatsArray", params, signature);

      int n = 0;
      for (int i = 0; i < stats.length; i++) {
        WSStats ws = stats[i];
        cmonLog.debugLog(className, "getJDBCPoolData", "", "", "Stats name  = " + ws.getName());

        if (!setJDBCData(ws.getSubStats())) {
          Utils.logErrorMsg(className, outToClient, "ERR_E337", "Invalid substate <" + statsArgs + "> for JDBC Pool, Substate not found", executor, cmonLog);
          showErrorAndExit("Invalid substate <" + statsArgs + "> for JDBC Pool, Substate not found", null);
        }
        n++;
      }

    }
    catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E302", ex.getMessage(), executor, cmonLog);
      showErrorAndExit("Exception in getting data for JDBC Pool for <" + statsArgs + ">", ex);
    }
  }

  /**
   * Reads the "servletSessionsModule" PMI path the same way and hands each returned WSStats's
   * sub-statistics to setSessionManagerData; a false result, meaning no listed name matched,
   * closes the monitor without a coded error message.
   */
  private void getSessionManagerData(ObjectName query) {
    if (perfOName == null) {
      cmonLog.errorLog(className, "SessionManager", "", "", "perf MBean is not found, cannot move further with any other MBean");
      return;
    }

    cmonLog.debugLog(className, "SessionManager", "", "", "Method Called. States args = " + statsArgs);

    try {
      WSStats[] stats = null;

      Object[] params = null;
      String[] signature = null;

      StatDescriptor sd = null;
      StatDescriptor[] descs = null;

      sd = new StatDescriptor(new String[]
      {
        "servletSessionsModule"
      });
      Object statSetObj = ac.invoke(perfOName, "getStatisticSet", null, null);

      cmonLog.debugLog(className, "SessionManager", "", "", "Initializing signature and param for getStatsArray to get WSStats");
      params = new Object[2];
      signature = new String[2];
      stats = null;
      signature[0] = "[Lcom.ibm.websphere.pmi.stat.StatDescriptor;";
      signature[1] = "java.lang.Boolean";
      descs = new StatDescriptor[]
      {
        sd
      };
      params[0] = descs;
      params[1] = new Boolean(true);

      cmonLog.debugLog(className, "SessionManager", "", "", "Getting statistics from  all  thread pools");
      stats = (WSStats[]) ac.invoke(perfOName, "getStatsArray", params, signature);

      int n = 0;
      for (int i = 0; i < stats.length; i++) {
        WSStats ws = stats[i];
        cmonLog.debugLog(className, "getSessionManagerData", "", "", "Stats name  = " + ws.getName());

        if (!setSessionManagerData(ws.getSubStats()))
          showErrorAndExit("Invalid substate <" + statsArgs + "> for SessionManager, Substate not found", null);

        n++;
      }

    }
    catch (Exception ex) {
      showErrorAndExit("Exception in getting data for SessionManager for <" + statsArgs + ">", ex);
    }
  }


  /**
   * Sends one sample of connection pool records using the same ID, vecMap and SAMPLE marker scheme
   * as printThreadPoolData. Each line carries sixteen statistic groups in a fixed order.
   */
  private void printJDBCPoolData() {
	  cmonLog.debugLog(className, "printJDBCPoolData", "", "", "Method Called.");
    try {
		HashMap<String, String> vecMap = new HashMap<String, String>();
      
      if (monParam != null && monParam.getNumSamples() > 1) 
        sendData("SAMPLE_BEGIN\n");

      for (JDBCPoolData jdbcpd : listJDBCPool) {
        cmonLog.debugLog(className, "printJDBCPoolData", "", "", "Results are:\n"
          + "Cumulative connections created: count = " + jdbcpd.createCount_CS.getCount() + "\n"
          + "Size of the connection pool: avg = " + jdbcpd.poolSize_BRS.getCurrent() + separator + "min = " + jdbcpd.poolSize_BRS.getLowWaterMark() + " max = " + jdbcpd.poolSize_BRS.getHighWaterMark() + " succ = " + DEFAULT_TIMES_VALUE + "\n"
          + "Free connections in the pool: avg = " + jdbcpd.freePoolSize_BRS.getCurrent() + separator + "min = " + jdbcpd.freePoolSize_BRS.getLowWaterMark() + " max = " + jdbcpd.freePoolSize_BRS.getHighWaterMark() + " succ = " + DEFAULT_TIMES_VALUE + "\n"
          + "Cumulative connections allocated: count = " + jdbcpd.allocateCount_CS.getCount() + "\n"
          + "Cumulative connections returned: count = " + jdbcpd.returnCount_CS.getCount() + "\n"
          + "Waiting thread for a connection: avg = " + jdbcpd.waitingThreadCount_RS.getCurrent() + separator + "min = " + jdbcpd.waitingThreadCount_RS.getLowWaterMark() + " max = " + jdbcpd.waitingThreadCount_RS.getHighWaterMark() + " succ = " + DEFAULT_TIMES_VALUE + "\n"
          + "Cumulative faults: count = " + jdbcpd.faultCount_CS.getCount() + "\n"
          + "Cumulative connections closed: count = " + jdbcpd.closeCount_CS.getCount() + "\n"
          + "Average waiting time to grant a connection: mean = " + jdbcpd.useTime_TS.getMean() + " min = " + jdbcpd.useTime_TS.getMin() + " max = " + jdbcpd.useTime_TS.getMax() + " current Data = " + jdbcpd.useTime_TS.getCount() + " sumOfSqr = " + jdbcpd.useTime_TS.getSumOfSquares() + "\n"
          + "Average time a connection is used: mean = " + jdbcpd.waitTime_TS.getMean() + " min = " + jdbcpd.waitTime_TS.getMin() + " max = " + jdbcpd.waitTime_TS.getMax() + " current Data = " + jdbcpd.waitTime_TS.getCount() + " sumOfSqr = " + jdbcpd.waitTime_TS.getSumOfSquares() + "\n"
          + "Average used percent of the pool: avg = " + jdbcpd.percentUsed_RS.getCurrent() + separator + "min = " + jdbcpd.percentUsed_RS.getLowWaterMark() + " max = " + jdbcpd.percentUsed_RS.getHighWaterMark() + " succ = " + DEFAULT_TIMES_VALUE + "\n"
          + "Average percent of the time of all used connections: avg = " + jdbcpd.percentMaxed_RS.getCurrent() + separator + "min = " + jdbcpd.percentMaxed_RS.getLowWaterMark() + " max = " + jdbcpd.percentMaxed_RS.getHighWaterMark() + " succ = " + DEFAULT_TIMES_VALUE + "\n"
          + "Cumulative statements discarded by the LRU algorithm: count = " + jdbcpd.prepStmtCacheDiscardCount_CS.getCount() + "\n"
          + "Number of ManagedConnection in use: count = " + jdbcpd.managedConnectionCount_CS.getCount() + "\n"
          + "Number of Connection objects in use: count = " + jdbcpd.connectionHandleCount_CS.getCount() + "\n"
          + "Amount of time spent running in the JDBC driver: mean = " + jdbcpd.JDBCTime_TS.getMean() + " min = " + jdbcpd.JDBCTime_TS.getMin() + " max = " + jdbcpd.JDBCTime_TS.getMax() + " current Data = " + jdbcpd.JDBCTime_TS.getCount() + " sumOfSqr = " + jdbcpd.JDBCTime_TS.getSumOfSquares() + "");
        String vectorName = "";
		   if (vectorPrefix != null && !"".equalsIgnoreCase(vectorPrefix) && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
			   vectorName = generateValidVectorName(vectorPrefix + strVectorSeparator + jdbcpd.getSubComponent());  
		   else
		       vectorName = generateValidVectorName(jdbcpd.getSubComponent());
		   
			// Adding vector to vecMap
			if(vecMap.get(vectorName) == null)
				vecMap.put(vectorName, "");
			
		   
		   if(vecSeqIDMap.get(vectorName)==null){
			   vecSeqIDMap.put(vectorName, vecSeqIDs++);
			   // Field order is the column layout: CreateCount, PoolSize, FreePoolSize,
			   // AllocateCount, ReturnCount, WaitingThreadCount, FaultCount, CloseCount, WaitTime,
			   // UseTime, PercentUsed, PercentMaxed, PrepStmtCacheDiscardCount,
			   // ManagedConnectionCount, ConnectionHandleCount, JDBCTime. Both branches must keep
			   // it in step.
			   sendData(vecSeqIDMap.get(vectorName)+":"+vectorName+"|"+ printCountStattistics(jdbcpd.createCount_CS, "CreateCount") + separator + printBoundedRangeStatistics(jdbcpd.poolSize_BRS, "PoolSize") + separator +
				          printBoundedRangeStatistics(jdbcpd.freePoolSize_BRS, "FreePoolSize") + separator + printCountStattistics(jdbcpd.allocateCount_CS, "AllocateCount") + separator +
				          printCountStattistics(jdbcpd.returnCount_CS, "ReturnCount") + separator + printRangeStatistics(jdbcpd.waitingThreadCount_RS, "WaitingThreadCount") + separator +
				          printCountStattistics(jdbcpd.faultCount_CS, "FaultCount") + separator + printCountStattistics(jdbcpd.closeCount_CS, "CloseCount") + separator +
				          printTimeStattistics(jdbcpd.waitTime_TS, "WaitTime") + separator + printTimeStattistics(jdbcpd.useTime_TS, "UseTime") + separator +
				          printRangeStatistics(jdbcpd.percentUsed_RS, "PercentUsed") + separator + printRangeStatistics(jdbcpd.percentMaxed_RS, "PercentMaxed") + separator +
				          printCountStattistics(jdbcpd.prepStmtCacheDiscardCount_CS, "PrepStmtCacheDiscardCount") + separator + printCountStattistics(jdbcpd.managedConnectionCount_CS, "ManagedConnectionCount") + separator +
				          printCountStattistics(jdbcpd.connectionHandleCount_CS, "ConnectionHandleCount") + separator + printTimeStattistics(jdbcpd.JDBCTime_TS, "JDBCTime") + "\n");      
		   }
		   else
		       sendData(vecSeqIDMap.get(vectorName) + "|" + printCountStattistics(jdbcpd.createCount_CS, "CreateCount") + separator + printBoundedRangeStatistics(jdbcpd.poolSize_BRS, "PoolSize") + separator +
		          printBoundedRangeStatistics(jdbcpd.freePoolSize_BRS, "FreePoolSize") + separator + printCountStattistics(jdbcpd.allocateCount_CS, "AllocateCount") + separator +
		          printCountStattistics(jdbcpd.returnCount_CS, "ReturnCount") + separator + printRangeStatistics(jdbcpd.waitingThreadCount_RS, "WaitingThreadCount") + separator +
		          printCountStattistics(jdbcpd.faultCount_CS, "FaultCount") + separator + printCountStattistics(jdbcpd.closeCount_CS, "CloseCount") + separator +
		          printTimeStattistics(jdbcpd.waitTime_TS, "WaitTime") + separator + printTimeStattistics(jdbcpd.useTime_TS, "UseTime") + separator +
		          printRangeStatistics(jdbcpd.percentUsed_RS, "PercentUsed") + separator + printRangeStatistics(jdbcpd.percentMaxed_RS, "PercentMaxed") + separator +
		          printCountStattistics(jdbcpd.prepStmtCacheDiscardCount_CS, "PrepStmtCacheDiscardCount") + separator + printCountStattistics(jdbcpd.managedConnectionCount_CS, "ManagedConnectionCount") + separator +
		          printCountStattistics(jdbcpd.connectionHandleCount_CS, "ConnectionHandleCount") + separator + printTimeStattistics(jdbcpd.JDBCTime_TS, "JDBCTime") + "\n");
      }
      String deleteMsg = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap,vecMap);
      if(!deleteMsg.equals("")){
    	  cmonLog.debugLogAlways(className, "printJDBCPoolData", "", "", "Sending delete vector messsage for "+deleteMsg);
    	  sendData(deleteMsg);
      }
    }
    catch (Exception ex) {
      showErrorAndExit("Exception in printing JDBC Pool Data", ex);
    }finally{
    	try {
    		if (monParam != null && monParam.getNumSamples() > 1)
    			sendData("SAMPLE_END\n");
    	} catch (Exception e) {
    		cmonLog.stackTraceLog(className, "printJDBCPoolData", "", "", "Exception in sending in printResult", e);
    	}
    }
  }
  
	/*
	 * This method print data
	 */
  private void printSessionManagerData() {
    // Sends one sample of session manager records with the same ID, vecMap and marker scheme as
    // the other print methods. It mixes count, range, time and average statistics, and the three
    // average groups come last on each line.
    cmonLog.debugLog(className, "printSessionManagerData", "", "", "Method Called.");
    try {
      HashMap<String, String> vecMap = new HashMap<String, String>();
      if (monParam != null && monParam.getNumSamples() > 1) 
        sendData("SAMPLE_BEGIN\n");
      for (SessionManagerData sessionManagerData : listSessionManagerData) {
        cmonLog.debugLog(className, "printSessionManagerData", "", "", "Results are:\n"
          + "Cumulative Sessions created: count = " + sessionManagerData.createCount_CS.getCount() + "\n"
          + "Cumulative sessions that are invalidated: count = " + sessionManagerData.invalidateCount_CS.getCount() + "\n"
          + "Number of times session cannot be handled: count = " + sessionManagerData.noRoomForNewSessionCount_CS.getCount() + "\n"
          + "Number of session objects forced out of the cache: count = " + sessionManagerData.cacheDiscardCount_CS.getCount() + "\n"
          + "Number of sessions that are invalidated with timeout: count = " + sessionManagerData.timeOutInvalidationCount_CS.getCount() + "\n"
          + "Number of  session that no longer exists: count = " + sessionManagerData.activateNonExistSessionCount_CS.getCount() + "\n"
          + "Number of session affinities that are broken: count = " + sessionManagerData.affinityBreadCount_CS.getCount() + "\n"
          + "Cumulative sessions that are currently accessed by requests : avg = " + sessionManagerData.activeCount_RS.getCurrent() + separator + "min = " + sessionManagerData.activeCount_RS.getLowWaterMark() + " max = " + sessionManagerData.activeCount_RS.getHighWaterMark() + " succ = " + DEFAULT_TIMES_VALUE + "\n"
          + "Cumulative sessions that are currently live: avg = " + sessionManagerData.liveCount_RS.getCurrent() + separator + "min = " + sessionManagerData.liveCount_RS.getLowWaterMark() + " max = " + sessionManagerData.liveCount_RS.getHighWaterMark() + " succ = " + DEFAULT_TIMES_VALUE + "\n"
          + "Average session lifetime: mean = " + sessionManagerData.lifeTime_TS.getMean() + " min = " + sessionManagerData.lifeTime_TS.getMin() + " max = " + sessionManagerData.lifeTime_TS.getMax() + " current Data = " + sessionManagerData.lifeTime_TS.getCount() + " sumOfSqr = " + sessionManagerData.lifeTime_TS.getSumOfSquares() + "\n"
          + "Time taken to read session data: mean = " + sessionManagerData.externalReadTime_TS.getMean() + " min = " + sessionManagerData.externalReadTime_TS.getMin() + " max = " + sessionManagerData.externalReadTime_TS.getMax() + " current Data = " + sessionManagerData.externalReadTime_TS.getCount() + " sumOfSqr = " + sessionManagerData.externalReadTime_TS.getSumOfSquares() + "\n"
          + "Time difference between previous and current access time stamps: mean = " + sessionManagerData.timeSinceLastActivated_TS.getMean() + " min = " + sessionManagerData.timeSinceLastActivated_TS.getMin() + " max = " + sessionManagerData.timeSinceLastActivated_TS.getMax() + " current Data = " + sessionManagerData.timeSinceLastActivated_TS.getCount() + " sumOfSqr = " + sessionManagerData.timeSinceLastActivated_TS.getSumOfSquares() + "\n"
          + "Time (in milliseconds) taken in writing the session data: mean = " + sessionManagerData.externalWriteTime_AS.getMean() + " min = " + sessionManagerData.externalWriteTime_AS.getMin() + " max = " + sessionManagerData.externalWriteTime_AS.getMax() + " current Data = " + sessionManagerData.externalWriteTime_AS.getCount() + " sumOfSqr = " + sessionManagerData.externalWriteTime_AS.getSumOfSquares() + "\n"
          + "Size of the session data written: mean = " + sessionManagerData.externalWriteSize_AS.getMean() + " min = " + sessionManagerData.externalWriteSize_AS.getMin() + " max = " + sessionManagerData.externalWriteSize_AS.getMax() + " current Data = " + sessionManagerData.externalWriteSize_AS.getCount() + " sumOfSqr = " + sessionManagerData.externalWriteSize_AS.getSumOfSquares() + "\n"
          + "Average size of the session objects at session level: mean = " + sessionManagerData.sessionObjectSize_AS.getMean() + " min = " + sessionManagerData.sessionObjectSize_AS.getMin() + " max = " + sessionManagerData.sessionObjectSize_AS.getMax() + " current Data = " + sessionManagerData.sessionObjectSize_AS.getCount() + " sumOfSqr = " + sessionManagerData.sessionObjectSize_AS.getSumOfSquares() + "\n");
		          
				   String vectorName = "";
				   if (vectorPrefix != null && !"".equalsIgnoreCase(vectorPrefix) && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
					   vectorName = generateValidVectorName(vectorPrefix + strVectorSeparator + sessionManagerData.getSubComponent());  
				   else
				       vectorName = sessionManagerData.getSubComponent();
				   
					// Adding vector to vecMap
					if(vecMap.get(vectorName) == null)
						vecMap.put(vectorName, "");
					
		          
		        if(vecSeqIDMap.get(vectorName) == null){
		        	vecSeqIDMap.put(vectorName, vecSeqIDs++);
		        	
		        	sendData(vecSeqIDMap.get(vectorName)+":"+vectorName+"|"+ printCountStattistics(sessionManagerData.createCount_CS, "CreateCount") + separator + printCountStattistics(sessionManagerData.invalidateCount_CS, "InvalidateCount") + separator +
			          printCountStattistics(sessionManagerData.noRoomForNewSessionCount_CS, "NoRoomForNewSessionCount") + separator + printCountStattistics(sessionManagerData.cacheDiscardCount_CS, "CacheDiscardCount") + separator +
			          printCountStattistics(sessionManagerData.timeOutInvalidationCount_CS, "TimeOutInvalidationCount") + separator + printCountStattistics(sessionManagerData.activateNonExistSessionCount_CS, "ActivateNonExistSessionCount") + separator +
			          printCountStattistics(sessionManagerData.affinityBreadCount_CS, "AffinityBreadCount") + separator + printRangeStatistics(sessionManagerData.activeCount_RS, "ActiveCount") + separator +
			          printRangeStatistics(sessionManagerData.liveCount_RS, "LiveCount") + separator + printTimeStattistics(sessionManagerData.lifeTime_TS, "LifeTime") + separator +
			          printTimeStattistics(sessionManagerData.externalReadTime_TS, "ExternalReadTime") + separator + printTimeStattistics(sessionManagerData.timeSinceLastActivated_TS, "timeSinceLastActivated") + separator +
			          printAvgStattistics(sessionManagerData.externalWriteTime_AS, "ExternalWriteTime") + separator + printAvgStattistics(sessionManagerData.externalWriteSize_AS, "ExternalWriteSize") + separator +
			          printAvgStattistics(sessionManagerData.sessionObjectSize_AS, "SessionObjectSize") + "\n");      
		        }
		        else
		        {
		        	sendData(vecSeqIDMap.get(vectorName)+"|"+ printCountStattistics(sessionManagerData.createCount_CS, "CreateCount") + separator + printCountStattistics(sessionManagerData.invalidateCount_CS, "InvalidateCount") + separator +
				          printCountStattistics(sessionManagerData.noRoomForNewSessionCount_CS, "NoRoomForNewSessionCount") + separator + printCountStattistics(sessionManagerData.cacheDiscardCount_CS, "CacheDiscardCount") + separator +
				          printCountStattistics(sessionManagerData.timeOutInvalidationCount_CS, "TimeOutInvalidationCount") + separator + printCountStattistics(sessionManagerData.activateNonExistSessionCount_CS, "ActivateNonExistSessionCount") + separator +
				          printCountStattistics(sessionManagerData.affinityBreadCount_CS, "AffinityBreadCount") + separator + printRangeStatistics(sessionManagerData.activeCount_RS, "ActiveCount") + separator +
				          printRangeStatistics(sessionManagerData.liveCount_RS, "LiveCount") + separator + printTimeStattistics(sessionManagerData.lifeTime_TS, "LifeTime") + separator +
				          printTimeStattistics(sessionManagerData.externalReadTime_TS, "ExternalReadTime") + separator + printTimeStattistics(sessionManagerData.timeSinceLastActivated_TS, "timeSinceLastActivated") + separator +
				          printAvgStattistics(sessionManagerData.externalWriteTime_AS, "ExternalWriteTime") + separator + printAvgStattistics(sessionManagerData.externalWriteSize_AS, "ExternalWriteSize") + separator +
				          printAvgStattistics(sessionManagerData.sessionObjectSize_AS, "SessionObjectSize") + "\n"); 
		        }
          }
          
        String deleteMsg = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap,vecMap);
        if(!deleteMsg.equals("")){
      	  cmonLog.debugLogAlways(className, "printSessionManagerData", "", "", "Sending delete vector messsage for "+deleteMsg);
      	  sendData(deleteMsg);
        }
    }
    catch (Exception ex) {
      showErrorAndExit("Exception in printing SessionManagerData Data", ex);
    }finally{
    	try {
    		if (monParam != null && monParam.getNumSamples() > 1)
    			sendData("SAMPLE_END\n");
    	} catch (Exception e) {
    		cmonLog.stackTraceLog(className, "printSessionManagerData", "", "", "Exception in sending in printResult", e);
    	}
    }
  }
  
	/*
	 * This method print data
	 */
  private void printServletSessionData() {
	  // Sends one sample of servlet records, four statistic groups per line in the order
	  // RequestCount, ConcurrentRequests, ServiceTime, ErrorCount, with the same ID, vecMap and
	  // marker scheme as the other print methods.
	  cmonLog.debugLog(className, "printServletSessionData", "", "", "Method Called.");
	  try {
		  HashMap<String, String> vecMap = new HashMap<String, String>();
		  if (monParam != null && monParam.getNumSamples() > 1) 
			  sendData("SAMPLE_BEGIN\n");
		  cmonLog.debugLog(className, "printServletSessionData", "", "", "Printing data. size of list = " + listServletSessionData.size());
		  for (ServletSessionData ssd : listServletSessionData) {
			  String vectorName = "";
			  if (vectorPrefix != null && !"".equalsIgnoreCase(vectorPrefix) && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
        {
          vectorName = generateValidVectorName(vectorPrefix + strVectorSeparator + ssd.getSubComponent());  
        }
        else
          vectorName = generateValidVectorName(ssd.getSubComponent());
			  
			  // Adding vector to vecMap
			  if(vecMap.get(vectorName) == null)
				  vecMap.put(vectorName, "");
			   
			  if(vecSeqIDMap.get(vectorName)==null){
			   vecSeqIDMap.put(vectorName, vecSeqIDs++);
           
			   sendData(vecSeqIDMap.get(vectorName)+":"+vectorName+"|"+printCountStattistics(ssd.requestCount_CS, "RequestCount") + separator +
					   printRangeStatistics(ssd.concurrentRequests_RS, "ConcurrentRequests") + separator +
					   printTimeStattistics(ssd.serviceTime_TS, "ServiceTime") + separator +
					   printCountStattistics(ssd.errorCount_CS, "ErrorCount")+ "\n");      
			  }
			  else{
				  sendData(vecSeqIDMap.get(vectorName)+"|"+printCountStattistics(ssd.requestCount_CS, "RequestCount") + separator +
					   printRangeStatistics(ssd.concurrentRequests_RS, "ConcurrentRequests") + separator +
					   printTimeStattistics(ssd.serviceTime_TS, "ServiceTime") + separator +
					   printCountStattistics(ssd.errorCount_CS, "ErrorCount")+ "\n");
			  }
		  }
      
      String deleteMsg = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap,vecMap);
      if(!deleteMsg.equals("")){
    	  cmonLog.debugLogAlways(className, "printServletSessionData", "", "", "Sending delete vector messsage for "+deleteMsg);
    	  sendData(deleteMsg);
      }
	  }catch (Exception ex) {
		  showErrorAndExit("Exception in printing Thread Pool Data", ex);
	  }finally{
		  try {
			  if (monParam != null && monParam.getNumSamples() > 1)
				  sendData("SAMPLE_END\n");
		  } catch (Exception e) {
			  cmonLog.stackTraceLog(className, "printServletSessionData", "", "", "Exception in SAMPLE_END", e);
		  }
	  }
  }

  /**
   * Returns the count as a double's text, e.g. 42 becomes "42.0". A null statistic is logged and
   * gives "0.0", and a negative count is clamped to 0 by getPositiveData.
   */
  private String printCountStattistics(CountStatisticImpl css, String statName) {
	double count = 0;
	if (css != null) {
      String css_name = css.getName();
      
      count = getPositiveData(css.getCount(), statName, "currentCount");
	} else {
      cmonLog.errorLog(className, "printCountStattistics", "", "", statName+" is coming null for state - "+stateName+" and subState - "+statsArgs+", passing all values as default (zero)");
	}
    return count + "";
  }

  /**
   * Returns current, low water mark, high water mark and DEFAULT_TIMES_VALUE joined by separator,
   * e.g. 5, 2 and 10 give "5.0", "2.0", "10.0", "1.0". A null statistic gives zeros followed by
   * 1.0, and negative values are clamped to 0.
   */
  private String printBoundedRangeStatistics(BoundedRangeStatisticImpl brss, String statName) {
	double current = 0;
	double lwm = 0;
	double hwm = 0;
	double sucData = DEFAULT_TIMES_VALUE;
    if(brss != null){
      String brss_name = brss.getName();
      
      current = getPositiveData(brss.getCurrent(), statName, "currentCount");
      lwm = getPositiveData(brss.getLowWaterMark(), statName, "minData");
      hwm = getPositiveData(brss.getHighWaterMark(), statName, "maxData");    
    }else {
        cmonLog.errorLog(className, "printBoundedRangeStatistics", "", "", statName+" is coming null for state - "+stateName+" and subState - "+statsArgs+", passing all values as default (zero)");
  	} 
    return current + separator + lwm + separator + hwm + separator + sucData;
  }

  /**
   * Same four-field layout as printBoundedRangeStatistics, applied to an unbounded range
   * statistic: current, low, high, then the fixed DEFAULT_TIMES_VALUE.
   */
  private String printRangeStatistics(RangeStatisticImpl rss, String statName) {
    double current = 0;
    double lwm = 0;
    double hwm = 0;
	double sucData = DEFAULT_TIMES_VALUE;
    if(rss != null){
      String rss_name = rss.getName();
      
      current = getPositiveData(rss.getCurrent(), statName, "currentCount");
      lwm = getPositiveData(rss.getLowWaterMark(), statName, "minData");
      hwm = getPositiveData(rss.getHighWaterMark(), statName, "maxData");     
    }else {    
        cmonLog.errorLog(className, "printRangeStatistics", "", "", statName+" is coming null for state - "+stateName+" and subState - "+statsArgs+", passing all values as default (zero)");
  	} 
    return current + separator + lwm + separator + hwm + separator + sucData;
  }

  /**
   * Returns mean, min, max, count and sum of squares joined by separator. The mean and sum of
   * squares are rounded to three decimals and formatted by cmonUtils.fmtDouble, while min, max and
   * count are clamped to be non-negative. A null statistic gives "0" for the formatted fields and
   * 0.0 for the others.
   */
  private String printTimeStattistics(TimeStatisticImpl tss, String statName) {
	String mean = "0";
    double min = 0;
    double max = 0;
    double count = 0;
    String sumOfSqr = "0";
    if(tss != null){      
      String tss_name = tss.getName();
      
      mean = cmonUtils.fmtDouble(getDoubleValue(tss.getMean()));
      min = getPositiveData(tss.getMin(), statName, "minData");
      max = getPositiveData(tss.getMax(), statName, "maxData");
      count = getPositiveData(tss.getCount(), statName, "currentCount");
      sumOfSqr = cmonUtils.fmtDouble(getDoubleValue(tss.getSumOfSquares()));    
    }else {
       cmonLog.errorLog(className, "printTimeStattistics", "", "", statName+" is coming null for state - "+stateName+" and subState - "+statsArgs+", passing all values as default (zero)");
  	} 
    return mean + separator + min + separator + max + separator + count + separator + sumOfSqr;
  }

  /**
   * Same five-field layout and rules as printTimeStattistics, for average statistics.
   */
  private String printAvgStattistics(AverageStatisticImpl ass, String statName) {
	String mean = "0";
    double min = 0;
    double max = 0;
    double count = 0;
    String sumOfSqr = "0";
    if (ass != null) {
      String ass_name = ass.getName();
      
      mean = cmonUtils.fmtDouble(getDoubleValue(ass.getMean()));
      min = getPositiveData(ass.getMin(), statName, "minData");
      max = getPositiveData(ass.getMax(), statName, "maxData");
      count = getPositiveData(ass.getCount(), statName, "currentCount");
      sumOfSqr = cmonUtils.fmtDouble(getDoubleValue(ass.getSumOfSquares()));
    } else {
      cmonLog.errorLog(className, "printAvgStattistics", "", "", statName+" is coming null for state - "+stateName+" and subState - "+statsArgs+", passing all values as default (zero)");
  	}
    return mean + separator + min + separator + max + separator + count + separator + sumOfSqr;
  }

  /**
   * new BigDecimal(double) takes the exact binary value, which is then rounded half-up to three
   * places, e.g. 2.34567 gives 2.346. A NaN or infinite value makes the constructor throw
   * NumberFormatException, which reaches the calling print method's catch.
   */
  private double getDoubleValue(double ts) {
    return new BigDecimal(ts).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
  }

  /**
   * A negative value is logged with its statistic and field names and replaced by 0, e.g. -1
   * becomes 0; the callers widen the result to double.
   */
  private long getPositiveData(long value, String statName, String fieldName) {
    if(value < 0) {
      cmonLog.errorLog(className, "getPositiveData", "", "", "Found negetive for statistics = "+statName+", field name = "+fieldName+", value = "+value);
      return 0;  
    }      
    return value;
  }

  // Collects the statistics of all Servlet/JSP MBeans and records the time taken
  public List getAllServletsJsps() {
    // Each row is [WebModule key, one statistic, name key]; a Servlet or JSP with n statistics
    // adds n rows.
    List list = new ArrayList();
    start1 = System.currentTimeMillis();
    try {
      ObjectName query = new ObjectName("WebSphere:*");
      Set<ObjectName> names = ac.queryNames(query, null);

      if (names != null) {
        Iterator it = names.iterator();

        while (it.hasNext()) {
          ObjectName objectName = (ObjectName) it.next();
          String type = objectName.getKeyProperty("type");

          // Every WebSphere MBean is scanned, and only those of type Servlet or JSP are read, one
          // getStatsArray call per MBean through perfOName, which must already be set.
          if (type != null && (type.equals("Servlet") || type.equals("JSP"))) {
            servletOName = objectName;
            cmonLog.debugLog(className, "getObjectNames", "", "", "Found Servlet/JSP object. " + servletOName.toString());

            Object[] params = null;
            String[] signature = null;

            StatsImpl[] stats1 = null;

            params = new Object[2];
            signature = new String[2];
            stats1 = null;
            signature[0] = "[Ljavax.management.ObjectName;";
            signature[1] = "java.lang.Boolean";
            params[0] = new ObjectName[]
            {
              servletOName
            };
            params[1] = new Boolean(true);


            stats1 = (StatsImpl[]) ac.invoke(perfOName, "getStatsArray", params, signature);
            if (stats1[0] != null) {
              WSStats wss = (WSStats) stats1[0];
              WSStatistic wsstatistics[] = wss.getStatistics();

              for (int i = 0; i < wsstatistics.length; i++) {
                Object[] row =
                {
                  objectName.getKeyProperty("WebModule"), wsstatistics[i], objectName.getKeyProperty("name")
                };
                cmonLog.debugLog(className, "getObjectNames", "", "", "Found WebModule object. " + row.toString());
                list.add(row);
              }
            }
          }
        }
      }
      end1 = System.currentTimeMillis();
    }
    catch (Exception ex) {
      // On an exception end1 keeps whatever value it held before, and that value is used for t1
      // below.
      showErrorAndExit("Exception in getting data for Servlet/JSP for <" + statsArgs + ">", ex);
    }
    t1 = end1 - start1;
    return list;
  }

  /**
   * Lists [WebModule key, name key] for every Servlet or JSP MBean whose stats contain at least
   * one count statistic. The break after the first match keeps it to one row per MBean, and
   * exceptions propagate to the caller.
   */
  public List getWebModules() throws Exception {
    ObjectName query = new ObjectName("WebSphere:*");
    Set<ObjectName> names = ac.queryNames(query, null);
    List list = new ArrayList();

    Iterator<ObjectName> it = names.iterator();

    while (it.hasNext()) {
      ObjectName objectName = it.next();
      String type = objectName.getKeyProperty("type");

      if (type != null && (type.equals("Servlet") || type.equals("JSP"))) {
        servletOName = objectName;
        cmonLog.debugLog(className, "getCounterData", "", "", "Found Servlet/JSP object. " + servletOName.toString());

        Object[] params = null;
        String[] signature = null;

        StatsImpl[] stats1 = null;

        params = new Object[2];
        signature = new String[2];
        stats1 = null;
        signature[0] = "[Ljavax.management.ObjectName;";
        signature[1] = "java.lang.Boolean";
        params[0] = new ObjectName[]
        {
          servletOName
        };
        params[1] = new Boolean(true);
		        
        stats1 = (StatsImpl[]) ac.invoke(perfOName, "getStatsArray", params, signature);
        if (stats1[0] != null) {
          WSStats wss = (WSStats) stats1[0];
          WSStatistic wsstatistics[] = wss.getStatistics();

          for (int i = 0; i < wsstatistics.length; i++) {
            if (wsstatistics[i] instanceof com.ibm.ws.pmi.stat.CountStatisticImpl) {
              Object[] row =
              {
                objectName.getKeyProperty("WebModule"), objectName.getKeyProperty("name")
              };

              cmonLog.debugLog(className, "getCounterData", "", "", "Found CountStatisticImpl object. " + wsstatistics[i]);
              list.add(row);
              break;
            }
          }

        }
      }
    }
    return list;
  }
	/**
	 * Collect data 
	 * call the methods for getting data and set the array list
	 * call the methods for print the data
	 */
  @Override
  public void runOnce() {
	// Finds the Perf MBean, then loops one sample per interval until the monitor parameters report
	// an interrupt, or without end when started from main. Each pass reads and prints a sample,
	// reconnects on failure while retries remain, clears the lists and sleeps for what is left of
	// the interval.
	cmonLog.debugLog(className, "runOnce", "", "", "Method Called");
    try {
      start = System.currentTimeMillis();
      getPerfMbeanObject();
	      
      end = System.currentTimeMillis();
      
      // isFromMain keeps the loop going without monitor parameters, since monParam is null on that
      // path.
      while ((monParam!=null && !monParam.isInterrupted()) || isFromMain) {
        //test is run all the time until its stop
        if (isTestOver()) {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          closeMonitor();
        }
        
        // This local start1 shadows the field of the same name, so getAllServletsJsps timing is
        // not disturbed.
        long start1 = System.currentTimeMillis();
        //get data, if exception come then init and restart the monitor
        if (!getAndPrintCurrentData()) 
        {

          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for setting data", executor, cmonLog);
          cmonLog.errorLog(className, "runOnce", "", "", "Getting error.");
          // With -r 2 the first two failed samples reconnect (2 to 1, then 1 to 0); a third
          // failure finds 0, skips the reconnect and goes on to clear and sleep like a normal
          // pass.
          if (reTryValue != 0) {
                 	    
				cmonLog.errorLog(className, "runOnce", "", "", "Restaring the connection, Retry count = " + reTryValue);
				cmonLog.debugLog(className, "runOnce", "", "", "Restaring the connection, Retry count = " + reTryValue);
				// A fresh AdminClient replaces the old one, and the Perf MBean must then be looked
				// up again because perfOName belongs to the previous connection.
				init();
				getPerfMbeanObject();
				if (reTryValue > 0)
					reTryValue--;
				// After a reconnect the pass restarts at once, with no sleep and no clearList
				// call.
				continue;
			}
        }

        // clearing the data collected in this sample
        clearList(); 
        // With an interval of 10000 and 2500 ms spent, the loop sleeps 7500; with 10000 or more
        // spent, nextReportIn is below 1 and the next sample starts at once.
        long elapsedTime = System.currentTimeMillis() - start1;
        long nextReportIn = interval;
        // When the sample took under a millisecond, the full interval is slept.
        if (elapsedTime > 0) {
          //runs monitor continue from same point in next sample which the processing between the samples takes much time.
          nextReportIn = interval - elapsedTime;
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + elapsedTime + ", sleep interval = " + nextReportIn);
          if (nextReportIn < 1) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + elapsedTime + " is more then or equal inteval, so monitor continue to next sample.");
            continue;
          }
        }
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + nextReportIn);
        Thread.sleep(nextReportIn);
      }
    } catch (Exception e) {
        cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
      }
  }

  /**
   * Empties all four record lists so the next sample prints only what it fetched; vecSeqIDMap is
   * kept, so vector IDs survive between samples.
   */
  private void clearList() {
    listJDBCPool.clear();
    listThreadPool.clear();
    listServletSessionData.clear();
    listSessionManagerData.clear();
  }

  @Override
  public void startMonitor() {
    try {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      String strCmdArgs = null;
      isFromMain = false;
      String[] args = null;
	      
      if(server != null) {
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread");
          outToClient = server.outTOClient;
          strCmdArgs = server.monParameters.cmdArgs;
      } else {
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread");
          strCmdArgs = executor.getMonParameters().cmdArgs;
      }

      args = cmonUtils.convertStringTOStringArray(strCmdArgs);
      // Parsing options for starting monitor
      if (parseOption(args)) {
          init();
          runOnce();
      } else {
          // Some thing went wrong so, closing monitor
          closeMonitor();
      }
    } catch (Exception e1) {
        cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e1);
    }
  }
  
  /**
   * Main method
   * Creates an instance of <code>cm_websphere_time</code> class and runs it.
   * @param args command line arguments
   * @throws Exception 
   */
  public static void main(String args[]) throws Exception {
    cm_websphere_time csw = new cm_websphere_time();
    // Marks the run as coming from main, so runOnce loops without monitor parameters and prints no
    // SAMPLE markers.
    csw.isFromMain = true;
    // Sample lines are written to standard output through a DataOutputStream used as the client
    // stream.
    csw.outToClient = new DataOutputStream(System.out);
    
    if (csw.parseOption(args)) {
      csw.init();
      csw.runOnce();
    }
  }
}
