/*
 * Runs a polling monitor that reads accounts from a JSON file and, on a fixed interval, queries
 * each account's REST API for metric data in parallel before handing it to the inherited data-map
 * and send steps. It is started from a Server, from a MonitorExecutor or standalone through main,
 * and parseOption must run before runOnce because it resolves the account-file path into
 * controllerPath and sets statType, headerType and interval. Each pass reloads accounts, looks up
 * application ids and, for instance stats, instance ids, then fetches the data. The parsed account
 * file is cached in two static maps keyed by file path and shared by every instance in the JVM;
 * reloads synchronize on the account map.
 */
package com.dorrerio.monitoring.newRelic;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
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

/**
 * Each instance holds its own account set, id map and option values, while the parsed account
 * files live in static maps that all instances share.
 */
public class cm_new_relic_monitor extends cm_generic_rest_monitor_extended {

    /**
     * Used both as the logging tag and as the program name given to Getopt.
     */
    private String className = "cm_new_relic_monitor";
    /**
     * Set only through -S, which parseOption requires. It is compared with the stat-name constants
     * below to choose which ids are looked up and how many data requests are built.
     */
    private String statType;
    /**
     * The default equals APIHeader, so without -h the monitor takes the "api" path in runOnce and
     * fetchNewRelicData.
     */
    private String headerType = "api";
    /**
     * Static, so every instance in the JVM shares it; it is keyed by the resolved account-file
     * path. A path is reloaded only when the file's lastModified is strictly greater than the
     * stored value, so a rewrite that keeps the same timestamp is not picked up.
     */
    private static HashMap<String, Long> globalNewRelicServiceFileModifiedTime = new HashMap<String, Long>(); // Storing account file path and last modified time of file
    /**
     * Static and keyed like the timestamp map. On reload the existing set is cleared and refilled
     * in place rather than replaced, so readers copy it out under the same lock.
     */
    private static HashMap<String, HashSet<NewRelicAccount>> globalNewRelicServiceAccountMap = new HashMap<>(); // Storing account file path and set of New Relic accounts
    /**
     * This instance's copy of its file's accounts, refreshed at the start of every pass by
     * getNewRelicAccount.
     */
    private Set<NewRelicAccount> newRelicAccountSet = new HashSet<>();
    /**
     * Reassigned by getApplicationIds, getInstanceIds and fetchNewRelicData, and each of them
     * shuts it down in its finally block, so every call runs on a fresh pool.
     */
    private ExecutorService executorServiceObj;
    static String NewRelicApplicationStat = "NewRelicApplicationStats";
    static String NewRelicInstanceStas = "NewRelicInstanceStats";
    static String NewRelicJVMStats = "NewRelicJVMStats";
    /**
     * Header values: "api" and "apiquery" both look up application ids first; any other value
     * sends one data request per account, keyed by its account id.
     */
    static String APIHeader = "api";
    static String APIQueryHeader = "apiquery";

    /**
     * Constructors append the topology name, and parseOption places the result between the
     * controller directory and the account-file path, e.g. "/ctrl" + "/mprof/T1" +
     * "/cloud/newRelic/newRelic_account_config.json". The standalone constructor appends nothing.
     */
    String topoName = "/mprof/";
    /**
     * Maps each account to its app-id map from the application-id tasks. The value kept for each
     * app id is passed to NewRelicDataService for instance stats. In the last branch of runOnce
     * every account maps to null, and only the keys are used.
     */
    private HashMap<NewRelicAccount, HashMap<String, String>> newRelicAcctVsAppIdVsMap = new HashMap<>();

    public String getStatType() {
        return statType;
    }



    public void setStatType(String statType) {
        this.statType = statType;
    }
    
    
     public String getHeaderType() {
        return headerType;
    }

    public void setHeaderType(String headerType) {
        this.headerType = headerType;
    }

    

    /**
     * Copies the monitor parameters, config request and controller working directory from the
     * server. controllerName is the text after the last '/', e.g. "/home/ctrl1" gives "ctrl1"; a
     * path with no '/' is kept whole because lastIndexOf returns -1.
     */
    public cm_new_relic_monitor(Server serverI) {
        debugLogfileName = "cm_new_relic_monitor_debug";
        errorLogfileName = "cm_new_relic_monitor_error";
        server = serverI;
        monParam = server.monParameters;
        configureLogsAndParam(serverI.monParameters);
        this.monitorConfigRequest = server.monParameters.getMonConfig();
        this.controllerPath = server.monParameters.getControllerWDir();
        topoName += server.monParameters.getTopoName();
        // From here the request is held only in monitorConfigRequest; the parameters object no
        // longer carries it.
        server.monParameters.clearMonConfig();
        controllerName = controllerPath.substring(controllerPath.lastIndexOf('/') + 1, controllerPath.length());
        setLogger(cmonLog);
    }

