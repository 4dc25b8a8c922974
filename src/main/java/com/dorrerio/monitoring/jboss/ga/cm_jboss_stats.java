/*
 * Samples a JBoss server over JMX: parsed options set the connection, an MBean domain
 * (jbossQuery), a stats type and optional name filters, then runOnce loops, reading MBean values
 * through JBossDataReader and writing result lines to outToClient once per interval.
 * isSpecificParsingEnable picks one of two option layouts, newArgumentsList or OldArgumentsList,
 * which map the same long names to different letters. A failure in the loop either closes the
 * monitor or, while retryFlag is set, goes to restartMonitor, which reconnects and re-enters
 * runOnce until currRetry reaches maxRetryConnection. startMonitor and main call parseOption, then
 * initiateConnection, then runOnce, in that order.
 */
package com.dorrerio.monitoring.jboss.ga;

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
import java.util.HashMap;

/**
 * Holds the per-instance parse results (mbeanType, jbossQuery, filters) that runOnce hands to a
 * fresh JBossDataReader on each entry; connection, interval and retry state are inherited fields
 * such as mbServerConnection, interval, currRetry and retryFlag.
 */
public class cm_jboss_stats extends cm_jmx_monitor implements Monitor  {

  public static final String JBOSS_WEB = "jboss.web";
  /**
   * JBOSS_SYSTEM and JBOSS_JCA are compared case-insensitively with jbossQuery in both parsers, in
   * the check that refuses filters or header printing for those domains.
   */
  public static final String JBOSS_SYSTEM = "jboss.system";
  public static final String JBOSS_JCA = "jboss.jca";
  /**
   * Stats type from -S in the new layout or -T in the old one; passed to JBossDataReader and also
   * named in the event logged when the stats type is not supported.
   */
  private String mbeanType;
  /**
   * MBean domain from -q in the new layout or -n in the old one; it stays null if neither is
   * given, and equalsIgnoreCase against null is false, so the system-stats check then does not
   * fire.
   */
  private String jbossQuery = null;
  private JBossDataReader jBossDataReader = null;
  /**
   * Filters from -M/-N in the new layout or -S/-N in the old one, split on commas; each stays null
   * unless a non-empty value is given, and both parsers refuse the two together.
   */
  private ArrayList<String> positiveFiltersList = null;
  private ArrayList<String> negativeFiltersList = null;
  /**
   * Created once per instance and handed to every JBossDataReader that runOnce builds, so whatever
   * the reader keeps in it carries over across reconnects.
   */
  private HashMap<String, Integer> indexResultMap = new HashMap<>();
  /**
   * Static tables shared by all instances and filled once in the static block; each entry pairs a
   * long option name, 1 for an option that takes a value or 0 for a flag, and the short letter
   * getopt returns for it.
   */
  private static ArrayList<ParseLongArgument> newArgumentsList = new ArrayList<ParseLongArgument>();
  /**
   * Same long names for the old layout, but several letters differ: statsName is -T here and -S in
   * the new layout, posFilter is -S here and -M there, domain is -n here and -q there, pid is -o
   * here and -n there.
   */
  private static ArrayList<ParseLongArgument> OldArgumentsList = new ArrayList<ParseLongArgument>();
  /**
   * Short-option string for the new layout in gnu.getopt syntax: a letter followed by a colon
   * takes a value, so -S needs one while Q, R, e and D are plain flags.
   */
  private String options = "L:S:X:i:r:h:p:U:P:t:T:y:Z:K:u:o:m:n:q:M:f:N:QReD"; 
  private MonParameters monParam = null;

