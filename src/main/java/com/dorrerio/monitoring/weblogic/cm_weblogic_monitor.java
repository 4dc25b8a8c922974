/*
 * Collects WebLogic runtime statistics over JMX and writes them, one sample per line, to the
 * client stream for as long as the test runs. parseOption fills the connection settings and the
 * server, pool, application, queue and exclusion filters. runOnce then loops: it connects lazily
 * through initConnection, picks a stats collector from the -m MBean type, refreshes the domain's
 * server runtimes, lets the collector build dataList in getData and sends the result through
 * printData. The connection, connector, serverRT, the collector in obj and dataList are instance
 * state shared by these steps; the collector is rebuilt every pass, but indexResultMap is the same
 * map each time. A failing pass drops the connection so that the next pass reconnects, subject to
 * the inherited retry check.
 */
package com.dorrerio.monitoring.weblogic;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_jmx_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

import monitor.common.CmonLog;

/**
 * Extends the shared JMX monitor base; cmonLog, cmonUtils, newMonParam, outToClient, executor,
 * interval and helpers such as isTestOver, sleepForInterval and closeMonitor are inherited from
 * it.
 */
public class cm_weblogic_monitor extends cm_jmx_monitor {

  /**
   * Live MBean server view of the domain runtime; null means runOnce must call initConnection
   * again before collecting.
   */
  private MBeanServerConnection connection;
  /**
   * Owns the network link behind connection; closeConnector closes it and sets it to null after a
   * failed pass.
   */
  private JMXConnector connector;
  private boolean jsmServerFlag = false;
  public static String strVectorSeparator = "_";

  // Command line options
  private String weblogicHostName;
  /**
   * Parsed with Integer.parseInt, so a non-numeric -p value makes parseOption return false through
   * its catch block.
   */
  private int weblogicPort;
  private String weblogicUserName;
  private String weblogicPassword;
  /**
   * Defaults to t3 and becomes the protocol part of the JMX service URL built in initConnection;
   * -t replaces it.
   */
  private String weblogicProtocol = "t3";
  private String weblogicApplications;
  private String weblogicInstanceName;
  /**
   * Set by the long option --version; a missing or non-numeric value falls back to 1.
   */
  private int VERSION = 1;
  /**
   * Holds every name from -s, next to wlServerArray; the JMS, min-threads, transaction-name and
   * health collectors get this list, while the others get the array.
   */
  private ArrayList<String> wlServerArrayList = new ArrayList<String>();

  public ArrayList<String> dataList = null; // this variable stores sample data.. every index will contain 1 sample
                                            // data.....

  private long lngJmxClientWTO = 60000; // default timeout 1 minute

  public String mbeanType = "";
  public ArrayList<String> vecList = new ArrayList<String>();
  public int numberOfInstances = 0;
  /**
   * Replaced by setServerRuntimes at the start of each getData call and passed to the chosen
   * collector.
   */
  public ObjectName[] serverRT;

  /**
   * Collector chosen by getMbeanTypeAndGetObject; getData dispatches on its runtime type. It stays
   * null until a supported MBean type has been matched.
   */
  Object obj;

  /**
   * Server filter from -s, split on commas, so "-s ms1,ms2" gives {"ms1","ms2"}; null when -s is
   * absent, and passed to the collectors as it is.
   */
  private String wlServerArray[] = null;
  /**
   * Comma-split names from -n; in getData only the JDBC collector receives them.
   */
  private String wlServerJDBCPoolArray[] = null;
  /**
   * Becomes true once -a is given and tells the session collector to limit itself to
   * wlApplicationArray.
   */
  private boolean applicationMode = false;
  private boolean poolMode = false;
  private boolean queueFlag = false;
  /**
   * Application names from -a, split on commas.
   */
  private String[] wlApplicationArray = null;
  /**
   * Set by -f, whose argument is never read; forwarded through setUseServerFlag to every collector
   * except the transaction-name one.
   */
  private boolean useServerFlag = false;
  /**
   * Servers to exclude, from -e split on commas; every collector call in getData receives it.
   */
  private String[] wlExServerArray = null;

  /**
   * Forwarded unchanged to the min-threads-constraint collector in getData.
   */
  private boolean isMinThreadExtendedStats = false;

