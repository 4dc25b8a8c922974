/*
 * Collects per-process CPU, memory and time figures for processes inside Kubernetes pod containers
 * and sends them as numbered vectors, calling the Docker Engine API over its Unix socket with
 * curl. After parseOption has set the pod pattern and time zone, each cycle runs getAndSetData. It
 * lists containers and keeps those whose pod-name label contains the pattern. For each kept
 * container it runs a top query, maps the columns with generateKey and turns the rows into
 * ProcessModel objects through generateProcessData and setData. printData then streams those rows,
 * while printVector lists the vector names once for the header level. processList is rebuilt every
 * cycle, but seqnVectorMap and vecSeqID persist, so a vector keeps its id until it disappears;
 * runOnce repeats the cycle every interval ms and checks the heartbeat or executor state between
 * cycles.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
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
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Relies on inherited fields such as cmonLog, interval, vectorPrefix, strVectorSeparator,
 * printLevel and the URL timeouts, and on inherited helpers such as sendData, closeMonitor,
 * getJSONArray, getJSONObject and getAndCheckOptArg, none of which are declared here.
 */
public class cm_container_ps_data_stats extends cm_http_monitor_ex implements Monitor 
{
  /**
   * Comma-separated -S patterns; null when -S is absent, in which case every process row of a
   * matching container is kept.
   */
  private ArrayList<String> prcsSearchPtrnList = null;
  /**
   * Substring that a container's pod-name label must contain for its processes to be queried; set
   * by -C and required by parseOption.
   */
  String podSearchPattern = null;

  private static final String TYPE_CONTAINER = "container";
  private static final String TYPE_PROCESS = "process";
  
  /**
   * Process rows of the current cycle; cleared in getAndSetData once a valid container listing
   * arrives, filled by setData, then read by printData or printVector.
   */
  private ArrayList<ProcessModel> processList = new ArrayList<>();
  
  /**
   * Maps each vector name to its numeric id while the vector keeps appearing; printData removes an
   * entry when a cycle no longer reports that vector.
   */
  private ConcurrentHashMap<String, Integer> seqnVectorMap = new ConcurrentHashMap<String, Integer>();
  /**
   * Next id to hand out; it only increases, so an id freed by a deleted vector is never given to a
   * new one.
   */
  private int vecSeqID = 0;
  private MonParameters monParam = null;  
  
  /**
   * Zone id from -z, used to render the current time as HH:mm for comparison with a process START;
   * TimeZone.getTimeZone falls back to GMT for an id it does not recognise.
   */
  String dateZone = null;

  //Docker API base path, can be overridden with -t/--dockerAPI
  String dockerAPI = "http:/containers/";
 
  /**
   * Constructor for runs on a server connection; the output stream and the argument string are
   * taken from the server later, in startMonitor.
   */
  public cm_container_ps_data_stats(Server s)
  {
        this.server = s;
        this.monParam = s.monParameters;
        this.debugLogfileName = "cm_container_ps_data_stats_debug";
        this.errorLogfileName = "cm_container_ps_data_stats_error";
        className = "cm_container_ps_data_stats";
        configureLogsAndParam(s.monParameters);     
        setLogger(cmonLog);
  }
  
  /**
   * Constructor for runs driven by a MonitorExecutor; server stays unset, so startMonitor reads
   * arguments from the executor and runOnce polls executor.isMonitorOver instead of reading a
   * heartbeat.
   */
  public cm_container_ps_data_stats(MonitorExecutor me)
  {
        this.executor = me;
        this.monParam = executor.getMonParameters();    
        this.debugLogfileName = "cm_container_ps_data_stats_debug";
        this.errorLogfileName = "cm_container_ps_data_stats_error";
        className = "ccm_container_ps_data_stats";
        configureLogsAndParam(me.getMonParameters());     
        setLogger(cmonLog);
  }
  
  /**
   * Constructor for standalone use from main, which supplies standard output afterwards; no
   * parameters exist yet, so configuration starts from null.
   */
  public cm_container_ps_data_stats()
  {
        this.debugLogfileName = "cm_container_ps_data_stats_debug";
        this.errorLogfileName = "cm_container_ps_data_stats_error";
        className = "ccm_container_ps_data_stats";
        configureLogsAndParam(null); 
        setLogger(cmonLog);  
  }

