/*
 * Runs a JMX monitor that connects to an asynchronous server's MBean server, reads one chosen kind
 * of statistics every interval, and writes them as indexed data lines to an output stream. It can
 * be started from main, from a server connection or from a monitor executor, and each path parses
 * an argument string with parseOption before calling runOnce. parseOption picks the newer option
 * set or the older one in parseAllOptions, then checks the stats type and fills in a default port.
 * runOnce connects through initiateConnection with retries, builds an AsyncServerDataReader, and
 * then loops: read a sample, printData, check for test end, sleep out the rest of the interval.
 * printData keeps a label-to-index map across samples, so each label keeps one index and its name
 * is sent only the first time.
 */
package com.dorrerio.monitoring.async_server;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.ParseLongArgument;
import com.dorrerio.monitoring.common.cm_jmx_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import monitor.common.CmonLog;

/**
 * Monitor for one asynchronous server and one stats type per instance; connection details such as
 * hostName, port, interval and the retry counters are inherited fields that the parsing methods
 * fill in and the connection and loop methods read.
 */
public class cm_async_server_stats extends cm_jmx_monitor implements Monitor{

  /**
   * Port used only when a host was given but no port, as applied at the end of parseOption.
   */
  private String ASYNC_DEFAULT_PORT ="9019";  
  
  /**
   * Accepted values for the statsName option; parseOption rejects any other value, ignoring case,
   * and the message-type values among them also require the data print level.
   */
  public static String MESSAGESTATS = "message";
  public static String SERVICESTATS = "service" ; 
  public static String RESPONCESTATS = "e2eresponce";
  public static String SPARK_MESSAGE_STATS ="sparkmessage";
  public static String SPARK_SERVICE_STATS ="sparkservice";
  public static String CAMEL_MESSAGE_STATS ="camelmessage";
  public static String CAMEL_SERVICE_STATS ="camelservice";
  public static String OPTIMIZER_MESSAGE_STATS ="optimizermessage";
  public static String OPTIMIZER_SERVICE_STATS ="optimizerservice";
  public static String ONERA_MESSAGE_STATS ="oneramessage";
  public static String ONERA_SERVICE_STATS ="oneraservice";
  public static String DELTARED_MESSAGE_STATS ="deltaredmessage";
  public static String DELTARED_SERVICE_STATS ="deltaredservice";
  public static String SMS_MESSAGE_STATS ="smsmessage";
  public static String SMS_SERVICE_STATS ="smsservice";
  public static String INV_MESSAGE_STATS ="invmessage";
  public static String INV_SERVICE_STATS ="invservice";
 
  
  /**
   * Null when built by the no-argument constructor for command-line use, so the runOnce loop then
   * keeps going only because isFromMain is set, and printData never adds sample framing.
   */
  private MonParameters monParam = null;
  String statsType = "";
  /**
   * Created in runOnce once a connection exists; printData reads its data map after each
   * successful getAndSetData.
   */
  AsyncServerDataReader dataReader = null ;
  /**
   * Maps every label ever printed to its index; entries are only added here, so a label that drops
   * out and later comes back reuses its old index.
   */
  private HashMap<String, Integer> indexResultMap = new HashMap<String, Integer>();
  /**
   * Long options for the newer argument style; each entry holds the long name, 1 if a value is
   * required or 0 if not, and the short letter that getopt returns for it.
   */
  private static ArrayList<ParseLongArgument> newArgumentsList = new ArrayList<ParseLongArgument>();
  /**
   * Long options for the older argument style used by parseAllOptions; some letters differ from
   * the newer list.
   */
  private static ArrayList<ParseLongArgument> OldArgumentsList = new ArrayList<ParseLongArgument>();
  /**
   * Next index to hand out; starts at 0 and grows by one for each new label in printData.
   */
  private int vecSeqIDs;
  /**
   * Short option string for the newer style: a letter followed by a colon takes a value, and Q, R,
   * e and D take none.
   */
  private String options = "S:X:i:r:h:p:I:U:P:t:T:y:Z:K:u:o:m:n:f:QReD";