    /**
     * Same setup as the Server constructor, but server stays null, and startMonitor uses that to
     * read arguments from the executor instead.
     */
    public cm_new_relic_monitor(MonitorExecutor monitorExecutor) {
        debugLogfileName = "cm_new_relic_monitor_debug";
        errorLogfileName = "cm_new_relic_monitor_error";
        executor = monitorExecutor;
        monParam = executor.getMonParameters();
        configureLogsAndParam(executor.getMonParameters());
        this.monitorConfigRequest = executor.getMonParameters().getMonConfig();
        this.controllerPath = executor.getMonParameters().getControllerWDir();
        topoName += executor.getMonParameters().getTopoName();
        executor.getMonParameters().clearMonConfig();
        controllerName = controllerPath.substring(controllerPath.lastIndexOf('/') + 1, controllerPath.length());
        setLogger(cmonLog);
    }

    /**
     * Standalone setup with no server or executor, so monParam stays unset and the run loop
     * continues only because main sets isFromMain. The account-file path then comes from -A.
     */
    public cm_new_relic_monitor() {
        debugLogfileName = "cm_new_relic_monitor_debug";
        errorLogfileName = "cm_new_relic_monitor_error";

        configureLogsAndParam(null);
        controllerName = "StandAlone";
        setLogger(cmonLog);
    }

    @Override
    public void startMonitor() {

        // Parses the argument string and then blocks inside runOnce for the life of the monitor; a
        // parse failure reports usage and closes.
        try {

            cmonLog.debugLog(className, "startMonitor", "", "", "Method called");
            String cmdArgs = null;
            // server is set only by the Server constructor, and only that path takes the output
            // stream to the client from it.
            if (server != null) {
                cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called. Running on a separate Thread args = " + server.monParameters.cmdArgs);
                outToClient = server.outTOClient;
                cmdArgs = server.monParameters.cmdArgs;
            } else {
                cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
                cmdArgs = executor.getMonParameters().cmdArgs;

            }

            if (parseOption(cmonUtils.convertStringTOStringArray(cmdArgs))) {
                runOnce();   // will do all the work
            } else {
                cmonLog.errorLog(className, "startMonitor", "", "", "Error in parsing monitor arguments");
                usage("Error in parsing arguments. Argument - " + cmdArgs);
                closeMonitor();
            }
        } catch (Exception ex) {

            cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
        }
    }

