/*
 * Polls EhCache statistics over a JMX connection and streams them as text lines, either to a
 * client stream or to standard output. parseOption reads the arguments first, choosing between the
 * newer option set and the older one handled in parseAllOptions. initiateConnection then opens the
 * connection, and runOnce loops: it builds an EhCacheDataReader, collects MBean data, sends it
 * through printData and sleeps out the rest of the interval. Failures in the loop go to
 * restartMonitor, which waits one interval, counts the attempt in currRetry and reconnects,
 * closing the monitor once maxRetryConnection is reached. Connection, retry and logging state live
 * in inherited fields that all of these methods share.
 */
package com.dorrerio.monitoring.ehcache;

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

public class cm_ehcache_mon extends cm_jmx_monitor implements Monitor
{
  /**
   * Stats kind, set by -S in the newer format or -t in the older one. parseOption rejects anything
   * other than CacheStats or JCacheStats, in any case, before the reader is built.
   */
  private String type;
  /**
   * Rebuilt on each pass of the outer loop in runOnce; printData reads its results from whichever
   * reader the current pass built.
   */
  private EhCacheDataReader ehCacheDataReader = null;

  /**
   * Created once and handed to every new EhCacheDataReader, so the same map instance carries
   * across reconnects.
   */
  private HashMap<String, Integer> indexResultMap = new HashMap<String, Integer>();
  /**
   * Long options for the newer format. Each entry gives the long name, whether it takes a value
   * (1) or not (0), and the short letter that getopt returns for it.
   */
  private static ArrayList<ParseLongArgument> newArgumentsList = new ArrayList();
 
  
  /**
   * Long options for the older format. Some letters differ from the newer list: statsName is t
   * here but S there, and truststoreFile is g here but t there. The same letter therefore means
   * different things depending on which format isSpecificParsingEnable picks.
   */
  private static ArrayList<ParseLongArgument> OldArgumentsList = new ArrayList();
 
   
  static 
  {
    newArgumentsList.add(new ParseLongArgument("statsName", 1, 'S'));
    newArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));
    newArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
    newArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));
    newArgumentsList.add(new ParseLongArgument ("vecPrefix", 1, 'X')); // XPrefix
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
    OldArgumentsList.add(new ParseLongArgument ("vecPrefix", 1, 'X')); // XPrefix
    OldArgumentsList.add(new ParseLongArgument ("statsName", 1, 't'));
    OldArgumentsList.add(new ParseLongArgument("isEncryptPwd", 0, 'e'));
    OldArgumentsList.add(new ParseLongArgument("truststoreFile", 1, 'g'));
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
   * Short options for the newer format: a letter followed by a colon takes a value, while Q, R, e
   * and D are bare flags. It must stay in step with newArgumentsList so that the long and short
   * forms return the same letter.
   */
  private String options = "S:X:i:r:h:p:U:P:t:T:y:Z:K:u:o:m:n:f:QReD";
  private MonParameters monParam = null; 
  /**
   * Used by main. monParam stays null, so the loops in runOnce keep going only because main sets
   * isFromMain.
   */
  public cm_ehcache_mon()
  {
    className = "cm_ehcache_mon";
    debugLogfileName = "cm_ehcache_mon_debug";
    errorLogfileName = "cm_ehcache_mon_error";
    configureLogsAndParam(null);
  }

  /**
   * Used when started for a server connection; startMonitor then reads the arguments from
   * server.monParameters and writes to the client socket.
   */
  public cm_ehcache_mon(Server server)
  {
    this.server = server;
    monParam = server.monParameters;
    className = "cm_ehcache_mon";
    debugLogfileName = "cm_ehcache_mon_debug";
    errorLogfileName = "cm_ehcache_mon_error";
    configureLogsAndParam(server.monParameters);
  }

  /**
   * Used under a MonitorExecutor. server stays null, so startMonitor takes its arguments from the
   * executor and does not set outToClient itself.
   */
  public cm_ehcache_mon(MonitorExecutor executor)
  {
    this.executor = executor;
    monParam = executor.getMonParameters();
    className = "cm_ehcache_mon";
    debugLogfileName = "cm_ehcache_mon_debug";
    errorLogfileName = "cm_ehcache_mon_error";
    configureLogsAndParam(executor.getMonParameters());
  }

  @Override
  public void runOnce()
  {
    cmonLog.debugLog(className, "runOnce", "", "", "method called");
    // A failure goes to restartMonitor and comes back round this loop. A new reader is built on
    // every pass, so after restartMonitor reconnects it picks up the fresh mbServerConnection.
    do
    {
    ehCacheDataReader = new EhCacheDataReader(vectorPrefix, strVectorSeparator, type, cmonLog, mbServerConnection, indexResultMap, cmonUtils);

    try {
      // Runs until the shared parameters report an interrupt or, when started from main, until one
      // of the returns below leaves the method.
      while ((monParam != null && !monParam.isInterrupted()) || (isFromMain))
      {
        // Checked before each sample, so a finished test closes the connection and the monitor and
        // leaves runOnce without collecting again.
        if (isTestOver()) {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          closeConnection();
          closeMonitor();
          return;
        }
          long startTime = System.currentTimeMillis();  
        if (ehCacheDataReader.getMBeanData()) // Collect all the mbean data first.
        {
          if (!printData()) // Print fetched data only. Let even one mbean is fetched correctly.
            return;
        }
        
        // Reached after any cycle that threw nothing, whether or not getMBeanData returned data.
        // If the cycle followed a reconnect, clearing retryFlag and currRetry gives the next
        // failure a fresh set of attempts.
        if(retryFlag)
        {
          cmonLog.debugLog(className, "runOnce", "", "", "All Datas of mbeans collected and printed Successfully after recreating a new connection.Making retry flag to false and retry count to 0 again .");
          retryFlag = false;
          currRetry = 0;
        } else {
          cmonLog.debugLog(className, "runOnce", "", "", "All Datas of mbeans collected and printed Successfully.No connection failure Occured .");
       }
        
        // The sample's own time is taken off the interval so that samples start about one interval
        // apart. With interval 10000 and 1200 spent, it sleeps 8800; with 10500 spent, sleepTime
        // is -500 and the next sample starts at once.
        long timeSpent = System.currentTimeMillis() - startTime;
        long sleepTime = interval - timeSpent;
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + timeSpent + ", sleep interval = " + sleepTime);
        if(sleepTime <= 0){
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeSpent + " is more then or equal inteval, so monitor continue to next sample.");
            continue;
        }
        cmonLog.debugLog(className, "runOnce", "", "", "Thread is sleeping for " + sleepTime + " ms.");
        // An interrupt during this sleep throws InterruptedException, which lands in the catch
        // below like any other failure.
        Thread.sleep(sleepTime);
        
      }
    }
    catch (Exception ex) {
     
      // The count shown is the attempt about to be made, one more than currRetry.
      logEvent("Critical","Connection with java process is disconnected. Retrying with "+(currRetry + 1));
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", ex);
      
      // A failure goes on to restartMonitor; one while retryFlag is still set means the first
      // sample after a reconnect failed, and that closes the monitor and returns.
      if(retryFlag){
        Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
          closeConnection();
          closeMonitor();
          return;
      }
      
      // After restartMonitor returns, the do-while condition decides whether a new reader is built
      // and sampling resumes.
      restartMonitor();
    }
    } while ((monParam != null && !monParam.isInterrupted()) || (isFromMain));
  }
  
  /**
   * Reconnects and returns to the loop in runOnce. currRetry is checked against
   * maxRetryConnection before each attempt and reset in runOnce after a good cycle.
   */
  private void restartMonitor()
  {
     cmonLog.debugLog(className, "restartMonitor", "", "", "Method Started for retryCount : " + currRetry + " ," +  maxRetryConnection);

     // Example with maxRetryConnection 2: the first failure sees currRetry 0, waits, and
     // reconnects as attempt 1. If that connect throws, initiateConnection calls back here with
     // currRetry 1 for attempt 2, and one more connect failure finds 2 >= 2 and closes. A value of
     // 0 closes on the first failure.
     if(currRetry >= maxRetryConnection) // Compare retry count with maximum retry count.
     {
       Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
       cmonLog.debugLog(className, "restartMonitor", "", "", "Total retry count exceded the maximum retry count");
       closeConnection();
       closeMonitor();
       return;
     }

     try
     {
      // Waits one full interval before reconnecting; an interrupt here is only logged, and the
      // reconnect still goes ahead.
      Thread.sleep(interval);
     }
     catch(Exception e)
     {
       cmonLog.stackTraceLog(className, "restartMonitor", "", "", "Exception in retry interval", e);
     }

     // retryFlag must be set before initiateConnection, because a connect failure there loops back
     // into restartMonitor only when the flag is on.
     retryFlag = true; 
     currRetry++;
     initiateConnection();
  }

  /**
   * Returns true once everything is sent, even when the reader returns null or an empty list. Any
   * exception while sending closes the connection and the monitor and returns false, which makes
   * runOnce return.
   */
  private boolean printData()
  {
    cmonLog.debugLog(className, "printData", "", "", "Method Started");
    try {
      ArrayList result = ehCacheDataReader.printResult();
      cmonLog.debugLog(className, "printData", "", "", "printing result = " + result);
      // With more than one sample configured, each cycle's output is framed by SAMPLE_BEGIN and
      // SAMPLE_END lines, which are sent even when there are no results.
      if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      if (result != null && result.size() > 0) {
        cmonLog.debugLog(className, "printData", "", "", "Result = " + result.toString());

        // Each entry is sent exactly as the reader produced it; no newline is added here.
        for (String str : (ArrayList<String>)result) {
          sendData(str);
        }
      }

      if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");

      return true;
    }
    catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
      logEvent("Critical","Connection closed by netstorm");
      closeConnection();
      closeMonitor();
    }
    return false;
  }

  public void usage(String msg)
  {
    logEvent("Critical",msg);
    closeConnection();
    closeMonitor();
    
  }

  /**
   * Returns true only when the arguments parse and the stats type is CacheStats or JCacheStats,
   * compared ignoring case. Most failures after the empty check close the connection and the
   * monitor, through usage or the catch, before returning false.
   */
  public boolean parseOption(String[] cmdArr)
  {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called. Arguments = " + Arrays.asList(cmdArr));
    Getopt getOpt;
    int opt;
    // An empty array returns false at once, without closing anything.
    if (cmdArr.length == 0)
    {
      cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
      return false;
    }

    try
    {
       // Decides between the newer option layout, handled inline below, and the older one in
       // parseAllOptions.
       boolean isSpecificParsingEnable = isSpecificParsingEnable(cmdArr); 
       if(isSpecificParsingEnable){
         
        // Fields shared with the base class are set to the newer layout before any of the parsing
        // calls below run.
        commandOptionsAsString = options;

        // Initializing value of longopts
        longopts = new LongOpt[newArgumentsList.size()];

        // Each long option is built from its list entry with a null flag buffer, so getopt returns
        // the entry's short letter for the long form too.
        for (int n = 0; n < newArgumentsList.size(); ++n) {
          ParseLongArgument argument = newArgumentsList.get(n);
          longopts[n] = new LongOpt(argument.getArgument(), argument.getIsArgRequired(), null, argument.getShortArgument());
        }
        // parsing java related parameter and set it.
        if(!parseMonitorGenericParam(cmdArr))
            return false;
        if(!parseJMXOption(cmdArr))
          return false;
        boolean typeSet = false;
        // A fresh Getopt scans the whole array again. Only -S/--statsName is acted on in this
        // loop, and other letters are read past.
        getOpt = new Getopt(className, cmdArr, commandOptionsAsString, longopts);
        // Turns off getopt's own error printing; unknown options come back as '?' and are only
        // logged.
        getOpt.setOpterr(false);

        while ((opt = getOpt.getopt()) != -1) {
          switch (opt) {
            case 'S':
              // typeSet is passed in before it is set, so the helper is told whether -S was
              // already given.
              type = getAndCheckOptArg(typeSet, opt, getOpt);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Mbean Type = " + type);
              typeSet = true;
              break;
            case '?':
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)getOpt.getOptopt());
            }

        }

        if (!typeSet){
          this.usage("Mandatory option -S/--statsName < CacheStats, JCacheStats > is missing");
          return false;
        }
       }else{
         if(!parseAllOptions(cmdArr))
           return false;
       }
       
       if(!isFromMain)
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.And This is running as a Separate Thread.");
       else 
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.And This is running as a standalone programme.");
        
       // Both paths end here; on the older path, typeSet has already ensured that type is not
       // null. For example, -S jcachestats passes and -S Cache fails.
       if(type.equalsIgnoreCase("CacheStats") || type.equalsIgnoreCase("JCacheStats")){
        return true;
       }else{
        this.usage("Stats type [-S/--statsType] should be CacheStats or jCacheStats");
        return false;
       }
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);    
      logEvent("Critical","Error in Parsing arguments");
      closeConnection();
      closeMonitor();
    }
    return false;
  }
  
  /**
   * Parses the older layout and keeps one seen-flag per option. Each flag goes to
   * getAndCheckOptArg before it is set, and afterwards the flags feed validateJMXArguments.
   * Returns false when -t is missing, when validation fails, or after an exception, which also
   * closes the monitor.
   */
  public boolean parseAllOptions(String[] cmdArr){
    
    cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Method called.");
    Getopt getOpt;
    int opt;
    String arg;
    
    try{
      boolean host=false, portSet=false, user=false, isPwdOption = false, isServiceUrlOptionSet = false;
      boolean interval=false, maxRetry=false, typeSet=false, vecPrefix=false, trustStoreSet=false, trustStorePwd=false, trustStoreTypeSet=false, keyStoreSet=false, keyStorePwd=false, searchPatternSet=false, indexSet=false; 
      boolean pidSet=false, pidFileSet = false;

      // Initializing value of longopts
      longopts = new LongOpt[OldArgumentsList.size()];
      // Short letters for the older layout, where the bare flags are D, R and e. Unlike the newer
      // layout, it has no S or Q.
      commandOptionsAsString = "h:p:U:P:i:u:r:X:t:T:y:Z:K:m:o:n:g:f:DRe";

      for (int n = 0; n < OldArgumentsList.size(); ++n) {
        ParseLongArgument argument = OldArgumentsList.get(n);
        longopts[n] = new LongOpt(argument.getArgument(), argument.getIsArgRequired(), null, argument.getShortArgument());
      }
      
      getOpt = new Getopt(className, cmdArr, commandOptionsAsString, longopts);
      getOpt.setOpterr(false);

      while ((opt = getOpt.getopt()) != -1) {
          switch (opt) {
              case 'h':
                hostName = getAndCheckOptArg(host, opt, getOpt);
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting host = " + hostName);
                host = true;
                break;

              case 'p':
                port = getAndCheckOptArg(portSet, opt, getOpt);
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting port = " + port);
                portSet = true;
                break;

              case 'U':
                userName = getAndCheckOptArg(user, opt, getOpt);
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting user name = " + userName);
                user = true;
                break;

              case 'P':
                password = getAndCheckOptArg(isPwdOption, opt, getOpt);
                cmonLog.debugLog(className, "parseAllOptions", "", "", "Setting password = ********");
                isPwdOption = true;
                break;

              case 'i':
               {
                String strInterval = getAndCheckOptArg(interval, opt, getOpt);
                interval = true;
                this.interval = cmonUtils.ValidateInterval(strInterval);
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Interval = " + strInterval);
                break;
               }
              // A non-numeric value such as abc and a negative one such as -3 both fall back to 60
              // retries; 0 is kept and means no reconnect is tried.
              case 'r':{
                String strMaxRetry = getAndCheckOptArg(maxRetry, opt, getOpt);
                maxRetry = true;
                try{
                  maxRetryConnection = Integer.parseInt(strMaxRetry);
                  cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry = " + strMaxRetry); 
                }catch(Exception e){
                  maxRetryConnection = 60;
                  cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Incorrect Argument Retry = " + strMaxRetry + ", Setting default value 60");   
                }
                if(maxRetryConnection < 0){
                  maxRetryConnection = 60;
                   cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry is less than zero = " + strMaxRetry + ", Setting default value 60");
                }
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Monitor Maximum Retry Count = " + maxRetryConnection);
                break;
               }
              case 'D':
                cmonConfig.addConfigParam("debugFlag", "on");
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argumet debug Level = on");
                break;

              case 't':
                type = getAndCheckOptArg(typeSet, opt, getOpt);
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument mbean type= " + type);
                typeSet = true;
                break;

              case 'u':
                String serviceUrl = getAndCheckOptArg(isServiceUrlOptionSet, opt, getOpt);
                connectorURL = mapURLStrToServiceURL(serviceUrl);
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument serviceUrl = " + connectorURL);
                isServiceUrlOptionSet = true;
                break;

              case 'X':
                vectorPrefix = getAndCheckOptArg(vecPrefix, opt, getOpt);
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Vector Prefix = " + vectorPrefix);
                // NOPREFIX, in any case, becomes an empty prefix.
                if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
                  vectorPrefix = "";
                vecPrefix = true;
                break;
                
              case 'e':
                isPasswordEncrypted = true;
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Password encryption enabled");
                break;

              case 'R':
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Two way SSL is Enabled");
                isTwoWaySSLEnabled = true;
                break;

              case 'T':
                trustStorePassword = getAndCheckOptArg(trustStorePwd, opt, getOpt);
                cmonLog.debugLog(className, "parseAllOptions", "", "", "Trust store password = ********");
                trustStorePwd = true;
                break;
              case 'g':
                trustStore = getAndCheckOptArg(trustStoreSet, opt, getOpt);
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store = " + trustStore);
                trustStoreSet = true;
                break;
              case 'y':
                trustStoreType = getAndCheckOptArg(trustStoreTypeSet, opt, getOpt);
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store type = " + trustStoreType);
                trustStoreTypeSet = true;
                break;
              case 'Z':
                keyStore = getAndCheckOptArg(keyStoreSet, opt, getOpt);
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "KeyStore path = " + keyStore);
                keyStoreSet = true;
                break;
              case 'K':
                keyStorePassword = getAndCheckOptArg(keyStorePwd, opt, getOpt);
                cmonLog.debugLog(className, "parseAllOptions", "", "", "KeyStore Password = ********");
                keyStorePwd = true;
                break;
             case 'n':
                arg = getAndCheckOptArg(pidSet, opt, getOpt);
                processID = arg;
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting JVM Process Id = " + processID);
                pidSet = true;
                break;
             case 'f':
                    processIdFilePath = getAndCheckOptArg(pidFileSet, opt, getOpt);
                    cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "process id file path = " + processIdFilePath);
                    pidFileSet = true;
                break;
             case 'o':
                arg = getAndCheckOptArg(indexSet, opt, getOpt);
                try {
                  // A value that is not a number, such as x, leaves occurenceID at 1.
                  occurenceID = Integer.parseInt(arg) ;
                  cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting Occurence Id = " + occurenceID);
                } catch (Exception e) {
                  occurenceID = 1 ;
                  cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Caught exception in parsing Occurence ID (" + arg + "), Setting Default value as 1." , e);
                }
                
                indexSet = true;
                break;
            
            // Passes false every time, so -m may repeat; each value is decoded and appended,
            // building up a list of patterns.
            case 'm':
                arg = getAndCheckOptArg(false, opt, getOpt);
                arg = cmonUtils.decode(arg);
                searchPatternList.add(arg);
                cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting search pattern = " + searchPatternList);
                searchPatternSet = true;
                break;
              
              case '?':
                cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)getOpt.getOptopt());
              }
          }

      // Only the stats type is required here; validateJMXArguments checks the connection-related
      // options together next.
      if (!typeSet)
      {
          this.usage("Mandatory option [-t/--statsName <mbeanType>] is required and mbean type should be one of them <CacheStats, JCacheStats>.");
        return false;
      }
      
      if(!validateJMXArguments(host, portSet, user, isPwdOption, trustStoreSet, trustStorePwd, keyStoreSet, keyStorePwd, searchPatternSet, pidSet, pidFileSet))
        return false;
      
      return true;
    }catch(Exception e){
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Exception in parse Option = ", e);
      logEvent("Critical","Error in Parsing arguments");
      closeMonitor();
      return false;
    }
  }
  
   /**
    * Opens the JMX connection. On failure it closes everything unless retryFlag is on, in which
    * case restartMonitor counts another attempt. The first connect from startMonitor or main runs
    * with retryFlag still off, so a failure there closes the monitor.
    */
   public void initiateConnection(){
     cmonLog.debugLog(className, "initiateConnection", "", "", "Method Started");
     try{
       createMBeanServerConnection();
     }catch(Exception e){
       Utils.logErrorMsg(className, outToClient, "ERR_E293", e.getMessage(), executor, cmonLog);
       cmonLog.stackTraceLog(className, "createConnection", "", "", "Caught exception in creating connection to ehcache server - ", e);      
      
       if(!retryFlag)
         {
           Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
           closeConnection();
           closeMonitor();
         }
       else
         restartMonitor();  
     }
   }
   
  /**
   * Entry point when run for a server or an executor. It picks the argument string, splits it,
   * parses it and connects, then blocks in runOnce for the life of the monitor.
   */
  public void startMonitor()
  {
    String args = null;

    try {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "method called");

      // A server connection writes results to its client socket; otherwise the executor's
      // parameters are used and outToClient is left as it was.
      if (server != null) {
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from Server, Args = " + server.monParameters.cmdArgs);
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        args = server.monParameters.cmdArgs;
      } else {
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from Monitor Executor, Args = " + executor.getMonParameters().cmdArgs);
        args = executor.getMonParameters().cmdArgs;
      }

      String[] cmdArr = cmonUtils.convertStringTOStringArray(args);

      // Parse failures have already been logged or have closed the monitor, so this just stops.
      if(!parseOption(cmdArr)) {
          return;
      }

      initiateConnection();
      runOnce();
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E274", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      closeConnection();
      closeMonitor();
    }
  }

  /**
   * Standalone start: it sets isFromMain so that runOnce keeps looping without MonParameters, and
   * it writes results to standard output. A parse failure ends the program without connecting.
   */
  public static void main(String[] args) throws Exception{
      
    cm_ehcache_mon  ehCacheMon = new cm_ehcache_mon();
    ehCacheMon.isFromMain = true;
    ehCacheMon.outToClient = new DataOutputStream(System.out);
    if (ehCacheMon.parseOption(args)) {
          ehCacheMon.initiateConnection();
          ehCacheMon.runOnce();
      }

  }

}
