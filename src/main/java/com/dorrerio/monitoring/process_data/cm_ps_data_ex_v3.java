/*
 * Samples data for a configured set of processes and streams it as text lines to a client,
 * repeating once per interval until stopped. Arguments are first parsed into a list of process
 * configuration objects using one of three modes: an explicit pattern, a test run number plus
 * controller name whose directory holds the configuration, or legacy options naming a pid, search
 * pattern, command or pid file. On each sample the shared ProcessDataFetcher reads process ids and
 * command lines, builds its instance map and formats the data, which printData then writes out.
 * The expected call order is construction, then parseOption (directly or through startMonitor),
 * then runOnce; usage records failure in a flag that parseOption returns.
 */
package com.dorrerio.monitoring.process_data;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.ServerAgentHelper;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;

public class cm_ps_data_ex_v3 extends cm_generic_monitor implements ProcessDataMonConstants, Monitor
{
  /**
   * Process configurations read by the fetcher on every sample; parseOption replaces it with the
   * parser's result, and in test-run mode runOnce replaces it again on each pass.
   */
  ArrayList<ProcessConfigDTO> procConfDTOList = new ArrayList<ProcessConfigDTO>();
  /**
   * Stays null for the no-argument constructor, so no sample markers are written and the run loop
   * depends on isFromMain instead of the interrupt flag.
   */
  private MonParameters monParameters = null;

  ProcessDataFetcher dataFetcher = null;
  ProcessConfigParser processConfigParserobj = null;

  /**
   * Format version taken from -V; it is 0 until set, is passed to getData for each sample, and
   * decides whether -c carries a command or switches on child monitoring.
   */
  int version;

  /**
   * Set only when the test run and controller options select the mode that reloads configuration
   * from the test run directory on each sample.
   */
  boolean isApplianceMonEnabled = false;

  private String controllerName = "";
  private String trNum = "";
  private String osName = "";
  /**
   * Defaults to 100; only the Server and MonitorExecutor constructors try to change it through
   * setTicks.
   */
  private int ticks = 100;

  private String errMsg = "";

  /**
   * Set by usage and cleared at the start of parseOption, so parseOption's result reflects only
   * errors reported during that call.
   */
  private boolean usageReported = false;

  public cm_ps_data_ex_v3() {
    className = "cm_ps_data_ex_v3";
    debugLogfileName = "cm_ps_data_ex_v3_debug";
    errorLogfileName = "cm_ps_data_ex_v3_error";
    // Passing null leaves monParameters unset; this form is used by main, which keeps the loop
    // running through isFromMain.
    configureLogsAndParam(null);
    dataFetcher = new ProcessDataFetcher(cmonLog, cmonUtils, this);
  }
  
  /**
   * Logging and parameters come from the server before the fetcher is created, and since no helper
   * is passed, ticks can only come from the TICKS system property.
   */
  public cm_ps_data_ex_v3(Server server) {
    className = "cm_ps_data_ex_v3";
    debugLogfileName = "cm_ps_data_ex_v3_debug";
    errorLogfileName = "cm_ps_data_ex_v3_error";
    this.server = server;
    configureLogsAndParam(server.monParameters);
    this.monParameters = server.monParameters;
    setTicks(null);
    dataFetcher = new ProcessDataFetcher(cmonLog, cmonUtils, this);    
  }
  
  /**
   * Same setup as the Server form, but the executor supplies both the parameters and the helper
   * that provides ticks.
   */
  public cm_ps_data_ex_v3(MonitorExecutor executor) {
    className = "cm_ps_data_ex_v3";
    debugLogfileName = "cm_ps_data_ex_v3_debug";
    errorLogfileName = "cm_ps_data_ex_v3_error";
    this.executor = executor;
    configureLogsAndParam(executor.getMonParameters());
    this.monParameters = executor.getMonParameters();
    setTicks(executor.getServerAgentHelper());
    dataFetcher = new ProcessDataFetcher(cmonLog, cmonUtils, this);    
  }  
  