    @Override
    public boolean parseOption(String args[]) {

        cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.");

        configuration = new GenericRestConfiguration();

        String accountFilePath = "/cloud/newRelic/newRelic_account_config.json";

        // New layout: working directory, topology segment and file path joined, e.g.
        // "/ctrl/mprof/T1/cloud/newRelic/newRelic_account_config.json". When that file exists,
        // controllerPath is replaced by the full file path rather than a directory.
        String path = controllerPath + topoName + accountFilePath;
        File file = new File(path);

        // Checking for the existence of account file in new topology based path if not available then try in old path.
        if (file.exists()) {
            controllerPath = path;
        } else {
            if (controllerPath != null && !controllerPath.equals("")) {
                // Old layout: the file path is appended straight to the working directory; a null
                // or empty directory is left unchanged, and -A must then supply the path.
                controllerPath += accountFilePath;
            }
        }

        // Default timestamp pattern for URLs; XXX prints the zone offset such as +05:30, and -N
        // replaces the whole pattern.
        URLTimeUnit = "yyyy-MM-dd'T'HH:mm:ssXXX";

        cmonLog.debugLogAlways(className, "parseOption", "", "", "Default URLTimeUnit set = " + URLTimeUnit);
        try {
            // Each flag records that its option has been seen and is handed to getAndCheckOptArg
            // with the option. The checks after the loop use the stats-name, display-name,
            // monConfig and account-file flags.
            boolean isStatsNameSet = false, isHeaderTypeSet = false, isMonConfigSet = false;
            boolean isIntervalSet = false, i = false, isAccountFileSet = false, isURLTimeUnitSet = false, isMonitorDisplayNameSet = false;

            // Eight long options, each mapped to a short letter; only isDebug takes no value.
            LongOpt longopts[] = new LongOpt[8];
            longopts[0] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');
            longopts[1] = new LongOpt("headerType", LongOpt.REQUIRED_ARGUMENT, null, 'h');
            longopts[2] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D'); // Debug takes no value.( like -D or --isDebug)
            longopts[3] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');  // monConfig needs a value like -y abc or --monConfig abc  
            longopts[4] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
            longopts[5] = new LongOpt("accountFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
            longopts[6] = new LongOpt("urlTimeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'N');
            longopts[7] = new LongOpt("monitorDisplayName", LongOpt.REQUIRED_ARGUMENT, null, 's');

            // Getopt - It's constructor takes 4 args
            //   - The first arg is the name of java file. (className in our case).
            //   - Second arg is args array.
            //   - Third arg is string which hold all the short options followed by : (here i: - -i is option and after followed by : means it will have a value(mandatory))
            //   - Forth arg is the longopts array
            Getopt g = new Getopt(className, args, "S:s:h:i:y:A:N:D", longopts);
            // With error printing off, Getopt reports an unknown option or a missing value by
            // returning '?', which the switch only logs.
            g.setOpterr(false); // We'll do our own error handling
            int c; // Option character returned by getopt

            // getopt returns -1 once no options remain.
            while ((c = g.getopt()) != -1) {
                switch (c) {

                    case 'S':
                        statType = getAndCheckOptArg(isStatsNameSet, c, g);
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Stats name = " + statType);
                        isStatsNameSet = true;
                        break;

                    case 'h':
                        headerType = getAndCheckOptArg(isHeaderTypeSet, c, g);
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Header type = " + headerType);
                        isHeaderTypeSet = true;
                        break;

                    case 'D':
                        // Debug is switched on through the shared config rather than through a
                        // field here.
                        cmonConfig.addConfigParam("debugFlag", "on");
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
                        break;

                    case 'y':
                        monitorConfigRequest = getAndCheckOptArg(isMonConfigSet, c, g);
                        // The -y value arrives URL-encoded as UTF-8, so "+" and "%20" both decode
                        // to a space before the request is validated.
                        monitorConfigRequest = URLDecoder.decode(monitorConfigRequest, "UTF-8");//Decoding the register request
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting standalone monitor request.");
                        isMonConfigSet = true;
                        break;

                    case 'A':
                        // Replaces the path resolved above and is used as the account file itself,
                        // with no suffix appended.
                        controllerPath = getAndCheckOptArg(isAccountFileSet, c, g);
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Standalone monitor new relic account file path.");
                        isAccountFileSet = true;
                        break;

                    case 'i':
                        try {
                            // If validation throws, interval keeps its earlier value and the flag
                            // stays false; runOnce later raises anything under 60000 ms to 60000.
                            interval = cmonUtils.ValidateInterval(getAndCheckOptArg(isIntervalSet, c, g));
                            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting interval = " + interval);
                            isIntervalSet = true;
                        } catch (Exception nfe) {
                            cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + interval);
                        }
                        break;

                    case 'N':
                        URLTimeUnit = getAndCheckOptArg(isURLTimeUnitSet, c, g);
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "URL Time Unit = " + URLTimeUnit);
                        isURLTimeUnitSet = true;
                        break;

                    case 's':
                        // The display name is only logged, not stored, but passing it is still
                        // mandatory.
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Monitor display name = " + getAndCheckOptArg(isMonitorDisplayNameSet, c, g));
                        isMonitorDisplayNameSet = true;
                        break;

                    case '?':
                        cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
                        break;

                    default:
                        break;
                }
            } // while
            // Both -S and -s are required; usage logs a Critical event and closes the monitor.
            if (!isStatsNameSet || !isMonitorDisplayNameSet) {
                usage("Mandatory option -S/--<statsName> or -s/--<monitorDisplayName> is missing.");
            }

            // If monConfig is set then accountFile should be set and vice versa
            if ((isMonConfigSet && !isAccountFileSet) || (isAccountFileSet && !isMonConfigSet)) {
                usage("Both -y/--<monConfig> as well as -A/--<accountFile> required while running monitor standalone.");
            }

        } catch (Exception ex) {
            cmonLog.errorLog(className, "parseOption", "", "", "Exception while parsing arguments. Exception = " + ex);
            cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", ex);
            return false;
        }

        return true;
    }

    @Override
    public void usage(String s) {
        // Logs the specific reason first and then the usage line, both as Critical events, before
        // closing.
        logEvent("Critical", s);
        logEvent("Critical", "Usage - java " + className + " -S/--<statsName>, -s/--<monitorDisplayName>, -y/--<monConfig>, -A/--<accountFile>, --N/--<urlTimeFormat>, -h/--<headerType>, -i/--<interval>, -D/--<isDebug>>");
        closeMonitor();
    }

