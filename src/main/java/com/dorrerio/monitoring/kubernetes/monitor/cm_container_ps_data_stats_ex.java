/*
 * Polls the Docker Engine API over its local Unix socket with curl, picks the containers whose
 * Kubernetes pod-name label contains the -C pattern, and reports ps statistics for their processes
 * as numbered vectors. Options are parsed first. Then either printVector sends the vector list
 * once and closes, or runOnce loops through three steps. In each cycle getAndSetData rebuilds
 * processList from the container list and each container's top output, printData sends one sample
 * per process, and the loop checks for shutdown and sleeps for the interval. seqnVectorMap is
 * shared across cycles, so each vector name keeps its numeric id, and names that disappear are
 * reported in a DELETE_VECTOR message.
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
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Runs as a Monitor in one of three modes, chosen by the constructor used. Logging, output
 * (outToClient, sendData), interval, vectorPrefix, printLevel and closeMonitor are not declared
 * here and come from the superclass side, and the methods below rely on them.
 */
public class cm_container_ps_data_stats_ex extends cm_http_monitor_ex implements Monitor
{
  /**
   * Substrings read from -S. It stays null when -S is absent, and then every process of a matched
   * container is reported.
   */
  private ArrayList<String> prcsSearchPtrnList = null;
  /**
   * Substring that a container's pod-name label must contain; the test is case-sensitive, and
   * parseOption requires it.
   */
  String podSearchPattern = null;
  private static final String TYPE_CONTAINER = "container";
  private static final String TYPE_PROCESS = "process";
  
  /**
   * Processes gathered in the latest poll. getAndSetData clears it at the start and only setData
   * adds to it, so it holds one cycle's rows.
   */
  private ArrayList<ProcessModel> processList = new ArrayList<ProcessModel>();
  /**
   * Maps a vector name to its numeric id and is kept across cycles, so a process keeps the same id
   * while it stays present; an entry is removed once a cycle no longer produces that name.
   */
  private ConcurrentHashMap<String, Integer> seqnVectorMap = new ConcurrentHashMap<String, Integer>();
  /**
   * Next id to hand out. It only grows, so an id removed by DELETE_VECTOR is not given to a later
   * vector.
   */
  private int vecSeqID = 0;
  private MonParameters monParam = null;
  /**
   * Time zone id from -z, used to read the current clock time when the elapsed minutes of a
   * process are computed from a time-of-day start.
   */
  String dateZone = null;
  /**
   * Leading part of vector names when no prefix is given; the executor's cluster name or -w
   * replaces it.
   */
  String cluster = "default";
  /**
   * Path prefix for the Docker API request. getCommandName appends "json" or "<id>/top..."
   * directly, so a value given with -t needs its trailing slash.
   */
  String dockerAPI = "http:/containers/";
  
  String errMsg = "";
  
  //constructor
  public cm_container_ps_data_stats_ex(Server server)
  {
    // Used when the monitor serves a connected Server; startMonitor takes the output stream from
    // that Server later.
    this.debugLogfileName = "cm_container_ps_data_stats_ex_debug";
    this.errorLogfileName = "cm_container_ps_data_stats_ex_error";
    this.className = "cm_container_ps_data_stats_ex";
    this.server = server;
    this.monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }

  //constructor
  public cm_container_ps_data_stats_ex(MonitorExecutor executor)
  {
    // Used under a MonitorExecutor. The cluster name from its helper becomes the default for
    // vector names, and -w can still override it because options are parsed after construction.
    this.debugLogfileName = "cm_container_ps_data_stats_ex_debug";
    this.errorLogfileName = "cm_container_ps_data_stats_ex_error";
    this.className = "cm_container_ps_data_stats_ex";
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    if(executor.getServerAgentHelper().getClusterName() != null)
      cluster =  executor.getServerAgentHelper().getClusterName();
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }
  
  /**
   * Standalone constructor for main. With no Server or MonitorExecutor, parameters are passed as
   * null and main sets the output stream itself.
   */
  public cm_container_ps_data_stats_ex()
  {
    this.debugLogfileName = "cm_container_ps_data_stats_ex_debug";
    this.errorLogfileName = "cm_container_ps_data_stats_ex_error";
    this.className = "cm_container_ps_data_stats_ex";    
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }
 
