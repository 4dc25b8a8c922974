/*
 * Runs a JBoss monitor over JMX. It parses the generic, JMX and `-S/--statsName` options, where
 * the stats name must be `endPoint`, and then opens an MBean server connection with a bounded
 * number of retries. It then loops once per interval: a `JBossASJmxDataReader` collects the data
 * and each vector's result line is written to the output stream. A vector is sent with its
 * sequence ID and name the first time it appears and with the ID alone afterwards, and vectors
 * absent from a sample are reported in a delete-vector message. `startMonitor` and `main` call
 * `parseOption` and then `runOnce`, and `runOnce` closes the connection and the monitor whenever
 * it stops.
 */
package com.dorrerio.monitoring.jboss.eap;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_jmx_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.HashMap;

/**
 * Connection and timing state used below, such as `hostName`, `port`, `interval`, `currRetry` and
 * `mbServerConnection`, is not declared in this class and is inherited from `cm_jmx_monitor`.
 */
public class cm_jboss_as_jmx_stats extends cm_jmx_monitor implements Monitor 
{
  /**
   * Set by `-S` in `parseOption`, which then accepts only `endPoint` in any letter case; `runOnce`
   * passes it to the data reader and uses it in the MBean-not-found messages.
   */
  private String statsType = null;
  
  /**
   * Stays null until `runOnce` has connected once; `printData` reads its data map, so it must only
   * run after `runOnce` has created it.
   */
  private JBossASJmxDataReader jbossASJmxDataReader= null;
  /**
   * Keyed by the full vector name, including any prefix. Nothing in this class removes entries, so
   * a vector that drops out and returns keeps its first ID.
   */
  private HashMap<String, Integer> vecSeqIDMap = new HashMap<String, Integer>();    // for storing vector and their respective seqId
  /**
   * Starts at 0 and is post-incremented on each new name, so the first vector gets ID 0, the next
   * gets 1, and so on.
   */
  private int vecSeqIDs;    // for giving sequence for vector.
  /**
   * Getopt option string: a letter followed by a colon takes an argument, while `R`, `e` and `D`
   * are plain flags.
   */
  private String options = "S:X:i:r:h:p:U:P:t:T:y:Z:K:u:o:m:n:ReD";
  /**
   * Stays null when built through the no-argument constructor used by `main`, so `printData` then
   * never sends `SAMPLE_BEGIN` or `SAMPLE_END`.
   */
  private MonParameters monParam = null;
  
  public cm_jboss_as_jmx_stats() 
  {
    className = "cm_jboss_as_jmx_stats";
    debugLogfileName = "cm_jboss_as_jmx_stats_debug";
    errorLogfileName = "cm_jboss_as_jmx_stats_error";
    // Given null because this constructor has neither a server nor an executor to supply
    // parameters.
    configureLogsAndParam(null);
  }
  
  public cm_jboss_as_jmx_stats(Server server) 
  {
    this.server = server;
    this.monParam = server.monParameters;
    
    className = "cm_jboss_as_jmx_stats";
    debugLogfileName = "cm_jboss_as_jmx_stats_debug";
    errorLogfileName = "cm_jboss_as_jmx_stats_error";
    configureLogsAndParam(server.monParameters);
  }
  
  public cm_jboss_as_jmx_stats(MonitorExecutor executor) 
  {
    this.executor = executor;
    this.monParam = executor.getMonParameters();

    className = "cm_jboss_as_jmx_stats";
    debugLogfileName = "cm_jboss_as_jmx_stats_debug";
    errorLogfileName = "cm_jboss_as_jmx_stats_error";
    configureLogsAndParam(executor.getMonParameters());
  }
  
  /**
   * Logs the error as a critical event and closes the monitor.
   */
  @Override
  public void usage(String mesg) 
  {
    // Does not stop the caller, so `parseOption` still returns false itself after calling this.
    logEvent("Critical", "Error:" +mesg);
    closeConnection();
    closeMonitor();
  }

