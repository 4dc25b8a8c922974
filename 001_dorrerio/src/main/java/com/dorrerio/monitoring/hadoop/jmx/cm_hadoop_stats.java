package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_jmx_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

/**
 * Polls one Hadoop MBean type over JMX each interval and writes one line per vector to the client.
 * A vector first seen gets a new numeric id, and a vector that drops out of a sample is reported
 * for deletion.
 */
public class cm_hadoop_stats extends cm_jmx_monitor {
    private String mbeanType;

    protected Map<String, Model> currentResultMap = new HashMap<>();

    /**
     * map to hold the vectors of the current sample
     */
    private Map<String, String> currentVectorMap = new HashMap<>();

    /**
     * map to hold the vector and sequence id
     */
    private Map<String, Integer> vecSeqIdMap = new HashMap<>();

    /**
     * to hold the sequence id of the vectors
     */
    private Integer vecSeqIDs = 0;

    /**
     * Used when the monitor is started by the server.
     * @param server server holding the monitor parameters and the client output stream
     */
    public cm_hadoop_stats(Server server) {
        className = "cm_hadoop_stats";
        debugLogfileName = "cm_hadoop_stats_debug";
        errorLogfileName = "cm_hadoop_stats_error";

        this.server = server;
        this.newMonParam = server.monParameters;

        configureLogsAndParam(newMonParam);

        this.outToClient = server.outTOClient;
        newMonParam.clearMonConfig();
    }

    /**
     * Used when the monitor is run by a monitor executor.
     * @param me executor holding the monitor parameters
     */
    public cm_hadoop_stats(MonitorExecutor me) {
        className = "cm_hadoop_stats";
        debugLogfileName = "cm_hadoop_stats_debug";
        errorLogfileName = "cm_hadoop_stats_error";

        this.executor = me;

        configureLogsAndParam(me.getMonParameters());

        this.newMonParam = me.getMonParameters();

        this.newMonParam.clearMonConfig();
    }

    /**
     * This is the constructor of cm_hadoop_stats which is used for configuring log, debug and error.
     * This is constructor is used while running the monitor from command line.
     */
    public cm_hadoop_stats() {
        className = "cm_hadoop_stats";
        debugLogfileName = "cm_hadoop_stats_debug";
        errorLogfileName = "cm_hadoop_stats_error";

        configureLogsAndParam(null);

        // With no server or executor to supply parameters, the command-line run builds its own.
        newMonParam = new MonParameters(1, cmonUtils, cmonLog, cmonConfig);
    }

