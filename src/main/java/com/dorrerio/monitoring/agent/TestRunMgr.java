/*
 * Tracks active test runs in memory, each under a key that is the run number, or the run number
 * plus "_" and the partition ID when that ID is above 0. Each key maps to a TestRunMonInfo holding
 * the run's monitors, heartbeat settings and a device key/value map. The synchronized message
 * handlers (start, heartbeat, add or remove monitor, end) update that map and create or delete one
 * marker file per run under the work path's logs/running_tests directory. A background thread
 * wakes every five minutes to drop stopped, timed-out or disconnected monitors and to end runs
 * whose keep-alive time has passed or whose heartbeats stopped. It runs an external kill program
 * once when no runs remain and nothing has happened for five minutes, and purges old logs on an
 * interval derived from the configured retention period.
 */
package com.dorrerio.monitoring.agent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

/**
 * Runnable so the periodic checks in run() can have their own thread; the public handlers and
 * checkConnections are synchronized on this instance, so a scan never overlaps a message that
 * changes the run map.
 */
public class TestRunMgr implements Runnable {

    /**
     * Used as the class tag in every log call.
     */
    private static String className = "TestRunMgr";
    private CmonLog cmonLog = null;
    private CmonConfig cmonConfig = null;
    private CmonUtils cmonUtils = null;
    
    private CmonTraceLog cmonTraceLog = null;
    
    private String cmonWorkPath = null;
    private CmonPgmInfo cmonPgmInfo = null;
    /**
     * Key is the run number, or run number + "_" + partition ID, for example "1234_2". Entries are
     * added by addMon, the start handler and the heartbeat handler. They are removed by the end
     * message, by keep-alive expiry and by heartbeat misses.
     */
    private HashMap<String, TestRunMonInfo> mapTestRunDataObj = new HashMap<String, TestRunMonInfo>();
    /**
     * Converted to milliseconds in checkConnections as minutes * 60 * 1000, for example 10 gives
     * 600000 ms.
     */
    private int testRunKeepAliveTime;  // in minutes
    /**
     * Set after the kill program runs while the map is empty; reset by newTestStarts, so the kill
     * runs at most once per idle period.
     */
    private boolean killMonitorDone = false;
    /**
     * Stamped by every message handler; checkConnections needs five idle minutes since this time
     * before it kills leftover monitor programs.
     */
    private long latestActivityTimeStamp; // in ms
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; the upper bound for the log check interval.
     */
    private static long MS_IN_ON_DAY = 24 * 60 * 60 * 1000; // one day in ms
    private double logsRetentionPeriod;  // logs retention period in days
    /**
     * Derived from logsRetentionPeriod in initForLogRetentionPeriod and passed to clearLogs as the
     * age limit.
     */
    private long logsToBeRetentedInMS; // in ms
    private long logsCheckInterval; //check interval in ms
    /**
     * Reset by initForLogRetentionPeriod and after each purge; checkAndRemoveLogs measures elapsed
     * time from here.
     */
    private long lastLogCheckedTimeStamp = System.currentTimeMillis(); //in ms

    /**
     * Order matters: cmonUtils must exist before delAllRunningTR uses it to remove the directory,
     * and marker files from an earlier process are cleared before any run is registered. If the
     * "logsRetentionPeriod" value does not parse as a number, the constructor throws.
     */
    TestRunMgr(CmonConfig cmonConfig, CmonLog cmonLog,CmonTraceLog cmonTraceLog, int testRunKeepAliveTime) {
        this.cmonConfig = cmonConfig;
        this.cmonLog = cmonLog;
        this.cmonTraceLog = cmonTraceLog;
        this.testRunKeepAliveTime = testRunKeepAliveTime;

        this.cmonUtils = new CmonUtils(cmonConfig, cmonLog, "");
        this.cmonPgmInfo = new CmonPgmInfo(cmonConfig, cmonLog);
        cmonPgmInfo.init();
        delAllRunningTR();  // Remove all left over running test runs
        latestActivityTimeStamp = System.currentTimeMillis(); // Now latest activity is now
        initForLogRetentionPeriod();
    }
    
    /**
     * Gives other code the same trace log this manager and its TestRunMonInfo objects write to.
     */
    public CmonTraceLog getMonitorLogObject()
    {
    	return cmonTraceLog;
    }
    
    /**
     * Init for log retention period which is configure by parameter "logsRetentionPeriod".
     */
    public void initForLogRetentionPeriod() {
      // Value is in days and may be fractional, for example "0.5".
      logsRetentionPeriod = Double.parseDouble(cmonConfig.getValue("logsRetentionPeriod"));
      // 0.5 days * 86,400,000 = 43,200,000 ms (12 hours); the cast to long drops any fraction of a
      // millisecond.
      logsToBeRetentedInMS = (long)(logsRetentionPeriod * (24 * 60 * 60 *1000));
      // Retention of 0.5 days gives a 12-hour check interval; retention of 7 days is capped to one
      // day, so purges are considered at least daily.
      logsCheckInterval = Math.min(logsToBeRetentedInMS, MS_IN_ON_DAY);
      cmonLog.debugLog(className, "initForLogRetentionPeriod", "", "", "log retention period = "+logsRetentionPeriod+" in ms and check interval = "+logsCheckInterval+" in ms.");
      // Restarting the clock here makes the first purge due one full interval after init.
      lastLogCheckedTimeStamp = System.currentTimeMillis(); 
    }
    
