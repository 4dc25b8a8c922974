/*
 * Tails an access log and pairs each request line with the response lines that share its id,
 * turning the gap between their timestamps into response times. Once per interval it totals these
 * per response index (and optionally per channel) and sends one data line per vector to the
 * output. It runs either under a Server, under a MonitorExecutor, or standalone from main, and its
 * options come from a getopt-style argument string. parseOption must succeed before runOnce, which
 * loops over reading the file, building the models, sending them and clearing them. The request
 * map, vector map and sequence ids are shared by all these steps and live across intervals.
 */
package com.dorrerio.monitoring.log_parser;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_log_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;

/**
 * Log monitor that pairs request and response lines of the CBP access log
 * and reports response counts and response times per vector.
 */
public class cm_gke_cbp_accesslog extends cm_log_monitor {
    /**
     * Holds the identifiers, removal time and version settings read by parseOption; the line
     * parsers and aggregators read it on every line and interval.
     */
    private GKE_CBP_AccesslogConfigProp configProperty = null;
    /**
     * Next sequence id to give a vector on first send; it starts at 0 and grows by one per new
     * vector name, so ids follow the order vectors first appear in printData.
     */
    private long vecSeqIDs;
    /**
     * Pending requests keyed by the id parsed from the request line; each entry collects its
     * matched responses until clear empties the list, and is dropped only once it is older than
     * the removal time.
     */
    private HashMap<String, GKE_CBP_RequestModel> requestMap = new HashMap<String, GKE_CBP_RequestModel>();

    /**
     * Sequence id already sent for each vector name; its presence decides whether printData sends
     * the full "id:name|" header or just "id|".
     */
    private HashMap<String, Long> vecSeqIDMap = new HashMap<String, Long>();
    /**
     * Per-vector totals for the current interval, keyed by vector name; keys are kept across
     * intervals and only their models are cleared.
     */
    private HashMap<String, GKE_CBP_Accesslog_Model> vecDataMap = new HashMap<String, GKE_CBP_Accesslog_Model>();
    /**
     * Parameters whose interrupt flag ends the read loops; left null by the no-argument
     * constructor, so the loops then depend on isFromMain alone.
     */
    private MonParameters monParam = null;

    /**
     * Constructor for setting server object.
     * 
     * @param server
     */
    public cm_gke_cbp_accesslog(Server server) {
        // Log names and the config object are set before configureLogsAndParam so that the shared
        // setup can use them.
        debugLogfileName = "cm_gke_cbp_accesslog_debug";
        errorLogfileName = "cm_gke_cbp_accesslog_error";
        className = "cm_gke_cbp_accesslog";
        configProperty = new GKE_CBP_AccesslogConfigProp();
        setConfigComparator();

        // Keeping the server lets startMonitor take its arguments and output stream from it; a
        // non-null server is what picks that branch.
        this.server = server;
        
        // Caching the parameters here lets runOnce and printData check the interrupt flag and
        // sample count without going through the server.
        monParam = server.monParameters;

        configureLogsAndParam(server.monParameters);
    }

    public cm_gke_cbp_accesslog() {
        // Used by main for standalone runs; no server, executor or parameters are set, so monParam
        // stays null.
        debugLogfileName = "cm_gke_cbp_accesslog_debug";
        errorLogfileName = "cm_gke_cbp_accesslog_error";
        className = "cm_gke_cbp_accesslog";
        configProperty = new GKE_CBP_AccesslogConfigProp();
        setConfigComparator();
        // Passing null tells the shared setup there are no monitor parameters to read.
        configureLogsAndParam(null);
    }

    /**
     * Constructor for setting monitorExecutor object.
     * 
     * @param executor
     */
    public cm_gke_cbp_accesslog(MonitorExecutor executor) {
        // Same setup as the server constructor, but arguments are later read from the executor;
        // server stays unset so startMonitor takes its executor branch.
        debugLogfileName = "cm_gke_cbp_accesslog_debug";
        errorLogfileName = "cm_gke_cbp_accesslog_error";
        className = "cm_gke_cbp_accesslog";
        configProperty = new GKE_CBP_AccesslogConfigProp();
        setConfigComparator();

        this.executor = executor;
        
        // Cached so the read loops stop when the executor's parameters are interrupted.
        monParam = executor.getMonParameters();

        configureLogsAndParam(executor.getMonParameters());
    }

    /**
     * Start of the Monitor
     */
    @Override
    public void startMonitor() {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method Called.");

        try {
            // Marks a managed run, so the read loops in runOnce stop on the interrupt flag instead
            // of running without end.
            isFromMain = false;
            String args = null;

            // A server takes precedence; with neither server nor executor set, the executor call
            // throws and the catch below closes the monitor.
            if (server != null) {
                cmonLog.debugLogAlways(className, "startMonitor", "", "", "Arguments = " + server.monParameters.cmdArgs);
                // Data lines from printData go to this stream; under an executor no stream is set
                // here.
                outToClient = server.outTOClient;
                args = server.monParameters.cmdArgs;
            } else {
                cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method Called from MonitorExecutor  = " + executor.getMonParameters().cmdArgs);
                args = executor.getMonParameters().cmdArgs;
            }

            // runOnce blocks in its loop until interruption, the test ending or a file error, so
            // startMonitor returns only then.
            if (parseOption(cmonUtils.convertStringTOStringArray(args))) {
                // Do a run Once
                runOnce();
            } else {
                cmonLog.errorLog(className, "startMonitor", "", "", "Error in parsing monitor arguments.");
                logEvent("Critical", "Error in parsing monitor arguments [ " + args + " ]");

                // A parse failure ends the monitor at once with no read attempt.
                closeMonitor((byte) 0);
            }
        } catch (Exception exception) {
            cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in startMonitor. ", exception);
            closeMonitor((byte) 0);
        }
    }

