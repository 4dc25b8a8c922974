/*
 * Samples overall Windows CPU load by running the wmic utility, optionally against a remote node,
 * and writes the value to the monitor's output stream. It can be started from a Server, from a
 * MonitorExecutor or from main; the first two take their arguments and defaults from
 * MonParameters, while main parses the command line directly. startMonitor parses the stored
 * argument string and then calls runOnce. runOnce loops: it checks for the end of the test and
 * runs wmic through runCommand, which averages the numeric lines into the shared CpuStatsModel; it
 * then sends the value with printData or counts a retry, and sleeps for the interval. Setting a
 * version changes both the wmic target and the output line format.
 */
package com.dorrerio.monitoring.windows.cpu_load;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

import monitor.common.CmonUtils;

public class cm_windows_cpu_load_info extends cm_generic_monitor
{

  /**
   * Created in runOnce before the first command and reused on every pass; runCommand writes the
   * load into it and printData reads it.
   */
  private CpuStatsModel cpuStatsModelOBJ = null;
  /**
   * Remote host for the wmic /node argument; it comes from MonParameters, -R can replace it, and
   * it is used only when a version is set.
   */
  private String serverIP = null;
  /**
   * Vector name written before the value when a version is set; -X overrides the value from
   * MonParameters.
   */
  private String hierarchy = null;
  /**
   * Null unless -V is given; whether it is set, not what it holds, selects the remote query and
   * the prefixed output.
   */
  private String version = null;
  /**
   * Stays null in the no-argument constructor, which is why the runOnce loop also accepts
   * isFromMain.
   */
  MonParameters monParam = null;
  String cmdArguMent = null;

  public cm_windows_cpu_load_info(Server server) 
  {
    className = "cm_windows_cpu_load_info";
    debugLogfileName = "cm_windows_cpu_load_info_debug";
    errorLogfileName = "cm_windows_cpu_load_info_error";
    this.server = server;
    configureLogsAndParam(server.monParameters);
    outToClient = server.outTOClient;
    
    cmdArguMent = this.server.monParameters.cmdArgs;
    monParam = this.server.monParameters;
    this.serverIP = server.monParameters.getCavMonServerName();
    this.hierarchy = server.monParameters.getVectorName();

  }
 
  public cm_windows_cpu_load_info (MonitorExecutor executor){
    className = "cm_windows_cpu_load_info";
    debugLogfileName = "cm_windows_cpu_load_info_debug";
    errorLogfileName = "cm_windows_cpu_load_info_error";
    this.executor = executor;
    configureLogsAndParam(executor.getMonParameters());
    cmdArguMent = executor.getMonParameters().cmdArgs;
    monParam = executor.getMonParameters();
    
    this.serverIP = executor.getMonParameters().getCavMonServerName();
    this.hierarchy = executor.getMonParameters().getVectorName();

  }
  
  /**
   * Leaves serverIP, hierarchy and monParam null, so in this mode -R and -X are the only sources
   * for serverIP and hierarchy.
   */
  public cm_windows_cpu_load_info()
  {
    className = "cm_windows_cpu_load_info";
    debugLogfileName = "cm_windows_cpu_load_info_debug";
    errorLogfileName = "cm_windows_cpu_load_info_error";
    //Used when started from main
    configureLogsAndParam(null);
  }
  
