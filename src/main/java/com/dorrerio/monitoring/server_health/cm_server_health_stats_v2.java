/*
 * Runs a periodic server-health monitor that reads the models built by a ServerHealthDataProducer
 * and writes them as text lines to its output stream, either one vector per server or a single
 * overall summary line. It can start from a Server connection, from a MonitorExecutor, or
 * standalone from main, which writes to standard output. startMonitor parses the options, may
 * write supplied configuration content to a file under the work path, gets the producer from
 * ServerHealthDataProcessorFactory and then enters runOnce. runOnce calls printData once per
 * interval until the test is over, the parameters are interrupted or the monitor is closed, and
 * printData holds the producer's read lock while it reads.
 */
package com.dorrerio.monitoring.server_health;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import monitor.common.CmonConfig;

/**
 * Registers itself with the producer as an observer and consumer; state kept between samples
 * (vector ids, first-sample flag) lives in this instance, so each consumer numbers its vectors on
 * its own.
 */
public class cm_server_health_stats_v2 extends cm_http_monitor_ex implements IHealthCheckConstants, Monitor, ServerHealthObserver
{
  private String configFilePath = null;
  private StringBuffer errMsg;
  private String statsType;
  
  /**
   * Maps each emitted vector name, including any prefix, to the sequence id sent with its data; an
   * entry is removed once its name drops out of the producer's map.
   */
  private HashMap<String, Integer> vecSeqIDMap = new HashMap<String, Integer>();
  /**
   * Next id to hand out; it only grows, so an id freed by a deleted vector is never given to a new
   * one.
   */
  private int vecSeqIDCount = 0;
  private ServerHealthDataProducer serverHealthDataProducer = null;
  
  private String consumerName = "";
   
  private String toplogyWithPath = null;
  private MonParameters monParam = null;
  private String monConfig = null; 
  /**
   * Decides whether the overall line carries its "0:overall" name, which is sent only with the
   * first summary sample.
   */
  boolean isFirstOverallSample = true;
  /**
   * Set when closing through the executor throws an Error; runOnce checks it on its next pass to
   * detach from the producer and return.
   */
  boolean isClosedMonByProducer = false;
  
  public String host = null;
  public String port = null;
  public String protocol = "https://";
  /**
   * 0 selects the older summary layout; the -v option sets 1, which adds the maintenance count and
   * the maintenance API check.
   */
  public Byte version = 0;

  public cm_server_health_stats_v2(Server cl){
    className = "cm_server_health_stats_v2"; 
    debugLogfileName = "cm_server_health_stats_v2_debug"; 
    errorLogfileName = "cm_server_health_stats_v2_error"; 
    server = cl; //assigning the Server Object reference to call methods of server class
    // The consumer name joins the monitor id and the client socket address, so consumers with the
    // same id on different connections can be told apart in logs.
    consumerName = server.monParameters.getMonitorId() + "," + server.clientSocket.getInetAddress();
    monParam = server.monParameters;
    
    //loggers are needed to be configured
    configureLogsAndParam(server.monParameters);

    // The configuration content is copied here before it is cleared from the parameters;
    // startMonitor later writes this copy to a file.
    monConfig = server.monParameters.getMonConfig();
    //Once the monitor configuration is stored, clear it from mon parameters.
    server.monParameters.clearMonConfig();

    setLogger(cmonLog);
  }

  /**
   * Used only by main; no Server or executor is set, and both monParam and monConfig stay null, so
   * runOnce loops only because isFromMain is set.
   */
  public cm_server_health_stats_v2()
  {
    className = "cm_server_health_stats_v2"; 
    debugLogfileName = "cm_server_health_stats_v2_debug"; 
    errorLogfileName = "cm_server_health_stats_v2_error";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }
  
