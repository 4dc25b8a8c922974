/*
 * Polls a Redis server on a fixed interval and writes one formatted sample per cycle to the
 * monitor's output. parseOption reads the command-line options, and runOnce then connects through
 * buildJedisClient. Each cycle runs INFO, or the command named by -k, and parseRedisInfo fills
 * metricMap for the chosen stats type. RedisDataReader.captureMetrics then takes metricMap, and
 * printData writes the reader's result. metricMap is the shared state: a per-type builder seeds it
 * with the wanted field names set to empty, and parsing overwrites only those seeded names, apart
 * from the keyspace and replica lines.
 */
package com.dorrerio.monitoring.redis;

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

import monitor.common.CmonLog;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.commands.ProtocolCommand;
import redis.clients.jedis.util.SafeEncoder;
import redis.clients.jedis.util.Slowlog;

/**
 * Assigns inherited state such as interval, maxRetryConnection, vectorPrefix, currRetry,
 * outToClient and isFromMain, which the methods below read and write.
 */
public class cm_redis_stats extends cm_generic_monitor implements Monitor
{
  /**
   * When non-empty, runOnce sends this text as a raw command name in place of INFO; the empty
   * default selects INFO.
   */
  private String randomKey = "";
  /**
   * The one live connection; buildJedisClient replaces it on each attempt and closeConnection sets
   * it back to null.
   */
  private Jedis client = null;
  /**
   * Passed in milliseconds to the Jedis constructor, so the default is 10 seconds; -t overrides
   * it.
   */
  private int connTimeout = 10 * 1000;

  //Stats Type
  public static String REDIS_PERFORMANCE_STATS = "performance";
  /**
   * These constants and the performance value above are the only -T values parseOption accepts,
   * compared with equalsIgnoreCase.
   */
  public static String REDIS_SYSTEM_STATS = "system";
  /**
   * Because every comparison ignores case, -T cache matches this uppercase value.
   */
  public static String REDIS_CACHE_STATS = "CACHE";
  public static String REDIS_ACTIVITY_STATS = "activity";
  public static String REDIS_SLAVE_STATS = "slave";
  public static String REDIS_DB_STATS = "database";
  public static String REDIS_REPLICATION_STATS = "replication";

  //Keys
  public static String KEY_SAPARATOR = ":";
  
  /**
   * Epoch seconds of the previous slowlog sample; zero means no sample has been taken yet, so the
   * first performance cycle reports zero slow queries.
   */
  public long slowlogPrevTime = 0;

  private String statsType;

  /**
   * Built in runOnce only after a connection succeeds, and used by every later cycle for capture
   * and formatting.
   */
  private RedisDataReader redisDataReader = null;  
  
  /**
   * Slowlog collection runs only when this is false, which the -Q option sets.
   */
  boolean isSlowLogDisable = true; // slowlogDisable default should be true
  
  /**
   * From -s; stays 0 when the argument is not a number and is handed to RedisDataReader.
   */
  public int totalSlaves = 0;
  
  /**
   * Created only for the database and replication types; every other type passes null to
   * RedisDataReader.
   */
  HashMap <String, Integer> indexResultMap = null;
  
  //for key and value map
  HashMap <String, String> metricMap = new HashMap<String, String>();
   
  /**
   * Host, port and password come from -h, -p and -P; the password is decrypted before use when -e
   * was given.
   */
  private String host;
  private int port;
  private boolean isEncryptedPassword;
  private String pwd;
  
    /**
     * Used when hosted by a Server: parameters and the output stream both come from that server.
     */
    public cm_redis_stats(Server server)
    {
      className = "cm_redis_stats";
      debugLogfileName = "cm_redis_stats_debug";
      errorLogfileName = "cm_redis_stats_error";
      
      this.server = server;
      newMonParam = server.monParameters;
      configureLogsAndParam(server.monParameters);
      
      outToClient = server.outTOClient;
    }

    /**
     * Used when driven by an executor; outToClient is not set here, and error reporting passes the
     * executor instead.
     */
    public cm_redis_stats(MonitorExecutor executor)
    {
      className = "cm_redis_stats";
      debugLogfileName = "cm_redis_stats_debug";
      errorLogfileName = "cm_redis_stats_error";
      
      this.executor = executor;
      newMonParam = executor.getMonParameters();
      configureLogsAndParam(executor.getMonParameters());
    }
   
    /**
     * Used by main, which sets isFromMain and the stdout stream itself after construction.
     */
    public cm_redis_stats()
  {
      className = "cm_redis_stats";
      debugLogfileName = "cm_redis_stats_debug";
      errorLogfileName = "cm_redis_stats_error";

      configureLogsAndParam(null);
  }