  // For JMS server.........
  private String weblogicJMSQueueName = "";
  /**
   * Queue names from -q, split on commas; only the JMS destination collector receives them.
   */
  private String[] jmsServerQueueArray = null;

  /**
   * Set by -E. initConnection decrypts weblogicPassword once and then clears this flag.
   */
  boolean isEncryptedPassword = false;
  
  /**
   * Created once and handed to each new collector through setVectorIndexHashMap. Because
   * getMbeanTypeAndGetObject builds a fresh collector every interval, whatever the collectors keep
   * in this map outlives the pass that stored it.
   */
  private HashMap<String, Integer> indexResultMap = new HashMap<String, Integer>();
  
  /**
   * Standalone constructor used by main. The log file names are set before
   * configureLogsAndParam(null) runs, and a fresh MonParameters is then built from the inherited
   * utility, log and config objects.
   */
  public cm_weblogic_monitor() {
    
    className = "cm_weblogic_monitor";
    
    debugLogfileName = "cm_weblogic_monitor_debug";
    errorLogfileName ="cm_weblogic_monitor_error";
    
    configureLogsAndParam(null);
    newMonParam = new MonParameters(1, cmonUtils,cmonLog,cmonConfig);
    
  }

  /**
   * Hosted constructor: it reuses the server's parameters and output stream, and calls
   * clearMonConfig only after configureLogsAndParam has been given those parameters.
   */
  public cm_weblogic_monitor(Server fromServerObject) {
    
    className = "cm_weblogic_monitor";
    
    debugLogfileName = "cm_weblogic_monitor_debug";
    errorLogfileName ="cm_weblogic_monitor_error";
    
    server = fromServerObject;
    newMonParam = server.monParameters;
    
    configureLogsAndParam(server.monParameters);
    
    outToClient = server.outTOClient;
    newMonParam.clearMonConfig();
  }
  
  /**
   * Executor-driven constructor: like the server one, but outToClient is not assigned here, and
   * the executor is passed to each Utils.logErrorMsg call.
   */
  public cm_weblogic_monitor(MonitorExecutor fromExecutor) {

    className = "cm_weblogic_monitor";
    
    debugLogfileName = "cm_weblogic_monitor_debug";
    errorLogfileName ="cm_weblogic_monitor_error";
    
    executor = fromExecutor;
    newMonParam = fromExecutor.getMonParameters();
    configureLogsAndParam(fromExecutor.getMonParameters());
    
    newMonParam.clearMonConfig();
  }
  /**
   * errMsg is not read; the call only closes the monitor with code 0, so every failed check in
   * parseOption logs its own message first.
   */
  @Override
  public void usage(String errMsg) {

    closeMonitor((byte) 0);
  }

