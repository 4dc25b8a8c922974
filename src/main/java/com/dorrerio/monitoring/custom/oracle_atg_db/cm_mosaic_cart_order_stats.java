/*
 * Samples a cart-order total from a database at a fixed interval and writes each total with an
 * orders-per-minute rate to the monitor's output stream. A run is started by startMonitor (hosted
 * by a Server or a MonitorExecutor) or by main. Each path first lets parseOption fill the shared
 * DBConfiguration, then calls runOnce. runOnce loads the query configuration, connects, and loops:
 * it builds a time range in currObj, runs the query with it, compares the total with prevObj, and
 * sleeps out the rest of the interval. An exception in the loop goes to restartMonitor, which
 * sleeps, counts a retry and calls runOnce again until the retry limit or the end of the test.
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
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;

public class cm_mosaic_cart_order_stats extends cm_generic_monitor implements Monitor 
{
  /**
   * Opened by connect, read by executeCartOrderQuery and closed by closeConnection;
   * closeConnection does not reset it to null.
   */
  Connection conn = null;
  /**
   * False on the first run; restartMonitor sets it to true, after which connect failures are only
   * logged and do not close the monitor.
   */
  private boolean retryFlag;
  /**
   * Milliseconds the last query took; it stays 0 until the first query, so the first loop pass
   * sleeps the full interval.
   */
  long lastQueryTime = 0;
  /**
   * Key 1 holds the range start and key 2 the range end; they are bound to the query's first and
   * second parameters, and currObj replaces the map before each sample.
   */
  private HashMap<Integer,Timestamp> timeRangeMap = new HashMap<Integer,Timestamp>();
  DBConnectionFactory connectionFactory = null;
  /**
   * Holds the total from the latest query; runOnce recreates it after each successful connect.
   */
  private MosaicCartOrderQuery currObj = null;
  
  DBConfiguration configuration = new DBConfiguration ();
  private long totalOrders;
  /**
   * Null until the first getData call, and never reset later, so after a restart the rate is
   * computed against the last total read before the failure.
   */
  private MosaicCartOrderQuery prevObj = null;
  
  /**
   * Built in runOnce from the database type that parseOption sets.
   */
  private ATGDBQuery atgdbQuery = null;
  private MonParameters monParam = null;

//----------------------------------------------------------------
//Constructor called from Server
public cm_mosaic_cart_order_stats(Server server)
{
  this.server = server;
  debugLogfileName = "cm_mosaic_cart_order_stats_debug";
  errorLogfileName = "cm_mosaic_cart_order_stats_error";
  className = "cm_mosaic_cart_order_stats";
 
  // Server-hosted constructor; monParam keeps the parameters so printData can read the sample
  // count.
  configureLogsAndParam(server.monParameters);
  monParam = server.monParameters;
  
  connectionFactory = new DBConnectionFactory (cmonLog, cmonUtils, configuration);
}

//----------------------------------------------------------------
//Constructor called when Monitor is running on Main
public cm_mosaic_cart_order_stats() 
{
  debugLogfileName = "cm_mosaic_cart_order_stats_debug";
  errorLogfileName = "cm_mosaic_cart_order_stats_error";
  className = "cm_mosaic_cart_order_stats";
  // Standalone constructor used by main; monParam stays null, so printData never wraps output in
  // SAMPLE_BEGIN/SAMPLE_END.
  configureLogsAndParam(null);
  connectionFactory = new DBConnectionFactory (cmonLog, cmonUtils, configuration); 
}

//Constructor called when new Monitor is running
public cm_mosaic_cart_order_stats(MonitorExecutor executor) 
{
  // Executor-hosted constructor; startMonitor takes the arguments from this executor when no
  // server is set.
  this.executor = executor;
  debugLogfileName = "cm_mosaic_cart_order_stats_debug";
  errorLogfileName = "cm_mosaic_cart_order_stats_error";
  className = "cm_mosaic_cart_order_stats";
  configureLogsAndParam(executor.getMonParameters());
  monParam = executor.getMonParameters();
  
  connectionFactory = new DBConnectionFactory (cmonLog, cmonUtils, configuration);
}

