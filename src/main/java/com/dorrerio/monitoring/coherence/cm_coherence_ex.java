package com.dorrerio.monitoring.coherence;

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

/*
 * cm_coherence_stats monitor is to get coherence cluster statistics by coherence JMX. 
 */

public class cm_coherence_ex extends cm_jmx_monitor
{
  /**
   * The data reader built in runOnce is given this same map instance, and printData reads from it.
   * The reader must fill this map, not replace it.
   */
  protected Map<String,Model> resultMap = new HashMap<String, Model>();
  /**
   * Maps each vector name to its ID. An ID is handed out once per name, so the full name is sent
   * only the first time that vector appears.
   */
  private Map<String, Integer> vecSeqIdMap = new HashMap<String,Integer> (); // vector name -> vector ID
  /**
   * Rebuilt in every printData call from the names in this sample. Only the keys matter; the
   * values are always empty strings.
   */
  private Map<String,String> currentVectorMap = new HashMap<String,String>(); 
  private String statsType = null; 
  /**
   * The next vector ID to hand out. It starts at 0 and goes up by one for each new vector name.
   */
  private Integer vecSeqIDs = 0;
 
  public cm_coherence_ex(Server server){
    this.className = "cm_coherence_jmx_stats";
    this.debugLogfileName = "cm_coherence_jmx_stats_debug";
    this.errorLogfileName = "cm_coherence_jmx_stats_error";
    this.server = server;
    this.newMonParam = server.monParameters;
    // Logging and parameters are set up from server.monParameters before clearMonConfig runs on
    // that same object.
    configureLogsAndParam(server.monParameters);
    this.outToClient = server.outTOClient;
    this.newMonParam.clearMonConfig();
  }
  
  /**
   * Unlike the Server constructor, this one never assigns outToClient. The executor is passed to
   * error logging instead.
   */
  public cm_coherence_ex(MonitorExecutor executor){
    this.className = "cm_coherence_jmx_stats";
    this.debugLogfileName = "cm_coherence_jmx_stats_debug";
    this.errorLogfileName = "cm_coherence_jmx_stats_error";
    this.executor = executor;
    this.newMonParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    this.newMonParam.clearMonConfig();
  }
  
  public cm_coherence_ex()
  {
    this.className = "cm_coherence_jmx_stats";
    this.debugLogfileName = "cm_coherence_jmx_stats_debug";
    this.errorLogfileName = "cm_coherence_jmx_stats_error";
    configureLogsAndParam(null);
    // MonParameters is built after configureLogsAndParam(null), from cmonUtils, cmonLog and
    // cmonConfig as they stand then.
    newMonParam = new MonParameters(1, cmonUtils, cmonLog, cmonConfig);
  }
  
  @Override
  public void startMonitor()
  {
    try
    {
      // The monitor runs only when parsing succeeds. On failure parseOption has already reported
      // the problem.
      if(parseOption(cmonUtils.convertStringTOStringArray(this.newMonParam.cmdArgs)))
        runOnce();
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, this.outToClient, "ERR_E203", "Caught exception in start monitor " + e.toString(), this.executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
      closeMonitor();
    }
  }
  
  @Override
  public void usage(String rt)
  {
    Utils.logErrorMsg(className, this.outToClient, "ERR_E203", rt, this.executor, this.cmonLog);
    // This closes the monitor, so after usage a caller must only return false.
    closeMonitor((byte)0);
  }
  
