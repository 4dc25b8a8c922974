/*
 * Samples a JVM's garbage collection log and reports GC counts, GC time, GC time as a share of
 * elapsed time, and free and used memory as one line of nine space-separated values. The log is
 * named directly (-f), found from a command name (-c), or found from a pid file plus ps arguments
 * (-P, -A); -j picks the IBM, IBM5 or SUN reader. After the constructor sets up logging and the
 * default interval, parseOption fills the fields, then option 1 runs runEveryTime and any other
 * value runs runOnce. runEveryTime takes one sample per invocation and keeps the previous
 * statistics, including the read offset, in a last file between runs; runOnce loops forever,
 * keeping them in memory. Each sample goes to the executor, the Server's client socket or standard
 * output, in that order of preference.
 */
package com.dorrerio.monitoring.java.gc;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;

import gnu.getopt.Getopt;

import java.io.DataOutputStream;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * A monitor that can run standalone through main, under a Server, or under a MonitorExecutor. Its
 * fields hold both the parsed options and the per-sample state that the get/save/print methods
 * pass to each other.
 */
public class cm_java_gc implements Monitor {
    /**
     * Used as the logging tag, the usage prefix and the program name handed to Getopt.
     */
    private String className = "cm_java_gc";
    /**
     * Set by -c; when non-empty, getJavaGCLogFileName replaces gcLogFileName with a name looked up
     * from this command on each call.
     */
    private String cmdName = "";
    /**
     * Set by -f, or overwritten by getJavaGCLogFileName when -c or -P is used; it is also the file
     * name stored in the saved stats for comparison on the next sample.
     */
    private String gcLogFileName = "";
    /**
     * Set by -P; used only when cmdName is empty, together with psCmdArgs, to find the log file
     * name.
     */
    private String pidFileName = "";
    /**
     * Passed with the pid file name to getGCFileNameByPIDFileName; -A replaces this default.
     */
    private String psCmdArgs = "Xverbosegclog";
    /**
     * Selects the reader: "IBM" uses GCProcessor, "IBM5" uses GCJ9Processor, "SUN" uses
     * SunGCProcessor. Several checks use indexOf("IBM"), which matches both IBM values, while
     * others test exact equality.
     */
    private String jvmName = "IBM";
    /**
     * 1 selects runEveryTime; any other number parsed from -o selects runOnce.
     */
    private int option = 1;
    /**
     * Sample interval in milliseconds, replaced by Utils.getDefaultInterval in setInitialConfig
     * and then by -i. It is the divisor of the periodic percentages and, in whole seconds, of the
     * GC-per-second figures.
     */
    private long interval = 10000;
    /**
     * Path of the file that holds the previous sample's stats between runEveryTime invocations;
     * set in getPrevData and written in saveCurData.
     */
    private String lastFileName = "";
    /**
     * True means the next getCurData or getCurDataSun call only sets a baseline: counters read on
     * that call are dropped and only the offset and memory figures are kept.
     */
    private boolean flagFirstTime = true;
    /**
     * Rebuilt by every IBM getCurData call; the IBM calculations and printResult read this field.
     */
    private GCProcessor gcp = null;
    /**
     * IBM5 counterpart of gcp, rebuilt by every IBM5 getCurData call.
     */
    private GCJ9Processor gcjp = null;
    /**
     * Stats of the previous sample for both IBM readers; its offset tells the next reader where to
     * start and its cumulative values are added to.
     */
    private GCStats prevGCStats = null;
    /**
     * Stats produced by the latest IBM or IBM5 read; saved to the last file and, in runOnce,
     * becomes prevGCStats.
     */
    private GCStats curGCStats = null;

    //Added for sun jvm
    private SunGCProcessor sunGcp = null;
    /**
     * SUN counterpart of curGCStats, taken from sunGcp after each read.
     */
    private SunGCStats curGCStatsSUN = null;
    /**
     * SUN counterpart of prevGCStats, supplying the start offset and the cumulative totals.
     */
    private SunGCStats prevGCStatsSUN = null;
    
    /**
     * Created in setInitialConfig; nearly every method logs through it, so each constructor runs
     * setInitialConfig before anything else.
     */
    private CmonLog cmonLog = null;
    /**
     * Shared by CmonLog and CmonUtils; parseOption adds the debug flag to it later.
     */
    private CmonConfig cmonConfig = null;
    /**
     * Supplies argument decoding, file name lookups, last-file reads and writes, and the test-over
     * check.
     */
    private CmonUtils cmonUtils = null;
    
    /**
     * "NA" marks that no test run was supplied; any other value is added to the log file names and
     * passed to isTestOver.
     */
    private String strTestRun = "NA";
    /**
     * "NA" marks that no vector name was supplied; otherwise it becomes a log file name suffix.
     */
    private String strVectorName = "NA";
    /**
     * Base name of the debug log, extended in setInitialConfig before CmonLog is created.
     */
    private String debugLogfileName = "cm_java_gc_debug";
    /**
     * Base name of the error log, extended the same way as the debug log name.
     */
    private String errorLogfileName = "cm_java_gc_error";
    /**
     * Appended after all suffixes when CmonLog is created.
     */
    private String logfileNameExtn = ".log";
    /**
     * Added to the log names only when greater than zero and a test run is set; also passed to
     * isTestOver.
     */
    private long partitionID = 0;

    //Added to handle Server objects
    private Server server = null;
   
    /**
     * Set only by the executor constructor; when non-null, output and error reporting go through
     * it.
     */
    MonitorExecutor executor = null;
    
