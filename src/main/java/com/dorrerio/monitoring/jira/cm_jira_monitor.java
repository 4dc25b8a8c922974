/*
 * Runs a JMX-based monitor that polls Jira statistics at a fixed interval and writes each sample
 * to an output stream. It can start three ways: standalone through main, which writes to standard
 * out; from a Server, whose client socket receives the output; or from a MonitorExecutor.
 * startMonitor takes the argument string from whichever source is set, parseOption validates it,
 * and runOnce connects and then loops, reading through JiraDataReader and sending results through
 * printData. Connection settings, retry counters, logging and the output stream come from
 * cm_jmx_monitor and are shared by all these methods.
 */
package com.dorrerio.monitoring.jira;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_jmx_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.HashMap;

public class cm_jira_monitor extends cm_jmx_monitor implements Monitor
{
  /**
   * Stats type given with -S; parseOption accepts only jira in any letter case, and runOnce hands
   * it to JiraDataReader and names it in MBean-not-found messages.
   */
  private String statsType = null;

  /**
   * Getopt option letters; a letter followed by a colon takes a value, so -S, -h, -p and the rest
   * need an argument while -R, -e and -D are bare flags.
   */
  private String options = "S:X:i:r:h:p:U:P:t:T:y:Z:K:u:o:m:n:f:ReD";
  /**
   * Created by runOnce only after the first connection succeeds and reused for every sample;
   * printData reads the map it fills.
   */
  private JiraDataReader jiraDataReader = null;
  /**
   * Parameters from the Server or executor; stays null with the no-arg constructor, in which case
   * the polling loop runs only because isFromMain is set and sample markers are never written.
   */
  private MonParameters monParam = null;

  /**
   * Used by main for standalone runs; configureLogsAndParam gets no parameters and monParam stays
   * null.
   */
  public cm_jira_monitor()
  {
    // In every constructor the class and log names are assigned before configureLogsAndParam is
    // called.
    className = "cm_jira_monitor";
    debugLogfileName = "cm_jira_monitor_debug";
    errorLogfileName = "cm_jira_monitor_error";
  
    configureLogsAndParam(null);
  }

  public cm_jira_monitor(Server server)
  {
    this.server = server;
    // Keeping the parameters lets runOnce stop when they report an interruption and lets printData
    // read the sample count.
    this.monParam = server.monParameters;
    className = "cm_jira_monitor";
    debugLogfileName = "cm_jira_monitor_debug";
    errorLogfileName = "cm_jira_monitor_error";
    configureLogsAndParam(server.monParameters);
  }

  public cm_jira_monitor(MonitorExecutor executor)
  {
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    className = "cm_jira_monitor";
    debugLogfileName = "cm_jira_monitor_debug";
    errorLogfileName = "cm_jira_monitor_error";
    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * Entry point for Server and executor starts: picks up the argument string, parses it and runs
   * the polling loop on the calling thread until it ends. An exception escaping here closes the
   * connection and the monitor.
   */
  public void startMonitor()
  {
    try 
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "method called");

      String strCmdArgs = null;

      // Server takes precedence when both are set, and only the Server path replaces outToClient,
      // here with the client socket's stream.
      if(server != null) 
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method started from Server,Args =" + server.monParameters.cmdArgs);

        // Send output back to the connected client
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());

