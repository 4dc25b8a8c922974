/*
 * Monitors JVM garbage collection over JMX. It parses command-line style options, opens an MBean
 * server connection through the inherited cm_jmx_monitor helpers, then on each interval asks a
 * GCDataReader for data and sends the printed result to the client stream. It can be started from
 * main (output to System.out), from a Server (output to the client socket) or from a
 * MonitorExecutor, and each path calls parseOption, initiateConnection and runOnce in that order.
 * When a sample or connection fails, restartMonitor closes the connection, waits one interval,
 * reconnects and enters runOnce again. runOnce, restartMonitor and initiateConnection share
 * retryFlag and currRetry, which cap the retries at maxRetryConnection.
 */
package com.dorrerio.monitoring.java.gc_jmx;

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

import monitor.common.CmonLog;

public class cm_java_gc_jmx extends cm_jmx_monitor implements Monitor {

  /**
   * Accepted jvm type names, which parseOption compares ignoring case. jvmType starts as SUNJDK,
   * but both parsing paths reject the arguments unless the type is given explicitly.
   */
  public static final String SUNJDK = "SunHotSpot";
  public static final String JRockit = "JRockit";
  public static final String IBM = "IBM";
  public static final String SUNJDK8 = "SunHotSpot8";
  private String jvmType = SUNJDK;

  /**
   * runOnce rebuilds this each time it is entered, using the current jvmType, interval and
   * mbServerConnection, so after a reconnect the reader uses the new connection.
   */
  GCDataReader gcDataReader = null;

  /**
   * Static option tables shared by every instance: newArgumentsList for the newer syntax and
   * OldArgumentsList for the older one read by parseAllOptions. Some letters differ between them:
   * -S is jvmType in the new set but searchPattern in the old one, and -n/-o are swapped.
   */
  private static ArrayList<ParseLongArgument> newArgumentsList = new ArrayList<ParseLongArgument>();
  private static ArrayList<ParseLongArgument> OldArgumentsList = new ArrayList<ParseLongArgument>();
  /**
   * Short option string for the newer syntax. Following the Getopt convention, a letter followed
   * by a colon takes an argument, so Q, R, e and D are bare flags here.
   */
  private String options = "i:r:h:p:U:P:t:T:y:Z:K:u:o:m:n:S:f:QReD";

  /**
   * Stays null for the no-argument constructor used by main, which is why printData checks it
   * before reading the sample count.
   */
  private MonParameters monParam = null;

