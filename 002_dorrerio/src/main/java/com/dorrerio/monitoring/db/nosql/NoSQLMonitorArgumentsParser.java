/*
 * Turns the command-line arguments into settings on the monitor object, using GNU getopt.
 * parseCmdArguments first replaces monitorObj.configuration with a new NoSQLDBConfiguration, so it
 * must run before the configuration file is parsed into that object. Options -f, -i, -r, -X and -v
 * take a value, while -d and -D are flags; each has a long form. Each value is fetched through the
 * monitor's getAndCheckOptArg, together with a flag telling whether the option was already seen.
 * The method returns false when -f is missing or an exception escapes, and true otherwise.
 */
package com.dorrerio.monitoring.db.nosql;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * Keeps references to the shared monitor, logger and utilities and writes parsed values straight
 * into the monitor.
 */
public class NoSQLMonitorArgumentsParser {

  private final static String className = "NoSQLMonitorArgumentsParser";
  private CmonLog cmonLog;
  private cm_generic_nosql_db_monitor monitorObj;
  private CmonUtils cmonUtils;
  
  public NoSQLMonitorArgumentsParser(CmonLog cmonLog, cm_generic_nosql_db_monitor monitorObj, CmonUtils cmonUtils) {
    super();
    this.cmonLog = cmonLog;
    this.monitorObj = monitorObj;
    this.cmonUtils = cmonUtils;
  }

  /**
   * Parse CMD Arguments and stores parameters into object to use in later stage
   */
  public boolean parseCmdArguments(String [] argumnets) {

    String methodName = "parseCmdArguments";
    if(cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, methodName, "", "", "Method called.");    
    }

    // creating configuration object
    monitorObj.configuration = new NoSQLDBConfiguration(cmonLog);
    
    // if arguments are blank then log it and print usage of these arguments
    try {
      // The method does not return here. With an empty array, unless usage ends the run, getopt
      // finds no options and the -f check below returns false.
      if(null == argumnets || argumnets.equals("") || argumnets.length <= 0) {
        if(cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, methodName, "", "", "argumnets is null");    
        }
        
        cmonLog.errorLog(className, methodName, "", "", "Monitor parameters can not be blank.");
        monitorObj.usage("Monitor parameters can not be blank.");
      }

      int c;
      String arg;
      // Each flag is passed to getAndCheckOptArg before it is set, so that call can tell a first
      // use from a repeat.
      boolean isPathSet = false;
      boolean isIntervalSet = false;
      boolean isRetrySet = false;
      boolean isVecPrefixSet = false;
      int isDisableDelete = 0;
      int isDeltaRateCalEnabled = 0;
      boolean isVecPersistThresholdSet = false;

      // The seven long options map to the same letters as the short ones, so --interval 60 and -i
      // 60 reach the same case.
      LongOpt[] longopts = new LongOpt[7];
      // configuration file path
      longopts[0] = new LongOpt("configFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      // monitoring interval
      longopts[1] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      // maximum retry count
      longopts[2] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      // vector prefix name
      longopts[3] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X'); 
      // vector delete 
      longopts[4] = new LongOpt("isVecDelete", LongOpt.NO_ARGUMENT, null, 'd');
      // vector persist count
      longopts[5] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'v');
      // debug true false
      longopts[6] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      // In "f:i:r:X:v:dD", a letter followed by a colon needs a value: "-i 60" yields 'i' with
      // "60", while d and D take none.
      Getopt g = new Getopt("NoSQLMonitorArgumentsParser", argumnets, "f:i:r:X:v:dD", longopts);
      // suppress getopt's own error messages
      g.setOpterr(false); 