  @Override
  public boolean parseOption(String args[]) //args will be -h localhost -p 6009  -i 90
  {
    if(cmonLog.debugLevel > 1)//Need this because converting to string for printing takes time
      cmonLog.debugLog(className,"parseOption", "", "", "Method Called." + args.length);

    try
    {

      // Each flag records that its option has been seen and is passed with it to
      // getAndCheckOptArg; after the loop only host, port and stats type are required.
      boolean hostFlag = false, portFlag = false, pwdFlag = false, encryptFlag = false, intervalFlag = false,
          statsTypeFlag = false, currRetryFlag = false, vectorPrefixFlag = false, totalSlavesFlag = false,
          connTimeourFlag = false;
      
      boolean debugFlag = false, randomKeyFlag = false;
      int ch;
      // One long name per short option in the optstring below; e and Q are the two that take no
      // argument.
      LongOpt[] longopts = new LongOpt[13];
      longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[2] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[3] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[4] = new LongOpt("isDebug", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      longopts[5] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'k');
      longopts[6] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[7] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[8] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longopts[9] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[10] = new LongOpt("slave", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[11] = new LongOpt("isSlowLogDisable", LongOpt.NO_ARGUMENT, null, 'Q');
      longopts[12] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 't');

      // In the optstring a letter followed by a colon takes an argument, so -e and -Q are bare
      // switches.
      Getopt g = new Getopt(className, args, "h:p:k:P:i:r:T:X:s:t:D:eQ", longopts);
      g.setOpterr(false); // We'll do our own error handling

      while ((ch = g.getopt()) != -1)
      {
        switch (ch)
        {
          case 'h': // Host Name
            host = getAndCheckOptArg(hostFlag, ch, g);
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className,"parseOption", "", "", "Redis Server host Name  = "+ host);
            hostFlag = true;
            break;
  
          case 'p': // Port
            // A non-numeric port throws NumberFormatException, which the outer catch turns into
            // ERR_E270 and a closed monitor; -r, -t and -D behave the same way.
            port = Integer.parseInt(getAndCheckOptArg(portFlag, ch, g));
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className,"parseOption", "", "", "Redis Server port Name = "+ port);
            portFlag = true;
            break;
            
          case 'P': // password
            pwd = getAndCheckOptArg(pwdFlag, ch, g);
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className,"parseOption", "", "", "Redis Server password = ******");
            pwdFlag = true;
            break;
            
          case 'e': // Encrypted Password
            isEncryptedPassword = true;
            encryptFlag = true;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className,"parseOption", "", "", "Setting Encrypted password." );
            break;
            
