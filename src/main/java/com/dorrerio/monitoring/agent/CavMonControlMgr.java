package com.dorrerio.monitoring.agent;

import java.io.BufferedReader;
import java.net.SocketTimeoutException;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;

/**
 * Control connection of a test run from NetStorm: test_run_starts registers the test run,
 * test_run_running messages are its heart beats, and end_test_run ends it and the connection.
 */
public class CavMonControlMgr {

  private static String className = "CavMonControlMgr";
  private Server server;
  private MonParameters monParameters;
  private TestRunMgr testRunMgr;
  private CmonLog cmonLog;
  private CmonConfig cmonConfig;
  private BufferedReader br;
  private CmonTraceLog cmonTraceLog;

  public CavMonControlMgr(Server server, MonParameters monParameters, TestRunMgr testRunMgr, CmonLog cmonLog, CmonConfig cmonConfig, BufferedReader br, CmonTraceLog cmonTraceLog) {
    this.server = server;
    this.monParameters = monParameters;
    this.testRunMgr = testRunMgr;
    this.cmonLog = cmonLog;
    this.cmonConfig = cmonConfig;
    this.br = br;
    this.cmonTraceLog = cmonTraceLog;
  }

  /**
   * msg is the message already parsed into monParameters; later messages are read from the
   * connection until end_test_run or until the connection closes.
   */
  public void startControlCommunication(String msg) {
    cmonLog.debugLog(className, "startControlCommunication", "", "", "Method called. Message = " + msg + ", Socket = " + server.clientSocketName);
    try {
      boolean process = true;
      while (!process || processControlMessage()) {
        process = false;
        String line;
        try {
          line = br.readLine();
        } catch (SocketTimeoutException e) {
          continue; // heart beats are checked by the test run manager
        }
        if (line == null) {
          cmonLog.debugLog(className, "startControlCommunication", "", "", "Control connection closed. Test Run = " + monParameters.getTestRun());
          return;
        }
        if (line.trim().equals(""))
          continue;
        monParameters.parseMonParams(line);
        process = true;
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startControlCommunication", "", "", "Exception in control communication. Test Run = " + monParameters.getTestRun(), e);
    }
  }

  /**
   * Returns false once the test run has ended.
   */
  private boolean processControlMessage() {
    String type = monParameters.getType();
    String testRun = monParameters.getTestRun();
    long partitionID = monParameters.getMonPartitionID();
    if (type.equals(Server.STR_START_TEST_RUN)) {
      cmonTraceLog.monitorLog(testRun, "NA", -1, "Received start test run message from NS. Partition Id = " + partitionID, "");
      testRunMgr.processStartTestRunMsgFromNetStorm(testRun, monParameters.getHbInterval(), partitionID, CavMonAgent.maxHBMisCount, monParameters.getLicenseDevice());
    } else if (type.equals(Server.STR_RUNNING_TEST_RUN)) {
      testRunMgr.processHeartBeatMsgFromNetstorm(testRun, monParameters.getHbInterval(), monParameters.getHbSeqNo(), partitionID, CavMonAgent.maxHBMisCount);
    } else if (type.equals(Server.STR_END_TEST_RUN)) {
      cmonTraceLog.monitorLog(testRun, "NA", -1, "Received end test run message from NS. Partition Id = " + partitionID, "");
      testRunMgr.procTestRunEndMsgFromNetStorm(testRun, partitionID);
      return false;
    } else {
      cmonLog.errorLog(className, "processControlMessage", "", "", "Ignoring message of type " + type + " on control connection. Test Run = " + testRun);
    }
    return true;
  }
}
