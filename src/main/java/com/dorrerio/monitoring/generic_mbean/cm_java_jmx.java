/*
 * Samples JVM MBean statistics over a JMX connection at a fixed interval and writes each sample
 * either to a client stream or to standard output. A constructor sets the log names and
 * parameters. startMonitor, or main when run standalone, then parses the command arguments through
 * parseOption, which uses either the newer option layout or parseAllOptions for the older one.
 * initiateConnection then opens the MBean server connection, and runOnce repeatedly builds a data
 * reader chosen by mbeanType and version, reads, prints and sleeps out the rest of the interval.
 * When a pass throws, restartMonitor closes the connection, waits one interval, raises currRetry
 * and reconnects, until maxRetryConnection is reached. The inherited fields retryFlag, currRetry,
 * interval, mbServerConnection and outToClient carry state between these methods.
 */
package com.dorrerio.monitoring.generic_mbean;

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

/**
* This is a Monitor for collecting Data monitors from server through JMX Connection.
*/


public class cm_java_jmx extends cm_jmx_monitor implements Monitor 
{
  /**
   * Stats type that selects the data reader. It is set by -S in the newer layout or -t in the
   * older one, and becomes OSV2 when it equals OS (ignoring case) and version is 2.
   */
  private String mbeanType = null;
  /**
   * Reader version, defaulting to 1. It is set from -V with Byte.parseByte, so a value that is not
   * numeric or lies outside -128..127 sends parsing to usage and a false result.
   */
  byte version=1;
  /**
   * Replaced at the start of every outer pass of runOnce, so it always holds the connection
   * current at that moment.
   */
  DataReader dataReader = null;  
  /**
   * Names compared against mbeanType. Only OS is checked, with equalsIgnoreCase, and OSV2 is the
   * value written in its place.
   */
  public static final String THREADING  = "Threading";
  public static final String OS         = "OperatingSystem";
  public static final String OSV2       = "OperatingSystemV2";

  /**
   * Long-option table for the newer layout. The same long name can map to a different letter in
   * the older table: statsName is 'S' here and 't' there, and truststoreFile is 't' here and 'S'
   * there.
   */
  private static ArrayList<ParseLongArgument> newArgumentsList = new ArrayList<ParseLongArgument>();//long option mapping for specific parsing
  private static ArrayList<ParseLongArgument> OldArgumentsList = new ArrayList<ParseLongArgument>();//long option mapping for old style parsing
  /**
   * In Getopt syntax a letter followed by ':' takes an argument, so Q, R, e and D are bare flags.
   * Q has no long-option entry in either list.
   */
  private String options = "S:i:r:h:p:U:P:t:T:y:Z:K:u:o:m:V:f:n:QReD";
  /**
   * Stays null when the no-argument constructor is used. In that case the sampling loops keep
   * running only because isFromMain is true.
   */
  private MonParameters monParam = null;

  /**
   * Used by main for a standalone run. It passes null to configureLogsAndParam because there is no
   * server or executor to supply parameters.
   */
  public cm_java_jmx()
  {  
    className = "cm_java_jmx";
    debugLogfileName = "cm_java_jmx_debug"; 
    errorLogfileName = "cm_java_jmx_error";
    configureLogsAndParam(null);
  }

  /**
   * Keeps the server so that startMonitor can take its output stream from the client socket and
   * read the command arguments from server.monParameters.
   */
  public cm_java_jmx(Server server)
  {
    this.server = server;
    this.monParam = server.monParameters;
    className = "cm_java_jmx";
    debugLogfileName = "cm_java_jmx_debug";
    errorLogfileName = "cm_java_jmx_error";

    configureLogsAndParam(server.monParameters);
  }

  /**
   * Used when an executor runs the monitor. Parameters and command arguments come from
   * executor.getMonParameters().
   */
  public cm_java_jmx(MonitorExecutor executor)
  {
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    className = "cm_java_jmx";
    debugLogfileName = "cm_java_jmx_debug";
    errorLogfileName = "cm_java_jmx_error";

    configureLogsAndParam(executor.getMonParameters());
  }