  @Override
  public boolean parseOption(String[] lArg) 
  {

    if(cmonLog.debugLevel > 0)
      cmonLog.debugLogAlways(className, "parseOption", "", "", "Method Called." + lArg.length);

    String lOptArg;
    int option;
    boolean isInterval = false, isMaxRetry = false, isServerName = false, isHierarchy = false, isVersion = false, isDebugLevel = false;

    try 
    {
      // vecPrefix passes the literal 1, which is LongOpt.REQUIRED_ARGUMENT, so all six long
      // options need an argument, matching the "x:" form of every short option below.
      LongOpt[] longopts =
        {
          new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i'),
          new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D'),
          new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r'),
          new LongOpt("server", LongOpt.REQUIRED_ARGUMENT, null, 'R'),
          new LongOpt("vecPrefix", 1, null, 'X'),
          new LongOpt("version", LongOpt.REQUIRED_ARGUMENT, null, 'V')
        };

      // The long names map to the same letters as the short ones, so --interval and -i reach the
      // same case.
      Getopt g = new Getopt(className, lArg, "i:r:X:V:R:D:", longopts);
      g.setOpterr(false); // We'll do our own error handling

      while ((option = g.getopt()) != -1) 
      {
        switch (option) 
        {
          case 'i':
            lOptArg = getAndCheckOptArg(isInterval, option, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Interval = " + interval);
            isInterval = true;
            interval = cmonUtils.ValidateInterval(lOptArg);
            break;

          case 'r':
            lOptArg = getAndCheckOptArg(isMaxRetry, option, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "setting the retry count = "+ lOptArg);
            try
            {
              // Example: "-r abc" and "-r -5" both end at 60, and only the first also reports
              // ERR_RETRY_COUNT_PARSE; "-r 0" is kept as 0.
              maxRetryConnection = Integer.parseInt(lOptArg);
            }
            catch(NumberFormatException nfe)
            {
              maxRetryConnection = 60; //default
              Utils.logErrorMsg(className, outToClient, "ERR_RETRY_COUNT_PARSE", "Error parsing retry count", executor, cmonLog);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Max Retry Count = " + maxRetryConnection + " is not a number hence setting default value = " + maxRetryConnection);
            }

            if(maxRetryConnection < 0)
              maxRetryConnection = 60;

            isMaxRetry = true;
            break;

          case 'D':
            // A non-numeric level throws NumberFormatException, which the outer catch turns into
            // ERR_E270 and a false return; the byte cast keeps only the low eight bits, so 300
            // becomes 44.
            cmonLog.debugLevel    = (byte) Integer.parseInt(getAndCheckOptArg(isDebugLevel, option, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Debug = " + cmonLog.debugLevel);
            isDebugLevel = true;
            break;
            
          case 'R':
            lOptArg = getAndCheckOptArg(isServerName, option, g);
            serverIP = lOptArg;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Server to fetch CPU - " + serverIP);
            isServerName = true;
            break;
          
          case 'V':
            lOptArg = getAndCheckOptArg(isVersion, option, g);
            version = lOptArg;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Version - " + version);
            isVersion = true;
            break;
            
          case 'X':
            lOptArg = getAndCheckOptArg(isHierarchy, option, g);
            hierarchy = lOptArg;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Hierarchy - " + hierarchy);
            isHierarchy = true;
            break;

          // With opterr off, Getopt returns '?' for an unknown option instead of printing its own
          // message, and the loop logs it and carries on.
          case '?':
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;

        }
      }

      // An option that is not given keeps its earlier value, so a missing option never makes
      // parsing fail.
      return true;
    } 
    catch (Exception e) 
    {
      // Any exception during parsing, including a bad number in -D, is reported as ERR_E270, and
      // the false return makes startMonitor close the monitor without sampling.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      return false;
    }
  }

  @Override
  public void startMonitor()
  {
    try
    {
      if(cmonLog.debugLevel > 0)
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");

      // cmdArguMent is the raw argument string from MonParameters; the no-argument constructor
      // never sets it, so main calls parseOption itself instead of going through here.
      if(parseOption(cmonUtils.convertStringTOStringArray(cmdArguMent)))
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
      closeMonitor((byte)0);
    }
  }

  @Override
  public void runOnce()
  {
    if(cmonLog.debugLevel > 0)
      cmonLog.debugLogAlways(className, "runOnce", "", "", "method called");

    try
    {
      StringBuilder commandBuilder = new StringBuilder();
      boolean commandFlag;
      long sTime = -1;

      createCommand(commandBuilder);
      // The model must exist before runCommand, which stores the load in it.
      cpuStatsModelOBJ = new CpuStatsModel();


      //Run command and print result
      while((monParam != null && !monParam.isInterrupted()) || isFromMain)
      {
        // Checked at the top of each pass, so a finished test stops before another wmic process is
        // started.
        if(isTestOver())
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor((byte)0); //close monitor and return
          return;
        }

        // Recorded before the command runs, so the time given to sleepForInterval marks the start
        // of the pass, not its end.
        sTime = System.currentTimeMillis();

        commandFlag = runCommand(commandBuilder);

        if(cmonLog.debugLevel > 0)
          cmonLog.debugLogAlways(className, "runOnce", "", "", "commandStatusfalg is " + commandFlag);
        
        if(commandFlag)
        {
          //That means command has run sucessfully, and output has been successfully parsed
          currRetry = 0; //connection is OK set retry to 0

          //Data has been collected.
          printData();
        }
        else
        {  
          // Each failure path in runCommand has already logged its own cause; the retry handling
          // is left to checkAndUpdateRetryCount.
          checkAndUpdateRetryCount();
        }

        sleepForInterval(sTime, interval);

        closeMonitor((byte)0);
      }
    }
    catch (Exception e)
    {
	// Any exception that escapes a pass ends the loop: ERR_E277 is reported and the monitor is
	// closed.
	Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
        closeMonitor();
    }
  }

  private void printData()
  {
      try
      {
        StringBuilder lBuilder = new StringBuilder();
        // Example: with no version, a load of 13 gives only the fmtDouble form of 13; with a
        // version and hierarchy "Win1" the line is "0:Win1|" followed by that value. Both forms
        // end with a newline.
        if(this.version == null)
        {
           lBuilder.append(Utils.fmtDouble(cpuStatsModelOBJ.getCpuLoadPercentage())); //value only
        }
        else
        {
           lBuilder.append("0:").append(this.hierarchy).append("|");
           lBuilder.append(Utils.fmtDouble(cpuStatsModelOBJ.getCpuLoadPercentage())); //gives vector and value
        }
        lBuilder.append("\n"); // to separate data
        
        if(cmonLog.debugLevel > 0)
          cmonLog.debugLogAlways(className, "printData", "", "", "Sending output to NS/ND = " + lBuilder);
        sendData(lBuilder.toString());
      }
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className, "printResult", "", "", "Exception in writing data to output stream: ", e);
        closeMonitor(); //close all things
      }
  }
  