  /**
   * The helper's value wins when a helper is given; otherwise a TICKS system property is parsed,
   * and with neither the current value of 100 is kept. A non-numeric TICKS property such as "abc"
   * resets ticks to 100 and logs the parse failure instead of failing construction.
   */
  private void setTicks(ServerAgentHelper serverAgentHelper) {
    try {
      if (serverAgentHelper != null) {
        ticks = serverAgentHelper.getTicks();
      } else if (System.getProperty("TICKS") != null) {
        ticks = Integer.parseInt((System.getProperty("TICKS")));
      }
    } catch (NumberFormatException ne) {
      ticks = 100;
      cmonLog.stackTraceLog(className, "setTicks", "", "", "Setting ticks to default value = " + ticks, ne);
    }
  }  
  
  public int getTicks() {
    return ticks;
  }  

  @Override
  public void usage(String mesg) {
    cmonLog.errorLog(className, "usage", "", "", mesg);
    logEvent("Critical", "Error:" + mesg + "Usage - " + className
            + "\nFor New Designed Process Monitor :- -P/--pattern process info pattern"
            + "\nProcessName|SearchCriteria|SearchAttribute|Occurrence|MonitorChild \n"
            + "For Backward compatibility / Old ps monitor design :-\n"
            + "-p/--pid <process-id> -s/--searchPattern <Search-pattern> -c/--cmd <Command> -O/--pcsCount <occurrence> -X/--vecPrefix <vector prefix>\n"
            + "For Appliance/Auto Monitor :- \n"
            + "-T/--trun <Test-run Number> -C/--controller <Controller Name>\n"
            + "Common Arguments :- \n"
            + "-v/--vecPersistCount <vector-persist count>"
            + " -V/--version <gdf version>"
            + " -i/--interval <interval>"
            + " -d/--isDebug <debug-level>");
    usageReported = true;
    closeMonitor();
  }
  