  @Override
  public void startMonitor() 
  {
        try
        {  
            cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called");
            String args = null;

            isFromMain = false;
            
            // A server connection takes precedence; otherwise executor must be set, or the
            // getMonParameters call throws and the exception is only logged.
            if(server != null)
            {
              cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs);
              this.outToClient = server.outTOClient;
              args = server.monParameters.cmdArgs;
            }
            else
            {
              cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
              args = executor.getMonParameters().cmdArgs;
            }

            // Parsing must succeed before any collection, because dateZone and podSearchPattern
            // are only set there; a false return means usage has already closed the monitor.
            if(!parseOption(cmonUtils.convertStringTOStringArray(args)))
              return;
            // The header print level lists vector names and ids once through printVector, which
            // closes the monitor itself; any other level enters the sampling loop.
            if (printLevel.equals("header"))  {
              printVector(); 
            }
            else {
              runOnce();
            }  
        }
        catch (Exception e)
        {
               cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e); 
        }
  }
 
  @Override
  public boolean parseOption(String args[]) {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "method called with arguments =" + args);
    
    try {
      int opt= 0;
      boolean flagC = false,flagS = false,flagv = false,flagi = false,flagz = false,flagt = false,flagR = false, flagD= false;
      String processSearchPattern = null;

      // Long names map to the same letters as the getopt spec below, so --interval and -i reach
      // the same case; every option except -D takes an argument, which the colon after its letter
      // marks.
      LongOpt[] longOpts = new LongOpt[9];
      longOpts[0] = new LongOpt("container", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longOpts[1] = new LongOpt("process", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longOpts[2] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longOpts[3] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longOpts[4] = new LongOpt("timeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'z');
      longOpts[5] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longOpts[6] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longOpts[7] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longOpts[8] = new LongOpt("dockerAPI", LongOpt.REQUIRED_ARGUMENT, null, 't');
      

      Getopt getOpt = new Getopt(className, args, "C:S:X:i:z:o:R:t:D", longOpts);
      // With opterr off, Getopt prints no error text of its own; an unknown option comes back as
      // '?' and is only logged and skipped.
      getOpt.setOpterr(false);

      int retValue = -1;
      while ((opt = getOpt.getopt()) != -1) {
        switch (opt) {
          case 'C':
            podSearchPattern = getAndCheckOptArg(flagC, opt, getOpt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Container Search Pattern  = " + podSearchPattern);
            flagC = true;
            break;

          case 'S':
            processSearchPattern = getAndCheckOptArg(flagS, opt, getOpt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the processes Search Pattern  = " + processSearchPattern);
            flagS = true;
            break;
                  
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;

          case 'R':
            // -R is given in seconds and stored in milliseconds, so 5 becomes 5000; zero or a
            // negative value leaves the earlier timeout, and a non-number throws and is reported
            // as an invalid option value.
            retValue = Integer.parseInt(getAndCheckOptArg(flagR, opt, getOpt));;
            if(retValue > 0)
              urlReadTimeout = retValue * 1000;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlReadTimeout);
            flagR = true;
            break;

          case 'X':
            vectorPrefix = getAndCheckOptArg(flagv, opt, getOpt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + vectorPrefix);
            // NOPREFIX, in any case, becomes an empty prefix, so vector names then start at the
            // pod name.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
                vectorPrefix = "";
            flagv = true;
            break;

          case 'i':
            String intrvl = getAndCheckOptArg(flagi, opt, getOpt);
            flagi= true;
            // ValidateInterval turns the text into the sleep period in ms that runOnce waits
            // between cycles.
            interval = cmonUtils.ValidateInterval(intrvl);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval(ms) = " + interval);
            break;

          case 'z':
            dateZone = getAndCheckOptArg(flagz, opt, getOpt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting date zone = " + dateZone);
            flagz = true;
            break;
            
          case 'o':
            retValue = Integer.parseInt(getAndCheckOptArg(flagD, opt, getOpt));;
            // Applies the same seconds-to-milliseconds rule as -R, here to the connection timeout.
            if(retValue > 0)
              urlTimeout = retValue * 1000;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlTimeout);
            flagD = true;
            break;
            
          case 't':
            // Replaces the base path that getCommandName places after the socket option, for both
            // the container listing and the per-container top query.
            dockerAPI = getAndCheckOptArg(flagt, opt, getOpt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting containerPath  = " + dockerAPI);
            flagt = true;
            break;

          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) getOpt.getOptopt());
            break;
              
          default:
            break;
        }
      }
      
      // -z and -C are checked only after every option has been read, so their order on the command
      // line does not matter; usage logs a Critical event and closes the monitor.
      if(!flagz)
      {
        usage("Time Zone (-z/--timeFormat) is mandatory option.");
        return false;
      }

      if(podSearchPattern == null)
      {
        usage("Pod search pattern is mandatory option <-C/--container [podSearchPattern]>");
        return false;
      } 

      if(processSearchPattern != null)
      {
        // split drops trailing empty strings but keeps inner ones, so "java,,nginx" yields three
        // patterns, one of them empty; an empty pattern matches every command because indexOf("")
        // is 0.
        String prcssSearchPtrnArray[] = processSearchPattern.split(",");
        
        prcsSearchPtrnList = new ArrayList<>();
        
        for(String prcsSerchPatrn: prcssSearchPtrnArray)
        {
          prcsSearchPtrnList.add(prcsSerchPatrn);
        }
      }
    } 
    catch (Exception e) 
    {
      // Any exception during parsing, such as a non-numeric -R or -o value, ends in usage and a
      // false return.
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      usage("Invalid option value.");
      return false;
    }

    return true;
  }
  
  @Override
  public void runOnce()
  {
    cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    try 
    {
      boolean isContinue = true;
    
      // Each pass collects, sends, checks that the peer is still there and then sleeps for
      // interval ms. The loop stops on a print failure, a closed heartbeat, a finished executor or
      // any exception, including an interrupted sleep.
      while (isContinue)
      {
        // A result of 1 is logged as the test being over and closes the monitor.
        if(cmonUtils.isTestOver(strTestRun, partitionID) == 1)
        {
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun); 
          closeMonitor();
        }
        
        if(getAndSetData())
        {
          if(!printData()) 
          {
            cmonLog.debugLog(className, "runOnce", "", "", "caught error in print metrics, so closing monitor");
            closeMonitor();     
            break;
          }
        }
        else
        {
          cmonLog.debugLog(className, "runOnce", "", "", "caught error in getting node metrics from heaster url, so closing monitor");
          logEvent("Critical",  "Error in getting node metrics from heaster url, so closing monitor");
          closeMonitor();
        }
        
        if(server != null)
        {
          // The heartbeat is read after each sample has been sent; only CONNECTION_CLOSED ends the
          // loop, and any other result lets it continue.
          int readHearBeatMessageFromNS = server.readHearBeatMessageFromNS();
          if(readHearBeatMessageFromNS == Server.CONNECTION_CLOSED)
          {
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            break;
          }           
        }
        else if(executor != null && executor.isMonitorOver())
        {
          cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
          closeMonitor();
          break; 
        }

        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        Thread.sleep(interval);
      }
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e); 
      logEvent("Critical",  "Not able to get data, please check the given url.");
      closeMonitor();
    }
  }
  
  /**
   * Runtime.exec splits the string on whitespace with no shell, so no single argument can contain
   * a space. The method returns standard output with the line breaks removed, an empty string when
   * the command printed nothing, or null when starting or reading fails.
   */
  public String runVectorCommand(String command) 
  {
    cmonLog.debugLog(className, "runVectorCommand", "", "", "method called  to run command =." + command);
    Process proc = null;
    StringBuffer result = new StringBuffer();
    
    try 
    {
      long starttime = System.currentTimeMillis();
      proc = Runtime.getRuntime().exec(command);
      BufferedReader svStream = new BufferedReader(new InputStreamReader(proc.getInputStream()));

      String responseLine;
      
      // Lines are joined without separators, so a multi-line JSON reply reaches the JSON parser as
      // a single string.
      while ((responseLine = svStream.readLine()) != null)
      {
        result.append(responseLine);  
      }
      
      long stopTime = System.currentTimeMillis() - starttime;
   
      cmonLog.debugLog(className, "runVectorCommand", "", "", "Time taken in executing command is = " + stopTime + " ms. and command oucome is = " + result.toString());
    } 
    catch (Exception ex) 
    {
      cmonLog.stackTraceLog(className, "runVectorCommand", "", "", "Exception in running command = " + command + " = ", ex);
      return null;
    } 
    finally 
    {
      // stopCmd runs on every path, after success or failure, and releases the process and its
      // streams.
      stopCmd(proc);
    }
    return result.toString();
  }
  
  /**
   * Closes all three process streams, destroys the process and waits for it; the exit value from
   * waitFor only chooses which debug message is logged. A null process is only logged.
   */
  public void stopCmd(Process proc)
  {
    if (proc != null)
    {
      cmonLog.debugLog(className, "stopCmd", "", "", "Method called.");
      try
      {
        String osName = System.getProperty("os.name");
        osName = osName.trim();
        osName = osName.toLowerCase();

        proc.getErrorStream().close();
        proc.getOutputStream().close();
        proc.getInputStream().close();

        proc.destroy();
        int retVal = proc.waitFor();
        if (retVal != 0)
        {
           cmonLog.debugLog(className, "stopCmd", "", "", "Process not successfully terminated.");
        }
        else
        {
          cmonLog.debugLog(className, "stopCmd", "", "", "Process successfully terminated. Socket = ");
        }
      }
      catch (Exception e)
      {
        cmonLog.stackTraceLog(className, "stopCmd", "", "", "Exception in destroy/waitfor Unix process.", e);
        cmonLog.debugLog(className, "stopCmd", "", "", "Exception in destroy/waitfor method");
      }
      
      proc = null;
    }
    else 
    {
      cmonLog.debugLog(className, "stopCmd", "", "", "Process is already null");
    }
  }
  
  /**
   * Rebuilds processList for one cycle. It returns true once the container listing parses, even
   * when some per-container queries fail, because those are logged and skipped. It returns false
   * for an empty, missing or non-array listing, or for any exception.
   */
  private boolean getAndSetData()
  {
    cmonLog.debugLogAlways(className, "getAndSetData", "", "", "Method called.");
    
    try 
    {
      String command = getCommandName(TYPE_CONTAINER, "");
      String cmdOutPut = runVectorCommand(command);
      cmonLog.debugLog(className, "getAndSetData", "", "", "Response captured for Command =" + command + " = [ " + cmdOutPut + " ]");
      
      if(cmdOutPut != null && !cmdOutPut.equals(""))
      {
        JSONArray jsonArray = getJSONArray(cmdOutPut);
        
        if(jsonArray == null)
        {
          cmonLog.errorLog(className, "getAndSetData", "", "", "Response Object is not in json format = " + jsonArray + " for command = [ " + command + " ]");
          return false;
        }
        else
        {
          ArrayList<ContainerDataOBJ> containerDAOList = getConatinerDAOList(jsonArray);
          
          // Clearing only after a valid listing means a failed listing leaves the previous rows in
          // place, while a valid listing with no matches leaves the list empty.
          processList.clear();
          
          for(ContainerDataOBJ containerDataOBJ: containerDAOList)
          {
            // Containers without a pod-name label are skipped; the match is a plain,
            // case-sensitive substring test.
            if(containerDataOBJ.getPodName() != null && containerDataOBJ.getPodName().indexOf(podSearchPattern) != -1)
            {
              command = getCommandName(TYPE_PROCESS, containerDataOBJ.getContaineID());

              cmdOutPut = runVectorCommand(command);
              
              if(cmdOutPut != null && !cmdOutPut.equals(""))
              {
                JSONObject jsonObj = getJSONObject(cmdOutPut);
                
                if(jsonObj == null)
                {
                  cmonLog.errorLog(className, "getAndSetData", "", "", "Response Object is not in json format = " + cmdOutPut + " for command = [ " + command + " ]");
                }
                else
                {
                   // Column positions come from this reply's own Titles, so each container's rows
                   // are indexed by its own header.
                   HashMap<String, Integer> keyArray = generateKey(jsonObj);
                        
                   cmonLog.debugLog(className, "getAndSetData", "", "", "Generated Key Map = " + keyArray);
                        
                   if(!generateProcessData(keyArray, containerDataOBJ, jsonObj))
                   {
                     cmonLog.errorLog(className, "getAndSetData", "", "", "Error in setting data for response Process = " + jsonObj);
                   }
                 }
              }
              else
              {
                cmonLog.errorLog(className, "printVector", "", "", "Command out put is = " + cmdOutPut + " hence ignoring the container command  response = " + command + 
                                 ", where container name = " + containerDataOBJ.getContainerName() + " , container id = " + containerDataOBJ.getContaineID() + 
                                 ", and container pod name =" + containerDataOBJ.getPodName());
              } 
            }
          }
          return true;
        }
      }
      else
      {
        cmonLog.errorLog(className, "getAndSetData", "", "", "Response = " + cmdOutPut + " for command =" + command + " hence ");
        return false;
      }
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception in setting data =", e);
    }
    
    return false;
  }
  
  /**
   * Reads one ps row into _model by column position and, on success, appends it to processList.
   * PID is required; %CPU, %MEM, VSZ and RSS are parsed as doubles when present; START becomes
   * elapsed minutes and TIME becomes CPU minutes. A non-numeric field or a column index beyond the
   * row makes it log and return false without adding the model.
   */
  private boolean setData(ProcessModel _model, HashMap<String, Integer> keyArray, JSONArray valueArray, ContainerDataOBJ containerDataOBJ)
  {
    cmonLog.debugLog(className, "setData", "", "", "Method called.");
    
    try 
    { 
      String processID = (String)valueArray.get(keyArray.get("PID"));
   
      if(processID != null)
      {
        _model.setProcessId(processID);
      }
      else
      {
        cmonLog.errorLog(className, "setData", "", "", "Method called. Process id not found in json object hence ignoring = " + valueArray);
        return false;
      }
      
      String cpuPCT = (String)valueArray.get(keyArray.get("%CPU"));
      
      if(cpuPCT != null)
      {
        _model.setCpuPCT(Double.parseDouble(cpuPCT));
      }
      
      String memPCT = (String)valueArray.get(keyArray.get("%MEM"));
      
      if(memPCT != null)
      {
        _model.setMemoryPCT(Double.parseDouble(memPCT));
      }
      
      String virMem = (String)valueArray.get(keyArray.get("VSZ"));
      
      if(virMem != null)
      {
        _model.setVirtualMemSize(Double.parseDouble(virMem));
      }
      
      String rssMem = (String)valueArray.get(keyArray.get("RSS"));
      
      if(rssMem != null)
      {
        _model.setRssMemory(Double.parseDouble(rssMem));
      }
      
      String elapsedTime = (String)valueArray.get(keyArray.get("START"));
      
      cmonLog.debugLogAlways(className, "setData", "", "", "ElapsedTime process = " + elapsedTime);
      
      if(elapsedTime != null)
      {  
        double elapedTime = 0.0;
        
        // A START shaped like HH:mm is a start within the last day; any other shape, a date or a
        // year, goes to getMinuteFromDate.
        if(elapsedTime.indexOf(":") > -1)
        {
          Calendar cal = Calendar.getInstance();
          cmonLog.debugLog(className, "setData", "", "", "Current Time=" + cal.getTime());
        
          Date now = new Date();
          DateFormat format = new SimpleDateFormat("HH:mm");
          format.setTimeZone(TimeZone.getTimeZone(dateZone));
        
          String currentTimeHHMM = format.format(now);
     
          cmonLog.debugLog(className, "setData", "", "", "Current Hour Minute =" + currentTimeHHMM + " And process time =" + elapsedTime);
     
          // A START value containing ":" is a start time within the last day, so elapsed minutes are
          // now minus start, plus one day when the start was before midnight, both read as HH:mm in
          // dateZone. For example, now 14:30 (870 min) minus
          // start 09:15 (555 min) gives 315 min.
          double currentTimeSpace = getMinuteFromTime(currentTimeHHMM, TYPE_PROCESS);
          double elapsedSpace = getMinuteFromTime(elapsedTime, TYPE_PROCESS);

          elapedTime = currentTimeSpace - elapsedSpace;
          // For wrap-around, now 00:10 (10 min) minus start 23:50 (1430 min) gives -1420, and
          // adding 1440 yields 20 min.
          if(elapedTime < 0)
            elapedTime += 24 * 60;
          cmonLog.debugLog(className, "setData", "", "", "Elapsed Time =" + elapedTime);
         }
        else
        {
          elapedTime = getMinuteFromDate(elapsedTime);
        }
        
        _model.setElapsedTime(elapedTime);
      }
          
      String cpuTimeInfo = (String)valueArray.get(keyArray.get("TIME"));
      
      cmonLog.debugLogAlways(className, "setData", "", "", "CPU Time cpuTimeInfo = " + cpuTimeInfo);
      
      if(cpuTimeInfo != null)
      {  
        double time = 0.0;
        
        // A TIME with colons is read as M:S or H:M:S; for example "05:30" is 330 s, 5.5 min, and
        // "1:02:03" is 3723 s, 62.05 min.
        if(cpuTimeInfo.indexOf(":") > -1)
        {
          time = getMinuteFromTime(cpuTimeInfo, "cpu");
        }
        else
        {
          time = getMinuteFromDate(cpuTimeInfo);
        }
        
        _model.setCpuTime(time);
      }
      
      // The names are copied from the container so that printData can build the pod, container and
      // PID vector name.
      _model.setContainerName(containerDataOBJ.getContainerName());
      _model.setPodName(containerDataOBJ.getPodName());
      
      cmonLog.debugLog(className, "setData", "", "", "Generated process model object =" + _model.toString());
          
      processList.add(_model);
      
      return true;
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "setData", "", "", "Exception in setting data = ", e);
    }
    
    return false;
  }
  
  /**
   * Walks the Processes array of a top reply, where each entry is one row as an array of strings,
   * and hands the rows to setData. It returns true after visiting every row even if some failed.
   * An exception, such as a missing Processes array or a null COMMAND while filtering, stops at
   * that row and returns false, keeping the rows already added.
   */
  private boolean generateProcessData(HashMap<String, Integer> keyArray, ContainerDataOBJ containerDataOBJ, JSONObject jsonObj)
  {
    cmonLog.debugLog(className, "generateProcessData", "", "", "Method called.");
    
    try 
    {
      JSONArray processArray = (JSONArray)jsonObj.get("Processes");
   
      Iterator processIterator = processArray.iterator();
    
      while (processIterator.hasNext()) 
      {
        JSONArray process = (JSONArray)processIterator.next();
        ProcessModel _model = new ProcessModel();
      
        if(prcsSearchPtrnList != null && prcsSearchPtrnList.size() > 0)
        { 
          // Patterns are substring tests on the COMMAND column. A row that matches several
          // patterns is still added at most once, and a row that matches none is dropped.
          String processName = (String)process.get(keyArray.get("COMMAND"));
         
          //stop at the first matching pattern whose data is set successfully
          for(int i = 0; i < prcsSearchPtrnList.size(); i++)
          {
            if(processName.indexOf(prcsSearchPtrnList.get(i)) != -1 && setData(_model, keyArray, process, containerDataOBJ))
            {
              break;
            }
          }
        }
        else
        {
          String processName = (String)process.get(keyArray.get("COMMAND"));
          
          if(setData(_model, keyArray, process, containerDataOBJ))
          {
            cmonLog.debugLog(className, "generateProcessData", "", "", "Successfully set data for process object =" + process);
          }
          else
          {
                cmonLog.errorLog(className, "generateProcessData", "", "", "Error in setting data into model for object = " + process);
          }
        }
      }
      
     return true;
    } 
    catch (Exception e) 
    {
     cmonLog.stackTraceLog(className, "generateProcessData", "", "", "Exception in generating process data = ", e);
    }
    
    return false;
  }
  
  /**
   * Turns a ps START value older than today into minutes since midnight of that day in the JVM
   * default zone. Three shapes are handled: "Mar 5" as two tokens, "Mar05" where the last two
   * characters are the day, and a bare year. The current year is assumed for the first two
   * shapes, or the year before when that date is still to come.
   */
  private double getMinuteFromDate(String date) 
  {
    cmonLog.debugLog(className, "getMinuteFromDate", "", "", "Method called to converting date =" + date + " into minute.");
    
    double elapedTime = 0.0;
    
    try 
    {
      String startTimeArray[] = date.split(" ");
      
      String day = "";
      String month = "";
      String year = "";
      
      if(startTimeArray.length == 2)
      {
        month = startTimeArray[0];
        day = startTimeArray[1];
        month = getMonth(month);
        year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
      }
      else
      {
        // Values longer than four characters take their last two as the day, so "Mar05" gives
        // month "Mar" and day "05"; shorter ones are read as a year, and a non-numeric one throws
        // and yields 0.
        if(date.length() > 4)
        {
          day = date.substring(date.length() - 2, date.length());
          month = date.substring(0, date.length() - 2);
          month = getMonth(month);
          year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        }
        else
        {
          // A bare year counts whole 365-day years. For example, "2022" with a current year
          // of 2024 gives 2 * 365 * 24 * 60 = 1,051,200 min.
          long yearDifference = Long.parseLong(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))) - Long.parseLong(date);
          return (yearDifference * 365 * 24 * 60);
        }
      }
      
      DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      // An unrecognised month name makes getMonth return null, so the text "null" reaches the
      // parser, the parse throws and the method returns 0.
      long startTime = simpleDateFormat.parse(year + "-" + month + "-" + day + " " + "00:00:00").getTime();
      // A date still ahead of now belongs to last year: on 10 Jan 2024, "Dec 20" first parses as
      // 2024-12-20, which lies in the future, so 2023-12-20 is used.
      if(startTime > System.currentTimeMillis())
        startTime = simpleDateFormat.parse((Integer.parseInt(year) - 1) + "-" + month + "-" + day + " " + "00:00:00").getTime();

      // Minutes run from midnight of the start day to now; for example, with the start two days
      // back and now at 06:00, the result is 2*1440+360 = 3240 min.
      double seconds = (System.currentTimeMillis() - startTime) / 1000.0;

      elapedTime = seconds/60;
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "getMinuteFromDate", "", "", "Exception in parsing date = ", e);
    }
    
    return elapedTime;
  }
  
  /**
   * Maps a three-letter English month abbreviation, ignoring case, to its number as text with no
   * leading zero, and returns null for anything else; the MM parse pattern accepts the single
   * digit.
   */
  private String getMonth(String monthName)
  {
    cmonLog.debugLog(className, "getMonth", "", "", "Method called. Month passed as a parameters =" + monthName);
    
    if (monthName.equalsIgnoreCase("Jan")) 
    {
      return "1";
    } 
    else if (monthName.equalsIgnoreCase("Feb")) 
    {
      return "2";
    } 
    else if (monthName.equalsIgnoreCase("Mar")) 
    {
      return "3";
    } 
    else if (monthName.equalsIgnoreCase("Apr")) 
    {
      return "4";
    } 
    else if (monthName.equalsIgnoreCase("May")) 
    {
      return "5";
    } 
    else if (monthName.equalsIgnoreCase("Jun")) 
    {
      return "6";
    } 
    else if (monthName.equalsIgnoreCase("Jul")) 
    {
      return "7";
    } 
    else if (monthName.equalsIgnoreCase("Aug")) 
    {
      return "8";
    } 
    else if (monthName.equalsIgnoreCase("Sep")) 
    {
      return "9";
    } 
    else if (monthName.equalsIgnoreCase("Oct")) 
    {
      return "10";
    } 
    else if (monthName.equalsIgnoreCase("Nov")) 
    {
      return "11";
    } 
    else if (monthName.equalsIgnoreCase("Dec")) 
    {
      return "12";
    } 
    else 
    {
      return null;
    }
  }
  
  /**
   * Converts a colon-separated time to minutes by summing seconds first. Three parts mean H:M:S;
   * two parts mean H:M for type process and M:S for type cpu; one part means seconds. For example,
   * process "09:15" is 33300 s, 555 min. Any other shape, or a non-numeric part, gives 0.
   */
  private double getMinuteFromTime(String time, String type) 
  {
    cmonLog.debugLog(className, "getMinuteFromTime", "", "", "Method called. Time passed as a parameteres =" + time);
    
    double seconds = 0.0;

    try 
    {
      String startTimeArray[] = time.split(":");
      
      if(startTimeArray.length == 3)
      {
        seconds = ((Integer.parseInt(startTimeArray[0])) * 60 * 60.0) + (Integer.parseInt(startTimeArray[1])) * 60 + Integer.parseInt(startTimeArray[2]);
      }
      else if(startTimeArray.length == 2 && type.equals(TYPE_PROCESS))
      {
        seconds = ((Integer.parseInt(startTimeArray[0])) * 60 * 60.0) + (Integer.parseInt(startTimeArray[1])) * 60.0;
      } 
      else if(startTimeArray.length == 2 && type.equals("cpu"))
      {
        seconds = (Integer.parseInt(startTimeArray[0])) * 60.0 + Integer.parseInt(startTimeArray[1]);
      } 
      else if(startTimeArray.length == 1)
      {
        seconds = Double.parseDouble(startTimeArray[0]);
      } 
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "getMinuteFromTime", "", "", "Exception in converting time = " + time + " in seconds = ", e);
      return seconds;
    }
    
    return seconds/60;
  }
 
  /**
   * Builds the map from column name to index used to read each process row. The defaults follow
   * the ps aux order, USER through COMMAND at 0 to 10, and the reply's Titles then overwrite or
   * add entries by their actual position. If Titles is missing or not an array, the error is
   * logged and the defaults are returned.
   */
  private HashMap<String, Integer> generateKey(JSONObject jsonObj) 
  {
    cmonLog.debugLog(className, "generateKey", "", "", "Method called.");
    HashMap<String, Integer> keyArray = new HashMap<>();
    
    keyArray.put("USER", 0);
    keyArray.put("PID", 1);
    keyArray.put("%CPU", 2);
    keyArray.put("%MEM", 3);
    keyArray.put("VSZ", 4);
    keyArray.put("RSS", 5);
    keyArray.put("TTY", 6);
    keyArray.put("STAT", 7);
    keyArray.put("START", 8);
    keyArray.put("TIME", 9);
    keyArray.put("COMMAND", 10);
    
    try 
    {
      JSONArray keyArr = (JSONArray)jsonObj.get("Titles");  
      Iterator keyIterator = keyArr.iterator();
      int i = 0;
    
      while (keyIterator.hasNext()) 
      {
        // A title absent from the defaults is added, and a default absent from Titles keeps its
        // default index.
        keyArray.put((String)keyIterator.next(), i);
        i++;
      }
      
      cmonLog.debugLog(className, "generateKey", "", "", "Generated Key Arry =" + keyArray);
      return keyArray;
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "generateKey", "", "", "Exception in generating key Array =", e);
      return keyArray;
    }
  }
  
  /**
   * Turns the container listing into one ContainerDataOBJ per entry, taking Id and the container
   * name, pod name and pod uid labels. Each element is re-serialised with toString and parsed
   * again as a JSONObject. An entry without Labels throws and the whole result becomes null, so
   * the loop in getAndSetData then throws and it returns false.
   */
  private ArrayList<ContainerDataOBJ> getConatinerDAOList(JSONArray jsonArray) 
  {
    cmonLog.debugLog(className, "getConatinerDAOList", "", "", "Method called.");
    
    try 
    {
      ArrayList<ContainerDataOBJ> containerDAOList = new ArrayList<>();
      
      Iterator it = jsonArray.iterator();
   
      while(it.hasNext()) 
      {
        JSONObject obj = getJSONObject(it.next().toString());
        ContainerDataOBJ _model = new ContainerDataOBJ();
        
        JSONObject json =  obj;
       
        JSONObject labels = (JSONObject) json.get("Labels");
        
        _model.setContaineID((String)json.get("Id"));
        
        _model.setContainerName((String)labels.get("io.kubernetes.container.name"));
        
        _model.setPodName((String)labels.get("io.kubernetes.pod.name"));
        
        _model.setPodID((String)labels.get("io.kubernetes.pod.uid"));
        
        containerDAOList.add(_model);
      }
      
      cmonLog.debugLog(className, "getConatinerDAOList", "", "", "Generated container data object list = " + containerDAOList);
    
      return containerDAOList;
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "getConatinerDAOList", "", "", "Exception in parsing Container response = ", e);
    }
    
    return null;
  }
  
  
  /**
   * Sends one sample line per row in processList, then deletes vectors that did not appear in this
   * cycle. It returns true on every path; on an exception it logs a Critical event and closes the
   * monitor itself.
   */
  private boolean printData() 
  {
    cmonLog.debugLog(className, "printData", "", "", "method called.");
    
    try 
    {
      // With more than one sample configured, the lines of a cycle are framed by SAMPLE_BEGIN and
      // SAMPLE_END.
      if (monParam != null && monParam.getNumSamples() > 1) {
        this.sendData("SAMPLE_BEGIN\n");
      }
      
      ArrayList<String> existingVectors = new ArrayList<>();
           
      for(ProcessModel model: processList)
      {
        // The vector name joins pod, container and PID with strVectorSeparator, optionally led by
        // vectorPrefix, so a process that comes back with a new PID becomes a new vector.
        String prefixUsed = model.getPodName() + strVectorSeparator + model.getContainerName() + strVectorSeparator + model.getProcessId();
        
        if (vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX")) 
        {
          prefixUsed = vectorPrefix + strVectorSeparator + model.getPodName() + strVectorSeparator + model.getContainerName() + strVectorSeparator + model.getProcessId();
        }
        
        if(prefixUsed != null)
        {
          String massage = "";
          existingVectors.add(prefixUsed);
          
          // The first sighting sends id:name|data so the receiver learns the name, and later
          // cycles send only id|data; on a fresh monitor, two new rows get ids 0 and 1.
          if (seqnVectorMap.get(prefixUsed) == null)
          {
            seqnVectorMap.put(prefixUsed, vecSeqID++);
            massage = seqnVectorMap.get(prefixUsed) + ":" + prefixUsed + "|" + model.printResult();
          } 
          else 
          {
            //append data with vector sequence id
            massage = seqnVectorMap.get(prefixUsed) + "|" + model.printResult();
          }
          
          cmonLog.debugLog(className, "printData", "", "", "Sending sample data to NS/NDE = " + massage);
          sendData(massage);
        }
      }
      
      // Names seen before but missing from this cycle are listed as space-separated id:name pairs
      // in one DELETE_VECTOR line and dropped from the map. For example, cycle one sees A and B
      // (ids 0 and 1) and cycle two sees B and C; C gets id 2 and the line is DELETE_VECTOR|0:A.
      Set<String> vectorSetList = Utils.getKeySet(seqnVectorMap);
      StringBuffer sb = new StringBuffer();
      
      for(String vector: vectorSetList)
      {
        if(!existingVectors.contains(vector))
        {
          sb.append(seqnVectorMap.get(vector)).append(":").append(vector).append(" ");
          seqnVectorMap.remove(vector);
        }
      }
      
      if(!sb.toString().equals(""))
      {
        String msg = "DELETE_VECTOR|" + sb.toString();
        cmonLog.debugLogAlways(className, "printData", "", "", "Sending Delete Vector Message to NS/NDE = " + msg);
        sendData(msg + "\n");
      }
        
        if (monParam != null && monParam.getNumSamples() > 1)
        {
          this.sendData("SAMPLE_END\n");
        }

    } catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in print result = ", e);
      logEvent("Critical",  "command not executed successfully hence closing connection with monitor");
      closeMonitor();
    }
    return true;
  }
  
  /**
   * Builds the curl call against the Docker socket; with the default base the listing becomes
   * "curl --unix-socket /var/run/docker.sock http:/containers/json". The process query appends the
   * container id and /top?ps_args=aux, so the ps inside the container runs with aux. An unknown
   * type or an empty id returns null.
   */
  private String getCommandName(String type, String requestParam)
  {
    cmonLog.debugLog(className, "getCommandName", "", "", "Method called. Requested command for type =" + type + " and param =" + requestParam);
    
    if(type.equals(TYPE_CONTAINER))
    {
      String commandName = "curl --unix-socket /var/run/docker.sock " + dockerAPI + "json";
      
      return commandName;
    }
    else if(type.equals(TYPE_PROCESS) && requestParam != null && !requestParam.equals(""))
    {
      String commandName = "curl --unix-socket /var/run/docker.sock " + dockerAPI + requestParam + "/top?ps_args=aux";
      
      return commandName;
    }
    
    return null;
  }
  
  /**
   * Reports a bad argument only as a Critical event and then closes the monitor; no help text is
   * written.
   */
  @Override
  public void usage(String message)
  {
        logEvent("Critical", "Error:" + message);
        closeMonitor();
  }
  
  /**
   * Standalone entry point: output goes to standard output, and printLevel chooses between a
   * one-time vector listing and the sampling loop.
   */
  public static void main(String[] args) 
  {
    cm_container_ps_data_stats monitor = new cm_container_ps_data_stats();

    monitor.isFromMain = true;

    DataOutputStream outToClient = null;
    outToClient = new DataOutputStream(System.out);
    monitor.outToClient = outToClient;

    monitor.parseOption(args);
    if (monitor.printLevel.equalsIgnoreCase("header")) 
    {
      monitor.printVector();
      monitor.closeMonitor();
    } else 
    {
      monitor.runOnce();
    }
  }
  
  /**
   * One-shot listing for the header level. It collects one cycle and sends every vector name as
   * id:name pairs on a single space-separated line, or a warning when collection fails or finds no
   * process. It closes the monitor on every path, including after an exception.
   */
  private void printVector() 
  {
    cmonLog.debugLog(className, "printVector", "", "", "method called.");

    try 
    {
      if (getAndSetData() && processList.size() > 0) 
        {
        StringBuffer sb = new StringBuffer();

        for(ProcessModel model: processList)
        {
          String vectorUsed = model.getPodName() + strVectorSeparator + model.getContainerName() + strVectorSeparator + model.getProcessId();

          if (vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
          {
            vectorUsed = vectorPrefix + strVectorSeparator + model.getPodName() + strVectorSeparator + model.getContainerName() + strVectorSeparator + model.getProcessId();
          }
          
          // Ids come from the same map and counter that printData uses, so a fresh monitor numbers
          // the listed vectors from 0 upward.
          if (seqnVectorMap.get(vectorUsed) == null) 
          {
            seqnVectorMap.put(vectorUsed, vecSeqID++);
          }

          sb.append(seqnVectorMap.get(vectorUsed)).append(":").append(vectorUsed).append(" ");
        }
        sendData(sb.toString() + "\n");
      } 
      else 
      {
        sendData("Warning: No vectors.\n");
        cmonLog.debugLogAlways(className, "printVector", "", "", "Sending warning as no  vectors");
        logEvent("Critical", "Metrics are not found for any container process, Sending warning as no  vectors.");
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "printVector", "", "", "Exception in print vector = ", ex);
    }
    closeMonitor();
  }
  
  /**
   * Holds the Docker id and the Kubernetes labels of one container, filled by getConatinerDAOList;
   * the pod name drives filtering and, together with the container name, forms the vector name.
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
      return "ContainerDataOBJ [" + "containerName=" + containerName + ", containeID=" + containeID + ", podID=" + podID + ", podName=" + podName + "]";
    }
  }
}