  /**
   * This method initiates the connection with monitored server.
   * @return true if the connection was made, false otherwise
   */
  private boolean initiateConnection() 
  {
    cmonLog.debugLog(className, "initiateConnection", "", "", "Method called to initiate connection with jmx server.");
   
    // Loops until a connection succeeds or a return path is taken. With `currRetry` at 0 and
    // `maxRetryConnection` at 3, there is one first attempt plus three retries, and the fourth
    // failure returns false.
    while (true) {
       try {
         // Calling method for creating jmx connection with server
         createMBeanServerConnection();
 
         // Resetting the count on success gives any later reconnect from `runOnce` the full retry
         // budget again.
         currRetry = 0;

         cmonLog.debugLog(className,"initiateConnection", "", "", "Connection made with server [" + hostName + ":" + port + "]");
         return true;
       } catch (Exception e) {
         Utils.logErrorMsg(className, outToClient, "ERR_E301", e.getMessage(), executor, cmonLog);
         cmonLog.stackTraceLog(className, "initiateConnection", "", "", "Caught exception in establishing connection with server [" + hostName + ":" + port + "] - ", e);

         if (currRetry < maxRetryConnection) {
            currRetry++;
          
            cmonLog.errorLog(className,"initiateConnection", "", "", "Unable to connect to server " + hostName + ":" + port + " Retry Count = " + currRetry);
            logEvent("Critical", "Unable to connect to " + hostName + ":" + port + " Retry Count = " + currRetry);

            try {
              // Waits `monitorRetryInterval` milliseconds between attempts.
              Thread.sleep(monitorRetryInterval);
            } catch (Exception ex) {
              cmonLog.errorLog(className,"initiateConnection", "", "", "Caught Exception in establishing connection with server [" + hostName + ":" + port + "] - " + ex.toString());
              // Restores the interrupt flag that the sleep cleared, so code further up can still
              // see the interruption.
              Thread.currentThread().interrupt();
              return false;
            }

            // Test completion is checked only after a failed attempt and its wait, so a finished
            // test ends the retries early.
            if (isTestOver()) {
              Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
              cmonLog.debugLog(className,"initiateConnection", "", "", "Unable to connect to server " + hostName + ":" + port +". Test is Over.");
              return false;
            }
         } else {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
            cmonLog.debugLog(className,"initiateConnection", "", "", 
                         "Unable to connect to server [" + hostName + ":" + port + "]. Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);
            logEvent("Critical", "Connection is not made with the server, Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);
            return false;
         }
       }
     }
  }

  @Override
  public void runOnce() 
  {
    cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    byte rc;
    long sampleStartTime;
    long timeTakenToProcessSample;
    long sleepInterval;

    try {
       // Here it is calling method for creating jmx server connection. If it is failed due to any issue, then it return and close monitor. 
       if (initiateConnection()==false)
       {
          cmonLog.errorLog(className, "runOnce", "", "", "Error in making connection with Jboss Server [" + hostName + ":" + port + "]");
          closeConnection();
          closeMonitor();
          return;
       }
      
       //Calling method for createing object of JBossASJmxDataReader class to pull data by jmx call.
       jbossASJmxDataReader = new JBossASJmxDataReader(cmonLog, statsType);
    
       while (true) {
         sampleStartTime = System.currentTimeMillis();

         //This performs the jmx call and stores the collected data.
         rc = jbossASJmxDataReader.getAndSetData(mbServerConnection);

         // The reader's return code picks the branch: 1 means data was collected, 0 means the
         // MBean was not found, and any other value means the connection or the metrics are
         // missing.
         if (rc == 1) { // data collected
           //Send Data to netstorm
           if (!printData()) {
              cmonLog.errorLog(className, "runOnce", "", "", "Error in sending data to NetStorm. Closing monitor...");
              closeMonitor();
              return;
           }  
         }  else if (rc == 0) { // MBean not found
       
            // In this case the loop carries on to the next sample without reconnecting, so the
            // alert repeats on every interval while the MBean stays missing.
            cmonLog.errorLog(className, "runOnce", "", "", "MBean Object not found for - " + statsType);
   
            // Sending Event to alert when the MBean is not found.
            logEvent("Critical", "MBean Object not found for - " + statsType);
         } else { 
            cmonLog.errorLog(className, "runOnce", "", "", "Connection is not established with Jboss Server[" + hostName + ":" + port + "] or Metrics are not found related to monitor");

            // Sending Event to alert when connection break with server.
            logEvent("Critical", "Connection is not established with server[" + hostName + ":" + port + "] or Metrics are not found related to monitor.");
            
            // A failed reconnect after its retries ends the monitor; a successful one resumes
            // sampling on the next pass.
            if (initiateConnection() == false)
            {
              cmonLog.errorLog(className, "runOnce", "", "", "Error in establising connection with Jboss Server [" + hostName + ":" + port);
              closeConnection();
              closeMonitor();
              return;
            }
         }      
	 // Stop the monitor if the test is over.
         if (isTestOver()) 
         {
            Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
            cmonLog.debugLog(className,"runOnce", "", "", "Test is over = " + strTestRun);
            closeConnection();
            closeMonitor();
            return;
         }
         
         timeTakenToProcessSample = System.currentTimeMillis() - sampleStartTime;
         // Keeps samples on a fixed cadence. With `interval` at 10000 ms and 1200 ms spent, the
         // thread sleeps 8800 ms; if processing takes the whole interval or longer, the next
         // sample starts at once.
         sleepInterval = interval - timeTakenToProcessSample;
         cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + timeTakenToProcessSample + ", sleep interval = " + sleepInterval);

         if (sleepInterval > 0) {
           cmonLog.debugLogAlways(className, "runOnce", "", "", "Thread is sleeping for " + sleepInterval + " ms.");
           Thread.sleep(sleepInterval);
         } else {
           cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTakenToProcessSample + " is more then or equal inteval, so monitor continue to next sample.");
         }
       }
     
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Caught Exception in runOnce - ", e);
    }

    // Reached only after an exception breaks out of the loop, because every other exit returns
    // early.
    closeConnection();
    closeMonitor();
  }
  