    /**
     * Method used to parse the arguments set.
     * 
     * @param args
     * @return true unless parsing threw an exception
     */
    @Override
    public boolean parseOption(String[] args) {
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Method Called.");

        // One flag per option; each is passed to getAndCheckOptArg with the option's value, and
        // the log file and vector prefix flags are also checked after the loop to enforce
        // mandatory options.
        boolean isLogFile = false, isReqLineId = false, isRespLineId = false, isReqId = false, isRespId = false, isVectorPrefix = false, isInterval = false, isReqRemovalTime = false, isRolloverInterval = false;
        boolean isVersionId = false, isDebugLevel = false, isVersion = false;

        try {
            // The array size must match the number of LongOpt entries set below; each long name
            // maps to the same character as its short form.
            LongOpt longOpts[] = new LongOpt[13];

            longOpts[0] = new LongOpt("logFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
            longOpts[1] = new LongOpt("reqLineId", LongOpt.REQUIRED_ARGUMENT, null, 'r');
            longOpts[2] = new LongOpt("respLineId", LongOpt.REQUIRED_ARGUMENT, null, 'R');
            longOpts[3] = new LongOpt("reqId", LongOpt.REQUIRED_ARGUMENT, null, 'm');
            longOpts[4] = new LongOpt("respId", LongOpt.REQUIRED_ARGUMENT, null, 'M');
            longOpts[5] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
            longOpts[6] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
            longOpts[7] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
            longOpts[8] = new LongOpt("maxReqIdleTime", LongOpt.REQUIRED_ARGUMENT, null, 'o');
            longOpts[9] = new LongOpt("logFileRolloverInt", LongOpt.REQUIRED_ARGUMENT, null, 't');
            longOpts[10] = new LongOpt("isVersion", LongOpt.NO_ARGUMENT, null, 'v');
            longOpts[11] = new LongOpt("versionId", LongOpt.REQUIRED_ARGUMENT, null, 'V');
            longOpts[12] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'd');

            // In the short option string a trailing colon means the option takes a value; D and v
            // take none.
            Getopt getopt = new Getopt(className, args, "f:r:R:X:m:M:i:o:t:V:d:Dv", longOpts);
            // Silences getopt's own error printing; unknown options come back as '?' and are only
            // logged.
            getopt.setOpterr(false);

            int ch = -1;
            while ((ch = getopt.getopt()) != -1) {
                switch (ch) {
                case 'f': // Log File
                    fileNameWithPath = getAndCheckOptArg(isLogFile, ch, getopt);
                    cmonLog.debugLogAlways(className, "parseOption", "", "", "File Path = " + fileNameWithPath);
                    isLogFile = true;
                    break;
                case 'r': // Request Line Identifier Keyword
                    configProperty.setReqIdentifier(getAndCheckOptArg(isReqLineId, ch, getopt));
                    cmonLog.debugLogAlways(className, "parseOption", "", "", "Request Line Identifier Keyword = " + configProperty.getReqIdentifier());
                    isReqLineId = true;
                    break;
                case 'R': // Response Line Identifier Keyword
                    configProperty.setRespIdentifier(getAndCheckOptArg(isRespLineId, ch, getopt));
                    cmonLog.debugLogAlways(className, "parseOption", "", "", "Response Line Identifier Keyword = " + configProperty.getRespIdentifier());
                    isRespLineId = true;
                    break;
                case 'm': // ReqId
                    configProperty.setReqIDIdentifier(getAndCheckOptArg(isReqId, ch, getopt));
                    cmonLog.debugLogAlways(className, "parseOption", "", "", "Unique Request Id identifier = " + configProperty.getReqIDIdentifier());
                    isReqId = true;
                    break;
                case 'M':// RespId 
                    configProperty.setRespIDIdentifier(getAndCheckOptArg(isRespId, ch, getopt));
                    cmonLog.debugLogAlways(className, "parseOption", "", "", "Unique Response Id identifier which is equivalent to Request Id identifier = " + configProperty.getRespIDIdentifier());
                    isRespId = true;
                    break;
                case 'i': // Interval
                    String optVal = getAndCheckOptArg(isInterval, ch, getopt);
                    // Interval is used later as milliseconds: runOnce sleeps for it and the
                    // per-second rate divides by it after multiplying by 1000.
                    interval = cmonUtils.ValidateInterval(optVal);
                    cmonLog.debugLogAlways(className, "parseOption", "", "", "Interval = " + interval);
                    isInterval = true;
                    break;
                case 'D':// is Debug on or off
                    // Turns debugging on through the shared config rather than through the debug
                    // level set by -d.
                    cmonConfig.addConfigParam("debugFlag", "on");
                    cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting DEBUG ON");
                    break;
                case 'X': // VectorPrefix
                    vectorPrefix = getAndCheckOptArg(isVectorPrefix, ch, getopt);
                    // The word NOPREFIX, in any case, means no prefix; with an empty prefix
                    // printData sends bare vector names.
                    if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
                        vectorPrefix = "";
                    cmonLog.debugLogAlways(className, "parseOption", "", "", "Vector Prefix = " + vectorPrefix);
                    isVectorPrefix = true;
                    break;
                case 'o': // Request Map clean up duration
                    // Given in seconds and kept in milliseconds; for example 30 becomes 30000, so
                    // clear drops a request 30 s after its line was read.
                    configProperty.setReqRemovalTime(Long.parseLong(getAndCheckOptArg(isReqRemovalTime, ch, getopt)) * 1000);
                    cmonLog.debugLogAlways(className, "parseOption", "", "", "Time after which request will be removed if no response is fetched = " + configProperty.getReqRemovalTime());
                    isReqRemovalTime = true;
                    break;
                case 't': // file roll over interval
                    // Also given in seconds and kept in milliseconds; runOnce later caps it at the
                    // interval.
                    fileRollOverTime = Long.parseLong(getAndCheckOptArg(isRolloverInterval, ch, getopt)) * 1000;
                    cmonLog.debugLogAlways(className, "parseOption", "", "", "File rollover interval is = " + fileRollOverTime);
                    isRolloverInterval = true;
                    break;
                case 'd':
                    int debugLevel = Integer.parseInt(getAndCheckOptArg(isDebugLevel, ch, getopt));
                    // The level goes through a String to a byte, so a value outside -128..127
                    // throws and parsing fails.
                    cmonLog.setDebugLevel(Byte.parseByte(String.valueOf(debugLevel)));
                    cmonLog.debugLogAlways(className, "parseOption", "", "", "Debug Level - " + cmonLog.debugLevel);
                    isDebugLevel = true;
                    break;
                case 'v':// This is to set version wise result
                    // With this set, both line parsers pick out a channel with the version
                    // identifier and vectors are named per channel.
                    configProperty.setVersionEnable(true);
                    cmonLog.debugLogAlways(className, "parseOption", "", "", "Is version wise data enable - " + configProperty.getVersionEnable() );
                    isVersion = true;
                    break;
                case 'V':// Version identifier for version wise result
                    configProperty.setVersionIdentifier(getAndCheckOptArg(isVersionId, ch, getopt));
                    cmonLog.debugLogAlways(className, "parseOption", "", "", "Verion wise data is enable for - " + configProperty.getVersionIdentifier() );
                    isVersionId = true;
                    break;
                case '?':
                    cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) getopt.getOptopt());
                    break;
                }
            }

