/*
 * Runs a generic monitor that reads command-line style options into a standard configuration, then
 * repeatedly collects metrics and streams them to the connected client. startMonitor picks the
 * argument string from either the inbound Server or the outbound MonitorExecutor, feeds it to
 * parseOption, and then calls runOnce. runOnce gets a data manager and a data parser from
 * GenericMonitorFactory, keyed by the parsed monitor type and output type. The two share one error
 * buffer, and the loop sends either metric data or delete-vector messages on every interval. The
 * main method runs the same parse-then-run path against standard output, without a Server or
 * executor.
 */
package com.dorrerio.monitoring.generic_monitor;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import monitor.common.CmonLog;

/**
 * Monitor built on cm_http_monitor_ex; logging, the output stream, the interval, the retry count
 * and closeMonitor all come from that base class.
 */
public class cm_generic_monitor extends cm_http_monitor_ex implements GenericMonitorConstants
{
      
  /**
   * Holds the raw monitor-specific configuration until runOnce has passed it to the parser, after
   * which it is set to null.
   */
  private String monitorConfig = null;   //This will be monitor specific arguments which will be parse by Parser 
  private GenericStandardConfiguration standConfig = null; //To set monitor arguments which will be common for all Monitor (Ex: user, pwd, remoteHost, type, etc)
  /**
   * Stays null when built through the no-argument constructor, so the interruption check and the
   * SAMPLE_BEGIN/SAMPLE_END framing in runOnce are skipped in that case.
   */
  private MonParameters monParam = null;
  /**
   * Receives the proxy and REST authentication options; each such option is also copied into
   * standConfig, so both objects hold the same values.
   */
  private GenericRestConfiguration genericRestConfig = null;
  
  /**
   * Used by main, where there is no Server or executor, so logs and parameters are configured with
   * null and monParam and monitorConfig start out unset.
   */
  public cm_generic_monitor() /* Constructor */
  {
    className = "cm_generic_monitor";
    debugLogfileName = "cm_generic_monitor_debug";
    errorLogfileName = "cm_generic_monitor_error";
    
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  public cm_generic_monitor(Server _server)	/* constructor */
  {
    className = "cm_generic_monitor";
    debugLogfileName = "cm_generic_monitor_debug";
    errorLogfileName = "cm_generic_monitor_error";
    
    // Keeping the Server makes startMonitor take the inbound branch, which reads its arguments and
    // output stream from this object.
    server = _server;
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    
    //set config
    monitorConfig = server.monParameters.getMonConfig();
    // The configuration is copied into monitorConfig first, so clearing the shared parameters
    // leaves this monitor as the only holder of it.
    server.monParameters.clearMonConfig(); //so memory will be free
    setLogger(cmonLog);
  }
  
  public cm_generic_monitor(MonitorExecutor _executor)
  {
    className = "cm_generic_monitor";
    debugLogfileName = "cm_generic_monitor_debug";
    errorLogfileName = "cm_generic_monitor_error";
    
    // Server is not set here, so startMonitor takes the outbound branch and reads its arguments
    // from this executor.
    executor = _executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());

    //set config
    monitorConfig = executor.getMonParameters().getMonConfig();
    executor.getMonParameters().clearMonConfig(); //so memory will be free

    setLogger(cmonLog); 
  }

