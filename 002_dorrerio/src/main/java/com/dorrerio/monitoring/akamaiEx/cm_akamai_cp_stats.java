/*
 * Runs a monitor that repeatedly fetches CP code statistics through an AkamaiDataReader and writes
 * the resulting metric lines to the client stream. It is built in one of three ways: with no
 * arguments for the standalone main, with a Server, or with a MonitorExecutor. startMonitor takes
 * the command arguments from the Server if one is set, otherwise from the executor. parseOption
 * turns those arguments into a fresh AkamaiConfiguration, plus a GenericRestConfiguration that
 * holds the raw REST and proxy values. runOnce, entered only when parseOption returns true, then
 * polls once per interval until the run is interrupted, the test ends, sending fails or retries
 * run out.
 */
package com.dorrerio.monitoring.akamaiEx;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;

import monitor.common.CmonLog;

public class cm_akamai_cp_stats extends cm_http_monitor_ex implements Monitor {
  /**
   * Replaced by a new instance on every parseOption call and handed to the data reader in runOnce,
   * so parseOption must run first.
   */
  AkamaiConfiguration config = null;
  /**
   * Stays null in the no-argument constructor, where the runOnce loop relies on isFromMain
   * instead.
   */
  private MonParameters monParam = null;
  /**
   * Receives raw option values first; selected values are copied into config, some only after the
   * parsing loop ends.
   */
  private GenericRestConfiguration genericRestConfig = null;

  /**
   * Used by main; with no Server or executor, logging is set up from null parameters and monParam
   * remains null.
   */
  public cm_akamai_cp_stats() {
    className = "cm_akamai_cp_stats";
    debugLogfileName = "cm_akamai_cp_stats_debug";
    errorLogfileName = "cm_akamai_cp_stats_error";
    configureLogsAndParam(null);
  }

  /**
   * Keeps the Server so that startMonitor can take both the output stream and the command
   * arguments from it.
   */
  public cm_akamai_cp_stats(Server server) {
    className = "cm_akamai_cp_stats";
    debugLogfileName = "cm_akamai_cp_stats_debug";
    errorLogfileName = "cm_akamai_cp_stats_error";

    this.server = server;
    monParam = server.monParameters;

    configureLogsAndParam(server.monParameters);
  }