  static {  

    newArgumentsList.add(new ParseLongArgument("statsName", 1, 'S'));
    newArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));
    newArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
    newArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));
    newArgumentsList.add(new ParseLongArgument("vecPrefix", 1, 'X'));
    newArgumentsList.add(new ParseLongArgument("posFilter", 1, 'M'));
    newArgumentsList.add(new ParseLongArgument("negFilter", 1, 'N'));
    newArgumentsList.add(new ParseLongArgument("domain", 1, 'q'));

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
    // A flag entry (0) with letter Q, which also appears without a colon in options; parseOption's
    // own switch has no case for 'Q'.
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
    OldArgumentsList.add(new ParseLongArgument("statsName", 1, 'T'));
    OldArgumentsList.add(new ParseLongArgument("isEncryptPwd", 0, 'e'));
    OldArgumentsList.add(new ParseLongArgument("posFilter", 1, 'S'));//S
    OldArgumentsList.add(new ParseLongArgument("negFilter", 1, 'N'));//N
    OldArgumentsList.add(new ParseLongArgument("domain", 1, 'n'));
    OldArgumentsList.add(new ParseLongArgument("truststoreFile", 1, 't'));
    // The old layout gives truststorePwd the letter -G because -T already means statsName here,
    // whereas the new layout uses -T for truststorePwd.
    OldArgumentsList.add(new ParseLongArgument("truststorePwd", 1, 'G'));
    OldArgumentsList.add(new ParseLongArgument("truststoreFileType", 1, 'y'));
    OldArgumentsList.add(new ParseLongArgument("keystoreFile", 1, 'Z'));
    OldArgumentsList.add(new ParseLongArgument("keystorePwd", 1, 'K'));
    OldArgumentsList.add(new ParseLongArgument("isTwoWaySSL", 0, 'R'));
    OldArgumentsList.add(new ParseLongArgument("searchPattern", 1, 's'));
    OldArgumentsList.add(new ParseLongArgument("index", 1, 'c'));
    OldArgumentsList.add(new ParseLongArgument("pid", 1, 'o'));
    OldArgumentsList.add(new ParseLongArgument("pidFile", 1, 'f'));
  }

  /**
   * Standalone constructor used by main: no server or executor is set and monParam stays null, so
   * printData never writes sample markers.
   */
  public cm_jboss_stats() {
    className = "cm_jboss_stats";
    debugLogfileName =   "cm_jboss_stats_debug";
    errorLogfileName = "cm_jboss_stats_error";
    configureLogsAndParam(null);
  }
  /**
   * Server-hosted constructor: keeps the Server so startMonitor can read its cmdArgs and write to
   * its client socket; monParam comes from the server's parameters.
   */
  public cm_jboss_stats(Server context) {
    server = context;
    monParam = context.monParameters;
    className = "cm_jboss_stats";
    debugLogfileName =   "cm_jboss_stats_debug";
    errorLogfileName = "cm_jboss_stats_error";
    configureLogsAndParam(server.monParameters);
  }

  /**
   * Executor-hosted constructor: monParam and the arguments come from the MonitorExecutor, and
   * startMonitor does not assign outToClient on this path.
   */
  public cm_jboss_stats(MonitorExecutor context) {
    executor = context;
    monParam = executor.getMonParameters();
    className = "cm_jboss_stats";
    debugLogfileName =   "cm_jboss_stats_debug";
    errorLogfileName = "cm_jboss_stats_error";
    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * Sampling loop: builds a JBossDataReader from the parsed settings and current
   * mbServerConnection, then each pass checks for test end, reads MBean data, sends it and sleeps
   * for what remains of interval. It returns only on test end, unsupported stats, a send failure
   * or an exception; the last goes to restartMonitor while retryFlag is set, so each retry nests
   * another runOnce call on the stack.
   */
  @Override
  public void runOnce() {

    cmonLog.debugLog(className, "runOnce","","", "method called");
    // Rebuilt on every entry, including re-entry from restartMonitor, so the reader receives the
    // connection object that is current at that moment.
    jBossDataReader = new JBossDataReader(cmonLog, jbossQuery, mbServerConnection, positiveFiltersList, negativeFiltersList, vectorPrefix, mbeanType,strVectorSeparator, cmonUtils);
    jBossDataReader.setVectorIndexHashMap(indexResultMap);

    try {
      while(true)
      { 
        // Checked before each sample so a finished test stops the loop even while sampling keeps
        // succeeding.
        if(isTestOver())
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          closeConnection();
          closeMonitor();
          return;
        }
     
        // Start time of the sample, so the time spent reading and sending is subtracted from the
        // sleep below.
        long timeToStart = System.currentTimeMillis();
          if (!(jBossDataReader.getMBeanData()))//true if Stat type is supported
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E307", "Stat type is not supported", executor, cmonLog);
            // A false result ends the monitor outright; this path never goes through
            // restartMonitor.
            logEvent("Critical", "Stats : " + mbeanType + " of " + jbossQuery + " is not supported");
            closeConnection();
            closeMonitor();
            return;
          }

          // printData closes the monitor itself when sending fails, so a false result only needs
          // to stop the loop here.
          if(!printData())
            return;
   
	  // retryFlag is still set after a reconnect; the first fully sent sample clears it and zeroes
	  // currRetry, so a later run of failures gets the full maxRetryConnection budget again. With
	  // the flag cleared, a later exception takes the close branch of the catch below rather than
	  // restartMonitor.
	  if(retryFlag)
          {
	    cmonLog.debugLog(className, "runOnce","","","All Datas of mbeans collected and printed Successfully after recreating a new connection.Making retry flag to false and retry count to 0 again.");
	    retryFlag = false;
	    currRetry = 0;
	  }
	  else 
            cmonLog.debugLog(className, "runOnce","","","All Datas of mbeans collected and printed Successfully.No connection failure Occured .");

	long timeTaken = (System.currentTimeMillis() - timeToStart);
	// Worked example: interval 10000 ms and a sample taking 1200 ms give a sleep of 8800 ms; a
	// sample taking 10500 ms gives -500, and the next sample starts at once.
	long sleepTime = interval - timeTaken;
        cmonLog.debugLogAlways(className, "runOnce", "","","Time taken in processing sample = " + timeTaken + ", sleep interval = " + sleepTime);
	if(sleepTime <= 0)
        {
	  cmonLog.debugLogAlways(className, "runOnce", "","","Time Taken in processing sample = " + timeTaken + " is more then or equal inteval, so monitor continue to next sample.");
          continue;
	}
        else
        {
	  cmonLog.debugLog(className, "runOnce","","","Thread is sleeping for "+ sleepTime +" ms.");
	  // An interrupt during this sleep throws InterruptedException, which the catch below handles
	  // like any other failure.
	  Thread.sleep(sleepTime );
	}	
       }
    }
    catch (Exception e) {
      // Any exception from reading, printing or sleeping ends up here, and the loop is left in
      // every case.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce","","","Exception in runOnce",e);
      // The event counts from one: with currRetry at 0 it reports retrying with 1, before
      // restartMonitor increments the counter.
      logEvent("Critical", "Connection with java process is disconnected. Retrying with " + (currRetry+1));
      // Without a reconnect already under way the failure is final; only when retryFlag is already
      // set does the loop hand over to restartMonitor.
      if(!retryFlag){
        closeConnection();
        closeMonitor();
      }
      else
        restartMonitor();//retry is there
      return;
    }//end of catch
  }// run once ends

  /**
   * Retry step: waits one interval, stops if the test is over or the retry budget is spent,
   * otherwise counts the attempt, reconnects and re-enters runOnce. Example with
   * maxRetryConnection 3: calls with currRetry 0, 1 and 2 reconnect and leave it at 1, 2 and 3,
   * and the next call sees 3 >= 3 and closes the monitor. A limit of 0 closes on the first call.
   */
  public void restartMonitor() {
    cmonLog.debugLog(className, "restartMonitor", "", "", "Method started for retry count = "+ currRetry);
    try {
      // The wait runs before the test-end and limit checks, so even the closing call spends one
      // interval here; an interrupt is only logged and the retry goes on.
      Thread.sleep(interval);
    } catch (InterruptedException e) {
      cmonLog.errorLog(className, "restartMonitor", "", "", "Exception in retryInterval.");
    }

    // Test-end check through cmonUtils with the run and partition ids, where a return of 1 means
    // over, so no reconnect happens after the test has ended.
    if(cmonUtils.isTestOver(strTestRun, partitionID) == 1)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
      cmonLog.debugLog(className, "restartMonitor", "", "","Test is over = " + strTestRun);
      closeConnection();
      closeMonitor();
      return;
    }

    // Set before the limit check so that a connection failure inside initiateConnection below
    // comes back into restartMonitor instead of closing the monitor.
    retryFlag = true;
    if(currRetry >= maxRetryConnection) 
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
      cmonLog.errorLog(className, "restartMonitor", "", "", "Method called for "+ currRetry +" time. Maximum limit '"+maxRetryConnection + "' reached for retrying a new connection. Closing the Monitor.");
      closeConnection();
      closeMonitor();
      return;
    }
    currRetry ++;

    cmonLog.debugLog(className, "restartMonitor", "", "", "Making a new connection .");
    // If this reconnect throws, initiateConnection calls restartMonitor again because retryFlag is
    // set, so those failures count against the same limit.
    initiateConnection();

    cmonLog.debugLog(className, "restartMonitor", "", "", "Calling RunOnce method again.");//After retrying to connect we call runOnce again.
    runOnce();
  }

  /**
   * Sends one sample: the reader's lines in order, wrapped in SAMPLE_BEGIN and SAMPLE_END only
   * when more than one sample is configured. Returns false after closing the monitor if sending
   * fails, which runOnce treats as the end of the loop rather than a retry case.
   */
  private boolean printData() {
    cmonLog.debugLog(className, "printData","", "", "Method started");
    // Called outside the try, so an exception from the reader here propagates to runOnce's catch
    // instead of being treated as a closed client connection.
    ArrayList<String> result = jBossDataReader.printResult();

    try {
      // Writing SAMPLE_BEGIN in output stream if numSample is greater then 1
      if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      // A null or empty result still sends the begin and end markers when they are enabled, giving
      // an empty sample.
      if(result != null && result.size() > 0) //Printing if result is not empty
      {
        cmonLog.debugLog(className, "printData","", "", "Result = " + result.toString());
        for(String message : result) 
          sendData(message);
      } 

      // Writing SAMPLE_END in output stream if numSample is greater then 1
      if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");

      return true;
    } catch (Exception e) {
      // Every exception while sending is treated as the receiving side closing the connection, and
      // the monitor is shut down without retry.
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -",e);
      logEvent("Critical", "Connection closed by netstorm");
      closeConnection();
      closeMonitor();
      return false;
    }
  }

  /**
   * Reports the message as a critical event and closes the connection and the monitor; it prints
   * no option summary.
   */
  @Override
  public void usage(String message) {
    logEvent("Critical", message);
    closeConnection();
    closeMonitor();
  }

  /**
   * Parses argv into fields and returns true only if parsing succeeds and the print level is data.
   * The new layout runs parseMonitorGenericParam and parseJMXOption first and then its own Getopt
   * pass for -S, -M, -N and -q; the old layout is handled entirely by parseAllOptions. Any
   * exception closes the monitor and returns false.
   */
  @Override
  public boolean parseOption(String[] argv) {
    cmonLog.debugLogAlways(className, "parseOption","","", "Method called. Number of arguments = " + argv.length);
    // An empty argument list is refused before any layout is chosen, without closing the monitor.
    if (argv.length == 0) {
      cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
      return false;
    }

    try {
     if(isSpecificParsingEnable(argv))//This will check whether to parse as old style argument or new style argument
     {
      // Both the option string and longopts are set before parseMonitorGenericParam,
      // parseJMXOption and the Getopt pass below run.
      commandOptionsAsString = options;
      // One LongOpt per table entry with the short letter as its value, so --statsName x and -S x
      // both come back from getopt as 'S'.
      longopts = new LongOpt[newArgumentsList.size()];
      for (int i=0; i<newArgumentsList.size(); i++) {
        ParseLongArgument newArg = newArgumentsList.get(i);
        longopts[i] = new LongOpt(newArg.getArgument(), newArg.getIsArgRequired(), null, newArg.getShortArgument());
      }
      if(!parseMonitorGenericParam(argv))
        return false;

      if(!parseJMXOption(argv))
        return false;


      boolean isStatsNameSet = false;

      boolean isPositiveFilterSet = false;
      boolean isNegativeFilterSet = false;

      boolean isDomainSet = false;
      // A fresh Getopt scans argv from the start; letters not listed in this switch, such as -h or
      // -i, are returned by getopt but match no case and are skipped.
      Getopt g = new Getopt(className, argv, commandOptionsAsString, longopts);
      g.setOpterr(false); //We'll do our own error handling
      int c;
      String arg;
      while ((c = g.getopt()) != -1) {
        switch (c) {
          case 'S'://stats Name
            arg = getAndCheckOptArg(isStatsNameSet, c, g);
            mbeanType = arg; 
            cmonLog.debugLogAlways(className, "parseOption","","", "Setting mbean type= "+ mbeanType);
            isStatsNameSet = true;
            break;
          case 'M':
            arg = getAndCheckOptArg(isPositiveFilterSet, c, g);
            // An empty value leaves the list null, so no positive filter applies. Example: "a,,b,"
            // splits to a, an empty entry and b, because String.split drops only trailing empty
            // strings.
            if(arg != null && !"".equalsIgnoreCase(arg))
            {
              String arr[] = arg.split(",");
              positiveFiltersList = new ArrayList<String>();
              for(int i = 0; i < arr.length; i++)
                positiveFiltersList.add(arr[i]);
            }
            cmonLog.debugLog(className, "parseOption","","", "Setting positive filter list = "+arg);
            isPositiveFilterSet = true;
            break;

          case 'N' :
            arg = getAndCheckOptArg(isNegativeFilterSet, c, g);
            if(arg != null && !"".equalsIgnoreCase(arg))
            {
              String arr[] = arg.split(",");
              negativeFiltersList = new ArrayList<String>();
              for(int i = 0; i < arr.length; i++)
                negativeFiltersList.add(arr[i]);
            }
            cmonLog.debugLogAlways(className, "parseOption","","", "Setting negative filter list = "+arg);
            isNegativeFilterSet = true;
            break;

          case 'q':
            arg = getAndCheckOptArg(isDomainSet, c, g);
            jbossQuery = arg;
            cmonLog.debugLogAlways(className, "parseOption","","", "Setting domain = "+ jbossQuery);
            isDomainSet = true;
            break;
	  // getopt returns '?' for a letter missing from the option string or a missing required
	  // value; with opterr off nothing is printed, so it is only logged.
	  case '?' :
           cmonLog.debugLog(className, "parseOption","","", "Ignoring invalid option = " + (char)g.getOptopt());
           break;

        }//switch
      }//while

      // Giving both filters is refused after the whole argv is read, so the order of -M and -N
      // does not matter.
      if(isNegativeFilterSet && isPositiveFilterSet)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E216", "Both positive filter and negative filter cannot be used together", executor, cmonLog);
        usage("Both positive filter and negative filter cannot be used together.");
        return false;
        
      }  

      // Java binds && before ||, so this reads jboss.system OR (jboss.jca AND type
      // CachedConnectionManager or WorkManagerThreadPool): -q jboss.system matches for any stats
      // type, while -q jboss.jca matches only for those two types.
      if((JBOSS_SYSTEM.equalsIgnoreCase(jbossQuery) || (JBOSS_JCA.equalsIgnoreCase(jbossQuery)) &&
        ("CachedConnectionManager".equalsIgnoreCase(mbeanType) || "WorkManagerThreadPool".equalsIgnoreCase(mbeanType)))) {
        if(isPositiveFilterSet || isNegativeFilterSet || printLevel.equalsIgnoreCase("header")) {
          Utils.logErrorMsg(className, outToClient, "ERR_E358", "System stats is not a dynamic monitor", executor, cmonLog);
          usage("System stats is not a dynamic monitor");
        }
      }
     }
     else 
     {
       // Old layout: parseAllOptions reads every option, connection settings included, using
       // OldArgumentsList.
       if (!parseAllOptions(argv)) {
         return false;
       }
     }
     if(!isFromMain){
       cmonLog.debugLogAlways(className, "parseOption","","", "Method called.And This is running as a Separate Thread.");
     }else{
       cmonLog.debugLogAlways(className, "parseOption","","", "Method called.And This is running as a standalone programme.");
     }
     // Required in both layouts: any print level other than data, compared without case, is
     // refused.
     if(!printLevel.equalsIgnoreCase("data")) {
       usage("Invalid print level :" + printLevel + " is given. print level should be data");
       return false;
     }
     
     return true;
   } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      logEvent("Critical", "Error in Parsing arguments");
      closeMonitor();
      return false;
    }
  }