  static {
    // ParseLongArgument(long name, hasArg: 1 = required, 0 = none, short option)
    newArgumentsList.add(new ParseLongArgument("jvmType", 1, 'S'));
    // Each entry pairs a long name with a short letter, so Getopt returns the same char for
    // --interval and -i.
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
    
    // In the older syntax, -e carries an encrypted truststore password and -c carries an encrypted
    // JMX password. The newer set uses -e only as a flag.
    OldArgumentsList.add(new ParseLongArgument("host", 1, 'h'));
    OldArgumentsList.add(new ParseLongArgument("port", 1, 'p'));
    OldArgumentsList.add(new ParseLongArgument("user", 1, 'U'));
    OldArgumentsList.add(new ParseLongArgument("pwd", 1, 'P'));
    
    OldArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));
    OldArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));
    OldArgumentsList.add(new ParseLongArgument("url", 1, 'u'));
    OldArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
    
    OldArgumentsList.add(new ParseLongArgument("jvmType", 1, 'j'));
    
    OldArgumentsList.add(new ParseLongArgument("security", 1, 's')); 
    OldArgumentsList.add(new ParseLongArgument("encryptTrustPwd", 1, 'e'));  
    OldArgumentsList.add(new ParseLongArgument("isEncryptPwd", 1, 'c'));  
    OldArgumentsList.add(new ParseLongArgument("truststoreFile", 1, 't'));
    OldArgumentsList.add(new ParseLongArgument("truststorePwd", 1, 'T'));
    OldArgumentsList.add(new ParseLongArgument("truststoreFileType", 1, 'y'));
    OldArgumentsList.add(new ParseLongArgument("keystoreFile", 1, 'Z'));
    OldArgumentsList.add(new ParseLongArgument("keystorePwd", 1, 'K'));
    OldArgumentsList.add(new ParseLongArgument("isTwoWaySSL", 0, 'R'));
    OldArgumentsList.add(new ParseLongArgument("searchPattern", 1, 'S'));
    
    OldArgumentsList.add(new ParseLongArgument("index", 1, 'n'));
    OldArgumentsList.add(new ParseLongArgument("pid", 1, 'o'));
    OldArgumentsList.add(new ParseLongArgument("pidFile", 1, 'f'));
    
    // These three logging options exist only in the older syntax and are handled by the 'I', 'z'
    // and 'd' cases of parseAllOptions.
    OldArgumentsList.add(new ParseLongArgument("logsErrDumpTime", 1, 'I'));  
    OldArgumentsList.add(new ParseLongArgument("logsFileSize", 1, 'z'));
    OldArgumentsList.add(new ParseLongArgument("debugLevel", 1, 'd'));
    
  }

  /**
   * Used by main: there is no server or executor, so configureLogsAndParam gets null and main
   * assigns the output stream itself.
   */
  public cm_java_gc_jmx() {
    className = "cm_java_gc_jmx";
    debugLogfileName = "cm_java_gc_jmx_debug";
    errorLogfileName = "cm_java_gc_jmx_error";
    configureLogsAndParam(null);
  }

  /**
   * startMonitor later wraps this server's client socket output stream and reads the arguments
   * from server.monParameters.
   */
  public cm_java_gc_jmx(Server server) {
    this.server = server;
    this.monParam = server.monParameters;
    className = "cm_java_gc_jmx";
    debugLogfileName = "cm_java_gc_jmx_debug";
    errorLogfileName = "cm_java_gc_jmx_error";
    configureLogsAndParam(server.monParameters);
  }

  /**
   * Executor path: server stays null, so startMonitor takes its argument string from
   * executor.getMonParameters().
   */
  public cm_java_gc_jmx(MonitorExecutor executor) {
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    className = "cm_java_gc_jmx";
    debugLogfileName = "cm_java_gc_jmx_debug";
    errorLogfileName = "cm_java_gc_jmx_error";
    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * Sampling loop that never returns normally. Each pass checks for the end of the test, reads GC
   * data, prints it and sleeps for what is left of the interval. Any exception leaves the loop,
   * and the retry state decides whether to reconnect or shut down.
   */
  @Override
  public void runOnce() {
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "runOnce", "", "", "method called");
    }

    // A new reader is created on every entry because restartMonitor re-enters this method after
    // replacing mbServerConnection.
    gcDataReader = new GCDataReader(cmonLog, jvmType, interval, mbServerConnection);
    try {
      long startTime = 0;
      long timeTaken = 0;
      long sleepTime = 0;
      while (true) {
        // The end of the test is checked at the top of every cycle, before any data is read for
        // that cycle.
        if (isTestOver()) {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog); // set error log
          if (cmonLog.debugLevel >= cmonLog.DEBUG) {// debug trace
            cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          }
          closeConnection();
          closeMonitor();
        }
        startTime = System.currentTimeMillis();
        gcDataReader.getGcData();
        printData();//print data
        // retryFlag is true only when this sample followed a reconnect. One successful sample
        // clears it and resets currRetry, so a later failure gets the full maxRetryConnection
        // budget again.
        if (retryFlag) {
          if (cmonLog.debugLevel >= cmonLog.TRACE) {
            cmonLog.debugLog(className, "runOnce", "", "", "All Datas of mbeans collected and printed Successfully after recreating a new connection.Making retry flag to false and retry count to 0 again .");
          }
          retryFlag = false;
          currRetry = 0;
        }
        timeTaken = System.currentTimeMillis() - startTime;
        // The time spent sampling is subtracted from the interval. For example, with interval
        // 10000 ms and timeTaken 1200 ms the thread sleeps 8800 ms; if timeTaken is 10500 ms,
        // sleepTime is -500 and the next sample starts at once.
        sleepTime = interval - timeTaken;
        if (cmonLog.debugLevel >= cmonLog.TRACE) {
          cmonLog.debugLog(className, "runOnce", "", "", "Time taken in processing sample = " + timeTaken + ", sleep interval = " + sleepTime);
        }
        if (sleepTime <= 0) {
          if (cmonLog.debugLevel >= cmonLog.TRACE) {
            cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + " is more then or equal inteval, so monitor continue to next sample.");
          }
        }
        else {
          if (cmonLog.debugLevel >= cmonLog.TRACE) {
            cmonLog.debugLog(className, "runOnce", "", "", "Thread is sleeping for " + sleepTime + " ms.");
          }
          Thread.sleep(sleepTime);
        }
      }
    } catch (Exception e) {
      // addUpdateErrorTime returns an action code. PRINT_EXCEPTION logs the full stack trace,
      // PRINT_ERROR_MESSAGE logs only the message, and any other value logs nothing here.
      int errorAction = cmonLog.addUpdateErrorTime(e.getMessage());
      if (errorAction == cmonLog.PRINT_EXCEPTION) {
        logEvent("Critical", "Caught exception in runOnce, may be connection is termineted form server");
        cmonLog.stackTraceLog(className, "runOnce", "", "", "Caught exception in runOnce, may be connection is termineted form server", e);
      } else if (errorAction == cmonLog.PRINT_ERROR_MESSAGE) {
        logEvent("Critical", "Caught exception in runOnce, may be connection is termineted form server");
        cmonLog.errorLog(className, "runOnce", "", "Caught exception in runOnce, may be connection is termineted form server", e.getMessage());
      }
      // A failure while not retrying starts a retry cycle. A failure after a reconnect, before any
      // sample has succeeded, closes the monitor instead of retrying again from here.
      if (!retryFlag) {// if retry flag is disable
        restartMonitor();
      } else {
        Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog); // set error log
        closeConnection();
        closeMonitor();
      }
    }

  }

  /**
   * Each call adds one level of nesting, because it ends by calling initiateConnection and
   * runOnce, and initiateConnection may call back into this method when the connection fails
   * again.
   */
  private void restartMonitor() {
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "restartMonitor", "", "", "Method Started for retryCount : " + currRetry + " ," + maxRetryConnection);
    }
    // In case if monitor is not able to connect after "maxRetryConnection"
    // attempt
    if (currRetry >= maxRetryConnection) {
      Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
      if (cmonLog.debugLevel >= cmonLog.TRACE) {
        cmonLog.debugLog(className, "restartMonitor", "", "", "Total retry count exceded the maximum retry count");
      }
      closeConnection();
      closeMonitor();
    }
    // The old connection is closed first and the thread waits one interval, so the new connection
    // attempt starts from a closed state rather than reusing the broken one.
    try {
      closeConnection();
      Thread.sleep(interval);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "restartMonitor", "", "", "Exception in retry interval", e);
    }
    // enable retry flag
    retryFlag = true;
    // The counter rises once per reconnect attempt. With maxRetryConnection 3, attempts run while
    // currRetry is 0, 1 and 2, and on the fourth call currRetry is 3, which satisfies the limit
    // check above.
    currRetry++;
    // retryFlag is already true here, so a connection failure inside initiateConnection leads back
    // into restartMonitor instead of closing.
    initiateConnection();
    runOnce();
  }

  /**
   * Sends one sample only if the reader produced a non-null result. When monParam reports more
   * than one sample, the text is wrapped in SAMPLE_BEGIN and SAMPLE_END lines.
   */
  private void printData() {
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "printData", "", "", "Method Started");
    }
    try {
      String result = gcDataReader.printResult();
      if (cmonLog.debugLevel >= cmonLog.TRACE) {
        cmonLog.debugLog(className, "printData", "", "", "printing result = " + result);
      }
      if (result != null) {
        if(monParam != null && monParam.getNumSamples() > 1) sendData("SAMPLE_BEGIN\n");
        sendData(result);// printing GC data
        if(monParam != null && monParam.getNumSamples() > 1) sendData("SAMPLE_END\n");
      }
    } catch (Exception e) {
      // Any failure while sending is treated as the client connection being gone, so the monitor
      // closes itself.
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog); // set error log
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
      logEvent("Critical", "Connection closed by netstorm");
      closeConnection();
      closeMonitor();
    }
  }

  /**
   * Logs the specific error first, then the full option summary, and then closes both the
   * connection and the monitor.
   */
  @Override
  public void usage(String errorMsg) {
    logEvent("Critical", errorMsg);
    logEvent("Critical", "Error: Usage - " + className + " -h/--host <host/IP>, -p/--port <port>, -U/--user <userName>, -P/--pwd <password>, -j/--jvmType <cache>, -i/--interval <Interval in milli-seconds>, -D/--isDebug <to enable debug log>, -r/--maxRetryCount <retry count>, -X/--vecPrefix <prefix>, -t/--truststoreFile <Trust Store file>, -T/--truststorePwd <Trust Store Password>, -y/--truststoreFileType <Trust Store Type>, -Z/--keystoreFile <Key Store>, -K/--keystorePwd <Key Store Password>, -e/--isEncryptPwd <Encrypted JMX Password>, -R/--isTwoWaySSL <Two Way SSL Enable>, "
            + " -u/--url <JMX URL connector>, -n/--pid <Process ID>, -m/--searchPattern <Search Pattern>, -o/--index <Occurrence ID>, -f/--pidFile <Process Id file path>");
    closeConnection();
    closeMonitor();
  }

  /**
   * Chooses between two option syntaxes with isSpecificParsingEnable. The newer path builds
   * longopts from newArgumentsList and sets commandOptionsAsString before the generic and JMX
   * parsers run on the same args, then makes its own pass for the jvm type. The older path hands
   * everything to parseAllOptions. The resulting jvmType is checked against the four accepted
   * names in both cases.
   */
  @Override
  public boolean parseOption(String args[]) {

    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "parseOption", "", "", "Method called. Number of arguments = " + args.length);
    }
    int ch;

    // An empty argument array is rejected before any Getopt parsing starts.
    if (args.length == 0) {
      cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
      return false;
    }

    try {

      if (isSpecificParsingEnable(args)) {
        commandOptionsAsString = options;
        longopts = new LongOpt[newArgumentsList.size()];
        
        for (int i = 0; i < newArgumentsList.size(); i++) {
          ParseLongArgument temp = newArgumentsList.get(i);
          longopts[i] = new LongOpt(temp.getArgument(), temp.getIsArgRequired(), null, temp.getShortArgument());
        }
   
        if (!parseMonitorGenericParam(args)) {
          return false;
        }

        if (!parseJMXOption(args)) {
          return false;
        }
        boolean jvmTypeSet =  false;
        //for jvm type 
        LongOpt lgOpt1[] = new LongOpt[1];
        lgOpt1[0] = new LongOpt("jvmType", 1, null, 'S');
        
        Getopt g = new Getopt(className, args, commandOptionsAsString, lgOpt1);
        // With opterr off, Getopt prints nothing itself and reports unknown options as '?', which
        // are then logged and skipped.
        g.setOpterr(false);
        ch = -1;
        while ((ch = g.getopt()) != -1) {
          switch (ch) {
            case 'S':
              // getAndCheckOptArg is passed whether -S was already seen, together with the current
              // Getopt state.
              jvmType = getAndCheckOptArg(jvmTypeSet, ch, g);

              if (cmonLog.debugLevel >= cmonLog.INFO) {
                cmonLog.debugLog(className, "parseOption", "", "", "Setting JVM Type = " + jvmType);
              }
              jvmTypeSet = true;
              break;
            case '?':
              if (cmonLog.debugLevel >= cmonLog.INFO) {
                cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + ((char) g.getOptopt()));
              }
              break;
          }
        }

        // Without -S the newer syntax has no jvm type, so the default SUNJDK is never used
        // silently.
        if(!jvmTypeSet) {
          usage("Mandatory option [-S/--jvmType <jvm Type>] is required and jvm type should be one of them <" + SUNJDK + ", " + JRockit + ", " + IBM + ", " + SUNJDK8 + ">.");
          return false;
        }
      
        
      } else {
        if(!parseAllOptions(args)) {
          return false;
        }
      }

      // The two branches differ only in what they log about how the monitor is running.
      if (!isFromMain) {
        if (cmonLog.debugLevel >= cmonLog.TRACE) {
          cmonLog.debugLog(className, "parseOption", "", "", "Method called." + "And This is running as a Separate Thread.");
        }
      } else {
        if (cmonLog.debugLevel >= cmonLog.TRACE) {
          cmonLog.debugLog(className, "parseOption", "", "", "Method called." + "And This is running as a standalone programme.");
        }
      }
      // Check the type of JVM set as argument
      if (!(jvmType.equalsIgnoreCase(SUNJDK) || jvmType.equalsIgnoreCase(JRockit) || jvmType.equalsIgnoreCase(IBM) || jvmType.equalsIgnoreCase(SUNJDK8))) {
        // Wrong statistics type set
        usage("Mandatory option [-S/--statsName <jvm Type>] should be one of them <" + SUNJDK + ", " + JRockit + ", " + IBM + ", " + SUNJDK8 + ">.");
        // Reached when the value matches none of the four names ignoring case. For example,
        // "sunhotspot8" is accepted but "Hotspot" is not.
        return false;
      }  
    }catch (Exception e) {
      // Any exception during parsing is reported, logged with its stack trace and closes the
      // monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog); // set error log
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      logEvent("Critical", "Error in Parsing arguments");
      closeMonitor();
      return false;
    }
    return true;
  }

  /**
   * Parses the older option syntax into the inherited connection fields. A local boolean per
   * option records whether it was seen, and after the Getopt loop these flags drive the
   * cross-option rules for credentials, truststore and jvm type.
   */
  public boolean parseAllOptions(String args[]) {
    
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "parseAllOptions", "", "", "Method called.");
    }

    try {

      // The debug level is reset to CmonLog.FATAL before the loop, so the logging during parsing
      // follows that level unless a -d option changes it.
      cmonLog.debugLevel = CmonLog.FATAL;
      int ch;
      // One flag per option. Each is passed to getAndCheckOptArg and read later by the consistency
      // checks below the loop.
      boolean host = false, portSet = false, user = false, pwd = false, interval = false, serviceUrl = false, retry = false;
      boolean trustStoreSet = false, trustStorePwd = false, trustStoreTypeSet = false, keyStoreSet = false, keyStorePwd = false;
      boolean searchPattern = false, occurrence = false, pid = false, security = false;
      boolean encryptTrustPwd = false, isEncryptPwd = false, pidFile = false, debugLevelSet = false, logFileSize = false, errTime = false;
      boolean isMonitorUpdate = false;
      longopts = new LongOpt[OldArgumentsList.size()];
      commandOptionsAsString = "h:p:U:P:S:i:u:r:X:t:T:y:Z:K:o:n:j:d:s:e:c:f:z:I:DR";

      for (int i = 0; i < OldArgumentsList.size(); i++) {
        ParseLongArgument temp = OldArgumentsList.get(i);
        longopts[i] = new LongOpt(temp.getArgument(), temp.getIsArgRequired(), null, temp.getShortArgument());
      }

      Getopt g = new Getopt(className, args, commandOptionsAsString, longopts);
      g.setOpterr(false);
      ch = -1;
      while ((ch = g.getopt()) != -1) {
        switch (ch) {
          case 'h':
            hostName = getAndCheckOptArg(host, ch, g);

            if (cmonLog.debugLevel >= cmonLog.INFO) {
              cmonLog.debugLog(className, "parseAllOptions", "", "", "java GC host = " + hostName);
            }
            host = true;
            break;
          case 'p':
            port = getAndCheckOptArg(portSet, ch, g);

            if (cmonLog.debugLevel >= cmonLog.INFO) {
              cmonLog.debugLog(className, "parseAllOptions", "", "", "java GC JMX port = " + port);
            }
            portSet = true;
            break;
          case 'U':
            userName = getAndCheckOptArg(user, ch, g);

            if (cmonLog.debugLevel >= cmonLog.INFO) {
              cmonLog.debugLog(className, "parseAllOptions", "", "", "java GC user name = " + userName);
            }
            user = true;
            break;
          case 'P':
            password = getAndCheckOptArg(pwd, ch, g);

            if (cmonLog.debugLevel >= cmonLog.INFO) {
              cmonLog.debugLog(className, "parseAllOptions", "", "", "java GC password = ********");
            }
            pwd = true;
            break;
            
          case 'i':
            // The local boolean named interval hides the field of the same name, so the parsed
            // value must be written through this.interval.
            String tempInterval = getAndCheckOptArg(interval, ch, g);  
            interval = true;
            this.interval = cmonUtils.ValidateInterval(tempInterval);
            
            if (cmonLog.debugLevel >= cmonLog.INFO) {
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Argument Interval = " + tempInterval);
            }
            break;
          case 'j':
            // The jvm type in this syntax is tracked by isMonitorUpdate, which the later mandatory
            // check reads.
            jvmType = getAndCheckOptArg(isMonitorUpdate, ch, g);

            if (cmonLog.debugLevel >= cmonLog.INFO) {
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Argument jvm type= " + jvmType);
            }
            isMonitorUpdate = true;
            break;
          case 'r':
            String maxRetry = getAndCheckOptArg(retry, ch, g);
            retry = true;

            // Bad values fall back to 60. For example, "abc" gives 60 and "-5" gives 60, while "0"
            // is kept and makes restartMonitor's limit check true on its first call, since
            // currRetry 0 >= 0.
            try {
              maxRetryConnection = Integer.parseInt(maxRetry);
              if (cmonLog.debugLevel >= cmonLog.INFO) {
                cmonLog.debugLog(className, "parseAllOptions", "", "", "Argument Retry = " + maxRetry);
              }
            } catch (Exception e) {
              maxRetryConnection = 60;
              if (cmonLog.debugLevel >= cmonLog.INFO) {
                cmonLog.debugLog(className, "parseAllOptions", "", "", "Incorrect Argument Retry = " + maxRetry + ", Setting default value 60");
              }
            }
            if (maxRetryConnection < 0) {
              maxRetryConnection = 60;
              if (cmonLog.debugLevel >= cmonLog.INFO) {
                cmonLog.debugLog(className, "parseAllOptions", "", "", "Argument Retry is less than zero = " + maxRetry + ", Setting default value 60");
              }
            }
            if (cmonLog.debugLevel >= cmonLog.INFO) {
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Monitor Maximum Retry Count = " + maxRetryConnection);
            }
            break;
          case 'D':
            // -D only records debugFlag=on in cmonConfig and does not change cmonLog.debugLevel.
            cmonConfig.addConfigParam("debugFlag", "on");
            if (cmonLog.debugLevel >= cmonLog.INFO) {
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Argumet debug Level = on");
            }
            break;
          case 'u':
            // The raw URL text is converted with mapURLStrToServiceURL before being stored in
            // connectorURL.
            String tempUrl = getAndCheckOptArg(serviceUrl, ch, g);
            connectorURL = mapURLStrToServiceURL(tempUrl);

            if (cmonLog.debugLevel >= cmonLog.INFO) {
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Argument serviceUrl = " + connectorURL);
            }
            serviceUrl = true;
            break;
          case 't':
            trustStore = getAndCheckOptArg(trustStoreSet, ch, g);

            if (cmonLog.debugLevel >= cmonLog.INFO) {
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Trust store = " + trustStore);
            }
            trustStoreSet = true;
            break;
          case 'T':
            trustStorePassword = getAndCheckOptArg(trustStorePwd, ch, g);

            if (cmonLog.debugLevel >= cmonLog.INFO) {
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Trust store password = ********");
            }
            trustStorePwd = true;
            break;
          case 'y':
            trustStoreType = getAndCheckOptArg(trustStoreTypeSet, ch, g);

            if (cmonLog.debugLevel >= cmonLog.INFO) {
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Trust store type = " + trustStoreType);
            }
            trustStoreTypeSet = true;
            break;
          case 'Z':
            keyStore = getAndCheckOptArg(keyStoreSet, ch, g);

            if (cmonLog.debugLevel >= cmonLog.INFO) {
              cmonLog.debugLog(className, "parseAllOptions", "", "", "KeyStore path = " + keyStore);
            }
            keyStoreSet = true;
            break;
          case 'K':
            keyStorePassword = getAndCheckOptArg(keyStorePwd, ch, g);

            if (cmonLog.debugLevel >= cmonLog.INFO) {
              cmonLog.debugLog(className, "parseAllOptions", "", "", "KeyStore Password = ********");
            }
            keyStorePwd = true;
            break;
          case 'S':
            // search pattern may be given more than once
            String pattern = cmonUtils.decode(getAndCheckOptArg(false, ch, g));
            // Each value is decoded with cmonUtils.decode before being appended, so
            // searchPatternList keeps the patterns in the order they were given.
            this.searchPatternList.add(pattern);

            if (cmonLog.debugLevel >= cmonLog.INFO) {
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Setting search pattern = " + this.searchPatternList);
            }
            searchPattern = true;

            break;
          case 'n':
            String strOccurrence = getAndCheckOptArg(occurrence, ch, g);
            try {
              // A non-numeric occurrence value falls back to 1 and logs the exception instead of
              // failing the parse.
              this.occurenceID = Integer.parseInt(strOccurrence);
              if (cmonLog.debugLevel >= cmonLog.INFO) {
                cmonLog.debugLog(className, "parseAllOptions", "", "", "Setting Occurence Id = " + this.occurenceID);
              }
            } catch (Exception e) {
              occurenceID = 1;
              cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Caught exception in parsing Occurence ID (" + strOccurrence + "), Setting Default value as 1.", e);
            }
            occurrence = true;
            break;
          case 'o':
            // In this syntax the process id comes from -o and is kept as a string.
            processID = getAndCheckOptArg(pid, ch, g);

            if (cmonLog.debugLevel >= cmonLog.INFO) {
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Setting JVM Process Id = " + processID);
            }
            pid = true;
            break;
          case 'f':
            processIdFilePath = getAndCheckOptArg(pidFile, ch, g);
            if (cmonLog.debugLevel >= cmonLog.INFO) {
              cmonLog.debugLog(className, "parseAllOptions", "", "", "process Id file path = " + this.processIdFilePath);
            }
            pidFile = true;
            break;
          case 's':
            // The argument is read so Getopt moves past it, but its value is discarded.
            getAndCheckOptArg(security, ch, g);

            if (cmonLog.debugLevel >= cmonLog.INFO) {
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Option -s/security options is depriciated, it will be removed");
            }
            security = true;
            break;
          case 'e':
            // -e fills the same trustStorePassword field as -T but also marks encryption. Both -e
            // and -c set the single isPasswordEncrypted flag.
            trustStorePassword = getAndCheckOptArg(encryptTrustPwd, ch, g);
            isPasswordEncrypted = true;

            if (cmonLog.debugLevel >= cmonLog.INFO) {
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Encrypted Trust Store password = ********");
            }
            encryptTrustPwd = true;
            break;

          case 'c':
            password = getAndCheckOptArg(isEncryptPwd, ch, g);
            isPasswordEncrypted = true;

            if (cmonLog.debugLevel >= cmonLog.INFO) {
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Encrypted password = ********");
            }
            isEncryptPwd = true;
            break;
          case 'd':
            try {
              String temp_debuglevel = getAndCheckOptArg(debugLevelSet, ch, g);
              // Byte.parseByte accepts only -128 to 127, so "300" throws NumberFormatException.
              // That is logged, and the level stays at whatever was set before.
              cmonLog.setDebugLevel(Byte.parseByte(temp_debuglevel));
              
              if (cmonLog.debugLevel >= cmonLog.INFO) {
                cmonLog.debugLog(className, "parseAllOptions", "", "", "Setting Debug Level = " + cmonLog.debugLevel);
              }
            } catch (NumberFormatException e) {
              cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Invalid Debug level passed.", e);
            }
            debugLevelSet = true;
            break;
          case 'z':
            // The size is handed to cmonConfig as the raw string.
            cmonConfig.setLogFileSize(getAndCheckOptArg(logFileSize, ch, g));
            
            if (cmonLog.debugLevel >= cmonLog.INFO) {
              cmonLog.debugLog(className, "parseAllOptions", "", "", "log file size is  = "+cmonConfig.getLogFileSize());
            }
            logFileSize = true;
            break;
            
          case 'I':
            try {
              String timer = getAndCheckOptArg(errTime, ch, g);
              // Any parse failure of the error dump time is caught and logged, and the previous
              // value is kept.
              cmonLog.setErrorDumpTime(Long.parseLong(timer));
              
              if (cmonLog.debugLevel >= cmonLog.INFO) {
                cmonLog.debugLog(className, "parseAllOptions", "", "", "error timer in minute is = " + cmonLog.getErrorDumpTime());
              }
            } catch (Exception e) {
              cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Invalid error time passed.", e);
            }
            errTime = true;
            break;
          // Unknown options are logged and skipped, so parsing continues past them.
          case '?':
            if (cmonLog.debugLevel >= cmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + ((char) g.getOptopt()));
            }
            break;

        }
      }

      // At least one way of locating the target JVM is required: host, pid, search pattern or pid
      // file. Port validation is left to validateJMXArguments.
      if (!host && !pid && !searchPattern && !pidFile) {
        Utils.logErrorMsg(className, outToClient, "ERR_E352", "Mandatory Option is missing from anyone [--host/-h and --port/-p] or [--pid/-o] or [--searchPattern/-S]", executor, cmonLog);
        usage("Mandatory Option is missing from anyone [--host/-h and --port/-p] or [--pid/-o] or [--searchPattern/-S]");
        return false;
      }

      // Check the type of JVM set as argument
      if (!isMonitorUpdate) {
        // JVM type not set
        usage("Mandatory option [-j/--jvmType <jvm Type>] is required and jvm type should be one of them <" + SUNJDK + ", " + JRockit + ", " + IBM + ", " + SUNJDK8 +">.");
        // Without -j, parsing stops here even if all connection options are present.
        return false;
      }

      // Credentials come as a pair: -U with exactly one of -P or -c. For example, -U with -c
      // passes; -U with both -P and -c fails the first check; -P without -U fails the second.
      if (user || pwd || isEncryptPwd) {
        if (isEncryptPwd && pwd) {
          Utils.logErrorMsg(className, outToClient, "ERR_E340", "Both [-c/--isEncryptPwd] and [-P/--pwd] options cannot be used together, give either one of them.", executor, cmonLog);
          usage("Both [-c/--isEncryptPwd] and [-P/--pwd] options cannot be used together, give either one of them.");
          return false;
        }
        if (!user || (!pwd && !isEncryptPwd)) {
          Utils.logErrorMsg(className, outToClient, "ERR_E341", "Either both username and password should be specified or none of them should be specified.", executor, cmonLog);
          usage("Either both username and password should be specified or none of them should be specified.");
          return false;
        }
      }
      // Truststore options follow the same pairing rule. The single | and & in the check below
      // give the same result as || and && on these booleans, only without short-circuiting.
      if (trustStoreSet || trustStorePwd || encryptTrustPwd) {
        if (trustStorePwd && encryptTrustPwd) {
          Utils.logErrorMsg(className, outToClient, "ERR_E342", "Both [-T/--truststorePwd] and [-e/--encryptTrustPwd] options cannot be used together, give either one of them.", executor, cmonLog);
          usage("Both [-T/--truststorePwd] and [-e/--encryptTrustPwd] options cannot be used together, give either one of them.");
          return false;
        }
        if (!trustStoreSet | (!trustStorePwd & !encryptTrustPwd)) {
          Utils.logErrorMsg(className, outToClient, "ERR_E121", "Either both trutstore and truststore password should be specified or none of them should be specified.", executor, cmonLog);
          usage("Either both trutstore and truststore password should be specified or none of them should be specified.");
          return false;
        }
      }
      // When the JMX password is encrypted and a truststore is given, its password must also come
      // through the encrypted -e option.
      if (isEncryptPwd && trustStoreSet && !encryptTrustPwd) {
        Utils.logErrorMsg(className, outToClient, "ERR_E344", "Encryption is enbaled, Provide encrypted trustStore password with option:  [-e/--encryptTrustPwd].", executor, cmonLog);
        usage("Encryption is enbaled, Provide encrypted trustStore password with option:  [-e/--encryptTrustPwd].");
        return false;
      }

      // The reverse rule: an encrypted truststore password together with a user name requires the
      // JMX password to be encrypted as well.
      if (encryptTrustPwd && user && !isEncryptPwd) {
        Utils.logErrorMsg(className, outToClient, "ERR_E343", "Encryption is enbaled, Provide encrypted password with option:  [-c/--isEncryptPwd].", executor, cmonLog);
        usage("Encryption is enbaled, Provide encrypted password with option:  [-c/--isEncryptPwd].");
        return false;
      }

      // This only logs a warning and does not check the key store password itself.
      if (this.isPasswordEncrypted) {
        if (cmonLog.debugLevel >= cmonLog.TRACE) {
          cmonLog.debugLog(className, "parseAllOptions", "", "", "Warning: Encryption is enabled. key store password should be encrypted.");
        }
      }
      // The final JMX checks receive false for the four flags that this syntax does not track,
      // along with the flags collected above.
      if (!validateJMXArguments(host, portSet, false, false, false, false, keyStoreSet, keyStorePwd, searchPattern, pid, pidFile)) {
        return false;
      }

    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog); // set error log
      cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Exception in parse Option = ", e);
      logEvent("Critical", "Error in Parsing arguments");
      closeMonitor();
      return false;
    }

    return true;
  }

  
  
  /**
   * Opens the MBean server connection. A failure closes the monitor during the first start, but
   * during a retry cycle it calls restartMonitor again, so every failed reconnect uses up another
   * retry.
   */
  public void initiateConnection() {
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "initiateConnection", "", "", "Method Started");
    }
    try {
      createMBeanServerConnection();

    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E301", e.getMessage(), executor, cmonLog); // set error log
      int errorAction = cmonLog.addUpdateErrorTime(e.getMessage());
      if (errorAction == cmonLog.PRINT_EXCEPTION) {
        cmonLog.stackTraceLog(className, "initiateConnection", "", "", "Caught exception in creating connection to java GC server - ", e);
      } else if (errorAction == cmonLog.PRINT_ERROR_MESSAGE) {
        cmonLog.errorLog(className, "initiateConnection", "", "Caught exception in creating connection to java GC server - ", e.getMessage());
      }
      if (!retryFlag) {
        closeConnection();
        closeMonitor();
      } else {
        restartMonitor();
      }
    }
  }

  /**
   * Picks the argument source from whichever owner is set and parses it; only the server path
   * assigns outToClient here. On a successful parse it connects and enters the sampling loop,
   * which does not return normally.
   */
  @Override
  public void startMonitor() {
    try {

      if (cmonLog.debugLevel >= cmonLog.INFO) {
        cmonLog.debugLog(className, "startMonitor", "", "", "method called");
      }
      String arg = null;

      if (server != null) {
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        arg = server.monParameters.cmdArgs;
      } else {
        if (cmonLog.debugLevel >= cmonLog.INFO) {
          cmonLog.debugLog(className, "startMonitor", "", "", "Method called from Monitor Executor, Args = " + executor.getMonParameters().cmdArgs);
        }
        arg = executor.getMonParameters().cmdArgs;
      }

      // The single argument string is split into an array before parsing, and a rejected parse
      // ends startMonitor without connecting.
      if (!parseOption(cmonUtils.convertStringTOStringArray(arg))) {
        return;
      }

      initiateConnection();

      runOnce();

    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E274", e.getMessage(), executor, cmonLog); // set error log
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      closeConnection();
      closeMonitor();
    }
  }

  /**
   * Standalone entry point. isFromMain only changes a log message in parseOption, and output goes
   * to System.out through the same sendData path as socket clients.
   */
  public static void main(String[] args) throws Exception {
    cm_java_gc_jmx obj = new cm_java_gc_jmx();
    obj.isFromMain = true;
    obj.outToClient = new DataOutputStream(System.out);
    if (obj.parseOption(args)) {
      obj.initiateConnection();
      obj.runOnce();
    }
  }

}
