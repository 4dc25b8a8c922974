/*
 * Runs a Kubernetes container CPU monitor that, once per interval, asks a
 * CpuRemoteContainerDataReader to collect and compute data and writes the resulting metric lines
 * to the client stream. startMonitor (driven by a Server or a MonitorExecutor) or main
 * (standalone, writing to standard output) first calls parseOption, which builds the
 * CpuContainerConfigEx, sets interval, retry and timeout values, and appends the cluster's
 * kubeconfig path to the kubectl command prefix. runOnce then loops until the test is over, until
 * retries are used up, until a send fails, or until an exception is thrown, and each of these ends
 * in closeMonitor. parseOption must succeed before runOnce, because runOnce hands the config it
 * built to the reader.
 */
package com.dorrerio.monitoring.kubernetes.monitor.remote;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;
import com.dorrerio.monitoring.kubernetes.monitor.CpuContainerConfigEx;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *		$Synopsis cm_kubernetes_remote_cpu_container_stats.java
 *
		Fetch data from response and generate vectors for cm_kubernetes_remote_cpu_container_stats
 */

public class cm_kubernetes_remote_cpu_container_stats extends cm_http_monitor_ex
{
  /**
   * Created anew by each parseOption call and passed to the reader in runOnce, so it stays null
   * until options are parsed.
   */
  CpuContainerConfigEx cpuContainerConfig = null;
  HashMap<String, CpuRemoteDataModel> nodeCapacityMap = new HashMap<String, CpuRemoteDataModel>();
  /**
   * Holds the text of the most recent error message built before it is sent to the client; each
   * error path overwrites it.
   */
  private String errMsg = "";
  /**
   * Supplies the sample count checked in runOnce and the controller working directory used for the
   * kubeconfig path; each constructor sets it.
   */
  private MonParameters monParam = null;
  /**
   * Command prefix to which parseOption appends the kubeconfig path rather than replacing it; the
   * trailing space lets later arguments be appended directly. For example, working dir "/w" and
   * cluster "c1" give "kubectl --kubeconfig /w/netHavoc/kubernetes/conf/c1_config ".
   */
  private String KUBECTL = "kubectl --kubeconfig ";
  /**
   * Fetched at the start of parseOption; in this class only the -e option changes it.
   */
  private GenericRestConfiguration genericRestConfig = null;

  /**
   * Used when the monitor is driven by a Server: startMonitor later reads the command arguments
   * and the client output stream from the stored server.
   */
  public cm_kubernetes_remote_cpu_container_stats(Server server) {
    super();
    debugLogfileName = "cm_kubernetes_remote_cpu_container_stats_debug";
    errorLogfileName = "cm_kubernetes_remote_cpu_container_stats_error";
    className = "cm_kubernetes_remote_cpu_container_stats";
    this.server = server;
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  }
  
