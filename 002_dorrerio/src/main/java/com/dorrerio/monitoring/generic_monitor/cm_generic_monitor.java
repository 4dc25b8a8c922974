/*
 * Runs a configurable polling monitor. Command-line style options are parsed into a
 * GenericStandardConfiguration, with REST credentials also kept in a GenericRestConfiguration. A
 * factory then supplies a data manager for the monitor type and a parser for the output type, and
 * a loop fetches, converts and sends metric rows each interval until the test is over. It starts
 * either standalone through main or inside an agent through the Server or MonitorExecutor
 * constructors, which take the monitor configuration text from the shared parameters. parseOption
 * must run before runOnce, since it builds standConfig and may set monitorConfig, interval and the
 * retry limit that runOnce reads.
 */
package com.dorrerio.monitoring.generic_monitor;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import monitor.common.CmonLog;

public class cm_generic_monitor extends cm_http_monitor_ex implements GenericMonitorConstants
{
  /**
   * Raw monitor configuration text given to the parser in runOnce. It is filled by the agent
   * constructors or by -m, and set back to null once parsed.
   */
  private String monitorConfig = null;
  /**
   * Built anew by each parseOption call and null before it. If runOnce runs without it, the first
   * dereference throws and ends in runOnce's catch block.
   */
  private GenericStandardConfiguration standConfig = null;
  /**
   * Obtained from getGenericRestConfiguration during parsing. Proxy, user and password options are
   * written here first and then copied into standConfig from its getters.
   */
  private GenericRestConfiguration genericRestConfig = null;

  /**
   * Standalone form used by main. No parameters object exists, so configureLogsAndParam gets null
   * and monitorConfig stays null until -m supplies it.
   */
  public cm_generic_monitor()
  {
    className = "cm_generic_monitor";
    debugLogfileName = "cm_generic_monitor_debug";
    errorLogfileName = "cm_generic_monitor_error";

    //If only monitor object is created then configure loggers with monitorName
    configureLogsAndParam(null);
    // setLogger runs last in every constructor, after configureLogsAndParam has had its chance to
    // set up cmonLog.
    setLogger(cmonLog);
  }

  /**
   * Agent form: the parameters, output stream and monitor configuration all come from the Server.
   */
  public cm_generic_monitor(Server server) 
  {
    className = "cm_generic_monitor";
    debugLogfileName = "cm_generic_monitor_debug";
    errorLogfileName = "cm_generic_monitor_error";
    this.server = server;

    newMonParam  = server.monParameters;
    
    //now configuring object of MonParameters
    //setting log object into cmonLog object
    configureLogsAndParam(server.monParameters);

    // The configuration text is copied into this object before clearMonConfig is called, so
    // runOnce still has it. A later -m option replaces it.
    monitorConfig  = server.monParameters.getMonConfig();
    server.monParameters.clearMonConfig();//Now removed the string as not useful now

    // Data is then written to the server's stream rather than to stdout.
    outToClient = server.outTOClient;
   
    //now setting log object into cmonLog object
    setLogger(cmonLog);
  }

  /**
   * Executor form. It matches the Server form, but no output stream is assigned here, and the
   * executor is kept so parse errors can be reported through Utils.logErrorMsg.
   */
  public cm_generic_monitor(MonitorExecutor executor)
  {
    className = "cm_generic_monitor";
    debugLogfileName = "cm_generic_monitor_debug";
    errorLogfileName = "cm_generic_monitor_error";
    this.executor = executor;

    newMonParam  = executor.getMonParameters();
    
    //now configuring object of MonParameters
    //setting log object into cmonLog object
    configureLogsAndParam(executor.getMonParameters());
    // Copied before clearMonConfig for the same reason as in the Server constructor.
    monitorConfig  = executor.getMonParameters().getMonConfig();
    executor.getMonParameters().clearMonConfig();//Now removed the string as not useful now

    //now setting log object into cmonLog object
    setLogger(cmonLog);
  }

  /**
   * Entry point when run as a thread. The stored argument string is split into an array and fed
   * through the same parseOption and runOnce path that main uses.
   */
  public void startMonitor()
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");

