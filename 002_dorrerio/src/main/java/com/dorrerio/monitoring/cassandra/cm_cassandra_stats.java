/*
 * Runs a monitor that connects to a Cassandra node over JMX and repeatedly writes one line of
 * compaction statistics to the output stream. startMonitor parses the argument string and then
 * calls runOnce. runOnce connects through initiateConnection, then loops getAndPrintCurrentData
 * until the test ends or a read fails, sleeping for the interval between passes.
 * getCompactionManager reads the Compaction metrics beans and asks getActiveCompationTime for an
 * estimate of the remaining seconds. Every exit path of runOnce goes through its finally block,
 * which closes the connection and the monitor.
 */
package com.dorrerio.monitoring.cassandra;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_jmx_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.ObjectName;

import monitor.common.CmonLog;

public class cm_cassandra_stats  extends cm_jmx_monitor implements Monitor {

    /**
     * Selects the output format. "compactionstats" writes two columns and "compactionstatsV2"
     * writes four; any other value makes getAndPrintCurrentData return true without sending
     * anything.
     */
    String type = "compactionstatsV2";
    boolean isKeyspaceUsed = false;
    boolean isPathUsed = false;
    boolean isScopeUsed = false;
    boolean isVectorUsedInSample = false;

    /**
     * Standalone constructor used by main; it builds its own MonParameters instead of receiving
     * shared ones, so configureLogsAndParam gets null.
     */
    public cm_cassandra_stats() {
        className = "cm_cassandra_stats";
        debugLogfileName = "cm_cassandra_stats_debug";
        errorLogfileName = "cm_cassandra_stats_error";
        configureLogsAndParam(null);
        newMonParam = new MonParameters(1, cmonUtils, cmonLog, cmonConfig);
    }

    /**
     * Server-hosted constructor: it takes the parameters and the client output stream from the
     * server, then clears the shared monitor configuration after the logs are configured.
     */
    public cm_cassandra_stats(final Server server) {
        className = "cm_cassandra_stats";
        debugLogfileName = "cm_cassandra_stats_debug";
        errorLogfileName = "cm_cassandra_stats_error";
        this.server = server;
        this.newMonParam = server.monParameters;
        configureLogsAndParam(server.monParameters);
        this.outToClient = server.outTOClient;
        this.newMonParam.clearMonConfig();
    }

    /**
     * Executor-hosted constructor: parameters come from the executor and outToClient is not set
     * here, so error reporting goes through the executor passed to Utils.logErrorMsg.
     */
    public cm_cassandra_stats(final MonitorExecutor executer) {
        className = "cm_cassandra_stats";
        debugLogfileName = "cm_cassandra_stats_debug";
        errorLogfileName = "cm_cassandra_stats_error";
        this.executor = executer;
        this.newMonParam = executer.getMonParameters();
        configureLogsAndParam(executer.getMonParameters());
        this.newMonParam.clearMonConfig();
    }

    @Override
    public void startMonitor() {
        if (this.cmonLog.debugLevel > CmonLog.TRACE)
            this.cmonLog.debugLog(this.className, "startMonitor", "", "", "Method called");

        try {
            // cmdArgs is a single string split into an argument array; a false result means the
            // failure was already logged or reported through usage, so nothing more is done.
            if (parseOption(this.cmonUtils.convertStringTOStringArray(this.newMonParam.cmdArgs)) == false) {
                return;
            }
            runOnce();
        } catch (Exception e) {
            Utils.logErrorMsg(this.className, this.outToClient, "ERR_E309", e.getMessage(),executor,cmonLog);
            this.cmonLog.stackTraceLog(this.className, "startMonitor", "", "", "Exception - ", e);
            // A failure during parsing or an unexpected exception from runOnce still releases the
            // JMX connection and the monitor.
            closeConnection();
            closeMonitor();
        }
    }

    @Override
    public void usage(String msg) // parsing failed, log error and close monitor
    {
        Utils.logErrorMsg(this.className, this.outToClient, "ERR_E310", msg,executor,cmonLog);
        closeMonitor((byte) 0);
    }