  /**
   * Used when the monitor is driven by an executor: server stays null, so startMonitor reads the
   * command arguments from the executor's parameters instead.
   */
  public cm_kubernetes_remote_cpu_container_stats(MonitorExecutor executor)
  {
    super();
    debugLogfileName = "cm_kubernetes_remote_cpu_container_stats_debug";
    errorLogfileName = "cm_kubernetes_remote_cpu_container_stats_error";
    className = "cm_kubernetes_remote_cpu_container_stats";

    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * Standalone form used by main. Here monParam is built only after configureLogsAndParam(null),
   * from the inherited utility, log and config objects, with -1 as its first argument.
   */
  public cm_kubernetes_remote_cpu_container_stats()
  {
    super();
    debugLogfileName = "cm_kubernetes_remote_cpu_container_stats_debug";
    errorLogfileName = "cm_kubernetes_remote_cpu_container_stats_error";
    className = "cm_kubernetes_remote_cpu_container_stats";
        
    configureLogsAndParam(null);
    monParam = new MonParameters(-1, cmonUtils, cmonLog, cmonConfig);
  }

  public String getKUBECTL() {
    return KUBECTL;
  }

  /**
   * Replaces the whole prefix; if this is called before parseOption, the kubeconfig path is
   * appended to the new value.
   */
  public void setKUBECTL(String PATH) {
    this.KUBECTL = PATH;
  }
  
  /**
   * Logs the message as Critical and closes the monitor; in the cluster and token checks of
   * parseOption, the caller returns false right after calling it.
   */
  @Override
  public void usage(String errorMsg)
  {
    logEvent("Critical","Error Usage : " + errorMsg);
    closeMonitor();
  }
  
  /**
   * Main sampling loop; every iteration checks whether the test is over, reads one sample, sends
   * it, then sleeps for the rest of the interval.
   */
  @Override
  public void runOnce()
  { 
    cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");

    try
    {
      // Built once before the loop, so any state the reader keeps between samples carries across
      // iterations.
      CpuRemoteContainerDataReader cpuContainerDataReader = new CpuRemoteContainerDataReader(cmonLog, cmonUtils, cpuContainerConfig, this);
      // Counts consecutive failed reads; a successful read resets it to zero.
      int retryCount = 0;

      while(true)
      {
        // Start of this iteration, used after processing to shorten the sleep by the time already
        // spent.
        long currenttime = System.currentTimeMillis();

        // Checked before each read so that a finished test closes the monitor without taking
        // another sample.
        if(isTestOver())
        {
          errMsg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
          ///Sending test logs to the client
          Utils.logErrorMsg(className, outToClient, "ERR_E296", errMsg, executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          closeMonitor();
          return;
        }
        
        // A failed read does not skip the sleep below: the loop waits one interval before trying
        // again.
        if(!cpuContainerDataReader.parseAndCalculateData())
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for generaing data", executor, cmonLog);
          retryCount++;
          cmonLog.debugLog(className, "runOnce", "", "", "Error in getting response, Hence monitor is retrying to capture data with Retry count- " + retryCount);
          cmonLog.errorLog(className, "runOnce", "", "", "Error in getting response, Hence monitor is retrying to capture data with Retry count- " + retryCount);

          // if this count is reached then monitor should closed
          if(retryCount >= maxRetryConnection)
          {
            // With maxRetryConnection 3, the first and second failures log and loop again, and the
            // third closes the monitor; a value of 0 or less closes it on the first failure.
            cmonLog.errorLog(className, "runOnce", "", "", "No data found and retry count has been exhausted So going to close monitor.");
            errMsg = "Metric is not captured in maximum retry(" + retryCount + ") count. Hence monitor is getting closed";
            Utils.logErrorMsg(className, outToClient, "ERR_E308", errMsg, executor, cmonLog);
            closeMonitor((byte) 0);
            return;
          }
        }
        else 
        {
					///Reseting retry count is case of interval data has been populated 
					retryCount = 0;

          // Called only after a successful parse, so the metric lines reflect the data just
          // computed.
          ArrayList datapoints = cpuContainerDataReader.generateMetricData();

          // Send SAMPLE_BEGIN/SAMPLE_END only when number of samples is more than 1
          if(monParam != null && monParam.getNumSamples() > 1)
          {
            sendData("SAMPLE_BEGIN\n");
          }
          
          // A failed send is fatal, with no retry, unlike a failed read.
          if(!sendData(datapoints))
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E278", "Unable to send data to NS/NDE. So closing monitor.", executor, cmonLog);
            cmonLog.errorLog(className, "runOnce", "", "", "Unable to send data to NS/NDE. So closing monitor...");
            closeMonitor((byte) 0);
            return;
          }

          if(monParam != null && monParam.getNumSamples() > 1)
          {
            // This will end data block
            sendData("SAMPLE_END\n");
          }
        }
        
        // Sleep only for the part of the interval not used by processing the sample
        long timeTaken = System.currentTimeMillis() - currenttime;
        // The full interval is the default sleep, used when processing took no measurable time.
        long sleepTime = interval;

        // Example: interval 60000 and timeTaken 1500 give a sleep of 58500; timeTaken 60000 or
        // more gives a sleepTime below 1, so the loop starts the next sample at once.
        if(timeTaken > 0)
        {
          sleepTime = interval - timeTaken;
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + ", sleep interval = " + sleepTime);

          // Now check if time taken in processing sample is more then inteval then will continue on next sample
          if(sleepTime < 1)
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + " is more then or equal inteval, so monitor continue to next sample.");
            continue;
          }
        }