//----------------------------------------------------------------
//Start Monitor : parse the arguments and run the monitor
public void startMonitor ()
{
	 try
	 {
	    String args = null;
	    // Only the server path takes its output stream from the server here; the executor path
	    // leaves outToClient as it is.
	    if (this.server != null)
	    {
	      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called. Running on a separate Thread args = " + server.monParameters.cmdArgs);
	      outToClient = server.outTOClient;
	      args = server.monParameters.cmdArgs;
	    }
	    else
	    {
	      cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
	      
	      args = executor.getMonParameters().cmdArgs;
	    }
	  
	    // runOnce runs only when every mandatory option was given, and it blocks until the monitor
	    // stops.
	    if(parseOption(cmonUtils.convertStringTOStringArray(args)))
	      runOnce();
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
}

// Logs the given message and the usage, then closes the monitor.
public void usage (String msg)
{  
  // Both messages are logged as Critical events before the monitor is closed.
  logEvent("Critical", msg);  
  logEvent("Critical", "Usage - java " + className + " -h/--host <Host>, -p/--port <port number>, -U/--username <User Name> -P/--password <Password> -n/--dbname <DB Name> [-i Interval in milli-seconds] [-r retry flag] [-D - to enable debug log]");
  closeMonitor();
}

//---------------------------------------------------------------------------------------------
public void runOnce()
{
  cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");
  
  try
  {  
	// Rebuilt on every runOnce call, including the calls from restartMonitor, so the query
	// configuration is read again on each retry.
	atgdbQuery = new ATGDBQuery(configuration.getDbType(), cmonLog, cmonConfig);
	
    if(!atgdbQuery.loadbQueryFromConfig())
    {
    	cmonLog.errorLog(className, "runOnce", "", "", "Unable to read query configuration file successfully. So closing monitor.");
        logEvent("Critical", "Unable to read query configuration file successfully. So closing monitor.");
        closeMonitor();
      	return;
    }
    //Setting driver and url from Query configuration file    
    configuration.setDriver(atgdbQuery.getDriver());
    configuration.setUrl(atgdbQuery.getURL());
    
    //connect: make DB connection 
    if (connect() == null)
    {
      usage("Connection is not establised with Server (" + configuration + ")");
      return;
    }
    
    currObj = new MosaicCartOrderQuery(cmonLog);
    
    while (true)
    {
      // The end of the test is checked first in each pass, so no query runs once the test is over.
      if (cmonUtils.isTestOver(strTestRun, partitionID) == 1)    // Checking whether strTestRun is over or not. 
      {
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun);
        closeConnection();
        closeMonitor();
        return;
      }

      //query executed successfully      
      if (execteQueryAndCalcValues())
      {
        // A success resets the count, so the limit applies to consecutive failures only;
        // restartMonitor reads and raises the same counter.
        currRetry = 0;
        printData();     		  
      }
      else
      {
        // The equality check follows the increment below: with a limit of 3, three failures raise
        // currRetry from 0 to 3 and the fourth consecutive failure closes the monitor.
        if (currRetry == maxRetryConnection)  // this is used to stop the monitor.
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
          closeConnection();
          closeMonitor();
          return;
        }        
        currRetry++;
        logEvent("Critical", "Server (" + configuration + ") are not able to captured stats. Current Retry Count = " + currRetry);
      }
      
      // A server-hosted monitor stops when the heartbeat read reports a closed connection; an
      // executor-hosted one stops when the executor reports the monitor is over.
      if (server != null)  
      {
        if (server.readHearBeatMessageFromNS() == Server.CONNECTION_CLOSED)
        {
          cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor = " + className);
          closeConnection();
          closeMonitor();
          return;
        }
      }
      else if ((executor != null) && (executor.isMonitorOver() == true))
      {
        cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
        closeConnection();
        closeMonitor();
        return;
      }
      
      // The sleep tops each cycle up to the interval. With interval 10000 and a 2500 ms query, it
      // sleeps 7500 ms; with a 12000 ms query, it starts the next sample at once.
      if (lastQueryTime > 0) 
      {
        // last query takes less time than interval, so need to sleep remaining time
        if (lastQueryTime < interval) 
        {
          long sleepTime = interval -lastQueryTime;
        
          cmonLog.debugLog(className, "runOnce", "", "", "Last Query taken time = " + lastQueryTime +" ms. so monitor will sleep for = " + sleepTime +" ms.");
          Thread.sleep(sleepTime);
        }
        else  //last query takes more time than interval. So we can not make sleep.
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Last query taken time(" + lastQueryTime + " ms) is more than interval(" + interval + "). So monitor won't sleep, monitor is going to captured another sample");
        }
      }
      else //lastQueryTime is not positive, so wait for interval only
      {
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        Thread.sleep(interval);
      }
    }
  }
  catch (Exception e)
  {
    // Any exception from the loop, including an interrupted sleep, leads to restartMonitor, which
    // may call runOnce again.
    cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
    logEvent("Critical", "Connection with server is disconnected. Retrying with " + (currRetry + 1));
    restartMonitor();
  }
}

