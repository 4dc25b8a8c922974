/*
 * Polls a WebSphere server through its admin client for PMI statistics of one chosen kind (thread
 * pools, JDBC connection pools, session managers or servlets) and writes them as numbered vector
 * lines through sendData. parseOption fills the connection settings, the -S kind and the -A
 * filter. runOnce then calls init to build the AdminClient and getPerfMbeanObject to find the Perf
 * MBean, and both must succeed before any sampling starts. On each loop pass,
 * getAndPrintCurrentData dispatches on stateName to a get*Data method, which asks the Perf MBean
 * for stats; a set*Data method, which fills one of four lists; and a print*Data method, which
 * formats and sends those lists. vecSeqIDMap and vecSeqIDs keep vector ids from one pass to the
 * next, while currVecMap holds only the names seen in the current pass.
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
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import monitor.common.CmonLog;

/**
 * Implements PmiConstants so the PMI constant names are in scope. It relies on the cm_jmx_monitor
 * base for the shared connection fields (userName, password, trustStore, keyStore and their
 * passwords), for interval, vectorPrefix, separator and strVectorSeparator, and for the output
 * helpers sendData, closeMonitor, closeConnection, isTestOver and sleepForInterval.
 */
public class cm_websphere_time extends cm_jmx_monitor implements PmiConstants {
  /**
   * Connection built by init. Every later JMX call in this class goes through it, so init must
   * have run first; runOnce calls it before anything else.
   */
  private AdminClient ac = null;

  /**
   * Name of the Perf MBean, set by getPerfMbeanObject. getThreadPoolData, getJDBCPoolData,
   * getSessionManagerData and getServletSessionData each return early with an error log while it
   * is still null.
   */
  private ObjectName perfOName = null;
  /**
   * Servlet MBean names found by the first Servlet pass. They are reused on later passes so the
   * server is not queried again, and the list is set back to null after a failed stats fetch so
   * the next call builds it afresh.
   */
  ArrayList<ObjectName> servletObjectNamesList = null;

  /**
   * Holds the servlet name being examined in the query loop of getAndPrintCurrentData. It is
   * overwritten on every iteration, so after the loop it holds the last name returned.
   */
  private ObjectName servletOName = null;
  private String className = "cm_websphere_time";
  /**
   * Defaults kept when the matching option is not given. parseOption nonetheless rejects a run
   * that is missing -h, -p or -c, so these values only show through as the reset targets for empty
   * port and connector strings.
   */
  private String hostname = "localhost";
  private String port = "8880";
  private String connector = "SOAP";
  /**
   * Compared with "true" in parseOption (case-sensitive) and in getAdminClient (ignoring case).
   * Any other value connects without credentials.
   */
  private String security = "";
  /**
   * Kind of statistics to collect, taken from -S and required by parseOption.
   * getAndPrintCurrentData recognises ThreadPool, JDBCProvider, SessionManager and Servlet. Any
   * other value matches no branch: nothing is sent, and the pass still counts as a success.
   */
  private String stateName;
  /**
   * Optional -A filter. When null, every sub-stat of the chosen kind is reported. A single name
   * selects matching entries, and a comma-separated list is split by the Servlet and
   * SessionManager paths into several names.
   */
  private String statsArgs;

  /**
   * These four lists collect the parsed data of the current pass, one list per kind. The set*Data
   * methods only append to them, so runOnce must call clearList after each pass or earlier samples
   * would be sent again.
   */
  private List<ThreadPoolData> listThreadPool = new ArrayList<ThreadPoolData>();
  private List<JDBCPoolData> listJDBCPool = new ArrayList<JDBCPoolData>();
  private List<SessionManagerData> listSessionManagerData = new ArrayList<SessionManagerData>();
  private List<ServletSessionData> listServletSessionData = new ArrayList<ServletSessionData>();

  /**
   * Maps each vector name ever sent to its numeric id. The first appearance of a name is sent as
   * "id:name|values" and later ones as "id|values". The map is never cleared, so a pool that
   * disappears and comes back keeps its old id.
   */
  private Map<String, Integer> vecSeqIDMap = new HashMap<String, Integer>();
  /**
   * Names seen in the current print pass only, each with an empty value. Each print method clears
   * it at the start and passes it together with vecSeqIDMap to
   * cmonUtils.getDeleteVectorsFromSample once all vectors are sent.
   */
  private Map<String, String> currVecMap = new HashMap<String, String>();
  /**
   * Fixed fourth field written after current, min and max in every range and bounded-range output,
   * and shown as "succ" in the debug text. With the value 1, a range prints as
   * "current,min,max,1.0" joined by separator.
   */
  public static double DEFAULT_TIMES_VALUE = 1;
  /**
   * Set when the Servlet -A value contains a comma. It then makes setServletSessionData accept
   * every returned stats entry, because the name filtering has already happened while the servlet
   * MBean names were collected.
   */
  private boolean isMultipleStatsArgs = false;
  /**
   * Individual servlet names from a comma-separated -A value. For example, "A,B" becomes
   * {"A","B"}, and each is compared ignoring case with the name key of every servlet MBean
   * returned.
   */
  private String[] multipleStatArgs = null;
  /**
   * Set by the no-argument -e flag. init then passes the -P value through cmonUtils.decryptText
   * before connecting, instead of using it as given.
   */
  private boolean isPasswordEncrypted = false;

  /**
   * Next vector id to hand out. It starts at 0 and grows by one for each new vector name in any
   * print method; ids are not reused.
   */
  private int vecSeqIDs;
  
  /**
   * Used when the agent starts this monitor through a Server. configureLogsAndParam must run
   * before cmonLog or cmonUtils are used, and the server's output stream becomes the target for
   * error messages.
   */
  public cm_websphere_time(Server server) 
  { //constructor
      className = "cm_websphere_time";
      debugLogfileName = "cm_websphere_time_debug";
      errorLogfileName = "cm_websphere_time_error";
      this.server = server; //saving reference for future use
      newMonParam = server.monParameters; //saving reference
      configureLogsAndParam(server.monParameters); //configuring logs
      outToClient = server.outTOClient; //saving reference for output
      // Called on the same MonParameters that newMonParam refers to, after logging has been
      // configured from it.
      newMonParam.clearMonConfig();
  }
  //for executor
  public cm_websphere_time(MonitorExecutor executor) 
  { //constructor
      // Executor-driven form of the constructor. It keeps the executor, which Utils.logErrorMsg
      // receives on every error report, and leaves outToClient unset.
      className = "cm_websphere_time";
      debugLogfileName = "cm_websphere_time_debug";
      errorLogfileName = "cm_websphere_time_error";
      this.executor = executor; //saving reference for future use
      
      newMonParam = executor.getMonParameters();
      configureLogsAndParam(executor.getMonParameters()); //configuring logs
      newMonParam.clearMonConfig();
  }
  
  /**
   * Used by main for a stand-alone run. configureLogsAndParam(null) runs first, and a fresh
   * MonParameters is then built from the cmonUtils, cmonLog and cmonConfig present after that
   * call.
   */
  public cm_websphere_time() { //constructor
    className = "cm_websphere_time";
    debugLogfileName = "cm_websphere_time_debug";
    errorLogfileName = "cm_websphere_time_error";
    configureLogsAndParam(null);
    
    newMonParam = new MonParameters(1, cmonUtils, cmonLog, cmonConfig);
  }
    /**
     * Reports a parse problem under ERR_PARSE and closes the monitor with status 0. parseOption
     * returns false straight after each call, so the caller stops before connecting.
     */
    @Override
  public void usage(String msg) {
      Utils.logErrorMsg(className, outToClient, "ERR_PARSE", msg, executor, cmonLog);
         closeMonitor((byte) 0); 
  }