  //execution of server_health_stats inside CMON
  public cm_server_health_stats_v2(MonitorExecutor executor)
  {
    this.executor = executor;
    className = "cm_server_health_stats_v2"; 
    debugLogfileName = "cm_server_health_stats_v2_debug"; 
    errorLogfileName = "cm_server_health_stats_v2_error";
    // Unlike the Server constructor, the name here is the monitor id alone because no client
    // socket exists.
    consumerName = executor.getMonParameters().getMonitorId();
    monParam = executor.getMonParameters();
    //loggers are needed to be configured
    configureLogsAndParam(executor.getMonParameters());

    monConfig = executor.getMonParameters().getMonConfig();
    //Once the monitor configuration is stored, clear it from mon parameters.
    executor.getMonParameters().clearMonConfig();

    setLogger(cmonLog);
  }  
 
  @Override
  public void usage(String reasonStr)
  {
    cmonLog.errorLog(className, "usage", "", "", reasonStr);
    logEvent("Critical", "Error: Usage - " + className +" -f <File path> -L <print level>  -i < Interval in milli-seconds> -D <to enable debug log> -r <retry count> -X <prefix>");
    logEvent("Critical", "Error:"+ reasonStr);
    // Closing here means a usage error ends the monitor through the same path as any other
    // failure.
    closeMonitor(); 
  }
  
  //starting point of the cm_server_health_stats_v2 monitor
  @Override
  public void startMonitor()
  {
    try
    {
      cmonLog.debugLogAlways(className, "startMonitorV2", "", "", "method called.");
      String cmdArgs = null;
      // Exactly one of server and executor is expected to be set; the Server path also has to
      // create the output stream on the client socket, while the executor path writes through
      // whatever stream it already has.
      if (server != null) //not null, when called from cmonserver
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from Server, Args = "+server.monParameters.cmdArgs);
        //creating the output stream in which the NS will write the messages to CM
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        cmdArgs = server.monParameters.cmdArgs;
      } 
      else
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from Monitor Executor, Args = "+executor.getMonParameters().cmdArgs);
        cmdArgs = executor.getMonParameters().cmdArgs;
      }
  
      //Parse the arguments
      if(!parseOption(cmonUtils.convertStringTOStringArray(cmdArgs)))
        return;
    
      //If monConfig is not empty then write the config into a file under the cmon work path and
      //use this config path to configure Healthcheck
      if (monConfig != null && !monConfig.equals("") ) 
      {
        String workPath = CmonConfig.getCmonWorkPath() + File.separator;
        configFilePath = workPath + configFilePath;
 
        try 
        {
          // Both paths are made canonical before comparing, so a name such as "../x.conf" that
          // resolves outside the work directory is refused and nothing is written.
          File baseDir = new File(workPath).getCanonicalFile();
          File configFile = new File(configFilePath).getCanonicalFile();
          if (!configFile.toPath().startsWith(baseDir.toPath()))
          {
            cmonLog.errorLog(className, "startMonitor", "", "", "Config file path = " + configFilePath + " is outside the cmon work path = " + workPath);
            return;
          }
          // Create file 
          FileWriter fstream = new FileWriter(configFile);
          try
          {
            fstream.write(monConfig);
          }
          finally
          {
            fstream.close();
          }
          // Dropping the content after writing means only the file on disk is kept.
          monConfig = null;
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Successfully created config file with CONFIG content at " + configFilePath);
        } 
        catch (Exception e) 
        {
          cmonLog.stackTraceLog(className, "startMonitor", "", "", "Error in writing the monitor configuration in config file = " + configFilePath, e);
          return;
        }
      }

