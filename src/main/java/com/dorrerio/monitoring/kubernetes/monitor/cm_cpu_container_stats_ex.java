/*
 * Runs a monitor that repeatedly fetches per-container CPU data over HTTP from a Kubernetes
 * endpoint and writes the resulting metric lines to the client output stream. It can be started by
 * a Server, by a MonitorExecutor, or from main. startMonitor picks the argument string,
 * parseOption fills a fresh CpuContainerConfigEx plus inherited fields such as interval and
 * maxRetryConnection, and runOnce starts the sampling loop only when parsing succeeds. The access
 * token comes from one source at a time: a literal token, a token file that is re-read when its
 * modification time grows, or a service-account file from which a GCP token is regenerated every
 * cycle. Each cycle hands fetching and formatting to CpuContainerDataReaderEx, counts consecutive
 * fetch failures against maxRetryConnection, and sleeps for whatever remains of the interval.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class cm_cpu_container_stats_ex extends cm_http_monitor_ex
{
  
  /**
   * Created anew by parseOption and then read by runOnce, setKubeToken and the data reader, so it
   * is null until parseOption has run and runOnce must come after it.
   */
  CpuContainerConfigEx cpuContainerConfig = null; //Class object to store all the configuration parameter
  HashMap<String , String> nodeCapacityMap = new HashMap<String , String>();
  private String errMsg = ""; // Error message send by monitor to data writer for event generation
  /**
   * Stays null when the default constructor is used, which is why runOnce checks it before reading
   * the sample count.
   */
  private MonParameters monParam = null;
  /**
   * Fetched at the start of parseOption; the -e option marks its password as encrypted.
   */
  private GenericRestConfiguration genericRestConfig = null; //Generic rest Config
 
  /**
   * Inbound start: the server supplies the parameters here, and startMonitor later takes both
   * outToClient and the argument string from it.
   */
  public cm_cpu_container_stats_ex(Server server) {

    debugLogfileName = "cm_cpu_container_stats_ex_debug"; 
    errorLogfileName = "cm_cpu_container_stats_ex_error"; 
    className = "cm_cpu_container_stats_ex"; 
    this.server = server;
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    this.setLogger(cmonLog);
  }


  /**
   * Outbound start: server stays unset, so startMonitor takes the argument string from the
   * executor instead.
   */
  public cm_cpu_container_stats_ex(MonitorExecutor executor) {

    debugLogfileName = "cm_cpu_container_stats_ex_debug"; 
    errorLogfileName = "cm_cpu_container_stats_ex_error"; 
    className = "cm_cpu_container_stats_ex"; 
    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    this.setLogger(cmonLog);
  }

  //default constructor
  public cm_cpu_container_stats_ex() {
    // Used by main; with no server or executor, monParam stays null and configureLogsAndParam
    // receives null.
    debugLogfileName = "cm_cpu_container_stats_ex_debug";
    errorLogfileName = "cm_cpu_container_stats_ex_error";
    className = "cm_cpu_container_stats_ex";

    configureLogsAndParam(null);
    this.setLogger(cmonLog);
  }

  /**
   * Reports a bad command line as a Critical event, prefixing the message with "Error Usage : ",
   * and then closes the monitor.
   */
  @Override
  public void usage(String mesg)
  {

    logEvent("Critical", "Error Usage : " + mesg); 
    closeMonitor();
  }

  /**
   * Sampling loop that runs until the test is over or an exception escapes; each pass refreshes
   * the token when needed, fetches and sends one sample, then sleeps for the rest of the interval.
   */
  @Override
  public void runOnce() 
  {  
    cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");
    try 
    {
      // With neither a literal token nor a service-account path, the token must come from the
      // token file, so it is read once before the loop.
      if(cpuContainerConfig.getKUBETOKEN() == null && cpuContainerConfig.getServiceAccPath() == null)
        setKubeToken();

      // setKubeToken returns without setting a token when the file is missing or the path cannot
      // be opened, so the token can still be null here and no credential exists.
      if(cpuContainerConfig.getKUBETOKEN() == null && cpuContainerConfig.getServiceAccPath() == null)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E194", "EIther kube token or kube service account path is null.", executor, cmonLog);
        closeMonitor();
      }

      // A single TokenDto is reused across all cycles; getToken fills it, and it is cleared to
      // null on failure so the empty-token check below catches that case too.
      TokenDto gcpTokenDto = new TokenDto();

      // The reader is given the same config object that the loop later updates with fresh tokens.
      CpuContainerDataReaderEx cpuContainerDataReaderEx = new CpuContainerDataReaderEx(cmonLog, cmonUtils, cpuContainerConfig, this);
      String url = cpuContainerConfig.getUrlPrefix() + cpuContainerConfig.getHostIp() + cpuContainerConfig.getApi();
      cmonLog.debugLogAlways(className, "runOnce", "", "", "URL = " + url);
      long timeTakenForCurrentSample; //In Millisec
      long sleepInMillisec;
      // Counts consecutive failed fetches; any successful fetch resets it to zero.
      int retryCount = 0; //current retry count

      // The label lets continue and break statements inside the nested blocks act on this outer
      // loop.
      infinteLoop:
      while(true)
      {
        // Close the monitor in case of test ended/Stoped
        if(isTestOver())
        {
          // Checked at the top of every pass, so a finished test is noticed within one interval
          // plus the processing time.
          errMsg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
          Utils.logErrorMsg(className, outToClient, "ERR_E296", errMsg, executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          closeMonitor();
          break infinteLoop;
        }

        // When a service-account path is set, a new GCP access token is generated on every cycle,
        // before each fetch.
        if(cpuContainerConfig.getServiceAccPath() != null)
        {
          try 
          {
            cmonLog.debugLog(className, "runOnce", "", "", "Generating Access Token For = " + cpuContainerConfig.getServiceAccPath());  

            GCPTokenGenerator.getToken(cpuContainerConfig.getServiceAccPath(),false,gcpTokenDto);
          }
          catch (Exception  e) 
          {
            cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in generating Token ", e);
            gcpTokenDto.setGcpToken(null);
          }
          // A null token covers the exception path above, and an empty string is treated as a
          // failure as well.
          if(gcpTokenDto.getGcpToken() == null || gcpTokenDto.getGcpToken().equalsIgnoreCase(""))
          {
            logEvent("Critical", "Error in getting Token from file = " + cpuContainerConfig.getServiceAccPath() + ", again will retry to generate access token after " + interval + "ms...");

            /* retry token generation while the retry counter lasts, otherwise close the monitor */
            if(cpuContainerConfig.getCheckRetryCounter() > 0)
            {
              // The next token attempt waits one interval, and each failed attempt uses one unit
              // of the retry budget.
              cpuContainerConfig.setCheckRetryCounter(cpuContainerConfig.getCheckRetryCounter() - 1);
              Thread.sleep(interval);
              continue infinteLoop;
            }
            else
            {
              errMsg = "Metric is not captured in maximum retry(" + retryCount + ") count. Hence monitor is gettig closed";
              Utils.logErrorMsg(className, outToClient, "ERR_E308", errMsg, executor, cmonLog);
              closeMonitor((byte)0);
            }
          }
          // A good token resets the budget to 10, so the budget limits only consecutive failures:
          // ten failures in a row each cost one sleep, and the eleventh closes the monitor.
          cpuContainerConfig.setCheckRetryCounter(10);
          // Stored in the shared config as the kube token for the fetch that follows in this
          // cycle.
          cpuContainerConfig.setKUBETOKEN(gcpTokenDto.getGcpToken());
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Generated token is = ****");  
        }
        else if(cpuContainerConfig.getKubeTokenPath() != null)
        {
          //Check if Token file is updated or not
          File f = new File(cpuContainerConfig.getKubeTokenPath());
          // The file is re-read only when its modification time is newer than the one recorded at
          // the last successful read; a recorded value of -1 turns this reload off.
          if(f.exists() && cpuContainerConfig.getLastModifiedTime() != -1 && cpuContainerConfig.getLastModifiedTime() < f.lastModified())
          { 
            cmonLog.debugLogAlways(className, "runOnce", "", "", "File lastModifiedTime is " + cpuContainerConfig.getLastModifiedTime() + "   file modified time is " + f.lastModified());
            logEvent("Info", "Token File has been modified ");
            setKubeToken(); 
          }
        }

        // Holds the start time here; after the sample is processed, the same variable is reused
        // for the elapsed time.
        timeTakenForCurrentSample = System.currentTimeMillis();

        // On failure the counter grows and the monitor closes once it reaches maxRetryConnection;
        // with a value of 3, the third failure in a row closes it. Either way the loop then goes
        // on to the normal sleep.
        if(!cpuContainerDataReaderEx.getCpuPercentage(url))
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for generaing data", executor, cmonLog);
          retryCount++;
          cmonLog.debugLog(className, "runOnce", "", "", "Error in getting response, Hence monitor is retrying to capture data with Retry count- " + retryCount);
          cmonLog.errorLog(className, "runOnce", "", "", "Error in getting response, Hence monitor is retrying to capture data with Retry count- " + retryCount);
          //close monitor after some retry count
          if(retryCount >= maxRetryConnection)
          {
            cmonLog.errorLog(className, "runOnce", "", "", "No data found and retry count has been exhausted So going to close monitor.");

            errMsg = "Metric is not captured in maximum retry(" + retryCount + ") count. Hence monitor is gettig closed";
            Utils.logErrorMsg(className, outToClient, "ERR_E308", errMsg, executor, cmonLog);
            closeMonitor((byte)0);
          }
        }
        else
        {
          //Reset retry count
          retryCount = 0;

          // One string per metric line, produced from the data fetched just above.
          ArrayList<String> percentCPUPerPod= cpuContainerDataReaderEx.generateMetricData();
          // When more than one sample is configured, the data is wrapped in SAMPLE_BEGIN and
          // SAMPLE_END markers, each followed by a newline.
          if(monParam != null && monParam.getNumSamples() > 1 )
          {
            sendData("SAMPLE_BEGIN" + '\n');   // Mark Sample Begin if Numsample > 1   
          }
          // A failed send closes the monitor, since later samples would have nowhere to go.
          if (!sendData(percentCPUPerPod))
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E278", "Unable to send data to NS/NDE. So closing monitor.", executor, cmonLog);
            cmonLog.errorLog(className, "runOnce", "", "", "Unable to send data to NS/NDE. So closing monitor...");
            closeMonitor((byte)0);
          }
          if(monParam != null && monParam.getNumSamples() > 1 )
          {
            sendData("SAMPLE_END" + '\n');     // Mark Sample End if Numsample > 1
          }
        }

        //Time taken in processing sample with retry
        timeTakenForCurrentSample = System.currentTimeMillis() - timeTakenForCurrentSample;
  
        // The full interval is the default sleep, used as is when the measured time is zero.
        sleepInMillisec = interval;//Millisec

        //Checks for negative sleep interval
        if(timeTakenForCurrentSample > 0)
        {
          // For example, an interval of 10000 ms with 2300 ms spent gives a sleep of 7700 ms; if
          // 10000 ms or more were spent the result is below 1, and the next sample starts at once.
          sleepInMillisec = interval - timeTakenForCurrentSample;

          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTakenForCurrentSample + ", sleep interval = " + sleepInMillisec);
          if(sleepInMillisec < 1)
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTakenForCurrentSample + " is more then or equal inteval, so monitor continue to next sample.");
            continue ;
          }
        }
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + sleepInMillisec);
        Thread.sleep(sleepInMillisec);
      }
    } 
    catch (Exception e) 
    {
      // Any exception escaping the loop, including an InterruptedException from a sleep, is
      // reported and closes the monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      closeMonitor((byte)0);
    }
  }

  /**
   * Reads GNU-style short and long options into a new CpuContainerConfigEx and into inherited
   * fields; it returns false only when an exception escapes, such as a non-numeric value for -O,
   * -r, -o or -R.
   */
  @Override
  public boolean parseOption(String[] args) 
  {
    genericRestConfig = getGenericRestConfiguration();
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.");
    cpuContainerConfig = new CpuContainerConfigEx();
    cpuContainerConfig.setVectorSeperator(strVectorSeparator);
  
    int c;
  
    // Each flag records that its option was seen; it is passed to getAndCheckOptArg and checked
    // after parsing for the host requirement and the token-source rule.
    boolean hostSet = false;
    boolean proxyUrlSet = false;
    boolean tokenFileSet = false;
    boolean proxyUserSet = false;
    boolean proxyPwdSet = false;
    boolean vecPrefixSet = false;
    boolean intervalSet = false;
    boolean statsNameSet = false;
    boolean tokenSet = false;
    boolean vecPersistCountSet = false;
    boolean maxRetrySet = false;
    boolean connTimeoutSet = false;
    boolean readTimeoutSet = false;
    boolean protocolSet = false;
    boolean serviceAccFileSet = false;
    boolean vecReplSet = false;
    boolean urlSet = false;
    boolean clusterSet = false;

  
    try 
    {
      int i = 0;
  
      // The array holds exactly the 20 entries defined below, so adding an option means enlarging
      // it.
      LongOpt[] longOpt = new LongOpt[20] ;
      longOpt[i++] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longOpt[i++] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longOpt[i++] = new LongOpt("tokenFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longOpt[i++] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longOpt[i++] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longOpt[i++] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longOpt[i++] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longOpt[i++] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longOpt[i++] = new LongOpt("token", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longOpt[i++] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'O');
      longOpt[i++] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longOpt[i++] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longOpt[i++] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longOpt[i++] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longOpt[i++] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longOpt[i++] = new LongOpt("vecRepl", LongOpt.REQUIRED_ARGUMENT, null, 'V');
      longOpt[i++] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'B');
      longOpt[i++] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longOpt[i++] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longOpt[i++] = new LongOpt("cluster", LongOpt.REQUIRED_ARGUMENT, null, 'w');
    
      // A letter followed by a colon takes a value; e and D are plain switches.
      String optString = "h:U:f:u:p:X:i:r:s:t:P:O:o:c:B:R:a:w:A:V:eD";
    
      // Long names map to the same characters as the short options, so both forms reach the same
      // case below.
      Getopt g = new Getopt(className, args, optString, longOpt);
      //suppress getopt's own error output
      g.setOpterr(false);
    
      
      while ((c = g.getopt()) != -1) {
        switch (c) 
        {
        case 'h':
          cpuContainerConfig.setHostIp(getAndCheckOptArg(hostSet, c, g));
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the host = " + cpuContainerConfig.getHostIp());
          hostSet = true;
          break;
        case 'U':
          String pUrl = getAndCheckOptArg(proxyUrlSet, c, g);
          // The proxy is given as host:port and split on the colon; for example "proxy:8080" gives
          // host "proxy" and port 8080.
          String[] temp = pUrl.split(":");
          if (temp.length < 2)
            usage("Invalid Proxy URL: " + pUrl + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
          cpuContainerConfig.setProxyhost(temp[0]);
          try
          {
            cpuContainerConfig.setProxyPort(Integer.parseInt(temp[1]));
          }
          catch(NumberFormatException e)
          {
            usage("Invalid Poxy Port: " + temp[1] + "\r\nPort should be numeric and value should be less then 65535.");
          }
          proxyUrlSet = true;
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Url =" + pUrl);
          break;
        case 'f':
          cpuContainerConfig.setKubeTokenPath(getAndCheckOptArg(tokenFileSet, c, g));
          tokenFileSet = true;
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token file path = " + cpuContainerConfig.getKubeTokenPath());
          break;
        case 'u':
          cpuContainerConfig.setProxyUsername(getAndCheckOptArg(proxyUserSet, c, g));
          proxyUserSet = true;
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the proxyUsername = " + cpuContainerConfig.getProxyUsername());
          break;
        case 'p':
          cpuContainerConfig.setProcyPAssword(getAndCheckOptArg(proxyPwdSet, c, g));
          proxyPwdSet = true;
          cmonLog.debugLog(className, "parseOption", "", "", "Setting the proxyPassword = ****");
          break;
        case 'X':
          cpuContainerConfig.setVectorPrefix(getAndCheckOptArg(vecPrefixSet, c, g));
          vecPrefixSet = true;
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + cpuContainerConfig.getVectorPrefix());

          // The word NOPREFIX, in any letter case, stands for an empty vector prefix.
          if(cpuContainerConfig.getVectorPrefix().equalsIgnoreCase("NOPREFIX"))
            cpuContainerConfig.setVectorPrefix("");
          break;
        case 'e':
          genericRestConfig.setEncryptedPassword(true);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Encrypted Password.");
          break;
        case 'D':
          cmonConfig.addConfigParam("debugFlag", "on");
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
          break;
        case 'i':
          //validates the interval and converts it to millisec
          String interval1 = getAndCheckOptArg(intervalSet, c, g);
          intervalSet = true;
          interval = cmonUtils.ValidateInterval(interval1);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval(ms) = " + interval);
          break;
        case 's':
          cpuContainerConfig.setStatsType(getAndCheckOptArg(statsNameSet, c, g));
          statsNameSet = true;
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting stats type = " + cpuContainerConfig.getStatsType());
          break;
        case 't':
          cpuContainerConfig.setKUBETOKEN(getAndCheckOptArg(tokenSet, c, g));
          tokenSet = true;
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token = ****");
          break;
        case 'O':
          // The parsed value is stored both in the inherited maxVecPersistCount and in the config.
          cpuContainerConfig.setMaxVecPersistCount(maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(vecPersistCountSet, c, g)));
          vecPersistCountSet = true;
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the max vector persistance counter = " + cpuContainerConfig.getMaxVecPersistCount());
          break;
        case 'r':
          maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetrySet, c, g));
          maxRetrySet = true;
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Maximum retry count = " + maxRetryConnection);
          break;
        case 'o':  // Connection Timeout
          int time = Integer.parseInt(getAndCheckOptArg(connTimeoutSet, c, g));
          connTimeoutSet = true;
          // Seconds are converted to milliseconds, so 5 becomes 5000; zero or a negative value
          // keeps the previous timeout.
          if(time > 0)
             urlTimeout = time * 1000;
    
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlTimeout);
          break;
        case 'R':  // Read Timeout
          int rTime = Integer.parseInt(getAndCheckOptArg(readTimeoutSet, c, g));
          readTimeoutSet = true;
          // Same rule as the connection timeout: seconds become milliseconds, and a value that is
          // not positive is ignored.
          if(rTime > 0)
            urlReadTimeout = rTime * 1000;
    
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlReadTimeout);
          break;
        case 'a':
          String protocol = getAndCheckOptArg(protocolSet, c, g);
          protocolSet = true;
          protocol += "://";
          cpuContainerConfig.setUrlPrefix(protocol);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL prefix = " + cpuContainerConfig.getUrlPrefix());
          break;
        case 'A':
          cpuContainerConfig.setServiceAccPath(getAndCheckOptArg(serviceAccFileSet, c, g));
          serviceAccFileSet = true;
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting service account file path = " + cpuContainerConfig.getServiceAccPath());
          break;
        case 'V':
          cpuContainerConfig.setVectorReplaceSymbols(getAndCheckOptArg(vecReplSet, c, g));
          vecReplSet = true;
          cmonLog.debugLogAlways(className, "parseOption", "", "", "VectorReplaceSymbols = " + cpuContainerConfig.getVectorReplaceSymbols());
          break;
        case 'B':
          cpuContainerConfig.setApi(getAndCheckOptArg(urlSet, c, g));
          urlSet = true;
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Api is = " + cpuContainerConfig.getApi());
          break;
        case 'w':
          cpuContainerConfig.setClusterName(getAndCheckOptArg(clusterSet, c, g));
          clusterSet = true;
          cmonLog.debugLogAlways(className, "parseOption", "", "", "cluster name is  = " + cpuContainerConfig.getClusterName());
          break;
        // getopt returns '?' for an unknown option or a missing value; because opterr is off it
        // prints nothing, and these cases are only logged.
        case '?':
          //we will not throw error on this
          cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
          break;
        }
      }
  
      // The host is the only mandatory option, since the request URL cannot be built without it.
      if(hostSet == false) 
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E179", "Mandatory option -h/--host <hostIP> is missing.", executor, cmonLog);
        usage("Mandatory option -h/--host <hostIP> is missing.");
      }
      // True when any two of the three token sources are given; one source alone, or none, passes
      // this check.
      if(tokenFileSet && tokenSet || tokenFileSet && serviceAccFileSet || tokenSet && serviceAccFileSet )
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E104", "Applicable only for one kubetoken", executor, cmonLog);
        usage("Applicable only for one kubetoken");
      }
      cmonLog.debugLogAlways(className, "parseOption", "", "", "Configured parameters = " + cpuContainerConfig.toString());
      return true;
    }
    catch (Exception e)
    {
      //Exception
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      return false;
    }
  }

  /**
   * Reads the token file into the config, skipping newline characters, and records the file's
   * modification time so runOnce can detect later edits. If the file is missing it returns and
   * leaves both the token and the time unchanged. If a read fails partway, the text read so far is
   * still stored but the time is not updated.
   */
  private void setKubeToken()
  {
    cmonLog.debugLog(className, "setKubeToken", "", "", "method called.");
    try 
    {
      File f = new File(cpuContainerConfig.getKubeTokenPath());
      if (!f.exists())
      {
        cmonLog.errorLog(className, "setKubeToken", "", "", "File not exist");
        return;
      }

      StringBuffer token = new StringBuffer();
      InputStream is = new FileInputStream(f);
      try
      {
        // available() serves as the end-of-file test, and each byte read is taken as one char.
        while (is.available() > 0)
        {
          char ch = (char) is.read();
          // Only '\n' is dropped, so "abc\n" is stored as "abc".
          if(ch == '\n')
          {
            cmonLog.debugLogAlways(className, "setKubeToken", "", "", "New line found in token, hence skipping this line.");
            continue;
          }

          token.append(ch);
        }
        cpuContainerConfig.setLastModifiedTime(f.lastModified());
      }
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in read file ", e);
      }
      finally 
      {
        // Runs on both the success and the error path, so the stream is released even after a read
        // failure.
        is.close();
      }
  
      cpuContainerConfig.setKUBETOKEN(token.toString());
      cmonLog.debugLogAlways(className, "setKubeToken", "", "", "Token readed=****");
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in getting kube token ", e);
    }
  }

  /**
   * Thread entry point: takes the argument string from the server, which also supplies
   * outToClient, or else from the executor, and runs the loop only if parsing succeeds.
   */
  @Override
  public void startMonitor()
  {
    try 
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      isFromMain = false;
      String args = null;
  
      if(server != null) 
      {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        args = server.monParameters.cmdArgs;
      }  
      else
      {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        args = executor.getMonParameters().cmdArgs;
      }
  
      // The argument string is split into an array first so parseOption can handle it the same way
      // as main's arguments.
      if(parseOption(cmonUtils.convertStringTOStringArray(args)))
        runOnce();
      else
       closeMonitor((byte)0);
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  /**
   * Standalone run that writes metric lines to standard output; if parsing fails, it does nothing
   * more.
   */
  public static void main(String[] args) 
  {
    cm_cpu_container_stats_ex reader = new cm_cpu_container_stats_ex();
    reader.isFromMain = true;
    reader.outToClient = new DataOutputStream(System.out);
    if(reader.parseOption(args))
    reader.runOnce();
  }
}
