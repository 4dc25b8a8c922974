/*
 * Collects MongoDB statistics at a fixed interval and writes them as vector lines to an output
 * stream. The constructor sets up logging and a MongoDBConfiguration. startMonitor, or main,
 * passes command-line style arguments to parseOption, which fills that configuration; only when
 * parsing succeeds does runOnce build the client, fetch metrics for each configured database
 * through a reader made by a factory, and send them through printData. A vector name gets a
 * sequence number in seqnVectorMap the first time it appears, and later samples refer to it by
 * that number. A vector that stops reporting gets NaN lines until its miss count passes the
 * persist limit, and is then named in a DELETE_VECTOR message. Connection failures are retried up
 * to maxRetryConnection, and closeMonitor ends either the hosting thread or the process.
 */
package com.dorrerio.monitoring.mongodb;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The monitor runs under a Server thread, under a MonitorExecutor, or on its own from main. Which
 * of server, executor and isFromMain is set decides where startMonitor reads its arguments and how
 * closeMonitor stops the run.
 */
public class cm_mongo_db_monitor_stats extends cm_http_monitor_ex implements Monitor {

  /**
   * Holds every parsed option and the live MongoDB client, and is shared by parseOption, runOnce
   * and closeMonitor.
   */
  MongoDBConfiguration mongoDBConfiguration;
  /**
   * Maps each vector name to the number taken from vectorCount when the name is first seen. A
   * vector's first line carries "seq:name|", later lines only "seq|". An entry is removed when its
   * vector is deleted, and the whole map is cleared once retries run out.
   */
  private ConcurrentHashMap<String, Integer> seqnVectorMap = new ConcurrentHashMap<String, Integer>();

  /**
   * Counts consecutive failed connection attempts; it is set back to 0 whenever a client is built.
   */
  private int retryCount = 0;
  /**
   * Set by -e; it makes parseOption pass the -P value through decryptText before storing it.
   */
  private boolean isPasswordEncrypted = false;

  private Server server = null;
  /**
   * Previous server-stats model, handed to MongoDBServerModel.printResult with the next sample; it
   * is null on the first sample.
   */
  private MongoDBServerModel prevServerModel = null;
  /**
   * Next sequence number to hand out. It is reset to 0 together with clearing seqnVectorMap, so
   * numbering starts again from 0 after retries run out.
   */
  private int vectorCount;
  /**
   * currTime and prevTime are updated after each sleep in the sampling loop and are only written
   * to the log.
   */
  private long currTime = 0;
  private long prevTime = 0;
  private MonParameters monParam = null;
  /**
   * Counts, per vector name, the consecutive samples a known vector has been missing beyond the
   * first miss. A key goes back to 0 when its vector reports again or is deleted.
   */
  private HashMap<String, Long> occuranceCountVecMap = new HashMap<String, Long>();

  /**
   * Constructor used under a Server: takes the parameters from the server. The log names and class
   * name are assigned before configureLogsAndParam runs, and MongoDBConfiguration is built only
   * after that call, with cmonLog.
   */
  public cm_mongo_db_monitor_stats(Server server) {

    this.server = server;
    this.monParam = server.monParameters;

    debugLogfileName = "cm_mongo_db_monitor_stats_debug";
    errorLogfileName = "cm_mongo_db_monitor_stats_error";
    className = "cm_mongo_db_monitor_stats";
    printLevel = "data";
    configureLogsAndParam(server.monParameters);

    mongoDBConfiguration = new MongoDBConfiguration(cmonLog);
    setLogger(cmonLog);
  }

  /**
   * Constructor used under a MonitorExecutor: server stays null. That makes startMonitor read its
   * arguments from the executor, and closeMonitor end the executor's thread.
   */
  public cm_mongo_db_monitor_stats(MonitorExecutor mrtgExecutor) {
    this.executor = mrtgExecutor;
    this.monParam = mrtgExecutor.getMonParameters();

    debugLogfileName = "cm_mongo_db_monitor_stats_debug";
    errorLogfileName = "cm_mongo_db_monitor_stats_error";
    className = "cm_mongo_db_monitor_stats";
    printLevel = "data";
    configureLogsAndParam(mrtgExecutor.getMonParameters());

    mongoDBConfiguration = new MongoDBConfiguration(cmonLog);
    setLogger(cmonLog);
  }

  /**
   * Constructor used by main: configureLogsAndParam gets null, and server, executor and monParam
   * all stay unset, so the loops in runOnce keep going only through isFromMain.
   */
  public cm_mongo_db_monitor_stats() {

    debugLogfileName = "cm_mongo_db_monitor_stats_debug";
    errorLogfileName = "cm_mongo_db_monitor_stats_error";
    className = "cm_mongo_db_monitor_stats";
    printLevel = "data";
    configureLogsAndParam(null);

    mongoDBConfiguration = new MongoDBConfiguration(cmonLog);
    setLogger(cmonLog);
  }