    private void delAllRunningTR() {
        // Called only from the constructor, before any run is tracked, so every marker present
        // belongs to a run from an earlier process.
        cmonLog.debugLog(className, "delAllRunningTR", "", "", "Method called.");

        String runningTRPath = getPathOfRunningDir();
        File runningDir = new File(runningTRPath);
        if (runningDir.exists()) {
            cmonLog.debugLog(className, "delAllRunningTR", "", "", "Deleting all running test run which may be left after CavMonAgent was stopped");
            cmonUtils.removeDir(runningTRPath);
        }
    }

    private String getPathOfRunningDir() {
        // Also refreshes the cmonWorkPath field; the result is "<work path>/logs/running_tests".
        cmonWorkPath = CmonConfig.getCmonWorkPath();
        String runningTRPath = cmonWorkPath + "/logs/running_tests";
        return runningTRPath;
    }

    /**
     * Creates the running-tests directory on demand, then resolves the run's marker file inside
     * it. A name that canonicalizes outside the directory, such as "../x", raises
     * IllegalArgumentException. An IOException during canonicalization is turned into the same
     * exception type.
     */
    private File getPathOfRunningTRDir(String strTRNum) {
        String runningTRPath = getPathOfRunningDir();
        File runningDir = new File(runningTRPath);
        if (!runningDir.exists()) {
            runningDir.mkdirs();
        }
        File trFile = new File(runningTRPath + "/" + strTRNum);
        try {
            // The trailing separator matters: without it a sibling such as "running_tests2/x"
            // would pass a plain prefix test against "running_tests".
            String basePath = runningDir.getCanonicalPath() + File.separator;
            if (!trFile.getCanonicalPath().startsWith(basePath)) {
                throw new IllegalArgumentException("Test run file is outside running tests directory: " + strTRNum);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid test run file name: " + strTRNum, e);
        }
        return trFile;
    }

    /**
     * createNewFile leaves an existing marker untouched. Any failure, including the
     * IllegalArgumentException from the path check, is logged to both logs and reported as false.
     */
    private boolean newTestStarts(String trNo) {
        try {
            // Clearing the flag lets the idle kill in checkConnections run again once this new run
            // has also ended.
            killMonitorDone = false; // New test run starts, so hanging monitors must be killed again once all test runs are over
            File file = getPathOfRunningTRDir(trNo);
            file.createNewFile();

            return true;
        } catch (Exception e) {
            cmonTraceLog.monitorLog(trNo, "NA", -1, "Error in creating running test run file", "");
            cmonLog.stackTraceLog(className, "newTestStarts", "", "", "Exception - ", e);
            return false;
        }
    }

    /**
     * If the run is known, the monitor is appended to it and a missing marker file is recreated.
     * If it is unknown, a marker is created and a new TestRunMonInfo is built around this monitor
     * with CavMonAgent.maxHBMisCount as its miss threshold. The activity stamp is taken before the
     * key is built.
     */
    public synchronized void addMon(String strTR, MonParameters monParameteres, String strFromPort) {
        cmonLog.debugLog(className, "addMon", "", "", "Method called. Test run = " + strTR + " monParameteres = " + monParameteres);

        long monPartitionID = monParameteres.getMonPartitionID();
        latestActivityTimeStamp = System.currentTimeMillis(); // Now latest activity is now

        // Test run no for partitioned test run
        if (monPartitionID > 0) {
            // Run "1234" with partition 2 becomes key "1234_2", matching the key the other
            // handlers build.
            strTR = strTR + "_" + monPartitionID;
        }

        if (mapTestRunDataObj.get(strTR) != null) {
            cmonLog.debugLog(className, "addMon", "", "", "Test Run(" + strTR + ")already exists.");
            (mapTestRunDataObj.get(strTR)).addMonInfo(monParameteres);
            // Existence is checked on the directly joined path; newTestStarts resolves the name
            // again through getPathOfRunningTRDir before creating the file.
            File runningTRDir = new File(getPathOfRunningDir() + "/" + strTR);
            if (!runningTRDir.exists()) {
                cmonLog.errorLog(className, "addMon", "", "", "Test Run (" + strTR + ") is in memory, but running file is not existing, Monitor request came, so creating test run file.");
                cmonTraceLog.monitorLog(strTR, "NA", -1, "Test Run (" + strTR + ") is in memory, but running file is not existing, Monitor request came, so creating test run file.", "");
                this.newTestStarts(strTR);
            }
        } else {
            cmonTraceLog.monitorLog(strTR, "NA", -1, "Test Run (" + strTR + ") is not in memory, Monitor request came, so creating test run file.", "");
            cmonLog.debugLog(className, "addMon", "", "", "Got requested monitor for Test Run   " + strTR);
            cmonTraceLog.monitorLog(strTR, "NA", -1, "Got requested monitor for Test Run   " + strTR, "");
            newTestStarts(strTR); // This call will create test run file
            // A run first seen through a monitor request gets no device map and no heartbeat
            // interval from a start message.
            TestRunMonInfo testRunMonInfo = new TestRunMonInfo(strTR, monParameteres, CavMonAgent.maxHBMisCount, this.cmonTraceLog);
            mapTestRunDataObj.put(strTR, testRunMonInfo);

        }
        // Logged on both paths, with the partition-qualified key.
        cmonTraceLog.monitorLog(strTR, monParameteres.getMonName(), monParameteres.getSeqNum(), "Monitor Starts. Monitor parameters = " + monParameteres.toString() + ", Socket = " + strFromPort, "");
    }

    public synchronized void delMon(String strTR, MonParameters monParameteres, String strFromPort) {
        // The activity stamp is taken even when the run is unknown and the call is ignored.
        latestActivityTimeStamp = System.currentTimeMillis(); // Now latest activity is now
        cmonLog.debugLog(className, "delMon", "", "", "Method called. Vector/Monitor Name = " + monParameteres.getMonName());

        try {
            long monPartitionID = monParameteres.getMonPartitionID();
            // Test run no for partitioned test run
            if (monPartitionID > 0) {
                strTR = strTR + "_" + monPartitionID;
            }

            // Removing the monitor that empties the list calls allMonOver, which starts the
            // keep-alive countdown. The run stays in the map until checkConnections expires it or
            // an end message removes it.
            if (mapTestRunDataObj.get(strTR) != null) {
                TestRunMonInfo testRunObj = mapTestRunDataObj.get(strTR);
                testRunObj.deleteMonInfo(monParameteres);
                File runningTRDir = new File(getPathOfRunningDir() + "/" + strTR);
                if (runningTRDir.exists()) {
                    cmonTraceLog.monitorLog(strTR, monParameteres.getMonName(), monParameteres.getSeqNum(), "Monitor ends(Running TestRun file - " + runningTRDir + " exists). Monitor parameters = " + monParameteres.toString() + ", Socket = " + strFromPort, "");
                } else {
                    cmonTraceLog.monitorLog(strTR, monParameteres.getMonName(), monParameteres.getSeqNum(), "Monitor ends(Running TestRun file - " + runningTRDir + " does not exist). Monitor parameters = " + monParameteres.toString() + ", Socket = " + strFromPort, "");
                }

                if (testRunObj.areAllMonOver()) {
                    allMonOver(testRunObj, strTR);
                }
            } else {
                // An unknown key means the run was already ended and removed from the map.
                cmonLog.debugLog(className, "delMon", "", "", "Test run is over. So delMon is ignore = " + monParameteres.getMonName());
            }
        } catch (Exception e) {

            cmonLog.stackTraceLog(className, "delMon", "", "", "Exception - ", e);
        }

    }

    /**
     * Does not delete the marker file; it only records the end time that checkConnections later
     * compares against testRunKeepAliveTime.
     */
    private void allMonOver(TestRunMonInfo testRunObj, String strTR) {
        cmonLog.debugLog(className, "allMonOver", "", "", "Method called. Test Run = " + strTR);

        testRunObj.setAllMonEndTime(); // This is time when all monitors are over

        cmonTraceLog.monitorLog(strTR, "NA", -1, "All monitors started so far are over. Test run may be still running. So running tests file for this test run will be deleted after " + testRunKeepAliveTime + " minute", "");
    }

    /**
     * Builds the key, stamps the end time, ends the run through testRunEnds (which deletes the
     * marker) and drops it from the map. An unknown run is logged and ignored, and exceptions are
     * logged and swallowed.
     */
    public synchronized void procTestRunEndMsgFromNetStorm(String trNo, long partitionID) {
        cmonLog.debugLog(className, "procTestRunEndMsgFromNetStorm", "", "", "Method called. Test run = " + trNo + ", Partition ID = " + partitionID);

        latestActivityTimeStamp = System.currentTimeMillis(); // Now latest activity is now

        try {
            if (partitionID > 0) {
                trNo = trNo + "_" + partitionID;
            }

            TestRunMonInfo testRunMonInfoObj = mapTestRunDataObj.get(trNo);
            if (testRunMonInfoObj == null) {
                cmonLog.errorLog(className, "procTestRunEndMsgFromNetStorm", "", "", "Test run is no longer existing in hash table. Ignored");
                return;
            }

            testRunMonInfoObj.setAllMonEndTime();

            testRunEnds(testRunMonInfoObj, trNo, "Test run end message received from NetStorm");

            // The entry is removed whether testRunEnds returned true or false.
            if (mapTestRunDataObj.get(trNo) != null) {
                mapTestRunDataObj.remove(trNo);
            }
        } catch (Exception e) {

            cmonLog.stackTraceLog(className, "procTestRunEndMsgFromNetStorm", "", "", "Exception - ", e);
        }
    }

    /**
     * Returns the live map itself, so changes made through it alter this manager's state and are
     * not covered by its lock unless the caller synchronizes on this instance.
     */
    public HashMap<String, TestRunMonInfo> getMapTestRunDataObj() {
        return mapTestRunDataObj;
    }

    private boolean testRunEnds(TestRunMonInfo testRunMonInfoObj, String strTR, String strMsg) {
        // Ends a run once: the first call clears testRunning and deletes the marker file. It
        // returns true only when this call did the ending without an exception.
        cmonLog.debugLog(className, "testRunEnds", "", "", "Method called. Test run = " + strTR + ", strMsg = " + strMsg + ", testRunMonInfo.testRunning = " + testRunMonInfoObj.testRunning);

        try {
            // A second call, for example a heartbeat miss after an end message already ran,
            // returns false and does nothing.
            if (!testRunMonInfoObj.testRunning) // Test Run Ends called already
            {
                return false;
            }

            // Cleared before the file work, so even if resolving the path throws, the run stays
            // marked as ended and later calls return early.
            testRunMonInfoObj.testRunning = false; // No more test run calls should happen for this test run,

            cmonTraceLog.monitorLog(strTR, "NA", -1, "Test run ends. " + strMsg, "");

            // delete Test Run File
            File file = getPathOfRunningTRDir(strTR);
            if (file.exists()) {
                cmonLog.debugLog(className, "testRunEnds", "", "", "Deleting Test Run File");
                cmonTraceLog.monitorLog(strTR, "NA", 0, "Deleting running test run file. File = " + file.getAbsolutePath(), "");
                file.delete();
            } else {
                cmonLog.errorLog(className, "testRunEnds", "", "", "Test run running file is not existing " + strTR);
            }
        } catch (Exception ex) {

            cmonLog.stackTraceLog(className, "testRunEnds", "", "", "Exception - ", ex);
            return false;
        }

        return true;
    }

    /**
     * For a known run, refreshes the heartbeat interval, timestamp and miss threshold but leaves
     * the device map unchanged. For a new run, creates the marker and a TestRunMonInfo with
     * sequence -1, the current time and the device map parsed from deviceInfo.
     */
    public synchronized void processStartTestRunMsgFromNetStorm(String strTRNo, int hbInterval, long partitionID, int maxHBMisCount, String deviceInfo) {
        cmonLog.debugLog(className, "processStartTestRunMsgFromNetStorm", "", "", "Method called. Test Run Start TestRunNum = " + strTRNo + ", HbInterval (ms)= " + hbInterval + " maxHBMissCount= " + maxHBMisCount + ", Partition ID = " + partitionID);
        latestActivityTimeStamp = System.currentTimeMillis(); // Now latest activity is now

        if (partitionID > 0) {
            strTRNo = strTRNo + "_" + partitionID;
        }
        if (mapTestRunDataObj.get(strTRNo) != null) {
            cmonLog.debugLog(className, "processStartTestRunMsgFromNetStorm", "", "", "Testrun already exists.");
            TestRunMonInfo testRunMonInfoObj = mapTestRunDataObj.get(strTRNo);
            testRunMonInfoObj.setHbInterval(hbInterval);
            // Without this reset a stale timestamp could give a large miss count on the next check
            // and end the restarted run at once.
            testRunMonInfoObj.setHbTimeStamp(System.currentTimeMillis()); // Reset heart beat time stamp to current time
            testRunMonInfoObj.setMaxHBMissCount(maxHBMisCount);
        } else {
            cmonTraceLog.monitorLog(strTRNo, "NA", -1, "New test run starts", "");
            newTestStarts(strTRNo);

            cmonTraceLog.monitorLog(strTRNo, "NA", -1, "Test Run Starts, Test Run  = " + strTRNo + ", HbInterval (ms)= " + hbInterval + " maxHBMissCount= " + maxHBMisCount, "");
            cmonLog.debugLog(className, "processStartTestRunMsgFromNetStorm", "", "", "Testrun run added trNo =" + strTRNo + " maxHBMissCount= " + maxHBMisCount);
            TestRunMonInfo testRunMonInfoObj = new TestRunMonInfo(strTRNo, hbInterval, -1, System.currentTimeMillis(), maxHBMisCount, this.cmonTraceLog);
            
            // deviceInfo is decoded first, then split into pairs; for example "a=1, b=2" becomes
            // {a=1, b=2}.
            testRunMonInfoObj.setDeviceMap(parseKeyValueString(cmonUtils.decode(deviceInfo)));
            mapTestRunDataObj.put(strTRNo, testRunMonInfoObj);
        }
    }
    
    /**
     * Splits on commas, then each piece on its first '='; keys and values are trimmed. "lic=A=B,
     * x" gives {lic=A=B}, with "x" skipped. Null or empty input gives an empty map, and a repeated
     * key keeps its last value.
     */
    public static Map<String, String> parseKeyValueString(String str) {
        Map<String, String> map = new HashMap<>();
      if (str == null || str.isEmpty()) 
      {
    	return map;
      }

      String[] pairs = str.split(",");
      for (String pair : pairs) {
        // If no '=' found, skip
        if (!pair.contains("=")) continue; 
        // The limit of 2 keeps any further '=' in the value; "a=" gives key "a" with an empty
        // value.
        String[] kv = pair.split("=", 2); //limit to key, value 
        if (kv.length == 2) {
          map.put(kv[0].trim(), kv[1].trim());
        }
      }
      return map;
    }

    /**
     * For a known run, updates the interval, last sequence number and miss threshold. An unknown
     * run is treated as a new start: a marker is created and a TestRunMonInfo is stored with this
     * sequence number and the current time but no device map.
     */
    public synchronized void processHeartBeatMsgFromNetstorm(String strTRNo, int hbInterval, int seqNo, long partitionID, int maxHBMisCount) {
        latestActivityTimeStamp = System.currentTimeMillis(); // Now latest activity is now

        if (partitionID > 0) {
            strTRNo = strTRNo + "_" + partitionID;
        }
        cmonLog.debugLog(className, "processHeartBeatMsgFromNetstorm", "", "", "TestRunMun = " + strTRNo + ", HbInterval (ms)= " + hbInterval + ", SeqNo = " + seqNo + " maxHBMissCount= " + maxHBMisCount);
        if (mapTestRunDataObj.get(strTRNo) != null) {
            cmonLog.debugLog(className, "processHeartBeatMsgFromNetstorm", "", "", "Updating Values Seq no =" + seqNo);
            TestRunMonInfo testRunMonInfoObj = mapTestRunDataObj.get(strTRNo);
            cmonLog.debugLog(className, "processHeartBeatMsgFromNetstorm", "", "", "Prev SeqNo = " + testRunMonInfoObj.getHbLastSeqNum() + ", Prev TimeStamp = " + testRunMonInfoObj.getHbLastTimeStamp());
            testRunMonInfoObj.setHbInterval(hbInterval);
            testRunMonInfoObj.setHbLastSeqNum(seqNo);
            testRunMonInfoObj.setMaxHBMissCount(maxHBMisCount);
        } else {

            cmonLog.errorLog(className, "processHeartBeatMsgFromNetstorm", "", "", "Warning :: Heart Beat received which is not existing in HashMap testRunNum = " + strTRNo + ", HBInterval = " + hbInterval + ", SeqNo = " + seqNo + " maxHBMissCount= " + maxHBMisCount);
            cmonLog.debugLog(className, "processHeartBeatMsgFromNetstorm", "", "", "Warning :: Heart Beat received which is not existing in HashMap testRunNum = " + strTRNo + ", HBInterval = " + hbInterval + ", SeqNo = " + seqNo + " maxHBMissCount= " + maxHBMisCount);
            cmonTraceLog.monitorLog(strTRNo, "NA", 0, "Warning :: Heart Beat received which is not existing in HashMap testRunNum = " + strTRNo + ", HBInterval = " + hbInterval + ", SeqNo = " + seqNo + " maxHBMissCount= " + maxHBMisCount + ". So may be new Test Run start, creating new ruuning test file.", "");
            // Resets killMonitorDone as well, since the run is now active.
            newTestStarts(strTRNo);
            TestRunMonInfo testRunMonInfoObj = new TestRunMonInfo(strTRNo, hbInterval, seqNo, System.currentTimeMillis(), maxHBMisCount, this.cmonTraceLog);
            mapTestRunDataObj.put(strTRNo, testRunMonInfoObj);
        }
    }

    /**
     *
     * Check for previous logs and remove them once the log check interval is over
     */
    private void checkAndRemoveLogs() {
      // Called from run() after each five-minute sleep, so a purge happens on the first tick after
      // the interval has passed. With a one-day interval that is up to five minutes after the 24
      // hours. clearLogs receives the retention age and the directory of the log file path.
      cmonLog.debugLog(className, "checkAndRemoveLogs", "", "","method called");
      long currentTime = System.currentTimeMillis(); //in ms
      long loggingPeriod = currentTime - lastLogCheckedTimeStamp;
      cmonLog.debugLog(className, "checkAndRemoveLogs", "", "","Logs are being maintained for loggingPeriod = "+loggingPeriod+", logsCheckInterval = "+logsCheckInterval);

      if (loggingPeriod > logsCheckInterval)
      {
        cmonLog.debugLog(className, "checkAndRemoveLogs", "", "","Going to clear log, because logs check interval is over. logsCheckInterval = "+logsCheckInterval+" (ms) , Current Time = "+currentTime+" (ms), Last Log Checked Time = "+lastLogCheckedTimeStamp+" (ms) , Elapsed Time = "+(currentTime - lastLogCheckedTimeStamp)+" (ms)");
        this.cmonTraceLog.monitorLog("NA", "NA", -1, "Going to clear log, because logs check interval is over. logsCheckInterval = "+logsCheckInterval+" (ms) , Current Time = "+currentTime+" (ms), Last Log Checked Time = "+lastLogCheckedTimeStamp+" (ms) , Elapsed Time = "+(currentTime - lastLogCheckedTimeStamp)+" (ms)", "");
        cmonLog.clearLogs(logsToBeRetentedInMS, new File(cmonLog.getLogFilePath()),cmonTraceLog);
        // The clock restarts only after a purge, so elapsed time keeps growing between ticks until
        // it exceeds the interval.
        lastLogCheckedTimeStamp = currentTime;
      }
    }
    
    /**
     * Sleeps first, so the first check comes five minutes (300000 ms) after start. Each tick's
     * exceptions, including an interrupt during sleep, are logged by the inner handler and the
     * loop continues.
     */
    @Override
    public void run() {
        cmonLog.debugLog(className, "run", "", "", "Method called.");
        try {
            while (true) {
                try {
                    cmonLog.debugLog(className, "run", "", "", "Thread is sleeping for 5 minute.");
                    Thread.sleep(300000);

                    checkConnections();
                    checkAndRemoveLogs();

                } catch (Exception exp) {
                    cmonLog.stackTraceLog(className, "run", "", "", "Exception - ", exp);
                }
            }
        } catch (Exception ex) {
            cmonLog.stackTraceLog(className, "run", "", "", "Exception - ", ex);
        }
    }

    /**
     * Timeout is in milliseconds and a value of 0 or less disables it. With a 60000 ms timeout and
     * a start 90000 ms ago, the socket is closed if still open or connected, the server is
     * destroyed and the monitor is removed. Returns 1 when it stopped the monitor, else 0.
     */
    private int checkIfMonTimeout(String strTR, TestRunMonInfo testRunMonInfoObj, MonParameters monParam) {
        cmonLog.debugLog(className, "checkIfMonTimeout", "", "", "Method called. Monitor/Vector name = " + monParam.getMonName() + ", Mon timeout = " + monParam.getMon_timeout());

        // Monitor Timeout
        int stopped = 0;

        if (monParam.getMon_timeout() > 0 && (System.currentTimeMillis() - monParam.getStartMonTime()) > monParam.getMon_timeout()) {
            cmonLog.errorLog(className, "checkIfMonTimeout", "", "", "Monitor is running for more than maximum time allowed (" + monParam.getMon_timeout() + " milliseconds). Stopping monitor. Monitor/Vector name = " + monParam.getMonName());
            if (monParam.server != null) {
                // The socket is closed if it is either not yet closed or still marked connected.
                if (monParam.getClientSocket().isClosed() == false || monParam.getClientSocket().isConnected() == true) {
                    // Close connection with server
                    try {
                        monParam.getClientSocket().close();
                    } catch (Exception e) {
                        cmonLog.errorLog(className, "checkIfMonTimeout", "", "", "Error in closing connection with netstorm : " + e);
                    }
                }

                monParam.server.destroy(); // destroy current active java server instance
            } else {
                cmonLog.errorLog(className, "checkIfMonTimeout", "", "", "Server is already null and monitor timeout.");
            }

            // Removal goes through TestRunMonInfo, and the returned count lets checkConnections
            // decide whether this pass ended the run's last monitor.
            testRunMonInfoObj.deleteMonInfo(monParam);
            stopped++;
            cmonTraceLog.monitorLog(strTR, monParam.getMonName(), monParam.getSeqNum(), "Monitor ends due to timeout.", "");
        }
        return stopped;
    }

    /**
     * For each run, the monitor pass removes monitors that are not running and checks
     * server-thread monitors: live sockets are tested for timeout, and closed ones have their
     * server destroyed and are deleted. The run is then checked for keep-alive expiry and
     * heartbeat misses. Finally the idle kill is considered.
     */
    private synchronized void checkConnections() {
        //Update connection status
        MonParameters monParam = null;

        // Runs are dropped through this iterator's remove(), which is how entries can leave the
        // HashMap during iteration without a ConcurrentModificationException.
        Iterator<String> keyset = mapTestRunDataObj.keySet().iterator();
        TestRunMonInfo testRunMonInfoObj = null;
        int stopped = 0;
        cmonLog.debugLog(className, "checkConnections", "", "", "Method called.");

        while (keyset.hasNext()) {
            Object key = keyset.next();
            cmonLog.debugLog(className, "checkConnections", "", "", "Checking connection for test run - " + key.toString());
            // Counts monitors this pass stopped for the current run only.
            stopped = 0;
            testRunMonInfoObj = mapTestRunDataObj.get(key);
            monParam = null;

            //Loop through all monitors of this test run
            ListIterator<MonParameters> listIt = testRunMonInfoObj.getListOfMonInfo().listIterator();

            // monParam ends up as the last monitor visited, or null if the list was empty, and is
            // passed on to processHbMissCount.
            while (listIt.hasNext()) {
                monParam = listIt.next();
                // Monitors already marked as not running are removed without counting toward
                // stopped, so their removal alone does not trigger allMonOver here.
                if (monParam.isMonRunning() == false) {
                    cmonLog.debugLog(className, "checkConnections", "", "", "Monitor is not running. Monitor/Vector name = " + monParam.getMonName());
                    try {
                        listIt.remove();
                    } catch (Exception e) {
                        cmonLog.stackTraceLog(className, "checkConnections", "", "", "Caught exception in removing montitor from monitor info list", e);
                    }
                    continue;
                }

                // Only monitors from a server thread have their socket checked; others are kept as
                // they are.
                if (monParam.isFromServerThread()) {
                    boolean isClosed = monParam.getClientSocket().isClosed();
                    boolean isConnected = monParam.getClientSocket().isConnected();

                    // Check netstorm connection
                    if (isClosed == false && isConnected == true) {
                        cmonLog.debugLog(className, "checkConnections", "", "", "Connection is not closed. Monitor/Vector name = " + monParam.getMonName() + ", Socket = " + monParam.getClientSocket().toString());
                        stopped += checkIfMonTimeout(key.toString(), testRunMonInfoObj, monParam);
                    } else {
                        cmonLog.debugLog(className, "checkConnections", "", "", "Connection is either closed (isClosed = " + isClosed + ") or not connected (isConnected = " + isConnected + "). Monitor/Vector name = " + monParam.getMonName() + ", Socket = " + monParam.getClientSocket().toString());
                        // netstorm closed connection indicates Test Run is over
                        cmonTraceLog.monitorLog(key.toString(), monParam.getMonName(), monParam.getSeqNum(), "Connection closed by netstorm. Test run may be over.", "");

                        monParam.server.destroy(); // destroy current active java server instance

                        testRunMonInfoObj.deleteMonInfo(monParam);

                        stopped++;
                    }
                }
            }

            // All monitors of this test runs are over
            if (stopped > 0 && testRunMonInfoObj.areAllMonOver()) {
                // stopped > 0 means the end time is stamped only on the pass that ended the last
                // monitors, not again on every later pass where the list is still empty.
                cmonLog.debugLog(className, "checkConnections", "", "", "After stopping " + stopped + " monitors, all monitors are over for test run " + key.toString());
                allMonOver(testRunMonInfoObj, key.toString());
            }

            // Only runs not yet ended qualify. With a 10-minute keep-alive (600000 ms) and all
            // monitors ended 11 minutes ago, the run is ended and removed, and continue skips the
            // heartbeat check for it.
            if (testRunMonInfoObj.areAllMonOver() && testRunMonInfoObj.testRunning)
            {
                if ((System.currentTimeMillis() - testRunMonInfoObj.getAllMonEndTime()) > testRunKeepAliveTime * 60 * 1000) {
                    cmonLog.debugLog(className, "checkConnections", "", "", "Keep alive time is over. Time after all monitors over = " + (System.currentTimeMillis() - testRunMonInfoObj.getAllMonEndTime()) + ", Keep alive time for Test run = " + testRunKeepAliveTime * 60 * 1000);
                    testRunEnds(testRunMonInfoObj, key.toString(), "All runing monitors are over and keep alive time is also complete");
                    keyset.remove();
                    continue;
                } else {
                    cmonLog.debugLog(className, "checkConnections", "", "", "Keep alive time is not over. Time after all monitors over = " + (System.currentTimeMillis() - testRunMonInfoObj.getAllMonEndTime()) + ", Keep alive time for Test run = " + testRunKeepAliveTime * 60 * 1000);
                }
            }

            // A run ended by heartbeat misses is removed from the map here through the iterator.
            if (processHbMissCount(key.toString(), testRunMonInfoObj, monParam)) {
                keyset.remove();
            }
        }

        // No test run left and no activity for the last 5 minutes, so stop monitors which may still be hanging
        if (mapTestRunDataObj.size() == 0 && killMonitorDone == false && (System.currentTimeMillis() - latestActivityTimeStamp) > (5 * 60 * 1000)) // 5 minutes since latest activity
        {
            // Reached only when the map is empty, the kill has not run since the last new run, and
            // more than 300000 ms have passed since the last message.
            cmonTraceLog.monitorLog("NA", "NA", -1, "All running test runs are over. Going to stop all monitors if still running", "");
            stopAllHangingMonIfAny();
            killMonitorDone = true; // We don't want to kill every 5 minute
        }

    }

    /**
     * A threshold of 0 disables the check. Otherwise the miss count is elapsed time divided by the
     * interval, truncated. Last heartbeat 35000 ms ago with a 10000 ms interval gives 3, and a
     * threshold of 3 ends the run and returns true so the caller removes it.
     */
    private boolean processHbMissCount(String strRunTime, TestRunMonInfo testRunMonInfoObj, MonParameters monParam) {
        int maxHBMissCount = testRunMonInfoObj.getMaxHBMissCount();

        cmonLog.debugLog(className, "processHbMissCount", "", "", "Method Called : processHbMessages " + strRunTime + ", MaxHbMissCount " + maxHBMissCount);

        // MaxHBMissCount as 0 means HBCheck is disabled, so we will just return here
        if (maxHBMissCount == 0) {
            return false;
        }

        long hbLastTimeStamp = testRunMonInfoObj.getHbLastTimeStamp();
        long hbInterval = testRunMonInfoObj.getHbInterval();
        long currentTime = System.currentTimeMillis();
        long missCount = 0;

        // With a zero interval or an unset timestamp (0 or less) the count stays 0, so a positive
        // threshold does not end the run on this pass.
        if (hbInterval != 0 && hbLastTimeStamp > 0) {
            missCount = (currentTime - hbLastTimeStamp) / hbInterval;
        } else {
            cmonLog.debugLog(className, "processHbMissCount", "", "", " Zero Heart Beat Interval = " + hbInterval + " or Last heart beat time stamp is not set. hbLastTimeStamp = " + hbLastTimeStamp);
        }

        cmonLog.debugLog(className, "processHbMissCount", "", "", "processHbMessages Current TimeStamp = " + currentTime + ", LastTimeStamp = " + hbLastTimeStamp + ", Interval = " + hbInterval + ", MaxHBMisCount = " + maxHBMissCount + ", MisCount = " + missCount);

        if (missCount >= maxHBMissCount) {
            cmonLog.debugLog(className, "processHbMissCount", "", "", "Heart beat miss count (" + missCount + ") reached/exceeded the threshold limit (" + maxHBMissCount + "). Marking test run is over. Test Run = " + strRunTime);
            // Stamped before testRunEnds so the run records when it was considered over.
            testRunMonInfoObj.setAllMonEndTime();
            testRunEnds(testRunMonInfoObj, strRunTime, "Heart beat miss count (" + missCount + ") reached/exceeded the threshold limit (" + maxHBMissCount + "). Marking test run is over. Test Run = " + strRunTime);
            cmonLog.debugLog(className, "processHbMissCount", "", "", "processHbMessages: Test Run is marked as over.");
            return true;
        }
        return false;
    }

    /**
     * Any exception from the kill attempt is logged here so the caller can still set
     * killMonitorDone.
     */
    private void stopAllHangingMonIfAny() {
        cmonLog.debugLog(className, "stopAllHangingMonIfAny", "", "", "Method called.");

        try {
            killMonitorPgm();
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "stopAllHangingMonIfAny", "", "", "Exception - ", e);
        }
    }

