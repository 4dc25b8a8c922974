/*
 * Runs a polling monitor for Spring Boot endpoints and writes each cycle's metric lines to the
 * client output stream. parseOption must run first: it fills a SpringBootMonConfig and a
 * GenericRestConfiguration from getopt-style arguments and rejects bad or missing ones. runOnce
 * then registers that config with the shared ProducerConsumer singleton and loops until the test
 * ends. Each pass takes the data the producer holds for this config, turns it into JSON, has a
 * SpringDataReader parse it and sends the reader's lines out. Errors in both phases go through
 * usage, which logs them and calls closeMonitor.
 */
package com.dorrerio.monitoring.spring_boot;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

public class cm_spring_boot_monitor extends cm_http_monitor_ex
{
  /**
   * Holds the URL, proxy, stats type and interval options; the same object is registered with
   * ProducerConsumer and later passed to consumeData to fetch this monitor's data.
   */
  private SpringBootMonConfig monitorConfig = null;
  private Map<String, Integer> vecSeqIDMap = new HashMap<String, Integer>();
  /**
   * Created only when the stats type is ExtendedActuator, as an 8-thread pool; it stays null
   * otherwise.
   */
  ExecutorService exes = null;
  /**
   * Fetched at the start of parseOption, which fills in credentials and proxy settings; the proxy
   * user, password, host and port are copied into monitorConfig too.
   */
  private GenericRestConfiguration genericRestConfig = null;
  /**
   * Reused every cycle: cleared before each parse, then filled by the reader with the items it
   * found no data for.
   */
  private StringBuilder errBuilder = new StringBuilder();
  /**
   * Set from outside through setErrorMsg; runOnce checks it only when a cycle got no usable data,
   * and clears it after a retry check that lets the loop go on.
   */
  private String errMsg;
  
  /**
   * Takes its parameters and output stream from the given Server, so output goes to that server's
   * client connection.
   */
  public cm_spring_boot_monitor(Server server)
  {
       super();
       className = cm_spring_boot_monitor.class.getSimpleName();
       debugLogfileName = className + "_debug";
       errorLogfileName = className + "_error";
       monitorConfig = new SpringBootMonConfig ();
       monitorConfig.setStrVectorSeparator(strVectorSeparator);
       this.server = server;
       newMonParam = this.server.monParameters;
       configureLogsAndParam(this.server.monParameters);
       outToClient = this.server.outTOClient;
       setLogger(this.cmonLog);
  }

  /**
   * Used by main for standalone runs; it sets up no output stream, so the caller must set
   * outToClient before any data is sent.
   */
  public cm_spring_boot_monitor()
  {
       super();
       className = cm_spring_boot_monitor.class.getSimpleName();
       debugLogfileName = className + "_debug";
       errorLogfileName = className + "_error";
       monitorConfig = new SpringBootMonConfig ();
       monitorConfig.setStrVectorSeparator(strVectorSeparator);
       configureLogsAndParam(null);
       setLogger(this.cmonLog);
  }

  /**
   * Takes its parameters from the executor; outToClient is not set here, and usage passes this
   * executor on to Utils.logErrorMsg.
   */
  public cm_spring_boot_monitor(MonitorExecutor executor)
  {
      super();
      className = cm_spring_boot_monitor.class.getSimpleName();
      debugLogfileName = className + "_debug";
      errorLogfileName = className + "_error";
      monitorConfig = new SpringBootMonConfig ();
      monitorConfig.setStrVectorSeparator(strVectorSeparator); 
      this.executor = executor;
      newMonParam = this.executor.getMonParameters();
      configureLogsAndParam(this.executor.getMonParameters());
      setLogger(this.cmonLog);
  }