  /**
   * Runs once when the class loads. The lists are static and shared by every instance, and the
   * order of entries here fixes their positions in the longopts arrays.
   */
  static 
  {
    newArgumentsList.add(new ParseLongArgument("statsName", 1, 'S'));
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
    newArgumentsList.add(new ParseLongArgument("pidFile", 1, 'f'));
    newArgumentsList.add(new ParseLongArgument("version", 1, 'V'));

    OldArgumentsList.add(new ParseLongArgument("host", 1, 'h'));
    OldArgumentsList.add(new ParseLongArgument("port" , 1, 'p'));
    OldArgumentsList.add(new ParseLongArgument("user", 1, 'U'));
    OldArgumentsList.add(new ParseLongArgument("pwd" , 1, 'P'));
    OldArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));
    OldArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));
    OldArgumentsList.add(new ParseLongArgument("url", 1, 'u'));
    OldArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
    OldArgumentsList.add(new ParseLongArgument("statsName", 1, 't'));
    OldArgumentsList.add(new ParseLongArgument("isEncryptPwd", 0, 'e'));
    OldArgumentsList.add(new ParseLongArgument("truststoreFile", 1, 'S'));
    OldArgumentsList.add(new ParseLongArgument("truststorePwd", 1, 'T'));
    OldArgumentsList.add(new ParseLongArgument("truststoreFileType", 1, 'y'));
    OldArgumentsList.add(new ParseLongArgument("keystoreFile", 1, 'Z'));
    OldArgumentsList.add(new ParseLongArgument("keystorePwd", 1, 'K'));
    OldArgumentsList.add(new ParseLongArgument("isTwoWaySSL", 0, 'R'));
    OldArgumentsList.add(new ParseLongArgument("searchPattern", 1, 'm'));
    OldArgumentsList.add(new ParseLongArgument("index", 1, 'o'));
    OldArgumentsList.add(new ParseLongArgument("pid", 1, 'n'));
    OldArgumentsList.add(new ParseLongArgument("pidFile", 1, 'f'));
    OldArgumentsList.add(new ParseLongArgument("version", 1, 'V'));
  }
  
  /**
   * Samples until interrupted. The inner while collects, prints and sleeps each interval. Any
   * exception leaves it for restartMonitor, and the outer do-while then rebuilds the reader and
   * resumes sampling while its condition still holds.
   */
  @Override
  public void runOnce()
  {
    cmonLog.debugLog(className, "runOnce", "", "", "method called");

    // A failure goes to restartMonitor and comes back round this loop. The reader is rebuilt on
    // every pass, including after a restart, so it picks up the connection created by the latest
    // initiateConnection.
    do
    {
    // The factory is keyed by version and the reader by mbeanType, so both must be set by parsing
    // before this runs.
    dataReader = JVMMonitorDataReaderFactory.getFactory(cmonLog, version).getDataReader(mbeanType);
    // The reader must get the connection before getAndSetModelData runs. A new connection made by
    // restartMonitor reaches it only through this line.
    dataReader.setMbServerConnection(mbServerConnection);

    try
    {
      // Keeps sampling while the parameters are not interrupted. In a standalone run isFromMain is
      // true, so the loop runs regardless of monParam.
      while ((monParam != null && !monParam.isInterrupted()) || isFromMain)
      {
        // If test is over, stop monitor
        if (isTestOver())
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          closeConnection();
          closeMonitor();
          return;
        }

        // The measured time covers both reading the MBeans and sending the result, so the next
        // sample starts one interval after this one began.
        long startTime = System.currentTimeMillis();
        dataReader.getAndSetModelData();
        printData();

        //If retryFlag is true means Connection is dropped with JVM in some exception caught
        if(retryFlag)
        {
          cmonLog.debugLog(className, "runOnce", "", "", 
                  "All Datas of mbeans collected and printed Successfully after recreating a new connection.Making retry flag to false and retry count to 0 again .");

          // A successful sample after a reconnect clears the retry state, so a later failure
          // starts counting from zero again rather than continuing the old count.
          retryFlag = false;
          currRetry = 0;
        }
        else
        {
          cmonLog.debugLog(className, "runOnce", "", "", 
                  "All Datas of mbeans collected and printed Successfully.No connection failure Occured .");
        }
        long endTime = System.currentTimeMillis();

        long timeTakenInProcess = endTime - startTime;
        // Worked example: with an interval of 10000 ms, a pass taking 2500 ms sleeps 7500 ms. A
        // pass taking 12000 ms gives -2000 and does not sleep.
        long timeToSleep = interval - timeTakenInProcess;

        cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + timeTakenInProcess + ", sleep interval = " + timeToSleep);

        // If processing took the whole interval, go to the next sample without sleeping
        if (timeToSleep <= 0)
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", 
              "Time Taken in processing sample = " + timeTakenInProcess + 
              " is more then or equal inteval, so monitor continue to next sample.");

          // Goes straight back to the loop condition and the test-over check, so an overrun never
          // adds further delay.
          continue;
        }

        cmonLog.debugLog(className, "runOnce", "", "", "Thread is sleeping for " + timeToSleep + " ms.");

        // Wait for the rest of the interval
        Thread.sleep(timeToSleep);
      }
    }
    catch(Exception e)
    {
      // The attempt number shown is currRetry + 1, because restartMonitor increments the counter
      // only after this message. The first failure therefore reports 1.
      logEvent("Critical", "Connection with java process is disconnected. Retrying with " + (currRetry + 1));
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
      // When restartMonitor returns, whether it reconnected or closed at the retry limit, control
      // falls to the do-while condition below.
      restartMonitor();
    }
    } while ((monParam != null && !monParam.isInterrupted()) || isFromMain);
  }

  /**
   * Waits one interval between attempts, so reconnects are spaced by the sampling interval, then
   * reconnects and returns to the loop in runOnce.
   */
  private void restartMonitor()
  {
    // Worked example: with maxRetryConnection 3, failures seen at currRetry 0, 1 and 2 each lead
    // to a reconnect. The next failure, at currRetry 3, closes the monitor. A limit of 0 closes on
    // the first failure.
    cmonLog.debugLog(className, "restartMonitor", "", "", "Method Started for retryCount : " + currRetry + " ," + maxRetryConnection);

    if(currRetry >= maxRetryConnection)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
      cmonLog.debugLog(className, "restartMonitor", "", "", "Total retry count exceded the maximum retry count");
      closeConnection();
      closeMonitor();
      return;
    }

    // The old connection is closed before the wait, so the reconnect after the sleep starts fresh.
    try
    {
      // closing connection
      closeConnection();

      // Wait one interval before retrying
      Thread.sleep(interval);
    }
    catch(Exception e)
    {
      // An interrupted or failed sleep is only logged, and the reconnect below still happens.
      cmonLog.stackTraceLog(className, "restartMonitor", "", "", "Exception in retry interval", e);
    }

    // retryFlag is set before initiateConnection so that a failed reconnect is logged as ERR_E293
    // there instead of closing the monitor. The next pass of runOnce then fails and comes back here
    // with currRetry one higher.
    retryFlag = true;
    currRetry++;

    // initializing connection
    initiateConnection();
  }

  /**
   * Sends one sample to the client. The SAMPLE_BEGIN and SAMPLE_END markers wrap it only when the
   * parameters ask for more than one sample. printResult is called once for the debug log and once
   * for the data actually sent.
   */
  private void printData()
  {
    try
    {
      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      cmonLog.debugLog(className, "printData", "", "", "Sending data to NS:" + dataReader.printResult());
      sendData(dataReader.printResult());

      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");
    }
    catch(Exception e)
    {
      // A failed send is taken to mean the client has gone, so both the JMX connection and the
      // monitor are closed.
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
      logEvent("Critical", "Connection closed by netstorm");

      closeConnection();
      closeMonitor();
    }
  }

  /**
   * Logs the given reason and the full option list as Critical events, then closes the monitor.
   * Callers return false right after calling it.
   */
  @Override 
  public void usage(String msg)
  {
    logEvent("Critical", msg);
    logEvent("Critical", "Error: Usage - " + className + 
            " -h/--host <host/IP>" +
        ", -p/--port <port>" +
        ", -U/--user <userName>" +
        ", -P/--pwd <password>" +
        ", -S/--statsName <cache>" +
        ", -i/--interval <Interval in milli-seconds>" +
        ", -D/--debug-on <to enable debug log>" +
        ", -r/--maxRetryCount <retry count>" + 
        ", -X/--vecPrefix <prefix>" + 
        ", -t/--truststoreFile <Trust Store file>" +
        ", -T/--truststorePwd <Trust Store Password>" +
        ", -y/--truststoreFileType <Trust Store Type>" +
        ", -Z/--keystoreFile <Key Store>" +
        ", -K/--keystorePwd <Key Store Password>" +
        ", -e/--isEncryptPwd <Encrypted JMX Password>" +
        ", -R/--isTwoWaySSL <Two Way SSL Enable>" + 
        ",  -u/--url <JMX URL connector>" +
        ", -n/--pid <Process ID>" +
        ", -m/--searchPattern <Search Pattern>" +
        ", -o/--index <Occurrence ID>" +
        ", -f/--pidFile <Process Id file path>" +
        ", -V/--version");

    closeMonitor();
  } 

  /**
   * Rejects an empty argument array. It uses the newer layout when isSpecificParsingEnable accepts
   * the arguments and parseAllOptions otherwise, and turns any exception into ERR_E270, a closed
   * monitor and a false result.
   */
  @Override
  public boolean parseOption(String[] args) {
    cmonLog.debugLog(className, "parseOption", "", "", "Method Called. Number of arguments = " + args.length);

    if (args.length == 0) {
      cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
      return false;
    }

    try {
      if (isSpecificParsingEnable(args)) {
        // Both commandOptionsAsString and longopts are fields, set here ahead of the two inherited
        // parse calls, which take only args.
        commandOptionsAsString = options;

        longopts = new LongOpt[newArgumentsList.size()];

        for (int i = 0; i < newArgumentsList.size(); i++) {
          ParseLongArgument arg =  newArgumentsList.get(i);
          longopts[i] = new LongOpt(arg.getArgument(), arg.getIsArgRequired(), null, arg.getShortArgument());
        }

        // generic - common for all mon
        if (!parseMonitorGenericParam(args)) return false;

        // specific - for jvm mon
        if (!parseJMXOption(args)) return false;

        // parse options specific to this monitor
        boolean isProcessStatsName = false,  isVersion = false;
        // A third Getopt pass picks out only statsName and version. The full short-option string
        // is still given, so the values of other options are consumed rather than read as options.
        // Long options missing from this table return '?' and are ignored.
        LongOpt[] specificOpts = new LongOpt[2];
        specificOpts[0] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');
        specificOpts[1] = new LongOpt("version", LongOpt.REQUIRED_ARGUMENT, null, 'V');

        Getopt g = new Getopt(className, args, commandOptionsAsString, specificOpts);
        // Stops Getopt printing its own errors, so unknown options arrive as '?' and are only
        // logged at debug level.
        g.setOpterr(false);
        int opt;
        String optA;

        while ((opt = g.getopt()) != -1) {
          switch(opt) {
            case '?':
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());
              break;
            case 'S':
              // getAndCheckOptArg receives whether -S has already been seen, before the flag is
              // set below.
              mbeanType = getAndCheckOptArg(isProcessStatsName, opt, g);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting JVM Type = " + mbeanType);
              isProcessStatsName = true;
              break;
            case 'V':
              optA = getAndCheckOptArg(isVersion, opt, g);
              try {
                version = Byte.parseByte(optA);
              }
              catch(Exception ex) {
                Utils.logErrorMsg(className, outToClient, "ERR_E353", "Invalid version type", executor, cmonLog);
                cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid version type = " + optA, ex);
                usage("Invalid version type = " + optA);
                return false;
              }
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Version = " + version);
              isVersion = true;
              break;
            default:
              break;
          }
        }

        // Only -S is mandatory in this pass. Host, port and the other JMX options are handled by
        // the two inherited parse calls above.
        if(!isProcessStatsName) {
          usage("Mandatory option [-S/--statsName <statstype>] is required.");
          return false;
        }

        // Example: "-S operatingsystem -V 2" ends with mbeanType set to OperatingSystemV2, while
        // any other version keeps the name as given.
        if(mbeanType.equalsIgnoreCase(OS) && version == 2) {
          mbeanType = OSV2;
          cmonLog.debugLogAlways(options, "parseOption", "", "", "Stats Type: OperatingSystem Extended");
        }
      }
      else if(!parseAllOptions(args)) return false;

      // Only logs which mode is running. Parsing itself does not depend on this flag.
      if (!isFromMain) {
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.And This is running as a Separate Thread.");
      }
      else {
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.And This is running as a standalone programme.");
      }

      return true;
    }
    catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);

      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      logEvent("Critical", "Error in Parsing arguments");
      closeMonitor();
      return false;
    }
  }

  /**
   * Parses the older layout in one Getopt pass, storing the JMX connection settings in inherited
   * fields. It then checks that -t was given, applies the OperatingSystem version-2 rename, and
   * leaves the cross-option checks to validateJMXArguments.
   */
  public boolean parseAllOptions(String[] args) {
    cmonLog.debugLog(className, "parseAllOptions", "", "", "Method called." + args.length);

    try {
      boolean isHost = false, isPort = false, isUser = false, isPassword = false, isInterval = false, isURL = false, isRetry = false, isType = false;
      boolean isTrustStore = false, isTrustStorePassword = false, isTrustStoreType = false, isKeyStore = false, isKeyPassword = false, isSearchPattern = false, isIndex = false, isPid = false, isPidFile = false;
      boolean isVersion = false;

      // longopts is rebuilt from the older table, overwriting any array built earlier, so the long
      // names map to the older letters.
      longopts = new LongOpt[OldArgumentsList.size()];

      // In this layout 't' is the stats type and 'S' is the truststore file, the reverse of the
      // newer layout. Q is not accepted here.
      commandOptionsAsString = "h:p:U:P:t:i:u:r:S:T:y:Z:K:m:o:V:f:n:DRe";

      for (int i = 0; i < OldArgumentsList.size(); i++) {
        ParseLongArgument arg =  OldArgumentsList.get(i);
        longopts[i] = new LongOpt(arg.getArgument(), arg.getIsArgRequired(), null, arg.getShortArgument());
      }

      Getopt g = new Getopt(className, args, commandOptionsAsString, longopts);
      g.setOpterr(false);
      int opt;
      String optA;

      while((opt = g.getopt()) != -1) {
        switch(opt) {
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());
            break;
          case 'e':
            isPasswordEncrypted = true;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Password encryption enabled");
            break;
          case 'h':
            hostName = getAndCheckOptArg(isHost, opt, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting host = " + hostName);
            isHost = true;
            break;
          case 'D':
            // Debug is turned on through the shared config rather than a field, so it applies to
            // the logger from this point onward.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting the debug on");
            break;
          case 'p':
            port = getAndCheckOptArg(isPort, opt, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting port = " + port);
            isPort = true;
            break;
          case 'U':
            userName = getAndCheckOptArg(isUser, opt, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting userName = " + userName);
            isUser = true;
            break;

          case 'P':
            password = getAndCheckOptArg(isPassword, opt, g);
            cmonLog.debugLog(className, "parseAllOptions", "", "", "Setting password = ****");
            isPassword = true;
            break;

          case 'u':
            optA = getAndCheckOptArg(isURL, opt, g);
            // The raw -u text is converted before it is stored, and the converted value is what
            // gets logged.
            connectorURL = mapURLStrToServiceURL(optA);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting the serviceUrl = " + connectorURL);
            isURL = true;
            break;

          case 'i':
            optA = getAndCheckOptArg(isInterval, opt, g);  
            isInterval = true;
            // The interval is set to whatever ValidateInterval returns for the raw text.
            interval = cmonUtils.ValidateInterval(optA);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting interval = " + interval);
            break;

          case 'r':
            optA = getAndCheckOptArg(isRetry, opt, g);
            try {
              // Worked example: "abc" and "-5" both end as 60. "0" is kept, which makes
              // restartMonitor close the monitor on the first failure.
              maxRetryConnection = Integer.parseInt(optA);
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry = " + optA);
            }
            catch(NumberFormatException ex) {
              maxRetryConnection = 60;
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Incorrect Argument Retry = " + optA + ", Setting default value 60");
            } 
            if(maxRetryConnection < 0) {
              maxRetryConnection = 60;
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry is less than zero = " + optA + ", Setting default value 60");
            }
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Monitor Maximum Retry Count = " + maxRetryConnection);
            isRetry = true; 
            break;
          case 't':
            mbeanType = getAndCheckOptArg(isType, opt, g);  
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting JVM Type = " + mbeanType);
            isType = true;
            break;
          case 'S':
            trustStore = getAndCheckOptArg(isTrustStore, opt, g);  
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store = " + trustStore);
            isTrustStore = true;
            break;
          case 'T':
            trustStorePassword = getAndCheckOptArg(isTrustStorePassword, opt, g);  
            cmonLog.debugLog(className, "parseAllOptions", "", "", "Trust store password = ****");
            isTrustStorePassword = true;
            break;
          case 'y':
            trustStoreType = getAndCheckOptArg(isTrustStoreType, opt, g);  
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store type = " + trustStoreType);
            isTrustStoreType = true;
            break;
          case 'Z':
            keyStore = getAndCheckOptArg(isKeyStore, opt, g);  
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "KeyStore path = " + keyStore);
            isKeyStore = true;
            break;
          case 'K':
            keyStorePassword = getAndCheckOptArg(isKeyPassword, opt, g);  
            cmonLog.debugLog(className, "parseAllOptions", "", "", "KeyStore Password = ****");
            isKeyPassword = true;
            break;
          case 'R':
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Two way SSL is Enabled");
            isTwoWaySSLEnabled = true;
            break;
          case 'm':
            // search pattern may be given more than once
            optA = getAndCheckOptArg(false, opt, g);
            optA = cmonUtils.decode(optA);
            searchPatternList.add(optA);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting search pattern = " + searchPatternList);
            isSearchPattern = true;
            break;
          case 'o':
            optA = getAndCheckOptArg(isIndex, opt, g);
            try
            {
              // A value that cannot be parsed falls back to occurrence 1 instead of failing the
              // parse.
              occurenceID = Integer.parseInt(optA);
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting Occurence Id = " + occurenceID);
            }
            catch (Exception ex)
            {
              //In case of invalid input set default occurence ID = 1
              occurenceID = 1;
              cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Caught exception in parsing Occurence ID (" + optA + "), Setting Default value as 1.", ex);
            }
            isIndex = true;
            break;
          case 'n':
            processID = getAndCheckOptArg(isPid, opt, g);  
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting JVM Process Id = " + processID);
            isPid = true;
            break;
          case 'f':
            processIdFilePath = getAndCheckOptArg(isPidFile, opt, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "process Id file path = " + processIdFilePath);
            isPidFile = true;
            break;
          case 'V':
            optA = getAndCheckOptArg(isVersion, opt, g);
            try {
              version = Byte.parseByte(optA);
            }
            catch(Exception ex) {
              Utils.logErrorMsg(className, outToClient, "ERR_E353", "Invalid version type", executor, cmonLog);
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid version type = " + optA, ex);
              usage("Invalid version type = " + optA);
              return false;
            }
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Version = " + version);
            isVersion = true;
            break;
        }
      }

      // Without -t there is no mbeanType, so the run stops before the rename check below
      // dereferences it.
      if(!isType) {
        usage("Mandatory option [-t/--statsName <statstype>] is required.");
        return false;
      }

      if(mbeanType.equalsIgnoreCase(OS) && version == 2) {
        mbeanType = OSV2;
        cmonLog.debugLogAlways(options, "parseOption", "", "", "Stats Type: OperatingSystem Extended");
      }

      // Only the presence flags listed here are checked. Interval, URL, retry, truststore type,
      // index and version are not passed.
      if(!validateJMXArguments(isHost, isPort, isUser, isPassword, isTrustStore, isTrustStorePassword, isKeyStore, isKeyPassword, isSearchPattern, isPid, isPidFile))
        return false;
    }
    catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Exception", e);
      logEvent("Critical", "Error in Parsing arguments");
      closeMonitor();
      return false;
    }

    return true;
  }

  /**
   * Opens the MBean server connection. On failure during a retry, it logs ERR_E293 and returns,
   * leaving the next runOnce pass to fail back into restartMonitor. On the first connection it
   * closes everything instead.
   */
  public void initiateConnection() {
    cmonLog.debugLog(className, "initiateConnection", "", "", "Method Started");
    try {
      createMBeanServerConnection();
    } 
    catch(Exception e) {
      if(retryFlag) {
        Utils.logErrorMsg(className, outToClient, "ERR_E293", e.getMessage(), executor, cmonLog);
        cmonLog.errorLog(className, "createConnection", "", "", "unable to create connection , trying from restartMonitor.");
      } 
      else {
        Utils.logErrorMsg(className, outToClient, "ERR_E301", e.getMessage(), executor, cmonLog);
        logEvent("Critical", "Exception in establishing connection with server.");
        cmonLog.stackTraceLog(className, "createConnection", "", "", "Exception = ", e);
        closeConnection();
        closeMonitor();
      }
    }
  }

  /**
   * Gets the command-argument string from the server or the executor, parses it, connects, then
   * blocks in runOnce until sampling ends. Any exception that escapes is logged as ERR_E274 and
   * closes both the connection and the monitor.
   */
  @Override
  public void startMonitor()
  {
    try
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called");
      
      String cmdArgsStr = null;
      if(server != null) // run from server
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from Server");
        
        // The server path writes samples to the client socket. The executor path does not set
        // outToClient in this method.
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        cmdArgsStr = server.monParameters.cmdArgs;
      }
      else //run as monitor executor
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from Monitor Executor");
        
        cmdArgsStr = executor.getMonParameters().cmdArgs;
      }
       
      // A false result means parseOption or usage has already logged the problem, so the method
      // simply stops.
      if (!parseOption(cmonUtils.convertStringTOStringArray(cmdArgsStr)))
        return;

      //Connecting to JVM using JMX Connection
      initiateConnection();
      
      runOnce();
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E274", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      closeConnection();
      closeMonitor();
    }
  }


  /**
   * Standalone entry point. isFromMain keeps both runOnce loops running with no MonParameters, and
   * samples are written to standard output.
   */
  public static void main(String[] args) throws Exception {
    cm_java_jmx jvmObj = new cm_java_jmx(); 

    jvmObj.isFromMain = true;

    //When run standalone, data is written to standard output
    jvmObj.outToClient              = new DataOutputStream(System.out); 

    // The connection is attempted only after parsing succeeds, and runOnce then blocks for the
    // rest of the run.
    if(jvmObj.parseOption(args)) {
      //Connecting to JVM using JMX Connection
      jvmObj.initiateConnection();
      jvmObj.runOnce();
    }
  }  
}