//This method is used to print result on the outputstream. 
private void printData()
{
  cmonLog.debugLog(className, "printData", "", "", "Method Started");
  try
  {
    String result = "";
    
    //if noOfSamples == 1, no need to add SAMPLE_BEGIN/SAMPLE_END
    result = getData();
      // The markers are written only when more than one sample per cycle is configured.
      if (monParam != null && (monParam.getNumSamples() > 1))
        sendData("SAMPLE_BEGIN\n");
      // getData returns an empty string when it caught an exception, so nothing but the markers is
      // sent for that cycle.
      if (result.equals("") == false)
      {
        cmonLog.debugLog(className, "printData", "", "", "Result = " + result);
        sendData(result + "\n");
      }
      else cmonLog.debugLog(className, "printData", "", "", "Sample is not captured");
      if (monParam != null && (monParam.getNumSamples() > 1)) 
        sendData("SAMPLE_END\n");
  }
  catch (Exception e)
  {
    // A failed write is treated as the client closing the connection, so the monitor is closed.
    cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
    logEvent("Critical", "Connection closed by netstorm");
    closeMonitor();
  }
}

private double calculateOrderPerMin(double currentOrders , double previousOrders)
{
  // Divides the count difference by the interval in ms and scales to a minute. For example, totals
  // 1500 and 1200 with interval 60000 give 300 / 60000 * 60000 = 300. The result is negative if the
  // total drops between samples.
  return ((currentOrders - previousOrders)/interval) * 60000 ; //multiple 60000 to get in minute.
}

//This Method return result of query to print on the screen
private String getData ()
{
  cmonLog.debugLog(className, "getData", "", "", "Method called.");
  
  String result = "";
  try
  {
    
    // First sample: with no earlier total the rate is written as NaN, for example
    // "1200<separator>NaN", and the total is copied into a new prevObj.
    if (prevObj == null)
    {
      result = currObj.getTotalOrder() + separator + "NaN";
      prevObj = new MosaicCartOrderQuery(cmonLog);
      prevObj.setTotalOrder(currObj.getTotalOrder());
    }
    else
    {
      // Later samples compare with the previous total, which is then replaced. If the query
      // returned no rows, currObj keeps its old total, so the rate is 0.
      result = currObj.getTotalOrder() + separator + calculateOrderPerMin(currObj.getTotalOrder(),prevObj.getTotalOrder());
      prevObj.setTotalOrder(currObj.getTotalOrder());
    }
  }
  catch (Exception e)
  {
    cmonLog.stackTraceLog(className, "getData", "", "", "Exception in getting data =", e);
  }
  
  return result;
}