    /**
     * This is the start point of monitor.
     * It parses the monitor arguments and, if they are valid, calls runOnce().
     */
    @Override
    public void startMonitor() {
        try {
            if (parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs)) == true)
                runOnce();
        } catch (Exception e) {
            Utils.logErrorMsg(className, outToClient, "ERR_E203", "Caught exception in start monitor " + e.toString(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
            closeMonitor();
        }
    }

    /**
     * This is parseOption method which parses the generic monitor options, the JMX options and the stats name.
     * @param args monitor arguments
     */
    @Override
    public boolean parseOption(String[] args) {
        cmonLog.setErrorDumpTime(30);

        if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Method called. Arguments = " + Arrays.asList(args));
        }

        if (args.length == 0) {
            cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
            return false;
        }

// create options for commands-line args
        try {
// a :  mean with value
            commandOptionsAsString = "X:i:r:v:h:p:U:P:t:T:y:D:Z:K:u:o:m:n:S:f:QRe";

            if (!parseMonitorGenericParam(args)) {
                return false;
            }

            if (!parseJMXOption(args)) {
                return false;
            }

            boolean statsNameSeen = false;

// here we are parsing the command line arguments, and getting data from them
            LongOpt[] longOpts = new LongOpt[1];
            longOpts[0] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');

            // The clone means any reordering Getopt does to its array leaves the caller's args
            // untouched.
            Getopt g = new Getopt(className, args.clone(), commandOptionsAsString, longOpts);
            // Getopt prints no errors of its own; unknown options fall to the default case and are
            // only logged.
            g.setOpterr(false);

// iterating over all the parameters, only the stats name is read here
            int c;
            while ((c = g.getopt()) != -1) {
                switch (c) {
                    case 'S':
                        // Passes whether -S was already seen, so a repeated stats name can be
                        // checked.
                        mbeanType = getAndCheckOptArg(statsNameSeen, c, g);
                        statsNameSeen = true;
                        if (cmonLog.debugLevel >= CmonLog.ERROR) {
                            cmonLog.debugLog(className, "parseOption", "", "", "Setting mbean type= " + mbeanType);
                        }
                        break;
                    default:
                        if (cmonLog.debugLevel >= CmonLog.ERROR)
                            cmonLog.debugLog(className, "parseOption", "", "",
                                    "Ignoring invalid option = " + ((char) g.getOptopt()));
                        break;
                }
            }

            // Must run before the type check, because mbeanType stays null when -S is absent.
            if (!statsNameSeen) {
                usage("Mandatory option [-S/--statsName <statsType>] is required and mbean type should be one of them <ResourceManagerQueue, zookeeper>");
                return false;
            }

            // Case-insensitive, so "ZooKeeper" passes. The value goes to the reader as typed, not
            // normalised.
            if (!(mbeanType.equalsIgnoreCase("ResourceManagerQueue") || mbeanType.equalsIgnoreCase("zookeeper"))) {
                usage("Mandatory option [-S/--statsName <mbeanType>] should be one of them <ResourceManagerQueue, zookeeper>.");
                return false;
            }

        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
            usage("Exception in parsing monitor paramters = " + e.toString());
            return false;
        }

        return true;
    }

    /**
     * This is usage method which is use to report the error message.
     * This method call closeMonitor().
     */
    @Override
    public void usage(String errorMsg) {
        Utils.logErrorMsg(className, outToClient, "ERR_E203", errorMsg, executor, cmonLog);
        closeMonitor((byte) 0);
    }

    /**
     * This is run once method of cm_hadoop_stats. we are doing following functionality in this method:
     * <li/> call initiateConnection() method to initiate connection
     * <li/> get the data reader for the mbean type
     * <li/> fetch and print the data every interval until the test is over
     */
    @Override
    public void runOnce() {
        if (cmonLog.debugLevel >= CmonLog.ERROR) {
            cmonLog.debugLog(className, "runOnce", "", "", "method called");
        }

        long startTime = -1;

        try {

// get the data from data reader
            if (initiateConnection()) {
// it will return correct implementation as per mbean type
                MBeanDataReader reader = HadoopDataReader.getDataReader(mbeanType, cmonLog, currentResultMap, mbServerConnection, vectorPrefix, interval, strVectorSeparator);

// printData
                while (!isTestOver()) {
                    // Taken before the fetch, so the sleep below can subtract the fetch time and
                    // keep samples on the interval.
                    startTime = System.currentTimeMillis();
                    try {
                        reader.getAndSetModelData(); // Fetch New Data
                    } catch (Exception e) {
                        // A fetch failure skips printing for this round. The retry check alone
                        // decides whether polling goes on or the method returns.
                        if (!checkAndUpdateRetryCount(e.toString(), (byte) 0, startTime, interval))
                            return;
                        else
                            continue;
                    }

// print the fetched data
                    if (!printData())
                        return;

// Sleep until the next interval
                    sleepForInterval(startTime, interval);
                }
            } else {
                closeConnection();
            }
        } catch (Exception e) {
            Utils.logErrorMsg(className, outToClient, "ERR_E203", "Exception in runOnce " + e.toString(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
        } finally {

// close connection                   
            closeConnection();
            closeMonitor();
        }
    }

    /**
     * This method is used to send the statistics of the current sample to the client
     * @return false if the data could not be sent
     */
    private boolean printData() {
        if (cmonLog.debugLevel >= CmonLog.ERROR) {
            cmonLog.debugLog(className, "printData", "", "", "Method Called.");
        }
        try {
            if (currentResultMap == null)
                return false;


// mark the sample begin when more than one sample is sent
            if (newMonParam != null && newMonParam.getNumSamples() > 1) {
                sendData("SAMPLE_BEGIN" + '\n');
            }

            // Cleared every sample so it holds only the names seen in this sample. The
            // delete-vector check below compares against it, so stale names here would hide
            // deletions.
            currentVectorMap.clear();
            String vName;
// now we will send the message 
            for (Map.Entry<String, Model> entry : currentResultMap.entrySet()) {
                vName = entry.getKey();

                if (!currentVectorMap.containsKey(vName))
                    currentVectorMap.put(vName, "");

// if sequence Id of specific vector is not available then its mean its new vector.
                if (!vecSeqIdMap.containsKey(vName)) {
                    // Post-increment, so the first vector gets id 0, the next 1, and so on. Ids
                    // are never reused in a run, so a vector that comes back after deletion keeps
                    // its old id.
                    vecSeqIdMap.put(vName, vecSeqIDs++);
                    // Only the first line for a vector carries "id:name|data", which ties the id
                    // to the name. Later lines send just "id|data".
                    sendData((vecSeqIdMap.get(vName) + ":" + vName + "|" + entry.getValue().printResult()) + '\n');
                } else
                    sendData((vecSeqIdMap.get(vName) + "|" + entry.getValue().printResult()) + '\n');
            }

            if (newMonParam != null && newMonParam.getNumSamples() > 1) {
                sendData("SAMPLE_END" + '\n');
            }

            String deleteVectors;
            // An empty result means no vector disappeared, and then no delete line is sent.
            deleteVectors = cmonUtils.getDeleteVectorsFromSample(vecSeqIdMap, currentVectorMap);
            if (deleteVectors.length() > 0)
            {
                if (cmonLog.debugLevel >= CmonLog.INFO) {
                    cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage for " + deleteVectors);
                }
                sendData(deleteVectors + '\n');
             }

            return true;
        } catch (Exception e) {
            Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "printData", "", "", "Exception in printing data = ", e);
        }
        return false;
    }

    /**
     * This method is used to create the MBean server connection, retrying
     * until it succeeds, the retry limit is reached or the test is over
     * @return true if the connection is made
     */
    public boolean initiateConnection() {
        if (cmonLog.debugLevel >= CmonLog.ERROR) {
            cmonLog.debugLog(className, "initiateConnection", "", "", "Method Started");
        }
        // Set again before each attempt so the retry check measures from the latest try.
        long startTime = -1;

        while (!isTestOver()) {
            try {
                startTime = System.currentTimeMillis();
                createMBeanServerConnection();
                // Reset on success so a later connection failure starts from a full retry budget.
                currRetry = 0;
                return true;
            } catch (Exception e) {
                int logType;
                logType = cmonLog.addUpdateErrorTime(e.getMessage()); // Get error type and add error to list 

                if (logType == CmonLog.PRINT_EXCEPTION)
                    cmonLog.stackTraceLog(className, "initiateConnection", "", "", "Connection is not made with the server, Current retry count = " + currRetry + ", Max Retry Count = " + maxRetryConnection + ", Msg = ", e);
                else if (logType == CmonLog.PRINT_ERROR_MESSAGE)
                    cmonLog.errorLog(className, "initiateConnection", "", "", "Connection is not made with the server, Current retry count = " + currRetry + ", Max Retry Count = " + maxRetryConnection + ", Msg = " + e.getMessage());

// stop retrying if the retry check fails
                if (!checkAndUpdateRetryCount(e.getMessage(), (byte) 1, startTime, interval))
                    break;
            }
        }
        return false;
    }

    public static void main(String[] args) {
        cm_hadoop_stats hstat = new cm_hadoop_stats();
        hstat.isFromMain = true;
        // From the command line, the sample lines go to standard output instead of a client
        // socket.
        hstat.outToClient = new DataOutputStream(System.out);

        if (hstat.parseOption(args)) {
            hstat.runOnce();
        }
    }
}