    /**
     * Builds the command from the work path's bin directory, starts it through cmonUtils and waits
     * for it to exit. It copies each stdout line to the trace log with a ">> " prefix and has
     * getAndLogCmdError log the error output. All three process streams are closed in the finally
     * block.
     */
    private void killMonitorPgm() {
        String command;
        cmonLog.debugLog(className, "killMonitorPgm", "", "", "Method called.");
        try {
            String strPgmName = "kill_monitor";

            // Lowercased so any os.name starting with "Win" is matched by the "win" prefix test.
            String osName = System.getProperty("os.name").trim().toLowerCase();
            cmonLog.debugLog(className, "killMonitorPgm", "", "", "os name = " + osName);

            // On Windows the kill program is passed "-n CavMonCScript.exe". Elsewhere "-D" is
            // appended when debugFlag is "on".
            if (osName.startsWith("win")) {
                command = cmonConfig.getCmonWorkPath() + "/bin/" + strPgmName + " -n CavMonCScript.exe";
            } else {
                // The "-D" option is added only when debugFlag is exactly "on".
                if (cmonConfig.getValue("debugFlag").equals("on")) {
                    strPgmName = strPgmName + " -D";
                }

                command = cmonConfig.getCmonWorkPath() + "/bin/" + strPgmName;
            }
            cmonLog.debugLog(className, "killMonitorPgm", "", "", "Command = " + command);

            // Passed to startCommand, which is given it for output messages; its content is not
            // read here.
            StringBuffer outMsg = new StringBuffer();

            Process process = cmonUtils.startCommand(command, "killMonitorPgm", outMsg, null);
            if (process != null) {
                try {
                    InputStream iStream = process.getInputStream();
                    BufferedReader infoReader = new BufferedReader(new InputStreamReader(iStream));

                    process.waitFor();
                    String strCurLine = "";
                    while ((strCurLine = infoReader.readLine()) != null) {

                        this.cmonTraceLog.monitorLog("NA", "NA", -1, ">> " + strCurLine, "");
                    }
                    cmonUtils.getAndLogCmdError(command, process, true); // traceLog - true
                } catch (Exception e) {
                    cmonLog.stackTraceLog(className, "killMonitorPgm", "", "", "Exception - ", e);
                } finally {
                    try {
                        process.getInputStream().close();
                        process.getErrorStream().close();
                        process.getOutputStream().close();
                    } catch (IOException e) {
                        cmonLog.stackTraceLog(className, "killMonitorPgm", "", "", "Exception - ", e);
                    }
                }
            }
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "killMonitorPgm", "", "", "Exception - ", e);
        }
    }

    //programName: monitor program name whose kill option is to be checked
    private boolean chkMonitorPgmToBeKill(String programName) {
        // Looks the name up in two index-aligned lists from cmonPgmInfo and uses the first match's
        // position to read its kill option. Only an exact "Yes" gives true, so "yes" or an absent
        // name gives false. Any exception, such as a shorter kill-option list, is logged and gives
        // false.
        cmonLog.debugLog(className, "chkMonitorPgmToBeKill", "", "", "Method called. Program name = " + programName);

        try {
            ArrayList listOfCmonPgmName = null;
            ArrayList listOfCmonPgmKillOption = null;

            String killOption = null;
            int indexOfPgmInList;
            boolean pgmFound = false;

            listOfCmonPgmName = cmonPgmInfo.getListOfCmonPgmName();

            if (listOfCmonPgmName.contains(programName) == true) {
                listOfCmonPgmKillOption = cmonPgmInfo.getListOfCmonPgmKillOption();
                indexOfPgmInList = listOfCmonPgmName.indexOf(programName);
                // Relies on both lists being in the same order, so the name and its kill option
                // share an index.
                killOption = listOfCmonPgmKillOption.get(indexOfPgmInList).toString();
                cmonLog.debugLog(className, "chkMonitorPgmToBeKill", "", "", "Program name = " + programName + ", index of program in list = " + indexOfPgmInList + ", kill option = " + killOption);
                if (killOption.equals("Yes")) {
                    pgmFound = true;
                } else {
                    pgmFound = false;
                }
            } else {
                pgmFound = false;
                cmonLog.debugLog(className, "chkMonitorPgmToBeKill", "", "", "Program name not exist in the list = " + programName);
            }
            return pgmFound;
        } catch (Exception e) {

            cmonLog.stackTraceLog(className, "chkMonitorPgmToBeKill", "", "", "Exception - ", e);
            return false;
        }
    }
    
  //Function to get license from all test runs

    public Map<String, String> getLicenseMap() {
        // Merges the device maps of all tracked runs into one new map. HashMap iteration order is
        // unspecified, so when two runs share a keyword, which run's value is kept is not defined.
        Map<String, String> globalMap = new HashMap<>();

        for (String key : mapTestRunDataObj.keySet()) {
            TestRunMonInfo info = mapTestRunDataObj.get(key);
            if (info != null) {
                globalMap.putAll(info.getDeviceMap()); // later entries override same keywords
            }
        }

        return globalMap;
    }

    /**
     * Returns the device value for the keyword, or null when the run or keyword is absent.
     * partitionID must parse as a long or NumberFormatException propagates, and "0" or "-1" both
     * select the plain run key.
     */
    public String getLicenseByKeyword(String testRun, String partitionID, String licenseArgumentValue) {
    	// Runs are kept under "run_partition" only for a partition above 0, as processStartTestRunMsgFromNetStorm stores them.
    	String key = (Long.parseLong(partitionID) > 0) ? testRun + "_" + partitionID : testRun;
        TestRunMonInfo info = mapTestRunDataObj.get(key);
        if (info != null)
            return info.getDeviceMap().get(licenseArgumentValue);
        return null;
    }
}
