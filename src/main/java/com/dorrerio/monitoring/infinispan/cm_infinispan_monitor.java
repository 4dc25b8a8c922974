/*
 * Collects Infinispan cache statistics over JMX and streams them as vector lines to a client
 * stream. Options are parsed first (generic, then JMX, then the mandatory -S stats name, which
 * must be "cache"), and only then does runOnce connect with retries and start sampling. Each
 * sample asks InfinispanDataReader to fill its data map; printData then writes one line per vector
 * and any delete-vector message. Vector sequence ids live in vecSeqIDMap for the monitor's whole
 * life, so a vector's name is sent once and later samples carry only its id. The monitor can be
 * started from main (writing to stdout), from a Server (writing to the client socket) or from a
 * MonitorExecutor.
 */
package com.dorrerio.monitoring.infinispan;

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
import java.util.Set;

public class cm_infinispan_monitor extends cm_jmx_monitor implements Monitor
{
  /**
   * Set only by the -S option; parseOption accepts it only if it equals "cache" ignoring case, and
   * runOnce hands it to the data reader.
   */
  private String statsType = null;

  /**
   * Built anew in runOnce only after the first connection succeeds; printData reads its data map,
   * so it is called only after getAndSetData has returned 1.
   */
  private InfinispanDataReader infinispanDataReader = null;// this will store metrics data

  /**
   * Keyed by the unprefixed vector key, so adding a prefix never changes the ids; an entry is
   * removed again if the first send of that vector fails.
   */
  private HashMap<String, Integer> vecSeqIDMap = new HashMap<String, Integer>();// this map will hold vector name and vector sequence id

  /**
   * Next id to hand out; it starts at 0 and is post-incremented, so the first vector seen gets 0,
   * the second 1, and so on.
   */
  private int vecSeqIDs; //this variable hold the vector sequence

  /**
   * Stays null when built by the no-argument constructor; the sampling loop then runs only because
   * of isFromMain, and SAMPLE_BEGIN/SAMPLE_END are never sent.
   */
  private MonParameters monParam = null;

  /**
   * Getopt option string: a letter followed by a colon takes an argument, while R, e and D are
   * bare flags; only 'S' is handled in this class's own switch.
   */
  private String options = "S:X:i:r:h:p:U:P:t:T:y:Z:K:u:o:m:n:f:ReD";

  /**
   * Used by main; null parameters are passed on, which leaves monParam null.
   */
  public cm_infinispan_monitor()
  {
    className = "cm_infinispan_monitor";
    debugLogfileName = "cm_infinispan_monitor_debug";
    errorLogfileName = "cm_infinispan_monitor_error";
    configureLogsAndParam(null);
  }
  
  public cm_infinispan_monitor(Server server) 
  {
    this.server = server;
    monParam = server.monParameters;
    className = "cm_infinispan_monitor";
    debugLogfileName = "cm_infinispan_monitor_debug";
    errorLogfileName = "cm_infinispan_monitor_error";
    configureLogsAndParam(server.monParameters);
  }
  
  public cm_infinispan_monitor(MonitorExecutor executor) {
    this.executor = executor;
    monParam = executor.getMonParameters();
    className = "cm_infinispan_monitor";
    debugLogfileName = "cm_infinispan_monitor_debug";
    errorLogfileName = "cm_infinispan_monitor_error";
    configureLogsAndParam(executor.getMonParameters());
  }
  
  /**
   * Logs the message and the full option list, then closes both connection and monitor; it neither
   * throws nor returns a status, so callers keep running after it.
   */
  @Override
  public void usage(String errMsg) 
  {
    cmonLog.errorLog(className, "usage", "", "", errMsg);
    logEvent("Critical","Error:" + errMsg);
    logEvent("Critical","Error: Usage - " + className + " -h/--host <host/IP>, -p/--port <port>, -U/--user <userName>, -P/--pwd <password>, -S/--statsName <cache>, -i/--interval <Interval in milli-seconds>, "
    + "-D/--debug-on <to enable debug log>, -r/--maxRetryCount <retry count>, -X/--vecPrefix <prefix>, -t/--truststoreFile <Trust Store file>, -T/--truststorePwd <Trust Store Password>, -y/--truststoreFileType <Trust Store Type>, -Z/--keystoreFile <Key Store>, -K/--keystorePwd <Key Store Password>, -e/--isEncryptPwd <Encrypted JMX Password>, -R/--isTwoWaySSL <Two Way SSL Enable>,  -u/--url <JMX URL connector>, -n/--pid <Process ID>, -m/--searchPattern <Search Pattern>, -o/--index "
    + "<Occurrence ID>, -f/--pidFile <Process Id file path>");
    closeConnection();
    closeMonitor();
  }
  