//This Method return connection object to make DB connection
private Connection connect()
{  
  cmonLog.debugLogAlways(className, "connect", "", "", "method called with configuration: " + configuration);
  try
  {
    // On failure the method returns whatever conn already holds, which is null if no connection
    // was ever assigned.
    conn = connectionFactory.getConnection();
  }
  catch (SQLException ex)
  {
     // During retries an SQL error is only logged so that restartMonitor keeps control; on the
     // first run it also closes the monitor.
     if (retryFlag)
     {
      cmonLog.debugLogAlways(className, "connect", "", "", "Error is coming to make connection, Error Code is: " + ex.getErrorCode() + " and SQL state is :" + ex.getSQLState());
    	cmonLog.errorLog(className, "connect", "", "", "Error is coming to make connection, Error Code is: " + ex.getErrorCode() + " and SQL state is :" + ex.getSQLState()); 
    }  
    else
    {    	
    	logEvent("Critical", "Exception in establishing connection with server.");
    	cmonLog.stackTraceLog(className, "connect", "", "", "Exception is coming in making connection to database server = ", ex);
    	closeMonitor();
    }
  }
  catch (Exception e)
  {
    if (retryFlag)
      cmonLog.errorLog(className, "connect", "", "", "unable to create connection , trying from restartMonitor.");   
    else
    {
      cmonLog.stackTraceLog(className, "connect", "", "", "Exception is coming in making connection to database server ", e);
      closeMonitor();
    }  
  }
  return conn;
}

//Method is used to connect to DB and execute query
private boolean execteQueryAndCalcValues()
{
  cmonLog.debugLog(className, "execteQueryAndCalcValues", "", "", "method called.");
  
  try
  {  
    // setting time range
    timeRangeMap = currObj.generateQueryParameter();
    
    long startTimeQueryAndCalStats = System.currentTimeMillis();
    
    if(executeCartOrderQuery())
    {  
      // The elapsed time is recorded on both outcomes, so a slow failing query also shortens the
      // next sleep.
      lastQueryTime = System.currentTimeMillis() - startTimeQueryAndCalStats;
      return true;
    }
    else
    {  
      lastQueryTime = System.currentTimeMillis() - startTimeQueryAndCalStats;
      return false;
    }
    
  }
  catch (Exception e)
  {
    cmonLog.stackTraceLog(className, "execteQueryAndCalcValues", "", "", "Exception is coming in execute query as follows: - ", e);
    // An unexpected exception closes the connection, and runOnce counts the false result as a
    // failed sample.
    closeConnection();
    return false;
  }
}

private boolean executeCartOrderQuery()
{
  cmonLog.debugLog(className, "executeCartOrderQuery", "", "", "method called. Time Range = " + timeRangeMap);
  
  PreparedStatement pstm = null;
  ResultSet rs = null;
  String ORACLE_OS_STAT = null;
  
  try
  {
    long startTime = System.currentTimeMillis();
    
    //processed orders query
    ORACLE_OS_STAT = atgdbQuery.getQuery((byte) 20);
    
    cmonLog.debugLog(className, "executeCartOrderQuery", "", "", "Query to be execute : " + ORACLE_OS_STAT);        
    pstm = conn.prepareStatement(ORACLE_OS_STAT);    
    // Parameter 1 gets the range start (key 1) and parameter 2 gets the range end (key 2).
    pstm.setTimestamp(1, timeRangeMap.get(1));
    pstm.setTimestamp(2, timeRangeMap.get(2));    
    
    cmonLog.debugLogAlways(className, "executeCartOrderQuery", "", "", "Query to be execute with time Range : " + timeRangeMap.get(1) + " : " + timeRangeMap.get(2));        
    
    rs = pstm.executeQuery();    
        
    // calculate time taken to execute query in Seconds
    double timeTaken = ((double)(System.currentTimeMillis() - startTime)/1000);    
    cmonLog.debugLog(className, "executeCartOrderQuery", "", "", "Time taken by Query Processed Order Query is: "+timeTaken+" secs., Result Set Size = "+rs.getFetchSize());    
    
    // Each row overwrites the total, so the last row decides it. The value is read as a double and
    // cut to a long, so 1234.9 becomes 1234.
    while(rs.next())
    {
    	totalOrders = (long) rs.getDouble(1);    	
    	// set total orders 
    	currObj.setTotalOrder(totalOrders);
        
          cmonLog.debugLog(className, "executeCartOrderQuery", "", "", "Total orders = " + totalOrders);
    }
    
    // True even when no rows came back; currObj then keeps the total it had.
    return true;
    
  }
  catch (SQLException ex)
  {
    cmonLog.errorLog(className, "executeCartOrderQuery", "", "", "Caught Exception for query: -- Error code is : " + ex.getErrorCode());
    cmonLog.stackTraceLog(className, "executeCartOrderQuery", "", "", "Caught Exception : ", ex );   
    return false;
  }
  finally
  {
    // A return in finally replaces the try block's result, so an error while closing turns a
    // successful query into false.
    try
    { 
      pstm.close();
      rs.close();
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "executeCartOrderQuery", "", "", "Caught Exception in closing Prepared stmt or ResultSet. ", e);
      return false;
    }
  }
}