  /**
   * Call each vectors method on given interval time. In each interval it will get data for each vector and send to collector
   * 1. Create Connection with server
   * 2. monitor will run on test run till we don't get any signal from controller(end monitor)
   * 3. get data for each vector and on given interval
   * 4. Each interval is after the previous dat have processed oe 0 if data spend more than interval time
   */
  @Override
  public void runOnce()
  {
    if(cmonLog.debugLevel >= cmonLog.ERROR)
      cmonLog.debugLog(className, "runOnce", "", "", "method called");
    
    long startTime = -1;
    
    try
    {
      // The connection fails when the test is over or retries run out. The finally block below
      // still closes the connection and the monitor.
      if(!initiateConnection())
      {
        closeConnection();
        return;
      }
      
      // The reader is created once, and its kind depends on statsType. parseOption accepts only
      // "cluster" or "clusterNode", ignoring case.
      MBeanDataReader mbeanDataReader = CoherenceFactory.getDataReader(statsType, resultMap, this.mbServerConnection, this.cmonLog, vectorPrefix, strVectorSeparator);
      
      
      // The loop ends only on test over, exhausted retries, or a failed printData.
      while(true)
      {
        if (this.isTestOver())
          break;
        // The time is taken before the read, so sleepForInterval can count the read and print time
        // against the interval.
        startTime = System.currentTimeMillis(); //update new start time

        try
        {
          mbeanDataReader.getAndSetModelData();
        }
        catch(Exception e)
        {
          // A failed read prints nothing for this round. The continue also skips sleepForInterval.
          if(!checkAndUpdateRetryCount(e.toString(), (byte)0, startTime, this.interval))
            return; 
          continue;
        }
        if(!printData())
          return;
        
        sleepForInterval(startTime, this.interval);
      }
    }  
    catch(Exception e)
    {
      Utils.logErrorMsg(className, this.outToClient, "ERR_E203", "Exception in runOnce " + e.toString(), this.executor, cmonLog);
      this.cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
    }
    finally
    {
      closeConnection();
      closeMonitor();
    }
  }
  
  @Override
  public boolean parseOption(String[] rt)
  {
    this.cmonLog.setErrorDumpTime(30);
    if(cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "parseOption", "", "", "Method called. Arguments = " + Arrays.asList(rt));
    
    // An empty argument list is rejected before any option parsing.
    if(rt.length == 0)
    {
      cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
      return false;
    }
    try
    {
      // The string lists the generic and JMX options so Getopt accepts them here. Only -S is
      // handled below; the rest were read by the two calls before.
      this.commandOptionsAsString = "X:i:r:v:h:p:U:P:t:T:y:D:Z:K:u:o:m:n:S:f:k:QRe";
      
      if(!parseMonitorGenericParam(rt)) // get monitor generic parameters
      {
        return false;
      }
      
      if(!parseJMXOption(rt))
      {
        return false;
      }
      
      int opt;
      boolean sSeen = false;
      LongOpt[] longopts = new LongOpt[1];
      String ln;
      
      // The long form --statsName maps to the same case as -S.
      ln = "statsName"; longopts[0] = new LongOpt(ln, LongOpt.REQUIRED_ARGUMENT, null, 'S');

      // Getopt gets a copy, so any reordering of arguments it does leaves rt untouched.
      Getopt g = new Getopt(className, (String[]) rt.clone(), commandOptionsAsString, longopts);
      
      g.setOpterr(false);
      while((opt = g.getopt()) != -1)
      {
        switch (opt)
        {
          case 'S':
            // sSeen is passed before it is set, so the call can tell that -S was repeated.
            statsType   = getAndCheckOptArg(sSeen, opt, g);
            sSeen = true;
            if(cmonLog.debugLevel >= cmonLog.ERROR)
              cmonLog.debugLog(className, "parseAllOptions", "", "", "Coherence mbean type = " + statsType);
            break;
            
          default:
            if(cmonLog.debugLevel >= cmonLog.ERROR)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        }
      }

      //In monitor script mandatory parameter of -S is given, otherwise it is panic
      if(!sSeen)
      {
        usage("Mandatory option [-S/--statsName <mbeanType>] is required and mbean type should be one of them <cluster, clusterNode>.");
        return false;
      }
      
      // The match ignores case, but statsType keeps the spelling it was given.
      if(!((statsType.equalsIgnoreCase("cluster")) || (statsType.equalsIgnoreCase("clusterNode"))))
      {
        usage("Mandatory option [-S/--statsName <mbeanType>] is required and mbean type should be one of them <cluster, clusterNode>.");
        return false;
      }
    }
    catch(Exception e)
    {
      usage("Exception in parsing monitor paramters = " + e.toString());
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor paramters =", e);
      return false;
    }
    
    return true;
  }
  