  private boolean initiateConnection() 
  {
    // Retries until connected, until retries are used up or until the test is over. With
    // maxRetryConnection = 3, currRetry goes 0→1→2→3 over failures, so there are at most four
    // attempts, each failure followed by a monitorRetryInterval sleep until the fourth fails.
    cmonLog.debugLog(className, "initiateConnection", "", "", "Method called to initiate connection with jmx server.");
    
    while(true)
    {
      try
      {
        createMBeanServerConnection();

        // Resetting on success gives each later reconnect from runOnce the full retry budget
        // again.
        currRetry = 0;

        cmonLog.debugLog(className, "initiateConnection", "", "", "Connection made with server [" + hostName + ":" + port + "]");

        return true;
      }
      catch (Exception e)
      {
        cmonLog.stackTraceLog(className, "initiateConnection", "", "", "Caught exception in establishing connection with server [" + hostName + ":" + port + "] - ", e);
        Utils.logErrorMsg(className, outToClient, "ERR_E293", e.getMessage(), executor, cmonLog);
        
        if (currRetry < maxRetryConnection)
        {
          currRetry++;
          cmonLog.errorLog(className, "initiateConnection", "", "", "Unable to connect to server " + hostName + ":" + port + " Retry Count = " + currRetry);
          logEvent("Critical","Unable to connect to " + hostName + ":" + port + " Retry Count = " + currRetry);
          
          try
          {
            // An interrupted sleep is only logged; the loop still goes on to the test-over check.
            Thread.sleep(monitorRetryInterval);
          }
          catch (Exception ex)
          {
            cmonLog.errorLog(className, "initiateConnection", "", "", "Caught Exception in establishing connection with server [" + hostName + ":" + port + "] - " + e.toString());
          }
          
          // Checked after each wait so that a finished test stops the retries instead of using up
          // the remaining count.
          if (isTestOver())
          {
            cmonLog.debugLog(className, "initiateConnection", "", "", "Unable to connect to server " + hostName + ":" + port + ". Test is Over.");
            return false;
          }
          else
          {
            continue;
          }
        }
        else
        {
          cmonLog.debugLog(className, "initiateConnection", "", "", "Unable to connect to server [" + hostName + ":" + port + "]. Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);
          logEvent("Critical","Connection is not made with the server, Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);
          return false;
        }
      }
    }
  }

  @Override
  public void runOnce()
  {
    cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    
    try
    {
      long currentTimeMillis = 0;
      
      // A failed first connection ends the monitor before the reader is built or any sample is
      // taken.
      if (!initiateConnection())
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E301", "Error in making connection with Infinispan Server", executor, cmonLog);
        cmonLog.errorLog(className, "runOnce", "", "", "Error in making connection with Infinispan Server [" + hostName + ":" + port + "]");
        usage("Error in making connection with Infinispan Server [" + hostName + ":" + port + "]");
        closeConnection();
        closeMonitor();
        return;
      }
      
      infinispanDataReader = new InfinispanDataReader(cmonLog, statsType, strVectorSeparator);
      
      // Call in loop to get metrics data
      while((monParam != null && !monParam.isInterrupted()) || isFromMain)
      {
        //If this takes more than the sample interval, the next sampling starts immediately and the interval period is not good
        currentTimeMillis = System.currentTimeMillis();
        
        // 1 = data collected, 0 = MBean not found, anything else = connection/metrics problem
        byte result = infinispanDataReader.getAndSetData(mbServerConnection);

        // printData returns false only when an exception escapes it (typically a failed write to
        // the client), so the monitor closes rather than trying to reconnect.
        if (result == 1)
        {
          if (!printData())
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in sending data to NetStorm. Closing monitor...");
            closeMonitor();
            return;
          }
        }
        else if (result == 0)
        {
          // A missing MBean is only logged; the connection is kept and the next sample tries
          // again.
          cmonLog.errorLog(className, "runOnce", "", "", "MBean Object not found for - " + statsType);
          logEvent("Critical","MBean Object not found for - " + statsType);
        }
        else
        {
          // Any other result is treated as a lost connection, and initiateConnection is tried
          // again with its retry count reset.
          cmonLog.errorLog(className, "runOnce", "", "", "Connection is not established with Infinispan Server[" + hostName + ":" + port + "] or Metrics are not found related to monitor");
          logEvent("Critical","Connection is not established with server[" + hostName + ":" + port + "] or Metrics are not found related to monitor.");
          
          if (!initiateConnection())
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E301", "Error in making connection with Infinispan Server", executor, cmonLog);
            cmonLog.errorLog(className, "runOnce", "", "", "Error in establising connection with Infinispan Server [" + hostName + ":" + port);
            closeConnection();
            closeMonitor();
            return;
          }
        }

        // Need to close the monitor if test did not stopped gracefully
        if (isTestOver())
        {
          // Checked after every sample, whatever its result, so the loop ends once the test is
          // over.
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeConnection();
          closeMonitor();
          return;
        }
        
        // The sample's own processing time is taken from the interval: with interval 10000 and a
        // sample taking 1200 ms the thread sleeps 8800 ms, while a sample of 12000 ms gives -2000
        // and the next sample starts at once.
        long timeTakenInSampleProcess = System.currentTimeMillis() - currentTimeMillis;
        long sleepInterval = interval - timeTakenInSampleProcess;
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + timeTakenInSampleProcess + ", sleep interval = " + sleepInterval);
         
        if (sleepInterval > 0)
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Thread is sleeping for " + sleepInterval + " ms.");
          Thread.sleep(sleepInterval) ;
        }
        else
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTakenInSampleProcess + " is more then or equal inteval, so monitor continue to next sample.");
          continue;
        }
      }
    }
    catch (Exception e)
    {
      // Any exception escaping the loop, including an interrupted sleep, ends the monitor; there
      // is no reconnect from here.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Caught Exception in runOnce - ", e);
      closeConnection();
      closeMonitor();
    }
  }
  
  /**
   * Writes one sample to the client. Send errors for a single vector are caught inside the loop
   * and do not fail the sample; only exceptions outside it (such as the SAMPLE_BEGIN/END writes or
   * the delete-vector write) make it return false.
   */
  private boolean printData()
  {
    cmonLog.debugLog(className, "printData", "", "", "Method Called.");

    try
    {
      HashMap dataMap = infinispanDataReader.getDataMap();
      
       // The BEGIN/END markers are written only when monParam exists and more than one sample is
       // configured, so a run from main never sends them.
       if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      if (dataMap.size() > 0)
      {
        String vectorName = "";
        Set<String> dataMapKeys = dataMap.keySet();
        // Holds every key seen in this sample; the values are unused, and together with
        // vecSeqIDMap it is given to getDeleteVectorsFromSample.
        HashMap<String, String> vectorListReceived = new HashMap<String, String>();

        for (String vectKey : dataMapKeys)
        {
          vectorName = vectKey;
          Model m = (Model)dataMap.get(vectKey);
          boolean isNew = false;
          
          // If new vector set flag to true
          if (vecSeqIDMap.get(vectKey) == null)
          {
            isNew = true;
            // The current counter is stored first and then incremented.
            vecSeqIDMap.put(vectKey, vecSeqIDs++);
          }

          if (vectorListReceived.get(vectKey) == null)
          {
            vectorListReceived.put(vectKey, "");
          }
          
          // The prefix is added only to the name that is sent: prefix "P" and key "K" give "P",
          // the separator, then "K". A prefix of "NoPrefix" in any case, or an empty one, sends
          // the bare key.
          if (vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NoPrefix"))
          {
            vectorName = vectorPrefix + strVectorSeparator + vectorName;
          }

          try
          {  
            // A new vector goes out as "id:name|data", for example "3:P>K|data" when the separator
            // is ">"; later samples send "3|data", because the receiver already knows the name.
            cmonLog.debugLog(className, "printData", "", "", "Sending data to Netstorm = " + vecSeqIDMap.get(vectKey) + ":" + vectorName + "|" + (m.printResult()).toString());
            if(isNew)
            {
              sendData(vecSeqIDMap.get(vectKey) + ":" + vectorName + "|" + (m.printResult()).toString());
            }
            else
              sendData(vecSeqIDMap.get(vectKey) + "|" + (m.printResult()).toString());
          }
          catch(Exception e)
          {
            cmonLog.errorLog(className, "printData", "", "", "Error in sending data to NetStorm.");
            // The name was not sent, so treat the vector as new again on the next sample.
            if(isNew)
              vecSeqIDMap.remove(vectKey);
          }
        }

        // Get delete vector string
        String strDeleteVectors = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap, vectorListReceived);
        
        // If delete vector string is not empty then send it to NS
        if(!strDeleteVectors.equals(""))
        {
          // Sent only when the utility returns a non-empty string.
          cmonLog.debugLogAlways(className, "printData", "", "", "Sending delete vector messsage for " + strDeleteVectors);
          sendData(strDeleteVectors);
        }
      }
      else
      {
        // An empty data map is logged as an error, but the method still returns true and still
        // sends SAMPLE_END.
        cmonLog.errorLog(className, "printData", "", "", "Metrics are not found related to monitor  with server [" + hostName + ":" + port + "]");
        logEvent("Critical","Metrics are not found related to monitor  with server [" + hostName + ":" + port + "]");
      }

       if (monParam != null && monParam.getNumSamples() > 1)
         sendData("SAMPLE_END\n");
      
      return true;
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      // The connection is closed here, and the false result makes runOnce close the monitor.
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
      logEvent("Critical","Connection closed by netstorm");
      closeConnection();
      
      return false;
    }
  }

  @Override
  public boolean parseOption(String[] command) 
  {
    // Parses the same argument array in three passes: generic parameters, JMX parameters, then
    // this class's own Getopt loop for -S. Error output is off, so unknown options come back as
    // '?' and are ignored. Letters from the option string that this switch does not list match no
    // case and are skipped.
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.");
    
    // An empty argument array only triggers usage; parsing still goes on.
    if (command.length == 0) 
    {
      cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
      usage("command Options As String (Argument Mapping) can not be blank.");
    }

    try 
    {
      commandOptionsAsString = options;
      
      if (!parseMonitorGenericParam(command)) 
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E270", "Exception in parsing command line arguments", executor, cmonLog);
        usage("Exception in parsing command line arguments");
      }
      
      if (!parseJMXOption(command)) 
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E270", "Exception in parsing jmx arguments", executor, cmonLog);
        usage("Exception in parsing jmx arguments");
      }
      
      boolean bStatsName = false;
      // Only the long name for -S is registered here.
      LongOpt[] longopts = new LongOpt[1]; // Should be same as number of parameter processing for switch case
      longopts[0] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      int ch;
      Getopt g = new Getopt(className, command, commandOptionsAsString, longopts);
      g.setOpterr(false); // We'll do our own error handling

      while ((ch = g.getopt()) != -1) 
      {
        switch (ch) 
        {
          case 'S':
            statsType = getAndCheckOptArg(bStatsName, ch,  g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Monitor stats type = " + statsType);
            bStatsName = true;
          break;
          
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
          break;
        }
      }
      
      if (!bStatsName) 
      {
        usage("Mandatory option [-S/--statsName <mbeanType>] is required and stats type should be cache.");
      }
      
      // The comparison ignores case, so "Cache" or "CACHE" is also accepted.
      if (!statsType.equalsIgnoreCase("cache"))
      {
        usage("Mandatory option [-S/--statsName <mbeanType>] should be cache.");
      }
    } 
    catch (Exception e) 
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing command line arguments :- ", e);
      // A false result stops startMonitor and main before runOnce is called.
      return false;
    }
    
    return true;
  }

  @Override
  public void startMonitor() 
  {
    try
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "method called");
      String strArgs = null;

      if (server != null) 
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method started from Server,Args =" + server.monParameters.cmdArgs);
        // When started by a Server, output goes to the client socket and the arguments come from
        // that server's parameters; the executor path takes its arguments from the executor and
        // leaves outToClient unchanged here.
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        strArgs = server.monParameters.cmdArgs;
      } 
      else if (executor != null)
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method started from Monitor Executor,Args =" + executor.getMonParameters().cmdArgs);
        strArgs = executor.getMonParameters().cmdArgs;
      }

      cmonLog.debugLogAlways(className, "startMonitor", "", "", "cmon UTILS " + cmonUtils + ", CmdARGS :" + strArgs);

      // A parse failure returns straight away without calling closeMonitor in this method.
      if (!parseOption(cmonUtils.convertStringTOStringArray(strArgs))) 
      {
        return;
      }
      
      runOnce();
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E274", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      logEvent("Critical","Monitor is closed due to exception:" + e.getMessage());
      closeConnection();
      closeMonitor();
    }
  }
  
  public static void main(String[] args)
  {
    cm_infinispan_monitor monitor = new cm_infinispan_monitor();
    // isFromMain keeps the sampling loop running even though monParam is null in this mode.
    monitor.isFromMain = true;
    // Sample lines are written to standard output rather than to a socket.
    monitor.outToClient = new DataOutputStream(System.out);
    
    if (monitor.parseOption(args)) 
    {
      monitor.runOnce();
    }
  }
}