      // getopt returns -1 once all options are consumed; each other return value is one option
      // letter.
      while ((c = g.getopt()) != -1) {
        switch (c) {   
          case 'f':  
            // The value becomes the configuration file path read later by NoSQLFileParser.
            arg = monitorObj.getAndCheckOptArg(isPathSet, c, g);
            monitorObj.configFilePath = arg;
            if(cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, methodName, "", "", "Configuration file path =" + monitorObj.configFilePath); 
            }
            isPathSet = true;                        
            break;

          case 'i':
            arg = monitorObj.getAndCheckOptArg(isIntervalSet, c, g);
            isIntervalSet = true;
            // The interval text is checked and converted by cmonUtils.ValidateInterval before it
            // is stored.
            monitorObj.interval = cmonUtils.ValidateInterval(arg); 
            if(cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, methodName, "", "", "Setting the interval = " + monitorObj.interval); 
            }
            break;    

          case 'r':
            arg = monitorObj.getAndCheckOptArg(isRetrySet, c, g);
            isRetrySet = true;
            // A non-numeric value throws NumberFormatException; it is not caught here, so the
            // outer catch makes the whole parse return false.
            monitorObj.maxRetryConnection = Integer.parseInt(arg);
            if(cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, methodName, "", "", "Setting the maxRetry = " + monitorObj.maxRetryConnection); 
            }
            break;
            
          case 'X':
            arg = monitorObj.getAndCheckOptArg(isVecPrefixSet, c, g);
            isVecPrefixSet = true;
            monitorObj.configuration.setVectorPrefix(arg);
            if(cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, methodName, "", "", "Setting the vectorPrefix = " + arg); 
            }
            break;
            
          case 'd':
            monitorObj.configuration.setDisableDeleteVector(true);
            if(cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, methodName, "", "", "Setting the disable Delete Vector true"); 
            }
            isDisableDelete = 1;
            break;
            
          case 'v':
            try {
              // Unlike -r, any failure here, such as "abc", is caught locally: the count falls
              // back to 5 and parsing continues.
              int arg1 = Integer.parseInt(monitorObj.getAndCheckOptArg(isVecPersistThresholdSet, c, g));
              monitorObj.configuration.setMaxVectorPersistCount(arg1);
              if(cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className, methodName, "", "", "Setting vector persist count = " + arg1); 
              }
            } catch (Exception e) {
              monitorObj.configuration.setMaxVectorPersistCount(5);
              cmonLog.errorLog(className, methodName, "", "", "Exception in setting vector persist count so setting default persist count = " + monitorObj.configuration.getMaxVectorPersistCount());            
            }
            // The flag is set even when the fallback was used, so a repeated -v is still seen as a
            // repeat.
            isVecPersistThresholdSet = true;
            break;

          // -D turns debugging on by adding debugFlag=on to the monitor's cmonConfig.
          case 'D':
            ((cm_generic_nosql_db_monitor)monitorObj).cmonConfig.addConfigParam("debugFlag", "on"); 
            if(cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, methodName, "", "", "Setting debug on.");    
            }
            break;
            
          // getopt returns '?' for an unknown option or a missing value; with opterr off it prints
          // nothing, so the option is only logged and skipped.
          case '?':  
            if(cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog("NoSQLMonitorArgumentsParser", "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());    
            }
            break;
        }
      }

      // if configuration file is not supplied in command line argument. so print log and usage of this monitor
      if(!isPathSet) {
        // -f is the only mandatory option; the rest keep the values they already had when omitted.
        cmonLog.errorLog(className, methodName, "", "", "-f/--configFile is mandatory in Command Line Arguments.");
        monitorObj.usage("-f/--configFile is mandatory in Command Line Arguments.");
        return false;
      }
    } catch (Exception e) {
      // Any escaped exception, such as a bad -r number, ends parsing with false; settings applied
      // before it stay in place.
      cmonLog.stackTraceLog(className, methodName, "", "", "Command line arguments has not been parsed correctly. returning false. Exception = ", e);
      return false;
    }
    
    if(cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, methodName, "", "", "Successfully parsed all arguments.");    
    }
    // True means -f was given and every option was handled without an uncaught exception.
    return true;
  }

}
