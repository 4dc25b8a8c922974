/*
 * Polls a Cassandra node over JMX and writes one sample per interval for the statistic group that
 * the stats type picks: per-table, thread-pool, dropped-message, node-info or compaction figures.
 * Control runs from startMonitor or main through parseOption, initiateConnection and runOnce,
 * whose loop calls getAndPrintCurrentData once per cycle. Each cycle clearAll first empties the
 * shared collections, then the chosen get method reads MBeans and sends the result as text lines.
 * The per-table and thread-pool printers share indexResultMap and indexCount, which persist across
 * cycles, so a vector name is sent with its index only the first time. The first failure inside
 * the loop goes to restartMonitor, which reconnects and re-enters runOnce.
 */
package com.dorrerio.monitoring.cassandra;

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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeDataSupport;

/**
 * Extends the JMX monitor base class, which supplies the fields assigned here without a
 * declaration: mbServerConnection, outToClient, server, executor, hostName, port, interval,
 * vectorPrefix, retry counters and the log helpers. This class adds the Cassandra options, the
 * per-type MBean reading and the formatting of each sample.
 */
public class cm_cassandra_stats extends cm_jmx_monitor implements Monitor
{
  /**
   * Keyspace names whose tables are read for cfstats. getKeyspaces fills the set and clearAll
   * empties it at the start of every sample. Because it is a TreeSet, keyspaces are visited in
   * sorted order, and a name that several MBeans report is held once.
   */
  TreeSet<String> keySpacesSet = new TreeSet<String>(); 
  /**
   * Scope names of the one thread pool being processed. getScopes fills the set and
   * setTPStatsValues clears it after that pool, so the scopes of one pool are not queried again
   * under the next pool's path.
   */
  TreeSet<String> scopesSet = new TreeSet<String>(); 
  /**
   * Thread-pool path values that getThreadPoolMBeans found, either all of them or only those named
   * by the path option. getTPStats walks them in sorted order.
   */
  TreeSet<String> threadPoolsSet = new TreeSet<String>();
  /**
   * One CFStats per table, keyed by keyspace + strVectorSeparator + table name. The same key
   * becomes the vector name in printCFStatsData, so it must match between the three MBean passes
   * in getCFStats. The first pass is the only one that creates entries.
   */
  HashMap<String,CFStats> cfStatsObjectsMap = new HashMap<String,CFStats>(); 
  /**
   * One TPStats per pool/scope pair, appended by setTPStatsValues in the order pools and scopes
   * are visited. printTPStatsData writes one line per entry in that order.
   */
  ArrayList<TPStats> tpStatsObjectsList = new ArrayList<TPStats>();
  /**
   * Holds the fixed set of dropped-message scopes that getMSGTPStats seeds each sample. Its order
   * is the column order of the output line. printMSGTPStats empties it after sending.
   */
  ArrayList<MSGTPStats> msgtpStatsObjectsList = new ArrayList<MSGTPStats>();
  ArrayList<InfoStats> infoStatsObjectsList = new ArrayList<InfoStats>(); 
 
  /**
   * Statistic group to collect. Both parsers return false when the type option is absent, so this
   * default is never used after a successful parse. getAndPrintCurrentData dispatches on this
   * value every cycle.
   */
  String type = "cfstats";
  static String[] SSTbl = {"Max", "Count","Min", "50thPercentile", "Mean", "StdDev", "75thPercentile", "95thPercentile", "98thPercentile", "99thPercentile","999thPercentile"};
  

  static String[] msgstats = { "Count", "OneMinuteRate", "FiveMinuteRate", "FifteenMinuteRate", "EventType", "RateUnit", "MeanRate"};



  /**
   * Comma-separated keyspace filter. Both parsers refuse a run that gives both the keyspace and
   * families options, so at most one of the two filters is in effect.
   */
  private String keyspace = ""; //For CFStat standard or CFStat V2, as applicable
  /**
   * Comma-separated table filter. getCFStats keeps only tables whose name is equal to one element
   * after split(","), and it compares without trimming.
   */
  private String families = ""; // CF standard or CF_v2, as applicable
  /**
   * Comma-separated thread-pool path filter. It cannot be combined with the scope option; both
   * parsers reject that pair.
   */
  private String path = "";
  /**
   * Comma-separated scope filter. getScopes applies it inside each thread pool separately.
   */
  private String scope = "";

  /**
   * These flags record that a filter option was parsed, and the collectors test them instead of
   * testing the strings for emptiness. They are set only by the parsers and are never reset, so
   * they hold for the life of the monitor.
   */
  boolean isKeyspaceUsed = false;
  boolean isFamiliesUses = false;
  boolean isPathUsed = false;
  boolean isScopeUsed = false;

  boolean isVectorUsedInSample = false;

  /**
   * Persists across samples and is never cleared by clearAll. A vector that is absent from it is
   * treated as new, so its index is sent together with its name. Later samples send only the
   * number.
   */
  private HashMap<String, Integer> indexResultMap = new HashMap<String, Integer>(); // result map to hold the pair of vector name and its index.
  /**
   * Next free vector index. It grows by one each time a new vector name is seen, and
   * printCFStatsData and printTPStatsData both take from it. Example: the first three vectors get
   * 0, 1 and 2, and the next new one gets 3.
   */
  private int indexCount = 0; 

  /**
   * Option table for the newer argument style, used when isSpecificParsingEnable accepts the
   * arguments. Its letters differ from the older table: here statsName is 'S' and truststoreFile
   * is 't', while the older table uses 't' and 'g'.
   */
  private static ArrayList<ParseLongArgument> newArgumentsList = new ArrayList<ParseLongArgument>();
  /**
   * Option table used by parseAllOptions for the older argument style. It also carries version and
   * index options, which the newer table does not have.
   */
  private static ArrayList<ParseLongArgument> OldArgumentsList = new ArrayList<ParseLongArgument>();

  /**
   * Parameters from the server or executor. The no-argument constructor used by main leaves this
   * null, so no SAMPLE_BEGIN or SAMPLE_END lines are written, and runOnce keeps looping only
   * because isFromMain is set.
   */
  private MonParameters monParam = null;

  /**
   * Short-option string for the newer table. A letter followed by ':' takes an argument, as Getopt
   * expects. It is copied into commandOptionsAsString before parsing.
   */
  private String options = "X:i:r:h:p:U:P:t:T:y:Z:K:u:o:m:n:S:w:s:f:k:I:QReD";