  /**
   * Entry point for threaded runs. It clears isFromMain, takes the argument string from the server
   * (adopting the server's output stream as well), or else from the executor, then splits the
   * string into an array and parses it. An exception here is only logged, so the method returns
   * without closing the monitor.
   */
  @Override
  public void startMonitor() {
    try {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      isFromMain = false;
      String args = null;

      // When server is null, executor is dereferenced directly.
      if (server != null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        args = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        args = executor.getMonParameters().cmdArgs;
      }

      // runOnce is called only when parseOption succeeds.
      if (parseOption(cmonUtils.convertStringTOStringArray(args))) {
        runOnce();
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  /**
   * Reads the options with GNU Getopt, checks how they combine, and copies the results into
   * mongoDBConfiguration. It returns false only when an exception is thrown, after closeMonitor
   * has run. Failed checks go through usage, which closes the monitor. From main that exits the
   * process; otherwise parsing carries on after usage returns.
   */
  @Override
  public boolean parseOption(String args[]) {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "method callled.");

    try {

      // Each flag is passed to getAndCheckOptArg before it is set to true, so the call can see
      // whether the same option appeared earlier.
      boolean isHostSet = false;
      boolean isPortSet = false;
      boolean isUserSet = false;
      boolean isPwsSet = false;
      boolean isStatsSet = false;
      boolean isVecPrefixSet = false;
      boolean isIntervalSet = false;
      boolean isRetrySet = false;
      boolean isPemFile = false;
      boolean isDBSet = false;
      boolean connMode = false;
      boolean isAuthDB = false;
      boolean isvecPersistCount = false;
      int count = 0, singleNodeH = 0;
      // Defaults that apply when -h or -p is absent: the local loopback address and port 27017.
      String mongodbHost = "127.0.0.1";
      String mongodbPort = "27017";
      String mongodbUser = "";
      String upassword = "";
      String statsType = "";
      String pemFilePath = "";
      String authenticationDatabase = "";
      // Default of 5, used when -v is absent or not an integer.
      int maxVectorPersistCount = 5;
      boolean isSingleNode = false;

      // Filled from -d; when -d is not given it holds only "admin".
      ArrayList databaseList = new ArrayList<>();
      String dbList[] =  null;
      // Per the usage text, 0 connects to all databases and 1 to specific ones; 0 is the default
      // when -M is absent.
      int dbConnectionMode = 0;

      // Each LongOpt's last argument is the short letter that getopt returns, so the long and
      // short forms of an option reach the same case.
      final LongOpt[] CMON_LONG_OPTS = new LongOpt[16];
      CMON_LONG_OPTS[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      CMON_LONG_OPTS[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      CMON_LONG_OPTS[2] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      CMON_LONG_OPTS[3] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      CMON_LONG_OPTS[4] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      CMON_LONG_OPTS[5] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      CMON_LONG_OPTS[6] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      CMON_LONG_OPTS[7] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      CMON_LONG_OPTS[8] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      CMON_LONG_OPTS[9] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      CMON_LONG_OPTS[10] = new LongOpt("connMode", LongOpt.REQUIRED_ARGUMENT, null, 'M');
      CMON_LONG_OPTS[11] = new LongOpt("keystoreFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      CMON_LONG_OPTS[12] = new LongOpt("isSingleNode", LongOpt.NO_ARGUMENT, null, 'n');
      CMON_LONG_OPTS[13] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'v');
      CMON_LONG_OPTS[14] = new LongOpt("dbName", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      CMON_LONG_OPTS[15] = new LongOpt("dbsName", LongOpt.REQUIRED_ARGUMENT, null, 'd');

      // In the option string a letter followed by ':' takes an argument, while D, e and n are
      // plain flags. setOpterr(false) stops Getopt from printing its own errors, and an unknown
      // option comes back as '?'.
      Getopt monitorOptions = new Getopt(className, args, "h:p:U:P:s:X:i:r:f:d:M:A:v:Den", CMON_LONG_OPTS);
      monitorOptions.setOpterr(false);

      int choice;

      // Example: "-s database -M 1 -d db1,db2" leaves statsType "database", dbConnectionMode 1 and
      // dbList [db1, db2].
      while ((choice = monitorOptions.getopt()) != -1) {
        switch (choice) {
          case 'h':
            mongodbHost = getAndCheckOptArg(isHostSet, choice, monitorOptions);
            isHostSet = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Settinh mongodb host name = " + mongodbHost);
            break;

          case 'p':
            mongodbPort = getAndCheckOptArg(isPortSet, choice, monitorOptions);
            isPortSet = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting mongodb port number = " + mongodbPort);
            break;

          case 'i':
            String tmpInput = getAndCheckOptArg(isIntervalSet, choice, monitorOptions);
            // The inherited interval is set from ValidateInterval's result. runOnce uses it as the
            // sleep length in milliseconds.
            interval = cmonUtils.ValidateInterval(tmpInput);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = " + interval);
            isIntervalSet = true;
            break;

          case 'D':
            // Debug output is switched on through the shared config rather than through a local
            // flag.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting debug on.");
            break;

          case 'U':
            mongodbUser = getAndCheckOptArg(isUserSet, choice, monitorOptions);
            isUserSet = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting mongodb user name = " + mongodbUser);
            break;

          case 'P':
            upassword = getAndCheckOptArg(isPwsSet, choice, monitorOptions);
            isPwsSet = true;
            cmonLog.debugLog(className, "parseOption", "", "", "Setting mongodb password = ******");
            break;

          case 'M':
            // Integer.parseInt throws on a non-numeric value. The outer catch takes that
            // exception, so parseOption closes the monitor and returns false.
            dbConnectionMode = Integer.parseInt(getAndCheckOptArg(connMode, choice, monitorOptions));
            connMode = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting mongodb database connection mode = " + dbConnectionMode);
            break;

          case 's':
            statsType = getAndCheckOptArg(isStatsSet, choice, monitorOptions);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the mogodb stats type = " + statsType);
            isStatsSet = true;
            break;

          case 'X':
            vectorPrefix = getAndCheckOptArg(isVecPrefixSet, choice, monitorOptions);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + vectorPrefix);
            // "NOPREFIX", compared without regard to case, stands for an empty prefix.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
              vectorPrefix = "";
            }
            isVecPrefixSet = true;
            break;

          case 'r':
            String tmpRetry = getAndCheckOptArg(isRetrySet, choice, monitorOptions);
            isRetrySet = true;
            try {
              // A non-numeric -r value leaves maxRetryConnection as it was; the error is only
              // logged.
              maxRetryConnection = Integer.parseInt(tmpRetry);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Retry = " + tmpRetry);

            } catch (Exception e) {
              cmonLog.errorLog(className, "parseOption", "", "", "Incorrect Argument Retry = " + tmpRetry + ", Setting default value 60");
            }

            break;

          case 'e':
            isPasswordEncrypted = true;
            boolean isEncrypted = true;
            break;

            case 'n':
            // count records whether -n was already seen. A repeated -n is logged as an error but
            // still accepted.
            if (count != 0) {
              cmonLog.errorLog(className, "parseOption", "", "", "Duplicate " + (char) choice + " option.");
            }
            count = 1;
            isSingleNode = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the mongo db replica singleNode = " + isSingleNode);
            break;

          case 'v':
            try {
              // A bad -v value falls back to 5 instead of ending the parse.
              maxVectorPersistCount = Integer.parseInt(getAndCheckOptArg(isvecPersistCount, choice, monitorOptions));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Vector persist count = " + maxVectorPersistCount);
            }
            catch (Exception e) {
              maxVectorPersistCount = 5;
              cmonLog.errorLog(className, "parseOption", "", "", "Exception in setting vector persist count so setting" + "default value = " + maxVectorPersistCount + ", Exception = " + e);
            }
            isvecPersistCount = true;
            break;

          case 'A':
            authenticationDatabase = getAndCheckOptArg(isAuthDB, choice, monitorOptions);
            isAuthDB = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the mongo db authenticationDatabase = " + authenticationDatabase);
            break;

          case 'f':
            pemFilePath = getAndCheckOptArg(isPemFile, choice, monitorOptions);
            isPemFile = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the mongo db pem file path = " + pemFilePath);
            break;

          case 'd':
            // String.split does not trim, so "a, b" gives the names "a" and " b".
            dbList = getAndCheckOptArg(isDBSet, choice, monitorOptions).split(",");
            isDBSet = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting mongodb database name array = " + Arrays.toString(dbList));
            break;

          // An unknown option is logged and skipped, and does not stop parsing.
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) monitorOptions.getOptopt());
            break;
        }
      }

      // -s is the only option that must be given.
      if (!isStatsSet) {
        usage("Options [-s/--statsName <mongodb stats type>] is mandatory monitor parameter.");
      }

      // The check ignores case, but statsType is stored exactly as typed.
      if (!statsType.equalsIgnoreCase("server") && !statsType.equalsIgnoreCase("collection") && !statsType.equalsIgnoreCase("database") && !statsType.equalsIgnoreCase("replica"))
        usage("stats type -s/--statsName [server, collection, database, replica] should be one of them.");

      // -f turns SSL on. The path is stored only when validateConfigFilename returns a non-null,
      // non-empty value; otherwise the monitor is closed.
      if (isPemFile) {
        cmonLog.debugLogAlways(className, "parseOption", "", "", "mongodb monitor is using ssl connection.");
        mongoDBConfiguration.setSSLEnabled(true);
        String fileLoc = mongoDBConfiguration.validateConfigFilename(pemFilePath);
        if (fileLoc != null && !fileLoc.equals("")) {
          mongoDBConfiguration.setPemFilePath(fileLoc);
        } else {
          Utils.logErrorMsg(className, outToClient, "ERR_E178", "Mandatory Option [--filePath <Log file Path>] is missing", executor, cmonLog);
          cmonLog.errorLog(className, "parseOption", "", "", "file path = " + fileLoc + " not exsist hence closing monitor.");
          logEvent("Critical", "file path = " + fileLoc + " not exsist hence closing monitor.");
          closeMonitor();
        }
      }

      // The allowed values are checked only when -M was given.
      if (connMode) {
        if((dbConnectionMode != 0 && dbConnectionMode != 1)) {
          Utils.logErrorMsg(className, outToClient, "ERR_E321", "DB connection mode may have -M/--connMode <0 = connect to all db> or <1= connect to specific db> only possible values", executor, cmonLog);
          usage("dbconnection mode may have -M/--connMode <0 = connect to all db> or <1= connect to specific db> only possible values.");
        }
      }

      // Because the mode defaults to 0, -d needs -M 1 beside it. For example, "-d db1" alone is
      // rejected.
      if(dbConnectionMode == 0 && isDBSet){
       Utils.logErrorMsg(className, outToClient, "ERR_E321", "While connection mode = 0 , then no need to specify database instances with <-d/--dbsName> flag", executor, cmonLog);
        usage("while connection mode = 0 , then no need to specify database instances with <-d/--dbsName> flag");
      }

      // dbList stays null when -d was not given.
      if(dbList != null && dbList.length> 0){
        for(String str : dbList)
          databaseList.add(str);
      }

      // With no -d list, the single entry "admin" makes runOnce fetch once per sample, against
      // that database.
      if(databaseList.size() == 0){
        databaseList.add("admin");
      }

      // Server and replica stats reject both -d and -M.
      if(statsType.equalsIgnoreCase("server") && (isDBSet || connMode)){
        usage("-d/--dbsName <database name list> OR -M/--connMode <connection mode> can not used while stats type ="+statsType);
      }

      if(statsType.equalsIgnoreCase("replica") && (isDBSet || connMode)){
        usage("-d/--dbsName <database name list> OR -M/--connMode <connection mode> can not used while stats type ="+statsType);
      }

      // This only logs; authenticationDatabase stays empty and is stored that way below.
      if (isAuthDB && authenticationDatabase.isEmpty()) {
        cmonLog.debugLog(className, "parseOption", "", "", "authenticationDatabase is empty. Hence asigning admin as authentocationDatabase.");
      }

      mongoDBConfiguration.setMongoDBHost(mongodbHost);
      mongoDBConfiguration.setMongoDBPort(mongodbPort);
      mongoDBConfiguration.setMongoDBUserName(mongodbUser);
      mongoDBConfiguration.setDatabaseList(databaseList);
      mongoDBConfiguration.setConnectionMode(dbConnectionMode);

      // With -e, the -P value is decrypted before it is stored, and the clear text is what the
      // configuration holds.
      if (isPasswordEncrypted) {
        mongoDBConfiguration.setMongoDBPassword(cmonUtils.decryptText(upassword));
      } else {
        mongoDBConfiguration.setMongoDBPassword(upassword);
      }

      // vectorPrefix and strVectorSeparator are inherited fields, so they are copied even when -X
      // was not given.
      mongoDBConfiguration.setVectorPrefix(vectorPrefix);
      mongoDBConfiguration.setStatsType(statsType);
      mongoDBConfiguration.setStrVectorSeparator(strVectorSeparator);
      mongoDBConfiguration.setAuthenticationDatabase(authenticationDatabase);
      mongoDBConfiguration.setSingleNode(isSingleNode);
      mongoDBConfiguration.setMaxVectorPersistCount(maxVectorPersistCount);
    }

    catch (Exception e) {
      // Any exception thrown while parsing, including a bad -M number, ends up here. The monitor
      // is closed and false is returned, so callers skip runOnce.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing option = ", e);
      closeMonitor();

      return false;
    }
    return true;
  }

  @Override
  public void runOnce() {

    cmonLog.debugLog(className, "runOnce", "", "", "method called.");

    try {
      MongoDBFactory mongoDBFactory = new MongoDBFactory(cmonLog, cmonUtils);
      // The reader is obtained once and reused for every sample and for NaN output.
      MongoDBDataReader metricFetchHandler = mongoDBFactory.getMetricManagerFactory(mongoDBConfiguration);

      if (!mongoDBConfiguration.buildMongoDBClient()) {
        while ((monParam != null && !monParam.isInterrupted()) || isFromMain) {

          // The test-end check returning 1 closes the monitor.
          if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
            Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
            cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
            closeMonitor();
          }

          // Once the limit is reached, the critical event is logged only when the count equals the
          // limit exactly. Under an executor the loop keeps retrying without closing; otherwise
          // the monitor is closed.
          if (retryCount >= maxRetryConnection) {
            if (retryCount == maxRetryConnection) {
              logEvent("Critical", "Current retry (" + retryCount + ") exceed maximum retry limit = " + maxRetryConnection + ". So closing monitor.");
            }

            if (executor == null) {
              Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
              closeMonitor();
            }
          } else {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for making connection", executor, cmonLog);
            logEvent("Critical", "Connection is not made with mongo db server, " + mongoDBConfiguration.getMongoDBHost() + ":" + mongoDBConfiguration.getMongoDBPort() + " so monitor going to retry. Current Retry Count = " + retryCount + ", Max retry = " + maxRetryConnection);
            cmonLog.debugLog(className, "runOnce", "", "", "Connection is not made with mongo db server, " + mongoDBConfiguration.getMongoDBHost() + ":" + mongoDBConfiguration.getMongoDBPort() + " so monitor going to retry. Current Retry Count = " + retryCount + ", Max retry = " + maxRetryConnection);
          }

          // Success leaves the loop. A failure adds one to retryCount and sleeps for interval
          // milliseconds before the next try.
          if (mongoDBConfiguration.buildMongoDBClient()) {
            break;
          }
          else {
            retryCount++;
            Thread.sleep(interval);
          }
        }
      }

      // Reset so the sampling loop starts with a full retry budget.
      retryCount = 0;

      while ((monParam != null && !monParam.isInterrupted()) || isFromMain) {
        long processingTime = 0;
        // Processing time is measured from here, so it covers both the fetches and the sending of
        // data.
        long processingTimeMark = System.currentTimeMillis();

        if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor();
        }

        // When no client is held, retries work as in the first phase. The first time the limit is
        // hit, printNanData(false) sends DELETE_VECTOR for every known vector, and numbering
        // starts again from 0.
        if (mongoDBConfiguration.getMongoClient() == null) {

          if (retryCount >= maxRetryConnection) {
            if (retryCount == maxRetryConnection) {
              logEvent("Critical", "Current retry (" + retryCount + ") exceed maximum retry limit = " + maxRetryConnection + ". So closing monitor.");
              printNanData(metricFetchHandler, false);
              seqnVectorMap.clear();
              vectorCount = 0;
            }

            if (executor == null) {
              Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
              closeMonitor();
            }
          }

          // While below the limit, each failed attempt sends NaN for every known vector. Past the
          // limit, under an executor, the attempts go on without sending anything.
          if (!mongoDBConfiguration.buildMongoDBClient()) {
            if (retryCount < maxRetryConnection) {
              logEvent("Critical", "Connection is not made with mongo db server, so monitor will retry. Current Retry Count = " + retryCount);
              cmonLog.debugLog(className, "runOnce", "", "", "Connection is not made with mongo db server, so monitor will retry and send NaN data. Current Retry Count = " + retryCount);
              cmonLog.errorLog(className, "runOnce", "", "", "Connection is not made with mongo db server, so monitor will retry and send NaN data. Current Retry Count = " + retryCount);
              printNanData(metricFetchHandler, true);
            }

            retryCount++;
            Thread.sleep(interval);
            continue;
          } else {
            retryCount = 0;
          }
        }

        // vectorsWithData collects the names reported by any database during this sample.
        // metricsData ends up holding only the last database's result.
        HashMap metricsData = null;
        HashMap <String, String> vectorsWithData = new HashMap<> ();
        for(String dbName : mongoDBConfiguration.getDatabaseList()){
          // processingTime is recomputed after each fetch, so its final value covers all fetches
          // and the sends made before them.
          metricsData = metricFetchHandler.fetchMetrics(mongoDBConfiguration.getMongoClient().getDatabase(dbName));
          processingTime = System.currentTimeMillis() - processingTimeMark;
          if (metricsData != null && !metricsData.isEmpty()) {
            printData(metricsData, metricFetchHandler,vectorsWithData);
          }
        }

        // Only the last database's result is checked here: if it is null or empty, the client is
        // rebuilt in the else branch.
        if (metricsData != null && !metricsData.isEmpty()) {
          // Server stats skip the handling of missing vectors.
          if(!mongoDBConfiguration.getStatsType().equalsIgnoreCase("server")){
            // Vectors missing from this sample get NaN until their miss count exceeds the persist limit, then are deleted
            StringBuilder deleteVectorStrBuilder = new StringBuilder();
            StringBuilder nanStrBuilder = new StringBuilder();
            // Example with a persist limit of 5: a vector missing from consecutive samples is
            // counted 0, 1, 2, 3, 4, 5 and gets a NaN line each time. On the seventh missed sample
            // the count reaches 6, which exceeds 5, so the vector is deleted.
            for(String vectorName : Utils.getKeySet(seqnVectorMap)){
              if(vectorsWithData.get(vectorName) == null){
                if(occuranceCountVecMap.get(vectorName) == null){
                  occuranceCountVecMap.put(vectorName, (long)0);
                } else {
                  occuranceCountVecMap.put(vectorName, occuranceCountVecMap.get(vectorName) + 1);
                }
                if(occuranceCountVecMap.get(vectorName) > mongoDBConfiguration.getMaxVectorPersistCount()){
                  cmonLog.debugLogAlways(className, "runOnce", "", "", "vector = "+vectorName+" is deleted and vector persist count is reached to max limit = " + mongoDBConfiguration.getMaxVectorPersistCount() + " , So sending the deleting vector");
                  // Each deleted vector adds "seq:name " to the message and leaves seqnVectorMap.
                  // If it reappears later, it is given a new sequence number.
                  deleteVectorStrBuilder.append(seqnVectorMap.get(vectorName)).append(":").append(vectorName).append(" ");
                  seqnVectorMap.remove(vectorName);
                  occuranceCountVecMap.put(vectorName, (long)0);
                } else {
                  cmonLog.debugLogAlways(className, "runOnce", "", "", "vector = "+vectorName+" is deleted but vector count = "+ occuranceCountVecMap.get(vectorName)+ " is less then vector persist count "+mongoDBConfiguration.getMaxVectorPersistCount()+" , So sending Nan value for delete vector.");
                  nanStrBuilder.append(seqnVectorMap.get(vectorName)).append(":").append(vectorName).append("|").append(metricFetchHandler.printResultNaN()).append("\n");
                }
              } else {
                occuranceCountVecMap.put(vectorName, (long)0);
              }
            }
              // All NaN lines go out in one write, before the delete message.
              if(nanStrBuilder.length()>0)
                sendData(nanStrBuilder.toString());

              if(deleteVectorStrBuilder.length() > 0){
                String deleteVector = "DELETE_VECTOR|"+deleteVectorStrBuilder.toString()+"\n";
                cmonLog.debugLogAlways(className, "runOnce", "","","Sending Delete Vector Message to NS/NDE = "+deleteVector);
                sendData(deleteVector);
              }
          }
        } else {
          // A null or empty result leads to rebuilding the client. A failed rebuild counts as a
          // retry, sleeps for interval milliseconds and skips the heartbeat check.
          if (!mongoDBConfiguration.buildMongoDBClient()) {
            logEvent("Critical", "Connection is not made with mongo db server, so monitor will retry. Current Retry Count = " + retryCount);
            cmonLog.debugLog(className, "runOnce", "", "", "Connection is not made with mongo db server, so monitor will retry. Current Retry Count = " + retryCount);
            cmonLog.errorLog(className, "runOnce", "", "", "Connection is not made with mongo db server, so monitor will retry. Current Retry Count = " + retryCount);
            retryCount++;
            Thread.sleep(interval);
            continue;
          } else {
            retryCount = 0;
          }
        }

        if(server != null){
          // Under a Server, a CONNECTION_CLOSED result from the heartbeat read closes the monitor
          // and leaves runOnce.
          int bytesRead = server.readHearBeatMessageFromNS();
          if(bytesRead == Server.CONNECTION_CLOSED) {
            Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from NS", executor, cmonLog);
            cmonLog.debugLogAlways(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            return;
          }
        } else if(executor != null){
          // Under an executor, the monitor stops once the executor reports that it is over.
          if(executor.isMonitorOver()){
            Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from NS", executor, cmonLog);
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            return;
          }
        }

        // Example: with an interval of 10000 and a processing time of 2500, the loop sleeps 7500.
        // If processing takes the whole interval or longer, the next sample starts at once, with
        // no sleep and no timestamp update.
        long sleepTime = interval;
        if (processingTime > 0) {
          sleepTime = interval - processingTime;
          cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + processingTime + ", sleep interval = " + sleepTime);

          if (sleepTime < 1) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + processingTime + " is more then or equal inteval, so monitor continue to next sample.");
            continue;
          }
        }

        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + sleepTime);
        Thread.sleep(sleepTime);
        prevTime = currTime;
        currTime = System.currentTimeMillis();
        cmonLog.debugLog(className, "runOnce", "", "", "For next sample Prev Time Stamp = " + prevTime + ", Current Time = " + currTime);

      }
    } catch (Exception e) {
      // Any exception that escapes the loops ends the monitor; this includes an interrupted sleep.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "exception ocuured:", e);
      logEvent("Critical", "Exception in runonce, So closing monitor");
      closeMonitor();
    }
  }


  /**
   * Uses the same miss counting as runOnce, but on a map passed in, and deletes a vector when its
   * count reaches the limit (>=). With a limit of 5, a vector missing from six consecutive calls
   * is counted 0 through 5 and deleted on the sixth call. It returns the DELETE_VECTOR line, or ""
   * when no vector is deleted or an exception occurs. It updates the same occuranceCountVecMap
   * that runOnce uses.
   */
  public String getDeleteVectorsFromSample(HashMap<String, String> vecSeqIDFromSample) {
    cmonLog.debugLog(className, "getDeleteVectorsFromSample", "", "", "Method called . vecSeqIDMap = " + seqnVectorMap + " , currentVectorMap = " + vecSeqIDFromSample);
    try {
      StringBuffer tempBuffer = new StringBuffer();
      Iterator<String> iterator = Utils.getKeySet(seqnVectorMap).iterator();

      while (iterator.hasNext()) {
        String vecParameter = iterator.next();
        if (vecSeqIDFromSample.get(vecParameter) == null) {
          if (occuranceCountVecMap.get(vecParameter) == null) {
            occuranceCountVecMap.put(vecParameter, (long) 0);
          } else {
            occuranceCountVecMap.put(vecParameter, occuranceCountVecMap.get(vecParameter) + 1);
          }
        } else {
          occuranceCountVecMap.put(vecParameter, (long) 0);
        }

        if (vecSeqIDFromSample.get(vecParameter) == null && occuranceCountVecMap.get(vecParameter) >= mongoDBConfiguration.getMaxVectorPersistCount()) {
          cmonLog.debugLog(className, "getDeleteVectorsFromSample", "", "", "key = " + vecParameter + " ,Not found in current vector, max occurance count = " + occuranceCountVecMap.get(vecParameter) + ", So sending delete vector.");
          tempBuffer.append(seqnVectorMap.get(vecParameter)).append(":").append(vecParameter).append(" ");
          iterator.remove();
          occuranceCountVecMap.put(vecParameter, (long) 0);
        }
      }
      // An empty buffer means no vector is deleted, so no message is built.
      if (tempBuffer.toString().equals("")) {
        return "";
      }

      String deleteVectorString = "DELETE_VECTOR|" + tempBuffer.toString() + "\n";
      cmonLog.debugLogAlways(className, "getDeleteVectorsFromSample", "", "", "Sending Delete Vector Message to NS/NDE = " + deleteVectorString);
      return deleteVectorString;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getDeleteVectorsFromSample", "", "", "Exception in send Delete Vector message ", e);
    }

    return "";

  }


  /**
   * With printTestRun true, sends one NaN line per known vector, or a single NaN line for server
   * stats. With false, sends DELETE_VECTOR for every known vector. The output is wrapped in
   * SAMPLE_BEGIN and SAMPLE_END when monParam reports more than one sample. A failure while
   * sending closes the monitor.
   */
  private void printNanData(MongoDBDataReader metricFetchHandler, boolean printTestRun) {
    cmonLog.debugLog(className, "printNanData", "", "", "method called.");

    try {

      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      if (printTestRun) {
        if(!mongoDBConfiguration.getStatsType().equalsIgnoreCase("server")){
          for(String v: Utils.getKeySet(seqnVectorMap)) {
            cmonLog.debugLog(className, "printNanData", "", "", "Sending NaN data for vector = " + seqnVectorMap.get(v)+":"+v + "|" + metricFetchHandler.printResultNaN() + "\n");
            // Only the sequence number is sent, because each vector in the map was already
            // announced by name.
            sendData(seqnVectorMap.get(v) + "|" + metricFetchHandler.printResultNaN() + "\n");
          }
        }
        else {
          cmonLog.debugLog(className, "printNanData", "", "", "Sending NaN data = " + metricFetchHandler.printResultNaN() + "\n");
          sendData(metricFetchHandler.printResultNaN() + "\n");
        }
      } else {
        if(!mongoDBConfiguration.getStatsType().equalsIgnoreCase("server") ){

          StringBuffer tempBuffer = new StringBuffer();

          for (String vecParameter : Utils.getKeySet(seqnVectorMap)) {
              tempBuffer.append(seqnVectorMap.get(vecParameter)).append(":").append(vecParameter).append(" ");
          }

          if(!tempBuffer.toString().equals("")){
            // Unlike the message in runOnce, the newline is added only at the moment of sending.
            String deleteVectorString = "DELETE_VECTOR|" + tempBuffer.toString();
            cmonLog.debugLogAlways(className, "printNanData", "", "", "Sending Delete Vector Message to NS/NDE = " + deleteVectorString);
            sendData(deleteVectorString + "\n");
          }
        }
      }

      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printNanData", "", "", "Connection closed by Netstorm -", e);
      logEvent("Critical", "Connection closed by netstorm");
      closeMonitor();
    }
  }

  /**
   * For each key in metricsData, records the key in vectorsWithData, then sends "seq:name|data" if
   * the name is new and "seq|data" otherwise. For example, a first sample with A and B sends
   * "0:A|…" and "1:B|…", and later samples send "0|…" and "1|…". Which vector gets which number
   * follows HashMap iteration order. The key "custom_monitor" never gets a number.
   */
  private void printData(HashMap<String, MongoDBModel> metricsData, MongoDBDataReader metricFetchHandler, HashMap<String, String> vectorsWithData) {
    cmonLog.debugLog(className, "printData", "", "", "method called. Data = " + metricsData.toString());
    try {
      if (monParam != null && monParam.getNumSamples() > 1 )
        sendData("SAMPLE_BEGIN\n");

      Iterator<String> it = metricsData.keySet().iterator();

      while (it.hasNext()) {
        String vector = it.next();
        MongoDBModel model = metricsData.get(vector);
        if(!vector.equals("custom_monitor")) {
            if(vectorsWithData.get(vector) == null){
              vectorsWithData.put(vector,"");
            }
          if (seqnVectorMap.get(vector) == null) {
            seqnVectorMap.put(vector, vectorCount++);
              cmonLog.debugLog(className, "printData", "", "", "Sending data  to NS = " + seqnVectorMap.get(vector) + ":" + vector + "|" + model.printResult() + "\n");
            sendData(seqnVectorMap.get(vector) + ":" + vector + "|" + model.printResult() + "\n");

          } else {
            cmonLog.debugLog(className, "printData", "", "", "Sending data  to NS = " + seqnVectorMap.get(vector) + "|" + model.printResult() + "\n");
            sendData(seqnVectorMap.get(vector) + "|" + model.printResult() + "\n");
          }
        } else {
            if(mongoDBConfiguration.getStatsType().equalsIgnoreCase("server")){
              // The cast throws ClassCastException if the value is some other model type, and the
              // catch below then closes the monitor.
              MongoDBServerModel serverModel = ((MongoDBServerModel) model);
              String data = serverModel.printResult(prevServerModel);
              sendData(data+"\n");
              // Saved after printing, so the next sample is printed against this one.
              prevServerModel = serverModel;
            }
            else
            sendData(model.printResult()+"\n");
          }
      }
      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");
    } catch (Exception e) {
      // A failed send is treated as a lost connection: the error is logged and the monitor is
      // closed.
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
      logEvent("Critical", "Connection closed by netstorm");
      closeMonitor();
    }
  }

  /**
   * Logs the message and the full option list as critical events, then closes the monitor. The
   * caller goes on after this call unless closeMonitor ends the process.
   */
  @Override
  public void usage(String msg) {
    cmonLog.errorLog(className, "usage", "", "", msg);
    logEvent("Critical", "Error: Usage - " + className + " -h/--host <mongodb hostName>, -p/--port <mongodb port Number>, -i/--interval <Interval in milli-seconds>, -s/--statsName <Stats type name>, -D/--isDebug <Enable debug log>, -X/--vecPrefix <Vector prefix>, -r/--maxRetryCount <monitor connection retry count>, -U/--user <mongodb userName>, -P/--pwd <mongodb password> -e/--isEncryptPwd <Enable password encryption>, -M/--connMode <connection mode>, -f/--keystoreFile <mongodb pemFile path>, -n/--isSingleNode <Mongo db replica singleNode>, -v/--vecPersistCount <Vector persist count>, -A/--dbName <Database name>, -d/--dbsName <Database names>");
    logEvent("Critical", "Error:" + msg);
    closeMonitor();
  }

  /**
   * Runs the monitor on its own: output goes to standard output. isFromMain keeps the loops
   * running without monParam and makes closeMonitor exit the process.
   */
  public static void main(String args[]) {
    cm_mongo_db_monitor_stats obj = new cm_mongo_db_monitor_stats();
    obj.isFromMain = true;
    obj.outToClient = new DataOutputStream(System.out);

    if (obj.parseOption(args)) {
      obj.runOnce();
    }

  }

  /**
   * Closes the MongoDB client first. It then ends the hosting thread through the server (passing
   * the test run) or through the executor, or exits with status 0 when run from main. When
   * isFromMain is false and neither server nor executor is set, only the client is closed.
   */
  @Override
  public void closeMonitor(){
    cmonLog.debugLogAlways(className, "closeMonitor", "", "", "method called");

    if(mongoDBConfiguration != null)
      mongoDBConfiguration.closeMongoClient();

    if (isFromMain == false) {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      if (server != null) {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
        server.endMonitorThread(strTestRun);
      } else if (executor != null) {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
        executor.endMonitorThread();
      }
    } else {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
      System.exit(0);
    }
  }
}