            if (!isLogFile) {
                // usage reports the problem and closes the monitor but does not throw, so parsing
                // goes on and the method can still return true.
                usage("Mandatory Option [ -f/--logFile <Log file Path> ] is missing.");
            }

            if (!isVectorPrefix) {
                usage("Mandatory Option [ -X/--vecPrefix <Instance] is missing.");
            }
            
            // With -v, an empty version identifier is rejected, since the parsers match tokens
            // against it.
            if((isVersion != false) && configProperty.getVersionIdentifier().equals("") ){
             usage("Version Identidier cannot be empty or blank if -v/--isVersion is set true.");
            }
            
            if (isLogFile) {
                // Splits the path at the last separator; for a path such as dir/sub/app.log this
                // gives directory dir/sub and file app.log. With no separator, fileName and
                // filePath are left as they were.
                int lastFileSeparator = fileNameWithPath.lastIndexOf(File.separator);
                if (lastFileSeparator != -1) {
                    fileName = fileNameWithPath.substring(lastFileSeparator + 1, fileNameWithPath.length());
                    filePath = fileNameWithPath.substring(0, lastFileSeparator);
                    cmonLog.debugLogAlways(className, "parseOption", "", "", "Given directory = " + filePath + ", and file Name = " + fileName);
                }
            }
            
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Configuration data to run the monitor = "+configProperty.toString() );
        } catch (Exception e) {
            cmonLog.errorLog(className, "parseOption", "", "", "Error in parsing arguments. " + e.toString());
            // Any exception in parsing, such as a non-numeric value for -o, -t or -d, makes the
            // method return false so startMonitor or main skips runOnce.
            logEvent("Crtical", "Error in parsing Arguments.");
            return false;
        }
        return true;
    }

    @Override
    public void usage(String err) {
        // Raises a critical event with the message and then closes the monitor; it is the path for
        // every missing or invalid mandatory option.
        logEvent("Critical", "Error = " + err);
        closeMonitor((byte) 0);
    }

    @Override
    public void runOnce() {
        // Most logging in this class is guarded by the debug level so that message strings are not
        // built when that level is off.
        if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Method Called.");
        }

        try {
            // The directory is watched rather than the file, so firstTimeReadFile and
            // checkFileRollover can find the file again after it is created or rotated.
            checkFilePath = new File(filePath);

            // Rollover checks can never be rarer than one interval; for example an interval of
            // 10000 ms and a rollover time of 60000 ms gives checks every 10000 ms.
            if (fileRollOverTime > interval) {
                fileRollOverTime = interval;
            }

            if (cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLogAlways(className, "runOnce", "", "", "File rollover time = " + fileRollOverTime);
            }

            // The outer loop returns here after a rollover so the file is opened anew; it runs
            // until interrupted, or forever when started from main.
            while ((monParam != null && monParam.isInterrupted() != true) || isFromMain) {
                // Waits for the log file: each miss bumps isFirstTime and sleeps one interval,
                // TRUE resets the counter and moves on to reading, and EXIT ends the monitor.
                while ((monParam != null && monParam.isInterrupted() != true) || isFromMain) {

                    // Checked on each wait so a finished test closes the monitor even while the
                    // file is absent.
                    if (isTestOver()) {
                        cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over. Going to close monitor.");
                        logEvent("Critical", "Error: Test is over = " + strTestRun);
                        closeMonitor((byte) 0);
                        return;
                    }

                    int readStatus = firstTimeReadFile(checkFilePath);

                    if (readStatus == EXIT) // error case
                        return;

                    if (readStatus == TRUE) {
                        isFirstTime = 0;
                        break;
                    }

                    isFirstTime++;
                    Thread.sleep(interval);
                }

                // Going to break into inner loop after th log file has a data and is found
                long tsInterval = System.currentTimeMillis();
                while ((monParam != null && monParam.isInterrupted() != true) || isFromMain) {

                    // Only once the rollover time has passed with no line read since the last
                    // check is rollover tested; if lines were read, the flag is just reset and the
                    // check waits for the next pass.
                    if ((System.currentTimeMillis() - tsInterval) >= fileRollOverTime) {
                        if (!isFileUpdate) {
                            int rolloverStatus = checkFileRollover(checkFilePath);
                            // TRUE leaves the read loop so the outer loop reopens the file after
                            // TIME_TO_SLEEP.
                            if (rolloverStatus == TRUE)
                                break;
                            else if (rolloverStatus == EXIT) // signifies error case only
                                return;
                        } else
                            isFileUpdate = false;
                    }

                    if (isTestOver()) {
                        cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over. Going to close monitor.");
                        logEvent("Critical", "Error: Test is over = " + strTestRun);
                        closeMonitor((byte) 0);
                        return;
                    }

                    // in case no data is found getAndSetData return false, avoiding to parse further
                    if (getAndSetData(tsInterval) == TRUE) {
                        if (setDataIntoModel()) {
                            printData();
                            clear();
                            // Reset only after a successful build, so a failed build keeps the old
                            // start and the next read call returns TRUE again.
                            tsInterval = System.currentTimeMillis();
                        }
                    }
                }

                Thread.sleep(TIME_TO_SLEEP);
            }
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "runOnce", "", "", "Caught Exception in runOnce - ", e);
            closeMonitor();
        }
    }

    private void clear() {
        if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLogAlways(className, "clear", "", "", "Method Called, Reinitializing the model data.");
        
        // Models are reset but kept under their names, so vectors already sent keep their sequence
        // ids and still report the next interval.
        for(String key : vecDataMap.keySet()){
            vecDataMap.get(key).clear();
        }
        
        // One timestamp for the whole sweep, so every request is aged against the same moment.
        long currentTs = System.currentTimeMillis();

        // An explicit iterator is used because itr.remove is the only way to drop entries while
        // walking a HashMap's key set.
        for (Iterator<String> itr = requestMap.keySet().iterator(); itr.hasNext();) {
            String reqId = itr.next();
            GKE_CBP_RequestModel model = requestMap.get(reqId);
            // Responses are counted once per interval, so they are dropped even for requests that
            // stay in the map.
            if (model.getRespList() != null)
                model.getRespList().clear();

            // checking for removal of request id map from hash map
            if ((currentTs - model.getReqArrivalTime()) >= configProperty.getReqRemovalTime()) {
                if (cmonLog.debugLevel >= CmonLog.DEBUG)
                    cmonLog.debugLogAlways(className, "clear", "", "", "Removing Request Id from map = " + model.getReqID());
                itr.remove();
            }
        }
    }

    private void printData() {
        if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLogAlways(className, "printData", "", "", "Method Called.");
        try {
            HashMap<String, String> vecMapForBOM = new HashMap<String, String>();

            // With more than one sample per run, each interval's lines are wrapped in SAMPLE_BEGIN
            // and SAMPLE_END markers; the end marker is sent in the finally block so it follows
            // even after a send error.
            if ((monParam != null) && (monParam.getNumSamples() > 1))
                sendData("SAMPLE_BEGIN\n");

            for (String vecKey : vecDataMap.keySet()) {
                GKE_CBP_Accesslog_Model model = vecDataMap.get(vecKey);

                if (vecMapForBOM.get(vecKey) == null)
                    vecMapForBOM.put(vecKey, "");

                String name = vecKey;

                // With prefix Inst1 and key CBP_Response_2 the name becomes Inst1, the separator,
                // then CBP_Response_2; an empty prefix leaves the key as is.
                if (vectorPrefix != null && !vectorPrefix.equals("")) {
                    name = vectorPrefix + strVectorSeparator + name;
                }

                try {
                    // The first send of a vector carries "id:name|data" to register the name;
                    // later sends use just "id|data". The first new vector gets id 0.
                    if (vecSeqIDMap.get(vecKey) == null) {
                        vecSeqIDMap.put(vecKey, vecSeqIDs++);
                        if (cmonLog.debugLevel >= CmonLog.TRACE)
                            cmonLog.debugLogAlways(className, "printData", "", "", "Data sending to netstorm = " + vecSeqIDMap.get(vecKey) + ":" + name + "|" + model.printResult().toString());
                        sendData(vecSeqIDMap.get(vecKey) + ":" + name + "|" + model.printResult().toString());
                    } else {
                        if (cmonLog.debugLevel >= CmonLog.TRACE)
                            cmonLog.debugLogAlways(className, "printData", "", "", "Data sending to netstorm = " + vecSeqIDMap.get(vecKey) + "|" + model.printResult().toString());
                        sendData(vecSeqIDMap.get(vecKey) + "|" + model.printResult().toString());
                    }
                } catch (Exception e) {
                    cmonLog.errorLog(className, "printData", "", "", "Error in getting data from Map. " + e.toString());
                }

            }
        } catch (Exception ee) {
            cmonLog.errorLog(className, "printData", "", "", "Caught error in sending data - " + ee.toString());
        } finally {
            try {
                if ((monParam != null) && (monParam.getNumSamples() > 1))
                    sendData("SAMPLE_END\n");
            } catch (Exception e) {
                cmonLog.errorLog(className, "printData", "", "", "Error in getting data from Map. " + e.toString());
            }
        }
    }

    private boolean setDataIntoModel() {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLogAlways(className, "setDataIntoModel", "", "", "Method Called. Going to set data in model.");
        }

        try {
            // Responses are read from every pending request, including ones carried over from
            // earlier intervals that got new responses in this one.
            for (String reqId : requestMap.keySet()) {
                GKE_CBP_RequestModel reqModel = requestMap.get(reqId);

                ArrayList<GKE_CBP_ResponseModel> responses = reqModel.getRespList();
                if (responses == null)
                    continue;

                // Requests with no response this interval add nothing to any vector.
                if (responses.size() <= 0) {
                    if (cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLogAlways(className, "setDataIntoModel", "", "", "No responses fetched for request id = " + reqId + " in current sample.");
                    continue;
                }

                if (cmonLog.debugLevel >= CmonLog.DEBUG)
                    cmonLog.debugLogAlways(className, "setDataIntoModel", "", "", "Total number of responses received = " + responses.size());

                for (GKE_CBP_ResponseModel respModelObj : responses) {
                    
                    // Without versions the name is CBP_Response_ plus the index, such as
                    // CBP_Response_1; with versions the channel and the separator come first.
                    String vecName = configProperty.isVersionEnable() ? respModelObj.getRespChannel() + strVectorSeparator + "CBP_Response_" +  respModelObj.getRespIndex() : "CBP_Response_" +  respModelObj.getRespIndex();
                    GKE_CBP_Accesslog_Model model = null;
                    if (vecDataMap.get(vecName) == null) {
                        model = new GKE_CBP_Accesslog_Model(interval);
                    } else {
                        model = vecDataMap.get(vecName);
                    }

                    // The stored response time is already the gap to the request, so two responses
                    // with index 1 taking 120 and 80 ms give a total of 2 and a summed time of 200
                    // ms for CBP_Response_1.
                    model.setTotalResponses(model.getTotalResponses() + 1);
                    model.setResponseTime(model.getResponseTime() + respModelObj.getRespTimestamp());

                    if (cmonLog.debugLevel >= CmonLog.DEBUG)
                        cmonLog.debugLogAlways(className, "setDataIntoModel", "", "", "Vector = " + vecName + " Data = " + model.toString());

                    // Put back on every pass so a model made just now for a new name is kept.
                    vecDataMap.put(vecName, model);
                }
            }

            boolean status = false;

              // Version mode builds one overall vector per channel; otherwise one CBP_OverAll
              // vector sums everything. The result of that step is the method's result.
              if(configProperty.isVersionEnable()){
                  status = calculateChannelOverAll();
              }else
              status = calculateOverAll();
            return status;
        } catch (Exception e) {
             cmonLog.stackTraceLog(className, "setDataIntoModel", "", "", "Exception in Setting data into model =", e);
        }
        return false;
    }
    private boolean calculateOverAll() {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLogAlways(className, "calculateOverAll", "", "", "Method Called.");
        }
        try {
            GKE_CBP_Accesslog_Model overAllModel = new GKE_CBP_Accesslog_Model(interval);
            // Sums every vector in the map, so the CBP_OverAll entry left over from the last
            // interval is also walked here.
            for (String vecName : vecDataMap.keySet()) {
                GKE_CBP_Accesslog_Model model = vecDataMap.get(vecName);

                // Only the count and the summed response time are added here; no average or rate
                // is set in this method.
                overAllModel.setTotalResponses(overAllModel.getTotalResponses() + model.getTotalResponses());
                if (cmonLog.debugLevel >= CmonLog.DEBUG)
                    cmonLog.debugLogAlways(className, "calculateOverAll", "", "", "Response time " + model.getResponseTime());

                overAllModel.setResponseTime(overAllModel.getResponseTime() + model.getResponseTime());

                if (cmonLog.debugLevel >= CmonLog.INFO) {
                    cmonLog.debugLogAlways(className, "calculateOverAll", "", "", "Vector = " + vecName + " Data = " + model.toString());
                }
            }

            // With no vectors there is nothing to sum and no CBP_OverAll entry is added.
            if (vecDataMap.size() != 0) {
                if (cmonLog.debugLevel >= CmonLog.INFO) {
                    cmonLog.debugLogAlways(className, "calculateOverAll", "", "", "Data for vector: " + "CBP Overall" + " = " + overAllModel.toString());
                }
                vecDataMap.put("CBP_OverAll", overAllModel);
            }
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "calculateOverAll", "", "", "Exception in Setting data into model for OverAll =", e);
            return false;
        }
        return true;
    }
    
    private boolean calculateChannelOverAll(){
      if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLogAlways(className, "calculateChannelOverAll", "", "", "Method Called.");
      try{
        GKE_CBP_Accesslog_Model model = null;
        HashMap<String, GKE_CBP_Accesslog_Model> channelWiseMap = new HashMap<String, GKE_CBP_Accesslog_Model>();
        String vecName = null;
        for (String key : vecDataMap.keySet()) {
              model = vecDataMap.get(key);
              
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLogAlways(className, "calculateChannelOverAll", "", "", "Vector = " + key + " , Model = " + model.toString()) ;
            
              // split takes a regular expression, so the separator is read as a pattern; the first
              // piece is the channel, giving a name such as the channel, the separator, then
              // CBP_OverAll.
              String parts[] = key.split(strVectorSeparator);
              vecName =  parts[0] + strVectorSeparator + "CBP_OverAll";
              GKE_CBP_Accesslog_Model vecModel = null;
              // One overall model per channel is built in a separate map so that vecDataMap is not
              // changed while its keys are walked.
              if (channelWiseMap.get(vecName) == null) {
                vecModel = new GKE_CBP_Accesslog_Model(interval);
              } else {
                  vecModel = channelWiseMap.get(vecName);
              }

              vecModel.setTotalResponses(vecModel.getTotalResponses() + model.getTotalResponses());
                if (cmonLog.debugLevel >= CmonLog.DEBUG)
                    cmonLog.debugLogAlways(className, "calculateChannelOverAll", "", "", "Response time " + model.getResponseTime());

              // Response times are summed like counts, so the average below is weighted by the
              // number of responses.
              vecModel.setResponseTime(vecModel.getResponseTime() + model.getResponseTime());

                if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLogAlways(className, "calculateChannelOverAll", "", "", "Vector = " + vecName + " Data = " + model.toString());
              
              model = null;
              channelWiseMap.put(vecName, vecModel);
            } 
              // The channel totals join the per-response vectors and are sent with them.
              vecDataMap.putAll(channelWiseMap);
              
              // Fills in the average and rate for every vector, channel totals included; for
              // example 4 responses summing 600 ms over a 10000 ms interval give an average of
              // 150.0 ms and 0.4 responses per second.
              for(String key : vecDataMap.keySet()){
                model = vecDataMap.get(key);
                // A zero count skips the division and leaves average and rate at whatever the
                // model holds.
                if (model.getTotalResponses() != 0) {
                    model.setAverageResponse(model.getResponseTime() * 1.0 / model.getTotalResponses());
                    model.setResponsePerSec((model.getTotalResponses() * 1000.0) / interval);
                }
                
                if (vecDataMap.size() != 0) {
                    if (cmonLog.debugLevel >= CmonLog.DEBUG)
                        cmonLog.debugLogAlways(className, "calculateChannelOverAll", "", "", "Data for vector: " + key + " [ " + model.toString() + " ]");
                    // Replacing the value of a key that is already present does not change the
                    // map's structure, so the key-set iteration goes on.
                    vecDataMap.put(key, model);
                }
              
              }
            
      }catch(Exception ex){
       cmonLog.stackTraceLog(className, "calculateChannelOverAll", "", "", "Exception in Setting data into model for version wise OverAll = ", ex);
        return false;
      }
      return true;
    }

    private int getAndSetData(long tsInterval) {
        try {
            try {
                // An empty file yields FALSE without reading; an error while getting the size is
                // only logged and reading is still tried.
                if (rafLogFile.length() == 0) // checking whether file contain any data or not
                    return FALSE;
            } catch (Exception e) {
                cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Caught exception in getting file size from  log file = " + lastFile.getAbsolutePath(), e);
            }

            String lineFetched = "";
            // Reading resumes where the last call stopped, so each line is handled once across
            // calls and across intervals.
            rafLogFile.seek(offSet); // moving the pointer by the value stored

            while ((lineFetched = rafLogFile.readLine()) != null) {
                isFileUpdate = true;
                // The offset and modification time are stored after each line, so the next call
                // resumes after the last line read.
                offSet = rafLogFile.getFilePointer(); // storing currently read offset
                lastModificationDate = lastFile.lastModified(); // setting last modification time

                lineFetched = lineFetched.trim();

                // Blank and whitespace-only lines are skipped without being classified.
                if (lineFetched.length() == 0 || lineFetched.equals(""))
                    continue; // skipping in case of empty line

                int reqLineIndex = lineFetched.indexOf(configProperty.getReqIdentifier()); // checking whether it a request line

                int respLineIndex = lineFetched.indexOf(configProperty.getRespIdentifier()); // checking whether it was a response line

                // The request identifier is tested first, so a line holding both identifiers is
                // parsed as a request.
                if (reqLineIndex > -1) {
                    parseRequestLogLine(lineFetched);
                } else if (respLineIndex > -1) {
                    parseResponseLogLine(lineFetched);
                } else if (reqLineIndex < 0 && respLineIndex < 0) {
                    if (cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLogAlways(className, "getAndSetData", "", "", "Log Line fetched is neither request nor response line - " + lineFetched);
                }

                // Stops reading once the interval is over, leaving later lines for the next call,
                // which seeks back to the stored offset.
                if ((System.currentTimeMillis() - tsInterval) >= interval)
                    break;
            } // while loop end

            // TRUE means the interval is over and the caller may build and send; FALSE means the
            // reader hit the end of the file first, and parsed lines stay in the request map for
            // the next call.
            if ((System.currentTimeMillis() - tsInterval) >= interval)
                return TRUE;
            else
                return FALSE;
        } catch (Exception e) {
            cmonLog.errorLog(className, "getAndSetData", "", "", "Error in reading the Log File. " + e.toString());
        }
        return FALSE;
    }

    private void parseResponseLogLine(String lineFetched) {
        if (cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLogAlways(className, "parseResponseLogLine", "", "", "Method Called. Response Line = " + lineFetched);

        try {
            String responseId = null;
            long respTimestamp = 0;
            String responseIndex = null;
            String strChannelName = null;
            int end = 0;

            // keep only the part of the line before the first '}'
            while (end < lineFetched.length())                                                                                                           
                if (lineFetched.charAt(end) == '}')
                    break;
                else
                    end++;

            lineFetched = lineFetched.substring(0, end);

            if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLogAlways(className, "", "", "", "Reponse Line used to fetch data -  "+ lineFetched);

            
            
            // Each comma-separated token is matched against the response id identifier first, then
            // timestamp, then responseIndex, so a token uses only the first of these it contains;
            // the channel check is separate and applies to any token.
            String[] respTokens = lineFetched.split(",");
            for (int i = 0; i < respTokens.length; i++) {
                
                
                // traverse on tokens and fetch response id, timestamp and index
                // check for respID
                String token = respTokens[i];
                // Any match counts here, including at index 0, while the request parser needs the
                // identifier past index 0.
                int respInx = token.indexOf(configProperty.getRespIDIdentifier());
                // The value starts three characters past the end of the identifier and runs to the
                // end of the token; with a five-character identifier found at index 1 the value
                // starts at index 9.
                if (respInx > -1)
                    responseId = token.substring(respInx + configProperty.getRespIDIdentifier().length() + 3, token.length());
                // check for timestamp value
                else if (token.indexOf("timestamp") > 0)
                    respTimestamp = Long.parseLong(token.substring(token.indexOf(":") + 1));

                else if (respTokens[i].indexOf("responseIndex") > 0)
                    responseIndex = token.substring(token.indexOf(":") + 1, token.length());

                if (configProperty.getVersionEnable() && respTokens[i].indexOf(configProperty.getVersionIdentifier()) > -1) {
                    // Escaped quote pairs are removed from the channel text; the text starts three
                    // characters past the first colon.
                    strChannelName = token.trim().substring(token.indexOf(":") + 3).replace("\\\"", "");
                }
            }

            // In version mode a channel is also required; any missing field or a timestamp of zero
            // or less drops the line with an error log.
            if(configProperty.getVersionEnable()){
              if (responseId == null || respTimestamp <= 0 || responseIndex == null || strChannelName == null) {
                    cmonLog.errorLog(className,"parseResponseLogLine", "", "", "Unable to fetch either of the values, response id = " + responseId + " response index = " + responseIndex + " response timestamp = " +respTimestamp + " response channel name - "+strChannelName +" from log line = " +lineFetched );
                    return;
              }
            
            }else{
              if (responseId == null || respTimestamp <= 0 || responseIndex == null ) {
                    cmonLog.errorLog(className,"parseResponseLogLine", "", "", "Unable to fetch either of the values, response id = " + responseId + " response index = " + responseIndex + " response timestamp = " +respTimestamp  );
                    return;
              }
            
            }
          
            // getting Request Model from Request Map
            GKE_CBP_RequestModel reqModel = requestMap.get(responseId);

            // if request map does not contain responseId key, ignore the response
            if (reqModel == null) {
                cmonLog.debugLogAlways(className, "parseResponseLogLine", "", "", "Request Id does not exist in request mapping table for Response id [" + responseId + "], ignoring response");
                return;
            }

            ArrayList<GKE_CBP_ResponseModel> responses = null;

            responses = reqModel.getRespList();

            // The list is made on the first response to a request and reused after that; clear
            // empties it but keeps it.
            if (responses == null) {
                responses = new ArrayList<GKE_CBP_ResponseModel>();
                reqModel.setRespList(responses);
            }

            GKE_CBP_ResponseModel respModelObj = new GKE_CBP_ResponseModel();
            respModelObj.setRespId(responseId);
            respModelObj.setRespIndex(responseIndex);
            // Response time is the response timestamp minus the request timestamp; a request at
            // 1000 and a response at 1250 give 250.
            respModelObj.setRespTimestamp(respTimestamp - reqModel.getReqTimestamp());
            if (configProperty.getVersionEnable()){
                respModelObj.setRespChannel(strChannelName);
            }

            // Several responses to one request are all kept and each is counted in
            // setDataIntoModel.
            responses.add(respModelObj);

            if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLogAlways(className, "parseResponseLogFile", "", "", "For request id - " + responseId + " Response Data = " + responses.toString());

        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "parseResponseLogFile", "", "", "Caught Exception in parsing and setting data. Response Log Line = " + lineFetched, e);
        }

    }

    private void parseRequestLogLine(String lineFetched) {
        if (cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLogAlways(className, "parseRequestLogLine", "", "", "Method Called. Request Line = " + lineFetched);

        try {
            // Tokens are tested for the request id identifier first, then timestamp; the channel
            // check applies to every token on its own.
            String[] reqLineTokens = lineFetched.split(",");
            String reqId = null;
            String strreqChannelName = null;
            long reqTimeStamp = 0;

            for (int i = 0; i < reqLineTokens.length; i++) {
                // check for requestId value
                if (reqLineTokens[i].indexOf(configProperty.getReqIDIdentifier()) > 0) {
                    reqId = reqLineTokens[i].substring(
                            reqLineTokens[i].indexOf(configProperty.getReqIDIdentifier()) + configProperty.getReqIDIdentifier().length() + 3, reqLineTokens[i].length());
                }
                // check for timestamp value
                else if (reqLineTokens[i].indexOf("timestamp") > 0)
                    reqTimeStamp = Long.parseLong(reqLineTokens[i].substring(reqLineTokens[i].indexOf(":") + 1));

                if (configProperty.getVersionEnable() && reqLineTokens[i].indexOf(configProperty.getVersionIdentifier()) > 0)
                    strreqChannelName = reqLineTokens[i].trim().substring(reqLineTokens[i].indexOf(":") + 3).replace("\\\"", "");
            }

            // The line is dropped if the id or a positive timestamp is missing; the error text
            // names the channel only when versions are on and no channel was found. A missing
            // channel alone does not drop the line.
            if (reqId == null || reqTimeStamp <= 0) {
                if(configProperty.getVersionEnable() && strreqChannelName == null){
                    cmonLog.errorLog(className, "parseRequestLogLine", "", "", "Request Line - "+ lineFetched + " Unable to fetch either of the values. Request id - " + reqId + " Request timestamp - " + reqTimeStamp+" Request Channel - "+strreqChannelName);
                }else 
                    cmonLog.errorLog(className, "parseRequestLogLine", "", "", "Request Line - "+ lineFetched + " Unable to fetch either of the values. Request id - " + reqId + " Request timestamp - " + reqTimeStamp );
                
                return;
            }

            GKE_CBP_RequestModel reqModelObj = null;

            // A repeated request id reuses its model, keeping any responses already matched while
            // the timestamps below are overwritten.
            if (requestMap.get(reqId) != null)
                reqModelObj = requestMap.get(reqId);
            else
                reqModelObj = new GKE_CBP_RequestModel();

            reqModelObj.setReqID(reqId);
            reqModelObj.setReqTimestamp(reqTimeStamp);
            // Wall-clock time of reading, used by clear to age the request out; it is refreshed
            // whenever the same id is read again.
            reqModelObj.setReqArrivalTime(System.currentTimeMillis());
            if (configProperty.isVersionEnable()){
              reqModelObj.setReqChannel(strreqChannelName);
            }

            requestMap.put(reqId, reqModelObj);
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLogAlways(className, "parseRequestLogFile", "", "", "Adding request id to map = " + reqId + " Data = " + reqModelObj.toString());

        } catch (Exception ex) {
            cmonLog.errorLog(className, "parseRequestLogFile", "", "", "Caught Exception in parsing and setting data. " + ex.toString());
        }
    }

    public static void main(String[] args) {
        cm_gke_cbp_accesslog accesslogObj = new cm_gke_cbp_accesslog();
        // Standalone runs have no parameters to interrupt them, so this flag keeps the read loops
        // going until the process ends.
        accesslogObj.isFromMain = true;
        // Data lines are written to standard output instead of to a connected client.
        accesslogObj.outToClient = new DataOutputStream(System.out);

        // runOnce is reached only when parseOption returns true.
        if (accesslogObj.parseOption(args))
            accesslogObj.runOnce();
    }
}