//method to close the connection.
private void closeConnection() 
{
  cmonLog.debugLog(className, "closeConnection", "", "", "method called");
  
  // Nothing to close when no connection was ever opened.
  if (conn == null)
    return;
  try
  {
    conn.close();
  }
  catch (SQLException ex) 
  {
    cmonLog.stackTraceLog(className, "closeConnection", "", "", "Unable to close the Connection", ex);
  }
}

public void restartMonitor()
{
  cmonLog.debugLogAlways(className, "restartMonitor", "", "", "Method started for retry count = " + (currRetry + 1));
  // The retry waits one full interval before checking the test state and the retry count.
  try { Thread.sleep(interval); } catch (InterruptedException ie){cmonLog.errorLog(className, "restartMonitor", "", "", "Exception in retryInterval.");}
  if (cmonUtils.isTestOver(strTestRun, partitionID) == 1)
  {
    cmonLog.debugLogAlways(className, "restartMonitor", "", "", "Test is over = " + strTestRun);
    closeMonitor();
    return;
  }
  
  // Marks the following runOnce as a retry, so connect failures only log and do not close the
  // monitor.
  retryFlag = true;
  // Uses the same currRetry as the loop in runOnce, so failures counted there also count toward
  // this limit.
  if (currRetry >= maxRetryConnection)
  {
    cmonLog.errorLog(className, "restartMonitor", "", "", "Method called for " + currRetry + " time. Maximum limit '" + maxRetryConnection + "' reached for retrying a new connection. Closing the Monitor.");
    closeMonitor();
    return;
  }   
  currRetry++;  
  cmonLog.debugLogAlways(className, "restartMonitor", "", "", "Calling RunOnce method again.");
  // Each restart calls runOnce from inside the failed call, so the call stack grows by one level
  // per restart until the monitor stops.
  runOnce();  // Calling runOnce method again
}

