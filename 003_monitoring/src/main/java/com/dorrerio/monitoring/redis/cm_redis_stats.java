/*
 * Polls a Redis server on a fixed interval and turns the text of its INFO reply, or of a
 * configured substitute command, into a name-to-value map for one chosen stats category. It then
 * passes that map on so the formatted sample reaches the monitoring client. It is started through
 * startMonitor, which parses the command-line string held by a Server or MonitorExecutor, or
 * through main, which parses real arguments and writes to standard output. parseOption must run
 * first, because it fills the host, port, stats type, interval and flags that buildJedisClient and
 * runOnce read. runOnce owns the polling loop: it reconnects through buildJedisClient, feeds each
 * parsed map to a RedisDataReader built with the same client and result map, and printData sends
 * what that reader formats. Lost connections are counted in currRetry against maxRetryConnection,
 * and restartMonitor re-enters runOnce after an exception.
 */
package com.dorrerio.monitoring.redis;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.List;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.util.Slowlog;

/**
 * One instance watches one Redis endpoint for one stats type, because host, port, stats type and
 * the slow-log window are all per-instance fields.
 */
public class cm_redis_stats extends cm_generic_monitor implements Monitor {

  /**
   * Set by -k/--cmd; when non-empty, runOnce sends it through customRenamedCommand instead of
   * calling info, and parses that reply the same way.
   */
  private String randomKey = "";
  private Jedis client = null;
  /**
   * Passed to the Jedis constructor as the timeout in milliseconds; -t/--connTimeout replaces it
   * with any integer, and a non-numeric value makes parseOption fail.
   */
  private int connTimeout = 10000;// Default is 10 seconds
  /**
   * Accepted values for -T/--statsName; every comparison uses equalsIgnoreCase, so "cache" matches
   * REDIS_CACHE_STATS despite its upper-case value.
   */
  public static String REDIS_PERFORMANCE_STATS = "performance";
  public static String REDIS_SYSTEM_STATS = "system";
  public static String REDIS_CACHE_STATS = "CACHE";
  public static String REDIS_ACTIVITY_STATS = "activity";
  public static String REDIS_SLAVE_STATS = "slave";
  public static String REDIS_DB_STATS = "database";
  public static String REDIS_REPLICATION_STATS = "replication";
  /**
   * INFO lines are split on this character, so a line whose value itself contains a colon keeps
   * only the text up to the next colon in subs[1].
   */
  public static String KEY_SAPARATOR = ":";
  // This time is used to measure slow log response Time.
  // we will calculate total frequence and execution Time of all slow log only 
  // from last sent slo-log samples.
  public long slowlogPrevTime = 0;
  /**
   * Chooses which key map parseRedisInfo builds; it stays null if -T is absent.
   */
  private String statsType = null;
  /**
   * Rebuilt on every runOnce call, so each reconnect starts it with the current client and
   * options.
   */
  private RedisDataReader redisDataReader = null;
  /**
   * Starts true, and only the -Q option clears it; slow-log counting in getPeformanceKeyMap runs
   * only when it is false.
   */
  boolean isSlowLogDisable = true;
  /**
   * Parsed from -s; a value that is not an integer falls back to 0 instead of failing option
   * parsing.
   */
  public int totalSlaves = 0;
  /**
   * Handed by reference to each RedisDataReader, so every reader created across reconnects works
   * on this same map.
   */
  HashMap<String, Integer> indexResultMap = new HashMap<String, Integer>();

  /**
   * Set by -V and only forwarded to RedisDataReader.
   */
  private boolean isVersion = false;
  private String host = null;
  private String port = null;
  /**
   * When set by -e, buildJedisClient passes pwd through cmonUtils.decryptText before AUTH;
   * otherwise pwd is sent as given.
   */
  private boolean isEncryptedPassword = false;
  private String pwd = null;
  /**
   * Stays null in the no-argument constructor, which is why runOnce and printData test it before
   * use and main relies on isFromMain to keep looping.
   */
  private MonParameters monParam = null;

  /**
   * Inbound entry point: keeps the Server so startMonitor can take its output stream and cmdArgs
   * from it.
   */
  public cm_redis_stats(Server server)
  {
    className = "cm_redis_stats";
    debugLogfileName = "cm_redis_stats_debug";
    errorLogfileName = "cm_redis_stats_error";
    this.server = server;
    this.monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  }