    //Setting the config and log files
    private void setInitialConfig(MonParameters monParameters) {
        //Setting log config object to log class
        cmonConfig = new CmonConfig();
        // The log path must be in the config before CmonLog is constructed on the last lines of
        // this method, because CmonLog receives the config.
        cmonConfig.addConfigParam("logFilePath", "logs"); 
        //getting testRun using method below
        strTestRun = Utils.getTestRun(monParameters);
        // Read whether or not a test run is present; it is used in the file names only when the
        // test run is not "NA".
        partitionID = Utils.getPartitionID(monParameters); 
        
        // Read separately from the test run, so a vector suffix is added even when no test run is
        // given.
        strVectorName = Utils.getVectorName(monParameters);
        
        // Example: test run "T1", partition 3 and vector "V" give cm_java_gc_debug_T1_3_V.log and
        // cm_java_gc_error_T1_3_V.log; with partition 0 the "_3" is left out.
        if(!strTestRun.equals("NA"))  { //if testRun in not NA , adding testRun to file name
            if (partitionID > 0) {
                debugLogfileName += "_" + strTestRun + "_" + partitionID;
                errorLogfileName += "_" + strTestRun + "_" + partitionID;
            } else {
                debugLogfileName += "_" + strTestRun;
                errorLogfileName += "_" + strTestRun;
            }
        } 
        // The vector suffix always comes after any test run and partition suffixes.
        if(!strVectorName.equals("NA")) { //if vector name is not NA, appending vector name to file names
            debugLogfileName += "_" + strVectorName;
            errorLogfileName += "_" + strVectorName;
        }

        // Names are final here; later changes to debugLogfileName or errorLogfileName do not reach
        // the logger.
        cmonLog = new CmonLog(debugLogfileName + logfileNameExtn, errorLogfileName + logfileNameExtn, cmonConfig);
        // CmonUtils receives the same config and log, so its own messages go to the same files.
        cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
        // Taken after the logger exists; parseOption runs later, so an -i value overrides this
        // default.
        interval = Utils.getDefaultInterval(monParameters); //getting default interval using method below
    }
    
    //Added to handle Server objects
    public cm_java_gc() {
        // With neither server nor executor set, usage and showErrorAndExit end the process instead
        // of throwing.
        setInitialConfig(null);
    }
    
    //Added to handle Server objects
    public cm_java_gc(Server server) {
        this.server = server;
        // The Server is stored before setInitialConfig so its parameters feed the log names and
        // interval.
        setInitialConfig(server.monParameters);
    }
    
    //Added to handle Server objects
    public cm_java_gc(MonitorExecutor executor) {
        this.executor = executor;
        // The executor is stored first, so later errors throw instead of exiting and output goes
        // through sendOutput.
        setInitialConfig(executor.getMonParameters());
    }
    
    /**
     * Prints the error and usage, then ends the process with status -1. When hosted by a Server
     * or MonitorExecutor it throws IllegalArgumentException instead.
     */
    private void usage(String s) {
        System.out.println("Error: " + s);
        System.out.println("Error: Usage - " + className + " <-c Command Name, -f GC Log Filename or -P pid file name> [-A ps command args(Xverbosegclog(IBM) or Xloggc(SUN))] [-o Option (1 or 2)] [-i Interval in milli-seconds] [-D - to enable debug log]");
        // When hosted, the exception leaves this method; inside parseOption it is caught there and
        // turned into a false return.
        if(server != null || executor != null)
            throw new IllegalArgumentException(s);
        System.exit(-1);
    }

    /**
     * A true flag means the option was already given; usage() rejects it.
     */
    private String getAndCheckOptArg(boolean flag, int opt, Getopt g) {
        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Method called. opt = " + opt);
    
        // opt is an int, so the message shows the character code, e.g. "Duplicate 99 option." for
        // a second -c.
        if(flag)//multiple use of option
            usage("Duplicate " + opt + " option.");

        //Get option argument.
        String strOptarg = g.getOptarg();
        // Getopt takes the next word as the argument even if it begins with "-", so "-c -f x"
        // would give "-f" to -c; such values are rejected here.
        if(strOptarg == null || strOptarg.startsWith("-")) //if sqrOptarg starts with -
            usage("Invalid option argument - " + strOptarg + ", for option " + opt);
        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Argument for option " + opt + " is " + strOptarg);

        // The argument is returned raw; parseOption decodes the name options later.
        return strOptarg;
    }

    //Parsing option
    private boolean parseOption(String arg[]) {
        // Returns false when any exception escapes option handling; the caller then stops without
        // running a sample.
        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    
        try {
            //boolean vector for option see flags that this option set or not 
            boolean flag_c = false, flag_o = false, flag_f = false, flag_i = false,
                flag_j = false, flag_P = false, flag_A = false;
            int opt;
        
            // A colon after a letter means that option needs an argument; D takes none and only
            // switches on debug.
            Getopt g = new Getopt(className, arg, "o:i:c:f:P:A:j:D");
            // Getopt returns -1 when no options remain; options are handled in the order given.
            while ((opt = g.getopt()) != -1) {//if -1 mean stop getting option
                switch (opt) {
                    case 'c':
                        cmdName = getAndCheckOptArg(flag_c, opt, g);
                        flag_c = true;
                        break;
                 
                    case 'f':
                        gcLogFileName = getAndCheckOptArg(flag_f, opt, g);
                        flag_f = true;
                        break;

                    case 'P':
                        pidFileName = getAndCheckOptArg(flag_P, opt, g);
                        flag_P = true;
                        break;

                    case 'A':
                        psCmdArgs = getAndCheckOptArg(flag_A, opt, g);
                        flag_A = true;
                        break;

                    case 'o':
                        String optVal = getAndCheckOptArg(flag_o, opt, g);
                        flag_o = true;
                        // A non-numeric -o value throws NumberFormatException, which the catch at
                        // the end of this method turns into a false return.
                        option = Integer.parseInt(optVal);
                        break;

                    case 'i':
                        optVal = getAndCheckOptArg(flag_i, opt, g);
                        flag_i = true;
                        // The interval given by -i is checked and converted by CmonUtils rather
                        // than parsed here.
                        interval = cmonUtils.ValidateInterval(optVal);
                        break; 

                    case 'j':
                        jvmName = getAndCheckOptArg(flag_j, opt, g);
                        flag_j = true;
                        break;

                    case 'D':
                        // Only the config entry is set; the logger was already created with the
                        // same config object.
                        cmonConfig.addConfigParam("debugFlag", "on");
                        if(cmonLog.debugLevel >= CmonLog.INFO)
                            cmonLog.debugLog(className, "parseOption", "", "", "Setting the debug on");
                        break;
                 
                    // Getopt returns '?' for an unknown option or a missing argument, so the
                    // message shows code 63.
                    case '?':
                        if(cmonLog.debugLevel >= CmonLog.INFO)
                            cmonLog.debugLog(className, "parseOption", "", "", "Invalid option");
                        // When hosted, usage throws and the catch below returns false; standalone,
                        // the process ends inside usage.
                        usage("Invalid option " + opt + " option.");
                        break;
                }
            }

            //checking option -c, -f and -P
            if(flag_c == false && flag_f == false && flag_P == false) {
                Utils.logErrorMsg(className, null, "ERR_E165", "Mandatory option [-c], [-f] or [-P] is missing", executor, cmonLog);
                usage("Mandatory option [-c], [-f] or [-P] is missing");
            } 

            // This rejects only the case of all three options; two of them pass, and then -c takes
            // precedence over -f here and over -P in getJavaGCLogFileName.
            if(flag_c == true && flag_f == true && flag_P == true) {
                Utils.logErrorMsg(className, null, "ERR_E347", "Use either option [-c], [-f] or [-P]", executor, cmonLog);
                usage("Use either option [-c], [-f] or [-P]");
            }
        
            //decode argument delivered by parent controller
            //for decoding argument using cmonUtils.decodeArgument() method
            StringBuffer decodedErrMsg = new StringBuffer();

            // Because this is if/else-if, the -f path is decoded only when -c is absent, while the
            // pid file name below is decoded independently.
            if(flag_c == true) {
                //decode command name argument
                if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "parseOption", "", "", "the given command name is - " + cmdName);

                cmdName = cmonUtils.decodeArgument("cmdName", cmdName, true, decodedErrMsg);

                if(decodedErrMsg.length() > 0)
                    cmonUtils.showEventsAndExit("Error in doecode command name", null, "Major", "Get the error - " + decodedErrMsg.toString());

                if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "parseOption", "", "", "the after decoding, cmd is - " + cmdName);

            } else if(flag_f == true) {
                if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "parseOption", "", "", "the file path is - " + gcLogFileName);

