/*
 * Polls one JMX monitor on an MBean server and writes its attribute values as text lines to an
 * output stream. startMonitor, or main when run standalone, calls parseOption and then runOnce.
 * runOnce connects through initiateConnection, turns the start-monitor request into a monitor
 * object and computes graphCount. It then repeats executeMBeanMonitors, sendMonitor and printData
 * once per interval. The manager and monitor objects, graphCount and vectorSeqIDMap are shared
 * across samples, and the finally block of runOnce calls closeResources on every exit.
 */
package com.dorrerio.monitoring.genericJMX;

import com.dorrerio.commons.monitors.jmxmon.model.DataVO;
import com.dorrerio.commons.monitors.jmxmon.model.Monitor.Mbeans;
import com.dorrerio.commons.monitors.jmxmon.model.Monitor.Vector;
import com.dorrerio.commons.monitors.jmxmon.monitors.CMBeanMonitor;
import com.dorrerio.commons.monitors.jmxmon.monitors.CMbeanMonitorManager;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_jmx_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import monitor.common.CmonLog;

public class cm_generic_jmx_monitor extends cm_jmx_monitor implements Monitor  {
  protected String className = "cm_generic_jmx_monitor";
      
  //~= Attributes         s============================================
  CMbeanMonitorManager cMbeanMonitorManagerObj = null;
  /**
   * Obtained from the manager only after the request is parsed in runOnce; before that it is null,
   * so initiateConnection hands it a new connection only on later reconnects.
   */
  CMBeanMonitor cMbeanMonitorObj = null;
    
  /**
   * Filled from the parameters by the server and executor constructors, replaced by the -s option,
   * and set to null in runOnce once it has been parsed.
   */
  private String monitorRequest = "";
  
  /**
   * Maps each prefixed vector name to a sequence id in first-seen order; it lives across samples
   * so a dynamic vector is announced with its name only once, and it is compared with each
   * sample's names to find vectors to delete.
   */
  public HashMap<String, Integer> vectorSeqIDMap = new HashMap<String, Integer>();
  
  static HashMap<String, Long> countMap = new HashMap<String, Long>();
  /**
   * Next id to hand out in vectorSeqIDMap, starting at 0 and only ever incremented.
   */
  private int vecSeqCount;

  //~= Constructors ========================================================
  
  private int graphCount = 0;
  /**
   * Stays null when built by the no-argument constructor, so the run loop then depends on
   * isFromMain and no SAMPLE_BEGIN or SAMPLE_END markers are written.
   */
  private MonParameters monParam = null;
    
  /**
   * Used when started by a Server: startMonitor later opens outToClient on this server's client
   * socket and reads cmdArgs from its parameters.
   */
  public cm_generic_jmx_monitor(Server server) {
    this.server = server;
    monParam = server.monParameters;
    className  = "cm_generic_jmx_monitor";
    debugLogfileName = "cm_generic_jmx_monitor_debug";
    errorLogfileName = "cm_generic_jmx_monitor_error";
    
    configureLogsAndParam(server.monParameters);
    
    monitorRequest = server.monParameters.getMonParameters();
}
    
  /**
   * Used when started by a MonitorExecutor: server stays null, so startMonitor takes the executor
   * branch and does not open outToClient.
   */
  public cm_generic_jmx_monitor(MonitorExecutor executor) {
    this.executor = executor;
    monParam = executor.getMonParameters();
    className  = "cm_generic_jmx_monitor";
    debugLogfileName = "cm_generic_jmx_monitor_debug";
    errorLogfileName = "cm_generic_jmx_monitor_error";
    
    configureLogsAndParam(executor.getMonParameters());
    
    monitorRequest = executor.getMonParameters().getMonParameters();
}
      

  /**
   * Used only by main; server, executor and monParam stay null and configureLogsAndParam gets
   * null.
   */
  public cm_generic_jmx_monitor() {
      className  = "cm_generic_jmx_monitor";
      debugLogfileName = "cm_generic_jmx_monitor_debug";
      errorLogfileName = "cm_generic_jmx_monitor_error";
      configureLogsAndParam(null);
  }
  
