/*
 * Collects Kafka broker statistics over a JMX connection and streams them as text lines to a
 * client output stream. A monitor is built from a Server, a MonitorExecutor or, for main, from
 * nothing; parseOption then checks the generic, JMX and -S/--statsName options and accepts only
 * brokerService. runOnce connects through initiateConnection, gets a reader from KafkaDataReader
 * that fills the shared currentResultMap, and loops until the test ends: read, printData, sleep.
 * printData gives each vector name a sequence id on first sight, then reports vectors that have
 * disappeared.
 */
package com.dorrerio.monitoring.kafka;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_jmx_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

 public class cm_kafka_stats extends cm_jmx_monitor {

   private String mbeanType=null;
   /**
    * Keyed by vector name; the data reader built in runOnce gets this same map and refills it on
    * each getAndSetModelData call, and printData reads it afterwards.
    */
   protected  Map<String, Model> currentResultMap =  new HashMap<String, Model>();
   /**
    * Rebuilt on every printData call with only the names present in this sample, so comparing it
    * with vecSeqIdMap shows which vectors have vanished.
    */
   private  Map<String, String> currentVectorMap = new HashMap<String, String>(); 
   /**
    * Nothing here removes an entry, so a vector keeps the id it received at first print for as
    * long as the monitor runs.
    */
   private  Map<String, Integer> vecSeqIdMap = new HashMap<String, Integer>();
   /**
    * Next id to hand out, starting at 0: the first new vector gets 0, the second 1, and so on.
    */
   private Integer vecSeqIDs = 0;

    // Constructor
   public cm_kafka_stats(Server server) {
    className = "cm_kafka_stats";
    debugLogfileName = "cm_kafka_stats_debug";
    errorLogfileName = "cm_kafka_stats_error";
    super.server = server;
    newMonParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    outToClient = server.outTOClient;
    newMonParam.clearMonConfig();
  }

  public cm_kafka_stats(MonitorExecutor executor) {
    className = "cm_kafka_stats";
    debugLogfileName = "cm_kafka_stats_debug";
    errorLogfileName = "cm_kafka_stats_error";

    super.executor = executor;
    newMonParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    newMonParam.clearMonConfig();
  }


  public cm_kafka_stats() {
    className = "cm_kafka_stats";
    debugLogfileName = "cm_kafka_stats_debug";
    errorLogfileName = "cm_kafka_stats_error";
    configureLogsAndParam(null);
    // With no server or executor to supply them, this constructor builds its own parameters
    // object; main uses this path.
    newMonParam = new MonParameters(1, cmonUtils, cmonLog, cmonConfig);
  }

  @Override
  public void usage(String msg) {
    Utils.logErrorMsg(className, outToClient, "ERR_E203", msg,executor, cmonLog);
    // Besides logging ERR_E203, usage closes the monitor, so every caller returns false right
    // after it.
    closeMonitor((byte) 0);
  }

  @Override
  public boolean parseOption(String[] argv) {

    cmonLog.setErrorDumpTime(30L);

    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "parseOption", "", "", "Method called. Arguments = "+ Arrays.asList(argv));
    }

    if (argv.length == 0) {
      cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
      return (false);
    }
      
    try {

    // In getopt syntax a letter followed by a colon takes an argument, so Q, R and e are plain
    // flags.
    commandOptionsAsString = "X:i:r:v:h:p:U:P:t:T:y:D:Z:K:u:o:m:n:S:f:QRe";

    //Get Values from classCom Options and set them in the imported  varibles.
     if(parseMonitorGenericParam(argv) == false)
       return false;
       
     if(parseJMXOption(argv) == false) 
       return false;

    boolean statsNameSet = false;
    LongOpt[] longOptions = new LongOpt[1];
    longOptions[0] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');
    
   // Creating opt object to access command options

    Getopt opt  = new Getopt(className, argv.clone(), commandOptionsAsString, longOptions);
    // Turns off Getopt's own error output; unknown options reach the default branch, which only
    // logs them.
    opt.setOpterr(false);

    int optionChar;
    //Get single options
    
    while ((optionChar = opt.getopt()) != -1) {
      switch (optionChar) {
        //Single options
      
         case 'S':
           {
           // statsNameSet is passed in so getAndCheckOptArg can tell a repeated -S from the first
           // one.
           mbeanType = getAndCheckOptArg(statsNameSet, optionChar, opt);
           statsNameSet = true;

           if(cmonLog.debugLevel >= CmonLog.ERROR)
             cmonLog.debugLog(className, "parseOption", "", "", "Setting "+"mbean type= "+mbeanType);
            }
           break;
         default:
           if(cmonLog.debugLevel >= CmonLog.ERROR)
             cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = "+(char)opt.getOptopt());
           break;
          }//switch
    }//while

    // A missing -S is reported through usage, which also closes the monitor.
    if(!statsNameSet) {
       usage("Mandatory option [-S/--statsName <statsType>] is required and mbean type should be one of them <brokerService>");
      return false;
    }

    // The comparison ignores case, so "BrokerService" is also accepted; any other value falls
    // through to usage.
    if(mbeanType.equalsIgnoreCase("brokerService"))
      return true;

    usage("Mandatory option [-S/--statsName <mbeanType>] should be one of them <brokerService>.");

    return(false);

    } catch (Exception ex) {
    	cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", ex);
      usage("Exception in parsing monitor paramters = " + ex.toString());
      return (false);
      }

    }// parse option

    @Override
    public void runOnce() {

      if (cmonLog.debugLevel >= CmonLog.ERROR)
        cmonLog.debugLog(className, "runOnce", "", "", "method called");

      long crdate = -1;
      MBeanDataReader mbeanDataReader;

      try{
        if(!initiateConnection()) {
          closeConnection();
          return;
        }   

        // The reader gets currentResultMap by reference, and that is how the values it reads reach
        // printData.
        mbeanDataReader = KafkaDataReader.getDataReader(mbeanType,cmonLog, currentResultMap, mbServerConnection, vectorPrefix,strVectorSeparator);  
        while(!isTestOver())
        {
          crdate = System.currentTimeMillis();
          try
          {  
            mbeanDataReader.getAndSetModelData();
          }
          catch(Exception e)
          {
            //Stop when retries are exhausted, otherwise try the next sample without printing.
            if(!checkAndUpdateRetryCount(e.toString(), (byte) 0, crdate, interval))
              return;
            // continue skips both printData and sleepForInterval for the failed sample and goes
            // back to the isTestOver check.
            continue;
          }
          //printData
          if(!printData()){
            return;
          }
          sleepForInterval(crdate, interval);
        }      
        
      }
			catch (Exception e) {
      	Utils.logErrorMsg(className, outToClient, "ERR_E203", "Exception in runOnce " + e.toString(),executor, cmonLog);
        cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
      } finally {
        // The finally block runs on every exit, including the early returns, so the connection and
        // monitor are closed. After a failed connect this means closeConnection runs twice.
        closeConnection();
        closeMonitor();  
      }
    }


   /**
   * Starts the monitoring process: parses the command arguments and, if they are valid,
   * runs the data collection loop.
   */
  @Override
  public void startMonitor() {
    try {
      if(parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs))) {
        runOnce();
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E203", "Caught exception in start monitor " + e.toString(),executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
      closeMonitor();
    }
  }

  /**
   * Publish data to the server.
   */
  private boolean printData(){
    if(cmonLog.debugLevel >= CmonLog.ERROR)
      cmonLog.debugLog(className, "printData", "", "", "Method Called.");

    try{

      if (currentResultMap == null )
        return false;

      // When sample mode is on
      if (newMonParam != null && newMonParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      currentVectorMap.clear();

      for(Map.Entry<String,Model> entry :currentResultMap.entrySet()){
        if(!(currentVectorMap.containsKey(entry.getKey()))){
          currentVectorMap.put(entry.getKey(),"");
        }
        // A first sight sends the id with the name, for example "0:topicA|values". Later samples
        // send only "0|values", so the receiver must keep the id-to-name mapping.
        if (!vecSeqIdMap.containsKey(entry.getKey())) {
          vecSeqIdMap.put(entry.getKey(),vecSeqIDs++);
          sendData(vecSeqIdMap.get(entry.getKey()) + ":" + entry.getKey() + "|" + entry.getValue().printResult() + '\n');
        } else {
          sendData(vecSeqIdMap.get(entry.getKey()) + "|" + entry.getValue().printResult() + '\n');
        }
      }

      if (newMonParam != null && newMonParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");

      // The delete message is built from the id map and this sample's names; an empty string means
      // no vector disappeared.
      String message = cmonUtils.getDeleteVectorsFromSample(vecSeqIdMap, currentVectorMap);
      if (message.length() > 0) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage for " + message);
        }
        sendData(message + "\n");
      }
    }catch (Exception e) {
      // Any send failure returns false, which makes runOnce stop its loop.
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog); 
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in printing data = ", e);
      return false;
    }
    return true;
  }



  public boolean initiateConnection()
  {
    if(cmonLog.debugLevel >= CmonLog.ERROR)
      cmonLog.debugLog(className, "initiateConnection", "", "", "Method Started");
    
    long crdate = -1;
    // Keeps trying to connect until a connection succeeds, the retry check gives up, or the test
    // ends.
    while(!isTestOver())
    {
      try
      {    
        crdate = System.currentTimeMillis();
        createMBeanServerConnection();
        //return in case of success    
        currRetry =0;
        return true ;
      }
      catch(Exception e)
      {
          String errorMessage = e.getMessage();
          int checkUpdateErrorTime = cmonLog.addUpdateErrorTime(e.getMessage());
          if(checkUpdateErrorTime == CmonLog.PRINT_EXCEPTION)
            cmonLog.stackTraceLog(className, "initiateConnection", "", "", "Connection is not made with the server, Current retry count = "+currRetry+", Max Retry Count = "+maxRetryConnection+", Msg = ",e);
          else if(checkUpdateErrorTime == CmonLog.PRINT_ERROR_MESSAGE)
            cmonLog.errorLog(className, "initiateConnection", "", "", "Connection is not made with the server, Current retry count = "+currRetry+", Max Retry Count = "+maxRetryConnection+", Msg = "+errorMessage);
          // When checkAndUpdateRetryCount returns false, the method returns false, and runOnce
          // then closes and exits.
          if(!checkAndUpdateRetryCount(e.getMessage(), (byte) 1, crdate, interval))
            return false;
      }
    }
    // Reached only when the test ends before any connection attempt succeeds.
    return false;  
} 

  public static void main(String[] args){
    cm_kafka_stats cgutil = new cm_kafka_stats();
    // Run from the command line, the monitor writes its output lines to standard output.
    cgutil.isFromMain = true;
    cgutil.outToClient = new DataOutputStream(System.out);
    if(cgutil.parseOption(args)){
      cgutil.initiateConnection();
      cgutil.runOnce();
    }
  }
};