  /**
   * Sends each prepared line in order, wrapped between SAMPLE_BEGIN and SAMPLE_END only when more
   * than one sample is requested. Any exception during sending is logged with ERR_E278 and turned
   * into a false result, which runOnce treats as a reason to close the monitor.
   */
  private boolean printData(ArrayList<String> finalDataList)
  {
    try
    {
      if(monParameters != null && monParameters.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");
      for(String str : finalDataList)
      {
        sendData(str);
      }
      if(monParameters != null && monParameters.getNumSamples() > 1)
        sendData("SAMPLE_END\n");
      return true;
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in printing and sending data.", e);
    }
    return false;
  }

  @Override
  public void runOnce() {
    if (cmonLog.debugLevel > 0) {
      cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");
    }
    // In test-run mode a fresh parser is created before looping, because it is used to reread the
    // test run directory on every pass.
    if(isApplianceMonEnabled)
      processConfigParserobj = new ProcessConfigParser(cmonLog, dataFetcher, cmonUtils, cmonConfig);

    // Loops while the monitor has not been interrupted; when started from main, monParameters is
    // null and isFromMain keeps the loop going.
    while ((monParameters != null && monParameters.isInterrupted() == false) || isFromMain) {
      long startTime = System.currentTimeMillis();
      try {
        if (isTestOver()) {
          if (cmonLog.debugLevel > 2) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          }
          errMsg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
          Utils.logErrorMsg(className, outToClient, "ERR_E296", errMsg, executor, cmonLog);
          closeMonitor();
        }
        //Reload process configuration from the test run directory
        if(isApplianceMonEnabled)
        {
          // The old list is emptied before the reference is swapped for the list read from the
          // test run directory, so changes in that directory take effect on the next sample.
          procConfDTOList.clear();
          procConfDTOList = processConfigParserobj.testRunDirectoryProcessreader(trNum, controllerName);
        }
        
        // The three fetcher steps run in sequence, each depending on the one before: process ids
        // and command lines are matched against the configuration, then the instance map is built,
        // then data is formatted for the current version. A failed step is only logged; the pass
        // still sleeps and the next pass tries again.
        if (dataFetcher.getPidAndCmdLineOfProcDir(procConfDTOList))
        {
          if (dataFetcher.getProcessInstanceInfoMap(procConfDTOList))
          {
            if (!printData(dataFetcher.getData(version)))
            {
              cmonLog.errorLog(className, "runOnce", "", "", "Unable to send data to NS/NDE. So closing monitor...");
              closeMonitor();
            }
          }
          else
            cmonLog.errorLog(className, "runOnce", "", "", "Not able to create processInstance map");
        }
        else
          cmonLog.errorLog(className, "runOnce", "", "", "Not able to read from /proc directory");
        
        // The sleep is the interval minus the time this pass took. With an interval of 10000 ms
        // and 2500 ms of processing, the thread sleeps 7500 ms; if processing measures 0 ms, the
        // full interval is used.
        long fileProcessingTime = System.currentTimeMillis() - startTime;
        long sleepTime = interval;
        if (fileProcessingTime > 0)
        {
          sleepTime = interval - fileProcessingTime;
          if (cmonLog.debugLevel > 1)
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + fileProcessingTime + "ms, sleep interval = " + sleepTime);
          // With 10000 ms or more of processing on a 10000 ms interval, sleepTime is 0 or
          // negative, so the next sample starts at once without sleeping.
          if (sleepTime < 1)
          {
            if (cmonLog.debugLevel > 1)
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + fileProcessingTime + "ms is more than or equal interval, so monitor continue to next sample.");
            continue;
          }
        }
        if (cmonLog.debugLevel > 1)
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Thread sleeping for = " + sleepTime);
        Thread.sleep(sleepTime);
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception Occurred", e);
        sleepForInterval(startTime, interval);
      }
    }
  }

  @Override
  public void startMonitor() {
    if (cmonLog.debugLevel > 0)
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");

    try {
      String cmdArgs;
      // With a Server, output goes to the client socket's stream and the arguments come from the
      // server's parameters; otherwise the arguments come from the executor and outToClient is not
      // set here.
      if (server != null) {
        if (cmonLog.debugLevel > 0)
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Creating OutputStream Object and haveing clientSocket Output stream");
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");
        cmdArgs = server.monParameters.cmdArgs;
      } else {
        if (cmonLog.debugLevel > 0)
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from MonitorExecutor  = " + executor.getMonParameters().cmdArgs);
        cmdArgs = executor.getMonParameters().cmdArgs;
      }
      // The argument string is split into an array for getopt; sampling starts only when parsing
      // reports success, and a failure closes the monitor.
      if (parseOption(cmonUtils.convertStringTOStringArray(cmdArgs))) {
        if (cmonLog.debugLevel > 0) {
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Parsing of argument done successfully.");
        }

        runOnce();
      } else {
        if (cmonLog.debugLevel > 0) {
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Error occured while argument parsing.");
        }

        closeMonitor();
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      logEvent("Critical", "exception to start the mOnitor");
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      closeMonitor();
    }
  }

  @Override
  public boolean parseOption(String[] args) { 
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method Called.");
    // Cleared so that a failure reported by an earlier call does not make this call fail.
    usageReported = false;
    try {
      String valueOpt;
      String patternConfig = "";
      String pidFile = "";
      String searchPattern = "";
      String pid = "";
      // The occurrence defaults to "1" when -O is not given.
      String occurrenceStr = "1";
      String cmd = "";

      boolean isPrintLevelSet = false;
      boolean isPatternSet = false;
      boolean isPidSet = false;
      boolean isControllerSet = false;
      boolean isTestRunSet = false;
      boolean isPidFileSet = false;
      boolean isSearchPatternSet = false;
      boolean isOccurrenceSet = false;
      boolean isCmdSet = false;
      int childMonitoring = 0;
      boolean isVersionSet = false;
      boolean isVectorPrefixSet = false;
      boolean isVectorPersistSet = false;
      boolean isIntervalSet = false;
      boolean isDebugLevelSet = false;

      // Default vector prefix, replaced when -X is given.
      vectorPrefix = "process";

      final LongOpt[] longopts = new LongOpt[14];
      longopts[0] = new LongOpt("pattern", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[1] = new LongOpt("pid", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[2] = new LongOpt("trNum", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[3] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[4] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[5] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[6] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'v');
      longopts[7] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longopts[8] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[9] = new LongOpt("searchPattern", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[10] = new LongOpt("controller", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longopts[11] = new LongOpt("pidFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[12] = new LongOpt("version", LongOpt.REQUIRED_ARGUMENT, null, 'V');
      longopts[13] = new LongOpt("pcsCount", LongOpt.REQUIRED_ARGUMENT, null, 'O');

      // The short option string also accepts -L with a value for the print level, which has no
      // long form, while -D takes no value. With opterr turned off, getopt prints nothing for
      // unknown options and returns '?', which is logged and skipped.
      Getopt g = new Getopt(className, args, "P:p:s:C:O:f:i:T:V:v:X:c:d:DL:", longopts);
      g.setOpterr(false);

      int ch;        
      while ((ch = g.getopt()) != -1) {
        switch (ch) {
          case 'i':
            valueOpt = getAndCheckOptArg(isIntervalSet, ch, g);
            isIntervalSet = true;
            // The raw text is validated by cmonUtils before it becomes the sampling interval used
            // by runOnce.
            interval = cmonUtils.ValidateInterval(valueOpt);

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Sample Interval = " + interval);
            break;
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Debug Level = on");
            break;
          case 'L':
            printLevel = getAndCheckOptArg(isPrintLevelSet, ch, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "printLevel = " + printLevel);
            isPrintLevelSet = true;
            break;
          case 'P':
            //process info pattern of the new monitor design
            patternConfig = getAndCheckOptArg(isPatternSet, ch, g);
            cmonLog.debugLogAlways(className, "parseoption", "", "", "Setting pattern of new monitor = " + patternConfig);
            isPatternSet = true;
            break;
          case 'p':
            pid = getAndCheckOptArg(isPidSet, ch, g);
            cmonLog.debugLogAlways(className, "parseoption", "", "", "Setting pattern of new monitor = " + pid);
            isPidSet = true;
            break;
          case 'T':
            trNum = getAndCheckOptArg(isTestRunSet, ch, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Test Run number for dorrerio monitoring is  " + trNum);
            isTestRunSet = true;
            break;
          case 'C':
            controllerName = getAndCheckOptArg(isControllerSet, ch, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "setting controller name = " + controllerName);
            isControllerSet = true;
            break;
          case 'f':
            pidFile = getAndCheckOptArg(isPidFileSet, ch, g);
            cmonLog.debugLogAlways(controllerName, "parseOption", "", "", "Setting  pid file path for old monitor " + pidFile);
            isPidFileSet = true;
            break;
          case 's':
            searchPattern = getAndCheckOptArg(isSearchPatternSet, ch, g);
            cmonLog.debugLogAlways(controllerName, "parseOption", "", "", "Setting  search pattern for old monitor " + searchPattern);
            isSearchPatternSet = true;
            break;
          case 'O':
            occurrenceStr = getAndCheckOptArg(isOccurrenceSet, ch, g);
            cmonLog.debugLogAlways(controllerName, "parseOption", "", "", "Setting  process occurrence number  for old monitor " + occurrenceStr);
            isOccurrenceSet = true;
            break;
          case 'c':
            if(null == g.getOptarg())
            {
              isCmdSet = true;
            }
            else
            {
              cmd = getAndCheckOptArg(isCmdSet, ch, g);
              cmonLog.debugLogAlways(controllerName, "parseOption", "", "", "Setting  command to fetch pid  for old monitor " + cmd + ", with version = " + version);
              //if version is 5 then -c is used for enabling child monitoring, otherwise -c carries the command given by the user
              isCmdSet = true;
            }
            break;
          case 'X':
            vectorPrefix = getAndCheckOptArg(isVectorPrefixSet, ch, g);
            cmonLog.debugLogAlways(controllerName, "parseOption", "", "", "Setting vector prefix " + vectorPrefix);
            break;
          case 'V':
            valueOpt = getAndCheckOptArg(isVersionSet, ch, g);
            version = Integer.parseInt(valueOpt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "setting gdf version = " + version);
            // This check sees isCmdSet only for a -c that appears before -V in the arguments. For
            // version 5, a -c without a command turns on child monitoring, while a command given
            // with it is a usage error; for other versions -c must carry a command.
            if (version == 5 && isCmdSet) {
              if( cmd != null && !cmd.equals("")) {
                cmonLog.errorLog(className, "parseOption", "", "", "For Gdf version " + version + " -c is used to enable child monitoring in old ps monitor design.");
                usage("For Gdf version " + version + " -c is used to enable child monitoring in old ps monitor design.");
              } else {
                //this means -c is used to enable child monitoring in old mon design
                childMonitoring = 1;
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting  child monitoring ON . In gdf version " + version + " -c is used to enable child monitoring as per old ps monitor design");
              }
            } else {
              if(isCmdSet) {
                if( cmd != null && !cmd.equals("")) {
                  cmonLog.debugLogAlways(className, "parseOption", "", "", "In gdf version " + version + " -c is treated as command mode");
                } else {
                  cmonLog.errorLog(className, "parseOption", "", "", "For Gdf version " + version + " -c is used as command mode in old ps monitor design.");
                  usage("For Gdf version " + version + " -c is used as command mode in old ps monitor design.");
                }
              }
            }
            break;
          case 'v':
            valueOpt = getAndCheckOptArg(isVectorPersistSet, ch, g);
            dataFetcher.setVecPersistCount(Integer.parseInt(valueOpt));
            cmonLog.debugLogAlways(controllerName, "parseOption", "", "", "Setting  search pattern for old monitor " + searchPattern);
            isVectorPersistSet = true;
            break;
          case 'd':
            // A debug level that does not fit a byte, such as "300" or "x", is logged, the
            // previous level is kept, and parsing continues.
            try {
              valueOpt = getAndCheckOptArg(isDebugLevelSet, ch, g);
              cmonLog.debugLevel = Byte.parseByte(valueOpt);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Debug Level = " + cmonLog.debugLevel);
            } catch (NumberFormatException nfe) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Debug level passed.", nfe);
            }
            isDebugLevelSet = true;
            break;
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid Option = " + (char) g.getOptopt());
            break;

          default:
            break;
        }
      }  
      // We will check here that which option is set
      if (isPatternSet) {
        if (isTestRunSet || isControllerSet || isPidSet || isSearchPatternSet || isCmdSet || isOccurrenceSet) {
          Utils.logErrorMsg(className, outToClient, "ERR_E111", "Dorrerio monitoring/server monitoring/Old Design process monitor is not allowed at the same time", executor, cmonLog);
          usage("dorrerio monitoring/server monitoring/Old Design process monitor is not allowed at the same time");
        }
        processConfigParserobj = new ProcessConfigParser(cmonLog, dataFetcher, cmonUtils, cmonConfig);
        procConfDTOList = processConfigParserobj.parseAndSetprocessInfo(patternConfig);
        // A null or empty list from the parser means the pattern could not be read into any
        // process configuration.
        if (procConfDTOList == null || procConfDTOList.isEmpty()) {
          Utils.logErrorMsg(className, outToClient, "ERR_E219", "Please pass formated process info", executor, cmonLog);
          usage("Please pass formated process info as of the below :-\n");
        }
      }
      else if (isTestRunSet || isControllerSet) {
        if (!(isTestRunSet && isControllerSet)) {
          Utils.logErrorMsg(className, outToClient, "ERR_E115", "Controller Name and Test Run Number both are Mandatory for dorrerio Monitoring", executor, cmonLog);
          usage("Controller Name and Test Run Number both are Mandatory for dorrerio Monitoring");
        }
        processConfigParserobj = new ProcessConfigParser(cmonLog, dataFetcher, cmonUtils, cmonConfig);
        procConfDTOList = processConfigParserobj.testRunDirectoryProcessreader(trNum, controllerName);
        this.isApplianceMonEnabled = true;
      }
      else if (isPidSet || isSearchPatternSet || isCmdSet || isPidFileSet) {
        processConfigParserobj = new ProcessConfigParser(cmonLog, dataFetcher, cmonUtils, cmonConfig);
        // Among the legacy options, the first of pid, search pattern, command and pid file that is
        // set decides the source, and each is passed to parseOldMonConfig with its own mode byte,
        // the occurrence count and the vector prefix. Combining the chosen option with another of
        // these options is a usage error.
        if (isPidSet) {
          // this is for process monitor -p pid design 
          if (isSearchPatternSet || isCmdSet || isPidFileSet) {
            Utils.logErrorMsg(className, outToClient, "ERR_E214", "Old monitor configuration doesn't support pid, search pattern, pid file path and  command at same time", executor, cmonLog);
            usage("Old monitor configuration doesn't support pid, search pattern, pid file path and  command at same time");
          }
          procConfDTOList = processConfigParserobj.parseOldMonConfig(pid, occurrenceStr, (byte) 0, false, vectorPrefix);
        } else if (isSearchPatternSet) {
          // this is for process monitor -s <search pattern> -O <occurrence>
          if (isPidSet || (isCmdSet && childMonitoring == 0) || isPidFileSet) {
            Utils.logErrorMsg(className, outToClient, "ERR_E214", "Old monitor configuration doesn't support pid, search pattern, pid file path and  command at same time", executor, cmonLog);
            usage("Old monitor configuration doesn't support pid, search pattern, pid file path and  command at same time");
          }
          if (version == 5 && childMonitoring != 0)
            procConfDTOList = processConfigParserobj.parseOldMonConfig(searchPattern, occurrenceStr, (byte) 2, true, vectorPrefix);
          else
            procConfDTOList = processConfigParserobj.parseOldMonConfig(searchPattern, occurrenceStr, (byte) 2, false, vectorPrefix);
        } else if (isCmdSet) {
          // this is for process monitor -c <command> -O <occurrence>
          if (isSearchPatternSet || isPidSet || isPidFileSet) {
            Utils.logErrorMsg(className, outToClient, "ERR_E214", "Old monitor configuration doesn't support pid, search pattern, pid file path and  command at same time", executor, cmonLog);
            usage("Old monitor configuration doesn't support pid, search pattern, pid file path and  command at same time");
          }
          procConfDTOList = processConfigParserobj.parseOldMonConfig(cmd, occurrenceStr, (byte) 4, false, vectorPrefix);

        } else if (isPidFileSet) {
          // this is for process monitor -f <pid file path> -O <occurrence>
          if (isSearchPatternSet || isPidSet || isCmdSet) {
            Utils.logErrorMsg(className, outToClient, "ERR_E214", "Old monitor configuration doesn't support pid, search pattern, pid file path and  command at same time", executor, cmonLog);
            usage("Old monitor configuration doesn't support pid, search pattern, pid file path and  command at same time");
          }
          procConfDTOList = processConfigParserobj.parseOldMonConfig(pidFile, occurrenceStr, (byte) 1, false, vectorPrefix);
        }
      } else {
        // None of the mode-selecting options was given.
        usage("Invalid Argument");
      }
      // True only if usage was not called during this parse; usage does not stop the branches
      // above from running, so the result is decided here.
      return !usageReported;
    } catch (Exception ne) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", ne.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor argument = ", ne);
      logEvent("Crtical", "Error in parsing Arguments.");
      closeMonitor();
    }
    return false;
  }

  /**
   * Runs the monitor standalone: output goes to standard output, and isFromMain keeps runOnce
   * looping without monitor parameters; if parsing fails, the monitor is closed instead.
   */
  public static void main(String[] args) {
    cm_ps_data_ex_v3 ps_data_objectmain = new cm_ps_data_ex_v3();

    ps_data_objectmain.outToClient = new DataOutputStream(System.out);
    // for mainmethod call , always keeping it true
    ps_data_objectmain.isFromMain = true;

    if (ps_data_objectmain.parseOption(args)) {
      ps_data_objectmain.runOnce();
    } else {
      ps_data_objectmain.closeMonitor();
    }
  }
}