   /**
   * Initialize connection. Call createMBeanServerConnection till connection is not happen
   * In catch block count no of retries after that check there is any time to retry connection
   * If we do not have time to retry left which is currTs - startTs > no of retry * interval
   * Then connection has bee failed
   * 
   * @return
   */
  public boolean initiateConnection()
  {
    if(cmonLog.debugLevel >= cmonLog.ERROR)
      cmonLog.debugLog(className, "initiateConnection", "", "", "Method Started");

    long startTs = -1;

    while(true)
    {
      if (this.isTestOver())
        return false;
      try
      {
        // The start time is reset on each attempt, so retry timing is measured from the latest
        // attempt.
        startTs = System.currentTimeMillis();
        this.createMBeanServerConnection();
        // A successful connection resets the retry count.
        currRetry = 0;

        return true;
      }
      catch(Exception e)
      {
        // The returned status decides whether this failure is logged with a stack trace, as one
        // line, or not at all.
        int errorTimeStatus = cmonLog.addUpdateErrorTime(e.getMessage());

        if(errorTimeStatus == cmonLog.PRINT_EXCEPTION)
          this.cmonLog.stackTraceLog(className, "initiateConnection", "", "", "Connection is not made with the server, Current retry count = " + currRetry + ", Max Retry Count = " + maxRetryConnection + ", Msg = ", e);
        else if(errorTimeStatus == cmonLog.PRINT_ERROR_MESSAGE)
          this.cmonLog.errorLog(className, "initiateConnection", "", "", "Connection is not made with the server, Current retry count = " + currRetry + ", Max Retry Count = " + maxRetryConnection + ", Msg = " + e.getMessage());

        if(!checkAndUpdateRetryCount(e.getMessage(), (byte)1, startTs, this.interval))
          return false;
      }
    }
  }
  
  /**
   * Print one line per vector and delete vectors if any.
   * A new vector is sent as "id:vectorName|data", a known one as "id|data".
   * 
   * @return
   */
  private boolean printData()
  {
    if (cmonLog.debugLevel >= cmonLog.ERROR)
      cmonLog.debugLog(className, "printData", "", "", "Method Called.");
    
    try
    {
      if(resultMap == null)
        return false;

      // The sample markers are sent only when more than one sample is configured.
      if(newMonParam != null && newMonParam.getNumSamples() > 1)  // SAMPLE_BEGIN and SAMPLE_END should be included only if N > 1 in #samples
        sendData("SAMPLE_BEGIN\n");
      
      // Cleared so that only vectors present in this sample count as current.
      currentVectorMap.clear();
      for(Map.Entry entry : resultMap.entrySet())
      {
        String key = (String)entry.getKey();
        if(currentVectorMap.get(key) == null)
          currentVectorMap.put(key, "");

        if(vecSeqIdMap.get(key) == null) // means key is new
        {//If first time the key is there, it will have ":", else it will have only the id. Id will not be given again and again
          // Example: if the first sample has A and B, it sends "0:A|..." and "1:B|...", and later
          // samples send "0|..." and "1|...". HashMap order decides which name gets 0.
          vecSeqIdMap.put(key, vecSeqIDs++);
          sendData(vecSeqIdMap.get(key) + ":" + key + "|" + ((Model)entry.getValue()).printResult() + "\n");
        }
        else
          sendData(vecSeqIdMap.get(key) + "|" + ((Model)entry.getValue()).printResult() + "\n");
      }
      
      if(newMonParam != null && newMonParam.getNumSamples() > 1)  // SAMPLE_BEGIN and SAMPLE_END should be included only if N > 1 in #samples
        sendData("SAMPLE_END\n");
      
      // This compares the known IDs with this sample's names. An empty result means no delete line
      // is sent.
      String deleteVector = this.cmonUtils.getDeleteVectorsFromSample(vecSeqIdMap, currentVectorMap);
      
      if(deleteVector.length() > 0) // If there exists any vector which to be deleted
      {
        if (this.cmonLog.debugLevel >= this.cmonLog.INFO)
          cmonLog.debugLog(className, "printCFStatsData", "", "", "Sending delete vector messsage for " + deleteVector);
        sendData(deleteVector + "\n");
      }
      
      return true;
    }
    catch(Exception e)
    {
      this.cmonLog.stackTraceLog(className, "printData", "", "", "Exception in printing data = ", e);
      logEvent("Minor", "Exception in printing data = " + e.toString());
      return false;
    }
  }
  
  public static void main(String[] args)
  {
    cm_coherence_ex mon = new cm_coherence_ex();
    
    mon.isFromMain = true;
    // When run on its own, the output goes to stdout.
    mon.outToClient = new DataOutputStream(System.out);
    
    if(mon.parseOption(args))
    {
      mon.runOnce();
    }
  }
}