      isFromMain = false; // means this monitor is running as thread
      String[] monParams = cmonUtils.convertStringTOStringArray(newMonParam.getCmdArgs());
      // runOnce is skipped when parsing fails. parseOption has already reported the error, and for
      // a missing mandatory option usage has also closed the monitor.
      if(parseOption(monParams))
        runOnce();
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  /**
   * Sets up the data manager and parser, runs one initial execution, then polls until isTestOver
   * is true. Every setup failure ends in closeMonitor followed by a return.
   */
  public void runOnce()
  {
    long startTime;
    boolean isSuccess;

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "runOnce", "", "", "Method called.");

    try
    {

      // These are two independent lookups. The -t monitor type picks how data is obtained, and the
      // -o output type picks how it is parsed. Either lookup can yield null for an unrecognised
      // code, which the check below handles.
      GenericMonDataManager genericMonDataManager = GenericMonitorFactory.getGenericFactory().getDataManager(standConfig.getMonitorType()); 
      GenericDataParser genericDataParser = GenericMonitorFactory.getGenericFactory().getDataParser(standConfig.getOutputType());
      
      if(genericMonDataManager == null || genericDataParser == null)
      {
        logEvent("Critical","Invalid configured monitor type or output type.");
        closeMonitor((byte) 0);
        return ;
      }

      StringBuilder errMsg = new StringBuilder();
      // Both components share one errMsg builder, and its text is what later logEvent calls report
      // after a failure. The manager also receives the parser and this monitor.
      genericMonDataManager.init(cmonLog, cmonUtils, errMsg, standConfig, genericDataParser, this);
      genericDataParser.init(cmonLog,cmonUtils, errMsg,standConfig);
      
      // This check comes after both init calls, so the components are already initialised even
      // when there is no configuration to parse.
      if (monitorConfig == null || monitorConfig.isEmpty())
      {
        logEvent("Critical","Monitor configuration is null/blank. So closing monitor...");
        closeMonitor((byte) 0);
        return;
      }

      // On this failure path only the parser's closeResources is called before the monitor closes.
      if(!genericDataParser.parseConfigFile(monitorConfig))
      {
        genericDataParser.closeResources();
        closeMonitor((byte) 0);
        return;
      }
       
      // The text is no longer needed once parsed, so the reference is dropped.
      monitorConfig = null;
      // One initial execution, called with a null argument, must succeed before polling starts. A
      // failure here closes the monitor at once, without retries.
      isSuccess = genericMonDataManager.executeOnce(null);
      if(!isSuccess)
      {
        logEvent("Critical","Unable to execute = " + errMsg.toString());

        genericMonDataManager.closeResources();
        closeMonitor();
        return;
      }

      // retryCount counts consecutive failed cycles only, because a successful cycle resets it to
      // zero.
      int retryCount = 0;
      long logLastTime = -1;
      while(!isTestOver())
      { 
        // Cleared each cycle so the messages logged below describe only this cycle's failure.
        errMsg.setLength(0);
        // Taken before the fetch, so the time spent fetching and sending falls inside the span
        // handed to sleepForInterval.
        startTime = System.currentTimeMillis();
       
        isSuccess = genericMonDataManager.executeAndGetData();
        if(!isSuccess)
        {
          // Each failed cycle is logged twice through logEvent; the second entry carries the
          // running retry count and the reason.
          logEvent("Major",errMsg.toString());

          retryCount++;
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Error in getting response, Hence monitor is retrying to capture data with Retry count- "+retryCount);

          logEvent("Major","Error in getting response, Hence monitor is retrying to capture data with Retry count = "+retryCount+", Reason = "+errMsg.toString());

          // On a failed fetch, the entries held in vecSeqMap are turned into delete messages by
          // getDeleteVectorsFromSample, using an empty set and the parser's metric count. Nothing
          // is sent when the map is empty or the helper returns null.
          if(genericMonDataManager.vecSeqMap.size() > 0)
          {
            ArrayList deleteVectorList = getDeleteVectorsFromSample(genericMonDataManager.vecSeqMap, new HashSet(), genericDataParser.getMetricCount());
            if(deleteVectorList != null)
            {
              // SAMPLE_BEGIN and SAMPLE_END framing is written only when more than one sample is
              // configured. The same rule wraps the data sent on success.
              if(newMonParam != null && newMonParam.getNumSamples() > 1)
                sendData("SAMPLE_BEGIN\n");

              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "runOnce", "", "", "Sending Delete Vector Message = "+deleteVectorList);

              sendData(deleteVectorList);

              if(newMonParam != null && newMonParam.getNumSamples() > 1)
                sendData("SAMPLE_END\n");
            }
          }
         
          // Worked example with a retry limit of 3: failures one and two only log, and the third
          // makes 3 >= 3 true and closes the monitor. No return follows, so control still goes on
          // to the sleep and the isTestOver check. A limit of 0 or less closes on the first
          // failure.
          if(retryCount >= standConfig.getRetryCount())
          {
            logEvent("Major","No data found and retry count ("+retryCount+") has been exhausted So going to close monitor.");
            genericMonDataManager.closeResources();
            closeMonitor((byte) 0);
          }
        }
        else
        {
          retryCount = 0;
          // A null result here is fatal and closes at once, unlike a failed fetch, which is
          // retried.
          ArrayList data = genericMonDataManager.generateMetricData();
          if(data == null)
          {
            logEvent("Critical", "Unable to capture data. Error: "+errMsg.toString()+" So closing monitor...");
            genericMonDataManager.closeResources();
            closeMonitor();
            return;
          }

          if(cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLog(className, "runOnce", "", "", "Successfully captured data is = "+data);

          if(newMonParam != null && newMonParam.getNumSamples() > 1)
            sendData("SAMPLE_BEGIN\n");

          // When sending fails the monitor is closed, but the method does not return. SAMPLE_END
          // is still attempted, and the loop goes on to the isTestOver check.
          if(!sendData(data))
          {
            logEvent("Critical",errMsg.toString());
            logEvent("Critical","Unable to send data to NS/NDE. So closing monitor...");
            genericMonDataManager.closeResources();
            closeMonitor((byte) 0);
          }

          if(newMonParam != null && newMonParam.getNumSamples() > 1)
            sendData("SAMPLE_END\n");
        }

        // interval is the inherited field, which -i may have replaced in parseOption.
        sleepForInterval(startTime,  interval);
      }
    }
    catch(Exception e)
    {
      // Any exception in setup or polling, including a missing standConfig, ends here. Only its
      // message is logged before the monitor closes.
      logEvent("Critical", "runOnce: Exception occured = " + e.getMessage()+". So closing monitor...");
      closeMonitor();
    }
  }

  /**
   * Returns true only when no exception was thrown, both -t and -o were given, and -U accompanies
   * any -H. It has side effects beyond standConfig: it can change the debug level, interval,
   * maxRetryConnection, maxVecPersistCount and monitorConfig.
   */
  public boolean parseOption(String[] args) // parse the all the arguments
  {
    //initialization and configuration of arguments
    LongOpt[] longopts = new LongOpt[30];

    // Each long name maps to the same letter used in the short option string below. Both 'D' and
    // 'd' are registered under the long name debugLevel.
    longopts[0] = new LongOpt("monType", LongOpt.REQUIRED_ARGUMENT, null, 't');
    longopts[1] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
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
    // isEncryptPwd is the only option without an argument, which is why 'e' ends the short string
    // with no colon.
    longopts[28] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
    longopts[29] = new LongOpt("param", LongOpt.REQUIRED_ARGUMENT, null, 'Q');

    // A letter followed by ':' requires an argument, so "-t 2" and "--monType=2" set the same
    // value.
    Getopt g = new Getopt(className, args, "t:m:d:H:U:P:o:h:p:k:r:v:w:x:u:q:T:S:A:i:O:K:y:z:E:F:G:Q:D:e", longopts);
    // Turns off Getopt's own error printing. Unknown options still come back as '?' and are logged
    // by the switch.
    g.setOpterr(false);
    int option;
    
    //different boolean to check which argument is set
    boolean monTypeSet = false;
    // Each flag records that its option has been seen and is passed to getAndCheckOptArg along
    // with the option letter. The flags for -t, -o, -H and -U also drive the mandatory checks
    // after the loop.
    boolean monConfigSet = false;
    boolean debugLevelSet = false;
    boolean remoteHostSet = false;
    boolean remotePortSet = false;
    boolean remoteUserSet = false;
    boolean remotePwdSet = false;
    boolean remoteOSSet = false;
    boolean respTypeSet = false;
    boolean hostSet = false;
    boolean portSet = false;
    boolean tokenSet = false;
    boolean maxRetryCountSet = false;
    boolean vecPersistTimeSet = false;
    boolean tierSet = false;
    boolean serverSet = false;
    boolean actionStrSet = false;
    boolean intervalSet = false;
    boolean userSet = false;
    boolean pwdSet = false;
    boolean privateKeySet = false;
    boolean passphraseSet = false;
    boolean publicKeySet = false;
    boolean proxyHostSet = false;
    boolean proxyPortSet = false;
    boolean proxyUserSet = false;
    boolean proxyPwdSet = false;
    boolean paramSet = false;
    boolean debugLevelSet2 = false;
    try 
    {
       if(cmonLog.debugLevel >= CmonLog.INFO)
         cmonLog.debugLog(className, "parseOption", "", "", "Vector Hierarchy came in monitor request = "+vecHierarchy);

       // Defaults come from the inherited maxRetryConnection and interval before any option is
       // read, so -r and -i override them. A non-numeric value for any option read with
       // Byte.parseByte or Integer.parseInt throws into the outer catch. The one exception is -x,
       // which catches its own error.
       standConfig = new GenericStandardConfiguration();
       standConfig.setRetryCount(maxRetryConnection);
       standConfig.setInterval(interval);
       genericRestConfig = getGenericRestConfiguration();

       while ((option = g.getopt()) != -1)
       {
         //process options in a switch
        switch (option) 
        {
          case 't': //Monitor type
            byte monType = Byte.parseByte(getAndCheckOptArg(monTypeSet, option, g));
            standConfig.setMonitorType(monType);
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the monitor type = "+monType);
            monTypeSet = true;
            break;

          case 'D': //Debug Level
            // -D goes through setDebugLevel, while -d below writes the field directly and logs
            // without checking the level. Whichever appears later on the command line wins.
            cmonLog.setDebugLevel(Byte.parseByte(getAndCheckOptArg(debugLevelSet2, option, g)));
            debugLevelSet2 = true;
            break;

          case 'm': //Monitor Configuration file
            try
            { 
              monitorConfig = getAndCheckOptArg(monConfigSet, option, g);
              // If decoding throws, monitorConfig keeps the raw argument, because the assignment
              // before the decode has already happened. monConfigSet becomes true either way.
              monitorConfig = URLDecoder.decode(monitorConfig,"UTF-8");
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "Setting the monitor config = "+monitorConfig);
            }
            catch(Exception e)
            {
             cmonLog.errorLog(className, "parseOption", "", "", "Unable to decode monitor configuration.");
            }
            monConfigSet = true;
            break;

           //Deployment Args
           case 'd': //Debug Level
             cmonLog.debugLevel = Byte.parseByte(getAndCheckOptArg(debugLevelSet, option, g));
             cmonLog.debugLog(className, "parseOption", "", "", "Setting Debug Level = "+cmonLog.debugLevel);
             debugLevelSet = true;
             break;

           case 'H': //RemoteHost
             standConfig.setRemoteHost(getAndCheckOptArg(remoteHostSet, option, g));
             if(cmonLog.debugLevel >= CmonLog.INFO)
               cmonLog.debugLog(className, "parseOption", "", "", "Setting Remote Host = "+standConfig.getRemoteHost());
             remoteHostSet = true;
             break;

           case 'K': //RemotePort
             standConfig.setRemotePort(Integer.parseInt(getAndCheckOptArg(remotePortSet, option, g)));
             if(cmonLog.debugLevel >= CmonLog.INFO)
               cmonLog.debugLog(className, "parseOption", "", "", "Setting Remote Port = "+standConfig.getRemotePort());
             remotePortSet = true;
             break;

           case 'U': //RemoteUser
             standConfig.setRemoteUser(getAndCheckOptArg(remoteUserSet, option, g));
             if(cmonLog.debugLevel >= CmonLog.INFO)
               cmonLog.debugLog(className, "parseOption", "", "", "Setting Remote User = "+standConfig.getRemoteUser());
             remoteUserSet = true;
             break;

           case 'P': //RemotePwd
             standConfig.setRemotePassword(getAndCheckOptArg(remotePwdSet, option, g));
             if(cmonLog.debugLevel >= CmonLog.INFO)
               cmonLog.debugLog(className, "parseOption", "", "", "Setting Remote Password.");
             remotePwdSet = true;
             break;

           case 'O': //RemoteOS
             standConfig.setRemoteOS(Byte.parseByte(getAndCheckOptArg(remoteOSSet, option, g)));
             if(cmonLog.debugLevel >= CmonLog.INFO)
               cmonLog.debugLog(className, "parseOption", "", "", "Setting Remote OS = "+standConfig.getRemoteOS()+", [UNIX/LINUX = "+1+", WINDOWS = "+2+"]");
             remoteOSSet = true;
             break;

           case 'o': //RespType
             standConfig.setOutputType(Byte.parseByte(getAndCheckOptArg(respTypeSet, option, g)));
             if(cmonLog.debugLevel >= CmonLog.INFO)
               cmonLog.debugLog(className, "parseOption", "", "", "Setting Output Type = "+standConfig.getOutputType());
             respTypeSet = true;
             break;

           case 'h': //Host
             standConfig.setHostname(getAndCheckOptArg(hostSet, option, g));
             if(cmonLog.debugLevel >= CmonLog.INFO)
               cmonLog.debugLog(className, "parseOption", "", "", "Setting Host = "+standConfig.getHostname());
             hostSet = true;
             break;

           case 'p': //Port
             standConfig.setPort(Integer.parseInt(getAndCheckOptArg(portSet, option, g)));
             if(cmonLog.debugLevel >= CmonLog.INFO)
               cmonLog.debugLog(className, "parseOption", "", "", "Setting Port = "+standConfig.getPort());
             portSet = true;
             break;

           case 'k': //Token
             standConfig.setToken(getAndCheckOptArg(tokenSet, option, g));
             if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting Token.");
             tokenSet = true;
             break;

           case 'r'://Max Retry Count
             // Updates the inherited maxRetryConnection as well as standConfig, so both hold the
             // same limit.
             maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetryCountSet, option, g));
             standConfig.setRetryCount(maxRetryConnection);

             if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting Max retry count = "+standConfig.getRetryCount());
             maxRetryCountSet = true;
             break;
           
           case 'v': //vecPersistTime
             String strVecPerTime = getAndCheckOptArg(vecPersistTimeSet, option, g);
             standConfig.setDelVecTime(Integer.parseInt(strVecPerTime));
             // Read back from standConfig, so maxVecPersistCount gets whatever setDelVecTime
             // stored rather than the parsed number.
             maxVecPersistCount = standConfig.getDelVecTime();
             if(cmonLog.debugLevel >= CmonLog.INFO)
               cmonLog.debugLog(className, "parseOption", "", "", "Setting Delete Vector time = "+strVecPerTime + ", calculated count = "+maxVecPersistCount);
             vecPersistTimeSet = true;
             break;

           case 'w': //Proxy Host
             // Proxy options are stored in genericRestConfig and then copied into standConfig
             // through its getters, which keeps both objects in step.
             genericRestConfig.setProxyHost(getAndCheckOptArg(proxyHostSet, option, g));
             standConfig.setProxyHost(genericRestConfig.getProxyHost());
             if(cmonLog.debugLevel >= CmonLog.INFO)
               cmonLog.debugLog(className, "parseOption", "", "", "Setting Proxy Host = "+genericRestConfig.getProxyHost());
             proxyHostSet = true;
             break;

           case 'x': //Proxy Port
             String proxyPort = getAndCheckOptArg(proxyPortSet, option, g);
             try
             {
                genericRestConfig.setProxyPort(Integer.parseInt(proxyPort));
                standConfig.setProxyPort(genericRestConfig.getProxyPort());
                if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "parseOption", "", "", "Setting Proxy Port = "+genericRestConfig.getProxyPort());
             }
             catch(NumberFormatException ne)
             {
               // For a non-numeric port, neither configuration is changed. The log shows
               // standConfig's current port, and parsing continues.
               if(cmonLog.debugLevel >= CmonLog.INFO)
                 cmonLog.debugLog(className, "parseOption", "", "", "Invalid Proxy Port configured ("+proxyPort+") so setting default = "+standConfig.getProxyPort());
             }
             proxyPortSet = true;
             break;

           case 'u': //Proxy User
             genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUserSet, option, g));
             standConfig.setProxyUser(genericRestConfig.getProxyUser());
             if(cmonLog.debugLevel >= CmonLog.INFO)
               cmonLog.debugLog(className, "parseOption", "", "", "Setting Proxy username = "+genericRestConfig.getProxyUser());
             proxyUserSet = true;
             break;

           case 'q': //Proxy Password
             genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPwdSet, option, g));
             standConfig.setProxyPassword(genericRestConfig.getProxyPassword());
             if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting Proxy password.");
             proxyPwdSet = true;
             break;
           
           case 'T': //Tier
             String tierArg = getAndCheckOptArg(tierSet, option, g);
             // The ${TIER} placeholder, matched in any letter case, is replaced by the first
             // '>'-separated part of vecHierarchy. For example, with "T1>S1>I1" the tier becomes
             // "T1". When vecHierarchy is null, the placeholder is stored as given.
             if(tierArg.equalsIgnoreCase("${TIER}") && vecHierarchy != null)
               tierArg = vecHierarchy.split(">")[0];

             standConfig.setTier(tierArg);
             if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting Tier = "+standConfig.getTier());
             tierSet = true;
             break;

           case 'S': //Server
             String serverArg = getAndCheckOptArg(serverSet, option, g);
             // ${SERVER} takes the second part, which is "S1" in the same example. When the
             // hierarchy has only one part, the placeholder text itself is stored.
             if(serverArg.equalsIgnoreCase("${SERVER}") && vecHierarchy != null)
             {
               String[] hierarchy = vecHierarchy.split(">");
               if(hierarchy.length > 1)
                 serverArg = hierarchy[1];
             }

             standConfig.setServer(serverArg);
             if(cmonLog.debugLevel >= CmonLog.INFO)
               cmonLog.debugLog(className, "parseOption", "", "", "Setting Server = "+standConfig.getServer());
             serverSet = true;
             break;

           case 'A': //ActionString
             standConfig.setActionString(getAndCheckOptArg(actionStrSet, option, g));
             if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting Query = "+standConfig.getActionString());
             actionStrSet = true;
             break;

           case 'i'://interval
             // ValidateInterval converts the text, and the result goes into both the inherited
             // interval and standConfig.
             interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalSet, option, g));
             standConfig.setInterval(interval);

             if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the interval = "+standConfig.getInterval());
             intervalSet = true;
             break;

           case 'y': //User
             // The user and password follow the same path as the proxy settings: genericRestConfig
             // first, then copied into standConfig.
             genericRestConfig.setUserName(getAndCheckOptArg(userSet, option, g));
             standConfig.setUsername(genericRestConfig.getUserName());
             if(cmonLog.debugLevel >= CmonLog.INFO)
               cmonLog.debugLog(className, "parseOption", "", "", "Setting Username = "+standConfig.getUsername());
             userSet = true;
             break;

           case 'z': //password
             genericRestConfig.setPassword(getAndCheckOptArg(pwdSet, option, g));
             standConfig.setPassword(genericRestConfig.getPassword());
             if(cmonLog.debugLevel >= CmonLog.INFO)
               cmonLog.debugLog(className, "parseOption", "", "", "Setting Password.");
             pwdSet = true;
             break;

           case 'e': //isEncryptpwd
             // There is no repeat flag here, so -e may appear more than once. It only sets the
             // flag on genericRestConfig, not on standConfig.
             genericRestConfig.setEncryptedPassword(true);
             if(cmonLog.debugLevel >= CmonLog.INFO)
               cmonLog.debugLog(className, "parseOption", "", "", "Setting Encrypted password on.");
             break;

           case 'E':
             standConfig.setPrivateKey(getAndCheckOptArg(privateKeySet, option, g));
             if(cmonLog.debugLevel >= CmonLog.INFO)
               cmonLog.debugLog(className, "parseOption", "", "", "Setting Private Key = "+standConfig.getPrivateKey());
             privateKeySet = true;
             break;

           case 'F':
             standConfig.setPassphrase(getAndCheckOptArg(passphraseSet, option, g));
             if(cmonLog.debugLevel >= CmonLog.INFO)
               cmonLog.debugLog(className, "parseOption", "", "", "Setting Passphrase.");
             passphraseSet = true;
             break;

           case 'G':
             standConfig.setPublicKey(getAndCheckOptArg(publicKeySet, option, g));
             if(cmonLog.debugLevel >= CmonLog.INFO)
               cmonLog.debugLog(className, "parseOption", "", "", "Setting Public Key = "+standConfig.getPublicKey());
             publicKeySet = true;
             break;

           case 'Q': //Query param
             //URL Decode should be called here
             String queryParam = URLDecoder.decode(getAndCheckOptArg(paramSet, option, g));
             // The one-argument URLDecoder.decode above uses the platform default charset, unlike
             // -m, which decodes as UTF-8. Example: "a=1; b = 2;c;d=e=f" gives {a=1, b=2}. Parts
             // without exactly one '=' are dropped, keys and values are trimmed, and a repeated
             // key keeps its last value.
             String param[] = queryParam.split(";");
             HashMap queryParamsMap = new HashMap<String, String>();
             for(String p : param)
             {
               String s[]= p.split("=");
               if(s.length == 2)
                 queryParamsMap.put(s[0].trim(),s[1].trim());
             }
             // The new map replaces any parameter map that standConfig already held.
             standConfig.setParamMap(queryParamsMap);
             if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting parameters(args) = "+queryParamsMap);
             paramSet = true;
             break;

           case '?':
             if(cmonLog.debugLevel >= CmonLog.INFO)
               cmonLog.debugLog(className,"parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());
             break;

           default:
             break;
         }
      }
      // From here on all options have been consumed. Each failed check below goes through usage,
      // which reports the error and closes the monitor before false is returned.
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseOption", "", "", "Standard configuration (deployment args) = "+standConfig.toString());

      //check all the mandatory arguments are set
      if(!monTypeSet)
      {
        usage("Mandatory option [-t <monType>] is mandatory monitor argument. Command/Script = 1, REST = 2, MBEAN = 3, Database = 4");
        return false;
      }

      if(!respTypeSet)
      {
         usage("Mandatory option [-o <respType>] is mandatory monitor argument. String = 1, KeyValue = 2, JSON = 3, XML = 4");
         return false;
      }

      //if Remote Host is set then RemoteUser should also be set
      if(remoteHostSet && !remoteUserSet)
      {
        // Reached only for -H without -U; -U given alone is accepted.
        usage("Option -U <remoteUser> is required for Remote connection.");
        return false;
      }
    } 
    catch (Exception e) 
    {
      // Parse exceptions are reported as ERR_PARSE but, unlike the usage path, closeMonitor is not
      // called here.
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor paramters =", e);

      String errMsg = "Exception in parsing monitor paramters: "+ e.toString();
      Utils.logErrorMsg(className,outToClient,"ERR_PARSE",errMsg,executor,cmonLog);
      return false;
    }

    return true;
  }

  /**
   * Reports msg as ERR_PARSE through Utils.logErrorMsg, using the current output stream and
   * executor. It then closes the monitor with the byte 0 argument, the same one used on setup
   * failures.
   */
  public void usage(String msg)
  {
    Utils.logErrorMsg(className, outToClient,"ERR_PARSE", msg, executor,cmonLog);
    closeMonitor((byte) 0);
  }

  /**
   * Standalone launch: output goes to stdout through a DataOutputStream, isFromMain is true, and
   * the process arguments go straight to parseOption. runOnce runs only if parsing succeeded.
   */
  public static void main(String[] args) 
  {
    cm_generic_monitor generic_monitor  = new cm_generic_monitor();
    generic_monitor.outToClient = new DataOutputStream(System.out);
    generic_monitor.isFromMain = true;

    if(generic_monitor.parseOption(args))
      generic_monitor.runOnce();
  }
}