  /**
   * This method prints data received as result of jmx call for sending data to netstorm.
   * @return false if sending data failed, true otherwise
   */
  private boolean printData()
  {
    cmonLog.debugLog(className, "printData", "", "", "Method Called.");
    try {
        HashMap<String, JbossASJmxModel> vectorList = jbossASJmxDataReader.getDataMap();

        // An empty map still returns true below, so `runOnce` keeps sampling and only an alert is
        // raised.
        if (vectorList.size() > 0) { // checking whethr any data is received from host and if yes, prepare messgae for netstorm
          if(monParam!=null && monParam.getNumSamples()>1)
            sendData("SAMPLE_BEGIN\n");
           
           // Preparing List to store unique vector names
           HashMap<String, String> vecNameList = new HashMap<String, String>();

           String vecName;
           JbossASJmxModel jbossASJmxModelObject;
       
           for (String vectorName :vectorList.keySet()) {
             jbossASJmxModelObject = vectorList.get(vectorName);
             
             vecName = vectorName;
             // The prefix is skipped when it is null, empty or `NoPrefix` in any case; otherwise
             // it is joined to the name with `strVectorSeparator`.
             if (vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NoPrefix"))
               vecName = vectorPrefix + strVectorSeparator + vectorName;
             
             
             // First sighting sends `ID:name|data`, and later samples send `ID|data`. For example,
             // a new vector `X` with `vecSeqIDs` at 2 sends `2:X|…`, and every later sample sends
             // `2|…`.
             if (vecSeqIDMap.get(vecName) == null){
               vecSeqIDMap.put(vecName, vecSeqIDs++);
               sendData(vecSeqIDMap.get(vecName) + ":" + vecName + "|" + jbossASJmxModelObject.printResult().toString());
               cmonLog.debugLog(className, "printData", "", "", "Send data to Netstorm = " + vecSeqIDMap.get(vecName) + ":" + vecName  + "|" + jbossASJmxModelObject.printResult().toString());
             } else {
               sendData(vecSeqIDMap.get(vecName) + "|" + jbossASJmxModelObject.printResult().toString());
               cmonLog.debugLog(className, "printData", "", "", "Send data to Netstorm = " + vecSeqIDMap.get(vecName) +  "|" + jbossASJmxModelObject.printResult().toString());
             }
        
             // Gathers the names seen in this sample so they can be compared with every name ever
             // assigned an ID.
             if (vecNameList.get(vecName) == null)
               vecNameList.put(vecName, "");

           } // end of for loop

           //Sending delete vector message for group metrics who's value did not come in the sample.
           String delVec = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap, vecNameList);
           // An empty string means every known vector appeared in this sample, so no delete
           // message is sent.
           if(!delVec.equals(""))
           {
             cmonLog.debugLogAlways(className, "printData", "", "", "Sending delete vector messsage for " + delVec);
             sendData(delVec);
           }
             
           // Sent only when `SAMPLE_BEGIN` was sent, so the two markers always come as a pair.
           if(monParam!=null && monParam.getNumSamples()>1)
             sendData("SAMPLE_END\n");
          
        } else { //if data is not found then log it
            cmonLog.errorLog(className, "printData", "", "", "Metrics are not found related to monitor  with server [" + hostName + ":" + port + "]");
            logEvent("Critical", "Metrics are not found related to monitor  with server [" + hostName + ":" + port + "]");
        }
        return true;
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
      logEvent("Critical", "Connection closed by netstorm");
      closeConnection();
      return false;
    }
  }