  @Override
  public void startMonitor() 
  {
    if (cmonLog.debugLevel > CmonLog.TRACE)
      cmonLog.debugLog(className, "startMonitor", "", "", "Method Called.");
    try {     
      // When parsing fails, parseOption has already reported the reason through usage, so this
      // method simply returns.
      if(!parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs)))
        return; 
      runOnce();
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
    }
  }
  
  /**
   * Serves both option errors and runtime errors: it logs an ERR_PARSE message and then calls
   * closeMonitor with status 0.
   */
  @Override
  public void usage(String msg) {
    /* Print msg */
    Utils.logErrorMsg(className, outToClient, "ERR_PARSE", "Error = " + msg, executor, cmonLog);
    //Moving back to caller of monitor to give error.
    closeMonitor((byte)0);
  }

  public void setErrorMsg(String errMsg)
  {
    this.errMsg = errMsg;
  }
  public String getErrorMsg()
  {
   return errMsg;
  }

  @Override
  public void runOnce()
  {
    if (cmonLog.debugLevel > CmonLog.TRACE) {
      cmonLog.debugLog(className, "runOnce", "", "", "method called. from URL = " + monitorConfig.getBaseURL());
    }

    // The producer singleton is created on first use only; each monitor then registers its own
    // config so consumeData can later be asked for that config's data.
    if(ProducerConsumer.getInstance() == null) {
      ProducerConsumer.createProducerInstance(cmonLog);
    }
    long curTimestamp = 0;
    ProducerConsumer.getInstance().registerMonitor(monitorConfig);

    try
    {
      SpringBootDataReaderFactory dataReaderFactory = new SpringBootDataReaderFactory(cmonLog, cmonUtils);
      // The factory picks the reader from monitorConfig, so the options from parseOption decide
      // how each response is parsed.
      SpringDataReader reader = dataReaderFactory.getMetricManagerFactory ( monitorConfig );

      String data;
      byte parseStatus;
      JSONObject json = null;
      // Each pass reads, parses and sends at most one response; in every branch shown here,
      // sleepForInterval is what sets the pace of the loop.
      while ( (!isTestOver()))
      {

        // This timestamp is taken before consuming and passed to both consumeData and
        // sleepForInterval, so both use the same cycle start.
        curTimestamp = System.currentTimeMillis();
        data = ProducerConsumer.getInstance ().consumeData ( monitorConfig, curTimestamp );
        // The strings "NaN" and "gotError" mark unusable data; only other non-null data counts as
        // a good read and resets currRetry.
        if (data != null && (!data.equals("NaN")) && (!data.equals("gotError")) ) {
          currRetry = 0;
          json = getJSONObject(data);
          // A response that is not JSON is logged as Critical and the cycle is skipped; nothing is
          // sent.
          if (json == null)
          {
            logEvent("Critical", "Unable to convert Data to Json Object. Response:" + data);
             //sleep for interval
             sleepForInterval(curTimestamp, interval);
             continue;
          }
          errBuilder.setLength(0); //Reset error string
          // A status of 0 goes to usage, 2 logs that no metrics were found and skips the cycle,
          // and any other value leads on to output.
          parseStatus = reader.parseResponseStrAndSetData ( json, errBuilder );
          if ( parseStatus == 0 ) //in case of error
          {
            usage("Response is not in JSON format, found from url");
          }else
              if ( parseStatus == 2 ) //in case of no metric found
              {
                logEvent("Critical", "No metric/data found from response");
                //sleep for interval
                sleepForInterval(curTimestamp, interval);
                continue;
              }

          // Gaps listed by the reader are logged as Major, but the rest of the data is still
          // printed.
          if ( errBuilder.length() > 0 ) {
            logEvent("Major", "No Data found for " + errBuilder.toString ());
          }
          // The data argument is null because the reader already holds the values set during
          // parseResponseStrAndSetData.
          printData(reader, null);
          //sleep for interval
          sleepForInterval(curTimestamp, interval);
                  
        }else
        if (errMsg != null)
        {
          // If the retry check returns false the monitor leaves runOnce; otherwise the message is
          // cleared so the same error is not counted again next cycle.
          if(!checkAndUpdateRetryCount(errMsg, (byte)1, curTimestamp, interval))
            return;
          errMsg = null;
        }
          else
            if ( data != null && data.equals("NaN") )
            {
              logEvent("Critical", "Received data from producer is NAN");
              //sleep for interval
              sleepForInterval(curTimestamp, interval);
              continue;
            }
            else
              sleepForInterval(curTimestamp, interval);
      }
    }
    catch (Exception ex)
    {
      // Any exception ends the loop, since the try block wraps the whole while; it is logged with
      // its stack trace and then reported through usage.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", ex);
      usage("Exception in runOnce" + ex);
    }
  }

  /**
   * Sends each result line from the reader. When more than one sample is configured, the lines are
   * wrapped in SAMPLE_BEGIN and SAMPLE_END markers.
   */
  private void printData(SpringDataReader reader, String data)
  {
    if (cmonLog.debugLevel > CmonLog.TRACE)
      cmonLog.debugLog(className, "printData", "", "", "method called.");
    try {
      List<String> result = reader.printResult ( data );
      if(newMonParam != null && newMonParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      if (cmonLog.debugLevel > CmonLog.TRACE)
        cmonLog.debugLog(className, "printData", "", "", "printing result = " + result);
      
      if ( result != null && result.size () > 0 )
      {
        for(String s: result) {
          sendData(s);
        }
      }

      if(newMonParam != null && newMonParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");

    } catch (Exception ex) {
      // A failure here is treated as the client connection closing, and the monitor is closed
      // through usage.
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", ex);
      usage("Connection closed by Netstorm : " + ex.toString());
    }
  }

  @Override
  public boolean parseOption(String[] args)
  {
    genericRestConfig = getGenericRestConfiguration();
    if (cmonLog.debugLevel > CmonLog.TRACE)
    {
      cmonLog.debugLog(className, "parseOption", "", "", "monitor start with given argument = " + args.toString());
    }
    
    try
    {
      // There are 14 long options; each maps to the short option character that the switch below
      // handles.
      LongOpt[] longopts = new LongOpt[14];
      longopts[0] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[1] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[2] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[3] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[4] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longopts[5] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[6] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      longopts[7] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[8] = new LongOpt("version", LongOpt.NO_ARGUMENT, null, 'V');
      longopts[9] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longopts[10] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[11] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longopts[12] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[13] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      
      /* args contains the argument list */
      /* third arg is String containing short options */
      /* longopts is the list of long options */
      Getopt g = new Getopt(this.className, args, "U:i:X:T:u:p:P:K:N:T:S:t:R:D:eV", longopts);
      // With error printing off, Getopt prints no messages of its own; an unknown option reaches
      // the default case instead.
      g.setOpterr(false); // We'll do our own error handling
      
      //
      // Arguments list for this monitor
      //  -U/--url <url>       : url path.    eg. http://localhost:8775
      //  -X/--vecPrefix       : prefix for vector names (NOPREFIX for none)
      //  -S/--statsName       : stats type: server, request, spectator or ExtendedActuator
      //  -u/--proxyUser       : Proxy User (Mandatory if proxy url is specified)
      //  -p/--proxyPwd        : Proxy password (Mandatory if proxy url is specified)
      //  -P/--proxyUrl        : Proxy server IP and Port. E.g. IP:Port
      //  -N/--user            : user name to be used for authentication
      //  -T/--pwd             : Password to be used for authentication
      //  -e/--isEncryptPwd    : If Password is encrypted than this option should be set
      //  -i/--interval        : interval in seconds. eg. 10
      //  -t/--connTimeout     : Timeout for Connection
      //  -R/--readTimeout     : Timeout for Reading
      //  -V/--version         : enables extended stats
      //  -D/--debugLevel      : debug Level. 

      int retCode;
      boolean isUrlTimeoutSet = false;
      boolean isUrlReadTimeoutSet = false;
      boolean isDebugLevelSet = false;
      boolean isVectorPrefixSet = false;
      boolean isUrlSet = false;
      boolean isIntervalSet = false;
      boolean isProxyUrlSet = false;
      boolean isProxyPwdSet = false;
      boolean isProxyUserSet = false;
      boolean isUserNameSet = false;
      boolean isPswdSet = false;
      boolean isStatsTypeSet = false;
      
      
      // Each case passes its "already set" flag and the option to getAndCheckOptArg before setting
      // that flag, so the helper can see repeated options.
      while ((retCode = g.getopt()) != -1)
      {
        switch (retCode)
        {
          case 'U':
            monitorConfig.setBaseURL(getAndCheckOptArg(isUrlSet, retCode, g));
            isUrlSet = true;
            break;

          case 'X':
            vectorPrefix = getAndCheckOptArg(isVectorPrefixSet, retCode, g);
            // The keyword is matched without regard to case, so "noprefix" also leaves vector
            // names with no prefix.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX")) //NOPREFIX keyword means no prefix
              vectorPrefix = "";

            isVectorPrefixSet = true;
            break;

          case 'u':
                // Proxy credentials are stored in the REST configuration and then copied into
                // monitorConfig, so both hold the same values.
                genericRestConfig.setProxyUser(getAndCheckOptArg(isProxyUserSet, retCode, g));
                monitorConfig.setProxyUserName(genericRestConfig.getProxyUser());
                isProxyUserSet = true;
                break;

          case 'p':
                genericRestConfig.setProxyPassword(getAndCheckOptArg(isProxyPwdSet, retCode, g));
                monitorConfig.setProxyPassword(genericRestConfig.getProxyPassword());
                isProxyPwdSet = true;
                break;

          case 'P':
                monitorConfig.setProxyURL(getAndCheckOptArg(isProxyUrlSet, retCode, g));
                isProxyUrlSet = true;
                break;
                
          case 'N':
            genericRestConfig.setUserName(getAndCheckOptArg(isUserNameSet, retCode, g));
            isUserNameSet = true;
            break;                
                
          case 'T':
            genericRestConfig.setPassword(getAndCheckOptArg(isPswdSet, retCode, g));
            isPswdSet = true;
            break;

          case 'e':
            // This is a plain flag with no argument; it only marks the -T password as encrypted.
            genericRestConfig.setEncryptedPassword(true);
            break;    
            
          case 'S':
            monitorConfig.setStatsType(getAndCheckOptArg(isStatsTypeSet, retCode, g));
            isStatsTypeSet = true;
            break;
                    
          case 'i':
            // The interval is checked by ValidateInterval and kept both in the inherited field and
            // in monitorConfig.
            interval = cmonUtils.ValidateInterval(getAndCheckOptArg(isIntervalSet, retCode, g));
            monitorConfig.setInterval(interval);
            isIntervalSet = true;
            break;

          case 't':
            // A non-numeric timeout throws NumberFormatException; the outer catch reports it
            // through usage and returns false.
            urlTimeout = Integer.parseInt(getAndCheckOptArg(isUrlTimeoutSet, retCode, g));
            isUrlTimeoutSet = true;
            break;

          case 'R':
            urlReadTimeout = Integer.parseInt(getAndCheckOptArg(isUrlReadTimeoutSet, retCode, g));
            isUrlReadTimeoutSet = true;
            break;
            
          case 'D':
            // Byte.parseByte accepts only -128 to 127; any other value throws and ends parsing
            // through the outer catch.
            cmonLog.setDebugLevel(Byte.parseByte(getAndCheckOptArg(isDebugLevelSet, retCode, g)));
            isDebugLevelSet = true;
            break;

          case 'V':
            //ExtendedStatsRequired is not enabled by default, -V enables it
            monitorConfig.setExtendedStatsReq(true);
            break;

          default:
            // Unknown options are logged at TRACE level and skipped instead of failing the parse.
            if (cmonLog.debugLevel >= CmonLog.TRACE)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        }
      }
      if (cmonLog.debugLevel >= CmonLog.TRACE)
      {
        cmonLog.debugLog(className, "parseOption", "", "", "Command Line Options: debugLevel = " +
        cmonLog.debugLevel + ", URL Path = " + monitorConfig.getBaseURL() + ", Interval = " + interval + ", Vector Prefix = " + vectorPrefix + ", Proxy Url = " + monitorConfig.getProxyURL() + ", URL Timeout = " + urlTimeout + ", URL Read Timeout = " + urlReadTimeout );
      }
      // A config interval of 0 means -i was not given, so the inherited interval field is used.
      if (monitorConfig.getInterval() == 0) // interval not given as option, use the current one
        monitorConfig.setInterval(interval);
      
      
      // Only the URL and stats type are required; every other option has a default or can be left
      // out.
      if (!isUrlSet)
      {
        usage("Mandatory monitor start parameter [-U/--url <url>] is missing.");
        return false;
      }

      if (!isStatsTypeSet)
      {
        usage("Stats type <-s/--statsName> is mandatory parameter.");
        return false;
      }

      // The stats type must be server, request, spectator or ExtendedActuator, matched without
      // regard to case.
      if(!(monitorConfig.getStatsType().equalsIgnoreCase("server")) && !(monitorConfig.getStatsType().equalsIgnoreCase("request")) && !(monitorConfig.getStatsType().equalsIgnoreCase("spectator")) && !(monitorConfig.getStatsType().equalsIgnoreCase("ExtendedActuator")))
      {
        usage("stats type should be either server or request or spectator");
        return false;
      }

      if (isProxyUrlSet)
      {
        // With a proxy URL, both the proxy user and the proxy password must also be given.
        if (!isProxyUserSet || !isProxyPwdSet)
        {
          usage("Option -u/--proxyUser <proxyUserName> and -p/--proxyPwd <proxyPasssword> is required for proxy connection.");
          return false;
        }

        String[] tmpStr = monitorConfig.getProxyURL().split(":");
        if (tmpStr.length < 2)
        {
          usage("Proxy Url should contain Proxy IP and Port as = IP:Port");
          return false;
        }
        genericRestConfig.setProxyHost(tmpStr[0]);
        monitorConfig.setProxyHost(genericRestConfig.getProxyHost());

        try 
        {
          // Only a non-numeric port is rejected here; any parts after a second colon are ignored.
          genericRestConfig.setProxyPort(Integer.parseInt(tmpStr[1]));
          monitorConfig.setProxyPort(genericRestConfig.getProxyPort());
        } catch (NumberFormatException e) 
        {
          usage("proxy Port " + tmpStr[1] + " should be numeric and value should be less then 65535.");
          return false;
        }
      }
      
      // Only the ExtendedActuator stats type gets a thread pool, with eight threads.
      if (monitorConfig.getStatsType().equalsIgnoreCase("ExtendedActuator"))
          exes = Executors.newFixedThreadPool(8);
      
      // This gives the config a reference back to this monitor before the config is registered in
      // runOnce.
      monitorConfig.setRefrenceType(this);
      
      if (cmonLog.debugLevel > CmonLog.TRACE)
      {
        cmonLog.debugLog(className, "parseOption", "", "", "monitors starts arguments given as = " + monitorConfig.toString());
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in setting monitor start parameter, hence going to close monitor Execption is = ", e);
      usage("Exception in parsing monitor paramters = " + e.toString());
      return false;
    }
    return true;
  }

  /**
   * Runs the monitor on its own, writing to standard output; the loop starts only if parsing
   * succeeds.
   */
  public static void main(String... args)
  {
    cm_spring_boot_monitor monitor = new cm_spring_boot_monitor();
    monitor.outToClient = new DataOutputStream(System.out);
    if (monitor.parseOption(args)){
      monitor.runOnce();
    }
  }

}
