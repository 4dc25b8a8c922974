/*
 * Periodically samples per-channel order statistics from a commerce database over JDBC and streams
 * them to the monitoring client as numbered vector lines. parseOption fills a DBConfiguration from
 * command-line options. runOnce then loads the query set for the configured database type,
 * connects, and loops. Each pass builds a time window of one interval ending now, runs five
 * queries in a fixed order, and lets each result handler merge its rows into
 * oracleDBClientOrederMap, keyed by a readable channel name. printData turns that map into vector
 * lines, sends them and empties the map; the loop then checks for test end or heartbeat loss and
 * sleeps out the rest of the interval. Failures are counted in currRetry, and an exception in the
 * loop goes through restartMonitor, which calls runOnce again until the retry limit closes the
 * monitor.
 */
package com.dorrerio.monitoring.custom.oracle_atg_db;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.DBConfiguration;
import com.dorrerio.monitoring.common.DBConnectionFactory;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One instance holds one connection and the per-cycle maps as instance state, so each instance
 * serves a single monitor run driven by runOnce.
 */
public class cm_oracledb_atg_channel_stats extends cm_generic_monitor implements Monitor 
{
  /**
   * Shared JDBC connection used by every query. connect and closeConnection replace it or set it
   * to null, and runOnce reconnects when it is null or closed.
   */
  Connection conn = null;
  String hostName;
  String port;
  String userName;
  String password;
  String dbName;
	
  /**
   * Starts false, and restartMonitor sets it to true. After that, a failed connect only logs
   * instead of closing the monitor. parseOption declares a local variable with the same name,
   * which does not touch this field.
   */
  private boolean retryFlag; 
  private OutputStream os = null;
  /**
   * Maps a channel name such as WebStore or Others to the model that the five result handlers fill
   * during one cycle; printData sends the map and then clears it.
   */
  private HashMap<String, OracleATGChannelModel>oracleDBClientOrederMap = new HashMap<String, OracleATGChannelModel>();
  /**
   * Maps each vector name, prefix included, to the sequence id it was first sent with. printData
   * adds an entry the first time a name appears and passes the whole map to the delete-vector
   * check.
   */
  private HashMap<String, Integer> vecSeqIDMap = new HashMap<String, Integer>();
  /**
   * Holds the current query window: key 1 is the start and key 2 the end, matching the JDBC
   * parameter indexes they are bound to in executeOrdersQuery.
   */
  private HashMap<Integer, Timestamp> timeRangeMap = new HashMap<Integer, Timestamp>();
	
  private boolean isPasswordEncrypted = false;
  
  /**
   * Created anew at the start of each runOnce call from the configured database type; getQuery
   * reads the SQL text from it.
   */
  private ATGDBQuery atgdbQuery = null;
	
  /**
   * Builds connections from configuration, which parseOption fills and runOnce completes with the
   * driver and URL.
   */
  DBConnectionFactory connectionFactory = null;
  DBConfiguration configuration = new DBConfiguration();

  /**
   * Milliseconds the last batch of queries took. It stays 0 until a batch has been timed, and
   * runOnce treats 0 as a request to sleep the full interval.
   */
  long lastQueryTime = 0;
  /**
   * Next vector sequence id to hand out. It is post-incremented, so ids run 0, 1, 2 in order of
   * first appearance.
   */
  private int vecSeqIDs;

  /**
   * Stays null when the no-argument constructor is used, which makes printData skip the
   * SAMPLE_BEGIN and SAMPLE_END markers.
   */
  private MonParameters monParam = null;
  /**
   * Uses a 12-hour clock with an AM/PM marker and milliseconds. generateQueryParameter formats and
   * parses with this same object, so the round trip keeps the millisecond value.
   */
  SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy hh.mm.ss.SSS aaa");
	 
  /**
   * Internal query codes. getQuery maps them to ATGDBQuery ids, and executeOrdersQuery uses them
   * to pick the result handler and any extra parameters.
   */
  private static byte QUERY_CASHBACK_ORDER = 1;
  private static byte QUERY_ORDER_SHIPPING = 2;
  private static byte QUERY_AVERAGE_ITEM_PER_ORDER = 3;
  private static byte QUERY_CASH_REDEEM = 4;
  private static byte QUERY_CANCIL_ORDER = 5;
	
  /**
   * Used by main for a run from the shell. No executor or server is set, so closeMonitor ends the
   * JVM and runOnce checks only for test end.
   */
  public cm_oracledb_atg_channel_stats() 
  {
    debugLogfileName = "cm_oracledb_atg_channel_stats_debug";
    errorLogfileName = "cm_oracledb_atg_channel_stats_error";
    className = "ccm_oracledb_atg_channel_stats";
    configureLogsAndParam(null);
    connectionFactory = new DBConnectionFactory(cmonLog, cmonUtils, configuration);
  }

  /**
   * Used when a MonitorExecutor runs the monitor. closeMonitor then asks the executor to end the
   * thread, and runOnce polls isMonitorOver instead of reading heartbeats.
   */
  public cm_oracledb_atg_channel_stats(MonitorExecutor monitorExecutor) 
  {
    executor = monitorExecutor;
    debugLogfileName = "cm_oracledb_atg_channel_stats_debug";
    errorLogfileName = "cm_oracledb_atg_channel_stats_error";
    className = "ccm_oracledb_atg_channel_stats";
    configureLogsAndParam(executor.getMonParameters());
    monParam = executor.getMonParameters();
    connectionFactory = new DBConnectionFactory(cmonLog, cmonUtils, configuration);
  }
  
  /**
   * Used when a Server runs the monitor over a client socket. startMonitor takes the output stream
   * from that socket, and runOnce reads heartbeats through this server.
   */
  public cm_oracledb_atg_channel_stats(Server server) 
  {
    this.server = server; 
    debugLogfileName = "cm_oracledb_atg_channel_stats_debug";
    errorLogfileName = "cm_oracledb_atg_channel_stats_error";
    className = "ccm_oracledb_atg_channel_stats";
    configureLogsAndParam(server.monParameters);
    monParam = server.monParameters;
    connectionFactory = new DBConnectionFactory(cmonLog, cmonUtils, configuration);
  }

