/*
 * Collects statistics for one chosen MBean type from a WebSphere Liberty server over JMX and
 * writes each sample to the client stream or to standard output. Control enters through
 * startMonitor (server or executor) or main. parseOption fills the connection settings, filters
 * and stats type, initiateConnection opens the MBean server connection, and runOnce loops: it
 * builds a WebsphereLibertyDataReader, collects and prints a sample, then sleeps for the rest of
 * the interval. When a sample throws, restartMonitor waits, counts a retry and reconnects, and
 * runOnce starts a new pass. The retry state (retryFlag, currRetry, isConnectionCreated) is shared
 * by runOnce, restartMonitor and initiateConnection.
 */
package com.dorrerio.monitoring.websphere_liberty;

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
import java.util.Arrays;
import java.util.HashMap;

/**
 * Builds on cm_jmx_monitor, which supplies the connection, logging, interval, vector prefix, retry
 * fields and the generic argument parsing used below; this class adds the stats type, the filters
 * and the sampling loop.
 */
public class cm_websphere_liberty_stats extends cm_jmx_monitor implements Monitor{

  /**
   * Stats type given by -S in the new argument format or -M in the old one; parsing fails without
   * it, and the value "JVM" (any case) forbids filters.
   */
  private String mbeanType;
  
  /**
   * Replaced with a new instance at the start of every runOnce pass, so it always wraps the
   * connection that is current for that pass.
   */
  private WebsphereLibertyDataReader websphereLibertyDataReader = null;
  /**
   * Comma-separated names from the positive filter option; stays null when the option is absent or
   * empty, and cannot be combined with the negative filter.
   */
  private ArrayList<String> positiveFiltersList = null;
  /**
   * Same as the positive list but for the negative filter option; at most one of the two lists is
   * accepted by parsing.
   */
  private ArrayList<String> negativeFiltersList = null;
  /**
   * Null when the no-argument constructor is used (standalone); the sampling loop then depends on
   * isFromMain, and printData writes no sample markers.
   */
  private MonParameters monParam = null;
  /**
   * The same map object is passed to every reader that runOnce builds, including readers built
   * after a reconnect.
   */
  private HashMap<String, Integer> indexResultMap = new HashMap<String, Integer>();
  /**
   * Set true only when initiateConnection connects without an exception, and cleared at the start
   * of each restartMonitor call; startMonitor, main and runOnce's restart decision read it.
   */
  private boolean isConnectionCreated = false;
  /**
   * Long-option table for the new argument format; each entry holds the long name, whether it
   * takes a value (1) or not (0), and the short letter it maps to.
   */
  private static ArrayList<ParseLongArgument> newArgumentsList = new ArrayList<ParseLongArgument>();
  /**
   * Long-option table for the old argument format; several letters differ from the new table, for
   * example statsName is 'M' here but 'S' there.
   */
  private static ArrayList<ParseLongArgument> OldArgumentsList = new ArrayList<ParseLongArgument>();
  /**
   * Short-option string for the new format; a letter followed by a colon takes a value, and R, Q,
   * e and D are bare flags.
   */
  private String options = "S:X:i:r:h:p:U:P:t:T:y:Z:K:u:o:f:m:n:M:N:z:RQeD";

  
  static {
  // In this table 'S' is the stats type, 'M'/'N' are the positive and negative filters, and 'e' is
  // a bare flag.
  newArgumentsList.add(new ParseLongArgument("statsName", 1, 'S'));
  newArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));
  newArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
  newArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));
  newArgumentsList.add(new ParseLongArgument("vecPrefix", 1, 'X'));
  newArgumentsList.add(new ParseLongArgument("posFilter", 1, 'M'));
  newArgumentsList.add(new ParseLongArgument("negFilter", 1, 'N'));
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
  }

  static {
  // In this table 'M' is the stats type and 'S' the positive filter, the reverse of the new table,
  // while 'e' and 'c' take encrypted password values.
  OldArgumentsList.add(new ParseLongArgument("host", 1, 'h'));
  OldArgumentsList.add(new ParseLongArgument("port", 1, 'p'));
  OldArgumentsList.add(new ParseLongArgument("user", 1, 'U'));
  OldArgumentsList.add(new ParseLongArgument("pwd", 1, 'P'));
  OldArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));
  OldArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));
  OldArgumentsList.add(new ParseLongArgument("url", 1, 'u'));
  OldArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
  OldArgumentsList.add(new ParseLongArgument("vecPrefix", 1, 'X'));
  OldArgumentsList.add(new ParseLongArgument("statsName", 1, 'M'));
  OldArgumentsList.add(new ParseLongArgument("posFilter", 1, 'S'));
  OldArgumentsList.add(new ParseLongArgument("negFilter", 1, 'N'));
  OldArgumentsList.add(new ParseLongArgument("encryptTrustPwd", 1, 'e'));
  OldArgumentsList.add(new ParseLongArgument("encryptPwd", 1, 'c'));
  OldArgumentsList.add(new ParseLongArgument("truststoreFile", 1, 't'));
  OldArgumentsList.add(new ParseLongArgument("truststorePwd", 1, 'T'));
  OldArgumentsList.add(new ParseLongArgument("truststoreFileType", 1, 'y'));
  OldArgumentsList.add(new ParseLongArgument("keystoreFile", 1, 'Z'));
  OldArgumentsList.add(new ParseLongArgument("keystorePwd", 1, 'K'));
  OldArgumentsList.add(new ParseLongArgument("isTwoWaySSL", 0, 'R'));
  OldArgumentsList.add(new ParseLongArgument("searchPattern", 1, 'm'));
  OldArgumentsList.add(new ParseLongArgument("index", 1, 'o'));
  OldArgumentsList.add(new ParseLongArgument("pid", 1, 'n'));
  OldArgumentsList.add(new ParseLongArgument("pidFile", 1, 'f'));
                 
  }
  /**
   * Used by main; configureLogsAndParam gets null and server, executor and monParam stay null.
   */
  public cm_websphere_liberty_stats(){
    className = "cm_websphere_liberty_stats";
    debugLogfileName = "cm_websphere_liberty_stats_debug";
    errorLogfileName = "cm_websphere_liberty_stats_error";
    configureLogsAndParam(null);
  }

  /**
   * Takes its parameters from the server; startMonitor later writes to this server's client
   * socket.
   */
  public cm_websphere_liberty_stats(Server server) {
    this.server = server;
    className = "cm_websphere_liberty_stats";
    debugLogfileName = "cm_websphere_liberty_stats_debug";
    errorLogfileName = "cm_websphere_liberty_stats_error";
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  }
  
  /**
   * Takes its parameters from the executor; with server left null, startMonitor reads arguments
   * from the executor.
   */
  public cm_websphere_liberty_stats(MonitorExecutor executor) {
    this.executor = executor;
    className = "cm_websphere_liberty_stats";
    debugLogfileName = "cm_websphere_liberty_stats_debug";
    errorLogfileName = "cm_websphere_liberty_stats_error";
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * Runs the sampling loop until the test ends, the parameters report an interrupt, a fatal error
   * occurs or retries run out. The outer do-while repeats the whole pass only when the catch path
   * reconnected successfully.
   */
  @Override
  public void runOnce() {
    
    cmonLog.debugLog(className, "runOnce", "", "", "method called");
    
    // Becomes true only in the catch path, after restartMonitor has reconnected; every other exit
    // leaves it false and ends the method.
    boolean restart;
    do {
    restart = false;
    // The reader is built fresh on every pass, including each pass after a reconnect by
    // restartMonitor, so it is handed the connection field as it stands after a reconnect.
    websphereLibertyDataReader = new WebsphereLibertyDataReader(cmonLog, mbServerConnection, positiveFiltersList, 
                                      negativeFiltersList, vectorPrefix, mbeanType, strVectorSeparator, cmonUtils);
    
    // Must be done before the first getMBeanData call of the pass so the new reader works with the
    // shared index map.
    websphereLibertyDataReader.setVecIndexMap(indexResultMap);
    
    try {
      
      long sampleStartTime;
      long sampleEndTime;
      long timeTakenInProcessing;
      long timeRemainingToSleep;
      
      // Since && binds tighter than ||, this reads (monParam present and not interrupted) or
      // isFromMain, so a standalone run loops until the test ends or an error stops it.
      while (monParam != null && !monParam.isInterrupted() || isFromMain) {
        
        // Checked at the top of each sample, so a finished test stops the monitor before any
        // further data is collected.
        if(isTestOver()){
          
          Utils.logErrorMsg(className, outToClient, "ERR_E296",
          		"Test is over hence closing the monitor", executor, cmonLog);
          closeConnection();
          closeMonitor();
          return;
        }
        
        sampleStartTime = System.currentTimeMillis();
        
        //Collecting MBeans data
       
        if(!websphereLibertyDataReader.getMBeanData()){
        	// A false result means the reader could not handle the stats type; the monitor closes
        	// at once without retry, unlike an exception, which goes to the reconnect path.
        	Utils.logErrorMsg(className, outToClient, "", "Stats :"+ mbeanType +"is not supported", executor, cmonLog);
        	logEvent("Critical", "Stats : " + mbeanType + " is not supported");
      	  closeConnection();
      	  closeMonitor();
      	  return;
        }
        
        //Printing all collected MBean data
        if(!printData())
          return;

        // Reaching here after a reconnect resets the retry state, so maxRetryConnection limits
        // consecutive failed reconnects, not the total over the run; e.g. a failure, a reconnect
        // with currRetry 1, then a good sample brings currRetry back to 0.
        if (retryFlag) {
          cmonLog.debugLog(className, "runOnce", "", "", "All Datas of mbeans collected and printed Successfully after recreating a new connection.Making retry flag to false and retry count to 0 again.");
          retryFlag = false;
          currRetry = 0;
        } else {
          cmonLog.debugLog(className, "runOnce", "", "", "All Datas of mbeans collected and printed Successfully.No connection failure Occured .");
        }
        
        // The sleep covers only what is left of the interval; e.g. interval 10000 ms and 2500 ms
        // of work gives a 7500 ms sleep, while 12000 ms of work gives -2000 and the next sample
        // starts at once.
        sampleEndTime = System.currentTimeMillis();
        timeTakenInProcessing = sampleEndTime - sampleStartTime;
        timeRemainingToSleep = interval - timeTakenInProcessing;
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + timeTakenInProcessing + ", sleep interval = " + timeRemainingToSleep);
        if (timeRemainingToSleep <= 0) {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTakenInProcessing + " is more then or equal inteval, so monitor continue to next sample.");
          continue;
        } else {
          cmonLog.debugLog(className, "runOnce", "", "", "Thread is sleeping for " + timeRemainingToSleep + " ms.");
          Thread.sleep(timeRemainingToSleep);
        }
      }
    } catch (Exception ex) {
      // Any exception from collecting, printing or sleeping lands here. If no retry is in
      // progress, restartMonitor reconnects; if retryFlag is still set, the failure came before a
      // clean sample after a reconnect, and the monitor is closed instead.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
      logEvent("Critical", "Connection with java process is disconnected. Retrying with " + (currRetry + 1));
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", ex);
      if(!retryFlag) {
        
        restartMonitor();
        // restartMonitor leaves this false when the retry limit was reached, in which case the
        // do-while ends and the method returns.
        restart = isConnectionCreated;
      } else {
        
        Utils.logErrorMsg(className, outToClient, "ERR_E277", "Exception in runOnce", executor, cmonLog);
        closeConnection();
        closeMonitor();
      }
    }
    } while (restart);
  }


   /*
  *-This restartMonitor method is to retry making connection to the j2ee server with jmx service url.
  * */
 private void restartMonitor() {
 
   // Works together with initiateConnection: each failed connect attempt calls back here, so
   // attempts repeat until one connects or currRetry reaches maxRetryConnection; the call depth
   // grows by one per failed attempt.
   cmonLog.debugLog(className, "restartMonitor", "", "", "Method Started for retryCount : "+currRetry+" ,"+maxRetryConnection);
   // Cleared first so that any path that does not reconnect leaves runOnce's restart decision
   // false.
   isConnectionCreated = false;
   // With maxRetryConnection 0, the first failure closes the monitor; with 3, three reconnect
   // attempts are allowed before closing.
   if (currRetry >= maxRetryConnection) {
     
     Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
     cmonLog.debugLog(className, "restartMonitor", "", "", "Total retry count exceded the maximum retry count");
     closeConnection();
     closeMonitor();
     return;
   }

    try {
    // Waits a full interval before reconnecting; an interrupted sleep is only logged and the
    // attempt still goes ahead.
    Thread.sleep(interval);
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "restartMonitor", "", "", "Exception in retry interval", ex);
    }
      // retryFlag must be set before initiateConnection, because its failure path calls back here
      // only while the flag is set; otherwise a failed attempt would close the monitor.
      retryFlag = true;
      currRetry++;
    
    initiateConnection();
    // runOnce resumes sampling itself once this call returns with a connection.
 }
 
 /*
  * Print the Data results in netstorm supporting Format
  * @return, a boolean value, whether the Printing the data is successfully 
  * */
 private boolean printData() {
   // Writes the reader's formatted lines for the current sample and returns false after closing
   // the monitor if sending fails.
   cmonLog.debugLog(className, "printData", "", "", "Method started");
   
   // Called outside the try, so an exception from the reader reaches runOnce's catch and the
   // reconnect path, while a sending error is handled below and closes the monitor.
   ArrayList<String> allData = websphereLibertyDataReader.printResult();
   
   try {
     
     // Sample markers frame the output only when parameters exist and more than one sample is
     // requested; standalone runs never write them.
     if (monParam != null && monParam.getNumSamples() > 1)
       sendData("SAMPLE_BEGIN\n");
     
     // A null or empty result writes no data lines, yet the markers are still sent and the method
     // still reports success.
     if (allData != null && allData.size() > 0) {
       
       for (String data : allData) {
         sendData(data);
       }
     }
     
     if (monParam != null && monParam.getNumSamples() > 1)
       sendData("SAMPLE_END\n");
     
     return true;
   } catch (Exception ex) {
     Utils.logErrorMsg(className, outToClient, "ERR_E278", ex.getMessage(), executor, cmonLog);
     cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", ex);
     logEvent("Critical", "Connection closed by netstorm");
     closeConnection();
     closeMonitor();
     return false;
   }
 }

 /*-Logs the given error as a critical event and closes the monitor.*/
  @Override
  public void usage(String errMsg) {

     // Closes both the connection and the monitor; callers still return false themselves after
     // calling it.
     logEvent("Critical", "Error:" + errMsg);
     closeConnection();
     closeMonitor();
  }

 /*-Parses the monitor arguments, using the new argument format when it is enabled,
  * otherwise the old one.*/
  @Override
  public boolean parseOption(String[] lCommandOptsAsArray) {
              
    // The array is logged as given, before any checks.
    cmonLog.debugLogAlways(className, "parseOption", "", "","Method called. Arguments = " + Arrays.asList(lCommandOptsAsArray));

    // An empty array is rejected without closing the monitor or logging an event, unlike the other
    // failures below.
    if (lCommandOptsAsArray.length == 0) { 
      cmonLog.errorLog(className, "parseOption", "", "","command Options As String (Argument Mapping) can not be blank.");
      return false;
    }

    try {
      
      // When this returns true, the new format is parsed below; otherwise parseAllOptions handles
      // the old format.
      boolean sts = isSpecificParsingEnable(lCommandOptsAsArray);
      
      if(sts)
      {
        // The short string and the long-option array are rebuilt from the new table on every call,
        // before the generic parsers read them.
        commandOptionsAsString = options; 
        longopts = new LongOpt[newArgumentsList.size()];
        
        for (int i = 0; i < newArgumentsList.size(); i++) {
          ParseLongArgument obj = newArgumentsList.get(i);
          longopts[i] = new LongOpt(obj.getArgument(), obj.getIsArgRequired(), null, obj.getShortArgument());
        }
        // The generic and JMX parsers run over the same arguments first; the loop below handles
        // only the filters and the stats type, and every other letter falls to default.
        if(!parseMonitorGenericParam(lCommandOptsAsArray))
          return false;
        
        if(!parseJMXOption(lCommandOptsAsArray))
          return false;
        
        int ch;
        String arg = null;
        boolean posFilterSet = false;
        boolean negFilterSet = false;
        boolean mbeanSet = false;
        
        // With error printing off, Getopt reports an unknown option as '?' and parsing carries on.
        Getopt g = new Getopt(className, lCommandOptsAsArray, commandOptionsAsString, longopts);
        g.setOpterr(false); 
        while ((ch = g.getopt()) != -1) {
          switch (ch) {
            
           
            case 'M': // positive filter
              
              arg = getAndCheckOptArg(posFilterSet, ch, g);
              
              // An empty value leaves the list unset; a repeated option replaces the list rather
              // than extending it. String.split drops trailing empty items, so "a,b," gives [a,
              // b], while "a,,b" gives [a, , b].
              if(arg != null && !"".equalsIgnoreCase(arg)) {
                String [] comParam = arg.split(","); 
                
                positiveFiltersList = new ArrayList<String>();
                
                for (int i = 0;i < comParam.length; i++) {
                  
                  positiveFiltersList.add(comParam[i]);
                }
              }
              
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting positive filter list = " + arg);
              posFilterSet = true;
              break;
              
            case 'N': // negative filter
              
              arg = getAndCheckOptArg(negFilterSet, ch, g);
              
              if(arg != null && !"".equalsIgnoreCase(arg)) {
                
                String [] comParam = arg.split(","); 
                negativeFiltersList = new ArrayList<String>();
                
                for (int i = 0;i < comParam.length; i++) {
                  negativeFiltersList.add(comParam[i]);
                }
              }
              
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting negative filter list = " + arg);
              negFilterSet = true;
              break;  
              
             
            // The value is stored as given; whether the type is usable is only found out in
            // runOnce when getMBeanData returns false.
            case 'S': // Mbean type
              mbeanType = getAndCheckOptArg(mbeanSet, ch, g);
              
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting mbean type= "+ mbeanType);

              mbeanSet = true;
              break;
              
            case '?': // when the passed option is not in definition
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
              break;
              
            default:
              break;
          }
        }
        
        // The checks run in this order: stats type present, filters not both given, then the JVM
        // restrictions.
        if(!mbeanSet) {
          
          usage("Mandatory option [-S/--statsName <mbeanType>] is required and mbean "
              + "type should be one of them <Servlet, JVM, ThreadPool, Session, JDBC>.");
          
          return false;
        }
        
        if(posFilterSet && negFilterSet){
          
          Utils.logErrorMsg(className, outToClient, "ERR_E216",
              "Both positive filter [ -M/--posFilter]"+
                  " and negative filter [ -N/--negFilter]"+
                  " cannot be used together.", executor, cmonLog);
          usage("Both positive filter [ -M/--posFilter]"
              + " and negative filter [ -N/--negFilter]"
              + " cannot be used together.");
          return false;
        }
        
        
        // JVM stats reject either filter and the header print level; printLevel comes from the
        // generic parsing done above.
        if("JVM".equalsIgnoreCase(mbeanType) && (posFilterSet || negFilterSet ||  printLevel.equalsIgnoreCase("header"))){
          
          Utils.logErrorMsg(className, outToClient, "ERR_E339",
              "JVM stats is not a dynamic monitor, It should not be used with Filter flags, with printlevel header and vector prefix", executor, cmonLog);
          usage("JVM stats is not a dynamic monitor, It should n't be used with Filter flags, with printlevel header and with vector prefix");
          return false;
        }
        
      }else{
      
        // The old format does its own full parsing and validation, including connection settings.
        if(!parseAllOptions(lCommandOptsAsArray))
          return false;
      }
      // Reached only when the chosen format parsed without failing.
      if (isFromMain == true)
        cmonLog.debugLogAlways(className, "parseOption", "", "","Method called.And This is running as a standalone programme.");
      else
        cmonLog.debugLogAlways(className, "parseOption", "", "","Method called.And This is running as a Separate Thread.");
      
      return true;
      
    } catch(Exception ex) {
      
      // Any exception during parsing closes the monitor and logs a critical event.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className,"parseOption", "", "", "Exception",ex);
      logEvent("Critical", "Error in Parsing arguments");
      closeMonitor();
      return false;
    }
  }
 

  /**
   * Parses and validates the old argument format. It reads every option itself, then checks the
   * options against each other and finally hands the presence flags to validateJMXArguments, whose
   * result becomes the return value.
   */
  public boolean parseAllOptions(String args[]) {
    
    cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Method called.");
    
    try {
      
      int ch;
      String arg = null;
      boolean isHostSet = false;
      boolean isPortSet = false;
      boolean isUserNameSet = false; 
      boolean isPasswordSet = false; 
      boolean isMBeanSet = false; 
      boolean isServiceUrlSet = false; 
      boolean isIntervalSet = false;
      boolean isVecIndexFormatSet = false;
      boolean isRetrySet = false; 
      boolean isTrustStoreSet = false; 
      boolean isTrustStorePwdSet = false; 
      boolean isTrustStoreTypeSet = false;
      boolean isKeyStoreSet = false; 
      boolean isKeyStorePwdSet = false; 
      boolean isSearchPatternSet = false;
      boolean isIndexSet = false;
      boolean isPidSet = false;
      boolean isEncryptTrustStorePwdSet = false; 
      boolean isEncryptPasswordSet = false;
      boolean isPositiveFilter = false;
      boolean isNegativeFilter = false;
      boolean isPidFileSet = false; 

      // Built from the old table; in this string 'e' and 'c' take values, while D and R are bare
      // flags.
      longopts = new LongOpt[OldArgumentsList.size()];
      commandOptionsAsString = "h:p:U:P:S:i:u:r:X:t:T:y:Z:K:o:n:M:e:f:c:X:N:m:DR";
      
      for (int i = 0; i <OldArgumentsList.size(); i++) {
        
        ParseLongArgument obj = OldArgumentsList.get(i);
        longopts[i] = new LongOpt(obj.getArgument(), obj.getIsArgRequired(), null, obj.getShortArgument());
      }

      Getopt g = new Getopt(className, args, commandOptionsAsString, longopts);
      g.setOpterr(false); // We'll do our own error handling
      
      while ((ch = g.getopt()) != -1) {
        
        switch (ch) {
          
          case 'h': // host 
            
            hostName = getAndCheckOptArg(isHostSet, ch, g);
            
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Websphere liberty host = " + hostName);
            
            isHostSet = true;
            break;
            
          case 'p': // port
            
            port = getAndCheckOptArg(isPortSet, ch, g);
            
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Websphere liberty JMX port = " + port);
            
            isPortSet = true;
            break;
            
          case 'U': // user name
            
            userName = getAndCheckOptArg(isUserNameSet, ch, g);
            
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Websphere liberty user name = " + userName);
            
            isUserNameSet = true;
            break;
            
          case 'P': // password
            
            password = getAndCheckOptArg(isPasswordSet, ch, g);
            cmonLog.debugLog(className, "parseAllOptions", "", "", "Websphere liberty password = ******");
            
            isPasswordSet = true;
            break;
            
          case 'M': // Mbean type
            
            mbeanType = getAndCheckOptArg(isMBeanSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument mbean type= " + mbeanType);
            
            isMBeanSet = true;
            break;
            
          case 'i':// interval 
            
            arg = getAndCheckOptArg(isIntervalSet, ch, g);
            
            isIntervalSet = true;
            interval = cmonUtils.ValidateInterval(arg);// will return value in ms
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Interval = " + arg);
            break;
            
          case 'u': // serviceURL
            
            // The given URL string is turned into the service URL used for the connection.
            connectorURL = mapURLStrToServiceURL(getAndCheckOptArg(isServiceUrlSet, ch, g)); 
            
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument serviceUrl = " + connectorURL);
            
            isServiceUrlSet = true;
            break;
            
          case 'r': // maximum retry count
            
            // A non-numeric or negative value falls back to 60; e.g. "5" gives 5, "abc" gives 60
            // and "-2" gives 60, while "0" is kept and lets the first failure close the monitor.
            arg = getAndCheckOptArg(isRetrySet, ch, g);
            isRetrySet = true;
            try {
              maxRetryConnection = Integer.parseInt(arg);// converts retry to int
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry = " + arg);
            } catch (Exception ex) {
              maxRetryConnection = 60;// default retry is 60
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Incorrect Argument Retry = " + arg + ", Setting default value 60");
            }
            if (maxRetryConnection < 0) {
              maxRetryConnection = 60; // default retry is 60
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry is less than zero = " + arg + ", Setting default value 60");
            }
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Monitor Maximum Retry Count = " + maxRetryConnection);
            break;
          
          case 'X': // vector prefix type
            
            vectorPrefix = getAndCheckOptArg(isVecIndexFormatSet, ch, g);
            
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Vector Prefix = " + vectorPrefix);
            
            // "NOPREFIX" in any case turns into an empty prefix.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            isVecIndexFormatSet = true;
            break;

          case 't': // truststore
            
            trustStore = getAndCheckOptArg(isTrustStoreSet, ch, g);
            
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store = " + trustStore);
            
            isTrustStoreSet = true;
            break;
            
          case 'T': // truststore password
            
            trustStorePassword = getAndCheckOptArg(isTrustStorePwdSet, ch, g);
            
            cmonLog.debugLog(className, "parseAllOptions", "", "", "Trust store password = ******");
            
            isTrustStorePwdSet = true;
            break;
            
          case 'y': // truststore type
            
            trustStoreType = getAndCheckOptArg(isTrustStoreTypeSet, ch, g);
            
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store type = " + trustStoreType);
            
            isTrustStoreTypeSet = true;
            break;
            
          case 'Z': // keystore
            
            keyStore = getAndCheckOptArg(isKeyStoreSet, ch, g);
            
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "KeyStore path = " + keyStore);
            
            isKeyStoreSet = true;
            break;
            
          case 'K': // keystore password
            
            keyStorePassword = getAndCheckOptArg(isKeyStorePwdSet, ch, g);

            cmonLog.debugLog(className, "parseAllOptions", "", "", "KeyStore Password = ******");
            
            isKeyStorePwdSet = true;
            break;
           
            
          case 'e': // encrypted truststore password
            
            // Fills the same field as -T but also marks passwords as encrypted, so the checks
            // below can require both passwords in encrypted form.
            trustStorePassword = getAndCheckOptArg(isEncryptTrustStorePwdSet, ch, g);
            
            isPasswordEncrypted = true;
            
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Encrypted Trust Store password = ******");
            
            isEncryptTrustStorePwdSet = true;
            break;
            
          case 'c': // encrypted password
           
            // Fills the same field as -P and marks passwords as encrypted.
            password = getAndCheckOptArg(isEncryptPasswordSet, ch, g);
            
            isPasswordEncrypted = true;
            
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Encrypted password = ******");
            
            isEncryptPasswordSet = true;
            break;
          
         case 'R': // Two way SSL 
            
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Two way SSL is Enabled");
            
            isTwoWaySSLEnabled = true;
            
            break;
          
         case 'm': // enter search pattern, may be given more than once
             
             // Passes false as the already-set flag, so every occurrence is accepted; each value
             // is decoded and appended to searchPatternList.
             String searchPattern = cmonUtils.decode(getAndCheckOptArg(false, ch, g));
             
             searchPatternList.add(searchPattern);
             
             cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting search pattern = "+searchPatternList);
             
             isSearchPatternSet = true;
             
             break;
             
         case 'o': // Occurence ID
               
               arg = getAndCheckOptArg(isIndexSet, ch, g);
               
               // A non-numeric value falls back to occurrence 1, and the stack trace is logged.
               try {
                 occurenceID = Integer.parseInt(arg);
                 cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting Occurence Id = "+occurenceID);
               } catch (Exception ex) {
                 occurenceID = 1;
                 cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Caught exception in parsing Occurence ID ("+arg+"), Setting Default value as 1.", ex);
               }
               
               isIndexSet = true;
               
               break;
               
          case 'n': // JvmPID
            
                  processID = getAndCheckOptArg(isPidSet, ch, g);
                  
                  cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting JVM Process Id = "+processID);
                  
                  isPidSet = true;
                  
                  break;
                  
          // In the old format 'S' carries the positive filter, with the same splitting rules as in
          // parseOption.
          case 'S': // Old Argument : positive filter
                    
                    arg = getAndCheckOptArg(isPositiveFilter, ch, g);
                    
                    if(arg != null && !"".equalsIgnoreCase(arg)) {
                      String [] comParam = arg.split(","); 
                      
                      positiveFiltersList = new ArrayList<String>();
                      
                      for (int i = 0;i < comParam.length; i++) {
                        
                        positiveFiltersList.add(comParam[i]);
                      }
                    }
            
                    cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting positive filter list = " + arg);
                    isPositiveFilter = true;
                    break;
                    
                    case 'N': // negative filter
                    
                    arg = getAndCheckOptArg(isNegativeFilter, ch, g);
                    
                    if(arg != null && !"".equalsIgnoreCase(arg)) {
                      
                      String [] comParam = arg.split(","); 
                      negativeFiltersList = new ArrayList<String>();
                      
                      for (int i = 0;i < comParam.length; i++) {
                        negativeFiltersList.add(comParam[i]);
                      }
                    }
                    
                    cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting negative filter list = " + arg);
                    isNegativeFilter = true;
                    break; 
                    
          case 'D': // debug
                  // Turns debug logging on through the configuration instead of through a field.
                  cmonConfig.addConfigParam("debugFlag", "on");
                    cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument debug Level = on");
                    break;
                    
          case 'f': // process Id file path

                    processIdFilePath = getAndCheckOptArg(isPidFileSet, ch, g);

                    cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "process Id file path = " + processIdFilePath);

                    isPidFileSet = true;
                    break;
                  
          case '?': // when the passed option is not in definition
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
    
          default:
            break;
        }
      }

      // Validation runs in this order: stats type, filter conflict, JVM restrictions, credential
      // pairs, truststore pairs, encryption consistency, then the JMX connection checks.
      if(!isMBeanSet) {
        
        usage("Mandatory option [-M/--statsName <mbeanType>] is required and mbean "
            + "type should be one of them <Servlet, JVM, ThreadPool, Session, JDBC>.");
        
        return false;
      }
      
      if(isPositiveFilter && isNegativeFilter){
        
        Utils.logErrorMsg(className, outToClient, "ERR_E216",
            "Both positive filter [ -M/--posFilter]"+
                " and negative filter [ -N/--negFilter]"+
                " cannot be used together.", executor, cmonLog);
        usage("Both positive filter [ -M/--posFilter]"+
            " and negative filter [ -N/--negFilter]"+
            " cannot be used together.");
        return false;
      }
      
      // In the old format, JVM stats also reject a vector prefix given with -X.
      if("JVM".equalsIgnoreCase(mbeanType) && (isPositiveFilter || isNegativeFilter ||  isVecIndexFormatSet)){
        
        Utils.logErrorMsg(className, outToClient, "ERR_E339",
            "JVM stats is not a dynamic monitor, It should not be used with Filter flags, with printlevel header and vector prefix", executor, cmonLog);
        usage("JVM stats is not a dynamic monitor, It should n't be used with Filter flags, with printlevel header and with vector prefix");
        return false;
      }
      
      
      // A user name needs exactly one password form, and a password needs a user name; e.g. -U
      // alone fails, -P alone fails, -U with -c passes, and -P with -c fails.
      if(isUserNameSet || isPasswordSet || isEncryptPasswordSet) {
      
        if((isPasswordSet && isEncryptPasswordSet)) {
          
          Utils.logErrorMsg(className, outToClient, "ERR_E340",
              "Both [-c/--encryptPwd]"+
                  " and [-P/--pwd]"+
                  " options cannot be used together, give either one of them", executor, cmonLog);
          usage("Both [-c/--encryptPwd]"+
              " and [-P/--pwd]"+
              " options cannot be used together, give either one of them.");
          return false;
        }
        
        if(!isUserNameSet || (!isEncryptPasswordSet && !isPasswordSet)) {
          
          Utils.logErrorMsg(className, outToClient, "ERR_E341",
              "Either both username and password should be specified "
              + "or none of them should be specified", executor, cmonLog);
          usage("Either both username and password should be specified or none of them should be specified.");
          return false;
        }
      }
      
      // A truststore needs exactly one of the plain or encrypted truststore passwords, and either
      // password needs a truststore.
      if(isTrustStoreSet || isTrustStorePwdSet || isEncryptTrustStorePwdSet) {
      
        if((isTrustStorePwdSet && isEncryptTrustStorePwdSet)) {
          Utils.logErrorMsg(className, outToClient, "ERR_E342",
              "Either both username and password should be specified "
              + "or none of them should be specified", executor, cmonLog);
          usage("Both [-T/--trustStorePwd]"+
              " and [-e/--isEncryptedTrustStorePwd]"+
              " options cannot be used together, give either one of them");
          return false;
        }
        
        if(!isTrustStoreSet || (!isTrustStorePwdSet && !isEncryptTrustStorePwdSet)) {
          
          Utils.logErrorMsg(className, outToClient, "ERR_E121",
              "Either both trutstore and truststore password should be specified "
              + "or none of them should be specified", executor, cmonLog);
          usage("Either both trutstore and truststore password should be specified or none of them should be specified.");
          return false;
        }
      }
      
      // If the user password is encrypted and a truststore is given, its password must be the
      // encrypted form as well.
      if(isEncryptPasswordSet && isTrustStoreSet && !isEncryptTrustStorePwdSet){
        
        Utils.logErrorMsg(className, outToClient, "ERR_E344",
            "Either both trutstore and truststore password should be specified "
            + "or none of them should be specified", executor, cmonLog);
        usage("Encryption is enbaled, Provide encrypted trustStore password with option: " + " [-e/--isEncryptTrustStorePwd].");
        return false;
      }
      
      // If the truststore password is encrypted and a user name is given, the user password must
      // be encrypted as well.
      if(isEncryptTrustStorePwdSet && isUserNameSet && !isEncryptPasswordSet){
        
        Utils.logErrorMsg(className, outToClient, "ERR_E343",
            "Either both trutstore and truststore password should be specified "
            + "or none of them should be specified", executor, cmonLog);
        usage("Encryption is enbaled, Provide encrypted password with option: " + " [-c/--encryptedPwd].");
        return false;
      }
      
      if(isPasswordEncrypted == true) 
        cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Warning: Encryption is enabled. " + 
            "key store password should be encrypted." );
     
      // Only the host, port, keystore, search pattern, pid and pid-file flags from this parse
      // reach the JMX validation; its result decides the return value.
      if(validateJMXArguments(isHostSet, isPortSet, false, false,
          false, false, isKeyStoreSet, isKeyStorePwdSet, isSearchPatternSet, isPidSet, isPidFileSet))
        return true;
     
       return false;
    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Exception in parse Option = ", ex);
      logEvent("Critical", "Error in Parsing arguments");
      closeMonitor();
      return false;
    }
  }

 
 /* Creates the MBean server connection. On failure the monitor is closed,
 * or, while a retry is in progress, the connection is retried.
 * */
 public void initiateConnection() {
   
   cmonLog.debugLog(className, "initiateConnection", "", "", "Method Started");
    
   try {
     
     createMBeanServerConnection();
     // The flag is set only after the connection call returns without an exception.
     isConnectionCreated = true;
     
   } catch (Exception e) {
     
     // A failure on the first connection closes the monitor. During a retry it calls
     // restartMonitor instead, which counts the attempt and may call back here.
     if(!retryFlag) {
       
       Utils.logErrorMsg(className, outToClient, "ERR_E244", e.getMessage(), executor, cmonLog);
       closeConnection();
       closeMonitor();
     } else
       restartMonitor();
   }
 }
  
  /**
   * Runs the monitor when started by a server or an executor: it parses the arguments, connects
   * once, and then hands control to runOnce for the rest of the run.
   */
  @Override
  public void startMonitor() {
    
    String monArgs;
    
    try {
      
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "method called");
      
      // Only the server path opens the client socket's output stream for outToClient; the executor
      // path leaves outToClient unchanged.
      if (server != null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from Server, Args = "+server.monParameters.cmdArgs);
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        monArgs = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from Monitor Executor, Args = "+executor.getMonParameters().cmdArgs);
        monArgs = executor.getMonParameters().cmdArgs;
      }
      
      // The argument string is split into an array before parsing; a parse failure returns without
      // connecting.
      if(!parseOption(cmonUtils.convertStringTOStringArray(monArgs)))
         return;
      
      initiateConnection(); //first time making connection with the server.
      // Without a connection, sampling never starts; initiateConnection has already closed the
      // monitor in that case.
      if (!isConnectionCreated)
        return;
      
      //collecting data.
      runOnce();
    } catch (Exception e) {
        // Any exception not handled inside the steps above closes the connection and the monitor.
        Utils.logErrorMsg(className, outToClient, "ERR_E274", e.getMessage(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
        closeConnection();
        closeMonitor();
    }
  }

  /**
   * Entry point when the monitor runs standalone: parses the command line arguments, connects to the server and
   * collects and prints the data, writing to standard output.
   */
  public static void main(String[] args) {
    cm_websphere_liberty_stats monitor = new cm_websphere_liberty_stats();
    // Makes runOnce loop without parameters, since monParam stays null on this path.
    monitor.isFromMain = true;
    // Sample lines go to standard output through the same stream type used for a client socket.
    monitor.outToClient = new DataOutputStream( System.out);

    //parsing the options available for the monitor as since this is a standalone monitor, it's the monitor's responsibility to
    //set valid values for its variables, so that the monitor doesn't fail in runOnce.
    if (monitor.parseOption(args)) {
      monitor.initiateConnection(); //first time making connection with server.
      if (monitor.isConnectionCreated)
        monitor.runOnce();
    }
  }

 
}