  @Override
  public boolean parseOption(String[] args) {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.");

      try{
            // Letters followed by a colon take an argument; Q, R, e and D take none. The string is
            // assigned before the two inherited parsers are called.
            commandOptionsAsString = "S:X:i:r:h:p:U:P:t:T:y:Z:K:u:o:m:n:f:z:d:I:s:QReD";
  //Parse and Validate Monitor, Generic and JMX Specific Parameters
            if (!parseMonitorGenericParam(args)) {
              return false;
            }      
  
            if (!parseJMXOption(args)) {
              return false;
            }
            
            // Set default to FATAL. This will be changed when user pass log depth
            cmonLog.debugLevel = CmonLog.FATAL;
                
                
            // Each flag records whether its option has already been seen and is passed to
            // getAndCheckOptArg with the option letter.
            boolean monRequestSet = false, logFileSizeSet = false, errorDumpSet = false, debugLevelSet = false;
            
          // add option for debug level
            LongOpt[] longOpt = new LongOpt[] {
                      new LongOpt("monConfig", 1, null, 's'),
                      new LongOpt("logsFileSize", 1, null, 'z'),
                      new LongOpt("logsErrDumpTime", 1, null, 'I'),
                      new LongOpt("debugLevel", 1, null, 'd')
            };	
    		
            // getopt() stops processing if getopt() encounters non option argument		
            Getopt g = new Getopt(className, args, commandOptionsAsString, longOpt);
            // With getopt's own error output turned off, an unknown option comes back as '?' and
            // is only logged and skipped below.
            g.setOpterr(false); // We'll do our own error handling	
            int c;
    		
            // The loop runs until getopt returns -1 at the end of the options. There is no default
            // case, so letters handled by the earlier parsers, such as S or X, are simply passed
            // over here.
            while ((c = g.getopt()) != -1) {
                switch(c) {
                    case 's':
                        // A value given with -s or --monConfig replaces the request taken from the
                        // parameters in the constructor.
                        monitorRequest = getAndCheckOptArg(monRequestSet, c, g);
                        
                      cmonLog.debugLogAlways(className, "parseOption", "", "", "Standalone Request = " + monitorRequest);
                        monRequestSet = true;
                        break;
                    case 'z':
                        cmonConfig.setLogFileSize(getAndCheckOptArg(logFileSizeSet, c, g));
                                      cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "log file size is  = " + cmonConfig.getLogFileSize());
                        logFileSizeSet = true;
                        break;
                    case 'I':
                        // A non-numeric value makes Long.parseLong throw, which is not caught
                        // here; the outer catch reports ERR_E270 and returns false.
                        cmonLog.setErrorDumpTime(Long.parseLong(getAndCheckOptArg(errorDumpSet, c, g)));
                                      cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "error timer is hour is = " + cmonLog.getErrorDumpTime());
                        errorDumpSet = true;
                      break;
                    case 'd':
                        try {
                          // Byte.parseByte accepts only -128 to 127. A bad value is logged and the
                          // level stays FATAL, but debugLevelSet still becomes true and parsing
                          // goes on.
                          cmonLog.debugLevel = Byte.parseByte(getAndCheckOptArg(debugLevelSet, c, g));
                          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Debug Level = " + cmonLog.debugLevel);
                        } catch (NumberFormatException nfe) {
                            cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Debug level passed.", nfe);
                        }
                        debugLevelSet = true;
                        break;
                    case '?':
                      cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());
              }
            }
            return true;
        } catch (Exception e) {
          Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
          cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing command line arguments :- ", e);
          return false;
        }
  }
    
  @Override
  public void startMonitor() {
    try {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called");
      String arr = null;
      //Here socket parameter is direct come from the server and we need to parse it
      if(server != null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method started from Server, Args =" + server.monParameters.cmdArgs);
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        arr = server.monParameters.cmdArgs;
      }else if(executor != null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method started from Monitor Executor, Args =" + executor.getMonParameters().cmdArgs);
        arr = executor.getMonParameters().cmdArgs;
      }
      // The single argument string is split into an array before parsing; a false parse result
      // ends the monitor without calling runOnce.
      if(!parseOption(cmonUtils.convertStringTOStringArray(arr)))
        return; 
      runOnce(); 
    } catch(Exception e) {
      // Any exception here is reported as ERR_E274, logged as a Critical event, and followed by
      // closing the connection and monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E274", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      logEvent("Critical", "Monitor is closed due to exception:" + e.getMessage());
      closeResources();
    }
  } 
    
    
  /**
   * Called with an error text: logs it as a Critical event and shuts the monitor down.
   */
  @Override
  public void usage(String str) {
    logEvent("Critical", "Error:" + str);
    closeResources();
  }


  /**
   * Loops until a connection is made, the retries run out or the test ends. A new manager is built
   * on every call, including reconnects from runOnce, while the monitor object from the first
   * parse is kept and only given the new connection.
   */
  public boolean initiateConnection() {
    if(cmonLog.debugLevel > CmonLog.INFO) cmonLog.debugLogAlways(className, "initiateConnection", "", "", "Method Called.");
    cMbeanMonitorManagerObj = new CMbeanMonitorManager();
    cMbeanMonitorManagerObj.init(cmonLog);
    while (true) {
      try {
        // A connection is created only when this manager has no server yet; otherwise the attempt
        // counts as success at once.
        if (cMbeanMonitorManagerObj.getServer() == null) {
          createMBeanServerConnection();
          
          cMbeanMonitorManagerObj.setServer(getMbServerConnection()); 
          if(cMbeanMonitorObj != null)
            cMbeanMonitorObj.setServer(mbServerConnection);
          if(cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLogAlways(className, "initiateConnection", "", "", "Connection made with server [" + hostName + ":" + port + "]");
        }
        // Success resets currRetry, so the next reconnect gets the full retry budget again.
        currRetry = 0;  
        return true;  
      } catch(Exception e) { 
      
        // The value returned by addUpdateErrorTime chooses between a stack trace, a one-line error
        // or no log for this failure.
        int errorAction = cmonLog.addUpdateErrorTime(e.getMessage());
        if(errorAction == CmonLog.PRINT_EXCEPTION) {
          cmonLog.stackTraceLog(className, "initiateConnection", "", "", "Caught exception in establishing connection with server [" + hostName + ":" + port + "] - ", e);
        }
        else if(errorAction == CmonLog.PRINT_ERROR_MESSAGE) {
          cmonLog.errorLog(className, "initiateConnection", "", "Caught exception in establishing connection with server [" + hostName + ":" + port + "] - ", e.getMessage());
        }
        // With maxRetryConnection 3, failures move currRetry from 0 to 1, 2 and 3 with a sleep
        // each time, and the fourth failure returns false. That makes four attempts in all. Since
        // currRetry is not reset on failure, later calls get one attempt each until one succeeds.
        if (currRetry < maxRetryConnection) {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", e.getMessage(), executor, cmonLog);
          currRetry++;
          cmonLog.errorLog(className, "initiateConnection", "", "", "Unable to connect to server " + hostName + ":" + port + ". Retry Count = " + currRetry);
          logEvent("Critical", "Unable to connect to " + hostName + ":" + port + " Retry Count = " + currRetry);

          try {
            // Waits one polling interval in milliseconds before retrying; if the sleep is
            // interrupted, it is logged and the retry happens at once.
            Thread.sleep(interval);
          } catch(Exception ie) {
            cmonLog.errorLog(className, "initiateConnection", "", "", "Caught Exception in establishing connection with server [" + hostName + ":" + port + "] - " + ie.toString());            
          }
          // Stops retrying early once the test is over and reports ERR_E296.
          if (isTestOver()) {
            Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
            cmonLog.debugLog(className, "initiateConnection", "", "", "Unable to connect with server [" + hostName + ":" + port + "]. Test is Over.");
            return false;
          }    
        } else { 
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
          if(cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLog(className, "initiateConnection", "", "", "Unable to connect to server [" + hostName + ":" + port + "]. Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);
          logEvent("Critical", "Connection is not made with the server, Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);
          return false;
        }
      }
    }    
  }
    
  @Override
  public void runOnce() {
    if(cmonLog.debugLevel > CmonLog.INFO) cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");
    try {
      if(!initiateConnection()) {
        //error in connecting the mbean server of particular port&host
        cmonLog.errorLog(className, "runOnce", "", "", "Error in making connection with Server [" + hostName + ":" + port + "].");
        closeResources();
        return;
      }

      cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor Request = " + monitorRequest);
      try {
        //Returns the monitor object from the string(Start_Monitor) request
        cMbeanMonitorManagerObj.parseStartMonitorMsg(monitorRequest);
      } catch(CMbeanMonitorManager.MonitorParseException e) {
        Utils.logErrorMsg(className, outToClient, "ERR_E110", e.getMessage(), executor, cmonLog);
        cmonLog.errorLog(className, "runOnce", "", "", "Exception in parseStartMonitorMsg(). Error = " + e.getMessage());
        closeResources();
        return;
      }

      // After parsing, the request text and the stored monitor config are dropped, so they are not
      // kept for the life of the loop.
      monitorRequest = null;
      
      if(server != null)
        server.monParameters.clearMonConfig();
      else if(executor != null)
        executor.getMonParameters().clearMonConfig();
      
      // Must follow the parse above, since the manager only has a monitor object after it.
      // setTotalGraphCount then uses it to fix the width of each data line.
      cMbeanMonitorObj = cMbeanMonitorManagerObj.getCMBeanMonitorObj();
      
      //Setting TotalGraph count
      setTotalGraphCount();
      // Runs until the monitor is interrupted (or forever when started from main)
      while ((monParam != null && !monParam.isInterrupted()) || isFromMain) {
        // Checked at the start of every pass, so the monitor closes within about one interval
        // after the test ends.
        if (isTestOver()) {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          if(cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeResources();
          return;
        }      

        // Example: with an interval of 60000 ms and a fetch taking 1500 ms, the thread sleeps
        // 58500 ms. If the fetch takes the whole interval or longer, the next sample starts at
        // once.
        long startTime = System.currentTimeMillis();
        
        if (!executeMBeanMonitors()) {
          if(cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "runOnce", "", "", "Exception in executeMBeanMonitors() method.");
          cmonLog.errorLog(className, "runOnce", "", "", "Exception in executeMBeanMonitors() method.");
          
          // After a failed pass the server is cleared and the connection closed before
          // reconnecting. The return value of initiateConnection is ignored; if it fails, the next
          // pass finds no server, fails again and retries the reconnect.
          cMbeanMonitorManagerObj.setServer(null);          
          closeConnection();
          initiateConnection();
        }
        
        long timeAfterSend = System.currentTimeMillis();
        long timeTakenFetchValue = timeAfterSend - startTime;
        long sleepTime = interval - timeTakenFetchValue;
        
        if(cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + timeTakenFetchValue + ", sleep interval = " + sleepTime);
        
        if (sleepTime <= 0) {
          if(cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTakenFetchValue + " is more then or equal inteval, so monitor continue to next sample.");
          continue;  
        } else {
          if(cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "runOnce", "", "", "Thread is sleeping for " + sleepTime + " ms.");
          Thread.sleep(sleepTime);  
        }        
      }
    } catch (Exception e){
      // Any exception, including an interrupted sleep, ends the loop; only the logging depends on
      // addUpdateErrorTime, and the finally block still closes everything.
      int errorAction = cmonLog.addUpdateErrorTime(e.getMessage());
      if(errorAction == CmonLog.PRINT_EXCEPTION) {
        cmonLog.stackTraceLog(className, "runOnce", "", "", "Caught Exception in runOnce", e);
      }
      else if(errorAction == CmonLog.PRINT_ERROR_MESSAGE) {
        cmonLog.errorLog(className, "runOnce", "", "Caught Exception in runOnce", e.getMessage());
      }
    } finally {
      closeResources();
    }
  }
    
  /**
   * graphCount becomes the highest attribute index over all beans. Example: indexes 1, 3 and 2
   * give 3. It starts from the field's current value, so a repeated call never lowers it, and it
   * returns false when the count stays 0 or an exception occurs.
   */
  public boolean setTotalGraphCount() {
    try {
      cmonLog.debugLogAlways(className, "setTotalGraphCount", "", "", "Method Called.");
      for(Mbeans.Beans bean : cMbeanMonitorObj.getMonitorObj().getMbeans().getBeans()) {
        for(Mbeans.Beans.Attribute attr : bean.getAttribute()) {
          if(graphCount < attr.getIndex())
            graphCount = attr.getIndex();
        }
      }
      if(graphCount == 0) {
        cmonLog.errorLog(className, "setTotalGraphCount", "", "", "Total graph count is 0. So please configure graph first.");
        return false;
      }
          
      cmonLog.debugLog(className, "setTotalGraphCount", "", "", "Total graph count = " + graphCount);
      
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "setTotalGraphCount", "", "", "Exception occured while getting total graph count. Exception = ", e);
      return false;
    }
  }
    
  /**
   * Standalone entry point: data goes to standard output, and isFromMain keeps the loop running
   * even though monParam is null.
   */
  public static void main(String[] args) {
    cm_generic_jmx_monitor obj = new cm_generic_jmx_monitor();
    obj.isFromMain = true;
    
    obj.outToClient = new DataOutputStream(System.out);
    if(obj.parseOption(args))
      obj.runOnce();
  }
    
  public boolean executeMBeanMonitors(){
    if(cmonLog.debugLevel > CmonLog.INFO) cmonLog.debugLogAlways(className, "executeMBeanMonitors", "", "", "Method Called.");
      // With no server, the method returns false, which makes runOnce reconnect.
      if (cMbeanMonitorManagerObj.getServer() == null) {
        Utils.logErrorMsg(className, outToClient, "ERR_E301", "Connection is not established", executor, cmonLog);
        cmonLog.errorLog(className, "executeMBeanMonitors", "", "", "Connection is not established.");
        return false;
      }
      try { 
        //GETTING MONITOR FROM USER SCHEMA OBJECT
        com.dorrerio.commons.monitors.jmxmon.model.Monitor monitorObj = cMbeanMonitorObj.getMonitorObj();
        // A missing or disabled monitor counts as success, so nothing is sent for that pass and no
        // reconnect happens.
        if ((null == monitorObj) || (!monitorObj.getIsEnabled())) {
          return true;
        }
        if(cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLog(className, "executeMBeanMonitors", "", "", "MON NAME:" + monitorObj.getMonitorName());
        boolean status;
        long startTime = 0, endTime = 0;
        int processingTime = 0;

        startTime = System.currentTimeMillis();
        // processMonitor fetches the attribute values; a false result is reported as ERR_E141 and
        // the pass fails.
        status = cMbeanMonitorObj.processMonitor();
        endTime = System.currentTimeMillis();

        // The elapsed time is logged only when it is above 1 ms and debug logging is high enough.
        processingTime = (int)(endTime - startTime);
        if(processingTime > 1) {
          if(cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLog(className, "executeMBeanMonitors", "", "", "Process Monitor processing Time (ms)- " + processingTime);
        }

        if (!status) {
          Utils.logErrorMsg(className, outToClient, "ERR_E141", "Error in fetching attributes", executor, cmonLog);
          cmonLog.error(className, "executeMBeanMonitors", "Error in fetching attributes.");
          return false;
        }
          try {      
                          
            // The pass succeeds only if sendMonitor writes the sample; a MonitorExecutionException
            // is reported as ERR_E302.
            if (sendMonitor()) {
              return true;
            } else {
              if(cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLog(className, "executeMBeanMonitors", "", "", "Error in sendMonitor() method.");
              cmonLog.errorLog(className, "executeMBeanMonitors", "", "", "Error in sendMonitor() method.");
              return false;
            }
          } catch (CMBeanMonitor.MonitorExecutionException mee) {
            Utils.logErrorMsg(className, outToClient, "ERR_E302", "Error occurred while sending data", executor, cmonLog);
            cmonLog.stackTraceLog(className, "executeMBeanMonitors", "", "", "Exception in send Monitor API for monitor " + cMbeanMonitorObj.getMonitorObj().getMonitorName(), mee);
            return false;
          }
      } catch (Exception e) {
        Utils.logErrorMsg(className, outToClient, "ERR_E357", e.getMessage(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "executeMBeanMonitors", "", "", "Exception in executeMBeanMonitors for monitor ", e);
        return false;
      }
  }
  //----------------------------------------------------------------------------------
  
  public boolean sendMonitor() throws CMBeanMonitor.MonitorExecutionException {
    try {
      if(cmonLog.debugLevel > CmonLog.INFO) cmonLog.debugLogAlways(className, "sendMonitor", "", "", "Method Called.");
      // An empty dataMap is reported as ERR_E355 and returns false, which runOnce treats as a
      // failed pass and reconnects.
      Collection collection = cMbeanMonitorObj.dataMap.values();
      if (collection.size() > 0) {
        Vector vectorObj = cMbeanMonitorObj.getMonitorObj().getVector();
        // Vectors are merged, when the monitor's vector setting asks for it, before printData
        // reads dataMap.
        if(vectorObj.getMerge()) {
          if(cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLogAlways(className, "sendMonitor", "", "", "Merging two attributes = " + vectorObj);
          cMbeanMonitorObj.handleMergeVectors(vectorObj);
        }
        
        if(printData(cMbeanMonitorObj.monitorObj))
          return true;
        else {
          if(cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLog(className, "sendMonitor", "", "", "Error in sending data to NetStorm. Hence, closing monitor.");
          cmonLog.errorLog(className, "sendMonitor", "", "", "Error in sending data to NetStorm. Hence, closing monitor.");
          return false;
        }
      } else {
        Utils.logErrorMsg(className, outToClient, "ERR_E355", "Values in DataMap is not present", executor, cmonLog);
        if(cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLog(className, "sendMonitor", "", "", "Values in DataMap is not present, size : " + collection.size() + " Hence Not sending vectors.");
        
        return false;
      }

    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E302", "Error occurred while sending data", executor, cmonLog);
      cmonLog.stackTraceLog(className, "sendMonitor", "", "", "Exception in sendMonitor", e);
      return false;
    }
  } 
  
  
  private boolean printData(com.dorrerio.commons.monitors.jmxmon.model.Monitor monitorObj) {
    if(cmonLog.debugLevel > CmonLog.INFO) cmonLog.debugLogAlways(className, "printData", "", "", "Method Called");
    try {
      // SAMPLE_BEGIN is written only when more than one sample is configured; the finally block
      // writes the matching SAMPLE_END.
      if( (monParam != null) && (monParam.getNumSamples() > 1)) {
        sendData("SAMPLE_BEGIN\n");
      }
      if(cMbeanMonitorObj.dataMap.size() < 0) {
        if( (monParam != null) && (monParam.getNumSamples() > 1)) {
          sendData("SAMPLE_END\n");
        }
        //Log in error Log and sent to the client
        Utils.logErrorMsg(className, outToClient, "ERR_E355", "Values in DataMap is not present", executor, cmonLog);
        if(cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLog(className, "printData", "", "", "dataMap is empty");
        return false;
      }
      
      StringBuilder strb = null;
      String vectorName = null;
      // Each entry maps a vector name to its list of DataVO values, and each becomes one output
      // line.
      Iterator iter = cMbeanMonitorObj.dataMap.entrySet().iterator();
      if(cmonLog.debugLevel > CmonLog.DEBUG) {
        cmonLog.debugLog(className, "printData", "", "", "DataMap contents :" + cMbeanMonitorObj.dataMap.toString());
        cmonLog.debugLog(className, "printData", "", "", "VectorIdMap contents :" + cMbeanMonitorObj.vectorToIDMap.toString());
      }
      
      // Collects every vector name written in this sample, for comparison with vectorSeqIDMap at
      // the end.
      HashMap<String , String> dataReqMap = new HashMap<String, String>(); 
      
      //build and send one data line per vector from the dataMap
      while(iter.hasNext()) {
        //It creates each new vector data.
        strb = new StringBuilder();
        Map.Entry entry = (Map.Entry)iter.next();
        vectorName = (String) entry.getKey();
        
        //setting the Vector name by prefixing Name given by user and jason/xml as PercentUsed-Memory|heapMemory
        if((vectorPrefix!= null) && (!vectorPrefix.equals(""))) {
          // With prefix P, separator S and key K the name becomes P, S, K joined together; a null
          // or empty key gives just P. An empty prefix leaves the key unchanged.
          if((vectorName != null) && (!vectorName.equals(""))) {
            vectorName = vectorPrefix + strVectorSeparator + vectorName;
          }
          else {
            vectorName = vectorPrefix;
          }
        }
        
        // The name is recorded before the id lookup, so a vector counts as present in this sample
        // even if its line fails later.
        dataReqMap.put(vectorName, "");
        
        try {
          // For dynamic vectors, a name's first sample gets the next id and starts its line with
          // "id:name|"; later samples write only "id|". Example: A then B give "0:A|" and "1:B|",
          // then "0|" and "1|". Fixed vectors get no prefix at all.
          if(cMbeanMonitorObj.isDynamic) {
            if(vectorSeqIDMap.get(vectorName) == null) {
              vectorSeqIDMap.put(vectorName, vecSeqCount++);
              strb.append(vectorSeqIDMap.get(vectorName) + ":" + vectorName + "|");
            }
            else {
              strb.append(vectorSeqIDMap.get(vectorName) + "|");
            }
          }
        }catch(Exception e1) {
          if( (monParam != null) && (monParam.getNumSamples() > 1)) {
            sendData("SAMPLE_END\n");
          }
          Utils.logErrorMsg(className, outToClient, "ERR_E356", "Error in getting Vector or its type i.e. dynamic or fixed", executor, cmonLog);
          cmonLog.errorLog(className, "printData", "", "", "Error in getting Vector or its type i.e. dynamic or fixed" + e1);
          return false;
        }
        
        
        // The value list is sorted in place with DataVO's natural order before writing, because
        // the padding below assumes indexes rise along the list.
        List<DataVO> dataArray = (List<DataVO>) entry.getValue();
        
        // sorting data value before writting to data string
        // we are sorting DataVO array O(nlogn)
        Collections.sort(dataArray);
        // count is the next 1-based column expected. Example: with graphCount 4 and values at
        // indexes 1 and 3, the line is "v1 NaN v3 NaN". If two values share an index, both are
        // written and the line gets longer.
        int count = 1;  
        for(DataVO dvo : dataArray) {
          if (dvo.getIndex() != count) {
            while (count < dvo.getIndex()) {
              strb.append("NaN" + " ");
              count++;
            }
          }
          // Numbers are written through their text form, parsed as double and formatted by
          // fmtDouble; any other value becomes NaN.
          if (dvo.getValue() instanceof Number) {
            strb.append(Utils.fmtDouble(Double.parseDouble(dvo.getValue().toString())));
            cmonLog.logMbeanDebug(className, "printData", " Checking for Instance of operator" + dvo.getValue());
          }
          else {
            cmonLog.debugLog(className, "printData", "", "", "obj.getValue() is not an instance of Number so setting NaN as value.");
            strb.append("NaN");
          }
          count++;
          strb.append(" ");
        }
        // Pads the trailing columns with NaN up to graphCount, so every vector line has at least
        // graphCount values.
        if (count - 1 < graphCount) {
          while (count <= graphCount) {
            strb.append("NaN" + " ");
            count++;
          }
        }  
        
        // Each vector's line ends with a newline and is sent at once instead of being buffered for
        // the whole sample.
        strb.append('\n');
        if(cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.trace(className, "printData", "Generated Data = " + strb.toString() + ", for Vector = " + vectorName);
        sendData(strb.toString());
      }
            
      // getDeleteVectorsFromSample builds the delete message from the ids known so far and the
      // names seen in this sample; nothing is sent when the result is empty.
      String delVectorString = cmonUtils.getDeleteVectorsFromSample(vectorSeqIDMap, dataReqMap);

      if(!delVectorString.equals("")) {
        if(cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLogAlways(className, "printData", "", "" , "Sending delete vector messsage for " + delVectorString);
        sendData(delVectorString);
      }
      
      return true;
  
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in printData", e);
      return false;
    } finally {
      // SAMPLE_END is written on every return path, including after an exception, whenever more
      // than one sample is configured; a failure here is only logged.
      try {
        if( (monParam != null) && (monParam.getNumSamples() > 1)) {
          sendData("SAMPLE_END\n");
        }
      }catch(Exception e) {
        cmonLog.stackTraceLog(className, "printData", "", "", "Exception in finally printData", e);
      }
    }
  }
  /**
   * Closes the inherited connection, then the manager's connection, then the monitor. All three
   * share one try block, so an exception in an earlier step skips the later ones and is only
   * logged.
   */
  private void closeResources() {
    if(cmonLog.debugLevel > CmonLog.INFO) cmonLog.debugLogAlways(className, "closeResources", "", "", "Method Called.");
    try{
      closeConnection();
      if(cMbeanMonitorManagerObj != null)
        cMbeanMonitorManagerObj.closeConnection();
      closeMonitor();
    } catch(Exception e) {
      cmonLog.stackTraceLog(className, "closeResources", "", "", "Caught Excepton in closing monitor.", e);    
    }
  }
}