  /**
   * Takes parameters from the executor; startMonitor uses the executor path only when server is
   * null.
   */
  public cm_akamai_cp_stats(MonitorExecutor executor) {
    className = "cm_akamai_cp_stats";
    debugLogfileName = "cm_akamai_cp_stats_debug";
    errorLogfileName = "cm_akamai_cp_stats_error";
    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * Picks up the arguments for the current mode, parses them and, on success, blocks in runOnce
   * until the monitor stops.
   */
  public void startMonitor() {
    try {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
      }

      // Marks the run as not standalone, so the runOnce loop depends on monParam not being
      // interrupted.
      isFromMain = false;

      String cmdArgs = null;
      if (server != null) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        }
        // Only this path replaces outToClient; the executor path leaves whatever stream the
        // monitor already has.
        this.outToClient = server.outTOClient;
        cmdArgs = server.monParameters.cmdArgs;
      } else {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        }
        cmdArgs = executor.getMonParameters().cmdArgs;
     }

      // A false result from parseOption means parsing threw, so the monitor is closed without
      // collecting any data.
      if (parseOption(cmonUtils.convertStringTOStringArray(cmdArgs))) //Generate args array
        this.runOnce();
      else {
        closeMonitor((byte) 0);
        return;
      }

    } catch (Exception e) {
      // Exceptions are only logged here, not rethrown to the caller that started the monitor.
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  /**
   * Reads the options with Getopt, fills config and genericRestConfig, and then checks required
   * and conflicting options. It returns false only when an exception escapes, which makes the
   * caller skip runOnce.
   */
  public boolean parseOption(String[] args) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "parseOption", "", "", "method called.");
    }
    
    String host = null;
    String username = null;
    String password = null;

    config = new AkamaiConfiguration();
    // Obtained from the inherited getter; its password, proxy values and encryption flag are read
    // again after the loop.
    genericRestConfig = this.getGenericRestConfiguration();

    //Initialize with default configuration
    config.setVectorSeperator(strVectorSeparator);
    config.setVectorPrefix(vectorPrefix);
    // Defaults come from inherited fields before any option is read; -i and -r later update only
    // those fields, which runOnce reads directly.
    config.setInterval(interval);
    config.setMaxRetryConn(maxRetryConnection);

    try {
      // Each flag records that its option has been seen and is passed to getAndCheckOptArg
      // together with the option.
      boolean tableNameSet = false, dbNameSet = false;
      boolean userNameSet = false;
      boolean passwordSet = false;
      boolean hostSet = false;
      boolean intervalSet = false;
      boolean vectorPrefixSet = false;
      boolean printLevelSet = false;
      boolean proxyUrlSet = false;
      boolean proxyUserSet = false;
      boolean proxyPasswordSet = false;
      boolean maxRetryConnSet = false;
      boolean vecReplaceSet = false;
      boolean portSet = false;
      boolean maxVecPersistCountSet = false;

      boolean cpCodeSet = false;
      String cpCodeStr;
      // Counts -a occurrences so that combining -a with -b can be rejected after the loop.
      int cpCodeCount = 0;
      boolean cpCodePatternSet = false;

      // Each long name maps to the same character as its short form, so the switch handles both
      // spellings; 'e' has only a short form.
      LongOpt[] longopts = new LongOpt[19];
      longopts[0] = new LongOpt("proxyURL", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[1] = new LongOpt("proxyUserName", LongOpt.REQUIRED_ARGUMENT, null, 'w');
      longopts[2] = new LongOpt("proxyPassword", LongOpt.REQUIRED_ARGUMENT, null, 'x');
      longopts[3] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[4] = new LongOpt("debugOn", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[5] = new LongOpt("vectorPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[6] = new LongOpt("printLevel", LongOpt.REQUIRED_ARGUMENT, null, 'L');
      longopts[7] = new LongOpt("maxRetryConnection", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[8] = new LongOpt("vecReplace", LongOpt.REQUIRED_ARGUMENT, null, 'v');
      longopts[9] = new LongOpt("maxVecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[10] = new LongOpt("dbName", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longopts[11] = new LongOpt("tableName", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[12] = new LongOpt("hostname", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[13] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[14] = new LongOpt("username", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[15] = new LongOpt("password", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[16] = new LongOpt("isSSL", LongOpt.NO_ARGUMENT, null, 's');

      longopts[17] = new LongOpt("cpCode", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longopts[18] = new LongOpt("cpCodePattern", LongOpt.REQUIRED_ARGUMENT, null, 'b');

      // A letter followed by a colon takes an argument, while s, D and e take none; for example
      // "-h host -d db -t tbl" sets three values.
      Getopt g = new Getopt(className, args, "u:w:x:i:X:L:r:v:c:d:t:h:p:U:P:a:b:sDe", longopts);
      // Turns off Getopt's own error printing; unknown options still come back as '?' and are
      // handled below.
      g.setOpterr(false);

      int option;
      while ((option = g.getopt()) != -1) {
        switch (option) {
          case 'U':// UserName
            username = getAndCheckOptArg(userNameSet, option, g);
            // The value passes through genericRestConfig and is copied into config from its
            // getter.
            genericRestConfig.setUserName(username);
            config.setUserName(genericRestConfig.getUserName());
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting DB Username = " + genericRestConfig.getUserName());
            }
            userNameSet = true;
            break;

          case 'P':// Password
            // Stored as given; if -e is present it is decrypted only after the loop, so the order
            // of -P and -e does not matter.
            password = getAndCheckOptArg(passwordSet, option, g);
            genericRestConfig.setPassword(password);
            config.setPassword(genericRestConfig.getPassword());
            passwordSet = true;
            break;

          case 'h':// Host Name                  
            host = getAndCheckOptArg(hostSet, option, g);
            genericRestConfig.setHost(host);
            config.setHostName(genericRestConfig.getHost());
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting DB hostname = " + genericRestConfig.getHost());
            }
            hostSet = true;
            break;

          case 'p':// Port
          {
            try{
              // A non-numeric port is logged and the previous port is kept, yet portSet still
              // becomes true.
              genericRestConfig.setPort(Integer.parseInt(getAndCheckOptArg(portSet, option, g)));
              config.setPort(genericRestConfig.getPort());
              if (cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className, "parseOption", "", "", "Setting DB port = " + genericRestConfig.getPort());
              }
            } catch(NumberFormatException ee){
              cmonLog.errorLog(className, "parseOption", "", "", "Invalid port passed = " + genericRestConfig.getPort());
            }
            portSet = true;
          }
          break;

          case 'd':// Database Name
            String dbName = getAndCheckOptArg(dbNameSet, option, g);
            config.setDbName(dbName);
            dbNameSet = true;
            if(cmonLog.debugLevel >= CmonLog.INFO){
              cmonLog.debugLog(className, "parseOption", "", "", "Setting Database name = " + dbName );
            }
            break;

          // Applies to both the password and the proxy password, and takes effect only in the
          // checks after the loop.
          case 'e':// password is encrypted or not
            genericRestConfig.setEncryptedPassword(true);
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting Encrypted password.");
            }
            break;

          case 't':// tableName
            String tableName = getAndCheckOptArg(tableNameSet, option, g);
            config.setTableName(tableName);
            tableNameSet = true;
            if(cmonLog.debugLevel >= CmonLog.INFO){
             cmonLog.debugLog(className, "parseOption", "", "", "Setting DB Table name = " + tableName);
            }
            break;

          case 'i':// Interval                   
            // The validated value is stored in the inherited interval field, which runOnce passes
            // straight to Thread.sleep as milliseconds.
            interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalSet, option, g));
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting Interval = " + interval);
            }
            intervalSet = true;
            break;

          case 'X':// Vector Prefix
            vectorPrefix = getAndCheckOptArg(vectorPrefixSet, option, g);
            // NOPREFIX in any letter case means the metric names get no prefix at all.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
              vectorPrefix = "";
            }
            config.setVectorPrefix(vectorPrefix);
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting Vector Prefix = " + vectorPrefix);
            }
            vectorPrefixSet = true;
            break;

          case 'D':// DEBUG
            // Stored in the shared configuration, not in config.
            cmonConfig.addConfigParam("debugFlag", "on");
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the debug on.");
            }
            break;

          case 'L':// Print level
            printLevel = getAndCheckOptArg(printLevelSet, option, g);
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "printLevel = " + printLevel);
            }
            printLevelSet = true;
            break;

          case 'u':// Proxy URL
          {
            String proxyUrl = getAndCheckOptArg(proxyUrlSet, option, g);
            // "proxyhost:8080" gives the host "proxyhost" and the port 8080; any parts after the
            // second are ignored.
            String[] fields = proxyUrl.split(":");
            // A value without a colon is reported through usage.
            if (fields.length < 2) {
              usage("Invalid Proxy URL: " + proxyUrl + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
            }

            // Kept only in genericRestConfig; the proxy values reach config only if the user and
            // password options are also given.
            genericRestConfig.setProxyHost(fields[0]);

            try {
              genericRestConfig.setProxyPort(Integer.parseInt(fields[1]));
            } catch (NumberFormatException ee) {
              usage("Invalid Poxy Port: " + fields[1] + "\r\nPort should be numeric and value should be less then 65535.");
            }

            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting Proxy URL = " + proxyUrl);
            }
            proxyUrlSet = true;
            break;
          }

          case 'w':// Proxy User
            genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUserSet, option, g));
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting Proxy User = " + genericRestConfig.getProxyUser());
            }
            proxyUserSet = true;
            break;

          case 'x':// Proxy Password
            genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPasswordSet, option, g));
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting Proxy Password = ********");
            }
            proxyPasswordSet = true;
            break;

          case 'r':// max retry connection
          {
            try {
              // Sets the inherited limit that runOnce compares with consecutive failed fetches.
              maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetryConnSet, option, g));
              if (cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className, "parseOption", "", "", "Setting Max Retry Connection = " + maxRetryConnection);
              }
            } catch (NumberFormatException ne) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Max Retry Connection passed.", ne);
            }
            maxRetryConnSet = true;
            break;
          }

          case 'c': // max vector persist count
          {
            try {
              // If the value is not numeric, config keeps its existing count, and the log reports
              // that count.
              maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(maxVecPersistCountSet, option, g));
              config.setMaxVectorPersistCount(maxVecPersistCount);
              if (cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className, "parseOption", "", "", "Setting the Max Vector Persist Count = " + config.getMaxVectorPersistCount());
              }
            } catch (NumberFormatException ne) {
              cmonLog.stackTraceLog(className, "parseOption", "", "",
                                    "User configured invalid Max Vector Persist Count. So setting default Max Vector Persist Count = " + config.getMaxVectorPersistCount(), ne);
            }
            maxVecPersistCountSet = true;
            break;
          }
          case 'v':// Vector replacement symbols 
          {
            try {
              String replaceString = getAndCheckOptArg(vecReplaceSet, option, g);
              config.setVectorReplaceSymbols(replaceString);
              if (cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className, "parseOption", "", "", "Setting Vector replacement symbols = " + replaceString);
              }
            } catch (NumberFormatException ne) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid vetcor replacement symbols configured.", ne);
            }
            vecReplaceSet = true;
            break;
          }
          case 'a': {
            // A later -a replaces the stored value, while cpCodeCount still counts every
            // occurrence.
            cpCodeStr = getAndCheckOptArg(cpCodeSet, option, g);
            config.setCpCode(cpCodeStr);
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting CP Code(s) = " + cpCodeStr);
            }
            cpCodeCount++;
            cpCodeSet = true;
            break;
          }
          case 'b': {
            String cpPattern = getAndCheckOptArg(cpCodePatternSet, option, g);
            config.setCpCodePattern(cpPattern);
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting CP Code pattern = " + cpPattern);
            }
            cpCodePatternSet = true;            
            break;
          }        
          case 's':
          {
            // Only config learns about SSL; genericRestConfig is not changed.
            config.setEnableSSL(true);
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting Enable SSL true.");
            }
            break;
          }   

          // Unknown options are logged and skipped, so they do not stop parsing.
          case '?':
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Ignore invalid option = " + (char) g.getOptopt());
            }
            break;

          default:
            break;
        }
      }

      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "parseOption", "", "", "Given monitor parameters are as = " + config.toString());
      }
      
      // Database and table names are required; a missing one is reported through usage, which
      // closes the monitor.
      if(!dbNameSet){
        usage("-d/--dbName is mandatory.");
      }
      
      if(!tableNameSet){
        Utils.logErrorMsg(className, outToClient, "ERR_E198", "-t/--tableName is mandatory.", executor, cmonLog);
        usage("-t/--tableName is mandatory.");
      }
      
      // Decryption happens after the loop, so -e can appear anywhere on the command line.
      if(passwordSet && genericRestConfig.isEncryptedPassword()){
        config.setPassword(cmonUtils.decryptText(genericRestConfig.getPassword()));
      }
      
      // A single -a and a -b are enough to trigger this rejection.
      if (cpCodeCount != 0 && cpCodePatternSet) {
        Utils.logErrorMsg(className, outToClient, "ERR_E215", "Only one argument (-a/--cpCode OR -b/--cpCodePattern) is allowed.", executor, cmonLog);
        usage("Only one argument (-a/--cpCode OR -b/--cpCodePattern) is allowed.");
      }

      // Proxy settings are copied only when the URL, user and password are all present; a URL
      // without both of the others is reported as an error.
      if (proxyUrlSet) {
        if (proxyUserSet && proxyPasswordSet) {
          config.setProxyhost(genericRestConfig.getProxyHost());
          config.setProxyPort(genericRestConfig.getProxyPort());
          config.setProxyUserName(genericRestConfig.getProxyUser());
          if (genericRestConfig.isEncryptedPassword()) {
            config.setProxyPassword(cmonUtils.decryptText(genericRestConfig.getProxyPassword()));
          } else {
            config.setProxyPassword(genericRestConfig.getProxyPassword());
          }
        } else {
          String errMessage = "Monitor parameter proxy url -u <proxyUrl> should required -w <proxyUserName> and -x <proxyPassword>.";
          Utils.logErrorMsg(className, outToClient, "ERR_E123", errMessage, executor, cmonLog);
          usage(errMessage);
        }
      }
    } catch (Exception e) {
      // Sending to NDE
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parseOption", e);
      // The exception's message is sent to the client before this return.
      return false; //To avoid run once in case of exception
    }
    return true;
  }

  /**
   * Logs a Critical event carrying the message, then closes the monitor with status 0.
   */
  public void usage(String message) {
    logEvent("Critical", "Error Usage : " + message);
    closeMonitor((byte) 0);
  }

  /**
   * Initializes the data reader and then loops: fetch and parse, build metric lines, send them,
   * and sleep for whatever is left of the interval. Consecutive fetch failures are counted, and
   * the connection and monitor are closed once the retry limit is reached.
   */
  public void runOnce() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "runOnce", "", "", "method called");
    }
    
    ArrayList<String> data = null;
    // The reader comes from the factory; its setup and all of its I/O happen through the calls
    // below.
    AkamaiDataReaderFactory akamaiDataReaderFactory = AkamaiDataReaderFactory.getDataReaderFactory();
    AkamaiDataReader akamaiDataReader = akamaiDataReaderFactory.getDataReader();
    int numOfRetries = 0; // consecutive failed attempts to fetch data
    
    try {
      // Must run before the loop, since the reader needs config, which only parseOption fills.
      akamaiDataReader.initialize(cmonLog, config, this, cmonUtils);
      
      // Because && binds tighter than ||, the loop runs while monParam exists and is not
      // interrupted, or at any time in standalone mode.
      while (monParam != null && !monParam.isInterrupted() || isFromMain) {
        // When the test is over, the connection and the monitor are closed, and the loop condition
        // is then checked again.
        if (isTestOver()) {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          }
          akamaiDataReader.closeConnection();
          closeMonitor((byte) 0);
        }

        long startTime = System.currentTimeMillis();
        // A success resets the failure count, so only consecutive failures move toward the limit.
        if (akamaiDataReader.parseAndSetData()) {
          numOfRetries = 0;

          data = akamaiDataReader.generateMetricData();
          // Data is wrapped in SAMPLE_BEGIN and SAMPLE_END only when more than one sample is
          // configured; the end marker is also sent after a failed fetch.
          if (monParam != null && monParam.getNumSamples() > 1) {
            sendData("SAMPLE_BEGIN\n");
          }
         
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Successfully capture data is = " + data);
          
          // If the batch cannot be written, the connection and the monitor are closed.
          if(!sendData(data)){
            cmonLog.errorLog(className, "runOnce", "", "", "Unable to send data to NS/NDE. So closing monitor...");
            akamaiDataReader.closeConnection();
            closeMonitor((byte) 0);
          }
        } else {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for setting data", executor, cmonLog);
          numOfRetries++;
          cmonLog.errorLog(className, "runOnce", "", "", "Error in getting response, Hence monitor is retrying to capture data with Retry count- " + numOfRetries);
          // With maxRetryConnection set to 3, the third consecutive failure closes the connection
          // and the monitor; with 0 or less, the first failure does.
          if (numOfRetries >= maxRetryConnection) {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
            cmonLog.errorLog(className, "runOnce", "", "", "No data found and retry count has been exhausted So going to close monitor.");
            akamaiDataReader.closeConnection();
            closeMonitor((byte) 0);
          }
        }

        if (monParam != null && monParam.getNumSamples() > 1) {
          sendData("SAMPLE_END\n");
        }

        // For example, an interval of 60000 and 1500 ms of work give a sleep of 58500; if the work
        // takes 60000 ms or more, the next sample starts at once.
        long timeTaken = System.currentTimeMillis() - startTime;
        long sleepInterval = interval;

        // A time of 0 ms leaves the full interval as the sleep.
        if (timeTaken > 0) {
          sleepInterval = interval - timeTaken;
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + "ms, sleep interval = " + sleepInterval);
          }
          if (sleepInterval < 1) {
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + "ms is more then or equal inteval, so monitor continue to next sample.");
            }
            continue;
          }
        }

        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + sleepInterval);
        }
        Thread.sleep(sleepInterval);
      }
      // Reached only when the loop condition turns false, such as after an interruption.
      akamaiDataReader.closeConnection();
    } catch (Exception e) {
      // Any exception, including one raised during sleep, is reported to the client before the
      // connection and monitor are closed.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce = ", e);
      akamaiDataReader.closeConnection();
      closeMonitor();
    }
  }

  // USED IF THIS RUNS AS A SEPARATE PROCESS
  public static void main(String[] args) {

    // Standalone mode: constructed without a Server or executor, so output is set up here instead.
    cm_akamai_cp_stats cmonAkamai = new cm_akamai_cp_stats();
    // Metric lines and markers go to standard output.
    cmonAkamai.outToClient = new DataOutputStream(System.out);

    // Without monParam, this flag is what keeps the runOnce loop running.
    cmonAkamai.isFromMain = true;
    // Collection starts only if parsing did not throw.
    if (cmonAkamai.parseOption(args)) 
      cmonAkamai.runOnce();

  }
}