  /**
   * Reads the options with GNU getopt, stores each value in a field and sets a local flag for each
   * option seen. It returns true only if host, port, user and password all appeared. Any
   * exception, such as a non-numeric port, is logged, closes the monitor through usage and yields
   * false.
   */
  @Override
  public boolean parseOption(String[] argumentsArray) {

    if (cmonLog.debugLevel > CmonLog.TRACE)
      cmonLog.debugLog(className, "parseOption", "", "", "Method called.");

    try {

      boolean hostFlag = false;
      boolean portFlag = false;
      boolean userNameFlag = false;
      boolean passwordFlag = false;
      boolean serverFlag = false;
      boolean protocolFlag = false;
      boolean applicationsFlag = false;
      boolean intanceNameFlag = false;
      boolean mbeanTypeFlag = false;
      boolean jmsWtoFlag = false;
      boolean versionFlag = false;
      boolean excludeServerFlag = false;
      // Each long option maps to the short letter handled in the switch, so "--port 7001" arrives
      // as 'p' with the argument "7001".
      LongOpt[] longopts = new LongOpt[16];

      longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[2] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[3] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[4] = new LongOpt("server", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[5] = new LongOpt("application", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longopts[6] = new LongOpt("type", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[7] = new LongOpt("instance", LongOpt.REQUIRED_ARGUMENT, null, 'n');
      longopts[8] = new LongOpt("excludeServers", LongOpt.REQUIRED_ARGUMENT, null, 'e');
      longopts[9] = new LongOpt("mbeantype", LongOpt.REQUIRED_ARGUMENT, null, 'm');
      longopts[10] = new LongOpt("index", LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longopts[11] = new LongOpt("pid", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[12] = new LongOpt("jmxClientWTO", LongOpt.REQUIRED_ARGUMENT, null, 'J');
      longopts[13] = new LongOpt("version", LongOpt.REQUIRED_ARGUMENT, null, 'v');
      longopts[14] = new LongOpt("queueName", LongOpt.REQUIRED_ARGUMENT, null, 'q');
      longopts[15] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'E');

      // A colon after a letter means the option takes an argument. Letters such as T, M, N, X and
      // Z have no case in the switch and are accepted without effect. J, v and E are not in this
      // string, so they can be reached only through --jmxClientWTO, --version and --isEncryptPwd.
      commandOptionsAsString = ("T:a:M:N:S:X:i:r:" + "h:p:U:P:t:T:y:Z:D:K:u:o:m:n:q:w:a:f:s:QRe");
      Getopt g = new Getopt(className, argumentsArray, commandOptionsAsString, longopts);
      // With error printing off, an unknown option comes back as '?' and matches no case.
      g.setOpterr(false);

      int c;
      while ((c = g.getopt()) != -1) {
        switch (c) {
          case 's' :
              // Splits the -s value on commas and also appends each name to wlServerArrayList, so
              // both forms stay in step for the collectors.
              wlServerArray = getAndCheckOptArg(serverFlag, c, g).split(",");
              for(String serverName : wlServerArray)
                wlServerArrayList.add(serverName);  
              serverFlag = true;
              break;
          case 'h':
            weblogicHostName = getAndCheckOptArg(hostFlag, c, g);
            hostFlag = true;
            break;
          case 'p':
            // A value such as "70x1" throws NumberFormatException, which the outer catch turns
            // into a false return.
            weblogicPort = Integer.parseInt(getAndCheckOptArg(portFlag, c, g));
            portFlag = true;
            break;
          case 'U':
            weblogicUserName = getAndCheckOptArg(userNameFlag, c, g);
            userNameFlag = true;
            break;
          case 'P':
            weblogicPassword = getAndCheckOptArg(passwordFlag, c, g);
            passwordFlag = true;
            break;
          case 't':
            weblogicProtocol = getAndCheckOptArg(protocolFlag, c, g);
            protocolFlag = true;
            break;
          case 'a':
            weblogicApplications = getAndCheckOptArg(applicationsFlag, c, g);
            // "-a shop,admin" gives {"shop","admin"} and switches the session collector into
            // application mode.
            wlApplicationArray = weblogicApplications.split(",");
            applicationMode = true;
            applicationsFlag = true;
            break;
          case 'n':
            weblogicInstanceName = getAndCheckOptArg(intanceNameFlag, c, g);
            wlServerJDBCPoolArray = weblogicInstanceName.split(",");
            intanceNameFlag = true;
            break;
          case 'm':
            mbeanType = getAndCheckOptArg(mbeanTypeFlag, c, g);
            // Only the exact string JMSDestinationRuntimeMBean sets the JMS flag.
            if(mbeanType.equals("JMSDestinationRuntimeMBean"))
              jsmServerFlag = true;
            mbeanTypeFlag = true;
            break;
          case 'q':
            weblogicJMSQueueName = getAndCheckOptArg(queueFlag, c, g);
            // Queue names are split on commas the same way as server names.
            jmsServerQueueArray = weblogicJMSQueueName.split(",");
            poolMode = true;
            queueFlag = true;
            break;
          case 'J':
            // The validated value is later placed in the connection environment in initConnection
            // as the request waiting timeout.
            lngJmxClientWTO = cmonUtils.ValidateInterval(getAndCheckOptArg(jmsWtoFlag, c, g));
            jmsWtoFlag = true;
            break;
          case 'f':
            // Only the presence of -f matters; its argument is never fetched.
            useServerFlag = true;
            break;
          case 'e':
              wlExServerArray = getAndCheckOptArg(excludeServerFlag, c, g).split(",");
            excludeServerFlag = true;
            break;  
          case 'v':
            try{
              // A parse failure leaves versionFlag false and VERSION at 1, and parsing goes on
              // instead of failing.
              VERSION = Integer.parseInt(getAndCheckOptArg(versionFlag, c, g));
              versionFlag = true;
            }catch(Exception ex){
              VERSION = 1;
              
            }
            break;
          case 'E':
              // Takes no argument; it only marks weblogicPassword as encrypted for initConnection.
              isEncryptedPassword = true;
              break;
        }
      }

      // The mandatory options are checked in the order host, port, user, password; the first
      // missing one is reported and the rest are not checked.
      if (!hostFlag) {
        Utils.logErrorMsg(className, outToClient, "ERR_E179", "Mandatory option hostname [-hostname] is missing",
            executor,cmonLog);
        usage("Mandatory option hostname [-hostname] is missing");

        return false;
      }
      if (!portFlag) {
        Utils.logErrorMsg(className, outToClient, "ERR_E187", "Mandatory option port [-port] is missing", executor,cmonLog);
        usage("Mandatory option port [-port] is missing");

        return false;
      }
      if (!userNameFlag) {
        Utils.logErrorMsg(className, outToClient, "ERR_E147", "Mandatory option user name [-username] is missing",
            executor,cmonLog);
        usage("Mandatory option user name [-username] is missing");

        return false;
      }
      if (!passwordFlag) {
        Utils.logErrorMsg(className, outToClient, "ERR_E147", "Mandatory option password [-password] is missing",
            executor,cmonLog);
        usage("Mandatory option password [-password] is missing");

        return false;
      }

      if(cmonLog.debugLevel > CmonLog.TRACE)
        cmonLog.debugLog(className, "parseOption", "",  "", "");
      return true;
    } catch (Exception ex) {

      // Catches failures from any option, for example parseInt or a failed getAndCheckOptArg, so
      // the caller only ever sees true or false.
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", ex);
      usage(ex.toString());
      return false;
    }
  }

  /**
   * Refreshes serverRT, then calls the collector that obj holds and replaces dataList with its
   * result. If obj matches no collector type, only an error is logged and dataList keeps its
   * previous value. Any exception, including a failed JMX call, reaches runOnce, which treats it
   * as a broken connection.
   */
  private void getData() throws Exception {

    if (cmonLog.debugLevel > CmonLog.TRACE)
      cmonLog.debugLog(className, "getData", "", "", "Method called.");

    try {
      setServerRuntimes();
      // calling the methods below depending on object
      if (obj instanceof weblogic_jdbc_stats) {
        // Only the JDBC collector also receives the pool names and vectorPrefix with the server
        // filter.
        dataList =
            ((weblogic_jdbc_stats)obj).getJdbcRuntime(serverRT, wlServerArray, connection, mbeanType, wlServerJDBCPoolArray,
                vectorPrefix, wlExServerArray);
      } else if (obj instanceof weblogic_threadpool_stats) {
        dataList = ((weblogic_threadpool_stats)obj).threadPoolRuntime(serverRT, wlServerArray, connection, mbeanType, vectorPrefix, wlExServerArray);
      } else if (obj instanceof weblogic_jvm_stats) {
        dataList = ((weblogic_jvm_stats)obj).getJvmRuntime(serverRT, wlServerArray, connection, mbeanType, vectorPrefix, wlExServerArray);
      } else if (obj instanceof weblogic_session_stats) {
        // Only the session collector receives the application mode and the application names.
        dataList =
            ((weblogic_session_stats)obj).getSessionStats(serverRT, wlServerArray, connection, mbeanType, vectorPrefix, applicationMode,
                wlApplicationArray, wlExServerArray);
      }
      else if(obj instanceof oracle_jmsDestinationqueue_stats)
      {
        // From here on the collectors take wlServerArrayList instead of wlServerArray.
        dataList = ((oracle_jmsDestinationqueue_stats)obj).getJmsRunTimeData(serverRT, wlServerArrayList, connection, mbeanType, jmsServerQueueArray, wlExServerArray);
      } 
      else if(obj instanceof weblogic_minthread_constraint_stats)
      {
        dataList = ((weblogic_minthread_constraint_stats)obj).getMinThreadConstraintData(serverRT, wlServerArrayList, connection, mbeanType, wlExServerArray, isMinThreadExtendedStats);
      } 
      else if(obj instanceof weblogic_transaction_name_stats)
      {
        dataList = ((weblogic_transaction_name_stats)obj).getTransactionNameData(serverRT, wlServerArrayList, connection, mbeanType, wlExServerArray);
      }
      else if(obj instanceof weblogic_server_health_stats)
      {
        dataList = ((weblogic_server_health_stats)obj).getServerHealthData(serverRT, wlServerArrayList, connection, mbeanType, wlExServerArray);
      }
      else if (obj == null) {
        cmonLog.errorLog(className, "getData", "", "", "object could not be recognized");
      } else {
        cmonLog.errorLog(className, "getData", "", "", "object could not be recognized.object =" + obj);
      }
      
    } catch (Exception ex) {
      // Rethrown unchanged so that the retry check in runOnce sees the original exception text.
      throw ex;
    } 
  }


  /**
   * this method sends the collected sample data to the client.
   */
  public void printData() {
    
    // Sends each non-empty entry of dataList in order. When more than one sample per interval is
    // configured, the batch is wrapped in SAMPLE_BEGIN and SAMPLE_END lines. The first failing
    // entry closes the monitor and stops the sending.
    String sampleData = null;
    
    if(cmonLog.debugLevel > CmonLog.TRACE)
      cmonLog.debugLog(className, "printData", "", "", "Method called. length of  AllData = " + dataList.size());
    try {
      
      // With getNumSamples() of 3, for example, the entries go out between a SAMPLE_BEGIN and a
      // SAMPLE_END line; with 1, they go out bare.
      if(newMonParam != null && newMonParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");
      
      for (int i = 0; i < dataList.size(); i++) {
        sampleData = dataList.get(i);
        try {
          // Make sure sending data does not contain null and for empty line in SAMPLE_BEGIN SAMPLE_END case
          if (sampleData == null || sampleData.length() == 0) {
            continue;
          }
          // An entry containing "<BEA-" is logged as a message from the server and is never sent;
          // the exception thrown has no message, so logErrorMsg below receives null.
          if(sampleData.contains("<BEA-")) {
            cmonLog.errorLog(className, "printVectorNames", "", "", "Following Message is comming from Weblogic admin = " + sampleData);
            throw new Exception();
          }
          if(cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, "printData", "", "", "Sample Data = " + sampleData);
          
          sendData(sampleData);
        } catch (Exception ex) {
        	Utils.logErrorMsg(className, outToClient, "ERR_E284", ex.getMessage(), executor, cmonLog);
          cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed By netstorm - ", ex);
          // Returning here also skips SAMPLE_END, so a partly sent batch is never closed.
          closeMonitor();
          return;
        }
      }      
     
      if(newMonParam != null && newMonParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");
      
    } catch (Exception se) {
    	Utils.logErrorMsg(className, outToClient, "ERR_E284", se.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception while sending data to netstorm - ", se);
      closeMonitor();
    }
  }

  /**
   * this method runs the monitoring loop until the test is over, collecting and sending data every interval
   */
  @Override
  public void runOnce() {
    // Start time of the current pass, passed both to the retry check and to sleepForInterval
    // together with interval.
    long beginTime = -1;
    try {
      while (!isTestOver()) {
        beginTime = System.currentTimeMillis();
        try {
          // The connection is made only when there is none, so it persists across passes until a
          // failure clears it.
          if (connection == null) {
            initConnection();
          }
          // A new collector is built on every pass; state kept across passes lives only in the
          // shared indexResultMap.
          getMbeanTypeAndGetObject(); // getting mbeanType and Object of respective class at the time of runtime it
                                      // means only mbean inside loop(runtime)
          // this method will run all the methods for getting the stats i.e jdbc data,session data etc...
          getData();
          
        } catch (Exception ex) {
          // Any failure in connecting or collecting discards the connection and the connector so
          // the next pass starts fresh. checkAndUpdateRetryCount decides whether to go on;
          // continue skips both printData and the interval sleep.
          connection = null;
          closeConnector();
          boolean stillAlive = checkAndUpdateRetryCount(ex.toString(), (byte) 1, beginTime, interval);
          if(!stillAlive)
          	break;
          continue;
        }
        // printData catches its own errors and closes the monitor itself, so a send failure never
        // reaches the catch above.
        printData();

        sleepForInterval(beginTime, interval);
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", ex);
      Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
    }
    finally
    {
      // Runs on every exit path: the test ended, retries ran out or an unexpected exception
      // occurred.
      connection = null;
      closeConnector();
      closeMonitor();
    }
  }

  /**
   * Close errors are only logged. The connector is set to null either way, so later calls do
   * nothing.
   */
  private void closeConnector() {
    if (connector != null) {
      try {
        connector.close();
      } catch (IOException e) {
        cmonLog.stackTraceLog(className, "closeConnector", "", "", "Exception - ", e);
      }
      connector = null;
    }
  }

  public void initConnection() throws Exception {
    
    // Runs once, overwriting weblogicPassword with the result and clearing the flag, so
    // reconnects after a failure reuse the decrypted value.
    if(isEncryptedPassword) {
      weblogicPassword = cmonUtils.decryptText(weblogicPassword);
      isEncryptedPassword = false;
      if(cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "createConnection", "", "", "Password decrypted");
      }
    }
    // Boxes and unboxes the same value, so port always equals weblogicPort.
    int port = new Integer(weblogicPort);
    JMXServiceURL serviceURL;
    String urlPath = "/jndi/";
    String monitoredServer = "weblogic.management.mbeanservers.domainruntime";
    Hashtable<String, Object> env = null;

    try {
      serviceURL = new JMXServiceURL(weblogicProtocol, weblogicHostName, port, urlPath + monitoredServer);

      if(cmonLog.debugLevel > CmonLog.TRACE)
        cmonLog.debugLog(className, "initConnection", "", "", "Service URL = " + serviceURL.toString());

    } catch (MalformedURLException e) {
      cmonLog.errorLog(className, "initConnection", "", "", "hostname = " + weblogicHostName + " or Port = " + port
          + " or protocol = " + weblogicProtocol + " is syntactically incorrect.");
      throw e;
    }

    env = new Hashtable<String, Object>();
    env.put(Context.SECURITY_PRINCIPAL, weblogicUserName);
    env.put(Context.SECURITY_CREDENTIALS, weblogicPassword);
    // JMXConnectorFactory looks under this package for a client provider for the URL's protocol,
    // which lets a protocol such as t3 be resolved.
    env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
    // The long field is autoboxed into a Long for the environment map.
    env.put("jmx.remote.x.request.waiting.timeout", lngJmxClientWTO);
    
    // Now create the connection.
    try {
      // The catch clauses go from specific to general; NullPointerException and SecurityException
      // must come before RuntimeException, and IOException before Exception, or the code would not
      // compile.
      connector = JMXConnectorFactory.connect(serviceURL, env);
    } catch (NullPointerException ex) {
      cmonLog.errorLog(className, "initConnection", "", "", "serviceURL is null.");
      throw ex;
    } catch (SecurityException ex) {
      cmonLog.errorLog(className, "initConnection", "", "", "connection cannot be made for security reasons.");
      throw ex;
    } catch (RuntimeException ex) {
      cmonLog
          .errorLog(
              className,
              "initConnection",
              "",
              "",
              "signal systemic error conditions :- Server-side system exceptions occurs or, "
                  + "Communication system exceptions exceptions occurs or, Client-side system exceptions occurs.");
      throw ex;
    } catch (IOException e) {
      cmonLog.errorLog(className, "initConnection", "", "",
          "connector client or the connection cannot be made because of a communication problem.");
      throw e;
    } catch (Exception e) {
      cmonLog.errorLog(className, "initConnection", "", "",
          "connector client or the connection cannot be made because of a communication problem."); 
      throw e;
    }
    try {
      // Kept as a separate step so that a link that connected but cannot supply an MBean server
      // connection gets its own message.
      connection = connector.getMBeanServerConnection();
    } catch (IOException e) {
      cmonLog
          .errorLog(
              className,
              "initConnection",
              "",
              "",
              "A valid MBeanServerConnection cannot be created, for instance because the connection to the remote MBean server has not "
                  + "yet been established (with the connect method), or it has been closed, or it has broken.");
      throw e;
    } catch (Exception e) {
      cmonLog.errorLog(className, "initConnection", "", "",
          "connector client or the connection cannot be made because of a communication problem."); 
      throw e;
    }

    if(cmonLog.debugLevel > CmonLog.TRACE)
      cmonLog.debugLog(className, "initConnection", "", "", "Connection established");

  }


  /**
   * Reads the ServerRuntimes attribute of the domain runtime service MBean, an array with one
   * ObjectName per server runtime the domain reports. A reply of another type fails the cast and
   * aborts the pass through getData.
   */
  public void setServerRuntimes() throws Exception {
    
    if(cmonLog.debugLevel > CmonLog.TRACE)
      cmonLog.debugLog(className, "getServerRuntimes", "", "", "Method called");

    serverRT = (ObjectName[])connection.getAttribute(new ObjectName(
        "com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean"),
        "ServerRuntimes");
  }
  
  /**
   * Returns, for each server runtime whose JMSRuntime and JMSServers are both present, the
   * JMSServers array. Servers lacking either are skipped, so a list index need not match a server
   * index. The loop also reads ListenAddress from the field serverRT at the same index, so
   * setServerRuntimes must already have filled it with at least as many entries.
   */
  public ArrayList<ObjectName[]> getJMSServerRuntimes() throws Exception {
    
    if(cmonLog.debugLevel > CmonLog.TRACE)
      cmonLog.debugLog(className, "getJMSServerRuntimes", "", "", "Method called");

    ObjectName [] serverRT = (ObjectName[])connection.getAttribute(new ObjectName(
        "com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean"),
        "ServerRuntimes");
    
    ArrayList<ObjectName[]> jmsServers = new ArrayList<ObjectName[]>();
    ObjectName oJMSRuntime = null;
    ObjectName [] oJMSServers = null;
    String sServerListenAddress = null;
    String sJMSListenAddress = null;
    if(cmonLog.debugLevel > CmonLog.TRACE)
      cmonLog.debugLog(className, "getJMSServerRuntimes", "", "", "Number of running server = "+serverRT.length);
    for (int i = 0; i < serverRT.length; i++) {
      
      oJMSRuntime = (ObjectName )connection.getAttribute(serverRT[i], "JMSRuntime");
      
      sServerListenAddress = (String)connection.getAttribute(serverRT[i], "ListenAddress");
      sJMSListenAddress = (String)connection.getAttribute(this.serverRT[i], "ListenAddress");
      if(sJMSListenAddress != null) {
        if(sJMSListenAddress.indexOf("/") > -1)
          sJMSListenAddress = sJMSListenAddress.substring(0, sJMSListenAddress.indexOf("/"));     
        if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "createVectorsForJDBCDataSource", "", "", "Listen Address is " + sJMSListenAddress); 
      }
      // Skip servers where the JMS Server Runtime is null
      if(oJMSRuntime == null) {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "getJMSServerRuntimes", "", "", "No JMS Server RunTime on " + serverRT[i].toString());
      } else {
        if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "getServerRuntimes", "", "", "JMS Runtime = " + oJMSRuntime.toString());
        oJMSServers = (ObjectName[])connection.getAttribute(oJMSRuntime, "JMSServers");
        if (oJMSServers == null) {
          if(cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, "getJMSServerRuntimes", "", "", "No JMS Servers on " + serverRT[i].toString());
        } else {
          if(cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, "getServerRuntimes", "", "", "Number of JMS Servers = " + oJMSServers.length);
          jmsServers.add(oJMSServers);
        }
      }
    }
    
    return jmsServers;
  }

  
  @Override
  public void startMonitor() {

    // The stored argument string is split into an array first; if parsing fails, the loop never
    // starts.
    if (!parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs)))
      return;
      
    runOnce();
  }
  
  /**
   * this method is used to get type of MBean on which we need to find Stats and also creates the Object of type to which
   * it belongs
   */

  private void getMbeanTypeAndGetObject() {

    // Maps each supported -m value to a new collector and gives it the shared index map and, for
    // most types, useServerFlag. Without -m, mbeanType is empty, so every pass raises a Critical
    // event. An exception, for example from a collector constructor, closes the monitor.
    try {
      
      if(cmonLog.debugLevel > CmonLog.TRACE)
        cmonLog.debugLog(className, "getMbeanTypeAndGetObject", "", "", "mbean found in the passed arguments  " + mbeanType);
      
      if (mbeanType.equals("JDBCDataSourceRuntimeMBeans")) {
        obj = new weblogic_jdbc_stats(cmonLog);
        ((weblogic_jdbc_stats)obj).setUseServerFlag(useServerFlag);
        ((weblogic_jdbc_stats)obj).setVectorIndexHashMap(indexResultMap);
        if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "getMbeanTypeAndGetObject", "", "", "mbean found and object created for mbean type="
              + mbeanType);
      } else if (mbeanType.equals("ThreadPoolRuntime")) {
        obj = new weblogic_threadpool_stats(cmonLog);
        ((weblogic_threadpool_stats)obj).setUseServerFlag(useServerFlag);
        ((weblogic_threadpool_stats)obj).setVectorIndexHashMap(indexResultMap);
        if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "getMbeanTypeAndGetObject", "", "", "mbean found and object created for mbean type="
              + mbeanType);
      } else if (mbeanType.equals("JVMRuntime")) {
        obj = new weblogic_jvm_stats(cmonLog);
        ((weblogic_jvm_stats)obj).setUseServerFlag(useServerFlag);
        ((weblogic_jvm_stats)obj).setVectorIndexHashMap(indexResultMap);
        if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "getMbeanTypeAndGetObject", "", "", "mbean found and object created for mbean type="
              + mbeanType);
      } else if (mbeanType.equals("WebAppComponentRuntime")) {
        obj = new weblogic_session_stats(cmonLog);
        ((weblogic_session_stats)obj).setUseServerFlag(useServerFlag);
        ((weblogic_session_stats)obj).setVectorIndexHashMap(indexResultMap);
        if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "getMbeanTypeAndGetObject", "", "", "mbean found and object created for mbean type="
              + mbeanType);
      }
      else if (mbeanType.equals("JMSDestinationRuntimeMBean"))
      {
        obj = new oracle_jmsDestinationqueue_stats(cmonLog);
        ((oracle_jmsDestinationqueue_stats)obj).setUseServerFlag(useServerFlag);
        ((oracle_jmsDestinationqueue_stats)obj).setVectorIndexHashMap(indexResultMap);
        if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "getMbeanTypeAndGetObject", "", "", "mbean found and object created for mbean type="
              + mbeanType);
      }
      else if (mbeanType.equals("MinThreadsConstraintRuntimeMBean"))
      {
        obj = new weblogic_minthread_constraint_stats(cmonLog);
        ((weblogic_minthread_constraint_stats)obj).setUseServerFlag(useServerFlag);
        ((weblogic_minthread_constraint_stats)obj).setVectorIndexHashMap(indexResultMap);
        if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "getMbeanTypeAndGetObject", "", "", "mbean found and object created for mbean type="
              + mbeanType);
      }
	  else if (mbeanType.equals("TransactionNameRuntimeMBeans"))
      {
        // Unlike the other collectors, this one is not given useServerFlag.
        obj = new weblogic_transaction_name_stats(cmonLog);
        ((weblogic_transaction_name_stats)obj).setVectorIndexHashMap(indexResultMap);
        if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "getMbeanTypeAndGetObject", "", "", "mbean found and object created for mbean type="
              + mbeanType);
      }
      else if (mbeanType.equals("ServerHealthRuntimeMBean"))
      {
        obj = new weblogic_server_health_stats(cmonLog);
        ((weblogic_server_health_stats)obj).setUseServerFlag(useServerFlag);
        ((weblogic_server_health_stats)obj).setVectorIndexHashMap(indexResultMap);
        if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "getMbeanTypeAndGetObject", "", "", "mbean found and object created for mbean type="
              + mbeanType);
      }
      else {
        // No exception is raised here, so runOnce still calls getData, which then finds obj null
        // or left over from an earlier pass.
        logEvent("Critical","Invalid mbean type " + mbeanType);
      }
    } catch (Exception e) {
      
      Utils.logErrorMsg(className, outToClient, "ERR_E330", "No supported mbean type found", executor, cmonLog);
      logEvent("Critical","Exception in getting mbeantype from method getMbeanTypeAndGetObject. Exception  = " + mbeanType + ". Exception = " + e);
      cmonLog.stackTraceLog(className, "getMbeanTypeAndGetObject", "", "", "Exception = ", e);
      cmonLog.errorLog(className, "getMbeanTypeAndGetObject", "", "", "No supported mbean type found so closing monitor ");
      closeMonitor(); // this will close the monitor
    }
  }

  /**
   * Standalone entry point: samples go to standard output, and the loop runs only when the
   * arguments parse.
   */
  public static void main(String args[]) throws Exception {
    cm_weblogic_monitor rssMonitor = new cm_weblogic_monitor();

    rssMonitor.outToClient = new DataOutputStream(System.out);

    if (rssMonitor.parseOption(args)) {
      rssMonitor.runOnce();
    }
  }
}
