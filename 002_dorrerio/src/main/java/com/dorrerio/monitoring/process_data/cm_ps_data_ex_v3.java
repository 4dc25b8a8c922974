package com.dorrerio.monitoring.process_data;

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

import monitor.common.CmonLog;

/*
 * Process monitor. It supports three ways of configuration:
 * a formatted pattern (-P), Appliance Monitoring with controller name and test run number (-C and -T),
 * and the old design options (pid, search pattern, command or pid file).
 * The mode is chosen from the options that are passed.
 */
public class cm_ps_data_ex_v3 extends cm_generic_monitor implements Monitor, ProcessDataMonConstants 
{
  ArrayList<ProcessConfigDTO> procConfDTOList = new ArrayList<ProcessConfigDTO>();
  
  ProcessDataFetcher dataFetcher = null;
  ProcessConfigParser processConfigParserobj = null;
  int version;
  boolean isApplianceMonEnabled = false;// It is for enabling dorrerio Monitoring
  
  private String controllerName = "";
  private String trNum = "";
  private int ticks = 100;
  /*
   * Error message
   */
  private String errMsg = "";

  @SuppressWarnings("deprecation")
  public cm_ps_data_ex_v3() {
    className = "cm_ps_data_ex_v3";
    debugLogfileName = "cm_ps_data_ex_v3_debug";
    errorLogfileName = "cm_ps_data_ex_v3_error";
    configureLogsAndParam(null);
    dataFetcher = new ProcessDataFetcher(cmonLog, cmonUtils,this);
  }

  @SuppressWarnings("deprecation")
  public cm_ps_data_ex_v3(Server serverObj) {
    className = "cm_ps_data_ex_v3";
    debugLogfileName = "cm_ps_data_ex_v3_debug";
    errorLogfileName = "cm_ps_data_ex_v3_error";
    server = serverObj;
    configureLogsAndParam(server.monParameters);
    newMonParam = serverObj.monParameters;
    setTicks(null);
	dataFetcher = new ProcessDataFetcher(cmonLog, cmonUtils,this);
    outToClient = server.outTOClient;
  }

  @SuppressWarnings("deprecation")
  public cm_ps_data_ex_v3(MonitorExecutor monitorDriver) {
    className = "cm_ps_data_ex_v3";
    debugLogfileName = "cm_ps_data_ex_v3_debug";
    errorLogfileName = "cm_ps_data_ex_v3_error";
    executor = monitorDriver;
    configureLogsAndParam(executor.getMonParameters());
    newMonParam = executor.getMonParameters();
    setTicks(executor.getServerAgentHelper());
    dataFetcher = new ProcessDataFetcher(cmonLog, cmonUtils,this);
  }

  /**
   * Method to set ticks
   * 
   * @param sah
   */
  private void setTicks(ServerAgentHelper sah) {

    try {
      if (cmonLog.debugLevel > 2)
        cmonLog.debugLog(className, "setTicks", "", "", "method called.");

      // With no helper (standalone or Server constructor), ticks come from the TICKS system
      // property. The no-argument constructor never calls this, so ticks stay at 100 there.
      if (sah != null) { // ticks are taken from the server agent helper
        ticks = sah.getTicks();
      } else {
        /*
         * otherwise ticks are taken from the TICKS system property, if set
         */
        if (System.getProperty("TICKS") != null)
          ticks = Integer.parseInt(System.getProperty("TICKS"));
      }
    } catch (NumberFormatException e) {
      // Only a non-numeric TICKS value lands here. A missing property simply keeps the current
      // value.
      ticks = 100;
      cmonLog.stackTraceLog(className, "setTicks", "", "", "Setting ticks to default value = " + ticks, e);
    }
  }

  /*
   * Method is used to get ticks
   */
  public int getTicks() {
    return ticks;
  }

  @Override
  public void usage(String errMsg) {
    // Log the error and report it to the client
    Utils.logErrorMsg(className, outToClient, "ERR_E203", errMsg, executor,cmonLog);
    // The monitor is closed here, so callers of usage must return without doing more work.
    closeMonitor((byte)0);
  }