/**
 * Old-layout parser: one Getopt pass over argv sets every connection, TLS, process and monitor
 * field, then applies the same filter and system-stats checks as the new layout and finally
 * validateJMXArguments with the presence flags gathered here. Returns false on any refused
 * combination or exception.
 */
public boolean parseAllOptions(String[] argv) {

    cmonLog.debugLogAlways(className, "parseAllOptions","","", "Method called.");
    try{ 
      boolean isHostSet = false;
      boolean isPortSet = false;
      boolean isUserSet = false;
      boolean isPasswordSet = false;
      boolean isStatsNameSet = false;
      boolean isVectorPrefixSet = false;
      boolean isURLSet = false;
      boolean isIntervalSet = false;
      boolean isRetrySet = false;
      boolean isTrustStoreFile = false;
      boolean isTrustStorePasswordSet = false;
      boolean isTrustStoreFileTypeSet = false;
      boolean isKeyStoreSet = false;
      boolean isKeyStorePasswordSet = false;
      boolean isSearchPatternSet = false;
      boolean isIndexSet = false;
      boolean isPIDSet = false;
      boolean isPositiveFilterSet = false;
      boolean isNegativeFilterSet = false;
      boolean isDomainSet = false;
      boolean isPID_FILESet = false;
  
      longopts = new LongOpt[OldArgumentsList.size()];
      // Old-layout short options; letters followed by a colon take a value, while D, R and e are
      // flags.
      commandOptionsAsString = "h:p:U:P:S:i:u:r:X:t:T:y:Z:K:m:o:n:s:c:f:N:G:DRe";
      for (int i=0; i<OldArgumentsList.size(); i++) {
        ParseLongArgument newArg = OldArgumentsList.get(i);
        longopts[i] = new LongOpt(newArg.getArgument(), newArg.getIsArgRequired(), null, newArg.getShortArgument());
      }
      Getopt g = new Getopt(className, argv, commandOptionsAsString, longopts);
      g.setOpterr(false); //We'll do our own error handling
      int c;
      String arg;
      while ((c = g.getopt()) != -1) {
        switch (c) {
          case 'h':
            arg = getAndCheckOptArg(isHostSet, c, g);
            hostName = arg;
            cmonLog.debugLogAlways(className, "parseAllOptions","","", "jboss server host = " + hostName);
            isHostSet = true;
            break;
          case 'p':
            arg = getAndCheckOptArg(isPortSet, c, g);
            port = arg;
            cmonLog.debugLogAlways(className, "parseAllOptions","","", "jboss server JMX port = " + port);
            isPortSet = true;
            break;
          case 'U':
            arg = getAndCheckOptArg(isUserSet, c, g);
            userName = arg;
            cmonLog.debugLogAlways(className, "parseAllOptions","","", "jboss server user name = " + userName);
            isUserSet = true;
            break;
          case 'P':
            arg = getAndCheckOptArg(isPasswordSet, c, g);
            password = arg;
            cmonLog.debugLog(className, "parseAllOptions","","", "jboss server password is set");
            isPasswordSet = true;
            break;
          case 'T':
            arg = getAndCheckOptArg(isStatsNameSet, c, g);
            mbeanType = arg; 
            cmonLog.debugLogAlways(className, "parseAllOptions","","", "Argument mbean type= "+ mbeanType);
            isStatsNameSet = true;
            break;
          case 'i':
            arg = getAndCheckOptArg(isIntervalSet, c, g);
            isIntervalSet = true;
            // interval is later passed to Thread.sleep in runOnce and restartMonitor, so it is
            // read there as milliseconds.
            interval =cmonUtils.ValidateInterval(arg);
            cmonLog.debugLogAlways(className, "parseAllOptions","","", "Argument Interval = "+ arg);
            break;
          case 'u':
            arg = getAndCheckOptArg(isURLSet, c, g);
            // The value goes through mapURLStrToServiceURL, so connectorURL holds the mapped form,
            // not the raw argument.
            connectorURL = mapURLStrToServiceURL(arg);
            cmonLog.debugLogAlways(className, "parseAllOptions","","", "Argument serviceUrl = "+ connectorURL);
            isURLSet = true;
            break;
          case 'r':
            arg = getAndCheckOptArg(isRetrySet, c, g);
            isRetrySet = true;
            // A non-numeric value falls back to 60 and so does a negative one: -r abc and -r -5
            // both give 60, while -r 0 stays 0 and makes restartMonitor close on its first call.
            try{
               maxRetryConnection  = Integer.parseInt(arg);
               cmonLog.debugLogAlways(className, "parseAllOptions","","", "Argument Retry = "+ arg);
            } catch (Exception e){
               maxRetryConnection = 60;
               cmonLog.debugLogAlways(className, "parseAllOptions","","", "Incorrect Argument Retry = "+ arg + ", Setting default value " + maxRetryConnection);
            }
            if(maxRetryConnection < 0){
               maxRetryConnection = 60 ;
               cmonLog.debugLogAlways(className, "parseAllOptions","","", "Argument Retry is less than zero = "+ arg + ", Setting default value " + maxRetryConnection);
            }
            cmonLog.debugLogAlways(className, "parseAllOptions","","", "Monitor Maximum Retry Count = "+ maxRetryConnection);
            break;
          case 'X':
            {
            arg = getAndCheckOptArg(isVectorPrefixSet, c, g);
            vectorPrefix = arg;
            cmonLog.debugLogAlways(className, "parseAllOptions","","", "Argument Vector Prefix = "+ vectorPrefix );
            // NOPREFIX, in any case, stands for an empty vector prefix.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
            {
                vectorPrefix = "";
            }
            isVectorPrefixSet = true;
            break;
            }
          case 't':
            arg = getAndCheckOptArg(isTrustStoreFile, c, g);
            trustStore = arg;
            cmonLog.debugLogAlways(className, "parseAllOptions","","", "Trust store = " + trustStore);
            isTrustStoreFile = true;
            break;
          case 'G':
            arg = getAndCheckOptArg(isTrustStorePasswordSet, c, g);
            trustStorePassword = arg;
            cmonLog.debugLog(className, "parseAllOptions","","", "Trust store password is set");
            isTrustStorePasswordSet = true;
            break;
          case 'y':
            arg = getAndCheckOptArg(isTrustStoreFileTypeSet, c, g);
            trustStoreType = arg;
            cmonLog.debugLogAlways(className, "parseAllOptions","","", "Trust store type = " + trustStoreType);
            isTrustStoreFileTypeSet = true;
            break;
          case 'K':
            arg = getAndCheckOptArg(isKeyStorePasswordSet, c, g);
            keyStorePassword = arg;
            cmonLog.debugLog(className, "parseAllOptions","","", "KeyStore Password is set");
            isKeyStorePasswordSet = true;
            break;
          case 'Z':
            arg = getAndCheckOptArg(isKeyStoreSet, c, g);
            keyStore = arg;
            cmonLog.debugLogAlways(className, "parseAllOptions","","", "KeyStore path = " + keyStore);
            isKeyStoreSet = true;
            break;
          case 's':
            {
            // Search pattern may be given several times; each one is URL-decoded.
            arg = getAndCheckOptArg(false, c, g);
            String pattern = cmonUtils.decode(arg);
            // Patterns accumulate in searchPatternList in argument order.
            searchPatternList.add(pattern);
            cmonLog.debugLogAlways(className, "parseAllOptions","","", "Setting search pattern = "+ searchPatternList);
            isSearchPatternSet = true;
            break;
            }
          case 'c':
            arg = getAndCheckOptArg(isIndexSet, c, g);
            // A non-numeric occurrence id falls back to 1, so -c x gives 1.
            try
            {
              occurenceID=Integer.parseInt(arg);
              cmonLog.debugLogAlways(className, "parseAllOptions","","", "Setting Occurence Id = "+ occurenceID);
            }
            catch(Exception e)
            {
               occurenceID=1;
               cmonLog.stackTraceLog(className, "parseAllOptions","","", "Caught exception in parsing Occurence ID (" + arg + "), Setting Default value as 1.", e);
            }
            isIndexSet = true; 
            break;
          case 'o':
            arg = getAndCheckOptArg(isPIDSet, c, g);
            processID = arg;
            cmonLog.debugLogAlways(className, "parseAllOptions","","", "Setting JVM Process Id = "+ processID);
            isPIDSet = true; 
            break;
          case 'S':
            // Here -S is the positive filter; in the new layout the same letter is the stats type.
            arg = getAndCheckOptArg(isPositiveFilterSet, c, g);
            if(arg != null && !"".equalsIgnoreCase(arg))
            {
              String arr[] = arg.split(",");
              positiveFiltersList = new ArrayList<String>();
              for(int i = 0; i < arr.length; i++)
                positiveFiltersList.add(arr[i]);
            }
            cmonLog.debugLogAlways(className, "parseAllOptions","","", "Setting positive filter list = "+ arg);
            isPositiveFilterSet = true;
            break;
          case 'N':
            arg = getAndCheckOptArg(isNegativeFilterSet, c, g);
            if(arg != null && !"".equalsIgnoreCase(arg))
            {
              String arr[] = arg.split(",");
              negativeFiltersList = new ArrayList<String>();
              for(int i = 0; i < arr.length; i++)
                negativeFiltersList.add(arr[i]);
            }
            cmonLog.debugLogAlways(className, "parseAllOptions","","", "Setting negative filter list = "+ arg);
            isNegativeFilterSet = true;
            break;
          case 'n':
            arg = getAndCheckOptArg(isDomainSet, c, g);
            jbossQuery = arg;
            cmonLog.debugLogAlways(className, "parseAllOptions","","", "Setting domain = "+ jbossQuery);
            isDomainSet = true;
            break;
          case 'f':
            arg = getAndCheckOptArg(isPID_FILESet, c, g);
            processIdFilePath = arg;
            cmonLog.debugLogAlways(className, "parseAllOptions","","", "process Id file path = "+ processIdFilePath);
            isPID_FILESet = true;
            break;
          case 'D':
            // -D takes no value and only records debugFlag=on in the config.
            cmonConfig.addConfigParam("debugFlag","on");
            cmonLog.debugLogAlways(className, "parseAllOptions","","", "Argumet debug Level = on");
            break;
          case 'R':
            cmonLog.debugLogAlways(className, "parseAllOptions","","", "Two way SSL is Enabled");
            isTwoWaySSLEnabled = true;
            break;
          case 'e':
            isPasswordEncrypted = true;
            cmonLog.debugLogAlways(className, "parseAllOptions","","", "Password encryption enabled");
            break;
          case '?':
            cmonLog.debugLog(className, "parseOption","","", "Ignoring invalid option = " + (char)g.getOptopt());
            break;
        }//switch
      }//while 

      // Both filters together are refused here just as in parseOption.
      if(isNegativeFilterSet && isPositiveFilterSet)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E216", "Both positive filter and negative filter cannot be used together", executor, cmonLog);
        usage("Both positive filter and negative filter cannot be used together.");
        return false;
      }

	// Same precedence as in parseOption: jboss.system matches any stats type, jboss.jca only the
	// two named types.
	if((JBOSS_SYSTEM.equalsIgnoreCase(jbossQuery) || (JBOSS_JCA.equalsIgnoreCase(jbossQuery)) &&
        	("CachedConnectionManager".equalsIgnoreCase(mbeanType) || "WorkManagerThreadPool".equalsIgnoreCase(mbeanType)))) {
	        if(isPositiveFilterSet || isNegativeFilterSet || printLevel.equalsIgnoreCase("header")) {
        	  Utils.logErrorMsg(className, outToClient, "ERR_E358", "System stats is not a dynamic monitor", executor, cmonLog);
	          usage("System stats is not a dynamic monitor");
	          return false;
        	}
      	}

     // The presence flags, not the values, are handed on; what counts as a complete set of
     // connection arguments is decided by validateJMXArguments.
     boolean isAllJBOSSArgsSet = validateJMXArguments(isHostSet, isPortSet, isUserSet, isPasswordSet, isTrustStoreFile,
             isTrustStorePasswordSet, isKeyStoreSet, isKeyStorePasswordSet, isSearchPatternSet, isPIDSet,isPID_FILESet);
     if(!isAllJBOSSArgsSet)
       return false;
    return true;
    }
    catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Exception in parse Option = ", e);
      logEvent("Critical", "Error in Parsing arguments");
      closeMonitor();
      return false;
    }
  }

  /**
   * Opens the MBean server connection. On failure it closes the monitor when no retry is under
   * way, or calls restartMonitor when retryFlag is set, which sleeps, counts the attempt and may
   * call back here.
   */
  public void initiateConnection() {
    cmonLog.debugLog(className, "initiateConnection", "", "", "Method Started");
    try { 
        createMBeanServerConnection(); 
    }
    catch (Exception e) { 
      cmonLog.stackTraceLog(className, "createConnection","","","Caught exception in creating connection to jboss server - ", e);
      if(!retryFlag)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E301", e.getMessage(), executor, cmonLog);
        closeConnection();
        closeMonitor();
      }
      else
        restartMonitor();
    }
  }

  /**
   * Entry when hosted by a Server or MonitorExecutor: takes cmdArgs from whichever is present,
   * converts them to an argument array and runs parsing, connecting and the sampling loop in that
   * order. runOnce returns only once sampling stops, so this call blocks until then.
   */
  @Override
  public void startMonitor() {
    try {
      cmonLog.debugLogAlways(className, "startMonitor","","", "method called");
      String cmdArgs = null;
      // A Server provides a client socket, so output goes to its stream; on the executor path
      // outToClient is left as it was.
      if(server != null)
      {
        cmonLog.debugLogAlways(className, "startMonitor","","", "Method called from Server, Args = " + server.monParameters.cmdArgs);
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        cmdArgs = server.monParameters.cmdArgs;
      }
      else
      {
        cmonLog.debugLogAlways(className, "startMonitor","","", "Method called from Monitor Executor, Args = " + executor.getMonParameters().cmdArgs);
        cmdArgs = executor.getMonParameters().cmdArgs;
      }
      // A parse failure stops here, before any connection is made.
      if(!parseOption(cmonUtils.convertStringTOStringArray(cmdArgs)))
        return;
      initiateConnection();
      runOnce();
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E274", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
	  closeConnection();
	  closeMonitor();
	}
  }
    /**
     * Command-line entry: output goes to standard output and isFromMain is set, which parseOption
     * reports in its log; monParam stays null, so no sample markers are printed.
     */
    public static void main(String[] args){
    cm_jboss_stats jstats = new cm_jboss_stats();
    jstats.isFromMain=true;
    jstats.outToClient = new DataOutputStream(System.out);
    if(jstats.parseOption(args)){
      jstats.initiateConnection();
      jstats.runOnce();
    }
  }
}