  static {
    newArgumentsList.add(new ParseLongArgument("statsName", 1, 'S'));
    newArgumentsList.add(new ParseLongArgument("vecPrefix", 1, 'X'));
    newArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));
    newArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
    newArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));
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
    newArgumentsList.add(new ParseLongArgument("isNewArgUse", 0, 'Q'));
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
    // The older style takes the stats type under lower-case 's', which is the letter
    // parseAllOptions switches on.
    OldArgumentsList.add(new ParseLongArgument("statsName", 1, 's')); 
    OldArgumentsList.add(new ParseLongArgument("isEncryptPwd", 0, 'e'));
    OldArgumentsList.add(new ParseLongArgument("truststoreFile", 1, 't'));
    OldArgumentsList.add(new ParseLongArgument("truststorePwd", 1, 'T'));
    OldArgumentsList.add(new ParseLongArgument("truststoreFileType", 1, 'y'));
    OldArgumentsList.add(new ParseLongArgument("keystoreFile", 1, 'Z'));
    OldArgumentsList.add(new ParseLongArgument("keystorePwd", 1, 'K'));
    // In the older style 'I' turns on two-way SSL and 'R' carries a retry interval, whereas the
    // newer list uses 'R' for two-way SSL.
    OldArgumentsList.add(new ParseLongArgument("isTwoWaySSL", 0, 'I'));
    OldArgumentsList.add(new ParseLongArgument("connInterval", 1, 'R'));
    OldArgumentsList.add(new ParseLongArgument("searchPattern", 1, 'm'));
    OldArgumentsList.add(new ParseLongArgument("index", 1, 'o'));
    OldArgumentsList.add(new ParseLongArgument("pid", 1, 'n'));
    OldArgumentsList.add(new ParseLongArgument("pidFile", 1, 'f'));
  }
  
  /**
   * Constructor calls's in case of monitor_server running
   * @param server
   */
  public cm_async_server_stats(Server server){
     
     // Keeps the server so that startMonitor can write to its client socket and read its command
     // arguments.
     this.server = server;
     monParam = server.monParameters;
     className = "cm_async_server_stats";
     debugLogfileName = "cm_async_server_stats_debug";
     errorLogfileName = "cm_async_server_stats_error";
     // Log and parameter setup needs the three names above, so they are set first.
     configureLogsAndParam(server.monParameters);
  }

  /**
   * Constuctor calls's in case when calling from command line
   */
  public cm_async_server_stats() {
    className = "cm_async_server_stats";
    debugLogfileName = "cm_async_server_stats_debug";
    errorLogfileName = "cm_async_server_stats_error";
    // No parameters object exists for a command-line run, so null is passed.
    configureLogsAndParam(null);
  }
  
  
  /**
   * Constructor call in case of monitor_executor running
   * 
   *  @param executor
   */
  public cm_async_server_stats(MonitorExecutor executor){

     // With executor set and server left null, startMonitor takes the executor branch to read its
     // arguments.
     this.executor = executor;
     monParam = executor.getMonParameters();
     className = "cm_async_server_stats";
     debugLogfileName = "cm_async_server_stats_debug";
     errorLogfileName = "cm_async_server_stats_error";
     configureLogsAndParam(executor.getMonParameters());
  }
  
  /**
   * Tries to open the MBean server connection, looping until it succeeds, retries run out or the
   * test ends. With retry false one failure returns false at once. With retry true each failure
   * adds one to currRetry and waits one interval; for example with maxRetryConnection 3 the fourth
   * failure finds currRetry 3, not below 3, and returns false, so at most four attempts are made.
   * A limit of 0 gives a single attempt.
   */
  public boolean initiateConnection(boolean retry) {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "initiateConnection", "", "", "Method Started");
    
    while (true) {

      try {
        
        createMBeanServerConnection();          
        
        // Resetting on success gives a later reconnect from runOnce the full retry budget again.
        currRetry = 0;
        
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "initiateConnection", "", "", "Connection made with server[" + hostName + ":" + port + "]");

        return true;

      } catch (Exception e) {

        cmonLog.stackTraceLog(className, "initiateConnection", "", "", "Caught exception in creating connection to Async server - ", e);          
        if (!retry) {
          return false;
        }

        // currRetry is only cleared on success, so failures from earlier reconnects in the same
        // run still count here.
        if (currRetry < maxRetryConnection) {
          currRetry++;
          cmonLog.debugLog(className, "initiateConnection", "", "", "Connection is not made with server[" + hostName + ":" + port + "], " +
            "It will retry on next inteval(" + interval + " ms). Retry Count = " + currRetry);
            logEvent("Critical", "Connection is not made with server[" + hostName + ":" + port + "], " +
            "It will retry on next inteval(" + interval + " ms). Retry Count = " + currRetry);
            
        }
        else {
          cmonLog.debugLog(className, "initiateConnection", "", "", "Connection is not made with the server, Current retry count " + currRetry +  " is excceded max retry count " + maxRetryConnection);
           logEvent("Critical", "Connection is not made with the server, Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);
          return false;
        }

        try {
          // One interval between attempts; an interrupted sleep is only logged and the loop still
          // goes on.
          Thread.sleep(interval);
        }
        catch(Exception ex) {
          cmonLog.debugLogStackTrace(className, "initiateConnection", "", "", "Exception in thread sleep = ", ex);
        }
        
        // Stops retrying once the test run has ended, even if retries remain.
        if(isTestOver()) {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "initiateConnection", "", "", "Connection is not made with server[" + hostName + ":" + port + "], " +
            "Beause testrun is over");

          return false;
        }
      }
    }
  }
  
  /**
   * Parses the command arguments into this monitor's settings and returns true only when a valid
   * stats type is set. isSpecificParsingEnable chooses between the newer style, handled here, and
   * the older style in parseAllOptions. Both paths then meet the print-level check, the stats type
   * check and the default port step. Any exception logs a critical event, closes the monitor and
   * returns false.
   */
  @Override
  public boolean parseOption(String[] args) {

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseOption", "", "", "Method called. Number of arguments = " + args.length);

    // An empty argument array is refused before any parsing is tried.
    if (args.length == 0) {
      cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank."); 
      return false;
    }
    
    try {
			if(this.isSpecificParsingEnable(args))
      {
        // The newer style uses the options string and newArgumentsList, turned into getopt long
        // options one to one.
        commandOptionsAsString = options;
        longopts = new LongOpt[newArgumentsList.size()];
        for (int i = 0; i < newArgumentsList.size(); i++) {
          ParseLongArgument obj = newArgumentsList.get(i);
          longopts[i] = new LongOpt(obj.getArgument(), obj.getIsArgRequired(),
                  null, obj.getShortArgument());
        }
        
        // Generic monitor options and JMX connection options are read by these shared parsers
        // first; the loop below only looks for the stats type.
        if(!parseMonitorGenericParam(args))
          return false;
        
        if(!parseJMXOption(args))
          return false;
        
        int c;
        boolean statsTypeSet = false;
        int index = 0;
        Getopt g = new Getopt(className, args, commandOptionsAsString, longopts);
        // With getopt's own error printing turned off, unknown options come back as '?' and are
        // only logged.
        g.setOpterr(false);

        while ((c = g.getopt()) != -1) {
          switch (c) {

            case 'S':  // mbean type
              // The flag passed in tells getAndCheckOptArg whether this option was already seen in
              // this parse.
              statsType =  getAndCheckOptArg(statsTypeSet, c, g);

              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "StatsType = " + statsType);

              statsTypeSet = true;
            break;
            
            case '?':
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + ((char) g.getOptopt()));
            break;
          }

        }
        
        // Without a stats type the monitor cannot run, so usage closes it and false is returned.
        if(!statsTypeSet) {
          usage("Mandatory option [-s/--statsName <mbeanType>] is required and mbean type should " +
                  "be one of them <message, service, e2eresponce, sparkservice, sparkmessage, " +
                  "camelmessage, camelservice, optimizermessage, optimizerservice, oneramessage, " +
                  "oneraservice, deltaredmessage, deltaredservice, smsmessage, smsservice, invmessage, " +
                  "invservice>.");
          return false;
        }
      }
      else {
        // The older style sets every option, including the stats type, inside parseAllOptions.
        if(!parseAllOptions(args))
          return false;
      }
      
     // Message, e2eresponce, sparkmessage and camelmessage types need printLevel "data"; these
     // comparisons of interned strings match only the exact lower-case spelling.
     if((statsType.intern() == MESSAGESTATS.intern() || statsType.intern() == RESPONCESTATS.intern() || statsType.intern() == SPARK_MESSAGE_STATS.intern() || statsType.intern() == CAMEL_MESSAGE_STATS.intern()) && !printLevel.equalsIgnoreCase("data")) {
        usage("Print Level should be data.");
	    	return false;
      }
     
     // Rejects any value other than the 17 known stats types; case is ignored here, so "Service"
     // passes.
     if(!(statsType.equalsIgnoreCase(MESSAGESTATS)) && !(statsType.equalsIgnoreCase(SERVICESTATS)) &&
       !(statsType.equalsIgnoreCase(RESPONCESTATS)) && !(statsType.equalsIgnoreCase(SPARK_SERVICE_STATS)) &&
       !(statsType.equalsIgnoreCase(SPARK_MESSAGE_STATS)) && !(statsType.equalsIgnoreCase(CAMEL_MESSAGE_STATS)) && 
       !(statsType.equalsIgnoreCase(CAMEL_SERVICE_STATS)) && !(statsType.equalsIgnoreCase(OPTIMIZER_MESSAGE_STATS)) &&
       !(statsType.equalsIgnoreCase(OPTIMIZER_SERVICE_STATS)) && !(statsType.equalsIgnoreCase(ONERA_MESSAGE_STATS)) &&
       !(statsType.equalsIgnoreCase(ONERA_SERVICE_STATS)) && !(statsType.equalsIgnoreCase(DELTARED_MESSAGE_STATS)) &&
       !(statsType.equalsIgnoreCase(DELTARED_SERVICE_STATS)) && !(statsType.equalsIgnoreCase(SMS_MESSAGE_STATS)) &&
       !(statsType.equalsIgnoreCase(SMS_SERVICE_STATS)) && !(statsType.equalsIgnoreCase(INV_MESSAGE_STATS)) &&
       !(statsType.equalsIgnoreCase(INV_SERVICE_STATS)) ) {
       usage("Mandatory option [-S/--statsName <mbeanType>] should " +
                "be one of them <message, service, e2eresponce, sparkservice, sparkmessage, " +
                  "camelmessage, camelservice, optimizermessage, optimizerservice, oneramessage, " +
                  "oneraservice, deltaredmessage, deltaredservice, smsmessage, smsservice, invmessage, " +
                  "invservice>.");
        return false;
      }
       // Example: a host given with port "" ends up connecting to port 9019.
       if(hostName != null && port.equals("")) {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Using default port for connection  = " + ASYNC_DEFAULT_PORT);    
          port = ASYNC_DEFAULT_PORT;
        }
        
        return true;

    } catch (Exception e1) {

      // Parsing errors end the monitor rather than leaving it half configured.
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parse Option = ", e1);
      logEvent("Critical", "Error in Parsing arguments");
      closeMonitor();
    }

    return false;
  }
  
  /**
   * Parses the older argument style into the inherited connection, SSL, interval and retry fields.
   * Each xxxSet flag records that an option was seen; it goes to getAndCheckOptArg on the next
   * occurrence and to validateJMXArguments at the end, which decides whether the collected
   * connection options are complete. Returns false when the stats type is missing, validation
   * fails or an exception occurs.
   */
  public boolean parseAllOptions(String[] args) {
    
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseAllOptions", "", "", "Method called.");
    
    try{
      int ch = 0; 
      boolean hostNameSet = false;
      boolean portSet = false;
      boolean userSet = false;
      boolean passwordSet = false;
      boolean statsTypeSet = false;
      int index=0;
      boolean vecPrefixSet = false;
      boolean urlSet = false;
      boolean intervalSet = false;
      boolean retrySet = false;
      boolean trustStoreSet = false;
      boolean trustStorePasswordSet = false;
      boolean trustStoreTypeSet = false;
      boolean keyStoreSet = false;
      boolean keyStorePasswordSet = false;
      boolean searchPatternSet = false;
      boolean occurenceIdSet = false;
      boolean processIdSet = false;
      boolean retryIntervalSet = false;
      boolean processIdFileSet = false;
      
      longopts = new LongOpt[OldArgumentsList.size()];
    
      commandOptionsAsString = "h:p:U:P:s:S:i:u:r:X:t:T:y:Z:K:m:o:n:R:f:DIe";
      for(int i=0; i<OldArgumentsList.size(); i++)
      {
        ParseLongArgument obj = OldArgumentsList.get(i);
        longopts[i] = new LongOpt(obj.getArgument(), obj.getIsArgRequired(), null, obj.getShortArgument());
      }

      Getopt g = new Getopt(className, args, commandOptionsAsString, longopts);    
      g.setOpterr(false);
      
      while ((ch = g.getopt()) != -1)
      {
        switch (ch)
        {
          case 'h':
            hostName = getAndCheckOptArg(hostNameSet, ch, g);
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Async Server host name = " + hostName);
              
            hostNameSet = true;
          break;
            
          case 'p':
            port = getAndCheckOptArg(portSet, ch, g);
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Async Server JMX port = " + port);
            
            portSet = true;
          break;    
            
          case 'U':
            userName = getAndCheckOptArg(userSet, ch, g);

            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Async Server user name = " + userName);

            userSet = true;
          break;
            
          case 'P':
            password = getAndCheckOptArg(passwordSet, ch, g);
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Async Server password = ******");
              
            passwordSet = true;
          break;
            
          case 's':
            statsType = getAndCheckOptArg(statsTypeSet, ch, g);
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Argument mbean type= " + statsType);

            statsTypeSet = true;         
          break;
           
          case 'i':
            String strInterval = getAndCheckOptArg(intervalSet, ch, g);
            intervalSet = true;
            
            // ValidateInterval turns the text into the interval in milliseconds used for sleeping
            // between samples and retries.
            interval = cmonUtils.ValidateInterval(strInterval);
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Argument Interval = " + strInterval);
          break;
            
           case 'u':
            // The given URL text is turned into the connector service URL before being stored.
            connectorURL = mapURLStrToServiceURL(getAndCheckOptArg(urlSet, ch, g));
                      
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Argument serviceUrl = " + connectorURL);
            
            urlSet = true;       
          break;
            
          // A retry count that is not a number, or is negative, falls back to 60; for example
          // "abc" and "-5" both give 60, while "0" is kept and allows just one connection attempt.
          case 'r':
            String monRetryConn = getAndCheckOptArg(retrySet, ch, g);
            retrySet = true;
            
            try {
              maxRetryConnection = Integer.parseInt(monRetryConn);
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseAllOptions", "", "", "Argument Retry = " + monRetryConn);
            }
            catch(Exception e) {
              maxRetryConnection = 60;
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseAllOptions", "", "", "Incorrect Argument Retry = " + monRetryConn + ", Setting default value 60");
            }
            if(maxRetryConnection < 0) {
              maxRetryConnection = 60;
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseAllOptions", "", "", "Argument Retry is less than zero = " + monRetryConn + ", Setting default value 60");
            }
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Monitor Maximum Retry Count = " + maxRetryConnection);
          break;
            
          case 'X' :
            vectorPrefix = getAndCheckOptArg(vecPrefixSet, ch, g);
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Argument Vector Prefix = " + vectorPrefix);
        
            // "NOPREFIX" means no prefix at all; printData then sends labels without a prefix and
            // separator.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
          
            vecPrefixSet = true;
          break;
           
          case 'D':
            // Debug is turned on through the shared config rather than a field of this class.
            cmonConfig.addConfigParam("debugFlag", "on");
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Argumet debug Level = on");
          break;
            
          case 'Z':
            keyStore =  getAndCheckOptArg(keyStoreSet, ch, g);
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseAllOptions", "", "", "KeyStore path = " + keyStore);
            
            keyStoreSet = true;
          break;
            
          case 'K':
            keyStorePassword = getAndCheckOptArg(keyStorePasswordSet, ch, g);
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseAllOptions", "", "", "KeyStore Password = ******");
            
            keyStorePasswordSet = true;
          break;
            
          case 'e':
            isPasswordEncrypted = true;
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseAllOptions", "","", "Password encryption enabled");
          break;    
            
          case 't':
            trustStore = getAndCheckOptArg(trustStoreSet, ch, g);
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Trust store = " + trustStore);
            
            trustStoreSet = true;
          break;
            
          case 'T':
            trustStorePassword = getAndCheckOptArg(trustStorePasswordSet, ch, g);
               
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Trust store password = ******");

            trustStorePasswordSet = true;
          break;
            
          case 'y':
            trustStoreType = getAndCheckOptArg(trustStoreTypeSet, ch, g);
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Trust store type = " + trustStoreType);

            trustStoreTypeSet = true;
          break;
          
          case 'I':
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Two way SSL is Enabled");

            isTwoWaySSLEnabled = true;
          break;
          
          case 'm':
            // Passing false means -m may be given more than once; each decoded pattern is appended
            // to the list.
            String searchPattern = cmonUtils.decode(getAndCheckOptArg(false, ch, g));
            searchPatternList.add(searchPattern);
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Setting search pattern = " + searchPatternList);
             
            searchPatternSet = true;
          break;
          
          case 'o':
            String strId = getAndCheckOptArg(occurenceIdSet, ch, g);
            
            try {
              // A non-numeric occurrence id falls back to 1 and parsing carries on.
              occurenceID = Integer.parseInt(strId);
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseAllOptions", "", "", "Setting Occurence Id = " + occurenceID);
            } catch(Exception e) {
              occurenceID = 1;
              
              cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Caught exception in parsing Occurence ID (" + strId + "), Setting Default value as 1.", e);
            }
            
            occurenceIdSet = true;
          break;
          
          case 'n':
            processID = getAndCheckOptArg(processIdSet, ch, g);
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Setting JVM Process Id = " + processID);
             
            processIdSet = true;
          break;

          case 'R':
            String retryInterval = getAndCheckOptArg(retryIntervalSet, ch, g);
            
            // The retry interval text is checked and converted by ValidateMonitorRetryInterval
            // before being kept.
            monitorRetryInterval = cmonUtils.ValidateMonitorRetryInterval(retryInterval);
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseAllOptions", "", "", "monitor retry interval = " + monitorRetryInterval + " ms.");
             
            retryIntervalSet = true;
          break;
          
          case 'f':
            processIdFilePath = getAndCheckOptArg(processIdFileSet, ch, g);
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseAllOptions", "", "", "process id file path = " + processIdFilePath);

            processIdFileSet = true;
          break;
          
          case '?':
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + ((char) g.getOptopt()));
          break;
        }
      }

      // The stats type is the only option this method insists on itself; the rest go through
      // validateJMXArguments.
      if(!statsTypeSet) {
        usage("Mandatory option [-s/--statsName <mbeanType>] is required and mbean type should " +
                "be one of them <message, service, e2eresponce, sparkservice, sparkmessage, " +
                "camelmessage, camelservice, optimizermessage, optimizerservice, oneramessage, " +
                "oneraservice, deltaredmessage, deltaredservice, smsmessage, smsservice, invmessage, " +
                "invservice>.");
        return false;
      }

      // The seen flags let validateJMXArguments check which connection, SSL and process options
      // were supplied together.
      if(!validateJMXArguments(hostNameSet, portSet, userSet, passwordSet, trustStoreSet, trustStorePasswordSet, keyStoreSet, keyStorePasswordSet,
              searchPatternSet, processIdSet, processIdFileSet))
        return false;

      return true;
    }catch(Exception e1){
      cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Exception in parse Option = ", e1);
      logEvent("Critical", "Error in Parsing arguments");
      closeMonitor();
    }
    return false;
  }
  
  /**
   * Reports a bad option as a critical event and shuts down the connection and the monitor;
   * callers return false right after.
   */
  @Override
  public void usage(String message) {

    logEvent("Critical" , "Error:"+message);
    closeConnection();
    closeMonitor();
  }
  
  
  /**
   * Command-line entry: output goes to standard output, and isFromMain keeps the runOnce loop
   * going because no parameters object exists.
   */
  public static void main(String[] args) {
  
    cm_async_server_stats cmApp = new cm_async_server_stats();
    cmApp.isFromMain = true;
    cmApp.outToClient = new DataOutputStream(System.out);
    
    if(cmApp.parseOption(args))
      cmApp.runOnce();
  }
  
  /**
   * Picks the argument string from the server or the executor, parses it, then hands over to
   * runOnce. Only the server path sets outToClient, pointing it at the client socket. Any
   * exception closes the connection and the monitor.
   */
  @Override
  public void startMonitor() {
    
    try {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "startMonitor", "", "", "method called");

      String monArgument = null;
      if(server != null){
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "", "Method called from Server, Args = " + server.monParameters.cmdArgs);
        
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        
        monArgument = server.monParameters.cmdArgs;
      } else {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "", "Method called from Monitor Executor, Args = " + executor.getMonParameters().cmdArgs);
          
        monArgument = executor.getMonParameters().cmdArgs;
      }

      // The single argument string is split into an array for getopt; a parse failure has already
      // closed the monitor.
      if(!parseOption(cmonUtils.convertStringTOStringArray(monArgument))) {
        return;
      }

      runOnce();

    } catch (Exception ex) {

       cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor exception - ", ex);
       closeConnection();
       closeMonitor();
     }
   }

  /**
   * Main sampling loop. It connects first, with retries, and builds the data reader once. Each
   * pass reads a sample and prints it; a failed read closes the connection and reconnects,
   * skipping output for that pass. The loop ends when the parameters object is interrupted (unless
   * started from main), when the test is over or when reconnecting fails; each exit except an
   * interrupted loop closes the connection and monitor.
   */
  @Override
  public void runOnce() {
    
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "runOnce", "", "", "method called");
    
    long diff = 0;
    long sleep = 0;
    
    try {
      
      // Without a first connection there is nothing to read, so the monitor shuts down.
      if (!initiateConnection(true)) {
        cmonLog.errorLog(className, "runOnce", "", "", "Error in connecting Async server with host = " + hostName + " port = " + port);
        closeConnection();
        closeMonitor();
        return ;
      }
      
      // The reader gets the open MBean server connection, stats type, prefix and separator it
      // needs to build labels and values.
      dataReader = new AsyncServerDataReader(cmonLog, cmonUtils, vectorPrefix, mbServerConnection, statsType, strVectorSeparator);
      while((monParam != null && !monParam.isInterrupted()) || isFromMain) {      
        // Start time of this pass, used below to subtract processing time from the interval.
        diff = System.currentTimeMillis();

        if (dataReader.getAndSetData()) {
            printData();
          
        } else {
          cmonLog.errorLog(className, "printVector", "", "", "Connection is not made with server[" + hostName + ":" + port + "] or Metrics are not found related to monitor");
          logEvent("Critical", "Connection is not made with server[" + hostName + ":" + port + "] or Metrics are not found related to monitor.");
          this.closeConnection();
          // Reconnect uses the same retry rules as startup; running out of retries ends the
          // monitor.
          if (!initiateConnection(true)) {
             cmonLog.errorLog(className, "getAndSetData", "", "", "Error in connecting Async server with host = " + hostName + " port = " + port);
             closeConnection();
             closeMonitor();
             return ;
          }
        }
          
        // Checked after every sample so the monitor stops soon after the test ends.
        if(isTestOver()) {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);

          closeConnection();
          closeMonitor();
        return;
      }
        
        diff = System.currentTimeMillis() - diff;
        
        // Example: interval 10000 ms and 1200 ms of work give a 8800 ms sleep; work of 10000 ms or
        // more gives no sleep and the next sample starts at once.
        sleep = interval - diff;
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Time taken in processing sample = " + diff + ", sleep interval = " + sleep);

            if(sleep > 0) {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Thread is sleeping for " + sleep + " ms.");

          Thread.sleep(sleep);
         } else {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + diff + " is more then or equal inteval, so monitor continue to next sample.");
          }

        }
      }
     catch (Exception ex) {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", ex);
      closeConnection();
      closeMonitor();
    }
  }
   
  /**
   * Sends one sample from the reader's data map to outToClient and returns true, or false after an
   * exception, which also closes the connection and the monitor. A "custom" entry is sent as is.
   * Otherwise each label is sent with its index, new labels once with their name, and labels no
   * longer present are reported through a delete message.
   */
  private boolean printData()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "printData", "", "", "Method started");
   
    try
     {
      boolean isNewIndex;
      String dataSample = "";
      
      HashMap<String,Model> dataMap = dataReader.getDataMap();
      
      // labels present in the current sample, used to find vectors to delete
      HashMap<String, String> inMsgLables = new HashMap<String, String> ();
      // SAMPLE_BEGIN and SAMPLE_END frame the sample only when more than one sample is requested;
      // with no parameters object there is no framing.
      if(monParam != null && monParam.getNumSamples() > 1) {
        dataSample = "SAMPLE_BEGIN\n";
        sendData(dataSample);
      }
      
      if(dataMap.size() > 0) {
         // A "custom" entry replaces the whole indexed output: its printResult is sent and no
         // indexes or deletes are handled.
         if(dataMap.containsKey("custom")){
            sendData(((Model) dataMap.get("custom")).printResult());
         }else {
            Iterator it = dataMap.entrySet().iterator();
            while (it.hasNext()) {
              isNewIndex = false;
              Map.Entry pair = (Map.Entry)it.next();
    
              // A label seen for the first time gets the next index, for example 0 for the first
              // label of the run, and is flagged so its name is sent once.
              if(!indexResultMap.containsKey(pair.getKey())) {
                indexResultMap.put((String)pair.getKey(), vecSeqIDs++);
                isNewIndex = true;
              }
              
              if(!inMsgLables.containsKey(pair.getKey()))
                inMsgLables.put((String)pair.getKey(), "");
             
              dataSample = "";
              // With prefix "App" and separator <sep>, a new label "Orders" at index 0 is sent as
              // "0:App<sep>Orders|<values>", and on later samples just "0|<values>".
              if(vectorPrefix != null && ! vectorPrefix.equalsIgnoreCase("")){
              if (isNewIndex)
                  dataSample = indexResultMap.get(pair.getKey()) + ":" + vectorPrefix + strVectorSeparator + (String)pair.getKey() + "|" + ((Model) pair.getValue()).printResult();
              else
                  dataSample = indexResultMap.get(pair.getKey()) + "|" + ((Model) pair.getValue()).printResult();
                if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "printData", "", "", "dataSample = " + dataSample);
              }
              else {
              // Same line format without prefix and separator, for example "0:Orders|<values>" and
              // later "0|<values>".
              if (isNewIndex)
                  dataSample = indexResultMap.get(pair.getKey()) + ":" + (String)pair.getKey() + "|" + ((Model) pair.getValue()).printResult();
              else
                  dataSample = indexResultMap.get(pair.getKey()) + "|" + ((Model) pair.getValue()).printResult();
                if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "printData", "", "", "dataSample = " + dataSample);
              }
              
              sendData(dataSample);
    
            }
            // Compares every indexed label with the labels of this sample; an empty result means
            // nothing disappeared and nothing is sent.
            dataSample = cmonUtils.getDeleteVectorsFromSample(indexResultMap, inMsgLables);
            if(!dataSample.equals("")) {
              if(cmonLog.debugLevel >= CmonLog.INFO)
                 cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage for " + dataSample);
               sendData(dataSample);
            }
         }
      } else {
          // An empty sample is reported as critical but still returns true, so runOnce does not
          // reconnect for it.
          cmonLog.errorLog(className, "printData", "", "", "Metrics are not found related to monitor "
          + " with server [" + hostName + ":" + port + "]");

             logEvent("Critical", "Metrics are not found related to monitor "
            + " with server [" + hostName + ":" + port + "]");
            }
      if(monParam != null && monParam.getNumSamples() > 1) {
        dataSample = "SAMPLE_END\n";
        sendData(dataSample);
      }
        return true;
    }catch(Exception e) {
        cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
        logEvent("Critical", "Connection closed by netstorm");
        closeConnection();
        closeMonitor();
    }
    
    return false;
  }
  
}
