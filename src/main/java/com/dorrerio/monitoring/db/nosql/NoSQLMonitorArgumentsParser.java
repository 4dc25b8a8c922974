/*
 * Turns the command-line arguments into settings on monitorObj and its configuration, using GNU
 * getopt with both short letters and long names. parseCmdArguments first replaces
 * monitorObj.configuration with a new NoSQLDBConfiguration, so it must run before the file parser
 * that fills that object. Each option that takes a value is read through
 * monitorObj.getAndCheckOptArg, together with a flag saying whether that option was already seen,
 * and then stored. -f/--configFile is the only required option, and any exception during parsing
 * is logged and yields false.
 */
package com.dorrerio.monitoring.db.nosql;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class NoSQLMonitorArgumentsParser {

    private static final String className = "NoSQLMonitorArgumentsParser";
    private CmonLog cmonLog;
    private cm_generic_nosql_db_monitor monitorObj;
    private CmonUtils cmonUtils;

    public NoSQLMonitorArgumentsParser(CmonLog cmonLog, cm_generic_nosql_db_monitor monitorObj, CmonUtils cmonUtils) {
        this.cmonLog = cmonLog;
        this.monitorObj = monitorObj;
        this.cmonUtils = cmonUtils;
    }

    public boolean parseCmdArguments(String[] args) {
        String methodName = "parseCmdArguments";
        boolean configFlag = false;
        boolean interval = false;
        boolean maxRetry = false;
        boolean vecPrefix = false;
        int isVecDelete = 0;
        boolean maxPersistCount = false;
        cmonLog.debugLogAlways(className, methodName, "", "", "Method called.");

        // A fresh configuration on every call discards any values set before it.
        monitorObj.configuration = new NoSQLDBConfiguration(cmonLog);
        int c;
        try {
            if(args == null || args.equals("")||(args).length <= 0) {
                cmonLog.debugLogAlways(className, methodName, "", "", "argumnets is null");

                cmonLog.errorLog(className, methodName, "", "", "Monitor parameters can not be blank.");
                monitorObj.usage("Monitor parameters can not be blank.");

            }
            // The seven long names mirror the short-option string below; each shares its short
            // letter's code, so both forms reach the same case.
            LongOpt[] longopts = new LongOpt[7];
            /*registering command line options*/
            longopts[0] = new LongOpt("configFile", LongOpt.REQUIRED_ARGUMENT, null, 0x66); //'f'
            longopts[1] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 0x69); //'i'
            longopts[2] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 0x72); //'r'
            longopts[3] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 0x58); //'X'
            longopts[4] = new LongOpt("isVecDelete", LongOpt.NO_ARGUMENT, null, 0x64); //'d'

            longopts[5] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 0x76); //'v'
            longopts[6] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 0x44); //'D'

            // In "f:i:r:X:v:dD" a colon marks a letter that needs a value, so -d and -D take none.
            Getopt g = new Getopt("NoSQLMonitorArgumentsParser", args, "f:i:r:X:v:dD", longopts);
            // With error printing off, Getopt stays silent on unknown options and returns '?' for
            // them, handled by the last case.
            g.setOpterr(false);
            while ((c = g.getopt()) != -1) {
                switch (c) {
                    case 0x66:
                        {
                           String val = monitorObj.getAndCheckOptArg(configFlag, c, g);
                           configFlag = true;
                            monitorObj.configFilePath = val;
                            cmonLog.debugLogAlways(className, methodName, "", "", "Configuration file path =" + monitorObj.configFilePath);
                            break;
                        }

                    case 0x69:
                        {
                            String val = monitorObj.getAndCheckOptArg(interval, c, g);
                            interval = true;
                            // The raw value is passed through cmonUtils.ValidateInterval before
                            // being stored.
                            monitorObj.interval = cmonUtils.ValidateInterval(val);
                            cmonLog.debugLogAlways(className, methodName, "", "", "Setting the interval = " + monitorObj.interval);
                            break;
                        }

                    case 0x72:
                        {
                            String val = monitorObj.getAndCheckOptArg(maxRetry, c, g);
                            maxRetry = true;
                            // A non-numeric value such as -r abc makes parseInt throw, which the
                            // outer catch turns into a false result.
                            monitorObj.maxRetryConnection = Integer.parseInt(val);
                            cmonLog.debugLogAlways(className, methodName, "", "", "Setting the maxRetry = " + monitorObj.maxRetryConnection);
                            break;
                        }

                    case 0x58:
                        {
                            String val = monitorObj.getAndCheckOptArg(vecPrefix, c, g);
                            vecPrefix = true;
                            monitorObj.configuration.setVectorPrefix(val);
                            cmonLog.debugLogAlways(className, methodName, "", "", "Setting the vectorPrefix = "+val);
                            break;
                        }    

                    case 0x64:
                        {
                            monitorObj.configuration.setDisableDeleteVector(true);
                            cmonLog.debugLogAlways(className, methodName, "", "", "Setting the disable Delete Vector true");
                            isVecDelete = 1;
                            break;
                        }

                    case 0x76:
                        {
                            // Unlike -r, a bad value here does not fail parsing: -v abc makes
                            // parseInt throw and the count falls back to 5.
                            try {
                                String val = monitorObj.getAndCheckOptArg(maxPersistCount, c, g);
                                int count = Integer.parseInt(val);
                                monitorObj.configuration.setMaxVectorPersistCount(count);
                                cmonLog.debugLogAlways(className, methodName, "", "", "Setting vector persist count = "+count);
                            } catch (Exception e) {
                                monitorObj.configuration.setMaxVectorPersistCount(5);
                                cmonLog.errorLog(className,methodName,"","","Exception in setting vector persist count so setting default persist count = "
                                        +monitorObj.configuration.getMaxVectorPersistCount());
                            }
                            maxPersistCount = true;
                            break;
                        }    
                    case 0x44:
                        {
                            ((cm_generic_nosql_db_monitor) monitorObj).cmonConfig.addConfigParam("debugFlag", "on");
                            cmonLog.debugLogAlways(className, methodName, "", "", "Setting debug on.");
                            break;
                        }

                    // 63 is '?', which Getopt returns for an unrecognised option; as the last case
                    // it needs no break.
                    case 63:
                        {
                            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = "
                                    + (char) g.getOptopt());
                        }
                } //switch
            } //while

            //check mandatory options
            if (!configFlag) {
                // The check runs after the loop, so -f may appear anywhere among the arguments.
                cmonLog.errorLog(className, methodName, "", "", "-f/--configFile is mandatory in Command Line Arguments.");
                monitorObj.usage("-f/--configFile is mandatory in Command Line Arguments.");
                return false;
            }
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, methodName, "", "", "Command line arguments has not "
                    + "been parsed correctly. returning false. Exception = ", e);
            return false;
        }
        cmonLog.debugLog(className, methodName, "", "", "Successfully parsed all arguments.");
        return true;
    }

}