          case 'i': // Interval
            String intervalArg = getAndCheckOptArg(intervalFlag, ch, g);
            intervalFlag = true;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className,"parseOption", "", "", "Interval = "+ interval);
            // The validated value replaces the inherited interval used by the retry and sleep
            // calls.
            interval =  cmonUtils.ValidateInterval(intervalArg);
            break;
            
          case 'D': //isDebug
            // The parsed number is narrowed to a byte; it takes effect immediately for the logging
            // in later options.
            cmonLog.debugLevel = (byte)Integer.parseInt(getAndCheckOptArg(debugFlag, ch, g));
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className,"parseOption", "", "", "Debug = "+ cmonLog.debugLevel);
            debugFlag = true;
            break;
            
          case 'k': // random Key
            randomKey = getAndCheckOptArg(randomKeyFlag, ch, g);
            randomKeyFlag = true;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className,"parseOption", "", "", "Redis Server random Key = "+ randomKey);
            break;  
            
          case 'T': // Stats Type
            statsType = getAndCheckOptArg(statsTypeFlag, ch, g);
            statsTypeFlag = true;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className,"parseOption", "", "", "Stats Type = "+ statsType);
            break;
              
          case 'r': // Maximum Retry
            maxRetryConnection = Integer.parseInt(getAndCheckOptArg(currRetryFlag, ch, g));
            currRetryFlag = true;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className,"parseOption", "", "", "retry count = "+ maxRetryConnection);
            break;  
            
          case 'X': // Vector Prefix
            vectorPrefix = getAndCheckOptArg(vectorPrefixFlag, ch, g);
            vectorPrefixFlag = true;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className,"parseOption", "", "", "Argument Vector Prefix = "+ vectorPrefix);
            // The match ignores case, so NOPREFIX or noprefix both leave an empty prefix.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))//if we dont want to prefix then we get NOPREFIX
            {
              vectorPrefix = "";
            }
            break;
            
          case 'Q': // slow log disable
          {
           
            // Setting this to false turns slowlog collection on for the performance type.
            isSlowLogDisable = false;
  
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption","", "","isSlowLogDisable =" + isSlowLogDisable);
  
            break;
          }
        
          
          case 's': // Total number of slaves
            String slave = getAndCheckOptArg(totalSlavesFlag, ch, g);
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className,"parseOption", "", "", "Argument Total number of slaves = "+ slave);
            try
            {
              // A bad slave count does not stop parsing; it falls back to 0 and only logs the
              // exception.
              totalSlaves = Integer.parseInt(slave);
            }
            catch (Exception e)
            {
              totalSlaves = 0;
              cmonLog.debugLogStackTrace(className,"parseOption", "", "", "Exception in parsing connected Slaves = ",e);
            }
            
            totalSlavesFlag = true;
            break;
        
          case 't': // Connection timeout
            connTimeout = Integer.parseInt(getAndCheckOptArg(connTimeourFlag, ch, g));
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className,"parseOption", "", "", "Redis Server connection-timeout  = "+ connTimeout);
                  
            connTimeourFlag = true;
            break;
  
          // Because setOpterr(false) silences getopt, unknown options are only logged here and
          // otherwise skipped.
          case '?': // Invalid option
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className,"parseOption", "", "", "Ignoring Invalid option = " + (char)g.getOptopt());
            break;
  
          default:
            break;
        }
      }

      // usage logs the message and closes the monitor, so returning false here stops startMonitor
      // or main from running.
      if ((!hostFlag || !portFlag || !statsTypeFlag))
      {

        usage("Mandatory option -h/--host <Host>, -p/--port <port number>, -T/--statsName <Stats-Type>");
        return false;
      }
      // The type is validated here so that the type chains in runOnce and parseRedisInfo never see
      // an unknown value.
      if (! (statsType.equalsIgnoreCase(REDIS_ACTIVITY_STATS) || statsType.equalsIgnoreCase(REDIS_PERFORMANCE_STATS) ||
             statsType.equalsIgnoreCase(REDIS_CACHE_STATS) || statsType.equalsIgnoreCase(REDIS_SLAVE_STATS) ||
             statsType.equalsIgnoreCase(REDIS_SYSTEM_STATS) || statsType.equalsIgnoreCase(REDIS_DB_STATS) ||
             statsType.equalsIgnoreCase(REDIS_REPLICATION_STATS)) )
      {
        usage("Monitor -T/--statsName <Stats-Type> should be one of  either activity, slave, performance, cache, database, activity, system, replication");
        return false;
      }

      return true;
    }
    catch (Exception e)
    {
      // Any exception during parsing is logged as ERR_E270 with a Critical event, and the monitor
      // is closed.
      cmonLog.stackTraceLog(className,"parseOption", "", "", "Exception", e);
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog); 
      logEvent("Critical", "Error in Parsing arguments");
      closeMonitor((byte)0);
      return false;
    }
  }
  
  @Override
  public void usage(String mesg)
  {
    // Reports ERR_E306 to the client or executor, then closes the monitor, so callers must return
    // right after.
    Utils.logErrorMsg(className, outToClient, "ERR_E306", mesg, executor, cmonLog);
    cmonLog.errorLog(className,"parseOption", "", "", "Exception = " + mesg);
    closeMonitor((byte)0);
  }

    /**
     * Loops until a connection answers PING with PONG (returns true) or isTestOver reports the
     * test finished (returns false). After each failed attempt the connection is closed and
     * checkAndUpdateRetryCount receives the error text, the attempt's start time and the interval.
     */
    public boolean buildJedisClient()
    {
      if(cmonLog.debugLevel > 1) // Write Debug
        cmonLog.debugLog(className,"buildJedisClient","","", "method called. Host name = "+host +", Port = "+ port);
      
      String errMsg="";  // Error message
      long startTime = -1;
      while(true) // Do this infinitely. If required, loop will be broken.
      {
        startTime = System.currentTimeMillis();  // Initialize start time
        try
        {
          // If there is a request to stop test OR If current time reaches for scheduled test stop time then back out of test run.
          if(isTestOver())
            return false;
          
          // A fresh Jedis is built on every attempt; the one from a failed attempt was already
          // closed at the bottom of the loop.
          client = new Jedis(host, port, connTimeout);
          
          // AUTH is sent only for a non-empty password; with -e the stored text is decrypted
          // first.
          if(pwd != null && !pwd.equals("")){
            if(cmonLog.debugLevel > 3) // Write Debug
              cmonLog.debugLog(className,"buildJedisClient","","","Auth Password = ******");
          if(isEncryptedPassword)
              client.auth(cmonUtils.decryptText(pwd));
            else
              client.auth(pwd);
          }
          
         
          if(client != null)
          {
            String result = client.ping();
            // Only an exact PONG counts as success; it also resets currRetry so later failures
            // start counting from zero.
            if(result.equals("PONG"))
            {
              if(cmonLog.debugLevel > 3)
                cmonLog.debugLog(className,"buildJedisClient", "", "", "Connection made Successfully");
              currRetry = 0;
              return true;
            }
            errMsg = "Not geting acknowlegde from redis server after executing ping command " + result;
          }
          else
          {
            errMsg = "Error in making connection with redis server...";
          }
        }
        catch (Exception e)
        {
          errMsg = "Error in making connection with redis server due to : " + e.getMessage();
          cmonLog.stackTraceLog(className,"buildJedisClient", "", "", "Exception while authenticating Redis Server:", e);
        }
        // Closing here makes the next attempt start with no leftover connection.
        closeConnection(); // closing the connection
        checkAndUpdateRetryCount(errMsg, (byte)1, startTime,interval);
      }
    }
    
    /**
     * Can be called repeatedly: with a null client it only logs, and client ends as null even when
     * close throws.
     */
    public void closeConnection()
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className,"closeConnection", "", "", "Method Called , Closing connection for host = "+host +" ,port = "+ port);
      
      try
      {
        if(client != null)
        {
          client.close();  
          client  = null;
        }
      }
      catch (Exception e)
      {
        cmonLog.stackTraceLog(className,"closeConnection", "", "", "Exewhile shutting the Jedis connection", e);
        client = null;
      }
    }
    
    /**
     * Agent entry point: isFromMain is false, so the polling loop in runOnce runs only until
     * newMonParam reports an interrupt.
     */
    @Override
  public void startMonitor()
  {
      
    try
    {
      if(cmonLog.debugLevel > 2)
        cmonLog.debugLog(className,"startMonitor", "", "","Method called.");

      isFromMain = false; // Setting isFromMain, from where runOnce is called.
      if(parseOption(cmonUtils.convertStringTOStringArray(newMonParam.getCmdArgs())))
        runOnce();
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className,"startMonitor", "", "", "Caught exception in start monitor", e);
      closeMonitor((byte)0);
    }
  
  }

  @Override
  public void runOnce()
  {
    if(cmonLog.debugLevel > 1)
      cmonLog.debugLog(className,"runOnce", "", "", "method called");
    long lastTime= -1;
    try
    {
      // These two types get a result-index map for RedisDataReader; the others leave it null.
      if(statsType.equalsIgnoreCase(REDIS_DB_STATS) || statsType.equalsIgnoreCase(REDIS_REPLICATION_STATS) )
        indexResultMap = new HashMap<String, Integer>();
      // When buildJedisClient gives up, no reader is created and the monitor closes.
      if(!buildJedisClient())
      {
        closeConnection(); // Closing the connection   
        closeMonitor();
        return;
      } 
      
      // The reader shares the live client and this monitor, so it reads the same connection.
      redisDataReader = new RedisDataReader(cmonLog, statsType, interval, indexResultMap, totalSlaves, cmonUtils, isSlowLogDisable, client, this);

      // Runs while the parameters are not interrupted, or without that limit when started from
      // main.
      while((newMonParam != null && !newMonParam.isInterrupted()) || isFromMain)
      {
        // The cycle's start time is passed to sleepForInterval along with the interval.
        long s = System.currentTimeMillis();
      
        if(isTestOver())
        {         
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog); 
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className,"runOnce", "", "", "Test is over. Going to close monitor.");
         
          closeConnection(); // Closing the connection   
          closeMonitor();
          return;
        } 
        // calling for redis parse line output
        String resultInfo = null;
        
        // If ramdomkey is provided on reunning test, we shoul dcall another mehthod else info command is there.
        try{
          if(client !=null) // Query only when a client is available
          {
            if(randomKey != null && !randomKey.isEmpty())
            {
              // The lambda supplies randomKey's bytes as the command name, so it is sent with no
              // arguments. The reply is cast to byte[] and decoded, so a non-bulk reply throws and
              // is handled by the catch below.
              resultInfo = SafeEncoder.encode((byte[]) client.sendCommand((ProtocolCommand) () -> SafeEncoder.encode(randomKey)));
            }
            else
              resultInfo = client.info();
          }     
        }
        catch(Exception e){
          resultInfo = null;
          cmonLog.errorLog(className, "runOnce", "", "", "Caught exception to get output from Redis " + e.getMessage());
          logEvent("Critical", "Unable to get response of INFO command. "+ e.getMessage());
          
          /* If exception contains unknown command Then INFO command is not supported then no need to proceed futher so 
           * closing the monitor if command not found*/
          if(e.getMessage().contains("unknown command"))
          {
            closeConnection(); // Closing the connection                 
            closeMonitor((byte)0);
            return;
          }
        }
        
        // A non-empty reply resets the retry count; data is written only when both parsing and
        // capture succeed, but the cycle still sleeps either way.
        if(resultInfo != null  && !resultInfo.equals(""))
        {
          currRetry = 0;
          if(parseRedisInfo(resultInfo)){
            if(redisDataReader.captureMetrics(metricMap))
              printData();
          }
          sleepForInterval(s, interval);
        }
        else
        {
          // To verify wether conection is established with Redis or not we are calling Ping command
          boolean isAlive = false;
          // An empty or failed reply is checked with PING; the connection is rebuilt only when
          // PING fails or the client is null.
          try
          {
            isAlive = client != null && client.ping().equals("PONG");
          }
          catch (Exception e)
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Ping to Redis failed " + e.getMessage());
          }
          if(!isAlive)
          {
            closeConnection();
            buildJedisClient();
          }
          sleepForInterval(s, interval);
        }
      }
      // Reached once the loop condition fails, that is, after an interrupt on the agent path.
      closeConnection(); // Closing the connection                 
      closeMonitor();
    }
    catch (Exception e)
    {
      // Any unexpected exception in the cycle ends the monitor with a Critical event rather than
      // continuing.
      cmonLog.stackTraceLog(className,"runOnce", "", "", "Exception in runOnce", e);
      logEvent("Critical", "Caught Exception in RunOnce.");
      closeConnection();
      closeMonitor((byte)0);
      return;
    }
  }
  
  //////////////////////////////// key and value map ///////////////////////////////////////
  private boolean getPeformanceKeyMap()
  {
    if(cmonLog.debugLevel > 1) // Write Debug
      cmonLog.debugLog(className,"getPeformanceKeyMap", "", "", "Method called to generate Key Map for Stats Type = " + statsType);
    // Seeds the INFO field names with empty values; parseRedisInfo fills in only the names present
    // here.
    metricMap.clear();
    metricMap.put("total_commands_processed", "");
    metricMap.put("total_connections_received","");
    metricMap.put("total_net_input_bytes","");
    metricMap.put("total_net_output_bytes","");
    metricMap.put("sync_full","");
    metricMap.put("sync_partial_ok","");
    metricMap.put("sync_partial_err","");
    metricMap.put("latest_fork_usec","");
    metricMap.put("migrate_cached_sockets","");
      
    if(!isSlowLogDisable)
    {
      // On the first cycle no SLOWLOG GET is sent; zeros are reported and the current second
      // becomes the baseline.
      if(slowlogPrevTime ==0)
      {
        metricMap.put("slowLogQuiers", "0");
        metricMap.put("TotalSlowLogQueryTime", "0");
        
        slowlogPrevTime = System.currentTimeMillis()/1000;
      }
      else
      {
         List<Slowlog> slowlogs = null;
         try
         {
           slowlogs = client.slowlogGet();
           if(slowlogs == null)
           {
             cmonLog.errorLog(className, "getPeformanceKeyMap", "", "", "Captured slow log list is null from Redis["+ host +":"+ port +"]");
             // Returning false makes parseRedisInfo return false, so this cycle writes no data.
             return false;
           }
         }
         catch (Exception e)
         {
           // After a failed SLOWLOG GET the client is null, so the next cycle skips INFO, finds
           // the PING check false and reconnects.
           closeConnection();
           cmonLog.stackTraceLog(className, "getPeformanceKeyMap", "", "", "Exception in getting slow log command  from Redis ["+ host +":"+ port +"]", e);
           Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);   
           
           return false;
         }
        
        if(cmonLog.debugLevel > 4)
          cmonLog.debugLog(className,"getPeformanceKeyMap", "", "", "SlowLog Queris = " + slowlogs );
        
        // Count only slow log entries logged since the previous sample
        long countQueries = 0;
        long totalTime = 0;
        if(slowlogs!= null && slowlogs.size() > 0)
        {
          for(Slowlog slowLog : slowlogs)
          {
            // Timestamps are epoch seconds, and the test is inclusive. For example, with
            // slowlogPrevTime 1000 and entries at 999, 1000 and 1005 taking 20, 30 and 50 µs,
            // countQueries is 2 and totalTime is 80.
            if(slowLog.getTimeStamp() >= slowlogPrevTime)
            {
              countQueries++;
              totalTime = totalTime  + slowLog.getExecutionTime();
            }
          }
        }

        metricMap.put("slowLogQuiers", String.valueOf(countQueries));
        metricMap.put("TotalSlowLogQueryTime", String.valueOf(totalTime)); 
        
        if(cmonLog.debugLevel > 3) // Write Debug
          cmonLog.debugLog(className,"getPeformanceKeyMap", "", "", "SlowLog Queris = " + countQueries + ", Total Queries Time =  " + totalTime );
        
        // The baseline moves to now, so the next cycle counts only newer entries, apart from ones
        // in this same second.
        slowlogPrevTime = System.currentTimeMillis()/1000;
      }
      if(cmonLog.debugLevel > 3)
        cmonLog.debugLog(className,"getPeformanceKeyMap", "", "", "generated Key Map for Stats type " + statsType + " is = [ " + metricMap.toString() + " ]");
    }
    
    return true;
  }
  
  public boolean parseRedisInfo(String info)
  {
    try
    {
      if(cmonLog.debugLevel > 1)
        cmonLog.debugLog(className, "parseRedisInfo ", "", "", "Method called parsing the Info command output for stats type = " + statsType );

      // Each type first rebuilds its seed keys. Only performance can fail here; database just
      // clears the map because its keys are built from the dbN lines below.
      if(statsType.equalsIgnoreCase(REDIS_PERFORMANCE_STATS))
      {
        if(!getPeformanceKeyMap())
          return false;
      }
      
      else if(statsType.equalsIgnoreCase(REDIS_SYSTEM_STATS))
        getSystemMetricsKeyMap();
      else if(statsType.equalsIgnoreCase(REDIS_ACTIVITY_STATS))
        getActivityMetricsKeyMap();
      else if(statsType.equalsIgnoreCase(REDIS_CACHE_STATS))
        getCacheMetricsKeyMap();
      else if(statsType.equalsIgnoreCase(REDIS_SLAVE_STATS))
        getSlaveMetricMap();
      else if(statsType.equalsIgnoreCase(REDIS_DB_STATS))
        metricMap.clear(); //For this we are not setting performance here because all the DB metrics not fixed they can be key0,key1 etc(dynamic) so we are parsing line here only
      else if(statsType.equalsIgnoreCase(REDIS_REPLICATION_STATS))
        getReplicationMetricMap();

      // Accepts both \n and \r\n line endings from the INFO reply.
      String[] lines = info.split("\\r?\\n");
      double keysTotal = 0;
      double expiresTotal = 0;

      for(String line : lines)
      {
        
        line = line.trim();
        // Blank lines and section headers such as "# Server" carry no metric.
        if(line.isEmpty() || line.startsWith("#"))
          continue;
        
        // Splits on every colon, so "db0:keys=16,expires=0,avg_ttl=0" gives "db0" and
        // "keys=16,expires=0,avg_ttl=0".
        String[] keySEval = line.split(KEY_SAPARATOR);
        
        // Lines without a colon have no value and are ignored.
        if(keySEval.length < 2)
          continue;
        
       
        //For replication we have to prase thid line [slave0:ip=172.16.16.18,port=6394,state=online,offset=44325584,lag=1]
        if(statsType.equalsIgnoreCase(REDIS_REPLICATION_STATS))
        {
          if(keySEval[1].contains("ip") && keySEval[1].contains("port") && keySEval[1].contains("offset"))
          {
            if(cmonLog.debugLevel > 3)
              cmonLog.debugLog(className, "parseRedisInfo", "", "", "Parsing the line for stats " + statsType + " line is = "+ keySEval[1]);
            
            //keySEval[1] = ip=172.16.16.56,port=6375,state=online,offset=424064,lag=0
            String slaveData[] = keySEval[1].split(",");
            String offset = "0";
            String ip = "";
            String port = "";
            for (String temp : slaveData)
            {
              String[] tempSplit = temp.split("=");
              if(tempSplit[0].contains("ip"))
                ip = tempSplit[1];
              
              if(tempSplit[0].contains("port"))
                port = tempSplit[1];
              
              if(tempSplit[0].contains("offset"))
                offset = tempSplit[1];
             
            }
            // Creating a key with pipe seperator and value will be offset
            metricMap.put(keySEval[0]+ "|" + ip + ":" + port, offset);
            if(cmonLog.debugLevel > 3)
              cmonLog.debugLog(className, "parseRedisInfo", "", "", "Slave = " + keySEval[0] + "IP = "+ ip + "Port = "+ port + "Offset = "+ offset );
          }
        }
        
        //Activity, Cache and Database uses some common metrics like key,expire. So common parsing here for this 3 statstype
        // Capturing for keys:                 |keys=16,expires=0,avg_ttl=0|
        if( (statsType.equalsIgnoreCase(REDIS_CACHE_STATS) || statsType.equalsIgnoreCase(REDIS_DB_STATS) || statsType.equalsIgnoreCase(REDIS_ACTIVITY_STATS) ) 
            && keySEval[1].contains("keys") && keySEval[1].contains("expires"))
        {
          if(cmonLog.debugLevel > 3)
            cmonLog.debugLog(className, "parseRedisInfo", "", "", "Parsing the line for stats " + statsType + " line is = "+ keySEval[1]);
          
          // For cache and activity the counts are summed over all dbN lines: db0 keys=16 and db1
          // keys=4 store "keys" as "20.0", because the total is a double. Database stores
          // "db0|keys", "db0|expires" and "db0|avg_ttl" per line instead.
          String tempArr[] = keySEval[1].split(","); //keys=16,expires=0,avg_ttl=0
          for(String tempKey : tempArr) //key=1, expires = 0 , avg_ttl=0
          {
            String[] val = tempKey.split("=");
            
            
            if(val[0].indexOf("keys")> -1)
            {
              // Database keeps per-db values; other stats types sum keys over all dbs
              if(statsType.equalsIgnoreCase(REDIS_DB_STATS)) 
                metricMap.put(keySEval[0] + "|keys", String.valueOf(val[1]));
              else 
              {
                keysTotal = keysTotal + Double.parseDouble(val[1]);
                metricMap.put("keys", String.valueOf(keysTotal));
              }
                
            }
              
            
            if(val[0].indexOf("expires")> -1)
            {
              if(statsType.equalsIgnoreCase(REDIS_DB_STATS))
                metricMap.put(keySEval[0] + "|expires", String.valueOf(val[1]));
              else 
              {
                expiresTotal  = expiresTotal + Double.parseDouble(val[1]);
                metricMap.put("expires", String.valueOf(expiresTotal));   
              }
              
            }
            
            if(val[0].indexOf("avg_ttl")> -1)
            {
              if(statsType.equalsIgnoreCase(REDIS_DB_STATS))
                metricMap.put(keySEval[0] + "|avg_ttl", String.valueOf(val[1]));
            }
          }
        }
        
        
        // Outside the database type, a field is stored only if its builder seeded it, so unlisted
        // INFO fields are dropped and seeded fields absent from INFO stay empty.
        if(!statsType.equalsIgnoreCase(REDIS_DB_STATS)) // For this we are not setting performance here because all the DB metrics not fixed they can be key0,key1 etc(dynamic) so we are parsing line here only
        {
          if(metricMap.get(keySEval[0]) != null)
            metricMap.put(keySEval[0], keySEval[1]);  
        }
      }
      if(cmonLog.debugLevel > 4)
        cmonLog.debugLog(className, "parseRedisInfo", "", "", "After parsing info, metrics are = "+ metricMap.toString());
      
      return true;
    }
    catch (Exception e)
    {
      // A parse failure, such as a non-numeric key count or a pair without "=", logs ERR_E318 and
      // returns false, so the cycle writes nothing.
      cmonLog.stackTraceLog(className, "parseRedisInfo", "", "", "Caught exception in parsing info command", e);
      Utils.logErrorMsg(className, outToClient, "ERR_E318", "Caught exception in parsing the output of INFO command " +e.getMessage(), executor, cmonLog);
      return false;
    }
  }
  
  /**
   * Only the master offset is seeded; replica offsets are added under "slaveN|ip:port" keys during
   * parsing.
   */
  private void getReplicationMetricMap()
  {
    if(cmonLog.debugLevel > 1)
      cmonLog.debugLog(className,"getReplicationMetricMap", "", "", "method called.");
    metricMap.clear();
    metricMap.put("master_repl_offset", "");
  }

  /**
   * The map is not cleared, but re-putting these same three keys resets them to empty on every
   * cycle.
   */
  private void getSlaveMetricMap()
  {
    if(cmonLog.debugLevel > 1) // Write Debug
      cmonLog.debugLog(className,"getSlaveMetricMap", "", "", "method called.");

    metricMap.put("rdb_changes_since_last_save", "");
    metricMap.put("master_last_io_seconds_ago", "");
    metricMap.put("master_link_down_since_seconds", "");
  }

  /**
   * keys and expires are filled from the summed keyspace lines rather than by the generic
   * seeded-name match.
   */
  private void getCacheMetricsKeyMap()
  {
    metricMap.clear();
    metricMap.put("keyspace_misses", "");
    metricMap.put("keyspace_hits", "");
    metricMap.put("keys", "");
    metricMap.put("total_connections_received","");
    metricMap.put("rejected_connections","");
    metricMap.put("expires","");
    metricMap.put("rdb_last_bgsave_time_sec", "");      
    
  }
  


  /**
   * The keyspace branch also adds an "expires" total for this type even though it is not seeded
   * here.
   */
  private void getActivityMetricsKeyMap()
  {
    if(cmonLog.debugLevel > 1)
      cmonLog.debugLog(className,"getActivityMetricsKeyMap", "", "", "method called to generate key Map for stats type " + statsType);
    //Cleaning map so can be used for another statstype
    metricMap.clear();
    metricMap.put("evicted_keys", "");
    metricMap.put("connected_clients","");
    metricMap.put("expired_keys","");
    metricMap.put("connected_slaves","");
    metricMap.put("blocked_clients","");
    metricMap.put("client_longest_output_list","");
    metricMap.put("client_biggest_input_buf","");
    metricMap.put("keys","");
    metricMap.put("role", "");
    if(cmonLog.debugLevel > 3)
      cmonLog.debugLog(className,"getActivityMetricsKeyMap", "", "", "generated Key Map for stats type = " + statsType + " is  [ " + metricMap.toString() + " ]");
    
  }
  
  
  /**
   * Every seeded field is filled only by the generic seeded-name match in parseRedisInfo.
   */
  private void getSystemMetricsKeyMap()
  {
    if(cmonLog.debugLevel > 1)
      cmonLog.debugLog(className,"getSystemMetricsKeyMap", "", "", "method called to generate key Map for stats type " + statsType);
    metricMap.clear();
    metricMap.put("used_memory", "");
    metricMap.put("mem_fragmentation_ratio","");
    metricMap.put("used_cpu_user","");
    metricMap.put("used_cpu_sys", "");
    metricMap.put("master_sync_last_io_seconds_ago", "");
    metricMap.put("used_memory_rss","");
    metricMap.put("used_memory_peak","");
    metricMap.put("used_memory_lua","");
    metricMap.put("uptime_in_seconds","");
    metricMap.put("uptime_in_days","");
    metricMap.put("used_cpu_sys_children","");
    metricMap.put("used_cpu_user_children","");
    if(cmonLog.debugLevel > 3)
      cmonLog.debugLog(className,"getSystemMetricsKeyMap", "", "", "generated Key Map for stats type = " + statsType + " is  [ " + metricMap.toString() + " ]");
    
    
  }
  
  
  
  
  /**
   * Writes the reader's formatted result; when more than one sample is configured, the result is
   * wrapped in SAMPLE_BEGIN and SAMPLE_END lines.
   */
  private void printData()
  {
    if(cmonLog.debugLevel > 1) // Write Debug
      cmonLog.debugLog(className,"printData", "", "", "Method started");
    
    // Separator and prefix come from the inherited strVectorSeparator and the -X value; NOPREFIX
    // has already turned the prefix into an empty string.
    String dataString = redisDataReader.printResult(strVectorSeparator, vectorPrefix);
    if(cmonLog.debugLevel > 3)  // Write Debug
      cmonLog.debugLog(className,"printData", "", "", "resultant data to print data is = [ " + dataString+ " ]");
    try
    {
      if(dataString != null)
      {
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className,"printData", "", "", "Result = " + dataString);
          
          if(newMonParam != null && newMonParam.getNumSamples() > 1)
            sendData("SAMPLE_BEGIN\n");
          sendData(dataString);
          
          if(newMonParam != null && newMonParam.getNumSamples() > 1)
            sendData("SAMPLE_END\n");
        }
      }
      else
      {
        // A null result is only logged; the next cycle produces a new one.
        cmonLog.errorLog(className,"printData", "", "", "DataString in null. So will retry to send data in next sample.");
      }
    }
    catch (Exception e)
    {
      // cannot write to client.. which means client has disconnected by closing socket. so, exit gracefully.
      Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog);
      // A failed write is treated as the client having disconnected, so the monitor closes.
      cmonLog.stackTraceLog(className,"printData", "", "", "Connection closed by Netstorm -", e);
      
      logEvent("Critical", "Connection closed by netstorm");     
      closeMonitor();
    }
  }
  
  
  /**
   * Standalone entry point: writes to standard output, and the polling loop is not bound by an
   * interrupt flag.
   */
  public static void main(String[] args)
  {

    cm_redis_stats cmRedisPerformance = new cm_redis_stats();

    cmRedisPerformance.isFromMain = true;
    cmRedisPerformance.outToClient = new DataOutputStream(System.out);
  if(!cmRedisPerformance.parseOption(args))
    return;
   
    cmRedisPerformance.runOnce();
  }
  
  /**
   * Changes the shared log level at runtime; it has the same effect as -D.
   */
  @Override
  public void setDebugLevel(byte debugLogLevel)
  {
    cmonLog.debugLevel = debugLogLevel;
  }

}