//This method will parse a Given command line and set the vaues of class Data members.
public boolean parseOption(String args[]) 
{   
  cmonLog.debugLogAlways(className, "parseOption", "", "", "Method Called");
  
  try
  {
    // Each flag records whether its option was seen, is passed to getAndCheckOptArg with the
    // option, and is checked after parsing for the mandatory five.
    boolean hSet = false,  // Is Host set
    pSet = false,   // Is Port Set
    uSet = false,   // Is User Name Set
    pwSet = false,  // Is Password Set
    dbSet = false,  // Is DB Name Set
    iSet = false,   // Is Interval Set
    rSet = false;   // Is Retry Set
    
    int c;
    
    LongOpt[] longopts = new LongOpt[9];
    
    longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
    longopts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
    longopts[2] = new LongOpt("username", LongOpt.REQUIRED_ARGUMENT, null, 'U');
    longopts[3] = new LongOpt("password", LongOpt.REQUIRED_ARGUMENT, null, 'P');
    longopts[4] = new LongOpt("dbname", LongOpt.REQUIRED_ARGUMENT, null, 'n');    
    longopts[5] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
    longopts[6] = new LongOpt("debug-on", LongOpt.NO_ARGUMENT, null, 'D');    //Enabling DebugOn       
    longopts[7] = new LongOpt("retry", LongOpt.REQUIRED_ARGUMENT, null, 'r');    //Getting maximum retry for connection
    longopts[8] = new LongOpt("passwordEncrypted", LongOpt.NO_ARGUMENT, null, 'e');    
    
    // In the short-option string a letter followed by a colon takes an argument, while D and e are
    // plain switches; each long option maps to the same letter.
    Getopt g = new Getopt(className, args, "h:p:U:P:n:i:r:De", longopts);
      
    while ((c = g.getopt()) != -1)
    {
      switch (c)
      {
        case 'h':
            configuration.setHost(getAndCheckOptArg(hSet, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting host/IP = " + configuration.getHost());
            hSet = true;
            break;
            
        case 'p':
            // A non-numeric port throws NumberFormatException, which the outer catch turns into a
            // false result.
            configuration.setPort(Integer.parseInt(getAndCheckOptArg(pSet, c, g)));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting port = " + configuration.getPort());
            pSet = true;
            break;
            
        case 'U':
            configuration.setUser(getAndCheckOptArg(uSet, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting user Name = " + configuration.getUser());
            uSet = true;
            break;
            
        case 'P':
            configuration.setPassword(getAndCheckOptArg(pwSet, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting password = ******");
            pwSet = true;
            break;
            
        case 'n':
            configuration.setDbName(getAndCheckOptArg(dbSet, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting databse Name = " + configuration.getDbName());   
            dbSet = true;
            break;
            
        case 'i':
            String i = getAndCheckOptArg(iSet, c, g);
            iSet = true;
            // The raw argument passes through ValidateInterval, and the result is the interval in
            // milliseconds used for sleeping and for the per-minute rate.
            interval = cmonUtils.ValidateInterval(i);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Interval = " + i + ", After validation Interval = " + interval);
            break;
            
        case 'r':
          String r = getAndCheckOptArg(rSet, c, g);
          rSet = true;
          
          try
          {
            // A number that cannot be parsed leaves maxRetryConnection unchanged.
            maxRetryConnection = Integer.parseInt(r);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Retry = " + r);
          }
          catch(Exception ex)
          {
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Incorrect Argument Retry = " + r + ", Setting default value 60");            
          }
          
          break;
     
        case 'D':
            // Debug logging is switched on through the shared configuration parameters.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;
            
        case 'e': 
        	// Marks the given password as encrypted in the connection configuration.
        	configuration.setPasswordEncrypted(true);
            break;
        // Getopt returns '?' for an unknown option or a missing argument; usage closes the
        // monitor, but parsing continues through the remaining options.
        case '?':
          cmonLog.debugLog(className, "parseOption", "", "", "Invalid option");
          usage("Invalid option " + c + " option.");
          break;
          
        default:
          break;
          
      }
    }
    // All mandatory options are present?
    if (!hSet || !pSet || !uSet || !pwSet || !dbSet)
    {
      usage("Mandatory option -h/--host <Host>, -p/--port <port number>, -U/--username <User Name> -P/--password <Password> -n/--dbname <DB Name>");
      return false;
    }
    //Monitor is only for MYSQL server
    configuration.setDbType("mysql");    
    // Returns true once all mandatory options are present.
    return true;
  }
  catch (Exception e)
  {
    // Any other parsing error is logged and returns false, so runOnce is not called.
    cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing a", e);
    return false;
  }
}

public static void main(String[] args) {
	cm_mosaic_cart_order_stats obj = new cm_mosaic_cart_order_stats();
	// Standalone run: the flag marks the main path and samples are written to standard output.
	obj.isFromMain = true;
	obj.outToClient = new DataOutputStream(System.out);
	// runOnce runs only after the arguments parse with every mandatory option present.
	if (obj.parseOption(args))
	      obj.runOnce();
}
}