  /***************************************************************
   * Method usage(String usage), this is used for write error message in logfile   
   * if Java agent and given Invalid argument then closed that monitor 
   ***************************************************************/
  @Override
  public void usage(String err) 
  { 
    // Logs the caller's reason first, then the option summary. The closeMonitor call afterwards
    // ends the monitor thread or, in a shell run, exits the process.
    logEvent("Critical", err);

    // Need to provide description of all arguments
    logEvent("Critical", "Usage - java " + className + " -h/--host <Host>, "
              + "-p/--port <port number>, -U/--user <User Name>, -P/--pwd <Password>, -n/--dbName <DB Name>, -i/--interval <Interval in milli-seconds>, -r/--isEncryptPwd <Retry flag>, -D/--isDebug <To enable debug log>, "
              + "-X/--vecPrefix <vector prefix>, -t/--dbType <Database type>");

    closeMonitor();
    return;
  }

  /***************************************************************
   * method parseOption(String args), for parsing arguments 
   * For Java agent, command line is going as an argument, connection is getting established.
   * and Vectors are created for monMessages 
   ***************************************************************/
  @Override
  public boolean parseOption (String[] args) 
    {
    // Returns true only when host, port, user, password and database name were all given. Any
    // exception while parsing, such as a non-numeric port, is logged and gives false.
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.");

    try {
      // Each flag records that its option has already been seen, and is handed to
      // getAndCheckOptArg together with the option.
      boolean hostFlag = false, portFlag = false, userFlag = false, passwordFlag = false,
                dbNameFlag = false, intervalFlag = false, vecPrefixFlag = false, retryFlag = false, dbTypeFlag = false;

      int c, encryptFlag = 0;
      String optargs;

      // The eleven long options mirror the short option string below. Letters followed by a colon
      // in that string take an argument, while D and e are plain switches.
      LongOpt longopts[] = new LongOpt[11];

      // Host/IP
      longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h'); // (Name, Arg Type, StringBuffer flag = null, Return value)
      longopts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[2] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[3] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[4] = new LongOpt("dbName", LongOpt.REQUIRED_ARGUMENT, null, 'n');
      longopts[5] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[6] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[7] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[8] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[9] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null , 'e');
      longopts[10] = new LongOpt("dbType", LongOpt.REQUIRED_ARGUMENT, null, 't');
	
      // Parse all arguments whether it is valid or invalid
      Getopt g = new Getopt(className, args, "h:p:U:P:n:i:r:X:t:De", longopts); // No exception in case of invalid arguments
      g.setOpterr(false); // Set to true if you want to see Error message from Java

      // Need to add validation for field length and chage the strings
      while ((c = g.getopt()) != -1) {
        switch (c) {
          case 'i':
            optargs = getAndCheckOptArg(intervalFlag, c, g);
            intervalFlag = true;
            // ValidateInterval turns the text into the millisecond interval, which sets both the
            // query window length and the sleep in runOnce.
            interval = cmonUtils.ValidateInterval(optargs);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Interval = " + optargs + ", After validation Interval = " + interval);
            break;
              
          case 'r':
            optargs = getAndCheckOptArg(retryFlag, c, g);
            retryFlag = true;
            // A non-numeric value is only logged, and maxRetryConnection keeps whatever value it
            // already had.
            try {
              maxRetryConnection = Integer.parseInt(optargs);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Retry = " + maxRetryConnection);
            } catch (Exception e) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Incorrect Argument Retry = " + optargs + ", Setting default value 60");
            }
            break;
 
          case 'X':
            optargs = getAndCheckOptArg(vecPrefixFlag, c, g);
            vecPrefixFlag = true;
            vectorPrefix = optargs;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Vector Prefix = " + vectorPrefix );

            // NOPREFIX in any letter case means no prefix, so printData uses the bare channel
            // names as vector names.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
              vectorPrefix = "";
            }
            break;
												
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;

          case 'e':
            // Only marks the password as encrypted in configuration; the password text itself
            // still comes from -P.
            configuration.setPasswordEncrypted(true);
            encryptFlag = 1;
            break;

          case 'h':
            optargs = getAndCheckOptArg(hostFlag, c, g);
            hostFlag = true;
            configuration.setHost(optargs);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Host/IP for Oracle ATG DB Server = " + configuration.getHost());
            break;
														
          case 'n':
            optargs = getAndCheckOptArg(dbNameFlag, c, g);
            dbNameFlag = true;
            configuration.setDbName(optargs);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Databse Name as = " + configuration.getDbName());
            break;
														
          case 'p':
            optargs = getAndCheckOptArg(portFlag, c, g);
            portFlag = true;
            // Integer.parseInt throws on a non-numeric port, and the outer catch turns that into a
            // false return.
            configuration.setPort(Integer.parseInt(optargs));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Port for Oracle ATG DB Server = " + configuration.getPort());
            break;
														
          case 'U':
            optargs = getAndCheckOptArg(userFlag, c, g);
            userFlag = true;
            configuration.setUser(optargs);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "User Name for Oracle ATG DB Server = " + configuration.getUser());
            break;
												 
          case 'P':
            optargs = getAndCheckOptArg(passwordFlag, c, g);
            passwordFlag = true;
            configuration.setPassword(optargs);
            cmonLog.debugLog(className, "parseOption", "", "", "Password for Oracle ATG DB Server = ******");
            break;	
          case 't':
            // the duplicate check flag for dbType is set after the check
            optargs = getAndCheckOptArg(dbTypeFlag, c, g);
            dbTypeFlag = true;
            configuration.setDbType(optargs);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Given value of DBType is = " + configuration.getDbType());
            break;	
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        }
      }
 
      // Check mandatory parameters
      if (!hostFlag || !portFlag || !userFlag || !passwordFlag || !dbNameFlag) {
        // All five connection options are required. A missing one logs usage and closes the
        // monitor, and the false return makes callers skip runOnce.
        usage("Mandatory option -h/--host <Host>, -p/--port <port number>, -U/--user <User Name> -P/--pwd <Password> -n/--dbName <DB Name>");
        return false;
      }
      
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing arguments = ", e);
      return false;
    }
  }