        strCmdArgs = server.monParameters.cmdArgs;
      }  
      else if(executor != null)  
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method started from Monitor Executor,Args =" + executor.getMonParameters().cmdArgs);
        
        strCmdArgs = executor.getMonParameters().cmdArgs;
      }
      
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "cmon utils " + cmonUtils + ", CmdARGS :" + strCmdArgs);

      // The argument string is split into an array first; a failed parse ends the call without
      // connecting.
      if (!parseOption(cmonUtils.convertStringTOStringArray(strCmdArgs))) { return; }

      runOnce();
    } 
    catch (Exception e) 
    { 
      Utils.logErrorMsg(className, outToClient, "ERR_E274", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      super.logEvent("Critical", "Monitor is closed due to exception:" + e.getMessage());
      closeConnection();
      closeMonitor();
    }
  }

  /**
   * Reports a bad configuration or a failed connection: logs the message, sends it and the full
   * option list as Critical events, then shuts down the connection and the monitor.
   */
  public void usage(String errorMsg)
  {
    cmonLog.errorLog(className, "usage", "", "", errorMsg);

    super.logEvent("Critical", "Error:" + errorMsg);
    
    super.logEvent("Critical", "Error: Usage - " + className + " -h/--host <host/IP>, " + 
        	"-p/--port <port>, -U/--user <userName>, -P/--pwd <password>, -S/--statsName <cache>, -i/--interval <Interval in milli-seconds>, " +
        	"-D/--debug-on <to enable debug log>, -r/--maxRetryCount <retry count>, -X/--vecPrefix <prefix>, -t/--truststoreFile <Trust Store file>, " +
        	"-T/--truststorePwd <Trust Store Password>, -y/--truststoreFileType <Trust Store Type>, -Z/--keystoreFile <Key Store>, " +
        	"-K/--keystorePwd <Key Store Password>, -e/--isEncryptPwd <Encrypted JMX Password>, " +
        	"-R/--isTwoWaySSL <Two Way SSL Enable>,  -u/--url <JMX URL connector>, -n/--pid <Process ID>, " +
        	"-m/--searchPattern <Search Pattern>, -o/--index <Occurrence ID>, -f/--pidFile <Process Id file path>");    
    closeConnection();
    closeMonitor();
  }

  /**
   * Tries to create the MBean server connection, retrying after monitorRetryInterval until
   * currRetry reaches maxRetryConnection. With maxRetryConnection 3, failures move currRetry from
   * 0 to 1, 1 to 2 and 2 to 3, and the fourth failure finds 3 not below 3 and returns false, so
   * four attempts are made in all.
   */
  private boolean initiateConnection()
  {
    cmonLog.debugLog(className, "initiateConnection", "", "", "Method called to initiate connection with jmx server.");

    // Create a connection first here
    while(true)
    {
      try
      {
        createMBeanServerConnection();
        // Resetting on success gives each later reconnect from runOnce a full retry budget.
        currRetry = 0;
        cmonLog.debugLog(className, "initiateConnection", "", "", "Connection made with server [" + hostName + ":" + port + "]");
        return true;
      }
      catch (Exception ex)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E293", ex.getMessage(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "initiateConnection", "", "", "Caught exception in establishing connection with server [" + hostName + ":" + port + "] - ", ex);

        if(currRetry < maxRetryConnection)
        {
          currRetry++;
          cmonLog.errorLog(className, "initiateConnection", "", "", "Unable to connect to server " + hostName + ":" + port + " Retry Count = " + currRetry);
          super.logEvent("Critical", "Unable to connect to " + hostName + ":" + port + " Retry Count = " + currRetry);
          // Wait before the next retry
          try
          {
            Thread.sleep(monitorRetryInterval);
          }
          catch (Exception e)
          {
            // An interrupted sleep is only logged; the loop carries on to the test-over check and
            // the next attempt.
            cmonLog.errorLog(className, "initiateConnection", "", "", "Caught Exception in establishing connection with server [" + hostName + ":" + port + "] - " + e.toString());
          }

          // If test is over during retry then don't connect again
          if (isTestOver())
          {
            cmonLog.debugLog(className, "initiateConnection", "", "", "Unable to connect to server " + hostName + ":" + port + ". Test is Over.");
            return false;
          }

          continue;
        }
        else
        {
          cmonLog.debugLog(className, "initiateConnection", "", "", "Unable to connect to server [" + hostName + ":" + port + "]. Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);
          super.logEvent("Critical", "Connection is not made with the server, Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);
          return false;
        }  
      }
    }
  }  
  
  /**
   * Connects, then takes one sample per interval while the parameters are not interrupted, or
   * indefinitely when started from main, until the test ends, sending fails or a reconnect fails.
   * Each of those exits closes the monitor.
   */
  public void runOnce()
  {
    cmonLog.debugLog(className, "runOnce", "", "", "Method called.");

    try
    {
      if(!initiateConnection()) 
      { 
        Utils.logErrorMsg(className, outToClient, "ERR_E301", "Error in making connection with Jira Server", executor, cmonLog);
        cmonLog.errorLog(className, "runOnce", "", "", "Error in making connection with Jira Server [" + hostName + ":" + port + "]");
        usage("Error in making connection with Jira Server [" + hostName + ":" + port + "]");
        closeConnection();
        closeMonitor();
        return; 
      }

      // The reader is built only after a working connection exists and keeps its data map between
      // iterations.
      jiraDataReader = new JiraDataReader(cmonLog, statsType);

      // With the no-arg constructor monParam is null, so without isFromMain the loop would not run
      // at all.
      while ((monParam != null && !monParam.isInterrupted()) || isFromMain)
      {
        //Reset the currentTimeMillis
        long currentTimeMillis = System.currentTimeMillis();

        // Status 1 means data was read and is ready to print, 0 means the MBean or attribute was
        // not found, and any other value is treated as a lost connection or missing metrics.
        byte status = jiraDataReader.getAndSetData(mbServerConnection);

        if (status == 1)
        {
          if(!printData())
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in sending data to NetStorm. Closing monitor...");
            closeMonitor();
            return;
          }
        }
        // Invalid object exception or attribute not found is caught
        else if (status == 0)
        {
          // A missing MBean is only reported; the loop keeps polling at the same interval.
          cmonLog.errorLog(className, "runOnce", "", "", "MBean Object not found for - " + statsType);
          super.logEvent("Critical", "MBean Object not found for - " + statsType);
        }
        else
        {
          cmonLog.errorLog(className, "runOnce", "", "", "Connection is not established with Jira Server[" + hostName + ":" + port + "] or Metrics are not found related to monitor");
          super.logEvent("Critical", "Connection is not established with server[" + hostName + ":" + port +"] or Metrics are not found related to monitor.");

          // A failed reconnect ends the monitor; a successful one leaves this sample unsent and
          // the next iteration reads again.
          if(!initiateConnection()) 
          { 
            Utils.logErrorMsg(className, outToClient, "ERR_E301", "Error in making connection with Jira Server", executor, cmonLog);
            cmonLog.errorLog(className, "runOnce", "", "", "Error in establising connection with Jira Server [" + hostName + ":" + port); 
            closeConnection();
            closeMonitor();
            return; 
          }
        }

        // Close the monitor if test run is over
        if (isTestOver())
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeConnection();
          closeMonitor();
          return;
        }

        long timeTakenForTask = System.currentTimeMillis() - currentTimeMillis;
  
        // The interval counts from the start of the read, so with interval 10000 ms and 1200 ms
        // spent the thread sleeps 8800 ms; a read taking 10000 ms or longer gives zero or less and
        // the next sample starts at once.
        long sleepTime = interval - timeTakenForTask;
  
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + timeTakenForTask + ", sleep interval = " + sleepTime);
  
        if (sleepTime <= 0)
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTakenForTask + " is more then or equal inteval, so monitor continue to next sample.");
        }  
        else 
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Thread is sleeping for " + sleepTime + " ms.");
          Thread.sleep(sleepTime); 
        }
      }
    }
    catch (Exception e)
    {
      // Any exception here, including an interrupted sleep, ends the loop and closes the
      // connection and the monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Caught Exception in runOnce - ", e);
      closeConnection();
      closeMonitor();
    }
  }

  /**
   * Sends the current sample and returns false only when building or sending it throws, which
   * runOnce treats as a lost receiver. An empty data map is reported as missing metrics but still
   * returns true, so polling continues.
   */
  private boolean printData()
  {
    cmonLog.debugLog(className, "printData", "", "", "Method Called.");
    // Print stats only when there some data is present
    try {
      HashMap<String, Model> tableDataMap = jiraDataReader.getDataMap();
      if (tableDataMap.size() > 0)
      {
        // When more than one sample is configured the output is bracketed by SAMPLE_BEGIN and
        // SAMPLE_END lines; with one sample, or no parameters, the result is sent bare.
        if (monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_BEGIN\n");

        cmonLog.debugLog(className, "printData", "", "", "dataSample = " + tableDataMap.get("custom").printResult());

        // Only the entry under the key custom is sent, as the text from its printResult.
        sendData(tableDataMap.get("custom").printResult());

        if (monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n");
      }
      else
      {
        cmonLog.errorLog(className, "printData", "", "", "Metrics are not found related to monitor  with server [" + hostName + ":" + port + "]");
        super.logEvent("Critical", "Metrics are not found related to monitor  with server [" + hostName + ":" + port + "]");
      }
      return true;
    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", ex);
      super.logEvent("Critical", "Connection closed by netstorm");
      // Only the connection is closed here; closing the monitor is left to runOnce when this
      // returns false.
      closeConnection();
      return false;
    }
  }

  // parse command Options As String
  /*****************************
   * Parse Options
   *****************************/
  public boolean parseOption(String[] args)
  {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.");

    if(args.length == 0)
    {
      cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
      return false;
    }

    try
    {
      // Assigned before the inherited parsers are called, and used below as the option string for
      // Getopt.
      commandOptionsAsString = options;

      if (!parseMonitorGenericParam(args))
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E270", "Error in parsing arguments", executor, cmonLog);
        return false;
      }

      if (!parseJMXOption(args))
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E270", "Error in parsing arguments", executor, cmonLog);
        return false;
      }

      int c;
      String optArg = null;
      boolean statsNameFlag = false;

      // Only the long form statsName is declared, and it maps to the same S case as -S.
      LongOpt[] longopts = new LongOpt[1];
      longopts[0] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');

      Getopt g = new Getopt(className, args, commandOptionsAsString, longopts);

      // With Getopt's own error printing off, unknown options and missing values come back as a
      // question mark and are only written to the debug log.
      g.setOpterr(false);

      // Letters other than S match no case and are passed over in this pass.
      while ((c = g.getopt()) != -1)
      {
        switch (c)
        {
          case 'S': // Monitor Name
            // statsNameFlag is passed in before it is set, so the helper sees whether -S was
            // already given.
            optArg = getAndCheckOptArg(statsNameFlag, c, g);
            statsType = optArg;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Monitor stats type = " +  statsType);
            statsNameFlag = true;
          break;
            
          case '?':
             cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());
          break;
        }
      }

      // Mandatory check
      if (!statsNameFlag)
        usage("Mandatory option [-S/--statsName <mbeanType>] is required and stats type should be jira.");
      
      if(!statsType.equalsIgnoreCase("jira"))
      {
        usage("Mandatory option [-S/--statsName <mbeanType>] should be jira.");
        return false;
      }
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing command line arguments :- ", e);
      return false;
    }
    return true;
  }

  /**
   * Standalone start: output goes to standard out through a DataOutputStream, and isFromMain keeps
   * the polling loop running without parameters.
   */
  public static void main(String[] args)
  {
    cm_jira_monitor monitor = new cm_jira_monitor();

    monitor.isFromMain = true;

    // Write output to standard out when run standalone
    monitor.outToClient = new DataOutputStream(System.out);

    if (monitor.parseOption(args)) { monitor.runOnce(); }
  }
}