    @Override
    public boolean parseOption(String[] args) {
        if (this.cmonLog.debugLevel > CmonLog.TRACE) {
            this.cmonLog.debugLog(this.className, "parseOption", "", "", "Method called. Arguments = " + Arrays.asList(args));
        }

        if (args.length == 0) {
            this.cmonLog.errorLog(this.className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
            return false;
        }
        try {
            // In Getopt syntax a letter followed by ':' takes a value, so every option here except
            // Q, R and e needs an argument.
            this.commandOptionsAsString = "X:i:r:h:p:U:P:t:T:y:Z:K:u:o:m:n:S:w:D:s:f:k:I:QRe";
            this.longopts = new LongOpt[0];
            // The generic parameters are parsed first and the JMX connection options second;
            // either one failing stops parsing before the local Getopt pass.
            if (parseMonitorGenericParam(args) == false) {
                return false;
            }
            if (parseJMXOption(args) == false) {
                return false;
            }
            Getopt g = new Getopt(this.className, args, this.commandOptionsAsString, this.longopts);
            // With opterr off, Getopt prints no messages for unknown options; each returned option
            // character falls to the default branch.
            g.setOpterr(false); // We'll do our own error handling
            int c;
            while ((c = g.getopt()) != -1) {
                switch (c) {
                    default:
                        break;

                }
            }
        } catch (Exception e) {
            usage(" Parse Option Exception " + e.toString());
            this.cmonLog.stackTraceLog(this.className, "parseOption", "", "", "Exception", e);
            return false;
        }
        return true;
    }

    @Override
    public void runOnce() {
        if (this.cmonLog.debugLevel > CmonLog.TRACE)
            this.cmonLog.debugLog(this.className, "runOnce", "", "", "Method Called");

        boolean isExit = false;
        try {
            // A false result means the retry budget in initiateConnection ran out, so the monitor
            // closes without sampling.
            isExit = initiateConnection();
            if (isExit == false) {
                closeConnection();
                closeMonitor();
                return;
            }
            while (true) {

                if (isTestOver()) {
                    return;  // will return from here
                }

                // The start time is taken before the fetch so that sleepForInterval receives both
                // the start time and the interval for each pass.
                long sTime = System.currentTimeMillis();
                isExit = getAndPrintCurrentData();
                if (isExit == false) { // Logs and events are taken care in getandPrintCurrentData()
                    return;  // will return from here
                }
                sleepForInterval(sTime, this.interval);
            }
        } catch (Exception e) {
            this.cmonLog.stackTraceLog(this.className, "runOnce", "", "", "Caught exception in runOnce, may be connection is termineted form server", e);
            Utils.logErrorMsg(this.className, this.outToClient, "ERR_E277", "Caught exception in runOnce, may be connection is termineted form server. " + e.toString(),executor,cmonLog);
        } finally {
            // This also runs after the plain returns inside the loop, so every way out of runOnce
            // closes the connection and the monitor here.
            closeConnection();
            closeMonitor();
        }
    }

    public boolean getAndPrintCurrentData() throws Exception {
        if (this.cmonLog.debugLevel > CmonLog.TRACE)
            this.cmonLog.debugLog(this.className, "getAndPrintCurrentData", "", "", "Method Called...");
        if (type.equals("compactionstats") || type.equals("compactionstatsV2")) {
            return getCompactionManager();
        }
        return true;
    }


    public boolean getCompactionManager() throws Exception {
        try {
            if (this.cmonLog.debugLevel > CmonLog.TRACE)
                this.cmonLog.debugLog(this.className, "getCompactionManager", "", "", "Method Called.");

            // The wildcard name matches every bean under the Compaction metrics type; each bean is
            // told apart by its "name" key property below.
            ObjectName poname_ = new ObjectName("org.apache.cassandra.metrics:type=Compaction" + ",name=*");
            Set mbeans = this.mbServerConnection.queryNames(poname_, null);
            Iterator iter = null;
            iter = mbeans.iterator();

            int pendingTask = 0;
            String compactionRemainingTime = "0.0";
            long CompactionTaskCompleted = 0;
            long BytesCompacted = 0;
            String data = "";

            // When more than one sample is configured, the line is wrapped in SAMPLE_BEGIN and
            // SAMPLE_END markers.
            if (this.newMonParam != null && this.newMonParam.getNumSamples() > 1)
                sendData("SAMPLE_BEGIN\n");

            // With no matching beans an event is logged, the loop is skipped, and the empty data
            // string is still sent.
            if (!iter.hasNext()) {
                logEvent("Critical", "Error occurred while fetching mbean data of ," + poname_);
            }
            while (iter.hasNext()) {
                ObjectName bean = (ObjectName) iter.next();
                String scope = bean.getKeyProperty("name");
                if (scope.equals("PendingTasks")) {
                    pendingTask = (Integer) this.mbServerConnection.getAttribute(bean, "Value");

                }
                // The remaining time is fetched again for each bean, so the value from the last
                // bean is the one that gets sent.
                compactionRemainingTime = getActiveCompationTime();
                if (type.equalsIgnoreCase("compactionstats")) {

                    if (this.cmonLog.debugLevel > CmonLog.TRACE) {
                        this.cmonLog.debugLog(this.className, "getCompactionManager", "", "", "Getting data for compactionstats");
                    }
                    // data is rebuilt on every pass; only the string from the last bean is sent,
                    // carrying whatever counters had been read up to then.
                    data = pendingTask + " " + compactionRemainingTime + "\n";

                } else {
                    if (this.cmonLog.debugLevel > CmonLog.TRACE) {
                        this.cmonLog.debugLog(this.className, "getCompactionManager", "", "", "Getting data for compactionstatsV2");
                    }
                    if (scope.equals("CompletedTasks")) {
                        CompactionTaskCompleted = (Long) this.mbServerConnection.getAttribute(bean, "Value");

                    } else if (scope.equals("BytesCompacted")) {
                        BytesCompacted = (Long) this.mbServerConnection.getAttribute(bean, "Count");
                    }

                    // For example, 3 pending tasks, 10 seconds remaining, 1250 completed tasks and
                    // 52428800 compacted bytes give the line "3 10 1250 52428800".
                    data = pendingTask + " " + compactionRemainingTime + " " + CompactionTaskCompleted + " " + BytesCompacted + "\n";
                }
            }
            if (this.cmonLog.debugLevel > CmonLog.TRACE) {
                this.cmonLog.debugLog(this.className, "getCompactionManager", "", "", ", pending Task = " + pendingTask + ", Activecompactionremainingtime = " + compactionRemainingTime + ", CompactionTaskCompleted = " + CompactionTaskCompleted + ", BytesCompacted = " + BytesCompacted);
            }

            sendData(data);

            if (this.newMonParam != null && this.newMonParam.getNumSamples() > 1)
                sendData("SAMPLE_END\n");

            return true;
        } catch (Exception e) {
            // A failed attribute read or a failed cast lands here; the connection is closed and
            // false is returned, which ends the runOnce loop.
            Utils.logErrorMsg(this.className, this.outToClient, "ERR_E278", e.getMessage(),executor,cmonLog);
            this.cmonLog.stackTraceLog(this.className, "getCompactionManager", "", "", "Caught Exeption in sending data to NS", e);
            closeConnection();
            closeMonitor();
        }
        return false;
    }

    public String getActiveCompationTime() throws Exception {
        if (this.cmonLog.debugLevel > CmonLog.TRACE)
            this.cmonLog.debugLog(this.className, "getActiveCompationTime", "", "", "Method Called.");

        ObjectName name = new ObjectName("org.apache.cassandra.db:type=StorageService");
        // CompactionThroughputMbPerSec is read as an Integer; a value of 0 makes the method return
        // "-1".
        int ComapactionThroughput = (Integer) this.mbServerConnection.getAttribute(name, "CompactionThroughputMbPerSec");

        long bytesCompacted = 0;
        long bytesPending = 0;
        ObjectName name1 = new ObjectName("org.apache.cassandra.db:type=CompactionManager");
        List<Map<String, String>> compaction = (List<Map<String, String>>) this.mbServerConnection.getAttribute(name1, "Compactions");
        for (Map temp : compaction) {
            if (((String) temp.get("taskType")).equals("Compaction")) {
                // Only entries whose taskType is "Compaction" add to the total; each one adds
                // totalBytes minus bytesComplete, both parsed from strings.
                bytesPending += (new Long(((String) temp.get("totalBytes")))).longValue() - new Long(((String) temp.get("bytesComplete"))).longValue();

            }
        }
        // remaining seconds = pending bytes / (throughput in MB per second), -1 when unknown
        String activeCompactionRemainingTime = String.valueOf((ComapactionThroughput != 0 && bytesPending != 0) ? bytesPending / (ComapactionThroughput * 1024L * 1024L) : -1);
        // For example, 160 MiB pending (167772160 bytes) at 16 MB/s gives 167772160 / 16777216 =
        // "10". The division is on longs and truncates, and the 1024L factors keep the
        // multiplication from overflowing int.
        return activeCompactionRemainingTime;
    }

    public boolean initiateConnection() {
        if (cmonLog.debugLevel > CmonLog.INFO) cmonLog.debugLog(className, "initiateConnection", "", "", "Method Started");
        // The loop ends only on a successful connection or when checkAndUpdateRetryCount refuses
        // another attempt for this error.
        while (true) {
            long startTime = System.currentTimeMillis();
            try {
                createMBeanServerConnection();
                // Resetting the retry count after success means a later reconnect starts with a
                // full retry budget.
                currRetry = 0;
                return true;
            } catch (Exception e) {
                cmonLog.stackTraceLog(className, "createConnection", "", "", "Caught exception in creating connection to cassandra server - ", e);
                if (!checkAndUpdateRetryCount(e.getMessage(), (byte) 1, startTime, interval)) {
                    return false;
                }
            }
        }
    }

public static void main(String[] args) {
    cm_cassandra_stats cmonMain = new cm_cassandra_stats();
    // In standalone mode output goes to standard output, and runOnce is called directly, without
    // startMonitor.
    cmonMain.isFromMain = true;
    cmonMain.outToClient = new DataOutputStream(System.out);
    if (cmonMain.parseOption(args) == true) {
        cmonMain.runOnce();
    }
}
}