                // Decoded with the "fileNameWithPath" key, unlike the command name, which uses
                // "cmdName".
                gcLogFileName = cmonUtils.decodeArgument("fileNameWithPath", gcLogFileName, true, decodedErrMsg);

                if(decodedErrMsg.length() > 0)
                    cmonUtils.showEventsAndExit("Error in doecode file path ", null, "Major", "Get the error - " + decodedErrMsg.toString());

                if(cmonLog.debugLevel >= CmonLog.INFO) 
                    cmonLog.debugLog(className, "parseOption", "", "", "the after decoding, file path is - " + gcLogFileName);

            }

            // Decoded even when -c was also given, although getJavaGCLogFileName then ignores it.
            if(flag_P == true) {
                //decode pidFileName arguments
                if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "parseOption", "", "", "the given pid file name is - " + pidFileName);

                pidFileName = cmonUtils.decodeArgument("pidFileName", pidFileName, true, decodedErrMsg);

                if(decodedErrMsg.length() > 0)
                    cmonUtils.showEventsAndExit("Error in doecode pid file name", null, "Major", "Get the error - " + decodedErrMsg.toString());

                if(cmonLog.debugLevel >= CmonLog.INFO) 
                    cmonLog.debugLog(className, "parseOption", "", "", "the after decoding, cmd is - " + pidFileName);  
            }
        } catch(Exception e) {
            // Covers NumberFormatException from -o, the IllegalArgumentException thrown by usage
            // when hosted, and any failure in decoding.
            Utils.logErrorMsg(className, null, "ERR_E270", e.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e); 
            return false;
        }
        
        return true;
    }

    //Error and exit
    private void showErrorAndExit(String err, Exception e) {
        // Ends the run: standalone it exits with status 1, when hosted it throws
        // IllegalStateException, which startMonitor catches.
        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "showErrorAndExit", "", "", "Method called. err = " + err + ", Exception = " + e);
    
        // A stack trace is written only when an exception is passed; most callers pass null and
        // only a message.
        if(e != null) //Exception is not null
            cmonLog.stackTraceLog(className, "showErrorAndExit", "", "", "Exception - ", e);

        if(err != null) {
            cmonLog.errorLog(className, "showErrorAndExit", "", "", "Error: " + err);
        }

        // Printed even when err is null, in which case the line reads "Error: null".
        System.out.println("Error: " + err); 
    
        // Hosted by a Server or MonitorExecutor, only this monitor ends.
        if(server != null || executor != null)
            throw new IllegalStateException(err);
        // Standalone exit status 1, unlike the -1 used for usage errors.
        System.exit(1);
    }

    //Getting percentage usage of GC in interval
    private long getTimeUsedGCPctPrd() {
        // Periodic GC time as a percentage scaled by 100. Example: 150 ms of GC in a 10000 ms
        // interval gives 150*100*100/10000 = 150, meaning 1.50%. SUN and other names return 0.
        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getTimeUsedGCPctPrd", "", "", "Method called.");
    
        long result1 = 0;
        if(jvmName.equals("IBM")) {
            // Integer arithmetic truncates the fraction; multiplying before dividing keeps two
            // decimal places.
            result1 = gcp.getTimeUsedInGC() * 100L * 100L / interval; 

            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getTimeUsedGCPctPrd", "", "", "Time used in GC (millis) = " + gcp.getTimeUsedInGC() + ", Interval = " + interval + ", Calculated Time used in GC (%) (Periodic) = " + result1); 

        } else if(jvmName.equals("IBM5")) {

            // The IBM5 reader is computed in double and then cast, which also truncates to whole
            // hundredths of a percent.
            result1 = (long)(gcjp.getTimeUsedInGC() * 100.0 * 100.0 / interval); 

            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getTimeUsedGCPctPrd", "", "", "Time used in GC (millis) = " + gcjp.getTimeUsedInGC() + ", Interval = " + interval + ", Calculated Time used in GC (%) (Periodic) = " + result1); 
        
        }
        return result1;
    }

    //Getting percentage total usage of GC in interval
    private long getTotalTimeUsedGCPctPrd() {
        // Cumulative GC time over cumulative elapsed time, scaled by 100. Example: 600 ms of GC
        // over 60000 ms gives 600*10000/60000 = 100, meaning 1.00%.
        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getTotalTimeUsedGCPctPrd", "", "", "Method called.");
    
        long result1 = 0;
        if(jvmName.equals("IBM")) {
            // A total time of zero, as on a first sample, yields 0 instead of dividing by zero.
            if(gcp.getTotalTime() == 0)
                result1 = 0;
            else
                result1 = gcp.getCumTimeUsedInGC() * 100L * 100L / gcp.getTotalTime();
        
            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getTotalTimeUsedGCPctPrd", "", "", "Total Time used in GC (millis) = " + gcp.getCumTimeUsedInGC() + ", Total Time = " + gcp.getTotalTime() + ", Calculated Total Time used in GC (%) (Periodic) = " + result1); 

        } else if(jvmName.equals("IBM5")) {
            if(gcjp.getTotalTime() == 0)
                result1 = 0;
            else
                result1 = gcjp.getCumTimeUsedInGC() * 100L * 100L / gcjp.getTotalTime();
        
            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getTotalTimeUsedGCPctPrd", "", "", "Total Time used in GC (millis) = " + gcjp.getCumTimeUsedInGC() + ", Total Time = " + gcjp.getTotalTime() + ", Calculated Total Time used in GC (%) (Periodic) = " + result1); 
        }
        return result1;
    }

    //Getting the GC/Sec in interval
    private long getGCPS() {
        // GC cycles per second scaled by 100. Example: 3 cycles in 10000 ms gives
        // 3*100/(10000/1000) = 30, meaning 0.30 per second.
        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getGCPS", "", "", "Method called.");
       
        long result1 = 0;
        if(jvmName.equals("IBM")) {
            // interval/1000 is integer division, so 2500 ms counts as 2 seconds; the formula needs
            // an interval of at least 1000 ms to have a non-zero divisor.
            result1 = (long) ((gcp.getNumberOfGcCycles()*100) / (interval/1000));
            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getGCPS", "", "", "Number of garbage collections = " + gcp.getNumberOfGcCycles() + ", Interval = " + interval + ", Calculated Garbage Collections/Sec = " + result1); 

        } else if(jvmName.equals("IBM5")) {
            // Same calculation as the IBM branch, using the cycle count held by gcjp.
            result1 = (long) ((gcjp.getNumberOfGcCycles()*100) / (interval/1000));
            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getGCPS", "", "", "Number of garbage collections = " + gcjp.getNumberOfGcCycles() + ", Interval = " + interval + ", Calculated Garbage Collections/Sec = " + result1); 

        }
        return result1;
    }
   
    //Sends a sample: to the executor, to the client of the Server, or to standard output when run from main
    private void sendData(String data) {
        try {
            // The executor takes precedence over the Server; standard output is used only when
            // neither is set.
            if(executor != null) {
                executor.sendOutput(data, true);
            } else if(server != null) {
                // A new stream wraps the client socket on every call; writeBytes sends only the
                // low byte of each character.
                DataOutputStream outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
                outToClient.writeBytes(data);
                outToClient.flush();
            } else {
                System.out.print(data);
            }
        } catch(Exception e) {
            // A failed send is logged and swallowed, so the sample is lost but the caller carries
            // on.
            cmonLog.stackTraceLog(className, "sendData", "", "", "Exception in sending data - ", e);
        }
    }

    //Printing garbage collection results with respect to process
    public void printResult(GCProcessor gcProcessor) {
        // Emits nine fields in this order: periodic cycles, cumulative cycles, GC/s x100, periodic
        // GC time, cumulative GC time, periodic % x100, cumulative % x100, free memory, used
        // memory. The three derived values come from the gcp field, not from the argument, so
        // callers pass gcp itself.
        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "printResult", "", "", "Method called.");
            
        //Printing result
        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "printResult", "", "", "Results are - " + 
                "\nNumber of garbage collections (Periodic) = " + gcProcessor.getNumberOfGcCycles() + 
                "\nTotal Number of garbage collections (Cumulative) = " + gcProcessor.getCumNumberOfGcCycles() + 
                "\nGarbage Collections/Sec (=Number of garbage collections *100)/(interval/1000) = " + getGCPS() +
                "\nTime used in GC (Sec) (Periodic) = " + gcProcessor.getTimeUsedInGC() + 
                "\nTotal Time used in GC (Sec) (Cumulative) = " + gcProcessor.getCumTimeUsedInGC() +  
                "\nTime used in GC (%) (Periodic) (=(Time used in GC (Sec)*100*100/interval)) = " + getTimeUsedGCPctPrd() + 
                "\nTotal Time used in GC (%) (Periodic) (=(Total Time used in GC (Sec)*100*100/Total Time)) = "+getTotalTimeUsedGCPctPrd()+
                "\nFree Memory (KB) = " + gcProcessor.getCurFreedMem() + 
                "\nUsed Memory (KB) = " + gcProcessor.getCurUsedMem());

        //Sending result
        sendData(gcProcessor.getNumberOfGcCycles() + " " +
                          gcProcessor.getCumNumberOfGcCycles() + " " + 
                          getGCPS() + " " +
                          gcProcessor.getTimeUsedInGC() + " " + 
                          gcProcessor.getCumTimeUsedInGC() + " " +
                          getTimeUsedGCPctPrd() + " " +
                          getTotalTimeUsedGCPctPrd() + " " +
                          gcProcessor.getCurFreedMem() + " " + 
                          gcProcessor.getCurUsedMem() + "\n");
        // Only matters for the standard output path; socket output is flushed inside sendData.
        System.out.flush();
        return;
    }

    //Printing garbage collection results with respect to process IBM5
    public void printResultIBM5(GCJ9Processor gcProcessor) {
        // Same nine-field line as printResult; the derived values are read from the gcjp field, so
        // callers pass gcjp.
        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "printResultIBM5", "", "", "Method called.");
            
        //Printing result
        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "printResultIBM5", "", "", "Results are - " + 
                "\nNumber of garbage collections (Periodic) = " + gcProcessor.getNumberOfGcCycles() + 
                "\nTotal Number of garbage collections (Cumulative) = " + gcProcessor.getCumNumberOfGcCycles() + 
                "\nGarbage Collections/Sec (=Number of garbage collections *100)/(interval/1000) = " + getGCPS() +
                "\nTime used in GC (Sec) (Periodic) = " + gcProcessor.getTimeUsedInGC() + 
                "\nTotal Time used in GC (Sec) (Cumulative) = " + gcProcessor.getCumTimeUsedInGC() +  
                "\nTime used in GC (%) (Periodic) (=(Time used in GC (Sec)*100*100/interval)) = " + getTimeUsedGCPctPrd() + 
                "\nTotal Time used in GC (%) (Periodic) (=(Total Time used in GC (Sec)*100*100/Total Time)) = "+getTotalTimeUsedGCPctPrd()+
                "\nFree Memory (KB) = " + gcProcessor.getCurFreedMem() + 
                "\nUsed Memory (KB) = " + gcProcessor.getCurUsedMem());

        //Sending result
        sendData(gcProcessor.getNumberOfGcCycles() + " " +
                          gcProcessor.getCumNumberOfGcCycles() + " " + 
                          getGCPS() + " " +
                          gcProcessor.getTimeUsedInGC() + " " + 
                          gcProcessor.getCumTimeUsedInGC() + " " +
                          getTimeUsedGCPctPrd() + " " +
                          getTotalTimeUsedGCPctPrd() + " " +
                          gcProcessor.getCurFreedMem() + " " + 
                          gcProcessor.getCurUsedMem() + "\n");
        System.out.flush();
        return;
    }


    //Get Java GC Log File Name
    private void getJavaGCLogFileName() {
        // Called on every sample, so a log file name that changes between samples is picked up;
        // the get/prev methods then compare it with the saved name.
        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getJavaGCLogFileName", "", "", "Method called.");
    
        // A command name takes precedence over a pid file name; with only -f, gcLogFileName keeps
        // its decoded value.
        if(!cmdName.equals("")) { //if command name is given
            //returns Null if problem occured getting file name by command
            gcLogFileName = cmonUtils.getFileNameByCommand(cmdName);
            // A null lookup result ends the run through showErrorAndExit.
            if(gcLogFileName == null) {
                Utils.logErrorMsg(className, null, "ERR_E348", "Error in getting file name by command", executor, cmonLog);
                showErrorAndExit("Error in getting file name by command", null);
            }    
        } else if(!pidFileName.equals("")) { 
            gcLogFileName = cmonUtils.getGCFileNameByPIDFileName(pidFileName, psCmdArgs);
            if(gcLogFileName == null) {
                Utils.logErrorMsg(className, null, "ERR_E350", "Error in getting file name by pid file name", executor, cmonLog);
                showErrorAndExit("Error in getting file name by pid file name", null);
            } 
        }
        return;
    }

    //Get the prevoius data from last File
    private void getPrevData() {
        // Loads the previous sample for runEveryTime, or creates empty stats when none is
        // available. flagFirstTime ends up false only when saved data was found.
        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getPrevData", "", "", "Method called. ");
    
        // Cleared first and set back to true only when no saved data comes back.
        flagFirstTime = false;

        //lets make a name of lastfile in which this monitor will store it's output
        lastFileName = cmonUtils.genLastFileName(cmdName);
        // Without a last file name, stats cannot be kept between runs, so the run ends.
        if(lastFileName == null) {
            Utils.logErrorMsg(className, null, "ERR_E348", "Error in getting file name by command", executor, cmonLog);
            showErrorAndExit("Not able to create the name of last file", null);
        }
    
        //Reading the file store in last time
        Object lastData = cmonUtils.readObjectFromFile(lastFileName, interval);

        //If got null report, need initialize the Monitor 
        if(lastData == null) {
            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getPrevData", "", "", "Create the new object of GCStats as last file is not found or is very old. Setting the initial flag true.");
            
            // No history, so the next getCurData call only sets a baseline.
            flagFirstTime = true;
            //Create new object 
            if(jvmName.indexOf("IBM") != -1) {
                prevGCStats = new GCStats(null, 0, 0, gcLogFileName, 0);
            }
            
            //in case of sun jvm we will make prevGCStatsSUN object
            if(jvmName.equals("SUN"))
                prevGCStatsSUN = new SunGCStats(gcLogFileName, 0);

        } else {
            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getPrevData", "", "", "Got the object of GCStats from last file.");

            //For SUN jvm 
            if(jvmName.equals("SUN")) {
                //Getting previous data from last file
                prevGCStatsSUN = (SunGCStats)lastData;

                //If java gc log file changed by system,will set(filename,offset) to previous value
                if(!prevGCStatsSUN.fileName.equals(gcLogFileName)) {
                    if(cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, "getPrevData", "", "", "Java GC log file is changed by system, set the log file name to & offset value to previous GCStats object.");
                    prevGCStatsSUN.fileName = gcLogFileName;
                    prevGCStatsSUN.offSet = 0;
                }
            }
            
            //For IBM jvm
            if(jvmName.indexOf("IBM") != -1) {
                //Getting previous data from last file
                prevGCStats = (GCStats)lastData;

                //For IBM
                //If java gc log file changed by system,will set(filename,offset) to previous value
                if(!prevGCStats.fileName.equals(gcLogFileName)) {
                    if(cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, "getPrevData", "", "", "Java GC log file is changed by system, set the log file name to & offset value to previous GCStats object.");
                    prevGCStats.fileName = gcLogFileName;
                    prevGCStats.offSet = 0;
                }
            } 
            
        }
        return;
    }

    //Getting current data
    private void getCurData() {
        // Reads new IBM or IBM5 log entries from prevGCStats.offSet into curGCStats and combines
        // them with prevGCStats; prevGCStats must be set beforehand by getPrevData or runOnce.
        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getCurData", "", "", "Method called.");
    
        if(jvmName.equals("IBM")) {
            // The processor reads the log from the previous offset when constructed; its gcstats
            // holds what it found, including the new offset.
            gcp = new GCProcessor(IBM131GcParser.class.getName(), gcLogFileName, prevGCStats.offSet, cmonLog);
            curGCStats = gcp.gcstats;
            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getCurData", "", "", "Got object of GCProcessor.");
        
            //It may possible that there is no new data avilable
            if(curGCStats == null) {
                if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "getCurData", "", "", "No new data found.");
                gcp.gcstats = new GCStats(null, 0, 0, gcLogFileName, prevGCStats.offSet);
                curGCStats = gcp.gcstats;
            }
        
            //It may possible that no data avilable or failed to read previous data
            if(gcp.getCurFreedMem() == 0 && gcp.getCurUsedMem() == 0) {
                curGCStats.curFreeMem = prevGCStats.curFreeMem; //Setting previous value
                curGCStats.curUsedMem = prevGCStats.curUsedMem;
            }
        }

        //For IBM 5
        else if(jvmName.equals("IBM5")) {
            // Unlike GCProcessor, the IBM5 reader is also told whether this is the first sample.
            gcjp = new GCJ9Processor("GCJ9Processor", gcLogFileName, prevGCStats.offSet, cmonLog, flagFirstTime);
            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getCurData", "", "", "Got object of GCJ9Processor.");
            curGCStats = gcjp.gcstats;

            //It may possible that there is no new data avilable
            if(curGCStats == null) {
                if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "getCurData", "", "", "No new data found.");
                gcjp.gcstats = new GCStats(null, 0, 0, gcLogFileName, prevGCStats.offSet);
                curGCStats = gcjp.gcstats;
            }
            
            //It may possible that no data avilable or failed to read previous data
            if(gcjp.getCurFreedMem() == 0 && gcjp.getCurUsedMem() == 0) {
                curGCStats.curFreeMem = prevGCStats.curFreeMem; //Setting previous value
                curGCStats.curUsedMem = prevGCStats.curUsedMem;
            }
        }
        //For first time
        if(flagFirstTime) { //if flag =true
            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getCurData", "", "", "Process data first time...");
            // Saved before curGCStats is replaced, because the new object starts with zeroed
            // fields.
            long curFreedMem = curGCStats.curFreeMem;
            long curUsedMem = curGCStats.curUsedMem;
            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getCurData", "", "", "Set the Free memory = " + curFreedMem + ", Used memory = " + curUsedMem + ", OffSet = " + curGCStats.offSet);
        
            if(jvmName.equals("IBM")) {
                // The processor's own gcstats is replaced too, because printResult reads its
                // values through gcp.
                gcp.gcstats = new GCStats(null, 0, 0, gcLogFileName, curGCStats.offSet);
                curGCStats = gcp.gcstats;
            }
            if(jvmName.equals("IBM5")) {
                gcjp.gcstats = new GCStats(null, 0, 0, gcLogFileName, curGCStats.offSet);
                curGCStats = gcjp.gcstats;
            }
        
            curGCStats.curFreeMem = curFreedMem;
            curGCStats.curUsedMem = curUsedMem;
        
            flagFirstTime = false;
            return;

        } else {//in case of IBM 
            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getCurData", "", "", "Set the cumulative number of GC cycle = " + (prevGCStats.cumNumberOfGcCycles + curGCStats.numberOfGcCycles));
            // Set the cumulative number of GC cycles
            curGCStats.setCumNumberOfGcCycles(prevGCStats.cumNumberOfGcCycles + curGCStats.numberOfGcCycles);
            

            if(jvmName.equals("IBM")) {//in case of IBM 
                if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "getCurData", "", "", "Set the cumulative GC time mean(milli) = " + (prevGCStats.cumGCTimemsMean + gcp.getTimeUsedInGC()));
                //Set the cumulative GC time mean
                curGCStats.setCumGCTimemsMean(prevGCStats.cumGCTimemsMean + gcp.getTimeUsedInGC());
            }
           
            //in case of IBM 5
            else if(jvmName.equals("IBM5")) {
                if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "getCurData", "", "", "Set the cumulative GC time mean(milli) = " + (prevGCStats.cumGCTimemsMean + gcjp.getTimeUsedInGC()));
                //Set the cumulative GC time mean
                curGCStats.setCumGCTimemsMean(prevGCStats.cumGCTimemsMean + gcjp.getTimeUsedInGC());
            }

            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getCurData", "", "", "Set the total time");
            // The previous total time and the interval are handed to the stats object;
            // getTotalTimeUsedGCPctPrd divides by the resulting total.
            curGCStats.setTotalTime(prevGCStats.totalTime, interval);
        }
        return;
    }

    //For sun jvm
    private void getCurDataSun() {
        // SUN version of getCurData: reads from prevGCStatsSUN.offSet, fills curGCStatsSUN and
        // then either sets a baseline or adds to the cumulative totals.
        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getCurDataSun", "", "", "Method called.");

        //Getting contents from the GC log files
        sunGcp = new SunGCProcessor(gcLogFileName, prevGCStatsSUN.offSet, cmonLog);
        // The content is read in a separate call after construction, unlike the IBM readers.
        sunGcp.getContentData(gcLogFileName);

        //Getting current data
        curGCStatsSUN = sunGcp.sunGCStats;

        //It may possible that there is no new data avilable
        if(curGCStatsSUN == null) {
            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getCurDataSun", "", "", "No new data found.");
            // Keeps the previous offset so the next read resumes where this one started.
            sunGcp.sunGCStats = new SunGCStats(gcLogFileName, prevGCStatsSUN.offSet);
            curGCStatsSUN = sunGcp.sunGCStats;
        }

        //It may possible that there is no new data avilable
        if(sunGcp.getCurFreedMemMean() == 0 && sunGcp.getCurUsedMemMean() == 0) {
            curGCStatsSUN.setFreeMemMean(prevGCStatsSUN.getFreeMemMean()); //Getting previous value
            curGCStatsSUN.setUsedMemMean(prevGCStatsSUN.getUsedMemMean());
        }

        //For first time
        if(flagFirstTime) {
            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getCurDataSun", "", "", "Process data first time...");

            long curFreedMem = curGCStatsSUN.getFreeMemMean();
            long curUsedMem = curGCStatsSUN.getUsedMemMean();

            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getCurDataSun", "", "", "Set the Free memory = " + curFreedMem + ", Used memory = " + curUsedMem + ", OffSet = " + curGCStatsSUN.offSet);

            // Replacing the processor's object matters because printResultSun reads through
            // sunGcp.
            sunGcp.sunGCStats = new SunGCStats(gcLogFileName, curGCStatsSUN.offSet);
            curGCStatsSUN = sunGcp.sunGCStats;

            curGCStatsSUN.setFreeMemMean(curFreedMem);
            curGCStatsSUN.setUsedMemMean(curUsedMem);

            //Firts time make to false as result has been set
            flagFirstTime = false;

        } else {
            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getCurDataSun", "", "", "Set the cumulative number of GC cycle = " + (prevGCStatsSUN.getTotalNumberOfGC() + curGCStatsSUN.getNumberOfGC()));
            // Set the cumulative number of GC cycles
            curGCStatsSUN.setCumNumberOfGcCycles(prevGCStatsSUN.getTotalNumberOfGC() + curGCStatsSUN.getNumberOfGC());

            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getCurDataSun", "", "", "Set the cumulative GC time mean(milli) = " + (prevGCStatsSUN.getcumGCTimemsMean() + curGCStatsSUN.getTimeUsedInJavaGC()));
            //Set the cumulative GC time mean
            curGCStatsSUN.setcumGCTimemsMean(prevGCStatsSUN.getcumGCTimemsMean() + curGCStatsSUN.getTimeUsedInJavaGC());

            if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getCurDataSun", "", "", "Set the total time");

            // Same previous-total-plus-interval handover as the IBM path.
            curGCStatsSUN.setTotalTime(prevGCStatsSUN.getTotalTime(), interval);
        }
        return;
    }

    //Saveing the current data (write object to the file)
    private void saveCurData() {
        // Persists the latest stats, including the offset, so the next runEveryTime invocation
        // resumes reading where this one stopped.
        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "saveCurData", "", "", "Method called.");

        if(jvmName.indexOf("IBM") != -1) {
            // On failure the run ends before printing, so no sample is sent whose offset was not
            // saved.
            if(!cmonUtils.writeObjToFile(lastFileName, curGCStats)) //write data to the LAST File - implemeted logic for not changing the offset logic of GC processor
                showErrorAndExit("Error in writing data to file", null);
        }
        //For sun jvm
        if(jvmName.equals("SUN")) {
            if(!cmonUtils.writeObjToFile(lastFileName, curGCStatsSUN)) { //write data to the LAST File - implemeted logic for not changing the offset logic of GC processor
                Utils.logErrorMsg(className, null, "ERR_E334", "Error in writing data to file", executor, cmonLog);
                showErrorAndExit("Error in writing data to file", null);
            }
        }
        return;
    }

    //Run in option 1 i.e. Every time
    private void runEveryTime() {
        // One sample per invocation, in a fixed order: find the log name, load previous stats,
        // read new data, save, then print.
        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runEveryTime", "", "", "Method called.");
    
        // The name must be known before getPrevData, which compares it with the saved name, and
        // the previous offset must be loaded before getCurData reads from it.
        try {
            //Lets get gc file name associated with the command
            getJavaGCLogFileName();
        
            //lets get the last data
            getPrevData();
        
            //Lets get update our current data
            if(jvmName.indexOf("IBM") != -1)
                getCurData();

            // SUN uses its own reader and stats types; an unrecognised jvmName reads and prints
            // nothing.
            if(jvmName.equals("SUN"))
                getCurDataSun();

            //Write back the current data incrementtaly to a file     
            saveCurData();

            //Lets print the result
            if(jvmName.equals("IBM"))
                printResult(gcp);
    
            // Stats are saved before printing, so a failed send does not lose the offset.
            if(jvmName.equals("IBM5"))
                printResultIBM5(gcjp);

            if(jvmName.equals("SUN"))
                printResultSun(sunGcp);

        } catch(Exception e) {
            // Any exception, including a failed cast of the saved data, is logged and ends the
            // run.
            Utils.logErrorMsg(className, null, "ERR_E364", e.getMessage(), executor, cmonLog);
            showErrorAndExit("Exception - ", e);
        }
        return;
    }

    //Run in option not 1 i.e. once
    private void runOnce() {
        // Despite running continuously, keeps no last file: previous stats live in memory, and one
        // baseline read is made before the loop.
        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    
        try {
            //Lets get gc file name associated with the command
            getJavaGCLogFileName();

            // Starts from offset 0 with flagFirstTime still at its initial true, so the whole
            // existing log is read once and its counts discarded as a baseline.
            if(jvmName.indexOf("IBM") != -1) {
                //Initialise prevGCStats with 0 and start process from beginning
                prevGCStats = new GCStats(null, 0, 0, gcLogFileName, 0);

                //Lets initialize our previous data
                getCurData();
                // The baseline stats, including the offset reached, become the previous sample.
                if(curGCStats != null)
                     prevGCStats = curGCStats;
            }

            if(jvmName.equals("SUN")) {
                // Same baseline step for SUN, starting at offset 0 of the current log.
                prevGCStatsSUN = new SunGCStats(gcLogFileName, 0);

                //Lets initialize our previous data
                getCurDataSun();
                if(curGCStatsSUN != null)
                    prevGCStatsSUN = curGCStatsSUN;
            }

            //Forever loop
            while(true) {
                //Checking for test is over or not
                if(cmonUtils.isTestOver(strTestRun, partitionID) == 1) { //If 1 => Test is over for perticular
                    //error event if test is over
                    Utils.logErrorMsg(className, null, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
                    if(cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
                    // Ends the whole process with status 0, also when running under a Server or
                    // executor.
                    System.exit(0);
                }
    
                //let's wait
                if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);

                // Sleep comes first, so the first reported sample covers one interval after the
                // baseline; processing time adds to the actual spacing.
                Thread.sleep(interval);
                //lets get the gc file name again
                getJavaGCLogFileName();

                //Lets get data for IBM jvm
                if(jvmName.indexOf("IBM") != -1) {
                    //If java gc log file changed by system, will set(filename,offset) to previous value
                    if(!prevGCStats.fileName.equals(gcLogFileName)) {
                        if(cmonLog.debugLevel >= CmonLog.INFO)
                            cmonLog.debugLog(className, "runOnce", "", "", "Java GC log file is changed by system, set the log file name to & offset value to previous GCStats object.");
                        prevGCStats.fileName = gcLogFileName;
                        prevGCStats.offSet = 0;
                    }
                    //Lets get current data
                    getCurData();
                    if(jvmName.equals("IBM"))
                        printResult(gcp);
    
                    if(jvmName.equals("IBM5"))
                        printResultIBM5(gcjp);
                    // The new stats become the previous sample in memory; nothing is written to
                    // disk in this mode.
                    prevGCStats = curGCStats;
                }

                //Lets get data for SUN jvm
                if(jvmName.equals("SUN")) {
                    //If java gc log file changed by system, will set(filename,offset) to previous value
                    if(!prevGCStatsSUN.fileName.equals(gcLogFileName)) {
                        if(cmonLog.debugLevel >= CmonLog.INFO)
                            cmonLog.debugLog(className, "runOnce", "", "", "Java GC log file is changed by system, set the log file name to & offset value to previous GCStats object.");
                        // Same file change handling for SUN stats.
                        prevGCStatsSUN.fileName = gcLogFileName;
                        prevGCStatsSUN.offSet = 0;
                    }
                    //Lets get current data
                    getCurDataSun();
                    printResultSun(sunGcp);
                    // Carries this sample's offset and totals into the next iteration.
                    prevGCStatsSUN = curGCStatsSUN;
                }
            }
        } catch(Exception e) {
            Utils.logErrorMsg(className, null, "ERR_E277", e.getMessage(), executor, cmonLog);
            showErrorAndExit("Exception - ", e);
        }
        return;
    }

    //For sun jvm
    //Printing garbage collection results with respect to process 
    public void printResultSun(SunGCProcessor sunGcProcessor) {
        // Same field order as printResult, but the rate comes back as a String and the percentages
        // as unscaled-fraction doubles. Example: 150 ms in 10000 ms prints 150.0. Memory fields
        // are means.
        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "printResultSun", "", "", "Method called.");
            
        //Printing result
        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "printResult", "", "", "Results are - " + 
                "\nNumber of garbage collections (Periodic) = " + sunGcProcessor.getNumberOfGcCycles() + 
                "\nTotal Number of garbage collections (Cumulative) = " + sunGcProcessor.getCumNumberOfGcCycles() + 
                "\nGarbage Collections/Sec (=Number of garbage collections *100)/(interval/1000) = " + getGCPSSUN() +
                "\nTime used in GC (Sec) (Periodic) = " + sunGcProcessor.getTimeUsedInGC() + 
                "\nTotal Time used in GC (Sec) (Cumulative) = " + sunGcProcessor.getCumTimeUsedInGC() +  
                "\nTime used in GC (%) (Periodic) (=(Time used in GC (Sec)*100*100/interval)) = " + getTimeUsedGCPctPrdSUN() + 
                "\nTotal Time used in GC (%) (Periodic) (=(Total Time used in GC (Sec)*100*100/Total Time)) = "+getTotalTimeUsedGCPctPrdSUN()+
                "\nFree Memory (KB) = " + sunGcProcessor.getCurFreedMemMean() + 
                "\nUsed Memory (KB) = " + sunGcProcessor.getCurUsedMemMean());

        //Sending result
        sendData(sunGcProcessor.getNumberOfGcCycles() + " " +
                          sunGcProcessor.getCumNumberOfGcCycles() + " " + 
                          getGCPSSUN() + " " +
                          sunGcProcessor.getTimeUsedInGC() + " " + 
                          sunGcProcessor.getCumTimeUsedInGC() + " " +
                          getTimeUsedGCPctPrdSUN() + " " +
                          getTotalTimeUsedGCPctPrdSUN() + " " +
                          sunGcProcessor.getCurFreedMemMean() + " " + 
                          sunGcProcessor.getCurUsedMemMean() + "\n");
        System.out.flush();
        return;
    }

    //For sun jvm
    //getting GCPS sun
    public String getGCPSSUN(){
        // Uses the cycle count in sunGCStats with the same integer formula as getGCPS, e.g. 3
        // cycles in 10000 ms gives "30".
        long gcps = ((sunGcp.sunGCStats.getNumberOfGC()*100) / (interval/1000));
        return ""+gcps;
    }

    //For sun jvm
    //Getting percentage usage of GC in interval
    private double getTimeUsedGCPctPrdSUN() {
        if(cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "getTimeUsedGCPctPrdSUN", "", "", "Method called.");
        
        // Computed in double, so no truncation: 155 ms in 10000 ms gives 155.0.
        double result1 = (double)(sunGcp.getTimeUsedInGC() * 100.0 * 100.0) / interval; 
        
        if(cmonLog.debugLevel >= CmonLog.INFO) 
            cmonLog.debugLog(className, "getTimeUsedGCPctPrdSUN", "", "", "Time used in GC (millis) = " + sunGcp.getTimeUsedInGC() + ", Interval = " + interval + ", Calculated Time used in GC (%) (Periodic) = " + result1); 
        return result1;
    }


    //For sun jvm
    //Getting percentage total usage of GC in interval
    private double getTotalTimeUsedGCPctPrdSUN() {
        if(cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "getTotalTimeUsedGCPctPrdSUN", "", "", "Method called.");
        double result1;
        // Zero total time yields 0.0 instead of dividing by zero.
        if(sunGcp.getTotalTime() == 0)
            result1 = 0;
        else
            result1 = (double)(sunGcp.getCumTimeUsedInGC() * 100.0 * 100.0) / sunGcp.getTotalTime();
        
        if(cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "getTotalTimeUsedGCPctPrdSUN", "", "", "Total Time used in GC (millis) = " + sunGcp.getCumTimeUsedInGC() + ", Total Time = " + sunGcp.getTotalTime() + ", Calculated Total Time used in GC (%) (Periodic) = " + result1); 
        return result1;
    }

    //Main method
    public static void main(String[] args) {
        // No host is set, so errors end the process rather than throwing.
        cm_java_gc gcMonitor = new cm_java_gc();
    
        //Parsing the options
        if(!gcMonitor.parseOption(args))
            System.exit(-1);
    
        // Parsing failures caught inside parseOption stop the run here.
        if(gcMonitor.option == 1) {
            // Option 1 takes one sample and returns, so periodic runs depend on repeated
            // invocation.
            gcMonitor.runEveryTime();
        } else {
            // Keeps running until the test is over or an error ends the process.
            gcMonitor.runOnce();
        }
    }

    //Overriding start method
    @Override
    public void startMonitor() {
        // Hosted entry point; it needs a Server or a MonitorExecutor and reads the argument string
        // from whichever is set, the Server first.
        if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");

        try {
        
            Object lastData = null;
        
            String cmdArgs;
            if(server != null) {
                cmdArgs = server.monParameters.cmdArgs; //fetching command arguments from server object
            } else {
                if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
            
                cmdArgs = executor.getMonParameters().cmdArgs;
            }
        
            //converting string to string array
            String[] strCmdArgs = cmonUtils.convertStringTOStringArray(cmdArgs);
        
            //calling parse option method
            if(!this.parseOption(strCmdArgs))
                return;
        
            if(this.option == 1) {
                this.runEveryTime();
            } else {
                this.runOnce();
            }
        } catch(Exception e) {
            // Catches the IllegalStateException thrown by showErrorAndExit when hosted, so only
            // this monitor stops and its stack trace is logged.
            cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e); 
        }
    }
    
    //Method used to set the debug level
    @Override
    public void setDebugLevel(byte debug){
        // Every debug statement compares against CmonLog.INFO, so changing this level switches
        // them on or off at runtime.
        cmonLog.debugLevel = debug;
    }
}
