/*
 * Keeps the test runs active on this agent in a concurrent map from test run key to
 * TestRunController, and routes messages from the NDC to the matching controller. Runs enter the
 * map through attach. They leave it through either setStopTest overload, notifyAllObservers, or
 * updateTestRunningInfo when the NDC's running list no longer names them. Monitor messages
 * (update, end, add list) look up the controller by the message's test run key. A key with no
 * controller ends in a caught exception and a false return. checkAndSwitchConnection compares a
 * run's data connection with the control connection and stops that run's LPS monitors when they
 * differ or the data side has no host.
 */
package com.dorrerio.monitoring.agent.registration;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.registration.message.NDCEndMonitorMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCMonitorConfigMessage;
import com.dorrerio.monitoring.agent.registration.message.RunningTestInfoMessage;
import com.dorrerio.monitoring.common.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;

public class TestRunObserver {

  /**
   * Used as the source tag in every log call of this class.
   */
  private String className = "TestRunObserver";
  /**
   * Keys are test run keys; isTRExistsWithDiffPartition reads each key as a test run name and a
   * partition id joined by an underscore.
   */
  private ConcurrentHashMap<String, TestRunController> runningTestRunMap = new ConcurrentHashMap<String, TestRunController>();
  private CmonLog cmonLog = null;
  private ServerAgentHelper helper = null;
  private NDCServerInfo ndcServerInfo = null;
  private CmonTraceLog cmonTraceLog = null;

  public TestRunObserver(CmonLog cmonLog, NDCServerInfo ndcServerInfo, ServerAgentHelper helper, CmonTraceLog cmonTraceLog) {
    this.cmonLog = cmonLog;
    this.helper = helper;
    this.ndcServerInfo = ndcServerInfo;
    this.cmonTraceLog = cmonTraceLog;
  }

  public ConcurrentHashMap<String, TestRunController> getRunningTestRunMap() {
    return runningTestRunMap;
  }

  /**
   * Only swaps the map reference; controllers held in the previous map get no stop call here.
   */
  public void setRunningTestRunMap(ConcurrentHashMap<String, TestRunController> runningTestRunMap) {
    this.runningTestRunMap = runningTestRunMap;
  }

