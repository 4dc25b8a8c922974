/*
 * Polls the Compute Engine aggregated-instances API for one project and streams per-instance
 * metrics as numbered vectors to an output stream. parseOption must run first: it reads the
 * service-account token path, project ID, interval, retry limit and proxy, and builds the request
 * URL. runOnce then loops until the test ends or retries run out. Each pass refreshes the bearer
 * token into GCPTokenDTOj, fetches the JSON with sendRequestToServer, fills instanceModelMap
 * through InstanceGroupJsonParser, and prints it in printData. seqnVectorMap keeps vector IDs
 * stable across samples so that vanished instances can be announced for deletion.
 */
package com.dorrerio.monitoring.gcp.monitor;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.http.GenericRestConfiguration;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class cm_gcp_instance_group_stats extends cm_http_monitor_ex implements Monitor {
    private String GCPTokenPath;
    private String GCPProjectID;
    /**
     * Reused on every pass: runOnce refreshes the token into this object and sendRequestToServer
     * reads it for the Authorization header.
     */
    private TokenDto GCPTokenDTOj = new TokenDto();  // for Token Calculation
    /**
     * Built only by parseOption from the project ID, so it stays null until parsing succeeds.
     */
    private String requestURL = null;
    InstanceGroupJsonParser JsonParser = null;
    /**
     * Keyed by vector name with one parsed model per instance. It is cleared at the start of every
     * fetch, so it holds only the current sample.
     */
    HashMap<String, InstanceDetailsModel> instanceModelMap = new HashMap<String, InstanceDetailsModel>();
    /**
     * Maps each vector name ever printed and not yet deleted to its numeric ID. printData adds
     * names the first time they appear and removes names missing from a sample.
     */
    private ConcurrentHashMap<String, Integer> seqnVectorMap = new ConcurrentHashMap<String, Integer>();
    /**
     * Next vector ID to hand out. It only increases, so an ID freed by a deletion is never reused,
     * even for the same name.
     */
    private int vecSeqID = 0;
    /**
     * Stays null when built by the no-argument constructor, which turns off the
     * SAMPLE_BEGIN/SAMPLE_END wrapping in printData.
     */
    private MonParameters monParam = null;
    /**
     * Obtained in parseOption and used only to carry the proxy host and port given as options.
     */
    private GenericRestConfiguration genericRestConfig = null;

    /**
     * Standalone form used by main: no server or executor exists, so logs and parameters fall back
     * to defaults and monParam stays null.
     */
    public cm_gcp_instance_group_stats() {

        className = "cm_gcp_instance_group_stats";
        debugLogfileName = "cm_gcp_instance_group_stats_debug";
        errorLogfileName = "cm_gcp_instance_group_stats_error";
        configureLogsAndParam(null); // no monitor parameters available, defaults are used
        setLogger(cmonLog);
    }

    /**
     * Socket-driven form: parameters come from the connected server, and startMonitor later writes
     * output to its client socket.
     */
    public cm_gcp_instance_group_stats(Server server) {

        className = "cm_gcp_instance_group_stats";
        debugLogfileName = "cm_gcp_instance_group_stats_debug";
        errorLogfileName = "cm_gcp_instance_group_stats_error";
        this.server = server;
        monParam = server.monParameters;
        configureLogsAndParam(server.monParameters);
        setLogger(cmonLog);
    }

    /**
     * Executor-driven form: parameters come from the executor, and no client socket stream is
     * opened in startMonitor.
     */
    public cm_gcp_instance_group_stats(MonitorExecutor executor) {

        className = "cm_gcp_instance_group_stats";
        debugLogfileName = "cm_gcp_instance_group_stats_debug";
        errorLogfileName = "cm_gcp_instance_group_stats_error";
        this.executor = executor;
        monParam = executor.getMonParameters();
        configureLogsAndParam(executor.getMonParameters());
        setLogger(cmonLog);
    }

    @Override
    public void startMonitor() {

        cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
        try {
            String monitorArgs = null;

            if (server != null) {
                cmonLog.debugLog(className, "startMonitor", "", "", "Creating OutputStream Object and haveing clientSocket Output stream");
                cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");
                // Only the server path gets an output stream here. The executor path leaves
                // outToClient as the base class set it.
                outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
                monitorArgs = server.monParameters.cmdArgs;
            } else {
                cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
                monitorArgs = executor.getMonParameters().cmdArgs;
            }

            // The whole argument string is split into an argv-style array so the same parseOption
            // serves both this path and main.
            String[] args = cmonUtils.convertStringTOStringArray(monitorArgs);
            if (!parseOption(args)) {//monitor Arguments
                cmonLog.errorLog(className, "startMonitor", "", "", "Exception in parsing monitor argument .");
                return;
            }

            // Blocks for the life of the monitor, because runOnce loops until the test ends,
            // retries run out or printing fails.
            runOnce();
        } catch (Exception ex) {
            Utils.logErrorMsg(className, outToClient, "ERR_E309", ex.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception in starting monitor - ", ex);
            logEvent("Critical", "Exception to start the monitor: " + ex.getMessage());
            closeMonitor();
        }

    }

    @Override
    public void usage(String message) {
        //Provide correct monitor arguments, monitor not started.
        logEvent("Critical", "Error:" + message);
        closeMonitor();
    }

    @Override
    public void runOnce() {

        cmonLog.debugLogAlways(className, "runOnce", "", "", "method called.");
        // Counts failed fetches over the whole run. Nothing in the loop resets it after a good
        // sample, so scattered failures add up toward maxRetryConnection.
        int maxRetryCount = 0;
        try {
            while (true) {

                long starttime = System.currentTimeMillis();

                // Checked at the top of each pass, including passes reached through continue after
                // a token failure, so a waiting monitor still stops when the test ends.
                if (isTestOver()) {
                    String errorMessage = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
                    Utils.logErrorMsg(className, outToClient, "ERR_E296", errorMessage, executor, cmonLog);
                    cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
                    closeMonitor();
                    break;
                }

                try {
                    cmonLog.debugLog(className, "runOnce", "", "", "Generating Access Token For = " + GCPTokenPath + ", Test Run = " + strTestRun + ", Partition Id= " + partitionID);
                    // The token is regenerated every pass instead of cached, so an expired token
                    // is replaced on the next sample. An exception is turned into a null token and
                    // handled by the check below.
                    GCPTokenGenerator.getToken(GCPTokenPath, false, GCPTokenDTOj);
                } catch (Exception e) {
                    cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in generating Token ", e);
                    GCPTokenDTOj.setGcpToken(null);
                }

                // Token failures only sleep one interval and retry. They do not raise
                // maxRetryCount, so an unreadable token file keeps the monitor waiting until the
                // test ends.
                if (GCPTokenDTOj.getGcpToken() == null || GCPTokenDTOj.getGcpToken().equalsIgnoreCase("")) {
                    cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + GCPTokenPath);
                    logEvent("Critical", "Error in getting Token from file = " + GCPTokenPath + ", again will retry to generate access token after " + interval + "ms...");
                    Thread.sleep(interval);
                    continue;
                }

                // Even when the fetch fails, the pass still reaches printData with whatever is in
                // instanceModelMap. After a failed request the map is empty, so printData logs the
                // missing metrics and deletes every known vector.
                if (!getAndSetData()) {
                    Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for generaing data", executor, cmonLog);
                    maxRetryCount += 1;
                    // A limit of 0 or 1 closes the monitor on the first failed fetch, because the
                    // counter is already 1 when first compared.
                    if (maxRetryCount >= maxRetryConnection) {
                        String errorMessage = "Metric is not captured in maximum retry(" + maxRetryCount + ") count. Hence monitor is gettig closed";
                        Utils.logErrorMsg(className, outToClient, "ERR_E308", errorMessage, executor, cmonLog);
                        cmonLog.debugLog(className, "runOnce", "", "", "Metric is not captured and maximum retry(" + maxRetryCount + ") occurred, So monitor is gettig closed");
                        logEvent("Critical", "Error: Metric is not captured and maximum retry(" + maxRetryCount + ") occurred, So monitor is gettig closed");
                        closeMonitor();
                        break;
                    }
                }

                if (!printData()) {
                    cmonLog.debugLog(className, "runOnce", "", "", "caught error in print metrics, so closing monitor");
                    logEvent("Critical", "caught error in print metrics, so closing monitor");
                    closeMonitor();
                    break;
                }

                // The sleep is shortened by the processing time to keep samples on a fixed period.
                // With interval 60000 and timetaken 1500 the monitor sleeps 58500. With timetaken
                // 61000 the result is -1000, so the next sample starts at once. A timetaken of 0
                // keeps the full interval.
                long timetaken = System.currentTimeMillis() - starttime; // calculate how much time we required to get data and send to NetStorm ...
                long sleeptime = this.interval;

                if (timetaken > 0) {
                    sleeptime = interval - timetaken; // adjust with current sleeping interval

                    cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + timetaken + ", sleep interval = " + sleeptime);
                    if (sleeptime < 1) {
                        cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timetaken + " is more then or equal inteval, so monitor continue to next sample.");
                        continue;
                    }
                }

                cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + sleeptime);

                Thread.sleep(sleeptime);
            } // end of while
        } catch (Exception ex) {
            Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", ex);
            logEvent("Critical", "Not able to get data, please check the given url.");
            closeMonitor();
        }
    }

    /**
     * Returns true only when a response arrived and the parser reported success. A null response,
     * a parser failure or any exception gives false, which runOnce counts as a retry.
     */
    private boolean getAndSetData() {

        cmonLog.debugLog(className, "getAndSetData", "", "", "method called. Request URL = " + requestURL);
        try {
            // Cleared before the request so a failed fetch cannot leave last sample's instances to
            // be printed again.
            instanceModelMap.clear();
            String json = sendRequestToServer(requestURL);

            if (json == null) {
                String errorMessage = "response return is blank form url = " + requestURL;
                Utils.logErrorMsg(className, outToClient, "ERR_E125", errorMessage, executor, cmonLog);
                cmonLog.errorLog(className, "getAndSetData", "", "", "response return is blank form url = " + requestURL);
                return false;
            }

            // A parser is obtained on every call with the current vector separator, so instance
            // names it builds use the same separator that printData uses for prefixes.
            JsonParser = InstanceGroupJsonParser.getInstanceParser(cmonLog, strVectorSeparator);

            if (JsonParser.parse(json, instanceModelMap, GCPProjectID)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "getAndSetData", "", "", "caught exception in getting metrics from URL = " + requestURL, e);
        }

        return false;
    }

    @Override
    public String sendRequestToServer(String re_url) {
        cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "Method called for request URL = " + requestURL);
        URL url = null;
        BufferedReader br = null;
        String output = null;
        int responseStatus = 0;
        HttpURLConnection conn = null;
        try {
            url = new URL(requestURL);
            // Called before the connection is opened, so whatever SSL setup it performs is in
            // place for this HTTPS request.
            doSslHandshake();
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("GET");
            conn.setRequestProperty("Authorization", "Bearer " + GCPTokenDTOj.getGcpToken());

            responseStatus = conn.getResponseCode();
            cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code for url " + requestURL + " is " + responseStatus);
            // Only status 200 is read. Any other status, including auth failures from a stale
            // token, returns null, and getAndSetData treats that as a failed fetch.
            if (responseStatus == 200) {
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                // readLine strips line terminators, so the lines are joined without them. This
                // does not change the meaning of a JSON document.
                while ((output = br.readLine()) != null) {
                    buffer.append(output);
                }
                br.close();
                cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "Response for request send to the URL = " + requestURL + " is  " + buffer);
                return buffer.toString();
            } else {
                cmonLog.errorLog(className, "sendRequestToServer", "", "", "Not got response for request to the url  " + requestURL + " and responseStatus code is  " + responseStatus);
                return null;
            }
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception in hitting the url  " + requestURL, e);
        } finally {
            if (br != null) {
                try {
                    // On the success path the reader was already closed above. Closing a
                    // BufferedReader a second time has no effect, so this only matters when an
                    // exception happened mid-read.
                    br.close();
                } catch (Exception e) {
                    cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception in closing reader", e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Writes one line per instance. The first time a name appears the line is "id:name|data", and
     * later lines are "id|data". Then it sends one DELETE_VECTOR line listing, as "id:name" pairs,
     * every known vector absent from this sample. Example: sample 1 has a and b, giving "0:a|…"
     * and "1:b|…". Sample 2 has only b, giving "1|…" and then "DELETE_VECTOR|0:a ". If a returns
     * later, it is announced as "2:a|…".
     */
    private boolean printData() {
        try {
            HashMap<String, String> curritems = new HashMap();
            // The begin and end markers are sent only when the parameters ask for more than one
            // sample, and never in standalone mode where monParam is null.
            if ((monParam != null) && ((monParam.getNumSamples() > 1))) {
                sendData("SAMPLE_BEGIN" + "\n");
            }

            if (instanceModelMap.size() > 0) {
                // HashMap key order is unspecified, so the order in which new names receive IDs
                // within one sample is not predictable.
                for (String vecName : instanceModelMap.keySet()) {
                    boolean newVector = false;
                    if (seqnVectorMap.get(vecName) == null) {
                        newVector = true;
                        seqnVectorMap.put(vecName, vecSeqID++);
                    }
                    // Records every name seen in this sample, with an empty placeholder value. The
                    // delete pass below only tests whether a key is present.
                    if (curritems.get(vecName) == null) {
                        curritems.put(vecName, "");
                    }

                    String vName = vecName, print_line = "";
                    // The prefix only changes the printed name. Both maps stay keyed by the
                    // unprefixed name, so the delete message carries the bare name.
                    if ((vectorPrefix != null) && !(vectorPrefix.equals("")) && !vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
                        vName = vectorPrefix + (strVectorSeparator) + vecName;
                    }
                    if (newVector) {
                        print_line = seqnVectorMap.get(vecName) + ":" + vName + "|" + instanceModelMap.get(vecName).printResult() + "\n";
                    } else {
                        print_line = seqnVectorMap.get(vecName) + "|" + instanceModelMap.get(vecName).printResult() + "\n";
                    }
                    cmonLog.debugLog(className, "printData", "", "", "Sending sample data to NS/NDE = " + print_line);
                    sendData(print_line);
                }
            } else {
                cmonLog.errorLog(className, "printData", "", "", "Metrics are not found for nodes " + requestURL);
                logEvent("Critical", "Metrics are not found for nodes " + requestURL);
            }

            // Iterates over a key set from Utils instead of the live map, because entries are
            // removed from seqnVectorMap inside the loop.
            Set<String> respVector = Utils.getKeySet(seqnVectorMap);

            StringBuffer delete_vector = new StringBuffer();
            for (String vector : respVector) {
                if (curritems.get(vector) == null) {
                    delete_vector.append(seqnVectorMap.get(vector)).append(":").append(vector).append(" ");
                    seqnVectorMap.remove(vector);
                }
            }
            // Each entry ends with a space, so an empty buffer means nothing was deleted and no
            // DELETE_VECTOR line is sent.
            if (!(delete_vector.toString().equals(""))) {
                delete_vector.insert(0, "DELETE_VECTOR|");
                cmonLog.debugLogAlways(className, "printData", "", "", "Sending Delete Vector Message to NS/NDE = " + delete_vector.toString());
                sendData(delete_vector.toString() + "\n");
            }

            if ((monParam != null) && ((monParam.getNumSamples() > 1))) {
                sendData("SAMPLE_END" + "\n");
            }
            return true;
        } catch (Exception ex) {
            Utils.logErrorMsg(className, outToClient, "ERR_E278", ex.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in print metrics", ex);
            // Closing here and also returning false makes runOnce close the monitor a second time
            // when it handles the false result.
            closeMonitor();
            return false;
        }
    }

    @Override
    public boolean parseOption(String options[]) {
        cmonLog.debugLogAlways(className, "parseOption", "", "", "method called.");

        genericRestConfig = getGenericRestConfiguration();

        Getopt getOpt = null;
        boolean gcpProjectID = false, isInterval = false, isTokenFile = false, setrtryConnction = false, proxyHost = false, proxyPort = false;
        try {

            // Each long option carries the character code of its short form, and the switch
            // matches on that code. For example 80 is 'P' and 84 is 'T', matching the short-option
            // string "P:T:r:i:H:p:D", where a colon marks an option that takes a value.
            LongOpt[] longofni = new LongOpt[7];
            longofni[0] = new LongOpt("projectId", LongOpt.REQUIRED_ARGUMENT, null, 80);
            longofni[1] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 84);
            longofni[2] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 114);
            longofni[3] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 68);
            longofni[4] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 105);
            longofni[5] = new LongOpt("proxyHost", LongOpt.REQUIRED_ARGUMENT, null, 72);
            longofni[6] = new LongOpt("proxyPort", LongOpt.REQUIRED_ARGUMENT, null, 112);

            getOpt = new Getopt(className, options, "P:T:r:i:H:p:D", longofni);
            // Getopt prints nothing for unknown options. They come back as '?' and are only logged
            // and skipped, so a typo never stops parsing.
            getOpt.setOpterr(false);
            int co;
            String tmp = "";
            while ((co = getOpt.getopt()) != -1) {
                switch (co) {
                    case 84:
                        // Each getAndCheckOptArg call is given whether this option was already
                        // seen, and the flag is set right after, so a repeated option is checked
                        // against its earlier occurrence.
                        GCPTokenPath = getAndCheckOptArg(isTokenFile, co, getOpt);
                        isTokenFile = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the GCP token Properties file path=" + GCPTokenPath);
                        break;
                    case 80:
                        GCPProjectID = getAndCheckOptArg(gcpProjectID, co, getOpt);
                        gcpProjectID = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting GCP projectID = " + GCPProjectID);
                        break;
                    case 68:
                        cmonConfig.addConfigParam("debugFlag", "on");
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Argumet debug Level = on");
                        break;
                    case 105:
                        tmp = getAndCheckOptArg(isInterval, co, getOpt);
                        interval = cmonUtils.ValidateInterval(tmp);
                        isInterval = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = " + interval);
                        break;

                    case 114:// Max Retry Count for Connection Failure
                        String MaxRetryCount = getAndCheckOptArg(setrtryConnction, co, getOpt);
                        setrtryConnction = true;
                        try {
                            // A non-numeric value falls back to 60. Negative values are also reset
                            // to 60 below, while 0 is accepted as given.
                            maxRetryConnection = Integer.parseInt(MaxRetryCount);
                        } catch (NumberFormatException e) {
                            maxRetryConnection = 60;
                            cmonLog.debugLogAlways(className, "parseOption", "", "", "Exception in parsing retry count ,so setting default retry count : " + maxRetryConnection);
                            cmonLog.errorLog(className, "parseOption", "", "", "Exception in parsing retry count ,so setting default retry count : " + maxRetryConnection);

                        }
                        if (maxRetryConnection < 0) {
                            maxRetryConnection = 60;
                        }
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument maxRetryConnection = " + maxRetryConnection);
                        break;

                    case 72:
                        genericRestConfig.setProxyHost(getAndCheckOptArg(proxyHost, co, getOpt));
                        proxyHost = true;
                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy Host = " + genericRestConfig.getProxyHost());
                        break;

                    case 112:

                        // If the port is not a number the error is only logged. proxyPort is still
                        // marked as given, so the system property below then uses whatever port
                        // genericRestConfig already held.
                        String port = getAndCheckOptArg(proxyPort, co, getOpt);
                        try {
                            genericRestConfig.setProxyPort(Integer.parseInt(port));
                        } catch (Exception e) {
                            cmonLog.debugLogStackTrace(className, "parseOption", "", "", "Exception in parsing proxy port", e);
                        }
                        proxyPort = true;

                        cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Port = " + port);
                        break;

                    case '?':
                        cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + ((char) getOpt.getOptopt()));
                        break;
                }
            }

            // The proxy applies only when both host and port were given. Setting JVM system
            // properties changes HTTPS proxying for every connection in this JVM, not only this
            // monitor's.
            if (proxyHost && proxyPort) {

                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting proxy host(https.proxyHost) : " + genericRestConfig.getProxyHost() + " and proxy port(https.proyPort) : " + genericRestConfig.getProxyPort() + "Jvm properties");
                System.setProperty("https.proxyHost", genericRestConfig.getProxyHost());
                System.setProperty("https.proxyPort", String.valueOf(genericRestConfig.getProxyPort()));
            }

            // The token file is checked before the project ID, so when both are missing only the
            // token error is reported.
            if (!isTokenFile) {
                //Token File path is mandatory monitor parameter. 
                Utils.logErrorMsg(className, outToClient, "ERR_E196", "Token File path <-T/--tokenFile> is missing. It is mandatory monitor parameter.", executor, cmonLog);
                usage("Token File path is mandatory monitor parameter.. <-T/--tokenFile>");
                return false;
            }
            if (!gcpProjectID) {
                //ProjectID is mandatory monitor parameter.
                Utils.logErrorMsg(className, outToClient, "ERR_E188", "ProjectId <-P/--projectId> is missing. It is mandatory monitor parameter.", executor, cmonLog);
                usage("ProjectID is mandatory monitor parameter.. <-P/--projectId>");
                return false;
            }

            // The aggregated endpoint returns instances from all zones of the project in one
            // response, which is why one request per sample is enough.
            requestURL = "https://content.googleapis.com/compute/v1/projects/" + GCPProjectID + "/aggregated/instances";
            cmonLog.debugLogAlways(className, "getCompleteURLPath", "", "", "Request URL = " + requestURL);
        } catch (Exception ex) {
            Utils.logErrorMsg(className, outToClient, "ERR_E270", ex.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in parsing argument ", ex);
            closeMonitor();
            return false;
        }
        return true;
    }

    /**
     * Runs the monitor from a command line with output on standard out. It uses the default
     * parameters and no sample markers, and parseOption must succeed before runOnce starts
     * looping.
     */
    public static void main(String args[]) {

        cm_gcp_instance_group_stats monitor = new cm_gcp_instance_group_stats();
        monitor.isFromMain = true;
        monitor.outToClient = new DataOutputStream(System.out);

        if (!monitor.parseOption(args)) {//monitor Arguments
            return;
        }

        monitor.runOnce(); //reading and storing metrics
    }
}