  /**
   * Outbound entry point: server stays null, so startMonitor reads cmdArgs from the executor and
   * does not assign outToClient itself.
   */
  public cm_redis_stats(MonitorExecutor executor)
  {
    className = "cm_redis_stats";
    debugLogfileName = "cm_redis_stats_debug";
    errorLogfileName = "cm_redis_stats_error";
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * Used by main; with no Server or executor, monParam is null and the standalone loop is driven
   * by isFromMain.
   */
  public cm_redis_stats()
  {
    className = "cm_redis_stats";
    debugLogfileName = "cm_redis_stats_debug";
    errorLogfileName = "cm_redis_stats_error";
    configureLogsAndParam(null);
  }

  @Override
  public boolean parseOption(String[] args) {
    cmonLog.debugLog(className, "parseOption", "", "", "Method Called." + args.length);

    try {
      boolean isHost = false;
      boolean isPort = false;
      boolean isPwd = false;
      boolean isInterval = false;
      boolean isStatsType = false;
      boolean isRetry = false;
      boolean isVectorPrefix = false;
      boolean isSlaves = false;
      boolean isConnTimeout = false;
      boolean isRandomKey = false;
      int ind = 0;
      int response = 0;
      // The array size must equal the number of LongOpt entries below, 14, or ind runs past the
      // end.
      LongOpt[] longopts = new LongOpt[14];
      longopts[ind++] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[ind++] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[ind++] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[ind++] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[ind++] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[ind++] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'k');
      longopts[ind++] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[ind++] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[ind++] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longopts[ind++] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[ind++] = new LongOpt("slave", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[ind++] = new LongOpt("isSlowLogDisable", LongOpt.NO_ARGUMENT, null, 'Q');
      longopts[ind++] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[ind++] = new LongOpt("isVersion", LongOpt.NO_ARGUMENT, null, 'V');


      // Each letter followed by ':' in the short-option string takes an argument, matching
      // REQUIRED_ARGUMENT in longopts; D, e, Q and V are bare switches.
      Getopt getopt = new Getopt(className, args, "h:p:k:P:i:r:T:X:s:t:DeQV", longopts);
      // Turns off Getopt's own error printing; an unknown option instead comes back as '?' and is
      // only logged below.
      getopt.setOpterr(false);
      while ((response = getopt.getopt()) != -1) {
        switch (response)
        {
          case 'h':
            host = getAndCheckOptArg(isHost, response, getopt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Redis Server host Name  = " + host);
            isHost = true;
            break;
          case 'p':
            port = getAndCheckOptArg(isPort, response, getopt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Redis Server port Name = " + port);
            isPort = true;
            break;
          case 'P':
            pwd = getAndCheckOptArg(isPwd, response, getopt);
            cmonLog.debugLog(className, "parseOption", "", "", "Redis Server password = ****");
            isPwd = true;
            break;
          case 'i':
            String arg = getAndCheckOptArg(isInterval, response, getopt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Interval = " + interval);
            isInterval = true;
            // ValidateInterval turns the raw text into the sampling period that runOnce and
            // restartMonitor sleep for.
            interval = cmonUtils.ValidateInterval(arg);
            break;
          case 'k':
            randomKey = getAndCheckOptArg(isRandomKey, response, getopt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Redis Server random Key = " + randomKey);
            isRandomKey = true;
            break;
          case 'r':
            // An -r value that is not a number throws here, and the outer catch turns that into a
            // false return.
            maxRetryConnection = Integer.parseInt(this.getAndCheckOptArg(isRetry, response, getopt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "retry count = " + maxRetryConnection);
            isRetry = true;
            break;
          case 'e':
            isEncryptedPassword = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Encrypted password.");
            break;
          case 'T':
            statsType = this.getAndCheckOptArg(isStatsType, response, getopt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Stats Type = " + statsType);
            isStatsType = true;
            break;
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Debug = ON");
            break;
          case 'X':
            // The literal NOPREFIX, in any case, yields an empty prefix, so no vector prefix
            // reaches printResult.
            vectorPrefix = this.getAndCheckOptArg(isVectorPrefix, response, getopt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Vector Prefix = " + vectorPrefix);
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
              vectorPrefix = "";
            }
            isVectorPrefix = true;
            break;
          case 'Q':
            // Passing -Q turns slow-log sampling on, despite the flag's name.
            isSlowLogDisable = false;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "isSlowLogDisable =" + isSlowLogDisable);
            break;
          case 't':
            connTimeout = Integer.parseInt(this.getAndCheckOptArg(isConnTimeout, response, getopt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Redis Server connection-timeout  = " + connTimeout);
            isConnTimeout = true;
            break;
          case 'V':
            isVersion = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "version = " + isVersion);
            break;
          case 's':
            String slaveNum = this.getAndCheckOptArg(isSlaves, response, getopt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Total number of slaves = " + slaveNum);

            try {
              totalSlaves = Integer.parseInt(slaveNum);
            } catch (Exception e) {
              totalSlaves = 0;
              cmonLog.debugLogStackTrace(className, "parseOption", "", "", "Exception in parsing connected Slaves = ", e);
            }
            isSlaves = true;
            break;
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring Invalid option = " + (char) getopt.getOptopt());

            break;
          default:
            break;
        }
      }
      // if -h, -p or -T are not given, then print usage and stop monitor
      if (!isHost || !isPort || !isStatsType) {
        String errorMessage = "Mandatory option [--host] or [--port] and [--statsType] is required. Given host = " + host + ", port =" + port + ", statsType = " + statsType;
        Utils.logErrorMsg(className, this.outToClient, "ERR_E306", errorMessage, this.executor, cmonLog);
        this.usage("Mandatory option -h/--host <Host>, -p/--port <port number>, -T/--statsName <Stats-Type>");
      }
      // statsType must be one of the supported stats types
      if (!statsType.equalsIgnoreCase(REDIS_ACTIVITY_STATS) && !statsType.equalsIgnoreCase(REDIS_PERFORMANCE_STATS) && !statsType.equalsIgnoreCase(REDIS_CACHE_STATS) && !statsType.equalsIgnoreCase(REDIS_SLAVE_STATS) && !statsType.equalsIgnoreCase(REDIS_SYSTEM_STATS) && !statsType.equalsIgnoreCase(REDIS_DB_STATS) && !statsType.equalsIgnoreCase(REDIS_REPLICATION_STATS)) {
        String errorMessage = "Provided statsType not supported. Given statsType = " + statsType;
        Utils.logErrorMsg(className, this.outToClient, "ERR_E307", errorMessage, this.executor, cmonLog);
        this.usage("Monitor -T/--statsName <Stats-Type> should be one of  either activity, slave, performance, cache, database, activity, system, replication");
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      Utils.logErrorMsg(className, this.outToClient, "ERR_E270", (e.getMessage()), this.executor, cmonLog);
      this.logEvent("Critical", "Error in Parsing arguments");
      this.closeMonitor();
      return false;
    }
    return true;
  }

  @Override
  public void usage(String message) {
    this.logEvent("Critical", message);
    this.closeMonitor();
  }

  /**
   * Opens a new connection and proves it with PING, so true means the server answered and accepted
   * AUTH when a password was given. A non-numeric port, a refused AUTH or a failed PING all end in
   * the catch, which closes the half-made client and returns false.
   */
  public boolean buildJedisClient() {
    cmonLog.debugLog(className, "buildJedisClient", "", "", "method called. Host name = " + this.host + ", Port = " + this.port);
    try {
      this.client = new Jedis(this.host, Integer.parseInt(this.port), this.connTimeout);
      // AUTH is sent only for a non-empty password; without one, the PING below is the only check.
      if (pwd != null && !pwd.equals("")) {
        cmonLog.debugLog(className, "buildJedisClient", "", "", "Auth Password = ****");
        if (this.isEncryptedPassword) {
          this.client.auth(cmonUtils.decryptText(pwd));//Authenticating Client using password generated by decrypt password
        } else {
          this.client.auth(pwd);//Authenticating Client using password
        }
      }
      if (this.client != null) {
        this.client.ping();
      }
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "buildJedisClient", "", "", "Exception while authenticating Redis Server:", e);
      if (this.client != null) {
        this.client.close();
      }
      if (pwd != null && !pwd.equals("")) {
        this.client = null;
      }
      return false;
    }
  }

  /**
   * Safe to call repeatedly: it does nothing when client is null, and it clears the field even if
   * close throws, so callers can always rebuild afterwards.
   */
  public void closeConnection() {
    cmonLog.debugLog(className, "closeConnection", "", "", "Method Called , Closing connection for host = " + this.host + " ,port = " + this.port);
    try {
      if (client != null) {
        client.close();
        client = null;
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "closeConnection", "", "", "Exewhile shutting the Jedis connection", e);
      client = null;
    }
  }

  @Override
  public void startMonitor() {
    try {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      isFromMain = false;
      String args = null;
      if (server != null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        args = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        args = executor.getMonParameters().cmdArgs;
      }
      if (parseOption(cmonUtils.convertStringTOStringArray(args))) {
        this.runOnce();
      } else {
        this.closeMonitor();
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  /**
   * Reached only from runOnce's outer catch. It waits one interval, checks whether the test run is
   * over and whether currRetry has reached maxRetryConnection, then counts the attempt and calls
   * runOnce again. Because it calls runOnce directly, each exception-driven restart adds one level
   * of method calls.
   */
  private void restartMonitor() {
    cmonLog.debugLogAlways(className, "restartMonitor", "", "", "method called.");
    try {
      Thread.sleep(this.interval);
    } catch (InterruptedException ie) {
      cmonLog.errorLog(className, "restartMonitor", "", "", "Exception in retryInterval.");
    }

    //checking whether test is over or not, if test is over then close the monitor
    if (cmonUtils.isTestOver(this.strTestRun, this.partitionID) == 1) {     
      String errorMessage = "Test is over = " + this.strTestRun;
      cmonLog.debugLog(className, "restartMonitor", "ERR_E296", "Test is over hence closing the monitor", errorMessage);
      Utils.logErrorMsg(className, this.outToClient, "ERR_E296", errorMessage, this.executor, this.cmonLog);
      this.closeMonitor();
    }
    // Example: with maxRetryConnection 3, a restart arriving when currRetry is 3 reports ERR_E308.
    if (currRetry >= maxRetryConnection) {
      cmonLog.debugLogAlways(className, "restartMonitor", "", "", "Total retry count exceded the maximum retry count");
      Utils.logErrorMsg(className, this.outToClient, "ERR_E308", "Total retry count exceded the maximum retry count.", executor, cmonLog);
      this.closeMonitor();
    }
    currRetry++;
    cmonLog.debugLog(className, "restartMonitor", "", "", "Making a new connection .");
    cmonLog.debugLog(className, "restartMonitor", "", "", "Calling RunOnce method again.");

    this.runOnce();
    return;
  }//End of restart Monitor

  @Override
  public void runOnce() {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "method called");
    try {
      closeConnection();
      if (!buildJedisClient()) {
        String errorMsg = "connection is not made with redis(" + this.host + ":" + port + "), so monitor is exited.";
        this.cmonLog.errorLog(className, "runOnce", "", "", errorMsg);
        Utils.logErrorMsg(className, outToClient, "ERR_E275", errorMsg, executor, cmonLog);
        return;
      }
      this.cmonLog.debugLogAlways(className, "runOnce", "", "", "Connection is made to Redis[" + this.host + ":" + port);
      // The reader receives the new client, so its constructor must run after buildJedisClient
      // succeeds.
      redisDataReader = new RedisDataReader(this.cmonLog, this.statsType, this.interval, this.indexResultMap, this.totalSlaves, this.cmonUtils, isSlowLogDisable, client, isVersion);

      String res = null;
      // && binds tighter than ||, so the loop runs while the parameters are not interrupted, or
      // forever when started from main.
      while (monParam != null && !monParam.isInterrupted() || this.isFromMain) {
        // closing monitor if test run is over
        if (this.isTestOver()) {
          String errorMessage = "Test is over = " + this.strTestRun + ", Partiton Id = " + this.partitionID + ". Hence closing monitor.";
          Utils.logErrorMsg(className, this.outToClient, "ERR_E296", errorMessage, this.executor, cmonLog);
          this.cmonLog.debugLogAlways(className, "runOnce", "", "", errorMessage);
          closeConnection();
          this.closeMonitor();
        }
        long startTime = System.currentTimeMillis();
        res = null;
        try {
          // client can be null here after a command failure closed it, and that case falls through
          // to the retry branch with res still null.
          if(client != null)
          {
            if(randomKey != null && !randomKey.isEmpty()){
              res = client.customRenamedCommand(randomKey);
            }
            else
              res = client.info();
          }
        } catch (Exception e) {
          // Closing the connection after a failed command means the retry branch below always
          // opens a fresh connection rather than reusing one that may be broken.
          closeConnection();
          res = null;
          cmonLog.stackTraceLog(className, "runOnce", "", "", "Cuaght exception to execute info, may be connection is closed from redis(" + this.host + ":" + this.port + ")", e);
        }

        // check the response of command, if out is null or its content is not expected, 
        // then regard it as error count
        if (res != null && !res.equals("")) {
          // Any non-empty reply resets the failure count, so only consecutive failures count
          // toward maxRetryConnection.
          currRetry = 0;
          HashMap<String, String> parsedData = this.parseRedisInfo(res);
          // A null map comes from a parse exception or a failed SLOWLOG call in performance mode;
          // the loop waits one full interval and tries again.
          if (parsedData == null || parsedData.size() == 0) {
            cmonLog.debugLog(className, "runOnce", "", "", "Redis Info Commnd output is not parsable, so will check and parse in next interval");
            Thread.sleep(this.interval);
            continue;
          }
          // add data to results
          if (redisDataReader.captureMetrics(parsedData)) {
            this.printData();
          }
          // Sleeping for the interval minus processing time keeps samples evenly spaced: with
          // interval 10000 ms and 300 ms spent, the thread sleeps 9700 ms. If processing takes
          // 10000 ms or more, the result is below 1 and the next sample starts at once. An elapsed
          // time of 0 keeps the full interval.
          long elapsedTime = System.currentTimeMillis() - startTime;
          long sleepInterval = this.interval;
          if (elapsedTime > 0) {
            sleepInterval = this.interval - elapsedTime;
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + elapsedTime + "ms, sleep interval = " + sleepInterval);
            // checking sleep interval less then 1
            if (sleepInterval < 1) {
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + elapsedTime + "ms is more then or equal inteval, so monitor continue to next sample.");
              continue;
            }
          }
          cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + sleepInterval);
          Thread.sleep(sleepInterval);
        } else {
          Utils.logErrorMsg(className, this.outToClient, "ERR_E293", "Monitor is retrying as infoOutput is null/empty", this.executor, cmonLog);
          this.cmonLog.errorLog(className, "runOnce", "", "", "Info output is null or empty, so may be connection is closed from redis(" + this.host + ":" + port + ")");
          // Example with maxRetryConnection 3: failures 1 to 3 each reconnect and wait one
          // interval; the fourth consecutive failure reports ERR_E308 and closes the monitor.
          currRetry++;
          this.cmonLog.errorLog(className, "runOnce", "", "", "monitor is retrying to get info command output with attempt = " + currRetry);
          if (currRetry <= maxRetryConnection) {
            closeConnection();
            boolean isConnectionMade = buildJedisClient();
            if (isConnectionMade) {
              cmonLog.debugLogAlways(className, "runOnce", "", "", "connection made to redis server. Host = " + host + ", port = " + port);
            } else {
              cmonLog.errorLog(className, "runOnce", "", "", "Error in making connection to to redis-server ");
            }
          } else {
            String errorMsg = "Monitor could not get command/url/query response in max retry attempt = " + maxRetryConnection;
            Utils.logErrorMsg(className, this.outToClient, "ERR_E308", errorMsg, this.executor, cmonLog);
            cmonLog.errorLog(className, "runOnce", "", "", errorMsg + ", hence closing monitor.");
            closeConnection();
            this.closeMonitor();
          }
          this.cmonLog.debugLog(className, "runOnce", "", "", "Thread is sleeping for " + this.interval + " ms.");
          Thread.sleep(this.interval);
        }
      }
    } catch (Exception e) {
      // Any exception not handled inside the loop, including an interrupted sleep, goes to
      // restartMonitor instead of ending the monitor.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
      this.restartMonitor();
    }
  }

  /**
   * Builds the performance key set, whose names are later filled from INFO by parseRedisInfo, and
   * adds the slow-log counts when slow-log sampling is on. It returns null only when SLOWLOG GET
   * fails or returns null, which tells parseRedisInfo to drop this sample.
   */
  private HashMap<String, String> getPeformanceKeyMap() {
    cmonLog.debugLog(className, "getPeformanceKeyMap", "", "", "Method called to generate Key Map for Stats Type = " + statsType);
    List<Slowlog> slowLogs = null;
    HashMap<String, String> keyMap = new HashMap<String, String>();
    keyMap.put("total_commands_processed", "");// Total number of commands processed
    keyMap.put("total_connections_received", "");// Total number of connections to server
    keyMap.put("total_net_input_bytes", "");// Total number of bytes read from servers
    keyMap.put("total_net_output_bytes", "");// Total number of bytes sent to servers
    keyMap.put("sync_full", "");// Number of Full re-sync with slaves
    keyMap.put("sync_partial_ok", "");// Number of successful partial re-sync with slaves
    keyMap.put("sync_partial_err", "");// Number of failed partial re-sync with slaves
    keyMap.put("latest_fork_usec", "");//fork() time for last RDB snapshot or last AOF rewrite among operations
    keyMap.put("migrate_cached_sockets", "");//Total number of sockets open for MIGRATE purposes

    if (!isSlowLogDisable) {
      // The first sample after start only records the current time and reports zero slow queries,
      // so later samples count only entries logged since monitoring began.
      if (slowlogPrevTime == 0) {
        keyMap.put("slowLogQuiers", "0");// Number of slow queries
        keyMap.put("TotalSlowLogQueryTime", "0");// Total execution time of slow queries
        slowlogPrevTime = System.currentTimeMillis() / 1000;
      } else {
        //Execute slow-log Command
        slowLogs = null;
        try {
          slowLogs = this.client.slowlogGet();
          if (slowLogs == null) {
            cmonLog.errorLog(className, "getPeformanceKeyMap", "", "", "Captured slow log list is null from Redis[" + this.host + ":" + this.port + "]");
            return null;
          }
        } catch (Exception e) {
          // It seems like there is some exception in executing slow-log
          closeConnection();
          cmonLog.stackTraceLog(className, "getPeformanceKeyMap", "", "", "Exception in getting slow log command  from Redis [" + this.host + ":" + this.port + "]", e);
          return null;
        }
        /**
         *  get total frequency and execution times from  slow-logs
         */
        cmonLog.debugLog(className, "getPeformanceKeyMap", "", "", "SlowLog Queris = " + slowLogs);
        long frequency = 0, executionTime = 0;
        // Counts only entries whose timestamp is at or after the previous sample time. Example:
        // with slowlogPrevTime 1000 and entries at 990, 1005 and 1010 whose execution times are
        // 200 and 300 for the last two, the result is 2 queries and 500, in the microseconds
        // SLOWLOG reports.
        if (slowLogs != null && slowLogs.size() > 0) {
          for (Slowlog slowlog : slowLogs) {
            if (slowlog.getTimeStamp() >= slowlogPrevTime) {
              frequency++;
              executionTime = executionTime + slowlog.getExecutionTime();
            }
          }
        }
        keyMap.put("slowLogQuiers", String.valueOf(frequency));// Number of slow queries
        keyMap.put("TotalSlowLogQueryTime", String.valueOf(executionTime));// Total execution time of slow queries
        cmonLog.debugLog(className, "getPeformanceKeyMap", "", "", "SlowLog Queris = " + frequency + ", Total Queries Time =  " + executionTime);
        //get current time and set it as prev time
        slowlogPrevTime = System.currentTimeMillis() / 1000;
      }
      cmonLog.debugLog(className, "getPeformanceKeyMap", "", "", "generated Key Map for Stats type " + statsType + " is = [ " + keyMap.toString() + " ]");
    }
    return keyMap;
  }

  /**
   * Starts from the key map for the configured stats type and fills it from the reply text, one
   * "name:value" line at a time. Only names already present in the map are kept, apart from the
   * keyspace and replica lines handled specially. It returns null on any exception, which runOnce
   * treats as an unparsable sample.
   */
  public HashMap<String, String> parseRedisInfo(String result) {
    cmonLog.debugLog(className, "parseRedisInfo", "", "", "method called to parse command output.");
    try {
      cmonLog.debugLog(className, "parseRedisInfo ", "", "", "parsing the Info command output for stats type = " + statsType);
      HashMap<String, String> keyMap = null;
      if (statsType.equalsIgnoreCase(REDIS_PERFORMANCE_STATS)) {
        keyMap = getPeformanceKeyMap();
        if (keyMap == null) {
          cmonLog.errorLog(className, "parseRedisInfo", "", "", "It seems like there is an error in executing slow log command.");
          // get keymap returns null if it get any error in executing slow-log command
          return null;
        }
      } else if (statsType.equalsIgnoreCase(REDIS_SYSTEM_STATS)) {
        keyMap = getSystemMetricsKeyMap();
      } else if (statsType.equalsIgnoreCase(REDIS_ACTIVITY_STATS)) {
        keyMap = getActivityMetricsKeyMap();
      } else if (statsType.equalsIgnoreCase(REDIS_CACHE_STATS)) {
        keyMap = getCacheMetricsKeyMap();
      } else if (statsType.equalsIgnoreCase(REDIS_SLAVE_STATS)) {
        keyMap = getSlaveMetricMap();
      } else if (statsType.equalsIgnoreCase(REDIS_DB_STATS)) {
        // The database map starts empty, because this type records only the per-database keyspace
        // entries built below.
        keyMap = new HashMap<String, String>();
      } else if (statsType.equalsIgnoreCase(REDIS_REPLICATION_STATS)) {
        keyMap = getReplicationMetricMap();
      }
      // Handles both \n and \r\n line endings; blank lines and "# Section" headers are skipped.
      String[] lines = result.split("\\r?\\n");
      double keyCount = 0;
      double expiresCount = 0;
      for (String line : lines) {
        line = line.trim();
        if (line.equals("") || line.startsWith("#")) {
          continue;
        }
        String[] subs = line.split(KEY_SAPARATOR);
        if (subs.length < 2) {
          continue;
        }

        // Replica lines look like "slave0:ip=h1,port=6380,state=online,offset=1234,lag=0"; this
        // one becomes the entry "slave0|h1:6380" with value "1234". If no offset field is present,
        // the value is "0".
        if (statsType.equalsIgnoreCase(REDIS_REPLICATION_STATS) && subs[1].contains("ip") && subs[1].contains("port") && subs[1].contains("offset")) {
          cmonLog.debugLog(className, "parseRedisInfo", "", "", "Parsing the line for stats " + statsType + " line is = " + subs[1]);
          String[] linearray = subs[1].split(",");
          String value = "0";//offset value
          String slaveIP = "";
          String slavePort = "";
          for (String arrayelement : linearray) {
            String[] array1 = arrayelement.split("=");
            if (array1[0].contains("ip")) {
              slaveIP = array1[1];
            }
            if (array1[0].contains("port")) {
              slavePort = array1[1];
            }
            if (array1[0].contains("offset")) {
              value = array1[1];
            }
          }
          keyMap.put(subs[0] + "|" + slaveIP + ":" + slavePort, value);
          cmonLog.debugLog(className, "parseRedisInfo", "", "", "Slave = " + subs[0] + "IP = " + slaveIP + "Port = " + slavePort + "Offset = " + value);
        }
        // keyspace lines for cache, database and activity stats
        if (statsType.equalsIgnoreCase(REDIS_CACHE_STATS) || statsType.equalsIgnoreCase(REDIS_DB_STATS) || statsType.equalsIgnoreCase(REDIS_ACTIVITY_STATS)) {
          // Keyspace lines look like "db0:keys=5,expires=2,avg_ttl=0". Database stats keep each
          // database separately as "db0|keys", "db0|expires" and "db0|avg_ttl". Cache and activity
          // stats instead add keys and expires across all databases, so db0 keys=5 plus db1 keys=3
          // stores "8.0", the text String.valueOf gives for a double.
          if (subs[1].contains("keys") && subs[1].contains("expires")) {
            cmonLog.debugLog(className, "parseRedisInfo", "", "", "Parsing the line for stats " + statsType + " line is = " + subs[1]);
            String[] linearray = subs[1].split(",");
            for (String arrayelement : linearray) {
              String[] array1 = arrayelement.split("=");
              if (array1[0].indexOf("keys") > -1) {
                if (statsType.equalsIgnoreCase(REDIS_DB_STATS)) {
                  keyMap.put(subs[0] + "|keys", String.valueOf(array1[1]));
                } else {
                  keyCount = keyCount + Double.parseDouble(array1[1]);
                  keyMap.put("keys", String.valueOf(keyCount));
                }
              }
              if (array1[0].indexOf("expires") > -1) {
                if (statsType.equalsIgnoreCase(REDIS_DB_STATS)) {
                  keyMap.put(subs[0] + "|expires", String.valueOf(array1[1]));
                } else {
                  expiresCount = expiresCount + Double.parseDouble(array1[1]);
                  keyMap.put("expires", String.valueOf(expiresCount));
                }
              }
              if (array1[0].indexOf("avg_ttl") > -1 && statsType.equalsIgnoreCase(REDIS_DB_STATS)) {
                keyMap.put(subs[0] + "|avg_ttl", String.valueOf(array1[1]));
              }
            }
          }
        }

        // Pre-seeded entries hold "" rather than null, so this test accepts exactly the names
        // placed by the key-map builders and ignores every other INFO field.
        if (!statsType.equalsIgnoreCase(REDIS_DB_STATS) && keyMap.get(subs[0]) != null) {
          keyMap.put(subs[0], subs[1]);

        }
      }
      cmonLog.debugLog(className, "parseRedisInfo", "", "", "After parsing info, metrics are = " + keyMap.toString());
      return keyMap;

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseRedisInfo", "", "", "Caught exception in parsing info command", e);
      return null;
    }
  }

  /**
   * Only the master's own offset is pre-seeded; per-replica offsets are added while parsing.
   */
  private HashMap<String, String> getReplicationMetricMap() {
    cmonLog.debugLog(className, "getReplicationMetricMap", "", "", "method called.");
    HashMap<String, String> replicationKeyMap = new HashMap<String, String>();
    replicationKeyMap.put("master_repl_offset", "");
    return replicationKeyMap;
  }

  private HashMap<String, String> getSlaveMetricMap() {
    cmonLog.debugLog(className, "getSlaveMetricMap", "", "", "method called.");
    HashMap<String, String> slaveKeyMap = new HashMap<String, String>();
    slaveKeyMap.put("rdb_changes_since_last_save", "");// Keys added after last save
    slaveKeyMap.put("master_last_io_seconds_ago", "");// last io from master
    slaveKeyMap.put("master_link_down_since_seconds", "");// Seconds since link to master is down
    return slaveKeyMap;
  }

  /**
   * The "keys" and "expires" entries are filled by the keyspace summing in parseRedisInfo.
   */
  private HashMap<String, String> getCacheMetricsKeyMap() {
    HashMap<String, String> cacheKeyMap = new HashMap<String, String>();
    cacheKeyMap.put("keyspace_misses", "");// Key Miss
    cacheKeyMap.put("keyspace_hits", "");// Keys hit
    cacheKeyMap.put("keys", "");// Keys 
    cacheKeyMap.put("total_connections_received", "");// connections established
    cacheKeyMap.put("rejected_connections", "");// Total number of rejected connections
    cacheKeyMap.put("expires", "");// Keys with a set expiration Time
    cacheKeyMap.put("rdb_last_bgsave_time_sec", "");// Duration of last RDB save in seconds
    return cacheKeyMap;
  }

  /**
   * The "keys" entry here is filled by the keyspace summing in parseRedisInfo.
   */
  private HashMap<String, String> getActivityMetricsKeyMap() {
    cmonLog.debugLog(className, "getActivityMetricsKeyMap", "", "", "method called to generate key Map for stats type " + statsType);
    HashMap<String, String> activityKeyMap = new HashMap<String, String>();
    activityKeyMap.put("evicted_keys", "");// Keys Evictied
    activityKeyMap.put("connected_clients", "");// Client connected
    activityKeyMap.put("expired_keys", "");
    activityKeyMap.put("connected_slaves", "");// connected slaves
    activityKeyMap.put("blocked_clients", "");
    activityKeyMap.put("client_longest_output_list", "");// Longest output list among clients
    activityKeyMap.put("client_biggest_input_buf", "");// Size of biggest input buffer
    activityKeyMap.put("keys", "");// Keys
    activityKeyMap.put("role", "");// Role
    cmonLog.debugLog(className, "getActivityMetricsKeyMap", "", "", "generated Key Map for stats type = " + statsType + " is  [ " + activityKeyMap.toString() + " ]");
    return activityKeyMap;
  }

  private HashMap<String, String> getSystemMetricsKeyMap() {
    cmonLog.debugLog(className, "getSystemMetricsKeyMap", "", "", "method called to generate key Map for stats type " + statsType);
    HashMap<String, String> systemKeyMap = new HashMap<String, String>();
    systemKeyMap.put("used_memory", "");//Memory User
    systemKeyMap.put("mem_fragmentation_ratio", "");// ratio of rss memory to used memory
    systemKeyMap.put("used_cpu_user", "");// total user cpu
    systemKeyMap.put("used_cpu_sys", "");// total system CPU
    systemKeyMap.put("master_sync_last_io_seconds_ago", "");// Sync last io
    systemKeyMap.put("used_memory_rss", "");// Memory user rss
    systemKeyMap.put("used_memory_peak", "");//peak used memory
    systemKeyMap.put("used_memory_lua", "");//Number of bytes used by the Lua engine
    systemKeyMap.put("uptime_in_seconds", "");// Server uptime in seconds
    systemKeyMap.put("uptime_in_days", "");// Server uptime in days
    systemKeyMap.put("used_cpu_sys_children", "");//system CPU consumed by the background processes
    systemKeyMap.put("used_cpu_user_children", "");// user CPU consumed by the background processes
    cmonLog.debugLog(className, "getSystemMetricsKeyMap", "", "", "generated Key Map for stats type = " + statsType + " is  [ " + systemKeyMap.toString() + " ]");
    return systemKeyMap;
  }

  /**
   * Sends nothing when the reader returns null. When the parameters ask for more than one sample,
   * the data is wrapped in SAMPLE_BEGIN and SAMPLE_END lines. A failed send is treated as the
   * client having closed the connection, and the monitor is closed.
   */
  private void printData() {
    cmonLog.debugLog(className, "printData", "", "", "Method started");
    String res = redisDataReader.printResult(strVectorSeparator, vectorPrefix);
    cmonLog.debugLog(className, "printData", "", "", "resultant data to print data is = [ " + res + " ]");
    try {
      if (res != null) {
        cmonLog.debugLog(className, "printData", "", "", "Result = " + res);
        if (monParam != null && monParam.getNumSamples() > 1) {
          this.sendData("SAMPLE_BEGIN\n");
        }
        this.sendData(res);
        if (monParam != null && monParam.getNumSamples() > 1) {
          this.sendData("SAMPLE_END\n");
        }
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, this.outToClient, "ERR_E278", e.getMessage(), this.executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
      this.logEvent("Critical", "Connection closed by netstorm");
      this.closeMonitor();
    }
  }

  /**
   * Standalone run: output goes to standard output, and isFromMain keeps runOnce looping even
   * though no parameters object exists.
   */
  public static void main(String args[]) {
    cm_redis_stats cm_redis_server_class = new cm_redis_stats();
    cm_redis_server_class.isFromMain = true;
    //setting output stream to print data
    cm_redis_server_class.outToClient = new DataOutputStream(System.out);
    if (!cm_redis_server_class.parseOption(args)) {
      return; // Exit if arguments are not given properly
    }
    //running method to perform monitor.
    cm_redis_server_class.runOnce();
  }

  @Override
  public void setDebugLevel(byte level) {
    cmonLog.debugLevel = level;
  }
}