  /**
   * This method sends collected data, wrapped in sample markers when more than one sample is configured
   * 
   * @return
   */
  private boolean printData(ArrayList<String> list) {
    try {
      if (cmonLog.debugLevel > 2)
        cmonLog.debugLog(className, "printData", "", "", "method called.");

      /*
       * put sample start
       */
      if (newMonParam != null && newMonParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      // print collected data
      for (String tmpList : list) {
        // The lines are sent in list order. A failure part way through leaves the lines already
        // sent in place.
        sendData(tmpList);
      }

      /*
       * put sample end name
       */

      if (newMonParam != null && newMonParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");
    } catch (Exception e) {
      // Log the error and report it to the client
      Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(),executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in printing and sending data.", e);
      // Returning false makes runOnce close the monitor, so a send failure ends monitoring.
      return false;
    }

    return true;
  }

  /*
   * Collects and sends process data every interval until the test is over.
   */
  @Override
  public void runOnce() {

    if (cmonLog.debugLevel > 0)
      cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
      if(isApplianceMonEnabled){// if dorrerio Monitoring is enable
    	  // The parser is created once and reused for every interval's re-read.
    	  processConfigParserobj = new ProcessConfigParser(cmonLog, dataFetcher, cmonUtils,cmonConfig);
      }
    while (!isTestOver()) {
      long sTime = System.currentTimeMillis();
      try {
        // re-read the process info for the test run
    	if(isApplianceMonEnabled){// if dorrerio Monitoring is enable
    		// In Appliance Monitoring the process list is rebuilt from the test run directory each
    		// cycle, so processes added or removed during the run are picked up.
    		procConfDTOList.clear();
    		procConfDTOList =  processConfigParserobj.testRunDirectoryProcessreader(trNum, controllerName);
    	}
        //Calling method to fetch Pids and CmdLine of all processes from /proc directory
        if(dataFetcher.getPidAndCmdLineOfProcDir(procConfDTOList))
        {
          //This method will process all the data and create the processInstanceInfoMap which contains the ProcessInstanceInfo object for all processInstances
          if(dataFetcher.getProcessInstanceInfoMap(procConfDTOList))
          {
            //Send data to NS/NDE
            if (!printData(dataFetcher.getData(version))) {
              // Data that cannot be sent makes the monitor stop instead of retrying.
              cmonLog.errorLog(className, "runOnce", "", "", "Unable to send data to NS/NDE. So closing monitor...");
              closeMonitor();
              return;
            }
          }
          else
            cmonLog.errorLog(className, "runOnce", "", "", "Not able to create processInstance map");
        }
        else
        {
          // A /proc read failure is logged and raised as an event, but the loop keeps going and
          // tries again next interval. Only a send failure stops it.
          logEvent("Critical", "Not able to read from /proc directory. Error = "+errMsg);
          cmonLog.errorLog(className, "runOnce", "", "", "Not able to read from /proc directory");
        }
        /*
         * Sleeping Monitor
         */
         sleepForInterval(sTime,interval);
      }

      catch (Exception e) {
          // Log the error and report it to the client
        Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor,cmonLog);
        // Exceptions are reported and the loop keeps running until the test is over.
        cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception Occurred", e);
        sleepForInterval(sTime, interval);
      }
    }
    // The monitor is closed when the test ends normally. The send-failure path closes it itself
    // and returns early.
    closeMonitor();
  }

  /**
   * Parses the monitor arguments and starts monitoring.
   */
  @Override
  public void startMonitor() {

    try {
      // The monitor runs only when parsing succeeds. On failure, usage has already closed it.
      if (parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs)))
        runOnce();
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  /**
   * Parses the command line options and builds the process configuration list
   */
  @Override
  public boolean parseOption(String[] args) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseOption", "", "", "Method Called.");

    try {
	  String pattern = "";
	  String filePath = "";
	  String searchPattern = "";
	  String pid = "";
	  // The occurrence number defaults to "1" when -O is not given.
	  String occurrencNo = "1";
	  String command = "";
	  boolean isPrintLevelSet = false, isPatternSet = false, isPidSet = false, isContrSet = false, isTRSet = false, isFilePathSet = false, isSerchPattSet = false, isOccurrenceSet = false, isCmdSet = false;
	  // child monitoring flag 0 = off, 1= on
	  int childFlag = 0;
	  boolean isVersionSet = false, isVecPrefixSet = false, isIntervalSet = false, isVecPersistCountSet = false, isDebugSet = false;
	  
      // This default applies unless -X overrides it. It is passed to the old design parser.
      vectorPrefix = "process";
      LongOpt[] longopts = new LongOpt[13];
      longopts[0] = new LongOpt("pattern", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[1] = new LongOpt("pid", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[2] = new LongOpt("trNum", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[3] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[4] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      longopts[5] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[6] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'v');
      longopts[7] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[8] = new LongOpt("searchPattern", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[9] = new LongOpt("controller", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longopts[10] = new LongOpt("pidFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[11] = new LongOpt("version", LongOpt.REQUIRED_ARGUMENT, null, 'V');
      longopts[12] = new LongOpt("pcsCount", LongOpt.REQUIRED_ARGUMENT, null, 'O');

      // Each letter with a colon needs an argument. The long options map onto the same letters, so
      // both forms reach one switch case.
      Getopt gopt = new Getopt(className, args, "P:p:s:C:O:f:i:T:V:v:X:c:D:L:", longopts);
      // Getopt prints no messages of its own. Unknown options fall to the default case, where they
      // are logged and skipped.
      gopt.setOpterr(false);
      int val;
      while ((val = gopt.getopt()) != -1) 
      {
        switch (val) 
        {
          case 'P':
            pattern = getAndCheckOptArg(isPatternSet, val, gopt);
            isPatternSet = true;
            break;

          case 'p':
            pid = getAndCheckOptArg(isPidSet, val, gopt);
            isPidSet = true;
            break;
          /*
           * -O option for the process occurrence count.
           */
          case 'O':
            occurrencNo = getAndCheckOptArg(isOccurrenceSet, val, gopt);
            isOccurrenceSet = true;
            break;

          case 's':
            searchPattern = getAndCheckOptArg(isSerchPattSet, val, gopt);
            isSerchPattSet = true;
            break;
            
          case 'D':
            // The value is cast to byte, so a level above 127 wraps: -D 300 gives 44. A
            // non-numeric value throws, and the outer catch reports it through usage.
            cmonLog.debugLevel = (byte) Integer.parseInt(getAndCheckOptArg(isDebugSet, val, gopt));
            break;

          case 'L':
            printLevel = getAndCheckOptArg(isPrintLevelSet, val, gopt);
            isPrintLevelSet = true;
            break;

          case 'i':
            String strInterval = getAndCheckOptArg(isIntervalSet, val, gopt);
            isIntervalSet = true;
            
            // The interval is used by runOnce as the sleep period for each cycle.
            interval = cmonUtils.ValidateInterval(strInterval);
            break;
            
          case 'V':
            // If -V is missing, version stays 0. It is also passed to getData to choose the output
            // format.
            version = Integer.parseInt(getAndCheckOptArg(isVersionSet, val, gopt));

            // This check runs when -V is read, so it only sees -c if -c came earlier on the
            // command line; a -c placed after -V is not checked here.
            if (version == 5 && isCmdSet) // if version is 5 and c is set
            {
              if (command == null || command.equals(""))// no use of command here
              {
                // Child monitoring is only switched on in this branch: version 5 together with a
                // bare -c.
                childFlag = 1;
                if (cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "parseOption", "", "", "Setting "+ " child monitoring ON . In gdf version "
                                                   +version+ " -c is used to enable child monitoring as per old ps monitor design");
              }
              else
              {
            	String errMsg = "For Gdf version "+version+" -c is used to enable child monitoring in old ps monitor design.";
            	cmonLog.errorLog(className, "parseOption", "", "", errMsg);
                usage(errMsg);
                return false;
              }
            }
            else if (isCmdSet)// if version is not 5 and c is set
            {
            	if (command == null || command.equals(""))// -c given without a command
                {
            	String errMsg = "For Gdf version "+ version+" -c is used as command mode in old ps monitor design.";
            	cmonLog.errorLog(className, "parseOption", "", "", errMsg);
                usage(errMsg);
                return false;
                }
                else if (cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "parseOption", "", "", "In gdf version "+ version+" -c is treated as command mode");
            }
            break;
          case 'X':
        	  vectorPrefix = getAndCheckOptArg(isVecPrefixSet, val, gopt);
            break;
            
            /*
             * -v option for setting persisting vector count
             */
          case 'v':
        	// This works here because dataFetcher is created in every constructor before parsing.
        	dataFetcher.setVecPersistCount(Integer.parseInt(getAndCheckOptArg(isVecPersistCountSet, val, gopt)));
            isVecPersistCountSet = true;
            break;

          case 'c':
            if (gopt.getOptarg() == null) // for cmd "-c" only (not required any argument). Means it is in old design.
            {
              isCmdSet = true;
            } else {
              command = getAndCheckOptArg(isCmdSet, val, gopt);
              isCmdSet = true;
            }
            break;
          
          case 'f':
              filePath = getAndCheckOptArg(isFilePathSet, val, gopt);
              isFilePathSet = true;
              break;

          case 'T':
            trNum = getAndCheckOptArg(isTRSet, val, gopt);
            isTRSet = true;
            break;
          case 'C':
        	controllerName = getAndCheckOptArg(isContrSet, val, gopt);
            isContrSet = true;
            break;

          default:
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Ignoring invalid Option = " + (char) gopt.getOptopt());
        }
      }/*END of While loop */

      if (cmonLog.debugLevel >= CmonLog.DEBUG)
    	  cmonLog.debugLog(className, "parseOption", "", "", "Command Line Options: debugLevel = "
                + cmonLog.debugLevel + ", pattern = " + pattern + ", trNum = " + trNum + ", strInterval = " + interval + 
                ", controllerName = "+ controllerName + ", pid = " + pid + ", filePath = " + filePath + ", searchPattern = " + searchPattern +
                ", occurrenceNo = " + occurrencNo + ", command = " + command + ", version = " + version + ", printLevel = " + printLevel + 
                ", vectorPrefix = " + vectorPrefix);

      /*
       * Checking if gdf is new instance or old instance
       * If pattern is set then it is new configuration
       */
      if (isPatternSet) 
      {
        // A pid file path (-f) is not in this list, so -P with -f is accepted and the file path is
        // ignored.
        if (isTRSet || isContrSet || isPidSet || isSerchPattSet || isCmdSet || isOccurrenceSet) {// pattern is mutually exclusive
          String errorMsg = "dorrerio monitoring/server monitoring/Old Design process monitor is not allowed at the same time";
          usage(errorMsg);
          return false;// TODO do return false after usage or not?
        }
        // parse formated pattern and store in DTO object
        processConfigParserobj = new ProcessConfigParser(cmonLog, dataFetcher, cmonUtils, cmonConfig);
        procConfDTOList = processConfigParserobj.parseAndSetprocessInfo(pattern);
        
        //If DTO list is null or empty then return false.
        if(procConfDTOList == null || procConfDTOList.isEmpty())
        {
          usage("Please pass formated process info as of the below :-\n");
          return false;
        }
        else
          return true;
      } 
      else // if pattern is not set
      {
        // The precedence is -P first, then controller/test run, then the old design options. So -T
        // or -C together with old design options selects Appliance Monitoring and ignores the old
        // options.
        if (isTRSet || isContrSet) {
          /*
           * for dorrerio Monitoring we required Controller Name and Test Run Number
           */
          if (isContrSet && isTRSet) {

            processConfigParserobj = new ProcessConfigParser(cmonLog, dataFetcher, cmonUtils,cmonConfig);
            procConfDTOList = processConfigParserobj.testRunDirectoryProcessreader(trNum, controllerName);
            // enable the dorrerio Monitoring
            isApplianceMonEnabled = true;

        } else {
            usage("Controller Name and Test Run Number both are Mandatory for dorrerio Monitoring");
            return false;// TODO do return false after usage or not?
        }
        /*
         * Parsing information if gdf of Old design
         */
        } else if (isPidSet || isSerchPattSet || isCmdSet || isFilePathSet) {
          
          processConfigParserobj = new ProcessConfigParser(cmonLog, dataFetcher, cmonUtils,cmonConfig);

          // Only the first set option in the order pid, search pattern, command, pid file is used.
          // The mutual exclusion checks below turn any combination into a usage error.
          if (isPidSet) {
            if (isSerchPattSet || isCmdSet || isFilePathSet) {// below options are mutually exclusive
              String errorMsg = "Old monitor configuration doesn't support pid, search pattern, pid file path and  command at same time";
              usage(errorMsg);
              return false;// TODO do return false after usage or not?
            }
            // 0 = pid
            procConfDTOList = processConfigParserobj.parseOldMonConfig(pid, occurrencNo, (byte) 0, false, vectorPrefix);
            return true;
          } else if (isSerchPattSet) {
            if (isPidSet || (isCmdSet && childFlag == 0) || isFilePathSet) {// below options are mutually exclusive
              String errorMsg = "Old monitor configuration doesn't support pid, search pattern, pid file path and  command at same time";
              usage(errorMsg);
              return false;// TODO do return false after usage or not?
            }
            // version 5 with child monitoring on
            if ((version == 5) &&(childFlag != 0))
            {
              // 2 = search pattern
              procConfDTOList = processConfigParserobj.parseOldMonConfig(searchPattern, occurrencNo, (byte) 2, true, vectorPrefix);
              return true;
            }
            /*
             ** here child monitoring is not choosen so child monitoring flag passed false as of old ps monitor.
             */
            procConfDTOList = processConfigParserobj.parseOldMonConfig(searchPattern, occurrencNo, (byte) 2, false, vectorPrefix);
            return true;
          } else if (isCmdSet) {
            if (isSerchPattSet || isPidSet || isFilePathSet) {// options are mutually exclusive
              String errorMsg = "Old monitor configuration doesn't support pid, search pattern, pid file path and  command at same time";
              usage(errorMsg);
              return false;// TODO do return false after usage or not?
            }
            // 4 = command
            procConfDTOList = processConfigParserobj.parseOldMonConfig(command, occurrencNo, (byte) 4, false, vectorPrefix);
            return true;
          } else if (isFilePathSet) {
            if (isSerchPattSet || isPidSet || isCmdSet) {// options are mutually exclusive
              String errorMsg = "Old monitor configuration doesn't support pid, search pattern, pid file path and  command at same time";
              usage(errorMsg);
              return false;// TODO do return false after usage or not?
            }
            // 1 = pid file path
            procConfDTOList = processConfigParserobj.parseOldMonConfig(filePath, occurrencNo, (byte) 1, false, vectorPrefix);
            return true;
          }
        }
        else{
          usage("Invalid Argument");
          return false;
        }
      }
      // This is reached only after Appliance Monitoring has been set up from the controller and
      // test run.
      return true;
    } catch (Exception e) {
      // NumberFormatException from -D, -V or -v also ends up here, so a bad number ends parsing
      // with a usage error.
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor argument = ", e);
      usage("Exception in parsing monitor paramters = " + e.toString());
      return false;
    }
  }

  public static void main(String[] args) {
    cm_ps_data_ex_v3 mon = new cm_ps_data_ex_v3();
    // Run from main, data goes to standard output instead of a server connection.
    mon.outToClient = new DataOutputStream(System.out);
    mon.isFromMain = true;
    if(mon.parseOption(args))
    {
      // runOnce loops until the test is over. The separator is printed only after it returns.
      mon.runOnce();
      System.out.println("-----------------");
    }
    else
      mon.closeMonitor();
  }
}