  private void createCommand(StringBuilder sCommandString)
  {
    // Remote node is only targeted when version is given
    sCommandString.append("wmic");
    // Uses the same version test as buildCommandArgs to decide whether a node argument appears.
    if(version != null)
	sCommandString.append(" /node:\"" + serverIP + "\"");
    
    sCommandString.append(" cpu get loadpercentage ");
    
    if(cmonLog.debugLevel > 0)
      cmonLog.debugLogAlways(className, "createCommand", "", "", "Running command = " + sCommandString);
  }
  
  /**
   * Returns true only when stderr is empty and at least one all-digit line was read; the stored
   * load is the integer mean of those lines. Example: lines "12" and "15" give sum 27 and
   * linecount 2, so the stored load is 13 because the division truncates.
   */
  private boolean runCommand(StringBuilder commandString)
  {
    if(cmonLog.debugLevel > 1)
      cmonLog.debugLogAlways(className, "runCommand", "", "", "method start to run the command.");
    
    BufferedReader sInputReader = null;
    BufferedReader sErrorReader = null;
    String sLine = null;
    int linecount = 0;
    int sum = 0;
    Process quaryComamnd = null;
    Object readData = null;
    String sErrorOutput = "";
    
    try 
    {   
      //launch the command
      quaryComamnd = Runtime.getRuntime().exec(buildCommandArgs());
      //capture the stdout and stderr
      sInputReader = new BufferedReader(new InputStreamReader(quaryComamnd.getInputStream()));
      sErrorReader =  new BufferedReader(new InputStreamReader(quaryComamnd.getErrorStream()));
      
      // Stderr is read to its end before stdout, and any non-blank line there counts as failure
      // even if stdout holds a valid value.
      while ((sLine = sErrorReader.readLine()) != null) 
      {
        if(sLine.isEmpty())
          continue;
        
        sErrorOutput += " "+sLine;
      }
      
      if(sErrorOutput.length() > 0) //If there is error from executing command then return.
      {
	Utils.logErrorMsg(className, outToClient, "ERR_E277", sErrorOutput, executor, cmonLog);
	return false; 
      }
      
      while ((sLine = sInputReader.readLine()) != null)
      {
        sLine = sLine.trim();
        // Header and blank lines fail the digit test and are skipped; when several numeric lines
        // appear, all of them go into the average.
        if(sLine.matches("\\d+")) //check line is number of not
        {
          try
          {
            // Integer.parseInt can still fail on a digit string too long for an int, which is
            // caught here and fails the pass.
            sum = sum + Integer.parseInt(sLine);
            ++linecount;
          }
          catch(Exception e)
          {
            cmonLog.errorLog(className, "runCommand", "", "", "Error in parsing command output ="+ sLine + " hence returing to execute command again.");
            return false;
          }
        }
      }

      if(linecount > 0)
      {
        cpuStatsModelOBJ.setCpuLoadPercentage(sum/linecount);
        return true;
      }
      else
      {
        cmonLog.errorLog(className, "runCommand", "", "", "No numeric values found in command output.");
        return false;
      }
    }
    catch(Exception ex)
    {
      // Also reached when buildCommandArgs rejects the server name, so a bad node fails only this
      // pass instead of stopping the monitor.
      cmonLog.stackTraceLog(className, "runCommand", "", "", "Exception in running command.", ex);
      closeOpenStream(sInputReader, sErrorReader, quaryComamnd);
      Utils.logErrorMsg(className, outToClient, "ERR_E277", "Error occured while executing the cmd or while parsing the data.", executor, cmonLog);
      return false;
    }
    finally
    {
      // The finally block runs on every return, including the early ones after stderr output or a
      // parse failure, so the process and both readers are released on each pass.
      CmonUtils.closeResource(cmonLog, quaryComamnd);
      closeOpenStream(sInputReader, sErrorReader, quaryComamnd);
    }
  }
  