  /**
   * Reads the command-line options into fields with GNU getopt, then checks the mandatory ones in
   * a fixed order: host, port, connector, security, statsName and, when security is "true", the
   * six credential options. Only the first missing option is reported, through usage. Any
   * exception, such as a non-numeric -D value rejected by Byte.parseByte, is logged under ERR_E270
   * and turns into a false return.
   */
  @Override
  public boolean parseOption(String[] args) {
      if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
      
      try {
         int ch;
          boolean isHostFilled = false;
          boolean isPortFilled = false;
          boolean isIntervalFilled = false;
          boolean isConnectorFilled = false;
          boolean isUserFilled = false;
          boolean isPwdFilled = false;
          boolean isTrustStoreFilled = false;
          boolean isKeyStoreFilled = false;
          boolean isSecurityFilled = false;
          boolean isStatsNameFilled = false;
          boolean isKeyStorePwdFilled = false;
          boolean isTrustStorePwdFilled = false;
          boolean isSubStatsNameFilled = false;
          boolean isVecPrefixFilled = false;
          boolean isDebugLevelFilled = false;

          // Each long option maps to the same character as its short form, so both spellings land
          // in the same switch case. maxRetryCount/-r is declared and accepted, but the switch has
          // no case for it, so its value is consumed and falls to default.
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
          longopts[13] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
          longopts[14] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
          longopts[15] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
                longopts[16] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');

          // In the option string a trailing colon marks an option that needs an argument. Only "e"
          // stands alone, matching the NO_ARGUMENT flag isEncryptPwd.
          Getopt g = new Getopt(className, args, "h:p:c:U:P:t:k:i:s:S:A:K:T:D:X:r:e", longopts);
          // With getopt's own messages turned off, an unknown option comes back as '?' and is only
          // logged by the '?' case, so a stray flag does not stop parsing.
          g.setOpterr(false); //We will do our own error handling
        // Each case reads its argument through getAndCheckOptArg, passing the matching filled
        // flag, and then sets that flag. The flag is what the mandatory checks after the loop
        // test.
        while ((ch = g.getopt()) != -1) {
            switch (ch) {
                case 'h':
                    hostname = getAndCheckOptArg(isHostFilled, ch, g);
                    if(cmonLog.debugLevel > CmonLog.TRACE)
                        cmonLog.debugLog(className, "parseOption", "", "", "Setting hostname " + hostname);    
                    isHostFilled = true;
                    break;
                case 'D':
                    // The level is set as soon as it is parsed, so trace messages for options
                    // placed after -D follow the new level, while options placed before it used
                    // the old one.
                    cmonLog.setDebugLevel(Byte.parseByte(getAndCheckOptArg(isDebugLevelFilled, ch, g)));
                    isDebugLevelFilled = true;
                    break;
                case 'p':
                    port = getAndCheckOptArg(isPortFilled, ch, g);
                    if(cmonLog.debugLevel > CmonLog.TRACE)
                        cmonLog.debugLog(className, "parseOption", "", "", "Setting port " + port);    
                    isPortFilled = true;
                    break;
                case 'c':
                    connector = getAndCheckOptArg(isConnectorFilled, ch, g);
                    if(cmonLog.debugLevel > CmonLog.TRACE)
                        cmonLog.debugLog(className, "parseOption", "", "", "Setting connector " + connector);
                    isConnectorFilled = true;
                    break;
                case 'U':
                    userName= getAndCheckOptArg(isUserFilled, ch, g);
                    if(cmonLog.debugLevel > CmonLog.TRACE)
                        cmonLog.debugLog(className, "parseOption", "", "", "Setting username " + userName);
                    isUserFilled = true;
                    break;
                case 'P':
                    password= getAndCheckOptArg(isPwdFilled, ch, g);
                    if(cmonLog.debugLevel > CmonLog.TRACE)
                        cmonLog.debugLog(className, "parseOption", "", "", "Setting password");
                    isPwdFilled = true;
                    break;
                case 's':
                    security = getAndCheckOptArg(isSecurityFilled, ch, g);
                    if(cmonLog.debugLevel > CmonLog.TRACE)
                        cmonLog.debugLog(className, "parseOption", "", "", "Setting security " + security);    
                    isSecurityFilled = true;
                    break;
                case 't':
                    trustStore= getAndCheckOptArg(isTrustStoreFilled, ch, g);
                    if(cmonLog.debugLevel > CmonLog.TRACE)
                        cmonLog.debugLog(className, "parseOption", "", "", "Setting trustStore " + trustStore);
                    isTrustStoreFilled = true;
                    break;
                case 'k':
                    keyStore= getAndCheckOptArg(isKeyStoreFilled, ch, g);
                    if(cmonLog.debugLevel > CmonLog.TRACE)
                        cmonLog.debugLog(className, "parseOption", "", "", "Setting keyStore " + keyStore);    
                    isKeyStoreFilled = true;
                    break;
                case 'K':
                    keyStorePassword= getAndCheckOptArg(isKeyStorePwdFilled, ch, g);
                    if(cmonLog.debugLevel > CmonLog.TRACE)
                        cmonLog.debugLog(className, "parseOption", "", "", "Setting keyStorePassword");
                    isKeyStorePwdFilled = true;
                    break;
                case 'T':
                    trustStorePassword= getAndCheckOptArg(isTrustStorePwdFilled, ch, g);
                    if(cmonLog.debugLevel > CmonLog.TRACE)
                        cmonLog.debugLog(className, "parseOption", "", "", "Setting trustStorePassword");
                    isTrustStorePwdFilled = true;
                    break;
                case 'i':
                    // The raw text goes through cmonUtils.ValidateInterval before it is stored in
                    // the inherited interval that runOnce sleeps on.
                    interval = cmonUtils.ValidateInterval(getAndCheckOptArg(isIntervalFilled, ch, g));
                    if(cmonLog.debugLevel > CmonLog.TRACE)
                        cmonLog.debugLog(className, "parseOption", "", "", "Setting strInterval " + interval);
                    isIntervalFilled = true;
                    break;
                case 'S':
                    stateName = getAndCheckOptArg(isStatsNameFilled, ch, g);
                    if(cmonLog.debugLevel > CmonLog.TRACE)
                        cmonLog.debugLog(className, "parseOption", "", "", "Setting stateName " + stateName);    
                    isStatsNameFilled = true;
                    break;
                case 'A':
                    statsArgs= getAndCheckOptArg(isSubStatsNameFilled, ch, g);
                    if(cmonLog.debugLevel > CmonLog.TRACE)
                        cmonLog.debugLog(className, "parseOption", "", "", "Setting statsArgs " + statsArgs);
                    isSubStatsNameFilled = true;
                    break;
                case 'X':
                   vectorPrefix = getAndCheckOptArg(isVecPrefixFilled, ch, g);
                   if(cmonLog.debugLevel > CmonLog.TRACE)
                       cmonLog.debugLog(className, "parseOption", "", "", "Setting vectorPrefix " + vectorPrefix);
                   isVecPrefixFilled = true;
                   break;    
                // Takes no argument and has no filled flag, so repeating -e just sets the same
                // boolean again.
                case 'e':
                  isPasswordEncrypted = true;
                  if(cmonLog.debugLevel > CmonLog.TRACE)
                     cmonLog.debugLog(className, "parseOption", "", "", "Setting isPasswordEncrypted to true");
                   break;
                // Unknown options end up here because error printing is off. The offending
                // character comes from getOptopt.
                case '?':
                    if(cmonLog.debugLevel > CmonLog.TRACE)
                        cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
                    break;
                default:
                    break;
            }
        }

          // The mandatory checks run in this order, and the first one that fails calls usage and
          // returns false. For example, with both -h and -S absent, only the host message is
          // produced.
          if(!isHostFilled) {
              //host not provided
              usage("Mandatory option [-h/--host] is missing");
              return false;
          }
          if(!isPortFilled) {
              usage(" [-p/--port] is missing");
              return false;
          }
          if(!isConnectorFilled) {
              usage("Mandatory option [-c/--connector] is missing");
              return false;
          }
          if(!isSecurityFilled) {
              usage("Mandatory option [-s/--security] is missing");
              return false;
          }
          if(!isStatsNameFilled) {
              usage(" Mandatory option [-S/--statsName]   is missing");
              return false;
          }
          // Compared with equals, so only the exact lower-case "true" demands the user, password,
          // keystore, truststore and both store passwords here.
          if(security.equals("true") && (!isUserFilled || !isPwdFilled || !isKeyStoreFilled || !isTrustStoreFilled || !isKeyStorePwdFilled || !isTrustStorePwdFilled)) {
              usage("Security is enabled.\nMandatory option [-U/--user] or [-P/--pwd] or [-k/--keyStore] or [-t/--trustStore] or [-T/--truststorePwd] or [-K/--keystorePwd] is missing.");
              return false;
          }

          // Even empty values pass the presence checks, so they are looked at separately. An empty
          // host is only logged and kept as "", while an empty port or connector is replaced by
          // "8880" or "SOAP".
          if(hostname.equals("")) {
              cmonLog.errorLog(className, "parseOption", "", "", "Invalid Host Name so, taking default host=localhost");
          }
          if(port.equals("")) {
              cmonLog.errorLog(className, "parseOption", "", "", "Invalid Port so, taking default port=8880");
              port = "8880";
          }
          if(connector.equals("")) {
              cmonLog.errorLog(className, "parseOption", "", "", "Invalid Connector so, taking default connector=SOAP");
              connector = "SOAP";
          }
      } catch (Exception e) {
         // Any exception while parsing ends up here and turns into a false return, so the caller
         // does not try to connect with partly filled options.
         Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
             cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
             return false;
      }

    return true;
  }
  
  /**
   * Builds the AdminClient from the parsed fields. With -e, the password is first decrypted by
   * cmonUtils.decryptText, and any exception from that is rethrown to runOnce, which reports it
   * under ERR_E320. A null client from getAdminClient is not checked here; it makes the first
   * queryNames in getPerfMbeanObject fail, which runOnce reports in the same way.
   */
  public void init() throws Exception {
    try {
       if(isPasswordEncrypted){
           ac = getAdminClient(hostname, port, connector, security, userName, cmonUtils.decryptText(password), trustStore, keyStore);
       }else {
           ac = getAdminClient(hostname, port, connector, security, userName, password, trustStore, keyStore);
       }
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Returns a connected AdminClient or null. Connection failures are logged, not thrown. isSecure
   * is compared ignoring case, so "TRUE" also adds the username, password and SSL store settings.
   * trustStorePassword and keyStorePassword come straight from the fields rather than from
   * parameters.
   */
  public AdminClient getAdminClient(String host, String portStr, String conn, String isSecure, String user, String pwd, String jks, String keyjks) {
    if(cmonLog.debugLevel > CmonLog.TRACE)
        cmonLog.debugLog(className, "getAdminClient", "", "", "Method called. host=" + host + " , portStr=" + portStr);    

    AdminClient ac = null;

    // type, host and port are the connector properties AdminClientFactory.createAdminClient reads.
    // For example, "SOAP", "localhost" and "8880" give a SOAP connection to port 8880 on the local
    // host.
    Properties connectorProps = new Properties();
    connectorProps.put("type", conn);
    connectorProps.put("host", host);
    connectorProps.put("port", portStr);

    if (isSecure.equalsIgnoreCase("true")) {
      if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "getAdminClient", "", "", "Security is true");
      connectorProps.setProperty("securityEnabled", "true");
      connectorProps.setProperty("username", user);
      connectorProps.setProperty("password", pwd);
      connectorProps.setProperty("javax.net.ssl.trustStore", jks);
      connectorProps.setProperty("javax.net.ssl.keyStore", keyjks);
      connectorProps.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
      connectorProps.setProperty("javax.net.ssl.keyStorePassword", keyStorePassword);
    }

    try {
       // The current System.err is kept so the finally block below can put it back however
       // createAdminClient ends.
       PrintStream ps = System.err;

        // Suppress stderr output of the admin client factory while connecting
        ByteArrayOutputStream outb = new ByteArrayOutputStream();
        // Output written to standard error while the client is being created goes into this
        // in-memory buffer. The buffer is never read, so those messages are dropped.
        System.setErr(new PrintStream(outb));
        try {
            // createAdminClient either returns a client or throws. Both a null result and an
            // exception leave ac null, which is what this method returns.
            ac = AdminClientFactory.createAdminClient(connectorProps);
            if (ac == null) {
               cmonLog.errorLog(className, "getAdminClient", "", "", "Unknown Problem in Getting AdminClient...");
            }
        } catch (Exception e) {
             cmonLog.stackTraceLog(className, "getAdminClient", "", "", "Exception in getting admin client", e);
         } finally {
             // Restoring stderr in finally keeps the rest of the process writing to the real error
             // stream even when client creation throws.
             System.setErr(ps);
         }
     } catch (Exception e) {
         Utils.logErrorMsg(className, outToClient, "ERR_E336", e.getMessage(), executor, cmonLog);
         cmonLog.stackTraceLog(className, "getAdminClient", "", "", "Exception in getting admin client", e);
     }
      
     // May be null. Callers go on regardless, and the first call made on it fails and is reported
     // where that call is caught.
     return ac;

  }

  /**
   * Finds the Perf MBean, stores it in perfOName and calls setStatisticSet with "all" on it. Every
   * later stats call is made on perfOName. Exceptions, including "no ObjectName found", reach
   * runOnce, which then closes the monitor without sampling.
   */
  public void getPerfMbeanObject() throws Exception {
      if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "getPerfMbeanObject", "", "", "Method Called");
      
    try {
      // The trailing ",*" makes this a pattern, so any MBean whose type key is Perf matches,
      // whatever its other keys are.
      ObjectName queryName = new ObjectName("WebSphere:type=Perf,*");
      Set nameSet = ac.queryNames(queryName, null);
      // An empty result is turned into an exception here so that runOnce stops before the sampling
      // loop.
      if (nameSet.size() == 0) {
        throw new Exception("No ObjectName found for query: " + "WebSphere:type=Perf,*");
      }
      Iterator iterator = nameSet.iterator();
      while (iterator.hasNext()) {
        ObjectName oName = (ObjectName) iterator.next();
        String key = oName.getKeyProperty("type");
        if(cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, "getPerfMbeanObject", "", "", "type = " + key);
        // The first name in set-iteration order whose type is Perf wins, and break stops the
        // search. If the server returns more than one, which one is used depends on the order the
        // set gives.
        if (key != null && key.equals("Perf")) {
          perfOName = oName;
          if(cmonLog.debugLevel > CmonLog.TRACE)
              cmonLog.debugLog(className, "getPerfMbeanObject", "", "", "Found perf mbean object. " + perfOName);
            
          String[] signature = new String[1];
          signature[0] = "java.lang.String";
          Object params[] = new Object[1];
          params[0] = "all";
          // Passes the single String "all" to the MBean's setStatisticSet operation. The signature
          // array must name java.lang.String to match that one parameter.
          ac.invoke(perfOName, "setStatisticSet", params, signature);
          break;
        }
      }
    } catch (Exception e) {
      throw e;
    }

  }