    @Override
    public void runOnce() {

        try {

            cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
            cmonLog.debugLog(className, "runOnce", "", "", "Going to validate configuration file.");
            // Validation, conversion into the config object and graph counting run once, before
            // the loop; each failure closes the monitor.
            if (!validateConfiguration(monitorConfigRequest)) {

                cmonLog.errorLog(className, "runOnce", "", "", "Not a valid Configuration.Please check configuration file. Going to close monitor");
                closeMonitor();
            }

            cmonLog.debugLog(className, "runOnce", "", "", "Going to get configuration object.");
            if (!getJsonConfigObject() || jsonConfigObj == null) {
                cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting configuration object. Hence closing monitor");
                closeMonitor();
            }

            monitorConfigRequest = null; // Making config request null because now we are converting json into object and in end of program we will get config from object.
            cmonLog.debugLog(className, "runOnce", "", "", "Going to count total number of graphs configured in the configuration json.");
            if (!setTotalGraphCount()) {
                cmonLog.errorLog(className, "runOnce", "", "", "Error occured while setting total graph count. Hence closing monitor");
                closeMonitor();
            }

            // The delay interval is 60000 ms whatever the configured interval.
            if (interval < 60000) {
                configuration.setDelayInterval(60000);
            } else {
                configuration.setDelayInterval(60000);
            }

            // The interval never goes below one minute, e.g. 30000 becomes 60000 while 300000
            // stays.
            if (interval < 60000) {
                interval = 60000;
                cmonLog.debugLogAlways(className, "runOnce", "", "", "Updating interval = " + interval);
            }

            cmonLog.debugLogAlways(className, "runOnce", "", "", "Delay interval set = " + configuration.getDelayInterval());

            // && binds tighter than ||, so the loop runs while monitor parameters exist and are
            // not interrupted, or for as long as the monitor was started from main.
            while (monParam != null && !monParam.isInterrupted() || isFromMain) {
                setTimeUpdated(false);
                long startTime = System.currentTimeMillis();
                if (isTestOver()) {
                    cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over. Going to close monitor.");
                    closeMonitor();            // will terminate the monitor
                }

                // Data from the previous pass is cleared so only values fetched in this pass are
                // built and sent.
                vecDataMap.clear();
                dataMap.clear();
                getReplaceParamValuesMap().clear();

                // Accounts are reloaded every pass, so file edits take effect without a restart.
                // On failure or an empty set a delete vector is sent and the pass waits a full
                // interval.
                if (!getNewRelicAccount() || newRelicAccountSet.size() == 0) {

                    cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting new relic account list.");

                    cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
                    if (getAndSendDeleteVector()) {
                        cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
                    }
                    Thread.sleep(interval);
                    continue;
                }

                cmonLog.debugLog(className, "runOnce", "", "", "Time taken in fetching new relic account list = " + (System.currentTimeMillis() - startTime) + "ms.");
                // loopStartTime keeps the start of the pass, while startTime is reset to time only
                // the id lookups and data fetch.
                long loopStartTime = startTime;
                startTime = System.currentTimeMillis();
                HashMap<NewRelicAccount, HashMap<String, List<String>>> accountIdVsAppIdVsInstanceIdMap = null;
                List<NewRelicApplicationIdService> accountIdServiceList;
                List<NewRelicInstanceIdService> instanceIdServiceList;

                // With the "api" header, ids are looked up unless statType is the application
                // stat; JVM and instance stats take this branch, and application stats fall
                // through to the last else, which keys only accounts.
                if (getHeaderType().equals(APIHeader) && (!getStatType().equals(NewRelicApplicationStat) || getStatType().equals(NewRelicInstanceStas))) {
                    cmonLog.debugLog(className, "runOnce", "", "", "Going to get Application id.");
                    accountIdServiceList = new ArrayList<>();

                    for (NewRelicAccount accountId : newRelicAccountSet) {
                        accountIdServiceList.add(new NewRelicApplicationIdService(this, accountId, cmonLog));
                    }

                    // Returns null only when the whole call fails. A single failed task just
                    // leaves its account out of the map.
                    newRelicAcctVsAppIdVsMap = getApplicationIds(accountIdServiceList);

                    if (newRelicAcctVsAppIdVsMap == null) {
                        cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting new relic application id list.");

                        cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
                        if (getAndSendDeleteVector()) {
                            cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
                        }
                        Thread.sleep(interval);
                        continue;
                    }

                    cmonLog.debugLog(className, "runOnce", "", "", "Account Id vs Application id list Map = " + newRelicAcctVsAppIdVsMap);

                    // to get the Instance Id for instance stats
                    if (getStatType().equals(NewRelicInstanceStas)) {
                        instanceIdServiceList = new ArrayList<>();
                        for (NewRelicAccount accountId : newRelicAcctVsAppIdVsMap.keySet()) {
                            HashMap<String, String> idMap = newRelicAcctVsAppIdVsMap.get(accountId);
                            for (String appId : idMap.keySet()) {
                                instanceIdServiceList.add(new NewRelicInstanceIdService(this, accountId, appId, cmonLog));
                            }
                        }
                        cmonLog.debugLog(className, "runOnce", "", "", "Going to get InstanceId list.");
                        // Stays null for every other stat type, and fetchNewRelicData reads it
                        // only for instance stats.
                        accountIdVsAppIdVsInstanceIdMap = getInstanceIds(instanceIdServiceList);
                        cmonLog.debugLog(className, "runOnce", "", "", "InstanceId Map = " + accountIdVsAppIdVsInstanceIdMap);
                    }
                } else if (getHeaderType().equals(APIQueryHeader)) {
                    //get the app id
                    cmonLog.debugLog(className, "runOnce", "", "", "Going to get Application id.");
                    accountIdServiceList = new ArrayList<>();
                    for (NewRelicAccount accountId : newRelicAccountSet) {
                        accountIdServiceList.add(new NewRelicApplicationIdService(this, accountId, cmonLog));
                    }

                    newRelicAcctVsAppIdVsMap = getApplicationIds(accountIdServiceList);

                    if (newRelicAcctVsAppIdVsMap == null) {
                        cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting new relic application id list.");

                        cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
                        if (getAndSendDeleteVector()) {
                            cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
                        }
                        Thread.sleep(interval);
                        continue;
                    }

                    cmonLog.debugLog(className, "runOnce", "", "", "Account Id vs Application id list Map = " + newRelicAcctVsAppIdVsMap);
                } else {
                    // No ids are looked up here; every account is keyed with a null value because
                    // fetchNewRelicData uses only the keys on this path.
                    newRelicAcctVsAppIdVsMap.clear();
                    for (NewRelicAccount accountId : newRelicAccountSet) {
                        newRelicAcctVsAppIdVsMap.put(accountId, null);
                    }
                }

                // && short-circuits: the data map is built only after a successful fetch, and data
                // is sent only when both earlier steps succeed.
                if (fetchNewRelicData(newRelicAcctVsAppIdVsMap, accountIdVsAppIdVsInstanceIdMap) && createDataMap() && createAndSendData()) {

                    cmonLog.debugLog(className, "runOnce", "", "", "Time taken to creating data map and sending data to NS = " + (System.currentTimeMillis() - startTime) + "ms.");
                    long timeTaken = System.currentTimeMillis() - loopStartTime;
                    long sleepTime = interval; // Sleeps for the full interval regardless of time taken
                    cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is going to sleep for interval = " + sleepTime + " millisecond.");
                    Thread.sleep(sleepTime);
                } else {
                    // Any of the three steps failing leads to a delete vector and a full-interval
                    // wait before the next pass.
                    cmonLog.errorLog(className, "runOnce", "", "", "Error occured in either creating data map or sending data to NS. ");

                    cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
                    if (getAndSendDeleteVector()) {
                        cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
                    }
                    Thread.sleep(interval);
                }
            } // while
        } catch (Exception ex) {
            // Any exception escaping the loop ends monitoring: a Critical event is logged and the
            // monitor closes.
            cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", ex);
            logEvent("Critical", "Not able to get data, please check the given url.");
            closeMonitor();
        }
    }