  /**
   * Compares the data connection address of the running test runs with the control connection address.
   * Returns 0 when no test run is running, 2 when the data connection is already connected with the
   * active NDC, 1 when the data connection was closed or unavailable and LPS monitors were stopped,
   * and -1 otherwise or on error.
   */
  public byte checkAndSwitchConnection(ConnectionManager manager) {

    try {

      // Built as "host:port", the same shape as dataAddress below, so the two connections can be
      // compared as plain strings.
      String controlAddress = manager.getConnection().getRemoteHost() + ":" + manager.getConnection().getRemotePort();

      cmonLog.debugLogAlways(className, "checkAndSwitchConnection", "", "", "NDC Control Address = " + controlAddress + ",Test Runs "
                  + Utils.getKeySet(runningTestRunMap));

      // An empty map ends the check at once with 0, before any controller is looked at.
      if (runningTestRunMap.size() <= 0) {
        cmonLog.debugLogAlways(className, "checkAndSwitchConnection", "", "", "No test run is running in NDC = " + controlAddress);
        return 0;
      } else if (runningTestRunMap.size() > 0) {

        String testRunKey;

        // Every branch that finds a non-null data manager returns, so only the first such run in
        // iteration order decides the result; runs with a null manager are logged and passed over.
        for (Iterator<String> iterator = Utils.getKeySet(runningTestRunMap).iterator(); iterator.hasNext();) {

          testRunKey = iterator.next();

          TestRunController controller = runningTestRunMap.get(testRunKey);
          DataConnectionManager dataConnectionManager = controller.getDataConnectionManager();

          if (dataConnectionManager == null) {
            cmonLog.debugLogAlways(className, "checkAndSwitchConnection", "", "", "Connection Manager is null for Test Run = " + testRunKey);
          } else {

            // An empty remote host is taken as no data connection at all: the monitors are stopped
            // but nothing is closed, and the result is 1.
            if (dataConnectionManager.getConnection().getRemoteHost().equals("")) {
              cmonLog.debugLogAlways(className, "checkAndSwitchConnection", "", "", "Currently Data connection is not available, "
                          + "so when it will make connection to active NDC");
              stopLPSMonitors(controller);
              return 1;
            }
            String dataAddress = dataConnectionManager.getConnection().getRemoteHost() + ":"
                        + dataConnectionManager.getConnection().getRemotePort();

            // With control "h1:7891" and data "h1:7891" the run is already on the active NDC and 2
            // is returned; with data "h2:7891" the strings differ, so the else branch runs.
            if (dataAddress.equals(controlAddress)) {
              cmonLog.debugLogAlways(className, "checkAndSwitchConnection", "", "", "Data connetion is currently connected with active NDC: "
                          + controlAddress + " for Test Run = " + controller.getTestRun() + ", Partition Id = " + controller.getPartitionID());
              return 2;
            } else {
              cmonLog.debugLogAlways(className, "checkAndSwitchConnection", "", "", "Data connetion was connected withactive NDC: " + dataAddress
                          + " for Test Run = " + controller.getTestRun() + ", Partition Id = " + controller.getPartitionID());

              cmonLog.debugLogAlways(className, "checkAndSwitchConnection", "", "", "Control connetion is currently connected with active NDC: "
                          + controlAddress + " for Test Run = " + controller.getTestRun() + ", Partition Id = " + controller.getPartitionID());
              // The data connection is closed first, then the run's monitors are stopped, and 1 is
              // returned.
              dataConnectionManager.getConnection().closeConnection();
              // closing all LPS monitors
              stopLPSMonitors(controller);
              return 1;
            }
          }
        }
      }
      // Reached only when every running test has a null data connection manager.
      return -1;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "checkAndSwitchConnection", "", "", "Exception in check and switch data connection", e);
      return -1;
    }
  }

  /**
   * Returns the controller's own result, or false when it throws; the exception is logged here and
   * never reaches the caller.
   */
  private boolean stopLPSMonitors(TestRunController controller) {
    boolean stopLPSMonitorsToChangeConnection;
    cmonLog.debugLogAlways(className, "stopLPSMonitors", "", "", "method called, Test Run = " + controller.getTestRun() + ", Partition ID = "
                + controller.getPartitionID());

    try {
      stopLPSMonitorsToChangeConnection = controller.stopLPSMonitorsToChangeConnection();
      // These logs follow the stop call, so they are written only when stopping did not throw.
      cmonTraceLog.monitorLog(className, "NDC[" + ndcServerInfo.getActiveNDCAddress() + "]", -1,
                  "Closing connection for LPS Monitor for Test Run " + controller.getTestRun() + ", Partition ID = " + controller.getPartitionID(), "");
      cmonLog.debugLogAlways(className, "stopLPSMonitors", "", "",
                  "Closing connection for LPS Monitor for Test Run = " + controller.getTestRun() + ", Partition ID = " + controller.getPartitionID());

      return stopLPSMonitorsToChangeConnection;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "stopLPSMonitors", "", "", "Exception in stopping LPS monitors for Test Run = " + controller.getTestRun()
                  + ", Partition ID = " + controller.getPartitionID(), e);
      return false;
    }
  }

  /**
   * Reads the helper on each call; nothing is cached here.
   */
  public long getDataHBInterval() {
    return helper.getDataConnHBInterval();
  }

  /**
   * Same delegation as getDataHBInterval, for the sample interval.
   */
  public long getDataSampleInterval() {
    return helper.getDataSampleInterval();
  }

  public boolean updateTestRunningInfo(RunningTestInfoMessage message) {

    try {

      cmonLog.debugLog(className, "updateTestRunningInfo", "", "", "Running Test Run Info Message = " + message + ", Current Tests = "
                  + Utils.getKeySet(runningTestRunMap));

      // Any key in the map that is not in this list is treated as finished. With map keys {A, B}
      // and list [A], B is stopped and removed while A stays. A null list throws inside the try,
      // and the method returns false.
      ArrayList runningTestList = message.getRunningTestList();
      String testRunKey;

      for (Iterator iterator = Utils.getKeySet(runningTestRunMap).iterator(); iterator.hasNext();) {

        testRunKey = (String) iterator.next();

        if (runningTestList.contains(testRunKey)) {
          cmonLog.debugLog(className, "", "", "updateTestRunningInfo", "Test Run (" + testRunKey + ") is running at NDC[" + ndcServerInfo + "].");
        } else { // Marking stop test run for current test run

          cmonLog.debugLogAlways(className, "updateTestRunningInfo", "", "", "Test (" + testRunKey + " is not running at NDC[" + ndcServerInfo
                      + "]. Marking as Test Run Over");

          // The controller is told to stop before its entry is removed from the map.
          runningTestRunMap.get(testRunKey).setStopTest();
          runningTestRunMap.remove(testRunKey);
        }
      }

      return true;

    } catch (Exception e) {

      cmonLog.stackTraceLog(className, "updateTestRunningInfo", "", "", "caught exception in updating test running information", e);
      return false;
    }
  }

  /**
   * A test run key with no controller makes get return null; the call on it throws, the catch logs
   * it, and the method returns false.
   */
  public boolean updateMonitor(NDCMonitorConfigMessage message, MonParameters parameters) {
  
    cmonLog.debugLogAlways(className, "updateMonitor", "", "",
                "Update Monitor message received for Test Run [ Test Run = " + message.getTestRun() + ", Partition Id = " + message.getPartitionId()
                            + "] from NDC = " + message.getNDCAddress() + ", End Monitor ID  : " + parameters.getMonitorId());

    try {

      // Passes the new parameters to the run's controller; what is changed is up to that
      // controller.
      runningTestRunMap.get(message.getTestRunKey()).updateMonitor(parameters);

      cmonLog.debugLogAlways(className, "updateMonitor", "", "",
                  "Marking update monitor flag for monitor Id = " + parameters.getMonitorId() + "Test Run [ Test Run = " + message.getTestRun()
                              + ", Partition Id = " + message.getPartitionId() + "] from NDC = " + message.getNDCAddress());
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "updateMonitor", "", "", "Caught exception in marking update monitor for Test ="
                  + message.getTestRun() + ", Partition ID = " + message.getPartitionId() + "NDC [" + message.getNDCAddress() + "].", e);

      return false;
    }
  }

  /**
   * Stops every running test; the keyed overload below stops just one.
   */
  public void setStopTest() {
    notifyAllObservers();
  }

  public boolean endMonitor(NDCEndMonitorMessage message) {

    cmonLog.debugLogAlways(className, "endMonitor", "", "",
                "End Monitor message received for Test Run [ Test Run = " + message.getTestRun() + ", Partition Id = " + message.getPartitionId()
                            + "] from NDC = " + message.getNDCAddress() + ", End Monitor ID  : " + message.getMonitorID());

    try {

      // Update it within particular Controller
      TestRunController controller = runningTestRunMap.get(message.getTestRunKey());

      // The message flag chooses between stopping all of the run's monitors and stopping only the
      // one monitor id it carries.
      if (message.isAllEndMonitor()) {    // Stop all monitors received
        controller.stopAllMonitors();
      } else {

        // Calling end monitor against particular monitor Id
        controller.stopMonitor(message.getMonitorID());

        cmonLog.debugLogAlways(className, "endMonitor", "", "", "Marking stop monitor flag for monitor Id = " + message.getMonitorID()
                    + "Test Run [ Test Run = " + message.getTestRun() + ", Partition Id = " + message.getPartitionId() + "] from NDC = "
                    + message.getNDCAddress());
      }
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "endMonitor", "", "", "Caught exception in marking end monitor for Test =" + message.getTestRun()
                  + ", Partition ID = " + message.getPartitionId() + "NDC [" + message.getNDCAddress() + "].", e);
      return false;
    }
  }

  public boolean updateMonitorList(NDCMonitorConfigMessage message) {

    // The lookup is outside the try, but a null result only fails at addMonitor inside it, so a
    // missing run still returns false. Monitors added before a failure stay added.
    TestRunController controller = runningTestRunMap.get(message.getTestRunKey());

    try {
      for (MonParameters parameters : message.getMonitorList()) {
        controller.addMonitor(parameters);
        cmonLog.debugLogAlways(className, "updateMonitorList", "", "", "Monitor received from NDC [ " + ndcServerInfo + "] Test Run (" + message.getTestRunKey() + "), Monitor = " + parameters + ", Monitor pushed into Test Run");
      }

      return true;

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "updateMonitorList", "", "", "Caught exception in add monitor for Test =" + message.getTestRun()
                  + ", Partition ID = " + message.getPartitionId() + "NDC [" + message.getNDCAddress() + "].", e);
      return false;
    }
  }

  public String printRunningTestMap() {
    return runningTestRunMap.toString();
  }

  /**
   * Returns the partition of a running key that has the same test run name but a different
   * partition. With key "T1_P2", name "T1" and partition "P3", the result is "P2". The loop stops
   * at the first key whose name matches.
   */
  public String isTRExistsWithDiffPartition(String testRunName, String partitionId) {
    String[] trArr;
    String existingPartition = null;
    try {
      cmonLog.debugLogAlways(className, "isTRExistsWithDiffPartition", "", "", "partition - " + partitionId + " TR- " + testRunName + " runningTestRunMap " + runningTestRunMap);
      for (Iterator iterator = Utils.getKeySet(runningTestRunMap).iterator(); iterator.hasNext();) {
        trArr = ((String) iterator.next()).split("_");
        // A key with no underscore makes trArr[1] throw; the catch below logs it and null is
        // returned.
        cmonLog.debugLogAlways(className, "isTRExistsWithDiffPartition", "", "", "trArr[0] = " + trArr[0] + ", trArr[1] - " + trArr[1]);

        if (trArr[0].equals(testRunName)) {
          if (!trArr[1].equals(partitionId)) {
            //it means TR running in this agent but with different partition
            cmonLog.debugLogAlways(className, "isTRExistsWithDiffPartition", "", "", "Test [" + testRunName + "] with Partition [" + partitionId + "] does not exists in runningTestRunMap. Key exists with partition [" + trArr[1] +"]");
            existingPartition = trArr[1];
            break;
          } else {
            //It means TR exists in running test runs in this agent with same partition
            cmonLog.debugLogAlways(className, "isTRExistsWithDiffPartition", "", "", "Test [" + testRunName + "] with Partition [" + partitionId + "] exists in runningTestRunMap");
            break;
          }
        }
      }
    } catch (Exception e) {
          cmonLog.errorLog(className, "isTRExistsWithDiffPartition", "", "", "Exception - " + e);
    }
    // Null means no key has this name, the same name and partition is already running, or an
    // exception occurred.
    return existingPartition;
  }

  public boolean isTestControllerExist(String testRunKey) {

    // Looks only at the exact key, so the same test run under another partition does not count.
    boolean containsKey = runningTestRunMap.containsKey(testRunKey);
    cmonLog.debugLog(className, "isTestControllerExist", "", "", "Running Test List = " + Utils.getKeySet(runningTestRunMap) + ", Checking for Test = "
                + testRunKey + ", Status = " + containsKey);
    return containsKey;
  }
  
  
  /**
   * Returns false and stops nothing when the key is not in the map.
   */
  public boolean setStopTest(String testRunKey) {

    boolean containsKey = runningTestRunMap.containsKey(testRunKey);

    if (containsKey) {
      cmonLog.debugLogAlways(className, "setStopTest", "", "", "Stopping Test Run = " + testRunKey);
      runningTestRunMap.get(testRunKey).setStopTest();
      runningTestRunMap.remove(testRunKey);
      return true;
    }

    return false;
  }

  /**
   * True only when no test run is left in the map.
   */
  public boolean isAllTestOver() {
    if (runningTestRunMap.size() == 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Replaces any controller already stored under the same key.
   */
  public void attach(TestRunController monitor, String testRunKey) {
    cmonLog.debugLog(className, "attach", "", "", "Adding Test Run in observer. Test Run = " + testRunKey + ", Current Test Runs = "
                + Utils.getKeySet(runningTestRunMap));
    runningTestRunMap.put(testRunKey, monitor);
    cmonLog.debugLogAlways(className, "attach", "", "", "After Adding Test Run in observer. Test Run = " + testRunKey + ", Current Test Runs = "
                  + Utils.getKeySet(runningTestRunMap));
  }

  /**
   * Does nothing when the run is unknown or its controller has no SM monitor executor.
   */
  public void sendPartitionSwitchMsg(String testRunKey, long partitionSwitchTimeStamp) {
     
    TestRunController controller = runningTestRunMap.get(testRunKey);
    if(controller != null && controller.getSmMonitorExecutor() != null){
      controller.getSmMonitorExecutor().createAndSendPartitionSwitchMsg(partitionSwitchTimeStamp);
    }
  }

  public void notifyAllObservers() {

    // With no runs present, only a log line is written.
    if (runningTestRunMap.size() <= 0) {
      cmonLog.debugLogAlways(className, "notifyAllObservers(Stop ALL Test)", "", "", "No Test is running to notify stop test.");
      return;
    }

    for (Iterator iterator = Utils.getKeySet(runningTestRunMap).iterator(); iterator.hasNext();) {

      String testRunKey = (String) iterator.next();
      // ConcurrentHashMap.remove returns the controller only to the caller that actually removed
      // it, so a key removed elsewhere in the meantime yields null and is skipped.
      TestRunController controller = runningTestRunMap.remove(testRunKey);
      if (controller != null) {
        controller.setStopTest();
      }
    }
    // Each controller is stopped as its entry is removed, so none is dropped without a stop
    // call.
  }

}