  /**
   * Runs one sampling pass for the configured stateName: it fetches the stats, fills the matching
   * list and sends it. It returns false when the Servlet path finds no MBeans or cannot fetch
   * stats, or when any exception comes out of the fetch or print calls, including the
   * RuntimeExceptions thrown by the get*Data methods. It returns true otherwise, including for a
   * stateName that matches no branch.
   */
  private boolean getAndPrintCurrentData() {
      if(cmonLog.debugLevel > CmonLog.TRACE)
         cmonLog.debugLog(className, "getAndPrintCurrentData", "", "", "Method Called");

    try {

        // Only one of these branches runs per pass, so a run reports a single kind of statistics
        // and uses only one of the four lists.
        if(stateName.equals("ThreadPool"))
        {
            // With -A set to "WebContainer", this builds
            // "WebSphere:type=ThreadPool,name=WebContainer,*". A value containing characters not
            // allowed in an ObjectName makes the constructor throw, and the catch below reports it
            // as ERR_E141.
            String queryString = ",*";
            if(statsArgs != null)
                queryString = ",name="+statsArgs+queryString;

            ObjectName queryName = new ObjectName("WebSphere:type=ThreadPool" + queryString);

            // The type key of a name built with type=ThreadPool is ThreadPool, so this test holds
            // whenever construction succeeds. The pools actually reported are chosen later, when
            // setThreadData matches statsArgs.
            String key = queryName.getKeyProperty("type");
            if (key != null && key.equals("ThreadPool")) {
                getThreadPoolData(queryName);
                printThreadPoolData();
            }
        }
        else if(stateName.equals("JDBCProvider"))
        {
            String queryString = ",*";
            if(statsArgs != null)
                queryString = ",name="+statsArgs+queryString;

            ObjectName queryName = new ObjectName("WebSphere:type=JDBCProvider" + queryString);
            String key = queryName.getKeyProperty("type");
            if (key != null && key.equals("JDBCProvider")) {
                getJDBCPoolData(queryName);
                printJDBCPoolData();
            }
        }
        else if(stateName.equals("SessionManager"))
        {
            // Built without statsArgs: setSessionManagerData applies the -A names, possibly
            // several separated by commas, to the returned sub-stats.
            ObjectName queryName = new ObjectName("WebSphere:type=SessionManager" + ",*");
            String key = queryName.getKeyProperty("type");
            if (key != null && key.equals("SessionManager")) {
                getSessionManagerData(queryName);
                printSessionManagerData();
            }
        }
        else if(stateName.equals("Servlet"))
            {
                // These two locals are rebuilt on every call. temp is only created while the
                // servlet name list is being built, so the missing-name warnings below appear only
                // on that pass.
                ObjectName[] mbeanServletSession = null;
                ArrayList<String> temp = null;

                // The servlet MBean names are looked up once and cached. Later passes skip the
                // query unless a failed stats fetch has reset the list to null.
                if(servletObjectNamesList == null) {
                    servletObjectNamesList = new ArrayList<ObjectName>();
                    if(cmonLog.debugLevel > CmonLog.TRACE) {
                        cmonLog.debugLog(className, "getAndPrintCurrentData", "", "", "Servlet MBean is coming Null, So going to create new one.");
                    }
                    String queryString = ",*";

                    // A comma means several servlet names. In that case the query keeps only ",*"
                    // and the names are filtered one by one in the loop. A single name is put into
                    // the query as a name key instead.
                    if(statsArgs != null)
                    {
                        if(statsArgs.contains(","))
                        {
                            multipleStatArgs = statsArgs.split(",");
                            isMultipleStatsArgs = true;
                            temp = new ArrayList<String>();
                        }
                        else
                            queryString = ",name="+statsArgs+queryString;
                    }
                    // For example, -A "Login" gives "WebSphere:type=Servlet,name=Login,*", while
                    // "Login,Logout" gives "WebSphere:type=Servlet,*" and relies on the loop to
                    // pick both.
                    ObjectName queryName = new ObjectName("WebSphere:type=Servlet" + queryString);
                    Set nameSet = ac.queryNames(queryName, null);

                    // Each returned servlet MBean is kept, subject to the name filter when several
                    // names were given.
                    Iterator iterator = nameSet.iterator();
                    while (iterator.hasNext()) {
                        servletOName = (ObjectName) iterator.next();
                        // The type key is read from the query pattern, not from the returned name,
                        // so it is "Servlet" for every iteration.
                        String key = queryName.getKeyProperty("type");
                        if(cmonLog.debugLevel > CmonLog.TRACE)
                            cmonLog.debugLog(className, "getAndPrintCurrentData", "", "", "type = " + key);
                        if (key != null && key.equals("Servlet")) {
                                // With -A "A,B", a servlet whose name key is "a" matches "A"
                                // because the comparison ignores case. Its real name goes into
                                // temp, and break stops it from being added twice.
                                if(isMultipleStatsArgs) {
                                    for(int i = 0; i < multipleStatArgs.length; i++) {
                                        if(servletOName.getKeyProperty("name").equalsIgnoreCase(multipleStatArgs[i])) {
                                           temp.add(servletOName.getKeyProperty("name"));
                                     servletObjectNamesList.add(servletOName);
                                            break;
                                        }
                                    }
                                } else {
                                    servletObjectNamesList.add(servletOName);
                                }
                        }
                    }
                }
                // Also reached when a cached list is empty. The error is reported and false makes
                // runOnce stop the loop through checkAndUpdateRetryCount.
                if(servletObjectNamesList.size() == 0)
                {
                    Utils.logErrorMsg(className, outToClient, "ERR_E141", "Servlet MBean not found", executor, cmonLog);
                    return false;
                }
                
                // A warning is logged for each requested name not present in temp. temp holds the
                // names as the server returned them, so this check is case-sensitive, unlike the
                // matching above.
                if(isMultipleStatsArgs && servletObjectNamesList.size() < multipleStatArgs.length) {
                    for(int i = 0; i < multipleStatArgs.length; i++) {
                        if(temp != null && !temp.contains(multipleStatArgs[i])) {
                            logEvent("Warning", "Servlet MBean ( " + multipleStatArgs[i]+" ) is not found ");
                        }
                    }
                }
                // getStatsArray takes an ObjectName array, so the list is copied into one of the
                // same length, in the same order.
                mbeanServletSession = new ObjectName[servletObjectNamesList.size()];
                
                for(int i = 0;i < servletObjectNamesList.size();i++)
                    mbeanServletSession[i] = servletObjectNamesList.get(i);
                
                // getServletSessionData returns false only when the Perf MBean is missing or the
                // JMX call fails. A name mismatch inside the results still counts as true.
                if(getServletSessionData(mbeanServletSession)) {
                    printServletSessionData();
                } else {
                    // Dropping the cache makes the next call query the servlet MBeans again, in
                    // case the failure came from stale names.
                    servletObjectNamesList = null;
                    return false;
                }
            }
        
    } catch (Exception e) {
        // Every exception from the branches above is reported under this one code and message,
        // including a RuntimeException thrown by getThreadPoolData, getJDBCPoolData or
        // getSessionManagerData.
        Utils.logErrorMsg(className, outToClient, "ERR_E141", "Perf MBean not found", executor, cmonLog);
            return false;
    }
        return true;
  }
  
  /**
   * Calls getStatsArray on the Perf MBean for the given servlet MBeans and passes the results to
   * setServletSessionData. It returns false for a null array, a missing Perf MBean or any failure
   * of the invoke call. It returns true otherwise, even when setServletSessionData matched nothing
   * and only an ERR_E337 message was sent.
   */
  private boolean getServletSessionData(ObjectName[] mbeanServletSession) {
      if(mbeanServletSession == null) {
          cmonLog.errorLog(className, "getServletSessionData", "", "", "mbeanServletSession is coming null");
          return false;
      }
     
      if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "getServletSessionData", "", "", "Method Called. Object Names Length = " + mbeanServletSession.length);    

      if(perfOName == null) {
          cmonLog.errorLog(className, "getServletSessionData", "", "", "perf MBean is not found, cannot move further with any other MBean");
          return false;
      }
      // The string signatures must match the operation's declared types.
      // "[Ljavax.management.ObjectName;" is the JVM name of an ObjectName array, and the Boolean
      // is passed as true.
      Object params[] = {mbeanServletSession, new Boolean(true)};
      String[] sigs = { "[Ljavax.management.ObjectName;", "java.lang.Boolean" };
      StatsImpl[] arrWSStats = null;
     try {
        // The result is cast to StatsImpl[], the concrete PMI stats class; the cast happens inside
        // the try, so a different result type lands in the general catch.
        arrWSStats = (StatsImpl[]) ac.invoke(perfOName, "getStatsArray", params, sigs);
     } catch (InstanceNotFoundException e) {
         cmonLog.stackTraceLog(className, "getServletSessionData", "", "", "Exception in getting stats", e);
         return false;
     } catch (MBeanException e) {
         cmonLog.stackTraceLog(className, "getServletSessionData", "", "", "Exception in getting stats", e);
         return false;
     } catch (ReflectionException e) {
         cmonLog.stackTraceLog(className, "getServletSessionData", "", "", "Exception in getting stats", e);
         return false;
     } catch (ConnectorException e) {
         cmonLog.stackTraceLog(className, "getServletSessionData", "", "", "Exception in getting stats", e);
         return false;
     } catch(Exception e) {
         cmonLog.stackTraceLog(className, "getServletSessionData", "", "", "Exception in getting stats", e);
         return false;
     }
      
      // Only the first entry is tested for null before the whole array is handed on.
      if (arrWSStats[0] != null) {
          if (!setServletSessionData((WSStats[]) arrWSStats)) {
              Utils.logErrorMsg(className, outToClient, "ERR_E337", "Invalid substate <" + statsArgs + "> for Servlet, Substate not found", executor, cmonLog);
          }
      }
     