    /**
     * Runs the instance-id tasks on a pool of one to ten threads. invokeAll returns only after
     * every task has finished, so isDone is true for each future and get either returns or throws
     * the task's exception.
     */
    private HashMap<NewRelicAccount, HashMap<String, List<String>>> getInstanceIds(List<NewRelicInstanceIdService> instanceIdServiceList) {
        List<Future<HashMap<NewRelicAccount, HashMap<String, List<String>>>>> listTask;
        HashMap<NewRelicAccount, HashMap<String, List<String>>> instanceIdMap, instanceMap;
        Future<HashMap<NewRelicAccount, HashMap<String, List<String>>>> ft;
        Future future = null;
        instanceMap = new HashMap<>();
        try {
            cmonLog.debugLog(className, "getInstanceIds", "", "", "Method called.");
            // New instance of executor service
            executorServiceObj = Executors.newFixedThreadPool(Math.max(1, Math.min(10, instanceIdServiceList.size())));
            listTask = executorServiceObj.invokeAll(instanceIdServiceList);
            for (int i = 0; i < listTask.size(); i++) {
                future = null;
                try {
                    ft = listTask.get(i);
                    future = ft; // In case of exception we need to cancel it

                    if (ft.isDone()) {
                        instanceIdMap = ft.get();

                        if (instanceIdMap != null) {
                            for (NewRelicAccount accountId : instanceIdMap.keySet()) {
                                // Results for the same account are merged by putting their app-id
                                // maps into the map the first result returned; an app id repeated
                                // later replaces the earlier list.
                                if (instanceMap.get(accountId) != null) {
                                    instanceMap.get(accountId).putAll(instanceIdMap.get(accountId));
                                } else {
                                    instanceMap.put(accountId, instanceIdMap.get(accountId));
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // A failed task is logged and cancelled while the remaining results are still
                    // merged. Only an exception outside this loop makes the method return null.
                    cmonLog.stackTraceLog(className, "getInstanceIds", "", "", "Exception occured while returning result = ", ex);
                    future.cancel(false); // if it return false means task could not be cancelled, result is already available or it has already been cancelled.
                }
            }
        } catch (Exception ex) {
            cmonLog.stackTraceLog(className, "getInstanceIds", "", "", "Exception = ", ex);
            instanceMap = null;
        } finally {
            if (executorServiceObj != null) {
                cmonLog.debugLog(className, "getInstanceIds", "", "", "Going to close executor service.");
                executorServiceObj.shutdown();
            }
        }
        return instanceMap;
    }

    /**
     * Builds one NewRelicDataService per request and runs them all in parallel. Application stats
     * with "api" get one request per account with no app id; instance stats one per account, app
     * and instance; other "api" stats and "apiquery" one per account and app; any other header one
     * per account using its account id.
     */
    private boolean fetchNewRelicData(HashMap<NewRelicAccount, HashMap<String, String>> accountIdVsAppIdVsAppIds, HashMap<NewRelicAccount, HashMap<String, List<String>>> accountIdVsAppIdVsInstanceIds) {

        List<NewRelicDataService> newRelicDataServiceList = null;
        List<Future<HashMap<Integer, List<GenericRestModel>>>> listTask;
        HashMap<Integer, List<GenericRestModel>> parENTRYList;
        HashMap<Integer, List<GenericRestModel>> fetchedDataMap;
        boolean result = true;
        try {
            cmonLog.debugLog(className, "fetchNewRelicData", "", "", "Method called.");

            newRelicDataServiceList = new ArrayList<>();
            for (NewRelicAccount accountId : accountIdVsAppIdVsAppIds.keySet()) {
                cmonLog.debugLog(className, "fetchNewRelicData", "", "", "Going to get data for account name = " + accountId.getAccount_name());

                if (getHeaderType().equals(APIHeader)) {
                    if (getStatType().equals(NewRelicApplicationStat) && !getStatType().equals(NewRelicInstanceStas)) {
                        newRelicDataServiceList.add(new NewRelicDataService(this, null, cmonLog, accountId));
                    } else {
                        // Checking here that for api header method api key should be passed.
                        if (accountId.getApikey() == null || accountId.getApikey().equals("")) {
                            cmonLog.errorLog(className, "fetchNewRelicData", "", "", "No api key is passed for account name = " + accountId.getAccount_name());
                            Utils.logErrorMsg(className, outToClient, "ERR_E376", "No api key is passed for account name.", executor, cmonLog);
                            continue;
                        }

                        if (getStatType().equals(NewRelicInstanceStas)) {

                            // The instance map must hold this account with at least one app id, or
                            // the account is skipped.
                            HashMap<String, List<String>> AppIdVsInstanceIdMap = accountIdVsAppIdVsInstanceIds.get(accountId);

                            if (AppIdVsInstanceIdMap == null || AppIdVsInstanceIdMap.size() == 0) {
                                cmonLog.errorLog(className, "fetchNewRelicData", "", "", "Application Id map either null or empty for account name = " + accountId.getAccount_name());
                                continue;
                            }

                            for (String appId : AppIdVsInstanceIdMap.keySet()) {
                                for (String instanceId : accountIdVsAppIdVsInstanceIds.get(accountId).get(appId)) {
                                    // Instance entry is in "id>name" form
                                    String[] instaneIdName = instanceId.split(">", 2);
                                    newRelicDataServiceList.add(new NewRelicDataService(this, appId, instaneIdName[0], cmonLog, accountId, accountIdVsAppIdVsAppIds.get(accountId).get(appId), instaneIdName[1]));
                                }
                            }
                        } else {
                            for (String appId : accountIdVsAppIdVsAppIds.get(accountId).keySet()) {

                                newRelicDataServiceList.add(new NewRelicDataService(this, appId, cmonLog, accountId));
                            }
                        }
                    }
                } else if (getHeaderType().equals(APIQueryHeader)) {

                    // Query-based requests need both a query key and an account id; a missing one
                    // is reported with ERR_E375 and the account is skipped.
                    if (accountId.getQueryKey() == null || accountId.getQueryKey().equals("") || accountId.getAccId() == null || accountId.getAccId().equals("")) {
                        cmonLog.errorLog(className, "fetchNewRelicData", "", "", "Either query key or account id is missing for account name = " + accountId.getAccount_name());
                        Utils.logErrorMsg(className, outToClient, "ERR_E375", "Either query key or account id is missing for account name.", executor, cmonLog);
                        continue;
                    }
                    for (String appId : accountIdVsAppIdVsAppIds.get(accountId).keySet()) {

                        newRelicDataServiceList.add(new NewRelicDataService(this, appId, cmonLog, accountId));
                    }
                } else {
                    if (accountId.getQueryKey() == null || accountId.getQueryKey().equals("") || accountId.getAccId() == null || accountId.getAccId().equals("")) {
                        cmonLog.errorLog(className, "fetchNewRelicData", "", "", "Either query key or account id is missing for account name = " + accountId.getAccount_name());
                        Utils.logErrorMsg(className, outToClient, "ERR_E375", "Either query key or account id is missing for account name.", executor, cmonLog);
                        continue;
                    }
                    // No app ids are used here; the account's own id takes the app-id slot of the
                    // request.
                    newRelicDataServiceList.add(new NewRelicDataService(this, accountId.getAccId(), cmonLog, accountId));
                }

                if (newRelicDataServiceList.size() == 0) {
                    continue;
                }

                cmonLog.debugLog(className, "fetchNewRelicData", "", "", "New relic data service List = " + newRelicDataServiceList);
            } //for
            // New instance of executor service
            executorServiceObj = Executors.newFixedThreadPool(Math.min(10, newRelicDataServiceList.size()));
            listTask = executorServiceObj.invokeAll(newRelicDataServiceList);
            fetchedDataMap = new HashMap<>();

            for (int i = 0; i < listTask.size(); i++) {
                Future future = null;
                try {

                    Future<HashMap<Integer, List<GenericRestModel>>> ft = listTask.get(i);
                    future = ft; // In case of exception we need to cancel it

                    if (ft.isDone()) {
                        parENTRYList = ft.get();

                        if (parENTRYList != null) {
                            // Merge the values returned for the same key
                            for (Integer key : parENTRYList.keySet()) {
                                if (fetchedDataMap.get(key) == null) {
                                    fetchedDataMap.put(key, parENTRYList.get(key));
                                } else {
                                    List<GenericRestModel> objList = fetchedDataMap.get(key);
                                    objList.addAll(parENTRYList.get(key));
                                    fetchedDataMap.put(key, objList);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    cmonLog.stackTraceLog(className, "fetchNewRelicData", "", "", "Exception occured while returning result = ", ex);
                    future.cancel(false); // if it return false means task could not be cancelled, result is already available or it has already been cancelled.
                }
            }

            // Copying all fetched data to the main data map
            dataMap.putAll(fetchedDataMap);
        } catch (Exception ex) {
            cmonLog.stackTraceLog(className, "fetchNewRelicData", "", "", "Exception occured = ", ex);
            result = false;
        } finally {
            // invokeAll has already waited for every task, so shutdown only lets the idle pool
            // threads exit.
            if (executorServiceObj != null) {
                cmonLog.debugLog(className, "fetchNewRelicData", "", "", "Going to close executor service.");
                executorServiceObj.shutdown();
            }
        }

        return result;
    }

    /**
     * Runs one application-id task per account on up to ten threads and combines their
     * account-keyed maps. runOnce calls this only with a non-empty account set.
     */
    private HashMap<NewRelicAccount, HashMap<String, String>> getApplicationIds(List<NewRelicApplicationIdService> newRelicApplicationService) {
        List<Future<HashMap<NewRelicAccount, HashMap<String, String>>>> listTask;
        HashMap<NewRelicAccount, HashMap<String, String>> appIdMap;
        Future<HashMap<NewRelicAccount, HashMap<String, String>>> ft;
        Future future = null;
        HashMap<NewRelicAccount, HashMap<String, String>> parIdAppIdMap = new HashMap<>();
        try {
            cmonLog.debugLog(className, "getApplicationIds", "", "", "Method called.");
            // New instance of executor service
            executorServiceObj = Executors.newFixedThreadPool(Math.min(10, newRelicApplicationService.size()));
            listTask = executorServiceObj.invokeAll(newRelicApplicationService);
            for (int i = 0; i < listTask.size(); i++) {
                future = null;
                try {
                    ft = listTask.get(i);
                    future = ft; // In case of exception we need to cancel it

                    if (ft.isDone()) {
                        appIdMap = ft.get();
                        if (appIdMap != null) {
                            // putAll replaces rather than merges, so if two results carry the same
                            // account, the later one in list order wins.
                            parIdAppIdMap.putAll(appIdMap);
                        }
                    }
                } catch (Exception ex) {
                    cmonLog.stackTraceLog(className, "getApplicationIds", "", "", "Exception occured while returning result = ", ex);
                    future.cancel(false); // if it return false means task could not be cancelled, result is already available or it has already been cancelled.
                }
            }
        } catch (Exception ex) {
            // Only a failure outside the per-task loop, such as the pool or invokeAll throwing,
            // makes the caller receive null.
            cmonLog.stackTraceLog(className, "getApplicationIds", "", "", "Exception = ", ex);
            parIdAppIdMap = null;
        } finally {
            if (executorServiceObj != null) {
                cmonLog.debugLog(className, "getApplicationIds", "", "", "Going to close executor service.");
                executorServiceObj.shutdown();
            }
        }

        return parIdAppIdMap;
    }

    /**
     * Refreshes this instance's account set from the shared cache, first loading the file into the
     * cache when it is new or newer than the stored timestamp. Returns false when the path is
     * missing, is a directory, or loading fails.
     */
    private boolean getNewRelicAccount() {
        try {
            cmonLog.debugLog(className, "getNewRelicAccount", "", "", "Method called.");
            File newRelicAccountConfFile = new File(controllerPath);
            if (!newRelicAccountConfFile.exists()) {
                cmonLog.errorLog(className, "getNewRelicAccount", "", "", "Configured new relic account path does not exist.");
                return false;
            }

            if (newRelicAccountConfFile.isDirectory()) {
                cmonLog.errorLog(className, "getNewRelicAccount", "", "", "Configured new relic account path is directory. New relic account directory path = " + newRelicAccountConfFile.getAbsolutePath());

                return false;
            }

            // The unlocked check skips taking the lock in the usual case where the file is
            // unchanged. The same test is repeated inside the lock because another instance using
            // the same path may have reloaded it meanwhile.
            if (globalNewRelicServiceFileModifiedTime.get(controllerPath) == null
                    || newRelicAccountConfFile.lastModified() > globalNewRelicServiceFileModifiedTime.get(controllerPath)) {
                synchronized (globalNewRelicServiceAccountMap) {

                    if (globalNewRelicServiceFileModifiedTime.get(controllerPath) == null
                            || newRelicAccountConfFile.lastModified() > globalNewRelicServiceFileModifiedTime.get(controllerPath)) {
                        cmonLog.debugLog(className, "getNewRelicAccount", "", "", "Account file is either not available in global map or is updated.");

                        HashSet<NewRelicAccount> tempNewRelicAccounts = null;

                        if (globalNewRelicServiceAccountMap.get(controllerPath) != null) {
                            tempNewRelicAccounts = globalNewRelicServiceAccountMap.get(controllerPath);
                            tempNewRelicAccounts.clear();
                        } else {
                            tempNewRelicAccounts = new HashSet<>();
                        }

                        NewRelicAccount[] newRelicAccount;
                        // Gson reads the file as a JSON array of accounts. try-with-resources
                        // closes the reader even when parsing throws.
                        try (JsonReader jsonReader = new JsonReader(new FileReader(newRelicAccountConfFile))) {
                            newRelicAccount = new Gson().fromJson(jsonReader, NewRelicAccount[].class);
                        }

                        // Duplicate entries are dropped according to NewRelicAccount's equals and
                        // hashCode.
                        for (NewRelicAccount accountObj : newRelicAccount) {
                            tempNewRelicAccounts.add(accountObj);
                        }

                        globalNewRelicServiceAccountMap.put(controllerPath, tempNewRelicAccounts);

                        cmonLog.debugLog(className, "getNewRelicAccount", "", "", "New relic account list = " + globalNewRelicServiceAccountMap);
                        // The timestamp is stored last, so a load that throws leaves it unchanged
                        // and the next pass tries again.
                        globalNewRelicServiceFileModifiedTime.put(controllerPath, newRelicAccountConfFile.lastModified());
                    }
                }
            }
            
            // Copying the account set of this file from the global map into this monitor's own set,
            // under the lock that guards its reload.
            synchronized (globalNewRelicServiceAccountMap) {
                // The copy is taken under the lock so this instance never reads the shared set
                // while another instance is clearing and refilling it.
                newRelicAccountSet.clear();
                newRelicAccountSet.addAll(globalNewRelicServiceAccountMap.get(controllerPath));
            }
            cmonLog.debugLog(className, "getNewRelicAccount", "", "", "New relic account set for controller name " + controllerName + " = " + newRelicAccountSet);
        } catch (Exception ex) {
            cmonLog.stackTraceLog(className, "getNewRelicAccount", "", "", "Exception while getting and setting new relic account list. Exception = ", ex);
            return false;
        }
        return true;
    }

    /**
     * Standalone entry point: output goes to stdout, and isFromMain keeps the run loop going with
     * no monitor parameters. Parsing must succeed before runOnce is called.
     */
    public static void main(String s[]) {

        cm_new_relic_monitor obj = new cm_new_relic_monitor();
        obj.isFromMain = true;
        obj.outToClient = new DataOutputStream(System.out);

        if (!obj.parseOption(s)) {
            return;
        }
        obj.runOnce();
    }
}
