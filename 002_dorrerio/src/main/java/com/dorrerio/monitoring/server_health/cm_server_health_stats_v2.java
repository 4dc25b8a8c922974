/*
 * Runs a server health monitor that takes server health data from a shared producer and writes it
 * to the client stream once per interval. The monitor is built from an inbound Server, from an
 * outbound MonitorExecutor, or from main. startMonitor converts the command string and calls
 * parseOption and then runOnce. runOnce may first write passed-in config content to a file under
 * the work directory, then gets the producer from the factory, waits one interval, and calls
 * printData in a loop until the test is over. printData holds the producer's read lock while it
 * reads the model map. It emits either one line per server vector or a single "overall" summary
 * vector. closeMonitor ends the thread through the server or executor, or exits the process when
 * started from main.
 */
package com.dorrerio.monitoring.server_health;

import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

/**
 * Passes itself to the producer factory as a consumer, and releases that registration with
 * detachedConsumer(this) when printing fails or runOnce ends.
 */
public class cm_server_health_stats_v2 extends cm_http_monitor_ex implements IHealthCheckConstants, ServerHealthObserver
{
  private String configFilePath = null;
  private StringBuffer errMsg;
  private String statsType;
  /**
   * Ids start at 0 and rise in order of first appearance, so a vector's first sample carries the
   * "id:name|" form and later samples only "id|".
   */
  private HashMap<String, Integer> vecSeqIDMap = new HashMap<String, Integer>();//map of vector name to its sequence id
  private Map<String, String> currentVectorMap = new HashMap<String, String>();//vectors present in the current sample, used to find vectors to delete
  private int vecSeqIDCount = 0;
  private ServerHealthDataProducer serverHealthDataProducer = null;
  /**
   * Holds the monitor id plus the client address for inbound runs and the monitor id alone for
   * outbound runs; main appends the stats type. It is used only in log messages here.
   */
  private String consumerName = "";
  private String toplogyWithPath = null;
  private String monConfig = null;//config file content passed with the monitor parameters, written to a file in runOnce
  /**
   * Makes only the first overall line carry the "0:overall" name; every later sample sends just id
   * 0.
   */
  boolean isFirstOverallSample = true;
  /**
   * Set when executor.endMonitorThread throws an Error, so that the runOnce loop breaks instead of
   * printing again.
   */
  boolean isClosedMonByProducer = false;
  public String host = null;
  public String port = null;
  /**
   * Used unless -P/--protocol overrides it.
   */
  public String protocol = "https://";
  /**
   * Stays 0 unless -v/--isExt sets it to 1. Version 1 enables the maintenance query and the extra
   * maintenance count in printData.
   */
  public Byte version = 0;

  /**
   * Inbound construction takes the config content out of the shared parameters and then clears it
   * there, so the content lives only in monConfig until runOnce writes it to a file.
   */
  public cm_server_health_stats_v2(Server server)
  {
    className = "cm_server_health_stats_v2";
    debugLogfileName = "cm_server_health_stats_v2_debug";
    errorLogfileName = "cm_server_health_stats_v2_error";
    this.server = server;
    consumerName = this.server.monParameters.getMonitorId() + "," + this.server.clientSocket.getInetAddress();
    newMonParam = this.server.monParameters;
    configureLogsAndParam(server.monParameters);
    monConfig = server.monParameters.getMonConfig();
    outToClient = this.server.outTOClient;
    server.monParameters.clearMonConfig();
    this.setLogger(cmonLog);
  }
  
  /**
   * Used by main; with neither server nor executor set, closeMonitor depends on isFromMain being
   * true to end the run.
   */
  public cm_server_health_stats_v2()
  {
    className = "cm_server_health_stats_v2";
    debugLogfileName = "cm_server_health_stats_v2_debug";
    errorLogfileName = "cm_server_health_stats_v2_error";
    configureLogsAndParam(null);
    this.setLogger(cmonLog);
  }

