/*
 * Collects per-process statistics for the containers of Kubernetes pods. It runs curl against the
 * Docker Engine API on its Unix socket and streams the results as monitor vectors. parseOption
 * reads the options and must return true before runOnce starts; runOnce normalizes the Docker API
 * path and then loops until the test ends. Each pass calls getAndSetData, which lists containers,
 * keeps those whose pod name contains the -C pattern and fetches their ps output, then calls
 * printData to send one line per process. processList is rebuilt by setData on every pass and read
 * by printData, while seqnVectorMap keeps vector IDs across passes so that each vector name is
 * announced with its ID only once.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.KubernetesNodeRegionZone;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class cm_container_ps_data_stats_ex extends cm_http_monitor_ex implements Monitor
{
  /**
   * Filled from the comma-separated -S value; while it is null or empty, every process of a
   * matching pod is reported.
   */
  private List<String> prcsSearchPtrnList = null; 
  /**
   * Mandatory -C value, matched as a case-sensitive substring of each container's pod-name label.
   */
  String podSearchPattern = null; 
  
  private static final String TYPE_CONTAINER = "container";
  private static final String TYPE_PROCESS = "process";
  
  /**
   * Cleared on each successful container listing in getAndSetData and refilled by setData, so
   * printData only ever sees the processes of the latest pass.
   */
  private ArrayList<ProcessModel> processList = new ArrayList<>();
  
  /**
   * Vector names sent in the current pass; cleared at the start of printData and compared against
   * seqnVectorMap when building the delete message.
   */
  Map<String, String> currVectorMap = new HashMap<String, String>();
  /**
   * Vector name to ID map kept across passes; vecSeqID holds the next ID to hand out, starting at
   * 0.
   */
  private Map<String, Integer> seqnVectorMap = new ConcurrentHashMap<>(); 
  private int vecSeqID = 0;
  
  private MonParameters monParam = null;
  /**
   * Time zone ID from -z, used to read the current hour and minute when a process START value is a
   * clock time; TimeZone.getTimeZone turns an unknown ID into GMT.
   */
  String dateZone = null;
  /**
   * The executor constructor replaces both defaults when the helper knows a cluster name; a later
   * -w option replaces cluster only, and clusterIP stays the key passed to
   * KubernetesNodeRegionZone.
   */
  String cluster = "default";
  String clusterIP = "kubernetes:443";
  /**
   * Both request paths are built as this value plus "json" or plus "<id>/top?ps_args=aux", so a -t
   * value must end with a slash.
   */
  String dockerAPI="http:/containers/";

  String errMsg = "";
  
  
  /**
   * Agent entry point: takes parameters and the client output stream from the server before any
   * option is parsed.
   */
  public cm_container_ps_data_stats_ex(Server server) 
  {
    debugLogfileName = "cm_container_ps_data_stats_ex_debug";
    errorLogfileName = "cm_container_ps_data_stats_ex_error";
    className = "cm_container_ps_data_stats_ex";
    this.server = server;
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    outToClient = server.outTOClient;
    setLogger(cmonLog);
  }
  
  /**
   * Executor entry point: it takes no output stream here, and copies the cluster name and the
   * Kubernetes host and port from the helper only when a cluster name is set.
   */
  public cm_container_ps_data_stats_ex(MonitorExecutor executor)
  {
    debugLogfileName = "cm_container_ps_data_stats_ex_debug";
    errorLogfileName = "cm_container_ps_data_stats_ex_error";
    className = "cm_container_ps_data_stats_ex";
    this.executor = executor;
    monParam = executor.getMonParameters();
    
    if(executor.getServerAgentHelper().getClusterName() != null)
    {
      cluster = executor.getServerAgentHelper().getClusterName();
      clusterIP = executor.getServerAgentHelper().getKubeHost() +":"+executor.getServerAgentHelper().getKubePort(); 
    }
    
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }
  
  /**
   * Used by main; monParam stays null, so startMonitor cannot be used on this instance and
   * printData sends no SAMPLE_BEGIN/SAMPLE_END markers.
   */
  public cm_container_ps_data_stats_ex()
  {
    debugLogfileName = "cm_container_ps_data_stats_ex_debug";
    errorLogfileName = "cm_container_ps_data_stats_ex_error";
    className = "cm_container_ps_data_stats_ex";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }
  
  @Override
  public void startMonitor()
  {
    try
    {
      if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "startMonitor", "", "", "Method called");
      // Marks an agent run, as opposed to main, which sets the flag to true.
      isFromMain = false;
      // The agent's argument string is split into an array and must parse successfully; a false
      // result means usage or the catch in parseOption has already logged the problem.
      if (parseOption(cmonUtils.convertStringTOStringArray(monParam.getCmdArgs()))) // Monitor parse Options
        runOnce(); // Monitor runOnce method call
    } catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  @Override
  public boolean parseOption(String[] args)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "parseOption", "", "", "method called with arguments =" + args);
    
    try
    {
      boolean containerFlag = false;
      boolean processFlag = false;
      boolean vecPrefixFlag = false;
      boolean intervalFlag = false;
      boolean timeFormatFlag = false;
      boolean timeoutFlag = false;
      boolean readTimeoutFlag = false;
      boolean clusterFlag = false;
      boolean dockerAPIflag = false;
      int regionFlag = 0;
      int zoneFlag = 0;
      int nodeFlag = 0;
      
      String processPatterns = null;
      
      // Long names map to the same short letters as the getopt string below, so for example
      // --container and -C are handled by the same case.
      LongOpt[] longOpts = new LongOpt[13];
      longOpts[0] = new LongOpt("container", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longOpts[1] = new LongOpt("process", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longOpts[2] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longOpts[3] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longOpts[4] = new LongOpt("timeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'z');
      longOpts[5] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longOpts[6] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longOpts[7] = new LongOpt("region", LongOpt.REQUIRED_ARGUMENT, null, 'j');
      longOpts[8] = new LongOpt("zone", LongOpt.REQUIRED_ARGUMENT, null, 'Z');
      longOpts[9] = new LongOpt("node", LongOpt.REQUIRED_ARGUMENT, null, 'Q');
      longOpts[10] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longOpts[11] = new LongOpt("cluster", LongOpt.REQUIRED_ARGUMENT, null, 'w');
      longOpts[12] = new LongOpt("dockerAPI", LongOpt.REQUIRED_ARGUMENT, null, 't');
      

      // Provides getopt_long functionality 
      Getopt getOpt = new Getopt(className, args, "C:S:X:i:z:w:j:Z:Q:o:R:t:D", longOpts);
      // With getopt's own messages off, an unknown option arrives as '?' and is only logged and
      // skipped.
      getOpt.setOpterr(false);
      int c = -1;

      while ((c = getOpt.getopt()) != -1)
      {
        switch (c)
        {
          case 'C': // container search pattern
            podSearchPattern = getAndCheckOptArg(containerFlag, c, getOpt);
            if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "parseOption", "", "", "Setting the Container Search Pattern  = " + podSearchPattern);
            containerFlag = true;
            break;

          case 'S': // process search patterns
            processPatterns = getAndCheckOptArg(processFlag, c, getOpt);
            if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "parseOption", "", "", "Setting the processes Search Pattern  = " + processPatterns);
            processFlag = true;
            break;

          case 'X': // prefix
            vectorPrefix = getAndCheckOptArg(vecPrefixFlag, c, getOpt);
            if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "parseOption", "", "", "Setting the vectorPrefix = " + vectorPrefix);
            // NOPREFIX becomes an empty prefix, which makes printData build the full cluster,
            // region, zone and node path for each vector name.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            vecPrefixFlag = true;
            break;

          case 'i': // interval
            String strInterval = getAndCheckOptArg(intervalFlag, c, getOpt);
            intervalFlag = true;
            interval = cmonUtils.ValidateInterval(strInterval);
            if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "parseOption", "", "", "Setting the interval(ms) = " + interval);
            break;
            
          case 'D'://Set Debug
            cmonConfig.addConfigParam("debugFlag", "on");
            if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "parseOption", "", "", "Setting the debug on");
            break;
          
          case 'o': // connect timeout in seconds
            String url_connTimeout = getAndCheckOptArg(timeoutFlag, c, getOpt);
            // Seconds are converted to milliseconds, so 5 becomes 5000; zero or a negative value
            // keeps the current timeout, and a non-number throws, so parseOption logs ERR_E270 and
            // returns false.
            int urlTimeout = Integer.parseInt(url_connTimeout);
            if(urlTimeout>0)
              this.urlTimeout = urlTimeout*1000;
            if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "parseOption", "", "", "Setting URL Timeout = "+this.urlTimeout);
            timeoutFlag = true;
            break;
            
          case 'R': // read timeout in seconds
            String url_ReadTimeout = getAndCheckOptArg(readTimeoutFlag, c, getOpt);
            int urlReadTimeout = Integer.parseInt(url_ReadTimeout);
            // Same handling as the connect timeout: 10 becomes 10000 ms, and non-positive values
            // are ignored.
            if(urlReadTimeout>0)
              this.urlReadTimeout = urlReadTimeout*1000;
            if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "parseOption", "", "", "Setting URL Timeout = "+this.urlReadTimeout);
            readTimeoutFlag = true;
            break;
            
          case 'w':
            // Overrides the cluster name taken from the executor, because parseOption runs after
            // the constructor.
            cluster = getAndCheckOptArg(clusterFlag, c, getOpt); //Cluster Name
            if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "parseOption", "", "", "Setting the cluster = " + cluster);
            clusterFlag = true;
            break;
            
          case 't':
            this.dockerAPI = getAndCheckOptArg(dockerAPIflag, c, getOpt); //Docker API path
            if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "parseOption", "", "", "Setting containerPath  = " + dockerAPI);
            dockerAPIflag = true;
            break;

          case 'z': // date zone
            dateZone = getAndCheckOptArg(timeFormatFlag, c, getOpt);
            if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "parseOption", "", "", "Setting date zone = " + dateZone);
            timeFormatFlag = true;
            break;

          case '?':
            if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) getOpt.getOptopt());
            break;

          default:;
        }
      }
      
      // -z is checked before -C; usage logs a Critical event and closes the monitor before false
      // is returned.
      if(!timeFormatFlag)
      {
        usage("Time Zone (-z/--timeFormat) is mandatory option.");
        return false;
      }

      if (podSearchPattern == null)
      {
        usage("Pod search pattern is mandatory option <-C/--container [podSearchPattern]>");
        return false;
      }
      
      if(processPatterns != null)
      {
        // "java,nginx" gives the two patterns "java" and "nginx"; an empty token such as the
        // middle one in "a,,b" is kept and matches every command, because indexOf("") is 0.
        String[] processPttrnsArr = processPatterns.split(",");
        prcsSearchPtrnList = new ArrayList<String>();
        for(String processPttrn:processPttrnsArr)
        {
          prcsSearchPtrnList.add(processPttrn);
        }
      }
      
      return true;
    } catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
    }
    
    return false;
  }

  @Override
  public void runOnce()
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    long loopStartTime = -1;
    try
    {
        // Runs once before the loop, so every command in the loop uses the normalized path.
        checkDockerAPI();
        
        while (!isTestOver())  // Loop will run till duration end
        {
          loopStartTime = System.currentTimeMillis();
          
          // A failed collection only raises an event; the loop still sleeps and retries on the
          // next interval.
          if (getAndSetData())  // Get process data from the Docker API and store it
          {
            // A false result from printData means it has already logged ERR_E278 and closed the
            // monitor, so the loop stops.
            if(!printData())  // Send the collected values
              return;
          }
          else
            logEvent("Major", "Unable to retrieve Process Data from cmd.");

          if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
          sleepForInterval(loopStartTime, interval);  // Then make the interval time sleep
        }

    } catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      closeMonitor();
    }
  }

  private void checkDockerAPI()
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "checkDockerAPI", "", "", "method called.");

    if(!dockerAPI.startsWith("http:"))
        this.dockerAPI = "http://"+this.dockerAPI;

  }
  
  public String runVectorCommand(String command)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "runVectorCommand", "", "", "method called  to run command =." + command);
    
    Process process = null;
    StringBuffer outPut = new StringBuffer();
    try
    {
      long startTime = System.currentTimeMillis();
      // Runtime.exec(String) splits the command on whitespace and starts no shell, so the command
      // may contain no quoted arguments, pipes or redirects.
      process = Runtime.getRuntime().exec(command);
      
      BufferedReader vecReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String tempStr = null;
      
      // Only standard output is read, and its lines are joined without separators, which is enough
      // for a single JSON body.
      while ((tempStr = vecReader.readLine()) != null)
      {
        outPut.append(tempStr);
      }

      if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "runVectorCommand", "", "", "Time taken in executing command is = " + (System.currentTimeMillis() - startTime) + " ms. and command oucome is = " + outPut.toString());
    } catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "runVectorCommand", "", "", "Exception in running command = "+command+" = ", e);
      // The finally block still runs after this return, so the process is stopped on failure too.
      return null;
    }
    
    finally
    {
      stopCmd(process);
    }
    
    return outPut.toString();
  }
  
  public void stopCmd(Process process)
  {
    if(process != null)
    {
      if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "stopCmd", "", "", "Method called.");
      try {

        String OSName = System.getProperty("os.name").trim().toLowerCase();
        // The streams are closed before destroy so that no pipe handle stays open; waitFor then
        // blocks until the process has exited.
        process.getErrorStream().close();
        process.getOutputStream().close();
        process.getInputStream().close();
        process.destroy();
        
        // A process killed by destroy can report a non-zero exit status, so this branch is only
        // logged and changes nothing.
        if (process.waitFor() != 0) {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "stopCmd", "", "", "Process not successfully terminated.");
          
        } else {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "stopCmd", "", "", "Process successfully terminated. Socket = ");
        }
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "stopCmd", "", "", "Exception in destroy/waitfor Unix process.", e);
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "stopCmd", "", "", "Exception in destroy/waitfor method");

      }
      process = null;
    }
    else
    {
      if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "stopCmd", "", "", "Process is already null");
    }
  }

  
  private boolean getAndSetData()
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "getAndSetData", "", "", "Method called.");
    try
    {
      // The container listing takes no ID; getCommandName ignores the second argument for the
      // container type.
      String conatainerCommand = getCommandName(TYPE_CONTAINER, "");

      String conatainerResponse = runVectorCommand(conatainerCommand);
      
      if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "getAndSetData", "", "", "Response captured for Command =" + conatainerCommand + " = [ "+conatainerResponse+" ]");
      
      
      // An exact match on this body is reported as a wrong endpoint; a null or empty body is
      // handled separately just below.
      if(conatainerResponse != null && conatainerResponse.equals("{\"message\":\"page not found\"}"))
      {
        logEvent("Critical", "Provide valid Docker API endpoint, as provided endpoint is incorrect.");
        return false;
      }
      
      if (conatainerResponse == null || conatainerResponse.isEmpty())
      {
        logEvent("Major", "Unable to get response of Command: "+conatainerCommand);
        return false;
      }

      // The listing must parse as a non-empty JSON array; an object or an empty array ends the
      // pass with false.
      JSONArray containerJson = getJSONArray(conatainerResponse);
      
      if (containerJson == null || containerJson.isEmpty())
      {
        cmonLog.errorLog(className, "getAndSetData", "", "", "Response Object is not in json format = "+containerJson+" for command = [ "+conatainerCommand+" ]");
        return false;
      }

      List<ContainerDataOBJ> contDataList = getConatinerDAOList(containerJson);
      
      // Clearing happens only after the listing is valid, so the earlier checks leave the old list
      // in place, but printData is not called in those cases.
      processList.clear();
      
      if(contDataList.isEmpty() || contDataList.size()<=0)
      {
        logEvent("Major", "Didn't got any Container/Pod ID and Name from the response.");
        return false;
      }
      
      for(ContainerDataOBJ conObj:contDataList)
      {
        // Pod pattern "web" keeps pods "web-7d9f" and "my-web" but not "Web-1"; a container with
        // an empty pod name is always skipped.
        if(conObj.getPodName().isEmpty() || conObj.getPodName().indexOf(podSearchPattern) == -1)
          continue;
        
        String processCommand = getCommandName(TYPE_PROCESS, conObj.getContaineID());
        String processResponse = runVectorCommand(processCommand);

        if (processResponse != null && !processResponse.isEmpty())
        {
          JSONObject processJson = getJSONObject(processResponse);
          if (processJson != null && !processJson.isEmpty())
          {
            // Column positions are rebuilt for every container from its own Titles array, so each
            // container's rows are indexed by that container's own columns.
            Map<String,Integer> kyMap = generateKey(processJson);

            if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "getAndSetData", "", "", "Generated Key Map = " + kyMap);
            
            if(!generateProcessData(kyMap,conObj,processJson))
            {
              cmonLog.errorLog(className, "getAndSetData", "", "", "Error in setting data for response Process = "+processJson);
              continue;
            }
          }
          else
          {
            cmonLog.errorLog(className, "getAndSetData", "", "", "Response Object is not in json format = "+processResponse+" for command = [ "+processCommand+" ]");
            continue;
          }
        }
        else
        {
          logEvent("Major", "No response found for cmd:"+processCommand+" for ContainerName: "+conObj.getContainerName()+" PodName: "+conObj.getPodName());
          continue;
        }
      }
      
      // True even if no container matched or none produced a process, in which case printData
      // sends no process lines.
      return true;
    } catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception in setting data =", e);
      return false;
    }
  }
  
  private boolean setData(ProcessModel process,Map<String,Integer> kyMap,JSONArray processArr,ContainerDataOBJ conObj)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "setData", "", "", "Method called.");
    
    try
    {
      // If a title is missing, kyMap.get returns null and unboxing it throws a
      // NullPointerException, which the catch turns into false; this holds for every column read
      // here, so all of them must be present in Titles.
      String pid = (String) processArr.get(kyMap.get("PID"));
      
      if (pid == null)
      {
        cmonLog.errorLog(className, "setData", "", "", "Method called. Process id not found in json object hence ignoring = "+processArr);
        return false;
      }
      process.setProcessId(pid);

      String cpu = ((String) processArr.get(kyMap.get("%CPU")));

      if (cpu != null)
      {
        // A value that is not a number throws here, and the process is dropped through the catch.
        process.setCpuPCT(Double.parseDouble(cpu));
      }

      String mem = ((String) processArr.get(kyMap.get("%MEM")));

      if (mem != null)
      {
        process.setMemoryPCT(Double.parseDouble(mem));
      }

      String vsz = ((String) processArr.get(kyMap.get("VSZ")));

      if (vsz != null)
      {
        process.setVirtualMemSize(Double.parseDouble(vsz));
      }

      String ras = ((String) processArr.get(kyMap.get("RSS")));

      if (ras != null)
      {
        process.setRssMemory(Double.parseDouble(ras));
      }

      String start = ((String) processArr.get(kyMap.get("START")));

      if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "setData", "", "", "ElapsedTime process = " + start);

      if (start != null)
      {
        double time = 0.0;
        // Get elapsed time
        if (start.indexOf(":") > -1)
        {
          Calendar cal = Calendar.getInstance();
          if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "setData", "", "", "Current Time=" + cal.getTime());

          Date now = new Date();
          DateFormat df = new SimpleDateFormat("HH:mm");

          // The current hour and minute are formatted in the -z zone so that they are on the same
          // clock as the START value.
          df.setTimeZone(TimeZone.getTimeZone(dateZone));	  
          String dateString = df.format(now);
          if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "setData", "", "", "Current Hour Minute =" + dateString + " And process time =" + start);
          double minuteFromCurrentTime = getMinuteFromTime(dateString, TYPE_PROCESS);
          double minuteFromProcess = getMinuteFromTime(start, TYPE_PROCESS);

          // START in "HH:mm" form is a start time within the last 24 hours. Now is formatted in the
          // -z time zone, so both sides use the same clock. At 14:20 with START 10:30 the elapsed
          // time is 860 - 630 = 230 minutes. A start before midnight adds one day.
          time = minuteFromCurrentTime - minuteFromProcess;
          if (time < 0)
            time += 24 * 60;

          if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "setData", "", "", "Elapsed Time =" + time);
        }

        else
        {
          // Date and year forms are measured against the current time by getMinuteFromDate, and
          // both give minutes like the clock-time branch.
          double timeInMinute = getMinuteFromDate(start);
          time = timeInMinute;
        }

        process.setElapsedTime(time);
      }

      String cpuTime = ((String) processArr.get(kyMap.get("TIME")));

      if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "setData", "", "", "CPU Time cpuTimeInfo = " + cpuTime);

      if (cpuTime != null)
      {
        double cpuTimeInfo = 0.0;
        // "1:23" is read as minutes and seconds: 83 seconds, or about 1.38 minutes; "01:02:03" is
        // 3723 seconds, or 62.05 minutes.
        if (cpuTime.indexOf(":") > -1)
        {
          cpuTimeInfo = getMinuteFromTime(cpuTime, "cpu");
        } else
        {
          cpuTimeInfo = getMinuteFromDate(cpuTime);
        }

        process.setCpuTime(cpuTimeInfo);
      }

      process.setContainerName(conObj.getContainerName());
      process.setPodName(conObj.getPodName());
      
      if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "setData", "", "", "Generated process model object ="+process.toString());
      
      // The model is added only after every field has been set, so a row that throws part way
      // through is never listed.
      processList.add(process);

      return true;
    }
   
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "setData", "", "", "Exception in setting data = ", e);
      return false;
    }
  }
  
  private boolean generateProcessData(Map<String,Integer> kyMap,ContainerDataOBJ conObj,JSONObject processJson)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "generateProcessData", "", "", "Method called.");
    
    try
    {
      // Each element of Processes is one ps row, itself an array of strings whose positions match
      // the Titles array.
      JSONArray processInfoArr = (JSONArray) processJson.get("Processes");

      for (Iterator it = processInfoArr.iterator(); it.hasNext();)
      {
        JSONArray jsonObj = (JSONArray) it.next();
        ProcessModel process = new ProcessModel();
        
        if(prcsSearchPtrnList != null && prcsSearchPtrnList.size() > 0)
        {
          // A missing COMMAND column throws, and the catch returns false for the whole container;
          // rows added before that stay in processList.
          String command = (String) jsonObj.get(kyMap.get("COMMAND"));
        
          // Keep the process once for the first matching pattern whose data could be set
          int index = 0;
          while(index < prcsSearchPtrnList.size())
          {
            // With patterns "java" and "nginx", a row whose COMMAND is "/usr/bin/java -jar
            // app.jar" matches the first pattern; setData then adds it and the loop ends, so a row
            // is added at most once.
            if(command.indexOf(prcsSearchPtrnList.get(index)) != -1)
            {
              if(setData(process,kyMap,jsonObj,conObj))
                break;
            }
            index++;
          }
        }
        
        else
        {
          // Without patterns, every row is passed to setData; a row that fails is logged and
          // skipped.
          if(setData(process,kyMap,jsonObj,conObj))
          {
            if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "generateProcessData", "", "", "Successfully set data for process object ="+jsonObj);
          }
          else
          {
            cmonLog.errorLog(className, "generateProcessData", "", "", "Error in setting data into model for object = "+jsonObj);
            continue;
          }
        }
      }
      
      return true;
    }
    
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "generateProcessData", "", "", "Exception in generating process data = ", e);
      return false;
    }
  }
  
  /**
   * Returns the minutes from midnight of the given day, in the default time zone, to now. Used for
   * ps START and TIME values without a colon. Accepts "Mar 15" (two tokens) or "Mar15" (the last
   * two characters are the day). A value of at most four characters is taken as a year: whole
   * years times 525600 (365 * 24 * 60) are returned, so 2018 against year 2020 gives 1051200.
   * The year is always the current calendar year. Unparseable input returns 0.
   */
  private double getMinuteFromDate(String processTime)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "getMinuteFromDate", "", "", "Method called to converting date =" +processTime+" into minute.");

    double time = 0.0;
    
    try
    {
      String[] splitTimeInfo = processTime.split(" ");
      String year = "";
      String month = "";
      String day = "";
      
      // The two-token form "Mar 15" splits into month and day.
      if (splitTimeInfo.length == 2)
      {
        String monthStr = splitTimeInfo[0];
        String dateStr = splitTimeInfo[1];
        Calendar cal = Calendar.getInstance();
        month = getMonth(monthStr);
        day = dateStr;
        year = String.valueOf(cal.get(Calendar.YEAR));
      
      }

      else
      {
        // Value is a year, e.g. 2018
        if (processTime.length() <= 4)
        {
          Calendar cal = Calendar.getInstance();
          long diff = Long.parseLong(String.valueOf(cal.get(Calendar.YEAR))) - Long.parseLong(processTime);

          time = diff * 365 * 24 * 60;
          return time;
        }
        // "Mar15" gives day "15" and month "Mar", which getMonth turns into "3".
        day = processTime.substring(processTime.length() - 2, processTime.length());
        month = getMonth(processTime.substring(0, processTime.length() - 2));
        Calendar cal = Calendar.getInstance();
        year = String.valueOf(cal.get(Calendar.YEAR));
        
      }
      
     
      // "2020-3-15 00:00:00" is parsed in the default time zone; an unknown month gives "null",
      // the parse throws and 0 is returned.
      String dateInfo = year + "-" + month + "-" + day + " 00:00:00";
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      Date inputDate = format.parse(dateInfo);
      long timeInMilisec = inputDate.getTime();
      long difference = System.currentTimeMillis() - timeInMilisec;
      time = (difference / 1000.0 / 60.0);
      
      return time;
    }
    
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "getMinuteFromDate", "", "", "Exception in parsing date = ", e);
      return time;
    }

  }
  
  private String getMonth(String month)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "getMonth", "", "", "Method called. Month passed as a parameters ="+month);

    // Accepts three-letter English month names in any case and returns the month number as text;
    // anything else gives null.
    if (month.equalsIgnoreCase("Jan"))
       return "1";
    else if (month.equalsIgnoreCase("Feb"))
       return "2";
    else if (month.equalsIgnoreCase("Mar"))
       return "3";
    else if (month.equalsIgnoreCase("Apr"))
       return "4";
    else if (month.equalsIgnoreCase("May"))
       return "5";
    else if (month.equalsIgnoreCase("Jun"))
       return "6";
    else if (month.equalsIgnoreCase("Jul"))
       return "7";
    else if (month.equalsIgnoreCase("Aug"))
       return "8";
    else if (month.equalsIgnoreCase("Sep"))
       return "9";
    else if (month.equalsIgnoreCase("Oct"))
       return "10";
    else if (month.equalsIgnoreCase("Nov"))
       return "11";
    else if (month.equalsIgnoreCase("Dec"))
       return "12";
    
    return null;
  }
  
  private double getMinuteFromTime(String timeNow,String type)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "getMinuteFromTime", "", "", "Method called. Time passed as a parameteres ="+timeNow);
    
    double totalTime = 0;
    try
    {
      // Colon count chooses the layout: H:M:S, H:M for START values, M:S for CPU time, or a bare
      // number of seconds.
      String[] splitTime = timeNow.split(":");
     
      if (splitTime.length == 3)
      {
        // "01:02:03" gives 3600 + 120 + 3 = 3723 seconds.
        totalTime = (Integer.parseInt(splitTime[0]) * 60 * 60.0) + (Integer.parseInt(splitTime[1]) * 60) + Integer.parseInt(splitTime[2]);
      }
      else if (splitTime.length == 2 && type.equals(TYPE_PROCESS))
      {
        // "10:30" gives 36000 + 1800 = 37800 seconds, which is 630 minutes after the division at
        // the end.
        totalTime = (Integer.parseInt(splitTime[0]) * 60 * 60.0) + (Integer.parseInt(splitTime[1]) * 60.0);
      } else if (splitTime.length == 2 && type.equals("cpu"))
      {
        // "1:23" gives 60 + 23 = 83 seconds.
        totalTime = (Integer.parseInt(splitTime[0]) * 60.0) + Integer.parseInt(splitTime[1]);
      }
      
      else if(splitTime.length == 1)
      {
        totalTime = Double.parseDouble(splitTime[0]);
      }
    }
    
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "getMinuteFromTime", "", "", "Exception in converting time = "+timeNow+" in seconds = ", e);
      // Parsing fails before totalTime is assigned, so the result on error is 0; a two-part value
      // with any other type also stays 0.
      return totalTime;
    }
    
    // All branches build seconds, so dividing by 60 yields minutes.
    return ((double) totalTime / 60.0);
  }

  private Map<String,Integer> generateKey(JSONObject processJson)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "generateKey", "", "", "Method called.");

    Map<String, Integer> processTitles = new HashMap<String,Integer>();
    
   try
   {
     // Titles such as ["USER","PID","%CPU"] give USER to 0, PID to 1 and %CPU to 2.
     JSONArray fieldArr = (JSONArray) processJson.get("Titles");
 
     int index = 0;
     for (Iterator it = fieldArr.iterator(); it.hasNext();)
     {
       String key = (String) it.next();
       // If a title appears twice, the later position overwrites the earlier one.
       processTitles.put(key, index);
       index++;
     }
     
     // On an exception the map built so far is returned, and setData then fails on any title that
     // is missing.
     if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "generateKey", "", "", "Generated Key Arry ="+processTitles);
   }
   
   catch(Exception e)
   {
     cmonLog.stackTraceLog(className, "generateKey", "", "", "Exception in generating key Array =", e);
   }

   return processTitles;
  }
  
  private List<ContainerDataOBJ> getConatinerDAOList(JSONArray containerJson)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "getConatinerDAOList", "", "", "Method called.");
    try
    {
      List<ContainerDataOBJ> conDAOList = new ArrayList<>();
      
      for(Object obj:containerJson)
      {
        // Each array element is turned back into text and parsed again as its own object.
        JSONObject eachContnr = getJSONObject(obj.toString());
        ContainerDataOBJ conObj = new ContainerDataOBJ();
        JSONObject container = (JSONObject) eachContnr;
        Map<String, String> labels = null;
        labels = (Map<String, String>) container.get("Labels");
        
        // Containers without an Id or without any of the three Kubernetes labels are skipped.
        if(container.get("Id") == null || labels.get("io.kubernetes.container.name") == null || labels.get("io.kubernetes.pod.name") == null || labels.get("io.kubernetes.pod.uid") == null)
        {
          continue;
        }
        
        conObj.setContaineID((String) container.get("Id"));
        conObj.setContainerName((String) labels.get("io.kubernetes.container.name"));
        conObj.setPodName((String) labels.get("io.kubernetes.pod.name"));
        conObj.setPodID((String) labels.get("io.kubernetes.pod.uid"));
        conDAOList.add(conObj);
      }
      
      if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "getConatinerDAOList", "", "", "Generated container data object list = "+conDAOList);
      
      return conDAOList;
    } 
    
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "getConatinerDAOList", "", "", "Exception in parsing Container response = ", e);
      
      return null;
    }
  }
  
  private boolean printData()
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "printData", "", "", "method called.");

    String sample = null;
    
    try
    {
      // Only this pass's names are tracked, so a name missing from the pass stays only in
      // seqnVectorMap for the delete check.
      currVectorMap.clear();
      
      if (monParam != null)
      {
        // Sample markers wrap the pass only when more than one sample is configured.
        if (monParam.getNumSamples() > 1)
        {
          sample = "SAMPLE_BEGIN\n";
          sendData(sample);
        }
      }

      for(ProcessModel process:processList)
      {
        String compName = null;
        
        // Without a prefix the name is cluster, region, zone, node, pod, container and PID joined
        // by strVectorSeparator; with a prefix it is the prefix, pod, container and PID.
        if(vectorPrefix == null || vectorPrefix.isEmpty() || vectorPrefix.equalsIgnoreCase("NOPREFIX"))
          compName = cluster+strVectorSeparator+KubernetesNodeRegionZone.getGenericFactory(clusterIP).getRegion(cmonLog)+strVectorSeparator+KubernetesNodeRegionZone.getGenericFactory(clusterIP).getZone(cmonLog)+strVectorSeparator+KubernetesNodeRegionZone.getGenericFactory(clusterIP).getNode(cmonLog)+strVectorSeparator+process.getPodName()+strVectorSeparator+process.getContainerName()+strVectorSeparator+process.getProcessId();
        else
          compName = vectorPrefix+strVectorSeparator+process.getPodName()+strVectorSeparator+process.getContainerName()+strVectorSeparator+process.getProcessId();
         
        if(compName != null)
        {
          currVectorMap.put(compName, "");

          // The first time a name appears it gets the next ID and is sent as "0:<name>|<data>";
          // later passes send only "0|<data>" for that name.
          if (seqnVectorMap.get(compName) == null)
          {
            seqnVectorMap.put(compName, vecSeqID++);
            sample = seqnVectorMap.get(compName) + ":" + compName + "|" + process.printResult();
          } else
          {
            sample = seqnVectorMap.get(compName) + "|" + process.printResult();
          }

          if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "printData", "", "", "Sending sample data to NS/NDE = " + sample);
          sendData(sample);  
        }
      }

      // The persistent map and this pass's names go to a shared helper, and its result is sent
      // only when it is non-empty.
      String deleteVector = cmonUtils.getDeleteVectorsFromSample(seqnVectorMap, currVectorMap);
      if (!deleteVector.isEmpty())
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "printData", "", "", "Sending Delete Vector Message to NS/NDE = " + deleteVector);
        sendData(deleteVector); // Push to server buffer
      }

      // if smpNum is greater than 1 then send sample_end else don't
      if (monParam != null)
      {
        // Closes the SAMPLE_BEGIN sent above under the same condition, so the two markers are
        // always paired.
        if (monParam.getNumSamples() > 1)
        {
          sample = "SAMPLE_END\n";
          sendData(sample);
        }
      }
      return true;
    } 
    
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in print result = ", e);
      // Closing here means runOnce stops when it sees the false result.
      closeMonitor();
    }

    return false;
  }
  
  private String getCommandName(String type,String id)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "getCommandName", "", "", "Method called. Requested command for type ="+type+" and param ="+id);
    if(type.equals(TYPE_CONTAINER))
    {
      // With the default path this gives "curl --unix-socket /var/run/docker.sock
      // http:/containers/json".
      return "curl --unix-socket /var/run/docker.sock "+this.dockerAPI+"json";
    }
    
    else if(type.equals(TYPE_PROCESS) && id != null && !id.isEmpty())
    {
      // For container ID "abc" this gives ".../containers/abc/top?ps_args=aux"; a null or empty ID
      // falls through to null.
      return "curl --unix-socket /var/run/docker.sock "+this.dockerAPI+id+"/top?ps_args=aux";
    }
    
    return null;
  }
  
  @Override
  public void usage(String invalidAttribute)
  {
    // Reports the invalid or missing option as a Critical event and closes the monitor; callers
    // then return false.
    logEvent("Critical", "Error:" + invalidAttribute);
    closeMonitor();
  }

  /**
   * Standalone run: options come from the command line and samples are written to standard output.
   */
  public static void main(String[] args)
  {
    cm_container_ps_data_stats_ex cmd = new cm_container_ps_data_stats_ex();
    cmd.isFromMain = true;
    cmd.outToClient = new DataOutputStream(System.out);
    
    if (cmd.parseOption(args))
      cmd.runOnce();
  }  
  
  /**
   * Holds the Docker container ID and the container name, pod name and pod UID taken from its
   * Kubernetes labels; setData copies the names into each ProcessModel.
   */
  class ContainerDataOBJ
  {
    String containerName;
    String containeID;
    String podID;
    String podName;
    
    public String getContainerName()
    {
      return containerName;
    }
    public void setContainerName(String containerName)
    {
      this.containerName = containerName;
    }
    
    public String getContaineID()
    {
      return containeID;
    }
    public void setContaineID(String containeID)
    {
      this.containeID = containeID;
    }
    public String getPodID()
    {
      return podID;
    }
    
    public void setPodID(String podID)
    {
      this.podID = podID;
    }
    
    public String getPodName()
    {
      return podName;
    }
    
    public void setPodName(String podName)
    {
      this.podName = podName;
    }
    
    @Override
    public String toString()
    {
      return "ContainerDataOBJ [containerName=" + containerName + ", containeID=" + containeID + ", podID=" + podID + ", podName=" + podName + "]";
    }
  }
}
