/*
 * Polls a Consul health endpoint on a fixed interval and turns each response into metric lines,
 * which it sends through the inherited sendData. There are three constructors: one for running
 * from main, one for an inbound Server and one for an outbound MonitorExecutor. Each sets the log
 * names and records where monitor parameters come from. startMonitor takes the raw argument string
 * from that source. parseOption then fills a fresh ConsulHealthConfiguration and the inherited
 * GenericRestConfiguration, and runOnce loops until interrupted, test end or an error. parseOption
 * must succeed before runOnce, because runOnce builds its URL and collector from config.
 */
package com.dorrerio.monitoring.consul_health;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class cm_consul_health_stats extends cm_http_monitor_ex {

    /**
     * The only statistics type accepted for -s/--statsName; parseOption compares it
     * case-insensitively.
     */
    private final String CONSUL_HEALTH_CHECK = "healthCheck";
    /**
     * Replaced on every parseOption call; runOnce later overwrites its health URL with the fully
     * built URL.
     */
    private ConsulHealthConfiguration config = null;
    /**
     * Stays null for the no-argument constructor, so runOnce's loop then depends only on
     * isFromMain.
     */
    private MonParameters monParam = null;
    private GenericRestConfiguration genericRestConfig = null;

    /**
     * Used by main: passes null parameters to configureLogsAndParam and leaves server, executor
     * and monParam null.
     */
    public cm_consul_health_stats() {
        super();
        this.className = "cm_consul_health_stats";
        this.debugLogfileName = "cm_consul_health_stats_debug";
        this.errorLogfileName = "cm_consul_health_stats_error";
        configureLogsAndParam(null);
        this.setLogger(cmonLog);
    }

    /**
     * Inbound mode: server is stored before configureLogsAndParam, and its non-null value later
     * selects the inbound branch in startMonitor.
     */
    public cm_consul_health_stats(Server server) {
        super();
        this.className = "cm_consul_health_stats";
        this.debugLogfileName = "cm_consul_health_stats_debug";
        this.errorLogfileName = "cm_consul_health_stats_error";
        this.server = server;
        configureLogsAndParam(server.monParameters);
        this.monParam = server.monParameters;
        this.setLogger(cmonLog);
    }

    /**
     * Outbound mode: server stays null, so startMonitor reads the arguments from this executor
     * instead.
     */
    public cm_consul_health_stats(MonitorExecutor executor) {
        super();
        this.className = "cm_consul_health_stats";
        this.debugLogfileName = "cm_consul_health_stats_debug";
        this.errorLogfileName = "cm_consul_health_stats_error";
        this.executor = executor;
        configureLogsAndParam(executor.getMonParameters());
        this.monParam = executor.getMonParameters();
        this.setLogger(cmonLog);
    }

    @Override
    public void startMonitor() {
        try {
            cmonLog.debugLogAlways(this.className, "startMonitor", "", "", "Method called.");

            // Marks a thread-hosted run, so runOnce keeps looping only while monParam reports no
            // interruption.
            isFromMain = false;
            String args = null;
            if (server != null) {
                cmonLog.debugLogAlways(this.className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
                // Only the inbound path replaces outToClient; the outbound path keeps the
                // inherited stream.
                this.outToClient = this.server.outTOClient;
                args = server.monParameters.cmdArgs;
            } else {
                cmonLog.debugLogAlways(this.className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
                args = executor.getMonParameters().cmdArgs;
            }

            // The whole command string is split into an argument array for getopt; if parsing
            // fails, the monitor closes with status 0 and never polls.
            if (parseOption(cmonUtils.convertStringTOStringArray(args))) {
                runOnce();
            } else {
                closeMonitor((byte) 0);
            }

        } catch (Exception ex) {
            // Exceptions here are only logged; this method does not close the monitor.
            cmonLog.stackTraceLog(this.className, "startMonitor", "", "", "Caught exception in start monitor", ex);
        }
    }

    @Override
    public boolean parseOption(String[] args) {
        cmonLog.debugLogAlways(this.className, "parseOption", "", "", "method called.");
        // Defaults are seeded before options are read: host localhost and port 8500 go into both
        // configurations. -H later updates both, but -P updates only config's port.
        config = new ConsulHealthConfiguration();
        config.setVectorSeperator(strVectorSeparator);
        genericRestConfig = getGenericRestConfiguration();
        genericRestConfig.setHost("localhost");
        genericRestConfig.setPort(8500);
        config.setConsulHost(genericRestConfig.getHost());
        config.setConsulPort(genericRestConfig.getPort());

        try {
            boolean isProtocolSet = false;
            boolean hostFlag = false;
            boolean portFlag = false;
            boolean intervalFlag = false;
            boolean vectorPrefixSet = false;
            boolean proxyUrlSet = false;
            boolean proxyUserSet = false;
            boolean proxyPwdSet = false;
            boolean sessionMaxRetrySet = false;
            boolean statsTypeSet = false;
            boolean serviceNameSet = false;
            boolean tokenSet = false;
            boolean urlSet = false;
            boolean vectorReplSet = false;
            boolean maxVecPersistCountSet = false;

            // Seventeen long options map onto short letters. In the short-option string, the
            // fifteen letters followed by ':' take an argument, and D and e are bare flags.
            LongOpt[] longoptions = new LongOpt[17];
            longoptions[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'H');
            longoptions[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'P');
            longoptions[2] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'U');
            longoptions[3] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'u');
            longoptions[4] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
            longoptions[5] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
            longoptions[6] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
            longoptions[7] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
            longoptions[8] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
            longoptions[9] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
            longoptions[10] = new LongOpt("service", LongOpt.REQUIRED_ARGUMENT, null, 'S');
            longoptions[11] = new LongOpt("token", LongOpt.REQUIRED_ARGUMENT, null, 'T');
            longoptions[12] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'R');
            longoptions[13] = new LongOpt("vecRepl", LongOpt.REQUIRED_ARGUMENT, null, 'v');
            longoptions[14] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'a');
            longoptions[15] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'V');
            longoptions[16] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');

            Getopt g = new Getopt(this.className, args, "H:P:U:u:p:i:X:r:s:S:T:R:v:a:V:De", longoptions);
            // With library error printing off, an unknown option comes back as '?' and is logged
            // and skipped below.
            g.setOpterr(false); // We'll do our own error handling
            int c;

            while ((c = g.getopt()) != -1) {

                switch (c) {

                    // Each option passes its own seen-flag to getAndCheckOptArg, so repeated
                    // options are handled in one place.
                    case 'H':
                        genericRestConfig.setHost(getAndCheckOptArg(hostFlag, c, g));
                        config.setConsulHost(genericRestConfig.getHost());
                        cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting the Consul Host = " + genericRestConfig.getHost());
                        hostFlag = true;
                        break;

                    // A non-numeric port is logged and config keeps its previous port: 8500, or
                    // the value from an earlier -P.
                    case 'P':
                        String portStr = getAndCheckOptArg(portFlag, c, g);
                        try {
                            config.setConsulPort(Integer.parseInt(portStr));
                            cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting the Consul Port = " + portStr);
                        } catch (NumberFormatException e) {
                            cmonLog.stackTraceLog(this.className, "parseOption", "", "", "User configured invalid port. So setting default port = " + config.getConsulPort(), e);
                        }
                        portFlag = true;
                        break;

                    // A path given with -R is appended after host:port in runOnce and takes
                    // precedence over the service-name path.
                    case 'R':
                        String consulUrl = getAndCheckOptArg(urlSet, c, g);
                        config.setConsulHealthURL(consulUrl);
                        cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting the Consul Health URL = " + consulUrl);
                        urlSet = true;
                        break;

                    case 'S':
                        String servName = getAndCheckOptArg(serviceNameSet, c, g);
                        config.setConsulServiceName(servName);
                        cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting the Consul Service Name = " + servName);
                        serviceNameSet = true;
                        break;

                    // The raw token goes into config, and a header form goes into the REST
                    // configuration. The header string is split on commas, so token "a,b" gives
                    // the headers "X-Consul-Token:a" and "b".
                    case 'T':
                        String token = getAndCheckOptArg(tokenSet, c, g);
                        config.setConsulToken(token);
                        token = "X-Consul-Token:" + token;
                        genericRestConfig.setURLHeadersList(Arrays.asList(token.split(",")));
                        cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting the Consul Token (Host Header) = " + genericRestConfig.getTokenRequestHeaders());
                        tokenSet = true;
                        break;

                    case 'U':
                        String proxyUrl = getAndCheckOptArg(proxyUrlSet, c, g);
                        String[] str = proxyUrl.split(":");
                        if (str.length < 2) {
                            usage("Invalid Proxy URL: " + proxyUrl + ".\r\n" + "Proxy Url should contain Proxy IP and Port as = IP:Port");
                        }
                        genericRestConfig.setProxyHost(str[0]);
                        try {
                            genericRestConfig.setProxyPort(Integer.parseInt(str[1]));
                        } catch (NumberFormatException e) {
                            usage("Invalid Poxy Port: " + str[1] + "\r\n" + "Port should be numeric and value should be less then 65535.");
                        }
                        proxyUrlSet = true;
                        break;

                    // If the value is not a number, the inherited maxVecPersistCount keeps its
                    // earlier value, and that value is still copied into config.
                    case 'V':
                        try {
                            maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(maxVecPersistCountSet, c, g));
                        } catch (NumberFormatException e) {
                            cmonLog.stackTraceLog(this.className, "parseOption", "", "", "User configured invalid Max Vector Persist Count. So setting default Max Vector Persist Count = " + config.getMaxVectorPersistCount(), e);
                        }
                        config.setMaxVectorPersistCount(maxVecPersistCount);
                        cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting the Max Vector Persist Count = " + config.getMaxVectorPersistCount());
                        maxVecPersistCountSet = true;
                        break;
                    // The literal NOPREFIX, in any case, yields an empty vector prefix.
                    case 'X':
                        vectorPrefix = getAndCheckOptArg(vectorPrefixSet, c, g);
                        if (vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
                            vectorPrefix = "";
                        }
                        config.setVectorPrefix(vectorPrefix);
                        cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting Vector Prefix = " + vectorPrefix);
                        vectorPrefixSet = true;
                        break;
                    // Debug mode is switched on in the shared cmonConfig, not in the Consul
                    // configuration.
                    case 'D':
                        cmonConfig.addConfigParam("debugFlag", "on");
                        cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting the debug on");
                        break;
                    case 's':
                        String statsType = getAndCheckOptArg(statsTypeSet, c, g);
                        config.setStatsType(statsType);
                        cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Given Stats type = " + statsType);
                        statsTypeSet = true;
                        break;
                    case 'a':
                        String protocol = getAndCheckOptArg(isProtocolSet, c, g);
                        config.setUrlPrefix(protocol + "://");
                        cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting the URL Prefix = " + protocol);
                        isProtocolSet = true;
                        break;
                    case 'e':
                        genericRestConfig.setEncryptedPassword(true);
                        cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting Encrypted password.");
                        break;
                    // The validated interval goes into the inherited interval field; runOnce
                    // subtracts elapsed milliseconds from it to get the sleep time.
                    case 'i':
                        interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalFlag, c, g));
                        cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Given Interval = " + interval);
                        intervalFlag = true;
                        break;
                    case 'u':
                        String username = getAndCheckOptArg(proxyUserSet, c, g);
                        genericRestConfig.setProxyUser(username);
                        proxyUserSet = true;
                        break;
                    case 'p':
                        String password = getAndCheckOptArg(proxyPwdSet, c, g);
                        genericRestConfig.setProxyPassword(password);
                        proxyPwdSet = true;
                        break;
                    // A non-numeric value leaves maxRetryConnection unchanged, but the option
                    // still counts as seen.
                    case 'r':
                        try {
                            maxRetryConnection = Integer.parseInt(getAndCheckOptArg(sessionMaxRetrySet, c, g));
                            cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting Max Retry Connection : " + maxRetryConnection);
                        } catch (NumberFormatException e) {
                            cmonLog.stackTraceLog(this.className, "parseOption", "", "", "Invalid Max Retry Connection passed.", e);
                        }
                        sessionMaxRetrySet = true;
                        break;
                    case 'v':
                        try {
                            String replaceSymbols = getAndCheckOptArg(vectorReplSet, c, g);
                            config.setVectorReplaceSymbols(replaceSymbols);
                            cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Setting Vector replacement symbols = " + replaceSymbols);
                        } catch (NumberFormatException e) {
                            cmonLog.stackTraceLog(this.className, "parseOption", "", "", "Invalid vetcor replacement symbols configured.", e);
                        }
                        vectorReplSet = true;
                        break;
                    case '?':
                        cmonLog.debugLog(this.className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
                        break;
                }
            }

            cmonLog.debugLogAlways(this.className, "parseOption", "", "", "Given monitor parameters are as = " + config.toString());

            // The stats type must be given and must equal healthCheck, ignoring case; otherwise
            // usage reports a critical event and closes the monitor.
            if (!statsTypeSet || !config.getStatsType().equalsIgnoreCase(CONSUL_HEALTH_CHECK)) {
                usage("Monitor parameter -s/--statsName should be [" + CONSUL_HEALTH_CHECK + "].");
            }

            // At least one of -S and -R is needed, since runOnce builds its URL from one of them.
            // The error ERR_E194 is reported before usage is called.
            if (!serviceNameSet && !urlSet) {
                Utils.logErrorMsg(this.className, outToClient, "ERR_E194", "Monitor parameter -S/--service <ServiceName> is mandatory.", executor, cmonLog);
                usage("Monitor parameter -S/--service <ServiceName> is mandatory.");
            }

            // A proxy URL also needs both the proxy user (-u) and the proxy password (-p).
            if (proxyUrlSet && (!proxyUserSet || !proxyPwdSet)) {
                Utils.logErrorMsg(this.className, outToClient, "ERR_E123", "Monitor parameter proxy url -U <proxyUrl> should required -N <proxyUser> and -T <proxyPwd>.", executor, cmonLog);
                usage("Monitor parameter proxy url -U <proxyUrl> should required -N <proxyUser> and -T <proxyPwd>.");
            }

        } catch (Exception ex) {
            // Any exception during parsing is reported as ERR_E270 and turns into false, so
            // startMonitor closes the monitor and main skips runOnce.
            Utils.logErrorMsg(this.className, outToClient, "ERR_E270", ex.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(this.className, "parseOption", "", "", "Exception in parseOption", ex);
            return false;
        }
        return true;
    }

    @Override
    public void usage(String errMessage) {
        // Logs a critical event and closes with status 0. It throws nothing, so control returns to
        // the caller.
        logEvent("Critical", "Error Usage : " + errMessage);
        closeMonitor((byte) 0);
    }

    @Override
    public void runOnce() {
        cmonLog.debugLogAlways(this.className, "runOnce", "", "", "method called");
        // One collector lives for the whole run, so its vecSeqMap carries the known vectors from
        // one cycle to the next.
        ConsulHealthDataCollector dataCollector = new ConsulHealthDataCollector(cmonLog, config, this, cmonUtils);
        String consulHealthUrl = null;

        if (config.getConsulHealthURL() != null) {
            consulHealthUrl = config.getUrlPrefix() + config.getConsulHost() + ":" + config.getConsulPort() + config.getConsulHealthURL();
        } else {
            consulHealthUrl = config.getUrlPrefix() + config.getConsulHost() + ":" + config.getConsulPort() + "/v1/health/service/" + config.getConsulServiceName();
        }

        // The full URL is written back so the collector sees the complete address.
        config.setConsulHealthURL(consulHealthUrl);

        cmonLog.debugLogAlways(this.className, "runOnce", "", "", "Consul health URL = " + consulHealthUrl);
        long startTime;
        int retry = 0;
        try {
            // A thread-hosted run loops until monParam is interrupted. A run from main loops until
            // the test ends or an exception escapes.
            while ((monParam != null && !monParam.isInterrupted()) || isFromMain) {

                //Check for close monitor
                if (isTestOver()) {
                    // The test-over check runs at the top of each cycle; on test end it reports
                    // ERR_E296, closes the monitor and returns.
                    Utils.logErrorMsg(this.className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
                    cmonLog.debugLogAlways(this.className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
                    closeMonitor((byte) 0);
                    return;
                }

                startTime = System.currentTimeMillis();

                String response = sendRequestToServer(consulHealthUrl);
                boolean hasResponse = dataCollector.parseAndSetData(response);

                // When more than one sample is configured, each cycle's output is wrapped in
                // SAMPLE_BEGIN and SAMPLE_END markers.
                if (monParam != null) {
                    if (monParam.getNumSamples() > 1) {
                        sendData("SAMPLE_BEGIN\n");
                    }
                }
                // A failed or empty response increments the retry count. Vectors the collector
                // already knows are sent as deletions so they stop being reported.
                if (!hasResponse) {
                    retry++;

                    cmonLog.debugLog(this.className, "runOnce", "", "", "Error in getting response, Hence monitor is retrying to capture data with Retry count- " + retry);
                    cmonLog.errorLog(this.className, "runOnce", "", "", "Error in getting response, Hence monitor is retrying to capture data with Retry count- " + retry);

                    // Delete existing vector
                    if (dataCollector.vecSeqMap.size() > 0) {
                        ArrayList<String> deleteVectorList = getDeleteVectorsFromSample(dataCollector.vecSeqMap, new HashSet<>(), 1);
                        if (deleteVectorList != null) {
                            cmonLog.debugLogAlways(this.className, "runOnce", "", "", "Sending Delete Vector Message = " + deleteVectorList);
                            sendData(deleteVectorList);
                        }
                    }
                    // When the consecutive failures reach maxRetryConnection, ERR_E293 is reported
                    // and closeMonitor is called.
                    if (retry >= maxRetryConnection) {
                        Utils.logErrorMsg(this.className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
                        cmonLog.errorLog(this.className, "runOnce", "", "", "No data found and retry count has been exhausted So going to close monitor.");
                        closeMonitor((byte) 0);
                    }
                } else {
                    // A good response resets retry, so the limit counts only consecutive failures.
                    retry = 0;
                    ArrayList<String> outputData = dataCollector.generateMetricData();
                    // If sending fails, the monitor closes with status 0.
                    if (!sendData(outputData)) {
                        cmonLog.errorLog(this.className, "runOnce", "", "", "Unable to send data to NS/NDE. So closing monitor...");
                        closeMonitor((byte) 0);
                    }
                }
                //send sample end if multisample flag is on
                if (monParam != null) {
                    if (monParam.getNumSamples() > 1) {
                        sendData("SAMPLE_END\n");
                    }
                }

                // Sleep time is the interval minus the processing time. For example, an interval
                // of 10000 with 1200 ms of processing sleeps 8800 ms. If processing took the whole
                // interval or longer, the next cycle starts at once, and a measured time of 0
                // sleeps the full interval.
                long endTime = System.currentTimeMillis();
                long timeTaken = endTime - startTime;
                long delay = this.interval;
                if (timeTaken > 0) {
                    delay = this.interval - timeTaken;
                    cmonLog.debugLogAlways(this.className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + ", sleep interval = " + delay);
                    if (delay < 1) {
                        cmonLog.debugLogAlways(this.className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + " is more then or equal inteval, so monitor continue to next sample.");
                        continue;
                    }
                }

                cmonLog.debugLog(this.className, "runOnce", "", "", "Thread sleeping for = " + delay);
                Thread.sleep(delay);

            }

        } catch (Exception ex) {
            // Any exception, including an interrupted sleep, is reported as ERR_E277 and closes
            // the monitor with the no-argument closeMonitor.
            Utils.logErrorMsg(this.className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(this.className, "runOnce", "", "", "Exception in runOnce = ", ex);
            closeMonitor();
            return;
        }
    }

    /**
     * Standalone entry: writes to standard output and sets isFromMain, so the loop does not need
     * monParam; runOnce runs only if parsing succeeds.
     */
    public static void main(String args[]) {
        cm_consul_health_stats consulStatsObj = new cm_consul_health_stats();
        consulStatsObj.outToClient = new DataOutputStream(System.out);
        consulStatsObj.isFromMain = true;
        if (consulStatsObj.parseOption(args)) {
            consulStatsObj.runOnce();
        }
    }
}