    return true;
  }

    /**
     * Fetches thread pool statistics from the Perf MBean and hands the sub-stats of each returned
     * stats entry to setThreadData, which appends to listThreadPool. A failure is sent as ERR_E337
     * and rethrown as a RuntimeException, which getAndPrintCurrentData turns into a false return.
     */
    private void getThreadPoolData(ObjectName threadPoolOName) throws MalformedObjectNameException {
        if(cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, "getThreadPoolData", "", "", "Method Called.");    
     
        if(perfOName == null) {
            cmonLog.errorLog(className, "getThreadPoolData", "", "", "perf MBean is not found, cannot move further with any other MBean");    
            return;
        }
       try {
          Object params[] = null;
          String[] sigs = null;
          // The descriptor path {"threadPoolModule"} names the PMI module to read. The JDBC and
          // session paths use connectionPoolModule and servletSessionsModule in the same way.
          String states[] = {"threadPoolModule"};
          if(cmonLog.debugLevel > CmonLog.TRACE)
              cmonLog.debugLog(className, "getThreadPoolData", "", "", "Getting StatDescriptor for Thread Pool");

          StatDescriptor[] sds = new StatDescriptor[] { new StatDescriptor(states) };
          // The result of getStatisticSet is not used, but an exception from this call still stops
          // the fetch.
          ac.invoke(perfOName, "getStatisticSet", null, null);
          if(cmonLog.debugLevel > CmonLog.TRACE)
              cmonLog.debugLog(className, "getThreadPoolData", "", "", "Initializing signature and param for getStatsArray to get WSStats");

          // The first signature entry is the JVM name of a StatDescriptor array, matching sds in
          // params. The Boolean is passed as true, and the code below reads each result's
          // sub-stats.
          sigs = new String[] { "[Lcom.ibm.websphere.pmi.stat.StatDescriptor;", "java.lang.Boolean" };
          params = new Object[] { sds, new Boolean(true) };
          if(cmonLog.debugLevel > CmonLog.TRACE)
              cmonLog.debugLog(className, "getThreadPoolData", "", "", "Getting statistics from  all thread pools");
          WSStats[] arrWSStats = (WSStats[])ac.invoke(perfOName, "getStatsArray", params, sigs);
            
          // Each returned stats entry has its sub-stats checked separately. When one entry has no
          // sub-stat that matches the filter, ERR_E337 is sent for it while the others are still
          // processed.
          for (int i = 0; i < arrWSStats.length; i++) 
          {             
            if(cmonLog.debugLevel > CmonLog.TRACE)
                cmonLog.debugLog(className, "getThreadPoolData", "", "", "Stats name  = " + arrWSStats[i].getName());
            
            if (!setThreadData(arrWSStats[i].getSubStats())) {
                Utils.logErrorMsg(className, outToClient, "ERR_E337", "Invalid substate <" + statsArgs + "> for Thread Pool, Substate not found", executor, cmonLog);
            }
         }
       } catch (Exception e) {
           Utils.logErrorMsg(className, outToClient, "ERR_E337", e.getMessage(), executor, cmonLog);
           throw new RuntimeException(e);
     }
    }
  /**
   * Makes a name usable as a vector name by turning every space into an underscore. For example,
   * "Default Pool" becomes "Default_Pool".
   */
  private String generateValidVectorName(String vecName) {
      if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "generateValidVectorName", "", "", "Method Called. vecName = " + vecName);
         
      return vecName.replaceAll(" ", "_");
  }
  /**
   * Appends one ThreadPoolData for each sub-stat that passes the filter, copying all of its
   * statistics into it. With statsArgs null every sub-stat passes; otherwise only those whose name
   * equals statsArgs exactly. It returns whether anything was added; an empty input or no match
   * gives false, as does any exception.
   */
  private boolean setThreadData(WSStats[] arrWSStats) {
      if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "setThreadData", "", "", "Method Called.");
    
      try {
      boolean isFound = false;
      for (int i = 0; i < arrWSStats.length; i++) {
          // With statsArgs "WebContainer", only the sub-stat of that exact name is taken. The data
          // object is named after statsArgs, and the vector name is later built from
          // setSubComponent.
          if(statsArgs != null && arrWSStats[i].getName().equals(statsArgs)) {
              isFound = true;
                  if(cmonLog.debugLevel > CmonLog.TRACE)
                      cmonLog.debugLog(className, "setThreadData", "", "", "Found statsArgs = '" + statsArgs + "', fetching data conditionaly");
              ThreadPoolData threadPoolData = new ThreadPoolData(statsArgs, cmonLog);
            WSStatistic statArray[] = arrWSStats[i].getStatistics();
            threadPoolData.setSubComponent(arrWSStats[i].getName());
                if(cmonLog.debugLevel > CmonLog.TRACE)
                    cmonLog.debugLog(className, "setThreadData", "", "", "nameOfStatistics  = " + arrWSStats[i].getName() + ", Number of statistics = " + statArray.length);
            for (int j = 0; j < statArray.length; j++) {
              String nameOfStatistics = statArray[j].getName();
                    if(cmonLog.debugLevel > CmonLog.TRACE)
                        cmonLog.debugLog(className, "setThreadData", "", "", "nameOfStatistics  = " + arrWSStats[i].getName() + ", SubStats name  = " + arrWSStats[i].getName() + ", Stats = " + stateName);
              threadPoolData.setStatistics(statArray[j]);
            }
            listThreadPool.add(threadPoolData);
          } else if(statsArgs == null) {
                  isFound = true;  //as populating all available data
                  ThreadPoolData threadPoolData = new ThreadPoolData(arrWSStats[i].getName(), cmonLog);
                  WSStatistic statArray[] = arrWSStats[i].getStatistics();
                  threadPoolData.setSubComponent(arrWSStats[i].getName());
                  if(cmonLog.debugLevel > CmonLog.TRACE)
                      cmonLog.debugLog(className, "setThreadData", "", "", "Name of state  = " + arrWSStats[i].getName() + ", SubStats name  = " + arrWSStats[i].getName() + ", number of statistics = " + statArray.length);
                  for (int j = 0; j < statArray.length; j++) {
                      String nameOfStatistics = statArray[j].getName();
                      if(cmonLog.debugLevel > CmonLog.TRACE)
                          cmonLog.debugLog(className, "setThreadData", "", "", "Name of state  = " + arrWSStats[i].getName() + ", SubStats name  = " + arrWSStats[i].getName() + ", Statistics name = " + nameOfStatistics);
                      threadPoolData.setStatistics(statArray[j]);
                  }
                  listThreadPool.add(threadPoolData);
          }
        }
      // false here makes getThreadPoolData send an ERR_E337 message naming the substate that was
      // asked for.
      return isFound;
      }catch(Exception e) {
          Utils.logErrorMsg(className, outToClient, "ERR_E337", e.getMessage(), executor, cmonLog);
          return false;
      }
  }

  /**
   * Works like setThreadData but on the top-level servlet stats. It also accepts every entry when
   * several names were given, because those were already filtered by MBean name. It returns
   * whether anything was added; an exception gives false.
   */
  private boolean setServletSessionData(WSStats[] arrWSStats) {
      if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "setServletSessionData", "", "", "Method Called.");
   
      try {
      boolean isFound = false;
      for (int i = 0; i < arrWSStats.length; i++){
          if(cmonLog.debugLevel > CmonLog.TRACE)
                  cmonLog.debugLog(className, "setServletSessionData", "", "", "SubStats name = " + arrWSStats[i].getName());    
          // A single -A name is compared exactly with the stats entry's own name. If that differs
          // from the servlet MBean name used in the query, nothing is added and false is returned.
          if(statsArgs != null && arrWSStats[i].getName().equals(statsArgs)) {
              isFound = true;
              if(cmonLog.debugLevel > CmonLog.TRACE)
                  cmonLog.debugLog(className, "setServletSessionData", "", "", "Found statsArgs = '" + statsArgs + "', fetching data conditionaly");    
              ServletSessionData servletData = new ServletSessionData(statsArgs, cmonLog);
            WSStatistic statArray[] = arrWSStats[i].getStatistics();
            servletData.setSubComponent(arrWSStats[i].getName());
            for (int j = 0; j < statArray.length; j++) {
                if(cmonLog.debugLevel > CmonLog.TRACE)
                    cmonLog.debugLog(className, "setServletSessionData", "", "", "nameOfStatistics  = " + arrWSStats[i].getName() + ", SubStats name  = " + arrWSStats[i].getName() + ", Stats = " + stateName);
                servletData.setStatistics(statArray[j]);
            }
            listServletSessionData.add(servletData);
          } else if(statsArgs == null || isMultipleStatsArgs) {
                isFound = true;
                ServletSessionData servletData = new ServletSessionData(arrWSStats[i].getName(), cmonLog);
                WSStatistic statArray[] = arrWSStats[i].getStatistics();
                servletData.setSubComponent(arrWSStats[i].getName());
                if(cmonLog.debugLevel > CmonLog.TRACE)
                    cmonLog.debugLog(className, "setServletSessionData", "", "", "Name of state  = " + arrWSStats[i].getName() + ", SubStats name  = " + arrWSStats[i].getName() + ", number of statistics = " + statArray.length);
                for (int j = 0; j < statArray.length; j++) {
                    String nameOfStatistics = statArray[j].getName();
                    if(cmonLog.debugLevel > CmonLog.TRACE)
                        cmonLog.debugLog(className, "setServletSessionData", "", "", "Name of state  = " + arrWSStats[i].getName() + ", SubStats name  = " + arrWSStats[i].getName() + ", Statistics name = " + nameOfStatistics);
                    servletData.setStatistics(statArray[j]);
                }
                listServletSessionData.add(servletData);
            }
        }
      // With no accepted entries this is false, and getServletSessionData sends ERR_E337 while
      // still returning true.
      return isFound;
      }catch(Exception e) {
          Utils.logErrorMsg(className, outToClient, "ERR_E337", e.getMessage(), executor, cmonLog);
          return false;
      }
  }

  /**
   * Same pattern as setThreadData, but fills listJDBCPool from connection pool sub-stats. Only an
   * exact single-name match or an absent filter adds entries, and exceptions are sent under
   * ERR_E302.
   */
  private boolean setJDBCData(WSStats[] arrWSStats) {
      if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "setJDBCData", "", "", "Method Called.");
      try {
      boolean isFound = false;
      for (int i = 0; i < arrWSStats.length; i++) {
          // There is no comma splitting here, so -A "a,b" matches no pool and ERR_E337 is sent for
          // each stats entry.
          if(statsArgs != null && arrWSStats[i].getName().equals(statsArgs)) {
              isFound = true;
              if(cmonLog.debugLevel > CmonLog.TRACE)
                  cmonLog.debugLog(className, "setJDBCData", "", "", "Found statsArgs = '" + statsArgs + "', fetching data conditionaly");
              JDBCPoolData jdbcData = new JDBCPoolData(statsArgs, cmonLog);
            WSStatistic statArray[] = arrWSStats[i].getStatistics();
            jdbcData.setSubComponent(arrWSStats[i].getName());
            for (int j = 0; j < statArray.length; j++) {
                if(cmonLog.debugLevel > CmonLog.TRACE)
                    cmonLog.debugLog(className, "setJDBCData", "", "", "nameOfStatistics  = " + arrWSStats[i].getName() + ", SubStats name  = " + arrWSStats[i].getName() + ", Stats = " + stateName);
                jdbcData.setStatistics(statArray[j]);
            }
            listJDBCPool.add(jdbcData);
          } else if(statsArgs == null) {
                isFound = true;
                JDBCPoolData jdbcData = new JDBCPoolData(arrWSStats[i].getName(), cmonLog);
                WSStatistic statArray[] = arrWSStats[i].getStatistics();
                jdbcData.setSubComponent(arrWSStats[i].getName());
                for (int j = 0; j < statArray.length; j++) {
                    if(cmonLog.debugLevel > CmonLog.TRACE)
                        cmonLog.debugLog(className, "setJDBCData", "", "", "nameOfStatistics  = " + arrWSStats[i].getName() + ", SubStats name  = " + arrWSStats[i].getName() + ", Stats = " + stateName);
                    jdbcData.setStatistics(statArray[j]);
                }
                listJDBCPool.add(jdbcData);
            }
        }
      return isFound;     
      }catch(Exception e) {
          Utils.logErrorMsg(className, outToClient, "ERR_E302", e.getMessage(), executor, cmonLog);
          return false;
      }
  }

  /**
   * Fills listSessionManagerData from session sub-stats. A -A value may list several names
   * separated by commas, and each name is looked for among all sub-stats. Unlike the other set
   * methods, the result reflects only the last listed name.
   */
  private boolean setSessionManagerData(WSStats[] arrWSStats) {
      if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "setSessionManagerData", "", "", "Method Called.");
      try {
      boolean isFound = false;
      // The else-if below tests the opposite condition, so exactly one of the two blocks runs.
      if(statsArgs != null){
            int n, i, j;
            // "s1,s2" becomes {"s1","s2"}. A name without commas gives a one-element array, so
            // this also handles the single-name case.
            String arrstatArgs[] = statsArgs.split(","); // for multp inst
            for (i = 0; i < arrstatArgs.length; i++) {
                // Reset for every requested name. With "s1,s2", where s1 exists and s2 does not,
                // s1's data is added, s2 is logged as not found, and the method returns false, so
                // the caller still sends ERR_E337.
                isFound = false;
                for (j = 0; j < arrWSStats.length; j++) {
                    if (arrstatArgs[i].equals(arrWSStats[j].getName())) {// Compare given&true name
                        if(cmonLog.debugLevel > CmonLog.TRACE)
                            cmonLog.debugLog(className, "setSessionManagerData", "", "", "Found statsArgs = '" + arrstatArgs[i] + "', fetching data conditionaly");
                        // The data object takes the whole statsArgs string, commas included, as
                        // its name, while setSubComponent stores the sub-stat's real name, which
                        // the vector name is built from.
                        SessionManagerData sessionData = new SessionManagerData(statsArgs, cmonLog);
                        WSStatistic statArray[] = arrWSStats[j].getStatistics();
                        sessionData.setSubComponent(arrWSStats[j].getName());
                        for (n= 0; n < statArray.length; n++) {
                            if(cmonLog.debugLevel > CmonLog.TRACE)
                                cmonLog.debugLog(className, "setSessionManagerData", "", "", "nameOfStatistics  = " + arrWSStats[j].getName() + ", SubStats name  = " + arrWSStats[j].getName() + ", Stats = " + stateName);
                            sessionData.setStatistics(statArray[n]);
                          }
                        listSessionManagerData.add(sessionData);
                        isFound = true;
                    }
                }
    
                    // The result is logged per requested name: a miss goes to the error log, a hit
                    // to the trace log.
                    if (isFound) {
                        if(cmonLog.debugLevel > CmonLog.TRACE)
                            cmonLog.debugLog(className, "setSessionManagerData", "", "", "Given statsArgs = '" + arrstatArgs[i] + "',Found");
                    } else {
                        cmonLog.errorLog(className, "setSessionManagerData", "", "", "Given statsArgs = '" + arrstatArgs[i] + "',Not Found");
                        isFound = false;
                    }
                }
          }else if(statsArgs == null){
          for (int i = 0; i < arrWSStats.length; i++) {
                SessionManagerData sessionData = new SessionManagerData(arrWSStats[i].getName(), cmonLog);
                WSStatistic statArray[] = arrWSStats[i].getStatistics();
                sessionData.setSubComponent(arrWSStats[i].getName());
                for (int j = 0; j < statArray.length; j++) {
                      if(cmonLog.debugLevel > CmonLog.TRACE)
                            cmonLog.debugLog(className, "setSessionManagerData", "", "", "nameOfStatistics  = " + arrWSStats[i].getName() + ", SubStats name  = " + arrWSStats[i].getName() + ", Stats = " + stateName);
                        sessionData.setStatistics(statArray[j]);
                }
                listSessionManagerData.add(sessionData);
                isFound = true;
            }
          }
      // false leads getSessionManagerData to send ERR_E337 for this stats entry.
      return isFound;     
      }catch(Exception e) {
          Utils.logErrorMsg(className, outToClient, "ERR_E302", e.getMessage(), executor, cmonLog);
          return false;
      }
  }
  
    /**
     * Sends one line per entry in listThreadPool. A new vector name gets "id:name|" followed by
     * nine statistic groups joined by separator; a name already sent gets "id|" and the same
     * groups. Any vector-delete text from cmonUtils follows, and the whole output is wrapped in
     * SAMPLE_BEGIN/SAMPLE_END when more than one sample is configured.
     */
    private void printThreadPoolData()
    {
        if(cmonLog.debugLevel > CmonLog.TRACE)
           cmonLog.debugLog(className, "printThreadPoolData", "", "", "Method Called.");   
       String vectorName;
        try
        {
            if(cmonLog.debugLevel > CmonLog.TRACE)
                cmonLog.debugLog(className, "printThreadPoolData", "", "", "Printing data. size of list = " + listThreadPool.size());    
            
            // Cleared so that the delete-vector step compares only this pass's names with every
            // name ever sent.
            currVecMap.clear();
            
            // The begin marker goes out only when getNumSamples exceeds 1. The finally block
            // applies the same test to the end marker, so the two stay paired even if sending data
            // throws.
            if (newMonParam != null && newMonParam.getNumSamples() > 1) {
               sendData("SAMPLE_BEGIN\n");
            }
            
            // The list holds only this pass's entries, because runOnce calls clearList after every
            // successful pass.
            for(ThreadPoolData threadData : listThreadPool)
            {
               if(cmonLog.debugLevel > CmonLog.TRACE)
                   cmonLog.debugLog(className, "printThreadPoolData", "", "", "Results are:\n" +
                   "Cumulative threads created: count = " + threadData.createCount_CS.getCount() + "\n" +
                   "Cumulative threads destroyed: count = " + threadData.destroyCount_CS.getCount() + "\n" +
                   "Number of concurrently active threads: avg = " + threadData.activeCount_RS.getCurrent() + separator + "min = " + threadData.activeCount_RS.getLowWaterMark() + " max = " + threadData.activeCount_RS.getHighWaterMark() + " succ = " + DEFAULT_TIMES_VALUE + "\n" +
                   "Average number of threads in pool: avg = " + threadData.poolSize_BRS.getCurrent() + separator + "min = " + threadData.poolSize_BRS.getLowWaterMark() + " max = " + threadData.poolSize_BRS.getHighWaterMark() + " succ = " + DEFAULT_TIMES_VALUE + "\n" +
                   "Average percent of the time of all used connections: avg = " + threadData.percentMaxed_RS.getCurrent() + separator + "min = " + threadData.percentMaxed_RS.getLowWaterMark() + " max = " + threadData.percentMaxed_RS.getHighWaterMark() + " succ = " + DEFAULT_TIMES_VALUE + "\n" +
                   "Cumulative threads declared hung: count = " + threadData.declareThreadHungCount_CS.getCount() + "\n" +
                   "Cumulative thread hangs cleared: count = " + threadData.clearedThreadHangCount_CS.getCount() + "\n" +
                   "Number of concurrently hung threads: avg = " + threadData.concurrentHungThreadCount_RS.getCurrent() + separator + "min = " +                                               threadData.concurrentHungThreadCount_RS.getLowWaterMark() + " max = " + threadData.concurrentHungThreadCount_RS.getHighWaterMark() + " succ = " + DEFAULT_TIMES_VALUE + "\n" +
                   "Average time the threads are in active state: mean = " + threadData.activeTime_TS.getMean() + " min = " + threadData.activeTime_TS.getMin() + " max = " + threadData.activeTime_TS.getMax() + " current Data = " + threadData.activeTime_TS.getCount() + " sumOfSqr = " + threadData.activeTime_TS.getSumOfSquares());

                // Spaces in the sub-component name become underscores, but the prefix is used as
                // given. With prefix "srv1", sub-component "Web Container" and separator ">", the
                // name is "srv1>Web_Container"; without a prefix, or with "NOPREFIX", it is
                // "Web_Container".
                vectorName ="";
                //Replacing spaces with underscore
                if (vectorPrefix == null || vectorPrefix.isEmpty() || vectorPrefix.equalsIgnoreCase("NOPREFIX"))
                vectorName = threadData.getSubComponent().replaceAll(" ", "_");
             else
                    vectorName = vectorPrefix + strVectorSeparator + threadData.getSubComponent().replaceAll(" ", "_");
                    
               // Records the name for this pass only. A duplicate name from two sub-stats is
               // recorded once.
               if(currVecMap.get(vectorName) == null)
                         currVecMap.put(vectorName, "");

                   // The first time a name is seen it gets the next id and the line carries the
                   // name. For example, the first pool ever gets "0:Web_Container|..." and, on
                   // later passes, "0|...".
                   if(vecSeqIDMap.get(vectorName) == null)
                   {
                       // The post-increment stores the current counter and then advances it, so
                       // ids run 0, 1, 2 in order of first appearance across all passes.
                       vecSeqIDMap.put(vectorName, (vecSeqIDs++));
                    
                      // The field order here, CreateCount through ActiveTime, is the layout of
                      // every line for this vector. The else branch sends the same fields in the
                      // same order; only the name part is left out.
                      sendData(vecSeqIDMap.get(vectorName) + ":" + vectorName + "|" + printCountStattistics(threadData.createCount_CS, "CreateCount") + separator + 
                         printCountStattistics(threadData.destroyCount_CS, "DestroyCount") + separator + printRangeStatistics(threadData.activeCount_RS, "ActiveCount") + separator + 
                         printBoundedRangeStatistics(threadData.poolSize_BRS, "PoolSize") + separator + printRangeStatistics(threadData.percentMaxed_RS, "PercentMaxed") + separator + 
                         printCountStattistics(threadData.declareThreadHungCount_CS, "DeclareThreadHungCount") + separator + 
                         printCountStattistics(threadData.clearedThreadHangCount_CS, "ClearedThreadHangCount") + separator + 
                         printRangeStatistics(threadData.concurrentHungThreadCount_RS, "ConcurrentHungThreadCount") + separator + 
                         printTimeStattistics(threadData.activeTime_TS, "ActiveTime") + "\n");
                   }
                   else    
                   {
                      sendData(vecSeqIDMap.get(vectorName) + "|" + printCountStattistics(threadData.createCount_CS, "CreateCount") + separator + 
                         printCountStattistics(threadData.destroyCount_CS, "DestroyCount") + separator + printRangeStatistics(threadData.activeCount_RS, "ActiveCount") + separator + 
                         printBoundedRangeStatistics(threadData.poolSize_BRS, "PoolSize") + separator + printRangeStatistics(threadData.percentMaxed_RS, "PercentMaxed") + separator + 
                         printCountStattistics(threadData.declareThreadHungCount_CS, "DeclareThreadHungCount") + separator + 
                         printCountStattistics(threadData.clearedThreadHangCount_CS, "ClearedThreadHangCount") + separator + 
                         printRangeStatistics(threadData.concurrentHungThreadCount_RS, "ConcurrentHungThreadCount") + separator + 
                         printTimeStattistics(threadData.activeTime_TS, "ActiveTime") + "\n");
                   }
                }
            
            // Gets any vector-delete text from cmonUtils by comparing the all-time name map with
            // this pass's names. An empty string means nothing to send.
            String deleteVectorMsg =  cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap, currVecMap);
            if(!deleteVectorMsg.equals(""))
            {
                 if(cmonLog.debugLevel > CmonLog.TRACE)
                  cmonLog.debugLog(className, "printThreadPoolData", "", "", "Sending delete vector messsage for " + deleteVectorMsg);

                sendData(deleteVectorMsg);
            }
            
        } catch (Exception e) {
            Utils.logErrorMsg(className, outToClient,"ERR_E335", e.getMessage(), executor, cmonLog);
        } finally {
            try
            { 
                // The end marker is sent from finally, under the same condition as the begin
                // marker, so the sample is closed even when the body failed.
                if (newMonParam != null && newMonParam.getNumSamples() > 1) {
                   sendData("SAMPLE_END\n");
                }
            } catch(Exception e) {
                 cmonLog.stackTraceLog(className, "printThreadPoolData", "", "", "Exception in sending in...", e);
            }            
        }
    }

    /**
     * Same flow as getThreadPoolData for connection pools: each returned stats entry's sub-stats
     * go to setJDBCData, and a failure is sent under ERR_E302 and rethrown so that the current
     * pass returns false.
     */
    private void getJDBCPoolData(ObjectName objectName) {
        if(perfOName == null) {
            cmonLog.errorLog(className, "getJDBCPoolData", "", "", "perf MBean is not found, cannot move further with any other MBean");
            return;
        }
        if(cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, "getJDBCPoolData", "", "", "Method Called. States args = " + statsArgs);    

        try {
            Object params[] = null;
            String[] sigs = null;
            // The PMI module read by this path. A different module name would change which pools
            // the sub-stats describe.
            String states[] = { "connectionPoolModule" };
            StatDescriptor[] Pools_sds = new StatDescriptor[] { new StatDescriptor(states) };
            ac.invoke(perfOName, "getStatisticSet", null, null);

            if(cmonLog.debugLevel > CmonLog.TRACE)
                cmonLog.debugLog(className, "getJDBCPoolData", "", "", "Initializing signature and param for getStatsArray to get WSStats");

            sigs = new String[] { "[Lcom.ibm.websphere.pmi.stat.StatDescriptor;", "java.lang.Boolean" };
            params = new Object[] { Pools_sds, new Boolean(true) };
            if(cmonLog.debugLevel > CmonLog.TRACE)
                cmonLog.debugLog(className, "getJDBCPoolData", "", "", "Getting statistics from  all  thread pools");

            // Holds connection pool stats even though the variable name says thread pools. There
            // is one top-level entry per returned stats object, and its sub-stats are the
            // individual data sources.
            WSStats[] threadPoolstatsArray = (WSStats[]) ac.invoke(perfOName, "getStatsArray", params, sigs);

            for (int i = 0; i < threadPoolstatsArray.length; i++) {
               if(cmonLog.debugLevel > CmonLog.TRACE)
                   cmonLog.debugLog(className, "getJDBCPoolData", "", "", "Stats name  = " + threadPoolstatsArray[i].getName());

                // Evaluated per stats entry, so with several providers each one without a matching
                // sub-stat produces its own ERR_E337.
                if (!setJDBCData(threadPoolstatsArray[i].getSubStats())) {
                    Utils.logErrorMsg(className, outToClient, "ERR_E337", "Invalid substate <" + statsArgs + "> for JDBC Pool, Substate not found", executor, cmonLog);
                }
            }
        } catch (Exception e) {
            Utils.logErrorMsg(className, outToClient,"ERR_E302", e.getMessage(), executor, cmonLog);
            throw new RuntimeException(e);
        }
    }

    /**
     * Same flow again, for the servletSessionsModule statistics: sub-stats go to
     * setSessionManagerData, and a failure is sent under ERR_E337 and rethrown. Its log lines use
     * "SessionManager" as the method label.
     */
    private void getSessionManagerData(ObjectName objectName) {
        if (perfOName == null) {
            cmonLog.errorLog(className, "SessionManager", "", "", "perf MBean is not found, cannot move further with any other MBean");
            return;
        }
        if (cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, "SessionManager", "", "", "Method Called. States args = " + statsArgs);
        
        try {
            Object params[] = null;
            String[] sigs = null;
            // Unlike the other two fetch paths, the filtering of this module's sub-stats allows
            // several comma-separated names, as handled in setSessionManagerData.
            String states[] = { "servletSessionsModule" };
            StatDescriptor[] Pools_sds = new StatDescriptor[] { new StatDescriptor(states) };
            ac.invoke(perfOName, "getStatisticSet", null, null);
            if (cmonLog.debugLevel > CmonLog.TRACE)
                cmonLog.debugLog(className, "SessionManager", "", "", "Initializing signature and param for getStatsArray to get WSStats");

            sigs = new String[] { "[Lcom.ibm.websphere.pmi.stat.StatDescriptor;", "java.lang.Boolean" };
            params = new Object[] { Pools_sds, new Boolean(true) };
            if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "SessionManager", "", "", "Getting statistics from  all  thread pools");

            WSStats[] threadPoolstatsArray = (WSStats[]) ac.invoke(perfOName, "getStatsArray", params, sigs);

            for (int i = 0; i < threadPoolstatsArray.length; i++) {
                if (cmonLog.debugLevel > CmonLog.TRACE)
                    cmonLog.debugLog(className, "getSessionManagerData", "", "", "Stats name  = " + threadPoolstatsArray[i].getName());

                if (!setSessionManagerData(threadPoolstatsArray[i].getSubStats())) {
                    Utils.logErrorMsg(className, outToClient, "ERR_E337", "Invalid substate <" + statsArgs + "> for SessionManager , Substate not found", executor, cmonLog);
                }
            }
        } catch (Exception e) {
            Utils.logErrorMsg(className, outToClient, "ERR_E337", e.getMessage(), executor, cmonLog);
            throw new RuntimeException(e);
        }

    }

    /**
     * Sends listJDBCPool in the same id/name line protocol as printThreadPoolData, with sixteen
     * statistic groups per line. Exceptions are only written to the stack-trace log, not sent as
     * an error message.
     */
    private void printJDBCPoolData()
    {
       String vectorName;

       if(cmonLog.debugLevel > CmonLog.TRACE)
           cmonLog.debugLog(className, "printJDBCPoolData", "", "", "Method Called.");
       try
       {
            // Cleared at the start of the pass, as in the other print methods, so the
            // delete-vector comparison sees only this pass's pool names.
            currVecMap.clear();
            
            if(newMonParam!=null && newMonParam.getNumSamples()>1) {
                sendData("SAMPLE_BEGIN\n");
            }

            for (JDBCPoolData dataJdbcPool : listJDBCPool) {
                if (cmonLog.debugLevel > CmonLog.TRACE) {
                    cmonLog.debugLog(className, "printJDBCPoolData", "", "", "Results are:\n"
                            + "Cumulative connections created: count = " + dataJdbcPool.createCount_CS.getCount() + "\n" + 
                            "Size of the connection pool: avg = " + dataJdbcPool.poolSize_BRS.getCurrent() + separator + "min = " + dataJdbcPool.poolSize_BRS.getLowWaterMark() + " max = " + dataJdbcPool.poolSize_BRS.getHighWaterMark() + " succ = " + DEFAULT_TIMES_VALUE + "\n" +
                            "Free connections in the pool: avg = " + dataJdbcPool.freePoolSize_BRS.getCurrent() + separator + "min = " + dataJdbcPool.freePoolSize_BRS.getLowWaterMark() + " max = " + dataJdbcPool.freePoolSize_BRS.getHighWaterMark() + " succ = " + DEFAULT_TIMES_VALUE + "\n" +
                            "Cumulative connections allocated: count = " + dataJdbcPool.allocateCount_CS.getCount() + "\n" +
                            "Cumulative connections returned: count = " + dataJdbcPool.returnCount_CS.getCount() + "\n" + 
                            "Waiting thread for a connection: avg = " + dataJdbcPool.waitingThreadCount_RS.getCurrent() + separator + "min = " + dataJdbcPool.waitingThreadCount_RS.getLowWaterMark() + " max = " + dataJdbcPool.waitingThreadCount_RS.getHighWaterMark() + " succ = " + DEFAULT_TIMES_VALUE + "\n" + 
                            "Cumulative faults: count = " + dataJdbcPool.faultCount_CS.getCount() + "\n" + 
                            "Cumulative connections closed: count = " + dataJdbcPool.closeCount_CS.getCount() + "\n" + 
                            "Average waiting time to grant a connection: mean = " + dataJdbcPool.useTime_TS.getMean() + " min = " + dataJdbcPool.useTime_TS.getMin() + " max = " + dataJdbcPool.useTime_TS.getMax() + " current Data = " + dataJdbcPool.useTime_TS.getCount() + " sumOfSqr = " + dataJdbcPool.useTime_TS.getSumOfSquares() + "\n" + 
                            "Average time a connection is used: mean = " + dataJdbcPool.waitTime_TS.getMean() + " min = " + dataJdbcPool.waitTime_TS.getMin() + " max = " + dataJdbcPool.waitTime_TS.getMax() + " current Data = " + dataJdbcPool.waitTime_TS.getCount() + " sumOfSqr = " + dataJdbcPool.waitTime_TS.getSumOfSquares() + "\n" + 
                            "Average used percent of the pool: avg = " + dataJdbcPool.percentUsed_RS.getCurrent() + separator + "min = " + dataJdbcPool.percentUsed_RS.getLowWaterMark() + " max = " + dataJdbcPool.percentUsed_RS.getHighWaterMark() + " succ = " + DEFAULT_TIMES_VALUE + "\n" + 
                            "Average percent of the time of all used connections: avg = " + dataJdbcPool.percentMaxed_RS.getCurrent() + separator + "min = " + dataJdbcPool.percentMaxed_RS.getLowWaterMark() + " max = " + dataJdbcPool.percentMaxed_RS.getHighWaterMark() + " succ = " + DEFAULT_TIMES_VALUE + "\n" + 
                            "Cumulative statements discarded by the LRU algorithm: count = " + dataJdbcPool.prepStmtCacheDiscardCount_CS.getCount() + "\n" + 
                            "Number of ManagedConnection in use: count = " + dataJdbcPool.managedConnectionCount_CS.getCount() + "\n" + 
                            "Number of Connection objects in use: count = " + dataJdbcPool.connectionHandleCount_CS.getCount() + "\n" + 
                            "Amount of time spent running in the JDBC driver: mean = " + dataJdbcPool.JDBCTime_TS.getMean() + " min = " + dataJdbcPool.JDBCTime_TS.getMin() + " max = " + dataJdbcPool.JDBCTime_TS.getMax() + " current Data = " + dataJdbcPool.JDBCTime_TS.getCount() + " sumOfSqr = " + dataJdbcPool.JDBCTime_TS.getSumOfSquares());
                }

                vectorName = "";
                // Here the prefix and separator pass through generateValidVectorName too, so
                // spaces in the prefix also become underscores.
                if (vectorPrefix == null || "".equalsIgnoreCase(vectorPrefix) || vectorPrefix.equalsIgnoreCase("NOPREFIX"))
                    vectorName = generateValidVectorName(dataJdbcPool.getSubComponent());
                else
                    vectorName = generateValidVectorName(vectorPrefix + strVectorSeparator + dataJdbcPool.getSubComponent());

                if (currVecMap.get(vectorName) == null)
                    currVecMap.put(vectorName, "");

                // A pool seen for the first time gets a new id from the shared counter and is
                // announced with its name. Later passes send only the id.
                if (vecSeqIDMap.get(vectorName) == null) {
                    vecSeqIDMap.put(vectorName, (vecSeqIDs++));
                    // Sixteen groups follow the id and name. Count groups are one field, range and
                    // bounded-range groups four, and time groups five, so the total number of
                    // fields is fixed for every line of this kind.
                    sendData(vecSeqIDMap.get(vectorName) + ":" + vectorName + "|" + printCountStattistics(dataJdbcPool.createCount_CS, "CreateCount") + separator +
                            printBoundedRangeStatistics(dataJdbcPool.poolSize_BRS, "PoolSize") + separator +
                            printBoundedRangeStatistics(dataJdbcPool.freePoolSize_BRS, "FreePoolSize") + separator +
                            printCountStattistics(dataJdbcPool.allocateCount_CS, "AllocateCount") + separator +
                            printCountStattistics(dataJdbcPool.returnCount_CS, "ReturnCount") + separator +
                            printRangeStatistics(dataJdbcPool.waitingThreadCount_RS, "WaitingThreadCount") + separator +
                            printCountStattistics(dataJdbcPool.faultCount_CS, "FaultCount") + separator +
                            printCountStattistics(dataJdbcPool.closeCount_CS, "CloseCount") + separator +
                            printTimeStattistics(dataJdbcPool.waitTime_TS, "WaitTime") + separator +
                            printTimeStattistics(dataJdbcPool.useTime_TS, "UseTime") + separator +
                            printRangeStatistics(dataJdbcPool.percentUsed_RS, "PercentUsed") + separator +
                            printRangeStatistics(dataJdbcPool.percentMaxed_RS, "PercentMaxed") + separator +
                            printCountStattistics(dataJdbcPool.prepStmtCacheDiscardCount_CS, "PrepStmtCacheDiscardCount") + separator +
                            printCountStattistics(dataJdbcPool.managedConnectionCount_CS, "ManagedConnectionCount") + separator +
                            printCountStattistics(dataJdbcPool.connectionHandleCount_CS, "ConnectionHandleCount") + separator +
                            printTimeStattistics(dataJdbcPool.JDBCTime_TS, "JDBCTime") + "\n");
                } 
                else {
                    sendData(vecSeqIDMap.get(vectorName) + "|" + printCountStattistics(dataJdbcPool.createCount_CS, "CreateCount") + separator +
                            printBoundedRangeStatistics(dataJdbcPool.poolSize_BRS, "PoolSize") + separator +
                            printBoundedRangeStatistics(dataJdbcPool.freePoolSize_BRS, "FreePoolSize") + separator +
                            printCountStattistics(dataJdbcPool.allocateCount_CS, "AllocateCount") + separator +
                            printCountStattistics(dataJdbcPool.returnCount_CS, "ReturnCount") + separator +
                            printRangeStatistics(dataJdbcPool.waitingThreadCount_RS, "WaitingThreadCount") + separator +
                            printCountStattistics(dataJdbcPool.faultCount_CS, "FaultCount") + separator +
                            printCountStattistics(dataJdbcPool.closeCount_CS, "CloseCount") + separator +
                            printTimeStattistics(dataJdbcPool.waitTime_TS, "WaitTime") + separator +
                            printTimeStattistics(dataJdbcPool.useTime_TS, "UseTime") + separator +
                            printRangeStatistics(dataJdbcPool.percentUsed_RS, "PercentUsed") + separator +
                            printRangeStatistics(dataJdbcPool.percentMaxed_RS, "PercentMaxed") + separator +
                            printCountStattistics(dataJdbcPool.prepStmtCacheDiscardCount_CS, "PrepStmtCacheDiscardCount") + separator +
                            printCountStattistics(dataJdbcPool.managedConnectionCount_CS, "ManagedConnectionCount") + separator +
                            printCountStattistics(dataJdbcPool.connectionHandleCount_CS, "ConnectionHandleCount") + separator +
                            printTimeStattistics(dataJdbcPool.JDBCTime_TS, "JDBCTime") + "\n");
                }
            }

            // This runs once after all pools are sent, so the comparison covers the whole pass.
            String deleteVectorMsg = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap, currVecMap);
            if(!deleteVectorMsg.equals("")) {
                if(cmonLog.debugLevel > CmonLog.TRACE)
                    cmonLog.debugLog(className, "printJDBCPoolData", "", "", "Sending delete vector messsage for " + deleteVectorMsg);

                sendData(deleteVectorMsg);
            }
       } catch (Exception e) {
           cmonLog.stackTraceLog(className, "printJDBCPoolData", "", "", "Exception in sending in printResult Method", e);
       } finally {
          try
          { 
              // Sent even if building or sending a data line threw, as long as more than one
              // sample is configured.
              if (newMonParam != null && newMonParam.getNumSamples() > 1) {
                 sendData("SAMPLE_END\n");
              }
          } catch(Exception e) {
               cmonLog.stackTraceLog(className, "printJDBCPoolData", "", "", "Exception in sending in printResult", e);
          }
       }
    }

    /**
     * Sends listSessionManagerData with fifteen statistic groups per line, using the same id/name
     * protocol and sample markers. The last three groups are average statistics printed by
     * printAvgStattistics.
     */
    private void printSessionManagerData() {
        String vectorName;

        if (cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, "printSessionManagerData", "", "", "Method Called.");
        try {
            currVecMap.clear();
            if (newMonParam != null && newMonParam.getNumSamples() > 1) {
                sendData("SAMPLE_BEGIN\n");
            }
            for (SessionManagerData dataSessionManager : listSessionManagerData) {
                if (cmonLog.debugLevel > CmonLog.TRACE) {
                    cmonLog.debugLog(className, "printSessionManagerData", "", "", "Results are:\n"
                            + "Cumulative Sessions created: count = " + dataSessionManager.createCount_CS.getCount() + "\n" + 
                            "Cumulative sessions that are invalidated: count = " + dataSessionManager.invalidateCount_CS.getCount() + "\n" + 
                            "Number of times session cannot be handled: count = " + dataSessionManager.noRoomForNewSessionCount_CS.getCount() + "\n" + 
                            "Number of session objects forced out of the cache: count = " + dataSessionManager.cacheDiscardCount_CS.getCount() + "\n" + 
                            "Number of sessions that are invalidated with timeout: count = " + dataSessionManager.timeOutInvalidationCount_CS.getCount() + "\n" + 
                            "Number of  session that no longer exists: count = " + dataSessionManager.activateNonExistSessionCount_CS.getCount() + "\n" + 
                            "Number of session affinities that are broken: count = " + dataSessionManager.affinityBreadCount_CS.getCount()+ "\n" + 
                            "Cumulative sessions that are currently accessed by requests : avg = " + dataSessionManager.activeCount_RS.getCurrent() + separator + "min = " + dataSessionManager.activeCount_RS.getLowWaterMark() + " max = "
                            + dataSessionManager.activeCount_RS.getHighWaterMark() + " succ = " + DEFAULT_TIMES_VALUE + "\n" + 
                            "Cumulative sessions that are currently live: avg = " + dataSessionManager.liveCount_RS.getCurrent() + separator
                            + "min = " + dataSessionManager.liveCount_RS.getLowWaterMark() + " max = " + dataSessionManager.liveCount_RS.getHighWaterMark() + " succ = " + DEFAULT_TIMES_VALUE + "\n" + 
                            "Average session lifetime: mean = " + dataSessionManager.lifeTime_TS.getMean() + " min = " + dataSessionManager.lifeTime_TS.getMin() + " max = " + dataSessionManager.lifeTime_TS.getMax() + " current Data = " + dataSessionManager.lifeTime_TS.getCount() + " sumOfSqr = " + dataSessionManager.lifeTime_TS.getSumOfSquares()+ "\n" + 
                            "Time taken to read session data: mean = " + dataSessionManager.externalReadTime_TS.getMean() + " min = " + dataSessionManager.externalReadTime_TS.getMin() + " max = " + dataSessionManager.externalReadTime_TS.getMax() + " current Data = " + dataSessionManager.externalReadTime_TS.getCount() + " sumOfSqr = " + dataSessionManager.externalReadTime_TS.getSumOfSquares()+ "\n" + 
                            "Time difference between previous and current access time stamps: mean = " + dataSessionManager.timeSinceLastActivated_TS.getMean() + " min = " + dataSessionManager.timeSinceLastActivated_TS.getMin() + " max = " + dataSessionManager.timeSinceLastActivated_TS.getMax() + " current Data = " + dataSessionManager.timeSinceLastActivated_TS.getCount() + " sumOfSqr = " + dataSessionManager.timeSinceLastActivated_TS.getSumOfSquares()+ "\n" + 
                            "Time (in milliseconds) taken in writing the session data: mean = " + dataSessionManager.externalWriteTime_AS.getMean() + " min = " + dataSessionManager.externalWriteTime_AS.getMin() + " max = " + dataSessionManager.externalWriteTime_AS.getMax() + " current Data = " + dataSessionManager.externalWriteTime_AS.getCount() + " sumOfSqr = " + dataSessionManager.externalWriteTime_AS.getSumOfSquares()+ "\n" + 
                            "Size of the session data written: mean = " + dataSessionManager.externalWriteSize_AS.getMean() + " min = " + dataSessionManager.externalWriteSize_AS.getMin() + " max = " + dataSessionManager.externalWriteSize_AS.getMax() + " current Data = " + dataSessionManager.externalWriteSize_AS.getCount() + " sumOfSqr = " + dataSessionManager.externalWriteSize_AS.getSumOfSquares()+ "\n" + 
                            "Average size of the session objects at session level: mean = " + dataSessionManager.sessionObjectSize_AS.getMean() + " min = " + dataSessionManager.sessionObjectSize_AS.getMin() + " max = " + dataSessionManager.sessionObjectSize_AS.getMax() + " current Data = " + dataSessionManager.sessionObjectSize_AS.getCount() + " sumOfSqr = " + dataSessionManager.sessionObjectSize_AS.getSumOfSquares()+ "\n");
                }
                vectorName = "";

                // With no prefix the sub-component name is used unchanged, spaces included. Only
                // the prefixed form goes through generateValidVectorName.
                if (vectorPrefix == null || "".equalsIgnoreCase(vectorPrefix) || vectorPrefix.equalsIgnoreCase("NOPREFIX"))
                    vectorName = dataSessionManager.getSubComponent();
                else
                    vectorName = generateValidVectorName(vectorPrefix + strVectorSeparator + dataSessionManager.getSubComponent());

                if (currVecMap.get(vectorName) == null)
                    currVecMap.put(vectorName, "");

                // The id is shared with the other print methods through vecSeqIDs, but only one
                // stateName is active per run.
                if (vecSeqIDMap.get(vectorName) == null) {
                    vecSeqIDMap.put(vectorName, (vecSeqIDs++));
                    sendData(vecSeqIDMap.get(vectorName) + ":" + vectorName + "|" 
                            + printCountStattistics(dataSessionManager.createCount_CS, "CreateCount") + separator +
                            printCountStattistics(dataSessionManager.invalidateCount_CS, "InvalidateCount") + separator +
                            printCountStattistics(dataSessionManager.noRoomForNewSessionCount_CS, "NoRoomForNewSessionCount") + separator +
                            printCountStattistics(dataSessionManager.cacheDiscardCount_CS, "CacheDiscardCount") + separator +
                            printCountStattistics(dataSessionManager.timeOutInvalidationCount_CS, "TimeOutInvalidationCount") + separator +
                            printCountStattistics(dataSessionManager.activateNonExistSessionCount_CS, "ActivateNonExistSessionCount") + separator +
                            printCountStattistics(dataSessionManager.affinityBreadCount_CS, "AffinityBreadCount") + separator +
                            printRangeStatistics(dataSessionManager.activeCount_RS, "ActiveCount") + separator +
                            printRangeStatistics(dataSessionManager.liveCount_RS, "LiveCount") + separator +
                            printTimeStattistics(dataSessionManager.lifeTime_TS, "LifeTime") + separator +
                            printTimeStattistics(dataSessionManager.externalReadTime_TS, "ExternalReadTime") + separator +
                            printTimeStattistics(dataSessionManager.timeSinceLastActivated_TS, "timeSinceLastActivated") + separator +
                            printAvgStattistics(dataSessionManager.externalWriteTime_AS, "ExternalWriteTime") + separator +
                            printAvgStattistics(dataSessionManager.externalWriteSize_AS, "ExternalWriteSize") + separator +
                            printAvgStattistics(dataSessionManager.sessionObjectSize_AS, "SessionObjectSize") +"\n");
                } else {
                    sendData(vecSeqIDMap.get(vectorName) + "|" + printCountStattistics(dataSessionManager.createCount_CS, "CreateCount") + separator +
                            printCountStattistics(dataSessionManager.invalidateCount_CS, "InvalidateCount") + separator +
                            printCountStattistics(dataSessionManager.noRoomForNewSessionCount_CS, "NoRoomForNewSessionCount") + separator +
                            printCountStattistics(dataSessionManager.cacheDiscardCount_CS, "CacheDiscardCount") + separator +
                            printCountStattistics(dataSessionManager.timeOutInvalidationCount_CS, "TimeOutInvalidationCount") + separator +
                            printCountStattistics(dataSessionManager.activateNonExistSessionCount_CS, "ActivateNonExistSessionCount") + separator +
                            printCountStattistics(dataSessionManager.affinityBreadCount_CS, "AffinityBreadCount") + separator +
                            printRangeStatistics(dataSessionManager.activeCount_RS, "ActiveCount") + separator +
                            printRangeStatistics(dataSessionManager.liveCount_RS, "LiveCount") + separator +
                            printTimeStattistics(dataSessionManager.lifeTime_TS, "LifeTime") + separator +
                            printTimeStattistics(dataSessionManager.externalReadTime_TS, "ExternalReadTime") + separator +
                            printTimeStattistics(dataSessionManager.timeSinceLastActivated_TS, "timeSinceLastActivated") + separator +
                            printAvgStattistics(dataSessionManager.externalWriteTime_AS, "ExternalWriteTime") + separator +
                            printAvgStattistics(dataSessionManager.externalWriteSize_AS, "ExternalWriteSize") + separator +
                            printAvgStattistics(dataSessionManager.sessionObjectSize_AS, "SessionObjectSize") +"\n");
                }
            }
            String deleteVectorMsg = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap, currVecMap);
            if (!deleteVectorMsg.equals("")) {
                if (cmonLog.debugLevel > CmonLog.TRACE)
                    cmonLog.debugLog(className, "printSessionManagerData", "", "", "Sending delete vector messsage for " + deleteVectorMsg);
                sendData(deleteVectorMsg);
            }
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "printSessionManagerData", "", "", "Exception in print Session Manager Data", e);
        } finally {
            try {
                if (newMonParam != null && newMonParam.getNumSamples() > 1)
                    sendData("SAMPLE_END\n");
            } catch (Exception e) {
                cmonLog.stackTraceLog(className, "printSessionManagerData", "", "", "Exception in sending in printResult", e);
            }
        }
    }
    
    /**
     * Sends listServletSessionData with four groups per line: request count, concurrent requests,
     * service time and error count. It uses the same id/name protocol, delete-vector step and
     * sample markers as the other print methods.
     */
    private void printServletSessionData() {
        if(cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, "printServletSessionData", "", "", "Method Called.");    

        String vectorName;
        try {
            currVecMap.clear();
            if (newMonParam != null && newMonParam.getNumSamples() > 1) {
                sendData("SAMPLE_BEGIN\n");
            }

            if(cmonLog.debugLevel > CmonLog.TRACE)
                cmonLog.debugLog(className, "printServletSessionData", "", "", "Printing data. size of list = " + listServletSessionData.size());    

            for (ServletSessionData servletData : listServletSessionData) {
                vectorName = "";

                // Both forms pass through generateValidVectorName. For example, servlet
                // sub-component "My Servlet" with no prefix becomes "My_Servlet".
                if (vectorPrefix == null || "".equalsIgnoreCase(vectorPrefix) || vectorPrefix.equalsIgnoreCase("NOPREFIX"))
                    vectorName = generateValidVectorName(servletData.getSubComponent());
                else
                    vectorName = generateValidVectorName(vectorPrefix + strVectorSeparator + servletData.getSubComponent());

                if (currVecMap.get(vectorName) == null)
                    currVecMap.put(vectorName, "");

                if (vecSeqIDMap.get(vectorName) == null) {
                    vecSeqIDMap.put(vectorName, (vecSeqIDs++));
                    // Four groups give 1 + 4 + 5 + 1 = 11 values after the "id:name|" or "id|"
                    // header.
                    sendData(vecSeqIDMap.get(vectorName) + ":" + vectorName + "|" + printCountStattistics(servletData.requestCount_CS, "RequestCount") + separator +
                            printRangeStatistics(servletData.concurrentRequests_RS, "ConcurrentRequests") + separator +
                            printTimeStattistics(servletData.serviceTime_TS, "ServiceTime") + separator +
                            printCountStattistics(servletData.errorCount_CS, "ErrorCount") + "\n");
                } else {
                    sendData(vecSeqIDMap.get(vectorName) + "|" + printCountStattistics(servletData.requestCount_CS, "RequestCount") + separator +
                            printRangeStatistics(servletData.concurrentRequests_RS, "ConcurrentRequests") + separator +
                            printTimeStattistics(servletData.serviceTime_TS, "ServiceTime") + separator +
                            printCountStattistics(servletData.errorCount_CS, "ErrorCount") + "\n");

                }

            }
            String deleteVectorMsg = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap, currVecMap);
            if (!deleteVectorMsg.equals("")) {
                if(cmonLog.debugLevel > CmonLog.TRACE)
                    cmonLog.debugLog(className, "printServletSessionData", "", "", "Sending delete vector messsage for " + deleteVectorMsg);

                sendData(deleteVectorMsg);
            }
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "printServletSessionData", "", "", "Exception in print Servlet Session Data", e);
        } finally {
            try {
                if (newMonParam != null && newMonParam.getNumSamples() > 1) {
                    sendData("SAMPLE_END\n");
                }
            } catch (Exception e) {
                cmonLog.stackTraceLog(className, "printServletSessionData", "", "", "Exception in SAMPLE_END", e);
            } 
        }
    }
    
    /**
     * Formats a count statistic as one double value. For example, a count of 42 gives "42.0". A
     * negative count becomes "0.0" through getPositiveData, and a null statistic is logged and
     * also gives "0.0".
     */
    private String printCountStattistics(CountStatisticImpl ctStatistic, String nameOfStatistic)
    {
        double currentCount = 0.0;
        if(ctStatistic != null) {
            currentCount = getPositiveData(ctStatistic.getCount(), nameOfStatistic, "currentCount");
        } else {
            cmonLog.errorLog(className, "printCountStattistics", "", "", nameOfStatistic + " is coming null for state - " + stateName + " and subState - " + statsArgs + ", passing all values as default (zero)");
        } 

        // Concatenating a double with "" gives Java's default double text, so whole counts carry a
        // ".0".
        return (currentCount + "");
    }

    /**
     * Formats a bounded range as current, low water mark, high water mark and DEFAULT_TIMES_VALUE,
     * joined by separator. For example, current 5, low 2 and high 10 give "5.0,2.0,10.0,1.0" when
     * separator is ",". A null statistic gives zeros for the first three values and is logged.
     */
    private String printBoundedRangeStatistics(BoundedRangeStatisticImpl BndRangeStatistic, String nameOfStatistic)
    {
        double currentCount = 0.0;
        double minData = 0.0;
        double maxData = 0.0;
        double succ = DEFAULT_TIMES_VALUE;
        if(BndRangeStatistic != null) {
            BndRangeStatistic.getName(); 
            currentCount = getPositiveData(BndRangeStatistic.getCurrent(), nameOfStatistic, "currentCount");
            minData = getPositiveData(BndRangeStatistic.getLowWaterMark(), nameOfStatistic, "minData");
            maxData = getPositiveData(BndRangeStatistic.getHighWaterMark(), nameOfStatistic, "maxData");
        } else {
            cmonLog.errorLog(className, "printBoundedRangeStatistics", "", "", nameOfStatistic + " is coming null for state - " + stateName + " and subState - " + statsArgs + ", passing all values as default (zero)");
        }    
        
            // The upper and lower bounds of the bounded range are not part of the output; only the
            // same four values as a plain range are sent.
            return (currentCount + separator + minData + separator + maxData + separator + succ);
    }

    /**
     * Same four-value output as printBoundedRangeStatistics, for plain range statistics. Negative
     * readings are clamped to 0 and a null statistic prints zeros with an error log entry.
     */
    private String printRangeStatistics(RangeStatisticImpl rnStatistic, String nameOfStatistic)
    {
        double currentCount = 0.0;
        double minData = 0.0;
        double maxData = 0.0;
        double succ = DEFAULT_TIMES_VALUE;
        if(rnStatistic != null) {
            rnStatistic.getName();
            currentCount = getPositiveData(rnStatistic.getCurrent(), nameOfStatistic, "currentCount");
            minData = getPositiveData(rnStatistic.getLowWaterMark(), nameOfStatistic, "minData");
            maxData = getPositiveData(rnStatistic.getHighWaterMark(), nameOfStatistic, "maxData");
        } else {
            cmonLog.errorLog(className, "printRangeStatistics", "", "",nameOfStatistic + " is coming null for state - " + stateName + " and subState - " + statsArgs + ", passing all values as default (zero)");
        }

        return (currentCount + separator + minData + separator + maxData + separator + succ);
    }
    
    /**
     * Formats a time statistic as mean, min, max, count and sum of squares, joined by separator.
     * The mean and sum of squares are rounded to three decimals by getDoubleValue and then
     * formatted by cmonUtils.fmtDouble. min, max and count are clamped at zero. A null statistic
     * gives "0" for mean and sum of squares and 0.0 for the rest.
     */
    private String printTimeStattistics(TimeStatisticImpl timeStatistic, String nameOfStatistic)
    {
        String meanData = "0";
        double minData = 0.0;
        double maxData = 0.0;
        double currentCount = 0.0;
        String sumOfSquaresData = "0";
        
        if(timeStatistic != null) {
            timeStatistic.getName();
            // A mean of 12.3456 is rounded half up to 12.346 before fmtDouble sees it. No negative
            // clamp is applied to the mean or the sum of squares.
            meanData = cmonUtils.fmtDouble(getDoubleValue(timeStatistic.getMean()));
            minData = getPositiveData(timeStatistic.getMin(), nameOfStatistic, "minData");
            maxData = getPositiveData(timeStatistic.getMax(), nameOfStatistic, "maxData");
            currentCount = getPositiveData(timeStatistic.getCount(), nameOfStatistic, "currentCount");
            sumOfSquaresData = cmonUtils.fmtDouble(getDoubleValue(timeStatistic.getSumOfSquares()));
        } else {
            cmonLog.errorLog(className, "printTimeStattistics", "", "",nameOfStatistic + " is coming null for state - " + stateName + " and subState - " + statsArgs + ", passing all values as default (zero)");
        }

        // Five fields per time group. The print methods rely on this count when they line up
        // groups in the data lines.
        return (meanData + separator + minData + separator + maxData + separator + currentCount + separator + sumOfSquaresData);
    }

    /**
     * Same five-field layout and the same rounding and clamping as printTimeStattistics, for
     * average statistics. Only the session manager lines use it.
     */
    private String printAvgStattistics(AverageStatisticImpl avgStatistic, String nameOfStatistic)
    {
        String meanData = "0";
        double minData = 0.0;
        double maxData = 0.0;
        double currentCount = 0.0;
        String sumOfSquaresData = "0";
        
        if(avgStatistic != null) {
            avgStatistic.getName();
            meanData = cmonUtils.fmtDouble(getDoubleValue(avgStatistic.getMean()));
            minData = getPositiveData(avgStatistic.getMin(), nameOfStatistic, "minData");
            maxData = getPositiveData(avgStatistic.getMax(), nameOfStatistic, "maxData");
            currentCount = getPositiveData(avgStatistic.getCount(), nameOfStatistic, "currentCount");
            sumOfSquaresData = cmonUtils.fmtDouble(getDoubleValue(avgStatistic.getSumOfSquares()));        
        } else {
            cmonLog.errorLog(className, "printAvgStattistics", "", "", nameOfStatistic + " is coming null for state - " + stateName + " and subState - " + statsArgs + ", passing all values as default (zero)");
        }
        
        return (meanData + separator + minData + separator + maxData + separator + currentCount + separator + sumOfSquaresData);
    }

    /**
     * Rounds to three decimal places, half up, through BigDecimal. For example, 12.3456 gives
     * 12.346 and 0.0004 gives 0.0. new BigDecimal(double) works on the exact binary value of the
     * double, so the rounding follows that value rather than the decimal text.
     */
    private double getDoubleValue(double value) {
        
        BigDecimal doubleBigDecimal = new BigDecimal(value);
        // setting precision point
        BigDecimal bigDecimal = doubleBigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP);
        value = bigDecimal.doubleValue();
        return value;
    }
    
    //if value is found negetive then 0 will be returned
    private long getPositiveData(long value, String nameOfStatistic, String field) {
        // Clamps negatives to zero. For example, -5 returns 0 and 7 returns 7. The error log entry
        // is written only when the debug level is above INFO, so at lower levels negative readings
        // are zeroed silently.
        if(value < 0) {
            if(cmonLog.debugLevel > CmonLog.INFO) {
                cmonLog.errorLog(className, "getPositiveData", "", "", "Found negetive for statistics = " + nameOfStatistic + ", field name = " + field + ", value = " + value);
            }
            return 0;
        }
        return value;
    }

    /**
     * Connects once, then samples until isTestOver reports true. A failed connect or Perf lookup
     * is reported under ERR_E320 and closes both monitor and connection without sampling. A failed
     * pass hands its start time and the interval to checkAndUpdateRetryCount and leaves the loop.
     * The connection is closed in finally in every other case.
     */
    @Override
    public void runOnce() 
    {
        if(cmonLog.debugLevel > CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Method called.");    
     
        try 
        {
            // The order matters: getPerfMbeanObject uses the client that init stores in ac.
            init();
            getPerfMbeanObject();
        } 
        catch (Exception e) 
        {
            // e.toString() is sent rather than getMessage, so the exception class appears in the
            // message even when the message itself is null.
            Utils.logErrorMsg(className, outToClient, "ERR_E320", e.toString(), executor, cmonLog);
            closeMonitor((byte) 0);
            closeConnection();
            return;
        }
        
        try 
        {
            // Each pass records its start time before collecting, so sleepForInterval can take the
            // collection time into account.
            while(!isTestOver()) {
               long startTime = System.currentTimeMillis();
               // One failed pass ends this loop. Whether the monitor is retried is left to
               // checkAndUpdateRetryCount, which receives status 1, the pass start time and the
               // interval.
               if(!getAndPrintCurrentData()) {
                   checkAndUpdateRetryCount("", (byte) 1, startTime, interval);
                   return;
               }
               // Must run after printing and before the next pass, because the set*Data methods
               // append and the print methods send whatever the lists hold.
               clearList();
               // Only reached after a successful pass, so a failed pass does not wait here.
               sleepForInterval(startTime, interval);
            }
        } catch(Exception e) {
            cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
        } finally {
            // Runs after a normal end, after the early return on a failed pass, and after an
            // exception.
            closeConnection();
        }
    }
    
    /**
     * Empties all four lists, whichever kind is active, so switching the cleared lists is not
     * needed when a new kind is added to the same four.
     */
    private void clearList() {
       listJDBCPool.clear();
       listThreadPool.clear();
       listServletSessionData.clear();
       listSessionManagerData.clear();
    }
    
    /**
     * Agent entry point: it turns the stored cmdArgs string into an argument array, parses it, and
     * runs the sampling loop in the calling thread. A parse failure has already been reported
     * through usage, so it just returns.
     */
    @Override
    public void startMonitor() {
       try
       {
            if(cmonLog.debugLevel > CmonLog.TRACE)
                cmonLog.debugLog(className, "startMonitor", "", "", "Method called");    
            // cmdArgs comes from newMonParam, which the constructors set up from the server, the
            // executor or a new MonParameters.
            if (!parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs)))
             return;

          runOnce();
       } 
       catch (Exception e) 
       {
           // Exceptions that escape parseOption or runOnce are reported under ERR_E274, and the
           // monitor is closed through the no-argument closeMonitor.
           Utils.logErrorMsg(className, outToClient, "ERR_E274", e.getMessage(), executor, cmonLog);
           cmonLog.stackTraceLog(className,"startMonitor","","", "Exception - ", e);
           closeMonitor();
       }
    }
 
	/**
	 * Stand-alone entry point: it uses the no-argument constructor, sends output to standard out,
	 * and runs one monitoring session with the process arguments.
	 */
	public static void main(String args[]) 
    {
        cm_websphere_time ob = new cm_websphere_time();
        // Wrapping System.out in a DataOutputStream gives outToClient a target, because the
        // no-argument constructor does not set one.
        ob.outToClient = new DataOutputStream(System.out);
        if(!ob.parseOption(args))
        return;
        ob.runOnce();
    }
}
