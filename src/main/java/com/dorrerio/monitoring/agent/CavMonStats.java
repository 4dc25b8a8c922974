package com.dorrerio.monitoring.agent;

import java.lang.management.ManagementFactory;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonLog;

/**
 * Statistics of the agent itself. threadStatMap holds every connection thread with the parameters
 * it was started with. A cavmon_stats request gets one sample line per frequency with the values
 * named in CavMonAgent.vecCmonStatsDetails, in that order, until the client goes away.
 */
public class CavMonStats {

  private static String className = "CavMonStats";
  public static ConcurrentHashMap<Server, MonParameters> threadStatMap = new ConcurrentHashMap<Server, MonParameters>();

  private Server server = null;

  CavMonStats() {
    synchronized (CavMonAgent.vecCmonStatsDetails) {
      CavMonAgent.vecCmonStatsDetails.clear();
      CavMonAgent.vecCmonStatsDetails.add("Connections");
      CavMonAgent.vecCmonStatsDetails.add("ActiveServerSessions");
      CavMonAgent.vecCmonStatsDetails.add("RunningMonitors");
      CavMonAgent.vecCmonStatsDetails.add("Threads");
      CavMonAgent.vecCmonStatsDetails.add("HeapUsedMB");
      CavMonAgent.vecCmonStatsDetails.add("HeapMaxMB");
      CavMonAgent.vecCmonStatsDetails.add("UpTimeSecs");
    }
  }

  CavMonStats(Server server) {
    this.server = server;
  }

  private String getStatsLine() {
    int runningMonitors = 0;
    synchronized (server.testRunMgr) {
      for (TestRunMonInfo testRunMonInfo : server.testRunMgr.getMapTestRunDataObj().values())
        runningMonitors += testRunMonInfo.getRunningMon();
    }
    Runtime runtime = Runtime.getRuntime();
    return threadStatMap.size() + " " + CavMonAgent.serverSessionCount.get() + " " + runningMonitors + " " + ManagementFactory.getThreadMXBean().getThreadCount() + " "
            + (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024) + " " + runtime.maxMemory() / (1024 * 1024) + " "
            + (System.currentTimeMillis() - CavMonAgent.startTimeStamp) / 1000 + "\n";
  }

  /**
   * Sends samples until a send fails or the thread is interrupted.
   */
  public void startCmonStats() {
    CmonLog cmonLog = server.cmonLog;
    cmonLog.debugLog(className, "startCmonStats", "", "", "Method called. Frequency = " + server.monParameters.getFrequency() + " ms, stats = " + CavMonAgent.vecCmonStatsDetails);
    try {
      while (true) {
        String stats = getStatsLine();
        if (CavMonAgent.CavStatDebugFlag == 1)
          cmonLog.debugLogAlways(className, "startCmonStats", "", "", "CavMon stats = " + stats.trim());
        if (!server.sendOutput(stats)) {
          cmonLog.debugLog(className, "startCmonStats", "", "", "Unable to send stats, stopping. Socket = " + server.clientSocketName);
          return;
        }
        Thread.sleep(server.monParameters.getFrequency());
      }
    } catch (InterruptedException e) {
      cmonLog.debugLog(className, "startCmonStats", "", "", "Stats thread interrupted.");
    }
  }
}