  /**
   * Entry point when a Server or MonitorExecutor runs the monitor. It takes the option string from
   * whichever one is present and parses it, then either sends the vector list once (printLevel
   * "header") or enters the polling loop. Any exception is reported as ERR_E309, and the method
   * returns.
   */
  @Override
  public void startMonitor() 
  {
    try
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called");
      // Marks the run as not standalone; main sets it to true instead.
      isFromMain = false;
      String cmdLineArgs = null;    
      if(server != null)
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        cmdLineArgs = server.monParameters.cmdArgs;
      }
      else
      {  
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        cmdLineArgs = executor.getMonParameters().cmdArgs;
      }  
      // A false result means parseOption has already logged the problem, and for a missing
      // mandatory option it has also closed the monitor.
      if(!parseOption(cmonUtils.convertStringTOStringArray(cmdLineArgs)))
        return;
      if(printLevel.equals("header"))
        printVector(); 
      else
        runOnce();
    }  
    catch (Exception e) 
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor",e);
    }  
  }   

  /**
   * Unknown options are logged and skipped. -z and -C are mandatory. If either is missing, usage
   * closes the monitor and the method returns false.
   */
  @Override
  public boolean parseOption(String[] inputArg)
  {
    // Options can come in short or long form. Each flag variable records whether its option was
    // already seen, and it is passed to getAndCheckOptArg together with the option.
    cmonLog.debugLogAlways(className, "parseOption", "", "", "method called with arguments =" + inputArg);
    boolean containerNameOptionSet = false;
    boolean processOptionSet = false;
    boolean vectorPrefixOptionSet = false;
    boolean intervalOptionSet = false;
    boolean dateZoneSet = false;
    boolean connectTimeOutoptSet = false;
    boolean readTimeOutoptSet = false;
    boolean clusterOptSet = false;
    boolean containerPathOptSet = false;
    String processStringToBeMonitored = null;
    int c = 0;
 
    try
    {
      //Specifying the options
      LongOpt[] longOptions = new LongOpt[13];
      longOptions[0] = new LongOpt("container",LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longOptions[1] = new LongOpt("process",LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longOptions[2] = new LongOpt("vecPrefix",LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longOptions[3] = new LongOpt("interval",LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longOptions[4] = new LongOpt("timeFormat",LongOpt.REQUIRED_ARGUMENT, null, 'z');
      longOptions[5] = new LongOpt("connTimeout",LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longOptions[6] = new LongOpt("readTimeout",LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longOptions[7] = new LongOpt("region",LongOpt.REQUIRED_ARGUMENT, null, 'j');
      longOptions[8] = new LongOpt("zone",LongOpt.REQUIRED_ARGUMENT, null, 'Z');
      longOptions[9] = new LongOpt("node", LongOpt.REQUIRED_ARGUMENT, null, 'Q');
      longOptions[10] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longOptions[11] = new LongOpt("cluster",LongOpt.REQUIRED_ARGUMENT, null, 'w');
      longOptions[12] = new LongOpt("dockerAPI",LongOpt.REQUIRED_ARGUMENT, null, 't');
 
      // The short-option string mirrors the LongOpt table. A trailing colon means the option takes
      // an argument, so only -D stands alone.
      Getopt getOpt = new Getopt(className, inputArg, "C:S:X:i:z:w:j:Z:Q:o:R:t:D", longOptions);
      // Turns off Getopt's own error printing; unknown options arrive as '?' and are only logged.
      getOpt.setOpterr(false);
       
      int optionIndex = -1;
      while ((c = getOpt.getopt()) != -1)
      {
        switch (c)
        {
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) getOpt.getOptopt());
          break;

          case 'C':
            podSearchPattern = getAndCheckOptArg(containerNameOptionSet, c, getOpt);  
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Container Search Pattern  = " + podSearchPattern);
            containerNameOptionSet = true;
          break;

          case 'S':
            processStringToBeMonitored = getAndCheckOptArg(processOptionSet, c, getOpt);   //Reading comma separated process search patterns
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the processes Search Pattern  = " + processStringToBeMonitored);
            processOptionSet = true;
          break;

          case 'X': //Reading vector prefix.
            vectorPrefix = getAndCheckOptArg(vectorPrefixOptionSet, c, getOpt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + vectorPrefix);

            // NOPREFIX clears the prefix. printData then builds names from cluster, region, zone
            // and node, and printVector builds them from pod, container and process id alone.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";

            vectorPrefixOptionSet = true;
          break;

          case 'i'://Frequency
           
            String tempInterval = getAndCheckOptArg(intervalOptionSet, c, getOpt);
            intervalOptionSet = true;
              
            // runOnce uses the interval as its sleep time in milliseconds.
            interval = cmonUtils.ValidateInterval(tempInterval);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval(ms) = " + interval);
          break;

          case 'w':// cluster
            cluster = getAndCheckOptArg(clusterOptSet, c, getOpt) ;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the cluster = " + cluster);
            clusterOptSet = true;
          break;
          
          case 't':// docker API path
            dockerAPI = getAndCheckOptArg(containerPathOptSet, c, getOpt) ;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting containerPath  = " + dockerAPI);
            containerPathOptSet = true;
          break;
          
          case 'z'://time zone
            dateZone = getAndCheckOptArg(dateZoneSet, c, getOpt) ;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting date zone = " + dateZone);
            dateZoneSet = true;
          break;
            
          case 'D':             //for debugging purpose
            // Turns debug logging on through the shared config rather than through a local field.
            cmonConfig.addConfigParam("debugFlag","on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
          break;
 
          case 'o'://Connection timeout
            // The value is in seconds, so -o 5 gives a urlTimeout of 5000 ms. Zero or a negative
            // value keeps the current timeout. A non-numeric value throws NumberFormatException,
            // and the catch below turns that into a false return.
            int connectTo = Integer.parseInt(getAndCheckOptArg(connectTimeOutoptSet, c, getOpt) );
            if(connectTo > 0)
              urlTimeout = connectTo * 1000;
            cmonLog.debugLogAlways(className, "parseOption", "", "","Setting URL Timeout = " + urlTimeout );
            connectTimeOutoptSet = true;
          break;

          case 'R'://Read Timeout
            // Follows the same rule as -o: seconds are multiplied by 1000, and only positive
            // values are kept.
            int readTimeout = Integer.parseInt(getAndCheckOptArg(readTimeOutoptSet, c, getOpt) );
              if(readTimeout > 0)
                urlReadTimeout = readTimeout * 1000;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlReadTimeout);
            readTimeOutoptSet = true;
          break;
        }
      }

      // The mandatory checks run after all options are read, so the order of options on the
      // command line does not matter.
      if(!dateZoneSet)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E236", "Time Zone (-z/--timeFormat) is mandatory option.", executor, cmonLog);
        usage("Time Zone (-z/--timeFormat) is mandatory option.");
        return false;
      }

      if(podSearchPattern == null)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E220", "Pod search pattern is mandatory option <-C/--container [podSearchPattern]>", executor, cmonLog);
        usage("Pod search pattern is mandatory option <-C/--container [podSearchPattern]>");
        return false;
      }
      
  
      // For example, -S java,nginx gives the list [java, nginx]. An empty entry, as in
      // "java,,nginx", becomes "", which every command contains, so it matches all processes.
      if(processStringToBeMonitored != null)
      {
        String [] prcSserchPtrnArry = processStringToBeMonitored.split(",");
        prcsSearchPtrnList = new ArrayList<String>();
        for(String prcsName : prcSserchPtrnArry)
          this.prcsSearchPtrnList.add(prcsName);
      }
    } catch (Exception e)
    {
      // Any exception while parsing, such as a bad number for -o or -R, is reported as ERR_E270,
      // the method returns false, and the caller then stops.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      return false;
    }
    return true;
  }

  /**
   * Polling loop that runs until the test ends, a step fails or the connection is over; every exit
   * path logs the reason and calls closeMonitor before returning. Each cycle collects data, sends
   * it, checks the peer and then sleeps for interval milliseconds.
   */
  @Override
  public void runOnce()
  {
    cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    while(true)
     {
      try
      {
        // Checked first in each cycle so that no data is collected for a test that has already
        // finished.
        if(1 == cmonUtils.isTestOver(strTestRun, partitionID))
        {
          errMsg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID +". Hence closing monitor.";
          Utils.logErrorMsg(className, outToClient, "ERR_E296", errMsg, executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "", "", errMsg);
          closeMonitor();
          return;
        }

        //Here get process List
        if(!getAndSetData())
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E318", "Caught error in getting node metrics from heaster url, so closing monitor", executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "", "", "caught error in getting node metrics from heaster url, so closing monitor");
          logEvent("Critical", "Error in getting node metrics from heaster url, so closing monitor");
          closeMonitor();
          return;
        }
        else
        {
          if(!printData() )
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E278", "Caught error in print metrics, so closing monitor", executor, cmonLog);
            cmonLog.debugLog(className, "runOnce", "", "", "caught error in print metrics, so closing monitor");
            closeMonitor();
            return;
          }
        }
         //Here we read heartbeat message from server to keep persistant connection 
        if (server != null)          
        {
          // Under a Server, a closed connection ends the loop; under a MonitorExecutor, the
          // executor's own isMonitorOver flag is checked instead.
          if (server.readHearBeatMessageFromNS() == Server.CONNECTION_CLOSED)
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from NS.", executor, cmonLog);
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            return;
          }
        }
        else if(executor != null)
        {
          if(executor.isMonitorOver())
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from NS.", executor, cmonLog);
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            return;
          }
        }
        
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        // The sleep comes after sending, so the first sample goes out right after start and later
        // samples follow every interval.
        Thread.sleep(interval);
      }
      catch(Exception e)
      {
        // An exception anywhere in a cycle, including an interrupted sleep, ends the monitor
        // instead of retrying.
        Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
        logEvent("Critical", "Not able to get data, please check the given url.");
        closeMonitor();
        return;
      }
    }
  }

  /**
   * Runs a command line with Runtime.exec and returns its standard output with the lines joined
   * and no separators between them. Runtime.exec splits the string on whitespace, so no single
   * argument may contain a space. Returns null if starting the command or reading its output
   * throws.
   */
  public String runVectorCommand(String command)
  {
    Process cmdProcess = null;
    StringBuffer sampleData = new StringBuffer(); 
    cmonLog.debugLog(className, "runVectorCommand", "", "", "method called  to run command =."+command);
  
    try
    {
      long startTime = System.currentTimeMillis();
      cmdProcess = Runtime.getRuntime().exec(command);
      BufferedReader reader = new BufferedReader(new InputStreamReader(cmdProcess.getInputStream()));
      String row = null;
      // Reading to the end of the stream waits until the command stops writing; standard error is
      // not read.
      while ((row = reader.readLine()) != null)
      {
        sampleData.append(row);
      }
      cmonLog.debugLog(className, "runVectorCommand", "", "", "Time taken in executing command is = "+(System.currentTimeMillis() - startTime)+" ms. and command oucome is = "+sampleData.toString());
    } 
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "runVectorCommand", "", "", "Exception in running command = "+command+" = ", e);
      return null;
    }  
    finally
    {
      // Runs on both success and failure, so the child's streams are closed and the process is
      // waited for in both cases.
      stopCmd(cmdProcess);
    }
    return sampleData.toString();
  }
  
  /**
   * Closes all three streams of the child, destroys it and then waits for it. The exit value is
   * only logged, and errors are logged and not rethrown, so the caller carries on.
   */
  public void stopCmd(Process cmdProcess)
  {
    if(cmdProcess != null)
    {
      cmonLog.debugLog(className, "stopCmd", "", "", "Method called.");
      try 
      {
        String OS = System.getProperty("os.name").trim().toLowerCase();
	  
        cmdProcess.getErrorStream().close();
        cmdProcess.getOutputStream().close();
        cmdProcess.getInputStream().close();
        cmdProcess.destroy();
        // waitFor blocks until the process has ended and gives its exit value.
        int result = cmdProcess.waitFor();
	  
        if(result != 0)
          cmonLog.debugLog(className, "stopCmd", "", "", "Process not successfully terminated."); 
        else
          cmonLog.debugLog(className, "stopCmd", "", "", "Process successfully terminated. Socket = "); 
      }
      catch (Exception e)
      {
        cmonLog.stackTraceLog(className, "stopCmd", "", "", "Exception in destroy/waitfor Unix process.", e);
        cmonLog.debugLog(className, "stopCmd", "", "", "Exception in destroy/waitfor method"); 
      }
    }
    else
      cmonLog.debugLog(className, "stopCmd", "", "", "Process is already null");
  }
  
  /*************
   This method lists the containers through the docker socket and collects
   the processes of the containers whose pod name matches the search pattern
  *********/
  private boolean getAndSetData()
  {
    // Returns false only when the container list cannot be fetched or parsed, or when an exception
    // escapes. A failure for a single container is logged and skipped, so a true result can come
    // with an empty processList.
    cmonLog.debugLogAlways(className, "getAndSetData", "", "", "Method called.");
    JSONObject jsonObj = null;
    String containerCommand = "";
    try
    {
      //Here it fetches the container list in Json from the docker API
      containerCommand = getCommandName(TYPE_CONTAINER,"");
      
      String data = runVectorCommand(containerCommand);
      cmonLog.debugLog(className, "getAndSetData", "", "", "Response captured for Command =" + containerCommand + " = [ " + data + " ]");
      // Both null, meaning the command failed, and empty output count as failure and end the
      // cycle.
      if(data == null || data.equals(""))
      {
        cmonLog.errorLog(className, "getAndSetData", "", "", "Response = " + data +" for command =" + containerCommand + " hence ");
        return false;
      }
      
      //Converting data to json format
      JSONArray jsonArray = getJSONArray(data);
      // A null from getJSONArray means the output is not a JSON array, and that case is treated
      // like no response.
      if(jsonArray == null)
      {
        cmonLog.errorLog(className, "getAndSetData", "", "", "Response Object is not in json format = "+jsonArray+" for command = [ "+ containerCommand + " ]");
        return false;
      }
      
      // If building the list throws, it returns null; the loop below then throws on it, and the
      // catch turns that into false.
      ArrayList<ContainerDataOBJ> containerDataOBJ = getConatinerDAOList(jsonArray);
      
      //clear old list
      processList.clear();
     
      for(ContainerDataOBJ containerDOBJ : containerDataOBJ)
      {
        // The match is a plain substring test: the pattern "web" selects pods named "web-7f9c" and
        // "my-web" alike. Containers without a pod-name label are skipped.
        if(containerDOBJ.getPodName() == null || containerDOBJ.getPodName().equals("") || containerDOBJ.getPodName().indexOf(podSearchPattern) == -1)
          continue;
        
        //Run command for process
        String processCommand = getCommandName(TYPE_PROCESS, containerDOBJ.getContaineID());
        
        // Makes one curl call per matched container, one after another, so a cycle takes longer as
        // more containers match.
        String containerProcessData = runVectorCommand(processCommand);
        
        if(containerProcessData == null || containerProcessData.equals(""))
        {
           cmonLog.errorLog(className, "printVector", "", "", "Command out put is = "+containerProcessData+" hence ignoring the container command  response = "+ processCommand +", where container name = " + containerDOBJ.getContainerName() + " , container id = "+ containerDOBJ.getContaineID() +", and container pod name =" + containerDOBJ.getPodName());
            continue;
        }
        
        // The top response is an object holding the Titles and Processes arrays; generateKey reads
        // Titles and generateProcessData reads Processes.
        jsonObj = getJSONObject(containerProcessData);
        
        if(jsonObj == null)
        {
          cmonLog.errorLog(className, "getAndSetData", "", "", "Response Object is not in json format = "+containerProcessData+" for command = [ "+ processCommand + " ]");
          continue;
        }
        
        //get key map for the process to parse json object
        HashMap<String, Integer> keyArrayMap = generateKey(jsonObj);
        
        cmonLog.debugLog(className, "getAndSetData", "", "", "Generated Key Map = "+keyArrayMap);
        
        //now extract processdata 
        boolean isDataSet =  generateProcessData(keyArrayMap, containerDOBJ, jsonObj);
        
        // A false result means this container's rows stopped being read partway; rows already
        // added stay in processList.
        if(!isDataSet)
          cmonLog.errorLog(className, "getAndSetData", "", "", "Error in setting data for response Process = "+jsonObj);    
      }
    } 
    catch(Exception e )
    {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception in setting data =", e);
      return false;
    }
    return true;
   
  }

  /**
   * Reads one ps row, an array of strings, into processModel using the column positions in
   * keyArrayMap. The model is added to processList only after every field has been read, so a row
   * that fails partway is not reported. Returns false if PID is missing or if any lookup or number
   * parse throws.
   */
  private boolean setData(ProcessModel processModel, HashMap<String, Integer> keyArrayMap, JSONArray responsedata, ContainerDataOBJ containerDataOBJ)
  {
    cmonLog.debugLog(className, "setData", "", "", "Method called.");
    
    try
    {
      int psIndex = 0;
      //Process Id
      psIndex = keyArrayMap.get("PID");
      // An index past the end of a short row throws, and the catch below ends that row.
      String processID = (String)responsedata.get(psIndex);
      if(processID == null)
      {
        cmonLog.errorLog(className, "setData", "", "", "Method called. Process id not found in json object hence ignoring = "+responsedata);
        return false;
      }
      processModel.setProcessId(processID);
        
      //setCpuPCT
      psIndex = keyArrayMap.get("%CPU");
      String cpuPercentage = (String)responsedata.get(psIndex);
      // %CPU, %MEM, VSZ and RSS are stored as doubles; a non-numeric value throws, and the row is
      // dropped.
      if(cpuPercentage != null)
        processModel.setCpuPCT(Double.parseDouble(cpuPercentage));
      
      //setMemoryPCT   
      psIndex = keyArrayMap.get("%MEM");
      String memPecentage = (String)responsedata.get(psIndex);
      if(memPecentage !=null)
        processModel.setMemoryPCT(Double.parseDouble(memPecentage));
      
      //setVirtualMemSize
      psIndex = keyArrayMap.get("VSZ");
      String virtureMemory = (String)responsedata.get(psIndex);
      if(virtureMemory != null)
        processModel.setVirtualMemSize(Double.parseDouble(virtureMemory));
      
      //setRssMemory
      psIndex = keyArrayMap.get("RSS");
      String rssMemory = (String)responsedata.get(psIndex); 
      if(rssMemory != null)
        processModel.setRssMemory(Double.parseDouble(rssMemory));
      
      //setElapsedTime
      psIndex = keyArrayMap.get("START");
      String elaspedtimeString = (String)responsedata.get(psIndex);
      cmonLog.debugLogAlways(className, "setData", "", "", "ElapsedTime process = "+elaspedtimeString);
      if(elaspedtimeString != null)
      {
        double elaspedminute = 0;
        
        // A START value with a colon is a time of day. Anything else goes to getMinuteFromDate as
        // a month-day or a year.
        if(elaspedtimeString.indexOf(":") > -1)
        {  
          //get hour minute
          Calendar calendar1 = Calendar.getInstance();
          cmonLog.debugLog(className, "setData", "", "", "Current Time=" + calendar1.getTime());
          Date date = new Date();
          // The current time is formatted in the -z zone, so the current time and the process time
          // are both minutes since midnight on the same clock.
          DateFormat sdf = new SimpleDateFormat("HH:mm");
          sdf.setTimeZone(TimeZone.getTimeZone(dateZone));
          String hourMinute = sdf.format(date);
          cmonLog.debugLog(className, "setData", "", "", "Current Hour Minute =" + hourMinute + " And process time =" + elaspedtimeString);
          double currTimeMinute = getMinuteFromTime(hourMinute, TYPE_PROCESS);
          double processTimeForAtribute = getMinuteFromTime(elaspedtimeString, TYPE_PROCESS);
          // Both values are minutes since midnight. A process started at 09:15 and seen at 14:30
          // gives 870 - 555 = 315 minutes. A start time later than the current clock time is taken
          // as yesterday, so a full day is added.
          elaspedminute = currTimeMinute - processTimeForAtribute;
          if(elaspedminute < 0)
            elaspedminute += 24 * 60;
          cmonLog.debugLog(className, "setData", "", "", "Elapsed Time =" + elaspedminute);
        }  
        else
           elaspedminute = getMinuteFromDate(elaspedtimeString);
                  
        // The elapsed time is stored in minutes in both branches.
        processModel.setElapsedTime(elaspedminute);
      }
      
      //setCpuTime
      psIndex = keyArrayMap.get("TIME");
      String cpuTimeString = (String)responsedata.get(psIndex);
      cmonLog.debugLogAlways(className, "setData", "", "", "CPU Time cpuTimeInfo = "+cpuTimeString);
      
      if(cpuTimeString != null)
      {
        double cpuTimeinSec = 0;
      
        // A TIME value with colons is cumulative CPU time. Type "cpu" makes a two-part value read
        // as minutes and seconds: "1:30" gives 90 seconds, returned as 1.5 minutes, and "01:02:03"
        // gives 3723 seconds, returned as 62.05.
        if(cpuTimeString.indexOf(":") > -1)
        {
          String timeString = cpuTimeString;
          cpuTimeinSec = getMinuteFromTime(timeString, "cpu");
        }
        else
          cpuTimeinSec = getMinuteFromDate(cpuTimeString);
        
        // The stored value is in minutes, as returned by getMinuteFromTime or getMinuteFromDate.
        processModel.setCpuTime(cpuTimeinSec);
      }
      
      // Container and pod names come from the Kubernetes labels and later form part of the vector
      // name.
      processModel.setContainerName(containerDataOBJ.getContainerName());
      processModel.setPodName(containerDataOBJ.getPodName());
      
      cmonLog.debugLog(className, "setData", "", "", "Generated process model object ="+processModel.toString());
      processList.add(processModel);
      
    }  
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "setData", "", "", "Exception in setting data = ", e);
      return false;
    }
    return true;
  }
  
  //This method parses the process list of a container and stores the processes to be monitored
  private boolean generateProcessData(HashMap<String, Integer> keyArrayMap, ContainerDataOBJ containerOBJ, JSONObject processBlock)
  {
    // Iterates over the Processes rows. With -S patterns, a row is kept only if its COMMAND
    // contains one of the patterns; without them every row is kept. Returns false if an exception
    // stops the loop, which leaves the container's later rows unread.
    cmonLog.debugLog(className, "generateProcessData", "", "", "Method called.");
    try
    {
      JSONArray processesName = (JSONArray) processBlock.get("Processes");
      for(Object processObj : processesName)
      {
        JSONArray processesNameArry = (JSONArray) processObj;
        // Each row gets a new model, so a row that setData rejects leaves no shared state behind.
        ProcessModel processModel = new ProcessModel();
        if(prcsSearchPtrnList != null && prcsSearchPtrnList.size() > 0)
        {  
          //check if process is need to be monitor or not 
          boolean isProcessRequired = false;
          
          // A row whose COMMAND is null makes indexOf throw, and that ends this container's
          // remaining rows.
          String command = (String)processesNameArry.get(keyArrayMap.get("COMMAND"));
          
          for(int i = 0; i < prcsSearchPtrnList.size(); i++)
          {
            // For example, with the patterns [java, nginx], the command "nginx: worker process"
            // fails the first test and passes the second.
            int commandIndex = command.indexOf(prcsSearchPtrnList.get(i));
            if(commandIndex != -1)
            {
              isProcessRequired = setData(processModel, keyArrayMap, processesNameArry, containerOBJ);
              // The loop stops after the first successful setData, so a row that matches several
              // patterns is added once. After a failed setData, the next pattern is tried on the
              // same row.
              if(isProcessRequired)
                break;
            }  
          }  
        }
        else
        {
          String command = (String)processesNameArry.get(keyArrayMap.get("COMMAND"));
          boolean isDataSet = setData(processModel, keyArrayMap, processesNameArry, containerOBJ);
          
          if(isDataSet)
            cmonLog.debugLog(className, "generateProcessData", "", "", "Successfully set data for process object =" + processesNameArry);
          else
            cmonLog.errorLog(className, "generateProcessData", "", "",  "Error in setting data into model for object = "+processesNameArry);
        }  
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "generateProcessData", "", "", "Exception in generating process data = ", e);
      return false;
    }  
    return true;
  }
  
  //date format eg May12
  private double getMinuteFromDate(String time)
  {
    // Returns the minutes from midnight of the given start date until now, or 0 when the text
    // cannot be parsed. Three forms are handled: a month and day separated by a space, a short
    // single token taken as a year, and a month joined to a two-digit day.
    cmonLog.debugLog(className, "getMinuteFromDate", "", "", "Method called to converting date =" + time + " into minute.");
    double timeInminute = 0;
    try
    {
      String []timeines = time.split(" ");
      
      String month = "", day = "", year = "";
      // With two tokens, a month abbreviation such as "May" becomes month 5, the second token is
      // the day, and the current year is assumed.
      if(timeines.length == 2)
      {
        month = getMonth(timeines[0]);
        day = timeines[1];
        year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
      }  
      else if (time.length() <= 4)
      {  
        
        // A token of four characters or fewer is read as a year and converted with 365-day years.
        // A year two before the current one gives 2 * 365 * 24 * 60 = 1051200 minutes. A
        // non-numeric token throws, and 0 is returned.
        return (Long.parseLong(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))) - Long.parseLong(time)) * 365 * 24 * 60;
      }  
      else
      {
        // In the joined form, the last two characters are the day and the characters before them
        // are the month name.
        day = time.substring(time.length() - 2, time.length());
        month = getMonth(time.substring(0, time.length() - 2));
        year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
      }  
       
      // Parsed in the JVM's default time zone, not the -z zone that is used for times of day.
      SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      Date date = format1.parse(year + "-" + month + "-" + day + " 00:00:00");
      // A month and day later than today must belong to last year, since the process has already
      // started, so the year is reduced by one.
      if(date.getTime() > System.currentTimeMillis())
        date = format1.parse((Integer.parseInt(year) - 1) + "-" + month + "-" + day + " 00:00:00");
      
      long startTime = date.getTime();
      
      // Milliseconds are turned into minutes: a start exactly one day ago gives 86400000 / 1000 /
      // 60 = 1440.
      timeInminute = ((System.currentTimeMillis() - startTime) / 1000.0)/ 60.0;
    }
    catch(Exception e)
    {
      // An unknown month name makes getMonth return null, so the date text fails to parse and the
      // method returns 0.
      cmonLog.stackTraceLog(className, "getMinuteFromDate", "", "", "Exception in parsing date = ", e);
    }
    return timeInminute;
  }

  /**
   * Maps English three-letter month abbreviations, in any case, to the numbers 1 to 12 without
   * leading zeros; any other text returns null.
   */
  private String getMonth(String monthName)
  {
    cmonLog.debugLog(className, "getMonth", "", "", "Method called. Month passed as a parameters =" + monthName);
    if(monthName.equalsIgnoreCase("Jan"))
      return "1";
    else if(monthName.equalsIgnoreCase("Feb"))
      return "2";
    else if(monthName.equalsIgnoreCase("Mar"))
      return "3";
    else if(monthName.equalsIgnoreCase("Apr"))
      return "4";
    else if(monthName.equalsIgnoreCase("May"))
      return "5";
    else if(monthName.equalsIgnoreCase("Jun"))
      return "6";
    else if(monthName.equalsIgnoreCase("Jul"))
      return "7";
    else if(monthName.equalsIgnoreCase("Aug"))
      return "8";
    else if(monthName.equalsIgnoreCase("Sep"))
      return "9";
    else if(monthName.equalsIgnoreCase("Oct"))
      return "10";
    else if(monthName.equalsIgnoreCase("Nov"))
      return "11";
    else if(monthName.equalsIgnoreCase("Dec"))
      return "12";
  
    return null;
  }
  
   /**
    * This method converts time in string format to Minutes
    */
  private double getMinuteFromTime(String time, String type)
  {
    // Builds a total in seconds and then divides it by 60; type decides how a two-part value is
    // read. If any part fails to parse, 0 is returned, because the total is only set after all of
    // its parts parse.
    cmonLog.debugLog(className, "getMinuteFromTime", "", "", "Method called. Time passed as a parameteres =" + time);
    double timeInSeconds = 0;
    try
    {
      String []timeArry = time.split(":");

      int hour = 0;
      int min = 0;
      int sec = 0;
    
      int len = timeArry.length;
      // Three parts are always hours, minutes and seconds: "02:10:30" gives 7830 seconds, or 130.5
      // minutes.
      if(len == 3)
      {
        hour = Integer.parseInt(timeArry[0]);
        min  = Integer.parseInt(timeArry[1]);
        sec  = Integer.parseInt(timeArry[2]);

        timeInSeconds = hour * 60 * 60.0 + min * 60 + sec;
      }
      else if(len == 2 && type.equals(TYPE_PROCESS))
      {
        // For process start times, two parts are hours and minutes: "09:15" gives 33300 seconds,
        // or 555 minutes.
        hour = Integer.parseInt(timeArry[0]);
        min  = Integer.parseInt(timeArry[1]);
        
        timeInSeconds = hour * 60 * 60.0 + min * 60.0;
      }
      else if(len == 2 && type.equals("cpu"))
      {
        // For CPU time, two parts are minutes and seconds: "3:07" gives 187 seconds.
        min = Integer.parseInt(timeArry[0]);
        sec = Integer.parseInt(timeArry[1]);
       
        timeInSeconds = min * 60.0 + sec;
      }
      else if(len == 1)
      {
        // A single number is taken as seconds. A two-part value with any other type leaves the
        // total at 0.
        timeInSeconds = Double.parseDouble(timeArry[0]);
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "getMinuteFromTime", "", "", "Exception in converting time = "+time+" in seconds = ", e);
      return timeInSeconds;
    }
    return timeInSeconds / 60.0;
  }

  //This method is used to get key name and their array index for parsing json
  private HashMap<String, Integer> generateKey(JSONObject processBlock)
  {
    // Returns a map from column name to index for the top rows. The defaults follow the ps aux
    // column order and are then overwritten by the positions in the response's Titles, so a
    // different column order is still read correctly. Titles that are not among the defaults are
    // added as new keys.
    cmonLog.debugLog(className, "generateKey", "", "", "Method called.");
    
    HashMap<String, Integer> keyArrayMap = new HashMap<String, Integer>();
    keyArrayMap.put("USER",0);
    keyArrayMap.put("PID",1);
    keyArrayMap.put("%CPU",2);
    keyArrayMap.put("%MEM",3);
    keyArrayMap.put("VSZ",4);
    
    keyArrayMap.put("RSS",5);
    keyArrayMap.put("TTY",6);
    keyArrayMap.put("STAT",7);
    keyArrayMap.put("START",8);
    keyArrayMap.put("TIME",9);
    keyArrayMap.put("COMMAND",10);
    
    try
    {
      // If Titles is missing or is not an array of strings, the catch returns the map as filled so
      // far, which starts from the defaults.
      JSONArray processe = (JSONArray) processBlock.get("Titles");
      int indx = 0;
      for(Object ttle : processe)
      {
        String key = (String)ttle;
        keyArrayMap.put(key, indx);
        indx++;
      }
      cmonLog.debugLog(className, "generateKey", "", "", "Generated Key Arry =" + keyArrayMap);
      return keyArrayMap;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "generateKey", "", "", "Exception in generating key Array =",e);  
    }  
    return keyArrayMap;
  }
  
  //This method builds the container data list from the docker container list
  private ArrayList<ContainerDataOBJ> getConatinerDAOList(JSONArray psresultObjaect)
  {
    // Turns each element of the container list into a ContainerDataOBJ that holds the Id and three
    // Kubernetes labels. Any failure, such as an element without Labels, drops the whole list and
    // returns null.
    cmonLog.debugLog(className, "getConatinerDAOList", "", "", "Method called.");
    JSONObject jsonObj = null;
    try
    {
      ArrayList<ContainerDataOBJ> containerDAOList = new ArrayList<ContainerDataOBJ>();
      
      for(Object eleData : psresultObjaect)
      {
        // Each element is serialized with toString and parsed again through getJSONObject to
        // obtain a JSONObject.
        jsonObj = (JSONObject)getJSONObject(eleData.toString());
        ContainerDataOBJ containerDAO = new ContainerDataOBJ();
        JSONObject jsonOBJ = (JSONObject) jsonObj;
        JSONObject lableJsonObj = null; 
        
        lableJsonObj = (JSONObject)jsonOBJ.get("Labels");
        
        containerDAO.setContaineID((String) jsonOBJ.get("Id"));
        // An absent label gives a null field; a null pod name later makes getAndSetData skip the
        // container.
        containerDAO.setContainerName((String) lableJsonObj.get("io.kubernetes.container.name"));
        containerDAO.setPodName((String) lableJsonObj.get("io.kubernetes.pod.name"));
        containerDAO.setPodID((String) lableJsonObj.get("io.kubernetes.pod.uid"));

        containerDAOList.add(containerDAO);
      }
      cmonLog.debugLog(className, "getConatinerDAOList", "", "", "Generated container data object list = "+containerDAOList);
      return containerDAOList;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "getConatinerDAOList", "", "", "Exception in parsing Container response = ", e);
      return null;
    }
  }

  private boolean printData()
  {
    // Sends one cycle of samples: a line for each collected process, then a delete message for
    // vectors that did not appear in this cycle. The sample begin and end markers are sent only
    // when more than one sample is configured.
    cmonLog.debugLog(className, "printData", "", "", "method called.");
    try
    {
      if(monParam != null && monParam.getNumSamples() > 1)
      {
        //Here we send sample begin event when the total count is more than 1 sample.
        sendData("SAMPLE_BEGIN\n");
      }  
      ArrayList<String> currentVecList = new ArrayList<String>();
      String processData = "NA";
      
      for(ProcessModel processOBJ : processList)
      {
        // Without a prefix, the name is cluster, region, zone, node, pod, container and process id
        // joined by strVectorSeparator. Region, zone and node are fetched from
        // KubernetesNodeRegionZone for each process.
        String vectorName = cluster + strVectorSeparator + KubernetesNodeRegionZone.getGenericFactory().getRegion(cmonLog) + strVectorSeparator + KubernetesNodeRegionZone.getGenericFactory().getZone(cmonLog) + strVectorSeparator + KubernetesNodeRegionZone.getGenericFactory().getNode(cmonLog) + strVectorSeparator + processOBJ.getPodName() + strVectorSeparator + processOBJ.getContainerName() + strVectorSeparator + processOBJ.getProcessId();
        
        // With a prefix, the prefix takes the place of the cluster, region, zone and node parts.
        if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
          vectorName = vectorPrefix + strVectorSeparator + processOBJ.getPodName() + strVectorSeparator + processOBJ.getContainerName() + strVectorSeparator + processOBJ.getProcessId();
        
        if(vectorName != null)
        {
          String dataSent = "";
          
          currentVecList.add(vectorName);
          // The first time a name is seen, it gets the next id and "id:name|data" is sent so the
          // receiver learns the name; later cycles send only "id|data". For example, the first new
          // vector becomes 0 and sends "0:name|...", and the next cycle sends "0|...".
          if(seqnVectorMap.get(vectorName) == null)
          {
            seqnVectorMap.put(vectorName, vecSeqID++);
            processData  =  seqnVectorMap.get(vectorName) + ":"+ vectorName +"|" + processOBJ.printResult();
          }  
          else
          {
            processData = seqnVectorMap.get(vectorName)  + "|" + processOBJ.printResult();
          }  
          cmonLog.debugLog(className, "printData", "", "", "Sending sample data to NS/NDE = "+ processData);
          sendData(processData);
        }
      }
      //Here we are deleting vectors
      Set<String> vectorSet = Utils.getKeySet(seqnVectorMap);
          
      // Names that are in the map but were not produced this cycle are collected as "id:name "
      // pairs and removed, giving for example "DELETE_VECTOR|3:a 5:b " for two processes that
      // vanished.
      StringBuffer deleteVectroSb = new StringBuffer();
     
      for(String vectorInMap : vectorSet)
      {
        if(!currentVecList.contains(vectorInMap))
        {  
          // The id is read before the entry is removed so that it can go into the message.
          deleteVectroSb.append(seqnVectorMap.get(vectorInMap)).append(":").append(vectorInMap).append(" ");
           //Remove vector from Map 
          seqnVectorMap.remove(vectorInMap);
        }
      }
      
      // The delete message is sent only when at least one vector vanished.
      if(!deleteVectroSb.toString().equals(""))
      {
        //sending here delete vector message
        String deleteVector = "DELETE_VECTOR|" + deleteVectroSb.toString();
        cmonLog.debugLogAlways(className, "printData", "", "", "Sending Delete Vector Message to NS/NDE = "+deleteVector);
        sendData(deleteVector + "\n");
      }
      
       if(monParam != null && monParam.getNumSamples() > 1)
       {
         //Here we send sample end event when the total count is more than 1 sample.
         sendData("SAMPLE_END\n");
       }  
    } 
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in print result = ", e);
      logEvent("Critical", "command not executed successfully hence closing connection with monitor");
      closeMonitor();
    }    
    return true;
  }
 
  private String getCommandName(String type, String containerID)
  {
    // Builds the curl command for the Docker Engine API on the local Unix socket. Type container
    // gives the container list, and type process gives top with ps_args=aux for one container, so
    // id abc with the default prefix yields ".../containers/abc/top?ps_args=aux". Returns null for
    // any other type or for an empty id.
    cmonLog.debugLog(className, "getCommandName", "", "", "Method called. Requested command for type =" + type + " and param =" + containerID);
    if(type.equals(TYPE_CONTAINER))
      return "curl --unix-socket /var/run/docker.sock " + dockerAPI + "json";
    else if(type.equals(TYPE_PROCESS) && containerID != null && !containerID.equals(""))
      return "curl --unix-socket /var/run/docker.sock " + dockerAPI + containerID + "/top?ps_args=aux";
    else
      return null;
  }
  
  /**
   * Reports the error as a critical event and closes the monitor; it prints no usage text.
   */
  @Override
  public void usage(String error)
  {
    logEvent("Critical", "Error:" + error);
    closeMonitor();
  }

  /**
   * Standalone run that writes to standard output and, like startMonitor, either prints the vector
   * list once or polls until stopped.
   */
  public static void main(String[] args) 
  {
    cm_container_ps_data_stats_ex monRef = new cm_container_ps_data_stats_ex();
    monRef.isFromMain = true;
    monRef.outToClient = new DataOutputStream(System.out);
    if(!monRef.parseOption(args))
      return;
    if(monRef.printLevel.equalsIgnoreCase("header"))
    {  
      monRef.printVector();
      monRef.closeMonitor();
    }  
    else 
      monRef.runOnce();
  }  
  
  //***********This method print vector name***************
  private void printVector()
  {
    // Does one collection and sends all vector names on a single line as "id:name " entries, or
    // sends a no-vectors warning when nothing was collected. Names here are pod, container and
    // process id, or those with vectorPrefix in front, without the cluster, region, zone and node
    // parts that printData uses. The monitor is closed at the end in every case.
    cmonLog.debugLog(className, "printVector", "", "", "method called.");
    try
    {
      boolean flag = false;
      flag = getAndSetData();

      // A failed collection and an empty process list both lead to the warning branch.
      if(flag && processList.size() > 0)
      {
        StringBuffer sb = new StringBuffer();
        
        for(ProcessModel processOBJ : processList)
        {
          String vectorName = processOBJ.getPodName() + strVectorSeparator + processOBJ.getContainerName() + strVectorSeparator + processOBJ.getProcessId();

          if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
            vectorName = vectorPrefix + strVectorSeparator +  processOBJ.getPodName() + strVectorSeparator + processOBJ.getContainerName() + strVectorSeparator + processOBJ.getProcessId();
          
          // Ids are assigned the same way as in printData, starting from 0 for a new object.
          if(seqnVectorMap.get(vectorName) == null)
            seqnVectorMap.put(vectorName, vecSeqID++);

          sb.append(seqnVectorMap.get(vectorName) + ":" + vectorName +" ");
        }
        sendData(sb.toString()+"\n");

      }
      else
      {
         sendData("Warning: No vectors.\n");
         cmonLog.debugLogAlways(className, "printVector", "", "", "Sending warning as no  vectors");
         logEvent("Critical", "Metrics are not found for any container process, Sending warning as no  vectors.");
      }  
    }  
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "printVector", "", "", "Exception in print vector = ", e);
    }
    closeMonitor();
  }
    
  //Getter and setter()
  class ContainerDataOBJ
  {
    /**
     * Holds one container's Docker id and Kubernetes labels as read by getConatinerDAOList; any
     * field may be null when its source value is missing.
     */
    String containerName;
    String containeID;
    String podID;
    String podName;

    public  String getContainerName()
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
      return "ContainerDataOBJ [containerName=" + containerName + ", containeID=" + containeID + ", podID=" + podID + ", podName=" + podName +"]";
    }
  }
}