  /**
   * Filled once when the class loads. Both parse paths rebuild their LongOpt arrays from these
   * lists on each call, so a new option needs an entry here as well as a letter in the matching
   * short-option string and a case in a switch.
   */
  static
  {
    newArgumentsList.add(new ParseLongArgument("statsName", 1, 'S'));
    newArgumentsList.add(new ParseLongArgument("vecPrefix", 1, 'X'));
    newArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));
    newArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
    newArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));

    /* Cassandra Specific Options */
    newArgumentsList.add(new ParseLongArgument("keyspace", 1, 'k'));
    newArgumentsList.add(new ParseLongArgument("families", 1, 'f'));
    newArgumentsList.add(new ParseLongArgument("path", 1, 'w'));
    newArgumentsList.add(new ParseLongArgument("scope", 1, 's'));
    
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
    newArgumentsList.add(new ParseLongArgument("pid", 1, 'n'));
    newArgumentsList.add(new ParseLongArgument("isNewArgUse", 0, 'Q'));
    newArgumentsList.add(new ParseLongArgument("pidFile", 1, 'I'));

    OldArgumentsList.add(new ParseLongArgument("host", 1, 'h'));
    OldArgumentsList.add(new ParseLongArgument("port", 1, 'p'));
    OldArgumentsList.add(new ParseLongArgument("user", 1, 'U'));
    OldArgumentsList.add(new ParseLongArgument("pwd", 1, 'P'));
    OldArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));
    OldArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));
    OldArgumentsList.add(new ParseLongArgument("url", 1, 'u'));
    OldArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
    OldArgumentsList.add(new ParseLongArgument("vecPrefix", 1, 'X'));
    OldArgumentsList.add(new ParseLongArgument("statsName", 1, 't'));

    OldArgumentsList.add(new ParseLongArgument("isEncryptPwd", 0, 'e'));
    OldArgumentsList.add(new ParseLongArgument("keyspace", 1, 'k'));
    OldArgumentsList.add(new ParseLongArgument("families", 1, 'f'));
    OldArgumentsList.add(new ParseLongArgument("path", 1, 'w'));
    OldArgumentsList.add(new ParseLongArgument("scope", 1, 's'));
    OldArgumentsList.add(new ParseLongArgument("version", 1, 'V'));
    OldArgumentsList.add(new ParseLongArgument("truststoreFile", 1, 'g'));
    OldArgumentsList.add(new ParseLongArgument("truststorePwd", 1, 'T'));
    OldArgumentsList.add(new ParseLongArgument("truststoreFileType", 1, 'y'));
    OldArgumentsList.add(new ParseLongArgument("keystoreFile", 1, 'Z'));
    OldArgumentsList.add(new ParseLongArgument("keystorePwd", 1, 'K'));
    OldArgumentsList.add(new ParseLongArgument("isTwoWaySSL", 0, 'R'));
    OldArgumentsList.add(new ParseLongArgument("searchPattern", 1, 'm'));
    OldArgumentsList.add(new ParseLongArgument("index", 1, 'O'));
    OldArgumentsList.add(new ParseLongArgument("pid", 1, 'n'));
    OldArgumentsList.add(new ParseLongArgument("pidFile", 1, 'I'));
  }

  /**
   * Used by main for standalone runs. Only the log names are set and configureLogsAndParam
   * receives null; server, executor and monParam stay null.
   */
  public cm_cassandra_stats()
  {
    className = "cm_cassandra_stats";
    debugLogfileName = "cm_cassandra_stats_debug";
    errorLogfileName = "cm_cassandra_stats_error";

    configureLogsAndParam(null);
  }

  /**
   * For a run started by the server. monParam is taken from the server, and startMonitor later
   * opens outToClient on the server's client socket.
   */
  public cm_cassandra_stats(Server server)
  {
    this.server = server;
    monParam = server.monParameters;
    className = "cm_cassandra_stats";
    debugLogfileName = "cm_cassandra_stats_debug";
    errorLogfileName = "cm_cassandra_stats_error";

    configureLogsAndParam(server.monParameters);
  }

  /**
   * For a run started by the monitor executor. startMonitor does not open outToClient on this
   * path; error reports are given the executor through Utils.logErrorMsg instead.
   */
  public cm_cassandra_stats(MonitorExecutor executor)
  {
    this.executor = executor;
    monParam = executor.getMonParameters();
    className = "cm_cassandra_stats";
    debugLogfileName = "cm_cassandra_stats_debug";
    errorLogfileName = "cm_cassandra_stats_error";

    configureLogsAndParam(executor.getMonParameters());
  }
  /**
   * 
   * This method starts the monitor.
   */
  @Override
  public void startMonitor() 
  {
    cmonLog.debugLog(className, "startMonitor", "", "", "Method called");

    String arg = null;
    try
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "","method called");

      // When server is null, executor must be set; otherwise the call below throws, and the
      // exception is handled by the catch block at the end.
      if(server != null)
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "","Method called from Server, Args = " + server.monParameters.cmdArgs);
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        arg = server.monParameters.cmdArgs;
      }
      else
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "","Method called from Monitor Executor, Args = " + executor.getMonParameters().cmdArgs);
        arg = executor.getMonParameters().cmdArgs;
      }
      // parseOption and Getopt work on an argv-style array, so the argument string from the
      // parameters is turned into one first.
      String[] argArray = cmonUtils.convertStringTOStringArray(arg);

      // parseOption has already reported and, for most failures, closed the monitor, so nothing
      // more is done here.
      if(!parseOption(argArray))
        return;
      
      initiateConnection();

      // runOnce blocks for the whole life of the monitor, so this call returns only after the
      // monitor stops.
      runOnce();
    } catch (Exception e) {
      // Any exception from socket setup, parsing or the loop reports ERR_E309, logs the stack
      // trace and closes both the connection and the monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      closeConnection();
      closeMonitor();
    }
  }

  /**
   * 
   * Logs the given message as a critical event and closes the monitor.
   */
  @Override
  public void usage(String msg)
  {
    // Closes the connection and the monitor. Callers still return false themselves so that the
    // parse stops at once.
    logEvent("Critical", "Error:" + msg);
    closeConnection();
    closeMonitor();
  }

  @Override
  public boolean parseOption(String[] argumentFromCmdLine)
  {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called. Arguments = " + Arrays.asList(argumentFromCmdLine));
    // Check for arguments if any then only call getopt. Otherwise it will process the previous arguments.
    if (argumentFromCmdLine.length == 0) {
      cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
      return false;
    }

    try {
      // Picks the newer option table when isSpecificParsingEnable accepts the arguments; otherwise
      // the older table is handled entirely by parseAllOptions.
      if(isSpecificParsingEnable(argumentFromCmdLine)) {
        commandOptionsAsString = options;

        // longopts and commandOptionsAsString are assigned before the inherited generic and JMX
        // parsers are called, and the local Getopt below reuses them. Each Getopt instance starts
        // reading from the first argument again.
        longopts = new LongOpt[newArgumentsList.size()];

        // Creating Long Options
        for (int i = 0; i < newArgumentsList.size(); i++) {
          ParseLongArgument newArg = newArgumentsList.get(i); // getting argument
          longopts[i] = new LongOpt(newArg.getArgument(),
                                    newArg.getIsArgRequired(),
                                    null,
                                    newArg.getShortArgument());
        }

        // Generic monitor options and JMX options are left to the inherited parsers. This method
        // then scans the same arguments again for the five Cassandra options, and every other
        // letter falls to the default branch.
        if(!parseMonitorGenericParam(argumentFromCmdLine))
          return false;

        if(!parseJMXOption(argumentFromCmdLine)) // Calling for JMX
          return false;

        /* Cassandra specific options */
        boolean isKeyspaceSet = false;
        boolean isFamiliesSet = false;
        boolean isPathSet = false;
        boolean isScopeSet = false;
        boolean isTypeSet = false;

        Getopt optionValue = new Getopt(className, argumentFromCmdLine, commandOptionsAsString, longopts);
        // Turns off Getopt's own error messages. An unknown option comes back as '?' and is only
        // logged and skipped below.
        optionValue.setOpterr(false);

        int opt;
        while ((opt = optionValue.getopt()) != -1) {
          switch (opt) {
            case 'S':
              type = getAndCheckOptArg(isTypeSet, opt, optionValue);
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Cassandra type = " + type);
              isTypeSet = true;
              break;
            case 'k':
              keyspace = getAndCheckOptArg(isKeyspaceSet, opt, optionValue);
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Cassandra keyspace = " + keyspace);
              isKeyspaceUsed = true;
              isKeyspaceSet = true;
              break;
            case 'f':
              families = getAndCheckOptArg(isFamiliesSet, opt, optionValue);
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Cassandra families = " + families);
              isFamiliesUses = true;
              isFamiliesSet = true;
              break;
            case 'w':
              path = getAndCheckOptArg(isPathSet, opt, optionValue);
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Cassandra path = " + path);
              isPathSet = true;
              isPathUsed = true;
              break;
            case 's':
              scope = getAndCheckOptArg(isScopeSet, opt, optionValue);
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Cassandra scope = " + scope);
              isScopeSet = true;
              isScopeUsed = true;
              break;
            case '?':
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)optionValue.getOptopt());
              break;
            default:
              break;
          }
        }

        // The stats type is the only Cassandra option that is mandatory. Without it the run
        // reports ERR_E310 and stops.
        if (!isTypeSet) {
          Utils.logErrorMsg(className, outToClient, "ERR_E310", "Mandatory option [--statsType ] is missing.", executor, cmonLog);
          usage("type [-S/--statsName (cfstats/cfstatsV2/tpstats/MSGTPstats/infostats/compactionstats/compactionstatsV2)] is Mandatory option");
          return false;
        }

        // The keyspace and families filters are mutually exclusive, as are path and scope below.
        // Each conflict reports an error code, calls usage and returns false.
        if (isKeyspaceSet && isFamiliesSet) {
          Utils.logErrorMsg(className, outToClient, "ERR_E311", "Either use keyspace or familie at a time.", executor, cmonLog);
          usage("Both keyspace and familie can not be used, use either keyspace or familie");
          return false;
        }

        if (isPathSet && isScopeSet) {
          Utils.logErrorMsg(className, outToClient, "ERR_E312", "Either use path or scope at a time.", executor, cmonLog);
          usage("Both path and scope can not be used, use either path or scope");
          return false;
        }
      } else { /* For Old Argument we are calling this parseAllOptions method */
        if(!parseAllOptions(argumentFromCmdLine))
          return false;
      }

      // Shared check for both argument styles. The type is compared case-insensitively against the
      // seven accepted groups, and any other value is reported with ERR_E307 and closes the
      // monitor through usage.
      if(type.equalsIgnoreCase("cfstats") || type.equalsIgnoreCase("cfstatsV2") || type.equalsIgnoreCase("tpstats")|| type.equalsIgnoreCase("MSGTPstats") ||
         type.equalsIgnoreCase("infostats") || type.equalsIgnoreCase("compactionstats") || type.equalsIgnoreCase("compactionstatsV2"))
        return true;
      else {
        Utils.logErrorMsg(className, outToClient, "ERR_E307", "Supported statsTypes are : [cfstats, cfstatsV2, tpstats, MSGTPstats, infostats, compactionstats and compactionstatsV2]", executor, cmonLog);
        usage("Mandatory option [-S/--statsName <mbean Type>] should be one of them <cfstats, cfstatsV2, tpstats, MSGTPstats, infostats, compactionstats, compactionstatsV2>.");
        return false;
      }
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      return false;
    }
  }

  /**
   * Parses every option of the older style in one Getopt pass: connection, SSL, retry, pattern and
   * Cassandra options. It ends by handing the seen-flags to validateJMXArguments, whose result
   * becomes the result of this method.
   */
  public boolean parseAllOptions(String[] argumentFromCmdLine)
  {
    cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Method called.");
    try
    {
      // One seen-flag per option. Each is passed to getAndCheckOptArg before it is set, and the
      // set that validateJMXArguments needs is passed on at the end.
      boolean isHostNameSet = false, isPortSet = false, isUserNameSet = false,
          isPasswordSet = false, isTypeSet = false, isVectorPrefixSet = false, isUrlSet = false,
          isIntervalSet = false, isRetrySet = false, isTruststore = false, isTrustStorePassword = false,
          isTruststoreType = false, isKeyStore = false, isKeyStorePassword = false, isPattern = false,
          isOccurence = false, isProcessId = false, isKeyspaceSet = false, isFamiliesSet = false, isPathSet = false,
          isScopeSet = false, isVersionSet = false, isPID = false;

      longopts = new LongOpt[OldArgumentsList.size()];
      // Letters with ':' take a value, and D, R and e are plain switches. The type here is read
      // under 't' rather than 'S'.
      commandOptionsAsString = "h:p:U:P:S:i:u:r:X:t:T:y:Z:K:m:O:k:f:w:s:n:V:v:g:I:DRe";

      //Creating Long Options
      for(int i = 0; i < OldArgumentsList.size(); i++)
      {
        ParseLongArgument newArg = OldArgumentsList.get(i); // getting arguement
        longopts[i] = new LongOpt(newArg.getArgument(),
                                  newArg.getIsArgRequired(),
                                  null,
                                  newArg.getShortArgument());
      }

      Getopt optionValue = new Getopt(className, argumentFromCmdLine, commandOptionsAsString, longopts);

      int opt;
      while ((opt = optionValue.getopt()) != -1)
      {
        switch (opt) 
        {
          case 'h':
            hostName = getAndCheckOptArg(isHostNameSet, opt, optionValue);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Cassandra host = " + hostName);
            isHostNameSet = true;
            break;
          case 'p':
            port = getAndCheckOptArg(isPortSet, opt, optionValue);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Cassandra JMX port = " + port);
            isPortSet = true;
            break;
          case 'U':
            userName = getAndCheckOptArg(isUserNameSet, opt, optionValue);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Cassandra user name = " + userName);
            isUserNameSet = true;
            break;
          case 'P':
            password = getAndCheckOptArg(isPasswordSet, opt, optionValue);
            cmonLog.debugLog(className, "parseAllOptions", "", "", "Cassandra password = ******");
            isPasswordSet = true;
            break;
          case 'e':
            isPasswordEncrypted = true;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Password encryption enabled");
            break;
          case 't':
            type = getAndCheckOptArg(isTypeSet, opt, optionValue);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument mbean type= " + type);
            isTypeSet = true;
            break;
          case 'X':
            vectorPrefix = getAndCheckOptArg(isVectorPrefixSet, opt, optionValue);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Vector Prefix = " + vectorPrefix);
            // "NOPREFIX", in any case, clears the prefix so that vector names start directly with
            // the keyspace or pool. The printers also treat an empty prefix or "NoPrefix" as no
            // prefix.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
              vectorPrefix = "";
            }
            isVectorPrefixSet = true;
            break;
          case 'D':
            // Debug mode is switched on in the shared config instead of in a field of this class.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argumet debug Level = on");
            break;
          case 'u':
            connectorURL = mapURLStrToServiceURL(getAndCheckOptArg(isUrlSet, opt, optionValue));
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument serviceUrl = " + connectorURL);
            isUrlSet = true;
            break;
          case 'i':
            String tempInterval = getAndCheckOptArg(isIntervalSet, opt, optionValue);
            isIntervalSet = true;
            // runOnce subtracts elapsed milliseconds from interval and sleeps for the rest, so the
            // value that ValidateInterval returns is used as milliseconds.
            interval = cmonUtils.ValidateInterval(tempInterval);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Interval = " + tempInterval);
            break;
          case 'r':
            String maxRetryStr = getAndCheckOptArg(isRetrySet, opt, optionValue);
            isRetrySet = true;
            try{
              // A value that is not a number falls back to 60, and so does a negative one.
              // Examples: "abc" gives 60, "-3" gives 60, "5" gives 5. Zero is kept, and
              // restartMonitor compares currRetry against this value.
              maxRetryConnection = Integer.parseInt(maxRetryStr);
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry = " + maxRetryStr);
            }catch(Exception e){
              maxRetryConnection = 60;
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Incorrect Argument Retry = " + maxRetryStr + ", Setting default value 60");
            }
            if(maxRetryConnection < 0){
              maxRetryConnection = 60; 
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry is less than zero = " + maxRetryStr + ", Setting default value 60");
            }
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Monitor Maximum Retry Count = " + maxRetryConnection);
            break;
          case 'g':
            trustStore = getAndCheckOptArg(isTruststore, opt, optionValue);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store = " + trustStore);
            isTruststore = true;
            break;
          case 'T':
            trustStorePassword = getAndCheckOptArg(isTrustStorePassword, opt, optionValue);
            cmonLog.debugLog(className, "parseAllOptions", "", "", "Trust store password = ******");
            isTrustStorePassword = true;
            break;
          case 'y':
            trustStoreType = getAndCheckOptArg(isTruststoreType, opt, optionValue);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store type = " + trustStoreType);
            isTruststoreType = true;
            break;
          case 'Z':
            keyStore = getAndCheckOptArg(isKeyStore, opt, optionValue);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "KeyStore path = " + keyStore);
            isKeyStore = true;
            break;
          case 'K':
            keyStorePassword = getAndCheckOptArg(isKeyStorePassword, opt, optionValue);
            cmonLog.debugLog(className, "parseAllOptions", "", "", "KeyStore Password = ******");
            isKeyStorePassword = true;
            break;
          case 'R':
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Two way SSL is Enabled");
            isTwoWaySSLEnabled = true;
            break;
          case 'm':
            // search pattern may be given more than once
            String tempInput = getAndCheckOptArg(false, opt, optionValue);
            String tempFilterPttern = cmonUtils.decode(tempInput);
            searchPatternList.add(tempFilterPttern);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting search pattern = " + searchPatternList);
            isPattern = true;
            break;
          case 'O':
            String tempOccurenceId = getAndCheckOptArg(isOccurence, opt, optionValue);
            try {
              // An unparsable occurrence id falls back to 1, with the stack trace logged.
              occurenceID = Integer.parseInt(tempOccurenceId);
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting Occurence Id = " + occurenceID);
            } catch(Exception e) {
              occurenceID = 1;
              cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Caught exception in parsing Occurence ID (" + tempOccurenceId + "), Setting Default value as 1.", e);
            }
            isOccurence = true;
            break;
          case 'n':
            processID = getAndCheckOptArg(isProcessId, opt, optionValue);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting JVM Process Id = " + processID);
            isProcessId = true;
            break;
          case 'V':
            // The version is read and logged, but nothing else uses it.
            String strVersion = getAndCheckOptArg(isVersionSet, opt, optionValue);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Version = " + strVersion);
            isVersionSet = true;
            break;
          case 'I':
            processIdFilePath = getAndCheckOptArg(isPID, opt, optionValue);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "process id file path = " + processIdFilePath);
            isPID = true;
            break;

           /* Cassandra specific options */
          case 'k':
            keyspace = getAndCheckOptArg(isKeyspaceSet, opt, optionValue);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Cassandra keyspace = " + keyspace);
            isKeyspaceUsed = true;
            isKeyspaceSet = true;
            break;
          case 'f':
            families = getAndCheckOptArg(isFamiliesSet, opt, optionValue);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Cassandra families = " + families);
            isFamiliesUses = true;
            isFamiliesSet = true;
            break;
          case 'w':
            path = getAndCheckOptArg(isPathSet, opt, optionValue);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Cassandra path = " + path);
            isPathSet = true;
            isPathUsed = true;
            break;
          case 's':
            scope = getAndCheckOptArg(isScopeSet, opt, optionValue);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Cassandra scope = " + scope);
            isScopeSet = true;
            isScopeUsed = true;
            break;
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)optionValue.getOptopt());
            break;
          default:
            break;
        }
      }

      // Without a type the older style calls usage directly, without the ERR_E310 message that the
      // newer path sends first.
      if (!isTypeSet) {
        usage("type [-S/--statsName (cfstats/cfstatsV2/tpstats/MSGTPstats/infostats/compactionstats/compactionstatsV2)] is Mandatory option");
        return false;
      }

      if (isKeyspaceSet && isFamiliesSet) {
        Utils.logErrorMsg(className, outToClient, "ERR_E311", "Either use keyspace or familie at a time.", executor, cmonLog);
        usage("Both keyspace and familie can not be used, use either keyspace or familie");
        return false;
      }

      if (isPathSet && isScopeSet) {
        Utils.logErrorMsg(className, outToClient, "ERR_E312", "Either use path or scope at a time.", executor, cmonLog);
        usage("Both path and scope can not be used, use either path or scope");
        return false;
      }
      // The seen-flags tell validateJMXArguments which connection, SSL and process options were
      // supplied. Its result becomes the parse result.
      return validateJMXArguments(isHostNameSet, isPortSet, isUserNameSet, isPasswordSet, isTruststore,
                           isTrustStorePassword, isKeyStore, isKeyStorePassword, isPattern, isProcessId, isPID);
    }
    catch(Exception e) 
    {
      // In addition to the error report, this path logs a critical event and closes the monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Exception in parse Option = ", e);
      logEvent("Critical", "Error in Parsing arguments");
      closeMonitor();
      return false;
    }
  }
  
  /**
   * Logs the exception and message if present, raises a critical event and closes the connection
   * and the monitor. The MBean readers call it when an ObjectName pattern is malformed.
   */
  private void showErrorAndExit(String errorMsg, Exception e)
  {
    cmonLog.debugLog(className, "showErrorAndExit", "", "", "Method called. err = " + errorMsg + ", Exception = " + e);

    if (e != null) {
      cmonLog.stackTraceLog(className, "showErrorAndExit", "", "", "Exception - ", e);
    }

    if (errorMsg != null) {
      cmonLog.errorLog(className, "showErrorAndExit", "", "", "Error: " + errorMsg);
    }

    logEvent("Critical", "Exception in generateVecorNames for " + errorMsg + ". Exception = " + e);
    closeConnection();
    closeMonitor();
  }

  @Override
  public void runOnce()
  {
    cmonLog.debugLog(className, "runOnce", "", "", "Method Called");

    try 
    {
      while(monParam != null && !monParam.isInterrupted() || isFromMain)
      {
        //now check whether the test is over or not
        if (isTestOver()) {
          String err = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
          Utils.logErrorMsg(className, outToClient, "ERR_E296", err, executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeConnection();
          closeMonitor();
          return;
        }

        long start = System.currentTimeMillis();

        // A false result ends the loop without a retry. Where the monitor is closed in that case,
        // the failing print or collect method has already done it.
        if(!getAndPrintCurrentData())
          return;

        long totalTime = System.currentTimeMillis() - start;

        // Keeps samples on a fixed period. Example: interval 10000 with a sample taking 2500
        // sleeps 7500; a sample taking 12000 gives -2000, and the next sample starts at once.
        long sleepInterval = interval - totalTime;

        cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + totalTime + ", sleep interval = " + sleepInterval);

        if(sleepInterval <= 0)
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + totalTime + " is more then or equal inteval, so monitor continue to next sample.");
          continue;
        }
        else
        {
          cmonLog.debugLog(className, "runOnce", "", "", "Thread is sleeping for " + sleepInterval + " ms.");
          Thread.sleep(sleepInterval);
        }
      } 
    }
    catch(Exception e) 
    {
      // The first exception leads to restartMonitor. Once a restart has set retryFlag, an
      // exception inside the loop closes the monitor instead, while connection failures in
      // initiateConnection keep calling restartMonitor.
      logEvent("Critical", "Caught exception in runOnce, may be connection is termineted form server");
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Caught exception in runOnce, may be connection is termineted form server", e);
      if(!retryFlag)
        restartMonitor();
      else 
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
        closeConnection();
        closeMonitor();
      }  
    }
  }

  /**
   * Retries by recursion: each attempt closes the connection, waits one interval, reconnects and
   * calls runOnce again, which adds stack frames until the monitor stops. Attempts end once
   * currRetry reaches maxRetryConnection.
   */
  private void restartMonitor() 
  {
    cmonLog.debugLog(className, "restartMonitor", "", "", "Method Started for retryCount : " + currRetry + " ," + maxRetryConnection);
    // With maxRetryConnection 3, attempts run while currRetry is 0, 1 and 2. The fourth call finds
    // 3 >= 3, reports ERR_E308 and closes.
    if(currRetry >= maxRetryConnection)
    {
      String err = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
      Utils.logErrorMsg(className, outToClient, "ERR_E308", err, executor, cmonLog);
      cmonLog.debugLogAlways(className, "restartMonitor", "", "", "Total retry count exceded the maximum retry count");
      closeConnection();
      closeMonitor();
      return;
    }

    try
    {
      closeConnection();
      // Closing first drops the old connection before the wait. A failed sleep is only logged, and
      // the reconnect still follows.
      Thread.sleep(interval);
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "restartMonitor", "", "", "Exception in retry interval", e);
    }

    // retryFlag stays true from here on, which changes how runOnce and initiateConnection react to
    // later failures.
    retryFlag = true; 
    currRetry++;
    initiateConnection();
    runOnce();
  } 

  /**
   * Collects and sends one sample. clearAll runs first so that tables, pools and scopes from the
   * previous cycle cannot leak into this one. The type is compared case-sensitively here, and a
   * type that matches no branch sends nothing and returns true.
   */
  public boolean getAndPrintCurrentData() throws Exception
  {
    cmonLog.debugLog(className, "getAndPrintCurrentData", "", "", "Method Called...");
    clearAll();

    if(type.equals("cfstats"))
    {
      if(!getCFStats(false))
        return false;
    }
    else if(type.equals("cfstatsV2")) 
    {
      if(!getCFStats(true))
        return false;
    } else if(type.equals("tpstats")) 
    {
      if(!getTPStats())
        return false;
    } else if(type.equals("MSGTPstats")) 
    {
      if(!getMSGTPStats())
        return false;
    }else if(type.equals("infostats"))
    {
      if(!getInfoStats())
        return false;
    }
    // compaction stats
    else if(type.equals("compactionstats") || type.equals("compactionstatsV2"))
    {
      if(!getCompactionManager())
        return false;
    }    
    return true; 
  }

  /**
   * Linear search that returns the first position of an equal element, or -1. The comparison is
   * exact and case-sensitive, and the elements come from split(",") without trimming, so "a, b"
   * yields " b", which does not match "b".
   */
  private int indexOf(String[] args, String keyspace) {
    int flag = -1;
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals(keyspace)) {
        flag = i;
        break;
      }
    }
    return flag;
  }

  /**
   * Reads per-table stats for every selected keyspace in three passes: ColumnFamily metrics (these
   * create the CFStats entries), type=Table metrics as a fallback for latencies, and the
   * ColumnFamilies db beans for compaction thresholds and the key estimate. printCFStatsData then
   * sends all entries, with the extra histogram and latency columns when isV2 is set.
   */
  public boolean getCFStats(boolean isV2) throws Exception
  {
    cmonLog.debugLog(className, "getCFStatsV_229", "", "", "Method Called.");
    try 
    {
      getKeyspaces();
      Iterator<String> it = keySpacesSet.iterator();
      String keySpace = null;
      String[] givenFamilies = null;

      if(isFamiliesUses) {
        // The table filter is split once per sample and checked in the first two passes.
        givenFamilies = families.split(",");
      }

      while(it.hasNext())
      {
        ObjectName objName = null;
        keySpace = it.next();
        // The wildcards for scope and name return every metric of every table in this keyspace.
        // The scope property carries the table name.
        objName = new ObjectName("org.apache.cassandra.metrics:type=ColumnFamily,keyspace=" + keySpace + ",scope=*,name=*");
        Set<ObjectName> beans = mbServerConnection.queryNames(objName, null);
        String metricName = null;
        String columnFamily = null;

        // These flags are per keyspace, not per table: any table in the keyspace that reports
        // ReadLatency sets isReadLatencyFound.
        boolean isReadLatencyFound = false;
        boolean isWriteLatencyFound = false;

        for(ObjectName objectName : beans) 
        {
          columnFamily = objectName.getKeyProperty("scope");
          if(isFamiliesUses) {
            if (indexOf(givenFamilies, columnFamily) < 0) { // columnFamily not found from given families (-f option)
              continue;
            }
          }

          CFStats cfStatsObj = null;

          // Check CF Stats Object is old or newly created
          if(!cfStatsObjectsMap.containsKey(keySpace + strVectorSeparator + columnFamily)) // if not found create new one
          {
            // create new object and add it to metric object
            cfStatsObj = new CFStats();
            cfStatsObj.setColumnFamily(objectName.getKeyProperty("scope"));
            cfStatsObj.setKeySpaceName(objectName.getKeyProperty("keyspace"));

            cfStatsObjectsMap.put(keySpace + strVectorSeparator + columnFamily, cfStatsObj);
          }
          else
          {
            cfStatsObj = cfStatsObjectsMap.get(keySpace + strVectorSeparator + columnFamily);
          }

          metricName = objectName.getKeyProperty("name"); 
          cmonLog.debugLog(className, "getCFStats", "", "", "Method Called, keySpace = " + keySpace + ", Column Family = " + columnFamily + ", Object Name = " + metricName);

          // Each bean has one name, so at most one branch below reads it. Gauge-style metrics are
          // read through the "Value" attribute and counters through "Count".
          if(metricName.equals("LiveSSTableCount"))
          {
            Object objValue = mbServerConnection.getAttribute(objectName, "Value");
            cfStatsObj.setLiveSSTableCount(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Live SSTable Count = " + objValue);
          }

          if(metricName.equals("LiveDiskSpaceUsed"))
          {
            Object objValue = mbServerConnection.getAttribute(objectName, "Count");
            // The attribute is cast to Long and divided by 1024.00, giving a double; for example
            // 2048000 becomes 2000.0. Any other attribute type throws ClassCastException, which is
            // not caught here and reaches runOnce's handler.
            cfStatsObj.setLiveDiskSpaceUsed((Long)objValue/1024.00);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", LiveDiskSpaceUsed = " + objValue);
          }

          if(metricName.equals("TotalDiskSpaceUsed"))
          {
            Object objValue = mbServerConnection.getAttribute(objectName, "Count");
            cfStatsObj.setTotalDiskSpaceUsed((Long)objValue/1024.00);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", TotalDiskSpaceUsed = " + objValue);
          }

          if(metricName.equals("MemtableColumnsCount"))
          {
            Object objValue = mbServerConnection.getAttribute(objectName, "Value");
            cfStatsObj.setMemtableColumnsCount(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Memtable Columns Count = " + objValue);
          }
          if(metricName.equals("MemtableLiveDataSize"))
          {
            Object objValue = mbServerConnection.getAttribute(objectName, "Value");
            cfStatsObj.setMemtableDataSize((Long)objValue/1024.00);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Memtable LiveData Size = " + objValue);
          }
          if(metricName.equals("MemtableSwitchCount"))
          {
            Object objValue = mbServerConnection.getAttribute(objectName, "Count");
            cfStatsObj.setMemtableSwitchCount(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Memtable Switch Count = " + objValue);
          }
          // Reads thirteen attributes of the latency metric: Count, MeanRate, Mean, Min, Max, four
          // rate windows and six percentiles. MeanRate is stored through setReadLatency. Only
          // Count and MeanRate appear in the cfstats line; the rest are printed only for
          // cfstatsV2.
          if(metricName.equals("ReadLatency"))
          {
            isReadLatencyFound = true;
            Object objValue = mbServerConnection.getAttribute(objectName, "Count");
            cfStatsObj.setReadCount(objValue);

            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency Count = " + objValue);
            objValue = mbServerConnection.getAttribute(objectName, "MeanRate");
            cfStatsObj.setReadLatency(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency MeanRatevalue = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "Mean");
            cfStatsObj.setReadMean(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency Mean = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "Min");
            cfStatsObj.setReadMin(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency Min = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "Max");
            cfStatsObj.setReadMax(objValue);
             cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency Max = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "50thPercentile");
            cfStatsObj.setRead50thPercentile(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency 50thPercentile = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "95thPercentile");
            cfStatsObj.setRead95thPercentile(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency 95thPercentile = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "99thPercentile");
            cfStatsObj.setRead99thPercentile(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency 99thPercentile = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "OneMinuteRate");
            cfStatsObj.setReadoneMinuteRate(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency OneMinuteRate = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "FiveMinuteRate");
            cfStatsObj.setReadfiveMinuteRate(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency FiveMinuteRate = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "FifteenMinuteRate");
            cfStatsObj.setReadfifteenMinuteRate(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency FifteenMinuteRate = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "75thPercentile");
            cfStatsObj.setRead75thPercentile(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency 75thPercentile = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "98thPercentile");
            cfStatsObj.setRead98thPercentile(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency 98thPercentile = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "999thPercentile");
            cfStatsObj.setRead999thPercentile(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency 999thPercentile = " + objValue);
          } 
          // Same attribute set as the read block, stored in the write fields of the entry.
          if(metricName.equals("WriteLatency"))
          {
            isWriteLatencyFound = true;

            Object objValue = mbServerConnection.getAttribute(objectName, "Count");
            cfStatsObj.setWriteCount(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency Count = " + objValue);


            objValue = mbServerConnection.getAttribute(objectName, "MeanRate");
            cfStatsObj.setWriteLatency(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency MeanRatevalue = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "Mean");
            cfStatsObj.setWriteMean(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency Mean = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "Min");
            cfStatsObj.setWriteMin(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency Min = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "Max");
            cfStatsObj.setWriteMax(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency Max = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "50thPercentile");
            cfStatsObj.setWrite50thPercentile(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency 50thPercentile = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "95thPercentile");
            cfStatsObj.setWrite95thPercentile(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency 95thPercentile = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "99thPercentile");
            cfStatsObj.setWrite99thPercentile(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency 99thPercentile = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "OneMinuteRate");
            cfStatsObj.setWriteoneMinuteRate(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency OneMinuteRate = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "FiveMinuteRate");
            cfStatsObj.setWritefiveMinuteRate(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency FiveMinuteRate = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "FifteenMinuteRate");
            cfStatsObj.setWritefifteenMinuteRate(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency FifteenMinuteRate = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "75thPercentile");
            cfStatsObj.setWrite75thPercentile(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency 75thPercentile = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "98thPercentile");
            cfStatsObj.setWrite98thPercentile(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency 98thPercentile = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "999thPercentile");
            cfStatsObj.setWrite999thPercentile(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency 999thPercentile = " + objValue);
          }

          // PendingCompactions is stored through setPendingTasks and printed in the pending-tasks
          // column.
          if(metricName.equals("PendingCompactions"))
          {
            Object objValue = mbServerConnection.getAttribute(objectName, "Value");
            cfStatsObj.setPendingTasks(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Pending Compactions = " + objValue);
          }

          if(metricName.equals("BloomFilterFalsePositives"))
          {
            Object objValue = mbServerConnection.getAttribute(objectName, "Value");
            cfStatsObj.setBloomFilterFalsePositives(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", BloomFilterFalsePositives = " + objValue);
          }

          if(metricName.equals("BloomFilterFalseRatio"))
          {
            Object objValue = mbServerConnection.getAttribute(objectName, "Value");
            cfStatsObj.setBloomFilterFalseRatio(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", BloomFilterFalseRatio = " + objValue);
          }

          if(metricName.equals("BloomFilterDiskSpaceUsed"))
          {
            Object objValue = mbServerConnection.getAttribute(objectName, "Value");
            cfStatsObj.setBloomFilterSpaceUsed((Long)objValue/1024.00);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", BloomFilterDiskSpaceUsed = " + objValue);
          }

          if(metricName.equals("MinRowSize"))
          {
            Object objValue = mbServerConnection.getAttribute(objectName, "Value");
            cfStatsObj.setCompactedRowMinimumSize((Long) objValue/1024.00);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", MinRowSize = " + objValue);
          }

          if(metricName.equals("MaxRowSize"))
          {
            Object objValue = mbServerConnection.getAttribute(objectName, "Value");
            cfStatsObj.setCompactedRowMaximumSize((Long) objValue/1024.00);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", MaxRowSize = " + objValue);
          }

          if(metricName.equals("MeanRowSize"))
          {
            Object objValue = mbServerConnection.getAttribute(objectName, "Value");
            cfStatsObj.setCompactedRowMeanSize((Long) objValue/1024.00);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", MeanRowSize = " + objValue);
          }

          if(metricName.equals("ReadTotalLatency"))
          {
            Object objValue = mbServerConnection.getAttribute(objectName, "Count");
            cfStatsObj.setTotalReadLatencyMicros(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", ReadTotalLatency = " + objValue);
          }

          if(metricName.equals("WriteTotalLatency"))
          {
            Object objValue = mbServerConnection.getAttribute(objectName, "Count");
            cfStatsObj.setTotalWriteLatencyMicros(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", WriteTotalLatency = " + objValue);
          }

          if(metricName.equals("RecentBloomFilterFalsePositives"))
          {
            Object objValue = mbServerConnection.getAttribute(objectName, "Value");
            cfStatsObj.setRecentBloomFilterFalsePositives(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", RecentBloomFilterFalsePositives = " + objValue);
          }

          if(metricName.equals("RecentBloomFilterFalseRatio"))
          {
            Object objValue = mbServerConnection.getAttribute(objectName, "Value");
            cfStatsObj.setRecentBloomFilterFalseRatio(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", RecentBloomFilterFalseRatio = " + objValue);
          }

          if(metricName.equals("CompressionRatio"))
          {
            Object objValue = mbServerConnection.getAttribute(objectName, "Value");
            cfStatsObj.setCompressionRatio(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", CompressionRatio = " + objValue);
          }
          
          // Histogram of SSTables touched per read. The eleven values read here are printed only
          // when isV2 is set.
          if(metricName.equals("SSTablesPerReadHistogram"))
          {
            Object objValue = mbServerConnection.getAttribute(objectName, "Count");
            cfStatsObj.setSSTableCount(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", SSTablesPerReadHistogram Count = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "Max");
            cfStatsObj.setSSTableMax(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", SSTablesPerReadHistogram Max = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "Min");
            cfStatsObj.setSSTableMin(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", SSTablesPerReadHistogram Min = " + objValue);
                      
            objValue = mbServerConnection.getAttribute(objectName, "99thPercentile");
            cfStatsObj.setSSTablePercentile99th(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", SSTablesPerReadHistogram 99thPercentile = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "50thPercentile");
            cfStatsObj.setSSTablePercentile50th(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", SSTablesPerReadHistogram 50thPercentile = " + objValue);
                     
            objValue = mbServerConnection.getAttribute(objectName, "StdDev"); 
            cfStatsObj.setSSTableStdDev(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", SSTablesPerReadHistogram StdDev = " + objValue);
            
            objValue = mbServerConnection.getAttribute(objectName, "75thPercentile");
            cfStatsObj.setSSTablePercentile75th(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", SSTablesPerReadHistogram 75thPercentile = " + objValue);
            
            objValue = mbServerConnection.getAttribute(objectName, "95thPercentile");
            cfStatsObj.setSSTablePercentile95th(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", SSTablesPerReadHistogram 95thPercentile = " + objValue);
            
            objValue = mbServerConnection.getAttribute(objectName, "98thPercentile");
            cfStatsObj.setSSTablePercentile98th(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", SSTablesPerReadHistogram 98thPercentile = " + objValue);
            
            objValue = mbServerConnection.getAttribute(objectName, "999thPercentile");
            cfStatsObj.setSSTablePercentile999th(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", SSTablesPerReadHistogram 999thPercentile = " + objValue);
            objValue = mbServerConnection.getAttribute(objectName, "Mean"); 
            cfStatsObj.setSSTableMean(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", SSTablesPerReadHistogram Mean = " + objValue);
          }
        }  


        // if ReadLatency or WriteLatency was not found under type=ColumnFamily, look them up under type=Table
        if(!isReadLatencyFound || !isWriteLatencyFound) 
        {
          // The logged values are the negations of the flags, that is, true for a metric that was
          // not found.
          cmonLog.debugLog(className, "getCFStats", "", "", ", isReadLatencyFound = " + !isReadLatencyFound + ", isWriteLatencyFound = " + !isWriteLatencyFound);

          objName = new ObjectName("org.apache.cassandra.metrics:type=Table,keyspace=" + keySpace + ",scope=*,name=*");
          beans = mbServerConnection.queryNames(objName, null);
          for(ObjectName objectName : beans) 
          {
            columnFamily = objectName.getKeyProperty("scope");
            // The key is built from the keyspace property of this bean, not from the loop
            // variable, although both come from the same keyspace pattern.
            String tempKeySpace = objectName.getKeyProperty("keyspace");
            if(isFamiliesUses) 
            {
              if (indexOf(givenFamilies, columnFamily) < 0) { // columnFamily not found from given families (-f option)
                continue;
              }
            }
        
            CFStats cfStatsObj = null;
        
        
            // only column families collected above are updated
            if(!cfStatsObjectsMap.containsKey(tempKeySpace + strVectorSeparator + columnFamily))
            {
              continue;
            }
            else
            {
              cfStatsObj = cfStatsObjectsMap.get(tempKeySpace + strVectorSeparator + columnFamily);
            }

            metricName = objectName.getKeyProperty("name"); 

            // Same thirteen latency attributes as the first pass. An entry that already has values
            // from the first pass is overwritten here.
            if(metricName.equals("ReadLatency"))
            {
              isReadLatencyFound = true;

              Object objValue = mbServerConnection.getAttribute(objectName, "Count");
              cfStatsObj.setReadCount(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency Count = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "MeanRate");
              cfStatsObj.setReadLatency(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency MeanRatevalue = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "Mean");
              cfStatsObj.setReadMean(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency Mean = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "Min");
              cfStatsObj.setReadMin(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency Min = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "Max");
              cfStatsObj.setReadMax(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency Max = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "50thPercentile");
              cfStatsObj.setRead50thPercentile(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency 50thPercentile = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "95thPercentile");
              cfStatsObj.setRead95thPercentile(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency 95thPercentile = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "99thPercentile");
              cfStatsObj.setRead99thPercentile(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency MeanRatevalue = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "OneMinuteRate");
              cfStatsObj.setReadoneMinuteRate(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency OneMinuteRate = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "FiveMinuteRate");
              cfStatsObj.setReadfiveMinuteRate(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency FiveMinuteRate = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "FifteenMinuteRate");
              cfStatsObj.setReadfifteenMinuteRate(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency FifteenMinuteRate = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "75thPercentile");
              cfStatsObj.setRead75thPercentile(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency 75thPercentile = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "98thPercentile");
              cfStatsObj.setRead98thPercentile(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency 98thPercentile = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "999thPercentile");
              cfStatsObj.setRead999thPercentile(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Read Latency 999thPercentile = " + objValue);
            } 

            if(metricName.equals("WriteLatency"))
            {
              isWriteLatencyFound = true;

              Object objValue = mbServerConnection.getAttribute(objectName, "Count");
              cfStatsObj.setWriteCount(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency Count = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "MeanRate");
              cfStatsObj.setWriteLatency(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency MeanRatevalue = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "Mean");
              cfStatsObj.setWriteMean(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency Mean = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "Min");
              cfStatsObj.setWriteMin(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency Min = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "Max");
              cfStatsObj.setWriteMax(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency Max = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "50thPercentile");
              cfStatsObj.setWrite50thPercentile(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency 50thPercentile = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "95thPercentile");
              cfStatsObj.setWrite95thPercentile(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency 95thPercentile = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "99thPercentile");
              cfStatsObj.setWrite99thPercentile(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency 99thPercentile = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "OneMinuteRate");
              cfStatsObj.setWriteoneMinuteRate(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency OneMinuteRate = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "FiveMinuteRate");
              cfStatsObj.setWritefiveMinuteRate(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency FiveMinuteRate = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "FifteenMinuteRate");
              cfStatsObj.setWritefifteenMinuteRate(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency FifteenMinuteRate = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "75thPercentile");
              cfStatsObj.setWrite75thPercentile(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency 75thPercentile = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "98thPercentile");
              cfStatsObj.setWrite98thPercentile(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency 98thPercentile = " + objValue);

              objValue = mbServerConnection.getAttribute(objectName, "999thPercentile");
              cfStatsObj.setWrite999thPercentile(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", Write Latency 999thPercentile = " + objValue);
            }

            // The total-latency counters are read again here so that tables reached through the
            // type=Table beans get them too.
            if(metricName.equals("ReadTotalLatency"))
            {
              Object objValue = mbServerConnection.getAttribute(objectName, "Count");
              cfStatsObj.setTotalReadLatencyMicros(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", ReadTotalLatency = " + objValue);
            }

            if(metricName.equals("WriteTotalLatency"))
            {
              Object objValue = mbServerConnection.getAttribute(objectName, "Count");
              cfStatsObj.setTotalWriteLatencyMicros(objValue);
              cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", WriteTotalLatency = " + objValue);
            }
          }  
        }

        // compaction thresholds, tombstone ratio and key estimate come from the ColumnFamilies MBeans
        objName = new ObjectName("org.apache.cassandra.db:type=ColumnFamilies,keyspace=" + keySpace + ",columnfamily=*");
        beans = mbServerConnection.queryNames(objName, null);

        for(ObjectName objectName : beans) 
        {
          // These db beans name the table in the columnfamily property, not in scope.
          columnFamily = objectName.getKeyProperty("columnfamily");

          try {
            CFStats cfStatsObj = null;

            cfStatsObj = cfStatsObjectsMap.get(keySpace + strVectorSeparator + columnFamily);
            // Tables that have no entry, because the filter skipped them or the first pass saw no
            // metric for them, are logged and skipped.
            if(cfStatsObj == null) 
            {
              cmonLog.errorLog(className, "getCFStats", "", "", "Keyspace,ColumnFamily not available in metrics object.");
              continue;
            }

            Object objValue = mbServerConnection.getAttribute(objectName, "MinimumCompactionThreshold"); 
            cfStatsObj.setMinimumCompactionThreshold(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", MinimumCompactionThreshold = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "MaximumCompactionThreshold");
            cfStatsObj.setMaximumCompactionThreshold(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", MaximumCompactionThreshold = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "UnleveledSSTables");
            cfStatsObj.setUnleveledSSTables(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", UnleveledSSTables = " + objValue);

            objValue = mbServerConnection.getAttribute(objectName, "DroppableTombstoneRatio");
            cfStatsObj.setDroppableTombstoneRatio(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", DroppableTombstoneRatio = " + objValue);

            // estimateKeys takes no arguments, so null is passed for both the parameters and the
            // signature. The logging statement below makes a second call to the same operation.
            objValue = mbServerConnection.invoke(objectName, "estimateKeys", null, null);
            cfStatsObj.setNumberofKeysEstimate(objValue);
            cmonLog.debugLog(className, "getCFStats", "", "", "KeySpace = " + keySpace + ", ColumnFamily = " + columnFamily + ", estimateKeys = " + mbServerConnection.invoke(objectName, "estimateKeys", null, null));
          } catch(Exception e) 
          {
            cmonLog.errorLog(className, "getCFStats", "", "", "Exception occured while accessing keyspaces :" + e);
            throw e;
          }
        }  
      }

      // Sending happens only after all keyspaces are read, so a failure partway through sends
      // nothing for this sample.
      if(!printCFStatsData(isV2))
        return false;
    }
    catch(IOException e) 
    {
      cmonLog.errorLog(className, "getCFStats", "", "", "Connection excepiton : " + e);
      return false;
    }

    return true;
  }

  /**
   * Fills keySpacesSet from the keyspace property of the ColumnFamilies db beans. With the
   * keyspace filter, only requested names that appear on the server are kept; without it, every
   * keyspace found is kept. An IOException is logged and rethrown.
   */
  public void getKeyspaces() throws Exception
  {
    cmonLog.debugLog(className, "getKeyspaces", "", "", "Method called.");
    try 
    {
      ObjectName objName = new ObjectName("org.apache.cassandra.db:type=ColumnFamilies,*");
      Set<ObjectName> beans = mbServerConnection.queryNames(objName, null);
      String temp = "";
      String[] keySpaceArr = null;
      boolean isKeySpaceFound = false;

      String keySpaceString = "";

      if(isKeyspaceUsed) 
      {
        keySpaceArr = keyspace.split(",");
      }

      if(isKeyspaceUsed) 
      {
        // For each requested name the beans are scanned until a match. The flag is reset to false
        // on every non-matching bean and set true only just before the break, so after the scan it
        // is true only when a match was found. Example: "ks1,nope" keeps ks1 and logs an error for
        // "nope"; sampling continues.
        for(int i = 0; i < keySpaceArr.length; i++) 
        {
          for(ObjectName obj : beans) 
          {
            keySpaceString = obj.getKeyProperty("keyspace");
            if(keySpaceArr[i].equals(keySpaceString)) 
            {
              keySpacesSet.add(keySpaceString);
              isKeySpaceFound = true;
              cmonLog.debugLog(className, "getKeyspaces", "", "", "Given keySpace = " + keySpaceString + " not found");
              break;
            }  
            else 
            {
              isKeySpaceFound = false;
            }  
          }

          if(!isKeySpaceFound){
            cmonLog.errorLog(className, "getKeyspaces", "", "", "Keyspace Not found = " + keySpaceArr[i]);
            isKeySpaceFound = false;
          }
        }
      } 
      else 
      {
        for(ObjectName obj : beans) 
        {
          temp = obj.getKeyProperty("keyspace");
          // add returns false for a keyspace already in the set, so a keyspace that has many table
          // beans is logged once.
          if((temp != null) && (keySpacesSet.add(temp))) 
          {
            cmonLog.debugLog(className, "getKeyspaces", "", "", "Founded keySpace = " + temp);
          }  
        }  
      } 
    } catch(IOException e) 
    {
      cmonLog.errorLog(className, "getKeyspaces", "", "", "Exception occured while accessing Keyspaces :" + e);
      throw e;
    }
  }

  /**
   * Sends one line per table: the index (with ":name" the first time), "|", then 27 values each
   * followed by separator, or 62 when isV2 adds 35 more, then a newline. After the lines, a
   * delete-vector message for known vectors missing from this sample is sent, and the whole sample
   * is wrapped in SAMPLE_BEGIN/SAMPLE_END when more than one sample is requested.
   */
  public boolean printCFStatsData(boolean isV2) throws Exception
  {
    cmonLog.debugLog(className, "printCFStatsData", "", "", "Method Called");
    try
    {
      StringBuffer statsDataLine;
      HashMap<String, String> receivedVectorMap = new HashMap<String, String>(); // holds the Vector Name in order it is coming
      Set<Map.Entry<String,CFStats>> cfStatsSet = cfStatsObjectsMap.entrySet();
      String vecName;
      boolean isNew;
      String lineToDisplay = "";

      // The markers are sent only when monParam is set and asks for more than one sample; a main
      // run has none.
      if(monParam != null && monParam.getNumSamples() > 1)
      {
        sendData("SAMPLE_BEGIN\n"); 
      } 

      // HashMap iteration order is not defined, so table lines can come in a different order from
      // one sample to the next. The index at the start of each line identifies the vector.
      for(Map.Entry<String, CFStats> obj : cfStatsSet) // to access all vector one by one
      { 
        CFStats statsObj = obj.getValue(); // get CFStats object
        String vectorName = obj.getKey();  // get vector name

        isNew = false; // flag to check whether vector is new or already exit
        // A prefix other than empty or "NoPrefix" is joined in front with the separator, giving
        // prefix, separator, keyspace, separator, table. Otherwise the vector name is just the map
        // key.
        if (vectorPrefix != null && !vectorPrefix.equals("") && !"NoPrefix".equalsIgnoreCase(vectorPrefix)) {
          vecName = vectorPrefix + strVectorSeparator + vectorName;
        } else {
          vecName = vectorName;
        }

        // if vector not found means it is new i.e. call came first time for that vector
        if (!indexResultMap.containsKey(vecName)) {
          isNew = true;
          indexResultMap.put(vecName, indexCount++);// create new index and enter in map
        }

        // Records which vectors appeared in this sample. It is compared with the persistent index
        // map afterwards to find vectors that disappeared.
        if (!receivedVectorMap.containsKey(vecName)) {
          receivedVectorMap.put(vecName, ""); // populate received vector name in sequence in which it comes
        }

        // code to send the data
        if (isNew)
          lineToDisplay = indexResultMap.get(vecName) + ":" + vecName;
        else
          lineToDisplay = indexResultMap.get(vecName) + "";

        statsDataLine = new StringBuffer();

        statsDataLine.append(lineToDisplay).append("|");

        // The column order here is the output format, so any change in order or count alters what
        // each position means for the receiver.
        statsDataLine.append(statsObj.liveSSTableCount).append(separator);
        statsDataLine.append(statsObj.liveDiskSpaceUsed).append(separator);
        statsDataLine.append(statsObj.totalDiskSpaceUsed).append(separator);
        statsDataLine.append(statsObj.numberofKeysEstimate).append(separator);
        statsDataLine.append(statsObj.memtableColumnsCount).append(separator);
        statsDataLine.append(statsObj.memtableDataSize).append(separator);
        statsDataLine.append(statsObj.memtableSwitchCount).append(separator);
        statsDataLine.append(statsObj.readCount).append(separator);
        statsDataLine.append(statsObj.readLatency).append(separator);
        statsDataLine.append(statsObj.writeCount).append(separator);
        statsDataLine.append(statsObj.writeLatency).append(separator);
        statsDataLine.append(statsObj.pendingTasks).append(separator);
        statsDataLine.append(statsObj.bloomFilterFalsePositives).append(separator);
        statsDataLine.append(statsObj.bloomFilterFalseRatio).append(separator);
        statsDataLine.append(statsObj.bloomFilterSpaceUsed).append(separator);
        statsDataLine.append(statsObj.compactedRowMinimumSize).append(separator);
        statsDataLine.append(statsObj.compactedRowMaximumSize).append(separator);
        statsDataLine.append(statsObj.compactedRowMeanSize).append(separator);
        statsDataLine.append(statsObj.minimumCompactionThreshold).append(separator);
        statsDataLine.append(statsObj.maximumCompactionThreshold).append(separator);
        statsDataLine.append(statsObj.totalReadLatencyMicros).append(separator);
        statsDataLine.append(statsObj.totalWriteLatencyMicros).append(separator);
        statsDataLine.append(statsObj.droppableTombstoneRatio).append(separator);
        statsDataLine.append(statsObj.recentBloomFilterFalsePositives).append(separator);
        statsDataLine.append(statsObj.recentBloomFilterFalseRatio).append(separator);
        statsDataLine.append(statsObj.compressionRatio).append(separator);
        statsDataLine.append(statsObj.unleveledSSTables).append(separator);

        if(isV2){
          statsDataLine.append(statsObj.SSTableCount).append(separator);
          statsDataLine.append(statsObj.SSTableMax).append(separator);
          statsDataLine.append(statsObj.SSTableMin).append(separator);
          statsDataLine.append(statsObj.SSTablePercentile99th).append(separator);
          statsDataLine.append(statsObj.SSTablePercentile50th).append(separator);
          statsDataLine.append(statsObj.SSTableStdDev).append(separator);
          statsDataLine.append(statsObj.SSTablePercentile75th).append(separator);
          statsDataLine.append(statsObj.SSTablePercentile95th).append(separator);
          statsDataLine.append(statsObj.SSTablePercentile98th).append(separator);
          statsDataLine.append(statsObj.SSTablePercentile999th).append(separator);
          statsDataLine.append(statsObj.SSTableMean).append(separator);
          statsDataLine.append(statsObj.readMean).append(separator);
          statsDataLine.append(statsObj.readMin).append(separator);
          statsDataLine.append(statsObj.readMax).append(separator);
          statsDataLine.append(statsObj.read50thPercentile).append(separator);
          statsDataLine.append(statsObj.read95thPercentile).append(separator);
          statsDataLine.append(statsObj.read99thPercentile).append(separator);
          statsDataLine.append(statsObj.readoneMinuteRate).append(separator);
          statsDataLine.append(statsObj.readfiveMinuteRate).append(separator);
          statsDataLine.append(statsObj.readfifteenMinuteRate).append(separator);
          statsDataLine.append(statsObj.writeMean).append(separator);
          statsDataLine.append(statsObj.writeMin).append(separator);
          statsDataLine.append(statsObj.writeMax).append(separator);
          statsDataLine.append(statsObj.write50thPercentile).append(separator);
          statsDataLine.append(statsObj.write95thPercentile).append(separator);
          statsDataLine.append(statsObj.write99thPercentile).append(separator);
          statsDataLine.append(statsObj.writeoneMinuteRate).append(separator);
          statsDataLine.append(statsObj.writefiveMinuteRate).append(separator);
          statsDataLine.append(statsObj.writefifteenMinuteRate).append(separator);
          statsDataLine.append(statsObj.write75thPercentile).append(separator);
          statsDataLine.append(statsObj.write98thPercentile).append(separator);
          statsDataLine.append(statsObj.write999thPercentile).append(separator);
          statsDataLine.append(statsObj.read75thPercentile).append(separator);
          statsDataLine.append(statsObj.read98thPercentile).append(separator);
          statsDataLine.append(statsObj.read999thPercentile).append(separator);
      }

      statsDataLine.append("\n");

      cmonLog.debugLog(className, "printCFStatsData", "", "", "Received dataLine : " + statsDataLine);

      if(statsDataLine.length() == 0)
        continue;

      sendData(statsDataLine.toString());
        
      }  

      // Code to send deleted vector message
      String deleteVectorData = cmonUtils.getDeleteVectorsFromSample(indexResultMap, receivedVectorMap); // Get DV messsage for unreceived vector for current sample
      if(!deleteVectorData.equals("")) {
        cmonLog.debugLogAlways(className, "printCFStatsData", "", "", "Sending delete vector messsage for " + deleteVectorData);

        sendData(deleteVectorData);
      }

      if(monParam != null && monParam.getNumSamples() > 1)
      {
        sendData("SAMPLE_END\n"); 
      } 

    }catch(Exception e)
    {
      // A send failure reports ERR_E278, closes the connection and the monitor, and returns false
      // so runOnce stops.
      Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in Printing data :", e);
      closeConnection();
      closeMonitor();
      return false;
    }

    return true;
  }

  private boolean getInfoStats() throws Exception
  {
    cmonLog.debugLog(className, "getInfoStats", "", "", "Method Called...");
    // A new InfoStats is built every sample, so no value from an earlier sample can carry over.
    // The two readers fill it and printInfoStats sends it.
    InfoStats infoStatsObjectsList = new InfoStats();
    getUptimeandHeapMemory(infoStatsObjectsList);	
    getKeyCaches(infoStatsObjectsList);
    if(!printInfoStats(infoStatsObjectsList))
      return false;

    return true;
  }

  private void getUptimeandHeapMemory(InfoStats infoStatsObject) throws Exception
  {
    cmonLog.debugLog(className, "getUptimeandHeapMemory", "", "", "Method Called...");
    ObjectName objectName = null;
    Object objValue = null;
    try
    {
      objectName = new ObjectName("java.lang:type=Memory");
      CompositeDataSupport compDataSupport = (CompositeDataSupport)mbServerConnection.getAttribute(objectName, "HeapMemoryUsage");
      // HeapMemoryUsage is a composite with "max" and "used" in bytes. Dividing by 1048576.0 gives
      // megabytes: 536870912 becomes 512.0. Uptime is in milliseconds and is turned into seconds:
      // 90500 becomes 90.5.
      infoStatsObject.setMaxHeap((Long) compDataSupport.get("max")/ (double)(1024*1024) );   
      infoStatsObject.setUsedHeap((Long) compDataSupport.get("used")/ (double)(1024*1024));   
      objectName = new ObjectName("java.lang:type=Runtime");
      objValue = mbServerConnection.getAttribute(objectName, "Uptime");
      infoStatsObject.setUpTime((Long) objValue/(double)1000);

      // Get Exception count and Load

      objectName = new ObjectName("org.apache.cassandra.metrics:type=Storage,name=*");
      Set<ObjectName> beans = mbServerConnection.queryNames(objectName, null);
      String metricName = null;
      for(ObjectName objectName11 : beans) 
      {
        metricName = objectName11.getKeyProperty("name"); 
        if(metricName.equals("Exceptions"))
        {
          objValue = mbServerConnection.getAttribute(objectName11, "Count");	
          infoStatsObject.setExceptionCount((Long) objValue);
        }	            	

        if(metricName.equals("Load"))
        {
          objValue = mbServerConnection.getAttribute(objectName11, "Count");	
          infoStatsObject.setLoad((Long) objValue / (double) (1024 * 1024));

        }	
      }	   
    } catch(IOException e) {
      cmonLog.errorLog(className, "getUptimeandHeapMemory", "", "", "Exception occured while accessing Uptime and HeapMemory :" + e);
      throw e;
    } catch(AttributeNotFoundException e) {
      cmonLog.errorLog(className, "getUptimeandHeapMemory", "", "", "AttributeNotFound :" + e);
    } catch(InstanceNotFoundException e) {
      cmonLog.errorLog(className, "getUptimeandHeapMemory", "", "", "InstanceNotFoundException :" + e);
    }
  }

  /**
   * Reads the key-cache figures from the Cache metrics beans by name. Size and Capacity are
   * divided by 1048576.0; Hits and Requests are raw counts. The save period is read separately
   * from the Caches db bean.
   */
  private void getKeyCaches(InfoStats infoStatsObject) throws Exception
  {
    cmonLog.debugLog(className, "getKeyCaches", "", "", "Method Called...");
    ObjectName objName = null;
    Object objValue = null;
    try
    {
      objName = new ObjectName("org.apache.cassandra.metrics:type=Cache,scope=KeyCache,name=*");
      Set<ObjectName> beans = mbServerConnection.queryNames(objName, null);
      String metricName = null;
      for(ObjectName objectName : beans) 
      {
        metricName = objectName.getKeyProperty("name");  
        if(metricName.equals("Size"))
        {
          objValue = mbServerConnection.getAttribute(objectName, "Value");    
          infoStatsObject.setSize((Long) objValue / (double) (1024 * 1024));
        }
        else if(metricName.equals("Capacity")) 
        {
          objValue = mbServerConnection.getAttribute(objectName, "Value");    
          infoStatsObject.setCapacity((Long) objValue / (double) (1024 * 1024));
        } 
        else if(metricName.equals("Hits"))
        {
          objValue = mbServerConnection.getAttribute(objectName, "Count");    
          infoStatsObject.setHits(objValue);
        } 
        else if(metricName.equals("HitRate"))
        {
          objValue = mbServerConnection.getAttribute(objectName, "Value");
          // The hit rate is a fraction, multiplied by 100 before formatting: 0.85 becomes 85.0.
          // The cast needs a Double.
          infoStatsObject.setHitRates(Utils.fmtDouble((Double) objValue * 100));
        } 
        else if(metricName.equals("Requests"))
        {
          objValue = mbServerConnection.getAttribute(objectName, "Count");    
          infoStatsObject.setRequests(objValue);
        }
        else if(metricName.equals("Entries"))
        {
          objValue = mbServerConnection.getAttribute(objectName, "Value");    
          infoStatsObject.setEntries((Integer) objValue);
        }
      }		

      // Read after the metrics loop, so a missing attribute in the loop also skips this value.
      objName = new ObjectName("org.apache.cassandra.db:type=Caches");
      objValue = mbServerConnection.getAttribute(objName, "KeyCacheSavePeriodInSeconds");   
      infoStatsObject.setKeyCacheSavePeriodInSeconds((Integer) objValue);
    } 
    catch(IOException e) 
    {
      cmonLog.errorLog(className, "getKeyCaches", "", "", "Exception occured while accessing thread pools :" + e);
      throw e;
    } 
    catch(AttributeNotFoundException e) 
    {
      cmonLog.errorLog(className, "getKeyCaches", "", "", "AttributeNotFound :" + e);
    } 
    catch(InstanceNotFoundException e) 
    {
      cmonLog.errorLog(className, "getKeyCaches", "", "", "InstanceNotFoundException :" + e);
    }
  }

  /**
   * Sends a single line of twelve space-separated values, without a vector index: load, used heap,
   * max heap, exceptions, cache size, capacity, hits, requests, hit rate, uptime, entries and save
   * period, followed by a trailing space and a newline.
   */
  private boolean printInfoStats(InfoStats infoStatsObject) throws Exception
  {
    cmonLog.debugLog(className, "printInfoStats", "", "", "Method Called.");

    String infoStatsData = infoStatsObject.getLoad() + " " + infoStatsObject.getUsedHeap() + " "
                        + infoStatsObject.getMaxHeap() + " " + infoStatsObject.getExceptionCount() + " "
                        + infoStatsObject.getSize() + " " + infoStatsObject.getCapacity() + " "
                        + infoStatsObject.getHits() + " " + infoStatsObject.getRequests() + " "
                        + infoStatsObject.getHitRates() + " " + infoStatsObject.getUpTime() + " "
                        + infoStatsObject.getEntries() + " " + infoStatsObject.getKeyCacheSavePeriodInSeconds() + " \n";

    try 
    { 
      // The markers follow the same rule as the other printers: only when more than one sample is
      // requested.
      if(monParam != null && monParam.getNumSamples() > 1)
      {
        sendData("SAMPLE_BEGIN\n");
      }
      sendData(infoStatsData);
      if(monParam != null && monParam.getNumSamples() > 1)
      {
        sendData("SAMPLE_END\n");
      }
    } 
    catch(Exception e) 
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printInfoStats", "", "", " Exception caught to send data to NS", e);
      closeConnection();
      closeMonitor();
      return false;
    }

    return true;
  }


  /**
   * Empties the per-sample collections before each collection pass. indexResultMap and indexCount
   * are left untouched so that vector indices persist across samples. Exceptions are only logged.
   */
  public void clearAll()
  {
    try
    {
      cmonLog.debugLog(className, "clearAll", "", "", "Method Called...");
      cfStatsObjectsMap.clear();
      keySpacesSet.clear();    
      scopesSet.clear();
      threadPoolsSet.clear();
      tpStatsObjectsList.clear();
      msgtpStatsObjectsList.clear();
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "clearAll", "", "", "Excetpion : ", e);	
    }
  }


  /**
   * Seeds seven fixed scopes, then copies the Count of each DroppedMessage bean into the seeded
   * entry whose scope is equal. A bean whose scope is not in the list is ignored, and a seeded
   * scope without a bean keeps its default count. A malformed name closes the monitor; an
   * IOException returns false.
   */
  public boolean getMSGTPStats() throws Exception
  {
    cmonLog.debugLog(className, "getMSGTPStats", "", "", "Method Called...");
    try
    {
      ObjectName objName = new ObjectName("org.apache.cassandra.metrics:type=DroppedMessage,*");	
      Set<ObjectName> beans = mbServerConnection.queryNames(objName, null);

      Set<ObjectName> nameSet = beans;
      Object objvalue = null;
      Iterator it = nameSet.iterator();

      // This array fixes both the set of scopes reported and the column order of the output line.
      String [] Scopes = {"RANGE_SLICE","READ_REPAIR","BINARY","READ","MUTATION","_TRACE", "REQUEST_RESPONSE"};
      for(int i = 0;i<Scopes.length;i++)
      {
        MSGTPStats msgstatsObj = new MSGTPStats();
        msgstatsObj.setScope(Scopes[i]);
        msgtpStatsObjectsList.add(msgstatsObj);
      } 

      while(it.hasNext()) 
      {
        MSGTPStats msgstatsObj = new MSGTPStats();

        ObjectName objectName = (ObjectName)it.next();
        objvalue = mbServerConnection.getAttribute(objectName, "Count");
        msgstatsObj.setCount((Long)objvalue);

        String strScope = objectName.getKeyProperty("scope");
        // When several beans share a scope, the one iterated last sets the count, because each
        // match overwrites the previous value.
        for(int i = 0; i<msgtpStatsObjectsList.size();i++)
        {
          if(msgtpStatsObjectsList.get(i).getScope().equals(strScope))
            msgtpStatsObjectsList.get(i).setCount((Long)objvalue);
        }
      }

      if(!printMSGTPStats())
        return false;
    }
    catch(MalformedObjectNameException e1) 
    {
      cmonLog.errorLog(className, "getMSGTPStats", "", "", "Exception occured while accessing getMSGTPStats :" + e1);
      showErrorAndExit("Incorrect url", e1);
      return false;
    }
    catch(IOException e) 
    {
      cmonLog.errorLog(className, "getMSGTPStats", "", "", "Exception occured while accessing getMSGTPStats :" + e);
      return false;
    }

    return true;
  }

  /**
   * Sends the counts as one space-separated line with a trailing space, but only when printLevel
   * is "data". The list is cleared in either case, so the next sample seeds it again.
   */
  private boolean printMSGTPStats() throws Exception
  {
    cmonLog.debugLog(className, "printMSGTPStats", "", "", "Method Called");

    try
    { 
      if(this.printLevel.equalsIgnoreCase("data"))
      {
        if(monParam != null && monParam.getNumSamples() > 1)
        {
          sendData("SAMPLE_BEGIN\n");
        }
        StringBuilder dataLine = new StringBuilder("");
        for(MSGTPStats msgtpStatsobj : msgtpStatsObjectsList) 
        {
          dataLine.append(msgtpStatsobj.getCount() + " ");
        }
        sendData(dataLine.toString() + "\n");	
        if(monParam != null && monParam.getNumSamples() > 1)
        {
          sendData("SAMPLE_END\n");
        }
      }
      msgtpStatsObjectsList.clear();
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printMSGTPStats", "", "", "Exception in Printing data : ", e);
      closeConnection();
      closeMonitor();
      return false;
    }

    return true;
  }


  /**
   * For each selected thread pool, queries that pool's beans, collects their scopes with
   * getScopes, and builds one TPStats per scope with setTPStatsValues. Then printTPStatsData sends
   * all of them. An IOException returns false without closing.
   */
  public boolean getTPStats() throws Exception 
  {
    cmonLog.debugLog(className, "getTcpStats", "", "", "Method Called...");
    try 
    {
      getThreadPoolMBeans();
      Iterator it = threadPoolsSet.iterator();

      String threadPool = "";
      ObjectName objName = null;
      while(it.hasNext()) 
      {
        threadPool = (String) it.next();
        // The pool path goes into the pattern as it is, and the trailing ",*" matches every scope
        // and metric name under that path.
        objName = new ObjectName("org.apache.cassandra.metrics:type=ThreadPools,path=" + threadPool + ",*");
        Set<ObjectName> beans = mbServerConnection.queryNames(objName, null);
        getScopes(beans);	
        setTPStatsValues(threadPool);
      }
      if(!printTPStatsData())
        return false;
    } 
    catch(IOException e) 
    {
      cmonLog.errorLog(className, "getTPStats", "", "", "Connection excepiton : " + e);
      return false;
    }

    return true;
  }

  /**
   * Sends one line per pool/scope pair: the index (with ":name" the first time), "|", then active,
   * pending, completed, currently-blocked and total-blocked task counts separated by spaces.
   * Vector names are built from path and scope and share indexResultMap with the cfstats printer.
   */
  public boolean printTPStatsData() throws Exception
  {
    cmonLog.debugLog(className, "printTPStatsData", "", "", "Method Called");
    try
    {
      String dataLine = "";
      String vectorName;

      HashMap<String, String> receivedVectorMap = new HashMap<String, String>(); // holds the Vector Name in order it is coming

      String lineToDisplay = "";

      if(monParam != null && monParam.getNumSamples() > 1)
      {
        sendData("SAMPLE_BEGIN\n");
      }
      boolean isNew = false;

      for(TPStats tpStatsobj : tpStatsObjectsList) 
      {
        isNew = false; // flag to check whether vector is new or already exit

        // vector name: [prefix<sep>]path<sep>scope
        if (vectorPrefix != null && !vectorPrefix.equals("") && !"NoPrefix".equalsIgnoreCase(vectorPrefix)) {
          // With a prefix the vector name is prefix, path and scope joined by the separator;
          // otherwise it is path and scope only.
          vectorName = vectorPrefix + strVectorSeparator + tpStatsobj.getPath() + strVectorSeparator + tpStatsobj.getScope();
        } else {
          vectorName = tpStatsobj.getPath() + strVectorSeparator + tpStatsobj.getScope();
        }

        // if vector not found means it is new i.e. call came first time for that vector
        if (!indexResultMap.containsKey(vectorName)) {
          isNew = true;
          indexResultMap.put(vectorName, indexCount++);// create new index and enter in map
        }

        if (!receivedVectorMap.containsKey(vectorName)) {
          receivedVectorMap.put(vectorName, ""); // populate received vector name in sequence in which it comes
        }

        if (isNew)
          lineToDisplay = indexResultMap.get(vectorName) + ":" + vectorName;
        else
          lineToDisplay = indexResultMap.get(vectorName) + "";

        dataLine = lineToDisplay + "|" + tpStatsobj.getActiveTasks() + 
          " " + tpStatsobj.getPendingTasks() + 
          " " + tpStatsobj.getCompletedTasks() + 
          " " + tpStatsobj.getCurrentlyBlockedTasks() + 
          " " + tpStatsobj.getTotalBlockedTasks() + "\n";

        if(dataLine == null || dataLine.length() == 0)
          continue;

        sendData(dataLine);
      }

      String deleteVectorData = cmonUtils.getDeleteVectorsFromSample(indexResultMap, receivedVectorMap); // Get DV messsage for unreceived vector for current sample
      if(!deleteVectorData.equals("")) {
        cmonLog.debugLogAlways(className, "printTPStatsData", "", "", "Sending delete vector messsage for " + deleteVectorData);
        sendData(deleteVectorData);
      }	

      if(monParam != null && monParam.getNumSamples() > 1)
      {
        sendData("SAMPLE_END\n");
      }
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printTPStatsData", "", "", "Exception in Printing data : ", e);
      closeConnection();
      closeMonitor();
      return false;
    }

    return true;
  }

  /**
   * Adds the scopes found among one pool's beans to scopesSet, either all of them or only those
   * named by the scope option. The filter is applied to each pool separately, so a requested scope
   * that one pool lacks is logged as not found for that pool. An empty result is only logged.
   */
  public void getScopes(Set<ObjectName> beans)
  {
    cmonLog.debugLog(className, "getScopes", "", "", "Method Called");
    Iterator it = beans.iterator();
    String name1 = "";
    ObjectName name = null;
    boolean isFound = true;
    if(isScopeUsed) 
    {
      // Despite the local name, this array holds the requested scope names from the scope option.
      String[] keySpace = scope.split(",");
      for(int i = 0; i < keySpace.length; i++) 
      {
        for(ObjectName obj : beans) 
        {
          name1 = obj.getKeyProperty("scope");
          if(name1 != null && name1.equals(keySpace[i])) 
          {
            scopesSet.add(name1);
            isFound = true;
            break;
          }
          else 
          {
            isFound = false;
          }	 
        }
        if(!isFound) 
        {
          cmonLog.errorLog(className, "getScopes", "", "", "Given scope =" + keySpace[i] + " is not Found");
        }
      }
    } 
    else 
    {
      while(it.hasNext()) 
      {
        name = (ObjectName) it.next();
        name1 = name.getKeyProperty("scope");
        if(name1 != null) 
        {
          scopesSet.add(name1);
        }	 
      }

    }
    if(scopesSet.size() == 0) 
    {
      cmonLog.errorLog(className, "getScopes", "", "", "There are no Scopes for this ThreadPool...");
    }
  }

  /**
   * For each collected scope, queries that pool/scope pair and fills one TPStats from its metric
   * beans, then adds it to tpStatsObjectsList. scopesSet is cleared at the end so the next pool
   * starts empty.
   */
  public void setTPStatsValues(String threadPool) throws Exception
  {
    cmonLog.debugLog(className, "setTPStatsValues", "", "", "Method Called.");
    try 
    {
      Iterator it = scopesSet.iterator();
      ObjectName objectName = null;
      Object obj = null;
      while(it.hasNext()) 
      {
        // Each scope gets its own query, and the pattern's scope property is later copied into the
        // TPStats, so the scope name stored is the one that was queried.
        objectName = new ObjectName("org.apache.cassandra.metrics:type=ThreadPools,path=" + threadPool + ",scope=" + it.next() + ",*");
        Set<ObjectName> beans = mbServerConnection.queryNames(objectName, null);
        Iterator it1 = beans.iterator();
        TPStats tpsobj = new TPStats();
        obj = null;
        while(it1.hasNext()) 
        {
          ObjectName objectNameTemp = (ObjectName)it1.next();
          if(objectNameTemp.getKeyProperty("name").equals("TotalBlockedTasks"))
          {
            // attribute is "Count" or "Value" depending on the Cassandra version
            boolean isfound = false;
            try
            {
              obj = mbServerConnection.getAttribute(objectNameTemp, "Count");
              tpsobj.setTotalBlockedTasks(obj);  
              isfound = true;  
            }
            catch(AttributeNotFoundException e)
            {
              isfound = false;
            }	
            // When "Count" is absent, the same metric is read through "Value". If "Value" is
            // absent as well, the exception ends the whole method through the handler below.
            if(!isfound)
            {
              obj = mbServerConnection.getAttribute(objectNameTemp, "Value");
              tpsobj.setTotalBlockedTasks(obj);  
            }	
          }
          else if(objectNameTemp.getKeyProperty("name").equals("CurrentlyBlockedTasks")) 
          {
            boolean isfound = false;
            try
            {
              obj = mbServerConnection.getAttribute(objectNameTemp, "Count");
              tpsobj.setCurrentlyBlockedTasks(obj);
              isfound = true;
            }
            catch(AttributeNotFoundException e)
            {
              isfound = false;    	    	
            }
            if(!isfound)
            {
              obj = mbServerConnection.getAttribute(objectNameTemp, "Value");
              tpsobj.setCurrentlyBlockedTasks(obj);	
            }	          	
          }
          else if(objectNameTemp.getKeyProperty("name").equals("CompletedTasks"))
          {
            // CompletedTasks, PendingTasks and ActiveTasks are read only through "Value", with no
            // fallback.
            obj = mbServerConnection.getAttribute(objectNameTemp, "Value");
            tpsobj.setCompletedTasks(obj);
          }
          else if(objectNameTemp.getKeyProperty("name").equals("PendingTasks")) 
          {
            obj = mbServerConnection.getAttribute(objectNameTemp, "Value");
            tpsobj.setPendingTasks(obj);
          }
          else if(objectNameTemp.getKeyProperty("name").equals("ActiveTasks")) 
          {
            obj = mbServerConnection.getAttribute(objectNameTemp, "Value");
            tpsobj.setActiveTasks(obj);
          }
        }
        tpsobj.setScope(objectName.getKeyProperty("scope"));
        tpsobj.setPath(threadPool);
        tpStatsObjectsList.add(tpsobj);
        cmonLog.debugLog(className, "setTPStatsValues", "", "", "Added Object of " + objectName.getKeyProperty("scope") + " to dataObjects list ...");
      }
      scopesSet.clear();
    } 
    catch(IOException e) 
    {
      cmonLog.errorLog(className, "setTPStatsValues", "", "", "Exception occured while accessing thread pools :" + e);
      throw e;
    } 
    catch(AttributeNotFoundException e) 
    {
      // A missing attribute or bean is only logged. The entries added so far stay, and the scopes
      // set is cleared on this path too.
      cmonLog.errorLog(className, "setTPStatsValues", "", "", "AttributeNotFound :" + e);
      scopesSet.clear();
    } 
    catch(InstanceNotFoundException e) 
    {
      cmonLog.errorLog(className, "setTPStatsValues", "", "", "InstanceNotFoundException :" + e);
      scopesSet.clear();
    }
  }		

  /**
   * Fills threadPoolsSet from the path property of the ThreadPools metric beans, either all paths
   * or only those named by the path option. A malformed pattern closes the monitor through
   * showErrorAndExit; an IOException is rethrown.
   */
  private void getThreadPoolMBeans() throws Exception
  {
    cmonLog.debugLog(className, "getThreadPoolMBeans", "", "", "Method called...");
    try 
    {
      ObjectName objName = new ObjectName("org.apache.cassandra.metrics:type=ThreadPools,*");
      Set<ObjectName> beans = mbServerConnection.queryNames(objName, null);

      String threadPool = "";
      // The split runs even when no path filter is given; the array is used only when isPathUsed
      // is set.
      String[] paths = path.split(",");
      boolean isFound = false;

      if(isPathUsed) 
      {
        // Same scan as getKeyspaces: the flag ends true only when a bean matched and the loop
        // broke. A missing path is logged at debug level and sampling continues.
        for(int i = 0; i < paths.length; i++) 
        {    
          for(ObjectName obj : beans) 
          {
            threadPool = obj.getKeyProperty("path");
            if(threadPool != null && threadPool.equals(paths[i])) 
            {
              threadPoolsSet.add(threadPool);
              isFound = true;
              cmonLog.debugLog(className, "getThreadPoolMBeans", "", "", "Founded thread pool=" + threadPool);
              break;
            }
            else 
            {
              isFound = false;
            }	
          }  
          if(!isFound) 
          {
            cmonLog.debugLog(className, "getThreadPoolMBeans", "", "", "Given thread pool = " + paths[i] + " Not found");
          }
        } 
      } 
      else 
      {
        for(ObjectName obj : beans) 
        {
          threadPool = obj.getKeyProperty("path");
          if(threadPool != null && threadPoolsSet.add(threadPool)) 
          {
            cmonLog.debugLog(className, "getThreadPoolMBeans", "", "", "Founded thread pool=" + threadPool);
          }	
        }	  
      }
    } 
    catch(MalformedObjectNameException e) 
    {
      cmonLog.errorLog(className, "getThreadPoolMBeans", "", "", "Exception occured while accessing thread pools :" + e);
      showErrorAndExit("Incorrect url", e);
    } 
    catch(IOException e) 
    {
      cmonLog.errorLog(className, "getThreadPoolMBeans", "", "", "Exception occured while accessing thread pools :" + e);
      throw e;
    } 
  }

  /**
   * Sends one line per sample. For "compactionstats" it holds pending tasks and remaining time;
   * for "compactionstatsV2" it also holds completed tasks and bytes compacted. Any exception
   * reports ERR_E278 and closes the monitor.
   */
  public boolean getCompactionManager() throws Exception
  {
    try {
      cmonLog.debugLog(className, "getCompactionManager", "", "", "Method Called.");
      //  completed tasks = org.apache.cassandra.metrics:type=Compaction,name=CompletedTasks, Attribute=Value
      //  Pending task = org.apache.cassandra.metrics:type=Compaction,name=PendingTasks, Attribute=Value 
      ObjectName objNameCompact = new ObjectName("org.apache.cassandra.metrics:type=Compaction,name=*");
      Set<ObjectName> beans = mbServerConnection.queryNames(objNameCompact, null);
      String metricName = null;
      int pendingTask = 0;
      String tempCompactionremainingtime="0.0";
      long completedCompactionTasks = 0;
      long bytesCompacted = 0;
      String bufferSStatsDataLine = "";

      if(monParam != null && monParam.getNumSamples() > 1)
      {
        sendData("SAMPLE_BEGIN\n"); 
      }
      // The line is rebuilt on every bean and only the last build is sent. Because the counters
      // keep values from earlier beans, that last build holds everything found. With no Compaction
      // beans an empty string is sent.
      for(ObjectName objectName : beans) {
        metricName = objectName.getKeyProperty("name");
        if(metricName.equals("PendingTasks"))
        {
          pendingTask = (Integer)mbServerConnection.getAttribute(objectName, "Value");
        }

        // The remaining time is recomputed for every bean, so one sample queries the
        // StorageService and CompactionManager beans once per Compaction metric bean.
        tempCompactionremainingtime = getActiveCompationTime(); 

        if(type.equalsIgnoreCase("compactionstats"))
        {
          cmonLog.debugLog(className, "getCompactionManager", "", "", "Getting data for compactionstats");

          bufferSStatsDataLine = pendingTask + " " + tempCompactionremainingtime + "\n";
        }
        else
        {
          cmonLog.debugLog(className, "getCompactionManager", "", "", "Getting data for compactionstatsV2");

          if(metricName.equals("CompletedTasks"))
          {
            completedCompactionTasks = (Long)mbServerConnection.getAttribute(objectName, "Value");      
          }
          else if(metricName.equals("BytesCompacted"))
          {
            bytesCompacted = (Long)mbServerConnection.getAttribute(objectName, "Count");      
          }

          // Example: pending 3, remaining "18", completed 150 and bytes 1048576 give "3 18 150
          // 1048576" followed by a newline.
          bufferSStatsDataLine = pendingTask + " " + tempCompactionremainingtime + " " + completedCompactionTasks + " " + bytesCompacted + "\n";
        }
      }
      cmonLog.debugLog(className, "getCompactionManager", "", "", ", pending Task = " + pendingTask + ", Activecompactionremainingtime = " + tempCompactionremainingtime + ", CompactionTaskCompleted = " + completedCompactionTasks + ", BytesCompacted = " + bytesCompacted);
      sendData(bufferSStatsDataLine);

      if(monParam != null && monParam.getNumSamples() > 1)
      {
        sendData("SAMPLE_END\n"); 
      }
    } 
    catch(Exception ex) 
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "getCompactionManager", "", "", "Caught Exeption in sending data to NS", ex);
      closeConnection();
      closeMonitor();
      return false;
    }
    return true;
  }


  /**
   * Estimates the time left for running compactions: remaining bytes divided by the throughput
   * setting scaled by 1048576. It returns "-1" when the throughput is 0 or nothing is left to
   * compact.
   */
  public String getActiveCompationTime() throws Exception
  {
    cmonLog.debugLog(className, "getActiveCompationTime", "", "", "Method Called.");

    ObjectName objectName = new ObjectName("org.apache.cassandra.db:type=StorageService");
    Object objValue = mbServerConnection.getAttribute(objectName, "CompactionThroughputMbPerSec");
    int throughput = (Integer)objValue; 

    // remaining time of active compactions
    long totalBytes = 0;
    long bytesComplete = 0;

    objectName = new ObjectName("org.apache.cassandra.db:type=CompactionManager");

    List<Map<String, String>> CompactionsList = (List<Map<String, String>>)mbServerConnection.getAttribute(objectName, "Compactions");

    // Only entries whose taskType is "Compaction" are summed. Their byte counts come as strings
    // and are parsed to long.
    for(Map<String, String> map: CompactionsList) {
      if(map.get("taskType").equals("Compaction")) {
        totalBytes += new Long(map.get("totalBytes")).longValue();
        bytesComplete += new Long(map.get("bytesComplete")).longValue();
      }
    }

    long compactionRemaining = totalBytes - bytesComplete;

    String retStr;
    if(throughput == 0 || compactionRemaining == 0) {
      retStr = String.valueOf(-1);
    } else {
      // The 1024L factors keep the product in long; in int, a throughput of 4096 times 1048576
      // would exceed the int range. Example: remaining 314572800 and throughput 16 give 314572800
      // / 16777216 = 18 after integer division.
      long temp = (compactionRemaining / (throughput * 1024L * 1024L));
      retStr = String.valueOf(temp);
    }
    return retStr;
  }


  /**
   * Opens the JMX connection. If it fails before any retry, the monitor closes. Once retryFlag is
   * set, a failure calls restartMonitor again, which counts toward maxRetryConnection.
   */
  public void initiateConnection()
  {
    cmonLog.debugLogAlways(className, "initiateConnection", "", "", "Method Started");
    try
    {
      createMBeanServerConnection();    
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
      cmonLog.stackTraceLog(className, "createConnection", "", "", "Caught exception in creating connection to cassandra server - " , e); 

      if(!retryFlag)
      {
        closeConnection();
        closeMonitor();
      }
      else
      {
        restartMonitor();
      }
    }        
  }

  /**
   * Standalone entry point: output goes to standard output, isFromMain keeps runOnce looping
   * without monitor parameters, and connecting and sampling run only when parsing succeeds.
   */
  public static void main(String[] args) 
  {
    cm_cassandra_stats cstatObj = new cm_cassandra_stats();
    cstatObj.isFromMain = true;
    cstatObj.outToClient = new DataOutputStream(System.out);

    if(cstatObj.parseOption(args)) 
    {
      cstatObj.initiateConnection();
      cstatObj.runOnce();
    }  
  }
}