  /**
   * Outbound construction mirrors the inbound one, but takes its parameters from the executor and
   * has no client address for consumerName.
   */
  public cm_server_health_stats_v2(MonitorExecutor executor)
  {
    className = "cm_server_health_stats_v2";
    debugLogfileName = "cm_server_health_stats_v2_debug";
    errorLogfileName = "cm_server_health_stats_v2_error";
    this.executor = executor;
    consumerName = this.executor.getMonParameters().getMonitorId();
    newMonParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    monConfig = this.executor.getMonParameters().getMonConfig();
    executor.getMonParameters().clearMonConfig();
    this.setLogger(cmonLog);
  }
  
  @Override
  public void usage(String cptnLiteral)
  {
    // Reports the usage error to the client and then closes the monitor, passing a zero byte flag.
    Utils.logErrorMsg(className, outToClient, "ERR_E203",
                        cptnLiteral, executor, cmonLog);
    closeMonitor((byte) 0);
  }

  @Override
  public void startMonitor()
  {
    String[] monParams = null;

    try
    {
      monParams = cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs);
     // A false result means usage or closeMonitor has already run, so runOnce must not start.
     if (!parseOption(monParams))
       return;
      runOnce();
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E203",
                        "Caught exception in start monitor", executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "",
                              "Exception in starting monitor :-", e);
      closeMonitor();
    }
  }

  @Override
  public void printData()
  {
    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "printData", "", "", "method called");
      
    try
    {
      // Records whether SAMPLE_BEGIN went out, so that the finally block sends the matching
      // SAMPLE_END only in that case.
      boolean isSampleBegun = false;
      try
      {
        // The lock is taken inside the try so that the finally block always attempts the unlock;
        // if the lock was never held, the resulting IllegalMonitorStateException is caught and
        // logged.
        serverHealthDataProducer.readLock.lock();
        // Returns early only when the producer has no models and no vector has ever been sent.
        // After vectors exist, an empty map still reaches the delete-vector step.
        if(serverHealthDataProducer.getModeldataMap().isEmpty() && vecSeqIDMap.isEmpty())
        {
          if (cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className, "printData", "", "", "No data has been produced so far by the producer :-" + serverHealthDataProducer.getProducerName() + ", hence no need to consume data.");
          return;
        }
        // In version 1 the scan stops at the first model that is not connected, so the maintenance
        // API is fetched at most once per sample, and only when some server is down.
        if(version == 1)
        {
          @SuppressWarnings("rawtypes")
          Collection productDataEntry1 = serverHealthDataProducer.getModeldataMap().values();
          boolean checkFlag = false;
          for (@SuppressWarnings("unchecked")
            Iterator<ServerHealthModel> iterator = productDataEntry1.iterator(); iterator.hasNext();) 
          {
            ServerHealthModel model = iterator.next();
            // query maintenance status as soon as any server is not connected
            if(!model.connectionStatus())
            {
              checkFlag = true;
              break;
            }
          }
          if (checkFlag)
          {
            if(!serverHealthDataProducer.getAndParseMaintenanceAPIResponse())
              cmonLog.errorLog(className, "printData", "", "",  "Error in parsing/getting response from Maintenance URL");
          }
        }
        @SuppressWarnings("rawtypes")
        Set productDataEntry = serverHealthDataProducer.getModeldataMap().entrySet();
        // Sample framing is used only when the parameters ask for more than one sample.
        if (newMonParam != null && newMonParam.getNumSamples() > 1)
        {
          sendData("SAMPLE_BEGIN\n");
          isSampleBegun = true;
        }
        // Matches "server" in any letter case; any other stats name falls through to the overall
        // summary.
        if (statsType.equalsIgnoreCase("server") == true)
        {
          ServerHealthModel model = null;
          boolean createVectFlag = false;
          String vectorName;
          String strToParent;
          @SuppressWarnings("unchecked")
          Iterator<Map.Entry<String, ServerHealthModel>> iterator = productDataEntry.iterator();
          currentVectorMap.clear();
          while (iterator.hasNext())
          {
            createVectFlag = false;
            Map.Entry<String, ServerHealthModel> productData = iterator.next();
            vectorName = productData.getKey();
            // An empty or missing prefix leaves the producer key as the name. Example: prefix "P"
            // and key "srv1" give "P" + separator + "srv1".
            if(vectorPrefix!=null && !vectorPrefix.equalsIgnoreCase(""))
              vectorName = vectorPrefix+strVectorSeparator+vectorName;
            model = productData.getValue();
            // Example: on the first sample, srv1 gets id 0 and sends "0:srv1|" followed by its
            // data; on later samples it sends "0|" followed by its data.
            if (vecSeqIDMap.get(vectorName) == null)
            {
              createVectFlag = true;
              vecSeqIDMap.put(vectorName, vecSeqIDCount++);
            }
            // Collects the names seen in this sample; the map is cleared before the loop so the
            // delete step compares only against the current sample.
            if (!currentVectorMap.containsKey(vectorName))
              currentVectorMap.put(vectorName, "");
            if (cmonLog.debugLevel >= cmonLog.INFO)
              cmonLog.debugLog(className, "printData", "", "", "ServerStatusMap ="+ serverHealthDataProducer.getServerStatusMap()+"ServerStatusMap Size = " + serverHealthDataProducer.getServerStatusMap().size());
            if(createVectFlag)
            {
              strToParent = vecSeqIDMap.get(vectorName) + ":" +vectorName + "|" + model.getData(this, serverHealthDataProducer);
            }
            else
            {
            strToParent = vecSeqIDMap.get(vectorName) + "|" + model.getData(this, serverHealthDataProducer);
            }
            if (cmonLog.debugLevel >= cmonLog.INFO)
              cmonLog.debugLog(className, "printData", "", "", "Going to print data for consumer :-" + consumerName + ", Data =" + strToParent);
            sendData(strToParent);
          }
          
          // Builds the delete message from the known ids versus this sample's names; it is sent,
          // followed by a newline, only when non-empty.
          String strToDeleteVector = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap, currentVectorMap);
          if (strToDeleteVector.length() > 0)
          {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLogAlways(className, "printData", "", "", "Sending delete vector messsage for " + strToDeleteVector);
            sendData(strToDeleteVector + "\n");
          }
        }
        else
        {
          // The counters are doubles so that the percentage keeps its fraction; they are also
          // printed as doubles, for example "4.0".
          double serverTotal = 0.0;
          double serverUnAvailable = 0.0;
          double serverAvailable = 0.0;
          double serverInMaintenance = 0.0;
          double percentServerAvailable = 0.0;

          for (@SuppressWarnings("unchecked")
          Iterator<Map.Entry<String, ServerHealthModel>> iterator = productDataEntry.iterator(); iterator.hasNext();)
          {
              ServerHealthModel serverHealthModel = iterator.next().getValue();
              // Null models are skipped entirely and do not count toward the total.
              if(serverHealthModel == null)
                continue;
              
              serverTotal++;
              if(serverHealthModel.isConnected)
              {
                serverAvailable++;
              }
              else
              {
                // A disconnected server with connFlag set counts as in maintenance only in version
                // 1; otherwise it counts as unavailable.
                if(serverHealthModel.connFlag && version == 1)
                  serverInMaintenance++;
                else
                  serverUnAvailable++;
              }
          }
          // Example: 3 available out of 4 gives 75.0. With none available the percentage stays 0,
          // which also avoids dividing by a zero total.
          if (serverAvailable > 0 && serverTotal > 0)
          {
            percentServerAvailable = (serverAvailable / serverTotal) * 100;
          }

          StringBuilder toMain = new StringBuilder();
          if(isFirstOverallSample)
            toMain.append("0:overall").append("|");
          else
            toMain.append("0").append("|");
          isFirstOverallSample = false;
          // Version 1 sends five fields (total, connected, maintenance, unavailable, percent);
          // other versions drop the maintenance field and send four.
          if(version == 1)
          {
              //total_server total_server_connected total_server_in_maintenance total_server_unavailable percent_server_is_connected
            toMain.append(serverTotal).append(" ").append(serverAvailable).append(" ").append(serverInMaintenance).append(" ").append(serverUnAvailable).append(" ").append(Utils.fmtDouble(percentServerAvailable)).append("\n");
          }
          else
          {
            //total_server total_server_connected total_server_unavailable percent_server_is_connected
            toMain.append(serverTotal).append(" ").append(serverAvailable).append(" ").append(serverUnAvailable).append(" ").append(Utils.fmtDouble(percentServerAvailable)).append("\n");
          }
          if (cmonLog.debugLevel >= cmonLog.INFO)
          {
            cmonLog.debugLog(className, "printData", "", "", "Going to send data for consumer = " + consumerName + ", is = " + toMain);
          }
          sendData(toMain.toString());
        }
      }
      finally
      {
        try
        {
          // SAMPLE_END is sent only when SAMPLE_BEGIN was sent for this sample.
          if (isSampleBegun)
            sendData("SAMPLE_END\n");
          
          // The unlock comes after SAMPLE_END, so the whole sample, end marker included, is
          // written under the read lock.
          serverHealthDataProducer.readLock.unlock();
        }
        // thrown when the lock was not taken
        catch (IllegalMonitorStateException e)
        {
          cmonLog.errorLog(className, "printData", "", "", "Read Lock is not taken, still unlocking the lock.");
        }
      }
    } 
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in printting data :- ", e);
      // Any failure while printing detaches this consumer from the producer before closing, so the
      // producer stops tracking it.
      serverHealthDataProducer.detachedConsumer(this);
      closeMonitor();
    }
  }

  @Override
  public void closeMonitor()
  {
    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "closeMonitor", "", "", "method called for Monitor = " + statsType);
    // isFromMain selects process exit; otherwise the Server or the executor owns the monitor
    // thread.
    if (isFromMain != true)
    { // called from inbound or outbound
      if (server != null)
      { // called from Inbound
        if (cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread in Inbound.");
          server.endMonitorThread(strTestRun);
      }
      else
        if (executor != null)
        { // called from Outbound
          if (cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread in Outbound.");
          try
          {
            executor.endMonitorThread();
          }
          catch(Error e)
          {
            // Because the Error is swallowed, the flag is the only signal telling the runOnce loop
            // to stop.
            isClosedMonByProducer = true;
            if (cmonLog.debugLevel >= cmonLog.INFO)
              cmonLog.debugLog(className, "closeMonitor", "", "", "Going to close monitor.");
          }
        }
    }
    else
    {// called from main method independently can not send flag
      if (cmonLog.debugLevel >= cmonLog.INFO)
      {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
      }
      // With no controlling server or executor, exiting the JVM is how a run started from main
      // ends.
      System.exit(0);
    }
  }

  @Override
  public boolean parseOption(String[] args)
  {
    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    try
    {
      // Each flag is passed to getAndCheckOptArg and set after the option is read, so it records
      // whether that option has already been seen.
      boolean iflag = false, eflag = false, vflag = false, Tflag = false, sflag = false, hflag = false, pflag = false, protocolFlag = false;
      int c;
      boolean dflag = false;

      // In below we have array of LongOpt, means we can have options as
      // both in short form and long form
      // For short form: -i -p etc.
      // For long form: --interval, --printLevel etc.

      LongOpt[] longopts = new LongOpt[10];
      longopts[0] = new LongOpt("configFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[1] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[2] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[3] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      longopts[4] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[5] = new LongOpt("topologyFile", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[6] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[7] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[8] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[9] = new LongOpt("isExt", LongOpt.NO_ARGUMENT, null, 'v');

      // Letters followed by ':' take an argument; 'v' takes none, matching the NO_ARGUMENT long
      // option isExt.
      Getopt g = new Getopt(className, args, "f:i:X:s:h:p:P:T:D:v", longopts); 

      // To not print error by default getopt() by default prints the error
      g.setOpterr(false); // We'll do our own error handling

      // configFile and statsName are mandatory
      while ((c = g.getopt()) != -1)
      {
        switch (c)
        {
          case 'T':
            toplogyWithPath = getAndCheckOptArg(Tflag, (char) c, g);
          
            Tflag = true;
            break;

          // config file name with path
          case 'f':
            configFilePath = getAndCheckOptArg(eflag, (char) c, g);
          
            eflag = true;
            break;

          case 'D':
            // A non-numeric level makes Byte.parseByte throw NumberFormatException, which the
            // outer catch turns into a logged event and a closed monitor.
            cmonLog.setDebugLevel(Byte.parseByte(getAndCheckOptArg(dflag, (char) c, g)));
            dflag = true;
            break;
            
          case 'i':
            interval = cmonUtils.ValidateInterval(getAndCheckOptArg(iflag, (char) c, g));
    
            iflag = true;
            break;
            
          case 'X':
            vectorPrefix = getAndCheckOptArg(vflag, (char) c, g);
            // "NOPREFIX" in any case becomes the empty string, which printData treats as no
            // prefix.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            
            vflag = true;
            break;
            
          case 's':
            statsType = getAndCheckOptArg(sflag, (char) c, g);
            sflag = true;
            break;
            
          case 'h':
            host = getAndCheckOptArg(hflag, (char) c, g);
          
            hflag = true;
            break;

          case 'p':
            port = getAndCheckOptArg(pflag, (char) c, g);
          
            pflag = true;
            break;

          case 'P':
            protocol = getAndCheckOptArg(protocolFlag, (char) c, g);
          
            protocolFlag = true;
            break;
            
          case 'v':
            version = 1;
            boolean isExt = true;
            break;
            
          default:
            if (cmonLog.debugLevel >= cmonLog.ERROR)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            // Unknown options are logged and skipped rather than rejected.
            continue;
        }
      }

      //check for configFile path argument, if that is not given then give the usage
      if (!eflag)
      {
        usage("Mandatory option [-f/--configFile> is required.");
        return false;
      }

      if (!sflag)
      {
        usage("Mandatory option [-s/--statsName> is required.");
        return false;
      }
      
      // if debug level >= 1 then print all the arguments
      if (cmonLog.debugLevel >= 1)
        cmonLog.debugLog(className, "parseOption", "", "", "\n Argument filePath = " + configFilePath + " Setting New Design (3 graphs) Argument TopologyFile Path = " + toplogyWithPath + " Argument host = " + host + "\n Argument"+
                           " port = " + port + "Argument protocol = " + protocol + " Argument statsType = " + statsType + "Argument Interval = " + interval + " Argument Vector Prefix = " + vectorPrefix + " Debug Level = " + cmonLog.debugLevel );
      
      // This check compares interned strings, so it applies only to a stats name of exactly
      // lowercase "server", unlike the case-insensitive test in printData. The inherited
      // printLevel must then be header or data.
      if ((statsType.intern() == "server".intern()) &&(!printLevel.equalsIgnoreCase("header") && !printLevel.equalsIgnoreCase("data") )) { 
        usage("Print Level should be either header or data."); 
        return false;
      }

      errMsg = new StringBuffer();
      //When only config file name comes then fileNameWithPath is checked of config file
      if(monConfig == null || monConfig.equals(""))
        configFilePath = cmonUtils.decodeArgument("fileNameWithPath", configFilePath, true, errMsg);//decode filename with path
      if (errMsg.length() > 0)
      {
        logEvent("Major", "Error in doecode file path, Get the error - " + errMsg.toString());
        closeMonitor();
        return false;
      }
      
      if(cmonLog.debugLevel >= 1)
        cmonLog.debugLog(className, "parseOption", "", "", "after decoding, file path is - "+configFilePath);
      
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parse Option = ", e);
      this.logEvent("Critical", "Error in Parsing arguments");
      this.closeMonitor();
      return false;
    }
    return true;
  }

  /**
   * Runs standalone with standard output as the client stream; isFromMain makes closeMonitor exit
   * the process.
   */
  public static void main(String[] args)
  {
    cm_server_health_stats_v2 healthMonitor = new cm_server_health_stats_v2();
    healthMonitor.isFromMain = true;
    healthMonitor.outToClient = new DataOutputStream(System.out);
    healthMonitor.parseOption(args);
    if (healthMonitor.parseOption(args))
    {
      healthMonitor.consumerName = healthMonitor.consumerName + " , Type =" +healthMonitor.statsType;
      healthMonitor.runOnce();
    }
  }
  
  @Override
  public void runOnce()
  {
    if (cmonLog.debugLevel >= cmonLog.ERROR)
      cmonLog.debugLog(className, "runOnce", "", "", "Method Called.");
    try
    {
      // Passed-in config content is written into a file whose name comes from -f and whose
      // directory is the monitor work path.
      if(monConfig != null && !monConfig.equals(""))
      {
        String workDirPath = CmonConfig.getCmonWorkPath() + File.separator;
        configFilePath = workDirPath + configFilePath;
        try
        {
          // Example: a name such as "../x.conf" resolves outside the work directory, so the
          // IOException is logged and runOnce returns. The finally block still closes the monitor,
          // and there is no producer to detach.
          if (!isInsideFolder(new File(workDirPath), new File(configFilePath)))
            throw new IOException("Config file path is outside the work directory: " + configFilePath);
          FileWriter monConfigFileWrite = new FileWriter(configFilePath);
          try
          {
            monConfigFileWrite.write(monConfig);
          }
          finally
          {
            monConfigFileWrite.close();
          }
          // Clearing the content after a successful write keeps a later runOnce from writing the
          // file again.
          monConfig = null;
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLogAlways(className, "startMonitor", "", "", "Successfully created config file with CONFIG content at " + configFilePath);
        }
        catch (Exception e)
        {
          logEvent("Critical", "Error in writing the monitor configuration in config file = " + configFilePath);
          cmonLog.stackTraceLog(className, "startMonitor", "", "", "Error in writing the monitor configuration in config file = " + configFilePath, e);
          return;
        }
      }
      // The factory receives this monitor together with the config path, interval, separator and
      // topology file, from which it builds or returns the producer.
      serverHealthDataProducer = ServerHealthDataProcessorFactory.getDataProducer(this, configFilePath, cmonLog, cmonUtils, interval, strVectorSeparator, toplogyWithPath);
      long timeStamp = 0;
      
      //added this sleep so monitor can wait for producer to put data first time
      Thread.sleep(interval);
      // The timestamp is taken before printData so that sleepForInterval can subtract the time
      // spent printing from the wait.
      while (!isTestOver())
      {
        timeStamp = System.currentTimeMillis();
        
        //set when ending the monitor thread failed with an Error
        if(isClosedMonByProducer)
          break;
        
        printData();
        sleepForInterval(timeStamp, interval);
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in run once := ", e);
    }
    finally
    {
      // Runs on every exit path: a normal loop end, a break, an exception or the early return
      // after a failed config write.
      if (serverHealthDataProducer != null)
        serverHealthDataProducer.detachedConsumer(this);
      this.closeMonitor();
    }
  }
  
  public String getConsumerName()
  {
    return consumerName;
  }

  /**
   * Canonical paths resolve ".." segments and symbolic links before the prefix test. The trailing
   * separator stops "/work2/a" from matching base "/work".
   */
  private static boolean isInsideFolder(File baseDir, File file) throws IOException
  {
    String base = baseDir.getCanonicalPath();
    if (!base.endsWith(File.separator))
      base = base + File.separator;
    return file.getCanonicalPath().startsWith(base);
  }
}
