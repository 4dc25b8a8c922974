/*
 * Runs a polling monitor that fetches container CPU statistics over HTTP and sends them on as
 * metric lines. parseOption turns command-line style options into a fresh CpuContainerConfig.
 * runOnce relies on that config: it settles the token source, builds the URL from protocol prefix,
 * host and API path, then loops. Each pass regenerates a service-account token if one is
 * configured, asks CpuContainerDataReader for data, sends the metric list, and sleeps for what is
 * left of the interval. Token failures and data failures each have their own retry counter, and
 * exhausting either calls closeMonitor. It starts from main, writing to standard output, or
 * through startMonitor, which takes its arguments from a Server or a MonitorExecutor.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Interval, retry limit, timeouts, output stream and logging are inherited fields, set up through
 * configureLogsAndParam and parseOption.
 */
public class cm_cpu_container_stats extends cm_http_monitor_ex
{
  /**
   * Created anew by each parseOption call; runOnce dereferences it directly, so parseOption must
   * run first.
   */
  CpuContainerConfig cpuContainerConfig = null;
  /**
   * Holds the parameters of the Server or executor. It stays null when built from main, which
   * means the SAMPLE_BEGIN/SAMPLE_END markers are never sent.
   */
  private MonParameters monParam = null;
  private GenericRestConfiguration genericRestConfig = null;

  /**
   * Inbound constructor: keeps the Server, whose output stream and argument string startMonitor
   * uses later.
   */
  public cm_cpu_container_stats(Server server)
  {
    //Setting the debug log file name and error log file name 
    debugLogfileName = "cm_cpu_container_stats_debug";
    errorLogfileName = "cm_cpu_container_stats_error";
    className = "cm_cpu_container_stats";

    this.server = server;
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }

  /**
   * Outbound constructor: keeps the executor, from which startMonitor reads the argument string.
   */
  public cm_cpu_container_stats(MonitorExecutor executor)
  {
    //Setting the debug log file name and error log file name 
    debugLogfileName = "cm_cpu_container_stats_debug";
    errorLogfileName = "cm_cpu_container_stats_error";
    className = "cm_cpu_container_stats";

    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }

  /**
   * Used by main: configureLogsAndParam gets null, and neither server nor executor is set.
   */
  public cm_cpu_container_stats()
  {
    //Setting the debug log file name and error log file name 
    debugLogfileName = "cm_cpu_container_stats_debug";
    errorLogfileName = "cm_cpu_container_stats_error";
    className = "cm_cpu_container_stats";

    //Called from main
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  @Override
  public void usage(String reason)
  {
    logEvent("Critical", "Error Usage : " + reason);
    closeMonitor((byte)0);
  }

  @Override
  public void runOnce()
  {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");
    try
    {
      // With neither an explicit token (-t) nor a service account file (-A), the token is read
      // from the -f file. If that read fails the token stays null and the next check closes the
      // monitor.
      if(cpuContainerConfig.getKUBETOKEN() == null && cpuContainerConfig.getServiceAccPath() == null)
        setKubeToken();

      if(cpuContainerConfig.getKUBETOKEN() == null && cpuContainerConfig.getServiceAccPath() == null)
      {
        closeMonitor((byte)0);
      }
      // One DTO is passed to GCPTokenGenerator on every pass of the loop instead of a new one each
      // time.
      TokenDto tokenDto = new TokenDto();

      CpuContainerDataReader cpuContainerDataReader = new CpuContainerDataReader(cmonLog, cmonUtils, cpuContainerConfig, this);
      String conURL = cpuContainerConfig.getUrlPrefix() + cpuContainerConfig.getHostIp() + cpuContainerConfig.getApi();
      long startTimeStamp;
      long timeTaken;
      long sleepInterval;
      cmonLog.debugLogAlways(className, "runOnce", "", "", "URL = " + conURL);
      // Counts consecutive failed reads and is reset to 0 after any successful one.
      int retryCount = 0;

      while(true)
      {
        // Checked at the top of every pass so a finished test stops the monitor before another
        // request goes out.
        if (isTestOver()) 
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          closeMonitor((byte) 0);
        }


        // A service account token is regenerated on every pass and copied into the config before
        // the data read.
        if(cpuContainerConfig.getServiceAccPath() != null)
        {
          try
          {
            cmonLog.debugLog(className, "runOnce", "", "", "Generating Access Token For = " + cpuContainerConfig.getServiceAccPath());

            GCPTokenGenerator.getToken(cpuContainerConfig.getServiceAccPath(), false, tokenDto);
          }
          catch(Exception e)
          {
            cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in generating Token ", e);
            // Clearing the token makes a thrown exception take the same retry path as an empty
            // result.
            tokenDto.setGcpToken(null);
          }

          if (tokenDto.getGcpToken() == null || tokenDto.getGcpToken().equalsIgnoreCase(""))
          {
            logEvent("Critical", "Error in getting Token from file = " + cpuContainerConfig.getServiceAccPath() + ", again will retry to generate access token after " + interval + "ms...");
            // Each failed generation uses up one unit of the retry counter. Each retry waits one
            // interval before the next attempt. When the counter reaches 0 the
            // monitor closes.
            if(cpuContainerConfig.getCheckRetryCounter() > 0)
            {
              cpuContainerConfig.setCheckRetryCounter(cpuContainerConfig.getCheckRetryCounter() - 1);
              Thread.sleep(interval);
              continue;
            }
            closeMonitor((byte)0);
          }         
          // A successful generation restores the budget to 10 failures, whatever value it held
          // before.
          cpuContainerConfig.setCheckRetryCounter(10);
          cpuContainerConfig.setKUBETOKEN(tokenDto.getGcpToken());

          cmonLog.debugLogAlways(className, "runOnce", "", "", "Generated token is = ******");
        }

        startTimeStamp = System.currentTimeMillis();
        // The reader gets this URL on every pass and reports success as a boolean; the metric
        // lines are taken from it afterwards through generateMetricData.
        boolean status = cpuContainerDataReader.getCpuPercentage(conURL);

        if(status == false)
        {
          retryCount++;
          cmonLog.debugLog(className, "runOnce", "", "", "Error in getting response, Hence monitor is retrying to capture data with Retry count- " + retryCount);
          cmonLog.errorLog(className, "runOnce", "", "", "Error in getting response, Hence monitor is retrying to capture data with Retry count- " + retryCount);
          // With maxRetryConnection 3, three failures in a row close the monitor, and a success in
          // between resets the count.
          if (retryCount >= this.maxRetryConnection)
          {
            cmonLog.errorLog(className, "runOnce", "", "", "No data found and retry count has been exhausted So going to close monitor.");
            closeMonitor((byte)0);
          }
        }
        else
        {
          retryCount = 0;
          ArrayList<String> metricList = cpuContainerDataReader.generateMetricData();
          // The markers wrap the metric lines only when parameters exist and more than one sample
          // is requested. A failed send of the lines themselves closes the monitor.
          if(monParam != null && monParam.getNumSamples() > 1)sendData("SAMPLE_BEGIN\n");
          if (! sendData(metricList))
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Unable to send data to NS/NDE. So closing monitor...");
            closeMonitor((byte) 0);
          }
          if(monParam != null && monParam.getNumSamples() > 1)sendData("SAMPLE_END\n");
        }

        // Processing time is subtracted so passes start about one interval apart. For example,
        // interval 10000 ms with 2500 ms taken sleeps 7500 ms. With 10000 ms or more taken the
        // result is below 1, and the next pass starts at once. A measured 0 ms sleeps the full
        // interval.
        timeTaken = System.currentTimeMillis() - startTimeStamp;
        sleepInterval = interval;

        if (timeTaken > 0)
        {
          sleepInterval = interval - timeTaken;
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + ", sleep interval = " + sleepInterval);
          if (sleepInterval < 1)
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + " is more then or equal inteval, so monitor continue to next sample.");
            continue;
          }
        }
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + sleepInterval);
        Thread.sleep(sleepInterval);
      }
    }
    catch(Exception e)
    {
      // Any exception, including an interrupted sleep, is logged and ends in the no-argument
      // closeMonitor.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      closeMonitor();
    }
  }

  @Override
  public boolean parseOption(String[] args)
  {
    // Each call starts from a new config seeded with the inherited vector separator, then walks
    // the options with gnu.getopt. Every value option passes its already-seen flag to
    // getAndCheckOptArg. Returns false only when an exception escapes; other invalid input goes
    // through usage.
    genericRestConfig = getGenericRestConfiguration();
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.");
    boolean isHostSet = false;
    boolean isProxyUrlSet = false;
    boolean isTokenFileSet = false;
    boolean isProxyUsernameSet = false;
    boolean isProxyPasswordSet = false;
    boolean isVectorPrefixSet = false;
    boolean isIntervalSet = false;
    boolean isStatsTypeSet = false;
    boolean isKubeTokenSet = false;
    boolean isVecPersistCountSet = false;
    boolean isMaxRetryConnectionSet = false;
    boolean isConnectionTimeoutSet = false;
    boolean isReadTimeoutSet = false;
    boolean isProtocolSet = false;
    boolean isServiceAccPathSet = false;
    boolean isVectorReplaceSymbolsSet = false;
    boolean isAPISet = false;

    cpuContainerConfig = new CpuContainerConfig();
    cpuContainerConfig.setVectorSeperator(strVectorSeparator);
    try
    {
      int opt;
      LongOpt[] longopts = new LongOpt[19];
      longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[1] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[2] = new LongOpt("tokenFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[3] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[4] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[5] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[6] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[7] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[8] = new LongOpt("token", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[9] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'O');
      longopts[10] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[11] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longopts[12] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longopts[13] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longopts[14] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longopts[15] = new LongOpt("vecRepl", LongOpt.REQUIRED_ARGUMENT, null, 'V');
      longopts[16] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'B');
      longopts[17] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[18] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');

      // The short option string also accepts -P with an argument, which has no long name and is
      // ignored below. setOpterr(false) stops getopt from printing its own errors, so unknown
      // options arrive as '?'.
      Getopt getOpts = new Getopt(className, args, "h:U:f:u:p:X:i:r:s:t:P:O:o:B:R:a:A:V:eD", longopts);
      getOpts.setOpterr(false);

      while((opt = getOpts.getopt()) != -1)
      {
        switch(opt)
        {
          case 'h':
            String strHost = getAndCheckOptArg(isHostSet, opt, getOpts);
            cpuContainerConfig.setHostIp(strHost);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the host = " + cpuContainerConfig.getHostIp());
            isHostSet = true;
            break;

          case 'U':
            String strProxyUrl = getAndCheckOptArg(isProxyUrlSet, opt, getOpts);
            String proxyIP[] = null;
            proxyIP = strProxyUrl.split(":");
            if(proxyIP.length < 2)
              usage("Invalid Proxy URL: " + strProxyUrl + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port" );

            cpuContainerConfig.setProxyhost(proxyIP[0]);
            // Validate port and set port
            try 
            {
              cpuContainerConfig.setProxyPort(Integer.parseInt(proxyIP[1]));
            } 
            catch(NumberFormatException ex) 
            {
              usage("Invalid Poxy Port: " + proxyIP[1] + "\r\nPort should be numeric and value should be less then 65535.");
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Url =" + strProxyUrl);
            isProxyUrlSet = true;
            break;

          case 'f':
            String strTokenFile = getAndCheckOptArg(isTokenFileSet, opt, getOpts);
            cpuContainerConfig.setKubeTokenPath(strTokenFile);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token file path = " + cpuContainerConfig.getKubeTokenPath());
            isTokenFileSet = true;
            break;

          case 'u':
            String strProxyUserName = getAndCheckOptArg(isProxyUsernameSet, opt, getOpts);
            cpuContainerConfig.setProxyUsername(strProxyUserName);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the proxyUsername = " + cpuContainerConfig.getProxyUsername());
            isProxyUsernameSet = true;
            break;

          case 'p':
            String strProxyPassword = getAndCheckOptArg(isProxyPasswordSet, opt, getOpts);
            cpuContainerConfig.setProcyPAssword(strProxyPassword);
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the proxyPassword = ******");
            isProxyPasswordSet = true;
            break;

          case 'X':
            String vectorPrefix = getAndCheckOptArg(isVectorPrefixSet, opt, getOpts);
            cpuContainerConfig.setVectorPrefix(vectorPrefix);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + cpuContainerConfig.getVectorPrefix());
            // NOPREFIX, in any letter case, stands for an empty vector prefix.
            if (cpuContainerConfig.getVectorPrefix().equalsIgnoreCase("NOPREFIX")) 
              cpuContainerConfig.setVectorPrefix("");
            isVectorPrefixSet = true;
            break;

          case 'i':
            String strInterval = getAndCheckOptArg(isIntervalSet, opt, getOpts);
            isIntervalSet = true;
            // The raw text is handed to cmonUtils.ValidateInterval, and its result becomes the
            // loop interval in milliseconds.
            interval = cmonUtils.ValidateInterval(strInterval);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval(ms) = " + interval);
            break;

          case 's':
            String strStatsType = getAndCheckOptArg(isStatsTypeSet, opt, getOpts);
            cpuContainerConfig.setStatsType(strStatsType);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting stats type = " + cpuContainerConfig.getStatsType());
            isStatsTypeSet = true;
            break;

          case 't':
            String strKubeToken = getAndCheckOptArg(isKubeTokenSet, opt, getOpts);
            cpuContainerConfig.setKUBETOKEN(strKubeToken);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token = ******");
            isKubeTokenSet = true;
            break;

          case 'P':
            break;

          case 'O':
            String strMaxVecPersistCount= getAndCheckOptArg(isVecPersistCountSet, opt, getOpts);
            // The count is stored both in the inherited maxVecPersistCount field and in the
            // config.
            cpuContainerConfig.setMaxVecPersistCount(maxVecPersistCount = Integer.parseInt(strMaxVecPersistCount));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the max vector persistance counter = " + cpuContainerConfig.getMaxVecPersistCount());
            isVecPersistCountSet = true;
            break;

          case 'r':
            String strMaxConnection = getAndCheckOptArg(isMaxRetryConnectionSet, opt, getOpts);
            // A non-numeric value throws NumberFormatException, which the outer catch turns into a
            // false return; the same holds for -O, -o and -R.
            maxRetryConnection = Integer.parseInt(strMaxConnection);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Maximum retry count = " + maxRetryConnection);
            isMaxRetryConnectionSet = true;
            break;

          case 'o':
            String conTimeOut = getAndCheckOptArg(isConnectionTimeoutSet, opt, getOpts);
            // Given in seconds and stored in milliseconds, so 5 becomes 5000; zero or a negative
            // value leaves the existing urlTimeout unchanged.
            int connTime = Integer.parseInt(conTimeOut);
            if(connTime > 0)
              urlTimeout = connTime * 1000;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlTimeout);
            isConnectionTimeoutSet = true;
            break;

          case 'R':
            String strReadTimeout = getAndCheckOptArg(isReadTimeoutSet, opt, getOpts);
            // The read timeout follows the same rule: 30 becomes 30000, and a non-positive value
            // keeps urlReadTimeout.
            int readTime = Integer.parseInt(strReadTimeout);
            if(readTime > 0)
              urlReadTimeout = readTime * 1000;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlReadTimeout );
            isReadTimeoutSet = true;
            break;

          case 'a':
            String strProtocol = getAndCheckOptArg(isProtocolSet, opt, getOpts);
            cpuContainerConfig.setUrlPrefix(strProtocol + "://");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL prefix = " + cpuContainerConfig.getUrlPrefix());
            isProtocolSet = true;
            break;

          case 'A':
            String strServiceAccFile = getAndCheckOptArg(isServiceAccPathSet, opt, getOpts);
            cpuContainerConfig.setServiceAccPath(strServiceAccFile);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting service account file path = " + cpuContainerConfig.getServiceAccPath());
            isServiceAccPathSet = true;
            break;

          case 'V':
            String vectorRepl = getAndCheckOptArg(isVectorReplaceSymbolsSet, opt, getOpts);
            cpuContainerConfig.setVectorReplaceSymbols(vectorRepl);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "VectorReplaceSymbols = " + cpuContainerConfig.getVectorReplaceSymbols());
            isVectorReplaceSymbolsSet = true;
            break;

          case 'B':
            String api = getAndCheckOptArg(isAPISet, opt, getOpts);
            cpuContainerConfig.setApi(api);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Api is = " + cpuContainerConfig.getApi());
            isAPISet = true;
            break;
            
          case 'D':
            // Records debugFlag=on in cmonConfig rather than in a field of this class.
            cmonConfig.addConfigParam("debugFlag", "on"); 
            cmonLog.debugLogAlways(className, "parseOption", "", "","Setting the debug on");
            break;

          case 'e':
            // Sets the encrypted-password flag on the generic REST configuration fetched at the
            // start of this method.
            genericRestConfig.setEncryptedPassword(true);
            cmonLog.debugLogAlways(className, "parseOption", "", "","Setting the Encrypted Password.");
            break;

          // Ignore invalid options
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "","Ignoring invalid option = " + (char)getOpts.getOptopt());
            break;
        }
      }

      // Host is the only mandatory option.
      if (!isHostSet) 
      {
        usage("Mandatory option -h/--host <hostIP> is missing.");
      }
      
      // && binds tighter than ||, so this fires when any two of -f, -t and -A are given together.
      // For example, -f with -A triggers it, and -t alone does not.
      if(isTokenFileSet && isKubeTokenSet || isTokenFileSet && isServiceAccPathSet || isKubeTokenSet && isServiceAccPathSet)
        usage("Applicable only for one kubetoken");

      cmonLog.debugLogAlways(className, "parseOption", "", "", "Configured parameters = " + cpuContainerConfig.toString());
      return true;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      return false;
    }
  }
  
  /**
   * Reads the -f file byte by byte, casting each byte to a char and dropping '\n', and stores the
   * rest as the token. A read error is only logged, so whatever was read before it is still
   * stored. If the file cannot be opened, the outer catch logs it and the token is left unchanged.
   */
  private void setKubeToken()
  {
    cmonLog.debugLog(className, "setKubeToken", "", "", "method called.");
    try 
    {
      File file = new File(cpuContainerConfig.getKubeTokenPath());
      
      StringBuffer cpuStats = new StringBuffer();
      InputStream readIn = new FileInputStream(file);
      try
      {
        while(readIn.available() > 0)
        {
          char ch = (char)readIn.read();
          if(ch != '\n')
          {
            cpuStats.append(ch);
          }
          else
          {
            cmonLog.debugLogAlways(className, "setKubeToken", "", "", "New line found in token, hence skipping this line.");
          }
        }
      }
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in read file ", e);
      }
      finally
      {
        readIn.close();
      }
      String readToken = cpuStats.toString();
      cpuContainerConfig.setKUBETOKEN(readToken);
      cmonLog.debugLogAlways(className, "setKubeToken", "", "", "Token readed=******");

    } 
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in getting kube token ", e);
    }
  }

  @Override
  public void startMonitor()
  {
    // Clears isFromMain, splits the argument string into an array, and runs runOnce only if
    // parseOption succeeds; otherwise it calls closeMonitor with code 0.
    try
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      isFromMain = false;
      String cmdArgs = null;
      // Only the inbound path takes its output stream from the Server; the outbound path leaves
      // outToClient untouched here.
      if(server != null)//Running as Inbound 
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        cmdArgs = server.monParameters.cmdArgs;
      }
      else//Its outbound 
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        cmdArgs = executor.getMonParameters().cmdArgs; 
      }

      if(parseOption(cmonUtils.convertStringTOStringArray(cmdArgs)))
      {
        runOnce();
      }
      else
      {
        closeMonitor((byte)0);
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }
  public static void main(String[] args)
  {
    // Standalone entry: output goes to standard output through a DataOutputStream, and the method
    // returns without polling if parsing fails.
    cm_cpu_container_stats cm_mon = new cm_cpu_container_stats();
    cm_mon.isFromMain = true;
    cm_mon.outToClient = new DataOutputStream(System.out);
    if(!cm_mon.parseOption(args))
    {
      return;
    }

    cm_mon.runOnce();
  }
}