  /**
   * Passing an array to Runtime.exec hands each element to the process as a separate argument, so
   * a node name with spaces stays whole. A double quote is refused because the name sits inside
   * quotes in the /node: argument.
   */
  private String[] buildCommandArgs()
  {
    if(version == null)
      return new String[] {"wmic", "cpu", "get", "loadpercentage"};

    String node = String.valueOf(serverIP);
    if(node.indexOf('"') >= 0)
      throw new IllegalArgumentException("Invalid server name - " + node);

    return new String[] {"wmic", "/node:\"" + node + "\"", "cpu", "get", "loadpercentage"};
  }

  /**
   * Each resource is checked for null, so this can be called before the process or the readers
   * exist; an exception while closing is only logged.
   */
  private void closeOpenStream(BufferedReader sInputReader, BufferedReader sErrorReader, Process commandProcess)
  {
    if(cmonLog.debugLevel > 1)
      cmonLog.debugLog(className, "closeOpenStream", "", "", "method called.");
    try
    {
        if (sInputReader != null) 
        {
          sInputReader.close();
        }
        if (sErrorReader != null)
        {
          sErrorReader.close();
        }
        if(commandProcess != null)
          commandProcess.destroy();
    }
    catch (Exception ex) 
    {
      cmonLog.stackTraceLog(className, "closeOpenStream", "", "", "Exception in closing stream  = ", ex);
    }

  }

  /**
   * Reports the message as a critical event and then closes the monitor.
   */
  @Override
  public void usage(String arg)
  {
      logEvent("Critical", "Error:" + arg);
      closeMonitor((byte)0);
  }

    /**
     * Standalone entry point: output is written to standard out, and isFromMain keeps the runOnce
     * loop running even though monParam is null.
     */
    public static void main(String[] args)
  {
    cm_windows_cpu_load_info object = new cm_windows_cpu_load_info();
    object.isFromMain = true;
    object.outToClient = new DataOutputStream(System.out);
    //explicitly calling parseoption method. Because this is called in case of from main only. In other case it is called in startMonitor method
    if(object.parseOption(args))
      object.runOnce();
     
  }
}