        cmonLog.debugLogAlways(className, "runOnce", "", "", "Total time taken by method (ms)" + timeTaken + ",  Thread sleeping for = " + sleepTime);
        // An interrupt while sleeping raises InterruptedException, which lands in the catch below
        // and closes the monitor.
        Thread.sleep(sleepTime); //sleep time is calculated as before
      }
    }
    catch(Exception e)
    {
        // Any exception in the loop, including a failure inside the reader or in sending, reports
        // ERR_E277 and ends the monitor.
        Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
        closeMonitor((byte) 0);
        return;
    }
  }
  
  @Override
  public boolean parseOption(String[] args)
  {
    // Read before the switch because the -e option sets the encrypted-password flag on this
    // object.
    genericRestConfig = getGenericRestConfiguration();
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.");

    // A fresh config on every call, seeded with the inherited vector separator before any option
    // is applied.
    cpuContainerConfig = new CpuContainerConfigEx();
    cpuContainerConfig.setVectorSeperator(strVectorSeparator);  //init vector separator
    
    try
    {

      /*Flags for options already set*/

      boolean isHostSet = false;
      // Each flag is passed to getAndCheckOptArg together with its option and set to true once
      // that option is handled; the cluster and token flags are checked again after the loop.
      boolean isProxyURLSet = false;
      boolean isTokenFileSet = false;
      boolean isProUserSet = false;
      boolean isProPaswordSet = false;
      boolean isVecPrefixSet = false;
      boolean isIntervalSet = false;
      boolean isStatsSet = false;
      boolean isTokenSet = false;
      boolean isVecCountSet = false;
      boolean isMaxRetrySet = false;
      boolean isConnTimeout = false;
      boolean isAPIReadTimeout = false;
      boolean isProtocolSet = false;
      boolean isServiceAccFileSet = false;
      boolean isVectorReplaceSymbolsSet = false;
      boolean isURLSet = false;
      boolean isClusterSet = false;

      // The array length 20 matches the 20 entries below; getopt uses each entry's last field as
      // the short letter that the switch handles.
      LongOpt[] longopts = new LongOpt[20];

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
			longopts[19] = new LongOpt("cluster", LongOpt.REQUIRED_ARGUMENT, null, 'w');

			// In the short-option string a letter followed by ':' takes an argument; e and D are
			// plain switches.
			Getopt g = new Getopt(className, args, "h:U:f:u:p:X:i:r:s:t:P:O:o:c:B:R:a:w:A:V:eD", longopts);
      // With error printing off, getopt returns '?' for an unknown option or a missing argument
      // instead of writing to stderr, and the '?' case below logs it.
      g.setOpterr(false); //We'll do our own error handling
      int c;
        
      while ((c = g.getopt()) != -1)
      {
        switch (c)
        {
          case 'h':
            cpuContainerConfig.setHostIp(getAndCheckOptArg(isHostSet, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the host = " + cpuContainerConfig.getHostIp());
            isHostSet = true;
            break;

          case 'U':
            String url = getAndCheckOptArg(isProxyURLSet, c, g);
            String[] field = url.split(":");
            if(field.length < 2)
            {
              usage("Invalid Proxy URL: " + url + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
            }

            cpuContainerConfig.setProxyhost(field[0]);
            try 
            { 
              cpuContainerConfig.setProxyPort(Integer.parseInt(field[1]));
            } 
            catch(NumberFormatException ex)
            {
              usage("Invalid Poxy Port: " + field[1] + "\r\nPort should be numeric and value should be less then 65535.");
            }

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Url =" + url);
            isProxyURLSet = true;
            break;
            
          case 'f':
            cpuContainerConfig.setKubeTokenPath(getAndCheckOptArg(isTokenFileSet, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token file path = " + cpuContainerConfig.getKubeTokenPath());
            isTokenFileSet = true;
            break;
            
          case 'u':
            cpuContainerConfig.setProxyUsername(getAndCheckOptArg(isProUserSet, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the proxyUsername = " + cpuContainerConfig.getProxyUsername());
            isProUserSet = true;
            break;
            
          case 'p':
            cpuContainerConfig.setProcyPAssword(getAndCheckOptArg(isProPaswordSet, c, g));
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the proxyPassword = ******");
            isProPaswordSet = true;
            break;

          case 'X':
            cpuContainerConfig.setVectorPrefix(getAndCheckOptArg(isVecPrefixSet, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + cpuContainerConfig.getVectorPrefix());
            //NOPREFIX means no vector prefix
            if(cpuContainerConfig.getVectorPrefix().equalsIgnoreCase("NOPREFIX"))
            {
              cpuContainerConfig.setVectorPrefix("");
            }
            isVecPrefixSet = true;
            break;

          case 'i':
            String strInterval = getAndCheckOptArg(isIntervalSet, c, g);
            isIntervalSet = true;
            // The value passes through ValidateInterval; the log records the result in
            // milliseconds, which is the unit runOnce uses for sleeping.
            interval = cmonUtils.ValidateInterval(strInterval);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval(ms) = " + interval);
          break;
            
          case 's':
            cpuContainerConfig.setStatsType(getAndCheckOptArg(isStatsSet, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting stats type = " + cpuContainerConfig.getStatsType());
            isStatsSet = true;
          break;
            
          case 't':
            cpuContainerConfig.setKUBETOKEN(getAndCheckOptArg(isTokenSet, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token = ******");
            isTokenSet = true;
            break;

          case 'O':
            // One parsed value is stored both in the inherited maxVecPersistCount field and in the
            // config; a non-numeric value throws and makes parseOption return false.
            cpuContainerConfig.setMaxVecPersistCount(maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(isVecCountSet, c, g)));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the max vector persistance counter = " + cpuContainerConfig.getMaxVecPersistCount());
            isVecCountSet = true;
            break;

          case 'r':
            // Read by runOnce as the number of consecutive failed reads allowed before the monitor
            // closes.
            maxRetryConnection = Integer.parseInt(getAndCheckOptArg(isMaxRetrySet, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Maximum retry count = " + maxRetryConnection);
            isMaxRetrySet = true;
            break;

          case 'o':
            // Get the timeout value and store if it is set to non-zero value.
            int tout = Integer.parseInt(getAndCheckOptArg(isConnTimeout, c, g));
            // Given in seconds and stored in milliseconds, e.g. 30 becomes 30000; zero or a
            // negative value keeps the current urlTimeout.
            if(tout > 0) urlTimeout = tout*1000;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlTimeout);
            isConnTimeout = true;
        		break;
        		
          case 'R':
            // Get the API timeout value and store if it is set to non-zero value.
            tout = Integer.parseInt(getAndCheckOptArg(isAPIReadTimeout, c, g));
            if(tout > 0) urlReadTimeout = tout*1000;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlReadTimeout);
            isAPIReadTimeout = true;
        		break;
        		
          case 'a':
            cpuContainerConfig.setUrlPrefix(getAndCheckOptArg(isProtocolSet, c, g)+"://");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL prefix = " + cpuContainerConfig.getUrlPrefix());
            isProtocolSet = true;
          break;
            
          case 'A':
            cpuContainerConfig.setServiceAccPath(getAndCheckOptArg(isServiceAccFileSet, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting service account file path = " + cpuContainerConfig.getServiceAccPath());
            isServiceAccFileSet = true;
          break;

          case 'V':
            cpuContainerConfig.setVectorReplaceSymbols(getAndCheckOptArg(isVectorReplaceSymbolsSet, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "VectorReplaceSymbols = " + cpuContainerConfig.getVectorReplaceSymbols());
            isVectorReplaceSymbolsSet = true;
          break;
          
          case 'B':
            cpuContainerConfig.setApi(getAndCheckOptArg(isURLSet, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Api is = " + cpuContainerConfig.getApi());
            isURLSet = true;
          break;
          
          case 'D':
            // Turns debug on through the shared config rather than through this class's own
            // fields.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
          break;

          case 'e':
            genericRestConfig.setEncryptedPassword(true);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Encrypted Password.");
          break;

					case 'w':
						cpuContainerConfig.setClusterName(getAndCheckOptArg(isClusterSet, c, g));
	          cmonLog.debugLogAlways(className, "parseOption", "", "", "cluster name is  = " + cpuContainerConfig.getClusterName());
						isClusterSet = true;
					break;

          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());
            break;
        }
      }

      // The cluster is mandatory because its name forms the kubeconfig file path built below.
      if(!isClusterSet)
      {
        //cluster is not set.
        Utils.logErrorMsg(className, outToClient, "ERR_E179", "Mandatory option -w/--clutser " + "<cluster> is missing.", executor, cmonLog);
        usage("Mandatory option -w/--clutser " + "<cluster> is missing");
        return false;
      }

      // At most one of token, token file and service account file may be given, e.g. -t with -A is
      // rejected; giving none of them passes this check.
      if(isTokenFileSet && isTokenSet || isTokenFileSet && isServiceAccFileSet || isTokenSet && isServiceAccFileSet)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E104", "Applicable only for one kubetoken", executor, cmonLog);
        //only one should provide token or token file and another one should be null
        usage("Applicable only for one kubetoken");
        return false;
      }

      // Runs only after both checks pass, so a rejected option set leaves KUBECTL unchanged.
      KUBECTL = KUBECTL + monParam.getControllerWDir() + "/netHavoc/kubernetes/conf/"+ cpuContainerConfig.getClusterName() + "_config ";

      cmonLog.debugLogAlways(className, "parseOption", "", "", "Configured parameters = " + cpuContainerConfig.toString());
    }
    catch(Exception ex)
    {
      // A non-numeric value for -O, -r, -o or -R ends up here, and the method returns false
      // without running the monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", ex);
      return false;
    }
    return true;
  }

   //Currently unused
    private void setKubeToken()
    {
        cmonLog.debugLog(className, "setKubeToken", "", "", "method called.");
        try
        {
          File kubeToken = new File(cpuContainerConfig.getKubeTokenPath());
          if(!kubeToken.exists())
          {
            cmonLog.errorLog(className, "setKubeToken", "", "", "File not exist");
            return;
          }

          StringBuffer token = new StringBuffer();
          InputStream inputStream = new FileInputStream(kubeToken);
          try {
              char character;
              while (inputStream.available() > 0) {
			   character = (char) inputStream.read();

			   if(character == '\n')
			   {
                 cmonLog.debugLogAlways(className, "setKubeToken", "", "", "New line found in token, hence skipping this line.");
                 continue;
               }

               token.append(character);
              }
            cpuContainerConfig.setLastModifiedTime(kubeToken.lastModified());
           }
           catch (Exception ex)
           {
             cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in read file ", ex);
           } 
            finally 
           {
                  inputStream.close();
           }
           cpuContainerConfig.setKUBETOKEN(token.toString());
           cmonLog.debugLogAlways(className, "setKubeToken", "", "", "Token readed=******");
      }
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in getting kube token ", e);
      }
    }
    

  /**
   * Parses the monitor arguments and runs the monitor.
   */
  @Override
  public void startMonitor()
  {
    // Picks the argument string from the server when present, otherwise from the executor, then
    // parses it and runs the loop in this same call.
    String monArgs;
    try
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");

      // Marks the run as hosted rather than standalone; main sets this flag to true instead.
      isFromMain = false;

      if(server != null)
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        // Only the server path takes the client stream from the server; the executor path keeps
        // the inherited outToClient.
        outToClient = server.outTOClient;

        monArgs = server.monParameters.cmdArgs;
      }
      else
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);

        monArgs = executor.getMonParameters().cmdArgs;
      }

      // runOnce is reached only after a successful parse, so the config and kubectl prefix it
      // relies on exist; a failed parse closes the monitor at once.
      if(parseOption(cmonUtils.convertStringTOStringArray(monArgs)) == true)
      {
        runOnce();
      }
      else
      {
        closeMonitor((byte) 0);
      }
     }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  /**
   * Standalone entry point: runs the no-argument constructor, sends output to standard output, and
   * runs the loop only if the arguments parse.
   */
  public static void main(String[] args)
  {
	  cm_kubernetes_remote_cpu_container_stats cpuContainer = new cm_kubernetes_remote_cpu_container_stats();
	  cpuContainer.isFromMain = true;
	  cpuContainer.outToClient = new DataOutputStream(System.out);

	  if(cpuContainer.parseOption(args))
		  cpuContainer.runOnce();   
  }
}