  @Override
  public boolean parseOption(String[] args) 
  {
     cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.");
     
     if (args.length == 0) {
       Utils.logErrorMsg(className, outToClient, "ERR_E359", "Command Options as String (Argument Mapping) can not be blank.", executor, cmonLog);
       cmonLog.errorLog(className,"parseOption","","","command Options As String (Argument Mapping) can not be blank.");
       return false;
    }
    
    try
    {
      // Getopt below reads the options through this field, so it must be assigned before the
      // parser is built.
      commandOptionsAsString = options;
   
      // Parsing Mondefault Arguments.
      if(!parseMonitorGenericParam(args))
        return false;
      
      // Parsing Jmx Arguments
      if(!parseJMXOption(args))
        return false;
    
      // If mandatory field not passed then return failure
      boolean isStatsTypeGiven = false;
     
      // Long option table for statsName
      LongOpt[] longopts = new LongOpt[1];
      // Lets `--statsName` act the same as `-S`.
      longopts[0] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      
      Getopt g = new Getopt(className, args, commandOptionsAsString,longopts);
      // With error printing off, an unknown option still comes back as `?` and is handled in the
      // switch.
      g.setOpterr(false); // We'll do our own error handling
      
      int opt;
      //Switch statement to parse command line arguments..
      while ((opt = g.getopt()) != -1) 
      {
         switch (opt) {
         case 'S':
           statsType = getAndCheckOptArg(isStatsTypeGiven, opt, g);
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Monitor stats type = " + statsType);
           isStatsTypeGiven = true;
           continue;
           
         case '?':
           cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());
           continue;  // Invalid options will be ignored
           
         default:
           // Letters for options consumed by the generic and JMX parsers fall here and need no
           // further work.
           continue;  // valid options already handled in the parseMonitorGenericParam() and parseJMXOption()
         }
      } 
     
      // The stats name is the only option this method requires.
      if (!isStatsTypeGiven) 
      {
        usage("Mandatory option [-S/--statsName <mbeanType>] is required.");
        return false;
      }
      // Any value other than `endPoint` is rejected; that comparison ignores letter case.
      if (!statsType.equalsIgnoreCase("endPoint"))
      {
         usage("Mandatory option [-S/--statsName <mbeanType>] should be endPoint.");
         return false;
      }
      
    } 
    catch (Exception e) {
        // Any exception during parsing becomes a plain false, so the caller never starts
        // `runOnce`.
        cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing command line arguments :- ", e);
        return false;
    }

  
    return true;
  }

  /**
   * This method start monitor.
   */
  @Override
  public void startMonitor() 
  {
    try {
      
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "method called");
     
      String args = null;
      // A server launch writes results to the client socket's stream, while an executor launch
      // leaves `outToClient` as it already is.
      if (server != null) 
      {
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method started from Server,Args ="+server.monParameters.cmdArgs);
          outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
          args = server.monParameters.cmdArgs;
      } 
      else if (executor != null)
      {
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method started from Monitor Executor,Args ="+executor.getMonParameters().cmdArgs);
          args = executor.getMonParameters().cmdArgs;
      }
      
      // Sampling begins only after the options parse successfully; `runOnce` then blocks until the
      // monitor stops.
      if (parseOption(cmonUtils.convertStringTOStringArray(args)))  // if parsing of command line argument is successful then
        runOnce();
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E274", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);

      logEvent("Critical", "Monitor is closed due to exception:" + e.getMessage());

      closeConnection();
      closeMonitor();
    }
  }

  public static void main(String[] args) 
  {
    cm_jboss_as_jmx_stats monitor= new cm_jboss_as_jmx_stats();
    
    // Marks a standalone run for the inherited code that checks `isFromMain`.
    monitor.isFromMain = true;
    // In a standalone run every message `sendData` writes goes to standard output.
    monitor.outToClient = new DataOutputStream(System.out);
    
    if (monitor.parseOption(args)) // if parsing of command line argument is successful then
      monitor.runOnce();
  }
}
