/*
 * Runs a monitor that polls Dynatrace for every account listed in a JSON account file and sends
 * the results onward each interval. A constructor takes settings from a Server, a MonitorExecutor
 * or nothing (standalone), parseOption resolves the account file path and the options, and runOnce
 * then loops over samples. Each sample reloads the accounts, runs one DynaTraceDataService per
 * account on a thread pool, merges their results into the inherited dataMap and calls
 * createDataMap and createAndSendData. Parsed account lists are cached in static maps keyed by
 * file path, shared by every instance in the JVM and reparsed only when the file's modification
 * time increases.
 */
package com.dorrerio.monitoring.dynatrace;

import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.cm_generic_rest_monitor_extended;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class cm_dynatrace_monitor extends cm_generic_rest_monitor_extended {

    private String className = "cm_dynatrace_monitor";
    /**
     * Static, keyed by account file path: the file's last-modified time when it was last parsed.
     */
    private static HashMap<String, Long> globalDynatraceServiceFileModifiedTime = new HashMap<String, Long>();
    /**
     * Static cache of parsed accounts per file path; loading into it and copying out of it both
     * happen while holding a lock on this map.
     */
    private static HashMap<String, HashSet<DynaTraceAccount>> globalDynatraceServiceAccountMap = new HashMap<String, HashSet<DynaTraceAccount>>();
    /**
     * Per-instance copy taken under the lock each sample, so this instance iterates its own set
     * while another instance may reload the shared one.
     */
    private Set<DynaTraceAccount> dynatraceAccountSet = new HashSet();
    /**
     * Recreated for every sample in fetchDynaTraceData and shut down in its finally block.
     */
    private ExecutorService executorServiceObj;
    /**
     * The constructors append the topology name, e.g. "T1" gives "/mprof/T1", which parseOption
     * uses to build the topology-specific account file path.
     */
    String topoName = "/mprof/";

    public cm_dynatrace_monitor(Server server) {

        debugLogfileName = "cm_dynatrace_monitor_debug";
        errorLogfileName = "cm_dynatrace_monitor_error";

        this.server = server;
        monParam = server.monParameters;

        configureLogsAndParam(server.monParameters);
        monitorConfigRequest = server.monParameters.getMonConfig();
        controllerPath = server.monParameters.getControllerWDir();
        topoName = topoName + server.monParameters.getTopoName();
        // The config text is kept in monitorConfigRequest before it is cleared from the
        // parameters; runOnce nulls it once parsed.
        server.monParameters.clearMonConfig();
        // Last path segment, e.g. "/work/ctrl1" gives "ctrl1"; with no '/' lastIndexOf returns -1,
        // so the whole path is used.
        controllerName = controllerPath.substring(controllerPath.lastIndexOf('/') + 1, controllerPath.length());
        setLogger(cmonLog);
    }

    public cm_dynatrace_monitor(MonitorExecutor executor) {

        debugLogfileName = "cm_dynatrace_monitor_debug";
        errorLogfileName = "cm_dynatrace_monitor_error";

        this.executor = executor;

        monParam = executor.getMonParameters();

        configureLogsAndParam(executor.getMonParameters());
        monitorConfigRequest = executor.getMonParameters().getMonConfig();
        controllerPath = executor.getMonParameters().getControllerWDir();
        topoName = topoName + executor.getMonParameters().getTopoName();
        executor.getMonParameters().clearMonConfig();
        controllerName = controllerPath.substring(controllerPath.lastIndexOf('/') + 1, controllerPath.length());
        setLogger(cmonLog);
    }

    /**
     * Standalone constructor used by main: no server or executor is set, so parseOption must
     * receive the account file through -A.
     */
    public cm_dynatrace_monitor() {

        debugLogfileName = "cm_dynatrace_monitor_debug";
        errorLogfileName = "cm_dynatrace_monitor_error";

        configureLogsAndParam(null);
        controllerName = "StandAlone";
        setLogger(cmonLog);
    }

    @Override
    public void startMonitor() {
        try {
            String arg = null;
            cmonLog.debugLog(className, "startMonitor", "", "", "Method called");

            // A Server start supplies both the output stream and the arguments; otherwise the
            // executor supplies the arguments.
            if (server != null) {
                cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called. Running on a separate Thread args = " + server.monParameters.cmdArgs);
                outToClient = server.outTOClient;
                arg = server.monParameters.cmdArgs;
            } else {
                cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
                arg = executor.getMonParameters().cmdArgs;
            }

            // runOnce loops until the monitor stops, so this call does not return while the
            // monitor is running.
            if (parseOption(cmonUtils.convertStringTOStringArray(arg))) {
                runOnce();
            } else {
                cmonLog.errorLog(className, "startMonitor", "", "", "Error in parsing monitor arguments");
                usage("Error in parsing arguments. Argument - " + arg);
                closeMonitor();
            }
        } catch (Exception ex) {
            cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
        }
    }

    @Override
    public boolean parseOption(String[] args) {

        cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.");
        boolean monConfigSet = false;
        int debugFlag = 0;
        boolean intervalSet = false;
        boolean accountFileSet = false;
        boolean displayNameSet = false;
        boolean urlTimeSet = false;
        int timeZoneSet = 0;
        boolean delaySet = false;
        boolean startUpDelaySet = false;
        // Defaults are set on this configuration below before the loop over options can override
        // them.
        configuration = getGenericRestConfiguration();
        // if accountFile path is not there then set the default path
        String toptypeFilePath = "/cloud/dt/dynatrace_account_config.json";
        // With controllerPath "/work/ctrl1" and topology "T1" this is
        // "/work/ctrl1/mprof/T1/cloud/dt/dynatrace_account_config.json".
        String topoTypePath = controllerPath + topoName + toptypeFilePath;
        
        File f = new File(topoTypePath);
        // The topology file wins if it exists; otherwise the default file name is appended to a
        // non-empty controller directory, and a null or empty controllerPath is left unchanged. A
        // later -A option replaces whichever path was chosen.
        if (f.exists()) {
          controllerPath = topoTypePath;  
        } else if (controllerPath == null || controllerPath.equals("")){
            
        } else{
           controllerPath = controllerPath + toptypeFilePath;  
        }
        // Default delay interval of 300 applies unless -d is given.
        configuration.setDelayInterval(300L);
        
        // Default URL time format and UTC time zone, overridable with --urlTimeFormat and -T.
        URLTimeUnit = "yyyy-MM-dd'T'HH:mm";
        setTimeZone("UTC");

        cmonLog.debugLogAlways(className, "parseOption", "", "", "Default URLTimeUnit set = " + URLTimeUnit);
        try {
            LongOpt[] longopts = new LongOpt[9];
            longopts[0] = new LongOpt("monitorDisplayName", LongOpt.REQUIRED_ARGUMENT, null, 's');
            longopts[1] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
            longopts[2] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
            longopts[3] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
            longopts[4] = new LongOpt("accountFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
            longopts[5] = new LongOpt("urlTimeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'N'); //URL - time format
            longopts[6] = new LongOpt("timeZone", LongOpt.REQUIRED_ARGUMENT, null, 'T'); //time zone
            longopts[7] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'd');
            longopts[8] = new LongOpt("startUpDelay", LongOpt.REQUIRED_ARGUMENT, null, 'L');

            // Letters followed by ':' take an argument; 'N' is not in this string, so the URL time
            // format is reached through its long form.
            Getopt getopt = new Getopt(className, args, "s:i:y:L:A:T:d:D", longopts);
            // Getopt prints nothing for unknown options; they come back as '?' and are logged and
            // skipped below.
            getopt.setOpterr(false);

            int code;
            while ((code = getopt.getopt()) != -1) {
                switch (code) {

                    case 's':
                        // The display name is only logged here, not stored.
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Monitor display name = " + getAndCheckOptArg(displayNameSet, code, getopt));
                        displayNameSet = true;
                        break;

                    case 'D':
                        cmonConfig.addConfigParam("debugFlag", "on");
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
                        break;

                    case 'y':
                        // The argument is URL-decoded as UTF-8, so "%7B" becomes "{" and '+'
                        // becomes a space.
                        monitorConfigRequest = URLDecoder.decode(getAndCheckOptArg(monConfigSet, code, getopt), "UTF-8");
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting standalone monitor request.");
                        monConfigSet = true;
                        break;

                    case 'A':
                        // Replaces the path computed above entirely, including the
                        // topology-specific file.
                        controllerPath = getAndCheckOptArg(accountFileSet, code, getopt);
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Standalone monitor new relic account file path.");
                        accountFileSet = true;
                        break;

                    case 'N':
                        URLTimeUnit = getAndCheckOptArg(urlTimeSet, code, getopt);
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "URL Time Unit = " + URLTimeUnit);
                        urlTimeSet = true;
                        break;

                    case 'T':
                        // timeZoneSet is an int used as a flag, 0 or 1.
                        setTimeZone(getAndCheckOptArg(timeZoneSet == 1, code, getopt));
                        timeZoneSet = 1;
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "TimeZone = " + getTimeZone());
                        break;

                    case 'd':
                        try {
                            // A non-numeric delay makes parseOption return false, whereas a bad
                            // interval below only logs and keeps the current interval.
                            configuration.setDelayInterval(Long.parseLong(getAndCheckOptArg(delaySet, code, getopt)));
                            cmonLog.debugLogAlways(className, "parseOption", "", "", "Delay Interval set successfully. Delay interval = " + configuration.getDelayInterval());
                            delaySet = true;
                        } catch (Exception ex) {
                            cmonLog.errorLog(className, "parseOption", "", "", "Exception occured in setting delay interval. Exception = " + ex);
                            return false;
                        }
                        break;

                    case 'i':
                        try {
                            // If validation throws, intervalSet stays false and the previous
                            // interval is kept.
                            interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalSet, code, getopt));
                            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting interval = " + interval);
                            intervalSet = true;
                        } catch (Exception ex) {
                            cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + interval);
                        }
                        break;

                    case 'L':

                        String str = getAndCheckOptArg(startUpDelaySet, code, getopt);
                        // Only the exact string "0" disables the startup delay; any other value,
                        // such as "5", enables it.
                        if (str.equals("0")) {
                            configuration.setStartUpDelay(false);
                        } else {
                            configuration.setStartUpDelay(true);
                        }
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "startUpDelay = " + configuration.isStartUpDelay());
                        startUpDelaySet = true;
                        break;

                    case '?':
                        cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) getopt.getOptopt());
                        break;
                }
            }

            // Standalone use needs -y and -A together; either one alone triggers usage, which logs
            // and closes the monitor, while this method goes on to return true.
            if (monConfigSet == true && accountFileSet == false) {
                usage("Both " + "-y/--<monConfig>" + " as well as " + "-A/--<accountFile>" + " required while running monitor standalone.");
            } else if (accountFileSet == true && monConfigSet == false) {
                usage("Both " + "-y/--<monConfig>" + " as well as " + "-A/--<accountFile>" + " required while running monitor standalone.");
            }

        } catch (Exception ex) {
            cmonLog.errorLog(className, "parseOption", "", "", "Exception while parsing arguments. Exception = " + ex);
            cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", ex);
            return false;
        }

        return true;
    }

    @Override
    public void usage(String errmsg) {
        // Logs the error and the usage line as Critical events before closing.
        logEvent("Critical", errmsg);
        logEvent("Critical", "Usage - java " + className + " -s/--<monitorDisplayName>, -y/--<monConfig>, -A/--<accountFile>, -i/--<interval>, -D/--<isDebug>>");
        closeMonitor();
    }

    /**
     * Standalone entry point: isFromMain keeps runOnce looping even with no monitor parameters,
     * and output goes to standard output.
     */
    public static void main(String[] args) {
        System.out.println("hello");
        cm_dynatrace_monitor cm_dynatrace_monitor_obj = new cm_dynatrace_monitor();
        cm_dynatrace_monitor_obj.isFromMain = true;
        cm_dynatrace_monitor_obj.outToClient = new DataOutputStream(System.out);
        if (!cm_dynatrace_monitor_obj.parseOption(args)) {
            return;
        }
        cm_dynatrace_monitor_obj.runOnce();
    }

    @Override
    public void runOnce() {

        try {
            cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
            // Waits before the first sample only when a startup delay is configured (-L with a
            // value other than "0").
            if (configuration.isStartUpDelay()) {

                startWithDelay(interval, monParam);

            }
            cmonLog.debugLog(className, "runOnce", "", "", "Going to validate config file .");
            if (!validateConfiguration(monitorConfigRequest)) {
                cmonLog.errorLog(className, "runOnce", "", "", "Not a valid Configuration.Please check configuration file. Going to close monitor");
                closeMonitor();                
            }

            cmonLog.debugLog(className, "runOnce", "", "", "Going to get configuration object.");

            if (!getJsonConfigObject() || jsonConfigObj == null) {
                cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting configuration object. Hence closing monitor");
                closeMonitor();
            }

            // The raw config text is no longer needed once jsonConfigObj holds the parsed
            // configuration.
            monitorConfigRequest = null;

            cmonLog.debugLog(className, "runOnce", "", "", "Going to count total number of graphs configured in the configuration json.");

            if (!setTotalGraphCount()) {
                cmonLog.errorLog(className, "runOnce", "", "", "Error occured while setting total graph count. Hence closing monitor");
                closeMonitor();
            }
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Delay interval set = " + configuration.getDelayInterval());
            while (true) {
                // Outside main the loop ends when there are no monitor parameters or they report
                // an interrupt; from main only closeMonitor or an exception stops it.
                if ((monParam == null || monParam.isInterrupted()) && !isFromMain) {
                    break;
                }
                setTimeUpdated(false);
                long processStartTime = System.currentTimeMillis();
                long startTime = processStartTime;

                if (isTestOver()) {
                    cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over. Going to close monitor.");
                    closeMonitor();
                }
                // Clears the previous sample's data; fetchDynaTraceData refills dataMap through
                // putAll, so stale entries would otherwise carry over.
                vecDataMap.clear();
                dataMap.clear();
                getReplaceParamValuesMap().clear();
                // A missing, unreadable or empty account file sends the delete vector, and the next
                // sample waits one interval.
                if (!getDynatraceAccount() || dynatraceAccountSet.size() == 0) {
                    cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting dynatrace account list.");
                    cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
                    if (getAndSendDeleteVector()) {
                        cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
                    }
                    Thread.sleep(this.interval);
                } else {

                    cmonLog.debugLog(className, "runOnce", "", "", "Time taken in fetching new relic account list = " + (System.currentTimeMillis() - processStartTime) + "ms.");
                    processStartTime = System.currentTimeMillis();

                    List<DynaTraceDataService> dynaTraceDataServiceList = new ArrayList();
                    // Every service shares this monitor object, including jsonConfigObj and
                    // executeServiceAndGetData, across the pool threads.
                    for (DynaTraceAccount dynaTraceAcct : dynatraceAccountSet) {
                        DynaTraceDataService nrds = new DynaTraceDataService(this, dynaTraceAcct, cmonLog);
                        dynaTraceDataServiceList.add(nrds);
                    }

                    // Short-circuits in order: fetch, then build the data map, then send; a
                    // failure at any step sends the delete vector and waits one full interval.
                    if (!fetchDynaTraceData(dynaTraceDataServiceList) || !createDataMap() || !createAndSendData()) {
                        cmonLog.errorLog(className, "runOnce", "", "", "Error occured in either creating data map or sending data to NS. ");
                        cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");

                        if (getAndSendDeleteVector()) {
                            cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
                        }
                        Thread.sleep(this.interval);
                    } else {
                        cmonLog.debugLog(className, "runOnce", "", "", "Time taken to creating data map and sending data to NS = " + (System.currentTimeMillis() - processStartTime) + "ms.");
                        // Measured from the sample start, including account loading. With an
                        // interval of 60000 ms and 15000 ms taken it sleeps 45000 ms; at 60000 ms
                        // or more, sleepInterval is below 1 and the next sample starts at once.
                        long timeTaken = System.currentTimeMillis() - startTime;
                        long sleepInterval = this.interval;
                        if (timeTaken > 0) {
                            sleepInterval = this.interval - timeTaken;
                            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + "ms, sleep interval = " + sleepInterval + "ms");
                            if (sleepInterval < 1) {
                                cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + "ms is more"
                                        + " than or equal inteval, so monitor continue to next sample.");
                                continue;
                            }
                        }

                        cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is going to sleep for interval = " + sleepInterval + " millisecond.");
                        Thread.sleep(sleepInterval);
                    }

                }
            }
        } catch (Exception ex) {
            cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", ex);
            logEvent("Critical", "Not able to get data, please check the given url.");
            closeMonitor();
        }
    }

    private boolean fetchDynaTraceData(List<DynaTraceDataService> dynaTraceDataServiceList) {
        cmonLog.debugLog(className, "fetchDynaTraceData", "", "", "Method called.");
        try {
            // One thread per account; runOnce only gets here with a non-empty account set, since a
            // pool size of 0 would throw.
            executorServiceObj = Executors.newFixedThreadPool(dynaTraceDataServiceList.size());
            // invokeAll blocks until every task has finished, so each returned future is done.
            List<Future<HashMap<Integer, List<GenericRestModel>>>> promiseList = executorServiceObj.invokeAll(dynaTraceDataServiceList);

            HashMap<Integer, List<GenericRestModel>> dataObject = new HashMap<Integer, List<GenericRestModel>>();
            for (int i = 0; i < promiseList.size(); i++) {
                Future<HashMap<Integer, List<GenericRestModel>>> future = null;
                try {
                    future = promiseList.get(i);
                    if (future.isDone()) {
                        // DynaTraceDataService catches its own exceptions and returns null, and
                        // such results are skipped.
                        HashMap<Integer, List<GenericRestModel>> returnedSampleDataMap = future.get();
                        if (returnedSampleDataMap != null) {
                            // Merge the per-account results by vector index
                            for (int vectorIndex : returnedSampleDataMap.keySet()) {
                                // Merges by key: account A giving {1:[a1]} and account B giving
                                // {1:[b1], 2:[b2]} result in {1:[a1, b1], 2:[b2]}, with the first
                                // list seen reused and appended to.
                                if (dataObject.get(vectorIndex) == null) {
                                    dataObject.put(vectorIndex, returnedSampleDataMap.get(vectorIndex));
                                } else {
                                    List<GenericRestModel> dataList = dataObject.get(vectorIndex);
                                    dataList.addAll(returnedSampleDataMap.get(vectorIndex));
                                    dataObject.put(vectorIndex, dataList);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    cmonLog.stackTraceLog(className, "fetchDynaTraceData", "", "", "Exception occured while returning result = ", e);
                    future.cancel(false);
                }
            }
            // Adds into the inherited dataMap, which runOnce cleared at the start of the sample.
            dataMap.putAll(dataObject);
            return true;
        } catch (Exception ex) {
            // A false result makes runOnce send the delete vector for this sample.
            return false;
        } finally {
            if (executorServiceObj != null) {
                cmonLog.debugLog(className, "fetchNewRelicData", "", "", "Going to close executor service.");
                // Shut down in finally so the pool threads end after each sample, whether or not
                // fetching succeeded.
                executorServiceObj.shutdown();
            }
        }
    }

    private boolean getDynatraceAccount() {
        try {
            cmonLog.debugLog(className, "getDynatraceAccount", "", "", "Method called.");
            FileReader fileReader = null;

            // At this point controllerPath holds the account file path resolved in parseOption.
            File f = new File(controllerPath);
            if (!f.exists()) {
                cmonLog.errorLog(className, "getDynatraceAccount", "", "", "Configured dynatrace account path does not exist." + controllerPath);
                return false;
            }

            if (f.isDirectory()) {
                cmonLog.errorLog(className, "getDynatraceAccount", "", "", "Configured dynatrace account path is directory. Dynatrace account directory path = " + f.getAbsolutePath());
                return false;
            }

            // Reload the account file only when it is not cached yet or has been modified
            if (globalDynatraceServiceFileModifiedTime.get(controllerPath) == null || (f.lastModified() > globalDynatraceServiceFileModifiedTime.get(controllerPath))) {

                synchronized (globalDynatraceServiceAccountMap) {
                    if (globalDynatraceServiceFileModifiedTime.get(controllerPath) == null || (f.lastModified() > globalDynatraceServiceFileModifiedTime.get(controllerPath))) {
                        cmonLog.debugLog(className, "getDynatraceAccount", "", "", "Account file is either not available in global map or is updated.");
                        fileReader = null;
                        HashSet<DynaTraceAccount> accountSet;
                        // An existing set is cleared and refilled in place; other instances copy
                        // it only under the same lock, so they never see it half filled.
                        if (globalDynatraceServiceAccountMap.get(controllerPath) != null) {
                            accountSet = globalDynatraceServiceAccountMap.get(controllerPath);
                            accountSet.clear();
                        } else {
                            accountSet = new HashSet();
                        }

                        fileReader = new FileReader(f);
                        Gson googleJson = new Gson();
                        DynaTraceAccount[] dynaTraceAccountArr;
                        try {
                            // The file must hold a JSON array of account objects, which Gson maps
                            // onto DynaTraceAccount; the reader is closed even if parsing throws.
                            dynaTraceAccountArr = googleJson.fromJson(new JsonReader(fileReader), DynaTraceAccount[].class);
                        } finally {
                            fileReader.close();
                        }
                        for (DynaTraceAccount dynaTraceAcct : dynaTraceAccountArr) {
                            // Entries that DynaTraceAccount's equals and hashCode treat as the
                            // same collapse into one.
                            accountSet.add(dynaTraceAcct);
                        }
                        globalDynatraceServiceAccountMap.put(controllerPath, accountSet);
                        cmonLog.debugLog(className, "getDynatraceAccount", "", "", "Dynatrace account list = " + globalDynatraceServiceAccountMap);
                        // Recorded only after a successful parse; if parsing throws, the stored
                        // time stays older than the file, so the next sample tries again.
                        globalDynatraceServiceFileModifiedTime.put(controllerPath, f.lastModified());
                    }
                }
            }
            // Refreshes this instance's copy every sample, even when the cache was not reloaded.
            dynatraceAccountSet.clear();
            synchronized (globalDynatraceServiceAccountMap) {
                dynatraceAccountSet.addAll(globalDynatraceServiceAccountMap.get(controllerPath));
            }
            cmonLog.debugLog(className, "getDynatraceAccount", "", "", "Dynatrace account set for controller name " + controllerName + " = " + dynatraceAccountSet);
            return true;
        } catch (Exception ex) {
            cmonLog.stackTraceLog(className, "getDynatraceAccount", "", "", "Exception while getting and setting dynatrace account list. Exception = ", ex);
            return false;
        }

    }

}