  @Override
  public void startMonitor()
  {
    try
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");

      String cmdArgs = null;
      
      // With isFromMain false, the loop in runOnce only runs while monParam is non-null and not
      // interrupted.
      isFromMain = false;    	
      MonParameters params = null;

      // The inbound case also adopts the Server's client stream as outToClient; the outbound case
      // keeps whatever output stream the base class already holds.
      if (server != null) 
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        cmdArgs = server.monParameters.cmdArgs;
      }
      else
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        cmdArgs = executor.getMonParameters().cmdArgs;
      }

      /* parse the option passed to monitor */
      if (parseOption(cmonUtils.convertStringTOStringArray(cmdArgs)) ) 
      {
        runOnce();
      }
      else
        closeMonitor((byte)0); /* Exit gracefully in case of usage() only and not on exception */
    } catch (Exception e)
    {
      // Any exception thrown while parsing or running, such as a NumberFormatException from a
      // numeric option, ends up here and is only logged.
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  @Override
  public void runOnce()
  {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");
    
    try
    {
      // The monitor type (-t) selects the data manager and the output type (-o) selects the
      // parser; an unknown type gives null.
      GenericMonDataManager dataManager = GenericMonitorFactory.getGenericFactory().getDataManager(standConfig.getMonitorType());
      GenericDataParser dataParser = GenericMonitorFactory.getGenericFactory().getDataParser(standConfig.getOutputType());
      
      if(dataManager == null || dataParser == null) //For invalid configured monType or outputType
      {
        logEvent("Critical", "Invalid configured monitor type or output type.");
        closeMonitor((byte)0);
      }
      
      //Data manager and parser share one buffer for error messages
      StringBuilder error = new StringBuilder();
      // The manager is handed the parser and this monitor, so it can fill its data model from
      // parsed output and call back into this class.
      dataManager.init(cmonLog, cmonUtils, error, standConfig, dataParser, this); //setting data in data manager
      dataParser.init(cmonLog, cmonUtils, error, standConfig); //setting data in parser
      
      //parse the config to set value in configuration
      if(monitorConfig == null || monitorConfig.equals(""))
      {
        logEvent("Critical", "Monitor configuration is null/blank. So closing monitor...");
        closeMonitor((byte)0);
      }
      
      // Parsing fills the data model from the configuration text; on failure the shared error
      // buffer holds the reason that the parser wrote.
      if(!dataParser.parseConfigFile(monitorConfig)) //Parse the data and filled in Data Model
      {
        logEvent("Critical", "Unable to parse monitor config = " + error.toString());
        dataParser.closeResources();//for resources cleanup
        closeMonitor((byte) 0); //for closing connection with server(NJVM)
      }
      
      monitorConfig = null; //for setting null so GC can release the heap
      
      //execute request on first time for checking connectivity and getting DataModel created
      if(!dataManager.executeOnce(null))
      {
        logEvent("Critical", "Unable to execute = " + error.toString());
        dataManager.closeResources();
        closeMonitor();
      }
      
      int retryCount = 0;
      
      // The && binds tighter than ||, so the loop runs either while parameters exist and are not
      // interrupted, or unconditionally when started from main.
      while(monParam != null && !monParam.isInterrupted() || isFromMain  /* if monitor is running from main */)
      {       
        // The shared error buffer is cleared at the start of each sample, so logged errors
        // describe only the current sample.
        error.setLength(0);
        
        //Check if test is over. If it is over then close the resources and the monitor.
        if (isTestOver())
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          dataManager.closeResources();   //Reset all resources and clear buffer
          closeMonitor((byte) 0);
        }
       
        long startTime = System.currentTimeMillis();

        // A false result means the manager could not get data this sample; the reason is in the
        // shared error buffer.
        if(!dataManager.executeAndGetData()) //execute methods and get data from server and fill in dataModel OR false if any error
        {
          logEvent ("Major",  error.toString());
                
          // retryCount counts consecutive failures only, because a successful sample resets it to
          // 0. For example, with a retry count of 3, the third failure in a row reaches the close
          // branch below.
          retryCount++;
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Error in getting response, Hence monitor is retrying to capture data with Retry count- " + retryCount);
          logEvent("Major", "Error in getting response, Hence monitor is retrying to capture data with Retry count = " + retryCount + ", Reason = " + error.toString());

          // When the manager has tracked vectors, a delete-vector list is built from its
          // vecSeqMap, an empty HashSet and the parser's metric count. The list is sent only when
          // it is non-null.
          if(dataManager.vecSeqMap.size() > 0) 
          {
            ArrayList deleteVecBuff = getDeleteVectorsFromSample(dataManager.vecSeqMap, new HashSet(), dataParser.getMetricCount());
            if(deleteVecBuff != null)
            {
              /* sending start of sample string otherwise it will not send delete vector message to cmon */
              if(monParam != null && monParam.getNumSamples() > 1) //If in batch then set startSample                
                sendData("SAMPLE_BEGIN\n");
             
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Sending Delete Vector Message = " + deleteVecBuff);              
              sendData(deleteVecBuff);
                
              /* sending end of sample string otherwise it will not send delete vector message to cmon */
              if(monParam != null && monParam.getNumSamples() > 1) //If in batch then set endSample
                sendData("SAMPLE_END\n");  
            }
          }
          // The limit is the -r value, or otherwise maxRetryConnection as copied into standConfig
          // during parseOption.
          if(retryCount >= standConfig.getRetryCount())
          {
            logEvent("Major", "No data found and retry count (" + retryCount + ") has been exhausted So going to close monitor.");
            dataManager.closeResources();   
            closeMonitor((byte) 0); //methods will close resources & connection with server(NJVM)
          }
        }
        else //if getting data
        {
          retryCount = 0;
          
          // Builds the outgoing metric lines from the data model filled by executeAndGetData; null
          // means generation failed and the method returns at once.
          ArrayList dataArray = dataManager.generateMetricData();
          if(dataArray == null) //Unable to generate metric data
          {
            logEvent("Critical", error.toString());
            logEvent("Critical", "Unable to capture data. So closing monitor...");
            dataManager.closeResources();
            closeMonitor();
            return;
          }
          
          // The message is only built at TRACE level or higher, so large data arrays are not
          // turned into strings at lower levels.
          if(cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Successfully captured data is = " + dataArray);
          
          // SAMPLE_BEGIN and SAMPLE_END frame the data only when more than one sample is
          // configured; with monParam null, as under main, no framing is sent.
          if(monParam != null && monParam.getNumSamples() > 1) //If in batch then set startSample
            sendData("SAMPLE_BEGIN\n");    
          
          if(!sendData(dataArray))//if false then it return error
          {
            logEvent("Critical", error.toString());
            logEvent("Critical", "Unable to send data to NS/NDE. So closing monitor...");
            dataManager.closeResources();
            closeMonitor((byte)0);
          }
          
          if(monParam != null && monParam.getNumSamples() > 1) //If in batch then set endSample
            sendData("SAMPLE_END\n");    
        }
        
        long currentTime = System.currentTimeMillis();
        long timeTakenInProcessing = currentTime - startTime; 
        // The interval is read again from standConfig on every pass and stored in the inherited
        // field; the value is in milliseconds, as used by Thread.sleep below.
        long sleepInterval = interval = standConfig.getInterval();
        
        //Logic to maintain interval after sample
        if(timeTakenInProcessing > 0)
        {
          // Processing time is subtracted so samples start at a steady rate. For example, an
          // interval of 60000 ms and 1500 ms of processing give a sleep of 58500 ms. At 60000 ms
          // or more of processing, sleepInterval drops below 1 and the loop continues without
          // sleeping.
          sleepInterval = interval - timeTakenInProcessing;
          // Checking Sleep Interval
        if(sleepInterval < 1) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTakenInProcessing + "ms is more then or equal inteval, so monitor continue to next sample.");
            continue;
         }
        }
        
        cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTakenInProcessing + "ms, sleep interval = " + sleepInterval + "ms");             
        // An interruption during this sleep raises InterruptedException, which reaches the catch
        // below.
        Thread.sleep(sleepInterval);
      }
    }
    catch (Exception e)
    {
      // Any exception in setup or in the loop is logged as Critical with its message, and then
      // closeMonitor is called.
      logEvent("Critical", "runOnce: Exception occured = " + e.getMessage() + ". So closing monitor...");
      closeMonitor();
    }
  }
  
  @Override
  public boolean parseOption(String[] args)
  {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Vector Hierarchy came in monitor request = " + vecHierarchy);
    
    // A new configuration is built on each call, seeded with the inherited retry count and
    // interval, so those defaults apply unless -r or -i override them.
    standConfig = new GenericStandardConfiguration();
    standConfig.setRetryCount(maxRetryConnection); //set default retry count which was set during init
    standConfig.setInterval(interval); //set default interval
    
    // The REST configuration comes from the base class, and the proxy and authentication options
    // below write into it.
    genericRestConfig = getGenericRestConfiguration();
    
    // Each option has a flag that is passed to getAndCheckOptArg along with the option character,
    // to show whether that option was already seen. Some flags also drive the mandatory-option
    // checks after the loop.
    boolean monTypeSet = false, monConfigSet = false, debugLevelSet = false;
    boolean remoteHostSet = false, remotePortSet = false, remoteUserSet = false, remotePwdSet = false, remoteOsSet = false;
    boolean outputTypeSet = false, hostSet = false, portSet = false, tokenSet = false, retryCountSet = false, vecPersistSet = false;
    boolean tierSet = false, serverSet = false, actionStrSet = false, intervalSet = false;
    
    boolean userSet = false, pwdSet = false, privateKeySet = false, passphraseSet = false, publicKeySet = false;
    boolean proxyHostSet = false, proxyPortSet = false, proxyUserSet = false, proxyPwdSet = false, paramSet = false;
    
    // The array size must match the 30 entries below. Each LongOpt has a null flag buffer, so
    // getopt returns the short character, and the long and short forms share a single case.
    LongOpt[] longopts = new LongOpt[30];
    longopts[0] = new LongOpt("monType", LongOpt.REQUIRED_ARGUMENT, null, 't');
    longopts[1] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
    longopts[2] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'm');
    longopts[3] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'd');

    longopts[4] = new LongOpt("remoteHost", LongOpt.REQUIRED_ARGUMENT, null, 'H');
    longopts[5] = new LongOpt("remoteUser", LongOpt.REQUIRED_ARGUMENT, null, 'U');
    longopts[6] = new LongOpt("remotePwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');    
    longopts[7] = new LongOpt("respType", LongOpt.REQUIRED_ARGUMENT, null, 'o');
    longopts[8] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
    longopts[9] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
    longopts[10] = new LongOpt("token", LongOpt.REQUIRED_ARGUMENT, null, 'k');
    
    longopts[11] = new LongOpt("proxyHost", LongOpt.REQUIRED_ARGUMENT, null, 'w');
    longopts[12] = new LongOpt("proxyPort", LongOpt.REQUIRED_ARGUMENT, null, 'x');
    longopts[13] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'u');
    longopts[14] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'q');
    longopts[15] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
    longopts[16] = new LongOpt("vecPersistTime", LongOpt.REQUIRED_ARGUMENT, null, 'v');
    longopts[17] = new LongOpt("tier", LongOpt.REQUIRED_ARGUMENT, null, 'T');
    longopts[18] = new LongOpt("server", LongOpt.REQUIRED_ARGUMENT, null, 'S');
    longopts[19] = new LongOpt("actionStr", LongOpt.REQUIRED_ARGUMENT, null, 'A');
    longopts[20] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
    longopts[21] = new LongOpt("remoteOS", LongOpt.REQUIRED_ARGUMENT, null, 'O');
    longopts[22] = new LongOpt("remotePort", LongOpt.REQUIRED_ARGUMENT, null, 'K');
    longopts[23] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'y');
    longopts[24] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'z');
    longopts[25] = new LongOpt("privateKey", LongOpt.REQUIRED_ARGUMENT, null, 'E');
    longopts[26] = new LongOpt("passphrase", LongOpt.REQUIRED_ARGUMENT, null, 'F');
    longopts[27] = new LongOpt("publicKey", LongOpt.REQUIRED_ARGUMENT, null, 'G');
    longopts[28] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
    longopts[29] = new LongOpt("param", LongOpt.REQUIRED_ARGUMENT, null, 'Q');
    
    // A colon after a letter marks an option that takes an argument; D and e are the only options
    // without one, which matches their NO_ARGUMENT long forms.
    Getopt g = new Getopt(className, args, "t:m:d:H:U:P:o:h:p:k:r:v:w:x:u:q:T:S:A:i:O:K:y:z:E:F:G:Q:De", longopts);
    g.setOpterr(false); //suppress getopt's own error messages for invalid options
    
    int ch = -1;
    
    // getopt returns -1 once all options have been consumed; anything after the options is not
    // read here.
    while ((ch = g.getopt()) != -1)
    {
      switch(ch) {

      case 't':
        // A value that is not a number, or is outside the byte range, throws NumberFormatException
        // out of parseOption; startMonitor catches it, but main does not.
        byte monType = Byte.parseByte(getAndCheckOptArg(monTypeSet, ch, g));
        standConfig.setMonitorType(monType); //Command/Script = 1, REST = 2, MBEAN = 3, Database = 4
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the monitor type = " + monType);
        monTypeSet = true;
        break;
        
      case 'm':       
        try
        {
          // This assignment happens before decoding, so if decoding throws, monitorConfig keeps
          // the raw argument and monConfigSet is still marked true.
          monitorConfig = getAndCheckOptArg(monConfigSet, ch, g);

          // The configuration arrives URL-encoded so it can travel as one argument, and it is
          // decoded as UTF-8 here.
          monitorConfig = URLDecoder.decode(monitorConfig, "UTF-8");
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the monitor config = " + monitorConfig);
        }

        catch (Exception e)
        {
          cmonLog.errorLog(className, "parseOption", "", "", "Unable to decode monitor configuration.");
        }
        monConfigSet = true;
        break;
      
      case 'd':
        // This changes the log level at once, so messages from the options that follow use the new
        // level.
        cmonLog.debugLevel = Byte.parseByte(getAndCheckOptArg(debugLevelSet, ch, g));
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Debug Level = " + cmonLog.debugLevel);
        debugLevelSet = true;
        break;
                           
      case 'o': 
        standConfig.setOutputType(Byte.parseByte(getAndCheckOptArg(outputTypeSet, ch, g))); //String = 1, KeyValue = 2, JSON = 3, XML = 4
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Output Type = " + standConfig.getOutputType());
        outputTypeSet = true;
        break;
      
      case 'h':
        standConfig.setHostname(getAndCheckOptArg(hostSet, ch, g));
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Host = " + standConfig.getHostname());
        hostSet = true;
        break;

      case 'p':
        standConfig.setPort(Integer.parseInt(getAndCheckOptArg(portSet, ch, g)));
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Port = " + standConfig.getPort());
        portSet = true;
        break;
      
      case 'k':
        standConfig.setToken(getAndCheckOptArg(tokenSet, ch, g));
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Token.");
        tokenSet = true;
        break;

      case 'r':
        // The inherited maxRetryConnection is updated along with standConfig, so both hold the
        // same limit.
        maxRetryConnection = Integer.parseInt(getAndCheckOptArg(retryCountSet, ch, g));
        standConfig.setRetryCount(maxRetryConnection);
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Max retry count = " + standConfig.getRetryCount());
        retryCountSet = true;
        break;

      case 'v':
        String vecPersistTime = getAndCheckOptArg(vecPersistSet, ch, g);
        standConfig.setDelVecTime(Integer.parseInt(vecPersistTime));
        // The count is the persist time in minutes divided by the sampling interval.
        maxVecPersistCount = (int)(standConfig.getDelVecTime() * 60 * 1000L / standConfig.getInterval());
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Delete Vector time = " + vecPersistTime + ", calculated count = " + maxVecPersistCount);
        vecPersistSet = true;
        break;
        
      case 'w':
        genericRestConfig.setProxyHost(getAndCheckOptArg(proxyHostSet, ch, g));
        standConfig.setProxyHost(genericRestConfig.getProxyHost());
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy Host = " + genericRestConfig.getProxyHost());
        proxyHostSet = true;
        break;
        
      case 'x':
        // A port that is not a number is logged and ignored, leaving standConfig's existing proxy
        // port. proxyPortSet is still marked true.
        String pPort = getAndCheckOptArg(proxyPortSet, ch, g);
        try
        {
          genericRestConfig.setProxyPort(Integer.parseInt(pPort));
          standConfig.setProxyPort(genericRestConfig.getProxyPort());
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy Port = " + genericRestConfig.getProxyPort());
        }
        catch(NumberFormatException ne)
        {
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid Proxy Port configured (" + pPort + ") so setting default = " + standConfig.getProxyPort());
        }
        proxyPortSet = true;
        break;
      
      case 'u':
        genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUserSet, ch, g));
        standConfig.setProxyUser(genericRestConfig.getProxyUser());
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy username = " + genericRestConfig.getProxyUser());
        proxyUserSet = true;
        break;
      
      case 'q':
        genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPwdSet, ch, g));
        standConfig.setProxyPassword(genericRestConfig.getProxyPassword());
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy password.");
        proxyPwdSet = true;
        break;
      
      case 'i':
        // cmonUtils.ValidateInterval turns the argument into the interval value; the result
        // updates both the inherited field and standConfig.
        interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalSet, ch, g));
        standConfig.setInterval(interval); 
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = " + standConfig.getInterval());
        intervalSet = true;
        break;
        
      case 'S':
        String server = getAndCheckOptArg(serverSet, ch, g);
        // The match is not case-sensitive. With a hierarchy of T1>S1>I1 the server becomes S1;
        // with only one segment, the literal placeholder is kept.
        if(server.equalsIgnoreCase("${SERVER}") && vecHierarchy != null) //Read Server from Vector
        {
          String arr[] = vecHierarchy.split(">");
          if(arr.length > 1) 
            server = arr[1];
        }
        standConfig.setServer(server);
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Server = " + standConfig.getServer());
        serverSet = true;
        break;
        
      case 'T':
        String tier = getAndCheckOptArg(tierSet, ch, g);
        // The first '>' segment of the hierarchy is used as the tier; for T1>S1>I1 that is T1.
        if(tier.equalsIgnoreCase("${TIER}") && vecHierarchy != null) //Read Tier from Vector
          tier = vecHierarchy.split(">")[0];
        standConfig.setTier(tier);
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Tier = " + standConfig.getTier());
        tierSet = true;
        break;
        
      case 'A': /* Query */
        standConfig.setActionString(getAndCheckOptArg(actionStrSet, ch, g));
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Query = " + standConfig.getActionString());
        actionStrSet = true;
        break;

      case 'D': /* debug option to switch on the debug */
        // Only records debugFlag=on in cmonConfig; the log level itself is set by -d.
        cmonConfig.addConfigParam("debugFlag", "on");
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on.");
        break;
        
      case 'H': /* Remote Host */
        standConfig.setRemoteHost(getAndCheckOptArg(remoteHostSet, ch, g));
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Remote Host = " + standConfig.getRemoteHost());
        remoteHostSet = true;
        break;
    
      case 'K': /* Remote Port */
        standConfig.setRemotePort(Integer.parseInt(getAndCheckOptArg(remotePortSet, ch, g)));
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Remote Port = " + standConfig.getRemotePort());
        remotePortSet = true;
        break;

      case 'U': /* Remote  username */
        standConfig.setRemoteUser(getAndCheckOptArg(remoteUserSet, ch, g));
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Remote User = " + standConfig.getRemoteUser());
        remoteUserSet = true;
        break;

      case 'P': /* Remote Password */
        standConfig.setRemotePassword(getAndCheckOptArg(remotePwdSet, ch, g));
        cmonLog.debugLog(className, "parseOption", "", "", "Setting Remote Password.");
        remotePwdSet = true;
        break;
        
      case 'O': /* Remote OS */
        standConfig.setRemoteOS(Byte.parseByte(getAndCheckOptArg(remoteOsSet, ch, g)));
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Remote OS = " + standConfig.getRemoteOS() + ", [UNIX/LINUX = " + 1 + ", WINDOWS = " + 2 + "]");
        remoteOsSet = true;
        break;
        
      case 'y': //username for rest api authentication
        genericRestConfig.setUserName(getAndCheckOptArg(userSet, ch, g));
        standConfig.setUsername(genericRestConfig.getUserName());
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Username = " + standConfig.getUsername());
        userSet = true;
        break;
        
      case 'z': //password for rest api authentication
        genericRestConfig.setPassword(getAndCheckOptArg(pwdSet, ch, g));
        standConfig.setPassword(genericRestConfig.getPassword());
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Password.");
        pwdSet = true;
        break;
        
      // Sets only a flag on the REST configuration; the password value itself comes from -z.
      case 'e': //password for rest api authentication encrypted or de-encrypted
        genericRestConfig.setEncryptedPassword(true);
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Encrypted password on.");
        break;
        
      case 'E': //private key
        standConfig.setPrivateKey(getAndCheckOptArg(privateKeySet, ch, g));
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Private Key = " + standConfig.getPrivateKey());
        privateKeySet = true;
        break;
      
      case 'F': //pass phrase
        standConfig.setPassphrase(getAndCheckOptArg(passphraseSet, ch, g));
        cmonLog.debugLog(className, "parseOption", "", "", "Setting Passphrase.");
        passphraseSet = true;
        break;

      case 'G': //public key
        standConfig.setPublicKey(getAndCheckOptArg(publicKeySet, ch, g));
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Public Key = " + standConfig.getPublicKey());
        publicKeySet = true;
        break;
        
      case 'Q':
        // Only entries with exactly one '=' are kept, and later duplicates of a key replace
        // earlier ones. For a=1;b=2=3;c the map holds only a=1, because b=2=3 splits into three
        // parts and c into one.
        String[] array = URLDecoder.decode(getAndCheckOptArg(paramSet, ch, g)).split(";"); //DB2_HOME=/home/db2inst1/sqllib;DB2INSTANCE=db2inst1;
        HashMap<String, String> param = new HashMap<String, String>();
        String arr[] = null;
        for(String str : array)
        {
          arr = str.split("=");
          if(arr.length == 2)
            param.put(arr[0].trim(), arr[1].trim());
        }
        standConfig.setParamMap(param);
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting parameters(args) = " + param);
        paramSet = true;
        break;

      // With setOpterr(false), getopt reports an unknown option or a missing argument by returning
      // '?' with no printed message, and it is only logged here.
      case '?':
        cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());
        break;
      }
    }   
    
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Standard configuration (deployment args) = " + standConfig.toString());
    
    // Mandatory options are checked only after all arguments are read, so their order does not
    // matter; each missing one is reported through usage.
    if(!monTypeSet)
      usage("Mandatory option [-t <monType>] is mandatory monitor argument. Command/Script = 1, REST = 2, MBEAN = 3, Database = 4");
    if(!outputTypeSet) 
      usage("Mandatory option [-o <respType>] is mandatory monitor argument. String = 1, KeyValue = 2, JSON = 3, XML = 4");    
    
    // A remote host needs a remote user; a remote password is not required by this check.
    if(remoteHostSet && !remoteUserSet)
      usage("Option -U <remoteUser> is required for Remote connection.");
    
    // true is returned on every path shown, so any failure is reported through usage and
    // closeMonitor rather than through the return value.
    return true;
  }

  /**
   * Logs the usage error and closes the monitor
   * @param msg usage error message
   */
  @Override
  public void usage(String msg) {
    // Each call logs its own Critical event, so several missing options produce several messages
    // and several closeMonitor calls.
    logEvent("Critical", "Error Usage = " + msg);
    closeMonitor((byte)0); /* Exit gracefully in case of usage() only and not on exception */
  }
  
  public static void main(String[] args) 
  {
    // Uses the no-argument constructor, so there is no Server or executor; metric output is
    // written to standard output through a DataOutputStream.
    cm_generic_monitor gen = new cm_generic_monitor();
    gen.outToClient = new DataOutputStream(System.out);
    // Setting isFromMain keeps the runOnce loop running even though monParam is null in this path.
    gen.isFromMain = true;
    
    if(gen.parseOption(args))
    {
      gen.runOnce();
    }
  }
  
}