/********************************************************************************************************************************** 
  * This method initModel() is used to reset all values of OracleATGChannelModel object
  */
 
 private void initModel() 
 {
	// printData already empties the map after sending, so after a good cycle this loop has nothing
	// to do. After a failed cycle it resets the models that earlier queries filled, while keeping
	// their map entries for the next cycle.
	Iterator<Map.Entry<String, OracleATGChannelModel>> iterator = oracleDBClientOrederMap.entrySet().iterator();
	while(iterator.hasNext()) 
	{
               Map.Entry<String, OracleATGChannelModel> entry = iterator.next();
		entry.getValue().clear();
	}
  }
 
  /***************************************************************
   * Method: printData
   * Sends the collected data of each channel, followed by delete vector messages if any.
   ***************************************************************/
  private void printData() 
  {
    cmonLog.debugLog(className, "printData", "", "", "Method Started");
    // All lines are built first and sent afterwards, so the optional sample markers enclose the
    // whole batch.
    ArrayList<String> dataList = new ArrayList<String>();
    HashMap<String, String> currentVectors = new HashMap<String, String>();
    String key;
	try 
	{
		// Iterate oracleDBClientOrederMap to send row
		if (oracleDBClientOrederMap.size() > 0) 
		{
		   Iterator<Map.Entry<String, OracleATGChannelModel>> iterator = oracleDBClientOrederMap.entrySet().iterator();
		   while(iterator.hasNext()) 
		   {
				Map.Entry<String, OracleATGChannelModel> entry = iterator.next();
				OracleATGChannelModel result = entry.getValue();
					
				key = entry.getKey();

				// The prefix is joined to the channel name with strVectorSeparator. The NOPREFIX
				// check repeats the one in parseOption.
				if ((vectorPrefix != null) && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
					key = vectorPrefix + strVectorSeparator + key;
					
				// Every name sent this cycle is recorded here, so the delete-vector check can
				// compare it with all names that were ever given an id.
				if(!currentVectors.containsKey(key))
				    currentVectors.put(key, "");

				// On a name's first appearance the line carries the id, a colon and the name
				// before the bar, e.g. 0:WebStore|data when no prefix is set; later cycles send
				// only 0|data.
				if (!vecSeqIDMap.containsKey(key)) 
				{
					vecSeqIDMap.put(key, vecSeqIDs++);
					cmonLog.debugLog(className, "printData", "", "","result, Index = " + vecSeqIDMap.get(key)
										+ " ,vector Name = " + key + ", data = " + result.printResult());
					dataList.add(vecSeqIDMap.get(key) + ":" + key + "|" + result.printResult());
				}
				else 
				{
					cmonLog.debugLog(className, "printData", "", "", "result, Index = " + vecSeqIDMap.get(key) + ", data = " + result.printResult());
					dataList.add(vecSeqIDMap.get(key) + "|" + result.printResult());
				}
			}
		}
		
		// Here we wiil send Sample Block in one go instead of send one by one each counetr data.
		if(monParam != null && monParam.getNumSamples() > 1) // In case of test mon we will send sample begin and end, Send sample begin.
			sendData("SAMPLE_BEGIN\n");

		if (dataList.size() > 0) 
		{
			for (String str : dataList) 
			{
				cmonLog.debugLog(className, "printData", "", "", "Result = " + str);
				sendData(str);
			}
		} 
		else 
		{
			cmonLog.debugLog(className, "printData", "", "", "Sample is not captured");
		}

		// Send Delete Vector, if any
		String dltVector = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap, currentVectors);
		if (!dltVector.equals("")) 
		{
			cmonLog.debugLogAlways(className, "printData", "", "", "Sending delete vector messsage for " + dltVector);
			sendData(dltVector);
		}

		if(monParam != null && monParam.getNumSamples() > 1) // In case of test mon we will send sample begin and end, Send sample end.
			sendData("SAMPLE_END\n");

		// Emptying the map means the next cycle builds its channel models afresh, so a channel
		// with no rows in that cycle is absent from currentVectors.
		oracleDBClientOrederMap.clear();
	} 
	catch (Exception e) 
	{
		// Any failure while sending is treated as the client having gone away, so the monitor is
		// closed rather than retried.
		cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
		logEvent("Critical", "Connection closed by netstorm");
		closeMonitor();
		return;
	}
  }
 
 /*****************************************************************
 * This is the main method of the monitor,  
 * using this method execteQueryAndCalcValues() method will be called   
 ******************************************************************/
 @Override
  public void runOnce() 
  {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");
	  
    try {
	// The query set, driver and URL are reloaded on every call, including each call made from
	// restartMonitor.
	atgdbQuery = new ATGDBQuery(configuration.getDbType(), cmonLog, cmonConfig);

		// Without the query configuration there is no SQL to run, so the monitor closes instead of
		// retrying.
		if(!atgdbQuery.loadbQueryFromConfig())
		{
			cmonLog.debugLogAlways(className, "runOnce", "", "", "Unable to read query configuration file successfully. so closing monitor.");
			cmonLog.debugLog(className, "runOnce", "", "", "Unable to read query configuration file successfully. so closing monitor.");
			logEvent("Critical", "Unable to read query configuration file successfully. so closing monitor.");

			closeMonitor();
			return;
		}

		// Driver and URL must be in configuration before connect, because connectionFactory builds
		// the connection from it.
		configuration.setDriver(atgdbQuery.getDriver());
    		configuration.setUrl(atgdbQuery.getURL());

      // A null first connection ends this run through usage, which logs and closes the monitor.
      if (connect() == null) {
        usage("Connection is not establised for Oracle Server (" + hostName + ":" + port + ")");
        return;
      }
			
      // Each pass produces one sample: check for test end, ensure a connection, query, send, check
      // the peer, reset, then sleep.
      while (true) {
        if(cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor();
          return;
        }

        // A connection that was lost, or closed by a failed query, is reopened here. Each failed
        // reopen counts one retry and loops again at once without sleeping, and reaching
        // maxRetryConnection closes the monitor.
        if (conn == null || conn.isClosed()) {
          cmonLog.debugLog(className, "runOnce", "", "", "trying to make new connection to oracle server as previous connection was closed.");
          if(connect() == null) {
            currRetry ++;
            if(currRetry == maxRetryConnection) {
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
              closeMonitor();
              return;
            }
            continue;
          }
          // A successful reopen clears the retry count.
          currRetry = 0;;
        }

        // Success clears the count before sending, while a failure increments it and the loop
        // still sleeps. Example: with maxRetryConnection 3, failures move the count to 1, 2 and 3,
        // and the fourth failure in a row finds it equal to 3 and closes the monitor.
        if(execteQueryAndCalcValues())
        {
          currRetry = 0;
	  printData();
        } else {
          if (currRetry == maxRetryConnection) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
            closeMonitor();
            return;
          } else {
            currRetry++;
            logEvent("Critical", "Oracle Server (" + hostName + ":" + port + ") Stats are not able to captured. Current Retry Count = " + currRetry);
          }
        }

        // Server mode reads a heartbeat from the client, and executor mode asks the executor
        // whether the monitor is over. A shell run has neither and relies on the test-end check
        // alone.
        if (this.server != null){
          if (this.server.readHearBeatMessageFromNS() == Server.CONNECTION_CLOSED) {
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor = " + className);
            closeMonitor();
            return;
          }
        } else if (executor != null) {
          if (executor.isMonitorOver()) {
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            return;
          }
        }

        //Reset the map after sending the data to NS
        initModel();

        // Sleeps out what the queries left of the interval: with interval 60000 and lastQueryTime
        // 2500 it sleeps 57500 ms. If the queries took 60000 ms or more, the next sample starts at
        // once.
        if (lastQueryTime > 0) {
          if(lastQueryTime < interval) {
            long sleep = (interval - lastQueryTime);
            cmonLog.debugLog(className, "runOnce", "", "", "Last Query taken time = " + lastQueryTime + " ms. so monitor will sleep for = " + sleep + " ms.");
            Thread.sleep(sleep);
          } else {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Last query taken time(" + lastQueryTime + " ms) is more than interval(" + interval +"). So monitor won't sleep, monitor is going to captured another sample");
          }
        } else {
          // This branch is reached only while lastQueryTime is still 0, before any batch has been
          // timed.
          cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
          Thread.sleep(interval);
        }
      }//End of While

    }catch (Exception e) {
      // Any exception in the loop, including an interrupted sleep, leads to restartMonitor, which
      // pauses and then calls runOnce again.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
      logEvent("Critical", "Connection with java process is disconnected. Retrying with " + (currRetry + 1));
      restartMonitor();
    }
  }

    /**************************************************************************************
   * in this method retry for particular monitor is happening 
   *************************************************************************************/
  public void restartMonitor()
  {
    // Waits one interval, then returns early if the test has ended or the retry limit is reached.
    // Otherwise it counts a retry and calls runOnce again, so each restart adds a nested call on
    // the same stack.
    cmonLog.debugLogAlways(className, "restartMonitor", "", "", "Method started for retry count = " + (currRetry+1));
    try {
      Thread.sleep(interval);
    } catch (InterruptedException ex) {
      cmonLog.errorLog(className, "restartMonitor", "", "", "Exception in retryInterval.");
    }

    if(cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
      cmonLog.debugLogAlways(className, "restartMonitor", "", "", "Test is over = " + strTestRun);
      closeMonitor();
      return;
    }

    // From here on, connect only logs failures instead of closing the monitor, leaving the retry
    // limit to decide when to stop.
    retryFlag = true;
    // With maxRetryConnection 3, restarts proceed while currRetry is 0, 1 and 2; the call that
    // finds 3 closes the monitor.
    if (currRetry >= maxRetryConnection) {
      cmonLog.errorLog(className, "restartMonitor", "", "", "Method called for " + currRetry + " time. Maximum limit '" + maxRetryConnection + "' reached for retrying a new connection. Closing the Monitor.");
      closeMonitor();
      return;
    }
    currRetry++;
    cmonLog.debugLogAlways(className, "restartMonitor", "", "", "Calling RunOnce method again.");
    runOnce();
  }

  /********************************
  * for connection establishment of database
  **********************************/
  private Connection connect() 
  {
    cmonLog.debugLogAlways(className, "connect", "", "", "method called with hostname = " + hostName + " Port = " + port + " db name = " + dbName);
	
    try {
      // Closes any previous connection before asking the factory for a new one, so a reconnect
      // from runOnce does not leave the old handle open.
      closeConnection();
      conn = connectionFactory.getConnection();
    } catch (SQLException sqlE) {
      // Before restartMonitor has run, a connection error is fatal and closes the monitor.
      // Afterwards it is only logged, and the caller counts a retry.
      if(retryFlag) {
        cmonLog.debugLogAlways(className, "connect", "", "", "Error is coming to make connection  Error Code is: "+sqlE.getErrorCode()+ " and SQL state is :"+sqlE.getSQLState() );
        cmonLog.errorLog(className, "connect", "", "", "Error is coming to make connection  Error Code is: "+sqlE.getErrorCode()+ " and SQL state is :"+sqlE.getSQLState());
      } else {
        logEvent("Critical", "Exception in establishing connection with server.");
        cmonLog.stackTraceLog(className, "connect", "", "", "Exception is coming in making connection to database server = ", sqlE);
        closeMonitor();
      }
    } catch (Exception e) {
      if(retryFlag) {
        cmonLog.errorLog(className, "connect", "", "", "unable to create connection , trying from restartMonitor.");
      } else {
        cmonLog.stackTraceLog(className, "connect", "", "", "Exception is coming in making connection to database server ", e);
        closeMonitor();
      }
    }
	
	// Returns null after a failure when closeConnection had cleared conn, which runOnce treats as
	// a failed connect.
	return conn;
  }
	
  @Override
  public void closeMonitor() 
  {
    // Every path closes the connection. The last path exits the JVM, so in a shell run nothing
    // after this call executes.
    if (server != null) {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      closeConnection();
      server.endMonitorThread (strTestRun);
    } else if (executor != null) {
      cmonLog.debugLogAlways(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      closeConnection();
      executor.endMonitorThread ();
    } else {
      // Following code only for running monitor directly on shell
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
      closeConnection();
      System.exit(0);
    }
  }

  private boolean generateQueryParameter() 
  {
	cmonLog.debugLog(className, "generateQueryParameter", "", "", "method called.");	
	try 
	{
		// The window is the last interval ending now: with interval 60000 and now at 10:15:30.250,
		// start is 10:14:30.250 and end is 10:15:30.250.
		long currentTimeStamp = System.currentTimeMillis();

		String startDate = "";
		String endDate = "";

		java.util.Date convEndDate = new java.util.Date(currentTimeStamp );
		startDate = dateFormatter.format(new java.util.Date(currentTimeStamp - interval));
		endDate = dateFormatter.format(convEndDate);

		cmonLog.debugLog(className, "generateQueryParameter", "" , "" ,"Query start date time: - " + startDate + " ,Query end Date time: - "+ endDate);

		// Parsing the formatted text back gives the same instants because the pattern keeps
		// milliseconds. A parse error returns false, which makes execteQueryAndCalcValues skip
		// every query.
		Timestamp startTime = new Timestamp(dateFormatter.parse(startDate).getTime());
		Timestamp endTime = new Timestamp(dateFormatter.parse(endDate).getTime());

		timeRangeMap.put(1, startTime);
		timeRangeMap.put(2, endTime);
		return true;
	} 
	catch (Exception e) 
	{
		cmonLog.stackTraceLog(className, "generateQueryParameter", "", "","Exception is parsing the date time", e);	
	}

	return false;
  }
 
  private void closeConnection() 
  {
    cmonLog.debugLog(className, "closeConnection", "", "", "method called");
    // With no connection there is nothing to do. conn is set to null only after a successful
    // close, so a failed close keeps the old reference.
    if(conn == null) 
    {
      return;
    }
    try 
    {
      conn.close();
      conn = null;
    } 
    catch (SQLException e) 
    {
      cmonLog.stackTraceLog(className, "closeConnection", "", "", "Unable to close the Connection" , e);
    }
  }
 
 /*****************************************************************************************************************************
  * this method executes all channel stats queries and sets data in maps 
  ******************************************************************************************************************************/
 private boolean execteQueryAndCalcValues() 
 {
   cmonLog.debugLog(className, "execteQueryAndCalcValues", "", "", "method called.");	
   try 
   {
      // Without a time window no query can bind its parameters, so the cycle counts as failed.
      if(!generateQueryParameter())
        return false;

	long startTimeStamp = System.currentTimeMillis();
        boolean receivedResult = false;

	// The && chain runs the five queries in this order and stops at the first one that returns
	// false. Models filled by earlier queries stay in the map and are reset by initModel.
	if(executeOrdersQuery(QUERY_CASHBACK_ORDER) && executeOrdersQuery(QUERY_ORDER_SHIPPING)&& executeOrdersQuery(QUERY_AVERAGE_ITEM_PER_ORDER) && executeOrdersQuery(QUERY_CASH_REDEEM) && executeOrdersQuery(QUERY_CANCIL_ORDER))
        {
		// lastQueryTime covers the whole chain, whether it succeeded or not, and runOnce subtracts
		// it from the interval.
		lastQueryTime = System.currentTimeMillis() - startTimeStamp;
		receivedResult = true;	
        }
	else
	{
		lastQueryTime = System.currentTimeMillis() - startTimeStamp;
		cmonLog.errorLog(className, "execteQueryAndCalcValues", "", "", "WQuery Execution status = " + receivedResult);
		receivedResult = false;
	}
	return receivedResult;
   } 
   catch (Exception e) 
   {
     // An unexpected exception, such as a number a handler cannot parse, closes the connection so
     // the next loop pass reconnects.
     cmonLog.stackTraceLog(className, "execteQueryAndCalcValues", "" ,"" ,"Exception is coming in execute query as follows: - " , e);
     closeConnection();
   }
	
   return false;
  }

  private String getQuery(byte queryType) 
  {

	// Translates internal codes 1 to 5 into the ids 15 to 19 passed to ATGDBQuery; any other code
	// gives an empty string.
	if(queryType == QUERY_CASHBACK_ORDER)
		return atgdbQuery.getQuery((byte)15);
	 else if (queryType == QUERY_ORDER_SHIPPING)
		 return atgdbQuery.getQuery((byte)16);
	 else if(queryType == QUERY_AVERAGE_ITEM_PER_ORDER)
		 return atgdbQuery.getQuery((byte)17);
	 else if(queryType == QUERY_CASH_REDEEM)
		 return atgdbQuery.getQuery((byte)18);
	 else if(queryType == QUERY_CANCIL_ORDER)
		 return atgdbQuery.getQuery((byte)19);
	 else 
		 return "";
  }

  private boolean executeOrdersQuery(byte queryType)
  {
    cmonLog.debugLog(className, "executeOrdersQuery", "" , "" , "method called. Query Type = " + queryType + ", Time Range = " + timeRangeMap);	
    PreparedStatement selectData = null;
    ResultSet rs = null;

    long startTimeStamp;
		
    try 
    {
      startTimeStamp = System.currentTimeMillis();
      String query = this.getQuery(queryType);

      cmonLog.debugLog(className, "executeOrdersQuery", "" , "" , "Query is going to execute : " + query);

      selectData = conn.prepareStatement(query);

      cmonLog.debugLog(className, "executeOrdersQuery", "" , "" , "Prepared statement = " + selectData.toString());

      // Every query binds the window start and end as parameters 1 and 2. The cancel query has two
      // more placeholders and takes the same window again as parameters 3 and 4.
      selectData.setTimestamp(1, timeRangeMap.get(1));
      selectData.setTimestamp(2, timeRangeMap.get(2));
      
      if(queryType == QUERY_CANCIL_ORDER) 
      {
	      selectData.setTimestamp(3, timeRangeMap.get(1));
	      selectData.setTimestamp(4, timeRangeMap.get(2));
      }

      rs = selectData.executeQuery();

      double getTime = (System.currentTimeMillis() - startTimeStamp)/1000.0;
      cmonLog.debugLog(className, "executeOrdersQuery", "" , "" , "Time taken by Query Processed Order Query is: " + getTime + " secs.");

      // Each handler reads the rows, updates oracleDBClientOrederMap, and closes the statement and
      // result set itself. The finally block below closes them again, which JDBC permits on
      // objects that are already closed.
      if(queryType == QUERY_AVERAGE_ITEM_PER_ORDER)
      {
        return getAndSetAverageItemPerDetails(rs, selectData);
      }
      else if(queryType == QUERY_CANCIL_ORDER)
      {
        return getAndSetCancelOrderDetails(rs, selectData);
      }
      else if(queryType == QUERY_CASHBACK_ORDER)
      {
        return getAndSetCashBackOrders(rs, selectData);
      }
      else if (queryType == QUERY_ORDER_SHIPPING)
      {
	return getAndSetShippingOrders(rs, selectData);
      }
      else if(queryType == QUERY_CASH_REDEEM)
      {
	return getAndSetCashReddemOrders(rs, selectData);
      }
    } 
    catch (SQLException sqle) 
    {
      // Only SQL errors are caught here. Other runtime exceptions from handlers pass through to
      // execteQueryAndCalcValues.
      cmonLog.errorLog(className, "executeOrdersQuery", "" , "" , "Caught Exception for query: -- Error code is : " + sqle.getErrorCode());
      cmonLog.stackTraceLog(className, "executeOrdersQuery", "" , "" , "Caught Exception : " , sqle);
      return false;
    } 
    finally 
    {			
      try 
      {				
        // A failure while closing returns false from the finally block, replacing any result the
        // handler returned.
        selectData.close();
        rs.close();
      } 
      catch (Exception e)
      {
        cmonLog.stackTraceLog(className, "executeOrdersQuery", "" , "" , "Caught Exception in closing Prepared stmt or ResultSet. " , e);
        return false;
      }
    }
    return true;
  }

  private boolean getAndSetShippingOrders(ResultSet rs, PreparedStatement selectData)
  {
    cmonLog.debugLog(className, "getAndSetShippingOrders", "" , "" , "method called.");
    // The per-row counts are reset at the top of each row, so one row's values never carry into
    // the next.
    long totalShippedOrder=0,  standardShippedOrder = 0, bopusOrder = 0;
    OracleATGChannelModel model = null;
    String channelName = null;
    try 
    {
      while ( rs.next() )
      {
	 totalShippedOrder=0;  
         standardShippedOrder = 0; 
         bopusOrder = 0;
	 model =  null;
	 channelName = rs.getString(2);  
	 // Channel codes 0 to 8 become readable names, and null, empty or 9 become Others. Any other
	 // code is used unchanged as the map key, e.g. 12 stays 12.
	 if(channelName == null || channelName.equals("") || channelName.equals("9"))
		 	channelName = "Others";
            
		 if(channelName.equals("0"))
		 {
			 channelName = "WebStore";
		 }else if(channelName.equals("1"))
		 {
			 channelName = "ScheduledOrder";
		 }else if(channelName.equals("2"))
		 {
			 channelName = "CSC";
		 }else if(channelName.equals("3"))
		 {
			 channelName = "Kiosk";
		 }else if(channelName.equals("4"))
		 {
			 channelName = "Mobile";
		 }else if(channelName.equals("5"))
		 {
			 channelName = "Tablet";
		 }else if(channelName.equals("6"))
		 {
			 channelName = "IPhone";
		 }else if(channelName.equals("7"))
		 {
			 channelName = "IPad";
		 }else if(channelName.equals("8"))
		 {
			 channelName = "Android";
		 }
	
       // In the MySQL layout each row is read as one shipping method (column 1) with its count
       // (column 3), and totals are summed into the model across rows. Other databases give total,
       // standard and BOPUS counts in columns 3, 4 and 6 of a row.
       if(configuration.getDbType().equalsIgnoreCase("mysql"))
       {
         String shippingMethod = rs.getString(1);
         
         if(oracleDBClientOrederMap.containsKey(channelName))
         {  
           cmonLog.debugLog(className, "getAndSetShippingOrders", "" , "" , "Channel name = " + channelName + "  present in Map");
           model = (OracleATGChannelModel)oracleDBClientOrederMap.get(channelName);
         }
         else
         {
           cmonLog.debugLog(className, "getAndSetShippingOrders", "" , "" , "Channel name = " + channelName + " is not present in Map");
           long shippedOrders = 0;
           model = new OracleATGChannelModel();
         }
         long shippedOrders = 0;
         try{
           // A count that fails to parse is logged and treated as 0, so the row still adds to the
           // channel.
           shippedOrders = Long.parseLong(rs.getString(3));
         }catch(Exception e){
           cmonLog.errorLog(className, "getAndSetShippingOrders", "" , "" , "Exception occured in parsing. Exception = " + e);
         }
        
         // Example for channel 0 with a model starting at zero: row STD 5 gives standard 5 and
         // total 5, then row BOPUS 2 gives BOPUS 2 and total 7. Any other method adds only to the
         // total. A null method throws and fails the cycle.
         if(shippingMethod.equals("BOPUS"))
         {
           bopusOrder = shippedOrders;
           totalShippedOrder = shippedOrders + model.getTotalShippedOrder();
         }
         else if(shippingMethod.equals("STD"))
         {
           standardShippedOrder = shippedOrders;
           totalShippedOrder = standardShippedOrder + model.getTotalShippedOrder();
         }
         else
           totalShippedOrder = shippedOrders + model.getTotalShippedOrder();

        
         cmonLog.debugLog(className, "getAndSetShippingOrders", "" , "" , "[channel = "+ channelName +" method = " + shippingMethod + " bopusOrder = "+bopusOrder +" standardShippedOrder "+standardShippedOrder +" totalShippedOrder " + totalShippedOrder +"]");
          
       }
       else
       { 
            // Here the counts are taken as given. A null or non-numeric value throws
            // NumberFormatException, which escapes to execteQueryAndCalcValues and fails the
            // cycle.
            totalShippedOrder = Long.parseLong(rs.getString(3));
            standardShippedOrder  =  Long.parseLong(rs.getString(4));
            bopusOrder  =  Long.parseLong(rs.getString(6));
              if(!oracleDBClientOrederMap.containsKey(channelName))
               model = new OracleATGChannelModel();
              else
              model = (OracleATGChannelModel)oracleDBClientOrederMap.get(channelName);
        }

        // BOPUS and standard counts are added to the model, while the total replaces it; in the
        // MySQL branch the total was already summed with the model's value above.
        model.setBopusOrder(bopusOrder + model.getBopusOrder());
	model.setStandardOrderShipped(standardShippedOrder + model.getStandardOrderShipped());
	model.setTotalShippedOrder(totalShippedOrder);	
	// Putting the model back is what adds a new channel to the map; for an existing channel it
	// stores the same object again.
	oracleDBClientOrederMap.put(channelName, model);
      }
    }
    catch (SQLException sqle)
    {
	  cmonLog.errorLog(className, "getAndSetShippingOrders", "" , "" , "Caught Exception for query: -- Error code is : " + sqle.getErrorCode());
	  cmonLog.stackTraceLog(className, "getAndSetShippingOrders", "" , "" , "Caught Exception : " , sqle);
	  return false;
    }
    finally 
    {			
	  try 
	  {				
	    selectData.close();
            rs.close();
          } catch (Exception e)
          {
	    cmonLog.stackTraceLog(className, "getAndSetShippingOrders", "" , "" , "Caught Exception in closing Prepared stmt or ResultSet. " , e);
		 return false;
          }
    }
    cmonLog.debugLog(className, "getAndSetShippingOrders", "" , "" , "query executed successfully.");

    return true;
  }

  private boolean getAndSetCashBackOrders(ResultSet rs, PreparedStatement selectData)
  {
    cmonLog.debugLog(className, "getAndSetCashBackOrders", "" , "" , "method called.");

    int cashBackAmount;
    String orderCount;
    String channelName = null;
    OracleATGChannelModel model = null;
    try 
    {
      while ( rs.next() )
      {
	    // Column 4 is the channel code, column 3 the cashback amount and column 2 the order count.
	    // getInt reads SQL NULL as 0.
	    channelName = rs.getString(4);
            cashBackAmount = rs.getInt(3);
	    orderCount = rs.getString(2);
	    model =  null;
	    if(channelName == null || channelName.equals("") || channelName.equals("9"))
		 	channelName = "Others";

                    if(channelName.equals("0"))
                    {
                            channelName = "WebStore";
                    }else if(channelName.equals("1"))
                    {
                            channelName = "ScheduledOrder";
                    }else if(channelName.equals("2"))
                    {
                            channelName = "CSC";
                    }else if(channelName.equals("3"))
                    {
                            channelName = "Kiosk";
                    }else if(channelName.equals("4"))
                    {
                            channelName = "Mobile";
                    }else if(channelName.equals("5"))
                    {
                            channelName = "Tablet";
                    }else if(channelName.equals("6"))
                    {
                            channelName = "IPhone";
                    }else if(channelName.equals("7"))
                    {
                            channelName = "IPad";
                    }else if(channelName.equals("8"))
                    {
                            channelName = "Android";
                    }


			// Values are set, not added. When two rows map to the same name, such as null and 9
			// both becoming Others, the later row wins.
			if(!oracleDBClientOrederMap.containsKey(channelName)) 
				 model = new OracleATGChannelModel();
			else 
				model = oracleDBClientOrederMap.get(channelName);
	    
	    model.setCashBackAmount(cashBackAmount);
	    // A null or non-numeric count throws NumberFormatException, which fails the whole cycle
	    // through execteQueryAndCalcValues.
	    model.setCashBackOrderCount(Integer.parseInt(orderCount));
	
	    oracleDBClientOrederMap.put(channelName,model);
        }
    }
    catch (SQLException sqle) 
    {
	 cmonLog.errorLog(className, "getAndSetCashBackOrders", "" , "" , "Caught Exception for query: -- Error code is : " + sqle.getErrorCode());
	 cmonLog.stackTraceLog(className, "getAndSetCashBackOrders", "" , "" , "Caught Exception : " , sqle);
	 return false;
    }
    finally 
    {			
	  try 
          {				
	    selectData.close();
            rs.close();
	  } 
          catch (Exception e)
          {
	    cmonLog.stackTraceLog(className, "getAndSetCashBackOrders", "" , "" ,"Caught Exception in closing Prepared stmt or ResultSet. " , e);
	    return false;
          }
    }

    cmonLog.debugLog(className, "getAndSetCashBackOrders", "" , "" , "query executed successfully.");

    return true;
  }

  private boolean getAndSetCashReddemOrders(ResultSet rs, PreparedStatement selectData)
  {
    cmonLog.debugLog(className, "getAndSetCashReddemOrders", "" , "" , "method called.");

    int  redeemCouponAmount;
    int reddenOrderCount;
    String channelName = null;
    OracleATGChannelModel model = null;
    try 
    {
      while ( rs.next() )
      {
        // Column 4 is the channel code, column 2 the order count and column 3 the coupon amount.
        // getInt reads SQL NULL as 0, so a missing value reports zero.
        channelName = rs.getString(4);
        reddenOrderCount = rs.getInt(2);
	redeemCouponAmount = rs.getInt(3);
	model = null;
        if(channelName == null || channelName.equals("") || channelName.equals("9"))
		 	channelName = "Others";
		 if(channelName.equals("0"))
		 {
			 channelName = "WebStore";
		 }else if(channelName.equals("1"))
		 {
			 channelName = "ScheduledOrder";
		 }else if(channelName.equals("2"))
		 {
			 channelName = "CSC";
		 }else if(channelName.equals("3"))
		 {
			 channelName = "Kiosk";
		 }else if(channelName.equals("4"))
		 {
			 channelName = "Mobile";
		 }else if(channelName.equals("5"))
		 {
			 channelName = "Tablet";
		 }else if(channelName.equals("6"))
		 {
			 channelName = "IPhone";
		 }else if(channelName.equals("7"))
		 {
			 channelName = "IPad";
		 }else if(channelName.equals("8"))
		 {
			 channelName = "Android";
		 }


		// As in the cashback handler, the two redeem values are overwritten, so the last row for a
		// channel name decides them.
		if(!oracleDBClientOrederMap.containsKey(channelName))
		     model = new OracleATGChannelModel();
		else 
		   model = oracleDBClientOrederMap.get(channelName);

		model.setReddenOrderCount(reddenOrderCount);
	        model.setRedeemCouponAmount(redeemCouponAmount);

		oracleDBClientOrederMap.put(channelName, model);
       }
    }
    catch (SQLException sqle)
    {
	cmonLog.errorLog(className, "getAndSetCashReddemOrders", "" , "" , "Caught Exception for query: -- Error code is : " + sqle.getErrorCode());
	cmonLog.stackTraceLog(className, "getAndSetCashReddemOrders", "" , "" , "Caught Exception : " , sqle);
	return false;
    }
    finally 
    {			
	  try 
          {				
	    selectData.close();
            rs.close();
          }
          catch (Exception e)
          {
	    cmonLog.stackTraceLog(className, "getAndSetCashReddemOrders", "" , "" , "Caught Exception in closing Prepared stmt or ResultSet. " , e);
	    return false;
          }
    }
    cmonLog.debugLog(className, "getAndSetCashReddemOrders", "" , "" , "query executed successfully.");
    return true;
 }

  private boolean getAndSetCancelOrderDetails(ResultSet rs, PreparedStatement selectData)
  {
    cmonLog.debugLog(className, "getAndSetCancelOrderDetails", "" , "" , "method called.");
    long cscCancelledOrder;
    long omsCancelledOrder;
    long redCancelledOrder;
    long totalPlacedOrder;
    long totalCancelledOrder;
    String channelName = null;
    OracleATGChannelModel model = null;
    try 
    {
      while (rs.next())
      {
	// Columns 2 to 7 hold the channel code, then the red, OMS and CSC cancelled counts, the total
	// cancelled and the total placed. All are read as text and parsed as long.
	channelName = rs.getString(2);
	String redCanclledOrder = rs.getString(3);
	String omsCacelledOrder = rs.getString(4);
        String cscCanclledOrder = rs.getString(5);
	String totalCanclldOrder = rs.getString(6);
	String totalPlacdOrder = rs.getString(7);
	model = null;
        if(channelName == null || channelName.equals("") || channelName.equals("9"))
	channelName = "Others";

	if(channelName.equals("0"))
	{
		channelName = "WebStore";
	}else if(channelName.equals("1"))
 {
                         channelName = "ScheduledOrder";
                 }else if(channelName.equals("2"))
 {
                         channelName = "CSC";
                 }else if(channelName.equals("3"))
 {
                         channelName = "Kiosk";
                 }else if(channelName.equals("4"))
 {
                         channelName = "Mobile";
                 }else if(channelName.equals("5"))
 {
                         channelName = "Tablet";
                 }else if(channelName.equals("6"))
 {
                         channelName = "IPhone";
                 }else if(channelName.equals("7"))
 {
                         channelName = "IPad";
                 }else if(channelName.equals("8"))
 {
                         channelName = "Android";
                 }
         
	if(!oracleDBClientOrederMap.containsKey(channelName))
	{
	 model = new OracleATGChannelModel();
	} 
	else 
	  model = oracleDBClientOrederMap.get(channelName);
	// Parsing happens after the model lookup but before the put. A row with a null or non-numeric
	// count therefore throws, adds nothing for that row, and fails the cycle.
	redCancelledOrder = Long.parseLong(redCanclledOrder);
	omsCancelledOrder = Long.parseLong(omsCacelledOrder);
	cscCancelledOrder = Long.parseLong(cscCanclledOrder);
	
	totalCancelledOrder = Long.parseLong(totalCanclldOrder);
	totalPlacedOrder   = Long.parseLong(totalPlacdOrder);	

	model.setRedCancelledOrder(redCancelledOrder);
	model.setOmsCancelledOrder(omsCancelledOrder);
	model.setCscCancelledOrder(cscCancelledOrder);
	model.setTotalCancelledOrder(totalCancelledOrder);
	model.setTotalOrderPlaced(totalPlacedOrder);

	oracleDBClientOrederMap.put(channelName, model);
      }
    }
    catch (SQLException sqle)
    {
	  cmonLog.errorLog(className, "getAndSetCancelOrderDetails", "" , "" , "Caught Exception for query: -- Error code is : " + sqle.getErrorCode());
	  cmonLog.stackTraceLog(className, "getAndSetCancelOrderDetails", "" , "" , "Caught Exception : " , sqle);
	  return false;
    }
    finally 
    {			
	  try 
          {				
	    selectData.close();
            rs.close();
            }
            catch (Exception e)
            {
	    cmonLog.stackTraceLog(className, "getAndSetCancelOrderDetails", "" , "" , "Caught Exception in closing Prepared stmt or ResultSet. " , e);
	    return false;
            }
    }

    cmonLog.debugLog(className, "getAndSetCancelOrderDetails", "" , "" , "query executed successfully.");

    return true;
  }

  private boolean getAndSetAverageItemPerDetails(ResultSet rs, PreparedStatement selectData)
  {
    cmonLog.debugLog(className, "getAndSetAverageItemPerDetails", "" , "" , "method called.");
    double averageItemPerOrder;
    OracleATGChannelModel model = null;
    String channelName = null;
    try 
    {
      while ( rs.next() )
      {
              // Column 2 is the channel code and column 3 the average, read as text and then
              // parsed as a double.
              channelName = rs.getString(2);
	      String averageItemPerOrde = rs.getString(3);
	      model = null;

         if(channelName == null || channelName.equals("") || channelName.equals("9"))
		 	channelName = "Others";

		 if(channelName.equals("0"))
		 {
			 channelName = "WebStore";
		 }else if(channelName.equals("1"))
		 {
			 channelName = "ScheduledOrder";
		 }else if(channelName.equals("2"))
		 {
			 channelName = "CSC";
		 }else if(channelName.equals("3"))
		 {
			 channelName = "Kiosk";
		 }else if(channelName.equals("4"))
		 {
			 channelName = "Mobile";
		 }else if(channelName.equals("5"))
		 {
			 channelName = "Tablet";
		 }else if(channelName.equals("6"))
		 {
			 channelName = "IPhone";
		 }else if(channelName.equals("7"))
		 {
			 channelName = "IPad";
		 }else if(channelName.equals("8"))
		 {
			 channelName = "Android";
		 }

	      if(!oracleDBClientOrederMap.containsKey(channelName))
	      {
		   model = new OracleATGChannelModel();
	      } 
	      else 
		     model =(OracleATGChannelModel) oracleDBClientOrederMap.get(channelName);

           // Double.parseDouble throws on null or malformed text, which fails the cycle. Otherwise
           // the value replaces any earlier average for the channel.
           averageItemPerOrder = Double.parseDouble(averageItemPerOrde);
	   model.setAverageItemPerOrder(averageItemPerOrder);
	   oracleDBClientOrederMap.put(channelName, model);
      }
    }
    catch (SQLException sqle)
    {
	  cmonLog.errorLog(className, "getAndSetAverageItemPerDetails", "" , "" , "Caught Exception for query: -- Error code is : " + sqle.getErrorCode());
	  cmonLog.stackTraceLog(className, "getAndSetAverageItemPerDetails", "" , "" , "Caught Exception : " , sqle);
	  return false;
    }
    finally 
    {			
	  try 
          {				
	    selectData.close();
               rs.close();
          }
          catch (Exception e)
          {
	    cmonLog.stackTraceLog(className, "getAndSetAverageItemPerDetails", "" , "" , "Caught Exception in closing Prepared stmt or ResultSet. " , e);
	    return false;
          }
    }
	
    cmonLog.debugLog(className, "getAndSetAverageItemPerDetails", "" , "" , "query executed successfully.");

    return true;
  }

  public static void main(String args[])
  {
    // Shell entry point: output goes to standard output, and runOnce runs only when the mandatory
    // options parsed.
    cm_oracledb_atg_channel_stats obj = new cm_oracledb_atg_channel_stats();
    obj.isFromMain = true;
    obj.outToClient = new DataOutputStream(System.out);
    if(obj.parseOption(args))
      obj.runOnce();
  }

  /**
   * Has logic to run monitor from java agent.
   * Method will be used, when monitor is run by NS(java agent)
   */
  @Override
  public void startMonitor() 
  {
    cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
    
    try {
      String args = null;
      // Server mode writes to the client socket and reads arguments from the server's parameters.
      // Otherwise executor supplies the argument string, so it must be set.
      if (server != null) {
        cmonLog.debugLog(className, "startMonitor", "", "", "Creating OutputStream Object and haveing clientSocket oUtput stream");
        os = server.clientSocket.getOutputStream();
        cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");
        outToClient = new DataOutputStream(os);
        args = server.monParameters.cmdArgs;
      } else {
	cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        args = executor.getMonParameters().cmdArgs;
      }
      // The argument string is split into an array for Getopt. runOnce then stays in its loop
      // until the monitor ends.
      if(parseOption(cmonUtils.convertStringTOStringArray(args))) {
        runOnce();
      } 
    } catch (Exception e) {
      // A failure to start closes the monitor instead of retrying.
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      logEvent("Critical", "exception to start the mOnitor");
      closeMonitor();
    }
  }
}