      serverHealthDataProducer = ServerHealthDataProcessorFactory.getDataProducer(this, configFilePath, cmonLog, cmonUtils, interval, strVectorSeparator, toplogyWithPath);
      // runOnce loops until the monitor stops, so startMonitor does not return while the monitor
      // is running.
      runOnce();
    } 
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception in starting monitor :-", ex);
      closeMonitor();
    }
  }
  
  @Override
  public void printData()
  {
    cmonLog.debugLog(className, "printData", "", "", "method called");
    try
    {
      boolean isSampleBegun = false;
      try
      {  
        //lock the reading data, so that producer thread may not be able to seize on the data to be written.
        serverHealthDataProducer.readLock.lock();
        
        //means ServerHealthDataProducer has not yet been able to generate data
        if((serverHealthDataProducer.getModeldataMap().size() == 0) && (vecSeqIDMap.size() == 0))
        {
          cmonLog.debugLogAlways(className, "printData", "", "", "No data has been produced so far by the producer :-" + serverHealthDataProducer.getProducerName() + ", hence no need to consume data.");
          return;
        }
        
        if(version == 1) //new design case
        {
          boolean isAnyServerDown = false;
          //check if any server is not connected; if so, call the maintenance API
          for(ServerHealthModel serverHealthModel :serverHealthDataProducer.getModeldataMap().values())
          {
            if(!serverHealthModel.connectionStatus())
            {
              isAnyServerDown = true;
              break;
            }
          }
          
          if(isAnyServerDown)
          {
            if(!serverHealthDataProducer.getAndParseMaintenanceAPIResponse()) 
              cmonLog.errorLog(className, "printData", "", "", "Error in parsing/getting response from Maintenance URL");
          }
        } 
          
        Set<Map.Entry<String, ServerHealthModel>> modelEntries = serverHealthDataProducer.getModeldataMap().entrySet();; 
        // The sample is wrapped in SAMPLE_BEGIN and SAMPLE_END markers only when more than one
        // sample is configured; isSampleBegun tells the finally block whether to send the closing
        // marker.
        if(monParam != null && monParam.getNumSamples() > 1)
        {
          sendData("SAMPLE_BEGIN\n");
          isSampleBegun = true;
        }
        
        // statsType is compared ignoring case here but with equals in parseOption, so "Server"
        // takes this branch without the print-level check.
        if(statsType.equalsIgnoreCase("server")) 
        {
          boolean isNewKeyFlag = false;
          Iterator<Map.Entry<String, ServerHealthModel>> itr = modelEntries.iterator();
          
          Set<String> modelEntriesKeys = new HashSet<String>();
          
          while(itr.hasNext())
          {
            isNewKeyFlag = false;
            Map.Entry<String, ServerHealthModel> entry = itr.next();
            String key = entry.getKey();
            // With a prefix "P" and separator "_", key "web1" is sent and tracked as "P_web1"; -X
            // NOPREFIX makes the prefix empty so keys go out unchanged.
            if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase("")) {
              key = vectorPrefix + strVectorSeparator + key;
            }
            
            ServerHealthModel model = entry.getValue();
            
            // A new name gets the next id and is sent as "id:name|data" once; for example the
            // first server gets 0 and goes out as "0:P_web1|..." and later samples send just
            // "0|...".
            if(vecSeqIDMap.get(key) == null)
            {
              isNewKeyFlag = true;
              vecSeqIDMap.put(key, vecSeqIDCount++);
            }
            // Records every name seen in this sample so the loop below can find names that no
            // longer exist.
            modelEntriesKeys.add(key);
            
            String data = null;
            cmonLog.debugLogAlways(className, "printData", "", "", "ServerStatusMap =" + serverHealthDataProducer.getServerStatusMap() + "ServerStatusMap Size = " + serverHealthDataProducer.getServerStatusMap().size());
            if (isNewKeyFlag)
              data = vecSeqIDMap.get(key) + ":" + key + "|" + model.getData(this, serverHealthDataProducer);
            else
              data = vecSeqIDMap.get(key) + "|" + model.getData(this, serverHealthDataProducer);
            
            cmonLog.debugLog(className, "printData", "", "", "Going to print data for consumer :-" + consumerName +", Data =" + data);
            
            //sending data to NS
            sendData(data);
          }
          
          //delete the key, if no more key exist
          Iterator<String> vecSeqKeyItr = vecSeqIDMap.keySet().iterator();
          StringBuffer deleteVectorExpBuf = new StringBuffer();
          while(vecSeqKeyItr.hasNext())
          {
            String key = vecSeqKeyItr.next();
            if(!modelEntriesKeys.contains(key))
            {
              // Each gone vector adds "id:name " so that, with ids 2 and 5 gone, the message
              // becomes "DELETE_VECTOR|2:a 5:b \n".
              deleteVectorExpBuf.append(vecSeqIDMap.get(key)).append(":").append(key).append(" ");
              vecSeqKeyItr.remove();
            }
          }
          
          if(!deleteVectorExpBuf.toString().equals(""))
          {
            StringBuffer deleteMsg = new StringBuffer("DELETE_VECTOR").append("|").append(deleteVectorExpBuf.toString()).append("\n");
            cmonLog.debugLogAlways(className, "printData", "", "", "Sending Delete Vector Message to NS/NDE = " + deleteMsg.toString());
            sendData(deleteMsg.toString());
          }
        }
        else
        {
          // Overall mode counts non-null models: connected ones are successes, and the rest are
          // maintenance only when connFlag is set and version is 1, otherwise failures.
          double total = 0, success = 0, fail=0 , maintenance = 0, successPer =0;
          
          for(Map.Entry<String, ServerHealthModel> entry : modelEntries)
          {
            ServerHealthModel serverHealthModel = entry.getValue(); 
          
            if(serverHealthModel == null)
              continue;
          
            total++; 
            if (serverHealthModel.isConnected)
              success++;
            else
            {
              if(serverHealthModel.connFlag && version == 1)
                maintenance++;
              else
                fail++;
            }
          }
          
          // The guard keeps the percentage at 0 when nothing connected or the map is empty; with
          // total 4 and success 3 it is 3/4*100 = 75.
          if(success > 0 && total > 0)
            successPer = (success/total)*100;
          
          StringBuilder is = new StringBuilder();        
          // The summary always uses vector id 0; only the first line names it "overall", so later
          // lines start with "0|".
          if(isFirstOverallSample)
          {
            is.append("0:overall|");
          }
          else
            is.append("0|");
          isFirstOverallSample = false;
          
          // Version 1 sends total, success, maintenance, fail and percentage; version 0 leaves out
          // maintenance, so the field count differs between the two layouts.
          if(version == 1) //in case of new design
            is.append(total).append(" ").append(success).append(" ").append(maintenance).append(" ").append(fail).append(" ").append(Utils.fmtDouble(successPer)).append("\n");
          else 
            is.append(total).append(" ").append(success).append(" ").append(fail).append(" ").append(Utils.fmtDouble(successPer)).append("\n");
          
          cmonLog.debugLog(className, "printData", "", "", "Going to send data for consumer = " + consumerName + ", is = " + is);
          sendData(is.toString()); // send to NS
        }
      }
      finally
      {
        try
        {
          // This finally block runs on every path out of the try, including the early return
          // above, and unlocks the read lock once. SAMPLE_END is sent only when SAMPLE_BEGIN was sent.
          if(isSampleBegun)
            sendData("SAMPLE_END\n");
          // Unlocking a lock this thread does not hold throws IllegalMonitorStateException, which
          // is caught and logged instead of passed on.
          serverHealthDataProducer.readLock.unlock();
        }
        catch(IllegalMonitorStateException ie)
        {
          cmonLog.errorLog(className, "printData", "", "", "Read Lock is not taken, still unlocking the lock.");
        }
      }
    }
    catch (Exception e)
    {
         cmonLog.stackTraceLog(className, "printData", "", "", "Exception in printting data :- ", e);
         // Any failure while sending detaches this consumer from the producer before closing, so
         // the producer stops serving it.
         serverHealthDataProducer.detachedConsumer(this);
         closeMonitor();
    }
  }
  
  @Override
  public void closeMonitor()
  {
    cmonLog.debugLogAlways(className, "closeMonitor", "", "", "method called for Monitor = " + statsType);
    
    // In standalone mode the whole process exits; otherwise the thread owner (Server or executor)
    // is asked to end this monitor's thread.
    if(!isFromMain)
    {
      if (server != null) //it may be called from 'Test Over' from Controller.
      {
        cmonLog.debugLogAlways(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread in Inbound.");
        server.endMonitorThread(strTestRun);
      } 
      else if(executor != null)
      {
        cmonLog.debugLogAlways(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread in Outbound.");
        try
        {
          // If ending the thread throws an Error, the flag is set instead so runOnce detaches and
          // returns on its next pass.
          executor.endMonitorThread();
        }
        catch(java.lang.Error ex)
        {
          isClosedMonByProducer = true;
          cmonLog.debugLogAlways(className, "closeMonitor", "", "", "Going to close monitor.");
        }
      }
    }
    else
    {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
      System.exit(0);
    }
  }
  
  /** Parse Options
   Parse all option arguments for the monitor e.g. interval etc.
   @param str_args is an array of string which contains arguments supplied to the monitor
   */
  @Override
  public boolean parseOption(String str_args[])
  {
    cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    try
    {
      int optChar;
      boolean configFilePathFlag = false, intervalFlag = false, vecFixflag = false, statsNamFlag = false, topologyFlag = false, hostFlag = false, portFlag = false, protocolFlag = false;
      int intlongOptionIndex = 0;
      int dummyLongOptionCount = 0;
      Getopt g;
      
      // Each long option maps to the same character as its short form in the option string below,
      // so both spellings reach the same case.
      LongOpt[] longopts = new LongOpt[10];
      longopts[0] = new LongOpt("configFile", LongOpt.REQUIRED_ARGUMENT,null, 'f');
      longopts[1] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT,null, 'i');
      longopts[2] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT,null, 'X');
      longopts[3] = new LongOpt("isDebug",LongOpt.NO_ARGUMENT,null, 'D');
      longopts[4] = new LongOpt("statsName",LongOpt.REQUIRED_ARGUMENT,null, 's');
      longopts[5] = new LongOpt("topologyFile", LongOpt.REQUIRED_ARGUMENT,null, 'T');
      longopts[6] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT,null, 'h');
      longopts[7] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT,null, 'p');
      longopts[8] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT,null, 'P');
      longopts[9] = new LongOpt("isExt",LongOpt.NO_ARGUMENT,null, 'v');
      
      g = new Getopt(className, str_args, "f:i:X:s:h:p:P:T:Dv", longopts);
      // setOpterr(false) stops Getopt printing its own messages; unknown options come back as '?'
      // and are only logged.
      g.setOpterr(false);
      boolean newDesignFlag = false;
      
      String optarg = "";
      while ((optChar = g.getopt()) != -1)
      {
         switch (optChar)
         {
          case 'f':
            optarg = getAndCheckOptArg(configFilePathFlag, optChar, g);
            configFilePath = optarg;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument filePath = " + configFilePath);
            configFilePathFlag = true;
            break;
            
          case 'i':
              optarg = getAndCheckOptArg(intervalFlag, optChar, g);
              intervalFlag = true;
              // The interval is validated and replaced by a default when invalid, and runOnce uses
              // it as its period in milliseconds.
              interval = cmonUtils.ValidateInterval(optarg);  //if interval is not proper it will be changed to default
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Interval = " + optarg);
              break;
              
          case 'X':
            optarg = getAndCheckOptArg(vecFixflag, optChar, g);
            vectorPrefix = optarg;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Vector Prefix = " + vectorPrefix);
            // NOPREFIX is the way to pass an empty prefix, which printData then treats as no
            // prefix.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            vecFixflag = true;
            break;
      
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argumet debug Level = on");
            break;
            
          case 's':
            optarg = getAndCheckOptArg(statsNamFlag, optChar, g);
            statsNamFlag = true;
            statsType = optarg;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument statsType = " + statsType);
            break;
            
          case 'T':
            optarg = getAndCheckOptArg(topologyFlag, optChar, g);
            toplogyWithPath = optarg;
            topologyFlag = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument TopologyFile Path = " + toplogyWithPath);
            break;
            
          case 'h':
            optarg = getAndCheckOptArg(hostFlag, optChar, g);
            host = optarg;
            hostFlag = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument host = " + host);
            break;
     
          case 'p':
            optarg = getAndCheckOptArg(portFlag, optChar, g);
            port = optarg;
            portFlag = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument port = " + port);
            break;

          case 'P':
            optarg = getAndCheckOptArg(protocolFlag, optChar, g);
            protocol = optarg;
            protocolFlag = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument protocol = " + protocol);
            break;

          case 'v':
            version = 1;
            newDesignFlag = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting New Design (3 graphs)");
            break;
       
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) optChar);
            break;        
        }
      }

      // Missing -f or -s reports through usage, which also closes the monitor.
      if(!configFilePathFlag)
        usage("Mandatory option [-f/--configFile> is required.");
      
      if(!statsNamFlag)
        usage("Mandatory option [-s/--statsName> is required.");
      
      // For per-server stats the print level must be header or data; any other value stops parsing
      // with false.
      if(statsType.equals("server"))
      {
        if(!printLevel.equalsIgnoreCase("header") && !printLevel.equalsIgnoreCase("data"))
        {
          usage("Print Level should be either header or data.");
          return false;
        }
      }
      
      //decode all file log
      errMsg = new StringBuffer();
      //Decode only if the config file path is specified, otherwise the configuration content is provided via config and a config file is created from it in start monitor.
      if(monConfig == null || monConfig.equals(""))
        configFilePath = cmonUtils.decodeArgument("fileNameWithPath", configFilePath, true, errMsg);
      
      // A decode error is reported through errMsg, not as an exception.
      if(errMsg.length() > 0)
      {
        logEvent("Major", "Error in doecode file path, Get the error - " + errMsg.toString());
        closeMonitor();
        return false;
      }
      cmonLog.debugLog(className, "parseOption", "", "", "after decoding, file path is - " + configFilePath);
    } 
   catch (Exception ex)
   {
     cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parse Option = ", ex);
     logEvent("Critical", "Error in Parsing arguments");
     closeMonitor();
     return false;
   }
   return true;
  }

   
  /** Runs this monitor standalone from the main method, writing the data to standard output.
   * @param str_args
   */  
  public static void main(String[] str_args)
  {
    // Standalone run: writes to standard output, and since monParam is null the loop in runOnce
    // runs on isFromMain alone until closeMonitor exits the process.
    cm_server_health_stats_v2 cm_server_health_stats_temp = new cm_server_health_stats_v2();
    cm_server_health_stats_temp.isFromMain = true;
    cm_server_health_stats_temp.outToClient = new DataOutputStream(System.out);
    cm_server_health_stats_temp.parseOption(str_args);
    cm_server_health_stats_temp.consumerName = cm_server_health_stats_temp.consumerName + " , Type ="+cm_server_health_stats_temp.statsType;
    cm_server_health_stats_temp.serverHealthDataProducer = ServerHealthDataProcessorFactory.getDataProducer(cm_server_health_stats_temp, cm_server_health_stats_temp.configFilePath, cm_server_health_stats_temp.cmonLog, cm_server_health_stats_temp.cmonUtils, cm_server_health_stats_temp.interval, cm_server_health_stats_temp.strVectorSeparator, cm_server_health_stats_temp.toplogyWithPath);
    cm_server_health_stats_temp.runOnce();
  }

  @Override
  public void runOnce()
  {
    cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    try
    {
      // The loop stops when the parameters report an interruption, except in standalone mode where
      // only closeMonitor ends it.
      while ((monParam != null && !monParam.isInterrupted()) || isFromMain)
      {
        long startTime = System.currentTimeMillis();
        // Checked before each sample so a finished test or an executor close that failed with an
        // Error detaches from the producer instead of printing again.
        if(isTestOver() || isClosedMonByProducer)
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", hence detaching ["+ statsType + "] consumer from producer.");
          serverHealthDataProducer.detachedConsumer(this);
          closeMonitor();
          return;
        }
        printData();

        long endTime = System.currentTimeMillis();
        long deltaTime = endTime - startTime;
        // The sleep subtracts processing time to keep the period steady: with interval 10000 and
        // 300 ms spent, it sleeps 9700; if processing takes longer than the interval the next
        // sample starts at once.
        long sleepTime = interval - deltaTime;

        cmonLog.debugLog(className, "runOnce", "", "", "monitor Information processing Time :" + deltaTime);
        if (sleepTime > 0)
          Thread.sleep(sleepTime);
      }  
    } catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in run once := ", ex);
    }
  }
  
  /**
   * Returns the name built in the constructor, extended with the stats type when run from main,
   * which printData uses in its log lines.
   */
  public String getConsumerName()
  {
    return consumerName;
  }
}
